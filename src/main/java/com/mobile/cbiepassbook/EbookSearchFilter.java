/*
 * Lets the user build a transaction search over one account's locally stored passbook rows, then
 * hands the resulting SQL back to the calling screen. onCreate restores the previous filter from
 * intent extras and wires pickers for transaction type, period and custom from/upto dates. The
 * search button turns those choices into a WHERE clause and first runs a COUNT over ACCOUNT_TRAN
 * through DBHandler. A zero count shows an alert; otherwise the matching SELECT, the count and
 * every filter value go back with RESULT_OK. Date pickers are managed activity dialogs that report
 * through dateSetListener, which reads datePickerTarget, so a button click must set that field
 * before showing its dialog.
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
import android.widget.LinearLayout;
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

/**
 * Screen state lives in the instance fields below; the string fields hold the filter codes that
 * are both read from and sent back as intent extras.
 */
public class EbookSearchFilter extends CommonActivity {

    public Activity activity;
    public Context context;
    /**
     * Filter values in the codes the query uses: transactionType is B, D or C, filterType is ALL,
     * ONE, TWO, THREE or CUSTOM, and the date strings are dd-MM-yyyy button texts; an empty string
     * means not set.
     */
    public String remarks = "", fromAmount = "", uptoAmount = "", fromDate = "",
            uptoDate = "", transactionType = "", filterType = "";

    /**
     * These views are held in static fields, so they point at the views of the most recently
     * created instance of this screen.
     */
    public static TextView labelF0, remarksLabel, labelF2, labelF1, fromAmountLabel, uptoAmountLabel, labelF3;

    public static CustomEditText remarksInput, fromAmountInput, uptoAmountInput;
    public static Button transactionTypeButton, filterTypeButton, fromDateButton, uptoDateButton;
    public static LinearLayout fromDateLayout, uptoDateLayout;
    public static Button searchButton;
    /**
     * Yesterday's date, with the zero-based month Calendar gives, used to start the from-date
     * picker.
     */
    public int fromYear, fromMonth, fromDay;
    /**
     * Today's date, zero-based month, used for the default upto text and to start the upto-date
     * picker.
     */
    public int currentYear, currentMonth, currentDay;
    /**
     * Last date accepted by dateSetListener, stored with a one-based month.
     */
    public int selectedDay, selectedMonth, selectedYear;
    public DBHandler dbHelper;
    /**
     * Rows from DBHandler.executeSelect; the search handler reads the first entry as
     * ContentValues.
     */
    public ArrayList queryResults;
    public int datePickerTarget = 0; // 0 = none, 1 = fromDate, 2 = uptoDate
    public DatePickerDialog datePickerDialog = null;
    /**
     * Account whose rows are searched; every query built here is limited to it.
     */
    public String accountNumber="";

    /**
     * Set to true each time onCreateDialog builds a picker.
     */
    public boolean dialogOpened = false;

    /**
     * This screen sends no network requests, so the CommonActivity callbacks do nothing and
     * process_submit returns null.
     */
    @Override
    public void responsehandler(String requestType, JSONObject responseMap) {

    }

    @Override
    public JSONObject process_submit(String requestType, JSONObject requestMap) {
        return null;
    }

    /**
     * Back sets a cancel result with an empty intent, so no QUERY extra is sent, unlike the search
     * button's RESULT_OK path.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        setResult(RESULT_CANCELED, new Intent());
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = EbookSearchFilter.this;

        context = EbookSearchFilter.this;

        // Opened only around the count query in the search handler and closed right after it.
        dbHelper = new DBHandler(context);

        // Each extra is copied only when present and non-empty, so missing keys keep the empty
        // defaults; the keys match the extras the search button returns, letting the caller reopen
        // this screen with its last filter.
        if (getIntent().hasExtra("AC_NO") && !getIntent().getExtras().getString("AC_NO").equalsIgnoreCase(""))
            accountNumber = getIntent().getExtras().getString("AC_NO");
        if (getIntent().hasExtra("REMARKS") && !getIntent().getExtras().getString("REMARKS").equalsIgnoreCase(""))
            remarks = getIntent().getExtras().getString("REMARKS");
        if (getIntent().hasExtra("FROMAMT") && !getIntent().getExtras().getString("FROMAMT").equalsIgnoreCase(""))
            fromAmount = getIntent().getExtras().getString("FROMAMT");
        if (getIntent().hasExtra("UPTOAMT") && !getIntent().getExtras().getString("UPTOAMT").equalsIgnoreCase(""))
            uptoAmount = getIntent().getExtras().getString("UPTOAMT");
        if (getIntent().hasExtra("TRANTYPE") && !getIntent().getExtras().getString("TRANTYPE").equalsIgnoreCase(""))
            transactionType = getIntent().getExtras().getString("TRANTYPE");
        if (getIntent().hasExtra("FILTER") && !getIntent().getExtras().getString("FILTER").equalsIgnoreCase(""))
            filterType = getIntent().getExtras().getString("FILTER");
        if (getIntent().hasExtra("FROMDATE") && !getIntent().getExtras().getString("FROMDATE").equalsIgnoreCase(""))
            fromDate = getIntent().getExtras().getString("FROMDATE");
        if (getIntent().hasExtra("UPTODATE") && !getIntent().getExtras().getString("UPTODATE").equalsIgnoreCase(""))
            uptoDate = getIntent().getExtras().getString("UPTODATE");

        // Yesterday: seeds the from-date picker and the default from text.
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.DATE, -1);
        cal.getTime();
        fromDay = cal.get(Calendar.DAY_OF_MONTH);
        fromMonth = cal.get(Calendar.MONTH);
        fromYear = cal.get(Calendar.YEAR);

        // Today: seeds the upto-date picker and the default upto text.
        Calendar cal2 = Calendar.getInstance();
        cal2.getTime();
        currentDay = cal2.get(Calendar.DAY_OF_MONTH);
        currentMonth = cal2.get(Calendar.MONTH);
        currentYear = cal2.get(Calendar.YEAR);

        labelF0 = (TextView) findViewById(R.id.F0);
        remarksLabel = (TextView) findViewById(R.id.tv_fil_rem);
        labelF2 = (TextView) findViewById(R.id.F2);
        labelF1 = (TextView) findViewById(R.id.F1);
        fromAmountLabel = (TextView) findViewById(R.id.tv_f_amt);
        uptoAmountLabel = (TextView) findViewById(R.id.tv_tt_amt);
        labelF3 = (TextView) findViewById(R.id.F3);

        remarksInput = (CustomEditText) findViewById(R.id.fil_rem);
        fromAmountInput = (CustomEditText) findViewById(R.id.f_amt);
        uptoAmountInput = (CustomEditText) findViewById(R.id.tt_amt);

        transactionTypeButton = (Button) findViewById(R.id.trn_type);
        filterTypeButton = (Button) findViewById(R.id.filter_type);
        fromDateButton = (Button) findViewById(R.id.fil_from);
        uptoDateButton = (Button) findViewById(R.id.fil_todate);

        fromDateLayout = (LinearLayout) findViewById(R.id.ll_from_date);
        uptoDateLayout = (LinearLayout) findViewById(R.id.ll_upto_date);


        searchButton = (Button) findViewById(R.id.S_TYPE);

        // The custom date rows start hidden; choosing Custom in the filter dialog is what shows
        // them.
        fromDateLayout.setVisibility(View.GONE);
        uptoDateLayout.setVisibility(View.GONE);

        remarksInput.setText(remarks);
        fromAmountInput.setText(fromAmount);
        uptoAmountInput.setText(uptoAmount);

        // Maps the stored one-letter code back to its label; any other value leaves the button's
        // layout text in place.
        if (!transactionType.equalsIgnoreCase("") && transactionType.equalsIgnoreCase("B"))
            transactionTypeButton.setText("BOTH");
        else if (!transactionType.equalsIgnoreCase("") && transactionType.equalsIgnoreCase("D"))
            transactionTypeButton.setText("DEBIT");
        else if (!transactionType.equalsIgnoreCase("") && transactionType.equalsIgnoreCase("C"))
            transactionTypeButton.setText("CREDIT");

        // A missing or unrecognised period code shows All.
        if (!filterType.equalsIgnoreCase("") && filterType.equalsIgnoreCase("ONE"))
            filterTypeButton.setText("Last One Month");
        else if (!filterType.equalsIgnoreCase("") && filterType.equalsIgnoreCase("TWO"))
            filterTypeButton.setText("Last Two Months");
        else if (!filterType.equalsIgnoreCase("") && filterType.equalsIgnoreCase("THREE"))
            filterTypeButton.setText("Last Three Months");
        else if (!filterType.equalsIgnoreCase("") && filterType.equalsIgnoreCase("CUSTOM"))
            filterTypeButton.setText("Custom");
        else filterTypeButton.setText("All");

        // Type picker: a list dialog whose choice sets both the button label and the one-letter
        // code used later in the WHERE clause.
        transactionTypeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                final ArrayAdapter<String> adapter = new ArrayAdapter<String>(activity, R.layout.select_dialog_item);
                adapter.add("BOTH");
                adapter.add("DEBIT");
                adapter.add("CREDIT");

                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                TextView title = new TextView(activity);
                title.setText("SELECT TRANSACTION TYPE");
                title.setBackgroundColor(getResources().getColor(R.color.RecycleViewFilterPanelColor));
                title.setPadding(10, 30, 10, 30);
                title.setGravity(Gravity.CENTER);
                title.setTextColor(getResources().getColor(R.color.RecycleViewRowTextColor));
                title.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
                title.setTypeface(ApplicationReference.font2);

                builder.setCustomTitle(title);

                builder.setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        dialog.dismiss();
                    }
                });


                builder.setAdapter(adapter, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String t_type = adapter.getItem(which);
                        transactionTypeButton.setText(t_type);
                        // BOTH falls through to the else branch, so B means no debit/credit clause
                        // is added by the search.
                        if (t_type.equalsIgnoreCase("DEBIT"))
                            transactionType = "D";
                        else if (t_type.equalsIgnoreCase("CREDIT"))
                            transactionType = "C";
                        else transactionType = "B";
                    }
                });

                AlertDialog dialog = builder.create();
                dialog.show();
                styleDialog(dialog);


            }
        });


        // Period picker: each choice sets the code the search handler uses to build the date
        // range, and only Custom shows the two date rows.
        filterTypeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                final ArrayAdapter<String> adapter = new ArrayAdapter<String>(activity, R.layout.select_dialog_item);
                adapter.add("Last One Month");
                adapter.add("Last Two Months");
                adapter.add("Last Three Months");
                adapter.add("Custom");

                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                TextView title = new TextView(activity);
                title.setText("SELECT FILTER TYPE");
                title.setBackgroundColor(getResources().getColor(R.color.RecycleViewFilterPanelColor));
                title.setPadding(10, 30, 10, 30);
                title.setGravity(Gravity.CENTER);
                title.setTextColor(getResources().getColor(R.color.RecycleViewRowTextColor));
                title.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
                title.setTypeface(ApplicationReference.font2);

                builder.setCustomTitle(title);

                builder.setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        dialog.dismiss();
                    }
                });


                builder.setAdapter(adapter, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {


                        String f_type = adapter.getItem(which);
                        filterTypeButton.setText(f_type);
                        if (f_type.equalsIgnoreCase("All")) {
                            filterType = "ALL";
                            fromDateLayout.setVisibility(View.GONE);
                            uptoDateLayout.setVisibility(View.GONE);
                        } else if (f_type.equalsIgnoreCase("Last One Month")) {
                            filterType = "ONE";
                            fromDateLayout.setVisibility(View.GONE);
                            uptoDateLayout.setVisibility(View.GONE);
                        } else if (f_type.equalsIgnoreCase("Last Two Months")) {
                            filterType = "TWO";
                            fromDateLayout.setVisibility(View.GONE);
                            uptoDateLayout.setVisibility(View.GONE);
                        } else if (f_type.equalsIgnoreCase("Last Three Months")) {
                            filterType = "THREE";
                            fromDateLayout.setVisibility(View.GONE);
                            uptoDateLayout.setVisibility(View.GONE);
                        } else {
                            filterType = "CUSTOM";
                            fromDateLayout.setVisibility(View.VISIBLE);
                            uptoDateLayout.setVisibility(View.VISIBLE);
                        }

                    }
                });

                AlertDialog dialog = builder.create();
                dialog.show();
                styleDialog(dialog);

            }
        });

        // The target must be set before showDialog, because the single dateSetListener reads it to
        // decide which button a picked date goes to.
        fromDateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                datePickerTarget = 1;
                showDialog(998);
            }
        });

        uptoDateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                datePickerTarget = 2;
                showDialog(999);
            }
        });

        // A date passed in from the caller wins; otherwise the default from text is yesterday.
        if(!fromDate.equalsIgnoreCase(""))
            fromDateButton.setText(fromDate);
        else {
            // formatDateParts pads the parts and appends the month name; splitting on '-' and
            // keeping the first three parts yields dd-MM-yyyy, so day 5 and month 3 become 05-03
            // followed by the year.
            String from = formatDateParts(fromDay + "-" + (fromMonth + 1) + "-" + fromYear);
            String[] sFrm = from.split("-");
            fromDateButton.setText(sFrm[0] + "-" + sFrm[1] + "-" + sFrm[2]);
        }

        if(!uptoDate.equalsIgnoreCase(""))
            uptoDateButton.setText(uptoDate);
        else{
            // Same padding for today's date as the default upto text.
            String upto = formatDateParts(currentDay + "-" + (currentMonth + 1) + "-" + currentYear);
            String[] sTo = upto.split("-");
            uptoDateButton.setText(sTo[0] + "-" + sTo[1] + "-" + sTo[2]);
        }


        // Builds the WHERE clause from the screen, counts matching rows first, and only when that
        // count is above zero returns the SELECT to the caller.
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                String from = "", upto = "";

                // Preset periods end today and start the same day one, two or three months back,
                // in yyyyMMdd so they can be compared as numbers; Calendar.add clamps the day, so
                // the 31st moved one month back into a 30-day month becomes the 30th.
                if (filterType.equalsIgnoreCase("ONE")) {
                    String date = DateTimeUtil.getCurrDateOnly("yyyyMMdd");
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
                    Calendar c = Calendar.getInstance();
                    // If parsing fails the calendar keeps the current time from getInstance, so
                    // the range is still anchored on now.
                    try {
                        //Setting the date to the given date
                        c.setTime(sdf.parse(date));
                    } catch (Exception e) {
                    }


                    DateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
                    upto = dateFormat.format(c.getTime());

                    c.add(Calendar.MONTH, -1);

                    from = dateFormat.format(c.getTime());

                } else if (filterType.equalsIgnoreCase("TWO")) {
                    String date = DateTimeUtil.getCurrDateOnly("yyyyMMdd");

                    SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
                    Calendar c = Calendar.getInstance();
                    try {
                        //Setting the date to the given date
                        c.setTime(sdf.parse(date));
                    } catch (Exception e) {
                    }


                    DateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
                    upto = dateFormat.format(c.getTime());

                    c.add(Calendar.MONTH, -2);

                    from = dateFormat.format(c.getTime());

                } else if (filterType.equalsIgnoreCase("THREE")) {

                    String date = DateTimeUtil.getCurrDateOnly("yyyyMMdd");

                    SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
                    Calendar c = Calendar.getInstance();
                    try {
                        //Setting the date to the given date
                        c.setTime(sdf.parse(date));
                    } catch (Exception e) {
                    }


                    DateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
                    upto = dateFormat.format(c.getTime());

                    c.add(Calendar.MONTH, -3);

                    from = dateFormat.format(c.getTime());

                } else if (filterType.equalsIgnoreCase("CUSTOM")) {
                    from = "";
                    String[] fromArray = fromDateButton.getText().toString().split("-");

                    for (int i = fromArray.length - 1; i >= 0; i--) {
                        from += fromArray[i];
                    }


                    String[] uptoArray = uptoDateButton.getText().toString().split("-");

                    upto = "";

                    for (int i = uptoArray.length - 1; i >= 0; i--) {
                        upto += uptoArray[i];
                    }

                }

                // Trimmed inputs; an empty field adds no condition to the query.
                final String remark = remarksInput.getText().toString().trim();

                final String fromAmt = fromAmountInput.getText().toString().trim();
                final String uptoAmt = uptoAmountInput.getText().toString().trim();

                if (remark.trim().equalsIgnoreCase("")
                        && transactionType.trim().equalsIgnoreCase("B")
                        && fromAmt.trim().equalsIgnoreCase("")) {
                    uptoAmt.trim().equalsIgnoreCase("");
                }

                // The database is read here only for the count; the full SELECT is not run on this
                // screen but handed to the caller.
                dbHelper.openToRead();

                // Single quotes in the account number are doubled so it stays one SQL string
                // literal.
                String where = " WHERE ACC_NUM = '" + accountNumber.replace("'", "''") + "'";

                // Date bounds are inclusive and compared as numbers; yyyyMMdd keeps calendar
                // order, so a later day is always a larger number, and the range only matches rows
                // whose TRAN_DATE uses that same digit form.
                if (!filterType.equalsIgnoreCase("") && !filterType.equalsIgnoreCase("ALL"))
                    where += " AND CAST(TRAN_DATE AS NUMBER) >= " + numberLiteral(from) + " AND CAST(TRAN_DATE AS NUMBER) <= " + numberLiteral(upto);

                if (!remark.trim().equalsIgnoreCase("")) {
                    // quotes are doubled so the text stays inside the SQL literal
                    where += " AND UPPER(TXN_NARRATION) LIKE '%" + remark.trim().toUpperCase().replace("'", "''") + "%'";
                }


                // B or an empty type adds no clause, so both debits and credits match.
                if (transactionType.trim().equalsIgnoreCase("C")) {
                    where += " AND TXN_DB_CR = 'C'";
                } else if (transactionType.trim().equalsIgnoreCase("D")) {
                    where += " AND TXN_DB_CR = 'D'";
                }

                // Thousands separators are removed before the cast, so a stored amount of 1,250.50
                // compares as 1250.50; both amount bounds are inclusive.
                if (!fromAmt.trim().equalsIgnoreCase("")) {
                    where += " AND (CAST(REPLACE(TXN_AMT,',','') AS NUMBER) >= " + numberLiteral(fromAmt) + ")";
                }

                if (!uptoAmt.trim().equalsIgnoreCase("")) {
                    where += " AND (CAST(REPLACE(TXN_AMT,',','') AS NUMBER) <= " + numberLiteral(uptoAmt) + ")";
                }


                // COUNT(0) counts every row like COUNT(*); the alias TRANCOUNT is the key read
                // back from the first ContentValues row.
                String query = "SELECT COUNT(0) TRANCOUNT FROM ACCOUNT_TRAN  " + where;
                queryResults = dbHelper.executeSelect(query);

                dbHelper.close();


                // When no row comes back at all, nothing happens and the screen stays open.
                if (queryResults.size() > 0) {
                    if (((ContentValues) queryResults.get(0)).getAsInteger("TRANCOUNT") == 0)
                        showAlertBox("Your Search did not return any results !");
                    else {
                        // The SELECT reuses the exact WHERE clause that was counted, so the
                        // caller's rows match COUNT; the filter values go back under the keys
                        // onCreate reads.
                        Intent intent = new Intent();
                        intent.putExtra("QUERY", "SELECT * FROM ACCOUNT_TRAN  " + where);
                        intent.putExtra("COUNT", String.valueOf(((ContentValues) queryResults.get(0)).get("TRANCOUNT")));
                        intent.putExtra("REMARKS", remarksInput.getText().toString().trim());
                        intent.putExtra("FROMAMT", fromAmountInput.getText().toString().trim());
                        intent.putExtra("UPTOAMT", uptoAmountInput.getText().toString().trim());
                        intent.putExtra("TRANTYPE", transactionType);
                        intent.putExtra("FILTER", filterType);
                        intent.putExtra("FROMDATE", fromDateButton.getText().toString().trim());
                        intent.putExtra("UPTODATE", uptoDateButton.getText().toString().trim());
                        setResult(RESULT_OK, intent);
                        finish();
                    }
                }
            }
        });
        EbookSearchFilter.this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
    }

    /**
     * Shared by both date pickers; datePickerTarget picks which bound is being edited, and the new
     * date is kept only if the from date stays no later than the upto date.
     */
    public DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {

        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            // Any ParseException, whether from the picked date or from a button text, ends the
            // handler with both buttons unchanged.
            try {
                if (datePickerTarget == 1) {
                    // FROM DATE
                    SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");
                    // DatePicker months are zero-based, so one is added before parsing as
                    // dd-MM-yyyy.
                    int calendarMonth = monthOfYear + 1;
                    java.util.Date selectedFrom = sdf.parse(dayOfMonth + "-" + calendarMonth + "-" + Integer.toString(year));
                    java.util.Date uptoDate = sdf.parse(String.valueOf(uptoDateButton.getText()));
                    // Accepted when the picked from date is not a whole day or more after the
                    // current upto text.
                    if (isNotAfter(uptoDate, selectedFrom)) {
                        selectedYear = year;
                        selectedMonth = calendarMonth;
                        selectedDay = dayOfMonth;
                        // Zero-padding keeps the button text in dd-MM-yyyy, the form the custom
                        // range reversal and later parses expect.
                        String day = String.format("%02d", selectedDay);
                        String month = String.format("%02d", selectedMonth);
                        fromDateButton.setText(day + "-" + month + "-" + Integer.toString(year));
                    } else {
                        showAlertBox("From Date cannot be greater than Upto Date");
                    }
                } else if (datePickerTarget == 2) {
                    // UPTO DATE
                    SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");
                    java.util.Date fromDate = sdf.parse(String.valueOf(fromDateButton.getText()));
                    int calendarMonth = monthOfYear + 1;
                    java.util.Date selectedUpto = sdf.parse(dayOfMonth + "-" + calendarMonth + "-" + Integer.toString(year));
                    // Accepted when the current from text is not a whole day or more after the
                    // picked upto date.
                    if (isNotAfter(selectedUpto, fromDate)) {
                        selectedYear = year;
                        selectedMonth = calendarMonth;
                        selectedDay = dayOfMonth;
                        String day = String.format("%02d", selectedDay);
                        String month = String.format("%02d", selectedMonth);
                        uptoDateButton.setText(day + "-" + month + "-" + Integer.toString(year));
                    } else {
                        showAlertBox("Upto Date cannot be less than From Date");
                    }
                }
            } catch (ParseException e) {
                // Ignore parse errors
            }
        }
    };

    /**
     * Parses a d-M-yyyy string and returns it as dd-MM-yyyy-MMM, the last part being the short
     * month name in the default locale; on a parse failure all four parts stay empty and the
     * result is only the three dashes.
     */
    public String formatDateParts(String str) {
        String date = "", month = "", year = "", dateName = "";

        try {
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd-MM-yyyy");
            java.util.Date sdfDate = simpleDateFormat.parse(str);

            simpleDateFormat = new SimpleDateFormat("dd");
            date = simpleDateFormat.format(sdfDate);
            simpleDateFormat = new SimpleDateFormat("MM");
            month = simpleDateFormat.format(sdfDate);
            simpleDateFormat = new SimpleDateFormat("yyyy");
            year = simpleDateFormat.format(sdfDate);
            simpleDateFormat = new SimpleDateFormat("MMM");
            dateName = simpleDateFormat.format(sdfDate);
        } catch (ParseException e) {
            // Ignore parse errors
        }

        return date + "-" + month + "-" + year + "-" + dateName;
    }

    /**
     * Wraps a value as a quoted string cast to NUMBER, doubling any single quote, so 1'0 becomes
     * CAST('1''0' AS NUMBER).
     */
    private static String numberLiteral(String value) {
        return "CAST('" + value.replace("'", "''") + "' AS NUMBER)";
    }

    /**
     * Returns true unless date2 is at least one whole day after date1. The millisecond gap is
     * divided by 86400000 with truncation, so a gap of two days gives 2 and false, while a gap
     * under one day, or any negative gap, gives 0 or less and true.
     */
    public Boolean isNotAfter(java.util.Date date1, java.util.Date date2) {

        long diff = date2.getTime() - date1.getTime();
        long allDays = diff / (24 * 60 * 60 * 1000);

        return (allDays > 0) ? false : true;

    }

    /**
     * Activity.showDialog calls this only the first time for each id and reuses the dialog after
     * that, so each picker starts at yesterday (998) or today (999) as first built and forbids
     * dates after the moment it was built; any other id returns whichever picker was built last,
     * or null if none was.
     */
    @Override
    public Dialog onCreateDialog(int id) {

        dialogOpened = true;

        // called when showDialog() is invoked

        switch (id) {

            case 998:

                datePickerDialog = new DatePickerDialog(this, dateSetListener, fromYear, fromMonth, fromDay);

                Date fromMaxDate = Calendar.getInstance().getTime();

                datePickerDialog.getDatePicker().setMaxDate(fromMaxDate.getTime());

                return datePickerDialog;


            case 999:

                datePickerDialog = new DatePickerDialog(this, dateSetListener, currentYear, currentMonth, currentDay);

                Date uptoMaxDate = Calendar.getInstance().getTime();

                datePickerDialog.getDatePicker().setMaxDate(uptoMaxDate.getTime());

                return datePickerDialog;

        }

        return datePickerDialog;

    }

    /**
     * Applies the app fonts to an AlertDialog; it runs after show() because the message view and
     * buttons exist only then. BUTTON2 is the negative CANCEL button, and list dialogs have no
     * message view, hence the null checks.
     */
    public void styleDialog(AlertDialog dialog) {
        TextView msgText = (TextView) dialog.findViewById(android.R.id.message);
        if (msgText != null) {
            msgText.setTypeface(ApplicationReference.font2);
            msgText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        }
        TextView button2 = dialog.getButton(Dialog.BUTTON2);
        if (button2 != null) {
            button2.setTextColor(getResources().getColor(R.color.color_248FDC));
            button2.setTypeface(ApplicationReference.font3);
        }
    }

    /**
     * Each return to the screen registers it as the common context and, when checkAppSession
     * reports false, asks the user to relaunch the app.
     */
    @Override
    public void onResume() {
        super.onResume();
        commonContext = activity;
        if (checkAppSession() == false) {
            showAlertBoxRelaunchApp(getResources().getString(R.string.globalSessionMsg));
        }
    }
}
