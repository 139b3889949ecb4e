/*
 * Abstract base for fragment screens that send a request to the server and hand the outcome back
 * to the subclass. submitForm blocks overlapping calls with _isServerCalled and shows the progress
 * wheel. It then either starts FragConnectedTask or, in airplane mode, builds an error result at
 * once. proceednext adds the device fields, lets process_submit add screen data, encrypts the
 * payload with a fresh salt, sends it through ServerCommunicator and decrypts the reply;
 * proceedShowError builds an error result instead. Both stop the wheel, clear the busy flag and
 * call responsehandler with a JSON result, leaving errorMessage and closeFlg set for the subclass
 * to read.
 */
package com.mobile.cbiepassbook.common;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.res.AssetManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Base64;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.google.android.gms.security.ProviderInstaller;
import com.mobile.cbiepassbook.ApplicationReference;
import com.mobile.cbiepassbook.EbookSplashActivity;
import com.mobile.cbiepassbook.R;
import com.mobile.cbiepassbook.db.DBHandler;

import java.io.InputStream;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Properties;

import org.json.simple.JSONObject;
import org.json.simple.parser.ParseException;

/**
 * the base common class for all fragment screens
 */
@SuppressWarnings({"deprecation", "unchecked"})
public abstract class
CommonFragment extends Fragment {
    /**
     * app update url
     */
    private String appURL;
    /**
     * close flag
     */
    private boolean closeFlg;
    /**
     * app update flag
     */
    private String updFLG;

    /**
     * progress bar control progress wheel
     */
    public Dialog progressDialog;
    /**
     * progress bar control text
     */
    public TextView progress_msg;

    /**
     * get error Message
     *
     * @return error Message
     */
    public String getErrorMessage() {
        return errorMessage;
    }

    /**
     * set Error Message
     *
     * @param errorMessage ...
     */
    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    /**
     * error message
     */
    private String errorMessage;
    /**
     * common json object variable
     */
    JSONObject _requestObject = new JSONObject();

    /**
     * get flag value
     *
     * @return flag value
     */
    public boolean isCloseFlg() {
        // closeFlg is set true on the error paths of submitForm, proceedShowError and proceednext,
        // and set false once a decrypted reply arrives; an 'Invalid Mpin' reply leaves it false.
        return closeFlg;
    }

    /**
     * set flag value
     *
     * @param closeFlg flag value
     */
    public void setCloseFlg(boolean closeFlg) {
        this.closeFlg = closeFlg;
    }

    /**
     * get update url
     *
     * @return url
     */
    public String getAppURL() {
        // Filled by proceednext when an error reply carries both APP_URL and UPD_FLG; the same URL
        // then also becomes the error message.
        return appURL;
    }

    /**
     * set update url
     *
     * @param appURL update url
     */
    public void setAppURL(String appURL) {
        this.appURL = appURL;
    }

    /**
     * get update flag value
     *
     * @return flag value
     */
    public String getUpdFLG() {
        return updFLG;
    }

    /**
     * set update flag value
     *
     * @param updFLG flag value
     */
    public void setUpdFLG(String updFLG) {
        this.updFLG = updFLG;
    }

    /**
     * get status of network connectivity (active network present or not)
     *
     * @return is enable or not
     */
    public boolean isNetworkAvailable() {

        // Reads the static fragcontext, so some CommonFragment's onCreate must have run first; any
        // active network counts as available, whether or not it is connected yet.
        ConnectivityManager connectivityManager = (ConnectivityManager) fragcontext
                .getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo activeNetworkInfo = connectivityManager
                .getActiveNetworkInfo();

        return activeNetworkInfo != null;
    }

    /**
     * set dialog box style
     *
     * @param errorDlg ...
     */
    public void setDialogStyle(AlertDialog errorDlg, boolean positiveBtn,
                               boolean negativeBtn) {

        // The title is looked up by the app's own R.id.alertTitle and the message by the platform
        // id. Either missing view is skipped, and each text is copied into its content description
        // so screen readers announce it.
        TextView errTitle = (TextView) errorDlg
                .findViewById(R.id.alertTitle);
        TextView msgView = (TextView) errorDlg
                .findViewById(android.R.id.message);

        if (errTitle != null) {
            errTitle.setTypeface(ApplicationReference.font2);
            errTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
            errTitle.setContentDescription(String.valueOf( errTitle.getText()));
        }
        if (msgView != null) {
            msgView.setTypeface(ApplicationReference.font2);
            msgView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
            msgView.setContentDescription(String.valueOf( msgView.getText()));
        }
        // positiveBtn styles the positive button and negativeBtn the negative one; a dialog without
        // that button would throw here.
        if (positiveBtn) {
            Button positiveButton = errorDlg.getButton(DialogInterface.BUTTON_POSITIVE);
            positiveButton.setTextColor(getResources().getColor(R.color.colorPrimary));
            positiveButton.setTypeface(ApplicationReference.font3);
        }

        if (negativeBtn) {
            Button negativeButton = errorDlg.getButton(DialogInterface.BUTTON_NEGATIVE);
            negativeButton.setTextColor(getResources().getColor(R.color.unselected));
            negativeButton.setTypeface(ApplicationReference.font3);
        }

    }

    /**
     * common method to show the alert message
     *
     * @param _msg alert message
     */
    public void showAlertBox(final String _msg) {
        // getActivity() is null once the fragment is detached; the resulting exception is
        // swallowed by the catch, so no dialog appears.
        final Activity _activity = getActivity();
        try {
            // Building the dialog on the UI thread lets callers on any thread use this method.
            _activity.runOnUiThread(new Runnable() {
                public void run() {

                    AlertDialog.Builder alrtb = new AlertDialog.Builder(_activity);

                    alrtb.setTitle(getResources().getString(R.string.app_name));
                    alrtb.setMessage(_msg);
                    // Not cancelable, so only the OK button closes it.
                    alrtb.setCancelable(false);

                    alrtb.setPositiveButton("OK",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            });

                    AlertDialog errorDlg =  alrtb.create();
                    errorDlg.show();
                    // Styling comes after show() because an AlertDialog creates its title, message
                    // and button views only when shown; before that getButton returns null.
                    setDialogStyle(errorDlg, true, false);

                }
            });

        } catch (Exception e) {
        }
    }

    /**
     * common method to show the alert message for session expiry
     *
     * @param _msg alert message
     */
    public void showAlertBoxRelaunchApp(final String _msg) {
        final Activity _activity = getActivity();
        try {
            _activity.runOnUiThread(new Runnable() {
                public void run() {

                    AlertDialog.Builder alrtb = new AlertDialog.Builder(_activity);

                    alrtb.setTitle(getResources().getString(R.string.app_name));
                    alrtb.setMessage(_msg);
                    alrtb.setCancelable(false);

                    alrtb.setPositiveButton("OK",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Restarting at the splash screen with CLEAR_TASK and NEW_TASK
                                    // drops every activity in the current task, so the back button
                                    // cannot return to the old screen.
                                    Intent intent = new Intent(_activity,
                                            EbookSplashActivity.class);
                                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK
                                            | Intent.FLAG_ACTIVITY_NEW_TASK);
                                    _activity.startActivity(intent);
                                    _activity.finish();
                                }
                            });

                    AlertDialog errorDlg =  alrtb.create();
                    errorDlg.show();
                    setDialogStyle(errorDlg, true, false);
                }
            });
        } catch (Exception e) {
        }
    }

    /**
     * common method to show the deregister alert message
     *
     * @param message       alert message
     * @param mySQLiteAdapter dbhandler
     */
    public void showDeregisterApp(final String message, final DBHandler mySQLiteAdapter) {
        try {
            final Activity _activity = getActivity();
            _activity.runOnUiThread(new Runnable() {
                public void run() {

                    AlertDialog.Builder alrtb = new AlertDialog.Builder(_activity);

                    alrtb.setTitle(getResources().getString(R.string.app_name));
                    alrtb.setMessage(message);
                    alrtb.setCancelable(false);

                    alrtb.setPositiveButton("OK",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Local tables are wiped before the relaunch, so the splash
                                    // screen starts with no stored user, account or transaction
                                    // rows.
                                    deleteTable(mySQLiteAdapter);
                                    Intent intent = new Intent(_activity,
                                            EbookSplashActivity.class);
                                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK
                                            | Intent.FLAG_ACTIVITY_NEW_TASK);
                                    _activity.startActivity(intent);
                                    _activity.finish();

                                }
                            });

                    AlertDialog errorDlg =  alrtb.create();
                    errorDlg.show();
                    setDialogStyle(errorDlg, true, false);
                }
            });
        } catch (Exception e) {
        }
    }

    // Static, so all fragments share it; each onCreate overwrites it with its own activity.
    // isNetworkAvailable, startProgress and the ProviderInstaller call in proceednext read it.
    static public Context fragcontext;

    /**
     * Constructor method; the context is set once the fragment is attached, in onCreate
     */
    public CommonFragment() {
    }

    // Hosting activity captured in onCreate; proceedShowError posts its offline toast through it.
    Activity commActivity;

    /**
     * keeps the hosting activity and resets the server call flag
     *
     * @param savedInstanceState ...
     */
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // Captured in onCreate, once the fragment is attached, and the busy flag is reset so a
            // fresh create starts with no request marked in flight.
            commActivity=getActivity();
            fragcontext = commActivity;
            _isServerCalled = false;

        } catch (Exception e) {


        }

    }

    /**
     * set the progress wheel for all over the application in one common place
     * and all customization of progress over this
     */
    public void startProgress() {
        try {
            // The dialog is created once per fragment and reused; its content view and window
            // settings are reapplied on every call.
            if (progressDialog == null) {
                progressDialog = new Dialog(fragcontext);
                progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            }
            progressDialog.setContentView(R.layout.progress_wheel);
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);
            // A transparent window background leaves only the wheel layout visible.
            progressDialog.getWindow().setBackgroundDrawable(
                    new ColorDrawable(Color.TRANSPARENT));
            progressDialog.show();
            progress_msg = (TextView) progressDialog.findViewById(R.id.progress_msg);
            // The message line is hidden by default; a caller may show it through the public
            // progress_msg after this returns.
            if (progress_msg != null)
                progress_msg.setVisibility(View.GONE);
        } catch (Exception e) {
        }
    }

    /**
     * set the progress wheel stop all over the application in one common place
     * and all customization of progress over this
     */
    public void stopProgress() {
        try {
            // Throws if startProgress never created the dialog; the catch turns that into a no-op.
            progressDialog.dismiss();
        } catch (Exception e) {
        }
    }

    /**
     * to return the date time in format
     *
     * @return the date time
     */
    public String getDateTime() {
        // Timestamp for the request field tss: 12 digits, two each for year, month, day, hour on a
        // 24-hour clock, minute and second, in the device's default time zone.
        Calendar cal = Calendar.getInstance();
        SimpleDateFormat dateformat = new SimpleDateFormat(
                "yyMMddHHmmss");
        return dateformat.format(cal.getTime());
    }

    /**
     * method to return boolen to check for airplane mode
     *
     * @param context ...
     * @return true if airplane mode is on
     */
    @SuppressLint("ObsoleteSdkInt")
    public static boolean isAirplaneModeOn(Context context) {
        // Settings.Global holds the flag from API 17 (JELLY_BEAN_MR1) on, Settings.System before
        // that; a missing value defaults to 0, read as off.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1 ? Settings.System.getInt(
                context.getContentResolver(), Settings.System.AIRPLANE_MODE_ON,
                0) != 0 : Settings.Global.getInt(context.getContentResolver(),
                Settings.Global.AIRPLANE_MODE_ON, 0) != 0;
    }

    /**
     * the method to return the property value for that key
     *
     * @param key config key
     * @param context Context
     * @return String
     */
    public static String getProperty(String key, Context context) {
        try {
            // The asset file is opened and parsed again on every call.
            Properties properties = new Properties();
            // read from assets
            AssetManager assetManager = context.getAssets();
            InputStream inputStream = assetManager
                    .open("config.properties");
            properties.load(inputStream);
            // Double quotes are stripped, so a value written as "abc" yields abc. A missing key
            // makes properties.getProperty return null, the replace call throws, and the method
            // returns null.
            return properties.getProperty(key).replace("\"", "");
        } catch (Exception e) {
            return null;
        }
    }

    // Clears eleven local tables one statement at a time through executeSelect; a failure stops
    // the remaining deletes, and close runs in every case.
    private void deleteTable(DBHandler mySQLiteAdapter) {
        try {
            mySQLiteAdapter.openToRead();
            mySQLiteAdapter.executeSelect("DELETE FROM LCODEPB_USERS");
            mySQLiteAdapter.executeSelect("DELETE FROM CUSTOMER");
            mySQLiteAdapter.executeSelect("DELETE FROM ACCOUNT");
            mySQLiteAdapter.executeSelect("DELETE FROM ACCOUNT_DTL");
            mySQLiteAdapter.executeSelect("DELETE FROM ACCOUNT_TRAN");
            mySQLiteAdapter.executeSelect("DELETE FROM ACCOUNT_TRAN_NOTES");
            mySQLiteAdapter.executeSelect("DELETE FROM HOLIDAY");
            mySQLiteAdapter.executeSelect("DELETE FROM LCODEPB_UDA");
            mySQLiteAdapter.executeSelect("DELETE FROM LCODEPB_UDATRAN");
            mySQLiteAdapter.executeSelect("DELETE FROM LCODEPB_TRAN_UDANOTE");
            mySQLiteAdapter.executeSelect("DELETE FROM ACNO_SYNC_DATE");
        } catch (Exception e) {
        } finally {
            mySQLiteAdapter.close();
        }
    }

    // Receives the method name and a result from submitForm's airplane branch, proceedShowError
    // and proceednext. Error results carry an ERROR key or the server's own fields, with
    // errorMessage set.
    public abstract void responsehandler(String methodName,
                                         JSONObject response_object);

    // Given the method name and the request already holding the device fields, returns the object
    // that proceednext encrypts and sends.
    public abstract JSONObject process_submit(String input,
                                              JSONObject _curr_object);

    // True from the start of submitForm until a result is handed to responsehandler; a second
    // submitForm in between only shows a toast.
    private boolean _isServerCalled = false;

    // Remembered so proceedShowError, which receives no method name, reports its result under the
    // last submitted method.
    private String _calledmethodName = "";

    public boolean _validate = true;

    /**
     * method to check the following for every server call
     * 1. start the progress bar
     * 2. create json object
     * 3. call process submit for the sub class
     * 4. send the data to server
     * 5. call responsehandler method
     *
     * @param methodName ...
     */
    public void submitForm(final String methodName) {
        if (_isServerCalled) {
            try {

                final Activity _activity = getActivity();
                getActivity().runOnUiThread(new Runnable() {
                    public void run() {
                        Toast.makeText(_activity,
                                "Previous Request is processing..", Toast.LENGTH_SHORT).show();
                    }
                });
            } catch (Exception e) {
            }
        } else {
            // Set before any other work, so a quick second tap is rejected even before the
            // progress wheel appears.
            _isServerCalled = true;
            getActivity().runOnUiThread(
                    new Runnable() {
                        public void run() {
                            startProgress();
                        }
                    }
            );
            JSONObject _jsonObject = new JSONObject();
            try {
                _calledmethodName = methodName;
                // With airplane mode off, the work goes to FragConnectedTask with this fragment
                // and the method name, and nothing here waits for it.
                if (!isAirplaneModeOn(getActivity())) {
                    FragConnectedTask fragConnectedTask = new FragConnectedTask(this);
                    fragConnectedTask.execute(methodName);
                } else {
                    try {
                         /*Offline mode*/
                        setErrorMessage("Please switch off Aeroplane mode and try again.");
                        // The error result is built here without any network call, in the same
                        // ERROR shape that proceedShowError and proceednext use.
                        _jsonObject.put("ERROR",  "Please switch off Aeroplane mode and try again.");
                        setCloseFlg(true);

                    } catch (Exception e) {

                    } finally {
                        getActivity().runOnUiThread(
                                new Runnable() {
                                    public void run() {
                                        stopProgress();
                                    }
                                }
                        );
                        _isServerCalled = false;
                        // The stored screen load time is started if absent, otherwise moved
                        // forward by sessionTime minutes; proceedShowError does the same.
                        if (ApplicationReference.screenloadTime == null) {
                            ApplicationReference.screenloadTime = Calendar.getInstance();
                        } else {
                            ApplicationReference.screenloadTime.add(Calendar.MINUTE, ApplicationReference.sessionTime);
                        }
                    }
                    // Called after the finally block, so the busy flag is already clear when the
                    // subclass handles the error.
                    responsehandler(methodName, _jsonObject);
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * the  method to show the error message so at anywhere only one time we need to change the error message
     * @param versionCheck ...
     */
    public void proceedShowError(String versionCheck) {
        JSONObject _jsonObject=new JSONObject();
        try {
            // Three cases in priority order: no internet, certificate error, otherwise service
            // unavailable. Only the last appends versionCheck with no separator, so "X" gives
            // "...after some time.X".
            if (ApplicationReference._internetUnavailError) {
                // The offline toast appears only while _loginStart is set, and it is posted
                // through commActivity.
                if (ApplicationReference._loginStart) {
                    commActivity.runOnUiThread(new Runnable() {
                        public void run() {
                            Toast.makeText(getActivity(), "Offline Mode", Toast.LENGTH_SHORT).show();
                        }
                    });

                }

                 /*Offline mode*/
                setErrorMessage("Please check your Internet.");
                _jsonObject.put("ERROR","Please check your Internet.");
                setCloseFlg(true);
            } else {
                if (ApplicationReference.certificateError) {
                    setErrorMessage(ApplicationReference.certificateErrorMsg);
                    _jsonObject.put("ERROR",  ApplicationReference.certificateErrorMsg);

                } else {
                    setErrorMessage("Service Temporarily Unavailable,Please try after some time."+versionCheck);
                    _jsonObject.put("ERROR","Service Temporarily Unavailable,Please try after some time."+versionCheck);
                }
                setCloseFlg(true);
            }

        } catch (Exception e) {

        } finally {
            getActivity().runOnUiThread(
                    new Runnable() {
                        public void run() {
                            stopProgress();
                        }
                    }
            );
            _isServerCalled = false;
            if (ApplicationReference.screenloadTime == null) {
                ApplicationReference.screenloadTime = Calendar.getInstance();
            } else {
                ApplicationReference.screenloadTime.add(Calendar.MINUTE, ApplicationReference.sessionTime);
            }
        }

        // Uses _calledmethodName set by submitForm or proceednext, since this method has no method
        // name of its own.
        responsehandler(_calledmethodName, _jsonObject);
    }

    /**
     * proceednext after connected task ...
     *
     * @param methodName ...
     */
    public void proceednext(String methodName) {
        // response_object and _requestObject start as the same new object. Fields put here form
        // the outgoing request until response_object is reassigned below.
        JSONObject response_object
=_requestObject = new JSONObject();
        try {
            // Every request carries these device and app fields before the subclass adds its own
            // in process_submit.
            _requestObject.put("METHOD_NAME", methodName);
            _requestObject.put("IMEI_NO", ApplicationReference.IMEI_NO);
            _requestObject.put("BUILD_VERSION", ApplicationReference.BUILD_VERSION);
            _requestObject.put("OS", ApplicationReference.FROM_OS);
            _requestObject.put("tss", getDateTime());
            _requestObject.put("DEVICE_MAKE", Build.MANUFACTURER);
            _requestObject.put("DEVICE_MODEL", Build.MODEL);
            _requestObject.put("DEVICE_OS_VERSION", ApplicationReference.OS_VERSION);
            // SN is the Base64 SHA-1 of the app's signing certificate from checkAppSignature, or
            // null if that lookup fails.
            _requestObject.put("SN", checkAppSignature());

            _calledmethodName = methodName;
            // process_submit may add fields to _requestObject or return another object; whichever
            // it returns is what gets encrypted.
            JSONObject _curr_object = process_submit(methodName, _requestObject);
            PubKeyexchange _pub = new PubKeyexchange();
            // A fresh salt is made for each request. encryptClient wraps it for DATANUM, its bytes
            // key the payload encryption, and the same salt later decrypts the reply's DATA, so it
            // must last for the whole exchange.
            String _salt = _pub.getSaltString();

            String saltNum = _pub.encryptClient(_salt);
            String message = PubKeyexchange.encrypt(String.valueOf(_curr_object),
                    _salt.getBytes());
            try {
                // A failure to update the security provider is ignored and the request is sent
                // anyway.
                ProviderInstaller.installIfNeeded(fragcontext);
            } catch (Exception e) {
            }

            ApplicationReference.isServerAvail = true;
            ValueTransferBean _valTran = new ValueTransferBean();
            ServerCommunicator _srvrcomm = new ServerCommunicator();
            _valTran.set("DATANUM", saltNum);
            _valTran.set("DATA", message);
            // The reply is read with getReturnData right after execute; a null or empty reply
            // falls through to the generic 'Unable to process' error.
            _srvrcomm.execute(_valTran);
            if (_srvrcomm.getReturnData() != null
                    && !_srvrcomm.getReturnData().equalsIgnoreCase("")) {
                org.json.simple.parser.JSONParser jsonParser = new org.json.simple.parser.JSONParser();
                org.json.simple.JSONObject _jsonresp = (org.json.simple.JSONObject) jsonParser
                        .parse(_srvrcomm.getReturnData());

                // The outer reply is plain JSON; only its DATA value is encrypted, and it is
                // decrypted and parsed as a second JSON object.
                if (_jsonresp.containsKey("DATA")
                        && !String.valueOf(_jsonresp.get("DATA")).equalsIgnoreCase("")) {
                    org.json.simple.JSONObject _jsondata = (org.json.simple.JSONObject) jsonParser
                            .parse(PubKeyexchange
                                    .decrypt(
                                            _salt,
                                            String.valueOf(_jsonresp.get("DATA"))));
                    setCloseFlg(false);
                    String _status = "";
                    // responseCode wins over STATUS when both exist; if neither exists, _status
                    // stays empty and the reply is handled as an error.
                    if (_jsondata.containsKey("responseCode"))
                        _status = (String) _jsondata.get("responseCode");
                    else if (_jsondata.containsKey("STATUS"))
                        _status = (String) _jsondata.get("STATUS");
                    // Only 'S', in any letter case, counts as success; the decrypted object is
                    // then handed over as is and errorMessage is cleared, so isError() reports
                    // false.
                    if (_status.equalsIgnoreCase("S")) {
                        response_object = _jsondata;
                        setErrorMessage("");
                    } else {
                        String errorValue = "";
                        if (_jsondata.containsKey("errorMessage"))
                            errorValue = (String) _jsondata.get("errorMessage");
                        else if (_jsondata.containsKey("error"))
                            errorValue = (String) _jsondata.get("error");
                        // An 'Invalid Mpin' reply is the one server error that leaves closeFlg
                        // false.
                        if (!errorValue.equalsIgnoreCase("Invalid Mpin"))
                            setCloseFlg(true);
                        // ERROR_VALUE fills a {0} placeholder: errorMessage 'Limit {0} exceeded'
                        // with ERROR_VALUE '500' becomes 'Limit 500 exceeded'.
                        if (_jsondata.containsKey("ERROR_VALUE"))
                            errorValue = errorValue.replace("{0}",
                                    (String) _jsondata.get("ERROR_VALUE"));
                        // A session-expired reply, matched after trimming and ignoring case, gets
                        // new text and clears the shared session, user, device and PIN fields in
                        // ApplicationReference.
                        if (errorValue != null && errorValue.trim().equalsIgnoreCase("Session Expired Login Again")) {
                            errorValue = "Session Expired! Please LOGIN again";
                            ApplicationReference.sessionAval=false;
                            ApplicationReference.JSESSIONID=null;
                            ApplicationReference.userId=null;
                            ApplicationReference.UNO=null;
                            ApplicationReference.IMEI_NO=null;
                            ApplicationReference.MOBILE_NUMBER=null;
                            ApplicationReference.mpin=null;
                        } else if (_jsondata.containsKey("APP_URL") && _jsondata.containsKey("UPD_FLG")) {
                            // When both APP_URL and UPD_FLG are present, the URL becomes the error
                            // message and both values are kept for the subclass through getAppURL
                            // and getUpdFLG.
                            errorValue = _jsondata.get("APP_URL").toString();
                            setAppURL(_jsondata.get("APP_URL").toString());
                            setUpdFLG(_jsondata.get("UPD_FLG").toString());
                        } else if (errorValue == null) {
                            errorValue = "Host Failed to Respond. Please try again after some time or contact CBI Bank Support team.";
                            setCloseFlg(true);
                        }
                        setErrorMessage(errorValue);

                        // On errors the subclass still gets the full decrypted object, with the
                        // message also in errorMessage.
                        response_object = _jsondata;

                    }

                } else {
                    setErrorMessage("Unable to process the request,Please try again.");
                    // A new object is needed because response_object still points at
                    // _requestObject here; without it the request fields would be returned as the
                    // result.
                    response_object = new JSONObject();
                    response_object.put("ERROR", "Unable to process the request,Please try again.");
                    setCloseFlg(true);
                }

            } else {
                setErrorMessage("Unable to process the request,Please try again.");
                response_object = new JSONObject();
                response_object.put("ERROR", "Unable to process the request,Please try again.");
                setCloseFlg(true);
            }

        } catch (ParseException e) {
            setErrorMessage("Unable to process the request,Please try again.");
            response_object = new JSONObject();
            response_object.put("ERROR", "Unable to process the request,Please try again.");
            setCloseFlg(true);
        } catch (Exception e) {
            // Any other failure, such as a status value that is not a string, ends in the same
            // generic error object.
            setErrorMessage("Unable to process the request,Please try again.");
             response_object = new JSONObject();
            response_object.put("ERROR", "Unable to process the request,Please try again.");
            setCloseFlg(true);
        } finally {
            // The progress wheel is dismissed on the UI thread and the busy flag cleared before
            // responsehandler runs, so the handler may call submitForm again.
            getActivity().runOnUiThread(
                    new Runnable() {
                        public void run() {
                            stopProgress();
                        }
                    }
            );
            _isServerCalled = false;
        }
        responsehandler(_calledmethodName, response_object);

    }


    /**
     *  check whether an error message is set
     * @return error boolean
     */
    public boolean isError() {
        // True when errorMessage holds non-blank text; proceednext sets it to "" on success and to
        // a message on every error.
        return !isEmpty(getErrorMessage());
    }

    /**
     * to check the variable string is empty or not
     *
     * @param str     ...
     * @return error boolean
     */
    public static final boolean isEmpty(String str) {
        // Null, empty and whitespace-only strings all count as empty, so "  " is empty.
        return str == null || str.trim().length() == 0;
    }

    /**
     * common method for check the session time
     * and if times lapsed, make all value as null.
     *
     * @return is session remaining
     */
    public boolean checkAppSession() {
        // screenloadTime marks the last activity, and adding sessionTime minutes gives the
        // deadline. A load time of 10:00 with sessionTime 5 gives 10:05; a check at 10:06 compares
        // greater, so the session is cleared and false is returned.
        Calendar currentDt = Calendar.getInstance();

        // A first call only records the time and reports the session as live.
        if (ApplicationReference.screenloadTime == null) {
            ApplicationReference.screenloadTime = Calendar.getInstance();
        } else {
            // add changes the stored Calendar itself, so the deadline is computed in place and
            // then replaced below.
            ApplicationReference.screenloadTime.add(Calendar.MINUTE, ApplicationReference.sessionTime);
            int result = currentDt.compareTo(ApplicationReference.screenloadTime);
            if (result == 1) {
                ApplicationReference.sessionAval=false;
                ApplicationReference.JSESSIONID=null;
                ApplicationReference.userId=null;
                ApplicationReference.UNO=null;
                ApplicationReference.IMEI_NO=null;
                ApplicationReference.MOBILE_NUMBER=null;
                ApplicationReference.mpin=null;
                ApplicationReference.screenloadTime = null;
                return false;
            }
            // A check made within the deadline restarts the window from now.
            ApplicationReference.screenloadTime = Calendar.getInstance();
        }
        return true;
    }

    /**
     * getting mobile app signature key
     *
     * @return signature key
     */
    public String checkAppSignature(){
        try {
            // GET_SIGNATURES lists the signing certificates; the loop returns on the first one, so
            // only that certificate is hashed.
            PackageInfo info = getActivity().getPackageManager().getPackageInfo(
                    getActivity().getPackageName(),
                    PackageManager.GET_SIGNATURES);
            for (Signature signature : info.signatures) {
                byte[] certBytes = signature.toByteArray();
                MessageDigest sha1;
                sha1 = MessageDigest.getInstance("SHA1");
                sha1.update(certBytes);
                // Base64.DEFAULT output ends with a newline, and that newline is part of the SN
                // value sent.
                return Base64.encodeToString(sha1.digest(), Base64.DEFAULT);
            }
        } catch (Exception e) {

        }
        // Null when the package lookup or hashing fails, or when no signature exists.
        return null;
    }


}
