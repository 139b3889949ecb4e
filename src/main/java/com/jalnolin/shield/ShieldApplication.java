/*
 * Application class that keeps process-wide security state in static fields and reacts to the two
 * monitors. onCreate registers an ActivityLifecycleTracker. Once securityPending is set,
 * startSecurityServices starts RemoteAccessCheckService and registers a SettingsWifiReceiver, with
 * this application as the listener for both. Their reports arrive in onRemoteServiceEvent and
 * onWifiServiceEvent, which stop the source and show a non-cancellable dialog over
 * currentActivity.
 */
package com.jalnolin.shield;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.view.WindowManager;

import com.jalnolin.ActivityLifecycleTracker;
import com.jalnolin.RemoteServiceListener;
import com.jalnolin.WifiServiceListener;

public class ShieldApplication extends Application implements RemoteServiceListener, WifiServiceListener {

	/**
	 * Dialogs in this class are built over this activity.
	 */
	public static Activity currentActivity;
	public SettingsWifiReceiver wifiReceiver;

	public static boolean loading = false;
	public static boolean wifiError = false;
	public static String ssid;
	public static boolean securityPending = false;
	public AlertDialog wifiDialog, screenShareDialog;

	public static boolean connected = false;
	public static boolean warnRequired = true;

	public ShieldApplication() {
		super();
	}

	@Override
	public void onCreate(){
		super.onCreate();
		registerActivityLifecycleCallbacks(new ActivityLifecycleTracker(this));
	}

	@Override
	public void registerActivityLifecycleCallbacks(ActivityLifecycleCallbacks callback) {
		super.registerActivityLifecycleCallbacks(callback);
	}

	@Override
	public void onWifiServiceEvent(Boolean insecureWifi) {
		if(insecureWifi){
			if (wifiReceiver != null) {
				// The field is not cleared, so later calls to startSecurityServices do not
				// register a receiver again.
				unregisterReceiver(wifiReceiver);
			}
			showWifiAlert();
		}
	}

	@Override
	public void onRemoteServiceEvent(Boolean remoteDetected, String msg) {
		if(remoteDetected){
			// Stopping the service runs its onDestroy, which unregisters the display listener.
			stopService(new Intent(this, RemoteAccessCheckService.class));
			showScreenShareAlert();
		}
	}

	public static void startSecurityServices(ShieldApplication App){
		// The flag is one-shot: clearing it means a second call does not start the monitors again.
		// Without it, an open screen-share dialog is dismissed and the service is restarted to
		// check again.
		if(securityPending){
			securityPending = false;
			RemoteAccessCheckService.remoteListener = App;
			App.startService(new Intent(App, RemoteAccessCheckService.class));
			SettingsWifiReceiver.wifiListener = App;
			if (App.wifiReceiver == null) {
				final IntentFilter theFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
				App.wifiReceiver = new SettingsWifiReceiver(App);
				// Registered as exported, so broadcasts from outside the app, including system
				// connectivity changes, can reach it.
				App.registerReceiver(App.wifiReceiver, theFilter, RECEIVER_EXPORTED);
			}
		}else{
			if(App.screenShareDialog!=null && App.screenShareDialog.isShowing()){
				App.screenShareDialog.dismiss();
				RemoteAccessCheckService.remoteListener = App;
				App.startService(new Intent(App, RemoteAccessCheckService.class));
			}
		}
	}


	public final void showWifiAlert(){
		try{
			// Skips the dialog while one is already showing, so repeated events do not stack
			// dialogs.
			if(wifiDialog==null || !wifiDialog.isShowing()){
				AlertDialog.Builder builder = new AlertDialog.Builder(currentActivity);
				builder.setTitle("Security Alert!");
				builder.setMessage("You are using an Insecure Wi-Fi network. Secure Wi-Fi network is recommended !!");
				builder.setCancelable(false);
				builder.setNegativeButton("Exit", (dialog, id) -> {
					dialog.dismiss();
					currentActivity.finishAffinity();
				});
				// Proceed only dismisses; wifiError and the saved SSID stay set.
				builder.setPositiveButton("Proceed", (dialog, id) -> dialog.dismiss());
				wifiDialog = builder.create();
				wifiDialog.show();
				// FLAG_SECURE keeps the dialog window out of screenshots and non-secure displays.
				wifiDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
			}
		}catch(Exception ex){}
	}

	public final void showScreenShareAlert(){
		try{
			if(screenShareDialog==null || !screenShareDialog.isShowing()){
				AlertDialog.Builder builder = new AlertDialog.Builder(currentActivity);
				builder.setTitle("Security Alert!");
				builder.setMessage("It is possible for you to fall victim to online fraud. In order to continue using this application, you must close the screen sharing app.");
				builder.setCancelable(false);
				// Exit is the only button; startSecurityServices is the only other way this dialog
				// is dismissed.
				builder.setPositiveButton("Exit", (dialog, id) -> {
					dialog.dismiss();
					currentActivity.finishAffinity();
				});
				screenShareDialog = builder.create();
				screenShareDialog.show();
				screenShareDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
			}
		}catch(Exception ex){}
	}

	public static boolean isOnloading() {
		return loading;
	}

	public static void setOnloading(boolean loading) {
		ShieldApplication.loading = loading;
	}

	public static boolean isWifiError() {
		return wifiError;
	}

	public static void setWifiError(boolean wifiError) {
		ShieldApplication.wifiError = wifiError;
	}

	public static String getSsid() {
		return ssid;
	}

	public static void setSsid(String SSID) {
		ShieldApplication.ssid = SSID;
	}

	public static boolean isConnected() {
		return connected;
	}

	public static void setConnected(boolean connected) {
		ShieldApplication.connected = connected;
	}

	/**
	 * Defaults to true, so warning-only results from DynamicCheck get a proceed-or-exit dialog.
	 */
	public static boolean isWarnRequired() {
		return warnRequired;
	}

	public static void setWarnRequired(boolean warnRequired) {
		ShieldApplication.warnRequired = warnRequired;
	}

}
