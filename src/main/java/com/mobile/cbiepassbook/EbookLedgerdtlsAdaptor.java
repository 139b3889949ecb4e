/*
 * Adapts a list of string-keyed ledger rows to list items. For each row, getView checks its keys
 * in a fixed order and draws one of four kinds of row: opening balance, closing balance, column
 * header, or ordinary transaction. Once the row is fetched, each call inflates a fresh
 * ebook_ledgerdtls_sub view and fills its description text views and inner layouts. Debit entries
 * are coloured red and all others dark green. The constructor must run first, because it stores
 * the rows and sets the inflater that getView uses.
 */
package com.mobile.cbiepassbook;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

public class EbookLedgerdtlsAdaptor extends BaseAdapter
{
    Context c;
    ContentValues cc = new ContentValues();
    ArrayList<ContentValues> ccc;

    public static int indexphoto = 0;
    static String infomsg = "";
    private Context context;
    private Activity activity;
    private ArrayList<HashMap<String, String>> data;
    /**
     * Static, so every instance shares one inflater, and each constructor call replaces it with
     * one obtained from its own activity.
     */
    private static LayoutInflater inflater = null;

    /**
     * Keeps a reference to d, not a copy, so getCount and getView see later changes to that list;
     * the inflater comes from the activity, not from the context argument.
     */
    public EbookLedgerdtlsAdaptor(Activity a, ArrayList<HashMap<String, String>> d,
                                  Context context)
    {

        this.context = context;
        activity = a;
        data = d;
        inflater = (LayoutInflater) activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * The row count is the list size, so an empty list shows no rows and a null list throws here.
     */
    public int getCount()
    {
        return data.size();
    }

    /**
     * Returns the position rather than the row map, so callers that need the data must index the
     * list they passed in.
     */
    public Object getItem(int position)
    {
        return position;
    }

    public long getItemId(int position)
    {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent)
    {

        // convertView is only what gets returned if something fails before inflation; otherwise a
        // new view replaces it, so styling set for one kind of row never carries over into
        // another.
        View vi = convertView;
        try
        {
            // The new map is discarded at once and row becomes the list element; an out-of-range
            // position throws into the catch below, which returns convertView unchanged.
            HashMap<String, String> row = new HashMap<String, String>();
            row = data.get(position);

            vi = inflater.inflate(R.layout.ebook_ledgerdtls_sub, null);
            // The keys are tested in the order OPENBAL, CLOSEBAL, HEADER, so a row that has more
            // than one of them is drawn as the first match.
            if (row.containsKey("OPENBAL"))
            {
                LinearLayout layout = (LinearLayout) vi
                        .findViewById(R.id.linear1);
                LinearLayout layout2 = (LinearLayout) vi
                        .findViewById(R.id.linear2);
                // Balance rows hide the second inner layout and blank the two middle columns,
                // leaving only the label and the signed amount visible.
                layout2.setVisibility(View.GONE);
                TextView description1 = (TextView) vi
                        .findViewById(R.id.description1);
                description1.setText(row.get("OPENBAL"));
                description1.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
                description1.setTextColor(vi.getResources().getColor(
                        R.color.black));

                TextView description3 = (TextView) vi
                        .findViewById(R.id.description3);
                description3.setText("");
                TextView description4 = (TextView) vi
                        .findViewById(R.id.description4);
                description4.setText("");
                TextView description5 = (TextView) vi
                        .findViewById(R.id.description5);
                description5.setText(row.get("OPENBAL_VALUE"));
                description5.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);

                    // equalsIgnoreCase makes "Dr", "dr" and "DR" all red, while "Cr" or any other
                    // text gives dark green; a missing OPENBAL_DBCR key returns null here, the
                    // call throws, and the view comes back without its amount colour and white
                    // background.
                    if (row.get("OPENBAL_DBCR").equalsIgnoreCase("Dr"))
                    {
                        description5.setTextColor(vi.getResources().getColor(
                                R.color.red));
                    } else
                    {
                        description5.setTextColor(vi.getResources().getColor(
                                R.color.darkgreen));
                    }


                // The background is set last, so it is skipped whenever the debit/credit check
                // above throws.
                layout.setBackgroundColor(vi.getResources()
                        .getColor(R.color.white));
            } else if (row.containsKey("CLOSEBAL"))
            {
                LinearLayout layout = (LinearLayout) vi
                        .findViewById(R.id.linear1);
                LinearLayout layout2 = (LinearLayout) vi
                        .findViewById(R.id.linear2);
                layout2.setVisibility(View.GONE);
                TextView description1 = (TextView) vi
                        .findViewById(R.id.description1);
                description1.setText(row.get("CLOSEBAL"));
                description1.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
                description1.setTextColor(vi.getResources().getColor(
                        R.color.black));

                TextView description3 = (TextView) vi
                        .findViewById(R.id.description3);
                description3.setText("");
                TextView description4 = (TextView) vi
                        .findViewById(R.id.description4);
                description4.setText("");
                TextView description5 = (TextView) vi
                        .findViewById(R.id.description5);
                description5.setText(row.get("CLOSEBAL_VALUE"));
                description5.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
                    // Same colour rule as the opening balance, keyed on CLOSEBAL_DBCR instead.
                    if (row.get("CLOSEBAL_DBCR").equalsIgnoreCase("Dr"))
                    {
                        description5.setTextColor(vi.getResources().getColor(
                                R.color.red));
                    } else
                    {
                        description5.setTextColor(vi.getResources().getColor(
                                R.color.darkgreen));
                    }
                layout.setBackgroundColor(vi.getResources()
                        .getColor(R.color.white));


            } else if (row.containsKey("HEADER"))
            {
                LinearLayout layout = (LinearLayout) vi
                        .findViewById(R.id.linear1);
                // Header rows take their labels from string resources rather than from the row
                // map, and use the brand background with white text; description3 keeps whatever
                // the layout inflated it with.
                layout.setBackgroundColor(vi.getResources().getColor(
                        R.color.bankBrandYellow));
                LinearLayout layout2 = (LinearLayout) vi
                        .findViewById(R.id.linear2);
                layout2.setVisibility(View.GONE);

                TextView description1 = (TextView) vi
                        .findViewById(R.id.description1);
                description1.setTypeface(ApplicationReference.font2);
                description1.setText(R.string.lblcoldate);
                description1.setTypeface(null, Typeface.BOLD);
                description1.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
                description1.setTextColor(vi.getResources().getColor(
                        R.color.white));
                // Each setTypeface call replaces the previous one, so after the bold call the
                // label ends in ApplicationReference.font2; description4 and description5 repeat
                // the same sequence.
                description1
                        .setTypeface(ApplicationReference.font2);

                TextView description4 = (TextView) vi
                        .findViewById(R.id.description4);
                description4.setTypeface(ApplicationReference.font2);
                description4.setText(R.string.lbldbcr);
                description4.setTypeface(null, Typeface.BOLD);
                description4.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
                description4.setTextColor(vi.getResources().getColor(
                        R.color.white));
                description4
                        .setTypeface(ApplicationReference.font2);

                TextView description5 = (TextView) vi
                        .findViewById(R.id.description5);
                description5.setTypeface(ApplicationReference.font2);
                description5.setText(R.string.lbltranAmt);
                description5.setTypeface(null, Typeface.BOLD);
                description5.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
                description5.setTextColor(vi.getResources().getColor(
                        R.color.white));
                description5
                        .setTypeface(ApplicationReference.font2);

            } else
            {
                // Any row without the three marker keys is a transaction: date, remarks,
                // debit/credit flag and amount come from UDAT_ keys, and linear2 stays visible.
                LinearLayout layout = (LinearLayout) vi
                        .findViewById(R.id.linear1);
               layout.setBackgroundColor(vi.getResources().getColor(
                                R.color.white));

                TextView description1 = (TextView) vi
                        .findViewById(R.id.description1);
                description1.setText(row.get("UDAT_TRANDT"));
                description1.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
                description1.setTextColor(vi.getResources().getColor(
                        R.color.black));

                TextView description3 = (TextView) vi
                        .findViewById(R.id.description3);
                description3.setText(row.get("UDAT_REMARKS"));
                description3.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
                description3.setTextColor(vi.getResources().getColor(
                        R.color.black));

                TextView description4 = (TextView) vi
                        .findViewById(R.id.description4);
                description4.setText(row.get("UDAT_DRCR"));
                description4.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
                // The one flag colours both the flag column and the amount column; for example
                // UDAT_DRCR "Dr" with UDAT_TRANAMT "500.00" paints both red, while "Cr" paints
                // both dark green.
                if (row.get("UDAT_DRCR").equalsIgnoreCase("Dr"))
                {
                    description4.setTextColor(vi.getResources().getColor(
                            R.color.red));
                } else
                {
                    description4.setTextColor(vi.getResources().getColor(
                            R.color.darkgreen));
                }
                TextView description5 = (TextView) vi
                        .findViewById(R.id.description5);
                description5.setText(row.get("UDAT_TRANAMT"));
                description5.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
                if (row.get("UDAT_DRCR").equalsIgnoreCase("Dr"))
                {
                    description5.setTextColor(vi.getResources().getColor(
                            R.color.red));
                } else
                {
                    description5.setTextColor(vi.getResources().getColor(
                            R.color.darkgreen));
                }
            }
        } catch (Exception e)
        {

        }
        // After a caught exception this is the view as far as it was filled, or convertView if
        // inflation never ran.
        return vi;
    }

    public void onClick(View v)
    {
    }

}
