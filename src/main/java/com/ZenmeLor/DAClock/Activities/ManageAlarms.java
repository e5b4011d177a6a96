/*
 * Lists the regular alarms stored in the "Alarms" table and lets the user add, edit, delete,
 * activate or deactivate them. onResume reads each column into its own list, drops rows whose
 * event is not "Alarm", formats the times in 12- or 24-hour form according to the "Format"
 * preference, and binds four of the lists to a CustomAdapter. All eleven lists must stay
 * index-aligned, so every removal is made on all of them at once. A tap on a row opens a context
 * menu, and its choice updates both the database and the lists. AddNewAlarm results come back
 * through onActivityResult, after which MyAlarmService is stopped and started again. Notification
 * volume is muted for the life of the activity.
 */
package com.ZenmeLor.DAClock.Activities;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.ZenmeLor.DAClock.Adapters.CustomAdapter;
import com.ZenmeLor.DAClock.DatabaseHelper;
import com.ZenmeLor.DAClock.MyAlarmService;
import com.ZenmeLor.DAClock.R;
import com.ZenmeLor.DAClock.UtilityFunctions;
import com.google.ads.AdRequest;
import com.google.ads.AdView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;


public class ManageAlarms extends Activity
{
	/**
	 * Parallel lists: the same index in each refers to the same alarm row. ls_AlarmTime holds the
	 * display string, while ls_AlarmFinalTime holds the stored "dd/MM/yyyy HH:mm" string.
	 */
	ArrayList<String> ls_AlarmID = new ArrayList<String>();
	ArrayList<String> ls_AlarmType = new ArrayList<String>();
	ArrayList<String> ls_AlarmDescription = new ArrayList<String>();
	ArrayList<String> ls_AlarmTime = new ArrayList<String>();
	ArrayList<String> ls_AlarmFinalTime = new ArrayList<String>();
	ArrayList<String> ls_AlarmStatus = new ArrayList<String>();
	ArrayList<String> ls_AlarmEvent = new ArrayList<String>();
	ArrayList<String> ls_AlarmSnooze = new ArrayList<String>();
	ArrayList<String> ls_AlarmToneSelection = new ArrayList<String>();
	ArrayList<String> ls_AlarmToneName = new ArrayList<String>();
	ArrayList<String> ls_AlarmToneLocation = new ArrayList<String>();
	
	
	CustomAdapter adapter;
	/**
	 * Position of the row whose context menu item was chosen last.
	 */
	int i_ListPosition = -1;
	public String str_AlarmID = null;
	public String str_AlarmTime = null;
	public String str_AlarmDescription = null;
	public String str_AlarmType = null;
	public String str_AlarmToneSelection = null;
	public String str_AlarmToneName = null;
	public String str_AlarmToneLocation = null;
	/**
	 * Set back to true by onCreate and cleared once the empty-list launch of AddNewAlarm has
	 * happened or the create button is pressed. On return with still no alarms, onResume then
	 * finishes instead of opening AddNewAlarm again.
	 */
	Boolean bl_ShouldShow=true; 
	
	/** The notification volume from before onCreate set it to 0. */
	int i_NotificationVolume;

	@Override
	public void onDestroy()
	{
		((AudioManager) getSystemService(AUDIO_SERVICE)).setStreamVolume(AudioManager.STREAM_NOTIFICATION, i_NotificationVolume, 0);
		super.onDestroy();
	}

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.manage_alarms_layout);
		AudioManager am=(AudioManager)getSystemService(AUDIO_SERVICE);
		// Kept so onDestroy can give the notification stream back the volume it had.
		i_NotificationVolume = am.getStreamVolume(AudioManager.STREAM_NOTIFICATION);
		am.setStreamVolume(AudioManager.STREAM_NOTIFICATION, 0,AudioManager.FLAG_PLAY_SOUND);
		
		bl_ShouldShow=true;
    }
	
	@Override
	public void onResume()
    {
    super.onResume();
    // The ad view is hidden when the app is not the free version; otherwise an ad is requested.
    AdView adView=(AdView) this.findViewById(R.id.adView);
    if(DigitalClock.FreeVersion==false){
        adView.setVisibility(View.INVISIBLE);
    }
    else{
        adView.loadAd(new AdRequest());
    }
    	
	   
	    // ls_AlarmTime is the only list filled by appending, so it must be cleared. The others are
	    // replaced by fresh lists from GetAllValues.
	    ls_AlarmTime.clear();
    	
    	DatabaseHelper dbHelper = DatabaseHelper.GetInstance(getApplicationContext());
		int i;

		
		
		// Each call reads one column. The lists line up only because each call returns the rows in
		// the same order.
		ls_AlarmID = dbHelper.GetAllValues("Alarms", new String[] {"id"});
		ls_AlarmDescription = dbHelper.GetAllValues("Alarms", new String[] {"description"});
		ls_AlarmFinalTime = dbHelper.GetAllValues("Alarms", new String[] {"time"});
		
		SharedPreferences prefs=getSharedPreferences("CurioClock", MODE_PRIVATE);
	    // Defaults to "12" when unset, and any value other than "12" gives 24-hour display.
	    String sr_TimeFormat = prefs.getString("Format", "12");
		
	 	if(sr_TimeFormat.equals("12"))
		{
			// A stored time "05/03/2013 18:07" is shown as "06:07 pm" here, or as "18:07" in the
			// 24-hour branch.
			for(i=0;i<ls_AlarmFinalTime.size();i++)
				ls_AlarmTime.add(ConvertTo12Hr(ls_AlarmFinalTime.get(i)));
		}
		else
		{
			for(i=0;i<ls_AlarmFinalTime.size();i++)
				ls_AlarmTime.add(ConvertTo24Hr(ls_AlarmFinalTime.get(i)));
		}
	 	
		ls_AlarmType = dbHelper.GetAllValues("Alarms", new String[] {"type"});
		ls_AlarmStatus = dbHelper.GetAllValues("Alarms", new String[] {"status"});
		ls_AlarmEvent = dbHelper.GetAllValues("Alarms", new String[] {"alarmevent"});
		ls_AlarmSnooze = dbHelper.GetAllValues("Alarms", new String[] {"alarmsnooze"});
		ls_AlarmToneSelection = dbHelper.GetAllValues("Alarms", new String[] {"alarmtoneselection"});
		ls_AlarmToneName = dbHelper.GetAllValues("Alarms", new String[] {"alarmtonename"});
		ls_AlarmToneLocation = dbHelper.GetAllValues("Alarms", new String[] {"alarmtonelocation"});
		
		//Drop entries from the lists whose event isn't a regular alarm
		for(i=0;i<ls_AlarmEvent.size();i++)
		{
			// ls_AlarmTime was built before filtering, so it is still aligned and is removed from
			// too. After a removal, i-- makes the loop recheck index i, which now holds the next
			// row.
			if(!ls_AlarmEvent.get(i).equals("Alarm"))
			{
				ls_AlarmDescription.remove(i);
				ls_AlarmID.remove(i);
				ls_AlarmStatus.remove(i);
				ls_AlarmTime.remove(i);
				ls_AlarmFinalTime.remove(i);
				ls_AlarmType.remove(i);
				ls_AlarmEvent.remove(i);
				ls_AlarmSnooze.remove(i);
				ls_AlarmToneSelection.remove(i);
				ls_AlarmToneLocation.remove(i);
				ls_AlarmToneName.remove(i);
				i--;
				
			}
		}
		
		
		for(i=0;i<ls_AlarmSnooze.size();i++)
		{
			// Snoozed rows get " (Snooze)" appended to their description. onCreateContextMenu
			// recognises snooze rows by that suffix.
			if(ls_AlarmSnooze.get(i).equals("Snooze"))
			{
				ls_AlarmDescription.set(i,ls_AlarmDescription.get(i)+" (Snooze)");
			}
		}
		
		// Later remove or set calls on these lists are followed by notifyDataSetChanged to redraw
		// the rows.
		adapter = new CustomAdapter(getApplicationContext(), 
										R.layout.alarm_row_layout, 
										R.id.id_tv_AlarmDescription, 
										UtilityFunctions.AdapterType.EAlarmAdapter,
										ls_AlarmDescription,
										ls_AlarmTime,
										ls_AlarmType,
										ls_AlarmStatus);
		
		ListView lv = (ListView) findViewById(android.R.id.list);
		lv.setCacheColorHint(Color.TRANSPARENT);
		lv.setAdapter(adapter);
		// Registered so that a long press on the list also opens the context menu.
		registerForContextMenu(lv);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() 
		{
			@Override
			public void onItemClick(AdapterView<?> adp, View v, int position,long arg3) 
			{
				ShowDialogue(v);
			}
		});
		
		// On the first onResume with no alarms, AddNewAlarm opens at once. When the user comes
		// back with still no alarms, the flag is false and the activity finishes.
		if(ls_AlarmID.size()<=0&&bl_ShouldShow==true)
		{
			Intent in = new Intent(getApplicationContext(),AddNewAlarm.class);
			startActivityForResult(in,0);
			bl_ShouldShow=false;
		}
		else if(ls_AlarmID.size()<=0)
		{
			finish();
		}
		
    }
	
	private void ShowDialogue(View sender) 
	{
		// The row is registered only for this call, so a plain tap opens the same context menu. It
		// is unregistered straight after.
		registerForContextMenu(sender);
		openContextMenu (sender);
		unregisterForContextMenu(sender);
	}
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,ContextMenu.ContextMenuInfo menuInfo) 
	{
		if(v.getId()==android.R.id.list) 
		{
			AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
			menu.setHeaderTitle(ls_AlarmDescription.get(info.position));
			
			//If description contains (Snooze) then don't offer its
			//Activate/De-Activate and Edit options
			if(!ls_AlarmDescription.get(info.position).contains("(Snooze)"))
			{
				// Only the exact string "InActive" offers Activate; any other status offers
				// De-Activate.
				if(ls_AlarmStatus.get(info.position).compareTo("InActive") == 0)
					menu.add("Activate");
				else
					menu.add("De-Activate");
				menu.add("Edit");
			}
			
			menu.add("Delete");
		}
	}
	
	@Override
	public boolean onContextItemSelected(MenuItem item) 
	{
		DatabaseHelper dbHelper = DatabaseHelper.GetInstance(getApplicationContext());
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		i_ListPosition = info.position;
		String menuItem = (String) item.getTitle();
		if(menuItem.compareTo("Delete") == 0)
		{
			// The database row is deleted by id first, then the same index is removed from every
			// list to keep them aligned.
			String[] ItemToDelete = new String[] { ls_AlarmID.get(i_ListPosition)};
			
			dbHelper.deleteRow("Alarms", "id", ItemToDelete);
			
			ls_AlarmDescription.remove(i_ListPosition);
			ls_AlarmID.remove(i_ListPosition);
			ls_AlarmStatus.remove(i_ListPosition);
			ls_AlarmTime.remove(i_ListPosition);
			ls_AlarmFinalTime.remove(i_ListPosition);
			ls_AlarmType.remove(i_ListPosition);
			ls_AlarmEvent.remove(i_ListPosition);
			ls_AlarmSnooze.remove(i_ListPosition);
			ls_AlarmToneSelection.remove(i_ListPosition);
			ls_AlarmToneName.remove(i_ListPosition);
			ls_AlarmToneLocation.remove(i_ListPosition);
		
			adapter.notifyDataSetChanged();
		}
		else
		{
			if(menuItem.compareTo("De-Activate") == 0)
			{
				// Values follow the column order used by insert in onActivityResult: description,
				// time, type, status, event, snooze, tone selection, tone name, tone location.
				// Event and snooze are fixed to "Alarm" and "GenuineAlarm".
				String[] NewVal = new String[] {ls_AlarmDescription.get(i_ListPosition), ls_AlarmFinalTime.get(i_ListPosition), ls_AlarmType.get(i_ListPosition), "InActive","Alarm","GenuineAlarm",ls_AlarmToneSelection.get(i_ListPosition),ls_AlarmToneName.get(i_ListPosition),ls_AlarmToneLocation.get(i_ListPosition)};
				String[] OldVal = new String[] { ls_AlarmID.get(i_ListPosition)};
				
				dbHelper.UpdateRow("Alarms", "id", NewVal, OldVal);
				
				ls_AlarmStatus.set(i_ListPosition,"InActive");
				
				adapter.notifyDataSetChanged();
			}
			else
			{
				if(menuItem.compareTo("Activate") == 0)
				{
					String[] NewVal = new String[] {ls_AlarmDescription.get(i_ListPosition), ls_AlarmFinalTime.get(i_ListPosition), ls_AlarmType.get(i_ListPosition), "Active","Alarm","GenuineAlarm",ls_AlarmToneSelection.get(i_ListPosition),ls_AlarmToneName.get(i_ListPosition),ls_AlarmToneLocation.get(i_ListPosition)};
					String[] OldVal = new String[] { ls_AlarmID.get(i_ListPosition)};
					
					dbHelper.UpdateRow("Alarms", "id", NewVal, OldVal);
					
					ls_AlarmStatus.set(i_ListPosition,"Active");
					
					adapter.notifyDataSetChanged();
					
					SharedPreferences prefs = getSharedPreferences("CurioClock", MODE_PRIVATE);
					SharedPreferences.Editor edit = prefs.edit();
					boolean bellIcon = true;
					// Activating an alarm also sets the BellIcon preference to true; deactivating
					// leaves it as it is.
					edit.putBoolean("BellIcon", bellIcon);
					edit.commit();
				}
				else
				{
					if(menuItem.compareTo("Edit") == 0)
					{
						// Edit sends the stored raw time, not the display string, together with
						// the ID, so a result code 2 can update that exact row.
						String Description = ls_AlarmDescription.get(i_ListPosition);
						String ID = ls_AlarmID.get(i_ListPosition);
						String Time = ls_AlarmFinalTime.get(i_ListPosition);
						String Type = ls_AlarmType.get(i_ListPosition);
						String Status = ls_AlarmStatus.get(i_ListPosition);
						String AlarmToneSelection=ls_AlarmToneSelection.get(i_ListPosition);
						String AlarmToneName=ls_AlarmToneName.get(i_ListPosition);
						String AlarmToneLocation=ls_AlarmToneLocation.get(i_ListPosition);
						
						Bundle b = new Bundle();
						b.putString("ID", ID);
						b.putString("Description", Description);
						b.putString("Time", Time);
						b.putString("Type", Type);
						b.putString("Status", Status);
						b.putString("AlarmToneSelection", AlarmToneSelection);
						b.putString("AlarmToneName", AlarmToneName);
						b.putString("AlarmToneLocation", AlarmToneLocation);
						
						
						Intent in = new Intent(getApplicationContext(),AddNewAlarm.class);
						in.putExtras(b);
						startActivityForResult(in,0);
						// Returns before the service restart below; for edits the restart happens
						// in onActivityResult instead.
						return true;
					}
				}
			}
		}
		
		// Runs after Delete, Activate and De-Activate.
		stopService(new Intent(getApplicationContext(), MyAlarmService.class));
		startService(new Intent(getApplicationContext(), MyAlarmService.class));
		
		return true;
	}
	
	
	public void OnClickCreateNewAlarmButton(View view)
	{
		bl_ShouldShow=false;
		// In the free version the limit is five listed rows, and snoozed rows shown in the list
		// count toward it.
		if(ls_AlarmID.size() >= 5 && DigitalClock.FreeVersion == true)
		{
			Toast.makeText(getApplicationContext(), "In free version, you can set only 5 alarms. To add more, upgrade to pro version", Toast.LENGTH_LONG).show();
		}
		else
		{
			Intent in = new Intent(getApplicationContext(),AddNewAlarm.class);
			startActivityForResult(in,0);
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		
		 DatabaseHelper dbHelper = DatabaseHelper.GetInstance(getApplicationContext());
		
		// AddNewAlarm returns 1 for a new alarm and 2 for an edit. Any other code, such as a
		// cancelled screen, skips the database work but still reaches the service restart.
		if(resultCode == 1) //Came from Add new Entry
		{
			Bundle b = data.getExtras();
			str_AlarmTime = b.getString("Time");
			str_AlarmType = b.getString("Type");
			str_AlarmDescription = b.getString("Description");
			str_AlarmToneSelection=b.getString("AlarmToneSelection");
			str_AlarmToneName=b.getString("AlarmToneName");
			str_AlarmToneLocation=b.getString("AlarmToneLocation");
			String Status = "Active";
			String AlarmEvent="Alarm";
			String AlarmSnooze="GenuineAlarm";
						
			// A new alarm is refused when its stored time string exactly equals that of a listed
			// alarm, and only a toast is shown.
			if(ls_AlarmFinalTime.contains(str_AlarmTime) == false)
			{
				String[] temp = new String[] {str_AlarmDescription, str_AlarmTime, str_AlarmType, Status,AlarmEvent,AlarmSnooze,str_AlarmToneSelection,str_AlarmToneName,str_AlarmToneLocation};
				int NewID = (int)dbHelper.insert("Alarms", temp);
				str_AlarmID = String.valueOf(NewID);
				
				Toast.makeText(getApplicationContext(), "Alarm set for " + str_AlarmTime, Toast.LENGTH_LONG).show();
			}
			else
			{
				Toast.makeText(getApplicationContext(), "Alarm already exists!!!", Toast.LENGTH_SHORT).show();
			}
		}
		else if(resultCode == 2)//Came from edit entry
		{
			Bundle b = data.getExtras();
			
			str_AlarmTime = b.getString("Time");
			str_AlarmType = b.getString("Type");
			str_AlarmDescription = b.getString("Description");
			String Status = b.getString("Status");
			String AlarmEvent="Alarm";
			String AlarmSnooze="GenuineAlarm";
			String ID = b.getString("ID");
			str_AlarmToneSelection=b.getString("AlarmToneSelection");
			str_AlarmToneName=b.getString("AlarmToneName");
			str_AlarmToneLocation=b.getString("AlarmToneLocation");
			
			int RowsUpdated;
			String[] temp = new String[] {str_AlarmDescription, str_AlarmTime, str_AlarmType, Status,AlarmEvent,AlarmSnooze,str_AlarmToneSelection,str_AlarmToneName,str_AlarmToneLocation};
			String[] OldVal = new String[] { ID};
			
			// The toast appears only when at least one row matched the ID.
			RowsUpdated = dbHelper.UpdateRow("Alarms", "id", temp, OldVal);
			
			if(RowsUpdated != 0)
			{
				Toast.makeText(getApplicationContext(), "Alarm set for " + str_AlarmTime, Toast.LENGTH_LONG).show();
			}
		}
		
		// Runs for every result code, including ones that changed nothing.
		stopService(new Intent(getApplicationContext(), MyAlarmService.class));
		startService(new Intent(getApplicationContext(), MyAlarmService.class));
		
	}
	
	public String ConvertTo12Hr(String time)
	{	
		String str_Date="";
		try 
		{
			SimpleDateFormat sdf_from;
			Date d;
			// Input must match "dd/MM/yyyy HH:mm", e.g. "05/03/2013 00:30".
			sdf_from = new SimpleDateFormat("dd/MM/yyyy HH:mm");
			
			
				d = sdf_from.parse(time);
				
				int hour=d.getHours();
				int min=d.getMinutes();
				String ampm="";
				// Hour 0 becomes 12 am, 12 stays 12 pm, and 13 to 23 lose 12. For example, 00:30
				// gives "12:30 am", 12:05 gives "12:05 pm" and 18:07 gives "06:07 pm". Single
				// digits are zero-padded.
				if(hour>=12){
					if(hour>12)
						hour-=12;
					ampm="pm";
				}
				else{
					ampm="am";
					if(hour==0)
						hour=12;
					}
				String st_hour="",st_minutes="";
				if(hour<10)
					st_hour="0"+hour;
				else
					st_hour=String.valueOf(hour);
				
				if(min<10)
					st_minutes="0"+min;
				else
					st_minutes=String.valueOf(min);
				
				str_Date=st_hour+":"+st_minutes+" "+ampm;
			
			} catch (ParseException e) {
				e.printStackTrace();
				// On a parse failure the literal "ParseException" is returned and shown as the
				// row's time text.
				return "ParseException";
		}
		
		return str_Date;
	}
	
	
	public String ConvertTo24Hr(String time)
	{	
		String str_Date="";
		String st_hour="",st_minutes="";
		try 
		{
			SimpleDateFormat sdf_from;
			Date d;
			sdf_from = new SimpleDateFormat("dd/MM/yyyy HH:mm");
			
			
				d = sdf_from.parse(time);
				
				int hour=d.getHours();
				int min=d.getMinutes();
				
				if(hour<10)
					st_hour="0"+hour;
				else
					st_hour=String.valueOf(hour);
				
				if(min<10)
					st_minutes="0"+min;
				else
					st_minutes=String.valueOf(min);
				
				str_Date=st_hour+":"+st_minutes;
			
			} 
		catch (Exception e) 
			{
			e.printStackTrace();
			// Any exception, not only parse errors, returns the literal "Exception" as the time
			// text.
			return "Exception";
			}
		
		return str_Date;
	}
	
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// The "WidgetTestUpdate" broadcast is sent only when leaving by the back button, not on
		// other ways of closing.
		sendBroadcast(new Intent("WidgetTestUpdate")); 

	}
}
