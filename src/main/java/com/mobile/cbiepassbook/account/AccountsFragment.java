/*
 * Shows the cached accounts of one type for the customer in ApplicationReference.userId and, on a
 * tap, requests that account's details before opening ParticularAccount. onCreateView reads the
 * ACCOUNT table, filters it by the TYPE argument, sorts it with Accounts._AC_NO, and routes
 * adapter taps to onAdapterButtonClick, which records selectedItem and submits form ACDTLS.
 * process_submit fills that request from selectedItem, and responsehandler handles the reply. A
 * good reply is held in _finalJsonObject while saveDBAsyncTask rewrites the ACCOUNT_DTL row off
 * the main thread and then opens the account screen, so selectedItem must stay unchanged from the
 * tap until that task finishes.
 */
package com.mobile.cbiepassbook.account;

import android.content.ContentValues;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.mobile.cbiepassbook.ApplicationReference;
import com.mobile.cbiepassbook.R;
import com.mobile.cbiepassbook.common.CommonFragment;
import com.mobile.cbiepassbook.db.DBHandler;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

public class AccountsFragment extends CommonFragment {

    private DBHandler mySQLiteAdapter;
    List<Accounts> listArray = new ArrayList<Accounts>();
    ArrayList<ContentValues> contentRows;
    public Accounts selectedItem;
    /**
     * Static, so it holds the layout that any instance inflated most recently.
     */
    public static View view;
    /**
     * responsehandler sets this just before saveDBAsyncTask starts, and the task clears it after
     * navigating; both the background insert and onPostExecute read it.
     */
    private JSONObject _finalJsonObject;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        fragcontext = getActivity();
        // Checked on every resume, so the relaunch alert also appears when the user returns to the
        // screen after the session has expired.
        if (!checkAppSession()) {
            showAlertBoxRelaunchApp("Session Expired! Please LOGIN again");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        AccountsFragment.view = inflater.inflate(R.layout.ebook_account_main, container,
                false);
        try {
            fragcontext = getActivity();
            // A missing bundle throws here, and the catch below then returns the layout with no
            // adapter set.
            Bundle bundle = this.getArguments();
            String type = bundle.getString("TYPE");
            mySQLiteAdapter = new DBHandler(fragcontext);
            mySQLiteAdapter.openToRead();
            // Single quotes in the user id are doubled so that the id stays inside the SQL string
            // literal.
            contentRows = mySQLiteAdapter.executeSelect("SELECT * FROM ACCOUNT WHERE  CUSTID = '" + String.valueOf(ApplicationReference.userId).replace("'", "''") + "' ORDER BY AC_NO");
            mySQLiteAdapter.close();
            listArray.clear();
            for (int i = 0; i < contentRows.size(); i++) {
                String accountCode = String.valueOf(contentRows.get(i).getAsString("AC_TYPE").toString());
                // A row is kept when its AC_TYPE matches TYPE, ignoring case, or when TYPE is
                // "OTHER TYPE" and the code is none of the eight listed. An "XYZ" account
                // therefore appears only on the other-type list.
                if (contentRows.get(i).getAsString("AC_TYPE").toString().equalsIgnoreCase(type)) {
                    Accounts account = new Accounts();
                    account.setCUSTID(contentRows.get(i).getAsString("CUSTID").toString());
                    account.setAC_BRN(contentRows.get(i).getAsString("AC_BRN").toString());
                    account.setAC_NO(contentRows.get(i).getAsString("AC_NO").toString());
                    account.setAC_TYPE(contentRows.get(i).getAsString("AC_TYPE").toString());
                    // Commas are stripped from the balance, so "1,234.50" is stored as "1234.50".
                    account.setAVL_BAL(contentRows.get(i).getAsString("AVL_BAL").toString().replace(",", ""));
                    account.setAC_NAME(contentRows.get(i).getAsString("AC_NAME").toString());
                    account.setACC_CUR_CODE(contentRows.get(i).getAsString("ACC_CUR_CODE").toString());
                    listArray.add(account);
                } else if (!accountCode.equalsIgnoreCase("SBA") && !accountCode.equalsIgnoreCase("CAA") && !accountCode.equalsIgnoreCase("ODA") &&
                        !accountCode.equalsIgnoreCase("CCA") && !accountCode.equalsIgnoreCase("TDA") && !accountCode.equalsIgnoreCase("RDA") && !accountCode.equalsIgnoreCase("LAA") &&
                        !accountCode.equalsIgnoreCase("PPF") && type.equalsIgnoreCase("OTHER TYPE")) {
                    Accounts account = new Accounts();
                    account.setCUSTID(contentRows.get(i).getAsString("CUSTID").toString());
                    account.setAC_BRN(contentRows.get(i).getAsString("AC_BRN").toString());
                    account.setAC_NO(contentRows.get(i).getAsString("AC_NO").toString());
                    account.setAC_TYPE(contentRows.get(i).getAsString("AC_TYPE").toString());
                    account.setAVL_BAL(contentRows.get(i).getAsString("AVL_BAL").toString().replace(",", ""));
                    account.setAC_NAME(contentRows.get(i).getAsString("AC_NAME").toString());
                    account.setACC_CUR_CODE(contentRows.get(i).getAsString("ACC_CUR_CODE").toString());
                    listArray.add(account);
                }
            }
            ListView lv = (ListView) view.findViewById(android.R.id.list);
            // Re-sorts with the natural comparator, so "12-5" comes before "12-10" even though the
            // query's ORDER BY sorted them as text.
            Collections.sort(listArray, Accounts._AC_NO);
            lv.setAdapter(new AccountsFragmentAdaptor(getActivity(), listArray,
                    new AccountsFragmentAdaptor.ListAdapterListener() {
                        @Override
                        public void onAdapterClickRequest(String action, int position) {
                            AccountsFragment.this.onAdapterButtonClick(action, position);
                        }

                    }));
        } catch (Exception e) {

        }
        return view;
    }

    public void onAdapterButtonClick(String action, int position) {
        try {
            // The position indexes listArray in its sorted order, the same list the adapter was
            // given.
            selectedItem = listArray.get(position);
            if (action != null && action.equalsIgnoreCase("ACC_DETAILS")) {
                serverCall("ACDTLS");
            }

        } catch (Exception e) {
        }
    }

    public void serverCall(String option) {
        if (option.equals("ACDTLS")) {
            submitForm(option);
        }
    }

    @Override
    public JSONObject process_submit(String strForm, JSONObject postData) {
        // Only form ACDTLS gains fields; any other form's data is returned unchanged.
        if (strForm.equalsIgnoreCase("ACDTLS")) {
            postData.put("EXECUTOR_TOKEN", strForm);
            postData.put("MOBILE_NUMBER", ApplicationReference.MOBILE_NUMBER);
            postData.put("CUSTOMER_ID", selectedItem.getCUSTID());
            postData.put("ACCOUNT_NUM", selectedItem.getAC_NO());
        }
        return postData;
    }

    @Override
    public void responsehandler(String strForm, JSONObject response) {
        try {
            _validate = false;
            // A STATUS of "D" is checked before the form name, and handling ends after
            // showDeregisterApp.
            if (response.containsKey("STATUS")
                    && response.get("STATUS").equals("D")) {
                showDeregisterApp(getErrorMessage(), mySQLiteAdapter);
                return;
            }
            if (strForm.equals("ACDTLS")) {
                if (isError()) {
                    // On an error, the alert appears only when no details are cached for the
                    // account and ApplicationReference._internetUnavailError is set; otherwise the
                    // account screen still opens with the account number and type.
                    if (checkFirstSync() && ApplicationReference._internetUnavailError) {
                        showAlertBox(getErrorMessage());
                    } else {
                        Intent intent = new Intent(getActivity(), ParticularAccount.class);
                        intent.putExtra("AC_NO", selectedItem.getAC_NO());
                        intent.putExtra("TYPE", selectedItem.getAC_TYPE());
                        startActivity(intent);
                    }
                } else {
                    JSONArray accountDetails = (JSONArray) response.get("ACDTLS");
                    // A success reply without a non-empty ACDTLS array is reported with an alert
                    // instead of being saved.
                    if (accountDetails == null || accountDetails.size() <= 0) {
                        showAlertBox("Account Details not found.");
                    } else {
                        // Must be set before the task starts, because doInBackground and
                        // onPostExecute read this field rather than a parameter.
                        _finalJsonObject = response;
                        new saveDBAsyncTask().execute(new String[]{"INSERT_ACCOUNTDTLS"});
                    }
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Returns true when ACCOUNT_DTL has no row for the selected account, and false when a row
     * exists or the query throws.
     */
    public boolean checkFirstSync() {
        boolean isFirstSync = false;
        try {
            mySQLiteAdapter.openToRead();
            contentRows = mySQLiteAdapter
                    .executeSelect("SELECT * FROM ACCOUNT_DTL WHERE AC_NO = '"
                            + String.valueOf(selectedItem.getAC_NO()).replace("'", "''") + "'");
            mySQLiteAdapter.close();
            if (contentRows.size() > 0) {
                isFirstSync = false;
            } else {
                isFirstSync = true;
            }
        } catch (Exception e) {
            isFirstSync = false;
        }

        return isFirstSync;
    }

    public void insertAccountDetails(JSONObject response) {
        try {
            mySQLiteAdapter.openToRead();

            JSONArray accountDetails = (JSONArray) response.get("ACDTLS");
            if (accountDetails != null && accountDetails.size() > 0) {
                contentRows = mySQLiteAdapter
                        .executeSelect("DELETE FROM ACCOUNT_DTL WHERE AC_NO = '"
                                + String.valueOf(selectedItem.getAC_NO()).replace("'", "''") + "'");

                String ac_no = String.valueOf(selectedItem.getAC_NO());
                String labels = "";
                String values = "";
                Iterator<JSONObject> iterator = accountDetails.iterator();
                // Labels and values are stored as "@@@"-joined lists
                while (iterator.hasNext()) {
                    JSONObject jsonObject = iterator.next();
                    Set<String> keySet = jsonObject.keySet();
                    for (String key : keySet) {
                        Object value = jsonObject.get(key);
                        if (labels.equalsIgnoreCase("")) {
                            labels = key.replace("_", " ");
                        } else {
                            labels += "@@@" + key.replace("_", " ");
                        }
                        if (values.equalsIgnoreCase("")) {
                            // Single quotes are removed from values, and doubled in labels below,
                            // so that neither can end the SQL string literal early.
                            values = String.valueOf(value).trim().replace("'", "");
                        } else {
                            values += "@@@" + String.valueOf(value).trim().replace("'", "");
                        }
                    }
                }
                contentRows = mySQLiteAdapter.executeSelect("INSERT OR REPLACE INTO ACCOUNT_DTL(AC_NO,AC_LABEL,AC_VALUES)  VALUES("
                        + "'" + ac_no.replace("'", "''") + "'," + "'" + labels.replace("'", "''") + "'," + "'" + values + "'" + ")");
            }
        } catch (Exception e) {
        } finally {
            // Runs on success, on failure and on the empty-array path alike.
            mySQLiteAdapter.close();
        }
    }

    private class saveDBAsyncTask extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    startProgress();
                }
            });
        }

        @Override
        protected String doInBackground(String... params) {
            // Only the INSERT_ACCOUNTDTLS command does any work; any other command returns without
            // touching the database.
            if (params[0].equalsIgnoreCase("INSERT_ACCOUNTDTLS")) {
                insertAccountDetails(_finalJsonObject);
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // If the fragment has detached by the time the save completes, nothing further
            // happens, including navigation.
            if (getActivity() == null)
                return;
            getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    stopProgress();
                }
            });
            Intent intent = new Intent(getActivity(), ParticularAccount.class);
            intent.putExtra("AC_NO", selectedItem.getAC_NO());
            intent.putExtra("TYPE", selectedItem.getAC_TYPE());
            // DISP_MSG is forwarded only when the key is present and its text is not empty.
            if (_finalJsonObject.containsKey("DISP_MSG")
                    && !String.valueOf(_finalJsonObject.get("DISP_MSG")).equalsIgnoreCase("")) {
                intent.putExtra("DISP_MSG", String.valueOf(_finalJsonObject.get("DISP_MSG")));
            }
            startActivity(intent);
            // Cleared so that a later reply starts from a fresh object.
            _finalJsonObject = null;
        }
    }

}
