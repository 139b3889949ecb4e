/*
 * Shows the current account's details and branch as a list of label and value pairs, and lets the
 * user switch account, open the transaction screen or share the details as text. onCreate sets the
 * locale and header, then loadAccountDetails runs one joined query for ApplicationReference.userId
 * and ApplicationReference.accountNumber and fills the static accountItems list that the
 * AccountAdapter shows. addtran lists the user's accounts in a dialog, and ChoiceClickListener
 * writes the chosen full number back to ApplicationReference.accountNumber, reloads that list and
 * notifies the adapter. loadAccountDetails also fills the static name, number, IFSC, MICR and
 * branch fields that shareAccdtls reads.
 */
package com.cyrefen.mobilebank.account;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.DatabaseUtils;
import android.os.Bundle;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.mobile.cbiepassbook.R;
import com.mobile.cbiepassbook.db.DBHandler;

import com.mobile.cbiepassbook.ApplicationReference;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import minh.app.mbook.MBook;

public class BranchDetails extends AppCompatActivity {

	/**
	 * Read once, when the class is first loaded. Later changes to ApplicationReference.accountNumber do not
	 * reach this field.
	 */
	public static String sessionAccount =ApplicationReference.accountNumber;
	public Context appContext;
    /**
     * Created on the first loadAccountDetails call; later calls clear and refill this same list
     * object instead of replacing it.
     */
    public static ArrayList accountItems = null;
    
    AccountAdapter adapter;
    View alView;
    ListView accountListView;
    ArrayList resultSet;
    private DBHandler dbase;
    /**
     * Filled by addtran and read by ChoiceClickListener through the dialog entry text; two rows
     * with the same ACNUM and SUBTYPE keep only the later row's full number.
     */
    HashMap accountNumberMap=new  HashMap();
    Button addTranBtn;
    /**
     * Scratch row reused by both queries; each query loop overwrites it.
     */
    ContentValues row=new ContentValues();
    public Activity activity;
    /**
     * Set only by loadAccountDetails when its query finds a row, and read by shareAccdtls; when no
     * row is found they keep the values of the previous load.
     */
    public static String accountFilter = "",accountNumber,accountName,fullAccountNumber;
    public static String ifscCode,micrCode,branchAddress;
    @Override
	public void onCreate(Bundle savedInstanceState) {
    	try
    	{
    		 super.onCreate(savedInstanceState);
    		 
    		 activity=BranchDetails.this;
             appContext=getApplicationContext();
    		 // Runs before setContentView, so the locale is in place before the layout is
    		 // inflated.
    		 applyLocale();
    		 setContentView(R.layout.branchdetails);
    		 dbase=new DBHandler(appContext);
    		 getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
    		 getSupportActionBar().setCustomView(R.layout.header_layout);
    		 
    		 TextView title = (TextView)findViewById(R.id.title);
    		
    		 TextView txt_Tran=(TextView)findViewById(R.id.txt_showTran);
    		 TextView txt_add=(TextView)findViewById(R.id.txt_addtran);
    		 TextView txt_share=(TextView)findViewById(R.id.txt_share);
    		 title.setTypeface(ApplicationReference.font1);
    		 txt_Tran.setTypeface(ApplicationReference.font1);
    		 txt_add.setTypeface(ApplicationReference.font1);
    		 txt_share.setTypeface(ApplicationReference.font1);
    		    		 
    		 ImageButton backbtn=(ImageButton)findViewById(R.id.gobackbtn);
    		 backbtn.setOnClickListener(new BackClickListener3(this));
    		 // Must run before the adapter is built, because on the first launch accountItems is
    		 // still null until this call creates it.
    		 loadAccountDetails();
    		 
    		 
    		 adapter = new AccountAdapter(activity, R.layout.branchdetails_sub, accountItems);
    		 
    		 ((ListView)findViewById(R.id.listinfos)).setAdapter(adapter);
    	}
    	catch(Exception e)
    	{
    		
    	}
	}	
	
	/**
	 * Maps the ApplicationReference.language name to a language code with country IN, ignoring case. Any
	 * other value, including null (String.valueOf turns it into "null"), falls back to en-US.
	 */
	protected void applyLocale() { String lang_code="";
		String country_code="IN";
			if(String.valueOf(ApplicationReference.language).equalsIgnoreCase("Hindi")) {
				lang_code="hi";
				}
			else if(String.valueOf(ApplicationReference.language).equalsIgnoreCase("Kannada")) {
				lang_code="kn";
				}
			else if(String.valueOf(ApplicationReference.language).equalsIgnoreCase("Tamil")) {
				lang_code="ta";
				}
			else if(String.valueOf(ApplicationReference.language).equalsIgnoreCase("Telugu")) {
				lang_code="te";
				}
			else if(String.valueOf(ApplicationReference.language).equalsIgnoreCase("Marathi")) {
				lang_code="mr";
				}
			else if(String.valueOf(ApplicationReference.language).equalsIgnoreCase("Assamese")) {
				lang_code="as";
				}
			else if(String.valueOf(ApplicationReference.language).equalsIgnoreCase("Bengali")) {
				lang_code="bn";
				}
			else if(String.valueOf(ApplicationReference.language).equalsIgnoreCase("Gujarati")) {
				lang_code="gu";
				}
			else if(String.valueOf(ApplicationReference.language).equalsIgnoreCase("Oriya")) {
				lang_code="or";
				}
			else if(String.valueOf(ApplicationReference.language).equalsIgnoreCase("Punjabi")) {
				lang_code="pa";
				}
			else if(String.valueOf(ApplicationReference.language).equalsIgnoreCase("Malayalam")) {
				lang_code="ml";
				}
			else  {
				lang_code="en";
				country_code="US";
			  }
			// For example "tamil" gives ta-IN, while "French" takes the else branch and gives
			// en-US.
			Locale locale = new Locale(lang_code,country_code);
			Locale.setDefault(locale);
			// A fresh Configuration holding only the locale is applied to the application's
			// resources; the null argument leaves the display metrics as they are.
			Configuration config = new Configuration();
			config.locale = locale;
			getApplicationContext().getResources().updateConfiguration(config, null);
		 }
	
   @Override
protected void onResume() {
	super.onResume();
	 // The screen closes only when all four session values are null or empty; if any one of them
	 // still has a value, the screen stays.
	 if((ApplicationReference.userId==null || ApplicationReference.userId.equalsIgnoreCase(""))&&
			 (ApplicationReference.JSESSIONID ==null || ApplicationReference.JSESSIONID.equalsIgnoreCase(""))&&
		 (ApplicationReference.sessionKey==null || ApplicationReference.sessionKey.equalsIgnoreCase(""))
		   &&(ApplicationReference.sessionToken ==null || ApplicationReference.sessionToken.equalsIgnoreCase("")) )
	 {
		finish();
	}
}
		
	 @Override
	 public void onBackPressed() 
	    { 
		 try{		
		 // finish runs first, and the super call then performs the default back handling; an
		 // exception from either is printed and the screen stays.
		 finish();  
		 super.onBackPressed(); 
		 } catch (Exception ex) { ex.printStackTrace(); }
	 }
	 
	    
	    /**
	     * Lists the user's accounts in a single-choice dialog. Each entry is "ACNUM-SUBTYPE", for
	     * example "1234-SB". accountNumberMap maps that same text to the full account number.
	     */
	    public void addtran(View v)
	    {
	    	dbase.openToRead();
			 // The user id is quoted with sqlEscapeString; a null id becomes the text "null"
			 // through String.valueOf and simply matches no rows.
			 resultSet=dbase.executeSelect("SELECT USERACS_BRNCODE,USERACS_ACTYPE,USERACS_SUBTYPE,USERACS_ACNUM,USERACS_FULLACNUM FROM LCODEPB_USERACS "
				+" WHERE USERACS_USERID ="+DatabaseUtils.sqlEscapeString(String.valueOf(ApplicationReference.userId)));
				dbase.close();
				accountNumberMap.clear();
				// -1 leaves no radio button checked when the current account is not among the
				// rows; if several rows match, the last one wins.
				int checkedItem=-1;
				final CharSequence accounts[]=new CharSequence[resultSet.size()];
				for(int i = 0 ; i < resultSet.size() ; i++)
				{
					row=(ContentValues)resultSet.get(i);
					accountNumberMap.put((row.getAsString("USERACS_ACNUM").trim()+"-"+row.getAsString("USERACS_SUBTYPE").trim()), row.getAsString("USERACS_FULLACNUM").trim());
					accounts[i]=row.getAsString("USERACS_ACNUM").trim()+"-"+row.getAsString("USERACS_SUBTYPE").trim();
					// The session number is trimmed but the column value is not, and case is
					// ignored.
					if(ApplicationReference.accountNumber.trim().equalsIgnoreCase(row.getAsString("USERACS_FULLACNUM")))
					{
						checkedItem=i;
					}
				}	
				AlertDialog.Builder alert=new AlertDialog.Builder(activity);
				// Not cancelable, so the dialog closes only through Ok, which also lets the
				// listener read the checked row.
				alert.setCancelable(false);
				// With no item listener, tapping a row only moves the check; the choice is read
				// when Ok is pressed.
				alert.setSingleChoiceItems(accounts, checkedItem, null);
				alert.setPositiveButton("Ok", new ChoiceClickListener(this,accounts));
				alert.show();
	    }
   
	    /**
	     * Rebuilds accountItems for the current user and account. Only the first result row is
	     * used; with no row, no labels are added, so the list ends up empty.
	     */
	    public void loadAccountDetails()
		{
			if(accountItems==null)
			{
				accountItems=new ArrayList();
			}
			else
			{
				accountItems.clear();
			}
			dbase.openToRead();
			// The join links the account to its branch by branch code, to its type name by type
			// code, and to the holder's party record by user id.
			resultSet=dbase.executeSelect("SELECT MBRN_CODE,MBRN_NAME,MBRN_ADDR1,MBRN_ADDR2,MBRN_ADDR3,MBRN_CITY,MBRN_PHONE1,MBRN_PHONE2,MBRN_FAX, MBRN_FROMTIME_FN,MBRN_UPTOTIME_FN,MBRN_FROMTIME_AN,MBRN_UPTOTIME_AN, "+
						"MBRN_FROMTIME_HD,MBRN_UPTOTIME_HD,MBRN_WEEK_HOL, USERACS_ACNUM ACNUM, USERACS_FULLACNUM,USERACS_CURRCODE,USERACS_ACNAME,PARTYMAST_ADDR1,PARTYMAST_ADDR2,PARTYMAST_ADDR3,PARTYMAST_ADDR4,PARTYMAST_USERID,"+
						"MBRN_IFSC,MBRN_MICR,PARTYMAST_CLIENTCD,ACTYPE_NAME "
					+" FROM LCODEPB_USERACS A1,LCODEPB_MBRN A2, G_LCODEPB_ACTYPE A3,LCODEPB_PARTYMASTER A4"
					+" WHERE A1.USERACS_USERID="+DatabaseUtils.sqlEscapeString(String.valueOf(ApplicationReference.userId))+" AND A1.USERACS_FULLACNUM="+DatabaseUtils.sqlEscapeString(String.valueOf(ApplicationReference.accountNumber))+" AND "
					+" A4.PARTYMAST_USERID = A1.USERACS_USERID"
					+" AND A1.USERACS_ACTYPE=A3.ACTYPE_CODE"
					+" AND A1.USERACS_BRNCODE=A2.MBRN_CODE ");
			dbase.close();
			row.clear();
			List labels=new ArrayList();
			List values=new ArrayList();
			if (resultSet.size()>0)
			{
				row=(ContentValues)resultSet.get(0);  
				
				values.add(row.getAsString("USERACS_FULLACNUM"));
				values.add(row.getAsString("ACTYPE_NAME"));
				// The branch value is code, two spaces, name, then the three address lines each
				// followed by a newline, e.g. "0123  MAIN\nL1\nL2\nL3\n"; a null column appears as
				// the text "null".
				values.add(row.getAsString("MBRN_CODE")+"  "+row.getAsString("MBRN_NAME")
						+"\n"+row.getAsString("MBRN_ADDR1")+"\n"+row.getAsString("MBRN_ADDR2")+"\n"+row.getAsString("MBRN_ADDR3")+"\n" );
				values.add(row.getAsString("MBRN_PHONE1"));
				values.add(row.getAsString("MBRN_IFSC"));
				values.add(row.getAsString("MBRN_MICR"));
				values.add(row.getAsString("USERACS_CURRCODE"));
				// Only the client code is null-checked and trimmed; the other values are passed on
				// as stored.
				if(row.getAsString("PARTYMAST_CLIENTCD") == null)
					values.add("");
				else
					values.add(row.getAsString("PARTYMAST_CLIENTCD").trim());
				values.add(row.getAsString("USERACS_ACNAME"));
				values.add(row.getAsString("PARTYMAST_ADDR1")+"\n"+row.getAsString("PARTYMAST_ADDR2")+"\n"+row.getAsString("PARTYMAST_ADDR3")+"\n"+row.getAsString("PARTYMAST_ADDR4"));
				
				// ACNUM is the alias the query gives to USERACS_ACNUM.
				accountNumber=row.getAsString("ACNUM");
				accountName=row.getAsString("USERACS_ACNAME");
				fullAccountNumber=row.getAsString("USERACS_FULLACNUM");
				ifscCode=row.getAsString("MBRN_IFSC");
				micrCode=row.getAsString("MBRN_MICR");
				// Same text as the branch value in the list, but without the trailing newline.
				branchAddress=row.getAsString("MBRN_CODE")+"  "+row.getAsString("MBRN_NAME")
						+"\n"+row.getAsString("MBRN_ADDR1")+"\n"+row.getAsString("MBRN_ADDR2")+"\n"+row.getAsString("MBRN_ADDR3");
				
				// The label order must match the values order exactly, because the loop below
				// pairs them by index.
				labels.add("lblAccNum");
				labels.add("lblaccType");
				labels.add("lblBranch");
				labels.add("lblphone1");
				
				labels.add("lblifsc");
				labels.add("lblmicr");
				labels.add("lblcurr");
				labels.add("lblpartyCode");
				labels.add("lblaccname");
				labels.add("lblAddress");
			}
			dbase.close();
			row.clear();	
			// Both lists hold ten entries when a row was found, and none otherwise, so
			// values.get(i) stays in range.
			for(int i=0; i<labels.size(); i++) {
				AccountItem item = new AccountItem();
				item.setLabel((String) labels.get(i));
				item.setValue((String) values.get(i));
				accountItems.add(item);
			}
		}
	    @SuppressWarnings("deprecation")
		public void showTran(View v)
	    {
			// Both extras are the string "0"; this screen finishes so it does not stay behind
			// MBook.
			Intent intent=new Intent(this,MBook.class);
			intent.putExtra("CALLEDFLG", "0");
			intent.putExtra("FILTERFLG", "0");
			startActivity(intent);
			finish();
	    }
	    public void shareAccdtls(View v) {
			String accNumber = "";
			try {
				String array[] = accountNumber.split("/");
				accNumber = array[0];
			}
			catch(Exception e){
				
			}
			// Built from the static fields set by the last loadAccountDetails; a field that was
			// never set appears as "null".
			String textToshare ="Account Name: " + accountName +"\n"+ "Account Number: " + fullAccountNumber+"\n"+ "IFSC Code: " + ifscCode+"\n" +"Branch : "+ branchAddress +"\n";
			Intent share = new Intent();
			share.setAction(Intent.ACTION_SEND);
			share.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
			share.putExtra(Intent.EXTRA_TEXT, textToshare);	
			share.setType("text/plain");
			// Sends the plain text to whichever app handles ACTION_SEND.
			startActivity(share);
		}

	/**
	 * Routes the header's back button through onBackPressed, so it behaves like the system back
	 * key.
	 */
	static class BackClickListener3 implements View.OnClickListener {
		private final BranchDetails screen;

		BackClickListener3(BranchDetails screen) {
			this.screen = screen;
		}

		public void onClick(View v) {
			screen.onBackPressed();
		}
	}

	/** The checked account becomes the current one and the card is rebuilt for it. */
	static class ChoiceClickListener implements DialogInterface.OnClickListener {
		private final BranchDetails screen;
		private final CharSequence[] accounts;

		ChoiceClickListener(BranchDetails screen, CharSequence[] accounts) {
			this.screen = screen;
			this.accounts = accounts;
		}

		public void onClick(DialogInterface dialog, int which) {
			// The position comes from the dialog's own list view, because the builder was given no
			// item listener; it is -1 when nothing is checked.
			int checked = ((AlertDialog) dialog).getListView().getCheckedItemPosition();
			if (checked >= 0) {
				// The entry text, e.g. "1234-SB", is the key addtran put in accountNumberMap.
				ApplicationReference.accountNumber = (String) screen.accountNumberMap.get(accounts[checked].toString());
				screen.loadAccountDetails();
				screen.adapter.notifyDataSetChanged();
			}
			dialog.dismiss();
		}
	}
}
