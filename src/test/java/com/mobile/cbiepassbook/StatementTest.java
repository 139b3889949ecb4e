/*
 * Each test logs in through Session, opens the statement screen from the home screen and makes its
 * choices through Session's dialog helpers. Submitting shows a confirmation that names the
 * account, the dates and the email. The statement sent is then read back from the newest matching
 * file in the outbox folder. One test files a note first, so the mailed text can be checked for
 * that note. Others check the account pick, the three fixed periods, fetching a missing email, and
 * the validation messages.
 */
package com.mobile.cbiepassbook;

import static com.mobile.cbiepassbook.Session.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.CheckBox;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Calendar;

/** Account statements (REPORT, CUSTDET) mailed by the stand-in bank to its outbox. */
@RunWith(RobolectricTestRunner.class)
public class StatementTest {

	@Before
	public void setUp() throws Exception {
		// Every test starts logged in, and some log in again as another customer.
		Session.login();
	}

	/** The statement the bank wrote last for this account. */
	private static String lastStatement(String account) throws Exception {
		// Keeps the newest file starting with statement-<account>-, and >= lets the later-listed
		// file win a tie in timestamps.
		File latest = null;
		for (File file : new File(System.getProperty("bankserver.outbox", "target/bankserver-outbox")).listFiles())
			if (file.getName().startsWith("statement-" + account + "-") && (latest == null || file.lastModified() >= latest.lastModified()))
				latest = file;
		// If no file matched, latest stays null and this read throws.
		return new String(Files.readAllBytes(latest.toPath()), "UTF-8");
	}

	private static EbookAcStatement openStatement() {
		EbookHomeActivity home = AppRun.start(EbookHomeActivity.class, new Intent());
		home.findViewById(R.id.homeStatement).performClick();
		// Tapping Statement on the home screen starts EbookAcStatement, which AppRun.next returns.
		return (EbookAcStatement) AppRun.next(home);
	}

	@Test
	public void aStatementOfThePickedAccountWithItsNotesIsMailedForTheChosenDates() throws Exception {
		Session.refreshAccounts();
		// The extras describe the 12-10-2026 credit of 5000.00, so the note is filed against that
		// transaction.
		EbookAddNotes notes = AppRun.start(EbookAddNotes.class, new Intent().putExtra("ACNUM", "1234567892").putExtra("TRNDATE", "20261012")
				.putExtra("TXN_ID", "20261012000002").putExtra("TXN_DB_CR", "C").putExtra("TXN_AMT", "5000.00").putExtra("TXN_NARRATION", "OD REPAYMENT"));
		Session.type(notes, R.id.txt_notes, "paid from the FD interest");
		notes.findViewById(R.id.save_button).performClick();
		AppRun.idle();
		Session.answer();

		EbookAcStatement statement = openStatement();
		assertEquals("ravi.sharma@example.com", text(statement, R.id.emailField));
		statement.findViewById(R.id.accountButton).performClick();
		// This pick must land on 1234567892, as the button text then shows.
		Session.pickAccount(2, 0);
		assertEquals("1234567892", text(statement, R.id.accountButton));
		statement.findViewById(R.id.periodButton).performClick();
		// Item 3 comes after the three month periods and is used here with the dates picked next.
		Session.pickItem(3);
		statement.findViewById(R.id.fromDateButton).performClick();
		// 2026, 10, 1 shows as 01-10-2026, so months are counted from 1 here.
		Session.pickDate(2026, 10, 1);
		statement.findViewById(R.id.uptoDateButton).performClick();
		Session.pickDate(2026, 10, 31);
		((CheckBox) statement.findViewById(R.id.includeNotesCheckBox)).setChecked(true);
		statement.findViewById(R.id.submitButton).performClick();
		AppRun.idle();

		assertEquals("Statement for 1234567892 from 01-10-2026 to 31-10-2026 sent to ravi.sharma@example.com", AppRun.dialogMessage());
		Session.answer();
		assertTrue(statement.isFinishing());
		String mailed = lastStatement("1234567892");
		// An opening balance of -16000.00 plus the 5000.00 credit gives -11000.00, which is both
		// the running and the closing balance.
		assertTrue(mailed.contains("Period: 01-10-2026 to 31-10-2026\nFormat: PDF\nTo: ravi.sharma@example.com\n\n"
				+ "Opening balance: -16000.00\n12-10-2026  C       5000.00     -11000.00  OD REPAYMENT\nClosing balance: -11000.00\n"));
		// With notes included, the mail carries the transaction's reference number and its note in
		// CDATA.
		assertTrue(mailed.contains("<TRAN_UDAN_CBSREFNUM><![CDATA[20261012000002]]></TRAN_UDAN_CBSREFNUM>"));
		assertTrue(mailed.contains("<TRAN_UDAN_NOTE><![CDATA[paid from the FD interest]]></TRAN_UDAN_NOTE>"));
	}

	@Test
	public void anAccountOfATypeOutsideTheKnownCodesIsPickedUnderOtherType() throws Exception {
		Session.login("100345678", "919900112233");
		Session.refreshAccounts();
		EbookAcStatement statement = openStatement();
		statement.findViewById(R.id.accountButton).performClick();
		Session.pickAccount(1, 0);
		// This customer's account type is outside the known codes, yet the pick still fills the
		// button with 3234567891.
		assertEquals("3234567891", text(statement, R.id.accountButton));
	}

	@Test
	public void thePeriodsEndTodayAndStartOneTwoOrThreeMonthsBefore() throws Exception {
		Session.login("100765432", "919812345678");
		Session.refreshAccounts();
		SimpleDateFormat shown = new SimpleDateFormat("dd-MM-yyyy");
		for (int months = 1; months <= 3; months++) {
			EbookAcStatement statement = openStatement();
			// the customer's one account is taken without asking
			assertEquals("2234567890", text(statement, R.id.accountButton));
			statement.findViewById(R.id.periodButton).performClick();
			// Item months-1 gives the 1-, 2- or 3-month period as the loop runs from 1 to 3.
			Session.pickItem(months - 1);
			statement.findViewById(R.id.submitButton).performClick();
			AppRun.idle();
			Calendar day = Calendar.getInstance();
			String upto = shown.format(day.getTime());
			// The expected start is today minus the months by Calendar, which clamps to a month's
			// end; for example, 31-12 minus one month is 30-11.
			day.add(Calendar.MONTH, -months);
			assertEquals("Statement for 2234567890 from " + shown.format(day.getTime()) + " to " + upto + " sent to sunita.verma@example.com",
					AppRun.dialogMessage());
			Session.answer();
		}
	}

	@Test
	public void theRegisteredEmailIsFetchedWhenMissingAndEachChoiceIsAskedFor() {
		Session.refreshAccounts();
		EbookAccount accounts = AppRun.start(EbookAccount.class, new Intent());
		org.json.simple.JSONObject noEmail = new org.json.simple.JSONObject();
		noEmail.put("CustId", "100234567");
		// Saves customer details that hold no email, so the screen must fetch the registered one.
		accounts.saveCustomerDetails(noEmail);

		EbookAcStatement statement = openStatement();
		assertEquals("ravi.sharma@example.com", text(statement, R.id.emailField));
		statement.findViewById(R.id.submitButton).performClick();
		AppRun.idle();
		// Submit asks for the account first, and for the period only once an account is picked.
		assertEquals("Please select an account.", AppRun.dialogMessage());
		Session.answer();
		statement.findViewById(R.id.accountButton).performClick();
		Session.pickAccount(0, 0);
		statement.findViewById(R.id.submitButton).performClick();
		AppRun.idle();
		assertEquals("Please select the statement period.", AppRun.dialogMessage());
		Session.answer();

		statement.findViewById(R.id.periodButton).performClick();
		Session.pickItem(3);
		statement.findViewById(R.id.fromDateButton).performClick();
		Session.pickDate(2026, 10, 1);
		statement.findViewById(R.id.uptoDateButton).performClick();
		Session.pickDate(2026, 10, 31);
		statement.findViewById(R.id.fromDateButton).performClick();
		// A from date after the upto date is refused with a toast, and the earlier from date
		// stays.
		Session.pickDate(2026, 11, 1);
		assertEquals("From Date cannot be greater than Upto Date", ShadowToast.getTextOfLatestToast());
		assertEquals("01-10-2026", text(statement, R.id.fromDateButton));
	}
}
