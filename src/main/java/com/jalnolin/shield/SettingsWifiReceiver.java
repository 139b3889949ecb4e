/*
 * Connectivity receiver that flags an insecure Wi-Fi network. A mobile connection clears the saved
 * SSID and the error flag. On Wi-Fi, and only with fine-location permission, it finds the scan
 * result whose SSID matches the connected network and treats WPA2 or SAE in its capabilities as
 * secure. An insecure network sets ShieldApplication's state and notifies wifiListener once for
 * that network. Exceptions are swallowed, leaving the state as it was.
 */
package com.jalnolin.shield;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import androidx.core.content.ContextCompat;
import com.jalnolin.WifiServiceListener;

import java.util.List;

public class SettingsWifiReceiver extends BroadcastReceiver {
	/**
	 * Static, and set by ShieldApplication.startSecurityServices before the receiver is
	 * registered.
	 */
	public static WifiServiceListener wifiListener;
	public List scanResults;
	public WifiManager wifiManager;

	public SettingsWifiReceiver() {}

	/**
	 * The context argument is not stored.
	 */
	public SettingsWifiReceiver(Context context) {}

	@Override
	public final void onReceive(Context context, Intent intent) {
		try{
			ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
			if (activeNetwork != null && activeNetwork.isConnectedOrConnecting()) {
				int networkType = activeNetwork.getType();
				if (networkType == ConnectivityManager.TYPE_MOBILE) {
					ShieldApplication.setSsid("");
					ShieldApplication.setWifiError(false);
				} else if (networkType == ConnectivityManager.TYPE_WIFI) {
					// Fetched on the first Wi-Fi broadcast and reused after that.
					if(wifiManager==null) wifiManager  =  (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
					if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
						scanResults = wifiManager.getScanResults();
						WifiInfo wifiInfo = wifiManager.getConnectionInfo();
						if(scanResults!=null && scanResults.size()>0){
							for (ScanResult result : (Iterable<ScanResult>)scanResults) {
								// getSSID wraps the name in quotes; they are stripped so it can be
								// compared with ScanResult.SSID.
								String ssid = wifiInfo.getSSID().replace("\"","");
								if(ssid.equals(result.SSID)){
									String capabilities = result.capabilities;
									// This is a substring test: "[WPA2-PSK-CCMP][ESS]" counts as
									// secure, while "[WPA-PSK-TKIP][ESS]" or "[ESS]" does not.
									if (capabilities.contains("WPA2") || capabilities.contains("SAE")) {
										ShieldApplication.setSsid("");
										ShieldApplication.setWifiError(false);
									}else{
										// Already reported for this network
										if(ShieldApplication.isWifiError() && ssid.equalsIgnoreCase(ShieldApplication.getSsid())){

										}else{
											// Remembering the SSID with the flag stops repeat
											// broadcasts for the same network from notifying
											// again, until a secure or mobile connection clears
											// them.
											ShieldApplication.setSsid(ssid);
											ShieldApplication.setWifiError(true);
											wifiListener.onWifiServiceEvent(true);
										}
									}
									// Stops at the first scan result with a matching SSID.
									break;
								}
							}
						}
					}
				}
			}
		}catch(Exception ex){}
	}

}
