/*
 * Runs the sign-in screen for a user already registered on the device. It reads the first stored
 * user, then shows a greeting, a masked PIN field, a language picker and an advert carousel, and
 * can open a fingerprint prompt. A typed PIN, or the stored PIN and token reached through the
 * fingerprint path, goes to submitForm as a LOGIN request; process_submit fills the parameters for
 * each request token and responsehandler reacts to the reply. A successful LOGIN leads to a
 * 360CUST request, whose reply CustomerSyncTask writes into the local CUSTOMER and ACCOUNT tables
 * before the home screen opens; failures fall back to checking the PIN against the local
 * LCODEPB_USERS row and counting down attempts. The methods share mutable fields and static
 * ApplicationReference values, so loadLoginUser must run before anything that reads the user id or
 * mobile number.
 */
package com.mobile.cbiepassbook;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.DynamicDrawableSpan;
import android.text.style.ImageSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.biometric.BiometricPrompt;
import androidx.core.content.ContextCompat;

import com.jalnolin.TokenCrypto;
import com.mobile.cbiepassbook.common.CommonActivity;
import com.mobile.cbiepassbook.common.ServerCommunicator;
import com.mobile.cbiepassbook.db.DBHandler;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Executor;

import you.thiago.carouselview.CarouselView;
import you.thiago.carouselview.ImageListener;

/**
 * Keeps all login state in public instance fields that are shared by the view listeners, the
 * biometric callback, the server reply handler, the PIN watcher and the background sync task.
 */
public class EbookLoginActivity extends CommonActivity {
    /**
     * Filled only when startBiometricLogin runs, so the biometric callbacks are delivered on the
     * main thread.
     */
    public Executor mainExecutor;
    public BiometricPrompt biometricPrompt;
    public BiometricPrompt.PromptInfo promptInfo;

    public Activity hostActivity;
    public Context appContext;
    public DBHandler database;
    /**
     * Holds the rows of the most recent local query as ContentValues. Almost every method
     * overwrites it, so read it straight after the executeSelect that filled it.
     */
    public ArrayList queryResult;

    public String versionName;
    public TextView versionLabel;
    public CustomEditText pinInput;
    public Button loginButton;
    public Button secondaryButton;
    public Button selectUserButton;
    public TextView greetingText;
    public Button faqButton;
    public TextView regenOtpView;

    /**
     * Starts at 4. onCreate replaces it with ApplicationReference.mpin_length when that is
     * non-empty, and the same value caps the input length and triggers the automatic login.
     */
    public int pinLength = 4;
    /**
     * Holds the value sent as MOBILE_PIN and compared with USER_MOBILE_PIN. It is the TokenCrypto
     * result for a typed PIN or the stored column on the fingerprint path, and responsehandler
     * empties it after every reply.
     */
    public String mobilePin = "";
    public SharedPreferences prefs;
    public JSONObject customerData;
    public EditText languageField;
    public List advertImages = new ArrayList();

    /**
     * Loaded from LOGIN_ATTEMPT, or 5 when that column is null. Each rejected PIN lowers it by
     * one, and once it reaches 0 verifyMobilePin refuses even a matching PIN.
     */
    public int loginAttemptsLeft = 5;
    /**
     * Non-empty only after a fingerprint success. While it is set, startAction skips PIN
     * validation and encryption, and process_submit can send it as TOKEN.
     */
    public String authToken = "";
    public ArrayAdapter userIdAdapter;
    public CarouselView carousel;

    /**
     * Builds the prompt and starts authentication straight away. The callbacks decide the outcome:
     * success reads the stored PIN and token for ApplicationReference.userId and submits a LOGIN,
     * and errors or failures only clear state and show a toast.
     */
    public void startBiometricLogin() {
        try{
            mainExecutor = ContextCompat.getMainExecutor(this);
            biometricPrompt = new BiometricPrompt(EbookLoginActivity.this,mainExecutor, new BiometricPrompt.AuthenticationCallback() {
                @Override
                public void onAuthenticationError(int errorCode, CharSequence errString) {
                    super.onAuthenticationError(errorCode,errString);
                    // Both values are cleared so that a failed or cancelled prompt cannot leave
                    // credentials behind for a later LOGIN.
                    mobilePin = "";
                    authToken = "";
                    // "Cancel" matches the negative button text set below, so pressing that button
                    // closes the prompt without a toast.
                    if(!errString.equals("Cancel")) {
                        Toast.makeText(getApplicationContext(),
                                "Authentication error: " + errString, Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onAuthenticationSucceeded(BiometricPrompt.AuthenticationResult result) {
                    super.onAuthenticationSucceeded(result);
                    // Clearing first means that, when no row is found, both stay empty and no
                    // request is sent.
                    mobilePin = "";
                    authToken = "";

                    //Load the stored PIN and token of the current user.
                    database.openToRead();
                    queryResult = database.executeSelect("SELECT USER_MOBILE_PIN,USER_TOKEN FROM LCODEPB_USERS  WHERE USER_ID = '" + ApplicationReference.userId + "'");
                    database.close();
                    // When a row exists both values are loaded, but process_submit returns as soon
                    // as mobilePin is non-empty, so the token is only sent when the stored PIN
                    // column is empty.
                    if(queryResult.size()>0){
                        mobilePin = ((ContentValues) queryResult.get(0)).getAsString("USER_MOBILE_PIN");
                        authToken = ((ContentValues) queryResult.get(0)).getAsString("USER_TOKEN");
                        // Calls submitForm directly instead of startAction. This skips isPinValid
                        // and the encryption of the field text, and it leaves
                        // ApplicationReference._loginStart as it was.
                        submitForm("LOGIN");
                    }
                }

                @Override
                public void onAuthenticationFailed() {
                    super.onAuthenticationFailed();
                    Toast.makeText(getApplicationContext(),
                            "Authentication failed", Toast.LENGTH_SHORT)
                            .show();
                    // Only the PIN is cleared here, not the token.
                    mobilePin = "";
                }
            });
            promptInfo = new BiometricPrompt.PromptInfo.Builder()
                    .setTitle("Touch ID for " + getResources().getString(R.string.app_name))
                    .setSubtitle("Place your finger on the fingerprint scanner to login")
                    .setNegativeButtonText("Cancel")
                    .build();
            biometricPrompt.authenticate(promptInfo);
        }
        catch(Exception ex){

        }
    }

    /**
     * Called from responsehandler when a certificate error happens on a retry. It posts to the UI
     * thread through hostActivity because the caller may not be on it. The dialog cannot be
     * cancelled, and its single button opens ApplicationReference.storeURL and closes this screen.
     */
    public void showForceUpdateDialog(String alertMessage) {
        try {
            hostActivity.runOnUiThread(new Runnable() {
                public void run() {
                    AlertDialog.Builder alert = new AlertDialog.Builder(hostActivity);
                    alert.setTitle(getResources().getString(R.string.app_name));
                    alert.setMessage(alertMessage);
                    alert.setCancelable(false);
                    alert.setPositiveButton("UPDATE NOW", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(ApplicationReference.storeURL));
                            startActivity(browserIntent);
                            EbookLoginActivity.this.finish();
                        }
                    });
                    AlertDialog alertDialog = alert.create();
                    alertDialog.show();
                    setDialogStyle(alertDialog,true,false);
                }
            });
        } catch(Exception ex){

        }
    }

    /**
     * Returns false only when a CUSTOMER row exists for the current user id. It returns true both
     * when there is no row and when the query throws, so a database failure is treated as a
     * missing customer.
     */
    public boolean isCustomerMissing() {
        try{
            database.openToRead();
            queryResult = database.executeSelect("SELECT * FROM CUSTOMER" + " WHERE CUSTID = '" + ApplicationReference.userId + "'");
            database.close();
            if(queryResult.size()>0) {
                return false;
            }
            return true;
        }
        catch(Exception ex){

        }
        return true;
    }

    /**
     * Checks offline whether mobilePin equals the stored USER_MOBILE_PIN for the current user. On
     * a match only the in-memory counter goes back to 5. On a mismatch both the LOGIN_ATTEMPT
     * column and loginAttemptsLeft drop by one; for example, 2 becomes 1, and from 0 it becomes
     * -1.
     */
    public boolean verifyMobilePin() {
        try{
            database.openToRead();

            queryResult = database.executeSelect("SELECT * FROM LCODEPB_USERS " + " WHERE USER_ID = '" + ApplicationReference.userId + "' AND " +
                    " USER_MOBILE_PIN = '" + mobilePin + "'");

            database.close();
            // Once no attempts are left, even the right PIN is refused on the phone.
            if (queryResult.size()>0 && loginAttemptsLeft > 0) {
                //Mobile PIN is correct.
                loginAttemptsLeft = 5;
                // The LOGIN_ATTEMPT column is not written on success; only the field is reset.
                return true;
            } else {
                database.openToWrite();
                // executeSelect is also used to run this UPDATE; the column is lowered in SQL so
                // the stored count drops even though the field is changed separately.
                database.executeSelect("UPDATE LCODEPB_USERS " + " SET LOGIN_ATTEMPT = (LOGIN_ATTEMPT - 1) " + " WHERE USER_ID = '" + ApplicationReference.userId + "'");
                database.close();
                loginAttemptsLeft = loginAttemptsLeft - 1;
                return false;
            }
        }
        catch(Exception ex){

        }
        return false;
    }

    /**
     * Reads only the first row of LCODEPB_USERS, because the query has no WHERE clause, and copies
     * the user id, mobile number, IMEI and fingerprint flag into ApplicationReference. With no row
     * at all it opens EbookMobileActivity and finishes, but the caller keeps running after it
     * returns.
     */
    public void loadLoginUser() {
        database.openToRead();
        try{
            queryResult = database.executeSelect("SELECT USER_NEWOTP_FLG,USER_ID,USER_MOBILE_NO,USER_IMEI_NO,USER_FINGER_PRINT,LOGIN_ATTEMPT FROM LCODEPB_USERS");
            database.close();
            if(queryResult.size() > 0) {
                Integer loginAttempt = ((ContentValues) queryResult.get(0)).getAsInteger("LOGIN_ATTEMPT");
                // A null LOGIN_ATTEMPT gives a full five attempts.
                loginAttemptsLeft = (loginAttempt == null) ? 5 : loginAttempt;
                ApplicationReference.userId = ((ContentValues) queryResult.get(0)).get("USER_ID").toString();
                ApplicationReference.MOBILE_NUMBER = ((ContentValues) queryResult.get(0)).get("USER_MOBILE_NO").toString();
                ApplicationReference.IMEI_NO = ((ContentValues) queryResult.get(0)).get("USER_IMEI_NO").toString();

                String fingerPrintFlg = ((ContentValues) queryResult.get(0)).getAsString("USER_FINGER_PRINT");
                // Only the text "1" turns fingerprint login on; any other value turns it off. A
                // null column throws here, and the empty catch then leaves FINGER_AUTH as it was.
                if(fingerPrintFlg.equalsIgnoreCase("1")){
                    ApplicationReference.FINGER_AUTH = true;
                }
                else {
                    ApplicationReference.FINGER_AUTH = false;
                }
            }
            else {
                ApplicationReference.FINGER_AUTH = false;
                startActivity(new Intent(hostActivity, EbookMobileActivity.class));
                EbookLoginActivity.this.finish();
            }
        }
        catch(Exception ex){

        }
    }

    /**
     * Takes CUSTNAME from the first CUSTOMER row. If there is none it falls back to the USER_NAME
     * preference, and then to an empty string, which onCreate shows as a masked user id instead of
     * a greeting.
     */
    public void loadCustomerName() {
        database.openToRead();
        try{
            queryResult = database.executeSelect("SELECT CUSTNAME FROM CUSTOMER");
            database.close();
            if(queryResult.size() > 0) {
                ApplicationReference._customerName = ((ContentValues) queryResult.get(0)).get("CUSTNAME").toString();
            }
            else {
                prefs = getSharedPreferences("com.mobile.cbiepassbook", Context.MODE_PRIVATE);
                if(prefs.contains("USER_NAME")){
                    ApplicationReference._customerName = prefs.getString("USER_NAME", null);
                }
                else {
                    ApplicationReference._customerName = "";
                }
            }
        }
        catch(Exception ex){

        }
    }

    /**
     * Asks for confirmation before sending a REGENOTP request. The dialog cannot be dismissed by
     * tapping outside, and the negative button only closes it.
     */
    public void showRegenerateOtpDialog() {
        try {
            final Activity activity = this;
            runOnUiThread(new Runnable() {
                public void run() {
                    AlertDialog.Builder alert = new AlertDialog.Builder(activity);
                    alert.setTitle(getResources().getString(R.string.regen_otp_title));
                    alert.setMessage(getResources().getString(R.string.regen_otp_message));
                    alert.setCancelable(false);
                    alert.setPositiveButton(getResources().getString(R.string.regen_otp_confirm), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            startAction("REGENOTP");
                        }
                    });
                    alert.setNegativeButton(getResources().getString(R.string.regen_otp_cancel), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {

                        }
                    });
                    AlertDialog alertDialog = alert.create();
                    alertDialog.show();
                    setDialogStyle(alertDialog,true,true);
                }
            });
        } catch(Exception ex){

        }
    }

    // Doubles single quotes so a value can be placed inside an SQL string literal.
    private static String escapeSql(String value) {
        // Turns O'Neil into O''Neil. A null value would throw, but its callers only pass results
        // of String.valueOf, which turns null into the text "null".
        return value.replace("'", "''");
    }

    /**
     * Runs on CustomerSyncTask's worker thread. It replaces the single CUSTOMER row with the
     * fields of the 360CUST reply and, when the reply holds a non-empty ACCOUNTS array, replaces
     * every ACCOUNT row. A key that is missing becomes an empty string, while a key that is
     * present with a null value becomes "null".
     */
    public void saveCustomerDetails(JSONObject customer) {
        String custId = "";
        String custName = "";
        String custAddress = "";
        String custCity = "";
        String custState = "";
        String custCountry = "";
        String pinCode = "";
        String custEmailId = "";
        String custDOB = "";
        String acBranchCode = "";
        String acNumber = "";
        String acType = "";
        String acAvailableBalance = "";
        String acName = "";
        String acCurrencyCode = "";

        try {
            database.openToWrite();
            if (customer.containsKey("CustId")) {
                custId = String.valueOf(customer.get("CustId"));
            }
            if (customer.containsKey("CustName")) {
                custName = String.valueOf(customer.get("CustName"));
            }
            if (customer.containsKey("CustAddr")) {
                custAddress = String.valueOf(customer.get("CustAddr"));
            }
            if (customer.containsKey("CustCity")) {
                custCity = String.valueOf(customer.get("CustCity"));
            }
            if (customer.containsKey("CustState")) {
                custState = String.valueOf(customer.get("CustState"));
            }
            if (customer.containsKey("CustCountry")) {
                custCountry = String.valueOf(customer.get("CustCountry"));
            }
            if (customer.containsKey("CustPin")) {
                pinCode = String.valueOf(customer.get("CustPin"));
            }
            if (customer.containsKey("CustEMailID")) {
                custEmailId = String.valueOf(customer.get("CustEMailID"));
            }
            if (customer.containsKey("CustDOB")) {
                custDOB = String.valueOf(customer.get("CustDOB"));
            }

            // Emptying the table first leaves exactly one customer row after the insert.
            queryResult = database.executeSelect("DELETE FROM CUSTOMER");

            queryResult = database.executeSelect("INSERT OR REPLACE INTO CUSTOMER(CUSTID,CUSTNAME,CUSTADDR,CUSTCITY,CUSTSTATE," +
                    "CUSTCOUNTRY,CUSTPIN,CUSTEMAIL,CUSTEDOB)" + " " + " VALUES('" + escapeSql(custId) + "','" + escapeSql(custName) + "'," +
                    "'" + escapeSql(custAddress) + "'," + "'" + escapeSql(custCity) + "','" + escapeSql(custState) + "','" + escapeSql(custCountry) + "','" +
                    escapeSql(pinCode) + "','" + escapeSql(custEmailId) + "','" + escapeSql(custDOB) + "')");

            // If ACCOUNTS is missing, or present but empty, the ACCOUNT table keeps its earlier
            // rows, because the DELETE only runs for a non-empty array. A value that is not a
            // JSONArray throws a ClassCastException, the catch swallows it, and the customer row
            // already written stays in place.
            JSONArray accountsList = (JSONArray) customer.get("ACCOUNTS");
            if (accountsList != null) {
                if (accountsList.size() > 0) {

                    //Inserting account details to the database.
                    queryResult = database.executeSelect("DELETE FROM ACCOUNT");
                    for (Object item : accountsList) {
                        JSONObject account = (JSONObject) item;
                        // Each account starts from empty values, so an account that lacks a key
                        // does not inherit the value of the account before it.
                        custId = "";
                        acBranchCode = "";
                        acNumber = "";
                        acType = "";
                        acAvailableBalance = "";
                        acName = "";
                        acCurrencyCode = "";
                        if (account.containsKey("CustId")) {
                            custId = String.valueOf(account.get("CustId"));
                        }
                        if (account.containsKey("AC_BRN")) {
                            acBranchCode = String.valueOf(account.get("AC_BRN"));
                        }
                        if (account.containsKey("AC_NO")) {
                            acNumber = String.valueOf(account.get("AC_NO"));
                        }
                        if (account.containsKey("AC_TYPE")) {
                            acType = String.valueOf(account.get("AC_TYPE"));
                        }
                        if (account.containsKey("AVL_BAL")) {
                            acAvailableBalance = String.valueOf(account.get("AVL_BAL"));
                        }
                        if (account.containsKey("AC_NAME")) {
                            acName = String.valueOf(account.get("AC_NAME"));
                        }
                        if (account.containsKey("ACC_CUR_CODE")) {
                            acCurrencyCode = String.valueOf(account.get("ACC_CUR_CODE"));
                        }
                        queryResult = database.executeSelect("INSERT OR REPLACE INTO  ACCOUNT(CUSTID,AC_BRN,AC_NO,AC_TYPE,AVL_BAL," +
                                "AC_NAME,ACC_CUR_CODE)" + " " + " VALUES('" + escapeSql(custId) + "','" + escapeSql(acBranchCode) + "',"
                                + "'" + escapeSql(acNumber) + "','" + escapeSql(acType) + "','" + escapeSql(acAvailableBalance) + "','" + escapeSql(acName) + "'," +
                                "'" + escapeSql(acCurrencyCode) + "')");
                    }
                }
            }
        } catch (Exception ex) {

        } finally {
            // Closing in finally releases the write connection even when a cast or an SQL
            // statement fails halfway.
            database.close();
        }
    }

    /**
     * Decodes every ADV_IMG blob from PRE_ADV into a BankAdvItem and sizes the carousel to match.
     * A blob that does not decode gives a null bitmap and is skipped, so with 3 rows and 1 bad
     * image the carousel gets 2 pages.
     */
    public void loadAdvertImages() {
        try{
            database.openToRead();
            queryResult = database.executeSelect("SELECT * FROM PRE_ADV");
            database.close();
            advertImages.clear();
            for(int i=0;i<queryResult.size();i++) {
                byte[] advImg = ((ContentValues) queryResult.get(i)).getAsByteArray("ADV_IMG");
                // A null blob throws here; the catch then leaves the carousel without its listener
                // and page count.
                Bitmap bImage = BitmapFactory.decodeByteArray(advImg, 0, advImg.length);
                if(bImage != null) {
                    BankAdvItem advImage = new BankAdvItem();
                    advImage.setBitmap(bImage);
                    advertImages.add(advImage);
                }
            }
            carousel.setImageListener(carouselBinder);
            // carouselBinder indexes advertImages by page position, so the page count must equal
            // the list size.
            carousel.setPageCount(advertImages.size());
        }
        catch(Exception ex){

        }
    }

    /**
     * Sends one of three request tokens, compared without regard to case; any other token does
     * nothing. ApplicationReference._loginStart is set to true for LOGIN and 360CUST and to false
     * for REGENOTP.
     */
    public void startAction(String executorToken) {
        if (executorToken.equalsIgnoreCase("LOGIN")) {
            ApplicationReference._loginStart = true;
            // An empty authToken means a typed PIN. It must pass isPinValid and is then turned
            // into mobilePin from the field text, the user id, and the mobile number joined with
            // the IMEI. A token set by the fingerprint path skips both steps.
            if (authToken.equalsIgnoreCase("")) {
                if(!isPinValid()) return;
                mobilePin = TokenCrypto.encryptPin(pinInput.getText().toString(), ApplicationReference.userId, ApplicationReference.MOBILE_NUMBER + ApplicationReference.IMEI_NO);
            }
            submitForm(executorToken);
        }
        if (executorToken.equalsIgnoreCase("360CUST")) {
            ApplicationReference._loginStart = true;
            submitForm(executorToken);
        }
        if (executorToken.equalsIgnoreCase("REGENOTP")) {
            ApplicationReference._loginStart = false;
            submitForm(executorToken);
        }
    }

    /**
     * Shows a list dialog with two languages. A choice saves the language key, changes the default
     * locale and resource configuration, then finishes and restarts this activity so that the
     * screen loads again in the new language.
     */
    public void showLanguageDialog() {
        final ArrayAdapter<String> languageAdapter = new ArrayAdapter<String>(hostActivity, R.layout.list_item);
        languageAdapter.add("English");
        languageAdapter.add("हिंदी");

        //Language Dialog
        AlertDialog.Builder alert = new AlertDialog.Builder(hostActivity);
        TextView titleView = new TextView(this);
        titleView.setText("Language Selection");
        titleView.setBackgroundColor(getResources().getColor(R.color.primary));
        titleView.setPadding(10, 30, 10, 30);
        titleView.setGravity(Gravity.CENTER);
        titleView.setTextColor(getResources().getColor(R.color.title_text));
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        titleView.setTypeface(ApplicationReference.font2);
        alert.setCustomTitle(titleView);

        alert.setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });

        alert.setAdapter(languageAdapter, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                String lang = languageAdapter.getItem(id);
                languageField.setText(lang);
                String language = "en";
                String country = "US";
                // id is the list position: 0 keeps en-US, and 1 selects hi-IN.
                if (id == 1) {
                    language = "hi";
                    country = "IN";
                } else if (id == 2) {
                    language = "kn";
                    country = "IN";
                } else if (id == 3) {
                    language = "gu";
                    country = "IN";
                } else if (id == 4) {
                    language = "pa";
                    country = "IN";
                } else if (id == 5) {
                    language = "ml";
                    country = "IN";
                } else if (id == 6) {
                    language = "te";
                    country = "IN";
                } else if (id == 7) {
                    language = "mr";
                    country = "IN";
                } else if (id == 8) {
                    language = "ta";
                    country = "IN";
                } else if (id == 9) {
                    language = "bn";
                    country = "IN";
                } else if (id == 10) {
                    language = "as";
                    country = "IN";
                } else if (id == 11) {
                    language = "or";
                    country = "IN";
                }
                CommonActivity.languageKey = language;
                // commit writes synchronously, so LANG_KEY is stored before the activity is
                // restarted.
                SharedPreferences.Editor editor = langsharedPrefs.edit();
                editor.putString("LANG_KEY", language);
                editor.commit();
                Locale locale = new Locale(language, country);
                Locale.setDefault(locale);
                Configuration config = new Configuration();
                config.locale = locale;
                getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
                // The screen is recreated from its own intent so that its views are inflated again
                // with the updated configuration.
                EbookLoginActivity.this.finish();
                startActivity(getIntent());
            }
        });
        final AlertDialog alertDialog = alert.create();
        alertDialog.show();
        styleDialog(alertDialog);
    }

    /**
     * Lists every USER_ID stored in LCODEPB_USERS. Choosing one changes only
     * ApplicationReference.userId and shows it unmasked in the greeting; the mobile number, IMEI,
     * fingerprint flag and attempt counter keep the values loadLoginUser read from the first row.
     */
    public void showUserSelectionDialog() {
        try{
            userIdAdapter = new ArrayAdapter<String>(hostActivity, R.layout.list_item);

            this.database.openToRead();
            queryResult = database.executeSelect("SELECT USER_ID FROM LCODEPB_USERS");
            database.close();

            for (int i = 0; i < queryResult.size(); i++) {
                userIdAdapter.add(String.valueOf(((ContentValues) queryResult.get(i)).get("USER_ID")));
            }

            AlertDialog.Builder alert = new AlertDialog.Builder(hostActivity);
            TextView titleView = new TextView(this);
            titleView.setText("Select User");
            titleView.setBackgroundColor(getResources().getColor(R.color.secondary));
            titleView.setPadding(10, 30, 10, 30);
            titleView.setGravity(Gravity.CENTER);
            titleView.setTextColor(getResources().getColor(R.color.title_text));
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
            titleView.setTypeface(ApplicationReference.font2);
            alert.setCustomTitle(titleView);
            alert.setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.dismiss();
                }
            });
            alert.setAdapter(userIdAdapter, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    String customerId = (String) userIdAdapter.getItem(id);
                    ApplicationReference.userId = customerId;
                    greetingText.setText(customerId);
                }
            });
            AlertDialog alertDialog = alert.create();
            alertDialog.show();
            styleDialog(alertDialog);
        }
        catch(Exception ex){

        }
    }

    /**
     * Shown for a LOGIN reply with FORCE_UPD "Y". There is no second button and the dialog cannot
     * be cancelled, so the only way on is the store link, which also closes this screen.
     */
    public void showMandatoryUpdateDialog(String alertMessage) {
        try {
            final Activity activity = this;

            runOnUiThread(new Runnable() {
                public void run() {
                    AlertDialog.Builder alert = new AlertDialog.Builder(activity);
                    alert.setTitle(getResources().getString(R.string.app_name));
                    alert.setMessage(alertMessage);
                    alert.setCancelable(false);
                    alert.setPositiveButton("UPDATE", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(ApplicationReference.storeURL));
                            startActivity(browserIntent);
                            EbookLoginActivity.this.finish();
                        }
                    });

                    AlertDialog alertDialog = alert.create();
                    alertDialog.show();
                    setDialogStyle(alertDialog,true,false);
                }
            });
        } catch (Exception ex) {

        }
    }

    /**
     * Shown for a LOGIN reply with FORCE_UPD "N". "UPDATE NOW" opens the store, and "UPDATE LATER"
     * goes straight to the home screen with screenloadTime cleared, without the 360CUST request
     * that a normal login makes.
     */
    public void showOptionalUpdateDialog(String alertMessage) {
        try {
            final Activity activity = this;
            runOnUiThread(new Runnable() {
                public void run() {
                    AlertDialog.Builder alert = new AlertDialog.Builder(activity);
                    alert.setTitle(getResources().getString(R.string.app_name));
                    alert.setMessage(alertMessage);
                    alert.setCancelable(false);
                    alert.setPositiveButton("UPDATE NOW", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(ApplicationReference.storeURL));
                            startActivity(browserIntent);
                            EbookLoginActivity.this.finish();
                        }
                    });
                    alert.setNegativeButton("UPDATE LATER", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            ApplicationReference.screenloadTime = null;
                            Intent in = new Intent(activity,EbookHomeActivity.class);
                            startActivity(in);
                            EbookLoginActivity.this.finish();
                        }
                    });
                    AlertDialog alertDialog = alert.create();
                    alertDialog.show();
                    setDialogStyle(alertDialog,true,true);
                }
            });
        } catch (Exception ex) {

        }
    }

    /**
     * Restyles the message text and the negative button of a dialog that is already shown, since
     * buttons are only available once the dialog exists. Each lookup is null-checked, so a dialog
     * without one of these views is styled only in part.
     */
    public void styleDialog(AlertDialog dialog) {
        TextView textView = (TextView) dialog.findViewById(android.R.id.message);
        if(textView!=null) {
            textView.setTypeface(ApplicationReference.font1);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        }
        Button negativeButton = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
        if(negativeButton!=null) {
            negativeButton.setTextColor(getResources().getColor(R.color.primary));
            negativeButton.setTypeface(ApplicationReference.font3);
        }
    }

    /**
     * Reads the raw field text. Blank or whitespace-only input gives the empty-PIN alert. Text
     * shorter than pinLength gives the short-PIN alert, so with pinLength 4 an input of "12" is
     * refused. The length filter stops input longer than pinLength.
     */
    public final boolean isPinValid() {
        String mpinText = String.valueOf(pinInput.getText());
        if (mpinText.trim().isEmpty()) {
            showAlertBox(this.getResources().getString(R.string.empty_pin));
            requestFocus(pinInput);
            return false;
        } else if (String.valueOf(pinInput.getText()).length() < pinLength) {
            showAlertBox(this.getResources().getString(R.string.short_pin));
            requestFocus(pinInput);
            return false;
        }
        return true;
    }

    /**
     * Adds request fields to the map passed in and returns that same map. Every token gets
     * EXECUTOR_TOKEN, MOBILE_NUMBER and CUSTOMER_ID. LOGIN also gets ATTEMPT and then either
     * MOBILE_PIN or TOKEN, in that order of preference; when both are empty it gets neither.
     */
    @Override
    public JSONObject process_submit(String executorToken, JSONObject paramMap) {
        try {
            if (executorToken.equals("LOGIN")) {
                paramMap.put("EXECUTOR_TOKEN", executorToken);
                paramMap.put("MOBILE_NUMBER", ApplicationReference.MOBILE_NUMBER);
                paramMap.put("CUSTOMER_ID", ApplicationReference.userId);
                // The remaining local attempts are sent as text; for example, after two rejected
                // PINs this is "3".
                paramMap.put("ATTEMPT", String.valueOf(loginAttemptsLeft));
                if(!mobilePin.equalsIgnoreCase("")) {
                    paramMap.put("MOBILE_PIN", mobilePin);
                    return paramMap;
                }

                if(!authToken.equalsIgnoreCase("")){
                    paramMap.put("TOKEN",authToken);
                    return paramMap;
                }
            }
            else if (executorToken.equals("360CUST")) {
                paramMap.put("EXECUTOR_TOKEN", executorToken);
                paramMap.put("MOBILE_NUMBER", ApplicationReference.MOBILE_NUMBER);
                paramMap.put("CUSTOMER_ID", ApplicationReference.userId);
            }
            else if (executorToken.equals("REGENOTP")) {
                paramMap.put("EXECUTOR_TOKEN", "REGENOTP");
                paramMap.put("MOBILE_NUMBER", ApplicationReference.MOBILE_NUMBER);
                paramMap.put("CUSTOMER_ID", ApplicationReference.userId);
            }
        } catch (Exception ex) {

        }
        return paramMap;
    }

    /**
     * Handles the reply to each request token. A STATUS of "D" deregisters the app whatever the
     * token. LOGIN errors either retry after reloading the certificate or fall back to the local
     * PIN check, while LOGIN success leads to an update dialog or to 360CUST. A 360CUST reply
     * leads to the sync task or to cached data, and a successful REGENOTP opens the OTP screen.
     */
    @Override
    public void responsehandler(String executorToken, JSONObject response) {
        try {
            if (response.containsKey("STATUS")) {
                if (response.get("STATUS").equals("D")) {
                    showDeregisterApp(getErrorMessage(), database);
                    return;
                }
            }
            if (executorToken.equals("LOGIN")) {
                if (isError()) {
                    // The first certificate error clears the client, loads certificate 2 and
                    // resends the same request. When CommonActivity._retryPin is already set, the
                    // user is sent to the store instead.
                    if (ApplicationReference.certificateError) {
                        if (CommonActivity._retryPin) {
                            showForceUpdateDialog(getErrorMessage());
                        } else {
                            ServerCommunicator.client = null;
                            loadCertificate(2);
                            startAction("LOGIN");
                        }
                    } else {
                        // With no network the server cannot judge the PIN, so the result depends
                        // on the local customer row and on verifyMobilePin.
                        if (ApplicationReference._internetUnavailError) {
                            if (isCustomerMissing()) {
                                //Customer missing
                                hostActivity.runOnUiThread(new Runnable() {
                                    public void run() {
                                        pinInput.setText("");
                                    }
                                });
                                showAlertBox(getErrorMessage());
                            } else {
                                // MPINERR "Y" means the PIN was rejected. The stored and in-memory
                                // counts both drop by one on the UI thread, and the field is
                                // cleared.
                                if (response.containsKey("MPINERR") && String.valueOf(response.get("MPINERR")).equalsIgnoreCase("Y")) {
                                    hostActivity.runOnUiThread(new Runnable() {
                                        public void run() {
                                            pinInput.setText("");
                                            database.openToWrite();
                                            database.executeSelect("UPDATE LCODEPB_USERS " + " SET LOGIN_ATTEMPT = (LOGIN_ATTEMPT - 1) " +
                                                    " WHERE USER_ID = '" + ApplicationReference.userId + "'");
                                            database.close();
                                            loginAttemptsLeft = loginAttemptsLeft - 1;
                                        }
                                    });
                                    showAlertBox(getErrorMessage());
                                } else {
                                    // A local mismatch has already been counted inside
                                    // verifyMobilePin, so the alert reports the count that is
                                    // left; for example, 3 attempts become 2, and 0 or less shows
                                    // the no-attempts message.
                                    if (!verifyMobilePin()) {
                                        //Mobile PIN doesn't match with the PIN set from the application.
                                        hostActivity.runOnUiThread(new Runnable() {
                                            public void run() {
                                                pinInput.setText("");
                                                if (loginAttemptsLeft <= 0) {
                                                    showAlertBox(getResources().getString(R.string.no_attempts_left));
                                                } else {
                                                    showAlertBox(getResources().getString(R.string.attempts_left_prefix) + " " +
                                                            loginAttemptsLeft + " " + getString(R.string.attempts_left_suffix));
                                                }
                                            }
                                        });
                                    } else {
                                        // The PIN matched offline, so the home screen opens with
                                        // cached data if a CUSTOMER row exists for this user.
                                        database.openToRead();
                                        queryResult = database.executeSelect("SELECT * FROM CUSTOMER WHERE " + " CUSTID = '" + ApplicationReference.userId + "'");
                                        database.close();
                                        if (queryResult.size() > 0) {
                                            ApplicationReference.screenloadTime = null;
                                            startActivity(new Intent(hostActivity, EbookHomeActivity.class));
                                            EbookLoginActivity.this.finish();
                                        } else {
                                            //Customer missing
                                            showAlertBox(getErrorMessage());
                                        }
                                    }
                                }
                            }
                        } else {
                            if (response.containsKey("MPINERR") && String.valueOf(response.get("MPINERR")).equalsIgnoreCase("Y")) {
                                hostActivity.runOnUiThread(new Runnable() {
                                    public void run() {
                                        pinInput.setText("");
                                        database.openToWrite();
                                        database.executeSelect("UPDATE LCODEPB_USERS " + " SET LOGIN_ATTEMPT = (LOGIN_ATTEMPT - 1) " +
                                                " WHERE USER_ID = '" + ApplicationReference.userId + "'");
                                        database.close();
                                        loginAttemptsLeft = loginAttemptsLeft - 1;
                                    }
                                });
                                showAlertBox(getErrorMessage());
                            } else {
                                if (!verifyMobilePin()) {
                                    //Mobile PIN doesn't match with the PIN set from the application.
                                    hostActivity.runOnUiThread(new Runnable() {
                                        public void run() {
                                            pinInput.setText("");
                                        }
                                    });
                                    showAlertBox(getErrorMessage());
                                } else {
                                    // Even after a local PIN match, a missing customer row or
                                    // STATUS "F" keeps the user on this screen.
                                    if (isCustomerMissing() || String.valueOf(response.get("STATUS")).equalsIgnoreCase("F")) {
                                        //Customer missing
                                        hostActivity.runOnUiThread(new Runnable() {
                                            public void run() {
                                                pinInput.setText("");
                                            }
                                        });
                                        showAlertBox(getErrorMessage());
                                    } else {
                                        database.openToRead();
                                        queryResult = database.executeSelect("SELECT * FROM CUSTOMER WHERE " + " CUSTID = '" + ApplicationReference.userId + "'");
                                        database.close();
                                        if (queryResult.size() > 0) {
                                            ApplicationReference.screenloadTime = null;
                                            startActivity(new Intent(hostActivity, EbookHomeActivity.class));
                                            EbookLoginActivity.this.finish();
                                        } else {
                                            //Customer missing
                                            showAlertBox(getErrorMessage());
                                        }
                                    }
                                }
                            }
                        }
                    }
                } else {
                    // Both FORCE_UPD and DISP_MSG are needed for an update dialog; a FORCE_UPD
                    // value other than Y or N shows nothing and does not continue to 360CUST.
                    if (response.containsKey("FORCE_UPD") && response.containsKey("DISP_MSG")) {
                        if (String.valueOf(response.get("FORCE_UPD")).equalsIgnoreCase("Y")) {
                            showMandatoryUpdateDialog(String.valueOf(response.get("DISP_MSG")));
                        } else if (String.valueOf(response.get("FORCE_UPD")).equalsIgnoreCase("N")) {
                            showOptionalUpdateDialog(String.valueOf(response.get("DISP_MSG")));
                        }
                    } else {
                        // The next step after a successful login is fetching the customer details.
                        startAction("360CUST");
                    }
                }
            }
            else if (executorToken.equals("360CUST")) {
                if (isError()) {
                    // Only when the user has no cached customer row and there is no network does a
                    // failed fetch stop the login. In every other case the cached row, if present,
                    // is used to open the home screen.
                    if(this.isCustomerMissing() && ApplicationReference._internetUnavailError) {
                        hostActivity.runOnUiThread(new Runnable() {
                            public void run() {
                                pinInput.setText("");
                            }
                        });
                        showAlertBox(getErrorMessage());
                    }
                    else {
                        database.openToRead();
                        queryResult = database.executeSelect("SELECT * FROM CUSTOMER WHERE " + " CUSTID = '" + ApplicationReference.userId + "'");
                        database.close();
                        if (queryResult.size() > 0) {
                            ApplicationReference.screenloadTime = null;
                            startActivity(new Intent(hostActivity, EbookHomeActivity.class));
                            EbookLoginActivity.this.finish();
                        }
                        else {
                            showAlertBox(getErrorMessage());
                        }
                    }
                }
                else {
                    // Kept in a field because CustomerSyncTask reads it both on its worker thread
                    // and afterwards for DISP_MSG.
                    this.customerData = response;
                    new CustomerSyncTask().execute(new String[]{"INSERT_CUSTOMERDTLS"});
                }
            }
            else if (executorToken.equals("REGENOTP")) {
                if (isError()) {
                    if (ApplicationReference.certificateError) {
                        if (CommonActivity._retryPin) {
                            showForceUpdateDialog(getErrorMessage());
                        } else {
                            ServerCommunicator.client = null;
                            loadCertificate(2);
                            startAction("REGENOTP");
                        }
                    } else {
                        showAlertBox(getErrorMessage());
                    }
                } else {
                    // The OTP screen receives the mobile number and user id as MOB_NUM and CIF.
                    Intent in = new Intent(this, EbookOtpActivity.class);
                    in.putExtra("MOB_NUM", ApplicationReference.MOBILE_NUMBER);
                    in.putExtra("CIF", ApplicationReference.userId);
                    startActivity(in);
                    EbookLoginActivity.this.finish();
                }
            }
        } catch (Exception ex) {

        } finally {
            // Runs after every reply, including failures, so the next LOGIN has to set mobilePin
            // again. authToken is not cleared here.
            mobilePin = "";
        }
    }

    /**
     * Sets up the screen in a fixed order. The database helper comes first, then loadLoginUser,
     * which fills the user values that the greeting, PIN encryption and fingerprint check read.
     * Views, fonts, the PIN length and listeners follow, then the greeting and adverts, and
     * finally the fingerprint prompt if it is enabled. Any exception skips the rest of the setup
     * without notice.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try{
            hostActivity = this;
            appContext = this;

            //Database helper.
            database = new DBHandler(getBaseContext());
            // The NameNotFoundException catch also covers the language field setup, which sits
            // inside the same try block.
            try {
                PackageInfo pInfo = this.getPackageManager().getPackageInfo(this.getPackageName(), 0);
                versionName = pInfo.versionName;

                languageField = (EditText) this.findViewById(R.id.language_field);

                //Disable typing in languageField, show dialog on touch instead
                languageField.setKeyListener(null);
                languageField.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        try {
                            // Acting only on ACTION_UP opens the dialog once per tap, and
                            // returning true consumes the touch so the field never gains focus for
                            // typing.
                            if(event.getAction() == MotionEvent.ACTION_UP) {
                                showLanguageDialog();
                                return true;
                            }
                        }
                        catch(Exception ex){

                        }
                        return false;
                    }
                });

                // An empty _selectedLanguage shows English as the default label.
                if (_selectedLanguage.equalsIgnoreCase("")) {
                    languageField.setText("English");
                } else {
                    languageField.setText(_selectedLanguage);
                }
            } catch (PackageManager.NameNotFoundException e) {

            }

            // If no user is stored, this call finishes the activity, but the setup below still
            // runs.
            loadLoginUser();

            //Application Version Control
            versionLabel = (TextView) findViewById(R.id.version_label);
            //Greeting Text
            greetingText = (TextView) findViewById(R.id.greeting_text);
            //MPIN Edit Text
            pinInput = findViewById(R.id.pin_input);
            versionLabel.setText("Version " + versionName + " Copyright \u00A9 2021-22 Acme Finance");
            //FAQ Button
            faqButton = (Button) this.findViewById(R.id.faq_button);
            faqButton.setTypeface(ApplicationReference.font1);

            // Login Button
            loginButton = (Button) findViewById(R.id.login_button);

            //ResendOTP Button
            regenOtpView = (TextView) findViewById(R.id.regen_otp);

            loginButton.setTypeface(ApplicationReference.font3);
            pinInput.setTypeface(ApplicationReference.font1);
            regenOtpView.setTypeface(ApplicationReference.font1);

            //Pin Length
            if (!ApplicationReference.mpin_length.equalsIgnoreCase("")) {
                // A value that is not a number throws here, and the outer catch then skips all the
                // setup after this line.
                pinLength = Integer.parseInt(ApplicationReference.mpin_length);
            }

            //Setting the EditText maximum length based on the pinLength value.
            InputFilter[] FilterArray = new InputFilter[1];
            // Capping the input at pinLength means the watcher's length check matches exactly
            // once, when the last digit is typed.
            FilterArray[0] = new InputFilter.LengthFilter(pinLength);
            pinInput.setFilters(FilterArray);
            pinInput.addTextChangedListener(new PinMaskWatcher(pinInput));

            loginButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clearing both values forces startAction to validate and encrypt the typed
                    // PIN.
                    mobilePin = "";
                    // A PIN typed by the user replaces the token of an earlier fingerprint login.
                    authToken = "";
                    startAction("LOGIN");
                }
            });

            regenOtpView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showRegenerateOtpDialog();
                }
            });

            faqButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent faqIntent = new Intent(EbookLoginActivity.this, FAQ.class);
                    startActivity(faqIntent);
                }
            });

            loadCustomerName();

            if (!ApplicationReference._customerName.equalsIgnoreCase("")) {
                greetingText.setText(this.getResources().getString(R.string.greeting) + ", " + ApplicationReference._customerName);
            } else {
                // With no customer name, the greeting shows the user id masked except for its last
                // three characters.
                greetingText.setText(maskAllButLast3(ApplicationReference.userId));
            }

            secondaryButton = (Button) findViewById(R.id.secondary_button);

            //Select User Button
            selectUserButton = (Button) findViewById(R.id.select_user_button);

            secondaryButton.setTypeface(ApplicationReference.font1);
            selectUserButton.setTypeface(ApplicationReference.font1);

            secondaryButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                }
            });

            selectUserButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    showUserSelectionDialog();
                }
            });

            //Remove input field focus
            View container = findViewById(R.id.container);
            container.requestFocus();

            carousel = (CarouselView) findViewById(R.id.carousel);
            // Must run after the carousel is looked up, because it sets the carousel's listener
            // and page count.
            loadAdvertImages();

            // FINGER_AUTH was set by loadLoginUser from the USER_FINGER_PRINT column.
            if (ApplicationReference.FINGER_AUTH) {
                this.startBiometricLogin();
            }

        }
        catch(Exception ex){

        }
    }

    //Class to mask PIN characters
    public class PinMaskWatcher implements TextWatcher {
        /**
         * The view the watcher was attached to; only the PIN field is handled.
         */
        public View view;

        public PinMaskWatcher(View view){
            this.view = view;
        }

        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        /**
         * Replaces the field's content with the same characters, each covered by a dot image. The
         * digits stay in the Editable, so isPinValid and startAction still read the real PIN. When
         * the length reaches pinLength a LOGIN starts, so with pinLength 4 the fourth digit
         * submits the PIN without pressing the button.
         */
        public void onTextChanged(CharSequence cs, int start, int before, int count) {
            if(view.getId() == R.id.pin_input) {
                // The listener is removed first because setText and append below would otherwise
                // call onTextChanged again without end.
                pinInput.removeTextChangedListener(this);
                String pinText = String.valueOf(pinInput.getText());
                pinInput.setText("");

                SpannableString spannableContent = new SpannableString(pinText);

                char[] pinArray = pinText.toCharArray();
                for (int i = 0; i < pinArray.length; i++) {
                    Drawable dot = getResources().getDrawable(R.drawable.pin_mask_dot);
                    dot.setBounds(0, 0, dot.getIntrinsicWidth(), dot.getIntrinsicHeight());
                    ImageSpan imageSpan = new ImageSpan(dot, DynamicDrawableSpan.ALIGN_BOTTOM);
                    // Each span covers one character, i to i+1, so every character is drawn as its
                    // own dot.
                    spannableContent.setSpan(imageSpan, i, i + 1, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                }

                pinInput.append(spannableContent);
                pinInput.addTextChangedListener(this);
                int typedLength = pinInput.getText().toString().length();
                // Deletions and the setText("") calls in responsehandler also pass through here,
                // but a shorter length never starts a login.
                if (typedLength == pinLength) {
                    mobilePin = "";
                    authToken = "";
                    startAction("LOGIN");
                }
            }
        }

        public void afterTextChanged(Editable editable) {

        }
    }

    //Class to save customer details into database
    public class CustomerSyncTask extends AsyncTask {
        /**
         * Saves customerData only for the INSERT_CUSTOMERDTLS token and always returns null.
         */
        public String syncCustomerDetails(String... params) {
            if (params[0].equalsIgnoreCase("INSERT_CUSTOMERDTLS")) {
                saveCustomerDetails(customerData);
            }
            return null;
        }

        @Override
        public Object doInBackground(Object[] params) {
            // execute was given a String[], so the varargs array really is a String[] and this
            // cast succeeds.
            return syncCustomerDetails((String[]) params);
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            // onPreExecute already runs on the UI thread, so runOnUiThread runs startProgress at
            // once.
            hostActivity.runOnUiThread(new Runnable() {
                public void run() {
                    startProgress();
                }
            });
        }

        /**
         * Runs on the UI thread after the save. It hides the progress indicator and then checks
         * that a CUSTOMER row exists for the current user. If one exists it opens the home screen,
         * passing DISP_MSG only when the reply had a non-empty one; if not, it reports that
         * offline login is not possible.
         */
        public void onCustomerSynced(String result) {
            super.onPostExecute(result);
            hostActivity.runOnUiThread(new Runnable() {
                public void run() {
                    stopProgress();
                }
            });
            database.openToRead();
            queryResult = database.executeSelect("SELECT * FROM CUSTOMER WHERE " + " CUSTID = '" + ApplicationReference.userId + "'");
            database.close();
            if (queryResult.size() > 0) {
                ApplicationReference.screenloadTime = null;

                Intent home = new Intent(hostActivity, EbookHomeActivity.class);
                if (customerData.containsKey("DISP_MSG")) {
                    if (!String.valueOf(customerData.get("DISP_MSG")).equalsIgnoreCase("")) {
                        home.putExtra("DISP_MSG", String.valueOf(customerData.get("DISP_MSG")));
                    }
                }
                startActivity(home);
                EbookLoginActivity.this.finish();
            } else {
                showAlertBox("Cannot login using offline mode.");
            }
        }

        @Override
        public void onPostExecute(Object result) {
            this.onCustomerSynced((String) result);
        }
    }

    /**
     * Binds page n of the carousel to the bitmap of advertImages entry n; loadAdvertImages limits
     * pages to 0 through size-1, and FIT_XY stretches each image to fill its view.
     */
    public ImageListener carouselBinder = new ImageListener() {
        @Override
        public void setImageForPosition(int position, ImageView imageView) {
            imageView.setImageBitmap(((BankAdvItem)advertImages.get(position)).getBitmap());
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        }
    };
}
