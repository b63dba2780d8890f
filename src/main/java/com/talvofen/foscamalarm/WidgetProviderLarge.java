/*
 * Builds the home-screen widget's RemoteViews from the default shared preferences and pushes them
 * to every instance of this provider. onUpdate first calls setRefresh to schedule or cancel a
 * repeating broadcast to UpdatePictureReceiver, then picks a layout, sets icon sizes, and shows
 * cached camN.png pictures from the app files directory or starts a background fetch. It leaves
 * the views and context in static fields here and in MyWidgetIntentReceiver, so later code can
 * reach them. The static factory methods each bump a receiver's static clickCount and return a
 * broadcast PendingIntent for a fixed action, which onUpdate binds to the widget's buttons.
 */
package com.talvofen.foscamalarm;

import android.app.AlarmManager;
import android.app.IntentService;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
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

import java.io.File;

/**
 * Widget provider that rebuilds the entire view on every onUpdate, so each update sets every icon,
 * visibility and click intent again instead of patching the previous views.
 */
public class WidgetProviderLarge extends AppWidgetProvider {

    /**
     * Broadcast to UpdatePictureReceiver created in onUpdate and passed straight to setRefresh; it
     * is rebuilt on every update.
     */
    private PendingIntent pendingIntent;
    /**
     * RemoteViews built by the latest onUpdate; being static, it outlives the provider instance,
     * which the system discards after each broadcast.
     */
    public static RemoteViews rv;
    /**
     * Context from the latest onUpdate; null until onUpdate has run at least once in this process.
     */
    public static Context co = null;

    /**
     * Applies one views object to all instances through pushWidgetUpdate, so appWidgetIds is not
     * consulted. Order matters: refresh scheduling comes first, then the layout is chosen, because
     * all later setters act on that layout's view ids; click intents are bound last, so later
     * bindings on the same view replace earlier ones.
     */
    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager,
                         int[] appWidgetIds) {
        co = context;
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Explicit intent with request code 0 and no flags, so each update yields a PendingIntent
        // equal to the previous one; AlarmManager then replaces or cancels the existing alarm
        // instead of adding a second one.
        Intent intent = new Intent(context, UpdatePictureReceiver.class);
        pendingIntent = PendingIntent.getBroadcast(context, 0, intent, 0);
        setRefresh(context, pendingIntent);
        RemoteViews remoteViews;
        Log.e("Hub", "widgetprovider ");
        // cam_nr "5" shows all enabled cameras at once
        if (prefs.getString("cam_nr", "").equals("5")) {
            // In all-cameras mode, any value other than "off" counts as enabled and a missing key
            // counts as "off". Cameras 1 and 2 on with 3 and 4 off give widget_layout2; cameras 1,
            // 2 and 3 on give widget_layout4 whatever camera 4 is; every other mix, such as only
            // camera 1 on, gives widget_layout.
            if (!prefs.getString("cam1", "off").equals("off") &&
                    !prefs.getString("cam2", "off").equals("off") &&
                    prefs.getString("cam3", "off").equals("off") &&
                    prefs.getString("cam4", "off").equals("off")) {
                remoteViews = new RemoteViews(context.getPackageName(), R.layout.widget_layout2);
            } else {
                if (!prefs.getString("cam1", "off").equals("off") &&
                        !prefs.getString("cam2", "off").equals("off") &&
                        !prefs.getString("cam3", "off").equals("off")) {
                    remoteViews = new RemoteViews(context.getPackageName(), R.layout.widget_layout4);
                } else {
                    remoteViews = new RemoteViews(context.getPackageName(), R.layout.widget_layout);
                }
            }
            rv = remoteViews;
            // Background colour string is "#" + opacity + color, so the defaults give "#88050505":
            // alpha 0x88 over RGB 050505. Color.parseColor needs six or eight hex digits after
            // "#", so opacity must be two hex digits and color six, or it throws
            // IllegalArgumentException.
            rv.setInt(R.id.imageView2, "setBackgroundColor", Color.parseColor("#" + prefs.getString("opacity", "88") + prefs.getString("color", "050505")));
        } else {
            // A single selected camera always uses widget_layout, whichever cameras are enabled.
            remoteViews = new RemoteViews(context.getPackageName(), R.layout.widget_layout);
            rv = remoteViews;
            rv.setInt(R.id.imageView2, "setBackgroundColor", Color.parseColor("#" + prefs.getString("opacity", "88") + prefs.getString("color", "050505")));
        }
        // Hidden on every update, whatever state the layout or an earlier update gave it.
        rv.setViewVisibility(R.id.textView8, View.INVISIBLE);
        // iconsize "1", "2" and "3" map to title sizes 16, 32 and 48 and, below, to the _48, _72
        // and unsuffixed drawables; any other value leaves the layout's own size and icons.
        switch (prefs.getString("iconsize", "1")) {
            case "1":
                remoteViews.setFloat(R.id.title, "setTextSize", 16);
                break;
            case "2":
                remoteViews.setFloat(R.id.title, "setTextSize", 32);
                break;
            case "3":
                remoteViews.setFloat(R.id.title, "setTextSize", 48);
                break;
            default:
                break;
        }
        // Camera 1's address gates the whole picture path: without it the user gets a toast and
        // MainActivity, and the widget is still pushed with only its click intents and title set.
        if (prefs.getString("cam1_ip", "").equals("")) {
            Toast.makeText(context, "No camera..", Toast.LENGTH_SHORT).show();
            Intent intent1 = new Intent(context, MainActivity.class);
            // Starting an activity from a non-activity context needs FLAG_ACTIVITY_NEW_TASK;
            // without it startActivity throws.
            intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent1);
        } else {
            // Hands the current context and views to MyWidgetIntentReceiver's static fields and
            // clears its fout string, so that receiver works on the same RemoteViews built here.
            MyWidgetIntentReceiver.fout = "";
            MyWidgetIntentReceiver.c = context;
            MyWidgetIntentReceiver.r = remoteViews;
            if (prefs.getString("cam_nr", "").equals("5")) {
                // All-cameras mode: each enabled camera gets its number icon and, if present, its
                // cached picture in its own view; disabled cameras keep what the layout shows, and
                // no fetch is started in this branch.
                File file = new File(context.getFilesDir() + "/" + "cam" + "1" + ".png");
                File file2 = new File(context.getFilesDir() + "/" + "cam" + "2" + ".png");
                File file3 = new File(context.getFilesDir() + "/" + "cam" + "3" + ".png");
                File file4 = new File(context.getFilesDir() + "/" + "cam" + "4" + ".png");
                if (!prefs.getString("cam1", "off").equals("off")) {
                    switch (prefs.getString("iconsize", "1")) {
                        case "1":
                            remoteViews.setInt(R.id.cam1_button, "setImageResource", R.drawable.ic_1_48);
                            break;
                        case "2":
                            remoteViews.setInt(R.id.cam1_button, "setImageResource", R.drawable.ic_1_72);
                            break;
                        case "3":
                            remoteViews.setInt(R.id.cam1_button, "setImageResource", R.drawable.ic_1);
                            break;
                        default:
                            break;
                    }
                    // A camera with no cached file keeps the layout's image; decodeFile reads the
                    // whole PNG into memory on this thread, and the bitmap is carried inside the
                    // RemoteViews.
                    if (file.exists()) {
                        String imageInSD1 = context.getFilesDir() + "/" + "cam" + "1" + ".png";
                        Bitmap bitmap1 = BitmapFactory.decodeFile(imageInSD1);
                        remoteViews.setImageViewBitmap(R.id.cam1, bitmap1);
                    }
                }
                if (!prefs.getString("cam2", "off").equals("off")) {
                    switch (prefs.getString("iconsize", "1")) {
                        case "1":
                            remoteViews.setInt(R.id.cam2_button, "setImageResource", R.drawable.ic_2_48);
                            break;
                        case "2":
                            remoteViews.setInt(R.id.cam2_button, "setImageResource", R.drawable.ic_2_72);
                            break;
                        case "3":
                            remoteViews.setInt(R.id.cam2_button, "setImageResource", R.drawable.ic_2);
                            break;
                        default:
                            break;
                    }
                    if (file2.exists()) {
                        String imageInSD1 = context.getFilesDir() + "/" + "cam" + "2" + ".png";
                        Bitmap bitmap1 = BitmapFactory.decodeFile(imageInSD1);
                        remoteViews.setImageViewBitmap(R.id.cam2, bitmap1);
                    }
                }
                if (!prefs.getString("cam3", "off").equals("off")) {
                    switch (prefs.getString("iconsize", "1")) {
                        case "1":
                            remoteViews.setInt(R.id.cam3_button, "setImageResource", R.drawable.ic_3_48);
                            break;
                        case "2":
                            remoteViews.setInt(R.id.cam3_button, "setImageResource", R.drawable.ic_3_72);
                            break;
                        case "3":
                            remoteViews.setInt(R.id.cam3_button, "setImageResource", R.drawable.ic_3);
                            break;
                        default:
                            break;
                    }
                    if (file3.exists()) {
                        String imageInSD1 = context.getFilesDir() + "/" + "cam" + "3" + ".png";
                        Bitmap bitmap1 = BitmapFactory.decodeFile(imageInSD1);
                        remoteViews.setImageViewBitmap(R.id.cam3, bitmap1);
                    }
                }
                if (!prefs.getString("cam4", "off").equals("off")) {
                    switch (prefs.getString("iconsize", "1")) {
                        case "1":
                            remoteViews.setInt(R.id.cam4_button, "setImageResource", R.drawable.ic_4_48);
                            break;
                        case "2":
                            remoteViews.setInt(R.id.cam4_button, "setImageResource", R.drawable.ic_4_72);
                            break;
                        case "3":
                            remoteViews.setInt(R.id.cam4_button, "setImageResource", R.drawable.ic_4);
                            break;
                        default:
                            break;
                    }
                    if (file4.exists()) {
                        String imageInSD1 = context.getFilesDir() + "/" + "cam" + "4" + ".png";
                        Bitmap bitmap1 = BitmapFactory.decodeFile(imageInSD1);
                        remoteViews.setImageViewBitmap(R.id.cam4, bitmap1);
                    }
                }
                // The alarm button uses the ic_ag set in all-cameras mode and the ic_a set in
                // single mode; the settings icon is the same in both.
                switch (prefs.getString("iconsize", "1")) {
                    case "1":
                        remoteViews.setInt(R.id.alarm_button, "setImageResource", R.drawable.ic_ag_48);
                        remoteViews.setInt(R.id.settings_button, "setImageResource", R.drawable.ic_of_48);
                        break;
                    case "2":
                        remoteViews.setInt(R.id.alarm_button, "setImageResource", R.drawable.ic_ag_72);
                        remoteViews.setInt(R.id.settings_button, "setImageResource", R.drawable.ic_of_72);
                        break;
                    case "3":
                        remoteViews.setInt(R.id.alarm_button, "setImageResource", R.drawable.ic_ag);
                        remoteViews.setInt(R.id.settings_button, "setImageResource", R.drawable.ic_of);
                        break;
                    default:
                        break;
                }
            } else {
                // Single-camera mode: cam_nr names the camera whose picture and controls are
                // shown.
                switch (prefs.getString("iconsize", "1")) {
                    case "1":
                        remoteViews.setInt(R.id.alarm_button, "setImageResource", R.drawable.ic_a_48);
                        remoteViews.setInt(R.id.settings_button, "setImageResource", R.drawable.ic_of_48);
                        break;
                    case "2":
                        remoteViews.setInt(R.id.alarm_button, "setImageResource", R.drawable.ic_a_72);
                        remoteViews.setInt(R.id.settings_button, "setImageResource", R.drawable.ic_of_72);
                        break;
                    case "3":
                        remoteViews.setInt(R.id.alarm_button, "setImageResource", R.drawable.ic_a);
                        remoteViews.setInt(R.id.settings_button, "setImageResource", R.drawable.ic_of);
                        break;
                    default:
                        break;
                }
                // Disabled cameras show ic_empty, so the button row keeps its positions; enabled
                // ones show their number icon sized by iconsize.
                if (prefs.getString("cam1", "off").equals("off")) {
                    remoteViews.setInt(R.id.cam1_button, "setImageResource", R.drawable.ic_empty);
                } else {
                    switch (prefs.getString("iconsize", "1")) {
                        case "1":
                            remoteViews.setInt(R.id.cam1_button, "setImageResource", R.drawable.ic_1_48);
                            break;
                        case "2":
                            remoteViews.setInt(R.id.cam1_button, "setImageResource", R.drawable.ic_1_72);
                            break;
                        case "3":
                            remoteViews.setInt(R.id.cam1_button, "setImageResource", R.drawable.ic_1);
                            break;
                        default:
                            break;
                    }
                }
                if (prefs.getString("cam2", "off").equals("off")) {
                    remoteViews.setInt(R.id.cam2_button, "setImageResource", R.drawable.ic_empty);
                } else {
                    switch (prefs.getString("iconsize", "1")) {
                        case "1":
                            remoteViews.setInt(R.id.cam2_button, "setImageResource", R.drawable.ic_2_48);
                            break;
                        case "2":
                            remoteViews.setInt(R.id.cam2_button, "setImageResource", R.drawable.ic_2_72);
                            break;
                        case "3":
                            remoteViews.setInt(R.id.cam2_button, "setImageResource", R.drawable.ic_2);
                            break;
                        default:
                            break;
                    }
                }
                if (prefs.getString("cam3", "off").equals("off")) {
                    remoteViews.setInt(R.id.cam3_button, "setImageResource", R.drawable.ic_empty);
                } else {
                    switch (prefs.getString("iconsize", "1")) {
                        case "1":
                            remoteViews.setInt(R.id.cam3_button, "setImageResource", R.drawable.ic_3_48);
                            break;
                        case "2":
                            remoteViews.setInt(R.id.cam3_button, "setImageResource", R.drawable.ic_3_72);
                            break;
                        case "3":
                            remoteViews.setInt(R.id.cam3_button, "setImageResource", R.drawable.ic_3);
                            break;
                        default:
                            break;
                    }
                }
                if (prefs.getString("cam4", "off").equals("off")) {
                    remoteViews.setInt(R.id.cam4_button, "setImageResource", R.drawable.ic_empty);
                } else {
                    switch (prefs.getString("iconsize", "1")) {
                        case "1":
                            remoteViews.setInt(R.id.cam4_button, "setImageResource", R.drawable.ic_4_48);
                            break;
                        case "2":
                            remoteViews.setInt(R.id.cam4_button, "setImageResource", R.drawable.ic_4_72);
                            break;
                        case "3":
                            remoteViews.setInt(R.id.cam4_button, "setImageResource", R.drawable.ic_4);
                            break;
                        default:
                            break;
                    }
                }
                Log.e("Hub", "widgetprovider init cam" + prefs.getString("cam_nr", ""));
                // Runs after the loop above, so the selected camera's button icon is replaced with
                // its g variant. A cam_nr outside "1" to "4", including a missing one, matches no
                // case: no icon is replaced and the preset and IR views keep their layout
                // visibility.
                switch (prefs.getString("cam_nr", "")) {
                    case "1":
                        switch (prefs.getString("iconsize", "1")) {
                            case "1":
                                remoteViews.setInt(R.id.cam1_button, "setImageResource", R.drawable.ic_1g_48);
                                break;
                            case "2":
                                remoteViews.setInt(R.id.cam1_button, "setImageResource", R.drawable.ic_1g_72);
                                break;
                            case "3":
                                remoteViews.setInt(R.id.cam1_button, "setImageResource", R.drawable.ic_1g);
                                break;
                            default:
                                break;
                        }
                        // Each preset and IR control is shown only when the selected camera's
                        // matching preference is non-empty; a missing or empty value sets
                        // INVISIBLE, which hides the view but keeps its space.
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
                        if (prefs.getString("cam1_ir", "").equals("")) {
                            remoteViews.setViewVisibility(R.id.ir, View.INVISIBLE);
                        } else {
                            remoteViews.setViewVisibility(R.id.ir, View.VISIBLE);
                        }
                        break;
                    case "2":
                        switch (prefs.getString("iconsize", "1")) {
                            case "1":
                                remoteViews.setInt(R.id.cam2_button, "setImageResource", R.drawable.ic_2g_48);
                                break;
                            case "2":
                                remoteViews.setInt(R.id.cam2_button, "setImageResource", R.drawable.ic_2g_72);
                                break;
                            case "3":
                                remoteViews.setInt(R.id.cam2_button, "setImageResource", R.drawable.ic_2g);
                                break;
                            default:
                                break;
                        }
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
                    case "3":
                        switch (prefs.getString("iconsize", "1")) {
                            case "1":
                                remoteViews.setInt(R.id.cam3_button, "setImageResource", R.drawable.ic_3g_48);
                                break;
                            case "2":
                                remoteViews.setInt(R.id.cam3_button, "setImageResource", R.drawable.ic_3g_72);
                                break;
                            case "3":
                                remoteViews.setInt(R.id.cam3_button, "setImageResource", R.drawable.ic_3g);
                                break;
                            default:
                                break;
                        }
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
                    case "4":
                        switch (prefs.getString("iconsize", "1")) {
                            case "1":
                                remoteViews.setInt(R.id.cam4_button, "setImageResource", R.drawable.ic_4g_48);
                                break;
                            case "2":
                                remoteViews.setInt(R.id.cam4_button, "setImageResource", R.drawable.ic_4g_72);
                                break;
                            case "3":
                                remoteViews.setInt(R.id.cam4_button, "setImageResource", R.drawable.ic_4g);
                                break;
                            default:
                                break;
                        }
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
                // Here a missing cam_nr counts as "1", while the switch above treats it as no
                // match; for example, with no cam_nr stored the widget still shows cam1.png.
                File file = new File(context.getFilesDir() + "/" + "cam" + prefs.getString("cam_nr", "1") + ".png");

                if (file.exists()) {
                    String imageInSD1 = context.getFilesDir() + "/" + "cam" + prefs.getString("cam_nr", "1") + ".png";
                    Bitmap bitmap1 = BitmapFactory.decodeFile(imageInSD1);
                    // Single mode always draws the selected camera's picture into the cam1 view;
                    // for cam_nr "3" the file cam3.png lands in R.id.cam1.
                    remoteViews.setImageViewBitmap(R.id.cam1, bitmap1);
                } else {
                    // With no cached picture, a fetch starts. It targets the selected camera if
                    // its camN_ip is set, otherwise camera "1". The task class is chosen from
                    // that camera's camN_serie: "9" or an unset value picks GetCameraPicture,
                    // anything else GetCameraPicture8x.
                    if (!prefs.getString("cam" + prefs.getString("cam_nr", "1") + "_ip", "").equals("")) {
                        if (prefs.getString("cam" + prefs.getString("cam_nr", "1") + "_serie", "9").equals("9")) {
                            // THREAD_POOL_EXECUTOR lets the fetch run alongside other AsyncTasks
                            // instead of queuing behind them on the default serial executor; the
                            // task gets the same remoteViews object that is pushed below.
                            MyWidgetIntentReceiverAll.GetCameraPicture cam1task = new MyWidgetIntentReceiverAll.GetCameraPicture(1, prefs.getString("cam_nr", "1"), context, remoteViews, false);
                            cam1task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        } else {
                            MyWidgetIntentReceiverAll.GetCameraPicture8x cam1task = new MyWidgetIntentReceiverAll.GetCameraPicture8x(1, prefs.getString("cam_nr", "1"), context, remoteViews, false);
                            cam1task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        }
                    } else {
                        // The fallback to camera 1 can rely on cam1_ip, because this branch is
                        // reached only after the check above found it non-empty.
                        if (prefs.getString("cam1_serie", "9").equals("9")) {
                            MyWidgetIntentReceiverAll.GetCameraPicture cam1task = new MyWidgetIntentReceiverAll.GetCameraPicture(1, "1", context, remoteViews, false);
                            cam1task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        } else {
                            MyWidgetIntentReceiverAll.GetCameraPicture8x cam1task = new MyWidgetIntentReceiverAll.GetCameraPicture8x(1, "1", context, remoteViews, false);
                            cam1task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        }
                    }
                }
            }
        }

        // All these PendingIntents share request code 0 but have different actions, and an action
        // is part of Intent equality, so each button gets its own PendingIntent.
        remoteViews.setOnClickPendingIntent(R.id.alarm_button, AlarmButtonPendingIntent(context));
        // Camera picture views get the per-camera alarm broadcasts; in single mode the cam1
        // binding is replaced further down.
        remoteViews.setOnClickPendingIntent(R.id.cam1, Alarm1on(context));
        remoteViews.setOnClickPendingIntent(R.id.cam2, Alarm2on(context));
        remoteViews.setOnClickPendingIntent(R.id.cam3, Alarm3on(context));
        remoteViews.setOnClickPendingIntent(R.id.cam4, Alarm4on(context));
        remoteViews.setOnClickPendingIntent(R.id.settings_button, SettingsButtonPendingIntent(context));


        // Only enabled cameras get a click intent on their button; a disabled camera's button gets
        // none from this rebuild.
        if (!prefs.getString("cam1", "off").equals("off")) {
            remoteViews.setOnClickPendingIntent(R.id.cam1_button, Cam1ButtonPendingIntent(context));
        }
        if (!prefs.getString("cam2", "off").equals("off")) {
            remoteViews.setOnClickPendingIntent(R.id.cam2_button, Cam2ButtonPendingIntent(context));
        }
        if (!prefs.getString("cam3", "off").equals("off")) {
            remoteViews.setOnClickPendingIntent(R.id.cam3_button, Cam3ButtonPendingIntent(context));
        }
        if (!prefs.getString("cam4", "off").equals("off")) {
            remoteViews.setOnClickPendingIntent(R.id.cam4_button, Cam4ButtonPendingIntent(context));
        }
        // A second click binding on the same view replaces the first, so outside all-cameras mode
        // tapping cam1 sends UPDATE_ALARM instead of UPDATE_ALARM1.
        if (!prefs.getString("cam_nr", "").equals("5")) {
            remoteViews.setOnClickPendingIntent(R.id.cam1, buildButtonPendingIntent(context));
        }
        // The IR and preset controls are bound in every mode, whether or not they were hidden
        // above.
        remoteViews.setOnClickPendingIntent(R.id.ir, irButtonPendingIntent(context));
        remoteViews.setOnClickPendingIntent(R.id.p1, pos1ButtonPendingIntent(context));
        remoteViews.setOnClickPendingIntent(R.id.p2, pos2ButtonPendingIntent(context));
        remoteViews.setOnClickPendingIntent(R.id.p3, pos3ButtonPendingIntent(context));
        remoteViews.setOnClickPendingIntent(R.id.p4, pos4ButtonPendingIntent(context));
        // getTitle currently returns "", so the title text is cleared on every update.
        remoteViews.setTextViewText(R.id.title, getTitle(context));

        // Pushes to every instance by component name, so all placed widgets show the same views.
        WidgetProviderLarge.pushWidgetUpdate(context, remoteViews);
    }

    /**
     * Builds the settings tap broadcast. The counter rises each time this runs, which is once per
     * onUpdate, not once per tap. FLAG_UPDATE_CURRENT keeps the existing PendingIntent for this
     * action and refreshes its extras, of which there are none.
     */
    public static PendingIntent SettingsButtonPendingIntent(Context context) {
        ++SettingsReceiver.clickCount;

        Intent intent = new Intent();
        intent.setAction("com.javatechig.intent.action.UPDATE_SETTINGS");

        return (PendingIntent.getBroadcast(context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT));
    }

    /**
     * Broadcast for the alarm button; each call adds one to MyWidgetIntentReceiverAll.clickCount.
     */
    public static PendingIntent AlarmButtonPendingIntent(Context context) {
        ++MyWidgetIntentReceiverAll.clickCount;

        Intent intent = new Intent();
        intent.setAction("com.javatechig.intent.action.UPDATE_CAMALL");

        return (PendingIntent.getBroadcast(context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT));
    }

    /**
     * Broadcast for the IR control, counted on IrReceiver.
     */
    public static PendingIntent irButtonPendingIntent(Context context) {
        ++IrReceiver.clickCount;

        Intent intent = new Intent();
        intent.setAction("com.javatechig.intent.action.UPDATE_IR");

        return (PendingIntent.getBroadcast(context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT));
    }

    /**
     * Broadcast for preset control 1; pos2 to pos4 below follow the same pattern with their own
     * receiver counter and action.
     */
    public static PendingIntent pos1ButtonPendingIntent(Context context) {
        ++Pos1Receiver.clickCount;

        Intent intent = new Intent();
        intent.setAction("com.javatechig.intent.action.UPDATE_POS1");

        return (PendingIntent.getBroadcast(context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT));
    }

    public static PendingIntent pos2ButtonPendingIntent(Context context) {
        ++Pos2Receiver.clickCount;

        Intent intent = new Intent();
        intent.setAction("com.javatechig.intent.action.UPDATE_POS2");

        return (PendingIntent.getBroadcast(context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT));
    }

    public static PendingIntent pos3ButtonPendingIntent(Context context) {
        ++Pos3Receiver.clickCount;

        Intent intent = new Intent();
        intent.setAction("com.javatechig.intent.action.UPDATE_POS3");

        return (PendingIntent.getBroadcast(context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT));
    }

    public static PendingIntent pos4ButtonPendingIntent(Context context) {
        ++Pos4Receiver.clickCount;

        Intent intent = new Intent();
        intent.setAction("com.javatechig.intent.action.UPDATE_POS4");

        return (PendingIntent.getBroadcast(context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT));
    }

    /**
     * Alarm1on to Alarm4on all bump the same AlarmReceiver.clickCount, so one onUpdate raises it
     * by four; only the action string tells the cameras apart.
     */
    public static PendingIntent Alarm1on(Context context) {
        ++AlarmReceiver.clickCount;

        Intent intent = new Intent();
        intent.setAction("com.javatechig.intent.action.UPDATE_ALARM1");

        return (PendingIntent.getBroadcast(context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT));
    }

    public static PendingIntent Alarm2on(Context context) {
        ++AlarmReceiver.clickCount;

        Intent intent = new Intent();
        intent.setAction("com.javatechig.intent.action.UPDATE_ALARM2");

        return (PendingIntent.getBroadcast(context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT));
    }

    public static PendingIntent Alarm3on(Context context) {
        ++AlarmReceiver.clickCount;

        Intent intent = new Intent();
        intent.setAction("com.javatechig.intent.action.UPDATE_ALARM3");

        return (PendingIntent.getBroadcast(context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT));
    }

    public static PendingIntent Alarm4on(Context context) {
        ++AlarmReceiver.clickCount;

        Intent intent = new Intent();
        intent.setAction("com.javatechig.intent.action.UPDATE_ALARM4");

        return (PendingIntent.getBroadcast(context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT));
    }

    /**
     * Broadcast for camera button 1, counted on Cam1Receiver; bound only when cam1 is enabled, so
     * the counter moves only then.
     */
    public static PendingIntent Cam1ButtonPendingIntent(Context context) {
        ++Cam1Receiver.clickCount;

        Intent intent = new Intent();
        intent.setAction("com.javatechig.intent.action.UPDATE_CAM1");

        return (PendingIntent.getBroadcast(context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT));
    }

    /**
     * Same pattern for camera button 2, with Cam2Receiver's counter.
     */
    public static PendingIntent Cam2ButtonPendingIntent(Context context) {
        ++Cam2Receiver.clickCount;

        Intent intent = new Intent();
        intent.setAction("com.javatechig.intent.action.UPDATE_CAM2");

        return (PendingIntent.getBroadcast(context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT));
    }

    /**
     * Same pattern for camera button 3, with Cam3Receiver's counter.
     */
    public static PendingIntent Cam3ButtonPendingIntent(Context context) {
        ++Cam3Receiver.clickCount;

        Intent intent = new Intent();
        intent.setAction("com.javatechig.intent.action.UPDATE_CAM3");

        return (PendingIntent.getBroadcast(context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT));
    }

    /**
     * Same pattern for camera button 4, with Cam4Receiver's counter.
     */
    public static PendingIntent Cam4ButtonPendingIntent(Context context) {
        ++Cam4Receiver.clickCount;

        Intent intent = new Intent();
        intent.setAction("com.javatechig.intent.action.UPDATE_CAM4");

        return (PendingIntent.getBroadcast(context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT));
    }

    /**
     * Broadcast bound to the cam1 picture in single-camera mode, counted on
     * MyWidgetIntentReceiver, the class whose static fields onUpdate fills.
     */
    public static PendingIntent buildButtonPendingIntent(Context context) {
        ++MyWidgetIntentReceiver.clickCount;

        Intent intent = new Intent();
        intent.setAction("com.javatechig.intent.action.UPDATE_ALARM");

        return (PendingIntent.getBroadcast(context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT));
    }

    /**
     * Reads cam_nr as an int, so the stored value must parse as one: an empty or non-numeric value
     * makes parseInt throw NumberFormatException. The switch has only a default branch, so the
     * result is always "".
     */
    private static CharSequence getTitle(Context context) {
        String title = "";
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        int cam = Integer.parseInt(prefs.getString("cam_nr", "1"));
        switch (cam) {
            default:
                break;
        }
        return title;
    }


    /**
     * IntentService that resets one widget, named by EXTRA_APPWIDGET_ID, to
     * layout_appwidget_large; onHandleIntent runs on the service's worker thread, one intent at a
     * time.
     */
    public class UpdateWidgetService extends IntentService {
        public UpdateWidgetService() {
            super("UpdateWidgetService");
        }

        @Override
        protected void onHandleIntent(Intent intent) {
            AppWidgetManager widgetManager = AppWidgetManager.getInstance(this);
            int widgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);

            // Intents without a widget id do nothing.
            if (widgetId != AppWidgetManager.INVALID_APPWIDGET_ID) {
                // A NullPointerException during the update is caught and ignored, so that widget
                // is just left unchanged.
                try {
                    updateNewsAppWidget(widgetManager, widgetId, intent);
                } catch (NullPointerException e) {
                }
            }
        }

        /**
         * Sends a fresh layout_appwidget_large with no views set, replacing that widget's whole
         * view, including its click intents.
         */
        public void updateNewsAppWidget(AppWidgetManager appWidgetManager, int appWidgetId, Intent intent) {
            Log.v("String package name", getPackageName());
            RemoteViews rv = new RemoteViews(getPackageName(), R.layout.layout_appwidget_large);
            // call update app widget
            appWidgetManager.updateAppWidget(appWidgetId, rv);
        }
    }

    /**
     * Periodic refresh is off only when all four of piclan, pic3g, alalan and ala3g equal "0",
     * with a missing key counting as "0"; any other value turns it on. For example, piclan "1"
     * with the rest "0" schedules the alarm. The result is stored as refresh "on" or "off" with
     * apply, which writes to disk asynchronously.
     */
    public static void setRefresh(Context context, PendingIntent pendingIntent) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());

        if (prefs.getString("piclan", "0").equals("0") &&
                prefs.getString("pic3g", "0").equals("0") &&
                prefs.getString("alalan", "0").equals("0") &&
                prefs.getString("ala3g", "0").equals("0")) {
            prefs.edit().putString("refresh", "off").apply();
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            // cancel matches by PendingIntent equality, so it removes an alarm set by an earlier
            // call with an equal PendingIntent.
            alarmManager.cancel(pendingIntent);
        } else {
            prefs.edit().putString("refresh", "on").apply();
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            // 15 * 60 * 1000 = 900000 ms, the same value as AlarmManager.INTERVAL_FIFTEEN_MINUTES.
            // The first trigger is now, so each onUpdate restarts the cycle; RTC_WAKEUP wakes the
            // device, and the inexact form lets the system batch and move deliveries.
            final int REFRESH_RATE = 15 * 60 * 1000;
            alarmManager.setInexactRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis(), REFRESH_RATE, pendingIntent);
        }
    }

    /**
     * Replaces the views of every instance of this provider at once; nothing is merged with what a
     * widget showed before.
     */
    public static void pushWidgetUpdate(Context context, RemoteViews remoteViews) {
        ComponentName myWidget = new ComponentName(context, WidgetProviderLarge.class);
        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        manager.updateAppWidget(myWidget, remoteViews);
    }


}
