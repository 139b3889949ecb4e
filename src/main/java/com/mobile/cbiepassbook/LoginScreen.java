package com.mobile.cbiepassbook;

import a.a.a.a.e_2;
import a.a.a.a.f_2;
import a.a.a.a.a.d;
import a.a.a.a.d.a_2;
import a.a.a.b.j_2;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import bank.app.core.request.RequestParams;
import bank.app.core.session.AppSession;
import com.cyrefen.mobilebank.base.BaseActivity;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;

public class LoginScreen extends BaseActivity implements TextWatcher,
		View.OnFocusChangeListener, View.OnKeyListener {

	EditText pin1;
	EditText pin2;
	EditText pin3;
	EditText hiddenField;
	EditText pin4;
	public static Activity loginActivity;
	String loginMode = "";
	static ContentValues currentUser = new ContentValues();
	public static boolean isRunning = false;
	ArrayList rows;

	Context appContext;
	private com.cyrefen.mobilebank.database.DatabaseHelper dbHelper;
	private String mpin = "";
	private EditText mpinField;

	com.cyrefen.mobilebank.database.DatabaseHelper database = null;
	private ArrayList cache = new ArrayList();
	Class screenClass;

	public LoginScreen() {
	}

	public static void focusField(EditText etField) {
		if (etField != null) {
			etField.setFocusable(true);
			etField.setFocusableInTouchMode(true);
			etField.requestFocus();
		}
	}

	// doubles single quotes so a value can be placed inside a quoted SQL literal
	private static String escapeSql(String value) {
		return value == null ? null : value.replace("'", "''");
	}

	final void setActivatedBg(EditText view) {
		setBackground(view, getResources().getDrawable(R.drawable.textfield_activated_holo_light));
	}

	final void setFocusedBg(EditText view) {
		setBackground(view, getResources().getDrawable(R.drawable.textfield_focused_holo_light));
	}

	private void setupLogging() {
		try {
			f_2 lc = (f_2) org.a.d.b();
			lc.f();

			a_2 logEncoder = new a_2();
			logEncoder.a(lc);
			logEncoder.a(AppSession.logPattern);
			logEncoder.k();

			j_2 logFileAppender = new j_2();
			logFileAppender.a(lc);
			logFileAppender.a(AppSession.logFilePath);
			logFileAppender.a(logEncoder);
			logFileAppender.k();

			a_2 logEncoderconsole = new a_2();
			logEncoderconsole.a(lc);
			logEncoderconsole.a("[%thread] %msg%n");
			logEncoderconsole.k();

			d consoleAppender = new d();
			consoleAppender.a(lc);
			consoleAppender.a(logEncoderconsole);
			consoleAppender.k();

			e_2 rootLogger = (e_2) org.a.d.a("ROOT");
			rootLogger.a(logFileAppender);
			rootLogger.a(consoleAppender);

		} catch (Exception e) {

			logger.h(e.getLocalizedMessage());

		}
	}

	private void bindPinFields() {
		pin1 = (EditText) findViewById(R.id.mpin_first_edittext);
		pin2 = (EditText) findViewById(R.id.mpin_second_edittext);
		pin3 = (EditText) findViewById(R.id.mpin_third_edittext);
		pin4 = (EditText) findViewById(R.id.mpin_forth_edittext);
		hiddenField = (EditText) findViewById(R.id.mpin_hidden_edittext);

		pin4.setImeOptions(EditorInfo.IME_ACTION_DONE);
		hiddenField.setImeOptions(EditorInfo.IME_ACTION_DONE);
	}

	private void bindListeners() {

		hiddenField.addTextChangedListener(this);
		pin1.setOnFocusChangeListener(this);
		pin2.setOnFocusChangeListener(this);
		pin3.setOnFocusChangeListener(this);
		pin4.setOnFocusChangeListener(this);
		pin1.setOnKeyListener(this);
		pin2.setOnKeyListener(this);
		pin3.setOnKeyListener(this);
		pin4.setOnKeyListener(this);
		hiddenField.setOnKeyListener(this);
	}

	public void checkRegistered() {

		AppSession.syncPending = false;
		dbHelper.open();
		rows = dbHelper
				.query("SELECT COUNT(0) W_COUNT FROM LCODEPB_USERS WHERE  USER_ID='"
						+ escapeSql(AppSession.userId)
						+ "' AND USER_MOBILE_NO='"
						+ escapeSql(AppSession.mobileNo)
						+ "' AND USER_IMEI_NO='"
						+ escapeSql(AppSession.imeiNo) + "' AND USER_SYNC_DATE IS NOT NULL");
		dbHelper.close();

		if (rows.size() > 0) {
			if (((ContentValues) rows.get(0)).getAsString("W_COUNT") != null
					&& !((ContentValues) rows.get(0)).getAsString("W_COUNT")
							.equalsIgnoreCase("0")) {
				AppSession.syncPending = false;
			} else {
				AppSession.syncPending = true;
			}

		}
	}

	public void setBackground(View view, Drawable drawable) {
		if (view != null && drawable != null) {
			if (android.os.Build.VERSION.SDK_INT >= 16) {
				view.setBackground(drawable);
			} else {
				view.setBackgroundDrawable(drawable);
			}
		}
	}

	public void hideKeyboard(EditText etField) {
		InputMethodManager imm;
		if (etField != null) {
			imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(etField.getWindowToken(), 0);

		}
	}

	public void downloadFile(String filename, String localpath) {

		try {
			File fw = new File(localpath);

			URL u = new URL(filename);
			URLConnection c = u.openConnection();
			int contentLength = c.getContentLength();
			DataInputStream stream = new DataInputStream(u.openStream());

			byte[] buffer = new byte[contentLength];
			stream.readFully(buffer);
			stream.close();

			DataOutputStream fos = new DataOutputStream(new FileOutputStream(fw));
			fos.write(buffer);
			fos.flush();
			fos.close();
		} catch (FileNotFoundException e) {
			return;
		} catch (IOException e) {
			return;
		}
	}

	public void afterTextChanged(Editable s) {
	}

	@Override
	public void onLoginClick() {
		// in mode "1" the user is taken to the OTP screen
		try {
			if (loginMode.equalsIgnoreCase("1")) {
				checkDeviceAndOtp();
			} else {
				validatePinFields();
				if (isNetworkAvailable()) {
					logger.i("Validating MPin...");

					AppSession.serviceRequestActive = true;
					RequestParams params = new RequestParams();
					bank.app.core.service.ServiceRequest serviceRequest = new bank.app.core.service.ServiceRequest();
					serviceRequest.setService("VALIDATE_INFO");
					params.put("SYSC_PM_REQ", "0");
					params.put("MPIN_NO", this.mpin);
					params.put("METHOD_NAME", "MPINCHK");
					serviceRequest.send(params);
					if (serviceRequest.hasError()) {
						showDialog(9, "Error", serviceRequest.getErrorMessage());
						runOnUi();

					} else {
						AppSession.userMpin = this.mpin;
						loadSession(appContext);
						if (!loginSucceeded) {
							showDialog(9, "Error", loginError);
						} else {
							if (loginSucceeded)
								saveSession(appContext);
							if (loginSucceeded)
								postLogin();
							if (!loginSucceeded)
								throw new Exception();

							startActivity(new Intent(LoginScreen.this,
									MainScreen.class));

							finish();

						}
					}

				} else {
					postLogin();
					navigateIfValid();
				}
			}
		} catch (Exception e) {
			showDialog(9, "Error", "Request timed out, Please try to login again");
			logger.h(e.getLocalizedMessage());
		}

	}

	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}

	public void validatePinFields() {

		if (pin1.getText().toString().equals("")) {
			showDialog(
					9,
					appContext.getString(R.string.message),
					appContext.getString(R.string.mpin));
			runOnUi();
		} else if (pin2.getText().toString().equals("")) {
			showDialog(
					9,
					appContext.getString(R.string.message),
					appContext.getString(R.string.mpin));
			runOnUi();
		} else if (pin3.getText().toString().equals("")) {
			showDialog(
					9,
					appContext.getString(R.string.message),
					appContext.getString(R.string.mpin));
			runOnUi();
		} else if (pin4.getText().toString().equals("")) {
			showDialog(
					9,
					appContext.getString(R.string.message),
					appContext.getString(R.string.mpin));
			runOnUi();
		} else {
			mpin = pin1.getText().toString() + pin2.getText().toString()
					+ pin3.getText().toString() + pin4.getText().toString();
		}

	}

	public void showKeyboard(EditText etField) {
		InputMethodManager imm;

		if (etField != null) {
			imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.showSoftInput(etField, 0);
		}

	}

	public void loadAppVersion() {
		PackageInfo pInfo;
		try {
			pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
			AppSession.appVersion = String.valueOf(pInfo.versionCode);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}

	public boolean isExternalStorageReady() {
		try {
			String state = Environment.getExternalStorageState();
			if (Environment.MEDIA_MOUNTED.equals(state)) {
				// We can read and write the media
				return true;

			} else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
				// We can only read the media

			}
		} catch (Exception e) {
			logger.h(e.getLocalizedMessage());
		}

		return false;
	}

	public void navigateIfValid() {
		cache.clear();

		dbHelper.open();
		rows = dbHelper.query("SELECT * FROM LCODEPB_USERS WHERE USER_ID='"
				+ escapeSql(AppSession.userId) + "' AND USER_MOBILE_NO='" + escapeSql(AppSession.mobileNo)
				+ "' AND USER_IMEI_NO='" + escapeSql(AppSession.imeiNo)
				+ "' AND USER_MOBILE_PIN='" + escapeSql(mpin) + "' ");

		dbHelper.close();

		if (rows.size() > 0) {
			if (((ContentValues) rows.get(0)).getAsString("USER_SYNC_DATE") != null) {
				AppSession.userMpin = mpin;
				startActivity((new Intent(this, MainScreen.class)));
				overridePendingTransition(R.anim.slide_ri, R.anim.slide_le);
				finish();

			} else {
				showDialog(
						9,
						appContext.getString(R.string.message),
						appContext.getString(R.string.message4));
				runOnUi();
			}
		} else {
			showDialog(
					9,
					appContext.getString(R.string.message),
					appContext.getString(R.string.message5));
			runOnUi();

		}

	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		switch (v.getId()) {
		case R.id.mpin_first_edittext:
			if (hasFocus) {
				focusField(hiddenField);
				showKeyboard(hiddenField);
			}
			break;
		case R.id.mpin_second_edittext:
			if (hasFocus) {
				focusField(hiddenField);
				showKeyboard(hiddenField);
			}
			break;
		case R.id.mpin_third_edittext:
			if (hasFocus) {
				focusField(hiddenField);
				showKeyboard(hiddenField);
			}
			break;
		case R.id.mpin_forth_edittext:
			if (hasFocus) {
				focusField(hiddenField);
				showKeyboard(hiddenField);
			}
			break;
		}
	}

	public void forgotconfirm(final View view) {
		try {

			AlertDialog.Builder builder = new AlertDialog.Builder(loginActivity);
			builder.setMessage(
					appContext.getString(R.string.message21))
					.setTitle(
							appContext.getString(R.string.message))
					.setCancelable(false)
					.setPositiveButton(
							appContext.getString(R.string.message16),
							new ForgotPositiveListener(this, view));
			builder.setNegativeButton(
					appContext.getString(R.string.message15),
					new ForgotNegativeListener(this));
			AlertDialog alert = builder.create();
			alert.show();
			int titleId = appContext.getResources().getIdentifier("alertTitle",
					"id", "android");
			TextView alertTitle = (TextView) alert.findViewById(titleId);
			alertTitle.setTypeface(AppSession.typeface);
			alertTitle.setTextSize(14);
			TextView textView = (TextView) alert
					.findViewById(android.R.id.message);
			textView.setTypeface(AppSession.typeface);
			textView.setTextSize(14);
			Button buttonbackground = alert
					.getButton(DialogInterface.BUTTON_POSITIVE);
			buttonbackground.setTypeface(AppSession.typeface);
			buttonbackground.setTextSize(14);
			Button buttonbackground1 = alert
					.getButton(DialogInterface.BUTTON_NEGATIVE);
			buttonbackground1.setTypeface(AppSession.typeface);

			buttonbackground1.setTextSize(14);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void openMainIfUser() {
		cache.clear();

		dbHelper.open();
		rows = dbHelper.query("SELECT * FROM LCODEPB_USERS WHERE USER_ID='"
				+ escapeSql(AppSession.userId) + "' AND USER_MOBILE_NO='" + escapeSql(AppSession.mobileNo)
				+ "' AND USER_IMEI_NO='" + escapeSql(AppSession.imeiNo)
				+ "' AND USER_MOBILE_PIN='" + escapeSql(mpin) + "' ");

		dbHelper.close();

		if (rows.size() > 0) {

			Intent intent = new Intent(this, MainScreen.class);

			overridePendingTransition(R.anim.slide_ri, R.anim.slide_le);

			startActivity(intent);
			dbHelper.close();
		} else {

			showDialog(9, appContext.getString(R.string.message),
					appContext.getString(R.string.message5));
			runOnUi();

		}

	}

	public void loadUserFromDb() {
		{
			cache.clear();
			dbHelper.open();

			rows = dbHelper
					.query("SELECT USER_ID,USER_MOBILE_NO,USER_IMEI_NO FROM LCODEPB_USERS");
			dbHelper.close();
			currentUser.clear();
			if (rows.size() > 0) {

				currentUser = (ContentValues) rows.get(0);

				AppSession.userId = (String) currentUser.get("USER_ID");
				AppSession.mobileNo = (String) currentUser.get("USER_MOBILE_NO");
				AppSession.imeiNo = (String) currentUser.get("USER_IMEI_NO");

			} else {
				showDialog(9, appContext.getString(R.string.message),
						appContext.getString(R.string.message5));
				runOnUi();

			}
		}

	}

	public void runOnUi() {
		try {
			runOnUiThread(new RunOnUiRunnable(this));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void checkDeviceAndOtp() {

		try {
			loadAppVersion();
			logger.i("Identifying OS Type");

			logger.i("Checking Network");
			if (isNetworkAvailable()) {
				logger.i("Validating Password...");

				AppSession.serviceRequestActive = true;
				RequestParams params = new RequestParams();
				bank.app.core.service.ServiceRequest serviceRequest = new bank.app.core.service.ServiceRequest();
				serviceRequest.setService("GEN_INFO");
				params.put("SYSC_PM_REQ", "0");
				serviceRequest.send(params);
				if (serviceRequest.hasError()) {
					showDialog(9, "Error", serviceRequest.getErrorMessage());

				} else {
					markOtpRequired();
					showDialog(
							9,
							appContext.getString(R.string.message),
							appContext.getString(R.string.message8));
					Intent intent = new Intent(this, OtpScreen.class);
					intent.putExtra("finish", true);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
							| Intent.FLAG_ACTIVITY_CLEAR_TOP
							| Intent.FLAG_ACTIVITY_CLEAR_TASK);
					startActivity(intent);
					finish();
				}
			} else {
				showDialog(
						9,
						appContext.getString(R.string.message),
						appContext.getString(R.string.message6));
			}
		} catch (Exception e) {
			showDialog(9, "Error", "Device Access Error");
			logger.h(e.getLocalizedMessage());
		}
	}

	public void markOtpRequired() {
		dbHelper.open();
		rows = dbHelper
				.query("UPDATE LCODEPB_USERS SET USER_NEWOTP_FLG = '1' "
						+ "WHERE USER_ID = '" + escapeSql(AppSession.userId)
						+ "' AND USER_MOBILE_NO = '" + escapeSql(AppSession.mobileNo)
						+ "' AND USER_IMEI_NO = '" + escapeSql(AppSession.imeiNo) + "'");
		rows.clear();
		dbHelper.close();
	}

	public void onBackPressed() {
		try {
			AlertDialog.Builder builder = new AlertDialog.Builder(
					LoginScreen.this);
			builder.setMessage(
					appContext.getString(R.string.message7))
					.setTitle(
							appContext.getString(R.string.message))
					.setCancelable(false)
					.setPositiveButton(
							appContext.getString(R.string.message16),
							new BackPositiveListener(this));
			builder.setNegativeButton(
					appContext.getString(R.string.message15),
					new BackNegativeListener(this));
			AlertDialog alert = builder.create();
			alert.show();

			int titleId = appContext.getResources().getIdentifier("alertTitle", "id",
					"android");
			TextView alertTitle = (TextView) alert.findViewById(titleId);
			alertTitle.setTypeface(AppSession.typeface);

			TextView textView = (TextView) alert
					.findViewById(android.R.id.message);
			textView.setTypeface(AppSession.typeface);
			textView.setTextSize(14);

			Button buttonbackground = alert
					.getButton(DialogInterface.BUTTON_POSITIVE);
			buttonbackground.setTypeface(AppSession.typeface);
			buttonbackground.setTextSize(14);
			Button buttonbackground1 = alert
					.getButton(DialogInterface.BUTTON_NEGATIVE);
			buttonbackground1.setTypeface(AppSession.typeface);
			buttonbackground1.setTextSize(14);

		} catch (Exception e) {
			e.printStackTrace();
			logger.h(e.getLocalizedMessage());
		}
	}

	@SuppressLint("NewApi")
	public void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);

			getSupportActionBar().setDisplayOptions(
					16);

			getSupportActionBar().setCustomView(R.layout.header_layout);

			LoginScreen.loginActivity = this;

			appContext = getApplicationContext();
			screenClass = null;

			dbHelper = new com.cyrefen.mobilebank.database.DatabaseHelper(getBaseContext());
			setupLogging();

			AppSession.appFolder = AppSession.rootPath;

			File folder = new File(AppSession.appFolder);
			if (!folder.exists())
				folder.mkdirs();

			AppSession.dataFolder = AppSession.appFolder;
			AppSession.rootPath = AppSession.appFolder;
			AppSession.logFilePath = AppSession.rootPath + File.separator + "epassbk.log";

			loadUserFromDb();
			setContentView(new LoginContentView(this, LoginScreen.this));
			bindPinFields();
			bindListeners();

			Button btnLogin = (Button) findViewById(R.id.btnLogin);
			TextView lblMPin = (TextView) findViewById(R.id.lblmpin);
			lblMPin.setTypeface(AppSession.typeface);
			btnLogin.setTypeface(AppSession.typeface);
			LinearLayout linearLayout = (LinearLayout) findViewById(R.id.layout_click);
			TextView textView = new TextView(this);
			textView.setText(Html.fromHtml(appContext
					.getString(R.string.forgotMpinBtn)
					+ " <font color='#EE0000'> <u>"
					+ appContext.getString(R.string.clickhere) + "<u> </font>"));
			linearLayout.addView(textView);
			textView.setTypeface(AppSession.typeface);
			textView.setOnClickListener(new ForgotMpinClickListener(this));

			if (savedInstanceState != null) {
				logger.i("Restoring Values");
			}
			btnLogin.setOnClickListener(new LoginClickListener(this));
			hiddenField.setOnEditorActionListener(new EditorActionListener(this));

		} catch (Exception e) {

			showDialog(9, "Error", "001", true);
			logger.h(e.getLocalizedMessage());
		}

	}

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			switch (v.getId()) {
			case R.id.mpin_hidden_edittext:
				if (keyCode == KeyEvent.KEYCODE_DEL) {
					if (hiddenField.getText().length() == 4) {
						pin4.setText("");
					} else if (hiddenField.getText().length() == 3) {
						pin3.setText("");
					} else if (hiddenField.getText().length() == 2) {
						pin2.setText("");
					} else if (hiddenField.getText().length() == 1) {
						pin1.setText("");
					}
					if (hiddenField.length() > 0) {
						hiddenField
								.setText(hiddenField.getText().subSequence(0,
										hiddenField.length() - 1));
					}
					return true;
				}

				break;
			}
		}
		return false;
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		setActivatedBg(pin1);
		setActivatedBg(pin2);
		setActivatedBg(pin3);
		setActivatedBg(pin4);

		if (s.length() == 0) {
			setFocusedBg(pin1);
			pin1.setText("");

		} else if (s.length() == 1) {
			setFocusedBg(pin2);
			pin1.setText(s.charAt(0) + "");
			pin2.setText("");
			pin3.setText("");
			pin4.setText("");

		} else if (s.length() == 2) {
			setFocusedBg(pin3);
			pin2.setText(s.charAt(1) + "");
			pin3.setText("");
			pin4.setText("");
		} else if (s.length() == 3) {
			setFocusedBg(pin4);
			pin3.setText(s.charAt(2) + "");
			pin4.setText("");
		} else if (s.length() == 4) {
			setFocusedBg(pin4);
			pin4.setText(s.charAt(3) + "");
			hideKeyboard(pin4);
		}

	}

}
