package com.mobile.cbiepassbook;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.mobile.cbiepassbook.common.CommonActivity;
import com.mobile.cbiepassbook.common.ListViewInterface;

import org.json.simple.JSONObject;

import java.util.Calendar;

/**
 * Shown once the customer has logged out: asks for a rating (ApplyRating), keeps the choice as
 * RATE = "choice@@@week of the year" (read by CommonActivity.logOutAlertBox), opens the store or
 * the feedback screen as chosen, and closes (it is the only screen left after logout).
 */
public class UserLogoutActivity extends CommonActivity implements ListViewInterface {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Shown only on a fresh start. After recreation the fragment manager restores the dialog,
		// so it is not shown twice.
		if (savedInstanceState == null)
			new ApplyRating().show(getFragmentManager(), "");
	}

	@Override
	public void makeServerCall(String serviceName, String response) {
		if (serviceName.equalsIgnoreCase("RATING")) {
			// Stored as "choice@@@week", so PLAYSTORE chosen in week 45 is kept as
			// "PLAYSTORE@@@45". It is stored before any screen opens.
			CommonActivity.setRatingReg(this, response + "@@@" + Calendar.getInstance().get(Calendar.WEEK_OF_YEAR));
			if (response.equalsIgnoreCase("PLAYSTORE")) {
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(ApplicationReference.storeURL)));
			} else if (response.equalsIgnoreCase("FEEDBACK")) {
				startActivity(new Intent(this, Feedback.class));
			}
			// Finishes after every RATING choice, including one that opens nothing.
			finish();
		}
	}

	@Override
	public JSONObject process_submit(String method, JSONObject outgoing) {
		return outgoing;
	}

	/**
	 * No server calls start from this screen.
	 */
	@Override
	public void responsehandler(String method, JSONObject serverresponse) {
	}
}
