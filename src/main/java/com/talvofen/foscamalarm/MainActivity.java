/*
 * Sets demo from the stored promo, builds a three-page ViewPager whose pages are created on
 * demand, and routes NFC intents. A tag that arrives while write mode is on is written with Tab3's
 * choice; any other NDEF intent is read, and its digit is passed to NetworkStateReceiver.SetAlarm.
 * Write mode is static: enableTagWriteMode turns it on while the calling activity is in the
 * foreground, and the first tag written turns it off.
 */
package com.talvofen.foscamalarm;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.Ndef;
import android.nfc.tech.NdefFormatable;
import android.os.Bundle;
import android.os.Parcelable;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.widget.Toast;

/**
 * The settings screen: three tabs, Tab1 cameras, Tab2 widget and Tab3 other. It also writes the
 * NFC tag that Tab3 asks for, and runs NetworkStateReceiver.SetAlarm when such a tag is scanned.
 */
public class MainActivity extends FragmentActivity {

	// the demo build; only a stored promo "OK" (Tab3's check) makes it the full version
	public static boolean demo = true;
	public static boolean gotrace = false;
	/**
	 * Null on devices without NFC.
	 */
	public static NfcAdapter mNfcAdapter;

	private static final String[] titles = {"Cameras", "Widget", "Other"};
	private static boolean mWriteMode = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		// Checked before the pages are built, so the tabs already see the full version; nothing
		// here sets demo back to true.
		if (prefs.getString("promo", "").equals("OK")) {
			demo = false;
		}
		mNfcAdapter = NfcAdapter.getDefaultAdapter(this);

		setContentView(R.layout.activity_main);
		ViewPager pager = (ViewPager) findViewById(R.id.pager);
		pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
			@Override
			public int getCount() {
				return titles.length;
			}

			@Override
			public Fragment getItem(int position) {
				switch (position) {
					case 0: return new Tab1();
					case 1: return new Tab2();
					default: return new Tab3();
				}
			}

			@Override
			public CharSequence getPageTitle(int position) {
				return titles[position];
			}
		});
		// Handles a launch caused by scanning a tag when the activity was not already running.
		readTag(getIntent());
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Keeps getIntent in step with the latest intent.
		setIntent(intent);
		Tag tag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
		if (mWriteMode && tag != null) {
			writeTag(tag);
		} else {
			readTag(intent);
		}
	}

	// the next tag that comes is delivered to this activity, to be written
	public static void enableTagWriteMode(Activity activity) {
		mWriteMode = true;
		// FLAG_ACTIVITY_SINGLE_TOP sends the tag to the running activity through onNewIntent
		// rather than to a new instance.
		PendingIntent pendingIntent = PendingIntent.getActivity(activity, 0,
				new Intent(activity, activity.getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), 0);
		IntentFilter[] filters = {new IntentFilter(NfcAdapter.ACTION_TAG_DISCOVERED)};
		mNfcAdapter.enableForegroundDispatch(activity, pendingIntent, filters, null);
	}

	// the tag holds the choice of Tab3's dialog: 0 alarm off, 1 alarm on, 2 switch alarm
	private void writeTag(Tag tag) {
		// Write mode and foreground dispatch end before writing, so only this one tag is written
		// and later tags are read again.
		mWriteMode = false;
		mNfcAdapter.disableForegroundDispatch(this);
		int choice = Tab3.rb3.isChecked() ? 2 : Tab3.rb2.isChecked() ? 1 : 0;
		// The MIME record carries the choice as one ASCII digit, so switch alarm gives "2". The
		// application record makes the system open this app when the tag is scanned.
		NdefMessage message = new NdefMessage(new NdefRecord[] {
				NdefRecord.createMime("application/" + getPackageName(), ("" + choice).getBytes()),
				NdefRecord.createApplicationRecord(getPackageName())});
		try {
			Ndef ndef = Ndef.get(tag);
			if (ndef != null) {
				ndef.connect();
				ndef.writeNdefMessage(message);
				ndef.close();
			} else {
				// A tag without NDEF content is formatted with the message instead.
				NdefFormatable formatable = NdefFormatable.get(tag);
				formatable.connect();
				formatable.format(message);
				formatable.close();
			}
			Toast.makeText(this, "NFC tag written", Toast.LENGTH_LONG).show();
		} catch (Exception e) {
			Toast.makeText(this, "Could not write the NFC tag", Toast.LENGTH_LONG).show();
		}
	}

	private void readTag(Intent intent) {
		Parcelable[] messages = intent.getParcelableArrayExtra(NfcAdapter.EXTRA_NDEF_MESSAGES);
		if (NfcAdapter.ACTION_NDEF_DISCOVERED.equals(intent.getAction()) && messages != null) {
			// Only the first record of the first message is used; a payload of "1" calls
			// SetAlarm(1).
			NdefRecord record = ((NdefMessage) messages[0]).getRecords()[0];
			// The activity is handed to NetworkStateReceiver through its static c before SetAlarm
			// runs.
			NetworkStateReceiver.c = this;
			new NetworkStateReceiver().SetAlarm(Integer.parseInt(new String(record.getPayload())));
		}
	}
}
