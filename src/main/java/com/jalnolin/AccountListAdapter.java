/*
 * Shows a list of account entries, each a HashMap of string keys, as rows with a radio button, and
 * reports which row the user picks. getView builds a new row for each position and turns the
 * AC_TYPE code into a label. Entries with AC_TYPE but neither AC_NO nor AC_BRN show as a group
 * header; all other entries show as an account card with number and branch. The selected array
 * holds one flag per item. Tapping a row's radio button or its detail area marks that row alone
 * and calls OnSelectionListener, then notifyDataSetChanged redraws the list so the other rows
 * uncheck.
 */
package com.jalnolin;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.mobile.cbiepassbook.ApplicationReference;
import com.mobile.cbiepassbook.R;

import java.util.ArrayList;
import java.util.HashMap;

public class AccountListAdapter extends BaseAdapter {
    /**
     * Static, so every adapter instance shares the inflater set by the most recent constructor
     * call.
     */
    public static LayoutInflater inflater;
    public Activity activity;
    public Context context;
    public ArrayList items;
    public OnSelectionListener listener;
    /**
     * One flag per item, all false at first so no row starts checked; after any tap exactly the
     * tapped index is true.
     */
    public boolean[] selected;
    /**
     * Overwritten by every getView call, so it only ever refers to the views of the last row
     * built.
     */
    public ViewHolder holder = null;

    /**
     * Groups the view references of one inflated row; getView fills a new one on every call
     * instead of reusing one from convertView.
     */
    public static class ViewHolder {
        public RadioButton radioButton;
        public LinearLayout headerLayout;
        public LinearLayout cardLayout ;
        public LinearLayout detailLayout;
        public TextView numberText;
        public TextView branchText;
        public TextView typeText;
        public TextView titleText;
        public TextView subtitleText;
        public TextView labelTextOne;
        public TextView labelTextTwo;
        public TextView labelTextThree;
    }

    /**
     * Each entry in items must be a HashMap<String,String> with an AC_TYPE key, because getView
     * calls toString on that value and a missing key throws NullPointerException.
     */
    public AccountListAdapter(Activity activity,
                              ArrayList items, Context context,
                              OnSelectionListener listener) {
        this.activity = activity;
        this.items = items;
        this.context = context;
        this.inflater =
                (LayoutInflater)activity.getSystemService(
                        Context.LAYOUT_INFLATER_SERVICE);
        // Sized once from the current item count, so every position getView receives must stay
        // below this length.
        this.selected = new boolean[this.items.size()];
        this.listener = listener;
    }

    public int getCount() {
        return this.items.size();
    }

    /**
     * Returns the position itself rather than the entry; callers that need the map read items
     * directly.
     */
    public Object getItem(int position) {
        return position;
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        holder = null;
        HashMap<String, String> entry = (HashMap)this.items.get(position);

        // convertView is ignored, so each call inflates a fresh row and rebuilds its state from
        // entry and selected.
        View v = inflater.inflate( R.layout.account_list_item, null);
        holder = new ViewHolder();
        holder.headerLayout = (LinearLayout) v.findViewById(R.id.headerLayout);
        holder.titleText = (TextView) v.findViewById(R.id.titleText);
        holder.subtitleText = (TextView) v.findViewById(R.id.subtitleText);
        holder.titleText.setTypeface(ApplicationReference.font2);
        holder.subtitleText.setTypeface(ApplicationReference.font1);
        holder.cardLayout = (LinearLayout) v.findViewById(R.id.cardLayout);
        holder.detailLayout = (LinearLayout) v.findViewById(R.id.detailLayout);
        holder.numberText = (TextView) v.findViewById(R.id.numberText);
        holder.branchText = (TextView) v.findViewById(R.id.branchText);
        holder.typeText = (TextView) v.findViewById(R.id.typeText);
        holder.radioButton = (RadioButton) v.findViewById(R.id.radioButton);
        holder.labelTextOne = (TextView) v.findViewById(R.id.labelTextOne);
        holder.labelTextTwo = (TextView) v.findViewById(R.id.labelTextTwo);
        holder.labelTextThree = (TextView) v.findViewById(R.id.labelTextThree);
        holder.labelTextOne.setTypeface(ApplicationReference.font1);
        holder.labelTextTwo.setTypeface(ApplicationReference.font1);
        holder.labelTextThree.setTypeface(ApplicationReference.font1);

        // The tag carries the row index into the shared click logic, which reads it back with an
        // int cast.
        holder.radioButton.setTag(position);
        // Restores the checked state, since the freshly inflated row starts unchecked.
        holder.radioButton.setChecked(this.selected[position]);
        holder.radioButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                try{
                    int pos = (int) v.getTag();
                    // Sets only the tapped index true; with three items and a tap on row 1,
                    // selected becomes false, true, false.
                    for (int i = 0; i < selected.length; i++) {
                        if (i == pos){
                            selected[i] = true;
                            // Same header test as the display rule below, so a tap on a header row
                            // asks for that type's account list instead of a passbook.
                            if(((HashMap)items.get(pos)).containsKey("AC_TYPE") &&
                                    !((HashMap)items.get(pos)).containsKey("AC_NO") &&
                                    !((HashMap)items.get(pos)).containsKey("AC_BRN")) {
                                listener.onSelected("SHOW_ACCOUNT_LIST",
                                        (String) ((HashMap) items.get(pos)).get("AC_TYPE"));
                            }
                            else{
                                // An entry with AC_BRN but no AC_NO also lands here and passes a
                                // null account number.
                                listener.onSelected("SHOW_PASSBOOK",
                                        (String) ((HashMap) items.get(pos)).get("AC_NO"));
                            }
                        }
                        else {
                            selected[i] = false;
                        }
                    }
                    // Redraws every row, so the radio button of the previously chosen row is shown
                    // unchecked.
                    notifyDataSetChanged();
                }
                catch (Exception e) {}
            }
        });

        // Tapping the detail area runs the same selection logic as the radio button, so either one
        // selects the row.
        holder.detailLayout.setTag(position);
        holder.detailLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                try{
                    int pos = (int) v.getTag();
                    for (int i = 0; i < selected.length; i++) {
                        if (i == pos){
                            selected[i] = true;
                            if(((HashMap)items.get(pos)).containsKey("AC_TYPE") &&
                                    !((HashMap)items.get(pos)).containsKey("AC_NO") &&
                                    !((HashMap)items.get(pos)).containsKey("AC_BRN")) {
                                listener.onSelected("SHOW_ACCOUNT_LIST",
                                        (String) ((HashMap) items.get(pos)).get("AC_TYPE"));
                            }
                            else{
                                listener.onSelected("SHOW_PASSBOOK",
                                        (String) ((HashMap) items.get(pos)).get("AC_NO"));
                            }
                        }
                        else {
                            selected[i] = false;
                        }
                    }
                    notifyDataSetChanged();
                }
                catch (Exception e) {}
            }
        });

        // Matching ignores case, so "tda" and "TDA" both give the term deposit label; any code not
        // listed falls to the final branch.
        if (entry.get("AC_TYPE").toString().equalsIgnoreCase("SBA")){
            holder.typeText.setText(activity.getResources().getString(R.string.savingsAccount));
            holder.subtitleText.setText(activity.getResources().getString(R.string.savingsAccount));
        }
        else if (entry.get("AC_TYPE").toString().equalsIgnoreCase("CAA")){
            holder.typeText.setText(activity.getResources().getString(R.string.currentAccount));
            holder.subtitleText.setText(activity.getResources().getString(R.string.currentAccount));
        }
        else if (entry.get("AC_TYPE").toString().equalsIgnoreCase("ODA")){
            holder.typeText.setText(activity.getResources().getString(R.string.overdraftAccount));
            holder.subtitleText.setText(activity.getResources().getString(R.string.overdraftAccount));
        }
        else if (entry.get("AC_TYPE").toString().equalsIgnoreCase("CCA")){
            holder.typeText.setText(activity.getResources().getString(R.string.cashCreditAccount));
            holder.subtitleText.setText(activity.getResources().getString(R.string.cashCreditAccount));
        }
        else if (entry.get("AC_TYPE").toString().equalsIgnoreCase("TDA")){
            holder.typeText.setText(activity.getResources().getString(R.string.termDepositAccount));
            holder.subtitleText.setText(activity.getResources().getString(R.string.termDepositAccount));
        }
        else if (entry.get("AC_TYPE").toString().equalsIgnoreCase("RDA")){
            holder.typeText.setText(activity.getResources().getString(R.string.recurringDepositAccount));
            holder.subtitleText.setText(activity.getResources().getString(R.string.recurringDepositAccount));
        }
        else if (entry.get("AC_TYPE").toString().equalsIgnoreCase("LAA")){
            holder.typeText.setText(activity.getResources().getString(R.string.loanAccount));
            holder.subtitleText.setText(activity.getResources().getString(R.string.loanAccount));
        }
        else if (entry.get("AC_TYPE").toString().equalsIgnoreCase("PPF")){
            holder.typeText.setText(activity.getResources().getString(R.string.ppfAccount));
            holder.subtitleText.setText(activity.getResources().getString(R.string.ppfAccount));
        }
        else{
            // Any unknown type code gets the generic label on both the card and the header.
            holder.typeText.setText(activity.getResources().getString(R.string.otherAccount));
            holder.subtitleText.setText(activity.getResources().getString(R.string.otherAccount));
        }

        // An entry with only a type is a group header, not a concrete account.
        if(entry.containsKey("AC_TYPE") &&
                !entry.containsKey("AC_NO") &&
                !entry.containsKey("AC_BRN")) {
            // Header rows hide the card, so number and branch text are left unset.
            holder.headerLayout.setVisibility(View.VISIBLE);
            holder.cardLayout.setVisibility(View.GONE);
        }
        else{
            holder.headerLayout.setVisibility(View.GONE);
            holder.cardLayout.setVisibility(View.VISIBLE);
            holder.numberText.setText(entry.get("AC_NO"));
            holder.branchText.setText(entry.get("AC_BRN"));
        }
        return v;
    }

    /**
     * action is "SHOW_ACCOUNT_LIST" with a type code as value, or "SHOW_PASSBOOK" with the account
     * number as value.
     */
    public static interface OnSelectionListener{
        void onSelected(String action, String value);
    }
}
