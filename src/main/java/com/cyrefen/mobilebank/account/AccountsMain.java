/*
 * Lists the user's stored accounts under account-type separator rows and refreshes them from the
 * server. loadAccounts rebuilds the static listItems; the adapter holds that same list, so a
 * reload followed by notifyDataSetChanged updates the screen in place. Tapping an account row
 * passes its number and class to AccountDetails through static fields. The refresh icon runs
 * PviewTask, guarded by BaseActivity.busy, which replaces the stored tables with the server's
 * data, records the sync time and reloads the list.
 */
package com.cyrefen.mobilebank.account;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.mobile.cbiepassbook.R;
import com.mobile.cbiepassbook.common.ServerCommunicator;
import com.mobile.cbiepassbook.common.ValueTransferBean;

import java.util.ArrayList;
import java.util.HashMap;

import org.slf4j.Logger;
import com.mobile.cbiepassbook.account.Accounts;
import com.cyrefen.mobilebank.base.BaseActivity;
import com.mobile.cbiepassbook.db.DBHandler;
import com.mobile.cbiepassbook.ApplicationReference;
import com.mobile.cbiepassbook.common.CurrencyFormatter;
import com.mobile.cbiepassbook.common.DateTimeUtil;

public class AccountsMain extends AppCompatActivity
{	
	private static DBHandler dbHelper;
	public ProgressDialog progressDialog;
	static ContentValues currentRow = new ContentValues();
	public static Activity activity;
	ListView accountList;
	AccountsAdapter accountAdapter;
	Button button;
	public Context appContext;
	public static Logger logger;
	static boolean overlayShown = false;

	/**
	 * Static and shared: the adapter and AccountItemClickListener both index this list, so a click
	 * position matches a shown row.
	 */
	private static ArrayList <HashMap<String,String>>listItems = new ArrayList();

	private ArrayList querys = new ArrayList();
	static ArrayList accountRows;
	TextView syncTimeText;

	Accounts utils = new Accounts();
	public static View headerView;
	
	private void showOverlay()
	{
		final Dialog dialog = new Dialog(activity, android.R.style.Theme_Translucent_NoTitleBar);
		dialog.setContentView(R.layout.overlay_view);
		LinearLayout layout = (LinearLayout)dialog.findViewById(R.id.overlayLayout);		
		layout.setOnClickListener(new OverlayClickListener(this, dialog));
		dialog.show();
	}
	
	public void Pview(View v) {
	 overlayShown = true;
	 BaseActivity.busy = true;
	 new PviewTask(this).execute(new String[0]);
	}
	
	public void loadAccounts(){
		listItems.clear();
		String query = "";
		dbHelper.openToRead();
		
		// Sorting by class and then by type name keeps the accounts of one type together. The
		// separator test below only has to compare each row with the one before it.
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
				"USERACS_USERID = '" + ApplicationReference.userId + "' ORDER BY ACTYPE_CLASS DESC, ACTYPE_NAME ASC ";

		accountRows = dbHelper.executeSelect(query);
		dbHelper.close();
		currentRow.clear();
		String lastType = "";
		
		for (int index = 0; index < accountRows.size(); index++)
		{
			currentRow = (ContentValues)accountRows.get(index);	
			
			// Add a separator row whenever the account type changes
			if(lastType.equals("") || !lastType.equals(currentRow.get("ACTYPE_NAME")))
			{
				HashMap<String, String> mapRow = new HashMap<String, String>();			
				mapRow.put("NAME", currentRow.get("ACTYPE_NAME").toString());	
				mapRow.put("KEY", "SEP");
				listItems.add(mapRow);
				lastType = "" + currentRow.get("ACTYPE_NAME");
			}
			
			HashMap<String, String> mapRow = new HashMap<String, String>();			
			// KEY is the account class, so only separators carry "SEP".
			mapRow.put("KEY", currentRow.get("ACTYPE_CLASS")+ "");
			mapRow.put("NAME", currentRow.get("USERACS_FULLACNUM") + "");	
			mapRow.put("MAIN", "1");
			// AccountItemClickListener passes this value on as AccountDetails.mode.
			mapRow.put("ACTYPE_CLASS", currentRow.get("ACTYPE_CLASS").toString());
			// A null balance stays null and shows blank; a null currency is formatted as INR.
			mapRow.put("UNFORMAT_BAL", currentRow.getAsString("USERACS_BAL"));
			mapRow.put("BALANCE", CurrencyFormatter.formatAmountCurr(currentRow.getAsString("USERACS_BAL"), currentRow.getAsString("USERACS_CURRCODE")));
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
			dbHelper = new DBHandler(appContext);		    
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
			// Without a space in lastSyncDate the split has one part and parts[1] throws; the
			// catch leaves the sync label unset.
			try{
					
					String sDate = ApplicationReference.lastSyncDate;
					String dPart = "";
					String tPart = "";
					
					String[] parts = sDate.split(" ");
					dPart = parts[0]; // Date
					tPart = parts[1]; // Time
					
					dPart = DateTimeUtil.getDateDisplayForm(dPart); 	
					syncTime = "Last Sync Time : "+dPart + " " + tPart;
					syncTimeText.setText(syncTime);
					
				}catch(Exception ex){
				}
						
			// Loaded before the adapter is built, so the list is filled when it first appears.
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
		 // The screen closes only when all four session values are null or empty.
		 if((ApplicationReference.userId == null || ApplicationReference.userId.equalsIgnoreCase("")) &&
					(ApplicationReference.JSESSIONID == null || ApplicationReference.JSESSIONID.equalsIgnoreCase("")) &&
					(ApplicationReference.sessionToken == null || ApplicationReference.sessionToken.equalsIgnoreCase("")) &&
					(ApplicationReference.sessionKey == null || ApplicationReference.sessionKey.equalsIgnoreCase(""))){
				finish();
			}
	}

	static class AccountsGoBackListener implements View.OnClickListener {
		private final AccountsMain screen;

		AccountsGoBackListener(AccountsMain screen) {
			this.screen = screen;
		}

		public void onClick(View v) {
			screen.finish();
		}
	}

	static class RefreshListener implements View.OnClickListener {
		private final AccountsMain screen;

		RefreshListener(AccountsMain screen) {
			this.screen = screen;
		}

		public void onClick(View v) {
			// Pview sets busy to true before the task starts and onPostExecute clears it, so taps
			// during a sync are ignored.
			if (!BaseActivity.busy)
				screen.Pview(v);
		}
	}

	static class OverlayClickListener implements View.OnClickListener {
		private final Dialog dialog;

		OverlayClickListener(AccountsMain screen, Dialog dialog) {
			this.dialog = dialog;
		}

		public void onClick(View v) {
			dialog.dismiss();
		}
	}

	/** An account row opens its details, in the mode of its account class (R, D or L). */
	static class AccountItemClickListener implements AdapterView.OnItemClickListener {
		private final AccountsMain screen;

		AccountItemClickListener(AccountsMain screen) {
			this.screen = screen;
		}

		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			HashMap<String, String> row = listItems.get(position);
			// Separator rows have no account, so taps on them are ignored.
			if (row.get("KEY").equals("SEP"))
				return;
			AccountDetails.fullAccountNumber = row.get("NAME");
			AccountDetails.mode = row.get("ACTYPE_CLASS");
			screen.startActivity(new Intent(screen, AccountDetails.class));
		}
	}

	/** Account-type separators (KEY SEP) and account rows with their formatted balance. */
	static class AccountsAdapter extends BaseAdapter {
		private final Activity activity;
		private final ArrayList<HashMap<String, String>> items;

		AccountsAdapter(Activity activity, ArrayList<HashMap<String, String>> items, Context context) {
			this.activity = activity;
			this.items = items;
		}

		public int getCount() {
			return items.size();
		}

		public Object getItem(int position) {
			return items.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			// A new row is inflated on each call; convertView is not reused.
			View row = LayoutInflater.from(activity).inflate(R.layout.branchdetails_sub, parent, false);
			HashMap<String, String> item = items.get(position);
			TextView label = (TextView) row.findViewById(R.id.label);
			TextView value = (TextView) row.findViewById(R.id.value);
			label.setText(item.get("NAME"));
			label.setTypeface(ApplicationReference.font1);
			value.setTypeface(ApplicationReference.font1);
			// Separators show only the type name on the header color; account rows add the
			// formatted balance.
			if (item.get("KEY").equals("SEP")) {
				row.setBackgroundResource(R.color.passbook_header);
			} else {
				value.setText(item.get("BALANCE"));
			}
			return row;
		}
	}

	/**
	 * Downloads the user's accounts, their branches and account types and the customer record
	 * (360CUST), replaces the stored ones, and stamps the sync time.
	 */
	static class PviewTask extends AsyncTask<String, Void, String> {
		private final AccountsMain screen;

		PviewTask(AccountsMain screen) {
			this.screen = screen;
		}

		@Override
		protected void onPreExecute() {
			screen.progressDialog = ProgressDialog.show(screen, "", screen.getString(R.string.sync_progress), true, false);
		}

		@Override
		protected String doInBackground(String... args) {
			ServerCommunicator communicator = new ServerCommunicator();
			communicator.setExecutorToken("360CUST");
			ValueTransferBean params = BaseActivity.requestParams();
			params.set("SYSC_PM_REQ", "0");
			communicator.execute(params);
			// On an error nothing is deleted, so the stored accounts stay as they were.
			if (communicator.isError())
				return communicator.getErrorMessage();
			// The format has exactly one space, so splitting on a space later gives the date part
			// and the time part.
			String syncTime = DateTimeUtil.getCurrDateOnly("yyyyMMdd HH:mm:ss");
			DBHandler db = new DBHandler(screen.appContext);
			db.openToWrite();
			String[] user = new String[] { ApplicationReference.userId };
			// The user's accounts and party rows are deleted by user id, while the branch and
			// account-type tables are emptied completely. All four are then refilled from the
			// response.
			db.getsqLiteDatabase().delete("LCODEPB_USERACS", "USERACS_USERID=?", user);
			db.getsqLiteDatabase().delete("LCODEPB_PARTYMASTER", "PARTYMAST_USERID=?", user);
			db.getsqLiteDatabase().delete("LCODEPB_MBRN", null, null);
			db.getsqLiteDatabase().delete("G_LCODEPB_ACTYPE", null, null);
			BaseActivity.storeRecords(db, communicator, "LCODEPB_USERACS");
			BaseActivity.storeRecords(db, communicator, "LCODEPB_PARTYMASTER");
			BaseActivity.storeRecords(db, communicator, "LCODEPB_MBRN");
			BaseActivity.storeRecords(db, communicator, "G_LCODEPB_ACTYPE");
			ContentValues values = new ContentValues();
			values.put("USER_SYNC_DATE", syncTime);
			db.getsqLiteDatabase().update("LCODEPB_USERS", values, "USER_ID=?", user);
			db.close();
			ApplicationReference.lastSyncDate = syncTime;
			// The session's passbook account is taken from the accounts just stored.
			BaseActivity.loadSettings(db);
			return null;
		}

		@Override
		protected void onPostExecute(String error) {
			if (screen.progressDialog != null)
				screen.progressDialog.dismiss();
			// Cleared on both paths, so refresh works again after an error.
			BaseActivity.busy = false;
			if (error != null) {
				Toast.makeText(screen, error, Toast.LENGTH_LONG).show();
				return;
			}
			// The error path returns before this, so on failure the list and the sync label keep
			// their old values.
			screen.loadAccounts();
			screen.accountAdapter.notifyDataSetChanged();
			// lastSyncDate was just set in the one-space format, so parts[1] exists.
			String[] parts = ApplicationReference.lastSyncDate.split(" ");
			screen.syncTimeText.setText("Last Sync Time : " + DateTimeUtil.getDateDisplayForm(parts[0]) + " " + parts[1]);
		}
	}
}
