/*
 * Runs two independent checks that write a "reason" into the JSONObject given to the constructor
 * and hand that same object back. One compares installed applications with a fixed list of
 * superuser-manager package names. The other scans the current thread's call stack for class names
 * of known hooking frameworks. Neither method clears the object, and a later match overwrites the
 * same "reason" key. Any exception is swallowed and the object is returned as it stands.
 */
package com.jalnolin.shield.hookcheck;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.jalnolin.shield.ShieldApplication;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

public class HookingDetector {

	public final Activity activity;
	/**
	 * Caller-supplied object that both checks write into and return; the field holds the caller's
	 * reference itself.
	 */
	public final JSONObject result;

	public HookingDetector(JSONObject json, Activity activity) {
		JSONObject result = new JSONObject();
		this.result = json;
		this.activity = activity;
	}


	/*
	 * Looks for installed root or superuser managers by package name or label.
	 */
	public final JSONObject hasHookingapplication() {

		try {

			String packages = "com.topjohnwu.magisk,eu.chainfire.supersu,com.thirdparty.superuser,com.noshufou.android.su";
			String packageArray[] = packages.split(",");
			ArrayList<String> packageNames = new ArrayList<String>();
			if (packageArray != null && packageArray.length > 0)
				packageNames.addAll(Arrays.asList(packageArray));


			PackageManager manager = activity.getPackageManager();
			List<ApplicationInfo> listOfInstalledAplication = manager
					.getInstalledApplications(PackageManager.GET_GIDS);

			// Each installed app is tested against every listed name, and the first hit returns at
			// once. The match is by substring of the package name, so com.topjohnwu.magisk also
			// matches a package such as com.topjohnwu.magisk.extra.
			for (int APPindex = 0; APPindex < listOfInstalledAplication.size(); APPindex++) {

				Iterator<String> packageNameIterator = packageNames.iterator();
				while (packageNameIterator.hasNext()) {
					String packageName = packageNameIterator.next();
					ApplicationInfo info = listOfInstalledAplication.get(APPindex);

					if (info.packageName.contains(packageName)) {

						Activity currentActivity = ShieldApplication.currentActivity;
						result.put("reason", "Hooking application detected. : " + packageName);
						return result;
					}
					// This test runs the other way round: the app's label is looked for inside the
					// listed name, so an app labelled "su" is reported as eu.chainfire.supersu,
					// the first listed name containing it. The empty-label guard matters because
					// every string contains the empty string, which would flag every app.
					if (info.loadLabel(activity.getPackageManager()) != null) {
						if (!info.loadLabel(activity.getPackageManager()).toString().equalsIgnoreCase("")) {

							if (packageName.contains(info.loadLabel(activity.getPackageManager()).toString())) {

								Activity currentActivity = ShieldApplication.currentActivity;
								result.put("reason", "Hooking application detected. : " + packageName);
								return result;
							}

						}
					}
				}
			}

		} catch (Exception e) {

		}
		return result;
	}


	/*
	 * Looks for known hooking framework classes in the current call stack.
	 */
	public final JSONObject hasHookingTraces() {
		try {
			String matchingClasses = "com.devadvance.rootcloak2.RootCloak$13,RootCloak," + "de.robv.android.xposed.XposedBridge,xposed,LSPHooker";
			String classes[] = matchingClasses.split(",");
			// A fresh Exception captures the calling thread's stack at this point. Any frame whose
			// class name contains a listed fragment ends the scan, for example one from
			// de.robv.android.xposed.XposedBridge. Fragments such as "xposed" are case-sensitive
			// substrings.
			for (StackTraceElement element : new Exception().getStackTrace()) {
				for (int index = 0; index < classes.length; index++) {
					if (element.getClassName().contains(classes[index])) {

						String label = null;
						label = element.getClassName();

						Activity currentActivity = ShieldApplication.currentActivity;
						result.put("reason", "Hooking application detected. :" + label);
						return result;
					}
				}
			}
		} catch (Exception e) {

		}
		return result;
	}

}
