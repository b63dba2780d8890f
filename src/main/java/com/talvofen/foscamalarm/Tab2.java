/*
 * Builds the widget settings tab, which covers background colour and opacity, two on/off
 * checkboxes, button size and four refresh intervals. Every value is stored as a string in the
 * default SharedPreferences. Colour and size changes send ACTION_APPWIDGET_UPDATE to
 * WidgetProviderLarge so the widget redraws. Interval choices go through setRefresh, which starts
 * or cancels one repeating AlarmManager alarm that broadcasts to UpdatePictureReceiver. The
 * PendingIntent made in onCreateView is the one setRefresh schedules and cancels. In demo mode
 * (MainActivity.demo) interval choices are not saved, and DemoMsg is shown instead.
 */
package com.talvofen.foscamalarm;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

public class Tab2 extends Fragment {
	Activity activity;
	Button button2;
	public static Context c;
	public static TextView is;
	public static TextView nfc;
	/**
	 * Labels for the four interval pickers; a stored choice is this array's index written as a
	 * string, so "0" shows "Never" and only "0" to "4" can be displayed.
	 */
	private static CharSequence[] times= {"Never", "15 minutes", "30 minutes", "45 minutes", "1 hour"};
	private PendingIntent pendingIntent;
	
	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {
		
		View v = inflater.inflate(R.layout.tab_2, container, false);
		activity=getActivity();
		final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext());
		Intent alarmIntent = new Intent(activity, UpdatePictureReceiver.class);
		
		// Request code 0 with an equal Intent gives a PendingIntent that matches one made by an
		// earlier view, so cancelling in setRefresh also stops an alarm scheduled from a previous
		// visit to this tab.
		pendingIntent = PendingIntent.getBroadcast(activity, 0, alarmIntent, 0);
		
		// widget transparancy / color
		final TextView btnColor = (TextView) v.findViewById(R.id.button);
		btnColor.setTextColor(Color.parseColor("#050505"));
		// The colour string is "#" plus two hex alpha digits plus six hex RGB digits; with the
		// defaults it is "#88050505", i.e. alpha 0x88 over RGB 050505. Color.parseColor throws
		// IllegalArgumentException if the stored parts are not hex of those lengths.
		btnColor.setBackgroundColor(Color.parseColor("#" + prefs.getString("opacity", "88") + prefs.getString("color", "050505")));
		btnColor.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				HSVColorPickerDialog cpd = new HSVColorPickerDialog(activity,Color.parseColor("#" + prefs.getString("opacity", "88") + prefs.getString("color", "050505")), Color.parseColor("#" + prefs.getString("opacity", "88") + prefs.getString("opacity", "88") +  prefs.getString("opacity", "88")), new HSVColorPickerDialog.OnColorSelectedListener() {
					@Override
					public void colorSelected(Integer color) {
						// Alpha is saved as two uppercase hex digits and RGB as six; the 0xFFFFFF
						// mask drops the alpha byte. For example, 0x88050505 is stored as "88" and
						// "050505", the same shape that is read back when building the colour
						// string.
						prefs.edit().putString("opacity", String.format("%02X", Color.alpha(color))).apply();
						prefs.edit().putString("color", String.format("%06X", color & 0xFFFFFF)).apply();
						btnColor.setBackgroundColor(Color.parseColor("#" + prefs.getString("opacity", "88") + prefs.getString("color", "050505")));
						// Asks WidgetProviderLarge to redraw so the new colour reaches the widget
						// right away.
						Intent intent = new Intent(activity, WidgetProviderLarge.class);
						intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
						int[] ids = {R.xml.demo_widget_provider};
						intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids);
						activity.sendBroadcast(intent);
					}
				});
				cpd.setTitle("Pick a color");
				cpd.show();
			}
		});
		
		// image on widget or not
		final CheckBox notpic = (CheckBox) v.findViewById(R.id.notpic);
		// The listener is attached before setChecked below, so restoring the saved state also
		// fires it and writes the same "on"/"off" value back.
		notpic.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
				if (b)
					prefs.edit().putString("notpic", "on").apply();
				else
					prefs.edit().putString("notpic", "off").apply();
			}
		});
		// Only the exact value "off", or a missing key, leaves the box unchecked; any other stored
		// string checks it.
		if (prefs.getString("notpic", "off").equals("off")) {
			notpic.setChecked(false);
		} else {
			notpic.setChecked(true);
		}
		
		final CheckBox notala = (CheckBox) v.findViewById(R.id.notala);
		notala.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
				if (b)
					prefs.edit().putString("notala", "on").apply();
				else
					prefs.edit().putString("notala", "off").apply();
			}
		});
		if (prefs.getString("notala", "off").equals("off")) {
			notala.setChecked(false);
		} else {
			notala.setChecked(true);
		}

		
		// icon size
		final TextView iconSizeView = (TextView) v.findViewById(R.id.is);
		// Each case writes back the value it just read, so the default "1" is saved on first run;
		// a value outside "1" to "3" leaves the label as laid out.
		switch (prefs.getString("iconsize", "1")) {
			case "1":
				prefs.edit().putString("iconsize", "1").apply();
				iconSizeView.setText("Button size (Small)");
				break;
			case "2":
				prefs.edit().putString("iconsize", "2").apply();
				iconSizeView.setText("Button size (Medium)");
				break;
			case "3":
				prefs.edit().putString("iconsize", "3").apply();
				iconSizeView.setText("Button size (Large)");
				break;
		}
		
		iconSizeView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				CharSequence colors[] = new CharSequence[] {"Small", "Medium", "Large"};
				AlertDialog.Builder builder = new AlertDialog.Builder(activity);
				builder.setTitle("Button size");
				builder.setItems(colors, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// the user clicked on colors[which]
						switch( which ) {
							case 0:
								prefs.edit().putString("iconsize", "1").apply();
								iconSizeView.setText("Button size (Small)");
								break;
							case 1:
								prefs.edit().putString("iconsize", "2").apply();
								iconSizeView.setText("Button size (Medium)");
								break;
							case 2:
								prefs.edit().putString("iconsize", "3").apply();
								iconSizeView.setText("Button size (Large)");
								break;
						}
						// The widget is told to redraw after every pick, even when the size is
						// unchanged.
						Intent intent = new Intent(activity, WidgetProviderLarge.class);
						intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
						int[] ids = {R.xml.demo_widget_provider};
						intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids);
						activity.sendBroadcast(intent);
					}
				});
				builder.show();
			}
		});
		
		// picture refresh LAN
		
		final TextView piclan = (TextView) v.findViewById(R.id.piclan);
		final TextView piclanvalue = (TextView) v.findViewById(R.id.piclanvalue);
		piclan.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				AlertDialog.Builder builder = new AlertDialog.Builder(activity);
				builder.setTitle("Picture refresh (LAN)");
				builder.setItems(times, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// In demo mode the pick is neither stored nor scheduled; the label keeps
						// its old text.
						if (!MainActivity.demo) {
							// The index is stored twice, under "piclan" and "piclannr"; setRefresh
							// and the label set at the end of onCreateView read only "piclan".
							prefs.edit().putString("piclan", ""+which).apply();
							prefs.edit().putString("piclannr", ""+which).apply();
							piclanvalue.setText(times[which]);
							// The alarm is re-evaluated from all four interval keys, not just the
							// one that changed.
							setRefresh(activity, pendingIntent);
						} else {
							DemoMsg();
						}
					}
				});
				builder.show();
			}
		});
		
		// picture refresh 3G
		
		final TextView pic3g = (TextView) v.findViewById(R.id.pic3g);
		final TextView pic3gvalue = (TextView) v.findViewById(R.id.pic3gvalue);
		pic3g.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				AlertDialog.Builder builder = new AlertDialog.Builder(activity);
				builder.setTitle("Picture refresh (3G)");
				builder.setItems(times, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (!MainActivity.demo) {
							prefs.edit().putString("pic3g", ""+which).apply();
							prefs.edit().putString("pic3gnr", ""+which).apply();
							pic3gvalue.setText(times[which]);
							setRefresh(activity, pendingIntent);
						} else {
							DemoMsg();
						}
					}
				});
				builder.show();
			}
		});
		
		
		// Alarm status refresh LAN
		
		final TextView alalan = (TextView) v.findViewById(R.id.alalan);
		final TextView alalanvalue = (TextView) v.findViewById(R.id.alalanvalue);
		alalan.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				AlertDialog.Builder builder = new AlertDialog.Builder(activity);
				builder.setTitle("Alarm status refresh (LAN)");
				builder.setItems(times, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (!MainActivity.demo) {
							prefs.edit().putString("alalan", "" + which).apply();
							prefs.edit().putString("alalannr", "" + which).apply();
							alalanvalue.setText(times[which]);
							setRefresh(activity, pendingIntent);
						} else {
							DemoMsg();
						}
					}
				});
				builder.show();
			}
		});
		
		// Alarm status refresh 3G
		
		final TextView ala3g = (TextView) v.findViewById(R.id.ala3g);
		final TextView ala3gvalue = (TextView) v.findViewById(R.id.ala3gvalue);
		ala3g.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				AlertDialog.Builder builder = new AlertDialog.Builder(activity);
				builder.setTitle("Alarm status refresh (3G)");
				builder.setItems(times, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (!MainActivity.demo) {
							prefs.edit().putString("ala3g", "" + which).apply();
							prefs.edit().putString("ala3gnr", "" + which).apply();
							ala3gvalue.setText(times[which]);
							setRefresh(activity, pendingIntent);
						} else {
							DemoMsg();
						}
					}
				});
				builder.show();
			}
		});
		
		// set values picture & Alarm refresh
		piclanvalue.setText(times[Integer.parseInt(prefs.getString("piclan", "0"))]);
		pic3gvalue.setText(times[Integer.parseInt(prefs.getString("pic3g", "0"))]);
		alalanvalue.setText(times[Integer.parseInt(prefs.getString("alalan", "0"))]);
		ala3gvalue.setText(times[Integer.parseInt(prefs.getString("ala3g", "0"))]);
		
		return v;
	}

	// demo message
	public void DemoMsg() {
	    AlertDialog.Builder alert = new AlertDialog.Builder(activity);
	    alert.setMessage(getResources().getString(R.string.lbldemo));
		alert.setPositiveButton(getResources().getString(R.string.lbldemolink), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialogInterface, int i) {
				dialogInterface.dismiss();
				Intent MyIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.talvofen.foscamalarm"));
				startActivity(MyIntent);
			}
		}).setNegativeButton(getResources().getString(R.string.lbldemolater), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialogInterface, int i) {
				dialogInterface.dismiss();
			}
		});
	    alert.show();
	}
	
	/**
	 * The nested checks reduce to two outcomes. If piclan, pic3g, alalan and ala3g are all "0",
	 * the "refresh" flag is set to "off" and the alarm is cancelled. Otherwise the alarm is
	 * scheduled only when the flag is still "off". Example: piclan "0", pic3g "2", refresh "off"
	 * falls through to the pic3g else branch and starts the alarm. A later change from "2" to "3"
	 * finds the flag "on" and schedules nothing.
	 */
	public static void setRefresh(Activity activity, PendingIntent pendingIntent) {
		
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext());
		
		if (prefs.getString("piclan", "0").equals("0")) {
			if (prefs.getString("pic3g", "0").equals("0")) {
				if (prefs.getString("alalan", "0").equals("0")) {
					if (prefs.getString("ala3g", "0").equals("0")) {
						// no updates going on
						prefs.edit().putString("refresh", "off").apply();
						AlarmManager alarmManager = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
						alarmManager.cancel(pendingIntent);
						// Analytics events are sent only when MainActivity.gotrace is set.
						if (MainActivity.gotrace) MyTracer.getInstance().trackEvent("Foscam", "refresh", " off");
						
					} else if (prefs.getString("refresh", "off").equals("off")) {
						prefs.edit().putString("refresh", "on").apply();
						// repeat every 15 minutes
						AlarmManager manager = (AlarmManager)activity.getSystemService(Context.ALARM_SERVICE);
						int interval = 15*60*1000;
						// With RTC_WAKEUP and a first trigger at the current time, the first
						// broadcast fires almost at once and wakes the device. Later broadcasts
						// come roughly every 15 minutes, whichever interval label was picked, and
						// inexact timing lets the system batch them.
						manager.setInexactRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis(),interval, pendingIntent);
						if (MainActivity.gotrace) MyTracer.getInstance().trackEvent("Foscam", "refresh", " on");
					}
				} else if (prefs.getString("refresh", "off").equals("off")) {
						prefs.edit().putString("refresh", "on").apply();
						// repeat every 15 minutes
						AlarmManager manager = (AlarmManager)activity.getSystemService(Context.ALARM_SERVICE);
						int interval = 15*60*1000;
						manager.setInexactRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis(),interval, pendingIntent);
						if (MainActivity.gotrace) MyTracer.getInstance().trackEvent("Foscam", "refresh", " on");
				}
			} else if (prefs.getString("refresh", "off").equals("off")) {
				prefs.edit().putString("refresh", "on").apply();
				// repeat every 15 minutes
				AlarmManager manager = (AlarmManager)activity.getSystemService(Context.ALARM_SERVICE);
				int interval = 15*60*1000;
				manager.setInexactRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis(),interval, pendingIntent);
				if (MainActivity.gotrace) MyTracer.getInstance().trackEvent("Foscam", "refresh", " on");
			}
		} else if (prefs.getString("refresh", "off").equals("off")) {
			prefs.edit().putString("refresh", "on").apply();
			// repeat every 15 minutes
			AlarmManager manager = (AlarmManager)activity. getSystemService(Context.ALARM_SERVICE);
			int interval = 15*60*1000;
			manager.setInexactRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis(),interval, pendingIntent);
			if (MainActivity.gotrace) MyTracer.getInstance().trackEvent("Foscam", "refresh", " on");
		}
	}
}
