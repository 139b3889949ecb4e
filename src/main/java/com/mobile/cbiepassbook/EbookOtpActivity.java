/*
 * Runs the OTP step of registration, using the mobile number and CIF passed in as MOB_NUM and CIF
 * extras. Both are copied into ApplicationReference, which fills every request. A six-character
 * OTP can be typed, where each character is shown as a dot and the form submits when the sixth
 * arrives, or delivered through otpReceived. processRequest sends VALIDATEOTP or REGENOTP through
 * the inherited submitForm. responsehandler opens the set-password screen on a "S" status,
 * re-sends after a certificate error or offers an update. A static flag tracks whether the screen
 * is between onResume and onPause.
 */
package com.mobile.cbiepassbook;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.method.KeyListener;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.mobile.cbiepassbook.common.CommonActivity;
import com.mobile.cbiepassbook.common.ServerCommunicator;

import org.json.simple.JSONObject;

public class EbookOtpActivity extends CommonActivity implements OTPListener {
    /**
     * Static so otpReceived and the watcher can reach the field; it refers to the most recently
     * created screen's view.
     */
    public static EditText otpInput;

    public Activity activity;
    public Context context;

    /**
     * Keeps the field's original key listener, captured in onCreate.
     */
    public KeyListener otpKeyListener;

    public Button submitButton;
    public TextView resendLabel;

    /**
     * Set by onResume and cleared by onPause; isScreenResumed exposes it as a static query.
     */
    public static boolean resumed = false;
    public static void markPaused() {
        EbookOtpActivity.resumed = false;
    }
    public static void markResumed() {
        EbookOtpActivity.resumed = true;
    }
    public static boolean isScreenResumed() {
        return EbookOtpActivity.resumed;
    }

    /**
     * Shows a non-cancelable alert on the UI thread whose only button is "UPDATE NOW", so the user
     * cannot dismiss it and stay on the screen.
     */
    public void showUpdateDialog(final String alertMessage) {
        try {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                    builder.setTitle(getResources().getString(R.string.alert_title));
                    builder.setMessage(alertMessage);
                    builder.setCancelable(false);
                    builder.setPositiveButton("UPDATE NOW", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog,int which) {
                            // Opens ApplicationReference.storeURL in an external viewer and then closes
                            // this screen.
                            Intent openBrowser = new Intent(Intent.ACTION_VIEW, Uri.parse(ApplicationReference.storeURL));
                            startActivity(openBrowser);
                            finish();
                        }
                    });
                    final AlertDialog dialog = builder.create();
                    dialog.show();
                    setDialogStyle(dialog,true,false);
                }
            });
        } catch (Exception ex) {
        }
    }

    /**
     * Tokens are matched without regard to case. VALIDATEOTP is submitted only when
     * validateOtpInput passes, and any other token is ignored.
     */
    public void processRequest(String methodToken) {
        if (methodToken.equalsIgnoreCase("VALIDATEOTP")) {
            if (validateOtpInput()) {
                submitForm(methodToken);
            }
        } else if(methodToken.equalsIgnoreCase("REGENOTP")) {
            submitForm(methodToken);
        }
    }
    /**
     * Rejects a blank OTP or one under 6 characters, e.g. "12345" (5 < 6); longer input passes. On
     * rejection, it shows an alert and focuses the field.
     */
    public final boolean validateOtpInput() {
        boolean validated = false;
        if(otpInput.getText().toString().trim().isEmpty()) {
            showAlertBox("OTP cannot be blank.");
            requestFocus(otpInput);
        } else if (String.valueOf(otpInput.getText()).length() < 6) {
            showAlertBox("Invalid OTP.");
            requestFocus(otpInput);
        } else {
            validated = true;
        }
        return validated;
    }
    /**
     * Setting the text fires OtpTextWatcher, so a received six-character code is masked and
     * submitted straight away.
     */
    @Override
    public void otpReceived(String strOtp) {
        otpInput.setText(strOtp);
    }
    /**
     * Both tokens send MOBILE_NUMBER, CUSTOMER_ID and EXECUTOR_TOKEN from ApplicationReference;
     * only VALIDATEOTP adds MOBILE_PIN. Exceptions are swallowed, and the map is returned as
     * filled so far.
     */
    @Override
    public JSONObject process_submit(String methodToken, JSONObject paramList) {
        try {
            if (methodToken.equals("VALIDATEOTP")) {
                paramList.put("EXECUTOR_TOKEN", methodToken);
                paramList.put("MOBILE_NUMBER", ApplicationReference.MOBILE_NUMBER);
                paramList.put("CUSTOMER_ID", ApplicationReference.userId);
                // The dot masking uses spans only, so the text still holds the typed characters
                // sent here.
                paramList.put("MOBILE_PIN", String.valueOf(otpInput.getText()));
            } else if (methodToken.equals("REGENOTP")) {
                paramList.put("MOBILE_NUMBER", ApplicationReference.MOBILE_NUMBER);
                paramList.put("CUSTOMER_ID", ApplicationReference.userId);
                paramList.put("EXECUTOR_TOKEN", methodToken);
            }
        } catch (Exception ex) {
        }
        return paramList;
    }

    /**
     * Handles replies for both tokens. A retry calls processRequest again, so a VALIDATEOTP retry
     * re-runs OTP validation against the current field before sending.
     */
    @Override
    public void responsehandler(String methodToken,JSONObject responseMap) {
        try {
            if (methodToken.equals("VALIDATEOTP")) {
                if (isError()) {
                    // When a reconnect is required and _retryPin is off, the shared HTTP client is
                    // dropped and certificate set 2 is loaded before the same request is retried
                    // once; when _retryPin is on, an update is offered.
                    if(ApplicationReference.certificateError) {
                        if(CommonActivity._retryPin) {

                            showUpdateDialog(getErrorMessage());
                        } else {
                            // Reset the shared client and send the request again
                            ServerCommunicator.client = null;
                            loadCertificate(2);
                            processRequest("VALIDATEOTP");
                        }
                    } else {
                        showAlertBox(getErrorMessage());
                    }
                } else {
                    // Success requires a non-null reply whose STATUS equals "S" exactly; anything
                    // else shows a generic retry alert.
                    if (responseMap != null && responseMap.containsKey("STATUS") && responseMap.get("STATUS").equals("S")) {
                        Intent setPasswordScreenIntent = new Intent(getApplicationContext(), EbookSetPasswordActivity.class);
                        setPasswordScreenIntent.putExtra("MOB_NUM", ApplicationReference.MOBILE_NUMBER);
                        setPasswordScreenIntent.putExtra("CIF", ApplicationReference.userId);
                        startActivity(setPasswordScreenIntent);
                        finish();
                    } else {
                        showAlertBox("Unable to process the OTP request,Please try again.");
                    }
                }
            } else if (methodToken.equals("REGENOTP")) {
                // Unlike VALIDATEOTP, this branch checks for reconnect without calling
                // isError() first.
                if(ApplicationReference.certificateError) {
                    if(CommonActivity._retryPin) {
                        showUpdateDialog(getErrorMessage());
                    } else {
                        // Reset the shared client and send the request again
                        ServerCommunicator.client = null;
                        loadCertificate(2);
                        processRequest("REGENOTP");
                    }
                } else {
                    // After a successful resend, the field is emptied for the new code.
                    if (responseMap != null && responseMap.containsKey("STATUS") && responseMap.get("STATUS").equals("S")) {
                        showAlertBox("OTP sent to your registered mobile number.");
                        // Clearing the text fires the watcher with empty text, which leaves
                        // nothing masked and does not submit.
                        otpInput.setText("");
                    } else {
                        showAlertBox(getErrorMessage());
                    }
                }
            }
        } catch (Exception ex) {
        }
    }
    /**
     * Reads the intent extras into ApplicationReference, then sets fonts and attaches the watcher
     * and click handlers. An exception anywhere in the try block skips the remaining setup.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            activity = this;
            context = this;
            otpInput = (EditText) findViewById(R.id.otp_input);
            otpKeyListener = otpInput.getKeyListener();
            submitButton = (Button) findViewById(R.id.submit_button);
            resendLabel = (TextView) findViewById(R.id.resend_otp);

            otpInput.setEnabled(true);

            // These extras overwrite whatever ApplicationReference held, so later requests use the
            // values this screen was started with.
            ApplicationReference.MOBILE_NUMBER = getIntent().getStringExtra("MOB_NUM");
            ApplicationReference.userId = getIntent().getStringExtra("CIF");
            otpInput.setTypeface(ApplicationReference.font2);
            submitButton.setTypeface(ApplicationReference.font3);
            resendLabel.setTypeface(ApplicationReference.font3);

            otpInput.addTextChangedListener(new OtpTextWatcher(otpInput));
            submitButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    processRequest("VALIDATEOTP");
                }
            });
            resendLabel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    processRequest("REGENOTP");
                }
            });
        } catch (Exception ex) {
        }
    }

    /**
     * Clears the static foreground flag, which isScreenResumed reports to other code.
     */
    @Override
    public void onPause() {
        super.onPause();
        EbookOtpActivity.markPaused();
    }
    @Override
    public void onResume() {
        super.onResume();
        EbookOtpActivity.markResumed();
    }
    /**
     * Redraws the OTP field after every change so each character shows as a dot image, and submits
     * VALIDATEOTP once the text reaches 6 characters.
     */
    public class OtpTextWatcher implements TextWatcher {
        public View view;
        public OtpTextWatcher(View view) {
            this.view = view;
        }
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (view.getId() == R.id.otp_input) {
                // Mask every entered character with a dot image
                otpInput.removeTextChangedListener(this);
                String strCurrText = String.valueOf(otpInput.getText());
                // Emptying and appending the rebuilt spannable leaves the cursor at the end of the
                // text.
                otpInput.setText("");
                SpannableString ssPassword = new SpannableString(strCurrText);
                char[] chars = strCurrText.toCharArray();

                for (int index = 0; index < chars.length; index++) {
                    Drawable mDot = getResources().getDrawable(R.drawable.pin_mask_dot);
                    mDot.setBounds(0, 0, mDot.getIntrinsicWidth(), mDot.getIntrinsicHeight());
                    ImageSpan image = new ImageSpan(mDot, ImageSpan.ALIGN_BOTTOM);
                    // One ImageSpan covers each index, so every character, including ones typed
                    // earlier, is drawn as the dot.
                    ssPassword.setSpan(image, index, index + 1, android.text.Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                }
                otpInput.append(ssPassword);
                otpInput.addTextChangedListener(this);
                // The length is checked after the listener is re-added, so typing the sixth
                // character of "123456" submits right away; a seventh character, at length 7, does
                // not trigger another submit.
                if (otpInput.getText().toString().length() == 6) {
                    processRequest("VALIDATEOTP");
                }
            }
        }

        public void afterTextChanged(Editable s) {
        }
    }
}
