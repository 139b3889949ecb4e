package com.mobile.cbiepassbook;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.mobile.cbiepassbook.db.DBHandler;

import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * A phone registered with the stand-in bank the way the app does it: the splash gives the device
 * its id, then the MPIN screen sets the PIN (SETPIN), which stores the user row and the default
 * ledger heads and leaves the session values set.
 */
final class LoggedIn {
	/**
	 * The same PIN goes into both fields on the set-PIN screen, and tests log in with it.
	 */
	static final String CIF = "100234567", MOBILE = "919876543210", PIN = "2580";

	private LoggedIn() {
	}

	static void register(String cif, String mobile) throws Exception {
		AppRun.prepare();
		// A static value, cleared so a value left by another test does not carry over.
		ApplicationReference.screenloadTime = null;
		AppRun.start(EbookSplashActivity.class, new Intent());
		EbookSetPasswordActivity setPin = AppRun.start(EbookSetPasswordActivity.class,
				new Intent().putExtra("MOB_NUM", mobile).putExtra("CIF", cif));
		// Both fields get the same PIN, and the dialog answered next confirms the PIN was set.
		type(setPin.findViewById(R.id.x2), PIN);
		type(setPin.findViewById(R.id.w2), PIN);
		AppRun.answerDialog(DialogInterface.BUTTON_POSITIVE);
		// This drains the started-activity queue, so a later getNextStartedActivity sees only what
		// the test itself starts.
		while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null)
			;
	}

	static void register() throws Exception {
		register(CIF, MOBILE);
	}

	/** Opens a screen through its entry on the home screen. */
	static Activity fromHome(int entry) {
		Activity home = AppRun.start(EbookHomeActivity.class, new Intent());
		home.findViewById(entry).performClick();
		return AppRun.next(home);
	}

	static void type(View field, String text) {
		((EditText) field).setText(text);
		AppRun.idle();
	}

	static ArrayList<ContentValues> select(String sql) {
		// Each call opens and closes its own handler. Closing it leaves any handler the app holds
		// open.
		DBHandler db = new DBHandler(RuntimeEnvironment.getApplication());
		db.openToRead();
		ArrayList<ContentValues> rows = db.executeSelect(sql);
		db.close();
		return rows;
	}

	static void execute(String sql) {
		DBHandler db = new DBHandler(RuntimeEnvironment.getApplication());
		db.openToWrite();
		db.executeSql(sql);
		db.close();
	}

	static String read(java.nio.file.Path file) {
		try {
			return new String(java.nio.file.Files.readAllBytes(file), java.nio.charset.StandardCharsets.UTF_8);
		} catch (java.io.IOException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Each row of the list as the texts it shows, joined by " ". */
	static List<String> rows(ListView list) {
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			rows.add(texts(list.getAdapter().getView(i, null, list)).trim());
		return rows;
	}

	static String texts(View view) {
		// Only this view's own visibility is checked. INVISIBLE and GONE views, with all their
		// children, add nothing.
		if (view.getVisibility() != View.VISIBLE)
			return "";
		// Empty texts add nothing. Each other text is followed by one space, so "Rent" and
		// "1,200.75" become "Rent 1,200.75 ".
		String text = view instanceof TextView && ((TextView) view).length() > 0 ? ((TextView) view).getText() + " " : "";
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				text += texts(((ViewGroup) view).getChildAt(i));
		return text;
	}
}
