/*
 * Shows one passbook transaction, picked by the intent extras ACNUM, TRNDATEUNFRMT and CBSREFNO,
 * and lets the user attach a note and a ledger head (a UDA account) to it. onCreate sets the
 * locale, layout, fonts and header buttons, then calls loadTransactionDetails. That method reads
 * three tables: the user's UDA accounts in the intent's CURR_CODE currency to fill the spinner,
 * the transaction row for the display fields, and any saved note to preselect the head, fill the
 * note and set the edit mode. The static fields editMode, noteSerial, headCode, detailsText and
 * the two static views carry this state from the load to SaveClickListener and ShareClickListener.
 * A save deletes the old rows and then inserts fresh ones. onResume closes the screen when no
 * login values remain.
 */
package com.cyrefen.mobilebank.account;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import androidx.appcompat.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager.LayoutParams;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.mobile.cbiepassbook.ApplicationReference;
import com.mobile.cbiepassbook.common.DateTimeUtil;
import com.mobile.cbiepassbook.R;
import com.cyrefen.model.TransactionQueryTypeHolder;
import com.mobile.cbiepassbook.db.DBHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * The listeners below are static nested classes, and they read the static fields of this class
 * directly rather than through their screen reference.
 */
public class Passbookudanotes extends AppCompatActivity {
	public static String selectedAcnum ="";
	public static String selectedName ="";
	public static String valueDate = "";
	public static String chequeDate = "";
	public static String chequeNo="";
	public static String transactionType = "";
	public static String amount ="";
	public static String drCr = "";
	public static String countText ="0";
	public static long recordCount =0;
	/**
	 * Serial of this note's entry in LCODEPB_UDATRAN. It is 0 when there is no note or the note
	 * has no head.
	 */
	public static long noteSerial = 0;
	public static String particulars = "";
	/**
	 * "A" while no note row is known for this transaction and "M" once one is loaded or saved.
	 * Save deletes an old ledger entry only in mode "M".
	 */
	public static String editMode = "A";
	public static String selectedHead = "";
	public static String selectedHeadText = "";
	/**
	 * Head under which the stored note's ledger entry was written. Together with noteSerial it
	 * identifies the row that save deletes.
	 */
	public static String headCode="";
	/**
	 * Plain text built by loadTransactionDetails and sent by the share button.
	 */
	public static String detailsText = "";
	public static String extraText = "";
	

	 DBHandler dbHelper;
	 
	 ContentValues currentRow = new ContentValues();
	 /**
	  * Maps each UDA account number to its spinner position, stored as a string. The blank entry
	  * maps to "0".
	  */
	 HashMap codeIndexMap = new HashMap();
	 TransactionQueryTypeHolder queryHelper;
	 public Context appContext;
	 public Activity activity;
	 View rootView;
	 ListView listView;
	 ArrayList queryResult; //Holds current query result
	 Button saveButton;
	 Dialog dialog;
	 static EditText notesField;
	 static Spinner udaSpinner;
	
	/**
	 * Doubles each single quote so the value can sit inside the quoted SQL literals built below.
	 * For example, O'Neil becomes O''Neil, and null passes through as null.
	 */
	private static String escapeSql(String value)
	{
		return value == null ? null : value.replace("'", "''");
	}
	
	/**
	 * Looks up views, so it runs after setContentView. It needs the extras ACNUM, TRNDATEUNFRMT,
	 * CBSREFNO and CURR_CODE, and it opens and closes the database for each of its three reads.
	 */
	public void loadTransactionDetails()
	{
		dbHelper = new DBHandler(appContext);
		List categories = new ArrayList<String>();
		udaSpinner = (Spinner) findViewById(R.id.spin_uda); 
		
		dbHelper.openToRead();
		// Lists the current user's UDA accounts in the transaction's currency, in account order;
		// these become the head choices.
		queryResult = dbHelper.executeSelect("SELECT UDA_UDA_ACNUM FROM LCODEPB_UDA WHERE UDA_USERID='"+ escapeSql(ApplicationReference.userId) +"'" +
				" AND UDA_CURRCODE = '"+ escapeSql(this.getIntent().getExtras().getString("CURR_CODE")) +"' ORDER BY UDA_UDA_ACNUM");
		dbHelper.close(); 
		currentRow.clear();
		
		 // A blank first choice stands for "no head". Save treats a blank head as meaning no
		 // ledger entry is written.
		 categories.add("");
		codeIndexMap.put("","0");
		
		for(int i=0;i < queryResult.size();i++)
		{   currentRow = (ContentValues)queryResult.get(i);
			categories.add(currentRow.getAsString("UDA_UDA_ACNUM"));
			// Positions are offset by one because the blank entry holds slot 0. For example, the
			// third account returned (i = 2) sits at spinner position 3.
			codeIndexMap.put(currentRow.getAsString("UDA_UDA_ACNUM"), (i + 1) + "");
		}
		
		// With no UDA accounts no adapter is set, so the spinner stays empty and its selected item
		// is null. String.valueOf then yields "null" at selectedHeadText, while save reads the
		// head as "".
		if(queryResult.size() > 0)
		{	
			ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(activity, android.R.layout.simple_spinner_item, categories);
			dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			udaSpinner.setAdapter(dataAdapter);
		}
		
		dbHelper.openToRead();
		
		// Fetches the transaction matching account, unformatted date and reference number. Only
		// the first row returned is used.
		queryResult = dbHelper.executeSelect("SELECT TRAN_VALUEDATE,TRAN_CHQ_NUM,TRAN_CHQ_DATE,TRAN_TYPE_OF_TRAN,TRAN_AMOUNT,TRAN_DRCR,TRAN_REMARKS1 FROM LCODEPB_TRAN WHERE TRAN_ACNUM='"+ escapeSql(this.getIntent().getExtras().getString("ACNUM").trim()) +"'" +
				" AND TRAN_DATE = '"+ escapeSql(this.getIntent().getExtras().getString("TRNDATEUNFRMT").trim()) +"' AND TRAN_CBSREFNUM = '"+ escapeSql(this.getIntent().getExtras().getString("CBSREFNO").trim()) +"'");
		
		dbHelper.close(); 
		currentRow.clear();
		notesField = (EditText)this.findViewById(R.id.editTextPlainTextNotes);
		if(queryResult.size() > 0)
		{   currentRow = (ContentValues)queryResult.get(0); 
			valueDate = currentRow.getAsString("TRAN_VALUEDATE").trim();
			// The cheque columns may hold null, so each is mapped to "" before the emptiness
			// checks below.
			if(currentRow.getAsString("TRAN_CHQ_DATE") == null)
			{	chequeDate = "";
			}
			else
			{	chequeDate = currentRow.getAsString("TRAN_CHQ_DATE").trim();
			}
			if(currentRow.getAsString("TRAN_CHQ_NUM") == null)
			{
				chequeNo = "";
			}
			else
			{
				chequeNo = currentRow.getAsString("TRAN_CHQ_NUM").trim();
			}
			transactionType = currentRow.getAsString("TRAN_TYPE_OF_TRAN").trim();
			amount = currentRow.getAsString("TRAN_AMOUNT").trim();
			drCr = currentRow.getAsString("TRAN_DRCR").trim();
			particulars = currentRow.getAsString("TRAN_REMARKS1").trim();
			
		}
		queryResult.clear();
		
		
		TextView pbValdate = (TextView) findViewById(R.id.lv_tran_sub_valdate);
		pbValdate.setText(DateTimeUtil.getDateDisplayForm(valueDate));
	
		TextView pbchqno = (TextView) findViewById(R.id.lv_tran_chqno);
		String chequeText="";
		 // Joins the cheque parts, for example "123456     dated    " plus the display date.
		 // Either part is left out when it is blank.
		 if (!chequeNo.trim().equalsIgnoreCase("")) {
			chequeText= chequeText +chequeNo;
		
		}	  if (!chequeDate.trim().equalsIgnoreCase("")){
			chequeText=chequeText+"     dated    " +DateTimeUtil.getDateDisplayForm(chequeDate);
		}
		
		 pbchqno.setText(chequeText);
		
		TextView pbPart = (TextView) findViewById(R.id.lv_tran_part);
		if (particulars.trim().equalsIgnoreCase("")) pbPart.setText("");
		else pbPart.setText(particulars);
		
		
		TextView pbToT = (TextView) findViewById(R.id.lv_tran_typeoftran);
		// Type codes 1, 2 and 3 show as Cash, Clearing and Transfer. Any other code shows as
		// Other.
		if (transactionType.trim().equalsIgnoreCase("1")) pbToT.setText("Cash");
		else if (transactionType.trim().equalsIgnoreCase("2")) pbToT.setText("Clearing");
		else if (transactionType.trim().equalsIgnoreCase("3")) pbToT.setText("Transfer");
		else pbToT.setText("Other");
		
		dbHelper.openToRead();
		// Looks for a note already saved for the same transaction key.
		queryResult = dbHelper.executeSelect("SELECT TRAN_UDAN_HEAD_CODE,TRAN_UDAN_NOTE,TRAN_UDAN_SRL FROM LCODEPB_TRAN_UDANOTE WHERE TRAN_UDAN_ACNUM='"+ escapeSql(this.getIntent().getExtras().getString("ACNUM").trim()) +"'" +
				" AND TRAN_UDAN_DATE = '"+ escapeSql(this.getIntent().getExtras().getString("TRNDATEUNFRMT").trim()) +"' AND TRAN_UDAN_CBSREFNUM = '"+ escapeSql(this.getIntent().getExtras().getString("CBSREFNO").trim()) +"'");
		dbHelper.close(); 
		currentRow.clear();
		// Reset first, so a transaction with no saved note does not keep the serial or the mode of
		// the previous one.
		noteSerial = 0;
		editMode = "A";
		notesField = (EditText)this.findViewById(R.id.editTextPlainTextNotes);
		
		
		// Read before the saved head is selected below, so it holds the spinner's initial item.
		selectedHeadText = String.valueOf(udaSpinner.getSelectedItem()).trim();
		
		if(queryResult.size() > 0)
		{   currentRow = (ContentValues)queryResult.get(0); 
			// Selects the saved head by its mapped position. For example, if head X was the second
			// account returned, it sits at position 2; a blank head code maps to position 0.
			udaSpinner.setSelection(Integer.parseInt((String)codeIndexMap.get(currentRow.getAsString("TRAN_UDAN_HEAD_CODE").trim())));
			if(currentRow.getAsString("TRAN_UDAN_NOTE") == null)
			{	notesField.setText("");
			}
			else
			{
				notesField.setText(currentRow.getAsString("TRAN_UDAN_NOTE").trim());
			}
			editMode = "M";
			// Keeps the serial of the ledger entry tied to this note, so that a later save can
			// delete it.
			noteSerial = Long.parseLong(currentRow.getAsString("TRAN_UDAN_SRL").trim());
			headCode = currentRow.getAsString("TRAN_UDAN_HEAD_CODE").trim();
		}	
		queryResult.clear();
		
		
		TextView pbDBAmt = (TextView) findViewById(R.id.textTranAmt);
		TextView pbAmt = (TextView) findViewById(R.id.lv_tran_Amt);
		 // A non-blank DB_AMT shows the withdrawal label in red, and a non-blank CR_AMT shows the
		 // deposit label in blue. If both are set, the deposit wins because it is applied second.
		 if (this.getIntent().getExtras().getString("DB_AMT") != null) {
			 if (!this.getIntent().getExtras().getString("DB_AMT").trim().equalsIgnoreCase("")) {
				 pbDBAmt.setText(R.string.lblwithdrawAmt);
				 pbAmt.setText(this.getIntent().getExtras().getString("DB_AMT"));
				 pbAmt.setTextColor(Color.RED);
			   }
		    }
		  if (this.getIntent().getExtras().getString("CR_AMT") != null) {
			  if (!this.getIntent().getExtras().getString("CR_AMT").trim().equalsIgnoreCase("")) {
				  pbDBAmt.setText(R.string.lbldepositAmt);
				  pbAmt.setText(this.getIntent().getExtras().getString("CR_AMT"));
				  pbAmt.setTextColor(Color.BLUE);
			  }
		  }	
		  
		  
		// Builds the share text line by line, for example "Account Number : ...", then
		// "Transaction Date : ...", then the amount, particulars and cheque lines when present.
		detailsText = "Transaction details as follows: \n";
		detailsText = detailsText + ("Account Number : " + this.getIntent().getExtras().getString("ACNUM").trim() + "\n");
		detailsText = detailsText + ("Transaction Date : " + DateTimeUtil.getDateDisplayForm(this.getIntent().getExtras().getString("TRNDATEUNFRMT").trim()) + "\n");
		
		if (this.getIntent().getExtras().getString("DB_AMT") != null) {
			 if (!this.getIntent().getExtras().getString("DB_AMT").trim().equalsIgnoreCase("")) {
				 detailsText = detailsText + ("Withdrawal Amount : " + this.getIntent().getExtras().getString("DB_AMT").trim() + "\n");
			   }
		    }
		  if (this.getIntent().getExtras().getString("CR_AMT") != null) {
			  if (!this.getIntent().getExtras().getString("CR_AMT").trim().equalsIgnoreCase("")) {
				  detailsText = detailsText + ("Deposit Amount : " + this.getIntent().getExtras().getString("CR_AMT").trim() + "\n");
			  }
		  }	
		  
		detailsText = detailsText + ("Particulars : " + particulars + "\n");
		
		if(chequeNo != null)
		{
			if (!chequeNo.trim().equalsIgnoreCase("")) {
					detailsText = detailsText + "Cheque No : " + chequeNo + "\n";
					
			}
		 }
		if(chequeDate != null)
		{
		 if (!chequeDate.trim().equalsIgnoreCase("")) {
				detailsText = detailsText + "Cheque Date : " + chequeDate + "\n";
			}
		}
		 // The buttons are wired only after the data is loaded, so a save always sees the mode and
		 // serial set above.
		 Button save = (Button)findViewById(R.id.passbokuadsave);
		 save.setOnClickListener(new SaveClickListener(this));
		 Button back = (Button)findViewById(R.id.passbokuadback);
		 back.setOnClickListener(new BackClickListener(this));
		
	}	

	/**
	 * Maps the language name in ApplicationReference to an Indian locale, such as "Tamil" to
	 * ta_IN. Any other value, including null (compared as "null"), falls to en_US. Each branch
	 * sets the JVM default and updates the application resources, and onCreate calls it before
	 * setContentView.
	 */
	protected void applyLanguage() {
		if(String.valueOf(ApplicationReference.language).equalsIgnoreCase("Hindi"))
		{
			Locale myLocale = new Locale("hi", "IN"); 
			Locale.setDefault(myLocale);
			android.content.res.Configuration config = new android.content.res.Configuration();
			config.locale = myLocale;
			getApplicationContext().getResources().updateConfiguration(config, null);
		}
		else if(String.valueOf(ApplicationReference.language).equalsIgnoreCase("Kannada"))
		{
			Locale myLocale = new Locale("kn", "IN"); 
			Locale.setDefault(myLocale);
			android.content.res.Configuration config = new android.content.res.Configuration();
			config.locale = myLocale;
			getApplicationContext().getResources().updateConfiguration(config, null);
		}
		else if(String.valueOf(ApplicationReference.language).equalsIgnoreCase("Tamil"))
		{
			Locale myLocale = new Locale("ta", "IN"); 
			Locale.setDefault(myLocale);
			android.content.res.Configuration config = new android.content.res.Configuration();
			config.locale = myLocale;
			getApplicationContext().getResources().updateConfiguration(config, null);
		}
		else if(String.valueOf(ApplicationReference.language).equalsIgnoreCase("Telugu"))
		{
			Locale myLocale = new Locale("te", "IN"); 
			Locale.setDefault(myLocale);
			android.content.res.Configuration config = new android.content.res.Configuration();
			config.locale = myLocale;
			getApplicationContext().getResources().updateConfiguration(config, null);
		}
		else if(String.valueOf(ApplicationReference.language).equalsIgnoreCase("Marathi"))
		{
			Locale myLocale = new Locale("mr", "IN"); 
			Locale.setDefault(myLocale);
			android.content.res.Configuration config = new android.content.res.Configuration();
			config.locale = myLocale;
			getApplicationContext().getResources().updateConfiguration(config, null);
		}
		else if(String.valueOf(ApplicationReference.language).equalsIgnoreCase("Assamese"))
		{
			Locale myLocale = new Locale("as", "IN"); 
			Locale.setDefault(myLocale);
			android.content.res.Configuration config = new android.content.res.Configuration();
			config.locale = myLocale;
			getApplicationContext().getResources().updateConfiguration(config, null);
		}
		else if(String.valueOf(ApplicationReference.language).equalsIgnoreCase("Bengali"))
		{
			Locale myLocale = new Locale("bn", "IN"); 
			Locale.setDefault(myLocale);
			android.content.res.Configuration config = new android.content.res.Configuration();
			config.locale = myLocale;
			getApplicationContext().getResources().updateConfiguration(config, null);
		}
		else if(String.valueOf(ApplicationReference.language).equalsIgnoreCase("Gujarati"))
		{
			Locale myLocale = new Locale("gu", "IN"); 
			Locale.setDefault(myLocale);
			android.content.res.Configuration config = new android.content.res.Configuration();
			config.locale = myLocale;
			getApplicationContext().getResources().updateConfiguration(config, null);
		}
		else if(String.valueOf(ApplicationReference.language).equalsIgnoreCase("Oriya"))
		{
			Locale myLocale = new Locale("or", "IN"); 
			Locale.setDefault(myLocale);
			android.content.res.Configuration config = new android.content.res.Configuration();
			config.locale = myLocale;
			getApplicationContext().getResources().updateConfiguration(config, null);
		}
		else if(String.valueOf(ApplicationReference.language).equalsIgnoreCase("Punjabi"))
		{
			Locale myLocale = new Locale("pa", "IN"); 
			Locale.setDefault(myLocale);
			android.content.res.Configuration config = new android.content.res.Configuration();
			config.locale = myLocale;
			getApplicationContext().getResources().updateConfiguration(config, null);
		}
		else if(String.valueOf(ApplicationReference.language).equalsIgnoreCase("Malayalam"))
		{
			Locale myLocale = new Locale("ml", "IN"); 
			Locale.setDefault(myLocale);
			android.content.res.Configuration config = new android.content.res.Configuration();
			config.locale = myLocale;
			getApplicationContext().getResources().updateConfiguration(config, null);
		}
		else
		{
			Locale myLocale = new Locale("en", "US"); 
			Locale.setDefault(myLocale);
			android.content.res.Configuration config = new android.content.res.Configuration();
			config.locale = myLocale;
			getApplicationContext().getResources().updateConfiguration(config, null);
		}
	} 
		 
	 @Override
	 public void onBackPressed() {
	  try{
		  getWindow().setSoftInputMode(LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		this.finish();
		super.onBackPressed();
	    }
	  catch (Exception e) {
			e.printStackTrace();
	  }
	 }

	
	 @Override
	    public void onCreate(Bundle savedInstanceState) {
		 try {
				super.onCreate(savedInstanceState);
				activity = this;
				appContext = this.getApplicationContext();
				 applyLanguage();
				 setContentView(R.layout.passbookudanotes);
				 try { 
						
					 // getSupportActionBar returns null when the theme has no action bar; the
					 // exception that follows is ignored.
					 this.getSupportActionBar().hide();
				 }
				 catch(Exception ext) {}
				 TextView titleTv = (TextView)findViewById(R.id.title);
				 TextView valdate = (TextView)findViewById(R.id.textvaludate);
				 TextView typeoftran = (TextView)findViewById(R.id.textViewtypoftran);
				 TextView tranAmt = (TextView)findViewById(R.id.textTranAmt);
				 TextView chqno = (TextView)findViewById(R.id.textViewchqno);
				 TextView part = (TextView)findViewById(R.id.textViewpart);
				 TextView uda = (TextView)findViewById(R.id.textViewuda);
				 TextView notes = (TextView)findViewById(R.id.textViewNotes);
				 TextView notesFieldT = (TextView)findViewById(R.id.editTextPlainTextNotes);
				 Button savebtn = (Button)findViewById(R.id.passbokuadsave);
				 Button backbtn = (Button)findViewById(R.id.passbokuadback);
				 titleTv.setTypeface(ApplicationReference.font1);			  
				 valdate.setTypeface(ApplicationReference.font1);
				 typeoftran.setTypeface(ApplicationReference.font1);
				 tranAmt.setTypeface(ApplicationReference.font1);
				 typeoftran.setTypeface(ApplicationReference.font1);
				 chqno.setTypeface(ApplicationReference.font1);
				 part.setTypeface(ApplicationReference.font1);
				 uda.setTypeface(ApplicationReference.font1);
				 notes.setTypeface(ApplicationReference.font1);
				 notesFieldT.setTypeface(ApplicationReference.font1);
				 savebtn.setTypeface(ApplicationReference.font1);
				 backbtn.setTypeface(ApplicationReference.font1);
				 
				 // The header back image acts exactly like the system back key.
				 ImageButton gobackbtn = (ImageButton)this.findViewById(R.id.gobackbtn);
				 gobackbtn.setOnClickListener(new GoBackClickListener(this));
				 	
					// Shares detailsText as built by the most recent load.
					ImageButton sharebtn = (ImageButton)this.findViewById(R.id.sharebtn);
					sharebtn.setOnClickListener(new ShareClickListener(this));
		    
				 loadTransactionDetails();			 
				 // Keeps the keyboard hidden when the screen opens, even though it holds a text
				 // field.
				 getWindow().setSoftInputMode(LayoutParams.SOFT_INPUT_STATE_HIDDEN);			 
		 }
		 catch (Exception e) {
			System.out.println(e.getMessage());
		}
	 }
	
	 @Override
	    protected void onResume() {
		 super.onResume();
		 if ((ApplicationReference.userId == null || ApplicationReference.userId.equalsIgnoreCase (""))
					&& (ApplicationReference.userId == null || ApplicationReference.userId.equalsIgnoreCase (""))
					&& (ApplicationReference.JSESSIONID == null || ApplicationReference.JSESSIONID.equalsIgnoreCase (""))
					&& (ApplicationReference.loginKey == null || ApplicationReference.loginKey.equalsIgnoreCase (""))) 
 		 {  	finish();	}
		}

	/**
	 * Routes the header back button to onBackPressed.
	 */
	static class GoBackClickListener implements View.OnClickListener {
		private final Passbookudanotes screen;

		GoBackClickListener(Passbookudanotes screen) {
			this.screen = screen;
		}

		public void onClick(View v) {
			screen.onBackPressed();
		}
	}

	/**
	 * Routes the bottom back button to onBackPressed.
	 */
	static class BackClickListener implements View.OnClickListener {
		private final Passbookudanotes screen;

		BackClickListener(Passbookudanotes screen) {
			this.screen = screen;
		}

		public void onClick(View v) {
			screen.onBackPressed();
		}
	}

	static class ShareClickListener implements View.OnClickListener {
		private final Passbookudanotes screen;

		ShareClickListener(Passbookudanotes screen) {
			this.screen = screen;
		}

		/**
		 * Sends detailsText as plain text through ACTION_SEND. The field is read at click time, so
		 * it reflects the last load.
		 */
		public void onClick(View v) {
			Intent share = new Intent(Intent.ACTION_SEND);
			share.putExtra(Intent.EXTRA_TEXT, detailsText);
			share.setType("text/plain");
			screen.startActivity(share);
		}
	}

	/**
	 * Saves the note of this transaction. A chosen ledger head also gets the transaction as a
	 * ledger entry under the note's serial; saving again replaces both, and clearing head and
	 * note removes them.
	 */
	static class SaveClickListener implements View.OnClickListener {
		private final Passbookudanotes screen;

		SaveClickListener(Passbookudanotes screen) {
			this.screen = screen;
		}

		/**
		 * The order is fixed: delete the old ledger entry (mode "M" only), delete the old note,
		 * stop if head and note are both blank, otherwise insert a new ledger entry and note.
		 * Because deleting comes first, saving again replaces the rows instead of duplicating
		 * them.
		 */
		public void onClick(View v) {
			Bundle extras = screen.getIntent().getExtras();
			String acnum = extras.getString("ACNUM").trim();
			String tranDate = extras.getString("TRNDATEUNFRMT").trim();
			String cbsRefNo = extras.getString("CBSREFNO").trim();
			// The selected item is null when the spinner has no adapter, and that case is read as
			// a blank head.
			String head = udaSpinner.getSelectedItem() == null ? "" : udaSpinner.getSelectedItem().toString().trim();
			String note = notesField.getText().toString().trim();
			// The transaction counts as a debit when DB_AMT is non-blank; otherwise CR_AMT is
			// used. Commas are stripped, so "1,25,000.00" is stored as "125000.00".
			boolean debit = extras.getString("DB_AMT") != null && !extras.getString("DB_AMT").trim().equals("");
			String amount = (debit ? extras.getString("DB_AMT") : extras.getString("CR_AMT")).replace(",", "").trim();

			DBHandler db = new DBHandler(screen.appContext);
			db.openToWrite();
			if (editMode.equals("M")) {
				// The delete uses headCode and noteSerial from the last load or save, not the
				// current spinner value. So changing the head still removes the entry filed under
				// the old head.
				db.getsqLiteDatabase().delete("LCODEPB_UDATRAN", "UDAT_USERID=? AND UDAT_UDA_ACNUM=? AND UDAT_SL=?",
						new String[] { ApplicationReference.userId, headCode, String.valueOf(noteSerial) });
			}
			db.getsqLiteDatabase().delete("LCODEPB_TRAN_UDANOTE", "TRAN_UDAN_ACNUM=? AND TRAN_UDAN_DATE=? AND TRAN_UDAN_CBSREFNUM=?",
					new String[] { acnum, tranDate, cbsRefNo });
			// With a blank head and a blank note nothing is re-inserted, and the state returns to
			// add mode.
			if (head.equals("") && note.equals("")) {
				editMode = "A";
				noteSerial = 0;
				headCode = "";
				db.close();
				Toast.makeText(screen, R.string.notes_removed, Toast.LENGTH_SHORT).show();
				return;
			}
			// The serial stays 0 when no head is chosen, and that 0 is what the note row stores.
			long serial = 0;
			if (!head.equals("")) {
				Cursor cursor = db.getsqLiteDatabase().rawQuery(
						"SELECT MAX(UDAT_SL) FROM LCODEPB_UDATRAN WHERE UDAT_USERID=? AND UDAT_UDA_ACNUM=?",
						new String[] { ApplicationReference.userId, head });
				// MAX returns one row holding NULL when the head has no entries, and Android's
				// SQLite cursor gives 0 for it, so the first serial is 1. Because the old entry
				// was deleted first, re-saving under the same head reuses its number: with entries
				// 1 to 5 and this note on 5, 5 is removed, the max is 4, and the new entry is 5.
				serial = (cursor.moveToFirst() ? cursor.getLong(0) : 0) + 1;
				cursor.close();
				ContentValues entry = new ContentValues();
				// TNAME holds the target table name alongside the column values passed to
				// db.insert.
				entry.put("TNAME", "LCODEPB_UDATRAN");
				entry.put("UDAT_USERID", ApplicationReference.userId);
				entry.put("UDAT_UDA_ACNUM", head);
				entry.put("UDAT_SL", serial);
				entry.put("UDAT_TRANDT", tranDate);
				entry.put("UDAT_TRANAMT", amount);
				entry.put("UDAT_DRCR", debit ? "D" : "C");
				entry.put("UDAT_REMARKS", note);
				db.insert(entry);
			}
			ContentValues values = new ContentValues();
			values.put("TNAME", "LCODEPB_TRAN_UDANOTE");
			values.put("TRAN_UDAN_ACNUM", acnum);
			values.put("TRAN_UDAN_DATE", tranDate);
			values.put("TRAN_UDAN_CBSREFNUM", cbsRefNo);
			values.put("TRAN_UDAN_HEAD_CODE", head);
			values.put("TRAN_UDAN_NOTE", note);
			values.put("TRAN_UDAN_SRL", serial);
			db.insert(values);
			db.close();
			// Updates the state so a second save on the same screen deletes the entry just
			// written.
			editMode = "M";
			noteSerial = serial;
			headCode = head;
			Toast.makeText(screen, R.string.notes_saved, Toast.LENGTH_SHORT).show();
		}
	}
}
