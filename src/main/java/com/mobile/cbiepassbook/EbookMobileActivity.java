/*
 * Runs the registration screen where a user enters a customer ID, country code and mobile number,
 * then sends a "REGMOB" request. handleRequest validates the input and passes the token to the
 * inherited submitForm. The process_submit override adds the REGMOB fields to the parameter
 * object, and the responsehandler override acts on the reply. Country codes come from a bundled
 * JSON asset and are chosen from a dialog. A second dialog saves the chosen language and restarts
 * the screen under the new locale. A successful reply stores user details in preferences and opens
 * EbookOtpActivity with the full mobile number and CIF.
 */
package com.mobile.cbiepassbook;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.mobile.cbiepassbook.common.CommonActivity;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

public class EbookMobileActivity extends CommonActivity {

    public EditText mobileInput;
    public EditText languageInput;

    /**
     * Static list of per-country maps holding FIELD1, LOV_VALUE and LOV_LABEL_EN_US. It is shared
     * by every instance of this screen and kept index-aligned with countryAdapter, so adapter row
     * i shows the label of map i.
     */
    public static ArrayList countryCodes = new ArrayList();

    public SharedPreferences prefs;

    public static EditText getCountryCodeInput(EbookMobileActivity inst) {
        return inst.countryCodeInput;
    }
    public EditText countryCodeInput;
    public String defaultText = "";

    /**
     * Holds only the display labels, in the same order as countryCodes; the picker turns a clicked
     * row index back into a map through that shared order.
     */
    public ArrayAdapter countryAdapter;

    public static EditText getLanguageInput(EbookMobileActivity inst) { return inst.languageInput; }

    public Activity activity;
    public Context context;
    public Button registerButton;
    public Button faqButton;
    public EditText customerIdInput;

    /**
     * Rebuilds countryCodes and countryAdapter from the asset, then defaults the country code
     * field to "91". Any exception, such as an entry lacking one of the three keys, is swallowed.
     * The loop then stops partway, and the "91" default is not set.
     */
    public void loadCountryCodes() {
        try {
            String strCountryCodes = null;
            countryAdapter = new ArrayAdapter(activity, R.layout.spinner_simple_textview);
            // Clearing the static list first stops a reload, for example after the language
            // restart, from appending a second copy of every entry.
            countryCodes.clear();
            strCountryCodes = readCountryCodeJson();
            JSONParser jsonParser = new JSONParser();
            JSONArray codes = (JSONArray) jsonParser.parse(strCountryCodes);
            if (codes != null && (codes.size() > 0)) {
                for (int index = 0; index < codes.size(); index++) {
                    JSONObject entry = (JSONObject) codes.get(index);
                    HashMap<String,String> codeMap = new HashMap<>();
                    codeMap.clear();
                    codeMap.put("FIELD1",entry.get("FIELD1").toString());
                    codeMap.put("LOV_VALUE",entry.get("LOV_VALUE").toString());
                    codeMap.put("LOV_LABEL_EN_US", entry.get("LOV_LABEL_EN_US").toString());
                    countryCodes.add(codeMap);
                    countryAdapter.add(entry.get("LOV_LABEL_EN_US").toString());
                }
            }
            countryCodeInput.setText("91");
        } catch (Exception ex) {
        }
    }

    /**
     * Returns the whole countrycode.json asset as a UTF-8 string, or null if opening or reading it
     * throws IOException.
     */
    public String readCountryCodeJson() {
        String json = null;
        try {
            AssetManager assets = getApplicationContext().getAssets();
            InputStream is = assets.open("countrycode.json");

            // The buffer is sized from available() and filled by a single read(), so the asset
            // must be readable in one pass.
            int size = is.available();

            byte[] buffer = new byte[size];

            is.read(buffer);

            is.close();

            json = new String(buffer, "UTF-8");


        } catch (IOException ex) {
            return null;
        }
        return json;
    }

    /**
     * Only "REGMOB" is acted on, matched without regard to case; any other token does nothing. The
     * form is submitted only when validateMobileInput returns true.
     */
    public void handleRequest(final String methodToken) {
        if((methodToken.equalsIgnoreCase("REGMOB"))) {
            if((validateMobileInput() == true)) {
                submitForm(methodToken);
            }
        }
    }

    /**
     * Shows a non-cancelable alert whose only button closes this screen. Posting through
     * runOnUiThread lets response callbacks call it from any thread.
     */
    public void showFatalDialog(final String alertMessage) {
        try {
            final EbookMobileActivity activityCopy = this;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    AlertDialog.Builder builder = new AlertDialog.Builder(activityCopy);
                    builder.setTitle(getResources().getString(R.string.alert_title));
                    builder.setMessage(alertMessage);
                    builder.setCancelable(false);
                    builder.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog,int which) {
                            finish();
                        }
                    });
                    final AlertDialog dialog = builder.create();
                    dialog.show();
                    // Styling runs after show() so the inherited setDialogStyle can reach the
                    // dialog's views.
                    setDialogStyle(dialog,true,false);
                }
            });
        } catch (Exception ex) {
        }
    }

    /**
     * Lists countryAdapter's labels in a dialog with a custom title. Choosing a row writes that
     * entry's LOV_VALUE, not its label, into the read-only country code field.
     */
    public void showCountryCodePicker() {
        try {
            final AlertDialog dialog;
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            TextView titleView = new TextView(this);
            titleView.setText("Select County Code");
            titleView.setBackgroundColor(getResources().getColor(R.color.primary));
            titleView.setPadding(10, 30, 10, 30);
            titleView.setGravity(Gravity.CENTER);
            titleView.setTextColor(getResources().getColor(R.color.title_text));
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16.0F);
            titleView.setTypeface(ApplicationReference.font2);
            builder.setCustomTitle(titleView);
            builder.setAdapter(countryAdapter, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int item) {
                    String val = (String) countryAdapter.getItem(item);
                    String label = (String) ((HashMap) countryCodes.get(item)).get("LOV_LABEL_EN_US");
                    // The code is applied only when the clicked label equals the label stored at
                    // the same index in countryCodes. If the two collections ever fell out of
                    // step, the click would leave the field unchanged.
                    if (label.equalsIgnoreCase(val)) {
                        getCountryCodeInput(EbookMobileActivity.this).setText((CharSequence) ((HashMap) countryCodes.get(item)).get("LOV_VALUE"));
                    }
                }
            });

            dialog = builder.create();
            dialog.show();
            styleDialog(dialog);
        } catch (Exception ex) {
        }
    }

    /**
     * Offers English and Hindi. A choice saves the language code under LANG_KEY in
     * langsharedPrefs, sets the default locale and updates the base context's configuration. The
     * screen is then restarted so its strings reload in that language.
     */
    public void showLanguagePicker() {
        final ArrayAdapter languageAdapter = new ArrayAdapter(activity, R.layout.spinner_simple_textview);
        languageAdapter.add("English");
        languageAdapter.add("हिंदी");
        final AlertDialog dialog;
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);

        TextView titleView = new TextView(this);
        titleView.setText("Language Selection");
        titleView.setBackgroundColor(getResources().getColor(R.color.primary));
        titleView.setPadding(10, 30, 10, 30);
        titleView.setGravity(Gravity.CENTER);
        titleView.setTextColor(getResources().getColor(R.color.title_text));
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16.0F);
        titleView.setTypeface(ApplicationReference.font2);

        builder.setCustomTitle(titleView);

        // Cancel only dismisses the dialog; no preference, locale or field changes.
        builder.setNegativeButton("CANCEL", new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        // The clicked row's label is written to the language field before the locale switch.
        builder.setAdapter(languageAdapter, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
                String languageCode = "en";
                String countryCode = "US";
                String val = (String) languageAdapter.getItem(item);
                getLanguageInput(EbookMobileActivity.this).setText(val);
                // With the two entries in languageAdapter, row 0 keeps the en/US defaults and row
                // 1 gives hi/IN.
                if(item == 1) {
                    languageCode = "hi";
                    countryCode = "IN";
                } else if (item == 2) {
                    languageCode = "kn";
                    countryCode = "IN";
                } else if (item == 3) {
                    languageCode = "gu";
                    countryCode = "IN";
                } else if (item == 4) {
                    languageCode = "pa";
                    countryCode = "IN";
                } else if (item == 5) {
                    languageCode = "ml";
                    countryCode = "IN";
                } else if (item == 6) {
                    languageCode = "te";
                    countryCode = "IN";
                } else if (item == 7) {
                    languageCode = "mr";
                    countryCode = "IN";
                } else if (item == 8) {
                    languageCode = "ta";
                    countryCode = "IN";
                } else if (item == 9) {
                    languageCode = "bn";
                    countryCode = "IN";
                } else if (item == 10) {
                    languageCode = "as";
                    countryCode = "IN";
                } else if (item == 11) {
                    languageCode = "or";
                    countryCode = "IN";
                }
                // languageKey is inherited and updated alongside the saved preference.
                languageKey = languageCode;
                SharedPreferences.Editor prefsEditor = langsharedPrefs.edit();
                prefsEditor.putString("LANG_KEY", languageCode);
                // commit() writes synchronously, so the key is on disk before the screen restarts.
                prefsEditor.commit();
                Locale locale = new Locale(languageCode, countryCode);
                Locale.setDefault(locale);
                Configuration config = new Configuration();
                config.locale = locale;
                getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
                // Finishing and relaunching the same intent recreates the screen, so layouts and
                // strings are resolved again under the new configuration.
                finish();
                startActivity(getIntent());
            }
        });
        dialog = builder.create();
        dialog.show();
        styleDialog(dialog);
    }

    /**
     * Applies fonts to a dialog's message and negative button after it is shown.
     */
    public void styleDialog(AlertDialog dialog) {
        // Set Message Font Style
        TextView messageText = (TextView) dialog.findViewById(android.R.id.message);
        // Each view is null-checked because the picker dialogs use an adapter and have no message
        // view. The country picker also has no negative button.
        if (messageText != null) {
            messageText.setTypeface(ApplicationReference.font2);
            messageText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14.0F);
        }
        // Set Button Font Style
        Button btnNegative = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
        if (btnNegative != null) {
            btnNegative.setTextColor(getResources().getColor(R.color.primary));
            btnNegative.setTypeface(ApplicationReference.font3);
        }
    }

    /**
     * Rejects a blank number. When the country code is "91", it also rejects one shorter than 10
     * characters, for example "98765" (5 < 10). Other country codes only need a non-blank number.
     * On rejection, it shows an alert and focuses the number field.
     */
    public final boolean validateMobileInput() {
        boolean validated = false;
        if(String.valueOf(mobileInput.getText()).trim().isEmpty()) {
            showAlertBox("Mobile Number cannot be blank.");
            requestFocus(mobileInput);
        } else if ((countryCodeInput.getText().toString()).equalsIgnoreCase("91") && (String.valueOf(mobileInput.getText()).length() < 10)) {
            showAlertBox("Invalid Mobile Number.");
            requestFocus(mobileInput);
        } else {
            validated = true;
        }
        return validated;
    }
    /**
     * For REGMOB, fills the request with the customer ID, the country code and the combined mobile
     * number. Other tokens leave paramList unchanged. An exception is swallowed, and whatever was
     * added before it is still returned.
     */
    @Override
    public JSONObject process_submit(String methodToken, JSONObject paramList) {
        try {
            if (methodToken.equals("REGMOB")) {
                paramList.put("EXECUTOR_TOKEN", "REGMOB");
                paramList.put("CUSTOMER_ID", String.valueOf(customerIdInput.getText()));
                // The country code and number are joined with no separator, e.g. "91" and
                // "9876543210" give "919876543210".
                paramList.put("MOBILE_NUMBER", countryCodeInput.getText().toString()+String.valueOf(mobileInput.getText()));
                paramList.put("COUNTRY_CODE", countryCodeInput.getText().toString());
            }
        } catch (Exception ex) {
        }
        return paramList;
    }
    /**
     * Handles the REGMOB reply. On error, a REFNUM of "NA" shows the dialog that closes the
     * screen; any other REFNUM, or none, shows a plain alert. On success, it saves or clears user
     * details, records the CIF and number in ApplicationReference, and moves to the OTP screen.
     */
    @Override
    public void responsehandler(String methodToken,JSONObject responseMap) {
        try {
            if (methodToken.equals("REGMOB")) {
                if (isError()) {
                    if (responseMap != null && responseMap.containsKey("REFNUM")) {
                        // The REFNUM comparison ignores case, so "na" also leads to the closing
                        // dialog.
                        if (String.valueOf(responseMap.get("REFNUM")).equalsIgnoreCase("NA")) {
                            showFatalDialog(getErrorMessage());
                        } else {
                            showAlertBox(getErrorMessage());
                        }
                    } else {
                        showAlertBox(getErrorMessage());
                    }
                } else {
                    // Each optional field is either stored or removed, so a USER_NAME or USER_ADDR
                    // saved by an earlier registration does not outlive a reply that omits it.
                    if (responseMap.containsKey("USER_NAME")) {
                        prefs = getSharedPreferences("com.mobile.cbiepassbook", MODE_PRIVATE);
                        SharedPreferences.Editor prefsEditor = prefs.edit();
                        prefsEditor.putString("USER_NAME", String.valueOf(responseMap.get("USER_NAME")));
                        prefsEditor.commit();
                    } else {
                        try {
                            prefs = getSharedPreferences("com.mobile.cbiepassbook", MODE_PRIVATE);
                            SharedPreferences.Editor prefsEditor = prefs.edit();
                            prefsEditor.remove("USER_NAME");
                            prefsEditor.commit();
                        } catch (Exception ex) {

                        }
                    }
                    if (responseMap.containsKey("USER_ADDR")) {
                        prefs = getSharedPreferences("com.mobile.cbiepassbook", MODE_PRIVATE);
                        SharedPreferences.Editor prefsEditor = prefs.edit();
                        prefsEditor.putString("USER_ADDR", String.valueOf(responseMap.get("USER_ADDR")));
                        prefsEditor.commit();
                    } else {
                        try {
                            prefs = getSharedPreferences("com.mobile.cbiepassbook", MODE_PRIVATE);
                            SharedPreferences.Editor prefsEditor = prefs.edit();
                            prefsEditor.remove("USER_ADDR");
                            prefsEditor.commit();
                        } catch (Exception ex) {

                        }
                    }
                    // A reply without CIF becomes the text "null" here, since String.valueOf turns
                    // a null value into that string.
                    ApplicationReference.userId = String.valueOf(responseMap.get("CIF"));
                    // Rebuilt exactly as MOBILE_NUMBER is built in process_submit, so the OTP
                    // screen gets the same number the server received.
                    ApplicationReference.MOBILE_NUMBER = countryCodeInput.getText().toString() + mobileInput.getText();
                    Intent otpScreenIntent = new Intent(this, EbookOtpActivity.class);
                    otpScreenIntent.putExtra("MOB_NUM", ApplicationReference.MOBILE_NUMBER);
                    otpScreenIntent.putExtra("CIF", ApplicationReference.userId);
                    startActivity(otpScreenIntent);
                    // Finishing removes the registration screen from the back stack once the OTP
                    // screen is started.
                    finish();
                }
            }
        } catch (Exception ex) {
        }
    }
    /**
     * Finds the views, loads country codes and wires the pickers and buttons. Everything after
     * super.onCreate sits in one try block, so an exception skips any wiring that follows it.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            activity = this;
            context = this;
            customerIdInput = (EditText) findViewById(R.id.customer_id);
            mobileInput = (EditText) findViewById(R.id.mobile_number);

            countryCodeInput = (EditText) findViewById(R.id.country_code);
            registerButton = (Button) findViewById(R.id.register_button);
            registerButton.setTypeface(ApplicationReference.font3);

            faqButton = (Button) findViewById(R.id.faq_button);
            faqButton.setTypeface(ApplicationReference.font2);

            // Must run after activity and countryCodeInput are assigned: the adapter is built on
            // activity, and the "91" default is written into countryCodeInput.
            loadCountryCodes();

            // A null key listener stops typing into the country code field; values can only come
            // from the picker.
            countryCodeInput.setKeyListener(null);
            countryCodeInput.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    try {
                        // The picker opens on finger release, and the touch is consumed so the
                        // field does not also handle it.
                        if (event.getAction() == MotionEvent.ACTION_UP) {
                            showCountryCodePicker();
                            return true;
                        }
                    } catch (Exception ex) {
                    }
                    return false;
                }
            });
            // Hides the soft keyboard whenever the read-only country field gains focus.
            countryCodeInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (hasFocus) {
                        InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                        if (imm != null) {
                            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                        }
                    }
                }
            });
            registerButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    handleRequest("REGMOB");
                }
            });
            faqButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent faqScreenIntent = new Intent(EbookMobileActivity.this, FAQ.class);
                    startActivity(faqScreenIntent);
                }
            });
            // The language field is made read-only the same way and opens the language picker on
            // touch release.
            languageInput = (EditText) findViewById(R.id.language);
            languageInput.setKeyListener(null);
            languageInput.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    try {
                        if (event.getAction() == MotionEvent.ACTION_UP) {
                            showLanguagePicker();
                            return true;
                        }
                    } catch (Exception ex) {
                    }
                    return false;
                }
            });

            // _selectedLanguage is inherited; an empty value shows "English", and anything else is
            // shown as stored.
            if(_selectedLanguage.equalsIgnoreCase("")) {
                languageInput.setText("English");
            } else {
                languageInput.setText(_selectedLanguage);
            }
        } catch (Exception ex) {
        }
    }
}
