/*
 * Background service that watches the connected displays for one that looks like a shared or
 * virtual screen, and reports it to the static remoteListener. onCreate registers a
 * DisplayChangeListener and runs an immediate check; onDestroy unregisters the listener.
 * onStartCommand returns START_STICKY, so the system may restart the service after killing it.
 */
package com.jalnolin.shield;

import android.app.Service;
import android.content.Intent;
import android.hardware.display.DisplayManager;
import android.os.IBinder;
import android.view.Display;

import com.jalnolin.DisplayChangeListener;
import com.jalnolin.RemoteServiceListener;

public class RemoteAccessCheckService extends Service {

	/**
	 * Set by ShieldApplication before the service starts; while it is null, a detected display is
	 * not reported.
	 */
	public static RemoteServiceListener remoteListener;
	public DisplayManager displayManager;
	public DisplayChangeListener displayListener;

	@Override
	public final IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public final void onCreate() {
		super.onCreate();
		displayManager = (DisplayManager) getSystemService(DISPLAY_SERVICE);
		displayListener = new DisplayChangeListener(this);
		displayManager.registerDisplayListener(displayListener, null);
		checkVirtualDisplay();
	}

	@Override
	public final int onStartCommand(Intent intent, int flags, int startId) {
		super.onStartCommand(intent, flags, startId);
		return START_STICKY;
	}

	public final void checkVirtualDisplay(){
		String logMsg = "";
		Boolean virtualDisplay = false;
		// Skips ids 0 and 2, unnamed displays, names starting with "BUILT" in any case, and
		// displays flagged secure. The first display that remains builds the message and ends the
		// scan.
		Display[] displays = displayManager.getDisplays();
		for (Display display : displays) {
			// Display ID 0 is the main screen which is OK.
			if (display.getDisplayId() == 0) continue;
			if (display.getDisplayId() == 2) continue;
			String displayName = display.getName();
			if (displayName == null || displayName.toUpperCase().startsWith("BUILT")) continue;
			if ((display.getFlags() & Display.FLAG_SECURE) !=0) continue;
			logMsg = "Warning \n Virtual display detected: " + display.getName();
			logMsg += "\n Display ID: " + display.getDisplayId();
			logMsg += "\n Flag: " + display.getFlags();
			logMsg += "\n Count: " + displays.length;
			virtualDisplay = true;
			break;
		}
		if(virtualDisplay){
			if(remoteListener!=null){
				if (displayListener != null && displayManager != null){
					// Unregisters before reporting so that no further display events arrive. The
					// listener then stops this service.
					displayManager.unregisterDisplayListener(displayListener);
				}
				remoteListener.onRemoteServiceEvent(true, logMsg);
			}
		}
	}

	@Override
	public final void onDestroy() {
		super.onDestroy();
		if (displayListener != null && displayManager != null){
			displayManager.unregisterDisplayListener(displayListener);
		}
	}
}
