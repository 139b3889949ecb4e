/*
 * Lists the UI languages in a spinner, drawing each row, closed or dropped down, in the font at
 * the same position in FONTS, and applies a chosen position to the session through applyLanguage.
 * LANGUAGES, FONTS and LOCALES are read by one shared index, so a position means the same language
 * in all three and in the label list the adapter is built on.
 */
package com.mobile.cbiepassbook;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.Locale;

/**
 * The UI languages in the older screens' order, each label drawn in its own script's font, and
 * the switch of session language, font and locale to one of them.
 */
public class LanguageSpinnerAdapter extends ArrayAdapter<String> {
	/**
	 * Index 0 must stay English: applyLanguage pairs position 0 alone with the US country code.
	 */
	public static final String[] LANGUAGES = { "English", "Hindi", "Kannada", "Tamil", "Telugu", "Marathi",
			"Malayalam", "Assamese", "Bengali", "Gujarati", "Oriya", "Punjabi" };
	static final String[] FONTS = { "fonts/Sansation-Regular.ttf", "fonts/Devanagari.ttf", "fonts/Kannada.ttf",
			"fonts/Tamil.ttf", "fonts/Telugu.ttf", "fonts/Marathi.ttf", "fonts/Malayalam.ttf", "fonts/Assamese.ttf",
			"fonts/Bengali.ttf", "fonts/Gujarati.ttf", "fonts/Oriya.ttf", "fonts/Punjabi.ttf" };
	static final String[] LOCALES = { "en", "hi", "kn", "ta", "te", "mr", "ml", "as", "bn", "gu", "or", "pa" };

	private final Activity activity;

	public LanguageSpinnerAdapter(Context context, Activity activity) {
		// Row labels come from SplashActivity.languageNames, yet fonts are looked up by row
		// position in FONTS, so every label position needs a FONTS entry.
		super(context, android.R.layout.simple_spinner_item, SplashActivity.languageNames);
		setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		this.activity = activity;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return styled(super.getView(position, convertView, parent), position);
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		return styled(super.getDropDownView(position, convertView, parent), position);
	}

	/**
	 * The cast holds for the simple_spinner layouts, whose root is a TextView; a new Typeface is
	 * loaded from assets on every call.
	 */
	private View styled(View view, int position) {
		((TextView) view).setTypeface(Typeface.createFromAsset(activity.getAssets(), FONTS[position]));
		return view;
	}

	/** Makes the language at this position the session's: its name, its font and its locale. */
	public static void applyLanguage(Context context, int position) {
		ApplicationReference.language = LANGUAGES[position];
		ApplicationReference.font1 = Typeface.createFromAsset(context.getAssets(), FONTS[position]);
		// For example, position 3 gives ta_IN and position 0 gives en_US.
		Locale locale = new Locale(LOCALES[position], position == 0 ? "US" : "IN");
		Locale.setDefault(locale);
		Configuration config = new Configuration();
		config.locale = locale;
		context.getApplicationContext().getResources().updateConfiguration(config, null);
	}
}
