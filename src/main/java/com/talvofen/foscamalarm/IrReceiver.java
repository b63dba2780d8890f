/*
 * Rebuilds the large home-screen widget when the IR update broadcast arrives, for whichever camera
 * the "cam_nr" preference selects. updateWidgetPictureAndButtonListener builds a fresh RemoteViews
 * from the widget layout and shows the last saved snapshot of the selected camera. It picks button
 * icons by the "iconsize" preference, giving the selected camera's button its "g" icon variant. It
 * starts an IR task that sends the opposite of the stored IR setting and, four seconds later, a
 * picture task that receives the same RemoteViews. Preset and IR buttons are shown only when their
 * preferences hold text, click intents come from WidgetProviderLarge, and the finished views are
 * pushed to the widget once at the end; the context and views also stay in static fields after the
 * broadcast.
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
 * Reacts to one custom action only; all widget work happens synchronously inside onReceive except
 * for the tasks it starts and the delayed Runnables it posts.
 */
public class IrReceiver extends BroadcastReceiver {
    /**
     * Context from the latest matching broadcast, overwritten on every update. The delayed
     * Runnables read this field when they run, not when they are scheduled, so a second broadcast
     * within four seconds changes which context an earlier picture task is given.
     */
    public static Context c;
    /**
     * RemoteViews built by the latest update; it is the same object as the local remoteViews in
     * updateWidgetPictureAndButtonListener, so changes made through either name land in one set of
     * views.
     */
    public static RemoteViews r;
    public static int clickCount = 0;
    /**
     * Suffix for the tracking category: " DEMO" in demo mode, otherwise empty; reassigned at the
     * start of each update before it is used.
     */
    private String strdemo;

    /**
     * Only the exact UPDATE_IR action triggers a redraw; any other action leaves the widget as it
     * is. The intent must carry an action, because equals is called directly on getAction().
     */
    @Override
    public void onReceive(Context context, Intent intent) {

        if (intent.getAction().equals("com.javatechig.intent.action.UPDATE_IR")) {
            // Stored before the update call, although the update method stores the same context
            // again itself.
            c = context;
            updateWidgetPictureAndButtonListener(context);
        }
    }

    /**
     * Builds the whole widget state in one new RemoteViews and pushes it at the end. Order
     * matters: the camera block sets the background, the snapshot and the icons and starts the
     * tasks, the second switch sets preset and IR visibility, then click intents are attached, and
     * nothing reaches the widget until the final pushWidgetUpdate.
     */
    private void updateWidgetPictureAndButtonListener(Context context) {
        // A new RemoteViews is made on each call, so no image, visibility or click intent from an
        // earlier update carries over in this object; anything not set below stays as the layout
        // defines it.
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.widget_layout);
        Log.e("Hub", "irreceiver ");
        // Published to the static fields before any work, so everything that runs later, including
        // the delayed Runnables, sees this context and these views.
        c = context;
        r = remoteViews;

        String alarm_string = "";
        // Every setting below is read as a string and compared by value; getString throws
        // ClassCastException if a key was saved with another type.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(c);

        // Chooses the tracking category: demo true gives "Foscam DEMO", false gives "Foscam".
        if (MainActivity.demo) strdemo = " DEMO"; else strdemo = "";
        // Sends a tracking event only when gotrace is set; the action is "Ir" and the label "
        // cam", with the leading space as written.
        if (MainActivity.gotrace) MyTracer.getInstance().trackEvent("Foscam" + strdemo, "Ir"," cam");

        // When controloff is true the whole camera block is skipped: no background colour,
        // snapshot, icons or tasks. The preset visibility, click intents and push below still run,
        // so the widget is refreshed without a new picture.
        if (MyWidgetIntentReceiver.controloff == false) {
            // In demo mode only camera 1 may be updated; a missing cam_nr counts as "1". For
            // example cam_nr "3" in demo shows the toast and skips the camera block, while the
            // rest of the method still runs and pushes the views.
            if (MainActivity.demo == true && !prefs.getString("cam_nr", "1").equals("1")) {
                Toast.makeText(context, "Only in PRO version", Toast.LENGTH_SHORT).show();
            }
            else {
                    ImageView mChart2 = new ImageView(context);
                    mChart2.setTag(alarm_string);
                    // textView8 is hidden for every camera selection before the camera-specific
                    // work starts.
                    r.setViewVisibility(R.id.textView8, View.INVISIBLE);
                    // Colour string is "#" + opacity + color; the defaults "88" and "050505" give
                    // "#88050505", an alpha of 0x88 = 136 of 255 over a near-black RGB. parseColor
                    // throws IllegalArgumentException unless the result is a valid #RRGGBB or
                    // #AARRGGBB code, so opacity must be two hex digits (or empty) and color six.
                    r.setInt(R.id.imageView2, "setBackgroundColor",
                            Color.parseColor("#" + prefs.getString("opacity", "88") + prefs.getString("color", "050505")));
                    // Case n puts camera n's snapshot into the single main image view and gives
                    // button n the "g" icon variant. A cam_nr outside "1" to "4" matches no case,
                    // so no snapshot, icons or tasks are set and those views keep their layout
                    // state.
                    switch (prefs.getString("cam_nr", "1")) {
                        case "1":
                            // Snapshot of camera 1 saved in the app's private files directory;
                            // decodeFile returns null if the file is missing or cannot be decoded.
                            String imageInSD1 = context.getFilesDir() + "/cam1.png";
                            Bitmap bitmap1 = BitmapFactory.decodeFile(imageInSD1);
                            // R.id.cam1 is the main picture for whichever camera is selected, not
                            // only for camera 1.
                            r.setImageViewBitmap(R.id.cam1, bitmap1);
                            // Icon size "1", "2" and "3" choose the _48, _72 and unsuffixed
                            // drawables; any other value hits no case and the button keeps its
                            // layout icon. Camera 1 is the selected camera here, so its button
                            // gets the ic_1g set.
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

                            // Buttons 2 to 4 show ic_empty when their preference is "off", which
                            // is also the default when unset; any other stored value counts as
                            // enabled. Button 1 has no such check and always gets an icon.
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
                            // Alarm and settings buttons follow the same size mapping and look the
                            // same whichever camera is selected.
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

                            // Serie "9", also the default, uses the IrOnTask and GetCameraPicture
                            // pair; any other value uses the 8x pair. Both branches make pl1
                            // visible first.
                            if (prefs.getString("cam1_serie", "9").equals("9")) {
                                remoteViews.setViewVisibility(R.id.pl1, View.VISIBLE);
                                // The IR task receives the opposite of the stored setting: cam1_ir
                                // "1" starts IrOnTask("1", c, "0"), while "0", an unset key or any
                                // other value starts it with "1".
                                if (prefs.getString("cam1_ir", "0").equals("1")) {

                                    MyWidgetIntentReceiverAll.IrOnTask cam1ir = new MyWidgetIntentReceiverAll.IrOnTask("1", c, "0");

                                    // executeOnExecutor with THREAD_POOL_EXECUTOR lets the task
                                    // run in parallel instead of queuing behind other AsyncTasks
                                    // on the default serial executor.
                                    cam1ir.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

                                } else {
                                    MyWidgetIntentReceiverAll.IrOnTask cam1ir = new MyWidgetIntentReceiverAll.IrOnTask("1", c, "1");

                                    cam1ir.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                                }

                                // Handler() binds to the Looper of the calling thread; onReceive
                                // normally runs on the main thread, so the Runnable runs there
                                // after the delay and then starts the picture task on the pool.
                                Handler handler = new Handler();

                                // This local named r hides the static RemoteViews field r for the
                                // rest of the block, which is why the code here uses remoteViews;
                                // both names refer to the same object.
                                Runnable r = new Runnable() {
                                    public void run() {

                                        // Created only when the Runnable runs, with c read at that
                                        // moment and the same remoteViews that is pushed at the
                                        // end of this method. The picture task starts 4 s after
                                        // the IR task with no check that the IR task has finished.
                                        MyWidgetIntentReceiverAll.GetCameraPicture cam1task = new MyWidgetIntentReceiverAll.GetCameraPicture(1, "1", c, remoteViews, false);
                                        cam1task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                                    }
                                };

                                // 4000 ms = 4 s. Nothing keeps a reference to this Runnable, so it
                                // cannot be cancelled, and two updates within 4 s each start their
                                // own picture task.
                                handler.postDelayed(r, 4000);

                            } else {
                                // Non-"9" series follows the same steps with the 8x task classes.
                                remoteViews.setViewVisibility(R.id.pl1, View.VISIBLE);

                                // Same inversion of cam1_ir as above, passed to IrOnTask8x.
                                if (prefs.getString("cam1_ir", "0").equals("1")) {

                                    MyWidgetIntentReceiverAll.IrOnTask8x cam1ir = new MyWidgetIntentReceiverAll.IrOnTask8x("1", c, "0");

                                    cam1ir.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

                                } else {
                                    MyWidgetIntentReceiverAll.IrOnTask8x cam1ir = new MyWidgetIntentReceiverAll.IrOnTask8x("1", c, "1");

                                    cam1ir.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                                }

                                // A separate Handler per branch, bound to the same calling thread
                                // as in the "9" branch.
                                Handler handler = new Handler();

                                Runnable r = new Runnable() {
                                    public void run() {

                                        // Every picture task in this method gets 1 as its first
                                        // argument and false as its last; only the camera id
                                        // string changes from case to case.
                                        MyWidgetIntentReceiverAll.GetCameraPicture8x cam1task = new MyWidgetIntentReceiverAll.GetCameraPicture8x(1, "1", c, remoteViews, false);
                                        cam1task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                                    }
                                };

                                handler.postDelayed(r, 4000);


                            }


                            break;

                        // Camera 2 selected: same steps as case 1 but with cam2.png, cam2_serie
                        // and cam2_ir; button 2 gets the "g" icon and button 1 a plain one.
                        case "2":
                            // Still drawn into R.id.cam1, the single main picture view.
                            String imageInSD1_2 = context.getFilesDir() + "/cam2.png";
                            Bitmap bitmap1_2 = BitmapFactory.decodeFile(imageInSD1_2);
                            r.setImageViewBitmap(R.id.cam1, bitmap1_2);

                            // Button 1, not selected here, uses the plain ic_1 set; it is never
                            // blanked, even when cam1 is "off".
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

                            // Although camera 2 is the selected one, its icon still depends on
                            // cam2 not being "off"; with cam2 "off" the selected camera's own
                            // button shows ic_empty.
                            if (prefs.getString("cam2", "off").equals("off")) {

                                r.setInt(R.id.cam2_button, "setImageResource", R.drawable.ic_empty);
                            } else {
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
                            // Alarm and settings icons match case 1 exactly.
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

                            // Series test for camera 2 reads cam2_serie, so each camera can use a
                            // different task pair.
                            if (prefs.getString("cam2_serie", "9").equals("9")) {
                                remoteViews.setViewVisibility(R.id.pl1, View.VISIBLE);
                                // cam2_ir "1" starts the IR task with "0"; any other value, or a
                                // missing key, starts it with "1".
                                if (prefs.getString("cam2_ir", "0").equals("1")) {

                                    MyWidgetIntentReceiverAll.IrOnTask cam2ir = new MyWidgetIntentReceiverAll.IrOnTask("2", c, "0");

                                    cam2ir.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

                                } else {
                                    MyWidgetIntentReceiverAll.IrOnTask cam2ir = new MyWidgetIntentReceiverAll.IrOnTask("2", c, "1");
                                    cam2ir.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                                }

                                // Shadowing, 4 s delay and unchecked ordering as in case 1; the
                                // picture task gets camera id "2".
                                Handler handler = new Handler();

                                Runnable r = new Runnable() {
                                    public void run() {

                                        MyWidgetIntentReceiverAll.GetCameraPicture cam2task = new MyWidgetIntentReceiverAll.GetCameraPicture(1, "2", c, remoteViews, false);
                                        cam2task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                                    }
                                };

                                handler.postDelayed(r, 4000);


                            } else {

                                remoteViews.setViewVisibility(R.id.pl1, View.VISIBLE);

                                // 8x pair for camera 2 with the same IR inversion.
                                if (prefs.getString("cam2_ir", "0").equals("1")) {

                                    MyWidgetIntentReceiverAll.IrOnTask8x cam2ir = new MyWidgetIntentReceiverAll.IrOnTask8x("2", c, "0");

                                    cam2ir.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

                                } else {
                                    MyWidgetIntentReceiverAll.IrOnTask8x cam2ir = new MyWidgetIntentReceiverAll.IrOnTask8x("2", c, "1");
                                    cam2ir.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                                }

                                Handler handler = new Handler();

                                Runnable r = new Runnable() {
                                    public void run() {

                                        // Same fixed arguments as the other picture tasks, with
                                        // camera id "2".
                                        MyWidgetIntentReceiverAll.GetCameraPicture8x cam2task = new MyWidgetIntentReceiverAll.GetCameraPicture8x(1, "2", c, remoteViews, false);
                                        cam2task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                                    }
                                };

                                handler.postDelayed(r, 4000);


                            }


                            break;

                        // Camera 3 selected: snapshot cam3.png, button 3 gets ic_3g, and buttons
                        // 1, 2 and 4 use their plain icons.
                        case "3":
                            String imageInSD1_3 = context.getFilesDir() + "/cam3.png";
                            Bitmap bitmap1_3 = BitmapFactory.decodeFile(imageInSD1_3);
                            r.setImageViewBitmap(R.id.cam1, bitmap1_3);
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
                            // As in the other cases, the selected camera's own button becomes
                            // ic_empty if cam3 is "off".
                            if (prefs.getString("cam3", "off").equals("off")) {

                                r.setInt(R.id.cam3_button, "setImageResource", R.drawable.ic_empty);
                            } else {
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


                            // cam3_serie picks the task pair; the default "9" means IrOnTask and
                            // GetCameraPicture.
                            if (prefs.getString("cam3_serie", "9").equals("9")) {
                                remoteViews.setViewVisibility(R.id.pl1, View.VISIBLE);
                                // cam3_ir "1" sends "0"; anything else sends "1".
                                if (prefs.getString("cam3_ir", "0").equals("1")) {

                                    MyWidgetIntentReceiverAll.IrOnTask cam3ir = new MyWidgetIntentReceiverAll.IrOnTask("3", c, "0");

                                    cam3ir.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

                                } else {
                                    MyWidgetIntentReceiverAll.IrOnTask cam3ir = new MyWidgetIntentReceiverAll.IrOnTask("3", c, "1");
                                    cam3ir.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                                }

                                // The picture task for camera "3" is started 4 s later through
                                // this Handler.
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

                                // 8x pair for camera 3 with the same IR inversion.
                                if (prefs.getString("cam3_ir", "0").equals("1")) {

                                    MyWidgetIntentReceiverAll.IrOnTask8x cam3ir = new MyWidgetIntentReceiverAll.IrOnTask8x("3", c, "0");
                                    cam3ir.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

                                } else {
                                    MyWidgetIntentReceiverAll.IrOnTask8x cam3ir = new MyWidgetIntentReceiverAll.IrOnTask8x("3", c, "1");
                                    cam3ir.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                                }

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

                        // Camera 4 selected: snapshot cam4.png, button 4 gets ic_4g, and the other
                        // three buttons use plain icons.
                        case "4":
                            String imageInSD1_4 = context.getFilesDir() + "/cam4.png";
                            Bitmap bitmap1_4 = BitmapFactory.decodeFile(imageInSD1_4);
                            r.setImageViewBitmap(R.id.cam1, bitmap1_4);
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
                            // The selected camera 4 button is also blanked if cam4 is "off".
                            if (prefs.getString("cam4", "off").equals("off")) {

                                r.setInt(R.id.cam4_button, "setImageResource", R.drawable.ic_empty);
                            } else {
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
                            }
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


                            // cam4_serie chooses the task pair; both branches make pl1 visible
                            // before starting tasks.
                            if (prefs.getString("cam4_serie", "9").equals("9")) {

                                remoteViews.setViewVisibility(R.id.pl1, View.VISIBLE);
                                // cam4_ir "1" sends "0" to the IR task; any other value sends "1".
                                if (prefs.getString("cam4_ir", "0").equals("1")) {

                                    MyWidgetIntentReceiverAll.IrOnTask cam4ir = new MyWidgetIntentReceiverAll.IrOnTask("4", c, "0");

                                    cam4ir.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

                                } else {
                                    MyWidgetIntentReceiverAll.IrOnTask cam4ir = new MyWidgetIntentReceiverAll.IrOnTask("4", c, "1");
                                    cam4ir.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                                }

                                // Delayed picture task for camera "4", the same pattern as the
                                // other cases.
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

                                // 8x pair for camera 4 with the same IR inversion.
                                if (prefs.getString("cam4_ir", "0").equals("1")) {

                                    MyWidgetIntentReceiverAll.IrOnTask8x cam4ir = new MyWidgetIntentReceiverAll.IrOnTask8x("4", c, "0");
                                    cam4ir.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

                                } else {
                                    MyWidgetIntentReceiverAll.IrOnTask8x cam4ir = new MyWidgetIntentReceiverAll.IrOnTask8x("4", c, "1");
                                    cam4ir.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                                }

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
        // Runs on every update, even when controloff or the demo check skipped the camera block,
        // so preset and IR buttons always follow the selected camera's preferences. A button is
        // hidden when its preference is empty or missing, e.g. cam1_p1 "" hides p1 and any
        // non-empty text shows it. An unmatched cam_nr leaves all five buttons with their layout
        // visibility.
        switch (prefs.getString("cam_nr", "1")) {
            case "1":
                // Only emptiness is tested; the stored text itself is not used here.
                if (prefs.getString("cam1_p1", "").equals("")) {
                    remoteViews.setViewVisibility(R.id.p1, View.INVISIBLE);
                } else {
                    remoteViews.setViewVisibility(R.id.p1, View.VISIBLE);
                }
                if (prefs.getString("cam1_p2", "").equals("")) {
                    remoteViews.setViewVisibility(R.id.p2, View.INVISIBLE);
                } else {
                    remoteViews.setViewVisibility(R.id.p2, View.VISIBLE);
                }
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
                // The IR task above defaults cam1_ir to "0", but this check defaults it to "": a
                // missing key hides the IR button, while a stored "0" or "1" shows it.
                if (prefs.getString("cam1_ir", "").equals("")) {
                    remoteViews.setViewVisibility(R.id.ir, View.INVISIBLE);
                } else {
                    remoteViews.setViewVisibility(R.id.ir, View.VISIBLE);
                }
                break;
            // Same five checks against camera 2's keys.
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
                // A stored cam2_ir of "0" still shows the IR button; only an empty or missing
                // value hides it.
                if (prefs.getString("cam2_ir", "").equals("")) {
                    remoteViews.setViewVisibility(R.id.ir, View.INVISIBLE);
                } else {
                    remoteViews.setViewVisibility(R.id.ir, View.VISIBLE);
                }
                break;
            // Same five checks against camera 3's keys.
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
            // Same five checks against camera 4's keys.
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
        // Click intents are attached after all visibility is set; the alarm, main picture,
        // settings, IR and preset buttons always get one, even when hidden.
        r.setOnClickPendingIntent(R.id.alarm_button, WidgetProviderLarge.AlarmButtonPendingIntent(context));
        // Tapping the main picture uses buildButtonPendingIntent whichever camera is selected.
        r.setOnClickPendingIntent(R.id.cam1, WidgetProviderLarge.buildButtonPendingIntent(context));
        // Each camera button gets a click intent only when its preference is not "off", so an off
        // button has no handler in this new RemoteViews. Button 1 is checked here even though its
        // icon above was set without a check.
        if (!prefs.getString("cam1", "off").equals("off")) r.setOnClickPendingIntent(R.id.cam1_button, WidgetProviderLarge.Cam1ButtonPendingIntent(context));
        if (!prefs.getString("cam2", "off").equals("off")) r.setOnClickPendingIntent(R.id.cam2_button, WidgetProviderLarge.Cam2ButtonPendingIntent(context));
        if (!prefs.getString("cam3", "off").equals("off")) r.setOnClickPendingIntent(R.id.cam3_button, WidgetProviderLarge.Cam3ButtonPendingIntent(context));
        if (!prefs.getString("cam4", "off").equals("off")) r.setOnClickPendingIntent(R.id.cam4_button, WidgetProviderLarge.Cam4ButtonPendingIntent(context));
        r.setOnClickPendingIntent(R.id.settings_button, WidgetProviderLarge.SettingsButtonPendingIntent(context));
        // The IR and preset intents are set whether or not those buttons were hidden above.
        r.setOnClickPendingIntent(R.id.ir, WidgetProviderLarge.irButtonPendingIntent(context));
        r.setOnClickPendingIntent(R.id.p1, WidgetProviderLarge.pos1ButtonPendingIntent(context));
        r.setOnClickPendingIntent(R.id.p2, WidgetProviderLarge.pos2ButtonPendingIntent(context));
        r.setOnClickPendingIntent(R.id.p3, WidgetProviderLarge.pos3ButtonPendingIntent(context));
        r.setOnClickPendingIntent(R.id.p4, WidgetProviderLarge.pos4ButtonPendingIntent(context));

        // The single push of everything set above, using the application context; the delayed
        // picture tasks later receive this same remoteViews object.
        WidgetProviderLarge.pushWidgetUpdate(context.getApplicationContext(), r);
    }

}
