/*
 * Drives a home-screen widget that shows up to four network camera snapshots, each marked with an
 * alarm-state dot, and lets the user switch motion alarms, infrared lights and preset positions. A
 * refresh broadcast either sends the user to MainActivity or rebuilds the widget's RemoteViews
 * from the default SharedPreferences and starts one background download per enabled camera. Each
 * operation has two AsyncTask variants, picked by the camN_serie preference: one sends CGI proxy
 * commands through HttpURLConnection, the 8x one calls separate CGI scripts through the Apache
 * HttpClient with credentials attached. The tasks and the UI thread share per-camera files in the
 * app's private files directory (camN.png, alarmN.txt, alarmcfgN.txt, resultN.txt) and preferences
 * such as camN_alarm. Every finishing task pushes the shared RemoteViews to all
 * WidgetProviderLarge widgets through AppWidgetManager.
 */
package com.talvofen.foscamalarm;

import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;

import org.apache.http.HttpResponse;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.CredentialsProvider;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.BasicCredentialsProvider;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.ByteArrayBuffer;

/**
 * Receiver for the widget's all-cameras refresh action. State that must outlive one onReceive call
 * is not kept in instance fields, because the platform discards a receiver object after onReceive
 * returns. It lives instead in preferences, in files and in the static c and r fields.
 */
public class MyWidgetIntentReceiverAll extends BroadcastReceiver {

        public static int allcams;
        static int maxcams ;
        /**
         * Suffix added to tracking category names: " DEMO" when MainActivity.demo is set and empty
         * otherwise. It is recomputed on every refresh before use.
         */
        private String strdemo;
        /**
         * Context of the most recent refresh, stored so that the per-camera tasks started in the
         * same pass receive it. Every refresh overwrites it.
         */
        public static Context c;
        public static int clickCount = 0;
        /**
         * RemoteViews built by the most recent refresh. Every task started in that pass changes
         * this same object and pushes it whole, so each push also carries the changes that other
         * tasks made before it.
         */
        public static RemoteViews r;
        static boolean controloff = false;
        static String fout = "";

    @Override
    public void onReceive(final Context context, final Intent intent) {

        // Only the all-cameras refresh action is handled and any other action is ignored. The
        // intent must carry an action, because equals is called on the result of getAction().
        if (intent.getAction().equals("com.javatechig.intent.action.UPDATE_CAMALL")) {

            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            // A camera 1 entry of "off" is treated as no setup at all. Because "off" is also the
            // default, a fresh install takes this path too: it shows a toast and opens
            // MainActivity instead of drawing the widget.
            String mywidget = prefs.getString("cam1", "off");

            if (mywidget.equals("off")) {
                Toast.makeText(context,"Camera",Toast.LENGTH_SHORT).show();
                Intent widgetIntent = new Intent(context, MainActivity.class);
                // FLAG_ACTIVITY_NEW_TASK is needed because a receiver's context is not an
                // activity, and starting an activity from such a context requires a new task.
                widgetIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(widgetIntent);
            }
            else{
                updateWidgetPictureAndButtonListener(context);
            }
        }
    }

    public String getTitle() {
        return "";
    }

    /**
     * Builds a fresh RemoteViews on every call, so every icon, colour, click target and image must
     * be set again here; anything left unset falls back to the layout default. In full mode it
     * picks a layout from the enabled cameras, shows cached snapshots at once, starts one download
     * task per enabled camera and pushes the views. In demo mode it only wires the camera and
     * settings buttons and shows a toast.
     */
    private void updateWidgetPictureAndButtonListener(final Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        RemoteViews remoteViews;

        Log.e("Hub", "receiverall ");

        if (MainActivity.demo) {
            strdemo=" DEMO";
        }
        else {
            strdemo="";
        }

        // Tracking happens only when MainActivity.gotrace is set, and the category carries the
        // demo suffix computed just above.
        if (MainActivity.gotrace) {
            MyTracer.getInstance().trackEvent("Foscam" + strdemo, "Screen", " allcam");
        }


        //set different layout for different amount of the cameras
        if (!MainActivity.demo) {

            // Layout choice: cameras 1, 2 and 3 all enabled gives widget_layout4 whatever camera 4
            // is set to. Cameras 1 and 2 enabled with 3 and 4 off gives widget_layout2. Every
            // other combination uses widget_layout, for example 1, 2 and 4 enabled with 3 off, or
            // camera 1 alone.
            if (!prefs.getString("cam1", "off").equals("off") && !prefs.getString("cam2", "off").equals("off") && !prefs.getString("cam3", "off").equals("off") )  {
                remoteViews = new RemoteViews(context.getPackageName(), R.layout.widget_layout4);
            }
            else if (!prefs.getString("cam1", "off").equals("off") && !prefs.getString("cam2", "off").equals("off") && prefs.getString("cam3", "off").equals("off") && prefs.getString("cam4", "off").equals("off") )  {
                remoteViews = new RemoteViews(context.getPackageName(), R.layout.widget_layout2);
            }
            else {
                remoteViews = new RemoteViews(context.getPackageName(), R.layout.widget_layout);
            }

            // The views go into the static fields before any task starts, because the tasks below
            // receive c and r and keep drawing into this same instance after this method returns.
            c = context;
            r = remoteViews;

            // A disabled slot gets the empty button icon and its image cleared.
            // setImageViewUri(null) sits in its own try, so an exception there cannot stop the
            // rest of the layout from being built.
            if (prefs.getString("cam1", "off").equals("off")) {
                r.setInt(R.id.cam1_button, "setImageResource", R.drawable.ic_empty);
                try {
                    r.setImageViewUri(R.id.cam1, null);
                }
                catch (Exception e){};
            }
            else {
                // The button icon follows the iconsize preference: "1" selects the 48 variant, "2"
                // the 72 variant and "3" the drawable without a suffix. Any other value matches no
                // case and keeps the layout's own icon. Camera slots 2 to 4 below follow the same
                // mapping.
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
                }
            }
            if (prefs.getString("cam2", "off").equals("off")) {
                r.setInt(R.id.cam2_button, "setImageResource", R.drawable.ic_empty);
                try {
                    r.setImageViewUri(R.id.cam2, null);
                }
                catch (Exception e){};
            }
            else {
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
                }
            }
            if (prefs.getString("cam3", "off").equals("off")) {
                r.setInt(R.id.cam3_button, "setImageResource", R.drawable.ic_empty);
                try {
                    r.setImageViewUri(R.id.cam3, null);
                }
                catch (Exception e){};
            }
            else {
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
                    }
                }
            if (prefs.getString("cam4", "off").equals("off")) {
                r.setInt(R.id.cam4_button, "setImageResource", R.drawable.ic_empty);
                try {
                    r.setImageViewUri(R.id.cam4, null);
                }
                catch (Exception e){};
            }
            else {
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
                }
            }


            // The alarm and settings buttons follow the same iconsize mapping. In this refresh the
            // alarm button always uses the ic_ag icons. initWidget uses ic_ag only when cam_nr is
            // "5" and the ic_a icons otherwise.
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
            }

            // textView8 is hidden on every refresh; initWidget does the same.
            remoteViews.setViewVisibility(R.id.textView8, View.INVISIBLE);

            // Writing cam_nr as "5" records that the all-cameras view is shown. initWidget reads
            // it to decide whether every camera button gets its plain icon or one selected camera
            // gets its g icon.
            prefs.edit().putString("cam_nr","5").apply();

            // The background colour string is "#" + opacity + color, so the defaults give
            // "#88050505": two hex digits of alpha followed by six of RGB. Color.parseColor throws
            // IllegalArgumentException when the stored pieces do not form a valid colour, and
            // nothing here catches it.
            remoteViews.setInt(R.id.imageView2, "setBackgroundColor", Color.parseColor("#" + prefs.getString("opacity","88") + prefs.getString("color","050505")));

            // Title text size is 16, 32 or 48 for iconsize "1", "2" or "3". Other values keep the
            // layout's size.
            switch (prefs.getString("iconsize", "1")) {
                case "1":
                    remoteViews.setFloat(R.id.title,"setTextSize",16);
                    break;
                case "2":
                    remoteViews.setFloat(R.id.title,"setTextSize",32);
                    break;
                case "3":
                    remoteViews.setFloat(R.id.title,"setTextSize",48);
                    break;
            }

            // cam1
            if (!prefs.getString("cam1", "off").equals("off")) {
                // The last saved snapshot is shown straight away so the slot is not blank while
                // the download runs. decodeFile returns null when camN.png does not exist yet, and
                // then the image view stays empty.
                String imageInSD1 = context.getFilesDir() + "/" + "cam" + "1" + ".png";
                Bitmap bitmap1 = BitmapFactory.decodeFile(imageInSD1);
                r.setImageViewBitmap(R.id.cam1, bitmap1);
                // pl1 is shown here and hidden again by the task's onPostExecute, so it is visible
                // exactly while a download for this slot is in flight.
                r.setViewVisibility(R.id.pl1, View.VISIBLE);
                // camN_serie picks the protocol. "9", which is also the default when the key is
                // unset, uses GetCameraPicture; any other value uses GetCameraPicture8x. onlyAlarm
                // is false, so the snapshot is fetched as well as the alarm state.
                if (prefs.getString("cam1_serie", "9").equals("9")) {
                    GetCameraPicture cam1task = new GetCameraPicture(1, "1", c, r, false);
                    // THREAD_POOL_EXECUTOR lets the cameras download in parallel. A plain
                    // execute() would queue them one after another on AsyncTask's serial executor.
                    cam1task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
                else {
                    GetCameraPicture8x cam1task = new GetCameraPicture8x(1, "1", c, r, false);
                    cam1task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
                // The picture and the numbered button get separate PendingIntents from
                // WidgetProviderLarge. The picture uses that camera's AlarmNon intent, the button
                // its CamNButtonPendingIntent.
                remoteViews.setOnClickPendingIntent(R.id.cam1, WidgetProviderLarge.Alarm1on(context));
                r.setOnClickPendingIntent(R.id.cam1_button, WidgetProviderLarge.Cam1ButtonPendingIntent(context));
            }

            // cam2
            if (!prefs.getString("cam2", "off").equals("off")) {
                String imageInSD1 = context.getFilesDir() + "/" + "cam" + "2" + ".png";
                Bitmap bitmap1 = BitmapFactory.decodeFile(imageInSD1);
                r.setImageViewBitmap(R.id.cam2, bitmap1);
                r.setViewVisibility(R.id.pl2, View.VISIBLE);
                if (prefs.getString("cam2_serie", "9").equals("9")) {
                    GetCameraPicture cam2task = new GetCameraPicture(2, "2", c, r, false);
                    cam2task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
                else {
                    GetCameraPicture8x cam2task = new GetCameraPicture8x(2, "2", c, r, false);
                    cam2task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
                remoteViews.setOnClickPendingIntent(R.id.cam2, WidgetProviderLarge.Alarm2on(context));
                r.setOnClickPendingIntent(R.id.cam2_button, WidgetProviderLarge.Cam2ButtonPendingIntent(context));
            }

            // cam3
            if (!prefs.getString("cam3", "off").equals("off")) {
                String imageInSD1 = context.getFilesDir() + "/" +  "cam" + "3" + ".png";
                Bitmap bitmap1 = BitmapFactory.decodeFile(imageInSD1);
                r.setImageViewBitmap(R.id.cam3, bitmap1);
                r.setViewVisibility(R.id.pl3, View.VISIBLE);
                if (prefs.getString("cam3_serie", "9").equals("9")) {
                    GetCameraPicture cam3task = new GetCameraPicture(3, "3", c, r, false);
                    cam3task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
                else {
                    GetCameraPicture8x cam3task = new GetCameraPicture8x(3, "3", c, r, false);
                    cam3task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
                remoteViews.setOnClickPendingIntent(R.id.cam3, WidgetProviderLarge.Alarm3on(context));
                r.setOnClickPendingIntent(R.id.cam3_button, WidgetProviderLarge.Cam3ButtonPendingIntent(context));
            }

            if (!prefs.getString("cam4", "off").equals("off")) {
                String imageInSD1 = context.getFilesDir() + "/" + "cam" + "4" + ".png";
                Bitmap bitmap1 = BitmapFactory.decodeFile(imageInSD1);
                r.setImageViewBitmap(R.id.cam4, bitmap1);
                r.setViewVisibility(R.id.pl4, View.VISIBLE);
                if (prefs.getString("cam4_serie", "9").equals("9")) {
                    GetCameraPicture cam4task = new GetCameraPicture(4, "4", c, r, false);
                    cam4task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
                else {
                    GetCameraPicture8x cam4task = new GetCameraPicture8x(4, "4", c, r, false);
                    cam4task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
                remoteViews.setOnClickPendingIntent(R.id.cam4, WidgetProviderLarge.Alarm4on(context));
                r.setOnClickPendingIntent(R.id.cam4_button, WidgetProviderLarge.Cam4ButtonPendingIntent(context));
            }

            // The alarm, settings and ir buttons are wired once for the whole widget, after all
            // camera slots.
            r.setOnClickPendingIntent(R.id.alarm_button, WidgetProviderLarge.AlarmButtonPendingIntent(context));
            remoteViews.setOnClickPendingIntent(R.id.settings_button, WidgetProviderLarge.SettingsButtonPendingIntent(context));
            r.setOnClickPendingIntent(R.id.ir, WidgetProviderLarge.irButtonPendingIntent(context));

            // This first push shows the cached images, the icons and the visible pl markers; each
            // task pushes again when it finishes. The call uses WidgetProviderLarge's
            // pushWidgetUpdate, not the one in this class.
            WidgetProviderLarge.pushWidgetUpdate(context.getApplicationContext(), remoteViews);
        }

        else
        {
            // Demo mode always uses the one-camera layout and sets no icons, images or download
            // tasks. Only the buttons of enabled cameras and the settings button get click targets
            // before the toast, and this branch makes no push call of its own.
            remoteViews = new RemoteViews(context.getPackageName(), R.layout.widget_layout);
            c = context;
            r = remoteViews;

            //cam1
            if (!prefs.getString("cam1", "off").equals("off")) {
                r.setOnClickPendingIntent(R.id.cam1_button, WidgetProviderLarge.Cam1ButtonPendingIntent(context));
            }

            //cam2
            if (!prefs.getString("cam2", "off").equals("off")) {
                r.setOnClickPendingIntent(R.id.cam2_button, WidgetProviderLarge.Cam2ButtonPendingIntent(context));
            }

            //cam3
            if (!prefs.getString("cam3", "off").equals("off")) {
                r.setOnClickPendingIntent(R.id.cam3_button,  WidgetProviderLarge.Cam3ButtonPendingIntent(context));
            }

            if (!prefs.getString("cam4", "off").equals("off")) {
                r.setOnClickPendingIntent(R.id.cam4_button,  WidgetProviderLarge.Cam4ButtonPendingIntent(context));
            }

            remoteViews.setOnClickPendingIntent(R.id.settings_button, WidgetProviderLarge.SettingsButtonPendingIntent(context));

            Toast.makeText(context,"Only in PRO version",Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Replaces the views of every WidgetProviderLarge widget at once, because updateAppWidget with
     * a ComponentName addresses all widgets of that provider. The picture tasks call it from
     * onPostExecute on the UI thread.
     */
    public static void pushWidgetUpdate(Context context, RemoteViews remoteViews) {
        ComponentName myWidget = new ComponentName(context, WidgetProviderLarge.class);
        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        manager.updateAppWidget(myWidget, remoteViews);
    }

    /**
     * Posts a notification that a camera's alarm state changed, red for on and green for off, with
     * the saved snapshot as wearable background. The notification id is camNR parsed as an
     * integer, so camNR must be numeric, and a newer change for the same camera replaces the older
     * notification instead of adding one. The text uses the camNname preference and falls back to
     * the bare number.
     */
    private static void sendNotification(Context c, Boolean AlarmOn, String camNR) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(c);
        String imageInSD1 = c.getFilesDir() + "/" + "cam" + camNR + ".png";
        Bitmap bitmap1 = BitmapFactory.decodeFile(imageInSD1);
        int ColorCh;
        String alarmonoff;

        if (AlarmOn) {
            ColorCh = c.getResources().getColor(R.color.red);
            alarmonoff = "on";
        }
        else {
            ColorCh = c.getResources().getColor(R.color.green2);
            alarmonoff = "off";
        }
        
        // When camN.png is missing, bitmap1 is null and is handed to the wearable extender as is.
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(c).setColor(ColorCh).setSmallIcon(R.drawable.ic_bw).extend(new NotificationCompat.WearableExtender()
                .setBackground(bitmap1))
                .setContentTitle("Foscam widget")
                .setContentText("Alarm status camera " + prefs.getString("cam" + camNR + "name", camNR) + " is changed (" + alarmonoff + ")");
        NotificationManagerCompat notificationManager =  NotificationManagerCompat.from(c);
        // Build the notification and show it
        notificationManager.notify(Integer.parseInt(camNR), notificationBuilder.build());
    }

    /**
     * Sets icons and title size on views supplied by the caller and pushes nothing; the caller
     * owns both the RemoteViews and the update. If no IP is stored for camera 1, it shows a toast
     * and opens MainActivity instead of setting any camera icons. The cam_nr preference then
     * decides how the buttons look.
     */
    public static void initWidget(Context context, RemoteViews remoteViews) {

        Log.e("Hub", "initWidget ");

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

        // textView8 is hidden and the title size set before the IP check, so both changes apply
        // even when the user is sent to MainActivity.
        remoteViews.setViewVisibility(R.id.textView8, View.INVISIBLE);


        switch (prefs.getString("iconsize", "1")) {
            case "1":
                remoteViews.setFloat(R.id.title,"setTextSize",16);
                break;
            case "2":
                remoteViews.setFloat(R.id.title,"setTextSize",32);
                break;
            case "3":
                remoteViews.setFloat(R.id.title,"setTextSize",48);
                break;
        }

        // Camera 1's IP, not its cam1 on/off flag, is the test for a configured widget here. An
        // empty IP, which is the default, sends the user to MainActivity.
        String mywidget = prefs.getString("cam1_ip", "");

        if (mywidget.equals("")) {
            Toast.makeText(context,"No camera..",Toast.LENGTH_SHORT).show();
            Intent widgetIntent = new Intent(context, MainActivity.class);
            widgetIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(widgetIntent);
        }
        else
        {


            // cam_nr "5" is the all-cameras view written by updateWidgetPictureAndButtonListener.
            // Only enabled slots get icons in this branch, so disabled slots keep whatever the
            // views already showed, and the alarm button uses ic_ag.
            if (prefs.getString("cam_nr", "").equals("5")) {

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
                    }
                }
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
                }
            }
            else {
                // Any other cam_nr means a single camera is selected, and the alarm button uses
                // the ic_a icons instead of ic_ag.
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
                }
                // Every slot is first set to its plain or empty icon, so that only the selected
                // camera ends up marked by the switch below.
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
                    }
                }

                // The selected camera's button is then overwritten with its g icon, which is why
                // this switch must run after the plain icons are set. For example, cam_nr "2" with
                // iconsize "2" leaves cam2_button showing ic_2g_72 and the other enabled buttons
                // plain. An empty or unknown cam_nr matches no case and marks nothing.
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
                        }
                        break;

                }

            }
        }
    }


    /**
     * Snapshot and alarm task for the CGI proxy protocol. In the background it downloads the
     * snapshot to camN.png (unless onlyAlarm is set), then the motion detection config to
     * alarmN.txt, derives camN_alarm from it and sets fout to a message on failure. onPostExecute
     * redraws the snapshot with a status dot and pushes the shared RemoteViews.
     */
    public static class GetCameraPicture extends AsyncTask<String, String, String> {

        private final String camNR;
        private final Context con;
        private final RemoteViews rem;
        private final int id;
        private final Boolean onlyAlarm;
        /**
         * Message for the user, where empty means success. It is written on the worker thread and
         * read in onPostExecute, which AsyncTask runs only after doInBackground has returned.
         */
        private String fout;

        /**
         * id chooses the widget slot (1 to 4); camNR is used in preference keys and file names.
         * The refresh code passes the same number in both.
         */
        GetCameraPicture(int id,String camNR, Context c, RemoteViews r, Boolean onlyAlarm) {
            this.id=id;
            this.camNR = camNR;
            this.con = c;
            this.rem = r;
            this.onlyAlarm = onlyAlarm;
        }

        @Override
        protected void onPreExecute() {

        }
        // this is where the job pulls the new pictures and sets the remoteview

        @Override
        protected String doInBackground(String... param) {

            Log.e("Hub", "getcamerapicture ");

            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(con);

            // Reset on every run so that a message from an earlier execution cannot carry over.
            fout = "";
            String camip = prefs.getString("cam" + camNR + "_ip", "");
            String camport = prefs.getString("cam" + camNR + "_port", "");
            String camun = prefs.getString("cam" + camNR + "_username", "");
            String campw = prefs.getString("cam" + camNR + "_password", "");

            // Credentials travel as query parameters. Uri.encode percent-encodes them so reserved
            // characters do not split the query; for example the password "a&b" becomes "a%26b".
            String image_url = "http://" + camip + ":" + camport + "/cgi-bin/CGIProxy.fcgi?cmd=snapPicture2&usr=" + Uri.encode(camun) + "&pwd=" + Uri.encode(campw);
            String alarm_url;

            // camN_alarminfo selects the config command: "V0", also the default, uses
            // getMotionDetectConfig, and any other value uses getMotionDetectConfig1.
            if (prefs.getString("cam" + camNR + "_alarminfo", "V0").equals("V0")) {
                alarm_url = "http://" + camip + ":" + camport + "/cgi-bin/CGIProxy.fcgi?cmd=getMotionDetectConfig&usr=" + Uri.encode(camun) + "&pwd=" + Uri.encode(campw);
            }
            else {
                alarm_url = "http://" + camip + ":" + camport + "/cgi-bin/CGIProxy.fcgi?cmd=getMotionDetectConfig1&usr=" + Uri.encode(camun) + "&pwd=" + Uri.encode(campw);
            }

            try {

                // With onlyAlarm set, the snapshot step is skipped and only the alarm state is
                // refreshed. The refresh code in this class always passes false.
                if (!onlyAlarm) {

                    URL imageUrl = new URL(image_url);
                    HttpURLConnection conn = (HttpURLConnection) imageUrl.openConnection();
                    // Ten-second connect and read limits stop an unreachable camera from holding a
                    // pool thread for long.
                    conn.setConnectTimeout(10000);
                    conn.setReadTimeout(10000);
                    conn.setInstanceFollowRedirects(true);
                    InputStream is = conn.getInputStream();
                    // openFileOutput with MODE_PRIVATE writes into getFilesDir(), the directory
                    // the refresh code and onPostExecute read camN.png from. The response bytes
                    // are stored unchanged; the .png name does not matter because BitmapFactory
                    // detects the image format from the content.
                    OutputStream os = con.openFileOutput("cam" + camNR + ".png", Context.MODE_PRIVATE);
                    Utils.CopyStream(is, os);
                    os.close();
                    conn.disconnect();
                }
                // The alarm request has its own try block. An alarm failure therefore gives the
                // "alarm function" message and keeps the snapshot already written. A snapshot
                // failure skips the alarm request entirely and lands in the outer catch with the
                // "camera" message.
                try {
                    URL alarmUrl = new URL(alarm_url);
                    HttpURLConnection conn = (HttpURLConnection) alarmUrl.openConnection();
                    conn.setConnectTimeout(10000);
                    conn.setReadTimeout(10000);
                    conn.setInstanceFollowRedirects(true);
                    InputStream is = conn.getInputStream();

                    OutputStream os = con.openFileOutput("alarm" + camNR + ".txt", Context.MODE_PRIVATE);

                    Utils.CopyStream(is, os);
                    os.close();
                    conn.disconnect();

                    // The saved reply is read back and its lines are joined without separators, so
                    // the character positions checked below count over the whole body with line
                    // breaks removed.
                    File f = new File(con.getFilesDir(),"alarm" + camNR + ".txt");
                    String aBuffer = "";
                    try {
                        FileInputStream fIn = new FileInputStream(f);
                        BufferedReader myReader =  new BufferedReader(new InputStreamReader(fIn));
                        String aDataRow = "";
                        while ((aDataRow = myReader.readLine()) != null) {
                            aBuffer += aDataRow ;
                        }
                        myReader.close();

                        // The state is read from fixed character positions of the joined body,
                        // index 24 and index 48. A body of 24 characters or fewer, or one that
                        // passes the index-24 test but is shorter than 49 characters, counts as
                        // unreadable and sets fout. For example, a 60-character body with "1" at
                        // index 48 and no "-" at index 24 counts as alarm on.
                        if (aBuffer.length() > 24) {

                            // A "-" at index 24 clears camN_alarm to the empty string and leaves
                            // fout empty. The picture is still redrawn, with a white dot.
                            if (aBuffer.substring(24,25).equals("-")) {
                                prefs.edit().putString("cam" + camNR + "_alarm", "").apply();
                                fout="";
                            } else if (aBuffer.length() < 49) {
                                fout="Camera" + camNR +"Alarm data -> file IO" ;
                            } else if (aBuffer.substring(48,49).equals("1")) {
                                //alarm on
                                if ((prefs.getString("cam" + camNR + "_alarm", "off").equals("off")) && (prefs.getString("notala","off").equals("on"))) {
                                    // Reached only on a change from "off" to on, and only when the
                                    // notala preference is "on". An empty camN_alarm, as left by
                                    // the "-" case, is neither "off" nor "on", so a change away
                                    // from it never notifies.
                                    sendNotification(con,true,camNR);
                                }
                                // The new state is stored whether or not a notification was sent,
                                // so the next poll with the same result stays silent.
                                prefs.edit().putString("cam" + camNR + "_alarm", "on").apply();
                            }
                            else {
                                //reset alarm if needed
                                if ((prefs.getString("cam" + camNR + "_alarm", "off").equals("on")) && (prefs.getString("notala","off").equals("on"))) {
                                    // The reverse case: a change from "on" notifies under the same
                                    // notala rule. Every non-"1" value at index 48 stores "off".
                                    sendNotification(con,false,camNR);
                                }
                                prefs.edit().putString("cam" + camNR + "_alarm", "off").apply();
                            }
                        }
                        else {
                            fout="Camera" + camNR +"Alarm data -> file IO" ;
                        }
                    } catch (IOException e) {
                        fout="Camera" + camNR +"Alarm data -> file IO" ;
                    }
                } catch(IOException e) {
                    fout = "Camera " + camNR +": could not connect to the alarm function \n -> Check your IP/port/username/password";
                 }

            } catch (IOException e) {
                // Reached when the snapshot request or writing camN.png fails. The alarm request
                // is then not made and camN_alarm stays as it was.
                fout = "Camera " + camNR +": could not connect to the camera \n -> Check your IP/port/username/password";
            }

            if (fout.equals("")) {
            }

            // camNR is returned so that onPostExecute receives the camera number as its argument.
            return camNR;
        }

        @Override
        protected void onProgressUpdate(String... values) {

        }

        /**
         * Runs on the UI thread and hides the slot's pl marker whatever the outcome. On success it
         * composes an 800x450 image with the status dot, saves it over camN.png and pushes the
         * shared views. On failure it shows fout as a long toast and leaves the views untouched.
         */
        @Override
        protected void onPostExecute(String camNR) {

            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(con);

            // An id outside 1 to 4 matches no case, so no marker is hidden and, further down, no
            // image is set.
            switch (id) {

                case 1:
                    rem.setViewVisibility(R.id.pl1, View.INVISIBLE);
                    break;
                case 2:
                    rem.setViewVisibility(R.id.pl2, View.INVISIBLE);
                    break;
                case 3:
                    rem.setViewVisibility(R.id.pl3, View.INVISIBLE);
                    break;
                case 4:
                    rem.setViewVisibility(R.id.pl4, View.INVISIBLE);
                    break;

            }

            if (fout.equals("")) {

                // The snapshot is stretched to a fixed 800x450 canvas whatever its own aspect
                // ratio. The dot sits at (750,50) for every camera: a black circle of radius 20
                // with a coloured circle of radius 13 on top, leaving a 7-pixel black ring.
                Bitmap wideBmp = Bitmap.createBitmap(800, 450, Bitmap.Config.ARGB_8888);
                Canvas wideBmpCanvas = new Canvas(wideBmp);

                String filename = "cam" + camNR + ".png";

                Paint paintText = new Paint(Paint.ANTI_ALIAS_FLAG);

                Bitmap bitmap1 = BitmapFactory.decodeFile(con.getFilesDir() + "/" + filename);
                // If camN.png is missing or cannot be decoded, the canvas stays transparent, but
                // the dot is still drawn and saved.
                if (bitmap1 != null) {
                    wideBmpCanvas.drawBitmap(Bitmap.createScaledBitmap(bitmap1, 800, 450, false), 0, 0, null);
                }

                paintText.setColor(Color.BLACK);
                wideBmpCanvas.drawCircle(750,50,20,paintText);

                // Dot colour follows camN_alarm: "on" is red, "off" green, and "" (also what a
                // missing key reads as) white. Any other value keeps the black paint, so the whole
                // dot is black.
                switch (prefs.getString("cam" + camNR + "_alarm", "")) {
                    case "on":
                        paintText.setColor(Color.RED);
                        break;
                    case "off":
                        paintText.setColor(Color.GREEN);
                        break;
                    case "":
                        paintText.setColor(Color.WHITE);
                        break;
                }
                wideBmpCanvas.drawCircle(750,50,13,paintText);


                //save
                File file = new File(con.getFilesDir() + "/" + filename);
                // The composed image overwrites camN.png, so the file always holds the last drawn
                // version with its dot, and the next refresh shows that from cache. PNG is
                // lossless, so the quality argument 0 has no effect.
                try {
                    FileOutputStream outStream = new FileOutputStream(file);
                    wideBmp.compress(Bitmap.CompressFormat.PNG, 0, outStream);
                    outStream.flush();
                    outStream.close();
                }
                catch (IOException e) {
                    // A failed save sets fout, but the views are still updated from whatever the
                    // file holds, because this branch was already chosen.
                    fout = "IO file";
                }

                // The bitmap put into the views is the one read back from the saved file.
                bitmap1 = BitmapFactory.decodeFile(con.getFilesDir() + "/" + filename);
                switch (id) {
                    case 1:
                        rem.setImageViewBitmap(R.id.cam1, bitmap1);
                        break;
                    case 2:
                        rem.setImageViewBitmap(R.id.cam2, bitmap1);
                        break;
                    case 3:
                        rem.setImageViewBitmap(R.id.cam3, bitmap1);
                        break;
                    case 4:
                        rem.setImageViewBitmap(R.id.cam4, bitmap1);
                        break;
                }
                MyWidgetIntentReceiverAll.pushWidgetUpdate(con, rem);


            } else {
                Toast.makeText(con, fout, Toast.LENGTH_LONG).show();
            }

              // alarmN.txt is removed after every run, success or failure. substring(0,1) keeps
              // only the first character of camNR, which matches the file name only for
              // single-digit camera numbers such as "1" to "4". File.delete returns false rather
              // than throwing when the file is absent.
              String filename = "alarm" + camNR.substring(0,1) + ".txt";
              File file;
              file = new File(con.getFilesDir() + "/" + filename);
              try {
                  file.delete();
              } catch (Exception e) {

              }


        }
    }

    /**
     * Snapshot and alarm task for the second protocol: the snapshot comes from snapshot.cgi and
     * the settings from get_params.cgi, both fetched with DefaultHttpClient. Unlike
     * GetCameraPicture, this task draws a white dot while saving the snapshot in the background.
     * It parses the settings on the UI thread from alarmcfgN.txt and redraws the dot there in the
     * state's colour.
     */
    public static class GetCameraPicture8x extends AsyncTask<String, String, String> {

        private final String camNR;
        private final Context con;
        private final RemoteViews rem;
        private final int id;
        private final Boolean onlyAlarm;
        /**
         * Empty means success. doInBackground resets it at the start of each run.
         */
        private String fout = "";

        GetCameraPicture8x(int id,String camNR, Context c, RemoteViews r, Boolean onlyAlarm) {
            this.id=id;
            this.camNR = camNR;
            this.con = c;
            this.rem = r;
            this.onlyAlarm = onlyAlarm;
        }

        @Override
        protected void onPreExecute() {

        }
        // this is where the job pulls the new pictures and sets the remoteview

        @Override
        protected String doInBackground(String... param) {

            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(con);

            fout = "";
            String camip = prefs.getString("cam" + camNR + "_ip", "");
            String camport = prefs.getString("cam" + camNR + "_port", "");
            String camun = prefs.getString("cam" + camNR + "_username", "");
            String campw = prefs.getString("cam" + camNR + "_password", "");

            // The query string carries the credentials, and the same credentials are also
            // registered below to answer an HTTP authentication challenge from any host and realm,
            // through AuthScope.ANY.
            String image_url = "http://" + camip + ":" + camport + "/snapshot.cgi?resolution=32&usr=" + Uri.encode(camun) + "&pwd=" + Uri.encode(campw);
            String alarm_url = "http://" + camip + ":" + camport + "/get_params.cgi?user=" + Uri.encode(camun) + "&pwd=" + Uri.encode(campw);

            // Fifteen-second connect and socket timeouts apply to both requests made with this
            // client.
            int timeoutConnection = 15000;
            HttpParams httpParameters = new BasicHttpParams();
            HttpConnectionParams.setSoTimeout(httpParameters, timeoutConnection);
            HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);

            DefaultHttpClient httpclient = new DefaultHttpClient(httpParameters);
            CredentialsProvider provider = new BasicCredentialsProvider();
            UsernamePasswordCredentials credentials = new UsernamePasswordCredentials(camun, campw);
            provider.setCredentials(AuthScope.ANY, credentials);
            httpclient.setCredentialsProvider(provider);

            try {
                HttpResponse res;
                try {
                    res = httpclient.execute(new HttpGet(URI.create(image_url)));
                    // A 401 on the snapshot request writes no file and leaves fout empty, so the
                    // flow continues to the settings request.
                    if (res.getStatusLine().getStatusCode() == 401) {

                    } else {
                        {
                            if (res.getEntity() != null) {
                                InputStream is = res.getEntity().getContent();
                                String fileName = "cam" + camNR + ".png";
                                File file = new File(con.getFilesDir() + "/" + fileName);
                                // The FileOutputStream truncates camN.png before decoding starts.
                                // If decodeStream then returns null, the file is left empty, and
                                // later decodes of it return null.
                                FileOutputStream fos = new FileOutputStream(file);

                                // The stream is decoded in memory and scaled with filtering to
                                // 800x450 before saving. The dot drawn here is always white;
                                // onPostExecute draws over it with the parsed state's colour.
                                Bitmap bmp = BitmapFactory.decodeStream(is);
                                if (bmp != null) {

                                    Bitmap resizedbitmap = Bitmap.createScaledBitmap(bmp, 800, 450, true);

                                    Canvas wideBmpCanvas = new Canvas(resizedbitmap);

                                    Paint paintText = new Paint(Paint.ANTI_ALIAS_FLAG);

                                    paintText.setColor(Color.BLACK);
                                    wideBmpCanvas.drawCircle(750,50,20,paintText);


                                    paintText.setColor(Color.WHITE);
                                    wideBmpCanvas.drawCircle(750,50,13,paintText);

                                    // For PNG the quality value is ignored, so 100 here and 0 in
                                    // the other save paths give the same result.
                                    resizedbitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
                                }

                                fos.close();
                            }
                        }
                    }
                } catch (IOException e) {
                    // On a snapshot failure the method returns at once and the settings are not
                    // requested. The finally block below still shuts the client down.
                    fout = "Camera " + camNR +": could not connect to the camera \n -> Check your IP/port/username/password";
                    return camNR;
                }

                try {
                    res = httpclient.execute(new HttpGet(URI.create(alarm_url)));
                    // A 401 on the settings request sets fout to this message, so onPostExecute
                    // reports it and skips the redraw.
                    if (res.getStatusLine().getStatusCode() == 401) {
                        fout = "Couldn't read the alarm config. You need also admin privileges  \n -> Check your IP / port";
                    } else {

                        BufferedInputStream bis;
                        ByteArrayBuffer baf = new ByteArrayBuffer(50);
                        int current = 0;
                        File file;
                        FileOutputStream fos = null;

                        // The old alarmcfgN.txt is deleted first. The new file is created only
                        // after the whole body has been read, so a read failure leaves no stale
                        // settings on disk.
                        file = new File(con.getFilesDir() + "/alarmcfg" + camNR + ".txt");
                        try {
                            file.delete();
                        } catch (Exception e) {

                        }
                        InputStream is = res.getEntity().getContent();
                        bis = new BufferedInputStream(is);
                        // The body is read byte by byte into a ByteArrayBuffer that starts at 50
                        // bytes and grows as needed, then written to the file in one call.
                        while ((current = bis.read()) != -1) {
                            baf.append((byte) current);
                        }
                        fos = new FileOutputStream(file);
                        fos.write(baf.toByteArray());
                        fos.close();
                    }
                }
                catch (IOException e) {
                    fout = "Camera " + camNR +": could not connect to the alarm function \n -> Check your IP/port/username/password";
                }
            }

            finally {
                // Shutting down the connection manager in finally releases the client's
                // connections on every path, including the early return.
                httpclient.getConnectionManager().shutdown();
            }

            return camNR;
        }

        @Override
        protected void onProgressUpdate(String... values) {

        }


        /**
         * Hides the pl marker first. On success it reads alarmcfgN.txt line by line for an exact
         * "var alarm_motion_armed=1;" or "var alarm_motion_armed=0;" line, updates camN_alarm,
         * notifies on a change, redraws the dot and pushes the views. On failure it shows fout and
         * records a tracking event.
         */
        @Override
        protected void onPostExecute(String camNR) {

            switch (id) {

                case 1:
                    rem.setViewVisibility(R.id.pl1, View.INVISIBLE);
                    break;
                case 2:
                    rem.setViewVisibility(R.id.pl2, View.INVISIBLE);
                    break;
                case 3:
                    rem.setViewVisibility(R.id.pl3, View.INVISIBLE);
                    break;
                case 4:
                    rem.setViewVisibility(R.id.pl4, View.INVISIBLE);
                    break;

            }

            String strdemo;

            if (MainActivity.demo) {
                strdemo=" DEMO";
            }
            else {
                strdemo="";
            }

            // A failed download skips the parsing and redraw blocks below entirely.
            if (!fout.equals("")) {
                Toast.makeText(con, fout, Toast.LENGTH_SHORT).show();
                if (MainActivity.gotrace) {
                    MyTracer.getInstance().trackEvent("Foscam" + strdemo, "Camera 8x", " connection error");
                }
            }
            else {

                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(con);
                String fpath = con.getFilesDir() + "/alarmcfg" + camNR + ".txt";
                BufferedReader br = null;
                try {
                    br = new BufferedReader(new FileReader(fpath));
                } catch (FileNotFoundException e) {
                    if (MainActivity.gotrace) {
                        MyTracer.getInstance().trackEvent("Foscam" + strdemo, "Camera alarmsettingsfile", " connection error");
                    }
                    Toast.makeText(con, "Couldn't read the alarm config.", Toast.LENGTH_SHORT).show();
                }
                // alarmState is 1 for the armed line, 0 for the disarmed line and 2 when no such
                // line was read. It stays 2 when the file cannot be opened or reading fails. If
                // both lines appear, the later one wins.
                int alarmState = 2;
                try {
                    String line;
                    // When the file could not be opened, br is null and this call throws. The
                    // catch below swallows that, so alarmState stays 2.
                    while ((line = br.readLine()) != null) {
                        if (line.equals("var alarm_motion_armed=1;")) {
                            alarmState = 1;
                        }
                        if (line.equals("var alarm_motion_armed=0;")) {
                            alarmState = 0;
                        }
                    }
                    br.close();
                } catch (Exception e) {

                }
                // Notification rules match GetCameraPicture: a change from "off" to on, or from
                // "on" to off, notifies only when notala is "on".
                if (alarmState == 1) {
                    if ((prefs.getString("cam" + camNR + "_alarm", "off").equals("off")) && (prefs.getString("notala","off").equals("on"))) {
                        sendNotification(con,true,camNR);
                    }
                    prefs.edit().putString("cam" + camNR + "_alarm", "on").apply();
                }
                if (alarmState == 0) {
                    if ((prefs.getString("cam" + camNR + "_alarm", "off").equals("on")) && (prefs.getString("notala","off").equals("on"))) {
                        sendNotification(con,false,camNR);
                    }
                    prefs.edit().putString("cam" + camNR + "_alarm", "off").apply();
                }
                // State 2 leaves camN_alarm as it was, tells the user the settings could not be
                // read and records a tracking event.
                switch (alarmState) {
                    case 0:
                        prefs.edit().putString("cam" + camNR + "_alarm", "off").apply();
                        break;
                    case 1:
                        prefs.edit().putString("cam" + camNR + "_alarm", "on").apply();
                        break;
                    case 2:
                        Toast.makeText(con, "Couldn't read the alarm settings.", Toast.LENGTH_SHORT).show();
                        if (MainActivity.gotrace) {
                            MyTracer.getInstance().trackEvent("Foscam" + strdemo, "Camera alarmsettings", " connection error");
                        }
                        break;
                }


                // The dot is redrawn on top of the image saved in doInBackground. The new black
                // circle of radius 20 exactly covers the earlier dot at the same spot, so only the
                // new colour shows.
                Bitmap wideBmp = Bitmap.createBitmap(800, 450, Bitmap.Config.ARGB_8888);
                Canvas wideBmpCanvas = new Canvas(wideBmp);

                String imageInSD1 = con.getFilesDir() + "/" + "cam" + camNR + ".png";

                Paint paintText = new Paint(Paint.ANTI_ALIAS_FLAG);

                Bitmap bitmap1 = BitmapFactory.decodeFile(imageInSD1);
                if (bitmap1 != null) {
                    wideBmpCanvas.drawBitmap(Bitmap.createScaledBitmap(bitmap1, 800, 450, false), 0, 0, null);
                }

                paintText.setColor(Color.BLACK);
                wideBmpCanvas.drawCircle(750,50,20,paintText);

                // Dot colour by state: 0 green, 1 red, 2 white.
                switch (alarmState) {
                    case 0:
                        paintText.setColor(Color.GREEN);
                        break;
                    case 1:
                        paintText.setColor(Color.RED);
                        break;
                    case 2:
                        paintText.setColor(Color.WHITE);
                        break;
                }
                wideBmpCanvas.drawCircle(750,50,13,paintText);


                //save
                File file = new File(con.getFilesDir() + "/" + "cam" + camNR + ".png");
                try {
                    FileOutputStream outStream = new FileOutputStream(file);
                    wideBmp.compress(Bitmap.CompressFormat.PNG, 0, outStream);
                    outStream.flush();
                    outStream.close();
                }
                catch (IOException e) {

                }
            }


            // Only a successful run puts the saved camN.png into the slot and pushes the shared
            // views.
            if (fout.equals("")) {

                String imageInSD1 = con.getFilesDir() + "/" + "cam" + camNR + ".png";
                Bitmap bitmap1 = BitmapFactory.decodeFile(imageInSD1);

                switch (id) {
                    case 1:
                        rem.setImageViewBitmap(R.id.cam1, bitmap1);
                        break;                                 //Redraw camera image
                    case 2:

                        rem.setImageViewBitmap(R.id.cam2, bitmap1);
                        break;                                 //Redraw camera image

                    case 3:

                        rem.setImageViewBitmap(R.id.cam3, bitmap1);
                        break;                                 //Redraw camera image

                    case 4:
                        rem.setImageViewBitmap(R.id.cam4, bitmap1);
                        break;                                 //Redraw camera image
                }

                MyWidgetIntentReceiverAll.pushWidgetUpdate(con, rem);
            }
            else {
                Toast.makeText(con, fout, Toast.LENGTH_LONG).show();

            }
        }
    }

    // change alarm

    public static class AlarmOnTask extends AsyncTask<String, String, String> {

        /**
         * Task that toggles motion detection on a CGI proxy camera. doInBackground fetches the
         * current config into alarmcfgN.txt, copies its fields into a set command with isEnable
         * flipped according to camN_alarm, sends it and saves the reply to resultN.txt.
         * onPostExecute reads the reply's first value as a result code. camN_alarm is flipped
         * before the set request is sent.
         */
        private final String camNR;
        private final Context con;
        private final RemoteViews rem;
        private final int id;
        String fout = "";

        AlarmOnTask(int id,String camNR, Context c, RemoteViews r) {
            this.id=id;
            this.camNR = camNR;
            this.con = c;
            this.rem = r;

        }

        @Override
        protected String doInBackground(String... param) {

            Log.e("Hub", "alarmontask9 " + camNR);

            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(con);

            String camip = prefs.getString("cam" + camNR + "_ip", "");
            String camport = prefs.getString("cam" + camNR + "_port", "");
            String camun = prefs.getString("cam" + camNR + "_username", "");
            String campw = prefs.getString("cam" + camNR + "_password", "");
            String alarm_string;
            String alarm_config;

            // The alarminfo choice is the same as in GetCameraPicture. The matching set command
            // below uses the same choice.
            if (prefs.getString("cam" + camNR + "_alarminfo", "V0").equals("V0")) {
                alarm_config = "http://" + camip + ":" + camport + "/cgi-bin/CGIProxy.fcgi?cmd=getMotionDetectConfig&usr=" + Uri.encode(camun) + "&pwd=" + Uri.encode(campw);
            }
            else {
                alarm_config = "http://" + camip + ":" + camport + "/cgi-bin/CGIProxy.fcgi?cmd=getMotionDetectConfig1&usr=" + Uri.encode(camun) + "&pwd=" + Uri.encode(campw);
            }

            try {
                URL requestUrl = new URL(alarm_config);
                HttpURLConnection conn = (HttpURLConnection)requestUrl.openConnection();
                // Thirty-second connect and read limits apply to both requests of the toggle.
                conn.setConnectTimeout(30000);
                conn.setReadTimeout(30000);
                conn.setInstanceFollowRedirects(true);
                InputStream is = conn.getInputStream();

                // The config goes to alarmcfgN.txt; onPostExecute deletes the file again.
                OutputStream os = con.openFileOutput("alarmcfg" + camNR + ".txt", Context.MODE_PRIVATE);

                Utils.CopyStream(is, os);
                os.close();
            } catch (IOException e) {
                fout = "Camera " + camNR +": could not connect to the camera \n -> Check your IP/port/username/password";
            }


            // Each stage runs only if the stage before it left fout empty: fetch, read back, parse
            // and send.
            if (fout.equals("")) {

                // Lines are joined without separators, so tags split across lines are scanned as
                // one string.
                File f = new File(con.getFilesDir(),"alarmcfg" + camNR + ".txt");
                String aBuffer = "";

                try {
                    FileInputStream fIn = new FileInputStream(f);
                    BufferedReader myReader =  new BufferedReader(new InputStreamReader(fIn));
                    String aDataRow = "";
                    while ((aDataRow = myReader.readLine()) != null) {
                        aBuffer += aDataRow ;
                    }
                    myReader.close();
                } catch (IOException e) {
                  fout = "Couldn't read the alarm config.";
                }

                if (fout.equals("")) {

                    // The scanner state: mezokezd is the index of the latest opening "<",
                    // mezobezar the ">" that ends that tag, ertekkezd the index where the value
                    // begins, ertekbezar the "</" that ends the value, and mezonev the tag name
                    // between mezokezd and mezobezar.
                    Integer mezokezd = 0;
                    Integer mezobezar = 0;
                    Integer ertekkezd = 0;
                    Integer ertekbezar = 0;
                    String mezonev = "";

                    // Parallel arrays of 44 entries each: XMLsource gets values and XMLfield tag
                    // names, one pair per closing tag. A reply with more than 44 closing tags does
                    // not fit.
                    String[] XMLsource = { "", "", "", "", "", "", "", "", "", "", "",
                            "", "", "", "", "", "", "", "", "", "", "",
                            "", "", "", "", "", "", "", "", "", "", "",
                            "", "", "", "", "", "", "", "", "", "", "" };
                    String[] XMLfield = { "", "", "", "", "", "", "", "", "", "", "",
                            "", "", "", "", "", "", "", "", "", "", "",
                            "", "", "", "", "", "", "", "", "", "", "",
                            "", "", "", "", "", "", "", "", "", "", "" };

                    Integer j = 0;

                    // Scanning starts at index 2, so a tag at index 0 or 1 is not recognised.
                    // Example: "<r><a>5</a><b>7</b></r>" stores a=5 at index 0 and b=7 at index 1.
                    // The closing "</r>" arrives with ertekkezd already reset, so it stores an
                    // empty name and an empty value at index 2.
                    for (Integer i = 2; i < aBuffer.length(); i++) {

                        if (aBuffer.substring(i, i + 1).equals("<") && (!aBuffer.substring(i + 1, i + 2).equals("/"))) {
                            mezokezd = i;
                            mezobezar = 0;
                        } else if (aBuffer.substring(i, i + 1).equals("<") && (aBuffer.substring(i + 1, i + 2).equals("/"))) {
                            ertekbezar = i;
                            String mezoertek;
                            if (ertekkezd != 0) {
                                mezoertek = aBuffer.substring(ertekkezd + 1, ertekbezar);
                            } else {
                                mezoertek = "";
                                mezonev = "";
                            }
                            XMLsource[j] = mezoertek;
                            XMLfield[j] = mezonev;
                            ertekkezd = 0;
                            ertekbezar = 0;
                            mezokezd = 0;
                            mezobezar = 0;

                            j = j + 1;
                        }

                        if ((aBuffer.substring(i, i + 1).equals(">")) && (mezokezd != 0)) {
                            mezobezar = i;
                            ertekkezd = i;
                        }
                        if ((mezokezd != 0) && (mezobezar != 0)) {
                            mezonev = aBuffer.substring(mezokezd + 1, mezobezar);
                        }
                    }
                    // The command is the opposite of the stored state. A stored "on" sends
                    // isEnable=0 and stores "off"; anything else, including an unset key, sends
                    // isEnable=1 and stores "on". The preference changes before the camera has
                    // answered.
                    if (prefs.getString("cam" + camNR + "_alarm", "off").equals("on")) {
                        if (prefs.getString("cam" + camNR + "_alarminfo", "V0").equals("V0")) {
                            alarm_string = "http://" + camip + ":" + camport + "/cgi-bin/CGIProxy.fcgi?cmd=setMotionDetectConfig&isEnable=0";
                        }
                        else {
                            alarm_string = "http://" + camip + ":" + camport + "/cgi-bin/CGIProxy.fcgi?cmd=setMotionDetectConfig1&isEnable=0";
                        }
                        prefs.edit().putString("cam" + camNR + "_alarm", "off").apply();
                    } else {
                        if (prefs.getString("cam" + camNR + "_alarminfo", "V0").equals("V0")) {
                            alarm_string = "http://" + camip + ":" + camport + "/cgi-bin/CGIProxy.fcgi?cmd=setMotionDetectConfig&isEnable=1";
                        }
                        else {
                            alarm_string = "http://" + camip + ":" + camport + "/cgi-bin/CGIProxy.fcgi?cmd=setMotionDetectConfig1&isEnable=1";
                        }
                        prefs.edit().putString("cam" + camNR + "_alarm", "on").apply();
                    }

                    // Parsed fields from index 2 onward are appended as name=value pairs until the
                    // first empty name, so entries 0 and 1 are never copied. For example, fields
                    // [x, y, p=1, q=2, empty] add "&p=1&q=2".
                    for (Integer i = 2; !XMLfield[i].equals(""); i++) {
                        alarm_string = alarm_string + "&" + XMLfield[i] + "=" + XMLsource[i];
                    }

                    // Credentials come last, after the copied fields.
                    alarm_string = alarm_string + "&usr=" + Uri.encode(camun) + "&pwd=" + Uri.encode(campw);

                    // the password is masked in the log
                    Log.e("alarmstr",alarm_string.replace("&pwd=" + Uri.encode(campw), "&pwd=***"));

                    try {
                        URL requestUrl = new URL(alarm_string);
                        HttpURLConnection conn = (HttpURLConnection)requestUrl.openConnection();
                        conn.setConnectTimeout(30000);
                        conn.setReadTimeout(30000);
                        conn.setInstanceFollowRedirects(true);
                        InputStream is = conn.getInputStream();

                        String filename = "result" + camNR + ".txt";

                        File f2 = new File(con.getFilesDir() + "/" + filename);
                        // The reply goes to resultN.txt in the files directory, where
                        // onPostExecute reads it.
                        OutputStream os = new FileOutputStream(f2);

                        Utils.CopyStream(is, os);
                        os.close();
                    }
                    catch (IOException e) {

                        Log.e("Hub", "Error getting the image from server : " + e.getMessage().toString());
                        fout = "Camera " + camNR +": could not connect to the camera \n -> Check your IP/port/username/password";
                    }
                }

            }
            return camNR;
        }

        /**
         * On success it reads resultN.txt with the same tag scanner and treats the first parsed
         * value as the camera's result code: "0" confirms the change, shows it and redraws the
         * dot, while "-1" to "-8" become messages. An earlier failure shows only fout. On every
         * path the temporary files are then deleted and the views pushed.
         */
        @Override
        protected void onPostExecute(String camNR) {
            String filename;
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(con);
            String[] XMLsource = { "", "", "", "", "", "", "", "", "", "", "",
                    "", "", "", "", "", "", "", "", "", "", "",
                    "", "", "", "", "", "", "", "", "", "", "",
                    "", "", "", "", "", "", "", "", "", "", "" };
            String[] XMLfield = { "", "", "", "", "", "", "", "", "", "", "",
                    "", "", "", "", "", "", "", "", "", "", "",
                    "", "", "", "", "", "", "", "", "", "", "",
                    "", "", "", "", "", "", "", "", "", "", "" };

            if (fout.equals("")) {

                // If resultN.txt cannot be read, the exception text is shown and aBuffer stays
                // empty, so no code is parsed.
                File f = new File(con.getFilesDir(), "result" + camNR + ".txt");
                String aBuffer = "";
                try {
                    FileInputStream fIn = new FileInputStream(f);
                    BufferedReader myReader = new BufferedReader(new InputStreamReader(fIn));
                    String aDataRow = "";
                    while ((aDataRow = myReader.readLine()) != null) {
                        aBuffer += aDataRow;
                    }
                    myReader.close();
                } catch (IOException e) {
                    Toast.makeText(con, e.toString(), Toast.LENGTH_SHORT).show();
                }

                Integer mezokezd = 0;
                Integer mezobezar = 0;
                Integer ertekkezd = 0;
                Integer ertekbezar = 0;
                String mezonev = "";

                for (int i = 0; i < 40; i++) {
                    XMLsource[i] = "";
                    XMLfield[i] = "";
                }
                Integer j = 0;

                for (Integer i = 2; i < aBuffer.length(); i++) {

                    if (aBuffer.substring(i, i + 1).equals("<") && (!aBuffer.substring(i + 1, i + 2).equals("/"))) {
                        mezokezd = i;
                        mezobezar = 0;
                    } else if (aBuffer.substring(i, i + 1).equals("<") && (aBuffer.substring(i + 1, i + 2).equals("/"))) {
                        ertekbezar = i;
                        String mezoertek;
                        if (ertekkezd != 0) {
                            mezoertek = aBuffer.substring(ertekkezd + 1, ertekbezar);
                        } else {
                            mezoertek = "";
                            mezonev = "";
                        }
                        XMLsource[j] = mezoertek;
                        XMLfield[j] = mezonev;
                        ertekkezd = 0;
                        mezokezd = 0;
                        mezobezar = 0;

                        j = j + 1;
                    }

                    if ((aBuffer.substring(i, i + 1).equals(">")) && (mezokezd != 0)) {
                        mezobezar = i;
                        ertekkezd = i;
                    }
                    if ((mezokezd != 0) && (mezobezar != 0)) {
                        mezonev = aBuffer.substring(mezokezd + 1, mezobezar);
                    }
                }

                // XMLsource[0] is the value of the first closed tag; for "<r><x>0</x></r>" that is
                // "0", which counts as success. The state reported is camN_alarm as flipped in
                // doInBackground, not a value read back from the camera.
                if (XMLsource[0].equals("0")) {

                    if (prefs.getString("cam" + camNR + "_alarm", "off").equals("on")) {
                        Toast.makeText(con, "Camera " + prefs.getString("cam" + camNR + "name", camNR) + " alarm on", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(con, "Camera " + prefs.getString("cam" + camNR + "name", camNR) + " alarm off", Toast.LENGTH_SHORT).show();
                    }

                    Bitmap wideBmp = Bitmap.createBitmap(800, 450, Bitmap.Config.ARGB_8888);
                    Canvas wideBmpCanvas = new Canvas(wideBmp);

                    filename = "cam" + camNR + ".png";

                    Paint paintText = new Paint(Paint.ANTI_ALIAS_FLAG);

                    Bitmap bitmap1 = BitmapFactory.decodeFile(con.getFilesDir() + "/" + filename);
                    if (bitmap1 != null) {
                        wideBmpCanvas.drawBitmap(Bitmap.createScaledBitmap(bitmap1, 800, 450, false), 0, 0, null);
                    }

                    paintText.setColor(Color.BLACK);
                    wideBmpCanvas.drawCircle(750, 50, 20, paintText);

                    // Only red or green here: any value other than "on" draws green.
                    if (prefs.getString("cam" + camNR + "_alarm", "").equals("on")) {
                        paintText.setColor(Color.RED);
                    } else {
                        paintText.setColor(Color.GREEN);
                    }

                    wideBmpCanvas.drawCircle(750, 50, 13, paintText);

                    //save
                    filename = "cam" + camNR + ".png";
                    File file = new File(con.getFilesDir() + "/" + filename);

                    try {
                        FileOutputStream outStream = new FileOutputStream(file);
                        wideBmp.compress(Bitmap.CompressFormat.PNG, 0, outStream);
                        outStream.flush();
                        outStream.close();
                    } catch (IOException e) {

                    }
                } else {
                    // The codes "-1" to "-8" map to fixed messages. Any other value, for example
                    // the empty string left by an unreadable reply, matches no case, and the toast
                    // shows fout unchanged. camN_alarm keeps the value written before the request.
                    switch (XMLsource[0]) {
                        case "-1":
                            fout = "CGI request string format error";
                            break;
                        case "-2":
                            fout = "Username or password error";
                            break;
                        case "-3":
                            fout = "Access deny. Are you visitor?";
                            break;
                        case "-4":
                            fout = "CGI execute fail";
                            break;
                        case "-5":
                            fout = "Timeout";
                            break;
                        case "-6":
                            fout = "Reserve";
                            break;
                        case "-7":
                            fout = "Unknown error";
                            break;
                        case "-8":
                            fout = "Reserve";
                            break;
                    }
                    Toast.makeText(con, fout, Toast.LENGTH_LONG).show();
                }
                // The slot image is reloaded from camN.png after either result code, so a success
                // shows the new dot and an error shows the previous picture.
                filename = "cam" + camNR + ".png";
                Bitmap bitmap1 = BitmapFactory.decodeFile(con.getFilesDir() + "/" + filename);
                switch (id) {
                    case 1:
                        rem.setImageViewBitmap(R.id.cam1, bitmap1);
                        break;
                    case 2:
                        rem.setImageViewBitmap(R.id.cam2, bitmap1);
                        break;
                    case 3:
                        rem.setImageViewBitmap(R.id.cam3, bitmap1);
                        break;
                    case 4:
                        rem.setImageViewBitmap(R.id.cam4, bitmap1);
                        break;
                }
            }
            else {
                Toast.makeText(con, fout, Toast.LENGTH_LONG).show();
            }
            // resultN.txt and alarmcfgN.txt are removed on every run, whatever the outcome.
            filename = "result" + camNR + ".txt";
            File file = new File(con.getFilesDir() + "/" + filename);
            try {
                file.delete();
            }
            catch (Exception e) {

            }

            filename = "alarmcfg" + camNR + ".txt";
            File file2 = new File(con.getFilesDir() + "/" + filename);
            try {
                file2.delete();
            }
            catch (Exception e)
            {

            }
            // This calls the instance method below, which logs and then updates all
            // WidgetProviderLarge widgets the same way the outer static method does.
            pushWidgetUpdate(con,rem);

        }

        public void pushWidgetUpdate(Context context, RemoteViews remoteViews) {

            Log.e("Hub", "pushWidgetUpdate ");

            ComponentName myWidget = new ComponentName(context, WidgetProviderLarge.class);
            AppWidgetManager manager = AppWidgetManager.getInstance(context);
            manager.updateAppWidget(myWidget, remoteViews);
        }

    }

    /**
     * Toggle task for the second protocol. It flips camN_alarm, sends set_alarm.cgi with
     * motion_armed set to the new value, then fetches get_params.cgi into alarmcfgN.txt.
     * onPostExecute reads back the state the camera reports and stores that in the preference.
     * Both requests share one client, which is shut down in finally.
     */
    public static class AlarmOnTask8x extends AsyncTask<String, String, String> {

        private final String camNR;
        private final Context con;
        private final RemoteViews rem;
        private final int id;
        String fout = "";

        AlarmOnTask8x(int id,String camNR, Context c, RemoteViews r) {
            this.id=id;
            this.camNR = camNR;
            this.con = c;
            this.rem = r;
        }
        
        @Override
        protected String doInBackground(String... param) {

            String filename;
            String alarm_string;
            String strdemo;

            if (MainActivity.demo) {
                strdemo=" DEMO";
            }
            else {
                strdemo="";
            }

            Log.e("Hub", "alarmontask8x " + camNR);

            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(con);

            String camip = prefs.getString("cam" + camNR + "_ip", "");
            String camport = prefs.getString("cam" + camNR + "_port", "");
            String camun = prefs.getString("cam" + camNR + "_username", "");
            String campw = prefs.getString("cam" + camNR + "_password", "");

            // motion_armed=0 is sent when the stored state is "on", and 1 otherwise. The
            // preference flips before the result is known.
            if (prefs.getString("cam" + camNR + "_alarm", "off").equals("on")) {
                alarm_string = "http://" + camip + ":" + camport + "/set_alarm.cgi?motion_armed=0&user=" + Uri.encode(camun) + "&pwd=" + Uri.encode(campw);
                prefs.edit().putString("cam" + camNR + "_alarm", "off").apply();
            } else {
                alarm_string = "http://" + camip + ":" + camport + "/set_alarm.cgi?motion_armed=1&user=" + Uri.encode(camun) + "&pwd=" + Uri.encode(campw);
                prefs.edit().putString("cam" + camNR + "_alarm", "on").apply();
            }


            // the password is masked in the log
            Log.e("alarmstr",alarm_string.replace("&pwd=" + Uri.encode(campw), "&pwd=***"));

            filename = "result" + camNR + ".txt";

            int timeoutConnection = 10000;
            HttpParams httpParameters = new BasicHttpParams();
            HttpConnectionParams.setSoTimeout(httpParameters, timeoutConnection);
            HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);

            // Ten-second timeouts apply to both requests. The credentials go both in the query and
            // to the provider for any authentication challenge.
            DefaultHttpClient httpclient = new DefaultHttpClient(httpParameters);
            CredentialsProvider provider = new BasicCredentialsProvider();
            UsernamePasswordCredentials credentials = new UsernamePasswordCredentials(camun, campw);
            provider.setCredentials(AuthScope.ANY, credentials);
            httpclient.setCredentialsProvider(provider);

            try {
                HttpResponse res;
                try {
                    res = httpclient.execute(new HttpGet(URI.create(alarm_string)));
                    // A 401 on the set request sets fout, records a tracking event and returns
                    // without fetching the settings.
                    if (res.getStatusLine().getStatusCode() == 401) {
                        fout = "Could not connect to the camera \n -> Check your IP / port";
                        if (MainActivity.gotrace) {
                            MyTracer.getInstance().trackEvent("Foscam" + strdemo, "Camera setalarmcfg", " connection error");
                        }
                        return camNR;
                    }
                    // A reply without a body ends the run with fout empty, so onPostExecute parses
                    // whatever alarmcfgN.txt holds at that point. If the file is missing, that
                    // ends in state 2.
                    if (res.getEntity() == null) {
                        return camNR;
                    }

                    BufferedInputStream bis;
                    ByteArrayBuffer baf = new ByteArrayBuffer(50);
                    int current = 0;
                    File file;
                    FileOutputStream fos = null;

                    // The set reply is written to alarmcfgN.txt first. The settings fetched next
                    // replace it, so after a full run the file holds the get_params.cgi reply.
                    filename = "alarmcfg" + camNR + ".txt";
                    file = new File(con.getFilesDir() + "/" + filename);
                    try {
                        file.delete();
                    } catch (Exception e) {

                    }
                    InputStream is = res.getEntity().getContent();
                    bis = new BufferedInputStream(is);
                    while ((current = bis.read()) != -1) {
                        baf.append((byte) current);
                    }
                    fos = new FileOutputStream(file);
                    fos.write(baf.toByteArray());
                    fos.close();

                } catch (IOException e) {
                    // If the set request fails, fout gets the exception text and the settings are
                    // not fetched.
                    fout = e.toString();
                    return camNR;
                }

                String alarm_config = "http://" + camip + ":" + camport + "/get_params.cgi?user=" + Uri.encode(camun) + "&pwd=" + Uri.encode(campw);


                try {
                    res = httpclient.execute(new HttpGet(URI.create(alarm_config)));
                    // A 401 on the settings fetch sets fout. Any IOException in this step is
                    // swallowed with fout left empty, so alarmcfgN.txt then holds either the set
                    // reply or nothing, depending on whether the delete had already run.
                    if (res.getStatusLine().getStatusCode() == 401) {
                        fout = "Could not connect to the camera \n -> Check your IP / port";
                    }
                    else {

                        BufferedInputStream bis;
                        ByteArrayBuffer baf = new ByteArrayBuffer(50);
                        int current = 0;
                        File file;
                        FileOutputStream fos = null;

                        filename = "alarmcfg" + camNR + ".txt";
                        file = new File(con.getFilesDir() + "/" + filename);
                        try {
                            file.delete();
                        } catch (Exception e) {
                        }
                        InputStream is = res.getEntity().getContent();
                        bis = new BufferedInputStream(is);
                        while ((current = bis.read()) != -1) {
                            baf.append((byte) current);
                        }
                        fos = new FileOutputStream(file);
                        fos.write(baf.toByteArray());
                        fos.close();
                    }
                }
                catch (IOException e) {
                }
            }
            finally {
                httpclient.getConnectionManager().shutdown();
            }

            return camNR;
        }

        /**
         * Maps a settings name to a fixed index from 1 to 36, and any unknown name to 0. For
         * example, "alarm_motion_armed" gives 1 and "alarm_schedule_mon_0" gives 19. It is a pure
         * lookup with no state.
         */
        public int XMLfiledpos(String fieldname) {

            Integer x=0;

            switch (fieldname) {
                case "alarm_motion_armed":
                    x=1;
                    break;
                case "alarm_motion_sensitivity":
                    x=2;
                    break;
                case "alarm_motion_compensation":
                    x=3;
                    break;
                case "alarm_input_armed":
                    x=4;
                    break;
                case "alarm_ioin_level":
                    x=5;
                    break;
                case "alarm_sounddetect_armed":
                    x=6;
                    break;
                case "alarm_sounddetect_sensitivity":
                    x=7;
                    break;
                case "alarm_iolinkage":
                    x=8;
                    break;
                case "alarm_preset":
                    x=9;
                    break;
                case "alarm_ioout_level":
                    x=10;
                    break;
                case "alarm_mail":
                    x=11;
                    break;
                case "alarm_upload_interval":
                    x=12;
                    break;
                case "alarm_http":
                    x=13;
                    break;
                case "alarm_http_url":
                    x=14;
                    break;
                case "alarm_schedule_enable":
                    x=15;
                    break;
                case "alarm_schedule_sun_0":
                    x=16;
                    break;
                case "alarm_schedule_sun_1":
                    x=17;
                    break;
                case "alarm_schedule_sun_2":
                    x=18;
                    break;
                case "alarm_schedule_mon_0":
                    x=19;
                    break;
                case "alarm_schedule_mon_1":
                    x=20;
                    break;
                case "alarm_schedule_mon_2":
                    x=21;
                    break;
                case "alarm_schedule_tue_0":
                    x=22;
                    break;
                case "alarm_schedule_tue_1":
                    x=23;
                    break;
                case "alarm_schedule_tue_2":
                    x=24;
                    break;
                case "alarm_schedule_wed_0":
                    x=25;
                    break;
                case "alarm_schedule_wed_1":
                    x=26;
                    break;
                case "alarm_schedule_wed_2":
                    x=27;
                    break;
                case "alarm_schedule_thu_0":
                    x=28;
                    break;
                case "alarm_schedule_thu_1":
                    x=29;
                    break;
                case "alarm_schedule_thu_2":
                    x=30;
                    break;
                case "alarm_schedule_fri_0":
                    x=31;
                    break;
                case "alarm_schedule_fri_1":
                    x=32;
                    break;
                case "alarm_schedule_fri_2":
                    x=33;
                    break;
                case "alarm_schedule_sat_0":
                    x=34;
                    break;
                case "alarm_schedule_sat_1":
                    x=35;
                    break;
                case "alarm_schedule_sat_2":
                    x=36;
                    break;
            }

            return x;

        }

        @Override
        protected void onProgressUpdate(String... values) {

        }

        /**
         * On failure it only records a tracking event and pushes the unchanged views. On success
         * it finds the armed line as GetCameraPicture8x does, stores the reported state in
         * camN_alarm (replacing the flip made in doInBackground), shows it, redraws the dot, sets
         * the slot image and pushes.
         */
        @Override
        protected void onPostExecute(String camNR) {

            String strdemo;

            if (MainActivity.demo) {
                strdemo=" DEMO";
            }
            else {
                strdemo="";
            }

            // Unlike the other tasks, this failure path shows no toast.
            if (!fout.equals("")) {
                if (MainActivity.gotrace) {
                    MyTracer.getInstance().trackEvent("Foscam" + strdemo, "Camera alarmcfg", " connection error");
                }
            }
            else
            {
                SharedPreferences prefs1 = PreferenceManager.getDefaultSharedPreferences(con);
                String fpath = con.getFilesDir() + "/alarmcfg" + camNR + ".txt";
                BufferedReader br = null;
                try {
                    br = new BufferedReader(new FileReader(fpath));
                } catch (FileNotFoundException e) {
                    Toast.makeText(con, "Couldn't read the alarm config.", Toast.LENGTH_SHORT).show();
                }
                // alarmState follows the same scheme as in GetCameraPicture8x. A missing file
                // leaves br null, and the swallowed exception keeps the state at 2.
                int alarmState = 2;
                try {
                    String line;
                    while ((line = br.readLine()) != null) {
                        if (line.equals("var alarm_motion_armed=1;")) { alarmState=1; }
                        if (line.equals("var alarm_motion_armed=0;")) { alarmState=0; }
                    }
                    br.close();
                } catch (Exception e) {

                }
                // With state 2, camN_alarm keeps the value flipped in doInBackground while the dot
                // turns white.
                switch (alarmState)
                {
                    case 0:
                        prefs1.edit().putString("cam" + camNR + "_alarm", "off").apply();
                        Toast.makeText(con,"Camera " + prefs1.getString("cam" + camNR + "name", camNR) + " alarm off",Toast.LENGTH_SHORT).show();
                        break;
                    case 1:
                        prefs1.edit().putString("cam" + camNR + "_alarm", "on").apply();
                        Toast.makeText(con,"Camera " + prefs1.getString("cam" + camNR + "name", camNR) + " alarm on",Toast.LENGTH_SHORT).show();
                        break;
                    case 2:
                        Toast.makeText(con, "Couldn't read the alarm settings.", Toast.LENGTH_SHORT).show();
                        if (MainActivity.gotrace) {
                            MyTracer.getInstance().trackEvent("Foscam" + strdemo, "Camera alarmsettings", " connection error");
                        }
                        break;
                }

                // The dot is drawn over the existing camN.png with the same geometry and colours
                // as in GetCameraPicture8x.
                Bitmap wideBmp = Bitmap.createBitmap(800, 450, Bitmap.Config.ARGB_8888);
                Canvas wideBmpCanvas = new Canvas(wideBmp);

                String imageInSD1 = con.getFilesDir() + "/" + "cam" + camNR + ".png";

                Paint paintText = new Paint(Paint.ANTI_ALIAS_FLAG);

                Bitmap bitmap1 = BitmapFactory.decodeFile(imageInSD1);
                if (bitmap1 != null) {
                    wideBmpCanvas.drawBitmap(Bitmap.createScaledBitmap(bitmap1, 800, 450, false), 0, 0, null);
                }

                paintText.setColor(Color.BLACK);
                wideBmpCanvas.drawCircle(750,50,20,paintText);

                switch (alarmState) {
                    case 0:
                        paintText.setColor(Color.GREEN);
                        break;
                    case 1:
                        paintText.setColor(Color.RED);
                        break;
                    case 2:
                        paintText.setColor(Color.WHITE);
                        break;
                }
                wideBmpCanvas.drawCircle(750,50,13,paintText);

                //save
                File file = new File(con.getFilesDir() + "/" + "cam" + camNR + ".png");
                try {
                    FileOutputStream outStream = new FileOutputStream(file);
                    wideBmp.compress(Bitmap.CompressFormat.PNG, 0, outStream);
                    outStream.flush();
                    outStream.close();
                }
                catch (IOException e) {

                }

                String imageInSD2 = con.getFilesDir() + "/" + "cam" + camNR + ".png";
                bitmap1 = BitmapFactory.decodeFile(imageInSD2);
                switch (id) {
                    case 1:
                        rem.setImageViewBitmap(R.id.cam1, bitmap1);
                        break;
                    case 2:
                        rem.setImageViewBitmap(R.id.cam2, bitmap1);
                        break;
                    case 3:
                        rem.setImageViewBitmap(R.id.cam3, bitmap1);
                        break;
                    case 4:
                        rem.setImageViewBitmap(R.id.cam4, bitmap1);
                        break;
                }
            }
            // The views are pushed on both paths; after a failure they are the same as before.
            pushWidgetUpdate(con,rem);
        }

        public void pushWidgetUpdate(Context context, RemoteViews remoteViews) {

            Log.e("Hub", "pushWidgetUpdate ");

            ComponentName myWidget = new ComponentName(context, WidgetProviderLarge.class);
            AppWidgetManager manager = AppWidgetManager.getInstance(context);
            manager.updateAppWidget(myWidget, remoteViews);
        }

    }

    /**
     * Switches the camera's infrared LED through the CGI proxy: irON "1" sends openInfraLed and
     * "0" sends closeInfraLed. The reply is stored in resultN.txt and deleted in onPostExecute
     * without being read. camN_ir is written only after a successful request.
     */
    public static class IrOnTask extends AsyncTask<String, String, String> {

        private final String camNR;
        private final Context con;
        private final String irON;
        String fout = "";

        IrOnTask(String camNR, Context c, String iron) {
            this.camNR = camNR;
            this.con = c;
            this.irON = iron;
        }

        @Override
        protected String doInBackground(String... param) {

            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(con);
            String filename;
            String ir_string = "";

            String camip = prefs.getString("cam" + camNR + "_ip", "");
            String camport = prefs.getString("cam" + camNR + "_port", "");
            String camun = prefs.getString("cam" + camNR + "_username", "");
            String campw = prefs.getString("cam" + camNR + "_password", "");
            // camN_conn supplies the URL scheme, "http" by default, so another stored value such
            // as "https" changes the protocol used.
            String httpconn = prefs.getString("cam" + camNR + "_conn", "http");

            Log.e("Hub", "IRON CAM: " + camNR + " IR:" + irON);

            // Any irON other than "1" or "0" leaves ir_string empty. new URL then throws
            // MalformedURLException, which is an IOException, so fout gets the connection message.
            switch (irON) {
                case "1":
                    ir_string = httpconn + "://" + camip + ":" + camport + "/cgi-bin/CGIProxy.fcgi?cmd=openInfraLed&usr=" + Uri.encode(camun) + "&pwd=" + Uri.encode(campw);
                    break;
                case "0":
                    ir_string = httpconn + "://" + camip + ":" + camport + "/cgi-bin/CGIProxy.fcgi?cmd=closeInfraLed&usr=" + Uri.encode(camun) + "&pwd=" + Uri.encode(campw);
                    break;
            }
            
            try {
                URL requestUrl = new URL(ir_string);
                HttpURLConnection conn = (HttpURLConnection)requestUrl.openConnection();
                conn.setConnectTimeout(30000);
                conn.setReadTimeout(30000);
                conn.setInstanceFollowRedirects(true);
                InputStream is = conn.getInputStream();

                filename = "result" + camNR + ".txt";

                // The reply goes to resultN.txt only to complete the request; onPostExecute
                // deletes it unread.
                OutputStream os = con.openFileOutput(filename, Context.MODE_PRIVATE);
                Utils.CopyStream(is, os);
                os.close();

            }
            catch (IOException e) {
                fout = "Camera " + camNR +": could not connect to the camera \n -> Check your IP/port/username/password";
            }
            
            return camNR;
        }    // open or close infrared light

        @Override
        protected void onPostExecute(String camNR) {

            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(con);

            // The stored value mirrors the requested state: irON "1" stores "1", and anything else
            // stores "0".
            if (fout.equals("")) {
                if (irON.equals("1")) { prefs.edit().putString("cam" + camNR + "_ir", "1").apply();}
                else { prefs.edit().putString("cam" + camNR + "_ir", "0").apply(); }
            }

            String filename = "result" + camNR + ".txt";
            File file = new File(con.getFilesDir() + "/" + filename);
            try {
                file.delete();
            }
            catch (Exception e) {

            }
        }
    }


    // open or close infrared light 8x

    public static class IrOnTask8x extends AsyncTask<String, String, String> {

        /**
         * Infrared switch for the second protocol. It sends decoder_control.cgi once through
         * DefaultHttpClient with a command number chosen from irON. The status code is read but
         * not checked, so only an IOException sets fout.
         */
        private final String camNR;
        private final Context con;
        private final String irON;
        private String fout = "";

        IrOnTask8x(String camNR, Context c, String iron) {
            this.camNR = camNR;
            this.con = c;
            this.irON = iron;
        }

        @Override
        protected String doInBackground(String... param) {

            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(con);
            fout = "";
            String ir_string = null;

            String camip = prefs.getString("cam" + camNR + "_ip", "");
            String camport = prefs.getString("cam" + camNR + "_port", "");
            String camun = prefs.getString("cam" + camNR + "_username", "");
            String campw = prefs.getString("cam" + camNR + "_password", "");
            String httpconn = prefs.getString("cam" + camNR + "_conn", "http");

            // irON "0" selects command 94 and "1" or any other value selects 95, each writing
            // camN_ir at once. onPostExecute writes camN_ir again from irON after a successful
            // request.
            if (irON.equals("0")) {
                ir_string = httpconn + "://" + camip + ":" + camport + "/decoder_control.cgi?command=94&usr=" + Uri.encode(camun) + "&pwd=" + Uri.encode(campw);
                prefs.edit().putString("cam" + camNR + "_ir", "1").apply();
            } else {
                ir_string = httpconn + "://" + camip + ":" + camport + "/decoder_control.cgi?command=95&usr=" + Uri.encode(camun) + "&pwd=" + Uri.encode(campw);
                prefs.edit().putString("cam" + camNR + "_ir", "0").apply();
            }


            int timeoutConnection = 15000;
            HttpParams httpParameters = new BasicHttpParams();
            HttpConnectionParams.setSoTimeout(httpParameters, timeoutConnection);
            HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);

            DefaultHttpClient httpclient = new DefaultHttpClient(httpParameters);
            CredentialsProvider provider = new BasicCredentialsProvider();
            UsernamePasswordCredentials credentials = new UsernamePasswordCredentials(camun, campw);
            provider.setCredentials(AuthScope.ANY, credentials);
            httpclient.setCredentialsProvider(provider);

            try {
                // The client is shut down in finally whether the request succeeds or throws.
                httpclient.execute(new HttpGet(URI.create(ir_string))).getStatusLine().getStatusCode();
            }
            catch (IOException e) {
                fout = e.toString();
            }

            finally {
                httpclient.getConnectionManager().shutdown();
            }

            return camNR;
        }    // open or close infrared light

        @Override
        protected void onPostExecute(String camNR) {

            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(con);

            // On success the final camN_ir is "1" for irON "1" and "0" otherwise.
            if (fout.equals("")) {
                if (irON.equals("1")) { prefs.edit().putString("cam" + camNR + "_ir", "1").apply();}
                else { prefs.edit().putString("cam" + camNR + "_ir", "0").apply(); }
            }


        }

        @Override
        protected void onPreExecute() {}

        @Override
        protected void onProgressUpdate(String... values) {}
    }

    /**
     * Moves the camera to a named preset with ptzGotoPresetPoint. The reply is stored in
     * resultN.txt and deleted unread in onPostExecute. fout records a failure but is never shown.
     */
    public static class SetPosTask extends AsyncTask<String, String, String> {

        private final String camNR;
        private final Context con;
        private final String posname;
        String fout = "";

        SetPosTask(String camNR, Context c, String posnr) {
            this.camNR = camNR;
            this.con = c;
            this.posname = posnr;
        }

        @Override
        protected String doInBackground(String... param) {

            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(con);
            String filename;
            String pos_string;

            String camip = prefs.getString("cam" + camNR + "_ip", "");
            String camport = prefs.getString("cam" + camNR + "_port", "");
            String camun = prefs.getString("cam" + camNR + "_username", "");
            String campw = prefs.getString("cam" + camNR + "_password", "");
            String httpconn = prefs.getString("cam" + camNR + "_conn", "http");

            // posname is placed into the query as given, without encoding, so it must not contain
            // characters that change the query such as "&" or spaces. The credentials are encoded.
            pos_string = httpconn + "://" + camip + ":" + camport + "/cgi-bin/CGIProxy.fcgi?cmd=ptzGotoPresetPoint&name=" + posname + "&usr=" + Uri.encode(camun) + "&pwd=" + Uri.encode(campw);
            try {
                URL requestUrl = new URL(pos_string);
                HttpURLConnection conn = (HttpURLConnection)requestUrl.openConnection();
                conn.setConnectTimeout(30000);
                conn.setReadTimeout(30000);
                conn.setInstanceFollowRedirects(true);
                InputStream is = conn.getInputStream();
                filename = "result" + camNR + ".txt";
                OutputStream os = con.openFileOutput(filename, Context.MODE_PRIVATE);
                Utils.CopyStream(is, os);
                os.close();
            }
            catch (IOException e) {
                fout = "Camera " + camNR +": could not connect to the camera \n -> Check your IP/port/username/password";
            }
            return camNR;
        }
        // set position

        @Override
        protected void onPostExecute(String camNR) {

            if (fout.equals("")) { }
            // resultN.txt is deleted after every run.
            String filename = "result" + camNR + ".txt";
            File file = new File(con.getFilesDir() + "/" + filename);
            try {
                file.delete();
            }
            catch (Exception e) {

            }
        }
    }


    /**
     * Preset move for the second protocol through decoder_control.cgi, sent with
     * DefaultHttpClient. fout only records a failure; onPostExecute takes no action.
     */
    public static class SetPosTask8x extends AsyncTask<String, String, String> {

        private final String camNR;
        private final Context con;
        private final String posnro;
        private String fout = "";

        SetPosTask8x(String camNRo, Context c, String posnr) {
            this.camNR = camNRo;
            this.con = c;
            this.posnro = posnr;
        }

        @Override
        protected String doInBackground(String... param) {

            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(con);
            fout = "";

            String camip = prefs.getString("cam" + camNR + "_ip", "");
            String camport = prefs.getString("cam" + camNR + "_port", "");
            String camun = prefs.getString("cam" + camNR + "_username", "");
            String campw = prefs.getString("cam" + camNR + "_password", "");
            String httpconn = prefs.getString("cam" + camNR + "_conn", "http");

            String posstr;

            // posnro "1" to "4" maps to command 31, 33, 35 or 37, and any other value falls back
            // to 31. For example, posnro "3" sends command=35.
            switch (posnro) {

                case "1":
                    posstr="31";
                    break;
                case "2":
                    posstr="33";
                    break;
                case "3":
                    posstr="35";
                    break;
                case "4":
                    posstr="37";
                    break;

                default:
                    posstr="31";
                    break;

            }


            String pos_string = httpconn + "://" + camip + ":" + camport + "/decoder_control.cgi?command=" + posstr + "&usr=" + Uri.encode(camun) + "&pwd=" + Uri.encode(campw);

            int timeoutConnection = 15000;
            HttpParams httpParameters = new BasicHttpParams();
            HttpConnectionParams.setSoTimeout(httpParameters, timeoutConnection);
            HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);

            DefaultHttpClient httpclient = new DefaultHttpClient(httpParameters);
            CredentialsProvider provider = new BasicCredentialsProvider();
            UsernamePasswordCredentials credentials = new UsernamePasswordCredentials(camun, campw);
            provider.setCredentials(AuthScope.ANY, credentials);
            httpclient.setCredentialsProvider(provider);

            try {
                // The status code is read into statusCode and not used further; only an
                // IOException changes fout.
                HttpResponse res = httpclient.execute(new HttpGet(URI.create(pos_string)));
                int statusCode = res.getStatusLine().getStatusCode();
            }
            catch (IOException e) {
                fout = e.toString();
            }

            finally {
                httpclient.getConnectionManager().shutdown();
            }
            return camNR;
        }

        @Override
        protected void onPostExecute(String camNRo) {

            if (fout.equals("")) { }


        }

        @Override
        protected void onPreExecute() {}

        @Override
        protected void onProgressUpdate(String... values) {}
    }


}
