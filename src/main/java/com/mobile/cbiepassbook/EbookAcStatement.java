/*
 * Screen for requesting an account statement by e-mail: the user picks an account, a period (one,
 * two or three months, or custom dates), and whether to include their own transaction notes, and
 * the screen builds a request from these choices. onCreate binds the widgets into static fields
 * and pre-fills them: yesterday and today on the date buttons, the account when the customer has
 * exactly one, and the e-mail from the local table or else from a CUSTDET request. The period
 * dialog sets periodCode, and the date buttons set pickerMode before opening a picker whose
 * listener checks the range. On submit, generateReport turns periodCode into ddMMyyyy dates,
 * optionally loads notes into udaDetails, and sends REPORT, whose fields process_submit fills.
 */
package com.mobile.cbiepassbook;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalnolin.AccountSelectDialog;
import com.mobile.cbiepassbook.common.CommonActivity;
import com.mobile.cbiepassbook.common.DateTimeUtil;
import com.mobile.cbiepassbook.common.ValueTransferDetailBean;
import com.mobile.cbiepassbook.db.DBHandler;

import org.json.simple.JSONObject;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Objects;

public class EbookAcStatement extends CommonActivity {

	/**
	 * Widgets are held in static fields assigned in onCreate, so every method and listener here
	 * reads them directly rather than looking them up again.
	 */
	public static TextView labelTop;
	public static TextView labelSecond;
	public static TextView labelFourth;
	public static TextView labelThird;
	public static TextView labelFifth;
	public static TextView labelSixth;
	public static TextView labelSeventh;
	public static Button accountButton;
	public static CustomEditText emailField;
	public static Button periodButton;
	public static Button formatButton;
	public static Button fromDateButton;
	public static Button uptoDateButton;
	public static CheckBox includeNotesCheckBox;
	public static LinearLayout customFromLayout;
	public static LinearLayout customUptoLayout;
	public static Button submitButton;
	public static Button emailLinkButton;
	public Activity activity;
	public Context context;
	/**
	 * Which date button opened the picker: 1 for From, 2 for Upto. Each button's click handler
	 * sets it before showDialog, and dateSetListener switches on it.
	 */
	public int pickerMode = 0;
	public DatePickerDialog datePickerDialog = null;
	/**
	 * Initial picker positions set in onCreate; months are zero-based as Calendar returns them, so
	 * January is 0.
	 */
	public int fromYear;
	public int fromMonth;
	public int fromDay;
	public int uptoYear;
	public int uptoMonth;
	public int uptoDay;
	/**
	 * Last date accepted by the picker, with the month one-based (monthOfYear + 1).
	 */
	public int pickedDay;
	public int pickedMonth;
	public int pickedYear;
	public String accountNumber = "";
	public String periodCode = "";
	public String email = "";
	public String reportFormat = "";
	/**
	 * Statement bounds as eight-digit ddMMyyyy strings, filled by computeDateRange and sent as
	 * FROM_DATE and UPTO_DATE.
	 */
	public String fromDate = "";
	public String uptoDate = "";
	/**
	 * Note rows sent as XML in STMT_UDA_DTL; replaced when notes are requested and cleared
	 * otherwise.
	 */
	public ValueTransferDetailBean udaDetails = new ValueTransferDetailBean();
	public ArrayList rows;
	public boolean dialogShown = false;
	public DBHandler dbHelper;
	/**
	 * Applies a picked date to the From or Upto button only if the range stays ordered; otherwise
	 * it shows a toast and leaves the button unchanged.
	 */
	public DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {

		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
			switch (EbookAcStatement.this.pickerMode) {
			case 1: {
				// The picked parts are joined unpadded (e.g. day 7, month index 2 gives "7-3-"
				// plus the year), and lenient dd-MM-yyyy parsing still accepts that, so it can be
				// compared with the padded button text.
				final SimpleDateFormat parser = new SimpleDateFormat("dd-MM-yyyy");
				try {
					final Date opDate = parser.parse(dayOfMonth + "-" + (monthOfYear + 1) + "-" + Integer.toString(year));
					Date toDate = parser.parse(String.valueOf(uptoDateButton.getText()));
					// Arguments are (upto, new from): the date is rejected when the new From is
					// one or more whole days after Upto.
					if ((isRangeValid(toDate, opDate))) {
						EbookAcStatement.this.pickedYear = year;
						EbookAcStatement.this.pickedMonth = (monthOfYear + 1);
						EbookAcStatement.this.pickedDay = dayOfMonth;
						// Day and month are zero-padded so the button text stays in dd-MM-yyyy,
						// which computeDateRange later strips of dashes.
						String day = String.format("%02d", pickedDay);
						String month = String.format("%02d", pickedMonth);
						EbookAcStatement.fromDateButton.setText(day + "-" + month + "-" + Integer.toString(pickedYear));
					} else {
						Toast.makeText(EbookAcStatement.this.activity, "From Date cannot be greater than Upto Date", Toast.LENGTH_SHORT).show();
					}
				} catch (final ParseException e) {
				}
				break;
			}
			case 2: {
				final SimpleDateFormat parser = new SimpleDateFormat("dd-MM-yyyy");
				try {
					final Date fromDate = parser.parse(String.valueOf(fromDateButton.getText()));
					final Date opDate = parser.parse(dayOfMonth + "-" + (monthOfYear + 1) + "-" + Integer.toString(year));
					// Arguments are (new upto, from): rejected when From is one or more whole days
					// after the new Upto, so equal dates are allowed.
					if ((isRangeValid(opDate, fromDate))) {
						EbookAcStatement.this.pickedYear = year;
						EbookAcStatement.this.pickedMonth = (monthOfYear + 1);
						EbookAcStatement.this.pickedDay = dayOfMonth;
						String day = String.format("%02d", pickedDay);
						String month = String.format("%02d", pickedMonth);
						EbookAcStatement.uptoDateButton.setText(day + "-" + month + "-" + Integer.toString(pickedYear));
					} else {
						Toast.makeText(EbookAcStatement.this.activity, "Upto Date cannot be less than From Date", Toast.LENGTH_SHORT).show();
					}
				} catch (final ParseException e) {
				}
				break;
			}
			default:
			}
		}
	};

	/**
	 * Normalises a d-M-yyyy string into "dd-MM-yyyy-MMM" by parsing once and formatting each part,
	 * e.g. "7-3-" plus a year becomes "07-03-" plus that year plus "-Mar" in an English locale.
	 * onCreate keeps the first three parts. On a parse failure every part stays empty and the
	 * result is just three dashes.
	 */
	public String splitDateParts(String dateStr) {
		String day = "";
		String month = "";
		String year = "";
		String monthName = "";
		try {
			final Date tempDate = new SimpleDateFormat("dd-MM-yyyy").parse(dateStr);
			day = new SimpleDateFormat("dd").format(tempDate);
			month = new SimpleDateFormat("MM").format(tempDate);
			year = new SimpleDateFormat("yyyy").format(tempDate);
			monthName = new SimpleDateFormat("MMM").format(tempDate);
		} catch (ParseException e) {
		}
		return day + "-" + month + "-" + year + "-" + monthName;
	}

	/**
	 * Runs from the submit button after validation. It fixes fromDate and uptoDate first, because
	 * both the note query and the REPORT request read them.
	 */
	public void generateReport() {
		computeDateRange();
		if (includeNotesCheckBox.isChecked()) {
			// A fresh bean is created for each submit so rows from an earlier submit are not
			// carried over.
			this.udaDetails = new ValueTransferDetailBean();
			String query = "SELECT TRAN_UDAN_DATE,TRAN_UDAN_CBSREFNUM,TRAN_UDAN_HEAD_CODE,TRAN_UDAN_NOTE  FROM LCODEPB_TRAN_UDANOTE WHERE TRAN_UDAN_ACNUM ='" + accountNumber + "'";
			// When either bound is empty, for example when no period branch set them, the query
			// covers all notes for the account with no date filter.
			if (!fromDate.equalsIgnoreCase("") && !uptoDate.equalsIgnoreCase("")) {
				DateFormat formatter = new SimpleDateFormat("ddMMyyyy");
				// Notes are stored with yyyyMMdd dates, where text order matches date order, so
				// converting the ddMMyyyy bounds lets BETWEEN compare them as strings; e.g.
				// "07032021" becomes "20210307".
				DateFormat outputFormatter = new SimpleDateFormat("yyyyMMdd");
				try {
					Date fromDateVal = formatter.parse(this.fromDate);
					Date uptoDateVal = formatter.parse(this.uptoDate);
					String dateFrom = outputFormatter.format(fromDateVal);
					String dateUpto = outputFormatter.format(uptoDateVal);
					query += " AND TRAN_UDAN_DATE BETWEEN '" + dateFrom + "' AND '" + dateUpto + "'";
				} catch (ParseException e) {
				}
			}
			// dbHelper is normally created in onCreate; this fallback covers the case where it is
			// still null.
			if (dbHelper == null) {
				dbHelper = new DBHandler(context);
			}
			dbHelper.openToRead();
			rows = dbHelper.executeSelect(query);
			dbHelper.close();
			this.udaDetails.setColumn(0, "TRAN_UDAN_DATE");
			this.udaDetails.setColumn(1, "TRAN_UDAN_CBSREFNUM");
			this.udaDetails.setColumn(2, "TRAN_UDAN_HEAD_CODE");
			this.udaDetails.setColumn(3, "TRAN_UDAN_NOTE");
			// rowNum advances with i, so each addRow is followed by filling that same new row's
			// four columns in the order the columns were declared above.
			int rowNum = 0;
			for (int i = 0; i < rows.size(); i++) {
				this.udaDetails.addRow();
				this.udaDetails.setValue(rowNum, 0, ((ContentValues) rows.get(i)).getAsString("TRAN_UDAN_DATE"));
				this.udaDetails.setValue(rowNum, 1, ((ContentValues) rows.get(i)).getAsString("TRAN_UDAN_CBSREFNUM"));
				this.udaDetails.setValue(rowNum, 2, ((ContentValues) rows.get(i)).getAsString("TRAN_UDAN_HEAD_CODE"));
				this.udaDetails.setValue(rowNum, 3, ((ContentValues) rows.get(i)).getAsString("TRAN_UDAN_NOTE"));
				rowNum++;
			}
		} else if (this.udaDetails != null) {
			// Without notes, the existing bean is emptied so STMT_UDA_DTL carries no note rows.
			this.udaDetails.clear();
		}
		sendRequest("REPORT");
	}

	/**
	 * Sets fromDate and uptoDate as ddMMyyyy strings from periodCode. The preset periods end today
	 * and go back one, two or three calendar months. CUSTOM takes the two date buttons. Any other
	 * code leaves both fields as they were.
	 */
	public void computeDateRange() {
		if (this.periodCode.equalsIgnoreCase("ONE")) {
			String currentdate = DateTimeUtil.getCurrDateOnly("ddMMyyyy");
			DateFormat formatter = new SimpleDateFormat("ddMMyyyy");
			Calendar calendar = Calendar.getInstance();
			try {
				// Re-parsing today's date through ddMMyyyy leaves the calendar at midnight of
				// today; if parsing fails the calendar keeps the current instant, which formats to
				// the same day.
				calendar.setTime(formatter.parse(currentdate));
			} catch (Exception e) {
			}
			DateFormat formatter1 = new SimpleDateFormat("ddMMyyyy");
			this.uptoDate = formatter1.format(calendar.getTime());
			// Calendar.add clamps the day to the target month's length, so the 31st going back
			// into a 30-day month lands on the 30th.
			calendar.add(Calendar.MONTH, -1);
			this.fromDate = formatter1.format(calendar.getTime());
		} else if (this.periodCode.equalsIgnoreCase("TWO")) {
			String currentdate = DateTimeUtil.getCurrDateOnly("ddMMyyyy");
			DateFormat formatter = new SimpleDateFormat("ddMMyyyy");
			Calendar calendar = Calendar.getInstance();
			try {
				calendar.setTime(formatter.parse(currentdate));
			} catch (Exception e) {
			}
			DateFormat formatter1 = new SimpleDateFormat("ddMMyyyy");
			this.uptoDate = formatter1.format(calendar.getTime());
			calendar.add(Calendar.MONTH, -2);
			this.fromDate = formatter1.format(calendar.getTime());
		} else if (this.periodCode.equalsIgnoreCase("THREE")) {
			String currentdate = DateTimeUtil.getCurrDateOnly("ddMMyyyy");
			DateFormat formatter = new SimpleDateFormat("ddMMyyyy");
			Calendar calendar = Calendar.getInstance();
			try {
				calendar.setTime(formatter.parse(currentdate));
			} catch (Exception e) {
			}
			DateFormat formatter1 = new SimpleDateFormat("ddMMyyyy");
			this.uptoDate = formatter1.format(calendar.getTime());
			calendar.add(Calendar.MONTH, -3);
			this.fromDate = formatter1.format(calendar.getTime());
		} else if (this.periodCode.equalsIgnoreCase("CUSTOM")) {
			String part = "";
			// Removing the dashes from the dd-MM-yyyy button text gives ddMMyyyy, e.g.
			// "07-03-2021" becomes "07032021".
			String[] strArrFrom = fromDateButton.getText().toString().split("-");
			for (int i = 0; i <= strArrFrom.length - 1; i++) {
				part += strArrFrom[i];
			}
			this.fromDate = part;
			part = "";
			String[] strArrUpto = uptoDateButton.getText().toString().split("-");
			for (int i = 0; i <= strArrUpto.length - 1; i++) {
				part += strArrUpto[i];
			}
			this.uptoDate = part;
		}
	}

	/**
	 * Returns false only when second is a whole day or more after first. The millisecond
	 * difference is divided by 86,400,000 and truncated, so equal dates give 0 and return true,
	 * and second one day later gives 1 and returns false.
	 */
	public Boolean isRangeValid(Date first, Date second) {
		long diff = second.getTime() - first.getTime();
		long days = diff / (24 * 60 * 60 * 1000);
		if (days > 0) {
			return false;
		} else {
			return true;
		}
	}

	/**
	 * Fills the e-mail field from the local CUSTOMER row. If that value is null or blank, it falls
	 * back to a remote CUSTDET request, which responsehandler completes. If no row exists, it does
	 * nothing.
	 */
	public void loadCustomerEmail() {
		dbHelper.openToRead();
		rows = dbHelper.executeSelect("SELECT CUSTEMAIL FROM CUSTOMER WHERE CUSTID = '" + ApplicationReference.userId + "'");
		dbHelper.close();
		if (rows.size() > 0) {
			// Objects.toString maps a null column to "", so a missing e-mail takes the same path
			// as an empty one.
			email = Objects.toString(((ContentValues) rows.get(0)).getAsString("CUSTEMAIL"), "").trim();
			if (!email.isEmpty()) {
				emailField.setText(email);
			} else {
				sendRequest("CUSTDET");
			}
		}
	}

	/**
	 * Handles taps on the account button. With one account it fills the number directly. With
	 * several it opens AccountSelectDialog, and with none it does nothing.
	 */
	public void loadAccountNumber() {
		try {
			dbHelper.openToRead();
			rows = dbHelper.executeSelect("SELECT AC_BRN, AC_TYPE, AC_NO FROM ACCOUNT  WHERE CUSTID = '" + ApplicationReference.userId + "'");
			dbHelper.close();
			if (rows.size() == 1) {
				accountNumber = ((ContentValues) rows.get(0)).getAsString("AC_NO");
				accountButton.setText(accountNumber);
			} else if (rows.size() > 1) {
				final AccountSelectDialog accSelect = new AccountSelectDialog();
				accSelect.show(getFragmentManager(), "");
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Only the SELECTED_ACC token changes the chosen account; calls with any other token are
	 * ignored.
	 */
	public void onAccountSelected(String parentToken, String acno) {
		if (parentToken.equalsIgnoreCase("SELECTED_ACC")) {
			accountNumber = acno;
			accountButton.setText(accountNumber);
		}
	}

	/**
	 * Only REPORT and CUSTDET are forwarded to submitForm, compared case-insensitively; any other
	 * type is ignored.
	 */
	public void sendRequest(String type) {
		if (type.equalsIgnoreCase("REPORT")) {
			submitForm(type);
		} else if (type.equalsIgnoreCase("CUSTDET")) {
			submitForm(type);
		}
	}

	/**
	 * Called after dialog.show(), because the message view and buttons of an AlertDialog exist
	 * only once it is shown; the null checks skip any that are absent.
	 */
	public void styleDialogButtons(final androidx.appcompat.app.AlertDialog dialog) {
		TextView msgTextView = (TextView) dialog.findViewById(android.R.id.message);
		if (msgTextView != null) {
			msgTextView.setTypeface(ApplicationReference.font2);
			msgTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
		}
		TextView btnNeg = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
		if (btnNeg != null) {
			btnNeg.setTextColor(this.getResources().getColor(R.color.dialogButtonText));
			btnNeg.setTypeface(ApplicationReference.font3);
		}
	}

	@Override
	public JSONObject process_submit(String type, JSONObject map) {
		// Fields for the statement request. The account, dates and format come from this screen's
		// state, and MAIL_ID is read from the field at send time.
		if (type.equalsIgnoreCase("REPORT")) {
			map.put("EXECUTOR_TOKEN", type);
			map.put("MOBILE_NUMBER", ApplicationReference.MOBILE_NUMBER);
			map.put("CUSTOMER_ID", ApplicationReference.userId);
			map.put("ACCOUNT_NUM", this.accountNumber);
			map.put("FROM_DATE", this.fromDate);
			map.put("UPTO_DATE", this.uptoDate);
			map.put("MOBILE_PIN", ApplicationReference.mobilePin);
			map.put("MAIL_ID", String.valueOf(emailField.getText()));
			map.put("REFNUM", "");
			map.put("REPORT_FORMAT", this.reportFormat);
			// Both request flags follow the same checkbox, so notes and head codes are always
			// requested together.
			if(includeNotesCheckBox.isChecked()) {
				map.put("STMT_NOTE_REQ", "1");
				map.put("STMT_HEAD_REQ", "1");
			} else {
				map.put("STMT_NOTE_REQ", "0");
				map.put("STMT_HEAD_REQ", "0");
			}
			map.put("STMT_UDA_DTL", this.udaDetails.getXML());
			return map;
		} else if (type.equals("CUSTDET")) {
			map.put("EXECUTOR_TOKEN", type);
			map.put("MOBILE_NUMBER", ApplicationReference.MOBILE_NUMBER);
			map.put("CUSTOMER_ID", ApplicationReference.userId);
		}
		// For CUSTDET, and for any other type, the map is returned with whatever was added.
		return map;
	}

	@Override
	public void responsehandler(String actionId, final JSONObject response) {
		try {
			// A STATUS of "D" is handled before any action-specific branch, whatever actionId was.
			if (response.containsKey("STATUS") && response.get("STATUS").equals("D")) {
				showDeregisterApp(getErrorMessage(), dbHelper);
			} else if (actionId.equalsIgnoreCase("REPORT")) {
				if (isError()) {
					showAlertBox(getErrorMessage());
				} else if (response.containsKey("DISP_MSG")) {
					showAlertBoxClose(String.valueOf(response.get("DISP_MSG")));
				} else {
					showAlertBox("Unable to generate Statement,Please try again.");
				}
			} else if (actionId.equals("CUSTDET")) {
				if (isError()) {
					showAlertBox(getErrorMessage());
				} else {
					// The view is updated on the UI thread because responsehandler may not run on it.
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// If the response has no CustEMailID, the field keeps its previous
							// text; the branch prompt appears only when the field is still empty
							// afterwards.
							if (response.containsKey("CustEMailID")) {
								email = String.valueOf(response.get("CustEMailID"));
								emailField.setText(email);
							}
							if (emailField.getText().toString().isEmpty()) {
								showAlertBoxClose("Please contact your branch to register your e-mail ID.");
							}
						}
					});
				}
			}
		} catch (Exception e) {
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.activity = this;
		this.context = this;
		dbHelper = new DBHandler(context);
		// The From button starts at yesterday and the Upto button at today, and these values also
		// become the initial positions of the two pickers.
		final Calendar fromDateCal = Calendar.getInstance();
		fromDateCal.add(Calendar.DATE, -1);
		fromDateCal.getTime();
		fromDay = fromDateCal.get(Calendar.DATE);
		fromMonth = fromDateCal.get(Calendar.MONTH);
		fromYear = fromDateCal.get(Calendar.YEAR);
		final Calendar calendar = Calendar.getInstance();
		calendar.getTime();
		uptoDay = calendar.get(Calendar.DATE);
		uptoMonth = calendar.get(Calendar.MONTH);
		uptoYear = calendar.get(Calendar.YEAR);
		EbookAcStatement.labelTop = (TextView) this.findViewById(R.id.labelTop);
		EbookAcStatement.labelSecond = (TextView) this.findViewById(R.id.labelSecond);
		EbookAcStatement.labelThird = (TextView) this.findViewById(R.id.labelThird);
		EbookAcStatement.labelFourth = (TextView) this.findViewById(R.id.labelFourth);
		EbookAcStatement.labelFifth = (TextView) this.findViewById(R.id.labelFifth);
		EbookAcStatement.labelSixth = (TextView) this.findViewById(R.id.labelSixth);
		EbookAcStatement.labelSeventh = (TextView) this.findViewById(R.id.labelSeventh);
		EbookAcStatement.emailLinkButton = (Button) this.findViewById(R.id.emailLinkButton);
		EbookAcStatement.emailField = (CustomEditText) this.findViewById(R.id.emailField);
		// Removing the key listener stops typing in the e-mail field, so its text only comes from
		// the stored or fetched e-mail.
		EbookAcStatement.emailField.setKeyListener(null);
		EbookAcStatement.accountButton = (Button) this.findViewById(R.id.accountButton);
		EbookAcStatement.periodButton = (Button) this.findViewById(R.id.periodButton);
		EbookAcStatement.formatButton = (Button) this.findViewById(R.id.formatButton);
		EbookAcStatement.fromDateButton = (Button) this.findViewById(R.id.fromDateButton);
		EbookAcStatement.uptoDateButton = (Button) this.findViewById(R.id.uptoDateButton);
		EbookAcStatement.includeNotesCheckBox = (CheckBox) this.findViewById(R.id.includeNotesCheckBox);
		EbookAcStatement.customFromLayout = (LinearLayout) this.findViewById(R.id.customFromLayout);
		EbookAcStatement.customUptoLayout = (LinearLayout) this.findViewById(R.id.customUptoLayout);
		EbookAcStatement.submitButton = (Button) this.findViewById(R.id.submitButton);
		EbookAcStatement.customFromLayout.setVisibility(View.GONE);
		EbookAcStatement.customUptoLayout.setVisibility(View.GONE);
		EbookAcStatement.fromDateButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				EbookAcStatement.this.pickerMode = 1;
				EbookAcStatement.this.showDialog(998);
			}
		});
		EbookAcStatement.emailLinkButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				sendRequest("CUSTDET");
			}
		});
		EbookAcStatement.uptoDateButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				EbookAcStatement.this.pickerMode = 2;
				EbookAcStatement.this.showDialog(999);
			}
		});
		// Calendar months are zero-based, hence the +1. splitDateParts then pads day and month so
		// the button text is dd-MM-yyyy, which dateSetListener and computeDateRange parse.
		final String fromTemp = EbookAcStatement.this.fromDay + "-" + (EbookAcStatement.this.fromMonth + 1) + "-" + EbookAcStatement.this.fromYear;
		final String[] fromDate = splitDateParts(fromTemp).split("-");
		EbookAcStatement.fromDateButton.setText(fromDate[0] + "-" + fromDate[1] + "-" + fromDate[2]);
		final String uptoTemp = EbookAcStatement.this.uptoDay + "-" + (EbookAcStatement.this.uptoMonth + 1) + "-" + EbookAcStatement.this.uptoYear;
		final String[] uptoDate = splitDateParts(uptoTemp).split("-");
		EbookAcStatement.uptoDateButton.setText(uptoDate[0] + "-" + uptoDate[1] + "-" + uptoDate[2]);
		dbHelper.openToRead();
		// The account is pre-filled only when exactly one exists; with several, the button stays
		// blank until the user taps it and chooses one.
		rows = EbookAcStatement.this.dbHelper.executeSelect("SELECT AC_NO FROM ACCOUNT  WHERE CUSTID = '" + ApplicationReference.userId + "'");
		EbookAcStatement.this.dbHelper.close();
		if (rows.size() == 1) {
			accountNumber = ((ContentValues) rows.get(0)).getAsString("AC_NO");
			EbookAcStatement.accountButton.setText(accountNumber);
		}
		loadCustomerEmail();
		EbookAcStatement.accountButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				loadAccountNumber();
			}
		});
		EbookAcStatement.periodButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				final ArrayAdapter<String> adapter = new ArrayAdapter<String>(activity, R.layout.dialog_list_item);
				adapter.add(getResources().getString(R.string.periodOneMonth));
				adapter.add(getResources().getString(R.string.periodTwoMonths));
				adapter.add(getResources().getString(R.string.periodThreeMonths));
				adapter.add(getResources().getString(R.string.periodCustom));
				final androidx.appcompat.app.AlertDialog.Builder builderSingle = new androidx.appcompat.app.AlertDialog.Builder(EbookAcStatement.this.activity);
				TextView title = new TextView(EbookAcStatement.this.activity);
				title.setText(EbookAcStatement.this.getResources().getString(R.string.periodDialogTitle));
				title.setBackgroundColor(EbookAcStatement.this.getResources().getColor(R.color.dialogTitleBackground));
				title.setPadding(10, 30, 10, 30);
				title.setGravity(Gravity.CENTER);
				title.setTextColor(EbookAcStatement.this.getResources().getColor(R.color.dialogTitleText));
				title.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
				title.setTypeface(ApplicationReference.font2);
				builderSingle.setCustomTitle(title);
				builderSingle.setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
					public void onClick(final DialogInterface dialog, final int which) {
						dialog.dismiss();
					}
				});
				// periodCode is chosen by comparing the picked label with the string resources;
				// any label other than the three fixed periods counts as CUSTOM, which also
				// reveals the custom date rows.
				builderSingle.setAdapter(adapter, new DialogInterface.OnClickListener() {
					public void onClick(final DialogInterface dialog, final int which) {
						final String period = adapter.getItem(which);
						EbookAcStatement.periodButton.setText(period);
						if (period.equalsIgnoreCase(EbookAcStatement.this.getResources().getString(R.string.periodOneMonth))) {
							periodCode = "ONE";
							EbookAcStatement.customFromLayout.setVisibility(View.GONE);
							EbookAcStatement.customUptoLayout.setVisibility(View.GONE);
						} else if (period.equalsIgnoreCase(EbookAcStatement.this.getResources().getString(R.string.periodTwoMonths))) {
							periodCode = "TWO";
							EbookAcStatement.customFromLayout.setVisibility(View.GONE);
							EbookAcStatement.customUptoLayout.setVisibility(View.GONE);
						} else if (period.equalsIgnoreCase(EbookAcStatement.this.getResources().getString(R.string.periodThreeMonths))) {
							periodCode = "THREE";
							EbookAcStatement.customFromLayout.setVisibility(View.GONE);
							EbookAcStatement.customUptoLayout.setVisibility(View.GONE);
						} else {
							periodCode = "CUSTOM";
							EbookAcStatement.customFromLayout.setVisibility(View.VISIBLE);
							EbookAcStatement.customUptoLayout.setVisibility(View.VISIBLE);
						}
					}
				});
				final androidx.appcompat.app.AlertDialog dialog = builderSingle.create();
				dialog.show();
				styleDialogButtons(dialog);
			}
		});
		// PDF is set as the report format here, and nothing on this screen changes it afterwards.
		formatButton.setText("PDF");
		reportFormat = "PDF";
		submitButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Checks run in order and stop at the first failure: account, e-mail present,
				// e-mail valid, period, format. The report is generated only when all of them
				// pass.
				if(String.valueOf(accountButton.getText()).equalsIgnoreCase("")) {
					showAlertBox(EbookAcStatement.this.getResources().getString(R.string.selectAccountPrompt));
				} else if(String.valueOf(emailField.getText()).equalsIgnoreCase("")) {
					showAlertBox(EbookAcStatement.this.getResources().getString(R.string.emailRequiredPrompt));
				} else if(!(validateEmail(String.valueOf(emailField.getText()))))  {
				} else if(String.valueOf(periodButton.getText()).equalsIgnoreCase("")) {
					showAlertBox(EbookAcStatement.this.getResources().getString(R.string.selectPeriodPrompt));
				} else if(String.valueOf(formatButton.getText()).equalsIgnoreCase("")) {
					showAlertBox(EbookAcStatement.this.getResources().getString(R.string.selectFormatPrompt));
				} else {
					generateReport();
				}
			}
		});
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
	}

	@Override
	public Dialog onCreateDialog(final int id) {
		// Ids 998 and 999 come from the From and Upto click handlers. Activity.showDialog creates
		// a dialog once per id and then reuses it, so the starting date is applied only on first
		// creation.
		dialogShown = true;
		switch (id) {
		case 998:
			datePickerDialog = new DatePickerDialog(this, dateSetListener, fromYear, fromMonth, fromDay);
			final Date date = Calendar.getInstance().getTime();
			// Capping the picker at the current time prevents choosing a future date for either
			// bound.
			datePickerDialog.getDatePicker().setMaxDate(date.getTime());
			break;
		case 999:
			datePickerDialog = new DatePickerDialog(this, dateSetListener, uptoYear, uptoMonth, uptoDay);
			final Date curDate = Calendar.getInstance().getTime();
			datePickerDialog.getDatePicker().setMaxDate(curDate.getTime());
			break;
		default:
			break;
		}
		// For an unknown id this returns whatever picker was built last, or null if none was
		// built.
		return datePickerDialog;
	}

	@Override
	public void onResume() {
		super.onResume();
		// commonContext is pointed back at this activity on every resume before the session check
		// runs.
		commonContext = activity;
		if (!checkAppSession()) {
			showAlertBoxRelaunchApp(this.getResources().getString(R.string.sessionExpiredMessage));
		}
	}
}
