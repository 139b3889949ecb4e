/*
 * Robolectric tests that drive the older screens as a user would, seeding tables through
 * Steps.sql, reading them back through Steps.rows and checking list rows as the joined texts their
 * views show. Screens are started with AppRun.start, clicked and typed into through OlderFlowTest,
 * and the activities they launch are read from Robolectric's shadows; mailed statements and
 * feedback are read from files in target/bankserver-outbox. Tests that need accounts call sync()
 * first so the account tables are filled before the screen under test opens. setUp and tearDown
 * reset the session fields in ApplicationReference and the default locale, since these are
 * process-wide statics shared by every test.
 */
package com.cyrefen.mobilebank.account;

import static com.mobile.cbiepassbook.Steps.rows;
import static com.mobile.cbiepassbook.Steps.sql;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.mobile.cbiepassbook.AppRun;
import com.mobile.cbiepassbook.ApplicationReference;
import com.mobile.cbiepassbook.MainScreen;
import com.mobile.cbiepassbook.OlderFlowTest;
import com.mobile.cbiepassbook.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Locale;

import minh.app.mbook.MBook;

/** The older accounts, statement, branch, alert, feedback, ledger, offer, settings and profile screens. */
@RunWith(RobolectricTestRunner.class)
public class OlderAccountsTest {
	@Before
	public void setUp() throws Exception {
		AppRun.prepare();
		ApplicationReference.userId = OlderFlowTest.CUSTOMER;
		ApplicationReference.MOBILE_NUMBER = OlderFlowTest.MOBILE;
		ApplicationReference.IMEI_NO = OlderFlowTest.IMEI;
		// No account is current at the start; sync() then makes the first listed one current.
		ApplicationReference.accountNumber = "";
		ApplicationReference.language = "English";
		Locale.setDefault(Locale.US);
	}

	/** The language switches of these screens reach the whole process. */
	@After
	public void tearDown() {
		// A test that picks Hindi would otherwise leave it as the language of the tests run after
		// it.
		ApplicationReference.language = "English";
		Locale.setDefault(Locale.US);
	}

	/** The visible, non-empty texts of a view and its children, each followed by " | ". */
	public static String texts(View view) {
		StringBuilder out = new StringBuilder();
		// Only visible TextViews with text count, which includes buttons and edit fields; a label
		// Balance over 100.00 gives "Balance | 100.00 | ".
		if (view instanceof TextView && view.getVisibility() == View.VISIBLE && ((TextView) view).length() > 0)
			out.append(((TextView) view).getText()).append(" | ");
		// Children are walked depth-first in child order, so a parent's own text comes before its
		// children's.
		if (view instanceof android.view.ViewGroup)
			for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++)
				out.append(texts(((android.view.ViewGroup) view).getChildAt(i)));
		return out.toString();
	}

	public static String row(ListView list, int position) {
		// A fresh view with nothing to recycle, so the text is what the adapter yields now.
		return texts(list.getAdapter().getView(position, null, list));
	}

	public static void clickRow(ListView list, int position) {
		// The row's position also serves as its id; idle then lets any queued start or dialog
		// happen before the next assertion.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		AppRun.idle();
	}

	static String started(Activity screen) {
		// Takes the next started intent off the shadow's queue, so a second call reads the one
		// after; it throws if nothing was started.
		return shadowOf(screen).getNextStartedActivity().getComponent().getClassName();
	}

	/** The balance enquiry's refresh, as the older flow fills the account tables. */
	AccountsMain sync() {
		AccountsMain accounts = AppRun.start(AccountsMain.class, new Intent());
		OlderFlowTest.click(accounts, R.id.refresh);
		return accounts;
	}

	/** The newest outbox file whose name starts with prefix. */
	static String outbox(String prefix) throws Exception {
		// Files left by earlier tests are passed over by taking the newest match; a missing folder
		// or no match makes this throw.
		File[] files = new File("target/bankserver-outbox").listFiles((dir, name) -> name.startsWith(prefix));
		return Files.readString(Arrays.stream(files).max(Comparator.comparingLong(File::lastModified)).get().toPath());
	}

	@Test
	public void balanceEnquiryDownloadsTheAccountsByTypeAndOpensTheirDetails() {
		// Seeds the user row whose USER_SYNC_DATE the refresh is later checked to set.
		sql("INSERT INTO LCODEPB_USERS(USER_ID,USER_MOBILE_NO,USER_IMEI_NO) VALUES('100234567','919876543210','356938035643809')");
		AccountsMain accounts = sync();
		ListView list = (ListView) accounts.findViewById(R.id.list_slidermenuacc);
		// Eight rows, headings included: row 0 is the Current Account heading.
		assertEquals(8, list.getAdapter().getCount());
		assertEquals("Current Account | ", row(list, 0));
		assertEquals("1234567891 | 2,85,600.00 | ", row(list, 1));
		assertEquals("1234567893 | -2,45,000.00 | ", row(list, 7));
		assertTrue(OlderFlowTest.text(accounts, R.id.syncTime).startsWith("Last Sync Time : "));
		assertEquals(ApplicationReference.lastSyncDate, rows("SELECT USER_SYNC_DATE FROM LCODEPB_USERS").get(0).getAsString("USER_SYNC_DATE"));
		// The refresh makes the first listed account the session's current one.
		assertEquals("1234567891", ApplicationReference.accountNumber);

		clickRow(list, 0);
		// A heading row opens nothing.
		assertEquals(null, shadowOf(accounts).getNextStartedActivity());
		clickRow(list, 7);
		AccountDetails details = AppRun.start(AccountDetails.class, shadowOf(accounts).getNextStartedActivity());
		// The loan row, shown with a negative balance, opens the details in mode L.
		assertEquals("L", AccountDetails.mode);
		ListView rows = (ListView) details.findViewById(R.id.list_slidermenuacc_2);
		assertEquals(8, rows.getAdapter().getCount());
		assertEquals("Loan Balance | -2,45,000.00 | ", row(rows, 6));
		// The maturity date is shown as stored, in yyyyMMdd digits.
		assertEquals("Maturity Date | 20410415 | ", row(rows, 7));

		// An account stored without its balance or its currency is still listed.
		sql("UPDATE LCODEPB_USERACS SET USERACS_BAL=NULL WHERE USERACS_FULLACNUM='1234567891'");
		sql("UPDATE LCODEPB_USERACS SET USERACS_CURRCODE=NULL WHERE USERACS_FULLACNUM='1234567893'");
		list = (ListView) AppRun.start(AccountsMain.class, new Intent()).findViewById(R.id.list_slidermenuacc);
		assertEquals("1234567891 | ", row(list, 1));
		assertEquals("1234567893 | -2,45,000.00 | ", row(list, 7));
	}

	@Test
	public void statementIsMailedForTheAccountAndPeriodAsked() throws Exception {
		sync();
		AcStatement statement = AppRun.start(AcStatement.class, new Intent());
		assertEquals("ravi.sharma@example.com", OlderFlowTest.text(statement, R.id.txtEmail));
		((Spinner) statement.findViewById(R.id.AccNum)).setSelection(3);
		((Spinner) statement.findViewById(R.id.StmtFor)).setSelection(3);
		((Spinner) statement.findViewById(R.id.stmtType)).setSelection(1);
		// Idle lets the spinners' selection listeners run, after which the chosen options make
		// linear4 visible.
		AppRun.idle();
		assertEquals(View.VISIBLE, statement.findViewById(R.id.linear4).getVisibility());
		OlderFlowTest.click(statement, R.id.btnSubmit);
		// Submitting without dates stops at the stmt_dates alert.
		assertEquals(statement.getString(R.string.stmt_dates), AppRun.dialogMessage());

		((TextView) statement.findViewById(R.id.txtFromDate)).setText("01-10-2026");
		((TextView) statement.findViewById(R.id.txtUptoDate)).setText("31-10-2026");
		OlderFlowTest.click(statement, R.id.btnSubmit);
		// The confirmation names the account, the period and the address the statement went to.
		assertEquals("Statement for 1234567890 from 01-10-2026 to 31-10-2026 sent to ravi.sharma@example.com", AppRun.dialogMessage());
		// The mailed file is named after the account at spinner position 3 and carries the format
		// and both balances.
		String mail = outbox("statement-1234567890-");
		assertTrue(mail.contains("Format: E"));
		assertTrue(mail.contains("Opening balance: 62111.00"));
		assertTrue(mail.contains("Closing balance: 92840.75"));
		// The form is reset for the next request; the notes checkbox keeps its label.
		assertEquals(statement.getString(R.string.acstmt_notes), OlderFlowTest.text(statement, R.id.personRemark));
	}

	@Test
	public void alertsListTheUndeletedMessages() {
		// The last column is the delete flag: the row with 0 is listed, the row with 1 is not.
		sql("INSERT INTO MNOTIFY VALUES('1','1','100234567','20261201','Cheque book dispatched','0')");
		sql("INSERT INTO MNOTIFY VALUES('2','1','100234567','20261202','Old','1')");
		AlertActivity alerts = AppRun.start(AlertActivity.class, new Intent());
		ListView list = (ListView) alerts.findViewById(R.id.listinfos);
		assertEquals(1, list.getAdapter().getCount());
		clickRow(list, 0);
		assertEquals("Cheque book dispatched", AppRun.dialogMessage());
		// Clicking an alert shows its message and records its sequence number.
		assertEquals("1", ApplicationReference._AlertMessage);
	}

	@Test
	public void branchCardSwitchesAccountSharesAndOpensThePassbook() {
		sync();
		BranchDetails branch = AppRun.start(BranchDetails.class, new Intent());
		ListView list = (ListView) branch.findViewById(R.id.listinfos);
		// The branch card has ten rows; row 4 holds the IFSC code.
		assertEquals(10, list.getAdapter().getCount());
		assertEquals("IFSC Code | CBIN0283012 | ", row(list, 4));
		OlderFlowTest.click(branch, R.id.txt_addtran);
		AlertDialog choice = (AlertDialog) ShadowDialog.getLatestDialog();
		// The account chooser opens on the current account at index 1; checking index 0 and
		// confirming switches the session to it, and the card's rows follow.
		assertEquals(1, choice.getListView().getCheckedItemPosition());
		choice.getListView().setItemChecked(0, true);
		OlderFlowTest.answer(DialogInterface.BUTTON_POSITIVE);
		assertEquals("1234567890", ApplicationReference.accountNumber);
		assertEquals("Account Number | 1234567890 | ", row(list, 0));
		assertEquals("Account Type | Savings Account | ", row(list, 1));

		OlderFlowTest.click(branch, R.id.txt_share);
		// The share intent carries the account number and IFSC code on separate lines.
		assertTrue(shadowOf(branch).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT).contains("Account Number: 1234567890\nIFSC Code: CBIN0283012"));
		OlderFlowTest.click(branch, R.id.txt_showTran);
		Intent book = shadowOf(branch).getNextStartedActivity();
		assertEquals(MBook.class.getName(), book.getComponent().getClassName());
		// The passbook opens with CALLEDFLG 0 and the branch card closes behind it.
		assertEquals("0", book.getStringExtra("CALLEDFLG"));
		assertTrue(branch.isFinishing());
	}

	@Test
	public void feedbackIsSentWithItsSubject() throws Exception {
		Feedback feedback = AppRun.start(Feedback.class, new Intent());
		OlderFlowTest.click(feedback, R.id.btnSend);
		// Sending with nothing typed stops at the message19 alert.
		assertEquals(feedback.getString(R.string.message19), AppRun.dialogMessage());
		((Spinner) feedback.findViewById(R.id.subjectSpinner)).setSelection(1);
		OlderFlowTest.type(feedback, R.id.editSubject, "The passbook should show cheque numbers.");
		OlderFlowTest.click(feedback, R.id.btnSend);
		assertEquals(feedback.getString(R.string.feedback_thanks), AppRun.dialogMessage());
		// A sent feedback clears the text field.
		assertEquals("", OlderFlowTest.text(feedback, R.id.editSubject));
		// Spinner position 1 supplies the subject label, followed by a blank line and the typed
		// text.
		assertTrue(outbox("feedback-").contains("Subject: Complaints\n\nThe passbook should show cheque numbers."));
		OlderFlowTest.click(feedback, R.id.gobackbtn);
		// The back button returns to MainScreen.
		assertEquals(MainScreen.class.getName(), started(feedback));
	}

	@Test
	public void ledgerShowsEachHeadsNetBalance() {
		// Net balance is the opening amount signed by its D or C flag plus each entry signed the
		// same way: Food 500 C with 650 D gives -150.00, Travel 200 D with 300 c gives 100.00, so
		// a lowercase c counts as credit.
		sql("INSERT INTO LCODEPB_UDA(UDA_USERID,UDA_UDA_ACNUM,UDA_CURRCODE,UDA_OPBAL,UDA_DRCR) VALUES('100234567','Food','INR','500','C')");
		sql("INSERT INTO LCODEPB_UDA(UDA_USERID,UDA_UDA_ACNUM,UDA_CURRCODE,UDA_OPBAL,UDA_DRCR) VALUES('100234567','Travel','INR','200','D')");
		sql("INSERT INTO LCODEPB_UDATRAN(UDAT_USERID,UDAT_UDA_ACNUM,UDAT_SL,UDAT_TRANAMT,UDAT_DRCR) VALUES('100234567','Food',1,'650','D')");
		sql("INSERT INTO LCODEPB_UDATRAN(UDAT_USERID,UDAT_UDA_ACNUM,UDAT_SL,UDAT_TRANAMT,UDAT_DRCR) VALUES('100234567','Travel',1,'300','c')");
		Ledger ledger = AppRun.start(Ledger.class, new Intent());
		ListView list = (ListView) ledger.findViewById(R.id.listinfos);
		assertEquals("Food | -150.00 | ", row(list, 0));
		assertEquals("Travel | 100.00 | ", row(list, 1));
		TextView food = (TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.url);
		assertEquals(ledger.getResources().getColor(R.color.ledger_positive), food.getCurrentTextColor());
		clickRow(list, 1);
		Intent heads = shadowOf(ledger).getNextStartedActivity();
		// A ledger row passes its head as HEAD_CODE, and the transaction view for Travel shows its
		// 100.00 balance.
		assertEquals("Travel", heads.getStringExtra("HEAD_CODE"));
		UserDefViewTran view = AppRun.start(UserDefViewTran.class, heads);
		ListView tran = (ListView) view.findViewById(R.id.listviewlayout);
		assertTrue(row(tran, 1).contains("100.00"));
	}

	@Test
	public void aLedgerHeadIsAddedOnceWithItsOpeningBalance() {
		Ledger ledger = AppRun.start(Ledger.class, new Intent());
		OlderFlowTest.click(ledger, R.id.txt_addLedger);
		UserDefAddAcc add = AppRun.start(UserDefAddAcc.class, shadowOf(ledger).getNextStartedActivity());
		OlderFlowTest.click(add, R.id.btnSave);
		// Saving without a head name puts ledger_head_missing on the field.
		assertEquals(add.getString(R.string.ledger_head_missing), ((EditText) add.findViewById(R.id.txtAccountHead)).getError().toString());
		OlderFlowTest.type(add, R.id.txtAccountHead, "Rent");
		OlderFlowTest.type(add, R.id.txtOpenDate, "01-04-2026");
		OlderFlowTest.type(add, R.id.txtOpenBal, "1500.5");
		((Spinner) add.findViewById(R.id.txtBalType)).setSelection(1);
		OlderFlowTest.click(add, R.id.btnSave);
		assertEquals(Ledger.class.getName(), started(add));
		ContentValues head = rows("SELECT * FROM LCODEPB_UDA").get(0);
		// The day-month-year typed in the form is stored as digits in year-month-day order; the
		// balance is stored as typed, with no padding to two decimals, and balance type position 1
		// as C.
		assertEquals("20260401", head.getAsString("UDA_ACOPDT"));
		assertEquals("1500.5", head.getAsString("UDA_OPBAL"));
		assertEquals("C", head.getAsString("UDA_DRCR"));

		add = AppRun.start(UserDefAddAcc.class, new Intent());
		OlderFlowTest.type(add, R.id.txtAccountHead, "Rent");
		OlderFlowTest.click(add, R.id.btnSave);
		// A second head of the same name is refused with ledger_head_exists and no row is added.
		assertEquals(add.getString(R.string.ledger_head_exists), ((EditText) add.findViewById(R.id.txtAccountHead)).getError().toString());
		assertEquals(1, rows("SELECT * FROM LCODEPB_UDA").size());
	}

	@Test
	public void ledgerTransactionsAreAddedInSerialAndSearched() {
		sql("INSERT INTO LCODEPB_UDA(UDA_USERID,UDA_UDA_ACNUM,UDA_CURRCODE,UDA_OPBAL,UDA_DRCR) VALUES('100234567','Fuel','INR','0','C')");
		UserDefTran hub = AppRun.start(UserDefTran.class, new Intent());
		OlderFlowTest.click(hub, R.id.addtran);
		Intent addIntent = shadowOf(hub).getNextStartedActivity();
		// With Fuel the only head, the hub passes it to the add screen.
		assertEquals("Fuel", addIntent.getStringExtra("HEAD_CODE"));
		for (String amount : new String[] {"1200", "350.75"}) {
			UserDefAddTran add = AppRun.start(UserDefAddTran.class, addIntent);
			// The same intent opens the add screen twice, once per amount.
			OlderFlowTest.type(add, R.id.txtTranDate, amount.equals("1200") ? "05-11-2026" : "20-11-2026");
			OlderFlowTest.type(add, R.id.txtTranAmt, amount);
			OlderFlowTest.type(add, R.id.txtTranRemarks, "Petrol " + amount);
			OlderFlowTest.click(add, R.id.btnSave);
			assertEquals(UserDefViewTran.class.getName(), started(add));
		}
		ArrayList<ContentValues> entries = rows("SELECT * FROM LCODEPB_UDATRAN ORDER BY UDAT_SL");
		// Serials run 1, 2 in order of entry, the date is stored in year-month-day digits and an
		// entry saved with the form's default type is a debit.
		assertEquals("2", entries.get(1).getAsString("UDAT_SL"));
		assertEquals("20261120", entries.get(1).getAsString("UDAT_TRANDT"));
		assertEquals("D", entries.get(1).getAsString("UDAT_DRCR"));

		OlderFlowTest.click(hub, R.id.viewtran);
		UserDefViewTran view = AppRun.start(UserDefViewTran.class, shadowOf(hub).getNextStartedActivity());
		ListView list = (ListView) view.findViewById(R.id.listviewlayout);
		// Five rows for two entries; row 1 shows their total, 1200 + 350.75 = 1,550.75.
		assertEquals(5, list.getAdapter().getCount());
		assertTrue(row(list, 1).contains("1,550.75"));
		assertTrue(row(list, 2).contains("20-11-2026"));
		OlderFlowTest.click(view, R.id.txt_searchtran);
		OlderFlowTest.type(view, R.id.txtSearch, "05-11-2026");
		// Searching by the first entry's date narrows the list to two rows, with its remark in row
		// 1.
		assertEquals(2, list.getAdapter().getCount());
		assertTrue(row(list, 1).contains("Petrol 1200"));
	}

	@Test
	public void anOfferOpensItsPage() {
		Offers offers = AppRun.start(Offers.class, new Intent());
		ListView list = (ListView) offers.findViewById(R.id.list_slidermenuacc);
		// Three offers are listed; the second opens OffersMain with its title and page loaded in
		// the WebView.
		assertEquals(3, list.getAdapter().getCount());
		clickRow(list, 1);
		OffersMain page = AppRun.start(OffersMain.class, shadowOf(offers).getNextStartedActivity());
		assertEquals("Know how your deposits are insured", OlderFlowTest.text(page, R.id.title));
		assertEquals("https://www.dicgc.org.in/", shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl());
	}

	@Test
	public void settingsAreSavedRestoredAndAppliedToTheSession() {
		sync();
		SettingMain settings = AppRun.start(SettingMain.class, new Intent());
		((Spinner) settings.findViewById(R.id.accountSpinner)).setSelection(3);
		((Spinner) settings.findViewById(R.id.displayOrderSpinner)).setSelection(1);
		((Spinner) settings.findViewById(R.id.tranPerPageSpinner)).setSelection(4);
		((CheckBox) settings.findViewById(R.id.checkBox1)).setChecked(false);
		((Spinner) settings.findViewById(R.id.chooseLang)).setSelection(1);
		((CheckBox) settings.findViewById(R.id.checkBoxHelpReq)).setChecked(false);
		OlderFlowTest.click(settings, R.id.btnSave);
		ContentValues saved = rows("SELECT * FROM LCODEPB_SETTINGS").get(0);
		// Saved as one row: spinner positions map to stored values, display order position 1 to 2
		// and page size position 4 to 5, an unchecked box to 0, and the language by name.
		assertEquals("1234567890|2|5|0|Hindi|0", saved.getAsString("SETTING_DEF_ACNUM") + "|" + saved.getAsString("SETTING_DISP_ORDER") + "|"
				+ saved.getAsString("SETTING_TRANVIEW_COUNT") + "|" + saved.getAsString("SETTING_DISP_BAL") + "|"
				+ saved.getAsString("SETTING_LANGUAGE") + "|" + saved.getAsString("SETTING_HELP"));
		assertEquals("1234567890", ApplicationReference.accountNumber);
		assertEquals(5, ApplicationReference.pageSize);
		// Display order 2 becomes sortDescending 1 in the session, and balance display is off.
		assertEquals("1", ApplicationReference.sortDescending);
		assertEquals("0", ApplicationReference.showBalance);
		assertEquals("Hindi", ApplicationReference.language);

		settings = AppRun.start(SettingMain.class, new Intent());
		// Reopening the screen restores each choice from the saved row.
		assertEquals("1234567890", ((Spinner) settings.findViewById(R.id.accountSpinner)).getSelectedItem());
		assertEquals("5", ((Spinner) settings.findViewById(R.id.tranPerPageSpinner)).getSelectedItem());
		assertEquals(1, ((Spinner) settings.findViewById(R.id.chooseLang)).getSelectedItemPosition());
		// Reset returns the form to 10 rows per page, the first display order and the box checked.
		OlderFlowTest.click(settings, R.id.btnReset);
		assertEquals("10", ((Spinner) settings.findViewById(R.id.tranPerPageSpinner)).getSelectedItem());
		assertEquals(0, ((Spinner) settings.findViewById(R.id.displayOrderSpinner)).getSelectedItemPosition());
		assertTrue(((CheckBox) settings.findViewById(R.id.checkBox1)).isChecked());
	}

	@Test
	public void profileShowsTheResidencePhoneAndMailOnlyWhenTheBankHasAPhone() {
		sync();
		UserProfile profile = AppRun.start(UserProfile.class, new Intent());
		ListView list = (ListView) profile.findViewById(R.id.listinfos);
		// Five rows for the first customer; row 0 joins branch code and name with a dash.
		assertEquals(5, list.getAdapter().getCount());
		assertEquals("Branch | 3012-BHOPAL ARERA COLONY | ", row(list, 0));
		assertEquals("Mobile | 919876543210 | ", row(list, 4));

		// A second customer, whose data includes a phone, gets two more rows: residence phone and
		// e-mail.
		ApplicationReference.userId = "100765432";
		ApplicationReference.MOBILE_NUMBER = "919812345678";
		sync();
		list = (ListView) AppRun.start(UserProfile.class, new Intent()).findViewById(R.id.listinfos);
		assertEquals(7, list.getAdapter().getCount());
		assertEquals("Residence Phone | 07312456789 | E-mail ID | sunita.verma@example.com | ", row(list, 5) + row(list, 6));
	}
}
