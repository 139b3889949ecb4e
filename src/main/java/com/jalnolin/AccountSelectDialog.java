/*
 * A full-screen, two-level account picker for the current user. onCreateDialog builds the window,
 * finds the views and calls showAccountTypes, which fills the list with the user's distinct
 * account types. Picking a type calls showAccounts, which puts a new adapter on the same ListView
 * holding that type's accounts, and back rebuilds the type list. Choosing an account stores it in
 * selectedAccount and dismisses, and onDismiss hands it to whichever of three host activities is
 * showing the dialog. The items list is shared by both levels and cleared before each rebuild, and
 * lastClickTime is shared by the close, back and type-selection handlers.
 */
package com.jalnolin;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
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

import com.mobile.cbiepassbook.ApplicationReference;
import com.mobile.cbiepassbook.EbookAcStatement;
import com.mobile.cbiepassbook.EbookHomeActivity;
import com.mobile.cbiepassbook.R;
import com.mobile.cbiepassbook.UpadateMissingTran;
import com.mobile.cbiepassbook.db.DBHandler;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;

public class AccountSelectDialog extends DialogFragment {
    public Activity activity;
    public Button backButton;
    public Button closeButton;
    public ListView listView;
    public AccountListAdapter typeAdapter;
    public AccountListAdapter accountAdapter;
    public Dialog dialog;
    public Context context;
    public DBHandler dbHelper;
    public ArrayList rows;
    public TextView titleView;
    /**
     * Backing list for whichever adapter is current; both levels refill this same list.
     */
    public ArrayList items = new ArrayList();
    /**
     * Empty means nothing was chosen; onDismiss delivers a result only when this is non-empty.
     */
    public String selectedAccount = "";
    /**
     * Time of the last accepted tap, from SystemClock.elapsedRealtime, used for a one-second
     * debounce.
     */
    public long lastClickTime = 0;

    public void showAccountTypes() {
        try {
            this.dbHelper.openToRead();
            // The CASE gives each type code a digit prefix, e.g. 'CAA' becomes '2-CAA', so a plain
            // sort puts the eight known codes in a fixed order and lumps every other code last as
            // '9-OTHER TYPE'; one row comes back per account, not per type.
            this.rows = this.dbHelper.executeSelect("SELECT  CASE WHEN AC_TYPE = 'SBA' THEN '1-SBA'     WHEN AC_TYPE = 'CAA' THEN '2-CAA'     WHEN AC_TYPE = 'ODA' THEN '3-ODA'     WHEN AC_TYPE = 'CCA' THEN '4-CCA'     WHEN AC_TYPE = 'TDA' THEN '5-TDA'     WHEN AC_TYPE = 'RDA' THEN '6-RDA'     WHEN AC_TYPE = 'LAA' THEN '7-LAA'     WHEN AC_TYPE = 'PPF' THEN '8-PPF'     ELSE '9-OTHER TYPE'     END as ACCOUNT_TYPE FROM ACCOUNT  WHERE CUSTID = '" + ApplicationReference.userId + "' ORDER BY ACCOUNT_TYPE");
            this.dbHelper.close();
            // One entry per account row, so a user with two SBA accounts yields '1-SBA' twice here
            // until the set below removes it.
            String[] types = new String[this.rows.size()];
            for (int i = 0; i < this.rows.size(); i++) {
                types[i] = ((ContentValues) this.rows.get(i)).getAsString("ACCOUNT_TYPE");
            }
            // Distinct types, ordered by their numeric prefix
            String[] uniqueTypes = new HashSet<>(Arrays.asList(types)).toArray(new String[0]);
            // A HashSet has no defined order, so sorting is what restores the order; with
            // single-digit prefixes string order equals numeric order, 1 through 9.
            Arrays.sort(uniqueTypes);
            this.items.clear();
            for (int i = 0; i < uniqueTypes.length; i++) {
                HashMap map = new HashMap();
                // Drops the prefix, e.g. '9-OTHER TYPE' becomes 'OTHER TYPE', the exact text
                // showAccounts compares against.
                map.put("AC_TYPE", uniqueTypes[i].split("-")[1]);
                this.items.add(map);
            }
            this.typeAdapter = new AccountListAdapter(this.activity, this.items, this.context, new AccountListAdapter.OnSelectionListener() {
                @Override
                public void onSelected(String action, String value) {
                    // Taps less than 1000 ms after the last accepted one are dropped, e.g. last at
                    // 5000 ms, a tap at 5600 ms is ignored and one at 6000 ms goes through.
                    if (SystemClock.elapsedRealtime() - lastClickTime >= 1000) {
                        AccountSelectDialog.this.lastClickTime = SystemClock.elapsedRealtime();
                        if (action.equalsIgnoreCase("SHOW_ACCOUNT_LIST")) {
                            AccountSelectDialog.this.titleView.setText(AccountSelectDialog.this.context.getResources().getString(R.string.selectAccount));
                            // The selected value is passed on as the account type to filter by.
                            AccountSelectDialog.this.showAccounts(value);
                        }
                    }
                }
            });
            this.listView.setAdapter(this.typeAdapter);
            // The back button is hidden on the first level, the type list.
            this.backButton.setVisibility(View.GONE);
        } catch (Exception unused) {
        }
    }

    public void showAccounts(String accountType) {
        try {
            this.dbHelper.openToRead();
            // Fetches every account of the user whatever its type; the type filter is applied in
            // the loop below.
            this.rows = this.dbHelper.executeSelect("SELECT AC_BRN, AC_TYPE, AC_NO  FROM ACCOUNT  WHERE CUSTID = '" + ApplicationReference.userId + "' ");
            this.dbHelper.close();
            this.items.clear();
            // Rows are copied only when the first returned row has at least one column; otherwise
            // the list stays empty.
            if (((ContentValues) this.rows.get(0)).size() > 0) {
                for (int i = 0; i < this.rows.size(); i++) {
                    HashMap map = new HashMap();
                    // Only rows whose type matches the chosen one, ignoring case, are kept.
                    // The other-type entry keeps the accounts of every type outside the eight codes.
                    if (accountType.equalsIgnoreCase(((ContentValues) this.rows.get(i)).getAsString("AC_TYPE"))
                            || accountType.equals("OTHER TYPE") && !Arrays.asList("SBA", "CAA", "ODA", "CCA", "TDA", "RDA", "LAA", "PPF").contains(((ContentValues) this.rows.get(i)).getAsString("AC_TYPE"))) {
                        map.put("AC_BRN", ((ContentValues) this.rows.get(i)).getAsString("AC_BRN"));
                        map.put("AC_TYPE", ((ContentValues) this.rows.get(i)).getAsString("AC_TYPE"));
                        map.put("AC_NO", ((ContentValues) this.rows.get(i)).getAsString("AC_NO"));
                        this.items.add(map);
                    }
                }
            }
            // Picking an account only records it and dismisses; delivery to the host happens later
            // in onDismiss.
            this.accountAdapter = new AccountListAdapter(this.activity, this.items, this.context, new AccountListAdapter.OnSelectionListener() {
                @Override
                public void onSelected(String action, String value) {
                    if (action.equalsIgnoreCase("SHOW_PASSBOOK")) {
                        AccountSelectDialog.this.selectedAccount = value;
                        AccountSelectDialog.this.dialog.dismiss();
                    }
                }
            });
            this.listView.setAdapter(this.accountAdapter);
            // The back button appears once accounts are shown.
            this.backButton.setVisibility(View.VISIBLE);
        } catch (Exception unused) {
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle bundle) {
        // Created outside the try so a dialog is returned even if any later setup step throws.
        this.dialog = new Dialog(getActivity());
        try {
            this.activity = getActivity();
            this.context = this.activity;
            this.dbHelper = new DBHandler(this.context);
            // A window feature has to be requested before setContentView.
            this.dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            this.dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            this.dialog.setContentView(R.layout.account_dialog);
            this.dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.WHITE));
            this.dialog.show();
            this.titleView = (TextView) this.dialog.findViewById(R.id.titleText);
            this.closeButton = (Button) this.dialog.findViewById(R.id.closeButton);
            this.backButton = (Button) this.dialog.findViewById(R.id.backButton);
            this.listView = (ListView) this.dialog.findViewById(R.id.listView);
            this.titleView.setText(this.context.getResources().getString(R.string.selectAccountType));
            // Starts at the first level, with the type list and the type title already set above.
            showAccountTypes();
            this.closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (SystemClock.elapsedRealtime() - AccountSelectDialog.this.lastClickTime < 1000) {
                        return;
                    }
                    AccountSelectDialog.this.lastClickTime = SystemClock.elapsedRealtime();
                    // Clearing the choice before dismissing is what stops onDismiss from sending a
                    // result.
                    AccountSelectDialog.this.selectedAccount = "";
                    AccountSelectDialog.this.dialog.dismiss();
                }
            });
            this.backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (SystemClock.elapsedRealtime() - AccountSelectDialog.this.lastClickTime < 1000) {
                        return;
                    }
                    AccountSelectDialog.this.lastClickTime = SystemClock.elapsedRealtime();
                    AccountSelectDialog.this.titleView.setText(AccountSelectDialog.this.context.getResources().getString(R.string.selectAccountType));
                    // Back returns to the list of account types.
                    AccountSelectDialog.this.showAccountTypes();
                }
            });
        } catch (Exception unused) {
        }
        return this.dialog;
    }

    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        super.onDismiss(dialogInterface);
        // The instanceof tests pick which host callback receives "SELECTED_ACC" with the chosen
        // account value.
        Activity activity = getActivity();
        // An empty selection means close was used, so no result is delivered.
        if (!this.selectedAccount.equalsIgnoreCase("")) {
            if (activity instanceof EbookHomeActivity) {
                ((EbookHomeActivity) this.activity).onDialogResult("SELECTED_ACC", this.selectedAccount);
            } else if (this.activity instanceof EbookAcStatement) {
                ((EbookAcStatement) this.activity).onAccountSelected("SELECTED_ACC", this.selectedAccount);
            } else if (this.activity instanceof UpadateMissingTran) {
                ((UpadateMissingTran) this.activity).onDialogResult("SELECTED_ACC", this.selectedAccount);
            }
        }
    }
}
