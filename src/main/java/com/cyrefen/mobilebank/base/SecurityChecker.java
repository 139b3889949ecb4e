package com.cyrefen.mobilebank.base;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.jalnolin.RootChecker;
import com.mobile.cbiepassbook.R;

/**
 * The older screens' check on every resume: on a rooted device the screen tells so and closes.
 */
public class SecurityChecker {

	public static void check(final Activity activity) {
		// On a device that is not rooted, nothing is shown and the screen carries on.
		if (new RootChecker(activity).isDeviceRooted()) {
			// Not cancelable: OK is the only button, and it finishes the screen.
			new AlertDialog.Builder(activity).setTitle(R.string.app_name)
					.setMessage(activity.getString(R.string.app_name) + " will not run on Rooted Devices")
					.setCancelable(false)
					.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							activity.finish();
						}
					}).show();
		}
	}
}
