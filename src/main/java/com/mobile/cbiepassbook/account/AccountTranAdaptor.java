/*
 * Binds a list of string maps to rows of a transaction list, and each row shows one of four
 * sub-layouts: a refresh bar, a load-more bar, a month header with a no-data message, or a
 * transaction line. getView inflates a fresh row on each call, hides every sub-layout, then shows
 * the one that the map's keys call for. Taps on the refresh bar, the load-more bar and a
 * transaction line all go back to the hosting AccountTran through makeServerCall. Amounts pass
 * through format, which keeps at most two decimals and hands the integer part to rupeeFormat for
 * grouping.
 */
package com.mobile.cbiepassbook.account;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mobile.cbiepassbook.ApplicationReference;
import com.mobile.cbiepassbook.R;

import java.math.BigDecimal;
import java.text.DateFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public class AccountTranAdaptor extends BaseAdapter {

    private Activity activity;
    private ArrayList<HashMap<String, String>> data;
    /**
     * Static, so every instance shares it and each constructor call replaces it.
     */
    private static LayoutInflater inflater = null;
    ContentValues contentValues = new ContentValues();
    ArrayList<ContentValues> contentValuesList;
    Context ctx;
    static String infomsg = "";

    /**
     * Decimal separator of the device's default locale, read once per instance.
     */
    private final char DECIMAL_SEPARATOR = DecimalFormatSymbols.getInstance().getDecimalSeparator();

    private char mDecimalSeparator = DECIMAL_SEPARATOR;
    /**
     * Matches any character that is neither a digit nor the decimal separator; the separator is
     * backslash-escaped so that a regex metacharacter such as '.' matches literally.
     */
    private String mNumberFilterRegex = "[^\\d\\" + DECIMAL_SEPARATOR + "]";
    /**
     * Strips leading zeros, but the lookahead keeps the final character, so "00450" becomes "450"
     * and "000" becomes "0".
     */
    private final String LEADING_ZERO_FILTER_REGEX = "^0+(?!$)";
    /**
     * Never set true here, so format always applies rupeeFormat.
     */
    private boolean hasCustomDecimalSeparator = false;
    private Context context;

    /**
     * The context argument must be an AccountTran, because every click handler casts it to call
     * makeServerCall.
     */
    public AccountTranAdaptor(Activity a, ArrayList<HashMap<String, String>> d,
                              Context _ctx) {
        context = _ctx;
        activity = a;
        data = d;
        inflater = (LayoutInflater) activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public int getCount() {
        return data.size();
    }

    /**
     * Returns the position itself, not the row map, so a caller that needs the row must read it
     * from data.
     */
    public Object getItem(int position) {
        return position;
    }

    public long getItemId(int position) {
        return position;
    }

    /**
     * Ignores convertView and inflates a new row each time, so nothing from a recycled row can
     * carry into this one.
     */
    public View getView(int position, View convertView, ViewGroup parent) {
        // Blank placeholder, returned if inflation or a view lookup throws.
        View vi = new View(context);
        try {
            HashMap<String, String> hashObj = new HashMap<String, String>();
            hashObj = data.get(position);
            vi = inflater.inflate(R.layout.ebook_acc_tran_sub, null);
            RelativeLayout mainLayout = (RelativeLayout) vi.findViewById(R.id.mainLayout);
            RelativeLayout refreshLayout = (RelativeLayout) vi.findViewById(R.id.refreshLayout);
            RelativeLayout moreLayout = (RelativeLayout) vi.findViewById(R.id.moreLayout);
            RelativeLayout headLayout = (RelativeLayout) vi.findViewById(R.id.headLayout);

            TextView tranDate = (TextView) vi.findViewById(R.id.tranDate);
            TextView tranType = (TextView) vi.findViewById(R.id.tranType);
            TextView tranAmount = (TextView) vi.findViewById(R.id.tranAmount);
            TextView tranBalance = (TextView) vi.findViewById(R.id.tranBalance);
            TextView tranNarration = (TextView) vi.findViewById(R.id.tranNarration);
            ImageView notesImage = (ImageView) vi.findViewById(R.id.notes);
            TextView lblHead = (TextView) vi.findViewById(R.id.lblhead);
            TextView lblnoData = (TextView) vi.findViewById(R.id.lblnoData);

            try {

                tranDate.setTypeface(ApplicationReference.font2);
                tranType.setTypeface(ApplicationReference.font3);
                tranAmount.setTypeface(ApplicationReference.font2);
                tranBalance.setTypeface(ApplicationReference.font3);
                tranNarration.setTypeface(ApplicationReference.font2);
                lblHead.setTypeface(ApplicationReference.font3);
                lblnoData.setTypeface(ApplicationReference.font2);

                // All four sub-layouts start hidden, and each branch below then makes one of them
                // visible.
                mainLayout.setVisibility(View.GONE);
                refreshLayout.setVisibility(View.GONE);
                moreLayout.setVisibility(View.GONE);
                headLayout.setVisibility(View.GONE);

                // Rows are classified by key presence first, so a map that holds REFRESH or MORE
                // needs no transaction fields.
                if (hashObj.containsKey("REFRESH")) {
                    mainLayout.setVisibility(View.GONE);
                    moreLayout.setVisibility(View.GONE);
                    refreshLayout.setVisibility(View.VISIBLE);
                    headLayout.setVisibility(View.GONE);
                    refreshLayout.setTag(position);
                    refreshLayout.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            int Position = (Integer) v.getTag();
                            // Refresh and load-more both send LOAD_MORE with an empty payload.
                            String trantype = "LOAD_MORE";
                            ((AccountTran) context).makeServerCall(trantype, "");
                        }
                    });
                } else if (hashObj.containsKey("MORE")) {
                    mainLayout.setVisibility(View.GONE);
                    moreLayout.setVisibility(View.VISIBLE);
                    refreshLayout.setVisibility(View.GONE);
                    headLayout.setVisibility(View.GONE);
                    moreLayout.setTag(position);
                    moreLayout.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            int Position = (Integer) v.getTag();
                            String trantype = "LOAD_MORE";
                            ((AccountTran) context).makeServerCall(trantype, "");
                        }
                    });
                } else if (hashObj.get("TXN_NARRATION").contains("NO_ROW") && hashObj.get("TXN_DB_CR").equalsIgnoreCase("0")) {
                    // Reached for a month with no transactions: the narration holds "NO_ROW", then
                    // "@@@" and the header text, and TXN_DB_CR is "0". Index 1 of the split is the
                    // text after the first "@@@". If either key is missing, the condition above
                    // throws, the catch swallows it, and the row stays with every sub-layout
                    // hidden.
                    mainLayout.setVisibility(View.GONE);
                    moreLayout.setVisibility(View.GONE);
                    refreshLayout.setVisibility(View.GONE);
                    headLayout.setVisibility(View.VISIBLE);
                    lblHead.setText(hashObj.get("TXN_NARRATION").split("@@@")[1]);
                    lblnoData.setText("No Transaction found for this month!");
                } else {
                    mainLayout.setVisibility(View.VISIBLE);
                    moreLayout.setVisibility(View.GONE);
                    refreshLayout.setVisibility(View.GONE);
                    headLayout.setVisibility(View.GONE);
                    try {
                        // Server dates arrive as yyyyMMdd and are shown as dd-MM-yyyy. A missing
                        // or unparsable value leaves the date blank instead of stopping the row.
                        DateFormat format = new SimpleDateFormat("yyyyMMdd");
                        DateFormat format2 = new SimpleDateFormat("dd-MM-yyyy");
                        Date date = format.parse(hashObj.get("TRAN_DATE"));
                        tranDate.setText(format2.format(date));
                    } catch (Exception e) {
                        tranDate.setText("");
                    }
                    // Only D and C get a label and a color; any other code keeps the layout's
                    // default type text and colors.
                    if (hashObj.get("TXN_DB_CR").equalsIgnoreCase("D")) {
                        tranType.setText("Dr");
                        tranType.setTextColor(vi.getResources().getColor(R.color.red));
                        tranAmount.setTextColor(vi.getResources().getColor(R.color.red));
                    } else if (hashObj.get("TXN_DB_CR").equalsIgnoreCase("C")) {
                        tranType.setText("Cr");
                        tranType.setTextColor(vi.getResources().getColor(R.color.darkgreen));
                        tranAmount.setTextColor(vi.getResources().getColor(R.color.darkgreen));
                    }
                    tranNarration.setText(hashObj.get("TXN_NARRATION"));
                    // The amount is reformatted, so "123456.789" becomes "1,23,456.78", while the
                    // balance on the next line is shown as received.
                    tranAmount.setText(format(hashObj.get("TXN_AMT")));
                    tranBalance.setText(hashObj.get("BAL_AFTER_TXN"));
                    // Commas are stripped so that BigDecimal can parse "-1,250.00" as -1250.00,
                    // which is negative and turns red; zero counts as green. A missing balance
                    // becomes the text "null", and its parse throws, so the rest of this row's
                    // setup is skipped.
                    String balanceAftrTxn = String.valueOf(hashObj.get("BAL_AFTER_TXN")).replace(",", "");
                    if ((new BigDecimal(balanceAftrTxn)).compareTo(BigDecimal.ZERO) >= 0) {
                        tranBalance.setTextColor(vi.getResources().getColor(R.color.darkgreen));
                    } else {
                        tranBalance.setTextColor(vi.getResources().getColor(R.color.red));
                    }
                    notesImage.setVisibility(View.GONE);
                    if (hashObj.get("TXN_NOTES") != null
                            && !hashObj.get("TXN_NOTES").equalsIgnoreCase("")) {
                        notesImage.setVisibility(View.VISIBLE);
                    }


                    // The tag carries the row index, so the listener rebuilds the payload from
                    // data at click time.
                    mainLayout.setTag(position);
                    mainLayout.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            int Position = (Integer) v.getTag();

                            String trantype = "ADD_NOTES";
                            // Nine fields are joined by "@@@" in a fixed order that the receiver
                            // splits by position; a missing key appears as the text "null".
                            String tranData = data.get(Position).get("ACC_NUM") + "@@@" + data.get(Position).get("TRAN_DATE") + "@@@" + data.get(Position).get("TXN_ID") + "@@@" + data.get(Position).get("TXN_DB_CR") + "@@@" + data.get(Position).get("TXN_AMT") + "@@@" + data.get(Position).get("BAL_AFTER_TXN") + "@@@" + data.get(Position).get("TXN_NARRATION") + "@@@" + data.get(Position).get("TXN_NOTES") + "@@@" + data.get(Position).get("TXN_VALUE_DATE");
                            ((AccountTran) context).makeServerCall(trantype, tranData);
                        }
                    });
                }

            } catch (Exception ex) {

            }
        } catch (Exception ex) {

        }

        return vi;
    }

    public void onClick(View v) {

    }

    /**
     * Splits on the locale separator with limit -1 so that a trailing separator keeps an empty
     * fraction: "12." yields "12.". A fraction under three digits is kept as given ("7.5" stays
     * "7.5"), and a longer one is cut, not rounded, to two digits. With no separator, ".00" is
     * appended. The integer part first loses non-digits and leading zeros, so input with no
     * integer digits, such as ".5", reaches rupeeFormat as an empty string.
     */
    private String format(String userInput) {
        String[] splittedInputs = userInput.split("\\" + mDecimalSeparator, -1);
        String integerInput = splittedInputs[0].replaceAll(mNumberFilterRegex, "").replaceFirst(LEADING_ZERO_FILTER_REGEX, "");

        String formatted = "";

        if (!hasCustomDecimalSeparator) {
            formatted = rupeeFormat(integerInput);
        } else {
            formatted = integerInput;
        }

        if (splittedInputs.length > 1) {

            if (splittedInputs[1].length() < 3) {
                formatted += mDecimalSeparator + splittedInputs[1];
            } else {
                String mantissa = splittedInputs[1].substring(0, 2);
                formatted += mDecimalSeparator + mantissa;
            }
        } else {
            formatted += ".00";
        }

        return formatted;
    }

    /**
     * Sets the last digit aside and puts a comma before every second digit, counting leftward
     * through the rest, which gives 3-then-2 grouping. "1234567" splits into "123456" and "7"; the
     * pairs give "12,34,56", and the result is "12,34,567". "1234" becomes "1,234". Existing
     * commas are removed first, so grouped input is regrouped. An empty string throws
     * StringIndexOutOfBoundsException.
     */
    public static String rupeeFormat(String value) {
        String val = "";
        value = value.replace(",", "");
        String lastDigit = value.substring(value.length() - 1);
        value = value.substring(0, value.length() - 1);
        int len = value.length();
        int nDigits = 0;

        // Group the digits before the last one in pairs (Indian grouping)
        for (int i = len - 1; i >= 0; i--) {
            val = value.charAt(i) + val;
            nDigits++;

            // The i > 0 test stops a comma from being placed before the leftmost digit when the
            // digit count is even.
            if (((nDigits % 2) == 0) && (i > 0)) {
                val = "," + val;
            }
        }

        return (val + lastDigit);
    }
}
