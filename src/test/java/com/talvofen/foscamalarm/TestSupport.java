package com.talvofen.foscamalarm;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;

import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;

import camera.CameraStandIn;

/** What the tests share: the prefs, a stand-in camera pointed at by camera N's prefs, and waiting for AsyncTasks. */
class TestSupport {

	static SharedPreferences prefs() {
		return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
	}

	/** Starts a stand-in camera on a free port of 127.0.0.1 and makes it camera N, enabled. */
	static CameraStandIn camera(int n, boolean hd) throws Exception {
		CameraStandIn camera = new CameraStandIn("admin", "secret", hd);
		int port = camera.start(0);
		prefs().edit().putString("cam" + n + "_ip", "127.0.0.1").putString("cam" + n + "_port", "" + port)
				.putString("cam" + n + "_username", "admin").putString("cam" + n + "_password", "secret")
				.putString("cam" + n, "on").putString("cam" + n + "_serie", hd ? "9" : "8").apply();
		return camera;
	}

	/** Runs the main looper until the condition holds, while AsyncTasks work on their own threads. */
	static void waitUntil(BooleanSupplier condition) throws InterruptedException {
		long deadline = System.currentTimeMillis() + 20000;
		shadowOf(Looper.getMainLooper()).idle();
		while (!condition.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < deadline);
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}
}
