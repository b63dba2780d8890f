/*
 * Rebuilds the four-camera widget layout (widget_layout4) when the UPDATE_ALARM4 broadcast
 * arrives. For each camera whose preference is not "off", it loads that camera's saved snapshot
 * from the app files directory into its image slot. Unless control is switched off, it logs a
 * tracer event and starts the alarm task for camera 4 on the thread pool. The task type depends on
 * cam4_serie, and demo mode blocks the task unless cam_nr is "1". It then passes the views to
 * initWidget and binds a click intent to every button and image slot.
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

public class Alarm4on extends BroadcastReceiver {
	
	/**
	 * Overwritten with the receiving context on every matching broadcast. Because it is static, it
	 * holds the most recent context for any code that reads it.
	 */
	public static Context c;
	public static RemoteViews r;
	public static int clickCount = 0;
	public IntentFilter messageFilter;
	
	/**
	 * Either " DEMO" or empty. It is appended to the "Foscam" category of the tracer event, so
	 * demo and full runs are logged apart.
	 */
	private String strdemo;
	
	public Alarm4on() {
		
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// Only this exact action string does any work; a broadcast with any other action is
		// ignored.
		if (intent.getAction().equals(
				"com.javatechig.intent.action.UPDATE_ALARM4")) {
			c = context;
			updateWidgetPictureAndButtonListener(context);
		}
	}
	
	private void updateWidgetPictureAndButtonListener(Context context) {
		RemoteViews remoteViews = new RemoteViews(context.getPackageName(),
				R.layout.widget_layout4);
		
		String alarm_string = "";
		
		
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		
		
		// Each camera preference defaults to "off", so a camera that was never configured counts
		// as disabled. Its slot then keeps whatever the layout shows. BitmapFactory.decodeFile
		// returns null when the PNG is missing or cannot be decoded.
		if (!prefs.getString("cam1", "off").equals("off"))
		{
			
			String imageInSD1 = context.getFilesDir()
					+ "/cam1.png";

			Bitmap bitmap1 = BitmapFactory.decodeFile(imageInSD1);
			
			remoteViews.setImageViewBitmap(R.id.cam1, bitmap1);
		}
		
		if (!prefs.getString("cam2", "off").equals("off"))
		{
			
			String imageInSD1 = context.getFilesDir()
					+ "/cam2.png";

			Bitmap bitmap1 = BitmapFactory.decodeFile(imageInSD1);

			
			remoteViews.setImageViewBitmap(R.id.cam2, bitmap1);
		}
		
		if (!prefs.getString("cam3", "off").equals("off"))
		{				
			
			String imageInSD1 = context.getFilesDir()
					+ "/cam3.png";

			Bitmap bitmap1 = BitmapFactory.decodeFile(imageInSD1);

			
			remoteViews.setImageViewBitmap(R.id.cam3, bitmap1);
		}
		
		if (!prefs.getString("cam4", "off").equals("off"))
		{				
			String imageInSD1 = context.getFilesDir()
					+ "/cam4.png";

			Bitmap bitmap1 = BitmapFactory.decodeFile(imageInSD1);
			
			remoteViews.setImageViewBitmap(R.id.cam4, bitmap1);
		}
		
		

		// With controloff set, the tracer event, demo check and alarm task are all skipped.
		if (!MyWidgetIntentReceiver.controloff) {
		if (MainActivity.demo)
			strdemo = " DEMO";
		else
			strdemo = "";

		if (MainActivity.gotrace)
		{
			MyTracer.getInstance().trackEvent("Foscam" + strdemo, "Alarm", " cam4");
		}

		
		// In demo mode only camera number "1" is allowed. For example, with demo on and cam_nr
		// "2", a toast appears and no alarm task is started.
		if (MainActivity.demo && !prefs.getString("cam_nr","1").equals("1"))
						{
							Toast.makeText(context, "Only in PRO version",
								Toast.LENGTH_SHORT).show();
						}
						else {

							ImageView mChart2 = new ImageView(context);
							mChart2.setTag(alarm_string);
							// cam4_serie defaults to "9", so an unset series uses AlarmOnTask and
							// any other value uses AlarmOnTask8x. executeOnExecutor with
							// THREAD_POOL_EXECUTOR lets the task run alongside other AsyncTasks
							// instead of queueing on the default serial executor.
							if (prefs.getString("cam4_serie","9").equals("9"))
							{			
								MyWidgetIntentReceiverAll.AlarmOnTask cam4alarm = new MyWidgetIntentReceiverAll.AlarmOnTask(4, "4",context,
										remoteViews);	
								cam4alarm.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[] {});
							}
							else
							{
								MyWidgetIntentReceiverAll.AlarmOnTask8x cam4alarm = new MyWidgetIntentReceiverAll.AlarmOnTask8x(4, "4",context,
										remoteViews);	
								cam4alarm.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[] {});
							}

						}			
		}

		


		
		// initWidget receives the same views that already carry the loaded snapshots and that were
		// handed to the alarm task.
		MyWidgetIntentReceiverAll.initWidget(context, remoteViews);	
	
		
		remoteViews.setOnClickPendingIntent(R.id.alarm_button,
						WidgetProviderLarge.AlarmButtonPendingIntent(context));
		
		remoteViews.setOnClickPendingIntent(R.id.cam1,
			WidgetProviderLarge.Alarm1on(context));
		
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

		
		// A camera's button gets its click intent only when that camera is not "off". This mirrors
		// the image checks above.
		if (!prefs.getString("cam1", "off").equals("off"))
		{
			remoteViews.setOnClickPendingIntent(R.id.cam1_button,WidgetProviderLarge.Cam1ButtonPendingIntent(context));
		}
		
		if (!prefs.getString("cam2", "off").equals("off"))
		{
			remoteViews.setOnClickPendingIntent(R.id.cam2_button,WidgetProviderLarge.Cam2ButtonPendingIntent(context));
		}
		
		if (!prefs.getString("cam3", "off").equals("off"))
		{
			remoteViews.setOnClickPendingIntent(R.id.cam3_button,WidgetProviderLarge.Cam3ButtonPendingIntent(context));
		}
		
		if (!prefs.getString("cam4", "off").equals("off"))
		{
			remoteViews.setOnClickPendingIntent(R.id.cam4_button,WidgetProviderLarge.Cam4ButtonPendingIntent(context));
		}
		
	}
	

}
