package com.mobile.cbiepassbook;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.widget.ListView;

import com.jalnolin.ViewIds;
import com.jalnolin.AlertListAdapter;
import com.jalnolin.AlertList;
import com.jalnolin.BaseAppActivity;
import com.jalnolin.AppSession;
import com.jalnolin.ParamMap;

import java.util.HashMap;

/**
 * This screen requests "ALERTS" when it is created and lists the MNOT_MSG text of each returned
 * alert.
 */
public class AlertActivity extends BaseAppActivity {

	public static Activity activity;
	public static Context appContext;
	public Context context2;

	public void populateAlerts(final ParamMap data) {

		// The session list is cleared only when the response carries ALERTDTLS. Without that key,
		// previously stored alerts are shown again.
		if (data.containsKey((Object) "ALERTDTLS")) {

			AppSession.alertMessages.clear();

			final AlertList recordSet = (AlertList) data.get((Object) "ALERTDTLS");

			if (recordSet != null && recordSet.size() > 0) {

				for (final Object record : recordSet) {

					final ParamMap map = (ParamMap) record;
					final HashMap<String, String> lesson = new HashMap<String, String>();
					// Records without MNOT_MSG are skipped and add no row.
					if (map.containsKey((Object) "MNOT_MSG")) {

						lesson.put("MNOT_MSG", map.get((Object) "MNOT_MSG").toString());
						AppSession.alertMessages.add(lesson);

					}

				}

			}

		}

		// An empty list shows "No Alerts Found" instead of the list view.
		if (AppSession.alertMessages.size() > 0) {
			final ListView alertList = (ListView) this.findViewById(ViewIds.alertListView);
			final AlertListAdapter adapter = new AlertListAdapter(AlertActivity.activity, AppSession.alertMessages);
			alertList.setAdapter(adapter);
		} else {
			showAlertAndFinish("No Alerts Found");
		}
	}

	public void requestAlerts(final String executorToken) {
		if (executorToken.equalsIgnoreCase("ALERTS")) {
			this.startServiceCall(executorToken);
		}
	}

	@Override
	public ParamMap buildRequestMap(final String serviceExecutorToken, ParamMap paramMap) {
		if (serviceExecutorToken.equals("ALERTS")) {
			paramMap.put("EXECUTOR_TOKEN", serviceExecutorToken);
			paramMap.put("CUSTOMER_ID", AppSession.customerId);
			paramMap.put("MOBILE_NUMBER", AppSession.mobileNumber);


		}
		return paramMap;
	}

	@Override
	public void onResponse(String executorToken, ParamMap data) {
		if (executorToken.equalsIgnoreCase("ALERTS")) {
			if (this.hasMessage()) {
				this.showAlert(this.getMessage());
			} else {
				// Populating views is posted to the UI thread through the static activity, which
				// onCreate sets before the request goes out.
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
			// The static activity must be set before requestAlerts, because onResponse uses it.
			AlertActivity.activity = this;
			AlertActivity.appContext = (Context) this;
			this.context2 = this;
			this.requestAlerts("ALERTS");
			AppSession.screenCode = "1";
			this.getWindow().setSoftInputMode(2);
		} catch (Exception ex) {
		}
	}


}
