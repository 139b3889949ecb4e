/*
 * Shows the stored notifications that are not marked deleted, and shows a tapped one in a dialog.
 * loadAlerts reads the MNOTIFY rows whose MNOT_DELETE is '0', ordered by sequence number and then
 * detail number, into the static alerts list as Notifi objects. onCreate gives that list to an
 * AlertListAdaptor, adds a click listener and sets ApplicationReference._AlertMessage to "1".
 */
package com.cyrefen.mobilebank.account;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.os.Bundle;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.mobile.cbiepassbook.AlertListAdaptor;
import com.mobile.cbiepassbook.Notifi;
import com.mobile.cbiepassbook.R;

import java.util.ArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import com.mobile.cbiepassbook.db.DBHandler;
import com.mobile.cbiepassbook.ApplicationReference;

public class AlertActivity extends AppCompatActivity
{
	/**
	 * Static and created on first use. Later loads clear it in place rather than replacing it, so
	 * an adapter that holds it sees the new contents.
	 */
	public static ArrayList alerts = null;
	AlertListAdaptor alertAdapter;
	public Context appContext;
	static TextView headerText;
	
	/**
	 * Each Notifi gets all six selected columns as strings. A row with a null column gives a null
	 * field.
	 */
	public void loadAlerts()
	{
		DBHandler dbHelper = new DBHandler(appContext);
		if (alerts == null)
		{
			alerts = new ArrayList();
		}
		else
		{
			alerts.clear();
		}
		
		String query = "SELECT MNOT_SEQ_NUM,MNOT_DTL_SL,MNOT_USER_ID,MNOT_DATE,MNOT_MSG,MNOT_DELETE " +
						"FROM MNOTIFY  WHERE MNOT_DELETE = '0' ORDER BY MNOT_SEQ_NUM ASC,MNOT_DTL_SL ASC";
		dbHelper.openToRead();
		
		ArrayList alertList = dbHelper.executeSelect(query);
		dbHelper.close();
		ContentValues row = new ContentValues();
		for(int index=0;index < alertList.size(); index++)
		{
			
			row = (ContentValues)alertList.get(index);
			Notifi alert = new Notifi();
			alert.setSeqNum(row.getAsString("MNOT_SEQ_NUM"));
			alert.setSeqDtlSl(row.getAsString("MNOT_DTL_SL"));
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
			
			setContentView(R.layout.old_alertnotifylistlayout);
			getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		    getSupportActionBar().setCustomView(R.layout.header_layout);
			// The logger is a static field, so only the first onCreate creates it.
			if (logger == null)
			{
				logger = LoggerFactory.getLogger(AlertActivity.class);
			}
			logger.info("Init..");
			// The activity itself serves as the context for the DBHandler that loadAlerts opens.
			appContext = this;
	
			// Alerts are loaded before the adapter is built, so the list is full when it is bound.
			loadAlerts();
			
			ImageButton backButton = (ImageButton)findViewById(R.id.gobackbtn);
			backButton.setOnClickListener(new AlertsGoBackListener(this));
					
			alertAdapter = new AlertListAdaptor(this, R.layout.alertnotifilistitem, alerts);
			ListView mainListView = (ListView) findViewById(R.id.listinfos);
			mainListView.setAdapter(alertAdapter);
			TextView headerText = (TextView) findViewById(R.id.txtHeader);
			headerText.setTypeface(ApplicationReference.font1);
			
			mainListView.setOnItemClickListener(new AlertItemClickListener(this));
			ApplicationReference._AlertMessage = "1";

			this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        }
        catch (Exception ex) { }
    }
	
	public static Logger logger;
	
	// Close the screen when no session data is left
	@Override
	protected void onResume() 
	{
		 super.onResume();
		 // The screen closes only when all four session values are null or empty.
		 if((ApplicationReference.userId == null || ApplicationReference.userId.equalsIgnoreCase("")) &&
					(ApplicationReference.JSESSIONID == null || ApplicationReference.JSESSIONID.equalsIgnoreCase("")) &&
					(ApplicationReference.sessionToken == null || ApplicationReference.sessionToken.equalsIgnoreCase("")) &&
					(ApplicationReference.sessionKey == null || ApplicationReference.sessionKey.equalsIgnoreCase(""))){
				finish();
			}
	}

	static class AlertsGoBackListener implements View.OnClickListener {
		private final AlertActivity screen;

		AlertsGoBackListener(AlertActivity screen) {
			this.screen = screen;
		}

		public void onClick(View v) {
			screen.finish();
		}
	}

	/** A tapped alert is shown whole. */
	static class AlertItemClickListener implements AdapterView.OnItemClickListener {
		private final AlertActivity screen;

		AlertItemClickListener(AlertActivity screen) {
			this.screen = screen;
		}

		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// The cast expects the adaptor's items to be the Notifi objects from alerts.
			Notifi alert = (Notifi) parent.getItemAtPosition(position);
			// A null listener is enough, because an AlertDialog button closes the dialog on its
			// own.
			new AlertDialog.Builder(screen).setTitle(R.string.message).setMessage(alert.getMessage())
					.setPositiveButton(R.string.ok, null).show();
		}
	}
}
