/*
 * Shows the list of alert messages for the signed-in customer. onCreate stores this instance in
 * static fields and requests the "ALERTS" service through the inherited submitForm. For that
 * token, process_submit adds the customer id and mobile number to the request map. responsehandler
 * either shows the error or hands the reply to populateAlerts on the UI thread. populateAlerts
 * refills the shared ApplicationReference.alertListArray and binds it to the list view, or shows a
 * closing alert when the list is empty.
 */
package com.mobile.cbiepassbook;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.WindowManager;
import android.widget.ListView;

import com.mobile.cbiepassbook.common.CommonActivity;

import java.util.HashMap;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

public class AlertActivity extends CommonActivity {

	public static Activity activity;
	public static Context appContext;
	public Context context;

	public void populateAlerts(final JSONObject data) {

		if (data.containsKey("ALERTDTLS")) {

			// The shared list is cleared only when the reply has ALERTDTLS. Otherwise, earlier
			// entries stay and are shown again by the size check below.
			ApplicationReference.alertListArray.clear();

			final JSONArray recordSet = (JSONArray) data.get("ALERTDTLS");

			if (recordSet != null && recordSet.size() > 0) {

				for (final Object record : recordSet) {

					final JSONObject map = (JSONObject) record;
					final HashMap<String, String> alert = new HashMap<String, String>();
					// Records without MNOT_MSG are dropped, so the list can be shorter than the
					// record set; each kept alert is a one-key map.
					if (map.containsKey("MNOT_MSG")) {

						alert.put("MNOT_MSG", map.get("MNOT_MSG").toString());
						ApplicationReference.alertListArray.add(alert);

					}

				}

			}

		}

		if (ApplicationReference.alertListArray.size() > 0) {
			final ListView alertList = (ListView) this.findViewById(R.id.alertListView);
			// The adapter is built with the static activity, which onCreate sets to this instance
			// before the request is made.
			final AlertAdaptor adapter = new AlertAdaptor(AlertActivity.activity, ApplicationReference.alertListArray);
			alertList.setAdapter(adapter);
		} else {
			// Also reached when ALERTDTLS is missing and the shared list was already empty, or
			// when no record had a message.
			showAlertBoxClose("No Alerts Found");
		}
	}

	public void requestAlerts(final String executorToken) {
		if (executorToken.equalsIgnoreCase("ALERTS")) {
			this.submitForm(executorToken);
		}
	}

	@Override
	public JSONObject process_submit(final String serviceExecutorToken, JSONObject paramMap) {
		if (serviceExecutorToken.equals("ALERTS")) {
			paramMap.put("EXECUTOR_TOKEN", serviceExecutorToken);
			paramMap.put("CUSTOMER_ID", ApplicationReference.userId);
			paramMap.put("MOBILE_NUMBER", ApplicationReference.MOBILE_NUMBER);


		}
		return paramMap;
	}

	@Override
	public void responsehandler(String executorToken, JSONObject data) {
		if (executorToken.equalsIgnoreCase("ALERTS")) {
			if (this.isError()) {
				this.showAlertBox(this.getErrorMessage());
			} else {
				// populateAlerts touches views, so it is posted to the UI thread, with data
				// captured by the Runnable.
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						populateAlerts(data);
					}
				});
			}
		}
	}


	@Override
	public void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);
			// The static activity must be set before requestAlerts, because responsehandler uses it.
			AlertActivity.activity = this;
			AlertActivity.appContext = this;
			this.context = this;
			this.requestAlerts("ALERTS");
			ApplicationReference._AlertMessage = "1";
			this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		} catch (Exception ex) {
		}
	}


}
