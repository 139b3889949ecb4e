/*
 * Runs a list of server-described checks and decides whether the app may continue. checklProc
 * parses the response, builds one object per entry of array "V" by reflection, calls the method
 * that entry names, and reacts to results that carry a reason. A blocking reason shows an
 * exit-only dialog at once. A reason on an entry marked "warn" is kept and shown after the loop,
 * either as a proceed-or-exit dialog or as exit-only, depending on
 * ShieldApplication.isWarnRequired. Proceeding, directly or through the dialog, clears the loading
 * flag, sets securityPending and calls the stored listener.
 */
package com.jalnolin.shield;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import org.json.JSONArray;
import org.json.JSONObject;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

public class DynamicCheck {
	/**
	 * Set by checklProc and read later by onProceed, so checklProc must run before a Proceed
	 * button can be pressed.
	 */
	public SecureListner listener = null;

	public void checklProc(Activity activity, SecureListner secureListner, String response, String flags) {
		listener = secureListner;
		try{
			Activity currentActivity = ShieldApplication.currentActivity;
			JSONObject dataObj = new JSONObject(response);
			JSONArray arrayData = (JSONArray)dataObj.get("V");
			Boolean warnAlert = false;
			String warningMessage = "";
			Constructor<?> constructor;
			for (int i = 0; i < arrayData.length(); i++) {
				JSONObject module = arrayData.getJSONObject(i);
				// The a1 text is appended directly to the package name with no separator added.
				// The class needs a public (JSONObject, Activity) constructor, and a2 must name a
				// public no-argument method that returns a JSONObject.
				Class<?> detectorClass = Class.forName("com.jalnolin.shield" + module.get("a1"));
				constructor = detectorClass.getConstructor(JSONObject.class, Activity.class);
				Object detector = constructor.newInstance(module, activity);

				Method method = detector.getClass().getMethod(String.valueOf(module.get("a2")));
				JSONObject resultObj = (JSONObject) method.invoke(detector);
				// A hit is signalled only by a "reason" key in the result. The text shown comes
				// from the entry's own "reason", and an empty one makes the hit count for nothing.
				if (resultObj.has("reason") && !String.valueOf(module.get("reason")).equalsIgnoreCase("") ) {
					ShieldApplication.setOnloading(false);
					if(!module.has("warn")){
						showAlertBoxClose(activity,String.valueOf(module.get("reason")));
						return;
					}else{
						warnAlert = true;
						// With several warning entries, each overwrites the last, so only the
						// final reason is shown.
						warningMessage = String.valueOf(module.get("reason"));
					}
				}
			}
			if(warnAlert){
				if(ShieldApplication.isWarnRequired()){
					showWarningAlert(activity,warningMessage);
				}else{
					showAlertBoxClose(activity,warningMessage);
				}
			} else{
				ShieldApplication.setOnloading(false);
				ShieldApplication.securityPending = true;
				listener.onSecureProceed();
			}
		}catch(Exception e){
			// Any failure in parsing, reflection or casting ends in the exit dialog; a null
			// exception message shows as "null".
			showAlertBoxClose(activity,String.valueOf(e.getMessage()));
		}
	}

	/**
	 * The dialog cannot be cancelled, so Exit, which finishes every activity in the task, is the
	 * only way out. A null or finishing activity shows nothing.
	 */
	public void showAlertBoxClose(final Activity activity, final String message) {
		try{
			if (activity == null || activity.isFinishing()) {
				return;
			}
			activity.runOnUiThread(() -> {
				AlertDialog.Builder builder = new AlertDialog.Builder(activity);
				builder.setTitle("Security Alert");
				builder.setMessage(message);
				builder.setCancelable(false);
				builder.setPositiveButton("Exit", (dialog, which) -> {
					activity.finishAffinity();
				});
				AlertDialog alert = builder.create();
				alert.show();
			});
		}catch (Exception ex){}
	}

	public void showWarningAlert(final Activity activity, final String message) {
		try{
			if (activity == null || activity.isFinishing()) {
				return;
			}
			activity.runOnUiThread(() -> {
				AlertDialog.Builder builder = new AlertDialog.Builder(activity);
				builder.setTitle("Security Alert");
				builder.setMessage(message);
				builder.setCancelable(false);
				builder.setPositiveButton("Proceed", (dialog, which) -> onProceed(dialog, which));

				builder.setNegativeButton("Exit", (dialog, which) -> {
							activity.finishAffinity();
						}
				);
				AlertDialog alert = builder.create();
				alert.show();
			});
		}catch (Exception ex){}
	}

	/**
	 * Takes the same steps as the no-warning path in checklProc.
	 */
	public final void onProceed(DialogInterface dialog, int which) {
		ShieldApplication.setOnloading(false);
		ShieldApplication.securityPending = true;
		listener.onSecureProceed();
	}



}
