package com.talvofen.foscamalarm;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowWidgetManager.class)
public class WidgetProviderLargeTest {

	@Test
	public void placedWithNoCameraAsksForSetup() {
		Application app = RuntimeEnvironment.getApplication();
		AppWidgetManager manager = AppWidgetManager.getInstance(app);
		int id = shadowOf(manager).createWidget(WidgetProviderLarge.class, R.layout.widget_layout);
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals("No camera..", ShadowToast.getTextOfLatestToast());
		assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		View widget = shadowOf(manager).getViewFor(id);
		assertEquals(0x88050505, ((ColorDrawable) widget.findViewById(R.id.imageView2).getBackground()).getColor());
		assertEquals(View.INVISIBLE, widget.findViewById(R.id.textView8).getVisibility());
	}
}
