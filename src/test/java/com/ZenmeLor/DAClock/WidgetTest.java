/*
 * Sends app-widget broadcasts to TestWidgetProvider for widget 7 and inspects the view that
 * ShadowAppWidgetManager shows for that id, together with the AlarmManager shadow for the
 * one-second tick whose intent carries the "WidgetTestUpdate" action. setUp binds the id before
 * any broadcast, and each test then decides how far to run the main looper: runOneTask stops after
 * the provider's update, while idle also lets the receiver draw and schedule. drawn counts a view
 * as painted when its bitmap has any non-zero pixel. The boot test inserts alarm rows, starts the
 * recorded service by hand and checks that the earliest alarm is scheduled.
 */
package com.ZenmeLor.DAClock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import com.ZenmeLor.DAClock.Activities.DigitalClock;
import com.ZenmeLor.DAClock.Activities.ManageAlarms;
import com.ZenmeLor.DAClock.Activities.Settings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowAppWidgetManager;

import java.text.SimpleDateFormat;
import java.util.List;

/**
 * Issue 8: the home-screen widget (TestWidgetProvider, Clock_Reciever) and the start on boot.
 * The host keeps what was last pushed to the widget (each update re-inflates it), as a launcher
 * shows it after a restart.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Host.Widgets.class)
public class WidgetTest
{
	Application app;
	ShadowAppWidgetManager widgets;
	ShadowAlarmManager alarms;
	/**
	 * The widget id that setUp binds and that every broadcast names in its extras.
	 */
	int widgetId = 7;

	@Before
	public void setUp()
	{
		app = RuntimeEnvironment.getApplication();
		widgets = shadowOf(AppWidgetManager.getInstance(app));
		// Each update inflates a fresh view, so a changed view object shows that a new update was
		// pushed.
		widgets.setAlwaysRecreateViewsDuringUpdate(true);
		alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
		widgets.bindAppWidgetId(widgetId, new ComponentName(app, TestWidgetProvider.class));
	}

	@Test
	public void updateWiresTheIconsAndTheReceiverDrawsTheClockAndTicks()
	{
		app.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).setComponent(new ComponentName(app, TestWidgetProvider.class))
				.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[] { widgetId }));
		// Runs only the first queued task, the provider's update, so its state can be checked
		// before the receiver draws anything.
		shadowOf(Looper.getMainLooper()).runOneTask();
		// The provider's own update: icons wired, nothing drawn yet, WidgetTestUpdate sent.
		View widget = widgets.getViewFor(widgetId);
		assertFalse(drawn(widget, R.id.id_iv_Digital_Clock_hour));
		assertOpens(widget, R.id.id_iv_Settings, Settings.class);
		assertOpens(widget, R.id.id_iv_Alarms, ManageAlarms.class);
		assertOpens(widget, R.id.id_iv_AlarmsPlus, ManageAlarms.class);
		List<Intent> sent = shadowOf(app).getBroadcastIntents();
		// The provider's last broadcast is what starts the drawing tick.
		assertEquals("WidgetTestUpdate", sent.get(sent.size() - 1).getAction());

		// before and after bracket the moment the tick is scheduled; it must fire 1000 ms after
		// that moment.
		long before = System.currentTimeMillis();
		shadowOf(Looper.getMainLooper()).idle();
		long after = System.currentTimeMillis();
		widget = widgets.getViewFor(widgetId);
		for (int id : new int[] { R.id.id_iv_Digital_Clock_hour, R.id.id_iv_Digital_Clock_minute, R.id.id_iv_Digital_Clock_minute_dots, R.id.id_iv_Date, R.id.id_iv_Weather })
		{
			// The resource name in the message tells which image was left blank.
			assertTrue(app.getResources().getResourceEntryName(id), drawn(widget, id));
		}
		// With no alarm time stored under "AlarmIPC" the plus icon shows; the next test stores one
		// and expects the reverse.
		assertEquals(View.VISIBLE, widget.findViewById(R.id.id_iv_AlarmsPlus).getVisibility());
		assertEquals(View.GONE, widget.findViewById(R.id.id_iv_Alarms).getVisibility());
		assertOpens(widget, R.id.id_iv_Settings, Settings.class);
		ScheduledAlarm tick = alarms.getNextScheduledAlarm();
		assertTrue(tick.triggerAtTime >= before + 1000 && tick.triggerAtTime <= after + 1000);
		assertEquals("WidgetTestUpdate", shadowOf(tick.operation).getSavedIntent().getAction());
		// getNextScheduledAlarm removes what it returns, so null here means exactly one tick was
		// scheduled.
		assertNull(alarms.getNextScheduledAlarm());
	}

	@Test
	public void bellWhenAnAlarmIsSetNoTickWhileSettingsIsOpenAndSettingsExitRedraws()
	{
		app.getSharedPreferences("AlarmIPC", 0).edit().putString("Time", "05/06/2099 07:30").commit();
		update();
		View widget = widgets.getViewFor(widgetId);
		assertEquals(View.VISIBLE, widget.findViewById(R.id.id_iv_Alarms).getVisibility());
		assertEquals(View.GONE, widget.findViewById(R.id.id_iv_AlarmsPlus).getVisibility());
		// peek leaves the tick scheduled so it can be fired below.
		ScheduledAlarm tick = alarms.peekNextScheduledAlarm();

		// The widget's settings icon opens Settings; while it is open a tick draws but sets no next one.
		widget.findViewById(R.id.id_iv_Settings).performClick();
		ActivityController<Settings> settings = Robolectric.buildActivity(Settings.class, shadowOf(app).getNextStartedActivity()).setup();
		assertTrue(app.getSharedPreferences("CurioClock", 0).getBoolean("Settings", false));
		alarms.fireAlarm(tick);
		shadowOf(Looper.getMainLooper()).idle();
		widget = widgets.getViewFor(widgetId);
		assertTrue(drawn(widget, R.id.id_iv_Digital_Clock_hour));
		// Firing removes the tick, so an empty list means this tick set no next one.
		assertTrue(alarms.getScheduledAlarms().isEmpty());

		// Leaving Settings sends DigitalClockWidgetUpdateBroadCast: the widget is drawn anew and ticks.
		settings.pause().stop().destroy();
		shadowOf(Looper.getMainLooper()).idle();
		// This identity check works only because views are recreated on each update.
		assertFalse(widget == widgets.getViewFor(widgetId));
		assertTrue(drawn(widgets.getViewFor(widgetId), R.id.id_iv_Digital_Clock_hour));
		assertEquals("WidgetTestUpdate", shadowOf(alarms.getNextScheduledAlarm().operation).getSavedIntent().getAction());
	}

	@Test
	public void deletingTheWidgetCancelsTheTickAndClearsIt()
	{
		update();
		assertEquals(1, alarms.getScheduledAlarms().size());
		app.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_DELETED).setComponent(new ComponentName(app, TestWidgetProvider.class))
				.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId));
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(alarms.getScheduledAlarms().isEmpty());
		// After deletion the widget's hour image holds no painted bitmap.
		assertFalse(drawn(widgets.getViewFor(widgetId), R.id.id_iv_Digital_Clock_hour));
	}

	@Test
	public void bootStartsTheServiceWhichSchedulesTheNearestAlarm() throws Exception
	{
		DatabaseHelper db = DatabaseHelper.GetInstance(app);
		// "Later" is inserted first, so the choice must follow the time, not the order of
		// insertion.
		db.insert("Alarms", new String[] { "Later", "06/06/2099 08:00", "One Time", "Active", "Alarm", "GenuineAlarm", "EMobileLibrary", "Chime", "content://media/internal/audio/media/2" });
		db.insert("Alarms", new String[] { "Nearest", "05/06/2099 07:30", "One Time", "Active", "Alarm", "GenuineAlarm", "EMobileLibrary", "Chime", "content://media/internal/audio/media/2" });
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		shadowOf(Looper.getMainLooper()).idle();

		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(MyAlarmService.class.getName(), started.getComponent().getClassName());
		// Robolectric only records the start request, so the service is created and its start
		// command run directly.
		Robolectric.buildService(MyAlarmService.class, started).create().startCommand(0, 1);
		ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
		assertEquals(new SimpleDateFormat("dd/MM/yyyy HH:mm").parse("05/06/2099 07:30").getTime(), alarm.triggerAtTime);
		Intent ring = shadowOf(alarm.operation).getSavedIntent();
		assertEquals(DigitalClock.class.getName(), ring.getComponent().getClassName());
		assertEquals("MyDigitalAlarmClockAlarmAction", ring.getAction());
		// The service also records the chosen alarm's description under "AlarmIPC".
		assertEquals("Nearest", app.getSharedPreferences("AlarmIPC", 0).getString("Description", ""));
	}

	/** TestWidgetProvider's update for the widget, and the receiver's first tick. */
	private void update()
	{
		app.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).setComponent(new ComponentName(app, TestWidgetProvider.class))
				.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[] { widgetId }));
		// Unlike runOneTask, idle lets both the provider's update and the receiver's first tick
		// run.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void assertOpens(View widget, int icon, Class<?> activity)
	{
		widget.findViewById(icon).performClick();
		// getNextStartedActivity removes the intent it returns, so each call checks only the
		// intent its own click started.
		assertEquals(activity.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
	}

	/** True when the ImageView shows a bitmap with at least one painted pixel. */
	private static boolean drawn(View widget, int id)
	{
		Drawable d = ((ImageView) widget.findViewById(id)).getDrawable();
		// A null drawable fails instanceof too, so an image with nothing set counts as not drawn.
		if (!(d instanceof BitmapDrawable))
		{
			return false;
		}
		Bitmap b = ((BitmapDrawable) d).getBitmap();
		for (int x = 0; x < b.getWidth(); x++)
		{
			for (int y = 0; y < b.getHeight(); y++)
			{
				// Any non-zero ARGB value counts, and the scan stops at the first one.
				if (b.getPixel(x, y) != 0)
				{
					return true;
				}
			}
		}
		return false;
	}
}
