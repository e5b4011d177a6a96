/*
 * Shows the rows of the "Playlist" table as a list of names with item counts, kept in three
 * parallel lists of id, name and count that share one index. Tapping a row opens PlayListTracks
 * with that row's id, name and count. Delete, Rename and Add work through the context menu or the
 * add button and a CustomDialog, whose returned "Type" extra says which action the result answers.
 * The delete-all button empties the PlaylistDetails and Playlist tables. As in the events screen,
 * the notification stream is muted from onCreate until onDestroy.
 */
package com.ZenmeLor.DAClock.Activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.AdapterContextMenuInfo;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.Toast;

import com.ZenmeLor.DAClock.Adapters.PlaylistAdapter;
import com.ZenmeLor.DAClock.DatabaseHelper;
import com.ZenmeLor.DAClock.Dialogs.CustomDialog;
import com.ZenmeLor.DAClock.R;

import java.util.ArrayList;

public class ManagePlaylist extends Activity {

	/**
	 * Set when a context item is chosen and read again in onActivityResult, so a rename result
	 * applies to the row whose menu was last used.
	 */
	int i_ListPosition = -1;
	String str_Type = null;

	/** The notification volume from before onCreate set it to 0. */
	int i_NotificationVolume;

	@Override
	public void onDestroy() {
		((AudioManager) getSystemService(AUDIO_SERVICE)).setStreamVolume(AudioManager.STREAM_NOTIFICATION, i_NotificationVolume, 0);
		super.onDestroy();
	}

	/**
	 * Saves the notification volume for onDestroy, then mutes the stream before the layout is set.
	 */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AudioManager audio = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		// Kept so onDestroy can give the notification stream back the volume it had.
		i_NotificationVolume = audio.getStreamVolume(AudioManager.STREAM_NOTIFICATION);
		audio.setStreamVolume(AudioManager.STREAM_NOTIFICATION, 0,
				AudioManager.FLAG_PLAY_SOUND);
		setContentView(R.layout.manage_playlist_layout);
	}

	PlaylistAdapter adapter = null;
	ArrayList < String > ls_PlaylistIDs = new ArrayList < String >();
	ArrayList < String > ls_PlaylistNames = new ArrayList < String >();
	ArrayList < String > ls_PlaylistItemCount = new ArrayList < String >();

	/**
	 * Reloads all three lists from the database each time the activity returns to the front, then
	 * builds a new adapter over them.
	 */
	public void onResume() {
		super.onResume();

		DatabaseHelper dbHelper = DatabaseHelper
				.GetInstance(getApplicationContext());
		ls_PlaylistIDs = dbHelper
				.GetAllValues("Playlist", new String[] { "id" });
		ls_PlaylistNames = dbHelper.GetAllValues("Playlist",
				new String[] { "name" });
		ls_PlaylistItemCount = dbHelper.GetAllValues("Playlist",
				new String[] { "count" });
		adapter = new PlaylistAdapter(getApplicationContext(),
				R.layout.playlist_row_layout, R.id.id_tv_PlaylistName,
				ls_PlaylistNames, ls_PlaylistItemCount);
		ListView lv = (ListView) findViewById(android.R.id.list);
		lv.setCacheColorHint(Color.TRANSPARENT);
		lv.setAdapter(adapter);
		registerForContextMenu(lv);
		lv.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView <?> arg0, View arg1, int arg2,
					long arg3) {
				// The tapped position indexes all three lists, and their values go to
				// PlayListTracks as string extras.
				String name = ls_PlaylistNames.get(arg2).toString();
				String itemcount = ls_PlaylistItemCount.get(arg2).toString();
				String id = ls_PlaylistIDs.get(arg2).toString();
				Bundle b = new Bundle();
				b.putString("PlaylistID", id);
				b.putString("PlaylistName", name);
				b.putString("PlaylistItemCount", itemcount);
				startActivity(new Intent(getApplicationContext(),
						PlayListTracks.class).putExtras(b));
			}
		});

	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenuInfo menuInfo) {
		if (v.getId() == android.R.id.list) {
			AdapterContextMenuInfo info = (AdapterContextMenuInfo) menuInfo;
			// The menu header shows the name of the pressed row.
			menu.setHeaderTitle(ls_PlaylistNames.get(info.position));
			menu.add("Delete");
			menu.add("Rename");
		}
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		AdapterContextMenuInfo info;

		info = (AdapterContextMenuInfo) item.getMenuInfo();
		i_ListPosition = info.position;
		String menuItem = (String) item.getTitle();

		// The Playlist row is deleted by name, which the add and rename paths here keep unique.
		// Its PlaylistDetails rows are then deleted by pid using the same position's id, before
		// the lists are changed.
		if (menuItem.compareTo("Delete") == 0) {
			String[] ItemToDelete = { ls_PlaylistNames.get(i_ListPosition) };

			DatabaseHelper.GetInstance(getApplicationContext()).deleteRow(
					"Playlist", "name", ItemToDelete);
			// Its tracks go with it.
			DatabaseHelper.GetInstance(getApplicationContext()).deleteRow(
					"PlaylistDetails", "pid", new String[] { ls_PlaylistIDs.get(i_ListPosition) });
			ls_PlaylistIDs.remove(i_ListPosition);
			ls_PlaylistNames.remove(i_ListPosition);
			ls_PlaylistItemCount.remove(i_ListPosition);
			adapter.notifyDataSetChanged();
		} else if (menuItem.compareTo("Rename") == 0) {
			// Opens the dialog with the current name as "Key"; the new name comes back in
			// onActivityResult with Type "Rename".
			Intent in = new Intent(getApplicationContext(), CustomDialog.class);
			Bundle b = new Bundle();
			b.putString("Type", "Rename");
			b.putString("Key", ls_PlaylistNames.get(i_ListPosition));
			in.putExtras(b);
			startActivityForResult(in, 0);
		}
		return true;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		String NewValue;

		// Result code 1 is the only one handled, and the "Type" sent back picks between rename and
		// add.
		if (resultCode == 1) {
			String type = data.getExtras().getString("Type");
			if (type.compareTo("Rename") == 0) {
				NewValue = data.getExtras().getString("Key");
				// The duplicate check is an exact, case-sensitive match, so renaming a playlist to
				// its own name is refused with the toast.
				if (ls_PlaylistNames.contains(NewValue)) {
					Toast.makeText(getApplicationContext(), "Already Exists!!!",
							Toast.LENGTH_SHORT).show();
				} else {
					// Writes the new name together with the current count, and finds the row by
					// its old name.
					String[] NewVal = { NewValue,
							ls_PlaylistItemCount.get(i_ListPosition) };
					String[] OldVal = { ls_PlaylistNames.get(i_ListPosition) };

					DatabaseHelper.GetInstance(getApplicationContext())
							.UpdateRow("Playlist", "name", NewVal, OldVal);

					ls_PlaylistNames.set(i_ListPosition, NewValue);
					adapter.notifyDataSetChanged();
				}
			} else if (type.compareTo("AddPlaylist") == 0) {
				String NewName = data.getExtras().getString("Key");
				if (ls_PlaylistNames.contains(NewName)) {
					Toast.makeText(getApplicationContext(),
							"Already Exists !!!", Toast.LENGTH_SHORT).show();
				} else {
					// A new playlist starts with count "0". The id that insert returns is cast to
					// int and added to ls_PlaylistIDs, so a tap or delete works before the next
					// reload.
					String[] temp = { NewName, "0" };
					int NewId = (int) DatabaseHelper.GetInstance(
							getApplicationContext()).insert("Playlist", temp);
					ls_PlaylistNames.add(NewName);
					ls_PlaylistIDs.add(String.valueOf(NewId));
					ls_PlaylistItemCount.add("0");
					adapter.notifyDataSetChanged();
				}
			}
		}
	}

	public void OnClickPlaylistAddButton(View view) {
		Bundle b = new Bundle();
		b.putString("Type", "AddPlaylist");
		Intent in = new Intent(getApplicationContext(), CustomDialog.class);

		in.putExtras(b);
		startActivityForResult(in, 0);
	}

	/**
	 * Clears the track table first and then the playlist table, then empties the lists so the list
	 * shows nothing without a reload.
	 */
	public void OnClickPlaylistDeleteButton(View view) {
		DatabaseHelper.GetInstance(getApplicationContext())
				.deleteAllTableEntries("PlaylistDetails");

		DatabaseHelper.GetInstance(getApplicationContext())
				.deleteAllTableEntries("Playlist");
		ls_PlaylistIDs.clear();
		ls_PlaylistNames.clear();
		ls_PlaylistItemCount.clear();
		adapter.notifyDataSetChanged();
	}

}
