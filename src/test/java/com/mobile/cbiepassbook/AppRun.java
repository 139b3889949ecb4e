package com.mobile.cbiepassbook;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.app.Dialog;
import android.content.pm.Signature;
import android.os.Looper;
import android.provider.Settings;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.robolectric.RuntimeEnvironment;

import com.mobile.cbiepassbook.common.NetworkUtil;
import com.mobile.cbiepassbook.common.PubKeyexchange;
import com.mobile.cbiepassbook.common.ServerCommunicator;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import bankserver.BankServer;

/**
 * Runs the app as on a plain phone against the stand-in bank server: one server for the whole
 * run, the app pointed at it by its settings, server calls finished before the next step.
 */
public final class AppRun {
	/**
	 * One server for the whole JVM, started on first use.
	 */
	private static BankServer server;

	private AppRun() {
	}

	public static BankServer server() throws Exception {
		if (server == null)
			server = BankServer.start(0);
		return server;
	}

	/** Points the app at the stand-in server and gives the device an id and a signing certificate. */
	public static void prepare() throws Exception {
		ApplicationReference.serverURL = server().baseUrl();
		ApplicationReference.https = false;
		PubKeyexchange.publickeypem = BankServer.publicKeyBase64();
		// Cached objects are cleared so they are built again against this test's application and
		// settings.
		ServerCommunicator.client = null;
		NetworkUtil.cm = null;
		// AsyncTasks run inline, so server calls finish before the caller goes on.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		Application app = RuntimeEnvironment.getApplication();
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
		// The app's own package gets a signing certificate.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
				new Signature[] {new Signature("3082017130820119a003020102")};
	}

	public static <T extends Activity> T start(Class<T> screen, Intent intent) {
		ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
		// Work posted during setup is finished before the screen is handed back.
		idle();
		return controller.get();
	}

	/** Starts the screen the given one asked for, or returns null. */
	public static Activity next(Activity from) {
		// Reading the started intent consumes it, so a second call returns the next one or null.
		Intent intent = shadowOf(from).getNextStartedActivity();
		if (intent == null)
			return null;
		try {
			// The same intent is passed on, so its extras reach the new screen.
			return start(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	/** The message of the dialog shown last (null when none is showing). */
	public static String dialogMessage() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		// A dismissed dialog counts as none.
		if (dialog == null || !dialog.isShowing())
			return null;
		return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
	}

	/** Taps a button (AlertDialog.BUTTON_POSITIVE, ...) of the dialog shown last. */
	public static void answerDialog(int button) {
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
		// The looper runs so the click's handlers finish.
		idle();
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}
}
