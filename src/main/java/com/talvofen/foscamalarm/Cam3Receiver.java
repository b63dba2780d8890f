/*
 * Handles the cam3 update broadcast and rebuilds the large widget around camera 3. onReceive
 * records camera 3 as current in the default shared preferences. If cam1 is "off" it opens
 * MainActivity instead. Otherwise it builds a fresh RemoteViews from widget_layout, setting the
 * background colour, the saved cam3.png snapshot, button icons sized by iconsize, preset and IR
 * visibility, and click intents from WidgetProviderLarge. A picture task chosen by cam3_serie gets
 * the same view set, which is then pushed through WidgetProviderLarge.pushWidgetUpdate.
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

/**
 * Receives cam3 events.
 */
public class Cam3Receiver extends BroadcastReceiver {
    /**
     * onReceive declares a local RemoteViews with this same name, so the view set it builds does
     * not go through this field.
     */
    public RemoteViews r;
    /**
     * Set to the broadcast's context before the view set is built, then handed to the picture task
     * and to MyWidgetIntentReceiver's static field.
     */
    public Context c;
    /**
     * Suffix for the tracking category: " DEMO" when MainActivity.demo is set, empty otherwise.
     */
    private String strdemo;
    public static int clickCount = 0;

    /**
     * Acts only on the UPDATE_CAM3 action; any other action does nothing. Every preference read
     * has a default, so unset values read as cameras "off", iconsize "1", opacity "88" and color
     * "050505".
     */
    @Override
    public void onReceive(Context context, Intent intent) {

        Log.e("Hub", "cam3 ");


        if (intent.getAction().equals("com.javatechig.intent.action.UPDATE_CAM3")) {

            //get the saved values
            SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(context);
            // Written before any check, so camera 3 is recorded as current even when the branch
            // below opens MainActivity instead of drawing the widget.
            mPrefs.edit().putString("cam_nr", "3").apply();
            if (MainActivity.demo) strdemo = " DEMO";
            else strdemo = "";
            // The event is tracked only when MainActivity.gotrace is set; its category is the
            // fixed prefix plus strdemo.
            if (MainActivity.gotrace)
                MyTracer.getInstance().trackEvent("Foscam" + strdemo, "Screen", " cam3");

            //check if cam1 is empty
            if (mPrefs.getString("cam1", "off").equals("off")) {
                // A cam1 value of "off" takes this path: a short toast is shown and MainActivity
                // is started. FLAG_ACTIVITY_NEW_TASK is required because a receiver's context is
                // not an activity.
                Toast.makeText(context, "Camera", Toast.LENGTH_SHORT).show();
                Intent settingsIntent = new Intent(context, MainActivity.class);
                settingsIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(settingsIntent);
            } else {
                c = context;
                // A new view set is built on every broadcast, so each property shown must be set
                // again below; anything not set keeps the layout default.
                RemoteViews r = new RemoteViews(context.getPackageName(), R.layout.widget_layout);
                r.setViewVisibility(R.id.textView8, View.INVISIBLE);
                // The opacity and colour hex strings are joined into one ARGB value. The defaults
                // give "#88050505", alpha 0x88 over near-black. Color.parseColor throws
                // IllegalArgumentException if the stored strings do not form a valid colour.
                r.setInt(R.id.imageView2, "setBackgroundColor", Color.parseColor("#" + mPrefs.getString("opacity", "88") + mPrefs.getString("color", "050505")));
                String imageInSD1 = context.getFilesDir() + "/cam3.png";
                // Shows the snapshot stored as cam3.png in the app files directory in the main
                // image. decodeFile returns null when the file is missing or cannot be decoded.
                Bitmap bm1 = BitmapFactory.decodeFile(imageInSD1);
                r.setImageViewBitmap(R.id.cam1, bm1);
                r.setViewVisibility(R.id.pl1, View.VISIBLE);

                // When cam3 is "off", the icon block and the picture task are skipped, so the
                // camera buttons keep their layout drawables. The preset, IR and click setup below
                // still runs.
                if (mPrefs.getString("cam3", "off").equals("off")) {
                    // do nothing

                } else {
                    mPrefs.edit().putString("cam_nr", "3").apply();
                    // Camera 3's own button uses the "3g" drawable set, unlike the numbered icons
                    // of the others. An iconsize other than "1", "2" or "3" matches no case and
                    // leaves that icon unchanged.
                    switch (mPrefs.getString("iconsize", "1")) {
                        case "1":
                            r.setInt(R.id.cam3_button, "setImageResource", R.drawable.ic_3g_48);
                            break;
                        case "2":
                            r.setInt(R.id.cam3_button, "setImageResource", R.drawable.ic_3g_72);
                            break;
                        case "3":
                            r.setInt(R.id.cam3_button, "setImageResource", R.drawable.ic_3g);
                            break;
                    }

                    // Each other camera shows ic_empty when its preference is "off"; otherwise it
                    // shows its numbered icon at the chosen size.
                    if (mPrefs.getString("cam2", "off").equals("off")) {
                        r.setInt(R.id.cam2_button, "setImageResource", R.drawable.ic_empty);
                    } else {
                        switch (mPrefs.getString("iconsize", "1")) {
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
                    if (mPrefs.getString("cam1", "off").equals("off")) {
                        r.setInt(R.id.cam1_button, "setImageResource", R.drawable.ic_empty);
                    } else {
                        switch (mPrefs.getString("iconsize", "1")) {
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
                    if (mPrefs.getString("cam4", "off").equals("off")) {
                        r.setInt(R.id.cam4_button, "setImageResource", R.drawable.ic_empty);
                    } else {
                        switch (mPrefs.getString("iconsize", "1")) {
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
                    // The same iconsize picks the alarm and settings icons and the title text
                    // size: 16, 32 or 48 for sizes "1", "2" and "3".
                    switch (mPrefs.getString("iconsize", "1")) {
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
                    // Stores this context and view set in MyWidgetIntentReceiver's static fields
                    // before the picture task starts.
                    MyWidgetIntentReceiver.c = c;
                    MyWidgetIntentReceiver.r = r;
                    // A cam3_serie of "9", which is also the value when unset, selects
                    // GetCameraPicture; any other value selects GetCameraPicture8x. Both get the
                    // same arguments and run on the shared thread pool, holding the same
                    // RemoteViews that the lines below keep changing.
                    if (mPrefs.getString("cam3_serie", "9").equals("9")) {
                        MyWidgetIntentReceiverAll.GetCameraPicture cam3task = new MyWidgetIntentReceiverAll.GetCameraPicture(1, "3", c, r, false);
                        cam3task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    } else {
                        MyWidgetIntentReceiverAll.GetCameraPicture8x cam3task = new MyWidgetIntentReceiverAll.GetCameraPicture8x(1, "3", c, r, false);
                        cam3task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    }
                }


                // Each preset button p1 to p4, and the IR button, is shown only when its cam3_
                // preference holds a non-empty string.
                if (mPrefs.getString("cam3_p1", "").equals("")) {
                    r.setViewVisibility(R.id.p1, View.INVISIBLE);
                } else {
                    r.setViewVisibility(R.id.p1, View.VISIBLE);
                }
                if (mPrefs.getString("cam3_p2", "").equals("")) {
                    r.setViewVisibility(R.id.p2, View.INVISIBLE);
                } else {
                    r.setViewVisibility(R.id.p2, View.VISIBLE);
                }
                if (mPrefs.getString("cam3_p3", "").equals("")) {
                    r.setViewVisibility(R.id.p3, View.INVISIBLE);
                } else {
                    r.setViewVisibility(R.id.p3, View.VISIBLE);
                }
                if (mPrefs.getString("cam3_p4", "").equals("")) {
                    r.setViewVisibility(R.id.p4, View.INVISIBLE);
                } else {
                    r.setViewVisibility(R.id.p4, View.VISIBLE);
                }
                if (mPrefs.getString("cam3_ir", "").equals("")) {
                    r.setViewVisibility(R.id.ir, View.INVISIBLE);
                } else {
                    r.setViewVisibility(R.id.ir, View.VISIBLE);
                }
                // Associate on-click event with buttons
                r.setOnClickPendingIntent(R.id.alarm_button, WidgetProviderLarge.AlarmButtonPendingIntent(context));
                // The main image always gets the generic button intent. A camera button gets its
                // intent only when that camera is not "off", so disabled slots have no click
                // intent in this view set.
                r.setOnClickPendingIntent(R.id.cam1, WidgetProviderLarge.buildButtonPendingIntent(context));
                if (!mPrefs.getString("cam1", "off").equals("off"))
                    r.setOnClickPendingIntent(R.id.cam1_button, WidgetProviderLarge.Cam1ButtonPendingIntent(context));
                if (!mPrefs.getString("cam2", "off").equals("off"))
                    r.setOnClickPendingIntent(R.id.cam2_button, WidgetProviderLarge.Cam2ButtonPendingIntent(context));
                if (!mPrefs.getString("cam3", "off").equals("off"))
                    r.setOnClickPendingIntent(R.id.cam3_button, WidgetProviderLarge.Cam3ButtonPendingIntent(context));
                if (!mPrefs.getString("cam4", "off").equals("off"))
                    r.setOnClickPendingIntent(R.id.cam4_button, WidgetProviderLarge.Cam4ButtonPendingIntent(context));

                // The settings, IR and preset intents are attached even to buttons hidden above.
                r.setOnClickPendingIntent(R.id.settings_button, WidgetProviderLarge.SettingsButtonPendingIntent(context));
                r.setOnClickPendingIntent(R.id.ir, WidgetProviderLarge.irButtonPendingIntent(context));
                r.setOnClickPendingIntent(R.id.p1, WidgetProviderLarge.pos1ButtonPendingIntent(context));
                r.setOnClickPendingIntent(R.id.p2, WidgetProviderLarge.pos2ButtonPendingIntent(context));
                r.setOnClickPendingIntent(R.id.p3, WidgetProviderLarge.pos3ButtonPendingIntent(context));
                r.setOnClickPendingIntent(R.id.p4, WidgetProviderLarge.pos4ButtonPendingIntent(context));
                // Runs right after the picture task is started, without waiting for it, and passes
                // the application context.
                WidgetProviderLarge.pushWidgetUpdate(context.getApplicationContext(), r);
            }

        }


    }


}
