/*
 * Shows holiday list rows from string maps, reusing recycled item views through a ViewHolder that
 * caches the single description view. A row containing the key "KEY" is drawn as a bold section
 * header with its own background and text colour. Every other row is drawn as plain text with the
 * opposite styling. Both kinds display the NAME value.
 */
package com.mobile.cbiepassbook;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mobile.cbiepassbook.db.DBHandler;

import java.util.ArrayList;
import java.util.HashMap;

public class HolidayCalendarAdapter extends BaseAdapter {
    ContentValues cc = new ContentValues();
    ArrayList<ContentValues> ccc;
    Dialog myDialog;
    private ArrayList<HashMap<String, String>> data;
    private Context context;
    private DBHandler mySQLiteAdapter;
    private Activity activity;
    private static LayoutInflater inflater = null;

    public HolidayCalendarAdapter(Activity a, ArrayList<HashMap<String, String>> d,
                                  Context context) {

        this.context = context;
        activity = a;
        data = d;
        inflater = (LayoutInflater) activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public int getCount() {
        return data.size();
    }

    public Object getItem(int position) {
        return position;
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        try {
            // Only a new view is inflated and tagged with its holder; a recycled view returns the
            // holder stored in its tag.
            if (convertView == null) {

                LayoutInflater vi = (LayoutInflater) context
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                convertView = vi.inflate(R.layout.holiday_sub, null);
                holder = new ViewHolder();

                holder.Description = (TextView) convertView
                        .findViewById(R.id.description);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            HashMap<String, String> row =new HashMap<String, String>();
            row = data.get(position);
            // Because item views are recycled, each branch sets background, typeface and text
            // colour explicitly, so a view that last showed a header does not keep its bold style
            // for a normal row.
            if (row.containsKey("KEY")) {
                convertView.setBackgroundColor(Color.parseColor("#4e0808"));
                holder.Description.setText(row.get("NAME"));
                holder.Description.setTypeface(null, Typeface.BOLD);
                holder.Description.setTextColor(Color.parseColor("#ffffff"));
            } else {

                convertView.setBackgroundColor(Color.parseColor("#ffffff"));
                holder.Description.setText(row.get("NAME"));
                holder.Description.setTypeface(null, Typeface.NORMAL);
                holder.Description.setTextColor(Color.parseColor("#000000"));
            }
        } catch (Exception e) {

        } finally {
            try {
                mySQLiteAdapter.close();
            } catch (Exception e) {

            }

        }
        return convertView;
    }

    /**
     * Caches the looked-up view so recycled rows skip findViewById.
     */
    private class ViewHolder {
        TextView Description;

    }

}
