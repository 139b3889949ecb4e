/*
 * Shows the ledger of one user-defined head: a column header, the closing balance, every
 * transaction newest first, and finally the opening balance. loadTransactions and
 * searchTransactions both refill the static displayRows list in place. Because the
 * EbookLedgerdtlsAdaptor built in onCreate holds that same list, SearchTextWatcher only needs
 * notifyDataSetChanged after either call. Balances are signed sums in which credits add and debits
 * subtract, starting from the head's opening balance. headCode comes from the HEAD_CODE extra and
 * must be set before either query runs.
 */
package com.cyrefen.mobilebank.account;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.mobile.cbiepassbook.EbookLedgerdtlsAdaptor;
import com.mobile.cbiepassbook.R;
import com.mobile.cbiepassbook.db.DBHandler;
import com.mobile.cbiepassbook.common.CurrencyFormatter;
import com.mobile.cbiepassbook.common.DateTimeUtil;
import com.mobile.cbiepassbook.ApplicationReference;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;

import org.slf4j.Logger;

public class UserDefViewTran extends AppCompatActivity {

	public static Activity sharedActivity;
	public static Logger logger;

	private static DBHandler dbHelper;
	/**
	 * displayRows is the list the adapter renders. It is only ever cleared and refilled, never
	 * replaced, so the adapter keeps seeing the current rows.
	 */
	static ArrayList rows, displayRows = new ArrayList();
	EbookLedgerdtlsAdaptor listAdapter;
	public Activity activity;
	public Context context;
	TextView titleView;
	ListView transactionList;
	public static HashMap headerRow = new HashMap();
	public static HashMap openingBalanceRow = new HashMap();
	public static HashMap closingBalanceRow = new HashMap();
	static ContentValues currentRecord = new ContentValues();
	static Spinner accountSpinner;

	public static View pendingView = null;

	static LinearLayout headerLayout, footerLayout, searchBar;
	static ImageView leftIcon;
	static ImageView rightIcon;
	public static String statusText = "";

	public static String currencyCode = "";
	/**
	 * Static; onCreate sets it from HEAD_CODE. Every query here filters on it, and addtran passes
	 * it on.
	 */
	public static String headCode = "";

	EditText searchField;
	public static boolean searchHidden = false;
	
	/**
	 * Builds the full ledger into displayRows in this order: header, closing balance, all
	 * transactions newest first, opening balance. The database stays open across all three queries
	 * and is closed at the end.
	 */
	public void loadTransactions() {
		BigDecimal balance = new BigDecimal("0");
		BigDecimal amount = new BigDecimal("0");

		currentRecord.clear();
		String headSql = "SELECT * FROM LCODEPB_UDA"
				+ " WHERE UDA_USERID = '" + quoteText(ApplicationReference.userId) + "'"
				+ " AND UDA_UDA_ACNUM = '" + quoteText(headCode) + "'";
		dbHelper.openToRead();
		rows = dbHelper.executeSelect(headSql);

		// When the head row is missing, the balance stays at 0 and openingBalanceRow is not
		// refilled.
		if (rows.size() > 0) {
			currentRecord = (ContentValues) rows.get(0);

			openingBalanceRow.clear();
			openingBalanceRow.put("OPENBAL", "Opening Balance");
			openingBalanceRow.put("OPENBAL_DBCR",
					currentRecord.getAsString("UDA_DRCR"));

			amount = new BigDecimal("0");
			if (currentRecord.getAsString("UDA_OPBAL") != null
					&& !currentRecord.getAsString("UDA_OPBAL")
							.equalsIgnoreCase("")) {
				amount = new BigDecimal(currentRecord.getAsString("UDA_OPBAL"));
			}
			currencyCode = currentRecord.getAsString("UDA_CURRCODE");

			openingBalanceRow.put("OPENBAL_VALUE",
					CurrencyFormatter.formatAmountCurr(String.valueOf(amount), currencyCode));

			// A debit opening balance starts the running balance negative. For example, an opening
			// of 500 marked D gives -500, and 500 marked C gives +500.
			if (currentRecord.getAsString("UDA_DRCR").equals("D")) {
				balance = balance.subtract(amount);
				openingBalanceRow.put("OPENBAL_DBCR", "Dr");
			} else {
				balance = balance.add(amount);
				openingBalanceRow.put("OPENBAL_DBCR", "Cr");
			}
		}

		// <HEADER>
		displayRows.clear();

		// The same shared headerRow map is cleared and refilled on every load, then added as the
		// first display row.
		headerRow.clear();
		headerRow.put("HEADER", "HEADER");
		headerRow.put("HEAD1", "Date");
		headerRow.put("HEAD2", "Chq No");
		headerRow.put("HEAD3", "Remarks");
		headerRow.put("HEAD4", "Dr/Cr");
		
		// The amount column title carries the head's currency code only when one is set.
		if (currencyCode != null && !currencyCode.equalsIgnoreCase("")) {
			headerRow.put("HEAD5", "Amount" + " (" + currencyCode + ")");
		} else {
			headerRow.put("HEAD5", "Amount");
		}
		displayRows.add(headerRow);

		// <CLOSING BALANCE>
		ContentValues tran = new ContentValues();
		currentRecord.clear();

		// This first pass walks transactions in serial order, only to total the closing balance.
		String balanceSql = "SELECT * FROM LCODEPB_UDATRAN"
				+ " WHERE UDAT_USERID = '" + quoteText(ApplicationReference.userId) + "'"
				+ " AND UDAT_UDA_ACNUM = '" + quoteText(headCode) + "'"
				+ " ORDER BY UDAT_SL";

		ArrayList trans = dbHelper.executeSelect(balanceSql);
		// Example: opening 500 Cr, then 200 D and 50 C, gives 500 - 200 + 50 = 350.
		for (int i = 0; i < trans.size(); i++) {
			tran = (ContentValues) trans.get(i);
			// <BALANCE>
			amount = new BigDecimal("0");
			if (tran.getAsString("UDAT_TRANAMT") != null
					&& !tran.getAsString("UDAT_TRANAMT").equalsIgnoreCase("")) {
				amount = new BigDecimal(tran.getAsString("UDAT_TRANAMT"));
			}
			if (tran.getAsString("UDAT_DRCR").equalsIgnoreCase("D")) {
				balance = balance.subtract(amount);
			} else {
				balance = balance.add(amount);
			}

		}
		
		closingBalanceRow.clear();
		closingBalanceRow.put("CLOSEBAL", "Closing Balance");
		// A negative total is labelled Dr and zero or more is labelled Cr. The signed value itself
		// is what gets formatted.
		if (balance.compareTo(new BigDecimal("0")) == -1) {
			closingBalanceRow.put("CLOSEBAL_DBCR", "Dr");
		} else {
			closingBalanceRow.put("CLOSEBAL_DBCR", "Cr");
		}
		closingBalanceRow.put("CLOSEBAL_VALUE",
				CurrencyFormatter.formatAmountCurr(balance + "", currencyCode));
		tran.clear();
		displayRows.add(closingBalanceRow);

		// <TRANSACTIONS>
		String sql = "SELECT * FROM LCODEPB_UDATRAN"
				+ " WHERE UDAT_USERID = '" + quoteText(ApplicationReference.userId) + "'"
				+ " AND UDAT_UDA_ACNUM = '" + quoteText(headCode) + "'"
				+ " ORDER BY UDAT_TRANDT DESC,UDAT_SL DESC";
		// The second query lists the same transactions by date, newest first, with the higher
		// serial first within a day.
		ArrayList rows = dbHelper.executeSelect(sql);
		ContentValues tranRow = new ContentValues();

		for (int i = 0; i < rows.size(); i++) {

			tranRow = (ContentValues) rows.get(i);
			// Each transaction gets its own map because displayRows keeps a reference to every
			// one, whereas tranRow is only a reused reader.
			HashMap displayRow = new HashMap();
			displayRow.clear();

			// <TYPE>
			displayRow.put("KEY", "DETAILS");

			// <DATE>
			displayRow.put("UDAT_TRANDT",
					DateTimeUtil.getDateDisplayForm(tranRow.getAsString("UDAT_TRANDT")));

			// <AMOUNT>
			amount = new BigDecimal("0");
			if (tranRow.getAsString("UDAT_TRANAMT") != null
					&& !tranRow.getAsString("UDAT_TRANAMT").equalsIgnoreCase("")) {
				amount = new BigDecimal(tranRow.getAsString("UDAT_TRANAMT"));
			}
			displayRow.put("UDAT_TRANAMT",
					CurrencyFormatter.formatAmountCurr(String.valueOf(amount), currencyCode));

			if (tranRow.getAsString("UDAT_DRCR").equalsIgnoreCase("D")) {
				displayRow.put("UDAT_DRCR", "Dr");
				balance = balance.subtract(amount);
			} else {
				displayRow.put("UDAT_DRCR", "Cr");
				balance = balance.add(amount);
			}

			// <REMARKS>
			displayRow.put("UDAT_REMARKS",
					tranRow.getAsString("UDAT_REMARKS"));
			displayRows.add(displayRow);

			tranRow.clear();
		}

		// The opening balance is appended after the transactions, so it appears at the bottom,
		// below the oldest entry.
		displayRows.add(openingBalanceRow);
		dbHelper.close();
	}
	
	/**
	 * Replaces displayRows with the header and the matching transactions only. No opening or
	 * closing balance rows are added, and the amount column title has no currency suffix.
	 */
	public void searchTransactions(String searchText) {
		BigDecimal balance = new BigDecimal("0");
		BigDecimal amount = new BigDecimal("0");

		displayRows.clear();

		// <HEADER>
		headerRow.clear();
		headerRow.put("HEADER", "HEADER");
		headerRow.put("HEAD1", "Date");
		headerRow.put("HEAD2", "Chq No");
		headerRow.put("HEAD3", "Remarks");
		headerRow.put("HEAD4", "Dr/Cr");
		headerRow.put("HEAD5", "Amount");
		displayRows.add(headerRow);

		// The typed text is split on "-" and the pieces are joined last-first, so "05-03-2024"
		// becomes "20240305" and "03-2024" becomes "202403". That reordered text is matched
		// against UDAT_TRANDT, while the original text is matched against the other columns.
		String[] dateArray = searchText.split("-");
		String searchTextForDate = "";
		if (dateArray.length == 0) {
			searchTextForDate = searchText;
		} else {
			for (int i = dateArray.length - 1; i >= 0; i--) {
				searchTextForDate += dateArray[i];
			}
		}
		// typed text goes into the query, so single quotes are doubled
		String safeText = searchText.replace("'", "''");
		String safeDate = searchTextForDate.replace("'", "''");
		// <TRANSACTIONS>
		String sql = "SELECT UDAT_USERID, UDAT_UDA_ACNUM, UDAT_SL, "
						+ "UDAT_TRANDT, UDAT_TRANAMT, UDAT_DRCR, "
						+ "UDAT_REMARKS "
						+ " FROM LCODEPB_UDATRAN"
						+ " WHERE UDAT_USERID = '" + quoteText(ApplicationReference.userId) + "'"
						+ " AND UDAT_UDA_ACNUM = '" + quoteText(headCode) + "' "
						+ " AND ( UDAT_TRANDT LIKE '%" + safeDate + "%' OR "
						+ "UDAT_REMARKS LIKE '%" + safeText + "%' OR "
						+ "UDAT_DRCR LIKE '%" + safeText + "%' OR "
						+ "UDAT_TRANAMT LIKE '%" + safeText + "%'"
						+ " )"
						+ " ORDER BY UDAT_TRANDT DESC,UDAT_SL DESC";

		// The database is opened and closed around this single query, unlike loadTransactions,
		// which keeps it open across three.
		dbHelper.openToRead();
		rows  = dbHelper.executeSelect(sql);
		dbHelper.close();
		currentRecord = new ContentValues();
		// Each match becomes its own display map. The order is newest first, the same as the full
		// ledger.
		for (int i = 0; i < rows.size(); i++) {
			currentRecord = (ContentValues) rows.get(i);

			HashMap displayRow = new HashMap();
			displayRow.clear();

			displayRow.put("KEY", "DETAILS");

			displayRow.put("UDAT_TRANDT",
					DateTimeUtil.getDateDisplayForm(currentRecord.getAsString("UDAT_TRANDT")));

			amount = new BigDecimal("0");
			if (currentRecord.getAsString("UDAT_TRANAMT") != null
					&& !currentRecord.getAsString("UDAT_TRANAMT").equalsIgnoreCase("")) {
				amount = new BigDecimal(
						currentRecord.getAsString("UDAT_TRANAMT"));
			}
			displayRow.put("UDAT_TRANAMT",
					CurrencyFormatter.formatAmountCurr(String.valueOf(amount), currencyCode));

			if (currentRecord.getAsString("UDAT_DRCR")
					.equalsIgnoreCase("D")) {
				displayRow.put("UDAT_DRCR", "Dr");
				balance = balance.subtract(amount);
			} else {
				displayRow.put("UDAT_DRCR", "Cr");
				balance = balance.add(amount);
			}

			displayRow.put("UDAT_REMARKS",
					currentRecord.getAsString("UDAT_REMARKS"));

			displayRows.add(displayRow);
			currentRecord.clear();
		}
	}

	/**
	 * Doubles each single quote so the value can sit inside a '...' SQL literal. Null is returned
	 * unchanged.
	 */
	private static String quoteText(String value) {
		return value == null ? null : value.replace("'", "''");
	}

	/**
	 * Opens the add form for the current head and finishes this screen. The add screen reopens the
	 * list when it is done, so the ledger is rebuilt.
	 */
	public void addtran(View view) {
		Intent i = new Intent(context, UserDefAddTran.class);
		i.putExtra("HEAD_CODE", headCode);
		startActivity(i);
		finish();

	}

	@Override
	public void onBackPressed() {
		// Back always leads to the Ledger screen rather than the screen that opened this one.
		Intent i = new Intent(context, Ledger.class);
		startActivity(i);
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		// Any failure, such as a missing HEAD_CODE extra, is printed and swallowed, leaving an
		// empty or partly built screen.
		try {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.userdef_view_tran);
			getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
			getSupportActionBar().setCustomView(R.layout.header_layout);

			context = getApplicationContext();
			dbHelper = new DBHandler(context);
			activity = this;
			titleView = (TextView) findViewById(R.id.title);
			titleView.setText(this.getIntent().getExtras()
					.getString("HEAD_CODE"));
			headCode = this.getIntent().getExtras().getString("HEAD_CODE");
			searchField = (EditText) activity
					.findViewById(R.id.txtSearch);

			transactionList = (ListView) activity
					.findViewById(R.id.listviewlayout);

			 TextView textHeader=(TextView)findViewById(R.id.txt_addLedger);
			 TextView textSearch=(TextView)findViewById(R.id.txt_searchtran);
			 TextView searchEditText=(TextView)findViewById(R.id.txtSearch);
			
			 textHeader.setTypeface(ApplicationReference.font1);
			 textSearch.setTypeface(ApplicationReference.font1);
			 searchEditText.setTypeface(ApplicationReference.font1);

			ImageButton gobackbtn = (ImageButton) findViewById(R.id.gobackbtn);
			gobackbtn.setOnClickListener(new ViewTranGoBackListener(this));

			searchBar = (LinearLayout) activity
					.findViewById(R.id.linear);
			// The search bar starts marked hidden, so the first searchtran call shows it.
			searchHidden = true;

			searchField.addTextChangedListener(
					new SearchTextWatcher(this));

			// displayRows must be filled before the adapter is created from it.
			loadTransactions();

			listAdapter = new EbookLedgerdtlsAdaptor(activity, displayRows,
					context);
			transactionList.setTag(1);

			transactionList.setAdapter(listAdapter);


		} catch (Exception e) {
			System.out.println(e.getMessage());
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Closes the screen when the user id, mobile number and session token are all null or
		// empty.
		if ((ApplicationReference.userId == null || ApplicationReference.userId.equalsIgnoreCase(""))
				&& (ApplicationReference.MOBILE_NUMBER == null || ApplicationReference.MOBILE_NUMBER.equalsIgnoreCase(""))
				&& (ApplicationReference.userId == null || ApplicationReference.userId.equalsIgnoreCase(""))
				&& (ApplicationReference.sessionToken == null || ApplicationReference.sessionToken.equalsIgnoreCase(""))) {
			finish();
		}

	}

	/**
	 * Toggles the search bar. When it is shown, focus moves to the search field. Hiding it leaves
	 * the typed text and the current list as they are.
	 */
	public void searchtran(View view) {
		if (searchHidden) {
			searchBar.setVisibility(View.VISIBLE);
			searchField.requestFocus();
			searchHidden = false;
		} else {
			searchBar.setVisibility(View.GONE);
			searchHidden = true;
		}
		
	}

	

	static class ViewTranGoBackListener implements View.OnClickListener {
		private final UserDefViewTran screen;

		ViewTranGoBackListener(UserDefViewTran screen) {
			this.screen = screen;
		}

		public void onClick(View v) {
			screen.onBackPressed();
		}
	}

	/** Shows the transactions matching the typed text, or all of them when the text is empty. */
	static class SearchTextWatcher implements TextWatcher {
		private final UserDefViewTran screen;

		SearchTextWatcher(UserDefViewTran screen) {
			this.screen = screen;
		}

		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		/**
		 * The text is trimmed before the check, so whitespace alone restores the full ledger
		 * rather than searching for spaces.
		 */
		public void afterTextChanged(Editable s) {
			if (s.toString().trim().equals(""))
				screen.loadTransactions();
			else
				screen.searchTransactions(s.toString().trim());
			screen.listAdapter.notifyDataSetChanged();
		}
	}
}
