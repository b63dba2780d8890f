/*
 * Handles the UPDATE_POS4 broadcast by building a new RemoteViews for the large widget and pushing
 * it through WidgetProviderLarge. For the camera chosen in the cam_nr preference, it restyles the
 * camera, alarm and settings buttons to match the iconsize preference and shows that camera's
 * cached PNG. It then starts a position task with the camera's cam<N>_p4 preference and, four
 * seconds later, a picture task. The 8x task pair is used unless cam<N>_serie is "9". Next it
 * shows or hides the preset and IR buttons according to whether their preferences are set, and
 * reattaches the click intents. The public static r and c hold the last RemoteViews and Context
 * built here, and the delayed picture task reads c at the moment it runs.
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
 * Each accepted broadcast builds its widget state from scratch out of SharedPreferences. The only
 * things carried between broadcasts are the static fields and whatever the started tasks do with
 * the RemoteViews they are handed.
 */
public class Pos4Receiver extends BroadcastReceiver {

    /**
     * Holds either " DEMO" or an empty string and is reset on every update. It is appended to the
     * tracking category so demo and full runs are reported apart.
     */
    private String strdemo;

    public static int clickCount = 0;
    /**
     * The most recent RemoteViews built here. It is the same object as the local remoteViews in
     * the update method, so actions recorded through either name end up in the one list that is
     * pushed at the end.
     */
    public static RemoteViews r ;
    /**
     * Set in onReceive and again at the start of the update. The delayed runnables read it when
     * they fire, not when they are posted, so a second broadcast within the four-second delay
     * makes them use the newer context.
     */
    public static Context c ;

    @Override
    public void onReceive(final Context context, Intent intent) {
        // Only this action string is handled. Any other broadcast that reaches this receiver
        // causes no widget update at all.
        if(intent.getAction().equals("com.javatechig.intent.action.UPDATE_POS4")){
            c = context;
            updateWidgetPictureAndButtonListener(context);
        }

    }

    /**
     * Records every widget change on one RemoteViews in a fixed order and pushes it once, at the
     * very end. Later actions on the same view override earlier ones because RemoteViews applies
     * its actions in the order they were recorded.
     */
    private void updateWidgetPictureAndButtonListener(Context context) {

        // A new RemoteViews starts with no actions. A view that a given path never touches, such
        // as a button when iconsize is outside 1 to 3, gets nothing from this push.
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.widget_layout);
        Log.e("Hub", "pos4receiver ");

        c = context;
        r = remoteViews;

        String alarm_string="";

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(c);

        // strdemo is recomputed from MainActivity.demo on every call, so switching demo mode takes
        // effect on the next broadcast.
        if (MainActivity.demo){
            strdemo=" DEMO";
        } else {
            strdemo="";
        }

        if (MainActivity.gotrace){
            // The category is "Foscam" plus strdemo, for example "Foscam DEMO" in demo mode. The
            // action is "POS4" and the label is " cam" with a leading space.
            MyTracer.getInstance().trackEvent("Foscam"  + strdemo, "POS4"," cam");

        }

        // When controloff is set, all of the restyling and the camera tasks are skipped. The
        // preset and IR visibility and the click intents below are still recorded and pushed.
        if (!MyWidgetIntentReceiver.controloff) {

            // In demo mode only camera 1 is allowed. Because cam_nr defaults to "1", a demo
            // install with no saved camera passes this check. A rejected camera shows a toast and
            // skips the block, but the code after it still runs.
            if (MainActivity.demo && (!prefs.getString("cam_nr", "1").equals("1"))) {
                Toast.makeText(context, "Only in PRO version", Toast.LENGTH_SHORT).show();
            } else {

                ImageView mChart2 = new ImageView(context);

                mChart2.setTag(alarm_string);

                // textView8 is hidden in every path that reaches the restyle.
                r.setViewVisibility(R.id.textView8, View.INVISIBLE);
                // The colour string is "#" followed by opacity and then color, read as ARGB. With
                // the defaults it is "#88050505": alpha 0x88 (136) over 050505. A stored value
                // that does not form a valid colour makes parseColor throw
                // IllegalArgumentException, which ends the update before anything is pushed.
                r.setInt(R.id.imageView2, "setBackgroundColor", Color.parseColor("#" + prefs.getString("opacity", "88") + prefs.getString("color", "050505")));

                // iconsize maps "1" to the _48 drawables, "2" to the _72 drawables and "3" to the
                // unsuffixed ones. Any other value records nothing for the button.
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

                // A camera slot whose preference is "off" (the default) shows ic_empty whatever
                // the iconsize is. Its click intent is also left unattached further down.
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

                // The alarm and settings buttons follow the same size mapping as the camera
                // buttons and are set together.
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


                // Overrides the active camera's button with its g variant, which works only
                // because it comes after the plain icons above. Every case draws its camera's
                // image into the R.id.cam1 view. A cam_nr outside 1 to 4 records no picture and
                // starts no task.
                switch (prefs.getString("cam_nr", "1")) {
                    case "1":
                        String imageInSD1 = context.getFilesDir() + "/cam1.png";
                        // decodeFile returns null when cam1.png is missing from the app files
                        // directory or cannot be decoded.
                        Bitmap bitmap1 = BitmapFactory.decodeFile(imageInSD1);
                        r.setImageViewBitmap(R.id.cam1, bitmap1);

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

                        // The series value defaults to "9", so a camera without a saved series
                        // uses SetPosTask and GetCameraPicture. Any other value uses the 8x pair.
                        if (prefs.getString("cam1_serie", "9").equals("9")) {
                            remoteViews.setViewVisibility(R.id.pl1, View.VISIBLE);
                            // The camera number is passed as a string. The p4 preset defaults to
                            // an empty string when cam1_p4 is unset.
                            MyWidgetIntentReceiverAll.SetPosTask cam1pos = new MyWidgetIntentReceiverAll.SetPosTask("1", c, prefs.getString("cam1_p4", ""));
                            // THREAD_POOL_EXECUTOR lets the task run in parallel instead of
                            // waiting behind other AsyncTasks on the default serial executor.
                            cam1pos.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

                            // The no-argument Handler binds to the calling thread's Looper.
                            // onReceive runs on the main thread, so the runnable runs there too.
                            Handler handler = new Handler();
                            // This local r hides the static RemoteViews field r until the end of
                            // the block. Inside the block, widget changes have to go through
                            // remoteViews.
                            Runnable r = new Runnable() {
                                public void run() {

                                    // The task receives remoteViews, which is the same object as
                                    // the static r, along with the static c as it stands when the
                                    // runnable fires. The leading 1 and the trailing false are the
                                    // same in all eight branches.
                                    MyWidgetIntentReceiverAll.GetCameraPicture cam1task = new MyWidgetIntentReceiverAll.GetCameraPicture(1, "1", c, remoteViews, false);
                                    cam1task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

                                }
                            };
                            // The picture task starts 4000 ms after the position task was started.
                            // Nothing waits for the position task to finish, so a slower one can
                            // still be running when the picture is requested.
                            handler.postDelayed(r, 4000);
                        } else {
                        remoteViews.setViewVisibility(R.id.pl1, View.VISIBLE);
                        // The 8x branch follows the same order as the other branch: make pl1
                        // visible, start the position task, then post the picture task with the
                        // same delay.
                        MyWidgetIntentReceiverAll.SetPosTask8x cam1pos = new MyWidgetIntentReceiverAll.SetPosTask8x("1", c, prefs.getString("cam1_p4", ""));
                        cam1pos.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

                        Handler handler = new Handler();
                        Runnable r = new Runnable() {
                            public void run() {

                                MyWidgetIntentReceiverAll.GetCameraPicture8x cam1task = new MyWidgetIntentReceiverAll.GetCameraPicture8x(1, "1", c, remoteViews, false);
                                cam1task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

                            }
                        };
                        handler.postDelayed(r, 4000);
                    }
                        break;
                    case "2":
                        // Camera 2 repeats the camera 1 steps with cam2 keys. Its picture still
                        // goes into the R.id.cam1 view, and only the cam2 button gets the g icon.
                        String imageInSD3 = context.getFilesDir() + "/cam2.png";
                        Bitmap bitmap2 = BitmapFactory.decodeFile(imageInSD3);
                        r.setImageViewBitmap(R.id.cam1, bitmap2);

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

                        if (prefs.getString("cam2_serie", "9").equals("9")) {
                            remoteViews.setViewVisibility(R.id.pl1, View.VISIBLE);
                            MyWidgetIntentReceiverAll.SetPosTask cam2pos = new MyWidgetIntentReceiverAll.SetPosTask("2", c, prefs.getString("cam2_p4", ""));
                            cam2pos.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

                            Handler handler = new Handler();
                            Runnable r = new Runnable() {
                                public void run() {

                                    // Despite the variable name, this request is for camera "2".
                                    MyWidgetIntentReceiverAll.GetCameraPicture cam1task = new MyWidgetIntentReceiverAll.GetCameraPicture(1, "2", c, remoteViews, false);
                                    cam1task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

                                }
                            };
                            handler.postDelayed(r, 4000);
                        } else {
                        remoteViews.setViewVisibility(R.id.pl1, View.VISIBLE);
                        MyWidgetIntentReceiverAll.SetPosTask8x cam2pos = new MyWidgetIntentReceiverAll.SetPosTask8x("2", c, prefs.getString("cam2_p4", ""));
                        cam2pos.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

                        Handler handler = new Handler();
                        Runnable r = new Runnable() {
                            public void run() {

                                MyWidgetIntentReceiverAll.GetCameraPicture8x cam2task = new MyWidgetIntentReceiverAll.GetCameraPicture8x(1, "2", c, remoteViews, false);
                                cam2task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

                            }
                        };
                        handler.postDelayed(r, 4000);}

                        break;
                    case "3":
                        // Camera 3 repeats the same steps with cam3.png and the cam3 keys.
                        String imageInSD5 = context.getFilesDir() + "/cam3.png";
                        Bitmap bitmap5 = BitmapFactory.decodeFile(imageInSD5);
                        r.setImageViewBitmap(R.id.cam1, bitmap5);

                        switch (prefs.getString("iconsize", "1")) {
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

                        if (prefs.getString("cam3_serie", "9").equals("9")) {
                            remoteViews.setViewVisibility(R.id.pl1, View.VISIBLE);
                            MyWidgetIntentReceiverAll.SetPosTask cam3pos = new MyWidgetIntentReceiverAll.SetPosTask("3", c, prefs.getString("cam3_p4", ""));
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
                        MyWidgetIntentReceiverAll.SetPosTask8x cam3pos = new MyWidgetIntentReceiverAll.SetPosTask8x("3", c, prefs.getString("cam3_p4", ""));
                        cam3pos.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

                        Handler handler = new Handler();
                        Runnable r = new Runnable() {
                            public void run() {

                                MyWidgetIntentReceiverAll.GetCameraPicture8x cam3task = new MyWidgetIntentReceiverAll.GetCameraPicture8x(1, "3", c, remoteViews, false);
                                cam3task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

                            }
                        };
                        handler.postDelayed(r, 4000);}

                        break;
                    case "4":

                        // Camera 4 repeats the same steps with cam4.png and the cam4 keys.
                        String imageInSD7 = context.getFilesDir() + "/cam4.png";
                        Bitmap bitmap7 = BitmapFactory.decodeFile(imageInSD7);
                        r.setImageViewBitmap(R.id.cam1, bitmap7);

                        switch (prefs.getString("iconsize", "1")) {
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

                        if (prefs.getString("cam4_serie", "9").equals("9")) {
                            remoteViews.setViewVisibility(R.id.pl1, View.VISIBLE);
                            MyWidgetIntentReceiverAll.SetPosTask cam4pos = new MyWidgetIntentReceiverAll.SetPosTask("4", c, prefs.getString("cam4_p4", ""));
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
                        MyWidgetIntentReceiverAll.SetPosTask8x cam4pos = new MyWidgetIntentReceiverAll.SetPosTask8x("4", c, prefs.getString("cam4_p4", ""));
                        cam4pos.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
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

        // Runs in every path, including when controloff is set or the demo check rejected the
        // camera. Each of p1 to p4 and ir is visible only if the active camera's matching
        // preference is non-empty. A cam_nr outside 1 to 4 records no visibility change.
        switch (prefs.getString("cam_nr", "1")){
            case "1":
                // For example, if cam1_p1 is unset it defaults to "", so p1 is hidden. Any stored
                // non-empty value makes it visible.
                if (prefs.getString("cam1_p1","").equals(""))
                    remoteViews.setViewVisibility(R.id.p1, View.INVISIBLE);
                else
                    remoteViews.setViewVisibility(R.id.p1, View.VISIBLE);
                if (prefs.getString("cam1_p2","").equals(""))
                    remoteViews.setViewVisibility(R.id.p2, View.INVISIBLE);
                else
                    remoteViews.setViewVisibility(R.id.p2, View.VISIBLE);
                if (prefs.getString("cam1_p3","").equals(""))
                    remoteViews.setViewVisibility(R.id.p3, View.INVISIBLE);
                else
                    remoteViews.setViewVisibility(R.id.p3, View.VISIBLE);
                if (prefs.getString("cam1_p4","").equals(""))
                    remoteViews.setViewVisibility(R.id.p4, View.INVISIBLE);
                else
                    remoteViews.setViewVisibility(R.id.p4, View.VISIBLE);
                if (prefs.getString("cam1_ir","").equals(""))
                    remoteViews.setViewVisibility(R.id.ir, View.INVISIBLE);
                else
                    remoteViews.setViewVisibility(R.id.ir, View.VISIBLE);

                break;
            case "2":
                if (prefs.getString("cam2_p1","").equals(""))
                    remoteViews.setViewVisibility(R.id.p1, View.INVISIBLE);
                else
                    remoteViews.setViewVisibility(R.id.p1, View.VISIBLE);
                if (prefs.getString("cam2_p2","").equals(""))
                    remoteViews.setViewVisibility(R.id.p2, View.INVISIBLE);
                else
                    remoteViews.setViewVisibility(R.id.p2, View.VISIBLE);
                if (prefs.getString("cam2_p3","").equals(""))
                    remoteViews.setViewVisibility(R.id.p3, View.INVISIBLE);
                else
                    remoteViews.setViewVisibility(R.id.p3, View.VISIBLE);
                if (prefs.getString("cam2_p4","").equals(""))
                    remoteViews.setViewVisibility(R.id.p4, View.INVISIBLE);
                else
                    remoteViews.setViewVisibility(R.id.p4, View.VISIBLE);
                if (prefs.getString("cam2_ir","").equals(""))
                    remoteViews.setViewVisibility(R.id.ir, View.INVISIBLE);
                else
                    remoteViews.setViewVisibility(R.id.ir, View.VISIBLE);

                break;
            case "3":
                if (prefs.getString("cam3_p1","").equals(""))
                    remoteViews.setViewVisibility(R.id.p1, View.INVISIBLE);
                else
                    remoteViews.setViewVisibility(R.id.p1, View.VISIBLE);
                if (prefs.getString("cam3_p2","").equals(""))
                    remoteViews.setViewVisibility(R.id.p2, View.INVISIBLE);
                else
                    remoteViews.setViewVisibility(R.id.p2, View.VISIBLE);
                if (prefs.getString("cam3_p3","").equals(""))
                    remoteViews.setViewVisibility(R.id.p3, View.INVISIBLE);
                else
                    remoteViews.setViewVisibility(R.id.p3, View.VISIBLE);
                if (prefs.getString("cam3_p4","").equals(""))
                    remoteViews.setViewVisibility(R.id.p4, View.INVISIBLE);
                else
                    remoteViews.setViewVisibility(R.id.p4, View.VISIBLE);
                if (prefs.getString("cam3_ir","").equals(""))
                    remoteViews.setViewVisibility(R.id.ir, View.INVISIBLE);
                else
                    remoteViews.setViewVisibility(R.id.ir, View.VISIBLE);

                break;
            case "4":
                if (prefs.getString("cam4_p1","").equals(""))
                    remoteViews.setViewVisibility(R.id.p1, View.INVISIBLE);
                else
                    remoteViews.setViewVisibility(R.id.p1, View.VISIBLE);
                if (prefs.getString("cam4_p2","").equals(""))
                    remoteViews.setViewVisibility(R.id.p2, View.INVISIBLE);
                else
                    remoteViews.setViewVisibility(R.id.p2, View.VISIBLE);
                if (prefs.getString("cam4_p3","").equals(""))
                    remoteViews.setViewVisibility(R.id.p3, View.INVISIBLE);
                else
                    remoteViews.setViewVisibility(R.id.p3, View.VISIBLE);
                if (prefs.getString("cam4_p4","").equals(""))
                    remoteViews.setViewVisibility(R.id.p4, View.INVISIBLE);
                else
                    remoteViews.setViewVisibility(R.id.p4, View.VISIBLE);
                if (prefs.getString("cam4_ir","").equals(""))
                    remoteViews.setViewVisibility(R.id.ir, View.INVISIBLE);
                else
                    remoteViews.setViewVisibility(R.id.ir, View.VISIBLE);

                break;
        }




        // The shadowing runnable variables are out of scope here, so r is the static field and
        // therefore the same RemoteViews as remoteViews.
        r.setOnClickPendingIntent(R.id.alarm_button, WidgetProviderLarge.AlarmButtonPendingIntent(context));
        r.setOnClickPendingIntent(R.id.cam1, WidgetProviderLarge.buildButtonPendingIntent(context));
        // A camera button gets its click intent only when that camera's preference is not "off",
        // which matches the ic_empty icon given to disabled slots. The alarm, cam1 view, settings,
        // ir and p1 to p4 intents are attached in every path.
        if (!prefs.getString("cam1","off").equals("off")) {
            r.setOnClickPendingIntent(R.id.cam1_button, WidgetProviderLarge.Cam1ButtonPendingIntent(context));
        }
        if (!prefs.getString("cam2","off").equals("off")) {
            r.setOnClickPendingIntent(R.id.cam2_button, WidgetProviderLarge.Cam2ButtonPendingIntent(context));
        }
        if (!prefs.getString("cam3","off").equals("off")) {
            r.setOnClickPendingIntent(R.id.cam3_button, WidgetProviderLarge.Cam3ButtonPendingIntent(context));
        }
        if (!prefs.getString("cam4","off").equals("off")) {
            r.setOnClickPendingIntent(R.id.cam4_button, WidgetProviderLarge.Cam4ButtonPendingIntent(context));
        }
        r.setOnClickPendingIntent(R.id.settings_button, WidgetProviderLarge.SettingsButtonPendingIntent(context));
        // The ir and preset buttons get click intents even when the visibility pass above hid
        // them.
        r.setOnClickPendingIntent(R.id.ir, WidgetProviderLarge.irButtonPendingIntent(context));
        r.setOnClickPendingIntent(R.id.p1, WidgetProviderLarge.pos1ButtonPendingIntent(context));
        r.setOnClickPendingIntent(R.id.p2, WidgetProviderLarge.pos2ButtonPendingIntent(context));
        r.setOnClickPendingIntent(R.id.p3, WidgetProviderLarge.pos3ButtonPendingIntent(context));
        r.setOnClickPendingIntent(R.id.p4, WidgetProviderLarge.pos4ButtonPendingIntent(context));

        // The push comes last, so every action recorded above is included. The delayed picture
        // tasks are created only after this push and receive the same RemoteViews object.
        WidgetProviderLarge.pushWidgetUpdate(context.getApplicationContext(), r);
    }

}
