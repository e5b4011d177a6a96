/*
 * Drives the Add Alarm, Add Event and snooze-minutes screens under Robolectric with synthetic
 * touch events on their WheelViews, then checks what each screen shows and the result code and
 * extras it returns. tap and drag turn an item count into a finger position, taking one fifth of
 * the wheel's height as one item, and send the events through touch. touch idles the main looper
 * after every event, so the wheel's posted work runs before the next event or check. shown renders
 * the wheel and reads the current item's text from its adapter, and pick combines that lookup with
 * drag. Preferences under "CurioClock" are written before an activity is built, because the
 * screens read them while they are set up.
 */
package com.ZenmeLor.DAClock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.ZenmeLor.DAClock.Activities.AddNewAlarm;
import com.ZenmeLor.DAClock.Activities.AddNewEvent;
import com.ZenmeLor.DAClock.Activities.Settings;
import com.ZenmeLor.DAClock.Dialogs.MusicRingtone;
import com.ZenmeLor.DAClock.Dialogs.MyDialog;
import com.ZenmeLor.wheel.widget.WheelView;
import com.ZenmeLor.wheel.widget.adapters.AbstractWheelTextAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Add Alarm, Add Event and the snooze-minutes picker, driven through their wheels as a user would:
 * taps on the items around the centre one and drags.
 */
@RunWith(RobolectricTestRunner.class)
public class WheelScreensTest
{
	/**
	 * The Robolectric application, through which the tests write preferences and build intents;
	 * each test writes its preferences here before building the screen that reads them.
	 */
	private final Context app = RuntimeEnvironment.getApplication();

	@Before
	public void device()
	{
		// Runs before every test, so Host.install is in place before any screen is built.
		Host.install();
	}

	@Test
	public void newAlarmIn12HourFormOpensOnNowAndReturnsTheChosenTimeTypeAndDescription()
	{
		SimpleDateFormat clock = new SimpleDateFormat("h:mm a", Locale.US);
		String before = clock.format(new Date());
		Activity alarm = Robolectric.buildActivity(AddNewAlarm.class, new Intent(app, AddNewAlarm.class)).setup().get();
		WheelView hours = alarm.findViewById(R.id.hour12), mins = alarm.findViewById(R.id.mins12), ampm = alarm.findViewById(R.id.ampm);
		String opened = shown(hours) + ":" + shown(mins) + " " + shown(ampm);
		// The time is read before and after the screen opens, so the test still passes if the
		// minute turns during setup: with 7:59 PM before and 8:00 PM after, a screen showing 8:00
		// PM matches the second reading.
		assertTrue(opened, opened.equals(before) || opened.equals(clock.format(new Date())));
		assertEquals("Create Alarm", text(alarm, R.id.id_tv_AlarmsHeading));
		assertEquals("( Daily )", text(alarm, R.id.id_tv_AlarmTypeSelected));
		assertEquals("( Morning Bell )", text(alarm, R.id.id_tv_MusicRingToneSelected));

		// a tap on an item below or above the centre one selects it
		pick(hours, "5");
		// The hour wheel was just set to "5", so a tap two items below the centre lands on "7".
		tap(hours, 2);
		pick(mins, "06");
		// One item above "06" is "05", which gives the 7:05 asserted below.
		tap(mins, -1);
		// the am/pm wheel takes no taps (the screen gives it no click listener): it is dragged
		pick(ampm, "AM");
		pick(ampm, "PM");
		assertEquals("7:05 PM", shown(hours) + ":" + shown(mins) + " " + shown(ampm));
		repeat(alarm, "One Time");
		assertEquals("( One Time )", text(alarm, R.id.id_tv_AlarmTypeSelected));
		((EditText) alarm.findViewById(R.id.id_et_NewAlarmDescription)).setText("  Walk the dog ");
		alarm.findViewById(R.id.id_bt_CreateNewAlarm).performClick();

		// A new alarm comes back with result code 1; an edited one comes back with 2, as the edit
		// test shows.
		assertEquals(1, shadowOf(alarm).getResultCode());
		Bundle result = shadowOf(alarm).getResultIntent().getExtras();
		// 7 PM is passed as hour 19, the same value the 24-hour test uses, so both forms must
		// produce the same Time.
		assertEquals(Host.next(19, 5), result.getString("Time"));
		assertEquals("One Time", result.getString("Type"));
		assertEquals("Walk the dog", result.getString("Description"));
		assertEquals("Morning Bell", result.getString("AlarmToneName"));
		assertTrue(alarm.isFinishing());
	}

	@Test
	public void newAlarmIn24HourFormWrapsTheMinutesAndStopsTheHoursAtTheirEnds()
	{
		// The preference is committed before the activity is built, so the screen opens with its
		// hour24 and mins24 wheels.
		app.getSharedPreferences("CurioClock", 0).edit().putString("Format", "24").commit();
		SimpleDateFormat clock = new SimpleDateFormat("H:mm", Locale.US);
		String before = clock.format(new Date());
		Activity alarm = Robolectric.buildActivity(AddNewAlarm.class, new Intent(app, AddNewAlarm.class)).setup().get();
		WheelView hours = alarm.findViewById(R.id.hour24), mins = alarm.findViewById(R.id.mins24);
		String opened = shown(hours) + ":" + shown(mins);
		assertTrue(opened, opened.equals(before) || opened.equals(clock.format(new Date())));

		// the hour wheel does not wrap: a tap past its last or first item is ignored
		drag(hours, 30);
		assertEquals("23", shown(hours));
		tap(hours, 1);
		assertEquals("23", shown(hours));
		drag(hours, -30);
		assertEquals("0", shown(hours));
		tap(hours, -2);
		assertEquals("0", shown(hours));
		pick(hours, "19");
		// the minute wheel wraps both ways
		pick(mins, "00");
		// Traced from "00": one item up wraps to 59; two down from 59 gives 00, then 01; four up
		// from 01 gives 00, 59, 58, 57; eight down from 57 gives 58, 59, 00 to 05.
		tap(mins, -1);
		assertEquals("59", shown(mins));
		tap(mins, 2);
		assertEquals("01", shown(mins));
		drag(mins, -4);
		assertEquals("57", shown(mins));
		drag(mins, 8);
		assertEquals("05", shown(mins));
		repeat(alarm, "One Time");
		((EditText) alarm.findViewById(R.id.id_et_NewAlarmDescription)).setText("Train");
		alarm.findViewById(R.id.id_bt_CreateNewAlarm).performClick();

		assertEquals(1, shadowOf(alarm).getResultCode());
		Bundle result = shadowOf(alarm).getResultIntent().getExtras();
		// Same expected Time as the 12-hour test, because 19:05 and 7:05 PM are the same time.
		assertEquals(Host.next(19, 5), result.getString("Time"));
		assertEquals("One Time", result.getString("Type"));
		assertEquals("Train", result.getString("Description"));
	}

	@Test
	public void editedAlarmShowsItsTimeTypeAndToneAndReturnsResult2()
	{
		// With these extras the screen opens in edit form, showing this alarm instead of the
		// current time.
		Bundle b = new Bundle();
		b.putString("ID", "3");
		b.putString("Description", "Gym");
		b.putString("Time", "01/02/2020 00:30");
		b.putString("Type", "Daily");
		b.putString("Status", "Active");
		b.putString("AlarmToneSelection", "MobileLibrary");
		b.putString("AlarmToneName", "Chime");
		b.putString("AlarmToneLocation", "content://media/internal/audio/media/2");
		Activity alarm = Robolectric.buildActivity(AddNewAlarm.class, new Intent(app, AddNewAlarm.class).putExtras(b)).setup().get();
		assertEquals("Edit Alarm", text(alarm, R.id.id_tv_AlarmsHeading));
		// The stored 00:30 appears on the 12-hour wheels as 12:30 AM, so hour 0 maps to "12".
		assertEquals("12", shown(alarm.findViewById(R.id.hour12)));
		assertEquals("30", shown(alarm.findViewById(R.id.mins12)));
		assertEquals("AM", shown(alarm.findViewById(R.id.ampm)));
		assertEquals("( Daily )", text(alarm, R.id.id_tv_AlarmTypeSelected));
		assertEquals("( Chime )", text(alarm, R.id.id_tv_MusicRingToneSelected));
		assertEquals("Gym", text(alarm, R.id.id_et_NewAlarmDescription));

		// the tone button opens the tone picker on the alarm's tone; another tone comes back
		alarm.findViewById(R.id.id_bt_MusicRingtone).performClick();
		// getNextStartedActivity takes the intent that the tone button started, and the picker is
		// then built from that same intent.
		Intent toPicker = shadowOf(alarm).getNextStartedActivity();
		assertEquals(MusicRingtone.class.getName(), toPicker.getComponent().getClassName());
		// The picker receives the alarm's current tone name, which is why its spinner opens on
		// "Chime".
		assertEquals("Chime", toPicker.getStringExtra("AlarmToneName"));
		Activity picker = Robolectric.buildActivity(MusicRingtone.class, toPicker).setup().get();
		Spinner tones = picker.findViewById(R.id.id_sp_MobileRingTonesSelector);
		assertEquals("Chime", tones.getSelectedItem());
		// Item 0 of the spinner is "Morning Bell", as the label checked after the result shows.
		tones.setSelection(0);
		picker.findViewById(R.id.id_bt_SaveMusic).performClick();
		// Robolectric does not route one activity's result to another, so the picker's result is
		// handed to the alarm screen by hand, as the system would deliver it.
		shadowOf(alarm).receiveResult(toPicker, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
		assertEquals("( Morning Bell )", text(alarm, R.id.id_tv_MusicRingToneSelected));

		alarm.findViewById(R.id.id_bt_CreateNewAlarm).performClick();
		assertEquals(2, shadowOf(alarm).getResultCode());
		Bundle result = shadowOf(alarm).getResultIntent().getExtras();
		// The ID from the extras comes back unchanged, so the caller can tell which alarm was
		// edited.
		assertEquals("3", result.getString("ID"));
		assertEquals(Host.next(0, 30), result.getString("Time"));
		assertEquals("Daily", result.getString("Type"));
		assertEquals("Gym", result.getString("Description"));
		assertEquals("Morning Bell", result.getString("AlarmToneName"));
	}

	@Test
	public void workdaysAlarmMovesToTheNextWorkdayInTheStoredList()
	{
		Calendar day = Calendar.getInstance();
		day.add(Calendar.DATE, 5);
		// Weekday abbreviations five and two days ahead, in upper case; if today is Monday the
		// stored list is "SAT WED". Today is left out because 12:00 PM today may already be past.
		String fifth = new SimpleDateFormat("EEE", Locale.US).format(day.getTime()).toUpperCase();
		day.add(Calendar.DATE, -3);
		String second = new SimpleDateFormat("EEE", Locale.US).format(day.getTime()).toUpperCase();
		// The later day is listed first, so the test checks that the nearer workday is chosen
		// rather than the first one listed.
		app.getSharedPreferences("CurioClock", 0).edit().putString("Workdays", fifth + " " + second).commit();
		Activity alarm = Robolectric.buildActivity(AddNewAlarm.class, new Intent(app, AddNewAlarm.class)).setup().get();
		WheelView ampm = alarm.findViewById(R.id.ampm);
		pick(alarm.findViewById(R.id.hour12), "12");
		pick(alarm.findViewById(R.id.mins12), "00");
		// 12 PM is noon, which appears in the expected Time as "12:00".
		pick(ampm, "PM");
		repeat(alarm, "Workdays");
		alarm.findViewById(R.id.id_bt_CreateNewAlarm).performClick();

		assertEquals(1, shadowOf(alarm).getResultCode());
		Bundle result = shadowOf(alarm).getResultIntent().getExtras();
		// After the -3 step, day holds the date two days ahead, the nearer stored workday.
		assertEquals(new SimpleDateFormat("dd/MM/yyyy").format(day.getTime()) + " 12:00", result.getString("Time"));
		assertEquals("Workdays", result.getString("Type"));
	}

	@Test
	public void newEventReturnsTheChosenDateAndTimeAndTheTypedDescription()
	{
		app.getSharedPreferences("CurioClock", 0).edit().putString("Format", "24").commit();
		Activity event = Robolectric.buildActivity(AddNewEvent.class, new Intent(app, AddNewEvent.class)).setup().get();
		WheelView day = event.findViewById(R.id.day), month = event.findViewById(R.id.month), year = event.findViewById(R.id.year);
		Calendar now = Calendar.getInstance();
		// the year wheel lists this year and the next ten, and opens on this year
		assertEquals("" + now.get(Calendar.YEAR), shown(year));
		assertEquals("" + now.get(Calendar.DATE), shown(day));
		// One item up from this year shows next year.
		drag(year, 1);
		int nextYear = now.get(Calendar.YEAR) + 1;
		assertEquals("" + nextYear, shown(year));
		pick(month, "January");
		// Dragging down from January leaves it in place, so the month wheel does not wrap.
		drag(month, -1);
		assertEquals("January", shown(month));
		pick(month, "March");
		pick(day, "31");
		// a change of month gives the day wheel that month's days, and day 31 becomes 30 in April
		drag(month, 1);
		assertEquals("April", shown(month));
		// Day 31 was set in March; after the move to April the day wheel shows 30, and the drag
		// below confirms 30 is April's last item.
		assertEquals("30", shown(day));
		drag(day, 1);
		assertEquals("30", shown(day));
		// The 24-hour hour wheel shows "8" without a leading zero, but the returned time is
		// formatted as "08:45".
		pick(event.findViewById(R.id.hour24), "8");
		pick(event.findViewById(R.id.mins24), "45");
		((EditText) event.findViewById(R.id.id_et_NewEventDescription)).setText("Dentist");
		event.findViewById(R.id.id_bt_CreateNewEvent).performClick();

		assertEquals(1, shadowOf(event).getResultCode());
		Bundle result = shadowOf(event).getResultIntent().getExtras();
		assertEquals("30/04/" + nextYear + " 08:45", result.getString("EventTime"));
		assertEquals("Dentist", result.getString("EventDescription"));
		// No tone was chosen on this screen, yet the event still comes back with "Morning Bell".
		assertEquals("Morning Bell", result.getString("AlarmToneName"));
	}

	@Test
	public void snoozePickerFromSettingsShowsAndStoresTheMinutesItShows()
	{
		// Stored as a String before Settings opens, so the picker can open on "5".
		app.getSharedPreferences("CurioClock", 0).edit().putString("SnoozeTimer", "5").commit();
		Activity settings = Robolectric.buildActivity(Settings.class).setup().get();
		settings.findViewById(R.id.id_ST_rl_alarm_snoozetimer).performClick();
		Intent toPicker = shadowOf(settings).getNextStartedActivity();
		assertEquals(MyDialog.class.getName(), toPicker.getComponent().getClassName());
		Activity picker = Robolectric.buildActivity(MyDialog.class, toPicker).setup().get();
		WheelView minutes = picker.findViewById(R.id.numberpicker);
		assertEquals("Set time in minutes:", text(picker, R.id.id_tv_Title));
		assertEquals("5", shown(minutes));
		// Two items up from 5 gives 7.
		drag(minutes, 2);
		assertEquals("7", shown(minutes));
		picker.findViewById(R.id.id_bt_NP_Ok).performClick();
		// Settings stores the value only when the picker's result reaches it, so the result is
		// delivered here by hand before the preference is checked.
		shadowOf(settings).receiveResult(toPicker, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
		assertEquals("7", app.getSharedPreferences("CurioClock", 0).getString("SnoozeTimer", null));
	}

	/** The text of the wheel's current item, once the wheel is seen to draw an item in its centre band. */
	private static String shown(WheelView wheel)
	{
		// The whole wheel is drawn into an offscreen bitmap, to check that something is really
		// painted in its centre.
		Bitmap drawn = Bitmap.createBitmap(wheel.getWidth(), wheel.getHeight(), Bitmap.Config.ARGB_8888);
		wheel.draw(new Canvas(drawn));
		int inked = 0;
		// Scans the middle fifth of the height with a 2-pixel inset; with a 250-pixel wheel that
		// is rows 102 to 147. Only pixels with alpha above 0xC0 are counted.
		for (int y = wheel.getHeight() * 2 / 5 + 2; y < wheel.getHeight() * 3 / 5 - 2; y++)
			for (int x = 0; x < wheel.getWidth(); x++)
				inked += Color.alpha(drawn.getPixel(x, y)) > 0xC0 ? 1 : 0;
		assertTrue("the centre item is drawn", inked > 0);
		// The text comes from the adapter, not from the pixels, so the pixel check above only
		// proves that something opaque lies in the centre band.
		return ((AbstractWheelTextAdapter) wheel.getViewAdapter()).getItemText(wheel.getCurrentItem()).toString();
	}

	private static String text(Activity activity, int id)
	{
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** Taps the item that many places below (above, if negative) the centre one. */
	private static void tap(WheelView wheel, int items)
	{
		// One item is taken as one fifth of the height, which assumes five visible rows: with a
		// height of 250 and items 2, y = 125 + 100 = 225.
		float y = wheel.getHeight() / 2f + items * wheel.getHeight() / 5f;
		touch(wheel, MotionEvent.ACTION_DOWN, y);
		touch(wheel, MotionEvent.ACTION_UP, y);
	}

	/** Drags the wheel up by that many items (down, if negative), showing later (earlier) ones. */
	private static void drag(WheelView wheel, int items)
	{
		float y = wheel.getHeight() / 2f;
		touch(wheel, MotionEvent.ACTION_DOWN, y);
		for (int step = 1; step <= 4; step++)
			touch(wheel, MotionEvent.ACTION_MOVE, y - items * wheel.getHeight() / 5f * step / 4);
		touch(wheel, MotionEvent.ACTION_UP, y - items * wheel.getHeight() / 5f);
	}

	private static void touch(WheelView wheel, int action, float y)
	{
		long t = SystemClock.uptimeMillis();
		// Down time and event time are the same, x is the horizontal middle of the wheel, and meta
		// state is 0.
		MotionEvent e = MotionEvent.obtain(t, t, action, wheel.getWidth() / 2f, y, 0);
		wheel.dispatchTouchEvent(e);
		e.recycle();
		// Runs whatever the event posted to the main looper, so the wheel has settled before the
		// next event or check.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Drags the item showing that text to the centre. */
	private static void pick(WheelView wheel, String item)
	{
		int target = 0;
		// Searches from index 0 for the first item with matching text, so duplicate texts resolve
		// to the lowest index.
		while (!((AbstractWheelTextAdapter) wheel.getViewAdapter()).getItemText(target).toString().equals(item))
			target++;
		// The drag is the plain index difference, not the shortest way round on a wrapping wheel:
		// from minute 57 to "00" it is 57 items down.
		drag(wheel, target - wheel.getCurrentItem());
		assertEquals(item, shown(wheel));
	}

	/** Chooses the alarm type from the Repeat button's menu. */
	private static void repeat(Activity alarm, String type)
	{
		alarm.findViewById(R.id.id_bt_RepeatAlarm).performClick();
		// The dialog the Repeat button just opened is the latest one, and its list holds the
		// types.
		ListView menu = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
		for (int i = 0; i < menu.getAdapter().getCount(); i++)
			if (menu.getAdapter().getItem(i).toString().equals(type))
				menu.performItemClick(null, i, i);
		// Lets the item click take effect before the type label is checked.
		shadowOf(Looper.getMainLooper()).idle();
	}
}
