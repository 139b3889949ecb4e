package com.mobile.cbiepassbook;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.jalnolin.TokenCrypto;
import com.jalnolin.ViewIds;
import com.jalnolin.StringIds;
import com.jalnolin.FingerprintHelper;
import com.jalnolin.DatabaseHelper;
import com.jalnolin.BaseAppActivity;
import com.jalnolin.AppSession;
import com.jalnolin.ParamMap;
import com.jalnolin.LayoutIds;

/**
 * Turning the switch on opens the PIN dialog and then registers a fingerprint token. Turning it
 * off sends DEREGISTERTOKEN.
 */
public class BioMetricSetting extends BaseAppActivity {

	public static Activity activity;
	public static Context context3;
	public TextView titleView, subtitleView;
	public Switch fingerprintSwitch;
	public PinView pinView;
	public ImageView backButton2;
	public ImageView homeButton2;
	public ImageView helpButton2;
	public FingerprintHelper fingerprintHelper;
	public String token = "";
	public DatabaseHelper localDatabase;
	/**
	 * Set to true before the switch is reset in code, so the change listener sends no request. The
	 * listener clears it after each change.
	 */
	public boolean suppress = false;

	public void sendRequest2(String service) {
        startServiceCall(service);
    }

    // Doubles single quotes so a value stays inside its SQL string literal.
    private static String escapeSql(String value) {
        // String.valueOf turns a null value into the text "null" rather than throwing.
        return String.valueOf(value).replace("'", "''");
    }

    @Override
    public ParamMap buildRequestMap(final String serviceExecutorToken, ParamMap paramMap) {

        paramMap.put("EXECUTOR_TOKEN", serviceExecutorToken);
        paramMap.put("MOBILE_NUMBER", AppSession.mobileNumber);
        paramMap.put("CUSTOMER_ID", AppSession.customerId);

        if (serviceExecutorToken.equalsIgnoreCase("REGISTERTOKEN")) {

            // The mobile number joined with the IMEI is passed, with the customer id, to encrypt
            // the PIN.
            String SUUIDS = AppSession.mobileNumber + AppSession.imeiNumber;
            String mPin = pinView.getText().toString();
            String customerId = AppSession.customerId;
            // pinView is created by showPinDialog, which both REGISTERTOKEN paths pass through
            // before reaching here.
            String pinM = TokenCrypto.encrypt(mPin, customerId, SUUIDS);

            paramMap.put("TOKEN", token);
            paramMap.put("MOBILE_PIN", pinM);

        }

        return paramMap;
    }

    @Override
    public void onResponse(String executorToken, ParamMap data) {

        if (executorToken.equalsIgnoreCase("REGISTERTOKEN")) {
            if (hasMessage()) {
                showErrorDialog(getMessage());
            } else {
                // The local row, keyed by customer id and IMEI, is marked enabled only after the
                // server reports no message.
                localDatabase.openDatabase();
                localDatabase.executeQuery("UPDATE LCODEPB_USERS SET USER_FINGER_PRINT = '1',  USER_TOKEN='" + escapeSql(token) + "' WHERE USER_ID='" + escapeSql(AppSession.customerId) + "' AND  USER_IMEI_NO='" + escapeSql(AppSession.imeiNumber) + "'");
                localDatabase.closeDatabase();
                AppSession.biometricEnabled = Boolean.TRUE;
                AppSession.userToken = token;
                showSuccessDialog("Biometric Login Enabled Successfully!");
            }
        } else if (executorToken.equalsIgnoreCase("DEREGISTERTOKEN")) {
            if (hasMessage()) {

                showErrorDialog(getMessage());
            } else {

                // The session flag is cleared before the local row is updated.
                AppSession.biometricEnabled = Boolean.FALSE;

                localDatabase.openDatabase();
                localDatabase.executeQuery("UPDATE LCODEPB_USERS SET USER_FINGER_PRINT = '0'  WHERE USER_ID='" + escapeSql(AppSession.customerId) + "' AND  USER_IMEI_NO='" + escapeSql(AppSession.imeiNumber) + "'");
                localDatabase.closeDatabase();
                showSuccessDialog("Biometric Login Disabled Successfully!");
            }
        }

    }

    public void showErrorDialog(final String message) {
        try {
            activity.runOnUiThread(() -> {
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setTitle(getResources().getString(StringIds.alertTitle));
                builder.setMessage(message);
                builder.setCancelable(false);
                // Pressing OK on an error reopens the PIN dialog so the user can try again.
                builder.setPositiveButton(getResources().getString(StringIds.okButton), (dialog, which) -> {
                    showPinDialog();
                });
                builder.create().show();
            });
        } catch (Exception ignored) {
        }
    }

    public void showPinDialog() {

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        LayoutInflater inflater = getLayoutInflater();
        View dialogLayout = inflater.inflate(LayoutIds.pinDialog, null);
        builder.setView(dialogLayout);
        pinView = dialogLayout.findViewById(ViewIds.pinView);
        pinView.addTextChangedListener(new PinTextWatcher(pinView));
        builder.setPositiveButton(getResources().getString(StringIds.okButton), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {

                // A blank PIN or one shorter than 4 characters is rejected. A token is registered
                // only if the switch is still on.
                if ((String.valueOf(pinView.getText()).equalsIgnoreCase(""))) {
                    showErrorDialog("mPin cannot be blank.");

                } else if ((String.valueOf(pinView.getText()).length()) < 4) {

                    showErrorDialog("Invalid mPin.");
                } else {

                    if (fingerprintSwitch.isChecked()) {
                        fingerprintHelper = new FingerprintHelper(activity);
                        fingerprintHelper.prepareToken();
                        token = fingerprintHelper.getToken();
                        sendRequest2("REGISTERTOKEN");
                    }
                }
                // The dialog is dismissed in every branch. Error paths then show a fresh PIN
                // dialog from showErrorDialog.
                dialogInterface.dismiss();
            }
        });
        builder.setNegativeButton(getResources().getString(StringIds.cancelButton), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                // Cancelling turns the switch off without sending DEREGISTERTOKEN.
                suppress = true;
                fingerprintSwitch.setChecked(false);

            }
        });
        builder.setCancelable(false);

        AlertDialog dialog = builder.create();
        // The dialog resizes so the keyboard does not cover the PIN field.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        dialog.show();
        styleDialogButtons(dialog, true, true);
    }

    public void showSuccessDialog(final String message) {
        try {
            activity.runOnUiThread(() -> {
                        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                        builder.setTitle(getResources().getString(StringIds.alertTitle));
                        builder.setMessage(message);
                        builder.setCancelable(false);
                        builder.setPositiveButton(getResources().getString(StringIds.okButton), (dialog, which) -> {
                            // Closing the success message also closes this screen.
                            finish();
                        });
                        builder.create().show();
                    }
            );
        } catch (Exception ignored) {
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            GlobalClass.sessionStarted = true;
            BioMetricSetting.activity = this;
            BioMetricSetting.context3 = this;
            this.context = this;
            localDatabase = new DatabaseHelper(getBaseContext());
            fingerprintSwitch = findViewById(ViewIds.biometricSwitch);
            titleView = findViewById(ViewIds.titleText);
            subtitleView = findViewById(ViewIds.subtitleText);

            titleView.setTypeface(AppSession.primaryTypeface);
            subtitleView.setTypeface(AppSession.primaryTypeface);

            // The switch is set from session state before its listener is attached, so this
            // initial change sends nothing.
            if (AppSession.biometricEnabled) {
                fingerprintSwitch.setChecked(true);
            } else {
                fingerprintSwitch.setChecked(false);
            }

            // A switch change made by cancelling the PIN dialog sends no request.
            fingerprintSwitch.setOnCheckedChangeListener((compoundButton, b) -> {
                if (!suppress && b == true) {
                    showPinDialog();

                } else if (!suppress && b == false) {

                    sendRequest2("DEREGISTERTOKEN");
                }
                suppress = false;
            });

            backButton2 = findViewById(ViewIds.backButton);
            backButton2.setOnClickListener(v -> {
                try {
                    finish();
                } catch (Exception e) {

                    finish();
                }
            });

            homeButton2 = findViewById(ViewIds.homeButton);
            homeButton2.setOnClickListener(v -> {
                Intent myIntent = new Intent(getApplicationContext(), EbookHomeActivity.class);
                myIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(myIntent);
                finish();
            });

            helpButton2 = findViewById(ViewIds.helpButton);

            helpButton2.setOnClickListener(v -> showSessionDialog(getResources().getString(StringIds.helpMessage)));

            TextView userID1 = findViewById(ViewIds.userIdLabel1);
            TextView userIDIID1 = findViewById(ViewIds.userIdValue1);
            TextView bioDescrip = findViewById(ViewIds.biometricDescription);
            TextView userID2 = findViewById(ViewIds.userIdLabel2);
            TextView userIDIID2 = findViewById(ViewIds.userIdValue2);

            userID1.setTypeface(AppSession.secondaryTypeface);
            userIDIID1.setTypeface(AppSession.primaryTypeface);
            bioDescrip.setTypeface(AppSession.secondaryTypeface);
            userID2.setTypeface(AppSession.secondaryTypeface);
            userIDIID2.setTypeface(AppSession.secondaryTypeface);

        } catch (Exception e) {

        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // The context is pointed back at the static activity on every resume.
        this.context = BioMetricSetting.activity;
        if (GlobalClass.resumedFromBackground) {
            GlobalClass.resumedFromBackground = false;
        }
    }

    // Registers the token as soon as a full six-digit PIN has been typed.
    public class PinTextWatcher implements TextWatcher {

        public View view;

        public PinTextWatcher(View view) {
            this.view = view;
        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // The watcher acts only when it is attached to the PIN view.
            if (view.getId() == ViewIds.pinView) {

                String mPin = pinView.getText().toString();
                // Typing the sixth character registers the token at once, without waiting for OK.
                if ((mPin.length()) == 6) {

                    if (fingerprintSwitch.isChecked()) {
                        fingerprintHelper = new FingerprintHelper(activity);
                        fingerprintHelper.prepareToken();
                        token = fingerprintHelper.getToken();
                        sendRequest2("REGISTERTOKEN");
                    }
                }
            }
        }

        public void afterTextChanged(Editable editable) {
        }
    }

}
