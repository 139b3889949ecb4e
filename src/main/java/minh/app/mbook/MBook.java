/*
 * Shows the passbook for the current account from locally stored rows in LCODEPB_TRAN, one page at
 * a time, with optional filters taken from the launching intent's extras. onCreate applies the
 * locale and then runs buildQuery, which counts the matching rows into
 * ApplicationReference.totalCount, builds the base select, and picks the header row and column
 * layout. loadPage then appends sort and LIMIT to that select, frames the header, transaction and
 * opening/closing balance rows, and hands them to the list adapter, so buildQuery must run first.
 * Paging moves the shared static offset in ApplicationReference and relaunches MBookNP. A
 * background sync replaces the stored rows and recreates the screen, and a row click opens its
 * note screen, whose marker onRestart refreshes.
 */
package minh.app.mbook;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import androidx.appcompat.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.mobile.cbiepassbook.common.CurrencyFormatter;
import com.mobile.cbiepassbook.common.DateTimeUtil;
import com.mobile.cbiepassbook.R;
import com.cyrefen.adapter.AccountInputHelper;
import com.mobile.cbiepassbook.account.Accounts;
import com.cyrefen.mobilebank.base.BaseActivity;
import com.cyrefen.mobilebank.account.BranchDetails;
import com.cyrefen.mobilebank.account.PassbookFilter;
import com.cyrefen.mobilebank.account.Passbookudanotes;
import com.mobile.cbiepassbook.common.ServerCommunicator;
import com.mobile.cbiepassbook.common.ValueTransferBean;
import com.mobile.cbiepassbook.db.DBHandler;

import com.mobile.cbiepassbook.ApplicationReference;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import org.slf4j.Logger;

// Passbook screen: syncs transactions, builds the filtered queries and shows
// the transactions page by page, with a notes marker per row.

public class MBook extends AppCompatActivity {
	
	// SYNC PARAMS
	
	public static Logger logger;
	/**
	 * Set by Pview and cleared in SyncTransactions.onPostExecute; syncTran checks it, so a tap
	 * during a running sync starts nothing. Being static, it is shared by every instance of the
	 * screen.
	 */
	static boolean syncStarted 			= false;
	/**
	 * Assigned in onCreate; goToNextPage and goToPreviousPage launch the next screen through it,
	 * and loadPage passes it to the adapter.
	 */
	public static Activity activity;
	public Context context;
	Accounts filterCriteria 			= new Accounts();
	
	
	// ADAPTER PARAMS
	
	AccountInputHelper adapter;
	/**
	 * Holds the most recent select result; buildQuery, loadPage and onRestart each overwrite it.
	 */
	ArrayList queryResults;		
	/**
	 * columnHeaders is the header row put first in every page; its keys match the keys of the
	 * transaction row maps built in loadPage.
	 */
	public static ArrayList tranRows 	= new ArrayList();		
	public static HashMap columnHeaders = new HashMap();
	/**
	 * balanceRow and lastBalanceRow are reused maps, cleared and refilled on each load, for the
	 * balance rows at the start and end of the list.
	 */
	public static HashMap balanceRow  	= new HashMap();
	public static HashMap lastBalanceRow  	= new HashMap();
	/**
	 * Rows handed to the adapter, one HashMap per list line; a list position indexes this list
	 * directly, which ListItemClickListener relies on.
	 */
	private static ArrayList adapterRows = new ArrayList();
	static boolean showBalanceRow		= false;
	public static ArrayList pendingRows	= null;
	/**
	 * The list row last opened by ListItemClickListener; onRestart reads it to refresh that row's
	 * note marker and then clears it.
	 */
	public static View selectedRowView = null;
	
	// MAIN DATABASE PARAMS
	
	private String query 				= ""; 				
	/**
	 * Created on first use by buildQuery, loadPage or onRestart with the application context.
	 */
	private DBHandler database;					
	ArrayList cachedRows; 												
	static TextView topLabel, bottomLabel;	
	public ProgressDialog progressDialog;
	
	/**
	 * Scratch row reused while reading select results.
	 */
	ContentValues currentRow = new ContentValues();	
	ContentValues lastRow = new ContentValues();
	
	// 1. ENTRY POINT - PVIEW			********  SYNC TRANSACTIONS  *******

	public void Pview(View view) {
		// Both flags stay true until onPostExecute resets them, whether the download fails or
		// succeeds.
		syncStarted 	= true;
		BaseActivity.busy		= true;
		SyncTransactions syncTransactions = new SyncTransactions(this);
		syncTransactions.execute(new String[]{});
	}
	
	// Doubles single quotes so a value can sit inside an SQL string literal
	private static String escapeSql(String value) {
		// Example: the text it's becomes it''s, which SQL reads back as the single word inside
		// quotes.
		return value.replace("'", "''");
	}
	
	// Renders an amount as a plain decimal number for an SQL comparison
	private static String sqlNumber(String value) {
		// Example: " 1e3 " becomes 1000 and 500.50 stays 500.50; a non-numeric value throws
		// NumberFormatException, which buildQuery's catch prints, skipping the rest of that
		// method.
		return new BigDecimal(value.trim()).toPlainString();
	}
	
	// 2. QUERY LOADER		************ QUERY ENGINE ************** 		

	public void buildQuery() {
		try {

			// accountNumber is read before loadSettings and written back after it, so the value
			// used in the queries is the one held before the call.
			if(database==null) database = new DBHandler(context);
			String accno = ApplicationReference.accountNumber;
			BaseActivity.loadSettings(database);
			ApplicationReference.accountNumber = accno;
			
			// CALLEDFLG "0" marks the first opening of the passbook: paging restarts at offset 0
			// with endIndex equal to one page. A missing extra throws and is caught below.
			if(this.getIntent().getExtras().getString("CALLEDFLG").trim().equalsIgnoreCase("0")) {		// First call
				ApplicationReference.endIndex = ApplicationReference.pageSize;		// Start from the first page
				ApplicationReference.offset = 0;
				ApplicationReference.columnMode = 2;
				
			} else if(this.getIntent().getExtras().getString("CALLEDFLG").trim().equalsIgnoreCase("1")) {		// Not First Call
				// On later calls the offset set by the paging methods is kept unless FIRSTSHARE is
				// "1", which also restarts from the first page.
				if(this.getIntent().getExtras().containsKey("FIRSTSHARE") && this.getIntent().getExtras().getString("FIRSTSHARE").trim().equalsIgnoreCase("1")) {
					ApplicationReference.endIndex = ApplicationReference.pageSize;		// Start from the first page
					ApplicationReference.offset = 0;
					ApplicationReference.columnMode = 2;
				}
			}
			

			database.openToRead();
			// The count feeds ApplicationReference.totalCount, which paging, the last-page test in
			// loadPage and the next/previous buttons in onCreate all compare against.
			this.query = "SELECT COUNT(0) TRANCOUNT FROM LCODEPB_TRAN " +
					" WHERE TRAN_ACNUM = '"+ApplicationReference.accountNumber+"'";
			
			// ADD FILTERS FOR COUNT QUERY
			if(this.getIntent().getExtras().getString("FILTERFLG").trim().equalsIgnoreCase("1")) {		// FILTER ON
				// With ALLFLG "0" only rows whose TRAN_DATE lies between FROMDATE and UPTODATE are
				// kept; BETWEEN includes both ends.
				if(this.getIntent().getExtras().getString("ALLFLG").trim().equalsIgnoreCase("0")) {
					this.query += " AND TRAN_DATE BETWEEN '"+escapeSql(this.getIntent().getExtras().getString("FROMDATE").trim())+"'"+
							" AND '"+escapeSql(this.getIntent().getExtras().getString("UPTODATE").trim())+"'";
				}
				if(!this.getIntent().getExtras().getString("REMARKS").trim().equalsIgnoreCase("")) {
					// Both sides are upper-cased and wrapped in %, so the remark text matches
					// anywhere in TRAN_REMARKS1 regardless of case.
					this.query += " AND UPPER(TRAN_REMARKS1) LIKE '%"+escapeSql(this.getIntent().getExtras().getString("REMARKS").trim().toUpperCase())+"%'";
				}
				// Only C or D narrows by direction; any other TRANTYPE value keeps both credits
				// and debits.
				if(this.getIntent().getExtras().getString("TRANTYPE").trim().equalsIgnoreCase("C")) {
					this.query += " AND TRAN_DRCR = 'C'";
				} else if(this.getIntent().getExtras().getString("TRANTYPE").trim().equalsIgnoreCase("D")) {
					this.query += " AND TRAN_DRCR = 'D'";
				}
				if(!this.getIntent().getExtras().getString("TRANAMOUNT").trim().equalsIgnoreCase("")) {
					// Both bounds are inclusive: TRANAMOUNT 100 and UPTOTRANAMOUNT 500 keep
					// amounts from 100 to 500; an empty bound is skipped.
					this.query += " AND (CAST(TRAN_AMOUNT AS NUMBER) >= "+sqlNumber(this.getIntent().getExtras().getString("TRANAMOUNT"))+")";
				}
				if(!this.getIntent().getExtras().getString("UPTOTRANAMOUNT").trim().equalsIgnoreCase("")) {
					this.query += " AND (CAST(TRAN_AMOUNT AS NUMBER) <= "+sqlNumber(this.getIntent().getExtras().getString("UPTOTRANAMOUNT"))+")";
				}
			}
			
			// The single result row carries the TRANCOUNT alias read below.
			queryResults = database.executeSelect(this.query);
			database.close();
			currentRow.clear();
			// With no result row, totalCount keeps whatever value it already had.
			if(queryResults.size()>0) {
				currentRow = (ContentValues)queryResults.get(0);
				ApplicationReference.totalCount = currentRow.getAsInteger("TRANCOUNT");
			}
			
			// The page select repeats the count query's filters exactly, so the pages and
			// totalCount describe the same rows; loadPage adds ORDER BY and LIMIT to this string.
			this.query = "SELECT TRAN_CBSREFNUM,TRAN_DATE,TRAN_DRCR,TRAN_CHQ_NUM,TRAN_REMARKS1,TRAN_AMOUNT,TRAN_ACBAL,TRAN_CURR FROM LCODEPB_TRAN" +
			                " WHERE TRAN_ACNUM = '"+ApplicationReference.accountNumber+"'";

			// ADD FILTERS FOR PAGING QUERY
			if(this.getIntent().getExtras().getString("FILTERFLG").trim().equalsIgnoreCase("1")) {		// FILTER ON
				if(this.getIntent().getExtras().getString("ALLFLG").trim().equalsIgnoreCase("0")) {
					this.query += " AND TRAN_DATE BETWEEN '"+escapeSql(this.getIntent().getExtras().getString("FROMDATE").trim())+"'"+
							" AND '"+escapeSql(this.getIntent().getExtras().getString("UPTODATE").trim())+"'";
				}
				if(!this.getIntent().getExtras().getString("REMARKS").trim().equalsIgnoreCase("")) {
					this.query += " AND UPPER(TRAN_REMARKS1) LIKE '%"+escapeSql(this.getIntent().getExtras().getString("REMARKS").trim().toUpperCase())+"%'";
				}
				if(this.getIntent().getExtras().getString("TRANTYPE").trim().equalsIgnoreCase("C")) {
					this.query += " AND TRAN_DRCR = 'C'";
				} else if(this.getIntent().getExtras().getString("TRANTYPE").trim().equalsIgnoreCase("D")) {
					this.query += " AND TRAN_DRCR = 'D'";
				}
				if(!this.getIntent().getExtras().getString("TRANAMOUNT").trim().equalsIgnoreCase("")) {
					this.query += " AND (CAST(TRAN_AMOUNT AS NUMBER) >= "+sqlNumber(this.getIntent().getExtras().getString("TRANAMOUNT"))+")";
				}
				if(!this.getIntent().getExtras().getString("UPTOTRANAMOUNT").trim().equalsIgnoreCase("")) {
					this.query += " AND (CAST(TRAN_AMOUNT AS NUMBER) <= "+sqlNumber(this.getIntent().getExtras().getString("UPTOTRANAMOUNT"))+")";
				}
			}

			// DEFINE STANDARD COLUMN HEADERS
			
			columnHeaders.clear();
			// Each header key names a column that the transaction row maps fill; HDR "1" is set
			// only on this header row.
			columnHeaders.put("COLDATE", "Date");
			columnHeaders.put("COLCHQNO", "Chq.No.");
			columnHeaders.put("COLPART", "Particulars");
			columnHeaders.put("COLDR", "Withdrawal");
			columnHeaders.put("COLCR", "Deposit");
			columnHeaders.put("KEY", "TRAN");
			columnHeaders.put("HDR", "1");
			
			// Mode 5 is the layout without a balance column; mode 6 adds COLBAL, and loadPage
			// writes balance-row amounts only in mode 6.
			ApplicationReference.columnMode = 5;   // DEFAULT FIRST LAYOUT
			
			 // With a filter on, the balance column appears only for FILTERONLY "1"; without a
			 // filter it follows the showBalance setting.
			 if(this.getIntent().getExtras().getString("FILTERFLG").trim().equalsIgnoreCase("1")) {		// FILTER ON
				 if(this.getIntent().getExtras().getString("FILTERONLY").trim().equalsIgnoreCase("1")) {
					 ApplicationReference.columnMode = 6;  // BALANCE LAYOUT
					 columnHeaders.put("COLBAL", "Balance");
				 } else {
					 ApplicationReference.columnMode = 5;  // NON-BALANCE LAYOUT
				 }
			 } else {
			    if(ApplicationReference.showBalance.trim().equalsIgnoreCase("1")) {
                    ApplicationReference.columnMode = 6;  // BALANCE LAYOUT
			        columnHeaders.put("COLBAL", "Balance");
			    }
			 }

			 System.out.println(this.query);
			 
		} catch(Exception e) {
			e.printStackTrace();
		} finally {
			try {
				// Closing runs on success and failure alike; an error from close itself is
				// ignored.
				database.close();
			} catch(Exception c) {
			}
		}
	}
	
	public void goToNextPage() {
		// Example with pageSize 20 and offset 0: offset becomes 20 and endIndex 40.
		ApplicationReference.offset = ApplicationReference.offset+ApplicationReference.pageSize;
		ApplicationReference.endIndex = ApplicationReference.offset + ApplicationReference.pageSize;
		
		// With totalCount 35, 35 > 20 so a next page exists; with totalCount 20 it does not, and
		// the else branch returns offset to 0 and endIndex to 20.
		if(ApplicationReference.totalCount > ApplicationReference.offset) {		// It Checks if Next Page Exists
			// The current screen closes and MBookNP opens with CALLEDFLG "1", so its buildQuery
			// keeps the new shared offset.
			this.finish();
			Intent myIntent = new Intent(this.context, MBookNP.class);
			myIntent.putExtra("CALLEDFLG", "1");
			myIntent.putExtra("FILTERFLG", "0");
			// Filter extras are copied unchanged so the next page runs the same filtered query;
			// FIRSTSHARE "0" stops buildQuery from resetting to the first page.
			if(this.getIntent().getExtras().getString("FILTERFLG").trim().equalsIgnoreCase("1")) {	// If Filter There put the same Extras to Next Page
				myIntent.putExtra("FILTERFLG", "1");            		
				myIntent.putExtra("FROMDATE", this.getIntent().getExtras().getString("FROMDATE").trim());
				myIntent.putExtra("UPTODATE", this.getIntent().getExtras().getString("UPTODATE").trim());
				myIntent.putExtra("REMARKS", this.getIntent().getExtras().getString("REMARKS").trim());
				myIntent.putExtra("TRANTYPE", this.getIntent().getExtras().getString("TRANTYPE").trim());
				myIntent.putExtra("TRANAMOUNT", this.getIntent().getExtras().getString("TRANAMOUNT").trim());
				myIntent.putExtra("UPTOTRANAMOUNT", this.getIntent().getExtras().getString("UPTOTRANAMOUNT").trim());
				myIntent.putExtra("ALLFLG", this.getIntent().getExtras().getString("ALLFLG").trim());
			    myIntent.putExtra("FILTERONLY", this.getIntent().getExtras().getString("FILTERONLY").trim());
				myIntent.putExtra("FIRSTSHARE", "0");
			}
			myIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NO_ANIMATION);
			activity.startActivity(myIntent);
			overridePendingTransition(R.anim.slide_ri,R.anim.slide_le);
		} else {
			Toast.makeText(this.context, "No More Transactions...", Toast.LENGTH_LONG).show();
			// Undoes the advance so the shared offset still points at the page on screen.
			ApplicationReference.offset = ApplicationReference.offset-ApplicationReference.pageSize;
			ApplicationReference.endIndex = ApplicationReference.offset + ApplicationReference.pageSize;  
		}
	}
	
	public void goToPreviousPage() {
		// Example with pageSize 20: offset 20 becomes 0 and the first page opens; offset 0 becomes
		// -20, fails the test, and the else branch restores 0.
		ApplicationReference.offset = ApplicationReference.offset-ApplicationReference.pageSize;
		
		if(ApplicationReference.offset>=0) {			// It Checks if Start Page Exists
			this.finish();
			Intent myIntent = new Intent(this.context, MBookNP.class);
			myIntent.putExtra("CALLEDFLG", "1");
			myIntent.putExtra("FILTERFLG", "0");
			if(this.getIntent().getExtras().getString("FILTERFLG").trim().equalsIgnoreCase("1")) {
				myIntent.putExtra("FILTERFLG", "1");
				myIntent.putExtra("FROMDATE", this.getIntent().getExtras().getString("FROMDATE").trim());
				myIntent.putExtra("UPTODATE", this.getIntent().getExtras().getString("UPTODATE").trim());
				myIntent.putExtra("REMARKS", this.getIntent().getExtras().getString("REMARKS").trim());
				myIntent.putExtra("TRANTYPE", this.getIntent().getExtras().getString("TRANTYPE").trim());
				myIntent.putExtra("TRANAMOUNT", this.getIntent().getExtras().getString("TRANAMOUNT").trim());
				myIntent.putExtra("UPTOTRANAMOUNT", this.getIntent().getExtras().getString("UPTOTRANAMOUNT").trim());
				myIntent.putExtra("ALLFLG", this.getIntent().getExtras().getString("ALLFLG").trim());
			    myIntent.putExtra("FILTERONLY", this.getIntent().getExtras().getString("FILTERONLY").trim());
				myIntent.putExtra("FIRSTSHARE", "0");
			}
			myIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NO_ANIMATION);
			activity.startActivity(myIntent);
			// The transition pair is the reverse of goToNextPage's, so the animation runs the
			// other way.
			overridePendingTransition(R.anim.slide_le,R.anim.slide_ri);
		} else {
			Toast.makeText(this.context, "Start Page...", Toast.LENGTH_LONG).show();
			ApplicationReference.offset = ApplicationReference.offset+ApplicationReference.pageSize;
		}
	}
	
	
	// 3. LOAD PAGE - LOAD THE PAGE TO TRANSACTION LIST VIEW 		***************** LOAD PAGE ******************
	
	public void loadPage() {
		try {
			// The list is static and would otherwise keep rows from the previous load.
			adapterRows.clear();
			
			if(database==null) database = new DBHandler(context);
			database.openToRead();
			String pageQuery;
			if(ApplicationReference.sortDescending.trim().equalsIgnoreCase("1")) {
			    // SQLite reads LIMIT a,b as skip a rows and return b: offset 20 with pageSize 20
			    // gives rows 21 to 40 in CBS reference order, compared as numbers.
			    pageQuery = this.query + " ORDER BY CAST(TRAN_CBSREFNUM AS NUMBER) DESC LIMIT "+ApplicationReference.offset+","+ApplicationReference.pageSize;
			}
			else {
				pageQuery = this.query + " ORDER BY CAST(TRAN_CBSREFNUM AS NUMBER) ASC LIMIT "+ApplicationReference.offset+","+ApplicationReference.pageSize;
			}
			queryResults = database.executeSelect(pageQuery);
			System.out.println(pageQuery);
			currentRow.clear();
			
			// FRAME THE ROWS IN PAGE FOR ADAPTER
			
				adapterRows.add(columnHeaders);
				// Per result row: an optional balance row before the first row, the transaction
				// row, and an optional balance row after the last row.
				for(int i=0;i<queryResults.size();i++) {	// Loop Transactions
					currentRow = (ContentValues)queryResults.get(i);
					
					// Reopens the database if something closed it while rows are still being
					// framed.
					if (!database.getsqLiteDatabase().isOpen()) database.openToRead();		// Reset DB Cursor
					
					// APPEND OPENING AND CLOSING BALANCE ONLY FIRST AND LAST RECORD
					HashMap rowMap = new HashMap();
					
					// A leading balance row is added only before the first row of the first page.
					if(ApplicationReference.offset==0 && i==0) {
					
						showBalanceRow = false; 
						
						// Same rule as the layout choice in buildQuery: balance rows appear
						// without a filter, or with a filter when FILTERONLY is "1".
						if(this.getIntent().getExtras().getString("FILTERFLG").trim().equalsIgnoreCase("1")) {
							 if(this.getIntent().getExtras().getString("FILTERONLY").trim().equalsIgnoreCase("1")) {
								 showBalanceRow = true;
							 } else {
								 showBalanceRow = false;
							 }
						} else {
							    showBalanceRow = true;
						}
						
						// In descending order this row is the newest, and the balance before it is
						// derived by undoing its amount.
						if(ApplicationReference.sortDescending.trim().equalsIgnoreCase("1") && showBalanceRow) {		// Descending Sort
							balanceRow.clear();
							balanceRow.put("KEY", "TRAN");
							balanceRow.put("OPCLGFLG", "O");
							BigDecimal bal = new BigDecimal(currentRow.getAsString("TRAN_ACBAL"));
							BigDecimal lastBal;
							if(currentRow.getAsString("TRAN_DRCR").trim().equalsIgnoreCase("D")) {
								// Example: balance 1000 after a debit of 200 gives 1200; after a
								// credit of 200 the else branch gives 800.
								lastBal = bal.add(new BigDecimal(currentRow.getAsString("TRAN_AMOUNT")));  // Opening = Balance + Debit Amount
							} else {
								lastBal = bal.subtract(new BigDecimal(currentRow.getAsString("TRAN_AMOUNT"))); // Opening = Balance - Credit Amount
							}
							// A negative result is flagged D and zero or more is flagged C; the
							// same rule is used for every balance row.
							if(lastBal.compareTo(new BigDecimal("0"))==-1) {
								balanceRow.put("OPDRCR", "D");
							} else {
								balanceRow.put("OPDRCR", "C");
							}
							balanceRow.put("COLPART", "Opening Balance");
							// The amount is stored only in the balance layout; otherwise the row
							// carries the label and flags without a figure.
							if(ApplicationReference.columnMode==6) { // BAL ONLY FOR BALANCE LAYOUT
							   balanceRow.put("COLBAL", String.valueOf(lastBal));
							}
							balanceRow.put("TRAN_CURR", String.valueOf(currentRow.getAsString("TRAN_CURR")));
							adapterRows.add(balanceRow);
						} else if(showBalanceRow) {
							lastRow.clear();
							lastRow = (ContentValues)queryResults.get(i);
							balanceRow.clear();
							balanceRow.put("KEY", "TRAN");
							balanceRow.put("OPCLGFLG", "C");
							BigDecimal bal = new BigDecimal(currentRow.getAsString("TRAN_ACBAL"));
							if(bal.compareTo(new BigDecimal("0"))==-1) {
								balanceRow.put("OPDRCR", "D");
							} else {
								balanceRow.put("OPDRCR", "C");
							}
							balanceRow.put("COLPART", "Closing Balance");
							
							if(ApplicationReference.columnMode==6) { // BAL ONLY FOR BALANCE LAYOUT
								   balanceRow.put("COLBAL", String.valueOf(bal));
							}
							balanceRow.put("TRAN_CURR", String.valueOf(currentRow.getAsString("TRAN_CURR")));
							adapterRows.add(balanceRow);
						}
					}
					
					// Every list row carries KEY "TRAN", including the header and balance rows.
					rowMap.put("KEY", "TRAN");
					rowMap.put("COLDATE", DateTimeUtil.getDateDisplayForm(currentRow.getAsString("TRAN_DATE")));
					// The raw date is kept next to the display form because the note lookup in
					// onRestart and noteIntent needs the stored value.
					rowMap.put("COLDATEUNFRMT", currentRow.getAsString("TRAN_DATE"));
					rowMap.put("COLCHQNO", currentRow.getAsString("TRAN_CHQ_NUM"));
					rowMap.put("COLPART", currentRow.getAsString("TRAN_REMARKS1"));
					rowMap.put("TRAN_DRCR", currentRow.getAsString("TRAN_DRCR"));
					// Only transaction rows carry TRAN_CBSREFNUM; ListItemClickListener uses its
					// absence to ignore header and balance rows.
					rowMap.put("TRAN_CBSREFNUM", currentRow.getAsString("TRAN_CBSREFNUM"));
					
					// Exactly one of COLCR and COLDR holds the formatted amount; any TRAN_DRCR
					// other than C is shown as a withdrawal.
					if(currentRow.getAsString("TRAN_DRCR").trim().equalsIgnoreCase("C")) {
						rowMap.put("COLCR", CurrencyFormatter.formatAmountCurr(currentRow.getAsString("TRAN_AMOUNT"),currentRow.getAsString("TRAN_CURR")));
						rowMap.put("COLDR", "");
					} else {
						rowMap.put("COLCR", "");
						rowMap.put("COLDR", CurrencyFormatter.formatAmountCurr(currentRow.getAsString("TRAN_AMOUNT"),currentRow.getAsString("TRAN_CURR")));
					}
				    // The raw balance is added whenever showBalance is "1", independent of the
				    // layout mode chosen in buildQuery.
				    if(ApplicationReference.showBalance.trim().equalsIgnoreCase("1")) 
					    rowMap.put("COLBAL", currentRow.getAsString("TRAN_ACBAL"));
					rowMap.put("TRAN_CURR", String.valueOf(currentRow.getAsString("TRAN_CURR")));
					adapterRows.add(rowMap);
					
					// Example: offset 20, pageSize 20 and totalCount 35 give 40 >= 35, so this is
					// the last page and a trailing balance row may follow its final row.
					if(ApplicationReference.offset + ApplicationReference.pageSize >= ApplicationReference.totalCount) {  // LAST RECORDS
						if(i==queryResults.size()-1) {
							showBalanceRow = false; 
							  
							if(this.getIntent().getExtras().getString("FILTERFLG").trim().equalsIgnoreCase("1")) {
								 if(this.getIntent().getExtras().getString("FILTERONLY").trim().equalsIgnoreCase("1")) {
									 showBalanceRow = true;
								 } else {
									 showBalanceRow = false;
								 }
							} else {
								    showBalanceRow = true;
							}
							
							// In descending order the final row is the oldest on the page; its own
							// TRAN_ACBAL is shown under the label Closing Balance.
							if(ApplicationReference.sortDescending.trim().equalsIgnoreCase("1") && showBalanceRow) {		// Descending Sort
								lastRow = (ContentValues)queryResults.get(queryResults.size()-1);
								lastBalanceRow.clear();
								lastBalanceRow.put("KEY", "TRAN");
								lastBalanceRow.put("OPCLGFLG", "C");
								BigDecimal bal = new BigDecimal(currentRow.getAsString("TRAN_ACBAL"));
								if(bal.compareTo(new BigDecimal("0"))==-1) {
									lastBalanceRow.put("OPDRCR", "D");
								} else {
									lastBalanceRow.put("OPDRCR", "C");
								}
								lastBalanceRow.put("COLPART", "Closing Balance");
								if(ApplicationReference.columnMode==6) { // BAL ONLY FOR BALANCE LAYOUT
								   lastBalanceRow.put("COLBAL", String.valueOf(bal));
								}
								lastBalanceRow.put("TRAN_CURR", String.valueOf(currentRow.getAsString("TRAN_CURR")));
								adapterRows.add(lastBalanceRow);
							} else if(showBalanceRow) {
								lastBalanceRow.clear();
								lastBalanceRow.put("KEY", "TRAN");
								lastBalanceRow.put("OPCLGFLG", "O");
								BigDecimal bal = new BigDecimal(currentRow.getAsString("TRAN_ACBAL"));
								String drcr = currentRow.getAsString("TRAN_DRCR");
								BigDecimal lastBal;
								if(drcr.trim().equalsIgnoreCase("D")) {
									lastBal = bal.add(new BigDecimal(currentRow.getAsString("TRAN_AMOUNT")));   // Opening = Balance + Debit Amount
								} else {
									lastBal = bal.subtract(new BigDecimal(currentRow.getAsString("TRAN_AMOUNT")));        // Opening = Balance - Credit Amount
								}
								if(lastBal.compareTo(new BigDecimal("0"))==-1) {
									lastBalanceRow.put("OPDRCR", "D");
								} else {
									lastBalanceRow.put("OPDRCR", "C");
								}
								lastBalanceRow.put("COLPART", "Opening Balance");
								if(ApplicationReference.columnMode==6) { // BAL ONLY FOR BALANCE LAYOUT
									lastBalanceRow.put("COLBAL", String.valueOf(lastBal));
								}
								lastBalanceRow.put("TRAN_CURR", String.valueOf(currentRow.getAsString("TRAN_CURR")));
						        adapterRows.add(lastBalanceRow);
							}
						}
					}
				}
			
			
			// RENDER LOADED TRANSACTION ROWS INTO LIST VIEW VIA ADAPTER
			
			ListView tranList = (ListView) this.findViewById(R.id.list_slidermenuacc);  			// Get ListView
			// A new adapter over the rebuilt rows replaces any earlier one, so the list shows
			// exactly this page.
			adapter = new AccountInputHelper(activity,adapterRows,this.context);			// Configure Adapter
			// setItemsCanFocus(false) on the next line lets row taps reach the item click listener
			// rather than views inside the row.
			tranList.setTag(1);
			tranList.setItemsCanFocus(false);
			tranList.setAdapter(adapter);														// Add Adapter to ListView
			tranList.setOnItemClickListener(new ListItemClickListener(this));					// Set Transaction Item Click Handler
		} catch(Exception e) {
			e.printStackTrace();
		} finally {
			try {
				// Runs even when framing fails, so the read connection opened above is released.
				database.close();
			} catch(Exception c) {
			}
		}
	}
	
	/**
	 * Maps the stored language name to an Indian locale; any other name, or null, which
	 * String.valueOf turns into "null", falls back to en-US.
	 */
	protected void applyLocale() {
		if(String.valueOf(ApplicationReference.language).equalsIgnoreCase("Hindi")) {
			Locale locale = new Locale("hi", "IN");
			 // Sets both the JVM default locale and the application resources' configuration, so
			 // later string lookups use the chosen language.
			 Locale.setDefault(locale);
			 Configuration config = new Configuration();
			 config.locale = locale;
			 getApplicationContext().getResources().updateConfiguration(config,null);
		 } else if(String.valueOf(ApplicationReference.language).equalsIgnoreCase("Kannada")) {
			 Locale locale = new Locale("kn", "IN");
			 Locale.setDefault(locale);
			 Configuration config = new Configuration();
			 config.locale = locale;
			 getApplicationContext().getResources().updateConfiguration(config,null);
		 } else if(String.valueOf(ApplicationReference.language).equalsIgnoreCase("Tamil")) {
			 Locale locale = new Locale("ta", "IN");
			 Locale.setDefault(locale);
			 Configuration config = new Configuration();
			 config.locale = locale;
			 getApplicationContext().getResources().updateConfiguration(config,null);
		 } else if(String.valueOf(ApplicationReference.language).equalsIgnoreCase("Telugu")) {
			 Locale locale = new Locale("te", "IN");
			 Locale.setDefault(locale);
			 Configuration config = new Configuration();
			 config.locale = locale;
			 getApplicationContext().getResources().updateConfiguration(config,null);
		 } else if(String.valueOf(ApplicationReference.language).equalsIgnoreCase("Marathi")) {
			 Locale locale = new Locale("mr", "IN");
			 Locale.setDefault(locale);
			 Configuration config = new Configuration();
			 config.locale = locale;
			 getApplicationContext().getResources().updateConfiguration(config,null);
		 } else if(String.valueOf(ApplicationReference.language).equalsIgnoreCase("Assamese")) {
			 Locale locale = new Locale("as", "IN");
			 Locale.setDefault(locale);
			 Configuration config = new Configuration();
			 config.locale = locale;
			 getApplicationContext().getResources().updateConfiguration(config,null);
		 } else if(String.valueOf(ApplicationReference.language).equalsIgnoreCase("Bengali")) {
			 Locale locale = new Locale("bn", "IN");
			 Locale.setDefault(locale);
			 Configuration config = new Configuration();
			 config.locale = locale;
			 getApplicationContext().getResources().updateConfiguration(config,null);
		 } else if(String.valueOf(ApplicationReference.language).equalsIgnoreCase("Gujarati")) {
			 Locale locale = new Locale("gu", "IN");
			 Locale.setDefault(locale);
			 Configuration config = new Configuration();
			 config.locale = locale;
			 getApplicationContext().getResources().updateConfiguration(config,null);
		 } else if(String.valueOf(ApplicationReference.language).equalsIgnoreCase("Oriya")) {
			 Locale locale = new Locale("or", "IN");
			 Locale.setDefault(locale);
			 Configuration config = new Configuration();
			 config.locale = locale;
			 getApplicationContext().getResources().updateConfiguration(config,null);
		 } else if(String.valueOf(ApplicationReference.language).equalsIgnoreCase("Punjabi")) {
			 Locale locale = new Locale("pa", "IN");
			 Locale.setDefault(locale);
			 Configuration config = new Configuration();
			 config.locale = locale;
			 getApplicationContext().getResources().updateConfiguration(config,null);
		 } else if(String.valueOf(ApplicationReference.language).equalsIgnoreCase("Malayalam")) {
			 Locale locale = new Locale("ml", "IN");
			 Locale.setDefault(locale);
			 Configuration config = new Configuration();
			 config.locale = locale;
			 getApplicationContext().getResources().updateConfiguration(config,null);
		 } else {
			 // Fallback for every unmatched language value.
			 Locale locale = new Locale("en", "US"); 
			 Locale.setDefault(locale);
			 Configuration config = new Configuration();
			 config.locale = locale;
			 getApplicationContext().getResources().updateConfiguration(config,null);
		 }
	}
	
	// HOOKERS FOR PAGE NAVIGATION
	
    public void nextTran(View view) {
       // These public methods take a View so they can serve as click handlers for the page
       // buttons.
       goToNextPage();
   }
   
    public void previousTran(View view) {
       goToPreviousPage();
   }
   
   // ENDPOINT HOOK FOR SEARCH 
   
   public void searchTran(View view) {
		// The filter screen opens on top without closing this one.
		Intent myIntent = new Intent(this, PassbookFilter.class);
		startActivity(myIntent);
	}
   
    // REFRESH HOOKER
   
   public void syncTran(View view) {
	   // Ignores the tap while a sync is running, so only one SyncTransactions runs at a time.
	   if(!syncStarted) Pview(view);
   }
   
   // START OF CALLBACK OVERLAY METHODS
	
	@Override
	public void onBackPressed() {     // BACK TO BRANCH PAGE HANDLE
		try {
			// Back opens the branch details screen and closes this one.
			Intent intent = new Intent(context, BranchDetails.class);
			this.startActivity(intent);
			this.finish();
			super.onBackPressed();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		try {
    		 
			super.onCreate(savedInstanceState);
			
			// activity and context must be set before buildQuery and loadPage, which both use
			// them.
			activity = this;
			this.context = getApplicationContext();
			// Runs before setContentView so the layout is inflated with the updated configuration.
			applyLocale();
			setContentView(R.layout.passbook_main);
			
			try {
			    // Any failure hiding the action bar is ignored so the rest of setup continues.
			    getSupportActionBar().hide();
			} catch(Exception e) {}
			
			// buildQuery must come first: loadPage appends to its query and reads the totalCount
			// and columnMode it sets.
			buildQuery();		// BUILD PASSBOOK QUERIES
			loadPage();		    // INITIALIZE FIRST LIST PAGE
			
			TextView heading = (TextView)findViewById(R.id.accNum);
			heading.setText("[A/c No:"+ApplicationReference.accountNumber+"]");
			
			adapter = new AccountInputHelper(activity,adapterRows,this.context);	
			TextView title = (TextView) findViewById(R.id.title);
			TextView filter = (TextView) findViewById(R.id.txt_search);
			TextView sync = (TextView) findViewById(R.id.txt_sync);
			TextView next = (TextView) findViewById(R.id.txt_next);
			TextView prev = (TextView) findViewById(R.id.txt_previous); 
			
			title.setTypeface(ApplicationReference.font1);
			filter.setTypeface(ApplicationReference.font1);
			sync.setTypeface(ApplicationReference.font1);
			next.setTypeface(ApplicationReference.font1);
			prev.setTypeface(ApplicationReference.font1);
			
			ImageButton backbtn = (ImageButton) findViewById(R.id.gobackbtn);
			backbtn.setOnClickListener(new BackClickListener(this));
			
			LinearLayout prevPageLayout = (LinearLayout)findViewById(R.id.layout_previous);
			LinearLayout nextPageLayout = (LinearLayout)findViewById(R.id.layout_next);
			
			// Example: offset 0, pageSize 20, totalCount 35 shows Next since 35 > 20; totalCount
			// 20 hides it.
			int pageEnd = (ApplicationReference.offset + ApplicationReference.pageSize);
			if(ApplicationReference.totalCount>pageEnd) {
				nextPageLayout.setVisibility(View.VISIBLE);
			} else {
				nextPageLayout.setVisibility(View.GONE);
			}
			
			// Previous shows only when a full page lies before this one, so offset 20 shows it and
			// offset 0 hides it.
			if((ApplicationReference.offset - ApplicationReference.pageSize)>=0) {
				prevPageLayout.setVisibility(View.VISIBLE);
			} else {
				prevPageLayout.setVisibility(View.GONE);
			}
			
			getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
			
		} catch (Exception e) {
			// Any setup failure is only printed, so the screen may stay partly set up.
			System.out.println(e.getMessage());
		}
	}
	
	@Override
	public void onRestart()
    {
        super.onRestart();
        
        // Refresh the notes marker of the row that was opened
        if(selectedRowView != null) {
            try {
            	// The row's hidden CBS reference and raw date identify the transaction whose note
            	// may have just been added or removed.
            	TextView cbsRefno = (TextView)selectedRowView.findViewById(R.id.lv_tran_cbsrefno);
            	TextView tranDateFromRow = (TextView)selectedRowView.findViewById(R.id.lv_tran_dateunfrmt);
            	if(database==null) database = new DBHandler(context);
    			database.openToRead();
    			// Any matching note row for this account, date and reference makes the marker
    			// visible; none hides it.
    			queryResults = database.executeSelect("SELECT TRAN_UDAN_HEAD_CODE,TRAN_UDAN_NOTE FROM LCODEPB_TRAN_UDANOTE" +
    			  " WHERE TRAN_UDAN_ACNUM='"+ApplicationReference.accountNumber+"'" +
    			  " AND TRAN_UDAN_DATE = '"+escapeSql(tranDateFromRow.getText().toString())+"'" +
    			  " AND TRAN_UDAN_CBSREFNUM = '"+escapeSql(cbsRefno.getText().toString())+"'");
    			database.close();
    			currentRow.clear();
    			
    			ImageButton udaNote = (ImageButton)selectedRowView.findViewById(R.id.lv_tran_notes);
    			if(queryResults.size()>0) {
    				udaNote.setVisibility(View.VISIBLE);
    			} else {
    				udaNote.setVisibility(View.INVISIBLE);
    			}
            } catch(Exception e) {
            	System.out.println("error = "+e.getMessage());
            	// On an error the method returns here, so selectedRowView stays set and the next
            	// restart queries again.
            	return;
            } finally {
            	try {
    				database.close();
    			} catch(Exception c) {
    			}
            }
        }
        // Cleared so a later restart, such as returning from another screen, does not query again.
        selectedRowView = null;
        
    }
	
	@Override
	protected void onResume() {
		 super.onResume();
		 // The screen closes when the user id, IMEI and mobile number are all null or empty.
		 getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		 // Close the screen when no session data is left
		 if(((ApplicationReference.userId==null || ApplicationReference.userId.equalsIgnoreCase("")) && 
				(ApplicationReference.userId==null || ApplicationReference.userId.equalsIgnoreCase("")) && 
				(ApplicationReference.IMEI_NO==null || ApplicationReference.IMEI_NO.equalsIgnoreCase("")) &&
				(ApplicationReference.MOBILE_NUMBER==null || ApplicationReference.MOBILE_NUMBER.equalsIgnoreCase("")))) {
			this.finish();
		 }
	}
	

	/**
	 * Downloads the current account's transactions (ACSTAT) and replaces the stored ones; the
	 * page is then shown again from the new rows.
	 */
	static class SyncTransactions extends AsyncTask<String, Void, String> {
		/**
		 * The screen reference gives the task its dialog, context and recreate target.
		 */
		private final MBook screen;

		SyncTransactions(MBook screen) {
			this.screen = screen;
		}

		@Override
		protected void onPreExecute() {
			// Indeterminate and not cancellable, so the dialog stays until onPostExecute dismisses
			// it.
			screen.progressDialog = ProgressDialog.show(screen, "", screen.getString(R.string.sync_progress), true, false);
		}

		@Override
		protected String doInBackground(String... args) {
			// Runs off the UI thread; a null result means success and a string is the error to
			// show.
			return download(screen.context);
		}

		@Override
		protected void onPostExecute(String error) {
			if (screen.progressDialog != null)
				screen.progressDialog.dismiss();
			// Flags are reset on both outcomes so syncTran can start another sync.
			syncStarted = false;
			BaseActivity.busy = false;
			if (error != null)
				Toast.makeText(screen, error, Toast.LENGTH_LONG).show();
			else
				screen.recreate();
		}

		static String download(Context context) {
			ServerCommunicator communicator = new ServerCommunicator();
			// The request token and parameters come from the shared base request with the account
			// number added.
			communicator.setExecutorToken("ACSTAT");
			ValueTransferBean params = BaseActivity.requestParams();
			params.set("SYSC_PM_REQ", "0");
			params.set("ACCOUNT_NUM", ApplicationReference.accountNumber);
			communicator.execute(params);
			// On a server error the stored rows are left untouched and the message goes back to
			// onPostExecute.
			if (communicator.isError())
				return communicator.getErrorMessage();
			DBHandler db = new DBHandler(context);
			db.openToWrite();
			// Only this account's rows are deleted before the downloaded rows are stored, so other
			// accounts' rows remain.
			db.getsqLiteDatabase().delete("LCODEPB_TRAN", "TRAN_ACNUM=?", new String[] { ApplicationReference.accountNumber });
			BaseActivity.storeRecords(db, communicator, "LCODEPB_TRAN");
			db.close();
			return null;
		}
	}

	/** A transaction row opens its note; the row is kept so its note marker can be refreshed. */
	static class ListItemClickListener implements AdapterView.OnItemClickListener {
		private final MBook screen;

		ListItemClickListener(MBook screen) {
			this.screen = screen;
		}

		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// The position indexes adapterRows; header and balance rows have no TRAN_CBSREFNUM and
			// open nothing.
			HashMap row = (HashMap) adapterRows.get(position);
			if (row.get("TRAN_CBSREFNUM") == null)
				return;
			// Kept so onRestart can update this row's note marker when the note screen returns.
			selectedRowView = view;
			screen.startActivity(noteIntent(screen, row));
		}
	}

	/**
	 * Passes the row's identity and amounts to the note screen; the amounts are the formatted
	 * strings, with the unused side empty.
	 */
	static Intent noteIntent(Context context, HashMap row) {
		Intent intent = new Intent(context, Passbookudanotes.class);
		intent.putExtra("ACNUM", ApplicationReference.accountNumber);
		intent.putExtra("TRNDATEUNFRMT", (String) row.get("COLDATEUNFRMT"));
		intent.putExtra("CBSREFNO", (String) row.get("TRAN_CBSREFNUM"));
		intent.putExtra("CURR_CODE", (String) row.get("TRAN_CURR"));
		intent.putExtra("DB_AMT", (String) row.get("COLDR"));
		intent.putExtra("CR_AMT", (String) row.get("COLCR"));
		return intent;
	}

	static class BackClickListener implements View.OnClickListener {
		private final MBook screen;

		BackClickListener(MBook screen) {
			this.screen = screen;
		}

		public void onClick(View v) {
			// The back button follows the same path as the hardware back key.
			screen.onBackPressed();
		}
	}
}
