/*
 * Robolectric uses this shadow for AppWidgetManager in tests that name it in @Config. Pushes by
 * provider are recorded in the static last and forwarded per widget id.
 */
package com.talvofen.foscamalarm;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.widget.RemoteViews;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;

/** Lets updateAppWidget(ComponentName, RemoteViews), which the widget pushes with, reach the placed widgets. */
@Implements(AppWidgetManager.class)
public class ShadowWidgetManager extends ShadowAppWidgetManager {
	/** The views pushed last, for their layout. */
	static RemoteViews last;

	@Implementation
	protected void updateAppWidget(ComponentName provider, RemoteViews views) {
		last = views;
		// With no widget placed for the provider, only last changes.
		updateAppWidget(getAppWidgetIds(provider), views);
	}
}
