/*
 * Lets the user create or edit one alarm through a wheel time picker, a repeat-type context menu
 * and a tone picker opened for a result. The stored "Format" preference chooses the 12- or 24-hour
 * picker. One Bundle carries every alarm field: onCreate fills it from the launching Intent's
 * extras when editing, or with defaults when creating, and the type menu and tone result then
 * update it. OnClickCreateNewAlarmButton adds the description and the next trigger time, then
 * returns the Bundle with result code 1 for a new alarm or 2 for an edit. The notification stream
 * stays muted while the screen is open.
 */
package com.ZenmeLor.DAClock.Activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.ZenmeLor.DAClock.Dialogs.MusicRingtone;
import com.ZenmeLor.DAClock.R;
import com.ZenmeLor.wheel.widget.OnWheelChangedListener;
import com.ZenmeLor.wheel.widget.OnWheelClickedListener;
import com.ZenmeLor.wheel.widget.OnWheelScrollListener;
import com.ZenmeLor.wheel.widget.WheelView;
import com.ZenmeLor.wheel.widget.adapters.ArrayWheelAdapter;
import com.ZenmeLor.wheel.widget.adapters.NumericWheelAdapter;
import com.google.ads.AdRequest;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class AddNewAlarm extends Activity 
{
	/**
	 * In 12-hour mode the hours item index is the hour minus one (index 0 shows 1); in 24-hour
	 * mode the index equals the hour. The minutes index always equals the minute.
	 */
	WheelView hours;
    WheelView mins;
	/**
	 * Stays null in 24-hour mode; only the 12-hour paths, including ConvertTo24Hr, read it.
	 */
	WheelView ampm;
	
	/**
	 * Shared alarm record handed to MusicRingtone, updated by the type menu and tone result, and
	 * returned to the caller with Description and Time added.
	 */
	Bundle bundle;
	CheckBox cb_MobileLibrary;
	CheckBox cb_Playlists;
	CheckBox cb_SDCardSongs;
	Spinner sp_MobileLibrary;
	Spinner sp_Playlists;
	Spinner sp_SDCardSongs;
	private boolean timeChanged = false;
	private boolean timeScrolled = false;
	
	/**
	 * Non-null only when the launching extras contain "ID"; it decides between result code 2
	 * (edit) and 1 (new).
	 */
	String ID = null;	
	ArrayList<String> ls_MobileToneName = new ArrayList<String>();
	ArrayList<String> ls_MobileToneUri = new ArrayList<String>();
	ArrayList<String> ls_SDCardSongName = new ArrayList<String>();
	ArrayList<String> ls_SDCardSongLocation = new ArrayList<String>();
	ArrayList<String> ls_PlaylistName = new ArrayList<String>();
	ArrayList<String> ls_PlaylistID = new ArrayList<String>();
	boolean bl_SpinnerSelection = false;
	
	/** The notification volume from before onCreate set it to 0. */
	int i_NotificationVolume;

	@Override
	public void onDestroy()
	{
		((AudioManager) getSystemService(AUDIO_SERVICE)).setStreamVolume(AudioManager.STREAM_NOTIFICATION, i_NotificationVolume, 0);
		super.onDestroy();
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		AudioManager aManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		// Kept so onDestroy can give the notification stream back the volume it had.
		i_NotificationVolume = aManager.getStreamVolume(AudioManager.STREAM_NOTIFICATION);
		aManager.setStreamVolume(AudioManager.STREAM_NOTIFICATION,0, AudioManager.FLAG_PLAY_SOUND);

		ampm = null;
		boolean is24 = false;
		
		Calendar c = Calendar.getInstance();
        
        setContentView(R.layout.add_alarm_layout);
        
      /// Getting Local preference
      	SharedPreferences pref = getSharedPreferences("CurioClock", MODE_PRIVATE);
      	// Defaults to "12", so any stored value other than exactly "24" gives the 12-hour picker.
      	String time_format = pref.getString("Format", "12");
      	if(time_format.equals("24"))
          	is24 = true;
      	// set the time format
      	if(is24)
      	{
      		// Both picker layouts exist in the content view; one is hidden and the fields are
      		// bound to the wheels of the visible one.
      		LinearLayout ll = (LinearLayout)findViewById(R.id.id_ll_CustomTimePicker12);
      		ll.setVisibility(View.GONE);
      		LinearLayout ll1 = (LinearLayout)findViewById(R.id.id_ll_CustomTimePicker24);
      		ll1.setVisibility(View.VISIBLE);
      		
      		hours = (WheelView) findViewById(R.id.hour24);
      		mins = (WheelView) findViewById(R.id.mins24);
      	}
      	else           
      	{
      		LinearLayout ll = (LinearLayout)findViewById(R.id.id_ll_CustomTimePicker24);
      		ll.setVisibility(View.GONE);
      		LinearLayout ll1 = (LinearLayout)findViewById(R.id.id_ll_CustomTimePicker12);
      		ll1.setVisibility(View.VISIBLE);
      		
      		hours = (WheelView) findViewById(R.id.hour12);
      		mins = (WheelView) findViewById(R.id.mins12);
      		ampm = (WheelView) findViewById(R.id.ampm);
      		
      		ArrayWheelAdapter<String> ampmAdapter =
      			new ArrayWheelAdapter<String>(this, new String[] {"AM", "PM"});
      		ampmAdapter.setItemResource(R.layout.wheel_text_item);
      		ampmAdapter.setItemTextResource(R.id.text);
      		ampm.setViewAdapter(ampmAdapter);
      		// Calendar.AM_PM is 0 for AM and 1 for PM, matching the adapter indices; the selection
      		// is set again below from the alarm or current hour.
      		ampm.setCurrentItem(c.get(Calendar.AM_PM));
      	}
      	
      	TextView tv_EditAlarm = (TextView) findViewById(R.id.id_tv_AlarmsHeading);
      	Date date = null;
      	
        /// get the intent 
      	Intent in = getIntent();
        
    	bundle = in.getExtras();
    	// Any extras switch the screen to edit mode, even without "ID"; in that case ID stays null
    	// and the result code is still 1.
    	if (bundle != null) 
 		{ 
    		ID = bundle.getString("ID");
    		String description = bundle.getString("Description");
    		String Time = bundle.getString("Time");
    		String Type = bundle.getString("Type");
    		
    		tv_EditAlarm.setText("Edit Alarm");
    		
    		/// show the alarm type
        	TextView tv = (TextView)findViewById(R.id.id_tv_AlarmTypeSelected);
        	tv.setText("( " + Type + " )");
        	
        	// show the tone name
        	tv = (TextView) findViewById(R.id.id_tv_MusicRingToneSelected);
        	tv.setText("( "+bundle.getString("AlarmToneName") + " )");
        	
        	// show the description
        	EditText et_Description = (EditText)findViewById(R.id.id_et_NewAlarmDescription);
        	et_Description.setText(description);
        	
        	// Get the time
        	try 
        	{
				// Time must use the same "dd/MM/yyyy HH:mm" pattern that
				// OnClickCreateNewAlarmButton writes; on a parse failure date stays null and the
				// wheels show the current time.
				date = new SimpleDateFormat("dd/MM/yyyy HH:mm").parse(Time);
			} catch (ParseException e) 
			{
				e.printStackTrace();
			}        	
 		}
        	// when new alarm is being created,
        	// set the default values of the alarm
        else
        {
        	/// use the first available tone
    		RingtoneManager rm = new RingtoneManager(getApplicationContext());
    		rm.setType(RingtoneManager.TYPE_ALL);
    		Cursor cursor = rm.getCursor();  
    		startManagingCursor(cursor);
    		// Assumes the device has at least one ringtone, since row 0 is read without checking
    		// the move; RingtoneManager gives that row's tone URI.
    		cursor.moveToFirst(); 
    		String URI = rm.getRingtoneUri(0).toString();
    		String ToneName = cursor.getString(1);
    		
    		// A fresh Bundle for a new alarm; Description and Time are added only when the create
    		// button is pressed.
    		bundle = new Bundle();
    		// set the default values of the new alarm
    		bundle.putString("Status", "Active");
    		bundle.putString("Type", "Daily");
    		bundle.putString("AlarmToneName", ToneName);
    		bundle.putString("AlarmToneSelection", "MobileLibrary");
    		bundle.putString("AlarmToneLocation",URI);
    		
    		tv_EditAlarm.setText("Create Alarm");
        		
        	// show the alarm type
        	TextView tv = (TextView)findViewById(R.id.id_tv_AlarmTypeSelected);
        	tv.setText("( " + "Daily" + " )");
        	
        	// show the tone name
        	tv = (TextView) findViewById(R.id.id_tv_MusicRingToneSelected);
        	tv.setText("( "+ ToneName + " )");
        }
        
    	// The current time is used when not editing or when the stored time failed to parse.
    	int curHours = c.get(Calendar.HOUR_OF_DAY);
        int curMinutes = c.get(Calendar.MINUTE);

        if(is24)
        {
        	hours.setViewAdapter(new NumericWheelAdapter(this, 0, 23));
            mins.setViewAdapter(new NumericWheelAdapter(this, 0, 59, "%02d"));
        	
            if(date != null)
            {
            	hours.setCurrentItem(date.getHours());
                mins.setCurrentItem(date.getMinutes());
            }
            else
            {
	            hours.setCurrentItem(curHours);
	            mins.setCurrentItem(curMinutes);
            }
        }
        else
        {
        	hours.setViewAdapter(new NumericWheelAdapter(this, 1, 12));
            mins.setViewAdapter(new NumericWheelAdapter(this, 0, 59, "%02d"));
            
            int hour;
            int min;
        	if(date != null)
            {
	            hour = date.getHours();
	            min = date.getMinutes();
            }
            else
            {
            	hour = curHours;
	            min = curMinutes;
            }
        	
        	// Maps a 0–23 hour to the 1–12 wheel: 0 becomes 12 AM (index 11), 12 stays 12 PM
        	// (index 11), 13 becomes 1 PM (index 0).
        	if (hour >= 12) 
        	{
                if (hour > 12) hour -= 12;
                ampm.setCurrentItem(1);
            } 
        	else 
            {
                ampm.setCurrentItem(0);
                if (hour == 0) hour = 12;
            }
                
            hours.setCurrentItem(hour - 1);
            mins.setCurrentItem(min);
        }
    
        // Only the minutes wheel wraps from 59 back to 00.
        mins.setCyclic(true);

        // add listeners
        addChangingListener(mins, "min");
        addChangingListener(hours, "hour");

        OnWheelChangedListener wheelListener = new OnWheelChangedListener()
        {
            public void onChanged(WheelView wheel, int oldValue, int newValue)
            {
                if (!timeScrolled)
                {
                    timeChanged = true;
                    timeChanged = false;
                }
            }
        };
        hours.addChangingListener(wheelListener);
        mins.addChangingListener(wheelListener);

        OnWheelClickedListener click = new OnWheelClickedListener()
        {
            public void onItemClicked(WheelView wheel, int itemIndex)
            {
                // Tapping a visible item scrolls the wheel to it with animation.
                wheel.setCurrentItem(itemIndex, true);
            }
        };
        hours.addClickingListener(click);
        mins.addClickingListener(click);

        OnWheelScrollListener scrollListener = new OnWheelScrollListener()
        {
            public void onScrollingStarted(WheelView wheel)
            {
                // timeScrolled is true from the start to the end of a scroll gesture, which the
                // change listener above checks.
                timeScrolled = true;
            }
            public void onScrollingFinished(WheelView wheel)
            {
                timeScrolled = false;
                timeChanged = true;
                timeChanged = false;
            }
        };
        hours.addScrollingListener(scrollListener);
        mins.addScrollingListener(scrollListener);
		}
		
		/// Add various listeners
		@Override
	    protected void onResume() 
		{
			super.onResume();
			/// check if application is run in a free version
			/// or a paid version
			final com.google.ads.AdView adView;
			adView = (com.google.ads.AdView)findViewById(R.id.adView);
			// A static flag on DigitalClock decides between hiding the banner and loading an ad.
			if(!DigitalClock.FreeVersion)
	        {
				adView.setVisibility(View.INVISIBLE);
	        }
			else
			{
				adView.loadAd(new AdRequest());
	        }
			/// listener for repeating option
			Button bt_RepeatAlarm = (Button)findViewById(R.id.id_bt_RepeatAlarm);
	    	// Runs on every resume; setOnClickListener replaces the previous listener, so clicks
	    	// are not handled twice.
	    	bt_RepeatAlarm.setOnClickListener(new View.OnClickListener() 
	    	{
				public void onClick(View v) 
				{
					showDialoge(v);
				}
			});
			
	    	/// listener for music/ringtone
			Button bt_MusicRingtone = (Button)findViewById(R.id.id_bt_MusicRingtone);
			bt_MusicRingtone.setOnClickListener(new View.OnClickListener() 
			{
				public void onClick(View v) 
				{
					// Create a new Intent object for MusicRingtone
					Intent in = new Intent(getApplicationContext(), MusicRingtone.class);
					// Put the information contain in the Bundle into the Intent
					in.putExtras(bundle);
					// Start the tone selection and wait for its result
					startActivityForResult(in, 0);
				}
			});
	    }

		@Override
		protected void onActivityResult(int requestCode, int resultCode, Intent data)
		{
			super.onActivityResult(requestCode, resultCode, data);
			
			// Result code 1 from MusicRingtone means a tone was chosen; any other code leaves the
			// bundle unchanged. data is read without a null check on this path.
			if(resultCode == 1)
			{
				Bundle b = data.getExtras();
				bundle.putString("AlarmToneSelection",b.getString("AlarmToneSelection"));
				bundle.putString("AlarmToneName",b.getString("AlarmToneName"));
				bundle.putString("AlarmToneLocation",b.getString("AlarmToneLocation"));
				
			    TextView tv = (TextView) findViewById(R.id.id_tv_MusicRingToneSelected);
				tv.setText("( "+bundle.getString("AlarmToneName") + " )");
			}
		}
	
		/// for alarm type selection
		private void showDialoge(View sender)
		{
			// Registering only for the duration of the open call makes the menu appear on a normal
			// click and not on a long press.
			registerForContextMenu(sender);
			openContextMenu(sender);
			unregisterForContextMenu(sender);
		}

		@Override
		public void onCreateContextMenu(ContextMenu menu, View v,
				ContextMenu.ContextMenuInfo menuInfo) 
		{
			
			menu.setHeaderTitle("Alarm Type");
			menu.add("One Time");
			menu.add("Daily");
			menu.add("Workdays");
		}

		@Override
		public boolean onContextItemSelected(MenuItem item) 
		{
			/// get the alarm type
        	TextView tv_SelectedType = (TextView)findViewById(R.id.id_tv_AlarmTypeSelected);
        	
			// Matching is by title text, so these strings must stay identical to those added in
			// onCreateContextMenu.
			if (item.getTitle().equals("One Time")) 
			{
				tv_SelectedType.setText("( " + item.getTitle() + " )");
				bundle.putString("Type", "One Time");
				
			} 
			else if (item.getTitle().equals("Daily")) 
			{
				tv_SelectedType.setText("( " + item.getTitle() + " )");
				bundle.putString("Type", "Daily");
			} 
			else if (item.getTitle().equals("Workdays")) 
			{
				tv_SelectedType.setText("( " + item.getTitle() + " )");
				bundle.putString("Type", "Workdays");	
			}
			return true;
		}	
		
		/// back button press
		@Override
		public void onBackPressed() 
		{
			// No setResult call here, so the caller receives the default cancelled result. The
			// broadcast with the "WidgetTestUpdate" action is sent either way.
			finish();
	       
	        Intent in = new Intent("WidgetTestUpdate");
	        sendBroadcast(in);
		}
		
		
		/// create button click
		public void OnClickCreateNewAlarmButton(View view)
		{
			/// collect all the information & return
			/// it to the caller
			
			/// first get the description
			EditText et_Des=(EditText)findViewById(R.id.id_et_NewAlarmDescription);
			// The trimmed text is also written back into the field.
			String Description=et_Des.getText().toString().trim();
			et_Des.setText(Description);
			
			bundle.putString("Description",Description);
			
			/// get the alarm time
			String time = "";
			SharedPreferences pref = getSharedPreferences("CurioClock", MODE_PRIVATE);
			// The time string is unpadded "hour:minute", for example "7:5"; both parts are split
			// at the first colon below.
			if(pref.getString("Format", "12").equals("24"))
				time = hours.getCurrentItem()+":"+mins.getCurrentItem();
			else
				time = ConvertTo24Hr(hours.getCurrentItem()+":"+mins.getCurrentItem());	
			// The calendar starts at now, so seconds and milliseconds keep their current values.
			// An alarm set for the current minute therefore produces a trigDate exactly equal to
			// currentDate.
			Calendar calendar = Calendar.getInstance();
			Date currentDate = calendar.getTime();
			
			calendar.set(Calendar.HOUR_OF_DAY, Integer.parseInt(time.substring(0,time.indexOf(":"))));
			calendar.set(Calendar.MINUTE, Integer.parseInt(time.substring(time.indexOf(":")+1)));
			Date trigDate = calendar.getTime();
				
			/// get the alarm type as well
			String Type = bundle.getString("Type");
			
			if(Type.equals("Workdays"))
			{
				ArrayList<String> ls_WorkDays = new ArrayList<String>();
				pref = getSharedPreferences("CurioClock", MODE_PRIVATE);
		    	// Defaults to MON to FRI; the stored codes must match GetDay's three-letter
		    	// output.
		    	String str = pref.getString("Workdays", "MON TUE WED THU FRI");
		    	
		    	String [] Workdays = str.split(" "); 
		    	
		    	for(int i = 0 ; i < Workdays.length ; i++ )
		    		ls_WorkDays.add(Workdays[i]);
		    	
				/// check if alarm time is before current time
				if(trigDate.before(currentDate))
				{
					// set calendar to next day and then check if that day
					// is one of the workdays
					while(true)
					{
						// Advances at least one day and stops at the first day whose code is in
						// the list.
						calendar.add(Calendar.DATE, 1);
						int day =  calendar.get(Calendar.DAY_OF_WEEK);
						String Day = GetDay(day);
						
						if(ls_WorkDays.contains(Day))
							break;
					}
				}
				else
				{
					// The time is still ahead today: today is kept if it is a workday, otherwise
					// the date moves forward. Example: alarm 07:00 set at 06:00 on Saturday with
					// the default list gives Monday 07:00.
					int day = calendar.get(Calendar.DAY_OF_WEEK);
					String Day = GetDay(day);
					
					while(!ls_WorkDays.contains(Day))
					{
						calendar.add(Calendar.DATE, 1);
						day = calendar.get(Calendar.DAY_OF_WEEK);
						Day = GetDay(day);
					}
				}
				trigDate = calendar.getTime();
			}
			else 
			{
				// if current set alarm time is before current time
				// set next alarm to next day
				if(trigDate.before(currentDate) || trigDate.equals(currentDate))
				{
					calendar.add(Calendar.DATE, 1);
					trigDate = calendar.getTime();
				}
			}
			
			// Same pattern onCreate parses in edit mode; HH keeps the 24-hour form.
			time = new SimpleDateFormat("dd/MM/yyyy HH:mm").format(trigDate);
			bundle.putString("Time",time);
			Intent in = new Intent();
			in.putExtras(bundle);
			// Code 1 tells the caller to add a new alarm; code 2 tells it to update the one
			// identified by the ID still in the bundle.
			if(ID == null)
			{
				setResult(1,in);
        	}
        	else
        	{
        		setResult(2,in);
        	}
        	finish();
		}
		
		/**
		 * Input is "wheelIndex:minute" from the 12-hour wheels, output is "hour:minute" in 24-hour
		 * form. Examples: PM "2:5" gives "15:5", PM "11:30" gives "12:30", AM "11:30" gives
		 * "00:30".
		 */
		public String ConvertTo24Hr(String time)
		{
			String hours = time.substring(0,time.indexOf(":"));
			
			String mins = time.substring(time.indexOf(":")+1);
			
			// wheel item index 0 corresponds to hour 1
			hours = String.valueOf(Integer.parseInt(hours)+1);
				
			if(ampm.getCurrentItem() == 1)
			{
				if(!hours.equals("12"))
					hours = String.valueOf(Integer.parseInt(hours) + 12);
			}
			else
			{
				if(hours.equals("12"))
					hours = "00";
			}
				
			return "" + hours + ":" + mins;
		}
		
		/**
		 * Converts a Calendar.DAY_OF_WEEK constant into the three-letter codes used in the
		 * Workdays preference; any other value returns null.
		 */
		public String GetDay(int day)
		{
			String Day = null;
			switch(day)
			{
				case Calendar.SUNDAY: Day = "SUN"; break;
				case Calendar.MONDAY: Day = "MON"; break;
				case Calendar.TUESDAY: Day = "TUE"; break;
				case Calendar.WEDNESDAY: Day = "WED"; break;
				case Calendar.THURSDAY: Day = "THU"; break;
				case Calendar.FRIDAY: Day = "FRI"; break;
				case Calendar.SATURDAY: Day = "SAT"; break;
			}
			
			return Day;
		}
		
		private void addChangingListener(final WheelView wheel, final String label) 
	    {
	        wheel.addChangingListener(new OnWheelChangedListener() 
	        {
	            public void onChanged(WheelView wheel, int oldValue, int newValue) 
	            {
	            }
	        });
	    }
}
