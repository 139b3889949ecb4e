package com.mobile.cbiepassbook.common;

import android.net.ConnectivityManager;

/**
 * Holds the ConnectivityManager that ConnectedTask and FragConnectedTask fetch on first use.
 */
public class NetworkUtil {
	/**
	 * Null until ConnectedTask or FragConnectedTask first fetches it, then shared process-wide.
	 */
	public static ConnectivityManager cm;
}
