/*
 * Shows one track name per row in a CheckedTextView, with Name passed to ArrayAdapter so its size
 * sets the row count. PlayListTracks builds it on its own ls_TrackNames list, so removing from
 * that list and calling notifyDataSetChanged updates the rows.
 */
package com.ZenmeLor.DAClock.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;

import com.ZenmeLor.DAClock.R;

import java.util.ArrayList;

public class PlaylistTrackAdapter extends ArrayAdapter<String>
{
	Context ct_AppContext;
	int i_TextViewResource;
	int i_LayoutResource;
	ArrayList<String> TrackName = new ArrayList<String>();
	ArrayList<Boolean> Check =new ArrayList<Boolean>();

	public PlaylistTrackAdapter(Context aContext, int resource, int textviewresourceid, ArrayList<String> Name, ArrayList<Boolean> check)
	{
		super(aContext, resource, textviewresourceid, Name);
		ct_AppContext = aContext;
		i_LayoutResource = resource;
		i_TextViewResource = textviewresourceid;
		TrackName = Name;
		Check = check;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent)
	{
		View v = convertView;
		if(v == null)
		{
			LayoutInflater vi = (LayoutInflater) ct_AppContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = vi.inflate(i_LayoutResource, null);
		}
		// The text view is found by a fixed id, not by the textviewresourceid given to the
		// constructor, so a layout without that id gets no text.
		CheckedTextView tv_PlName = (CheckedTextView)v.findViewById(R.id.id_ctv_PlaylistTrackName);
		if (tv_PlName != null){
			tv_PlName.setText(TrackName.get(position));
			
		}
		return v;
	}
}
