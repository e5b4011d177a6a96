/*
 * Lets the user pick an alarm tone from one of three sources: system tones from RingtoneManager,
 * audio files in the MediaStore external audio table, and playlists read through DatabaseHelper.
 * onCreate fills three pairs of parallel lists, holding display names and locations, and binds
 * each name list to a spinner. onResume then restores an earlier choice from the
 * "AlarmToneSelection" and "AlarmToneName" extras. Three checkboxes act as one choice, guarded by
 * bl_SpinnerSelection, and decide which spinner is enabled. The save button returns result code 1
 * with the tone name, the source, and a location that is a ringtone URI, a file path or a playlist
 * id.
 */
package com.ZenmeLor.DAClock.Dialogs;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.Spinner;
import android.widget.TextView;

import com.ZenmeLor.DAClock.DatabaseHelper;
import com.ZenmeLor.DAClock.R;

import java.util.ArrayList;

/**
 * Activity Name: MusicRingtone<br>
 * Description: Layout to show to choose among alarm ringtones from various
 * sources like: Default Ringtones, SDCard and Playlists<br>
 */
public class MusicRingtone extends Activity implements OnItemSelectedListener
{

	/**
	 * Only one box is meant to be checked at a time; the checked box names the source that the
	 * save button reads.
	 */
	CheckBox cb_MobileLibrary, cb_SDCardSongs, cb_Playlists;
	Spinner sp_MobileLibrary, sp_SDCardSongs, sp_Playlists;
	String AlarmToneName = "", ID = "", MobileTone = "", SDCardTone = "" , PlaylistTone = "";
	/**
	 * Each name list is index-aligned with the location list below it, so a single spinner
	 * position gives both the shown name and its location.
	 */
	ArrayList<String> ls_MobileToneName = new ArrayList<String>();
	ArrayList<String> ls_MobileToneUri = new ArrayList<String>();
	ArrayList<String> ls_SDCardSongName = new ArrayList<String>();
	ArrayList<String> ls_SDCardSongLocation = new ArrayList<String>();
	ArrayList<String> ls_PlaylistName = new ArrayList<String>();
	ArrayList<String> ls_PlaylistID = new ArrayList<String>();
	/**
	 * Re-entry guard for the checkbox listeners: while one listener unchecks the other boxes,
	 * their listeners see true and do nothing.
	 */
	boolean bl_SpinnerSelection = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		setContentView(R.layout.musicringtone);
		
		sp_MobileLibrary = (Spinner) findViewById(R.id.id_sp_MobileRingTonesSelector);
		sp_MobileLibrary.setOnItemSelectedListener(this);
		
		sp_SDCardSongs = (Spinner) findViewById(R.id.id_sp_SDCardSongsSelector);
		sp_SDCardSongs.setOnItemSelectedListener(this);

		sp_Playlists = (Spinner) findViewById(R.id.id_sp_PlaylistsSelector);
		sp_Playlists.setOnItemSelectedListener(this);
		
		// InitNUpdateSpinners runs here, before onResume, because onResume looks up the saved tone
		// name in the lists it fills.
		HandleSaveButton();
		InitNUpdateSpinners();

	}

	/**
	 * Description: General lifecycle method
	 */
	@Override
	protected void onResume() 
	{	
		super.onResume();
	    cb_MobileLibrary = (CheckBox) findViewById(R.id.id_cb_MobileRingTonesSelector);
	    cb_SDCardSongs = (CheckBox) findViewById(R.id.id_cb_SDCardSongsSelector);
	    cb_Playlists = (CheckBox) findViewById(R.id.id_cb_PlaylistsSelector);
		
		// Nothing is restored when the activity was started without extras.
		Bundle bundle = this.getIntent().getExtras();

		if (bundle != null)
		{
			String selectedType = bundle.getString("AlarmToneSelection");
			String AlarmTone = bundle.getString("AlarmToneName");
			
			TextView tv = null;
			Spinner sp = null;
			int sp_pos = 0;
			
			// Each branch checks one box, clears the other two, and looks up the position of the
			// saved name in that source's name list.
			if(selectedType!=null && AlarmTone!= null){
				if(selectedType.equals("MobileLibrary")){
					cb_MobileLibrary.setChecked(true);
					cb_SDCardSongs.setChecked(false);
					cb_Playlists.setChecked(false);
					sp_pos = ls_MobileToneName.indexOf(bundle.getString("AlarmToneName"));
					tv = (TextView) findViewById(R.id.id_tv_MobileRingtone);
					sp = (Spinner) findViewById(R.id.id_sp_MobileRingTonesSelector);
				}
				else
					if(selectedType.equals("SDCardSongs")){
					cb_SDCardSongs.setChecked(true);
					cb_MobileLibrary.setChecked(false);
					cb_Playlists.setChecked(false);
					sp_pos = ls_SDCardSongName.indexOf(bundle.getString("AlarmToneName"));
					tv = (TextView) findViewById(R.id.id_tv_SDCardSongs);
					sp = (Spinner) findViewById(R.id.id_sp_SDCardSongsSelector);
				}
					else
						if(selectedType.equals("Playlists")){
						cb_Playlists.setChecked(true);
						cb_MobileLibrary.setChecked(false);
					    cb_SDCardSongs.setChecked(false);
						sp_pos = ls_PlaylistName.indexOf(bundle.getString("AlarmToneName"));
						tv = (TextView) findViewById(R.id.id_tv_Playlists);
						sp = (Spinner) findViewById(R.id.id_sp_PlaylistsSelector);
					}
			}else{
					// When extras exist but hold no saved choice, the first system tone, position
					// 0 of ls_MobileToneName, becomes the default.
					AlarmTone = ls_MobileToneName.get(0);
					cb_MobileLibrary.setChecked(true);
					cb_SDCardSongs.setChecked(false);
					cb_Playlists.setChecked(false);
					sp_pos = ls_MobileToneName.indexOf(AlarmTone);
					tv = (TextView) findViewById(R.id.id_tv_MobileRingtone);
					sp = (Spinner) findViewById(R.id.id_sp_MobileRingTonesSelector);
					
				}
			
			
			// tv is the label beside the chosen spinner, so the restored name shows at once.
			tv.setText(AlarmTone);
			sp.setSelection(sp_pos);
		}
	
	}	

	private void HandleSaveButton()
	{
		Button bt_save = (Button) findViewById(R.id.id_bt_SaveMusic);
		bt_save.setOnClickListener(new OnClickListener()
		{
			public void onClick(View v)
			{
				String AlarmSelection = null;
				String AlarmToneLocation = null;
				
			    // The first checked box wins, and the selected position indexes the matching
			    // location list; position 3 of sp_SDCardSongs, for example, reads
			    // ls_SDCardSongLocation.get(3).
			    if(cb_MobileLibrary.isChecked()){
				AlarmSelection = "MobileLibrary";
				AlarmToneName = sp_MobileLibrary.getSelectedItem().toString();
                AlarmToneLocation = ls_MobileToneUri.get(sp_MobileLibrary.getSelectedItemPosition());
			    }else if(cb_SDCardSongs.isChecked()){
				AlarmSelection = "SDCardSongs";
				AlarmToneName = sp_SDCardSongs.getSelectedItem().toString();
                AlarmToneLocation = ls_SDCardSongLocation.get(sp_SDCardSongs.getSelectedItemPosition());
			    }else if(cb_Playlists.isChecked()){
				AlarmSelection = "Playlists";
				AlarmToneName = sp_Playlists.getSelectedItem().toString();
                AlarmToneLocation = ls_PlaylistID.get(sp_Playlists.getSelectedItemPosition());
			    }
				
				// If no box is checked, AlarmToneName keeps its last value, and the location and
				// the selection go back as null.
				Bundle b = new Bundle();
				b.putString("AlarmToneName", AlarmToneName);
				b.putString("AlarmToneLocation", AlarmToneLocation); 
				b.putString("AlarmToneSelection", AlarmSelection);
				Intent in = new Intent();
				in.putExtras(b);
				setResult(1, in);
				finish();
			}
		});

	}
	/**
	 * Looks the views up again, sets the starting checkbox state and attaches the listeners, then
	 * loads the three sources. The listeners are attached first, so checkbox changes made while
	 * loading already pass through them.
	 */
	public void InitNUpdateSpinners()
	{
		cb_MobileLibrary = (CheckBox) findViewById(R.id.id_cb_MobileRingTonesSelector);
		cb_SDCardSongs = (CheckBox) findViewById(R.id.id_cb_SDCardSongsSelector);
		cb_Playlists = (CheckBox) findViewById(R.id.id_cb_PlaylistsSelector);
		sp_MobileLibrary = (Spinner) findViewById(R.id.id_sp_MobileRingTonesSelector);
		sp_SDCardSongs = (Spinner) findViewById(R.id.id_sp_SDCardSongsSelector);
		sp_Playlists = (Spinner) findViewById(R.id.id_sp_PlaylistsSelector);
		sp_MobileLibrary.setVisibility(Spinner.VISIBLE);
		cb_SDCardSongs.setChecked(false);
		cb_Playlists.setChecked(false);
		sp_SDCardSongs.setEnabled(false);
		sp_Playlists.setEnabled(false);
		
		cb_MobileLibrary.setOnCheckedChangeListener(new OnCheckedChangeListener() {
		    public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) 
		    {           	
		    	// Setting the flag before unchecking the other boxes keeps their listeners from
		    	// reacting; clearing it afterwards re-arms all three.
		    	if(!bl_SpinnerSelection){
		    		bl_SpinnerSelection =true;
		    		if(cb_MobileLibrary.isChecked()){
		    			cb_SDCardSongs.setChecked(false);
		    			cb_Playlists.setChecked(false);
		    			sp_MobileLibrary.setEnabled(true);
		    			sp_SDCardSongs.setEnabled(false);
		    			sp_Playlists.setEnabled(false);
		    		}
		    		bl_SpinnerSelection =false;
		    	}
		    }
		});
		
		cb_SDCardSongs.setOnCheckedChangeListener(new OnCheckedChangeListener() {
		    public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) 
		    {           	
		    	if(!bl_SpinnerSelection){
		    		bl_SpinnerSelection =true;
		    		if(cb_SDCardSongs.isChecked()){
		    			cb_MobileLibrary.setChecked(false);
		    			cb_Playlists.setChecked(false);
		    			sp_MobileLibrary.setEnabled(false);
		    			sp_SDCardSongs.setEnabled(true);
		    			sp_Playlists.setEnabled(false);
		    		}
		    		bl_SpinnerSelection =false;
		    	}
		    }
		});
		
		cb_Playlists.setOnCheckedChangeListener(new OnCheckedChangeListener() {
		    public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) 
		    {           	
		    	if(!bl_SpinnerSelection){
		    		bl_SpinnerSelection =true;
		    		if(cb_Playlists.isChecked()){
		    			cb_MobileLibrary.setChecked(false);
		    			cb_SDCardSongs.setChecked(false);
		    			sp_MobileLibrary.setEnabled(false);
		    			sp_SDCardSongs.setEnabled(false);
		    			sp_Playlists.setEnabled(true);
		    		}
		    		// A playlist spinner with no child views offers nothing to pick, so the choice
		    		// falls back to the system tones. The flag is still set at this point, so the
		    		// mobile listener does not run, and its spinner is enabled directly.
		    		if(sp_Playlists.getChildCount() <=0)
		    		{
		    			sp_Playlists.setEnabled(false);
		    			cb_Playlists.setChecked(false);
		    			cb_MobileLibrary.setChecked(true);
		    			sp_MobileLibrary.setEnabled(true);
		    		}		    		
		    		bl_SpinnerSelection =false;
		    	}
		    }
		});
		
		
		
		// get Mobile Tones with all details
		RingtoneManager rm = new RingtoneManager(getApplicationContext());
		// TYPE_ALL lists ringtone, notification and alarm sounds together.
		rm.setType(RingtoneManager.TYPE_ALL); 
		Cursor c = rm.getCursor();
		startManagingCursor(c);
		// RingtoneManager's cursor holds the title in column 1, and RingtoneManager gives each
		// row's tone URI, e.g. ".../internal/audio/media/12".
		if (c.moveToFirst()) {
		    do {
		        ls_MobileToneName.add(c.getString(1));
		        // Name and URI are added in the same pass, so the two lists stay in the same
		        // order.
		        ls_MobileToneUri.add(rm.getRingtoneUri(c.getPosition()).toString());
		    } while (c.moveToNext());
		}
		ArrayAdapter<String> adapter = 
        	new ArrayAdapter<String>(getApplicationContext(),  R.layout.custom_spinner_layout, ls_MobileToneName);
		adapter.setDropDownViewResource(R.layout.custom_spinner_dropdown);
		sp_MobileLibrary.setAdapter(adapter);

		
		//get all audio files from external storage
		ContentResolver contentResolver = getContentResolver();
		Uri uri = android.provider.MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
		c = contentResolver.query(uri, null, null, null, null);
		startManagingCursor(c);
		// With no audio on external storage, the SD source is disabled and Playlists is checked
		// instead. That call runs the playlist listener, and the playlist block below may hand the
		// choice back to system tones.
		if (c.getCount() <=0) {
			cb_SDCardSongs.setChecked(false);
			cb_SDCardSongs.setEnabled(false);
			sp_SDCardSongs.setEnabled(false);
			cb_Playlists.setChecked(true);
			sp_Playlists.setEnabled(true);
        }
		else{
	        // check if any music file exists

	        if (c.moveToFirst()) {
	            do {
	            	// DISPLAY_NAME is what the spinner shows; DATA, the file path, is what the
	            	// save button returns.
	            	ls_SDCardSongName.add(c.getString(c.getColumnIndex(MediaStore.MediaColumns.DISPLAY_NAME)));
	            	ls_SDCardSongLocation.add(c.getString(c.getColumnIndex(MediaStore.MediaColumns.DATA)));

	            } while (c.moveToNext());
	           
	        }
	        ArrayAdapter<String> SDadapter = 
	        	new ArrayAdapter<String>(getApplicationContext(),  R.layout.custom_spinner_layout, ls_SDCardSongName);
			SDadapter.setDropDownViewResource(R.layout.custom_spinner_dropdown);
			sp_SDCardSongs.setAdapter(SDadapter);
		}
		
		//get all Playlist Name with ID
		String[] DBcol = {"id"};
		// The one-element column array is reused: the id query is complete before index 0 becomes
		// "name". The save handler pairs the two results by position.
		ls_PlaylistID = DatabaseHelper.GetInstance(getApplicationContext()).GetAllValues(
				"Playlist", DBcol);
		DBcol[0] = "name";
		ls_PlaylistName = DatabaseHelper.GetInstance(getApplicationContext()).GetAllValues(
				"Playlist", DBcol);
        // Without stored playlists the source is turned off and system tones are selected, and the
        // playlist spinner gets no adapter.
        if (ls_PlaylistID.size() <= 0) {
			sp_Playlists.setEnabled(false);
			cb_Playlists.setChecked(false);
			cb_MobileLibrary.setChecked(true);
			sp_MobileLibrary.setEnabled(true);
        }
		else{		
			ArrayAdapter<String> Pladapter = 
	        	new ArrayAdapter<String>(getApplicationContext(),  R.layout.custom_spinner_layout, ls_PlaylistName);
			Pladapter.setDropDownViewResource(R.layout.custom_spinner_dropdown);
			sp_Playlists.setAdapter(Pladapter);
		}
	}

	/**
	 * Description: This is automatically called whenever a value is selected
	 * from the spinner.
	 * 
	 */
	public void onItemSelected(AdapterView<?> adapter, View view, int position,
			long id)
	{
		String SelectedTone;
		TextView tv_MobileRingtone = (TextView) findViewById(R.id.id_tv_MobileRingtone);
		TextView tv_SDCardSongs = (TextView) findViewById(R.id.id_tv_SDCardSongs);
		TextView tv_PlaylistSongs = (TextView) findViewById(R.id.id_tv_Playlists);
		// The AdapterView that fired is compared with each spinner to pick which label to update;
		// setting an adapter also brings an initial call.
		if(adapter.equals(sp_MobileLibrary)){	        
			SelectedTone = sp_MobileLibrary.getSelectedItem().toString();
            tv_MobileRingtone.setText(SelectedTone);
		}else if(adapter.equals(sp_SDCardSongs))
		{
			SelectedTone = sp_SDCardSongs.getSelectedItem().toString();
			tv_SDCardSongs.setText(SelectedTone);
		}else if(adapter.equals(sp_Playlists))
		{
			SelectedTone = sp_Playlists.getSelectedItem().toString();
			tv_PlaylistSongs.setText(SelectedTone);
		}
			
	}

	/**
	 * Required by OnItemSelectedListener; an empty selection leaves the labels as they are.
	 */
	public void onNothingSelected(AdapterView<?> parent) {	
		
	}
}
