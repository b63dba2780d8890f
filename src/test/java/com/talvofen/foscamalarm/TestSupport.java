/*
 * Helpers shared by the Robolectric test classes. camera() starts a CameraStandIn HTTP server on a
 * free loopback port and writes the camN_ prefs that point camera N at it; each server is kept in
 * started so stopCameras() can shut them all after the test. waitUntil() alternates short sleeps
 * with main-looper idles, so that background threads and the UI callbacks they post both make
 * progress. placeWidget() must come before widget(), tap(), picture() and dot(), which all look up
 * views through the widget id it stores.
 */
package com.talvofen.foscamalarm;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;

import camera.CameraStandIn;

/** What the tests share: the prefs, a stand-in camera pointed at by camera N's prefs, and waiting for AsyncTasks. */
class TestSupport {

	static SharedPreferences prefs() {
		// Robolectric gives each test a fresh application, so values written here do not carry
		// over to the next test, unlike static fields.
		return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
	}

	/**
	 * Static, so it outlives a test; without stopCameras emptying it, servers from earlier tests
	 * would keep their threads and ports.
	 */
	private static final List<CameraStandIn> started = new ArrayList<>();

	/** Starts a stand-in camera on a free port of 127.0.0.1 and makes it camera N, enabled. */
	static CameraStandIn camera(int n, boolean hd) throws Exception {
		return camera(n, hd, "secret");
	}

	/** The same, with the password given. */
	static CameraStandIn camera(int n, boolean hd, String password) throws Exception {
		// Port 0 lets the OS pick a free port, and the port actually bound is stored as text in
		// camN_port. camN_serie is "9" for hd and "8" otherwise, and camN on enables the slot.
		CameraStandIn camera = new CameraStandIn("admin", password, hd);
		int port = camera.start(0);
		started.add(camera);
		prefs().edit().putString("cam" + n + "_ip", "127.0.0.1").putString("cam" + n + "_port", "" + port)
				.putString("cam" + n + "_username", "admin").putString("cam" + n + "_password", password)
				.putString("cam" + n, "on").putString("cam" + n + "_serie", hd ? "9" : "8").apply();
		return camera;
	}

	/** Stops every camera that camera() started; each test class calls it after each test. */
	static void stopCameras() {
		for (CameraStandIn camera : started) camera.stop();
		started.clear();
	}

	/** Runs the main looper until the condition holds, while AsyncTasks work on their own threads. */
	static void waitUntil(BooleanSupplier condition) throws InterruptedException {
		// Checks once before sleeping, so a condition met by already queued main-thread work
		// passes at once. Otherwise it sleeps 10 ms between idles and fails with "timed out" after
		// 20 seconds.
		long deadline = System.currentTimeMillis() + 20000;
		shadowOf(Looper.getMainLooper()).idle();
		while (!condition.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < deadline);
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/**
	 * Set by placeWidget and read by widget(); it keeps the previous test's value if placeWidget
	 * was not called.
	 */
	private static int widgetId;

	/** Places the widget as a home screen does, which runs WidgetProviderLarge.onUpdate. */
	static void placeWidget() {
		// createWidget makes the id and runs the provider's onUpdate, and the idle finishes work
		// that onUpdate posts to the main looper.
		widgetId = shadowOf(manager()).createWidget(WidgetProviderLarge.class, R.layout.widget_layout);
		shadowOf(Looper.getMainLooper()).idle();
	}

	static AppWidgetManager manager() {
		return AppWidgetManager.getInstance(RuntimeEnvironment.getApplication());
	}

	static View widget(int viewId) {
		return shadowOf(manager()).getViewFor(widgetId).findViewById(viewId);
	}

	/** Taps a view of the widget: its PendingIntent goes to the receiver the manifest names. */
	static void tap(int viewId) {
		assertTrue("no click on this view", widget(viewId).performClick());
		shadowOf(Looper.getMainLooper()).idle();
	}

	static Bitmap picture(int viewId) {
		BitmapDrawable drawable = (BitmapDrawable) ((ImageView) widget(viewId)).getDrawable();
		// Null while the ImageView has no drawable, which the waitUntil conditions use to keep
		// waiting; any drawable that is present is assumed to be a BitmapDrawable.
		return drawable == null ? null : drawable.getBitmap();
	}

	/** The colour of the alarm dot that the picture tasks draw at 750,50 of an 800x450 picture. */
	static int dot(int viewId) {
		return picture(viewId).getPixel(750, 50);
	}
}
