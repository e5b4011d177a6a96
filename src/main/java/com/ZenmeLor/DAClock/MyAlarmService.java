/*
 * Finds the soonest future active alarm in the database and schedules it, doing all of its work in
 * onCreate. GetNextAlarmTime loads the Alarms table one column at a time into parallel lists,
 * filters them, and leaves the chosen row in the str_ fields, or leaves str_AlarmID null when no
 * alarm remains. onCreate then takes one of two paths. It either copies those fields into the
 * AlarmIPC preferences, sets an RTC_WAKEUP alarm that opens DigitalClock with the alarm action and
 * posts a persistent notification, or cancels that alarm and all notifications and clears the
 * preferences. Both paths end with an AlarmRefereshAction broadcast.
 */
package com.ZenmeLor.DAClock;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;

import com.ZenmeLor.DAClock.Activities.DigitalClock;

import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class MyAlarmService extends Service {

	private static final String TAG 		= "DigitalAlarmClock::";
	/**
	 * Fields of the alarm chosen by GetNextAlarmTime, read by onCreate and PutANotification.
	 */
	public String str_AlarmID 				= null,
				str_AlarmTime 				= null, 
				str_AlarmDescription	 	= null, 
				str_AlarmType	 			= null,
				str_AlarmEvent 				= null,
				str_AlarmToneSelection 		= null,
				str_AlarmToneName 			= null,
				str_AlarmToneLocation		= null;
	public static AlarmManager   	alarmManager;	
	public static NotificationManager mNotificationManager = null;
	/**
	 * Static, so it reports whether the last run in this process scheduled an alarm.
	 */
	public static boolean bl_AlarmExists = false;
	
	@Override
	public void onCreate() {
		GetNextAlarmTime();
		if(str_AlarmID != null){
			//Set An Alarm
			Calendar calendar = Calendar.getInstance();
			Date AlarmTime = null;
			try {
				AlarmTime = new SimpleDateFormat("dd/MM/yyyy HH:mm").parse(str_AlarmTime);
			} catch (ParseException e) {	e.printStackTrace();	}
			calendar.setTime(AlarmTime);
	    	
			// Stores the chosen alarm under fixed keys in AlarmIPC; commit writes synchronously,
			// so the values are saved before the alarm is set and before the refresh broadcast
			// goes out.
			SharedPreferences AlarmIPC = getSharedPreferences("AlarmIPC", MODE_PRIVATE);
			SharedPreferences.Editor AlarmIPCEditor = AlarmIPC.edit();
			AlarmIPCEditor.putString("ID", str_AlarmID);
			AlarmIPCEditor.putString("Time", str_AlarmTime);
			AlarmIPCEditor.putString("Description", str_AlarmDescription);
			AlarmIPCEditor.putString("Type", str_AlarmType);
			AlarmIPCEditor.putString("AlarmEvent", str_AlarmEvent);
			AlarmIPCEditor.putString("AlarmToneSelection", str_AlarmToneSelection);
			AlarmIPCEditor.putString("AlarmToneName", str_AlarmToneName);
			AlarmIPCEditor.putString("AlarmToneLocation", str_AlarmToneLocation);
			AlarmIPCEditor.commit();
		    
			Intent myIntent = new Intent(getApplicationContext(), DigitalClock.class);
			myIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			myIntent.setAction("MyDigitalAlarmClockAlarmAction");
			// Request code 0, this action and this component make the PendingIntent match any
			// earlier one, so the cancel followed by set replaces a previously scheduled alarm
			// instead of adding another.
			PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(), 0, myIntent, 0);
			alarmManager = (AlarmManager)getSystemService(ALARM_SERVICE);
			alarmManager.cancel(pendingIntent);
			// RTC_WAKEUP fires at wall-clock time and wakes the device if it is asleep.
			alarmManager.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);
			PutANotification();
			bl_AlarmExists = true;
		}else{
			// An equal PendingIntent cancels the schedule set above, so a deleted alarm no longer rings.
			((AlarmManager)getSystemService(ALARM_SERVICE)).cancel(PendingIntent.getActivity(getApplicationContext(), 0, new Intent(getApplicationContext(), DigitalClock.class).setAction("MyDigitalAlarmClockAlarmAction"), 0));
			// Fetched here too, so a notification from before a process restart is cancelled.
			mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
			if (mNotificationManager != null)
				mNotificationManager.cancelAll();
			bl_AlarmExists = false;
			SharedPreferences prefs = getSharedPreferences("AlarmIPC", MODE_PRIVATE);  
	        SharedPreferences.Editor edit = prefs.edit();
	        edit.clear();
			edit.commit();
		}
		// Sent after either branch, so receivers of this action can read the new alarm state.
		Intent intent = new Intent("AlarmRefereshAction");
		sendBroadcast(intent);
		
	}
    public IBinder onBind(Intent arg0) {		return null;	}
	public void onDestroy(){ super.onDestroy(); }
	public void onStart(Intent intent, int startid) { super.onStart(intent, startid); }
	/**
	 * These lifecycle methods only defer to Service, so a start request to a service that is
	 * already running does not pick a new alarm; the choice is made only in onCreate.
	 */
	public int onStartCommand(Intent intent, int flags, int startId) { return super.onStartCommand(intent, flags, startId); }
    public boolean onUnbind(Intent intent){ return super.onUnbind(intent);  }
    
    
    /**
     * Each of the nine lists comes from its own query without ordering, and entries are matched by
     * index, so every query must return the rows in the same order.
     */
    public void GetNextAlarmTime(){
    	
    	// Reset first, so a run that finds nothing leaves null, which onCreate takes as no alarm.
    	str_AlarmID = null;
    	DatabaseHelper dbHelper = DatabaseHelper.GetInstance(getApplicationContext());
    	String[] temp = new String[1];
    	temp[0] = DatabaseHelper.IDColumn;
    	ArrayList<String> AllAlarmIDs = dbHelper.GetAllValues(DatabaseHelper.AlarmsTable, temp );
    	temp[0] = DatabaseHelper.AlTableTimeCol;
    	ArrayList<String> AllAlarmTimes = dbHelper.GetAllValues(DatabaseHelper.AlarmsTable, temp );
    	temp[0] = DatabaseHelper.AlTableDescriptionCol;
    	ArrayList<String> AllAlarmDescriptions = dbHelper.GetAllValues(DatabaseHelper.AlarmsTable, temp );
    	temp[0] = DatabaseHelper.AlTableStatusCol;
    	ArrayList<String> AllAlarmStatuses = dbHelper.GetAllValues(DatabaseHelper.AlarmsTable, temp );
    	temp[0] = DatabaseHelper.AlTableTypeCol;
    	ArrayList<String> AllAlarmTypes = dbHelper.GetAllValues(DatabaseHelper.AlarmsTable, temp );
    	temp[0] = DatabaseHelper.AlTableAlarmEventCol;
    	ArrayList<String> AllAlarmEvent = dbHelper.GetAllValues(DatabaseHelper.AlarmsTable, temp );
    	temp[0] = DatabaseHelper.AlTableAlarmToneSelectionCol;
    	ArrayList<String> AllAlarmToneSelection = dbHelper.GetAllValues(DatabaseHelper.AlarmsTable, temp );
    	temp[0] = DatabaseHelper.AlTableAlarmToneNameCol;
    	ArrayList<String> AllAlarmToneName = dbHelper.GetAllValues(DatabaseHelper.AlarmsTable, temp );
    	temp[0] = DatabaseHelper.AlTableAlarmToneLocationCol;
    	ArrayList<String> AllAlarmToneLocation = dbHelper.GetAllValues(DatabaseHelper.AlarmsTable, temp );
    	
    	if(AllAlarmIDs.size() > 0){ 
    		
    		//Remove all Alarms which are before now
    		Date CurrentDate = Calendar.getInstance().getTime();
    		Date alarmdate;
    		// Removing at i shifts later entries down, so i-- revisits the same index. With times
    		// 09:00, 08:00 and 11:00 and now at 10:00, the first two are removed at index 0 in
    		// turn and 11:00 is kept.
    		for (int i=0; i<AllAlarmTimes.size(); i++){
    			// If the time does not parse, alarmdate stays the current instant, which is not
    			// before itself, so that row is kept.
    			alarmdate = CurrentDate;
				try {
					alarmdate = new SimpleDateFormat("dd/MM/yyyy HH:mm").parse(AllAlarmTimes.get(i));
				} catch (ParseException e) {	e.printStackTrace();	}
    			
    			if (alarmdate.before(CurrentDate)){
    				AllAlarmIDs.remove(i);
    				AllAlarmTimes.remove(i);
    				AllAlarmDescriptions.remove(i);
    				AllAlarmStatuses.remove(i);
    				AllAlarmTypes.remove(i);
    				AllAlarmEvent.remove(i);
    				AllAlarmToneSelection.remove(i);
    			   	AllAlarmToneName.remove(i);
    				AllAlarmToneLocation.remove(i);
    				i--;
    			}
    		}
    		//Check Alarm Status
    		for(int i=0; i< AllAlarmStatuses.size(); i++){
    			// An exact, case-sensitive match on InActive; any other status counts as active.
    			if(AllAlarmStatuses.get(i).compareTo("InActive") == 0){
    				AllAlarmIDs.remove(i);
    				AllAlarmDescriptions.remove(i);
    				AllAlarmStatuses.remove(i);
    				AllAlarmTimes.remove(i);
    				AllAlarmTypes.remove(i);
    				AllAlarmEvent.remove(i);
    				AllAlarmToneSelection.remove(i);
        			AllAlarmToneName.remove(i);
    				AllAlarmToneLocation.remove(i);
    				i--;
    			}
    		}
    			
    		// Picks the smallest time until ringing. With now at 10:00 and remaining times 10:30
    		// and 10:15, the diffs are 30 and 15 minutes, so marker becomes 1. The strict < keeps
    		// the earlier index on ties.
    		if(AllAlarmTimes.size() > 0){
    		// Unlike the parse call above, this overload returns null instead of throwing on a
    		// string it cannot parse.
    		Date min = new SimpleDateFormat("dd/MM/yyyy HH:mm").parse(AllAlarmTimes.get(0), new ParsePosition(0));
    		int marker =0;
    		long diff = GetDifferenceBwDates(min, CurrentDate);
    		for (int i=1; i<AllAlarmTimes.size(); i++){
    			Date tempDate = new SimpleDateFormat("dd/MM/yyyy HH:mm").parse(AllAlarmTimes.get(i), new ParsePosition(0));
    			if(GetDifferenceBwDates(tempDate, CurrentDate) < diff){
    				marker = i;
    				diff = GetDifferenceBwDates(tempDate, CurrentDate);
    			}
    		}
    		str_AlarmID = AllAlarmIDs.get(marker);
    		str_AlarmTime = AllAlarmTimes.get(marker);
    		str_AlarmDescription = AllAlarmDescriptions.get(marker);
    		str_AlarmType = AllAlarmTypes.get(marker);
    		str_AlarmEvent = AllAlarmEvent.get(marker);
    		str_AlarmToneSelection = AllAlarmToneSelection.get(marker);
			str_AlarmToneName = AllAlarmToneName.get(marker);
			str_AlarmToneLocation = AllAlarmToneLocation.get(marker);
    		
    }
    	}
    } 
    /**
     * Milliseconds from before to after.
     */
    public long GetDifferenceBwDates(Date after, Date before){
	   return after.getTime() - before.getTime();
    }
    
    /**
     * Uses notification id 1, so each call replaces the previous notification; FLAG_NO_CLEAR keeps
     * it through clear-all, and the else branch of onCreate removes it with cancelAll.
     */
    public void PutANotification(){
    	mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Set the icon, scrolling text and timestamp
        CharSequence tickerText = "Alarm at: " + str_AlarmTime;
        long when = System.currentTimeMillis();
        Notification notification = new Notification(R.drawable.app_icon, tickerText, when);
        
        notification.flags = Notification.FLAG_NO_CLEAR;
        // Set the info for the views that show in the notification panel.
        Context context = getApplicationContext();
        CharSequence contentTitle = "Droid Digital Alarm Clock";
        CharSequence contentText = "Alarm at: " + str_AlarmTime;
        // This intent has no action, so its PendingIntent does not match the alarm's one even
        // though both use request code 0.
        Intent notificationIntent = new Intent(this, DigitalClock.class);
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0, notificationIntent, 0);
  
        notification.setLatestEventInfo(context, contentTitle, contentText, contentIntent);
        // Send the notification.
        mNotificationManager.notify(1, notification);
    }
}
