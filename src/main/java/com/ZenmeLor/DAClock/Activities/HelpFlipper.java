/*
 * Shows a help screen in which four buttons each move a ViewFlipper to one page, light up their
 * own button image and change the caption text below it. onCreate sets the starting caption and
 * highlight and wires a download button to open a Play Store listing. onResume looks up the
 * flipper and the four buttons and registers the activity as their click listener, so onClick can
 * rely on those fields having been filled. Each onClick branch sets all four backgrounds, so after
 * any click one button shows its "on" image and the other three show "off".
 */
package com.ZenmeLor.DAClock.Activities;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.ZenmeLor.DAClock.R;

public class HelpFlipper extends Activity implements View.OnClickListener{
	ViewFlipper pager;
	Button bt_Themes,bt_Backgrounds,bt_Music,bt_Font;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.helpflipper);
		
		//Set initial flipper text
		((TextView) findViewById(R.id.id_tv_FlipperText)).setText("A variety of new fonts is avaiable");
		
		//Font button starts highlighted
		bt_Font = (Button) findViewById(R.id.id_bt_Font);
		// Same caption and highlight that onClick gives the font button, so the screen opens in
		// the font state.
		bt_Font.setBackgroundResource(R.drawable.helpfont_on);
		
		
		Button bt_Download=(Button)findViewById(R.id.id_bt_Download);
		bt_Download.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The listing is opened with a plain ACTION_VIEW intent, so whichever installed
				// app handles this URI answers it.
				Uri uri=Uri.parse("https://play.google.com/store/apps/details?id=com.ZenmeLor.DAClock");
				Intent in=new Intent(Intent.ACTION_VIEW,uri);
				startActivity(in);
			}
		});
		
		
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		//Get views
		pager = (ViewFlipper) findViewById(R.id.flipper);
		bt_Font = (Button) findViewById(R.id.id_bt_Font);
		bt_Music = (Button) findViewById(R.id.id_bt_Music);
		bt_Themes = (Button) findViewById(R.id.id_bt_Themes);
		bt_Backgrounds = (Button) findViewById(R.id.id_bt_Backgrounds);
		
		//Set listeners
		bt_Font.setOnClickListener(this);
		bt_Themes.setOnClickListener(this);
		bt_Music.setOnClickListener(this);
		bt_Backgrounds.setOnClickListener(this);
	}

	

	@Override
	public void onClick(View v) 
	{
		// Stays null when the clicked view matches no case, so the caption is left unchanged.
		String text = null;
		TextView tv_FlipperText=(TextView)findViewById(R.id.id_tv_FlipperText);
		switch (v.getId()) 
		{
			case R.id.id_bt_Font:
				// Child indices do not follow button order: backgrounds 1, music 2, themes 3, font
				// 4. They must match the child order in the helpflipper layout.
				pager.setDisplayedChild(4);
				bt_Font.setBackgroundResource(R.drawable.helpfont_on);
				bt_Themes.setBackgroundResource(R.drawable.helpthemes_off);
				bt_Backgrounds.setBackgroundResource(R.drawable.helpbackground_off);
				bt_Music.setBackgroundResource(R.drawable.helpmusic_off);
				text = "A variety of new fonts is avaiable";
				break;

			case R.id.id_bt_Music:
				pager.setDisplayedChild(2);
				bt_Font.setBackgroundResource(R.drawable.helpfont_off);
				bt_Themes.setBackgroundResource(R.drawable.helpthemes_off);
				bt_Backgrounds.setBackgroundResource(R.drawable.helpbackground_off);
				bt_Music.setBackgroundResource(R.drawable.helpmusic_on);
				text = "Set your favourite music as Alarm tone";
				break;

			case R.id.id_bt_Themes:
				pager.setDisplayedChild(3);
				bt_Font.setBackgroundResource(R.drawable.helpfont_off);
				bt_Themes.setBackgroundResource(R.drawable.helpthemes_on);
				bt_Backgrounds.setBackgroundResource(R.drawable.helpbackground_off);
				bt_Music.setBackgroundResource(R.drawable.helpmusic_off);
				text = "Set your favourite Clock font color";
				break;
				
			case R.id.id_bt_Backgrounds:
				pager.setDisplayedChild(1);
				bt_Font.setBackgroundResource(R.drawable.helpfont_off);
				bt_Themes.setBackgroundResource(R.drawable.helpthemes_off);
				bt_Backgrounds.setBackgroundResource(R.drawable.helpbackground_on);
				bt_Music.setBackgroundResource(R.drawable.helpmusic_off);
				text = "Set the background of your choice";
				break;
		}
		if (text != null)
			tv_FlipperText.setText(text);
	}	
}
