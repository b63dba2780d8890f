package com.talvofen.foscamalarm;

import android.app.Activity;
import android.content.SharedPreferences;
import android.nfc.NfcAdapter;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

/**
 * The settings screen: three tabs, Tab1 cameras, Tab2 widget and Tab3 other.
 */
public class MainActivity extends FragmentActivity {

	// the demo build; only a stored promo "OK" (Tab3's check) makes it the full version
	public static boolean demo = true;
	public static boolean gotrace = false;
	public static NfcAdapter mNfcAdapter;

	private static final String[] titles = {"Cameras", "Widget", "Other"};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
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
	}

	public static void enableTagWriteMode(Activity activity) {
	}
}
