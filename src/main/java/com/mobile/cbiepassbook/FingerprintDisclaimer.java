/*
 * A screen that shows the fingerprint-login disclaimer and lets the user switch fingerprint login
 * on. onCreate applies the shared font to the buttons and texts and wires them up: cancel and back
 * close the screen, home returns to EbookHomeActivity, help shows a message, and enable calls
 * enableFingerprint. enableFingerprint flags the current user's row in the local users table, then
 * sets ApplicationReference.FINGER_AUTH. The two service callbacks required by CommonActivity do
 * nothing here.
 */
package com.mobile.cbiepassbook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.mobile.cbiepassbook.common.CommonActivity;
import com.mobile.cbiepassbook.db.DBHandler;

import org.json.simple.JSONObject;

public class FingerprintDisclaimer extends CommonActivity 
{
	
	public Button cancelButton;
	public Button enableButton;
	public DBHandler dbHelper;
	public ImageView backButton;
	public ImageView homeButton;
	public ImageView helpButton;
	/**
	 * Static fields that point to the most recently created instance; onCreate sets them before
	 * any other step.
	 */
	public static Activity activity;
	public static Context context;
	
	@Override
	public void onCreate( final Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState );
		try
		{
			activity = this;
			context=this;
			commonContext=this;
			// enableFingerprint relies on this helper, so it must exist before the enable button
			// can be pressed.
			dbHelper=new DBHandler(getBaseContext());
			enableButton = (Button)findViewById( R.id.enableButton);
			cancelButton = (Button)findViewById( R.id.cancelButton);
			enableButton.setTypeface(ApplicationReference.font1);
			cancelButton.setTypeface(ApplicationReference.font1);
			cancelButton.setOnClickListener(new View.OnClickListener() {
				
				public void onClick(View v) 
				{
					finish();
				}
				
			});
			enableButton.setOnClickListener(new View.OnClickListener() 
			{
				public void onClick(View v) 
				{
					enableFingerprint();
				}
			});
			
			backButton = (ImageView)findViewById(R.id.backButton);
			backButton.setOnClickListener(new View.OnClickListener() 
			{
				public void onClick(View v)
				{
					try
					{
						finish();
					}
					catch(Exception e)
					{
						finish();
					}
				}
				
			});

			homeButton = (ImageView)findViewById(R.id.homeButton);
			homeButton.setOnClickListener(new View.OnClickListener() 
			{
				public void onClick(View v)
				{
					Intent intent = new Intent(getApplicationContext(),EbookHomeActivity.class);
					// With CLEAR_TOP, an EbookHomeActivity already on the back stack is brought
					// forward and the activities above it are removed; finish then closes this
					// screen as well.
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
					finish();
				}
			});

			helpButton = (ImageView)findViewById(R.id.helpButton);
			helpButton.setOnClickListener(new View.OnClickListener() 
			{
				public void onClick(View v)
				{
					showMessage(getResources().getString(R.string.helpText));
				}
			});
			
			TextView text1=(TextView)findViewById(R.id.disclaimerText1);
			TextView text2=(TextView)findViewById(R.id.disclaimerText2);
			TextView text3=(TextView)findViewById(R.id.disclaimerText3);
			TextView text4=(TextView)findViewById(R.id.disclaimerText4);
			TextView text5=(TextView)findViewById(R.id.disclaimerText5);
			
			text1.setTypeface(ApplicationReference.font1);
			text2.setTypeface(ApplicationReference.font1);
			text3.setTypeface(ApplicationReference.font1);
			text4.setTypeface(ApplicationReference.font1);
			text5.setTypeface(ApplicationReference.font1);
			
		}
		catch(Exception e)
		{
			
		}
	}
	
	public void enableFingerprint()
	{
		// The connection is opened before the update and closed right after, so no handle is kept
		// between clicks.
		dbHelper.openToWrite();
		// quotes are doubled so the values cannot break out of the SQL literals
		dbHelper.executeSelect("UPDATE LCODEPB_USERS SET USER_FINGER_PRINT = '1'  WHERE USER_ID='"+ String.valueOf(ApplicationReference.userId).replace("'", "''") +"' AND " +
				" USER_IMEI_NO='"+ String.valueOf(ApplicationReference.IMEI_NO).replace("'", "''") +"'");
		dbHelper.close();
		
		// The global flag is set only after the update call returns; if that call throws, the flag
		// is left unchanged.
		ApplicationReference.FINGER_AUTH = true;
		showAlertBoxClose("Finger Print Enabled Successfully!");
	}

	@Override
	public void responsehandler(String serviceId, JSONObject responseMap)
	{
	}

	@Override
	public JSONObject process_submit(String serviceId, JSONObject requestMap)
	{		
		return requestMap;
	}
}
