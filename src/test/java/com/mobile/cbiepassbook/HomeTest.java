/*
 * Covers the home screen: the message passed in at start, the passbook account picker leading to
 * the transactions screen, and the home icon returning to home. It also covers logout, whose
 * rating prompt records the choice with the current week. setUp prepares the app and fixes the
 * customer id. pickAccountRow and rate act on the latest dialog, so they must follow the tap that
 * opened it.
 */
package com.mobile.cbiepassbook;

import static com.mobile.cbiepassbook.Steps.CUSTOMER;
import static com.mobile.cbiepassbook.Steps.click;
import static com.mobile.cbiepassbook.Steps.sql;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ListView;
import android.widget.RatingBar;

import com.mobile.cbiepassbook.account.AccountTran;
import com.mobile.cbiepassbook.common.CommonActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.Calendar;

/** The home screen, its passbook and entries, and logging out with the rating prompt. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

	@Before
	public void setUp() throws Exception {
		AppRun.prepare();
		ApplicationReference.userId = CUSTOMER;
		// Cleared so a load time set by an earlier test has no effect.
		ApplicationReference.screenloadTime = null;
	}

	/** Taps a row of the account picker (its detail area, as a finger would). */
	private static void pickAccountRow(int row) {
		// Moves the clock on two seconds before each tap, keeping taps on the picker spaced apart.
		ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
		ListView list = ShadowDialog.getLatestDialog().findViewById(R.id.listView);
		// Taps the row's detail area rather than using the list's item click, matching what a
		// finger touches.
		list.getAdapter().getView(row, null, list).findViewById(R.id.detailLayout).performClick();
		AppRun.idle();
	}

	@Test
	public void homeShowsTheMessageOpensThePassbookAndItsEntries() {
		sql("INSERT INTO ACCOUNT(CUSTID,AC_BRN,AC_NO,AC_TYPE,AVL_BAL,AC_NAME,ACC_CUR_CODE) VALUES('" + CUSTOMER + "','3012','1234567890','SBA','152340.75','SAVINGS BANK GENERAL','INR')");
		// The DISP_MSG extra is shown in a dialog as soon as home opens.
		Activity home = AppRun.start(EbookHomeActivity.class, new Intent().putExtra("DISP_MSG", "Your KYC is due."));
		assertEquals("Your KYC is due.", AppRun.dialogMessage());
		AppRun.answerDialog(DialogInterface.BUTTON_POSITIVE);

		click(home, R.id.homePassbook);
		pickAccountRow(0);
		// The picker is tapped twice, choosing row 0 in the first list and row 0 in the list it
		// leads to. With one account stored, that opens its passbook.
		pickAccountRow(0);
		Intent passbook = shadowOf(home).getNextStartedActivity();
		assertEquals(AccountTran.class.getName(), passbook.getComponent().getClassName());
		// The chosen account number travels to the transactions screen as the AC_NO extra.
		assertEquals("1234567890", passbook.getStringExtra("AC_NO"));

		click(home, R.id.homeAccounts);
		assertEquals(EbookAccount.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());

		// A sub-screen's home icon comes back to the home screen below it.
		Activity tran = AppRun.start(AccountTran.class, passbook);
		click(tran, R.id.home);
		Intent back = shadowOf(tran).getNextStartedActivity();
		assertEquals(EbookHomeActivity.class.getName(), back.getComponent().getClassName());
		// The flags must be exactly CLEAR_TOP, so the existing home screen is reused and the
		// screens above it close.
		assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, back.getFlags());
		assertTrue(tran.isFinishing());
	}

	@Test
	public void loggingOutAsksForARatingAndKeepsTheChoice() {
		Steps.phoneNetworks();
		Activity home = AppRun.start(EbookHomeActivity.class, new Intent());
		click(home, R.id.logout);
		assertEquals("Do you want to LOGOUT from Cent m-passbook", AppRun.dialogMessage());
		AppRun.answerDialog(DialogInterface.BUTTON_POSITIVE);
		Intent logout = shadowOf(home).getNextStartedActivity();
		assertEquals(UserLogoutActivity.class.getName(), logout.getComponent().getClassName());
		assertTrue(home.isFinishing());
		// Each stored rating choice ends with "@@@" and the current week of the year, computed the
		// same way here to compare.
		String week = "@@@" + Calendar.getInstance().get(Calendar.WEEK_OF_YEAR);

		Activity rating = AppRun.start(UserLogoutActivity.class, logout);
		// Remind later is recorded and the rating screen closes.
		ShadowDialog.getLatestDialog().findViewById(R.id.remind).performClick();
		AppRun.idle();
		assertEquals("REMIND_LATER" + week, CommonActivity.getRatingReg(rating));
		assertTrue(rating.isFinishing());

		rating = AppRun.start(UserLogoutActivity.class, logout);
		rate(5);
		// Five stars record PLAYSTORE and open the store link.
		assertEquals("PLAYSTORE" + week, CommonActivity.getRatingReg(rating));
		assertEquals(ApplicationReference.storeURL, shadowOf(rating).getNextStartedActivity().getDataString());

		rating = AppRun.start(UserLogoutActivity.class, logout);
		rate(2);
		// Two stars record FEEDBACK and open the feedback screen instead.
		assertEquals("FEEDBACK" + week, CommonActivity.getRatingReg(rating));
		assertEquals(Feedback.class.getName(), shadowOf(rating).getNextStartedActivity().getComponent().getClassName());
		assertTrue(rating.isFinishing());
	}

	/**
	 * Sets the stars on the latest dialog's rating bar and submits. Callers must have a rating
	 * dialog showing.
	 */
	private static void rate(float stars) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		((RatingBar) dialog.findViewById(R.id.ratingBar)).setRating(stars);
		dialog.findViewById(R.id.submit).performClick();
		AppRun.idle();
	}
}
