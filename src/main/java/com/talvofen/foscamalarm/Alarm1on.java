/*
 * Rebuilds the home-screen widget when the UPDATE_ALARM1 broadcast arrives and, unless controls
 * are off, starts a background alarm task for camera 1. The update method reads default shared
 * preferences, picks a layout from which cameras are enabled, draws each enabled camera's stored
 * PNG snapshot, and hands the same RemoteViews to the task and to
 * MyWidgetIntentReceiverAll.initWidget before attaching WidgetProviderLarge click intents. Static
 * flags in MainActivity and MyWidgetIntentReceiver steer demo, tracking and control behaviour.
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

public class Alarm1on extends BroadcastReceiver {

	public static int clickCount = 0;

	/**
	 * Any broadcast whose action differs from the camera-1 update string is ignored.
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent.getAction().equals("com.javatechig.intent.action.UPDATE_ALARM1")) {
			updateWidgetPictureAndButtonListener(context);
		}

	}

	/**
	 * Tracking-category suffix, reassigned before each use: " DEMO" in demo mode, empty otherwise,
	 * giving "Foscam DEMO" or "Foscam".
	 */
	private String strdemo;

	private void updateWidgetPictureAndButtonListener(Context context) {
		RemoteViews remoteViews;

		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(context);

		Log.e("Hub", "alarm1 ");


        // A camera counts as enabled when its preference is any string but "off"; a missing key
        // reads as "off". Cameras 1 to 3 enabled give widget_layout4 whatever camera 4 is; exactly
        // cameras 1 and 2 give widget_layout2; any other mix gives widget_layout. Example: cam1,
        // cam2 and cam4 on with cam3 off fails the first test on cam3 and the second on cam4, so
        // widget_layout is used.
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
            // decodeFile returns null when the file is absent or undecodable, and that null is
            // what the image view is given.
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


		// With controloff set, tracking and the task are skipped, but layout, snapshots and click
		// intents are still applied.
		if (!MyWidgetIntentReceiver.controloff) {
			if (MainActivity.demo)
				strdemo = " DEMO";
			else
				strdemo = "";
			if (MainActivity.gotrace)
				MyTracer.getInstance().trackEvent("Foscam"+strdemo, "Alarm", " cam1");
			// In demo mode the task runs only when cam_nr is "1", also its default; demo with
			// cam_nr "2" shows the toast and starts nothing.
			if (MainActivity.demo && !prefs.getString("cam_nr", "1").equals("1")) {
				Toast.makeText(context, "Only in PRO version",
						Toast.LENGTH_SHORT).show();
			} else {
				// cam1_serie "9", or unset, selects AlarmOnTask; any other value selects
				// AlarmOnTask8x. THREAD_POOL_EXECUTOR lets the task overlap with other cameras'
				// tasks instead of queuing on the serial default executor.
				if (prefs.getString("cam1_serie", "9").equals("9")) {
					MyWidgetIntentReceiverAll.AlarmOnTask cam1alarm = new MyWidgetIntentReceiverAll.AlarmOnTask(1,"1",context,remoteViews);
					cam1alarm.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				}
				else {
					MyWidgetIntentReceiverAll.AlarmOnTask8x cam1alarm = new MyWidgetIntentReceiverAll.AlarmOnTask8x(1,"1",context,remoteViews);
					cam1alarm.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				}
			}
		}

		// initWidget gets the same RemoteViews after the task is launched and before the click
		// intents below are attached.
		MyWidgetIntentReceiverAll.initWidget(context, remoteViews);

		remoteViews
				.setOnClickPendingIntent(R.id.alarm_button,
						WidgetProviderLarge.AlarmButtonPendingIntent(context));

		// Camera images get these intents whether or not the camera is enabled.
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

		// Per-camera buttons are wired only for enabled cameras; a disabled camera's button gets
		// no intent here.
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
