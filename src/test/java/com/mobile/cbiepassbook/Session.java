package com.mobile.cbiepassbook;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.mobile.cbiepassbook.db.DBHandler;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.ArrayList;

/**
 * A customer of the stand-in bank, logged in as the login screen leaves the session, and the
 * steps a person takes on the account screens (list dialogs, date pickers, account pickers).
 */
final class Session {
	/**
	 * The savings account number of the customer, used by passbookWithHistory.
	 */
	static final String SAVINGS = "1234567890";

	private Session() {
	}

	/** The session after LOGIN of customer 100234567 on this device. */
	static void login() throws Exception {
		login("100234567", "919876543210");
	}

	static void login(String customerId, String mobile) throws Exception {
		AppRun.prepare();
		ApplicationReference.userId = customerId;
		ApplicationReference.MOBILE_NUMBER = mobile;
		// The IMEI is part of the MPIN encryption key material, so it is fixed for every login.
		ApplicationReference.IMEI_NO = "9774d56d682e549c";
		ApplicationReference.screenloadTime = null;
	}

	/** Home → My Accounts → UPDATE (360CUST); returns the accounts screen it reopens. */
	static EbookAccount refreshAccounts() {
		EbookHomeActivity home = AppRun.start(EbookHomeActivity.class, new Intent());
		home.findViewById(R.id.homeAccounts).performClick();
		Activity accounts = AppRun.next(home);
		accounts.findViewById(R.id.updateButton).performClick();
		AppRun.idle();
		return (EbookAccount) AppRun.next(accounts);
	}

	/** The passbook of the savings account filled from September 2026 up to today through the missing-transactions screen. */
	static com.mobile.cbiepassbook.account.AccountTran passbookWithHistory() {
		refreshAccounts();
		UpadateMissingTran missing = AppRun.start(UpadateMissingTran.class, new Intent());
		missing.accountButton.performClick();
		pickAccount(0, 0);
		missing.fromDateButton.performClick();
		pickDate(2026, 9, 1);
		missing.submitButton.performClick();
		AppRun.idle();
		answer();
		return AppRun.start(com.mobile.cbiepassbook.account.AccountTran.class, new Intent().putExtra("AC_NO", SAVINGS));
	}

	static ArrayList<ContentValues> select(String sql) {
		// Each query opens and closes its own handler, so no connection outlives the call.
		DBHandler db = new DBHandler(RuntimeEnvironment.getApplication());
		db.openToRead();
		ArrayList<ContentValues> rows = db.executeSelect(sql);
		db.close();
		return rows;
	}

	static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	static void type(Activity screen, int id, String text) {
		((TextView) screen.findViewById(id)).setText(text);
	}

	/** The rows of a list as it would draw them. */
	static ArrayList<View> rows(ListView list) {
		ArrayList<View> rows = new ArrayList<View>();
		// A list without an adapter gives no rows. Each row is built fresh, with no view to reuse.
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++)
			rows.add(list.getAdapter().getView(i, null, list));
		return rows;
	}

	/** Taps an entry of the list dialog shown last (type, period, ledger head ...). */
	static void pickItem(int index) {
		ListView list = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
		shadowOf(list).performItemClick(index);
		AppRun.idle();
	}

	/** In the date picker shown last, sets the date (month from 1) and taps OK. */
	static void pickDate(int year, int month, int day) {
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePickerDialog counts months from 0, so September (9) is passed as 8.
		picker.updateDate(year, month - 1, day);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppRun.idle();
	}

	/**
	 * In the account picker shown last (AccountSelectDialog or the older EbookAccountDialog), taps
	 * the account type, then the account, as a person does, a second apart.
	 */
	static void pickAccount(int type, int account) {
		tapPickerRow(type);
		tapPickerRow(account);
	}

	private static void tapPickerRow(int index) {
		// Two seconds pass before every tap, keeping the type and account taps more than a second
		// apart.
		ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
		AppRun.idle();
		Dialog dialog = ShadowDialog.getLatestDialog();
		// Uses whichever of the two list ids the dialog has.
		ListView list = dialog.findViewById(R.id.listView) != null ? (ListView) dialog.findViewById(R.id.listView)
				: (ListView) dialog.findViewById(R.id.accnoList);
		View row = list.getAdapter().getView(index, null, list);
		// The tap goes to the row's body layout, detailLayout if present, else mainLayout.
		View body = row.findViewById(R.id.detailLayout) != null ? row.findViewById(R.id.detailLayout) : row.findViewById(R.id.mainLayout);
		body.performClick();
		AppRun.idle();
	}

	/** Taps OK on the alert shown last. */
	static void answer() {
		AppRun.answerDialog(DialogInterface.BUTTON_POSITIVE);
	}
}
