/*
 * Shows one page of the selected account's stored passbook transactions as a list, with optional
 * opening and closing balance rows and controls for paging, search and sync. onCreate calls
 * loadTransactions, which counts the matching rows into ApplicationReference.totalCount and leaves
 * the filtered SELECT in the query field, along with the header row and column mode. loadPageRows
 * then adds a sort order and a LIMIT taken from ApplicationReference.offset and pageSize, and
 * fills the static rows list that the adapter shows. The filter comes from intent extras, while
 * paging, sort and display settings are shared through static fields of ApplicationReference.
 * Paging moves offset by pageSize and starts a new screen with the current filter extras copied
 * over; a sync runs on an AsyncTask and recreates the screen when it succeeds.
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

import com.mobile.cbiepassbook.R;
import com.mobile.cbiepassbook.common.CurrencyFormatter;
import com.mobile.cbiepassbook.common.DateTimeUtil;
import com.cyrefen.adapter.AccountInputHelper;
import com.mobile.cbiepassbook.account.Accounts;
import com.cyrefen.mobilebank.base.BaseActivity;
import com.cyrefen.mobilebank.account.BranchDetails;
import com.cyrefen.mobilebank.account.PassbookFilter;
import com.mobile.cbiepassbook.common.ServerCommunicator;
import com.mobile.cbiepassbook.common.ValueTransferBean;
import com.mobile.cbiepassbook.db.DBHandler;

import com.mobile.cbiepassbook.ApplicationReference;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import org.slf4j.Logger;

/**
 * Most list state is held in static fields, so a new instance started by paging or by recreate()
 * reuses and clears the same collections rather than creating its own.
 */
public class MBookNP extends AppCompatActivity
{
	/**
	 * Set in onCreate to the newest instance, so it always refers to the latest screen created.
	 */
	public static Activity mainActivity;
	public static Logger logger;

	/**
	 * Holds the list of ContentValues from the most recent executeSelect call; the count, page and
	 * notes queries all overwrite it in turn.
	 */
	ArrayList results;
	public static ArrayList tranRows = new ArrayList();
	/**
	 * Column titles for the list, rebuilt by loadTransactions; HDR "1" marks it as the header, and
	 * it is always placed at index 0 of rows.
	 */
	public static HashMap headerRow = new HashMap();
	/**
	 * Single map instances that are cleared and refilled for each page, so the same object is
	 * added to rows each time.
	 */
	public static HashMap openingRow = new HashMap();
	public static HashMap closingRow = new HashMap();
	
	/**
	 * The list handed to the adapter; ItemClickListener uses the tapped position as an index into
	 * it.
	 */
	private static ArrayList rows = new ArrayList();
	/**
	 * Created in SyncTask.onPreExecute and dismissed in onPostExecute.
	 */
	public ProgressDialog progressDialog;
	
	/**
	 * Application context set in onCreate before any query runs; the DBHandler and toasts use it.
	 */
	public Context appContext;
	
	AccountInputHelper adapter;
	
	/**
	 * Created lazily by whichever method queries first; each query opens it for reading and closes
	 * it again afterwards.
	 */
	private DBHandler dbHelper;
	/**
	 * After loadTransactions this holds the filtered list SELECT with no ORDER BY or LIMIT, and
	 * loadPageRows appends both to it.
	 */
	private String query = "";
	
	Accounts accountInfo = new Accounts();
	ContentValues currentRow = new ContentValues();
	ContentValues lastRow = new ContentValues();
	
	/**
	 * Static so it stays set across instances until SyncTask finishes; syncTran ignores taps while
	 * it is true.
	 */
	static boolean syncInProgress = false;
	
	static TextView headerLabel;
	static TextView footerLabel;
	
	/**
	 * Recomputed from the filter extras at the first row of the first page and again at the last
	 * row of the last page.
	 */
	static boolean showBalanceRows = false;
	
	/**
	 * Both flags are set before the task starts, so a second tap routed through syncTran is
	 * ignored until onPostExecute clears them.
	 */
	public void Pview(View v)
	{
		syncInProgress = true;
		BaseActivity.busy = true;
		new SyncTask(this).execute();
	}
	
	/**
	 * Reads the filter from the intent extras, which must hold CALLEDFLG and FILTERFLG, plus every
	 * filter key when FILTERFLG is "1". A missing key throws, the exception is printed, and the
	 * steps after it do not run, so query, totalCount and headerRow may keep older values.
	 */
	public void loadTransactions()
	{
		try
		{
			if (dbHelper == null)
			{
				dbHelper = new DBHandler(appContext);
			}
			
			// keep the selected account across the settings reload
			String account = ApplicationReference.accountNumber;
			
			BaseActivity.loadSettings(dbHelper);
			ApplicationReference.accountNumber = account;

			// CALLEDFLG "0" means a fresh entry, so paging restarts at the first page (offset 0,
			// endIndex equal to pageSize); the paging methods pass "1" so the offset they set is
			// kept. columnMode is set again further down.
			if (getIntent().getExtras().getString("CALLEDFLG").trim().equalsIgnoreCase("0"))
			{
				ApplicationReference.endIndex = ApplicationReference.pageSize;
				ApplicationReference.offset = 0;
				ApplicationReference.columnMode = 2;
			}
			
			// The helper must be opened before executeSelect; it is closed right after the count
			// is read.
			dbHelper.openToRead();
			
			// The count query and the list query below must carry the same filters, or totalCount
			// and the paging buttons will not match the rows shown.
			query = "SELECT COUNT(0) TRANCOUNT FROM LCODEPB_TRAN "
					+ " WHERE TRAN_ACNUM = '" + String.valueOf(ApplicationReference.accountNumber).replace("'", "''") + "'";

			// ALLFLG "0" limits the rows to a date range; BETWEEN includes both end dates, and the
			// dates go in as quoted literals with single quotes doubled.
			if (getIntent().getExtras().getString("FILTERFLG").trim().equalsIgnoreCase("1"))
			{
				if (getIntent().getExtras().getString("ALLFLG").trim().equalsIgnoreCase("0"))
				{
					query = query + " AND TRAN_DATE BETWEEN '"
							+ getIntent().getExtras().getString("FROMDATE").trim().replace("'", "''") + "' AND '"
							+ getIntent().getExtras().getString("UPTODATE").trim().replace("'", "''") + "'";
				}
				
				// Uppercasing both the column and the search text makes the substring match ignore
				// case; only single quotes are escaped, so % and _ typed in the text still act as
				// LIKE wildcards.
				if (!getIntent().getExtras().getString("REMARKS").trim().equalsIgnoreCase(""))
				{
					query = query + " AND UPPER(TRAN_REMARKS1) LIKE '%"
							+ getIntent().getExtras().getString("REMARKS").trim().toUpperCase().replace("'", "''") + "%'";
				}
				
				// Any TRANTYPE other than C or D adds no clause, so both credits and debits are
				// kept.
				if (getIntent().getExtras().getString("TRANTYPE").trim().equalsIgnoreCase("C"))
				{
					query = query + " AND TRAN_DRCR = 'C'";
				}
				else if (getIntent().getExtras().getString("TRANTYPE").trim().equalsIgnoreCase("D"))
				{
					query = query + " AND TRAN_DRCR = 'D'";
				}
				
				// The lower bound is parsed as a BigDecimal, so text that is not a number throws
				// NumberFormatException and the rest of the method is skipped; toPlainString keeps
				// exponent form out of the SQL, turning "1E+3" into "1000".
				if (!getIntent().getExtras().getString("TRANAMOUNT").trim().equalsIgnoreCase(""))
				{
					query = query + " AND (CAST(TRAN_AMOUNT AS NUMBER) >= " + new BigDecimal(getIntent().getExtras().getString("TRANAMOUNT").trim()).toPlainString() + ")";
				}
				
				// The upper bound is inclusive as well; with 100 and 500 as the two bounds,
				// amounts from 100 through 500 are kept.
				if (!getIntent().getExtras().getString("UPTOTRANAMOUNT").trim().equalsIgnoreCase(""))
				{
					query = query + " AND (CAST(TRAN_AMOUNT AS NUMBER) <= " + new BigDecimal(getIntent().getExtras().getString("UPTOTRANAMOUNT").trim()).toPlainString() + ")";
				}
			}
			
			// The count query returns a single row whose TRANCOUNT column holds the number of
			// matching transactions.
			results = dbHelper.executeSelect(query);
			
			dbHelper.close();
		
			currentRow.clear();
			
			// If the count query returns no row, totalCount keeps its earlier value.
			if (results.size() > 0)
			{
				currentRow = (ContentValues) results.get(0);
				ApplicationReference.totalCount = currentRow.getAsInteger("TRANCOUNT");
			}
			
			// Same WHERE clause as the count query; only the selected columns differ, and
			// loadPageRows adds the ordering and the window.
			query = "SELECT TRAN_CBSREFNUM,TRAN_DATE,TRAN_DRCR,TRAN_CHQ_NUM,"
					+ "TRAN_REMARKS1,TRAN_AMOUNT,TRAN_ACBAL,TRAN_CURR"
					+ " FROM LCODEPB_TRAN"
					+ " WHERE TRAN_ACNUM = '" + String.valueOf(ApplicationReference.accountNumber).replace("'", "''") + "'";

			if (getIntent().getExtras().getString("FILTERFLG").trim().equalsIgnoreCase("1"))
			{
				if (getIntent().getExtras().getString("ALLFLG").trim().equalsIgnoreCase("0"))
				{
					query = query + " AND TRAN_DATE BETWEEN '"
							+ getIntent().getExtras().getString("FROMDATE").trim().replace("'", "''") + "' AND '"
							+ getIntent().getExtras().getString("UPTODATE").trim().replace("'", "''") + "'";
				}
				
				if (!getIntent().getExtras().getString("REMARKS").trim().equalsIgnoreCase(""))
				{
					query = query + " AND UPPER(TRAN_REMARKS1) LIKE '%"
							+ getIntent().getExtras().getString("REMARKS").trim().toUpperCase().replace("'", "''") + "%'";
				}
				
				if (getIntent().getExtras().getString("TRANTYPE").trim().equalsIgnoreCase("C"))
				{
					query = query + " AND TRAN_DRCR = 'C'";
				}
				else if (getIntent().getExtras().getString("TRANTYPE").trim().equalsIgnoreCase("D"))
				{
					query = query + " AND TRAN_DRCR = 'D'";
				}
				
				if (!getIntent().getExtras().getString("TRANAMOUNT").trim().equalsIgnoreCase(""))
				{
					query = query + " AND (CAST(TRAN_AMOUNT AS NUMBER) >= " + new BigDecimal(getIntent().getExtras().getString("TRANAMOUNT").trim()).toPlainString() + ")";
				}
				
				if (!getIntent().getExtras().getString("UPTOTRANAMOUNT").trim().equalsIgnoreCase(""))
				{
					query = query + " AND (CAST(TRAN_AMOUNT AS NUMBER) <= " + new BigDecimal(getIntent().getExtras().getString("UPTOTRANAMOUNT").trim()).toPlainString() + ")";
				}
			}
			
			// Clearing matters because the map is static: without it a COLBAL title from an
			// earlier six-column page would stay when the mode falls back to five.
			headerRow.clear();
			
			headerRow.put("COLDATE", "Date");
			headerRow.put("COLCHQNO", "Chq.No.");
			headerRow.put("COLPART", "Particulars");
			headerRow.put("COLDR", "Withdrawal");
			headerRow.put("COLCR", "Deposit");
			headerRow.put("KEY", "TRAN");
			headerRow.put("HDR", "1");
			
			// Five columns is the default; the branch below raises it to 6 and adds the Balance
			// title.
			ApplicationReference.columnMode = 5;
			
			// Six columns with a Balance heading appear with a FILTERONLY filter, or with no
			// filter when showBalance is "1". Every other filter gives five columns.
			if (getIntent().getExtras().getString("FILTERFLG").trim().equalsIgnoreCase("1"))
			{
				if (getIntent().getExtras().getString("FILTERONLY").trim().equalsIgnoreCase("1"))
				{
					ApplicationReference.columnMode = 6;
					headerRow.put("COLBAL", "Balance");
				}
				else
				{
					ApplicationReference.columnMode = 5;
				}
			}
			else
			{
				if (ApplicationReference.showBalance.trim().equalsIgnoreCase("1"))
				{
					ApplicationReference.columnMode = 6;
					headerRow.put("COLBAL", "Balance");
				}
			}
		}
		catch (Exception ex)
		{
			// On failure query keeps whatever it held when the exception was thrown, and
			// loadPageRows still runs with it.
			ex.printStackTrace();
		}
		finally
		{
			try
			{
				// Any exception from close, including one from a dbHelper that was never created,
				// is ignored.
				dbHelper.close();
			}
			catch (Exception ex)
			{
				
			}
		}
	}
	
	/**
	 * The list item view the user last tapped, set by ItemClickListener; onRestart refreshes its
	 * notes button and then clears it.
	 */
	public static View expandedView = null;

	ArrayList pageList;
	
	/**
	 * With pageSize 20 and totalCount 45, moving from offset 20 gives offset 40 and endIndex 60,
	 * and since 45 > 40 the next page is opened.
	 */
	public void nextPage()
	{
		ApplicationReference.offset += ApplicationReference.pageSize;
		ApplicationReference.endIndex = ApplicationReference.offset + ApplicationReference.pageSize;
		
		// If no transactions start at the new offset, the move is undone. With totalCount 35, an
		// offset of 40 is rejected and goes back to 20.
		if (ApplicationReference.totalCount > ApplicationReference.offset)
		{
			// The new screen reads the page position from ApplicationReference.offset, not from
			// its extras, so offset must be updated before this call.
			finish();
			
			Intent launchNextPage = new Intent(appContext, MBook.class);
			
			// CALLEDFLG "1" stops loadTransactions on the new screen from resetting offset back to
			// 0.
			launchNextPage.putExtra("CALLEDFLG", "1");
			// Defaults to unfiltered; it is overwritten below when the current screen was opened
			// with a filter, so the next page keeps the same filter.
			launchNextPage.putExtra("FILTERFLG", "0");
			
			if (getIntent().getExtras().getString("FILTERFLG").trim().equalsIgnoreCase("1"))
			{
				launchNextPage.putExtra("FILTERFLG", "1");
				launchNextPage.putExtra("FROMDATE", getIntent().getExtras().getString("FROMDATE").trim());
				launchNextPage.putExtra("UPTODATE", getIntent().getExtras().getString("UPTODATE").trim());
				launchNextPage.putExtra("REMARKS", getIntent().getExtras().getString("REMARKS").trim());
				launchNextPage.putExtra("TRANTYPE", getIntent().getExtras().getString("TRANTYPE").trim());
				launchNextPage.putExtra("TRANAMOUNT", getIntent().getExtras().getString("TRANAMOUNT").trim());
				launchNextPage.putExtra("UPTOTRANAMOUNT", getIntent().getExtras().getString("UPTOTRANAMOUNT").trim());
				launchNextPage.putExtra("ALLFLG", getIntent().getExtras().getString("ALLFLG").trim());
				launchNextPage.putExtra("FILTERONLY", getIntent().getExtras().getString("FILTERONLY").trim());
				launchNextPage.putExtra("FIRSTSHARE", "0");
			}
			
			// The two flags are separate bits, so adding them gives the same value as OR-ing them.
			launchNextPage.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP + Intent.FLAG_ACTIVITY_NO_ANIMATION);

			(MBook.activity).startActivity(launchNextPage);
			// Applies the slide animation for this transition.
			overridePendingTransition(R.anim.slide_ri, R.anim.slide_le);
		}
		else
		{
			Toast.makeText(appContext, "No More Transactions...", Toast.LENGTH_LONG).show();
			ApplicationReference.offset -= ApplicationReference.pageSize;
			ApplicationReference.endIndex = ApplicationReference.offset + ApplicationReference.pageSize;
		}
	}
	
	/**
	 * Going back from offset 20 with pageSize 20 gives 0 and opens the first page; from offset 0
	 * it gives -20, which is rejected and restored below.
	 */
	public void previousPage()
	{
		ApplicationReference.offset -= ApplicationReference.pageSize;
		
		if (ApplicationReference.offset >= 0)
		{
			finish();
			
			Intent launchPreviousPage = new Intent(appContext, MBook.class);
			
			launchPreviousPage.putExtra("CALLEDFLG", "1");
			launchPreviousPage.putExtra("FILTERFLG", "0");
			
			if (getIntent().getExtras().getString("FILTERFLG").trim().equalsIgnoreCase("1"))
			{
				launchPreviousPage.putExtra("FILTERFLG", "1");
				launchPreviousPage.putExtra("FROMDATE", getIntent().getExtras().getString("FROMDATE").trim());
				launchPreviousPage.putExtra("UPTODATE", getIntent().getExtras().getString("UPTODATE").trim());
				launchPreviousPage.putExtra("REMARKS", getIntent().getExtras().getString("REMARKS").trim());
				launchPreviousPage.putExtra("TRANTYPE", getIntent().getExtras().getString("TRANTYPE").trim());
				launchPreviousPage.putExtra("TRANAMOUNT", getIntent().getExtras().getString("TRANAMOUNT").trim());
				launchPreviousPage.putExtra("UPTOTRANAMOUNT", getIntent().getExtras().getString("UPTOTRANAMOUNT").trim());
				launchPreviousPage.putExtra("ALLFLG", getIntent().getExtras().getString("ALLFLG").trim());
				launchPreviousPage.putExtra("FILTERONLY", getIntent().getExtras().getString("FILTERONLY").trim());
				launchPreviousPage.putExtra("FIRSTSHARE", "0");
			}
			
			launchPreviousPage.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP + Intent.FLAG_ACTIVITY_NO_ANIMATION);
			
			(MBook.activity).startActivity(launchPreviousPage);
			overridePendingTransition(R.anim.slide_ri, R.anim.slide_le);
		}
		else
		{
			Toast.makeText(appContext, "Start Page...", Toast.LENGTH_LONG).show();
			// Undoes the subtraction so offset stays at 0.
			ApplicationReference.offset += ApplicationReference.pageSize;
		}
	}
	
	/**
	 * Builds rows in this order: the header, an optional balance row before the first transaction
	 * of the first page, the page's transactions, and an optional balance row after the last
	 * transaction of the last page.
	 */
	public void loadPageRows()
	{
		try
		{
			// rows is static, so without this the previous page's entries would stay in the list.
			rows.clear();
			
			if (dbHelper == null)
			{
				dbHelper = new DBHandler(appContext);
			}
			
			dbHelper.openToRead();
			
			String currentQuery;
			
			// sortDescending "1" puts the highest reference number first; the CAST makes the order
			// numeric, so "10" sorts after "9" rather than before it.
			if (ApplicationReference.sortDescending.trim().equalsIgnoreCase("1"))
			{
				// LIMIT offset,count takes pageSize rows starting at offset; this relies on
				// query already holding the filtered SELECT that loadTransactions built, with no
				// ORDER BY of its own.
				currentQuery = query + " ORDER BY CAST(TRAN_CBSREFNUM AS NUMBER) DESC LIMIT " + ApplicationReference.offset + "," + ApplicationReference.pageSize;
			}
			else
			{
				currentQuery = query + " ORDER BY CAST(TRAN_CBSREFNUM AS NUMBER) ASC LIMIT " + ApplicationReference.offset + "," + ApplicationReference.pageSize;
			}

			results = dbHelper.executeSelect(currentQuery);
			
			dbHelper.close();
		
			currentRow.clear();
			
			// The header is added even when the page has no results, in which case the list shows
			// only the header.
			rows.add(headerRow);
			
			for (int r = 0; r < results.size(); r++)
			{
				currentRow = (ContentValues) results.get(r);
				
				// The select above closed the helper, so it is reopened once, for the rows.
				if (!dbHelper.getsqLiteDatabase().isOpen()) dbHelper.openToRead();
				
				HashMap row = new HashMap();
				
				// Applies only to the first row of the first page, so the top balance row appears
				// on page one alone.
				if (ApplicationReference.offset == 0 && r == 0)
				{
					showBalanceRows = false;
					if (getIntent().getExtras().getString("FILTERFLG").trim().equalsIgnoreCase("1"))
					{
						if (getIntent().getExtras().getString("FILTERONLY").trim().equalsIgnoreCase("1"))
						{
							showBalanceRows = true;
						}
						else
						{
							showBalanceRows = false;
						}
					}
					else
					{
						showBalanceRows = true;
					}
					
					// With the newest row first, the top balance is the balance before that row,
					// found by undoing its amount: a TRAN_ACBAL of 1000 after a D of 200 gives
					// 1200, and after a C of 200 gives 800.
					if (ApplicationReference.sortDescending.trim().equalsIgnoreCase("1") && showBalanceRows)
					{
							openingRow.clear();
							
							openingRow.put("KEY", "TRAN");
							openingRow.put("OPCLGFLG", "O");
							
							BigDecimal openingBalance = new BigDecimal(currentRow.getAsString("TRAN_ACBAL"));
							
							if (currentRow.getAsString("TRAN_DRCR").trim().equalsIgnoreCase("D"))
							{
								openingBalance = openingBalance.add(new BigDecimal(currentRow.getAsString("TRAN_AMOUNT")));
							}
							else
							{
								openingBalance = openingBalance.subtract(new BigDecimal(currentRow.getAsString("TRAN_AMOUNT")));
							}
							
							// Only a negative balance is marked D; zero and positive balances are
							// marked C.
							if (openingBalance.compareTo(new BigDecimal("0")) == -1)
							{
								openingRow.put("OPDRCR", "D");
							}
							else
							{
								openingRow.put("OPDRCR", "C");
							}
							
							openingRow.put("COLPART", "Opening Balance");
						
							// columnMode is compared as text, so the value 6 becomes "6" and
							// matches; in five-column mode the balance row has no COLBAL.
							if (String.valueOf(ApplicationReference.columnMode).equalsIgnoreCase("6"))
							{
								openingRow.put("COLBAL", String.valueOf(openingBalance));
							}
							
							openingRow.put("TRAN_CURR", String.valueOf(currentRow.getAsString("TRAN_CURR")));
							
							rows.add(openingRow);
					}
					else if (showBalanceRows)
					{
						lastRow.clear();
						lastRow = (ContentValues) results.get(r);
						
						openingRow.clear();
						
						openingRow.put("KEY", "TRAN");
						openingRow.put("OPCLGFLG", "O");
						
						BigDecimal closingBalance = new BigDecimal(currentRow.getAsString("TRAN_ACBAL"));
						
						if (closingBalance.compareTo(new BigDecimal("0")) == -1)
						{
							openingRow.put("OPDRCR", "D");
						}
						else
						{
							openingRow.put("OPDRCR", "C");
						}
						
						openingRow.put("COLPART", "Closing Balance");
					
						if (String.valueOf(ApplicationReference.columnMode).equalsIgnoreCase("6"))
						{
							openingRow.put("COLBAL", String.valueOf(closingBalance));
						}
						
						openingRow.put("TRAN_CURR", String.valueOf(currentRow.getAsString("TRAN_CURR")));
						
						rows.add(openingRow);
					}
				}
				
				// Every transaction row carries KEY "TRAN" like the header and balance rows; the
				// TRAN_CBSREFNUM key added below is what tells them apart.
				row.put("KEY", "TRAN");
				
				row.put("COLDATE", DateTimeUtil.getDateDisplayForm(currentRow.getAsString("TRAN_DATE")));
				// The raw date is kept next to the display form so a later notes lookup can match
				// on the stored value.
				row.put("COLDATEUNFRMT", currentRow.getAsString("TRAN_DATE"));
				row.put("COLCHQNO", currentRow.getAsString("TRAN_CHQ_NUM"));
				row.put("COLPART", currentRow.getAsString("TRAN_REMARKS1"));
				row.put("TRAN_DRCR", currentRow.getAsString("TRAN_DRCR"));
				// Only transaction rows get this key; ItemClickListener ignores taps on rows
				// without it.
				row.put("TRAN_CBSREFNUM", currentRow.getAsString("TRAN_CBSREFNUM"));
				
				// Only "C" counts as a deposit; any other value, including "D", is shown in the
				// withdrawal column.
				if (currentRow.getAsString("TRAN_DRCR").trim().equalsIgnoreCase("C"))
				{
					row.put("COLCR", CurrencyFormatter.formatAmountCurr(currentRow.getAsString("TRAN_AMOUNT"), currentRow.getAsString("TRAN_CURR")));
					row.put("COLDR", "");
				}
				else
				{
					row.put("COLCR", "");
					row.put("COLDR", CurrencyFormatter.formatAmountCurr(currentRow.getAsString("TRAN_AMOUNT"), currentRow.getAsString("TRAN_CURR")));
				}
				
				// The raw balance is attached whenever showBalance is "1", whatever the column
				// mode is.
				if (ApplicationReference.showBalance.trim().equalsIgnoreCase("1"))
				{
					row.put("COLBAL", currentRow.getAsString("TRAN_ACBAL"));
				}
				
				row.put("TRAN_CURR", String.valueOf(currentRow.getAsString("TRAN_CURR")));
				
				rows.add(row);
				
				// This runs only on the last page, the one whose end reaches totalCount, and only
				// for its last row.
				if (ApplicationReference.offset + ApplicationReference.pageSize >= ApplicationReference.totalCount && r == results.size() - 1)
				{
					showBalanceRows = false;
					if (getIntent().getExtras().getString("FILTERFLG").trim().equalsIgnoreCase("1"))
					{
						if (getIntent().getExtras().getString("FILTERONLY").trim().equalsIgnoreCase("1"))
						{
							showBalanceRows = true;
						}
						else
						{
							showBalanceRows = false;
						}
					}
					else
					{
						showBalanceRows = true;
					}

					// With the newest row first, the bottom row of the last page is the oldest
					// transaction, and its TRAN_ACBAL is used unchanged.
					if (ApplicationReference.sortDescending.trim().equalsIgnoreCase("1") && showBalanceRows)
					{
						lastRow = (ContentValues) results.get(results.size() - 1);
						
						closingRow.clear();
						
						closingRow.put("KEY", "TRAN");
						closingRow.put("OPCLGFLG", "C");
						
						// At this point currentRow is the last result, because r equals
						// results.size() - 1.
						BigDecimal closingBalance = new BigDecimal(
								currentRow.getAsString("TRAN_ACBAL"));
						
						if (closingBalance.compareTo(new BigDecimal("0")) == -1)
						{
							closingRow.put("OPDRCR", "D");
						}
						else
						{
							closingRow.put("OPDRCR", "C");
						}
						
						closingRow.put("COLPART", "Closing Balance");
						
						if (String.valueOf(ApplicationReference.columnMode).equalsIgnoreCase("6"))
						{
							closingRow.put("COLBAL", String.valueOf(closingBalance));
						}
						
						closingRow.put("TRAN_CURR", String.valueOf(currentRow.getAsString("TRAN_CURR")));
						
						rows.add(closingRow);
					}
					else if (showBalanceRows)
					{
						closingRow.clear();
						
						closingRow.put("KEY", "TRAN");
						closingRow.put("OPCLGFLG", "O");
						
						BigDecimal openingBalance = new BigDecimal(currentRow.getAsString("TRAN_ACBAL"));
						if (currentRow.getAsString("TRAN_DRCR").trim().equalsIgnoreCase("D"))
						{
							openingBalance = openingBalance.add(new BigDecimal(currentRow.getAsString("TRAN_AMOUNT")));
						}
						else
						{
							openingBalance = openingBalance.subtract(new BigDecimal(currentRow.getAsString("TRAN_AMOUNT")));
						}
						
						if (openingBalance.compareTo(new BigDecimal("0")) == -1)
						{
							closingRow.put("OPDRCR", "D");
						}
						else
						{
							closingRow.put("OPDRCR", "C");
						}
						
						closingRow.put("COLPART", "Opening Balance");
					
						if (String.valueOf(ApplicationReference.columnMode).equalsIgnoreCase("6"))
						{
							closingRow.put("COLBAL", String.valueOf(openingBalance));
						}
						
						closingRow.put("TRAN_CURR", String.valueOf(currentRow.getAsString("TRAN_CURR")));
						
						rows.add(closingRow);
					}
				}
			}
			
			// The list is bound only after rows is complete, and each call creates a new adapter
			// over the same static list.
			ListView listView = (ListView) findViewById(R.id.list_slidermenuacc);
			
			adapter = new AccountInputHelper(MBook.activity, rows, appContext);
			
			listView.setTag(1);
			listView.setItemsCanFocus(false);
			
			listView.setAdapter(adapter);
			// The listener keeps a reference to this screen so it can start the notes screen from
			// it.
			listView.setOnItemClickListener(new ItemClickListener(this));
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
		finally
		{
			try
			{
				dbHelper.close();
			}
			catch (Exception ex)
			{
				
			}
		}
	}
	
	/**
	 * The screen finishes only when userId, IMEI_NO and MOBILE_NUMBER are all null or empty; if
	 * any one of them is set, it stays open.
	 */
	@Override
	protected void onResume()
	{
		super.onResume();
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		
		if (ApplicationReference.userId == null || ApplicationReference.userId.equalsIgnoreCase(""))
		{
			if (ApplicationReference.userId == null || ApplicationReference.userId.equalsIgnoreCase(""))
			{
				if (ApplicationReference.IMEI_NO == null || ApplicationReference.IMEI_NO.equalsIgnoreCase(""))
				{
					if (ApplicationReference.MOBILE_NUMBER == null || ApplicationReference.MOBILE_NUMBER.equalsIgnoreCase(""))
					{
						this.finish();
					}
				}
			}
		}
	}
	
	/**
	 * This sets the default locale and the app resources from ApplicationReference.language. A name not
	 * listed here, or a null one, falls back to en-US.
	 */
	protected void applyLocale()
	{
		// Matching ignores case, so "tamil" selects ta-IN as well.
		if (String.valueOf(ApplicationReference.language).equalsIgnoreCase("Hindi"))
		{
			Locale locale = new Locale("hi", "IN");
			Locale.setDefault(locale);
			Configuration config = new Configuration();
			config.locale = locale;
			getApplicationContext().getResources().updateConfiguration(config, null);
		}
		else if (String.valueOf(ApplicationReference.language).equalsIgnoreCase("Kannada"))
		{
			Locale locale = new Locale("kn", "IN");
			Locale.setDefault(locale);
			Configuration config = new Configuration();
			config.locale = locale;
			getApplicationContext().getResources().updateConfiguration(config, null);
		}
		else if (String.valueOf(ApplicationReference.language).equalsIgnoreCase("Tamil"))
		{
			Locale locale = new Locale("ta", "IN");
			Locale.setDefault(locale);
			Configuration config = new Configuration();
			config.locale = locale;
			getApplicationContext().getResources().updateConfiguration(config, null);
		}
		else if (String.valueOf(ApplicationReference.language).equalsIgnoreCase("Telugu"))
		{
			Locale locale = new Locale("te", "IN");
			Locale.setDefault(locale);
			Configuration config = new Configuration();
			config.locale = locale;
			getApplicationContext().getResources().updateConfiguration(config, null);
		}
		else if (String.valueOf(ApplicationReference.language).equalsIgnoreCase("Marathi"))
		{
			Locale locale = new Locale("mr", "IN");
			Locale.setDefault(locale);
			Configuration config = new Configuration();
			config.locale = locale;
			getApplicationContext().getResources().updateConfiguration(config, null);
		}
		else if (String.valueOf(ApplicationReference.language).equalsIgnoreCase("Assamese"))
		{
			Locale locale = new Locale("as", "IN");
			Locale.setDefault(locale);
			Configuration config = new Configuration();
			config.locale = locale;
			getApplicationContext().getResources().updateConfiguration(config, null);
		}
		else if (String.valueOf(ApplicationReference.language).equalsIgnoreCase("Bengali"))
		{
			Locale locale = new Locale("bn", "IN");
			Locale.setDefault(locale);
			Configuration config = new Configuration();
			config.locale = locale;
			getApplicationContext().getResources().updateConfiguration(config, null);
		}
		else if (String.valueOf(ApplicationReference.language).equalsIgnoreCase("Gujarati"))
		{
			Locale locale = new Locale("gu", "IN");
			Locale.setDefault(locale);
			Configuration config = new Configuration();
			config.locale = locale;
			getApplicationContext().getResources().updateConfiguration(config, null);
		}
		else if (String.valueOf(ApplicationReference.language).equalsIgnoreCase("Oriya"))
		{
			Locale locale = new Locale("or", "IN");
			Locale.setDefault(locale);
			Configuration config = new Configuration();
			config.locale = locale;
			getApplicationContext().getResources().updateConfiguration(config, null);
		}
		else if (String.valueOf(ApplicationReference.language).equalsIgnoreCase("Punjabi"))
		{
			Locale locale = new Locale("pa", "IN");
			Locale.setDefault(locale);
			Configuration config = new Configuration();
			config.locale = locale;
			getApplicationContext().getResources().updateConfiguration(config, null);
		}
		else if (String.valueOf(ApplicationReference.language).equalsIgnoreCase("Malayalam"))
		{
			Locale locale = new Locale("ml", "IN");
			Locale.setDefault(locale);
			Configuration config = new Configuration();
			config.locale = locale;
			getApplicationContext().getResources().updateConfiguration(config, null);
		}
		else
		{
			Locale locale = new Locale("en", "US");
			Locale.setDefault(locale);
			Configuration config = new Configuration();
			config.locale = locale;
			getApplicationContext().getResources().updateConfiguration(config, null);
		}
	}
	
	/**
	 * The whole setup sits in one try block, so an exception at any step silently leaves the
	 * screen partly built.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		try
		{
			super.onCreate(savedInstanceState);
			mainActivity = this;
			appContext = MBookNP.this.getApplicationContext();
			
			// Runs before setContentView so the layout is inflated with the resources of the
			// chosen locale.
			applyLocale();
			
			setContentView(R.layout.passbook_main);
			try
			{
				// getSupportActionBar can return null depending on the theme; the exception that
				// follows is ignored.
				getSupportActionBar().hide();
			}
			catch (Exception ex)
			{
				
			}
			
			// loadTransactions must run first: it builds the query, totalCount and headerRow that
			// loadPageRows uses.
			loadTransactions();
			loadPageRows();
			
			((TextView) findViewById(R.id.accNum)).setText("[A/c No:" + ApplicationReference.accountNumber + "]");
			
			adapter = new AccountInputHelper(MBook.activity, rows, appContext);
			
			TextView title = (TextView) findViewById(R.id.title);
			TextView txtSearch = (TextView) findViewById(R.id.txt_search);
			TextView txtSync = (TextView) findViewById(R.id.txt_sync);
			TextView txtNext = (TextView) findViewById(R.id.txt_next);
			TextView txtPrevious = (TextView) findViewById(R.id.txt_previous);
			
			// Applies the shared font from ApplicationReference to the title and the action
			// labels.
			title.setTypeface(ApplicationReference.font1);
			
			txtSearch.setTypeface(ApplicationReference.font1);
			txtSync.setTypeface(ApplicationReference.font1);
			txtNext.setTypeface(ApplicationReference.font1);
			txtPrevious.setTypeface(ApplicationReference.font1);
			
			((ImageButton) findViewById(R.id.gobackbtn)).setOnClickListener(new BackClickListener2(this));
			
			LinearLayout layout_previous = (LinearLayout) findViewById(R.id.layout_previous);
			LinearLayout layout_next = (LinearLayout) findViewById(R.id.layout_next);
			
			// Next shows only when rows exist beyond this page: with totalCount 35 and pageSize 20
			// it shows at offset 0 (35 > 20) and hides at offset 20 (35 > 40 is false).
			if (ApplicationReference.totalCount > (ApplicationReference.offset + ApplicationReference.pageSize))
			{
				layout_next.setVisibility(View.VISIBLE);
			}
			else
			{
				layout_next.setVisibility(View.GONE);
			}
			
			// Previous shows once offset is at least one page in, so it is hidden on the first
			// page.
			if ((ApplicationReference.offset - ApplicationReference.pageSize) >= 0)
			{
				layout_previous.setVisibility(View.VISIBLE);
			}
			else
			{
				layout_previous.setVisibility(View.GONE);
			}
			
			getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		}
		catch (Exception ex)
		{
			
		}
	}
	
	/**
	 * Takes a View argument so it can serve as a click handler, and simply forwards to nextPage.
	 */
	public void nextTran(View v)
	{
		nextPage();
	}
	
	/**
	 * Takes a View argument like nextTran and forwards to previousPage.
	 */
	public void previousTran(View v)
	{
		previousPage();
	}
	
	/**
	 * Opens the filter screen without finishing this one.
	 */
	public void searchTran(View v)
	{
		startActivity(new Intent(this, PassbookFilter.class));
	}
	
	/**
	 * A tap while a sync is running does nothing.
	 */
	public void syncTran(View v)
	{
		if (!syncInProgress)
		{
			Pview(v);
		}
	}
	
	public static ArrayList notesList = null;
	
	/**
	 * Runs when the screen comes back into view, for example after the notes screen opened from a
	 * tapped row, and re-reads that row's notes so its notes button matches the stored state.
	 */
	@Override
	public void onRestart()
	{
		super.onRestart();
		if (expandedView != null)
		{
			try
			{
				TextView txtTranCbsRefNo = (TextView) expandedView.findViewById(R.id.lv_tran_cbsrefno);
				TextView txtTranDateCd = (TextView) expandedView.findViewById(R.id.lv_tran_dateunfrmt);
				
				if (dbHelper == null)
				{
					dbHelper = new DBHandler(appContext);
				}
				
				dbHelper.openToRead();
				
				// The notes are matched on the account, the unformatted date and the reference
				// number read from the expanded row's text views.
				results = dbHelper
						.executeSelect("SELECT TRAN_UDAN_HEAD_CODE,TRAN_UDAN_NOTE FROM LCODEPB_TRAN_UDANOTE "
								+ "WHERE TRAN_UDAN_ACNUM='"
								+ String.valueOf(ApplicationReference.accountNumber).replace("'", "''")
								+ "' AND TRAN_UDAN_DATE = '"
								+ txtTranDateCd.getText().toString().replace("'", "''")
								+ "' AND TRAN_UDAN_CBSREFNUM = '"
								+ txtTranCbsRefNo.getText().toString().replace("'", "''")
								+ "'");
				
				dbHelper.close();
				
				currentRow.clear();
				
				ImageButton notesBtnTranRow = (ImageButton) expandedView.findViewById(R.id.lv_tran_notes);
				// INVISIBLE rather than GONE, so the row layout keeps the space whether or not
				// notes exist.
				if (results.size() > 0)
				{
					notesBtnTranRow.setVisibility(View.VISIBLE);
				}
				else
				{
					notesBtnTranRow.setVisibility(View.INVISIBLE);
				}
			}
			catch (Exception ex)
			{
				// This return skips the reset below, so expandedView stays set; the finally block
				// still closes the helper.
				System.out.println("error = " + ex.getMessage());
				// on failure the expanded row is kept
				return;
			}
			finally
			{
				try
				{
					dbHelper.close();
				}
				catch (Exception ex)
				{
					
				}
			}
		}
		// Cleared so a later restart does not refresh a row the user has not tapped again.
		expandedView = null;
	}
	
	/**
	 * Opens BranchDetails and finishes this screen instead of returning to whatever is below it in
	 * the stack.
	 */
	@Override
	public void onBackPressed()
	{
		try
		{
			startActivity(new Intent(appContext, BranchDetails.class));
			finish();
			super.onBackPressed();
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}

	/** The same download as MBook's; the page is then shown again from the new rows. */
	static class SyncTask extends AsyncTask<Void, Void, String> {
		/**
		 * Holds the screen that started the task so the dialog, flags and recreate act on it.
		 */
		private final MBookNP screen;

		SyncTask(MBookNP screen) {
			this.screen = screen;
		}

		/**
		 * The dialog is indeterminate and cannot be cancelled, so it blocks the screen until
		 * onPostExecute dismisses it.
		 */
		@Override
		protected void onPreExecute() {
			screen.progressDialog = ProgressDialog.show(screen, "", screen.getString(R.string.sync_progress), true, false);
		}

		@Override
		protected String doInBackground(Void... args) {
			// Runs off the UI thread and returns an error message, or null when the download
			// succeeded.
			return MBook.SyncTransactions.download(screen.appContext);
		}

		/**
		 * Runs on the UI thread; the flags are cleared before the result is checked, so a failed
		 * sync can be started again at once.
		 */
		@Override
		protected void onPostExecute(String error) {
			if (screen.progressDialog != null)
				screen.progressDialog.dismiss();
			syncInProgress = false;
			BaseActivity.busy = false;
			// recreate runs onCreate again with the same intent, so the current filter and offset
			// are kept while the rows are reloaded.
			if (error != null)
				Toast.makeText(screen, error, Toast.LENGTH_LONG).show();
			else
				screen.recreate();
		}
	}

	/**
	 * Opens the notes screen for a tapped transaction row and records the tapped view for
	 * onRestart.
	 */
	static class ItemClickListener implements AdapterView.OnItemClickListener {
		private final MBookNP screen;

		ItemClickListener(MBookNP screen) {
			this.screen = screen;
		}

		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// position is used directly as an index into rows, the list handed to the adapter, so
			// the header sits at position 0.
			HashMap row = (HashMap) rows.get(position);
			// The header and balance rows carry no TRAN_CBSREFNUM, so taps on them are ignored.
			if (row.get("TRAN_CBSREFNUM") == null)
				return;
			expandedView = view;
			// Setting expandedView before starting the notes screen is what lets onRestart refresh
			// this row's notes button afterwards.
			screen.startActivity(MBook.noteIntent(screen, row));
		}
	}

	/**
	 * Routes the on-screen back button through onBackPressed so it behaves the same as the system
	 * back key.
	 */
	static class BackClickListener2 implements View.OnClickListener {
		private final MBookNP screen;

		BackClickListener2(MBookNP screen) {
			this.screen = screen;
		}

		public void onClick(View v) {
			screen.onBackPressed();
		}
	}
}
