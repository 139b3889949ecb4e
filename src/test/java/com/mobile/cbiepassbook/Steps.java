package com.mobile.cbiepassbook;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.MotionEvent;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.mobile.cbiepassbook.db.DBHandler;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;

/** What a person does on the screens (type, tap, pick), and a look at the local tables. */
public final class Steps {
	/**
	 * The server keys OTPs by "91" + MOBILE, which is why the OTP is looked up with that prefix.
	 */
	static final String CUSTOMER = "100234567", MOBILE = "9876543210", PIN = "1357";

	private Steps() {
	}

	/** Types the text one key at a time, as the screens' watchers expect. */
	static void type(Activity screen, int field, String text) {
		EditText edit = screen.findViewById(field);
		for (char key : text.toCharArray()) {
			// One append per key, with idle after each, so watchers and the work they post run per
			// keystroke. The login screen acts on the typed PIN without a button press.
			edit.append(String.valueOf(key));
			AppRun.idle();
		}
	}

	static void clear(Activity screen, int field) {
		((EditText) screen.findViewById(field)).setText("");
		AppRun.idle();
	}

	static void click(Activity screen, int view) {
		screen.findViewById(view).performClick();
		AppRun.idle();
	}

	/** A tap on a field that opens a picker when touched. */
	static void touch(Activity screen, int field) {
		// A bare ACTION_UP at 0,0 is enough to trigger a field that reacts to touch.
		screen.findViewById(field).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
		AppRun.idle();
	}

	/** Picks a row of the list dialog shown last. */
	static void pick(int row) {
		// Expects the latest dialog to be an androidx AlertDialog with a list; any other dialog
		// fails the cast.
		shadowOf(((AlertDialog) ShadowDialog.getLatestDialog()).getListView()).performItemClick(row);
		AppRun.idle();
	}

	/**
	 * A new handler per call, closed before returning, so the test never shares the app's
	 * connection.
	 */
	public static ArrayList<ContentValues> rows(String sql) {
		DBHandler db = new DBHandler(RuntimeEnvironment.getApplication());
		db.openToRead();
		ArrayList<ContentValues> rows = db.executeSelect(sql);
		db.close();
		return rows;
	}

	public static void sql(String sql) {
		DBHandler db = new DBHandler(RuntimeEnvironment.getApplication());
		db.openToWrite();
		db.executeSql(sql);
		db.close();
	}

	/** A fresh install: the splash hands on to the registration screen. */
	static Activity registrationScreen() {
		return AppRun.next(AppRun.start(EbookSplashActivity.class, new Intent()));
	}

	/** Registers the customer from the registration screen; returns the OTP screen. */
	static Activity register(Activity registration) {
		type(registration, R.id.customer_id, CUSTOMER);
		type(registration, R.id.mobile_number, MOBILE);
		click(registration, R.id.register_button);
		return AppRun.next(registration);
	}

	/** Registration, the OTP from the bank and the MPIN: returns the login screen. */
	static EbookLoginActivity registered() throws Exception {
		Activity otp = register(registrationScreen());
		type(otp, R.id.otp_input, AppRun.server().lastOtp("91" + MOBILE));
		Activity mpin = AppRun.next(otp);
		// The same PIN goes into both MPIN fields before the confirmation dialog is answered.
		type(mpin, R.id.x2, PIN);
		type(mpin, R.id.w2, PIN);
		AppRun.answerDialog(DialogInterface.BUTTON_POSITIVE);
		return (EbookLoginActivity) AppRun.next(mpin);
	}

	/** Gives Robolectric's networks the type names a phone reports (WIFI, MOBILE). */
	static void phoneNetworks() {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		for (NetworkInfo info : cm.getAllNetworkInfo())
			ReflectionHelpers.setField(info, "mTypeName", info.getType() == ConnectivityManager.TYPE_WIFI ? "WIFI" : "MOBILE");
	}

	static void noNetwork() {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network is how the app sees no connection.
		shadowOf(cm).setActiveNetworkInfo(null);
	}
}
