/*
 * Lists the alarm rows of type "Event" that are not snoozes and lets the user add, edit, delete,
 * activate or de-activate them. Each onResume reads every column of the "Alarms" table into its
 * own list, drops the rows that are not wanted, and binds the description, display time, type and
 * status lists to a CustomAdapter. A row's context menu writes straight to the table, while Edit
 * and the create button open AddNewEvent, whose result (code 1 for new, code 2 for edited) is
 * inserted or updated in onActivityResult. After a delete, a status change or an AddNewEvent
 * result, MyAlarmService is stopped and started again. The notification stream is muted from
 * onCreate until onDestroy.
 */
package com.ZenmeLor.DAClock.Activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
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

import com.ZenmeLor.DAClock.Adapters.CustomAdapter;
import com.ZenmeLor.DAClock.DatabaseHelper;
import com.ZenmeLor.DAClock.MyAlarmService;
import com.ZenmeLor.DAClock.R;
import com.ZenmeLor.DAClock.UtilityFunctions;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class ManageEvents extends Activity
{
	/** The notification volume from before onCreate set it to 0. */
	int i_NotificationVolume;

	/**
	 * Puts back the volume saved in onCreate; flag 0 means the change shows no volume UI and plays
	 * no sound.
	 */
	@Override
	public void onDestroy()
	{
		((AudioManager) getSystemService(AUDIO_SERVICE)).setStreamVolume(AudioManager.STREAM_NOTIFICATION, i_NotificationVolume, 0);
		super.onDestroy();
	}

		/**
		 * Saves the current notification volume, then mutes that stream; FLAG_PLAY_SOUND asks the
		 * system to play its volume-change sound. bl_ShouldShow is set so the first empty onResume
		 * sends the user to AddNewEvent.
		 */
		public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.manage_events_layout);
		AudioManager audio=(AudioManager)getSystemService(Context.AUDIO_SERVICE);
		// Kept so onDestroy can give the notification stream back the volume it had.
		i_NotificationVolume = audio.getStreamVolume(AudioManager.STREAM_NOTIFICATION);
		audio.setStreamVolume(AudioManager.STREAM_NOTIFICATION, 0, AudioManager.FLAG_PLAY_SOUND);
		bl_ShouldShow=true;
	}
	
	
	/**
	 * The ls_ lists are read by one shared index, so index i must name the same Alarms row in all
	 * of them; that relies on each GetAllValues call returning rows in the same order.
	 */
	CustomAdapter adapter;
	ArrayList<String> ls_EventID=new ArrayList<String>();
	ArrayList<String> ls_EventType=new ArrayList<String>();
	ArrayList<String> ls_EventDescription=new ArrayList<String>();
	ArrayList<String> ls_EventTime=new ArrayList<String>();
	ArrayList<String> ls_EventFinalTime=new ArrayList<String>();
	ArrayList<String> ls_EventStatus=new ArrayList<String>();
	ArrayList<String> ls_AlarmEvent=new ArrayList<String>();
	ArrayList<String> ls_EventSnooze=new ArrayList<String>();
	ArrayList<String> ls_AlarmToneSelection=new ArrayList<String>();
	ArrayList<String> ls_AlarmToneName=new ArrayList<String>();
	ArrayList<String> ls_AlarmToneLocation=new ArrayList<String>();
	
	
	/**
	 * Position of the row whose context menu item was last chosen; -1 until one is chosen.
	 */
	int i_ListPosition=-1;
	
	// Vars to store input values
	public String str_EventID=null;
	public String str_EventTime=null;
	public String str_EventDescription=null;
	public String str_EventType=null;
	public String str_AlarmToneSelection=null;
	public String str_AlarmToneName=null;
	public String str_AlarmToneLocation=null;
	/**
	 * While true, an empty list opens AddNewEvent; once false, an empty list closes the activity
	 * instead. It turns false after that first redirect or when the create button is pressed.
	 */
	boolean bl_ShouldShow=true;
	
	
	public void onResume()
	{
		super.onResume();
		// Only ls_EventTime is filled by appending, so it must be emptied here; the other lists
		// are replaced by the fresh lists GetAllValues returns.
		ls_EventTime.clear();
		DatabaseHelper dbHelper=DatabaseHelper.GetInstance(getApplicationContext());
			SharedPreferences settings=getSharedPreferences("CurioClock",MODE_PRIVATE);
		ls_EventID=dbHelper.GetAllValues("Alarms", new String[] {"id"});
		ls_EventDescription=dbHelper.GetAllValues("Alarms", new String[] {"description"});
		ls_EventFinalTime=dbHelper.GetAllValues("Alarms", new String[] {"time"});
		
		// The "Format" preference defaults to "12"; any other value shows the stored time
		// unchanged through ConvertTo24Hr.
		String Format=settings.getString("Format", "12");
		if(Format.equals("12"))
		{
			for(int i=0;i<ls_EventFinalTime.size();++i)
			{
				// ls_EventTime holds the display string, while ls_EventFinalTime keeps the stored
				// form used for database writes and duplicate checks.
				String s=ConvertTo12Hr(ls_EventFinalTime.get(i));
				ls_EventTime.add(s);
			}
		}
		else
		{
			for(int i=0;i<ls_EventFinalTime.size();++i)
			{
				String s=ConvertTo24Hr(ls_EventFinalTime.get(i));
				ls_EventTime.add(s);

			}
		}
		
		
		ls_EventType=dbHelper.GetAllValues("Alarms", new String[] {"type"});
		ls_EventStatus=dbHelper.GetAllValues("Alarms", new String[] {"status"});
		ls_AlarmEvent=dbHelper.GetAllValues("Alarms", new String[] {"alarmevent"});
		ls_EventSnooze=dbHelper.GetAllValues("Alarms", new String[] {"alarmsnooze"});
		ls_AlarmToneSelection=dbHelper.GetAllValues("Alarms", new String[] {"alarmtoneselection"});
		ls_AlarmToneName=dbHelper.GetAllValues("Alarms", new String[] {"alarmtonename"});
		ls_AlarmToneLocation=dbHelper.GetAllValues("Alarms", new String[] {"alarmtonelocation"});
		
		// Removes non-"Event" rows from every list at the same index so the lists stay aligned.
		// The --i makes the loop look at the same index again after the shift: with alarmevent
		// values [Event, Alarm, Alarm], i=1 removes one Alarm, i goes back to 1, and the second
		// Alarm is removed next.
		for(int i=0;i<ls_AlarmEvent.size();++i)
		{
			if(!ls_AlarmEvent.get(i).equals("Event"))
			{

				ls_EventDescription.remove(i);
				ls_EventID.remove(i);
				ls_EventStatus.remove(i);
				ls_EventTime.remove(i);
				ls_EventType.remove(i);
				
				ls_AlarmEvent.remove(i);
				ls_EventFinalTime.remove(i);
				ls_AlarmToneSelection.remove(i);
				ls_AlarmToneLocation.remove(i);
				ls_AlarmToneName.remove(i);
				ls_EventSnooze.remove(i);
				--i;
			}
		}
		
		// Second pass over the already filtered lists, dropping rows whose alarmsnooze value is
		// "Snooze", with the same --i re-check.
		for(int i=0;i<ls_EventSnooze.size();++i)
		{
			if(ls_EventSnooze.get(i).equals("Snooze"))
			{

				ls_EventDescription.remove(i);
				ls_EventID.remove(i);
				ls_EventStatus.remove(i);
				ls_EventTime.remove(i);
				ls_EventFinalTime.remove(i);
				ls_EventType.remove(i);
				
				ls_AlarmEvent.remove(i);
				ls_EventSnooze.remove(i);
				ls_AlarmToneSelection.remove(i);
				ls_AlarmToneLocation.remove(i);
				ls_AlarmToneName.remove(i);
				--i;
			}
		}
		
		adapter=new CustomAdapter(getApplicationContext(), R.layout.alarm_row_layout,R.id.id_tv_AlarmDescription,
				UtilityFunctions.AdapterType.EEventAdapter, ls_EventDescription, ls_EventTime,ls_EventType,
		        ls_EventStatus);
		ListView lv=(ListView)findViewById(android.R.id.list);
		lv.setCacheColorHint(Color.TRANSPARENT);
		lv.setAdapter(adapter);
		registerForContextMenu(lv);
		// A plain tap opens the same menu that a long press gives, through ShowDialogue.
		lv.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
			        long arg3)
			{
				ShowDialogue(arg1);			
			}
		});
		// If there are no alarms , move the user to Add A New Event activity
		if(ls_EventID.size()<=0&&bl_ShouldShow)
		{
			Intent in=new Intent(getApplicationContext(), AddNewEvent.class);
			startActivityForResult(in, 0);
			bl_ShouldShow=false;
		}
		else 
			if(ls_EventID.size()<=0) finish();
	}
	
	/**
	 * Registers the tapped row view just long enough for openContextMenu to open a menu on it,
	 * then unregisters it so a long press on that view does not keep its own registration.
	 */
	private void ShowDialogue(View sender)
	{
		registerForContextMenu(sender);
		openContextMenu(sender);
		unregisterForContextMenu(sender);
	}
	
	/**
	 * Offers Activate only when the status is exactly "InActive"; any other status gets
	 * De-Activate.
	 */
	@Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenuInfo menuInfo) 
    {
        if (v.getId()==android.R.id.list) 
        {
            AdapterContextMenuInfo info=(AdapterContextMenuInfo)menuInfo;

            menu.setHeaderTitle(ls_EventDescription.get(info.position));
            
            menu.add("Delete");
            
            if(ls_EventStatus.get(info.position).compareTo("InActive")==0)
            menu.add("Activate");
            else 
            	menu.add("De-Activate");
            menu.add("Edit");
        }
    }
	/**
	 * Menu items are told apart by their title text, so these strings must match the ones added in
	 * onCreateContextMenu.
	 */
	@Override
	public boolean onContextItemSelected(MenuItem item) 
	{

		AdapterContextMenuInfo info;
		info=(AdapterContextMenuInfo)item.getMenuInfo();
		i_ListPosition=info.position;
		String menuItem=(String)item.getTitle();
		DatabaseHelper dbHelper=DatabaseHelper.GetInstance(getApplicationContext());
		
		
		if(menuItem.compareTo("Delete")==0)
		{
			// The database row is deleted by its id, then the same index is removed from the lists
			// and the adapter is told to redraw.
			String[] ItemToDelete={ls_EventID.get(i_ListPosition)};
			dbHelper.deleteRow("Alarms","id", ItemToDelete);
			
			
			ls_EventDescription.remove(i_ListPosition);
			ls_EventID.remove(i_ListPosition);
			ls_EventStatus.remove(i_ListPosition);
			ls_EventTime.remove(i_ListPosition);
			ls_EventFinalTime.remove(i_ListPosition);
			ls_EventType.remove(i_ListPosition);
			
			ls_AlarmEvent.remove(i_ListPosition);
			ls_AlarmToneSelection.remove(i_ListPosition);
			ls_AlarmToneName.remove(i_ListPosition);
			ls_AlarmToneLocation.remove(i_ListPosition);
			adapter.notifyDataSetChanged();
		}
		else if(menuItem.compareTo("De-Activate")==0)
		{
			// The values follow the column order used by the insert in onActivityResult:
			// description, stored time, type, status, alarmevent, alarmsnooze, tone selection,
			// tone name, tone location. Only the status differs from the current row.
			String[] NewVal={ls_EventDescription.get(i_ListPosition),ls_EventFinalTime.get(i_ListPosition),
					ls_EventType.get(i_ListPosition),"InActive","Event","GeniuneEvent",ls_AlarmToneSelection.get(i_ListPosition),ls_AlarmToneName.get(i_ListPosition),ls_AlarmToneLocation.get(i_ListPosition)};
			String[] OldVal={ls_EventID.get(i_ListPosition)};
			dbHelper.UpdateRow("Alarms", "id", NewVal, OldVal);
			ls_EventStatus.set(i_ListPosition, "InActive");
			adapter.notifyDataSetChanged();
		}
		else if(menuItem.compareTo("Activate")==0)
		{
			String[] NewVal={ls_EventDescription.get(i_ListPosition),ls_EventFinalTime.get(i_ListPosition),
					ls_EventType.get(i_ListPosition),"Active","Event","GenuineEvent",ls_AlarmToneSelection.get(i_ListPosition),ls_AlarmToneName.get(i_ListPosition),ls_AlarmToneLocation.get(i_ListPosition)};
			String[] OldVal={ls_EventID.get(i_ListPosition)};
			dbHelper.UpdateRow("Alarms", "id", NewVal, OldVal);
			ls_EventStatus.set(i_ListPosition, "Active");
			adapter.notifyDataSetChanged();
		}
		else if(menuItem.compareTo("Edit")==0)
		{
			// Edit sends the stored time from ls_EventFinalTime rather than the display string, so
			// AddNewEvent gets the form it saves.
			String Description=ls_EventDescription.get(i_ListPosition);
			String ID=ls_EventID.get(i_ListPosition);
			String Time=ls_EventFinalTime.get(i_ListPosition);
			String Type=ls_EventType.get(i_ListPosition);
			String Status=ls_EventStatus.get(i_ListPosition);
			String AlarmToneSelection=ls_AlarmToneSelection.get(i_ListPosition);
			String AlarmToneName=ls_AlarmToneName.get(i_ListPosition);
			String AlarmToneLocation=ls_AlarmToneLocation.get(i_ListPosition);
			
			Bundle b=new Bundle();
			b.putString("ID", ID);
			b.putString("Description", Description);
			b.putString("Time", Time);
			b.putString("Type", Type);
			b.putString("Status", Status);
			
			b.putString("AlarmToneSelection", AlarmToneSelection);
			b.putString("AlarmToneName", AlarmToneName);
			b.putString("AlarmToneLocation", AlarmToneLocation);
			Intent in=new Intent(getApplicationContext(), AddNewEvent.class);
			in.putExtras(b);
			startActivityForResult(in, 0);
			// Returns before the service restart below; the restart happens in onActivityResult
			// once AddNewEvent returns.
			return true;
		}
		
		// Stop The existing service and reschedule a new one
				stopService(new Intent(getApplicationContext(), MyAlarmService.class));
				startService(new Intent(getApplicationContext(), MyAlarmService.class));
		return true;
	}
	/**
	 * Clears bl_ShouldShow first, so coming back from AddNewEvent with nothing saved and an empty
	 * list closes this activity.
	 */
	public void OnClickCreateNewEventButton(View view)
	{
		bl_ShouldShow=false;
		Intent in=new Intent(getApplicationContext(), AddNewEvent.class);
		startActivityForResult(in, 0);
	}
	/**
	 * Result code 1 inserts a new event and code 2 updates an edited one. Any other code changes
	 * nothing in the database, but the service is still restarted at the end.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		if(resultCode==1)
		{
			Bundle b=data.getExtras();
			
			str_EventTime=b.getString("EventTime");
			str_EventType="One Time";
			str_EventDescription=b.getString("EventDescription");
			
			str_AlarmToneSelection=b.getString("AlarmToneSelection");
			str_AlarmToneName=b.getString("AlarmToneName");
			str_AlarmToneLocation=b.getString("AlarmToneLocation");
			String Status="Active";
			String AlarmEvent="Event";
			String AlarmSnooze="GenuineEvent";
			// A new event is refused when its time string exactly matches a stored time, so two
			// events cannot share a time. This runs before onResume reloads the lists.
			if(ls_EventFinalTime.contains(str_EventTime))
			{//Just sadly display a message
				Toast.makeText(getApplicationContext(), "Event already exists!!!", Toast.LENGTH_SHORT).show();
			}
			else
			{// Create A row here in the Database
				String[] temp={str_EventDescription,str_EventTime,str_EventType,Status
				        ,AlarmEvent,AlarmSnooze,str_AlarmToneSelection,str_AlarmToneName,str_AlarmToneLocation};
				// insert returns a long, which is cast to int and kept as the new row's id.
				int NewID=(int)DatabaseHelper.GetInstance(getApplicationContext()).insert("Alarms", temp);
				str_EventID=String.valueOf(NewID);
				Toast.makeText(getApplicationContext(), "Event set for "+str_EventTime, Toast.LENGTH_LONG).show();
			}
		}
		else if(resultCode==2)
		{
			// Unlike a new event, an edit keeps the type and status sent back by AddNewEvent and
			// uses the returned ID to find the row.
			Bundle b=data.getExtras();
			
			str_EventTime=b.getString("EventTime");
			str_EventType=b.getString("EventType");
			str_EventDescription=b.getString("EventDescription");
			String Status=b.getString("EventStatus");
			String AlarmEvent="Event";
			String EventSnooze="GenuineEvent";
			String ID=b.getString("ID");
			str_AlarmToneSelection=b.getString("AlarmToneSelection");
			str_AlarmToneName=b.getString("AlarmToneName");
			str_AlarmToneLocation=b.getString("AlarmToneLocation");
			
			// Just Update the Database Here
			String[] temp={str_EventDescription,str_EventTime,str_EventType,Status
			        ,AlarmEvent,EventSnooze,str_AlarmToneSelection,str_AlarmToneName,str_AlarmToneLocation};

			String[] OldVal={ID};
			int RowsUpdated=DatabaseHelper.GetInstance(getApplicationContext()).UpdateRow("Alarms",
					"id", temp, OldVal);
			// The confirmation toast shows only when UpdateRow reports at least one changed row.
			if(RowsUpdated!=0)
			{
				Toast.makeText(getApplicationContext(), "Event set for "+str_EventTime, Toast.LENGTH_LONG).show();
			}
		}
		// Stop The existing service and reschedule a new one
		stopService(new Intent(getApplicationContext(), MyAlarmService.class));
		startService(new Intent(getApplicationContext(), MyAlarmService.class));
	}

	
/**
 * Parses the stored "dd/MM/yyyy HH:mm" string and writes it again with KK (hour 0 to 11) and an
 * AM/PM marker. For example, a stored 13:05 shows as 01:05 PM, 00:30 as 00:30 AM, and 12:15 as
 * 00:15 PM. The marker text follows the default locale. An unparseable time shows as the text
 * "ParseException".
 */
public String ConvertTo12Hr(String time)
{
  String actualString="";
  Date dateRepresentation;
try {
  dateRepresentation = new SimpleDateFormat("dd/MM/yyyy HH:mm").parse(time);
  actualString=new SimpleDateFormat("dd/MM/yyyy KK:mm a").format(dateRepresentation);

} catch (ParseException e) {
        e.printStackTrace();
        actualString="ParseException";
}


return actualString;

}


/**
 * The stored form already uses a 24-hour HH:mm clock, so the string is returned as it is.
 */
public String ConvertTo24Hr(String time)
{
return time;
}

}
