/*
 * Starts the app the way the launcher would and prints what its first screen shows, as a readable
 * run rather than an assertion test. The location manager gets an enabled network provider with a
 * last known fix, and the geocoder shadow from Host.Places gets a one-address list, so
 * location-based work has data. The activity class comes from the launcher intent's component, and
 * the main looper is advanced three seconds so the clock's timed work runs. print() then walks the
 * visible view tree depth-first and writes each non-empty text.
 */
package com.ZenmeLor.DAClock;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;

/**
 * The app's start on the Robolectric host: launches the launcher's activity of this package as
 * the launcher would, with the host's tones and music and a location fix that its geocoder turns
 * into Mountain View, lets the clock run a few seconds and prints what the clock screen shows.
 * Run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Host.Places.class)
public class StartApp
{
	@Test
	public void start() throws InterruptedException
	{
		Host.install();
		// Only the network provider is enabled, and it is given a last known fix that location
		// work started by the clock can read.
		ShadowLocationManager locations = shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE));
		locations.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		locations.setLastKnownLocation(LocationManager.NETWORK_PROVIDER, Host.fix(37.422, -122.084));
		Host.Places.addresses = Arrays.asList(Host.address("Mountain View", "California", "United States"));
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("com.ZenmeLor.DAClock");
		// The class is resolved from the launcher intent's component name instead of being written
		// into the test.
		Activity clock = Robolectric.buildActivity(activityClass(launch), launch).setup().get();
		// Advances the main looper's clock by three seconds so the clock's delayed and repeating
		// tasks run.
		ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
		Host.finishBackgroundWork();
		System.out.println("== " + clock.getClass().getSimpleName() + " ==");
		print(clock.getWindow().getDecorView());
	}

	@SuppressWarnings("unchecked")
	private static Class<? extends Activity> activityClass(Intent launch)
	{
		try
		{
			// The unchecked cast relies on the launcher's component being an activity. A missing
			// class becomes an IllegalStateException that fails the run.
			return (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
		}
		catch (ClassNotFoundException e)
		{
			throw new IllegalStateException(e);
		}
	}

	private static void print(View view)
	{
		// A view that is INVISIBLE or GONE is skipped together with all of its children.
		if (view.getVisibility() != View.VISIBLE)
		{
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
		{
			// Views without an id are labelled "text"; the others are labelled with their resource
			// entry name.
			String name = view.getId() == View.NO_ID ? "text" : view.getResources().getResourceEntryName(view.getId());
			System.out.println(name + ": " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup)
		{
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
			{
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
