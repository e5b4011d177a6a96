/*
 * Drives the clock's alarm, event and tone screens the way a user would, under Robolectric. Each
 * test builds a screen and reads from its shadow the intent it started for a result. The editor is
 * built from that intent, its wheels and fields are filled and create is pressed. The editor's
 * result code and intent then go back into the list through receiveResult. What was stored is read
 * straight from the Alarms table through column, and what is shown is checked row by row by
 * assertRow. Row menus and the repeat-type menu are both answered through the latest AlertDialog
 * in pick.
 */
package com.ZenmeLor.DAClock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.Adapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.ZenmeLor.DAClock.Activities.AddNewAlarm;
import com.ZenmeLor.DAClock.Activities.AddNewEvent;
import com.ZenmeLor.DAClock.Activities.DigitalClock;
import com.ZenmeLor.DAClock.Activities.ManageAlarms;
import com.ZenmeLor.DAClock.Activities.ManageEvents;
import com.ZenmeLor.DAClock.Dialogs.MusicRingtone;
import com.ZenmeLor.wheel.widget.WheelView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.function.Consumer;

/** Jobs 5 to 7: alarms and events from their lists, and the tone picker. */
@RunWith(RobolectricTestRunner.class)
public class AlarmsTest
{
	/**
	 * The field is static so the static helpers column and launchIntent can reach it. It is
	 * reassigned before each test because Robolectric gives every test a new application.
	 */
	static Application app;

	@Before
	public void freshDevice()
	{
		app = RuntimeEnvironment.getApplication();
		Host.install();
	}

	@Test
	public void alarmCreatedFromManageAlarmsIsListedAndDuplicatesAndSixthAreRefused()
	{
		DigitalClock clock = Robolectric.buildActivity(DigitalClock.class, launchIntent()).setup().get();
		clock.findViewById(R.id.id_iv_AddIcon).performClick();
		// The add icon starts ManageAlarms for a result, and the list is built from that very
		// intent.
		ActivityController<ManageAlarms> manage = Robolectric.buildActivity(ManageAlarms.class, shadowOf(clock).getNextStartedActivityForResult().intent).setup();

		// The empty list opened the editor by itself.
		alarm(manage, shadowOf(manage.get()).getNextStartedActivityForResult(), 7, 5, 1, "One Time", "Gym");
		assertEquals(List.of("Gym"), column("description"));
		// The alarm was entered as 7:05 with ampm item 1, so the expected time is asked of
		// Host.next with the hour in 24-hour form, 7 PM being 19.
		assertEquals(List.of(Host.next(19, 5)), column("time"));
		assertEquals(List.of("content://media/internal/audio/media/1"), column("alarmtonelocation"));
		assertEquals("Alarm set for " + Host.next(19, 5), ShadowToast.getTextOfLatestToast());
		// The list shows the same alarm in 12-hour form with a lower-case am or pm.
		assertRow(manage.get(), 0, "Gym", "07:05 pm", "One Time", true);

		// Same time, other type and other description: these differences don't stop the refusal,
		// and the table still holds only Gym.
		alarm(manage, add(manage.get(), "Add Alarm"), 7, 5, 1, "Daily", "Again");
		assertEquals("Alarm already exists!!!", ShadowToast.getTextOfLatestToast());
		assertEquals(List.of("Gym"), column("description"));

		// Four more (Daily by default) make five; the free version refuses the sixth.
		for (int hour = 6; hour <= 9; hour++)
		{
			// A null type leaves the repeat menu alone, so these alarms keep the default type.
			// Minute 0 with ampm item 0 gives 6 to 9 AM, none equal to Gym's time.
			alarm(manage, add(manage.get(), "Add Alarm"), hour, 0, 0, null, "Alarm " + hour);
		}
		assertEquals(List.of("One Time", "Daily", "Daily", "Daily", "Daily"), column("type"));
		assertRow(manage.get(), 4, "Alarm 9", "09:00 am", "Daily", true);
		// add returns null because the refused list started no editor.
		assertNull(add(manage.get(), "Add Alarm"));
		assertEquals("In free version, you can set only 5 alarms. To add more, upgrade to pro version", ShadowToast.getTextOfLatestToast());
		assertEquals(5, column("id").size());
	}

	@Test
	public void rowMenuEditsDeactivatesActivatesAndDeletesAnAlarm()
	{
		// The controller is kept because activities started by the clock are read from it twice.
		ActivityController<DigitalClock> clock = Robolectric.buildActivity(DigitalClock.class, launchIntent()).setup();
		// The empty list opens the editor once: left with Back, the list closes.
		shadowOf(clock.get()).clickMenuItem(R.id.id_menu_ManageAlarms);
		ActivityController<ManageAlarms> manage = Robolectric.buildActivity(ManageAlarms.class, shadowOf(clock.get()).getNextStartedActivityForResult().intent).setup();
		// create 0 skips the create button, so the editor ends through Back alone. The asserts
		// then show that the list finishes without opening another editor.
		editor(manage, shadowOf(manage.get()).getNextStartedActivityForResult(), AddNewAlarm.class, Activity::onBackPressed, 0);
		assertTrue(manage.get().isFinishing());
		assertNull(shadowOf(manage.get()).getNextStartedActivityForResult());

		shadowOf(clock.get()).clickMenuItem(R.id.id_menu_ManageAlarms);
		manage = Robolectric.buildActivity(ManageAlarms.class, shadowOf(clock.get()).getNextStartedActivityForResult().intent).setup();
		alarm(manage, shadowOf(manage.get()).getNextStartedActivityForResult(), 6, 30, 0, "Workdays", "Work");
		// The row id is kept to prove that editing updates the same row rather than adding one.
		String id = column("id").get(0);

		rowMenu(manage.get(), 0, "Edit");
		IntentForResult started = shadowOf(manage.get()).getNextStartedActivityForResult();
		// The editor is started with the stored time in its Time extra.
		assertEquals(column("time").get(0), started.intent.getStringExtra("Time"));
		// A null type keeps Workdays, as the row check below confirms.
		alarm(manage, started, 6, 45, 0, null, "Work out");
		assertEquals(List.of(id), column("id"));
		assertEquals(List.of("Work out"), column("description"));
		// Only the end of the stored time, " 06:45" in 24-hour form, is compared.
		assertTrue(column("time").get(0).endsWith(" 06:45"));
		assertRow(manage.get(), 0, "Work out", "06:45 am", "Workdays", true);

		rowMenu(manage.get(), 0, "De-Activate");
		assertEquals(List.of("InActive"), column("status"));
		assertRow(manage.get(), 0, "Work out", "06:45 am", "Workdays", false);
		// Switching the status also starts MyAlarmService.
		assertEquals(MyAlarmService.class.getName(), shadowOf(manage.get()).getNextStartedService().getComponent().getClassName());

		rowMenu(manage.get(), 0, "Activate");
		assertEquals(List.of("Active"), column("status"));
		assertRow(manage.get(), 0, "Work out", "06:45 am", "Workdays", true);

		rowMenu(manage.get(), 0, "Delete");
		assertTrue(column("id").isEmpty());
		assertEquals(0, ((ListView) manage.get().findViewById(android.R.id.list)).getChildCount());
	}

	@Test
	public void eventsAreCreatedListedRefusedEditedSwitchedAndDeleted()
	{
		DigitalClock clock = Robolectric.buildActivity(DigitalClock.class, launchIntent()).setup().get();
		shadowOf(clock).clickMenuItem(R.id.id_menu_ManageEvents);
		ActivityController<ManageEvents> manage = Robolectric.buildActivity(ManageEvents.class, shadowOf(clock).getNextStartedActivityForResult().intent).setup();
		// Year wheel item 1 is taken as next year, as the expected time strings show.
		int year = Calendar.getInstance().get(Calendar.YEAR) + 1;

		// 5 January next year, 8:15 PM, from the editor the empty list opened.
		event(manage, shadowOf(manage.get()).getNextStartedActivityForResult(), 15);
		// Events are stored in the same Alarms table, as dd/MM/yyyy with a 24-hour time. Day item
		// 4 gives 05, month item 0 gives 01, and hour item 7 with ampm12 item 1 gives 20.
		assertEquals(List.of("05/01/" + year + " 20:15"), column("time"));
		assertEquals(List.of("Event"), column("alarmevent"));
		assertEquals(List.of("One Time"), column("type"));
		assertEquals(List.of("Dentist"), column("description"));
		assertEquals(List.of("content://media/internal/audio/media/1"), column("alarmtonelocation"));
		// The row shows a 12-hour time with an upper-case PM. Type null asserts that an event row
		// hides its type.
		assertRow(manage.get(), 0, "Dentist", "05/01/" + year + " 08:15 PM", null, true);

		// The same minute again makes an identical event, which is refused.
		event(manage, add(manage.get(), "Add Event"), 15);
		assertEquals("Event already exists!!!", ShadowToast.getTextOfLatestToast());
		assertEquals(1, column("id").size());

		rowMenu(manage.get(), 0, "Edit");
		event(manage, shadowOf(manage.get()).getNextStartedActivityForResult(), 30);
		assertEquals(List.of("05/01/" + year + " 20:30"), column("time"));
		assertRow(manage.get(), 0, "Dentist", "05/01/" + year + " 08:30 PM", null, true);

		rowMenu(manage.get(), 0, "De-Activate");
		assertEquals(List.of("InActive"), column("status"));
		assertRow(manage.get(), 0, "Dentist", "05/01/" + year + " 08:30 PM", null, false);
		rowMenu(manage.get(), 0, "Activate");
		assertEquals(List.of("Active"), column("status"));
		rowMenu(manage.get(), 0, "Delete");
		assertTrue(column("id").isEmpty());
	}

	@Test
	public void tonePickerReturnsARingtoneASongOrAPlaylistWithItsLocation()
	{
		// One playlist row is inserted first, so the playlist spinner has an item at position 0.
		// Its name becomes the tone name and its id the tone location.
		DatabaseHelper.GetInstance(app).insert("Playlist", new String[] { "Morning Mix", "2" });
		// Built with no intent, the empty list still opens the editor by itself.
		ActivityController<ManageAlarms> manage = Robolectric.buildActivity(ManageAlarms.class).setup();
		IntentForResult started = shadowOf(manage.get()).getNextStartedActivityForResult();
		// The list is paused before the editor runs, as editor() also does.
		manage.pause();
		AddNewAlarm add = Robolectric.buildActivity(AddNewAlarm.class, started.intent).setup().get();
		TextView tone = add.findViewById(R.id.id_tv_MusicRingToneSelected);
		assertEquals("( Morning Bell )", tone.getText().toString());

		Intent picked = pickTone(add, R.id.id_cb_MobileRingTonesSelector, R.id.id_sp_MobileRingTonesSelector, 1);
		assertTone(picked, "MobileLibrary", "Chime", "content://media/internal/audio/media/2");
		assertEquals("( Chime )", tone.getText().toString());

		picked = pickTone(add, R.id.id_cb_SDCardSongsSelector, R.id.id_sp_SDCardSongsSelector, 2);
		assertTone(picked, "SDCardSongs", "song_three.mp3", "/sdcard/Music/song_three.mp3");

		picked = pickTone(add, R.id.id_cb_PlaylistsSelector, R.id.id_sp_PlaylistsSelector, 0);
		assertTone(picked, "Playlists", "Morning Mix", DatabaseHelper.GetInstance(app).GetAllValues("Playlist", new String[] { "id" }).get(0));
		assertEquals("( Morning Mix )", tone.getText().toString());

		// The alarm is stored with the picked tone.
		add.findViewById(R.id.id_bt_CreateNewAlarm).performClick();
		// The result is handed back by hand because this editor was built directly, not through
		// editor().
		shadowOf(manage.get()).receiveResult(started.intent, shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());
		assertEquals(List.of("Playlists"), column("alarmtoneselection"));
		assertEquals(List.of("Morning Mix"), column("alarmtonename"));
	}

	@Test
	public void withNoSongsOnTheDeviceATapCannotPickTheSongSource()
	{
		Host.songs = new Object[0][];
		ActivityController<ManageAlarms> manage = Robolectric.buildActivity(ManageAlarms.class).setup();
		AddNewAlarm add = Robolectric.buildActivity(AddNewAlarm.class, shadowOf(manage.get()).getNextStartedActivityForResult().intent).setup().get();
		add.findViewById(R.id.id_bt_MusicRingtone).performClick();
		MusicRingtone picker = Robolectric.buildActivity(MusicRingtone.class, shadowOf(add).getNextStartedActivityForResult().intent).setup().get();
		View songs = picker.findViewById(R.id.id_cb_SDCardSongsSelector);
		long now = SystemClock.uptimeMillis();
		// A real down-and-up touch pair is sent rather than performClick, so the tap goes through
		// the view's touch handling.
		songs.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
		songs.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
		// Idling runs any work the tap posted before save is pressed.
		ShadowLooper.idleMainLooper();
		picker.findViewById(R.id.id_bt_SaveMusic).performClick();
		// The result is still the default ringtone, which shows the tap did not switch the source
		// to songs.
		assertTone(shadowOf(picker).getResultIntent(), "MobileLibrary", "Morning Bell", "content://media/internal/audio/media/1");
	}

	@Test
	public void listsAndEditorsGiveTheNotificationVolumeBackWhenTheyClose() throws Exception
	{
		AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
		// Volume 5 is set before anything opens, so each close can be checked for giving it back;
		// flags 0 show no volume UI.
		audio.setStreamVolume(AudioManager.STREAM_NOTIFICATION, 5, 0);
		DigitalClock clock = Robolectric.buildActivity(DigitalClock.class, launchIntent()).setup().get();
		for (int item : new int[] { R.id.id_menu_ManageAlarms, R.id.id_menu_ManageEvents, R.id.id_menu_ManagePlaylist })
		{
			shadowOf(clock).clickMenuItem(item);
			ActivityController<Activity> list = open(shadowOf(clock).getNextStartedActivity());
			assertEquals(0, audio.getStreamVolume(AudioManager.STREAM_NOTIFICATION));
			// The empty alarm and event lists open their editor.
			IntentForResult editor = shadowOf(list.get()).getNextStartedActivityForResult();
			// The playlist list opens no editor, so a null result is skipped.
			if (editor != null)
			{
				// The editor is destroyed before the list, the order in which Android would close
				// them.
				open(editor.intent).pause().stop().destroy();
			}
			list.pause().stop().destroy();
			// The volume must be back at 5 before the next menu item is tried.
			assertEquals(5, audio.getStreamVolume(AudioManager.STREAM_NOTIFICATION));
		}
	}

	@SuppressWarnings("unchecked")
	private static ActivityController<Activity> open(Intent intent) throws ClassNotFoundException
	{
		// The class named in the intent's component is loaded by name, so one loop can build any
		// screen; the cast is unchecked.
		return Robolectric.buildActivity((Class<Activity>) Class.forName(intent.getComponent().getClassName()), intent).setup();
	}

	private static Intent launchIntent()
	{
		return app.getPackageManager().getLaunchIntentForPackage("com.ZenmeLor.DAClock");
	}

	/** Builds the editor that the list started, lets fill act as a user, presses create and hands the result back as Android would. */
	private static <T extends Activity> void editor(ActivityController<? extends Activity> manage, IntentForResult started, Class<T> editor, Consumer<T> fill, int create)
	{
		// First checks that the list started the expected editor class.
		assertEquals(editor.getName(), started.intent.getComponent().getClassName());
		// The list is paused while the editor covers it, as on a device.
		manage.pause();
		T screen = Robolectric.buildActivity(editor, started.intent).setup().get();
		fill.accept(screen);
		if (create != 0)
		{
			screen.findViewById(create).performClick();
		}
		// The editor must have finished; otherwise a device would never deliver its result.
		assertTrue(screen.isFinishing());
		shadowOf(manage.get()).receiveResult(started.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
		manage.resume();
		// Resuming and then idling lets any refresh the list posts reach its rows before the
		// asserts.
		ShadowLooper.idleMainLooper();
	}

	/** AddNewAlarm: the 12-hour wheels, the repeat type (from its menu) and the description. */
	private static void alarm(ActivityController<? extends Activity> manage, IntentForResult started, int hour12, int minute, int pm, String type, String description)
	{
		editor(manage, started, AddNewAlarm.class, add -> {
			// Hour item 0 is taken as 1 o'clock, so 7 selects item 6. The minute item is the
			// minute itself.
			wheel(add, R.id.hour12, hour12 - 1);
			wheel(add, R.id.mins12, minute);
			// ampm item 1 is PM and 0 is AM, as the Gym alarm entered with 1 and checked at 19
			// shows.
			wheel(add, R.id.ampm, pm);
			if (type != null)
			{
				add.findViewById(R.id.id_bt_RepeatAlarm).performClick();
				pick(type);
			}
			((TextView) add.findViewById(R.id.id_et_NewAlarmDescription)).setText(description);
		}, R.id.id_bt_CreateNewAlarm);
	}

	/** AddNewEvent: 5 January next year, 8 PM and the given minute, "Dentist". */
	private static void event(ActivityController<? extends Activity> manage, IntentForResult started, int minute)
	{
		editor(manage, started, AddNewEvent.class, add -> {
			wheel(add, R.id.year, 1);
			wheel(add, R.id.month, 0);
			// The day and hour wheels are taken to start at 1, so day item 4 is the 5th and hour
			// item 7 is 8 o'clock; month item 0 is January.
			wheel(add, R.id.day, 4);
			wheel(add, R.id.hour12, 7);
			wheel(add, R.id.mins12, minute);
			wheel(add, R.id.ampm12, 1);
			((TextView) add.findViewById(R.id.id_et_NewEventDescription)).setText("Dentist");
		}, R.id.id_bt_CreateNewEvent);
	}

	private static void wheel(Activity screen, int id, int item)
	{
		((WheelView) screen.findViewById(id)).setCurrentItem(item);
	}

	/** Opens the tone picker from the editor, chooses a source and its item, saves and hands the choice back. */
	private static Intent pickTone(AddNewAlarm add, int source, int spinner, int position)
	{
		add.findViewById(R.id.id_bt_MusicRingtone).performClick();
		IntentForResult started = shadowOf(add).getNextStartedActivityForResult();
		MusicRingtone picker = Robolectric.buildActivity(MusicRingtone.class, started.intent).setup().get();
		CheckBox box = picker.findViewById(source);
		// A click toggles a CheckBox, so only an unchecked box is clicked; otherwise the source
		// could end up off.
		if (!box.isChecked())
		{
			box.performClick();
		}
		((Spinner) picker.findViewById(spinner)).setSelection(position);
		// Lets the spinner's posted selection callback run before saving.
		ShadowLooper.idleMainLooper();
		picker.findViewById(R.id.id_bt_SaveMusic).performClick();
		assertTrue(picker.isFinishing());
		shadowOf(add).receiveResult(started.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
		assertEquals(1, shadowOf(picker).getResultCode());
		return shadowOf(picker).getResultIntent();
	}

	private static void assertTone(Intent picked, String selection, String name, String location)
	{
		assertEquals(selection, picked.getStringExtra("AlarmToneSelection"));
		assertEquals(name, picked.getStringExtra("AlarmToneName"));
		assertEquals(location, picked.getStringExtra("AlarmToneLocation"));
	}

	/** Presses the list's add button and returns the editor it opened, if any. */
	private static IntentForResult add(Activity manage, String button)
	{
		ArrayList<View> found = new ArrayList<View>();
		manage.getWindow().getDecorView().findViewsWithText(found, button, View.FIND_VIEWS_WITH_TEXT);
		// findViewsWithText matches text case-insensitively, and the first match is clicked. When
		// the list refuses, nothing was started and null comes back.
		found.get(0).performClick();
		return shadowOf(manage).getNextStartedActivityForResult();
	}

	/** Taps a row of the list and chooses title in the menu it opens. */
	private static void rowMenu(Activity screen, int position, String title)
	{
		ListView list = screen.findViewById(android.R.id.list);
		// Passes the row view, its position and its id, as a real tap would pass them to the
		// list's click listener.
		list.performItemClick(list.getChildAt(position), position, list.getItemIdAtPosition(position));
		pick(title);
		// Lets what the menu choice posted update the list before the asserts.
		ShadowLooper.idleMainLooper();
	}

	/** Chooses the item with this title in the context menu shown last. */
	private static void pick(String title)
	{
		AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
		Adapter items = shadowOf(menu).getAdapter();
		for (int i = 0; i < items.getCount(); i++)
		{
			if (((MenuItem) items.getItem(i)).getTitle().equals(title))
			{
				shadowOf(menu).clickOnItem(i);
				return;
			}
		}
		// A missing title fails the test instead of silently choosing nothing.
		throw new AssertionError("no menu item " + title);
	}

	private static List<String> column(String name)
	{
		// Returns every value of one column of Alarms, which holds both alarms and events.
		return DatabaseHelper.GetInstance(app).GetAllValues("Alarms", new String[] { name });
	}

	/** A row as shown; type null for an event row, whose type is hidden. */
	private static void assertRow(Activity screen, int position, String description, String time, String type, boolean enabled)
	{
		View row = ((ListView) screen.findViewById(android.R.id.list)).getChildAt(position);
		TextView text = row.findViewById(R.id.id_tv_AlarmDescription);
		assertEquals(description, text.getText().toString());
		assertEquals(time, ((TextView) row.findViewById(R.id.id_tv_AlarmTime)).getText().toString());
		TextView shownType = row.findViewById(R.id.id_tv_AlarmType);
		assertEquals(type == null ? View.GONE : View.VISIBLE, shownType.getVisibility());
		if (type != null)
		{
			assertEquals(type, shownType.getText().toString());
		}
		// The description's enabled state follows the Active or InActive status.
		assertEquals(enabled, text.isEnabled());
	}
}
