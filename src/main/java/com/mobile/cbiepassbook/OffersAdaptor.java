/*
 * Fills offer list rows with two text fields from string maps, reusing recycled item views through
 * a ViewHolder that caches the views found on first inflation. The inflater is fetched from the
 * stored context each time a new view is needed.
 */
package com.mobile.cbiepassbook;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

public class OffersAdaptor extends BaseAdapter {

    public static int indexphoto = 0;
    static String infomsg = "";
    Context context;
    private ArrayList<HashMap<String, String>> data;
    private Activity activity;
    private LayoutInflater inflater = null;


    /**
     * The resource argument is not stored. The layout inflater is fetched from context inside getView.
     */
    public OffersAdaptor(Context a,
                         int resource, ArrayList<HashMap<String, String>> d) {

        context = a;
        data = d;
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

    /**
     * A recycled convertView keeps its holder in its tag, so inflation and findViewById happen
     * only for new views.
     */
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        try {

            HashMap<String, String> row = new HashMap<String, String>();
            row = data.get(position);
            if (convertView == null) {

                LayoutInflater vi = (LayoutInflater) context
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = vi.inflate(R.layout.offers_sub, null);

                holder = new ViewHolder();
                holder.URL = (TextView) convertView.findViewById(R.id.url);
                holder.Description = (TextView) convertView
                        .findViewById(R.id.description);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // Both fields are set on every call so a recycled view never shows the previous row; a
            // missing key passes null, which TextView displays as empty.
            holder.URL.setText(row.get("OFFER_URL"));
            holder.Description.setText(row.get("OFFER_TYPE"));

        } catch (Exception e) {

        }
        // If data.get throws for a bad position, the catch returns convertView as it was passed
        // in, possibly null.
        return convertView;
    }

    public void onClick(View v) {
    }

    private class ViewHolder {
        ImageView imv;
        TextView URL;
        TextView Description;
    }


}
