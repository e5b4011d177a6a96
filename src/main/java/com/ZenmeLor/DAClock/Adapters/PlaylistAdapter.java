/*
 * Renders playlist rows from two index-aligned lists, names and item counts, on white and light
 * grey stripes. Name is handed to ArrayAdapter, so its size sets the row count, and Count must
 * hold at least as many entries.
 */
package com.ZenmeLor.DAClock.Adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.ZenmeLor.DAClock.R;

import java.util.ArrayList;

public class PlaylistAdapter extends ArrayAdapter<String>
{
	Context ct_AppContext;
	int i_TextViewResource;
	int i_LayoutResource;
	ArrayList<String> plName = new ArrayList<String>();
	ArrayList<String> plCount =new ArrayList<String>();
	// alternating row backgrounds
	private int[] colors = new int[] { Color.WHITE,0xfff5f5f5};
	
	public PlaylistAdapter(Context aContext, int resource, int textviewresourceid, ArrayList<String> Name, ArrayList<String> Count)
	{
		super(aContext, resource, textviewresourceid, Name);
		ct_AppContext = aContext;
		i_LayoutResource = resource;
		i_TextViewResource = textviewresourceid;
		plName = Name;
		plCount = Count;
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent)
	{
		View v = convertView;
		// Even positions take white and odd ones light grey: position 3 gives 3 % 2 = 1.
		int colorPos = position % colors.length;
		// Inflate only when no view is recycled; text and background are set again below either
		// way.
		if(v == null)
		{
			LayoutInflater vi = (LayoutInflater) ct_AppContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = vi.inflate(i_LayoutResource, null);
		}

				v.setBackgroundColor(colors[colorPos]);
				TextView tv_PlName = (TextView)v.findViewById(R.id.id_tv_PlaylistName);
				TextView tv_PlCount = (TextView)v.findViewById(R.id.id_tv_PlaylistItemCount);
				if (tv_PlName != null){
					tv_PlName.setText(plName.get(position));
					}
				// A missing view, for a layout lacking that id, is skipped rather than failing.
				if (tv_PlCount != null){tv_PlCount.setText("items: "+plCount.get(position));}

		return v;
	}



}
