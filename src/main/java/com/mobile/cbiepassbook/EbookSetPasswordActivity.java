/*
 * Collects a new mobile PIN twice, checks it on the device, sends it encrypted in a SETPIN
 * request, and on a success reply stores it in the local database before opening the login screen.
 * The submit button, or the confirm field reaching full length, calls attemptSubmit, which runs
 * isPinValid and then isConfirmPinValid before calling submitForm. process_submit and
 * responsehandler override CommonActivity hooks that fill the outgoing request and handle the
 * reply. A success dialog's only button runs saveUser, then insertDefaultAccounts, then starts
 * EbookLoginActivity. All steps share the pin fields, pinLength and the ApplicationReference
 * identifiers set in onCreate.
 */
package com.mobile.cbiepassbook;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.ImageSpan;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

import com.jalnolin.TokenCrypto;
import com.mobile.cbiepassbook.common.CommonActivity;
import com.mobile.cbiepassbook.common.DateTimeUtil;
import com.mobile.cbiepassbook.db.DBHandler;

import java.util.ArrayList;

import org.json.simple.JSONObject;

public class EbookSetPasswordActivity extends CommonActivity {
    public Activity activity;
    public Context context;
    /**
     * Static, so one instance is shared by every instance of this activity; saveUser clears it
     * before writing.
     */
    public static ContentValues values = new ContentValues();
    public CustomEditText pin;
    public CustomEditText confirmpin;
    public Button submitBtn;
    /**
     * Holds whatever the most recent executeSelect call returned, overwritten by each query.
     */
    public ArrayList result;
    public DBHandler dh;
    /**
     * Starts at 4 and is replaced in onCreate when mpin_length is set; it caps typing, sets the
     * minimum length in both validators and triggers the automatic focus move and submit in
     * PinWatcher.
     */
    public int pinLength = 4;

    /**
     * Seeds six categories (Food, Health, Travel, Grocery, Fuel, Education) for the current user,
     * each with INR currency, today's date as opening date, zero opening and closing balances and
     * flag 'C'. INSERT OR REPLACE makes SQLite replace a row that clashes with an existing key
     * instead of rejecting it.
     */
    public void insertDefaultAccounts() {
        try {
            dh.openToRead();

            // The pattern gives eight digits, year then month then day, with no separators,
            // matching the UDA_ACOPDT values written below.
            String currentDate = DateTimeUtil.getCurrDateOnly("yyyyMMdd");

            // Insert the default user-defined accounts
            String query = "INSERT OR REPLACE INTO LCODEPB_UDA (UDA_USERID,UDA_UDA_ACNUM,UDA_CURRCODE,UDA_ACOPDT,UDA_OPBAL,UDA_DRCR,UDA_CLSBAL,UDA_REMARKS) VALUES ('"+sqlEscape(ApplicationReference.userId)+"','Food','INR','"+currentDate+"','0','C','0','')";
            result = dh.executeSelect(query);
            query = "INSERT OR REPLACE INTO LCODEPB_UDA (UDA_USERID,UDA_UDA_ACNUM,UDA_CURRCODE,UDA_ACOPDT,UDA_OPBAL,UDA_DRCR,UDA_CLSBAL,UDA_REMARKS) VALUES ('"+sqlEscape(ApplicationReference.userId)+"','Health','INR','"+currentDate+"','0','C','0','')";
            result = dh.executeSelect(query);
            query = "INSERT OR REPLACE INTO LCODEPB_UDA (UDA_USERID,UDA_UDA_ACNUM,UDA_CURRCODE,UDA_ACOPDT,UDA_OPBAL,UDA_DRCR,UDA_CLSBAL,UDA_REMARKS) VALUES ('"+sqlEscape(ApplicationReference.userId)+"','Travel','INR','"+currentDate+"','0','C','0','')";
            result = dh.executeSelect(query);
            query = "INSERT OR REPLACE INTO LCODEPB_UDA (UDA_USERID,UDA_UDA_ACNUM,UDA_CURRCODE,UDA_ACOPDT,UDA_OPBAL,UDA_DRCR,UDA_CLSBAL,UDA_REMARKS) VALUES ('"+sqlEscape(ApplicationReference.userId)+"','Grocery','INR','"+currentDate+"','0','C','0','')";
            result = dh.executeSelect(query);
            query = "INSERT OR REPLACE INTO LCODEPB_UDA (UDA_USERID,UDA_UDA_ACNUM,UDA_CURRCODE,UDA_ACOPDT,UDA_OPBAL,UDA_DRCR,UDA_CLSBAL,UDA_REMARKS) VALUES ('"+sqlEscape(ApplicationReference.userId)+"','Fuel','INR','"+currentDate+"','0','C','0','')";
            result = dh.executeSelect(query);
            query = "INSERT OR REPLACE INTO LCODEPB_UDA (UDA_USERID,UDA_UDA_ACNUM,UDA_CURRCODE,UDA_ACOPDT,UDA_OPBAL,UDA_DRCR,UDA_CLSBAL,UDA_REMARKS) VALUES ('"+sqlEscape(ApplicationReference.userId)+"','Education','INR','"+currentDate+"','0','C','0','')";
            result = dh.executeSelect(query);
            
        } catch (Exception e) {
        } finally {
            // Runs even when an insert throws; an exception skips the remaining inserts, but the
            // handler is still closed.
            dh.close();
        }
    }

    /**
     * Only the SETPIN token is handled. The && short-circuits, so the confirm checks run only
     * after the first PIN passes, and only one alert shows per attempt.
     */
    public void attemptSubmit(String token) {
        if (token.equalsIgnoreCase("SETPIN")) {
            if (isPinValid() && isConfirmPinValid()) {
                submitForm(token);
            }
        }
    }

        /**
         * Updates this customer's row (same id, mobile and IMEI) when it is stored; otherwise inserts
         * a new one. Both paths store the encrypted PIN and reset USER_NEWOTP_FLG to '0'.
         */
        public void saveUser(){
        dh.openToRead();
        try
        {
            // The lookup is parameterised and matches on all three identifiers, so a row with the
            // same id but another mobile or IMEI counts as not stored and takes the insert path.
            Cursor userRow = dh.getsqLiteDatabase().rawQuery("SELECT USER_ID FROM LCODEPB_USERS WHERE USER_ID=? AND USER_MOBILE_NO=? AND USER_IMEI_NO=?",
                    new String[] { ApplicationReference.userId, ApplicationReference.MOBILE_NUMBER, ApplicationReference.IMEI_NO });
            boolean userStored = userRow.getCount() > 0;
            // The cursor is closed before the write so no query result stays open while the
            // handler runs the next statement.
            userRow.close();
            values.clear();
            if(userStored){
                // The PIN is encrypted with the customer id and the mobile number joined with the
                // IMEI. Stored values are compared in this form, so any change to these inputs
                // must match process_submit.
                String encryptedpin = TokenCrypto.encryptPin(pin.getText().toString(), ApplicationReference.userId, ApplicationReference.MOBILE_NUMBER + ApplicationReference.IMEI_NO);
                result = dh.executeSelect("UPDATE LCODEPB_USERS SET USER_NEWOTP_FLG = '0',USER_MOBILE_PIN='"+sqlEscape(encryptedpin)+"'  WHERE USER_ID='"+sqlEscape(ApplicationReference.userId)+"' AND  USER_MOBILE_NO='"+sqlEscape(ApplicationReference.MOBILE_NUMBER)+"' AND  USER_IMEI_NO='"+sqlEscape(ApplicationReference.IMEI_NO)+"'");
            } else {
                // Uses the same key inputs as the update branch, so both paths store an identical
                // encrypted value for the same PIN.
                String encryptedpin = TokenCrypto.encryptPin(pin.getText().toString(), ApplicationReference.userId, ApplicationReference.MOBILE_NUMBER + ApplicationReference.IMEI_NO);
                // Registration time, last access time and OTP are stored as empty strings, and the
                // fingerprint flag starts at '0'.
                String finalQuery = "INSERT OR REPLACE INTO LCODEPB_USERS(USER_ID,USER_MOBILE_NO,USER_IMEI_NO,USER_REGISTN_TIME,USER_LAST_ACCESS_TIME,USER_OTP,USER_MOBILE_PIN,USER_NEWOTP_FLG,USER_FINGER_PRINT) VALUES('"+sqlEscape(ApplicationReference.userId)+"','"+sqlEscape(ApplicationReference.MOBILE_NUMBER)+"','"+sqlEscape(ApplicationReference.IMEI_NO)+"','','','','"+sqlEscape(encryptedpin)+"','0','0')";
                result = dh.executeSelect(finalQuery);
            }
        } catch (Exception e) {
        }finally{
            // Closes the handler opened at the start on both the success and the exception path.
            dh.close();
        }
    }

    /**
     * The dialog is built inside runOnUiThread, so the method can be called from any thread.
     */
    public void showSuccessDialog(String message) {
        try {
            final Activity activity = this;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(activity);
                    builder.setTitle(getResources().getString(R.string.A));
                    builder.setMessage(message);
                    // With cancelling disabled the positive button is the only way out, so the
                    // local save always happens before the screen is left.
                    builder.setCancelable(false);
                    builder.setPositiveButton(getResources().getString(R.string.E0),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    // saveUser runs before insertDefaultAccounts; both key their
                                    // rows on ApplicationReference.userId as set in onCreate.
                                    saveUser();
                                    insertDefaultAccounts();
                                    Intent intent = new Intent(activity, EbookLoginActivity.class);
                                    // CLEAR_TASK with NEW_TASK empties the back stack, so Back
                                    // from the login screen cannot return here after the PIN is
                                    // stored.
                                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK
                                            | Intent.FLAG_ACTIVITY_NEW_TASK);

                                    startActivity(intent);
                                    finish();
                                }
                            });
                    final androidx.appcompat.app.AlertDialog dialog = builder.create();
                    dialog.show();
                    setDialogStyle(dialog, true, false);
                }
            });
        } catch (Exception e) {
        }
    }

    /**
     * Checks run in a fixed order, and the first failure shows its alert and focuses a field:
     * confirm blank after trimming, confirm shorter than pinLength, passwordValidation true for
     * the first PIN, then for the confirm PIN, then a mismatch. For example, with pinLength 4, PIN
     * "1234" and confirm "123", the length check fails first.
     */
    public final boolean isConfirmPinValid() {
        if (String.valueOf(confirmpin.getText()).trim().isEmpty()) {
            showAlertBox(getResources().getString(
                    R.string.l));
            requestFocus(confirmpin);
            return false;
        } else {
            if (String.valueOf(confirmpin.getText()).length() < pinLength) {
                showAlertBox(getResources().getString(
                        R.string.d));
                requestFocus(confirmpin);
                return false;
            } else if (passwordValidation(String.valueOf(pin.getText()))) {
                showAlertBox(getResources().getString(
                        R.string.e));
                requestFocus(pin);
                return false;
            } else if (passwordValidation(String.valueOf(confirmpin.getText()))) {
                showAlertBox(getResources().getString(
                        R.string.e));
                requestFocus(confirmpin);
                return false;
            } else if (!String.valueOf(confirmpin.getText()).equalsIgnoreCase(String.valueOf(pin.getText()))) {
                showAlertBox("Invalid Confirm MPIN.");
                requestFocus(confirmpin);
                return false;
            } else {
                return true;
            }
        }
    }

    /**
     * Rejects a blank PIN (blank after trimming) and one shorter than pinLength. On success it
     * also moves focus to the confirm field, which is why PinWatcher calls it once the first field
     * is full.
     */
    public final boolean isPinValid() {
        if (String.valueOf(pin.getText()).trim().isEmpty()) {
            showAlertBox(getResources().getString(
                    R.string.l));
            requestFocus(pin);
            return false;
        } else {
            if (String.valueOf(pin.getText()).length() < pinLength) {
                showAlertBox(getResources().getString(
                        R.string.d));
                requestFocus(pin);
                return false;
            } else {
                requestFocus(confirmpin);
                return true;
            }
        }
    }

    @Override
    public JSONObject process_submit(String token, JSONObject request) {
        if (token.equalsIgnoreCase("SETPIN")) {
            request.put("EXECUTOR_TOKEN", token);
            request.put("MOBILE_NUMBER", ApplicationReference.MOBILE_NUMBER);
            request.put("CUSTOMER_ID", ApplicationReference.userId);
            request.put("MOBILE_PIN", TokenCrypto.encryptPin(pin.getText().toString(), ApplicationReference.userId, ApplicationReference.MOBILE_NUMBER + ApplicationReference.IMEI_NO));
        }
        return request;
    }

    @Override
    public void responsehandler(String token, JSONObject response) {
        try {
            {
                // _validate stays false while the reply is handled, and the finally block sets it
                // back to true even if handling throws.
                _validate = false;
                if (token.equalsIgnoreCase("SETPIN")) {
                    if (isError()) {
                        // On an error both fields are cleared on the UI thread and focus returns
                        // to the first field. Clearing fires PinWatcher with empty text, which
                        // appends nothing.
                        activity.runOnUiThread(new Runnable() {
                            public void run() {
                                getPinField(EbookSetPasswordActivity.this).setText("");
                                getConfirmPinField(EbookSetPasswordActivity.this).setText("");
                                getPinField(EbookSetPasswordActivity.this).requestFocus();
                            }
                        });
                        showAlertBox(getErrorMessage());
                    } else {
                        // Success needs a non-null response whose STATUS entry equals "S"; a
                        // missing key or any other value shows the generic alert instead.
                        if (response != null
                                && response.containsKey("STATUS")
                                && response.get("STATUS")
                                .equals("S")) {
                            showSuccessDialog(getResources().getString(
                                    R.string.s0));
                        } else {
                            showAlertBox(getResources().getString(
                                    R.string.K0));
                        }
                    }
                }
            }
        } catch (Exception e) {
        } finally {
            _validate = true;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            activity = this;
            context = this;
            dh = new DBHandler(context);
            // The MOB_NUM and CIF extras overwrite the global mobile number and user id that the
            // validation, encryption and database steps read later.
            ApplicationReference.MOBILE_NUMBER = getIntent().getStringExtra("MOB_NUM");
            ApplicationReference.userId = getIntent().getStringExtra("CIF");
            pin = (CustomEditText) findViewById(R.id.x2);
            confirmpin = (CustomEditText) findViewById(R.id.w2);
            submitBtn = (Button) findViewById(R.id.Y);
            pin.setTypeface(ApplicationReference.font3);
            confirmpin.setTypeface(ApplicationReference.font3);
            submitBtn.setTypeface(ApplicationReference.font3);
            // A non-empty value is parsed, so "6" gives pinLength 6. A non-numeric value throws,
            // the outer catch takes it, and the rest of the setup below is skipped.
            if(!ApplicationReference.mpin_length.equalsIgnoreCase("")){
                pinLength = Integer.parseInt(ApplicationReference.mpin_length);
            }
            // One LengthFilter array is shared by both fields, so neither accepts more than
            // pinLength characters.
            InputFilter[] FilterArray = new InputFilter[1];
            FilterArray[0] = new InputFilter.LengthFilter(pinLength);
            pin.setFilters(FilterArray);
            confirmpin.setFilters(FilterArray);
            // Each watcher keeps its own field, and onTextChanged picks its branch by that field's
            // id.
            pin.addTextChangedListener(new PinWatcher(pin));
            confirmpin.addTextChangedListener(new PinWatcher(confirmpin));
            submitBtn.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    attemptSubmit("SETPIN");
                }
            });
            // Keeps the soft keyboard hidden when the screen opens.
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        } catch (Exception e) {
        }
    }

    // Masks every typed character with a drawable and reacts once the PIN is complete
    public class PinWatcher implements TextWatcher {
        /**
         * The field this watcher is attached to; its id decides which branch of onTextChanged
         * runs.
         */
        public View view;

        public PinWatcher(View view) {
            this.view = view;
        }

        public void afterTextChanged(Editable s) {
        }

        /**
         * Rebuilds the field each time: the text is read, cleared and appended back with a
         * pin_mask_dot ImageSpan over each character. The listener is removed first because
         * setText and append would otherwise call this method again. The underlying characters
         * stay in place, so getText still returns the digits used by validation and encryption.
         * For example, "12" gets spans over [0,1) and [1,2).
         */
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            int id = view.getId();
            if (id == R.id.x2) {
                getPinField(EbookSetPasswordActivity.this).removeTextChangedListener(PinWatcher.this);
                String pinText = String.valueOf(getPinField(EbookSetPasswordActivity.this).getText());
                getPinField(EbookSetPasswordActivity.this).setText("");
                SpannableString spanString = new SpannableString(pinText);
                char letters[] = pinText.toCharArray();
                for (int k = 0; k < letters.length; k++) {
                    Drawable d = getResources().getDrawable(R.drawable.pin_mask_dot);
                    d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
                    ImageSpan span = new ImageSpan(d, ImageSpan.ALIGN_BOTTOM);
                    spanString.setSpan(span, k, (k + 1), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                }
                getPinField(EbookSetPasswordActivity.this).append(spanString);
                getPinField(EbookSetPasswordActivity.this).addTextChangedListener(PinWatcher.this);
                // Once the first PIN reaches full length, isPinValid runs for its alert or its
                // focus move to the confirm field; the returned boolean is not used here.
                if (getPinField(EbookSetPasswordActivity.this).getText().toString().length() == pinLength) {
                    isFirstPinValid(EbookSetPasswordActivity.this);
                }
            } else if (id == R.id.w2) {
                getConfirmPinField(EbookSetPasswordActivity.this).removeTextChangedListener(PinWatcher.this);
                String pinText = String.valueOf(getConfirmPinField(EbookSetPasswordActivity.this).getText());
                getConfirmPinField(EbookSetPasswordActivity.this).setText("");
                SpannableString spanString = new SpannableString(pinText);
                char letters[] = pinText.toCharArray();
                for (int k = 0; k < letters.length; k++) {
                    Drawable d = getResources().getDrawable(R.drawable.pin_mask_dot);
                    d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
                    ImageSpan span = new ImageSpan(d, ImageSpan.ALIGN_BOTTOM);
                    spanString.setSpan(span, k, (k + 1), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                }
                getConfirmPinField(EbookSetPasswordActivity.this).append(spanString);
                getConfirmPinField(EbookSetPasswordActivity.this).addTextChangedListener(PinWatcher.this);
                // Once the confirm PIN reaches full length, submission starts the same way as
                // pressing the button.
                if (getConfirmPinField(EbookSetPasswordActivity.this).getText().toString().length() == pinLength) {
                    attemptSubmit("SETPIN");
                }
            }
        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }
    }

    /**
     * Static accessors give the inner watcher the fields of a specific activity instance passed in
     * by the caller.
     */
    public static CustomEditText getPinField(EbookSetPasswordActivity form) {
        return form.pin;
    }

    public static boolean isFirstPinValid(EbookSetPasswordActivity form) {
        return form.isPinValid();
    }

    public static CustomEditText getConfirmPinField(EbookSetPasswordActivity form) {
        return form.confirmpin;
    }

    // Doubles single quotes so a value can sit inside an SQL string literal
    private static String sqlEscape(String value) {
        // Null comes back as null. Otherwise each quote is doubled, so "a'b" becomes "a''b" and
        // stays inside one quoted value.
        return value == null ? null : value.replace("'", "''");
    }
}
