/*
 * Handles the UPDATE_ALARM3 broadcast by rebuilding the widget and, unless controls are off,
 * starting a background alarm task for camera 3. Unlike the layout choice made elsewhere, this
 * always uses widget_layout4, then paints each enabled camera's stored snapshot. The same
 * RemoteViews goes to the task and to MyWidgetIntentReceiverAll.initWidget before click intents
 * from WidgetProviderLarge are attached.
 */
package com.talvofen.foscamalarm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.widget.ImageView;
import android.widget.RemoteViews;
import android.widget.Toast;

public class Alarm3on extends BroadcastReceiver {

	public static int clickCount = 0;
	public IntentFilter messageFilter;
	public static Context c;
	public static RemoteViews r;

	/**
	 * The rebuild happens only for the exact camera-3 update action.
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent.getAction().equals("com.javatechig.intent.action.UPDATE_ALARM3")) {
			updateWidgetPictureAndButtonListener(context);
		}
	}

	/**
	 * Reassigned before each tracking call: " DEMO" in demo mode, "" otherwise.
	 */
	private String strdemo;

	/**
	 * Builds a new RemoteViews on every call, so each image and intent it should carry must be set
	 * again in this method.
	 */
	private void updateWidgetPictureAndButtonListener(Context context) {
		RemoteViews remoteViews = new RemoteViews(context.getPackageName(),
				R.layout.widget_layout4);

		String alarm_string = "";

		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(context);

		// 1
		if (!prefs.getString("cam1", "off").equals("off")) {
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

		// controloff skips tracking and the task only; snapshots and click intents are still
		// applied.
		if (!MyWidgetIntentReceiver.controloff) {
			if (MainActivity.demo)
				strdemo = " DEMO";
			else
				strdemo = "";
			if (MainActivity.gotrace)
				MyTracer.getInstance().trackEvent("Foscam"+strdemo, "Alarm", " cam3");
			// Here cam_nr is compared with "3": in demo mode the task runs only when cam_nr is
			// "3", so an unset cam_nr, which reads as "1", shows the toast instead.
			if (MainActivity.demo && !prefs.getString("cam_nr", "1").equals("3")) {
				Toast.makeText(context, "Only in PRO version",
						Toast.LENGTH_SHORT).show();
			} else {
				ImageView mChart2 = new ImageView(context);
				mChart2.setTag(alarm_string);

				// cam3_serie "9", or unset, selects AlarmOnTask, any other value AlarmOnTask8x;
				// both take index 3, label "3", the context and these views and run on the
				// thread-pool executor, so they can overlap with other cameras' tasks.
				if (prefs.getString("cam3_serie", "9").equals("9")) {
					MyWidgetIntentReceiverAll.AlarmOnTask cam3alarm = new MyWidgetIntentReceiverAll.AlarmOnTask(3,"3",context,remoteViews);
					cam3alarm.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				}
				else {
					MyWidgetIntentReceiverAll.AlarmOnTask8x cam3alarm = new MyWidgetIntentReceiverAll.AlarmOnTask8x(3,"3",context,remoteViews);
					cam3alarm.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				}

			}
		}

		// Receives the same RemoteViews the task holds, after the task is launched.
		MyWidgetIntentReceiverAll.initWidget(context, remoteViews);

		remoteViews
				.setOnClickPendingIntent(R.id.alarm_button,
						WidgetProviderLarge.AlarmButtonPendingIntent(context));
		// Camera images get these intents regardless of which cameras are enabled.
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

		// Per-camera buttons are wired only for enabled cameras; others get no intent here.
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
