/*
 * Decides where the app goes at launch. It reads the saved language and help flag from the local
 * settings table and applies the matching font and locale. It then either routes on by itself
 * after a short delay, or shows a language picker with a Proceed button. Routing reads the first
 * row of the users table: no row leads to the terms screen, an OTP flag of null or "0" leads to
 * login, and "1" leads to the OTP screen. If the device's "don't keep activities" option is on, a
 * dialog offering developer settings or exit replaces this flow. State passes through
 * ApplicationReference statics and the static view fields that the nested listeners use.
 */
package com.mobile.cbiepassbook;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.view.View;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import com.cyrefen.mobilebank.base.BaseActivity;
import com.mobile.cbiepassbook.db.DBHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

@SuppressLint("NewApi")
public class SplashActivity extends BaseActivity {

	/**
	 * Static so that the static nested LanguageSelectListener can restyle it without holding the
	 * activity. onCreate reassigns it, so it points at the views of the most recently created
	 * splash screen.
	 */
	public static TextView languageLabel;

	public Context appContext;
	public Activity activity;

	private ArrayList rows = new ArrayList();
	public static SplashActivity instance;
	public static Button proceedButton;
	public static Spinner languageSpinner;
	/**
	 * Milliseconds between a restored language being applied and the automatic call to
	 * routeToNextScreen; the picker views stay hidden during that time.
	 */
	private static int splashDelayMs = 500;
	Animation animation;
	private Spinner langSpinner;
	private DBHandler database;
	/**
	 * Rows returned by the last executeSelect, each cast to ContentValues keyed by column name.
	 * loadLanguageSettings and routeToNextScreen both overwrite it and read only element 0.
	 */
	ArrayList queryResult;
	/**
	 * Maps stored English language names to spinner positions held as strings, from "0" for
	 * English to "11" for Punjabi. It is filled only when ApplicationReference.font1 is already
	 * set.
	 */
	HashMap languageIndexes = new HashMap();
	Typeface typeface;
	/**
	 * Static and shared by both queries: it is cleared before each result is inspected, then
	 * replaced by the first row when one exists.
	 */
	static ContentValues currentRow = new ContentValues();
	public static String statusText = "";

	/**
	 * Twelve display entries, the same count as the positions in languageIndexes, with English
	 * first.
	 */
	static final String[] languageNames = new String[] { "English",
			"\u0939\u093f\u0928\u094d\u0926\u0940",
			"\u0c95\u0ca8\u0ccd\u0ca8\u0ca1",
			"\u0ba4\u0bae\u0bbf\u0bb4\u0bcd",
			"\u0c24\u0c46\u0c32\u0c41\u0c17\u0c41",
			"\u092e\u0930\u093e\u0920\u0940",
			"\u0d2e\u0d32\u0d2f\u0d3e\u0d33\u0d02",
			"\u0985\u09b8\u09ae\u09c0\u09af\u09bc\u09be",
			"\u09ac\u09be\u0982\u09b2\u09be",
			"\u0a97\u0ac1\u0a9c\u0ab0\u0abe\u0aa4\u0ac0",
			"\u0b13\u0b21\u0b3c\u0b3f\u0b06",
			"\u0a2a\u0a70\u0a1c\u0a3e\u0a2c\u0a40" };

	/**
	 * Opens the system developer-options screen so the user can turn off the setting that
	 * isDontKeepActivitiesEnabled detects. FLAG_ACTIVITY_NO_HISTORY keeps that screen out of the
	 * back stack once the user leaves it.
	 */
	final void openDeveloperSettings() {
		Intent intent = new Intent(Settings.ACTION_APPLICATION_DEVELOPMENT_SETTINGS);
		intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
		startActivity(intent);
	}

	// Checks the "Don't keep activities" developer option
	private boolean isDontKeepActivitiesEnabled() {

		boolean dontKeepActivities = false;

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			// Reads the system setting always_finish_activities as an integer with default 0. A
			// device that lacks the setting therefore counts as off, and only the value 1 counts
			// as on.
			dontKeepActivities = Settings.System.getInt(getApplicationContext().getContentResolver(), "always_finish_activities", 0) == 1 ? true
					: false;
		} else {
			dontKeepActivities = Settings.System.getInt(getApplicationContext().getContentResolver(), "always_finish_activities", 0) == 1 ? true
					: false;

		}

		return dontKeepActivities;

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		getSupportActionBar().setCustomView(R.layout.header_layout);
		{
			setContentView(R.layout.splashscreen);

			appContext = this.getApplicationContext();
			ApplicationReference.isReady = false;

			// Built on the application context; each query below opens it for reading and closes
			// it right after.
			database = new DBHandler(appContext);
			activity = this;
			langSpinner = (Spinner) findViewById(R.id.chooseLang);
			LanguageSpinnerAdapter languageSpinnerAdapter = new LanguageSpinnerAdapter(
					this, this);
			langSpinner.setAdapter(languageSpinnerAdapter);
			languageLabel = (TextView) findViewById(R.id.textchooseLang);
			proceedButton = (Button) findViewById(R.id.proceed);
			// ApplicationReference.font1 is only non-null if a language was already applied in this
			// process, so the spinner is preselected only then. The map keys must match the stored
			// language names exactly, or parseInt receives null and throws.
			if (ApplicationReference.font1 != null) {

				languageIndexes.put("English", "0");
				languageIndexes.put("Hindi", "1");
				languageIndexes.put("Kannada", "2");
				languageIndexes.put("Tamil", "3");
				languageIndexes.put("Telugu", "4");
				languageIndexes.put("Marathi", "5");
				languageIndexes.put("Malayalam", "6");
				languageIndexes.put("Assamese", "7");
				languageIndexes.put("Bengali", "8");
				languageIndexes.put("Gujarati", "9");
				languageIndexes.put("Oriya", "10");
				languageIndexes.put("Punjabi", "11");

				languageLabel.setTypeface(ApplicationReference.font1);
				proceedButton.setTypeface(ApplicationReference.font1);
				// Example: a stored language of Tamil maps to "3", so the spinner starts on
				// position 3.
				langSpinner.setSelection(Integer
						.parseInt((String) languageIndexes
								.get(ApplicationReference.language)));
			}

			// When the option is on, the dialog replaces the normal flow. No click or selection
			// listeners are attached and nothing is scheduled, so the user can only go to settings
			// or exit.
			if (isDontKeepActivitiesEnabled()) {
				showDeveloperOptionsDialog();
			} else {
				proceedButton.setOnClickListener(new ProceedClickListener(this));
				// Same chooseLang view as langSpinner, also stored in the static field.
				languageSpinner = (Spinner) findViewById(R.id.chooseLang);
				languageSpinner
						.setOnItemSelectedListener(new LanguageSelectListener(
								this));

				// True means a saved settings row was applied, so the picker is hidden and routing
				// runs by itself after splashDelayMs. On false the picker stays visible and
				// routing waits for Proceed.
				if (loadLanguageSettings()) {
					proceedButton.setVisibility(View.GONE);
					languageSpinner.setVisibility(View.GONE);
					languageLabel.setVisibility(View.GONE);

					Handler handlerTimer = new Handler();
					// The Handler is created on the thread running onCreate, so the task runs
					// there once the delay has passed.
					handlerTimer.postDelayed(new SplashDelayTask(this),
							splashDelayMs);
				}
			}
		}
	}

	@Override
	public void refreshScreen() {

	}

	public void routeToNextScreen() {

		rows.clear();
		database.openToRead();
		queryResult = database
				.executeSelect("SELECT USER_NEWOTP_FLG,USER_ID,USER_MOBILE_NO,USER_IMEI_NO FROM LCODEPB_USERS");
		database.close();
		// Cleared before the result is checked, so a settings row from an earlier query never
		// stays in currentRow when the users table is empty.
		currentRow.clear();

		// An empty users table means no user exists yet, which leads to the terms screen;
		// otherwise only the first row decides between login and OTP.
		if (queryResult.size() > 0) {
			currentRow = (ContentValues) queryResult.get(0);

			Intent intent = null;

			// A null flag and "0" both lead to login; the comparisons ignore case.
			if (currentRow.getAsString("USER_NEWOTP_FLG") == null
					|| currentRow.getAsString("USER_NEWOTP_FLG")
							.equalsIgnoreCase("0")) {
				intent = new Intent(SplashActivity.this, LoginScreen.class);
			} else if (currentRow.getAsString("USER_NEWOTP_FLG")
					.equalsIgnoreCase("1")) {

				// The OTP screen receives the user id, mobile number and IMEI through
				// ApplicationReference statics rather than intent extras.
				ApplicationReference.userId = currentRow.get("USER_ID").toString();
				ApplicationReference.MOBILE_NUMBER = currentRow.get("USER_MOBILE_NO")
						.toString();
				ApplicationReference.IMEI_NO = currentRow.get("USER_IMEI_NO").toString();
				intent = new Intent(SplashActivity.this, OtpScreen.class);

			}

			startActivity(intent);
			overridePendingTransition(R.anim.slide_ri, R.anim.slide_le);
			// Finishing removes the splash from the back stack, so Back from the next screen does
			// not return here.
			this.finish();

		} else {

			Intent intent = new Intent(this, TermsAndCondition.class);
			startActivity(intent);
			overridePendingTransition(R.anim.slide_ri, R.anim.slide_le);
			this.finish();
		}
	}

	/**
	 * Shows a non-cancelable message dialog whose single Ok button closes it; once shown, its
	 * title and message take the session font. Any exception in these steps is printed and logged
	 * instead of propagating.
	 */
	public void showErrorDialog(String message) {
		try {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(message)
					.setTitle(baseContext.getString(R.string.message))
					.setCancelable(false)
					.setPositiveButton("Ok", new OkClickListener(this));
			AlertDialog alert = builder.create();
			alert.show();
			// The title view is found by resource name in the android package at run time. Like
			// the message view, it exists only after show has built the dialog, so this lookup
			// must follow show.
			TextView title = (TextView) alert
					.findViewById(baseContext.getResources().getIdentifier(
							"alertTitle", "id", "android"));
			title.setTypeface(ApplicationReference.font1);
			((TextView) alert.findViewById(android.R.id.message))
					.setTypeface(ApplicationReference.font1);
		} catch (Exception ex) {
			ex.printStackTrace();
			AppLog.logError(ex.getLocalizedMessage());
		}
	}

	/**
	 * Returns true only when a settings row exists and settingsFlag is "0"; in that case the
	 * language and help flag come from that row and the font and locale are applied. Otherwise the
	 * language falls back to English and the help flag to "1", and the font and locale are left
	 * untouched.
	 */
	public boolean loadLanguageSettings() {

		boolean settingsRestored = false;

		database.openToRead();
		queryResult = database
				.executeSelect("SELECT SETTING_LANGUAGE,SETTING_HELP FROM LCODEPB_SETTINGS");
		database.close();
		currentRow.clear();

		if (queryResult.size() > 0 && ApplicationReference.settingsFlag.equalsIgnoreCase("0")) {
			ApplicationReference.settingsFlag = "0";
			currentRow = (ContentValues) queryResult.get(0);
			// A missing language defaults to English and a missing help value defaults to "1";
			// stored values are trimmed before use.
			if (currentRow.getAsString("SETTING_LANGUAGE") == null) {
				ApplicationReference.language = "English";
			} else {
				ApplicationReference.language = currentRow.getAsString(
						"SETTING_LANGUAGE").trim();
			}
			if (currentRow.getAsString("SETTING_HELP") == null) {
				ApplicationReference.helpFlag = "1";
			} else {
				ApplicationReference.helpFlag = currentRow.getAsString("SETTING_HELP")
						.trim();
			}

			String languageCode = null;
			String countryCode = null;
			// Each known name picks a font asset and a language code with country IN; any other
			// value, English included, falls through to Sansation and en_US. Example: a stored "
			// Kannada " trims to Kannada, loads fonts/Kannada.ttf and gives the locale kn_IN.
			if (ApplicationReference.language.equalsIgnoreCase("Hindi")) {
				ApplicationReference.font1 = Typeface.createFromAsset(getAssets(),
						"fonts/Devanagari.ttf");
				languageCode = "hi";
				countryCode = "IN";
			} else if (ApplicationReference.language.equalsIgnoreCase("Kannada")) {
				ApplicationReference.font1 = Typeface.createFromAsset(getAssets(),
						"fonts/Kannada.ttf");
				languageCode = "kn";
				countryCode = "IN";
			} else if (ApplicationReference.language.equalsIgnoreCase("Tamil")) {
				ApplicationReference.font1 = Typeface.createFromAsset(getAssets(),
						"fonts/Tamil.ttf");
				languageCode = "ta";
				countryCode = "IN";
			} else if (ApplicationReference.language.equalsIgnoreCase("Telugu")) {
				ApplicationReference.font1 = Typeface.createFromAsset(getAssets(),
						"fonts/Telugu.ttf");
				languageCode = "te";
				countryCode = "IN";
			} else if (ApplicationReference.language.equalsIgnoreCase("Marathi")) {
				ApplicationReference.font1 = Typeface.createFromAsset(getAssets(),
						"fonts/Marathi.ttf");
				languageCode = "mr";
				countryCode = "IN";
			} else if (ApplicationReference.language.equalsIgnoreCase("Assamese")) {
				ApplicationReference.font1 = Typeface.createFromAsset(getAssets(),
						"fonts/Assamese.ttf");
				languageCode = "as";
				countryCode = "IN";
			} else if (ApplicationReference.language.equalsIgnoreCase("Bengali")) {
				ApplicationReference.font1 = Typeface.createFromAsset(getAssets(),
						"fonts/Bengali.ttf");
				languageCode = "bn";
				countryCode = "IN";
			} else if (ApplicationReference.language.equalsIgnoreCase("Gujarati")) {
				ApplicationReference.font1 = Typeface.createFromAsset(getAssets(),
						"fonts/Gujarati.ttf");
				languageCode = "gu";
				countryCode = "IN";
			} else if (ApplicationReference.language.equalsIgnoreCase("Oriya")) {
				ApplicationReference.font1 = Typeface.createFromAsset(getAssets(),
						"fonts/Oriya.ttf");
				languageCode = "or";
				countryCode = "IN";
			} else if (ApplicationReference.language.equalsIgnoreCase("Punjabi")) {
				ApplicationReference.font1 = Typeface.createFromAsset(getAssets(),
						"fonts/Punjabi.ttf");
				languageCode = "pa";
				countryCode = "IN";
			} else if (ApplicationReference.language.equalsIgnoreCase("Malayalam")) {
				ApplicationReference.font1 = Typeface.createFromAsset(getAssets(),
						"fonts/Malayalam.ttf");
				languageCode = "ml";
				countryCode = "IN";
			} else {
				ApplicationReference.font1 = Typeface.createFromAsset(getAssets(),
						"fonts/Sansation-Regular.ttf");
				languageCode = "en";
				countryCode = "US";
			}

			// Sets both the JVM default locale and the application resources' configuration, so
			// resource strings read after this point resolve for the chosen language.
			Locale myLocale = new Locale(languageCode, countryCode);
			Locale.setDefault(myLocale);
			Configuration config = new Configuration();
			config.locale = myLocale;
			baseContext.getApplicationContext().getResources()
					.updateConfiguration(config, null);

			settingsRestored = true;

		} else {
			ApplicationReference.language = "English";
			ApplicationReference.helpFlag = "1";
		}
		return settingsRestored;

	}

	public void showDeveloperOptionsDialog() {
		try {
			// Built non-cancelable so the user must choose Settings or Exit. Fonts and a text size
			// of 14 are applied after show, because the title, message and buttons exist only
			// then.
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(
					"In Your Device Developer Option Do not keep activities is turned on. Please turn it off in Settings>Developer Option >Apps.")
					.setTitle("Corp ePassbook")
					.setCancelable(false)
					.setPositiveButton("Settings",
							new SettingsClickListener(this));
			builder.setNegativeButton("Exit", new ExitClickListener(this));
			AlertDialog alert = builder.create();
			alert.show();
			TextView title = (TextView) alert
					.findViewById(baseContext.getResources().getIdentifier(
							"alertTitle", "id", "android"));
			title.setTypeface(ApplicationReference.font1);
			TextView messageText = (TextView) alert
					.findViewById(android.R.id.message);
			messageText.setTypeface(ApplicationReference.font1);
			messageText.setTextSize(14);
			Button posButton = alert.getButton(DialogInterface.BUTTON_POSITIVE);
			posButton.setTypeface(ApplicationReference.font1);
			posButton.setTextSize(14);
			Button negButton = alert.getButton(DialogInterface.BUTTON_NEGATIVE);
			negButton.setTypeface(ApplicationReference.font1);
			negButton.setTextSize(14);
		} catch (Exception ex) {
			ex.printStackTrace();
			AppLog.logError(ex.getLocalizedMessage());
		}

	}

	@Override
	public void onBackPressed() {
		finish();
	}

	/** Applies the picked language to the session and to the picker's own labels. */
	static class LanguageSelectListener implements AdapterView.OnItemSelectedListener {
		private final SplashActivity splash;

		LanguageSelectListener(SplashActivity splash) {
			this.splash = splash;
		}

		public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
			// The label and button then take ApplicationReference.font1 as it stands after
			// applyLanguage returns.
			LanguageSpinnerAdapter.applyLanguage(splash, position);
			languageLabel.setTypeface(ApplicationReference.font1);
			proceedButton.setTypeface(ApplicationReference.font1);
		}

		public void onNothingSelected(AdapterView<?> parent) {
		}
	}

	static class ProceedClickListener implements View.OnClickListener {
		private final SplashActivity splash;

		ProceedClickListener(SplashActivity splash) {
			this.splash = splash;
		}

		public void onClick(View v) {
			// Proceed routes at once, making the same call the delayed task makes when a language
			// was restored.
			splash.routeToNextScreen();
		}
	}

	static class SplashDelayTask implements Runnable {
		private final SplashActivity splash;

		SplashDelayTask(SplashActivity splash) {
			this.splash = splash;
		}

		public void run() {
			// Runs once after splashDelayMs, and only when loadLanguageSettings returned true in
			// onCreate.
			splash.routeToNextScreen();
		}
	}

	static class OkClickListener implements DialogInterface.OnClickListener {
		OkClickListener(SplashActivity splash) {
		}

		public void onClick(DialogInterface dialog, int which) {
			// cancel closes the dialog; the constructor argument is not kept.
			dialog.cancel();
		}
	}

	static class SettingsClickListener implements DialogInterface.OnClickListener {
		private final SplashActivity splash;

		SettingsClickListener(SplashActivity splash) {
			this.splash = splash;
		}

		public void onClick(DialogInterface dialog, int which) {
			splash.openDeveloperSettings();
		}
	}

	static class ExitClickListener implements DialogInterface.OnClickListener {
		private final SplashActivity splash;

		ExitClickListener(SplashActivity splash) {
			this.splash = splash;
		}

		public void onClick(DialogInterface dialog, int which) {
			splash.finish();
		}
	}
}
