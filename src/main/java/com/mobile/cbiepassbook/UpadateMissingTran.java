/*
 * Lets the user pick an account and a date range, sends them as an ACSTAT request and writes each
 * returned transaction into ACCOUNT_TRAN. The fields accountNumber, fromDate and uptoDate are the
 * state shared between the screen and the request: the submit button copies the dates from the
 * buttons, and process_submit puts all three into the outgoing JSON for the ACSTAT token.
 * responsehandler then deals with the reply, deregistering the app on STATUS D, showing the server
 * error, or saving TRAN_DETAILS through saveTranDetails and reporting the count.
 */
package com.mobile.cbiepassbook;

import android.app.DatePickerDialog;
import android.content.ContentValues;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;

import com.jalnolin.AccountSelectDialog;
import com.mobile.cbiepassbook.common.CommonActivity;
import com.mobile.cbiepassbook.common.ListViewInterface;
import com.mobile.cbiepassbook.db.DBHandler;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

/**
 * Fetches an account's transactions for a chosen period from the server (ACSTAT, the request the
 * passbook sends) and stores those missing locally into ACCOUNT_TRAN, then tells the user how many
 * rows were stored. The account comes directly when the customer has one, otherwise from
 * AccountSelectDialog, which reports back through onDialogResult.
 */
public class UpadateMissingTran extends CommonActivity implements ListViewInterface {

	public DBHandler db;
	public Button accountButton, fromDateButton, uptoDateButton, submitButton;
	public String accountNumber = "";
	public String fromDate = "", uptoDate = "";
	/**
	 * One pattern serves the button texts, the range check and the values sent, so dates reach the
	 * server as day-month-year joined by dashes.
	 */
	public SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy");

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		db = new DBHandler(this);
		accountButton = (Button) findViewById(R.id.accountButton);
		fromDateButton = (Button) findViewById(R.id.fromDateButton);
		uptoDateButton = (Button) findViewById(R.id.uptoDateButton);
		submitButton = (Button) findViewById(R.id.submitButton);

		// From yesterday up to today, as on the statement screen.
		Calendar calendar = Calendar.getInstance();
		uptoDateButton.setText(dateFormat.format(calendar.getTime()));
		// The range opens one day back: if today is the 15th, from is the 14th and upto the 15th.
		calendar.add(Calendar.DATE, -1);
		fromDateButton.setText(dateFormat.format(calendar.getTime()));

		ArrayList<String> accounts = loadAccounts();
		// Exactly one account is selected at once; with none the button stays blank and submit
		// asks for an account.
		if (accounts.size() == 1) {
			onDialogResult("SELECTED_ACC", accounts.get(0));
		}

		accountButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Accounts are re-read on every click; with none the click does nothing.
				ArrayList<String> accounts = loadAccounts();
				if (accounts.size() == 1) {
					onDialogResult("SELECTED_ACC", accounts.get(0));
				} else if (accounts.size() > 1) {
					new AccountSelectDialog().show(getFragmentManager(), "");
				}
			}
		});
		fromDateButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				pickDate(fromDateButton);
			}
		});
		uptoDateButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				pickDate(uptoDateButton);
			}
		});
		submitButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Read at submit time so that process_submit sends exactly what the buttons show.
				fromDate = String.valueOf(fromDateButton.getText());
				uptoDate = String.valueOf(uptoDateButton.getText());
				try {
					if (accountNumber.equalsIgnoreCase("")) {
						showAlertBox("Please select an account.");
					} else if (dateFormat.parse(fromDate).after(dateFormat.parse(uptoDate))) {
						showAlertBox("From Date cannot be greater than Upto Date");
					} else {
						submitForm("ACSTAT");
					}
				} catch (ParseException e) {
				}
			}
		});
	}

	/**
	 * The session customer's account numbers.
	 */
	public ArrayList<String> loadAccounts() {
		ArrayList<String> accounts = new ArrayList<String>();
		try {
			db.openToRead();
			// Any failure returns the accounts read so far, possibly none, and the finally block
			// always closes the database.
			Cursor cursor = db.getsqLiteDatabase().rawQuery("SELECT AC_NO FROM ACCOUNT WHERE CUSTID = ?", new String[]{ApplicationReference.userId});
			while (cursor.moveToNext()) {
				accounts.add(cursor.getString(0));
			}
			cursor.close();
		} catch (Exception e) {
		} finally {
			db.close();
		}
		return accounts;
	}

	public void pickDate(final Button dateButton) {
		Calendar calendar = Calendar.getInstance();
		try {
			// The picker opens on the button's date, or on today when the text does not parse.
			calendar.setTime(dateFormat.parse(String.valueOf(dateButton.getText())));
		} catch (ParseException e) {
		}
		DatePickerDialog picker = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
				Calendar picked = Calendar.getInstance();
				// The picker's zero-based month matches Calendar's, so it passes straight through.
				picked.set(year, monthOfYear, dayOfMonth);
				dateButton.setText(dateFormat.format(picked.getTime()));
			}
		}, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
		// No future day can be picked.
		picker.getDatePicker().setMaxDate(System.currentTimeMillis());
		picker.show();
	}

	/**
	 * The account picked in AccountSelectDialog ("SELECTED_ACC").
	 */
	public void onDialogResult(String parentToken, String acno) {
		// Other tokens are ignored.
		if (parentToken.equalsIgnoreCase("SELECTED_ACC")) {
			accountNumber = acno;
			accountButton.setText(accountNumber);
		}
	}

	@Override
	public void makeServerCall(String parentToken, String acno) {
		// Routes the ListViewInterface callback into the same selection path.
		onDialogResult(parentToken, acno);
	}

	/**
	 * Stores the rows as AccountTran does and returns how many were stored.
	 */
	public int saveTranDetails(JSONArray tranDetails) {
		// Counts each row written by INSERT OR REPLACE, whether it added a row or replaced one; if
		// a row throws, the loop stops and the rows before it stay written and counted.
		int stored = 0;
		try {
			db.openToWrite();
			for (Iterator iterator = tranDetails.iterator(); iterator.hasNext();) {
				JSONObject tran = (JSONObject) iterator.next();
				// The transaction date fills both TRAN_DATE and TXN_VALUE_DATE.
				String tranDate = tran.containsKey("TRANDATE") ? String.valueOf(tran.get("TRANDATE")) : "";
				// DTLSL defaults to 0 and is normalised through BigDecimal, so " 2E+1 " is stored
				// as 20; a non-numeric value throws and ends the loop.
				String dtlSl = tran.containsKey("DTLSL") ? String.valueOf(tran.get("DTLSL")) : "0";
				Cursor cursor = db.getsqLiteDatabase().rawQuery("INSERT OR REPLACE INTO ACCOUNT_TRAN(ACC_NUM,TRAN_DATE,TXN_ID,TXN_DB_CR,TXN_AMT,BAL_AFTER_TXN,TXN_NARRATION,DTL_SL,TXN_VALUE_DATE) VALUES(?,?,?,?,?,?,?,?,?)",
						new String[]{
								tran.containsKey("ACCNUM") ? String.valueOf(tran.get("ACCNUM")) : "",
								tranDate,
								tran.containsKey("TXNID") ? String.valueOf(tran.get("TXNID")) : "",
								tran.containsKey("TXNDBCR") ? String.valueOf(tran.get("TXNDBCR")) : "",
								tran.containsKey("TXNAMT") ? String.valueOf(tran.get("TXNAMT")) : "",
								tran.containsKey("BALAFTERTXN") ? String.valueOf(tran.get("BALAFTERTXN")) : "",
								tran.containsKey("TXNNARRATION") ? String.valueOf(tran.get("TXNNARRATION")).replace("'", "") : "",
								new BigDecimal(dtlSl.trim()).toPlainString(),
								tranDate});
				// The statement runs when the cursor is stepped, as in DBHandler.executeSelect.
				cursor.getCount();
				cursor.close();
				stored++;
			}
		} catch (Exception e) {
		} finally {
			db.close();
		}
		return stored;
	}

	@Override
	public JSONObject process_submit(String method, JSONObject outgoing) {
		if (method.equalsIgnoreCase("ACSTAT")) {
			outgoing.put("EXECUTOR_TOKEN", method);
			outgoing.put("MOBILE_NUMBER", ApplicationReference.MOBILE_NUMBER);
			outgoing.put("CUSTOMER_ID", ApplicationReference.userId);
			outgoing.put("ACCOUNT_NUM", accountNumber);
			outgoing.put("FROM_DATE", fromDate);
			outgoing.put("UPTO_DATE", uptoDate);
		}
		return outgoing;
	}

	@Override
	public void responsehandler(String method, JSONObject response) {
		try {
			// The deregister status is checked before the method token, so it wins over any ACSTAT
			// result.
			if (response.containsKey("STATUS") && response.get("STATUS").equals("D")) {
				showDeregisterApp(getErrorMessage(), db);
				return;
			}
			if (method.equals("ACSTAT")) {
				if (isError()) {
					showAlertBox(getErrorMessage());
				} else {
					JSONArray tranDetails = (JSONArray) response.get("TRAN_DETAILS");
					// A reply without TRAN_DETAILS counts as zero rows and gets the
					// no-transactions message.
					int stored = tranDetails == null ? 0 : saveTranDetails(tranDetails);
					if (stored > 0) {
						// For three saved rows this reads "3 transaction(s) updated for account"
						// followed by the number.
						showAlertBox(stored + " transaction(s) updated for account " + accountNumber + ".");
					} else {
						showAlertBox("No transactions found for the selected period.");
					}
				}
			}
		} catch (Exception e) {
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// commonContext is pointed at this screen on each resume, before the session is checked.
		commonContext = this;
		if (!checkAppSession()) {
			showAlertBoxRelaunchApp("Session Expired! Please LOGIN again");
		}
	}
}
