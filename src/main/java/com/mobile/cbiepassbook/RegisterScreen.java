/*
 * Handles first-time registration: onCreate sets up logging, the log and data directories, the
 * database handler and the login button, and that button calls onSubmit. onSubmit validates user
 * id and mobile number, fills ApplicationReference with them, a device id and the version code,
 * then sends GEN_INFO. Its success path writes six zero-balance default accounts for the user
 * before handing over to OtpScreen. Back asks for confirmation before finishing, and downloadFile
 * and isExternalStorageWritable are standalone helpers.
 */
package com.mobile.cbiepassbook;

import ch.qos.logback.classic.Logger;
import ch.qos.logback.classic.LoggerContext;
import org.slf4j.LoggerFactory;
import ch.qos.logback.classic.android.LogcatAppender;
import ch.qos.logback.classic.encoder.PatternLayoutEncoder;
import ch.qos.logback.classic.spi.ILoggingEvent;
import ch.qos.logback.core.FileAppender;
import com.mobile.cbiepassbook.common.ValueTransferBean;
import com.mobile.cbiepassbook.common.ServerCommunicator;
import com.mobile.cbiepassbook.common.DateTimeUtil;
import com.cyrefen.mobilebank.base.BaseActivity;
import com.mobile.cbiepassbook.db.DBHandler;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;

/**
 * Registration screen. It records user id, mobile number and a device id in ApplicationReference, calls
 * GEN_INFO, and on result "1" seeds default accounts and opens OtpScreen.
 */
public class RegisterScreen extends BaseActivity {
	/**
	 * Created in onCreate and used by createDefaultAccounts, so that method depends on onCreate
	 * having completed.
	 */
	private DBHandler dbHelper;
	/**
	 * Points at the most recently created instance; each onCreate overwrites it.
	 */
	public static Activity activity;
	private EditText mobileNumField,userIdField;
	/**
	 * Holds whatever the last executeSelect call returned; each insert in createDefaultAccounts
	 * overwrites it.
	 */
	ArrayList results;
	Class pendingClass;
	DBHandler spareDbHelper = null;

	/**
	 * Attaches a file appender and a console appender to the ROOT logger. The file target is
	 * whatever ApplicationReference.logFilePath holds when this runs. Failures are only logged, so the
	 * screen still starts without file logging.
	 */
	private void configureLogging() {
		try {
			LoggerContext loggerContext = (LoggerContext) LoggerFactory.getILoggerFactory();
			// reset detaches appenders added earlier, so a second onCreate does not stack a second
			// file and console appender on ROOT.
			loggerContext.reset();

			PatternLayoutEncoder fileLogEncoder = new PatternLayoutEncoder();
			fileLogEncoder.setContext(loggerContext);
			fileLogEncoder.setPattern(ApplicationReference.logPattern);
			// Each encoder is started before its appender, and each appender is started before it
			// is attached to ROOT.
			fileLogEncoder.start();

			FileAppender<ILoggingEvent> fileAppender = new FileAppender<ILoggingEvent>();
			fileAppender.setContext(loggerContext);
			fileAppender.setFile(ApplicationReference.logFilePath);
			fileAppender.setEncoder(fileLogEncoder);
			fileAppender.start();

			PatternLayoutEncoder consLogEncoder = new PatternLayoutEncoder();
			consLogEncoder.setContext(loggerContext);
			// Console lines carry only thread name and message, while file lines use
			// ApplicationReference.logPattern.
			consLogEncoder.setPattern("[%thread] %msg%n");
			consLogEncoder.start();

			LogcatAppender consAppender = new LogcatAppender();
			consAppender.setContext(loggerContext);
			consAppender.setEncoder(consLogEncoder);
			consAppender.start();

			Logger root = (Logger) LoggerFactory.getLogger(Logger.ROOT_LOGGER_NAME);
			root.addAppender(fileAppender);
			root.addAppender(consAppender);
		} catch (Exception e) {
			AppLog.error(e.getLocalizedMessage());
		}
	}

	public void loadAppVersion() {
		try {
			// Stores the integer versionCode as text, for example 12 becomes "12"; if the package
			// lookup fails the previous value stays.
			ApplicationReference.BUILD_VERSION = String.valueOf(getPackageManager().getPackageInfo(getPackageName(), 0).versionCode);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reads the stream to its end, whatever content length is reported (-1 when none), before
	 * writing the file. On IOException or FileNotFoundException nothing is reported to the caller,
	 * and the file may be missing.
	 */
	public void downloadFile(String fileURL, String fileName) {
		try {
			File file = new File(fileName);
			URL url = new URL(fileURL);
			int len = url.openConnection().getContentLength();
			DataInputStream dis = new DataInputStream(url.openStream());

			// A length of -1 for an unknown size would throw as a capacity, so it is clamped to 0
			// and the buffer grows as data arrives.
			ByteArrayOutputStream received = new ByteArrayOutputStream(Math.max(len, 0));
			byte[] chunk = new byte[4096];
			// Reads up to 4096 bytes per call until read returns -1, so short reads are handled.
			for (int n = dis.read(chunk); n != -1; n = dis.read(chunk))
				received.write(chunk, 0, n);
			// The whole body is held in memory first, so a read failure leaves no file created or
			// truncated by this call.
			byte[] fileData = received.toByteArray();
			dis.close();

			// FileOutputStream creates the file or truncates an existing one before the bytes are
			// written.
			DataOutputStream dos = new DataOutputStream(new FileOutputStream(file));
			dos.write(fileData);
			dos.flush();
			dos.close();

		} catch (FileNotFoundException e) {

		} catch (IOException e) {

		}
	}

	@Override
	public void onSubmit() {
		try {			
			// The typed user id is stored before it is checked, so an empty id is still left in
			// ApplicationReference.
			ApplicationReference.userId = userIdField.getText().toString();
			if (ApplicationReference.userId.equals("")) {
				showAlert(9,appContext.getString(R.string.message),appContext.getString(R.string.message11));
			} else if (mobileNumField.getText().toString().equals("")) {
				showAlert(9,appContext.getString(R.string.message),appContext.getString(R.string.message12));
			} else {
				ApplicationReference.MOBILE_NUMBER = mobileNumField.getText().toString();
				AppLog.info("Server URL:" + ApplicationReference.serverURL);
				ApplicationReference.userId = userIdField.getText().toString();
				try{
					AppLog.info("Identifing IMEI");
					//Using IMEI as device number
					ApplicationReference.IMEI_NO = getImei();
				}catch(Exception e){
					try{
						AppLog.info("Identifing IMEI");
						//If the IMEI cannot be read, derive an id from user id, phone number and device model
						ApplicationReference.IMEI_NO =  this.userIdField.getText().toString() + this.mobileNumField.getText().toString() + Build.MODEL;
						// An id of 25 characters becomes its first 19; one of exactly 20 is kept
						// whole.
						if(ApplicationReference.IMEI_NO.length() > 20){
							ApplicationReference.IMEI_NO = ApplicationReference.IMEI_NO.substring(0,19);
						}
					}catch(Exception e1){
						// Last fallback when the model-based id fails: user id followed by mobile
						// number, without truncation.
						ApplicationReference.IMEI_NO = this.userIdField.getText().toString() + this.mobileNumField.getText().toString() ;
					}
				}
				ApplicationReference.MOBILE_NUMBER = mobileNumField.getText().toString();
				
				//Identifying App Version
				AppLog.info("Identifing App Version");
				loadAppVersion();
				
				boolean networkStatus = isNetworkAvailable();
				if (networkStatus) {
					ApplicationReference.sessionAval = true;
					
					ValueTransferBean params = BaseActivity.requestParams();
					ServerCommunicator serviceReq = new ServerCommunicator();
					// GEN_INFO is sent with only SYSC_PM_REQ added to the shared request
					// parameters from requestParams.
					serviceReq.setExecutorToken("GEN_INFO");

					//Add Request Params
					params.set("SYSC_PM_REQ", "0");

					//Make service Call
					serviceReq.execute(params);

					//Check Service Error.
					if (serviceReq.isError()) {
						showAlert(9,"Error",serviceReq.getErrorMessage());
						return;
					} else {
						String pmresponse = serviceReq.getValue("result");
						// Any result other than "1" ends the method with no alert and the screen
						// stays open.
						if (pmresponse.equalsIgnoreCase("1")) {
							// Runs before navigation, so the default accounts are written before
							// OtpScreen opens.
							createDefaultAccounts();
							Intent navObj = new Intent(RegisterScreen.this,OtpScreen.class);
							startActivity(navObj);
							// finish removes this screen, so Back from OtpScreen does not return
							// to registration.
							finish();
						} else {
							return;
						}
					}
				} else {
					showAlert(9,appContext.getString(R.string.message),appContext.getString(R.string.message6));
				}	
			}
		} catch (Exception e) {
			showAlert(9,"Error","Device Access Error");
			AppLog.error(e.getLocalizedMessage());
		}
	}

	public boolean isExternalStorageWritable() {
		boolean extStore = false;
		try {
			String extMount = Environment.getExternalStorageState();
			// Only a fully mounted state gives true; read-only, any other state and an exception
			// all leave false.
			if (Environment.MEDIA_MOUNTED.equals(extMount)) {
				extStore = true;
			} else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(extMount)) {
				extStore = false;
			}
		} catch (Exception e) {
			AppLog.error(e.getLocalizedMessage());
		}
		return extStore;
	}
	
	public void createDefaultAccounts() {	
		// Writes six rows (Food, Health, Travel, Grocery, Fuel, Education), each with INR, today's
		// date, balances 0 and C. An exception skips the remaining inserts without any message,
		// and rows already written stay.
		try {
			dbHelper.openToWrite();
			// yyyyMMdd yields eight digits with no separators.
			String currentDate = DateTimeUtil.getCurrDateOnly("yyyyMMdd");
			// Double single quotes so the user id stays inside its SQL literal
			String userIdValue = (ApplicationReference.userId == null) ? null : ApplicationReference.userId.replace("'", "''");
			// With the doubling above, a user id O'Neil is written as 'O''Neil' and stored as
			// O'Neil.
			String queryString = "INSERT INTO LCODEPB_UDA "+
					"(UDA_USERID,UDA_UDA_ACNUM,UDA_CURRCODE,UDA_ACOPDT,UDA_OPBAL,UDA_DRCR,UDA_CLSBAL,UDA_REMARKS) VALUES "+
					"('"+userIdValue+"','Food','INR','"+currentDate+"','0','C','0','')";
			results = dbHelper.executeSelect(queryString);
			queryString = "INSERT INTO LCODEPB_UDA "+
					"(UDA_USERID,UDA_UDA_ACNUM,UDA_CURRCODE,UDA_ACOPDT,UDA_OPBAL,UDA_DRCR,UDA_CLSBAL,UDA_REMARKS) VALUES "+
					"('"+userIdValue+"','Health','INR','"+currentDate+"','0','C','0','')";
			results = dbHelper.executeSelect(queryString);
			queryString = "INSERT INTO LCODEPB_UDA "+
					"(UDA_USERID,UDA_UDA_ACNUM,UDA_CURRCODE,UDA_ACOPDT,UDA_OPBAL,UDA_DRCR,UDA_CLSBAL,UDA_REMARKS) VALUES "+
					"('"+userIdValue+"','Travel','INR','"+currentDate+"','0','C','0','')";
			results = dbHelper.executeSelect(queryString);
			queryString = "INSERT INTO LCODEPB_UDA "+
					"(UDA_USERID,UDA_UDA_ACNUM,UDA_CURRCODE,UDA_ACOPDT,UDA_OPBAL,UDA_DRCR,UDA_CLSBAL,UDA_REMARKS) VALUES "+
					"('"+userIdValue+"','Grocery','INR','"+currentDate+"','0','C','0','')";
			results = dbHelper.executeSelect(queryString);
			queryString = "INSERT INTO LCODEPB_UDA "+
					"(UDA_USERID,UDA_UDA_ACNUM,UDA_CURRCODE,UDA_ACOPDT,UDA_OPBAL,UDA_DRCR,UDA_CLSBAL,UDA_REMARKS) VALUES "+
					"('"+userIdValue+"','Fuel','INR','"+currentDate+"','0','C','0','')";
			results = dbHelper.executeSelect(queryString);
			queryString = "INSERT INTO LCODEPB_UDA "+
					"(UDA_USERID,UDA_UDA_ACNUM,UDA_CURRCODE,UDA_ACOPDT,UDA_OPBAL,UDA_DRCR,UDA_CLSBAL,UDA_REMARKS) VALUES "+
					"('"+userIdValue+"','Education','INR','"+currentDate+"','0','C','0','')";
			results = dbHelper.executeSelect(queryString);
			
		} catch (Exception e) {
		}
	}

	@Override
	public void onBackPressed() {
		try {
			AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
			// setCancelable(false) keeps the dialog up until one of its two buttons is chosen.
			alertDialog
					.setMessage(appContext.getString(R.string.message7))
					.setTitle(appContext.getString(R.string.message))
					.setCancelable(false)
					.setPositiveButton(
							appContext.getString(R.string.message16),
							new ExitConfirmListener(this));
					
			alertDialog.setNegativeButton(appContext.getString(R.string.message15), new ExitCancelListener(this));
			final AlertDialog dialog = alertDialog.create();
			// Title, message and buttons are looked up after show, since AlertDialog.getButton
			// returns null until the dialog has been created.
			dialog.show();

			int titleId = appContext.getResources().getIdentifier("alertTitle", "id", "android");
			TextView title = (TextView) dialog.findViewById(titleId);
			// If the title view is not found, the NullPointerException is caught below and the
			// dialog stays up without the custom fonts.
			title.setTypeface(ApplicationReference.font1);
			TextView textView = (TextView) dialog.findViewById(android.R.id.message);
			textView.setTypeface(ApplicationReference.font1);
			dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTypeface(ApplicationReference.font1);
			dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTypeface(ApplicationReference.font1);
		} catch (Exception e) {
			e.printStackTrace();
			AppLog.error(e.getLocalizedMessage()); 
		}
	}

	/**
	 * Logging is configured before logFilePath is assigned below, so the appender uses the value
	 * ApplicationReference held beforehand.
	 */
	@SuppressLint("NewApi") 
	@Override
	public void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);
			
			// Set first so the static reference is in place before any later step can throw.
			activity = this;
			pendingClass = null;
			
			getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM); 
		    getSupportActionBar().setCustomView(R.layout.header_layout);
			
			configureLogging();
			// logDir takes the current baseDir, and the directory and any missing parents are
			// created if absent.
			ApplicationReference.logDir = ApplicationReference.baseDir;
			File logDir = new File(ApplicationReference.logDir);
			if (!logDir.exists()) {
				logDir.mkdirs();
			}

			ApplicationReference.dataDir = ApplicationReference.logDir;
			ApplicationReference.baseDir = ApplicationReference.logDir;
			// Built as baseDir, the platform separator and epassbk.log; configureLogging already
			// ran, so it uses this value only on a later call.
			ApplicationReference.logFilePath = ApplicationReference.baseDir + File.separator + "epassbk.log";
			setContentView(R.layout.register_main);
			
			// Uses the application context so the handler is not tied to this activity instance.
			dbHelper = new DBHandler(getApplicationContext());
			
			userIdField = (EditText) findViewById(R.id.txtUserId);
			mobileNumField = (EditText) findViewById(R.id.txtMobileNum);
			
			//Log when a previously saved state is present
			if (savedInstanceState != null) {
				AppLog.info("Restoring Values");
			}
			
			Button loginButton = (Button) findViewById(R.id.btnLogin);
			userIdField.setTypeface(ApplicationReference.font1);
			mobileNumField.setTypeface(ApplicationReference.font1);
			loginButton.setTypeface(ApplicationReference.font1);
			
			//OnClick of Login Button
			loginButton.setOnClickListener(new RegisterLoginListener(this));
						
			// Keeps the soft keyboard hidden when the screen first opens.
			getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		} catch (Exception e) {
			// Any failure during setup shows error code 001 and logs the message; later steps
			// after the failing one are skipped.
			showAlertDialog(9, "Error", "001", true);
			AppLog.error(e.getLocalizedMessage());
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		// The mobile number is saved under the key passtxt, next to usertxt for the user id.
		savedInstanceState.putString("usertxt", userIdField.getText().toString());
		savedInstanceState.putString("passtxt", mobileNumField.getText().toString());
	}

	/**
	 * Forwards the login button click to onSubmit on the screen it was given.
	 */
	static class RegisterLoginListener implements View.OnClickListener {
		private final RegisterScreen screen;

		RegisterLoginListener(RegisterScreen screen) {
			this.screen = screen;
		}

		public void onClick(View v) {
			screen.onSubmit();
		}
	}

	/**
	 * Positive button of the exit dialog: closes the dialog and finishes the registration screen.
	 */
	static class ExitConfirmListener implements DialogInterface.OnClickListener {
		private final RegisterScreen screen;

		ExitConfirmListener(RegisterScreen screen) {
			this.screen = screen;
		}

		public void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();
			screen.finish();
		}
	}

	/**
	 * Negative button of the exit dialog: only closes the dialog, and the screen stays open.
	 */
	static class ExitCancelListener implements DialogInterface.OnClickListener {
		ExitCancelListener(RegisterScreen screen) {
		}

		public void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();
		}
	}
}
