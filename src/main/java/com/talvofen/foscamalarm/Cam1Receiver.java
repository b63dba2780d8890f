/*
 * Rebuilds the large home-screen widget around camera 1 when the UPDATE_CAM1 broadcast arrives. It
 * first records camera 1 as the current camera in the default shared preferences. If camera 1 is
 * off, it opens MainActivity instead. Otherwise it builds a fresh RemoteViews from widget_layout
 * with the last saved snapshot, a highlighted camera 1 icon, plain icons for the other enabled
 * cameras, and preset and IR buttons only where values are stored. It starts a background picture
 * task on that same RemoteViews, attaches click handlers from WidgetProviderLarge and pushes the
 * result through pushWidgetUpdate.
 */
package com.talvofen.foscamalarm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.Toast;

public class Cam1Receiver extends BroadcastReceiver {
    public static int clickCount = 0;
    public RemoteViews r;
    /**
     * Holds the context of the latest broadcast; it is assigned just before the picture task is
     * built, and that task receives it.
     */
    public Context c;
    private String strdemo;


    @Override
    public void onReceive(Context context, Intent intent) {

        Log.e("Hub", "cam1 ");

        // Any other action is ignored; the intent is expected to carry an action string, since
        // getAction() is compared directly.
        if (intent.getAction().equals("com.javatechig.intent.action.UPDATE_CAM1")) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);


            // Saved before any branching, so camera 1 is recorded as current even when the
            // activity is opened instead of the widget.
            prefs.edit().putString("cam_nr", "1").apply();

            // The suffix is appended to the tracked event category, so demo sessions are tracked
            // under a category ending in " DEMO".
            if (MainActivity.demo) {
                strdemo = " DEMO";
            } else {
                strdemo = "";
            }

            if (MainActivity.gotrace) {
                MyTracer.getInstance().trackEvent("Foscam" + strdemo, "Screen", " cam1");
            }
            //  start main
            if (prefs.getString("cam1", "off").equals("off")) {
                Toast.makeText(context, "Camera", Toast.LENGTH_SHORT).show();
                Intent i = new Intent(context, MainActivity.class);
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(i);
            } else {


                c = context;
                // Each broadcast builds a new RemoteViews, so every icon, visibility and click
                // handler has to be set again below rather than relying on an earlier update.
                RemoteViews r = new RemoteViews(context.getPackageName(), R.layout.widget_layout);

                r.setViewVisibility(R.id.textView8, View.INVISIBLE);

                // The colour string is the opacity hex pair followed by the six-digit colour; the
                // defaults give #88050505, an ARGB value with alpha 0x88. Color.parseColor throws
                // IllegalArgumentException if the stored pieces do not form a valid colour.
                r.setInt(R.id.imageView2, "setBackgroundColor", Color.parseColor("#" + prefs.getString("opacity", "88") + prefs.getString("color", "050505")));

                // Shows the last snapshot saved in app storage right away; if the file is missing
                // or undecodable, decodeFile returns null and no picture is shown.
                String imageInSD1 = context.getFilesDir() + "/cam1.png";
                Bitmap bitmap1 = BitmapFactory.decodeFile(imageInSD1);
                r.setImageViewBitmap(R.id.cam1, bitmap1);


                r.setViewVisibility(R.id.pl1, View.VISIBLE);

                // iconsize 1, 2 and 3 select the 48, 72 and unsuffixed drawables; any other value
                // leaves the button with its layout image. The current camera uses the ic_1g set,
                // while the others use plain digits.
                switch (prefs.getString("iconsize", "1")) {
                    case "1":
                        r.setInt(R.id.cam1_button, "setImageResource", R.drawable.ic_1g_48);
                        break;

                    case "2":
                        r.setInt(R.id.cam1_button, "setImageResource", R.drawable.ic_1g_72);
                        break;

                    case "3":
                        r.setInt(R.id.cam1_button, "setImageResource", R.drawable.ic_1g);
                        break;
                }


                // Disabled cameras get the ic_empty image, and further down they get no click
                // handler either.
                if (prefs.getString("cam2", "off").equals("off")) {
                    r.setInt(R.id.cam2_button, "setImageResource", R.drawable.ic_empty);
                } else {
                    switch (prefs.getString("iconsize", "1")) {
                        case "1":
                            r.setInt(R.id.cam2_button, "setImageResource", R.drawable.ic_2_48);
                            break;

                        case "2":
                            r.setInt(R.id.cam2_button, "setImageResource", R.drawable.ic_2_72);
                            break;

                        case "3":
                            r.setInt(R.id.cam2_button, "setImageResource", R.drawable.ic_2);
                            break;
                    }
                }

                if (prefs.getString("cam3", "off").equals("off")) {
                    r.setInt(R.id.cam3_button, "setImageResource", R.drawable.ic_empty);
                } else {
                    switch (prefs.getString("iconsize", "1")) {
                        case "1":
                            r.setInt(R.id.cam3_button, "setImageResource", R.drawable.ic_3_48);
                            break;

                        case "2":
                            r.setInt(R.id.cam3_button, "setImageResource", R.drawable.ic_3_72);
                            break;

                        case "3":
                            r.setInt(R.id.cam3_button, "setImageResource", R.drawable.ic_3);
                            break;
                    }
                }

                if (prefs.getString("cam4", "off").equals("off")) {
                    r.setInt(R.id.cam4_button, "setImageResource", R.drawable.ic_empty);
                } else {
                    switch (prefs.getString("iconsize", "1")) {
                        case "1":
                            r.setInt(R.id.cam4_button, "setImageResource", R.drawable.ic_4_48);
                            break;
                        case "2":
                            r.setInt(R.id.cam4_button, "setImageResource", R.drawable.ic_4_72);
                            break;
                        case "3":
                            r.setInt(R.id.cam4_button, "setImageResource", R.drawable.ic_4);
                            break;
                    }
                }

                // Alarm and settings icons follow the same iconsize mapping as the camera buttons.
                switch (prefs.getString("iconsize", "1")) {
                    case "1":
                        r.setInt(R.id.alarm_button, "setImageResource", R.drawable.ic_a_48);
                        r.setInt(R.id.settings_button, "setImageResource", R.drawable.ic_of_48);
                        break;
                    case "2":
                        r.setInt(R.id.alarm_button, "setImageResource", R.drawable.ic_a_72);
                        r.setInt(R.id.settings_button, "setImageResource", R.drawable.ic_of_72);
                        break;
                    case "3":
                        r.setInt(R.id.alarm_button, "setImageResource", R.drawable.ic_a);
                        r.setInt(R.id.settings_button, "setImageResource", R.drawable.ic_of);
                        break;
                }

                // Each preset and IR button is visible only when a non-empty value is stored under
                // the cam1_ key; an unset key reads as empty and hides it.
                if (prefs.getString("cam1_p1","").equals("")) {
                    r.setViewVisibility(R.id.p1, View.INVISIBLE);
                }else{
                    r.setViewVisibility(R.id.p1, View.VISIBLE);
                }
                if (prefs.getString("cam1_p2","").equals("")) {
                    r.setViewVisibility(R.id.p2, View.INVISIBLE);
                }else{
                    r.setViewVisibility(R.id.p2, View.VISIBLE);

                }
                if (prefs.getString("cam1_p3","").equals("")) {
                    r.setViewVisibility(R.id.p3, View.INVISIBLE);
                }else{
                    r.setViewVisibility(R.id.p3, View.VISIBLE);

                }
                if (prefs.getString("cam1_p4","").equals("")) {
                    r.setViewVisibility(R.id.p4, View.INVISIBLE);
                }else {
                    r.setViewVisibility(R.id.p4, View.VISIBLE);

                }
                if (prefs.getString("cam1_ir","").equals("")) {
                    r.setViewVisibility(R.id.ir, View.INVISIBLE);
                }else {
                    r.setViewVisibility(R.id.ir, View.VISIBLE);

                }


                // A series value of 9 (also the default) selects GetCameraPicture, and any other
                // value selects GetCameraPicture8x. Both get camera "1", the context and this
                // RemoteViews. They run on the shared thread pool, so they do not wait behind
                // other AsyncTasks.
                if (prefs.getString("cam1_serie","9").equals("9")) {
                    MyWidgetIntentReceiverAll.GetCameraPicture cam1task = new MyWidgetIntentReceiverAll.GetCameraPicture(1, "1", c, r, false);
                    cam1task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
                }
                else {
                    MyWidgetIntentReceiverAll.GetCameraPicture8x cam1task = new MyWidgetIntentReceiverAll.GetCameraPicture8x(1, "1", c, r, false);
                    cam1task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
                }



                // Handlers are attached to the same RemoteViews the task holds. Camera buttons are
                // wired only for enabled cameras, matching the ic_empty icons above.
                r.setOnClickPendingIntent(R.id.alarm_button, WidgetProviderLarge.AlarmButtonPendingIntent(context));
                r.setOnClickPendingIntent(R.id.cam1, WidgetProviderLarge.buildButtonPendingIntent(context));
                if (!prefs.getString("cam1", "off").equals("off")) {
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
                r.setOnClickPendingIntent(R.id.settings_button, WidgetProviderLarge.SettingsButtonPendingIntent(context));
                r.setOnClickPendingIntent(R.id.ir, WidgetProviderLarge.irButtonPendingIntent(context));
                r.setOnClickPendingIntent(R.id.p1, WidgetProviderLarge.pos1ButtonPendingIntent(context));
                r.setOnClickPendingIntent(R.id.p2, WidgetProviderLarge.pos2ButtonPendingIntent(context));
                r.setOnClickPendingIntent(R.id.p3, WidgetProviderLarge.pos3ButtonPendingIntent(context));
                r.setOnClickPendingIntent(R.id.p4, WidgetProviderLarge.pos4ButtonPendingIntent(context));


                // The application context is passed because it outlives this short receiver call.
                WidgetProviderLarge.pushWidgetUpdate(context.getApplicationContext(), r);

            }
        }
    }


}
