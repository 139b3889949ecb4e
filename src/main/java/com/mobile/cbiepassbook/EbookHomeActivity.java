package com.mobile.cbiepassbook;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.jalnolin.AccountSelectDialog;
import com.mobile.cbiepassbook.account.AccountTran;
import com.mobile.cbiepassbook.common.CommonActivity;
import com.mobile.cbiepassbook.common.ListViewInterface;

import org.json.simple.JSONObject;

/**
 * The screen a customer lands on after logging in. It stays at the bottom of the stack: the
 * sub-screens' home icons come back to it. Each entry opens one of the screens; the passbook
 * entry first asks for the account.
 */
public class EbookHomeActivity extends CommonActivity implements ListViewInterface {

	/**
	 * Each entry is a view id and the screen it opens. A missing id makes findViewById return
	 * null, and setOnClickListener then throws.
	 */
	private static final Object[][] ENTRIES = {
			{R.id.homeAccounts, EbookAccount.class},
			{R.id.homeStatement, EbookAcStatement.class},
			{R.id.homeMissingTran, UpadateMissingTran.class},
			{R.id.homeLedger, EbookLedger.class},
			{R.id.homeHoliday, EbookHoliday.class},
			{R.id.homeHolidayCalendar, HolidayCalendar.class},
			{R.id.homeOffers, Offers.class},
			{R.id.homeAlerts, AlertActivity.class},
			{R.id.homeFeedback, Feedback.class},
			{R.id.homeChangeMpin, EbookChangeMpin.class},
			{R.id.homeBiometric, BioMetricSetting.class},
			{R.id.homeFingerprint, FingerprintDisclaimer.class},
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Each listener captures its own final entry, so every click opens that entry's class.
		for (final Object[] entry : ENTRIES) {
			findViewById((Integer) entry[0]).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					startActivity(new Intent(EbookHomeActivity.this, (Class<?>) entry[1]));
				}
			});
		}
		// The passbook is not in the table because it needs an account first. The picker's answer
		// comes back through onDialogResult.
		findViewById(R.id.homePassbook).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new AccountSelectDialog().show(getFragmentManager(), "");
			}
		});
		findViewById(R.id.logout).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				logOutAlertBox("Do you want to LOGOUT from Cent m-passbook");
			}
		});
		// An optional message from the screen that started this one. Null or empty shows nothing.
		String message = getIntent().getStringExtra("DISP_MSG");
		if (message != null && !message.isEmpty())
			showAlertBox(message);
	}

	/** The account picker's answer: "SELECTED_ACC" with the account number opens its passbook. */
	public void onDialogResult(String tag, String value) {
		// The tag is compared ignoring case. Any other tag is ignored.
		if (tag.equalsIgnoreCase("SELECTED_ACC"))
			startActivity(new Intent(this, AccountTran.class).putExtra("AC_NO", value));
	}

	@Override
	public void makeServerCall(String serviceName, String response) {
		// The service name is taken as the dialog tag, so "SELECTED_ACC" arriving this way also
		// opens the passbook.
		onDialogResult(serviceName, response);
	}

	/**
	 * Nothing is added to an outgoing request; it is returned unchanged, and replies are ignored.
	 */
	@Override
	public JSONObject process_submit(String method, JSONObject outgoing) {
		return outgoing;
	}

	@Override
	public void responsehandler(String method, JSONObject serverresponse) {
	}
}
