/*
 * Binds a list of Accounts to card rows in a list and formats each account's available balance for
 * display. getView inflates a fresh row for each position and fills it with the account type,
 * branch code, name, customer id, account number, currency and balance. The currency and amount
 * turn green when the balance is above zero and red otherwise. Tapping a card sends "ACC_DETAILS"
 * and the row index to the ListAdapterListener given to the constructor. format splits the balance
 * on the locale decimal separator, keeps only the digits of the integer part, groups them through
 * rupeeFormat and keeps at most two decimal digits.
 */
package com.mobile.cbiepassbook.account;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.mobile.cbiepassbook.ApplicationReference;
import com.mobile.cbiepassbook.R;

import java.math.BigDecimal;
import java.text.DecimalFormatSymbols;
import java.util.List;

public class AccountsFragmentAdaptor extends ArrayAdapter<Accounts> {

	Context _ctx;
    private LayoutInflater inflator;
    private List<Accounts> list;
    private ListAdapterListener mListener;
    private char mDecimalSeparator;
	/**
	 * Character class that matches anything other than a digit or the locale decimal separator;
	 * the constructor puts a backslash before the separator so it stays literal inside the class.
	 */
	private String mNumberFilterRegex;
	/**
	 * Strips leading zeros, but the lookahead always keeps the last character, so "000" becomes
	 * "0" and "007" becomes "7".
	 */
	private final String LEADING_ZERO_FILTER_REGEX = "^0+(?!$)";
	/**
	 * Stays false in this class, so format always groups the integer part with rupeeFormat.
	 */
	private boolean hasCustomDecimalSeparator = false;
	/**
	 * Read from the default locale when the adapter is built, e.g. '.' for English and ',' in many
	 * European locales.
	 */
	private final char DECIMAL_SEPARATOR = DecimalFormatSymbols.getInstance().getDecimalSeparator();
    boolean[] array;
    public AccountsFragmentAdaptor(Activity context, List<Accounts> list, ListAdapterListener listener)
    {

        super(context, R.layout.ebook_account_sub, list);
        mDecimalSeparator = DECIMAL_SEPARATOR;
		//noinspection ConstantConditions
		mNumberFilterRegex = "[^\\d\\" + DECIMAL_SEPARATOR + "]";
        this.list = list;
        this.inflator=context.getLayoutInflater();
        this._ctx = context;
        array = new boolean[list.size()];
        mListener = listener;
    }

    public interface ListAdapterListener
	{
		void onAdapterClickRequest(String requestType, int index);
	}

    @SuppressLint({"UseCompatLoadingForDrawables", "InflateParams"})
    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        // A new row is inflated on every call and the recycled view is ignored, so each row is
        // built from scratch.
        view        = inflator.inflate(R.layout.ebook_account_sub, null);
        try 
        {
        	CardView cardView = view.findViewById(R.id.card_view);
        	TextView acnttype = view.findViewById(R.id.acnttype);
        	TextView branch = view.findViewById(R.id.branch);
	        TextView branchcode = view.findViewById(R.id.branchcode);
	        TextView custname = view.findViewById(R.id.custname);
	        TextView customerId = view.findViewById(R.id.customerId);
	        TextView custacntno = view.findViewById(R.id.custacntno);
	        TextView cur = view.findViewById(R.id.cur);
	        TextView country = view.findViewById(R.id.country);
	        TextView balance = view.findViewById(R.id.balance);
	        TextView amount = view.findViewById(R.id.amount);

            acnttype.setTypeface(ApplicationReference.font3);
            branch.setTypeface(ApplicationReference.font2);
            branchcode.setTypeface(ApplicationReference.font2);
            custname.setTypeface(ApplicationReference.font1);
            customerId.setTypeface(ApplicationReference.font1);
            custacntno.setTypeface(ApplicationReference.font1);
            cur.setTypeface(ApplicationReference.font2);
            country.setTypeface(ApplicationReference.font3);
            balance.setTypeface(ApplicationReference.font2);
            amount.setTypeface(ApplicationReference.font3);
            // Any exception from here on is caught and ignored, and the row is returned with only
            // the fields set before the failure, e.g. when the BigDecimal constructor rejects the
            // balance.
            BigDecimal avlBal = new BigDecimal(list.get(position).getAVL_BAL());
            // Only strictly positive balances are green; zero and negative balances take the red
            // branch.
            if (avlBal.compareTo(BigDecimal.ZERO) > 0) {
                country.setTextColor(_ctx.getResources().getColor(R.color.green));
                amount.setTextColor(_ctx.getResources().getColor(R.color.green));
            } else {
                country.setTextColor(_ctx.getResources().getColor(R.color.red));
                amount.setTextColor(_ctx.getResources().getColor(R.color.red));
            }

	        acnttype.setText(String.valueOf(list.get(position).getAC_TYPE()));
	        branchcode.setText(String.valueOf(list.get(position).getAC_BRN()));
            custname.setText(String.valueOf(list.get(position).getAC_NAME()));
            customerId.setText(String.valueOf(list.get(position).getCUSTID()));
            custacntno.setText(String.valueOf(list.get(position).getAC_NO()));
            country.setText(String.valueOf(list.get(position).getACC_CUR_CODE()));
            amount.setText(format(String.valueOf(list.get(position).getAVL_BAL())));
            branch.setText("BRANCH");
            cur.setText("CUR");
            balance.setText("BALANCE");

	        // The position stored as the tag is read back in onClick, so the listener gets the
	        // index of the tapped row in list.
	        cardView.setTag(position);
	        cardView.setOnClickListener(new View.OnClickListener()
            {

		        @Override
		        public void onClick(View v)
		        {
			        int index = (Integer) v.getTag();
			        mListener.onAdapterClickRequest("ACC_DETAILS", index);
		        }
	        });

	        cur.setVisibility(View.VISIBLE);
	        country.setVisibility(View.VISIBLE);
	        balance.setVisibility(View.VISIBLE);
	        amount.setVisibility(View.VISIBLE);
        	
		} 
        catch (Exception ex)
        {
		}

        return view;
    }

	public static String rupeeFormat(String value)
	{
		String rupee = "";
		value = value.replace(",", "");
		// An empty value throws here because charAt receives -1; a single digit skips the loop and
		// comes back unchanged.
		char lastChar = value.charAt(value.length() - 1);
		int digitCount = 0;
		// Walks left from the second-to-last digit and adds a comma after every two digits, except
		// at the front: "1234567" gives "12,34,567" and "1234" gives "1,234".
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

		// Limit -1 keeps trailing empty parts, so "12." yields "12" and "" and prints as "12.";
		// with no separator there is a single part and ".00" is appended.
		String[] parts = number.split("\\" + mDecimalSeparator, -1);

		// Integer part
		String intPart = parts[0];
		// Also removes a minus sign, which is put back at the return.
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
			// Decimals are cut, not rounded: "5" stays "5" and "567" becomes "56".
			if (decPart.length() < 3) {
				result = intPart + mDecimalSeparator + decPart;
			} else {
				decPart = decPart.substring(0, 2);
				result = intPart + mDecimalSeparator + decPart;
			}

		} else {
			result = intPart + ".00";
		}
		// Adds "-" back when the trimmed input started with one, e.g. "-1234.5" with '.' as
		// separator gives "-1,234.5".
		return (number.trim().startsWith("-") ? "-" : "") + result;
	}

	public void onClick(View v) {

	}
}
