/*
 * Counts down interval counters kept in the default SharedPreferences on each received broadcast,
 * and when a counter for the active network type reaches zero it rebuilds the home screen widget's
 * RemoteViews and starts background tasks that fetch camera pictures. onReceive decides whether a
 * refresh runs and whether it is a full refresh or an alarm-only one, then calls picrefresh.
 * picrefresh picks a layout, sets icons, visibilities and click intents from the preferences,
 * pushes the views with pushWidgetUpdate, and then hands the same RemoteViews object to the fetch
 * tasks. Static fields of MyWidgetIntentReceiver and MyWidgetIntentReceiverAll are assigned before
 * those tasks start. netwerkType classifies the active connection, and sendNotification posts a
 * notification showing the stored picture of the selected camera.
 */
package com.talvofen.foscamalarm;

import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.Toast;

import java.io.File;

/**
 * As a BroadcastReceiver, onReceive runs on the main thread and must return quickly, so the
 * picture downloads are handed to AsyncTask executors instead of being done here.
 */
public class UpdatePictureReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.e("Hub", "update ");

        // Every setting is stored as a String, counters included, so numbers are read with
        // Integer.parseInt and written back as "" + n. A counter key holding non-numeric text
        // would make parseInt throw a NumberFormatException inside this receiver.
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);

        // Records whether a full picture refresh ran during this broadcast. When one did, the
        // alarm counters are not touched at all, so the alarm-only path can run only in broadcasts
        // that had no full refresh.
        Boolean okay=false;
        // "0" is both the disabled value and the default for a missing key. The picture branch
        // runs when at least one of the wifi and mobile intervals is enabled.
        if (!settings.getString("piclan", "0").equals("0") || !settings.getString("pic3g", "0").equals("0")) {
            // A counter is decremented only while it is non-zero, so it stops at 0 and never goes
            // negative. If piclan is set but the phone stays on mobile, piclannr stays at 0, and
            // the first broadcast after switching to wifi refreshes at once.
            if (!(settings.getString("piclannr", "0").equals("0"))) {
                settings.edit().putString("piclannr", "" + (Integer.parseInt(settings.getString("piclannr", "0"))-1)).apply();
            }

            // Both counters are decremented whatever the current network type is, so each keeps
            // running down while the other network is active.
            if (!(settings.getString("pic3gnr", "0").equals("0"))) {
                settings.edit().putString("pic3gnr", "" + (Integer.parseInt(settings.getString("pic3gnr", "0"))-1)).apply();
            }

            // The decrement comes before this test, so a counter reaching 0 fires in the same
            // broadcast. For example, with piclan "3" the counter is reloaded to "3" after a
            // refresh, then reads 2, 1, 0, so every third broadcast on wifi refreshes. The mobile
            // counter and the alarm counters below count down and reload the same way.
            if (netwerkType(context).equals("WIFI")) {
                // Both tests are needed: a non-zero piclan means the wifi refresh is enabled, and
                // a zero piclannr means its interval has elapsed.
                if (!(settings.getString("piclan", "0").equals("0")) && settings.getString("piclannr", "0").equals("0")) {
                    okay=true;
                    picrefresh(context,false);
                    // The counter is reloaded with the interval itself. With piclan "1" it is
                    // reloaded to 1, drops back to 0 on the next broadcast, and so every broadcast
                    // refreshes.
                    settings.edit().putString("piclannr", settings.getString("piclan", "0")).apply();
                }
            }
            // netwerkType returns "WIFI", "MOBILE" or an empty string. With no active connection,
            // or a connection of another type, neither branch matches and no full refresh happens.
            if (netwerkType(context).equals("MOBILE")){
                if (!(settings.getString("pic3g", "0").equals("0")) && settings.getString("pic3gnr", "0").equals("0")) {
                    okay=true;
                    picrefresh(context,false);
                    settings.edit().putString("pic3gnr", settings.getString("pic3g", "0")).apply();
                }
            }
        }

        // The alarm counters count only broadcasts without a full refresh. For example, with
        // piclan "1" on wifi every broadcast refreshes fully, so alalannr is never decremented and
        // the alarm-only refresh never fires, whatever alalan holds.
        if (!okay){
            if (!(settings.getString("alalannr", "0").equals("0"))) {
                settings.edit().putString("alalannr", "" + (Integer.parseInt(settings.getString("alalannr", "0"))-1)).apply();
            }
            if (!(settings.getString("ala3gnr", "0").equals("0"))) {
                settings.edit().putString("ala3gnr", "" + (Integer.parseInt(settings.getString("ala3gnr", "0"))-1)).apply();
            }
            if (netwerkType(context).equals("WIFI")) {
                if (!(settings.getString("alalan", "0").equals("0")) && settings.getString("alalannr", "0").equals("0")) {
                    // Passing true skips the refresh notification in picrefresh and forwards true
                    // to the GetCameraPicture tasks.
                    picrefresh(context,true);
                    settings.edit().putString("alalannr", settings.getString("alalan", "0")).apply();
                }
            }
            if (netwerkType(context).equals("MOBILE")){
                if (!(settings.getString("ala3g", "0").equals("0")) && settings.getString("ala3gnr", "0").equals("0")) {
                    picrefresh(context,true);
                    settings.edit().putString("ala3gnr", settings.getString("ala3g", "0")).apply();
                }
            }
        }
    }

    /**
     * Sends WidgetProviderLarge an explicit ACTION_APPWIDGET_UPDATE broadcast, with an int array
     * in EXTRA_APPWIDGET_IDS as the ids to update.
     */
    private void picrefreshnew(Context c,Boolean onlyalarm){
        Intent intent = new Intent(c, WidgetProviderLarge.class);
        intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
        int[] ids = {R.xml.demo_widget_provider};

        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids);
        c.sendBroadcast(intent);
    }

    /**
     * Builds a complete RemoteViews for the widget from the preferences, pushes it, and then
     * starts one picture task per camera that is to be shown. onlyalarm is true for the alarm-only
     * refresh from onReceive.
     */
    private void picrefresh(Context c,Boolean onlyalarm){
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(c);

        // The notification is sent only on a full refresh with notpic set to "on". It is sent
        // before the new pictures are fetched, so it shows the picture file stored by an earlier
        // fetch.
        if (!onlyalarm) {
            if (prefs.getString("notpic", "off").equals("on")) {
                sendNotification(c);
            }
        }

        // The fetch tasks started at the end of this method are nested in
        // MyWidgetIntentReceiverAll, and this static field gives that class the current context.
        MyWidgetIntentReceiverAll.c=c;
        RemoteViews rv=null;

        // cam_nr "5" selects the all-cameras view, and its layout depends on which cameras are
        // enabled. With cam1, cam2 and cam3 on, widget_layout4 is used whatever cam4 is. With only
        // cam1 and cam2 on, widget_layout2 is used. Any other mix, such as cam1 alone or cam1,
        // cam2 and cam4, falls back to widget_layout.
        if (prefs.getString("cam_nr","").equals("5")){
            if (!prefs.getString("cam1","off").equals("off") && !prefs.getString("cam2","off").equals("off") && !prefs.getString("cam3","off").equals("off")){
                rv = new RemoteViews(c.getPackageName(), R.layout.widget_layout4);
            } else
            if (!prefs.getString("cam1","off").equals("off") && !prefs.getString("cam2","off").equals("off") && prefs.getString("cam3","off").equals("off") && prefs.getString("cam4","off").equals("off")){
                rv = new RemoteViews(c.getPackageName(), R.layout.widget_layout2);
            } else {
                rv = new RemoteViews(c.getPackageName(), R.layout.widget_layout);
            }
            // With the defaults the string is "#88050505": alpha 0x88 and the color 050505.
            // Color.parseColor throws IllegalArgumentException unless the joined text has a valid
            // hex form, so opacity and color must together give six or eight hex digits.
            rv.setInt(R.id.imageView2, "setBackgroundColor", Color.parseColor("#"+prefs.getString("opacity", "88")+prefs.getString("color", "050505")));
        } else {
            // Every value of cam_nr other than "5" uses the single-camera widget_layout with the
            // same background color.
            rv = new RemoteViews(c.getPackageName(), R.layout.widget_layout);
            rv.setInt(R.id.imageView2,"setBackgroundColor", Color.parseColor("#"+prefs.getString("opacity", "88")+prefs.getString("color", "050505")));
        }

        // INVISIBLE keeps the view's space in the layout, so the other buttons do not shift.
        rv.setViewVisibility(R.id.textView8, View.INVISIBLE);

        // iconsize "1", "2" and "3" map to 16, 32 and 48. Any other value leaves the title at the
        // layout's own size.
        switch(prefs.getString("iconsize", "1")) {
            case "1" :
                // TextView.setTextSize(float) takes scaled pixels.
                rv.setFloat(R.id.title, "setTextSize", 16);
                break;
            case "2" :
                rv.setFloat(R.id.title, "setTextSize", 32);
                break;
            case "3" :
                rv.setFloat(R.id.title, "setTextSize", 48);
                break;
        }

        // An empty cam1_ip is taken to mean that no camera is set up. In that case a toast is
        // shown and MainActivity is opened. The widget is still pushed afterwards with only its
        // click intents set.
        if (!prefs.getString("cam1_ip","").equals("")){
            // The views and context are shared through these static fields, so rv must be assigned
            // here before any task that reads them is started below. fout is cleared first.
            MyWidgetIntentReceiver.fout="";
            MyWidgetIntentReceiver.c=c;
            MyWidgetIntentReceiver.r=rv;

            if (prefs.getString("cam_nr","").equals("5")){
                // These files hold the last picture fetched for each camera, in the app's private
                // files directory. If a file is missing, that camera's image view keeps what the
                // layout gives it.
                File imgFile1 = new File(c.getFilesDir() + "/cam1.png");
                File imgFile2 = new File(c.getFilesDir() + "/cam2.png");
                File imgFile3 = new File(c.getFilesDir() + "/cam3.png");
                File imgFile4 = new File(c.getFilesDir() + "/cam4.png");


                // In the all-cameras view, only enabled cameras get a numbered button icon and
                // their stored picture. A disabled camera's button and image keep the layout
                // defaults.
                if (!prefs.getString("cam1","off").equals("off")){
                    switch(prefs.getString("iconsize", "1")) {
                        case "1" :
                            rv.setInt(R.id.cam1_button, "setImageResource", R.drawable.ic_1_48);
                            break;
                        case "2" :
                            rv.setInt(R.id.cam1_button, "setImageResource", R.drawable.ic_1_72);
                            break;
                        case "3" :
                            rv.setInt(R.id.cam1_button, "setImageResource", R.drawable.ic_1);
                            break;
                    }
                    if(imgFile1.exists()){
                        // BitmapFactory.decodeFile returns null when an existing file cannot be
                        // decoded. The bitmap is decoded at full size and carried inside the
                        // RemoteViews.
                        Bitmap myBitmap = BitmapFactory.decodeFile(c.getFilesDir() + "/cam1.png");
                        rv.setImageViewBitmap(R.id.cam1, myBitmap);
                    }
                }
                if (!prefs.getString("cam2","off").equals("off")){
                    switch(prefs.getString("iconsize", "1")) {
                        case "1" :
                            rv.setInt(R.id.cam2_button, "setImageResource", R.drawable.ic_2_48);
                            break;
                        case "2" :
                            rv.setInt(R.id.cam2_button, "setImageResource", R.drawable.ic_2_72);
                            break;
                        case "3" :
                            rv.setInt(R.id.cam2_button, "setImageResource", R.drawable.ic_2);
                            break;
                    }
                    if(imgFile2.exists()){
                        Bitmap myBitmap = BitmapFactory.decodeFile(c.getFilesDir() + "/cam2.png");
                        rv.setImageViewBitmap(R.id.cam2, myBitmap);
                    }
                }
                if (!prefs.getString("cam3","off").equals("off")){
                    switch(prefs.getString("iconsize", "1")) {
                        case "1" :
                            rv.setInt(R.id.cam3_button, "setImageResource", R.drawable.ic_3_48);
                            break;
                        case "2" :
                            rv.setInt(R.id.cam3_button, "setImageResource", R.drawable.ic_3_72);
                            break;
                        case "3" :
                            rv.setInt(R.id.cam3_button, "setImageResource", R.drawable.ic_3);
                            break;
                    }
                    if(imgFile3.exists()){
                        Bitmap myBitmap = BitmapFactory.decodeFile(c.getFilesDir() + "/cam3.png");
                        rv.setImageViewBitmap(R.id.cam3, myBitmap);
                    }
                }
                if (!prefs.getString("cam4","off").equals("off")){
                    switch(prefs.getString("iconsize", "1")) {
                        case "1" :
                            rv.setInt(R.id.cam4_button, "setImageResource", R.drawable.ic_4_48);
                            break;
                        case "2" :
                            rv.setInt(R.id.cam4_button, "setImageResource", R.drawable.ic_4_72);
                            break;
                        case "3" :
                            rv.setInt(R.id.cam4_button, "setImageResource", R.drawable.ic_4);
                            break;
                    }
                    if(imgFile4.exists()){
                        Bitmap myBitmap = BitmapFactory.decodeFile(c.getFilesDir() + "/cam4.png");
                        rv.setImageViewBitmap(R.id.cam4, myBitmap);
                    }
                }

                // The all-cameras view uses the ic_ag_* alarm icons, while the single-camera
                // branch below uses ic_a_*. The settings icon is the same in both.
                switch(prefs.getString("iconsize", "1")) {
                    case "1" :
                        rv.setInt(R.id.alarm_button, "setImageResource", R.drawable.ic_ag_48);
                        rv.setInt(R.id.settings_button, "setImageResource", R.drawable.ic_of_48);
                        break;
                    case "2" :
                        rv.setInt(R.id.alarm_button, "setImageResource", R.drawable.ic_ag_72);
                        rv.setInt(R.id.settings_button, "setImageResource", R.drawable.ic_of_72);
                        break;
                    case "3" :
                        rv.setInt(R.id.alarm_button, "setImageResource", R.drawable.ic_ag);
                        rv.setInt(R.id.settings_button, "setImageResource", R.drawable.ic_of);
                        break;
                }

            } else {
                // In the single-camera view every camera button gets an icon. Disabled cameras get
                // ic_empty, so they appear blank instead of keeping the layout's default image.
                switch(prefs.getString("iconsize", "1")) {
                    case "1" :
                        rv.setInt(R.id.alarm_button, "setImageResource", R.drawable.ic_a_48);
                        rv.setInt(R.id.settings_button, "setImageResource", R.drawable.ic_of_48);
                        break;
                    case "2" :
                        rv.setInt(R.id.alarm_button, "setImageResource", R.drawable.ic_a_72);
                        rv.setInt(R.id.settings_button, "setImageResource", R.drawable.ic_of_72);
                        break;
                    case "3" :
                        rv.setInt(R.id.alarm_button, "setImageResource", R.drawable.ic_a);
                        rv.setInt(R.id.settings_button, "setImageResource", R.drawable.ic_of);
                        break;
                }


                if (prefs.getString("cam1","off").equals("off")){
                    rv.setInt(R.id.cam1_button, "setImageResource", R.drawable.ic_empty);
                }  else {
                    switch(prefs.getString("iconsize", "1")) {
                        case "1" :
                            rv.setInt(R.id.cam1_button, "setImageResource", R.drawable.ic_1_48);
                            break;
                        case "2" :
                            rv.setInt(R.id.cam1_button, "setImageResource", R.drawable.ic_1_72);
                            break;
                        case "3" :
                            rv.setInt(R.id.cam1_button, "setImageResource", R.drawable.ic_1);
                            break;
                    }
                }
                if (prefs.getString("cam2","off").equals("off")){
                    rv.setInt(R.id.cam2_button, "setImageResource", R.drawable.ic_empty);
                }  else {
                    switch(prefs.getString("iconsize", "1")) {
                        case "1" :
                            rv.setInt(R.id.cam2_button, "setImageResource", R.drawable.ic_2_48);
                            break;
                        case "2" :
                            rv.setInt(R.id.cam2_button, "setImageResource", R.drawable.ic_2_72);
                            break;
                        case "3" :
                            rv.setInt(R.id.cam2_button, "setImageResource", R.drawable.ic_2);
                            break;
                    }
                }
                if (prefs.getString("cam3","off").equals("off")){
                    rv.setInt(R.id.cam3_button, "setImageResource", R.drawable.ic_empty);
                }  else {
                    switch(prefs.getString("iconsize", "1")) {
                        case "1" :
                            rv.setInt(R.id.cam3_button, "setImageResource", R.drawable.ic_3_48);
                            break;
                        case "2" :
                            rv.setInt(R.id.cam3_button, "setImageResource", R.drawable.ic_3_72);
                            break;
                        case "3" :
                            rv.setInt(R.id.cam3_button, "setImageResource", R.drawable.ic_3);
                            break;
                    }
                }
                if (prefs.getString("cam4","off").equals("off")){
                    rv.setInt(R.id.cam4_button, "setImageResource", R.drawable.ic_empty);
                }  else {
                    switch(prefs.getString("iconsize", "1")) {
                        case "1" :
                            rv.setInt(R.id.cam4_button, "setImageResource", R.drawable.ic_4_48);
                            break;
                        case "2" :
                            rv.setInt(R.id.cam4_button, "setImageResource", R.drawable.ic_4_72);
                            break;
                        case "3" :
                            rv.setInt(R.id.cam4_button, "setImageResource", R.drawable.ic_4);
                            break;
                    }
                }

                // This block runs after the per-camera icons above and overwrites the selected
                // camera's plain icon with its "g" variant. Preset buttons p1 to p4 and the ir
                // button are shown only when that camera's matching preference is non-empty. For
                // example, with cam_nr "2" and only cam2_p1 set, p1 is visible and p2, p3, p4 are
                // invisible.
                switch(prefs.getString("cam_nr", "")) {
                    case "1" :
                        switch(prefs.getString("iconsize", "1")) {
                            case "1" :
                                rv.setInt(R.id.cam1_button, "setImageResource", R.drawable.ic_1g_48);
                                break;
                            case "2" :
                                rv.setInt(R.id.cam1_button, "setImageResource", R.drawable.ic_1g_72);
                                break;
                            case "3" :
                                rv.setInt(R.id.cam1_button, "setImageResource", R.drawable.ic_1g);
                                break;
                        }
                        if (prefs.getString("cam1_p1","").equals("")) rv.setViewVisibility(R.id.p1, View.INVISIBLE); else rv.setViewVisibility(R.id.p1, View.VISIBLE);
                        if (prefs.getString("cam1_p2","").equals("")) rv.setViewVisibility(R.id.p2, View.INVISIBLE); else rv.setViewVisibility(R.id.p2, View.VISIBLE);
                        if (prefs.getString("cam1_p3","").equals("")) rv.setViewVisibility(R.id.p3, View.INVISIBLE); else rv.setViewVisibility(R.id.p3, View.VISIBLE);
                        if (prefs.getString("cam1_p4","").equals("")) rv.setViewVisibility(R.id.p4, View.INVISIBLE); else rv.setViewVisibility(R.id.p4, View.VISIBLE);

                        if (prefs.getString("cam1_ir","").equals("")) rv.setViewVisibility(R.id.ir, View.INVISIBLE); else rv.setViewVisibility(R.id.ir, View.VISIBLE);
                        break;
                    case "2" :
                        switch(prefs.getString("iconsize", "1")) {
                            case "1" :
                                rv.setInt(R.id.cam2_button, "setImageResource", R.drawable.ic_2g_48);
                                break;
                            case "2" :
                                rv.setInt(R.id.cam2_button, "setImageResource", R.drawable.ic_2g_72);
                                break;
                            case "3" :
                                rv.setInt(R.id.cam2_button, "setImageResource", R.drawable.ic_2g);
                                break;
                        }

                        if (prefs.getString("cam2_p1","").equals("")) rv.setViewVisibility(R.id.p1, View.INVISIBLE); else rv.setViewVisibility(R.id.p1, View.VISIBLE);
                        if (prefs.getString("cam2_p2","").equals("")) rv.setViewVisibility(R.id.p2, View.INVISIBLE); else rv.setViewVisibility(R.id.p2, View.VISIBLE);
                        if (prefs.getString("cam2_p3","").equals("")) rv.setViewVisibility(R.id.p3, View.INVISIBLE); else rv.setViewVisibility(R.id.p3, View.VISIBLE);
                        if (prefs.getString("cam2_p4","").equals("")) rv.setViewVisibility(R.id.p4, View.INVISIBLE); else rv.setViewVisibility(R.id.p4, View.VISIBLE);

                        if (prefs.getString("cam2_ir","").equals("")) rv.setViewVisibility(R.id.ir, View.INVISIBLE); else rv.setViewVisibility(R.id.ir, View.VISIBLE);
                        break;
                    case "3" :
                        switch(prefs.getString("iconsize", "1")) {
                            case "1" :
                                rv.setInt(R.id.cam3_button, "setImageResource", R.drawable.ic_3g_48);
                                break;
                            case "2" :
                                rv.setInt(R.id.cam3_button, "setImageResource", R.drawable.ic_3g_72);
                                break;
                            case "3" :
                                rv.setInt(R.id.cam3_button, "setImageResource", R.drawable.ic_3g);
                                break;
                        }
                        if (prefs.getString("cam3_p1","").equals("")) rv.setViewVisibility(R.id.p1, View.INVISIBLE); else rv.setViewVisibility(R.id.p1, View.VISIBLE);
                        if (prefs.getString("cam3_p2","").equals("")) rv.setViewVisibility(R.id.p2, View.INVISIBLE); else rv.setViewVisibility(R.id.p2, View.VISIBLE);
                        if (prefs.getString("cam3_p3","").equals("")) rv.setViewVisibility(R.id.p3, View.INVISIBLE); else rv.setViewVisibility(R.id.p3, View.VISIBLE);
                        if (prefs.getString("cam3_p4","").equals("")) rv.setViewVisibility(R.id.p4, View.INVISIBLE); else rv.setViewVisibility(R.id.p4, View.VISIBLE);

                        if (prefs.getString("cam3_ir","").equals("")) rv.setViewVisibility(R.id.ir, View.INVISIBLE); else rv.setViewVisibility(R.id.ir, View.VISIBLE);
                        break;
                    case "4" :
                        switch(prefs.getString("iconsize", "1")) {
                            case "1" :
                                rv.setInt(R.id.cam4_button, "setImageResource", R.drawable.ic_4g_48);
                                break;
                            case "2" :
                                rv.setInt(R.id.cam4_button, "setImageResource", R.drawable.ic_4g_72);
                                break;
                            case "3" :
                                rv.setInt(R.id.cam4_button, "setImageResource", R.drawable.ic_4g);
                                break;
                        }

                        if (prefs.getString("cam4_p1","").equals("")) rv.setViewVisibility(R.id.p1, View.INVISIBLE); else rv.setViewVisibility(R.id.p1, View.VISIBLE);
                        if (prefs.getString("cam4_p2","").equals("")) rv.setViewVisibility(R.id.p2, View.INVISIBLE); else rv.setViewVisibility(R.id.p2, View.VISIBLE);
                        if (prefs.getString("cam4_p3","").equals("")) rv.setViewVisibility(R.id.p3, View.INVISIBLE); else rv.setViewVisibility(R.id.p3, View.VISIBLE);
                        if (prefs.getString("cam4_p4","").equals("")) rv.setViewVisibility(R.id.p4, View.INVISIBLE); else rv.setViewVisibility(R.id.p4, View.VISIBLE);

                        if (prefs.getString("cam4_ir","").equals("")) rv.setViewVisibility(R.id.ir, View.INVISIBLE); else rv.setViewVisibility(R.id.ir, View.VISIBLE);
                        break;
                }
            }

        } else {
            // Only the toast and the activity start are added here. The rest of the method still
            // runs with the layout chosen above.
            Toast.makeText(c, "No camera..", Toast.LENGTH_SHORT).show();
            Intent i = new Intent(c,MainActivity.class);
            // FLAG_ACTIVITY_NEW_TASK is required because a receiver's context is not an Activity
            // and has no task to start the activity in.
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            c.startActivity(i);
        }

        // These PendingIntents come from static factories on WidgetProviderLarge. They are set on
        // every refresh, because the pushed RemoteViews replaces the widget's previous views
        // together with their click handlers.
        rv.setOnClickPendingIntent(R.id.alarm_button, WidgetProviderLarge.AlarmButtonPendingIntent(c));
        rv.setOnClickPendingIntent(R.id.cam1, WidgetProviderLarge.Alarm1on(c));
        rv.setOnClickPendingIntent(R.id.cam2, WidgetProviderLarge.Alarm2on(c));
        rv.setOnClickPendingIntent(R.id.cam3, WidgetProviderLarge.Alarm3on(c));
        rv.setOnClickPendingIntent(R.id.cam4, WidgetProviderLarge.Alarm4on(c));
        rv.setOnClickPendingIntent(R.id.ir,  WidgetProviderLarge.irButtonPendingIntent(c));
        rv.setOnClickPendingIntent(R.id.p1, WidgetProviderLarge.pos1ButtonPendingIntent(c));
        rv.setOnClickPendingIntent(R.id.p2, WidgetProviderLarge.pos2ButtonPendingIntent(c));
        rv.setOnClickPendingIntent(R.id.p3, WidgetProviderLarge.pos3ButtonPendingIntent(c));
        rv.setOnClickPendingIntent(R.id.p4, WidgetProviderLarge.pos4ButtonPendingIntent(c));
        rv.setOnClickPendingIntent(R.id.settings_button, WidgetProviderLarge.SettingsButtonPendingIntent(c));

        // Camera buttons get a click intent only while their camera is enabled, so a disabled
        // camera's button has none in the views pushed below.
        if (!prefs.getString("cam1","off").equals("off")){
            rv.setOnClickPendingIntent(R.id.cam1_button, WidgetProviderLarge.Cam1ButtonPendingIntent(c));
        }
        if (!prefs.getString("cam2","off").equals("off")){
            rv.setOnClickPendingIntent(R.id.cam2_button, WidgetProviderLarge.Cam2ButtonPendingIntent(c));
        }
        if (!prefs.getString("cam3","off").equals("off")){
            rv.setOnClickPendingIntent(R.id.cam3_button, WidgetProviderLarge.Cam3ButtonPendingIntent(c));
        }
        if (!prefs.getString("cam4","off").equals("off")){
            rv.setOnClickPendingIntent(R.id.cam4_button, WidgetProviderLarge.Cam4ButtonPendingIntent(c));
        }
        // Outside the all-cameras view, this replaces the cam1 click intent set a few lines above.
        // It must stay after that line, or the earlier call would win.
        if(!prefs.getString("cam_nr","").equals("5")){
            rv.setOnClickPendingIntent(R.id.cam1, WidgetProviderLarge.buildButtonPendingIntent(c));
        }

        // The views are pushed before the downloads start, so the widget shows the stored pictures
        // and the new icons at once. The tasks then receive this same RemoteViews object.
        pushWidgetUpdate(c, rv);

        // cam_nr is parsed as an integer here, with default "1", and values outside 1 to 5 start
        // no task. The single-camera cases pass 1 as the first argument for any camera, while case
        // 5 passes each camera's own number. The GetCameraPicture8x tasks always get false instead
        // of onlyalarm.
        switch(Integer.parseInt(prefs.getString("cam_nr", "1"))) {

            case 1 :
                if (!prefs.getString("cam1","off").equals("off")) {
                    // A cam*_serie of "9", which is also the default, selects GetCameraPicture,
                    // and any other value selects GetCameraPicture8x. THREAD_POOL_EXECUTOR lets
                    // the tasks run in parallel instead of one after another on AsyncTask's
                    // default serial executor.
                    if (prefs.getString("cam1_serie","9").equals("9")) {
                        MyWidgetIntentReceiverAll.GetCameraPicture cam1task = new MyWidgetIntentReceiverAll.GetCameraPicture(1, "1", c, rv, onlyalarm);
                        cam1task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    } else {
                        MyWidgetIntentReceiverAll.GetCameraPicture8x cam1task = new MyWidgetIntentReceiverAll.GetCameraPicture8x(1, "1", c, rv,false);
                        cam1task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    }
                }
                break;
            case 2 :
                if (!prefs.getString("cam2","off").equals("off")){
                    if (prefs.getString("cam2_serie","9").equals("9")) {
                        MyWidgetIntentReceiverAll.GetCameraPicture cam2task=new MyWidgetIntentReceiverAll.GetCameraPicture(1, "2", c, rv, onlyalarm);
                        cam2task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    } else {
                        MyWidgetIntentReceiverAll.GetCameraPicture8x cam2task = new MyWidgetIntentReceiverAll.GetCameraPicture8x(1, "2", c, rv,false);
                        cam2task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    }
                }
                break;
            case 3 :
                if (!prefs.getString("cam3","off").equals("off")){
                    if (prefs.getString("cam3_serie","9").equals("9")) {
                        MyWidgetIntentReceiverAll.GetCameraPicture cam3task=new MyWidgetIntentReceiverAll.GetCameraPicture(1, "3", c, rv, onlyalarm);
                        cam3task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    } else {
                        MyWidgetIntentReceiverAll.GetCameraPicture8x cam3task = new MyWidgetIntentReceiverAll.GetCameraPicture8x(1, "3", c, rv,false);
                        cam3task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    }
                }
                break;
            case 4 :
                if (!prefs.getString("cam4","off").equals("off")){
                    if (prefs.getString("cam4_serie","9").equals("9")) {
                        MyWidgetIntentReceiverAll.GetCameraPicture cam4task=new MyWidgetIntentReceiverAll.GetCameraPicture(1, "4", c, rv, onlyalarm);
                        cam4task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    } else {
                        MyWidgetIntentReceiverAll.GetCameraPicture8x cam4task = new MyWidgetIntentReceiverAll.GetCameraPicture8x(1, "4", c, rv,false);
                        cam4task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    }
                }
                break;
            // Each enabled camera gets its own task here. For example, with cam1 and cam3 on, two
            // tasks run at the same time with first arguments 1 and 3, both sharing rv.
            case 5 :
                if (!prefs.getString("cam1","off").equals("off")){
                    if (prefs.getString("cam1_serie","9").equals("9")) {
                        MyWidgetIntentReceiverAll.GetCameraPicture cam1task = new MyWidgetIntentReceiverAll.GetCameraPicture(1, "1", c, rv, onlyalarm);
                        cam1task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    } else {
                        MyWidgetIntentReceiverAll.GetCameraPicture8x cam1task = new MyWidgetIntentReceiverAll.GetCameraPicture8x(1, "1", c, rv,false);
                        cam1task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    }
                }
                if (!prefs.getString("cam2","off").equals("off")){
                    if (prefs.getString("cam2_serie","9").equals("9")) {
                        MyWidgetIntentReceiverAll.GetCameraPicture cam2task=new MyWidgetIntentReceiverAll.GetCameraPicture(2, "2", c, rv, onlyalarm);
                        cam2task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    } else {
                        MyWidgetIntentReceiverAll.GetCameraPicture8x cam2task = new MyWidgetIntentReceiverAll.GetCameraPicture8x(2, "2", c, rv,false);
                        cam2task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    }
                }
                if (!prefs.getString("cam3","off").equals("off")){
                    if (prefs.getString("cam3_serie","9").equals("9")) {
                        MyWidgetIntentReceiverAll.GetCameraPicture cam3task=new MyWidgetIntentReceiverAll.GetCameraPicture(3, "3", c, rv, onlyalarm);
                        cam3task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    } else {
                        MyWidgetIntentReceiverAll.GetCameraPicture8x cam3task = new MyWidgetIntentReceiverAll.GetCameraPicture8x(3, "3", c, rv,false);
                        cam3task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    }
                }
                if (!prefs.getString("cam4","off").equals("off")){
                    if (prefs.getString("cam4_serie","9").equals("9")) {
                        MyWidgetIntentReceiverAll.GetCameraPicture cam4task=new MyWidgetIntentReceiverAll.GetCameraPicture(4, "4", c, rv, onlyalarm);
                        cam4task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    } else {
                        MyWidgetIntentReceiverAll.GetCameraPicture8x cam4task = new MyWidgetIntentReceiverAll.GetCameraPicture8x(4, "4", c, rv,false);
                        cam4task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    }
                 }
                break;
        }
    }

    /**
     * Updating by ComponentName applies the views to every placed instance of the
     * WidgetProviderLarge widget at once, replacing their whole previous views.
     */
    public static void pushWidgetUpdate(Context context, RemoteViews remoteViews) {
        ComponentName myWidget = new ComponentName(context, WidgetProviderLarge.class);
        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        manager.updateAppWidget(myWidget, remoteViews);
    }

    /**
     * Returns "WIFI" or "MOBILE" for those connection types. It returns an empty string when there
     * is no active network, when the network is of another type, or when the lookup throws.
     */
    private String netwerkType(Context c){
        String mobileData="";
        ConnectivityManager cm = (ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE);
        try {
            NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
            if (activeNetwork != null) {
                if (activeNetwork.getType() == ConnectivityManager.TYPE_WIFI) {
                    mobileData="WIFI";
                }
                if (activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE) {
                    mobileData="MOBILE";
                }
            }

        } catch (Exception e) {
            // getActiveNetworkInfo throws a SecurityException without the network-state
            // permission. Any such failure is treated the same as having no connection, so no
            // counter-driven refresh happens.
            mobileData="";
        }
        return mobileData;
    }

    /**
     * Picks the stored picture of the camera chosen by cam_nr. "5" and any unknown value fall back
     * to the cam1 file.
     */
    private void sendNotification(Context c) {

        String fout="";
        switch(PreferenceManager.getDefaultSharedPreferences(c).getString("cam_nr", "1")) {
            case "1" :
                fout=c.getFilesDir() + "/cam1.png";
                break;
            case "2" :
                fout=c.getFilesDir() + "/cam2.png";
                break;
            case "3" :
                fout=c.getFilesDir() + "/cam3.png";
                break;
            case "4" :
                fout=c.getFilesDir() + "/cam4.png";
                break;
            default :
                fout=c.getFilesDir() + "/cam1.png";
                break;
        }
        // decodeFile returns null when no picture has been stored yet or the file cannot be
        // decoded.
        Bitmap bitmap1 = BitmapFactory.decodeFile(fout);

        // The picture is used only as the background of the wearable extension. The phone
        // notification shows the small icon and fixed title and text.
        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(c)
                        .setColor(c.getResources().getColor(R.color.ColorPrimary))
                        .setSmallIcon(R.drawable.ic_bw)
                        .extend(new NotificationCompat.WearableExtender()
                                .setBackground(bitmap1))
                        .setContentTitle("Foscam widget")
                        .setContentText("Image is refreshed");

        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(c);
        // The fixed id 5 makes each refresh replace the previous notification instead of adding a
        // new one.
        notificationManager.notify(5, notificationBuilder.build());


    }
}
