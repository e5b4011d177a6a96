/*
 * Shows a small dialog whose mode comes from the "Type" extra of the launching intent. "Rename"
 * fills the text field with the "Key" extra. "AddPlaylist" relabels the view for a playlist name
 * and hides the answer buttons. "Captcha" hides the text field and OK button and shows a random
 * sum or product with two answer buttons. Clicks return result code 1 with "Type" and "Key"
 * extras, or code 0 on cancel.
 */
package com.ZenmeLor.DAClock.Dialogs;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.ZenmeLor.DAClock.R;

import java.util.Random;

/**
 * Activity Name: CustomDialog<br>
 * Description:Custom made Dialog Box to change n set values of preferences
 * values to be set. Also contains Wake Up Captcha generator and its validation logic.<br> 
 */
public class CustomDialog extends Activity
{
	Vibrator myVibrator;
	/**
	 * Mode read from the intent in onCreate; every later branch and the returned "Type" extra
	 * depend on it.
	 */
	String str_Type = "";
	/**
	 * Correct captcha result, written by makeNewCaptcha and read by CheckValidAnsButton.
	 */
	int i_Answer = 0;
	boolean ansButton = true;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.changevalue);
		
		// Expects extras with a "Type" entry; a type matching no branch leaves the layout as
		// inflated.
		Bundle b = this.getIntent().getExtras();
		str_Type = b.getString("Type");
		
		if(str_Type.equals("Rename"))
		{
			String OldValue = b.getString("Key");
			EditText et_Input  = (EditText) findViewById(R.id.id_et_Input);
			et_Input.setText(OldValue);
			et_Input.setSelectAllOnFocus(true);
		}
		else if(str_Type.equals("AddPlaylist"))
		{
			TextView tv = (TextView) findViewById(R.id.id_tv_AlarmsHeading);
			tv.setText("Playlist name");
			tv = (TextView) findViewById(R.id.id_tv_NewValue);
			tv.setText("Enter Name: ");	
			Button one = (Button) findViewById(R.id.bt_AnswerOne);
			Button two = (Button) findViewById(R.id.bt_AnswerTwo);
			// GONE takes the two answer buttons out of the layout, so only the name field and save
			// button remain.
			one.setVisibility(View.GONE);
			two.setVisibility(View.GONE);
			Button okay = (Button) findViewById(R.id.id_bt_ChangeValueOk);
			okay.setBackgroundResource(R.drawable.save);
		}
		else if(str_Type.equals("Captcha"))
		{
			makeNewCaptcha();
		}
	}
	//To remain on screen until user solves the CAPTCHA
	private void makeNewCaptcha()
	{
		TextView tv = (TextView) findViewById(R.id.id_tv_AlarmsHeading);			
		tv.setText("SOLVE MATH TO STOP");
		//hiding the ok button as it is not to be thought as a choice.
		Button ok = (Button) findViewById(R.id.id_bt_ChangeValueOk);				
		ok.setVisibility(View.GONE);
		EditText et_Input  = (EditText) findViewById(R.id.id_et_Input);
		Button AnsOne = (Button) findViewById(R.id.bt_AnswerOne);
		Button AnsTwo = (Button) findViewById(R.id.bt_AnswerTwo);
		et_Input.setVisibility(View.GONE);
		// Each operand is drawn from nextInt(5), which gives 0 to 4, and the loop redraws on 0, so
		// each ends up between 1 and 4.
		int aN,bN;
		Random rand= new Random();
		do
		{
			aN = rand.nextInt(5);
		}while(aN<=0);
		do
		{
			bN = rand.nextInt(5);
		}while(bN<=0);
		String[] op = {"+","*"};
		int oper;
		// nextInt(2) yields 0 or 1, which indexes op: 3 and 4 give 7 under "+" or 12 under "*".
		do
		{
			oper = rand.nextInt(2);
		}while(oper<0);
		if(oper == 0)
		{
			i_Answer = aN + bN;
		}
		else if(oper == 1)
		{
			i_Answer = aN * bN;
		}
		String ans = String.valueOf(i_Answer);
		// The wrong choice is always the answer plus one; a coin flip decides which button holds
		// the right one.
		int list = rand.nextInt(2);
		if(list == 1)
		{
			AnsOne.setText(ans);
			AnsTwo.setText(String.valueOf(i_Answer+1));
		}
		else
		{
			AnsTwo.setText(ans);
			AnsOne.setText(String.valueOf(i_Answer+1));
		}
		tv=(TextView) findViewById(R.id.id_tv_Captcha);
		tv.setVisibility(View.VISIBLE);
		tv.setText(aN+op[oper]+bN+" = ?");	
		tv.setTextColor(0xFF666666);
	}
	
	/**
	 * One click handler serves the OK button and both answer buttons, told apart by view id; OK
	 * returns the text field's content as "Key".
	 */
	public void OnClickChangeValueOkButton(View view) 
	{
		String NewValue;
		Intent in = null;
		Bundle b;		
		TextView tv = null;
		switch(view.getId())
    	{
			case R.id.id_bt_ChangeValueOk:
				EditText et_Input  = (EditText) findViewById(R.id.id_et_Input);
				NewValue = et_Input.getText().toString();
				in = new Intent();
				b = new Bundle();
				b.putString("Type",str_Type);
				b.putString("Key", NewValue);				
				in.putExtras(b);			
				setResult(1, in);
				finish();
				break;
			case R.id.bt_AnswerOne:
				tv = (TextView) findViewById(R.id.bt_AnswerOne);
				String one = tv.getText().toString();
				CheckValidAnsButton(one);
				break;
			case R.id.bt_AnswerTwo:
				tv = (TextView) findViewById(R.id.bt_AnswerTwo);
				String two = tv.getText().toString();
				CheckValidAnsButton(two);
				break;
    	}		
		
	}
	/**
	 * Only captcha mode checks the value; for any other type "Key" stays empty and the dialog
	 * closes with result 1.
	 */
	private void CheckValidAnsButton(String aButtonValue)
	{
		String NewValue = "";
		Intent in = null;
		Bundle b;
		in = new Intent();
		b = new Bundle();
		b.putString("Type",str_Type);
		int temp;
		boolean aInteger;
		String ans = String.valueOf(i_Answer);
		if(str_Type.equals("Captcha"))
		{
			// Sentinel that cannot equal i_Answer, which is at least 1 in captcha mode, so the
			// check below passes only after a match and a parse.
			temp = -9999;
			try
			{
				// Example: i_Answer is 7 and the buttons read "7" and "8"; pressing "8" fails
				// here, so a new problem is drawn and a toast is shown.
				if(aButtonValue.equals(ans))
				{				
					aInteger = true;
					temp = Integer.parseInt(aButtonValue);
				}
				else
					aInteger = false;
			}
			catch(Exception e)
			{
				aInteger = false;
			}
			if(aInteger && temp == i_Answer)
				NewValue = "Ok";
			else
			{
				makeNewCaptcha();
				Toast toast = Toast.makeText(getApplicationContext(), "You are still sleeping... !", Toast.LENGTH_SHORT);
        		toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
        		toast.show();
        		
				// Leaving before setResult and finish keeps the activity open with the freshly
				// drawn problem.
				return;
			}
		}		
		b.putString("Key", NewValue);				
		in.putExtras(b);			
		setResult(1, in);
		finish();
	}
	public void OnClickChangeValueCancelButton(View view)
	{
		setResult(0);
		finish();
	}	
	
	
}
