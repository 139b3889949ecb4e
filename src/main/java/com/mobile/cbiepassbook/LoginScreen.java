/*
 * Runs a four-box MPIN login that checks the PIN against a server or, with no network, against the
 * local LCODEPB_USERS table. onCreate sets up logging and the log folder, copies the stored user's
 * id, mobile number and IMEI into ApplicationReference, and inflates the form; the later local
 * queries filter on those three values. Keystrokes land only in a hidden field, and the text
 * watcher and key listener copy or clear single digits in the visible boxes. The login button, the
 * keyboard's done key and a confirmed "forgot" dialog all lead to onLoginClick, which takes the
 * OTP request or the PIN check depending on loginMode. Failed checks show a dialog and call
 * runOnUi to reset the entry for another try.
 */
package com.mobile.cbiepassbook;

import com.mobile.cbiepassbook.db.DBHandler;
import ch.qos.logback.classic.Logger;
import ch.qos.logback.classic.LoggerContext;
import org.slf4j.LoggerFactory;
import ch.qos.logback.classic.android.LogcatAppender;
import ch.qos.logback.classic.encoder.PatternLayoutEncoder;
import ch.qos.logback.classic.spi.ILoggingEvent;
import ch.qos.logback.core.FileAppender;

import android.annotation.SuppressLint;
import android.app.ActionBar;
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mobile.cbiepassbook.common.ServerCommunicator;
import com.mobile.cbiepassbook.common.ValueTransferBean;
import com.cyrefen.mobilebank.base.BaseActivity;

import java.io.ByteArrayOutputStream;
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

	/**
	 * The four boxes only display one digit each; the typed value itself lives in hiddenField.
	 */
	EditText pin1;
	EditText pin2;
	EditText pin3;
	EditText hiddenField;
	EditText pin4;
	/**
	 * Static handle to the most recently created instance, set in onCreate and used as the context
	 * for the forgot dialog.
	 */
	public static Activity loginActivity;
	/**
	 * An empty value sends onLoginClick down the PIN path, and "1", set by the forgot dialog,
	 * sends it down the OTP path; nothing in this class sets it back.
	 */
	String loginMode = "";
	/**
	 * Static, so it is shared by every instance; it holds the first row read by loadUserFromDb.
	 */
	static ContentValues currentUser = new ContentValues();
	public static boolean isRunning = false;
	/**
	 * Result list of the latest local query; each database method overwrites it.
	 */
	ArrayList rows;

	Context appContext;
	private DBHandler dbHelper;
	/**
	 * Either the four digits joined by validatePinFields or "", and the offline queries match it
	 * against USER_MOBILE_PIN.
	 */
	private String mpin = "";
	private EditText mpinField;

	DBHandler database = null;
	private ArrayList cache = new ArrayList();
	Class screenClass;

	public LoginScreen() {
	}

	/**
	 * A view that cannot take focus ignores requestFocus, so both focusable flags are set first;
	 * touch mode needs the second flag.
	 */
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

	/**
	 * onTextChanged sets all four boxes to this look first, then marks one of them with the
	 * focused look.
	 */
	final void setActivatedBg(EditText view) {
		setBackground(view, getResources().getDrawable(R.drawable.textfield_activated_holo_light));
	}

	final void setFocusedBg(EditText view) {
		setBackground(view, getResources().getDrawable(R.drawable.textfield_focused_holo_light));
	}

	/**
	 * Each encoder and appender gets the context and is started before the appender is attached to
	 * the root logger, so events go both to the file at ApplicationReference.logFilePath, as it
	 * stands at call time, and to logcat; any failure is only logged.
	 */
	private void setupLogging() {
		try {
			LoggerContext lc = (LoggerContext) LoggerFactory.getILoggerFactory();
			// reset drops the appenders already on the context, so a second call does not write
			// each event twice.
			lc.reset();

			PatternLayoutEncoder logEncoder = new PatternLayoutEncoder();
			logEncoder.setContext(lc);
			logEncoder.setPattern(ApplicationReference.logPattern);
			logEncoder.start();

			FileAppender<ILoggingEvent> logFileAppender = new FileAppender<ILoggingEvent>();
			logFileAppender.setContext(lc);
			logFileAppender.setFile(ApplicationReference.logFilePath);
			logFileAppender.setEncoder(logEncoder);
			logFileAppender.start();

			PatternLayoutEncoder logEncoderconsole = new PatternLayoutEncoder();
			logEncoderconsole.setContext(lc);
			// Logcat shows time and level itself, so this pattern keeps only the thread and the
			// message.
			logEncoderconsole.setPattern("[%thread] %msg%n");
			logEncoderconsole.start();

			LogcatAppender consoleAppender = new LogcatAppender();
			consoleAppender.setContext(lc);
			consoleAppender.setEncoder(logEncoderconsole);
			consoleAppender.start();

			Logger rootLogger = (Logger) LoggerFactory.getLogger(Logger.ROOT_LOGGER_NAME);
			rootLogger.addAppender(logFileAppender);
			rootLogger.addAppender(consoleAppender);

		} catch (Exception e) {

			logger.error(e.getLocalizedMessage());

		}
	}

	/**
	 * Needs the layout inflated by setContentView first; the DONE option gives the keyboard a done
	 * key, which EditorActionListener turns into a login.
	 */
	private void bindPinFields() {
		pin1 = (EditText) findViewById(R.id.mpin_first_edittext);
		pin2 = (EditText) findViewById(R.id.mpin_second_edittext);
		pin3 = (EditText) findViewById(R.id.mpin_third_edittext);
		pin4 = (EditText) findViewById(R.id.mpin_forth_edittext);
		hiddenField = (EditText) findViewById(R.id.mpin_hidden_edittext);

		pin4.setImeOptions(EditorInfo.IME_ACTION_DONE);
		hiddenField.setImeOptions(EditorInfo.IME_ACTION_DONE);
	}

	/**
	 * The text watcher sits only on the hidden field; the key listener is on all five fields, but
	 * onKey acts only for the hidden one.
	 */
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

	/**
	 * Sets syncPending to true when no synced row matches the current user: W_COUNT "0" gives
	 * true, "2" gives false, and an empty result leaves the false set at the start.
	 */
	public void checkRegistered() {

		ApplicationReference.syncPending = false;
		dbHelper.openToRead();
		rows = dbHelper
				.executeSelect("SELECT COUNT(0) W_COUNT FROM LCODEPB_USERS WHERE  USER_ID='"
						+ escapeSql(ApplicationReference.userId)
						+ "' AND USER_MOBILE_NO='"
						+ escapeSql(ApplicationReference.MOBILE_NUMBER)
						+ "' AND USER_IMEI_NO='"
						+ escapeSql(ApplicationReference.IMEI_NO) + "' AND USER_SYNC_DATE IS NOT NULL");
		dbHelper.close();

		if (rows.size() > 0) {
			if (((ContentValues) rows.get(0)).getAsString("W_COUNT") != null
					&& !((ContentValues) rows.get(0)).getAsString("W_COUNT")
							.equalsIgnoreCase("0")) {
				ApplicationReference.syncPending = false;
			} else {
				ApplicationReference.syncPending = true;
			}

		}
	}

	/**
	 * API 16 and later use setBackground, older ones setBackgroundDrawable; a null view or
	 * drawable leaves the background as it was.
	 */
	public void setBackground(View view, Drawable drawable) {
		if (view != null && drawable != null) {
			if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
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

	/**
	 * Holds the whole body in memory and then writes it to localpath; an I/O failure returns
	 * without telling the caller.
	 */
	public void downloadFile(String fileUrl, String localpath) {

		try {
			File file = new File(localpath);

			URL url = new URL(fileUrl);
			URLConnection connection = url.openConnection();
			// The length only sizes the buffer, for example 2048 gives an initial capacity of
			// 2048, and the buffer grows past it as needed.
			int contentLength = connection.getContentLength();
			DataInputStream stream = new DataInputStream(url.openStream());

			// read to the end: the length is -1 when the server does not send it
			ByteArrayOutputStream received = new ByteArrayOutputStream(Math.max(contentLength, 0));
			byte[] chunk = new byte[4096];
			// A read returns n bytes, at most 4096, and only those n are copied, so a short read
			// adds no stale bytes from the previous chunk.
			for (int n = stream.read(chunk); n != -1; n = stream.read(chunk))
				received.write(chunk, 0, n);
			byte[] buffer = received.toByteArray();
			stream.close();

			DataOutputStream fos = new DataOutputStream(new FileOutputStream(file));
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

	/**
	 * Online, the PIN goes to the server under SUB_METHOD MPINCHK; on success it is stored, the
	 * session is loaded and saved, MainScreen opens and this screen finishes. Offline, postLogin
	 * runs and navigateIfValid checks the PIN locally. Any exception shows the timeout dialog.
	 */
	@Override
	public void onLoginClick() {
		// in mode "1" the user is taken to the OTP screen
		try {
			if (loginMode.equalsIgnoreCase("1")) {
				checkDeviceAndOtp();
			} else {
				validatePinFields();
				// an empty box has been reported; no PIN goes out
				if (mpin.equals(""))
					return;
				if (isNetworkAvailable()) {
					logger.info("Validating MPin...");

					ApplicationReference.sessionAval = true;
					ValueTransferBean params = BaseActivity.requestParams();
					ServerCommunicator serviceRequest = new ServerCommunicator();
					serviceRequest.setExecutorToken("VALIDATE_INFO");
					params.set("SYSC_PM_REQ", "0");
					params.set("MPIN_NO", this.mpin);
					params.set("SUB_METHOD", "MPINCHK");
					serviceRequest.execute(params);
					// On a server error its message is shown and runOnUi clears the entry for a
					// retry.
					if (serviceRequest.isError()) {
						showDialog(9, "Error", serviceRequest.getErrorMessage());
						runOnUi();

					} else {
						ApplicationReference.mpin = this.mpin;
						loadSession(appContext);
						// The outcome is read from loginSucceeded after loadSession; when it is
						// false, loginError is shown and the user stays on this screen.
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
					// Offline, the local table decides; only a row with a sync date opens
					// MainScreen.
					postLogin();
					navigateIfValid();
				}
			}
		} catch (Exception e) {
			showDialog(9, "Error", "Request timed out, Please try to login again");
			logger.error(e.getLocalizedMessage());
		}

	}

	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}

	/**
	 * The boxes are checked in order and the first empty one shows the MPIN message and resets the
	 * entry: boxes "1", "2", "", "4" stop at the third and leave mpin "", while "1", "2", "3", "4"
	 * give "1234".
	 */
	public void validatePinFields() {

		// stays empty unless all four boxes are filled, so no earlier PIN is reused
		mpin = "";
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

	/**
	 * Stores versionCode as a string; if the lookup fails, BUILD_VERSION keeps its previous value.
	 */
	public void loadAppVersion() {
		PackageInfo pInfo;
		try {
			pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
			ApplicationReference.BUILD_VERSION = String.valueOf(pInfo.versionCode);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns true only for a read-write mount; read-only, any other state, or an exception gives
	 * false.
	 */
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
			logger.error(e.getLocalizedMessage());
		}

		return false;
	}

	/**
	 * A matching row with a non-null USER_SYNC_DATE stores the PIN, opens MainScreen and finishes;
	 * a row without a sync date shows message4, and no row shows message5.
	 */
	public void navigateIfValid() {
		cache.clear();

		dbHelper.openToRead();
		rows = dbHelper.executeSelect("SELECT * FROM LCODEPB_USERS WHERE USER_ID='"
				+ escapeSql(ApplicationReference.userId) + "' AND USER_MOBILE_NO='" + escapeSql(ApplicationReference.MOBILE_NUMBER)
				+ "' AND USER_IMEI_NO='" + escapeSql(ApplicationReference.IMEI_NO)
				+ "' AND USER_MOBILE_PIN='" + escapeSql(mpin) + "' ");

		dbHelper.close();

		if (rows.size() > 0) {
			if (((ContentValues) rows.get(0)).getAsString("USER_SYNC_DATE") != null) {
				ApplicationReference.mpin = mpin;
				startActivity((new Intent(this, MainScreen.class)));
				// Called right after startActivity so that the slide animation applies to this
				// transition.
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
		// Every box passes focus on to the hidden field and opens the keyboard, so digits always
		// go into the hidden field; losing focus does nothing.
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

	/**
	 * The dialog is not cancelable, so the user must choose: the positive button switches to the
	 * OTP path and runs the login, while the negative one only closes the dialog.
	 */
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
			// The styling comes after show() because the dialog's views exist only once it is
			// shown; a failure while styling is caught and printed, and the dialog stays up.
			alert.show();
			// The title view is looked up by the platform's id name "alertTitle".
			int titleId = appContext.getResources().getIdentifier("alertTitle",
					"id", "android");
			TextView alertTitle = (TextView) alert.findViewById(titleId);
			alertTitle.setTypeface(ApplicationReference.font1);
			alertTitle.setTextSize(14);
			TextView textView = (TextView) alert
					.findViewById(android.R.id.message);
			textView.setTypeface(ApplicationReference.font1);
			textView.setTextSize(14);
			Button positiveButton = alert
					.getButton(DialogInterface.BUTTON_POSITIVE);
			positiveButton.setTypeface(ApplicationReference.font1);
			positiveButton.setTextSize(14);
			Button negativeButton = alert
					.getButton(DialogInterface.BUTTON_NEGATIVE);
			negativeButton.setTypeface(ApplicationReference.font1);

			negativeButton.setTextSize(14);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Runs the same query as navigateIfValid but opens MainScreen for any matching row, whether or
	 * not it has a sync date, and leaves this screen running.
	 */
	public void openMainIfUser() {
		cache.clear();

		dbHelper.openToRead();
		rows = dbHelper.executeSelect("SELECT * FROM LCODEPB_USERS WHERE USER_ID='"
				+ escapeSql(ApplicationReference.userId) + "' AND USER_MOBILE_NO='" + escapeSql(ApplicationReference.MOBILE_NUMBER)
				+ "' AND USER_IMEI_NO='" + escapeSql(ApplicationReference.IMEI_NO)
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

	/**
	 * Reads every user but keeps only the first row, copying its id, mobile number and IMEI into
	 * ApplicationReference for the later WHERE clauses. With no rows it shows message5, and those
	 * ApplicationReference values keep what they held.
	 */
	public void loadUserFromDb() {
		{
			cache.clear();
			dbHelper.openToRead();

			rows = dbHelper
					.executeSelect("SELECT USER_ID,USER_MOBILE_NO,USER_IMEI_NO FROM LCODEPB_USERS");
			dbHelper.close();
			currentUser.clear();
			if (rows.size() > 0) {

				currentUser = (ContentValues) rows.get(0);

				ApplicationReference.userId = (String) currentUser.get("USER_ID");
				ApplicationReference.MOBILE_NUMBER = (String) currentUser.get("USER_MOBILE_NO");
				ApplicationReference.IMEI_NO = (String) currentUser.get("USER_IMEI_NO");

			} else {
				showDialog(9, appContext.getString(R.string.message),
						appContext.getString(R.string.message5));
				runOnUi();

			}
		}

	}

	/**
	 * runOnUiThread runs the reset at once when called on the UI thread and queues it otherwise;
	 * exceptions are printed.
	 */
	public void runOnUi() {
		try {
			runOnUiThread(new RunOnUiRunnable(this));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * With the network up it sends a GEN_INFO request. On success it flags the local user for a
	 * new OTP, shows message8, opens OtpScreen and finishes; offline it shows message6, and an
	 * exception shows "Device Access Error".
	 */
	public void checkDeviceAndOtp() {

		try {
			loadAppVersion();
			logger.info("Identifying OS Type");

			logger.info("Checking Network");
			if (isNetworkAvailable()) {
				logger.info("Validating Password...");

				ApplicationReference.sessionAval = true;
				ValueTransferBean params = BaseActivity.requestParams();
				ServerCommunicator serviceRequest = new ServerCommunicator();
				serviceRequest.setExecutorToken("GEN_INFO");
				params.set("SYSC_PM_REQ", "0");
				serviceRequest.execute(params);
				if (serviceRequest.isError()) {
					showDialog(9, "Error", serviceRequest.getErrorMessage());

				} else {
					markOtpRequired();
					showDialog(
							9,
							appContext.getString(R.string.message),
							appContext.getString(R.string.message8));
					Intent intent = new Intent(this, OtpScreen.class);
					intent.putExtra("finish", true);
					// CLEAR_TASK together with NEW_TASK empties the current task before OtpScreen
					// starts, so Back cannot return to this screen.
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
			logger.error(e.getLocalizedMessage());
		}
	}

	/**
	 * Sets USER_NEWOTP_FLG to '1' on the current user's row, with the database opened for writing;
	 * rows is cleared afterwards so it holds no stale user list.
	 */
	public void markOtpRequired() {
		dbHelper.openToWrite();
		rows = dbHelper
				.executeSelect("UPDATE LCODEPB_USERS SET USER_NEWOTP_FLG = '1' "
						+ "WHERE USER_ID = '" + escapeSql(ApplicationReference.userId)
						+ "' AND USER_MOBILE_NO = '" + escapeSql(ApplicationReference.MOBILE_NUMBER)
						+ "' AND USER_IMEI_NO = '" + escapeSql(ApplicationReference.IMEI_NO) + "'");
		rows.clear();
		dbHelper.close();
	}

	/**
	 * super is not called, so Back only asks for confirmation; BackPositiveListener finishes the
	 * screen and BackNegativeListener only closes the dialog.
	 */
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
			alertTitle.setTypeface(ApplicationReference.font1);

			TextView textView = (TextView) alert
					.findViewById(android.R.id.message);
			textView.setTypeface(ApplicationReference.font1);
			textView.setTextSize(14);

			Button positiveButton = alert
					.getButton(DialogInterface.BUTTON_POSITIVE);
			positiveButton.setTypeface(ApplicationReference.font1);
			positiveButton.setTextSize(14);
			Button negativeButton = alert
					.getButton(DialogInterface.BUTTON_NEGATIVE);
			negativeButton.setTypeface(ApplicationReference.font1);
			negativeButton.setTextSize(14);

		} catch (Exception e) {
			e.printStackTrace();
			logger.error(e.getLocalizedMessage());
		}
	}

	/**
	 * The order matters: logging and folders first, then the user load, then setContentView, then
	 * view binding, which needs the inflated layout, then listeners, which need the bound fields.
	 * Any exception shows the "001" dialog.
	 */
	@SuppressLint("NewApi")
	public void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);

			getSupportActionBar().setDisplayOptions(
					ActionBar.DISPLAY_SHOW_CUSTOM);

			getSupportActionBar().setCustomView(R.layout.header_layout);

			LoginScreen.loginActivity = this;

			appContext = getApplicationContext();
			screenClass = null;

			dbHelper = new DBHandler(getBaseContext());
			setupLogging();

			// The log folder takes baseDir's value and is created if missing; dataDir, baseDir and
			// the log file then all point at it, so a baseDir of "/x" gives "/x/epassbk.log".
			ApplicationReference.logDir = ApplicationReference.baseDir;

			File folder = new File(ApplicationReference.logDir);
			if (!folder.exists())
				folder.mkdirs();

			ApplicationReference.dataDir = ApplicationReference.logDir;
			ApplicationReference.baseDir = ApplicationReference.logDir;
			ApplicationReference.logFilePath = ApplicationReference.baseDir + File.separator + "epassbk.log";

			loadUserFromDb();
			setContentView(new LoginContentView(this, LoginScreen.this));
			bindPinFields();
			bindListeners();

			Button btnLogin = (Button) findViewById(R.id.btnLogin);
			TextView lblMPin = (TextView) findViewById(R.id.lblmpin);
			lblMPin.setTypeface(ApplicationReference.font1);
			btnLogin.setTypeface(ApplicationReference.font1);
			LinearLayout linearLayout = (LinearLayout) findViewById(R.id.layout_click);
			TextView textView = new TextView(this);
			// The help line is HTML: the forgot text followed by the click-here text in red
			// underline; tapping anywhere on it opens the forgot dialog.
			textView.setText(Html.fromHtml(appContext
					.getString(R.string.forgotMpinBtn)
					+ " <font color='#EE0000'> <u>"
					+ appContext.getString(R.string.clickhere) + "<u> </font>"));
			linearLayout.addView(textView);
			textView.setTypeface(ApplicationReference.font1);
			textView.setOnClickListener(new ForgotMpinClickListener(this));

			if (savedInstanceState != null) {
				logger.info("Restoring Values");
			}
			btnLogin.setOnClickListener(new LoginClickListener(this));
			hiddenField.setOnEditorActionListener(new EditorActionListener(this));

		} catch (Exception e) {

			showDialog(9, "Error", "001", true);
			logger.error(e.getLocalizedMessage());
		}

	}

	/**
	 * A DEL keydown on the hidden field clears the box at the current length and then drops the
	 * last character. For "123", the third box is cleared, the field becomes "12" and the watcher
	 * rewrites the second box. Returning true stops the default handler from removing a second
	 * character; other keys return false.
	 */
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

	/**
	 * Each length writes only its own position and clears the boxes after it. For "12", the second
	 * box shows "2", the third and fourth are cleared and the third gets the focused look; at four
	 * digits the keyboard closes, and longer text changes only the backgrounds.
	 */
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		setActivatedBg(pin1);
		setActivatedBg(pin2);
		setActivatedBg(pin3);
		setActivatedBg(pin4);

		// An empty field clears only the first box.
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

	/** The login form: the four PIN boxes over the hidden entry field, the button and the help line. */
	static class LoginContentView extends FrameLayout {
		/**
		 * Inflates login_main into this frame with attachToRoot set, so the activity's
		 * findViewById finds its ids once setContentView has run.
		 */
		LoginContentView(Context context, LoginScreen screen) {
			super(context);
			LayoutInflater.from(context).inflate(R.layout.login_main, this, true);
		}
	}

	/**
	 * Forwards a tap on the help line to forgotconfirm.
	 */
	static class ForgotMpinClickListener implements View.OnClickListener {
		private final LoginScreen screen;

		ForgotMpinClickListener(LoginScreen screen) {
			this.screen = screen;
		}

		public void onClick(View v) {
			screen.forgotconfirm(v);
		}
	}

	/** Confirmed "forgot MPIN": the login action then goes the OTP way. */
	static class ForgotPositiveListener implements DialogInterface.OnClickListener {
		private final LoginScreen screen;

		ForgotPositiveListener(LoginScreen screen, View view) {
			this.screen = screen;
		}

		/**
		 * Sets the OTP mode and runs onLoginClick, which then goes to checkDeviceAndOtp.
		 */
		public void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();
			screen.loginMode = "1";
			screen.onLoginClick();
		}
	}

	static class ForgotNegativeListener implements DialogInterface.OnClickListener {
		ForgotNegativeListener(LoginScreen screen) {
		}

		public void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();
		}
	}

	/**
	 * Forwards a button tap to onLoginClick.
	 */
	static class LoginClickListener implements View.OnClickListener {
		private final LoginScreen screen;

		LoginClickListener(LoginScreen screen) {
			this.screen = screen;
		}

		public void onClick(View v) {
			screen.onLoginClick();
		}
	}

	static class EditorActionListener implements TextView.OnEditorActionListener {
		private final LoginScreen screen;

		EditorActionListener(LoginScreen screen) {
			this.screen = screen;
		}

		/**
		 * Only the done action logs in, and returning true marks it as handled; other actions
		 * return false for the default handling.
		 */
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			if (actionId == EditorInfo.IME_ACTION_DONE) {
				screen.onLoginClick();
				return true;
			}
			return false;
		}
	}

	/** Puts the form back for another try: progress closed, PIN cleared. */
	static class RunOnUiRunnable implements Runnable {
		private final LoginScreen screen;

		RunOnUiRunnable(LoginScreen screen) {
			this.screen = screen;
		}

		/**
		 * Progress may be null when no progress dialog was shown; clearing hiddenField makes
		 * onTextChanged run with length 0.
		 */
		public void run() {
			if (screen.Progress != null) {
				screen.Progress.dismiss();
			}
			screen.hiddenField.setText("");
		}
	}

	static class BackPositiveListener implements DialogInterface.OnClickListener {
		private final LoginScreen screen;

		BackPositiveListener(LoginScreen screen) {
			this.screen = screen;
		}

		/**
		 * Finishing the activity is the only way out through Back, since onBackPressed does not
		 * call super.
		 */
		public void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();
			screen.finish();
		}
	}

	static class BackNegativeListener implements DialogInterface.OnClickListener {
		BackNegativeListener(LoginScreen screen) {
		}

		/**
		 * Only closes the dialog; the login screen stays open.
		 */
		public void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();
		}
	}
}
