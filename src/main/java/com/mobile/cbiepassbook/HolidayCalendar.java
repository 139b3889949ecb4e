/*
 * Shows a month calendar of holidays for a chosen state, read from the local HOLIDAY table.
 * onCreate loads the weekday headers and the distinct state names. It then either opens the state
 * chooser at once or, when no states are found, asks the user to sync and closes the screen.
 * Confirming a state, or stepping months with the arrow buttons, builds a new DayGridAdapter whose
 * constructor lays out the month's cells and refills the shared holidayRows list. A
 * HolidayCalendarAdapter is then bound to that list and the list height is recomputed. The shown
 * month (counted from 1) and year live in the month and year fields.
 */
package com.mobile.cbiepassbook;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.mobile.cbiepassbook.common.CommonActivity;
import com.mobile.cbiepassbook.common.DateTimeUtil;
import com.mobile.cbiepassbook.db.DBHandler;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.simple.JSONObject;

/**
 * Displays the holiday calendar with state-wise holidays.
 */


@TargetApi(Build.VERSION_CODES.CUPCAKE)
public class HolidayCalendar extends CommonActivity implements OnClickListener {
	/**
	 * Application context set in onCreate; setLocale and showInternetDialog read it, so both must
	 * run after that assignment.
	 */
	public Context appContext;
    public Activity activity;
    /**
     * Rows from the distinct-state query in loadStates, each a ContentValues with a STATE_NAME
     * key; static, so every instance of this screen shares it.
     */
    public static ArrayList states;
    /**
     * Only used as the loop temporary in loadStates, holding the last state row read.
     */
    public static ContentValues stateRow = new ContentValues(); 
	/**
	 * Number of states found by loadStates; onCreate checks it for zero to choose between the sync
	 * dialog and the state chooser.
	 */
	public static int stateCount = 0;
	/**
	 * Weekday header rows built by loadWeekdays: seven maps with a DAY key, Sunday first to match
	 * the Sunday-first cell layout of DayGridAdapter.printMonth.
	 */
	public static ArrayList weekdays = new ArrayList();
	/**
	 * Title text for the shown month, rebuilt in onCreate and in updateCalendar.
	 */
	public static String monthLabel = "";
	public static TextView monthTitle;
	public static DBHandler dbHelper;
	
	/**
	 * Source of the month title; updateCalendar moves it to the first day of the shown month
	 * before formatting.
	 */
	public Calendar calendar;
	/**
	 * Shown month in the range 1 to 12, with its year below; onClick steps them, and
	 * getMonth/getYear expose them to the day grid and to loadHolidays.
	 */
	public int month;
    public int year;

    public final SimpleDateFormat dateFormat = new SimpleDateFormat();

    /**
     * Panel holding the holiday list, made visible once a state is confirmed.
     */
    public LinearLayout holidayPanel;
    public GridView weekdayGrid;
    public GridView dayGrid;
    public ImageView prevButton;
    public ImageView nextButton;
    
	public Button stateButton;
	
	//Code to build Header
	public ImageView backButton, homeButton, helpButton;
	public Activity currentActivity;

	
	/**
	 * Both adapters are replaced on each state confirmation, and dayAdapter also on each month
	 * change.
	 */
	public WeekdayAdapter weekdayAdapter;
	public DayGridAdapter dayAdapter;
	 
	public HashMap extraMap = new HashMap();
	
	public HashMap stateMap = new HashMap();
	public ListView holidayList;
	
	/**
	 * Holiday list rows: a HEADER map followed by one NAME map per holiday. HolidayCalendarAdapter
	 * is given this same list, so its content is whatever the latest DayGridAdapter loaded.
	 */
	public ArrayList holidayRows = new ArrayList();
	public HolidayCalendarAdapter holidayAdapter;
	 
	/**
	 * Sets the list's height to fit every row. Each row is built through the adapter and measured
	 * with an unspecified size (measure(0, 0)); the heights are summed and 66 pixels are added per
	 * gap between rows. For three rows of 40 pixels the height becomes 120 + 2 * 66 = 252. Returns
	 * unchanged when the list has no adapter.
	 */
	public static void fitListHeight(ListView listView) {
	    Adapter listAdapter = listView.getAdapter();
	    if (listAdapter == null) {
		// pre-condition
		return;
	    }
	    
	    int totalHeight = 0;
	    View listItem;
	    for (int i = 0; i < listAdapter.getCount(); i++) {
		listItem = listAdapter.getView(i, null, listView);
		listItem.measure(0, 0);
		totalHeight += listItem.getMeasuredHeight();
	    }
	    
	    ViewGroup.LayoutParams params = listView.getLayoutParams();
	    params.height = totalHeight + (listAdapter.getCount() - 1) * 66;
	    listView.setLayoutParams(params);
	}
 
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.activity = this;
        currentActivity = this;
        appContext = getApplicationContext();
        // The layout must be set before any findViewById call below.
        setContentView(R.layout.holiday_calendar);
        
	    // Static helper shared by loadStates and loadHolidays; each query opens it for reading and
	    // closes it right after.
	    dbHelper = new DBHandler(appContext);
	    
	    //Button Handles
	    backButton = (ImageView) findViewById(R.id.back_Button);
		// Finishes this screen; the catch calls finish again if the first call throws.
		backButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				try {				
					HolidayCalendar.this.finish();
				}catch (Exception e) {
					HolidayCalendar.this.finish();
				}				
			}
		});
		
		homeButton = (ImageView) findViewById(R.id.home_button);
		// Returns to the home activity; FLAG_ACTIVITY_CLEAR_TOP removes activities above an
		// existing home instance, and this screen is finished as well.
		homeButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getApplicationContext(), EbookHomeActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				HolidayCalendar.this.finish();
			}
		});
		
		helpButton = (ImageView) findViewById(R.id.help_Button);
		helpButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showMessage(getResources().getString(R.string.help_text4));	
			}
		});
    
	    // Must run before the Calendar is created below, which takes Locale.getDefault() and so
	    // gets the English locale set here.
	    setLocale();
		
		//get month and year...
		calendar = Calendar.getInstance(Locale.getDefault());
        // Calendar.MONTH is 0-based, so 1 is added to match the 1-to-12 range used throughout this
        // class.
        month = calendar.get(Calendar.MONTH) + 1;
        year = calendar.get(Calendar.YEAR);
		
	    //State Button
	     stateButton = (Button) findViewById(R.id.bt_holstate);
	     // Placeholder text until a state is confirmed in the chooser.
	     stateButton.setText("Select: State"); 
	     
	     prevButton = (ImageView) findViewById(R.id.previous_month);
	     prevButton.setOnClickListener(this);

	     monthTitle = (TextView) findViewById(R.id.tv1);

	     // Formats as full month name and year; the replacements below turn any M01 to M12 token
	     // left in that text into the English month name.
	     monthLabel = DateFormat.format("MMMM yyyy", calendar.getTime()).toString();
	     
	     monthLabel = monthLabel.replace("M01", "January");
	     monthLabel = monthLabel.replace("M02", "February");
	     monthLabel = monthLabel.replace("M03", "March");
	     monthLabel = monthLabel.replace("M04", "April");
	     monthLabel = monthLabel.replace("M05", "May");
	     monthLabel = monthLabel.replace("M06", "June");
	     monthLabel = monthLabel.replace("M07", "July");
	     monthLabel = monthLabel.replace("M08", "August");
	     monthLabel = monthLabel.replace("M09", "September");
	     monthLabel = monthLabel.replace("M10", "October");
	     monthLabel = monthLabel.replace("M11", "November");
	     monthLabel = monthLabel.replace("M12", "December");
	     
	     monthTitle.setText(monthLabel);
        
	     nextButton = (ImageView) findViewById(R.id.next_month);
	     nextButton.setOnClickListener(this);

	     weekdayGrid = (GridView) findViewById(R.id.gridview_week_days);
	     
		 dayGrid = (GridView) findViewById(R.id.gridview_days);
	      
		 holidayPanel = (LinearLayout) findViewById(R.id.ll_holiday_panePortrait);
		 holidayList = (ListView) findViewById(R.id.list_holiday);
		 
		//load the weekday headers...
		loadWeekdays();

		//load states...	
		loadStates();  
	
		// loadStates must run before this check and before performClick, since it sets stateCount
		// and installs the state button's listener; performClick opens the chooser straight away.
		if(stateCount == 0) {
		  // With an empty state list the user is asked to sync, and the dialog's OK closes the
		  // screen.
		  activity.runOnUiThread(new Runnable() {
			public void run() {                				
				showInternetDialog();
			}
		  });
		}
		else {
		 	//state dialog box options button click...
		     stateButton.performClick();
		}  
    }

	
    @Override
	public void onDestroy() {
		super.onDestroy();
	}


	/**
	 * Reads the distinct state names from HOLIDAY in name order, keeps their trimmed text in
	 * stateNames and sets stateCount, then installs the state button's listener. The listener
	 * opens a non-cancelable single-choice dialog. On OK it stores the choice, shows the holiday
	 * panel and rebuilds the weekday grid, the day grid for the shown month and the holiday list.
	 */
	@SuppressWarnings("unchecked")
	public final void loadStates() 
	{
			// The connection is closed right after the select; the rows stay in states.
			dbHelper.openToRead();
			// state details				
			states = dbHelper.executeSelect( "SELECT DISTINCT(STATE_NAME) STATE_NAME FROM HOLIDAY ORDER BY STATE_NAME");				
			dbHelper.close();	
			
			 extraMap.clear();
			 
			 // Captured by the click listener below, so the chooser keeps showing the names read
			 // at this call.
			 final CharSequence[] stateNames = new CharSequence[states.size()];
			 stateCount = states.size();
			 
			 for (int i = 0; i < states.size(); i++) {
				 stateRow  = (ContentValues) states.get(i);
				 
				 stateNames[i] = stateRow.getAsString("STATE_NAME").trim().toString();
			 }
			 
			 //state dialog box options button click...
		     stateButton.setOnClickListener(new OnClickListener() 
		     {  	
		    	 @Override
		    		public void onClick(View v) 
		    		{  	
	    		
	    		 // Preselects the saved state. The loop compares it, trimmed and ignoring case,
	    		 // with each name, and a later match replaces an earlier one. With no match the
	    		 // first name is checked, so a row is checked when the dialog opens.
	    		 int firstChecked = -1;
	    	     //preselect the state chosen earlier...
	 		     for(int x=0;x<stateCount;x++) {
	 	    			 if(ApplicationReference._selectedState.trim().equalsIgnoreCase(stateNames[x].toString())) {
	 	    				 firstChecked = x;	        		
	 	    			 }        			    				 
	 	    	 }
	    	     
	    	     if(firstChecked == -1)
	    	    	 firstChecked = 0;
	    		    	                     	    
	    	   	 
	    	   	 // builder code
	    	     new AlertDialog.Builder(activity)
	    		   .setCancelable(false)
	    		   .setSingleChoiceItems(stateNames, firstChecked, null)
	    		   .setTitle(R.string.select_value)
	    		   .setPositiveButton(getResources().getString(R.string.ok_button), new DialogInterface.OnClickListener() {
	    		       @Override
	    		       public void onClick(DialogInterface dialog, int which) {
	    		    	   
	    		    	   // The dialog was built with a null item listener, so the choice is read
	    		    	   // from the dialog's ListView when OK is pressed.
	    		    	   ListView lw = ((AlertDialog)dialog).getListView();		    	            		     
	    		    	   // Stored before the day adapter is built below, because loadHolidays
	    		    	   // reads this value to filter the holidays.
	    		    	   ApplicationReference._selectedState = stateNames[lw.getCheckedItemPosition()].toString();	    		    	   
	    		    	   stateButton.setText(stateNames[lw.getCheckedItemPosition()]);	    		    	   
	    		    	   							
	    		    	   holidayPanel.setVisibility(View.VISIBLE);
	    		    	   
	    					   // The cleared holidayRows is refilled by the DayGridAdapter
	    					   // constructor below, so HolidayCalendarAdapter has to be created after
	    					   // it.
	    					   holidayRows.clear();
	    		    	        //build week day grid..
	    		    	        weekdayAdapter = new WeekdayAdapter(activity, getWeekdays(),getApplicationContext());
	    		    	    	//reflect the changes..
	    			    	    weekdayAdapter.notifyDataSetChanged();
	    			    	    // getWeekdayAdapter returns the adapter assigned just above.
	    			    	    weekdayGrid.setAdapter(getWeekdayAdapter(HolidayCalendar.this));
	    					    
	    					    //refresh the day grid...
	    			    	    // Initialize the grid adapter..
	    		    	        dayAdapter = new DayGridAdapter(getApplicationContext(),R.id.day_button,getMonth(HolidayCalendar.this),getYear(HolidayCalendar.this));
	    		    	        //reflect the changes..
	    		    	        dayAdapter.notifyDataSetChanged();
	    		    	        dayGrid.setAdapter(getDayAdapter(HolidayCalendar.this));
	    		    	        
	    		    	        holidayAdapter = new HolidayCalendarAdapter(activity,holidayRows,getApplicationContext());
    							holidayList.setTag(1);
    							holidayList.setItemsCanFocus(false);   							
    							holidayList.setAdapter(holidayAdapter);	
    			    	        // Fitted after setAdapter, since fitListHeight measures rows
    			    	        // through the list's adapter.
    			    	        fitListHeight(holidayList);
    			    	        // The list is only made visible when there are rows; it is not
    			    	        // hidden again here when a later choice yields none.
    			    	        if(holidayRows.size() > 0)	
    			    	        		holidayList.setVisibility(View.VISIBLE);
	    		       }
	    		     })
	    		   .show();
		     }
	     
		 });	    			
	}

	 /**
	  * Clears and refills the static weekdays list with seven maps, Sun to Sat, each holding its
	  * label under DAY; WeekdayAdapter reads that key and colours Sun red.
	  */
	 public final void loadWeekdays() {
     weekdays.clear();
    
     HashMap weekMap = new HashMap();
     
     weekMap.clear();
     weekMap.put("DAY","Sun");
     weekdays.add(weekMap);
     
     weekMap = new HashMap();
     weekMap.clear();
     weekMap.put("DAY","Mon");
     weekdays.add(weekMap);

     weekMap = new HashMap();
     weekMap.clear();
     weekMap.put("DAY","Tue");
     weekdays.add(weekMap);

     weekMap = new HashMap();
     weekMap.clear();
     weekMap.put("DAY","Wed");
     weekdays.add(weekMap);

     weekMap = new HashMap();
     weekMap.clear();
     weekMap.put("DAY","Thu");
     weekdays.add(weekMap);

     weekMap = new HashMap();
     weekMap.clear();
     weekMap.put("DAY","Fri");
     weekdays.add(weekMap);

     weekMap = new HashMap();
     weekMap.clear();
     weekMap.put("DAY","Sat");
     weekdays.add(weekMap);

 	}
   
    /**
     * Steps the shown month back or forward, wrapping across the year: going back from 1 gives 12
     * of the previous year, and going forward from 12 gives 1 of the next year. updateCalendar
     * then rebuilds the grid, title and holiday list.
     */
    @Override
 		public void onClick(View v) {
 	    if (v == prevButton) {   	
            if (month <= 1) {
                month = 12;
                year--;
            } else {
                month--;
            }
      updateCalendar(month,year);
       }

      if (v == nextButton) {  
          if (month > 11) {
              month = 1;
              year++;
          } else {
              month++;
          }
    updateCalendar(month,year);
     }
 }

    /**
     * Rebuilds the view for the given month (1 to 12) and year. The DayGridAdapter is created
     * first because its constructor refills holidayRows, which the HolidayCalendarAdapter below
     * then wraps. Holidays follow the state stored in ApplicationReference._selectedState.
     */
    public final void updateCalendar(int month,int year) {
    	  // Initialize the grid adapter..
        dayAdapter = new DayGridAdapter(getApplicationContext(),R.id.day_button,month,year);

        // Move the calendar to the shown month
        calendar.set(year, month - 1, 1);
    	 
    	
        // Calendar months are 0-based, hence month - 1 in the set above; the day is fixed to 1
        // because only month and year are shown.
        monthLabel = DateFormat.format("MMMM yyyy", calendar.getTime()).toString();
        
        monthLabel = monthLabel.replace("M01", "January");
        monthLabel = monthLabel.replace("M02", "February");
        monthLabel = monthLabel.replace("M03", "March");
        monthLabel = monthLabel.replace("M04", "April");
        monthLabel = monthLabel.replace("M05", "May");
        monthLabel = monthLabel.replace("M06", "June");
        monthLabel = monthLabel.replace("M07", "July");
        monthLabel = monthLabel.replace("M08", "August");
        monthLabel = monthLabel.replace("M09", "September");
        monthLabel = monthLabel.replace("M10", "October");
        monthLabel = monthLabel.replace("M11", "November");
        monthLabel = monthLabel.replace("M12", "December");
        
        monthTitle.setText(monthLabel);
        
    	//reflect the changes..
        dayAdapter.notifyDataSetChanged();
        dayGrid.setAdapter(dayAdapter);
        
		 // holidayRows is not cleared here; loadHolidays, run by the adapter's constructor above,
		 // clears it itself.
		 holidayAdapter = new HolidayCalendarAdapter(activity,holidayRows,getApplicationContext());
			holidayList.setTag(1);
			holidayList.setItemsCanFocus(false);   							
			holidayList.setAdapter(holidayAdapter);	
	        fitListHeight(holidayList);
	        if(holidayRows.size() > 0)	
	        		holidayList.setVisibility(View.VISIBLE);
   }
   
	/**
	 * Adapter for the weekday header grid: one cell per map in the given list, showing its DAY
	 * text. getView inflates a new cell on every call instead of reusing convertView, and getItem
	 * returns the position rather than the map.
	 */
	public class WeekdayAdapter extends BaseAdapter{
		public Context context;
		public Activity activity;
		
	 	public ArrayList weekdays;
		
	 	public WeekdayAdapter(Activity activity,ArrayList weekdays,Context ctx) {
			context = ctx;
			this.activity = activity;
		 	this.weekdays = weekdays;
	 	}
	 	
		@Override
		public int getCount() {
			return weekdays.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			new HashMap();
 			 
			 LayoutInflater mInflater = (LayoutInflater) activity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);			 
			 View listItem = new View(context);		
			 
			//To layout individual list items...
			 HashMap itemMap = (HashMap) weekdays.get(position);
			 listItem = mInflater.inflate(R.layout.week_day_grid, null);
			 
			 //take the controls, to write data...
			 TextView dayCount = (TextView) listItem.findViewById(R.id.day_count);
			 Button weekDay = (Button) listItem.findViewById(R.id.day_button);
			 weekDay.setText((String) itemMap.get("DAY"));			 
			
			 // Sunday's header is red; it heads the first column, as the day grid also starts on
			 // Sunday.
			 if(((String) itemMap.get("DAY")).equalsIgnoreCase("Sun")) {
				 weekDay.setTextColor(getResources().getColor(R.color.red));
			 }
			 else {
				 weekDay.setTextColor(getResources().getColor(R.color.black));
			 }
			return listItem;
		}
  }
   
	/**
	 * Adapter for the month's day cells. The constructor fills dayString with one entry per cell
	 * in the form day-COLOUR-MonthName-year. GREY marks days of the neighbouring months and WHITE
	 * days of the shown month. It also loads that month's holidays into holidayDays and the
	 * activity's holidayRows. getView splits each entry back into its parts to label and colour
	 * the cell.
	 */
	public class DayGridAdapter extends BaseAdapter implements OnClickListener{

    // Days in Current Month
    public int daysInMonth;
    /**
     * currentDay and firstWeekday are taken from today's date in the constructor, not from the
     * shown month.
     */
    public int currentDay;
    public int firstWeekday;

    public Button dayButton;
	public TextView holidayCount;
	public ArrayList monthHolidays;

    public final String[] weekdays = new String[]{"Sun", "Mon", "Tue",
            "Wed", "Thu", "Fri", "Sat"};
 
    public final String[] months = {"January", "February", "March",
            "April", "May", "June", "July", "August", "September",
            "October", "November", "December"};

    /**
     * Days per month indexed from 0; February's 28 is raised to 29 in printMonth for leap years.
     */
    public final int[] daysOfMonth = {31, 28, 31, 30, 31, 30, 31,
            31, 30, 31, 30, 31};

    public final SimpleDateFormat displayDateFormat = new SimpleDateFormat("dd-MMM-yyyy");
	public ContentValues holidayRow = new ContentValues();	

    public final Context context;
    /**
     * Cell strings for the grid, filled by printMonth in display order.
     */
    public final List dayString;
    /**
     * Day parts of the shown month's holiday dates as two-digit text such as "05", filled by
     * loadHolidays; getView compares them numerically with cell labels.
     */
    public final List holidayDays;
 
    /**
     * Built by setCountMap; getView shows an entry in a cell's day_count label when the cell's day
     * text is a key.
     */
    public final HashMap countMap;
    
   
    /**
     * printMonth both lays out the cells and calls loadHolidays, so after construction the grid
     * data and the activity's holidayRows describe the given month.
     */
    public DayGridAdapter(Context context, int textViewResourceId,int month, int year) {
        super();
        this.context = context;
        this.dayString = new ArrayList();
        this.holidayDays = new ArrayList();
        
        Calendar calendar = Calendar.getInstance();
        setCurrentDay(calendar.get(Calendar.DAY_OF_MONTH));
        setFirstWeekday(calendar.get(Calendar.DAY_OF_WEEK));  

        // Print Month
        printMonth(month, year);

        //Init Count Map
        countMap = setCountMap(year, month);
        
    }
    
    //Init Count Map
    public final HashMap setCountMap(int year, int month) {
    	 // Returns a new, empty map.
    	 HashMap countMap = new HashMap();  
    	 return countMap;
    }
   
    /**
     * Queries one month's holidays and fills holidayDays and holidayRows. HOL_DATE is read as text
     * with the year at positions 1-4, the month at 5-6 and the day at 7-8. A month of "00" makes
     * both filters use the activity's shown month and year. When a state is stored, rows are
     * limited to HOL_GLOBAL = '1' or that state's name. Any exception is shown in an alert box,
     * and rows added before it stay in the lists.
     */
    public void loadHolidays(String year,String month) {
    	try {
    		 // holidayRows is the activity's list that is handed to HolidayCalendarAdapter. It is
    		 // cleared here so each new day adapter replaces the previous month's entries instead
    		 // of appending to them.
    		 holidayRows.clear();

   	         String stateName = ApplicationReference._selectedState;
   	         String query = "SELECT  substr(HOL_DATE,7,2) DAY,HOL_DATE,HOL_SL,HOL_DESCN FROM HOLIDAY WHERE 1=1 "; 
	   		  	     		  
	   		  // Year filter. The month filter below is a separate statement, applied whenever
	   		  // month is non-empty, whatever the year test gave.
	   		  if(year != null && !year.trim().equalsIgnoreCase("")) 
		    	   query =     "SELECT  substr(HOL_DATE,7,2) DAY,HOL_DATE,HOL_SL,HOL_DESCN FROM HOLIDAY WHERE 1=1 " +
		    			   			" AND substr(HOL_DATE,1,4) = '"+ (month.equalsIgnoreCase("00") ? String.valueOf(getYear(HolidayCalendar.this)) : year)  + "'";
		       
		       if(month != null && !month.trim().equalsIgnoreCase("")) {
		    	   if(month.equalsIgnoreCase("00")) {
		    		   // Pads single-digit months to two characters, e.g. 3 becomes "03", to match
		    		   // the two-character substring of HOL_DATE.
		    		   if(getMonth(HolidayCalendar.this) < 10)
		    			      month = String.valueOf("0"+getMonth(HolidayCalendar.this));
		    		   else
		    			      month = String.valueOf(getMonth(HolidayCalendar.this));
		    	   }
		    	     	   
		    	   query = query + " AND substr(HOL_DATE,5,2) = '" + month  + "'";
		       } 
		       
		       // Single quotes in the state name are doubled so the name stays inside its SQL
		       // string literal.
		       if(stateName != null && !stateName.trim().equalsIgnoreCase("") )	       
			       query = query + " AND ( HOL_GLOBAL = '1' OR STATE_NAME = '"+ stateName.replace("'", "''") + "') ";
		       
		       query = query + " ORDER BY HOL_DATE";
		       
		    dbHelper.openToRead();
			// Holiday details				
			monthHolidays = dbHelper.executeSelect(query);
			dbHelper.close();
			
			holidayRow.clear();
		
			 // The header row is added only before the first holiday, so an empty result leaves
			 // holidayRows empty.
			 for(int k=0;k< monthHolidays.size();k++) { 
					 holidayRow = (ContentValues) monthHolidays.get(k);
					 holidayDays.add(holidayRow.get("DAY").toString());
					
					 if(k == 0) {
						  HashMap idMap = new HashMap();
				    		idMap.put("KEY","HEADER");
				    		idMap.put("NAME","Holiday Details");
				    		
				    		holidayRows.add(idMap);
					 }
					 
					 // Each list row shows the display-form date followed by the description in
					 // brackets.
					 String formatDate = DateTimeUtil.getDateDisplayForm(holidayRow.get("HOL_DATE").toString()).toString();
					 
					 HashMap idMap = new HashMap();
			   		 idMap.put("NAME", formatDate + " (" + holidayRow.get("HOL_DESCN").toString() + " )");
			   		 holidayRows.add(idMap);
					 
					 holidayRow.get("HOL_DATE").toString();
			 }
		
    	}catch(Exception e) {
    		showAlertBox(e.getLocalizedMessage());
    	}
   }
    
    @Override
    public int getCount() {
        return dayString.size();
    }

    @Override
    public String getItem(int position) {
        return (String) dayString.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Both lookups take a 0-based month index; an index of 12 or more, or a negative one, throws
     * ArrayIndexOutOfBoundsException.
     */
    public final String getMonthName(int month) {
    	  return months[month];
    }
    
    public final int getMonthDays(int month) {
  	  return daysOfMonth[month];
    }
    
    // Prints Current Month
    public final void printMonth(int mon, int year) {
        // Lays out a Sunday-first grid for month mon (1 to 12). Grey trailing days of the previous
        // month fill the cells before the 1st, then the month's days follow in white, then grey
        // days of the next month numbered from 1. Finally the month's holidays are loaded.
        String currentMonthName = getMonthName(mon-1);
        daysInMonth = getMonthDays(mon-1);
        int currentMonth = mon - 1;
        int previousMonth;
        int previousMonthDays;
        int previousYear;
        int nextMonth;
        int nextYear;
     				 		  
         // Gives the weekday of the 1st and serves the leap-year test.
         GregorianCalendar gCal = new GregorianCalendar(year, mon-1, 1);
 		
		  // Previous and next month around the current one
         	if(currentMonth == 11) {
         		 // December and January are special-cased so the neighbouring indexes wrap: 10 and
         		 // 0 for December, 11 and 1 for January. For other months nextMonth = mon is
         		 // already the next month's 0-based index, e.g. mon 5 (May) gives 5 (June).
         		 // December's nextYear is year + 1.
         		 previousMonth = currentMonth - 1;
         		 previousMonthDays = getMonthDays(previousMonth);
                 nextMonth = 0;
                 nextYear = year + 1;
                 previousYear = year;
             } else if(currentMonth == 0) {
                 previousMonth = 11;
                 previousYear = year - 1;
                 nextYear = year;
                 nextMonth = 1;
                 previousMonthDays = getMonthDays(previousMonth);
             } else {
                 previousMonth = currentMonth - 1;
                 previousMonthDays = getMonthDays(previousMonth);
                 nextMonth = mon;            
                 previousYear = year;
                 nextYear = year;
             }
             
         // DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday), so start_day - 1 grey cells precede
         // the 1st.
         int start_day=gCal.get(Calendar.DAY_OF_WEEK);

         int frmt_daysInMonth   = previousMonthDays;
         int frmt_previousMonth = previousMonth;

         // In a leap year February gets 29 days, and for March the grey lead-in uses 29 as the
         // previous month's length.
         if (gCal.isLeapYear(gCal.get(Calendar.YEAR))) {
             
             if (mon == 2) {                     
                 ++daysInMonth;                     
             } else if(mon == 3){
             	++frmt_daysInMonth;
             }
         }                          
         
             // The first grey day is the previous month's length - start_day + 2. A month starting
             // on Wednesday (start_day 4) after a 30-day month gets 28, 29 and 30.
             int tmpCnt = 0;
             for (int i = 0; i < start_day-1; i++) {
                 
            	 if (tmpCnt == 0) {
                     tmpCnt = (frmt_daysInMonth-start_day)+2;
                  }
            	 
                 dayString.add( String.valueOf(tmpCnt++)+"-GREY"
                		 				+"-"+getMonthName(frmt_previousMonth)+"-"+previousYear );
             }
             
             //Days in Of Current Month
             for (int i = 0; i < daysInMonth; i++) {
                 dayString.add(String.valueOf(i+1) + "-WHITE"+ "-" + getMonthName(currentMonth) + "-" + year);
             }
             
             //Remaining Days
             for(int i=0;i<(dayString.size()%7) ;i++ ){
                 // Cells after the month carry the next month's name and year, numbered from 1.
                 dayString.add( String.valueOf(i+1)+"-GREY"+"-"+
                 				getMonthName(nextMonth)+"-"+nextYear);
             }	
 
             // nextMonth equals the current month's number; "00" (December) makes loadHolidays use the shown month and year
             loadHolidays(String.valueOf(nextYear), nextMonth < 10 ? "0"+String.valueOf(nextMonth):String.valueOf(nextMonth));   
                      
    }
  
    /**
     * Reuses convertView when given, else inflates day_grid_row. The cell string is split on '-'
     * into day, colour tag, month name and year. The button shows the day and is tagged with day,
     * month name and year joined by '-'. GREY cells are grey, and WHITE cells are white unless
     * highlighted as holidays.
     */
    @Override    
public View getView(int position, View convertView,ViewGroup parent) {
        View row = convertView;

        if(row == null) {
            final LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            row = inflater.inflate(R.layout.day_grid_row, parent, false);
        }

        // Get a day grid
        dayButton = (Button) row.findViewById(R.id.day_button);
        dayButton.setOnClickListener(this);

         // Get a day info
        String[] cellParts = ((String) dayString.get(position)).split("-");
        String gridValue = cellParts[0];
        String month = cellParts[2];
        String year = cellParts[3];
        
        if(!countMap.isEmpty() && countMap != null) {
        	if(countMap.containsKey(gridValue)) {
        		holidayCount = (TextView) row.findViewById(R.id.day_count);
        		Integer c = (Integer) countMap.get(gridValue);
      		    holidayCount.setText(c.toString());
        	}
        } 
        	
        dayButton.setText(gridValue);
        dayButton.setTag(gridValue+"-"+month+"-"+year);
        
        //Text colour by day type, holidays highlighted
        
        if(cellParts[1].equals("GREY")){
        	dayButton.setTextColor( getResources().getColor(R.color.gray));
        }
        if(cellParts[1].equals("WHITE")){
        	dayButton.setTextColor(getResources().getColor(R.color.white));
        		for(int i=0;i< holidayDays.size();i++) {
    				// Holiday days are stored as two-digit text such as "05", so each is parsed to
    				// int before comparing with an unpadded label like "5". Only WHITE cells are
    				// checked, so grey days of neighbouring months are never highlighted.
    				if(gridValue.equalsIgnoreCase(String.valueOf(Integer.parseInt((String) holidayDays.get(i))))) {
    					dayButton.setTextColor(getResources().getColor(R.color.yellow));
    					dayButton.setBackgroundColor(getResources().getColor(R.color.red));
    				}
    			}
        }
        return row;
  }

    public void setFirstWeekday(int firstWeekday) {
        this.firstWeekday = firstWeekday;        
    }

    public final void setCurrentDay(int currentDay) {
        this.currentDay = currentDay;
    }

    @Override
        public void onClick(View view) {
    }
}

	/**
	 * Static accessors that read or set fields of the given page; the setters return the value
	 * they store.
	 */
	public static GridView getWeekdayGrid(HolidayCalendar page) {
		return page.weekdayGrid;
	}

	public static HolidayCalendar.WeekdayAdapter getWeekdayAdapter(HolidayCalendar page) {
		return page.weekdayAdapter;
	}

	public static HolidayCalendar.WeekdayAdapter setWeekdayAdapter(HolidayCalendar page,HolidayCalendar.WeekdayAdapter weekDayAdapter) 	{
		page.weekdayAdapter = weekDayAdapter;
		return page.weekdayAdapter;
	}

	public static ArrayList getWeekdays() {
		return weekdays;
	}

	public static Button getStateButton(HolidayCalendar page) {
		return page.stateButton;
	}

	public static HolidayCalendar.DayGridAdapter getDayAdapter(HolidayCalendar page) {
		return page.dayAdapter;
	}

	public static HolidayCalendar.DayGridAdapter setDayAdapter(HolidayCalendar page,HolidayCalendar.DayGridAdapter dayAdapter) {
		page.dayAdapter = dayAdapter;
		return page.dayAdapter;
	}

	public static int getMonth(HolidayCalendar page) {
		return page.month;
	}

	public static int getYear(HolidayCalendar page) {
		return page.year;
	}

	public static GridView getDayGrid(HolidayCalendar page) {
		return page.dayGrid;
	}

	public static DBHandler getDbHelper() {
		return dbHelper;
	}

	public static ArrayList getHolidayRows(HolidayCalendar page) {
		return page.holidayRows;
	}

	@Override
	public void onResume() {
		super.onResume();
		// commonContext, inherited from CommonActivity, is pointed at this screen before the
		// session check.
		commonContext = currentActivity;   
		// When checkAppSession returns false, the expiry message is shown and the splash
		// screen is opened.
		if(!checkAppSession()) showAlertBoxRelaunchApp(getResources().getString(R.string.expire_msg));
	}


	/**
	 * Shows a non-cancelable dialog asking the user to connect and sync; its OK finishes this
	 * screen. Any exception while building or styling the dialog is ignored.
	 */
	public void showInternetDialog() {
	    try {
	     AlertDialog.Builder builder = new AlertDialog.Builder(activity);
	        builder.setMessage("Please Connect to Internet and Sync your Data.")
	        	   .setTitle(appContext.getString(R.string.sync_msg1))
	               .setCancelable(false)               
	               .setPositiveButton(getResources().getString(R.string.ok_button),new DialogInterface.OnClickListener() {
	                   public void onClick(DialogInterface dialog, int id) {
	                	 HolidayCalendar.this.finish();
	                     dialog.dismiss();
	                   }
	               });	         
	          
	         // The message and button text sizes are set after show(), since the dialog builds
	         // those views only when it is shown.
	         AlertDialog alert = builder.create();
	         alert.show();
	         
	         // Set the Buttons 
	      ((TextView)alert.findViewById(android.R.id.message)).setTextSize(14);	     
	      alert.getButton(DialogInterface.BUTTON_POSITIVE).setTextSize(14);
	      alert.getButton(DialogInterface.BUTTON_NEGATIVE).setTextSize(14);
	 
	         
	     }catch(Exception e) {
	     }    
	}


	//Forces the English locale for the application
	 @SuppressWarnings("deprecation")
	public void setLocale() {
		 //English Locale
	    	Locale locale = new Locale("en", "US");
	    	// Sets the JVM default locale to English (US) and pushes it into the application
	    	// resources' configuration, so later Locale.getDefault() calls and resource lookups
	    	// use it; updateConfiguration is deprecated, hence the warning suppression.
	    	Locale.setDefault(locale);
	      Configuration config = new Configuration();
	      config.locale = locale;
	      appContext.getApplicationContext().getResources().updateConfiguration(config, null);	      
	 }


	/**
	 * Overrides required by CommonActivity: process_submit returns null and responsehandler does
	 * nothing.
	 */
	@Override
	public JSONObject process_submit(String action, JSONObject params) {
		return null;
	}


	@Override
	public void responsehandler(String action, JSONObject responseMap) {
		
	}
}
