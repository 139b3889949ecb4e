package com.mobile.cbiepassbook;

import com.mobile.cbiepassbook.common.CommonActivity;

import org.json.simple.JSONObject;

/**
 * The screen a customer lands on after logging in.
 */
public class EbookHomeActivity extends CommonActivity {

	@Override
	public JSONObject process_submit(String method, JSONObject outgoing) {
		return outgoing;
	}

	@Override
	public void responsehandler(String method, JSONObject serverresponse) {
	}
}
