/*
 * Runs as a small untitled picker that the "Type" string extra of the launching intent turns into
 * one of several screens: font, background color, orientation, refresh interval, location text,
 * workdays or a 1–30 number. Each setup method reads the current value from the app's private
 * shared preferences, marks it in the views and registers this activity as the click listener.
 * onClick sends each click, by view id, to a handler that puts the choice in a Bundle, calls
 * setResult(1, intent) and finishes, or uses code 0 for an empty or disabled choice. The field
 * Type is the only state kept between setup and the click handlers, and some handlers also write
 * preferences directly.
 */
package com.ZenmeLor.DAClock.Dialogs;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.ZenmeLor.DAClock.Activities.DigitalClock;
import com.ZenmeLor.DAClock.R;
import com.ZenmeLor.wheel.widget.WheelView;
import com.ZenmeLor.wheel.widget.adapters.NumericWheelAdapter;

import java.util.Calendar;

public class MyDialog extends Activity implements OnClickListener{

	/**
	 * Set only for "Weather" and "Location" and empty otherwise. HandleUpdateThing,
	 * HandleTimeRefreshThing and HandleTimeChange read it to choose between the weather and
	 * location refresh flags.
	 */
	String Type = "";
	
	/**
	 * The launching intent must carry extras with a "Type" string. A type that matches no branch
	 * sets no content view, leaving an empty window.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Bundle extras = getIntent().getExtras();
		String type = extras.getString("Type");
		
		if(type.equals("Font")) HandleFontThing();
		else if(type.equals("Background")) HandleBackgroundThing();
		else if(type.equals("Stick")) HandleStickThing();
		else if(type.equals("Weather") || type.equals("Location")) {
			// Must be assigned before HandleUpdateThing, because that method branches on this
			// field rather than on its parameter when it reads the refresh flag.
			Type = type;
			HandleUpdateThing(type);
		}
		else if(type.equals("UseLocation")) HandleUseLocationThing();
		else if(type.equals("Workdays")) HandleWorkdaysThing();
		else if(type.equals("Snooze") || type.equals("Sensitivity")) HandleNumberPickerThing(type);
	}
	
	/**
	 * Snooze reads "SnoozeTimer" and Sensitivity reads "FlashlightSensitivity", both stored as
	 * strings with default "1". A stored value that is not an integer makes Integer.parseInt throw
	 * NumberFormatException.
	 */
	public void HandleNumberPickerThing(String type) {
		// requestWindowFeature must run before setContentView, because the platform refuses window
		// features once content has been added. Every setup method keeps this order.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.select_number_picker);
		
		WheelView v = (WheelView)findViewById(R.id.numberpicker);
		// The wheel shows 1 to 30, so the stored number sits at position number - 1, and
		// HandleNumberChangeThing returns the number shown, position + 1.
		v.setViewAdapter(new NumericWheelAdapter(getApplicationContext(), 1, 30));
		
		int index = 0;
		if(type.equals("Snooze")) index = Integer.parseInt(getSharedPreferences("CurioClock", MODE_PRIVATE).getString("SnoozeTimer", "1"));
		else index = Integer.parseInt(getSharedPreferences("CurioClock", MODE_PRIVATE).getString("FlashlightSensitivity", "1"));
		
		// Example: a stored "5" gives index 5 and item 4, and the wheel shows 5.
		v.setCurrentItem(index - 1);
		
		Button bt = (Button) findViewById(R.id.id_bt_NP_Ok);
		bt.setOnClickListener(this);
		
		TextView tv = (TextView) findViewById(R.id.id_tv_Title);
		if(type.equals("Snooze")) tv.setText("Set time in minutes:");
		else tv.setText("Set shake level:");
	}
	
	/**
	 * Runs from the OK button. It writes no preferences itself. Example: item 9 returns "10".
	 */
	public void HandleNumberChangeThing() {
		WheelView v = (WheelView)findViewById(R.id.numberpicker);
		// The number shown is returned as a string under "Number".
		String number = "" + (v.getCurrentItem() + 1);
		Intent intent = new Intent();
		Bundle b = new Bundle();
		b.putString("Number", number);
		intent.putExtras(b);
		setResult(1, intent);
		
		finish();
	}
	
	/**
	 * Workdays are stored as three-letter codes separated by spaces, such as "MON TUE". An empty
	 * stored value splits into one empty token that matches no code, so every box keeps the state
	 * the layout gives it. Repeated or unknown tokens do no harm.
	 */
	public void HandleWorkdaysThing() {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.select_workdays);
		
		String[] arr_workDays = getSharedPreferences("CurioClock", MODE_PRIVATE).getString("Workdays", "").split(" ");
		for(int i=0; i<arr_workDays.length; ++i) {
			if(arr_workDays[i].equals("SUN")) {
				CheckBox cb = (CheckBox) findViewById(R.id.id_cb_sunday);
				cb.setChecked(true);
			}
			if(arr_workDays[i].equals("MON")) {
				CheckBox cb = (CheckBox) findViewById(R.id.id_cb_monday);
				cb.setChecked(true);
			}
			if(arr_workDays[i].equals("TUE")) {
				CheckBox cb = (CheckBox) findViewById(R.id.id_cb_tuesday);
				cb.setChecked(true);
			}
			if(arr_workDays[i].equals("WED")) {
				CheckBox cb = (CheckBox) findViewById(R.id.id_cb_wednesday);
				cb.setChecked(true);
			}
			if(arr_workDays[i].equals("THU")) {
				CheckBox cb = (CheckBox) findViewById(R.id.id_cb_thursday);
				cb.setChecked(true);
			}
			if(arr_workDays[i].equals("FRI")) {
				CheckBox cb = (CheckBox) findViewById(R.id.id_cb_friday);
				cb.setChecked(true);
			}
			if(arr_workDays[i].equals("SAT")) {
				CheckBox cb = (CheckBox) findViewById(R.id.id_cb_saturday);
				cb.setChecked(true);
			}
		}
		
		// Each day row below sends its click to HandleWorkdaysClick, which toggles that day's box.
		// Nothing is returned until OK.
		Button bt = (Button) findViewById(R.id.id_bt_Workdays_Ok);
		bt.setOnClickListener(this);
		
		RelativeLayout rl = (RelativeLayout) findViewById(R.id.id_rl_saturday);
		rl.setOnClickListener(this);
		
		RelativeLayout rl1 = (RelativeLayout) findViewById(R.id.id_rl_sunday);
		rl1.setOnClickListener(this);
		
		RelativeLayout rl2 = (RelativeLayout) findViewById(R.id.id_rl_monday);
		rl2.setOnClickListener(this);
		
		RelativeLayout rl3 = (RelativeLayout) findViewById(R.id.id_rl_tuesday);
		rl3.setOnClickListener(this);
		
		RelativeLayout rl4 = (RelativeLayout) findViewById(R.id.id_rl_wednesday);
		rl4.setOnClickListener(this);
		
		RelativeLayout rl5 = (RelativeLayout) findViewById(R.id.id_rl_thursday);
		rl5.setOnClickListener(this);
		
		RelativeLayout rl6 = (RelativeLayout) findViewById(R.id.id_rl_friday);
		rl6.setOnClickListener(this);
	}
	
	/**
	 * Fills the field with the last location saved by HandleLocChange under "LastLoc", or leaves
	 * it empty the first time.
	 */
	public void HandleUseLocationThing() {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.select_location);
		
		String text = getSharedPreferences("CurioClock", MODE_PRIVATE).getString("LastLoc", "");
		EditText et = (EditText) findViewById(R.id.id_et_UseLocation);
		et.setText(text);
		
		Button bt = (Button) findViewById(R.id.id_bt_Loc_Ok);
		bt.setOnClickListener(this);
	}
	
	/**
	 * Reads the stored interval in minutes, default "30", and checks the matching radio button. A
	 * value outside the seven known strings leaves the group as the layout sets it.
	 * HandleTimeChange maps button labels back to these same strings.
	 */
	public void HandleUpdateThing(String type) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.select_time);
		
		String s = type.equals("Weather")?"WeatherTime":"LocationTime";
		String text = getSharedPreferences("CurioClock", MODE_PRIVATE).getString(s, "30");
		if(text.equals("30")) {
			RadioButton rb = (RadioButton) findViewById(R.id.id_rb_halfhour);
			rb.setChecked(true);
		}
		else if(text.equals("60")) {
			RadioButton rb = (RadioButton) findViewById(R.id.id_rb_onehour);
			rb.setChecked(true);
		}
		else if(text.equals("120")) {
			RadioButton rb = (RadioButton) findViewById(R.id.id_rb_twohour);
			rb.setChecked(true);
		}
		else if(text.equals("360")) {
			RadioButton rb = (RadioButton) findViewById(R.id.id_rb_sixhour);
			rb.setChecked(true);
		}
		else if(text.equals("720")) {
			RadioButton rb = (RadioButton) findViewById(R.id.id_rb_tvelvehour);
			rb.setChecked(true);
		}
		else if(text.equals("1440")) {
			RadioButton rb = (RadioButton) findViewById(R.id.id_rb_twentyfourhour);
			rb.setChecked(true);
		}
		else if(text.equals("10080")) {
			RadioButton rb = (RadioButton) findViewById(R.id.id_rb_oneweek);
			rb.setChecked(true);
		}
		
		// When the saved flag is false, cb.isChecked() is false too, so all seven buttons are
		// disabled. They stay disabled until HandleTimeRefreshThing turns the flag back on. The
		// flag defaults to true.
		if(Type.equals("Weather")) {
			boolean bl = getSharedPreferences("CurioClock", MODE_PRIVATE).getBoolean("WeatherRefresh", true);
			CheckBox cb = (CheckBox) findViewById(R.id.id_cb_AutoRefresh);
			cb.setChecked(bl);
			if(!bl) {
				RadioButton rb = (RadioButton) findViewById(R.id.id_rb_halfhour);
				rb.setEnabled(cb.isChecked());
				RadioButton rb1 = (RadioButton) findViewById(R.id.id_rb_onehour);
				rb1.setEnabled(cb.isChecked());
				RadioButton rb2 = (RadioButton) findViewById(R.id.id_rb_twohour);
				rb2.setEnabled(cb.isChecked());
				RadioButton rb3 = (RadioButton) findViewById(R.id.id_rb_sixhour);
				rb3.setEnabled(cb.isChecked());
				RadioButton rb4 = (RadioButton) findViewById(R.id.id_rb_tvelvehour);
				rb4.setEnabled(cb.isChecked());
				RadioButton rb5 = (RadioButton) findViewById(R.id.id_rb_twentyfourhour);
				rb5.setEnabled(cb.isChecked());
				RadioButton rb6 = (RadioButton) findViewById(R.id.id_rb_oneweek);
				rb6.setEnabled(cb.isChecked());
			}
		}
		else {
			boolean bl = getSharedPreferences("CurioClock", MODE_PRIVATE).getBoolean("LocationRefresh", true);
			CheckBox cb = (CheckBox) findViewById(R.id.id_cb_AutoRefresh);
			cb.setChecked(bl);
			if(!bl) {
				RadioButton rb = (RadioButton) findViewById(R.id.id_rb_halfhour);
				rb.setEnabled(cb.isChecked());
				RadioButton rb1 = (RadioButton) findViewById(R.id.id_rb_onehour);
				rb1.setEnabled(cb.isChecked());
				RadioButton rb2 = (RadioButton) findViewById(R.id.id_rb_twohour);
				rb2.setEnabled(cb.isChecked());
				RadioButton rb3 = (RadioButton) findViewById(R.id.id_rb_sixhour);
				rb3.setEnabled(cb.isChecked());
				RadioButton rb4 = (RadioButton) findViewById(R.id.id_rb_tvelvehour);
				rb4.setEnabled(cb.isChecked());
				RadioButton rb5 = (RadioButton) findViewById(R.id.id_rb_twentyfourhour);
				rb5.setEnabled(cb.isChecked());
				RadioButton rb6 = (RadioButton) findViewById(R.id.id_rb_oneweek);
				rb6.setEnabled(cb.isChecked());
			}
		}
		
		// A tap on the whole auto-refresh row goes to HandleTimeRefreshThing, which toggles the
		// box and saves the flag at once.
		RelativeLayout rl = (RelativeLayout) findViewById(R.id.id_rl_time_automaticrefresh);
		rl.setOnClickListener(this);
		
		Button bt = (Button) findViewById(R.id.id_bt_Time_Ok);
		bt.setOnClickListener(this);
	}
	
	/**
	 * Offers two boxes for portrait and landscape. They are kept opposite by the row clicks in
	 * onClick, and HandleStickChange returns whichever one is checked.
	 */
	public void HandleStickThing() {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.select_stick);

		CheckBox cb = (CheckBox) findViewById(R.id.id_cb_Portrait);
		SharedPreferences prefs = getSharedPreferences("CurioClock", MODE_PRIVATE);
		// The stored value is compared with "Portrait" as HandleStickChange stores it, and the
		// default also counts as portrait. A value that is neither leaves both boxes as the layout
		// set them.
		if(prefs.getString("Stick", "Portrait").equals("Portrait")) {
			cb.setChecked(true);
			cb = (CheckBox) findViewById(R.id.id_cb_Landscape);
			cb.setChecked(false);
		}
		else if(prefs.getString("Stick", "Potrait").equals("Landscape")) {
			cb.setChecked(false);
			CheckBox cb1 = (CheckBox) findViewById(R.id.id_cb_Landscape);
			cb1.setChecked(true);
		}

		// Both rows lead to the same onClick case, which toggles both boxes. A tap on either row
		// swaps the choice as long as the boxes start opposite.
		RelativeLayout rl = (RelativeLayout) findViewById(R.id.id_rl_clock_portrait);
		rl.setOnClickListener(this);
		RelativeLayout rl1 = (RelativeLayout) findViewById(R.id.id_rl_clock_landscape);
		rl1.setOnClickListener(this);

		Button bt = (Button) findViewById(R.id.id_bt_Stick_Ok);
		bt.setOnClickListener(this);
	}
	
	/**
	 * Builds one row per name in fontArray. Each row previews the current time drawn in that font,
	 * which is loaded from assets as name + ".ttf". The stored "Font" preference holds the full
	 * file name, and its row gets the selected mark.
	 */
	public void HandleFontThing() {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.select_layout);

		TextView tv_Title = (TextView) findViewById(R.id.id_tv_Title);
		tv_Title.setText("Choose font style");

		Calendar calendar = Calendar.getInstance();
		int hour = calendar.get(Calendar.HOUR_OF_DAY);
		int min = calendar.get(Calendar.MINUTE);
		String Hour="", Min="", CurrTime="";
		// Pads to two digits on a 24-hour clock. For example, 9:05 becomes "09:05" and 21:30
		// becomes "21:30".
		if(hour < 10) Hour = "0"+hour;
		else Hour = ""+hour;
		if(min < 10) Min = "0"+min;
		else Min = ""+min;
		CurrTime = Hour+":"+Min;
		
		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);

		TextView tv;
		LinearLayout ll_Container = (LinearLayout) findViewById(R.id.id_ll_Container);
		String[] font_array = getResources().getStringArray(R.array.fontArray);
		final int size = font_array.length;
		String selectedfont = getSharedPreferences("CurioClock", MODE_PRIVATE).getString("Font", "DS-DIGI.ttf");
		// Stays 0 when no font name matches the stored one, so the scroll below then targets the
		// first row.
		int selectedindex = 0;
		for(int i=0; i<size; ++i) {
			View view = inflater.inflate(R.layout.row_font, null);
			
			Typeface typeface = Typeface.createFromAsset(getAssets(),font_array[i]+".ttf");
			tv = (TextView) view.findViewById(R.id.id_tv);
			
			if(selectedfont.equals(font_array[i]+".ttf")) {
				ImageView iv = (ImageView) view.findViewById(R.id.id_iv_selected); 
				iv.setVisibility(View.VISIBLE);
				selectedindex = i;
			}
			
			// In the free version every row after the first shows the lock icon. A click on one of
			// those rows shows a Toast and returns nothing.
			if(i > 0) {
				if(DigitalClock.FreeVersion) {
					ImageView iv_Selected = (ImageView) view.findViewById(R.id.id_iv_locked);
					iv_Selected.setVisibility(ImageView.VISIBLE);
				}
			}
			
			// Copied into a final local because the anonymous listener can only capture final
			// locals, and the changing loop counter cannot be captured.
			final int position = i;
			view.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					if(DigitalClock.FreeVersion) {
						if(position <= 0) {
							// The result is the row's index in fontArray under "TypefaceIndex",
							// not the font file name.
							Bundle b = new Bundle();
							b.putInt("TypefaceIndex", position);
							Intent intent = new Intent();
							intent.putExtras(b);

							setResult(1, intent);

							finish();
						}
						else Toast.makeText(getApplicationContext(), "Action not allowed in Free version.", Toast.LENGTH_LONG).show();
					}
					else {
						Bundle b = new Bundle();
						b.putInt("TypefaceIndex", position);
						Intent intent = new Intent();
						intent.putExtras(b);

						setResult(1, intent);

						finish();
					}
				}
			});

			tv.setText(CurrTime);
			tv.setTextSize(30);
			tv.setSingleLine();
			tv.setTypeface(typeface);

			ll_Container.addView(view);
		}

		// The selected index and its row view are made final so the posted Runnable can capture
		// them.
		final int z = selectedindex;

		// Scroll so the currently selected font row is visible
		final ScrollView scrollview = (ScrollView) findViewById(R.id.id_sv_Scroller);
		final View view = ll_Container.getChildAt(z);
		// post delays the scroll until after layout. Before layout getTop would still be 0. The
		// offset keeps the row 100 pixels below the top; for example, a row at 640 scrolls the
		// view by 540.
		scrollview.post(new Runnable() { 
			public void run() { 
				scrollview.scrollBy(0, view.getTop()-100);
			} 
		});
	}

	/**
	 * BackArray holds color strings that Color.parseColor turns into swatches, and it throws
	 * IllegalArgumentException for a string it cannot parse. The current choice is the int
	 * "BackgroundIndex", default 0, which is also the key of the returned result.
	 */
	public void HandleBackgroundThing() {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.select_layout);

		TextView tv_Title = (TextView) findViewById(R.id.id_tv_Title);
		tv_Title.setText("Select background");

		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);

		ImageView iv;
		LinearLayout ll_Container = (LinearLayout) findViewById(R.id.id_ll_Container);
		String[] background_array = getResources().getStringArray(R.array.BackArray);
		final int size = background_array.length;
		int selectedIndex = getSharedPreferences("CurioClock", MODE_PRIVATE).getInt("BackgroundIndex", 0);

		for(int i=0; i<size; ++i) {
			View view = inflater.inflate(R.layout.row_background, null);

			iv = (ImageView) view.findViewById(R.id.id_iv);

			String myColor = background_array[i];
			iv.setBackgroundColor(Color.parseColor(myColor));
			
			if(selectedIndex == i) {
				ImageView iv_Selected = (ImageView) view.findViewById(R.id.id_iv_selected);
				iv_Selected.setVisibility(ImageView.VISIBLE);
			}
			
			// In the free version rows 0 to 3 are open and later rows show the lock. The click
			// check on position <= 3 below must use the same bound.
			if(i > 3) {
				if(DigitalClock.FreeVersion) {
					ImageView iv_Selected = (ImageView) view.findViewById(R.id.id_iv_locked);
					iv_Selected.setVisibility(ImageView.VISIBLE);
				}
			}
			
			final int position = i;
			view.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					if(DigitalClock.FreeVersion) {
						if(position <= 3) {
							Bundle b = new Bundle();
							
							b.putInt("BackgroundIndex", position);
							Intent intent = new Intent();
							intent.putExtras(b);
							setResult(1, intent);
							finish();
						}
						else Toast.makeText(getApplicationContext(), "Action not allowed in Free version.", Toast.LENGTH_LONG).show();
					}
					else {
						Bundle b = new Bundle();
						
						b.putInt("BackgroundIndex", position);
						Intent intent = new Intent();
						intent.putExtras(b);
						setResult(1, intent);
						finish();
					}
				}
			});

			ll_Container.addView(view);
		}
	}

	/**
	 * Decodes the resource and keeps only its top 100 pixel rows at full width. If the image is
	 * shorter than 100 pixels, createBitmap throws and the uncropped bitmap from the first step is
	 * returned. If decoding yields null, the catch returns null.
	 */
	public Bitmap GetBackground(int id) {
		Bitmap bitmap = null;
		BitmapFactory.Options opts = new BitmapFactory.Options();

		try {
			bitmap = BitmapFactory.decodeResource(getResources(), id, opts);
			bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), 100);
		}
		catch(OutOfMemoryError e) { e.printStackTrace(); }
		catch(Exception e) { e.printStackTrace(); }

		return bitmap;
	}

	/**
	 * A new ARGB_8888 bitmap starts with every pixel fully transparent, so "Transparent" skips
	 * painting. Other names are lowercased and filled across all 200x50 pixels, and a name
	 * Color.parseColor does not know throws IllegalArgumentException.
	 */
	public Bitmap GetBitmap(String type) {
		Bitmap bitmap = Bitmap.createBitmap(200, 50, Bitmap.Config.ARGB_8888);

		if(!type.equals("Transparent")) {
			Canvas canvas = new Canvas(bitmap);

			Paint paint = new Paint();
			paint.setColor(Color.parseColor(type.toLowerCase()));
			canvas.drawPaint(paint);
		}

		return bitmap;
	}

	/**
	 * Only views registered by the setup methods arrive here. The font and background rows use
	 * their own anonymous listeners instead.
	 */
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.id_bt_Loc_Ok:
			HandleLocChange();
			break;

		case R.id.id_bt_NP_Ok:
			HandleNumberChangeThing();
			break;
			
		// Both boxes are toggled together, so exactly one stays checked when they start opposite.
		// If neither was set from preferences, they keep whatever state the layout gave them.
		case R.id.id_rl_clock_portrait:
		case R.id.id_rl_clock_landscape:
			CheckBox cb = (CheckBox) findViewById(R.id.id_cb_Portrait);
			cb.toggle();
			CheckBox cb1 = (CheckBox) findViewById(R.id.id_cb_Landscape);
			cb1.toggle();
			break;

		case R.id.id_bt_Stick_Ok:
			HandleStickChange();
			break;
			
		case R.id.id_rl_time_automaticrefresh:
			HandleTimeRefreshThing();
			break;
			
		case R.id.id_bt_Time_Ok:
			HandleTimeChange();
			break;

		case R.id.id_rl_saturday:
		case R.id.id_rl_sunday:
		case R.id.id_rl_monday:
		case R.id.id_rl_tuesday:
		case R.id.id_rl_wednesday:
		case R.id.id_rl_thursday:
		case R.id.id_rl_friday:
			HandleWorkdaysClick(v.getId());
			break;
			
		case R.id.id_bt_Workdays_Ok:
			HandleWorkdaysChange();
			break;
		}
	}
	
	/**
	 * Saves the flag with commit as soon as the row is tapped, so the change persists even if the
	 * user leaves without pressing OK. Any Type other than "Location" writes "WeatherRefresh". The
	 * seven buttons are then enabled to match the box.
	 */
	public void HandleTimeRefreshThing() {
		CheckBox cb = (CheckBox) findViewById(R.id.id_cb_AutoRefresh);
		cb.toggle();

		SharedPreferences prefs = getSharedPreferences("CurioClock", MODE_PRIVATE);
		SharedPreferences.Editor edit = prefs.edit();
		
		if(Type.equals("Location")) edit.putBoolean("LocationRefresh", cb.isChecked());
		else edit.putBoolean("WeatherRefresh", cb.isChecked()); 
		edit.commit();
		
		RadioButton rb = (RadioButton) findViewById(R.id.id_rb_halfhour);
		rb.setEnabled(cb.isChecked());
		RadioButton rb1 = (RadioButton) findViewById(R.id.id_rb_onehour);
		rb1.setEnabled(cb.isChecked());
		RadioButton rb2 = (RadioButton) findViewById(R.id.id_rb_twohour);
		rb2.setEnabled(cb.isChecked());
		RadioButton rb3 = (RadioButton) findViewById(R.id.id_rb_sixhour);
		rb3.setEnabled(cb.isChecked());
		RadioButton rb4 = (RadioButton) findViewById(R.id.id_rb_tvelvehour);
		rb4.setEnabled(cb.isChecked());
		RadioButton rb5 = (RadioButton) findViewById(R.id.id_rb_twentyfourhour);
		rb5.setEnabled(cb.isChecked());
		RadioButton rb6 = (RadioButton) findViewById(R.id.id_rb_oneweek);
		rb6.setEnabled(cb.isChecked());
	}
	
	/**
	 * Each row id maps to its own day box, and the ids are the same seven listed in the onClick
	 * case.
	 */
	public void HandleWorkdaysClick(int id) {
		CheckBox cb = null;
		
		if(id == R.id.id_rl_saturday) cb = (CheckBox) findViewById(R.id.id_cb_saturday);
		else if(id == R.id.id_rl_sunday) cb = (CheckBox) findViewById(R.id.id_cb_sunday);
		else if(id == R.id.id_rl_monday) cb = (CheckBox) findViewById(R.id.id_cb_monday);
		else if(id == R.id.id_rl_tuesday) cb = (CheckBox) findViewById(R.id.id_cb_tuesday);
		else if(id == R.id.id_rl_wednesday) cb = (CheckBox) findViewById(R.id.id_cb_wednesday);
		else if(id == R.id.id_rl_thursday) cb = (CheckBox) findViewById(R.id.id_cb_thursday);
		else if(id == R.id.id_rl_friday) cb = (CheckBox) findViewById(R.id.id_cb_friday);
		
		cb.toggle();
	}
	
	/**
	 * Builds the code string in a fixed order, each code followed by a space. For example, Monday
	 * and Wednesday give "MON WED ". No selection falls back to the five weekdays.
	 * HandleWorkdaysThing reads either form the same way, because split drops trailing empty
	 * tokens.
	 */
	public void HandleWorkdaysChange() {
		String days = "";
		
		CheckBox cb = (CheckBox) findViewById(R.id.id_cb_saturday);
		if(cb.isChecked()) days += "SAT "	;
		CheckBox cb1 = (CheckBox) findViewById(R.id.id_cb_sunday);
		if(cb1.isChecked()) days += "SUN ";
		CheckBox cb2 = (CheckBox) findViewById(R.id.id_cb_monday);
		if(cb2.isChecked()) days += "MON ";
		CheckBox cb3 = (CheckBox) findViewById(R.id.id_cb_tuesday);
		if(cb3.isChecked()) days += "TUE ";
		CheckBox cb4 = (CheckBox) findViewById(R.id.id_cb_wednesday);
		if(cb4.isChecked()) days += "WED ";
		CheckBox cb5 = (CheckBox) findViewById(R.id.id_cb_thursday);
		if(cb5.isChecked()) days += "THU ";
		CheckBox cb6 = (CheckBox) findViewById(R.id.id_cb_friday);
		if(cb6.isChecked()) days += "FRI ";
		
		if(days.equals("")) days = "MON TUE WED THU FRI";
		
		Intent intent = new Intent();
		Bundle b = new Bundle();
		b.putString("Workdays", days);
		intent.putExtras(b);
		setResult(1, intent);
		
		finish();
	}
	
	/**
	 * Trims the text first. Non-empty text is saved to "LastLoc" and returned under "UseLoc" with
	 * code 1. Empty or all-space text returns code 0 with no data and leaves the saved location
	 * unchanged.
	 */
	public void HandleLocChange() {
		Intent intent = new Intent();
		Bundle b = new Bundle();
		EditText et = (EditText) findViewById(R.id.id_et_UseLocation);
		String val = et.getText().toString().trim();
		if(val.length() > 0) {
			SharedPreferences prefs = getSharedPreferences("CurioClock", MODE_PRIVATE);
			SharedPreferences.Editor edit = prefs.edit();
			edit.putString("LastLoc", val);
			edit.commit();
			
			b.putString("UseLoc", val);

			intent.putExtras(b);

			setResult(1, intent);
		}
		else setResult(0);

		finish();
	}
	
	/**
	 * With auto-refresh on, the checked button's label becomes minutes, is saved under "TimeValue"
	 * and is returned as "Time" with code 1. With it off, the matching refresh flag is set to
	 * false and code 0 is returned.
	 */
	public void HandleTimeChange() {
		CheckBox cb = (CheckBox) findViewById(R.id.id_cb_AutoRefresh);
		
		if(cb.isChecked()) {
			RadioGroup rg = (RadioGroup) findViewById(R.id.id_rg_time);
			int id = rg.getCheckedRadioButtonId();
			
			RadioButton rb = (RadioButton) findViewById(id);
			String text = rb.getText().toString().trim();
			// A label must match one of these strings exactly, or the label text itself is passed
			// through. For example, "2 hours" becomes "120".
			if(text.equals("half hour")) text = "30";
			else if(text.equals("1 hour")) text = "60";
			else if(text.equals("2 hours")) text = "120";
			else if(text.equals("6 hours")) text = "360";
			else if(text.equals("12 hours")) text = "720";
			else if(text.equals("24 hours")) text = "1440";
			else if(text.equals("1 week")) text = "10080";
			
			SharedPreferences pref = getSharedPreferences("CurioClock", MODE_PRIVATE);
			SharedPreferences.Editor edit = pref.edit();
			edit.putString("TimeValue", text);
			edit.commit();
			
			Intent intent = new Intent();
			Bundle b = new Bundle();
			b.putString("Time", text);
			intent.putExtras(b);
			setResult(1, intent);

			finish();
		}
		else {
			SharedPreferences prefs = getSharedPreferences("CurioClock", MODE_PRIVATE);
			SharedPreferences.Editor edit = prefs.edit();
			if(Type.equals("Weather")) edit.putBoolean("WeatherRefresh", false);
			else edit.putBoolean("LocationRefresh", false);
			edit.commit();
			
			setResult(0);
			finish();
		}
	}

	/**
	 * If both boxes were checked, the Landscape check runs second and overwrites "Portrait". If
	 * neither was checked, the Bundle is empty, yet the result code is still 1.
	 */
	public void HandleStickChange() {
		Intent intent = new Intent();
		Bundle b = new Bundle();

		CheckBox cb = (CheckBox) findViewById(R.id.id_cb_Portrait);
		if(cb.isChecked()) b.putString("Stick", "Portrait");
		CheckBox cb1 = (CheckBox) findViewById(R.id.id_cb_Landscape);
		if(cb1.isChecked()) b.putString("Stick", "Landscape");

		intent.putExtras(b);

		setResult(1, intent);

		finish();
	}
}
