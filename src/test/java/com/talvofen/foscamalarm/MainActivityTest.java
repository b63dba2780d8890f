/*
 * Builds MainActivity through its full lifecycle and checks the pager's three titles in order. It
 * also checks that the Cameras page was created at once, since fields of the first and fourth
 * camera can be found right after setup.
 */
package com.talvofen.foscamalarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.support.v4.view.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Test
	public void opensWithThreeTabsAndTheCameraFields() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
		assertEquals(3, pager.getAdapter().getCount());
		assertEquals("Cameras", pager.getAdapter().getPageTitle(0));
		assertEquals("Widget", pager.getAdapter().getPageTitle(1));
		assertEquals("Other", pager.getAdapter().getPageTitle(2));
		assertNotNull(activity.findViewById(R.id.cam1ip));
		assertNotNull(activity.findViewById(R.id.cam4test));
	}
}
