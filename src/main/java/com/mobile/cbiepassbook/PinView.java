/*
 * Adds nothing to AppCompatEditText: each of its three constructors passes its arguments straight
 * through, so it can be created from code or inflated from a layout.
 */
package com.mobile.cbiepassbook;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * The PIN field of BioMetricSetting's PIN dialog.
 */
public class PinView extends AppCompatEditText {

	public PinView(Context context) {
		super(context);
	}

	public PinView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PinView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}
}
