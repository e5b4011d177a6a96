/*
 * Runs the settings screen of a clock widget, keeping every option in the private "CurioClock"
 * shared preferences and showing a live preview of the clock as options change. Row taps either
 * toggle a checkbox and store it at once, or open MyDialog with a "Type" extra and a request code;
 * onActivityResult then stores what the dialog returned. Weather and location refreshes run on
 * background threads, which read the stored values and post the screen update back to the UI
 * thread. When the user leaves, the code writes tinted icon PNGs to private storage and broadcasts
 * an intent so the widget redraws from the same preferences.
 */
package com.ZenmeLor.DAClock.Activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.text.StaticLayout;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ZenmeLor.DAClock.Dialogs.MyDialog;
import com.ZenmeLor.DAClock.Dialogs.UberColorPickerDialog;
import com.ZenmeLor.DAClock.MyLocation;
import com.ZenmeLor.DAClock.R;
import com.ZenmeLor.DAClock.UtilityFunctions;

import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Acts as the click listener for every settings row and as the listener that receives the colour
 * picker's choice through colorChanged.
 */
public class Settings extends Activity implements View.OnClickListener, UberColorPickerDialog.OnColorChangedListener
{
	/**
	 * Each code tags one MyDialog launch so onActivityResult can tell which choice came back. A
	 * result is stored only when its resultCode is 1.
	 */
	int REQUEST_CODE_FONT = 1925234;
	int REQUEST_CODE_COLOR = 1925236;
	int REQUEST_CODE_BACKGROUND = 1925237;
	int REQUEST_CODE_CLOCK_STICK = 1925238;
	int REQUEST_CODE_WEATHER_UPDATE = 1925239;
	int REQUEST_CODE_LOCATION_UPDATE = 1925240;
	int REQUEST_CODE_USE_LOCATION= 1925241;
	int REQUEST_CODE_WORKDAYS= 1925242;
	int REQUEST_CODE_SNOOZE= 1925243;
	private final String TAG = "DAC::Settings::";

	/**
	 * updateLocation calls FindCurrentLocation on this object and then reads Latitude and
	 * Longitude from the preferences.
	 */
	MyLocation myCurrentLocation;

	/**
	 * Shared styling that AutoScaleTextViewText applies to every preview text view. It is replaced
	 * when the font dialog returns, and GetSettingIconFromDrawable also uses color to tint the
	 * icons.
	 */
	Typeface typeface = null;
	int color;
	/**
	 * Index into R.array.BackArray, whose entries are colour strings. -1 means no background has
	 * been chosen.
	 */
	int backgroundIndex = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.settings);

		myCurrentLocation = new MyLocation(getApplicationContext());

		//Initialize the buttons, etc..
		Button bt_UpdateWeather = (Button)findViewById(R.id.id_ST_bt_UpdateWeatherNow);
		Button bt_UpdateLocation = (Button)findViewById(R.id.id_ST_bt_UpdateLocationNow);

		bt_UpdateWeather.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v)
			{
				// The progress bar is shown here on the UI thread and hidden again by
				// UpdateLocationNWeatherOnScreen once the refresh has finished.
				ProgressBar pb = (ProgressBar)findViewById(R.id.id_ST_pb_WeatherReferesh);
				pb.setVisibility(View.VISIBLE);
				// HandleWeatherUpdateButton starts its own thread, so the click handler returns at
				// once.
				HandleWeatherUpdateButton();
			}});

		bt_UpdateLocation.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v)
			{
				final ProgressBar pb = (ProgressBar)findViewById(R.id.id_ST_pb_WeatherReferesh);
				pb.setVisibility(View.VISIBLE);

				Thread t;
				// This outer thread only calls HandleLocationUpdateButton, which starts a second
				// thread that does the lookup and the screen refresh.
				t = new Thread(new Runnable(){
					public void run()
					{
						ProgressBar pb = (ProgressBar)findViewById(R.id.id_ST_pb_WeatherReferesh);
						pb.setVisibility(View.VISIBLE);

						HandleLocationUpdateButton();
					}});
				t.start();
			}});

		// "Settings" stays true while this screen is open. onDestroy, onBackPressed and
		// onUserLeaveHint set it back to false, and onResume sets it again on return.
		SharedPreferences prefs = getSharedPreferences("CurioClock", MODE_PRIVATE);		
		SharedPreferences.Editor edit = prefs.edit();		
		edit.putBoolean("Settings", true);
		edit.commit();

		// The value is an asset file name that already includes ".ttf", in the same form
		// onActivityResult writes.
		String font = prefs.getString("Font", "DS-DIGI.ttf");	
		typeface = Typeface.createFromAsset(getAssets(),font);


		color = prefs.getInt("Color", Color.CYAN);

		backgroundIndex = prefs.getInt("BackgroundIndex", -1);
		LinearLayout ll_Allstuff = (LinearLayout)this.findViewById(R.id.id_ST_ll_AllStuff);
		// Posting defers this until the layout has been measured. Run straight from onCreate, the
		// views would report zero width and height, and AutoScaleTextViewText would get nothing to
		// fit against. The post also runs after the listeners below are attached, so when
		// UpdateScreenFromPrefs checks the radio buttons, those listeners fire and write the same
		// values back.
		ll_Allstuff.post(new Runnable(){ public void run(){
			UpdateScreenFromPrefs();
			Settings.this.UpdatePreview();}});
		//Add onClick to the relative layouts
		RelativeLayout rl = (RelativeLayout)this.findViewById(R.id.id_ST_rl_clock_font);
		// All rows share onClick(View), which picks the action by view id.
		rl.setOnClickListener(this);

		RelativeLayout rl1 = (RelativeLayout)this.findViewById(R.id.id_ST_rl_clock_background);
		rl1.setOnClickListener(this);

		RelativeLayout rl2 = (RelativeLayout)this.findViewById(R.id.id_ST_rl_clock_color);
		rl2.setOnClickListener(this);

		RelativeLayout rl3 = (RelativeLayout)this.findViewById(R.id.id_ST_rl_clock_showseconds);
		rl3.setOnClickListener(this);

		RelativeLayout rl4 = (RelativeLayout)this.findViewById(R.id.id_ST_rl_clock_showdate);
		rl4.setOnClickListener(this);

		RelativeLayout rl5 = (RelativeLayout)this.findViewById(R.id.id_ST_rl_clock_showdays);
		rl5.setOnClickListener(this);

		RelativeLayout rl6 = (RelativeLayout)this.findViewById(R.id.id_ST_rl_clock_stick);
		rl6.setOnClickListener(this);

		RelativeLayout rl7 = (RelativeLayout)this.findViewById(R.id.id_ST_rl_showweather);
		rl7.setOnClickListener(this);

		RelativeLayout rl8 = (RelativeLayout)this.findViewById(R.id.id_ST_rl_update_weathersettings);
		rl8.setOnClickListener(this);

		RelativeLayout rl9 = (RelativeLayout)this.findViewById(R.id.id_ST_rl_update_locationsettings);
		rl9.setOnClickListener(this);

		RelativeLayout rl10 = (RelativeLayout)this.findViewById(R.id.id_ST_rl_alarm_captcha);
		rl10.setOnClickListener(this);

		RelativeLayout rl11 = (RelativeLayout)this.findViewById(R.id.id_ST_rl_alarm_snooze);
		rl11.setOnClickListener(this);

		RelativeLayout rl12 = (RelativeLayout)this.findViewById(R.id.id_ST_rl_alarm_snoozetimer);
		rl12.setOnClickListener(this);

		RelativeLayout rl13 = (RelativeLayout)this.findViewById(R.id.id_ST_rl_alarm_vibration);
		rl13.setOnClickListener(this);

		RelativeLayout rl14 = (RelativeLayout)this.findViewById(R.id.id_ST_rl_alarm_workdays);
		rl14.setOnClickListener(this);

		RelativeLayout rl15 = (RelativeLayout)this.findViewById(R.id.id_ST_rl_AutoSnooze);
		rl15.setOnClickListener(this);

		// Registers the location-method listeners before the posted UpdateScreenFromPrefs restores
		// the checked state.
		HandleLocationMethodClicks();

		RadioGroup rg = (RadioGroup)findViewById(R.id.id_ST_rg_clockformat);
		rg.setOnCheckedChangeListener( new RadioGroup.OnCheckedChangeListener(){
			public void onCheckedChanged(RadioGroup group, int checkedId)
			{
				RadioButton rb = (RadioButton)Settings.this.findViewById(checkedId);
				String text = rb.getText().toString();
				// Stores the label text up to its first space, so a label starting "24 " stores
				// "24". UpdateScreenFromPrefs and UpdatePreview compare against "12" and "24", so
				// the labels must begin with those. A label with no space makes indexOf return -1,
				// and substring then throws.
				text = text.substring(0, text.indexOf(" "));

				SharedPreferences prefs = Settings.this.getSharedPreferences("CurioClock", MODE_PRIVATE);		
				SharedPreferences.Editor edit = prefs.edit();		

				edit.putString("Format", text);						

				edit.commit();

				Settings.this.UpdatePreview();
			}});

		RadioGroup rg_WeatherFormat = (RadioGroup)findViewById(R.id.id_ST_rg_Weatherformat);
		rg_WeatherFormat.setOnCheckedChangeListener( new RadioGroup.OnCheckedChangeListener(){
			public void onCheckedChanged(RadioGroup group, int checkedId)
			{
				RadioButton rb = (RadioButton)Settings.this.findViewById(checkedId);
				// The whole trimmed label is stored. UpdateScreenFromPrefs matches it against
				// "Celcius" and "Farenheight", so the labels must read exactly that.
				String text = rb.getText().toString().trim();

				SharedPreferences prefs = Settings.this.getSharedPreferences("CurioClock", MODE_PRIVATE);		
				SharedPreferences.Editor edit = prefs.edit();		

				edit.putString("WeatherFormat", text);						

				edit.commit();

				Settings.this.UpdatePreview();
			}});
	}	 

	@Override
	protected void onResume()
	{
		super.onResume();
		getSharedPreferences("CurioClock", MODE_PRIVATE).edit().putBoolean("Settings", true).commit();
	}

	/**
	 * Keeps "LocationMethod" in step with the two location radio buttons and enables the
	 * automatic-update row and button only for "Automatic". Tapping the manual option also opens
	 * the dialog for entering a location.
	 */
	private void HandleLocationMethodClicks()
	{
		RadioButton rb = (RadioButton)findViewById(R.id.id_ST_rb_loc_allow_me);
		rb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{
				// Checking one radio button unchecks the other, so both listeners fire. Acting
				// only on isChecked means exactly one write happens.
				if(isChecked)
				{
					SharedPreferences prefs = Settings.this.getSharedPreferences("CurioClock", MODE_PRIVATE);		
					SharedPreferences.Editor edit = prefs.edit();		

					edit.putString("LocationMethod", "Automatic");						

					edit.commit();

					RelativeLayout rl = (RelativeLayout)Settings.this.findViewById(R.id.id_ST_rl_update_locationsettings);
					rl.setEnabled(true);

					Button bt = (Button)Settings.this.findViewById(R.id.id_ST_bt_UpdateLocationNow);
					bt.setEnabled(true);
				}
			}});

		RadioButton rb1 = (RadioButton)findViewById(R.id.id_ST_rb_loc_use_this);
		rb1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{
				if(isChecked)
				{
					SharedPreferences prefs = Settings.this.getSharedPreferences("CurioClock", MODE_PRIVATE);		
					SharedPreferences.Editor edit = prefs.edit();		

					edit.putString("LocationMethod", "Manual");						

					edit.commit();

					RelativeLayout rl = (RelativeLayout)Settings.this.findViewById(R.id.id_ST_rl_update_locationsettings);
					rl.setEnabled(false);

					Button bt = (Button)Settings.this.findViewById(R.id.id_ST_bt_UpdateLocationNow);
					bt.setEnabled(false);
				}
			}});

		rb1.setOnClickListener(new View.OnClickListener() 
		{         
			public void onClick(View v)
			{
				RadioButton radiobutton = (RadioButton) v;

				if(!radiobutton.isChecked())
				{
					radiobutton.setChecked(true);

					RelativeLayout rl = (RelativeLayout)Settings.this.findViewById(R.id.id_ST_rl_update_locationsettings);
					rl.setEnabled(true);

					Button bt = (Button)Settings.this.findViewById(R.id.id_ST_bt_UpdateLocationNow);
					bt.setEnabled(true);
				}

				// The dialog opens on every tap, whether or not the button was already checked.
				// Its text comes back under REQUEST_CODE_USE_LOCATION.
				Settings.this.startActivityForResult(new Intent(getApplicationContext(),MyDialog.class).putExtra("Type", "UseLocation"), REQUEST_CODE_USE_LOCATION);
			}         
		});

	}

	/**
	 * UtilityFunctions.UpdateWeather runs on a new thread so the network work stays off the UI
	 * thread. The screen refresh afterwards reads the stored results.
	 */
	private void HandleWeatherUpdateButton()
	{
		Thread t = new Thread(new Runnable(){
			public void run()
			{
				UtilityFunctions.UpdateWeather(getApplicationContext());

				//After the update, put information on screen.
				//Only the ui thread can update the screen..
				UpdateLocationNWeatherOnScreen();
			}});
		t.start();
	}

	private void HandleLocationUpdateButton()
	{
		Thread t = new Thread(){
			public void run()
			{
				updateLocation();

				//After the update, put information on screen.
				//Only the ui thread can update the screen..
				UpdateLocationNWeatherOnScreen();
			}};
			t.start();
	}

	/**
	 * Resolves the stored coordinates to a locality name with Geocoder and stores it as "City". If
	 * a coordinate is missing or not a number, Double.valueOf throws. If the geocoder returns no
	 * results, get(0) throws. Lookup errors also throw. Every one of these is swallowed, so "City"
	 * keeps its previous value.
	 */
	private void updateLocation()
	{
		Settings.this.myCurrentLocation.FindCurrentLocation();

		Geocoder myLocation = new Geocoder(getApplicationContext());

		SharedPreferences prefs = getSharedPreferences("CurioClock",MODE_PRIVATE);

		try
		{
			double lat = Double.valueOf(prefs.getString("Latitude", ""));
			double lon = Double.valueOf(prefs.getString("Longitude", ""));

			List<Address> myList = myLocation.getFromLocation(lat, lon, 1);

			String str_SubAdminArea = myList.get(0).getLocality();

			SharedPreferences.Editor edit = prefs.edit();
			edit.putString("City", str_SubAdminArea);
			edit.commit();
		}
		catch (Exception ex){}
	}

	/**
	 * Reads the stored weather strings on the calling thread, which may be a worker thread. The
	 * view changes are posted to run on the UI thread.
	 */
	private void UpdateLocationNWeatherOnScreen()
	{
		final ProgressBar pb = (ProgressBar)findViewById(R.id.id_ST_pb_WeatherReferesh);
		final TextView tv = (TextView)findViewById(R.id.id_ST_tv_CityNCondition);


		SharedPreferences prefs = getSharedPreferences("CurioClock", MODE_PRIVATE);

		final String city = prefs.getString("City", "");
		final String condition = prefs.getString("Condition", "");
		final String tempC = prefs.getString("TemperatureC", "");
		final String tempF = prefs.getString("TemperatureF", "");

		tv.post(new Runnable() { 
			public void run(){
				pb.setVisibility(View.GONE);	

				RadioButton rb_C = (RadioButton)findViewById(R.id.id_ST_rb_ShowWeatherCelcius);

				// The unit comes from the Celsius radio button's current state, not from the
				// stored "WeatherFormat". The text takes the form "city, condition, temperature°C"
				// or "°F".
				if(rb_C.isChecked())
					tv.setText(city + ", " + condition + ", " + tempC + '\u00B0' + "C");
				else
					tv.setText(city + ", " + condition + ", " + tempF + '\u00B0' + "F");

				AutoScaleTextViewText(tv);
			}});
	}

	@Override
	protected void onDestroy() 
	{
		// Clears the flag before the broadcast, so the widget no longer sees the settings screen
		// as open when it redraws.
		super.onDestroy();

		SharedPreferences prefs = getSharedPreferences("CurioClock", MODE_PRIVATE);		
		SharedPreferences.Editor edit = prefs.edit();		
		edit.putBoolean("Settings", false);
		edit.commit();	

		//Intent to refresh widget..
		sendBroadcast(new Intent("DigitalClockWidgetUpdateBroadCast"));

	}

	/**
	 * Each case either calls a Handle method that toggles a checkbox and stores it, or starts
	 * MyDialog with a "Type" extra and the matching request code. The colour row opens
	 * UberColorPickerDialog with the current colour, and the choice comes back through
	 * colorChanged.
	 */
	public void onClick(View v)
	{
		int id = v.getId();

		switch(id){
		case R.id.id_ST_rl_clock_font: startActivityForResult(new Intent(getApplicationContext(),MyDialog.class).putExtra("Type", "Font"), REQUEST_CODE_FONT);
		break;

		case R.id.id_ST_rl_clock_background: startActivityForResult(new Intent(getApplicationContext(),MyDialog.class).putExtra("Type", "Background"), REQUEST_CODE_BACKGROUND);		 
		break;

		case R.id.id_ST_rl_clock_color: {
			UberColorPickerDialog pickerdialog = new UberColorPickerDialog(this, this, color, false);
			pickerdialog.show();
		}
		break;

		case R.id.id_ST_rl_clock_showseconds:{
			HandleShowSeconds();			    
		}
		break;

		case R.id.id_ST_rl_clock_showdate:
		{  HandleShowDate();
		}
		break;

		case R.id.id_ST_rl_clock_showdays:
		{  HandleShowDays();
		}
		break;

		case R.id.id_ST_rl_clock_stick: {
			this.startActivityForResult(new Intent(getApplicationContext(),MyDialog.class).putExtra("Type", "Stick"), REQUEST_CODE_CLOCK_STICK);
		}
		break;

		case R.id.id_ST_rl_showweather:
		{
			HandleShowWeather();		    
		}
		break;

		case R.id.id_ST_rl_update_weathersettings:
		{  this.startActivityForResult(new Intent(getApplicationContext(),MyDialog.class).putExtra("Type", "Weather"), REQUEST_CODE_WEATHER_UPDATE);
		}
		break;

		case R.id.id_ST_rl_update_locationsettings:
		{  this.startActivityForResult(new Intent(getApplicationContext(),MyDialog.class).putExtra("Type", "Location"), REQUEST_CODE_LOCATION_UPDATE);
		}
		break;

		case R.id.id_ST_rl_alarm_captcha:
		{  HandleCaptchaThing();
		}
		break;

		case R.id.id_ST_rl_alarm_snooze:
		{  HandleSnoozeThing();
		}
		break;

		case R.id.id_ST_rl_alarm_snoozetimer:
		{  this.startActivityForResult(new Intent(getApplicationContext(),MyDialog.class).putExtra("Type", "Snooze"), REQUEST_CODE_SNOOZE);
		}
		break;

		case R.id.id_ST_rl_AutoSnooze:
		{  HandleAutoSnooze();
		}
		break;

		case R.id.id_ST_rl_alarm_vibration:
		{  HandleVibrationThing();
		}
		break;

		case R.id.id_ST_rl_alarm_workdays:
		{  this.startActivityForResult(new Intent(getApplicationContext(),MyDialog.class).putExtra("Type", "Workdays"), REQUEST_CODE_WORKDAYS);
		}
		break;
		}
	}

	/**
	 * The tap lands on the row, so the checkbox is toggled in code first. Its new state is then
	 * stored, which keeps the stored value equal to what the box shows.
	 */
	public void HandleCaptchaThing()
	{
		CheckBox cb = (CheckBox)findViewById(R.id.id_ST_cb_alarm_captcha);
		cb.toggle();

		SharedPreferences prefs = getSharedPreferences("CurioClock", MODE_PRIVATE);		
		SharedPreferences.Editor edit = prefs.edit();		
		edit.putBoolean("Captcha", cb.isChecked());
		edit.commit();	
	}

	public void HandleSnoozeThing()
	{
		CheckBox cb = (CheckBox)findViewById(R.id.id_ST_cb_alarm_snooze);
		cb.toggle();

		SharedPreferences prefs = getSharedPreferences("CurioClock", MODE_PRIVATE);		
		SharedPreferences.Editor edit = prefs.edit();		
		edit.putBoolean("Snooze", cb.isChecked());
		edit.commit();	

		RelativeLayout rl = (RelativeLayout)findViewById(R.id.id_ST_rl_alarm_snoozetimer);
		// The snooze-timer row can only be opened while snooze is on.
		rl.setEnabled(cb.isChecked());
	}

	private void HandleAutoSnooze() 
	{
		SharedPreferences prefs = getSharedPreferences("CurioClock", MODE_PRIVATE);		
		SharedPreferences.Editor edit = prefs.edit();
		
		CheckBox cb_AutoSnooze = (CheckBox)findViewById(R.id.id_ST_cb_AutoSnooze);		
		cb_AutoSnooze.toggle();
		
		edit.putBoolean("AutoSnooze", cb_AutoSnooze.isChecked());
		edit.commit();
	}

	public void HandleVibrationThing()
	{
		CheckBox cb = (CheckBox)findViewById(R.id.id_ST_cb_alarm_vibration);
		cb.toggle();

		SharedPreferences prefs = getSharedPreferences("CurioClock", MODE_PRIVATE);		
		SharedPreferences.Editor edit = prefs.edit();		
		edit.putBoolean("Vibration", cb.isChecked());
		edit.commit();	
	}

	/**
	 * The display toggles below also refresh the preview, which reads the value just committed.
	 */
	public void HandleShowWeather()
	{
		CheckBox cb = (CheckBox)findViewById(R.id.id_ST_cb_ShowWeather);
		cb.toggle();

		// Commit...
		SharedPreferences prefs = getSharedPreferences("CurioClock", MODE_PRIVATE);		
		SharedPreferences.Editor edit = prefs.edit();		
		edit.putBoolean("ShowWeather", cb.isChecked());
		edit.commit();	
		this.UpdatePreview();
	}

	public void HandleShowSeconds()
	{
		CheckBox cb = (CheckBox)findViewById(R.id.id_ST_cb_ShowSeconds);
		cb.toggle();

		// Commit...
		SharedPreferences prefs = getSharedPreferences("CurioClock", MODE_PRIVATE);		
		SharedPreferences.Editor edit = prefs.edit();		
		edit.putBoolean("ShowSeconds", cb.isChecked());
		edit.commit();	
		this.UpdatePreview();
	}

	public void HandleShowDays()
	{
		CheckBox cb = (CheckBox)findViewById(R.id.id_ST_cb_ShowDays);
		cb.toggle();

		// Commit...
		SharedPreferences prefs = getSharedPreferences("CurioClock", MODE_PRIVATE);		
		SharedPreferences.Editor edit = prefs.edit();		
		edit.putBoolean("ShowDays", cb.isChecked());
		edit.commit();	
		this.UpdatePreview();	
	}

	public void HandleShowDate()
	{
		CheckBox cb = (CheckBox)findViewById(R.id.id_ST_cb_ShowDate);
		cb.toggle();

		// Commit...
		SharedPreferences prefs = getSharedPreferences("CurioClock", MODE_PRIVATE);		
		SharedPreferences.Editor edit = prefs.edit();		
		edit.putBoolean("ShowDate", cb.isChecked());
		edit.commit();	
		this.UpdatePreview();	
	}

	/**
	 * Stores the picked colour in both the preferences and the field, since AutoScaleTextViewText
	 * reads the field. The preview redraw is posted rather than run inline.
	 */
	@Override
	public void colorChanged(int color) 
	{
		SharedPreferences prefs = getSharedPreferences("CurioClock", MODE_PRIVATE);		
		SharedPreferences.Editor edit = prefs.edit();		
		edit.putInt("Color", color);
		edit.commit();
		this.color = color;

		LinearLayout ll_Allstuff = (LinearLayout)this.findViewById(R.id.id_ST_ll_AllStuff);
		ll_Allstuff.post(new Runnable(){ public void run(){UpdatePreview();}});
	}

	/**
	 * Only results with resultCode 1 are handled. Any other code, such as a cancelled dialog,
	 * leaves the preferences unchanged. Each branch reads its value from the returned extras, so
	 * data must not be null when resultCode is 1.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		super.onActivityResult(requestCode, resultCode, data);

		if(requestCode == REQUEST_CODE_FONT && resultCode == 1)
		{
			//Extract the Font Selected:
			int pos = data.getExtras().getInt("TypefaceIndex");
			String[] fonts = getResources().getStringArray(R.array.fontArray);

			// The dialog returns an index into R.array.fontArray. ".ttf" is appended to form both
			// the asset name and the stored "Font" value.
			typeface = Typeface.createFromAsset(getAssets(),fonts[pos] + ".ttf");

			//Store the select font...
			SharedPreferences prefs = getSharedPreferences("CurioClock", MODE_PRIVATE);		
			SharedPreferences.Editor edit = prefs.edit();		
			edit.putString("Font", fonts[pos] + ".ttf");
			edit.commit();	

			LinearLayout ll_Allstuff = (LinearLayout)this.findViewById(R.id.id_ST_ll_AllStuff);
			ll_Allstuff.post(new Runnable(){ public void run(){UpdatePreview();}});
		}

		else if(requestCode == REQUEST_CODE_BACKGROUND && resultCode == 1)
		{
			//Extract the background selected:
			backgroundIndex = data.getExtras().getInt("BackgroundIndex");

			//Store the selected BackgroundIndex...
			SharedPreferences prefs = getSharedPreferences("CurioClock", MODE_PRIVATE);		
			SharedPreferences.Editor edit = prefs.edit();		
			edit.putInt("BackgroundIndex", backgroundIndex);
			edit.commit();	

			String background_array[] = getResources().getStringArray(R.array.BackArray);

			LinearLayout ll_Allstuff = (LinearLayout)this.findViewById(R.id.id_ST_ll_AllStuff);

			// With -1 no colour is applied. Otherwise the BackArray entry is parsed with
			// Color.parseColor and used as this screen's background.
			if(backgroundIndex != -1)
			{	
				String myColor = background_array[backgroundIndex];
				ll_Allstuff.setBackgroundColor(Color.parseColor(myColor));
			}
		}
		else if(requestCode == REQUEST_CODE_CLOCK_STICK && resultCode == 1)
		{
			//Extract the position selected..
			String position = data.getExtras().getString("Stick");

			//Store the selected stickposition...
			SharedPreferences prefs = getSharedPreferences("CurioClock", MODE_PRIVATE);		
			SharedPreferences.Editor edit = prefs.edit();		
			edit.putString("Stick", position);
			edit.commit();	
		}
		else if(requestCode == REQUEST_CODE_WEATHER_UPDATE && resultCode == 1)
		{
			//Extract the time selected..
			String text = data.getExtras().getString("Time");

			//Store the selected Weatherupdate Time...
			SharedPreferences prefs = getSharedPreferences("CurioClock", MODE_PRIVATE);		
			SharedPreferences.Editor edit = prefs.edit();		
			edit.putString("WeatherTime", text);
			edit.commit();
		}
		else if(requestCode == REQUEST_CODE_LOCATION_UPDATE && resultCode == 1)
		{
			//Extract the time selected..
			String text = data.getExtras().getString("Time");

			//Store the selected LocationUpdate Time...
			SharedPreferences prefs = getSharedPreferences("CurioClock", MODE_PRIVATE);		
			SharedPreferences.Editor edit = prefs.edit();		
			edit.putString("LocationTime", text);
			edit.commit();
		}
		else if(requestCode == REQUEST_CODE_SNOOZE && resultCode == 1)
		{
			//Extract the number selected..
			String text = data.getExtras().getString("Number");

			//Store the Snooze Time...
			SharedPreferences prefs = getSharedPreferences("CurioClock", MODE_PRIVATE);		
			SharedPreferences.Editor edit = prefs.edit();		
			edit.putString("SnoozeTimer", text);
			edit.commit();
		}
		else if(requestCode == REQUEST_CODE_USE_LOCATION && resultCode == 1)
		{
			//Extract the location entered..
			String text = data.getExtras().getString("UseLoc");

			//Store the location to use...
			SharedPreferences prefs = getSharedPreferences("CurioClock", MODE_PRIVATE);		
			SharedPreferences.Editor edit = prefs.edit();		
			edit.putString("UseLoc", text);
			edit.commit();

			//Modify the text of radioButton...
			RadioButton rb = (RadioButton)findViewById(R.id.id_ST_rb_loc_use_this);
			// Html.fromHtml renders the entered location in italics after the fixed label.
			rb.setText(Html.fromHtml("Use this location: <i>" + text + "</i>"));
		}
		else if(requestCode == REQUEST_CODE_WORKDAYS && resultCode == 1)
		{
			//Extract the workdays selected..
			String text = data.getExtras().getString("Workdays");

			//Store the selected workdays..
			SharedPreferences prefs = getSharedPreferences("CurioClock", MODE_PRIVATE);		
			SharedPreferences.Editor edit = prefs.edit();		
			edit.putString("Workdays", text);
			edit.commit();
		}

	}

	/**
	 * Copies the stored options into the checkboxes, radio buttons and location controls. Every
	 * boolean defaults to true, "Format" to "12", "WeatherFormat" to "Celcius" and
	 * "LocationMethod" to "Automatic". The location-update row and button are enabled only in
	 * automatic mode.
	 */
	public void UpdateScreenFromPrefs()
	{

		SharedPreferences prefs = getSharedPreferences("CurioClock",MODE_PRIVATE);

		CheckBox cb = (CheckBox)findViewById(R.id.id_ST_cb_ShowDays);
		cb.setChecked(prefs.getBoolean("ShowDays", true));

		cb = (CheckBox)findViewById(R.id.id_ST_cb_ShowDate);
		cb.setChecked(prefs.getBoolean("ShowDate", true));

		cb = (CheckBox)findViewById(R.id.id_ST_cb_alarm_captcha);
		cb.setChecked(prefs.getBoolean("Captcha", true));

		cb = (CheckBox)findViewById(R.id.id_ST_cb_alarm_snooze);
		cb.setChecked(prefs.getBoolean("Snooze", true));

		cb = (CheckBox)findViewById(R.id.id_ST_cb_alarm_vibration);
		cb.setChecked(prefs.getBoolean("Vibration", true));

		cb = (CheckBox)findViewById(R.id.id_ST_cb_ShowSeconds);
		cb.setChecked(prefs.getBoolean("ShowSeconds", true));
		
		cb = (CheckBox)findViewById(R.id.id_ST_cb_AutoSnooze);
		cb.setChecked(prefs.getBoolean("AutoSnooze", true));
		
		cb = (CheckBox)findViewById(R.id.id_ST_cb_ShowWeather);
		cb.setChecked(prefs.getBoolean("ShowWeather", true));

		RadioButton rb = (RadioButton)findViewById(R.id.id_ST_rb_12hour);
		rb.setChecked((prefs.getString("Format", "12")).equals("12"));

		rb = (RadioButton)findViewById(R.id.id_ST_rb_24hour);
		rb.setChecked((prefs.getString("Format", "12")).equals("24"));

		rb = (RadioButton)findViewById(R.id.id_ST_rb_ShowWeatherCelcius);
		rb.setChecked((prefs.getString("WeatherFormat", "Celcius")).equals("Celcius"));

		rb = (RadioButton)findViewById(R.id.id_ST_rb_ShowWeatherFarenheight);
		rb.setChecked((prefs.getString("WeatherFormat", "Celcius")).equals("Farenheight"));

		rb = (RadioButton)findViewById(R.id.id_ST_rb_loc_allow_me);
		rb.setChecked((prefs.getString("LocationMethod", "Automatic")).equals("Automatic"));

		rb = (RadioButton)findViewById(R.id.id_ST_rb_loc_use_this);
		rb.setChecked((prefs.getString("LocationMethod", "Automatic")).equals("Manual"));
		rb.setText(Html.fromHtml("Use this location: <i>" + prefs.getString("LastLoc", "")+ "</i>"));

		RelativeLayout rl = (RelativeLayout)findViewById(R.id.id_ST_rl_update_locationsettings);
		rl.setEnabled((prefs.getString("LocationMethod", "Automatic")).equals("Automatic"));

		Button bt = (Button)findViewById(R.id.id_ST_bt_UpdateLocationNow);
		bt.setEnabled(((prefs.getString("LocationMethod", "Automatic")).equals("Automatic")) ? true : false);
	}

	/**
	 * Calendar.DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday. The row always starts at SAT
	 * and shows today in bold and underlined, so a Wednesday gives 4 and highlights WED. Because
	 * every value from 1 to 7 has a case, the method does not return null.
	 */
	public Spanned GetDay()
	{
		Calendar calendar = Calendar.getInstance();

		int day = calendar.get(Calendar.DAY_OF_WEEK);

		Spanned days = null;

		switch(day){
		case 1: days = (Html.fromHtml("SAT <b><u>SUN</u></b> MON TUE WED THU FRI"));break;
		case 2: days = (Html.fromHtml("SAT SUN <b><u>MON</u></b> TUE WED THU FRI"));break;
		case 3: days = (Html.fromHtml("SAT SUN MON <b><u>TUE</u></b> WED THU FRI"));break;
		case 4: days = (Html.fromHtml("SAT SUN MON TUE <b><u>WED</u></b> THU FRI"));break;
		case 5: days = (Html.fromHtml("SAT SUN MON TUE WED <b><u>THU</u></b> FRI"));break;
		case 6: days = (Html.fromHtml("SAT SUN MON TUE WED THU <b><u>FRI</u></b>"));break;
		case 7: days = (Html.fromHtml("<b><u>SAT</u></b> SUN MON TUE WED THU FRI"));break;
		}

		return days;
	}

	/**
	 * Applies the shared colour and typeface, then finds the largest whole text size whose
	 * single-line width and layout height both stay below the view's size. The loop applies a size
	 * before incrementing it. If size 10 is the first that does not fit, the loop exits with
	 * textsize at 11, and subtracting 2 gives 9, the last size that fit. On a view with zero width
	 * or height the loop never runs, and the size ends at 1 - 2 = -1.
	 */
	public void AutoScaleTextViewText(TextView tv)
	{
		tv.setTextColor(this.color);
		tv.setTypeface(typeface);

		float textsize = 1;

		tv.setSingleLine();

		int width  = tv.getWidth();
		int height = tv.getHeight();

		String s = tv.getText().toString();

		tv.setTextSize(textsize);
		int nwidth = (int)tv.getPaint().measureText(s);
		// StaticLayout wraps the text to the view width, so its height also grows once the text no
		// longer fits on one line.
		StaticLayout layout = new StaticLayout(s,tv.getPaint(),width,android.text.Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, false);
		int nheight = layout.getHeight();

		// Grow the text size until it no longer fits the view
		while(nwidth < width && nheight < height)
		{
			tv.setTextSize(textsize);		
			nwidth = (int)tv.getPaint().measureText(s);
			layout = new StaticLayout(s,tv.getPaint(),width,android.text.Layout.Alignment.ALIGN_NORMAL, 1.1f, 0.0f, false);
			nheight = layout.getHeight();

			textsize = textsize + 1;
		}

		textsize = textsize - 2;	
		tv.setTextSize(textsize);
	}

	/**
	 * Builds zero-padded time parts and shows or hides each part of the preview according to the
	 * stored options. It also sets the Show Seconds and Show Weather checkboxes to match the
	 * preferences.
	 */
	public void UpdatePreview() 
	{
		String Hour;
		String Minute;
		String Second;
		String Date;

		//First get the system time...
		Calendar calendar = Calendar.getInstance();

		Date date = calendar.getTime();

		// Formats the date as a two-digit day, an abbreviated month name and a four-digit year.
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd MMM, yyyy");
		Date = simpleDateFormat.format(date);

		int hour = calendar.get(Calendar.HOUR_OF_DAY);
		int min = calendar.get(Calendar.MINUTE);
		int sec = calendar.get(Calendar.SECOND);

		// Pads to two digits, so 9:05:07 becomes "09", "05" and "07". In 12-hour mode the hour is
		// rebuilt below.
		if(hour < 10)
			Hour = "0" + hour;
		else
			Hour = "" + hour;

		if(min < 10)
			Minute = "0" + min;
		else
			Minute = "" + min; 

		if(sec < 10)
			Second = "0"+sec;
		else
			Second	=""+sec; 

		//Now we have these values ready, time to fill them up on screen...
		//Show seconds...

		SharedPreferences prefs = this.getSharedPreferences("CurioClock", MODE_PRIVATE);
		CheckBox cb = (CheckBox)findViewById(R.id.id_ST_cb_ShowSeconds);
		LinearLayout ll = (LinearLayout)findViewById(R.id.id_ST_ll_AMPMSeconds);

		TextView tv = (TextView)findViewById(R.id.id_ST_tv_Digital_Clock_second);

		//Seconds
		if(prefs.getBoolean("ShowSeconds", true))
		{
			// Re-syncs the checkbox with the stored value in case it was changed somewhere other
			// than the row tap.
			cb.setChecked(true);//We are checking it
			ll.setVisibility(View.VISIBLE);
			tv.setVisibility(View.VISIBLE);
			tv.setText(Second);

			this.AutoScaleTextViewText(tv);

			TextView tv1 = (TextView)findViewById(R.id.id_ST_tv_Digital_Clock_second_dots);
			tv1.setVisibility(View.VISIBLE);

			this.AutoScaleTextViewText(tv1);
		}
		else
		{
			cb.setChecked(false);
			tv.setVisibility(View.INVISIBLE);

			//Handle the dots..
			TextView tv1 = (TextView)findViewById(R.id.id_ST_tv_Digital_Clock_second_dots);
			tv1.setVisibility(View.INVISIBLE);

			// With seconds hidden, the shared AM/PM-and-seconds container still holds AM/PM in
			// 12-hour mode. In 24-hour mode it has nothing to show, so it is removed from the
			// layout.
			if((prefs.getString("Format", "12")).equals("24"))
			{
				ll.setVisibility(View.GONE);
				tv1.setVisibility(View.GONE);
			}
		}

		//Minute
		TextView tv1 = (TextView)findViewById(R.id.id_ST_tv_Digital_Clock_minute);

		tv1.setText(Minute);
		final TextView tv_min = tv1;
		// Scaling is posted so it runs after the current pass, as is done for the hour below.
		tv1.post(new Runnable(){ public void run(){AutoScaleTextViewText(tv_min);}});

		//Minute Dot
		tv1 = (TextView)findViewById(R.id.id_ST_tv_Digital_Clock_minute_dots);
		this.AutoScaleTextViewText(tv1);

		//Hour...
		tv = (TextView)findViewById(R.id.id_ST_tv_Digital_Clock_hour);
		String format = prefs.getString("Format", "12");

		if(format.equals("12"))
		{
			// Calendar.HOUR runs 0 to 11, so noon and midnight read 0 and are shown as 12.
			hour = calendar.get(Calendar.HOUR);
			if(hour == 0) hour = 12;

			if(hour < 10)
				Hour = "0" + hour;
			else
				Hour = "" + hour; 

			tv.setText(Hour);
			final TextView tv_hour = tv;
			tv.post(new Runnable(){public void run(){AutoScaleTextViewText(tv_hour);}});

			// Calendar.AM_PM is 0 before noon and 1 after, so 13:30 gives 1 and the PM label is
			// made bold.
			int isAM = calendar.get(Calendar.AM_PM);

			//am...
			if(isAM == 0)
			{
				//It's am..
				tv = (TextView)findViewById(R.id.id_ST_tv_Digital_Clock_AM);
				// Bold after the restyle, which sets the plain typeface.
				this.AutoScaleTextViewText(tv);
				tv.setTypeface(typeface, Typeface.BOLD);

				tv = (TextView)findViewById(R.id.id_ST_tv_Digital_Clock_PM);
				this.AutoScaleTextViewText(tv);
			}
			else
			{
				//pm
				tv = (TextView)findViewById(R.id.id_ST_tv_Digital_Clock_PM);
				this.AutoScaleTextViewText(tv);
				tv.setTypeface(typeface, Typeface.BOLD);

				tv = (TextView)findViewById(R.id.id_ST_tv_Digital_Clock_AM);
				this.AutoScaleTextViewText(tv);
			}

			// The 12-hour branch always shows the container, because it holds the AM/PM labels
			// even when seconds are hidden.
			ll.setVisibility(View.VISIBLE);

			//Handle the show seconds
			LinearLayout ll1 = (LinearLayout)findViewById(R.id.id_ST_ll_AMPM);
			ll1.setVisibility(View.VISIBLE);
		}
		else //24 format
		{

			tv.setText(Hour);
			final TextView tv_hour = tv;
			tv.post(new Runnable(){public void run(){AutoScaleTextViewText(tv_hour);}});

			if(prefs.getBoolean("ShowSeconds", true))
				ll.setVisibility(View.VISIBLE);
			else
				ll.setVisibility(View.GONE);

			ll = (LinearLayout)findViewById(R.id.id_ST_ll_AMPM);
			// INVISIBLE keeps the AM/PM space in the layout, so the clock keeps its position in
			// 24-hour mode.
			ll.setVisibility(View.INVISIBLE);
		}

		//Date
		tv = (TextView)findViewById(R.id.id_ST_tv_date);

		if(prefs.getBoolean("ShowDate", true))
		{
			tv.setVisibility(View.VISIBLE);	 									   
			tv.setText(Date);

			//Autoscale the text as required...
			this.AutoScaleTextViewText(tv);
		}
		else
			tv.setVisibility(View.INVISIBLE);

		//Days
		tv = (TextView)findViewById(R.id.id_ST_tv_days);

		if(prefs.getBoolean("ShowDays", true))
		{
			tv.setVisibility(View.VISIBLE);
			tv.setText(GetDay());

			this.AutoScaleTextViewText(tv);
		}
		else
			tv.setVisibility(View.INVISIBLE);

		//Handle the checkbox for show weather...
		cb = (CheckBox)findViewById(R.id.id_ST_cb_ShowWeather);

		//Handle the LinearLayout of Weather
		ll = (LinearLayout)findViewById(R.id.id_ST_ll_Weather);

		// When weather is shown, the weather line is refreshed and its controls are enabled. The
		// location button and row are enabled only in "Automatic" mode. When weather is hidden,
		// every weather and location control is disabled.
		if(prefs.getBoolean("ShowWeather", true))
		{			
			ll.setVisibility(View.VISIBLE);
			cb.setChecked(true);

			//Update the values on screen..
			UpdateLocationNWeatherOnScreen();

			//Show update weather button
			Button bt = (Button)findViewById(R.id.id_ST_bt_UpdateWeatherNow);
			bt.setEnabled(true);

			//Button for location
			bt = (Button)findViewById(R.id.id_ST_bt_UpdateLocationNow);
			bt.setEnabled(((prefs.getString("LocationMethod", "Automatic")).equals("Automatic")) ? true : false);

			//RelativeLayout for weather update
			RelativeLayout rl = (RelativeLayout)findViewById(R.id.id_ST_rl_update_weathersettings);
			rl.setEnabled(true);

			//RelativeLayout for Automatic Selection
			rl = (RelativeLayout)findViewById(R.id.id_ST_rl_update_locationsettings);
			rl.setEnabled((prefs.getString("LocationMethod", "Automatic")).equals("Automatic"));

			//RadioButton 1
			RadioButton rb = (RadioButton)findViewById(R.id.id_ST_rb_loc_allow_me);
			rb.setEnabled(true);

			//RadioButton 2
			rb = (RadioButton)findViewById(R.id.id_ST_rb_loc_use_this);
			rb.setEnabled(true);

			//RadioButton 3
			rb = (RadioButton)findViewById(R.id.id_ST_rb_ShowWeatherCelcius);
			rb.setEnabled(true);

			//RadioButton 4
			rb = (RadioButton)findViewById(R.id.id_ST_rb_ShowWeatherFarenheight);
			rb.setEnabled(true);
		}
		else
		{
			ll.setVisibility(View.INVISIBLE);
			cb.setChecked(false);

			//Show update weather button
			Button bt = (Button)findViewById(R.id.id_ST_bt_UpdateWeatherNow);
			bt.setEnabled(false);

			//Button for location
			bt = (Button)findViewById(R.id.id_ST_bt_UpdateLocationNow);
			bt.setEnabled(false);

			//RelativeLayout for weather update
			RelativeLayout rl = (RelativeLayout)findViewById(R.id.id_ST_rl_update_weathersettings);
			rl.setEnabled(false);

			//RelativeLayout for Automatic Selection
			rl = (RelativeLayout)findViewById(R.id.id_ST_rl_update_locationsettings);
			rl.setEnabled(false);

			//RadioButton 1
			RadioButton rb = (RadioButton)findViewById(R.id.id_ST_rb_loc_allow_me);
			rb.setEnabled(false);

			//RadioButton 2
			rb = (RadioButton)findViewById(R.id.id_ST_rb_loc_use_this);
			rb.setEnabled(false);

			//RadioButton 3
			rb = (RadioButton)findViewById(R.id.id_ST_rb_ShowWeatherCelcius);
			rb.setEnabled(false);

			//RadioButton 4
			rb = (RadioButton)findViewById(R.id.id_ST_rb_ShowWeatherFarenheight);
			rb.setEnabled(false);
		}
		
	}

	/**
	 * The superclass call finishes the activity. The icons are then written, the flag cleared and
	 * the widget told to redraw.
	 */
	@Override
	public void onBackPressed() 
	{
		super.onBackPressed();
		
		this.GetSettingIconFromDrawable();
		
		SharedPreferences prefs = getSharedPreferences("CurioClock", MODE_PRIVATE);		
		SharedPreferences.Editor edit = prefs.edit();		
		edit.putBoolean("Settings", false);
		edit.commit();	

		//broadcast, to update the widget...
		sendBroadcast(new Intent("WidgetTestUpdate"));
	}

	/**
	 * mColors holds one entry, so floor(random() * 1) is always 0 and every icon is tinted with
	 * the current colour. MULTIPLY scales each pixel's channels by the colour's, so white areas
	 * take the colour and black areas stay black.
	 */
	private void GetSettingIconFromDrawable() 
	{
		int mColors[] = {this.color};

		Drawable bitmapOrg = getResources().getDrawable(R.drawable.setting_icon);
		Drawable bitmapOrg1 = getResources().getDrawable(R.drawable.alarm_icon);
		Drawable bitmapOrg2 = getResources().getDrawable(R.drawable.alarm_icon);
		Drawable bitmapOrg3 = getResources().getDrawable(R.drawable.add_icon);
		Drawable bitmapOrg4 = getResources().getDrawable(R.drawable.cloudy);
		
		int mColor = (int)Math.floor(Math.random()*mColors.length);

		bitmapOrg.setColorFilter(mColors[mColor], PorterDuff.Mode.MULTIPLY);
		bitmapOrg1.setColorFilter(mColors[mColor], PorterDuff.Mode.MULTIPLY);
		bitmapOrg2.setColorFilter(mColors[mColor], PorterDuff.Mode.MULTIPLY);
		bitmapOrg3.setColorFilter(mColors[mColor], PorterDuff.Mode.MULTIPLY);
		bitmapOrg4.setColorFilter(mColors[mColor], PorterDuff.Mode.MULTIPLY);

		// Each call overwrites the file of that name in the app's private storage with the newly
		// tinted icon.
		this.SaveSettingsIconAsBitmap(bitmapOrg, "settings.png");
		this.SaveSettingsIconAsBitmap(bitmapOrg1, "alarmplus.png");
		this.SaveSettingsIconAsBitmap(bitmapOrg1, "alarm.png");
		this.SaveSettingsIconAsBitmap(bitmapOrg3, "add.png");
		this.SaveSettingsIconAsBitmap(bitmapOrg4, "cloudy.png");
	}

	/**
	 * Renders the drawable at its intrinsic size into an ARGB_8888 bitmap and saves it as a PNG. A
	 * drawable without an intrinsic size reports -1, which makes createBitmap throw. The exception
	 * is printed, no file is written, and null is returned. Callers ignore the returned bitmap.
	 */
	private Bitmap SaveSettingsIconAsBitmap(Drawable settingsImage, String Filename) 
	{
		Bitmap bitmap = null;

		try
		{
			bitmap = Bitmap.createBitmap(settingsImage.getIntrinsicWidth(), settingsImage.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(bitmap);
			settingsImage.setBounds(0,0, canvas.getWidth(), canvas.getHeight());
			settingsImage.draw(canvas);

			SaveBitmapToFile(bitmap, Filename);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		return bitmap;
	}
	
	/**
	 * Opening with MODE_PRIVATE replaces any existing file of that name. PNG is lossless, so the
	 * quality value of 100 does not change the output. Errors are printed and otherwise ignored.
	 */
	private void SaveBitmapToFile(Bitmap bmp, String Filename)
	{
		try 
		{   
			FileOutputStream out = this.openFileOutput(Filename, Context.MODE_PRIVATE);
			bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.flush();
			out.close();
			
		} 
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Runs when the user leaves with Home or a similar action instead of Back. It clears the flag
	 * and asks the widget to redraw in the same way onBackPressed does, but without writing the
	 * icons.
	 */
	@Override
	protected void onUserLeaveHint() 
	{
		super.onUserLeaveHint();
		
		SharedPreferences prefs = getSharedPreferences("CurioClock", MODE_PRIVATE);		
		SharedPreferences.Editor edit = prefs.edit();		
		edit.putBoolean("Settings", false);
		edit.commit();	

		//broadcast, to update the widget...
		sendBroadcast(new Intent("WidgetTestUpdate"));
	}
}
