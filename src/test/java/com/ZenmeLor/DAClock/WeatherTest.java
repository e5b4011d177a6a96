/*
 * Robolectric tests of the weather and location features, seen through the Settings screen and the
 * DigitalClock screen. setUp() prepares the host, the "CurioClock" preferences, the location
 * manager's shadow and a one-address geocoder list, and each test then sets the provider state and
 * fix it needs. Tests reach Settings through openSettings(), which clicks the clock's settings
 * icon; building Settings gives the clock's timed refreshes time to run, and their threads are
 * waited for. useThisLocation() drives the manual-location MyDialog and hands its result back.
 * assertWeather() checks the four stored weather strings, which are the shared state between the
 * clock, Settings and the update buttons.
 */
package com.ZenmeLor.DAClock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.ZenmeLor.DAClock.Activities.DigitalClock;
import com.ZenmeLor.DAClock.Activities.Settings;
import com.ZenmeLor.DAClock.Dialogs.MyDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;

/**
 * Issue 7: weather and location. The weather service is the stand-in of stubs/weather (run the
 * tests through stubs/weather/with-server.sh); the device's location provider and geocoder come
 * from the host.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Host.Places.class)
public class WeatherTest
{
	/**
	 * Package-private fields filled by setUp() before every test.
	 */
	Application app;
	SharedPreferences prefs;
	ShadowLocationManager locations;

	@Before
	public void setUp()
	{
		Host.install();
		app = RuntimeEnvironment.getApplication();
		prefs = app.getSharedPreferences("CurioClock", Context.MODE_PRIVATE);
		locations = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
		// Every test starts with the geocoder returning this one address; a test can replace the
		// list to simulate a move.
		Host.Places.addresses = Arrays.asList(Host.address("Mountain View", "California", "United States"));
	}

	@Test
	public void typedLocationUpdateWeatherNowShowsCelsiusThenFahrenheit() throws Exception
	{
		// A fix must be available, or the weather update brings nothing back, as the third test
		// shows.
		locations.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		locations.setLastKnownLocation(LocationManager.NETWORK_PROVIDER, Host.fix(37.422, -122.084));
		Settings settings = openSettings(startClock());
		useThisLocation(settings, "London");

		settings.findViewById(R.id.id_ST_bt_UpdateWeatherNow).performClick();
		Host.finishBackgroundWork();
		// The service's answer for the typed place is stored as strings, with Fahrenheit and
		// Celsius kept side by side.
		assertWeather("London", "Partly Cloudy", "70", "21");
		assertEquals("London, Partly Cloudy, 21\u00B0C", text(settings, R.id.id_ST_tv_CityNCondition));

		// The second update runs after the format is switched, so the shown line uses the stored
		// Fahrenheit value.
		settings.findViewById(R.id.id_ST_rb_ShowWeatherFarenheight).performClick();
		settings.findViewById(R.id.id_ST_bt_UpdateWeatherNow).performClick();
		Host.finishBackgroundWork();
		assertEquals("Farenheight", prefs.getString("WeatherFormat", ""));
		assertEquals("London, Partly Cloudy, 70\u00B0F", text(settings, R.id.id_ST_tv_CityNCondition));
	}

	@Test
	public void clockTimedRefreshShowsTheWeatherLineAndIcon() throws Exception
	{
		// The manual place is stored before the clock starts, so the clock's own refresh asks for
		// Paris.
		prefs.edit().putString("LocationMethod", "Manual").putString("UseLoc", "Paris").commit();
		locations.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		locations.setLastKnownLocation(LocationManager.NETWORK_PROVIDER, Host.fix(37.422, -122.084));
		DigitalClock clock = startClock();
		// The clock's timed refresh is due 100 ms after its start; advancing the looper that far
		// starts it, and its background work is then waited for.
		shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
		Host.finishBackgroundWork();
		assertWeather("Paris", "Rain", "50", "10");
		assertEquals("Paris, Rain, 10\u00B0C", text(clock, R.id.id_DC_tv_CityNCondition));
		ImageView icon = (ImageView) clock.findViewById(R.id.iv_Weather);
		// The weather icon must have been built from the rain drawable resource.
		assertEquals(R.drawable.rain, shadowOf(icon.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void noFixOrAnUnknownPlaceLeavesTheStoredWeather() throws Exception
	{
		// Preset weather that the test expects to survive both failed refreshes.
		prefs.edit().putString("City", "Oslo").putString("Condition", "Snow").putString("TemperatureF", "28").putString("TemperatureC", "-2").commit();
		// No provider enabled, so no fix: even a known place brings nothing.
		Settings settings = openSettings(startClock());
		useThisLocation(settings, "Tokyo");
		settings.findViewById(R.id.id_ST_bt_UpdateWeatherNow).performClick();
		Host.finishBackgroundWork();
		// No Latitude is stored, which confirms that no fix was taken.
		assertFalse(prefs.contains("Latitude"));
		assertWeather("Oslo", "Snow", "28", "-2");

		// With a fix, the clock's refresh for a place the service does not know keeps the weather.
		useThisLocation(settings, "Atlantis");
		locations.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		locations.setLastKnownLocation(LocationManager.NETWORK_PROVIDER, Host.fix(37.422, -122.084));
		// A new clock is started so that its timed refresh runs with the provider now enabled.
		startClock();
		shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
		Host.finishBackgroundWork();
		// The fix is stored even though the weather values stay unchanged.
		assertEquals("37.422", prefs.getString("Latitude", ""));
		assertEquals("Snow", prefs.getString("Condition", ""));
		assertEquals("28", prefs.getString("TemperatureF", ""));
		assertEquals("-2", prefs.getString("TemperatureC", ""));
	}

	@Test
	public void automaticLocationStoresTheFixAndUpdateLocationNowTheCity() throws Exception
	{
		locations.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		DigitalClock clock = startClock();
		// A simulated location reaches the clock's listener, which stores latitude and longitude
		// as the decimal strings given.
		locations.simulateLocation(Host.fix(37.422, -122.084));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("37.422", prefs.getString("Latitude", ""));
		assertEquals("-122.084", prefs.getString("Longitude", ""));
		// The clock's timed refreshes turn the fix into the geocoder's city and its weather.
		Settings settings = openSettings(clock);
		assertWeather("Mountain View", "Sunny", "70", "21");

		// The device moves: "Update location now" stores the new fix and the geocoder's city.
		locations.setLastKnownLocation(LocationManager.NETWORK_PROVIDER, Host.fix(51.5074, -0.1278));
		Host.Places.addresses = Arrays.asList(Host.address("London", "England", "United Kingdom"));
		settings.findViewById(R.id.id_ST_bt_UpdateLocationNow).performClick();
		Host.finishBackgroundWork();
		assertEquals("51.5074", prefs.getString("Latitude", ""));
		assertEquals("-0.1278", prefs.getString("Longitude", ""));
		assertEquals("London", prefs.getString("City", ""));
		// The shown line uses the new city with the weather values returned for it.
		assertEquals("London, Sunny, 21\u00B0C", text(settings, R.id.id_ST_tv_CityNCondition));
	}

	@Test
	public void withNoProviderOnTheClockTriesAgainAndStoresAFixOnceOneIsOn() throws Exception
	{
		// Automatic location refresh is switched off in the preferences before the clock starts.
		prefs.edit().putBoolean("LocationRefresh", false).commit();
		locations.setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
		locations.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		startClock();
		// With both providers off, the clock's start raises this toast.
		assertEquals("Please enable GPS or Network Location Provider in Settings", ShadowToast.getTextOfLatestToast());
		locations.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		// Twenty seconds of looper time after the provider is turned on let the clock try again
		// and register for updates, so the simulated fix then reaches it.
		shadowOf(Looper.getMainLooper()).idleFor(20, TimeUnit.SECONDS);
		locations.simulateLocation(Host.fix(48.8566, 2.3522));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("48.8566", prefs.getString("Latitude", ""));
		Host.finishBackgroundWork();
	}

	/** The launcher's start of the app: the clock. */
	private DigitalClock startClock()
	{
		// The launcher intent of this app's own package, as a user's tap would send it.
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		return Robolectric.buildActivity(DigitalClock.class, launch).setup().get();
	}

	/**
	 * The clock's settings icon, then the Settings screen it starts. Opening it lets the clock's
	 * timed refreshes (due 100 ms after its start) run; their threads are waited for here.
	 */
	private Settings openSettings(DigitalClock clock) throws InterruptedException
	{
		clock.findViewById(R.id.id_iv_SettingsIcon).performClick();
		// Settings is built from the intent the clock started, so it receives whatever the clock
		// puts in it.
		Settings settings = Robolectric.buildActivity(Settings.class, shadowOf(clock).getNextStartedActivity()).setup().get();
		Host.finishBackgroundWork();
		return settings;
	}

	/** "Use this location", the place typed into its dialog, OK, and the dialog's result back. */
	private void useThisLocation(Settings settings, String place)
	{
		settings.findViewById(R.id.id_ST_rb_loc_use_this).performClick();
		ShadowActivity.IntentForResult request = shadowOf(settings).getNextStartedActivityForResult();
		Activity dialog = Robolectric.buildActivity(MyDialog.class, request.intent).setup().get();
		((EditText) dialog.findViewById(R.id.id_et_UseLocation)).setText(place);
		dialog.findViewById(R.id.id_bt_Loc_Ok).performClick();
		// The dialog's result is handed back to Settings as if it had returned. The place must be
		// stored exactly as typed and the method set to "Manual".
		shadowOf(settings).receiveResult(request.intent, shadowOf(dialog).getResultCode(), shadowOf(dialog).getResultIntent());
		assertEquals("Manual", prefs.getString("LocationMethod", ""));
		assertEquals(place, prefs.getString("UseLoc", ""));
	}

	private void assertWeather(String city, String condition, String tempF, String tempC)
	{
		// Each value is read with an empty default, so a missing key fails against any expected
		// text.
		assertEquals(city, prefs.getString("City", ""));
		assertEquals(condition, prefs.getString("Condition", ""));
		assertEquals(tempF, prefs.getString("TemperatureF", ""));
		assertEquals(tempC, prefs.getString("TemperatureC", ""));
	}

	private static String text(Activity activity, int id)
	{
		return ((TextView) activity.findViewById(id)).getText().toString();
	}
}
