/*
 * Attaches a note and an optional ledger head to one passbook transaction passed in through intent
 * extras, and stores them in a local database. onCreate copies the extras into the header views
 * and a share text, then loadNotes fetches any saved note row and remembers its head code and
 * serial. Tapping the head button opens a picker that sets s_headcode. The save button runs
 * saveNotes, which rewrites the ledger entry, the plain note row and the head-linked note row,
 * then shows a result dialog whose OK closes the screen with RESULT_OK. The fields that loadNotes
 * and the picker fill are the ones saveNotes reads.
 */
package com.mobile.cbiepassbook;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.mobile.cbiepassbook.common.CommonActivity;
import com.mobile.cbiepassbook.db.DBHandler;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.simple.JSONObject;

public class EbookAddNotes extends CommonActivity {

    /**
     * Static handles set to the current instance in onCreate; the picker dialog, its adapter and
     * the create-ledger intent are all built on activityInstance.
     */
    public  static  Activity activityInstance;
    public static  Context contextInstance;

    /**
     * Request code passed to startActivityForResult when the create-ledger screen is opened.
     */
    public static int requestCode =1;

    public TextView txt_title;

    public TextView textView_T;
    public TextView txt_account;
    public TextView txt_caption;
    public TextView txt_amount_label;
    public TextView textView_txn_number;
    public TextView txt_tran_date,txt_value_date;
    public CustomEditText txt_amount;
    public CustomEditText txt_notes;
    public Button txt_headcode;
    public ImageView btn_create_ledger;
    public Button save_button;

    public DBHandler dbHelper;
    /**
     * Shared by loadNotes and saveNotes; each query replaces it, so its contents hold only right
     * after the call that filled it.
     */
    public ArrayList queryResult;

    /**
     * cr_dr holds "D" or "C" and is written into the ledger row's debit/credit column.
     */
    public String txn_id="",account_number="",statement_date="",cr_dr="";
    /**
     * True when the intent carried a non-empty TXN_NOTES.
     */
    public boolean save_exists=false;
    /**
     * head_code is the trimmed head of the note as loaded and is used to delete the old ledger
     * row; s_headcode is the head currently chosen, set by loadNotes or the picker, and is used
     * for the new rows. Both stay "" when the transaction has no saved note.
     */
    public String head_code="";
    public String s_headcode="";
    /**
     * i_note_srl is the serial given to the ledger row on this save; i_note_srl_old is the serial
     * read from the saved note, 0 if there is none, and selects which ledger row saveNotes
     * deletes.
     */
    public long i_note_srl=0;
    public long i_note_srl_old=0;

    /**
     * Plain text built one line at a time in onCreate from the intent extras and sent by the share
     * button.
     */
    public String shareData="";

    public static int getRequestCode() {
        return requestCode;
    }

    /**
     * Reads the saved note for the transaction named by the ACNUM, TRNDATE and TXN_ID extras,
     * which must all be present because each is trimmed with no null check. Only the first
     * matching row is used. With no row, the head button keeps its layout text and the head and
     * serial fields keep their defaults, so a later save treats the note as new.
     */
    public void loadNotes()
    {

        dbHelper.openToRead();
        queryResult =     dbHelper.executeSelect("SELECT TRAN_UDAN_HEAD_CODE,TRAN_UDAN_NOTE,TRAN_UDAN_SRL  FROM LCODEPB_TRAN_UDANOTE " +
                " WHERE TRAN_UDAN_ACNUM="+DatabaseUtils.sqlEscapeString(this.getIntent().getExtras().getString("ACNUM").trim())+" " +
                "AND  TRAN_UDAN_DATE = "+DatabaseUtils.sqlEscapeString(this.getIntent().getExtras().getString("TRNDATE").trim())+" " +
                "AND  TRAN_UDAN_CBSREFNUM = "+DatabaseUtils.sqlEscapeString(this.getIntent().getExtras().getString("TXN_ID").trim()));
        // The database is closed right after the read; each method here opens and closes it around
        // its own queries.
        dbHelper.close();


        // Reset first so that, when no note row exists, the delete in saveNotes targets serial 0
        // rather than a stale value.
        i_note_srl_old=0;
        if(queryResult.size()>0)
        {

            // A blank stored head shows the hint on the button, while head_code and s_headcode
            // below still take the blank value, so saveNotes writes no ledger row for it.
            // head_code is trimmed and s_headcode is kept as stored.
            if(((ContentValues)queryResult.get(0)).getAsString("TRAN_UDAN_HEAD_CODE").trim().equalsIgnoreCase(""))
            {


                txt_headcode.setText(getResources().getString(R.string.ledger_head_hint));


            }
            else
            {
                txt_headcode.setText(((ContentValues)queryResult.get(0)).getAsString("TRAN_UDAN_HEAD_CODE"));

            }


            i_note_srl_old=Long.parseLong(((ContentValues)queryResult.get(0)).getAsString("TRAN_UDAN_SRL").trim());

            head_code=((ContentValues)queryResult.get(0)).getAsString("TRAN_UDAN_HEAD_CODE").trim();
            s_headcode=((ContentValues)queryResult.get(0)).getAsString("TRAN_UDAN_HEAD_CODE");
        }



    }
    /**
     * Writes the current note and head in a fixed order: allocate a new ledger serial, delete the
     * ledger row saved under the previously loaded head and serial, insert the ledger row under
     * the current head, upsert ACCOUNT_TRAN_NOTES, then delete and rewrite the
     * LCODEPB_TRAN_UDANOTE row. An exception stops the sequence at that step and its localized
     * message becomes the result; the finally block closes the database and shows the result
     * dialog.
     */
    public void saveNotes()
    {
        String result="";


        try {
            dbHelper.openToRead();


            // Allocates the next serial as MAX(UDAT_SL)+1 for this user and ledger. For example,
            // existing serials 1, 2 and 5 give 6, and no rows give a null MAX and therefore 1.
            // This is done for every note with a ledger head, new or changed.
            if (!s_headcode.equalsIgnoreCase("")) {
                queryResult = dbHelper.executeSelect("SELECT MAX(UDAT_SL) CNTR FROM LCODEPB_UDATRAN " +
                        " WHERE UDAT_USERID = " + DatabaseUtils.sqlEscapeString(String.valueOf(ApplicationReference.userId)) + " " +
                        "AND  UDAT_UDA_ACNUM=" + DatabaseUtils.sqlEscapeString(s_headcode));
                if (queryResult.size() > 0) {


                    if (((ContentValues) queryResult.get(0)).getAsString("CNTR") == null) {

                        i_note_srl = 1;
                    } else {
                        i_note_srl = Long.parseLong(((ContentValues) queryResult.get(0)).getAsString("CNTR").trim()) + 1;
                    }
                } else {
                    // An empty result leaves 0, which the insert below raises to 1.
                    i_note_srl = 0;
                }
                queryResult.clear();
            }
            // Removes the ledger row from the previous save using head_code and i_note_srl_old
            // from loadNotes, not the current selection, so changing the head moves the entry
            // instead of duplicating it. The new serial was read before this delete, so an old
            // serial 5 among 1, 2 and 5 yields a new row 6, and row 5 is then removed.
            dbHelper.executeSelect("DELETE FROM LCODEPB_UDATRAN" +
                    " WHERE  UDAT_USERID = " + DatabaseUtils.sqlEscapeString(String.valueOf(ApplicationReference.userId)) + " " +
                    "AND  UDAT_UDA_ACNUM = " + DatabaseUtils.sqlEscapeString(head_code.trim()) + " " +
                    "AND  UDAT_SL = " + i_note_srl_old);


            if (!s_headcode.trim().equalsIgnoreCase("")) {

                // serial numbers start at 1
                if(i_note_srl==0) {

                    i_note_srl = i_note_srl + 1;

                }

                // The amount text has its commas stripped before BigDecimal parsing, so "1,250.00"
                // is written as 1250.00; text that is not a number throws and the catch reports
                // its message. Notes written here have commas removed and single quotes doubled
                // for the SQL literal, so it's, paid becomes it''s paid, and unlike the other two
                // tables they are not trimmed.
                dbHelper.executeSelect("INSERT OR REPLACE INTO LCODEPB_UDATRAN" +
                        "(UDAT_USERID," +
                        "UDAT_UDA_ACNUM," +
                        "UDAT_SL," +
                        "UDAT_TRANDT," +
                        "UDAT_TRANAMT," +
                        "UDAT_DRCR," +
                        "UDAT_REMARKS)  " +
                        "VALUES(" + DatabaseUtils.sqlEscapeString(String.valueOf(ApplicationReference.userId)) + "," +
                        DatabaseUtils.sqlEscapeString(s_headcode.trim()) +
                        "," + i_note_srl +
                        "," + DatabaseUtils.sqlEscapeString(this.getIntent().getExtras().getString("TRNDATE").trim()) +
                        "," + new BigDecimal(String.valueOf(txt_amount.getText()).replace(",", "").trim()).toPlainString() +
                        ",'" + cr_dr +
                        "','" + String.valueOf(txt_notes.getText()).replace(",", "").replace("'", "''") + "')");


            }
            else {
                // Reached only without a ledger head, so no ledger row is written.
                if (!s_headcode.trim().equalsIgnoreCase("")) {

                    if(i_note_srl==0) {

                        i_note_srl = i_note_srl + 1;

                    }

                    dbHelper.executeSelect("UPDATE LCODEPB_UDATRAN  SET UDAT_REMARKS " +
                            "='" + String.valueOf(txt_notes.getText()).trim().replace("'", "''") +
                            "' WHERE UDAT_USERID = " + DatabaseUtils.sqlEscapeString(String.valueOf(ApplicationReference.userId)) + " AND  " +
                            "UDAT_UDA_ACNUM = " + DatabaseUtils.sqlEscapeString(s_headcode.trim()) +
                            " AND  UDAT_SL = '" + i_note_srl + "'");





                }
            }

                // The plain note is upserted on every save, even when the text is empty, keyed by
                // account, date and transaction id.
                queryResult = dbHelper.executeSelect("INSERT OR REPLACE INTO ACCOUNT_TRAN_NOTES(ACC_NUM,TRAN_DATE,TXN_ID,TXN_NOTES) VALUES(" + DatabaseUtils.sqlEscapeString(this.getIntent().getExtras().getString("ACNUM").trim()) + "," + DatabaseUtils.sqlEscapeString(this.getIntent().getExtras().getString("TRNDATE").trim()) + "," + DatabaseUtils.sqlEscapeString(this.getIntent().getExtras().getString("TXN_ID").trim()) + ",'" + String.valueOf(txt_notes.getText()).trim().replace("'", "''") + "')");

                // The head-linked row is always deleted first and re-inserted below only when
                // there is something to keep, so clearing both head and text leaves no row.
                queryResult = dbHelper.executeSelect("DELETE FROM LCODEPB_TRAN_UDANOTE " +
                        "WHERE  TRAN_UDAN_ACNUM = " + DatabaseUtils.sqlEscapeString(this.getIntent().getExtras().getString("ACNUM").trim()) + " " +
                        "AND  TRAN_UDAN_DATE = " + DatabaseUtils.sqlEscapeString(this.getIntent().getExtras().getString("TRNDATE").trim()) + " " +
                        "AND  TRAN_UDAN_CBSREFNUM = " + DatabaseUtils.sqlEscapeString(this.getIntent().getExtras().getString("TXN_ID").trim()));


                queryResult.clear();
                // Both empty means the note was removed: the keyboard is hidden and "Notes
                // Removed" is reported. s_headcode is set only by loadNotes or the picker, so this
                // path needs a transaction whose stored head was blank or absent.
                if (s_headcode.trim().equalsIgnoreCase("") && String.valueOf(txt_notes.getText()).trim().equalsIgnoreCase("")) {


                    this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

                    result = "Notes Removed";

                } else {

                    // Defensive only: s_headcode is initialised to "" and only ever assigned
                    // non-null values.
                    if (s_headcode == null) {
                        s_headcode = "";
                    }

                    // The serial is stored as quoted text and is the one just allocated; loadNotes
                    // reads it back as i_note_srl_old on the next visit. Without a head,
                    // i_note_srl is left unchanged, which is 0 on a first save.
                    queryResult = dbHelper.executeSelect("INSERT OR REPLACE " +
                            "INTO LCODEPB_TRAN_UDANOTE" +
                            "(TRAN_UDAN_ACNUM," +
                            "TRAN_UDAN_DATE," +
                            "TRAN_UDAN_CBSREFNUM," +
                            "TRAN_UDAN_SRL," +
                            "TRAN_UDAN_HEAD_CODE," +
                            "TRAN_UDAN_NOTE)  " +
                            "VALUES(" + DatabaseUtils.sqlEscapeString(this.getIntent().getExtras().getString("ACNUM").trim()) + "," +
                            DatabaseUtils.sqlEscapeString(this.getIntent().getExtras().getString("TRNDATE").trim()) +
                            "," + DatabaseUtils.sqlEscapeString(this.getIntent().getExtras().getString("TXN_ID").trim()) +
                            ",'" + i_note_srl +
                            "'," + DatabaseUtils.sqlEscapeString(s_headcode) +
                            ",'" + String.valueOf(txt_notes.getText()).trim().replace("'", "''") + "')");

                    this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

                    result="Notes Added";





                }


        }


        catch (Exception ex) {
            // The exception message replaces any earlier result, so the dialog shows it instead of
            // a success text.
            result =  ex.getLocalizedMessage();
        } finally {

            // A failure while closing is ignored so that the dialog still appears.
            try
            {
                dbHelper.close();
            }
            catch (Exception ex)
            {

            }
            // Showing the dialog from finally means every path ends in it, and its OK button
            // finishes the activity.
            showResultDialog(result);
        }


    }
    /**
     * Lists the current user's ledger heads, ordered by that column, in a selectable dialog. The
     * database is queried each time, so heads added on the create-ledger screen appear the next
     * time it opens. With no heads, nothing is shown. Picking a head only updates s_headcode and
     * the button text; nothing is stored until saveNotes runs.
     */
    public void showLedgerHeadPicker()
    {
        dbHelper.openToRead();
        ArrayList ledgerHeads = dbHelper.executeSelect("SELECT UDA_UDA_ACNUM FROM LCODEPB_UDA WHERE  UDA_USERID="+ DatabaseUtils.sqlEscapeString(String.valueOf(ApplicationReference.userId))+"  ORDER BY UDA_UDA_ACNUM");
        dbHelper.close();



        final ArrayAdapter adapter = new ArrayAdapter(activityInstance,R.layout.list_item_ledger_head);

        if (ledgerHeads.size() > 0) {

            for (int i = 0; i < ledgerHeads.size(); i++) {
                adapter.add(((ContentValues) ledgerHeads.get(i)).getAsString("UDA_UDA_ACNUM"));

            }
            AlertDialog.Builder builder = new AlertDialog.Builder(
                    activityInstance);

            TextView title = new TextView(this);

            title.setText("SELECT LEDGER HEAD");
            title.setBackgroundColor(getResources().getColor(R.color.dialog_title_background));
            title.setPadding(10, 30, 10, 30);

            title.setGravity(Gravity.CENTER);
            title.setTextColor(getResources().getColor(R.color.dialog_title_text));
            title.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
            title.setTypeface(ApplicationReference.font2);
            builder.setCustomTitle(title);

            builder.setNegativeButton("CANCEL",new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                    dialog.dismiss();
                }
            });

            builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {



                    // Overrides the loaded head, while head_code keeps the old one so that
                    // saveNotes can still delete the previous ledger row.
                    s_headcode =  (String) adapter.getItem(which);

                    txt_headcode.setText(s_headcode);
                }
            });

            AlertDialog dialog = builder.create();
            dialog.show();
            // Styling runs after show because the dialog's message view and buttons can only be
            // looked up once the dialog has been built and shown.
            styleDialog(dialog);

        }





    }

    /**
     * Posts to the UI thread so it can be called from any thread. The dialog cannot be cancelled,
     * so OK is the only way out; it returns RESULT_OK with an empty intent and finishes the
     * screen.
     */
    public void showResultDialog(final String result)
    {
        try {
            Activity tempContext = this;


            tempContext.runOnUiThread(new Runnable() {
                public void run() {

                    AlertDialog.Builder alertDialog = new  AlertDialog.Builder(tempContext);

                    alertDialog.setTitle(getResources().getString(R.string.result_dialog_title));


                    alertDialog.setMessage(result);

                    alertDialog.setCancelable(false);

                    alertDialog.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {

                            if(dialog != null)
                            {



                                dialog.dismiss();
                            }
                            Intent returnIntent = new Intent();
                            setResult(RESULT_OK,returnIntent);
                            finish();
                        }
                    });
                    AlertDialog dialog = alertDialog.create();
                    dialog.show();
                    setDialogStyle(dialog, true, false);



                }
            });
        }
        catch (Exception ex)
        {

        }
    }
    /**
     * Applies the app fonts and sizes to a dialog that is already shown. Each view is null-checked
     * because a list dialog has no message view and a dialog without a negative button returns
     * null for it.
     */
    public void styleDialog(AlertDialog dialog) {

        TextView messageTextView = (TextView) dialog.findViewById(android.R.id.message);
        if (messageTextView != null) {
            messageTextView.setTypeface(ApplicationReference.font2);
            messageTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        }

        Button negativeButton = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
        if (negativeButton != null) {
            negativeButton.setTextColor(getResources().getColor(R.color.dialog_button_text));
            negativeButton.setTypeface(ApplicationReference.font3);
        }



    }

    /**
     * Binds the views, copies the intent extras into fields, labels and share text, wires the four
     * buttons, and last calls loadNotes, which needs the views bound here.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        activityInstance=this;
        contextInstance =this;
        dbHelper = new DBHandler(getBaseContext());
        txt_title = (TextView) findViewById(R.id.txt_title);

        textView_T = (TextView) findViewById(R.id.textView_T);
        txt_account = (TextView) findViewById(R.id.txt_account);
        txt_caption = (TextView) findViewById(R.id.txt_caption);
        txt_amount_label = (TextView) findViewById(R.id.txt_amount_label);
        textView_txn_number = (TextView) findViewById(R.id.textView_txn_number);
        txt_tran_date = (TextView) findViewById(R.id.txt_tran_date);
        txt_value_date = (TextView) findViewById(R.id.txt_value_date);
        txt_amount = (CustomEditText) findViewById(R.id.txt_amount);
        txt_notes = (CustomEditText) findViewById(R.id.txt_notes);
        txt_headcode = (Button) findViewById(R.id.txt_headcode);
        btn_create_ledger = (ImageView) findViewById(R.id.btn_create_ledger);
        save_button = (Button) findViewById(R.id.save_button);



        // Each extra that is present adds one labelled line, so the shared text lists only the
        // fields the caller passed.
        shareData="Transaction details as follows:";

        if(this.getIntent().hasExtra("ACNUM"))
        {
            if(!this.getIntent().getExtras().getString("ACNUM").equalsIgnoreCase("") )
            {

                account_number=this.getIntent().getExtras().getString("ACNUM");
                shareData=shareData +"\nAccount Number : " + account_number;

            }
        }
        if(this.getIntent().hasExtra("TRNDATE"))
        {

            if(!this.getIntent().getExtras().getString("TRNDATE").equalsIgnoreCase("") )
            {
                statement_date=this.getIntent().getExtras().getString("TRNDATE");
                shareData=shareData + "\nTransaction Date : " + statement_date;

                try {

                    // TRNDATE is expected as yyyyMMdd and shown as dd-MM-yyyy. If parsing fails,
                    // the date view keeps its layout text, while statement_date and the share text
                    // still carry the raw value.
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");


                    SimpleDateFormat sdf1 = new SimpleDateFormat("dd-MM-yyyy");
                    Date date = sdf.parse(statement_date);
                    String datetime = sdf1.format(date);

                    txt_tran_date.setText(datetime);



                } catch (Exception ex) {

                }
            }
        }

        if(this.getIntent().hasExtra("TXN_DB_CR")) {
            // Only "D", in either case, counts as a debit and any other value as a credit. With no
            // extra, cr_dr defaults to "D" but the label is left as the layout set it.
            if (this.getIntent().getExtras().getString("TXN_DB_CR").equalsIgnoreCase("D")) {

                textView_T.setText(getResources().getString(R.string.label_debit));
                cr_dr="D";
            } else {
                textView_T.setText(getResources().getString(R.string.label_credit));
                cr_dr="C";
            }
        }
        else
        {
            cr_dr="D";
        }

        if(this.getIntent().hasExtra("TXN_AMT"))
        {
            txt_amount.setText(this.getIntent().getExtras().getString("TXN_AMT"));
            // Removing the key listener makes the amount read-only, so saveNotes records the
            // amount that was passed in.
            txt_amount.setKeyListener(null);
            // The wording of the share line follows cr_dr, so the debit/credit block above must
            // run first.
            if (cr_dr.equalsIgnoreCase("D")) {
                shareData=shareData+"\nWithdrawal Amount : "+this.getIntent().getExtras().getString("TXN_AMT");
            } else {

                shareData=shareData+"\nDeposit Amount : "+this.getIntent().getExtras().getString("TXN_AMT");

            }
        }


        if(this.getIntent().hasExtra("TXN_NARRATION") )
        {
            textView_txn_number.setText(this.getIntent().getExtras().getString("TXN_NARRATION"));

            shareData=shareData+"\nParticulars : "+this.getIntent().getExtras().getString("TXN_NARRATION");
        }
        if(this.getIntent().hasExtra("TXN_NOTES") )
        {

            if(!this.getIntent().getExtras().getString("TXN_NOTES").equalsIgnoreCase("") )
            {


                // Prefills the editor from the extra; saveNotes stores whatever the field holds
                // when Save is pressed.
                txt_notes.setText(this.getIntent().getExtras().getString("TXN_NOTES"));
                save_exists=true;
            }
        }
        if(this.getIntent().hasExtra("TXN_ID") )
        {
            if(!this.getIntent().getExtras().getString("TXN_ID").equalsIgnoreCase("") )
            {
                txn_id=this.getIntent().getExtras().getString("TXN_ID");
            }
        }


        // The value date has no empty check; an empty or malformed value fails to parse and the
        // exception is swallowed.
        if(this.getIntent().hasExtra("TXN_VALUE_DATE") )
        {
            try {


                String val_dt = this.getIntent().getExtras().getString("TXN_VALUE_DATE");

                SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");


                SimpleDateFormat sdf1 = new SimpleDateFormat("dd-MM-yyyy");
                Date date = sdf.parse(val_dt);
                String datetime = sdf1.format(date);

                txt_value_date.setText(datetime);


            }
            catch (Exception ex)
            {

            }
        }





        txt_headcode.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                showLedgerHeadPicker();

            }
        });
        btn_create_ledger.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // Opens the ledger creation screen with request code 1.
                Intent i = new Intent(activityInstance, EbookCreateLedger.class);
                startActivityForResult(i,getRequestCode());

            }
        });
        save_button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                saveNotes();

            }
        });

        ImageView btn_share= (ImageView) findViewById(R.id.btn_share);
        btn_share.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);


                sendIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
                // shareData is read when the button is tapped, so the text includes every extra
                // gathered above.
                sendIntent.putExtra(Intent.EXTRA_TEXT, shareData);
                sendIntent.setType("text/plain");
                startActivity(sendIntent);

            }
        });


        // Runs after TXN_NOTES has prefilled txt_notes. loadNotes sets only the head button and
        // the head and serial fields, so the note text comes from the extra, not the database.
        loadNotes();

        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

    }

    /**
     * Passes straight to the superclass; no refresh is needed here because the picker queries the
     * heads again each time it opens.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
    }
    @Override
    public void onResume() {
        super.onResume();

        // commonContext is pointed at this screen on each resume, before the session check; when
        // checkAppSession returns false, the relaunch alert is shown with the session-expired
        // message.
        commonContext = activityInstance;

        if(!checkAppSession()) {


            showAlertBoxRelaunchApp(getResources().getString(R.string.session_expired_message));
        }
    }

    @Override
    public JSONObject process_submit(String tag, JSONObject baseParams) {
        return null;
    }

    @Override
    public void responsehandler(String responseType, JSONObject responseData) {

    }


}
