/*
 * Shows a ledger for one account from the local database. loadLedger builds the full list and
 * searchLedger builds a filtered one, both into the shared static listItems. A new
 * EbookLedgerdtlsAdaptor then binds that list to the ListView. onCreate reads the account number
 * from the HEAD_CODE extra, loads once and wires the search field so that empty text reloads
 * everything and any other text filters. Tapping the transaction card opens EbookLedgerTran for a
 * result; a RESULT_OK return clears the search and reloads. Each load opens the DBHandler for
 * reading and closes it in a finally block.
 */
package com.mobile.cbiepassbook;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.mobile.cbiepassbook.common.CommonActivity;
import com.mobile.cbiepassbook.common.CurrencyFormatter;
import com.mobile.cbiepassbook.common.DateTimeUtil;
import com.mobile.cbiepassbook.db.DBHandler;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.simple.JSONObject;

public class EbookLedgerdtls extends CommonActivity {
	public Activity activity;
	public Context appContext;
	public static DBHandler dbHelper;

	public LinearLayout container;

	public CardView tranCard;

	public TextView headCodeText;

	public CustomEditText searchEdit;
	public ListView listView;
	public EbookLedgerdtlsAdaptor adapter;
	public String accountNo="";
	public String currencyCode = "";
	/**
	 * Holds the result of whichever query ran last, since each query in both load methods
	 * reassigns it.
	 */
	public static ArrayList rows;
	public TextView  summaryText;

	public static int REQUEST = 1;
	/**
	 * Ordered list of row maps for the adapter, with the header map always first. Adapters receive
	 * this same list object, so it must be rebuilt before a new adapter is set.
	 */
	public static ArrayList listItems = new ArrayList<>();

	/**
	 * These three maps are cleared and refilled on each load rather than replaced, and the same
	 * map objects are appended to listItems.
	 */
	public static HashMap headerRow = new HashMap();
	public static HashMap openingBalRow = new HashMap();
	public static HashMap closingBalRow = new HashMap();


	public static ArrayList getListItems() {
		return listItems;
	}
	public static int getRequestCode() {
		return REQUEST;
	}

	/**
	 * Doubles every single quote so the value stays inside a quoted SQL literal, e.g. a'b becomes
	 * a''b. A null becomes the text "null" through String.valueOf.
	 */
	private static String sqlLiteral(String value) {
		return String.valueOf(value).replace("'", "''");
	}

	/**
	 * Fills listItems in this order: header, closing balance, transactions newest first, then
	 * opening balance. The closing balance is the opening balance plus credits minus debits.
	 */
	public void loadLedger() {

		try {
			String       strQuery     = "";
			BigDecimal bgCurBalance  = new BigDecimal("0");
			BigDecimal bgopBalance  =   new BigDecimal("0");
			BigDecimal   bgTranAmt      = new BigDecimal("0");

			strQuery ="SELECT * FROM LCODEPB_UDA WHERE  UDA_USERID = '"+ sqlLiteral(ApplicationReference.userId)+"' AND UDA_UDA_ACNUM = '"+sqlLiteral(accountNo)+"'";

			dbHelper.openToRead();
			rows = dbHelper.executeSelect(strQuery);

			// Only the first master row is read, for the opening balance, its side and the
			// currency code.
			if (rows.size() >0) {
				openingBalRow.clear();
				openingBalRow.put("OPENBAL", "Opening Balance");
				openingBalRow.put("OPENBAL_DBCR", ((ContentValues)rows.get(0)).getAsString("UDA_DRCR"));

				bgopBalance = new BigDecimal("0");
				if (((ContentValues)rows.get(0)).getAsString("UDA_OPBAL")!=null && !((ContentValues)rows.get(0)).getAsString("UDA_OPBAL").equalsIgnoreCase(""))
				{
					bgopBalance = new BigDecimal(((ContentValues)rows.get(0)).getAsString("UDA_OPBAL"));
				}

				currencyCode = ((ContentValues)rows.get(0)).getAsString("UDA_CURRCODE");

				openingBalRow.put("OPENBAL_VALUE",CurrencyFormatter.formatAmountCurr(String.valueOf(bgopBalance),currencyCode));

				// The opening balance is a debit only for an exact "D"; transaction sides below
				// ignore case. Example: an opening balance of 50 marked D starts the running total
				// at -50.
				if (((ContentValues)rows.get(0)).getAsString("UDA_DRCR").equals("D")) {
					bgCurBalance = bgCurBalance.subtract(bgopBalance);
					openingBalRow.put("OPENBAL_DBCR", "Dr");
				} else {
					bgCurBalance = bgCurBalance.add(bgopBalance);
					openingBalRow.put("OPENBAL_DBCR", "Cr");
				}

			}

			listItems.clear();
			headerRow.clear();

			headerRow.put("HEADER","HEADER");
			headerRow.put("HEAD1","Date");
			headerRow.put("HEAD2","Chq No");
			headerRow.put("HEAD3","Remarks");
			headerRow.put("HEAD4","Dr/Cr");

			// The currency code can be null or empty when the master row has none, and then the
			// header shows a plain "Amount".
			if ( currencyCode!=null && !currencyCode.equalsIgnoreCase("")) {
				headerRow.put("HEAD5", "Amount (" + currencyCode + ")");
			}
			else
			{
				headerRow.put("HEAD5", "Amount");
			}
			listItems.add(headerRow);


			// An oldest-first pass by UDAT_SL that only sums the closing balance; it adds no rows.
			strQuery ="SELECT * FROM LCODEPB_UDATRAN WHERE  UDAT_USERID = '"+ sqlLiteral(ApplicationReference.userId)+"' AND UDAT_UDA_ACNUM = '"+sqlLiteral(accountNo)+"' ORDER BY UDAT_SL";
			rows = dbHelper.executeSelect(strQuery);

			for (int idx=0;idx<rows.size();idx++) {

				bgTranAmt = new BigDecimal("0");
				if (((ContentValues)rows.get(idx)).getAsString("UDAT_TRANAMT")!=null && !((ContentValues)rows.get(idx)).getAsString("UDAT_TRANAMT").equalsIgnoreCase(""))
				{
					bgTranAmt = new BigDecimal(((ContentValues)rows.get(idx)).getAsString("UDAT_TRANAMT"));
				}

				if (((ContentValues)rows.get(idx)).getAsString("UDAT_DRCR").equalsIgnoreCase("D")) {
					bgCurBalance = bgCurBalance.subtract(bgTranAmt);
				}
				else
				{
					bgCurBalance = bgCurBalance.add(bgTranAmt);
				}

			}


			closingBalRow.clear();
			closingBalRow.put("CLOSEBAL","Closing Balance");
			// A negative total is shown as Dr, and zero or more as Cr. Example: -50 opening plus a
			// credit of 20 gives -30, so the row shows Dr.
			if (bgCurBalance.compareTo(new BigDecimal("0"))==-1)
			{
				closingBalRow.put("CLOSEBAL_DBCR","Dr");
			}
			else
			{
				closingBalRow.put("CLOSEBAL_DBCR","Cr");
			}

			// The raw BigDecimal text is passed, so a debit total keeps its minus sign when it is
			// formatted.
			closingBalRow.put("CLOSEBAL_VALUE",CurrencyFormatter.formatAmountCurr(bgCurBalance+"",currencyCode));
			listItems.add(closingBalRow);


			// The same transactions are read again, newest first by date and then by serial, to
			// build the displayed detail rows.
			strQuery ="SELECT * FROM LCODEPB_UDATRAN WHERE  UDAT_USERID = '"+ sqlLiteral(ApplicationReference.userId)+"' AND UDAT_UDA_ACNUM = '"+sqlLiteral(accountNo)+"' ORDER BY UDAT_TRANDT DESC,UDAT_SL DESC";

			rows = dbHelper.executeSelect(strQuery);

			for (int idx=0;idx<rows.size();idx++) {

				HashMap detailsRow = new HashMap();
				detailsRow.clear();

				detailsRow.put("KEY", "DETAILS");
				detailsRow.put("UDAT_TRANDT", DateTimeUtil.getDateDisplayForm(((ContentValues)rows.get(idx)).getAsString("UDAT_TRANDT")));

				bgTranAmt = new BigDecimal("0");
				if (((ContentValues)rows.get(idx)).getAsString("UDAT_TRANAMT")!=null && !((ContentValues)rows.get(idx)).getAsString("UDAT_TRANAMT").equalsIgnoreCase(""))
				{
					bgTranAmt = new BigDecimal(((ContentValues)rows.get(idx)).getAsString("UDAT_TRANAMT"));
				}

				detailsRow.put("UDAT_TRANAMT", CurrencyFormatter.formatAmountCurr(String.valueOf(bgTranAmt),currencyCode));

				if (((ContentValues)rows.get(idx)).getAsString("UDAT_DRCR").equalsIgnoreCase("D")) {
					detailsRow.put("UDAT_DRCR", "Dr");
					bgCurBalance = bgCurBalance.subtract(bgTranAmt);
				} else {
					detailsRow.put("UDAT_DRCR", "Cr");
					bgCurBalance = bgCurBalance.add(bgTranAmt);
				}
				detailsRow.put("UDAT_REMARKS", ((ContentValues)rows.get(idx)).getAsString("UDAT_REMARKS"));
				listItems.add(detailsRow);
			}


			// Appended last so the opening balance sits below the oldest transaction.
			listItems.add(openingBalRow);

		} catch (Exception e) {
		}
		finally {
			dbHelper.close();
		}
	}

	/**
	 * Rebuilds listItems with the header and the matching transactions only, with no opening or
	 * closing rows.
	 */
	public void searchLedger(String strSearch) {
		try {
			dbHelper.openToRead();

			BigDecimal bgCurBalance  = new BigDecimal("0");
			BigDecimal bgTranAmt      = new BigDecimal("0");


			String strQuery ="";
			listItems.clear();
			headerRow.clear();

			headerRow.put("HEADER","HEADER");
			headerRow.put("HEAD1","Date");
			headerRow.put("HEAD2","Chq No");
			headerRow.put("HEAD3","Remarks");
			headerRow.put("HEAD4","Dr/Cr");
			// Unlike loadLedger, this header never includes the currency code.
			headerRow.put("HEAD5","Amount");

			listItems.add(headerRow);

			// Escape quotes so the search text stays inside the SQL literals
			strSearch = strSearch.replace("'", "''");

			/** Reverse the dash-separated date parts to match the stored date order **/

			String[] strDateP = strSearch.split("-");
			String strDate;

			// Splitting with no dash gives a single part, which the loop returns unchanged. With
			// dashes, the parts are joined in reverse with no separator, e.g. ab-cd-ef becomes
			// efcdab.
			if (strDateP.length ==0)
			{
				strDate = strSearch;
			}
			else
			{
				strDate = "";

				for (int idx = strDateP.length-1;idx>=0;idx--) {
					strDate = strDate + strDateP[idx];
				}
			}

			// A row matches when any of four columns contains the text. The date column is
			// compared with the reversed form and the other columns with the raw text. Results
			// come newest first, as in loadLedger.
			strQuery ="SELECT UDAT_USERID, UDAT_UDA_ACNUM, UDAT_SL, UDAT_TRANDT, UDAT_TRANAMT, UDAT_DRCR, UDAT_REMARKS  FROM LCODEPB_UDATRAN WHERE  UDAT_USERID = '"+ sqlLiteral(ApplicationReference.userId)+"' " +
					"AND UDAT_UDA_ACNUM = '"+sqlLiteral(accountNo)+"' " +
					" AND ( UDAT_TRANDT LIKE '%"+strDate+"%' OR UDAT_REMARKS LIKE '%"+strSearch+"%' OR UDAT_DRCR LIKE '%"+strSearch+"%' OR UDAT_TRANAMT LIKE '%"+strSearch+"%' )" +
					" ORDER BY UDAT_TRANDT DESC,UDAT_SL DESC";

			rows = dbHelper.executeSelect(strQuery);

			for (int idx=0;idx<rows.size();idx++) {

				HashMap detailsRow = new HashMap();
				detailsRow.clear();

				detailsRow.put("KEY", "DETAILS");

				detailsRow.put("UDAT_TRANDT", DateTimeUtil.getDateDisplayForm(((ContentValues)rows.get(idx)).getAsString("UDAT_TRANDT")));

				bgTranAmt = new BigDecimal("0");
				if (((ContentValues)rows.get(idx)).getAsString("UDAT_TRANAMT")!=null && !((ContentValues)rows.get(idx)).getAsString("UDAT_TRANAMT").equalsIgnoreCase(""))
				{
					bgTranAmt = new BigDecimal(((ContentValues)rows.get(idx)).getAsString("UDAT_TRANAMT"));
				}

				detailsRow.put("UDAT_TRANAMT", CurrencyFormatter.formatAmountCurr(String.valueOf(bgTranAmt),currencyCode));

				if (((ContentValues)rows.get(idx)).getAsString("UDAT_DRCR").equalsIgnoreCase("D")) {
					detailsRow.put("UDAT_DRCR", "Dr");
					bgCurBalance = bgCurBalance.subtract(bgTranAmt);
				}
				else
				{
					detailsRow.put("UDAT_DRCR", "Cr");
					bgCurBalance = bgCurBalance.add(bgTranAmt);
				}

				detailsRow.put("UDAT_REMARKS", ((ContentValues)rows.get(idx)).getAsString("UDAT_REMARKS"));
				listItems.add(detailsRow);
			}
		} catch (Exception e) {

		} finally {
			dbHelper.close();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Reacts only to a successful return from the EbookLedgerTran screen started with REQUEST.
		if (resultCode ==  RESULT_OK && requestCode == REQUEST) {
			// Clearing the field fires the text watcher, whose empty-text branch reloads as well.
			searchEdit.setText("");
			loadLedger();
			adapter = new EbookLedgerdtlsAdaptor(activity, listItems, activity);
			listView.setAdapter(adapter);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		try {

			activity = this;
			appContext = this;

			// Default used for formatting until loadLedger reads UDA_CURRCODE from the account
			// row.
			currencyCode = "INR";

			dbHelper 	= new DBHandler(appContext);
			headCodeText= (TextView) findViewById(R.id.headCodeText);


			container 	= (LinearLayout) findViewById(R.id.ledgerContainer);

			tranCard 	= (CardView) findViewById(R.id.tranCard);

			summaryText	= (TextView) findViewById(R.id.summaryText);

			searchEdit	= (CustomEditText) findViewById(R.id.searchEdit);
			listView	= (ListView) findViewById(android.R.id.list);

			// Without a non-empty HEAD_CODE extra, accountNo stays "" and the queries match only
			// rows with an empty account number.
			if (getIntent().hasExtra("HEAD_CODE") && !(getIntent().getExtras().getString("HEAD_CODE")).equalsIgnoreCase(""))
			{
				accountNo = getIntent().getExtras().getString("HEAD_CODE");
				headCodeText.setText(accountNo);
			}

			searchEdit.addTextChangedListener(new TextWatcher() {
				@Override
				public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

				}

				@Override
				public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
					String searchString = charSequence.toString();

					// Every edit runs a database query and sets a fresh adapter over the rebuilt
					// list.
					if (searchString.equalsIgnoreCase("")) {
						loadLedger();
						adapter = new EbookLedgerdtlsAdaptor(activity, getListItems(), activity);
						listView.setAdapter(adapter);
					}
					else{
						searchLedger(searchString);
						adapter = new EbookLedgerdtlsAdaptor(activity, getListItems(), activity);
						listView.setAdapter(adapter);
					}
				}

				@Override
				public void afterTextChanged(Editable editable) {

				}
			});

			tranCard.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {

					Intent intent = new Intent(appContext, EbookLedgerTran.class);
					intent.putExtra("HEAD_CODE",accountNo);

					// The result arrives in onActivityResult, which compares the request code with
					// REQUEST.
					startActivityForResult(intent, getRequestCode());
				}
			});

			loadLedger();
			adapter = new EbookLedgerdtlsAdaptor(activity, listItems, activity);
			listView.setAdapter(adapter);


			// Keeps the soft keyboard hidden when the screen opens, even though the search field
			// exists.
			getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

		} catch (Exception e) {
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		// Points the inherited commonContext at this screen before the session check, which may
		// show a relaunch alert.
		commonContext =activity;

		if (!checkAppSession()) {
			showAlertBoxRelaunchApp(getResources().getString(R.string.sessionExpiredMessage));
		}
	}

	@Override
	public JSONObject process_submit(String requestId, JSONObject previousParams) {
		return null;
	}

	@Override
	public void responsehandler(String requestID, JSONObject responseParams) {

	}

}
