package com.google.firebase.messaging;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

/**
 * Stand-in for Firebase Cloud Messaging (push-messaging sign-up is not rebuilt): no push service
 * is reachable from this build, so no token is ever issued.
 */
public class FirebaseMessaging {

	private static final FirebaseMessaging INSTANCE = new FirebaseMessaging();

	public static FirebaseMessaging getInstance() {
		return INSTANCE;
	}

	/** The token request fails: there is no push service to register with. */
	public Task<String> getToken() {
		return Tasks.forException(new IllegalStateException("No push messaging service in this build"));
	}

	/** Called by the splash screen to turn on automatic sign-up: there is none here. */
	public void setAutoInitEnabled(boolean enabled) {
	}
}
