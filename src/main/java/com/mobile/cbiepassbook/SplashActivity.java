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
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import com.cyrefen.mobilebank.base.BaseActivity;
import com.cyrefen.mobilebank.database.DatabaseHelper;
import app.passbook.shared.session.AppSession;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

/**
 * Splash entry point: restores the saved language and typeface, then routes to login, OTP or
 * terms, or shows the language picker when no settings row exists.
 */
@SuppressLint("NewApi")
public class SplashActivity extends BaseActivity {

	public static TextView languageLabel;

	public Context appContext;
	public Activity activity;

	private ArrayList rows = new ArrayList();
	public static SplashActivity instance;
	public static Button proceedButton;
	public static Spinner languageSpinner;
	private static int splashDelayMs = 500;
	Animation animation;
	private Spinner langSpinner;
	private DatabaseHelper database;
	ArrayList queryResult;
	HashMap languageCodes = new HashMap();
	Typeface typeface;
	static ContentValues currentRow = new ContentValues();
	public static String statusText = "";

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

	final void openDeveloperSettings() {
		Intent intent = new Intent(Settings.ACTION_APPLICATION_DEVELOPMENT_SETTINGS);
		intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
		startActivity(intent);
	}

	// Checks the "Don't keep activities" developer option
	private boolean isKeepActivitiesEnabled() {

		boolean deverloperOptionEnabled = false;

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			// Both branches read the same key from Settings.System, so the result never depends on
			// the API level. Any value other than 1, including the default 0 when the key is
			// absent, counts as off.
			deverloperOptionEnabled = Settings.System.getInt(getApplicationContext().getContentResolver(), "always_finish_activities", 0) == 1 ? true
					: false;
		} else {
			deverloperOptionEnabled = Settings.System.getInt(getApplicationContext().getContentResolver(), "always_finish_activities", 0) == 1 ? true
					: false;

		}

		return deverloperOptionEnabled;

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		getSupportActionBar().setCustomView(R.layout.header_layout);
		{
			setContentView(R.layout.splashscreen);

			appContext = this.getApplicationContext();
			AppSession.isReady = false;

			database = new DatabaseHelper(appContext);
			activity = this;
			langSpinner = (Spinner) findViewById(R.id.chooseLang);
			LanguageSpinnerAdapter languageSpinnerAdapter = new LanguageSpinnerAdapter(
					this, this);
			langSpinner.setAdapter(languageSpinnerAdapter);
			languageLabel = (TextView) findViewById(R.id.textchooseLang);
			proceedButton = (Button) findViewById(R.id.proceed);
			// appTypeface is only non-null if a language was already applied in this process, so
			// the spinner is preselected only then. The map keys must match the stored language
			// names exactly, or parseInt receives null and throws.
			if (AppSession.appTypeface != null) {

				// These indices must follow the order of languageNames, so that the selection
				// lands on the matching entry, e.g. "Tamil" maps to index 3.
				languageCodes.put("English", "0");
				languageCodes.put("Hindi", "1");
				languageCodes.put("Kannada", "2");
				languageCodes.put("Tamil", "3");
				languageCodes.put("Telugu", "4");
				languageCodes.put("Marathi", "5");
				languageCodes.put("Malayalam", "6");
				languageCodes.put("Assamese", "7");
				languageCodes.put("Bengali", "8");
				languageCodes.put("Gujarati", "9");
				languageCodes.put("Oriya", "10");
				languageCodes.put("Punjabi", "11");

				languageLabel.setTypeface(AppSession.appTypeface);
				proceedButton.setTypeface(AppSession.appTypeface);
				langSpinner.setSelection(Integer
						.parseInt((String) languageCodes
								.get(AppSession.language)));
			}

			// With the "Don't keep activities" option on, the routing listeners are never attached
			// and the dialog is the only way out.
			if (isKeepActivitiesEnabled()) {
				showDeveloperOptionsDialog();
			} else {
				proceedButton.setOnClickListener(new ProceedClickListener(this));
				languageSpinner = (Spinner) findViewById(R.id.chooseLang);
				languageSpinner
						.setOnItemSelectedListener(new LanguageSelectListener(
								this));

				// When saved settings load, the picker is hidden and the screen moves on by itself
				// after splashDelayMs; otherwise it stays until the proceed button is pressed.
				if (loadLanguageSettings()) {
					proceedButton.setVisibility(View.GONE);
					languageSpinner.setVisibility(View.GONE);
					languageLabel.setVisibility(View.GONE);

					Handler handlerTimer = new Handler();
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
		database.openDatabase();
		queryResult = database
				.fetchRows("SELECT USER_NEWOTP_FLG,USER_ID,USER_MOBILE_NO,USER_IMEI_NO FROM LCODEPB_USERS");
		database.closeDatabase();
		currentRow.clear();

		// Only the first user row is read. An empty table means first use, so the flow goes to the
		// terms screen instead.
		if (queryResult.size() > 0) {
			currentRow = (ContentValues) queryResult.get(0);

			Intent intent = null;

			// A null flag or "0" leads to login. Any value other than "0" or "1" leaves intent
			// null and still reaches startActivity.
			if (currentRow.getAsString("USER_NEWOTP_FLG") == null
					|| currentRow.getAsString("USER_NEWOTP_FLG")
							.equalsIgnoreCase("0")) {
				intent = new Intent(SplashActivity.this, LoginScreen.class);
			} else if (currentRow.getAsString("USER_NEWOTP_FLG")
					.equalsIgnoreCase("1")) {

				// These three columns are dereferenced without null checks, so a row with flag "1"
				// must have all of them set.
				AppSession.userId = currentRow.get("USER_ID").toString();
				AppSession.mobileNo = currentRow.get("USER_MOBILE_NO")
						.toString();
				AppSession.imei = currentRow.get("USER_IMEI_NO").toString();
				intent = new Intent(SplashActivity.this, OtpScreen.class);

			}

			startActivity(intent);
			overridePendingTransition(R.anim.slide_ri, R.anim.slide_le);
			this.finish();

		} else {

			Intent intent = new Intent(this, TermsAndCondition.class);
			startActivity(intent);
			overridePendingTransition(R.anim.slide_ri, R.anim.slide_le);
			this.finish();
		}
	}

	public void showErrorDialog(String message) {
		try {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(message)
					.setTitle(baseContext.getString(R.string.message))
					.setCancelable(false)
					.setPositiveButton("Ok", new OkClickListener(this));
			AlertDialog alert = builder.create();
			alert.show();
			// The title view is looked up by the platform's internal "alertTitle" id. If that
			// lookup yields null, the catch block below logs the error and leaves the dialog shown
			// without the custom font.
			TextView title = (TextView) alert
					.findViewById(baseContext.getResources().getIdentifier(
							"alertTitle", "id", "android"));
			title.setTypeface(AppSession.appTypeface);
			((TextView) alert.findViewById(android.R.id.message))
					.setTypeface(AppSession.appTypeface);
		} catch (Exception ex) {
			ex.printStackTrace();
			AppLog.logError(ex.getLocalizedMessage());
		}
	}

	public boolean loadLanguageSettings() {

		boolean resetTypeface = false;

		database.openDatabase();
		queryResult = database
				.fetchRows("SELECT SETTING_LANGUAGE,SETTING_HELP FROM LCODEPB_SETTINGS");
		database.closeDatabase();
		currentRow.clear();

		// Settings are applied only when a row exists and settingsFlag is "0"; any other flag
		// value falls to the English and help-on defaults below and leaves the typeface as it was.
		if (queryResult.size() > 0 && AppSession.settingsFlag.equalsIgnoreCase("0")) {
			AppSession.settingsFlag = "0";
			currentRow = (ContentValues) queryResult.get(0);
			if (currentRow.getAsString("SETTING_LANGUAGE") == null) {
				AppSession.language = "English";
			} else {
				AppSession.language = currentRow.getAsString(
						"SETTING_LANGUAGE").trim();
			}
			if (currentRow.getAsString("SETTING_HELP") == null) {
				AppSession.helpFlag = "1";
			} else {
				AppSession.helpFlag = currentRow.getAsString("SETTING_HELP")
						.trim();
			}

			// Every language not listed here, English included, falls back to the Sansation font
			// with the en-US locale.
			String languageCode = null;
			String countryCode = null;
			if (AppSession.language.equalsIgnoreCase("Hindi")) {
				AppSession.appTypeface = Typeface.createFromAsset(getAssets(),
						"fonts/Devanagari.ttf");
				languageCode = "hi";
				countryCode = "IN";
			} else if (AppSession.language.equalsIgnoreCase("Kannada")) {
				AppSession.appTypeface = Typeface.createFromAsset(getAssets(),
						"fonts/Kannada.ttf");
				languageCode = "kn";
				countryCode = "IN";
			} else if (AppSession.language.equalsIgnoreCase("Tamil")) {
				AppSession.appTypeface = Typeface.createFromAsset(getAssets(),
						"fonts/Tamil.ttf");
				languageCode = "ta";
				countryCode = "IN";
			} else if (AppSession.language.equalsIgnoreCase("Telugu")) {
				AppSession.appTypeface = Typeface.createFromAsset(getAssets(),
						"fonts/Telugu.ttf");
				languageCode = "te";
				countryCode = "IN";
			} else if (AppSession.language.equalsIgnoreCase("Marathi")) {
				AppSession.appTypeface = Typeface.createFromAsset(getAssets(),
						"fonts/Marathi.ttf");
				languageCode = "mr";
				countryCode = "IN";
			} else if (AppSession.language.equalsIgnoreCase("Assamese")) {
				AppSession.appTypeface = Typeface.createFromAsset(getAssets(),
						"fonts/Assamese.ttf");
				languageCode = "as";
				countryCode = "IN";
			} else if (AppSession.language.equalsIgnoreCase("Bengali")) {
				AppSession.appTypeface = Typeface.createFromAsset(getAssets(),
						"fonts/Bengali.ttf");
				languageCode = "bn";
				countryCode = "IN";
			} else if (AppSession.language.equalsIgnoreCase("Gujarati")) {
				AppSession.appTypeface = Typeface.createFromAsset(getAssets(),
						"fonts/Gujarati.ttf");
				languageCode = "gu";
				countryCode = "IN";
			} else if (AppSession.language.equalsIgnoreCase("Oriya")) {
				AppSession.appTypeface = Typeface.createFromAsset(getAssets(),
						"fonts/Oriya.ttf");
				languageCode = "or";
				countryCode = "IN";
			} else if (AppSession.language.equalsIgnoreCase("Punjabi")) {
				AppSession.appTypeface = Typeface.createFromAsset(getAssets(),
						"fonts/Punjabi.ttf");
				languageCode = "pa";
				countryCode = "IN";
			} else if (AppSession.language.equalsIgnoreCase("Malayalam")) {
				AppSession.appTypeface = Typeface.createFromAsset(getAssets(),
						"fonts/Malayalam.ttf");
				languageCode = "ml";
				countryCode = "IN";
			} else {
				AppSession.appTypeface = Typeface.createFromAsset(getAssets(),
						"fonts/Sansation-Regular.ttf");
				languageCode = "en";
				countryCode = "US";
			}

			// Both the JVM default locale and the application resources are updated, so later
			// string lookups through baseContext follow the saved language.
			Locale myLocale = new Locale(languageCode, countryCode);
			Locale.setDefault(myLocale);
			Configuration config = new Configuration();
			config.locale = myLocale;
			baseContext.getApplicationContext().getResources()
					.updateConfiguration(config, null);

			// The caller reads true as "settings restored, skip the picker".
			resetTypeface = true;

		} else {
			AppSession.language = "English";
			AppSession.helpFlag = "1";
		}
		return resetTypeface;

	}

	/**
	 * The typeface and size are set after show(), because the dialog's views and buttons exist
	 * only once it is shown.
	 */
	public void showDeveloperOptionsDialog() {
		try {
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
			title.setTypeface(AppSession.appTypeface);
			TextView messageText = (TextView) alert
					.findViewById(android.R.id.message);
			messageText.setTypeface(AppSession.appTypeface);
			messageText.setTextSize(14);
			Button posButton = alert.getButton(DialogInterface.BUTTON_POSITIVE);
			posButton.setTypeface(AppSession.appTypeface);
			posButton.setTextSize(14);
			Button negButton = alert.getButton(DialogInterface.BUTTON_NEGATIVE);
			negButton.setTypeface(AppSession.appTypeface);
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

}
