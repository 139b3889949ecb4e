/*
 * Binds a list of string maps to list rows, showing each map's MNOT_MSG value in the commsg text
 * view. getView reuses a recycled row through the ViewHolder kept in its tag. The mLastPosition
 * field, carried from one call to the next, sets whether the row slides in from below or from
 * above. Any exception while binding is caught, and the view is returned as far as it got.
 */
package com.mobile.cbiepassbook;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

public final class AlertAdaptor extends BaseAdapter {
    private final ArrayList<HashMap<String, String>> data;
    private LayoutInflater inflater = null;
    Context context;
    /**
     * Position bound on the previous getView call; starting at 0 makes the first rows slide in
     * from below.
     */
    int mLastPosition=0;

    //Constructor
    public AlertAdaptor(Context context, ArrayList<HashMap<String, String>> items) {
        this.context = context;
        data = items;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself, not the map at that position.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View vi = convertView;
        ViewHolder holder;
        try {

            final HashMap<String, String> displayValue = data.get(position);

            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                vi = inflater.inflate(R.layout.alertnotifilistitem, null);
                holder = new ViewHolder();
                holder.Description = (TextView) vi.findViewById(R.id.commsg);
                vi.setTag(holder);

            } else {
                holder = (ViewHolder) vi.getTag();
            }

            holder.Description.setText(displayValue.get("MNOT_MSG"));

            // Slide the item in from below when scrolling down, from above when scrolling up
            vi.setTranslationY(mLastPosition <= position ? 500 : -500);
            // Animates the offset back to 0 over 300 ms; for example, binding position 8 after 7
            // starts the row 500 px lower.
            vi.animate().setInterpolator(new DecelerateInterpolator(1.0f)).translationY(0).setDuration(300).setListener(null);

            mLastPosition = position;

        } catch (Exception e) {
        }
        return vi;
    }

    public void onClick(View v) {

    }

    private class ViewHolder {
        public TextView Description,URL;
        public ImageView imv;


    }
}
