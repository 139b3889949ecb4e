/*
 * Lists Notifi objects, each with its message and a delete icon. getView inflates or recycles a
 * row, stores the row position in the icon's tag and attaches a click listener. The listener marks
 * the notification deleted in the MNOTIFY table through DBHandler, then removes it from data and
 * refreshes the list. Exceptions in binding and in deleting are caught and ignored.
 */
package com.mobile.cbiepassbook;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.database.DatabaseUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mobile.cbiepassbook.db.DBHandler;

import java.util.ArrayList;

public class AlertListAdaptor extends ArrayAdapter<Notifi> {

        Context c;
        /**
         * The list the caller passed in, not a copy, so removals by the delete icon change the
         * caller's list too.
         */
        public ArrayList<Notifi> data;
        private Activity activity;
        private LayoutInflater inflater = null;
        public static int indexphoto;
        //Constructor
        public AlertListAdaptor(Context context, int resource, ArrayList<Notifi> notifications) {
            super(context, resource, notifications);

            this.c = context;
            data = notifications;

        }
    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Notifi getItem(int i) {
        return data.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    static String infomsg="";
    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        View vi = view;
        ViewHolder holder;
        try {
            if (view == null) {
                LayoutInflater inflater = (LayoutInflater) c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                vi = inflater.inflate(R.layout.alertnotifilistitem, null);
                holder = new ViewHolder();
                holder.message = (TextView) vi.findViewById(R.id.commsg);
                holder.imvDel = (ImageView) vi.findViewById(R.id.imgdel);

                vi.setTag(holder);

            } else {
                holder = (ViewHolder) vi.getTag();
            }

            holder.imvDel.setClickable(true);

            // The position goes in the tag because recycled rows get a fresh position on every
            // bind; the listener reads the tag at tap time.
            holder.imvDel.setTag(i);
            holder.imvDel.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            try {

                                int _index = Integer.parseInt(view.getTag().toString());

                                Notifi _itemSelected=data.get(_index);

                                // Mark the notification as deleted in the local database
                                ContentValues cv = new ContentValues();

                                cv.put("TNAME", "MNOTIFY");
                                cv.put("MNOT_DELETE", "1");
                                // Both keys are quoted by sqlEscapeString, so sequence 12 with
                                // detail 3 gives MNOT_SEQ_NUM='12' AND MNOT_DTL_SL='3'.
                                cv.put("WHERE", "MNOT_SEQ_NUM=" + DatabaseUtils.sqlEscapeString(String.valueOf(_itemSelected.getSeqNum()))
                                        + " AND MNOT_DTL_SL=" + DatabaseUtils.sqlEscapeString(String.valueOf(_itemSelected.getSeqDtlSl())));

                                DBHandler mySQLiteAdapter = new DBHandler(c);
                                // The handler is opened for writing only for this single update
                                // and closed straight after.
                                mySQLiteAdapter.openToWrite();
                                mySQLiteAdapter.update(cv);
                                mySQLiteAdapter.close();

                                // Runs only if the update did not throw; notifyDataSetChanged then
                                // rebinds the rows, so each later row gets its shifted position as
                                // its new tag.
                                data.remove(_index);
                                notifyDataSetChanged();


                            } catch (Exception e) {

                            }

                        }
                    }


            );

            Notifi model = getItem(i);
            // Concatenating with an empty string turns a null message into the text null.
            holder.message.setText(""+model.getMessage());

        } catch (Exception e) {
        }

        return vi;

    }

    public void onClick(View v) {
    }

    private class ViewHolder {

        public TextView message;
        public ImageView imv,imvDel;

    }
}
