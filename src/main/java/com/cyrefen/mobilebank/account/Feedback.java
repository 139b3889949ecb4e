/*
 * Sends user feedback: the user picks one of four subjects, shown in the session language, types a
 * message and presses Send. sendFeedback checks the text and the connection, then sends a FEEDBACK
 * request carrying the 1-based subject position and the message through ServerCommunicator.
 * Afterwards it dismisses the progress dialog on the UI thread and, on success, clears the message
 * and shows a thanks dialog. The spinner and message box are kept in static fields so the static
 * nested listeners can reach them; back always returns to MainScreen.
 */
package com.cyrefen.mobilebank.account;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import androidx.appcompat.app.ActionBar;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.mobile.cbiepassbook.AppLog;
import com.mobile.cbiepassbook.LanguageOptionAdapter;
import com.mobile.cbiepassbook.MainScreen;
import com.mobile.cbiepassbook.R;
import com.cyrefen.mobilebank.base.BaseActivity;
import com.cyrefen.mobilebank.base.SecurityChecker;
import com.mobile.cbiepassbook.db.DBHandler;

import com.mobile.cbiepassbook.common.ValueTransferBean;
import com.mobile.cbiepassbook.common.ServerCommunicator;
import com.mobile.cbiepassbook.ApplicationReference;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class Feedback extends BaseActivity {
	private Spinner spinner;
	View view;
	/**
	 * Static so that static nested classes such as CancelClickListener and SendSuccessRunnable can
	 * reach the views; they always refer to the views of the most recently created screen.
	 */
	static Spinner subjectSpinner;
	static EditText subjectEdit;
	Typeface typeface;
	public Context appContext;
	public Activity activity;

	static ArrayList feedbackItems;
	static List items = null;
	static ContentValues values=new ContentValues(); 
	HashMap subjectMap=new HashMap();
	HashMap labelMap=new HashMap();
	HashMap textMap=new HashMap();

	private static DBHandler database;
	/**
	 * Every subject array holds four entries. Only the selected position is sent, so index i must
	 * stand for the same subject in every language.
	 */
	static final String[] subjectsEnglish= {"Suggestions","Complaints","Assistance","Others"};
	static final String[] subjectsHindi = new String[] { "\u0938\u0941\u091d\u093e\u0935 / \u092a\u0930\u093e\u092e\u0930\u094d\u0936","\u0936\u093f\u0915\u093e\u092f\u0924","\u0938\u0939\u093e\u092f\u0924\u093e","\u0905\u0928\u094d\u092f" }; 
	static final String[] subjectsKannada = new String[] { "\u0cb8\u0cb2\u0cb9\u0cc6","\u0ca6\u0cc2\u0cb0\u0cc1\u0c97\u0cb3\u0cc1","\u0ca8\u0cc6\u0cb0\u0cb5\u0cc1","\u0c87\u0ca4\u0cb0" }; 
	static final String[] subjectsTamil = new String[] { "\u0b95\u0bb0\u0bc1\u0ba4\u0bcd\u0ba4\u0bc1","\u0baa\u0bc1\u0b95\u0bbe\u0bb0\u0bcd\u0b95\u0bb3\u0bcd","\u0b89\u0ba4\u0bb5\u0bbf","\u0bae\u0bb1\u0bcd\u0bb1" }; 
	static final String[] subjectsTelugu = new String[] { "\u0c38\u0c32\u0c39\u0c3e\u0c32\u0c41","\u0c2b\u0c3f\u0c30\u0c4d\u0c2f\u0c3e\u0c26\u0c41\u0c32\u0c41","\u0c38\u0c39\u0c3e\u0c2f\u0c02","\u0c07\u0c24\u0c30\u0c24\u0c4d\u0c30\u0c3e" }; 
	static final String[] subjectsMarathi = new String[] { "\u0938\u0942\u091a\u0928\u093e","\u0924\u0915\u094d\u0930\u093e\u0930\u0940","\u092e\u0926\u0924","\u0907\u0924\u0930" };
	static final String[] subjectsMalayalam = new String[] { "\u0d28\u0d3f\u0d30\u0d4d\u0d26\u0d4d\u0d26\u0d47\u0d36\u0d02","\u0d15\u0d2e\u0d4d\u0d2a\u0d4d\u0d32\u0d47\u0d7b\u0d31\u0d4d\u0d31\u0d4d","\u0d05\u0d38\u0d3f\u0d38\u0d4d\u0d31\u0d4d\u0d31\u0d7b\u0d38\u0d4d","\u0d05\u0d24\u0d7c" }; 
	static final String[] subjectsAssamese = new String[] { "\u09aa\u09f0\u09be\u09ae\u09f0\u09cd\u09b6","\u0985\u09ad\u09bf\u09af\u09cb\u0997","\u09b8\u09b9\u09be\u09df","\u0985\u09a8\u09cd\u09af\u09be\u09a8\u09cd\u09af" };
	static final String[] subjectsBengali = new String[] { "\u09aa\u09cd\u09b0\u09b8\u09cd\u09a4\u09be\u09ac\u09b8\u09ae\u09c2\u09b9","\u0985\u09ad\u09bf\u09af\u09cb\u0997\u09b8\u09ae\u09c2\u09b9","\u09b8\u09b9\u09be\u09df\u09a4\u09be","\u0985\u09a8\u09cd\u09af\u09be\u09a8\u09cd\u09af" }; 
	static final String[] subjectsGujarati = new String[] { "\u0ab8\u0ac2\u0a9a\u0aa8\u0acb","\u0aab\u0ab0\u0ac0\u0aaf\u0abe\u0aa6\u0acb","\u0ab8\u0ab9\u0abe\u0aaf\u0aa4\u0abe","\u0a85\u0aa8\u0acd\u0aaf" }; 
	static final String[] subjectsOriya = new String[] { "\u0b2a\u0b30\u0b3e\u0b2e\u0b30\u0b4d\u0b36","\u0b05\u0b2d\u0b3f\u0b2f\u0b4b\u0b17","\u0b38\u0b39\u0b3e\u0b5f\u0b24\u0b3e","\u0b05\u0b28\u0b4d\u0b5f" }; 
	static final String[] subjectsPunjabi = new String[] { "\u0a38\u0a41\u0a1d\u0a3e\u0a05","\u0a36\u0a3f\u0a15\u0a3e\u0a07\u0a24","\u0a2e\u0a26\u0a26","\u0a39\u0a4b\u0a30" };

	/**
	 * Shows an OK-only dialog, then sets the app font on its title and message views; those views
	 * exist only after show(), so the lookups must follow it.
	 */
	public void showMessage(String message) {
		try{
			AlertDialog.Builder builder = new AlertDialog.Builder(Feedback.this);
			builder.setMessage(message)
			.setTitle(appContext.getString(R.string.message)) 
			.setCancelable(false)
			.setPositiveButton("OK",new MessageOkListener(this));
			AlertDialog dialog = builder.create();				
			dialog.show();
			// The title view is looked up by the platform id name "alertTitle"; if it is not
			// found, the typeface call throws, and the catch only prints the exception.
			int titleId = appContext.getResources().getIdentifier("alertTitle", "id", "android");
			TextView tv = (TextView) dialog.findViewById(titleId);
			tv.setTypeface(ApplicationReference.font1);
			tv = (TextView) dialog.findViewById(android.R.id.message);
			tv.setTypeface(ApplicationReference.font1);	
		}catch(Exception ex) {
			ex.printStackTrace();
		}
	}

	@Override
	public  void sendFeedback(){
		try{
			String message = subjectEdit.getText().toString();

			if(message.equals("")) {
				showAlert(9,context.getString(R.string.message),context.getString(R.string.message19));
			} else {
				boolean status = checkConnection();
				if(status){
					ApplicationReference.sessionAval=true;
					ValueTransferBean requestParams = BaseActivity.requestParams();
					ServerCommunicator webServiceRequest = new ServerCommunicator();
					webServiceRequest.setExecutorToken("FEEDBACK");
					// The server receives the 1-based position, e.g. the third subject is sent as
					// "3", whatever language is shown.
					requestParams.set("SUBJECT", String.valueOf(subjectSpinner.getSelectedItemPosition() + 1));
					requestParams.set("MESSAGE", message);        
					webServiceRequest.execute(requestParams);
					// On error, the alert shows the communicator's message and the progress dialog
					// is dismissed on the UI thread; the typed text is kept.
					if(webServiceRequest.isError()){
						showAlert(9, "Error", webServiceRequest.getErrorMessage());
						activity.runOnUiThread(new SendErrorRunnable(this));
					} else {
						activity.runOnUiThread(new SendSuccessRunnable(this));
					}
				} else {
					showAlert(9,context.getString(R.string.message),context.getString(R.string.message20));        					
				}
			}
		} catch (Exception e){
			// Any exception during sending ends here with a generic alert and a log entry.
			showAlert(9,"Error","Device Access Error");
			AppLog.error(e.getLocalizedMessage());
		}
	}  	 	  

	@Override
	public void onBackPressed() {
		// Back always starts MainScreen explicitly rather than returning to whatever screen opened
		// this one.
		startActivity(new Intent (appContext, MainScreen.class)); 
		finish();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// Runs the security check on every resume, including a return from the background.
		SecurityChecker.check(this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)   {
		try{
			super.onCreate(savedInstanceState); 
			getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
			getSupportActionBar().setCustomView(R.layout.header_layout);		
			setContentView(R.layout.old_feedback);
			appContext=  getApplicationContext();		
			database = new DBHandler(appContext);
			activity=Feedback.this;
			spinner = (Spinner) findViewById(R.id.subjectSpinner);		
			// Set on the private spinner field; subjectSpinner below is the same view and is the
			// one sendFeedback reads.
			SubjectAdapter adapter=  new SubjectAdapter(this,this);			
			spinner.setAdapter(adapter);
			subjectSpinner = (Spinner) findViewById(R.id.subjectSpinner);
			subjectEdit = (EditText) findViewById(R.id.editSubject);
			TextView title = (TextView)findViewById(R.id.title);
			TextView txtNew = (TextView)findViewById(R.id.TextView01);
			TextView txtSub= (TextView)findViewById(R.id.TextView02);
			TextView txtMsg= (TextView)findViewById(R.id.editSubject); 
			Button sendButton=(Button)findViewById(R.id.btnSend);		
			Button cancelButton=(Button)findViewById(R.id.btnCancel);
			title.setTypeface(ApplicationReference.font1);
			txtNew.setTypeface(ApplicationReference.font1);
			txtSub.setTypeface(ApplicationReference.font1);
			txtMsg.setTypeface(ApplicationReference.font1);
			sendButton.setTypeface(ApplicationReference.font1);
			cancelButton.setTypeface(ApplicationReference.font1);
			ImageButton backbtn=(ImageButton)findViewById(R.id.gobackbtn);
			backbtn.setOnClickListener(new FeedbackBackListener(this));
			Button btnSubmit = (Button) findViewById(R.id.btnSend);
			btnSubmit.setOnClickListener(new SendClickListener(this));
			Button btnCnxl= (Button) findViewById(R.id.btnCancel);
			btnCnxl.setOnClickListener(new CancelClickListener(this));
			// Keeps the soft keyboard hidden when the screen opens, until the user taps the
			// message box.
			activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		}
		catch(Exception ex) { 
		  System.out.println(ex.getMessage()); 
		}		
	}

	/**
	 * Only closes the dialog; the feedback screen stays open.
	 */
	static class MessageOkListener implements DialogInterface.OnClickListener {
		MessageOkListener(Feedback screen) {
		}

		public void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();
		}
	}

	/**
	 * Runs on the UI thread after a failed send and closes the progress dialog if one was shown.
	 */
	static class SendErrorRunnable implements Runnable {
		private final Feedback screen;

		SendErrorRunnable(Feedback screen) {
			this.screen = screen;
		}

		public void run() {
			if (screen.Progress != null) {
				screen.Progress.dismiss();
			}
		}
	}

	/** Thanks the user and clears the message for the next one. */
	static class SendSuccessRunnable implements Runnable {
		private final Feedback screen;

		SendSuccessRunnable(Feedback screen) {
			this.screen = screen;
		}

		public void run() {
			if (screen.Progress != null) {
				screen.Progress.dismiss();
			}
			// Clears the static message box, so the next send starts from empty text.
			subjectEdit.setText("");
			screen.showMessage(screen.context.getString(R.string.feedback_thanks));
		}
	}

	static class FeedbackBackListener implements View.OnClickListener {
		private final Feedback screen;

		FeedbackBackListener(Feedback screen) {
			this.screen = screen;
		}

		public void onClick(View v) {
			screen.onBackPressed();
		}
	}

	/**
	 * Forwards the Send button to sendFeedback, which does all of the checking.
	 */
	static class SendClickListener implements View.OnClickListener {
		private final Feedback screen;

		SendClickListener(Feedback screen) {
			this.screen = screen;
		}

		public void onClick(View v) {
			screen.sendFeedback();
		}
	}

	static class CancelClickListener implements View.OnClickListener {
		CancelClickListener(Feedback screen) {
		}

		/**
		 * Cancel only clears the message; the chosen subject stays and the screen stays open.
		 */
		public void onClick(View v) {
			subjectEdit.setText("");
		}
	}

	/** The four subjects in the session language, in the order whose position is sent. */
	static class SubjectAdapter extends LanguageOptionAdapter {
		SubjectAdapter(Context context, Feedback screen) {
			// The twelve arrays are passed with English first, in this fixed order.
			super(context, new String[][] { subjectsEnglish, subjectsHindi, subjectsKannada, subjectsTamil, subjectsTelugu,
					subjectsMarathi, subjectsMalayalam, subjectsAssamese, subjectsBengali, subjectsGujarati, subjectsOriya,
					subjectsPunjabi });
		}
	}
}
