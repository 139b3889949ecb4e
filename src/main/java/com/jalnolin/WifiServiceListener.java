package com.jalnolin;

/**
 * Told by SettingsWifiReceiver when the device joins an insecure Wi-Fi network.
 */
public interface WifiServiceListener {
	/**
	 * A Boolean, so it may arrive as null as well as true or false.
	 */
	void onWifiServiceEvent(Boolean insecureWifi);
}
