/*
 * Builds one row per holiday map, turning HOL_DATE from yyyyMMdd into dd-MM-yyyy and showing
 * HOL_DESCN beside it. Also holds amount helpers: format cleans a number string and keeps two
 * decimals, and rupeeFormat groups its integer digits in Indian style.
 */
package com.mobile.cbiepassbook;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.text.DateFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

/**
 * EbookHolidayAdaptor.java is to populate the holiday list
 */
public class EbookHolidayAdaptor extends BaseAdapter {

    private Context context;
    private Activity activity;
    /**
     * Static and overwritten by each construction, so every instance shares the last inflater set.
     */
    private static LayoutInflater inflater = null;
    private ArrayList<HashMap<String, String>> data;
    static String infomsg = "";

    ArrayList<ContentValues> ccc;
    ContentValues cc = new ContentValues();
    
    Context c;
    
    public EbookHolidayAdaptor(Activity a, ArrayList<HashMap<String, String>> d, Context c) {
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
        
        // Any failure while filling the row is swallowed, and whatever view exists at that point
        // is returned.
        try {
	    	row = data.get(position);
	    	vi = inflater.inflate(R.layout.ebook_holiday_sub, null);

	    	RelativeLayout mainLayout = (RelativeLayout) vi.findViewById(R.id.mainLayout);
	    
			TextView holyDate = (TextView) vi.findViewById(R.id.holyDate);
			TextView holyDesc = (TextView) vi.findViewById(R.id.holyDesc);
			holyDate.setTypeface(ApplicationReference.font3);
			holyDesc.setTypeface(ApplicationReference.font2);
			try {
				DateFormat srcDf = new SimpleDateFormat("yyyyMMdd");
				// A missing date makes parse throw, and the inner catch then leaves the date text
				// empty instead of abandoning the row.
				Date date = srcDf.parse(row.get("HOL_DATE"));
				SimpleDateFormat dateFormatUI = new SimpleDateFormat("dd-MM-yyyy");
				String outputDateString = dateFormatUI.format(date);
				holyDate.setText(outputDateString);
			} catch (Exception ex) {
				holyDate.setText("");
			}
			holyDesc.setText(row.get("HOL_DESCN"));
        } catch (Exception ex) {
        	
        }
        
        return vi;
    }
    
    public void onClick(View v) {
	}

 	private final char DECIMAL_SEPARATOR = DecimalFormatSymbols.getInstance().getDecimalSeparator();
    private final String LEADING_ZERO_FILTER_REGEX = "^0+(?!$)";
	private char mDecimalSeparator = DECIMAL_SEPARATOR;
	/**
	 * Matches any character that is neither a digit nor the decimal separator, so format strips
	 * signs, spaces and grouping commas.
	 */
	private String mNumberFilterRegex = "[^\\d\\" + mDecimalSeparator + "]";
	private boolean hasCustomDecimalSeparator = false;

	private String format(String text) {
		// A limit of -1 keeps an empty trailing part, so "12." yields two parts and ends as "12."
		// with no digits after it.
		String[] parts = text.split("\\" + mDecimalSeparator, -1);
		String result = "";
		// The lookahead keeps a lone zero, so "000" becomes "0" and "0045" becomes "45"; an empty
		// result makes rupeeFormat throw.
		String formatted = parts[0].replaceAll(mNumberFilterRegex, "")
				.replaceFirst(LEADING_ZERO_FILTER_REGEX, "");
		if (!hasCustomDecimalSeparator)
			formatted = rupeeFormat(formatted);
		if (parts.length > 1) {
			if (parts[1].length() < 3) {
				result = formatted + mDecimalSeparator + parts[1];
			} else {
				// Extra decimals are cut, not rounded; with '.' as separator, "001234.567" gives
				// "1,234.56".
				String value1 = parts[1].substring(0, 2);
				result = formatted + mDecimalSeparator + value1;
			}

		} else
			result = formatted + ".00";

		return result;
	}

	public static String rupeeFormat(String value) {
		String afterfirst, firstStr, temp = "";

		value = value.replace(",", "");
		// The last digit is held apart and the rest gets a comma after every two digits from the
		// right; "1234567" becomes "12,34,567". An empty string throws here.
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
    
}
