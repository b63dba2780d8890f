/*
 * Handles the UPDATE_ALARM2 broadcast by rebuilding the widget views and, unless controls are off,
 * launching a background alarm task for camera 2. One private method does the work: it chooses a
 * layout from the enabled-camera preferences, paints stored snapshots, starts the task with the
 * RemoteViews it built, then passes that same object to MyWidgetIntentReceiverAll.initWidget and
 * attaches WidgetProviderLarge intents. Demo, tracing and control switches come from static fields
 * of other classes.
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
import android.widget.RemoteViews;
import android.widget.Toast;

public class Alarm2on extends BroadcastReceiver {

	public static int clickCount = 0;
	public static Context c;
	public static RemoteViews r;

	/**
	 * Only the exact camera-2 update action triggers a rebuild; other actions fall through doing
	 * nothing.
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent.getAction().equals("com.javatechig.intent.action.UPDATE_ALARM2")) {
			updateWidgetPictureAndButtonListener(context);
		}

	}

	/**
	 * Set to " DEMO" or "" each time, so the tracked category reads "Foscam DEMO" in demo mode and
	 * "Foscam" otherwise.
	 */
	private String strdemo;

	private void updateWidgetPictureAndButtonListener(Context context) {
		RemoteViews remoteViews;

		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(context);

		Log.e("Hub", "alarm2 ");

        // Enabled means the preference is not "off", with "off" assumed for a missing key.
        // Example: cam1 and cam2 on, cam3 and cam4 off fails the first test on cam3, passes the
        // second, so widget_layout2; with cam3 also on, widget_layout4 is chosen regardless of
        // cam4.
        if (!prefs.getString("cam1", "off").equals("off") && !prefs.getString("cam2", "off").equals("off") && !prefs.getString("cam3", "off").equals("off")) {
            remoteViews = new RemoteViews(context.getPackageName(),
                    R.layout.widget_layout4);
        } else if (!prefs.getString("cam1", "off").equals("off") && !prefs.getString("cam2", "off").equals("off")
                && prefs.getString("cam3", "off").equals("off") && prefs.getString("cam4", "off").equals("off")) {
			remoteViews = new RemoteViews(context.getPackageName(),
					R.layout.widget_layout2);
		} else {
			remoteViews = new RemoteViews(context.getPackageName(),
					R.layout.widget_layout);
		}

        // 1
        if (!prefs.getString("cam1", "off").equals("off")) {
            // Snapshot path is <filesDir>/cam1.png; a missing or unreadable file makes decodeFile
            // return null, which is passed on unchanged.
            String imageInSD1 = context.getFilesDir() + "/" + "cam1.png";
            Bitmap bitmap1 = BitmapFactory.decodeFile(imageInSD1);
            remoteViews.setImageViewBitmap(R.id.cam1, bitmap1);
        }
        // 2
        if (!prefs.getString("cam2", "off").equals("off")) {
            String imageInSD1 = context.getFilesDir() + "/" + "cam2.png";
            Bitmap bitmap1 = BitmapFactory.decodeFile(imageInSD1);
            remoteViews.setImageViewBitmap(R.id.cam2, bitmap1);
        }
        // 3
        if (!prefs.getString("cam3", "off").equals("off")) {
            String imageInSD1 = context.getFilesDir() + "/" + "cam3.png";
            Bitmap bitmap1 = BitmapFactory.decodeFile(imageInSD1);
            remoteViews.setImageViewBitmap(R.id.cam3, bitmap1);
        }
        // 4
        if (!prefs.getString("cam4", "off").equals("off")) {
            String imageInSD1 = context.getFilesDir() + "/" + "cam4.png";
            Bitmap bitmap1 = BitmapFactory.decodeFile(imageInSD1);
            remoteViews.setImageViewBitmap(R.id.cam4, bitmap1);
        }


		// controloff suppresses both tracking and the task, while the rest of the rebuild still
		// runs.
		if (!MyWidgetIntentReceiver.controloff) {
			if (MainActivity.demo)
				strdemo = " DEMO";
			else
				strdemo = "";
			if (MainActivity.gotrace)
				MyTracer.getInstance().trackEvent("Foscam"+strdemo, "Alarm", " cam2");
			// This camera-2 handler compares cam_nr with "1", so in demo mode the task starts only
			// when cam_nr is "1" or unset; any other value only shows the toast.
			if (MainActivity.demo && !prefs.getString("cam_nr", "1").equals("1")) {
				Toast.makeText(context, "Only in PRO version",
						Toast.LENGTH_SHORT).show();
			} else {
				// An unset cam2_serie reads as "9" and picks AlarmOnTask; any other string picks
				// AlarmOnTask8x. Both get index 2, label "2", the context and this RemoteViews.
				if (prefs.getString("cam2_serie", "9").equals("9")) {
					MyWidgetIntentReceiverAll.AlarmOnTask cam2alarm = new MyWidgetIntentReceiverAll.AlarmOnTask(2,"2",context,remoteViews);
					// Running on the thread pool rather than the serial default executor lets this
					// task proceed alongside other cameras' tasks.
					cam2alarm.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				}
				else {
					MyWidgetIntentReceiverAll.AlarmOnTask8x cam2alarm = new MyWidgetIntentReceiverAll.AlarmOnTask8x(2,"2",context,remoteViews);
					cam2alarm.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				}
			}
		}

		// Same RemoteViews object that the task already holds.
		MyWidgetIntentReceiverAll.initWidget(context, remoteViews);

		remoteViews
				.setOnClickPendingIntent(R.id.alarm_button,
						WidgetProviderLarge.AlarmButtonPendingIntent(context));
		// Every camera image receives its intent whether or not that camera is enabled.
		remoteViews.setOnClickPendingIntent(R.id.cam1,
				WidgetProviderLarge.Alarm1on(context));
		remoteViews.setOnClickPendingIntent(R.id.cam2,
				WidgetProviderLarge.Alarm2on(context));
		remoteViews.setOnClickPendingIntent(R.id.cam3,
				WidgetProviderLarge.Alarm3on(context));
		remoteViews.setOnClickPendingIntent(R.id.cam4,
				WidgetProviderLarge.Alarm4on(context));
		remoteViews
				.setOnClickPendingIntent(R.id.settings_button,
						WidgetProviderLarge.SettingsButtonPendingIntent(context));
		remoteViews.setOnClickPendingIntent(R.id.ir,
				WidgetProviderLarge.irButtonPendingIntent(context));
		remoteViews.setOnClickPendingIntent(R.id.p1,
				WidgetProviderLarge.pos1ButtonPendingIntent(context));
		remoteViews.setOnClickPendingIntent(R.id.p2,
				WidgetProviderLarge.pos2ButtonPendingIntent(context));
		remoteViews.setOnClickPendingIntent(R.id.p3,
				WidgetProviderLarge.pos3ButtonPendingIntent(context));
		remoteViews.setOnClickPendingIntent(R.id.p4,
				WidgetProviderLarge.pos4ButtonPendingIntent(context));

		// Buttons of cameras whose preference is "off" or missing are left without an intent by
		// this method.
		if (!prefs.getString("cam1", "off").equals("off"))
			remoteViews.setOnClickPendingIntent(R.id.cam1_button,
					WidgetProviderLarge.Cam1ButtonPendingIntent(context));
		if (!prefs.getString("cam2", "off").equals("off"))
			remoteViews.setOnClickPendingIntent(R.id.cam2_button,
					WidgetProviderLarge.Cam2ButtonPendingIntent(context));
		if (!prefs.getString("cam3", "off").equals("off"))
			remoteViews.setOnClickPendingIntent(R.id.cam3_button,
					WidgetProviderLarge.Cam3ButtonPendingIntent(context));
		if (!prefs.getString("cam4", "off").equals("off"))
			remoteViews.setOnClickPendingIntent(R.id.cam4_button,
					WidgetProviderLarge.Cam4ButtonPendingIntent(context));

	}

}
