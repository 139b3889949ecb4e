package com.mobile.cbiepassbook;

import android.app.ActionBar;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.TextView;

import com.cyrefen.mobilebank.base.BaseActivity;
import app.core.service.session.AppSession;
import app.core.service.params.RequestParams;
import app.core.service.request.ServiceRequest;

/**
 * Screen where the user enters the OTP and either submits it or asks for a new one. The server
 * method sent depends on otpMode.
 */
public class OtpScreen extends BaseActivity {

	String otpMode="";
	TextView otpField;
	
	/**
	 * Posts ShowOtpErrorTask to the UI thread after a failed validation. Any exception while
	 * posting is only printed, so the screen stays as it is.
	 */
	public void runOnUiUpdate() {
		try {
			runOnUiThread(new ShowOtpErrorTask(OtpScreen.this));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Sends VALIDATE_INFO with the typed OTP. Every path ends in an alert, except a successful
	 * call in mode "1", which opens MpinScreen.
	 */
	@Override
	public void onSubmit() {
		try {
			boolean networkStatus = isNetworkAvailable();
			if (networkStatus) {
				AppLog.info("Validating OTP...");
				// Marked active before the call, so the flag stays set even when the service
				// reports an error.
				AppSession.sessionActive = true;
				
				RequestParams params = new RequestParams();
				ServiceRequest serviceReq = new ServiceRequest();
				serviceReq.setServiceName("VALIDATE_INFO");
				
				//Add Request Params
				params.put("SYSC_PM_REQ","0");
				params.put("USER_OTP", otpField.getText().toString());
				
				// Only "1" means submit. Any other value, including the initial empty string,
				// sends REGEN.
				if (otpMode.equalsIgnoreCase("1")) {
					params.put("METHOD_NAME","SUB");
				} else {
					params.put("METHOD_NAME","REGEN");
				}
				
				serviceReq.execute(params);
				
				//Check Service Error.
				if (serviceReq.hasError()) {
					showAlert(9,"Error",serviceReq.getErrorMessage());
					// Runs after the alert here and in the catch block, but not after a successful
					// call.
					runOnUiUpdate();
					return;
				} else {
					if (otpMode.equalsIgnoreCase("1")) {
						Intent navObj = new Intent(OtpScreen.this,MpinScreen.class);
						startActivity(navObj);
						// finish() removes this screen, so Back from MpinScreen does not return to
						// the OTP entry.
						finish();
						return;
					} 
					else {
						// In regenerate mode the user stays here to type the new OTP.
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
		
		otpField.setTypeface(AppSession.appTypeface);
		regenerateBtn.setTypeface(AppSession.appTypeface);
		submitBtn.setTypeface(AppSession.appTypeface);
		
		//OnClick of Submit Button
		submitBtn.setOnClickListener(new OtpSubmitListener(this));
		
		//Initializing button handler for regenerate
		regenerateBtn.setOnClickListener(new OtpRegenerateListener(this));
	}
}
