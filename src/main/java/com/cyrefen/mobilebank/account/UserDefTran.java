/*
 * Lists the signed-in user's heads from LCODEPB_UDA in a spinner, and its buttons open the screens
 * that add a head, add a transaction or view transactions. The chosen head is passed to both
 * transaction screens as the HEAD_CODE extra. AddHeadListener stores the clicked view in the
 * static pendingView, and onRestart reloads the spinner only while that marker is set. As a
 * result, heads added on UserDefAddAcc appear on return, and other returns skip the query.
 */
package com.cyrefen.mobilebank.account;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.Spinner;

import com.mobile.cbiepassbook.EbookLedgerdtlsAdaptor;
import com.mobile.cbiepassbook.R;
import com.mobile.cbiepassbook.db.DBHandler;
import com.mobile.cbiepassbook.ApplicationReference;

import java.util.ArrayList;

import org.slf4j.Logger;

public class UserDefTran extends AppCompatActivity {
	public static Activity sharedActivity;
	public static Logger logger;
	static Spinner accountSpinner;
	static Button addHeadButton;
	static Button addTranButton;
	static Button viewTranButton;
	static ArrayList accountNumbers;
	private static DBHandler dbHelper;
	static ContentValues row = new ContentValues();
	public static View pendingView = null;

	EbookLedgerdtlsAdaptor listAdapter;
	public Activity activity;
	public Context context;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.userdeftran);
			context = getApplicationContext();
			activity = this;
			getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
			getSupportActionBar().setCustomView(R.layout.header_layout);

			dbHelper = new DBHandler(context);
			ArrayList heads = new ArrayList();
			dbHelper.openToRead();
			// The user id is placed inside a quoted SQL literal, so quoteText doubles any single
			// quote first. Results come back sorted by head code.
			accountNumbers = dbHelper
					.executeSelect("SELECT UDA_UDA_ACNUM FROM LCODEPB_UDA WHERE UDA_USERID='"
							+ quoteText(ApplicationReference.userId)
							+ "' ORDER BY UDA_UDA_ACNUM");
			dbHelper.close();
			// row is reused as the loop variable. It is cleared here and then pointed at each
			// result row in turn.
			row.clear();

			accountSpinner = (Spinner) findViewById(R.id.txtAccountHead);

			addHeadButton = (Button) findViewById(R.id.addhead);
			addTranButton = (Button) findViewById(R.id.addtran);
			viewTranButton = (Button) findViewById(R.id.viewtran);

			// Collects only the UDA_UDA_ACNUM value of each row. An empty result gives an empty
			// spinner, which HeadScreenListener then ignores.
			for (int i = 0; i < accountNumbers.size(); i++) {
				row = (ContentValues) accountNumbers.get(i);
				heads.add(row.getAsString("UDA_UDA_ACNUM"));
			}

			ArrayAdapter ad = new ArrayAdapter<String>(activity,
					android.R.layout.simple_spinner_item, heads);
			ad.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			accountSpinner.setAdapter(ad);

			ImageButton gobackbtn = (ImageButton) findViewById(R.id.gobackbtn);
			gobackbtn.setOnClickListener(new TranGoBackListener(this));

			addHeadButton.setOnClickListener(new AddHeadListener(this));
			addTranButton.setOnClickListener(new AddTranListener(this));
			viewTranButton.setOnClickListener(new ViewTranListener(this));

		} catch (Exception e) {
			System.out.println(e.getMessage());
		}
	}

	@Override
	public void onRestart() {
		super.onRestart();

		// A non-null pendingView means the add-head screen was opened from here. The query and
		// spinner rebuild below repeat onCreate so that the new head appears.
		if (pendingView!=null) {
			ArrayList heads = new ArrayList();
			dbHelper.openToRead();
			accountNumbers = dbHelper
					.executeSelect("SELECT UDA_UDA_ACNUM FROM LCODEPB_UDA WHERE UDA_USERID='"
							+ quoteText(ApplicationReference.userId)
							+ "' ORDER BY UDA_UDA_ACNUM");
			dbHelper.close();
			row.clear();

			for (int i = 0; i < accountNumbers.size(); i++) {
				row = (ContentValues) accountNumbers.get(i);
				heads.add(row.getAsString("UDA_UDA_ACNUM"));
			}
			accountSpinner = (Spinner) findViewById(R.id.txtAccountHead);
			ArrayAdapter ad = new ArrayAdapter<String>(activity,
					android.R.layout.simple_spinner_item, heads);
			ad.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			accountSpinner.setAdapter(ad);

		}
		// Cleared on every restart, so only the first return after an add-head click triggers a
		// reload.
		pendingView = null;
	}

	/**
	 * Doubles each single quote so the value can sit inside a '...' SQL literal, e.g. O'Neil
	 * becomes O''Neil. Null is returned unchanged.
	 */
	private static String quoteText(String value) {
		return value == null ? null : value.replace("'", "''");
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Closes the screen when the user id, mobile number and session token are all null or
		// empty.
		if ((ApplicationReference.userId == null || ApplicationReference.userId.equalsIgnoreCase(""))
				&& (ApplicationReference.MOBILE_NUMBER == null || ApplicationReference.MOBILE_NUMBER.equalsIgnoreCase(""))
				&& (ApplicationReference.userId == null || ApplicationReference.userId.equalsIgnoreCase(""))
				&& (ApplicationReference.sessionToken == null || ApplicationReference.sessionToken.equalsIgnoreCase(""))) {
			finish();
		}

	}

	static class TranGoBackListener implements View.OnClickListener {
		private final UserDefTran screen;

		TranGoBackListener(UserDefTran screen) {
			this.screen = screen;
		}

		public void onClick(View v) {
			screen.finish();
		}
	}

	static class AddHeadListener implements View.OnClickListener {
		private final UserDefTran screen;

		AddHeadListener(UserDefTran screen) {
			this.screen = screen;
		}

		public void onClick(View v) {
			// This must be set before startActivity, because onRestart uses it to decide whether
			// the head list needs reloading.
			pendingView = v;
			screen.startActivity(new Intent(screen, UserDefAddAcc.class));
		}
	}

	/** Opens the chosen head's screen with HEAD_CODE; nothing happens while no head exists. */
	static class HeadScreenListener implements View.OnClickListener {
		private final UserDefTran screen;
		private final Class target;

		HeadScreenListener(UserDefTran screen, Class target) {
			this.screen = screen;
			this.target = target;
		}

		public void onClick(View v) {
			// With no heads loaded the spinner has no selection, and the click is dropped instead
			// of opening a screen without a head.
			if (accountSpinner.getSelectedItem() == null)
				return;
			Intent intent = new Intent(screen, target);
			intent.putExtra("HEAD_CODE", accountSpinner.getSelectedItem().toString());
			screen.startActivity(intent);
		}
	}

	/**
	 * Opens UserDefAddTran for the selected head.
	 */
	static class AddTranListener extends HeadScreenListener {
		AddTranListener(UserDefTran screen) {
			super(screen, UserDefAddTran.class);
		}
	}

	/**
	 * Opens UserDefViewTran for the selected head.
	 */
	static class ViewTranListener extends HeadScreenListener {
		ViewTranListener(UserDefTran screen) {
			super(screen, UserDefViewTran.class);
		}
	}
}
