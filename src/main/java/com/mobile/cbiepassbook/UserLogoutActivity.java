package com.mobile.cbiepassbook;

import com.mobile.cbiepassbook.common.CommonActivity;

import org.json.simple.JSONObject;

/**
 * Shown once the customer has logged out.
 */
public class UserLogoutActivity extends CommonActivity {

	@Override
	public JSONObject process_submit(String method, JSONObject outgoing) {
		return outgoing;
	}

	@Override
	public void responsehandler(String method, JSONObject serverresponse) {
	}
}
