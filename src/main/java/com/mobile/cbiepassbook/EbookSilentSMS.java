/*
 * Runs a two-step mobile-number check by SMS. Tapping Submit sends a MOB_NUM_REQ request carrying
 * the SMS_HASH extra from the launching intent. A successful reply supplies the number to text, a
 * key and a reference string. The activity then opens the SMS composer with a body built from the
 * key and the reference, and at once sends MOB_NUM_RESP with that reference. The reply to that
 * request decides whether EbookMobileActivity opens in manual mode or with the verified number.
 * process_submit and responsehandler override CommonActivity and branch on the same executor
 * tokens this class passes to submitForm.
 */
package com.mobile.cbiepassbook;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.telephony.SubscriptionManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.mobile.cbiepassbook.common.CommonActivity;
import com.mobile.cbiepassbook.common.ServerCommunicator;

import org.json.simple.JSONObject;

public class EbookSilentSMS extends CommonActivity {
    /**
     * Holds the SMS_ENCRYPT_STR from the first reply; it is reused as the second half of the SMS
     * body, as REFNUM in the second request and as REG_KEY for the next screen.
     */
    public String _ReferenceNo = "";
    public String providerNo = "";
    public String smsKey = "";

    Activity activity;
    Context context;

    Button Submit;
    int version;
    RelativeLayout instrLayout;
    TextView lblwait;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        try {
            activity = this;
            context = this;

            version = Build.VERSION.SDK_INT;

            Submit = (Button) findViewById(R.id.Submit);
            Submit.setTypeface(ApplicationReference.font3);

            instrLayout = (RelativeLayout) findViewById(R.id.instrLayout);

            lblwait = (TextView) findViewById(R.id.lblwait);
            lblwait.setTypeface(ApplicationReference.font1);

            Submit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {

                        // Clearing the reference and the shared SMS text first means a failed
                        // earlier attempt cannot leak its values into this request.
                        _ReferenceNo = "";
                        ApplicationReference._SMSMessage = "";

                        submitForm("MOB_NUM_REQ");

                    } catch (Exception e) {
                        showAlertBox("Unable to Continue");
                    }
                }
            });

            getWindow().setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        } catch (final Exception e) {
        }
    }

    public void sendSMSClick() {
        try {

            // The SIM check needs API 22 or later; older devices skip straight to composing. Only
            // a null subscription list blocks the flow, while a non-null list, even an empty one,
            // proceeds. Any exception, such as a missing phone-state permission, is swallowed and
            // no SMS is composed.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {

                final SubscriptionManager localSubscriptionManager = SubscriptionManager.from(getApplicationContext());

                if (localSubscriptionManager.getActiveSubscriptionInfoList() == null)
                {
                    showAlertBox("SIM unavailable");
                }
                else
                {
                    sendSMS();
                }

            }else{
                sendSMS();
            }


        } catch (Exception e) {
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    public void sendSMS() {
        try {

            // For example, smsKey "REG" with reference "AB12" gives the body "REG AB12", addressed
            // to providerNo.
            ApplicationReference._SMSMessage = smsKey + " " + _ReferenceNo;

            Uri uri = Uri.parse("smsto:" + providerNo);

            Intent smsIntent = new Intent(Intent.ACTION_SENDTO, uri);
            smsIntent.putExtra("sms_body", ApplicationReference._SMSMessage);
            // startActivity returns at once, so MOB_NUM_RESP goes out while the composer is still
            // open, without waiting for the user to press send.
            startActivity(smsIntent);

            submitForm("MOB_NUM_RESP");

        } catch (Exception e) {
            try {
                showAlertBox("Unable to Continue");
            } catch (Exception e1) {

            }
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public JSONObject process_submit(String executor, JSONObject request) {
        try {

            // Each executor gets its own extra field; any other executor string returns the
            // request with only what the caller put in it.
            if (executor.equals("MOB_NUM_REQ")) {
                request.put("EXECUTOR_TOKEN", executor);
                request.put("SMS_HASH", getIntent().getStringExtra("SMS_HASH"));
            } else if (executor.equals("MOB_NUM_RESP")) {
                request.put("EXECUTOR_TOKEN", executor);
                request.put("REFNUM", _ReferenceNo);
            }

        } catch (Exception ex) {
        }

        return request;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void responsehandler(String executor, JSONObject response) {
        try {
            if (executor.equals("MOB_NUM_REQ")) {
                // On a certificate error, _retryPin chooses between the store-update dialog and
                // one reload-and-resend cycle; _retryPin is not assigned in this class.
                if (isError()) {
                    if (ApplicationReference.certificateError) {
                        if (_retryPin) {
                            certifiErrStoreRedirect(getErrorMessage());
                        } else {
                            _ReferenceNo = "";
                            ApplicationReference._SMSMessage = "";
                            ServerCommunicator connect = new ServerCommunicator();
                            connect.client = null;
                            loadCertificate(2);
                            submitForm("MOB_NUM_REQ");
                        }
                    } else {
                        showAlertBoxClose(getErrorMessage());
                    }
                } else {
                    // If either key is missing, nothing further happens and the user stays on this
                    // screen with no message.
                    if(response.containsKey("MOBILE_NUM") && response.containsKey("SMS_KEY")) {
                        providerNo = String.valueOf(response.get("MOBILE_NUM"));
                        smsKey = String.valueOf(response.get("SMS_KEY"));
                        _ReferenceNo = String.valueOf(response.get("SMS_ENCRYPT_STR"));

                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                sendSMSClick();
                            }
                        });
                    }
                }

            } else if (executor.equals("MOB_NUM_RESP")) {
                // A failed verification still moves on, but with MANUAL "1" and no number, and
                // this activity finishes so back does not return here.
                if (isError()) {
                    Intent intent = new Intent(getApplicationContext(),
                            EbookMobileActivity.class);
                    intent.putExtra("MANUAL", "1");
                    startActivity(intent);
                    finish();

                } else {

                    // A success reply without MOBILE_NUM throws here; the exception is caught and
                    // no navigation happens.
                    String mobileNumStr = response.get("MOBILE_NUM")
                            .toString();

                    Intent intent = new Intent(getApplicationContext(),
                            EbookMobileActivity.class);
                    intent.putExtra("MOBILE_NUMBER", mobileNumStr);
                    intent.putExtra("REG_KEY", _ReferenceNo);
                    intent.putExtra("MANUAL", "0");
                    startActivity(intent);
                    finish();

                }
            }
        } catch (Exception exception) {
        }
    }

    /**
     * Shows a dialog that cannot be cancelled and has only one button, which opens
     * ApplicationReference.storeURL and finishes this activity; it posts to the UI thread because
     * responsehandler may run elsewhere.
     */
    public void certifiErrStoreRedirect(final String _msg) {
        try {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    AlertDialog.Builder builder = new AlertDialog.Builder(
                            activity);
                    builder.setTitle(getResources().getString(
                            R.string.app_name));
                    builder.setMessage(_msg);
                    builder.setCancelable(false);
                    builder.setPositiveButton("UPDATE NOW",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int which) {

                                    Intent viewIntent = new Intent(
                                            Intent.ACTION_VIEW,
                                            Uri.parse(ApplicationReference.storeURL));
                                    startActivity(viewIntent);
                                    finish();


                                }
                            });
                    AlertDialog alertDialog = builder.create();
                    alertDialog.show();
                    setDialogStyle(alertDialog, true, false);
                }
            });
        } catch (Exception ex) {
        }
    }

}
