/*
 * Builds a settings screen for up to four network cameras and keeps every value in the default
 * SharedPreferences, under keys prefixed cam1 to cam4. onCreateView binds the widgets to static
 * fields, loads their saved values and attaches listeners that write each change straight back.
 * The static fields and the preference keys are the state that every nested task reads. A test
 * button copies one camera's host, port and credentials into camip, camport, camun and campw, then
 * starts a chain of AsyncTasks: GetDeviceInfo tries the CGIProxy interface and hands an I/O
 * failure to GetDeviceInfo8x, and a successful probe runs GetAlarmInfoV2, which can fall back to
 * GetAlarmInfoV0. These tasks record the detected series (camN_serie "9" or "8") and alarm
 * interface (camN_alarminfo "V2" or "V0"), and the preset buttons use the series to choose between
 * GetPosTask and selectedPos. onCreateView must run before saveSettings or any task, because they
 * dereference the views it binds.
 */
package com.talvofen.foscamalarm;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;
import android.nfc.NfcAdapter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Switch;
import android.widget.TextView;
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
 * Fragment whose widgets are held in static fields, so the static nested task classes and
 * saveSettings can reach them without a fragment reference. Each new view creation rebinds all of
 * them to the newest layout, and tasks still running then update that layout.
 */
public class Tab1 extends Fragment {
    /**
     * Set up in onCreateView only when NfcAdapter.getDefaultAdapter returns an adapter. The
     * pending intent targets this class with FLAG_ACTIVITY_SINGLE_TOP, and the filter array holds
     * a single ACTION_TAG_DISCOVERED filter.
     */
    private NfcAdapter mNfcAdapter;
    private PendingIntent mNfcPendingIntent;
    private IntentFilter[] mWriteTagFilters;
    public static Context c;
    public String vissza="";
    /**
     * Host activity, captured in onCreateView. The static tasks and saveSettings use it for
     * preferences, private files and dialogs, so it has to be set before any of them runs.
     */
    static Activity activity;

    /**
     * Enable checkboxes, mirrored to the keys cam1 to cam4 as "on" or "off". The device-info tasks
     * tick them in code after a successful test, and that change is persisted by the same
     * listeners.
     */
    public static CheckBox cam1cb;
    public static CheckBox cam2cb;
    public static CheckBox cam3cb;
    public static CheckBox cam4cb;

    /**
     * Camera name fields. Every edit is saved under camNname, and confirming a successful test
     * overwrites the field with the name the camera reported.
     */
    public static EditText etCam1;
    public static EditText etCam2;
    public static EditText etCam3;
    public static EditText etCam4;

    /**
     * IR toggle buttons. A non-empty camN_ir value means on and is drawn with the corner
     * background; an empty value is drawn with cornerg.
     */
    public static Button btnc1ir;
    public static Button btnc2ir;
    public static Button btnc3ir;
    public static Button btnc4ir;

    /**
     * Preset slot buttons, four per camera (cNpM). Each one stores its choice in camN_pM, and a
     * non-empty saved value gives the button the corner background when the view is created.
     */
    public static Button btnc1p1;
    public static Button btnc1p2;
    public static Button btnc1p3;
    public static Button btnc1p4;
    public static Button btnc2p1;
    public static Button btnc2p2;
    public static Button btnc2p3;
    public static Button btnc2p4;
    public static Button btnc3p1;
    public static Button btnc3p2;
    public static Button btnc3p3;
    public static Button btnc3p4;
    public static Button btnc4p1;
    public static Button btnc4p2;
    public static Button btnc4p3;
    public static Button btnc4p4;

    /**
     * Per-camera switches stored as camN_sa "on" or "off". They are usable only when
     * camN_alarminfo is "V2", or after GetAlarmInfoV2 enables them at run time.
     */
    public static Switch cam1sa;
    public static Switch cam2sa;
    public static Switch cam3sa;
    public static Switch cam4sa;


    /**
     * Host, port, username and password fields for each camera. Nothing watches them for edits;
     * saveSettings copies them to camN_ip, camN_port, camN_username and camN_password.
     */
    public static TextView cam1ip;
    public static TextView cam1port;
    public static TextView cam1un;
    public static TextView cam1pw;
    public static TextView cam2ip;
    public static TextView cam2port;
    public static TextView cam2un;
    public static TextView cam2pw;
    public static TextView cam3ip;
    public static TextView cam3port;
    public static TextView cam3un;
    public static TextView cam3pw;
    public static TextView cam4ip;
    public static TextView cam4port;
    public static TextView cam4un;
    public static TextView cam4pw;
    /**
     * Connection values of the camera being tested. A test button's click fills them, and
     * GetDeviceInfo, GetDeviceInfo8x, GetAlarmInfoV2 and GetAlarmInfoV0 read them in
     * doInBackground. A later click overwrites them for every task that has not yet reached that
     * point.
     */
    public static String camip;
    public static String camun;
    public static String campw;
    public static String camport;

    public static TextView is;
    /**
     * Progress dialog opened by a test button. GetDeviceInfo dismisses it when it got a reply;
     * otherwise GetDeviceInfo8x dismisses it at the start of its onPostExecute. It stays on screen
     * until one of the two finishes.
     */
    public static ProgressDialog dialog;

    public static boolean demo = false;
    public static Boolean gotrace=false;

    /**
     * Message text shared by the test buttons. It is set when the address fails the URL pattern
     * and is put in front of the empty-port hint. Each nested task declares its own fout, which
     * hides this field inside the task.
     */
    public static String fout="";
    /**
     * Inflates tab_1, binds every widget, restores saved values and attaches listeners that
     * persist changes at once with apply(). The click handlers read the cam*ip, port, username and
     * password views only when clicked, so those views can be bound near the end of the method.
     */
    @Override
    public View onCreateView( LayoutInflater inflater,  @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
       View v = inflater.inflate(R.layout.tab_1, container, false);
        // Stored in the static field so that code running after this method returns, including the
        // tasks' onPostExecute, still has a Context and a window for dialogs.
        activity = getActivity();
        // Declared final so the anonymous listeners below can capture it. Every listener writes
        // through this one preferences instance with apply().
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext());

        // The NFC switches are locals. After this method they are reachable only through the
        // listeners and enable calls set up here.
        Switch cam1nfc=(Switch)v.findViewById(R.id.cam1nfc);
        Switch cam2nfc=(Switch)v.findViewById(R.id.cam2nfc);
        Switch cam3nfc=(Switch)v.findViewById(R.id.cam3nfc);
        Switch cam4nfc=(Switch)v.findViewById(R.id.cam4nfc);

        cam1cb=(CheckBox)v.findViewById(R.id.cam1q1);
        cam2cb=(CheckBox)v.findViewById(R.id.textView);
        cam3cb=(CheckBox)v.findViewById(R.id.cam3q1);
        cam4cb=(CheckBox)v.findViewById(R.id.cam4q1);

        cam1sa=(Switch)v.findViewById(R.id.switch1);
        cam2sa=(Switch)v.findViewById(R.id.switch2);
        cam3sa=(Switch)v.findViewById(R.id.switch3);
        cam4sa=(Switch)v.findViewById(R.id.switch4);

        // A switch stays disabled unless camN_alarminfo is exactly "V2". A key that was never set
        // reads as "" and so disables the switch. A camera found to use "V0" also stays disabled
        // here.
        if (!prefs.getString("cam1_alarminfo", "").equals("V2")) {cam1sa.setEnabled(false);}
        if (!prefs.getString("cam2_alarminfo", "").equals("V2")) {cam2sa.setEnabled(false);}
        if (!prefs.getString("cam3_alarminfo", "").equals("V2")) {cam3sa.setEnabled(false);}
        if (!prefs.getString("cam4_alarminfo", "").equals("V2")) {cam4sa.setEnabled(false);}

        // Writes camN_sa on every toggle. It reads isChecked() from the static field instead of
        // the b argument, which holds the same state when the switch itself fires.
        cam1sa.setOnCheckedChangeListener( new CompoundButton.OnCheckedChangeListener() {
            @SuppressLint("CommitPrefEdits")
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (cam1sa.isChecked())
                {
                    prefs.edit().putString("cam1_sa", "on").apply();
                }
                else{
                    prefs.edit().putString("cam1_sa", "off").apply();
                }
            }
        });

        // Same persistence for camera 2, key cam2_sa.
        cam2sa.setOnCheckedChangeListener( new CompoundButton.OnCheckedChangeListener() {
            @SuppressLint("CommitPrefEdits")
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (cam2sa.isChecked())
                {
                    prefs.edit().putString("cam2_sa", "on").apply();
                }
                else{
                    prefs.edit().putString("cam2_sa", "off").apply();
                }
            }
        });

        // Same persistence for camera 3, key cam3_sa.
        cam3sa.setOnCheckedChangeListener( new CompoundButton.OnCheckedChangeListener() {
            @SuppressLint("CommitPrefEdits")
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (cam3sa.isChecked())
                {
                    prefs.edit().putString("cam3_sa", "on").apply();
                }
                else{
                    prefs.edit().putString("cam3_sa", "off").apply();
                }
            }
        });

        // Same persistence for camera 4, key cam4_sa.
        cam4sa.setOnCheckedChangeListener( new CompoundButton.OnCheckedChangeListener() {
            @SuppressLint("CommitPrefEdits")
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (cam4sa.isChecked())
                {
                    prefs.edit().putString("cam4_sa", "on").apply();
                }
                else{
                    prefs.edit().putString("cam4_sa", "off").apply();
                }
            }
        });


        // Any stored value other than "off" ticks the box, and a missing key defaults to "off", so
        // a new camera starts unticked. The state is restored before the listeners are attached,
        // so loading writes nothing back.
        if (prefs.getString("cam1", "off").equals("off")) {cam1cb.setChecked(false);}else{cam1cb.setChecked(true);}
        if (prefs.getString("cam2", "off").equals("off")) {cam2cb.setChecked(false);}else{cam2cb.setChecked(true);}
        if (prefs.getString("cam3", "off").equals("off")) {cam3cb.setChecked(false);}else{cam3cb.setChecked(true);}
        if (prefs.getString("cam4", "off").equals("off")) {cam4cb.setChecked(false);}else{cam4cb.setChecked(true);}

        // Rewrites the camN key on every change, including the setChecked(true) calls the
        // device-info tasks make after a successful test or a "-3" reply.
        cam1cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {prefs.edit().putString("cam1", "on").apply();} else{prefs.edit().putString("cam1", "off").apply();}
            }
        });
        cam2cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {prefs.edit().putString("cam2", "on").apply();} else{prefs.edit().putString("cam2", "off").apply();}
            }
        });
        cam3cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {prefs.edit().putString("cam3", "on").apply();} else{prefs.edit().putString("cam3", "off").apply();}
            }
        });
        cam4cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {prefs.edit().putString("cam4", "on").apply();} else{prefs.edit().putString("cam4", "off").apply();}
                }
        });

        etCam1 = (EditText)v.findViewById(R.id.etCam1);
        etCam2 = (EditText)v.findViewById(R.id.etCam2);
        etCam3 = (EditText)v.findViewById(R.id.etCam3);
        etCam4 = (EditText)v.findViewById(R.id.etCam4);

        // Missing names fall back to Camera1 to Camera4. setText runs before the watchers are
        // added, so loading does not save the default names.
        etCam1.setText(prefs.getString("cam1name", "Camera1"));
        etCam2.setText(prefs.getString("cam2name", "Camera2"));
        etCam3.setText(prefs.getString("cam3name", "Camera3"));
        etCam4.setText(prefs.getString("cam4name", "Camera4"));

        // Saves the full text after every change. afterTextChanged also fires when a device-info
        // task calls setText, so a name taken from the camera is persisted the same way as typing.
        // Clearing the field stores "".
        etCam1.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}
            @Override
            public void afterTextChanged(Editable s) {
                prefs.edit().putString("cam1name", etCam1.getText().toString()).apply();
            }
        });

        // Same watcher for camera 2, key cam2name.
        etCam2.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}
            @Override
            public void afterTextChanged(Editable s) {
                prefs.edit().putString("cam2name", etCam2.getText().toString()).apply();
            }
        });

        // Same watcher for camera 3, key cam3name.
        etCam3.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}
            @Override
            public void afterTextChanged(Editable s) {
                prefs.edit().putString("cam3name", etCam3.getText().toString()).apply();
            }
        });

            // Same watcher for camera 4, key cam4name.
            etCam4.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {}
                @Override
                public void afterTextChanged(Editable s) {
                    prefs.edit().putString("cam4name", etCam4.getText().toString()).apply();
                }
            });

        // Without an adapter all four NFC switches are disabled, but their saved on or off state
        // is still loaded further down.
        mNfcAdapter = NfcAdapter.getDefaultAdapter(activity);
        if (mNfcAdapter == null) {
            cam1nfc.setEnabled(false);cam2nfc.setEnabled(false);cam3nfc.setEnabled(false);cam4nfc.setEnabled(false);
        } else {Boolean nfcEnabled = MainActivity.mNfcAdapter.isEnabled();
            // The enabled check reads MainActivity.mNfcAdapter, not the adapter fetched just
            // above. When NFC is turned off, the switches are disabled even though the pending
            // intent and filter are still built.
            if (!nfcEnabled) {cam1nfc.setEnabled(false);cam2nfc.setEnabled(false);cam3nfc.setEnabled(false);cam4nfc.setEnabled(false);}
            mNfcPendingIntent = PendingIntent.getActivity(activity, 0, new Intent(activity, getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), 0);
            IntentFilter tagDetected = new IntentFilter(NfcAdapter.ACTION_TAG_DISCOVERED);
            mWriteTagFilters = new IntentFilter[] {tagDetected};
        }

        // Test for camera 1. It copies the camera's fields into the static connection values,
        // removing spaces from host, username and password but not from the port. After validation
        // it shows the progress dialog and starts GetDeviceInfo with "1".
        Button btnTest1=(Button)v.findViewById(R.id.cam1test);
        btnTest1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The "" + prefix turns the CharSequence into a String, so the equals checks below
                // compare text.
                camip = ""+cam1ip.getText().toString().replace(" ","");
                camport = ""+cam1port.getText();
                camun = ""+cam1un.getText().toString().replace(" ","");
                campw = ""+cam1pw.getText().toString().replace(" ","");

                // An empty host shows an alert that has only a title and an OK button, and no
                // network call is made.
                if (camip.equals("")) {

                    AlertDialog.Builder builer = new AlertDialog.Builder(activity);
                    builer.setCancelable(false)
                            .setIcon(R.drawable.ic_foscam128)
                            .setTitle("IP adres cannot be empty..")
                            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                        }
                            });
                    AlertDialog alert = builer.create();
                    alert.show();
                } else if (camport.equals("") || (Integer.parseInt(camport)==0) ) {
                    AlertDialog.Builder builer = new AlertDialog.Builder(activity);
                    // The shared fout is put in front of the port hint, so a message left by an
                    // earlier invalid-address test appears above it.
                    builer.setMessage(fout+" \n" +
                                    "\n" +
                                    "Try foscam deafult port: 80 - 88")
                            .setCancelable(false)
                            .setIcon(R.drawable.ic_foscam128)
                            .setTitle("Port cannot be empty..")
                            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                }
                            });
                    AlertDialog alert = builer.create();
                    alert.show();
                } else {
                    if(Patterns.WEB_URL.matcher("http://" + camip+":"+camport).matches()) {
                        // Indeterminate and not cancelable by the user. It is stored in the static
                        // dialog field so the task that finishes the chain can close it.
                        dialog = ProgressDialog.show(activity, "Connecting", "Please wait...", true);
                        final ImageView img = new ImageView(activity);
                        final View refButton = img;
                        refButton.setTag("1");
                        // The camera number is the task argument and is returned from
                        // doInBackground, so onPostExecute knows which camN keys and widgets to
                        // update.
                        new GetDeviceInfo().execute("1");
                    }else{
                        // Stored in the shared fout, so it also heads any later empty-port dialog
                        // until another invalid address replaces it.
                        fout = "Could not connect to the camera \n -> Invalid IP adres or dns / Port \n Check ip camera tools";
                        AlertDialog.Builder builer = new AlertDialog.Builder(activity);
                        builer.setMessage(fout)
                                .setCancelable(false)
                                .setIcon(R.drawable.ic_foscam128)
                                .setTitle("Connection error")
                                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                    }
                                });
                        AlertDialog alert = builer.create();
                        alert.show();
                    }
                }
            };
        });

        // Camera 2 test. It follows camera 1's flow, except that only an empty port is rejected
        // before the URL pattern check.
        Button btnTest2=(Button)v.findViewById(R.id.cam2test);
        btnTest2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                camip = ""+cam2ip.getText().toString().replace(" ","");
                camport = ""+cam2port.getText();
                camun = ""+cam2un.getText().toString().replace(" ","");
                campw = ""+cam2pw.getText().toString().replace(" ","");

                if (camip.equals("")) {
                    AlertDialog.Builder builer = new AlertDialog.Builder(activity);
                    builer.setCancelable(false)
                            .setIcon(R.drawable.ic_foscam128)
                            .setTitle("IP adres cannot be empty..")
                            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                }
                            });
                    AlertDialog alert = builer.create();
                    alert.show();
                } else if (camport.equals("")) {
                    AlertDialog.Builder builer = new AlertDialog.Builder(activity);
                    builer.setMessage(fout+" \n" +
                                    "\n" +
                                    "Try foscam deafult port: 80 or 88")
                            .setCancelable(false)
                            .setIcon(R.drawable.ic_foscam128)
                            .setTitle("Port cannot be empty..")
                            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                }
                            });
                    AlertDialog alert = builer.create();
                    alert.show();
                }else {
                    // Same pattern check, then GetDeviceInfo with "2".
                    if(Patterns.WEB_URL.matcher("http://" + camip+":"+camport).matches()) {
                        dialog = ProgressDialog.show(activity, "Connecting", "Please wait...", true);
                        final ImageView img = new ImageView(activity);
                        final View refButton = img;
                        refButton.setTag("2");
                        new GetDeviceInfo().execute("2");
                    } else {
                            fout = "Could not connect to the camera \n -> Invalid IP adres or dns / Port \n Check ip camera tools";
                            AlertDialog.Builder builer = new AlertDialog.Builder(activity);
                            builer.setMessage(fout)
                                    .setCancelable(false)
                                    .setIcon(R.drawable.ic_foscam128)
                                    .setTitle("Connection error")
                                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                        }
                                    });
                            AlertDialog alert = builer.create();
                            alert.show();
                        }

                }
            };
        });

        // Camera 3 test. It uses the same checks as camera 2 and starts GetDeviceInfo with "3".
        Button btnTest3=(Button)v.findViewById(R.id.cam3test);
        btnTest3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                camip = ""+cam3ip.getText().toString().replace(" ","");
                camport = ""+cam3port.getText();
                camun = ""+cam3un.getText().toString().replace(" ","");
                campw = ""+cam3pw.getText().toString().replace(" ","");

                if (camip.equals("")) {
                    AlertDialog.Builder builer = new AlertDialog.Builder(activity);
                    builer.setCancelable(false)
                            .setIcon(R.drawable.ic_foscam128)
                            .setTitle("IP adres cannot be empty..")
                            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                }
                            });
                    AlertDialog alert = builer.create();
                    alert.show();
                } else if (camport.equals("")) {
                    AlertDialog.Builder builer = new AlertDialog.Builder(activity);
                    builer.setMessage(fout+" \n" +
                                    "\n" +
                                    "Try foscam deafult port: 80 or 88")
                            .setCancelable(false)
                            .setIcon(R.drawable.ic_foscam128)
                            .setTitle("Port cannot be empty..")
                            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                }
                            });
                    AlertDialog alert = builer.create();
                    alert.show();
                }else {
                    if(Patterns.WEB_URL.matcher("http://" + camip+":"+camport).matches()) {
                        dialog = ProgressDialog.show(activity, "Connecting", "Please wait...", true);
                        final ImageView img = new ImageView(activity);
                        final View refButton = img;
                        refButton.setTag("3");
                        new GetDeviceInfo().execute("3");
                    }else{
                        fout = "Could not connect to the camera \n -> Invalid IP adres or dns / Port \n Check ip camera tools";
                        AlertDialog.Builder builer = new AlertDialog.Builder(activity);
                        builer.setMessage(fout)
                                .setCancelable(false)
                                .setIcon(R.drawable.ic_foscam128)
                                .setTitle("Connection error")
                                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                    }
                                });
                        AlertDialog alert = builer.create();
                        alert.show();
                    }
                }
            };
        });

        // Camera 4 test. It uses the same checks as camera 2 and starts GetDeviceInfo with "4".
        Button btnTest4=(Button)v.findViewById(R.id.cam4test);
        btnTest4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                camip = ""+cam4ip.getText().toString().replace(" ","");
                camport = ""+cam4port.getText();
                camun = ""+cam4un.getText().toString().replace(" ","");
                campw = ""+cam4pw.getText().toString().replace(" ","");

                if (camip.equals("")) {
                    AlertDialog.Builder builer = new AlertDialog.Builder(activity);
                    builer.setCancelable(false)
                            .setIcon(R.drawable.ic_foscam128)
                            .setTitle("IP adres cannot be empty..")
                            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                }
                            });
                    AlertDialog alert = builer.create();
                    alert.show();
                } else if (camport.equals("")) {
                    AlertDialog.Builder builer = new AlertDialog.Builder(activity);
                    builer.setMessage(fout+" \n" +
                                    "\n" +
                                    "Try foscam deafult port: 80 or 88")
                            .setCancelable(false)
                            .setIcon(R.drawable.ic_foscam128)
                            .setTitle("Port cannot be empty..")
                            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                }
                            });
                    AlertDialog alert = builer.create();
                    alert.show();
                }else {
                    if(Patterns.WEB_URL.matcher("http://" + camip+":"+camport).matches()) {
                        dialog = ProgressDialog.show(activity, "Connecting", "Please wait...", true);
                        final ImageView img = new ImageView(activity);
                        final View refButton = img;
                        refButton.setTag("4");
                        new GetDeviceInfo().execute("4");
                    } else {
                        fout = "Could not connect to the camera \n -> Invalid IP adres or dns / Port \n Check ip camera tools";
                        AlertDialog.Builder builer = new AlertDialog.Builder(activity);
                        builer.setMessage(fout)
                                .setCancelable(false)
                                .setIcon(R.drawable.ic_foscam128)
                                .setTitle("Connection error")
                                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                    }
                                });
                        AlertDialog alert = builer.create();
                        alert.show();
                    }
                }
            };
        });

        // The saved value alone sets the initial look. The corner background is applied only when
        // camN_ir is non-empty; otherwise the layout's own background stays.
        btnc1ir = (Button) v.findViewById(R.id.c1ir);
        if (!prefs.getString("cam1_ir", "").equals("")) {btnc1ir.setBackgroundResource(R.drawable.corner);}
        btnc1ir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The handler reads camN_ir again instead of looking at the button. An empty value
                // becomes "on" with the corner background, and anything else becomes "" with
                // cornerg, so each click flips the stored state.
                if (prefs.getString("cam1_ir", "").equals("")) {btnc1ir.setBackgroundResource(R.drawable.corner);prefs.edit().putString("cam1_ir", "on").apply();}
                else {btnc1ir.setBackgroundResource(R.drawable.cornerg);prefs.edit().putString("cam1_ir", "").apply();}
            }
        });
        // Same toggle for camera 2, key cam2_ir.
        btnc2ir = (Button) v.findViewById(R.id.c2ir);
        if (!prefs.getString("cam2_ir", "").equals("")) {btnc2ir.setBackgroundResource(R.drawable.corner);}
        btnc2ir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (prefs.getString("cam2_ir", "").equals("")) {btnc2ir.setBackgroundResource(R.drawable.corner);prefs.edit().putString("cam2_ir", "on").apply();}
                else {btnc2ir.setBackgroundResource(R.drawable.cornerg);prefs.edit().putString("cam2_ir", "").apply();}
            }
        });
        // Same toggle for camera 3, key cam3_ir.
        btnc3ir = (Button) v.findViewById(R.id.c3ir);
        if (!prefs.getString("cam3_ir", "").equals("")) {btnc3ir.setBackgroundResource(R.drawable.corner);}
        btnc3ir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (prefs.getString("cam3_ir", "").equals("")) {btnc3ir.setBackgroundResource(R.drawable.corner);prefs.edit().putString("cam3_ir", "on").apply();}
                else {btnc3ir.setBackgroundResource(R.drawable.cornerg);prefs.edit().putString("cam3_ir", "").apply();}
            }
        });
        // Same toggle for camera 4, key cam4_ir.
        btnc4ir = (Button) v.findViewById(R.id.c4ir);
        if (!prefs.getString("cam4_ir", "").equals("")) {btnc4ir.setBackgroundResource(R.drawable.corner);}
        btnc4ir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (prefs.getString("cam4_ir", "").equals("")) {btnc4ir.setBackgroundResource(R.drawable.corner);prefs.edit().putString("cam4_ir", "on").apply();}
                else {btnc4ir.setBackgroundResource(R.drawable.cornerg);prefs.edit().putString("cam4_ir", "").apply();}
            }
        });

        // Preset slot 1 of camera 1. Only a non-empty saved value changes the background at
        // creation.
        btnc1p1 = (Button) v.findViewById(R.id.c1p1);
        if (!prefs.getString("cam1_p1", "").equals("")) {btnc1p1.setBackgroundResource(R.drawable.corner);}
        btnc1p1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The action depends on camN_serie. "8" opens the local picker with the saved slot
                // number, "9" fetches the camera's own list, and any other value, including a
                // camera never tested, makes the click do nothing.
                switch (prefs.getString("cam1_serie", "")) {
                    case "8" :
                        // Putting "0" in front lets an empty value parse as 0, which preselects
                        // EMPTY. A saved "3" becomes "03", which parses to 3 and preselects Pos 3.
                        selectedPos("1",1,Integer.parseInt("0"+(prefs.getString("cam1_p1", "0"))));
                        break;
                    case "9" :
                        // The saved preset name goes to GetPosTask as text, so the matching entry
                        // can be preselected in the fetched list.
                        GetPosTask campos = new GetPosTask("1",1,prefs.getString("cam1_p1", ""),activity);
                        // executeOnExecutor with THREAD_POOL_EXECUTOR lets this fetch run
                        // alongside other AsyncTasks instead of waiting behind tasks started with
                        // execute().
                        campos.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,new String[0]);
                        break;
                }
            }
        });

        // Slot 2 of camera 1, with the same series switch and the key cam1_p2.
        btnc1p2 = (Button) v.findViewById(R.id.c1p2);
        if (!prefs.getString("cam1_p2", "").equals("")) {btnc1p2.setBackgroundResource(R.drawable.corner);}
        btnc1p2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (prefs.getString("cam1_serie", "")) {
                    case "8" :
                        selectedPos("1",2,Integer.parseInt("0"+(prefs.getString("cam1_p2", "0"))));
                        break;
                    case "9" :
                        GetPosTask campos = new GetPosTask("1",2,prefs.getString("cam1_p2", ""),activity);
                        campos.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,new String[0]);
                        break;
                }
            }
        });

        // Slot 3 of camera 1, key cam1_p3.
        btnc1p3 = (Button) v.findViewById(R.id.c1p3);
        if (!prefs.getString("cam1_p3", "").equals("")) {btnc1p3.setBackgroundResource(R.drawable.corner);}
        btnc1p3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (prefs.getString("cam1_serie", "")) {
                    case "8" :
                        selectedPos("1",3,Integer.parseInt("0"+(prefs.getString("cam1_p3", "0"))));
                        break;
                    case "9" :
                        GetPosTask campos = new GetPosTask("1",3,prefs.getString("cam1_p3", ""),activity);
                        campos.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,new String[0]);
                        break;
                }
            }
        });

        // Slot 4 of camera 1, key cam1_p4.
        btnc1p4 = (Button) v.findViewById(R.id.c1p4);
        if (!prefs.getString("cam1_p4", "").equals("")) {btnc1p4.setBackgroundResource(R.drawable.corner);}
        btnc1p4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (prefs.getString("cam1_serie", "")) {
                    case "8" :
                        selectedPos("1",4,Integer.parseInt("0"+(prefs.getString("cam1_p4", "0"))));
                        break;
                    case "9" :
                        GetPosTask campos = new GetPosTask("1",4,prefs.getString("cam1_p4", ""),activity);
                        campos.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,new String[0]);
                        break;
                }
            }
        });

        // Camera 2's four slot buttons follow the same pattern, reading cam2_serie and keys
        // cam2_p1 to cam2_p4.
        btnc2p1 = (Button) v.findViewById(R.id.c2p1);
        if (!prefs.getString("cam2_p1", "").equals("")) {btnc2p1.setBackgroundResource(R.drawable.corner);}
        btnc2p1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (prefs.getString("cam2_serie", "")) {
                    case "8" :
                        selectedPos("2",1,Integer.parseInt("0"+(prefs.getString("cam2_p1", "0"))));
                        break;
                    case "9" :
                        GetPosTask campos = new GetPosTask("2",1,prefs.getString("cam2_p1", ""),activity);
                        campos.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,new String[0]);
                        break;
                }
            }
        });

        btnc2p2 = (Button) v.findViewById(R.id.c2p2);
        if (!prefs.getString("cam2_p2", "").equals("")) {btnc2p2.setBackgroundResource(R.drawable.corner);}
        btnc2p2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (prefs.getString("cam2_serie", "")) {
                    case "8" :
                        selectedPos("2",2,Integer.parseInt("0"+(prefs.getString("cam2_p2", "0"))));
                        break;
                    case "9" :
                        GetPosTask campos = new GetPosTask("2",2,prefs.getString("cam2_p2", ""),activity);
                        campos.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,new String[0]);
                        break;
                }
            }
        });

        btnc2p3 = (Button) v.findViewById(R.id.c2p3);
        if (!prefs.getString("cam2_p3", "").equals("")) {btnc2p3.setBackgroundResource(R.drawable.corner);}
        btnc2p3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (prefs.getString("cam2_serie", "")) {
                    case "8" :
                        selectedPos("2",3,Integer.parseInt("0"+(prefs.getString("cam2_p3", "0"))));
                        break;
                    case "9" :
                        GetPosTask campos = new GetPosTask("2",3,prefs.getString("cam2_p3", ""),activity);
                        campos.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,new String[0]);
                        break;
                }
            }
        });

        btnc2p4 = (Button) v.findViewById(R.id.c2p4);
        if (!prefs.getString("cam2_p4", "").equals("")) {btnc2p4.setBackgroundResource(R.drawable.corner);}
        btnc2p4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (prefs.getString("cam2_serie", "")) {
                    case "8" :
                        selectedPos("2",4,Integer.parseInt("0"+(prefs.getString("cam2_p4", "0"))));
                        break;
                    case "9" :
                        GetPosTask campos = new GetPosTask("2",4,prefs.getString("cam2_p4", ""),activity);
                        campos.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,new String[0]);
                        break;
                }
            }
        });

        // Camera 3's slots read cam3_serie and keys cam3_p1 to cam3_p4.
        btnc3p1 = (Button) v.findViewById(R.id.c3p1);
        if (!prefs.getString("cam3_p1", "").equals("")) {btnc3p1.setBackgroundResource(R.drawable.corner);}
        btnc3p1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (prefs.getString("cam3_serie", "")) {
                    case "8" :
                        selectedPos("3",1,Integer.parseInt("0"+(prefs.getString("cam3_p1", "0"))));
                        break;
                    case "9" :
                        GetPosTask campos = new GetPosTask("3",1,prefs.getString("cam3_p1", ""),activity);
                        campos.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,new String[0]);
                        break;
                }
            }
        });

        btnc3p2 = (Button) v.findViewById(R.id.c3p2);
        if (!prefs.getString("cam3_p2", "").equals("")) {btnc3p2.setBackgroundResource(R.drawable.corner);}
        btnc3p2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (prefs.getString("cam3_serie", "")) {
                    case "8" :
                        selectedPos("3",2,Integer.parseInt("0"+(prefs.getString("cam3_p2", "0"))));
                        break;
                    case "9" :
                        GetPosTask campos = new GetPosTask("3",2,prefs.getString("cam3_p2", ""),activity);
                        campos.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,new String[0]);
                        break;
                }
            }
        });

        btnc3p3 = (Button) v.findViewById(R.id.c3p3);
        if (!prefs.getString("cam3_p3", "").equals("")) {btnc3p3.setBackgroundResource(R.drawable.corner);}
        btnc3p3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (prefs.getString("cam3_serie", "")) {
                    case "8" :
                        selectedPos("3",3,Integer.parseInt("0"+(prefs.getString("cam3_p3", "0"))));
                        break;
                    case "9" :
                        GetPosTask campos = new GetPosTask("3",3,prefs.getString("cam3_p3", ""),activity);
                        campos.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,new String[0]);
                        break;
                }
            }
        });

        btnc3p4 = (Button) v.findViewById(R.id.c3p4);
        if (!prefs.getString("cam3_p4", "").equals("")) {btnc3p4.setBackgroundResource(R.drawable.corner);}
        btnc3p4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (prefs.getString("cam3_serie", "")) {
                    case "8" :
                        selectedPos("3",4,Integer.parseInt("0"+(prefs.getString("cam3_p4", "0"))));
                        break;
                    case "9" :
                        GetPosTask campos = new GetPosTask("3",4,prefs.getString("cam3_p4", ""),activity);
                        campos.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,new String[0]);
                        break;
                }
            }
        });

        // Camera 4's slots read cam4_serie and keys cam4_p1 to cam4_p4.
        btnc4p1 = (Button) v.findViewById(R.id.c4p1);
        if (!prefs.getString("cam4_p1", "").equals("")) {btnc4p1.setBackgroundResource(R.drawable.corner);}
        btnc4p1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (prefs.getString("cam4_serie", "")) {
                    case "8" :
                        selectedPos("4",1,Integer.parseInt("0"+(prefs.getString("cam4_p1", "0"))));
                        break;
                    case "9" :
                        GetPosTask campos = new GetPosTask("4",1,prefs.getString("cam4_p1", ""),activity);
                        campos.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,new String[0]);
                        break;
                }
            }
        });

        btnc4p2 = (Button) v.findViewById(R.id.c4p2);
        if (!prefs.getString("cam4_p2", "").equals("")) {btnc4p2.setBackgroundResource(R.drawable.corner);}
        btnc4p2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (prefs.getString("cam4_serie", "")) {
                    case "8" :
                        // The default here is "" instead of "0", but the "0" prefix still makes a
                        // missing value parse as 0.
                        selectedPos("4",2,Integer.parseInt("0"+(prefs.getString("cam4_p2", ""))));
                        break;
                    case "9" :
                        GetPosTask campos = new GetPosTask("4",2,prefs.getString("cam4_p2", ""),activity);
                        campos.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,new String[0]);
                        break;
                }
            }
        });

        btnc4p3 = (Button) v.findViewById(R.id.c4p3);
        if (!prefs.getString("cam4_p3", "").equals("")) {btnc4p3.setBackgroundResource(R.drawable.corner);}
        btnc4p3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (prefs.getString("cam4_serie", "")) {
                    case "8" :
                        selectedPos("4",3,Integer.parseInt("0"+(prefs.getString("cam4_p3", "0"))));
                        break;
                    case "9" :
                        GetPosTask campos = new GetPosTask("4",3,prefs.getString("cam4_p3", ""),activity);
                        campos.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,new String[0]);
                        break;
                }
            }
        });

        btnc4p4 = (Button) v.findViewById(R.id.c4p4);
        if (!prefs.getString("cam4_p4", "").equals("")) {btnc4p4.setBackgroundResource(R.drawable.corner);}
        btnc4p4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (prefs.getString("cam4_serie", "")) {
                    case "8" :
                        selectedPos("4",4,Integer.parseInt("0"+(prefs.getString("cam4_p4", "0"))));
                        break;
                    case "9" :
                        GetPosTask campos = new GetPosTask("4",4,prefs.getString("cam4_p4", ""),activity);
                        campos.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,new String[0]);
                        break;
                }
            }
        });

        // Second check on the shared adapter. If MainActivity holds no adapter, the NFC switches
        // are disabled even when the local lookup found one.
        if (MainActivity.mNfcAdapter == null) {cam1nfc.setEnabled(false);cam2nfc.setEnabled(false);cam3nfc.setEnabled(false);cam4nfc.setEnabled(false);}

        // Persists camN_nfc as "on" or "off". The saved state is applied after these listeners are
        // attached, so loading writes the same value back once.
        cam1nfc.setOnCheckedChangeListener( new CompoundButton.OnCheckedChangeListener() {
            @SuppressLint("CommitPrefEdits")
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (cam1nfc.isChecked()) {
                    prefs.edit().putString("cam1_nfc", "on").apply();
                    }
                else{
                    prefs.edit().putString("cam1_nfc", "off").apply();
                    }
            }
        });

        cam2nfc.setOnCheckedChangeListener( new CompoundButton.OnCheckedChangeListener() {
            @SuppressLint("CommitPrefEdits")
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (cam2nfc.isChecked()) {
                    prefs.edit().putString("cam2_nfc", "on").apply();
                }
                else{
                    prefs.edit().putString("cam2_nfc", "off").apply();
                }
            }
        });

        cam3nfc.setOnCheckedChangeListener( new CompoundButton.OnCheckedChangeListener() {
            @SuppressLint("CommitPrefEdits")
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (cam3nfc.isChecked()) {
                    prefs.edit().putString("cam3_nfc", "on").apply();
                }
                else{
                    prefs.edit().putString("cam3_nfc", "off").apply();
                }
            }
        });

        cam4nfc.setOnCheckedChangeListener( new CompoundButton.OnCheckedChangeListener() {
            @SuppressLint("CommitPrefEdits")
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (cam4nfc.isChecked()) {
                    prefs.edit().putString("cam4_nfc", "on").apply();
                }
                else{
                    prefs.edit().putString("cam4_nfc", "off").apply();
                }
            }
        });

        // The connection fields are loaded from preferences, with "" for keys that were never
        // saved. In this class only saveSettings writes them back.
        cam1ip=(TextView)v.findViewById(R.id.cam1ip);
        cam1port=(TextView)v.findViewById(R.id.cam1port);
        cam1un=(TextView)v.findViewById(R.id.cam1un);
        cam1pw=(TextView)v.findViewById(R.id.cam1pw);
        cam1ip.setText(prefs.getString("cam1_ip", ""));
        cam1port.setText(prefs.getString("cam1_port", ""));
        cam1un.setText(prefs.getString("cam1_username", ""));
        cam1pw.setText(prefs.getString("cam1_password", ""));

        // Only the exact value "on" checks the switch. A missing key defaults to "off".
        if (prefs.getString("cam1_nfc", "off").equals("on")) {cam1nfc.setChecked(true);}
        else{cam1nfc.setChecked(false);}

        // Cameras 2 and 3 are bound here, before camera 2's values are loaded; camera 3 is filled
        // after camera 2's NFC state.
        cam2ip=(TextView)v.findViewById(R.id.cam2ip);
        cam2port=(TextView)v.findViewById(R.id.cam2port);
        cam2un=(TextView)v.findViewById(R.id.cam2un);
        cam2pw=(TextView)v.findViewById(R.id.cam2pw);
        cam3ip=(TextView)v.findViewById(R.id.cam3ip);
        cam3port=(TextView)v.findViewById(R.id.cam3port);
        cam3un=(TextView)v.findViewById(R.id.cam3un);
        cam3pw=(TextView)v.findViewById(R.id.cam3pw);

        cam2ip.setText(prefs.getString("cam2_ip", ""));
        cam2port.setText(prefs.getString("cam2_port", ""));
        cam2un.setText(prefs.getString("cam2_username", ""));
        cam2pw.setText(prefs.getString("cam2_password", ""));

        if (prefs.getString("cam2_nfc", "off").equals("on")) {cam2nfc.setChecked(true);}
        else{cam2nfc.setChecked(false);}

        cam3ip.setText(prefs.getString("cam3_ip", ""));
        cam3port.setText(prefs.getString("cam3_port", ""));
        cam3un.setText(prefs.getString("cam3_username", ""));
        cam3pw.setText(prefs.getString("cam3_password", ""));

        if (prefs.getString("cam3_nfc", "off").equals("on")) {cam3nfc.setChecked(true);}
        else{cam3nfc.setChecked(false);}

        cam4ip=(TextView)v.findViewById(R.id.cam4ip);
        cam4port=(TextView)v.findViewById(R.id.cam4port);
        cam4un=(TextView)v.findViewById(R.id.cam4un);
        cam4pw=(TextView)v.findViewById(R.id.cam4pw);

        cam4ip.setText(prefs.getString("cam4_ip", ""));
        cam4port.setText(prefs.getString("cam4_port", ""));
        cam4un.setText(prefs.getString("cam4_username", ""));
        cam4pw.setText(prefs.getString("cam4_password", ""));

        if (prefs.getString("cam4_nfc", "off").equals("on")) {cam4nfc.setChecked(true);}
        else{cam4nfc.setChecked(false);}


        // When camera 2's empty host field gains focus, it is pre-filled with camera 1's host.
        // Cameras 3 and 4 copy from the camera before them, so a host typed for camera 1 carries
        // into each empty field the user steps into in order.
        cam2ip.setOnFocusChangeListener( new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if(b == true && cam2ip.getText().toString().equals("")) {
                    cam2ip.setText(cam1ip.getText());
                }
            }
        });

        // Camera 3 copies from camera 2 under the same condition.
        cam3ip.setOnFocusChangeListener( new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if(b == true && cam3ip.getText().toString().equals("")) {
                    cam3ip.setText(cam2ip.getText());
                }
            }
        });

        // Camera 4 copies from camera 3 under the same condition.
        cam4ip.setOnFocusChangeListener( new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if(b == true && cam4ip.getText().toString().equals("")) {
                    cam4ip.setText(cam3ip.getText());
                }
            }
        });


        return v;
    }

    /**
     * Writes the host, port, username and password of all four cameras from the static fields to
     * preferences. Spaces are removed from everything except the port, and each value goes through
     * its own edit and apply. The task result dialogs call this when OK is pressed, and it needs
     * activity and the fields bound by onCreateView.
     */
    public static void saveSettings() {
        // Uses the activity captured in onCreateView, because a static method has no fragment
        // Context of its own.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);

        prefs.edit().putString("cam1_ip", cam1ip.getText().toString().replace(" ","")).apply();
        // The port is stored exactly as typed. Only the test buttons and the URL builders treat it
        // as a number or as part of an address.
        prefs.edit().putString("cam1_port", cam1port.getText().toString()).apply();
        prefs.edit().putString("cam1_username", cam1un.getText().toString().replace(" ","")).apply();
        prefs.edit().putString("cam1_password", cam1pw.getText().toString().replace(" ","")).apply();

        prefs.edit().putString("cam2_ip", cam2ip.getText().toString().replace(" ","")).apply();
        prefs.edit().putString("cam2_port", cam2port.getText().toString()).apply();
        prefs.edit().putString("cam2_username", cam2un.getText().toString().replace(" ","")).apply();
        prefs.edit().putString("cam2_password", cam2pw.getText().toString().replace(" ","")).apply();

        prefs.edit().putString("cam3_ip", cam3ip.getText().toString().replace(" ","")).apply();
        prefs.edit().putString("cam3_port", cam3port.getText().toString()).apply();
        prefs.edit().putString("cam3_username", cam3un.getText().toString().replace(" ","")).apply();
        prefs.edit().putString("cam3_password", cam3pw.getText().toString().replace(" ","")).apply();

        prefs.edit().putString("cam4_ip", cam4ip.getText().toString().replace(" ","")).apply();
        prefs.edit().putString("cam4_port", cam4port.getText().toString()).apply();
        prefs.edit().putString("cam4_username", cam4un.getText().toString().replace(" ","")).apply();
        prefs.edit().putString("cam4_password", cam4pw.getText().toString().replace(" ","")).apply();
    }


        /**
         * Fallback probe, run when GetDeviceInfo gets no CGIProxy reply. It requests
         * get_params.cgi with the Apache HttpClient and sends the credentials both in the query
         * and as HTTP credentials. It saves the body to devinfoN.txt and later reads it back line
         * by line on the UI thread. A first line starting with "var" counts as success; the camera
         * is then recorded as series 8 and the user can take over its name.
         */
        public static class GetDeviceInfo8x extends AsyncTask<String, String, String> {
        /**
         * Error text for this run; empty means a body was saved. Only doInBackground sets it, so
         * onPostExecute sees its final value.
         */
        String fout;
        /**
         * Forty-four slots for the reply lines, in order. A longer reply stops filling at the end
         * of the array, because the index exception is caught by the catch-all around the read
         * loop.
         */
        String[] XMLsource = new String[]{"", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", ""};
        String[] XMLfield = new String[]{"", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", ""};
        /**
         * Runs off the UI thread and returns the camera number it was given. Any result is passed
         * back to onPostExecute through fout and devinfoN.txt.
         */
        protected String doInBackground(String... camNR) {
            fout="";
            // Spaces are removed and the credentials are URL-encoded with Uri.encode before they
            // go into the query. The port is inserted as typed.
            String imageURL = "http://" + camip.replace(" ","") + ":" + camport + "/get_params.cgi?user=" + Uri.encode(camun.replace(" ","")) + "&pwd=" + Uri.encode(campw.replace(" ",""));
            // The same devinfoN.txt name is used by GetDeviceInfo, so whichever probe ran last
            // owns the file.
            String fileName = "devinfo" + camNR[0] + ".txt";
            // 10000 ms is used for both the connection timeout and the socket read timeout, so an
            // unresponsive camera fails after about ten seconds in either phase.
            int timeoutConnection = 10000;
            HttpParams httpParameters = new BasicHttpParams();
            HttpConnectionParams.setSoTimeout(httpParameters, timeoutConnection);
            HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
            DefaultHttpClient httpclient = new DefaultHttpClient(httpParameters);
            CredentialsProvider provider = new BasicCredentialsProvider();
            // The same pair is also offered to the client for any auth scope, so a camera that
            // asks for HTTP authentication gets it in addition to the query parameters.
            UsernamePasswordCredentials credentials = new UsernamePasswordCredentials(camun, campw);
            provider.setCredentials(AuthScope.ANY, credentials);
            httpclient.setCredentialsProvider(provider);
            try {
                // URI.create needs the string to be a syntactically valid URI; the test buttons
                // have already checked host and port against Patterns.WEB_URL.
                HttpResponse res = httpclient.execute(new HttpGet(URI.create(imageURL)));
                // A 401 status sets the unauthorized message and saves nothing. Any other status
                // that has a body is saved, even if the body is an error page.
                if(res.getStatusLine().getStatusCode() == 401) {
                    fout = "Could not connect to the camera \n -> Unauthorized (check username/password)";
                } else if (res.getEntity() != null) {
                    // The previous devinfoN.txt is removed first, so the file holds only this
                    // reply. A failed delete is ignored.
                    File file = new File(activity.getFilesDir() + "/" + fileName);
                    try{file.delete();}catch (Exception e) {
                    }
                    // Reads byte by byte into a ByteArrayBuffer that starts at 50 bytes and grows,
                    // then writes the whole buffer to the file in one call.
                    InputStream is = res.getEntity().getContent();
                    BufferedInputStream bis = new BufferedInputStream(is);
                    ByteArrayBuffer baf = new ByteArrayBuffer(50);
                    int current = 0;
                    while ((current = bis.read()) != -1) {
                        baf.append((byte) current);
                    }
                    FileOutputStream fos = new FileOutputStream(file);
                    fos.write(baf.toByteArray());
                    fos.close();
                }
            } catch (IOException e) {
                // Any I/O failure, such as a timeout, a refused connection or an unknown host,
                // becomes the check-address message.
                fout = "Could not connect to the camera \n -> Check IP adres or dns / Port";
            } finally {
                // Shuts down the client's connection manager whether the request succeeded or
                // failed.
                httpclient.getConnectionManager().shutdown();
            }
            // The camera number is passed on so onPostExecute can build the camN keys.
            return camNR[0];
        }

        protected void onProgressUpdate(String...progress) {
        }

        @Override
        protected void onPreExecute() {

        }

        /**
         * Closes the progress dialog first, because this task ends the chain for the camera. It
         * then reports the stored error or checks the saved reply.
         */
        protected void onPostExecute(String camNR) {
            String fcamNR = camNR;
            dialog.dismiss();
            String strdemo = "";
            // strdemo adds " DEMO" to the tracer category only when MainActivity.demo is set.
            if (MainActivity.demo) {
                strdemo = " DEMO";
            }

            if (!fout.equals("")) {
                // The tracer gets fout.substring(37,51), a 14-character slice starting just after
                // " -> ". For the address message the slice is "Check IP adres"; for the 401
                // message it is "Unauthorized (". Both messages are longer than 60 characters, and
                // the length check keeps the slice within the string.
                if (fout.length() > 60 && MainActivity.gotrace) {
                    MyTracer.getInstance().trackEvent("Foscam" + strdemo, fout.substring(37,51)," connection error");
                }
                // The error dialog shows the full fout and saves nothing.
                AlertDialog.Builder builer = new AlertDialog.Builder(activity);
                builer.setMessage(fout)
                        .setCancelable(false)
                        .setIcon(R.drawable.ic_foscam128)
                        .setTitle("Connection error")
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                    }
                                });
                AlertDialog alert = builer.create();
                alert.show();
            } else {
                // The success path runs only when doInBackground recorded no error. That includes
                // a non-401 status whose body was saved.
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
                // camN_serie is set to "8" before the reply content is checked. The preset buttons
                // use the fixed picker from now on, even if the first line later turns out not to
                // start with "var".
                prefs.edit().putString("cam" + fcamNR + "_serie", "8").apply();
                // Reads the file written by doInBackground back from the app's private files
                // directory.
                String fpath = activity.getFilesDir() + "/devinfo" + fcamNR + ".txt";
                BufferedReader br = null;
                // If the file is missing, br stays null, readLine throws, and the catch-all
                // swallows it. XMLsource[0] stays empty, which leads to the unauthorized dialog.
                try {
                    br = new BufferedReader(new FileReader(fpath));
                } catch (FileNotFoundException e) {
                }
                String line;
                int i = 0;
                try {
                    // Each line goes into the next slot, so slot 0 is the first line of the reply,
                    // slot 1 the second, and so on.
                    while ((line = br.readLine()) != null) {
                        XMLsource[i] = line;
                        i++;
                    }
                    } catch (Exception e) {
                    }
                    // An empty first line, including the case where nothing could be read, is
                    // reported as a username or password problem.
                    if(XMLsource[0].equals("")) {
                        AlertDialog.Builder builer = new AlertDialog.Builder(activity);
                        builer.setMessage("Unauthorized (check username/password")
                                .setCancelable(false)
                                .setIcon(R.drawable.ic_foscam128)
                                .setTitle("Connection error")
                                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {}});
                        AlertDialog alert = builer.create();
                        alert.show();
                    } else {
                        if (XMLsource[0].substring(0, 3).equals("var")) {
                            // Sends the software line to MyTracer when MainActivity.gotrace is
                            // set.
                            if (MainActivity.gotrace) {MyTracer.getInstance().trackEvent("Foscam" + strdemo, "Software", " " + XMLsource[1]);}
                            AlertDialog.Builder builer = new AlertDialog.Builder(activity);
                            builer.setCancelable(false)
                                    .setMessage("Camera type: Foscam 8xxx \n" +
                                            "Camera name: " + XMLsource[3] +" \n" +
                                            "Software: " + XMLsource[1])
                                    .setIcon(R.drawable.ic_foscam128)
                                    .setTitle("Connection OK")
                                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                        @SuppressLint("CommitPrefEdits")
                                        public void onClick(DialogInterface dialog, int id) {
                                            // Confirming ticks the camera's enable box and fills
                                            // its name field, which its watcher saves.
                                            // saveSettings then stores the connection fields that
                                            // produced this success.
                                            switch (fcamNR) {
                                                case "1" :
                                                    cam1cb.setChecked(true);
                                                    etCam1.setText(XMLsource[3].substring(11,XMLsource[3].length()).replace("';",""));
                                                    break;
                                                case "2" :
                                                    cam2cb.setChecked(true);
                                                    etCam2.setText(XMLsource[3].substring(11,XMLsource[3].length()).replace("';",""));
                                                    break;
                                                case "3" :
                                                    cam3cb.setChecked(true);
                                                    etCam3.setText(XMLsource[3].substring(11,XMLsource[3].length()).replace("';",""));
                                                    break;
                                                case "4" :
                                                    cam4cb.setChecked(true);
                                                    etCam4.setText(XMLsource[3].substring(11,XMLsource[3].length()).replace("';",""));
                                                    break;
                                            }
                                            saveSettings();
                                        }});
                            AlertDialog alert = builer.create();
                            alert.show();
                        } else {
                            // Any other first line shows this task's fout, which is empty on this
                            // path, so the dialog has a title and no message.
                            AlertDialog.Builder builer = new AlertDialog.Builder(activity);
                            builer.setMessage(fout)
                                .setCancelable(false)
                                .setIcon(R.drawable.ic_foscam128)
                                .setTitle("Connection error")
                                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {}});
                            AlertDialog alert = builer.create();
                            alert.show();
                        }
                    }
            }
        }

        }

        /**
         * First probe for a camera. It calls CGIProxy.fcgi with cmd=getDevInfo through
         * HttpURLConnection, saves the body to devinfoN.txt, reads it back as a single string and
         * scans it into element values (XMLsource) and names (XMLfield) in document order. On the
         * UI thread, result "0" records series 9, shows type, name and software, and starts
         * GetAlarmInfoV2. A negative code is turned into a message, and an I/O failure hands over
         * to GetDeviceInfo8x.
         */
        public static class GetDeviceInfo extends AsyncTask<String, String, String> {
        String fout;
        /**
         * Element values in reply order. The j checks in the scan keep writes inside the array, so
         * a reply with more elements is counted but not stored.
         */
        String[] XMLsource = new String[]{"","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","",""," "};
        String[] XMLfield = new String[]{"","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","",""};
        protected String doInBackground(String... camNR) {
            String filename;
            // Spaces are removed and the credentials are URL-encoded; usr and pwd travel in the
            // query string, with no HTTP authentication header.
            String devinfo_string = "http://" + camip.replace(" ","") + ":" + camport + "/cgi-bin/CGIProxy.fcgi?cmd=getDevInfo&usr=" + Uri.encode(camun.replace(" ","")) + "&pwd=" + Uri.encode(campw.replace(" ",""));
            int i = 0;
            for (i=0; i<=39; i++) {
                XMLsource[i]="";
                XMLfield[i]="";
            }
            fout = "";
            try {
                // A malformed URL raises MalformedURLException, which is an IOException, so it
                // takes the same fallback path as an unreachable camera.
                URL requestUrl = new URL(devinfo_string);
                HttpURLConnection conn = (HttpURLConnection) requestUrl.openConnection();
                conn.setConnectTimeout(10000);
                conn.setReadTimeout(10000);
                conn.setInstanceFollowRedirects(true);
                // devinfoN.txt is opened with MODE_PRIVATE, which replaces any older content with
                // this reply.
                filename = "devinfo" + camNR[0] +".txt";
                // getInputStream throws IOException for an unreachable host, a timeout or an HTTP
                // error status. Each of these skips the parsing and sets fout, which hands the
                // camera to the 8x probe.
                InputStream is = conn.getInputStream();
                // A failure while copying is only printed. The scan may then see a partial or
                // empty file, and no error is reported.
                try {
                    FileOutputStream os = activity.openFileOutput(filename, Context.MODE_PRIVATE);
                    Utils.CopyStream(is, os);
                    os.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The connection is released before the saved copy is read, so the parsing below
                // works only from the file.
                conn.disconnect();
                String yourFilePath = activity.getFilesDir() + "/" + filename;
                File f = new File(yourFilePath);
                FileInputStream fIn;
                String aBuffer="";
                try {
                    fIn = new FileInputStream(f);
                    BufferedReader myReader = new BufferedReader( new InputStreamReader(fIn));
                    String aDataRow = "";
                    // readLine drops the line ends, so the rows are joined with no separator and
                    // the scan works on one continuous string.
                    while ((aDataRow = myReader.readLine()) != null) {
                        aBuffer += aDataRow;
                    }
                    myReader.close();
                } catch (IOException e) {
                }
                // Logs the whole reply under the tag Hub3 at error level, credentials echoed by
                // the camera included.
                Log.e("Hub3",aBuffer);
                // State for the scan. mezokezd holds the index of the latest opening '<' (0 when
                // none), mezobezar and ertekkezd the index of the '>' that closed it, ertekbezar
                // the index of the next "</", mezonev the text between '<' and '>', and mezoertek
                // the text between '>' and "</". j counts closing tags.
                Integer mezokezd=0;
                Integer mezobezar=0;
                String mezoertek="";
                Integer ertekkezd=0;
                Integer ertekbezar=0;
                String mezonev="";
                Integer j=0;
                for (i=0; i<=39; i++) {
                    XMLsource[i]="";
                    XMLfield[i]="";
                }
                j=0;
                // simple tag scan: store each element's value and name in order
                for (i=2; i<=aBuffer.length()-1; i++) {
                    // Example: for "<r><a>5</a></r>" the scan starts at index 2. The '<' at 3 sets
                    // mezokezd=3, the '>' at 5 sets mezobezar=ertekkezd=5 and mezonev="a", and the
                    // "</" at 7 stores value "5" with name "a" in slot 0. At 11, ertekkezd has
                    // been reset to 0, so slot 1 gets "" for both. Because 0 also means "no open
                    // tag", a tag at index 0 is never recorded.
                    if (aBuffer.substring(i,i+1).equals("<") && !aBuffer.substring(i+1,i+2).equals("/")) {
                        mezokezd=i;
                        mezobezar=0;
                    } else {
                        // A closing tag stores the pending value and name at slot j and then
                        // clears the open-tag state. A nested opener has already replaced
                        // mezokezd, so only the innermost element's name is kept.
                        if (aBuffer.substring(i,i+1).equals("<") && aBuffer.substring(i+1,i+2).equals("/")) {
                            ertekbezar=i;
                            // A value is taken only when a '>' followed the latest opener.
                            // Otherwise value and name are both blank, which is the case for the
                            // closing tag of a container.
                            if (ertekkezd!=0) {
                                mezoertek=aBuffer.substring(ertekkezd+1,ertekbezar);
                            } else {
                                mezoertek="";
                                mezonev="";}
                            if (j < XMLsource.length) {XMLsource[j]=mezoertek;}
                            if (j < XMLfield.length) {XMLfield[j]=mezonev;}
                            ertekkezd = 0;
                            mezokezd = 0;
                            mezobezar = 0;
                            j++;
                        }
                    }
                    // A '>' counts only while an opening tag is pending. From then on the name is
                    // re-derived on every step from mezokezd+1 to mezobezar, so attributes inside
                    // the tag become part of the name.
                    if (aBuffer.substring(i,i+1).equals(">")) {if (mezokezd!=0) {mezobezar=i;ertekkezd=i;}}
                    if (mezokezd!=0 && mezobezar!=0) {mezonev=aBuffer.substring(mezokezd+1,mezobezar);}

                }

            } catch (IOException e) {
                // Stored so onPostExecute hands the camera to GetDeviceInfo8x instead of reading
                // the slots.
                fout = "Could not connect to the camera \n -> Check your IP adres / Port";
            }
            // Returned even when the request failed, so the fallback task knows which camera to
            // probe.
            return camNR[0];
        }

        protected void onProgressUpdate(String...progress) {
        }

        @Override
        protected void onPreExecute() {

        }

        /**
         * Runs on the UI thread. An empty fout means a reply was read and parsed; only that path
         * closes the progress dialog here.
         */
        protected void onPostExecute(String camNR) {
            String fcamNR = camNR;
            String strdemo = "";
            if (MainActivity.demo) {
                strdemo = " DEMO";
            }
            if (fout.equals("")) {
                dialog.dismiss();
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
                // Any parsed reply, whether its result is success or an error code, marks the
                // camera as series 9 before the code is checked.
                prefs.edit().putString("cam" + fcamNR + "_serie", "9").apply();
                // Slot 0 is the first element value, tested as the CGI result code, and "0" means
                // success. Type, name and software are read from slots 1, 3 and 12, so they depend
                // on the order of elements in the reply.
                if(XMLsource[0].equals("0")) {
                    // Sends the camera type to MyTracer when MainActivity.gotrace is set.
                    if (MainActivity.gotrace) {MyTracer.getInstance().trackEvent("Foscam" + strdemo, "Camera type" ," "+ XMLsource[1]);}
                    AlertDialog.Builder builer = new AlertDialog.Builder(activity);
                    builer.setMessage("Camera type: " + XMLsource[1] +" \n" +
                                    "Camera name: " + XMLsource[3] + " \n" +
                                    "Software: " + XMLsource[12])
                            .setCancelable(false)
                            .setIcon(R.drawable.ic_foscam128)
                            .setTitle("Connection OK")
                            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                // Confirming ticks the enable box, copies slot 3 into the name
                                // field, which its watcher saves, and stores the connection
                                // fields.
                                public void onClick(DialogInterface dialog, int id) {
                                    switch (fcamNR) {
                                        case "1" :
                                            cam1cb.setChecked(true);
                                            etCam1.setText(XMLsource[3]);
                                            break;
                                        case "2" :
                                            cam2cb.setChecked(true);
                                            etCam2.setText(XMLsource[3]);
                                            break;
                                        case "3" :
                                            cam3cb.setChecked(true);
                                            etCam3.setText(XMLsource[3]);
                                            break;
                                        case "4" :
                                            cam4cb.setChecked(true);
                                            etCam4.setText(XMLsource[3]);
                                            break;
                                    }

                                    // Runs only after the user presses OK. Leaving the dialog open
                                    // does not save the host and credentials.
                                    saveSettings();
                                }});
                    AlertDialog alert = builer.create();
                    alert.show();
                    // The alarm probe starts right after the dialog appears, without waiting for
                    // the user. It reads the same static connection values, so a new test started
                    // in the meantime would redirect it.
                    new GetAlarmInfoV2().execute(fcamNR);
                } else {
                    // Sends the raw error code to MyTracer when MainActivity.gotrace is set.
                    if (MainActivity.gotrace) {MyTracer.getInstance().trackEvent("Foscam" + strdemo, "Camera 9x fout" ," "+ XMLsource[0]);}
                    // Each known negative code has a fixed message. An unlisted value, such as an
                    // empty slot 0 from a body that is not a CGI result, leaves fout empty and the
                    // dialog shows only its title.
                    switch (XMLsource[0]) {
                        case "-1":
                            fout = "CGI request string format error";
                            break;
                        case "-2":
                            fout = "Username or password error";
                            break;
                        // -3 is the only code that also ticks the camera's enable box, and the
                        // listener saves that change.
                        case "-3":
                            fout = "Access deny \n" +
                                    "\n" +
                                    " Too many users are online?";
                            switch (fcamNR) {
                                        case "1" :
                                            cam1cb.setChecked(true);
                                            break;
                                        case "2" :
                                            cam2cb.setChecked(true);
                                            break;
                                        case "3" :
                                            cam3cb.setChecked(true);
                                            break;
                                        case "4" :
                                            cam4cb.setChecked(true);
                                            break;}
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
                    // The error dialog is shown for every result other than "0", and
                    // GetAlarmInfoV2 is not started.
                    AlertDialog.Builder builer = new AlertDialog.Builder(activity);
                    builer.setMessage(fout)
                            .setCancelable(false)
                            .setIcon(R.drawable.ic_foscam128)
                            .setTitle("Connection error")
                            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    // Even after an error code, pressing OK saves the connection
                                    // fields.
                                    saveSettings();
                                }});
                    AlertDialog alert = builer.create();
                    alert.show();
                }
            } else {
                // An I/O failure means no CGIProxy reply was read, so the get_params.cgi interface
                // is tried next. GetDeviceInfo8x then closes the progress dialog.
                if (MainActivity.gotrace) {MyTracer.getInstance().trackEvent("Foscam" + strdemo, "Camera type9xgoto8x"," connection error");}
                // Passes the same camera number; the static connection values set by the test
                // button are still in place.
                new GetDeviceInfo8x().execute(fcamNR);
            }
        }
    }

    /**
     * Alarm probe, started after a successful CGIProxy test. It requests
     * cmd=getMotionDetectConfig1 and scans the reply like GetDeviceInfo. A transport failure or
     * result "-3" passes the camera to GetAlarmInfoV0; any other parsed reply records "V2" and
     * enables that camera's switch.
     */
    public static class GetAlarmInfoV2 extends AsyncTask<String, String, String> {
        String fout;
        String[] XMLsource = new String[]{"","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","",""};
        String[] XMLfield = new String[]{"","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","",""};
        protected String doInBackground(String... camNR) {
            String filename;
            // Built from the static connection values, with spaces removed and credentials
            // encoded, as in GetDeviceInfo.
            String alarm_config = "http://" + camip.replace(" ","") + ":" + camport + "/cgi-bin/CGIProxy.fcgi?cmd=getMotionDetectConfig1&usr=" + Uri.encode(camun.replace(" ","")) + "&pwd=" + Uri.encode(campw.replace(" ",""));
            int i = 0;
            for (i=0; i<=39; i++) {
                XMLsource[i]="";
                XMLfield[i]="";
            }
            fout = "";
            try {
                URL requestUrl = new URL(alarm_config);
                HttpURLConnection conn = (HttpURLConnection) requestUrl.openConnection();
                conn.setConnectTimeout(10000);
                conn.setReadTimeout(10000);
                conn.setInstanceFollowRedirects(true);
                // alarminfoN.txt is deleted before the download, so the scan never reads an older
                // probe's reply. GetAlarmInfoV0 uses the same file name afterwards.
                filename = "alarminfo" + camNR[0] +".txt";
                File file = new File(activity.getFilesDir() + "/" + filename);
                try{file.delete();}catch (Exception e) {}
                InputStream is = conn.getInputStream();
                try {
                    FileOutputStream os = activity.openFileOutput(filename, Context.MODE_PRIVATE);
                    Utils.CopyStream(is, os);
                    os.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                conn.disconnect();
                String yourFilePath = activity.getFilesDir() + "/" + filename;
                File f = new File(yourFilePath);
                FileInputStream fIn = null;
                String aBuffer="";
                try {
                    fIn = new FileInputStream(f);
                    BufferedReader myReader = new BufferedReader( new InputStreamReader(fIn));
                    String aDataRow = "";
                    while ((aDataRow = myReader.readLine()) != null) {
                        aBuffer += aDataRow;
                    }
                    myReader.close();
                } catch (IOException e) {
                }
                Log.e("Hub3",aBuffer);
                Integer mezokezd=0;
                Integer mezobezar=0;
                String mezoertek="";
                Integer ertekkezd=0;
                Integer ertekbezar=0;
                String mezonev="";
                Integer j=0;
                for (i=0; i<=39; i++) {
                    XMLsource[i]="";
                    XMLfield[i]="";
                }
                j=0;
                // simple tag scan: store each element's value and name in order
                for (i=2; i<=aBuffer.length()-1; i++) {
                    // Same tag scan as in GetDeviceInfo. Here slot 0 is the result code that
                    // onPostExecute checks.
                    if (aBuffer.substring(i,i+1).equals("<") && !aBuffer.substring(i+1,i+2).equals("/")) {
                        mezokezd=i;
                        mezobezar=0;
                    } else {
                        if (aBuffer.substring(i,i+1).equals("<") && aBuffer.substring(i+1,i+2).equals("/")) {
                            ertekbezar=i;
                            if (ertekkezd!=0) {
                                mezoertek=aBuffer.substring(ertekkezd+1,ertekbezar);
                            } else {
                                mezoertek="";
                                mezonev="";}
                            // Writes are limited by both array lengths, so a long configuration
                            // reply only fills the first 44 slots.
                            if (j < XMLsource.length) {XMLsource[j]=mezoertek;}
                            if (j < XMLfield.length) {XMLfield[j]=mezonev;}
                            ertekkezd = 0;
                            mezokezd = 0;
                            mezobezar = 0;
                            j++;
                        }
                    }
                    if (aBuffer.substring(i,i+1).equals(">")) {if (mezokezd!=0) {mezobezar=i;ertekkezd=i;}}
                    if (mezokezd!=0 && mezobezar!=0) {mezonev=aBuffer.substring(mezokezd+1,mezobezar);}

                }

            } catch (IOException e) {
                // The message is logged as well as stored. onPostExecute falls back to V0 for any
                // non-empty fout.
                fout = "Could not connect to the camera \n -> Check your IP / port";
                Log.e("Hub3",fout);
            }
            return camNR[0];
        }

        protected void onProgressUpdate(String...progress) {
        }

        @Override
        protected void onPreExecute() {

        }

        /**
         * Runs on the UI thread and shows no dialog on any path; the outcome is visible only
         * through preferences, the switch state and the log.
         */
        protected void onPostExecute(String camNR) {
            String fcamNR = camNR;
            String strdemo = "";
            if (MainActivity.demo) {
                strdemo = " DEMO";
            }
            // A transport error starts GetAlarmInfoV0 with the same camera number and reports the
            // fallback to MyTracer.
            if (!fout.equals("")) {
                Log.e("Hub3","will be V0 alarm");
                new GetAlarmInfoV0().execute(fcamNR);
                if (MainActivity.gotrace) {MyTracer.getInstance().trackEvent("Foscam" + strdemo, "Camera alarmV2", " check V0");}
            } else {
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
                // Only "-3" triggers the fallback. Every other value, including other negative
                // codes and an empty slot 0, is treated as V2 support.
                if(XMLsource[0].equals("-3")) {
                    if (MainActivity.gotrace) {MyTracer.getInstance().trackEvent("Foscam" + strdemo, "Camera alarmV2", " check V0");}
                    new GetAlarmInfoV0().execute(fcamNR);
                    Log.e("Hub3","will be V0 alarm");
                } else {
                    // Stored so the next view creation enables this camera's switch, as checked at
                    // the top of onCreateView.
                    prefs.edit().putString("cam" + fcamNR + "_alarminfo", "V2").apply();
                    // Only the enabled state changes; the switch keeps whatever camN_sa value the
                    // user last set.
                    switch (camNR) {
                        case "1" :
                            cam1sa.setEnabled(true);
                            break;
                        case "2" :
                            cam2sa.setEnabled(true);
                            break;
                        case "3" :
                            cam3sa.setEnabled(true);
                            break;
                        case "4" :
                            cam4sa.setEnabled(true);
                            break;
                    }
                    Log.e("Hub3","V2 alarm");
                }
            }

        }

    }


    /**
     * Last alarm probe. It requests cmd=getMotionDetectConfig into the same alarminfoN.txt and
     * scans it like the V2 probe, but onPostExecute never looks at the parsed values. Any reply
     * read without a transport error records "V0"; a failure records nothing, so camN_alarminfo
     * keeps its earlier value.
     */
    public static class GetAlarmInfoV0 extends AsyncTask<String, String, String> {
        String fout;
        String[] XMLsource = new String[]{"","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","",""};
        String[] XMLfield = new String[]{"","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","",""};
        protected String doInBackground(String... camNR) {
            String filename;
            // Differs from the V2 request only in the command name; the connection values and the
            // encoding are the same.
            String alarm_config = "http://" + camip.replace(" ","") + ":" + camport + "/cgi-bin/CGIProxy.fcgi?cmd=getMotionDetectConfig&usr=" + Uri.encode(camun.replace(" ","")) + "&pwd=" + Uri.encode(campw.replace(" ",""));
            int i = 0;
            for (i=0; i<=39; i++) {
                XMLsource[i]="";
                XMLfield[i]="";
            }
            fout = "";
            try {
                URL requestUrl = new URL(alarm_config);
                HttpURLConnection conn = (HttpURLConnection) requestUrl.openConnection();
                conn.setConnectTimeout(10000);
                conn.setReadTimeout(10000);
                conn.setInstanceFollowRedirects(true);
                // Same file name as the V2 probe, deleted first so its reply is not parsed again.
                filename = "alarminfo" + camNR[0] +".txt";
                File file = new File(activity.getFilesDir() + "/" + filename);
                try{file.delete();}catch (Exception e) {}
                InputStream is = conn.getInputStream();
                try {
                    FileOutputStream os = activity.openFileOutput(filename, Context.MODE_PRIVATE);
                    Utils.CopyStream(is, os);
                    os.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                conn.disconnect();
                String yourFilePath = activity.getFilesDir() + "/" + filename;
                File f = new File(yourFilePath);
                FileInputStream fIn = null;
                String aBuffer="";
                try {
                    fIn = new FileInputStream(f);
                    BufferedReader myReader = new BufferedReader( new InputStreamReader(fIn));
                    String aDataRow = "";
                    while ((aDataRow = myReader.readLine()) != null) {
                        aBuffer += aDataRow;
                    }
                    myReader.close();
                } catch (IOException e) {
                }
                Log.e("Hub3",aBuffer);
                Integer mezokezd=0;
                Integer mezobezar=0;
                String mezoertek="";
                Integer ertekkezd=0;
                Integer ertekbezar=0;
                String mezonev="";
                Integer j=0;
                for (i=0; i<=39; i++) {
                    XMLsource[i]="";
                    XMLfield[i]="";
                }
                j=0;
                // simple tag scan: store each element's value and name in order
                for (i=2; i<=aBuffer.length()-1; i++) {
                    // Same scan as the other CGIProxy tasks. The slots are filled, but nothing in
                    // this task reads them afterwards.
                    if (aBuffer.substring(i,i+1).equals("<") && !aBuffer.substring(i+1,i+2).equals("/")) {
                        mezokezd=i;
                        mezobezar=0;
                    } else {
                        if (aBuffer.substring(i,i+1).equals("<") && aBuffer.substring(i+1,i+2).equals("/")) {
                            ertekbezar=i;
                            if (ertekkezd!=0) {
                                mezoertek=aBuffer.substring(ertekkezd+1,ertekbezar);
                            } else {
                                mezoertek="";
                                mezonev="";}
                            if (j < XMLsource.length) {XMLsource[j]=mezoertek;}
                            if (j < XMLfield.length) {XMLfield[j]=mezonev;}
                            ertekkezd = 0;
                            mezokezd = 0;
                            mezobezar = 0;
                            j++;
                        }
                    }
                    if (aBuffer.substring(i,i+1).equals(">")) {if (mezokezd!=0) {mezobezar=i;ertekkezd=i;}}
                    if (mezokezd!=0 && mezobezar!=0) {mezonev=aBuffer.substring(mezokezd+1,mezobezar);}

                }

            } catch (IOException e) {
                // A non-empty fout here leads only to a tracer event.
                fout = "Could not connect to the camera \n -> Check your IP / port";
            }
            return camNR[0];
        }

        protected void onProgressUpdate(String...progress) {
        }

        @Override
        protected void onPreExecute() {

        }

        /**
         * Runs on the UI thread. No dialog is shown on either path.
         */
        protected void onPostExecute(String camNR) {
            String fcamNR = camNR;
            String strdemo = "";
            if (MainActivity.demo) {
                strdemo = " DEMO";
            }
            // On a connection error only the MyTracer event is sent, and the stored alarm type is
            // left as it was.
            if (!fout.equals("")) {
                if (MainActivity.gotrace) {MyTracer.getInstance().trackEvent("Foscam" + strdemo, "Camera alarmV0V2"," connection error");}
            } else {
                if (MainActivity.gotrace) {MyTracer.getInstance().trackEvent("Foscam" + strdemo, "Camera alarmV0"," OK");}
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
                // Any reply that could be read counts as V0 support, whatever its result code. A
                // "V0" value keeps the camera's switch disabled at the next view creation.
                prefs.edit().putString("cam" + fcamNR + "_alarminfo", "V0").apply();
                Log.e("Hub3","V0 alarm");
            }
        }

    }

    /**
     * Fetches a camera's PTZ preset list with cmd=getPTZPresetPointList and lets the user choose
     * one for a preset slot. Unlike the test tasks, it reads host, port, credentials and scheme
     * from the saved camN preferences, so edits not yet saved are ignored. Preset names are
     * collected into PTZposition and shown as radio buttons. The chosen name is stored in camN_pM,
     * and choosing EMPTY clears the slot.
     */
    public static class GetPosTask extends AsyncTask<String, String, String> {
        /**
         * camNR and pos choose the preference key and the button (camN_pM). actpos is the preset
         * name currently saved for that slot, used to preselect a button.
         */
        private final String camNR;
        private final int pos;
        private final String actpos;
        private final Context con;
        /**
         * Slot 0 becomes EMPTY and slots 1 to 16 receive preset names in reply order. Slots left
         * blank get no radio button.
         */
        private String[] PTZposition = new String[]{"","","","","","","","","","","","","","","","",""};
        /**
         * Empty means success. The inner and outer catch blocks set different messages for a
         * failure while reading the saved file and a failure while connecting.
         */
        String fout="";
        /**
         * Takes a Context instead of using the static activity, and uses it for preferences, files
         * and the dialog.
         */
        GetPosTask(String camNR, int posNR, String ActPos, Context c) {
            this.camNR=camNR;
            this.pos=posNR;
            this.actpos=ActPos;
            this.con=c;
        }

        protected String doInBackground(String... param) {
            // Reads the saved values, so a camera must have been saved through saveSettings before
            // its presets can be fetched.
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this.con);
            String camip = prefs.getString("cam"+camNR+"_ip", "");
            String camport = prefs.getString("cam"+camNR+"_port", "");
            String camun = prefs.getString("cam"+camNR+"_username", "");
            String campw = prefs.getString("cam"+camNR+"_password", "");
            // The scheme comes from camN_conn and defaults to "http". Credentials are URL-encoded
            // as saved, with no further removal of spaces.
            String httpconn = prefs.getString("cam"+camNR+"_conn", "http");
            String pos_string = httpconn + "://" + camip + ":" + camport + "/cgi-bin/CGIProxy.fcgi?cmd=getPTZPresetPointList&usr=" + Uri.encode(camun) + "&pwd=" + Uri.encode(campw);
            try {
                URL requestUrl = new URL(pos_string);
                HttpURLConnection conn = (HttpURLConnection) requestUrl.openConnection();
            // 30000 ms for both connect and read, three times the probes' timeout.
            conn.setConnectTimeout(30000);
            conn.setReadTimeout(30000);
            conn.setInstanceFollowRedirects(true);

            InputStream is = conn.getInputStream();
            // resultN.txt is deleted again at the end of onPostExecute, whether the list was shown
            // or an error toasted.
            String filename = "result"+camNR+".txt";
            FileOutputStream os = con.openFileOutput(filename, Context.MODE_PRIVATE);

            Utils.CopyStream(is, os);
            os.close();
            conn.disconnect();
            File f = new File(con.getFilesDir() + "/" + filename);
            FileInputStream fIn;
            String aBuffer = "";
            try {
                fIn = new FileInputStream(f);
                BufferedReader myReader = new BufferedReader(
                        new InputStreamReader(fIn));
                String aDataRow = "";
                while ((aDataRow = myReader.readLine()) != null) {
                    aBuffer += aDataRow;
                }
                myReader.close();
                Integer mezokezd = 0;
                Integer mezobezar = 0;
                String mezonev = "";
                String mezoertek = "";
                Integer ertekkezd = 0;
                Integer ertekbezar = 0;
                // Local arrays of 44 slots. Only the preset names copied into PTZposition outlive
                // doInBackground.
                String[] XMLsource = {"","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","",""};
                String[] XMLfield = {"","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","",""};
                Integer j=0;
                // Counting starts at 1, so each preset's radio id equals its index in PTZposition,
                // and EMPTY is id 0.
                Integer actPos=1;
                int i=0;
                PTZposition[0]="EMPTY";
                // collect the values of all "point..." elements as preset names
                for (i=2;i<=aBuffer.length()-1;i++) {
                    if (aBuffer.substring(i,i+1).equals("<") && !aBuffer.substring(i+1,i+2).equals("/")) {
                        mezokezd=i;
                        mezobezar=0;
                    } else {
                        if (aBuffer.substring(i,i+1).equals("<") && aBuffer.substring(i+1,i+2).equals("/")) {
                            ertekbezar=i;
                            if (ertekkezd!=0) {
                                mezoertek=aBuffer.substring(ertekkezd+1,ertekbezar);
                            } else {
                                mezoertek="";
                                mezonev="";}
                            if (j < XMLsource.length) {XMLsource[j]=mezoertek;}
                            if (j < XMLfield.length) {XMLfield[j]=mezonev;}
                            // Names at least five characters long that start with "point" supply
                            // preset names. For example, an element named point0 whose value is
                            // Door puts Door into PTZposition[1]. After 16 names, actPos reaches
                            // the array length and further names are dropped.
                            if (mezonev.length()>4) {
                                    if (mezonev.substring(0, 5).equals("point") && actPos < PTZposition.length) {
                                        PTZposition[actPos] = mezoertek;
                                        actPos++;
                                    }
                            }
                            ertekkezd = 0;
                            mezokezd = 0;
                            mezobezar = 0;
                            j++;
                        }
                    }
                    if (aBuffer.substring(i,i+1).equals(">")) {if (mezokezd!=0) {mezobezar=i;ertekkezd=i;}}
                    if (mezokezd!=0 && mezobezar!=0) {mezonev=aBuffer.substring(mezokezd+1,mezobezar);}
                }
            } catch (IOException e) {
                // camip here is the local value read from preferences, not the static field.
                fout = "Couldn't read the alarm config." + camip;
            }
            } catch (IOException e) {
                    // Any failure while connecting, including a malformed scheme or host, ends
                    // here, and no list is shown.
                    fout = "Camera " + camNR +": could not connect to the camera \n -> Check your IP/port/username/password";
                }
            // Returns the field camNR; onPostExecute also uses the fields instead of its argument.
            return camNR;
        }

        /**
         * Builds a dialog without a title from posdialog, with one radio button per non-empty
         * PTZposition entry. The first checked change stores the chosen name in camN_pM, or ""
         * when EMPTY is picked, recolors the slot button and closes the dialog.
         */
        @SuppressLint("CommitPrefEdits")
        protected void onPostExecute(String camNRo) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this.con);
            if (fout.equals("")) {
                // Local to this branch. Its listener captures it so it can close the dialog after
                // a choice.
                final Dialog dialog = new Dialog(con);
                RadioGroup rg;
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                View view = LayoutInflater.from(con).inflate(R.layout.posdialog, null, false);

                rg = (RadioGroup) view.findViewById(R.id.radiogroup);
                int i = 0;
                RadioGroup.LayoutParams rprms;
                rprms = new RadioGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                // Walks all 17 entries. Blank slots are skipped, so a list with three presets
                // shows four buttons: EMPTY and the three names.
                for (i=0;i<17;i++) {
                    if (!PTZposition[i].equals("")) {
                        RadioButton radioButton = new RadioButton(con);
                        radioButton.setText(PTZposition[i]);
                        // Preselects the entry whose name equals the saved value. A slot saved as
                        // "" matches no button, because blank entries are not shown. setChecked
                        // runs before the listener is attached, so opening the dialog saves
                        // nothing.
                        if (actpos.equals(PTZposition[i])) {
                            radioButton.setChecked(true);
                        }
                        // The id is the array index, which lets the listener look up the name with
                        // getCheckedRadioButtonId().
                        radioButton.setId(i);
                        rg.addView(radioButton, rprms);
                    }
                }
                dialog.setContentView(view);
                dialog.show();
                // Attached after the buttons are added and the dialog is shown, so it reacts only
                // to the user's first tap.
                rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                    public void onCheckedChanged(RadioGroup group, int checkedId) {
                        // camNR and pos are the task's fields. checkedId is not used; the index is
                        // read again from the group.
                        switch (camNR) {
                            case "1" :
                                switch (pos) {
                                    case 1 :
                                        // The name is written first and replaced by "" when it is
                                        // EMPTY, so an emptied slot ends up as "", which the
                                        // button setup treats as unset.
                                        prefs.edit().putString("cam1_p1", PTZposition[rg.getCheckedRadioButtonId()]).apply();
                                        if (PTZposition[rg.getCheckedRadioButtonId()].equals("EMPTY")) {
                                            btnc1p1.setBackgroundResource(R.drawable.cornerg);
                                            prefs.edit().putString("cam1_p1", "").apply();
                                        } else {btnc1p1.setBackgroundResource(R.drawable.corner);}
                                        break;
                                    case 2 :
                                        prefs.edit().putString("cam1_p2", PTZposition[rg.getCheckedRadioButtonId()]).apply();
                                        if (PTZposition[rg.getCheckedRadioButtonId()].equals("EMPTY")) {
                                            btnc1p2.setBackgroundResource(R.drawable.cornerg);
                                            prefs.edit().putString("cam1_p2", "").apply();
                                        } else {btnc1p2.setBackgroundResource(R.drawable.corner);}
                                        break;
                                    case 3 :
                                        prefs.edit().putString("cam1_p3", PTZposition[rg.getCheckedRadioButtonId()]).apply();
                                        if (PTZposition[rg.getCheckedRadioButtonId()].equals("EMPTY")) {
                                            prefs.edit().putString("cam1_p3", "").apply();
                                            btnc1p3.setBackgroundResource(R.drawable.cornerg);
                                        } else {btnc1p3.setBackgroundResource(R.drawable.corner);}
                                        break;
                                    case 4 :
                                        prefs.edit().putString("cam1_p4", PTZposition[rg.getCheckedRadioButtonId()]).apply();
                                        if (PTZposition[rg.getCheckedRadioButtonId()].equals("EMPTY")) {
                                            prefs.edit().putString("cam1_p4", "").apply();
                                            btnc1p4.setBackgroundResource(R.drawable.cornerg);
                                        } else {btnc1p4.setBackgroundResource(R.drawable.corner);}
                                        break;
                                }
                                break;
                            case "2" :
                                switch (pos) {
                                    case 1 :
                                        prefs.edit().putString("cam2_p1", PTZposition[rg.getCheckedRadioButtonId()]).apply();
                                        if (PTZposition[rg.getCheckedRadioButtonId()].equals("EMPTY")) {
                                            prefs.edit().putString("cam2_p1", "").apply();
                                            btnc2p1.setBackgroundResource(R.drawable.cornerg);
                                        } else {btnc2p1.setBackgroundResource(R.drawable.corner);}
                                        break;
                                    case 2 :
                                        prefs.edit().putString("cam2_p2", PTZposition[rg.getCheckedRadioButtonId()]).apply();
                                        if (PTZposition[rg.getCheckedRadioButtonId()].equals("EMPTY")) {
                                            prefs.edit().putString("cam2_p2", "").apply();
                                            btnc2p2.setBackgroundResource(R.drawable.cornerg);
                                        } else {btnc2p2.setBackgroundResource(R.drawable.corner);}
                                        break;
                                    case 3 :
                                        prefs.edit().putString("cam2_p3", PTZposition[rg.getCheckedRadioButtonId()]).apply();
                                        if (PTZposition[rg.getCheckedRadioButtonId()].equals("EMPTY")) {
                                            prefs.edit().putString("cam2_p3", "").apply();
                                            btnc2p3.setBackgroundResource(R.drawable.cornerg);
                                        } else {btnc2p3.setBackgroundResource(R.drawable.corner);}
                                        break;
                                    case 4 :
                                        prefs.edit().putString("cam2_p4", PTZposition[rg.getCheckedRadioButtonId()]).apply();
                                        if (PTZposition[rg.getCheckedRadioButtonId()].equals("EMPTY")) {
                                            prefs.edit().putString("cam2_p4", "").apply();
                                            btnc2p4.setBackgroundResource(R.drawable.cornerg);
                                        } else {btnc2p4.setBackgroundResource(R.drawable.corner);}
                                        break;
                                }
                                break;
                            case "3" :
                                switch (pos) {
                                    case 1 :
                                        prefs.edit().putString("cam3_p1", PTZposition[rg.getCheckedRadioButtonId()]).apply();
                                        if (PTZposition[rg.getCheckedRadioButtonId()].equals("EMPTY")) {
                                            prefs.edit().putString("cam3_p1", "").apply();
                                            btnc3p1.setBackgroundResource(R.drawable.cornerg);
                                        } else {btnc3p1.setBackgroundResource(R.drawable.corner);}
                                        break;
                                    case 2 :
                                        prefs.edit().putString("cam3_p2", PTZposition[rg.getCheckedRadioButtonId()]).apply();
                                        if (PTZposition[rg.getCheckedRadioButtonId()].equals("EMPTY")) {
                                            prefs.edit().putString("cam3_p2", "").apply();
                                            btnc3p2.setBackgroundResource(R.drawable.cornerg);
                                        } else {btnc3p2.setBackgroundResource(R.drawable.corner);}
                                        break;
                                    case 3 :
                                        prefs.edit().putString("cam3_p3", PTZposition[rg.getCheckedRadioButtonId()]).apply();
                                        if (PTZposition[rg.getCheckedRadioButtonId()].equals("EMPTY")) {
                                            prefs.edit().putString("cam3_p3", "").apply();
                                            btnc3p3.setBackgroundResource(R.drawable.cornerg);
                                        } else {btnc3p3.setBackgroundResource(R.drawable.corner);}
                                        break;
                                    case 4 :
                                        prefs.edit().putString("cam3_p4", PTZposition[rg.getCheckedRadioButtonId()]).apply();
                                        if (PTZposition[rg.getCheckedRadioButtonId()].equals("EMPTY")) {
                                            prefs.edit().putString("cam3_p4", "").apply();
                                            btnc3p4.setBackgroundResource(R.drawable.cornerg);
                                        } else {btnc3p4.setBackgroundResource(R.drawable.corner);}
                                        break;
                                }
                                break;
                            case "4" :
                                switch (pos) {
                                    case 1 :
                                        prefs.edit().putString("cam4_p1", PTZposition[rg.getCheckedRadioButtonId()]).apply();
                                        if (PTZposition[rg.getCheckedRadioButtonId()].equals("EMPTY")) {
                                            prefs.edit().putString("cam4_p1", "").apply();
                                            btnc4p1.setBackgroundResource(R.drawable.cornerg);
                                        } else {btnc4p1.setBackgroundResource(R.drawable.corner);}
                                        break;
                                    case 2 :
                                        prefs.edit().putString("cam4_p2", PTZposition[rg.getCheckedRadioButtonId()]).apply();
                                        if (PTZposition[rg.getCheckedRadioButtonId()].equals("EMPTY")) {
                                            prefs.edit().putString("cam4_p2", "").apply();
                                            btnc4p2.setBackgroundResource(R.drawable.cornerg);
                                        } else {btnc4p2.setBackgroundResource(R.drawable.corner);}
                                        break;
                                    case 3 :
                                        prefs.edit().putString("cam4_p3", PTZposition[rg.getCheckedRadioButtonId()]).apply();
                                        if (PTZposition[rg.getCheckedRadioButtonId()].equals("EMPTY")) {
                                            prefs.edit().putString("cam4_p3", "").apply();
                                            btnc4p3.setBackgroundResource(R.drawable.cornerg);
                                        } else {btnc4p3.setBackgroundResource(R.drawable.corner);}
                                        break;
                                    case 4 :
                                        prefs.edit().putString("cam4_p4", PTZposition[rg.getCheckedRadioButtonId()]).apply();
                                        if (PTZposition[rg.getCheckedRadioButtonId()].equals("EMPTY")) {
                                            prefs.edit().putString("cam4_p4", "").apply();
                                            btnc4p4.setBackgroundResource(R.drawable.cornerg);
                                        } else {btnc4p4.setBackgroundResource(R.drawable.corner);}
                                        break;
                                }
                                break;
                        }
                        // Closes the picker after the first change, so each opening records at
                        // most one choice.
                        dialog.dismiss();
                    }
                });

            } else {
                // On failure only a toast with fout is shown, and nothing is saved.
                Toast.makeText(con, fout, Toast.LENGTH_LONG).show();
            }
            // This dialog is Tab1's static progress field, because the local position dialog went
            // out of scope with the if block.
            if (dialog!=null) {dialog.dismiss();}
            // The fetched list file is deleted on both paths, and a failed delete is ignored.
            String filename = "result"+camNR+".txt";
            File file = new File(con.getFilesDir() + "/" + filename);
            try{file.delete();}catch (Exception e) {}
        }}

    /**
     * Preset picker for series 8 cameras. It offers EMPTY plus the fixed entries Pos 1 to Pos 8,
     * with radio id equal to the index, and preselects actpos. On a change it stores the chosen
     * number as text in camN_pM, or "" for EMPTY. Nothing is sent to the camera; cNR and cpos only
     * choose the key and the button to recolor.
     */
    private void selectedPos(String cNR, final int cpos, int actpos) {
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        // 17 entries, matching GetPosTask's array; only indices 0 to 8 are filled, and the blank
        // rest get no button.
        final String[] PTZposition = new String[]{"","","","","","","","","","","","","","","","",""};
        PTZposition[0]="EMPTY";
        PTZposition[1]="Pos 1";
        PTZposition[2]="Pos 2";
        PTZposition[3]="Pos 3";
        PTZposition[4]="Pos 4";
        PTZposition[5]="Pos 5";
        PTZposition[6]="Pos 6";
        PTZposition[7]="Pos 7";
        PTZposition[8]="Pos 8";
        // Final copy of cNR so the anonymous listener can capture it.
        final String cNR1 = cNR;
        final Dialog dialog = new Dialog(activity);
        RadioGroup rg;
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = LayoutInflater.from(activity).inflate(R.layout.posdialog, null, false);
        rg = (RadioGroup) view.findViewById(R.id.radiogroup);
        int i = 0;
        RadioGroup.LayoutParams rprms;
        rprms=new RadioGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Buttons are created only for the nine non-blank entries.
        for (i=0;i<17;i++) {
            if (!PTZposition[i].equals("")) {
                RadioButton radioButton = new RadioButton(activity);
                radioButton.setText(PTZposition[i]);
                radioButton.setId(i);
                // actpos is the saved slot number, so 0 preselects EMPTY and a value above 8
                // matches no button.
                if (actpos == i) {
                    radioButton.setChecked(true);
                }
                rg.addView(radioButton,rprms);
            }
        }
        dialog.setContentView(view);
        dialog.show();
        // Attached after the dialog is shown and the initial check is set, so only the user's
        // choice triggers a save.
        rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Selects the key and button by camera number and slot. Values of cNR1 or cpos
                // outside 1 to 4 change nothing, but the dialog still closes.
                switch (cNR1) {
                    case "1" :
                        switch (cpos) {
                        case 1 :
                            // Id 0 is EMPTY: the button turns cornerg and the key is cleared. Any
                            // other id is saved as its number; for example, id 5 for Pos 5 is
                            // stored as "5" and the button turns corner.
                            if (rg.getCheckedRadioButtonId()==0) {
                                btnc1p1.setBackgroundResource(R.drawable.cornerg);
                                prefs.edit().putString("cam1_p1", "").apply();
                            } else {
                                btnc1p1.setBackgroundResource(R.drawable.corner);
                                prefs.edit().putString("cam1_p1", "" + rg.getCheckedRadioButtonId()).apply();
                                }
                            break;
                        case 2 :
                            if (rg.getCheckedRadioButtonId()==0) {
                                btnc1p2.setBackgroundResource(R.drawable.cornerg);
                                prefs.edit().putString("cam1_p2", "").apply();
                            } else {
                                btnc1p2.setBackgroundResource(R.drawable.corner);
                                prefs.edit().putString("cam1_p2", "" + rg.getCheckedRadioButtonId()).apply();
                            }
                            break;
                        case 3 :
                            if (rg.getCheckedRadioButtonId()==0) {
                                btnc1p3.setBackgroundResource(R.drawable.cornerg);
                                prefs.edit().putString("cam1_p3", "").apply();
                            } else {
                                btnc1p3.setBackgroundResource(R.drawable.corner);
                                prefs.edit().putString("cam1_p3", "" + rg.getCheckedRadioButtonId()).apply();
                            }
                            break;
                        case 4 :
                            if (rg.getCheckedRadioButtonId()==0) {
                                btnc1p4.setBackgroundResource(R.drawable.cornerg);
                                prefs.edit().putString("cam1_p4", "").apply();
                            } else {
                                btnc1p4.setBackgroundResource(R.drawable.corner);
                                prefs.edit().putString("cam1_p4", "" + rg.getCheckedRadioButtonId()).apply();
                            }
                            break;
                    }
                        break;
                    case "2" :
                        switch (cpos) {
                            case 1 :
                                if (rg.getCheckedRadioButtonId()==0) {
                                    btnc2p1.setBackgroundResource(R.drawable.cornerg);
                                    prefs.edit().putString("cam2_p1", "").apply();
                                } else {
                                    btnc2p1.setBackgroundResource(R.drawable.corner);
                                    prefs.edit().putString("cam2_p1", "" + rg.getCheckedRadioButtonId()).apply();
                                }
                                break;
                            case 2 :
                                if (rg.getCheckedRadioButtonId()==0) {
                                    btnc2p2.setBackgroundResource(R.drawable.cornerg);
                                    prefs.edit().putString("cam2_p2", "").apply();
                                } else {
                                    btnc2p2.setBackgroundResource(R.drawable.corner);
                                    prefs.edit().putString("cam2_p2", "" + rg.getCheckedRadioButtonId()).apply();
                                }
                                break;
                            case 3 :
                                if (rg.getCheckedRadioButtonId()==0) {
                                    btnc2p3.setBackgroundResource(R.drawable.cornerg);
                                    prefs.edit().putString("cam2_p3", "").apply();
                                } else {
                                    btnc2p3.setBackgroundResource(R.drawable.corner);
                                    prefs.edit().putString("cam2_p3", "" + rg.getCheckedRadioButtonId()).apply();
                                }
                                break;
                            case 4 :
                                if (rg.getCheckedRadioButtonId()==0) {
                                    btnc2p4.setBackgroundResource(R.drawable.cornerg);
                                    prefs.edit().putString("cam2_p4", "").apply();
                                } else {
                                    btnc2p4.setBackgroundResource(R.drawable.corner);
                                    prefs.edit().putString("cam2_p4", "" + rg.getCheckedRadioButtonId()).apply();
                                }
                                break;
                    }
                        break;
                    case "3" :
                        switch (cpos) {
                            case 1 :
                                if (rg.getCheckedRadioButtonId()==0) {
                                    btnc3p1.setBackgroundResource(R.drawable.cornerg);
                                    prefs.edit().putString("cam3_p1", "").apply();
                                } else {
                                    btnc3p1.setBackgroundResource(R.drawable.corner);
                                    prefs.edit().putString("cam3_p1", "" + rg.getCheckedRadioButtonId()).apply();
                                }
                                break;
                            case 2 :
                                if (rg.getCheckedRadioButtonId()==0) {
                                    btnc3p2.setBackgroundResource(R.drawable.cornerg);
                                    prefs.edit().putString("cam3_p2", "").apply();
                                } else {
                                    btnc3p2.setBackgroundResource(R.drawable.corner);
                                    prefs.edit().putString("cam3_p2", "" + rg.getCheckedRadioButtonId()).apply();
                                }
                                break;
                            case 3 :
                                if (rg.getCheckedRadioButtonId()==0) {
                                    btnc3p3.setBackgroundResource(R.drawable.cornerg);
                                    prefs.edit().putString("cam3_p3", "").apply();
                                } else {
                                    btnc3p3.setBackgroundResource(R.drawable.corner);
                                    prefs.edit().putString("cam3_p3", "" + rg.getCheckedRadioButtonId()).apply();
                                }
                                break;
                            case 4 :
                                if (rg.getCheckedRadioButtonId()==0) {
                                    btnc3p4.setBackgroundResource(R.drawable.cornerg);
                                    prefs.edit().putString("cam3_p4", "").apply();
                                } else {
                                    btnc3p4.setBackgroundResource(R.drawable.corner);
                                    prefs.edit().putString("cam3_p4", "" + rg.getCheckedRadioButtonId()).apply();
                                }
                                break;
                       }
                        break;
                    case "4" :
                        switch (cpos) {
                            case 1 :
                                if (rg.getCheckedRadioButtonId()==0) {
                                    btnc4p1.setBackgroundResource(R.drawable.cornerg);
                                    prefs.edit().putString("cam4_p1", "").apply();
                                } else {
                                    btnc4p1.setBackgroundResource(R.drawable.corner);
                                    prefs.edit().putString("cam4_p1", "" + rg.getCheckedRadioButtonId()).apply();
                                }
                                break;
                            case 2 :
                                if (rg.getCheckedRadioButtonId()==0) {
                                    btnc4p2.setBackgroundResource(R.drawable.cornerg);
                                    prefs.edit().putString("cam4_p2", "").apply();
                                } else {
                                    btnc4p2.setBackgroundResource(R.drawable.corner);
                                    prefs.edit().putString("cam4_p2", "" + rg.getCheckedRadioButtonId()).apply();
                                }
                                break;
                            case 3 :
                                if (rg.getCheckedRadioButtonId()==0) {
                                    btnc4p3.setBackgroundResource(R.drawable.cornerg);
                                    prefs.edit().putString("cam4_p3", "").apply();
                                } else {
                                    btnc4p3.setBackgroundResource(R.drawable.corner);
                                    prefs.edit().putString("cam4_p3", "" + rg.getCheckedRadioButtonId()).apply();
                                }
                                break;
                            case 4 :
                                if (rg.getCheckedRadioButtonId()==0) {
                                    btnc4p4.setBackgroundResource(R.drawable.cornerg);
                                    prefs.edit().putString("cam4_p4", "").apply();
                                } else {
                                    btnc4p4.setBackgroundResource(R.drawable.corner);
                                    prefs.edit().putString("cam4_p4", "" + rg.getCheckedRadioButtonId()).apply();
                                }
                                break;
                    }
                        break;
                }
                // Closes the picker after the first change, so each opening stores at most one
                // choice.
                dialog.dismiss();
            }
        });
    }}
