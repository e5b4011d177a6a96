/*
 * Full-screen clock activity that shows the time, date, weekday and weather in the user's font and
 * color, and also serves as the alarm screen when it is started or re-delivered with the alarm
 * action. Alarm details are read from the AlarmIPC preferences into the str_Alarm fields.
 * PlayAlarmAudio, CreateOneTimeTempAlarm and UpdateAlarmInDB then use those fields to play the
 * tone, write a snooze row, or delete or reschedule the alarm row. Stopping may first require
 * solving a small sum in the captcha panel, and both stopping and snoozing end in FinishingAlarm,
 * which restarts MyAlarmService so it schedules from the updated table. Display settings come from
 * the CurioClock preferences; Handler runnables tick the clock and refresh weather and location,
 * and views are fitted by growing their text size until it fills the laid-out view.
 */
package com.ZenmeLor.DAClock.Activities;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.location.Address;
import android.location.Geocoder;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.PowerManager;
import android.os.Vibrator;
import android.telephony.TelephonyManager;
import android.text.Layout;
import android.text.StaticLayout;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ZenmeLor.DAClock.Appirater;
import com.ZenmeLor.DAClock.BrightnessListener;
import com.ZenmeLor.DAClock.Constants;
import com.ZenmeLor.DAClock.DatabaseHelper;
import com.ZenmeLor.DAClock.GestureListener;
import com.ZenmeLor.DAClock.MyAlarmService;
import com.ZenmeLor.DAClock.MyLocation;
import com.ZenmeLor.DAClock.R;
import com.ZenmeLor.DAClock.UtilityFunctions;
import com.google.ads.AdRequest;
import com.google.ads.AdView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Random;

/**
 * Implements BrightnessListener so OnScreenBrightnessChanged can set this window's brightness; the
 * refresh receiver registered in onCreate is unregistered in onDestroy.
 */
public class DigitalClock extends Activity implements BrightnessListener
{

	int REQUEST_CODE_FONT = 1925234;
	int REQUEST_CODE_COLOR = 1925236;
	int REQUEST_CODE_BACKGROUND = 1925237;
	int REQUEST_CODE_CLOCK_STICK = 1925238;
	int REQUEST_CODE_WEATHER_UPDATE = 1925239;
	int REQUEST_CODE_LOCATION_UPDATE = 1925240;
	int REQUEST_CODE_USE_LOCATION = 1925241;
	int REQUEST_CODE_WORKDAYS = 1925242;
	int REQUEST_CODE_SNOOZE = 1925243;
	int REQUEST_CODE_FLASHLIGHT_SENSITIVITY = 1925244;
	int color;
	/**
	 * Static, so it is shared by every instance; true makes checkForFreeVersion request an ad,
	 * false hides the ad view and the info icon.
	 */
	public static boolean FreeVersion = true;
	/**
	 * The vibrator and player are static and outlive any single instance, so StopAlarmAudio in a
	 * newer instance still reaches the tone and vibration an earlier one started.
	 */
	static Vibrator myVibrator;
	static MediaPlayer mediaPlayer;
	Typeface myTypeface;
	/**
	 * Copy of the ringing alarm's values, loaded from the AlarmIPC preferences by UpdateScreen;
	 * the tone name and location fall back to the device's first ringtone when those preferences
	 * lack them.
	 */
	public String str_AlarmID = null;
	public String str_AlarmTime = null;
	public String str_AlarmDescription = null;
	public String str_AlarmType = null;
	public String str_AlarmEvent = null;
	public String str_AlarmToneSelection = null;
	public String str_AlarmToneName = null;
	public String str_AlarmToneLocation = null;

	private GestureDetector GestureDetector;
	int i_Orientation = 0;

	/**
	 * Correct result of the current captcha sum; the other button shows this value plus one.
	 */
	int i_Answer = 0;
	int weatherHeight = 0;
	float BackLightValue = 100f;
	/**
	 * Set to true by stuffInOnNewIntent when an alarm fires, so the next onResume shows the
	 * stop/snooze overlay instead of restarting the alarm service; onResume clears it once the
	 * overlay is up.
	 */
	boolean bl_LayoutVisibleController = false;
	Button bt_snooz;

	

	/**
	 * Drives the ChangeTime tick; its callbacks are removed in onStop.
	 */
	Handler hl_SecondMonitor = new Handler();
	ArrayList<String> ls_AlarmTime = new ArrayList<String>();
	Handler WeatherUpdateHandler = new Handler();
	Handler LocationHandler = new Handler();
	int layoutHeight;
	boolean AutoSnooze = true;
	boolean portrait = false;
	/**
	 * Filled from the saved state so a recreated activity re-shows the overlay and captcha;
	 * FinishingAlarm clears both flags.
	 */
	boolean bl_StopSnooze_Visibility = false;
	boolean bl_Captcha_Visibility = false;
	PowerManager.WakeLock wl;
	PowerManager pm;
	MyAlarmRefreshListener myAlarmRefreshListener;

	private static final String TAG = "DigitalAlarmClock::";
	/**
	 * Position in ls_PlaylistTrackLocations of the track now playing when the alarm tone is a
	 * playlist.
	 */
	protected int i_CurrentTrackPlayingIndex;
	private ArrayList<String> ls_PlaylistTrackLocations = new ArrayList<String>();
	MyLocation myCurrentLocation;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		Window wind = this.getWindow();
		// Together these flags let the alarm screen appear above the lock screen and switch the
		// display on when an alarm starts the activity.
		wind.addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
		wind.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
		wind.addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
		setContentView(R.layout.digital_clock_layout);
		
		// Broadcasts with this action make the receiver redraw the next-alarm indicator; onDestroy
		// unregisters it, so registration here and removal there must stay paired.
		IntentFilter iFilter = new IntentFilter("AlarmRefereshAction");
		myAlarmRefreshListener = new MyAlarmRefreshListener();
		registerReceiver(myAlarmRefreshListener, iFilter);

		Appirater.appLaunched(this);

		// Touches reach this detector only through onTouchEvent below.
		GestureDetector = new GestureDetector(this, new GestureListener(this));	

		
		// ********************This is for finding location
		myCurrentLocation = new MyLocation(getApplicationContext());
		// Starts one location lookup at creation; TimelyLocationUpdate repeats it later when
		// automatic refresh is on.
		myCurrentLocation.FindCurrentLocation();

	}

	// *******************Gesture setup*****************//
	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		// Every touch is consumed, returning true even when the detector ignores the event.
		GestureDetector.onTouchEvent(event);
		return true;
	}

	@Override
	public void onStop()
	{
		// Stops the per-second or per-minute ChangeTime tick while the activity is hidden;
		// onResume starts it again through StartTheClock.
		hl_SecondMonitor.removeCallbacks(ChangeTime);
		super.onStop();
	}

	@Override
	public void onDestroy()
	{
		// Failures in the location teardown are ignored so that unregistering the receiver below
		// still happens.
		try
		{
			myCurrentLocation.MyDestructor();
			myCurrentLocation = null;
		}
		catch (Exception e)
		{
		}

		unregisterReceiver(myAlarmRefreshListener);
		super.onDestroy();

	}

	@Override
	public void onPause()
	{
		// Releases the wake lock that onResume acquires on every resume; the two calls must stay
		// balanced.
		wl.release();
		super.onPause();
		// Stops the periodic weather and location chains; WeatherUpdateCheck and
		// LocationUpdateCheck restart them on the next resume.
		WeatherUpdateHandler.removeCallbacks(TimelyWeatherUpdate);
		LocationHandler.removeCallbacks(TimelyLocationUpdate);
		RelativeLayout rl = (RelativeLayout) findViewById(R.id.rl_StopSnooze);
		// If the alarm overlay is up when the activity pauses, a call in progress or ringing
		// snoozes the alarm and closes the screen through readPhoneState.
		if (rl.isShown())
		{
			readPhoneState();
		}
	}

	@Override
	public void onBackPressed()
	{
		RelativeLayout rl = (RelativeLayout) findViewById(R.id.rl_StopSnooze);
		// While the stop/snooze overlay is visible, Back does nothing, so a ringing alarm can only
		// be ended with its buttons.
		if (rl.isShown())
		{

		}
		else
		{
			super.onBackPressed();
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		RelativeLayout rl = (RelativeLayout) findViewById(R.id.rl_StopSnooze);
		// The visibility of the overlay and the captcha panel is saved so onRestoreInstanceState
		// can hand it to onResume after recreation.
		boolean temp = rl.isShown();

		RelativeLayout rl1 = (RelativeLayout) findViewById(R.id.ll_CaptchaOne);
		boolean tempCaptcha = rl1.isShown();
		outState.putBoolean("StopSnooze_Visibility", temp);
		outState.putBoolean("Captcha_Visibility", tempCaptcha);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState)
	{
		super.onRestoreInstanceState(savedInstanceState);
		// Runs before onResume, which reads these flags to decide whether to rebuild the alarm
		// overlay.
		bl_StopSnooze_Visibility = savedInstanceState.getBoolean("StopSnooze_Visibility");
		bl_Captcha_Visibility = savedInstanceState.getBoolean("Captcha_Visibility");

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		getMenuInflater().inflate(R.menu.clock_menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		boolean ReturnValue = true;
		// While the restored alarm overlay is active, the menu is ignored and the selection is
		// reported as handled, so no other screen opens over a ringing alarm.
		if (!bl_StopSnooze_Visibility)
		{
			switch (item.getItemId())
			{
			case R.id.id_menu_ManageAlarms:
				startActivity(new Intent(getApplicationContext(), ManageAlarms.class));
				break;
			case R.id.id_menu_ManageEvents:
				startActivity(new Intent(getApplicationContext(), ManageEvents.class));
				break;
			case R.id.id_menu_ManagePlaylist:
				startActivity(new Intent(getApplicationContext(), ManagePlaylist.class));
				break;
			case R.id.id_menu_Settings:
				startActivity(new Intent(getApplicationContext(), Settings.class));
				break;
			default:
				ReturnValue = super.onOptionsItemSelected(item);
			}
		}
		return ReturnValue;
	}

	@Override
	protected void onNewIntent(Intent intent)
	{
		super.onNewIntent(intent);
		// An alarm delivered to the running activity rings at once and sets the flag that the
		// following onResume uses to show the overlay.
		stuffInOnNewIntent();
	}

	@Override
	public void onResume()
	{
		super.onResume();
		// A new dim-screen wake lock that also wakes the device is taken on each resume and
		// released in onPause.
		pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
		wl = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, "Digital Alarm Clock Wake Lock");
		wl.acquire();
		// Alarm fields load first, then the font file name and color, default cyan, from
		// CurioClock; the layout runnables posted below apply myTypeface and color, so both must
		// be set before those runnables run.
		UpdateScreen();
		myTypeface = Typeface.createFromAsset(getAssets(), getSharedPreferences("CurioClock", MODE_PRIVATE).getString("Font", "DS-DIGI.ttf"));
		color = getSharedPreferences("CurioClock", MODE_PRIVATE).getInt("Color", Color.CYAN);
		Intent intent = getIntent();
		String action = intent.getAction();
		// Activity started by the alarm intent: handle it like a new intent
		if (action != null)
		{
			if (action.equals("MyDigitalAlarmClockAlarmAction"))
			{
				stuffInOnNewIntent();
				// Clearing the action keeps a later resume with the same intent, such as returning
				// from Settings, from ringing again.
				getIntent().setAction("");
			}
		}
		// If not true that means no alarm is ringing, so just restart the
		// alarm service.
		if (bl_StopSnooze_Visibility == false && bl_LayoutVisibleController == false)
		{
			// Stopping and then starting makes MyAlarmService restart from scratch on each resume
			// that has no ringing alarm.
			stopService(new Intent(getApplicationContext(), MyAlarmService.class));
			startService(new Intent(getApplicationContext(), MyAlarmService.class));
		}
		else
		{
			SharedPreferences pref = getSharedPreferences("CurioClock", MODE_PRIVATE);
			boolean snooz = pref.getBoolean("Snooze", true);
			// Alarm branch: the stop/snooze overlay is shown, and with the Snooze preference off
			// the snooze button and its centering marker are removed.
			RelativeLayout rl_StopSnooze = (RelativeLayout) findViewById(R.id.rl_StopSnooze);
			rl_StopSnooze.setVisibility(View.VISIBLE);
			if (snooz == false)
			{
				View centerMarker = findViewById(R.id.StopSnoozCenterMarker);
				centerMarker.setVisibility(View.GONE);
				Button bt = (Button) findViewById(R.id.id_bt_Snooz_ShowAlarm);
				bt.setVisibility(View.GONE);

			}
			// After recreation with the captcha open, a fresh sum is generated because i_Answer is
			// not saved.
			if (bl_Captcha_Visibility)
			{
				RelativeLayout rl = (RelativeLayout) findViewById(R.id.ll_CaptchaOne);
				rl.setVisibility(View.VISIBLE);
				makeNewCaptcha();
				bl_LayoutVisibleController = false;
			}

			bl_LayoutVisibleController = false;
			// An alarm with a description shows it in large white-on-black text.
			if (str_AlarmDescription != null && str_AlarmDescription.length() != 0)
			{
				TextView tv = (TextView) findViewById(R.id.id_DC_tv_AlarmDescription);
				tv.setTypeface(myTypeface);
				tv.setTextSize(50);
				tv.setBackgroundColor(Color.BLACK);
				tv.setTextColor(Color.WHITE);
				tv.setVisibility(View.VISIBLE);
				tv.setText(str_AlarmDescription);

			}
			// Checked now so an alarm that fires during a phone call snoozes at once.
			readPhoneState();
		}

		// Lay out the clock, date, days and weather according to the current
		// orientation

		i_Orientation = getResources().getConfiguration().orientation;
		// In portrait, AutoScaleTextViewText sizes the hour first and derives the other rows from
		// its height; in landscape, the rows get fixed fractions of the screen height.
		if (i_Orientation == Configuration.ORIENTATION_PORTRAIT)
		{
			portrait = true;
			LinearLayout ll_Clock = (LinearLayout) findViewById(R.id.id_DC_ll_clock);
			// post defers sizing until after layout, because the setters read getWidth and
			// getHeight, which are 0 before the views are measured.
			ll_Clock.post(new Runnable()
			{
				public void run()
				{

					SetBackground(false);
					SetHourProp(true);
					SetWeatherProp(true);
					StartTheClock();
				}
			});

		}
		else
		{

			DisplayMetrics displaymetrics = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
			// Example: a screen 480 pixels high gives 48 pixels each for days, date and weather, a
			// weatherHeight of 68, and 192 for the clock row.
			int DaysDateWeatherHeight = (int) (displaymetrics.heightPixels * 0.1);
			weatherHeight = DaysDateWeatherHeight + 20;
			int ClockHeight = (int) (displaymetrics.heightPixels * 0.4);
			LinearLayout ll_Clock = (LinearLayout) findViewById(R.id.id_DC_ll_clock);
			// The clock row is resized before the post, so the runnable fits the digits to the new
			// 40% height.
			ll_Clock.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, ClockHeight));
			ll_Clock.post(new Runnable()
			{
				public void run()
				{
					SetBackground(true);
					SetHourProp(false);
					SetMinuteProp();
					SetAMPMSecondsProp();
					StartTheClock();

					TextView tv_Weather = (TextView) findViewById(R.id.id_DC_tv_CityNCondition);
					LinearLayout.LayoutParams weatherparams = (LinearLayout.LayoutParams) tv_Weather.getLayoutParams();
					weatherparams.height = DaysDateWeatherHeight;
					tv_Weather.setLayoutParams(weatherparams);
					SetWeatherProp(false);
				}
			});

			TextView tv_Date = (TextView) findViewById(R.id.id_DC_tv_date);
			LinearLayout.LayoutParams Dateparams = (LinearLayout.LayoutParams) tv_Date.getLayoutParams();
			Dateparams.height = DaysDateWeatherHeight;
			tv_Date.setLayoutParams(Dateparams);
			tv_Date.post(new Runnable()
			{
				public void run()
				{
					SetDateProp(true);
				}
			});

			TextView tv_Days = (TextView) findViewById(R.id.id_DC_tv_days);
			LinearLayout.LayoutParams Dayparams = (LinearLayout.LayoutParams) tv_Days.getLayoutParams();
			Dayparams.height = DaysDateWeatherHeight;
			tv_Days.setLayoutParams(Dayparams);
			tv_Days.post(new Runnable()
			{
				public void run()
				{
					SetDaysProp(true);

				}
			});

		}

		// These run on every resume, so colors, icons, the ad and the next-alarm indicator reflect
		// settings changed in the meantime.
		LocationUpdateCheck();
		WeatherUpdateCheck();
		SettingsIconColor();
		InfoColor();
		AddIcon();
		GetSettingIconFromDrawable();
		setWeatherIcon();
		checkForFreeVersion();
		cornersIconsClick();
		onAlarmRefresh();
	}

	// *************If calls while this activity screen is on***************//
	public boolean readPhoneState()
	{
		// Returns true when a call is active or ringing, after snoozing the alarm and finishing
		// the activity; when the phone is idle it does nothing and returns false.
		boolean rtnVal = false;
		TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		int state = telephonyManager.getCallState();
		switch (state)
		{
		case TelephonyManager.CALL_STATE_IDLE:

			break;
		case TelephonyManager.CALL_STATE_OFFHOOK:
		case TelephonyManager.CALL_STATE_RINGING:
			rtnVal = true;
			OnClickSnoozAlarmButton(null);
			finish();
			break;

		}
		return rtnVal;
	}

	// ************************Captcha function****************************//
	private void makeNewCaptcha() // Made New Captcha
	{
		((TextView) findViewById(R.id.id_tv_AlarmsHeading)).setText("SOLVE MATH TO STOP");
		((Button) findViewById(R.id.id_bt_ChangeValueOk)).setVisibility(View.GONE);
		((EditText) findViewById(R.id.id_et_Input)).setVisibility(View.GONE);

		// Builds a sum or product of two numbers from 1 to 4, so answers range from 1 to 16, and
		// puts the right answer and the answer plus one on the two buttons in random order; the
		// text-entry controls are hidden.
		Button AnsOne = (Button) findViewById(R.id.bt_AnswerOne);
		Button AnsTwo = (Button) findViewById(R.id.bt_AnswerTwo);
		int aN, bN, oper;
		Random rand = new Random();
		do
		{
			aN = rand.nextInt(5); // Upperbound of the random numbers of one
									// range is 5
		}
		while (aN <= 0); // aN should be greater than zero
		do
		{
			bN = rand.nextInt(5); // Upperbound of the random numbers of two
									// range is 5
		}
		while (bN <= 0); // bN should be greater than zero
		String[] op =
		{ "+", "*" };
		do
		{
			oper = rand.nextInt(2); // Generating random number for operation.
		}
		while (oper < 0); // make sure it is zero and not less than that
		// Example: aN 3, bN 4 and oper 1 give "3*4 = ?" with i_Answer 12, so one button reads 12
		// and the other 13.
		if (oper == 0)
		{
			i_Answer = aN + bN;
		}
		else if (oper == 1)
		{
			i_Answer = aN * bN;
		}

		String ans = String.valueOf(i_Answer);
		if (rand.nextInt(2) == 1)
		{
			AnsOne.setText(ans);
			AnsTwo.setText(String.valueOf(i_Answer + 1));
		}
		else
		{
			AnsTwo.setText(ans);
			AnsOne.setText(String.valueOf(i_Answer + 1));
		}
		TextView tvCaptcha = (TextView) findViewById(R.id.id_tv_Captcha);
		tvCaptcha.setVisibility(View.VISIBLE);
		tvCaptcha.setText(aN + op[oper] + bN + " = ?");
		tvCaptcha.setTextColor(0xff666666);

	}

	/**
	 * Both answer buttons share this handler, which passes the pressed button's label to
	 * CheckValidAnsButton.
	 */
	public void OnClickChangeValueOkButton(View view) // Check the chosen captcha answer
	{
		String one;
		String two;
		switch (view.getId())
		{
		case R.id.bt_AnswerOne:
			one = ((Button) findViewById(R.id.bt_AnswerOne)).getText().toString();
			CheckValidAnsButton(one);
			break;
		case R.id.bt_AnswerTwo:
			two = ((Button) findViewById(R.id.bt_AnswerTwo)).getText().toString();
			CheckValidAnsButton(two);
			break;
		}

	}

	/**
	 * Only a label equal to the text of i_Answer is parsed, so any other label leaves temp at
	 * -9999, which no answer from 1 to 16 matches. A correct answer hides the captcha and ends the
	 * alarm; a wrong one shows a new sum and a toast.
	 */
	private void CheckValidAnsButton(String aButtonValue)
	{
		boolean aInteger = true;
		String ans = String.valueOf(i_Answer);
		int temp = -9999;
		try
		{
			if (aButtonValue.equals(ans))
			{
				temp = Integer.parseInt(aButtonValue);
				aInteger = true;
			}

		}
		catch (Exception e)
		{
			aInteger = false;
		}
		if (aInteger && (temp == i_Answer))
		{
			RelativeLayout captcha = (RelativeLayout) findViewById(R.id.ll_CaptchaOne);
			captcha.setVisibility(View.INVISIBLE);

			FinishingAlarm();
		}
		else
		{
			makeNewCaptcha();
			Toast toast = Toast.makeText(getApplicationContext(), "You are still sleeping... !", Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
			toast.show();

		}
	}

	// *******************Default Snooz Snooze Button Functionality*****************//

	public void CreateOneTimeTempAlarm()
	{
		// Schedules a snooze as a new one-time alarm row that copies the ringing alarm's
		// description, event and tone, and leaves str_AlarmID pointing at that row.
		Calendar calendar = Calendar.getInstance();
		Date currentDate = calendar.getTime();
		// Snooze length in minutes, stored as a string with default "1".
		int i_SnoozeTime = Integer.parseInt(getSharedPreferences("CurioClock", MODE_PRIVATE).getString("SnoozeTimer", "1"));
		calendar.set(Calendar.HOUR_OF_DAY, currentDate.getHours());
		// Calendar is lenient, so a minute past 59 rolls into the next hour or day: 23:58 plus 5
		// becomes 00:03 on the following day.
		calendar.set(Calendar.MINUTE, currentDate.getMinutes() + i_SnoozeTime);
		Date trigDate = calendar.getTime();
		// Only a snooze value that lands before now, such as a negative one, takes this branch and
		// moves the alarm one day on.
		if (trigDate.before(currentDate))
		{
			calendar.add(Calendar.DAY_OF_MONTH, 1);
			trigDate = calendar.getTime();
		}
		// This format must match the one UpdateAlarmInDB parses and onAlarmRefresh splits at the
		// space.
		String time = (new SimpleDateFormat("dd/MM/yyyy HH:mm")).format(trigDate);
		String[] temp =
		{ str_AlarmDescription/* Description */
				, time/* Time */
				, "One Time" /* Type */
				, "Active" /* Status */
				, str_AlarmEvent /* AlarmEvent */
				, "Snooze" /* GenuineAlarm */
				, str_AlarmToneSelection /* Ring Tone Selection */
				, str_AlarmToneName/* Ring Tone Name */
				, str_AlarmToneLocation /* Ring tone URI */
		};
		// Inserting new Alarm in the Table
		int NewID = (int) DatabaseHelper.GetInstance(getApplicationContext()).insert("Alarms", temp);
		// The id returned by insert becomes the current alarm id.
		str_AlarmID = String.valueOf(NewID);
	}

	public void OnClickSnoozAlarmButton(View view)
	{
		// FinishingAlarm first deletes or reschedules the ringing alarm, then the snooze row is
		// added, so the service restart below picks up the new row.
		FinishingAlarm();
		CreateOneTimeTempAlarm();
		// restart the alarm service so the snoozed alarm gets scheduled
		stopService(new Intent(getApplicationContext(), MyAlarmService.class));
		startService(new Intent(getApplicationContext(), MyAlarmService.class));
	}

	public void OnClickCaptchaStopButton(View view)
	{
		// Only hides the captcha panel; the overlay and the tone stay until a sum is solved or
		// snooze is pressed.
		RelativeLayout captcha = (RelativeLayout) findViewById(R.id.ll_CaptchaOne);
		captcha.setVisibility(View.INVISIBLE);

	}

	public void OnClickStopAlarmButton(View view)
	{
		// With the Captcha preference on, which is the default, stopping requires solving a sum;
		// otherwise the alarm ends straight away.
		boolean capval = getSharedPreferences("CurioClock", MODE_PRIVATE).getBoolean("Captcha", true);
		if (capval)
		{
			RelativeLayout captcha = (RelativeLayout) findViewById(R.id.ll_CaptchaOne);
			captcha.setVisibility(View.VISIBLE);
			makeNewCaptcha();
		}
		else
		{
			FinishingAlarm();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Another activity that returns result code 1 for the captcha request code also ends the
		// alarm.
		if (resultCode == 1)
		{
			if (requestCode == Constants.REQCODE_CAPTCHA)
			{
				FinishingAlarm();
			}
		}
	}

	private void FinishingAlarm()
	{
		// Order matters: audio stops, UpdateScreen reloads the alarm fields from AlarmIPC,
		// UpdateAlarmInDB deletes or advances that alarm's row, and the service restart then
		// schedules from the updated table.
		RelativeLayout rl_StopSnooze = (RelativeLayout) findViewById(R.id.rl_StopSnooze);
		rl_StopSnooze.setVisibility(View.INVISIBLE);
		// Flags restored after a restart are cleared too, so later resumes no longer show the overlay.
		bl_StopSnooze_Visibility = bl_Captcha_Visibility = false;
		TextView tv = (TextView) findViewById(R.id.id_DC_tv_AlarmDescription);
		tv.setVisibility(View.GONE);
		StopAlarmAudio();
		UpdateScreen();
		UpdateAlarmInDB();
		stopService(new Intent(getApplicationContext(), MyAlarmService.class));
		startService(new Intent(getApplicationContext(), MyAlarmService.class));
	}

	// ******************************************************************//

	private void stuffInOnNewIntent()
	{
		try
		{
			// The flag tells the onResume that follows a new intent to show the overlay.
			bl_LayoutVisibleController = true;
			UpdateScreen();
			PlayAlarmAudio();

		}
		catch (Exception e)
		{
			// A tone that cannot be opened, such as a deleted file, is printed and replaced by the
			// first ringtone, UpdateScreen's default, so the alarm still sounds; the overlay is
			// still shown.
			e.printStackTrace();
			try
			{
				RingtoneManager rm = new RingtoneManager(getApplicationContext());
				rm.setType(RingtoneManager.TYPE_ALL);
				rm.getCursor();
				str_AlarmToneSelection = "MobileLibrary";
				str_AlarmToneLocation = rm.getRingtoneUri(0).toString();
				PlayAlarmAudio();
			}
			catch (Exception e1)
			{
				e1.printStackTrace();
			}
		}
	}

	// *******************************Audio Controller*******************************//

	public void PlayAlarmAudio() throws IOException
	{

		boolean vibration;
		// Vibration is on by default. The pattern waits 0 ms, vibrates 1000 ms and pauses 1000 ms,
		// and repeat index 0 loops it until StopAlarmAudio cancels it.
		vibration = getSharedPreferences("CurioClock", MODE_PRIVATE).getBoolean("Vibration", true);
		if (vibration)
		{
			long[] pattern =
			{ 0, 1000, 1000 };
			myVibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
			myVibrator.vibrate(pattern, 0);
		}
		// A tone still playing from an earlier alarm is released before its player is replaced.
		if (mediaPlayer != null) mediaPlayer.release();
		mediaPlayer = new MediaPlayer();
		// The music stream is used, so the alarm's loudness follows the media volume.
		mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);

		// str_AlarmToneSelection picks the source: a content URI for MobileLibrary and a file path
		// for SDCardSongs, both looped; for Playlists, the location holds a playlist id whose
		// tracks play once in order.
		if (str_AlarmToneSelection.equals("MobileLibrary"))
		{
			Uri myUri = Uri.parse(str_AlarmToneLocation);
			mediaPlayer.setDataSource(this.getApplicationContext(), myUri);
			mediaPlayer.setLooping(true);
		}
		else if (str_AlarmToneSelection.equals("SDCardSongs"))
		{
			mediaPlayer.setDataSource(str_AlarmToneLocation);
			mediaPlayer.setLooping(true);
		}
		else if (str_AlarmToneSelection.equals("Playlists"))
		{
			String CondColumn = "pid";
			String[] CondValue =
			{ str_AlarmToneLocation };
			String[] GetColumn =
			{ "location" };
			// Each PlaylistDetails row whose pid equals the playlist id supplies one track path.
			ls_PlaylistTrackLocations = DatabaseHelper.GetInstance(getApplicationContext()).GetValues("PlaylistDetails", GetColumn, CondColumn, CondValue);
			// An empty playlist sets no source, so prepare throws and is caught below, leaving
			// vibration as the only signal.
			if (ls_PlaylistTrackLocations.size() > 0)
			{
				i_CurrentTrackPlayingIndex = 0;
				mediaPlayer.setDataSource(ls_PlaylistTrackLocations.get(i_CurrentTrackPlayingIndex));
				mediaPlayer.setOnCompletionListener(SongCompleteListener);
			}
		}
		// setDataSource errors above propagate to stuffInOnNewIntent, which falls back to a
		// ringtone; errors from prepare or start are only printed here.
		try
		{
			mediaPlayer.prepare();
			mediaPlayer.start();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Advances through the playlist, building a fresh player for each track and re-attaching this
	 * listener; after the last track, both tone and vibration stop.
	 */
	MediaPlayer.OnCompletionListener SongCompleteListener = new MediaPlayer.OnCompletionListener()
	{

		@Override
		public void onCompletion(MediaPlayer mp)
		{
			i_CurrentTrackPlayingIndex++;
			// Example: with three tracks the index becomes 1, then 2, then 3, which ends playback.
			if (i_CurrentTrackPlayingIndex < ls_PlaylistTrackLocations.size())
			{
				try
				{
					mediaPlayer.stop();
					mediaPlayer.release();
					mediaPlayer = null;
					mediaPlayer = new MediaPlayer();
					mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
					mediaPlayer.setDataSource(ls_PlaylistTrackLocations.get(i_CurrentTrackPlayingIndex));
					mediaPlayer.prepare();
					mediaPlayer.start();
					mediaPlayer.setOnCompletionListener(SongCompleteListener);
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
			}
			else
			{
				StopAlarmAudio();
			}
		}
	};

	public void StopAlarmAudio()
	{
		try
		{
			// The static vibrator is fetched here when no alarm has set it, for example with
			// vibration off or in a new process, so cancel has a target.
			if (myVibrator == null)
			{
				myVibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
			}
			myVibrator.cancel();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		try
		{
			// Clearing the static reference tells PlayAlarmAudio there is no player left to
			// release.
			if (mediaPlayer != null)
			{
				mediaPlayer.stop();
				mediaPlayer.release();
				mediaPlayer = null;
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	// ***************Updating Screen and Alarm in the database*****************//

	public void UpdateScreen()
	{
		// Reads the device's first ringtone as the default tone, then reloads every str_Alarm
		// field from the AlarmIPC preferences; missing entries become empty strings, except the
		// tone name and location, which take that ringtone.
		RingtoneManager rm = new RingtoneManager(this.getApplicationContext());
		rm.setType(RingtoneManager.TYPE_ALL);
		Cursor c = rm.getCursor();
		// The cursor is managed by the activity, so it follows the activity's lifecycle.
		startManagingCursor(c);
		c.moveToFirst();
		// RingtoneManager gives the first tone's URI for its row.
		String URI = rm.getRingtoneUri(0).toString();
		// Column 1 of the RingtoneManager cursor is its title column.
		String ToneName = c.getString(1);
		// Reading the current alarm values

		SharedPreferences AlarmIPC = getSharedPreferences("AlarmIPC", MODE_PRIVATE);
		str_AlarmID = AlarmIPC.getString("ID", "");
		str_AlarmTime = AlarmIPC.getString("Time", "");
		str_AlarmDescription = AlarmIPC.getString("Description", "");
		str_AlarmType = AlarmIPC.getString("Type", "");
		str_AlarmEvent = AlarmIPC.getString("AlarmEvent", "");
		str_AlarmToneSelection = AlarmIPC.getString("AlarmToneSelection", "");
		str_AlarmToneName = AlarmIPC.getString("AlarmToneName", ToneName);
		str_AlarmToneLocation = AlarmIPC.getString("AlarmToneLocation", URI);
	}

	/**
	 * Event and one-time alarms are deleted after ringing, which also removes snooze rows because
	 * they are one-time. Daily and Workdays rows are rewritten with the next trigger time and
	 * status Active, and any other type leaves the row untouched.
	 */
	public void UpdateAlarmInDB()
	{
		DatabaseHelper dbHelper = DatabaseHelper.GetInstance(getApplicationContext());
		if (str_AlarmEvent.equals("Event"))
		{
			String[] ItemToDelete =
			{ str_AlarmID };
			dbHelper.deleteRow("Alarms", "id", ItemToDelete);
		}
		else if (str_AlarmType.equals("One Time"))
		{
			String[] ItemToDelete =
			{ str_AlarmID };
			dbHelper.deleteRow("Alarms", "id", ItemToDelete);
		}
		else if (str_AlarmType.equals("Daily"))
		{
			Calendar calendar = Calendar.getInstance();
			try
			{
				// Same dd/MM/yyyy HH:mm format that CreateOneTimeTempAlarm writes; a time that
				// fails to parse is kept, and the row is still rewritten.
				Date d = (new SimpleDateFormat("dd/MM/yyyy HH:mm")).parse(str_AlarmTime);
				calendar.setTime(d);
				calendar.add(Calendar.DAY_OF_MONTH, 1);
				d = calendar.getTime();
				str_AlarmTime = (new SimpleDateFormat("dd/MM/yyyy HH:mm")).format(d);
			}
			catch (ParseException e)
			{
				e.printStackTrace();
			}

			// Same column order as the snooze row in CreateOneTimeTempAlarm; "GenuineAlarm" marks
			// a regular alarm, where a snooze row carries "Snooze".
			String[] NewVal =
			{ str_AlarmDescription /* Description */
					, str_AlarmTime/* Time */
					, str_AlarmType/* Type */
					, "Active" /* Status */
					, str_AlarmEvent /* AlarmEvent */
					, "GenuineAlarm" /* GenuineAlarm */
					, str_AlarmToneSelection /* Alarm Tone Selection */
					, str_AlarmToneName/* Alarm Tone Name */
					, str_AlarmToneLocation /* Alarm tone URI */
			};
			String[] OldVal =
			{ str_AlarmID };
			dbHelper.UpdateRow("Alarms", "id", NewVal, OldVal);
		}
		else if (str_AlarmType.equals("Workdays"))
		{
			Calendar calendar = Calendar.getInstance();
			ArrayList<String> ls_WorkDays = new ArrayList<String>();
			// The Workdays preference is a space-separated list of day codes, default "MON TUE WED
			// THU FRI".
			String[] Workdays = getSharedPreferences("CurioClock", MODE_PRIVATE).getString("Workdays", "MON TUE WED THU FRI").split(" ");
			for (int i = 0; i < Workdays.length; i++)
			{
				ls_WorkDays.add(Workdays[i]);
			}
			if (ls_WorkDays.size() == 0)
			{
				ls_WorkDays.add("MON");
				ls_WorkDays.add("TUE");
				ls_WorkDays.add("WED");
				ls_WorkDays.add("THU");
				ls_WorkDays.add("FRI");

			}
			try
			{
				Date d = (new SimpleDateFormat("dd/MM/yyyy HH:mm")).parse(str_AlarmTime);
				calendar.setTime(d);
				// Starts from the day after the last trigger and steps forward until the code from
				// UtilityFunctions.GetDay is in the list; if the Saturday and Sunday codes are
				// absent, a Friday 07:30 alarm moves three days on to Monday 07:30.
				calendar.add(Calendar.DAY_OF_MONTH, 1);
				int day = calendar.get(Calendar.DAY_OF_WEEK);
				String Day = UtilityFunctions.GetDay(day);
				while (ls_WorkDays.contains(Day) == false)
				{
					calendar.add(Calendar.DAY_OF_MONTH, 1);
					Day = UtilityFunctions.GetDay(calendar.get(Calendar.DAY_OF_WEEK));

				}
				d = calendar.getTime();
				str_AlarmTime = (new SimpleDateFormat("dd/MM/yyyy HH:mm")).format(d);
			}
			catch (ParseException e)
			{
				e.printStackTrace();
			}

			String[] NewVal =
			{ str_AlarmDescription /* Description */
					, str_AlarmTime/* Time */
					, str_AlarmType/* Type */
					, "Active" /* Status */
					, str_AlarmEvent /* AlarmEvent */
					, "GenuineAlarm" /* GenuineAlarm */
					, str_AlarmToneSelection /* Alarm Tone Selection */
					, str_AlarmToneName/* Alarm Tone Name */
					, str_AlarmToneLocation /* Alarm tone URI */
			};
			String[] OldVal =
			{ str_AlarmID };
			dbHelper.UpdateRow("Alarms", "id", NewVal, OldVal);
		}
	}

	// ***************************** Corner Icons clicks ******************************//

	private void cornersIconsClick()
	{
		// Listeners are reattached on every resume, replacing the earlier ones; the corner icons
		// open help, settings and the alarm list.
		ImageView iv_InfoIcon = (ImageView) findViewById(R.id.id_iv_InfoIcon);
		iv_InfoIcon.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				startActivity(new Intent(DigitalClock.this, HelpFlipper.class));
			}
		});

		ImageView iv_SettingsIcon = (ImageView) findViewById(R.id.id_iv_SettingsIcon);
		iv_SettingsIcon.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				Intent i = new Intent(getApplicationContext(), Settings.class);
				startActivity(i);
			}
		});
		ImageView iv_AddIcon = (ImageView) findViewById(R.id.id_iv_AddIcon);
		iv_AddIcon.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				Intent i = new Intent(getApplicationContext(), ManageAlarms.class);
				startActivity(i);

			}
		});
	}

	private void checkForFreeVersion()
	{
		// FreeVersion false hides the info icon and the ad view; true sends a new ad request each
		// time the activity resumes.
		if (FreeVersion == false)
		{
			ImageView iv_InfoIcon = (ImageView) findViewById(R.id.id_iv_InfoIcon);
			AdView adView = (AdView) findViewById(R.id.adView);
			iv_InfoIcon.setVisibility(View.INVISIBLE);
			adView.setVisibility(View.INVISIBLE);

		}
		else
		{
			AdView adView = (AdView) findViewById(R.id.adView);
			AdRequest request = new AdRequest();
			adView.loadAd(request);
		}
	}

	private void GetSettingIconFromDrawable()
	{
		// Tints nine bundled drawables with the clock color and writes each one as a PNG into
		// app-private files on every resume; alarm_icon is saved under two names.
		int[] mColors =
		{ color };
		Drawable bitmapOrg = getResources().getDrawable(R.drawable.setting_icon);
		Drawable bitmapOrg1 = getResources().getDrawable(R.drawable.alarm_icon);
		Drawable bitmapOrg2 = getResources().getDrawable(R.drawable.alarm_icon);
		Drawable bitmapOrg3 = getResources().getDrawable(R.drawable.add_icon);
		Drawable bitmapOrg4 = getResources().getDrawable(R.drawable.cloudy);
		Drawable bitmapOrg5 = getResources().getDrawable(R.drawable.clear);
		Drawable bitmapOrg6 = getResources().getDrawable(R.drawable.rain);
		Drawable bitmapOrg7 = getResources().getDrawable(R.drawable.storm);
		Drawable bitmapOrg8 = getResources().getDrawable(R.drawable.partly_cloudy);
		// mColors has one entry, so Math.floor(Math.random() * 1) is always 0 and every icon gets
		// the user's color.
		int mColor = (int) Math.floor(Math.random() * mColors.length);
		// MULTIPLY blends each icon pixel with the color, so white areas take the color and black
		// stays black.
		bitmapOrg.setColorFilter(mColors[mColor], PorterDuff.Mode.MULTIPLY);
		bitmapOrg1.setColorFilter(mColors[mColor], PorterDuff.Mode.MULTIPLY);
		bitmapOrg2.setColorFilter(mColors[mColor], PorterDuff.Mode.MULTIPLY);
		bitmapOrg3.setColorFilter(mColors[mColor], PorterDuff.Mode.MULTIPLY);
		bitmapOrg4.setColorFilter(mColors[mColor], PorterDuff.Mode.MULTIPLY);
		bitmapOrg5.setColorFilter(mColors[mColor], PorterDuff.Mode.MULTIPLY);
		bitmapOrg6.setColorFilter(mColors[mColor], PorterDuff.Mode.MULTIPLY);
		bitmapOrg7.setColorFilter(mColors[mColor], PorterDuff.Mode.MULTIPLY);
		bitmapOrg8.setColorFilter(mColors[mColor], PorterDuff.Mode.MULTIPLY);
		SaveSettingsIconAsBitmap(bitmapOrg, "settings.png");
		SaveSettingsIconAsBitmap(bitmapOrg1, "alarmplus.png");
		SaveSettingsIconAsBitmap(bitmapOrg2, "alarm.png");
		SaveSettingsIconAsBitmap(bitmapOrg3, "add.png");
		SaveSettingsIconAsBitmap(bitmapOrg4, "cloudy.png");
		SaveSettingsIconAsBitmap(bitmapOrg5, "clear.png");
		SaveSettingsIconAsBitmap(bitmapOrg6, "rain.png");
		SaveSettingsIconAsBitmap(bitmapOrg7, "storm.png");
		SaveSettingsIconAsBitmap(bitmapOrg8, "partly_cloudy.png");
	}

	private Bitmap SaveSettingsIconAsBitmap(Drawable settingsImage, String Filename)
	{
		Bitmap bitmap = null;
		try
		{
			// The bitmap matches the drawable's intrinsic size; a drawable without one makes
			// createBitmap throw, and the method then returns null.
			bitmap = Bitmap.createBitmap(settingsImage.getIntrinsicWidth(), settingsImage.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(bitmap);
			settingsImage.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
			settingsImage.draw(canvas);
			SaveBitmapToFile(bitmap, Filename);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return bitmap;
	}

	private void SaveBitmapToFile(Bitmap bmp, String Filename)
	{
		try
		{
			// MODE_PRIVATE replaces the file in app-private storage on each call.
			FileOutputStream out = openFileOutput(Filename, MODE_PRIVATE);
			// PNG is lossless, so the quality value 100 has no effect.
			bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.flush();
			out.close();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	private void AlarmIconColorIfSet()
	{
		// Shows the alarm icon in the clock color; onAlarmRefresh calls it only when an alarm time
		// is displayed.
		ImageView iv_AlarmIcon = (ImageView) findViewById(R.id.id_iv_AlarmIcon);
		int[] mColors =
		{ color };
		Drawable bitmapOrg = getResources().getDrawable(R.drawable.alarm_icon);
		int mColor = (int) Math.floor(Math.random() * mColors.length);
		bitmapOrg.setColorFilter(mColors[mColor], PorterDuff.Mode.MULTIPLY);
		iv_AlarmIcon.setImageDrawable(bitmapOrg);
		iv_AlarmIcon.invalidate();
	}

	private void SettingsIconColor()
	{
		// Tints the settings icon with the clock color in the same way as the icons saved to
		// files.
		ImageView iv_SettingsIcon = (ImageView) findViewById(R.id.id_iv_SettingsIcon);
		int[] mColors =
		{ color };
		Drawable bitmapOrg = getResources().getDrawable(R.drawable.setting_icon);
		int mColor = (int) Math.floor(Math.random() * mColors.length);
		bitmapOrg.setColorFilter(mColors[mColor], PorterDuff.Mode.MULTIPLY);
		iv_SettingsIcon.setImageDrawable(bitmapOrg);
		iv_SettingsIcon.invalidate();
	}

	private void AddIcon()
	{
		// Same tinting for the add icon, which opens ManageAlarms.
		ImageView iv_SettingsIcon = (ImageView) findViewById(R.id.id_iv_AddIcon);
		int[] mColors =
		{ color };
		Drawable bitmapOrg = getResources().getDrawable(R.drawable.add_icon);
		int mColor = (int) Math.floor(Math.random() * mColors.length);
		bitmapOrg.setColorFilter(mColors[mColor], PorterDuff.Mode.MULTIPLY);
		iv_SettingsIcon.setImageDrawable(bitmapOrg);
		iv_SettingsIcon.invalidate();
	}

	private void InfoColor()
	{
		// Same tinting for the info icon, which checkForFreeVersion may hide afterwards.
		ImageView iv_InfoIcon = (ImageView) findViewById(R.id.id_iv_InfoIcon);
		int[] mColors =
		{ color };
		Drawable bitmapOrg = getResources().getDrawable(R.drawable.info_icon);
		int mColor = (int) Math.floor(Math.random() * mColors.length);
		bitmapOrg.setColorFilter(mColors[mColor], PorterDuff.Mode.MULTIPLY);
		iv_InfoIcon.setImageDrawable(bitmapOrg);
		iv_InfoIcon.invalidate();
	}

	// ********************** Weather Methods ***********************//

	private Runnable TimelyWeatherUpdate = new Runnable()
	{
		@Override
		public void run()
		{
			// Interval in minutes, stored as a string; the default 30 gives 30 * 60 * 1000 =
			// 1,800,000 ms between refreshes.
			String WeatherTimeFromPrefs = getSharedPreferences("CurioClock", MODE_PRIVATE).getString("WeatherTime", "30");
			Long WeatherTimeSelectedForUpdation = Long.valueOf(WeatherTimeFromPrefs);
			// updateWeather only starts a thread, so the next run is scheduled right away rather
			// than after the fetch finishes.
			updateWeather();

			WeatherUpdateHandler.postDelayed(TimelyWeatherUpdate, WeatherTimeSelectedForUpdation * 60 * 1000);
		}
	};

	private void WeatherUpdateCheck()
	{
		// Weather Update handler Started if set in the settings
		boolean WeatherUpdateCB = getSharedPreferences("CurioClock", MODE_PRIVATE).getBoolean("ShowWeather", true);
		// The chain starts only when weather is shown and auto refresh is on; onPause removes it.
		if (WeatherUpdateCB)
		{
			boolean AutoRefreshCB = getSharedPreferences("CurioClock", MODE_PRIVATE).getBoolean("WeatherRefresh", true);
			if (AutoRefreshCB)
			{
				WeatherUpdateHandler.postDelayed(TimelyWeatherUpdate, 100);// Start
																			// weather
																			// handler
																			// in
																			// 100
																			// milliseconds
			}
		}
	}

	private void LocationUpdateCheck()
	{
		boolean WeatherUpdateCB = getSharedPreferences("CurioClock", MODE_PRIVATE).getBoolean("ShowWeather", true);
		if (WeatherUpdateCB)
		{
			boolean AutoRefreshCB = getSharedPreferences("CurioClock", MODE_PRIVATE).getBoolean("LocationRefresh", true);
			boolean AutomaticLocationCB;
			// True only when LocationMethod is "Automatic", the default; any other method leaves
			// the location refresh chain unstarted.
			AutomaticLocationCB = !getSharedPreferences("CurioClock", MODE_PRIVATE).getString("LocationMethod", "Automatic").equals("Automatic") ? false : true;

			if (AutoRefreshCB && AutomaticLocationCB)
				LocationHandler.postDelayed(TimelyLocationUpdate, 100);
		}
	}

	public void SetBackground(boolean alandscape)
	{
		// BackgroundIndex selects a color string from the BackArray resource for Color.parseColor;
		// -1 keeps the layout's own background.
		int backgroundIndex = getSharedPreferences("CurioClock", MODE_PRIVATE).getInt("BackgroundIndex", 0);
		String[] background_array = getResources().getStringArray(R.array.BackArray);
		RelativeLayout rl_Clock = (RelativeLayout) findViewById(R.id.id_rl_digitalclock);
		if (backgroundIndex != -1)
		{
			String myColor = background_array[backgroundIndex];
			rl_Clock.setBackgroundColor(Color.parseColor(myColor));
		}

	}

	public void SetHourProp(boolean portrait)
	{
		SharedPreferences prefs = getSharedPreferences("CurioClock", MODE_PRIVATE);
		TextView tv = (TextView) findViewById(R.id.id_DC_tv_Digital_Clock_hour);
		Calendar calendar = Calendar.getInstance();
		int hour = calendar.get(Calendar.HOUR_OF_DAY);
		String Hour;
		// Example: at 13:05 the 24-hour text is "13"; in 12-hour format HOUR is 1, giving "01",
		// and both midnight and noon give HOUR 0, shown as "12".
		if (hour < 10)
		{
			Hour = "0" + hour;
		}
		else
		{
			Hour = "" + hour;
		}

		if ((prefs.getString("Format", "12")).equals("12"))
		{
			hour = calendar.get(Calendar.HOUR);
			if (hour == 0)
			{
				Hour = "12";
			}
			else if (hour < 10)
			{
				Hour = "0" + hour;
			}
			else
			{
				Hour = String.valueOf(hour);
			}
			tv.setText(Hour);
		}
		else
		{
			tv.setText(Hour);
		}
		// Portrait fits the width only and then lays out the remaining rows from the hour's
		// height; landscape fits both the width and the height of the fixed clock row.
		if (portrait)
		{
			AutoScaleTextViewText(tv);
		}
		else
		{
			WidthAndHeightSetter(tv);
		}
		tv.invalidate();

	}

	public void SetMinuteProp()
	{
		TextView tv = (TextView) findViewById(R.id.id_DC_tv_Digital_Clock_minute);
		Calendar calendar = Calendar.getInstance();
		int min = calendar.get(Calendar.MINUTE);
		String Minute;
		if (min < 10)
		{
			Minute = "0" + min;
		}
		else
		{
			Minute = "" + min;
		}
		// Zero-padded like the hour; the minute dots view is fitted with the same routine.
		tv.setText(Minute);
		WidthAndHeightSetter(tv);
		TextView tv1 = (TextView) findViewById(R.id.id_DC_tv_Digital_Clock_minute_dots);
		WidthAndHeightSetter(tv1);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
		getSharedPreferences("CurioClock", MODE_PRIVATE).edit().putInt("AllStuffHeight", -1).commit();
	}

	public void SetAMPMSecondsProp()
	{
		SharedPreferences prefs = getSharedPreferences("CurioClock", MODE_PRIVATE);
		TextView tv;
		// 12-hour format shows the AM/PM and seconds container; an AM_PM value of 0 means before
		// noon.
		if ((prefs.getString("Format", "12")).equals("12"))
		{
			LinearLayout ll = (LinearLayout) findViewById(R.id.id_DC_ll_AMPMSeconds);
			ll.setVisibility(View.VISIBLE);
			Calendar calendar = Calendar.getInstance();
			int ampm = calendar.get(Calendar.AM_PM);
			TextView tv1 = (TextView) findViewById(R.id.id_DC_tv_Digital_Clock_AMPM);
			if (ampm == 0)
			{
				tv1.setText("AM");
			}
			else
			{
				tv1.setText("PM");
			}
			WidthAndHeightSetter(tv1);

			TextView tv2 = (TextView) findViewById(R.id.id_DC_tv_Digital_Clock_second_dots);
			WidthAndHeightSetter(tv2);

		}
		else
		{
			TextView tv1 = (TextView) findViewById(R.id.id_DC_tv_Digital_Clock_AMPM);
			tv1.setVisibility(View.INVISIBLE);
			tv = (TextView) findViewById(R.id.id_DC_tv_Digital_Clock_second_dots);
			WidthAndHeightSetter(tv);
		}

		tv = (TextView) findViewById(R.id.id_DC_tv_Digital_Clock_second);
		// Seconds are shown by default; hiding them also hides the second dots.
		if (prefs.getBoolean("ShowSeconds", true))
		{
			tv.setVisibility(View.VISIBLE);
			Calendar calendar = Calendar.getInstance();
			int sec = calendar.get(Calendar.SECOND);
			String Second;
			if (sec < 10)
			{
				Second = "0" + sec;
			}
			else
			{
				Second = "" + sec;
			}
			tv.setText(Second);
			WidthAndHeightSetter(tv);
		}
		else
		{
			tv.setVisibility(View.INVISIBLE);
			TextView tv1 = (TextView) findViewById(R.id.id_DC_tv_Digital_Clock_second_dots);
			tv1.setVisibility(View.INVISIBLE);

		}

		// If settings is not show seconds, then get rid of that seconds
		// object.
		if (!prefs.getBoolean("ShowSeconds", true) && (prefs.getString("Format", "12")).equals("24"))
		{
			// The container is removed only in 24-hour format with seconds off, since it would
			// then hold neither AM/PM nor seconds.
			LinearLayout ll = (LinearLayout) findViewById(R.id.id_DC_ll_AMPMSeconds);
			ll.setVisibility(View.GONE);
			TextView tv1 = (TextView) findViewById(R.id.id_DC_tv_Digital_Clock_second_dots);
			tv1.setVisibility(View.GONE);

		}
		else
		{
			LinearLayout ll = (LinearLayout) findViewById(R.id.id_DC_ll_AMPMSeconds);
			ll.setVisibility(View.VISIBLE);
		}

	}

	public void SetWeatherProp(boolean aPortrait)
	{

		SharedPreferences prefs = getSharedPreferences("CurioClock", MODE_PRIVATE);
		String currentCity = prefs.getString("City", "");
		String CurrentCondition = prefs.getString("Condition", "");
		String CurrentTempC = prefs.getString("TemperatureC", "");
		String CurrentTempF = prefs.getString("TemperatureF", "");
		TextView tv = (TextView) findViewById(R.id.id_DC_tv_CityNCondition);
		ImageView iv = (ImageView) findViewById(R.id.iv_Weather);
		// With no saved city, the weather text and icon are hidden, although the text is still
		// filled below when weather is on.
		if (currentCity.equals(""))
		{
			tv.setVisibility(View.INVISIBLE);
			iv.setVisibility(View.INVISIBLE);
		}
		else
		{
			tv.setVisibility(View.VISIBLE);
			iv.setVisibility(View.VISIBLE);
		}

		if (prefs.getBoolean("ShowWeather", true))
		{

			// Example: city Paris, condition Clear and TemperatureC 21 give "Paris, Clear, 21°C";
			// "Celcius" is the stored value compared against.
			if (prefs.getString("WeatherFormat", "Celcius").equals("Celcius"))
			{

				tv.setText((currentCity + ", " + CurrentCondition + ", " + CurrentTempC + '\u00B0' + "C"));

			}
			else
			{
				tv.setText(currentCity + ", " + CurrentCondition + ", " + CurrentTempF + '\u00B0' + "F");
			}
			if (aPortrait)
			{
				WidthNHeightSetterForWeatherPortrait(tv);
			}
			else
			{
				WidthAndHeightSetter(tv);
			}

		}
		else
			tv.setVisibility(View.GONE);

	}

	// Set weather icon according to current condition
	private void setWeatherIcon()
	{
		// Case-insensitive match on the saved condition; any other text, including an empty one,
		// keeps the image the view already shows.
		SharedPreferences prefs = getSharedPreferences("CurioClock", MODE_PRIVATE);
		ImageView WeatherImage = (ImageView) findViewById(R.id.iv_Weather);
		String CurrentCondition = prefs.getString("Condition", "");
		if (CurrentCondition.equalsIgnoreCase("partly cloudy"))
		{
			WeatherImage.setImageResource(R.drawable.partly_cloudy);
		}
		else if (CurrentCondition.equalsIgnoreCase("Haze") || CurrentCondition.equalsIgnoreCase("cloudy"))
		{
			WeatherImage.setImageResource(R.drawable.cloudy);
		}
		else if (CurrentCondition.equalsIgnoreCase("rain") || CurrentCondition.equalsIgnoreCase("light rain") || CurrentCondition.equalsIgnoreCase("rain shower"))
		{
			WeatherImage.setImageResource(R.drawable.rain);
		}
		else if (CurrentCondition.equalsIgnoreCase("thunderstorm"))
		{
			WeatherImage.setImageResource(R.drawable.storm);
		}
		else if (CurrentCondition.equalsIgnoreCase("snow"))
		{
			WeatherImage.setImageResource(R.drawable.snow);
		}
		else if (CurrentCondition.equalsIgnoreCase("fog"))
		{
			WeatherImage.setImageResource(R.drawable.fog);
		}
		else if (CurrentCondition.equalsIgnoreCase("clear") || CurrentCondition.equalsIgnoreCase("sunny") || CurrentCondition.equalsIgnoreCase("fair"))
		{
			WeatherImage.setImageResource(R.drawable.clear);
		}

	}

	public void SetDaysProp(boolean autoscale)
	{
		SharedPreferences prefs = getSharedPreferences("CurioClock", MODE_PRIVATE);
		TextView tv = (TextView) findViewById(R.id.id_DC_tv_days);
		// autoscale false only changes the text and keeps the current size, as the midnight update
		// in ChangeTime does.
		if (prefs.getBoolean("ShowDays", true))
		{
			tv.setVisibility(View.VISIBLE);
			tv.setText(UtilityFunctions.GetDay());
			if (autoscale)
			{
				WidthAndHeightSetter(tv);
			}
		}
		else
			tv.setVisibility(View.GONE);

	}

	public void SetDateProp(boolean autoscale)
	{
		Calendar calendar = Calendar.getInstance();
		Date date = calendar.getTime();
		// Day, short month name and year, formatted in the default locale.
		String Date = new SimpleDateFormat("dd MMM, yyyy").format(date);
		SharedPreferences prefs = getSharedPreferences("CurioClock", MODE_PRIVATE);
		TextView tv = (TextView) findViewById(R.id.id_DC_tv_date);

		if (prefs.getBoolean("ShowDate", true))
		{
			tv.setVisibility(View.VISIBLE);
			tv.setText(Date);
			if (autoscale)
			{
				WidthAndHeightSetter(tv);
			}
		}
		else
			tv.setVisibility(View.GONE);

	}

	public void StartTheClock()
	{
		// Delay 0 queues the first tick on the main thread at once, and each tick schedules the
		// next.
		hl_SecondMonitor.postDelayed(ChangeTime, 0);
	}

	private Runnable ChangeTime = new Runnable()
	{
		@Override
		public void run()
		{
			// Each tick reads the clock once. With seconds shown, it runs every 1000 ms and
			// updates the minute only when the seconds read "00"; without seconds, it runs every
			// 60000 ms and rewrites the minute each time.
			int delay_time;
			Calendar calendar = Calendar.getInstance();
			SharedPreferences prefs = getSharedPreferences("CurioClock", MODE_PRIVATE);
			// This is implemented if seconds is being asked to show in
			// settings
			String Minute = "";
			if (prefs.getBoolean("ShowSeconds", true))
			{
				delay_time = 1000;
				int sec = calendar.get(Calendar.SECOND);
				String Second;
				if (sec < 10)
				{
					Second = "0" + sec;
				}
				else
				{
					Second = "" + sec;
				}
				TextView tv = (TextView) findViewById(R.id.id_DC_tv_Digital_Clock_second);
				tv.setText(Second);
				if (Second.equals("00"))
				{
					int min = calendar.get(Calendar.MINUTE);
					if (min < 10)
					{
						Minute = "0" + min;
					}
					else
					{
						Minute = "" + min;
					}
					TextView tv1 = (TextView) findViewById(R.id.id_DC_tv_Digital_Clock_minute);
					tv1.setText(Minute);
				}
			}
			else
			{
				delay_time = 60000;
			}
			if (!prefs.getBoolean("ShowSeconds", true))
			{

				int min = calendar.get(Calendar.MINUTE);
				if (min < 10)
				{
					Minute = "0" + min;
				}
				else
				{
					Minute = "" + min;
				}
				TextView tv = (TextView) findViewById(R.id.id_DC_tv_Digital_Clock_minute);
				tv.setText(Minute);
			}

			// Minute stays empty unless set above, so the hour is refreshed only at the top of an
			// hour; for example, at 13:00:00 in 12-hour format, HOUR 1 gives "01" and AM_PM 1
			// gives "PM".
			if (Minute.equals("00"))
			{
				int hour;
				String s;
				if ((prefs.getString("Format", "12")).equals("12"))
				{
					hour = calendar.get(Calendar.HOUR);
					if (hour == 0) hour = 12;
					((TextView) findViewById(R.id.id_DC_tv_Digital_Clock_AMPM)).setText(calendar.get(Calendar.AM_PM) == 0 ? "AM" : "PM");
				}
				else
				{
					hour = calendar.get(Calendar.HOUR_OF_DAY);
				}
				if (hour < 10)
				{
					s = "0" + hour;
				}
				else
				{
					s = "" + hour;
				}
				TextView tv = (TextView) findViewById(R.id.id_DC_tv_Digital_Clock_hour);
				tv.setText(s);
				if (calendar.get(Calendar.HOUR_OF_DAY) == 0) /*
															 * if it is 12 night
															 * that is, 12 a.m.
															 * in the morning we
															 * need to set the
															 * following
															 * properties in
															 * order to update
															 * the day and date
															 * properly
															 */
				{
					// Passing false updates the text without fitting the font again.
					SetDateProp(false);
					SetDaysProp(false);

				}
			}
			// run again after delay_time milliseconds
			hl_SecondMonitor.postDelayed(ChangeTime, delay_time);
		}
	};

	private Runnable TimelyLocationUpdate = new Runnable()
	{
		@Override
		public void run()
		{
			// Location refresh interval in minutes, default 30, converted to milliseconds as for
			// the weather.
			String LocationTimeFromPrefs = getSharedPreferences("CurioClock", MODE_PRIVATE).getString("LocationTime", "30");
			Long LocationTimeSelectedForUpdation = Long.valueOf(LocationTimeFromPrefs);

			updateLocation();

			LocationHandler.postDelayed(TimelyLocationUpdate, LocationTimeSelectedForUpdation * 60 * 1000);

		}
	};

	// *****************Auto Scale text view*************************//

	public void AutoScaleTextViewText(TextView tv) /*Auto Scale Text View to be made*/
	{
		// Grows the text size one step at a time until the text is as wide as the view, then backs
		// off two steps: if size 40 first reaches the width, the loop ends at 41 and the final
		// size is 39, the last one that was narrower.
		tv.setTextColor(color);
		tv.setTypeface(myTypeface); /* settting typeface for the textview which will be set from preferencers*/
		tv.setSingleLine(); /*Express intent to show a single line*/
		int width = tv.getWidth(); /*get the maximum width*/
		String s = tv.getText().toString(); /*getting the text of the textview in a string*/
		float textsize = 1;
		tv.setTextSize(textsize);	/*start from the smallest text size*/
		int newwidth = (int) tv.getPaint().measureText(s); /*get the width of the text at this size*/
		while (newwidth < width)
		{
			tv.setTextSize(textsize);
			newwidth = (int) tv.getPaint().measureText(s);
			textsize++;
		}
		textsize = textsize - 2;
		tv.setTextSize(textsize);
		tv.post(new Runnable()
		{
			public void run()
			{
				// After the hour row lays out again, its height sets the clock row height, and
				// days and date each get (height * 0.8) / 2.5, so a 200-pixel hour gives 64
				// pixels.
				int height = tv.getHeight();

				int DaysDateWeatherHeight = (int) ((height * 0.8) / 2.5);
				LinearLayout ll_Clock = (LinearLayout) findViewById(R.id.id_DC_ll_clock);
				ll_Clock.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, height));
				ll_Clock.invalidate();
				// Minutes and seconds are fitted only after the clock row has taken its new
				// height.
				ll_Clock.post(new Runnable()
				{
					public void run()
					{

						SetMinuteProp();
						SetAMPMSecondsProp();
					}
				});

				TextView tv_Days = (TextView) findViewById(R.id.id_DC_tv_days);
				tv_Days.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, DaysDateWeatherHeight));
				tv_Days.post(new Runnable()
				{
					public void run()
					{
						SetDaysProp(true);
					}
				});

				TextView tv_Date = (TextView) findViewById(R.id.id_DC_tv_date);
				tv_Date.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, DaysDateWeatherHeight));
				tv_Date.post(new Runnable()
				{
					public void run()
					{
						SetDateProp(true);
					}
				});

				TextView tv_Weather = (TextView) findViewById(R.id.id_DC_tv_CityNCondition);
				tv_Weather.post(new Runnable()
				{
					public void run()
					{
						// portrait here is the field set in onResume, not a parameter.
						if (portrait)
						{
							SetWeatherProp(true);
						}
						else
						{
							SetWeatherProp(false);
						}
					}
				});

			}
		});

	}

	/**
	 * Like AutoScaleTextViewText, but stops as soon as either the text width or the StaticLayout
	 * height reaches the view's own, with the same two-step back-off. For the weather text, the
	 * view is then resized to the measured size and centered vertically.
	 */
	public void WidthAndHeightSetter(TextView tv)
	{
		tv.setTextColor(color);
		tv.setTypeface(myTypeface); /*
									 * settting typeface for the textview which
									 * will be set from preferencers
									 */
		tv.setSingleLine(); /* Express intent to show a single line */
		float spacing;
		// DS-DIGI.ttf, the default font, is measured with 1.2 line spacing and other fonts with 1.
		if ((getSharedPreferences("CurioClock", MODE_PRIVATE).getString("Font", "DS-DIGI.ttf")).equals("DS-DIGI.ttf"))
		{
			spacing = 1.2f;
		}
		else
		{
			spacing = 1;
		} /*
		 * for DS-DIGI SPECIAL
		 * function work
		 */
		int width = tv.getWidth(); /* get the maximum width */
		int height = tv.getHeight(); /* get the maximum best height */
		String s = tv.getText().toString(); /*
											 * getting the text of the textview
											 * in a string
											 */
		float textsize = 1;
		tv.setTextSize(textsize); /*
								 * start from the smallest text size
								 */
		int newwidth = (int) tv.getPaint().measureText(s); /*
															 * get the width of
															 * the text at this
															 * size
															 */
		StaticLayout layout = new StaticLayout(s, tv.getPaint(), width, Layout.Alignment.ALIGN_NORMAL, spacing, 0, false);
		int newheight = layout.getHeight();
		while (newwidth < width && newheight < height)
		{
			tv.setTextSize(textsize);
			newwidth = (int) tv.getPaint().measureText(s);
			StaticLayout layout2 = new StaticLayout(s, tv.getPaint(), width, Layout.Alignment.ALIGN_NORMAL, spacing, 0, false);
			newheight = layout2.getHeight();
			textsize++;
		}
		textsize = textsize - 2;
		tv.setTextSize(textsize);
		if (tv.getId() == R.id.id_DC_tv_CityNCondition)
		{
			tv.setLayoutParams(new LinearLayout.LayoutParams(newwidth, newheight));
			tv.setGravity(Gravity.CENTER_VERTICAL);
		}
	}

	/**
	 * Portrait weather variant: only the width limits the size, and the weather view is then
	 * resized to the measured text width and layout height.
	 */
	private void WidthNHeightSetterForWeatherPortrait(TextView tv)
	{
		tv.setTextColor(color);
		tv.setTypeface(myTypeface); /* settting typeface for the textview which will be set from preferencers*/
		tv.setSingleLine(); /*Express intent to show a single line*/
		float spacing;
		if ((getSharedPreferences("CurioClock", MODE_PRIVATE).getString("Font", "DS-DIGI.ttf")).equals("DS-DIGI.ttf"))
		{
			spacing = 1.2f;
		}
		else
		{
			spacing = 1;
		} /*for DS-DIGI SPECIAL function work*/
		int width = tv.getWidth(); /*get the maximum width*/
		String s = tv.getText().toString(); /*getting the text of the textview in a string*/
		float textsize = 1;
		tv.setTextSize(textsize); /*start from the smallest text size*/
		int newwidth = (int) tv.getPaint().measureText(s); /*get the width of the text at this size*/
		StaticLayout layout = new StaticLayout(s, tv.getPaint(), width, Layout.Alignment.ALIGN_NORMAL, spacing, 0, false);
		int newheight = layout.getHeight();
		while (newwidth < width)
		{
			tv.setTextSize(textsize);
			newwidth = (int) tv.getPaint().measureText(s);
			StaticLayout layout2 = new StaticLayout(s, tv.getPaint(), width, Layout.Alignment.ALIGN_NORMAL, spacing, 0, false);
			newheight = layout2.getHeight();
			textsize++;
		}
		textsize = textsize - 2;
		tv.setTextSize(textsize);
		if (tv.getId() == R.id.id_DC_tv_CityNCondition)
		{
			tv.setLayoutParams(new LinearLayout.LayoutParams(newwidth, newheight));
			tv.setGravity(Gravity.CENTER_VERTICAL);
		}
	}

	// Update Location in thread

	private void updateLocation()
	{
		// Asks MyLocation for a fresh fix, then reverse-geocodes the saved Latitude and Longitude
		// on a worker thread, because Geocoder lookups block.
		myCurrentLocation.FindCurrentLocation();

		final Thread t = new Thread()
		{
			@Override
			public void run()
			{
				Geocoder myLocation = new Geocoder(getApplicationContext());
				SharedPreferences prefs = getSharedPreferences("CurioClock", MODE_PRIVATE);
				try
				{
					// Empty or non-numeric coordinates, a failed lookup or an empty result throw
					// here and are ignored, leaving City unchanged.
					double lat = Double.valueOf((prefs.getString("Latitude", "")));
					double lon = Double.valueOf((prefs.getString("Longitude", "")));
					List<Address> myAddressList = myLocation.getFromLocation(lat, lon, 1);
					Address myAddress = myAddressList.get(0);
					// The locality of the first result is stored as City, which SetWeatherProp
					// shows.
					String str_SubAdminArea = myAddress.getLocality();
					SharedPreferences.Editor edit = prefs.edit();
					edit.putString("City", str_SubAdminArea);
					edit.commit();

				}
				catch (Exception e)
				{

				}
			}

		};
		t.start();

	}

	// Update Weather separate Thread

	public void updateWeather()
	{

		// The fetch runs off the main thread, and view changes are posted back to it: first to
		// show the progress bar, then to redraw the weather text and icon and hide the bar.
		final Thread t = new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				final ProgressBar pb = (ProgressBar) findViewById(R.id.id_DC_pb_WeatherReferesh);
				pb.post(new Runnable()
				{

					@Override
					public void run()
					{
						pb.setVisibility(View.VISIBLE);
					}
				});

				UtilityFunctions.UpdateWeather(getApplicationContext());
				TextView weather = (TextView) findViewById(R.id.id_DC_tv_CityNCondition);
				weather.post(new Runnable()
				{
					@Override
					public void run()
					{

						if (portrait)
						{

							SetWeatherProp(true);
						}
						else
						{
							SetWeatherProp(false);
						}
						setWeatherIcon();

						pb.setVisibility(View.GONE);

					}
				});
			}
		});
		t.start();

	}

	public class MyAlarmRefreshListener extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			// Registered for this action in onCreate; it redraws the next-alarm indicator on the
			// main thread.
			if (intent.getAction().equals("AlarmRefereshAction"))
			{
				onAlarmRefresh();

			}
		}

	}

	public void onAlarmRefresh()
	{
		// The time is read from AlarmIPC in dd/MM/yyyy HH:mm form.
		String AlarmTime = getSharedPreferences("AlarmIPC", MODE_PRIVATE).getString("Time", "");
		ImageView iv = (ImageView) findViewById(R.id.id_iv_AlarmIcon);
		TextView tv = (TextView) findViewById(R.id.id_tv_AlarmTime);

		if (!AlarmTime.equals(""))
		{

			// taking the time part from the alarm date-time string
			String OnlyTime = AlarmTime.substring(AlarmTime.indexOf(" "), AlarmTime.length());
			// The substring keeps the leading space, so a value ending in " 07:30" displays "
			// 07:30".
			if (!OnlyTime.equals(""))
			{
				iv.setVisibility(View.VISIBLE);
				tv.setVisibility(View.VISIBLE);
				AlarmIconColorIfSet();
				tv.setText(OnlyTime);
				tv.setTextColor(color);
				tv.setTypeface(myTypeface);
			}
		}
		else
		{
			tv.setVisibility(View.INVISIBLE);
			iv.setVisibility(View.INVISIBLE);
		}

	}

	@Override
	public void OnScreenBrightnessChanged(float brightness)
	{
		WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
		// The listener's value is divided by 100 to fit the window's 0-to-1 range, so 40 becomes
		// 0.4.
		layoutParams.screenBrightness = brightness / 100;
		getWindow().setAttributes(layoutParams);
	}

	private void GetDBToSDCard()
	{
		File file = new File("/data/data/com.ZenmeLor.DAClock/databases/DigitalAlarmClockDB.db");
		if (file.exists())
		{
			try
			{
				FileInputStream fin = new FileInputStream(file);
				String buffer = "";
				while (true)
				{
					int temp = fin.read();
					if (temp != -1)
					{
						buffer += (char) temp;
					}
					else
					{
						break;
					}
				}
				fin.close();
				File file1 = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/test");
				if (!file1.exists())
				{
					file1.mkdir();

				}
				File file11 = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/test" + "/DigitalAlarmClockDB.sqlite");
				if (!file11.exists())
				{
					file11.createNewFile();

				}
				FileOutputStream fos = new FileOutputStream(file11);
				fos.write(buffer.getBytes());
				fos.flush();
				fos.close();
			}
			catch (Exception e)
			{

			}

		}
	}
}
