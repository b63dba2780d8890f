/*
 * Taps the widget's buttons through their PendingIntents and checks the effects on CameraStandIn
 * servers, prefs, toasts and the last layout drawn. A tap returns once the main looper is idle,
 * but camera requests run on background threads, so each result is awaited with waitUntil. The
 * picture in cam1's view is judged by its 800-pixel width and its dot colour: red for armed, green
 * for disarmed, and white where the camera refused the password. MainActivity.demo gates several
 * actions and is reset to true after each test.
 */
package com.talvofen.foscamalarm;

import static com.talvofen.foscamalarm.TestSupport.camera;
import static com.talvofen.foscamalarm.TestSupport.dot;
import static com.talvofen.foscamalarm.TestSupport.picture;
import static com.talvofen.foscamalarm.TestSupport.placeWidget;
import static com.talvofen.foscamalarm.TestSupport.prefs;
import static com.talvofen.foscamalarm.TestSupport.tap;
import static com.talvofen.foscamalarm.TestSupport.waitUntil;
import static com.talvofen.foscamalarm.TestSupport.widget;
import static com.talvofen.foscamalarm.WidgetProviderLargeTest.cache;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import camera.CameraStandIn;
import com.sun.net.httpserver.HttpServer;

/** The widget's buttons, tapped as a user does, against stand-in cameras. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = ShadowWidgetManager.class)
public class WidgetTest {

	@After
	public void reset() {
		TestSupport.stopCameras();
		MainActivity.demo = true;
	}

	/**
	 * Takes the next started intent, so each call consumes one; a NullPointerException follows if
	 * nothing was started.
	 */
	private static String startedActivity() {
		Application app = RuntimeEnvironment.getApplication();
		return shadowOf(app).getNextStartedActivity().getComponent().getClassName();
	}

	private static void waitForPicture(int color) throws InterruptedException {
		// All four checks must hold in the same pass. picture() is read more than once and is null
		// before the first drawable arrives, which the null check guards.
		waitUntil(() -> widget(R.id.pl1).getVisibility() == View.INVISIBLE
				&& picture(R.id.cam1) != null && picture(R.id.cam1).getWidth() == 800 && dot(R.id.cam1) == color);
	}

	@Test
	public void cameraButtonsShowTheirSnapshotWithTheAlarmDot() throws Exception {
		// Camera 1 is hd and armed, and camera 2 is older and disarmed; both use a password with
		// characters that are special in URLs. Camera 3 is given a wrong stored password.
		camera(1, true, "pass%#&").armed = true;
		camera(2, false, "pass%#&");
		camera(3, true);
		prefs().edit().putString("cam3_password", "wrong").apply();
		placeWidget();

		// Each button stores its number in cam_nr and shows that camera's picture.
		tap(R.id.cam1_button);
		assertEquals("1", prefs().getString("cam_nr", ""));
		waitForPicture(Color.RED);
		tap(R.id.cam2_button);
		assertEquals("2", prefs().getString("cam_nr", ""));
		waitForPicture(Color.GREEN);
		tap(R.id.cam3_button);
		// Camera 3 refuses the password, so the test expects a white dot.
		waitForPicture(Color.WHITE);
		// Camera 4 has no prefs, so its button must have no click handler.
		assertFalse("camera 4 is off", widget(R.id.cam4_button).performClick());
	}

	@Test
	public void tappingThePictureArmsAndDisarmsTheShownCamera() throws Exception {
		CameraStandIn camera = camera(1, true);
		// motionConfig1 false makes camera 1 answer the Config1 commands with -3. With no
		// cam1_alarminfo stored, the first tap must arm the camera, toast with the stored name
		// Front, and store alarm_action 6.
		camera.motionConfig1 = false;
		prefs().edit().putString("cam_nr", "1").putString("cam1name", "Front").apply();
		placeWidget();
		waitForPicture(Color.GREEN);

		// no alarm-API check stored: reading and setting both take the older commands
		tap(R.id.cam1);
		waitUntil(() -> "Camera Front alarm on".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(camera.armed);
		assertEquals("6", prefs().getString("alarm_action", ""));
		waitForPicture(Color.RED);

		// The camera now knows Config1 and cam1_alarminfo V2 is stored, so the second tap must
		// disarm it through that path.
		camera.motionConfig1 = true;
		prefs().edit().putString("cam1_alarminfo", "V2").apply();
		tap(R.id.cam1);
		waitUntil(() -> "Camera Front alarm off".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(camera.armed);
		waitForPicture(Color.GREEN);
	}

	@Test
	public void theDemoArmsOnlyCameraOneAndOnlyUntilItsCountIsUsedUp() throws Exception {
		CameraStandIn camera1 = camera(1, true);
		CameraStandIn camera2 = camera(2, true);
		prefs().edit().putString("cam_nr", "2").apply();
		placeWidget();
		tap(R.id.cam1);
		assertEquals("Only in PRO version", ShadowToast.getTextOfLatestToast());

		prefs().edit().putString("cam_nr", "1").putString("alarm_action", "1").apply();
		tap(R.id.cam1);
		assertEquals("Evaluation period has expired..", ShadowToast.getTextOfLatestToast());
		assertEquals("0", prefs().getString("alarm_action", ""));
		// The sleep and idle give any request started by mistake time to reach a server before
		// both cameras are checked still disarmed.
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(camera1.armed);
		assertFalse(camera2.armed);
	}

	@Test
	public void tappingThePictureOfAnOlderCameraArmsIt() throws Exception {
		MainActivity.demo = false;
		CameraStandIn camera = camera(2, false);
		prefs().edit().putString("cam_nr", "2").putString("cam1_ip", "127.0.0.1").apply();
		placeWidget();
		waitForPicture(Color.GREEN);

		tap(R.id.cam1);
		waitUntil(() -> "Camera 2 alarm on".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(camera.armed);
		waitForPicture(Color.RED);
	}

	@Test
	public void aCameraThatDoesNotAnswerKeepsItsCachedPictureInTheBigView() throws Exception {
		MainActivity.demo = false;
		// Binding port 0 and closing the socket at once gives a port that nothing listens on, so
		// requests to camera 3 cannot connect.
		int silent;
		try (ServerSocket socket = new ServerSocket(0)) {
			silent = socket.getLocalPort();
		}
		prefs().edit().putString("cam_nr", "3").putString("cam1_ip", "127.0.0.1").putString("cam1", "on")
				.putString("cam3_ip", "127.0.0.1").putString("cam3_port", "" + silent).putString("cam3", "on").apply();
		placeWidget();
		waitUntil(() -> ShadowToast.getTextOfLatestToast() != null && ShadowToast.getTextOfLatestToast().startsWith("Camera 3: could not connect"));
		// After the placement's error toast, the toast is cleared and a 30-wide cam3.png is
		// cached. The tap must repeat the error while still showing that cached picture.
		ShadowToast.reset();
		cache("cam3.png", 30);

		tap(R.id.cam1);
		waitUntil(() -> ShadowToast.getTextOfLatestToast() != null && ShadowToast.getTextOfLatestToast().startsWith("Camera 3: could not connect"));
		assertEquals(30, picture(R.id.cam1).getWidth());
	}

	@Test
	public void aCameraWhoseAlarmAnswerIsCutShortShowsTheDataError() throws Exception {
		// A plain HttpServer answers every path with a CGI_Result holding only result 0, and the
		// widget's alarm read of camera 1 must end in the data error toast. It is stopped in
		// finally because stopCameras only knows CameraStandIn servers.
		HttpServer camera = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		camera.createContext("/", exchange -> {
			byte[] body = "<CGI_Result>\n    <result>0</result>\n</CGI_Result>\n".getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		camera.start();
		try {
			prefs().edit().putString("cam_nr", "1").putString("cam1", "on").putString("cam1_ip", "127.0.0.1")
					.putString("cam1_port", "" + camera.getAddress().getPort()).apply();
			placeWidget();
			waitUntil(() -> "Camera1Alarm data -> file IO".equals(ShadowToast.getTextOfLatestToast()));
		} finally {
			camera.stop(0);
		}
	}

	@Test
	public void allCamerasButtonShowsEveryEnabledCamera() throws Exception {
		camera(1, true);
		camera(2, false);
		prefs().edit().putString("cam_nr", "1").apply();
		placeWidget();
		tap(R.id.alarm_button);
		assertEquals("Only in PRO version", ShadowToast.getTextOfLatestToast());
		assertEquals("1", prefs().getString("cam_nr", ""));

		MainActivity.demo = false;
		tap(R.id.alarm_button);
		assertEquals("5", prefs().getString("cam_nr", ""));
		waitUntil(() -> ShadowWidgetManager.last.getLayoutId() == R.layout.widget_layout2
				&& picture(R.id.cam1) != null && picture(R.id.cam2) != null
				&& picture(R.id.cam1).getWidth() == 800 && picture(R.id.cam2).getWidth() == 800);
		assertEquals(Color.GREEN, dot(R.id.cam1));
		assertEquals(Color.GREEN, dot(R.id.cam2));
	}

	@Test
	public void tappingATileOfTheAllCamerasViewTogglesThatCamera() throws Exception {
		MainActivity.demo = false;
		camera(1, true);
		CameraStandIn camera2 = camera(2, true);
		prefs().edit().putString("cam_nr", "5").apply();
		placeWidget();

		tap(R.id.cam2);
		waitUntil(() -> "Camera 2 alarm on".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(camera2.armed);
		waitUntil(() -> picture(R.id.cam2) != null && dot(R.id.cam2) == Color.RED);
	}

	@Test
	public void presetButtonsMoveTheShownCameraAndRefreshItsPicture() throws Exception {
		CameraStandIn camera = camera(1, true);
		// cam1_p2 names only preset button 2, so p2 is shown and p3 is hidden. Street is in
		// CameraStandIn's preset list, so the move succeeds.
		prefs().edit().putString("cam_nr", "1").putString("cam1_p2", "Street").apply();
		placeWidget();
		waitForPicture(Color.GREEN);
		assertEquals(View.VISIBLE, widget(R.id.p2).getVisibility());
		assertEquals(View.INVISIBLE, widget(R.id.p3).getVisibility());

		tap(R.id.p2);
		waitUntil(() -> camera.preset.equals("Street"));
		assertEquals(View.VISIBLE, widget(R.id.pl1).getVisibility());
		// Advancing the main looper clock 4 seconds makes work the app delayed on it come due, and
		// the refreshed picture is then awaited.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
		waitForPicture(Color.GREEN);
	}

	@Test
	public void presetButtonsOfAnOlderCameraSendItsPositionCommand() throws Exception {
		CameraStandIn camera = camera(1, false);
		prefs().edit().putString("cam_nr", "1").putString("cam1_p3", "2").apply();
		placeWidget();
		tap(R.id.p3);
		waitUntil(() -> camera.preset.equals("Pos 2"));
	}

	@Test
	public void presetButtonsShowTheCachedPictureOfCameraThreeInTheBigView() throws Exception {
		MainActivity.demo = false;
		camera(1, true);
		camera(3, true);
		prefs().edit().putString("cam_nr", "3").putString("cam3_p1", "Door").putString("cam3_p2", "Door")
				.putString("cam3_p3", "Door").apply();
		placeWidget();
		waitForPicture(Color.GREEN);
		// Each round rewrites a 30-wide cam3.png, then reads cam1's view with no wait. The cached
		// file must therefore be shown by the time the tap's main-looper work ends, before any
		// 800-wide snapshot arrives.
		for (int button : new int[] {R.id.p1, R.id.p2, R.id.p3}) {
			cache("cam3.png", 30);
			tap(button);
			assertEquals(30, picture(R.id.cam1).getWidth());
		}
	}

	@Test
	public void irButtonSwitchesTheShownCamerasLight() throws Exception {
		CameraStandIn camera = camera(1, true);
		prefs().edit().putString("cam_nr", "1").putString("cam1_ir", "on").apply();
		placeWidget();
		assertEquals(View.VISIBLE, widget(R.id.ir).getVisibility());

		tap(R.id.ir);
		waitUntil(() -> camera.ir && prefs().getString("cam1_ir", "").equals("1"));
		tap(R.id.ir);
		waitUntil(() -> !camera.ir && prefs().getString("cam1_ir", "").equals("0"));
	}

	@Test
	public void irButtonOfAnOlderCameraSendsItsCommand() throws Exception {
		CameraStandIn camera = camera(1, false);
		prefs().edit().putString("cam_nr", "1").putString("cam1_ir", "on").apply();
		placeWidget();
		tap(R.id.ir);
		waitUntil(() -> camera.ir && prefs().getString("cam1_ir", "").equals("1"));
	}

	@Test
	public void settingsButtonFitsA320dpWidgetAtLargeAndOpensTheSettingsScreen() throws Exception {
		prefs().edit().putString("cam_nr", "5").putString("cam1_ip", "127.0.0.1").putString("iconsize", "3")
				.putString("cam1", "on").putString("cam2", "on").putString("cam3", "on").putString("cam4", "on").apply();
		placeWidget();
		assertEquals(R.layout.widget_layout4, ShadowWidgetManager.last.getLayoutId());
		ViewGroup root = (ViewGroup) widget(R.id.settings_button).getRootView();
		root.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(250, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 320, 250);
		Rect bounds = new Rect(0, 0, widget(R.id.settings_button).getWidth(), widget(R.id.settings_button).getHeight());
		root.offsetDescendantRectToMyCoords(widget(R.id.settings_button), bounds);
		assertTrue(bounds.toString(), bounds.width() > 0 && bounds.right <= 320);
		shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
		tap(R.id.settings_button);
		assertEquals(MainActivity.class.getName(), startedActivity());
	}

	@Test
	public void updateWidgetWithNoCameraAsksForSetup() {
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(WidgetUtils.WIDGET_UPDATE_ACTION));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Camera", ShadowToast.getTextOfLatestToast());
		assertEquals(MainActivity.class.getName(), startedActivity());
	}

	/**
	 * Each step clears ShadowWidgetManager.last, so the layout check passes only if this broadcast
	 * redrew the widget. It then compares cam_nr with the expected number.
	 */
	private static void assertUpdateWidgetSteps(String... camNrs) {
		for (String camNr : camNrs) {
			ShadowWidgetManager.last = null;
			RuntimeEnvironment.getApplication().sendBroadcast(new Intent(WidgetUtils.WIDGET_UPDATE_ACTION));
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(camNr, prefs().getString("cam_nr", ""));
			assertEquals(R.layout.widget_layout, ShadowWidgetManager.last.getLayoutId());
		}
	}

	@Test
	public void updateWidgetStepsToTheNextEnabledCamera() throws Exception {
		camera(1, true).armed = true;
		camera(2, true);
		camera(4, true);
		prefs().edit().putString("cam_nr", "1").apply();
		placeWidget();
		waitForPicture(Color.RED);
		assertUpdateWidgetSteps("2", "1", "2");
		tap(R.id.cam2_button);
		waitForPicture(Color.GREEN);

		MainActivity.demo = false;
		prefs().edit().putString("cam3", "on").putString("cam4", "off").apply();
		assertUpdateWidgetSteps("3", "5", "1");
	}
}
