package com.jalnolin;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;

import java.io.File;

/**
 * Tells whether the device is rooted: a build signed with test keys, an su binary in one of the
 * places Android root kits install it, or a root-manager app installed.
 */
public class RootChecker {
	private static final String[] SU_PATHS = {"/system/bin/su", "/system/xbin/su", "/sbin/su",
			"/system/sd/xbin/su", "/system/bin/failsafe/su", "/data/local/su", "/data/local/bin/su",
			"/data/local/xbin/su", "/su/bin/su", "/system/app/Superuser.apk"};
	private static final String[] ROOT_APPS = {"com.topjohnwu.magisk", "eu.chainfire.supersu",
			"com.noshufou.android.su", "com.koushikdutta.superuser", "com.thirdparty.superuser"};

	private final Activity activity;

	public RootChecker(Activity activity) {
		this.activity = activity;
	}

	public boolean isDeviceRooted() {
		// Build.TAGS can be null, hence the check before contains.
		if (Build.TAGS != null && Build.TAGS.contains("test-keys"))
			return true;
		// Returns at the first hit: first the build tags, then the file checks, then the package
		// lookups.
		for (String path : SU_PATHS) {
			if (new File(path).exists())
				return true;
		}
		PackageManager pm = activity.getPackageManager();
		for (String app : ROOT_APPS) {
			try {
				// NameNotFoundException is the normal answer for an app that is not installed, and
				// the loop goes on.
				pm.getPackageInfo(app, 0);
				return true;
			} catch (PackageManager.NameNotFoundException e) {
			}
		}
		return false;
	}
}
