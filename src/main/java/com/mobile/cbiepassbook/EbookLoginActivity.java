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

import com.jalnolin.AdvertImage;
import com.jalnolin.BaseActivity;
import com.jalnolin.CarouselImageBinder;
import com.jalnolin.ColorIds;
import com.jalnolin.ContextHelper;
import com.jalnolin.DatabaseHelper;
import com.jalnolin.DrawableIds;
import com.jalnolin.GlobalValues;
import com.jalnolin.LayoutIds;
import com.jalnolin.ParamList;
import com.jalnolin.ParamMap;
import com.jalnolin.PinEncoder;
import com.jalnolin.SslPinning;
import com.jalnolin.StringIds;
import com.jalnolin.ViewIds;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Executor;

import you.thiago.carouselview.CarouselView;

public class EbookLoginActivity extends BaseActivity {
    public Executor mainExecutor;
    public BiometricPrompt biometricPrompt;
    public BiometricPrompt.PromptInfo promptInfo;

    public Activity hostActivity;
    public Context appContext;
    public DatabaseHelper database;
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

    public int pinLength = 4;
    public String mobilePin = "";
    public SharedPreferences prefs3;
    public ParamMap customerData;
    public EditText languageField;
    public List advertImages = new ArrayList();

    public int loginAttemptsLeft = 5;
    public String authToken = "";
    public ArrayAdapter userIdAdapter;
    public CarouselView carousel;

    public void startBiometricLogin() {
        try{
            mainExecutor = ContextHelper.getMainExecutor(this);
            biometricPrompt = new BiometricPrompt(EbookLoginActivity.this,mainExecutor, new BiometricPrompt.AuthenticationCallback() {
                @Override
                public void onAuthenticationError(int errorCode, CharSequence errString) {
                    super.onAuthenticationError(errorCode,errString);
                    mobilePin = "";
                    authToken = "";
                    if(!errString.equals("Cancel")) {
                        Toast.makeText(getApplicationContext(),
                                "Authentication error: " + errString, Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onAuthenticationSucceeded(BiometricPrompt.AuthenticationResult result) {
                    super.onAuthenticationSucceeded(result);
                    mobilePin = "";
                    authToken = "";

                    //Load the stored PIN and token of the current user.
                    database.open();
                    queryResult = database.execute("SELECT USER_MOBILE_PIN,USER_TOKEN FROM LCODEPB_USERS  WHERE USER_ID = '" + GlobalValues.customerId + "'");
                    database.close();
                    if(queryResult.size()>0){
                        mobilePin = ((ContentValues) queryResult.get(0)).getAsString("USER_MOBILE_PIN");
                        authToken = ((ContentValues) queryResult.get(0)).getAsString("USER_TOKEN");
                        startServiceCall("LOGIN");
                    }
                }

                @Override
                public void onAuthenticationFailed() {
                    super.onAuthenticationFailed();
                    Toast.makeText(getApplicationContext(),
                            "Authentication failed", Toast.LENGTH_SHORT)
                            .show();
                    mobilePin = "";
                }
            });
            promptInfo = new BiometricPrompt.PromptInfo.Builder()
                    .d("Touch ID for " + getResources().getString(StringIds.app_name))
                    .c("Place your finger on the fingerprint scanner to login")
                    .b("Cancel")
                    .build();
            biometricPrompt.authenticate(promptInfo);
        }
        catch(Exception ex){

        }
    }

    public void showForceUpdateDialog(String alertMessage) {
        try {
            hostActivity.runOnUiThread(new Runnable() {
                public void run() {
                    AlertDialog.Builder alert = new AlertDialog.Builder(hostActivity);
                    alert.p(getResources().getString(StringIds.app_name));
                    alert.g(alertMessage);
                    alert.d(false);
                    alert.m("UPDATE NOW", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(GlobalValues.updateUrl));
                            startActivity(browserIntent);
                            EbookLoginActivity.this.finish();
                        }
                    });
                    AlertDialog alertDialog = alert.a();
                    alertDialog.show();
                    styleDialogButtons(alertDialog,true,false);
                }
            });
        } catch(Exception ex){

        }
    }

    public boolean isCustomerMissing() {
        try{
            database.open();
            queryResult = database.execute("SELECT * FROM CUSTOMER" + " WHERE CUSTID = '" + GlobalValues.customerId + "'");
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

    public boolean verifyMobilePin() {
        try{
            database.open();

            queryResult = database.execute("SELECT * FROM LCODEPB_USERS " + " WHERE USER_ID = '" + GlobalValues.customerId + "' AND " +
                    " USER_MOBILE_PIN = '" + mobilePin + "'");

            database.close();
            if (queryResult.size()>0) {
                //Mobile PIN is correct.
                loginAttemptsLeft = 5;
                return true;
            } else {
                database.execute("UPDATE LCODEPB_USERS " + " SET LOGIN_ATTEMPT = (LOGIN_ATTEMPT - 1) " + " WHERE USER_ID = '" + GlobalValues.customerId + "'");
                loginAttemptsLeft = loginAttemptsLeft - 1;
                return false;
            }
        }
        catch(Exception ex){

        }
        return false;
    }

    public void loadLoginUser() {
        database.open();
        try{
            queryResult = database.execute("SELECT USER_NEWOTP_FLG,USER_ID,USER_MOBILE_NO,USER_IMEI_NO,USER_FINGER_PRINT,LOGIN_ATTEMPT FROM LCODEPB_USERS");
            database.close();
            if(queryResult.size() > 0) {
                loginAttemptsLeft = (int) ((ContentValues) queryResult.get(0)).getAsInteger("LOGIN_ATTEMPT");
                GlobalValues.customerId = ((ContentValues) queryResult.get(0)).get("USER_ID").toString();
                GlobalValues.mobileNumber = ((ContentValues) queryResult.get(0)).get("USER_MOBILE_NO").toString();
                GlobalValues.imeiNumber = ((ContentValues) queryResult.get(0)).get("USER_IMEI_NO").toString();

                String fingerPrintFlg = ((ContentValues) queryResult.get(0)).getAsString("USER_FINGER_PRINT");
                if(fingerPrintFlg.equalsIgnoreCase("1")){
                    GlobalValues.fingerprintEnabled = true;
                }
                else {
                    GlobalValues.fingerprintEnabled = false;
                }
            }
            else {
                GlobalValues.fingerprintEnabled = false;
                startActivity(new Intent(hostActivity, EbookMobileActivity.class));
                EbookLoginActivity.this.finish();
            }
        }
        catch(Exception ex){

        }
    }

    public void loadCustomerName() {
        database.open();
        try{
            queryResult = database.execute("SELECT CUSTNAME FROM CUSTOMER");
            database.close();
            if(queryResult.size() > 0) {
                GlobalValues.customerName = ((ContentValues) queryResult.get(0)).get("CUSTNAME").toString();
            }
            else {
                prefs3 = getSharedPreferences("com.mobile.cbiepassbook", Context.MODE_PRIVATE);
                if(prefs3.contains("USER_NAME")){
                    GlobalValues.customerName = prefs3.getString("USER_NAME", null);
                }
                else {
                    GlobalValues.customerName = "";
                }
            }
        }
        catch(Exception ex){

        }
    }

    public void showRegenerateOtpDialog() {
        try {
            final Activity activity = this;
            runOnUiThread(new Runnable() {
                public void run() {
                    AlertDialog.Builder alert = new AlertDialog.Builder(activity);
                    alert.p(getResources().getString(StringIds.regen_otp_title));
                    alert.g(getResources().getString(StringIds.regen_otp_message));
                    alert.d(false);
                    alert.m(getResources().getString(StringIds.regen_otp_confirm), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            startAction("REGENOTP");
                        }
                    });
                    alert.i(getResources().getString(StringIds.regen_otp_cancel), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {

                        }
                    });
                    AlertDialog alertDialog = alert.a();
                    alertDialog.show();
                    styleDialogButtons(alertDialog,true,true);
                }
            });
        } catch(Exception ex){

        }
    }

    // Doubles single quotes so a value can be placed inside an SQL string literal.
    private static String escapeSql(String value) {
        return value.replace("'", "''");
    }

    public void saveCustomerDetails(ParamMap xmlRequest) {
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
            database.open();
            if (xmlRequest.containsKey("CustId")) {
                custId = String.valueOf(xmlRequest.get("CustId"));
            }
            if (xmlRequest.containsKey("CustName")) {
                custName = String.valueOf(xmlRequest.get("CustName"));
            }
            if (xmlRequest.containsKey("CustAddr")) {
                custAddress = String.valueOf(xmlRequest.get("CustAddr"));
            }
            if (xmlRequest.containsKey("CustCity")) {
                custCity = String.valueOf(xmlRequest.get("CustCity"));
            }
            if (xmlRequest.containsKey("CustState")) {
                custState = String.valueOf(xmlRequest.get("CustState"));
            }
            if (xmlRequest.containsKey("CustCountry")) {
                custCountry = String.valueOf(xmlRequest.get("CustCountry"));
            }
            if (xmlRequest.containsKey("CustPin")) {
                pinCode = String.valueOf(xmlRequest.get("CustPin"));
            }
            if (xmlRequest.containsKey("CustEMailID")) {
                custEmailId = String.valueOf(xmlRequest.get("CustEMailID"));
            }
            if (xmlRequest.containsKey("CustDOB")) {
                custDOB = String.valueOf(xmlRequest.get("CustDOB"));
            }

            queryResult = database.execute("DELETE FROM CUSTOMER");

            queryResult = database.execute("INSERT OR REPLACE INTO CUSTOMER(CUSTID,CUSTNAME,CUSTADDR,CUSTCITY,CUSTSTATE," +
                    "CUSTCOUNTRY,CUSTPIN,CUSTEMAIL,CUSTEDOB)" + " " + " VALUES('" + escapeSql(custId) + "','" + escapeSql(custName) + "'," +
                    "'" + escapeSql(custAddress) + "'," + "'" + escapeSql(custCity) + "','" + escapeSql(custState) + "','" + escapeSql(custCountry) + "','" +
                    escapeSql(pinCode) + "','" + escapeSql(custEmailId) + "','" + escapeSql(custDOB) + "')");

            ParamList accountsList = (ParamList) xmlRequest.get("ACCOUNTS");
            if (accountsList != null) {
                if (accountsList.size() > 0) {

                    //Inserting account details to the database.
                    queryResult = database.execute("DELETE FROM ACCOUNT");
                    for (Object item : accountsList) {
                        ParamMap account = (ParamMap) item;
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
                        queryResult = database.execute("INSERT OR REPLACE INTO  ACCOUNT(CUSTID,AC_BRN,AC_NO,AC_TYPE,AVL_BAL," +
                                "AC_NAME,ACC_CUR_CODE)" + " " + " VALUES('" + escapeSql(custId) + "','" + escapeSql(acBranchCode) + "',"
                                + "'" + escapeSql(acNumber) + "','" + escapeSql(acType) + "','" + escapeSql(acAvailableBalance) + "','" + escapeSql(acName) + "'," +
                                "'" + escapeSql(acCurrencyCode) + "')");
                    }
                }
            }
        } catch (Exception ex) {

        } finally {
            database.close();
        }
    }

    public void loadAdvertImages() {
        try{
            database.open();
            queryResult = database.execute("SELECT * FROM PRE_ADV");
            database.close();
            advertImages.clear();
            for(int i=0;i<queryResult.size();i++) {
                byte[] advImg = ((ContentValues) queryResult.get(i)).getAsByteArray("ADV_IMG");
                Bitmap bImage = BitmapFactory.decodeByteArray(advImg, 0, advImg.length);
                if(bImage != null) {
                    AdvertImage advImage = new AdvertImage();
                    advImage.setBitmap(bImage);
                    advertImages.add(advImage);
                }
            }
            carousel.setImageListener(carouselBinder);
            carousel.setPageCount(advertImages.size());
        }
        catch(Exception ex){

        }
    }

    public void startAction(String executorToken) {
        if (executorToken.equalsIgnoreCase("LOGIN")) {
            GlobalValues.loginFlow = true;
            if (authToken.equalsIgnoreCase("")) {
                if(!isPinValid()) return;
                mobilePin = PinEncoder.encode(pinInput.getText().toString(), GlobalValues.customerId, GlobalValues.mobileNumber + GlobalValues.imeiNumber);
            }
            startServiceCall(executorToken);
        }
        if (executorToken.equalsIgnoreCase("360CUST")) {
            GlobalValues.loginFlow = true;
            startServiceCall(executorToken);
        }
        if (executorToken.equalsIgnoreCase("REGENOTP")) {
            GlobalValues.loginFlow = false;
            startServiceCall(executorToken);
        }
    }

    public void showLanguageDialog() {
        final ArrayAdapter<String> languageAdapter = new ArrayAdapter<String>(hostActivity, LayoutIds.list_item);
        languageAdapter.add("English");
        languageAdapter.add("हिंदी");

        //Language Dialog
        AlertDialog.Builder alert = new AlertDialog.Builder(hostActivity);
        TextView tv1 = new TextView(this);
        tv1.setText("Language Selection");
        tv1.setBackgroundColor(getResources().getColor(ColorIds.primary));
        tv1.setPadding(10, 30, 10, 30);
        tv1.setGravity(Gravity.CENTER);
        tv1.setTextColor(getResources().getColor(ColorIds.title_text));
        tv1.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        tv1.setTypeface(GlobalValues.titleTypeface);
        alert.e(tv1);

        alert.i("CANCEL", new DialogInterface.OnClickListener() {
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
                BaseActivity.language = language;
                SharedPreferences.Editor editor = prefs.edit();
                editor.putString("LANG_KEY", language);
                editor.commit();
                Locale loc1 = new Locale(language, country);
                Locale.setDefault(loc1);
                Configuration config1 = new Configuration();
                config1.locale = loc1;
                getBaseContext().getResources().updateConfiguration(config1, getBaseContext().getResources().getDisplayMetrics());
                EbookLoginActivity.this.finish();
                startActivity(getIntent());
            }
        });
        final AlertDialog alertDialog = alert.a();
        alertDialog.show();
        styleDialog(alertDialog);
    }

    public void showUserSelectionDialog() {
        try{
            userIdAdapter = new ArrayAdapter<String>(hostActivity, LayoutIds.list_item);

            this.database.open();
            queryResult = database.execute("SELECT USER_ID FROM LCODEPB_USERS");
            database.close();

            for (int i = 0; i < queryResult.size(); i++) {
                userIdAdapter.add(String.valueOf(((ContentValues) queryResult.get(i)).get("USER_ID")));
            }

            AlertDialog.Builder alert = new AlertDialog.Builder(hostActivity);
            TextView tv1 = new TextView(this);
            tv1.setText("Select User");
            tv1.setBackgroundColor(getResources().getColor(ColorIds.secondary));
            tv1.setPadding(10, 30, 10, 30);
            tv1.setGravity(Gravity.CENTER);
            tv1.setTextColor(getResources().getColor(ColorIds.title_text));
            tv1.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
            tv1.setTypeface(GlobalValues.titleTypeface);
            alert.e(tv1);
            alert.i("CANCEL", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.dismiss();
                }
            });
            alert.setAdapter(userIdAdapter, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    String customerId = (String) userIdAdapter.getItem(id);
                    GlobalValues.customerId = customerId;
                    greetingText.setText(customerId);
                }
            });
            AlertDialog alertDialog = alert.a();
            alertDialog.show();
            styleDialog(alertDialog);
        }
        catch(Exception ex){

        }
    }

    public void showMandatoryUpdateDialog(String alertMessage) {
        try {
            final Activity activity = this;

            runOnUiThread(new Runnable() {
                public void run() {
                    AlertDialog.Builder alert = new AlertDialog.Builder(activity);
                    alert.p(getResources().getString(StringIds.app_name));
                    alert.g(alertMessage);
                    alert.d(false);
                    alert.m("UPDATE", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(GlobalValues.updateUrl));
                            startActivity(browserIntent);
                            EbookLoginActivity.this.finish();
                        }
                    });

                    AlertDialog alertDialog = alert.a();
                    alertDialog.show();
                    styleDialogButtons(alertDialog,true,false);
                }
            });
        } catch (Exception ex) {

        }
    }

    public void showOptionalUpdateDialog(String alertMessage) {
        try {
            final Activity activity = this;
            runOnUiThread(new Runnable() {
                public void run() {
                    AlertDialog.Builder alert = new AlertDialog.Builder(activity);
                    alert.p(getResources().getString(StringIds.app_name));
                    alert.g(alertMessage);
                    alert.d(false);
                    alert.m("UPDATE NOW", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(GlobalValues.updateUrl));
                            startActivity(browserIntent);
                            EbookLoginActivity.this.finish();
                        }
                    });
                    alert.i("UPDATE LATER", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            GlobalValues.sessionCache = null;
                            Intent in = new Intent(activity,EbookHomeActivity.class);
                            startActivity(in);
                            EbookLoginActivity.this.finish();
                        }
                    });
                    AlertDialog alertDialog = alert.a();
                    alertDialog.show();
                    styleDialogButtons(alertDialog,true,true);
                }
            });
        } catch (Exception ex) {

        }
    }

    public void styleDialog(AlertDialog dialog) {
        TextView textView = (TextView) dialog.findViewById(android.R.id.message);
        if(textView!=null) {
            textView.setTypeface(GlobalValues.regularTypeface);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        }
        Button negativeButton = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
        if(negativeButton!=null) {
            negativeButton.setTextColor(getResources().getColor(ColorIds.primary));
            negativeButton.setTypeface(GlobalValues.buttonTypeface);
        }
    }

    public final boolean isPinValid() {
        String mpinText = String.valueOf(pinInput.getText());
        if (mpinText.trim().isEmpty()) {
            showAlert(this.getResources().getString(StringIds.empty_pin));
            requestFocus(pinInput);
            return false;
        } else if (String.valueOf(pinInput.getText()).length() < pinLength) {
            showAlert(this.getResources().getString(StringIds.short_pin));
            requestFocus(pinInput);
            return false;
        }
        return true;
    }

    @Override
    public ParamMap buildRequestMap(String executorToken, ParamMap paramMap) {
        try {
            if (executorToken.equals("LOGIN")) {
                paramMap.put("EXECUTOR_TOKEN", executorToken);
                paramMap.put("MOBILE_NUMBER", GlobalValues.mobileNumber);
                paramMap.put("CUSTOMER_ID", GlobalValues.customerId);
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
                paramMap.put("MOBILE_NUMBER", GlobalValues.mobileNumber);
                paramMap.put("CUSTOMER_ID", GlobalValues.customerId);
            }
            else if (executorToken.equals("REGENOTP")) {
                paramMap.put("EXECUTOR_TOKEN", "REGENOTP");
                paramMap.put("MOBILE_NUMBER", GlobalValues.mobileNumber);
                paramMap.put("CUSTOMER_ID", GlobalValues.customerId);
            }
        } catch (Exception ex) {

        }
        return paramMap;
    }

    @Override
    public void onResponse(String executorToken, ParamMap paramMap) {
        try {
            if (paramMap.containsKey("STATUS")) {
                if (paramMap.get("STATUS").equals("D")) {
                    showAlertAndClearData(getMessage(), database);
                    return;
                }
            }
            if (executorToken.equals("LOGIN")) {
                if (hasMessage()) {
                    if (GlobalValues.certificateError) {
                        if (BaseActivity.certMode) {
                            showForceUpdateDialog(getMessage());
                        } else {
                            SslPinning sslPinningObj = new SslPinning();
                            SslPinning.instance = null;
                            loadCertificate(2);
                            startAction("LOGIN");
                        }
                    } else {
                        if (GlobalValues.offlineMode) {
                            if (isCustomerMissing()) {
                                //Customer missing
                                hostActivity.runOnUiThread(new Runnable() {
                                    public void run() {
                                        pinInput.setText("");
                                    }
                                });
                                showAlert(getMessage());
                            } else {
                                if (paramMap.containsKey("MPINERR") && String.valueOf(paramMap.get("MPINERR")).equalsIgnoreCase("Y")) {
                                    hostActivity.runOnUiThread(new Runnable() {
                                        public void run() {
                                            pinInput.setText("");
                                            database.open();
                                            database.execute("UPDATE LCODEPB_USERS " + " SET LOGIN_ATTEMPT = (LOGIN_ATTEMPT - 1) " +
                                                    " WHERE USER_ID = '" + GlobalValues.customerId + "'");
                                            database.close();
                                            loginAttemptsLeft = loginAttemptsLeft - 1;
                                        }
                                    });
                                    showAlert(getMessage());
                                } else {
                                    if (!verifyMobilePin()) {
                                        //Mobile PIN doesn't match with the PIN set from the application.
                                        hostActivity.runOnUiThread(new Runnable() {
                                            public void run() {
                                                pinInput.setText("");
                                                if (loginAttemptsLeft <= 0) {
                                                    showAlert(getResources().getString(StringIds.no_attempts_left));
                                                } else {
                                                    showAlert(getResources().getString(StringIds.attempts_left_prefix) + " " +
                                                            loginAttemptsLeft + " " + getString(StringIds.attempts_left_suffix));
                                                }
                                            }
                                        });
                                    } else {
                                        database.open();
                                        queryResult = database.execute("SELECT * FROM CUSTOMER WHERE " + " CUSTID = '" + GlobalValues.customerId + "'");
                                        database.close();
                                        if (queryResult.size() > 0) {
                                            GlobalValues.sessionCache = null;
                                            startActivity(new Intent(hostActivity, EbookHomeActivity.class));
                                            EbookLoginActivity.this.finish();
                                        } else {
                                            //Customer missing
                                            showAlert(getMessage());
                                        }
                                    }
                                }
                            }
                        } else {
                            if (paramMap.containsKey("MPINERR") && String.valueOf(paramMap.get("MPINERR")).equalsIgnoreCase("Y")) {
                                hostActivity.runOnUiThread(new Runnable() {
                                    public void run() {
                                        pinInput.setText("");
                                        database.open();
                                        database.execute("UPDATE LCODEPB_USERS " + " SET LOGIN_ATTEMPT = (LOGIN_ATTEMPT - 1) " +
                                                " WHERE USER_ID = '" + GlobalValues.customerId + "'");
                                        database.close();
                                        loginAttemptsLeft = loginAttemptsLeft - 1;
                                    }
                                });
                                showAlert(getMessage());
                            } else {
                                if (!verifyMobilePin()) {
                                    //Mobile PIN doesn't match with the PIN set from the application.
                                    hostActivity.runOnUiThread(new Runnable() {
                                        public void run() {
                                            pinInput.setText("");
                                        }
                                    });
                                    showAlert(getMessage());
                                } else {
                                    if (isCustomerMissing() || String.valueOf(paramMap.get("STATUS")).equalsIgnoreCase("F")) {
                                        //Customer missing
                                        hostActivity.runOnUiThread(new Runnable() {
                                            public void run() {
                                                pinInput.setText("");
                                            }
                                        });
                                        showAlert(getMessage());
                                    } else {
                                        database.open();
                                        queryResult = database.execute("SELECT * FROM CUSTOMER WHERE " + " CUSTID = '" + GlobalValues.customerId + "'");
                                        database.close();
                                        if (queryResult.size() > 0) {
                                            GlobalValues.sessionCache = null;
                                            startActivity(new Intent(hostActivity, EbookHomeActivity.class));
                                            EbookLoginActivity.this.finish();
                                        } else {
                                            //Customer missing
                                            showAlert(getMessage());
                                        }
                                    }
                                }
                            }
                        }
                    }
                } else {
                    if (paramMap.containsKey("FORCE_UPD") && paramMap.containsKey("DISP_MSG")) {
                        if (String.valueOf(paramMap.get("FORCE_UPD")).equalsIgnoreCase("Y")) {
                            showMandatoryUpdateDialog(String.valueOf(paramMap.get("DISP_MSG")));
                        } else if (String.valueOf(paramMap.get("FORCE_UPD")).equalsIgnoreCase("N")) {
                            showOptionalUpdateDialog(String.valueOf(paramMap.get("DISP_MSG")));
                        }
                    } else {
                        GlobalValues.sessionCache = null;
                        startActivity(new Intent(hostActivity, EbookHomeActivity.class));
                        EbookLoginActivity.this.finish();
                    }
                }
            }
            else if (executorToken.equals("360CUST")) {
                if (hasMessage()) {
                    if(this.isCustomerMissing() && GlobalValues.offlineMode) {
                        hostActivity.runOnUiThread(new Runnable() {
                            public void run() {
                                pinInput.setText("");
                            }
                        });
                        showAlert(getMessage());
                    }
                    else {
                        database.open();
                        queryResult = database.execute("SELECT * FROM CUSTOMER WHERE " + " CUSTID = '" + GlobalValues.customerId + "'");
                        database.close();
                        if (queryResult.size() > 0) {
                            GlobalValues.sessionCache = null;
                            startActivity(new Intent(hostActivity, EbookHomeActivity.class));
                            EbookLoginActivity.this.finish();
                        }
                        else {
                            showAlert(getMessage());
                        }
                    }
                }
                else {
                    this.customerData = paramMap;
                    new CustomerSyncTask().execute(new String[]{"INSERT_CUSTOMERDTLS"});
                }
            }
            else if (executorToken.equals("REGENOTP")) {
                if (hasMessage()) {
                    if (GlobalValues.certificateError) {
                        if (BaseActivity.certMode) {
                            showForceUpdateDialog(getMessage());
                        } else {
                            SslPinning sslPinningObj = new SslPinning();
                            SslPinning.instance = null;
                            loadCertificate(2);
                            startAction("REGENOTP");
                        }
                    } else {
                        showAlert(getMessage());
                    }
                } else {
                    Intent in = new Intent(this, EbookOtpActivity.class);
                    in.putExtra("MOB_NUM", GlobalValues.mobileNumber);
                    in.putExtra("CIF", GlobalValues.customerId);
                    startActivity(in);
                    EbookLoginActivity.this.finish();
                }
            }
        } catch (Exception ex) {

        } finally {
            mobilePin = "";
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try{
            hostActivity = this;
            appContext = this;

            //Database helper.
            database = new DatabaseHelper(getBaseContext());
            try {
                PackageInfo pInfo = this.getPackageManager().getPackageInfo(this.getPackageName(), 0);
                versionName = pInfo.versionName;

                languageField = (EditText) this.findViewById(ViewIds.language_field);

                //Disable typing in languageField, show dialog on touch instead
                languageField.setKeyListener(null);
                languageField.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        try {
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

                if (languageName.equalsIgnoreCase("")) {
                    languageField.setText("English");
                } else {
                    languageField.setText(languageName);
                }
            } catch (PackageManager.NameNotFoundException e) {

            }

            loadLoginUser();

            //Application Version Control
            versionLabel = (TextView) findViewById(ViewIds.version_label);
            //Greeting Text
            greetingText = (TextView) findViewById(ViewIds.greeting_text);
            //MPIN Edit Text
            pinInput = findViewById(ViewIds.pin_input);
            versionLabel.setText("Version " + versionName + " Copyright \u00A9 2021-22 Acme Finance");
            //FAQ Button
            faqButton = (Button) this.findViewById(ViewIds.faq_button);
            faqButton.setTypeface(GlobalValues.regularTypeface);

            // Login Button
            loginButton = (Button) findViewById(ViewIds.login_button);

            //ResendOTP Button
            regenOtpView = (TextView) findViewById(ViewIds.regen_otp);

            loginButton.setTypeface(GlobalValues.buttonTypeface);
            pinInput.setTypeface(GlobalValues.regularTypeface);
            regenOtpView.setTypeface(GlobalValues.regularTypeface);

            //Pin Length
            if (!GlobalValues.pinLengthSetting.equalsIgnoreCase("")) {
                pinLength = Integer.parseInt(GlobalValues.pinLengthSetting);
            }

            //Setting the EditText maximum length based on the pinLength value.
            InputFilter[] FilterArray = new InputFilter[1];
            FilterArray[0] = new InputFilter.LengthFilter(pinLength);
            pinInput.setFilters(FilterArray);
            pinInput.addTextChangedListener(new PinMaskWatcher(pinInput));

            loginButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mobilePin = "";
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

            if (!GlobalValues.customerName.equalsIgnoreCase("")) {
                greetingText.setText(this.getResources().getString(StringIds.greeting) + ", " + GlobalValues.customerName);
            } else {
                greetingText.setText(maskAllButLast3(GlobalValues.customerId));
            }

            secondaryButton = (Button) findViewById(ViewIds.secondary_button);

            //Select User Button
            selectUserButton = (Button) findViewById(ViewIds.select_user_button);

            secondaryButton.setTypeface(GlobalValues.regularTypeface);
            selectUserButton.setTypeface(GlobalValues.regularTypeface);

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
            View container = findViewById(ViewIds.container);
            container.requestFocus();

            carousel = (CarouselView) findViewById(ViewIds.carousel);
            loadAdvertImages();

            if (GlobalValues.fingerprintEnabled) {
                this.startBiometricLogin();
            }

        }
        catch(Exception ex){

        }
    }

    //Class to mask PIN characters
    public class PinMaskWatcher implements TextWatcher {
        public View view;

        public PinMaskWatcher(View view){
            this.view = view;
        }

        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        public void onTextChanged(CharSequence cs, int start, int before, int count) {
            if(view.getId() == ViewIds.pin_input) {
                pinInput.removeTextChangedListener(this);
                String pinText = String.valueOf(pinInput.getText());
                pinInput.setText("");

                SpannableString spannableContent = new SpannableString(pinText);

                char[] pinArray = pinText.toCharArray();
                for (int i = 0; i < pinArray.length; i++) {
                    Drawable asti = getResources().getDrawable(DrawableIds.pin_mask);
                    asti.setBounds(0, 0, asti.getIntrinsicWidth(), asti.getIntrinsicHeight());
                    ImageSpan imageSpan = new ImageSpan(asti, DynamicDrawableSpan.ALIGN_BOTTOM);
                    spannableContent.setSpan(imageSpan, i, i + 1, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                }

                pinInput.append(spannableContent);
                pinInput.addTextChangedListener(this);
                int pinLength = pinInput.getText().toString().length();
                if (pinLength == EbookLoginActivity.this.pinLength) {
                    mobilePin = "";
                    startAction("LOGIN");
                }
            }
        }

        public void afterTextChanged(Editable editable) {

        }
    }

    //Class to save customer details into database
    public class CustomerSyncTask extends AsyncTask {
        public String syncCustomerDetails(String... params) {
            if (params[0].equalsIgnoreCase("INSERT_CUSTOMERDTLS")) {
                saveCustomerDetails(customerData);
            }
            return null;
        }

        @Override
        public Object doInBackground(Object[] params) {
            return syncCustomerDetails((String[]) params);
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            hostActivity.runOnUiThread(new Runnable() {
                public void run() {
                    showProgress();
                }
            });
        }

        public void onCustomerSynced(String result) {
            super.onPostExecute(result);
            hostActivity.runOnUiThread(new Runnable() {
                public void run() {
                    hideProgress();
                }
            });
            database.open();
            queryResult = database.execute("SELECT * FROM CUSTOMER WHERE " + " CUSTID = '" + GlobalValues.customerId + "'");
            database.close();
            if (queryResult.size() > 0) {
                GlobalValues.sessionCache = null;

                Intent home = new Intent(hostActivity, EbookHomeActivity.class);
                if (customerData.containsKey("DISP_MSG")) {
                    if (!String.valueOf(customerData.get("DISP_MSG")).equalsIgnoreCase("")) {
                        home.putExtra("DISP_MSG", String.valueOf(customerData.get("DISP_MSG")));
                    }
                }
                startActivity(home);
                EbookLoginActivity.this.finish();
            } else {
                showAlert("Cannot login using offline mode.");
            }
        }

        @Override
        public void onPostExecute(Object result) {
            this.onCustomerSynced((String) result);
        }
    }

    public CarouselImageBinder carouselBinder = new CarouselImageBinder() {
        @Override
        public void bindImage(int position, ImageView imageView) {
            imageView.setImageBitmap(((AdvertImage)advertImages.get(position)).getBitmap());
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        }
    };
}
