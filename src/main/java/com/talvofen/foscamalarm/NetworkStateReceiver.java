/*
 * Watches connectivity broadcasts and reacts to joining or leaving one Wi-Fi network. Connecting
 * to the Wi-Fi network named HOME_NET calls SetAlarm(0). Connecting through another network type
 * posts a reminder notification when the last recorded network was HOME_NET and all four camera
 * alarm prefs are "off". The PREVNETWORK preference carries that state between broadcasts.
 * SetAlarm builds widget views for the current cam_nr, fills in stored snapshots and passes them
 * through MyWidgetIntentReceiverAll.initWidget. It then starts an AlarmOnTask or AlarmOnTask8x on
 * the thread pool for each selected camera, hands each task the same views, and attaches click
 * intents.
 */
package com.talvofen.foscamalarm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.widget.RemoteViews;
import android.widget.Toast;

public class NetworkStateReceiver extends BroadcastReceiver {

	/**
	 * Set on every broadcast and read by SetAlarm, which depends on onReceive having stored it
	 * first.
	 */
	public static Context c;
	SharedPreferences prefs;
	public static RemoteViews r;

	@Override
	public void onReceive(final Context context, final Intent intent) {

		c=context;
		prefs = PreferenceManager.getDefaultSharedPreferences(c);

		 // A broadcast without extras is ignored entirely.
		 Bundle extras = intent.getExtras();

		 if(extras != null) {
			 ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			 NetworkInfo ni=connectivityManager.getActiveNetworkInfo();

			 // isConnectedOrConnecting lets a network that is still coming up pass, but the check
			 // below acts only once it is fully connected.
			 if(ni!=null && ni.isConnectedOrConnecting()) {
				 if(ni.isConnected()){
					 WifiManager myWifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
					 WifiInfo info = myWifiManager.getConnectionInfo();

					 // PREVNETWORK starts as HOME_NET, so the first non-Wi-Fi connection after
					 // install can already trigger the reminder.
					 if (prefs.getString("PREVNETWORK","").equals("")) {
						 prefs.edit().putString("PREVNETWORK","HOME_NET").apply();
					 }
					 if(ni.getTypeName().equals("WIFI")) { // WIFI
						 // Android reports a UTF-8 SSID wrapped in double quotes, so one leading
						 // and one trailing quote are stripped before comparing.
						 String networkname = info.getSSID().replaceFirst("^\"","").replaceFirst("\"$","");
						 // The match ignores case. Joining any other Wi-Fi network changes nothing
						 // and leaves PREVNETWORK as it was.
						 if (networkname.equalsIgnoreCase("HOME_NET")) {
							 SetAlarm(0);
							 prefs.edit().putString("PREVNETWORK","HOME_NET").apply();
						 }
					 }
					 else {
						 // Reached for any non-Wi-Fi type, such as MOBILE, and shows that type
						 // name.
						 Toast.makeText(context, "" + ni.getTypeName() + " connected", Toast.LENGTH_SHORT).show();
						 // Example: PREVNETWORK is HOME_NET and all four alarm prefs are "off".
						 // The reminder is posted and PREVNETWORK becomes MOBIEL, so it fires once
						 // until HOME_NET Wi-Fi is joined again. If any alarm is on, PREVNETWORK
						 // stays HOME_NET and each later non-Wi-Fi connection checks again.
						 if (prefs.getString("PREVNETWORK","").equals("HOME_NET")) {
							 if ((prefs.getString("cam1_alarm", "off").equals("off")) &&
									 (prefs.getString("cam2_alarm", "off").equals("off")) &&
									 (prefs.getString("cam3_alarm", "off").equals("off")) &&
									 (prefs.getString("cam4_alarm", "off").equals("off"))) {
								 sendNotification(c,true, "Dont't forget your alarmsystem..");
								 prefs.edit().putString("PREVNETWORK","MOBIEL").apply();
							 }
						 }
					 }
				 }
			 }
			 else if (intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, Boolean.FALSE)) {
				 // Shown only when there is no active connected network and the broadcast flags no
				 // connectivity.
				 Toast.makeText(context, "There's no network connectivity", Toast.LENGTH_SHORT).show();
			 }
		 }
	}

    /**
     * Uses the fixed id 99, so a new reminder replaces the previous one instead of stacking.
     */
    private static void sendNotification(Context c,Boolean AlarmOn, String msg) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(c);
        int ColorCh = c.getResources().getColor(R.color.red);
        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(c)
                        .setColor(ColorCh)
                        .setSmallIcon(R.drawable.ic_bw)
                        .setContentTitle("Foscam widget")
                        .setContentText(msg);

		NotificationManagerCompat notificationManager = NotificationManagerCompat.from(c);
		notificationManager.notify(99, notificationBuilder.build());

    }


	/**
	 * alarmID selects the cameras: 0 picks those whose alarm pref is "on", 1 those that are "off",
	 * and 2 all four. A camera's own enabled pref plays no part in that choice.
	 */
	public void SetAlarm(int alarmID) {
		prefs = PreferenceManager.getDefaultSharedPreferences(c);
		String strdemo;
		if (MainActivity.demo)
			strdemo=" DEMO";
		else
			strdemo="";
		// The event category is "Foscam", with " DEMO" appended in demo mode.
		if (MainActivity.gotrace)
			MyTracer.getInstance().trackEvent("Foscam" + strdemo, " NFC", "");

		RemoteViews remoteViews;
		// Layout choice: any cam_nr other than "5" gives widget_layout. For "5", cam2 on with cam3
		// and cam4 off gives widget_layout2. Every other "5" case, for example cam2 and cam3 both
		// on, gives widget_layout4.
		if (!prefs.getString("cam_nr", "").equals("5")) {
			remoteViews = new RemoteViews(c.getPackageName(), R.layout.widget_layout);
		}
		else { // alle camera's staan erin (2 t/m 4x)
			if ((!prefs.getString("cam2", "off").equals("off")) &&
					(prefs.getString("cam3", "off").equals("off")) &&
					(prefs.getString("cam4", "off").equals("off")))

				remoteViews = new RemoteViews(c.getPackageName(), R.layout.widget_layout2);
			else
				remoteViews = new RemoteViews(c.getPackageName(), R.layout.widget_layout4);
		}

		// Snapshots come from the app's internal files directory, and decodeFile yields null when
		// a file is missing.
		if (!prefs.getString("cam1", "off").equals("off")) {
			String imageInSD1 = c.getFilesDir() + "/cam1.png";
			Bitmap bitmap1;
			bitmap1 = BitmapFactory.decodeFile(imageInSD1);
			remoteViews.setImageViewBitmap(R.id.cam1, bitmap1);
		}
		if (!prefs.getString("cam2", "off").equals("off")) {
			String imageInSD1 = c.getFilesDir() + "/cam2.png";
			Bitmap bitmap1;
			bitmap1 = BitmapFactory.decodeFile(imageInSD1);
			remoteViews.setImageViewBitmap(R.id.cam2, bitmap1);
		}
		if (!prefs.getString("cam3", "off").equals("off")) {
			String imageInSD1 = c.getFilesDir() + "/cam3.png";
			Bitmap bitmap1;
			bitmap1 = BitmapFactory.decodeFile(imageInSD1);
			remoteViews.setImageViewBitmap(R.id.cam3, bitmap1);
		}
		if (!prefs.getString("cam4", "off").equals("off")) {
			String imageInSD1 = c.getFilesDir() + "/cam4.png";
			Bitmap bitmap1;
			bitmap1 = BitmapFactory.decodeFile(imageInSD1);
			remoteViews.setImageViewBitmap(R.id.cam4, bitmap1);
		}

		// Called before any task is created, so every task gets views that have already been
		// through initWidget.
		MyWidgetIntentReceiverAll.initWidget(c,remoteViews);

		// Alarmknoppen van alle cams afhankelijk van alarmID
		if ((prefs.getString("cam1_alarm", "off").equals("on") && alarmID==0) ||
				(prefs.getString("cam1_alarm", "off").equals("off") && alarmID==1) ||
				 (alarmID==2)) {
			if (prefs.getString("cam_nr", "").equals("1")) {
				// A cam1_serie of "9", which is also the default, picks AlarmOnTask; any other
				// value picks AlarmOnTask8x.
				if (prefs.getString("cam1_serie", "9").equals("9")) {
					MyWidgetIntentReceiverAll.AlarmOnTask cam1alarm = new MyWidgetIntentReceiverAll.AlarmOnTask(1, "1", c, remoteViews);
					// The thread-pool executor lets the per-camera tasks run in parallel instead
					// of one after another on AsyncTask's serial executor.
					cam1alarm.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				}
				else {
					MyWidgetIntentReceiverAll.AlarmOnTask8x cam1alarm = new MyWidgetIntentReceiverAll.AlarmOnTask8x(1, "1", c,remoteViews);
					cam1alarm.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				}
			} else {
				// In the combined view (cam_nr "5") camera 1 also gets 1 as its first argument,
				// the same as when it is the camera on show.
				if (prefs.getString("cam_nr", "").equals("5")) { // alle cams getoond
					if (prefs.getString("cam1_serie", "9").equals("9")) {
						MyWidgetIntentReceiverAll.AlarmOnTask cam1alarm = new MyWidgetIntentReceiverAll.AlarmOnTask(1, "1", c,remoteViews);
						cam1alarm.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
					}
					else {
						MyWidgetIntentReceiverAll.AlarmOnTask8x cam1alarm = new MyWidgetIntentReceiverAll.AlarmOnTask8x(1, "1", c,remoteViews);
						cam1alarm.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

					}
				} else {
					if (prefs.getString("cam1_serie", "9").equals("9")) {
						MyWidgetIntentReceiverAll.AlarmOnTask cam1alarm = new MyWidgetIntentReceiverAll.AlarmOnTask(5, "1", c,remoteViews);
						cam1alarm.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
					}
					else {
						MyWidgetIntentReceiverAll.AlarmOnTask8x cam1alarm = new MyWidgetIntentReceiverAll.AlarmOnTask8x(5, "1", c,remoteViews);
						cam1alarm.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

					}
				}
			}
		}
		if ((prefs.getString("cam2_alarm", "off").equals("on") && alarmID==0) ||
				(prefs.getString("cam2_alarm", "off").equals("off") && alarmID==1) ||
				 (alarmID==2)) {
			if (prefs.getString("cam_nr", "").equals("2")) {
				if (prefs.getString("cam2_serie", "9").equals("9")) {
					MyWidgetIntentReceiverAll.AlarmOnTask cam2alarm = new MyWidgetIntentReceiverAll.AlarmOnTask(1, "2", c,remoteViews);
					cam2alarm.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				}
				else {
					MyWidgetIntentReceiverAll.AlarmOnTask8x cam2alarm = new MyWidgetIntentReceiverAll.AlarmOnTask8x(1, "2", c,remoteViews);
					cam2alarm.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

				}
			} else {
				// In the combined view camera 2 gets 2. With any other single camera on show it
				// gets 5.
				if (prefs.getString("cam_nr", "").equals("5")) { // alle cams in beeld
					if (prefs.getString("cam2_serie", "9").equals("9")) {
						MyWidgetIntentReceiverAll.AlarmOnTask cam2alarm = new MyWidgetIntentReceiverAll.AlarmOnTask(2, "2", c,remoteViews);
						cam2alarm.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
					}
					else {
						MyWidgetIntentReceiverAll.AlarmOnTask8x cam2alarm = new MyWidgetIntentReceiverAll.AlarmOnTask8x(2, "2", c,remoteViews);
						cam2alarm.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

					}
				} else {
					if (prefs.getString("cam2_serie", "9").equals("9")) {
						MyWidgetIntentReceiverAll.AlarmOnTask cam2alarm = new MyWidgetIntentReceiverAll.AlarmOnTask(5, "2", c,remoteViews);
						cam2alarm.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
					}
					else {
						MyWidgetIntentReceiverAll.AlarmOnTask8x cam2alarm = new MyWidgetIntentReceiverAll.AlarmOnTask8x(5, "2", c,remoteViews);
						cam2alarm.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
					}
				}
			}
		}
		if ((prefs.getString("cam3_alarm", "off").equals("on") && alarmID==0) ||
				(prefs.getString("cam3_alarm", "off").equals("off") && alarmID==1) ||
				 (alarmID==2)) {
			if (prefs.getString("cam_nr", "").equals("3")) {
				if (prefs.getString("cam3_serie", "9").equals("9")) {
					MyWidgetIntentReceiverAll.AlarmOnTask cam3alarm = new MyWidgetIntentReceiverAll.AlarmOnTask(1, "3", c,remoteViews);
					cam3alarm.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				}
				else {
					MyWidgetIntentReceiverAll.AlarmOnTask8x cam3alarm = new MyWidgetIntentReceiverAll.AlarmOnTask8x(1, "3", c,remoteViews);
					cam3alarm.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

				}
			} else {
				// Cameras 3 and 4 only tell apart being the camera on show (1) from every other
				// cam_nr, including "5", where they get their own number.
				if (prefs.getString("cam3_serie", "9").equals("9")) {
					MyWidgetIntentReceiverAll.AlarmOnTask cam3alarm = new MyWidgetIntentReceiverAll.AlarmOnTask(3, "3", c,remoteViews);
					cam3alarm.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				}
				else {
					MyWidgetIntentReceiverAll.AlarmOnTask8x cam3alarm = new MyWidgetIntentReceiverAll.AlarmOnTask8x(3, "3", c,remoteViews);
					cam3alarm.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

				}
			}
		}
		if ((prefs.getString("cam4_alarm", "off").equals("on") && alarmID==0) ||
				(prefs.getString("cam4_alarm", "off").equals("off") && alarmID==1) ||
				 (alarmID==2)) {
			if (prefs.getString("cam_nr", "").equals("4")) {
				if (prefs.getString("cam4_serie", "9").equals("9")) {
					MyWidgetIntentReceiverAll.AlarmOnTask cam4alarm = new MyWidgetIntentReceiverAll.AlarmOnTask(1, "4", c,remoteViews);
					cam4alarm.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				}
				else {
					MyWidgetIntentReceiverAll.AlarmOnTask8x cam4alarm = new MyWidgetIntentReceiverAll.AlarmOnTask8x(1, "4", c,remoteViews);
					cam4alarm.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

				}
			} else {
				if (prefs.getString("cam4_serie", "9").equals("9")) {
					MyWidgetIntentReceiverAll.AlarmOnTask cam4alarm = new MyWidgetIntentReceiverAll.AlarmOnTask(4, "4", c,remoteViews);
					cam4alarm.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				}
				else {
					MyWidgetIntentReceiverAll.AlarmOnTask8x cam4alarm = new MyWidgetIntentReceiverAll.AlarmOnTask8x(4, "4", c,remoteViews);
					cam4alarm.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

				}
			}
		}

		// All started tasks share this one RemoteViews object with the click setup that follows.
		remoteViews.setOnClickPendingIntent(R.id.alarm_button, WidgetProviderLarge.AlarmButtonPendingIntent(c));
		// In the combined view, tapping camera 1's image goes to Alarm1on. Otherwise it goes to
		// buildButtonPendingIntent, and the p1–p4 and ir controls get their intents.
		if (prefs.getString("cam_nr", "").equals("5")) {
			remoteViews.setOnClickPendingIntent(R.id.cam1, WidgetProviderLarge.Alarm1on(c));
		}
		else {
			remoteViews.setOnClickPendingIntent(R.id.cam1, WidgetProviderLarge.buildButtonPendingIntent(c));
			remoteViews.setOnClickPendingIntent(R.id.p1, WidgetProviderLarge.pos1ButtonPendingIntent(c));
			remoteViews.setOnClickPendingIntent(R.id.p2, WidgetProviderLarge.pos2ButtonPendingIntent(c));
			remoteViews.setOnClickPendingIntent(R.id.p3, WidgetProviderLarge.pos3ButtonPendingIntent(c));
			remoteViews.setOnClickPendingIntent(R.id.p4, WidgetProviderLarge.pos4ButtonPendingIntent(c));
			remoteViews.setOnClickPendingIntent(R.id.ir, WidgetProviderLarge.irButtonPendingIntent(c));
		}
		// Set for cam2 to cam4 whatever the value of cam_nr.
		remoteViews.setOnClickPendingIntent(R.id.cam2, WidgetProviderLarge.Alarm2on(c));
		remoteViews.setOnClickPendingIntent(R.id.cam3, WidgetProviderLarge.Alarm3on(c));
		remoteViews.setOnClickPendingIntent(R.id.cam4, WidgetProviderLarge.Alarm4on(c));

		remoteViews.setOnClickPendingIntent(R.id.settings_button, WidgetProviderLarge.SettingsButtonPendingIntent(c));
		// camera top-knoppen aktief maken
		if (!prefs.getString("cam1", "off").equals("off")) {
			// Top buttons get intents only for cameras whose pref is not "off".
			remoteViews.setOnClickPendingIntent(R.id.cam1_button, WidgetProviderLarge.Cam1ButtonPendingIntent(c));
		}
		if (!prefs.getString("cam2", "off").equals("off")) {
			remoteViews.setOnClickPendingIntent(R.id.cam2_button, WidgetProviderLarge.Cam2ButtonPendingIntent(c));
		}
		if (!prefs.getString("cam3", "off").equals("off")) {
			remoteViews.setOnClickPendingIntent(R.id.cam3_button, WidgetProviderLarge.Cam3ButtonPendingIntent(c));
		}
		if (!prefs.getString("cam4", "off").equals("off")) {
			remoteViews.setOnClickPendingIntent(R.id.cam4_button, WidgetProviderLarge.Cam4ButtonPendingIntent(c));
		}

	}

}
