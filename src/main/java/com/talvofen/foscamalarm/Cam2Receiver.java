/*
 * Rebuilds the large home-screen widget around camera 2 when the UPDATE_CAM2 broadcast arrives,
 * after storing 2 as the current camera. If no cam1_ip value is stored, it opens MainActivity
 * instead. Otherwise it builds a fresh RemoteViews with camera 2's saved snapshot, background
 * colour, preset and IR visibility and click handlers. Icon images, title size and the background
 * picture task are applied only while camera 2 is not off. Before that task starts, the same
 * context and RemoteViews are also placed in MyWidgetIntentReceiver's static fields, so all three
 * share one widget state. The finished views are pushed through
 * WidgetProviderLarge.pushWidgetUpdate.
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

public class Cam2Receiver extends BroadcastReceiver {
    private String strdemo;
    public static int clickCount = 0;
    public RemoteViews r;
    /**
     * Set to the broadcast's context before it is handed to MyWidgetIntentReceiver and the picture
     * task.
     */
    public Context c;

    @Override
    public void onReceive(Context context, Intent intent) {

        Log.e("Hub", "cam2 ");

        // Only this action is handled; the intent must carry an action string, since getAction()
        // is compared directly.
        if (intent.getAction().equals("com.javatechig.intent.action.UPDATE_CAM2")) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);


            // Stored before the branch below, so camera 2 becomes current even when MainActivity
            // is opened instead.
            prefs.edit().putString("cam_nr", "2").apply();

            // Tracked events get a " DEMO" suffix on their category in demo mode.
            if (MainActivity.demo) {
                strdemo = " DEMO";
            } else {
                strdemo = "";
            }

            if (MainActivity.gotrace) {
                MyTracer.getInstance().trackEvent("Foscam" + strdemo, "Screen", " cam2");
            }

            // The widget path is taken whenever any cam1_ip value is stored, even if camera 2
            // itself is off. An empty or unset address sends the user to MainActivity, and
            // NEW_TASK is required because a receiver has no activity task.
            if (prefs.getString("cam1_ip", "").equals("")) {
                Toast.makeText(context, "Camera", Toast.LENGTH_SHORT).show();
                Intent i = new Intent(context, MainActivity.class);
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(i);
            } else {


                c = context;
                // A new RemoteViews is built on each broadcast, so every property of the widget is
                // set again here.
                RemoteViews r = new RemoteViews(context.getPackageName(), R.layout.widget_layout);

                r.setViewVisibility(R.id.textView8, View.INVISIBLE);

                // Opacity and colour are joined into an ARGB string; for example the defaults make
                // #88050505. Color.parseColor throws IllegalArgumentException if the stored parts
                // are not valid hex of the right length.
                r.setInt(R.id.imageView2, "setBackgroundColor", Color.parseColor("#" + prefs.getString("opacity", "88") + prefs.getString("color", "050505")));

                // Camera 2's snapshot is placed in the cam1 view, which serves as the main picture
                // whichever camera is shown. decodeFile returns null when the file is missing,
                // leaving the picture empty.
                String imageInSD1 = context.getFilesDir() + "/cam2.png";
                Bitmap bitmap1 = BitmapFactory.decodeFile(imageInSD1);
                r.setImageViewBitmap(R.id.cam1, bitmap1);


                r.setViewVisibility(R.id.pl1, View.VISIBLE);


                // When camera 2 is off, this whole block is skipped. The buttons and title keep
                // their layout defaults, no picture task starts, and the shared static fields are
                // left unchanged; the snapshot, background, presets and handlers are still
                // applied.
                if (!prefs.getString("cam2", "off").equals("off")) {
                    prefs.edit().putString("cam_nr", "2").apply();

                    // The current camera gets the ic_2g drawables, while the others get plain
                    // digits. iconsize 1, 2 and 3 map to the 48, 72 and unsuffixed variants, and
                    // any other value leaves the image untouched.
                    switch (prefs.getString("iconsize", "1")) {
                        case "1":
                            r.setInt(R.id.cam2_button, "setImageResource", R.drawable.ic_2g_48);
                            break;

                        case "2":
                            r.setInt(R.id.cam2_button, "setImageResource", R.drawable.ic_2g_72);
                            break;

                        case "3":
                            r.setInt(R.id.cam2_button, "setImageResource", R.drawable.ic_2g);
                            break;
                    }


                    // Each other camera shows ic_empty when its preference is off (also the
                    // default), and otherwise its digit icon at the chosen size.
                    if (prefs.getString("cam1", "off").equals("off")) {
                        r.setInt(R.id.cam1_button, "setImageResource", R.drawable.ic_empty);
                    } else {
                        switch (prefs.getString("iconsize", "1")) {
                            case "1":
                                r.setInt(R.id.cam1_button, "setImageResource", R.drawable.ic_1_48);
                                break;

                            case "2":
                                r.setInt(R.id.cam1_button, "setImageResource", R.drawable.ic_1_72);
                                break;

                            case "3":
                                r.setInt(R.id.cam1_button, "setImageResource", R.drawable.ic_1);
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

                    // Besides the alarm and settings icons, the title text size follows iconsize:
                    // 16, 32 or 48 for values 1, 2 and 3. Any other value keeps the layout's size.
                    switch (prefs.getString("iconsize", "1")) {
                        case "1":
                            r.setInt(R.id.alarm_button, "setImageResource", R.drawable.ic_a_48);
                            r.setInt(R.id.settings_button, "setImageResource", R.drawable.ic_of_48);
                            r.setFloat(R.id.title, "setTextSize", 16);
                            break;
                        case "2":
                            r.setInt(R.id.alarm_button, "setImageResource", R.drawable.ic_a_72);
                            r.setInt(R.id.settings_button, "setImageResource", R.drawable.ic_of_72);
                            r.setFloat(R.id.title, "setTextSize", 32);
                            break;
                        case "3":
                            r.setInt(R.id.alarm_button, "setImageResource", R.drawable.ic_a);
                            r.setInt(R.id.settings_button, "setImageResource", R.drawable.ic_of);
                            r.setFloat(R.id.title, "setTextSize", 48);
                            break;
                    }

                    // These static fields are overwritten on every camera 2 update, so
                    // MyWidgetIntentReceiver always holds the most recently built RemoteViews and
                    // its context.
                    MyWidgetIntentReceiver.c = c;
                    MyWidgetIntentReceiver.r = r;
                    // A series value of 9, or no value, uses GetCameraPicture; anything else uses
                    // GetCameraPicture8x. Both get camera "2" and run on the shared thread pool
                    // rather than the serial executor.
                    if (prefs.getString("cam2_serie","9").equals("9")) {
                        MyWidgetIntentReceiverAll.GetCameraPicture cam2task = new MyWidgetIntentReceiverAll.GetCameraPicture(1, "2", c, r, false);
                        cam2task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
                    }
                    else{
                        MyWidgetIntentReceiverAll.GetCameraPicture8x cam2task = new MyWidgetIntentReceiverAll.GetCameraPicture8x(1, "2", c, r, false);
                        cam2task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
                    }
                }

                // Preset and IR buttons are read from the cam2_ keys and shown only when a
                // non-empty value is stored; unset keys read as empty and hide the button.
                if (prefs.getString("cam2_p1","").equals("")) {
                    r.setViewVisibility(R.id.p1, View.INVISIBLE);
                }else{
                    r.setViewVisibility(R.id.p1, View.VISIBLE);
                }
                if (prefs.getString("cam2_p2","").equals("")) {
                    r.setViewVisibility(R.id.p2, View.INVISIBLE);
                }else{
                    r.setViewVisibility(R.id.p2, View.VISIBLE);

                }
                if (prefs.getString("cam2_p3","").equals("")) {
                    r.setViewVisibility(R.id.p3, View.INVISIBLE);
                }else{
                    r.setViewVisibility(R.id.p3, View.VISIBLE);

                }
                if (prefs.getString("cam2_p4","").equals("")) {
                    r.setViewVisibility(R.id.p4, View.INVISIBLE);
                }else {
                    r.setViewVisibility(R.id.p4, View.VISIBLE);

                }
                if (prefs.getString("cam2_ir","").equals("")) {
                    r.setViewVisibility(R.id.ir, View.INVISIBLE);
                }else {
                    r.setViewVisibility(R.id.ir, View.VISIBLE);

                }


                // Handlers are attached to every view except camera buttons whose camera is off,
                // which matches the ic_empty icons set above.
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


                // The finished RemoteViews is pushed with the application context rather than the
                // short-lived receiver context.
                WidgetProviderLarge.pushWidgetUpdate(context.getApplicationContext(), r);

            }
        }
    }

}
