/*
 * Provides the form for adding one debit or credit transaction to a user-defined head whose code
 * arrives as the HEAD_CODE extra. onCreate binds the date, amount, type and remarks widgets to
 * static fields that the nested listener classes read, so every listener relies on onCreate having
 * run first. Saving checks the amount and the date, inserts one LCODEPB_UDATRAN row under the next
 * serial for this user and head, and then returns through onBackPressed to UserDefViewTran for the
 * same head. Cancel only resets the form, and the date field and its button both open the same
 * picker.
 */
package com.cyrefen.mobilebank.account;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.mobile.cbiepassbook.LanguageOptionAdapter;
import com.mobile.cbiepassbook.R;
import com.cyrefen.adapter.AccountInputHelper;
import com.mobile.cbiepassbook.db.DBHandler;
import com.mobile.cbiepassbook.common.DateTimeUtil;
import com.mobile.cbiepassbook.ApplicationReference;

import java.math.BigDecimal;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

public class UserDefAddTran extends AppCompatActivity {
	Typeface typeface;
	public static final int DEFAULT_ROWS = 5;
	static ContentValues contentValues = new ContentValues();
	static DBHandler dbHelper;
	public Activity activity;
	public Context context;
	AccountInputHelper helper;
	/**
	 * These widgets are static so the static nested listeners can reach them without a reference.
	 * Each onCreate rebinds them to the newest instance's views.
	 */
	static EditText dateField, amountField;
	static Spinner tranTypeSpinner;
	static EditText remarksField;
	Button actionButton;
	public ProgressDialog progressDialog;
	private Spinner typeSpinner;
	HashMap tranTypeMap = new HashMap();
	HashMap tranCodeMap = new HashMap();
	public Calendar calendar;

	public int pickedYear;
	public int pickedMonth;
	public int pickedDay;
	DatePickerDialog datePicker = null;
	
	final Calendar calendarNow = Calendar.getInstance();
	int year = calendarNow.get(Calendar.YEAR);
	int month = calendarNow.get(Calendar.MONTH); // begins with 0
	int dayOfMonth = calendarNow.get(Calendar.DAY_OF_MONTH);
	static ImageButton changeDateButton;

	static final String debitCreditLabelsLatin[] = { "D - Debit",
			"C - Credit" };
	static final String debitCreditLabelsHindi[] = { "D - नामे",
			"C - जमा" };

	static final String debitCreditLabelsKannada[] = { "D - ಡೆಬಿಟ್",
			"C - ಕ್ರೆಡಿಟ್" };
	static final String debitCreditLabelsTamil[] = { "D - டெபிட்",
			"C - கடன்" };
	static final String debitCreditLabelsTelugu[] = { "D - డెబిట్",
			"C - క్రెడిట్" };
	static final String debitCreditLabelsMarathi[] = { "D - डेबिट",
			"C - क्रेडिट" };
	static final String debitCreditLabelsMalayalam[] = { "D - ഡെബിറ്റ്",
			"C - ക്രെഡിറ്റ്\u200c" };
	static final String debitCreditLabelsAssamese[] = { "D - ডেবিট",
			"C - ক্ৰেডিট" };
	static final String debitCreditLabelsBengali[] = { "D - ডেবিট",
			"C - ক্রেডিট" };
	static final String debitCreditLabelsGujarati[] = { "D - ઉધાર",
			"C - જમા" };
	static final String debitCreditLabelsOriya[] = { "D - ଡେବିଟ୍\u200d",
			"C - କ୍ରେଡିଟ୍\u200d" };
	static final String debitCreditLabelsPunjabi[] = { "D-ਡੇਬਿਟ ",
			"C-ਕ੍ਰੇਡਿਟ" };

	static ArrayList lcodeRows;
	static boolean loaded = false;
	public static boolean dirty = false;

	/**
	 * Static and set from the HEAD_CODE extra in onCreate. Both the serial lookup and the inserted
	 * row are keyed on it, and it is passed back to UserDefViewTran.
	 */
	public static String headCode = "";

	/**
	 * Puts the form back to its starting state: today's date as dd-MM-yyyy, the first type option
	 * (Debit), and an empty amount and remarks.
	 */
	public void resetForm() {
		dateField.setText(DateTimeUtil.getCurrDateOnly("dd-MM-yyyy"));
		tranTypeSpinner.setSelection(0);
		amountField.setText("");
		remarksField.setText("");
	}

	@Override
	public void onBackPressed() {
			// Starts a fresh UserDefViewTran for the same head and then finishes this screen. Save
			// goes through here as well, so the list is rebuilt and shows the new row.
			Intent i = new Intent(context, UserDefViewTran.class);
			i.putExtra("HEAD_CODE", headCode);
			startActivity(i);
			finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		// Any failure here, such as a missing HEAD_CODE extra, is printed and swallowed. The
		// screen can then be left without its listeners.
		try {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.userdef_add_tran);
			context = getApplicationContext();
			dbHelper = new DBHandler(context);
			activity = this;
			getSupportActionBar()
					.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
			getSupportActionBar().setCustomView(R.layout.header_layout);

			// typeSpinner and tranTypeSpinner are the same txtTranType view. The adapter is set
			// through one field, and the selection is read through the other.
			typeSpinner = (Spinner) findViewById(R.id.txtTranType);
			TranTypeAdapter adapter = new TranTypeAdapter(this, this);
			typeSpinner.setAdapter(adapter);

			headCode = this.getIntent().getExtras().getString("HEAD_CODE");
			dateField = (EditText) findViewById(R.id.txtTranDate);
			amountField = (EditText) findViewById(R.id.txtTranAmt);
			tranTypeSpinner = (Spinner) findViewById(R.id.txtTranType);
			remarksField = (EditText) findViewById(R.id.txtTranRemarks);
			dateField.setText(DateTimeUtil.getCurrDateOnly("dd-MM-yyyy"));

			tranCodeMap.put("D", "0");
			tranCodeMap.put("C", "1");

			TextView textHeader = (TextView) findViewById(R.id.title);
			TextView textDate = (TextView) findViewById(R.id.TextView02);
			TextView textAmount = (TextView) findViewById(R.id.TextView03);
			TextView textTranType = (TextView) findViewById(R.id.TextView04);
			TextView textRemarks = (TextView) findViewById(R.id.TextView05);
			Button saveButton = (Button) findViewById(R.id.btnSave);
			Button cancelButton = (Button) findViewById(R.id.btnCancel);
			textHeader.setTypeface(ApplicationReference.font1);
			textDate.setTypeface(ApplicationReference.font1);
			textAmount.setTypeface(ApplicationReference.font1);
			textTranType.setTypeface(ApplicationReference.font1);
			textRemarks.setTypeface(ApplicationReference.font1);
			saveButton.setTypeface(ApplicationReference.font1);
			cancelButton.setTypeface(ApplicationReference.font1);

			ImageButton gobackbtn = (ImageButton) findViewById(R.id.gobackbtn);

			gobackbtn.setOnClickListener(new AddTranGoBackListener(this));

			dateField.setOnClickListener(new DateFieldClickListener(this));

			changeDateButton = (ImageButton) findViewById(R.id.btnChangeDate);
			changeDateButton.setOnClickListener(new ChangeDateClickListener(this));

			Button save = (Button) findViewById(R.id.btnSave);
			save.setOnClickListener(new SaveClickListener(this));

			Button cancel = (Button) findViewById(R.id.btnCancel);
			cancel.setOnClickListener(new CancelClickListener(this));

			getWindow().setSoftInputMode(
					WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

		} catch (Exception e) {
			System.out.println(e.getMessage());

		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Closes the screen when the user id, mobile number and session token are all null or
		// empty.
		if ((ApplicationReference.userId == null || ApplicationReference.userId.equalsIgnoreCase(""))
				&& (ApplicationReference.MOBILE_NUMBER == null || ApplicationReference.MOBILE_NUMBER.equalsIgnoreCase(""))
				&& (ApplicationReference.userId == null || ApplicationReference.userId.equalsIgnoreCase(""))
				&& (ApplicationReference.sessionToken == null || ApplicationReference.sessionToken.equalsIgnoreCase(""))) {
			finish();
		}

	}

	/** Opens a date picker whose choice is written, as dd-MM-yyyy, into the transaction date. */
	void pickDate() {
		// The picker always opens on the date captured when this activity was created, not on the
		// date last picked.
		datePicker = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
			public void onDateSet(DatePicker view, int y, int m, int d) {
				pickedYear = y;
				pickedMonth = m;
				pickedDay = d;
				// The picker's month is zero-based, hence m + 1. For example, y=2024, m=2, d=5
				// gives "05-03-2024", the same dd-MM-yyyy form that resetForm writes.
				dateField.setText(String.format("%02d-%02d-%04d", d, m + 1, y));
			}
		}, year, month, dayOfMonth);
		datePicker.show();
	}

	static class AddTranGoBackListener implements View.OnClickListener {
		private final UserDefAddTran screen;

		AddTranGoBackListener(UserDefAddTran screen) {
			this.screen = screen;
		}

		public void onClick(View v) {
			screen.onBackPressed();
		}
	}

	static class DateFieldClickListener implements View.OnClickListener {
		private final UserDefAddTran screen;

		DateFieldClickListener(UserDefAddTran screen) {
			this.screen = screen;
		}

		public void onClick(View v) {
			screen.pickDate();
		}
	}

	static class ChangeDateClickListener implements View.OnClickListener {
		private final UserDefAddTran screen;

		ChangeDateClickListener(UserDefAddTran screen) {
			this.screen = screen;
		}

		public void onClick(View v) {
			screen.pickDate();
		}
	}

	/**
	 * Adds the transaction to the head (LCODEPB_UDATRAN) under the next serial of that head, then
	 * goes back to the head's transactions.
	 */
	static class SaveClickListener implements View.OnClickListener {
		private final UserDefAddTran screen;

		SaveClickListener(UserDefAddTran screen) {
			this.screen = screen;
		}

		public void onClick(View v) {
			try {
				// BigDecimal throws NumberFormatException on an empty or non-numeric amount.
				// toPlainString stores "1E+3" as "1000" rather than in exponent form.
				String amount = new BigDecimal(amountField.getText().toString().trim()).toPlainString();
				// The amount and the date are both parsed before the database is opened, so a
				// validation error returns before openToWrite and nothing is left open.
				String tranDate = UserDefAddAcc.storedDate(dateField.getText().toString());
				dbHelper.openToWrite();
				Cursor cursor = dbHelper.getsqLiteDatabase().rawQuery(
						"SELECT MAX(UDAT_SL) FROM LCODEPB_UDATRAN WHERE UDAT_USERID=? AND UDAT_UDA_ACNUM=?",
						new String[] { ApplicationReference.userId, headCode });
				// The serial is one past the highest already stored for this user and head, e.g. 7
				// when the current maximum is 6. Serials are counted per head, not across the
				// whole table.
				long serial = (cursor.moveToFirst() ? cursor.getLong(0) : 0) + 1;
				cursor.close();
				ContentValues values = new ContentValues();
				// The row carries its table name under TNAME alongside the column values, and the
				// whole set is handed to dbHelper.insert.
				values.put("TNAME", "LCODEPB_UDATRAN");
				values.put("UDAT_USERID", ApplicationReference.userId);
				values.put("UDAT_UDA_ACNUM", headCode);
				values.put("UDAT_SL", serial);
				values.put("UDAT_TRANDT", tranDate);
				values.put("UDAT_TRANAMT", amount);
				// Spinner position 0 is stored as "D" and any other position as "C". This holds
				// only while every label array lists Debit first and Credit second.
				values.put("UDAT_DRCR", tranTypeSpinner.getSelectedItemPosition() == 0 ? "D" : "C");
				values.put("UDAT_REMARKS", remarksField.getText().toString().trim());
				dbHelper.insert(values);
				dbHelper.close();
			} catch (NumberFormatException e) {
				amountField.setError(screen.getString(R.string.amount_invalid));
				return;
			} catch (ParseException e) {
				dateField.setError(screen.getString(R.string.date_invalid));
				return;
			}
			// This is reached only after a successful insert.
			screen.onBackPressed();
		}
	}

	static class CancelClickListener implements View.OnClickListener {
		private final UserDefAddTran screen;

		CancelClickListener(UserDefAddTran screen) {
			this.screen = screen;
		}

		public void onClick(View v) {
			screen.resetForm();
		}
	}

	static class TranTypeAdapter extends LanguageOptionAdapter {
		TranTypeAdapter(UserDefAddTran screen, UserDefAddTran activity) {
			// All twelve label arrays keep the order D then C, which the position-to-code mapping
			// in SaveClickListener depends on. The activity is passed to LanguageOptionAdapter
			// together with these arrays.
			super(activity, new String[][] { debitCreditLabelsLatin, debitCreditLabelsHindi, debitCreditLabelsKannada,
					debitCreditLabelsTamil, debitCreditLabelsTelugu, debitCreditLabelsMarathi, debitCreditLabelsMalayalam,
					debitCreditLabelsAssamese, debitCreditLabelsBengali, debitCreditLabelsGujarati,
					debitCreditLabelsOriya, debitCreditLabelsPunjabi });
		}
	}
}
