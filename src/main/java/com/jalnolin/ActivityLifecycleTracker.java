package com.jalnolin;

import android.app.Activity;

import com.jalnolin.shield.ShieldApplication;

/**
 * Keeps ShieldApplication.currentActivity on the screen in front, which the shield's alerts use,
 * and starts the security services once the shield check has passed.
 */
public class ActivityLifecycleTracker extends ActivityLifecycleAdapter {
	private final ShieldApplication application;

	public ActivityLifecycleTracker(ShieldApplication application) {
		this.application = application;
	}

	@Override
	public void onActivityResumed(Activity activity) {
		// Set on every resume and never cleared here. startSecurityServices is called on each
		// resume as well.
		ShieldApplication.currentActivity = activity;
		ShieldApplication.startSecurityServices(application);
	}
}
