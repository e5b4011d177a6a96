/*
 * Covers scheduling and ringing of alarms. Rows are written straight into the Alarms table,
 * MyAlarmService is created to pick the nearest active future alarm, and ring() fires the
 * scheduled system alarm to get the intent that starts DigitalClock. Every media player the app
 * creates is recorded through ShadowMediaPlayer's create listener, so the last one recorded is the
 * one ringing. Later alarms reach the running clock through arrive(), as for a singleTop activity.
 * Each test then checks the overlay views, player state, vibration and how the Alarms rows
 * changed.
 */
package com.ZenmeLor.DAClock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Vibrator;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ZenmeLor.DAClock.Activities.DigitalClock;
import com.ZenmeLor.DAClock.Activities.Settings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.State;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.FileNotFoundException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/** Jobs 8 and 9: the service schedules the nearest alarm; the clock started by it rings, stops behind the puzzle, snoozes and plays playlists. */
@RunWith(RobolectricTestRunner.class)
public class RingingTest
{
	/**
	 * The content uri of Host's INTERNAL row with id 2, which install() made playable.
	 */
	static final String CHIME = "content://media/internal/audio/media/2";
	Application app;
	DatabaseHelper db;
	List<ShadowMediaPlayer> players = new ArrayList<ShadowMediaPlayer>();
	/**
	 * Dates are built in next year, so every fixed day and month in the tests lies in the future.
	 */
	int year = Calendar.getInstance().get(Calendar.YEAR) + 1;

	@Before
	public void freshDevice()
	{
		app = RuntimeEnvironment.getApplication();
		Host.install();
		db = DatabaseHelper.GetInstance(app);
		// Shadows are added in creation order, so players.get(size - 1) is always the newest
		// player.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
	}

	@Test
	public void serviceSchedulesTheNearestActiveFutureAlarmAndClearsWhenNoneIsLeft()
	{
		// A row in the past, and the inactive one below, must both be passed over.
		db.insert("Alarms", row("Past", "01/01/2000 10:00", "One Time", "Alarm", "MobileLibrary", "Chime", CHIME));
		String[] off = row("Off", "30/12/" + year + " 10:00", "One Time", "Alarm", "MobileLibrary", "Chime", CHIME);
		off[3] = "InActive";
		db.insert("Alarms", off);
		// insert's return value is kept as the row id the service must report.
		String later = String.valueOf(db.insert("Alarms", row("Later", "05/01/" + (year + 1) + " 10:00", "Daily", "Alarm", "MobileLibrary", "Chime", CHIME)));
		// 31/12 is nearer than 05/01 of the year after.
		String eve = String.valueOf(db.insert("Alarms", row("Eve", "31/12/" + year + " 10:00", "One Time", "Alarm", "MobileLibrary", "Chime", CHIME)));

		// Started on boot.
		new BootReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
		// The boot receiver only starts the service; creating it from that intent is what
		// schedules the alarm, as the checks that follow show.
		Intent start = shadowOf(app).getNextStartedService();
		Robolectric.buildService(MyAlarmService.class, start).create();

		// The service shares the chosen alarm through the "AlarmIPC" preferences: id, time,
		// description and tone location.
		SharedPreferences ipc = app.getSharedPreferences("AlarmIPC", Context.MODE_PRIVATE);
		assertEquals(eve, ipc.getString("ID", null));
		assertEquals("31/12/" + year + " 10:00", ipc.getString("Time", null));
		assertEquals("Eve", ipc.getString("Description", null));
		assertEquals(CHIME, ipc.getString("AlarmToneLocation", null));
		List<ScheduledAlarm> alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms();
		assertEquals(1, alarms.size());
		assertEquals(AlarmManager.RTC_WAKEUP, alarms.get(0).type);
		// The trigger time is the alarm's text parsed in the local time zone, to the minute.
		assertEquals(new SimpleDateFormat("dd/MM/yyyy HH:mm").parse("31/12/" + year + " 10:00", new ParsePosition(0)).getTime(), alarms.get(0).triggerAtTime);
		Intent ring = shadowOf(alarms.get(0).operation).getSavedIntent();
		assertEquals(Constants.MyAlarmAction, ring.getAction());
		assertEquals(DigitalClock.class.getName(), ring.getComponent().getClassName());
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// The upcoming alarm is shown as notification id 1, with the time in its ticker.
		Notification shown = shadowOf(nm).getNotification(1);
		assertEquals("Alarm at: 31/12/" + year + " 10:00", shown.tickerText.toString());

		// With only past and inactive alarms left, all of it is cleared.
		db.deleteRow("Alarms", "id", new String[] { eve });
		db.deleteRow("Alarms", "id", new String[] { later });
		// Creating the service again re-reads the table; with nothing eligible, the preferences,
		// the system alarm and the notification are all removed.
		Robolectric.buildService(MyAlarmService.class, start).create();
		assertTrue(ipc.getAll().isEmpty());
		assertTrue(shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms().isEmpty());
		assertEquals(0, shadowOf(nm).size());
	}

	@Test
	public void clockStartedByTheAlarmRingsAndStopAsksThePuzzle()
	{
		db.insert("Alarms", row("Wake up", "31/12/" + year + " 07:30", "One Time", "Alarm", "MobileLibrary", "Chime", CHIME));
		// ring() lets the service schedule this row, fires it and builds the clock from the
		// resulting intent.
		DigitalClock clock = Robolectric.buildActivity(DigitalClock.class, ring()).setup().get();
		assertEquals(View.VISIBLE, clock.findViewById(R.id.rl_StopSnooze).getVisibility());
		TextView description = clock.findViewById(R.id.id_DC_tv_AlarmDescription);
		assertEquals(View.VISIBLE, description.getVisibility());
		assertEquals("Wake up", description.getText().toString());
		ShadowMediaPlayer player = players.get(players.size() - 1);
		assertEquals(DataSource.toDataSource(app, Uri.parse(CHIME)), player.getDataSource());
		assertEquals(State.STARTED, player.getState());
		assertTrue(shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).isVibrating());

		clock.findViewById(R.id.id_bt_Stop_ShowAlarm).performClick();
		assertEquals(View.VISIBLE, clock.findViewById(R.id.ll_CaptchaOne).getVisibility());
		// A wrong answer keeps the puzzle, the tone and the row.
		answer(clock, false);
		assertEquals("You are still sleeping... !", ShadowToast.getTextOfLatestToast());
		assertEquals(View.VISIBLE, clock.findViewById(R.id.ll_CaptchaOne).getVisibility());
		assertEquals(State.STARTED, player.getState());
		assertEquals(1, column("id").size());

		// The right answer ends it, and the One Time alarm is gone.
		answer(clock, true);
		assertEquals(View.INVISIBLE, clock.findViewById(R.id.rl_StopSnooze).getVisibility());
		assertEquals(View.GONE, description.getVisibility());
		assertEquals(State.END, player.getState());
		assertFalse(shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).isVibrating());
		assertTrue(column("id").isEmpty());
	}

	@Test
	public void stopMovesDailyAndWorkdaysAlarmsOnAndDeletesAnEvent()
	{
		// With Captcha off, Stop ends the ringing without the puzzle.
		app.getSharedPreferences("CurioClock", Context.MODE_PRIVATE).edit().putBoolean("Captcha", false).commit();
		db.insert("Alarms", row("Every day", "31/12/" + year + " 07:30", "Daily", "Alarm", "MobileLibrary", "Chime", CHIME));
		ActivityController<DigitalClock> clock = Robolectric.buildActivity(DigitalClock.class, ring()).setup();
		clock.get().findViewById(R.id.id_bt_Stop_ShowAlarm).performClick();
		// A Daily alarm stopped on the last day of the year moves one day, to the first day of the
		// next year at the same time, and stays Active.
		assertEquals(List.of("01/01/" + (year + 1) + " 07:30"), column("time"));
		assertEquals(List.of("Active"), column("status"));
		db.deleteAllTableEntries("Alarms");

		// The clock stays open: the next alarms reach it as new intents (singleTop).
		Calendar friday = Calendar.getInstance();
		friday.set(year, Calendar.MARCH, 1, 7, 0);
		// Finds the first Friday on or after 1 March; a Workdays alarm stopped on a Friday must
		// move three days, to Monday.
		while (friday.get(Calendar.DAY_OF_WEEK) != Calendar.FRIDAY)
		{
			friday.add(Calendar.DATE, 1);
		}
		db.insert("Alarms", row("Work", format(friday), "Workdays", "Alarm", "MobileLibrary", "Chime", CHIME));
		arrive(clock, ring());
		assertEquals(View.VISIBLE, clock.get().findViewById(R.id.rl_StopSnooze).getVisibility());
		clock.get().findViewById(R.id.id_bt_Stop_ShowAlarm).performClick();
		friday.add(Calendar.DATE, 3);
		assertEquals(List.of(format(friday)), column("time"));
		db.deleteAllTableEntries("Alarms");

		// An Event that is One Time is deleted on Stop rather than moved.
		db.insert("Alarms", row("Dentist", "05/01/" + year + " 09:00", "One Time", "Event", "MobileLibrary", "Chime", CHIME));
		arrive(clock, ring());
		assertEquals("Dentist", ((TextView) clock.get().findViewById(R.id.id_DC_tv_AlarmDescription)).getText().toString());
		clock.get().findViewById(R.id.id_bt_Stop_ShowAlarm).performClick();
		assertTrue(column("id").isEmpty());
	}

	@Test
	public void snoozeAddsAnAlarmTheStoredMinutesAheadAndARingingPhoneSnoozes()
	{
		app.getSharedPreferences("CurioClock", Context.MODE_PRIVATE).edit().putString("SnoozeTimer", "7").commit();
		db.insert("Alarms", row("Every day", "31/12/" + year + " 07:30", "Daily", "Alarm", "MobileLibrary", "Chime", CHIME));
		ActivityController<DigitalClock> clock = Robolectric.buildActivity(DigitalClock.class, ring()).setup();
		// The time is taken before and after the click because the minute can change in between;
		// the snooze row must match one of them.
		String before = inMinutes(7);
		clock.get().findViewById(R.id.id_bt_Snooz_ShowAlarm).performClick();
		String after = inMinutes(7);
		// Snoozing keeps the Daily row, moved a day ahead, and adds a One Time row marked Snooze
		// with the same description.
		assertEquals(List.of("Daily", "One Time"), column("type"));
		assertEquals(List.of("GenuineAlarm", "Snooze"), column("alarmsnooze"));
		assertEquals(List.of("Every day", "Every day"), column("description"));
		String snoozed = column("time").get(1);
		assertTrue(snoozed, snoozed.equals(before) || snoozed.equals(after));
		assertEquals("01/01/" + (year + 1) + " 07:30", column("time").get(0));
		String snoozeId = column("id").get(1);

		// The snooze rings; a call comes in and the clock snoozes it again and closes.
		arrive(clock, ring());
		assertEquals(View.VISIBLE, clock.get().findViewById(R.id.rl_StopSnooze).getVisibility());
		// With the phone ringing, pausing the clock snoozes again and finishes it; there are still
		// two rows, but the snooze row is a new one with a new id.
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setCallState(TelephonyManager.CALL_STATE_RINGING);
		clock.pause();
		assertTrue(clock.get().isFinishing());
		assertEquals(List.of("GenuineAlarm", "Snooze"), column("alarmsnooze"));
		assertNotEquals(snoozeId, column("id").get(1));
	}

	@Test
	public void playlistTonePlaysItsTracksInOrderFromTheFirst()
	{
		// A Playlist row holds the name and the count; each PlaylistDetails row holds the playlist
		// id, a name and the file path.
		String mix = String.valueOf(db.insert("Playlist", new String[] { "Morning Mix", "3" }));
		String[] songs = { "/sdcard/Music/song_one.mp3", "/sdcard/Music/song_two.mp3", "/sdcard/Music/song_three.mp3" };
		for (String song : songs)
		{
			db.insert("PlaylistDetails", new String[] { mix, song.substring(13), song });
		}
		// With the Playlists selection, the tone location is the playlist's id.
		db.insert("Alarms", row("Music", "31/12/" + year + " 07:30", "Daily", "Alarm", "Playlists", "Morning Mix", mix));
		Robolectric.buildActivity(DigitalClock.class, ring()).setup();
		for (int track = 0; track < songs.length; track++)
		{
			ShadowMediaPlayer player = players.get(players.size() - 1);
			assertEquals(DataSource.toDataSource(songs[track]), player.getDataSource());
			assertEquals(State.STARTED, player.getState());
			// Completing a track must end its player and start a new one for the next track, so
			// the number of players ends equal to the number of tracks.
			player.invokeCompletionListener();
			assertEquals(State.END, player.getState());
		}
		assertEquals(songs.length, players.size());
		assertFalse(shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).isVibrating());
	}

	@Test
	public void aSecondAlarmReleasesTheRingingToneAndStopAfterARestartEndsTheOverlay()
	{
		app.getSharedPreferences("CurioClock", Context.MODE_PRIVATE).edit().putBoolean("Captcha", false).commit();
		db.insert("Alarms", row("Every day", "31/12/" + year + " 07:30", "Daily", "Alarm", "MobileLibrary", "Chime", CHIME));
		ActivityController<DigitalClock> clock = Robolectric.buildActivity(DigitalClock.class, ring()).setup();
		ShadowMediaPlayer first = players.get(players.size() - 1);
		// A second ring while a tone plays must end the first player before a new one starts.
		arrive(clock, ring());
		assertEquals(State.END, first.getState());
		assertEquals(State.STARTED, players.get(players.size() - 1).getState());

		// Made again while ringing (the screen turns), the clock shows the overlay; Stop ends it for good.
		clock.recreate();
		assertEquals(View.VISIBLE, clock.get().findViewById(R.id.rl_StopSnooze).getVisibility());
		clock.get().findViewById(R.id.id_bt_Stop_ShowAlarm).performClick();
		// A pause and resume after Stop must not bring the overlay back, and the menu must still
		// open Settings.
		clock.pause().resume();
		assertNotEquals(View.VISIBLE, clock.get().findViewById(R.id.rl_StopSnooze).getVisibility());
		shadowOf(clock.get()).clickMenuItem(R.id.id_menu_Settings);
		assertEquals(Settings.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void aToneFileThatIsGoneRingsTheFirstRingtone()
	{
		String gone = "/sdcard/Music/gone.mp3";
		// Setting this path as a data source throws FileNotFoundException; the clock must fall
		// back to the INTERNAL ringtone with id 1.
		ShadowMediaPlayer.addException(DataSource.toDataSource(gone), new FileNotFoundException(gone));
		db.insert("Alarms", row("Music", "31/12/" + year + " 07:30", "Daily", "Alarm", "SDCardSongs", "gone.mp3", gone));
		Robolectric.buildActivity(DigitalClock.class, ring()).setup();
		ShadowMediaPlayer player = players.get(players.size() - 1);
		assertEquals(DataSource.toDataSource(app, Uri.parse("content://media/internal/audio/media/1")), player.getDataSource());
		assertEquals(State.STARTED, player.getState());
	}

	/** Lets the service schedule the nearest alarm and fires the system alarm: returns the intent that starts the clock. */
	private Intent ring()
	{
		Robolectric.buildService(MyAlarmService.class).create();
		ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
		// The next scheduled alarm is the one the service just set; firing it sends its pending
		// intent, which starts the activity.
		alarms.fireAlarm(alarms.peekNextScheduledAlarm());
		Intent started = shadowOf(app).getNextStartedActivity();
		assertEquals(Constants.MyAlarmAction, started.getAction());
		return started;
	}

	/** A new intent for the open clock, as Android delivers it to a resumed singleTop activity. */
	private static void arrive(ActivityController<DigitalClock> clock, Intent intent)
	{
		// A resumed activity is paused before Android delivers a new intent and resumed
		// afterwards, so the same order is kept here.
		clock.pause().newIntent(intent).resume();
	}

	/** Presses the puzzle's right or wrong answer button. */
	private static void answer(DigitalClock clock, boolean right)
	{
		// The captcha text is split on plus, star, equals and spaces; for example, "3 + 4 =" gives
		// 3 and 4, the answer 7, and a wrong press looks for 8. The button showing the wanted
		// value is pressed, checking the first button and otherwise taking the second.
		String[] puzzle = ((TextView) clock.findViewById(R.id.id_tv_Captcha)).getText().toString().split("[+*= ]+");
		int a = Integer.parseInt(puzzle[0]), b = Integer.parseInt(puzzle[1]);
		int answer = ((TextView) clock.findViewById(R.id.id_tv_Captcha)).getText().toString().contains("+") ? a + b : a * b;
		String wanted = String.valueOf(right ? answer : answer + 1);
		Button one = clock.findViewById(R.id.bt_AnswerOne);
		(one.getText().toString().equals(wanted) ? one : clock.findViewById(R.id.bt_AnswerTwo)).performClick();
	}

	private static String[] row(String description, String time, String type, String event, String selection, String tone, String location)
	{
		// Column order is description, time, type, status, event, alarmsnooze, selection, tone
		// name and tone location; the event "Alarm" yields "GenuineAlarm", which the snooze test
		// expects.
		return new String[] { description, time, type, "Active", event, "Genuine" + event, selection, tone, location };
	}

	private List<String> column(String name)
	{
		return db.GetAllValues("Alarms", new String[] { name });
	}

	private static String inMinutes(int minutes)
	{
		// Formats now plus the given minutes in the same pattern the Alarms rows use, so snooze
		// times can be compared as strings.
		Calendar c = Calendar.getInstance();
		c.add(Calendar.MINUTE, minutes);
		return format(c);
	}

	private static String format(Calendar c)
	{
		return new SimpleDateFormat("dd/MM/yyyy HH:mm").format(c.getTime());
	}
}
