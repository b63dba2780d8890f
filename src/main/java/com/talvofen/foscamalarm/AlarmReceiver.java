/*
 * Rebuilds the single-camera widget layout when the UPDATE_ALARM broadcast arrives, for whichever
 * camera cam_nr selects. It logs a tracer event on every call. Unless control is switched off, it
 * counts down the demo allowance stored in alarm_action. If that counter is not "0", it starts the
 * selected camera's alarm task and draws that camera's snapshot into the cam1 slot; otherwise it
 * shows an expiry toast. Next it calls initWidget. It then shows or hides the preset buttons p1–p4
 * and the IR button according to whether the selected camera's matching preferences are non-empty,
 * and binds click intents. The static fields c and r hold the latest context and views.
 */
package com.talvofen.foscamalarm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RemoteViews;
import android.widget.Toast;

public class AlarmReceiver extends BroadcastReceiver {
	
	/**
	 * Static and shared. It is set in onReceive and again at the start of the update, and it is
	 * the context used to read preferences and files below.
	 */
	public static Context c;
	public static RemoteViews r;
	public static int clickCount = 0;
	private String strdemo;
	
	public AlarmReceiver() {

	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent.getAction().equals(
				"com.javatechig.intent.action.UPDATE_ALARM")) {
			c = context;
			updateWidgetPictureAndButtonListener(context);
		}
	}
	
	private void updateWidgetPictureAndButtonListener(Context context) {
		RemoteViews remoteViews = new RemoteViews(context.getPackageName(),
				R.layout.widget_layout);
		
		
		// Logged at error level under the tag "Hub" on every update.
		Log.e("Hub", "alarmreceiver "); 
		// r is pointed at this call's remoteViews here. That is why the cam-button bindings at the
		// end, made through r, change the same views as the calls made through remoteViews.
		c = context;
		r = remoteViews;
		
		String alarm_string = "";
		
		
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(c);
		
		
		if (MainActivity.demo)
		strdemo = " DEMO";
		else
			strdemo = "";
		
		// The tracer event fires whether or not control is off, because it sits before the
		// controloff check.
		if (MainActivity.gotrace)
		{
			MyTracer.getInstance().trackEvent("Foscam" + strdemo, "Alarm", " cam");
		}
		
		// When controloff is set, the demo countdown, the alarm task and the expiry toast are all
		// skipped. The layout is still rebuilt and rebound below.
		if (!MyWidgetIntentReceiver.controloff)
		{
			
		
			// demo: count down the remaining alarm actions
			if (prefs.getString("cam_nr","1").equals("1") &&
					prefs.getString("cam1_alarm","off").equals("off") &&
					MainActivity.demo &&
					!prefs.getString("alarm_action","10").equals("0"))
				prefs.edit().putString("alarm_action",""+(Integer.parseInt(prefs.getString("alarm_action","7"))-1)).apply();
				

			// Only the exact value "0" counts as expired. The value read here already includes the
			// decrement above, because apply updates the in-memory preferences at once. For
			// example, a stored "1" is written as "0", and this same broadcast goes to the expiry
			// branch. An unset counter passes the check through its "10" default. The decrement
			// parses the "7" default instead, so an unset counter is first written as "6". The
			// stored value must parse as an integer.
			if (! prefs.getString("alarm_action", "10").equals("0")) {

				// Demo mode permits only camera "1"; any other cam_nr shows the PRO toast instead
				// of starting a task.
				if (MainActivity.demo && !prefs.getString("cam_nr","1").equals("1"))
				{
					Toast.makeText(context, "Only in PRO version",
						Toast.LENGTH_SHORT).show();
				}
				else {

					ImageView mChart2 = new ImageView(context);

					mChart2.setTag(alarm_string);


					// cam_nr selects one of four cases. A value outside "1" to "4" matches none of
					// them, so no task starts and no snapshot is drawn. Every case passes 1 as the
					// first constructor argument and the camera number as a string. Every case
					// draws into R.id.cam1, so the cam1 slot shows whichever camera is selected.
					switch (prefs.getString("cam_nr","1"))
							{
								case "1":
									// A series of "9", which is also the default when unset, uses
									// AlarmOnTask; any other series uses AlarmOnTask8x. Both run
									// on the thread pool executor.
									if (prefs.getString("cam1_serie","9").equals("9"))
									{
										MyWidgetIntentReceiverAll.AlarmOnTask cam1alarm = new MyWidgetIntentReceiverAll.AlarmOnTask(1, "1",c,
												remoteViews);
										cam1alarm.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[] {});
									}
									else
									{
										MyWidgetIntentReceiverAll.AlarmOnTask8x cam1alarm = new MyWidgetIntentReceiverAll.AlarmOnTask8x(1, "1",c,
												remoteViews);
										cam1alarm.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[] {});
									}
									
									// The snapshot is decoded right after the task is queued. It
									// therefore shows whatever cam1.png holds at that moment,
									// while the task runs concurrently.
									String imageInSD1 = c.getFilesDir()
											+ "/cam1.png";

									Bitmap bitmap1 = BitmapFactory.decodeFile(imageInSD1);
									
									remoteViews.setImageViewBitmap(R.id.cam1, bitmap1);
									break;
									
								case "2":
									if (prefs.getString("cam2_serie","9").equals("9"))
									{
									MyWidgetIntentReceiverAll.AlarmOnTask cam2alarm = new MyWidgetIntentReceiverAll.AlarmOnTask(1, "2",c,
											remoteViews);
									cam2alarm.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[] {});
									}
									else
									{
										MyWidgetIntentReceiverAll.AlarmOnTask8x cam2alarm = new MyWidgetIntentReceiverAll.AlarmOnTask8x(1, "2",c,
												remoteViews);
										cam2alarm.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[] {});
									}
									
									
									String imageInSD2 = c.getFilesDir()
											+ "/cam2.png";

									Bitmap bitmap2 = BitmapFactory.decodeFile(imageInSD2);
									
									remoteViews.setImageViewBitmap(R.id.cam1, bitmap2);		
									break;
									
								case "3":
									if (prefs.getString("cam3_serie","9").equals("9"))
									{
									MyWidgetIntentReceiverAll.AlarmOnTask cam3alarm = new MyWidgetIntentReceiverAll.AlarmOnTask(1, "3",c,
											remoteViews);	
									cam3alarm.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[] {});
									}
									else
									{
										MyWidgetIntentReceiverAll.AlarmOnTask8x cam3alarm = new MyWidgetIntentReceiverAll.AlarmOnTask8x(1, "3",c,
												remoteViews);
										cam3alarm.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[] {});
									}
									
									
									String imageInSD3 = c.getFilesDir()
											+ "/cam3.png";

									Bitmap bitmap3 = BitmapFactory.decodeFile(imageInSD3);
									
									remoteViews.setImageViewBitmap(R.id.cam1, bitmap3);			
									break;
								
								case "4":
									if (prefs.getString("cam4_serie","9").equals("9"))
									{			
										MyWidgetIntentReceiverAll.AlarmOnTask cam4alarm = new MyWidgetIntentReceiverAll.AlarmOnTask(1, "4",c,
												remoteViews);	
										cam4alarm.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[] {});
									}
									else
									{
										MyWidgetIntentReceiverAll.AlarmOnTask8x cam4alarm = new MyWidgetIntentReceiverAll.AlarmOnTask8x(1, "4",c,
												remoteViews);	
										cam4alarm.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[] {});
									}
									
									
									String imageInSD4 = c.getFilesDir()
											+ "/cam4.png";

									Bitmap bitmap4 = BitmapFactory.decodeFile(imageInSD4);
									
									remoteViews.setImageViewBitmap(R.id.cam1, bitmap4);			
									
									break;
							}		
				}			
			} else {
				// Reached when alarm_action is "0". If tracing is on, an " expired" event is also
				// logged.
				Toast.makeText(context, "Evaluation period has expired..",
						Toast.LENGTH_SHORT).show();
				if (MainActivity.gotrace)
				{
					MyTracer.getInstance().trackEvent("Foscam" + strdemo, " expired", "");
				}
			}
			

		}
		
		
		
		
		
		// The visibility changes and click bindings that follow are applied after initWidget, so
		// they are the last changes made to these views in this method.
		MyWidgetIntentReceiverAll.initWidget(context, remoteViews);	
		
		

		// For the selected camera, each preset or IR button is set INVISIBLE when its preference
		// is empty or unset, and VISIBLE otherwise. For example, with cam_nr "2", cam2_p1 set and
		// cam2_p2 empty, p1 shows and p2 is hidden. INVISIBLE keeps the button's space in the
		// layout. A cam_nr outside "1" to "4" leaves visibility unchanged.
		switch (prefs.getString("cam_nr","1"))
		{
			case "1": 
				if (prefs.getString("cam1_p1","").equals(""))
				{
					remoteViews.setViewVisibility(R.id.p1, View.INVISIBLE);
				}
				else
				{
					remoteViews.setViewVisibility(R.id.p1, View.VISIBLE);
				}
				
				if (prefs.getString("cam1_p2","").equals(""))
				{
					remoteViews.setViewVisibility(R.id.p2, View.INVISIBLE);
				}
				else
				{
					remoteViews.setViewVisibility(R.id.p2, View.VISIBLE);
				}
				
				if (prefs.getString("cam1_p3","").equals(""))
				{
					remoteViews.setViewVisibility(R.id.p3, View.INVISIBLE);
				}
				else
				{
					remoteViews.setViewVisibility(R.id.p3, View.VISIBLE);
				}
				
				if (prefs.getString("cam1_p4","").equals(""))
				{
					remoteViews.setViewVisibility(R.id.p4, View.INVISIBLE);
				}
				else
				{
					remoteViews.setViewVisibility(R.id.p4, View.VISIBLE);
				}

				if (prefs.getString("cam1_ir","").equals(""))
				{
					remoteViews.setViewVisibility(R.id.ir, View.INVISIBLE);
				}
				else
				{
					remoteViews.setViewVisibility(R.id.ir, View.VISIBLE);
				}

				
				break;

			case "2": 
				if (prefs.getString("cam2_p1","").equals(""))
				{
					remoteViews.setViewVisibility(R.id.p1, View.INVISIBLE);
				}
				else
				{
					remoteViews.setViewVisibility(R.id.p1, View.VISIBLE);
				}
				
				if (prefs.getString("cam2_p2","").equals(""))
				{
					remoteViews.setViewVisibility(R.id.p2, View.INVISIBLE);
				}
				else
				{
					remoteViews.setViewVisibility(R.id.p2, View.VISIBLE);
				}
				
				if (prefs.getString("cam2_p3","").equals(""))
				{
					remoteViews.setViewVisibility(R.id.p3, View.INVISIBLE);
				}
				else
				{
					remoteViews.setViewVisibility(R.id.p3, View.VISIBLE);
				}
				
				if (prefs.getString("cam2_p4","").equals(""))
				{
					remoteViews.setViewVisibility(R.id.p4, View.INVISIBLE);
				}
				else
				{
					remoteViews.setViewVisibility(R.id.p4, View.VISIBLE);
				}

				if (prefs.getString("cam2_ir","").equals(""))
				{
					remoteViews.setViewVisibility(R.id.ir, View.INVISIBLE);
				}
				else
				{
					remoteViews.setViewVisibility(R.id.ir, View.VISIBLE);
				}
				
				break;

			case "3": 
				if (prefs.getString("cam3_p1","").equals(""))
				{
					remoteViews.setViewVisibility(R.id.p1, View.INVISIBLE);
				}
				else
				{
					remoteViews.setViewVisibility(R.id.p1, View.VISIBLE);
				}
				
				if (prefs.getString("cam3_p2","").equals(""))
				{
					remoteViews.setViewVisibility(R.id.p2, View.INVISIBLE);
				}
				else
				{
					remoteViews.setViewVisibility(R.id.p2, View.VISIBLE);
				}
				
				if (prefs.getString("cam3_p3","").equals(""))
				{
					remoteViews.setViewVisibility(R.id.p3, View.INVISIBLE);
				}
				else
				{
					remoteViews.setViewVisibility(R.id.p3, View.VISIBLE);
				}
				
				if (prefs.getString("cam3_p4","").equals(""))
				{
					remoteViews.setViewVisibility(R.id.p4, View.INVISIBLE);
				}
				else
				{
					remoteViews.setViewVisibility(R.id.p4, View.VISIBLE);
				}

				if (prefs.getString("cam3_ir","").equals(""))
				{
					remoteViews.setViewVisibility(R.id.ir, View.INVISIBLE);
				}
				else
				{
					remoteViews.setViewVisibility(R.id.ir, View.VISIBLE);
				}
				
				break;

			case "4":
				if (prefs.getString("cam4_p1","").equals(""))
				{
					remoteViews.setViewVisibility(R.id.p1, View.INVISIBLE);
				}
				else
				{
					remoteViews.setViewVisibility(R.id.p1, View.VISIBLE);
				}
				
				if (prefs.getString("cam4_p2","").equals(""))
				{
					remoteViews.setViewVisibility(R.id.p2, View.INVISIBLE);
				}
				else
				{
					remoteViews.setViewVisibility(R.id.p2, View.VISIBLE);
				}
				
				if (prefs.getString("cam4_p3","").equals(""))
				{
					remoteViews.setViewVisibility(R.id.p3, View.INVISIBLE);
				}
				else
				{
					remoteViews.setViewVisibility(R.id.p3, View.VISIBLE);
				}
				
				if (prefs.getString("cam4_p4","").equals(""))
				{
					remoteViews.setViewVisibility(R.id.p4, View.INVISIBLE);
				}
				else
				{
					remoteViews.setViewVisibility(R.id.p4, View.VISIBLE);
				}

				if (prefs.getString("cam4_ir","").equals(""))
				{
					remoteViews.setViewVisibility(R.id.ir, View.INVISIBLE);
				}
				else
				{
					remoteViews.setViewVisibility(R.id.ir, View.VISIBLE);
				}
				break;
				
		}
		
		

		// The cam2 to cam4 slots get the Alarm2on to Alarm4on intents, as in the four-camera
		// receiver.
		remoteViews.setOnClickPendingIntent(R.id.alarm_button,
				WidgetProviderLarge.AlarmButtonPendingIntent(context));

		remoteViews.setOnClickPendingIntent(R.id.cam2,
				WidgetProviderLarge.Alarm2on(context));
		
		remoteViews.setOnClickPendingIntent(R.id.cam3,
				WidgetProviderLarge.Alarm3on(context));
		
		remoteViews.setOnClickPendingIntent(R.id.cam4,
				WidgetProviderLarge.Alarm4on(context));
		
		remoteViews.setOnClickPendingIntent(R.id.settings_button,
				WidgetProviderLarge.SettingsButtonPendingIntent(context));
		
		remoteViews.setOnClickPendingIntent(R.id.ir,WidgetProviderLarge.irButtonPendingIntent(context));
		
		remoteViews.setOnClickPendingIntent(R.id.p1,WidgetProviderLarge.pos1ButtonPendingIntent(context));
		
		remoteViews.setOnClickPendingIntent(R.id.p2,WidgetProviderLarge.pos2ButtonPendingIntent(context));
		
		remoteViews.setOnClickPendingIntent(R.id.p3,WidgetProviderLarge.pos3ButtonPendingIntent(context));
		
		remoteViews.setOnClickPendingIntent(R.id.p4,WidgetProviderLarge.pos4ButtonPendingIntent(context));

		// The cam1 slot is bound to buildButtonPendingIntent here, not to Alarm1on.
		remoteViews.setOnClickPendingIntent(R.id.cam1,
				WidgetProviderLarge.buildButtonPendingIntent(context));
		
		// These bindings go through r, which was set to this method's remoteViews above. Each
		// camera button is bound only when that camera's preference is not "off".
		if (!prefs.getString("cam1", "off").equals("off"))
		{
			r.setOnClickPendingIntent(R.id.cam1_button,WidgetProviderLarge.Cam1ButtonPendingIntent(context));
		}
		
		if (!prefs.getString("cam2", "off").equals("off"))
		{
			r.setOnClickPendingIntent(R.id.cam2_button,WidgetProviderLarge.Cam2ButtonPendingIntent(context));
		}
		
		if (!prefs.getString("cam3", "off").equals("off"))
		{
			r.setOnClickPendingIntent(R.id.cam3_button,WidgetProviderLarge.Cam3ButtonPendingIntent(context));
		}
		
		if (!prefs.getString("cam4", "off").equals("off"))
		{
			r.setOnClickPendingIntent(R.id.cam4_button,WidgetProviderLarge.Cam4ButtonPendingIntent(context));
		}
		
	}
	

}
