/*
 * Opens MainActivity on its second page and works the Widget tab's controls. It checks the stored
 * prefs, the widget drawn through ShadowWidgetManager, and the refresh alarm in AlarmManager.
 * Choices in list dialogs are made by item index through tapAndPick. demo is static and some tests
 * change it, so it is set back to true after each test.
 */
package com.talvofen.foscamalarm;

import static com.talvofen.foscamalarm.TestSupport.placeWidget;
import static com.talvofen.foscamalarm.TestSupport.prefs;
import static com.talvofen.foscamalarm.TestSupport.widget;
import static com.talvofen.foscamalarm.WidgetProviderLargeTest.cache;
import static com.talvofen.foscamalarm.WidgetProviderLargeTest.icon;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;

/** The Widget tab, through the real MainActivity. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowWidgetManager.class)
public class Tab2Test {

	private MainActivity activity;

	@After
	public void demoAgain() {
		MainActivity.demo = true;
	}

	private void openWidgetTab() {
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		((ViewPager) activity.findViewById(R.id.pager)).setCurrentItem(1, false);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private AlertDialog tapAndPick(int viewId, int item) {
		activity.findViewById(viewId).performClick();
		// Picks an item of the list dialog the tap opened; the dialog returned is the latest one,
		// which may be a dialog that the pick opened.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
		shadowOf(Looper.getMainLooper()).idle();
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private static ShadowAlarmManager alarms() {
		return shadowOf((AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE));
	}

	@Test
	public void pickedColourColoursTheButtonThePrefsAndTheWidget() {
		placeWidget();
		openWidgetTab();
		View button = activity.findViewById(R.id.button);
		button.performClick();
		AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(picker instanceof HSVColorPickerDialog);
		LinearLayout bars = (LinearLayout) shadowOf(picker).getView();
		// The values are hue 120, saturation 100 %, value 50 % and opacity 204, in bar order.
		// HSVToColor turns 0.5 x 255 into 128, which is 0x80, and 204 is 0xCC, so the colour is
		// 0xCC008000.
		int[] values = {120, 100, 50, 204};
		int set = 0;
		for (int i = 0; i < bars.getChildCount(); i++) {
			// Only SeekBars take a value; the label TextViews between them are skipped.
			if (bars.getChildAt(i) instanceof SeekBar) {
				((SeekBar) bars.getChildAt(i)).setProgress(values[set++]);
			}
		}
		picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		// Opacity and colour are stored as hex text, with alpha kept apart from the RGB part, and
		// the same ARGB value colours the button and the widget background.
		assertEquals("CC", prefs().getString("opacity", ""));
		assertEquals("008000", prefs().getString("color", ""));
		assertEquals(0xCC008000, ((ColorDrawable) button.getBackground()).getColor());
		assertEquals(0xCC008000, ((ColorDrawable) widget(R.id.imageView2).getBackground()).getColor());
	}

	@Test
	public void notificationCheckboxesAreStoredAndShownAgain() {
		openWidgetTab();
		activity.findViewById(R.id.notpic).performClick();
		assertEquals("on", prefs().getString("notpic", ""));
		// The untouched box stays unset, and reopening the tab shows the stored state.
		assertEquals("off", prefs().getString("notala", "off"));

		openWidgetTab();
		assertTrue(((CheckBox) activity.findViewById(R.id.notpic)).isChecked());
		activity.findViewById(R.id.notpic).performClick();
		activity.findViewById(R.id.notala).performClick();
		assertEquals("off", prefs().getString("notpic", ""));
		assertEquals("on", prefs().getString("notala", ""));
	}

	@Test
	public void buttonSizeChangesTheWidgetsIcons() throws Exception {
		prefs().edit().putString("cam1_ip", "127.0.0.1").putString("cam1", "on").putString("cam_nr", "1").apply();
		cache("cam1.png", 20);
		placeWidget();
		assertEquals(R.drawable.ic_of_48, icon(R.id.settings_button));
		openWidgetTab();
		// Item 2 is Large and is stored as 3; the widget's icons change at once, without placing
		// the widget again.
		tapAndPick(R.id.is, 2);

		assertEquals("3", prefs().getString("iconsize", ""));
		assertEquals("Button size (Large)", ((TextView) activity.findViewById(R.id.is)).getText().toString());
		assertEquals(R.drawable.ic_of, icon(R.id.settings_button));
		assertEquals(R.drawable.ic_1g, icon(R.id.cam1_button));
	}

	@Test
	public void refreshIntervalsAreRefusedInTheDemo() {
		openWidgetTab();
		// In the demo, a chosen interval opens the demo dialog instead: nothing is stored and no
		// alarm is set.
		AlertDialog demo = tapAndPick(R.id.piclan, 2);
		assertEquals(activity.getString(R.string.lbldemo), shadowOf(demo).getMessage().toString());
		assertEquals(activity.getString(R.string.lbldemolink), demo.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
		assertEquals(activity.getString(R.string.lbldemolater), demo.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
		assertEquals("", prefs().getString("piclan", ""));
		assertNull(alarms().peekNextScheduledAlarm());
	}

	@Test
	public void refreshIntervalsScheduleTheRefreshAndNeverEverywhereCancelsIt() {
		// Lifts the demo so intervals are accepted; demoAgain restores it afterwards.
		MainActivity.demo = false;
		openWidgetTab();
		tapAndPick(R.id.ala3g, 2);
		assertEquals("2", prefs().getString("ala3g", ""));
		assertEquals("2", prefs().getString("ala3gnr", ""));
		// Item 2 stores 2 as both interval and counter, shown as 30 minutes: two ticks of the
		// 15-minute repeating alarm.
		assertEquals("30 minutes", ((TextView) activity.findViewById(R.id.ala3gvalue)).getText().toString());
		ShadowAlarmManager.ScheduledAlarm alarm = alarms().peekNextScheduledAlarm();
		assertEquals(15 * 60 * 1000, alarm.interval);
		// The alarm fires UpdatePictureReceiver, the receiver that RefreshTest drives tick by
		// tick.
		assertEquals(UpdatePictureReceiver.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());

		tapAndPick(R.id.ala3g, 0);
		// Item 0 is never; with no other interval set, the alarm is cancelled.
		assertNull(alarms().peekNextScheduledAlarm());
	}
}
