package com.mobile.cbiepassbook;

import a.a.a.a.LoggerContext;
import a.a.a.a.e_2;
import a.a.a.a.a.d;
import a.a.a.a.d.a_2;
import a.a.a.b.FileAppender;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import passbook.client.core.request.RequestParams;
import passbook.client.core.service.ServiceRequest;
import passbook.client.core.session.AppSession;

import com.cyrefen.mobilebank.common.BaseActivity;
import com.cyrefen.mobilebank.database.DatabaseHelper;

import java.io.File;
import java.util.ArrayList;

import org.a.LoggerFactory;

public class MpinScreen extends BaseActivity{
	public Context context;
	Class  targetClass;
	public static Activity currentActivity;
	static ContentValues userValues=new ContentValues();
	DatabaseHelper database=null;
	ArrayList userRows;
	private DatabaseHelper dbHelper;
	EditText newMpinEdit;EditText confMpinEdit;
	private ArrayList pendingList=new ArrayList();

	/**
	 * Configuring log file details.
	 */

	private void configureLogging() {
		try {
			LoggerContext loggerContext = (LoggerContext) LoggerFactory.b();
			loggerContext.f();
			a_2 encoder = new a_2();
			encoder.a(loggerContext);
			encoder.a(AppSession.logPattern);
			encoder.k();
			FileAppender fileAppender = new FileAppender();
			fileAppender.a(loggerContext);
			fileAppender.a(AppSession.logFilePath);
			fileAppender.a(encoder);
			fileAppender.k();
			a_2 consoleEncoder = new a_2();
			consoleEncoder.a(loggerContext);
			consoleEncoder.a("[%thread] %msg%n");
			consoleEncoder.k();
			d consoleAppender = new d();
			consoleAppender.a(loggerContext);
			consoleAppender.a(consoleEncoder);
			consoleAppender.k();
			e_2 rootLogger = (e_2) LoggerFactory
					.a("ROOT");
			rootLogger.a(fileAppender);
			rootLogger.a(consoleAppender);
		} catch (Exception e) {
			ErrorReporter.logError(e.getLocalizedMessage());
		}
	}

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
			int dividerId = appContext.getResources().getIdentifier("alertTitle", "id", "android");
			TextView title = (TextView) alert.findViewById(dividerId);
			title.setTypeface(AppSession.typeface);

			TextView messageText = (TextView)alert.findViewById(android.R.id.message);
			messageText.setTypeface(AppSession.typeface);
		} catch (Exception e) 
		{
			e.printStackTrace();
			ErrorReporter.logError(e.getLocalizedMessage());
		}
	}
	@Override
	public void submit() {
		try {
			String newTpin=newMpinEdit.getText().toString();
			String confMpin=confMpinEdit.getText().toString();


			if(newTpin.equals(""))
			{

				showMessage(9,context.getString(R.string.message), context.getString(R.string.mpin));
				postUiUpdate();
			}
			else if(newTpin.length()!=4)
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

			else if(newTpin.equalsIgnoreCase(confMpin))
			{


				if(isNetworkAvailable()){

					AppSession.validatingMpin=true;
					RequestParams requestParams = new RequestParams();
					ServiceRequest serviceRequest=new ServiceRequest();
					serviceRequest.setServiceName("VALIDATE_MPIN");
					requestParams.put("SYSC_PM_REQ","0");


					requestParams.put("NEW_MPIN",newTpin);
					requestParams.put("CONF_MPIN",confMpin);

					serviceRequest.send(requestParams);

					if(serviceRequest.hasError()){
						showMessage(9,"Error",serviceRequest.getErrorMessage());
						postUiUpdate();
					}else{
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

			showMessage(9,"Error","Device Access Error");
			ErrorReporter.logError(e.getLocalizedMessage());

		}
	}

	// Doubles single quotes so a value stays inside its SQL string literal
	private static String escapeSql(Object value){
		return String.valueOf(value).replace("'", "''");
	}

	public void saveMpin(){
		pendingList.clear();
		dbHelper.open();
		userRows=dbHelper.runQuery("SELECT * FROM LCODEPB_USERS");
		userValues.clear();
		if(userRows.size()>0){  
			userRows=dbHelper.runQuery("UPDATE LCODEPB_USERS SET USER_NEWOTP_FLG = '0',USER_MOBILE_PIN='"+escapeSql(newMpinEdit.getText())+"' WHERE USER_ID='"+escapeSql(AppSession.userId)+"' AND USER_MOBILE_NO='"+escapeSql(AppSession.mobileNumber)+"' AND USER_IMEI_NO='"+escapeSql(AppSession.imeiNumber)+"'");  
		} else{
			userRows=dbHelper.runQuery("INSERT INTO LCODEPB_USERS(USER_ID,USER_MOBILE_NO,USER_IMEI_NO,USER_REGISTN_TIME,USER_LAST_ACCESS_TIME,USER_OTP,USER_MOBILE_PIN,USER_NEWOTP_FLG) VALUES('"+escapeSql(AppSession.userId)+"','"+escapeSql(AppSession.mobileNumber)+"','"+escapeSql(AppSession.imeiNumber)+"','','','','"+escapeSql(newMpinEdit.getText())+"','0')");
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
					AppSession.validatingMpin = false;
					Intent in = new Intent(MpinScreen.this,com.screen.Login.class);
					startActivity(in);
					finish();
				}
			});
			alertDialogBuilder.setNegativeButton(appContext.getString(R.string.message15),
					new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface arg0, int arg1) {

				}
			});

			alert = alertDialogBuilder.create();
			alert.show();
			int dividerId = appContext.getResources().getIdentifier("alertTitle", "id", "android");
			TextView title = (TextView) alert.findViewById(dividerId);
			title.setTypeface(AppSession.typeface);

			TextView messageText = (TextView)alert.findViewById(android.R.id.message);
			messageText.setTypeface(AppSession.typeface);

			Button b1 = alert.getButton(DialogInterface.BUTTON_POSITIVE);
			Button b2 = alert.getButton(DialogInterface.BUTTON_NEGATIVE);
			b1.setTypeface(AppSession.typeface);
			b2.setTypeface(AppSession.typeface);
		} catch (Exception e) {
			e.printStackTrace();
			ErrorReporter.logError(e.getLocalizedMessage());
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
			AppSession.appDirectory = AppSession.logDirectory;
			File dir = new File(AppSession.appDirectory);

			if (!dir.exists()) {
				dir.mkdirs();
			}
			AppSession.dataDirectory = AppSession.appDirectory;
			AppSession.logDirectory = AppSession.appDirectory;
			AppSession.logFilePath = AppSession.logDirectory + File.separator
					+ "epassbk.log";

			setContentView(R.layout.mpin_main);
			context = getApplicationContext();


			dbHelper = new DatabaseHelper(context);

			Button loginButton=(Button)findViewById(R.id.btnLogin);
			newMpinEdit=(EditText)findViewById(R.id.newMpin_edittext);


			confMpinEdit=(EditText)findViewById(R.id.confMpin_edittext);
			newMpinEdit.setTypeface(AppSession.typeface);
			confMpinEdit.setTypeface(AppSession.typeface);
			loginButton.setTypeface(AppSession.typeface);

			if (savedInstanceState != null)
			{
				ErrorReporter.logInfo("Restoring Values");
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
			showFatalMessage(9,"Error","001", true);
			ErrorReporter.logError(e.getLocalizedMessage());
		}
	}
}
