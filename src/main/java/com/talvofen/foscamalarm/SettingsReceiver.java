/*
 * Rebuilds the home-screen widget's button wiring when a settings-update broadcast arrives, then
 * brings MainActivity to the front. onReceive checks for one action and passes the context to a
 * private helper. The helper makes a fresh RemoteViews from widget_layout and keeps it and the
 * context in static fields. It then attaches the click PendingIntents built by WidgetProviderLarge
 * to each widget button.
 */
package com.talvofen.foscamalarm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.RemoteViews;

public class SettingsReceiver extends BroadcastReceiver{
	private String strdemo;
	public static int clickCount = 0;
	public static RemoteViews r;
	public static Context c;
	
	public IntentFilter messageFilter;
	public void onReceive(Context context, Intent intent) {
		// Only this one action string is handled; a broadcast with any other action does nothing.
		if (intent.getAction().equals("com.javatechig.intent.action.UPDATE_SETTINGS") ) {
			c=context;
			updateWidgetPictureAndButtonListener(context);
		}
	}

	private void updateWidgetPictureAndButtonListener(Context context) {
		RemoteViews remoteViews = new RemoteViews( context.getPackageName(), R.layout.widget_layout );
		Log.e("Hub", "settings ");
		
		// save the views for later
		c=context;
		// r and c are static, so the last built views and context outlive this receiver instance;
		// each matching broadcast replaces both.
		r=remoteViews;
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(c);
		
		// register for button event
		r.setOnClickPendingIntent(R.id.alarm_button, WidgetProviderLarge.AlarmButtonPendingIntent(context));
		r.setOnClickPendingIntent(R.id.cam1, WidgetProviderLarge.buildButtonPendingIntent(context));
		// A camera button gets its click intent only when that camera's "camN_ip" preference is
		// non-empty, so an unset camera has no handler from this method.
		if (!prefs.getString("cam1_ip", "").equals(""))
		r.setOnClickPendingIntent(R.id.cam1_button, WidgetProviderLarge.Cam1ButtonPendingIntent(context));
		if (!prefs.getString("cam2_ip", "").equals(""))
			r.setOnClickPendingIntent(R.id.cam2_button, WidgetProviderLarge.Cam2ButtonPendingIntent(context));
		if (!prefs.getString("cam3_ip", "").equals(""))
			r.setOnClickPendingIntent(R.id.cam3_button, WidgetProviderLarge.Cam3ButtonPendingIntent(context));
		if (!prefs.getString("cam4_ip", "").equals(""))
			r.setOnClickPendingIntent(R.id.cam4_button, WidgetProviderLarge.Cam4ButtonPendingIntent(context));
		r.setOnClickPendingIntent(R.id.ir, WidgetProviderLarge.irButtonPendingIntent(context));
		r.setOnClickPendingIntent(R.id.p1, WidgetProviderLarge.pos1ButtonPendingIntent(context));
		r.setOnClickPendingIntent(R.id.p2, WidgetProviderLarge.pos2ButtonPendingIntent(context));
		r.setOnClickPendingIntent(R.id.p3, WidgetProviderLarge.pos3ButtonPendingIntent(context));
		r.setOnClickPendingIntent(R.id.p4, WidgetProviderLarge.pos4ButtonPendingIntent(context));
		
		// FLAG_ACTIVITY_NEW_TASK is needed because the activity is started from a receiver's
		// Context rather than from an Activity.
		Intent dialogIntent = new Intent(c, MainActivity.class);
        dialogIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        c.startActivity(dialogIntent);
	}
}
