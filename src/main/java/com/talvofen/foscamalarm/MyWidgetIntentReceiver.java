/*
 * Handles the widget's update broadcast by advancing a stored camera index and redrawing the
 * widget for that camera. The index lives in the cam_nr preference as a string. It steps from 1 to
 * 2, 3 and 4 while the next of cam2..cam4 is not "off", then goes to 5 for a combined view, or
 * back to 1 in demo mode. For cameras 1 to 4 it puts a sync icon over the saved snapshot, writes
 * the result back to the same PNG and points the image view at it. It then attaches click intents
 * from WidgetProviderLarge and pushes the views through it.
 */
package com.talvofen.foscamalarm;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Receives the widget update broadcast. Until a first camera address is stored, it only shows a
 * toast and opens MainActivity for setup; after that it steps to the next camera.
 */
public class MyWidgetIntentReceiver extends BroadcastReceiver {

	/**
	 * The last context and views used by updateWidgetPictureAndButtonListener are held statically,
	 * so code such as sendNotification can reach them after that call returns.
	 */
	public static Context c;
	public static RemoteViews r;
	public static int clickCount = 0;
	boolean demo=false;
	static boolean controloff=false;
	/**
	 * Set to the new index only when it advances to camera 2, 3 or 4; every other step leaves it
	 * as it was.
	 */
	static int maxcams;
	public static int allcams; // alle cams
	/**
	 * Cleared after each single-camera redraw.
	 */
	static String fout="";

	@Override
    public void onReceive(final Context context, Intent intent) {
		// Any other action falls through with no effect.
		if (intent.getAction().equals("com.javatechig.intent.action.UPDATE_WIDGET")){
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
			if (prefs.getString("cam1_ip","").equals("")) { // nog niet geconfigureerd
				Toast.makeText(context, "Camera" , Toast.LENGTH_SHORT).show();
				Intent startIntent = new Intent(context, MainActivity.class);
				startIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(startIntent);
				return;
			}
			// Read again on each broadcast, so the cycle below follows the demo mode at that
			// moment.
			demo = MainActivity.demo;
			updateWidgetPictureAndButtonListener(context);
		}
	}

	

	private void updateWidgetPictureAndButtonListener(Context context) {
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.widget_layout);

		remoteViews.setViewVisibility(R.id.textView8, View.INVISIBLE);
		c=context;
		r=remoteViews;

        Log.e("Hub", "receiver1 ");

        Intent i = new Intent(c, MainActivity.class);
        PendingIntent pi = PendingIntent.getActivity(c, 0, i, 0);

		final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(c);
		// cam_nr is parsed from a string, so a non-numeric value throws NumberFormatException. A
		// number outside 1–5 matches no case and leaves the index unchanged.
		switch (Integer.parseInt(prefs.getString("cam_nr", "1"))) {
			// From camera 1 the index only moves when cam2 is enabled. Otherwise it stays at 1 and
			// camera 1 is drawn again, with no jump to 5.
			case 1:
				if (!prefs.getString("cam2", "off").equals("off")) {
					// hij heeft een tweede camera
					prefs.edit().putString("cam_nr", "2").apply();
					maxcams=2;
				}
				break;
			// Example: cam_nr "2", cam3 "off", not demo gives "5", so this broadcast draws no
			// single image. The next broadcast finds 5 and returns to "1".
			case 2:
				if (!prefs.getString("cam3", "off").equals("off")) {
					// hij heeft een derde camera
					prefs.edit().putString("cam_nr", "3").apply();
					maxcams=3;
				}
				else {
					if (demo) {
						prefs.edit().putString("cam_nr", "1").apply();
					}
					else
						prefs.edit().putString("cam_nr", "5").apply(); // extra widget voor alle camera's
				}
				break;
			case 3:
				if (!prefs.getString("cam4", "off").equals("off")) {
					// hij heeft een vierde camera
					prefs.edit().putString("cam_nr", "4").apply();
					maxcams=4;
				}
				else {
					if (demo) {
						prefs.edit().putString("cam_nr", "1").apply();
					}
					else
						prefs.edit().putString("cam_nr", "5").apply(); // extra widget voor alle camera's
				}
				break;
			case 4:
				if (demo) {
					prefs.edit().putString("cam_nr", "1").apply();
				}
				else
					prefs.edit().putString("cam_nr", "5").apply(); // extra widget voor alle camera's
				break;
			case 5:
				prefs.edit().putString("cam_nr", "1").apply();
				break;
		}


		// Index 5 skips the snapshot drawing, and only the click intents below are set.
		if (!prefs.getString("cam_nr", "1").equals("5")) {
			String  camnr = prefs.getString("cam_nr", "1");

			Bitmap bm;
			Bitmap bitmap1;
			// bmpout -> plaatjes samenvoegen
			int camsize1=1024;
			// 1024 × 0.5625 = 576, so the canvas is 1024×576. The 320×320 icon drawn at (480, 200)
			// ends at (800, 520), inside it.
			Bitmap bmpout = Bitmap.createBitmap(camsize1,(int)(0.5625*camsize1),Bitmap.Config.ARGB_8888); // 16:9
			Canvas canvas = new Canvas(bmpout);
			String imageInSD1 = Environment.getExternalStorageDirectory().getPath() + "/TempImages/cam" + camnr + ".png";
			bm = BitmapFactory.decodeResource(c.getResources(), R.drawable.ic_sync_button);

			// decodeFile returns null when the PNG is missing or unreadable. The canvas then stays
			// transparent and only the sync icon is drawn.
			bitmap1 = BitmapFactory.decodeFile(imageInSD1);
			if (bitmap1 != null)
				canvas.drawBitmap(Bitmap.createScaledBitmap(bitmap1,camsize1,(int)(0.5625*camsize1),false), 0, 0, null);
			// sync-knop
			canvas.drawBitmap(Bitmap.createScaledBitmap(bm,320,320,false), 480, 200, null);
			// The composite replaces the snapshot file it was read from.
			File file = new File(Environment.getExternalStorageDirectory().getPath() + "/TempImages/cam" + camnr + ".png");
			// A failed write is caught and dropped, and the URI below is set regardless.
			try {
				FileOutputStream fos = new FileOutputStream(file);
				// PNG is lossless, so the quality argument 0 does not change the output.
				bmpout.compress(Bitmap.CompressFormat.PNG, 0, fos);
				fos.flush();
				fos.close();
			} catch (IOException e) {
			}

			Uri myUri = Uri.parse(Environment.getExternalStorageDirectory().getPath() + "/TempImages/cam" + camnr + ".png");

			r.setImageViewUri(R.id.cam1, myUri);
			fout = "";
			if (prefs.getString("cam1_serie", "9").equals("9")) {
			}
		}

		// Each update builds a fresh RemoteViews, so every click intent has to be set again here.
		remoteViews.setOnClickPendingIntent(R.id.alarm_button,WidgetProviderLarge.AlarmButtonPendingIntent(context));
		remoteViews.setOnClickPendingIntent(R.id.cam2, WidgetProviderLarge.buildButtonPendingIntent(context));
		// camera top-knoppen aktief maken
		if (!prefs.getString("cam1", "off").equals("off")) {
			// Top buttons get an intent only for cameras whose pref is not "off".
			r.setOnClickPendingIntent(R.id.cam1_button, WidgetProviderLarge.Cam1ButtonPendingIntent(context));
		}
		if (!prefs.getString("cam2", "off").equals("off")) {
			r.setOnClickPendingIntent(R.id.cam2_button, WidgetProviderLarge.Cam2ButtonPendingIntent(context));
		}
		if (!prefs.getString("cam3", "off").equals("off")) {
			r.setOnClickPendingIntent(R.id.cam3_button, WidgetProviderLarge.Cam3ButtonPendingIntent(context));
		}
		if (!prefs.getString("cam4", "off").equals("off")) {
			r.setOnClickPendingIntent(R.id.cam4_button, WidgetProviderLarge.Cam4ButtonPendingIntent(context));
		}

		remoteViews.setOnClickPendingIntent(R.id.settings_button, WidgetProviderLarge.SettingsButtonPendingIntent(context));
        WidgetProviderLarge.pushWidgetUpdate(context.getApplicationContext(), remoteViews);
	}

	public String getTitleOld() {
		String title="";

		return title;
	}

	/**
	 * Replaces the views of every widget instance of WidgetProviderLarge at once, because
	 * updateAppWidget is given the provider's ComponentName instead of widget ids.
	 */
	public static void pushWidgetUpdateOld(Context context, RemoteViews remoteViews) {
		ComponentName myWidget = new ComponentName(context, WidgetProviderLarge.class);
		AppWidgetManager manager = AppWidgetManager.getInstance(context);
		manager.updateAppWidget(myWidget, remoteViews);
	}

	/**
	 * Relies on the static c set by an earlier update. Posting again with id 1 replaces the
	 * previous notification.
	 */
	private void sendNotification(){
		int notificationId = 1;
		NotificationCompat.Builder notificationBuilder =
				new NotificationCompat.Builder(c)
						.setSmallIcon(R.drawable.ic_cam)
						.setContentTitle("Hello World!")
						.setContentText("Hello World!");
		// Get an instance of the NotificationManager service
		NotificationManagerCompat notificationManager = NotificationManagerCompat.from(c);

		// Build the notification and issues it with notification manager.
		notificationManager.notify(notificationId, notificationBuilder.build());
	}

}
