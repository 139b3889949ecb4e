/*
 * Lets a user set a four-digit MPIN by typing it twice. onCreate sets up logging and the log
 * directory, inflates the form and wires the button to submit. submit checks both fields locally,
 * sends them to the server as a VALIDATE_MPIN request and, if no error comes back, saveMpin writes
 * the PIN into this user's LCODEPB_USERS row. A progress dialog inherited from BaseActivity is
 * dismissed on the UI thread after each outcome. The back key asks for confirmation, then clears
 * sessionAval and returns to LoginScreen.
 */
package com.mobile.cbiepassbook;

import ch.qos.logback.classic.LoggerContext;
import ch.qos.logback.classic.Logger;
import ch.qos.logback.classic.android.LogcatAppender;
import ch.qos.logback.classic.encoder.PatternLayoutEncoder;
import ch.qos.logback.classic.spi.ILoggingEvent;
import ch.qos.logback.core.FileAppender;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.mobile.cbiepassbook.common.ValueTransferBean;
import com.mobile.cbiepassbook.common.ServerCommunicator;

import com.cyrefen.mobilebank.base.BaseActivity;
import com.mobile.cbiepassbook.db.DBHandler;

import java.io.File;
import java.util.ArrayList;

import org.slf4j.LoggerFactory;

public class MpinScreen extends BaseActivity{
	public Context context;
	Class  targetClass;
	/**
	 * Set in onCreate; submit's success path posts the progress dismissal through it.
	 */
	public static Activity currentActivity;
	static ContentValues userValues=new ContentValues();
	DBHandler database=null;
	ArrayList userRows;
	private DBHandler dbHelper;
	EditText newMpinEdit;EditText confMpinEdit;
	private ArrayList pendingList=new ArrayList();

	/**
	 * Configuring log file details.
	 */

	private void configureLogging() {
		try {
			LoggerContext loggerContext = (LoggerContext) LoggerFactory.getILoggerFactory();
			loggerContext.reset();
			PatternLayoutEncoder encoder = new PatternLayoutEncoder();
			encoder.setContext(loggerContext);
			encoder.setPattern(ApplicationReference.logPattern);
			encoder.start();
			FileAppender<ILoggingEvent> fileAppender = new FileAppender<ILoggingEvent>();
			fileAppender.setContext(loggerContext);
			fileAppender.setFile(ApplicationReference.logFilePath);
			fileAppender.setEncoder(encoder);
			fileAppender.start();
			PatternLayoutEncoder consoleEncoder = new PatternLayoutEncoder();
			consoleEncoder.setContext(loggerContext);
			consoleEncoder.setPattern("[%thread] %msg%n");
			consoleEncoder.start();
			LogcatAppender consoleAppender = new LogcatAppender();
			consoleAppender.setContext(loggerContext);
			consoleAppender.setEncoder(consoleEncoder);
			consoleAppender.start();
			Logger rootLogger = (Logger) LoggerFactory.getLogger(Logger.ROOT_LOGGER_NAME);
			rootLogger.addAppender(fileAppender);
			rootLogger.addAppender(consoleAppender);
		} catch (Exception e) {
			AppLog.logError(e.getLocalizedMessage());
		}
	}

	/**
	 * Posts the dismissal to the UI thread, so it works from whichever thread calls it, and checks
	 * Progress for null first.
	 */
	public void  postUiUpdate(){
		try {
			runOnUiThread(new Runnable() {
				public void run() {
					if (Progress != null) {
						Progress.dismiss();
					}

				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Shows a non-cancellable dialog with a single Ok button. As in the other dialogs, the fonts
	 * are applied only after show, once the views exist.
	 */
	public void showErrorDialog(String msg) {
		AlertDialog alert = null;
		try {
			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
			alertDialogBuilder
			.setMessage(msg)
			.setTitle(context.getString(R.string.message))
			.setCancelable(false)
			.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					dialog.cancel();
				}
			});
			alert = alertDialogBuilder.create();
			alert.show();
			int titleId = appContext.getResources().getIdentifier("alertTitle", "id", "android");
			TextView title = (TextView) alert.findViewById(titleId);
			title.setTypeface(ApplicationReference.font1);

			TextView messageText = (TextView)alert.findViewById(android.R.id.message);
			messageText.setTypeface(ApplicationReference.font1);
		} catch (Exception e) 
		{
			e.printStackTrace();
			AppLog.logError(e.getLocalizedMessage());
		}
	}
	@Override
	public void submit() {
		try {
			String newMpin=newMpinEdit.getText().toString();
			String confMpin=confMpinEdit.getText().toString();


			if(newMpin.equals(""))
			{

				showMessage(9,context.getString(R.string.message), context.getString(R.string.mpin));
				postUiUpdate();
			}
			else if(newMpin.length()!=4)
			{

				showMessage(9,context.getString(R.string.message), context.getString(R.string.mpin));
				postUiUpdate();
			}
			else if(confMpin.equals(""))
			{

				showMessage(9,context.getString(R.string.message), context.getString(R.string.enterconfMpin));
				postUiUpdate();
			}
			else if(confMpin.length()!=4)
			{

				showMessage(9,context.getString(R.string.message), context.getString(R.string.enterconfMpin));
				postUiUpdate();
			}

			else if(newMpin.equalsIgnoreCase(confMpin))
			{


				if(isNetworkAvailable()){

					// The session flag is set before the request is sent, whatever the server
					// answers.
					ApplicationReference.sessionAval=true;
					ValueTransferBean requestParams = BaseActivity.requestParams();
					ServerCommunicator serviceRequest = new ServerCommunicator();
					serviceRequest.setExecutorToken("VALIDATE_MPIN");
					requestParams.set("SYSC_PM_REQ","0");


					requestParams.set("NEW_MPIN",newMpin);
					requestParams.set("CONF_MPIN",confMpin);

					// isError is read right after execute returns; on an error, the server's
					// message is shown and nothing is written locally.
					serviceRequest.execute(requestParams);

					if(serviceRequest.isError()){
						showMessage(9,"Error",serviceRequest.getErrorMessage());
						postUiUpdate();
					}else{
						// The PIN is stored locally before the progress dialog is dismissed.
						saveMpin();
						currentActivity.runOnUiThread(new Runnable() {
							public void run() {
								if (Progress != null) {
									Progress.dismiss();
								}

							}
						});
					}
				} else{
					showMessage(9,context.getString(R.string.message), context.getString(R.string.message6));
				}
			}

			else
			{

				showMessage(9,context.getString(R.string.message), context.getString(R.string.message2));
				postUiUpdate();

			}
		} catch (Exception e) {

			// Any exception here, including one from saveMpin's database calls, is reported as a
			// device access error.
			showMessage(9,"Error","Device Access Error");
			AppLog.logError(e.getLocalizedMessage());

		}
	}

	// Doubles single quotes so a value stays inside its SQL string literal
	private static String escapeSql(Object value){
		return String.valueOf(value).replace("'", "''");
	}

	/**
	 * Chooses between UPDATE and INSERT by checking whether a matching row exists. Both branches
	 * store the PIN and set USER_NEWOTP_FLG to '0'. The INSERT also blanks the registration time,
	 * access time and OTP columns. The PIN is read again from newMpinEdit, which submit has just
	 * validated. A null user id, mobile number or IMEI becomes the text "null" through
	 * String.valueOf and escapeSql.
	 */
	public void saveMpin(){
		pendingList.clear();
		dbHelper.openToWrite();
		// this user's own row, by id, mobile and IMEI as the UPDATE below matches it
		Cursor userRow = dbHelper.getsqLiteDatabase().rawQuery("SELECT USER_ID FROM LCODEPB_USERS WHERE USER_ID=? AND USER_MOBILE_NO=? AND USER_IMEI_NO=?",
				new String[] { String.valueOf(ApplicationReference.userId), String.valueOf(ApplicationReference.MOBILE_NUMBER), String.valueOf(ApplicationReference.IMEI_NO) });
		// Any count above zero takes the UPDATE branch, and if several rows share these three
		// keys, the UPDATE changes every one of them.
		boolean userStored = userRow.getCount() > 0;
		userRow.close();
		userValues.clear();
		if(userStored){  
			userRows=dbHelper.executeSelect("UPDATE LCODEPB_USERS SET USER_NEWOTP_FLG = '0',USER_MOBILE_PIN='"+escapeSql(newMpinEdit.getText())+"' WHERE USER_ID='"+escapeSql(ApplicationReference.userId)+"' AND USER_MOBILE_NO='"+escapeSql(ApplicationReference.MOBILE_NUMBER)+"' AND USER_IMEI_NO='"+escapeSql(ApplicationReference.IMEI_NO)+"'");  
		} else{
			userRows=dbHelper.executeSelect("INSERT INTO LCODEPB_USERS(USER_ID,USER_MOBILE_NO,USER_IMEI_NO,USER_REGISTN_TIME,USER_LAST_ACCESS_TIME,USER_OTP,USER_MOBILE_PIN,USER_NEWOTP_FLG) VALUES('"+escapeSql(ApplicationReference.userId)+"','"+escapeSql(ApplicationReference.MOBILE_NUMBER)+"','"+escapeSql(ApplicationReference.IMEI_NO)+"','','','','"+escapeSql(newMpinEdit.getText())+"','0')");
		}
		dbHelper.close();
	}
	@Override
	public void onBackPressed() {
		AlertDialog alert = null;
		try {
			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
			alertDialogBuilder.setMessage(context.getString(R.string.message7))
			.setTitle(context.getString(R.string.message))
			.setCancelable(false)
			.setPositiveButton(appContext.getString(R.string.message16),
					new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					dialog.cancel();
					ApplicationReference.sessionAval = false;
					Intent in = new Intent(MpinScreen.this,LoginScreen.class);
					startActivity(in);
					finish();
				}
			});
			alertDialogBuilder.setNegativeButton(appContext.getString(R.string.message15),
					new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {

				}
			});

			alert = alertDialogBuilder.create();
			alert.show();
			int titleId = appContext.getResources().getIdentifier("alertTitle", "id", "android");
			TextView title = (TextView) alert.findViewById(titleId);
			title.setTypeface(ApplicationReference.font1);

			TextView messageText = (TextView)alert.findViewById(android.R.id.message);
			messageText.setTypeface(ApplicationReference.font1);

			Button positiveButton = alert.getButton(DialogInterface.BUTTON_POSITIVE);
			Button negativeButton = alert.getButton(DialogInterface.BUTTON_NEGATIVE);
			positiveButton.setTypeface(ApplicationReference.font1);
			negativeButton.setTypeface(ApplicationReference.font1);
		} catch (Exception e) {
			e.printStackTrace();
			AppLog.logError(e.getLocalizedMessage());
		}
	}


	@SuppressLint("NewApi")
	@Override
	public void onCreate(Bundle savedInstanceState)
	{ 
		try {
			super.onCreate(savedInstanceState);

			currentActivity=this;
			targetClass=null;
			getSupportActionBar().setDisplayOptions(getSupportActionBar().DISPLAY_SHOW_CUSTOM);  
			getSupportActionBar().setCustomView(R.layout.header_layout);

			//configuring log
			configureLogging();
			// logDir takes baseDir's value, and dataDir and baseDir are then set back to that same
			// path. The log file becomes that directory plus the separator plus "epassbk.log".
			// mkdirs creates any missing parent directories.
			ApplicationReference.logDir = ApplicationReference.baseDir;
			File dir = new File(ApplicationReference.logDir);

			if (!dir.exists()) {
				dir.mkdirs();
			}
			ApplicationReference.dataDir = ApplicationReference.logDir;
			ApplicationReference.baseDir = ApplicationReference.logDir;
			ApplicationReference.logFilePath = ApplicationReference.baseDir + File.separator
					+ "epassbk.log";

			setContentView(R.layout.mpin_main);
			context = getApplicationContext();


			dbHelper = new DBHandler(context);

			Button loginButton=(Button)findViewById(R.id.btnLogin);
			newMpinEdit=(EditText)findViewById(R.id.newMpin_edittext);


			confMpinEdit=(EditText)findViewById(R.id.confMpin_edittext);
			newMpinEdit.setTypeface(ApplicationReference.font1);
			confMpinEdit.setTypeface(ApplicationReference.font1);
			loginButton.setTypeface(ApplicationReference.font1);

			// Nothing is actually restored from the saved state; its presence is only logged.
			if (savedInstanceState != null)
			{
				AppLog.info("Restoring Values");
			}  
			loginButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v)
				{
					submit();
				}


			});
			getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

		} catch (Exception e) {
			// Any setup failure shows a fatal message with code "001" and logs the exception.
			showFatalMessage(9,"Error","001", true);
			AppLog.logError(e.getLocalizedMessage());
		}
	}
}
