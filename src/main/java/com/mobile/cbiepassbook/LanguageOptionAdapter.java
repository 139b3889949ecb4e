/*
 * Picks one option list by finding the session language's position in
 * LanguageSpinnerAdapter.LANGUAGES. It shows that list in a spinner and sets the session font on
 * both the closed view and the drop-down rows.
 */
package com.mobile.cbiepassbook;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.Arrays;

/**
 * Spinner options in the session language: one option list per language, in the order of
 * LanguageSpinnerAdapter.LANGUAGES, drawn in the session font.
 */
public class LanguageOptionAdapter extends ArrayAdapter<String> {

	public LanguageOptionAdapter(Context context, String[][] optionsByLanguage) {
		// indexOf gives -1 for a language not in the list and Math.max turns that into 0, so the
		// first list is used. A language at index 2 uses optionsByLanguage[2], which must exist.
		super(context, android.R.layout.simple_spinner_item,
				optionsByLanguage[Math.max(0, Arrays.asList(LanguageSpinnerAdapter.LANGUAGES).indexOf(ApplicationReference.language))]);
		setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The platform item layouts are single TextViews, so the cast holds and only the font is
		// changed.
		TextView view = (TextView) super.getView(position, convertView, parent);
		view.setTypeface(ApplicationReference.font1);
		return view;
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		TextView view = (TextView) super.getDropDownView(position, convertView, parent);
		view.setTypeface(ApplicationReference.font1);
		return view;
	}
}
