package com.cyrefen.mobilebank.base;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.StrictMode;
import android.telephony.TelephonyManager;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.mobile.cbiepassbook.ApplicationReference;
import com.mobile.cbiepassbook.R;
import com.mobile.cbiepassbook.common.DateTimeUtil;
import com.mobile.cbiepassbook.common.ServerCommunicator;
import com.mobile.cbiepassbook.common.ServerCommunicatorConstants;
import com.mobile.cbiepassbook.common.ValueTransferBean;
import com.mobile.cbiepassbook.db.DBHandler;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import java.util.ArrayList;

/**
 * Base of the older screens: the application context under the names they read, one alert, one
 * network check, the action hooks they override, the synchronous server requests they send from
 * their click handlers, and the user's session and settings after login.
 */
public class BaseActivity extends AppCompatActivity {

	/** Set while a sync task runs (accounts, passbook). */
	public static boolean busy = false;

	/**
	 * All three hold the application context, not the activity. This is why showAlert builds its
	 * dialog on BaseActivity.this.
	 */
	public Context baseContext, appContext, context;
	public ProgressDialog Progress;
	public Logger logger = LoggerFactory.getLogger(getClass());
	/**
	 * Both are set by loadSession.
	 */
	public boolean loginSucceeded = false;
	public String loginError = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		baseContext = appContext = context = getApplicationContext();
		// The screens send their requests synchronously from their click handlers.
		StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().permitAll().build());
	}

	/**
	 * Hooks the screens override; here they do nothing.
	 */
	public void refreshScreen() {
	}

	public void onSubmit() {
	}

	public void submit() {
	}

	public void onLoginClick() {
	}

	public void submitMpin() {
	}

	public void sendFeedback() {
	}

	/** A request carrying the session's customer, mobile number and device id. */
	public static ValueTransferBean requestParams() {
		// The values are read from ApplicationReference at call time, so they are whatever the
		// session holds then.
		ValueTransferBean params = new ValueTransferBean();
		params.set("CUSTOMER_ID", ApplicationReference.userId);
		params.set("MOBILE_NUMBER", ApplicationReference.MOBILE_NUMBER);
		params.set("IMEI_NO", ApplicationReference.IMEI_NO);
		return params;
	}

	public boolean isNetworkAvailable() {
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		// Only checks that some network is active; it does not test reaching the server.
		return cm.getActiveNetworkInfo() != null;
	}

	/**
	 * Same check under the names the screens call.
	 */
	public boolean checkNetwork() {
		return isNetworkAvailable();
	}

	public boolean checkConnection() {
		return isNetworkAvailable();
	}

	public String getImei() {
		// getDeviceId needs the READ_PHONE_STATE permission.
		TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		return tm.getDeviceId();
	}

	/**
	 * Shows title and message with an OK button, on the UI thread. With closeScreen the screen
	 * finishes when OK is pressed. The id is the dialog kind the callers pass (9 for all of them).
	 */
	public void showAlert(int id, final String title, final String msg, final boolean closeScreen) {
		// Posted to the UI thread, so callers may be on any thread.
		runOnUiThread(new Runnable() {
			public void run() {
				try {
					// Not cancelable: OK is the only way out, so with closeScreen the screen
					// always finishes when the alert is closed.
					AlertDialog alert = new AlertDialog.Builder(BaseActivity.this).setTitle(title).setMessage(msg)
							.setCancelable(false)
							.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
									if (closeScreen)
										finish();
								}
							}).create();
					alert.show();
					// The message view exists only after show(), so the font is set after it.
					TextView message = (TextView) alert.findViewById(android.R.id.message);
					message.setTypeface(ApplicationReference.font1);
				} catch (Exception e) {
					// If the alert fails to show, the failure is logged and the caller is not
					// told.
					logger.error(e.getLocalizedMessage());
				}
			}
		});
	}

	/**
	 * These variants differ only in name. Without closeScreen the screen stays open.
	 */
	public void showAlert(int id, String title, String msg) {
		showAlert(id, title, msg, false);
	}

	public void showAlertDialog(int id, String title, String msg, boolean closeScreen) {
		showAlert(id, title, msg, closeScreen);
	}

	public void showMessage(int id, String title, String msg) {
		showAlert(id, title, msg, false);
	}

	public void showMessage(int id, String title, String msg, boolean closeScreen) {
		showAlert(id, title, msg, closeScreen);
	}

	public void showFatalMessage(int id, String title, String msg, boolean closeScreen) {
		showAlert(id, title, msg, closeScreen);
	}

	public void showDialog(int id, String title, String msg) {
		showAlert(id, title, msg, false);
	}

	public void showDialog(int id, String title, String msg, boolean closeScreen) {
		showAlert(id, title, msg, closeScreen);
	}

	/**
	 * After the server accepted the MPIN: the registered user of this device must be on record.
	 */
	public void loadSession(Context ctx) {
		// Any row in LCODEPB_USERS counts as the registered user. An empty table fails with
		// message5.
		DBHandler db = new DBHandler(ctx);
		db.openToRead();
		ArrayList<ContentValues> rows = db.executeSelect("SELECT USER_ID FROM LCODEPB_USERS");
		db.close();
		loginSucceeded = rows.size() > 0;
		loginError = loginSucceeded ? "" : ctx.getString(R.string.message5);
	}

	/** Keeps the accepted MPIN for offline login and records the login time. */
	public void saveSession(Context ctx) {
		ContentValues values = new ContentValues();
		values.put("USER_MOBILE_PIN", ApplicationReference.mpin);
		values.put("USER_LAST_ACCESS_TIME", DateTimeUtil.getCurrDateTimeOnly());
		DBHandler db = new DBHandler(ctx);
		db.openToWrite();
		// Only the row matching user id, mobile number and device id is updated. When none match,
		// nothing is written and no error is raised.
		db.getsqLiteDatabase().update("LCODEPB_USERS", values, "USER_ID=? AND USER_MOBILE_NO=? AND USER_IMEI_NO=?",
				new String[] { ApplicationReference.userId, ApplicationReference.MOBILE_NUMBER, ApplicationReference.IMEI_NO });
		db.close();
	}

	/** Applies the user's saved settings to the session. */
	public void postLogin() {
		loadSettings(new DBHandler(getApplicationContext()));
	}

	/**
	 * The user's saved settings (LCODEPB_SETTINGS): default account, transactions per page, display
	 * order and balance column. Without a saved default account the first account is taken.
	 */
	public static void loadSettings(DBHandler db) {
		// Opens the handler itself and closes it before returning, so callers pass an unopened
		// DBHandler.
		db.openToRead();
		android.database.Cursor cursor = db.getsqLiteDatabase().rawQuery(
				"SELECT SETTING_DEF_ACNUM,SETTING_TRANVIEW_COUNT,SETTING_DISP_ORDER,SETTING_DISP_BAL FROM LCODEPB_SETTINGS WHERE SETTING_USER_ID=?",
				new String[] { ApplicationReference.userId });
		String account = "";
		if (cursor.moveToFirst()) {
			account = cursor.getString(0) == null ? "" : cursor.getString(0).trim();
			// A stored count must be numeric, or parseInt throws. A null count keeps the current
			// pageSize.
			if (cursor.getString(1) != null)
				ApplicationReference.pageSize = Integer.parseInt(cursor.getString(1).trim());
			// Order "2" means descending ("1"). Any other value, null included, means "0".
			ApplicationReference.sortDescending = "2".equals(cursor.getString(2)) ? "1" : "0";
			// The balance shows unless the stored value is exactly "0".
			ApplicationReference.showBalance = "0".equals(cursor.getString(3)) ? "0" : "1";
		}
		cursor.close();
		// Fallback: the first account, ordered by account type and then by number.
		if (account.equals("")) {
			cursor = db.getsqLiteDatabase().rawQuery(
					"SELECT USERACS_FULLACNUM FROM LCODEPB_USERACS WHERE USERACS_USERID=? ORDER BY USERACS_ACTYPE,USERACS_FULLACNUM",
					new String[] { ApplicationReference.userId });
			if (cursor.moveToFirst())
				account = cursor.getString(0);
			cursor.close();
		}
		db.close();
		// With no saved default and no accounts, this is set to an empty string.
		ApplicationReference.accountNumber = account;
	}

	/**
	 * Stores the reply's list named after the table: each record element holds one element per
	 * column, and becomes one row of that table.
	 */
	public static void storeRecords(DBHandler db, ServerCommunicator communicator, String table) {
		Document document = communicator.getDocument();
		// No reply document means nothing is stored.
		if (document == null)
			return;
		NodeList records = document.getElementsByTagName(ServerCommunicatorConstants.RECORD);
		for (int i = 0; i < records.getLength(); i++) {
			Node record = records.item(i);
			// Only records whose parent element is named like the table are kept. Records of other
			// lists in the same reply are skipped.
			if (!record.getParentNode().getNodeName().equals(table))
				continue;
			ContentValues values = new ContentValues();
			// The table name travels in the values under TNAME, beside the columns.
			values.put("TNAME", table);
			NodeList columns = record.getChildNodes();
			for (int c = 0; c < columns.getLength(); c++) {
				// Text nodes such as whitespace between tags are skipped. Each element becomes one
				// column, e.g. <ACNUM>12</ACNUM> gives ACNUM=12.
				if (columns.item(c) instanceof Element)
					values.put(columns.item(c).getNodeName(), columns.item(c).getTextContent());
			}
			db.insert(values);
		}
	}
}
