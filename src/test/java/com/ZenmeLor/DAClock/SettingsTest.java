/*
 * Robolectric tests that drive the Settings activity and the MyDialog activities it starts for a
 * result, checking what each control writes to the "CurioClock" preferences and how the on-screen
 * preview follows. Each test opens Settings through open(), which keeps the ActivityController so
 * a test can later drive the rest of its lifecycle. dialog() clicks a row, takes the intent
 * Settings started for a result, builds MyDialog from it and remembers that intent in asked.
 * giveBack() then hands the dialog's result code and intent back to Settings, so every giveBack()
 * must follow the dialog() that opened the same dialog. idle() drains the main looper after each
 * step so that posted work has run before the asserts.
 */
package com.ZenmeLor.DAClock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.ZenmeLor.DAClock.Activities.DigitalClock;
import com.ZenmeLor.DAClock.Activities.Settings;
import com.ZenmeLor.DAClock.Dialogs.MyDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.List;

/** Jobs 11, 12 and 17: the Settings screen, its MyDialog pickers and the colour picker. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest
{
	/**
	 * Mode 0 is MODE_PRIVATE; the same preference file is read back by every assert, so these
	 * fields stay tied to the test application.
	 */
	private final Application app = RuntimeEnvironment.getApplication();
	private final SharedPreferences prefs = app.getSharedPreferences("CurioClock", 0);
	/**
	 * Set by open(); the leaving test uses it to pause, stop and destroy the Settings screen.
	 */
	private ActivityController<Settings> controller;
	/**
	 * The request intent of the dialog opened last; giveBack() delivers the result against it.
	 */
	private Intent asked;

	@Test
	public void fromTheClockEveryToggleRowFlipsStoresAndThePreviewFollows()
	{
		// Settings is reached here as a user would reach it: the launcher's clock is built, its
		// settings icon is clicked, and Settings is built from the intent the clock started.
		Host.install();
		Intent launch = app.getPackageManager().getLaunchIntentForPackage("com.ZenmeLor.DAClock");
		Activity clock = Robolectric.buildActivity(DigitalClock.class, launch).setup().get();
		clock.findViewById(R.id.id_iv_SettingsIcon).performClick();
		Intent started = shadowOf(clock).getNextStartedActivity();
		assertEquals(Settings.class.getName(), started.getComponent().getClassName());
		Settings s = open(started);
		// The "Settings" flag is true while the screen is open; the leaving test checks that it
		// turns false after destroy.
		assertTrue(prefs.getBoolean("Settings", false));

		// row, its box, the preference, the preview view that shows or hides with it (0: none)
		Object[][] rows = {
			{ R.id.id_ST_rl_clock_showseconds, R.id.id_ST_cb_ShowSeconds, "ShowSeconds", R.id.id_ST_tv_Digital_Clock_second },
			{ R.id.id_ST_rl_clock_showdate, R.id.id_ST_cb_ShowDate, "ShowDate", R.id.id_ST_tv_date },
			{ R.id.id_ST_rl_clock_showdays, R.id.id_ST_cb_ShowDays, "ShowDays", R.id.id_ST_tv_days },
			{ R.id.id_ST_rl_showweather, R.id.id_ST_cb_ShowWeather, "ShowWeather", R.id.id_ST_ll_Weather },
			{ R.id.id_ST_rl_alarm_captcha, R.id.id_ST_cb_alarm_captcha, "Captcha", 0 },
			{ R.id.id_ST_rl_alarm_snooze, R.id.id_ST_cb_alarm_snooze, "Snooze", 0 },
			{ R.id.id_ST_rl_AutoSnooze, R.id.id_ST_cb_AutoSnooze, "AutoSnooze", 0 },
			{ R.id.id_ST_rl_alarm_vibration, R.id.id_ST_cb_alarm_vibration, "Vibration", 0 } };
		// Each row is clicked twice, first expecting false and then true, so every box must start
		// ticked. The preference is read with the opposite default, so a missing key fails. For
		// example, ShowSeconds starts ticked; the first click stores false and hides the seconds
		// preview, and the second stores true and shows it again.
		for (Object[] row : rows)
		{
			CheckBox cb = (CheckBox) s.findViewById((Integer) row[1]);
			for (boolean expected : new boolean[] { false, true })
			{
				assertEquals(row[2].toString(), !expected, cb.isChecked());
				// The click goes to the row, not the box; the row's handler is what flips the box
				// and stores the value.
				s.findViewById((Integer) row[0]).performClick();
				idle();
				assertEquals(row[2].toString(), expected, cb.isChecked());
				assertEquals(row[2].toString(), expected, prefs.getBoolean(row[2].toString(), !expected));
				// A 0 in the last column marks a row with no preview view to check.
				if ((Integer) row[3] != 0)
					assertEquals(row[2].toString(), expected ? View.VISIBLE : View.INVISIBLE, s.findViewById((Integer) row[3]).getVisibility());
			}
		}
		// Weather off also locks its controls; snooze off locks the snooze minutes row.
		s.findViewById(R.id.id_ST_rl_showweather).performClick();
		// After the loop every box is ticked again, so one more click turns weather and snooze
		// off.
		s.findViewById(R.id.id_ST_rl_alarm_snooze).performClick();
		assertFalse(s.findViewById(R.id.id_ST_bt_UpdateWeatherNow).isEnabled());
		assertFalse(s.findViewById(R.id.id_ST_rb_ShowWeatherFarenheight).isEnabled());
		assertFalse(s.findViewById(R.id.id_ST_rl_alarm_snoozetimer).isEnabled());
	}

	@Test
	public void hourAndTemperatureFormatsStoreTheirWordsAndThePreviewFollows()
	{
		// The preview line is built from these stored values as "City, Condition,
		// temperature°unit". Celsius is the default unit, since 20°C shows before any format is
		// picked.
		prefs.edit().putString("City", "Paris").putString("Condition", "Sunny").putString("TemperatureC", "20").putString("TemperatureF", "68").commit();
		Settings s = open(null);
		TextView weather = (TextView) s.findViewById(R.id.id_ST_tv_CityNCondition);
		assertEquals("Paris, Sunny, 20\u00B0C", weather.getText().toString());

		// "24" hides the AM/PM block and "12" shows it again.
		s.findViewById(R.id.id_ST_rb_24hour).performClick();
		idle();
		assertEquals("24", prefs.getString("Format", ""));
		assertEquals(View.INVISIBLE, s.findViewById(R.id.id_ST_ll_AMPM).getVisibility());
		s.findViewById(R.id.id_ST_rb_12hour).performClick();
		idle();
		assertEquals("12", prefs.getString("Format", ""));
		assertEquals(View.VISIBLE, s.findViewById(R.id.id_ST_ll_AMPM).getVisibility());

		// The words are stored with their spelling as it stands ("Farenheight", "Celcius"), and
		// the preview switches between the stored F and C values without any conversion.
		s.findViewById(R.id.id_ST_rb_ShowWeatherFarenheight).performClick();
		idle();
		assertEquals("Farenheight", prefs.getString("WeatherFormat", ""));
		assertEquals("Paris, Sunny, 68\u00B0F", weather.getText().toString());
		s.findViewById(R.id.id_ST_rb_ShowWeatherCelcius).performClick();
		idle();
		assertEquals("Celcius", prefs.getString("WeatherFormat", ""));
		assertEquals("Paris, Sunny, 20\u00B0C", weather.getText().toString());
	}

	@Test
	public void fontAndBackgroundPickersKeepTheFreeVersionLimits()
	{
		// The third font is preset, so row 2 must carry the selected mark when the dialog opens.
		prefs.edit().putString("Font", "DejaVuSerif.ttf").commit();
		Settings s = open(null);
		MyDialog d = dialog(s, R.id.id_ST_rl_clock_font);
		ViewGroup rows = (ViewGroup) d.findViewById(R.id.id_ll_Container);
		assertEquals(3, rows.getChildCount());
		assertEquals(View.VISIBLE, rows.getChildAt(2).findViewById(R.id.id_iv_selected).getVisibility());
		// Rows 1 and 2 are locked. A click only raises the free-version toast and leaves the
		// dialog open.
		for (int i = 1; i < 3; i++)
		{
			assertEquals(View.VISIBLE, rows.getChildAt(i).findViewById(R.id.id_iv_locked).getVisibility());
			rows.getChildAt(i).performClick();
			assertEquals("Action not allowed in Free version.", ShadowToast.getTextOfLatestToast());
			assertFalse(d.isFinishing());
		}
		// Row 0 is free; choosing it finishes the dialog, and the returned result stores
		// "DS-DIGI.ttf".
		rows.getChildAt(0).performClick();
		giveBack(s, d);
		assertEquals("DS-DIGI.ttf", prefs.getString("Font", ""));

		d = dialog(s, R.id.id_ST_rl_clock_background);
		rows = (ViewGroup) d.findViewById(R.id.id_ll_Container);
		assertEquals(6, rows.getChildCount());
		// Clearing the toast record makes the next toast check depend only on the background
		// dialog.
		ShadowToast.reset();
		// The first four backgrounds are free and index 4 is locked.
		for (int i = 0; i < 4; i++)
			assertEquals(View.GONE, rows.getChildAt(i).findViewById(R.id.id_iv_locked).getVisibility());
		rows.getChildAt(4).performClick();
		assertEquals("Action not allowed in Free version.", ShadowToast.getTextOfLatestToast());
		assertFalse(d.isFinishing());
		// Picking index 3 stores BackgroundIndex 3 and paints the Settings panel #3E2723 once the
		// result is handed back.
		rows.getChildAt(3).performClick();
		giveBack(s, d);
		assertEquals(3, prefs.getInt("BackgroundIndex", -1));
		assertEquals(Color.parseColor("#3E2723"), ((ColorDrawable) s.findViewById(R.id.id_ST_ll_AllStuff).getBackground()).getColor());
	}

	@Test
	public void colourPickerStoresThePickedColourAndCancelKeepsIt()
	{
		Settings s = open(null);
		s.findViewById(R.id.id_ST_rl_clock_color).performClick();
		Dialog picker = ShadowDialog.getLatestDialog();
		// The palette view and the two buttons below are found by fixed numeric ids inside the
		// picker dialog, which is fetched as the latest dialog shown.
		View palette = picker.findViewById(0x0C010001);
		// Each touch is a single ACTION_DOWN; the first places the hue and the second sets
		// saturation and value.
		touch(palette, 0, 10);      // hue 0: red
		touch(palette, 255, 40);    // full saturation and value
		// Confirming closes the picker, stores the colour under "Color" and recolours the hour and
		// date previews.
		picker.findViewById(0x0C010003).performClick();
		idle();
		assertFalse(picker.isShowing());
		assertEquals(Color.RED, prefs.getInt("Color", 0));
		assertEquals(Color.RED, ((TextView) s.findViewById(R.id.id_ST_tv_Digital_Clock_hour)).getCurrentTextColor());
		assertEquals(Color.RED, ((TextView) s.findViewById(R.id.id_ST_tv_date)).getCurrentTextColor());

		s.findViewById(R.id.id_ST_rl_clock_color).performClick();
		picker = ShadowDialog.getLatestDialog();
		touch(picker.findViewById(0x0C010001), 0, 40 + 255);   // black
		// This button dismisses the picker without storing anything, so "Color" stays red even
		// though black was touched.
		picker.findViewById(0x0C010004).performClick();
		idle();
		assertFalse(picker.isShowing());
		assertEquals(Color.RED, prefs.getInt("Color", 0));
	}

	@Test
	public void stickDialogKeepsItsChoiceOnReturn()
	{
		Settings s = open(null);
		// With nothing stored, Portrait is ticked. Each pass ticks the choice the previous pass
		// left unticked: first Landscape is picked and stored, then Portrait.
		for (String choice : new String[] { "Landscape", "Portrait" })
		{
			MyDialog d = dialog(s, R.id.id_ST_rl_clock_stick);
			// The box of the stored (or default) position is ticked, the other not.
			assertEquals(choice.equals("Landscape"), checked(d, R.id.id_cb_Portrait));
			assertEquals(choice.equals("Portrait"), checked(d, R.id.id_cb_Landscape));
			d.findViewById(choice.equals("Landscape") ? R.id.id_rl_clock_landscape : R.id.id_rl_clock_portrait).performClick();
			d.findViewById(R.id.id_bt_Stick_Ok).performClick();
			giveBack(s, d);
			assertEquals(choice, prefs.getString("Stick", ""));
		}
		// After the loop "Portrait" is stored, so a fresh dialog ticks Portrait only.
		MyDialog d = dialog(s, R.id.id_ST_rl_clock_stick);
		assertTrue(checked(d, R.id.id_cb_Portrait));
		assertFalse(checked(d, R.id.id_cb_Landscape));
	}

	@Test
	public void intervalDialogsStoreMinutesAndAutoRefreshOffReturnsNothing()
	{
		Settings s = open(null);
		int[] buttons = { R.id.id_rb_halfhour, R.id.id_rb_onehour, R.id.id_rb_twohour, R.id.id_rb_sixhour, R.id.id_rb_tvelvehour, R.id.id_rb_twentyfourhour, R.id.id_rb_oneweek };
		String[] minutes = { "30", "60", "120", "360", "720", "1440", "10080" };
		Object[][] kinds = { { R.id.id_ST_rl_update_weathersettings, "Weather" }, { R.id.id_ST_rl_update_locationsettings, "Location" } };
		for (Object[] kind : kinds)
		{
			// Each dialog must show the interval stored by the previous pass checked, and half an
			// hour the first time. For example, i = 2 expects one hour checked, then picks two
			// hours and stores "120".
			for (int i = 0; i < buttons.length; i++)
			{
				MyDialog d = dialog(s, (Integer) kind[0]);
				assertEquals(kind[1] + "Time", i == 0 ? R.id.id_rb_halfhour : buttons[i - 1], ((RadioGroup) d.findViewById(R.id.id_rg_time)).getCheckedRadioButtonId());
				d.findViewById(buttons[i]).performClick();
				d.findViewById(R.id.id_bt_Time_Ok).performClick();
				giveBack(s, d);
				assertEquals(minutes[i], prefs.getString(kind[1] + "Time", ""));
			}
			MyDialog d = dialog(s, (Integer) kind[0]);
			assertTrue(checked(d, R.id.id_cb_AutoRefresh));
			// Unticking automatic refresh disables the interval buttons. OK then finishes with
			// result code 0 and no intent, yet the "Refresh" flag still ends up false, and the
			// interval keeps the last stored value.
			d.findViewById(R.id.id_rl_time_automaticrefresh).performClick();
			assertFalse(d.findViewById(R.id.id_rb_onehour).isEnabled());
			d.findViewById(R.id.id_bt_Time_Ok).performClick();
			assertEquals(0, shadowOf(d).getResultCode());
			assertNull(shadowOf(d).getResultIntent());
			giveBack(s, d);
			assertFalse(prefs.getBoolean(kind[1] + "Refresh", true));
			assertEquals("10080", prefs.getString(kind[1] + "Time", ""));
			d = dialog(s, (Integer) kind[0]);
			assertFalse(checked(d, R.id.id_cb_AutoRefresh));
			assertFalse(d.findViewById(R.id.id_rb_halfhour).isEnabled());
		}
	}

	@Test
	public void workdaysStoreTheTickedDaysOrElseTheWeekdays()
	{
		Settings s = open(null);
		MyDialog d = dialog(s, R.id.id_ST_rl_alarm_workdays);
		// Days are stored in the order they were ticked, each followed by a space, so Saturday
		// then Tuesday gives "SAT TUE ".
		d.findViewById(R.id.id_rl_saturday).performClick();
		d.findViewById(R.id.id_rl_tuesday).performClick();
		d.findViewById(R.id.id_bt_Workdays_Ok).performClick();
		giveBack(s, d);
		assertEquals("SAT TUE ", prefs.getString("Workdays", ""));

		d = dialog(s, R.id.id_ST_rl_alarm_workdays);
		assertTrue(checked(d, R.id.id_cb_saturday));
		assertTrue(checked(d, R.id.id_cb_tuesday));
		assertFalse(checked(d, R.id.id_cb_monday));
		// Unticking both leaves no day ticked. The stored value then falls back to the five
		// weekdays, without a trailing space.
		d.findViewById(R.id.id_rl_saturday).performClick();
		d.findViewById(R.id.id_rl_tuesday).performClick();
		d.findViewById(R.id.id_bt_Workdays_Ok).performClick();
		giveBack(s, d);
		assertEquals("MON TUE WED THU FRI", prefs.getString("Workdays", ""));
	}

	@Test
	public void typedLocationIsStoredAndShownAndABlankOneIsRefused()
	{
		Settings s = open(null);
		RadioButton useThis = (RadioButton) s.findViewById(R.id.id_ST_rb_loc_use_this);
		// Clicking the radio button alone sets LocationMethod to "Manual" and disables the
		// update-interval row, before any result comes back.
		MyDialog d = dialog(s, R.id.id_ST_rb_loc_use_this);
		assertEquals("Manual", prefs.getString("LocationMethod", ""));
		assertFalse(s.findViewById(R.id.id_ST_rl_update_locationsettings).isEnabled());
		((EditText) d.findViewById(R.id.id_et_UseLocation)).setText("  Berlin ");
		// The typed "  Berlin " is trimmed to "Berlin", which is stored as both UseLoc and LastLoc
		// and appended to the radio button's label.
		d.findViewById(R.id.id_bt_Loc_Ok).performClick();
		giveBack(s, d);
		assertEquals("Berlin", prefs.getString("UseLoc", ""));
		assertEquals("Berlin", prefs.getString("LastLoc", ""));
		assertEquals("Use this location: Berlin", useThis.getText().toString());

		d = dialog(s, R.id.id_ST_rb_loc_use_this);
		EditText et = (EditText) d.findViewById(R.id.id_et_UseLocation);
		assertEquals("Berlin", et.getText().toString());
		// Blank input finishes the dialog with result code 0, so the stored place and the label
		// stay as they were.
		et.setText("   ");
		d.findViewById(R.id.id_bt_Loc_Ok).performClick();
		assertEquals(0, shadowOf(d).getResultCode());
		giveBack(s, d);
		assertEquals("Berlin", prefs.getString("UseLoc", ""));
		assertEquals("Berlin", prefs.getString("LastLoc", ""));
		assertEquals("Use this location: Berlin", useThis.getText().toString());
	}

	@Test
	public void leavingWritesTheTintedIconsAndRefreshesTheWidget() throws Exception
	{
		// Red is stored before opening, so the icons written on leaving must be tinted red.
		prefs.edit().putInt("Color", Color.RED).commit();
		Settings s = open(null);
		// Back only starts finishing; the controller drives pause, stop and destroy, and after
		// these the "Settings" flag reads false.
		s.onBackPressed();
		assertTrue(s.isFinishing());
		controller.pause().stop().destroy();
		assertFalse(prefs.getBoolean("Settings", true));

		// Each icon must be written to the app's files directory. Every pixel that is not fully
		// transparent must have no green or blue, and at least one must have some red, which shows
		// the tint was applied.
		for (String name : new String[] { "settings.png", "alarmplus.png", "alarm.png", "add.png", "cloudy.png" })
		{
			File file = new File(app.getFilesDir(), name);
			assertTrue(name, file.exists());
			Bitmap bmp;
			try (FileInputStream in = new FileInputStream(file))
			{
				bmp = BitmapFactory.decodeStream(in);
			}
			int coloured = 0;
			for (int x = 0; x < bmp.getWidth(); x++)
				for (int y = 0; y < bmp.getHeight(); y++)
				{
					int p = bmp.getPixel(x, y);
					if (Color.alpha(p) == 0) continue;
					assertEquals(name, 0, Color.green(p) | Color.blue(p));
					if (Color.red(p) > 0) coloured++;
				}
			assertTrue(name, coloured > 0);
		}
		// Leaving must broadcast both widget update actions; the collected list is printed if
		// either is missing.
		List<String> actions = new ArrayList<>();
		for (Intent i : shadowOf(app).getBroadcastIntents())
			actions.add(i.getAction());
		assertTrue(actions.toString(), actions.contains("WidgetTestUpdate"));
		assertTrue(actions.toString(), actions.contains(Constants.WidgetUpdateBroadCast));
	}

	private Settings open(Intent intent)
	{
		// A null intent means a plain explicit start of Settings. The controller is kept so a
		// later test step can finish the lifecycle.
		controller = Robolectric.buildActivity(Settings.class, intent == null ? new Intent(app, Settings.class) : intent).setup();
		idle();
		return controller.get();
	}

	/** Clicks the row that opens a MyDialog and builds that dialog from the started intent. */
	private MyDialog dialog(Settings s, int row)
	{
		s.findViewById(row).performClick();
		// Takes the next request Settings started for a result and keeps its intent for
		// giveBack().
		ShadowActivity.IntentForResult started = shadowOf(s).getNextStartedActivityForResult();
		asked = started.intent;
		MyDialog d = Robolectric.buildActivity(MyDialog.class, asked).setup().get();
		idle();
		return d;
	}

	private void giveBack(Settings s, MyDialog d)
	{
		// The dialog must already be finishing, so a dialog that stayed open fails here instead of
		// passing back a default result.
		assertTrue(d.isFinishing());
		shadowOf(s).receiveResult(asked, shadowOf(d).getResultCode(), shadowOf(d).getResultIntent());
		idle();
	}

	private static void touch(View v, float x, float y)
	{
		// Only a down event is sent, with no move or up, at view-local coordinates; the event is
		// recycled after dispatch.
		MotionEvent e = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0);
		v.dispatchTouchEvent(e);
		e.recycle();
	}

	private static boolean checked(Activity a, int id)
	{
		return ((CheckBox) a.findViewById(id)).isChecked();
	}

	private static void idle()
	{
		shadowOf(Looper.getMainLooper()).idle();
	}
}
