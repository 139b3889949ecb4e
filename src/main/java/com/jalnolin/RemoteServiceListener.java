package com.jalnolin;

/**
 * Told by RemoteAccessCheckService when a virtual display (screen sharing) is found.
 */
public interface RemoteServiceListener {
	/**
	 * A Boolean, so it may arrive as null as well as true or false.
	 */
	void onRemoteServiceEvent(Boolean remoteDetected, String msg);
}
