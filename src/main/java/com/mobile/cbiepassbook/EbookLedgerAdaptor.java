/*
 * Builds one row per ledger head, showing LEADER_HEAD and LEADER_BALANCE. The head text takes its
 * colour from LEADER_COLOR, and the balance turns green or red by LEADER_BALANCE_TYPE. Tapping a
 * row asks the hosting EbookLedger screen to open that head's detail. The same number helpers as
 * the holiday list, format and rupeeFormat, also live here.
 */
package com.mobile.cbiepassbook;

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

import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * EbookLedgerAdaptor.java is to populate the ledger head list
 */
public class EbookLedgerAdaptor extends BaseAdapter {

    private Context context;
    private Activity activity;
    /**
     * Static, so the last constructed adapter's inflater serves all instances.
     */
    private static LayoutInflater inflater = null;
    private ArrayList<HashMap<String, String>> data;
    static String infomsg = "";

    ArrayList<ContentValues> ccc;
    ContentValues cc = new ContentValues();
    
    Context c;
    
    public EbookLedgerAdaptor(Activity a, ArrayList<HashMap<String, String>> d, Context c) {
        super();
    	context = c;
        activity = a;
        data = d;
        inflater =
        	(LayoutInflater) activity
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
        HashMap<String, String> row = new HashMap<String, String>();
        
        View vi = new View(context);
        
        // If any field lookup or parse fails, the exception is dropped and the partly filled view
        // is returned without a click listener.
        try {
	    	row = data.get(position);
	    	vi = inflater.inflate(R.layout.ebook_ledger_sub, null);

	    	RelativeLayout mainLayout = (RelativeLayout) vi.findViewById(R.id.mainLayout);
	    
			TextView description = (TextView) vi.findViewById(R.id.description);
			TextView balance = (TextView) vi.findViewById(R.id.balance);
			ImageView butRightNav = (ImageView) vi.findViewById(R.id.butRightNav);
			description.setTypeface(ApplicationReference.font3);
			balance.setTypeface(ApplicationReference.font3);
			
			description.setText(row.get("LEADER_HEAD"));
			balance.setText(row.get("LEADER_BALANCE"));
			
			// LEADER_COLOR must be a decimal integer string such as "-65536", which setTextColor
			// reads as a packed ARGB colour.
			description.setTextColor(Integer.parseInt(row.get("LEADER_COLOR")));
			// Any other or absent balance type leaves the layout's default colour.
			if(row.containsKey("LEADER_BALANCE_TYPE") && row.get("LEADER_BALANCE_TYPE").equalsIgnoreCase("POSITIVE")){
				balance.setTextColor(vi.getResources().getColor(R.color.darkgreen));
			}else if(row.containsKey("LEADER_BALANCE_TYPE") && row.get("LEADER_BALANCE_TYPE").equalsIgnoreCase("NEGATIVE")){
				balance.setTextColor(vi.getResources().getColor(R.color.red));
			}
			

			// The position tag lets the listener find its row in data when it runs later.
			mainLayout.setTag(position);
			mainLayout.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// This runs outside the try above, so a context that is not an EbookLedger
					// fails at tap time rather than at build time.
					int p = (Integer) v.getTag();
					((EbookLedger) context).openHeadDetail("HEAD_DETAIL", String.valueOf(data.get(p).get("LEADER_HEAD")));
				}
			});
        } catch (Exception ex) {
        	
        }
        
        return vi;
    }
    
	private final char DECIMAL_SEPARATOR = DecimalFormatSymbols
			.getInstance().getDecimalSeparator();
	private final String LEADING_ZERO_FILTER_REGEX = "^0+(?!$)";
	private char mDecimalSeparator = DECIMAL_SEPARATOR;

	private String mNumberFilterRegex = "[^\\d\\" + mDecimalSeparator + "]";
	private boolean hasCustomDecimalSeparator = false;

	private String format(String text) {

		// With limit -1, a trailing separator still produces an empty fraction part instead of
		// dropping it.
		String[] parts = text.split("\\" + mDecimalSeparator, -1);
		String result = "";

		// Removes non-digits, then leading zeros while keeping a single "0", so "007" becomes "7".
		String formatted = parts[0].replaceAll(mNumberFilterRegex, "")
				.replaceFirst(LEADING_ZERO_FILTER_REGEX, "");

		// Apply Indian digit grouping
		if (!hasCustomDecimalSeparator) {
			formatted = rupeeFormat(formatted);
		}

		if (parts.length > 1) {

			if (parts[1].length() < 3) {
				result = formatted + mDecimalSeparator + parts[1];
			} else {
				// Keeps only the first two fraction digits; "5.999" becomes "5.99", truncated
				// rather than rounded.
				String value1 = parts[1].substring(0, 2);
				result = formatted + mDecimalSeparator + value1;
			}

		} else {
			// Appends a literal dot even when the locale separator is a comma.
			result = formatted + ".00";
		}

		return result;
	}

	public static String rupeeFormat(String value) {
		String afterfirst, firstStr, temp = "";

		value = value.replace(",", "");
		// Holds the last digit aside, then the loop puts a comma before each pair of digits to its
		// left; "123456" becomes "1,23,456". An empty value throws because charAt(-1) is out of
		// range.
		firstStr = value.charAt(value.length() - 1) + "";
		int count = 0;
		for (int i = value.length() - 1 - 1; i >= 0; i--) {
			count++;
			temp = value.charAt(i) + temp;

			if (count % 2 == 0 && i > 0) {
				temp = "," + temp;
			}
		}
		afterfirst = temp;

		return afterfirst + firstStr;
	}
    
    
    
    public void onClick(View v) {
    	
	}
    
}
