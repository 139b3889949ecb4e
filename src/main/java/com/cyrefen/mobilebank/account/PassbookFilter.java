/*
 * An Android screen that collects passbook filter criteria and passes them to MBook as string
 * extras on an Intent. The criteria are a period choice, an optional custom date range, remarks, a
 * transaction type and an amount range. onCreate applies the chosen locale, inflates the layout
 * and stores the form views in static fields, which the static nested listener classes read
 * directly. Choosing the last period option reveals the two date rows, and the date buttons and
 * fields open a picker that writes into them. Submit converts the entries into extras, starts
 * MBook and finishes this screen. onResume closes the screen when every session value is empty.
 */
package com.cyrefen.mobilebank.account;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.Bundle;
import androidx.appcompat.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.mobile.cbiepassbook.LanguageOptionAdapter;
import com.mobile.cbiepassbook.R;
import com.cyrefen.adapter.AccountInputHelper;
import com.mobile.cbiepassbook.db.DBHandler;
import com.mobile.cbiepassbook.ApplicationReference;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;

import minh.app.mbook.MBook;

public class PassbookFilter extends AppCompatActivity {
	private Spinner filterSpinner, tranTypeSpinner;
	public static final int MAX_ROWS = 5, TEXT_SIZE=16;
	public Activity activity;
	public Context appContext;
	public Calendar calendar;
	public int selectedFilter, selectedTranType, selectedPeriod;
	static DBHandler appHelper;
	public ProgressDialog progressDialog;
	static ArrayList filterItems;
	HashMap filterMap = new HashMap();
	HashMap tranMap = new HashMap();
	/**
	 * Bound to the same view as filterSpinner (R.id.OptionFilter), but static so the nested
	 * listener classes can read the chosen period. It is overwritten by each onCreate.
	 */
	static Spinner optionFilterSpinner;
	static LinearLayout firstLayout, secondLayout;
	static TextView fromDateLabel, uptoDateLabel;
	static EditText fromDateField, uptoDateField;
	static EditText remarksField, tranAmountField, uptoAmountField;
	/**
	 * The same view as tranTypeSpinner, kept static for SubmitClickListener.
	 */
	static Spinner tranTypeChoice;
	static ImageButton fromDateButton, uptoDateButton;
	static ContentValues contentValues = new ContentValues();
	/**
	 * Each language table has five entries, and every table must keep the same order, because the
	 * listeners read the spinner position, not the text. Position 0 is all, positions 1 to 3 are
	 * taken as a month count, and the last position (periodOptions.length - 1, here 4) is the
	 * custom range.
	 */
	static final String[] periodOptions =
		new String[] { "All", "Last One Month", "Last Two Months",
			"Last Three Months", "Custom" },
		periodOptionsHindi =
			new String[] { "सभी", "पिछले एक माह", "पिछले दो माह", 
				"पिछले तीन माह", "कस्टम"},
		periodOptionsKannada =
			new String[] { "ಎಲ್ಲಾ", "ಕಳೆದ ಒಂದು ತಿಂಗಳು", "ಕಳೆದ ಎರಡು ತಿಂಗಳು", 
				"ಕಳೆದ ಮೂರು ತಿಂಗಳು", "ಇಚ್ಛೆಯ"},
		periodOptionsTamil =
			new String[] { "அனைத்து", "கடந்த ஒரு மாதத்திற்கு", "கடந்த இரண்டு மாதம்", 
				"கடந்த மூன்று மாதம்", "விருப்ப"},
		periodOptionsTelugu =
			new String[] { "అన్ని", "గత నెల", "చివరి రెండు నెల", 
				"చివరి మూడు నెల", "కస్టమ్"},
		periodOptionsMarathi =
			new String[] { "सर्व", "गेल्या एक महिन्यात", "गेल्या दोन महिन्यात", 
				"गेल्या तीन महिन्यात", "सानुकूल"},
		periodOptionsMalayalam =
			new String[] { "ഓൾ", "ലാസ്റ്റ് ഓനെ മോന്ത്\u200c", "ലാസ്റ്റ് ടു  മോന്ത്\u200c", 
				"ലാസ്റ്റ് ത്രീ മോന്ത്\u200c", "ചുസ്റ്റൊം"},
		periodOptionsAssamese =
			new String[] { "সকলো", "অন্তিম এক মাহ", "অন্তিম দুই মাহ", 
				"অন্তিম তিনি মাহ", "অনুকূল"},
		periodOptionsBengali =
			new String[] { "সকল", "বিগত এক মাস", "বিগত দুই মাস", 
				"বিগত তিন মাস", "রীতি"},
		periodOptionsGujarati =
			new String[] { "બધા", "છેલ્લો એક મહિનો", "છેલ્લા બે મહિનાઓ", 
				"છેલ્લા ત્રણ મહિનાઓ", "કસ્ટમ"},
		periodOptionsOriya =
			new String[] { "ସମସ୍ତ", "ପୂର୍ବ ଏକ ମାସ", "ପୂର୍ବ ଦୁଇ ମାସ", 
				"ପୂର୍ବ ତିନି ମାସ", "କସ୍ଟମ୍\u200d"},
		periodOptionsPunjabi =
			new String[] { "ਸਾਰੇ", "ਪਿਛਲਾ ਇੱਕ ਮਹੀਨਾ ", "ਪਿਛਲੇ ਦੋ ਮਹੀਨੇ ", 
				"ਪਿਛਲੇ ਤਿੰਨ ਮਹੀਨੇ ", "ਕਸਟਮ "};
	/**
	 * Each table has three entries whose positions SubmitClickListener maps to B, D and C, so the
	 * order must match in every language.
	 */
	static final String[] tranTypeOptions = 
		new String[] { "Both", "Debit", "Credit" },
		tranTypeOptionsHindi = 
			new String[] {"दोनों","नामे","जमा"},
		tranTypeOptionsKannada = 
			new String[] {"ಎರಡೂ","ಡೆಬಿಟ್","ಕ್ರೆಡಿಟ್"},
		tranTypeOptionsTamil = 
			new String[] {"இரண்டு","டெபிட்","கடன்"},
		tranTypeOptionsTelugu = 
			new String[] {"రెండు","డెబిట్","క్రెడిట్"},
		tranTypeOptionsMarathi = 
			new String[] {"दोन्ही","डेबिट","क्रेडिट"},
		tranTypeOptionsMalayalam = 
			new String[] {"ബോത്ത്\u200c","ഡെബിറ്റ്","ക്രെഡിറ്റ്\u200c"},
		tranTypeOptionsAssamese = 
			new String[] {"\u09a6\u09c1\u09df\u09cb\u099f\u09be","ডেবিট","\u0995\u09cd\u09f0\u09c7\u09a1\u09bf\u099f"},
		tranTypeOptionsBengali = 
			new String[] {"\u0989\u09ad\u09df","ডেবিট","ক্রেডিট"},
		tranTypeOptionsGujarati = 
			new String[] {"બન્ને","ઉધાર","જમા"},
		tranTypeOptionsOriya = 
			new String[] {"\u0b09\u0b2d\u0b5f","ଡେବିଟ୍\u200d","କ୍ରେଡିଟ୍\u200d"},
		tranTypeOptionsPunjabi = 
			new String[] {"ਦੋਨਾਂ","ਡੇਬਿਟ","ਕ੍ਰੇਡਿਟ"};
	Typeface typeface;
	AccountInputHelper passbookAdapter;
	Button actionButton;
	static boolean isBusy = false;
	
	public static boolean debugMode =false;
	
	
	DatePickerDialog datePicker=null;
	/**
	 * Captured once, when the activity object is built, so every date picker opens on that day
	 * even if the screen stays open past midnight. The month is zero-based, as Calendar gives it.
	 */
	final Calendar todayCalendar = Calendar.getInstance();
    int currentYear = todayCalendar.get(Calendar.YEAR);
    int currentMonth = todayCalendar.get(Calendar.MONTH);
    int currentDay = todayCalendar.get(Calendar.DAY_OF_MONTH);
	
	// Switches the application resources to the locale of the selected language
	protected void applyLocale(){

		// Each branch sets both the JVM default locale and the application resources
		// configuration. Languages are matched case-insensitively, and any value not listed falls
		// to the en-US branch at the end.
		if(String.valueOf(ApplicationReference.language).equalsIgnoreCase("Hindi")){

			Locale locale = new Locale("hi", "IN");
			Locale.setDefault(locale);
			Configuration config = new Configuration();
			config.locale = locale;
			// Passing null display metrics keeps the current metrics and changes only the locale.
			this.getApplicationContext().getResources().updateConfiguration(config, null);
		}else if(String.valueOf(ApplicationReference.language).equalsIgnoreCase("Kannada")){

			Locale locale = new Locale("kn", "IN");
			Locale.setDefault(locale);
			Configuration config = new Configuration();
			config.locale = locale;
			this.getApplicationContext().getResources().updateConfiguration(config, null);
		}else if(String.valueOf(ApplicationReference.language).equalsIgnoreCase("Tamil")){

			Locale locale = new Locale("ta", "IN");
			Locale.setDefault(locale);
			Configuration config = new Configuration();
			config.locale = locale;
			this.getApplicationContext().getResources().updateConfiguration(config, null);
		}else if(String.valueOf(ApplicationReference.language).equalsIgnoreCase("Telugu")){

			Locale locale = new Locale("te", "IN");
			Locale.setDefault(locale);
			Configuration config = new Configuration();
			config.locale = locale;
			this.getApplicationContext().getResources().updateConfiguration(config, null);
		}else if(String.valueOf(ApplicationReference.language).equalsIgnoreCase("Marathi")){

			Locale locale = new Locale("mr", "IN");
			Locale.setDefault(locale);
			Configuration config = new Configuration();
			config.locale = locale;
			this.getApplicationContext().getResources().updateConfiguration(config, null);
		}else if(String.valueOf(ApplicationReference.language).equalsIgnoreCase("Assamese")){

			Locale locale = new Locale("as", "IN");
			Locale.setDefault(locale);
			Configuration config = new Configuration();
			config.locale = locale;
			this.getApplicationContext().getResources().updateConfiguration(config, null);
		}else if(String.valueOf(ApplicationReference.language).equalsIgnoreCase("Bengali")){

			Locale locale = new Locale("bn", "IN");
			Locale.setDefault(locale);
			Configuration config = new Configuration();
			config.locale = locale;
			this.getApplicationContext().getResources().updateConfiguration(config, null);
		}else if(String.valueOf(ApplicationReference.language).equalsIgnoreCase("Gujarati")){

			Locale locale = new Locale("gu", "IN");
			Locale.setDefault(locale);
			Configuration config = new Configuration();
			config.locale = locale;
			this.getApplicationContext().getResources().updateConfiguration(config, null);
		}else if(String.valueOf(ApplicationReference.language).equalsIgnoreCase("Oriya")){

			Locale locale = new Locale("or", "IN");
			Locale.setDefault(locale);
			Configuration config = new Configuration();
			config.locale = locale;
			this.getApplicationContext().getResources().updateConfiguration(config, null);
		}else if(String.valueOf(ApplicationReference.language).equalsIgnoreCase("Punjabi")){

			Locale locale = new Locale("pa", "IN");
			Locale.setDefault(locale);
			Configuration config = new Configuration();
			config.locale = locale;
			this.getApplicationContext().getResources().updateConfiguration(config, null);
		}else if(String.valueOf(ApplicationReference.language).equalsIgnoreCase("Malayalam")){

			Locale locale = new Locale("ml", "IN");
			Locale.setDefault(locale);
			Configuration config = new Configuration();
			config.locale = locale;
			this.getApplicationContext().getResources().updateConfiguration(config, null);
		}else{

			// This fallback covers every language value not matched above.
			Locale locale = new Locale("en", "US");
			Locale.setDefault(locale);
			Configuration config = new Configuration();
			config.locale = locale;
			this.getApplicationContext().getResources().updateConfiguration(config, null);

		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Any exception during setup is only printed, and the steps after it are skipped, so the
		// screen may show with some views unbound.
		try {
			super.onCreate(savedInstanceState);
			activity = this;
			appContext = activity.getApplicationContext();
			// Must run before setContentView so that the layout's strings resolve in the selected
			// locale.
			applyLocale();
			setContentView(R.layout.passbook_filter);
			appHelper = new DBHandler(appContext);
			filterSpinner = (Spinner) findViewById(R.id.OptionFilter);
			tranTypeSpinner = (Spinner) findViewById(R.id.txtTranType);
			// Both adapters choose among the per-language option tables. See FilterOptionAdapter
			// and TranTypeAdapter below.
			FilterOptionAdapter filterAdapter = new FilterOptionAdapter(this, this);
			TranTypeAdapter tranTypeAdapter = new TranTypeAdapter(this, this);
			filterSpinner.setAdapter(filterAdapter);
			tranTypeSpinner.setAdapter(tranTypeAdapter);
			// Wrapped separately so that a missing action bar does not abort the rest of the
			// setup.
			try{
				getSupportActionBar().hide();
			}catch(Exception e){

			}
			// firstLayout and secondLayout hold the custom date rows whose visibility
			// OptionSelectedListener toggles.
			optionFilterSpinner = (Spinner) findViewById(R.id.OptionFilter);
			//-- mini forms --
			firstLayout = (LinearLayout) findViewById(R.id.linear3);
            secondLayout = (LinearLayout) findViewById(R.id.linear4);
            
            fromDateLabel = (TextView) findViewById(R.id.TextView02);
            uptoDateLabel = (TextView) findViewById(R.id.TextView03);
            
            fromDateField = (EditText) findViewById(R.id.txtFromDate);
            uptoDateField = (EditText) findViewById(R.id.txtUptoDate);
	        
            fromDateButton = (ImageButton) findViewById(R.id.btnFromDate);
	        uptoDateButton = (ImageButton) findViewById(R.id.btnUptoDate);
	        
	        remarksField = (EditText) findViewById(R.id.editTextRemarks);
            tranAmountField = (EditText) findViewById(R.id.editTextTranAmount);
            uptoAmountField = (EditText) findViewById(R.id.editTextUptoAmount);
            
            tranTypeChoice = (Spinner)findViewById(R.id.txtTranType);
			//-- end mini forms --
			
			TextView curTextView = (TextView) findViewById(R.id.title);
			// These labels get the shared font below, as the title does.
			TextView fil1TextView = (TextView) findViewById(R.id.TextView01);
			TextView fil2TextView = (TextView) findViewById(R.id.TextView02);
			TextView fil3TextView = (TextView) findViewById(R.id.TextView03);
			TextView fil4TextView = (TextView) findViewById(R.id.TextView04);
			TextView fil5TextView = (TextView) findViewById(R.id.TextView05);
			TextView fil5bTextView = (TextView) findViewById(R.id.TextView05b);
			TextView fil6TextView = (TextView) findViewById(R.id.TextView06);
			TextView fil7TextView = (TextView) findViewById(R.id.TextView07);
			Button submitButton = (Button) findViewById(R.id.btnSubmit);

			// ApplicationReference.font1 is applied to each label and the submit button so that regional
			// scripts render with the chosen font. A null typeface leaves the system default in
			// place.
			curTextView.setTypeface(ApplicationReference.font1);
			fil1TextView.setTypeface(ApplicationReference.font1);
			fil2TextView.setTypeface(ApplicationReference.font1);
			fil3TextView.setTypeface(ApplicationReference.font1);
			fil4TextView.setTypeface(ApplicationReference.font1);
			fil5TextView.setTypeface(ApplicationReference.font1);
			fil5bTextView.setTypeface(ApplicationReference.font1);
			fil6TextView.setTypeface(ApplicationReference.font1);
			fil7TextView.setTypeface(ApplicationReference.font1);
			submitButton.setTypeface(ApplicationReference.font1);
			
			final ImageButton gobackBtn = (ImageButton)findViewById(R.id.gobackbtn);
			gobackBtn.setOnClickListener(new GoBackClickListener(this));

			// Both the date buttons and the date text fields open the picker, so tapping the field
			// works like its button.
			optionFilterSpinner.setOnItemSelectedListener(new OptionSelectedListener(this));
			fromDateButton.setOnClickListener(new FromDateButtonListener(this));
			uptoDateButton.setOnClickListener(new UptoDateButtonListener(this));
			
			fromDateField.setOnClickListener(new FromDateFieldListener(this));
	        uptoDateField.setOnClickListener(new UptoDateFieldListener(this));
	        ((Button) findViewById(R.id.btnSubmit)).setOnClickListener(new SubmitClickListener(this));
	        // Keeps the soft keyboard closed when the screen opens, since the date fields are
	        // filled by the picker.
	        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

		}catch(Exception e){
			System.out.println(e.getMessage());

		}

	}


	@Override
	protected void onResume() {
		// The screen closes only when all four session values are null or empty. A single
		// non-empty one keeps it open.
		super.onResume();
		// Close the screen when no session data is available
		if(
				(ApplicationReference.userName == null || ApplicationReference.userName.equalsIgnoreCase(""))
				&&
				(ApplicationReference.userId == null || ApplicationReference.userId.equalsIgnoreCase(""))
				&&
				(ApplicationReference.MOBILE_NUMBER == null || ApplicationReference.MOBILE_NUMBER.equalsIgnoreCase(""))
				&&
				(ApplicationReference.sessionToken == null || ApplicationReference.sessionToken.equalsIgnoreCase(""))
				){
			finish();
		}

	}

	/** Opens a date picker whose choice is written, as dd-MM-yyyy, into the given field. */
	void pickDate(final TextView field) {
		// DatePicker months are zero-based, hence month + 1. For example, day 5 with month index 2
		// is written as "05-03-" followed by the four-digit year. SubmitClickListener parses this
		// dd-MM-yyyy form back.
		datePicker = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
			public void onDateSet(DatePicker view, int year, int month, int day) {
				field.setText(String.format("%02d-%02d-%04d", day, month + 1, year));
			}
		}, currentYear, currentMonth, currentDay);
		datePicker.show();
	}

	/**
	 * Closes the screen without starting MBook, so no filter is applied.
	 */
	static class GoBackClickListener implements View.OnClickListener {
		private final PassbookFilter screen;

		GoBackClickListener(PassbookFilter screen) {
			this.screen = screen;
		}

		public void onClick(View v) {
			screen.finish();
		}
	}

	/** The from and upto dates are asked only for the custom period (the last option). */
	static class OptionSelectedListener implements AdapterView.OnItemSelectedListener {
		/**
		 * The screen argument is not kept, because this listener works only on the static layouts.
		 */
		OptionSelectedListener(PassbookFilter screen) {
		}

		public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
			// With five options, only position 4 shows the date rows. Positions 0 to 3 hide them,
			// so they take no space.
			int visibility = position == periodOptions.length - 1 ? View.VISIBLE : View.GONE;
			firstLayout.setVisibility(visibility);
			secondLayout.setVisibility(visibility);
		}

		/**
		 * Leaves the date rows as they are.
		 */
		public void onNothingSelected(AdapterView<?> parent) {
		}
	}

	static class FromDateButtonListener implements View.OnClickListener {
		private final PassbookFilter screen;

		FromDateButtonListener(PassbookFilter screen) {
			this.screen = screen;
		}

		public void onClick(View v) {
			// Writes into the static fromDateField bound in onCreate, not a field of the given
			// screen.
			screen.pickDate(fromDateField);
		}
	}

	static class UptoDateButtonListener implements View.OnClickListener {
		private final PassbookFilter screen;

		UptoDateButtonListener(PassbookFilter screen) {
			this.screen = screen;
		}

		public void onClick(View v) {
			screen.pickDate(uptoDateField);
		}
	}

	/** The date field opens the same picker as its button. */
	static class FromDateFieldListener extends FromDateButtonListener {
		/**
		 * Inherits onClick, so tapping the from-date field opens the from-date picker.
		 */
		FromDateFieldListener(PassbookFilter screen) {
			super(screen);
		}
	}

	/** The date field opens the same picker as its button. */
	static class UptoDateFieldListener extends UptoDateButtonListener {
		/**
		 * Inherits onClick, so tapping the upto-date field opens the upto-date picker.
		 */
		UptoDateFieldListener(PassbookFilter screen) {
			super(screen);
		}
	}

	/**
	 * Opens the passbook filtered: the period as yyyyMMdd dates (ALLFLG 1 for all), remarks, the
	 * transaction type (B, D or C) and the amount range; FILTERONLY 1 when only the period is set.
	 */
	static class SubmitClickListener implements View.OnClickListener {
		private final PassbookFilter screen;

		SubmitClickListener(PassbookFilter screen) {
			this.screen = screen;
		}

		public void onClick(View v) {
			// The position, not the shown text, decides the period, so it works the same in every
			// language.
			int period = optionFilterSpinner.getSelectedItemPosition();
			SimpleDateFormat yyyyMMdd = new SimpleDateFormat("yyyyMMdd");
			String fromDate = "", uptoDate = "";
			// For the custom option, both fields must parse as dd-MM-yyyy. An empty or malformed
			// field throws ParseException, shows the filter_dates message and returns without
			// starting MBook. SimpleDateFormat is lenient by default, so an out-of-range day rolls
			// into the next month instead of failing.
			if (period == periodOptions.length - 1) {
				try {
					SimpleDateFormat shown = new SimpleDateFormat("dd-MM-yyyy");
					fromDate = yyyyMMdd.format(shown.parse(fromDateField.getText().toString()));
					uptoDate = yyyyMMdd.format(shown.parse(uptoDateField.getText().toString()));
				} catch (ParseException e) {
					Toast.makeText(screen, R.string.filter_dates, Toast.LENGTH_LONG).show();
					return;
				}
			} else if (period > 0) {
				Calendar from = Calendar.getInstance();
				from.add(Calendar.MONTH, -period);
				fromDate = yyyyMMdd.format(from.getTime());
				uptoDate = yyyyMMdd.format(Calendar.getInstance().getTime());
			}
			// Position 0, 1 or 2 of the type spinner gives B, D or C.
			String tranType = new String[] { "B", "D", "C" }[tranTypeChoice.getSelectedItemPosition()];
			String remarks = remarksField.getText().toString().trim();
			String amount = tranAmountField.getText().toString().trim();
			String uptoAmount = uptoAmountField.getText().toString().trim();
			// True only when all three text fields are blank after trimming and the type is B,
			// which means only the period narrows the passbook.
			boolean periodOnly = remarks.equals("") && amount.equals("") && uptoAmount.equals("") && tranType.equals("B");

			// Every extra is a string, including the flags, which are "1" or "0".
			Intent intent = new Intent(screen, MBook.class);
			intent.putExtra("CALLEDFLG", "1");
			intent.putExtra("FIRSTSHARE", "1");
			intent.putExtra("FILTERFLG", "1");
			intent.putExtra("ALLFLG", period == 0 ? "1" : "0");
			intent.putExtra("FROMDATE", fromDate);
			intent.putExtra("UPTODATE", uptoDate);
			intent.putExtra("REMARKS", remarks);
			intent.putExtra("TRANTYPE", tranType);
			intent.putExtra("TRANAMOUNT", amount);
			intent.putExtra("UPTOTRANAMOUNT", uptoAmount);
			intent.putExtra("FILTERONLY", periodOnly ? "1" : "0");
			// If MBook is already in the task, the activities above it are cleared and that
			// instance receives this intent.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			screen.startActivity(intent);
			// Finishing removes the filter screen from the back stack once MBook is started.
			screen.finish();
		}
	}

	/**
	 * Passes the period tables in a fixed language order, with English first. The same order is
	 * used by TranTypeAdapter, and every table has five entries.
	 */
	static class FilterOptionAdapter extends LanguageOptionAdapter {
		FilterOptionAdapter(Context context, PassbookFilter screen) {
			super(context, new String[][] { periodOptions, periodOptionsHindi, periodOptionsKannada, periodOptionsTamil,
					periodOptionsTelugu, periodOptionsMarathi, periodOptionsMalayalam, periodOptionsAssamese,
					periodOptionsBengali, periodOptionsGujarati, periodOptionsOriya, periodOptionsPunjabi });
		}
	}

	/**
	 * Passes the transaction type tables in the same language order as FilterOptionAdapter, with
	 * three entries each.
	 */
	static class TranTypeAdapter extends LanguageOptionAdapter {
		TranTypeAdapter(Context context, PassbookFilter screen) {
			super(context, new String[][] { tranTypeOptions, tranTypeOptionsHindi, tranTypeOptionsKannada,
					tranTypeOptionsTamil, tranTypeOptionsTelugu, tranTypeOptionsMarathi, tranTypeOptionsMalayalam,
					tranTypeOptionsAssamese, tranTypeOptionsBengali, tranTypeOptionsGujarati, tranTypeOptionsOriya,
					tranTypeOptionsPunjabi });
		}
	}
}
