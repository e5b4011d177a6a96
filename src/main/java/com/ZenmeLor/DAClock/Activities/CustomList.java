/*
 * Lists every audio file in the device's external media store, keeping display names and file
 * paths in two index-aligned lists. When started with Type "AddTrack" and a playlist name and ID,
 * a tap stores that track for the playlist in PlaylistDetails unless the same row already exists;
 * in the free version a playlist stops at two tracks. Going back recounts the playlist's tracks
 * and writes the count to its Playlist row. Without that Type, the screen only shows the tracks.
 */
package com.ZenmeLor.DAClock.Activities;

import android.app.Activity;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ZenmeLor.DAClock.Adapters.ShowTracksAdapter;
import com.ZenmeLor.DAClock.DatabaseHelper;
import com.ZenmeLor.DAClock.R;

import java.util.ArrayList;

public class CustomList extends Activity implements AdapterView.OnItemClickListener{

	String str_Type = null;
	String str_PlaylistName = null;
	String str_PlaylistID = null;
	
	/**
	 * Filled in one pass, so position i in either list refers to the same media row; onItemClick
	 * relies on this.
	 */
	ArrayList<String> ls_TrackList = new ArrayList<String>();		
	ArrayList<String> ls_TrackLocation = new ArrayList<String>();		
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.customlist);
	    
		TextView tv_Heading = (TextView)findViewById(R.id.id_tv_CustomListHeading);	    

	    Bundle b = this.getIntent().getExtras();
	    if(b != null){
	    	str_Type = b.getString("Type");
	    	str_PlaylistName = b.getString("PlaylistNameToAdd");
	    	str_PlaylistID = b.getString("PlaylistIDToAdd");
	    	
	    	tv_Heading.setText("Add in: " + str_PlaylistName);
	    }

        // A null projection returns all columns; a null cursor means no media store was available,
        // and no list or click handler is set up.
        Cursor musiccursor =
                managedQuery(android.provider.MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                        null, null, null, null);
        
        if(musiccursor == null)
        	Toast.makeText(getApplicationContext(), "SD Card not available", Toast.LENGTH_SHORT).show();
        else{
	        int musiccount = musiccursor.getCount();
	        // The do-while reads the first row before moving, so it needs the count check to avoid
	        // reading an empty cursor.
	        if(musiccount > 0){
	            musiccursor.moveToFirst();
	            do {
	                String DisplayName =
	                        musiccursor
	                                .getString(musiccursor
	                                        .getColumnIndex(MediaStore.Audio.Media.DISPLAY_NAME));
	                String Location = 
	                		musiccursor.getString(musiccursor.getColumnIndex(MediaStore.Audio.Media.DATA));
	                
	                ls_TrackList.add(DisplayName);
	                ls_TrackLocation.add(Location);
	            } while (musiccursor.moveToNext());
	        }
	        else{
	        	Toast.makeText(getApplicationContext(), "Multimedia not found!", Toast.LENGTH_SHORT).show();
	        }

	        // The adapter is set even when no tracks were found, leaving an empty list.
	        ShowTracksAdapter adapter = new ShowTracksAdapter(getApplicationContext(), R.layout.add_track_row_layout, R.id.id_tv_AddTrack, ls_TrackList);			

	        ListView lv = (ListView)findViewById(android.R.id.list);
	        lv.setCacheColorHint(Color.TRANSPARENT);		        
	        lv.setAdapter(adapter);
	        lv.setOnItemClickListener(this);
        }
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Without extras str_Type is null: a plain listing, where a tap adds nothing.
		if("AddTrack".equals(str_Type)){
			// The same three values serve as the duplicate check and as the inserted row.
			String[] temp = {str_PlaylistID, ls_TrackList.get(position), ls_TrackLocation.get(position)};
			DatabaseHelper dbHelper = DatabaseHelper.GetInstance(getApplicationContext());
			boolean exists = dbHelper.Exists("PlaylistDetails", temp);
			if(!exists){				
				if(DigitalClock.FreeVersion){
					String[] col = {"pid"};
					String[] val = {str_PlaylistID};
			
					int Count = dbHelper.GetCount("PlaylistDetails", col, val);
					
					// Counts the rows already stored for this playlist ID; at two or more the
					// third tap is refused with a message.
					if(Count >= 2){
						Toast.makeText(this.getApplicationContext(), "In free version, you can add only 2 songs. To add more, upgrade to pro version", Toast.LENGTH_LONG).show();
						return;
					}
				}
				
				dbHelper.insert("PlaylistDetails", temp);
				Toast.makeText(getApplicationContext(), "Added", Toast.LENGTH_SHORT).show();
			}
			else{
				Toast.makeText(getApplicationContext(), "Already Added", Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	@Override
	public void onBackPressed(){
		super.onBackPressed();
		if(!"AddTrack".equals(str_Type)) return;
		
		// Recounts the playlist's tracks after adding. It stores the name and the count on the
		// Playlist row with this ID, so the list shows the new size; a plain listing has none.
		String[] col = {"pid"};
		String[] val = {str_PlaylistID};
		DatabaseHelper dbHelper = DatabaseHelper.GetInstance(getApplicationContext());
		
		int Count = dbHelper.GetCount("PlaylistDetails", col, val);
		
		String[] NewVal = {str_PlaylistName, String.valueOf(Count)};
		String[] OldVal = {str_PlaylistID};
		
		dbHelper.UpdateRow("Playlist", "id", NewVal, OldVal);
	}
}
