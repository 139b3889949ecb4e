/*
 * Two-step account picker for the signed-in customer, read from the local ACCOUNT table by
 * ApplicationReference.userId. loadAccType fills the list with the customer's distinct account
 * types in a fixed order. A type tap, reported by the adapter as SHOW_ACCOUNT_LIST, calls
 * loadAccountList, which shows only that type's accounts and reveals Back. An account tap,
 * SHOW_PASSBOOK, stores its message in _selectedAccount and dismisses, and onDismiss hands a
 * non-empty selection to the host when it is EbookHomeActivity, EbookAcStatement or
 * UpadateMissingTran. Both steps share listArray, the DBHandler and the one-second tap debounce in
 * mLastClickTime.
 */
package com.mobile.cbiepassbook;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.database.DatabaseUtils;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.mobile.cbiepassbook.common.ListViewInterface;
import com.mobile.cbiepassbook.db.DBHandler;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;

public class EbookAccountDialog extends DialogFragment implements ListViewInterface {
    ListView accnoList;
    Button cancel, back;
    Dialog dialog;
    EbookAccountDialogAdaptor accTypeAdapter, adapter;
    Activity _activity;
    Context context;
    /**
     * Backing list for whichever step is shown; each load clears and refills this same list before
     * building a new adapter on it.
     */
    ArrayList<HashMap<String, String>> listArray = new ArrayList<>();
    ArrayList<ContentValues> accountRows;
    TextView title;
    /**
     * Empty means no account was picked, so onDismiss makes no call; cancel resets it to empty.
     */
    String _selectedAccount = "";

    public Dialog onCreateDialog(Bundle savedInstanceState) {

        dialog = new Dialog(getActivity());
        try {
            _activity = getActivity();
            context = _activity;
            // Created once per dialog; each load opens it, runs one query and closes it.
            mySQLiteAdapter = new DBHandler(context);


            dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
            dialog.setContentView(R.layout.ebook_account_dialog);

            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.WHITE));
            dialog.show();

            title = (TextView) dialog.findViewById(R.id.title);
            cancel = (Button) dialog.findViewById(R.id.cancel);
            back = (Button) dialog.findViewById(R.id.back);

            accnoList = (ListView) dialog.findViewById(R.id.accnoList);

            title.setText("Select Account Type");

            loadAccType();

            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Ignore repeated taps within one second
                    if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
                        return;
                    }
                    // The timestamp moves only when a tap is accepted, and cancel, back and the
                    // type taps all share it; a tap at 5.0 s blocks any of them until 6.0 s.
                    mLastClickTime = SystemClock.elapsedRealtime();
                    _selectedAccount = "";
                    dialog.dismiss();
                }
            });

            back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
                        return;
                    }
                    mLastClickTime = SystemClock.elapsedRealtime();
                    title.setText("Select Account Type");
                    loadAccType();
                }
            });
        } catch (Exception e) {

        }

        return dialog;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        final Activity activity = getActivity();
        if (!_selectedAccount.equalsIgnoreCase("")) {
            if (activity instanceof EbookHomeActivity) {
                ((EbookHomeActivity) _activity).makeServerCall("SELECTED_ACC", _selectedAccount);
            } else if (_activity instanceof EbookAcStatement) {
                ((EbookAcStatement) _activity).onAccountSelected("SELECTED_ACC", _selectedAccount);
            } else  if (_activity instanceof UpadateMissingTran) {
                ((UpadateMissingTran) _activity).makeServerCall("SELECTED_ACC", _selectedAccount);
            }
        }
    }

    @Override
    public void makeServerCall(String _tag, String _msg) {

    }

    public void loadAccType() {
        try {
            mySQLiteAdapter.openToRead();

            // The numeric prefix fixes the display order of the account types
            String query = "SELECT  CASE WHEN AC_TYPE = 'SBA' THEN '1-SBA' " +
                    "    WHEN AC_TYPE = 'CAA' THEN '2-CAA' " +
                    "    WHEN AC_TYPE = 'ODA' THEN '3-ODA' " +
                    "    WHEN AC_TYPE = 'CCA' THEN '4-CCA' " +
                    "    WHEN AC_TYPE = 'TDA' THEN '5-TDA' " +
                    "    WHEN AC_TYPE = 'RDA' THEN '6-RDA' " +
                    "    WHEN AC_TYPE = 'LAA' THEN '7-LAA' " +
                    "    WHEN AC_TYPE = 'PPF' THEN '8-PPF' " +
                    "    ELSE '9-OTHER TYPE' " +
                    "    END as ACCOUNT_TYPE" +
                    " FROM ACCOUNT  WHERE CUSTID = " + DatabaseUtils.sqlEscapeString(ApplicationReference.userId) + " ORDER BY ACCOUNT_TYPE";


            // One row comes back per account, so a customer with two SBA accounts and one TDA
            // account gets 1-SBA, 1-SBA and 5-TDA.
            accountRows = mySQLiteAdapter.executeSelect(query);
            mySQLiteAdapter.close();


            String[] types = new String[accountRows.size()];
            for (int i = 0; i < accountRows.size(); i++) {
                types[i] = accountRows.get(i).getAsString("ACCOUNT_TYPE");
            }
            // The HashSet drops duplicate types but loses their order, which the sort restores
            // from the numeric prefix: 1-SBA first, 9-OTHER TYPE last.
            String[] unique = new HashSet<String>(Arrays.asList(types)).toArray(new String[0]);

            Arrays.sort(unique);

            listArray.clear();
            for (int i = 0; i < unique.length; i++) {
                HashMap<String, String> row = new HashMap<>();

                row.clear();
                // Stripping the prefix leaves the display name; for example, 5-TDA becomes TDA and
                // 9-OTHER TYPE becomes OTHER TYPE, which loadAccountList later matches.
                row.put("AC_TYPE", unique[i].split("-")[1]);

                listArray.add(row);
            }

            // The type tap is debounced with the same timestamp; its message is passed to
            // loadAccountList as the type to show.
            accTypeAdapter = new EbookAccountDialogAdaptor(_activity, listArray, context, (_tag, _msg) -> {
                if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
                    return;
                }
                mLastClickTime = SystemClock.elapsedRealtime();
                if (_tag.equalsIgnoreCase("SHOW_ACCOUNT_LIST")) {
                    title.setText("Select Account Number");
                    loadAccountList(_msg);
                }
            });
            accnoList.setAdapter(accTypeAdapter);

            // Back is hidden on the type step because there is no earlier step to return to.
            back.setVisibility(View.GONE);
        } catch (Exception e) {

        }
    }


    private DBHandler mySQLiteAdapter;
    private long mLastClickTime = 0;

    public void loadAccountList(String acctype) {
        try {
            mySQLiteAdapter.openToRead();

            // The query reads every account of the customer; filtering by type happens in the loop
            // below.
            accountRows = mySQLiteAdapter.executeSelect("" +
                    "SELECT AC_BRN, AC_TYPE, AC_NO " +
                    " FROM ACCOUNT  WHERE CUSTID = " + DatabaseUtils.sqlEscapeString(ApplicationReference.userId) + " ");
            mySQLiteAdapter.close();


            listArray.clear();
            // On an empty result, get(0) throws, and the catch ends the method before a new
            // adapter is set.
            if (accountRows.get(0).size() > 0) {
                for (int i = 0; i < accountRows.size(); i++) {
                    HashMap<String, String> row = new HashMap<>();

                    row.clear();
                    // Case-insensitive match against the type name shown in the first step.
                    // "OTHER TYPE" stands for every code that the type list does not name.
                    if (acctype.equalsIgnoreCase(accountRows.get(i).getAsString("AC_TYPE")) || (acctype.equals("OTHER TYPE")
                            && !Arrays.asList("SBA", "CAA", "ODA", "CCA", "TDA", "RDA", "LAA", "PPF").contains(accountRows.get(i).getAsString("AC_TYPE")))) {
                        // Only these three columns are copied into the row given to the adapter.
                        row.put("AC_BRN", accountRows.get(i).getAsString("AC_BRN"));
                        row.put("AC_TYPE", accountRows.get(i).getAsString("AC_TYPE"));
                        row.put("AC_NO", accountRows.get(i).getAsString("AC_NO"));

                        listArray.add(row);
                    }
                }
            }
            // An account tap is not debounced; its message becomes the selection that onDismiss
            // forwards after dismiss.
            adapter = new EbookAccountDialogAdaptor(_activity, listArray, context, (_tag, _msg) -> {
                if (_tag.equalsIgnoreCase("SHOW_PASSBOOK")) {
                    _selectedAccount = _msg;
                    dialog.dismiss();
                }
            });
            accnoList.setAdapter(adapter);
            // Back reloads the type list through loadAccType, which hides the button again.
            back.setVisibility(View.VISIBLE);
        } catch (Exception e) {

        }
    }
}
