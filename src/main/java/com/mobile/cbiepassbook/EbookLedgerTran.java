/*
 * Form screen that records a debit or credit entry for a ledger in the local LCODEPB_UDATRAN
 * table. onCreate binds the views and prefills the ledger name from a HEAD_CODE extra. It sets the
 * date to today and attaches handlers: the date button opens a picker through showDialog and
 * onCreateDialog, the type button opens a DEBIT/CREDIT chooser, and save calls saveTransaction.
 * transDate keeps yyyyMMdd while the date button shows dd-MM-yyyy, and the two are always updated
 * together. saveTransaction validates the fields, takes the next serial for the user and ledger,
 * writes the row, and on success returns RESULT_OK to the caller and finishes.
 */
package com.mobile.cbiepassbook;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.ContentValues;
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

import androidx.appcompat.app.AlertDialog;

import com.mobile.cbiepassbook.common.CommonActivity;
import com.mobile.cbiepassbook.common.DateTimeUtil;
import com.mobile.cbiepassbook.db.DBHandler;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.json.simple.JSONObject;

public class EbookLedgerTran extends CommonActivity {

	public Activity activity;
	public Context context;
	public DBHandler dbHelper;
	public ArrayList rows;

	/**
	 * Ledger name passed in as the HEAD_CODE extra; stays empty when none was given.
	 */
	public String headCode = "";
	public CustomEditText ledgerNameField;
	public Button transDateButton;
	public CustomEditText amountField;
	public Button transTypeButton;
	public CustomEditText remarksField;
	public Button saveButton;
	/**
	 * "D" or "C" once chosen in the type dialog, "" until then; saveTransaction refuses to save
	 * while it is empty.
	 */
	public String transType = "";
	/**
	 * yyyyMMdd form of the chosen date, written to UDAT_TRANDT; defaults to today.
	 */
	public String transDate = "";


	/**
	 * Today's date captured in onCreate, month zero-based as Calendar returns it, used to seed the
	 * date picker.
	 */
	public int initDay, initMonth, initYear;
	/**
	 * Last picked date, with the month converted to one-based.
	 */
	public int selYear, selMonth, selDay;
	public DatePickerDialog datePickerDialog = null;
	@Override
	public JSONObject process_submit(String requestKey, JSONObject existingParams) {
		return null;
	}

	@Override
	public void responsehandler(String requestKey, JSONObject result) {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try
		{
			activity = this;
			context = this;

			dbHelper = new DBHandler(context);

			Calendar calendar = Calendar.getInstance();
			calendar.getTime();
			initDay = calendar.get(Calendar.DAY_OF_MONTH);
			initMonth = calendar.get(Calendar.MONTH);
			initYear = calendar.get(Calendar.YEAR);

			ledgerNameField = (CustomEditText) findViewById(R.id.ledgerName);
			transDateButton = (Button) findViewById(R.id.transDate);
			amountField = (CustomEditText) findViewById(R.id.amount);
			transTypeButton = (Button) findViewById(R.id.transType);
			remarksField = (CustomEditText) findViewById(R.id.remarks);
			saveButton = (Button) findViewById(R.id.save);

			// Only a non-empty HEAD_CODE fills and locks the field; removing the key listener
			// stops typing, so the saved ledger stays the caller's head code.
			if(getIntent().hasExtra("HEAD_CODE")&& !getIntent().getExtras().getString("HEAD_CODE").equalsIgnoreCase("")) {
				headCode = getIntent().getExtras().getString("HEAD_CODE");
				ledgerNameField.setText(headCode);
				ledgerNameField.setKeyListener(null);
			}

			transDateButton.setText(DateTimeUtil.getCurrDateOnly("dd-MM-yyyy"));
			transDate = DateTimeUtil.getCurrDateOnly("yyyyMMdd");

			saveButton.setOnClickListener(new View.OnClickListener() {
				@Override public void onClick(View v) {
					saveTransaction();
				}
			});

			transDateButton.setOnClickListener(new View.OnClickListener() {
				@Override public void onClick(View v) {
					// The id is only passed through to onCreateDialog, which builds the picker
					// whatever id it receives.
					showDialog(998);
				}
			});

			transTypeButton.setOnClickListener(new View.OnClickListener() {
				@Override public void onClick(View v) {
					// The selection handler compares these labels as text, so they must match the
					// "DEBIT" and "CREDIT" checks there.
					final ArrayAdapter adapter = new ArrayAdapter(activity, R.layout.list_item);
					adapter.add("DEBIT");
					adapter.add("CREDIT");

					AlertDialog.Builder builderSingle = new AlertDialog.Builder(activity);
					TextView textView = new TextView(activity);
					textView.setText("SELECT TRANSACTION TYPE");
					textView.setBackgroundColor(getResources().getColor(R.color.dialogTitleBackground));
					textView.setPadding(10, 30, 10, 30);
					textView.setGravity(Gravity.CENTER);
					textView.setTextColor(getResources().getColor(R.color.dialogTitleText));
					textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
					textView.setTypeface(ApplicationReference.font2);
					builderSingle.setCustomTitle(textView);
					builderSingle.setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
						@Override public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
					builderSingle.setAdapter(adapter, new DialogInterface.OnClickListener() {
						@Override public void onClick(DialogInterface dialog, int which) {
							String strName = (String) adapter.getItem(which);
							transTypeButton.setText(strName);
							if(strName.equalsIgnoreCase("DEBIT"))
								transType = "D";
							else if(strName.equalsIgnoreCase("CREDIT"))
								transType = "C";
						}
					});
					final AlertDialog dialogs = builderSingle.create();
					dialogs.show();
					// Runs after show() because the dialog's buttons and message view exist only
					// once it is shown.
					styleDialog(dialogs);
				}
			});
			getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

		} catch (Exception ex) {
		}
	}

	/**
	 * Leaves the ledger name as it was, so a locked head code survives a failed save.
	 */
	public void resetForm() {
		transDateButton.setText(DateTimeUtil.getCurrDateOnly("dd-MM-yyyy"));
		transDate = DateTimeUtil.getCurrDateOnly("yyyyMMdd");
		transTypeButton.setText(getResources().getString(R.string.selectTransType));
		transType = "";
		amountField.setText("");
		remarksField.setText("");
	}

	public void saveTransaction() {

		// Serial used for the first entry of this user and ledger.
		int sl = 1;
		double transamt = 0.0;

		try {
			// Unparseable text leaves 0.0, which the checks below reject like an empty field;
			// "abc" gives 0.0 and the "Please Enter Valid Amount" alert.
			transamt = Double.parseDouble(String.valueOf(amountField.getText()).trim());
		}catch (Exception ex){
			transamt = 0.0;
		}

		// Checks run in this order and stop at the first failure, each with its own alert; nothing
		// is written unless all pass.
		if (String.valueOf(ledgerNameField.getText()).trim().equalsIgnoreCase("")) {
			ledgerNameField.requestFocus();
			showAlertBox("Please Enter Ledger Name");
		} else if (transDate.equalsIgnoreCase("")) {
			showAlertBox("Please Select Transaction Date");
		} else if (transType.equalsIgnoreCase("")) {
			showAlertBox("Please Select Transaction Type");
		} else if (String.valueOf(amountField.getText()).trim().equalsIgnoreCase("")||transamt==0.0) {
			amountField.requestFocus();
			showAlertBox("Please Enter Valid Amount");
		} else if (String.valueOf(remarksField.getText()).trim().equalsIgnoreCase("")) {
			remarksField.requestFocus();
			showAlertBox("Please Enter the Remarks");
		} else {
			try {
				this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
				dbHelper.openToWrite();
				// Quotes in user text are doubled so they stay inside the SQL string literals
				String ledgerName = String.valueOf(ledgerNameField.getText()).replace("'", "''");
				// MAX over no matching rows still yields one row with a null MAXSL, hence the null
				// check; existing serials 1 to 4 give sl = 5.
				rows = dbHelper.executeSelect("SELECT MAX(UDAT_SL) MAXSL FROM LCODEPB_UDATRAN  WHERE UDAT_USERID = '" + ApplicationReference.userId + "'  AND UDAT_UDA_ACNUM = '" + ledgerName + "'");

				if (rows.size() > 0 && (((ContentValues) rows.get(0)).getAsString("MAXSL") != null)) {
					sl = Integer.parseInt(((ContentValues) rows.get(0)).getAsString("MAXSL")) + 1;
				}

				// Validation above guarantees non-empty, nonzero text here, so this parse repeats
				// the earlier one.
				Double tranamt = 0.0;

				if (!String.valueOf(amountField.getText()).trim().equalsIgnoreCase("")) {
					tranamt = Double.parseDouble(String.valueOf(amountField.getText()).trim());
				}

				// The amount is written through Double's string form, so an entry of 150 is stored
				// as "150.0".
				rows = dbHelper.executeSelect("INSERT OR REPLACE INTO LCODEPB_UDATRAN(UDAT_USERID,UDAT_UDA_ACNUM,UDAT_SL,UDAT_TRANDT,UDAT_TRANAMT,UDAT_DRCR,UDAT_REMARKS) "
					+ " VALUES('" + ApplicationReference.userId + "','" + ledgerName + "','" + sl + "','" + transDate + "','" + tranamt + "','" + transType + "','" + String.valueOf(remarksField.getText()).trim().replace("'", "''") + "')");
				showSuccessDialog("Record Saved");

			} catch (Exception ex) {
				// Any database error clears the date, type, amount and remarks before alerting;
				// the finally block closes the database whether the save succeeded or not.
				resetForm();
				amountField.requestFocus();
				showAlertBox("Record Not Updated");
			}finally {
				dbHelper.close();
			}
		}
	}

	/**
	 * Runs on the UI thread so it can be called from any thread; OK sets RESULT_OK and finishes,
	 * returning to the screen that opened this one.
	 */
	public void showSuccessDialog(final String message) {

		try {
			final EbookLedgerTran self = this;
			runOnUiThread(new Runnable() {
				@Override public void run() {
					AlertDialog.Builder builder = new AlertDialog.Builder(self);
					builder.setTitle(getResources().getString(R.string.alertTitle));
					builder.setMessage(message);
					// Not cancelable, so leaving the dialog always goes through OK and sets the
					// result.
					builder.setCancelable(false);
					builder.setPositiveButton(getResources().getString(R.string.okButton), new DialogInterface.OnClickListener() {
						@Override public void onClick(DialogInterface dialog, int which) {
							if (dialog != null) {
								dialog.dismiss();
							}
							Intent resultIntent = new Intent();
							setResult(Activity.RESULT_OK, resultIntent);
							finish();
						}
					});
					AlertDialog alertDialog = builder.create();
					alertDialog.show();
					setDialogStyle(alertDialog, true, false);
				}
			});
		} catch (Exception ex) {

		}
	}

	@Override
	public Dialog onCreateDialog(int id) {
		// Android calls this only the first time an id is shown and reuses the dialog afterwards,
		// so later openings keep the last selection; the max date blocks future dates.
		datePickerDialog = new DatePickerDialog(this, dateSetListener, initYear, initMonth, initDay);
		Date currDate = Calendar.getInstance().getTime();
		datePickerDialog.getDatePicker().setMaxDate(currDate.getTime());
		return datePickerDialog;
	}

	public DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {

		@Override public void onDateSet(DatePicker view, int yr, int month, int day) {
			try {

				DateFormat parser = new SimpleDateFormat("dd/MM/yyyy");
				// Only checks that the values parse; a ParseException skips every update below and
				// keeps the previous date.
				parser.parse(day + "/" + (month + 1) + "/" + Integer.toString(yr));
				selYear = yr;
				selMonth = month+1;
				selDay = day;

				// Zero padding keeps transDate eight digits; day 5 of the third month gives dd
				// "05" and MM "03", so transDate ends in "0305" and the button shows "05-03-" plus
				// the year.
				String dd = String.format("%02d", selDay);
				String MM = String.format("%02d", selMonth);
				transDate = Integer.toString(selYear)+""+MM+""+dd;
				transDateButton.setText(dd+"-"+MM+"-" + Integer.toString(selYear));

			} catch (ParseException ex) {
			}
		}
	};

	public void styleDialog(AlertDialog dialog) {
		// Each view is null-checked because a dialog may have no message or no negative button.
		TextView message = (TextView) dialog.findViewById(android.R.id.message);
		if (message != null) {
			message.setTypeface(ApplicationReference.font2);
			message.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
		}
		// Style the negative (CANCEL) button
		Button btnNegative = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
		if (btnNegative != null) {
			btnNegative.setTextColor(getResources().getColor(R.color.dialogButtonText));
			btnNegative.setTypeface(ApplicationReference.font3);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		commonContext = activity;

		if (!checkAppSession()) {
			showAlertBoxRelaunchApp(getResources().getString(R.string.sessionExpired));
		}
	}
}
