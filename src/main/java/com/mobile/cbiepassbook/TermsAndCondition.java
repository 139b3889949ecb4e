/*
 * Shows the terms text with agree and disagree buttons, all set in the session font
 * ApplicationReference.font1. Agreeing starts RegisterScreen and finishes this screen; disagreeing
 * only finishes it. Back does not leave at once but opens a non-cancelable confirmation dialog.
 * Its positive button finishes the screen, and its negative button only closes the dialog.
 */
package com.mobile.cbiepassbook;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.cyrefen.mobilebank.base.BaseActivity;

public class TermsAndCondition extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		getSupportActionBar().setCustomView(R.layout.header_layout);
		setContentView(R.layout.terms_condition);

		Button agree = (Button) findViewById(R.id.agree);
		Button disagree = (Button) findViewById(R.id.disagree);
		TextView termsCondition = (TextView) findViewById(R.id.terms_condition);

		termsCondition.setTypeface(ApplicationReference.font1);
		agree.setTypeface(ApplicationReference.font1);
		disagree.setTypeface(ApplicationReference.font1);
		agree.setOnClickListener(new AgreeClickListener(this));
		disagree.setOnClickListener(new DisagreeClickListener(this));

	}

	@Override
	public void refreshScreen() {
	}

	@Override
	public void onBackPressed() {
		try {
			// Overrides Back without calling the default handling, so the screen stays open until
			// the dialog's positive button is chosen.
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(baseContext.getString(R.string.message7))
					.setTitle(baseContext.getString(R.string.message))
					.setCancelable(false)
					.setPositiveButton(
							baseContext.getString(R.string.message16),
							new BackDialogPositiveListener(TermsAndCondition.this));
			builder.setNegativeButton(baseContext.getString(R.string.message15),
					new StayListener(TermsAndCondition.this));
			AlertDialog alert = builder.create();
			alert.show();
			// The title, message and buttons exist only after show, so they are styled here. Any
			// exception in building or styling is printed and logged, and the screen stays open.
			TextView title = (TextView) alert
					.findViewById(baseContext.getResources().getIdentifier(
							"alertTitle", "id", "android"));
			title.setTypeface(ApplicationReference.font1);
			((TextView) alert.findViewById(android.R.id.message))
					.setTypeface(ApplicationReference.font1);
			Button posButton = alert.getButton(DialogInterface.BUTTON_POSITIVE);
			posButton.setTypeface(ApplicationReference.font1);
			Button negButton = alert.getButton(DialogInterface.BUTTON_NEGATIVE);
			negButton.setTypeface(ApplicationReference.font1);
		} catch (Exception ex) {
			ex.printStackTrace();
			AppLog.logError(ex.getLocalizedMessage());
		}
	}

	/** Agreeing leads on to registration. */
	static class AgreeClickListener implements View.OnClickListener {
		private final TermsAndCondition screen;

		AgreeClickListener(TermsAndCondition screen) {
			this.screen = screen;
		}

		public void onClick(View v) {
			screen.startActivity(new Intent(screen, RegisterScreen.class));
			// Finishing means Back from registration does not return to the terms.
			screen.finish();
		}
	}

	static class DisagreeClickListener implements View.OnClickListener {
		private final TermsAndCondition screen;

		DisagreeClickListener(TermsAndCondition screen) {
			this.screen = screen;
		}

		public void onClick(View v) {
			screen.finish();
		}
	}

	static class BackDialogPositiveListener implements DialogInterface.OnClickListener {
		private final TermsAndCondition screen;

		BackDialogPositiveListener(TermsAndCondition screen) {
			this.screen = screen;
		}

		public void onClick(DialogInterface dialog, int which) {
			// The dialog is closed before its activity finishes.
			dialog.dismiss();
			screen.finish();
		}
	}

	static class StayListener implements DialogInterface.OnClickListener {
		/**
		 * The screen argument is not kept; choosing this button only closes the dialog.
		 */
		StayListener(TermsAndCondition screen) {
		}

		public void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();
		}
	}
}
