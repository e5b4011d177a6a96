/*
 * Holds shared strings: broadcast action names, the clock preferences file name and its weather
 * keys, the per-alarm and event field keys, two location-method values and a request code.
 */
package com.ZenmeLor.DAClock;

public class Constants
{
	public static final String AlarmRefresh = "AlarmRefereshAction";
	public static final String MyAlarmAction = "MyDigitalAlarmClockAlarmAction";
	public static final String WidgetUpdateBroadCast = "DigitalClockWidgetUpdateBroadCast";
	public static final String WidgetDeleteBroadCast = "DigitalClockWidgetDeleteBroadCast";
	/**
	 * Name of the preferences file that the widget reads for font, color, 12/24 format, seconds,
	 * date, weather values and the "Settings" flag.
	 */
	public static final String CLOCK_PREFS = "CurioClock";
	public static final String PREF_LOCATION_METHOD = "LocationMethod";
	public static final String PREF_LAST_LOCATION = "LastLoc";
	public static final String PREF_USE_LOCATION = "UseLoc";
	public static final String PREF_CONDITION = "Condition";
	public static final String PREF_TEMPC = "TemperatureC";
	public static final String PREF_TEMPF = "TemperatureF";
	public static final String PREF_CITY = "City";
	public static final String DefaultTemperature = "-1";

	public static final String Key_AlarmStatus = "Status";
	public static final String Key_AlarmDescription = "Description";
	public static final String Key_AlarmTypeSelected = "Type";
	/**
	 * The widget reads this key from the "AlarmIPC" preferences. An empty or missing value means
	 * no alarm is set, and the plus icon is shown instead of the alarm icon.
	 */
	public static final String Key_AlarmTime = "Time";
	public static final String Key_AlarmID = "ID";
	public static final String Key_AlarmToneSelection  = "AlarmToneSelection";
	public static final String Key_AlarmToneName = "AlarmToneName";
	public static final String Key_AlarmToneLocation = "AlarmToneLocation";
	public static final String Key_EventTime = "EventTime";
	public static final String Key_EventDescription = "EventDescription";
	
	public static final String AUTOMATIC = "Automatic";
	public static final String MANUAL = "Manual";
	public static final int REQCODE_CAPTCHA = 78541;
}
