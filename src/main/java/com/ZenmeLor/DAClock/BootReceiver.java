/*
 * Starts MyAlarmService on any broadcast this receiver gets; the intent's action is never checked.
 */
package com.ZenmeLor.DAClock;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class BootReceiver extends BroadcastReceiver
{
	@Override
	public void onReceive(Context context, Intent intent)
	{
		Intent myIntent = new Intent(context, MyAlarmService.class);
		context.startService(myIntent);
	}
}
