/*
 * Shows the signed-in customer's stored accounts as category tabs with savings, loan and overdraft
 * totals, and refreshes that data from a remote service on request. onCreate reads ACCOUNT rows
 * for the current user, maps each code to a numbered label, sums the balances and builds one
 * AccountDetailsFragment tab per distinct label. The update button sends a "360CUST" request;
 * process_submit adds identifiers to it and responsehandler keeps the reply in customerData.
 * SaveCustomerTask then rewrites the CUSTOMER and ACCOUNT tables in the background and restarts
 * the activity so onCreate reads the new rows. The static activity field, set in onCreate, is what
 * the task and the pager adapter use to reach the UI thread and resources.
 */
package com.mobile.cbiepassbook;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import androidx.fragment.app.FragmentPagerAdapter;

import com.google.android.material.tabs.TabLayout;
import com.jalnolin.AccountDetailsFragment;
import com.mobile.cbiepassbook.common.CommonActivity;
import com.mobile.cbiepassbook.common.CurrencyFormatter;
import com.mobile.cbiepassbook.db.DBHandler;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

public class EbookAccount extends CommonActivity {
    /**
     * One ACCOUNT_TYPE label per row read in onCreate, in row order with duplicates kept;
     * uniqueTypes is derived from it.
     */
    public String[] accountTypes;
    /**
     * Static, so a newer instance of this screen overwrites it.
     */
    public static Context appContext;
    /**
     * Holds the result of the last executeSelect call; saveCustomerDetails reuses it, so after a
     * save it no longer holds the account rows.
     */
    public ArrayList rows;
    public DBHandler dbHelper;
    public String[] tabTypes;
    /**
     * Static and set in onCreate; SaveCustomerTask and TabPagerAdapter dereference it, so both
     * need onCreate to have run first.
     */
    public static Activity activity;
    /**
     * Distinct labels sorted as strings; the "1-" to "9-" prefix fixes the tab order, and tabTypes
     * refers to this same array.
     */
    public String[] uniqueTypes;
    /**
     * Set by responsehandler just before SaveCustomerTask starts, and read from the background
     * thread.
     */
    public JSONObject customerData;
    public ViewPager viewPager;
    public TabLayout tabLayout;
    public TextView firstLabel, secondLabel, thirdLabel, loanBalance, fourthLabel, overdraftBalance, savingsBalance, statusView;

    public static JSONObject getCustomerData(EbookAccount account) {
        return account.customerData;
    }

    // Doubles single quotes so values can be embedded in SQL string literals.
    private static String escapeSql(String value) {
        // For example it's becomes it''s, which SQLite reads back as it's inside a quoted literal.
        return value == null ? null : value.replace("'", "''");
    }

    /**
     * Raw AsyncTask: execute is given a String[], which becomes the params array itself, so the
     * cast to String[] in doInBackground succeeds.
     */
    public class SaveCustomerTask extends AsyncTask {
        public String saveInBackground(String... params) {
            // Only the "INSERT_CUSTOMERDTLS" key saves anything; any other key does no work.
            // params must hold at least one element.
            if (params[0].equalsIgnoreCase("INSERT_CUSTOMERDTLS")) {

                saveCustomerDetails(getCustomerData(EbookAccount.this));
            }
            return null;
        }

        /**
         * Runs after the background save finishes; the restart below makes onCreate read the
         * rewritten ACCOUNT table.
         */
        public void onSaveFinished(String result) {
            super.onPostExecute(result);
            // onPostExecute already runs on the main thread, so runOnUiThread runs this at once
            // rather than queuing it.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    stopProgress();

                    // finish then startActivity with the same intent recreates the screen, which
                    // is how the new totals and tabs appear.
                    finish();
                    startActivity(getIntent());
                }
            });
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Paired with stopProgress in onSaveFinished; the indicator stays up for the
                    // whole save.
                    startProgress();
                }
            });
        }

        @Override
        public Object doInBackground(Object[] objects) {
            return saveInBackground((String[]) objects);
        }

        @Override
        public void onPostExecute(Object o) {
            onSaveFinished((String) o);
        }
    }

    /**
     * Replaces the stored customer with the one in paramMap. A missing key becomes an empty
     * string. CUSTOMER is always cleared and refilled, but ACCOUNT is replaced only when ACCOUNTS
     * holds at least one entry, so an empty or absent list keeps the old accounts. No transaction
     * is started here, and any exception is swallowed, so statements that ran before a failure
     * stay applied.
     */
    public void saveCustomerDetails(JSONObject paramMap) {
        try {
            dbHelper.openToRead();

            // A key that is present with a null value becomes the text "null", because
            // String.valueOf(Object) returns that for null.
            String custId = paramMap.containsKey("CustId") ? String.valueOf(paramMap.get("CustId")) : "";
            String custName = paramMap.containsKey("CustName") ? String.valueOf(paramMap.get("CustName")) : "";
            String custAddr = paramMap.containsKey("CustAddr") ? String.valueOf(paramMap.get("CustAddr")) : "";
            String custCity = paramMap.containsKey("CustCity") ? String.valueOf(paramMap.get("CustCity")) : "";
            String custState = paramMap.containsKey("CustState") ? String.valueOf(paramMap.get("CustState")) : "";
            String custCountry = paramMap.containsKey("CustCountry") ? String.valueOf(paramMap.get("CustCountry")) : "";
            String custPin = paramMap.containsKey("CustPin") ? String.valueOf(paramMap.get("CustPin")) : "";
            String custEmail = paramMap.containsKey("CustEMailID") ? String.valueOf(paramMap.get("CustEMailID")) : "";
            String custDob = paramMap.containsKey("CustDOB") ? String.valueOf(paramMap.get("CustDOB")) : "";

            // Clearing first leaves exactly one CUSTOMER row, the one inserted next.
            rows = dbHelper.executeSelect("DELETE FROM CUSTOMER");
            rows = dbHelper.executeSelect("INSERT OR REPLACE INTO CUSTOMER(CUSTID,CUSTNAME,CUSTADDR,CUSTCITY,CUSTSTATE,CUSTCOUNTRY,CUSTPIN,CUSTEMAIL,CUSTEDOB) " +
                    " VALUES('" + escapeSql(custId) + "','" + escapeSql(custName) + "','" + escapeSql(custAddr) + "','" + escapeSql(custCity) + "','" + escapeSql(custState) + "','" + escapeSql(custCountry) + "','" + escapeSql(custPin) + "','" + escapeSql(custEmail) + "','" + escapeSql(custDob) + "')");
            // ACCOUNTS must be a JSONArray; any other type throws ClassCastException, which the
            // outer catch absorbs after CUSTOMER has already been rewritten.
            JSONArray accountsList = (JSONArray) paramMap.get("ACCOUNTS");
            if (accountsList != null && accountsList.size() > 0) {
                rows = dbHelper.executeSelect("DELETE FROM ACCOUNT");
                Iterator iterator = accountsList.iterator();
                while (iterator.hasNext()) {
                    JSONObject account = (JSONObject) iterator.next();
                    String accountCustId = account.containsKey("CustId") ? String.valueOf(account.get("CustId")) : "";
                    String accountBranch = account.containsKey("AC_BRN") ? String.valueOf(account.get("AC_BRN")) : "";
                    String accountNumber = account.containsKey("AC_NO") ? String.valueOf(account.get("AC_NO")) : "";
                    String accountType = account.containsKey("AC_TYPE") ? String.valueOf(account.get("AC_TYPE")) : "";
                    String accountAvailBalance = account.containsKey("AVL_BAL") ? String.valueOf(account.get("AVL_BAL")) : "";
                    String accountName = account.containsKey("AC_NAME") ? String.valueOf(account.get("AC_NAME")) : "";
                    String accountCurCode = account.containsKey("ACC_CUR_CODE") ? String.valueOf(account.get("ACC_CUR_CODE")) : "";
                    // AVL_BAL is stored as received, commas included; onCreate strips the commas
                    // when it sums the balances.
                    rows = dbHelper.executeSelect("INSERT OR REPLACE INTO ACCOUNT(CUSTID,AC_BRN,AC_NO,AC_TYPE,AVL_BAL,AC_NAME,ACC_CUR_CODE) " +
                            " VALUES('" + escapeSql(accountCustId) + "','" + escapeSql(accountBranch) + "','" + escapeSql(accountNumber) + "','" + escapeSql(accountType) + "','" + escapeSql(accountAvailBalance) + "','" + escapeSql(accountName) + "','" + escapeSql(accountCurCode) + "')");
                }
            }


        } catch (Exception ignored) {
        } finally {
            // Runs after both success and failure, so the handle opened at the top is always
            // closed.
            dbHelper.close();
        }

    }


    /**
     * Only "360CUST" starts a submission; any other task string is ignored.
     */
    public void onUpdateRequested(String task) {
        if (task.equalsIgnoreCase("360CUST")) {
            submitForm(task);
        }
    }

    @Override
    public JSONObject process_submit(String serviceKey, JSONObject requestMap) {
        if (serviceKey.equals("360CUST")) {
            requestMap.put("EXECUTOR_TOKEN", serviceKey);
            requestMap.put("MOBILE_NUMBER", ApplicationReference.MOBILE_NUMBER);
            requestMap.put("CUSTOMER_ID", ApplicationReference.userId);
        }
        return requestMap;
    }


    @Override
    public void responsehandler(String serviceKey, JSONObject map) {
        // A "D" status takes precedence over every service key: the deregistration prompt is shown
        // and nothing is saved.
        if (map.containsKey("STATUS") && map.get("STATUS").equals("D")) {
            showDeregisterApp(getErrorMessage(), dbHelper);
            return;
        }

        if (serviceKey.equals("360CUST")) {
            if (isError()) {
                showAlertBox(getErrorMessage());
            } else {
                // The whole reply becomes customerData; saveCustomerDetails reads CustId, the
                // other customer fields and ACCOUNTS from its top level.
                customerData = map;
                new SaveCustomerTask().execute(new String[]{"INSERT_CUSTOMERDTLS"});
            }
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // Set before setupTabs below, because TabPagerAdapter.addFragment reads activity.
            EbookAccount.this.activity = EbookAccount.this;
            EbookAccount.this.appContext = EbookAccount.this;
            dbHelper = new DBHandler(this.getBaseContext());

            firstLabel = (TextView) findViewById(R.id.firstLabel);
            firstLabel.setTypeface(ApplicationReference.font1);

            secondLabel = (TextView) findViewById(R.id.secondLabel);
            secondLabel.setTypeface(ApplicationReference.font1);
            thirdLabel = (TextView) findViewById(R.id.thirdLabel);
            thirdLabel.setTypeface(ApplicationReference.font1);
            savingsBalance = (TextView) findViewById(R.id.savingsBalance);
            savingsBalance.setTypeface(ApplicationReference.font3);
            statusView = (TextView) findViewById(R.id.statusView);
            statusView.setTypeface(ApplicationReference.font1);
            loanBalance = (TextView) findViewById(R.id.loanBalance);
            loanBalance.setTypeface(ApplicationReference.font3);
            fourthLabel = (TextView) findViewById(R.id.fourthLabel);
            fourthLabel.setTypeface(ApplicationReference.font1);
            overdraftBalance = (TextView) findViewById(R.id.overdraftBalance);
            overdraftBalance.setTypeface(ApplicationReference.font3);
            dbHelper.openToRead();
            // The CASE turns each code into a numbered label, for example ODA into 3-OVER DRAFT.
            // Unknown codes become 9-OTHER TYPE. Only rows for the current userId are returned.
            rows = dbHelper.executeSelect("SELECT *,  CASE WHEN AC_TYPE = 'SBA' THEN '1-SAVINGS' " +
                    "    WHEN AC_TYPE = 'CAA' THEN '2-CURRENT' " +
                    "    WHEN AC_TYPE = 'ODA' THEN '3-OVER DRAFT' " +
                    "    WHEN AC_TYPE = 'CCA' THEN '4-CASH CREDIT' " +
                    "    WHEN AC_TYPE = 'TDA' THEN '5-TERM DEPOSIT' " +
                    "    WHEN AC_TYPE = 'RDA' THEN '6-RECURRING DEPOSIT' " +
                    "    WHEN AC_TYPE = 'LAA' THEN '7-LOAN' " +
                    "    WHEN AC_TYPE = 'PPF' THEN '8-PPF' " +
                    "    ELSE '9-OTHER TYPE' " +
                    "    END as ACCOUNT_TYPE FROM ACCOUNT  WHERE CUSTID = '" + escapeSql(ApplicationReference.userId) + "'");
            dbHelper.close();

            accountTypes = new String[rows.size()];
            for (int i = 0; i < rows.size(); i++) {
                accountTypes[i] = ((ContentValues) rows.get(i)).getAsString("ACCOUNT_TYPE");
            }
            // BigDecimal keeps the sums exact, so 0.10 plus 0.20 is exactly 0.30.
            BigDecimal saving = new BigDecimal("0.00");
            BigDecimal loan = new BigDecimal("0.00");
            BigDecimal overdraft = new BigDecimal("0.00");
            for (int i = 0; i < rows.size(); i++) {
                try {

                    // LAA balances go to loan and ODA balances to overdraft; every other type,
                    // including current, term deposit and cash credit, goes to saving. A row with
                    // no AC_TYPE throws here and is skipped.
                    if (((ContentValues) rows.get(i)).getAsString("AC_TYPE").equalsIgnoreCase("LAA")) {
                        // Commas are removed before parsing, so "1,250.50" becomes 1250.50. A blank or
                        // non-numeric balance throws NumberFormatException, and the catch below
                        // leaves that account out of the totals.
                        loan = loan.add(new BigDecimal(((ContentValues) rows.get(i)).getAsString("AVL_BAL").replace(",", "")));
                    } else if (((ContentValues) rows.get(i)).getAsString("AC_TYPE").equalsIgnoreCase("ODA")) {
                        overdraft = overdraft.add(new BigDecimal(((ContentValues) rows.get(i)).getAsString("AVL_BAL").replace(",", "")));
                    } else {
                        saving = saving.add(new BigDecimal(((ContentValues) rows.get(i)).getAsString("AVL_BAL").replace(",", "")));
                    }
                } catch (Exception ex) {
                }
            }
            // saving + "" uses BigDecimal.toString, so a sum of 1250.50 and 99.50 is passed as
            // "1350.00".
            String savingBalance = CurrencyFormatter.formatAmountCurr(saving + "", "INR");
            String loanBalanceTot = CurrencyFormatter.formatAmountCurr(loan + "", "INR");
            String odBalance = CurrencyFormatter.formatAmountCurr(overdraft + "", "INR");

            savingsBalance.setText(savingBalance);
            loanBalance.setText(loanBalanceTot);
            overdraftBalance.setText(odBalance);
            // For example, rows SBA, LAA and SBA give the labels 1-SAVINGS, 7-LOAN and 1-SAVINGS,
            // which become two tabs: 1-SAVINGS and 7-LOAN.
            HashSet<String> set = new HashSet<String>(Arrays.asList(accountTypes));
            uniqueTypes = set.toArray(new String[0]);
            Arrays.sort(uniqueTypes);
            tabTypes = uniqueTypes;
            viewPager = (ViewPager) findViewById(R.id.viewPager);

            setupTabs(viewPager);
            tabLayout = (TabLayout) findViewById(R.id.tabLayout);

            // The adapter is attached first, so setupWithViewPager can take each tab title from
            // getPageTitle.
            tabLayout.setupWithViewPager(viewPager);

            Button updateButton = (Button) findViewById(R.id.updateButton);
            updateButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onUpdateRequested("360CUST");

                }
            });
        } catch (Exception ex) {
        }
    }

    /**
     * Maps each label back to its account code, which each fragment receives as its TYPE argument.
     * Every label the query can produce has a branch here, so each distinct label gets one tab.
     */
    public final void setupTabs(ViewPager viewPager) {
        TabPagerAdapter adapter = new TabPagerAdapter(getSupportFragmentManager());

        for (int i = 0; i < tabTypes.length; i++) {
            if (tabTypes[i].equalsIgnoreCase("1-SAVINGS")) {
                adapter.addFragment(new AccountDetailsFragment(), tabTypes[i], "SBA");
            } else if (tabTypes[i].equalsIgnoreCase("2-CURRENT")) {
                adapter.addFragment(new AccountDetailsFragment(), tabTypes[i], "CAA");
            } else if (tabTypes[i].equalsIgnoreCase("3-OVER DRAFT")) {
                adapter.addFragment(new AccountDetailsFragment(), tabTypes[i], "ODA");
            } else if (tabTypes[i].equalsIgnoreCase("4-CASH CREDIT")) {
                adapter.addFragment(new AccountDetailsFragment(), tabTypes[i], "CCA");
            } else if (tabTypes[i].equalsIgnoreCase("5-TERM DEPOSIT")) {
                adapter.addFragment(new AccountDetailsFragment(), tabTypes[i], "TDA");
            } else if (tabTypes[i].equalsIgnoreCase("6-RECURRING DEPOSIT")) {
                adapter.addFragment(new AccountDetailsFragment(), tabTypes[i], "RDA");
            } else if (tabTypes[i].equalsIgnoreCase("7-LOAN")) {
                adapter.addFragment(new AccountDetailsFragment(), tabTypes[i], "LAA");
            } else if (tabTypes[i].equalsIgnoreCase("8-PPF")) {
                adapter.addFragment(new AccountDetailsFragment(), tabTypes[i], "PPF");
            } else if (tabTypes[i].equalsIgnoreCase("9-OTHER TYPE")) {
                adapter.addFragment(new AccountDetailsFragment(), tabTypes[i], "OTHER TYPE");
            }
        }
        viewPager.setAdapter(adapter);
    }


    public class TabPagerAdapter extends FragmentPagerAdapter {
        /**
         * fragments and titles are parallel lists; addFragment appends to both, so the same
         * position gives a page and its title.
         */
        public final List fragments = new ArrayList();
        public final List titles = new ArrayList();

        public TabPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return (CharSequence) titles.get(position);
        }

        @Override
        public Fragment getItem(int position) {
            return (Fragment) fragments.get(position);
        }

        /**
         * Uses the text after the dash as a string-resource name. For example, "3-OVER DRAFT"
         * gives "OVER DRAFT", which is looked up as OVER_DRAFT. If that resource exists, its text
         * becomes the title; otherwise the raw "OVER DRAFT" is used. The fragment is added before
         * the try, so a title must be added on every path to keep the lists aligned.
         */
        public void addFragment(Fragment fragment, String title, String type) {
            String[] typeTitle = title.split("-");
            fragments.add(fragment);
            try {
                String tab = typeTitle[1].trim();


                // A name that already contains an underscore is looked up as it stands.
                if (!tab.contains("_"))
                    tab = tab.replace(" ", "_");

                // getIdentifier returns 0 when no string resource has that name, which selects the
                // fallback branch.
                if (activity.getResources().getIdentifier(tab, "string", activity.getPackageName()) != 0) {
                    titles.add(activity.getResources().getString(activity.getResources().getIdentifier(tab, "string", activity.getPackageName())));
                } else {
                    titles.add(typeTitle[1]);
                }
            } catch (Exception e) {
                // Keeps titles the same length as fragments even if the lookup throws.
                titles.add(typeTitle[1]);
            }
            Bundle dataBundle = new Bundle();
            // TYPE carries the account code, such as "SBA", or "OTHER TYPE" for the catch-all tab.
            dataBundle.putString("TYPE", type);
            fragment.setArguments(dataBundle);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Makes this screen the shared context again on every resume, then checks the session; if
        // it has ended, the user is told to relaunch the app.
        commonContext = activity;
        if (!checkAppSession())
            showAlertBoxRelaunchApp(getResources().getString(R.string.sessionExpiredMessage));
    }
}
