/*
 * Shows a list of key/description maps as label/value rows, one row per map. getView inflates a
 * row for the position, uses the map's "KEY" entry as the label and its "DESC" entry as the value,
 * and turns each "@@@" into a line break. The class also has the same rupee grouping and decimal
 * trimming helpers as the account list adapter, but its format drops any minus sign.
 */
package com.mobile.cbiepassbook.account;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mobile.cbiepassbook.ApplicationReference;
import com.mobile.cbiepassbook.R;

import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.HashMap;

public class ParticularAccountAdaptor extends BaseAdapter
{

	ContentValues contentValues = new ContentValues();
	ArrayList<ContentValues> contentValuesList;

	static String infomsg = "";
	private Activity activity;
	private ArrayList<HashMap<String, String>> data;
	/**
	 * Static, so it is shared by every instance and replaced on each constructor call; getView
	 * relies on a constructor having run first.
	 */
	private static LayoutInflater inflater = null;
	Context c;
	private Context context;
	private char mDecimalSeparator;
	private String mNumberFilterRegex;
	private final String LEADING_ZERO_FILTER_REGEX = "^0+(?!$)";
	private boolean hasCustomDecimalSeparator = false;
	private final char DECIMAL_SEPARATOR = DecimalFormatSymbols.getInstance().getDecimalSeparator();

	public ParticularAccountAdaptor(Activity a, ArrayList<HashMap<String, String>> d, Context context)
	{
		mDecimalSeparator = DECIMAL_SEPARATOR;
		//noinspection ConstantConditions
		mNumberFilterRegex = "[^\\d\\" + DECIMAL_SEPARATOR + "]";
		this.context   = context;
		activity       = a;
		data           = d;
		inflater       = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

	}

	public int getCount()
	{
		return data.size();
	}

	public Object getItem(int position)
	{
		// Returns the position itself, not the map at that position.
		return position;
	}

	public long getItemId(int position)
	{
		return position;
	} // end getItemId

	@SuppressLint({"UseCompatLoadingForDrawables", "InflateParams"})
	public View getView(final int position, View convertView, ViewGroup parent)
	{

		// Returned as a blank row if reading the map or inflating throws, so the list never
		// receives null.
		View convertview = new View(context);
		try
		{
			HashMap<String, String> detail = new HashMap<String, String>();
			detail = data.get(position);
			convertview = inflater.inflate(R.layout.ebook_acc_part_sub, null);

			TextView lblAccountHeader = (TextView) convertview.findViewById(R.id.lblaccdetails);
			TextView lblAccountValue = (TextView) convertview.findViewById(R.id.accdetails);

			lblAccountHeader.setText(detail.get("KEY"));
			// A missing "DESC" entry makes replace throw, and the catch then leaves the value
			// empty and the fonts unset.
			lblAccountValue.setText(detail.get("DESC").replace("@@@", "\n"));

			lblAccountHeader.setTypeface(ApplicationReference.font2);
			lblAccountValue.setTypeface(ApplicationReference.font2);
		}
		catch(Exception ex)
		{
		}

		return convertview;
	}

	public static String rupeeFormat(String value)
	{
		String rupee = "";
		value = value.replace(",", "");
		// An empty value throws because charAt receives -1; "1234" gives "1,234" and "1234567"
		// gives "12,34,567".
		char lastChar = value.charAt(value.length() - 1);
		int digitCount = 0;
		for (int i = value.length() - 1 - 1; i >= 0; i--)
		{
			char ch = value.charAt(i);
			rupee = ch + rupee;
			digitCount++;
			if (digitCount % 2 == 0)
			{
				if (i > 0)
				{
					rupee = "," + rupee;
				}
			}
		}
		return rupee + lastChar;
	}

	private String format(String number) {

		// For "0012.345" with '.' as separator, the integer part becomes "12", rupeeFormat leaves
		// it as it is, and the decimals are cut to "34", giving "12.34".
		String[] parts = number.split("\\" + mDecimalSeparator, -1);

		// Integer part
		String intPart = parts[0];
		intPart = intPart.replaceAll(mNumberFilterRegex, "");  // Remove all non digits
		intPart = intPart.replaceFirst(LEADING_ZERO_FILTER_REGEX, "");	// Remove leading zero's

		// Apply custom formatting if needed
		if (!hasCustomDecimalSeparator) {
			intPart = rupeeFormat(intPart);
		}

		String result;

		// If have parts
		if (parts.length > 1) {
			// Wrap with decimal places formats
			String decPart = parts[1];
			if (decPart.length() < 3) {
				result = intPart + mDecimalSeparator + decPart;
			} else {
				decPart = decPart.substring(0, 2);
				result = intPart + mDecimalSeparator + decPart;
			}

		} else {
			result = intPart + ".00";
		}
		// No minus sign is added back, so "-50" returns "50.00".
		return result;
	}

	public void onClick(View v)
	{

	}
}
