/*
 * Reacts to a widget broadcast by moving the selected camera to its third preset and rebuilding
 * the large widget's RemoteViews. onReceive accepts one action string and passes control to
 * updateWidgetPictureAndButtonListener. That method reads every setting from the default
 * SharedPreferences, repaints the background and button icons, and shows the cached picture of the
 * selected camera. It then starts an asynchronous preset move, followed 4000 ms later by a picture
 * fetch, using task classes nested in MyWidgetIntentReceiverAll. After that it shows or hides the
 * preset and IR buttons by whether each one is configured, binds click intents from
 * WidgetProviderLarge, and pushes the result through WidgetProviderLarge.pushWidgetUpdate. The
 * static fields c and r hold the most recent context and RemoteViews, and the delayed runnables
 * read c when they fire rather than when they are posted.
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
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RemoteViews;
import android.widget.Toast;

/**
 * Receiver for the preset-3 widget button. All view changes are recorded synchronously in one
 * call, and only the camera move and picture fetch run later on AsyncTask's thread pool.
 */
public class Pos3Receiver extends BroadcastReceiver {
    /**
     * Last context seen. Both onReceive and updateWidgetPictureAndButtonListener overwrite it, and
     * the delayed picture runnables read it at the moment they run, so a newer broadcast in
     * between changes the context they use.
     */
    public static Context c;
    /**
     * After each update this refers to the same RemoteViews object as the local remoteViews, so
     * changes made through either name land in the one object that is finally pushed.
     */
    public static RemoteViews r;
    public static int clickCount = 0;

    /**
     * Suffix for the tracking category: " DEMO" in demo mode, otherwise an empty string. It is
     * reassigned on every update before it is read.
     */
    private String strdemo;


    @Override
    public void onReceive(Context context, Intent intent) {

        // Only this exact action string triggers an update; any other broadcast delivered to this
        // receiver does nothing.
        String launcherAction = "com.javatechig.intent.action.UPDATE_POS3";
        if (intent.getAction().equals(launcherAction)) {
            c = context;
            // Passes the static field rather than the parameter; the two refer to the same context
            // at this point.
            updateWidgetPictureAndButtonListener(c);
        }
    }

    /**
     * Moves the selected camera to preset 3, refreshes its picture and rebinds the widget buttons.
     */
    private void updateWidgetPictureAndButtonListener(Context context) {

        String alarm_string = "";
        // A fresh RemoteViews built from widget_layout on every call, so this update carries only
        // the actions recorded below and none from earlier updates.
        RemoteViews remoteViews = new RemoteViews(
                context.getPackageName(),
                R.layout.widget_layout);

        Log.e("Hub", "pos3receiver ");

        // Set before any branching, so the static fields match this update even when the control
        // block below is skipped because of controloff or the demo restriction.
        c = context;
        r = remoteViews;
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(c);

        // Only the tracking category depends on strdemo; the demo restriction itself is checked
        // directly against MainActivity.demo further down.
        if (MainActivity.demo) {
            strdemo = " DEMO";
        } else {
            strdemo = "";
        }

        // Sends an analytics event only when tracing is switched on. Its category is "Foscam" or
        // "Foscam DEMO", with "POS3" and " cam" as the other two values.
        if (MainActivity.gotrace) {
            MyTracer.getInstance().trackEvent("Foscam" + strdemo,
                    "POS3",
                    " cam");

        }


        // When controloff is set, the repaint, picture and camera move are all skipped. The
        // visibility checks and click bindings after this block still run, and the widget is still
        // pushed.
        if (!MyWidgetIntentReceiver.controloff) {
            // Demo mode permits only camera 1. With any other camera selected it shows a toast and
            // skips the rest of this block. cam_nr defaults to "1", so an unset selection passes
            // the check.
            if (MainActivity.demo && (!prefs.getString("cam_nr", "1").equals("1"))) {
                Toast.makeText(context, "Only in PRO version", Toast.LENGTH_SHORT).show();

            } else {

                ImageView mChart2 = new ImageView(context);
                mChart2.setTag(alarm_string);

                // textView8 is hidden on every preset-3 update that reaches this branch.
                r.setViewVisibility(R.id.textView8, View.INVISIBLE);
                // Builds the background colour as #AARRGGBB from two strings. With the defaults
                // "88" and "050505" the result is "#88050505": alpha 0x88 over RGB 050505. A
                // stored value that does not form a valid colour string makes Color.parseColor
                // throw IllegalArgumentException.
                r.setInt(R.id.imageView2, "setBackgroundColor", Color.parseColor("#" + prefs.getString("opacity", "88") + prefs.getString("color", "050505")));

                // Icon size "1", "2" or "3" selects the 48, 72 or unsuffixed drawable. Any other
                // value matches no case, so no icon change is recorded for that button. The same
                // mapping repeats for every button below.
                switch (prefs.getString("iconsize", "1")) {
                    case "1":
                        r.setInt(R.id.cam1_button,
                                "setImageResource", R.drawable.ic_1_48);
                        break;
                    case "2":
                        r.setInt(R.id.cam1_button,
                                "setImageResource", R.drawable.ic_1_72);
                        break;
                    case "3":
                        r.setInt(R.id.cam1_button,
                                "setImageResource", R.drawable.ic_1);
                        break;
                }

                // A camera whose setting is "off" (also the default) gets the empty icon. Any
                // other value counts as enabled, and the same test decides later whether its
                // button gets a click intent.
                if (prefs.getString("cam2", "off").equals("off")) {
                    r.setInt(R.id.cam2_button,
                            "setImageResource", R.drawable.ic_empty);
                } else {
                    switch (prefs.getString("iconsize", "1")) {
                        case "1":
                            r.setInt(R.id.cam2_button,
                                    "setImageResource", R.drawable.ic_2_48);
                            break;
                        case "2":
                            r.setInt(R.id.cam2_button,
                                    "setImageResource", R.drawable.ic_2_72);
                            break;
                        case "3":
                            r.setInt(R.id.cam2_button,
                                    "setImageResource", R.drawable.ic_2);
                            break;
                    }
                }

                // Camera 3 follows the same off-or-sized rule as camera 2.
                if (prefs.getString("cam3", "off").equals("off")) {
                    r.setInt(R.id.cam3_button,
                            "setImageResource", R.drawable.ic_empty);
                } else {
                    switch (prefs.getString("iconsize", "1")) {
                        case "1":
                            r.setInt(R.id.cam3_button,
                                    "setImageResource", R.drawable.ic_3_48);
                            break;
                        case "2":
                            r.setInt(R.id.cam3_button,
                                    "setImageResource", R.drawable.ic_3_72);
                            break;
                        case "3":
                            r.setInt(R.id.cam3_button,
                                    "setImageResource", R.drawable.ic_3);
                            break;
                    }
                }
                // Camera 4 follows the same off-or-sized rule as camera 2.
                if (prefs.getString("cam4", "off").equals("off")) {
                    r.setInt(R.id.cam4_button,
                            "setImageResource", R.drawable.ic_empty);
                } else {
                    switch (prefs.getString("iconsize", "1")) {
                        case "1":
                            r.setInt(R.id.cam4_button,
                                    "setImageResource", R.drawable.ic_4_48);
                            break;
                        case "2":
                            r.setInt(R.id.cam4_button,
                                    "setImageResource", R.drawable.ic_4_72);
                            break;
                        case "3":
                            r.setInt(R.id.cam4_button,
                                    "setImageResource", R.drawable.ic_4);
                            break;
                    }
                }

                // The alarm and settings buttons always follow the icon size, whether or not any
                // camera is enabled.
                switch (prefs.getString("iconsize", "1")) {
                    case "1":
                        r.setInt(R.id.alarm_button,
                                "setImageResource", R.drawable.ic_a_48);
                        r.setInt(R.id.settings_button,
                                "setImageResource", R.drawable.ic_of_48);
                        break;
                    case "2":
                        r.setInt(R.id.alarm_button,
                                "setImageResource", R.drawable.ic_a_72);
                        r.setInt(R.id.settings_button,
                                "setImageResource", R.drawable.ic_of_72);
                        break;
                    case "3":
                        r.setInt(R.id.alarm_button,
                                "setImageResource", R.drawable.ic_a);
                        r.setInt(R.id.settings_button,
                                "setImageResource", R.drawable.ic_of);
                        break;
                }


                String imageInSD1;

                Bitmap bitmap1;
                // Second pass for the selected camera only. Its button icon, already set above, is
                // replaced by the "g" variant, so this switch must come after the generic icon
                // switches or the generic icon would win. The main view cam1 shows the selected
                // camera's cached file whatever its number. A cam_nr outside "1" to "4" matches no
                // case: no picture, no highlight and no move.
                switch (prefs.getString("cam_nr", "1")) {
                    case "1":
                        imageInSD1 = context.getFilesDir() + "/cam1.png";
                        // decodeFile returns null when cam1.png is missing or cannot be decoded,
                        // and that null is then passed to setImageViewBitmap.
                        bitmap1 = BitmapFactory.decodeFile(imageInSD1);
                        r.setImageViewBitmap(R.id.cam1, bitmap1);
                        switch (prefs.getString("iconsize", "1")) {
                            case "1":
                                r.setInt(R.id.cam1_button,
                                        "setImageResource", R.drawable.ic_1g_48);
                                break;
                            case "2":
                                r.setInt(R.id.cam1_button,
                                        "setImageResource", R.drawable.ic_1g_72);
                                break;
                            case "3":
                                r.setInt(R.id.cam1_button,
                                        "setImageResource", R.drawable.ic_1g);
                                break;
                        }
                        // A series value of "9" (also the default) selects the SetPosTask and
                        // GetCameraPicture pair; any other value selects the 8x pair. The same
                        // split repeats for cameras 2 to 4 with their own cam{n}_serie keys.
                        if (prefs.getString("cam1_serie", "9").equals("9")) {
                            // pl1 is made visible before the move starts. Nothing in this method
                            // hides it again, in either branch.
                            remoteViews.setViewVisibility(R.id.pl1, View.VISIBLE);
                            // Sends camera "1" together with its third preset value cam1_p3, which
                            // is an empty string when unset. THREAD_POOL_EXECUTOR lets the task
                            // run in parallel instead of queueing behind other AsyncTasks on the
                            // serial executor.
                            final MyWidgetIntentReceiverAll.SetPosTask cam1pos = new MyWidgetIntentReceiverAll.SetPosTask("1",c,prefs.getString("cam1_p3", ""));
                            cam1pos.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

                            // Fetch the picture once the camera has had time to move
                            Handler handler = new Handler();
                            // This local Runnable named r hides the static RemoteViews field r for
                            // the rest of the block. Inside the block, only remoteViews still
                            // refers to the widget views.
                            Runnable r = new Runnable() {
                                public void run() {
                                    // Runs 4000 ms after posting and reads the static c at that
                                    // moment. The first constructor argument is 1 for every
                                    // camera; the second names the camera, here "1". It receives
                                    // the same remoteViews object that is pushed at the end of
                                    // this method.
                                    MyWidgetIntentReceiverAll.GetCameraPicture cam1task = new MyWidgetIntentReceiverAll.GetCameraPicture(1, "1", c, remoteViews, false);
                                    cam1task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                                }
                            };
                            // new Handler() binds to the calling thread's looper, so the runnable
                            // runs on the same thread that is executing this update, after the
                            // method has returned.
                            handler.postDelayed(r, 4000);

                        } else {
                            remoteViews.setViewVisibility(R.id.pl1, View.VISIBLE);
                            // Same sequence as the branch above, using the 8x move task with the
                            // same preset key cam1_p3.
                            final MyWidgetIntentReceiverAll.SetPosTask8x cam1pos = new MyWidgetIntentReceiverAll.SetPosTask8x("1",c,prefs.getString("cam1_p3", ""));
                            cam1pos.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

                            Handler handler = new Handler();
                            Runnable r = new Runnable() {
                                public void run() {
                                    MyWidgetIntentReceiverAll.GetCameraPicture8x cam1task = new MyWidgetIntentReceiverAll.GetCameraPicture8x(1, "1", c, remoteViews, false);
                                    cam1task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                                }
                            };
                            // Same 4000 ms delay as the other branch, so both series wait equally
                            // long before fetching.
                            handler.postDelayed(r, 4000);

                        }

                        break;
                    case "2":
                        // Camera 2 path: same steps as camera 1 with the cam2.png file, the cam2_
                        // keys and cam2_button. The picture still goes into the shared cam1 view.
                        imageInSD1 = context.getFilesDir() + "/cam2.png";
                        bitmap1 = BitmapFactory.decodeFile(imageInSD1);
                        r.setImageViewBitmap(R.id.cam1, bitmap1);
                        switch (prefs.getString("iconsize", "1")) {
                            case "1":
                                r.setInt(R.id.cam2_button,
                                        "setImageResource", R.drawable.ic_2g_48);
                                break;
                            case "2":
                                r.setInt(R.id.cam2_button,
                                        "setImageResource", R.drawable.ic_2g_72);
                                break;
                            case "3":
                                r.setInt(R.id.cam2_button,
                                        "setImageResource", R.drawable.ic_2g);
                                break;
                        }
                        if (prefs.getString("cam2_serie", "9").equals("9")) {
                            remoteViews.setViewVisibility(R.id.pl1, View.VISIBLE);
                            // Camera "2" with its cam2_p3 preset value; the following picture task
                            // also names camera "2".
                            final MyWidgetIntentReceiverAll.SetPosTask cam2pos = new MyWidgetIntentReceiverAll.SetPosTask("2",c,prefs.getString("cam2_p3", ""));
                            cam2pos.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

                            Handler handler = new Handler();
                            Runnable r = new Runnable() {
                                public void run() {
                                    MyWidgetIntentReceiverAll.GetCameraPicture cam1task = new MyWidgetIntentReceiverAll.GetCameraPicture(1, "2", c, remoteViews, false);
                                    cam1task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                                }
                            };
                            handler.postDelayed(r, 4000);
                        } else {
                            remoteViews.setViewVisibility(R.id.pl1, View.VISIBLE);
                            // 8x variant for camera 2, again driven by cam2_p3.
                            final MyWidgetIntentReceiverAll.SetPosTask8x cam2pos = new MyWidgetIntentReceiverAll.SetPosTask8x("2",c,prefs.getString("cam2_p3", ""));
                            cam2pos.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

                            Handler handler = new Handler();
                            Runnable r = new Runnable() {
                                public void run() {
                                    MyWidgetIntentReceiverAll.GetCameraPicture8x cam2task = new MyWidgetIntentReceiverAll.GetCameraPicture8x(1, "2", c, remoteViews, false);
                                    cam2task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                                }
                            };
                            handler.postDelayed(r, 4000);

                        }
                        break;
                    case "3":
                        // Camera 3 path, mirroring camera 1 with the cam3.png file, the cam3_ keys
                        // and cam3_button.
                        imageInSD1 = context.getFilesDir() + "/cam3.png";
                        bitmap1 = BitmapFactory.decodeFile(imageInSD1);
                        r.setImageViewBitmap(R.id.cam1, bitmap1);
                        switch (prefs.getString("iconsize", "1")) {
                            case "1":
                                r.setInt(R.id.cam3_button,
                                        "setImageResource", R.drawable.ic_3g_48);
                                break;
                            case "2":
                                r.setInt(R.id.cam3_button,
                                        "setImageResource", R.drawable.ic_3g_72);
                                break;
                            case "3":
                                r.setInt(R.id.cam3_button,
                                        "setImageResource", R.drawable.ic_3g);
                                break;
                        }
                        if (prefs.getString("cam3_serie", "9").equals("9")) {
                            remoteViews.setViewVisibility(R.id.pl1, View.VISIBLE);
                            // Camera "3" with cam3_p3, followed by a delayed GetCameraPicture for
                            // camera "3".
                            final MyWidgetIntentReceiverAll.SetPosTask cam3pos = new MyWidgetIntentReceiverAll.SetPosTask("3",c,prefs.getString("cam3_p3", ""));
                            cam3pos.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

                            Handler handler = new Handler();
                            Runnable r = new Runnable() {
                                public void run() {
                                    MyWidgetIntentReceiverAll.GetCameraPicture cam3task = new MyWidgetIntentReceiverAll.GetCameraPicture(1, "3", c, remoteViews, false);
                                    cam3task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                                }
                            };
                            handler.postDelayed(r, 4000);
                        } else {
                            remoteViews.setViewVisibility(R.id.pl1, View.VISIBLE);
                            // 8x move for camera 3 using cam3_p3, then a delayed 8x picture fetch
                            // for the same camera.
                            final MyWidgetIntentReceiverAll.SetPosTask8x cam3ir = new MyWidgetIntentReceiverAll.SetPosTask8x("3",c,prefs.getString("cam3_p3", ""));
                            cam3ir.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

                            Handler handler = new Handler();
                            Runnable r = new Runnable() {
                                public void run() {
                                    MyWidgetIntentReceiverAll.GetCameraPicture8x cam3task = new MyWidgetIntentReceiverAll.GetCameraPicture8x(1, "3", c, remoteViews, false);
                                    cam3task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                                }
                            };
                            handler.postDelayed(r, 4000);

                        }
                        break;
                    case "4":
                        // Camera 4 path, mirroring camera 1 with the cam4.png file, the cam4_ keys
                        // and cam4_button.
                        imageInSD1 = context.getFilesDir() + "/cam4.png";
                        bitmap1 = BitmapFactory.decodeFile(imageInSD1);
                        r.setImageViewBitmap(R.id.cam1, bitmap1);
                        switch (prefs.getString("iconsize", "1")) {
                            case "1":
                                r.setInt(R.id.cam4_button,
                                        "setImageResource", R.drawable.ic_4g_48);
                                break;
                            case "2":
                                r.setInt(R.id.cam4_button,
                                        "setImageResource", R.drawable.ic_4g_72);
                                break;
                            case "3":
                                r.setInt(R.id.cam4_button,
                                        "setImageResource", R.drawable.ic_4g);
                                break;
                        }
                        if (prefs.getString("cam4_serie", "9").equals("9")) {
                            remoteViews.setViewVisibility(R.id.pl1, View.VISIBLE);
                            // Camera "4" with cam4_p4 is not used here; only cam4_p3 is passed,
                            // matching the other cameras.
                            final MyWidgetIntentReceiverAll.SetPosTask cam4pos = new MyWidgetIntentReceiverAll.SetPosTask("4",c,prefs.getString("cam4_p3", ""));
                            cam4pos.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

                            Handler handler = new Handler();
                            Runnable r = new Runnable() {
                                public void run() {
                                    MyWidgetIntentReceiverAll.GetCameraPicture cam4task = new MyWidgetIntentReceiverAll.GetCameraPicture(1, "4", c, remoteViews, false);
                                    cam4task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                                }
                            };
                            handler.postDelayed(r, 4000);
                        } else {
                            remoteViews.setViewVisibility(R.id.pl1, View.VISIBLE);
                            // 8x move for camera 4 using cam4_p3, then a delayed 8x picture fetch
                            // for the same camera.
                            final MyWidgetIntentReceiverAll.SetPosTask8x cam4ir = new MyWidgetIntentReceiverAll.SetPosTask8x("4",c,prefs.getString("cam4_p3", ""));
                            cam4ir.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

                            Handler handler = new Handler();
                            Runnable r = new Runnable() {
                                public void run() {
                                    MyWidgetIntentReceiverAll.GetCameraPicture8x cam4task = new MyWidgetIntentReceiverAll.GetCameraPicture8x(1, "4", c, remoteViews, false);
                                    cam4task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                                }
                            };
                            handler.postDelayed(r, 4000);

                        }
                        break;
                }
            }
        }



        // Show only the preset and IR buttons configured for the selected camera
        switch (prefs.getString("cam_nr", "1")) {
            // An empty or missing key hides its button. INVISIBLE keeps the button's space in the
            // layout, so the remaining buttons stay in place. This switch runs even when
            // controloff or the demo restriction skipped the block above.
            case "1":
                if (prefs.getString("cam1_p1", "").equals("")) {
                    remoteViews.setViewVisibility(R.id.p1, View.INVISIBLE);                } else {
                    remoteViews.setViewVisibility(R.id.p1, View.VISIBLE);
                }
                if (prefs.getString("cam1_p2", "").equals("")) {
                    remoteViews.setViewVisibility(R.id.p2, View.INVISIBLE);
                } else {
                    remoteViews.setViewVisibility(R.id.p2, View.VISIBLE);
                }
                // p3 is hidden when cam1_p3 is empty; that is the same empty value the move task
                // above would have received.
                if (prefs.getString("cam1_p3", "").equals("")) {
                    remoteViews.setViewVisibility(R.id.p3, View.INVISIBLE);

                } else {
                    remoteViews.setViewVisibility(R.id.p3, View.VISIBLE);
                }
                if (prefs.getString("cam1_p4", "").equals("")) {
                    remoteViews.setViewVisibility(R.id.p4, View.INVISIBLE);
                } else {
                    remoteViews.setViewVisibility(R.id.p4, View.VISIBLE);
                }
                if (prefs.getString("cam1_ir", "").equals("")) {
                    remoteViews.setViewVisibility(R.id.ir, View.INVISIBLE);
                } else {
                    remoteViews.setViewVisibility(R.id.ir, View.VISIBLE);
                }
                break;

            // Same five checks for camera 2, reading the cam2_ keys.
            case "2":
                if (prefs.getString("cam2_p1", "").equals("")) {
                    remoteViews.setViewVisibility(R.id.p1, View.INVISIBLE);
                } else {
                    remoteViews.setViewVisibility(R.id.p1, View.VISIBLE);
                }
                if (prefs.getString("cam2_p2", "").equals("")) {
                    remoteViews.setViewVisibility(R.id.p2, View.INVISIBLE);
                } else {
                    remoteViews.setViewVisibility(R.id.p2, View.VISIBLE);
                }
                if (prefs.getString("cam2_p3", "").equals("")) {
                    remoteViews.setViewVisibility(R.id.p3, View.INVISIBLE);

                } else {
                    remoteViews.setViewVisibility(R.id.p3, View.VISIBLE);
                }
                if (prefs.getString("cam2_p4", "").equals("")) {
                    remoteViews.setViewVisibility(R.id.p4, View.INVISIBLE);
                } else {
                    remoteViews.setViewVisibility(R.id.p4, View.VISIBLE);
                }
                if (prefs.getString("cam2_ir", "").equals("")) {
                    remoteViews.setViewVisibility(R.id.ir, View.INVISIBLE);
                } else {
                    remoteViews.setViewVisibility(R.id.ir, View.VISIBLE);
                }
                break;

            // Same five checks for camera 3, reading the cam3_ keys.
            case "3":
                if (prefs.getString("cam3_p1", "").equals("")) {
                    remoteViews.setViewVisibility(R.id.p1, View.INVISIBLE);
                } else {
                    remoteViews.setViewVisibility(R.id.p1, View.VISIBLE);
                }
                if (prefs.getString("cam3_p2", "").equals("")) {
                    remoteViews.setViewVisibility(R.id.p2, View.INVISIBLE);
                } else {
                    remoteViews.setViewVisibility(R.id.p2, View.VISIBLE);
                }
                if (prefs.getString("cam3_p3", "").equals("")) {
                    remoteViews.setViewVisibility(R.id.p3, View.INVISIBLE);

                } else {
                    remoteViews.setViewVisibility(R.id.p3, View.VISIBLE);
                }
                if (prefs.getString("cam3_p4", "").equals("")) {
                    remoteViews.setViewVisibility(R.id.p4, View.INVISIBLE);
                } else {
                    remoteViews.setViewVisibility(R.id.p4, View.VISIBLE);
                }
                if (prefs.getString("cam3_ir", "").equals("")) {
                    remoteViews.setViewVisibility(R.id.ir, View.INVISIBLE);
                } else {
                    remoteViews.setViewVisibility(R.id.ir, View.VISIBLE);
                }
                break;
            // Same five checks for camera 4, reading the cam4_ keys. A cam_nr outside "1" to "4"
            // changes no visibility.
            case "4":
                if (prefs.getString("cam4_p1", "").equals("")) {
                    remoteViews.setViewVisibility(R.id.p1, View.INVISIBLE);
                } else {
                    remoteViews.setViewVisibility(R.id.p1, View.VISIBLE);
                }
                if (prefs.getString("cam4_p2", "").equals("")) {
                    remoteViews.setViewVisibility(R.id.p2, View.INVISIBLE);
                } else {
                    remoteViews.setViewVisibility(R.id.p2, View.VISIBLE);
                }
                if (prefs.getString("cam4_p3", "").equals("")) {
                    remoteViews.setViewVisibility(R.id.p3, View.INVISIBLE);
                } else {
                    remoteViews.setViewVisibility(R.id.p3, View.VISIBLE);
                }
                if (prefs.getString("cam4_p4", "").equals("")) {
                    remoteViews.setViewVisibility(R.id.p4, View.INVISIBLE);
                } else {
                    remoteViews.setViewVisibility(R.id.p4, View.VISIBLE);
                }
                if (prefs.getString("cam4_ir", "").equals("")) {
                    remoteViews.setViewVisibility(R.id.ir, View.INVISIBLE);
                } else {
                    remoteViews.setViewVisibility(R.id.ir, View.VISIBLE);
                }
                break;
        }


        // Click intents are recorded again on every update because this RemoteViews starts empty.
        // The picture view cam1 uses buildButtonPendingIntent.
        r.setOnClickPendingIntent(R.id.alarm_button,
                WidgetProviderLarge.AlarmButtonPendingIntent(context));
        r.setOnClickPendingIntent(R.id.cam1,
                WidgetProviderLarge.buildButtonPendingIntent(context));
        // Only enabled cameras get a click intent in this update, using the same "off" test that
        // chose the empty icon above.
        if (!prefs.getString("cam1", "off").equals("off")) {
            r.setOnClickPendingIntent(R.id.cam1_button,
                    WidgetProviderLarge.Cam1ButtonPendingIntent(context));
        }
        if (!prefs.getString("cam2", "off").equals("off")) {
            r.setOnClickPendingIntent(R.id.cam2_button,
                    WidgetProviderLarge.Cam2ButtonPendingIntent(context));
        }
        if (!prefs.getString("cam3", "off").equals("off")) {
            r.setOnClickPendingIntent(R.id.cam3_button,
                    WidgetProviderLarge.Cam3ButtonPendingIntent(context));
        }
        if (!prefs.getString("cam4", "off").equals("off")) {
            r.setOnClickPendingIntent(R.id.cam4_button,
                    WidgetProviderLarge.Cam4ButtonPendingIntent(context));
        }
        // Settings, IR and the four preset buttons are bound whether or not the visibility checks
        // above hid them.
        r.setOnClickPendingIntent(R.id.settings_button,
                WidgetProviderLarge.SettingsButtonPendingIntent(context));
        r.setOnClickPendingIntent(R.id.ir,
                WidgetProviderLarge.irButtonPendingIntent(context));
        r.setOnClickPendingIntent(R.id.p1,
                WidgetProviderLarge.pos1ButtonPendingIntent(context));
        r.setOnClickPendingIntent(R.id.p2,
                WidgetProviderLarge.pos2ButtonPendingIntent(context));
        r.setOnClickPendingIntent(R.id.p3,
                WidgetProviderLarge.pos3ButtonPendingIntent(context));
        r.setOnClickPendingIntent(R.id.p4,
                WidgetProviderLarge.pos4ButtonPendingIntent(context));

        // Pushed once, after all changes are recorded. The delayed picture tasks hold this same
        // remoteViews object, and because their runnables are posted to this thread's looper, they
        // start only after this push.
        WidgetProviderLarge.pushWidgetUpdate(context.getApplicationContext(),
                r);


    }
}
