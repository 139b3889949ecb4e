package com.mobile.cbiepassbook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalnolin.AppSession;
import com.jalnolin.BaseAppActivity;
import com.jalnolin.DatabaseHelper;
import com.jalnolin.ParamMap;
import com.jalnolin.StringIds;
import com.jalnolin.ViewIds;

/**
 * Screen shown before fingerprint login is switched on: Enable marks the current user's row and
 * leaves, Cancel and Back just leave.
 */
public class FingerprintDisclaimer extends BaseAppActivity 
{
	
	public Button cancelButton;
	public Button enableButton;
	public DatabaseHelper dbHelper;
	public ImageView backButton3;
	public ImageView homeButton3;
	public ImageView helpButton3;
	public static Activity activity;
	public static Context context14;
	
	@Override
	public void onCreate( final Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState );
		try
		{
			// Static references outlive this activity; other code reading them can reach a
			// finished screen.
			activity = this;
			context14=this;
			context=this;
			dbHelper=new DatabaseHelper(getBaseContext());
			enableButton = (Button)findViewById( ViewIds.enableButton);
			cancelButton = (Button)findViewById( ViewIds.cancelButton);
			enableButton.setTypeface(AppSession.typefaceMain);
			cancelButton.setTypeface(AppSession.typefaceMain);
			// Any failure up to here is swallowed by the empty catch below, so a missing view
			// leaves later buttons without listeners.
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
			
			backButton3 = (ImageView)findViewById(ViewIds.backButton);
			backButton3.setOnClickListener(new View.OnClickListener() 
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

			homeButton3 = (ImageView)findViewById(ViewIds.homeButton);
			homeButton3.setOnClickListener(new View.OnClickListener() 
			{
				public void onClick(View v)
				{
					android.content.Intent intent = new android.content.Intent(getApplicationContext(),EbookHomeActivity.class);
					// CLEAR_TOP reuses an existing home activity and drops every screen above it,
					// so Back does not return here.
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
					finish();
				}
			});

			helpButton3 = (ImageView)findViewById(ViewIds.helpButton);
			helpButton3.setOnClickListener(new View.OnClickListener() 
			{
				public void onClick(View v)
				{
					showSessionDialog(getResources().getString(StringIds.helpText));
				}
			});
			
			TextView text1=(TextView)findViewById(ViewIds.disclaimerText1);
			TextView text2=(TextView)findViewById(ViewIds.disclaimerText2);
			TextView text3=(TextView)findViewById(ViewIds.disclaimerText3);
			TextView text4=(TextView)findViewById(ViewIds.disclaimerText4);
			TextView text5=(TextView)findViewById(ViewIds.disclaimerText5);
			
			text1.setTypeface(AppSession.typefaceMain);
			text2.setTypeface(AppSession.typefaceAlt);
			text3.setTypeface(AppSession.typefaceMain);
			text4.setTypeface(AppSession.typefaceMain);
			text5.setTypeface(AppSession.typefaceMain);
			
		}
		catch(Exception e)
		{
			
		}
	}
	
	public void enableFingerprint()
	{
		// The update matches on both user id and device IMEI; if no row matches, nothing changes,
		// yet the session flag is still set and success is shown.
		dbHelper.open();
		// quotes are doubled so the values cannot break out of the SQL literals
		dbHelper.execute("UPDATE LCODEPB_USERS SET USER_FINGER_PRINT = '1'  WHERE USER_ID='"+ String.valueOf(AppSession.userId).replace("'", "''") +"' AND " +
				" USER_IMEI_NO='"+ String.valueOf(AppSession.imeiNo).replace("'", "''") +"'");
		dbHelper.close();
		
		// Set only after the database update so the in-memory flag follows the stored value.
		AppSession.fingerprintEnabled = true;
		showAlertAndFinish("Finger Print Enabled Successfully!");
	}

	/**
	 * This screen makes no service calls, so responses are ignored and requests pass through
	 * unchanged.
	 */
	@Override
	public void onResponse(String serviceId, ParamMap responseMap)
	{
	}

	@Override
	public ParamMap buildRequestMap(String serviceId, ParamMap requestMap)
	{		
		return requestMap;
	}
}
