/*
 * Checks the passbook list built from ACCOUNT_TRAN: months loaded by pull to refresh and by the
 * load-more row, the search filter's SQL and count handed back to the passbook, and the screen
 * that fetches missing transactions for a chosen account and period. The helpers flatten the list
 * rows into strings, read the ACNO_SYNC_DATE window for SAVINGS, and pass the filter's result into
 * the passbook as a returning activity would. The month arithmetic follows the current date, and
 * the expected rows follow the history Session provides.
 */
package com.mobile.cbiepassbook;

import static com.mobile.cbiepassbook.Session.SAVINGS;
import static com.mobile.cbiepassbook.Session.select;
import static com.mobile.cbiepassbook.Session.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.mobile.cbiepassbook.account.AccountTran;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

/** The passbook: pull to refresh, older months, search and filter, and the missing-transactions screen. */
@RunWith(RobolectricTestRunner.class)
public class PassbookTest {
	/**
	 * Formats for the dd-MM-yyyy form the sync window is stored in, and the yyyyMMdd form the
	 * filter's SQL compares TRAN_DATE against.
	 */
	private static final SimpleDateFormat SHOWN = new SimpleDateFormat("dd-MM-yyyy");
	private static final SimpleDateFormat YMD = new SimpleDateFormat("yyyyMMdd");

	@Before
	public void setUp() throws Exception {
		Session.login();
	}

	private static String syncDate(String column) {
		// Reads one column of the SAVINGS sync row; get(0) assumes that row exists.
		return select("SELECT " + column + " FROM ACNO_SYNC_DATE WHERE ACNUM='" + SAVINGS + "'").get(0).getAsString(column);
	}

	/** The passbook's transaction rows as "date narration", and its month headers. */
	private static ArrayList<String> shown(AccountTran passbook) {
		ArrayList<String> lines = new ArrayList<String>();
		for (View row : Session.rows((ListView) passbook.findViewById(android.R.id.list))) {
			// A row counts as a transaction when its main layout is visible, or as a month header
			// when its head layout is. Rows with neither, such as the refresh row, are left out.
			if (row.findViewById(R.id.mainLayout).getVisibility() == View.VISIBLE)
				lines.add(((TextView) row.findViewById(R.id.tranDate)).getText() + " " + ((TextView) row.findViewById(R.id.tranNarration)).getText());
			else if (row.findViewById(R.id.headLayout).getVisibility() == View.VISIBLE)
				lines.add(((TextView) row.findViewById(R.id.lblhead)).getText() + " " + ((TextView) row.findViewById(R.id.lblnoData)).getText());
		}
		return lines;
	}

	private static void loadMore(AccountTran passbook) {
		ArrayList<View> rows = Session.rows((ListView) passbook.findViewById(android.R.id.list));
		// The last row holds the load-more control, and each tap moves SYNC_END_DATE one month
		// earlier.
		rows.get(rows.size() - 1).findViewById(R.id.moreLayout).performClick();
		AppRun.idle();
	}

	/** Opens the filter from the passbook and returns it; the caller hands its answer back with {@link #back}. */
	private static EbookSearchFilter openFilter(AccountTran passbook) {
		passbook.findViewById(R.id.filterButton).performClick();
		return (EbookSearchFilter) AppRun.next(passbook);
	}

	private static void back(AccountTran passbook, Activity filter) {
		// Passes the filter's result code and intent to the passbook, since Robolectric does not
		// deliver them by itself.
		shadowOf(passbook).receiveResult(new Intent(passbook, EbookSearchFilter.class), shadowOf(filter).getResultCode(), shadowOf(filter).getResultIntent());
		AppRun.idle();
	}

	@Test
	public void pullToRefreshLoadsThisMonthAndLoadMoreStepsBackAMonthAtATime() throws Exception {
		// Accounts are refreshed first, so the picker has an account at position 0.
		Session.refreshAccounts();
		EbookHomeActivity home = AppRun.start(EbookHomeActivity.class, new Intent());
		home.findViewById(R.id.homePassbook).performClick();
		AppRun.idle();
		Session.pickAccount(0, 0);
		AccountTran passbook = (AccountTran) AppRun.next(home);
		assertEquals(SAVINGS, text(passbook, R.id.accountNumberText));
		// Before any refresh, the passbook shows no transaction rows.
		assertTrue(shown(passbook).isEmpty());

		passbook.onRefresh();
		AppRun.idle();
		// a month with transactions reopens the screen; an empty one gets its placeholder in place
		AccountTran reopened = (AccountTran) AppRun.next(passbook);
		// AppRun.next gives null when nothing new was started, and the current screen is then
		// kept.
		passbook = reopened != null ? reopened : passbook;
		Calendar month = Calendar.getInstance();
		// After the refresh, SYNC_START_DATE is today and SYNC_END_DATE is the first of this
		// month, so the window runs back from start to end.
		assertEquals(SHOWN.format(month.getTime()), syncDate("SYNC_START_DATE"));
		month.set(Calendar.DAY_OF_MONTH, 1);
		assertEquals(SHOWN.format(month.getTime()), syncDate("SYNC_END_DATE"));

		// the top row loads the month before as well
		Session.rows((ListView) passbook.findViewById(android.R.id.list)).get(0).findViewById(R.id.refreshLayout).performClick();
		AppRun.idle();
		month.add(Calendar.MONTH, -1);
		assertEquals(SHOWN.format(month.getTime()), syncDate("SYNC_END_DATE"));

		// Steps back until the end date reaches the oldest month in the condition. It is capped at
		// 36 pages so a date that never matches cannot loop forever, and each page must move the
		// end back exactly one month.
		for (int page = 0; page < 36 && !syncDate("SYNC_END_DATE").equals("01-08-2026"); page++) {
			loadMore(passbook);
			month.add(Calendar.MONTH, -1);
			assertEquals(SHOWN.format(month.getTime()), syncDate("SYNC_END_DATE"));
		}
		ArrayList<String> lines = shown(passbook);
		// The oldest loaded month has no transactions and shows only a header, with the first
		// transaction right after it.
		assertEquals("[August 2026] No Transaction found for this month!", lines.get(0));
		assertEquals("01-09-2026 SALARY CREDIT SEP 2026", lines.get(1));
		assertTrue(lines.contains("08-12-2026 ATM WDL BHOPAL"));
		// Rows whose narration starts with NO_ROW@@@ are left out of the count, leaving 14 real
		// transactions.
		assertEquals(14, select("SELECT * FROM ACCOUNT_TRAN WHERE TXN_NARRATION NOT LIKE 'NO_ROW@@@%'").size());
		// List row 2 is the first transaction, because row 0 is the refresh row and row 1 is the
		// empty month's header.
		View first = Session.rows((ListView) passbook.findViewById(android.R.id.list)).get(2);
		assertEquals("Cr", ((TextView) first.findViewById(R.id.tranType)).getText().toString());
		// The amount is shown with grouping separators and two decimals, while the balance has no
		// separator.
		assertEquals("45,000.00", ((TextView) first.findViewById(R.id.tranAmount)).getText().toString());
		assertEquals("77961.50", ((TextView) first.findViewById(R.id.tranBalance)).getText().toString());
	}

	@Test
	public void aSearchNarrowsThePassbookAndBackClearsIt() {
		AccountTran passbook = Session.passbookWithHistory();
		assertEquals(14, shown(passbook).size());

		EbookSearchFilter filter = openFilter(passbook);
		Session.type(filter, R.id.fil_rem, "salary");
		filter.findViewById(R.id.trn_type).performClick();
		// Item 2 of the type list is CREDIT, as reopening the filter shows.
		Session.pickItem(2);
		filter.findViewById(R.id.S_TYPE).performClick();
		AppRun.idle();
		assertTrue(filter.isFinishing());
		// COUNT comes back as a string, and it is the number of rows the passbook then shows.
		assertEquals("4", shadowOf(filter).getResultIntent().getStringExtra("COUNT"));
		back(passbook, filter);
		assertEquals("[01-12-2026 SALARY CREDIT DEC 2026, 01-11-2026 SALARY CREDIT NOV 2026, "
				+ "01-10-2026 SALARY CREDIT OCT 2026, 01-09-2026 SALARY CREDIT SEP 2026]", shown(passbook).toString());

		filter = openFilter(passbook);
		// Reopening the filter keeps the last remark and type.
		assertEquals("salary", text(filter, R.id.fil_rem));
		assertEquals("CREDIT", text(filter, R.id.trn_type));
		// Back from the filter clears the search: all 14 rows return and passbook.query becomes
		// empty.
		filter.onBackPressed();
		back(passbook, filter);
		assertEquals(14, shown(passbook).size());
		assertEquals("", passbook.query);
	}

	@Test
	public void theFilterClauseJoinsAccountPeriodRemarksTypeAndAmounts() {
		Session.passbookWithHistory();
		// The filter is started directly with the account number extra, without going through the
		// passbook.
		Intent open = new Intent().putExtra("AC_NO", SAVINGS);
		EbookSearchFilter filter = AppRun.start(EbookSearchFilter.class, open);
		filter.findViewById(R.id.filter_type).performClick();
		// Filter type 3 shows the from and to date fields, and its result is marked CUSTOM.
		Session.pickItem(3);
		assertEquals(View.VISIBLE, filter.findViewById(R.id.ll_from_date).getVisibility());
		filter.findViewById(R.id.fil_from).performClick();
		Session.pickDate(2026, 10, 1);
		filter.findViewById(R.id.fil_todate).performClick();
		Session.pickDate(2026, 11, 30);
		filter.findViewById(R.id.trn_type).performClick();
		// Item 1 of the type list becomes TXN_DB_CR = 'D' in the clause.
		Session.pickItem(1);
		Session.type(filter, R.id.f_amt, "2000");
		Session.type(filter, R.id.tt_amt, "5000");
		filter.findViewById(R.id.S_TYPE).performClick();
		Intent answer = shadowOf(filter).getResultIntent();
		// The clause is built in field order: account, date range cast to numbers, debit/credit,
		// then lower and upper amounts with commas removed before the numeric cast.
		assertEquals("SELECT * FROM ACCOUNT_TRAN   WHERE ACC_NUM = '1234567890'"
				+ " AND CAST(TRAN_DATE AS NUMBER) >= CAST('20261001' AS NUMBER) AND CAST(TRAN_DATE AS NUMBER) <= CAST('20261130' AS NUMBER)"
				+ " AND TXN_DB_CR = 'D' AND (CAST(REPLACE(TXN_AMT,',','') AS NUMBER) >= CAST('2000' AS NUMBER))"
				+ " AND (CAST(REPLACE(TXN_AMT,',','') AS NUMBER) <= CAST('5000' AS NUMBER))", answer.getStringExtra("QUERY"));
		// the electricity bill of 3120.25 and the fuel of 4500.00
		assertEquals("2", answer.getStringExtra("COUNT"));
		assertEquals("CUSTOM", answer.getStringExtra("FILTER"));

		filter = AppRun.start(EbookSearchFilter.class, open);
		filter.findViewById(R.id.filter_type).performClick();
		Session.pickItem(1);
		// A remark containing a quote finds nothing, so the filter shows its no-results dialog and
		// stays open instead of returning.
		Session.type(filter, R.id.fil_rem, "o'brien");
		filter.findViewById(R.id.S_TYPE).performClick();
		AppRun.idle();
		assertEquals("Your Search did not return any results !", AppRun.dialogMessage());
		assertFalse(filter.isFinishing());
		filter.findViewById(R.id.filter_type).performClick();
		// Filter type 0 with an empty remark gives a default period ending today and starting one
		// month earlier. If today were the 15th, the range would run from the 15th of the previous
		// month to today, both written as yyyyMMdd.
		Session.pickItem(0);
		Session.type(filter, R.id.fil_rem, "");
		filter.findViewById(R.id.S_TYPE).performClick();
		Calendar day = Calendar.getInstance();
		String upto = YMD.format(day.getTime());
		day.add(Calendar.MONTH, -1);
		assertTrue(shadowOf(filter).getResultIntent().getStringExtra("QUERY").endsWith(
				"CAST(TRAN_DATE AS NUMBER) >= CAST('" + YMD.format(day.getTime()) + "' AS NUMBER) AND CAST(TRAN_DATE AS NUMBER) <= CAST('" + upto + "' AS NUMBER)"));
	}

	@Test
	public void missingTransactionsAreFetchedForThePickedAccountAndPeriod() {
		Session.refreshAccounts();
		EbookHomeActivity home = AppRun.start(EbookHomeActivity.class, new Intent());
		home.findViewById(R.id.homeMissingTran).performClick();
		UpadateMissingTran missing = (UpadateMissingTran) AppRun.next(home);
		// Submitting before any account is picked shows a prompt instead of fetching.
		missing.submitButton.performClick();
		AppRun.idle();
		assertEquals("Please select an account.", AppRun.dialogMessage());
		Session.answer();

		missing.accountButton.performClick();
		// pickAccount(1, 0) chooses the account ending in 1, which the button then shows.
		Session.pickAccount(1, 0);
		assertEquals("1234567891", missing.accountButton.getText().toString());
		missing.fromDateButton.performClick();
		Session.pickDate(2026, 10, 1);
		missing.uptoDateButton.performClick();
		Session.pickDate(2026, 11, 30);
		missing.submitButton.performClick();
		AppRun.idle();
		// The fetch for the picked period writes three transactions. The whole table holds just
		// those three, so no other account or period was written.
		assertEquals("3 transaction(s) updated for account 1234567891.", AppRun.dialogMessage());
		Session.answer();
		assertEquals(3, select("SELECT * FROM ACCOUNT_TRAN WHERE ACC_NUM='1234567891' AND TRAN_DATE BETWEEN '20261001' AND '20261130'").size());
		assertEquals(3, select("SELECT * FROM ACCOUNT_TRAN").size());

		// the older picker hands its account to the same screen
		new EbookAccountDialog().show(missing.getFragmentManager(), "");
		AppRun.idle();
		Session.pickAccount(2, 0);
		assertEquals("1234567892", missing.accountButton.getText().toString());
		missing.fromDateButton.performClick();
		Session.pickDate(2026, 8, 1);
		missing.uptoDateButton.performClick();
		Session.pickDate(2026, 8, 31);
		missing.submitButton.performClick();
		AppRun.idle();
		// A period without transactions gets this message instead of a count.
		assertEquals("No transactions found for the selected period.", AppRun.dialogMessage());
		Session.answer();

		// an account of a type it does not name is listed under OTHER TYPE
		Steps.sql("UPDATE ACCOUNT SET AC_TYPE='SBC' WHERE AC_NO='1234567893'");
		new EbookAccountDialog().show(missing.getFragmentManager(), "");
		AppRun.idle();
		// Index 3 is the account whose type was just changed to SBC, now listed under OTHER TYPE
		// and still selectable.
		Session.pickAccount(3, 0);
		assertEquals("1234567893", missing.accountButton.getText().toString());
	}
}
