package com.cyrefen.mobilebank.account;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.mobile.cbiepassbook.R;

import java.util.ArrayList;
import java.util.HashMap;

import org.a.c_2;
import com.cyrefen.mobilebank.common.AccountInfo;
import com.cyrefen.mobilebank.common.BaseActivity;
import com.cyrefen.mobilebank.database.DatabaseHelper;
import app.shared.session.state.AppSession;
import com.formatter.AmountFormatter;
import com.formatter.DateFormatter;

/**
 * Lists the user's accounts grouped by account type, with a separator row at the start of each
 * group.
 */
public class AccountsMain extends ActionBarActivity
{	
	private static DatabaseHelper dbHelper;
	public ProgressDialog progressDialog;
	static ContentValues currentRow = new ContentValues();
	public static Activity activity;
	ListView accountList;
	AccountsAdapter accountAdapter;
	Button button;
	public Context appContext;
	public static c_2 logger;
	static boolean overlayShown = false;

	/**
	 * Static and cleared on each load, so every instance shares the same list, and adapters still
	 * holding it see the change.
	 */
	private static ArrayList <HashMap<String,String>>listItems = new ArrayList();

	private ArrayList querys = new ArrayList();
	static ArrayList accountRows;
	TextView syncTimeText;

	AccountInfo utils = new AccountInfo();
	public static View headerView;
	
	private void showOverlay()
	{
		final Dialog dialog = new Dialog(activity, android.R.style.Theme_Translucent_NoTitleBar);
		dialog.setContentView(R.layout.overlay_view);
		LinearLayout layout = (LinearLayout)dialog.findViewById(R.id.overlayLayout);		
		layout.setOnClickListener(new OverlayClickListener(this, dialog));
		dialog.show();
	}
	
	/**
	 * Sets the overlay and sync flags before the refresh task starts.
	 */
	public void Pview(View v) {
	 overlayShown = true;
	 BaseActivity.syncRequested = true;
	 new PviewTask(this).execute(new String[0]);
	}
	
	public void loadAccounts(){
		listItems.clear();
		String query = "";
		dbHelper.openDatabase();
		
		// Sorted by class descending, then type name, so rows of one type are next to each other,
		// which the grouping below needs. The user id is inlined into the SQL text.
		query = "SELECT ACTYPE_NAME," +
				"ACTYPE_CLASS, " +
				"USERACS_FULLACNUM, " +
				"USERACS_BAL, " +
				"USERACS_CURRCODE " +
				"FROM " +
				"LCODEPB_USERACS, " +
				"G_LCODEPB_ACTYPE " +
				"WHERE " +
				" ACTYPE_CODE = USERACS_ACTYPE AND " +
				"USERACS_USERID = '" + AppSession.userId + "' ORDER BY ACTYPE_CLASS DESC, ACTYPE_NAME ASC ";

		accountRows = dbHelper.runQuery(query);
		dbHelper.closeDatabase();
		currentRow.clear();
		String lastNode = "";
		
		for (int index = 0; index < accountRows.size(); index++)
		{
			currentRow = (ContentValues)accountRows.get(index);	
			
			// Add a separator row whenever the account type changes
			if(lastNode.equals("") || !lastNode.equals(currentRow.get("ACTYPE_NAME")))
			{
				HashMap<String, String> mapRow = new HashMap<String, String>();			
				mapRow.put("NAME", currentRow.get("ACTYPE_NAME").toString());	
				mapRow.put("KEY", "SEP");
				listItems.add(mapRow);
				lastNode = "" + currentRow.get("ACTYPE_NAME");
			}
			
			HashMap<String, String> mapRow = new HashMap<String, String>();			
			// The KEY of an account row is its type class, while separator rows use "SEP", so
			// consumers can tell the two kinds apart.
			mapRow.put("KEY", currentRow.get("ACTYPE_CLASS")+ "");
			mapRow.put("NAME", currentRow.get("USERACS_FULLACNUM") + "");	
			mapRow.put("MAIN", "1");
			mapRow.put("ACTYPE_CLASS", currentRow.get("ACTYPE_CLASS").toString());
			// toString on a null balance or currency throws, and the exception ends the whole
			// load.
			mapRow.put("UNFORMAT_BAL", currentRow.get("USERACS_BAL").toString());					
			mapRow.put("BALANCE", AmountFormatter.formatAmount(currentRow.get("USERACS_BAL")+"", currentRow.get("USERACS_CURRCODE").toString()));
			listItems.add(mapRow);			
		}		
	}

	@Override
    protected void onCreate(Bundle savedInstanceState)
    {
        try
        {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.account_main);
			appContext = getApplicationContext();
			dbHelper = new DatabaseHelper(appContext);		    
			activity = this;
			getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		    getSupportActionBar().setCustomView(R.layout.header_layout);
			
			ImageButton backButton = (ImageButton)findViewById(R.id.gobackbtn);
			backButton.setOnClickListener(new AccountsGoBackListener(this));
			ImageView refresh = (ImageView) findViewById(R.id.refresh);

			refresh.setVisibility(View.VISIBLE);
			refresh.setOnClickListener(new RefreshListener(this));
			syncTimeText = (TextView) findViewById(R.id.syncTime);
			
			String syncTime = "";
			// Without a space in lastSyncTime the split has one part and parts[1] throws; the
			// catch leaves the sync label unset.
			try{
					
					String sDate = AppSession.lastSyncTime;
					String dPart = "";
					String tPart = "";
					
					String[] parts = sDate.split(" ");
					dPart = parts[0]; // Date
					tPart = parts[1]; // Time
					
					dPart = DateFormatter.formatDate(dPart).toString(); 	
					syncTime = "Last Sync Time : "+dPart + " " + tPart;
					syncTimeText.setText(syncTime);
					
				}catch(Exception ex){
				}
						
			// The accounts are loaded before the adapter is built, so the first display already
			// has rows.
			loadAccounts();
			
			accountList = (ListView)findViewById(R.id.list_slidermenuacc);
			accountAdapter = new AccountsAdapter(activity, listItems, appContext);
			
			accountList.setTag(1);
			accountList.setItemsCanFocus(false);
			accountList.setAdapter(accountAdapter);
			accountList.setOnItemClickListener(new AccountItemClickListener(this));			
        }
        catch(Exception ex)
        {
        	System.out.println(ex.getMessage());
        }
    }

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
