/*
 * Lets the signed-in user ask the server to mail an account statement. onCreate fills the account
 * spinner and the mail field from the local database, loads maps from period and format labels to
 * one-letter codes, and wires static nested listeners that call back into the activity.
 * SubmitButtonListener checks the form and calls Pview, which starts StatementTask. The task's
 * onPreExecute reads the widgets into request parameters, doInBackground sends them with token
 * REPORT, and onPostExecute clears the submitted flag, shows the outcome and resets the form on
 * success. The widgets are static fields, so the listeners and the task read whichever instance
 * last ran onCreate.
 */
package com.cyrefen.mobilebank.account;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.cyrefen.mobilebank.base.BaseActivity;
import com.mobile.cbiepassbook.EbookLedgerdtlsAdaptor;
import com.mobile.cbiepassbook.R;
import com.mobile.cbiepassbook.common.ServerCommunicator;
import com.mobile.cbiepassbook.common.ValueTransferBean;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import com.mobile.cbiepassbook.account.Accounts;
import com.mobile.cbiepassbook.db.DBHandler;
import com.mobile.cbiepassbook.ApplicationReference;

public class AcStatement extends AppCompatActivity
{

    /**
     * Static, so it is replaced by each onCreate and shared by every instance of this screen.
     */
    private static DBHandler                 dbHelper;
    public static Logger                             logger = LoggerFactory.getLogger(AcStatement.class);
    public static Activity                        staticActivity;
    static Spinner                                accountSpinner;
    static Spinner                                statementForSpinner;
    static TextView                               fromDateText;
    static TextView                               uptoDateText;
    static CheckBox                               personRemarkCheck;
    static Spinner                                stmtTypeSpinner;
    static Button                                 submitButton;
    static EditText                               emailEdit;
    static TextView                               label03;
    static TextView                               label04;
    static ImageButton                            fromDateButton;
    static ImageButton                            uptoDateButton;
    static LinearLayout                           linear4Layout;
    static LinearLayout                           linear5Layout;
    /**
     * Holds the result of the latest select; onCreate reuses it for both of its queries, so it
     * only holds the mail query's rows once onCreate is done.
     */
    static ArrayList                              queryResults;
    public static final int                       DEFAULT_MODE        = 5;
    
    /**
     * Pview sets this to true and StatementTask.onPostExecute sets it back to false. While it is
     * true, SubmitButtonListener starts no new request, so a second tap during a request does
     * nothing. It is static, so the flag is shared across instances.
     */
    static boolean                                submitted           = false;
    DatePickerDialog                              datePicker          = null;
    
    // Date calculation variables
    public Calendar                               calendar;
    /**
     * Taken when the activity object is built, so pickDate always opens at that day, not at the
     * date already in a field.
     */
    final Calendar                                now                 = Calendar.getInstance();
    int                                           currentYear         = now.get(Calendar.YEAR);
    int                                           currentMonth        = now.get(Calendar.MONTH);
    int                                           currentDay          = now.get(Calendar.DAY_OF_MONTH);
    /**
     * These hold the last date picked in either date field. The month is zero-based, as DatePicker
     * gives it.
     */
    public int                                    selectedYear;
    public int                                    selectedMonth;
    public int                                    selectedDay;
    /**
     * Keys are full account numbers and values are their positions in the query result as strings;
     * the third row, for example, gives "2".
     */
    HashMap                                       accountNumIndex     = new HashMap();         // To
                                                                                               // store
                                                                                               // account
                                                                                               // indexes
    HashMap                                       statementTypeCodes  = new HashMap();
    /**
     * This map and statementTypeCodes are keyed by the exact text the spinners show. A label that
     * is not a key gives a null code, which counts as not custom.
     */
    HashMap                                       formatCodes         = new HashMap();
    /**
     * A shared row buffer; the loop in onCreate points it at each result row in turn.
     */
    static ContentValues                          row                 = new ContentValues();
    public static String                          selectedText        = "";
    EbookLedgerdtlsAdaptor listAdapter;
    public Activity                               currentActivity;
    public Context                                appContext;
    public ProgressDialog                         progressDialog;
    static boolean                                busy                = false;
    public static boolean                         formLoaded          = false;
    Accounts                                   utils               = new Accounts();
    public static View              headerView      = null;
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        try
        {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.ac_statement);
            appContext = getApplicationContext();
            dbHelper = new DBHandler(appContext);
            currentActivity = this;
            

            // Replaces the stock action bar with the app's custom header layout.
            getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
            getSupportActionBar().setCustomView(R.layout.header_layout);
            

            accountSpinner = (Spinner) findViewById(R.id.AccNum);
            statementForSpinner = (Spinner) findViewById(R.id.StmtFor);
            stmtTypeSpinner = (Spinner) findViewById(R.id.stmtType);
            fromDateText = (TextView) findViewById(R.id.txtFromDate);
            uptoDateText = (TextView) findViewById(R.id.txtUptoDate);
            personRemarkCheck = (CheckBox) findViewById(R.id.personRemark);
            submitButton = (Button) findViewById(R.id.btnSubmit);
            emailEdit = (EditText) findViewById(R.id.txtEmail);
            label03 = (TextView) findViewById(R.id.TextView03);
            label04 = (TextView) findViewById(R.id.TextView04);
            fromDateButton = (ImageButton) findViewById(R.id.btnFromDate);
            uptoDateButton = (ImageButton) findViewById(R.id.btnUptoDate);
            linear4Layout = (LinearLayout) findViewById(R.id.linear4);
            linear5Layout = (LinearLayout) findViewById(R.id.linear5);
            
            // Full account numbers in query order, that is by account type and then by number.
            // This order fixes the spinner positions.
            List accountList = new ArrayList();
            try
            {

                // The database is opened and closed around each query; if executeSelect throws,
                // close is skipped and the empty catch below swallows the error.
                dbHelper.openToRead();
                queryResults = dbHelper
                        .executeSelect("SELECT USERACS_FULLACNUM FROM LCODEPB_USERACS WHERE USERACS_USERID='"
                                + ApplicationReference.userId
                                + "' ORDER BY USERACS_ACTYPE,USERACS_FULLACNUM");
                dbHelper.close();
                // Empties the shared row before it is pointed at the new result rows.
                row.clear();
                
                for (int index = 0; index < queryResults.size(); index++)
                {
                    row = (ContentValues) queryResults.get(index);
                    accountList.add(row.getAsString("USERACS_FULLACNUM"));
                    accountNumIndex.put(row.getAsString("USERACS_FULLACNUM"), index + "");
                }
                
                final ArrayAdapter spinnerArrayAdapter = new ArrayAdapter(
                        currentActivity,
                        android.R.layout.simple_spinner_item, accountList);
                spinnerArrayAdapter
                        .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                // When the query throws or returns no rows, the spinner has no selection, so
                // getSelectedItem is null and submit shows the no-account alert.
                accountSpinner.setAdapter(spinnerArrayAdapter);
                
            } catch (Exception ee) {
            }
            
            try
            {
                dbHelper.openToRead();
                queryResults = dbHelper
                        .executeSelect("SELECT PARTYMAST_MAILID FROM LCODEPB_PARTYMASTER WHERE PARTYMAST_USERID='"
                                + ApplicationReference.userId + "'");
                dbHelper.close();
                // Only the first matching row's mail id is used. With no row, the field keeps its
                // layout text.
                if (queryResults.size() > 0)
                {
                    emailEdit.setText(((ContentValues) queryResults.get(0))
                            .getAsString("PARTYMAST_MAILID"));
                }
            } catch (Exception ex) {
            }

            // These keys must match the period spinner's entries. StatementForSelectedListener,
            // SubmitButtonListener and StatementTask each look up the selected item's text here,
            // and only "C" turns on the date fields.
            statementTypeCodes.put("All", "A");
            statementTypeCodes.put("Last One Month", "O");
            statementTypeCodes.put("Last Two Months", "T");
            statementTypeCodes.put("Custom", "C");
            
            // Maps the format spinner's text to the REPORT_FORMAT code that StatementTask sends.
            formatCodes.put("PDF", "P");
            formatCodes.put("Excel", "E");
            
            accountSpinner.requestFocus();
            
            ImageButton backButton = (ImageButton) findViewById(R.id.gobackbtn);
            backButton.setOnClickListener(new StatementGoBackListener(this));

            statementForSpinner.setOnItemSelectedListener(new StatementForSelectedListener(this));

            /* Button listener to select from date */
            fromDateButton.setOnClickListener(new FromDateButtonListener(this));

            /* Button listener to select Upto date */
            uptoDateButton.setOnClickListener(new UptoDateButtonListener(this));
            
            fromDateText.setOnClickListener(new FromDateTextListener(this));
            
            uptoDateText.setOnClickListener(new UptoDateTextListener(this));
            
            submitButton.setOnClickListener(new SubmitButtonListener(this));
            
            // Keeps the soft keyboard hidden when the screen opens, even though the form has an
            // input field.
            getWindow().setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        }

        catch (Exception ex)
        {
            // Any failure in setup is only printed, so the screen may be left only partly wired.
            System.out.println(ex.getMessage());
        }
        
    }

    /**
     * SubmitButtonListener calls this once its checks pass. submitted is set before the task
     * starts, so taps are ignored until StatementTask.onPostExecute clears it.
     */
    public void Pview(View view)
    {
        submitted = true;
        
        new StatementTask(AcStatement.this).execute(new String[0]);
        
    }
    
    /**
     * Puts the selectors back to their first entries, unchecks the checkbox and clears both dates.
     */
    public void resetForm()
    {
        accountSpinner.setSelection(0);
        statementForSpinner.setSelection(0);
        stmtTypeSpinner.setSelection(0);
        personRemarkCheck.setChecked(false);
        fromDateText.setText("");
        uptoDateText.setText("");
    }
    
    /**
     * Shows a message dialog with an Ok button that the user cannot cancel, then applies the app
     * font to its title and its text.
     */
    public void showAlert(String alertMsg)
    {
        try
        {
            AlertDialog.Builder msgBuilder = new AlertDialog.Builder(this);
            msgBuilder
                    .setMessage(alertMsg)
                    .setTitle(appContext.getString(R.string.message))
                    .setCancelable(false)
                    .setPositiveButton("Ok", new OkListener(this));
            AlertDialog finalAlert = msgBuilder.create();
            finalAlert.show();
            // The title view is found by its resource name in the android package. If it is
            // absent, the lookup gives null and setTypeface throws. The catch below logs that, and
            // the dialog stays up with the default font.
            TextView alertTitle = (TextView) finalAlert.findViewById(
                    appContext.getResources().getIdentifier("alertTitle", "id", "android")
                    );
            alertTitle.setTypeface(ApplicationReference.font1);
            TextView alertMessage = (TextView) finalAlert.findViewById(android.R.id.message);
            alertMessage.setTypeface(ApplicationReference.font1);
        } catch (Exception ex) {
            
            ex.printStackTrace();
            logger.error(ex.getLocalizedMessage());
        }

    }
    
    @Override
    public void onRestart()
    {
        super.onRestart();

    }
    
    // Close the screen when no session data is left
    @Override
    protected void onResume()
    {
        super.onResume();
        // The screen closes only when all four session values are null or empty; one non-empty
        // value keeps it open.
        if ((ApplicationReference.userId == null || ApplicationReference.userId.equalsIgnoreCase("")) && (ApplicationReference.JSESSIONID == null || ApplicationReference.JSESSIONID.equalsIgnoreCase(""))
                && (ApplicationReference.sessionToken == null || ApplicationReference.sessionToken.equalsIgnoreCase("")) && (ApplicationReference.sessionKey == null || ApplicationReference.sessionKey.equalsIgnoreCase("")))
        {
            finish();
        }
    }
    

    static class StatementGoBackListener implements View.OnClickListener
    {
        private final AcStatement screen;

        StatementGoBackListener(AcStatement screen)
        {
            this.screen = screen;
        }

        public void onClick(View v)
        {
            screen.finish();
        }
    }

    /** The from and upto dates are asked only for a custom period. */
    static class StatementForSelectedListener implements AdapterView.OnItemSelectedListener
    {
        private final AcStatement screen;

        StatementForSelectedListener(AcStatement screen)
        {
            this.screen = screen;
        }

        public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
        {
            // Maps the selected label to its code. Only "Custom" maps to "C" and shows both date
            // rows; "Last One Month" maps to "O" and hides them.
            boolean custom = "C".equals(screen.statementTypeCodes.get(String.valueOf(parent.getItemAtPosition(position))));
            linear4Layout.setVisibility(custom ? View.VISIBLE : View.GONE);
            linear5Layout.setVisibility(custom ? View.VISIBLE : View.GONE);
        }

        public void onNothingSelected(AdapterView<?> parent)
        {
        }
    }

    /** Opens a date picker whose choice is written, as dd-MM-yyyy, into the given field. */
    void pickDate(final TextView field)
    {
        // The chosen date is written to the field passed in, so one method serves both date
        // fields.
        datePicker = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener()
        {
            public void onDateSet(DatePicker view, int year, int month, int day)
            {
                selectedYear = year;
                selectedMonth = month;
                selectedDay = day;
                // DatePicker months start at 0, so 1 is added. Day 7 with month index 0 becomes
                // "07-01-" followed by the four-digit year.
                field.setText(String.format("%02d-%02d-%04d", day, month + 1, year));
            }
        }, currentYear, currentMonth, currentDay);
        datePicker.show();
    }

    /**
     * The button and the text of each date open the same picker and fill the same field.
     */
    static class FromDateButtonListener implements View.OnClickListener
    {
        private final AcStatement screen;

        FromDateButtonListener(AcStatement screen)
        {
            this.screen = screen;
        }

        public void onClick(View v)
        {
            screen.pickDate(fromDateText);
        }
    }

    static class UptoDateButtonListener implements View.OnClickListener
    {
        private final AcStatement screen;

        UptoDateButtonListener(AcStatement screen)
        {
            this.screen = screen;
        }

        public void onClick(View v)
        {
            screen.pickDate(uptoDateText);
        }
    }

    static class FromDateTextListener implements View.OnClickListener
    {
        private final AcStatement screen;

        FromDateTextListener(AcStatement screen)
        {
            this.screen = screen;
        }

        public void onClick(View v)
        {
            screen.pickDate(fromDateText);
        }
    }

    static class UptoDateTextListener implements View.OnClickListener
    {
        private final AcStatement screen;

        UptoDateTextListener(AcStatement screen)
        {
            this.screen = screen;
        }

        public void onClick(View v)
        {
            screen.pickDate(uptoDateText);
        }
    }

    /** An account, both dates of a custom period and a mail id are needed before the request. */
    static class SubmitButtonListener implements View.OnClickListener
    {
        private final AcStatement screen;

        SubmitButtonListener(AcStatement screen)
        {
            this.screen = screen;
        }

        public void onClick(View v)
        {
            // The checks run in order (account, custom dates, mail id), and the first one that
            // fails shows its alert and stops. Dates are only required when the period code is
            // "C".
            boolean custom = "C".equals(screen.statementTypeCodes.get(String.valueOf(statementForSpinner.getSelectedItem())));
            if (accountSpinner.getSelectedItem() == null)
            {
                screen.showAlert(screen.appContext.getString(R.string.stmt_no_account));
            }
            else if (custom && (fromDateText.getText().toString().equals("") || uptoDateText.getText().toString().equals("")))
            {
                screen.showAlert(screen.appContext.getString(R.string.stmt_dates));
            }
            else if (emailEdit.getText().toString().trim().equals(""))
            {
                screen.showAlert(screen.appContext.getString(R.string.stmt_mail));
            }
            else if (!submitted)
            {
                // When submitted is already true, the tap is dropped with no message.
                screen.Pview(v);
            }
        }
    }

    /**
     * It takes the screen but keeps nothing; Ok only closes the dialog.
     */
    static class OkListener implements DialogInterface.OnClickListener
    {
        OkListener(AcStatement screen)
        {
        }

        public void onClick(DialogInterface dialog, int which)
        {
            dialog.dismiss();
        }
    }

    /**
     * Asks the server to mail the statement (REPORT): account, period code (A, O, T, C) with the
     * dates of a custom period as ddMMyyyy, format code (P, E), notes flag and mail id.
     */
    static class StatementTask extends AsyncTask<String, Void, String[]>
    {
        private final AcStatement screen;
        /**
         * Each task gets its own parameter set from BaseActivity.requestParams.
         */
        private final ValueTransferBean params = BaseActivity.requestParams();

        StatementTask(AcStatement screen)
        {
            this.screen = screen;
        }

        @Override
        protected void onPreExecute()
        {
            // onPreExecute runs on the UI thread, so the widgets are read here and not in
            // doInBackground.
            String period = (String) screen.statementTypeCodes.get(String.valueOf(statementForSpinner.getSelectedItem()));
            params.set("SYSC_PM_REQ", "0");
            params.set("ACCOUNT_NUM", String.valueOf(accountSpinner.getSelectedItem()));
            params.set("STMT_FOR", period);
            // Removing the dashes turns dd-MM-yyyy into the eight digits ddMMyyyy. Other periods
            // send empty dates even if the fields still hold earlier picks.
            params.set("FROM_DATE", "C".equals(period) ? fromDateText.getText().toString().replace("-", "") : "");
            params.set("UPTO_DATE", "C".equals(period) ? uptoDateText.getText().toString().replace("-", "") : "");
            params.set("REPORT_FORMAT", (String) screen.formatCodes.get(String.valueOf(stmtTypeSpinner.getSelectedItem())));
            params.set("STMT_NOTE_REQ", personRemarkCheck.isChecked() ? "1" : "0");
            params.set("MAIL_ID", emailEdit.getText().toString().trim());
            // This progress dialog cannot be cancelled; onPostExecute dismisses it.
            screen.progressDialog = ProgressDialog.show(screen, "", screen.getString(R.string.stmt_progress), true, false);
        }

        @Override
        protected String[] doInBackground(String... args)
        {
            // Returns two slots: an error message at 0, or null at 0 with the server's DISP_MSG at
            // 1.
            ServerCommunicator communicator = new ServerCommunicator();
            communicator.setExecutorToken("REPORT");
            communicator.execute(params);
            if (communicator.isError())
                return new String[] { communicator.getErrorMessage(), null };
            return new String[] { null, communicator.getValue("DISP_MSG") };
        }

        @Override
        protected void onPostExecute(String[] result)
        {
            if (screen.progressDialog != null)
                screen.progressDialog.dismiss();
            // Cleared in both outcomes, so the form can be sent again after an error.
            submitted = false;
            if (result[0] != null)
            {
                screen.showAlert(result[0]);
            }
            else
            {
                // The form is reset only on success; after a failure the input is kept for another
                // try.
                screen.resetForm();
                // The stmt_sent string is shown when the server sends no DISP_MSG.
                screen.showAlert(result[1] != null ? result[1] : screen.appContext.getString(R.string.stmt_sent));
            }
        }
    }
}
