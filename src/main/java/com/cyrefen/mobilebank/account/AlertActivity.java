package com.cyrefen.mobilebank.account;

import android.content.ContentValues;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.mobile.cbiepassbook.R;

import java.util.ArrayList;

import org.a.c_2;
import com.cyrefen.mobilebank.database.DatabaseHelper;
import app.shared.session.state.AppSession;

/**
 * Lists stored notifications that are not deleted, ordered by sequence number and then detail
 * serial.
 */
public class AlertActivity extends ActionBarActivity
{
	/**
	 * Static and shared between instances; it is created on first load and cleared later, so an
	 * adapter holding it sees each reload.
	 */
	public static ArrayList alerts = null;
	AlertAdapter alertAdapter;
	public Context appContext;
	static TextView headerText;
	
	public void loadAlerts()
	{
		DatabaseHelper dbHelper = new DatabaseHelper(appContext);
		if (alerts == null)
		{
			alerts = new ArrayList();
		}
		else
		{
			alerts.clear();
		}
		
		// Only rows with MNOT_DELETE equal to '0' are listed.
		String query = "SELECT MNOT_SEQ_NUM,MNOT_DTL_SL,MNOT_USER_ID,MNOT_DATE,MNOT_MSG,MNOT_DELETE " +
						"FROM MNOTIFY  WHERE MNOT_DELETE = '0' ORDER BY MNOT_SEQ_NUM ASC,MNOT_DTL_SL ASC";
		dbHelper.openDatabase();
		
		ArrayList alertList = dbHelper.runQuery(query);
		dbHelper.closeDatabase();
		ContentValues row = new ContentValues();
		for(int index=0;index < alertList.size(); index++)
		{
			
			row = (ContentValues)alertList.get(index);
			AlertNotification alert = new AlertNotification();
			alert.setSeqNum(row.getAsString("MNOT_SEQ_NUM"));
			alert.setDetailSerial(row.getAsString("MNOT_DTL_SL"));
			alert.setUserId(row.getAsString("MNOT_USER_ID"));
			alert.setDate(row.getAsString("MNOT_DATE"));
			alert.setMessage(row.getAsString("MNOT_MSG"));
			alert.setDeleteFlag(row.getAsString("MNOT_DELETE"));
			alerts.add(alert);
		}		
	}

	@Override
    public void onCreate(Bundle savedInstanceState)
    {
        try
        {
			super.onCreate(savedInstanceState);
			
			setContentView(R.layout.alertnotifylistlayout);
			getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		    getSupportActionBar().setCustomView(R.layout.header_layout);
			// The logger is static, so it is created once per process and reused.
			if (logger == null)
			{
				logger = org.a.d.a(AlertActivity.class);
			}
			logger.i("Init..");
			// The activity itself is used as the context here, unlike the other screens, which use
			// the application context.
			appContext = this;
	
			loadAlerts();
			
			ImageButton backButton = (ImageButton)findViewById(R.id.gobackbtn);
			backButton.setOnClickListener(new AlertsGoBackListener(this));
					
			alertAdapter = new AlertAdapter(this, R.layout.alertnotifilistitem, alerts);
			ListView mainListView = (ListView) findViewById(R.id.listinfos);
			mainListView.setAdapter(alertAdapter);
			TextView headerText = (TextView) findViewById(R.id.txtHeader);
			headerText.setTypeface(AppSession.typeface);
			
			mainListView.setOnItemClickListener(new AlertItemClickListener(this));
			// Records that alerts were viewed once the list is in place; an exception earlier in
			// setup skips this.
			AppSession.alertsSeen = "1";

			this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        }
        catch (Exception ex) { }
    }
	
	public static c_2 logger;
	
	// Close the screen when no session data is left
	@Override
	protected void onResume() 
	{
		 super.onResume();
		 if((AppSession.userId == null || AppSession.userId.equalsIgnoreCase("")) &&
					(AppSession.sessionId == null || AppSession.sessionId.equalsIgnoreCase("")) &&
					(AppSession.sessionToken == null || AppSession.sessionToken.equalsIgnoreCase("")) &&
					(AppSession.sessionKey == null || AppSession.sessionKey.equalsIgnoreCase(""))){
				finish();
			}
	}
}
