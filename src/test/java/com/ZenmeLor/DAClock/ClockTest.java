/*
 * Checks the main clock screen under Robolectric. Each check launches DigitalClock from the
 * package's launch intent, compares the views with the host's Calendar, and advances the main
 * looper to watch the display tick. Touches and menu clicks are replayed on the same screen.
 * Preferences in CurioClock and appirater are committed before a launch so the new screen reads
 * them. Host.finishBackgroundWork runs after each test.
 */
package com.ZenmeLor.DAClock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.view.MotionEvent;
import android.widget.TextView;

import com.ZenmeLor.DAClock.Activities.DigitalClock;
import com.ZenmeLor.DAClock.Activities.HelpFlipper;
import com.ZenmeLor.DAClock.Activities.ManageAlarms;
import com.ZenmeLor.DAClock.Activities.ManageEvents;
import com.ZenmeLor.DAClock.Activities.ManagePlaylist;
import com.ZenmeLor.DAClock.Activities.Settings;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class ClockTest
{
	private Context context;

	@Before
	public void setUp()
	{
		context = RuntimeEnvironment.getApplication();
		Host.install();
	}

	/** The weather and location threads of a clock that ran on end with its test, not in the next one. */
	@After
	public void tearDown() throws InterruptedException
	{
		Host.finishBackgroundWork();
	}

	/** Starts the app as the launcher does. */
	private DigitalClock launch()
	{
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		// Proves that the launcher entry is DigitalClock.
		assertEquals(DigitalClock.class.getName(), intent.getComponent().getClassName());
		DigitalClock clock = Robolectric.buildActivity(DigitalClock.class, intent).setup().get();
		// Idling runs the work the launch posted, so the views hold the current time before they
		// are read.
		ShadowLooper.idleMainLooper();
		return clock;
	}

	private SharedPreferences prefs()
	{
		return context.getSharedPreferences("CurioClock", Context.MODE_PRIVATE);
	}

	private static String text(DigitalClock clock, int id)
	{
		return ((TextView) clock.findViewById(id)).getText().toString();
	}

	private static String twoDigits(int n)
	{
		return n < 10 ? "0" + n : "" + n;
	}

	/** What the clock shows of the time and date: hour, minute, AM/PM or "", date and the marked day. */
	private static String shown(DigitalClock clock)
	{
		Spanned days = (Spanned) ((TextView) clock.findViewById(R.id.id_DC_tv_days)).getText();
		// The week strip starts on Saturday. Exactly one day is bold, and that span is cut out
		// below as the current day.
		assertEquals("SAT SUN MON TUE WED THU FRI", days.toString());
		StyleSpan[] bold = days.getSpans(0, days.length(), StyleSpan.class);
		assertEquals(1, bold.length);
		TextView ampm = (TextView) clock.findViewById(R.id.id_DC_tv_Digital_Clock_AMPM);
		// Built as "hour:minute ampm date DAY", with a blank ampm when it is hidden, the same
		// shape expected() makes, so whole strings can be compared.
		return text(clock, R.id.id_DC_tv_Digital_Clock_hour) + ":" + text(clock, R.id.id_DC_tv_Digital_Clock_minute)
				+ " " + (ampm.isShown() ? ampm.getText() : "") + " " + text(clock, R.id.id_DC_tv_date)
				+ " " + days.subSequence(days.getSpanStart(bold[0]), days.getSpanEnd(bold[0]));
	}

	private static String expected(Calendar at, boolean twelveHour)
	{
		// Calendar.HOUR is 0 at noon and midnight, which shows as 12. So 00:30 gives "12:30 AM" in
		// 12-hour form and "00:30" with HOUR_OF_DAY.
		int hour = twelveHour ? (at.get(Calendar.HOUR) == 0 ? 12 : at.get(Calendar.HOUR)) : at.get(Calendar.HOUR_OF_DAY);
		// The month name follows the default locale, while the day name is forced to English and
		// upper case, for example "SAT".
		return twoDigits(hour) + ":" + twoDigits(at.get(Calendar.MINUTE)) + " " + (twelveHour ? (at.get(Calendar.AM_PM) == 0 ? "AM" : "PM") : "")
				+ " " + new SimpleDateFormat("dd MMM, yyyy").format(at.getTime())
				+ " " + new SimpleDateFormat("EEE", Locale.ENGLISH).format(at.getTime()).toUpperCase(Locale.ENGLISH);
	}

	/** Launches the clock and checks it shows the host's time as of its start (or of just after). */
	private void assertShowsTheHostTime(boolean twelveHour)
	{
		Calendar before = Calendar.getInstance();
		DigitalClock clock = launch();
		String shown = shown(clock);
		String after = expected(Calendar.getInstance(), twelveHour);
		// Two readings, one taken before the launch and one after, let the test pass even when the
		// minute or the day turns during the launch.
		assertTrue(shown + " vs " + after, shown.equals(expected(before, twelveHour)) || shown.equals(after));
	}

	@Test
	public void showsTheHostTimeIn12And24HourFormWithDaysAndDate()
	{
		assertShowsTheHostTime(true);
		// commit writes synchronously, so the second launch reads "24".
		prefs().edit().putString("Format", "24").commit();
		assertShowsTheHostTime(false);
	}

	@Test
	public void advancesWithSecondsShownAndHidden()
	{
		DigitalClock clock = launch();
		TextView seconds = (TextView) clock.findViewById(R.id.id_DC_tv_Digital_Clock_second);
		// Cleared to "--", so the check passes only if a tick rewrote it.
		seconds.setText("--");
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		String shown = seconds.getText().toString();
		int second = Calendar.getInstance().get(Calendar.SECOND);
		// Either the current second or the one before is accepted, since the real second may turn
		// after the tick; (second + 59) % 60 maps 0 to 59.
		assertTrue(shown, shown.equals(twoDigits(second)) || shown.equals(twoDigits((second + 59) % 60)));

		prefs().edit().putBoolean("ShowSeconds", false).commit();
		clock = launch();
		assertFalse(clock.findViewById(R.id.id_DC_tv_Digital_Clock_second).isShown());
		TextView minutes = (TextView) clock.findViewById(R.id.id_DC_tv_Digital_Clock_minute);
		minutes.setText("--");
		// A 60-second advance makes the minute-only display tick at least once.
		ShadowLooper.idleMainLooper(60, TimeUnit.SECONDS);
		assertEquals(twoDigits(Calendar.getInstance().get(Calendar.MINUTE)), minutes.getText().toString());
	}

	@Test
	public void menuAndCornerIconsOpenTheirScreens()
	{
		DigitalClock clock = launch();
		int[] items = { R.id.id_menu_ManageAlarms, R.id.id_menu_ManageEvents, R.id.id_menu_ManagePlaylist, R.id.id_menu_Settings };
		Class<?>[] screens = { ManageAlarms.class, ManageEvents.class, ManagePlaylist.class, Settings.class };
		for (int i = 0; i < items.length; i++)
		{
			// clickMenuItem returns true only when the item was handled.
			assertTrue(shadowOf(clock).clickMenuItem(items[i]));
			assertEquals(screens[i].getName(), shadowOf(clock).getNextStartedActivity().getComponent().getClassName());
		}
		int[] icons = { R.id.id_iv_InfoIcon, R.id.id_iv_SettingsIcon, R.id.id_iv_AddIcon };
		Class<?>[] opened = { HelpFlipper.class, Settings.class, ManageAlarms.class };
		for (int i = 0; i < icons.length; i++)
		{
			assertTrue(clock.findViewById(icons[i]).performClick());
			assertEquals(opened[i].getName(), shadowOf(clock).getNextStartedActivity().getComponent().getClassName());
		}
	}

	@Test
	public void atMidnightTheRunningClockTurnsTo12AMAndTheSettingsPreviewShows12() throws InterruptedException
	{
		TimeZone host = TimeZone.getDefault();
		try
		{
			// A zone where it is now 11:59 PM, then one a minute on, with the test done before the minute turns.
			if (Calendar.getInstance().get(Calendar.SECOND) >= 55)
			{
				// At 55 seconds or later, a 6-second sleep carries into the next minute, leaving
				// close to a full minute for the test.
				Thread.sleep(6000);
			}
			// 23 * 60 + 59 = 1439 minutes into the day, which is 11:59 PM.
			TimeZone.setDefault(zoneWhereItIsNow(23 * 60 + 59));
			prefs().edit().putBoolean("ShowSeconds", false).commit();
			DigitalClock clock = launch();
			assertEquals("11", text(clock, R.id.id_DC_tv_Digital_Clock_hour));
			assertEquals("PM", text(clock, R.id.id_DC_tv_Digital_Clock_AMPM));

			// Switching to a zone where it is midnight means the next minute tick reads 12 AM.
			TimeZone.setDefault(zoneWhereItIsNow(0));
			ShadowLooper.idleMainLooper(60, TimeUnit.SECONDS);
			assertEquals("12", text(clock, R.id.id_DC_tv_Digital_Clock_hour));
			assertEquals("AM", text(clock, R.id.id_DC_tv_Digital_Clock_AMPM));

			clock.findViewById(R.id.id_iv_SettingsIcon).performClick();
			Settings settings = Robolectric.buildActivity(Settings.class, shadowOf(clock).getNextStartedActivity()).setup().get();
			ShadowLooper.idleMainLooper();
			assertEquals("12", ((TextView) settings.findViewById(R.id.id_ST_tv_Digital_Clock_hour)).getText().toString());
		}
		finally
		{
			// The host zone is restored even on failure, so later tests see the real local time.
			TimeZone.setDefault(host);
		}
	}

	private static TimeZone zoneWhereItIsNow(int minuteOfDay)
	{
		Calendar utc = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
		// Takes the target minute minus the current UTC minute of day and brings the result into
		// -720 to 719. Example: UTC 10:00 (600) and target 1439 give ((839 % 1440) + 2160) % 1440
		// - 720 = -601, so the zone is GMT-10:01.
		int offset = ((minuteOfDay - utc.get(Calendar.HOUR_OF_DAY) * 60 - utc.get(Calendar.MINUTE)) % 1440 + 1440 + 720) % 1440 - 720;
		// Builds a custom GMT±hh:mm zone id from the offset in minutes.
		return TimeZone.getTimeZone(String.format(Locale.ENGLISH, "GMT%s%02d:%02d", offset < 0 ? "-" : "+", Math.abs(offset) / 60, Math.abs(offset) % 60));
	}

	private static void swipe(DigitalClock clock, float fromY, float toY)
	{
		long t = SystemClock.uptimeMillis();
		clock.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 200, fromY, 0));
		for (int step = 1; step <= 10; step++)
		{
			// Ten moves 20 ms apart along a fixed x of 200, so only the vertical distance changes.
			clock.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * step, MotionEvent.ACTION_MOVE, 200, fromY + (toY - fromY) * step / 10, 0));
		}
		clock.dispatchTouchEvent(MotionEvent.obtain(t, t + 220, MotionEvent.ACTION_UP, 200, toY, 0));
	}

	@Test
	public void verticalSwipeChangesTheWindowBrightness()
	{
		DigitalClock clock = launch();
		swipe(clock, 500, 200);
		float top = clock.getWindow().getAttributes().screenBrightness;
		// An upward swipe from 500 to 200 takes the brightness to full, 1.
		assertEquals(1f, top, 0.001f);

		swipe(clock, 200, 500);
		float lowered = clock.getWindow().getAttributes().screenBrightness;
		// A downward swipe lowers the brightness but not below 0.1.
		assertTrue("down lowers: " + lowered, lowered < top && lowered >= 0.1f);

		swipe(clock, 500, 400);
		float raised = clock.getWindow().getAttributes().screenBrightness;
		assertTrue("up raises: " + raised, raised > lowered);
	}

	private SharedPreferences rating(long launches, long daysAgo)
	{
		SharedPreferences prefs = context.getSharedPreferences("appirater", 0);
		// daysAgo is a long, so the whole product is computed in long and cannot overflow int; 24
		// * 3600 * 1000 is one day in milliseconds.
		prefs.edit().putLong("launch_count", launches).putLong("date_firstlaunch", System.currentTimeMillis() - daysAgo * 24 * 3600 * 1000).commit();
		return prefs;
	}

	private Dialog rateDialogAtLaunch()
	{
		// The reset keeps a dialog from an earlier launch from being taken as this launch's.
		ShadowDialog.reset();
		launch();
		Dialog dialog = ShadowDialog.getLatestDialog();
		return dialog != null && dialog.isShowing() ? dialog : null;
	}

	@Test
	public void rateDialogAppearsPastItsThresholdsAndEachButtonDoesItsPart()
	{
		rating(5, 4);
		assertNull("too few launches", rateDialogAtLaunch());
		// Five launches fail even after 4 days, and six launches fail after 1 day; six launches
		// after 4 days is the first pair that shows the dialog.
		rating(6, 1);
		assertNull("too few days", rateDialogAtLaunch());

		rating(6, 4);
		Dialog dialog = rateDialogAtLaunch();
		assertNotNull(dialog);
		dialog.findViewById(R.id.rateLater).performClick();
		assertFalse(dialog.isShowing());
		assertNull("remind later starts the count again", rateDialogAtLaunch());

		rating(6, 4);
		dialog = rateDialogAtLaunch();
		dialog.findViewById(R.id.rate).performClick();
		// The rate button opens a VIEW intent for the app's store page through the application.
		Intent store = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals("market://details?id=com.ZenmeLor.DAClock", store.getDataString());
		// Values far past both thresholds still show no dialog once the app has been rated.
		rating(100, 100);
		assertNull("rated: never asks again", rateDialogAtLaunch());

		// Clearing the preferences removes the rated state, so the no-thanks case starts afresh.
		context.getSharedPreferences("appirater", 0).edit().clear().commit();
		rating(6, 4);
		rateDialogAtLaunch().findViewById(R.id.cancel).performClick();
		rating(100, 100);
		assertNull("no thanks: never asks again", rateDialogAtLaunch());
	}
}
