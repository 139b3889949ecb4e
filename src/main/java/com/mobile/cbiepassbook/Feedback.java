/*
 * Sends user feedback. The user picks one of three fixed subjects and types a message. Send passes
 * the message through a non-empty check and then submits under the FEEDBACK token, with the mobile
 * number and customer id from ApplicationReference. On success the form is reset on the UI thread
 * and a thank-you dialog leads to the home screen. On error an alert is shown and the form is
 * kept. Back always returns home.
 */
package com.mobile.cbiepassbook;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.mobile.cbiepassbook.common.CommonActivity;
import com.mobile.cbiepassbook.db.DBHandler;

import java.util.HashMap;

import org.json.simple.JSONObject;

/**
 *
 * Feedback class helps the user to send feed back regarding the app
 *
 */

public class Feedback extends CommonActivity {

    public Activity activity;
    /**
     * Static, so the response runnable and process_submit can reach these views.
     */
    public static EditText messageField;
    public static Spinner subjectSpinner;
    public Spinner spinner;
    public HashMap extraMapA = new HashMap();
    public HashMap extraMapB = new HashMap();
    public HashMap extraMapC = new HashMap();
    public Typeface typeface;
    public static DBHandler dbHelper;
    public static ContentValues values = new ContentValues();
    public String feedbackMessage = "";
    /**
     * The chosen position plus one is sent, so Suggestions is "1", Assistance "2" and Others "3".
     */
    public static final String[] subjects = { "Suggestions", "Assistance", "Others" };
    public Context context;
    /**
     * Caches the label view so a recycled row skips findViewById.
     */
    public static class ViewHolder {
        public TextView label;
    }

    /**
     * getItem returns the position, not the subject text. Subject text is read from subjectNames
     * by index.
     */
    public class SubjectAdapter extends BaseAdapter {
        public LayoutInflater inflater;

        public SubjectAdapter(Feedback contx) {
            inflater = LayoutInflater.from(contx);
        }

        @Override
        public int getCount() {
            return subjectNames().length;
        }

        @Override
        public Object getItem(int i) {
            return i;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        /**
         * Inflates a row only when no view is passed in for reuse. A recycled view gets its holder
         * back from the tag, then its font, text and size are reset.
         */
        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            ViewHolder holder;
            if (view == null) {
                view = inflater.inflate(R.layout.feedback_subjectlist, null);
                holder = new ViewHolder();
                holder.label = (TextView) view.findViewById(R.id.label);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            // The font comes from the activity's typeface field through typefaceOf.
            holder.label.setTypeface(typefaceOf(Feedback.this));
            holder.label.setText("" + subjectNames()[i]);
            holder.label.setTextSize(16);
            return view;
        }
    }

    /**
     * Only the FEEDBACK token leads to a submit.
     */
    public void startRequest(String fbkey) {
        if (fbkey.equalsIgnoreCase("FEEDBACK"))
            submitForm(fbkey);
    }

    /**
     * The dialog can't be cancelled. OK opens EbookHomeActivity and finishes this screen. Errors
     * are swallowed.
     */
    public void showMessageDialog(final String message) {
        try{
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(message).setTitle(context.getString(R.string.alert_title)).setCancelable(false).setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                            Intent intent = new Intent(context, EbookHomeActivity.class);
                            startActivity(intent);
                            finish();
                        }
            });
            Dialog alertDialog = builder.create();
            alertDialog.show();
            int textViewId = context.getResources().getIdentifier(getResources().getString(R.string.alert_title_view_name), "id","android");
            TextView titleTextView = (TextView) alertDialog.findViewById(textViewId);
            TextView mes = (TextView) alertDialog.findViewById(android.R.id.message);

        }catch(Exception e){

        }
    }

    /**
     * FEEDBACK_MESSAGE is the text captured when Send was clicked, not the field's current text.
     * Other keys return the request unchanged.
     */
    @Override
    public JSONObject process_submit(String fbkey, JSONObject fbpmap) {
        try {
            if (fbkey.equals("FEEDBACK")) {
                fbpmap.put("MOBILE_NUMBER", ApplicationReference.MOBILE_NUMBER);
                fbpmap.put("CUSTOMER_ID", ApplicationReference.userId);
                fbpmap.put("EXECUTOR_TOKEN", fbkey);
                // The spinner position is one-based when sent. For example, position 1
                // (Assistance) is sent as "2".
                fbpmap.put("FEEDBACK_SUBJECT", String.valueOf(subjectSpinner.getSelectedItemPosition() + 1));
                fbpmap.put("FEEDBACK_MESSAGE", feedbackMessage);
            }
        }catch (Exception e){

        }
        return fbpmap;
    }

    public static String[] subjectNames() {
        return subjects;
    }

    public static Typeface typefaceOf(Feedback fbk) {
        return fbk.typeface;
    }

    /**
     * On error the form is kept and an alert is shown. On success the reset and thank-you dialog
     * run on the UI thread through activity.
     */
    @Override
    public void responsehandler(String fbkey, JSONObject fbresp) {
       try {
           if (fbkey.equals("FEEDBACK")) {
               if(isError()) {
                   showAlertBox(getErrorMessage());
               }else {
                   activity.runOnUiThread(new Runnable() {
                       @Override
                       public void run() {
                           subjectSpinner.setSelection(0);
                           messageField.setText("");
                           showMessageDialog("Thanks for your FeedBack");
                       }
                   });
               }
           }
       }
       catch (Exception e){
       }
    }

    /**
     * Back always opens the home screen and finishes this one.
     */
    @Override
    public void onBackPressed() {
        Intent intent = new Intent (context, EbookHomeActivity.class);
        startActivity(intent);
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            activity = Feedback.this;
            context =this;
            // Replaced by the application context, which showMessageDialog uses for its title and
            // intent and onBackPressed uses for its intent.
            context = getApplicationContext();
            dbHelper=new DBHandler(context);
            activity = Feedback.this;
            // spinner and subjectSpinner look up the same view. The adapter is set through one and
            // the selection is read through the other.
            spinner = (Spinner) findViewById(R.id.subjectList);
            SubjectAdapter adapter = new SubjectAdapter(this);
            spinner.setAdapter(adapter);
            subjectSpinner = (Spinner) findViewById(R.id.subjectList);
            messageField = (EditText) findViewById(R.id.messageMsg);
            TextView headertext = (TextView) findViewById(R.id.headertext);
            TextView headertext_inner = (TextView) findViewById(R.id.headertext_inner);
            TextView txtDesc=(TextView) findViewById(R.id.messageMsg);

            Button sendbtn = (Button) findViewById(R.id.sendBtn);

            ((Button) findViewById(R.id.sendBtn)).setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    // Only an exactly empty message is refused, with an alert and no request. A
                    // message of only spaces is still sent.
                    feedbackMessage = messageField.getText().toString();

                    if (feedbackMessage.equals("")) {
                        showAlertBox(commonContext.getString(R.string.feedback_empty));
                        return;
                    }
                    startRequest("FEEDBACK");
                }
            });

            Button resetbtn = (Button) findViewById(R.id.resetBtn);
            ((Button) findViewById(R.id.resetBtn)).setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    // Resets the form to the first subject and an empty message, without sending
                    // anything.
                    subjectSpinner.setSelection(0);
                    messageField.setText("");
                }
            });

            // The soft keyboard starts hidden when the screen opens.
            activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        }catch (Exception e){
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
