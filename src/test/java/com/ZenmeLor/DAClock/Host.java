/*
 * Stands in for the device around the app: a content provider answering the "media" authority with
 * fixed ringtone and song rows, Robolectric shadows for the geocoder and the widget manager, and
 * helpers for locations, addresses, alarm times and background threads. install() must run in each
 * test's setup before the app touches media. It resets the songs table, reopens the app's database
 * and registers every row's data source with ShadowMediaPlayer so the app can play it. query()
 * then serves INTERNAL or the mutable songs array, chosen by the uri path.
 */
package com.ZenmeLor.DAClock;

import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.RemoteViews;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * The device's part of the host: a "media" provider holding a few ringtones (internal volume)
 * and songs (external volume), each playable by Robolectric's media player.
 */
public class Host extends ContentProvider
{
	/**
	 * The order of COLUMNS is the index each row value sits at; query() maps any requested
	 * projection onto rows through it.
	 */
	static final String[] COLUMNS = { "_id", "title", "title_key", "_display_name", "_data", "is_ringtone", "is_alarm", "is_notification", "is_music" };
	static final Object[][] INTERNAL = {
		{ 1, "Morning Bell", "morning bell", "Morning_Bell.ogg", "/system/media/audio/ringtones/Morning_Bell.ogg", 1, 0, 0, 0 },
		{ 2, "Chime", "chime", "Chime.ogg", "/system/media/audio/alarms/Chime.ogg", 0, 1, 0, 0 } };
	static final Object[][] EXTERNAL = {
		{ 11, "Song One", "song one", "song_one.mp3", "/sdcard/Music/song_one.mp3", 0, 0, 0, 1 },
		{ 12, "Song Two", "song two", "song_two.mp3", "/sdcard/Music/song_two.mp3", 0, 0, 0, 1 },
		{ 13, "Song Three", "song three", "song_three.mp3", "/sdcard/Music/song_three.mp3", 0, 0, 0, 1 } };

	/**
	 * Registers the provider and makes every tone and song playable. Also reopens the app's
	 * database on this test's app: its connection is static and outlives each test.
	 */
	public static void install()
	{
		// songs is static, so resetting it here undoes a previous test that emptied it.
		songs = EXTERNAL;
		new DatabaseHelper(RuntimeEnvironment.getApplication());
		ProviderInfo info = new ProviderInfo();
		info.authority = "media";
		Robolectric.buildContentProvider(Host.class).create(info);
		for (Object[] row : INTERNAL)
		{
			// Internal tones are played by content uri, so their data source is built from the
			// internal media uri with the row's id appended, while the songs below are played by
			// file path.
			playable(DataSource.toDataSource(RuntimeEnvironment.getApplication(), Uri.withAppendedPath(MediaStore.Audio.Media.INTERNAL_CONTENT_URI, "" + row[0])));
		}
		for (Object[] row : EXTERNAL)
		{
			playable(DataSource.toDataSource((String) row[4]));
		}
	}

	/** The songs on the device's storage; a test may take them all away. */
	static Object[][] songs;

	private static void playable(DataSource source)
	{
		// Each source gets a one-minute duration and no preparation delay, so prepare and start
		// succeed at once.
		ShadowMediaPlayer.addMediaInfo(source, new ShadowMediaPlayer.MediaInfo(60000, 0));
	}

	static Location fix(double latitude, double longitude)
	{
		Location location = new Location(LocationManager.NETWORK_PROVIDER);
		location.setLatitude(latitude);
		location.setLongitude(longitude);
		location.setAccuracy(20);
		location.setTime(System.currentTimeMillis());
		return location;
	}

	static Address address(String city, String state, String country)
	{
		Address address = new Address(Locale.US);
		address.setLocality(city);
		address.setAdminArea(state);
		address.setCountryName(country);
		return address;
	}

	/** Joins the app's worker threads ("Thread-n"), also those they start, then runs what they posted. */
	static void finishBackgroundWork() throws InterruptedException
	{
		// Five rounds cover workers that start further workers. Each round first runs the main
		// looper, whose posted work can start threads, then joins every live "Thread-" thread
		// other than the caller.
		for (int round = 0; round < 5; round++)
		{
			shadowOf(Looper.getMainLooper()).idle();
			List<Thread> workers = new ArrayList<Thread>();
			for (Thread t : Thread.getAllStackTraces().keySet())
			{
				if (t.getName().startsWith("Thread-") && t.isAlive() && t != Thread.currentThread())
				{
					workers.add(t);
				}
			}
			for (Thread t : workers)
			{
				// A worker still alive after 30 seconds fails the test instead of hanging it.
				t.join(30000);
				assertFalse(t.getName() + " still running", t.isAlive());
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** "dd/MM/yyyy HH:mm" of the next time at that hour and minute. */
	static String next(int hour, int minute)
	{
		Calendar now = Calendar.getInstance();
		Calendar at = (Calendar) now.clone();
		at.set(Calendar.HOUR_OF_DAY, hour);
		at.set(Calendar.MINUTE, minute);
		// A time already passed, or exactly now, moves to tomorrow; at 10:00, next(9, 30) gives
		// tomorrow's 09:30 while next(10, 30) gives today's.
		if (!at.after(now))
		{
			at.add(Calendar.DATE, 1);
		}
		return new SimpleDateFormat("dd/MM/yyyy HH:mm").format(at.getTime());
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder)
	{
		// A null projection returns every column.
		String[] columns = projection == null ? COLUMNS : projection;
		MatrixCursor cursor = new MatrixCursor(columns);
		// Only the column names the selection mentions matter, and the selection args are ignored.
		// A mention of is_ringtone keeps rows flagged as ringtone, alarm or notification; a
		// mention of is_music keeps rows flagged as music.
		boolean tones = selection != null && selection.contains("is_ringtone");
		boolean music = selection != null && selection.contains("is_music");
		// A path containing "internal" reads INTERNAL; any other path reads songs, which a test
		// may have replaced.
		for (Object[] row : uri.getPathSegments().contains("internal") ? INTERNAL : songs)
		{
			if (tones && (int) row[5] + (int) row[6] + (int) row[7] == 0 || music && (int) row[8] == 0)
			{
				continue;
			}
			List<Object> values = new ArrayList<Object>();
			for (String column : columns)
			{
				// A column unknown to COLUMNS yields null, so a projection naming other fields
				// still gets one row per match.
				int i = Arrays.asList(COLUMNS).indexOf(column);
				values.add(i < 0 ? null : row[i]);
			}
			cursor.addRow(values);
		}
		return cursor;
	}

	/**
	 * The device's geocoder, for @Config(shadows = Host.Places.class): every Geocoder, on any
	 * thread, answers a coordinate with the addresses in {@link #addresses}.
	 */
	@Implements(Geocoder.class)
	public static class Places
	{
		public static volatile List<Address> addresses = new ArrayList<Address>();

		@Implementation
		protected List<Address> getFromLocation(double latitude, double longitude, int maxResults)
		{
			// The coordinate and maxResults are ignored; every call returns the same shared list,
			// so callers see whatever a test placed there.
			return addresses;
		}
	}

	/**
	 * The device's widget service, for @Config(shadows = Host.Widgets.class): an update for a
	 * provider goes to every widget bound to it (Robolectric's manager only updates by id).
	 */
	@Implements(AppWidgetManager.class)
	public static class Widgets extends ShadowAppWidgetManager
	{
		@Implementation
		protected void updateAppWidget(ComponentName provider, RemoteViews views)
		{
			// Resolves every id bound to the provider and routes through the id-based update that
			// Robolectric implements.
			updateAppWidget(getAppWidgetIds(provider), views);
		}
	}

	@Override
	public boolean onCreate()
	{
		return true;
	}

	@Override
	public String getType(Uri uri)
	{
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values)
	{
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs)
	{
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs)
	{
		return 0;
	}
}
