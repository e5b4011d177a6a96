/*
 * Lists the tracks of one playlist whose name, id and count arrive as intent extras, reading track
 * names and locations from the PlaylistDetails table on each resume. A long press on a track
 * offers Delete, which removes that track's row and writes the new count to the Playlist table.
 * The delete button empties the playlist, and the add button hands over to CustomList. Database
 * writes come first, then the in-memory lists, then notifyDataSetChanged, so the rows on screen
 * match the table.
 */
package com.ZenmeLor.DAClock.Activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.ZenmeLor.DAClock.Adapters.PlaylistTrackAdapter;
import com.ZenmeLor.DAClock.DatabaseHelper;
import com.ZenmeLor.DAClock.R;

import java.util.ArrayList;

public class PlayListTracks extends Activity
{
	/**
	 * Holds the playlist id as a one-element selection argument, filled in onCreate, for the
	 * queries and deletes keyed on the pid column.
	 */
	String[] pid=new String[1];
	public String str_Playlist=null;
	public String str_PlaylistID=null;
	public String str_PlaylistItemCount=null;
	Bundle ble_Values;
	/**
	 * Index-aligned with ls_TrackLocations and with the list rows; the adapter is built on this
	 * same list object.
	 */
	ArrayList<String> ls_TrackNames = new ArrayList<String>();
	ArrayList<String> ls_TrackLocations = new ArrayList<String>();
	PlaylistTrackAdapter adapter;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
    	setContentView(R.layout.manage_playlist_layout);
//Get the playlist from previous activity
	    ble_Values =getIntent().getExtras();
       	str_Playlist=ble_Values.getString("PlaylistName");
    	str_PlaylistID=ble_Values.getString("PlaylistID");
    	str_PlaylistItemCount=ble_Values.getString("PlaylistItemCount");
    	pid[0]=str_PlaylistID;
    	TextView playlistHeading = (TextView)findViewById(R.id.id_tv_PlaylistHeading);
    	playlistHeading.setText("Playlist Tracks");  
	}
	
    public void onResume()
    {
    	super.onResume();
    	
//Populate listview
        String[] name = {"name"};
        // Names and locations come from two queries on the same pid, and the delete handler
        // removes one index from both, so it relies on them lining up. Rebuilding here on every
        // resume picks up tracks added in CustomList.
        ls_TrackNames = DatabaseHelper.GetInstance(getApplicationContext()).GetValues("PlaylistDetails", name, "pid", pid);
        String[] loc = {"location"};
        ls_TrackLocations = DatabaseHelper.GetInstance(getApplicationContext()).GetValues("PlaylistDetails", loc, "pid", pid);
        adapter = new PlaylistTrackAdapter(getApplicationContext(), R.layout.track_row_layout, R.id.id_ctv_PlaylistTrackName, ls_TrackNames, null);
        ListView lv = (ListView) findViewById(android.R.id.list);
        lv.setCacheColorHint(Color.TRANSPARENT); 
    	// Multiple choice lets the CheckedTextView rows be ticked, and registering the list makes
    	// a long press call onCreateContextMenu.
    	lv.setChoiceMode(lv.CHOICE_MODE_MULTIPLE);
        lv.setAdapter(adapter);
        registerForContextMenu(lv);
    }
	
//Context menu for list view
	public void onCreateContextMenu(ContextMenu menu, View v,ContextMenu.ContextMenuInfo menuInfo) 
	{
		if (v.getId()==android.R.id.list)
		{
			AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
			// Only the track list gets a menu, titled with the long-pressed track's name.
			menu.setHeaderTitle(ls_TrackNames.get(info.position));
			menu.add("Delete");
			return;
		}
	}
	
	@Override
	public boolean onContextItemSelected(MenuItem item) 
	{
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		int i_ListPosition = info.position;
		String menuItemName = (String) item.getTitle();
		// The item was added without an id, so it is matched by its title.
		if(menuItemName.compareTo("Delete")==0)
		{
			// Col and ItemToDelete pair up by position: pid equals this playlist's id and name
			// equals the chosen track.
			String[] ItemToDelete = {str_PlaylistID, ls_TrackNames.get(i_ListPosition)};
			String[] Col = {"pid", "name"};
			DatabaseHelper.GetInstance(getApplicationContext()).deleteRow("PlaylistDetails", Col, ItemToDelete);
			ls_TrackNames.remove(i_ListPosition);
			ls_TrackLocations.remove(i_ListPosition);
			adapter.notifyDataSetChanged();
			
			// Writes the new count on this playlist's own row, matched by its id as CustomList
			// does: deleting one of 5 tracks stores "4".
			String[] NewVal = {str_Playlist, String.valueOf(ls_TrackNames.size())};
			String[] OldVal = {str_PlaylistID};
			DatabaseHelper.GetInstance(getApplicationContext()).UpdateRow("Playlist", "id", NewVal, OldVal);			
		}
		return true;
	}

	public void OnClickPlaylistAddButton(View view)
	{
		Bundle b = new Bundle();
		b.putString("Type", "AddTrack");
		b.putString("PlaylistNameToAdd", str_Playlist);
		b.putString("PlaylistIDToAdd", str_PlaylistID);
		Intent in = new Intent(getApplicationContext(), CustomList.class);
		in.putExtras(b);
		startActivity(in);
	}

	/**
	 * Empties this playlist only: its tracks go and its own row, matched by its id, gets the count
	 * "0".
	 */
	public void OnClickPlaylistDeleteButton(View view)
	{
		DatabaseHelper.GetInstance(getApplicationContext()).deleteRow("PlaylistDetails", "pid", pid);
		String[] NewVal = {str_Playlist, "0"};
		String[] OldVal = {str_PlaylistID};
		DatabaseHelper.GetInstance(getApplicationContext()).UpdateRow("Playlist", "id", NewVal, OldVal);
		// The lists are cleared rather than replaced because the adapter holds the ls_TrackNames
		// object itself.
		ls_TrackNames.clear();
		ls_TrackLocations.clear();
		adapter.notifyDataSetChanged();
	}

}
