/*
 * Handles the cam4 update broadcast and rebuilds the large widget around camera 4 with cam4 keys,
 * in the same steps as the camera 3 handler. onReceive records camera 4 as current. It opens
 * MainActivity when cam1_ip is empty. Otherwise it fills a new RemoteViews with the background
 * colour, the cam4.png snapshot, size-dependent icons, preset and IR visibility, and
 * WidgetProviderLarge click intents, then pushes it. The guards read the cam1_ip and cam4_ip
 * addresses, while icon choice and click wiring read the cam1 to cam4 "off" flags.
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
 * Triggered on cam4 events.
 */
public class Cam4Receiver extends BroadcastReceiver {
    /**
     * onReceive builds its view set in a local variable of the same name, not in this field.
     */
    public RemoteViews r;
    /**
     * Set to the broadcast's context, then passed with the view set to the picture task.
     */
    public Context c;
    /**
     * Holds " DEMO" when MainActivity.demo is set, else an empty string, and is appended to the
     * tracking category.
     */
    private String strdemo;
    public static int clickCount = 0;

    /**
     * Only the UPDATE_CAM4 action is handled; other actions leave preferences and the widget
     * untouched.
     */
    @Override
    public void onReceive(Context context, Intent intent) {

        Log.e("Hub", "cam4 ");


        if (intent.getAction().equals("com.javatechig.intent.action.UPDATE_CAM4")) {

            //get the saved values
            SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(context);
            // Stored before the cam1_ip check, so camera 4 becomes current even when the user is
            // sent to MainActivity.
            mPrefs.edit().putString("cam_nr", "4").apply();
            if (MainActivity.demo) strdemo = " DEMO";
            else strdemo = "";
            // An event is tracked only when MainActivity.gotrace is set.
            if (MainActivity.gotrace)
                MyTracer.getInstance().trackEvent("Foscam" + strdemo, "Screen", " cam4");
            //check if cam1 is empty
            if (mPrefs.getString("cam1_ip", "").equals("")) {
                // An empty cam1_ip, which is also the value when unset, takes this path. A toast
                // appears and MainActivity starts in a new task, since a receiver context cannot
                // start an activity in an existing task.
                Toast.makeText(context, "Camera", Toast.LENGTH_SHORT).show();
                Intent settingsIntent = new Intent(context, MainActivity.class);
                settingsIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(settingsIntent);
            } else {
                c = context;
                // A fresh view set each time, so any property not set below shows the layout
                // default.
                RemoteViews r = new RemoteViews(context.getPackageName(), R.layout.widget_layout);
                r.setViewVisibility(R.id.textView8, View.INVISIBLE);
                // Opacity and colour strings form one ARGB hex value, for example "88" + "050505"
                // gives "#88050505". An invalid combination makes Color.parseColor throw
                // IllegalArgumentException.
                r.setInt(R.id.imageView2, "setBackgroundColor", Color.parseColor("#" + mPrefs.getString("opacity", "88") + mPrefs.getString("color", "050505")));
                String imageInSD1 = context.getFilesDir() + "/cam4.png";
                // Loads the snapshot saved as cam4.png in the files directory; decodeFile yields
                // null if the file is missing or unreadable.
                Bitmap bm1 = BitmapFactory.decodeFile(imageInSD1);
                r.setImageViewBitmap(R.id.cam1, bm1);
                r.setViewVisibility(R.id.pl1, View.VISIBLE);

                // An empty cam4_ip skips the icons and the picture task. The preset, IR and click
                // setup below still runs.
                if (mPrefs.getString("cam4_ip", "").equals("")) {
                    // do nothing

                } else {
                    mPrefs.edit().putString("cam_nr", "4").apply();
                    // Camera 4's button gets the "4g" drawable set. An iconsize outside "1" to "3"
                    // leaves it at the layout default.
                    switch (mPrefs.getString("iconsize", "1")) {
                        case "1":
                            r.setInt(R.id.cam4_button, "setImageResource", R.drawable.ic_4g_48);
                            break;
                        case "2":
                            r.setInt(R.id.cam4_button, "setImageResource", R.drawable.ic_4g_72);
                            break;
                        case "3":
                            r.setInt(R.id.cam4_button, "setImageResource", R.drawable.ic_4g);
                            break;
                    }
                    // Every other camera shows ic_empty when its flag is "off", else its numbered
                    // icon in the size chosen by iconsize.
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
                    if (mPrefs.getString("cam3", "off").equals("off")) {
                        r.setInt(R.id.cam3_button, "setImageResource", R.drawable.ic_empty);
                    } else {
                        switch (mPrefs.getString("iconsize", "1")) {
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
                    // Alarm and settings icons and the title size follow iconsize: sizes "1", "2"
                    // and "3" give text sizes 16, 32 and 48.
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
                    // A cam4_serie of "9", the default, starts GetCameraPicture; any other value
                    // starts GetCameraPicture8x. Both run on the shared thread pool and hold the
                    // same RemoteViews that the code below keeps changing.
                    if (mPrefs.getString("cam4_serie", "9").equals("9")) {
                        MyWidgetIntentReceiverAll.GetCameraPicture cam4task = new MyWidgetIntentReceiverAll.GetCameraPicture(1, "4", c, r, false);
                        cam4task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    } else {
                        MyWidgetIntentReceiverAll.GetCameraPicture8x cam4task = new MyWidgetIntentReceiverAll.GetCameraPicture8x(1, "4", c, r, false);
                        cam4task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    }
                }


                // Preset buttons p1 to p4 and the IR button are visible only when their cam4_
                // preference is non-empty.
                if (mPrefs.getString("cam4_p1", "").equals("")) {
                    r.setViewVisibility(R.id.p1, View.INVISIBLE);
                } else {
                    r.setViewVisibility(R.id.p1, View.VISIBLE);
                }
                if (mPrefs.getString("cam4_p2", "").equals("")) {
                    r.setViewVisibility(R.id.p2, View.INVISIBLE);
                } else {
                    r.setViewVisibility(R.id.p2, View.VISIBLE);
                }
                if (mPrefs.getString("cam4_p3", "").equals("")) {
                    r.setViewVisibility(R.id.p3, View.INVISIBLE);
                } else {
                    r.setViewVisibility(R.id.p3, View.VISIBLE);
                }
                if (mPrefs.getString("cam4_p4", "").equals("")) {
                    r.setViewVisibility(R.id.p4, View.INVISIBLE);
                } else {
                    r.setViewVisibility(R.id.p4, View.VISIBLE);
                }
                if (mPrefs.getString("cam4_ir", "").equals("")) {
                    r.setViewVisibility(R.id.ir, View.INVISIBLE);
                } else {
                    r.setViewVisibility(R.id.ir, View.VISIBLE);
                }
                // Associate on-click event with buttons
                r.setOnClickPendingIntent(R.id.alarm_button, WidgetProviderLarge.AlarmButtonPendingIntent(context));
                // The main image always gets the generic button intent. The camera buttons are
                // wired only for cameras whose flag is not "off"; cam4_ip is not consulted here.
                r.setOnClickPendingIntent(R.id.cam1, WidgetProviderLarge.buildButtonPendingIntent(context));
                if (!mPrefs.getString("cam1", "off").equals("off"))
                    r.setOnClickPendingIntent(R.id.cam1_button, WidgetProviderLarge.Cam1ButtonPendingIntent(context));
                if (!mPrefs.getString("cam2", "off").equals("off"))
                    r.setOnClickPendingIntent(R.id.cam2_button, WidgetProviderLarge.Cam2ButtonPendingIntent(context));
                if (!mPrefs.getString("cam3", "off").equals("off"))
                    r.setOnClickPendingIntent(R.id.cam3_button, WidgetProviderLarge.Cam3ButtonPendingIntent(context));
                if (!mPrefs.getString("cam4", "off").equals("off"))
                    r.setOnClickPendingIntent(R.id.cam4_button, WidgetProviderLarge.Cam4ButtonPendingIntent(context));

                // The settings, IR and preset intents are set even when those buttons were hidden
                // above.
                r.setOnClickPendingIntent(R.id.settings_button, WidgetProviderLarge.SettingsButtonPendingIntent(context));
                r.setOnClickPendingIntent(R.id.ir, WidgetProviderLarge.irButtonPendingIntent(context));
                r.setOnClickPendingIntent(R.id.p1, WidgetProviderLarge.pos1ButtonPendingIntent(context));
                r.setOnClickPendingIntent(R.id.p2, WidgetProviderLarge.pos2ButtonPendingIntent(context));
                r.setOnClickPendingIntent(R.id.p3, WidgetProviderLarge.pos3ButtonPendingIntent(context));
                r.setOnClickPendingIntent(R.id.p4, WidgetProviderLarge.pos4ButtonPendingIntent(context));
                // The view set is pushed with the application context immediately, without waiting
                // for the picture task started above.
                WidgetProviderLarge.pushWidgetUpdate(context.getApplicationContext(), r);
            }

        }


    }


}
