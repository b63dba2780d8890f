/*
 * Runs as a single Robolectric test on a 360x640dp xxhdpi screen. Each pager page is shown, the
 * looper is run so the page is laid out, and the window's decor view is saved. Then a
 * WidgetProviderLarge widget is created with widget_layout and saved the same way.
 */
package com.talvofen.foscamalarm;

import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: `mvn -B -q test -Dtest=Start` opens the settings screen, places the widget on a
 * stand-in home screen and writes a PNG of each tab and of the widget under target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xxhdpi", shadows = ShadowWidgetManager.class)
public class Start {

	@Test
	public void start() throws Exception {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
		for (int tab = 0; tab < 3; tab++) {
			// false skips the scroll animation, so after the idle below the page is already in
			// place.
			pager.setCurrentItem(tab, false);
			shadowOf(Looper.getMainLooper()).idle();
			save(activity.getWindow().getDecorView(), "tab" + (tab + 1));
		}

		AppWidgetManager manager = AppWidgetManager.getInstance(activity);
		int id = shadowOf(manager).createWidget(WidgetProviderLarge.class, R.layout.widget_layout);
		shadowOf(Looper.getMainLooper()).idle();
		View widget = shadowOf(manager).getViewFor(id);
		// The widget view has no window to size it, so it is measured and laid out at exactly 1080
		// by 750 pixels before drawing.
		widget.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(750, View.MeasureSpec.EXACTLY));
		widget.layout(0, 0, 1080, 750);
		save(widget, "widget");
	}

	static void save(View view, String name) throws Exception {
		// The bitmap takes the view's laid-out size; a view never laid out has zero size, which
		// createBitmap rejects.
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		new File("target/screens").mkdirs();
		try (FileOutputStream out = new FileOutputStream("target/screens/" + name + ".png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
