package com.cyrefen.mobilebank.account;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.mobile.cbiepassbook.R;
import com.cyrefen.helper.AccountInputHelper;
import com.cyrefen.mobilebank.database.DatabaseHelper;
import com.util.DateFormatter;
import app.core.common.session.AppSession;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

public class UserDefAddTran extends ActionBarActivity {
	Typeface typeface;
	public static final int DEFAULT_ROWS = 5;
	static ContentValues contentValues = new ContentValues();
	static DatabaseHelper dbHelper;
	public Activity activity;
	public static final int DISPLAY_SHOW_CUSTOM = 0x0010;
	public Context context;
	AccountInputHelper helper;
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
	static final String debitCreditLabelsBengali[] = { "D - ডেবিট",
			"C - ক্ৰেডিট" };
	static final String debitCreditLabelsBengaliAlt[] = { "D - ডেবিট",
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

	public static String headCode = "";

	/**
	 * Puts the form back to today's date in dd-MM-yyyy, the first transaction type, and empty
	 * amount and remarks.
	 */
	public void resetForm() {
		dateField.setText(DateFormatter.currentDate("dd-MM-yyyy"));
		tranTypeSpinner.setSelection(0);
		amountField.setText("");
		remarksField.setText("");
	}

	/**
	 * Back always reopens the transaction list for the same head code and finishes this screen, so
	 * the two screens do not stack.
	 */
	@Override
	public void onBackPressed() {
			Intent i = new Intent(context, UserDefViewTran.class);
			i.putExtra("HEAD_CODE", headCode);
			startActivity(i);
			finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		try {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.userdef_add_tran);
			context = getApplicationContext();
			dbHelper = new DatabaseHelper(context);
			activity = this;
			getSupportActionBar()
					.setDisplayOptions(DISPLAY_SHOW_CUSTOM);
			getSupportActionBar().setCustomView(R.layout.header_layout);

			typeSpinner = (Spinner) findViewById(R.id.txtTranType);
			TranTypeAdapter adapter = new TranTypeAdapter(this, this);
			typeSpinner.setAdapter(adapter);

			// Needs a HEAD_CODE extra; with no extras the call throws, the catch below swallows
			// it, and the later setup lines are skipped.
			headCode = this.getIntent().getExtras().getString("HEAD_CODE");
			dateField = (EditText) findViewById(R.id.txtTranDate);
			amountField = (EditText) findViewById(R.id.txtTranAmt);
			tranTypeSpinner = (Spinner) findViewById(R.id.txtTranType);
			remarksField = (EditText) findViewById(R.id.txtTranRemarks);
			dateField.setText(DateFormatter.currentDate("dd-MM-yyyy"));

			// Maps the D and C choices to the codes "0" and "1".
			tranCodeMap.put("D", "0");
			tranCodeMap.put("C", "1");

			TextView textHeader = (TextView) findViewById(R.id.title);
			TextView textDate = (TextView) findViewById(R.id.TextView02);
			TextView textAmount = (TextView) findViewById(R.id.TextView03);
			TextView textTranType = (TextView) findViewById(R.id.TextView04);
			TextView textRemarks = (TextView) findViewById(R.id.TextView05);
			Button saveButton = (Button) findViewById(R.id.btnSave);
			Button cancelButton = (Button) findViewById(R.id.btnCancel);
			textHeader.setTypeface(AppSession.appTypeface);
			textDate.setTypeface(AppSession.appTypeface);
			textAmount.setTypeface(AppSession.appTypeface);
			textTranType.setTypeface(AppSession.appTypeface);
			textRemarks.setTypeface(AppSession.appTypeface);
			saveButton.setTypeface(AppSession.appTypeface);
			cancelButton.setTypeface(AppSession.appTypeface);

			ImageButton gobackbtn = (ImageButton) findViewById(R.id.gobackbtn);

			gobackbtn.setOnClickListener(new AddTranGoBackListener(this));

			dateField.setOnClickListener(new DateFieldClickListener(this));

			changeDateButton = (ImageButton) findViewById(R.id.btnChangeDate);
			changeDateButton.setOnClickListener(new ChangeDateClickListener(this));

			Button save = (Button) findViewById(R.id.btnSave);
			save.setOnClickListener(new SaveClickListener(this));

			Button cancel = (Button) findViewById(R.id.btnCancel);
			cancel.setOnClickListener(new CancelClickListener(this));

			// Keeps the keyboard hidden when the form opens, since the date field opens a picker
			// instead of taking typed input.
			getWindow().setSoftInputMode(
					WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

		} catch (Exception e) {
			System.out.println(e.getMessage());

		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Finishes only when user id, mobile number, customer id and session token are all null or
		// empty.
		if ((AppSession.userId == null || AppSession.userId.equalsIgnoreCase(""))
				&& (AppSession.mobileNumber == null || AppSession.mobileNumber.equalsIgnoreCase(""))
				&& (AppSession.customerId == null || AppSession.customerId.equalsIgnoreCase(""))
				&& (AppSession.sessionToken == null || AppSession.sessionToken.equalsIgnoreCase(""))) {
			finish();
		}

	}

}
