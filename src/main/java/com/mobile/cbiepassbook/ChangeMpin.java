package com.mobile.cbiepassbook;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import banking.core.common.params.RequestParams;
import banking.core.common.service.ServiceRequest;
import banking.core.common.session.AppSession;
import com.cyrefen.mobilebank.base.BaseActivity;
import com.cyrefen.mobilebank.base.SecurityChecker;
import com.cyrefen.mobilebank.db.DatabaseHelper;

import java.io.File;
import java.util.ArrayList;

public class ChangeMpin extends BaseActivity {
	private DatabaseHelper dbHelper;
	private ArrayList pendingList = new ArrayList();
	
	EditText newMpin;
	EditText confMpin;
	public static Activity activity = null;
	DatabaseHelper dbSession = null;
	
	Class screenClass = null;
	public Context appContext = null;
	public void resetState() {
		try {
			runOnUiThread(new ResetStateRunnable(this));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void showAlert(String msg) {
		try {
			 AlertDialog.Builder alert = new AlertDialog.Builder(this);  
		        alert.setMessage(msg).setTitle(context.getString(R.string.message)).setCancelable(false)
		            .setPositiveButton("Ok", new AlertOkListener(this));
		        AlertDialog al = alert.create();
		        al.show();
		        TextView alertTitle = (TextView) al.findViewById(context.getResources().getIdentifier("alertTitle", "id", "android"));
		        TextView Msgtv = (TextView) al.findViewById(android.R.id.message);
		        alertTitle.setTypeface(AppSession.typeface);
		        Msgtv.setTypeface(AppSession.typeface);
		        
		} catch (Exception e) {
			e.printStackTrace();
			 ErrorReporter.logError(e.getLocalizedMessage());
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		SecurityChecker.checkSecurity(this);
	}

	@Override
	public void onBackPressed() {
	
		Intent intent = new Intent(appContext, MainScreen.class);
		startActivity(intent);
		finish();
	}

	@Override
	@SuppressLint("NewApi")
	public void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);
			activity = this;
			screenClass = null;
			
			 getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
             getSupportActionBar().setCustomView(R.layout.header_layout);
			
	          // make sure the storage directory exists and point the log file into it
	          AppSession.tempDir = AppSession.baseDir;
				File f;
				f = new File(AppSession.tempDir);
				if(!f.exists())
					f.mkdirs();
				
				AppSession.previousDir = AppSession.tempDir;
				AppSession.baseDir = AppSession.tempDir;
				AppSession.logFilePath = new StringBuilder(String.valueOf(AppSession.baseDir)).append(File.separator).append("epassbk.log").toString();

			setContentView(R.layout.change_mpin);
			appContext = getApplicationContext();
		
			dbHelper = new DatabaseHelper(appContext);
		
			Button login = (Button) findViewById(R.id.btnLogin);
			TextView title = (TextView) findViewById(R.id.title);
			
			newMpin = (EditText) findViewById(R.id.newMpin_edittext);
			confMpin = (EditText) findViewById(R.id.confMpin_edittext); 
		
			newMpin.setTypeface(AppSession.typeface);
			confMpin.setTypeface(AppSession.typeface);
			login.setTypeface(AppSession.typeface);
			title.setTypeface(AppSession.typeface);

			if (savedInstanceState != null) {

 				ErrorReporter.logInfo("Restoring Values");

			}

			ImageView gobackbtn = (ImageView) findViewById(R.id.gobackbtn);
			gobackbtn.setOnClickListener(new BackClickListener(this));

			login.setOnClickListener(new SubmitClickListener(this));

			getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN); 
		} catch (Exception e) {
			showMessage(9, "Error", "001", true);
			ErrorReporter.logError(e.getLocalizedMessage());
			
		}
	}

	@Override
	public void submitMpin(){
		try {
			
			String  mPin=newMpin.getText().toString();
			String  conmPin=confMpin.getText().toString();
		
				if (mPin.equals("")) {
					
					showMessage(9, context.getString(R.string.message), context.getString(R.string.mpin));
					this.resetState();
				} 
				
				else if (mPin.length() != 4) {
				
					showMessage(9, context.getString(R.string.message), context.getString(R.string.mpin));
					this.resetState();
				}			 
				else if (conmPin.equals("")) {
				
					showMessage(9, context.getString(R.string.message), context.getString(R.string.enterconfMpin));
					this.resetState();
				}
				else if (conmPin.length() != 4) {
				
					showMessage(9, context.getString(R.string.message), context.getString(R.string.enterconfMpin));
					this.resetState();
				}
				
				else {
			
				if (mPin.equalsIgnoreCase(conmPin)) {
					if (checkNetwork()) {
						 AppSession.flagMpinChange=true;
							RequestParams params = new RequestParams();
							ServiceRequest request = new ServiceRequest();

							request.setCommand("VALIDATE_MPIN");

							params.put("SYSC_PM_REQ", "0");
							params.put("NEW_MPIN", mPin);
							params.put("CONF_MPIN", conmPin);
							
							request.send(params);
						
                        if (request.hasError()) {
                         	
							showMessage(9,"Error",request.getErrorMessage());
							this.resetState();
                        }  
						else {
						updateMpin();
							activity.runOnUiThread(new MpinChangedRunnable(this));
						
						}
					} else {
						
						showMessage(9, context.getString(R.string.message), context.getString(R.string.message1));
						this.resetState();
					}
				} else {
									
					showMessage(9, context.getString(R.string.message), context.getString(R.string.message2));
					this.resetState();
				}
			}
			
		} catch (Exception e) {
			showMessage(9, "Error", "Device Access Error");
			ErrorReporter.logError(e.getLocalizedMessage());
			this.resetState();
			
		}
	}
	
	/*
	 * ========================= Update details in database
	 * ==================================================================
	 */
	public void updateMpin() {

		pendingList.clear();		
			dbHelper.open();
			
				rows = dbHelper.query("UPDATE LCODEPB_USERS"    	
						+" SET USER_MOBILE_PIN = '" + quote(newMpin.getText())+ "'"
										+" WHERE USER_ID = '" + quote(AppSession.userId)+ "'"
							        	+" AND USER_MOBILE_NO = '" + quote(AppSession.mobileNo)+ "'"
							        	+" AND USER_IMEI_NO = '" + quote(AppSession.imeiNo)+ "'");
				rows.clear();

			dbHelper.close();
		
}

	// escapes single quotes so a value cannot break out of its SQL string literal
	private static String quote(Object value) {
		return String.valueOf(value).replace("'", "''");
	}

	ArrayList rows;

}
