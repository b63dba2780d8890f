/*
 * Drives the third tab of MainActivity under Robolectric. Each test builds the activity, pages the
 * ViewPager to index 2, clicks the tab's views, and then checks prefs, toasts, dialogs and the NFC
 * adapter's shadow. NFC availability is set through the package manager and adapter shadows before
 * the activity is built. tag() builds a writable tag whose INfcTag proxy records the NdefMessage
 * the app writes into the field written, which the tests then read record by record.
 * MainActivity.demo is static, so it is put back to true after each test, and the cameras
 * TestSupport started are stopped then too.
 */
package com.talvofen.foscamalarm;

import static com.talvofen.foscamalarm.TestSupport.camera;
import static com.talvofen.foscamalarm.TestSupport.prefs;
import static com.talvofen.foscamalarm.TestSupport.waitUntil;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.nfc.INfcTag;
import android.nfc.NdefMessage;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.Ndef;
import android.nfc.tech.TagTechnology;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.Spinner;

import java.lang.reflect.Proxy;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import camera.CameraStandIn;

/** The Other tab and the NFC tag that it writes, through the real MainActivity. */
@RunWith(RobolectricTestRunner.class)
public class Tab3Test {

	/**
	 * Set by openOtherTab; a second call replaces it with a newly built activity, as the
	 * promotion-code test does to see a stored code take effect.
	 */
	private MainActivity activity;
	/**
	 * Filled by the proxy in tag() when the app calls ndefWrite; it stays null if no write reaches
	 * the tag.
	 */
	private NdefMessage written;

	/**
	 * MainActivity.demo is static and outlives the test, so a test that clears it would change the
	 * outcome of later tests in the same JVM without this reset.
	 */
	@After
	public void reset() {
		MainActivity.demo = true;
		TestSupport.stopCameras();
	}

	private void openOtherTab() {
		// setup() runs the activity through create, start and resume. Passing false to
		// setCurrentItem avoids a scroll animation, and idling the main looper lets work the tab
		// posts run before the test touches its views.
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		((ViewPager) activity.findViewById(R.id.pager)).setCurrentItem(2, false);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Tests call this before openOtherTab. NfcAdapter.getDefaultAdapter gives null when the
	 * feature is absent, so the enabled flag is only set when exists is true.
	 */
	private static void nfc(boolean exists, boolean enabled) {
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, exists);
		if (exists) {
			shadowOf(NfcAdapter.getDefaultAdapter(RuntimeEnvironment.getApplication())).setEnabled(enabled);
		}
	}

	/** A writable NDEF tag whose service keeps what is written to it. */
	private Tag tag() {
		// Every INfcTag call lands in this handler, and ndefWrite's second argument is the
		// message. A proxy that returns null for a primitive return type throws, so int calls get
		// 0, boolean calls get true and all others get null.
		INfcTag service = (INfcTag) Proxy.newProxyInstance(INfcTag.class.getClassLoader(), new Class<?>[] {INfcTag.class},
				(proxy, method, args) -> {
					if (method.getName().equals("ndefWrite")) written = (NdefMessage) args[1];
					Class<?> type = method.getReturnType();
					return type == int.class ? 0 : type == boolean.class ? Boolean.TRUE : null;
				});
		// Ndef reads these extras from the tag to build its Ndef object: a maximum of 512 bytes,
		// read-write card state, and type 2.
		Bundle extras = new Bundle();
		extras.putInt(Ndef.EXTRA_NDEF_MAXLENGTH, 512);
		extras.putInt(Ndef.EXTRA_NDEF_CARDSTATE, Ndef.NDEF_MODE_READ_WRITE);
		extras.putInt(Ndef.EXTRA_NDEF_TYPE, Ndef.TYPE_2);
		// The technology list and the extras array are parallel, so the extras at index 0 belong
		// to NDEF.
		Tag tag = new Tag(new byte[] {1, 2, 3, 4}, new int[] {TagTechnology.NDEF}, new Bundle[] {extras}, 1, 0, service);
		// Robolectric's connect() does not tell the tag, as the real one does
		tag.setConnectedTechnology(TagTechnology.NDEF);
		return tag;
	}

	@Test
	public void languageSpinnerStoresThePickedLanguage() {
		openOtherTab();
		Spinner spinner = (Spinner) activity.findViewById(R.id.wifi);
		assertEquals(3, spinner.getAdapter().getCount());
		spinner.setSelection(2);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2, prefs().getInt("language", -1));
	}

	@Test
	public void aWrongPromotionCodeIsRefusedAndAStoredOneMakesTheFullVersion() {
		openOtherTab();
		EditText promo = (EditText) activity.findViewById(R.id.promo);
		promo.setText("A99");
		promo.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		assertEquals("Incorrect promotiecode..", ShadowToast.getTextOfLatestToast());
		assertTrue(MainActivity.demo);
		assertEquals("", prefs().getString("promo", "x"));

		prefs().edit().putString("promo", "OK").apply();
		openOtherTab();
		assertFalse(MainActivity.demo);
		assertEquals("PROMO VERSION", ((EditText) activity.findViewById(R.id.promo)).getText().toString());
	}

	@Test
	public void writingATagNeedsNfc() {
		openOtherTab();
		activity.findViewById(R.id.nfc).performClick();
		assertEquals("Your device does not support NFC.", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void writingATagAsksToTurnNfcOn() {
		nfc(true, false);
		openOtherTab();
		activity.findViewById(R.id.nfc).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(activity.getString(R.string.text_warning_nfc_is_off), shadowOf(dialog).getTitle().toString());
		assertEquals(activity.getString(R.string.text_turn_on_nfc), shadowOf(dialog).getMessage().toString());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Settings.ACTION_WIRELESS_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
	}

	@Test
	public void theTagGetsTheChoiceAndOpensTheApp() {
		nfc(true, true);
		openOtherTab();
		activity.findViewById(R.id.nfc).performClick();
		assertFalse(Tab3.rb1.isEnabled());
		assertFalse(Tab3.rb2.isEnabled());
		assertTrue(Tab3.rb3.isChecked());
		assertSame(activity, shadowOf(MainActivity.mNfcAdapter).getEnabledActivity());

		activity.onNewIntent(new Intent(NfcAdapter.ACTION_TAG_DISCOVERED).putExtra(NfcAdapter.EXTRA_TAG, tag()));
		assertEquals("NFC tag written", ShadowToast.getTextOfLatestToast());
		// Record 0 is a MIME record holding the picked choice: rb3 gives payload "2" here, while
		// rb1 gives "0" in the next test. Record 1 has type android.com:pkg and names the package.
		assertEquals("application/com.talvofen.foscamalarm", written.getRecords()[0].toMimeType());
		assertArrayEquals("2".getBytes(), written.getRecords()[0].getPayload());
		assertEquals("android.com:pkg", new String(written.getRecords()[1].getType()));
		assertArrayEquals("com.talvofen.foscamalarm".getBytes(), written.getRecords()[1].getPayload());
		assertSame(activity, shadowOf(MainActivity.mNfcAdapter).getDisabledActivity());
	}

	@Test
	public void scanningTheTagSetsTheAlarmsItsChoicePicks() throws Exception {
		nfc(true, true);
		CameraStandIn camera = camera(1, true);
		camera.armed = true;
		prefs().edit().putString("cam_nr", "1").putString("cam1_alarm", "on").apply();
		openOtherTab();
		MainActivity.demo = false;
		activity.findViewById(R.id.nfc).performClick();
		Tab3.rb1.performClick();
		activity.onNewIntent(new Intent(NfcAdapter.ACTION_TAG_DISCOVERED).putExtra(NfcAdapter.EXTRA_TAG, tag()));
		assertArrayEquals("0".getBytes(), written.getRecords()[0].getPayload());

		// The written message is fed back as an NDEF intent with the app's MIME type, so the new
		// activity sees rb1's choice "0".
		Intent scanned = new Intent(NfcAdapter.ACTION_NDEF_DISCOVERED)
				.setType("application/com.talvofen.foscamalarm")
				.putExtra(NfcAdapter.EXTRA_NDEF_MESSAGES, new NdefMessage[] {written});
		// The scan intent is the launch intent of a second activity. waitUntil pumps the main
		// looper, for up to 20 seconds, while the app's background request disarms the server, and
		// off must then be stored.
		ActivityController<MainActivity> started = Robolectric.buildActivity(MainActivity.class, scanned).setup();
		waitUntil(() -> !camera.armed);
		assertEquals("off", prefs().getString("cam1_alarm", ""));
		assertSame(started.get(), NetworkStateReceiver.c);
	}
}
