/*
 * Holds the action strings for widget requests: a general widget update, alarm and camera
 * selection, settings, four preset positions, IR and refresh.
 */
package com.talvofen.foscamalarm;

/**
 * Holds only constants, all static final and package-private, so only classes in this package can
 * refer to them by name.
 */
public class WidgetUtils {
	
	// Widget update action
	
	static final String WIDGET_UPDATE_ACTION = "com.javatechig.intent.action.UPDATE_WIDGET";
	// Camera / Alarm actions
	
	static final String WIDGET_UPDATE_ALARM = "com.javatechig.intent.action.UPDATE_ALARM";
	/**
	 * The numbered values share one pattern and differ only in the trailing digit, so a fifth
	 * camera would need its own new constant.
	 */
	static final String WIDGET_UPDATE_CAM1 = "com.javatechig.intent.action.UPDATE_CAM1";
	static final String WIDGET_UPDATE_CAM2 = "com.javatechig.intent.action.UPDATE_CAM2";
	static final String WIDGET_UPDATE_CAM3 = "com.javatechig.intent.action.UPDATE_CAM3";
	static final String WIDGET_UPDATE_CAM4 = "com.javatechig.intent.action.UPDATE_CAM4";
	static final String WIDGET_UPDATE_CAMALL = "com.javatechig.intent.action.UPDATE_CAMALL";
	/**
	 * ALARM1 to ALARM4 are separate strings from WIDGET_UPDATE_ALARM, so an exact string match on
	 * one never matches another.
	 */
	static final String WIDGET_UPDATE_ALARM1 = "com.javatechig.intent.action.UPDATE_ALARM1";
	static final String WIDGET_UPDATE_ALARM2 = "com.javatechig.intent.action.UPDATE_ALARM2";
	static final String WIDGET_UPDATE_ALARM3 = "com.javatechig.intent.action.UPDATE_ALARM3";
	static final String WIDGET_UPDATE_ALARM4 = "com.javatechig.intent.action.UPDATE_ALARM4";
	static final String WIDGET_UPDATE_SETTINGS = "com.javatechig.intent.action.UPDATE_SETTINGS";
	
	// Cam actions
	
	static final String WIDGET_UPDATE_POS1 = "com.javatechig.intent.action.UPDATE_POS1";
	static final String WIDGET_UPDATE_POS2 = "com.javatechig.intent.action.UPDATE_POS2";
	static final String WIDGET_UPDATE_POS3 = "com.javatechig.intent.action.UPDATE_POS3";
	static final String WIDGET_UPDATE_POS4 = "com.javatechig.intent.action.UPDATE_POS4";
	static final String WIDGET_UPDATE_IR = "com.javatechig.intent.action.UPDATE_IR";
	static final String WIDGET_UPDATE_REFRESH = "com.javatechig.intent.action.UPDATE_REFRESH";

}
