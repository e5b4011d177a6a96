/*
 * Exercises the playlist screens end to end on Robolectric. Each test starts from the clock and
 * opens Manage Playlist through its menu. It then moves between ManagePlaylist, PlayListTracks,
 * CustomList and the CustomDialog name prompt, each time taking the intent one screen started and
 * building the next activity from it. Nothing finishes or resumes screens automatically, so the
 * helpers pause and stop the screen left behind and restart it on the way back, which is what
 * makes its list reload. Results are checked on screen as the text of each list row, and in the
 * Playlist and PlaylistDetails tables through DatabaseHelper.
 */
package com.ZenmeLor.DAClock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ZenmeLor.DAClock.Activities.CustomList;
import com.ZenmeLor.DAClock.Activities.DigitalClock;
import com.ZenmeLor.DAClock.Activities.ManagePlaylist;
import com.ZenmeLor.DAClock.Activities.PlayListTracks;
import com.ZenmeLor.DAClock.Dialogs.CustomDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Job 10: playlists, from Manage Playlist opened through the clock's menu. */
@RunWith(RobolectricTestRunner.class)
public class PlaylistsTest
{
	/**
	 * The controller is kept rather than the activity, so tests can restart and resume Manage
	 * Playlist after coming back from a deeper screen.
	 */
	ActivityController<ManagePlaylist> manage;
	DatabaseHelper db;

	@Before
	public void openFromClockMenu()
	{
		Host.install();
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("com.ZenmeLor.DAClock");
		Activity clock = Robolectric.buildActivity(DigitalClock.class, launch).setup().get();
		// clickMenuItem reports whether the item was handled; asserting it stops the test early if
		// the menu lacks the item.
		assertTrue(shadowOf(clock).clickMenuItem(R.id.id_menu_ManagePlaylist));
		manage = Robolectric.buildActivity(ManagePlaylist.class, started(clock, ManagePlaylist.class)).setup();
		// The same helper instance reads back what the screens wrote.
		db = DatabaseHelper.GetInstance(clock);
	}

	@Test
	public void addedPlaylistIsListedEmptyAndANameInUseIsRefused()
	{
		addPlaylist("Morning");
		// A new playlist shows as its name followed by "items:" and its count, and starts with a
		// stored count of 0.
		assertEquals(Arrays.asList("Morning items: 0"), rows(manage.get()));
		assertEquals(Arrays.asList("Morning"), table("Playlist", "name"));
		assertEquals(Arrays.asList("0"), table("Playlist", "count"));

		// Adding a name already in use shows a toast and adds no second row.
		addPlaylist("Morning");
		assertEquals("Already Exists !!!", ShadowToast.getTextOfLatestToast());
		assertEquals(Arrays.asList("Morning items: 0"), rows(manage.get()));
		assertEquals(Arrays.asList("Morning"), table("Playlist", "name"));

		manage.get().findViewById(R.id.id_bt_Add_Playlist).performClick();
		ShadowActivity.IntentForResult request = shadowOf(manage.get()).getNextStartedActivityForResult();
		CustomDialog dialog = Robolectric.buildActivity(CustomDialog.class, request.intent).setup().get();
		((EditText) dialog.findViewById(R.id.id_et_Input)).setText("Evening");
		// Cancel still returns a result to Manage Playlist, yet no row is added.
		button(dialog, "Cancel").performClick();
		shadowOf(manage.get()).receiveResult(request.intent, shadowOf(dialog).getResultCode(), shadowOf(dialog).getResultIntent());
		assertEquals(Arrays.asList("Morning"), table("Playlist", "name"));
	}

	@Test
	public void renameChangesTheRowAndRefusesANameInUse()
	{
		addPlaylist("Morning");
		addPlaylist("Evening");
		// Row 0 is Morning; renaming it to Evening, the other playlist's name, is refused and both
		// rows stay unchanged.
		contextMenu(manage.get(), 0, "Rename");
		// The rename dialog is prefilled with the current name, which answerDialog checks before
		// typing.
		assertEquals("Already Exists!!!", answerDialog("Morning", "Evening"));
		assertEquals(Arrays.asList("Morning items: 0", "Evening items: 0"), rows(manage.get()));

		contextMenu(manage.get(), 0, "Rename");
		answerDialog("Morning", "Dawn");
		assertEquals(Arrays.asList("Dawn items: 0", "Evening items: 0"), rows(manage.get()));
		assertEquals(Arrays.asList("Dawn", "Evening"), table("Playlist", "name"));
		assertEquals(Arrays.asList("0", "0"), table("Playlist", "count"));
	}

	@Test
	public void deleteRemovesOnePlaylistAndTheRestStillOpen()
	{
		addPlaylist("Morning");
		addPlaylist("Evening");
		contextMenu(manage.get(), 0, "Delete");
		assertEquals(Arrays.asList("Evening items: 0"), rows(manage.get()));
		assertEquals(Arrays.asList("Evening"), table("Playlist", "name"));

		// After the delete, row 0 is Evening. Tapping it opens its tracks with the name and the id
		// read back from the table.
		tap(manage.get(), 0);
		Intent opened = started(manage.get(), PlayListTracks.class);
		assertEquals("Evening", opened.getStringExtra("PlaylistName"));
		assertEquals(table("Playlist", "id").get(0), opened.getStringExtra("PlaylistID"));
	}

	@Test
	public void deleteAllEmptiesTheListAndTheTables()
	{
		addPlaylist("Morning");
		addPlaylist("Evening");
		// Playlist 0 gets song_one, so Delete All must also clear PlaylistDetails.
		addSongs(0, 0);
		button(manage.get(), "Delete All").performClick();
		assertEquals(new ArrayList<String>(), rows(manage.get()));
		assertEquals(new ArrayList<String>(), table("Playlist", "name"));
		assertEquals(new ArrayList<String>(), table("PlaylistDetails", "name"));
	}

	@Test
	public void openingAPlaylistListsItsOwnTracks()
	{
		addPlaylist("Morning");
		addPlaylist("Evening");
		// Evening gets song_three and then song_one; its tracks list in the order they were added.
		addSongs(1, 2, 0);
		PlayListTracks evening = open(1).get();
		assertEquals("Playlist Tracks", ((TextView) evening.findViewById(R.id.id_tv_PlaylistHeading)).getText().toString());
		assertEquals(Arrays.asList("song_three.mp3", "song_one.mp3"), rows(evening));
		evening.onBackPressed();
		// open() stopped Manage Playlist, so it has to be restarted before open(0) can tap its
		// list again.
		manage.restart().start().resume();
		// Morning has no tracks, so its list is empty although Evening's tracks exist.
		assertEquals(new ArrayList<String>(), rows(open(0).get()));
	}

	@Test
	public void musicListAddsTappedSongsUpToTheFreeLimitAndBackShowsTheCount()
	{
		addPlaylist("Mix");
		ActivityController<PlayListTracks> tracks = open(0);
		CustomList music = musicList(tracks);
		assertEquals("Add in: Mix", ((TextView) music.findViewById(R.id.id_tv_CustomListHeading)).getText().toString());
		assertEquals(Arrays.asList("song_one.mp3", "song_two.mp3", "song_three.mp3"), rows(music));
		// Tapping the same song again gives "Already Added". A third distinct song is refused by
		// the two-song free limit, and the table keeps tap order.
		assertEquals("Added", tap(music, 1));
		assertEquals("Already Added", tap(music, 1));
		assertEquals("Added", tap(music, 0));
		assertEquals("In free version, you can add only 2 songs. To add more, upgrade to pro version", tap(music, 2));
		assertEquals(Arrays.asList("song_two.mp3", "song_one.mp3"), table("PlaylistDetails", "name"));
		assertEquals(Arrays.asList("/sdcard/Music/song_two.mp3", "/sdcard/Music/song_one.mp3"), table("PlaylistDetails", "location"));
		// The stored count is still 0 while the music list is open; by the time Manage Playlist
		// shows again it is 2.
		assertEquals(Arrays.asList("0"), table("Playlist", "count"));

		music.onBackPressed();
		tracks.restart().start().resume();
		assertEquals(Arrays.asList("song_two.mp3", "song_one.mp3"), rows(tracks.get()));
		tracks.get().onBackPressed();
		manage.restart().start().resume();
		assertEquals(Arrays.asList("Mix items: 2"), rows(manage.get()));
		assertEquals(Arrays.asList("2"), table("Playlist", "count"));
	}

	@Test
	public void musicListOpenedWithoutAPlaylistOnlyListsTheSongs()
	{
		// Built without an intent there is no playlist, so a tap adds nothing and back finishes
		// the screen.
		CustomList music = Robolectric.buildActivity(CustomList.class).setup().get();
		assertEquals(Arrays.asList("song_one.mp3", "song_two.mp3", "song_three.mp3"), rows(music));
		tap(music, 0);
		music.onBackPressed();
		assertTrue(music.isFinishing());
		assertEquals(new ArrayList<String>(), table("PlaylistDetails", "name"));
	}

	@Test
	public void deletingATrackLowersOnlyThatPlaylistsCount()
	{
		addPlaylist("Morning");
		addPlaylist("Evening");
		// Both playlists hold song_one and song_two. Deleting Morning's first track must remove
		// only that row and lower only Morning's count.
		addSongs(0, 0, 1);
		addSongs(1, 0, 1);
		assertEquals(Arrays.asList("Morning items: 2", "Evening items: 2"), rows(manage.get()));

		ActivityController<PlayListTracks> morning = open(0);
		contextMenu(morning.get(), 0, "Delete");
		assertEquals(Arrays.asList("song_two.mp3"), rows(morning.get()));
		morning.get().onBackPressed();
		manage.restart().start().resume();
		assertEquals(Arrays.asList("Morning items: 1", "Evening items: 2"), rows(manage.get()));
		assertEquals(Arrays.asList("Morning", "Evening"), table("Playlist", "name"));
		// What is left is Morning's song_two followed by Evening's two rows.
		assertEquals(Arrays.asList("song_two.mp3", "song_one.mp3", "song_two.mp3"), table("PlaylistDetails", "name"));
	}

	@Test
	public void deleteAllOnATracksScreenEmptiesOnlyThatPlaylist()
	{
		addPlaylist("Morning");
		addPlaylist("Evening");
		addSongs(0, 0, 1);
		// Evening gets song_three, which is all that Delete All on Morning's screen must leave.
		addSongs(1, 2);
		ActivityController<PlayListTracks> morning = open(0);
		button(morning.get(), "Delete All").performClick();
		assertEquals(new ArrayList<String>(), rows(morning.get()));
		assertEquals(Arrays.asList("song_three.mp3"), table("PlaylistDetails", "name"));
		morning.get().onBackPressed();
		manage.restart().start().resume();
		assertEquals(Arrays.asList("Morning items: 0", "Evening items: 1"), rows(manage.get()));
	}

	/** Add button, name typed into the dialog, OK, result handed back. */
	private void addPlaylist(String name)
	{
		manage.get().findViewById(R.id.id_bt_Add_Playlist).performClick();
		// A new playlist's dialog opens with an empty input.
		answerDialog("", name);
	}

	/** Answers the CustomDialog ManagePlaylist started for result; returns the toast shown, if any. */
	private String answerDialog(String shown, String typed)
	{
		// Reset so that a null result means this answer showed no toast.
		ShadowToast.reset();
		ShadowActivity.IntentForResult request = shadowOf(manage.get()).getNextStartedActivityForResult();
		assertEquals(CustomDialog.class.getName(), request.intent.getComponent().getClassName());
		CustomDialog dialog = Robolectric.buildActivity(CustomDialog.class, request.intent).setup().get();
		EditText input = (EditText) dialog.findViewById(R.id.id_et_Input);
		assertEquals(shown, input.getText().toString());
		input.setText(typed);
		dialog.findViewById(R.id.id_bt_ChangeValueOk).performClick();
		assertTrue(dialog.isFinishing());
		// Hands the dialog's result code and intent to Manage Playlist as the system would after
		// it finishes; without this step nothing is saved.
		shadowOf(manage.get()).receiveResult(request.intent, shadowOf(dialog).getResultCode(), shadowOf(dialog).getResultIntent());
		return ShadowToast.getTextOfLatestToast();
	}

	/** Opens playlist row, taps the songs in the music list, and goes back twice to Manage Playlist. */
	private void addSongs(int row, int... songs)
	{
		ActivityController<PlayListTracks> tracks = open(row);
		CustomList music = musicList(tracks);
		for (int song : songs)
		{
			assertEquals("Added", tap(music, song));
		}
		// Back from the music list, restart the tracks screen so it reloads, go back again, then
		// restart Manage Playlist so its rows show the new counts.
		music.onBackPressed();
		tracks.restart().start().resume();
		tracks.get().onBackPressed();
		manage.restart().start().resume();
	}

	private ActivityController<PlayListTracks> open(int row)
	{
		tap(manage.get(), row);
		// Pausing and stopping mimics Manage Playlist going behind the tracks screen, so the later
		// restart() is a valid lifecycle step.
		manage.pause().stop();
		return Robolectric.buildActivity(PlayListTracks.class, started(manage.get(), PlayListTracks.class)).setup();
	}

	private CustomList musicList(ActivityController<PlayListTracks> tracks)
	{
		tracks.get().findViewById(R.id.id_bt_Add_Playlist).performClick();
		tracks.pause().stop();
		return Robolectric.buildActivity(CustomList.class, started(tracks.get(), CustomList.class)).setup().get();
	}

	private static Intent started(Activity from, Class<?> to)
	{
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(to.getName(), intent.getComponent().getClassName());
		return intent;
	}

	/** Taps a row of the screen's list; returns the toast it shows, if any. */
	private static String tap(Activity screen, int row)
	{
		ShadowToast.reset();
		ListView list = list(screen);
		// Passes the row's view, position and id, as a real tap does on its way to the list's item
		// click listener.
		list.performItemClick(list.getChildAt(row), row, list.getItemIdAtPosition(row));
		return ShadowToast.getTextOfLatestToast();
	}

	/** Long-presses a row of the screen's list and picks the item of the context menu shown. */
	private static void contextMenu(Activity screen, int row, String title)
	{
		// The long press must be handled for the context menu to become the latest dialog; the
		// menu's entries are MenuItems and are matched by title.
		assertTrue(list(screen).getChildAt(row).performLongClick());
		AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
		ListAdapter items = menu.getListView().getAdapter();
		for (int i = 0; i < items.getCount(); i++)
		{
			if (((MenuItem) items.getItem(i)).getTitle().toString().equals(title))
			{
				shadowOf(menu).clickOnItem(i);
				return;
			}
		}
		fail("no " + title + " in the row's menu");
	}

	private static ListView list(Activity screen)
	{
		// Idling the main looper lets posted adapter updates and layout run, so the children
		// reflect the latest data.
		shadowOf(Looper.getMainLooper()).idle();
		return (ListView) screen.findViewById(android.R.id.list);
	}

	/** The rows the screen's list shows, each as its texts joined by spaces. */
	private static List<String> rows(Activity screen)
	{
		ListView list = list(screen);
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < list.getChildCount(); i++)
		{
			// trim drops the space that texts() leaves after the last text.
			rows.add(texts(list.getChildAt(i)).trim());
		}
		return rows;
	}

	private static String texts(View view)
	{
		// A TextView adds its text plus a space, then a group's children are added depth first; a
		// row holding "Morning" and "items: 0" gives "Morning items: 0 ".
		String text = view instanceof TextView ? ((TextView) view).getText() + " " : "";
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++)
		{
			text += texts(((ViewGroup) view).getChildAt(i));
		}
		return text;
	}

	private static Button button(Activity screen, String text)
	{
		// Searches the touchable views of the whole window by label and returns the first Button
		// whose text matches.
		for (View view : screen.getWindow().getDecorView().getTouchables())
		{
			if (view instanceof Button && ((Button) view).getText().toString().equals(text))
			{
				return (Button) view;
			}
		}
		throw new AssertionError("no button " + text);
	}

	private List<String> table(String table, String column)
	{
		return db.GetAllValues(table, new String[] { column });
	}
}
