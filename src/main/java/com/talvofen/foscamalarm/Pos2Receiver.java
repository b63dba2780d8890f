/*
 * Moves the camera chosen in preferences to its second preset position and redraws the large
 * home-screen widget around it when a specific broadcast arrives. onReceive filters on one action
 * and calls updateWidgetPictureAndButtonListener. That method builds a fresh RemoteViews from
 * widget_layout, restyles the buttons from shared preferences and shows the cached snapshot. It
 * then starts a move task and, four seconds later, a picture task, both from
 * MyWidgetIntentReceiverAll. Finally it sets which preset and IR buttons are visible, attaches the
 * click intents and pushes the views through WidgetProviderLarge.pushWidgetUpdate. The static
 * fields c and r hold the latest context and views, and the delayed picture task reads c only when
 * it runs.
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

import com.talvofen.foscamalarm.MyWidgetIntentReceiverAll.GetCameraPicture;
import com.talvofen.foscamalarm.MyWidgetIntentReceiverAll.GetCameraPicture8x;

/**
 * Each broadcast rebuilds the whole widget from preferences instead of changing the views sent by
 * an earlier update, so any setting that is not reapplied here is not carried over.
 */
public class Pos2Receiver extends BroadcastReceiver {
    /**
     * Suffix for the tracker category. It is recomputed on every update: " DEMO" when
     * MainActivity.demo is set, otherwise empty.
     */
    private String strdemo;
    public static int clickCount = 0;
    /**
     * Context of the most recent broadcast, assigned in both onReceive and the update method.
     * Because each broadcast overwrites it, a picture runnable still waiting from an earlier
     * broadcast uses whichever context arrived last.
     */
    public static Context c;
    /**
     * RemoteViews of the current update. It is assigned the same object as the local remoteViews,
     * so calls made through either name change the single set of views that is pushed at the end.
     */
    public static RemoteViews r;

    /**
     * Public no-argument constructor, so the system can instantiate the receiver from the
     * manifest.
     */
    public Pos2Receiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Only this action triggers a redraw. Any other action delivered here is ignored and the
        // widget keeps its previous views.
        if(intent.getAction().equals("com.javatechig.intent.action.UPDATE_POS2")) {
            c = context;
            updateWidgetPictureAndButtonListener(context);


        }

    }

    /**
     * Builds the full widget state in a fixed order: icon style, the selected camera's snapshot,
     * the move command and the delayed refresh, then preset visibility, then click intents, then a
     * single push. Visibility and click wiring run even when the restyle and move are skipped.
     */
    private void updateWidgetPictureAndButtonListener(Context context) {

        // A new RemoteViews carries none of the earlier updates' settings, so every icon,
        // visibility and click intent the widget needs must be set again below.
        RemoteViews remoteViews =
                new RemoteViews( context.getPackageName(), R.layout.widget_layout );
        Log.e("Hub", "pos2receiver ");

        String alarm_string = "";
        c = context;
        r = remoteViews;
        SharedPreferences prefs = PreferenceManager
                .getDefaultSharedPreferences(c);
        if (MainActivity.demo) {
            strdemo = " DEMO";
        } else {
            strdemo = "";
        }

        // The event is tracked only while MainActivity.gotrace is on. The category carries the
        // demo suffix, for example "Foscam DEMO".
        if (MainActivity.gotrace)
            MyTracer.getInstance().trackEvent("Foscam" + strdemo, "POS2" , " cam");

        // When MyWidgetIntentReceiver.controloff is set, the restyle, snapshot and camera move are
        // skipped. The preset visibility, the click intents and the push after this block still
        // run.
        if(!MyWidgetIntentReceiver.controloff) {


            // In demo mode only camera 1 can be moved. For any other selected camera a toast is
            // shown, the restyle and move are skipped, and the widget is still pushed afterwards.
            // cam_nr defaults to "1", so an unset preference counts as camera 1.
            if (MainActivity.demo && !prefs.getString("cam_nr", "1").equals("1")) {
                Toast.makeText(context, "Only in PRO version", Toast.LENGTH_SHORT).show();
            } else {


                ImageView mChart2 = new ImageView(context);
                mChart2.setTag(alarm_string);


                r.setViewVisibility(R.id.textView8, View.INVISIBLE);
                // The colour string is "#" followed by the opacity and color preferences. With the
                // defaults it becomes "#88050505": alpha 0x88 over RGB 050505. Color.parseColor
                // throws IllegalArgumentException unless the result is a valid 6- or 8-digit hex
                // colour, so both preferences must remain hex digits.
                r.setInt(R.id.imageView2, "setBackgroundColor", Color.parseColor("#" + prefs.getString("opacity", "88") + prefs.getString("color", "050505")));
                // iconsize "1" selects the _48 drawables, "2" the _72 ones and "3" the unsuffixed
                // ones. There is no default branch, so any other value leaves the button with the
                // layout's own image. The same mapping is repeated for every button below.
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
                // Cameras 2 to 4 show ic_empty when their preference is "off", which is also the
                // default when it is unset, so an unconfigured slot appears blank. Camera 1's icon
                // is drawn without this check.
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
                // The alarm and settings buttons follow the same size mapping. They have no off
                // state, so they are always drawn.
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
                // Handles only the camera selected by cam_nr. A value outside "1" to "4" matches
                // no case, so no snapshot is shown and no move or refresh is started.
                switch (prefs.getString("cam_nr", "1")) {
                    case "1":
                        // Shows the last snapshot saved as cam1.png in the app's private files
                        // directory while the camera moves. BitmapFactory.decodeFile returns null
                        // when the file is missing or cannot be decoded. In every case the image
                        // goes into R.id.cam1, the main picture view, whatever the camera number.
                        String imageInSD = context.getFilesDir() + "/cam1.png";
                        Bitmap bitmap = BitmapFactory.decodeFile(imageInSD);
                        r.setImageViewBitmap(R.id.cam1, bitmap);
                        // The selected camera's button is switched to its "g" drawable in the same
                        // size. This must come after the generic icon code above, which would
                        // otherwise overwrite the highlight.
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
                        // camN_serie picks the task family: the default "9" uses SetPosTask and
                        // GetCameraPicture, and any other value uses the 8x variants. Both
                        // branches send the camN_p2 preference, which is the empty string when
                        // nothing is stored.
                        if (prefs.getString("cam1_serie", "9").equals("9")) {
                            remoteViews.setViewVisibility(R.id.pl1, View.VISIBLE);
                            MyWidgetIntentReceiverAll.SetPosTask cam1pos = new MyWidgetIntentReceiverAll.SetPosTask("1", c, prefs.getString("cam1_p2", ""));
                            // Runs on AsyncTask's shared thread pool, so the move request does not
                            // queue behind tasks started with plain execute, which share one
                            // serial executor.
                            cam1pos.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{});

                            // Refresh the picture once the camera has moved
                            Handler h = new Handler();
                            // This local Runnable named r shadows the static RemoteViews field r,
                            // but only inside this block. postDelayed below therefore posts the
                            // runnable, and after the block r again means the RemoteViews. The
                            // runnable captures the effectively final remoteViews, which is the
                            // same views object, together with the static c.
                            Runnable r = new Runnable() {
                                public void run() {
                                    GetCameraPicture cam1task = new GetCameraPicture(1, "1", c, remoteViews,false);
                                    cam1task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{});

                                }
                            };
                            // new Handler() binds to the looper of the thread running onReceive,
                            // which is the main thread for a broadcast receiver. The picture task
                            // therefore starts there after a fixed 4000 ms, whether or not the
                            // move has finished.
                            h.postDelayed(r, 4000);
                        } else {
                            remoteViews.setViewVisibility(R.id.pl1, View.VISIBLE);
                            // Same steps as the "9" branch, using the 8x move task and later the
                            // 8x picture task. pl1 is made visible first here too.
                            MyWidgetIntentReceiverAll.SetPosTask8x cam1pos = new MyWidgetIntentReceiverAll.SetPosTask8x("1", c, prefs.getString("cam1_p2", ""));

                            cam1pos.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{});
                            Handler h = new Handler();
                            Runnable r = new Runnable() {
                                public void run() {
                                    GetCameraPicture8x cam1task = new MyWidgetIntentReceiverAll.GetCameraPicture8x(1, "1", c, remoteViews, false);
                                    cam1task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{});
                                }
                            };
                            h.postDelayed(r, 4000);


                        }

                        // Without this break, execution would fall into case "2" and also load
                        // cam2.png and start a second move for camera 2.
                        break;

                    // Cases "2" to "4" repeat case "1" with the camera number changed in camN.png,
                    // camN_button, camN_serie and camN_p2. The number string passed to each task
                    // also changes, while the leading 1 passed to the picture task stays the same.
                    case "2":
                        // imageInSD and bitmap are assigned here, not declared again. Every case
                        // of a switch shares one scope, so the declarations in case "1" are
                        // visible in the later cases.
                        imageInSD = context.getFilesDir() + "/cam2.png";
                        bitmap = BitmapFactory.decodeFile(imageInSD);
                        r.setImageViewBitmap(R.id.cam1, bitmap);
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
                            MyWidgetIntentReceiverAll.SetPosTask cam2pos = new MyWidgetIntentReceiverAll.SetPosTask("2", c, prefs.getString("cam2_p2", ""));

                            cam2pos.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{});

                            Handler h = new Handler();
                            Runnable r = new Runnable() {
                                public void run() {
                                    GetCameraPicture cam1task = new GetCameraPicture(1, "2", c, remoteViews,false);
                                    cam1task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{});
                                }
                            };
                            h.postDelayed(r, 4000);
                        } else {
                            // The 8x branch for camera 2 mirrors camera 1's: the move is sent at
                            // once and GetCameraPicture8x is posted 4000 ms later with the same
                            // remoteViews.
                            remoteViews.setViewVisibility(R.id.pl1, View.VISIBLE);
                            MyWidgetIntentReceiverAll.SetPosTask8x cam2pos = new MyWidgetIntentReceiverAll.SetPosTask8x("2", c, prefs.getString("cam2_p2", ""));

                            cam2pos.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{});
                            Handler h = new Handler();
                            Runnable r = new Runnable() {
                                public void run() {
                                    GetCameraPicture8x cam2task = new GetCameraPicture8x(1, "2", c, remoteViews,false);
                                    cam2task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{});
                                }


                            };
                            h.postDelayed(r, 4000);


                        }

                        break;
                    case "3":
                        imageInSD = context.getFilesDir() + "/cam3.png";
                        bitmap = BitmapFactory.decodeFile(imageInSD);

                        r.setImageViewBitmap(R.id.cam1, bitmap);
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
                        // Camera 3 follows the same serie rule. Its default "9" selects the
                        // SetPosTask path with the cam3_p2 value.
                        if (prefs.getString("cam3_serie", "9").equals("9")) {
                            remoteViews.setViewVisibility(R.id.pl1, View.VISIBLE);
                            MyWidgetIntentReceiverAll.SetPosTask cam3pos = new MyWidgetIntentReceiverAll.SetPosTask("3", c, prefs.getString("cam3_p2", ""));

                            cam3pos.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{});

                            Handler h = new Handler();
                            Runnable r = new Runnable() {
                                public void run() {
                                    GetCameraPicture cam3task = new GetCameraPicture(1, "3", c, remoteViews,false);
                                    cam3task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{});
                                }
                            };
                            h.postDelayed(r, 4000);
                        } else {
                            remoteViews.setViewVisibility(R.id.pl1, View.VISIBLE);
                            MyWidgetIntentReceiverAll.SetPosTask8x cam3ir = new MyWidgetIntentReceiverAll.SetPosTask8x("3", c, prefs.getString("cam3_p2", ""));

                            cam3ir.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{});
                            Handler h = new Handler();
                            Runnable r = new Runnable() {
                                public void run() {
                                    GetCameraPicture8x cam3task = new GetCameraPicture8x(1, "3", c, remoteViews,false);
                                    cam3task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{});
                                }


                            };
                            h.postDelayed(r, 4000);


                        }

                        break;
                    // Camera 4 loads cam4.png into the same R.id.cam1 view and highlights
                    // cam4_button.
                    case "4":
                        imageInSD = context.getFilesDir() + "/cam4.png";
                        bitmap = BitmapFactory.decodeFile(imageInSD);

                        r.setImageViewBitmap(R.id.cam1, bitmap);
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
                            MyWidgetIntentReceiverAll.SetPosTask cam4pos = new MyWidgetIntentReceiverAll.SetPosTask("4", c, prefs.getString("cam4_p2", ""));

                            cam4pos.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{});

                            Handler h = new Handler();
                            Runnable r = new Runnable() {
                                public void run() {
                                    GetCameraPicture cam4task = new GetCameraPicture(1, "4", c, remoteViews,false);
                                    cam4task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{});
                                }
                            };
                            h.postDelayed(r, 4000);
                        } else {
                            remoteViews.setViewVisibility(R.id.pl1, View.VISIBLE);
                            MyWidgetIntentReceiverAll.SetPosTask8x cam4ir = new MyWidgetIntentReceiverAll.SetPosTask8x("4", c, prefs.getString("cam4_p2", ""));

                            cam4ir.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{});
                            Handler h = new Handler();
                            Runnable r = new Runnable() {
                                public void run() {
                                    GetCameraPicture8x cam4task = new GetCameraPicture8x(1, "4", c, remoteViews,false);
                                    cam4task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{});
                                }


                            };
                            h.postDelayed(r, 4000);

                        }

                        break;

                }
            }
        }
        // This switch runs even when controloff is set or the demo toast was shown. Each preset
        // button p1 to p4 and the ir button is shown only when the selected camera's camN_pK or
        // camN_ir preference is non-empty; for example, with cam2_p3 unset, p3 is hidden.
        // INVISIBLE keeps the button's space in the layout, so the remaining buttons do not shift.
        switch (prefs.getString("cam_nr", "1")) {
            case "1":
                if (prefs
                        .getString("cam1_p1", "")
                        .equals(""))
                    remoteViews.setViewVisibility(R.id.p1, View.INVISIBLE);
                else
                    remoteViews.setViewVisibility(R.id.p1, View.VISIBLE);

                if (prefs
                        .getString("cam1_p2", "")
                        .equals(""))
                    remoteViews.setViewVisibility(R.id.p2, View.INVISIBLE);
                else
                    remoteViews.setViewVisibility(R.id.p2, View.VISIBLE);

                if (prefs
                        .getString("cam1_p3", "")
                        .equals(""))
                    remoteViews.setViewVisibility(R.id.p3, View.INVISIBLE);
                else
                    remoteViews.setViewVisibility(R.id.p3, View.VISIBLE);

                if (prefs
                        .getString("cam1_p4", "")
                        .equals(""))
                    remoteViews.setViewVisibility(R.id.p4, View.INVISIBLE);
                else
                    remoteViews.setViewVisibility(R.id.p4, View.VISIBLE);

                if (prefs
                        .getString("cam1_ir", "")
                        .equals(""))
                    remoteViews.setViewVisibility(R.id.ir, View.INVISIBLE);
                else
                    remoteViews.setViewVisibility(R.id.ir, View.VISIBLE);
                break;
            // Camera 2 applies the same rule using the cam2_ preference keys.
            case "2":
                if (prefs
                        .getString("cam2_p1", "")
                        .equals(""))
                    remoteViews.setViewVisibility(R.id.p1, View.INVISIBLE);
                else
                    remoteViews.setViewVisibility(R.id.p1, View.VISIBLE);

                if (prefs
                        .getString("cam2_p2", "")
                        .equals(""))
                    remoteViews.setViewVisibility(R.id.p2, View.INVISIBLE);
                else
                    remoteViews.setViewVisibility(R.id.p2, View.VISIBLE);

                if (prefs
                        .getString("cam2_p3", "")
                        .equals(""))
                    remoteViews.setViewVisibility(R.id.p3, View.INVISIBLE);
                else
                    remoteViews.setViewVisibility(R.id.p3, View.VISIBLE);

                if (prefs
                        .getString("cam2_p4", "")
                        .equals(""))
                    remoteViews.setViewVisibility(R.id.p4, View.INVISIBLE);
                else
                    remoteViews.setViewVisibility(R.id.p4, View.VISIBLE);

                if (prefs
                        .getString("cam2_ir", "")
                        .equals(""))
                    remoteViews.setViewVisibility(R.id.ir, View.INVISIBLE);
                else
                    remoteViews.setViewVisibility(R.id.ir, View.VISIBLE);
                break;
            case "3":
                if (prefs
                        .getString("cam3_p1", "")
                        .equals(""))
                    remoteViews.setViewVisibility(R.id.p1, View.INVISIBLE);
                else
                    remoteViews.setViewVisibility(R.id.p1, View.VISIBLE);

                if (prefs
                        .getString("cam3_p2", "")
                        .equals(""))
                    remoteViews.setViewVisibility(R.id.p2, View.INVISIBLE);
                else
                    remoteViews.setViewVisibility(R.id.p2, View.VISIBLE);

                if (prefs
                        .getString("cam3_p3", "")
                        .equals(""))
                    remoteViews.setViewVisibility(R.id.p3, View.INVISIBLE);
                else
                    remoteViews.setViewVisibility(R.id.p3, View.VISIBLE);

                if (prefs
                        .getString("cam3_p4", "")
                        .equals(""))
                    remoteViews.setViewVisibility(R.id.p4, View.INVISIBLE);
                else
                    remoteViews.setViewVisibility(R.id.p4, View.VISIBLE);

                if (prefs
                        .getString("cam3_ir", "")
                        .equals(""))
                    remoteViews.setViewVisibility(R.id.ir, View.INVISIBLE);
                else
                    remoteViews.setViewVisibility(R.id.ir, View.VISIBLE);
                break;

            case "4":
                if (prefs
                        .getString("cam4_p1", "")
                        .equals(""))
                    remoteViews.setViewVisibility(R.id.p1, View.INVISIBLE);
                else
                    remoteViews.setViewVisibility(R.id.p1, View.VISIBLE);

                if (prefs
                        .getString("cam4_p2", "")
                        .equals(""))
                    remoteViews.setViewVisibility(R.id.p2, View.INVISIBLE);
                else
                    remoteViews.setViewVisibility(R.id.p2, View.VISIBLE);

                if (prefs
                        .getString("cam4_p3", "")
                        .equals(""))
                    remoteViews.setViewVisibility(R.id.p3, View.INVISIBLE);
                else
                    remoteViews.setViewVisibility(R.id.p3, View.VISIBLE);

                if (prefs
                        .getString("cam4_p4", "")
                        .equals(""))
                    remoteViews.setViewVisibility(R.id.p4, View.INVISIBLE);
                else
                    remoteViews.setViewVisibility(R.id.p4, View.VISIBLE);

                if (prefs
                        .getString("cam4_ir", "")
                        .equals(""))
                    remoteViews.setViewVisibility(R.id.ir, View.INVISIBLE);
                else
                    remoteViews.setViewVisibility(R.id.ir, View.VISIBLE);
                break;

        }
        // Click intents are attached again on every update because the RemoteViews is new. The
        // alarm, main picture, settings, ir and p1 to p4 buttons are always wired, including when
        // a preset or ir button is hidden.
        r.setOnClickPendingIntent(
                R.id.alarm_button,
                WidgetProviderLarge.AlarmButtonPendingIntent(context));

        r.setOnClickPendingIntent(
                R.id.cam1,
                WidgetProviderLarge.buildButtonPendingIntent(context));

        // A camera button gets a click intent only when its preference is not "off". With the
        // default "off" it gets none in this update. Camera 1 is checked here, even though its
        // icon was drawn without the check.
        if (!prefs
                .getString("cam1", "off")
                .equals("off"))
            r.setOnClickPendingIntent(
                    R.id.cam1_button,
                    WidgetProviderLarge.Cam1ButtonPendingIntent(context));
        if (!prefs
                .getString("cam2", "off")
                .equals("off"))
            r.setOnClickPendingIntent(
                    R.id.cam2_button,
                    WidgetProviderLarge.Cam2ButtonPendingIntent(context));
        if (!prefs
                .getString("cam3", "off")
                .equals("off"))
            r.setOnClickPendingIntent(
                    R.id.cam3_button,
                    WidgetProviderLarge.Cam3ButtonPendingIntent(context));
        if (!prefs
                .getString("cam4", "off")
                .equals("off"))
            r.setOnClickPendingIntent(
                    R.id.cam4_button,
                    WidgetProviderLarge.Cam4ButtonPendingIntent(context));

        r.setOnClickPendingIntent(
                R.id.settings_button,
                WidgetProviderLarge.SettingsButtonPendingIntent(context));
        r.setOnClickPendingIntent(
                R.id.ir,
                WidgetProviderLarge.irButtonPendingIntent(context));

        // The four preset buttons each get their own pending intent from WidgetProviderLarge.
        // Preset visibility above depends on the camera, but this wiring does not.
        r.setOnClickPendingIntent(
                R.id.p1,
                WidgetProviderLarge.pos1ButtonPendingIntent(context));

        r.setOnClickPendingIntent(
                R.id.p2,
                WidgetProviderLarge.pos2ButtonPendingIntent(context));

        r.setOnClickPendingIntent(
                R.id.p3,
                WidgetProviderLarge.pos3ButtonPendingIntent(context));

        // The push sends r, which is the object the delayed runnable also holds. The picture task
        // that starts four seconds later therefore works on views that already carry every click
        // intent set here.
        r.setOnClickPendingIntent(
                R.id.p4,
                WidgetProviderLarge.pos4ButtonPendingIntent(context));

        // Instruct the widget manager to update the widget
        WidgetProviderLarge.pushWidgetUpdate(
                context.getApplicationContext(), r);


    }





}
