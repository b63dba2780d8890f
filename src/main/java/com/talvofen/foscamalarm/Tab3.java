/*
 * Builds the general settings tab, which holds a language picker, a promo code field and an NFC
 * tag button. The language is saved as the spinner position in the default SharedPreferences. A
 * correct promo code stores "promo" as "OK" and sets MainActivity.demo to false. The NFC button
 * checks MainActivity.mNfcAdapter, calls MainActivity.enableTagWriteMode and shows a dialog of
 * three options. The radio buttons of that dialog are kept in static fields rb1 to rb3.
 */
package com.talvofen.foscamalarm;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.util.GregorianCalendar;

public class Tab3 extends Fragment {
	Activity activity;
	public static ProgressDialog dialog;
	public static TextView is;
	public static RadioButton rb1;
	public static RadioButton rb2;
	public static RadioButton rb3;
	public static TextView nfc;
	public static boolean NFCsupport=false;
	public static Context c;
	public static String[] XMLsource=	{"", "", "", "", "", "", "", "", "", "" ,"", "", "", "", "", "", "", "", "", ""
										,"", "", "", "", "", "", "", "", "", "" ,"", "", "", "", "", "", "", "", "", ""
										, "", "", "", "" };
	public static String[] XMLfield=	{"", "", "", "", "", "", "", "", "", "" ,"", "", "", "", "", "", "", "", "", ""
										,"", "", "", "", "", "", "", "", "", "" ,"", "", "", "", "", "", "", "", "", ""
										, "", "", "", "" };

	public static String fout="";
	
	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {
		
		View v = inflater.inflate(R.layout.tab_3, container, false);
		activity=getActivity();
		final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext());
		
		// promo
		final EditText promo = (EditText) v.findViewById(R.id.promo);
		
		// language
		final Spinner spinner1=(Spinner) v.findViewById(R.id.wifi);
		spinner1.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				prefs.edit().putInt("language", position).apply();
			}
			public void onNothingSelected(AdapterView<?> parent) {}
		});
		// Position 1 is used when no language is saved; selecting it can fire the listener, which
		// writes the position back.
		spinner1.setSelection(prefs.getInt("language", 1));
		
		// promo
		if (prefs.getString("promo", "Camera1").equals("OK")) {
			promo.setText("PROMO VERSION");
		}
		promo.setOnKeyListener(new View.OnKeyListener() {
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// If the event is a key-down event on the "enter" button
				if ((event.getKeyCode() == KeyEvent.KEYCODE_ENTER) && event.getAction() == KeyEvent.ACTION_DOWN && prefs.getString("promo", "").equals("")) {
					GregorianCalendar calToDay = new GregorianCalendar();
					int nD1 = 0;
					int nD2 = calToDay.get(GregorianCalendar.DAY_OF_MONTH);
					int nD3 = calToDay.get(GregorianCalendar.MONTH);
					String snD3 = "";
					// Maps the zero-based month to a letter, from January (0) giving "G" to
					// December (11) giving "R".
					switch (nD3) {
						case 0: snD3 = "G"; break;
						case 1: snD3 = "H"; break;
						case 2: snD3 = "I"; break;
						case 3: snD3 = "J"; break;
						case 4: snD3 = "K"; break;
						case 5: snD3 = "L"; break;
						case 6: snD3 = "M"; break;
						case 7: snD3 = "N"; break;
						case 8: snD3 = "O"; break;
						case 9: snD3 = "P"; break;
						case 10: snD3 = "Q"; break;
						case 11: snD3 = "R"; break;
					}
					String code = promo.getText().toString();
					// Adds up the digits of the entered code; letters and other characters add
					// nothing.
					for (int i = 0; i < code.length(); i++) {
						switch (code.substring(i, i + 1)) {
							case "1":
								nD1 = nD1 + 1;
								break;
							case "2":
								nD1 = nD1 + 2;
								break;
							case "3":
								nD1 = nD1 + 3;
								break;
							case "4":
								nD1 = nD1 + 4;
								break;
							case "5":
								nD1 = nD1 + 5;
								break;
							case "6":
								nD1 = nD1 + 6;
								break;
							case "7":
								nD1 = nD1 + 7;
								break;
							case "8":
								nD1 = nD1 + 8;
								break;
							case "9":
								nD1 = nD1 + 9;
								break;
							default:
								break;
						}
					}
					// A code passes when its digit sum equals today's day of month plus 6 and it
					// begins with this month's letter. For example, on the 10th of January, a code
					// starting with "G" whose digits sum to 16 is accepted.
					if ((nD1==nD2+6) && code.substring(0,1).equals(snD3))  {
						if (!prefs.getString("promo", "").equals("OK")) {
							Toast.makeText(getActivity(), "Promotiecode OK", Toast.LENGTH_SHORT).show();
							prefs.edit().putString("promo", "OK").apply();
							MainActivity.demo = false;
						}
					} else {
						Toast.makeText(getActivity(), "Incorrect promotiecode..", Toast.LENGTH_SHORT).show();
						// A wrong code resets "promo" to empty, so the guard on Enter lets the
						// next attempt be checked.
						prefs.edit().putString("promo", "").apply();
					}
				}
				// Returning false lets the key event continue to the EditText's normal handling.
				return false;
			}
		});
		
		// NFC
		
		TextView nfc = (TextView) v.findViewById(R.id.nfc);
		nfc.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// A null adapter is taken to mean the device has no NFC.
				if (MainActivity.mNfcAdapter == null) {
					Toast.makeText(activity, "Your device does not support NFC.", Toast.LENGTH_LONG).show();
				} else {
					Boolean nfcEnabled = MainActivity.mNfcAdapter.isEnabled();
					if (!nfcEnabled) {
						// The dialog cannot be cancelled, so its only button, which opens the
						// wireless settings, is the way out.
						new AlertDialog.Builder(activity)
								.setTitle(getString(R.string.text_warning_nfc_is_off))
								.setMessage(getString(R.string.text_turn_on_nfc))
								.setCancelable(false)
								.setPositiveButton(getString(R.string.text_update_settings), new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int id) {
										startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
									}
								})
								.create().show();
					} else {
						// Tag write mode is switched on before the dialog appears, while the user
						// picks which option to write.
						MainActivity.enableTagWriteMode(getActivity());
						AlertDialog.Builder builder = new AlertDialog.Builder(activity);
						builder.setPositiveButton("Done", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
							}
						});

						AlertDialog dialog = builder.create();
						LayoutInflater inflater = activity.getLayoutInflater();
						View dialogLayout = inflater.inflate(R.layout.nfc_layout, null);
						dialog.setView(dialogLayout);
						// requestWindowFeature must come before show, which is why the title is
						// removed here and not afterwards.
						dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
						dialog.show();
						// The radio buttons are looked up only after show, once the dialog's view
						// exists, and are stored in static fields.
						rb1 = (RadioButton) dialogLayout.findViewById(R.id.radioButton);
						rb2 = (RadioButton) dialogLayout.findViewById(R.id.radioButton2);
						rb3 = (RadioButton) dialogLayout.findViewById(R.id.radioButton3);
						// In demo mode the first two options are disabled and the third is
						// preselected, so demo users can only pick that one.
						if (MainActivity.demo) {
							rb1.setEnabled(false);
							rb2.setEnabled(false);
							rb3.setChecked(true);
						}
					}
				}
			}
		});
		
		return v;
	}

}
