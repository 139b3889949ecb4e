/*
 * Reads a customer profile row, joined with its branch name, from the local database and shows
 * selected fields as label and value rows in a list. onCreate builds the header and the DBHandler,
 * wires the back button, then calls loadProfile before it builds the adapter over the static
 * profileRows list. onResume closes the screen when none of the four session values in
 * ApplicationReference holds text. The database handle, the row list and the current activity are
 * static, so they are shared by every instance of this screen.
 */
package com.cyrefen.mobilebank.account;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.os.Bundle;
import androidx.appcompat.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.mobile.cbiepassbook.R;
import com.mobile.cbiepassbook.account.Accounts;
import com.mobile.cbiepassbook.db.DBHandler;

import com.mobile.cbiepassbook.ApplicationReference;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;

public class UserProfile extends AppCompatActivity {
	TextView titleView;
	Accounts profileHolder = new Accounts();
	public static Logger logger;
	public Context appContext;
	private static DBHandler database;
	public static Activity currentActivity;
	ListView infoList;
	Button actionButton;
	public static ArrayList profileRows = null;
	static ArrayList cachedItems;
	AccountAdapter adapter;
	public ProgressDialog progressDialog;
	
	static boolean isLoaded=false;
	
	static ContentValues sharedValues = new ContentValues();
	
	/**
	 * Refills profileRows by clearing an existing list rather than replacing it, so the list
	 * object stays the same. Only the first query row is used. An empty result adds no rows.
	 */
	public void loadProfile() {
		if (profileRows == null) {
			profileRows = new ArrayList();
		} else {
			profileRows.clear();
		}
		database.openToRead();

		ArrayList list = database
				.executeSelect("SELECT PARTYMAST_USERID,PARTYMAST_BRN_CODE,PARTYMAST_CLIENTCD,PARTYMAST_CLIENTNAME,PARTYMAST_ADDR1,PARTYMAST_ADDR2,PARTYMAST_ADDR3,PARTYMAST_ADDR4,PARTYMAST_CITY,PARTYMAST_TEL_MOB,PARTYMAST_TEL_RES,PARTYMAST_TEL_OFF,PARTYMAST_MAILID,MBRN_NAME  FROM LCODEPB_PARTYMASTER,LCODEPB_MBRN WHERE PARTYMAST_BRN_CODE = MBRN_CODE");
		database.close();
		List keys=new ArrayList();
		List values= new ArrayList();
		ContentValues profile= new ContentValues();
		if (list.size() > 0) {
			
			profile=(ContentValues) list.get(0);
			// Branch code and branch name are joined with a hyphen, for example "101" and "Main"
			// give "101-Main".
			values.add(profile.getAsString("PARTYMAST_BRN_CODE")+"-"+profile.getAsString("MBRN_NAME"));
			values.add(profile.getAsString("PARTYMAST_CLIENTCD"));
			values.add(profile.getAsString("PARTYMAST_CLIENTNAME"));
			// The four address columns become one value, one line each, so the address shows as a
			// single row.
			values.add(profile.getAsString("PARTYMAST_ADDR1")+"\n"+profile.getAsString("PARTYMAST_ADDR2")+"\n"+profile.getAsString("PARTYMAST_ADDR3")+"\n"+profile.getAsString("PARTYMAST_ADDR4"));
			values.add(profile.getAsString("PARTYMAST_TEL_MOB"));
			// Residence phone and mail id are only listed when the residence phone is not "NIL"
			if(!profile.getAsString("PARTYMAST_TEL_RES").equalsIgnoreCase("NIL")){
			values.add(profile.getAsString("PARTYMAST_TEL_RES"));
			values.add(profile.getAsString("PARTYMAST_MAILID"));
			}
			// Labels are added in the same order as the values, because the loop below pairs them
			// by index. The "NIL" test must stay identical on both lists, or labels and values
			// would shift out of step.
			keys.add("lblBranch");
			keys.add("lblCustomerCode");
			keys.add("lblName");
			keys.add("lblAddress");
			keys.add("lblMobile");
			if(!profile.getAsString("PARTYMAST_TEL_RES").equalsIgnoreCase("NIL")){
				keys.add("lblResidence");
				keys.add("lblEmailid");	
				}
			
		}
		
		
		AccountItem item;
		// With a "NIL" residence phone this yields five rows, otherwise seven.
		for (int i = 0; i < keys.size(); i++) {
			item = new AccountItem();
			item.setLabel((String) keys.get(i));
			item.setValue((String) values.get(i));
			profileRows.add(item);
		}
		
	}

	/**
	 * The database must be assigned before loadProfile runs, and loadProfile must finish before
	 * the adapter is built on profileRows. Any exception during setup is caught, and only its
	 * message is printed.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		try{
		
		super.onCreate(savedInstanceState);
		getSupportActionBar().setDisplayOptions(android.app.ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setCustomView(R.layout.header_layout);
        setContentView(R.layout.user_profile);
		appContext = getApplicationContext();
		database = new DBHandler(appContext);
		UserProfile.currentActivity = this;
        TextView mypageTitle = (TextView) findViewById( R.id.title );
		mypageTitle.setTypeface(ApplicationReference.font2);
        ImageButton backButton = (ImageButton)findViewById(R.id.gobackbtn);
        backButton.setOnClickListener(new BackClickListener2(this));
        loadProfile();
        adapter = new AccountAdapter(UserProfile.currentActivity,
				R.layout.user_profile_sub, this.profileRows);
		ListView listView = (ListView) findViewById(R.id.listinfos);
		listView.setAdapter(adapter);
		
		// Keeps the soft keyboard hidden when the screen opens.
		UserProfile.currentActivity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		}catch(Exception e){
			System.out.println(e.getMessage());
		}
	}

	@Override
	public void onRestart() {
		 super.onRestart();
	}

	/**
	 * As an example, an empty MOBILE_NUMBER with a non-empty sessionKey keeps the screen open. If
	 * all four values are null or empty, it finishes.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// Close the screen once all session values have been cleared
		if ((ApplicationReference.MOBILE_NUMBER != null && !ApplicationReference.MOBILE_NUMBER.equalsIgnoreCase("")) || (ApplicationReference.sessionKey != null && !ApplicationReference.sessionKey.equalsIgnoreCase("")) || (ApplicationReference.accessToken != null && !ApplicationReference.accessToken.equalsIgnoreCase("")) || (ApplicationReference.authCode != null && !ApplicationReference.authCode.equalsIgnoreCase("")))
			return;
		else
			finish();
	}

	/**
	 * Is a static nested class, so it holds the screen only through its explicit field. A click
	 * finishes that screen.
	 */
	static class BackClickListener2 implements View.OnClickListener {
		private final UserProfile screen;

		BackClickListener2(UserProfile screen) {
			this.screen = screen;
		}

		public void onClick(View v) {
			screen.finish();
		}
	}
}
