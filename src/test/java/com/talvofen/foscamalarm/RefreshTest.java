/*
 * Each tick posts one broadcast to UpdatePictureReceiver, runs the main looper, and reports a
 * refresh by comparing the RemoteViews that ShadowWidgetManager last received. The interval prefs
 * piclan, pic3g, alalan and ala3g are paired with counters ending in nr. Every tick steps all
 * counters down. The counter for the active network makes the tick refresh or poll when it is at 1
 * or lower, and is then reset to its interval.
 */
package com.talvofen.foscamalarm;

import static com.talvofen.foscamalarm.TestSupport.camera;
import static com.talvofen.foscamalarm.TestSupport.placeWidget;
import static com.talvofen.foscamalarm.TestSupport.prefs;
import static com.talvofen.foscamalarm.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.widget.RemoteViews;


import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowNotificationManager;

import camera.CameraStandIn;

/** The periodic refresh (UpdatePictureReceiver, one broadcast a 15-minute tick) and its notifications. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = ShadowWidgetManager.class)
public class RefreshTest {

	@After
	public void stopCameras() {
		TestSupport.stopCameras();
	}

	/**
	 * Only the active network changes and no broadcast is sent, so nothing reacts until the next
	 * tick.
	 */
	static void network(int type) {
		ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
	}

	/** One tick; tells whether it refreshed the widget (picrefresh pushes it at once). */
	private static boolean tick() {
		RemoteViews before = ShadowWidgetManager.last;
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(RuntimeEnvironment.getApplication(), UpdatePictureReceiver.class));
		shadowOf(Looper.getMainLooper()).idle();
		// A reference comparison, so any push in between counts, even one with the same content.
		return ShadowWidgetManager.last != before;
	}

	static ShadowNotificationManager notifications() {
		return shadowOf((NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE));
	}

	static String text(Notification notification) {
		return notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
	}

	@Test
	public void picturesRefreshWhenTheirIntervalIsDueOnWifiAndMobile() throws Exception {
		camera(1, true);
		prefs().edit().putString("cam_nr", "1").putString("notpic", "on")
				.putString("piclan", "2").putString("piclannr", "2").putString("pic3g", "3").putString("pic3gnr", "3").apply();
		placeWidget();

		network(ConnectivityManager.TYPE_WIFI);
		// With piclannr at 2, the first tick steps it to 1 without refreshing. The second tick
		// refreshes and sets it back to 2, and notpic on adds notification 5.
		assertEquals(false, tick());
		assertNull(notifications().getNotification(5));
		assertEquals(true, tick());
		assertEquals("2", prefs().getString("piclannr", ""));
		assertEquals("Image is refreshed", text(notifications().getNotification(5)));
		// The new snapshot reaches the widget in the background, so the test waits for an
		// 800-pixel-wide picture.
		waitUntil(() -> TestSupport.picture(R.id.cam1) != null && TestSupport.picture(R.id.cam1).getWidth() == 800);

		network(ConnectivityManager.TYPE_MOBILE);
		// The two wifi ticks also stepped pic3gnr from 3 to 1. So the first mobile tick refreshes
		// and resets it to 3, and the next refresh comes on the third tick after that.
		assertEquals("1", prefs().getString("pic3gnr", ""));
		assertEquals(true, tick());
		assertEquals("3", prefs().getString("pic3gnr", ""));
		assertEquals(false, tick());
		assertEquals(false, tick());
		assertEquals(true, tick());
	}

	@Test
	public void alarmsAlonePollWhenTheirIntervalIsDueOnWifiAndMobile() throws Exception {
		CameraStandIn camera = camera(1, true);
		prefs().edit().putString("cam_nr", "1").putString("cam1_alarm", "off")
				.putString("alalan", "2").putString("alalannr", "2").putString("ala3g", "2").putString("ala3gnr", "2").apply();
		camera.armed = true;

		network(ConnectivityManager.TYPE_WIFI);
		assertEquals(false, tick());
		assertEquals(true, tick());
		assertEquals("2", prefs().getString("alalannr", ""));
		waitUntil(() -> prefs().getString("cam1_alarm", "").equals("on"));

		camera.armed = false;
		network(ConnectivityManager.TYPE_MOBILE);
		// The two wifi ticks stepped ala3gnr from 2 to 1 and then to 0; a counter at 0 still polls
		// on the first mobile tick.
		assertEquals("0", prefs().getString("ala3gnr", ""));
		assertEquals(true, tick());
		assertEquals("2", prefs().getString("ala3gnr", ""));
		waitUntil(() -> prefs().getString("cam1_alarm", "").equals("off"));
		assertEquals(false, tick());
		assertEquals(true, tick());
		// A poll also pushes the widget, yet without notpic no notification 5 is shown.
		assertNull(notifications().getNotification(5));
	}

	@Test
	public void aPollThatFindsAnAlarmChangedTellsIt() throws Exception {
		camera(1, true).armed = true;
		CameraStandIn older = camera(2, false);
		older.armed = true;
		// Both cameras are armed while their prefs say off, and alalannr 1 makes the first wifi
		// tick poll, so that poll finds two changes.
		prefs().edit().putString("cam_nr", "5").putString("notala", "on").putString("cam1name", "Front")
				.putString("cam1_alarm", "off").putString("cam2_alarm", "off").putString("alalan", "1").putString("alalannr", "1").apply();
		network(ConnectivityManager.TYPE_WIFI);

		tick();
		// Notification ids follow the camera number. Camera 1 is named by cam1name; camera 2 has
		// no name, so it is named by its number.
		waitUntil(() -> notifications().getNotification(1) != null && notifications().getNotification(2) != null);
		assertEquals("Alarm status camera Front is changed (on)", text(notifications().getNotification(1)));
		assertEquals("Alarm status camera 2 is changed (on)", text(notifications().getNotification(2)));

		older.armed = false;
		tick();
		// Disarming camera 2 alone turns its notification to (off).
		waitUntil(() -> text(notifications().getNotification(2)).endsWith("(off)"));
	}
}
