/*
 * Runs the screen where a user sets a new four-digit MPIN and confirms it. onCreate prepares the
 * log directory, binds the two PIN fields and wires the back and submit buttons to small listener
 * classes. submitMpin checks both entries locally, sends a VALIDATE_MPIN request, and only when
 * the server reports no error stores the new PIN in the local users table through updateMpin.
 * Every failure path ends in resetState, which clears both fields on the UI thread; success
 * instead shows a confirmation alert.
 */
package com.mobile.cbiepassbook;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.mobile.cbiepassbook.common.ValueTransferBean;
import com.mobile.cbiepassbook.common.ServerCommunicator;
import com.cyrefen.mobilebank.base.BaseActivity;
import com.cyrefen.mobilebank.base.SecurityChecker;
import com.mobile.cbiepassbook.db.DBHandler;

import java.io.File;
import java.util.ArrayList;

public class ChangeMpin extends BaseActivity {
	private DBHandler dbHelper;
	private ArrayList pendingList = new ArrayList();
	
	EditText newMpin;
	EditText confMpin;
	/**
	 * Set to the current instance in onCreate; submitMpin uses it to post the success runnable to
	 * the UI thread.
	 */
	public static Activity activity = null;
	DBHandler dbSession = null;
	
	Class screenClass = null;
	public Context appContext = null;
	/**
	 * Widget updates are posted with runOnUiThread, so callers on any thread can reset the form.
	 */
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
		        AlertDialog dialog = alert.create();
		        // The dialog must be shown before its views are looked up, because findViewById on
		        // the dialog finds nothing until its content exists.
		        dialog.show();
		        // The title view id is resolved at runtime from the android package by name; if it
		        // is not found, the null result fails on setTypeface and is caught below.
		        TextView alertTitle = (TextView) dialog.findViewById(context.getResources().getIdentifier("alertTitle", "id", "android"));
		        TextView messageText = (TextView) dialog.findViewById(android.R.id.message);
		        alertTitle.setTypeface(ApplicationReference.font1);
		        messageText.setTypeface(ApplicationReference.font1);
		        
		} catch (Exception e) {
			e.printStackTrace();
			 AppLog.logError(e.getLocalizedMessage());
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs the security check on every return to the screen, not just on first creation.
		SecurityChecker.check(this);
	}

	@Override
	public void onBackPressed() {
	
		Intent intent = new Intent(appContext, MainScreen.class);
		startActivity(intent);
		// Finishing after starting MainScreen removes this screen, so back from MainScreen does
		// not return here.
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
	          ApplicationReference.logDir = ApplicationReference.baseDir;
				File f;
				f = new File(ApplicationReference.logDir);
				// mkdirs also creates any missing parent directories.
				if(!f.exists())
					f.mkdirs();
				
				ApplicationReference.dataDir = ApplicationReference.logDir;
				ApplicationReference.baseDir = ApplicationReference.logDir;
				ApplicationReference.logFilePath = ApplicationReference.baseDir + File.separator + "epassbk.log";

			setContentView(R.layout.change_mpin);
			appContext = getApplicationContext();
		
			dbHelper = new DBHandler(appContext);
		
			Button login = (Button) findViewById(R.id.btnLogin);
			TextView title = (TextView) findViewById(R.id.title);
			
			newMpin = (EditText) findViewById(R.id.newMpin_edittext);
			confMpin = (EditText) findViewById(R.id.confMpin_edittext); 
		
			newMpin.setTypeface(ApplicationReference.font1);
			confMpin.setTypeface(ApplicationReference.font1);
			login.setTypeface(ApplicationReference.font1);
			title.setTypeface(ApplicationReference.font1);

			if (savedInstanceState != null) {

 				AppLog.info("Restoring Values");

			}

			ImageView gobackbtn = (ImageView) findViewById(R.id.gobackbtn);
			gobackbtn.setOnClickListener(new BackClickListener(this));

			login.setOnClickListener(new SubmitClickListener(this));

			getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN); 
		} catch (Exception e) {
			showMessage(9, "Error", "001", true);
			AppLog.logError(e.getLocalizedMessage());
			
		}
	}

	@Override
	public void submitMpin(){
		try {
			
			String  mPin=newMpin.getText().toString();
			String  conmPin=confMpin.getText().toString();
		
				// Checks run in order and stop at the first failure: for example "123" fails the
				// length rule with the mpin message before the confirmation field is looked at.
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
			
				// Reached only when both entries are four characters; "1234" against "1243" shows
				// message2 and clears both fields.
				if (mPin.equalsIgnoreCase(conmPin)) {
					if (checkNetwork()) {
						 ApplicationReference.sessionAval=true;
							// The request parameters come from the shared base activity; the new
							// PIN is sent together with its confirmation.
							ValueTransferBean params = BaseActivity.requestParams();
							ServerCommunicator request = new ServerCommunicator();

							request.setExecutorToken("VALIDATE_MPIN");

							params.set("SYSC_PM_REQ", "0");
							params.set("NEW_MPIN", mPin);
							params.set("CONF_MPIN", conmPin);
							
							request.execute(params);
						
                        // The error state is read right after execute returns, and the local table
                        // is changed only when no error is reported.
                        if (request.isError()) {
                         	
							showMessage(9,"Error",request.getErrorMessage());
							this.resetState();
                        }  
						else {
						// Updates the stored PIN before the success alert, so the local row
						// already holds the new value when the user sees it.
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
			// Any exception during validation or sending shows a generic message and still resets
			// the form.
			showMessage(9, "Error", "Device Access Error");
			AppLog.logError(e.getLocalizedMessage());
			this.resetState();
			
		}
	}
	
	/*
	 * ========================= Update details in database
	 * ==================================================================
	 */
	public void updateMpin() {

		pendingList.clear();		
			// The row is matched on user id, mobile number and IMEI together, so a row differing
			// in any of these is not changed.
			dbHelper.openToWrite();
			
				// The PIN is read again from the field here, so this must run before the fields
				// are cleared by the success runnable.
				rows = dbHelper.executeSelect("UPDATE LCODEPB_USERS"    	
						+" SET USER_MOBILE_PIN = '" + quote(newMpin.getText())+ "'"
										+" WHERE USER_ID = '" + quote(ApplicationReference.userId)+ "'"
							        	+" AND USER_MOBILE_NO = '" + quote(ApplicationReference.MOBILE_NUMBER)+ "'"
							        	+" AND USER_IMEI_NO = '" + quote(ApplicationReference.IMEI_NO)+ "'");
				rows.clear();

			dbHelper.close();
		
}

	// escapes single quotes so a value cannot break out of its SQL string literal
	private static String quote(Object value) {
		return String.valueOf(value).replace("'", "''");
	}

	ArrayList rows;

	/** Puts the form back for another try: progress closed, both PIN fields cleared. */
	static class ResetStateRunnable implements Runnable {
		private final ChangeMpin screen;

		ResetStateRunnable(ChangeMpin screen) {
			this.screen = screen;
		}

		public void run() {
			// Progress may never have been created, hence the null check before dismissing.
			if (screen.Progress != null) {
				screen.Progress.dismiss();
			}
			screen.newMpin.setText("");
			screen.confMpin.setText("");
		}
	}

	/**
	 * Success path: same clearing as a reset, followed by the confirmation alert.
	 */
	static class MpinChangedRunnable implements Runnable {
		private final ChangeMpin screen;

		MpinChangedRunnable(ChangeMpin screen) {
			this.screen = screen;
		}

		public void run() {
			if (screen.Progress != null) {
				screen.Progress.dismiss();
			}
			screen.newMpin.setText("");
			screen.confMpin.setText("");
			screen.showAlert(screen.context.getString(R.string.mpin_changed));
		}
	}

	static class AlertOkListener implements DialogInterface.OnClickListener {
		AlertOkListener(ChangeMpin screen) {
		}

		/**
		 * Only closes the dialog; the user stays on this screen.
		 */
		public void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();
		}
	}

	static class BackClickListener implements View.OnClickListener {
		private final ChangeMpin screen;

		BackClickListener(ChangeMpin screen) {
			this.screen = screen;
		}

		public void onClick(View v) {
			// Gives the on-screen back icon the same navigation as the hardware back key.
			screen.onBackPressed();
		}
	}

	static class SubmitClickListener implements View.OnClickListener {
		private final ChangeMpin screen;

		SubmitClickListener(ChangeMpin screen) {
			this.screen = screen;
		}

		public void onClick(View v) {
			// Starts the full validation and submit sequence each time the button is pressed.
			screen.submitMpin();
		}
	}
}
