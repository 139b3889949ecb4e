package com.mobile.cbiepassbook;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * The text field the screens' layouts use for PINs, amounts and remarks.
 */
public class CustomEditText extends AppCompatEditText {

	public CustomEditText(Context context) {
		super(context);
	}

	/**
	 * Inflating from XML calls the (Context, AttributeSet) constructor, so it must stay. The class
	 * adds no behaviour.
	 */
	public CustomEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CustomEditText(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}
}
