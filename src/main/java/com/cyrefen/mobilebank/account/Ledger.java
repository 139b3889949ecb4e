/*
 * Lists each ledger head stored for the current user with a net balance worked out from its
 * opening balance and its transactions, and opens the chosen head's transactions. onCreate builds
 * the screen and calls loadLedgerRows, which queries the head numbers and calls getBalance for
 * each one, then wraps the resulting maps in a LedgerAdapter. The rows sit in a static list that
 * both the adapter and the item click listener read by position, so the rows must be loaded before
 * the adapter is built. Every query is filtered by the user id held in ApplicationReference.
 */
package com.cyrefen.mobilebank.account;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.mobile.cbiepassbook.R;
import com.mobile.cbiepassbook.common.CurrencyFormatter;
import com.mobile.cbiepassbook.db.DBHandler;

import com.mobile.cbiepassbook.ApplicationReference;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;

public class Ledger extends AppCompatActivity
{
	ListView ledgerList;
	Button addButton;
	LedgerAdapter ledgerAdapter;
	View headerView;
	private DBHandler dbHelper;
	HashMap rowMap = new HashMap();
	/**
	 * getBalance reuses this for the opening-balance row, clearing it on each call and then
	 * replacing it with the fetched row.
	 */
	ContentValues balanceValues = new ContentValues();
	public Context context;
	public Activity activity;
	/**
	 * Static, so it outlives any one screen instance; loadLedgerRows clears it before refilling
	 * it, and LedgerItemClickListener indexes it by list position, which matches the adapter's
	 * order.
	 */
	private static ArrayList ledgerRows = new ArrayList();
	public static String branchCode, mobileNumber, customerName, ifscCode, accountTypeCode, currencyCode;
	public static String lastError = "";
	static String fontName = ApplicationReference.fontName;
	
	// Doubles single quotes so a value can sit inside a quoted SQL literal
	private static String escapeSql(String value)
	{
		return value == null ? null : value.replace("'", "''");
	}
	
	/**
	 * Sums the head's opening balance and all of its transactions, subtracting each amount marked
	 * D and adding every other amount, then returns the formatted total and a type tag joined by a
	 * slash. For example, an opening balance of 500 not marked D, then transactions of D 200 and C
	 * 50, gives 0 + 500 - 200 + 50 = 350; that is not below zero, so the tag stays NEGATIVE, while
	 * a total of -120 would be tagged POSITIVE.
	 */
	public String getBalance(String acctNumber)
	{
		String numberZero = "0";
		BigDecimal udaBalance = new BigDecimal(numberZero);
		balanceValues.clear();
		
		// Only the first matching row supplies the opening balance; when there is no row, the sum
		// starts from zero.
		String sql = "SELECT * FROM LCODEPB_UDA WHERE UDA_USERID = '" + escapeSql(ApplicationReference.userId) + "' AND UDA_UDA_ACNUM = '" + escapeSql(acctNumber) + "'";
		dbHelper.openToRead();
		ArrayList list = dbHelper.executeSelect(sql);
		int numOfRows = list.size();
		String balanceType = "NEGATIVE";
		if (numOfRows > 0)
		{
			balanceValues = (ContentValues) list.get(0);
			BigDecimal opbal = new BigDecimal("0");
			// A null or empty amount counts as zero instead of reaching the BigDecimal parse.
			if (balanceValues.getAsString("UDA_OPBAL") != null && !balanceValues.getAsString("UDA_OPBAL").equalsIgnoreCase(""))
			{
				opbal = new BigDecimal(balanceValues.getAsString("UDA_OPBAL"));
			}
			String balDRCR = balanceValues.getAsString("UDA_DRCR");
			if (balDRCR.equals("D"))
			{
				udaBalance = udaBalance.subtract(opbal);
			}
			else
			{
				udaBalance = udaBalance.add(opbal);
			}
		}
		balanceValues.clear();
		
		// The rows are read in UDAT_SL order, but the exact BigDecimal additions and subtractions
		// give the same total in any order.
		sql = "SELECT * FROM LCODEPB_UDATRAN WHERE UDAT_USERID = '" + escapeSql(ApplicationReference.userId) + "' AND UDAT_UDA_ACNUM = '" + escapeSql(acctNumber) + "' ORDER BY UDAT_SL";
		list = dbHelper.executeSelect(sql);

		ContentValues values = new ContentValues();
		for(int i = 0;i < list.size();++i)
		{
			values = (ContentValues)list.get(i);
			BigDecimal transactionamount = new BigDecimal("0");
			// Follows the same rule as the opening balance, so a blank transaction amount adds
			// nothing.
			if (values.getAsString("UDAT_TRANAMT") != null && !values.getAsString("UDAT_TRANAMT").equalsIgnoreCase(""))
			{
				transactionamount = new BigDecimal(values.getAsString("UDAT_TRANAMT"));
			}
			if (values.getAsString("UDAT_DRCR").equalsIgnoreCase("D"))
			{
				udaBalance = udaBalance.subtract(transactionamount);
			}
			else
			{
				udaBalance = udaBalance.add(transactionamount);
			}
		}
		values.clear();
		// A compareTo result of -1 means strictly below zero, so a total of exactly zero keeps the
		// NEGATIVE tag.
		if (udaBalance.compareTo(new BigDecimal(numberZero)) == -1)
		{
			balanceType = "POSITIVE";
		}
		String amountData = CurrencyFormatter.formatAmountCurr(String.valueOf(udaBalance), "INR");
		return amountData + "/" + balanceType;
	}
	
	/**
	 * Rebuilds ledgerRows with one map per head, in account-number order, holding the head, its
	 * formatted balance and its tag; LedgerAdapter and LedgerItemClickListener read these map
	 * keys.
	 */
	public void loadLedgerRows()
	{
		String balanceArray[];
		ledgerRows.clear();
		String querySegment = "SELECT UDA_UDA_ACNUM FROM LCODEPB_UDA WHERE UDA_USERID='";
		querySegment += escapeSql(ApplicationReference.userId) + "' ORDER BY UDA_UDA_ACNUM";

		dbHelper.openToRead();
		ArrayList ledgerRecords = dbHelper.executeSelect(querySegment);
		// The connection is closed before the loop runs; each getBalance call reopens it for
		// reading.
		dbHelper.close();

		String accountHead;
		HashMap headerMap;
		for(int i = 0; i < ledgerRecords.size(); i++)
		{
			ContentValues ledgerAccountContent = (ContentValues) ledgerRecords.get(i);
			accountHead = ledgerAccountContent.getAsString("UDA_UDA_ACNUM");
			// Splitting on the slash takes the formatted amount as index 0 and the tag as index 1,
			// which holds only while the formatted amount contains no slash.
			balanceArray = getBalance(accountHead).split("/");

			headerMap = new HashMap();
			headerMap.put("LEADER_HEAD", accountHead);
			headerMap.put("LEADER_BALANCE", balanceArray[0]);
			headerMap.put("LEADER_BALANCE_TYPE", balanceArray[1]);
			ledgerRows.add(headerMap);
		}
	}

	
	/**
	 * Opens the add-account screen and finishes this one, so the list is loaded afresh the next
	 * time this screen is created.
	 */
	public void addLedger(View view)
	{
		startActivity(new Intent(this.context, UserDefAddAcc.class));
		finish();
	}
	
	@Override
	public void onBackPressed()
	{
		try
		{
			finish();
			super.onBackPressed();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		try
		{
		 super.onCreate(savedInstanceState);
		  setContentView(R.layout.ledger_main);
		  context = this.getApplicationContext();
		  dbHelper = new DBHandler(context);
		  activity = this;
		  getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM); //Setting the custom display bit
		  getSupportActionBar().setCustomView(R.layout.header_layout); //Settting the custom layout to the action bar
  	
		  TextView title = (TextView) findViewById(R.id.title);
		  TextView addLedgerText = (TextView) findViewById(R.id.txt_addLedger);
		  title.setTypeface(ApplicationReference.font1);
		  addLedgerText.setTypeface(ApplicationReference.font1);
		  
		  final ImageButton goBackButton = (ImageButton) findViewById(R.id.gobackbtn);
          //Listener to go back to the previous screen.
          goBackButton.setOnClickListener(new LedgerBackListener(this));
          
          // Must run before the adapter below is built, because the adapter wraps this same static
          // list.
          loadLedgerRows();
		
		  //custom ledgerAdapter to populate the custom list view section
		  ledgerAdapter = new LedgerAdapter(context, R.layout.offers_sub, ledgerRows);
		
		  ledgerList = (ListView) findViewById(R.id.listinfos);
		 
		  // handle the dynamic population of ListView based on the returned result
		  ledgerList.setTag(1);
		  ledgerList.setItemsCanFocus(false);
		  ledgerList.setAdapter(ledgerAdapter);
		  ledgerList.setOnItemClickListener(new LedgerItemClickListener(this));
		  }
		catch (Exception e)
		{
		}
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// Finishes only when all four session values are null or empty; if any one of them is set,
		// the screen stays open.
		if((ApplicationReference.userId == null || ApplicationReference.userId.equalsIgnoreCase("")) && (ApplicationReference.JSESSIONID == null || ApplicationReference.JSESSIONID.equalsIgnoreCase("")) && (ApplicationReference.MOBILE_NUMBER == null || ApplicationReference.MOBILE_NUMBER.equalsIgnoreCase("")) && (ApplicationReference.accessToken == null || ApplicationReference.accessToken.equalsIgnoreCase("")))
		{
			this.finish();
		}
	}

	/**
	 * Sends the header back button through onBackPressed, so both ways of going back close the
	 * screen in the same way.
	 */
	static class LedgerBackListener implements View.OnClickListener {
		private final Ledger screen;

		LedgerBackListener(Ledger screen) {
			this.screen = screen;
		}

		public void onClick(View v) {
			screen.onBackPressed();
		}
	}

	/** A ledger head opens its transactions; this screen closes, as the transactions' Back reopens it. */
	static class LedgerItemClickListener implements AdapterView.OnItemClickListener {
		private final Ledger screen;

		LedgerItemClickListener(Ledger screen) {
			this.screen = screen;
		}

		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// The position indexes the static list directly, which is also the adapter's backing
			// list.
			HashMap row = (HashMap) ledgerRows.get(position);
			Intent intent = new Intent(screen.context, UserDefViewTran.class);
			intent.putExtra("HEAD_CODE", (String) row.get("LEADER_HEAD"));
			screen.startActivity(intent);
			screen.finish();
		}
	}

	/** Ledger heads with their net balance, coloured by the balance type. */
	static class LedgerAdapter extends ArrayAdapter<HashMap<String, String>> {
		private final int resource;

		LedgerAdapter(Context context, int resource, ArrayList<HashMap<String, String>> rows) {
			super(context, resource, rows);
			this.resource = resource;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Reuses the recycled row when one is given, and otherwise inflates the layout passed
			// in at construction.
			View row = convertView != null ? convertView : LayoutInflater.from(getContext()).inflate(resource, parent, false);
			HashMap<String, String> item = getItem(position);
			TextView head = (TextView) row.findViewById(R.id.description);
			TextView balance = (TextView) row.findViewById(R.id.url);
			head.setText(item.get("LEADER_HEAD"));
			balance.setText(item.get("LEADER_BALANCE"));
			head.setTypeface(ApplicationReference.font1);
			balance.setTypeface(ApplicationReference.font1);
			// The colour depends only on the tag string: POSITIVE picks ledger_positive, and any
			// other value picks ledger_negative.
			balance.setTextColor(getContext().getResources().getColor(
					"POSITIVE".equals(item.get("LEADER_BALANCE_TYPE")) ? R.color.ledger_positive : R.color.ledger_negative));
			return row;
		}
	}
}
