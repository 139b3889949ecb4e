/*
 * Records a ledger entry in the local database. The form collects a ledger name (prefilled and
 * locked when an ACCOUNT_NUM extra is given), a fixed INR currency, a date from a picker capped at
 * today, a DEBIT or CREDIT type, an amount and remarks. transactionDate and transactionType hold
 * the values saveLedger writes; the picker and the type dialog update them along with the button
 * labels. saveLedger deletes any row for the same user and ledger name and inserts the new one
 * into LCODEPB_UDA. A success dialog then returns RESULT_OK and closes the screen.
 */
package com.mobile.cbiepassbook;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TextView;

import com.mobile.cbiepassbook.common.CommonActivity;
import com.mobile.cbiepassbook.common.DateTimeUtil;
import com.mobile.cbiepassbook.db.DBHandler;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.json.simple.JSONObject;

public class EbookCreateLedger extends CommonActivity {
	public Activity activity;
	public Context context;
	public CustomEditText ledgerNameField, currencyField, amountField, remarksField;
	public Button dateButton, typeButton, submitButton;
	/**
	 * transactionType is "D" or "C" once a type is chosen and "" until then. transactionDate uses
	 * the yyyyMMdd format and starts at today.
	 */
	public String transactionType = "", transactionDate = "";
	public DBHandler dbManager;
	
	public ArrayList rows;
	
	/**
	 * Today's date, captured once in onCreate and used as the picker's starting date.
	 */
	public int currentYear;
	public int currentMonth;
	public int currentDay;

	/**
	 * The last picked date, with selectedMonth one-based.
	 */
	public int selectedDay;
	public int selectedMonth;
	public int selectedYear;
	
	public DatePickerDialog datePickerDialog = null;	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		try {
			activity = this;
			context = this;

			dbManager = new DBHandler(context);

			final Calendar c = Calendar.getInstance();
			c.getTime();
			currentDay = c.get(Calendar.DAY_OF_MONTH);
			currentMonth = c.get(Calendar.MONTH);
			currentYear = c.get(Calendar.YEAR);

			ledgerNameField = (CustomEditText) findViewById(R.id.LEDGER_NAME);
			dateButton = (Button) findViewById(R.id.DATE_BUTTON);
			currencyField = (CustomEditText) findViewById(R.id.CURRENCY);
			amountField = (CustomEditText) findViewById(R.id.AMOUNT);
			typeButton = (Button) findViewById(R.id.TYPE_BUTTON);
			remarksField = (CustomEditText) findViewById(R.id.REMARKS);
			submitButton = (Button) findViewById(R.id.SUBMIT);
			
			// A non-empty ACCOUNT_NUM fills in the ledger name and removes its key listener, so
			// the keyboard cannot edit it. Without the extra, the field stays editable.
			if(getIntent().hasExtra("ACCOUNT_NUM") && !getIntent().getExtras().getString("ACCOUNT_NUM").equalsIgnoreCase("")){
				
				String accNum = getIntent().getExtras().getString("ACCOUNT_NUM");
				ledgerNameField.setText(accNum);
				ledgerNameField.setKeyListener(null);
			}
			
			// Currency is fixed to INR and made read-only in the same way.
			currencyField.setKeyListener(null);
			currencyField.setText("INR");
			
			// The label and the stored value both start at today, each in its own format, so
			// saving without opening the picker uses today's date.
			dateButton.setText(DateTimeUtil.getCurrDateOnly("dd-MM-yyyy"));
			transactionDate = DateTimeUtil.getCurrDateOnly("yyyyMMdd");
			

			submitButton.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {

					saveLedger();

				}

			});
			
			

		    dateButton.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {

					// onCreateDialog does not check the id. Through showDialog, the Activity
					// builds the dialog on first use and reuses it afterwards.
					showDialog(998);

				}

			});
			
			

			typeButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					final ArrayAdapter<String> adapter = new ArrayAdapter<>(activity,
							R.layout.simple_list_item);

					adapter.add("DEBIT");
					adapter.add("CREDIT");

					androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(
							activity);

					TextView titleView = new TextView(activity);
					titleView.setText("SELECT TRANSACTION TYPE");
					titleView.setBackgroundColor(getResources().getColor(
							R.color.HEADER_BACKGROUND));
					titleView.setPadding(10, 30, 10, 30);
					titleView.setGravity(Gravity.CENTER);
					titleView.setTextColor(getResources().getColor(
							R.color.HEADER_TEXT_COLOR));
					titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
					titleView.setTypeface(ApplicationReference.font2);

					builder.setCustomTitle(titleView);

					builder.setNegativeButton("CANCEL",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();

								}
							});

					builder.setAdapter(adapter,
							new DialogInterface.OnClickListener() {

								public void onClick(DialogInterface dialog,
										int which) {

									// The tapped label goes on the button and maps to the stored
									// code: DEBIT gives "D", CREDIT gives "C".
									String message = adapter.getItem(which);

									typeButton.setText(message);

									if (message.equalsIgnoreCase("DEBIT")) {

										transactionType = "D";

									} else if (message
											.equalsIgnoreCase("CREDIT")) {
										transactionType = "C";
									}

								}

							});

					androidx.appcompat.app.AlertDialog typeDialog = builder.create();

					typeDialog.show();
					
					// Called after show(), because the dialog's buttons and views can be looked up
					// only once it has been created. The null checks cover views this list dialog
					// lacks.
					styleTypeDialog(typeDialog);

				}

			});

			getWindow().setSoftInputMode(
					WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

		} catch (Exception e) {
		}
	}
	
	
	@Override
	public Dialog onCreateDialog(int id) {
 
		datePickerDialog = new DatePickerDialog(this, dateSetListener,
				currentYear, currentMonth, currentDay);
 
		Date now = Calendar.getInstance().getTime();
		long now_millis = now.getTime();
		// The latest selectable date is the moment the dialog is created, so no future date can be
		// picked.
		datePickerDialog.getDatePicker().setMaxDate(now_millis);
 
		return datePickerDialog;
 
	}
 
	public DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
 
		// when dialog box is closed, below method will be called.
		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
 
			try {
 
				final SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
 
				// monthOfYear from the picker is zero-based, hence the +1.
				String date = dayOfMonth+"/"+(monthOfYear+1)+"/"+Integer.toString(year);
 
				// The parse result is not used. A ParseException skips the updates below and
				// leaves the previous date in place.
				sdf.parse(date);
 
				selectedYear = year;
				selectedMonth = monthOfYear + 1;
				selectedDay = dayOfMonth;
				
				// Zero-pads the parts. Day 5 with monthOfYear 2 gives "05" and "03", so
				// transactionDate ends in "0305" and the button shows "05-03-" followed by the
				// year.
				String SELECTED_DAY = String.format("%02d", selectedDay);
				String SELECTED_MONTH = String.format("%02d", selectedMonth);
				

				transactionDate = Integer.toString(selectedYear)+SELECTED_MONTH+SELECTED_DAY;
				dateButton.setText(SELECTED_DAY+"-"+SELECTED_MONTH+"-"+Integer.toString(selectedYear));
 
			} catch (ParseException e) {
			}
 
		}
	};
	
	public void styleTypeDialog(
			final androidx.appcompat.app.AlertDialog adialog) {

		TextView textView = (TextView) adialog
				.findViewById(android.R.id.message);
		if (textView != null) {
			textView.setTypeface(ApplicationReference.font1);
			textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
		}

		Button negativeButton = adialog
				.getButton(DialogInterface.BUTTON_NEGATIVE);
		if (negativeButton != null) {
			negativeButton.setTextColor(getResources().getColor(
					R.color.NEGATIVE_BUTTON_COLOR));
			negativeButton.setTypeface(ApplicationReference.font3);
		}

	}

	/**
	 * Checks the ledger name, date and type in that order. It shows a message for the first one
	 * missing and saves nothing.
	 */
	public void saveLedger() {
		Double amount = 0.0;
		try {

			amount = Double.parseDouble(String.valueOf(amountField.getText())
					.trim());

		} catch (Exception e) {
		}

		/** VALIDATING **/
		if (String.valueOf(ledgerNameField.getText()).trim().equalsIgnoreCase("")) {
			ledgerNameField.requestFocus();
			showMessage("Please Enter Ledger Name");

		} else if (transactionDate.equalsIgnoreCase("")) {

			showMessage("Please Select Transaction Date");
		}

		else if (transactionType.equalsIgnoreCase("")) {

			showMessage("Please Select Transaction Type");

		} else {

			try {

				getWindow().setSoftInputMode(
						WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
				dbManager.openToWrite();

				// Single quotes in user text are doubled so they stay inside the SQL literals
				String whereClause = " " + "UDA_USERID" + " = '" + ApplicationReference.userId
						+ "' AND " + "UDA_UDA_ACNUM" + " = '"
						+ String.valueOf(ledgerNameField.getText()).trim().replace("'", "''") + "' ";

				// The amount is worked out again inside the try: blank means 0.0. A number such as
				// "150" is written as "150.0", because the double is joined into the SQL text.
				amount = 0.0;

				if (!String.valueOf(amountField.getText()).trim()
						.equalsIgnoreCase("")) {
					// A non-numeric amount throws here. The catch below then resets the fields and
					// shows "Record Not Updated", and the old row is kept.
					amount = Double.parseDouble(String.valueOf(amountField
							.getText()).trim());
				}

				// Deleting the matching row first leaves at most one entry per user and ledger
				// name.
				dbManager.deleteRow("LCODEPB_UDA", whereClause);

				// The insert is sent through executeSelect and writes the same amount as both
				// UDA_OPBAL and UDA_CLSBAL.
				rows = dbManager
						.executeSelect("INSERT OR REPLACE INTO "
								+ "LCODEPB_UDA"
								+ "("
								+ "UDA_USERID"
								+ ","
								+ "UDA_UDA_ACNUM"
								+ ","
								+ "UDA_CURRCODE"
								+ ","
								+ "UDA_ACOPDT"
								+ ","
								+ "UDA_OPBAL"
								+ ","
								+ "UDA_CLSBAL"
								+ ","
								+ "UDA_DRCR"
								+ ","
								+ "UDA_REMARKS"
								+ ")  VALUES" + "('" + ApplicationReference.userId
								+ "','" + String.valueOf(ledgerNameField.getText()).trim().replace("'", "''")
								+ "','" + String.valueOf(currencyField.getText()).trim().replace("'", "''")
								+ "','" + transactionDate
								+ "','" + amount
								+ "','"
								+ amount + "','" + transactionType
								+ "','" + String.valueOf(remarksField.getText()).trim().replace("'", "''") + "')");
				
				dbManager.close();
				
				
				showSavedDialog("Record Saved");

			} catch (Exception e) {
				// On failure the handle is closed and the date, type, amount and remarks are
				// reset, while the ledger name and currency stay. Focus then goes to the amount
				// field.
				dbManager.close();
				resetFields();
				amountField.requestFocus();
				showMessage("Record Not Updated");
			}

		}
	}
	
	/**
	 * Restores today's date and the default type label, and clears the stored type, the amount and
	 * the remarks. The ledger name and currency are kept.
	 */
	public void resetFields() {

		dateButton.setText(DateTimeUtil.getCurrDateOnly("dd-MM-yyyy"));
		transactionDate = DateTimeUtil.getCurrDateOnly("yyyyMMdd");
		
		typeButton.setText(getResources().getString(R.string.DEFAULT_TYPE));
		transactionType = "";
		amountField.setText("");
		remarksField.setText("");

	}
	
	/**
	 * Posts the dialog to the UI thread. It cannot be cancelled, so the user must press OK, which
	 * sets RESULT_OK with an empty intent and finishes the activity.
	 */
	public void showSavedDialog(final String message) {

		try {

			final EbookCreateLedger ledger = this;

			runOnUiThread(new Runnable() {
				public void run() {

					androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(
							ledger);

					builder.setTitle(getResources().getString(
							R.string.DIALOG_TITLE));

					builder.setMessage(message);

					builder.setCancelable(false);

					builder.setPositiveButton((getResources().getString(
							R.string.OK_BUTTON)),
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(final DialogInterface dialog,
										final int i) {

									if (dialog != null) {
										dialog.dismiss();
									}

									Intent returnIntent = new Intent();
									setResult(RESULT_OK, returnIntent);
									finish();

								}
							});

					androidx.appcompat.app.AlertDialog savedDialog = builder.create();

					savedDialog.show();

					setDialogStyle(savedDialog, true, false);

				}
			});

		} catch (Exception e) {
		}

	}

	/**
	 * This screen saves only through saveLedger, so the request hooks are left empty: the handler
	 * does nothing and process_submit returns null.
	 */
	@Override
	public void responsehandler(String requestIdentifier, JSONObject response) {

	}

	@Override
	public JSONObject process_submit(
			String requestIdentifier, JSONObject request) {
		return null;
	}


	@Override
	public void onResume() {

		super.onResume();

		// Points commonContext back at this screen and shows the relaunch alert when
		// checkAppSession fails.
		commonContext = activity;
		if (!checkAppSession())
			showAlertBoxRelaunchApp(getResources().getString(R.string.SESSION_EXPIRED));
	}

}
