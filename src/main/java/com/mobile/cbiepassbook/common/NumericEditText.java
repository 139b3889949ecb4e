/*
 * An EditText that keeps its text a plain decimal number and reports the parsed value to
 * registered watchers. After each edit a TextWatcher rejects a second decimal separator by
 * restoring the previous text. Otherwise it strips non-digits and leading zeros from the integer
 * part, cuts the decimals to two digits, and calls onChanged or, for empty text, onCleared.
 * Programmatic writes go through setTextInternal, which detaches the watcher so they are neither
 * reformatted nor reported. The static rupeeFormat helper formats text separately.
 */
package com.mobile.cbiepassbook.common;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;

import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class NumericEditText extends EditText {

    private final char GROUPING_SEPARATOR = DecimalFormatSymbols.getInstance()
            .getGroupingSeparator();
    /**
     * Taken from the default locale when the view is built. NumberFormat.getInstance() in
     * getNumericValue expects this separator.
     */
    private final char DECIMAL_SEPARATOR = DecimalFormatSymbols.getInstance()
            .getDecimalSeparator();
    /**
     * Matches leading zeros that do not reach the end of the string: "007" becomes "7", but "000"
     * keeps one "0".
     */
    private final String LEADING_ZERO_FILTER_REGEX = "^0+(?!$)";

    public interface NumericValueWatcher {
        public void onChanged(double newValue);

        public void onCleared();
    }

    private String mDefaultText = null;

    /**
     * Last accepted text, restored when an edit adds a second separator.
     */
    private String mPreviousText = "";
    /**
     * Matches any char that is not a digit or the separator. The separator is backslash-escaped so
     * that "." is literal. setCustomDecimalSeparator rebuilds it.
     */
    private String mNumberFilterRegex = "[^\\d\\" + DECIMAL_SEPARATOR + "]";
    private char mDecimalSeparator = DECIMAL_SEPARATOR;
    private boolean hasCustomDecimalSeparator = false;

    private List<NumericValueWatcher> mNumericListeners = new ArrayList<NumericValueWatcher>();

    public NumericEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        addTextChangedListener(mTextWatcher);
        // Puts the cursor at the end, where afterTextChanged also leaves it after reformatting.
        this.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                NumericEditText.this.setSelection(getText().length());
            }
        });

    }

    private final TextWatcher mTextWatcher = new TextWatcher() {
        // The restoring setText call re-enters afterTextChanged. This flag makes that nested call
        // return without reformatting or notifying.
        private boolean validateLock = false;

        @Override
        public void afterTextChanged(Editable s) {

            if (validateLock) {
                return;
            }

            // Make sure the number of occurrences of the decimal separator does
            // not exceed 1
            if (StringUtils.countMatches(s.toString(),
                    String.valueOf(mDecimalSeparator)) > 1) {
                validateLock = true;
                setText(mPreviousText);
                setSelection(mPreviousText.length());
                validateLock = false;
            } else if (s.length() == 0) {
                // Empty text skips format. mPreviousText is reset so a later rollback restores "".
                handleNumericValueCleared();
            } else {
                // setTextInternal detaches this watcher, so the replacement does not trigger it
                // again. With "." as separator, typing "0012.345" leaves "12.34".
                setTextInternal(format(s.toString()));
                setSelection(getText().length());
                handleNumericValueChanged();

            }

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
        }
    };

    private void handleNumericValueCleared() {
        mPreviousText = "";
        for (NumericValueWatcher listener : mNumericListeners) {
            listener.onCleared();
        }
    }

    private void handleNumericValueChanged() {
        mPreviousText = getText().toString();

        for (NumericValueWatcher listener : mNumericListeners) {
            listener.onChanged(getNumericValue());
        }

    }

    public void addNumericValueChangedListener(NumericValueWatcher inWatcher) {
        mNumericListeners.add(inWatcher);
    }

    public void removeAllNumericValueChangedListeners() {
        while (!mNumericListeners.isEmpty()) {
            mNumericListeners.remove(0);
        }
    }

    /**
     * String.format uses the default locale, so its separator is then swapped for the custom one.
     * For example, format "%.2f" with 5 gives "5.00". The result is written without notifying
     * watchers.
     */
    public void setDefaultNumericValue(double defaultValue, String format) {
        mDefaultText = String.format(format, defaultValue);

        if (hasCustomDecimalSeparator) {

            mDefaultText = StringUtils.replace(mDefaultText,
                    String.valueOf(DECIMAL_SEPARATOR),
                    String.valueOf(mDecimalSeparator));
        }

        setTextInternal(mDefaultText);
    }

    /**
     * Call this before text is entered: text already present keeps the old separator, and
     * getNumericValue maps this one back to DECIMAL_SEPARATOR.
     */
    public void setCustomDecimalSeparator(char decimalSeparator) {
        mDecimalSeparator = decimalSeparator;
        hasCustomDecimalSeparator = true;
        mNumberFilterRegex = "[^\\d\\" + mDecimalSeparator + "]";
    }

    /**
     * Watchers get onChanged only when a default exists. onCleared is not sent, because the
     * watcher is detached during the write.
     */
    public void clear() {
        setTextInternal(mDefaultText == null ? "" : mDefaultText);
        if (mDefaultText != null) {
            handleNumericValueChanged();
        }
    }

    /**
     * Strips everything except digits and the separator, maps a custom separator back to the
     * locale one, and parses. With "," custom under a "." locale, "12,5" gives 12.5. Empty text
     * throws ParseException, so the result is NaN.
     */
    public double getNumericValue() {
        String value = getText().toString();

        // Strip offensing characters
        value = value.replaceAll(mNumberFilterRegex, "");

        if (hasCustomDecimalSeparator) {

            value = StringUtils.replace(value, String.valueOf(mDecimalSeparator),
                    String.valueOf(DECIMAL_SEPARATOR));

        }

        try {
            return NumberFormat.getInstance().parse(value).doubleValue();
        } catch (ParseException ex) {
            return Double.NaN;
        }
    }

    private String format(String in) {
        // First split between integer and decimal parts
        String[] parts = in.split("\\" + mDecimalSeparator, -1);

        // Format integer part
        // This removes all unwanted characters and removes leading zeros
        String result = parts[0].replaceAll(mNumberFilterRegex, "").replaceFirst(
                LEADING_ZERO_FILTER_REGEX, "");

        if (parts.length > 1) {
            // Decimals of up to two chars are kept; longer ones are cut, so "345" becomes "34".
            if (parts[1].length() < 3) {
                result += mDecimalSeparator + parts[1];

            } else {
                String append = parts[1].substring(0, 2);
                result += mDecimalSeparator + append;
            }
        }
        return result;
    }

    /**
     * Removes commas, sets the last char aside, and walks the rest right to left, adding a comma
     * after every second char except at the start. "123456" becomes "1,23,45" plus "6", giving
     * "1,23,456". "7" stays "7", and empty input throws StringIndexOutOfBoundsException.
     */
    public static String rupeeFormat(String value) {

        String str = value.replace(",", "");

        String reversedStr = "";
        // str length = 6,
        // 6-1-1 => 4

        char lastDigit = str.charAt(str.length() - 1);

        int j = 0;
        for (int i = str.length() - 1 - 1; i >= 0; i--) {

            reversedStr = str.charAt(i) + reversedStr;
            if (++j % 2 == 0 && i > 0) {
                reversedStr = "," + reversedStr;
            }
        }

        return reversedStr + lastDigit;
    }

    /**
     * The watcher is removed and restored around setText so this write skips validation and
     * listener calls.
     */
    private void setTextInternal(String inText) {
        removeTextChangedListener(mTextWatcher);
        setText(inText);
        addTextChangedListener(mTextWatcher);
    }
}
