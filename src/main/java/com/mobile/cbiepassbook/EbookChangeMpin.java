/*
 * Lets a signed-in user change their MPIN. Three masked fields are checked in order: the current
 * PIN against the locally stored value, then the new PIN, then the confirmation, and each passing
 * check moves focus to the next field. Filling the confirm field submits automatically.
 * process_submit adds the user details and the derived new PIN to the CHANGEPIN request and keeps
 * the plain new PIN in newPinValue, which savePinLocally later writes to LCODEPB_USERS after a
 * successful reply, so process_submit must run first. The fields, pinLength, the database handler
 * and the shared _validate flag tie the watchers, validators and response handler together.
 */
package com.mobile.cbiepassbook;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.ImageSpan;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.jalnolin.TokenCrypto;
import com.mobile.cbiepassbook.common.CommonActivity;
import com.mobile.cbiepassbook.db.DBHandler;

import java.util.ArrayList;

import org.json.simple.JSONObject;

public class EbookChangeMpin extends CommonActivity {
	public TextView titleView;
	public CustomEditText currentPin, newPin, confirmPin;
	public Button submitButton;
	/**
	 * Default used when ApplicationReference.mpin_length is empty. It also caps each field through
	 * a LengthFilter, so the "shorter than pinLength" checks let only an exact-length PIN pass.
	 */
	public int pinLength = 6;
	public Bundle extras = null;
	public DBHandler dbManager;
	public ArrayList rows;
	/**
	 * Filled by isCurrentPinValid from USER_MOBILE_PIN; newPinValue below holds the plain new PIN
	 * from process_submit until savePinLocally reads it.
	 */
	public String storedPin = "";
	public String newPinValue = "";
	/**
	 * Set in onCreate. onResume hands activity back to commonContext, and responsehandler posts
	 * its field updates through it.
	 */
	public static Activity activity;
	public static Context context;

	public void savePinLocally() {
		try {
			// Uses the same inputs as isCurrentPinValid: the user id, and the mobile number
			// followed by the IMEI. A later check of the new PIN therefore compares like with
			// like.
			String encMPin = TokenCrypto.encryptPin(newPinValue,
					ApplicationReference.userId, ApplicationReference.MOBILE_NUMBER + ApplicationReference.IMEI_NO);
			dbManager.openToWrite();
			dbManager.executeSelect("UPDATE LCODEPB_USERS  SET USER_MOBILE_PIN ='" + encMPin + "' WHERE USER_ID = '" + ApplicationReference.userId + "'");
			dbManager.close();
		} catch (Exception e) {
		}

	}

	/**
	 * Returns true only when the entered PIN, run through encryptPin with the same inputs, equals
	 * the USER_MOBILE_PIN stored for the current user. If no row exists, rows.get(0) throws and
	 * the catch makes the result false, as does any other failure.
	 */
	public boolean isCurrentPinValid(String _mpin) {

		try {
			dbManager.openToRead();

			rows = dbManager.executeSelect("SELECT * FROM LCODEPB_USERS  WHERE USER_ID = '" + ApplicationReference.userId + "'");
			dbManager.close();
			ContentValues contentValues = (ContentValues) rows.get(0);
			storedPin = contentValues.getAsString("USER_MOBILE_PIN");

			String nEncMPin = TokenCrypto.encryptPin(_mpin,
					ApplicationReference.userId, ApplicationReference.MOBILE_NUMBER + ApplicationReference.IMEI_NO);

			if(nEncMPin.equals(storedPin))
				return true;

		} catch (Exception e) {
		}

		return false;

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {

			activity = this;
			context = this;
			commonContext = this;

			dbManager = new DBHandler(getBaseContext());

			extras = getIntent().getExtras();

			titleView = (TextView) findViewById(R.id.TITLE_VIEW);

			currentPin = (CustomEditText) findViewById(R.id.CURRENT_PIN);
			newPin = (CustomEditText) findViewById(R.id.NEW_PIN);
			confirmPin = (CustomEditText) findViewById(R.id.CONFIRM_PIN);

			submitButton = (Button) findViewById(R.id.SUBMIT);

			titleView.setTypeface(ApplicationReference.font2);
			currentPin.setTypeface(ApplicationReference.font1);
			newPin.setTypeface(ApplicationReference.font1);
			confirmPin.setTypeface(ApplicationReference.font1);
			submitButton.setTypeface(ApplicationReference.font3);

			// An empty setting keeps the default of 6. Otherwise the setting replaces it; for
			// example, "4" makes every field stop at four characters and every check require four.
			if (!ApplicationReference.mpin_length.equalsIgnoreCase("")) {
				pinLength = Integer.parseInt(ApplicationReference.mpin_length);
			}

			/** LIMIT EACH PIN FIELD TO THE CONFIGURED PIN LENGTH **/
			InputFilter[] lengthFilter = {new InputFilter.LengthFilter(pinLength)};
			currentPin.setFilters(lengthFilter);
			newPin.setFilters(lengthFilter);
			confirmPin.setFilters(lengthFilter);

			/** WATCHER TO CONVERT ACTUAL DATA TO PASSWORD FORMAT **/
			currentPin.addTextChangedListener(new PinMaskWatcher(currentPin));
			newPin.addTextChangedListener(new PinMaskWatcher(newPin));
			confirmPin.addTextChangedListener(new PinMaskWatcher(confirmPin));

			submitButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					onSubmit("CHANGEPIN");
				}
			});

			getWindow().setSoftInputMode(
					WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

		} catch (Exception e) {
		}
	}

	/**
	 * Passes only when the new PIN is non-blank and at least pinLength long. On success focus
	 * moves to the confirm field; on failure it returns to the new PIN field.
	 */
	public final boolean validateNewPin() {
		if (String.valueOf(newPin.getText()).trim().isEmpty()) {
			showMessage("New MPIN cannot be blank.");
			requestFocus(newPin);
			return false;
		}

		if (String.valueOf(newPin.getText()).length() < pinLength) {
			showMessage("Invalid New MPIN.");
			requestFocus(newPin);
			return false;
		}

		requestFocus(confirmPin);

		return true;
	}

	public final boolean validateConfirmPin() {

		if (String.valueOf(confirmPin.getText()).trim().isEmpty()) {
			showMessage("Confirm MPIN cannot be blank.");
			requestFocus(confirmPin);
			return false;
		}

		if (String.valueOf(confirmPin.getText()).length() < pinLength) {
			showMessage("Invalid Confirm MPIN.");
			requestFocus(confirmPin);
			return false;
		}

		// The masking spans leave the characters unchanged, so the plain digits of both fields are
		// compared here.
		if (!String.valueOf(confirmPin.getText()).equalsIgnoreCase(
				String.valueOf(newPin.getText()))) {
			showMessage("Invalid Confirm MPIN.");
			requestFocus(confirmPin);
			return false;
		}
		// Reject PIN combinations that are not allowed for security reasons
		if (passwordValidation(String.valueOf(confirmPin.getText()))) {
			showMessage("This combination of MPIN is not permitted on account of security reasons.");
			requestFocus(confirmPin);
			return false;
		}

		return true;
	}

	/**
	 * First of the three checks in onSubmit. After the blank and length checks, it compares the
	 * entry against the stored PIN and clears the field on a mismatch, so the user re-enters it
	 * from scratch.
	 */
	public final boolean validateCurrentPin() {
		if (String.valueOf(currentPin.getText()).trim().isEmpty()) {
			showMessage("Current MPIN cannot be blank.");
			requestFocus(currentPin);
			return false;
		}

		if (String.valueOf(currentPin.getText()).length() < pinLength) {
			showMessage("Invalid Current MPIN.");
			requestFocus(currentPin);
			return false;
		}

		if (!isCurrentPinValid(String.valueOf(currentPin.getText()))) {
			showMessage("Invalid Current MPIN.");
			requestFocus(currentPin);
			currentPin.setText("");
			return false;
		}

		requestFocus(newPin);

		return true;
	}

	@Override
	public void onResume() {

		super.onResume();

		// Points the shared commonContext back at this screen each time it returns, and shows the
		// relaunch alert when checkAppSession fails.
		commonContext = activity;
		if (!checkAppSession())
			showAlertBoxRelaunchApp(getResources().getString(R.string.SESSION_EXPIRED));
	}

	/**************** INPUT FILTERS & VALIDATIONS ************************/

	public void onSubmit(String requestId) {
		if (requestId.equalsIgnoreCase("CHANGEPIN")) {
			// The && chain stops at the first failing check, so only one message appears and focus
			// lands on the field that failed.
			if (validateCurrentPin() && validateNewPin() && validateConfirmPin()) {

				// The new PIN must differ from the current one
				if (String.valueOf(currentPin.getText()).equalsIgnoreCase(
						String.valueOf(newPin.getText()))) {
					showMessage("Current MPIN & New MPIN cannot be same");
					newPin.setText("");
					confirmPin.setText("");
					requestFocus(newPin);
					return;
				}

				// process_submit below fills the request for this id.
				submitForm(requestId);
			}
		}

	}

	@Override
	public JSONObject process_submit(String requestID, JSONObject request) {
		if (requestID.equalsIgnoreCase("CHANGEPIN")) {
			
			request.put("EXECUTOR_TOKEN", requestID);
			request.put("MOBILE_NUMBER", ApplicationReference.MOBILE_NUMBER);
			request.put("CUSTOMER_ID", ApplicationReference.userId);
			// Captured here so that savePinLocally, which runs after a successful reply, stores
			// the same PIN that was sent.
			newPinValue = String.valueOf(newPin.getText());
			request.put("MOBILE_PIN", TokenCrypto.encryptPin(newPinValue, ApplicationReference.userId, ApplicationReference.MOBILE_NUMBER + ApplicationReference.IMEI_NO));
		}
		return request;
	}

	@Override
	public void responsehandler(String requestIdentifier, JSONObject response) {
		try {
			// _validate stays false while the response is handled, so the watchers do not start
			// validation. The finally block always sets it back to true.
			_validate = false;

			if (response.containsKey("STATUS")) {
				// A "D" status deregisters with the handler's error message and returns early; the
				// finally block still resets _validate.
				if (response.get("STATUS").equals("D")) {
					showDeregisterApp(getErrorMessage(), dbManager);
					return;
				}
			}

			
			if (requestIdentifier.equals("CHANGEPIN")) {
				// Both branches clear all three fields and return focus to the current PIN. Only
				// the success branch also calls savePinLocally, on the UI thread.
				if (isError()) {
					activity.runOnUiThread(new Runnable() {
						public void run() {
							currentPin.setText("");
							newPin.setText("");
							confirmPin.setText("");
							currentPin.requestFocus();
						}
					});

					showMessage(getErrorMessage());
				} else {
					
					activity.runOnUiThread(new Runnable() {
						public void run() {
							currentPin.setText("");
							newPin.setText("");
							confirmPin.setText("");
							currentPin.requestFocus();
							savePinLocally();
						}
					});

					showPinChangeSuccess("mPin changed Successfully.");
				}

			}

		} catch (Exception ex) {
		} finally {
			_validate = true;
		}
	}

	/**
	 * Masks a PIN field without changing its content. Each character gets an ImageSpan that draws
	 * pin_mask_dot, so the Editable still holds the digits that the validators and process_submit
	 * read.
	 */
	public class PinMaskWatcher implements TextWatcher {

		public View view;

		public PinMaskWatcher(View view) {
			this.view = view;
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

			if (view.getId() == R.id.CURRENT_PIN) {

				// The watcher removes itself first, because setText and append would otherwise
				// call onTextChanged again for each edit they make.
				currentPin.removeTextChangedListener(this);

				String value = String.valueOf(currentPin.getText());

				currentPin.setText("");

				SpannableString passWord = new SpannableString(value);

				// One span per character, covering [i, i+1). For "1234", four spans cover indices
				// 0–1, 1–2, 2–3 and 3–4, so all four characters draw as dots.
				for (int i = 0; i < value.toCharArray().length; i++) {

					Drawable d = getResources().getDrawable(R.drawable.pin_mask_dot);
					d.setBounds(0, 0, d.getIntrinsicWidth(),
							d.getIntrinsicHeight());

					ImageSpan span = new ImageSpan(d, ImageSpan.ALIGN_BOTTOM);

					passWord.setSpan(span, i, i + 1,
							Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
				}

				currentPin.append(passWord);

				currentPin.addTextChangedListener(this);

				// Runs the check when the field reaches full length, for example on the sixth
				// digit with pinLength 6, and only while _validate is true.
				if (currentPin.getText().toString().length() == pinLength && _validate) {

					validateCurrentPin();

				}

			}

			else if (view.getId() == R.id.NEW_PIN) {

				newPin.removeTextChangedListener(this);

				String value = String.valueOf(newPin.getText());

				newPin.setText("");

				SpannableString passWord = new SpannableString(value);

				for (int i = 0; i < value.toCharArray().length; i++) {

					Drawable d = getResources().getDrawable(R.drawable.pin_mask_dot);
					d.setBounds(0, 0, d.getIntrinsicWidth(),
							d.getIntrinsicHeight());

					ImageSpan span = new ImageSpan(d, ImageSpan.ALIGN_BOTTOM);

					passWord.setSpan(span, i, i + 1,
							Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
				}

				newPin.append(passWord);

				newPin.addTextChangedListener(this);

				if (newPin.getText().toString().length() == pinLength && _validate) {

					validateNewPin();

				}

			} else if (view.getId() == R.id.CONFIRM_PIN) {

				confirmPin.removeTextChangedListener(this);

				String value = String.valueOf(confirmPin.getText());

				confirmPin.setText("");

				SpannableString passWord = new SpannableString(value);

				for (int i = 0; i < value.toCharArray().length; i++) {

					Drawable d = getResources().getDrawable(R.drawable.pin_mask_dot);
					d.setBounds(0, 0, d.getIntrinsicWidth(),
							d.getIntrinsicHeight());

					ImageSpan span = new ImageSpan(d, ImageSpan.ALIGN_BOTTOM);

					passWord.setSpan(span, i, i + 1,
							Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
				}

				confirmPin.append(passWord);

				confirmPin.addTextChangedListener(this);

				// The confirm field starts the whole submission; onSubmit reruns all three checks
				// before any request is built.
				if (confirmPin.getText().toString().length() == pinLength && _validate) {

					onSubmit("CHANGEPIN");

				}

			}

		}

		@Override
		public void afterTextChanged(Editable s) {

		}

	}

}
