/*
 * Reads the system default HTTP proxy from ConnectivityManager. When that proxy has a non-empty
 * host, it writes a "reason" asking the user to disable it into the JSONObject given to the
 * constructor. The same object is returned whether or not a proxy is set, and an exception leaves
 * it unchanged.
 */
package com.jalnolin.shield.proxycheck;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.ProxyInfo;

import com.jalnolin.shield.ShieldApplication;

import org.json.JSONObject;

public class ProxyDetector {

	public final Activity activity;
	public final JSONObject result;

	public ProxyDetector(JSONObject json, Activity activity) {
		JSONObject result = new JSONObject();
		this.result = json;
		this.activity = activity;
	}


	public final JSONObject isProxyOn() {

		try {

			ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
			ProxyInfo prx = cm.getDefaultProxy();
			String proxyAddress = null;
			String proxyPort = null;

			// With no proxy, both strings stay null and the test below fails. Once set, the port
			// string is never empty, because String.valueOf of an int always has digits, so the
			// host alone decides the outcome.
			if (prx != null) {
				proxyAddress = prx.getHost();
				proxyPort = String.valueOf(prx.getPort());
			}

			if ((proxyAddress != null && !proxyAddress.isEmpty()) && (proxyPort != null && !proxyPort.isEmpty())) {
				Activity currentActivity = ShieldApplication.currentActivity;
				result.put("reason", "Please disable the proxy settings");
				return result;
			}

		} catch (Exception e1) {

		}
		return result;
	}

}
