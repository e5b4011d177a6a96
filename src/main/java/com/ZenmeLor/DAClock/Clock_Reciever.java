/*
 * Draws a digital clock home-screen widget as text bitmaps and keeps it updating once a second.
 * Every broadcast except the delete action reads the clock settings and screen size into fields,
 * takes a snapshot of the time and fills a new RemoteViews through the Handle* methods. Those
 * methods depend on the fields being set first. A colon blink flag is flipped and committed to the
 * "ClockDots" preferences on each tick, and the seconds dots read it back. The receiver then
 * schedules the next "WidgetTestUpdate" broadcast one second ahead unless the "Settings" flag is
 * set. It wires icon taps to activities and pushes the views to every TestWidgetProvider instance.
 */
package com.ZenmeLor.DAClock;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.view.View;
import android.widget.RemoteViews;

import com.ZenmeLor.DAClock.Activities.ManageAlarms;
import com.ZenmeLor.DAClock.Activities.Settings;

import java.io.FileInputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class Clock_Reciever extends BroadcastReceiver
{   
    AlarmManager alarm = null;
    /**
     * Decides whether the colon is drawn on this tick. It is loaded from and saved back to
     * "ClockDots", so the blink state carries over between broadcasts.
     */
    boolean bl_Dots = true;
    /**
     * On wide landscape screens this is replaced by the screen height, so the later sizes follow
     * the shorter side.
     */
    int width_screen;
    int height_screen;
    /**
     * Side of the square dot bitmaps. It is computed before width_screen may be swapped for the
     * height, so it always uses the real width.
     */
    int width_dots;
    /**
     * Side of the square hour and minute bitmaps. Seconds and AM/PM use half of it, and weather
     * and landscape date use a third.
     */
    int width_hour;
    int color;
    SharedPreferences pref;
    SharedPreferences AlarmIPC;
    Typeface myTypeface;
    RemoteViews remote;
    Context myCon = null;
    Calendar calendar;
    boolean weather = false;
    boolean tabLandscape = false;
    static boolean firstView = true;
    
    @Override
	public void onReceive(Context context, Intent intent)
	{
        myCon = context;
        
        SharedPreferences prefs = context.getSharedPreferences("ClockDots",Context.MODE_PRIVATE);
        bl_Dots = prefs.getBoolean("Dots", true);
        
        pref = context.getSharedPreferences(Constants.CLOCK_PREFS,Context.MODE_PRIVATE);
    	myTypeface = Typeface.createFromAsset(context.getAssets(), pref.getString("Font", "DS-DIGI.ttf"));
    	color = pref.getInt("Color", Color.CYAN);
    	AlarmIPC =  context.getSharedPreferences("AlarmIPC",Context.MODE_PRIVATE);
    	
        width_screen = context.getResources().getDisplayMetrics().widthPixels;
        height_screen = context.getResources().getDisplayMetrics().heightPixels;
    	
        // Example: a width of 480 gives 480 * 0.04 = 19.2, which truncates to 19.
        width_dots = (int) (width_screen * (float) 0.04);
        
	    // Narrow screens give the digits a larger share. Width 480 gives (430*4)/10 = 172. A
	    // 1080x1920 portrait screen gives (1030*4)/30 = 137. A 1920x1080 landscape screen also
	    // gives 137 and sets tabLandscape.
	    if(width_screen < 485)
	    {
	    	width_hour = (((width_screen-50) * 4)/10);
	    }
	    else
	    {
	    	/* Landscape on large screens: size by the shorter side */
	    	if(width_screen>height_screen){tabLandscape = true;width_screen = height_screen;}
	    	width_hour = (((width_screen-50) * 4)/30);
	    }
        
        
        if(alarm == null)alarm = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);      
        
        // The same PendingIntent (action "WidgetTestUpdate", request code 0) is used both to
        // schedule the next tick and to cancel it, because an equal intent and request code match
        // the pending alarm.
        Intent myIntent = new Intent("WidgetTestUpdate");
        PendingIntent pIntent = PendingIntent.getBroadcast(context, 0, myIntent, 0);
    	
        // On delete, the pending tick is cancelled and the widget gets a fresh, unfilled layout.
        if(intent.getAction().equals("WidgetTestUpdateDelete"))
        {
        	alarm.cancel(pIntent);alarm = null;
        	ComponentName myWidget = new ComponentName(context,TestWidgetProvider.class);
        	AppWidgetManager manager = AppWidgetManager.getInstance(context);
        	RemoteViews remoteView = new RemoteViews(context.getPackageName(),R.layout.mywidget);
        	manager.updateAppWidget(myWidget, remoteView);
        }
        else
        {
           // This single time snapshot is read by every Handle* method, so it must be taken before
           // they run.
           calendar = Calendar.getInstance();
	
	       remote = new RemoteViews(context.getPackageName(), R.layout.mywidget);
	
	       // HandleShowHour also draws AM/PM, and at midnight hour in 12-hour mode it draws the
	       // date too.
	       HandleShowHour();
	       HandleShowMinute();
	       HandleShowDate();
	       
	       // The minute colon is drawn from the stored flag. The flag is then inverted and saved,
	       // so the next tick draws the opposite state and the colon blinks once a second.
	       if(bl_Dots)
	       {
		       remote.setImageViewBitmap(R.id.id_iv_Digital_Clock_minute_dots,GetBitmap(":",width_dots,width_dots));
	       }
	       else
	       {
		       remote.setImageViewBitmap(R.id.id_iv_Digital_Clock_minute_dots,GetBitmap("",width_dots,width_dots));
	       }
	       
	       bl_Dots  = !bl_Dots;
	       
           // commit() writes synchronously. HandleSecondsDots and HandleShowSecond read this saved
           // value back and invert it, so the seconds colon matches the minute colon on this tick.
           // Example: stored true means ":" is drawn, false is saved, and it is read back and
           // inverted to true, so ":" is drawn again.
           SharedPreferences.Editor edit = prefs.edit();
           edit.putBoolean("Dots", bl_Dots);
           edit.commit();
	       
	       /* Alarm Event Processing Started*/
	       HandleAlarmIconVisibility();
	      
	       /* Show Weather Beautfully*/
	       HandleShowWeather();
	       // Runs after HandleAlarmIconVisibility, so the icon images are replaced but their
	       // visibility is kept, except for the settings icon.
	       GetSettingsImageFromCard();
	       HandleSecondsDots();
	       
	       if(pref.getBoolean("ShowSeconds", true))
	       {
	    	   HandleShowSecond(true);
	       }
	       else
	       {
		       HandleShowSecond(false);
		       if(calendar.get(Calendar.SECOND) == 0)HandleShowMinute();
	       }
	       
	       // The next tick is one second after the snapshot, so 10:15:42.300 schedules
	       // 10:15:43.300. RTC_WAKEUP fires even if the device is asleep.
	       calendar.add(Calendar.SECOND, 1);	       
	       prefs = context.getSharedPreferences(Constants.CLOCK_PREFS,Context.MODE_PRIVATE);
           // When "Settings" is true no alarm is set, so the updates stop until another broadcast
           // arrives.
           if(prefs.getBoolean("Settings", false) == false)alarm.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pIntent);
           
           Intent iSettingIntent  = new Intent(context, Settings.class);
           PendingIntent pSettingIntent = PendingIntent.getActivity(context, 0, iSettingIntent, 0);
           
           Intent iAlarmIconIntent  = new Intent(context, ManageAlarms.class);
           PendingIntent pAlarmIconIntent = PendingIntent.getActivity(context, 0, iAlarmIconIntent, 0);

           // This intent equals the one above, so both request-code-0 PendingIntents resolve to
           // the same one and both icons open ManageAlarms.
           Intent iAlarmIconPlusIntent  = new Intent(context, ManageAlarms.class);
           PendingIntent pAlarmIconPlusIntent = PendingIntent.getActivity(context, 0, iAlarmIconPlusIntent, 0);

           remote.setOnClickPendingIntent(R.id.id_iv_Settings, pSettingIntent);
           remote.setOnClickPendingIntent(R.id.id_iv_Alarms, pAlarmIconIntent);
           remote.setOnClickPendingIntent(R.id.id_iv_AlarmsPlus, pAlarmIconPlusIntent);
           
           ComponentName provider = new ComponentName(context, TestWidgetProvider.class);          

           AppWidgetManager manager = AppWidgetManager.getInstance(context);           
           manager.updateAppWidget(provider, remote);	           
        }
	}
	
	/**
	 * Loads settings.png, add.png and alarm.png from app-private storage, in that order. An
	 * exception on any file is discarded and skips the files after it, so those image views keep
	 * whatever they had before.
	 */
	private void GetSettingsImageFromCard()
	{
        try
        {
            // Each file is closed once read, as this runs on every tick.
            FileInputStream in = myCon.openFileInput("settings.png");
            Bitmap bmp = BitmapFactory.decodeStream(in);
            in.close();
            SettingsIconSet(bmp);
            
            in = myCon.openFileInput("add.png");
            bmp = BitmapFactory.decodeStream(in);
            in.close();
            AlarmPlusIconSet(bmp);

            in = myCon.openFileInput("alarm.png");
            bmp = BitmapFactory.decodeStream(in);
            in.close();
            AlarmIconSet(bmp);
        } catch (Exception e) {} 
	}
	
	/**
	 * Unlike the two alarm icons, this one is forced visible, because HandleAlarmIconVisibility
	 * does not manage it.
	 */
	private void SettingsIconSet(Bitmap bitmap)
	{
		remote.setViewVisibility(R.id.id_iv_Settings, View.VISIBLE);
		remote.setImageViewBitmap(R.id.id_iv_Settings,bitmap);		
	}
		
	private void AlarmPlusIconSet(Bitmap bitmap)
	{
		/* ALARM ICON + PLUS SIGN ICON SETTING */
		remote.setImageViewBitmap(R.id.id_iv_AlarmsPlus,bitmap);		
	}
	
	private void AlarmIconSet(Bitmap bitmap)
	{
		/* ALARM ICON + PLUS SIGN ICON SETTING */
		remote.setImageViewBitmap(R.id.id_iv_Alarms,bitmap);		
	}
	
	/**
	 * Exactly one of the alarm and plus icons is shown. A missing or empty Key_AlarmTime in
	 * "AlarmIPC" shows the plus icon; any stored time shows the alarm icon.
	 */
	private void HandleAlarmIconVisibility()
	{
		/* ALARM ICON + PLUS SIGN ICON SETTING */
		
       if(AlarmIPC.getString(Constants.Key_AlarmTime, "").equals(""))
       {
	       remote.setViewVisibility(R.id.id_iv_Alarms, View.GONE);
	       remote.setViewVisibility(R.id.id_iv_AlarmsPlus, View.VISIBLE);
       }
       else
       {
	       remote.setViewVisibility(R.id.id_iv_Alarms, View.VISIBLE);
	       remote.setViewVisibility(R.id.id_iv_AlarmsPlus, View.GONE);
       }
	}
	
	/**
	 * Calendar.AM_PM is 0 for AM and 1 for PM. The label is a width_hour/2 square, 86 px when
	 * width_hour is 172. In 24-hour mode the view is INVISIBLE when seconds are shown, which keeps
	 * its space, and GONE when they are not.
	 */
	private void HandleAMPM()
	{       
		int ampm = calendar.get(Calendar.AM_PM);      
       
       if(pref.getString("Format", "12").equals("12"))
       {
	       if(ampm==0)
	       {
	    	   remote.setViewVisibility(R.id.id_iv_Digital_Clock_AMPM, View.VISIBLE);
	    	   remote.setImageViewBitmap(R.id.id_iv_Digital_Clock_AMPM,GetBitmap("AM",width_hour/2,width_hour/2));
	       }	
	       else
	       {
	    	   remote.setViewVisibility(R.id.id_iv_Digital_Clock_AMPM, View.VISIBLE);
	    	   remote.setImageViewBitmap(R.id.id_iv_Digital_Clock_AMPM,GetBitmap("PM",width_hour/2,width_hour/2));
	       }
       }
       else
       {
	       if(pref.getBoolean("ShowSeconds", true))
	       {remote.setViewVisibility(R.id.id_iv_Digital_Clock_AMPM, View.INVISIBLE);}
	       else
	       {remote.setViewVisibility(R.id.id_iv_Digital_Clock_AMPM, View.GONE);}
       }
	}
	
	/**
	 * Inverts the stored blink flag, which onReceive has already inverted and committed, so it
	 * shows the same colon state as the minute dots. When seconds are hidden, the dots are GONE in
	 * 24-hour mode and INVISIBLE otherwise.
	 */
	private void HandleSecondsDots()
	{
	    if(pref.getBoolean("ShowSeconds", true))
        {
         remote.setViewVisibility(R.id.id_iv_Digital_Clock_second_dots, View.VISIBLE);
         
         bl_Dots = !(myCon.getSharedPreferences("ClockDots",Context.MODE_PRIVATE).getBoolean("Dots", true));

         if(bl_Dots)
 	       {
 		       remote.setImageViewBitmap(R.id.id_iv_Digital_Clock_second_dots,GetBitmap(":",width_dots,width_dots));
 	       }
 	       else
 	       {
 		       remote.setImageViewBitmap(R.id.id_iv_Digital_Clock_second_dots,GetBitmap("",width_dots,width_dots));
 	       }
        }
        else
        {
	        if(pref.getString("Format", "12").equals("24"))
		       {remote.setViewVisibility(R.id.id_iv_Digital_Clock_second_dots, View.GONE);}
		    else
		       {remote.setViewVisibility(R.id.id_iv_Digital_Clock_second_dots, View.INVISIBLE);}	    		
        }

	}
	
	/**
	 * In 12-hour mode Calendar.HOUR runs 0 to 11: 0 becomes "12" and 7 becomes "07". In 24-hour
	 * mode HOUR_OF_DAY runs 0 to 23 and is padded: 0 becomes "00" and 9 becomes "09". The format
	 * is read from the same CLOCK_PREFS file that pref holds.
	 */
	private void HandleShowHour()
	{
       int hour;
       String Hour;       
       
       if(myCon.getSharedPreferences(Constants.CLOCK_PREFS,Context.MODE_PRIVATE).getString("Format", "12").equals("12"))
       {
	       hour = calendar.get(Calendar.HOUR);
	       if(hour<10)
	       {
	    	   if(hour==0)
	    	   {Hour = "12";}
	    	   else
	    	   {Hour = "0"+hour;}
	       }
	       else{Hour = String.valueOf(hour);}
	       
	       // During the midnight hour the date is redrawn, so it changes as soon as the day rolls
	       // over.
	       if(calendar.get(Calendar.HOUR_OF_DAY)==0)
           {
	           HandleShowDate();
           }
       }
       else
       {
	       hour = calendar.get(Calendar.HOUR_OF_DAY);
	       
	       if(hour==0)
	       {Hour = "0"+hour;} 
    	   else
	       {
	    	   if(hour<10)
	    	   {Hour = "0"+hour;} 
	    	   else
	    	   {Hour = String.valueOf(hour);}
	       }       	    	   
       }

       remote.setImageViewBitmap(R.id.id_iv_Digital_Clock_hour,GetBitmap(Hour,width_hour,width_hour));
       // AM/PM depends on the same snapshot and format, so it is drawn with the hour.
       HandleAMPM();
	}
	
	private void HandleShowMinute()
	{
       int min = calendar.get(Calendar.MINUTE);
       String Min;
       
       // Pads to two digits, so 5 becomes "05".
       if(min<10)Min = "0"+min;
       else Min = ""+min;
       
       remote.setImageViewBitmap(R.id.id_iv_Digital_Clock_minute,GetBitmap(Min,width_hour,width_hour));
	}

	/**
	 * Shown seconds are padded like minutes and drawn at half the digit size, and the seconds
	 * colon is redrawn from the inverted stored flag. Hidden seconds are INVISIBLE in 12-hour mode
	 * and GONE in 24-hour mode.
	 */
	private void HandleShowSecond(boolean aShow)
	{
       int seconds = calendar.get(Calendar.SECOND);
       String Sec;
       
       if(seconds<10)Sec = "0"+seconds;
       else Sec = ""+seconds;
       
       if(aShow)
       {
	       remote.setViewVisibility(R.id.id_iv_Digital_Clock_second, View.VISIBLE);
	       remote.setImageViewBitmap(R.id.id_iv_Digital_Clock_second,GetBitmap(Sec,width_hour/2,width_hour/2));       
           
           bl_Dots = !(myCon.getSharedPreferences("ClockDots",Context.MODE_PRIVATE).getBoolean("Dots", true));

           if(bl_Dots)
   	       {
   		       remote.setImageViewBitmap(R.id.id_iv_Digital_Clock_second_dots,GetBitmap(":",width_dots,width_dots));
   	       }
   	       else
   	       {
   		       remote.setImageViewBitmap(R.id.id_iv_Digital_Clock_second_dots,GetBitmap("",width_dots,width_dots));
   	       }
       }
       else
       {
    	   if(pref.getString("Format", "12").equals("12"))
 	       {remote.setViewVisibility(R.id.id_iv_Digital_Clock_second, View.INVISIBLE);}
 	    else
 	       {remote.setViewVisibility(R.id.id_iv_Digital_Clock_second, View.GONE);}
       }

	}
	
	private void HandleShowWeather()
	{
		// Builds "city, condition, temperature" with a degree sign and C or F, for example "Paris,
		// Sunny, 21°C". Any "WeatherFormat" value other than exactly "Celcius" selects Fahrenheit.
		// The strip is width_screen wide and width_hour/3 tall, so 480x57 when width_hour is 172.
		if(pref.getBoolean("ShowWeather", true))
        {
        	String SubAdminArea = pref.getString(Constants.PREF_CITY, "");
    		String CurrentCondition = pref.getString(Constants.PREF_CONDITION, "");
    		String CurrentTempC = pref.getString(Constants.PREF_TEMPC, "");
    		String CurrentTempF = pref.getString(Constants.PREF_TEMPF, "");
        	remote.setViewVisibility(R.id.id_iv_Weather, View.VISIBLE);
        	String Label;
        	if(pref.getString("WeatherFormat","Celcius").equals("Celcius"))
        	{
        		Label = SubAdminArea+", "+CurrentCondition+", "+CurrentTempC+ (char) 0x00B0+"C";
        		remote.setImageViewBitmap(R.id.id_iv_Weather,GetBitmap(Label,width_screen,width_hour/3));
        	}
        	else
        	{
        		Label = SubAdminArea+", "+CurrentCondition+", "+CurrentTempF+ (char) 0x00B0+"F";
        		remote.setImageViewBitmap(R.id.id_iv_Weather,GetBitmap(Label,width_screen,width_hour/3));
        	}
        	
        }
        else
        {
        	remote.setViewVisibility(R.id.id_iv_Weather, View.INVISIBLE);
        }
	}

	private void HandleShowDate()
	{
		// Uses a new Calendar rather than the tick snapshot. The label is the English weekday, " ,
		// ", then the day of month, the short month name in the default locale and a four-digit
		// year. Its height is a third of width_hour in tablet landscape and half otherwise.
		if(pref.getBoolean("ShowDate", true))
		{
			Calendar cal = Calendar.getInstance();
		    Date date = cal.getTime();
		    SimpleDateFormat sdf = new SimpleDateFormat("dd MMM, yyyy");
		    String Date = sdf.format(date);
		    remote.setViewVisibility(R.id.id_iv_Date, View.VISIBLE);
		    if(tabLandscape)
		    {
		    	remote.setImageViewBitmap(R.id.id_iv_Date,GetBitmap(GetDay()+" , "+Date,width_screen,width_hour/3)); 
		    }
		    else
		    {
		    	remote.setImageViewBitmap(R.id.id_iv_Date,GetBitmap(GetDay()+" , "+Date,width_screen,width_hour/2));
		    }
				    
		}
		else
		{
			remote.setViewVisibility(R.id.id_iv_Date, View.INVISIBLE);
		}
	}
	
	/**
	 * Maps Calendar.DAY_OF_WEEK (1 to 7) to English names, whatever the device locale.
	 */
	public String GetDay()
	{
      String days = null;
      Calendar c = Calendar.getInstance();
      int day = c.get(Calendar.DAY_OF_WEEK);
      switch (day)
      {
          case Calendar.SUNDAY:
              days = "Sunday";
              break;
          case Calendar.MONDAY:
        	  days = "Monday";
              break;
          case Calendar.TUESDAY:
        	  days = "Tuesday";
              break;
          case Calendar.WEDNESDAY:
        	  days = "Wednesday";
              break;
          case Calendar.THURSDAY:
        	  days = "Thursday";
              break;
          case Calendar.FRIDAY:
        	  days = "Friday";
              break;
          case Calendar.SATURDAY:
        	  days = "Saturday";
              break;
      }
      return days;
	}
	
	/**
	 * Returns a transparent ARGB_8888 bitmap of the given size. Empty text returns it blank, which
	 * is how the colon's off state is drawn. Otherwise the text is drawn in the preference color
	 * and font, as large as fits.
	 */
	public Bitmap GetBitmap(String text,int aWidth, int aHeight)
	{
    	int v_width = aWidth;
    	int v_height = aHeight;

        Bitmap bitmap = Bitmap.createBitmap(v_width, v_height, Bitmap.Config.ARGB_8888);
        if(text.length() == 0) 
	        {
	        	return bitmap;
	        }        
        
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        paint.setColor(color);
        paint.setStyle(Paint.Style.FILL);
        
        paint.setTypeface(myTypeface);

        Rect rect = new Rect();

        float size = 1;
        float width = size;
        paint.getTextBounds(text, 0, text.length(), rect);

        /* Grow the text until it no longer fits, then step back */
        while (width < v_width && rect.height() < v_height) 
        {
            size += 5;
            paint.setTextSize(size);
            width = paint.measureText(text);
            paint.getTextBounds(text, 0, text.length(), rect);
        }

        // Backs off two steps so the text sits inside the box with a margin. If the loop stopped
        // at 66, the text is drawn at 56.
        size -= 10;
        paint.setTextSize(size);
        width = paint.measureText(text);
        paint.getTextBounds(text, 0, text.length(), rect);
       	paint.setShadowLayer(3f, 2f, 2f, Color.BLACK);

       	// x centres the measured width. The baseline sits half the text-bounds height below the
       	// middle, which centres the glyphs vertically.
       	canvas.drawText(text,(v_width)/2 - width/2,(v_height)/2 + rect.height()/2,paint);
       	return bitmap;
	}
}
