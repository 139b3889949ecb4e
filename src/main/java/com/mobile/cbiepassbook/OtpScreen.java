/*
 * Drives the one-time-code step, with submit and regenerate sharing one path that sends the
 * entered code under VALIDATE_INFO. Each click handler writes otpMode and then calls onSubmit,
 * which reads that shared field to choose SUB_METHOD SUB or REGEN. On a failed call the server's
 * message is shown and a UI-thread task closes the progress dialog and clears the field. A
 * successful submit opens MpinScreen and closes this screen, while a successful regenerate only
 * shows a notice.
 */
package com.mobile.cbiepassbook;

import android.app.ActionBar;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.cyrefen.mobilebank.base.BaseActivity;
import com.mobile.cbiepassbook.common.ValueTransferBean;
import com.mobile.cbiepassbook.common.ServerCommunicator;

public class OtpScreen extends BaseActivity {

	/**
	 * Empty until a button is pressed; the submit listener sets "1" and regenerate sets "0", and
	 * any value other than "1" takes the regenerate branch.
	 */
	String otpMode="";
	TextView otpField;
	
	public void runOnUiUpdate() {
		try {
			// runOnUiThread runs the task at once when already on the UI thread and queues it
			// otherwise, so callers on any thread can use this.
			runOnUiThread(new ShowOtpErrorTask(OtpScreen.this));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void onSubmit() {
		try {
			boolean networkStatus = isNetworkAvailable();
			if (networkStatus) {
				AppLog.info("Validating OTP...");
				ApplicationReference.sessionAval = true;
				
				ValueTransferBean params = BaseActivity.requestParams();
				ServerCommunicator serviceReq = new ServerCommunicator();
				serviceReq.setExecutorToken("VALIDATE_INFO");
				
				//Add Request Params
				params.set("SYSC_PM_REQ","0");
				// The field text is sent as typed; no length or empty check is made here.
				params.set("USER_OTP", otpField.getText().toString());
				
				if (otpMode.equalsIgnoreCase("1")) {
					params.set("SUB_METHOD","SUB");
				} else {
					params.set("SUB_METHOD","REGEN");
				}
				
				serviceReq.execute(params);
				
				//Check Service Error.
				if (serviceReq.isError()) {
					showAlert(9,"Error",serviceReq.getErrorMessage());
					// Only the service-error and exception paths clear the field; the no-network
					// and regenerate-success paths keep the typed code.
					runOnUiUpdate();
					return;
				} else {
					if (otpMode.equalsIgnoreCase("1")) {
						Intent navObj = new Intent(OtpScreen.this,MpinScreen.class);
						startActivity(navObj);
						// finish drops this screen from the back stack, so Back from MpinScreen
						// does not return here.
						finish();
						return;
					} 
					else {
						showAlert(9,appContext.getString(R.string.message),appContext.getString(R.string.message10));
						return;
					}
				}   
			} else {
				showAlert(9,appContext.getString(R.string.message),appContext.getString(R.string.message6));
				return;
			}
		} catch (Exception e) {
			showAlert(9,"Error","Device Access Error");
			AppLog.error(e.getLocalizedMessage());
			runOnUiUpdate();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM); 
	    getSupportActionBar().setCustomView(R.layout.header_layout);
		setContentView(R.layout.otp_main);
		
		Button submitBtn = (Button) findViewById(R.id.btnSubmit);
		Button regenerateBtn = (Button) findViewById(R.id.btnRegenerate);
		otpField = (TextView) findViewById(R.id.txtotp);
		
		otpField.setTypeface(ApplicationReference.font1);
		regenerateBtn.setTypeface(ApplicationReference.font1);
		submitBtn.setTypeface(ApplicationReference.font1);
		
		//OnClick of Submit Button
		submitBtn.setOnClickListener(new OtpSubmitListener(this));
		
		//Initializing button handler for regenerate
		regenerateBtn.setOnClickListener(new OtpRegenerateListener(this));
	}

	/** Puts the screen back for another try: progress closed, OTP field cleared. */
	static class ShowOtpErrorTask implements Runnable {
		private final OtpScreen screen;

		ShowOtpErrorTask(OtpScreen screen) {
			this.screen = screen;
		}

		public void run() {
			// Guarded because Progress can be null here; the field is cleared either way.
			if (screen.Progress != null) {
				screen.Progress.dismiss();
			}
			screen.otpField.setText("");
		}
	}

	static class OtpSubmitListener implements View.OnClickListener {
		private final OtpScreen screen;

		OtpSubmitListener(OtpScreen screen) {
			this.screen = screen;
		}

		public void onClick(View v) {
			screen.otpMode = "1";
			screen.onSubmit();
		}
	}

	static class OtpRegenerateListener implements View.OnClickListener {
		private final OtpScreen screen;

		OtpRegenerateListener(OtpScreen screen) {
			this.screen = screen;
		}

		public void onClick(View v) {
			screen.otpMode = "0";
			screen.onSubmit();
		}
	}
}
