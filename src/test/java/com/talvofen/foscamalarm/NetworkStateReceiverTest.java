/*
 * Each test stores camera alarm states and prefs, then drives NetworkStateReceiver in one of two
 * ways: posting a connectivity broadcast through connect, or launching MainActivity with an NDEF
 * intent through scan. It then waits for the cameras and prefs to change. Cameras started by
 * camera() are kept by TestSupport and stopped after every test.
 */
package com.talvofen.foscamalarm;

import static com.talvofen.foscamalarm.RefreshTest.notifications;
import static com.talvofen.foscamalarm.RefreshTest.text;
import static com.talvofen.foscamalarm.TestSupport.camera;
import static com.talvofen.foscamalarm.TestSupport.prefs;
import static com.talvofen.foscamalarm.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.os.Looper;

import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import camera.CameraStandIn;

/** Network changes (NetworkStateReceiver) and the alarms its SetAlarm picks. */
@RunWith(RobolectricTestRunner.class)
public class NetworkStateReceiverTest {

	@After
	public void stopCameras() {
		TestSupport.stopCameras();
	}

	/**
	 * Starts camera n and stores the same alarm state in cam<n>_alarm, so the prefs and the camera
	 * agree at the start.
	 */
	private CameraStandIn start(int n, boolean armed) throws Exception {
		CameraStandIn camera = camera(n, true);
		camera.armed = armed;
		prefs().edit().putString("cam" + n + "_alarm", armed ? "on" : "off").apply();
		return camera;
	}

	/** Makes the given network the active one (or none) and sends the change. */
	private static void connect(int type, String typeName, String ssid) {
		Context app = RuntimeEnvironment.getApplication();
		NetworkInfo network = null;
		if (typeName != null) {
			network = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED);
			// Sets the type name, which the receiver's toast repeats, as in "MOBILE connected".
			ReflectionHelpers.setField(network, "mTypeName", typeName);
		}
		// A null typeName leaves no active network, and the broadcast then carries
		// EXTRA_NO_CONNECTIVITY true.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(network);
		if (ssid != null) {
			WifiInfo info = new WifiInfo.Builder().setSsid(ssid.getBytes(StandardCharsets.UTF_8)).build();
			shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
		}
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)
				.putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, typeName == null));
		// Runs the receiver, which the broadcast only queued on the main looper.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void joiningHomeWifiDisarmsTheArmedCameras() throws Exception {
		prefs().edit().putString("cam_nr", "1").apply();
		CameraStandIn armed = start(1, true);
		CameraStandIn off = start(2, false);
		connect(ConnectivityManager.TYPE_WIFI, "WIFI", "Neighbour");
		// Leaves time for any background work started by the foreign network, so the next
		// assertion can show that camera 1 stayed armed.
		Thread.sleep(200);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(armed.armed);

		connect(ConnectivityManager.TYPE_WIFI, "WIFI", "HOME_NET");
		// Only HOME_NET disarms: the armed camera and its stored state turn off, the disarmed
		// camera is left alone, and the network is kept as PREVNETWORK.
		waitUntil(() -> !armed.armed && prefs().getString("cam1_alarm", "").equals("off"));
		assertFalse(off.armed);
		assertEquals("HOME_NET", prefs().getString("PREVNETWORK", ""));
	}

	@Test
	public void leavingHomeWithEveryAlarmOffRemindsOnce() {
		prefs().edit().putString("PREVNETWORK", "HOME_NET").putString("cam1_alarm", "on").apply();
		connect(ConnectivityManager.TYPE_MOBILE, "MOBILE", null);
		// Leaving HOME_NET while an alarm is on only toasts the network; reminder notification 99
		// comes only when every alarm is off.
		assertEquals("MOBILE connected", ShadowToast.getTextOfLatestToast());
		assertNull(notifications().getNotification(99));

		prefs().edit().putString("cam1_alarm", "off").apply();
		connect(ConnectivityManager.TYPE_MOBILE, "MOBILE", null);
		assertEquals("Dont't forget your alarmsystem..", text(notifications().getNotification(99)));
		((NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
		// After the reminder is cleared, a further mobile connect raises no new one.
		connect(ConnectivityManager.TYPE_MOBILE, "MOBILE", null);
		assertNull(notifications().getNotification(99));
	}

	@Test
	public void noNetworkIsTold() {
		connect(0, null, null);
		assertEquals("There's no network connectivity", ShadowToast.getTextOfLatestToast());
	}

	private static void scan(int choice) {
		// Uses the same MIME type and one-digit payload that MainActivity.writeTag puts on a tag;
		// launching with it makes onCreate read it.
		NdefMessage message = new NdefMessage(NdefRecord.createMime("application/com.talvofen.foscamalarm", ("" + choice).getBytes()));
		Robolectric.buildActivity(MainActivity.class, new Intent(NfcAdapter.ACTION_NDEF_DISCOVERED)
				.putExtra(NfcAdapter.EXTRA_NDEF_MESSAGES, new NdefMessage[] {message})).setup();
	}

	@Test
	public void setAlarmArmsTheDisarmedOrSwitchesAllByChoice() throws Exception {
		prefs().edit().putString("cam_nr", "5").apply();
		CameraStandIn armed = start(1, true);
		CameraStandIn off = start(2, false);
		// Choice 1 arms camera 2 and leaves the already armed camera 1 armed.
		scan(1);
		waitUntil(() -> off.armed && prefs().getString("cam2_alarm", "").equals("on"));
		assertTrue(armed.armed);

		off.armed = false;
		prefs().edit().putString("cam2_alarm", "off").apply();
		// Choice 2 switches each camera: camera 1 turns off, and camera 2, reset to off, turns on.
		scan(2);
		waitUntil(() -> !armed.armed && off.armed);
	}
}
