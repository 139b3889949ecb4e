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

import com.jalnolin.AccountDetailAdapter;
import com.jalnolin.AppSession;
import com.jalnolin.BaseAppActivity;
import com.jalnolin.ColorIds;
import com.jalnolin.DatabaseHelper;
import com.jalnolin.ParamMap;
import com.jalnolin.StringIds;
import com.jalnolin.ViewIds;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Screen for one account: a summary card from ACCOUNT plus a list of label/value details from
 * ACCOUNT_DTL, with a share button for the key fields.
 */
public class ParticularAccount extends BaseAppActivity {
	public DatabaseHelper dbHelper;
	public ArrayList accountRows;
	public ArrayList detailList = new ArrayList();
	public static Activity currentActivity3;
	public static Context currentContext;
	public ImageView shareView;
	public ListView accountList;
    public String shareText="";
	public String accountHolderName="";
	public String accountNumber="";
	public String schemeType="";
	public String ifscCode="";
	public String branchName="";

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try{
			currentActivity3 = this;
			currentContext = this;
			context=this;
			dbHelper=new DatabaseHelper(getBaseContext());
			accountList = (ListView)findViewById(android.R.id.list);
			shareView = (ImageView)findViewById(ViewIds.shareIcon);
			String accNo = getIntent().getStringExtra("AC_NO");
			String type = getIntent().getStringExtra("TYPE");
			// showAccountInfo clears detailList, so it must run before loadDetails fills it, or
			// the list would be wiped.
			showAccountInfo(accNo,type);
			loadDetails(accNo);

			shareView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent shareIntent = new Intent();
					shareIntent.setAction(Intent.ACTION_SEND);
					shareIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);

					// Built at click time so it uses whatever loadDetails found. Fields with no
					// matching label stay empty strings.
					shareText = "Account Name: " + accountHolderName + "\n" +
							"Account Number: " + accountNumber + "\n" +
							"Account Type: " + schemeType + "\n" +
							"IFSC Code: " + ifscCode + "\n" +"Branch : " +branchName+ "\n";

					shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);
					shareIntent.setType("text/plain");
					startActivity(shareIntent);
				}
			});
			if(getIntent().hasExtra("DISP_MSG"))
				showAlert(getIntent().getStringExtra("DISP_MSG"));
		}catch(Exception e){

		}
	}

	public void loadDetails(String accNo)
	{
		try {
			dbHelper.open();
			// Doubling single quotes keeps the account number inside the SQL string literal. A
			// null number becomes the text "null", which matches no row.
			accountRows=dbHelper.select("SELECT * FROM ACCOUNT_DTL WHERE AC_NO = '"+String.valueOf(accNo).replace("'","''")+"'");
			dbHelper.close();
			if (accountRows.size()>0)
			{
				String acNo=((ContentValues) accountRows.get(0)).getAsString("AC_NO");
				// Labels and values are stored as "@@@"-separated lists of matching positions
				String tempLebel[]=((ContentValues) accountRows.get(0)).getAsString("AC_LABEL").split("@@@");
				String tempValue[]=((ContentValues) accountRows.get(0)).getAsString("AC_VALUES").split("@@@");
				// Labels drive the loop, so extra values beyond the last label are ignored.
				for(int i=0;i<tempLebel.length;i++)
				{
					// Empty entries, such as those from a doubled separator, produce no row.
					if(tempLebel[i]!=null && !tempLebel[i].equalsIgnoreCase(""))
					{
						HashMap map = new HashMap();
						map.clear();
						// Underscores become spaces only for display. The share-field checks below
						// compare the raw label.
						map.put("KEY", tempLebel[i].replace("_"," "));

						// A label with no value at its position gets an empty DESC, and the check
						// below then drops it.
						if(i<tempValue.length) {
							map.put("DESC", String.valueOf(tempValue[i]).trim());
							String labelName = tempLebel[i];
							String labelValue = tempValue[i];

							// Matching ignores case, but the wording must be exact. A duplicate
							// label overwrites the earlier value.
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

						// Rows whose value trims to empty are not listed.
						if(!((String) map.get("DESC")).equalsIgnoreCase("")){
							detailList.add(map);
						}
					}
				}

				// Built only when ACCOUNT_DTL has a row for this number. Otherwise the list keeps
				// no adapter.
				AccountDetailAdapter obj = new AccountDetailAdapter(currentActivity3,detailList,currentActivity3);
				accountList.setAdapter(obj);
			}
		}catch(Exception e)
		{

		}
	}
	
	public void showAccountInfo(String accntNo, String accntType)
	{
		CardView cardView=(CardView)findViewById(ViewIds.accountCard);
		TextView mode=(TextView) findViewById(ViewIds.accountMode);
		TextView branchText=(TextView) findViewById(ViewIds.branchLabel);
		TextView branch=(TextView) findViewById(ViewIds.branchValue);
		TextView custName=(TextView) findViewById(ViewIds.customerName);
		TextView custId=(TextView) findViewById(ViewIds.customerId);
		TextView accountNo=(TextView) findViewById(ViewIds.accountNumber);
		TextView curText=(TextView) findViewById(ViewIds.currencyLabel);
		TextView currency=(TextView) findViewById(ViewIds.currencyValue);

		TextView balanceText=(TextView) findViewById(ViewIds.balanceLabel);
		TextView balance=(TextView) findViewById(ViewIds.balanceValue);

		mode.setTypeface(AppSession.valueTypeface);
		branchText.setTypeface(AppSession.labelTypeface);
		branch.setTypeface(AppSession.labelTypeface);
		custName.setTypeface(AppSession.detailTypeface);
		custId.setTypeface(AppSession.detailTypeface);
		accountNo.setTypeface(AppSession.detailTypeface);
		curText.setTypeface(AppSession.labelTypeface);
		currency.setTypeface(AppSession.valueTypeface);
		balanceText.setTypeface(AppSession.labelTypeface);
		balance.setTypeface(AppSession.valueTypeface);

		dbHelper.open();
		// Scoped to the session customer, so an account number alone shows nothing for another
		// customer.
		accountRows=dbHelper.select("SELECT * FROM ACCOUNT WHERE  CUSTID = '"+String.valueOf(AppSession.customerId).replace("'","''")+"' AND  AC_NO = '"+String.valueOf(accntNo).replace("'","''")+"'");
		dbHelper.close();
		detailList.clear();
		for(int i=0;i<accountRows.size();i++)
		{
			// Only rows whose type matches the TYPE extra fill the card. If several match, the
			// last one's values remain.
			if(((ContentValues) accountRows.get(i)).getAsString("AC_TYPE").toString().equalsIgnoreCase(accntType))
			{
				mode.setText(((ContentValues) accountRows.get(i)).getAsString("AC_TYPE").toString());
				branch.setText(((ContentValues) accountRows.get(i)).getAsString("AC_BRN").toString());
				custName.setText(((ContentValues) accountRows.get(i)).getAsString("AC_NAME").toString());
				// Only the last three characters of the customer id stay readable.
				custId.setText(maskAllButLast3(((ContentValues) accountRows.get(i)).getAsString("CUSTID").toString()));
				accountNo.setText(((ContentValues) accountRows.get(i)).getAsString("AC_NO").toString());
				currency.setText(((ContentValues) accountRows.get(i)).getAsString("ACC_CUR_CODE").toString());
				balance.setText( formatAmount(((ContentValues) accountRows.get(i)).getAsString("AVL_BAL").toString()));

				String customBalance =((ContentValues) accountRows.get(i)).getAsString("AVL_BAL").toString();
				// Grouping commas are removed so BigDecimal can parse it, e.g. "1,234.50" becomes
				// 1234.50. Any other non-numeric text throws.
				customBalance=customBalance.replace(",","");
				BigDecimal balanceDecimal = new BigDecimal(customBalance);

				// Only a balance strictly above zero gets the positive colour. Zero uses the
				// negative one.
				if (balanceDecimal.compareTo(BigDecimal.ZERO) > 0) {
					currency.setTextColor(getResources().getColor(ColorIds.balancePositive));
					balance.setTextColor(getResources().getColor(ColorIds.balancePositive));
				}else{
					currency.setTextColor(getResources().getColor(ColorIds.balanceNegative));
					balance.setTextColor(getResources().getColor(ColorIds.balanceNegative));
				}

				branchText.setText("BRANCH");
				curText.setText("CUR");
				balanceText.setText("BALANCE");

				// For LAA accounts the currency and balance are hidden entirely.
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
		// Points the shared context back at this screen after another screen may have replaced it.
		context=currentActivity3;
		// When the check returns false, an expiry alert is shown and the splash screen opens.
		if(!checkSessionExpired())
			showAlertAndOpenSplash(getResources().getString(StringIds.sessionExpired));
	}

	@Override
	public void onResponse(String requestCode, ParamMap responseData) {}


	@Override
	public ParamMap buildRequestMap(String requestCode, ParamMap requestData) {
		return requestData;
	}
}
