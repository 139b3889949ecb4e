/*
 * Fills a label/value row for each AccountItem and reuses recycled rows when the list offers them.
 * The item's label is looked up as a string resource name in the app's package, and its value is
 * shown as it is.
 */
package com.cyrefen.mobilebank.account;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.mobile.cbiepassbook.ApplicationReference;
import com.mobile.cbiepassbook.R;

import java.util.ArrayList;

/**
 * Label/value rows of a card: the label from the string resource the item names, then the value.
 */
public class AccountAdapter extends ArrayAdapter<AccountItem> {
	private final Activity activity;
	private final int resource;

	public AccountAdapter(Activity activity, int resource, ArrayList<AccountItem> items) {
		super(activity, resource, items);
		this.activity = activity;
		this.resource = resource;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row already has the right layout, so only its texts and fonts are set again.
		View row = convertView != null ? convertView : LayoutInflater.from(activity).inflate(resource, parent, false);
		AccountItem item = getItem(position);
		TextView label = (TextView) row.findViewById(R.id.label);
		TextView value = (TextView) row.findViewById(R.id.value);
		// getIdentifier returns 0 when no string has that name: a label "acc_type" with no such
		// resource is shown as "acc_type" itself.
		int labelId = activity.getResources().getIdentifier(item.getLabel(), "string", activity.getPackageName());
		label.setText(labelId == 0 ? item.getLabel() : activity.getString(labelId));
		value.setText(item.getValue());
		label.setTypeface(ApplicationReference.font1);
		value.setTypeface(ApplicationReference.font1);
		return row;
	}
}
