/*
 * Counts app launches in a private preferences file and shows a rating dialog once the thresholds
 * from string resources are met. appLaunched runs on each launch: it saves the incremented count
 * and the first-launch time, then calls showRateDialog, whose buttons write back to the same file
 * to stop the asking or restart the wait.
 */
package com.ZenmeLor.DAClock;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

/**
 * Asks the user to rate the app once it has been launched launches_until_prompt times and
 * days_until_prompt days have passed since the first launch (test_mode "true" asks at every
 * launch). Rate opens the store page and No thanks stop the asking; Remind later starts the
 * count again.
 */
public class Appirater
{
	private static final String PREFS = "appirater";
	private static final String PREF_LAUNCH_COUNT = "launch_count";
	private static final String PREF_FIRST_LAUNCH = "date_firstlaunch";
	private static final String PREF_DONT_SHOW = "dontshowagain";
	/**
	 * Milliseconds in a day, 86,400,000. Because this is a long, daysUntilPrompt * DAY is computed
	 * in long; 30 days is 2,592,000,000 ms, which is past the int range.
	 */
	private static final long DAY = 24L * 60 * 60 * 1000;

	public static void appLaunched(Context context)
	{
		boolean testMode = context.getString(R.string.test_mode).equals("true");
		SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		// In test mode the stop flag is ignored, so the dialog comes back even after Rate or No
		// thanks.
		if (!testMode && prefs.getBoolean(PREF_DONT_SHOW, false))
		{
			return;
		}
		long launches = prefs.getLong(PREF_LAUNCH_COUNT, 0) + 1;
		long firstLaunch = prefs.getLong(PREF_FIRST_LAUNCH, 0);
		if (firstLaunch == 0)
		{
			firstLaunch = System.currentTimeMillis();
		}
		// The new count is saved before the threshold check, so it also grows on launches that
		// show the dialog.
		prefs.edit().putLong(PREF_LAUNCH_COUNT, launches).putLong(PREF_FIRST_LAUNCH, firstLaunch).commit();

		// A resource that is not an integer throws NumberFormatException out of appLaunched, after
		// the count has already been saved.
		int launchesUntilPrompt = Integer.parseInt(context.getString(R.string.launches_until_prompt));
		int daysUntilPrompt = Integer.parseInt(context.getString(R.string.days_until_prompt));
		// Both limits must hold. With 5 launches and 3 days, a fifth launch 2 days after the first
		// shows nothing, and the next launch after day 3 shows the dialog.
		if (testMode || (launches >= launchesUntilPrompt && System.currentTimeMillis() >= firstLaunch + daysUntilPrompt * DAY))
		{
			showRateDialog(context, prefs);
		}
	}

	private static void showRateDialog(final Context context, final SharedPreferences prefs)
	{
		final Dialog dialog = new Dialog(context);
		dialog.setTitle(context.getString(R.string.rate_title, context.getString(R.string.app_title)));
		dialog.setContentView(R.layout.appirater);
		((TextView) dialog.findViewById(R.id.message)).setText(context.getString(R.string.rate_message, context.getString(R.string.app_title)));

		Button rate = (Button) dialog.findViewById(R.id.rate);
		rate.setText(context.getString(R.string.rate, context.getString(R.string.app_title)));
		rate.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName())));
				prefs.edit().putBoolean(PREF_DONT_SHOW, true).commit();
				dialog.dismiss();
			}
		});
		((Button) dialog.findViewById(R.id.rateLater)).setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				// Restarts the full wait from now and leaves the stop flag unset.
				prefs.edit().putLong(PREF_LAUNCH_COUNT, 0).putLong(PREF_FIRST_LAUNCH, System.currentTimeMillis()).commit();
				dialog.dismiss();
			}
		});
		((Button) dialog.findViewById(R.id.cancel)).setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				prefs.edit().putBoolean(PREF_DONT_SHOW, true).commit();
				dialog.dismiss();
			}
		});
		dialog.show();
	}
}
