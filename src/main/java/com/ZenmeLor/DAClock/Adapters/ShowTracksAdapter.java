/*
 * Fills each row's text view with one track name from a list that ArrayAdapter also holds, so the
 * list's size sets the row count.
 */
package com.ZenmeLor.DAClock.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

public class ShowTracksAdapter extends ArrayAdapter<String> {
    Context ct_AppContext;
    int i_TextViewResource;
    int i_LayoutResource;
    ArrayList<String> TrackName = new ArrayList<String>();

    public ShowTracksAdapter(Context aContext, int resource, int textviewresourceid, ArrayList<String> Name){
    	super(aContext, resource, textviewresourceid, Name);
    	ct_AppContext = aContext;
    	i_LayoutResource = resource;
    	i_TextViewResource = textviewresourceid;
    	TrackName = Name;
    }
    
   	@Override
    public View getView(int position, View convertView, ViewGroup parent)
   	{
        // A recycled view skips inflation and only has its text replaced.
        View v = convertView;
        if(v == null)
        {
            LayoutInflater vi = (LayoutInflater) ct_AppContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = vi.inflate(i_LayoutResource, null);
        }
        // The text view is looked up by the id passed to the constructor, so any row layout
        // containing that id works.
        TextView tv_PlName = (TextView)v.findViewById(i_TextViewResource);
        if (tv_PlName != null){
            tv_PlName.setText(TrackName.get(position));
            }
        return v;
    }
}
