/*
 * Settings screen that turns biometric login on or off for the current user. Turning the switch on
 * opens a PIN dialog. The PIN is encrypted with TokenCrypto and sent under "REGISTERTOKEN"
 * together with the public key of a freshly created key pair. A successful reply stores the flag
 * and token in the user's LCODEPB_USERS row and in ApplicationReference. Turning the switch off
 * sends "DEREGISTERTOKEN", and the flag is cleared on success. The suppress field lets code move
 * the switch without starting a request, and the static activity set in onCreate lets reply
 * handlers reach the UI thread.
 */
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
import com.mobile.cbiepassbook.common.AsymmetricHandler;
import com.mobile.cbiepassbook.common.CommonActivity;
import com.mobile.cbiepassbook.db.DBHandler;

import org.json.simple.JSONObject;

public class BioMetricSetting extends CommonActivity {

	public static Activity activity;
	public static Context context;
	public TextView titleView, subtitleView;
	public Switch fingerprintSwitch;
	public PinView pinView;
	public ImageView backButton;
	public ImageView homeButton;
	public ImageView helpButton;
	public AsymmetricHandler fingerprintHelper;
	/**
	 * Public key from the last generated key pair. It is empty until a registration starts, is
	 * then sent as TOKEN, and is saved locally on success.
	 */
	public String token = "";
	public DBHandler localDatabase;
	/**
	 * Set just before a programmatic setChecked so that the switch listener ignores that one
	 * change; the listener resets it to false after every change it sees.
	 */
	public boolean suppress = false;

	public void sendRequest(String service) {
        submitForm(service);
    }

    // Doubles single quotes so a value stays inside its SQL string literal.
    private static String escapeSql(String value) {
        // For example, O'Neil becomes O''Neil, and a null value becomes the text "null".
        return String.valueOf(value).replace("'", "''");
    }

    @Override
    public JSONObject process_submit(final String serviceExecutorToken, JSONObject paramMap) {

        // Every request carries the service token, mobile number and customer id; only
        // REGISTERTOKEN adds the key and the PIN.
        paramMap.put("EXECUTOR_TOKEN", serviceExecutorToken);
        paramMap.put("MOBILE_NUMBER", ApplicationReference.MOBILE_NUMBER);
        paramMap.put("CUSTOMER_ID", ApplicationReference.userId);

        if (serviceExecutorToken.equalsIgnoreCase("REGISTERTOKEN")) {

            // The salt is the mobile number followed by the IMEI, so 91234 and 5678 give
            // 912345678. pinView must already hold the typed PIN, so this request only makes sense
            // after showPinDialog has run.
            String salt = ApplicationReference.MOBILE_NUMBER + ApplicationReference.IMEI_NO;
            String mPin = pinView.getText().toString();
            String customerId = ApplicationReference.userId;
            String encryptedPin = TokenCrypto.encryptPin(mPin, customerId, salt);

            paramMap.put("TOKEN", token);
            paramMap.put("MOBILE_PIN", encryptedPin);

        }

        return paramMap;
    }

    @Override
    public void responsehandler(String executorToken, JSONObject data) {

        if (executorToken.equalsIgnoreCase("REGISTERTOKEN")) {
            if (isError()) {
                showErrorDialog(getErrorMessage());
            } else {
                // The row is matched by both user id and IMEI, so only the current user's row on
                // this device gets the flag '1' and the new token.
                localDatabase.openToWrite();
                localDatabase.executeSelect("UPDATE LCODEPB_USERS SET USER_FINGER_PRINT = '1',  USER_TOKEN='" + escapeSql(token) + "' WHERE USER_ID='" + escapeSql(ApplicationReference.userId) + "' AND  USER_IMEI_NO='" + escapeSql(ApplicationReference.IMEI_NO) + "'");
                localDatabase.close();
                ApplicationReference.FINGER_AUTH = Boolean.TRUE;
                ApplicationReference.FINGER_TOKEN = token;
                showSuccessDialog("Biometric Login Enabled Successfully!");
            }
        } else if (executorToken.equalsIgnoreCase("DEREGISTERTOKEN")) {
            if (isError()) {

                // Biometric login is still registered: the switch goes back on, and no PIN is asked.
                activity.runOnUiThread(() -> {
                    suppress = true;
                    fingerprintSwitch.setChecked(true);
                });
                showMessage(getErrorMessage());
            } else {

                // Only the flag goes back to '0'; the stored token column is left as it is.
                ApplicationReference.FINGER_AUTH = Boolean.FALSE;

                localDatabase.openToWrite();
                localDatabase.executeSelect("UPDATE LCODEPB_USERS SET USER_FINGER_PRINT = '0'  WHERE USER_ID='" + escapeSql(ApplicationReference.userId) + "' AND  USER_IMEI_NO='" + escapeSql(ApplicationReference.IMEI_NO) + "'");
                localDatabase.close();
                showSuccessDialog("Biometric Login Disabled Successfully!");
            }
        }

    }

    public void showErrorDialog(final String message) {
        try {
            // This can be called from reply handlers, so the dialog is built on the UI thread
            // through the static activity. Pressing OK reopens the PIN dialog, so a failed
            // registration and a blank or short PIN both lead back to PIN entry.
            activity.runOnUiThread(() -> {
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setTitle(getResources().getString(R.string.alertTitle));
                builder.setMessage(message);
                builder.setCancelable(false);
                builder.setPositiveButton(getResources().getString(R.string.okButton), (dialog, which) -> {
                    showPinDialog();
                });
                builder.create().show();
            });
        } catch (Exception ignored) {
        }
    }

    /**
     * Builds and shows a dialog directly, so it must be called on the UI thread. It replaces
     * pinView with the dialog's field, which process_submit and PinTextWatcher then read.
     */
    public void showPinDialog() {

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        LayoutInflater inflater = getLayoutInflater();
        View dialogLayout = inflater.inflate(R.layout.pin_dialog, null);
        builder.setView(dialogLayout);
        pinView = dialogLayout.findViewById(R.id.pinView);
        pinView.addTextChangedListener(new PinTextWatcher(pinView));
        builder.setPositiveButton(getResources().getString(R.string.okButton), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {

                // A blank PIN or one shorter than 4 characters is rejected. A token is registered
                // only if the switch is still on.
                // A six-digit PIN is not sent again: PinTextWatcher registered it as it was typed.
                if ((String.valueOf(pinView.getText()).equalsIgnoreCase(""))) {
                    showErrorDialog("mPin cannot be blank.");

                } else if ((String.valueOf(pinView.getText()).length()) < 4) {

                    showErrorDialog("Invalid mPin.");
                } else {

                    if (fingerprintSwitch.isChecked() && String.valueOf(pinView.getText()).length() != 6) {
                        // Each registration makes a new key pair. Its public key is stored in
                        // token before the request, so that process_submit can send it.
                        fingerprintHelper = new AsymmetricHandler(activity);
                        fingerprintHelper.createAsymmetricPair();
                        token = fingerprintHelper.getPublicKey();
                        sendRequest("REGISTERTOKEN");
                    }
                }
                // The dialog closes in every branch; the error branches open a fresh PIN dialog
                // through the OK button of showErrorDialog.
                dialogInterface.dismiss();
            }
        });
        builder.setNegativeButton(getResources().getString(R.string.cancelButton), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                // suppress makes the listener skip this change; nothing was registered yet, so
                // there is nothing to deregister.
                suppress = true;
                fingerprintSwitch.setChecked(false);

            }
        });
        // Not cancellable, so the switch is settled by one of the two buttons.
        builder.setCancelable(false);

        AlertDialog dialog = builder.create();
        // ADJUST_RESIZE keeps the PIN field visible above the soft keyboard.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        dialog.show();
        setDialogStyle(dialog, true, true);
    }

    public void showSuccessDialog(final String message) {
        try {
            // Success closes this screen when OK is pressed.
            activity.runOnUiThread(() -> {
                        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                        builder.setTitle(getResources().getString(R.string.alertTitle));
                        builder.setMessage(message);
                        builder.setCancelable(false);
                        builder.setPositiveButton(getResources().getString(R.string.okButton), (dialog, which) -> {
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
            ApplicationReference.sessionStarted = true;
            BioMetricSetting.activity = this;
            BioMetricSetting.context = this;
            this.commonContext = this;
            localDatabase = new DBHandler(getBaseContext());
            fingerprintSwitch = findViewById(R.id.biometricSwitch);
            titleView = findViewById(R.id.titleText);
            subtitleView = findViewById(R.id.subtitleText);

            titleView.setTypeface(ApplicationReference.font2);
            subtitleView.setTypeface(ApplicationReference.font2);

            // The stored flag is applied before the listener is attached, so this setChecked
            // starts no request.
            if (ApplicationReference.FINGER_AUTH) {
                fingerprintSwitch.setChecked(true);
            } else {
                fingerprintSwitch.setChecked(false);
            }

            // A switch change made by cancelling the PIN dialog sends no request.
            fingerprintSwitch.setOnCheckedChangeListener((compoundButton, isChecked) -> {
                if (!suppress && isChecked == true) {
                    showPinDialog();

                } else if (!suppress && isChecked == false) {

                    sendRequest("DEREGISTERTOKEN");
                }
                // Reset after every change, so that only the one programmatic change is ignored.
                suppress = false;
            });

            backButton = findViewById(R.id.backButton);
            backButton.setOnClickListener(v -> {
                try {
                    finish();
                } catch (Exception e) {

                    finish();
                }
            });

            homeButton = findViewById(R.id.homeButton);
            homeButton.setOnClickListener(v -> {
                // CLEAR_TOP brings an existing home screen forward and removes the activities
                // above it.
                Intent myIntent = new Intent(getApplicationContext(), EbookHomeActivity.class);
                myIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(myIntent);
                finish();
            });

            helpButton = findViewById(R.id.helpButton);

            helpButton.setOnClickListener(v -> showMessage(getResources().getString(R.string.helpMessage)));

            TextView userIdLabel1 = findViewById(R.id.userIdLabel1);
            TextView userIdValue1 = findViewById(R.id.userIdValue1);
            TextView biometricDescription = findViewById(R.id.biometricDescription);
            TextView userIdLabel2 = findViewById(R.id.userIdLabel2);
            TextView userIdValue2 = findViewById(R.id.userIdValue2);

            userIdLabel1.setTypeface(ApplicationReference.font1);
            userIdValue1.setTypeface(ApplicationReference.font2);
            biometricDescription.setTypeface(ApplicationReference.font1);
            userIdLabel2.setTypeface(ApplicationReference.font1);
            userIdValue2.setTypeface(ApplicationReference.font1);

        } catch (Exception e) {

        }

    }

    @Override
    public void onResume() {
        super.onResume();
        this.commonContext = BioMetricSetting.activity;
        // The background flag is consumed here without any further action on this screen.
        if (ApplicationReference.resumedFromBackground) {
            ApplicationReference.resumedFromBackground = false;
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
            if (view.getId() == R.id.pinView) {

                // pinView is the field this watcher was attached to in showPinDialog, so it holds
                // the same text as s. Deleting and retyping the sixth digit reaches length 6 again
                // and sends another request.
                String mPin = pinView.getText().toString();
                if ((mPin.length()) == 6) {

                    // If the switch was turned off in the meantime, no token is registered.
                    if (fingerprintSwitch.isChecked()) {
                        fingerprintHelper = new AsymmetricHandler(activity);
                        fingerprintHelper.createAsymmetricPair();
                        token = fingerprintHelper.getPublicKey();
                        sendRequest("REGISTERTOKEN");
                    }
                }
            }
        }

        public void afterTextChanged(Editable editable) {
        }
    }

}
