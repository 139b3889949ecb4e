/*
 * Shows one stored account's details as a list of label and value rows. AccountsMain's item click
 * sets the account number and mode in static fields before it starts this screen. loadDetails
 * picks one of three column sets by mode R, D or L, takes the first matching row, and turns each
 * tag from dbHelper.getselkeyOrder into a list item, formatting amount columns with the account's
 * currency. DetailsAdapter reuses the account list's row layout and replaces each alias with the
 * string resource of the same name when one exists.
 */
package com.cyrefen.mobilebank.account;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.mobile.cbiepassbook.R;

import java.util.ArrayList;
import java.util.HashMap;

import com.mobile.cbiepassbook.db.DBHandler;
import com.mobile.cbiepassbook.ApplicationReference;
import com.mobile.cbiepassbook.common.CurrencyFormatter;
import com.mobile.cbiepassbook.common.DateTimeUtil;

public class AccountDetails extends AppCompatActivity
{
	public static String selectedAccount = "";
	public static String fullAccountNumber = "";
	/**
	 * Set from the account's ACTYPE_CLASS before this screen starts. It is trimmed and compared
	 * without case; any other value runs none of the three queries.
	 */
	public static String mode = "R";
	/*
	 * MODE->
	 * R->REGULAR
	 * D->DEPOSIT
	 * L->LOAN
	 */
	public static String selectedAlias = "";
	private DBHandler dbHelper;
	public Activity activity;
	Dialog dialog;
	ListView listView;
	DetailsAdapter detailsAdapter;
	Button actionButton;
	View rootView;
	public Context appContext;
	ContentValues currentRow = new ContentValues();
	ArrayList rows;
	TextView syncTimeText;
	private ArrayList displayItems = new ArrayList();
	
	public void loadDetails()
	{
		// Cleared first, so loading again does not add the rows twice.
		displayItems.clear();
		
		dbHelper.openToRead();
		
		System.out.println("Start");
		
		// Lists the column aliases that hold amounts. "A" means the amount is formatted with the
		// row's currency; any other value would show the raw text.
		HashMap<String,String> amountDisplay = new HashMap<String,String>();
		amountDisplay.put("lblbalBank", "A");
		amountDisplay.put("lblmatAmt", "A");
		amountDisplay.put("lbldepAmt", "A");
		amountDisplay.put("lblloanBal", "A");
		amountDisplay.put("lblinsAmt", "A");
		
		if (mode.trim().equalsIgnoreCase("R"))
		{
			// Each column alias also serves as the item key and as the name of the label's string
			// resource in DetailsAdapter.
			String query = "SELECT " +
							" USERACS_ACNUM \"lblAccNum\"," +
							" USERACS_ACNAME \"lblaccname\"," +
							" A3.ACTYPE_NAME \"lblaccType\"," +
							" USERACS_USERID \"lblcustNo\", " + 
							" MBRN_NAME \"lblBranch\"," +
							" USERACS_CURRCODE \"lblcurr\", " +
							" MBRN_IFSC \"lblifsc\"," +
							" USERACS_BAL \"lblbalBank\" " +
							" FROM " +
							"LCODEPB_USERACS A1," +
							"LCODEPB_MBRN A2, G_LCODEPB_ACTYPE A3 " +
							" WHERE " +
							"A1.USERACS_USERID='"+ApplicationReference.userId+"' AND " +
							"A1.USERACS_FULLACNUM='" + fullAccountNumber + "' AND " +
							" A1.USERACS_ACTYPE=A3.ACTYPE_CODE "
							+ "AND A1.USERACS_BRNCODE=A2.MBRN_CODE" ;	
			
			rows = dbHelper.executeSelect(query);
		}
		else if (mode.trim().equalsIgnoreCase("D"))
		{
			String query = "SELECT " +
							" A1.USERACS_ACNUM\"lblAccNum\"," +
							" A1.USERACS_ACNAME \"lblaccname\"," +
							" A3.ACTYPE_NAME \"lblaccType\"," +
							" A2.MBRN_NAME \"lblBranch\"," +
							" A1.USERACS_CURRCODE \"lblcurr\"," +
							" A1.USERACS_ACOPDATE \"lbldepDate\"," +
							" A1.USERACS_AMT \"lbldepAmt\"," +
							" A1.USERACS_INST_AMT \"lblinsAmt\"," +
							" A1.USERACS_PERIOD \"lblperiod\"," +
							" A1.USERACS_MAT_DATE \"lblmatDate\"," +
							" A1.USERACS_INTRATE \"lblintRate\"," +
							" A1.USERACS_MAT_AMT \"lblmatAmt\" " +
							" FROM " +
							"LCODEPB_USERACS A1," +
							"LCODEPB_MBRN A2, G_LCODEPB_ACTYPE A3" +
							" WHERE A1.USERACS_USERID='"+ApplicationReference.userId+"' AND A1.USERACS_FULLACNUM='"+fullAccountNumber+"' "
							+ "AND  A1.USERACS_ACTYPE=A3.ACTYPE_CODE AND A1.USERACS_BRNCODE=A2.MBRN_CODE" ;
			
			rows = dbHelper.executeSelect(query);
		}
		else if (mode.trim().equalsIgnoreCase("L"))
		{
			String query = "SELECT " +
							" A1.USERACS_ACNUM \"lblAccNum\"," +
							" A1.USERACS_ACNAME \"lblaccname\"," +
							" A3.ACTYPE_NAME \"lblaccType\"," +
							" A2.MBRN_NAME \"lblBranch\"," +
							" A1.USERACS_CURRCODE \"lblcurr\"," +
							" A1.USERACS_ACOPDATE \"lblloanDate\"," +
							" A1.USERACS_BAL \"lblloanBal\"," +
							" A1.USERACS_MAT_DATE \"lblmatDate\" " +
							" FROM " +
							"LCODEPB_USERACS A1,LCODEPB_MBRN A2, G_LCODEPB_ACTYPE A3" +
							" WHERE A1.USERACS_USERID='"+ApplicationReference.userId+"' AND A1.USERACS_FULLACNUM='"+fullAccountNumber+"' AND " +
							" A1.USERACS_ACTYPE=A3.ACTYPE_CODE AND A1.USERACS_BRNCODE=A2.MBRN_CODE" ;
			
			rows = dbHelper.executeSelect(query);			
		}
		
		System.out.println("End");

		dbHelper.close();
		
		currentRow.clear();
		
		// Only the first row is used; an empty result leaves an empty list.
		if (rows.size() > 0)
		{
			
			currentRow = (ContentValues)rows.get(0);
			
			ArrayList<String> tags = dbHelper.getselkeyOrder();
			for (String tag:tags)
			{
				HashMap item = new HashMap();
				item.put("KEY", tag + "");
				item.put("NAME", tag + "");
				if (amountDisplay.containsKey(tag + ""))
				{
					 if (amountDisplay.get(tag+"").trim().equalsIgnoreCase("A"))
					 {
						// Looks up the row's lblcurr as well, so lblbalBank, for example, is shown
						// formatted in the account's own currency code. UNFORMAT_BAL keeps the raw
						// value.
						String unformattedAmt = currentRow.getAsString(tag);
						String currCode = currentRow.getAsString("lblcurr");
						String formattedAmt= CurrencyFormatter.formatAmountCurr(unformattedAmt, currCode);
						item.put("BALANCE", formattedAmt);
						item.put("UNFORMAT_BAL", currentRow.getAsString(tag));
					 }
					 else
					 {
						item.put("BALANCE", currentRow.getAsString(tag));
						item.put("UNFORMAT_BAL", currentRow.getAsString(tag));	
					 }
				}
				else 
				{
					item.put("BALANCE", currentRow.getAsString(tag));
					item.put("UNFORMAT_BAL", currentRow.getAsString(tag));					
				}
				item.put("SUBDTLFLG", "0");
				displayItems.add(item);
			}
					
		}
		
		// The list is bound after the items are built; the adapter holds displayItems itself.
		listView = (ListView)findViewById(R.id.list_slidermenuacc_2);
		detailsAdapter = new DetailsAdapter(activity, displayItems, appContext);
		listView.setAdapter(detailsAdapter);
		dbHelper.close();
		currentRow.clear();		
	}
	
	@Override
    public void onConfigurationChanged(Configuration newConfig)
	{
        super.onConfigurationChanged(newConfig);
        setContentView(R.layout.account_details);
    }
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		try
		{
			super.onCreate(savedInstanceState);
			setContentView(R.layout.account_details);
			appContext = getApplicationContext();
			dbHelper = new DBHandler(appContext);

			activity = this;

			getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		    getSupportActionBar().setCustomView(R.layout.header_layout);
		    TextView title = (TextView)findViewById(R.id.title);
		    title.setTypeface(ApplicationReference.font1);
			
			ImageButton backButton = (ImageButton)findViewById(R.id.gobackbtn);
			backButton.setOnClickListener(new BackListener(this));
			syncTimeText = (TextView) findViewById(R.id.syncTime);
			
			String syncTime = "";
			try{
					
					String sDate = ApplicationReference.lastSyncDate;
					String dPart = "";
					String tPart = "";
					
					// lastSyncDate is expected as "date time" separated by a space. Without a
					// space, parts[1] throws, and the sync label stays unset.
					String[] parts = sDate.split(" ");
					dPart = parts[0]; // Date
					tPart = parts[1]; // Time
					
					dPart = DateTimeUtil.getDateDisplayForm(dPart); 	
					syncTime = "Last Sync Time : "+dPart + " " + tPart;
					syncTimeText.setText(syncTime);
					
				}catch(Exception ex){
				}
			
			// Runs after the sync label, so a badly formed sync date does not stop the details
			// from loading.
			loadDetails();
			
			
	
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
	

	static class BackListener implements View.OnClickListener {
		private final AccountDetails screen;

		BackListener(AccountDetails screen) {
			this.screen = screen;
		}

		public void onClick(View v) {
			screen.finish();
		}
	}

	/** The account list's rows, with NAME naming the label's string resource where there is one. */
	static class DetailsAdapter extends AccountsMain.AccountsAdapter {
		DetailsAdapter(Activity activity, ArrayList<HashMap<String, String>> items, Context context) {
			super(activity, items, context);
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			View row = super.getView(position, convertView, parent);
			String name = ((HashMap<String, String>) getItem(position)).get("NAME");
			// getIdentifier returns 0 when no string resource has that name; the label then keeps
			// the alias text set by the base adapter.
			int labelId = row.getResources().getIdentifier(name, "string", row.getContext().getPackageName());
			if (labelId != 0)
				((TextView) row.findViewById(R.id.label)).setText(labelId);
			return row;
		}
	}
}
