/*
 * Home-screen widget provider that makes three widget icons open activities and broadcasts when
 * widgets are refreshed or removed. On update it builds one view from the widget layout, attaches
 * a click intent to each icon, pushes that view to all given widget ids, and then sends an update
 * broadcast.
 */
package com.ZenmeLor.DAClock;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import com.ZenmeLor.DAClock.Activities.ManageAlarms;
import com.ZenmeLor.DAClock.Activities.Settings;

public class TestWidgetProvider extends AppWidgetProvider {

	public TestWidgetProvider() {}
	
	@Override
	public void onUpdate(Context iContext, AppWidgetManager iAppWidgetManager,int[] iAppWidgetIds) 
	{
		super.onUpdate(iContext, iAppWidgetManager, iAppWidgetIds);	

		RemoteViews remoteViews = new RemoteViews(iContext.getPackageName(),R.layout.mywidget);
 
		//Create intents that open the Settings and ManageAlarms activities when the widget icons are hit.
		Intent SettingIntent = new Intent(iContext, Settings.class);
		PendingIntent pendingIntent1 = PendingIntent.getActivity(iContext, 0, SettingIntent, 0);

		Intent iAlarmIcon = new Intent(iContext, ManageAlarms.class);
		PendingIntent pendingIntent2 = PendingIntent.getActivity(iContext, 0,iAlarmIcon, 0);

		Intent iAlarmIconPlus = new Intent(iContext, ManageAlarms.class);
		// This intent is equal to the one above (same activity, request code 0), so Android
		// returns the same PendingIntent for both alarm icons.
		PendingIntent pendingIntent3 = PendingIntent.getActivity(iContext, 0,iAlarmIconPlus, 0);

		//Assign the pending intents to the widget icons
		remoteViews.setOnClickPendingIntent(R.id.id_iv_Settings,pendingIntent1);
		remoteViews.setOnClickPendingIntent(R.id.id_iv_Alarms,pendingIntent2);
		remoteViews.setOnClickPendingIntent(R.id.id_iv_AlarmsPlus,pendingIntent3);
		
		// One shared view goes to every id, so all widget instances get identical click targets.
		iAppWidgetManager.updateAppWidget(iAppWidgetIds, remoteViews);
 
		// The action-only broadcast is sent after the view is applied, so listeners for this
		// action run once widgets are refreshed.
		Intent intent = new Intent("WidgetTestUpdate");
		iContext.sendBroadcast(intent);
	}

	@Override
	public void onEnabled(Context iContext) 
	{
		super.onEnabled(iContext);

	}

	@Override
	public void onDeleted(Context iContext, int[] iAppWidgetIds) 
	{
		super.onDeleted(iContext, iAppWidgetIds); 
		Intent intent = new Intent("WidgetTestUpdateDelete");
		iContext.sendBroadcast(intent);
	}

	@Override
	public void onReceive(Context iContext, Intent iIntent) 
	{
		// The base class dispatches update and delete broadcasts to the overrides above.
		super.onReceive(iContext, iIntent);
	}

}
