/*
 * Checks what WidgetProviderLarge draws when first placed, reading the chosen layout id from
 * ShadowWidgetManager.last. Native graphics mode gives bitmaps real pixels, so dot() reads true
 * colours and cached PNGs decode to their real widths. Each test sets cam_nr, icon size, opacity,
 * colour or cached files before placeWidget. It then compares the layout, background colour,
 * pictures and the resource each button's drawable came from.
 */
package com.talvofen.foscamalarm;

import static com.talvofen.foscamalarm.TestSupport.camera;
import static com.talvofen.foscamalarm.TestSupport.dot;
import static com.talvofen.foscamalarm.TestSupport.picture;
import static com.talvofen.foscamalarm.TestSupport.placeWidget;
import static com.talvofen.foscamalarm.TestSupport.prefs;
import static com.talvofen.foscamalarm.TestSupport.waitUntil;
import static com.talvofen.foscamalarm.TestSupport.widget;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ImageView;

import java.io.FileOutputStream;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = ShadowWidgetManager.class)
public class WidgetProviderLargeTest {

	@After
	public void stopCameras() {
		TestSupport.stopCameras();
	}

	static int icon(int viewId) {
		// The resource id a button's drawable was loaded from, read from its shadow; it only
		// identifies drawables loaded from resources.
		return shadowOf(((ImageView) widget(viewId)).getDrawable()).getCreatedFromResId();
	}

	/**
	 * Writes a PNG of width x 10 into the app's files under name, with mode 0 being MODE_PRIVATE.
	 * Each file gets its own width so the shown picture can be traced back to it, e.g. 40 for
	 * cam1.png and 60 for cam2.png.
	 */
	static void cache(String name, int width) throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		try (FileOutputStream out = app.openFileOutput(name, 0)) {
			Bitmap.createBitmap(width, 10, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	@Test
	public void placedWithNoCameraAsksForSetup() {
		Application app = RuntimeEnvironment.getApplication();
		placeWidget();

		assertEquals("No camera..", ShadowToast.getTextOfLatestToast());
		assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		assertEquals(R.layout.widget_layout, ShadowWidgetManager.last.getLayoutId());
		assertEquals(0x88050505, ((ColorDrawable) widget(R.id.imageView2).getBackground()).getColor());
		assertEquals(View.INVISIBLE, widget(R.id.textView8).getVisibility());
	}

	@Test
	public void placedFetchesTheShownCamerasPictureFromItsOwnFamily() throws Exception {
		camera(1, true);
		camera(2, false);
		prefs().edit().putString("cam_nr", "2").putString("iconsize", "2")
				.putString("opacity", "FF").putString("color", "123456").apply();
		placeWidget();
		waitUntil(() -> picture(R.id.cam1) != null);

		assertEquals(Color.GREEN, dot(R.id.cam1));
		assertEquals("off", prefs().getString("cam2_alarm", ""));
		assertEquals(R.layout.widget_layout, ShadowWidgetManager.last.getLayoutId());
		assertEquals(0xFF123456, ((ColorDrawable) widget(R.id.imageView2).getBackground()).getColor());
		assertEquals(R.drawable.ic_2g_72, icon(R.id.cam2_button));
		assertEquals(R.drawable.ic_1_72, icon(R.id.cam1_button));
		assertEquals(R.drawable.ic_a_72, icon(R.id.alarm_button));
		assertEquals(R.drawable.ic_empty, icon(R.id.cam3_button));
	}

	@Test
	public void placedInTheAllCamerasViewShowsTheCachedPictures() throws Exception {
		prefs().edit().putString("cam_nr", "5").putString("cam1_ip", "127.0.0.1")
				.putString("cam1", "on").putString("cam2", "on").putString("iconsize", "3").apply();
		cache("cam1.png", 40);
		cache("cam2.png", 60);
		placeWidget();

		assertEquals(R.layout.widget_layout2, ShadowWidgetManager.last.getLayoutId());
		assertEquals(40, picture(R.id.cam1).getWidth());
		assertEquals(60, picture(R.id.cam2).getWidth());
		assertEquals(R.drawable.ic_ag, icon(R.id.alarm_button));
		assertEquals(R.drawable.ic_of, icon(R.id.settings_button));
	}
}
