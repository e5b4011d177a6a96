/*
 * Builds a screen for creating or editing a one-time event, then returns its date, time,
 * description and alarm tone to the caller. onCreate mutes the notification stream, picks the 12-
 * or 24-hour wheel layout from the "Format" preference, and fills the wheels from the intent's
 * "Time" extra or from the current clock. The shared bundle holds the tone choice: MusicRingtone
 * receives it and onActivityResult updates it. OnClickCreateNewEventButton turns the wheel indexes
 * back into a timestamp and finishes with result 1 for a new event or 2 for an edit. updateDays
 * keeps the day wheel's length matched to the selected month and year.
 */
package com.ZenmeLor.DAClock.Activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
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

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class AddNewEvent extends Activity {
	
	/**
	 * timeScrolled is true only between onScrollingStarted and onScrollingFinished, so the change
	 * listener can tell a drag from a programmatic or tap change.
	 */
	private boolean timeChanged = false;
	private boolean timeScrolled = false;	
	
	/**
	 * Stays null for a new event; a non-null ID from the extras makes the save report result code
	 * 2 instead of 1.
	 */
	String ID = null;
	WheelView month, day, year;
	WheelView hours, mins, ampm;
	
	/**
	 * Carries the alarm tone selection, name and location between onCreate, the MusicRingtone
	 * picker and the save handler.
	 */
	Bundle bundle;
	String Status;
	
	ArrayList<String> ls_MobileToneName = new ArrayList<String>();		
	ArrayList<String> ls_MobileToneUri = new ArrayList<String>();

	ArrayList<String> ls_SDCardSongName = new ArrayList<String>();		
	ArrayList<String> ls_SDCardSongLocation = new ArrayList<String>();	
	
	ArrayList<String> ls_PlaylistName = new ArrayList<String>();		
	ArrayList<String> ls_PlaylistID = new ArrayList<String>();		

	boolean bl_SpinnerSelection = false;	
			
	CheckBox cb_MobileLibrary, cb_SDCardSongs, cb_Playlists;
	Spinner sp_MobileLibrary, sp_SDCardSongs, sp_Playlists;
	
	/** The notification volume from before onCreate set it to 0. */
	int i_NotificationVolume;

	@Override
	public void onDestroy() {
		((AudioManager) getSystemService(AUDIO_SERVICE)).setStreamVolume(AudioManager.STREAM_NOTIFICATION, i_NotificationVolume, 0);
		super.onDestroy();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) { 
		
		super.onCreate(savedInstanceState);

		AudioManager amanager = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
		// Kept so onDestroy can give the notification stream back the volume it had.
		i_NotificationVolume = amanager.getStreamVolume(AudioManager.STREAM_NOTIFICATION);
		// Notification sounds stay silent while this screen is open; the earlier level is restored
		// in onDestroy.
		amanager.setStreamVolume(AudioManager.STREAM_NOTIFICATION,  0, AudioManager.FLAG_PLAY_SOUND);		
		
		this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		
		setContentView(R.layout.add_event_layout);

		ampm = null;
		Calendar c = Calendar.getInstance();
		
		// Any stored value other than "24", including the default "12", selects the 12-hour layout
		// with its AM/PM wheel.
		String Format = getSharedPreferences("CurioClock", MODE_PRIVATE).getString("Format", "12");
		if(Format.equals("24")){
			LinearLayout ll = (LinearLayout)this.findViewById(R.id.id_ll_CustomTimePicker12);
			ll.setVisibility(LinearLayout.GONE);
			ll = (LinearLayout)this.findViewById(R.id.id_ll_CustomTimePicker24);
			ll.setVisibility(LinearLayout.VISIBLE);
			hours = (WheelView) findViewById(R.id.hour24);    		
			mins = (WheelView) findViewById(R.id.mins24);			
		}
		else{
			LinearLayout ll = (LinearLayout)this.findViewById(R.id.id_ll_CustomTimePicker24);
			ll.setVisibility(LinearLayout.GONE);
			ll = (LinearLayout)this.findViewById(R.id.id_ll_CustomTimePicker12);
			ll.setVisibility(LinearLayout.VISIBLE);

			hours = (WheelView) findViewById(R.id.hour12);    		
			mins = (WheelView) findViewById(R.id.mins12);			
			ampm = (WheelView) findViewById(R.id.ampm12);
			
			ArrayWheelAdapter<String> ampmAdapter =
					new ArrayWheelAdapter<String>(this, new String[] {"AM", "PM"});
			ampmAdapter.setItemResource(R.layout.wheel_text_item);
			ampmAdapter.setItemTextResource(R.id.text);
			ampm.setViewAdapter(ampmAdapter);
			// Calendar.AM_PM is 0 for AM and 1 for PM, which matches the order of the adapter's
			// two items.
			ampm.setCurrentItem(c.get(Calendar.AM_PM));
			
		}
		
		Date date = null;
		bundle = null;
		bundle = this.getIntent().getExtras();
		EditText et_Description;
		TextView tv;
		if(bundle != null){
			ID = bundle.getString("ID");
			String Description = bundle.getString("Description");
			et_Description = (EditText)findViewById(R.id.id_et_NewEventDescription);
			et_Description.setText(Description);
			
			String Time = bundle.getString("Time");
			
			tv = (TextView)findViewById(R.id.id_tv_MusicRingToneSelected);
			tv.setText("( " + bundle.getString("AlarmToneName") + " )");
						
			try {
				// Same pattern that the save handler writes, so a stored event time parses back
				// here; on failure date stays null and the wheels fall back to the current time.
				date = new SimpleDateFormat("dd/MM/yyyy HH:mm").parse(Time);
			} catch (ParseException e) {
				e.printStackTrace();
			}			
			
			bundle.getString("Status");
		}
		else{
			///Set default alarm tone to this alarm
			RingtoneManager rm = new RingtoneManager(this.getApplicationContext());
			rm.setType(RingtoneManager.TYPE_ALL);
			Cursor cursor = rm.getCursor();
			startManagingCursor(cursor);			

			// The first row gives the title, and RingtoneManager gives its tone URI.
			cursor.moveToFirst();
			String URI = rm.getRingtoneUri(0).toString();
			String ToneName = cursor.getString(1);

			// Defaults for a new event, so the picker and the save handler find tone keys even if
			// no tone is ever chosen.
			bundle = new Bundle();
			bundle.putString("Status", "Active");
			bundle.putString("Type", "Daily");
			bundle.putString("AlarmToneName", ToneName);
			bundle.putString("AlarmToneSelection", "MobileLibrary");
			bundle.putString("AlarmToneLocation", URI);			
		}
			
		int curHours = c.get(Calendar.HOUR_OF_DAY);
		int curMinutes = c.get(Calendar.MINUTE);
		
		if(Format.equals("24")){
			// In 24-hour mode each wheel index equals the hour or minute itself, so values are set
			// without conversion.
			hours.setViewAdapter(new NumericWheelAdapter(this, 0, 23));    		
			mins.setViewAdapter(new NumericWheelAdapter(this, 0, 59, "%02d"));			
			if(date != null){
				hours.setCurrentItem(date.getHours());
				mins.setCurrentItem(date.getMinutes());
			}
			else{
				hours.setCurrentItem(curHours);
				mins.setCurrentItem(curMinutes);				
			}
		}
		else{
			// The 12-hour wheel shows 1 to 12, so the index is hour minus one.
			hours.setViewAdapter(new NumericWheelAdapter(this, 1, 12));
			mins.setViewAdapter(new NumericWheelAdapter(this, 0, 59, "%02d"));			
			
			if(date != null){
				int hour = date.getHours();
				int min = date.getMinutes();
				
				// Converts a 0–23 hour to 12-hour form: 0 becomes 12 AM (index 11), 12 stays 12 PM
				// (index 11), 15 becomes 3 PM (index 2).
				if (hour >= 12) {
					if (hour >  12) hour -= 12;
					ampm.setCurrentItem(1);
				}
				else{
					ampm.setCurrentItem(0);
					if (hour == 0) hour = 12;
				}
				
				hours.setCurrentItem(hour-1);
				mins.setCurrentItem(min);
			}
			else{
				int hour = curHours;
				int min = curMinutes;
				
				if (hour >= 12) {
					if (hour >  12) hour -= 12;
					ampm.setCurrentItem(1);
				}
				else{
					ampm.setCurrentItem(0);
					if (hour == 0) hour = 12;
				}
				
				hours.setCurrentItem(hour-1);
				mins.setCurrentItem(min);				
			}
		}
				
		//Minutes wheel wraps around
		mins.setCyclic(true);
    	Calendar calendar = Calendar.getInstance();
    	
    	// Both calls attach listeners whose onChanged does nothing.
    	addChangingListener(mins, "min");
        addChangingListener(hours, "hour");
        
        OnWheelChangedListener wheelListener = new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				if (!timeScrolled) {
					timeChanged = true;
					timeChanged = false;
				}
			}
		};
		
		hours.addChangingListener(wheelListener);
		mins.addChangingListener(wheelListener);
		
		// Tapping a visible item scrolls the wheel to it with animation.
		OnWheelClickedListener click = new OnWheelClickedListener() {
        	@Override
            public void onItemClicked(WheelView wheel, int itemIndex) {
                wheel.setCurrentItem(itemIndex, true);
            }
        };
        
        hours.addClickingListener(click);
        mins.addClickingListener(click);
        
        // Brackets a user scroll, so wheelListener ignores the changes that fire during the drag.
        OnWheelScrollListener scrollListener = new OnWheelScrollListener() {
			public void onScrollingStarted(WheelView wheel) {
				timeScrolled = true;
			}
			public void onScrollingFinished(WheelView wheel) {
				timeScrolled = false;
				timeChanged = true;
				timeChanged = false;
			}
		};
		
		hours.addScrollingListener(scrollListener);
		mins.addScrollingListener(scrollListener);
		
		///Date Functionalities
		month = (WheelView) findViewById(R.id.month);
        year = (WheelView) findViewById(R.id.year);
        day = (WheelView) findViewById(R.id.day);

		// A change of month or year can change the number of days, so the day wheel is rebuilt.
		OnWheelChangedListener listener = new OnWheelChangedListener() {
	        @Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				updateDays(year, month, day);
			}
		};	        
        
        // month
        int curMonth = calendar.get(Calendar.MONTH);
        String months[] = new String[] {"January", "February", "March", "April", "May", "June",  
        		"July", "August", "September", "October", "November", "December"};  
        // The highlighted month is the current one.
        month.setViewAdapter(new DateArrayAdapter(this, months, curMonth));
        month.addChangingListener(listener);
        
        // year
        int curYear = calendar.get(Calendar.YEAR);
        // Year wheel covers the current year and the next ten; index 0, the current year, is
        // highlighted, so a year is stored as its offset from now.
        year.setViewAdapter(new DateNumericAdapter(this, curYear, curYear + 10, 0));
        year.addChangingListener(listener);

        // day
		updateDays(year, month, day);
		
		if(date == null){
			year.setCurrentItem(curYear);
			month.setCurrentItem(curMonth);
			day.setCurrentItem(calendar.get(Calendar.DATE) - 1);
		}
		else {
			// Date.getYear counts from 1900; adding it back gives the full year, whose offset is
			// then taken. For example, an event two years ahead lands on index 2.
			int years = date.getYear() + 1900;
			int pmonths = date.getMonth();
			Calendar tempcalendar = Calendar.getInstance();
			tempcalendar.setTime(date);
			int days = tempcalendar.get(Calendar.DATE);				
			
			// Wheels hold offsets from the current year and zero-based days
			year.setCurrentItem(years - curYear);
			month.setCurrentItem(pmonths);
			day.setCurrentItem(days - 1);			
		}
    } 
    
    @Override
	protected void onResume(){
		super.onResume();

		Button bt_MusicRingtone = (Button)findViewById(R.id.id_bt_MusicRingtone);
		// The picker receives the current bundle, so it can show the tone already chosen; request
		// code 0.
		bt_MusicRingtone.setOnClickListener(new View.OnClickListener(){
			
			@Override
			public void onClick(View v){
				Intent in = new Intent(getApplicationContext(),  MusicRingtone.class);
				in.putExtras(bundle);
				startActivityForResult(in,  0);
			}
		});		
    }
    
    @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data){
		super.onActivityResult(requestCode, resultCode, data);

		// Only result code 1 carries a new tone; any other result leaves the bundle and label as
		// they were.
		if(resultCode == 1){
			Bundle b = data.getExtras();
			bundle.putString("AlarmToneSelection", b.getString("AlarmToneSelection"));			
			bundle.putString("AlarmToneName", b.getString("AlarmToneName"));
			bundle.putString("AlarmToneLocation", b.getString("AlarmToneLocation"));
			
			TextView tv = (TextView)findViewById(R.id.id_tv_MusicRingToneSelected);
			tv.setText("( " + (bundle.getString("AlarmToneName")) + " )");			
		}
    }    
    
    public void OnClickCreateNewEventButton(View view){    	
    	
    	getSharedPreferences("CurioClock", MODE_PRIVATE);
    	
    	String Type = "One Time";
    	String Status = "Active";

    	String time;
		String Format = getSharedPreferences("CurioClock", MODE_PRIVATE).getString("Format", "12");
		if(!Format.equals("24"))
			time = ConvertTo24Hr(hours.getCurrentItem() + ":" + mins.getCurrentItem());		
		else
			time = hours.getCurrentItem() + ":" + mins.getCurrentItem();
		
    	///Checking the date is after or before from the current
    	Calendar calendar = Calendar.getInstance();
    	Date currentDate = calendar.getTime();
    	
    	// Splits at the colon; minutes may lack a leading zero because they come straight from the
    	// wheel index.
    	calendar.set(Calendar.HOUR_OF_DAY, Integer.parseInt(time.substring(0, time.indexOf(":"))));
        calendar.set(Calendar.MINUTE, Integer.parseInt(time.substring(time.indexOf(":") + 1)));
        // Wheel indexes are zero-based, so one is added to get the day of the month.
        calendar.set(Calendar.DAY_OF_MONTH, day.getCurrentItem() + 1);
        calendar.set(Calendar.MONTH, month.getCurrentItem());
        // The year wheel index is an offset, so it is added to the calendar's current year.
        calendar.set(Calendar.YEAR, year.getCurrentItem() + calendar.get(Calendar.YEAR));
    	
        ///Trigger date and time
        Date trigDate = calendar.getTime();
        // A chosen moment already past is pushed one day ahead, e.g. today at an earlier hour
        // becomes tomorrow at that hour.
        if(trigDate.before(currentDate)){
        	calendar.add(Calendar.DATE, 1);
        	trigDate = calendar.getTime();
        }
                
        // Same "dd/MM/yyyy HH:mm" pattern that onCreate parses when editing.
        String dateandtime = new SimpleDateFormat("dd/MM/yyyy HH:mm").format(trigDate);                
        
        bundle.putString("EventTime", dateandtime);
            	
        ///Alarm tone details
		String AlarmSelection = bundle.getString("AlarmToneSelection");
		String AlarmToneLocation = bundle.getString("AlarmToneLocation");
		String AlarmToneName = bundle.getString("AlarmToneName");
        
    	Bundle b = new Bundle();
        b.putString("EventTime", dateandtime);
        b.putString("EventDescription", ((EditText)findViewById(R.id.id_et_NewEventDescription)).getText().toString());
        b.putString("EventType", Type);
        b.putString("EventStatus", Status);
        b.putString("AlarmEvent", "Event");
        
        b.putString("ID", ID);
        b.putString("AlarmToneSelection", AlarmSelection);
        b.putString("AlarmToneName", AlarmToneName);
        b.putString("AlarmToneLocation", AlarmToneLocation);
        b.putString("AlarmEvent", "Alarm");
        b.putString("AlarmSnooze", "GenuineAlarm");

    	Intent in = new Intent();
        in.putExtras(b);
    	        
        // The caller tells a new event from an edit by the result code: 1 when ID is null,
        // otherwise 2.
        if(ID == null)
        	this.setResult(1, in);
        else
        	this.setResult(2, in);
        
		this.finish();
    }
        
    ///Converts the 12 hr wheel selection (hour index:minute) to 24 hr format
    public String ConvertTo24Hr(String time){
		// Hour index 0–11 becomes 1–12; with PM, 1–11 gain 12 and 12 stays; with AM, 12 becomes
		// "00". Example: index 11 with AM gives "00:mins".
		String hours = time.substring(0, time.indexOf(":"));
		String mins = time.substring(time.indexOf(":") + 1);
		hours = String.valueOf(Integer.parseInt(hours) + 1);				
		
		if (ampm.getCurrentItem() == 1) {
			if(!hours.equals("12"))
				hours = String.valueOf(Integer.parseInt(hours) + 12);
		}
		else{
			if(hours.equals("12"))
				hours = "00";
		}
		
		hours = hours + ":" + mins;
		return hours;
    }
    
	/**
	 * Maps Calendar.DAY_OF_WEEK values, where 1 is Sunday, to three-letter names; any other number
	 * returns null.
	 */
	public String GetDay(int day){
		String Day = null;

		switch(day){
		case 1: Day = "SUN"; break;
		case 2: Day = "MON"; break;
		case 3: Day = "TUE"; break;
		case 4: Day = "WED"; break;
		case 5: Day = "THU"; break;
		case 6: Day = "FRI"; break;
		case 7: Day = "SAT"; break;
		}
		return Day;
	}
    	
    private void addChangingListener(final WheelView wheel, final String label) {
    	wheel.addChangingListener(new OnWheelChangedListener() {
			public void onChanged(WheelView wheel, int oldValue, int newValue) {				
			}
		});
    }
    
    /**
     * Looks up the month length for the selected month and year, then clamps the selected day.
     * Example: day index 30 (the 31st) with a 28-day month gives min(28, 31) = 28, so index 27.
     */
    void updateDays(WheelView year, WheelView month, WheelView day) {
        Calendar calendar = Calendar.getInstance();
        // Day 1 first, so that today's date (e.g. the 31st) cannot roll a shorter month over
        calendar.set(Calendar.DATE, 1);
        calendar.set(Calendar.YEAR, calendar.get(Calendar.YEAR) + year.getCurrentItem());
        calendar.set(Calendar.MONTH, month.getCurrentItem());
        int maxDays = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);        
        // The highlighted index is today's day of the month minus one, whatever month is selected.
        day.setViewAdapter(new DateNumericAdapter(this, 1, maxDays, Calendar.getInstance().get(Calendar.DATE) - 1));
        int curDay = Math.min(maxDays, day.getCurrentItem() + 1);
        day.setCurrentItem(curDay - 1, true);
    }
    
    /**
     * currentItem records the index last requested through getItem; configureTextView colors the
     * text blue when it equals currentValue, and every item gets a sans-serif face.
     */
    private class DateNumericAdapter extends NumericWheelAdapter {
        // Index of current item
        int currentItem;
        // Index of item to be highlighted
        int currentValue;
    
        public DateNumericAdapter(Context context, int minValue, int maxValue, int current) {
            super(context, minValue, maxValue);
            this.currentValue = current;
            setTextSize(16);
        }
       
        @Override
        protected void configureTextView(TextView view) {
            super.configureTextView(view);
            if (currentItem == currentValue) {
                view.setTextColor(0xFF0000F0);
            }
            view.setTypeface(Typeface.SANS_SERIF);
        }
       
        @Override
        public View getItem(int index, View cachedView, ViewGroup parent) {
            currentItem = index;
            return super.getItem(index, cachedView, parent);
        }
    }
    
    /**
     * Same highlighting as DateNumericAdapter, for a string array such as the month names.
     */
    private class DateArrayAdapter extends ArrayWheelAdapter<String> {
        // Index of current item
        int currentItem;
        // Index of item to be highlighted
        int currentValue;
    
        public DateArrayAdapter(Context context, String[] items, int current) {
            super(context, items);
            this.currentValue = current;
            setTextSize(16);
        }
       
        @Override
        protected void configureTextView(TextView view) {
            super.configureTextView(view);
            if (currentItem == currentValue) {
                view.setTextColor(0xFF0000F0);
            }
            view.setTypeface(Typeface.SANS_SERIF);
        }
       
        @Override
        public View getItem(int index, View cachedView, ViewGroup parent) {
            currentItem = index;
            return super.getItem(index, cachedView, parent);
        }
    }
}
