package com.mobile.cbiepassbook;

import a.a.a.a.e_2;
import a.a.a.a.f_2;
import a.a.a.b.j_2;
import app.core.service.params.RequestParams;
import app.core.service.request.ServiceRequest;
import app.core.service.session.AppSession;
import com.dateutil.DateFormatter;
import com.cyrefen.mobilebank.base.BaseActivity;
import com.cyrefen.mobilebank.db.DatabaseHelper;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;

/**
 * Registration screen. It records user id, mobile number and a device id in AppSession, calls
 * GEN_INFO, and on result "1" seeds default accounts and opens OtpScreen.
 */
public class RegisterScreen extends BaseActivity {
	private DatabaseHelper dbHelper;
	/**
	 * Static reference to the most recently created instance, set in onCreate.
	 */
	public static Activity activity;
	private EditText mobileNumField,userIdField;
	ArrayList results;
	Class pendingClass;
	DatabaseHelper spareDbHelper = null;

	/**
	 * Attaches a file appender and a console appender to the ROOT logger. The file target is
	 * whatever AppSession.logFilePath holds when this runs. Failures are only logged, so the
	 * screen still starts without file logging.
	 */
	private void configureLogging() {
		try {
			f_2 loggerContext = (f_2) org.a.d.b();
			loggerContext.f();

			a.a.a.a.d.a_2 fileLogEncoder = new a.a.a.a.d.a_2();
			fileLogEncoder.a(loggerContext);
			fileLogEncoder.a(AppSession.logPattern);
			fileLogEncoder.k();

			j_2 fileAppender = new j_2();
			fileAppender.a(loggerContext);
			fileAppender.a(AppSession.logFilePath);
			fileAppender.a(fileLogEncoder);
			fileAppender.k();

			a.a.a.a.d.a_2 consLogEncoder = new a.a.a.a.d.a_2();
			consLogEncoder.a(loggerContext);
			consLogEncoder.a("[%thread] %msg%n");
			consLogEncoder.k();

			a.a.a.a.a.d consAppender = new a.a.a.a.a.d();
			consAppender.a(loggerContext);
			consAppender.a(consLogEncoder);
			consAppender.k();

			e_2 root = (e_2) org.a.d.a("ROOT");
			root.a(fileAppender);
			root.a(consAppender);
		} catch (Exception e) {
			AppLog.error(e.getLocalizedMessage());
		}
	}

	public void loadAppVersion() {
		try {
			AppSession.appVersion = String.valueOf(getPackageManager().getPackageInfo(getPackageName(), 0).versionCode);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sizes the buffer from the reported content length and reads exactly that many bytes before
	 * writing the file. On IOException or FileNotFoundException nothing is reported to the caller,
	 * and the file may be missing.
	 */
	public void downloadFile(String fileURL, String fileName) {
		try {
			File file = new File(fileName);
			URL url = new URL(fileURL);
			int len = url.openConnection().getContentLength();
			DataInputStream dis = new DataInputStream(url.openStream());

			byte[] fileData = new byte[len];
			dis.readFully(fileData);
			dis.close();

			DataOutputStream dos = new DataOutputStream(new FileOutputStream(file));
			dos.write(fileData);
			dos.flush();
			dos.close();

		} catch (FileNotFoundException e) {

		} catch (IOException e) {

		}
	}

	/**
	 * Checks the user id before the mobile number, so only the first missing field is reported.
	 * Session fields are filled before the network check, so they persist even when offline.
	 */
	@Override
	public void onSubmit() {
		try {			
			AppSession.userId = userIdField.getText().toString();
			if (AppSession.userId.equals("")) {
				showAlert(9,appContext.getString(R.string.message),appContext.getString(R.string.message11));
			} else if (mobileNumField.getText().toString().equals("")) {
				showAlert(9,appContext.getString(R.string.message),appContext.getString(R.string.message12));
			} else {
				AppSession.mobileNumber = mobileNumField.getText().toString();
				AppLog.info("Server URL:" + AppSession.serverUrl);
				AppSession.userId = userIdField.getText().toString();
				try{
					AppLog.info("Identifing IMEI");
					//Using IMEI as device number
					AppSession.imei = getImei();
				}catch(Exception e){
					// Fallback id is user id, mobile number and Build.MODEL joined. Anything
					// longer than 20 characters is cut to its first 19. A 25-character id becomes
					// 19, and one of exactly 20 is kept whole.
					try{
						AppLog.info("Identifing IMEI");
						//If the IMEI cannot be read, derive an id from user id, phone number and device model
						AppSession.imei =  this.userIdField.getText().toString() + this.mobileNumField.getText().toString() + Build.MODEL;
						if(AppSession.imei.length() > 20){
							AppSession.imei = AppSession.imei.substring(0,19);
						}
					}catch(Exception e1){
						// Reached only if building the model-based id throws. This form is not
						// truncated.
						AppSession.imei = this.userIdField.getText().toString() + this.mobileNumField.getText().toString() ;
					}
				}
				AppSession.registeredMobile = mobileNumField.getText().toString();
				
				//Identifying App Version
				AppLog.info("Identifing App Version");
				loadAppVersion();
				
				boolean networkStatus = isNetworkAvailable();
				if (networkStatus) {
					AppSession.sessionActive = true;
					
					RequestParams params = new RequestParams();
					ServiceRequest serviceReq = new ServiceRequest();
					serviceReq.setServiceName("GEN_INFO");

					//Add Request Params
					params.put("SYSC_PM_REQ", "0");

					//Make service Call
					serviceReq.execute(params);

					//Check Service Error.
					if (serviceReq.hasError()) {
						showAlert(9,"Error",serviceReq.getErrorMessage());
						return;
					} else {
						String pmresponse = serviceReq.getResponseValue("result");
						// Any result other than "1" returns silently with no alert.
						if (pmresponse.equalsIgnoreCase("1")) {
							// Inserts are attempted before navigating. Errors inside are
							// swallowed, so OtpScreen opens even if no rows were written.
							createDefaultAccounts();
							Intent navObj = new Intent(RegisterScreen.this,OtpScreen.class);
							startActivity(navObj);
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

	/**
	 * Returns true only for MEDIA_MOUNTED. Read-only, any other state and exceptions all give
	 * false.
	 */
	public boolean isExternalStorageWritable() {
		boolean extStore = false;
		try {
			String extMount = Environment.getExternalStorageState();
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
	
	/**
	 * Seeds six category rows (Food, Health, Travel, Grocery, Fuel, Education) for the current
	 * user. Each has zero opening and closing balance, 'C', INR, and today's date as yyyyMMdd.
	 * Each statement runs separately, so a failure leaves the earlier rows in place and skips the
	 * rest.
	 */
	public void createDefaultAccounts() {	
		try {
			// The rest of this method relies on dbHelper, which onCreate assigns.
			dbHelper.open();
			String currentDate = DateFormatter.getCurrentDate("yyyyMMdd");
			// Double single quotes so the user id stays inside its SQL literal
			String userIdValue = (AppSession.userId == null) ? null : AppSession.userId.replace("'", "''");
			String queryString = "INSERT INTO LCODEPB_UDA "+
					"(UDA_USERID,UDA_UDA_ACNUM,UDA_CURRCODE,UDA_ACOPDT,UDA_OPBAL,UDA_DRCR,UDA_CLSBAL,UDA_REMARKS) VALUES "+
					"('"+userIdValue+"','Food','INR','"+currentDate+"','0','C','0','')";
			// Each call overwrites results, so only the last insert's result is kept.
			results = dbHelper.executeQuery(queryString);
			queryString = queryString = "INSERT INTO LCODEPB_UDA "+
					"(UDA_USERID,UDA_UDA_ACNUM,UDA_CURRCODE,UDA_ACOPDT,UDA_OPBAL,UDA_DRCR,UDA_CLSBAL,UDA_REMARKS) VALUES "+
					"('"+userIdValue+"','Health','INR','"+currentDate+"','0','C','0','')";
			results = dbHelper.executeQuery(queryString);
			queryString = queryString = "INSERT INTO LCODEPB_UDA "+
					"(UDA_USERID,UDA_UDA_ACNUM,UDA_CURRCODE,UDA_ACOPDT,UDA_OPBAL,UDA_DRCR,UDA_CLSBAL,UDA_REMARKS) VALUES "+
					"('"+userIdValue+"','Travel','INR','"+currentDate+"','0','C','0','')";
			results = dbHelper.executeQuery(queryString);
			queryString = queryString = "INSERT INTO LCODEPB_UDA "+
					"(UDA_USERID,UDA_UDA_ACNUM,UDA_CURRCODE,UDA_ACOPDT,UDA_OPBAL,UDA_DRCR,UDA_CLSBAL,UDA_REMARKS) VALUES "+
					"('"+userIdValue+"','Grocery','INR','"+currentDate+"','0','C','0','')";
			results = dbHelper.executeQuery(queryString);
			queryString = queryString = "INSERT INTO LCODEPB_UDA "+
					"(UDA_USERID,UDA_UDA_ACNUM,UDA_CURRCODE,UDA_ACOPDT,UDA_OPBAL,UDA_DRCR,UDA_CLSBAL,UDA_REMARKS) VALUES "+
					"('"+userIdValue+"','Fuel','INR','"+currentDate+"','0','C','0','')";
			results = dbHelper.executeQuery(queryString);
			queryString = queryString = "INSERT INTO LCODEPB_UDA "+
					"(UDA_USERID,UDA_UDA_ACNUM,UDA_CURRCODE,UDA_ACOPDT,UDA_OPBAL,UDA_DRCR,UDA_CLSBAL,UDA_REMARKS) VALUES "+
					"('"+userIdValue+"','Education','INR','"+currentDate+"','0','C','0','')";
			results = dbHelper.executeQuery(queryString);
			
		} catch (Exception e) {
		}
	}

	@Override
	public void onBackPressed() {
		try {
			AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
			alertDialog
					.setMessage(appContext.getString(R.string.message7))
					.setTitle(appContext.getString(R.string.message))
					.setCancelable(false)
					.setPositiveButton(
							appContext.getString(R.string.message16),
							new ExitConfirmListener(this));
					
			alertDialog.setNegativeButton(appContext.getString(R.string.message15), new ExitCancelListener(this));
			final AlertDialog dialog = alertDialog.create();
			dialog.show();

			// The title view is looked up by name in the android package because it has no public
			// id constant. Restyling happens after show(), when the dialog views exist. A null
			// lookup falls into the catch and leaves the default font.
			int dividerId = appContext.getResources().getIdentifier("alertTitle", "id", "android");
			TextView divider = (TextView) dialog.findViewById(dividerId);
			divider.setTypeface(AppSession.appTypeface);
			TextView textView = (TextView) dialog.findViewById(android.R.id.message);
			textView.setTypeface(AppSession.appTypeface);
			dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTypeface(AppSession.appTypeface);
			dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTypeface(AppSession.appTypeface);
		} catch (Exception e) {
			e.printStackTrace();
			AppLog.error(e.getLocalizedMessage()); 
		}
	}

	/**
	 * Logging is configured before logFilePath is assigned below, so the appender uses the value
	 * AppSession held beforehand.
	 */
	@SuppressLint("NewApi") 
	@Override
	public void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);
			
			activity = this;
			pendingClass = null;
			
			getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM); 
		    getSupportActionBar().setCustomView(R.layout.header_layout);
			
			configureLogging();
			// logDir, dataDir and baseDir all end up as the original baseDir. The directory is
			// created if it does not exist.
			AppSession.logDir = AppSession.baseDir;
			File logFile = new File(AppSession.logDir);
			if (!logFile.exists()) {
				logFile.mkdirs();
			}

			AppSession.dataDir = AppSession.logDir;
			AppSession.baseDir = AppSession.logDir;
			AppSession.logFilePath = AppSession.baseDir + File.separator + "epassbk.log";
			setContentView(R.layout.register_main);
			
			// Must be set before createDefaultAccounts can run from onSubmit.
			dbHelper = new DatabaseHelper(getApplicationContext());
			
			userIdField = (EditText) findViewById(R.id.txtUserId);
			mobileNumField = (EditText) findViewById(R.id.txtMobileNum);
			
			//Log when a previously saved state is present
			if (savedInstanceState != null) {
				AppLog.info("Restoring Values");
			}
			
			Button loginButton = (Button) findViewById(R.id.btnLogin);
			userIdField.setTypeface(AppSession.appTypeface);
			mobileNumField.setTypeface(AppSession.appTypeface);
			loginButton.setTypeface(AppSession.appTypeface);
			
			//OnClick of Login Button
			loginButton.setOnClickListener(new RegisterLoginListener(this));
						
			getWindow().setSoftInputMode(2);
		} catch (Exception e) {
			// Any failure during setup shows error "001", and fields left unassigned stay null.
			showAlertDialog(9, "Error", "001", true);
			AppLog.error(e.getLocalizedMessage());
		}
	}

	/**
	 * Saves the two field texts under "usertxt" and "passtxt". Both fields must already be
	 * assigned, or this throws.
	 */
	@Override
	protected void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		savedInstanceState.putString("usertxt", userIdField.getText().toString());
		savedInstanceState.putString("passtxt", mobileNumField.getText().toString());
	}
}
