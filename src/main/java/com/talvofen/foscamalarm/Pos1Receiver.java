/*
 * Handles the widget's position-one button broadcast by rebuilding the whole widget view and
 * sending it to the home screen. onReceive checks for one action string and hands off to a single
 * private method. That method reads the default shared preferences to set the background colour,
 * choose the icon sizes and highlight the selected camera. For that camera it starts a position
 * task on the thread-pool executor and uses a Handler to start a picture task a few seconds later,
 * with both tasks sharing the same RemoteViews. Preset and IR buttons appear only when their
 * preferences are set, click intents are bound again, and the result goes out through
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
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RemoteViews;
import android.widget.Toast;

/**
 *
 * Button Receiver Class, when small buttons are clicked
 *
 */
public class Pos1Receiver  extends BroadcastReceiver {
    /**
     * Context from the most recent broadcast, overwritten on every update; the delayed picture
     * tasks read this field when they run, not the value it held when they were scheduled.
     */
    public static Context c;
    /**
     * RemoteViews built by the most recent update; the click bindings and the final push go
     * through this field rather than through the local variable.
     */
    public static RemoteViews r;

    public static int clickCount = 0;
    /**
     * Suffix for the tracking label: " DEMO" in demo mode, otherwise empty, so the event reads
     * "Foscam DEMO" or "Foscam".
     */
    private String strdemo;

    @Override
    public void onReceive(Context context, Intent intent) {
        // Any other action is ignored, so nothing is rebuilt for broadcasts this receiver was not
        // meant to handle.
        if (intent.getAction().equals("com.javatechig.intent.action.UPDATE_POS1")) {
            c = context;
            updateWidgetPictureAndButtonListener(context);
        }
    }

    private void updateWidgetPictureAndButtonListener(Context context) {
        // A new RemoteViews is built on each call, so every view property the widget needs must be
        // set again below; anything left unset falls back to the layout's defaults when the update
        // is pushed.
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_layout);
        Log.e("Hub", "pos1receiver ");
        c = context;
        r = views;

        String cam_state = "";

        SharedPreferences prefs = PreferenceManager
                .getDefaultSharedPreferences(c);


        // demo is read from a static on MainActivity, so its value at the moment of the click
        // decides the label and the camera restriction below.
        if (MainActivity.demo) {
            strdemo = " DEMO";
        }else{
            strdemo = "";
        }
        // Tracking happens before the control-off and demo checks, so a click is recorded even
        // when no camera work follows.
        if (MainActivity.gotrace){
            MyTracer.getInstance().trackEvent("Foscam" + strdemo, "POS1", " cam");
        }
        // When controloff is set, the styling, icon and camera-task block is skipped entirely. The
        // preset visibility and click binding below still run, so the widget is still pushed, just
        // without a new picture or position move.
        if (MyWidgetIntentReceiver.controloff){

        } else {
            // In demo mode only camera "1" is allowed; any other selected camera shows a toast and
            // skips the styling and camera tasks, though the buttons are still rebound below.
            if (MainActivity.demo && !prefs.getString("cam_nr", "1").equals("1")){
                Toast.makeText(context, "Only in PRO version", Toast.LENGTH_SHORT).show();
            } else {
                ImageView mChart2 = new ImageView(context);
                mChart2.setTag(cam_state);

                // Hidden on every accepted click before the camera tasks start, so the update
                // pushed at the end never shows it.
                views.setViewVisibility(R.id.textView8, View.INVISIBLE);
                // The colour string is "#" + opacity + colour, giving ARGB hex. With the defaults
                // it is "#88050505": alpha 0x88 and RGB 050505. Both preferences must be hex of
                // the right length, or Color.parseColor throws IllegalArgumentException.
                views.setInt(R.id.imageView2, "setBackgroundColor", Color.parseColor("#" + prefs.getString("opacity", "88") + prefs.getString("color", "050505")));
                // iconsize picks one of three drawable sets: "1" for the 48 variants, "2" for the
                // 72 variants and "3" for the unsuffixed ones. Any other value matches no case and
                // leaves the layout's default image in place.
                switch(prefs.getString("iconsize", "1")) {
                    case "1":
                        views.setInt(R.id.cam1_button, "setImageResource", R.drawable.ic_1_48);
                        break;
                    case "2":
                        views.setInt(R.id.cam1_button, "setImageResource", R.drawable.ic_1_72);
                        break;
                    case "3":
                        views.setInt(R.id.cam1_button, "setImageResource", R.drawable.ic_1);
                        break;
                }

                // A camera whose preference is "off" gets the empty drawable, so its slot looks
                // blank; the same test later decides whether that button gets a click intent.
                if (prefs.getString("cam2", "off").equals("off")) {
                    views.setInt(R.id.cam2_button, "setImageResource", R.drawable.ic_empty );
                }else{
                    switch(prefs.getString("iconsize", "1")) {
                        case "1":
                            views.setInt(R.id.cam2_button, "setImageResource", R.drawable.ic_2_48);
                            break;
                        case "2":
                            views.setInt(R.id.cam2_button, "setImageResource", R.drawable.ic_2_72);
                            break;
                        case "3":
                            views.setInt(R.id.cam2_button, "setImageResource", R.drawable.ic_2);
                            break;
                    }
                }
                if (prefs.getString("cam3", "off").equals("off")) {
                    views.setInt(R.id.cam3_button, "setImageResource", R.drawable.ic_empty );
                }else{
                    switch(prefs.getString("iconsize", "1")) {
                        case "1":
                            views.setInt(R.id.cam3_button, "setImageResource", R.drawable.ic_3_48);
                            break;
                        case "2":
                            views.setInt(R.id.cam3_button, "setImageResource", R.drawable.ic_3_72);
                            break;
                        case "3":
                            views.setInt(R.id.cam3_button, "setImageResource", R.drawable.ic_3);
                            break;
                    }
                }
                if (prefs.getString("cam4", "off").equals("off")) {
                    views.setInt(R.id.cam4_button, "setImageResource", R.drawable.ic_empty );
                }else{
                    switch(prefs.getString("iconsize", "1")) {
                        case "1":
                            views.setInt(R.id.cam4_button, "setImageResource", R.drawable.ic_4_48);
                            break;
                        case "2":
                            views.setInt(R.id.cam4_button, "setImageResource", R.drawable.ic_4_72);
                            break;
                        case "3":
                            views.setInt(R.id.cam4_button, "setImageResource", R.drawable.ic_4);
                            break;
                    }
                }
                // The alarm and settings icons follow the same three-way size choice, with no case
                // for values outside "1" to "3".
                switch (prefs.getString("iconsize", "1")) {
                    case "1":
                        views.setInt(R.id.alarm_button, "setImageResource", R.drawable.ic_a_48);
                        views.setInt(R.id.settings_button, "setImageResource", R.drawable.ic_of_48);
                        break;
                    case "2":
                        views.setInt(R.id.alarm_button, "setImageResource", R.drawable.ic_a_72);
                        views.setInt(R.id.settings_button, "setImageResource", R.drawable.ic_of_72);
                        break;
                    case "3":
                        views.setInt(R.id.alarm_button, "setImageResource", R.drawable.ic_a);
                        views.setInt(R.id.settings_button, "setImageResource", R.drawable.ic_of);
                        break;

                }


                // The selected camera's branch runs after all the plain button icons are set, so
                // its highlighted "g" icon replaces the one set above for the same button. The
                // default "1" means camera 1 is used when no selection is stored. A value outside
                // "1" to "4" skips every camera task.
                switch(prefs.getString("cam_nr", "1")) {
                    case "1":
                        // The saved snapshot from the app's files directory is shown right away.
                        // BitmapFactory.decodeFile returns null if the file is missing or cannot
                        // be decoded.
                        String imageInSD1 = context.getFilesDir() + "/cam1.png";
                        Bitmap bitmap1 = BitmapFactory.decodeFile(imageInSD1);
                        views.setImageViewBitmap(R.id.cam1, bitmap1);

                        // Replaces the plain icon set earlier for this button, marking camera 1 as
                        // the active one at the chosen size.
                        switch (prefs.getString("iconsize", "1")) {
                            case "1":
                                views.setInt(R.id.cam1_button, "setImageResource", R.drawable.ic_1g_48);
                                break;
                            case "2":
                                views.setInt(R.id.cam1_button, "setImageResource", R.drawable.ic_1g_72);
                                break;
                            case "3":
                                views.setInt(R.id.cam1_button, "setImageResource", R.drawable.ic_1g);
                                break;
                        }
                        // cam1_serie decides which pair of task classes talks to the camera: "9"
                        // (also the default) selects SetPosTask and GetCameraPicture, and any
                        // other value selects the 8x variants.
                        if (prefs.getString("cam1_serie", "9").equals("9")) {
                            // pl1 is made visible in both serie branches of every camera case, so
                            // its visibility depends only on reaching this switch.
                            views.setViewVisibility(R.id.pl1, View.VISIBLE);

                            // The position task gets the camera number, the shared context and the
                            // stored cam1_p1 value, which is an empty string when nothing is
                            // saved.
                            MyWidgetIntentReceiverAll.SetPosTask cam1pos = new MyWidgetIntentReceiverAll.SetPosTask("1",c, prefs.getString("cam1_p1", ""));
                            // THREAD_POOL_EXECUTOR lets this task run alongside other AsyncTasks
                            // instead of waiting behind them on the default serial executor.
                            cam1pos.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                            // The Handler is bound to the looper of the thread running onReceive,
                            // so the Runnable below is posted back to that thread and starts the
                            // picture task from there.
                            Handler handler = new Handler();
                            Runnable r = new Runnable() {
                                public void run() {
                                    // The picture task gets the same RemoteViews instance that is
                                    // pushed at the end of this method, together with the camera
                                    // number "1", the first int argument 1 and false.
                                    MyWidgetIntentReceiverAll.GetCameraPicture  cam1task = new MyWidgetIntentReceiverAll.GetCameraPicture (1,"1", c, views,false);
                                    cam1task.executeOnExecutor (AsyncTask.THREAD_POOL_EXECUTOR);
                                }
                            };
                            // The picture task starts about 4000 ms after the position task was
                            // launched. Its start is not tied to the position task finishing; it
                            // is only a fixed delay.
                            handler.postDelayed(r, 4000);

                        }else {
                            views.setViewVisibility(R.id.pl1, View.VISIBLE);

                            // Same sequence as the "9" branch, but with the 8x position and
                            // picture classes and the same cam1_p1 value.
                            MyWidgetIntentReceiverAll.SetPosTask8x cam1pos = new MyWidgetIntentReceiverAll.SetPosTask8x("1",c, prefs.getString("cam1_p1", ""));
                            cam1pos.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                            Handler handler = new Handler();
                            Runnable r = new Runnable() {
                                public void run() {
                                    MyWidgetIntentReceiverAll.GetCameraPicture8x  cam1task = new MyWidgetIntentReceiverAll.GetCameraPicture8x (1,"1", c, views,false);
                                    cam1task.executeOnExecutor (AsyncTask.THREAD_POOL_EXECUTOR);
                                }
                            };
                            handler.postDelayed(r, 4000);

                        }


                        break;
                    case "2":
                        // Camera 2's snapshot is shown in the same R.id.cam1 image view, which
                        // serves as the single picture area whichever camera is selected.
                        Bitmap bitmap = BitmapFactory.decodeFile(context.getFilesDir() + "/cam2.png");
                        views.setImageViewBitmap(R.id.cam1, bitmap);

                        switch (prefs.getString("iconsize", "1")) {
                            case "1":
                                views.setInt(R.id.cam2_button, "setImageResource", R.drawable.ic_2g_48);
                                break;
                            case "2":
                                views.setInt(R.id.cam2_button, "setImageResource", R.drawable.ic_2g_72);
                                break;
                            case "3":
                                views.setInt(R.id.cam2_button, "setImageResource", R.drawable.ic_2g);
                                break;
                        }

                        // Cameras 2 to 4 repeat camera 1's logic with their own preference keys
                        // (camN_serie, camN_p1) and their own button icon.
                        if (prefs.getString("cam2_serie", "9").equals("9")) {

                            views.setViewVisibility(R.id.pl1, View.VISIBLE);

                            MyWidgetIntentReceiverAll.SetPosTask cam2pos = new MyWidgetIntentReceiverAll.SetPosTask("2", c , prefs.getString("cam2_p1", ""));
                            cam2pos.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                            Handler handler = new Handler();
                            Runnable r = new Runnable() {
                                public void run() {
                                    // The camera number passed here is "2", while the first int
                                    // argument stays 1 as in every other branch.
                                    MyWidgetIntentReceiverAll.GetCameraPicture  cam1task = new MyWidgetIntentReceiverAll.GetCameraPicture (1, "2",  c , views,false);
                                    cam1task.executeOnExecutor (AsyncTask.THREAD_POOL_EXECUTOR);
                                }
                            };
                            handler.postDelayed(r, 4000);

                        }else {
                            views.setViewVisibility(R.id.pl1, View.VISIBLE);

                            MyWidgetIntentReceiverAll.SetPosTask8x cam2pos = new MyWidgetIntentReceiverAll.SetPosTask8x("2",c, prefs.getString("cam2_p1", ""));
                            cam2pos.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                            Handler handler = new Handler();
                            Runnable r = new Runnable() {
                                public void run() {
                                    MyWidgetIntentReceiverAll.GetCameraPicture8x  cam2task = new MyWidgetIntentReceiverAll.GetCameraPicture8x (1,"2", c, views,false);
                                    cam2task.executeOnExecutor (AsyncTask.THREAD_POOL_EXECUTOR);
                                }
                            };
                            handler.postDelayed(r, 4000);


                        }



                        break;
                    case "3":
                        // Camera 3 follows the same path: cached picture, highlighted icon, then a
                        // position task and a picture task delayed by 4000 ms.
                        Bitmap bitmap3 = BitmapFactory.decodeFile(context.getFilesDir() + "/cam3.png");
                        views.setImageViewBitmap(R.id.cam1, bitmap3);
                        switch (prefs.getString("iconsize", "1")) {
                            case "1":
                                views.setInt(R.id.cam3_button, "setImageResource", R.drawable.ic_3g_48);
                                break;
                            case "2":
                                views.setInt(R.id.cam3_button, "setImageResource", R.drawable.ic_3g_72);
                                break;
                            case "3":
                                views.setInt(R.id.cam3_button, "setImageResource", R.drawable.ic_3g);
                                break;
                        }
                        if (prefs.getString("cam3_serie", "9").equals("9")) {

                            views.setViewVisibility(R.id.pl1, View.VISIBLE);

                            MyWidgetIntentReceiverAll.SetPosTask cam3pos = new MyWidgetIntentReceiverAll.SetPosTask("3", c , prefs.getString("cam3_p1", ""));
                            cam3pos.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                            Handler handler = new Handler();
                            Runnable r = new Runnable() {
                                public void run() {
                                    MyWidgetIntentReceiverAll.GetCameraPicture  cam3task = new MyWidgetIntentReceiverAll.GetCameraPicture (1, "3",  c , views,false);
                                    cam3task.executeOnExecutor (AsyncTask.THREAD_POOL_EXECUTOR);
                                }
                            };
                            handler.postDelayed(r, 4000);

                        }else {

                            views.setViewVisibility(R.id.pl1, View.VISIBLE);

                            MyWidgetIntentReceiverAll.SetPosTask8x cam3ir = new MyWidgetIntentReceiverAll.SetPosTask8x("3",c, prefs.getString("cam3_p1", ""));
                            cam3ir.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                            Handler handler = new Handler();
                            Runnable r = new Runnable() {
                                public void run() {
                                    MyWidgetIntentReceiverAll.GetCameraPicture8x  cam3task = new MyWidgetIntentReceiverAll.GetCameraPicture8x (1,"3", c, views,false);
                                    cam3task.executeOnExecutor (AsyncTask.THREAD_POOL_EXECUTOR);
                                }
                            };
                            handler.postDelayed(r, 4000);

                        }

                        break;
                    case "4":
                        // Camera 4 follows the same path, except that both of its serie branches
                        // wait 2000 ms before starting the picture task.
                        Bitmap bitmap4 = BitmapFactory.decodeFile(context.getFilesDir() + "/cam4.png");
                        views.setImageViewBitmap(R.id.cam1, bitmap4);
                        switch (prefs.getString("iconsize", "1")) {
                            case "1":
                                views.setInt(R.id.cam4_button, "setImageResource", R.drawable.ic_4g_48);
                                break;
                            case "2":
                                views.setInt(R.id.cam4_button, "setImageResource", R.drawable.ic_4g_72);
                                break;
                            case "3":
                                views.setInt(R.id.cam4_button, "setImageResource", R.drawable.ic_4g);
                                break;
                        }
                        if (prefs.getString("cam4_serie", "9").equals("9")) {

                            views.setViewVisibility(R.id.pl1, View.VISIBLE);

                            MyWidgetIntentReceiverAll.SetPosTask cam4pos = new MyWidgetIntentReceiverAll.SetPosTask("4",c, prefs.getString("cam4_p1", ""));
                            cam4pos.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                            Handler handler = new Handler();
                            Runnable r = new Runnable() {
                                public void run() {
                                    MyWidgetIntentReceiverAll.GetCameraPicture  cam4task = new MyWidgetIntentReceiverAll.GetCameraPicture (1,"4", c, views,false);
                                    cam4task.executeOnExecutor (AsyncTask.THREAD_POOL_EXECUTOR);
                                }
                            };
                            // 2000 ms here, compared with 4000 ms for cameras 1 to 3.
                            handler.postDelayed(r, 2000);

                        }else {

                            views.setViewVisibility(R.id.pl1, View.VISIBLE);

                            MyWidgetIntentReceiverAll.SetPosTask8x cam4ir = new MyWidgetIntentReceiverAll.SetPosTask8x("4",c, prefs.getString("cam4_p1", ""));
                            cam4ir.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                            Handler handler = new Handler();
                            Runnable r = new Runnable() {
                                public void run() {
                                    MyWidgetIntentReceiverAll.GetCameraPicture8x  cam4task = new MyWidgetIntentReceiverAll.GetCameraPicture8x (1,"4", c, views,false);
                                    cam4task.executeOnExecutor (AsyncTask.THREAD_POOL_EXECUTOR);
                                }
                            };
                            handler.postDelayed(r, 2000);

                        }




                        break;

                }
            }
        }
        // This switch runs outside the control-off and demo checks, so the preset and IR buttons
        // are updated on every accepted broadcast. For example, with cam_nr "2" and only cam2_p1
        // and cam2_ir stored, p1 and ir are visible while p2, p3 and p4 are hidden.
        switch(prefs.getString("cam_nr", "1")) {
            case "1":
                // An empty or missing preset value hides its button, and any non-empty string
                // shows it. The stored value itself is not checked here.
                if (prefs.getString("cam1_p1", "").equals("")) {
                    views.setViewVisibility(R.id.p1, View.INVISIBLE);
                }else{
                    views.setViewVisibility(R.id.p1, View.VISIBLE);
                }
                if (prefs.getString("cam1_p2", "").equals("")) {
                    views.setViewVisibility(R.id.p2, View.INVISIBLE);
                }else{
                    views.setViewVisibility(R.id.p2, View.VISIBLE);
                }
                if (prefs.getString("cam1_p3", "").equals("")) {
                    views.setViewVisibility(R.id.p3, View.INVISIBLE);
                }else{
                    views.setViewVisibility(R.id.p3, View.VISIBLE);
                }
                if (prefs.getString("cam1_p4", "").equals("")) {
                    views.setViewVisibility(R.id.p4, View.INVISIBLE);
                }else{
                    views.setViewVisibility(R.id.p4, View.VISIBLE);
                }
                // The IR button follows the same rule, keyed on camN_ir for the selected camera.
                if (prefs.getString("cam1_ir", "").equals("")) {
                    views.setViewVisibility(R.id.ir, View.INVISIBLE);
                }else{
                    views.setViewVisibility(R.id.ir, View.VISIBLE);
                }


                break;

            case "2":
                if (prefs.getString("cam2_p1", "").equals("")) {
                    views.setViewVisibility(R.id.p1, View.INVISIBLE);
                }else{
                    views.setViewVisibility(R.id.p1, View.VISIBLE);
                }
                if (prefs.getString("cam2_p2", "").equals("")) {
                    views.setViewVisibility(R.id.p2, View.INVISIBLE);
                }else{
                    views.setViewVisibility(R.id.p2, View.VISIBLE);
                }
                if (prefs.getString("cam2_p3", "").equals("")) {
                    views.setViewVisibility(R.id.p3, View.INVISIBLE);
                }else{
                    views.setViewVisibility(R.id.p3, View.VISIBLE);
                }
                if (prefs.getString("cam2_p4", "").equals("")) {
                    views.setViewVisibility(R.id.p4, View.INVISIBLE);
                }else{
                    views.setViewVisibility(R.id.p4, View.VISIBLE);
                }
                if (prefs.getString("cam2_ir", "").equals("")) {
                    views.setViewVisibility(R.id.ir, View.INVISIBLE);
                }else{
                    views.setViewVisibility(R.id.ir, View.VISIBLE);
                }

                break;

            case "3":
                if (prefs.getString("cam3_p1", "").equals("")) {
                    views.setViewVisibility(R.id.p1, View.INVISIBLE);
                }else{
                    views.setViewVisibility(R.id.p1, View.VISIBLE);
                }
                if (prefs.getString("cam3_p2", "").equals("")) {
                    views.setViewVisibility(R.id.p2, View.INVISIBLE);
                }else{
                    views.setViewVisibility(R.id.p2, View.VISIBLE);
                }
                if (prefs.getString("cam3_p3", "").equals("")) {
                    views.setViewVisibility(R.id.p3, View.INVISIBLE);
                }else{
                    views.setViewVisibility(R.id.p3, View.VISIBLE);
                }
                if (prefs.getString("cam3_p4", "").equals("")) {
                    views.setViewVisibility(R.id.p4, View.INVISIBLE);
                }else{
                    views.setViewVisibility(R.id.p4, View.VISIBLE);
                }
                if (prefs.getString("cam3_ir", "").equals("")) {
                    views.setViewVisibility(R.id.ir, View.INVISIBLE);
                }else{
                    views.setViewVisibility(R.id.ir, View.VISIBLE);
                }

                break;

            case "4":
                if (prefs.getString("cam4_p1", "").equals("")) {
                    views.setViewVisibility(R.id.p1, View.INVISIBLE);
                }else{
                    views.setViewVisibility(R.id.p1, View.VISIBLE);
                }
                if (prefs.getString("cam4_p2", "").equals("")) {
                    views.setViewVisibility(R.id.p2, View.INVISIBLE);
                }else{
                    views.setViewVisibility(R.id.p2, View.VISIBLE);
                }
                if (prefs.getString("cam4_p3", "").equals("")) {
                    views.setViewVisibility(R.id.p3, View.INVISIBLE);
                }else{
                    views.setViewVisibility(R.id.p3, View.VISIBLE);
                }
                if (prefs.getString("cam4_p4", "").equals("")) {
                    views.setViewVisibility(R.id.p4, View.INVISIBLE);
                }else{
                    views.setViewVisibility(R.id.p4, View.VISIBLE);
                }
                if (prefs.getString("cam4_ir", "").equals("")) {
                    views.setViewVisibility(R.id.ir, View.INVISIBLE);
                }else{
                    views.setViewVisibility(R.id.ir, View.VISIBLE);
                }

                break;

        }

        // Clicks are bound on the shared r field, which holds this call's views, after all view
        // properties are set, so they are pushed in the same update.
        r.setOnClickPendingIntent(R.id.alarm_button, WidgetProviderLarge.AlarmButtonPendingIntent(context));
        // The picture area gets a click intent from WidgetProviderLarge.buildButtonPendingIntent,
        // separate from the numbered camera buttons.
        r.setOnClickPendingIntent(R.id.cam1, WidgetProviderLarge.buildButtonPendingIntent(context));
        // Camera buttons get click intents only when their preference is not "off", matching the
        // icons set earlier, which leaves blank slots without a click intent.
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
        // The settings, IR and four preset buttons are always bound, including those hidden by the
        // visibility switch above.
        r.setOnClickPendingIntent(R.id.settings_button, WidgetProviderLarge.SettingsButtonPendingIntent(context));
        r.setOnClickPendingIntent(R.id.ir, WidgetProviderLarge.irButtonPendingIntent(context));
        // p1 is bound through WidgetProviderLarge.pos1ButtonPendingIntent, the same way as p2 to
        // p4 below it.
        r.setOnClickPendingIntent(R.id.p1, WidgetProviderLarge.pos1ButtonPendingIntent(context));
        r.setOnClickPendingIntent(R.id.p2, WidgetProviderLarge.pos2ButtonPendingIntent(context));
        r.setOnClickPendingIntent(R.id.p3, WidgetProviderLarge.pos3ButtonPendingIntent(context));
        r.setOnClickPendingIntent(R.id.p4, WidgetProviderLarge.pos4ButtonPendingIntent(context));

        // The final push uses the application context and the RemoteViews built here; the delayed
        // picture tasks hold the same views and run after this push.
        WidgetProviderLarge.pushWidgetUpdate(context.getApplicationContext(), r);

    }

}
