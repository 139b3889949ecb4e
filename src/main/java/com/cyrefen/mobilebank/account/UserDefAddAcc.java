/*
 * Form that adds one user-defined ledger head for the current user id, with opening date, opening
 * balance, debit or credit type, currency and remarks. onCreate stores the widgets in static
 * fields, fills the date with today as dd-MM-yyyy and attaches static nested listeners that read
 * those fields and call back into the screen. Save checks that a head was typed, normalizes the
 * balance with BigDecimal, converts the date to yyyyMMdd through storedDate and inserts one
 * LCODEPB_UDA row, showing each failure as an error on the matching field. A successful save and
 * the back key both open Ledger and finish this screen. Cancel only clears the fields, and
 * onResume closes the screen when no session data is set.
 */
package com.cyrefen.mobilebank.account;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import android.view.WindowManager.LayoutParams;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.mobile.cbiepassbook.common.DateTimeUtil;
import com.mobile.cbiepassbook.LanguageOptionAdapter;
import com.mobile.cbiepassbook.R;
import com.cyrefen.adapter.AccountInputHelper;
import com.mobile.cbiepassbook.db.DBHandler;
import com.mobile.cbiepassbook.ApplicationReference;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

public class UserDefAddAcc extends AppCompatActivity {

	public ProgressDialog progressDialog;
	static Spinner currencySpinner;

	private Spinner balanceTypeDropdown;
	public Context appContext;
	Typeface typeface;
	/**
	 * Position 0 is D and position 1 is C in every language's array; Save turns position 0 into
	 * "D" and any other position into "C".
	 */
	final static String[] debitCreditOptions = {
		"D - Debit", "C - Credit"
	};
	final static String[] debitCreditOptionsHindi = {
		"D - \u0928\u093e\u092e\u0947", "C - \u091c\u092e\u093e"
	};
	final static String[] debitCreditOptionsKannada = {
		"D - \u0ca1\u0cc6\u0cac\u0cbf\u0c9f\u0ccd", "C - \u0c95\u0ccd\u0cb0\u0cc6\u0ca1\u0cbf\u0c9f\u0ccd"
	};

	final static String[] debitCreditOptionsTamil = {
		"D - \u0b9f\u0bc6\u0baa\u0bbf\u0b9f\u0bcd", "C - \u0b95\u0b9f\u0ba9\u0bcd"
	};

	final static String[] debitCreditOptionsTelugu = {
		"D - \u0c21\u0c46\u0c2c\u0c3f\u0c1f\u0c4d", "C - \u0c15\u0c4d\u0c30\u0c46\u0c21\u0c3f\u0c1f\u0c4d"
	};

	final static String[] debitCreditOptionsMarathi = {
		"D - \u0921\u0947\u092c\u093f\u091f", "C - \u0915\u094d\u0930\u0947\u0921\u093f\u091f"
	};

	final static String[] debitCreditOptionsMalayalam = {
		"D - \u0d21\u0d46\u0d2c\u0d3f\u0d31\u0d4d\u0d31\u0d4d",  "C - \u0d15\u0d4d\u0d30\u0d46\u0d21\u0d3f\u0d31\u0d4d\u0d31\u0d4d\u200c"
	};

	final static String[] debitCreditOptionsAssamese = {
		"D - \u09a1\u09c7\u09ac\u09bf\u099f", "C - \u0995\u09cd\u09f0\u09c7\u09a1\u09bf\u099f"
	};

	final static String[] debitCreditOptionsBengali = {
		"D - \u09a1\u09c7\u09ac\u09bf\u099f", "C - \u0995\u09cd\u09b0\u09c7\u09a1\u09bf\u099f"
	};  

	final static String[] debitCreditOptionsGujarati = {
		"D - \u0a89\u0aa7\u0abe\u0ab0", "C - \u0a9c\u0aae\u0abe"
	};

	final static String[] debitCreditOptionsOriya = {
		"D - \u0b21\u0b47\u0b2c\u0b3f\u0b1f\u0b4d\u200d",  "C - \u0b15\u0b4d\u0b30\u0b47\u0b21\u0b3f\u0b1f\u0b4d\u200d"
	};

	final static String[] debitCreditOptionsPunjabi = {
		"D - \u0a21\u0a47\u0a2c\u0a3f\u0a1f ", "C - \u0a15\u0a4d\u0a30\u0a47\u0a21\u0a3f\u0a1f"
	};
	/**
	 * Balance type code to position, matching the D-then-C order of the arrays.
	 */
	HashMap debitCreditCodeMap = new HashMap();
	/**
	 * Only INR is mapped, at position 0.
	 */
	HashMap currencyCodeMap = new HashMap();
	Button actionButton;
	/**
	 * Taken once when the screen object is created, so each picker opens on that day rather than
	 * on the date in the field; the month is 0-based, as Calendar gives it.
	 */
	final Calendar calendar = Calendar.getInstance();
	int year = calendar.get(Calendar.YEAR);
	int month = calendar.get(Calendar.MONTH);
	int day = calendar.get(Calendar.DAY_OF_MONTH);

	public void clearForm() {

		// The date is cleared rather than reset to today, so a save after Cancel gets a date error
		// until a date is picked; the currency spinner is left as it is.
		UserDefAddAcc.accountHeadField.setText("");
		UserDefAddAcc.openDateField.setText("");
		// Position 0 is the debit choice.
		UserDefAddAcc.balanceTypeSpinner.setSelection(0);
		UserDefAddAcc.openBalanceField.setText("");
		UserDefAddAcc.remarksField.setText("");

	}

	static ContentValues formValues = new ContentValues();
	/**
	 * Static so the static listeners can read them; onCreate assigns them before any click can
	 * arrive.
	 */
	static EditText accountHeadField, openDateField, openBalanceField,

			remarksField;

	static Spinner balanceTypeSpinner;

	static ArrayList accountRows;

	AccountInputHelper accountInputHelper;
	static DBHandler dbHelper;
	static ImageButton changeDateButton;

	public Activity activity;

	@Override
	public void onBackPressed() {
		// Always goes to Ledger, whichever screen opened this one.
		Intent appIntent = new Intent(appContext, Ledger.class);
		startActivity(appIntent);
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.userdef_add_acc);
			appContext = getApplicationContext();
			// Kept in the static field that the save listener writes through.
			dbHelper = new DBHandler(appContext);
			activity = this;
			balanceTypeDropdown = (Spinner) findViewById(R.id.txtBalType);
			BalanceTypeAdapter balancetypeadapter = new BalanceTypeAdapter(this, activity);
			balanceTypeDropdown.setAdapter(balancetypeadapter);
			getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
			getSupportActionBar().setCustomView(R.layout.header_layout);


			accountHeadField = (EditText) findViewById(R.id.txtAccountHead);
			openDateField = (EditText) findViewById(R.id.txtOpenDate);
			openBalanceField = (EditText) findViewById(R.id.txtOpenBal);
			// Same view as balanceTypeDropdown; the save listener reads the balance type from this
			// field.
			balanceTypeSpinner = (Spinner) findViewById(R.id.txtBalType);
			remarksField = (EditText) findViewById(R.id.txtRemarks);
			currencySpinner = (Spinner) findViewById(R.id.txtCurrCode);
			// Defaults to today in dd-MM-yyyy, the pattern that storedDate parses.
			openDateField.setText(DateTimeUtil.getCurrDateOnly("dd-MM-yyyy"));

			debitCreditCodeMap.put("D", "0");
			debitCreditCodeMap.put("C", "1");
			currencyCodeMap.put("INR", "0");

			TextView txtTitle = (TextView) findViewById(R.id.title);
			TextView textView01 = (TextView) findViewById(R.id.TextView01);
			TextView textView02 = (TextView) findViewById(R.id.TextView02);
			TextView textView03 = (TextView) findViewById(R.id.TextView03);
			TextView textView04 = (TextView) findViewById(R.id.TextView04);
			TextView textView05 = (TextView) findViewById(R.id.TextView05);
			TextView textView08 = (TextView) findViewById(R.id.TextView08);
			Button btnSave1 = (Button) findViewById(R.id.btnSave);
			Button btnCancel = (Button) findViewById(R.id.btnCancel);
			txtTitle.setTypeface(ApplicationReference.font1);
			textView01.setTypeface(ApplicationReference.font1);
			textView02.setTypeface(ApplicationReference.font1);
			textView03.setTypeface(ApplicationReference.font1);
			textView04.setTypeface(ApplicationReference.font1);
			textView05.setTypeface(ApplicationReference.font1);
			textView08.setTypeface(ApplicationReference.font1);
			btnSave1.setTypeface(ApplicationReference.font1);	
			btnCancel.setTypeface(ApplicationReference.font1);

			final ImageButton goBackButton = (ImageButton)findViewById(R.id.gobackbtn);
			goBackButton.setOnClickListener(new ToolbarBackListener(this));
			accountHeadField.addTextChangedListener(new AccountHeadWatcher(this));

			// Tapping the date field and tapping the calendar button both open the same picker.
			openDateField.setOnClickListener(new OpenDateClickListener(this));
			changeDateButton = (ImageButton) findViewById(R.id.btnChangeDate);
			changeDateButton.setOnClickListener(new ChangeDateClickListener(this));
			Button btnSave = (Button) findViewById(R.id.btnSave);
			btnSave.setOnClickListener(new SaveAccountListener(this));
			Button btnCancel1 = (Button) findViewById(R.id.btnCancel);
			btnCancel1.setOnClickListener(new CancelAccountListener(this));


			// Keeps the soft keyboard closed when the form opens.
			this.getWindow().setSoftInputMode(
				LayoutParams.SOFT_INPUT_STATE_HIDDEN);


		}
		catch (Exception ex) {

			System.out.println(ex.getMessage());
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// close the screen when no session data is present
		if ((ApplicationReference.userId == null || ApplicationReference.userId
				.equalsIgnoreCase(""))
			&& (ApplicationReference.userName == null || ApplicationReference.userName
				.equalsIgnoreCase(""))
			&& (ApplicationReference.userRole == null || ApplicationReference.userRole
				.equalsIgnoreCase(""))
			&& (ApplicationReference.userType == null || ApplicationReference.userType
				.equalsIgnoreCase(""))) {
			// Reached only when all four session values are null or empty; any one non-empty value
			// keeps the screen open.
			finish();

		}
	}

	/** Opens a date picker whose choice is written, as dd-MM-yyyy, into the opening date. */
	void pickDate() {
		new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
			public void onDateSet(DatePicker view, int y, int m, int d) {
				// m is 0-based, so one is added; d=5 and m=2 give "05-03-" followed by the
				// four-digit year.
				openDateField.setText(String.format("%02d-%02d-%04d", d, m + 1, y));
			}
		}, year, month, day).show();
	}

	/** A dd-MM-yyyy date as the yyyyMMdd the tables keep. */
	static String storedDate(String shown) throws ParseException {
		// Parses with SimpleDateFormat's default lenient mode, so an out-of-range day such as 32
		// rolls into the next month instead of failing. Text that cannot be parsed throws
		// ParseException, which Save shows as a date error. For example, 05-03-YYYY becomes
		// YYYY0305.
		return new SimpleDateFormat("yyyyMMdd").format(new SimpleDateFormat("dd-MM-yyyy").parse(shown));
	}

	static class ToolbarBackListener implements View.OnClickListener {
		private final UserDefAddAcc screen;

		ToolbarBackListener(UserDefAddAcc screen) {
			this.screen = screen;
		}

		public void onClick(View v) {
			// Same as the back key: opens Ledger and finishes this screen.
			screen.onBackPressed();
		}
	}

	/** Typing a head clears the error shown for a missing one. */
	static class AccountHeadWatcher implements TextWatcher {
		AccountHeadWatcher(UserDefAddAcc screen) {
		}

		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		public void afterTextChanged(Editable s) {
			// Drops the error that Save sets when the head is empty.
			accountHeadField.setError(null);
		}
	}

	static class OpenDateClickListener implements View.OnClickListener {
		private final UserDefAddAcc screen;

		OpenDateClickListener(UserDefAddAcc screen) {
			this.screen = screen;
		}

		public void onClick(View v) {
			// Opens the picker preset to the day the screen was created.
			screen.pickDate();
		}
	}

	static class ChangeDateClickListener implements View.OnClickListener {
		private final UserDefAddAcc screen;

		ChangeDateClickListener(UserDefAddAcc screen) {
			this.screen = screen;
		}

		public void onClick(View v) {
			screen.pickDate();
		}
	}

	/**
	 * Adds the ledger head for the user (LCODEPB_UDA) with its opening date, balance and type;
	 * the closing balance starts equal to the opening one. Then back to the ledger.
	 */
	static class SaveAccountListener implements View.OnClickListener {
		private final UserDefAddAcc screen;

		SaveAccountListener(UserDefAddAcc screen) {
			this.screen = screen;
		}

		public void onClick(View v) {
			String head = accountHeadField.getText().toString().trim();
			String balance = openBalanceField.getText().toString().trim();
			// An empty head stops here, before any parsing or database work.
			if (head.equals("")) {
				accountHeadField.setError(screen.getString(R.string.ledger_head_missing));
				return;
			}
			try {
				// An empty balance counts as zero, and text such as 12a makes BigDecimal throw
				// NumberFormatException; toPlainString writes no exponent, so 1E+3 is stored as
				// 1000.
				balance = new BigDecimal(balance.equals("") ? "0" : balance).toPlainString();
				ContentValues values = new ContentValues();
				values.put("TNAME", "LCODEPB_UDA");
				values.put("UDA_USERID", ApplicationReference.userId);
				values.put("UDA_UDA_ACNUM", head);
				// With no selection, the currency falls back to INR.
				values.put("UDA_CURRCODE", currencySpinner.getSelectedItem() == null ? "INR" : currencySpinner.getSelectedItem().toString());
				// The date is converted before the insert, so a bad date writes nothing.
				values.put("UDA_ACOPDT", storedDate(openDateField.getText().toString()));
				values.put("UDA_OPBAL", balance);
				values.put("UDA_DRCR", balanceTypeSpinner.getSelectedItemPosition() == 0 ? "D" : "C");
				// A new head starts with its closing balance equal to its opening balance.
				values.put("UDA_CLSBAL", balance);
				values.put("UDA_REMARKS", remarksField.getText().toString().trim());
				dbHelper.openToWrite();
				long row = dbHelper.insert(values);
				dbHelper.close();
				// A -1 from insert is read as a head that already exists, and the form stays open.
				if (row == -1) {
					accountHeadField.setError(screen.getString(R.string.ledger_head_exists));
					return;
				}
			} catch (NumberFormatException e) {
				openBalanceField.setError(screen.getString(R.string.amount_invalid));
				return;
			} catch (ParseException e) {
				openDateField.setError(screen.getString(R.string.date_invalid));
				return;
			}
			// Reached only after a successful insert.
			screen.onBackPressed();
		}
	}

	static class CancelAccountListener implements View.OnClickListener {
		private final UserDefAddAcc screen;

		CancelAccountListener(UserDefAddAcc screen) {
			this.screen = screen;
		}

		public void onClick(View v) {
			// Clears the fields and stays on the form.
			screen.clearForm();
		}
	}

	static class BalanceTypeAdapter extends LanguageOptionAdapter {
		BalanceTypeAdapter(UserDefAddAcc screen, Activity activity) {
			// Twelve arrays in the same language order as SettingMain's languageCodeMap, English
			// first.
			super(activity, new String[][] { debitCreditOptions, debitCreditOptionsHindi, debitCreditOptionsKannada,
					debitCreditOptionsTamil, debitCreditOptionsTelugu, debitCreditOptionsMarathi,
					debitCreditOptionsMalayalam, debitCreditOptionsAssamese, debitCreditOptionsBengali,
					debitCreditOptionsGujarati, debitCreditOptionsOriya, debitCreditOptionsPunjabi });
		}
	}
}
