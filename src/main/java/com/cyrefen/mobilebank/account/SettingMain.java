/*
 * Shows and saves one user's passbook preferences: the default account, sort order, transactions
 * per page, the balance and help check boxes, and the language. onCreate finds the widgets, fills
 * the account spinner from LCODEPB_USERACS and builds the lookup maps. loadSettings then reads the
 * user's LCODEPB_SETTINGS row and turns each stored value into a widget position through those
 * maps. The widgets and the database handler sit in static fields so the static nested listeners
 * can reach them. Save deletes and reinserts the user's single settings row and applies it to the
 * session, while Reset only moves the widgets back to defaults without writing anything.
 */
package com.cyrefen.mobilebank.account;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.cyrefen.mobilebank.base.BaseActivity;
import com.mobile.cbiepassbook.LanguageOptionAdapter;
import com.mobile.cbiepassbook.LanguageSpinnerAdapter;
import com.mobile.cbiepassbook.MainScreen;
import com.mobile.cbiepassbook.R;
import com.cyrefen.mobilebank.base.SecurityChecker;
import com.mobile.cbiepassbook.db.DBHandler;
import com.mobile.cbiepassbook.ApplicationReference;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SettingMain extends AppCompatActivity {

	/**
	 * Account number to its position in accountSpinner, kept as a string; onCreate fills it in
	 * query order, so a repeated number keeps the later position.
	 */
	HashMap accountNumberMap = new HashMap();
	/**
	 * Stored transactions-per-page count to spinner position: count n sits at position n-1, for n
	 * from 1 to 25.
	 */
	HashMap tranPerPageMap = new HashMap();
	/**
	 * Stored language name to language spinner position, 0 to 11; languageNameMap is its inverse,
	 * and the two must stay in step.
	 */
	HashMap languageCodeMap = new HashMap();
	HashMap languageNameMap = new HashMap();
	private Spinner chooseLangSpinner;
	Typeface typeface;
	View rootView;
	Spinner displayOrderAdapterSpinner;
	public Context appContext;
	public Activity activity; 
	/**
	 * Stored order code to position, "1" to 0 and "2" to 1; saving writes position plus one, so
	 * the value round-trips.
	 */
	HashMap displayOrderMap = new HashMap(); //map to identify the display order
	static List accountList = null;
	static CheckBox helpCheckBox;
	static Spinner languageSpinner;
	final static String[] languageNames = {

		"English", "\u0939\u093f\u0928\u094d\u0926\u0940", "\u0c95\u0ca8\u0ccd\u0ca8\u0ca1",
		"\u0ba4\u0bae\u0bbf\u0bb4\u0bcd", "\u0c24\u0c46\u0c32\u0c41\u0c17\u0c41", "\u092e\u0930\u093e\u0920\u0940",
		"\u0d2e\u0d32\u0d2f\u0d3e\u0d33\u0d02", "\u0985\u09b8\u09ae\u09c0\u09af\u09bc\u09be",
		"\u09ac\u09be\u0982\u09b2\u09be", "\u0a97\u0ac1\u0a9c\u0ab0\u0abe\u0aa4\u0ac0",
		"\u0b13\u0b21\u0b3c\u0b3f\u0b06", "\u0a2a\u0a70\u0a1c\u0a3e\u0a2c\u0a40"

	};
	/**
	 * Each sort array holds two entries whose leading 1 or 2 is the order code kept in
	 * SETTING_DISP_ORDER; the localized arrays must keep that same order.
	 */
	final static String[] sortOptionsEnglish={

		"1 - Ascending","2 - Descending"
	};

	final static String[] sortOptionsHindi={

		"1 -  \u092c\u095d\u0924\u0947 \u0915\u094d\u0930\u092e \u092e\u0947\u0902 ","2 - \u0918\u091f\u0924\u0947 \u0915\u094d\u0930\u092e \u092e\u0947\u0902"
	};

	final static String[] sortOptionsKannada={

		"1 - \u0c86\u0cb0\u0cc6\u0cc2\u0cd5\u0cb9\u0ca3","2 - \u0c85\u0cb5\u0cb0\u0cc6\u0cc2\u0cd5\u0cb9\u0ca3"
	};

	final static String[] sortOptionsTamil={

		"1 - \u0b8f\u0bb1\u0bc1\u0bb5\u0bb0\u0bbf\u0b9a\u0bc8\u0baf\u0bbf\u0bb2\u0bcd","2 - \u0b87\u0bb1\u0b99\u0bcd\u0b95\u0bc1"
	};

	final static String[] sortOptionsTelugu={

		"1 - \u0c06\u0c30\u0c4b\u0c39\u0c23","2 - \u0c05\u0c35\u0c30\u0c4b\u0c39\u0c23"
	};

	final static String[] sortOptionsMarathi={

		"1 - \u091a\u0922\u0924\u094d\u092f\u093e","2 - \u0909\u0924\u0930\u0924\u094d\u092f\u093e"
	};

	final static String[] sortOptionsMalayalam={

		"1 - \u0d06\u0d30\u0d4b\u0d39\u0d23\u0d02","2 - \u0d05\u0d35\u0d30\u0d4b\u0d39\u0d23\u0d02"
	};

	final static String[] sortOptionsAssamese={

		"1 - \u09ac\u09be\u09dd\u09bf \u0985\u09b9\u09be \u0995\u09cd\u09f0\u09ae\u09a4","2 -  \u0995\u09cd\u09f0\u09ae\u09b9\u09cd\u09f0\u09b8\u09cd\u09ac\u09ae\u09be\u09a8"
	};

	final static String[] sortOptionsBengali={

		"1 - \u09ac\u09b0\u09cd\u09a7\u09bf\u09a4 \u0995\u09cd\u09b0\u09ae\u09be\u09a8\u09c1\u09b8\u09be\u09b0\u09c7","2 - \u09b9\u09cd\u09b0\u09be\u09b8\u09aa\u09cd\u09b0\u09be\u09aa\u09cd\u09a4 \u0995\u09cd\u09b0\u09ae\u09be\u09a8\u09c1\u09b8\u09be\u09b0\u09c7"
	};

	final static String[] sortOptionsGujarati={

		"1 -\u0a9a\u0aa2\u0aa4\u0abe \u0a95\u0acd\u0ab0\u0aae\u0aae\u0abe\u0a82","2 - \u0a89\u0aa4\u0ab0\u0aa4\u0abe \u0a95\u0acd\u0ab0\u0aae\u0aae\u0abe\u0a82"
	};

	final static String[] sortOptionsOriya={

		"1 - \u0b2c\u0b22\u0b3f\u0b2c\u0b3e \u0b15\u0b4d\u0b30\u0b2e\u0b30\u0b47","2 - \u0b15\u0b2e\u0b3f\u0b2c\u0b3e \u0b15\u0b4d\u0b30\u0b2e\u0b30\u0b47"
	};

	final static String[] sortOptionsPunjabi={

		"1 - \u0a35\u0a71\u0a27\u0a26\u0a47 \u0a15\u0a4d\u0a30\u0a2e \u0a35\u0a3f\u0a71\u0a1a ","2 - \u0a18\u0a71\u0a1f\u0a26\u0a47 \u0a15\u0a4d\u0a30\u0a2e \u0a35\u0a3f\u0a71\u0a1a "
	};	
	/**
	 * The handler and the widgets below are static so the static listener classes can use them;
	 * onCreate assigns them before any click can arrive.
	 */
	static DBHandler dbHelper;
	static ArrayList settingRows;
	/**
	 * Scratch row reused by both queries; after loadSettings reads a saved row, it refers to that
	 * row itself.
	 */
	static ContentValues settingValues = new ContentValues();
	static CheckBox displayBalanceCheckBox;
	static Spinner displayOrderSpinner;
	static Spinner tranPerPageSpinner;
	static Spinner accountSpinner;

	// load the saved settings of the user and select the matching spinner and checkbox values
	public void loadSettings() {
		try {
			dbHelper.openToRead();
			// Doubling each single quote keeps the user id inside the SQL string literal.
			settingRows = dbHelper.executeSelect("SELECT * FROM LCODEPB_SETTINGS WHERE SETTING_USER_ID = '" + String.valueOf(ApplicationReference.userId).replace("'", "''") + "'");
			dbHelper.close();
			settingValues.clear();
			// With no saved row, the widgets keep whatever state onCreate left them in.
			if (settingRows.size() > 0) {
				settingValues = (ContentValues) settingRows.get(0);
				// A stored account that is no longer listed leaves the first account selected.
				if (accountNumberMap.containsKey(settingValues.getAsString("SETTING_DEF_ACNUM").trim()))
					accountSpinner.setSelection(Integer.parseInt((String) accountNumberMap.get(settingValues.getAsString("SETTING_DEF_ACNUM").trim())));
				// A stored value with no entry in its map makes get return null and parseInt
				// throw; the catch below then ends loading, so the widgets after it keep their
				// current state.
				displayOrderSpinner.setSelection(Integer.parseInt((String) displayOrderMap.get(settingValues.getAsString("SETTING_DISP_ORDER").trim())));
				// displayOrderAdapterSpinner and displayOrderSpinner were both found from
				// R.id.displayOrderSpinner, so this sets the same view again.
				displayOrderAdapterSpinner.setSelection(Integer.parseInt((String) displayOrderMap.get(settingValues.getAsString("SETTING_DISP_ORDER").trim())));
				tranPerPageSpinner.setSelection(Integer.parseInt((String) tranPerPageMap.get(settingValues.getAsString("SETTING_TRANVIEW_COUNT").trim())));
				// Only "0" unchecks the box; any other stored value checks it.
				if (settingValues.get("SETTING_DISP_BAL").equals("0"))
				displayBalanceCheckBox.setChecked(false);
				else
				displayBalanceCheckBox.setChecked(true);
				
				// Turns the stored language name into a position; for example, "Tamil" gives 3.
				languageSpinner.setSelection(Integer.parseInt((String) languageCodeMap.get(settingValues.getAsString("SETTING_LANGUAGE").trim())));

				if (settingValues.get("SETTING_HELP").equals("0"))
				helpCheckBox.setChecked(false);
				else
				helpCheckBox.setChecked(true);

			}

		} catch (Exception ex) {

		}

	}

	@Override
	public void onBackPressed() {
		// Opens MainScreen explicitly and finishes this screen rather than returning through the
		// back stack.
		Intent appIntent = new Intent(appContext, MainScreen.class);
		startActivity(appIntent);
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		try{
			super.onCreate(savedInstanceState);

			setContentView(R.layout.setting);	
			appContext = getApplicationContext();
			// A new handler is made on each creation and kept in the static field that the
			// listeners use.
			dbHelper = new DBHandler(appContext);
			activity = this;
			chooseLangSpinner = (Spinner)findViewById(R.id.chooseLang);	
			// Same view that displayOrderSpinner is given below.
			displayOrderAdapterSpinner = (Spinner) findViewById(R.id.displayOrderSpinner);
			LanguageSpinnerAdapter languageadapter = new LanguageSpinnerAdapter(this, activity);
			// languageSpinner, assigned below, refers to this same view.
			chooseLangSpinner.setAdapter(languageadapter);

			DisplayOrderSpinnerAdapter displayorderadapter = new DisplayOrderSpinnerAdapter(this, activity);
			displayOrderAdapterSpinner.setAdapter(displayorderadapter);

			getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
			getSupportActionBar().setCustomView(R.layout.header_layout);
			TextView txtTitle = (TextView) findViewById(R.id.title);
			TextView textView03 = (TextView) findViewById(R.id.TextView03);

			TextView textView01 = (TextView) findViewById(R.id.txt01);
			TextView textView08 = (TextView) findViewById(R.id.TextView08);
			TextView textView09 = (TextView) findViewById(R.id.TextView09);
			TextView textviewchooseLang = (TextView) findViewById(R.id.textchooseLang);


			Button btnSave1 = (Button) findViewById(R.id.btnSave);
			Button btnReset = (Button) findViewById(R.id.btnReset);

			txtTitle.setTypeface(ApplicationReference.font1);
			textView03.setTypeface(ApplicationReference.font1);
			textView01.setTypeface(ApplicationReference.font1);
			textView08.setTypeface(ApplicationReference.font1);
			textView09.setTypeface(ApplicationReference.font1);
			textviewchooseLang.setTypeface(ApplicationReference.font1);
			btnSave1.setTypeface(ApplicationReference.font1);	
			btnReset.setTypeface(ApplicationReference.font1);

			accountSpinner = (Spinner) findViewById(R.id.accountSpinner);
			displayOrderSpinner = (Spinner) findViewById(R.id.displayOrderSpinner);
			tranPerPageSpinner = (Spinner) findViewById(R.id.tranPerPageSpinner);
			displayBalanceCheckBox = (CheckBox) findViewById(R.id.checkBox1);
			languageSpinner =  (Spinner) findViewById(R.id.chooseLang);
			helpCheckBox = (CheckBox) findViewById(R.id.checkBoxHelpReq);
			List spinnerArray = new ArrayList();

			try {
				dbHelper.openToRead();
				// Accounts come sorted by type, then by number; that order fixes the spinner
				// positions recorded in accountNumberMap.
				settingRows = dbHelper.executeSelect("SELECT USERACS_FULLACNUM FROM LCODEPB_USERACS WHERE USERACS_USERID='"

					+ String.valueOf(ApplicationReference.userId).replace("'", "''") + "'" + " ORDER BY USERACS_ACTYPE,USERACS_FULLACNUM");
				dbHelper.close();
				settingValues.clear();

				for (int i = 0; i < settingRows.size(); i = i + 1) {

					settingValues = (ContentValues) settingRows.get(i);
					spinnerArray.add(settingValues.getAsString("USERACS_FULLACNUM"));
					// The loop index becomes the stored position, so the third row maps to "2".
					accountNumberMap.put(settingValues.getAsString("USERACS_FULLACNUM"), i + "");
				}

				ArrayAdapter spinnerArrayAdapter = new ArrayAdapter(

					activity, android.R.layout.simple_spinner_item, spinnerArray);

				spinnerArrayAdapter

				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

				accountSpinner.setAdapter(spinnerArrayAdapter);

			}

			catch (Exception ex) {

			}

			// Counts 1 to 25 map to positions 0 to 24; loadSettings relies on this offset, and
			// Reset's position 9 is count 10.
			tranPerPageMap.put("1", "0");tranPerPageMap.put("2", "1");tranPerPageMap.put("3", "2");
			tranPerPageMap.put("4", "3");tranPerPageMap.put("5", "4");tranPerPageMap.put("6", "5");
			tranPerPageMap.put("7", "6");tranPerPageMap.put("8", "7");tranPerPageMap.put("9", "8");
			tranPerPageMap.put("10", "9");tranPerPageMap.put("11", "10");tranPerPageMap.put("12", "11");
			tranPerPageMap.put("13", "12");tranPerPageMap.put("14", "13");tranPerPageMap.put("15", "14");
			tranPerPageMap.put("16", "15");tranPerPageMap.put("17", "16");tranPerPageMap.put("18", "17");
			tranPerPageMap.put("19", "18");tranPerPageMap.put("20", "19");tranPerPageMap.put("21", "20");
			tranPerPageMap.put("22", "21");tranPerPageMap.put("23", "22");tranPerPageMap.put("24", "23");
			tranPerPageMap.put("25", "24");

			// Positions follow the same order as the twelve arrays given to
			// DisplayOrderSpinnerAdapter.
			languageCodeMap.put("English", "0");
			languageCodeMap.put("Hindi", "1");
			languageCodeMap.put("Kannada", "2");		
			languageCodeMap.put("Tamil", "3");		
			languageCodeMap.put("Telugu", "4");		
			languageCodeMap.put("Marathi", "5");		
			languageCodeMap.put("Malayalam", "6");		
			languageCodeMap.put("Assamese", "7");		
			languageCodeMap.put("Bengali", "8");		
			languageCodeMap.put("Gujarati", "9");		
			languageCodeMap.put("Oriya", "10");		
			languageCodeMap.put("Punjabi", "11");		

			displayOrderMap.put("1", "0");
			displayOrderMap.put("2", "1");
			languageNameMap.put("0", "English");
			languageNameMap.put("1", "Hindi");
			languageNameMap.put("2", "Kannada");
			languageNameMap.put("3", "Tamil");
			languageNameMap.put("4", "Telugu");
			languageNameMap.put("5", "Marathi");
			languageNameMap.put("6", "Malayalam");
			languageNameMap.put("7", "Assamese");
			languageNameMap.put("8", "Bengali");
			languageNameMap.put("9", "Gujarati");
			languageNameMap.put("10", "Oriya");
			languageNameMap.put("11", "Punjabi");


			// Runs only after the maps are filled and the account spinner has its adapter, because
			// it turns stored values into positions through them.
			loadSettings();

			final ImageButton goBackHomeButton = (ImageButton)findViewById(R.id.gobackbtn);
			goBackHomeButton.setOnClickListener(new SettingsBackListener(this));
			Button btnSave = (Button) findViewById(R.id.btnSave);
			btnSave.setOnClickListener(new SaveSettingsListener(this));
			Button btnReset1 = (Button) findViewById(R.id.btnReset);
			btnReset1.setOnClickListener(new ResetSettingsListener(this));
		}catch(Exception ex)
		{
			System.out.println(ex.getMessage());
		}
	}

	@Override
	protected void onResume() {

		super.onResume();
		// Passes this activity to SecurityChecker.check each time the screen resumes.
		SecurityChecker.check(this);
	}

	static class SettingsBackListener implements View.OnClickListener {
		private final SettingMain screen;

		SettingsBackListener(SettingMain screen) {
			this.screen = screen;
		}

		public void onClick(View v) {
			// Takes the same path as the back key, returning to MainScreen.
			screen.onBackPressed();
		}
	}

	/**
	 * Stores the chosen settings as the user's row of LCODEPB_SETTINGS and applies them to the
	 * session: language and font, help flag, default account and the passbook's paging.
	 */
	static class SaveSettingsListener implements View.OnClickListener {
		private final SettingMain screen;

		SaveSettingsListener(SettingMain screen) {
			this.screen = screen;
		}

		public void onClick(View v) {
			// Language is read as a position and stored as a name through languageNameMap.
			int language = languageSpinner.getSelectedItemPosition();
			ContentValues values = new ContentValues();
			values.put("TNAME", "LCODEPB_SETTINGS");
			values.put("SETTING_USER_ID", ApplicationReference.userId);
			// With no accounts the selection is null, and an empty account is stored.
			values.put("SETTING_DEF_ACNUM", accountSpinner.getSelectedItem() == null ? "" : accountSpinner.getSelectedItem().toString());
			// Position 0 or 1 becomes "1" or "2", the keys that displayOrderMap reads back.
			values.put("SETTING_DISP_ORDER", String.valueOf(displayOrderSpinner.getSelectedItemPosition() + 1));
			// The selected item's text is stored as the count; loadSettings reads it back through
			// tranPerPageMap.
			values.put("SETTING_TRANVIEW_COUNT", String.valueOf(tranPerPageSpinner.getSelectedItem()));
			values.put("SETTING_DISP_BAL", displayBalanceCheckBox.isChecked() ? "1" : "0");
			values.put("SETTING_LANGUAGE", (String) screen.languageNameMap.get(String.valueOf(language)));
			values.put("SETTING_HELP", helpCheckBox.isChecked() ? "1" : "0");
			dbHelper.openToWrite();
			// Removing the user's old row first leaves one row per user, which loadSettings reads
			// as the first result.
			dbHelper.getsqLiteDatabase().delete("LCODEPB_SETTINGS", "SETTING_USER_ID=?", new String[] { ApplicationReference.userId });
			dbHelper.insert(values);
			dbHelper.close();

			LanguageSpinnerAdapter.applyLanguage(screen, language);
			// The session help flag takes the same "1" or "0" that was just stored in
			// SETTING_HELP.
			ApplicationReference.helpFlag = helpCheckBox.isChecked() ? "1" : "0";
			BaseActivity.loadSettings(dbHelper);
			Toast.makeText(screen, R.string.settings_saved, Toast.LENGTH_SHORT).show();
		}
	}

	/** Puts the choices back to the defaults: first account, ascending, 10 per page, balance and help shown, English. */
	static class ResetSettingsListener implements View.OnClickListener {
		ResetSettingsListener(SettingMain screen) {
		}

		public void onClick(View v) {
			// An empty account list has no position 0 to select.
			if (accountSpinner.getCount() > 0)
				accountSpinner.setSelection(0);
			displayOrderSpinner.setSelection(0);
			// Position 9 is a count of 10 under tranPerPageMap's n to n-1 scheme.
			tranPerPageSpinner.setSelection(9);
			displayBalanceCheckBox.setChecked(true);
			languageSpinner.setSelection(0);
			helpCheckBox.setChecked(true);
		}
	}

	static class DisplayOrderSpinnerAdapter extends LanguageOptionAdapter {
		DisplayOrderSpinnerAdapter(SettingMain screen, Activity activity) {
			// Twelve arrays in the same order as the positions in languageCodeMap, English first
			// and Punjabi last; each holds the two order choices for one language.
			super(activity, new String[][] { sortOptionsEnglish, sortOptionsHindi, sortOptionsKannada, sortOptionsTamil,
					sortOptionsTelugu, sortOptionsMarathi, sortOptionsMalayalam, sortOptionsAssamese, sortOptionsBengali,
					sortOptionsGujarati, sortOptionsOriya, sortOptionsPunjabi });
		}
	}
}
