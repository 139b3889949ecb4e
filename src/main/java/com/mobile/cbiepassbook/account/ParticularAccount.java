/*
 * Shows one account's summary card and detail list from the local database, and lets the user
 * share key account fields as plain text. onCreate reads the account number and type from the
 * launching intent. It calls showAccountInfo to fill the card from ACCOUNT, then loadDetails to
 * build the list from ACCOUNT_DTL. loadDetails also captures the five fields the share button
 * formats later. detailList is shared: showAccountInfo clears it before loadDetails fills it, so
 * this call order matters.
 */
package com.mobile.cbiepassbook.account;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.mobile.cbiepassbook.ApplicationReference;
import com.mobile.cbiepassbook.R;
import com.mobile.cbiepassbook.common.CommonActivity;
import com.mobile.cbiepassbook.db.DBHandler;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.simple.JSONObject;

public class ParticularAccount extends CommonActivity {
	public DBHandler dbHelper;
	public ArrayList accountRows;
	public ArrayList detailList = new ArrayList();
	public static Activity currentActivity;
	public static Context currentContext;
	public ImageView shareView;
	public ListView accountList;
    public String shareText="";
	/**
	 * These start empty, so the shared text shows blank values for any label the detail row lacks.
	 */
	public String accountHolderName="";
	public String accountNumber="";
	public String schemeType="";
	public String ifscCode="";
	public String branchName="";

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try{
			currentActivity = this;
			currentContext = this;
			commonContext=this;
			dbHelper=new DBHandler(getBaseContext());
			accountList = (ListView)findViewById(android.R.id.list);
			shareView = (ImageView)findViewById(R.id.shareIcon);
			String accNo = getIntent().getStringExtra("AC_NO");
			String type = getIntent().getStringExtra("TYPE");
			// Separate try so that a failure while filling the card still lets loadDetails build
			// the list.
			try{
				showAccountInfo(accNo,type);
			}catch(Exception e){

			}
			loadDetails(accNo);

			shareView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent shareIntent = new Intent();
					shareIntent.setAction(Intent.ACTION_SEND);
					shareIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);

					// Built at click time, so it uses whatever loadDetails stored in the fields.
					shareText = "Account Name: " + accountHolderName + "\n" +
							"Account Number: " + accountNumber + "\n" +
							"Account Type: " + schemeType + "\n" +
							"IFSC Code: " + ifscCode + "\n" +"Branch : " +branchName+ "\n";

					shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);
					shareIntent.setType("text/plain");
					startActivity(shareIntent);
				}
			});
			// An optional message passed by the caller is shown once setup has finished.
			if(getIntent().hasExtra("DISP_MSG"))
				showAlertBox(getIntent().getStringExtra("DISP_MSG"));
		}catch(Exception e){

		}
	}

	public void loadDetails(String accNo)
	{
		try {
			dbHelper.openToRead();
			// Single quotes are doubled so the account number stays inside the SQL string literal;
			// a null number becomes the text "null".
			accountRows=dbHelper.executeSelect("SELECT * FROM ACCOUNT_DTL WHERE AC_NO = '"+String.valueOf(accNo).replace("'","''")+"'");
			dbHelper.close();
			if (accountRows.size()>0)
			{
				String acNo=((ContentValues) accountRows.get(0)).getAsString("AC_NO");
				// Labels and values are stored as "@@@"-separated lists of matching positions
				String labels[]=((ContentValues) accountRows.get(0)).getAsString("AC_LABEL").split("@@@");
				String values[]=((ContentValues) accountRows.get(0)).getAsString("AC_VALUES").split("@@@");
				for(int i=0;i<labels.length;i++)
				{
					if(labels[i]!=null && !labels[i].equalsIgnoreCase(""))
					{
						HashMap map = new HashMap();
						map.clear();
						map.put("KEY", labels[i].replace("_"," "));

						// When there are fewer values than labels, the extra labels get an empty
						// description.
						if(i<values.length) {
							map.put("DESC", String.valueOf(values[i]).trim());
							String labelName = labels[i];
							String labelValue = values[i];

							// Matching uses the raw label, so a stored "Branch_Name" is shown as
							// "Branch Name" but does not fill branchName.
							if (labelName.equalsIgnoreCase("Account Holder Name")) {
								accountHolderName = String.valueOf(labelValue).trim();
							}else if(labelName.equalsIgnoreCase("Account Number")) {
								accountNumber = String.valueOf(labelValue).trim();
							}else if(labelName.equalsIgnoreCase("Scheme Type")) {
								schemeType = String.valueOf(labelValue).trim();
							}else if(labelName.equalsIgnoreCase("Branch IFSC Code")) {
								ifscCode = String.valueOf(labelValue).trim();
							}else if(labelName.equalsIgnoreCase("Branch Name")) {
								branchName = String.valueOf(labelValue).trim();
							}
						}else{
							map.put("DESC","");
						}

						// Entries with an empty value are dropped from the list.
						if(!((String) map.get("DESC")).equalsIgnoreCase("")){
							detailList.add(map);
						}
					}
				}

				ParticularAccountAdaptor adapter = new ParticularAccountAdaptor(currentActivity,detailList,currentActivity);
				accountList.setAdapter(adapter);
			}
		}catch(Exception e)
		{

		}
	}
	
	/**
	 * Queries ACCOUNT for the logged-in user and this account number, and fills the card from rows
	 * whose AC_TYPE equals accntType, ignoring case. If several rows match, the last one's values
	 * remain on screen. It throws if a needed column is null or the balance cannot be parsed;
	 * onCreate catches this.
	 */
	public void showAccountInfo(String accntNo, String accntType)
	{
		CardView cardView=(CardView)findViewById(R.id.accountCard);
		TextView mode=(TextView) findViewById(R.id.accountMode);
		TextView branchText=(TextView) findViewById(R.id.branchLabel);
		TextView branch=(TextView) findViewById(R.id.branchValue);
		TextView custName=(TextView) findViewById(R.id.customerName);
		TextView custId=(TextView) findViewById(R.id.customerId);
		TextView accountNo=(TextView) findViewById(R.id.accountNumber);
		TextView curText=(TextView) findViewById(R.id.currencyLabel);
		TextView currency=(TextView) findViewById(R.id.currencyValue);

		TextView balanceText=(TextView) findViewById(R.id.balanceLabel);
		TextView balance=(TextView) findViewById(R.id.balanceValue);

		mode.setTypeface(ApplicationReference.font1);
		branchText.setTypeface(ApplicationReference.font2);
		branch.setTypeface(ApplicationReference.font2);
		custName.setTypeface(ApplicationReference.font1);
		custId.setTypeface(ApplicationReference.font1);
		accountNo.setTypeface(ApplicationReference.font1);
		curText.setTypeface(ApplicationReference.font2);
		currency.setTypeface(ApplicationReference.font1);
		balanceText.setTypeface(ApplicationReference.font2);
		balance.setTypeface(ApplicationReference.font1);

		dbHelper.openToRead();
		// The user id filter keeps the lookup limited to accounts of the current session's user.
		accountRows=dbHelper.executeSelect("SELECT * FROM ACCOUNT WHERE  CUSTID = '"+String.valueOf(ApplicationReference.userId).replace("'","''")+"' AND  AC_NO = '"+String.valueOf(accntNo).replace("'","''")+"'");
		dbHelper.close();
		// Cleared here so loadDetails starts from an empty list.
		detailList.clear();
		for(int i=0;i<accountRows.size();i++)
		{
			if(((ContentValues) accountRows.get(i)).getAsString("AC_TYPE").toString().equalsIgnoreCase(accntType))
			{
				mode.setText(((ContentValues) accountRows.get(i)).getAsString("AC_TYPE").toString());
				branch.setText(((ContentValues) accountRows.get(i)).getAsString("AC_BRN").toString());
				custName.setText(((ContentValues) accountRows.get(i)).getAsString("AC_NAME").toString());
				custId.setText(maskAllButLast3(((ContentValues) accountRows.get(i)).getAsString("CUSTID").toString()));
				accountNo.setText(((ContentValues) accountRows.get(i)).getAsString("AC_NO").toString());
				currency.setText(((ContentValues) accountRows.get(i)).getAsString("ACC_CUR_CODE").toString());
				balance.setText( format(((ContentValues) accountRows.get(i)).getAsString("AVL_BAL").toString()));

				// The sign comes from the raw balance with commas removed. For example,
				// "-1,250.50" parses to -1250.50, signum is -1, and "-" is put in front of the
				// formatted text.
				String customBalance =((ContentValues) accountRows.get(i)).getAsString("AVL_BAL").toString();
				customBalance=customBalance.replace(",","");
				BigDecimal balanceDecimal = new BigDecimal(customBalance);
				if (balanceDecimal.signum() < 0)
					balance.setText("-" + balance.getText());

				// Only a strictly positive balance gets the positive colour; zero uses the
				// negative colour.
				if (balanceDecimal.compareTo(BigDecimal.ZERO) > 0) {
					currency.setTextColor(getResources().getColor(R.color.balancePositive));
					balance.setTextColor(getResources().getColor(R.color.balancePositive));
				}else{
					currency.setTextColor(getResources().getColor(R.color.balanceNegative));
					balance.setTextColor(getResources().getColor(R.color.balanceNegative));
				}

				branchText.setText("BRANCH");
				curText.setText("CUR");
				balanceText.setText("BALANCE");

				// Accounts of type LAA show no currency or balance.
				if(((ContentValues) accountRows.get(i)).getAsString("AC_TYPE").toString().equalsIgnoreCase("LAA")) {
					curText.setVisibility(View.GONE);
					currency.setVisibility(View.GONE);
					balanceText.setVisibility(View.GONE);
					balance.setVisibility(View.GONE);
				}
			}
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Points the shared context back at this screen on return, then asks the user to relaunch
		// if the session check fails.
		commonContext=currentActivity;
		if(!checkAppSession())
			showAlertBoxRelaunchApp(getResources().getString(R.string.sessionExpired));
	}

	/**
	 * This screen sends no requests, so responses are ignored.
	 */
	@Override
	public void responsehandler(String requestCode, JSONObject responseData) {}


	@Override
	public JSONObject process_submit(String requestCode, JSONObject requestData) {
		// Returns the request data unchanged.
		return requestData;
	}
}
