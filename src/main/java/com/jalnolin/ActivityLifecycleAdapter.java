/*
 * Gives empty bodies for every Application.ActivityLifecycleCallbacks method, so a subclass
 * registered for activity lifecycle events overrides only the callbacks it needs and the others do
 * nothing.
 */
package com.jalnolin;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * Abstract only so that it must be subclassed; it declares no abstract methods.
 */
public abstract class ActivityLifecycleAdapter implements Application.ActivityLifecycleCallbacks {
    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }
}
