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

import com.jalnolin.AppState;
import com.jalnolin.BaseActivity;
import com.jalnolin.ColorResources;
import com.jalnolin.DataMap;
import com.jalnolin.DatabaseManager;
import com.jalnolin.DateHelper;
import com.jalnolin.LayoutResources;
import com.jalnolin.StringResources;
import com.jalnolin.ViewIds;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/**
 * Screen for creating or replacing a local ledger entry in LCODEPB_UDA for the logged-in customer.
 */
public class EbookCreateLedger extends BaseActivity {
	public Activity activity;
	public Context context;
	public CustomEditText ledgerNameField, currencyField, amountField, remarksField;
	public Button dateButton, typeButton, submitButton;
	public String transactionType = "", transactionDate = "";
	public DatabaseManager dbManager;
	
	public ArrayList rows;
	
	public int currentYear;
	public int currentMonth;
	public int currentDay;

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

			dbManager = new DatabaseManager(context);

			final Calendar c = Calendar.getInstance();
			c.getTime();
			currentDay = c.get(Calendar.DAY_OF_MONTH);
			currentMonth = c.get(Calendar.MONTH);
			currentYear = c.get(Calendar.YEAR);

			ledgerNameField = (CustomEditText) findViewById(ViewIds.LEDGER_NAME);
			dateButton = (Button) findViewById(ViewIds.DATE_BUTTON);
			currencyField = (CustomEditText) findViewById(ViewIds.CURRENCY);
			amountField = (CustomEditText) findViewById(ViewIds.AMOUNT);
			typeButton = (Button) findViewById(ViewIds.TYPE_BUTTON);
			remarksField = (CustomEditText) findViewById(ViewIds.REMARKS);
			submitButton = (Button) findViewById(ViewIds.SUBMIT);
			
			// When an account number is passed in, it becomes the ledger name and the field is
			// locked. Otherwise the user types the name.
			if(getIntent().hasExtra("ACCOUNT_NUM") && !getIntent().getExtras().getString("ACCOUNT_NUM").equalsIgnoreCase("")){
				
				String accNum = getIntent().getExtras().getString("ACCOUNT_NUM");
				ledgerNameField.setText(accNum);
				ledgerNameField.setKeyListener(null);
			}
			
			// The currency is fixed to INR and cannot be edited.
			currencyField.setKeyListener(null);
			currencyField.setText("INR");
			
			dateButton.setText(DateHelper.formatNow("dd-MM-yyyy"));
			// The display format (dd-MM-yyyy) and the stored format (yyyyMMdd) are kept side by
			// side. For example, 05-03-2024 is stored as 20240305.
			transactionDate = DateHelper.formatNow("yyyyMMdd");
			

			submitButton.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {

					saveLedger();

				}

			});
			
			

		    dateButton.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {

					// The dialog id is ignored by onCreateDialog, which always builds the date
					// picker.
					showDialog(998);

				}

			});
			
			

			typeButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					final ArrayAdapter<String> adapter = new ArrayAdapter<>(activity,
							LayoutResources.SIMPLE_LIST_ITEM);

					adapter.add("DEBIT");
					adapter.add("CREDIT");

					androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(
							activity);

					TextView titleView = new TextView(activity);
					titleView.setText("SELECT TRANSACTION TYPE");
					titleView.setBackgroundColor(getResources().getColor(
							ColorResources.HEADER_BACKGROUND));
					titleView.setPadding(10, 30, 10, 30);
					titleView.setGravity(Gravity.CENTER);
					titleView.setTextColor(getResources().getColor(
							ColorResources.HEADER_TEXT_COLOR));
					titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
					titleView.setTypeface(AppState.titleTypeface);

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

									String message = adapter.getItem(which);

									typeButton.setText(message);

									// Only the labels added to the adapter above map to codes: "D"
									// for DEBIT and "C" for CREDIT.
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
					
					styleTypeDialog(typeDialog);

				}

			});

			getWindow().setSoftInputMode(
					WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

		} catch (Exception var5) {
		}
	}
	
	
	@Override
	public Dialog onCreateDialog(int id) {
 
		// The picker opens on the date the screen was created, not the last date picked.
		datePickerDialog = new DatePickerDialog(this, dateSetListener,
				currentYear, currentMonth, currentDay);
 
		Date now = Calendar.getInstance().getTime();
		long now_millis = now.getTime();
		// The maximum date is set to now, so future dates cannot be picked.
		datePickerDialog.getDatePicker().setMaxDate(now_millis);
 
		return datePickerDialog;
 
	}
 
	public DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
 
		// when dialog box is closed, below method will be called.
		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
 
			try {
 
				final SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
 
				String date = dayOfMonth+"/"+(monthOfYear+1)+"/"+Integer.toString(year);
 
				sdf.parse(date);
 
				selectedYear = year;
				// The picker's month starts at 0, so one is added. For example, monthOfYear 2
				// becomes month 03.
				selectedMonth = monthOfYear + 1;
				selectedDay = dayOfMonth;
				
				String SELECTED_DAY = String.format("%02d", selectedDay);
				String SELECTED_MONTH = String.format("%02d", selectedMonth);
				

				// Zero-padding keeps the stored date as eight digits. For example, year 2024,
				// month 3, day 5 gives 20240305.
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
			textView.setTypeface(AppState.bodyTypeface);
			textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
		}

		Button negativeButton = adialog
				.getButton(DialogInterface.BUTTON_NEGATIVE);
		if (negativeButton != null) {
			negativeButton.setTextColor(getResources().getColor(
					ColorResources.NEGATIVE_BUTTON_COLOR));
			negativeButton.setTypeface(AppState.buttonTypeface);
		}

	}

	/**
	 * Saves one ledger row after checking that a name, date and type are present. The amount is
	 * optional and defaults to 0.0.
	 */
	public void saveLedger() {
		Double AMOUNT_FLOAT = 0.0;
		try {

			// This early parse only guards against bad input: a value that will not parse stays
			// 0.0 here. The amount is parsed again below.
			AMOUNT_FLOAT = Double.parseDouble(String.valueOf(amountField.getText())
					.trim());

		} catch (Exception local) {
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
				dbManager.open();

				// Single quotes in user text are doubled so they stay inside the SQL literals
				String whereClause = " " + "UDA_USERID" + " = '" + AppState.customerId
						+ "' AND " + "UDA_UDA_ACNUM" + " = '"
						+ String.valueOf(ledgerNameField.getText()).trim().replace("'", "''") + "' ";

				// Any existing row for this customer and ledger name is deleted first, so saving
				// replaces it rather than adding a duplicate.
				dbManager.delete("LCODEPB_UDA", whereClause);

				AMOUNT_FLOAT = 0.0;

				if (!String.valueOf(amountField.getText()).trim()
						.equalsIgnoreCase("")) {
					// A non-numeric amount throws here. The catch below then resets the fields and
					// shows "Record Not Updated", after the old row has already been deleted.
					AMOUNT_FLOAT = Double.parseDouble(String.valueOf(amountField
							.getText()).trim());
				}

				rows = dbManager
						.execute("INSERT OR REPLACE INTO "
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
								+ ")  VALUES" + "('" + AppState.customerId
								+ "','" + String.valueOf(ledgerNameField.getText()).trim().replace("'", "''")
								+ "','" + String.valueOf(currencyField.getText()).trim().replace("'", "''")
								+ "','" + transactionDate
								+ "','" + AMOUNT_FLOAT
								+ "','"
								+ AMOUNT_FLOAT + "','" + transactionType
								+ "','" + String.valueOf(remarksField.getText()).trim().replace("'", "''") + "')");
				
				dbManager.close();
				
				
				showSavedDialog("Record Saved");

			} catch (Exception var6) {
				resetFields();
				amountField.requestFocus();
				showMessage("Record Not Updated");
			}

		}
	}
	
	public void resetFields() {

		dateButton.setText(DateHelper.formatNow("dd-MM-yyyy"));
		transactionDate = DateHelper.formatNow("yyyyMMdd");
		
		typeButton.setText(getResources().getString(StringResources.DEFAULT_TYPE));
		amountField.setText("");
		remarksField.setText("");

	}
	
	public void showSavedDialog(final String message) {

		try {

			final EbookCreateLedger ledger = this;

			runOnUiThread(new Runnable() {
				public void run() {

					androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(
							(Activity) ledger);

					builder.setTitle(getResources().getString(
							StringResources.DIALOG_TITLE));

					builder.setMessage(message);

					builder.setCancelable(false);

					builder.setPositiveButton((getResources().getString(
							StringResources.OK_BUTTON)),
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(final DialogInterface dialog,
										final int i) {

									if (dialog != null) {
										dialog.dismiss();
									}

									Intent returnIntent = new Intent();
									setResult(RESULT_OK, returnIntent);
									// Closing the dialog returns RESULT_OK so the calling screen
									// can refresh.
									finish();

								}
							});

					androidx.appcompat.app.AlertDialog savedDialog = builder.create();

					savedDialog.show();

					decorateDialog(savedDialog, true, false);

				}
			});

		} catch (Exception e) {
		}

	}

	@Override
	public void onResponse(String requestIdentifier, DataMap response) {

	}

	@Override
	public DataMap buildRequestMap(
			String requestIdentifier, DataMap request) {
		return null;
	}


	@Override
	public void onResume() {

		super.onResume();

		currentActivity = activity;
		if (!isSessionActive())
			showSessionExpired(getResources().getString(StringResources.SESSION_EXPIRED));
	}

}
