/*
 * Builds list rows for three screens from up to four index-aligned string lists, picking the
 * fields to fill by e_AdapterType. Playlists show a name and an item count. Alarms show
 * description, time and type, and grey out when their status is "InActive". Events show
 * description and time with the separator and type hidden. list1 is handed to ArrayAdapter, so its
 * size sets the row count, and every other list the chosen branch reads must be at least as long.
 * Rows are striped by position, and recycled views are refilled on each call.
 */
package com.ZenmeLor.DAClock.Adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ZenmeLor.DAClock.R;
import com.ZenmeLor.DAClock.UtilityFunctions.AdapterType;

import java.util.ArrayList;

public class CustomAdapter extends ArrayAdapter<String>
{
	Context ct_AppContext;
	int i_TextViewResource;
	int i_LayoutResource;
	/**
	 * Roles by type: ls_1 is a name or description, ls_2 a count or time, ls_3 the alarm type,
	 * ls_4 a status compared against "InActive".
	 */
	ArrayList<String> ls_1 = new ArrayList<String>();
	ArrayList<String> ls_2 =new ArrayList<String>();
	ArrayList<String> ls_3 =new ArrayList<String>();
	ArrayList<String> ls_4 =new ArrayList<String>();
	// alternating row backgrounds
	private int[] colors = new int[] { Color.WHITE,0xfff5f5f5};
	AdapterType e_AdapterType;
	
	public CustomAdapter(Context aContext, int resource, int textviewresourceid, AdapterType aAdapterType, ArrayList<String> list1, ArrayList<String> list2, ArrayList<String> list3, ArrayList<String> list4)
	{
		super(aContext, resource, textviewresourceid, list1);
		ct_AppContext = aContext;
		i_LayoutResource = resource;
		i_TextViewResource = textviewresourceid;
		ls_1 = list1;
		ls_2 = list2;
		ls_3 = list3;
		ls_4 = list4;
		e_AdapterType = aAdapterType;
	}
	
	/**
	 * Two-list form for playlists; ls_3 and ls_4 stay the empty lists from their initializers.
	 */
	public CustomAdapter(Context aContext, int resource, int textviewresourceid, ArrayList<String> list1, ArrayList<String> list2)
	{
		super(aContext, resource, textviewresourceid, list1);
		ct_AppContext = aContext;
		i_LayoutResource = resource;
		i_TextViewResource = textviewresourceid;
		ls_1 = list1;
		ls_2 = list2;
		e_AdapterType = AdapterType.EPlayListAdapter;
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent)
	{
		View v = convertView;
		// Rows 0, 1 and 2 get colors[0], colors[1] and colors[0], that is white, then light grey,
		// then white.
		int colorPos = position % colors.length;
		// A recycled convertView is reused as is, so each branch sets text and enabled state
		// afresh for the row it now shows.
		if(v == null)
		{
			LayoutInflater vi = (LayoutInflater) ct_AppContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = vi.inflate(i_LayoutResource, null);
		}
		
		switch(e_AdapterType)
		{
		case EPlayListAdapter:
			{
				v.setBackgroundColor(colors[colorPos]);
				TextView tv_PlName = (TextView)v.findViewById(R.id.id_tv_PlaylistName);
				TextView tv_PlCount = (TextView)v.findViewById(R.id.id_tv_PlaylistItemCount);
				if (tv_PlName != null){
					tv_PlName.setText(ls_1.get(position));
					}
				// A count of "4" shows as "items: 4".
				if (tv_PlCount != null){tv_PlCount.setText("items: "+ls_2.get(position));}
				break;
			}
			
		case EAlarmAdapter:
			{
				v.setBackgroundColor(colors[colorPos]);
				TextView tv_alDes = (TextView)v.findViewById(R.id.id_tv_AlarmDescription);
				TextView tv_alTime = (TextView)v.findViewById(R.id.id_tv_AlarmTime);
				TextView tv_alSeparator = (TextView)v.findViewById(R.id.id_tv_Alarm_Separator);
				TextView tv_alType = (TextView)v.findViewById(R.id.id_tv_AlarmType);
				ImageView iv_alIcon = (ImageView)v.findViewById(R.id.id_iv_Alarm_Icon);
				// The status test is an exact, case-sensitive match; any other value, such as
				// "Active", leaves the fields enabled.
				if(ls_4.get(position).compareTo("InActive")==0)
				{
					iv_alIcon.setEnabled(false);
				}
				else
				{
					iv_alIcon.setEnabled(true);
				}
				if (tv_alDes != null)
				{
					tv_alDes.setText(ls_1.get(position));
					if(ls_4.get(position).compareTo("InActive")==0)
					{
						tv_alDes.setEnabled(false);
						// The separator is only toggled when the description view exists.
						tv_alSeparator.setEnabled(false);
					}
					else
					{
						tv_alDes.setEnabled(true);
						tv_alSeparator.setEnabled(true);
					}
				}
				if (tv_alTime != null)
				{
					tv_alTime.setText(ls_2.get(position));
					if(ls_4.get(position).compareTo("InActive")==0)
					{
						tv_alTime.setEnabled(false);
					}
					else
					{
						tv_alTime.setEnabled(true);
					}
				}
				
				if (tv_alType != null)
				{
					tv_alType.setText(ls_3.get(position));
					if(ls_4.get(position).compareTo("InActive")==0)
					{
						tv_alType.setEnabled(false);
					}
					else
					{
						tv_alType.setEnabled(true);
					}
				}
				break;
			}
		case EEventAdapter:
			{
				v.setBackgroundColor(colors[colorPos]);
				TextView tv_alDes = (TextView)v.findViewById(R.id.id_tv_AlarmDescription);
				TextView tv_alTime = (TextView)v.findViewById(R.id.id_tv_AlarmTime);
				TextView tv_alSeparator = (TextView)v.findViewById(R.id.id_tv_Alarm_Separator);
				TextView tv_alType = (TextView)v.findViewById(R.id.id_tv_AlarmType);
				
				if (tv_alDes != null)
				{
					tv_alDes.setText(ls_1.get(position));
					if(ls_4.get(position).compareTo("InActive")==0)
					{
						tv_alDes.setEnabled(false);
					}
					else
					{
						tv_alDes.setEnabled(true);
					}
				}
				if (tv_alTime != null)
				{
					tv_alTime.setText(ls_2.get(position));
					if(ls_4.get(position).compareTo("InActive")==0)
					{
						tv_alTime.setEnabled(false);
					}
					else
					{
						tv_alTime.setEnabled(true);
					}
				}
				
				// Event rows fill only description and time; the separator and type views are
				// taken out of the layout with GONE.
				tv_alSeparator.setVisibility(View.GONE);
				tv_alType.setVisibility(View.GONE);
				
				break;
			}
		default:
			break;
		}
		return v;
	}

}
