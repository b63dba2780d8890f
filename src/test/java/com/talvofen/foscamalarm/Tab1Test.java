/*
 * Opens MainActivity, works the Cameras tab through Tab1's static views and real button clicks,
 * and checks the stored prefs and dialogs against CameraStandIn cameras from TestSupport. Camera
 * ports come from the prefs that camera() fills, so tests read them before clearing the prefs.
 * Camera replies arrive in the background, so results are awaited with waitUntil, and cameras are
 * stopped after each test.
 */
package com.talvofen.foscamalarm;

import static com.talvofen.foscamalarm.TestSupport.camera;
import static com.talvofen.foscamalarm.TestSupport.prefs;
import static com.talvofen.foscamalarm.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.pm.PackageManager;
import android.nfc.NfcAdapter;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Switch;

import java.net.ServerSocket;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import camera.CameraStandIn;

@RunWith(RobolectricTestRunner.class)
public class Tab1Test {

	private MainActivity activity;

	@After
	public void stopCamera() {
		TestSupport.stopCameras();
	}

	private void open() {
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	/** Types camera 1's connection into the Cameras tab and presses Test; returns the dialog that answers. */
	private AlertDialog test(String ip, String port, String password) throws Exception {
		// Each call opens a fresh activity before the fields are filled.
		open();
		Tab1.cam1ip.setText(ip);
		Tab1.cam1port.setText(port);
		Tab1.cam1un.setText("admin");
		Tab1.cam1pw.setText(password);
		activity.findViewById(R.id.cam1test).performClick();
		// A progress dialog shows while the test runs, so the answer is the first later dialog
		// that is not a ProgressDialog.
		waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private static String port() {
		// camera(1, ...) leaves the port it listens on in cam1_port.
		return prefs().getString("cam1_port", "");
	}

	@Test
	public void testingAnHdCameraSavesItAndFindsItsAlarm() throws Exception {
		camera(1, true);
		String port = port();
		// Cleared after the port is read, so everything stored afterwards comes from pressing Test
		// and OK.
		prefs().edit().clear().apply();
		AlertDialog dialog = test("127.0.0.1", port, "secret");

		assertEquals("Connection OK", shadowOf(dialog).getTitle().toString());
		assertEquals("Camera type: HD stand-in \nCamera name: Stand-in camera \nSoftware: 1.0.0", shadowOf(dialog).getMessage().toString());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Confirming stores the connection, and the alarm info V2 is looked up afterwards, so the
		// test waits for it before checking the rest.
		waitUntil(() -> prefs().getString("cam1_alarminfo", "").equals("V2"));

		assertEquals("127.0.0.1", prefs().getString("cam1_ip", ""));
		assertEquals(port, prefs().getString("cam1_port", ""));
		assertEquals("admin", prefs().getString("cam1_username", ""));
		assertEquals("secret", prefs().getString("cam1_password", ""));
		assertEquals("on", prefs().getString("cam1", ""));
		assertEquals("Stand-in camera", prefs().getString("cam1name", ""));
		// An HD camera is stored as series 9.
		assertEquals("9", prefs().getString("cam1_serie", ""));
		assertTrue(Tab1.cam1sa.isEnabled());
	}

	@Test
	public void testingAnOlderCameraFallsBackToGetParams() throws Exception {
		camera(1, false);
		String port = port();
		prefs().edit().clear().apply();
		AlertDialog dialog = test("127.0.0.1", port, "secret");

		assertEquals("Connection OK", shadowOf(dialog).getTitle().toString());
		// The older camera is reported as Foscam 8xxx and is stored as series 8 with its own name.
		assertTrue(shadowOf(dialog).getMessage().toString().startsWith("Camera type: Foscam 8xxx"));
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals("8", prefs().getString("cam1_serie", ""));
		assertEquals("Stand-in old camera", prefs().getString("cam1name", ""));
		assertEquals(port, prefs().getString("cam1_port", ""));
	}

	@Test
	public void testRefusesEmptyIpWrongPasswordsAndASilentPort() throws Exception {
		// An empty IP gives its own title, with no camera running.
		assertEquals("IP adres cannot be empty..", shadowOf(test("", "80", "secret")).getTitle().toString());

		camera(1, true);
		AlertDialog dialog = test("127.0.0.1", port(), "wrong");
		assertEquals("Connection error", shadowOf(dialog).getTitle().toString());
		// An HD camera reports a wrong password in its own words, while the older camera's answer
		// only contains Unauthorized.
		assertEquals("Username or password error", shadowOf(dialog).getMessage().toString());
		// Stopped so camera 1 can start again as an older camera.
		TestSupport.stopCameras();

		camera(1, false);
		dialog = test("127.0.0.1", port(), "wrong");
		assertTrue(shadowOf(dialog).getMessage().toString().contains("Unauthorized"));

		int silent;
		// Port 0 asks for a free port; closing the socket at once leaves a port with nothing
		// listening.
		try (ServerSocket socket = new ServerSocket(0)) {
			silent = socket.getLocalPort();
		}
		dialog = test("127.0.0.1", "" + silent, "secret");
		assertEquals("Connection error", shadowOf(dialog).getTitle().toString());
		assertTrue(shadowOf(dialog).getMessage().toString().contains("Check IP adres or dns / Port"));
	}

	@Test
	public void enablingAndNamingACamera() {
		open();
		// Each click on the checkbox stores on or off at once, and typing a name stores it at once
		// too.
		Tab1.cam2cb.performClick();
		assertEquals("on", prefs().getString("cam2", ""));
		Tab1.cam2cb.performClick();
		assertEquals("off", prefs().getString("cam2", ""));
		Tab1.etCam2.setText("Garage");
		assertEquals("Garage", prefs().getString("cam2name", ""));
	}

	@Test
	public void irButtonTogglesItsSettingAndBackground() {
		open();
		Button ir = (Button) activity.findViewById(R.id.c3ir);
		ir.performClick();
		assertEquals("on", prefs().getString("cam3_ir", ""));
		assertEquals(R.drawable.corner, shadowOf(ir.getBackground()).getCreatedFromResId());
		ir.performClick();
		// Switching off stores an empty string rather than removing the key, since the default x
		// is not returned.
		assertEquals("", prefs().getString("cam3_ir", "x"));
		assertEquals(R.drawable.cornerg, shadowOf(ir.getBackground()).getCreatedFromResId());
	}

	private RadioGroup presetDialog(int button) throws Exception {
		Dialog before = ShadowDialog.getLatestDialog();
		activity.findViewById(button).performClick();
		// The preset list arrives in the background, so the wait is for a dialog other than the
		// one shown before the click.
		waitUntil(() -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog() != null);
		return (RadioGroup) ShadowDialog.getLatestDialog().findViewById(R.id.radiogroup);
	}

	private void pick(RadioGroup group, String text) {
		for (int i = 0; i < group.getChildCount(); i++) {
			RadioButton radio = (RadioButton) group.getChildAt(i);
			if (radio.getText().toString().equals(text)) {
				radio.performClick();
				return;
			}
		}
		// Fails the test when no radio button has that text.
		throw new AssertionError("no " + text);
	}

	@Test
	public void presetButtonsListTheCamerasPresets() throws Exception {
		camera(2, true);
		CameraStandIn camera4 = camera(4, true);
		camera4.presets.clear();
		camera4.presets.addAll(List.of("Roof", "Yard"));
		open();
		RadioGroup group = presetDialog(R.id.c2p3);
		// Camera 2 keeps its default presets: EMPTY first, then three presets. Picking one stores
		// its name and turns the button's background to corner.
		assertEquals(4, group.getChildCount());
		assertEquals("EMPTY", ((RadioButton) group.getChildAt(0)).getText().toString());
		pick(group, "Garden");
		assertEquals("Garden", prefs().getString("cam2_p3", ""));
		assertEquals(R.drawable.corner, shadowOf(Tab1.btnc2p3.getBackground()).getCreatedFromResId());

		pick(presetDialog(R.id.c2p3), "EMPTY");
		// EMPTY stores an empty string and turns the background back to cornerg.
		assertEquals("", prefs().getString("cam2_p3", "x"));
		assertEquals(R.drawable.cornerg, shadowOf(Tab1.btnc2p3.getBackground()).getCreatedFromResId());

		group = presetDialog(R.id.c4p3);
		// Camera 4's presets were replaced by Roof and Yard, so its list is EMPTY, Roof, Yard.
		assertEquals(3, group.getChildCount());
		assertEquals("Yard", ((RadioButton) group.getChildAt(2)).getText().toString());

		// two preset buttons tapped before either list has come: each dialog keeps its own camera's list
		int shown = ShadowDialog.getShownDialogs().size();
		activity.findViewById(R.id.c2p1).performClick();
		activity.findViewById(R.id.c4p1).performClick();
		waitUntil(() -> ShadowDialog.getShownDialogs().size() == shown + 2);
		// Child 1 of each new dialog is its first preset, whichever dialog came first. So the two
		// picks land on cam2_p1 and cam4_p1.
		for (Dialog dialog : ShadowDialog.getShownDialogs().subList(shown, shown + 2)) {
			((RadioGroup) dialog.findViewById(R.id.radiogroup)).getChildAt(1).performClick();
		}
		assertEquals("Door", prefs().getString("cam2_p1", ""));
		assertEquals("Roof", prefs().getString("cam4_p1", ""));
	}

	@Test
	public void presetButtonsOfAnOlderCameraOfferPositionsOneToEight() throws Exception {
		prefs().edit().putString("cam4_serie", "8").apply();
		open();
		RadioGroup group = presetDialog(R.id.c4p2);
		// With cam4_serie at 8 and no camera running, the list has nine entries: eight numbered
		// positions and one more. Picking Pos 6 stores the number 6 alone.
		assertEquals(9, group.getChildCount());
		pick(group, "Pos 6");
		assertEquals("6", prefs().getString("cam4_p2", ""));
	}

	@Test
	public void nfcAndAlarmSwitchesStoreTheirState() {
		// NFC is reported present and enabled before the activity opens; with this and
		// cam1_alarminfo V2, the cam1nfc switch is enabled.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
		shadowOf(NfcAdapter.getDefaultAdapter(RuntimeEnvironment.getApplication())).setEnabled(true);
		prefs().edit().putString("cam1_alarminfo", "V2").apply();
		open();
		Switch nfc = (Switch) activity.findViewById(R.id.cam1nfc);
		assertTrue(nfc.isEnabled());
		nfc.performClick();
		assertEquals("on", prefs().getString("cam1_nfc", ""));
		nfc.performClick();
		assertEquals("off", prefs().getString("cam1_nfc", ""));

		Switch alarm = (Switch) activity.findViewById(R.id.switch1);
		alarm.performClick();
		assertEquals("on", prefs().getString("cam1_sa", ""));
		// Turning on switch1 stores cam1_sa as on and leaves switch2 disabled.
		assertFalse(((Switch) activity.findViewById(R.id.switch2)).isEnabled());
	}
}
