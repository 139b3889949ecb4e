/*
 * Lists the signed-in user's accounts of one type from the local ACCOUNT table and requests
 * details for the tapped account. When the response succeeds, a background task stores the details
 * in ACCOUNT_DTL and then opens ParticularAccount. When the request fails, the fragment shows the
 * error only if no cached detail row exists and the internet-unavailable flag is set; otherwise it
 * still opens the screen. selectedAccount and accountDetails carry state between the click, the
 * request, the response and the task.
 */
package com.jalnolin;

import android.content.ContentValues;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.mobile.cbiepassbook.ApplicationReference;
import com.mobile.cbiepassbook.R;
import com.mobile.cbiepassbook.account.Accounts;
import com.mobile.cbiepassbook.account.AccountsFragmentAdaptor;
import com.mobile.cbiepassbook.account.ParticularAccount;
import com.mobile.cbiepassbook.common.CommonFragment;
import com.mobile.cbiepassbook.db.DBHandler;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

public class AccountDetailsFragment extends CommonFragment {

    /**
     * Static, so it is shared by every instance and replaced on each onCreateView.
     */
    public static View rootView;
    /**
     * Set by responsehandler, read by the background task and onPostResult, and cleared once the
     * details screen has been started.
     */
    public JSONObject accountDetails;
    public DBHandler database;
    public ArrayList<ContentValues> queryResults;
    public List<Accounts> accounts = new ArrayList<>();
    /**
     * Set by onAccountSelected; process_submit, saveAccountDetails, isAccountDetailsMissing and
     * the intents all read it, so it must be set before any of them runs.
     */
    public Accounts selectedAccount;

    /**
     * position indexes the same sorted list that was handed to the adapter. An out-of-range
     * position throws, and the exception is swallowed. Only the "ACC_DETAILS" type starts a
     * request.
     */
    public void onAccountSelected(String type, int position) {
        try {
            this.selectedAccount = this.accounts.get(position);
            if (type != null) {
                if (type.equalsIgnoreCase("ACC_DETAILS")) {
                    this.handleAction("ACDTLS");
                }
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Returns true only when the query succeeds and finds no rows; if the query throws, it returns
     * false, so the caller treats the details as present.
     */
    public boolean isAccountDetailsMissing() {
        boolean response;
        try {
            this.database.openToRead();
            this.queryResults = this.database.executeSelect("SELECT * FROM ACCOUNT_DTL WHERE AC_NO = " + DatabaseUtils.sqlEscapeString(String.valueOf(this.selectedAccount.getAC_NO())));
            // The connection is closed before the result is inspected, so an early return does not
            // leave it open.
            this.database.close();

            if (this.queryResults.size() > 0) {
                return false;
            }

            response = true;
        } catch (Exception ignored) {
            response = false;
        }

        return response;
    }

    /**
     * Flattens every entry of the "ACDTLS" array into one label string and one value string for
     * the selected account. For example, [{"Branch_Name":" Main "}] becomes AC_LABEL "Branch Name"
     * and AC_VALUES "Main". With two keys, each part is joined by "@@@". A missing or empty array
     * writes nothing and leaves any existing row in place.
     */
    public void saveAccountDetails(JSONObject paramMap) {
        String fieldName = "";
        String fieldValue = "";

        try {
            this.database.openToRead();

            JSONArray detailList = (JSONArray) paramMap.get("ACDTLS");

            if (detailList != null && detailList.size() > 0) {

                // The old row is deleted before the insert, so each account keeps at most one
                // detail row.
                this.queryResults = this.database.executeSelect("DELETE FROM ACCOUNT_DTL WHERE AC_NO = " + DatabaseUtils.sqlEscapeString(String.valueOf(this.selectedAccount.getAC_NO())));
                String accNo = String.valueOf(this.selectedAccount.getAC_NO());
                int count = detailList.size();
                // Labels and values of all entries are stored as "@@@"-separated lists
                for (int i = 0; i < count; i++) {
                    JSONObject wrapper = (JSONObject) detailList.get(i);

                    for (String key : (Set<String>) wrapper.keySet()) {
                        Object value = wrapper.get(key);
                        // The label and the value are appended in the same iteration, so the nth
                        // label always pairs with the nth value. Underscores in keys become
                        // spaces.
                        fieldName = fieldName.equalsIgnoreCase("") ? key.replace("_", " ") : fieldName + "@@@" + key.replace("_", " ");
                        // Values are trimmed and single quotes are removed, so "O'Neil " is stored
                        // as "ONeil".
                        fieldValue = fieldValue.equalsIgnoreCase("") ? String.valueOf(value).trim().replace("'", "") : fieldValue + "@@@" + String.valueOf(value).trim().replace("'", "");
                    }
                }

                this.queryResults = this.database.executeSelect("INSERT OR REPLACE INTO ACCOUNT_DTL(AC_NO,AC_LABEL,AC_VALUES)  VALUES(" + DatabaseUtils.sqlEscapeString(accNo) + "," + DatabaseUtils.sqlEscapeString(fieldName) + "," + DatabaseUtils.sqlEscapeString(fieldValue) + ")");
            }
        } catch (Exception ignored) {
        } finally {
            // Runs on success, on a caught failure and when nothing is written.
            this.database.close();
        }
    }

    /**
     * The same "ACDTLS" key is matched again in process_submit and responsehandler. Any other
     * action is ignored.
     */
    public void handleAction(String action) {
        if (action.equals("ACDTLS")) {
            submitForm(action);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Row cursor for the loop over queryResults.
        int n = 0;
        rootView = inflater.inflate(R.layout.account_list, container, false);

        try {
            fragcontext = getActivity();
            // "OTHER TYPE" selects every type outside the fixed list.
            String accountType = getArguments().getString("TYPE");
            this.database = new DBHandler(fragcontext);
            this.database.openToRead();

            // Fetches all of the user's accounts ordered by AC_NO; the type filter is applied in
            // memory below.
            this.queryResults = this.database.executeSelect("SELECT * FROM ACCOUNT WHERE  CUSTID = " + DatabaseUtils.sqlEscapeString(String.valueOf(ApplicationReference.userId)) + " ORDER BY AC_NO");

            this.database.close();

            // Cleared so that recreating the view does not duplicate entries.
            this.accounts.clear();

            while (n < this.queryResults.size()) {
                String acType = this.queryResults.get(n).getAsString("AC_TYPE").toString();
                // A case-insensitive exact type match selects the row. Otherwise, when the
                // argument is "OTHER TYPE", a row is kept only if its type is none of the eight
                // listed codes. For example, "FDX" is kept and "SBA" is dropped.
                if (this.queryResults.get(n).getAsString("AC_TYPE").toString().equalsIgnoreCase(accountType)) {
                    Accounts account = new Accounts();
                    account.setCUSTID(this.queryResults.get(n).getAsString("CUSTID").toString());
                    account.setAC_BRN(this.queryResults.get(n).getAsString("AC_BRN").toString());
                    account.setAC_NO(this.queryResults.get(n).getAsString("AC_NO").toString());
                    account.setAC_TYPE(this.queryResults.get(n).getAsString("AC_TYPE").toString());
                    // Thousands separators are stripped, so "1,234.50" is stored as "1234.50".
                    account.setAVL_BAL(this.queryResults.get(n).getAsString("AVL_BAL").toString().replace(",", ""));
                    account.setAC_NAME(this.queryResults.get(n).getAsString("AC_NAME").toString());
                    account.setACC_CUR_CODE(this.queryResults.get(n).getAsString("ACC_CUR_CODE").toString());
                    this.accounts.add(account);
                } else if (!acType.equalsIgnoreCase("SBA") && !acType.equalsIgnoreCase("CAA") && !acType.equalsIgnoreCase("ODA") && !acType.equalsIgnoreCase("CCA") && !acType.equalsIgnoreCase("TDA") && !acType.equalsIgnoreCase("RDA") && !acType.equalsIgnoreCase("LAA") && !acType.equalsIgnoreCase("PPF") && accountType.equalsIgnoreCase("OTHER TYPE")) {
                    Accounts account = new Accounts();
                    account.setCUSTID(this.queryResults.get(n).getAsString("CUSTID").toString());
                    account.setAC_BRN(this.queryResults.get(n).getAsString("AC_BRN").toString());
                    account.setAC_NO(this.queryResults.get(n).getAsString("AC_NO").toString());
                    account.setAC_TYPE(this.queryResults.get(n).getAsString("AC_TYPE").toString());
                    account.setAVL_BAL(this.queryResults.get(n).getAsString("AVL_BAL").toString().replace(",", ""));
                    account.setAC_NAME(this.queryResults.get(n).getAsString("AC_NAME").toString());
                    account.setACC_CUR_CODE(this.queryResults.get(n).getAsString("ACC_CUR_CODE").toString());
                    this.accounts.add(account);
                }
                n++;

            }

            ListView listView = (ListView) rootView.findViewById(android.R.id.list);
            // The adapter receives this same sorted list, so click positions map directly onto
            // accounts.
            Collections.sort(this.accounts, Accounts._AC_NO);
            listView.setAdapter(new AccountsFragmentAdaptor(getActivity(), this.accounts, new AccountsFragmentAdaptor.ListAdapterListener() {
                @Override
                public void onAdapterClickRequest(String type, int position) {
                    AccountDetailsFragment.this.onAccountSelected(type, position);
                }
            }));
        } catch (Exception ignored) {
        }
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        fragcontext = getActivity();
        // The session is checked on every resume, not only at creation.
        if (!checkAppSession()) {
            showAlertBoxRelaunchApp(getResources().getString(R.string.sessionInactive));
        }
    }

    @Override
    public JSONObject process_submit(String operation, JSONObject payload) {
        if (operation.equalsIgnoreCase("ACDTLS")) {
            payload.put("EXECUTOR_TOKEN", operation);
            payload.put("MOBILE_NUMBER", ApplicationReference.MOBILE_NUMBER);
            payload.put("CUSTOMER_ID", this.selectedAccount.getCUSTID());
            payload.put("ACCOUNT_NUM", this.selectedAccount.getAC_NO());
        }
        return payload;
    }

    @Override
    public void responsehandler(String operation, JSONObject paramMap) {
        try {
            _validate = false;
            // A "D" status takes precedence over any operation-specific handling.
            if (paramMap.containsKey("STATUS") && paramMap.get("STATUS").equals("D")) {
                showDeregisterApp(getErrorMessage(), this.database);
            } else if (operation.equals("ACDTLS")) {
                if (isError()) {
                    // The && short-circuits, so the cache is queried first. Navigation happens
                    // whenever a cached row exists, the flag is false, or the query threw.
                    if (isAccountDetailsMissing() && ApplicationReference._internetUnavailError) {
                        showAlertBox(getErrorMessage());
                    } else {
                        Intent intent = new Intent(getActivity(), ParticularAccount.class);
                        intent.putExtra("AC_NO", this.selectedAccount.getAC_NO());
                        intent.putExtra("TYPE", this.selectedAccount.getAC_TYPE());
                        startActivity(intent);
                    }
                } else {
                    JSONArray detailList = (JSONArray) paramMap.get("ACDTLS");
                    // A successful response with an empty list shows a message and does not
                    // navigate.
                    if (detailList == null || detailList.size() <= 0) {
                        showAlertBox("Account Details not found.");
                    } else {
                        this.accountDetails = paramMap;
                        // Saving runs off the UI thread; the response travels to the task through
                        // the accountDetails field.
                        new AccountDetailsTask().execute(new String[]{"INSERT_ACCOUNTDTLS"});
                    }
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Inner task whose flow is onPreExecute (progress shown), then doInBackground calling
     * runInBackground and saveAccountDetails, then onPostExecute calling onPostResult (progress
     * stopped, screen opened). It reads the outer fragment's fields.
     */
    public class AccountDetailsTask extends AsyncTask<String, Void, String> {

        public AccountDetailsTask() {
        }

        public String runInBackground(String... strings) {
            if (strings[0].equalsIgnoreCase("INSERT_ACCOUNTDTLS")) {
                saveAccountDetails(accountDetails);
            }
            // The result is always null, and onPostResult ignores it.
            return null;
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            // AsyncTask calls onPreExecute on the UI thread, so this runnable runs immediately.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    startProgress();
                }
            });
        }

        public void onPostResult(String ignored) {
            super.onPostExecute(ignored);
            // If the fragment is detached, it returns before stopping progress or navigating, and
            // accountDetails is left set.
            if (getActivity() == null)
                return;
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    stopProgress();
                }
            });
            Intent intent = new Intent(getActivity(), ParticularAccount.class);
            intent.putExtra("AC_NO", selectedAccount.getAC_NO());
            intent.putExtra("TYPE", selectedAccount.getAC_TYPE());
            // DISP_MSG is forwarded only when the key is present and its text is non-empty.
            if (accountDetails.containsKey("DISP_MSG") && !String.valueOf(accountDetails.get("DISP_MSG")).equalsIgnoreCase("")) {
                intent.putExtra("DISP_MSG", String.valueOf(accountDetails.get("DISP_MSG")));
            }

            startActivity(intent);
            // Cleared after navigation so that a later response starts fresh.
            AccountDetailsFragment.this.accountDetails = null;
        }

        @Override
        public String doInBackground(String[] strings) {
            return runInBackground(strings);
        }

        @Override
        public void onPostExecute(String string) {
            onPostResult(string);
        }
    }
}
