/*
 * Shows the holidays for the month on screen in a calendar widget and in a list below it. On
 * creation it builds the current month's first-to-last-day range and calls loadHolidays, and each
 * month change in the calendar does the same for the newly shown month. loadHolidays reads HOLIDAY
 * rows whose HOL_DATE falls in the range, ordered by state name then date. For each row it marks
 * the date on the calendar and copies six columns into a map in holidayList, then binds a new
 * adapter to the list view.
 */
package com.mobile.cbiepassbook;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.os.Bundle;
import android.view.WindowManager;
import android.widget.ListView;

import com.mobile.cbiepassbook.common.CommonActivity;
import com.mobile.cbiepassbook.db.DBHandler;

import io.blackbox_vision.materialcalendarview.view.CalendarView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import org.json.simple.JSONObject;

public class EbookHoliday extends CommonActivity {

	/**
	 * Static, set to the current instance in onCreate and passed to the adapter as both its
	 * context and its activity argument.
	 */
	public static Activity activity;
	public static Context context;

	public ListView listView;
	public EbookHolidayAdaptor adapter;
	/**
	 * Reused across loads; loadHolidays clears it after each query, so the list only ever holds
	 * the latest range.
	 */
	public ArrayList holidayList = new ArrayList();
	public ArrayList holidayRows;
	public String searchText = "";
	public DBHandler dbHelper;
	public Bundle intentExtras = null;
	public CalendarView calendarView;

	public void loadHolidays(String fromDt, String toDt)
	{
		try
		{
			// Read the holidays of the given date range

			dbHelper.openToRead();
			// HOL_DATE is parsed as yyyyMMdd below, so casting it to a number lets the bounds
			// compare numerically; fromDt and toDt must be in the same eight-digit form.
			String query = "SELECT * FROM HOLIDAY  WHERE  CAST(HOL_DATE AS NUMBER) >= " + fromDt + " AND CAST(HOL_DATE AS NUMBER) <=" + toDt + " ORDER BY STATE_NAME,HOL_DATE ";
			holidayRows = dbHelper.executeSelect(query);
			dbHelper.close();
			holidayList.clear();
			// Both branches bind a fresh adapter, so a month with no holidays still replaces the
			// previous month's list with an empty one.
			if (holidayRows.size() > 0) {

				for (int i = 0; i < holidayRows.size(); i++) {

					String dateString = ((ContentValues) holidayRows.get(i)).getAsString("HOL_DATE");
					// A parse failure jumps to the empty catch, abandoning the remaining rows and
					// skipping the adapter update.
					SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd");
					Date date = formatter.parse(dateString);
					calendarView.markDateAsSelected(date);

					// One map per row, keyed by column name, which is the shape the adapter
					// receives.
					HashMap map = new HashMap();
					map.clear();
					map.put("HOL_SL", ((ContentValues) holidayRows.get(i)).getAsString("HOL_SL"));
					map.put("HOL_DATE", ((ContentValues) holidayRows.get(i)).getAsString("HOL_DATE"));
					map.put("HOL_DESCN", ((ContentValues) holidayRows.get(i)).getAsString("HOL_DESCN"));
					map.put("HOL_GLOBAL", ((ContentValues) holidayRows.get(i)).getAsString("HOL_GLOBAL"));
					map.put("HOL_KEY", ((ContentValues) holidayRows.get(i)).getAsString("HOL_KEY"));
					map.put("STATE_NAME", ((ContentValues) holidayRows.get(i)).getAsString("STATE_NAME"));
					holidayList.add(map);
				}

				adapter = new EbookHolidayAdaptor(activity, holidayList,activity);
				listView.setAdapter(adapter);
			} else {
				adapter = new EbookHolidayAdaptor(activity, holidayList,activity);
				listView.setAdapter(adapter);
			}
		} catch (Exception ex) {

		}
	}

	@Override
	public JSONObject process_submit(String requestKey, JSONObject existingParams) {
		return existingParams;
	}

	@Override
	public void responsehandler(String requestKey, JSONObject result) {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try
		{
			activity = this;
			context = this;
			commonContext = this;

			dbHelper = new DBHandler(getBaseContext());
			intentExtras = getIntent().getExtras();

			listView = (ListView) findViewById(android.R.id.list);
			calendarView = (CalendarView) findViewById(R.id.holidayCalendar);

			Calendar calendar = Calendar.getInstance(Locale.getDefault());
			calendarView.update(calendar);
			calendarView.setOnMonthChangeListener(new CalendarView.OnMonthChangeListener() {
				@Override public void onMonthChange(Date firstDayOfNewMonth) {

					Calendar calendar = Calendar.getInstance();
					calendar.setTime(firstDayOfNewMonth);
					// The minimum day of a Gregorian month is 1, so "0"+sdate gives "01", and
					// edate is the month's length; for a 30-day month with prefix P from yyyyMM,
					// fromdt is P+"01" and todt is P+"30".
					int sdate = calendar.getActualMinimum(Calendar.DAY_OF_MONTH);
					int edate = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);

					String currMonthStr = "";
					SimpleDateFormat sdf = new SimpleDateFormat("yyyyMM");
					currMonthStr = sdf.format(calendar.getTime());
					String fromdt = currMonthStr+"0"+sdate;
					String todt = currMonthStr+""+edate;
					loadHolidays(fromdt,todt);
				}
			});

			// Same range computation for the month containing today, so the list is filled before
			// the user changes month.
			Calendar calendar2 = Calendar.getInstance();
			int sdate = calendar2.getActualMinimum(Calendar.DAY_OF_MONTH);
			int edate = calendar2.getActualMaximum(Calendar.DAY_OF_MONTH);

			String currMonthStr = "";
			SimpleDateFormat sdf = new SimpleDateFormat("yyyyMM");
			currMonthStr = sdf.format(calendar2.getTime());
			String fromdt = currMonthStr+"0"+sdate;
			String todt = currMonthStr+""+edate;

			loadHolidays(fromdt,todt);

			getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

		} catch (Exception ex) {

		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Points the shared commonContext back at this screen whenever it returns to the
		// foreground.
		commonContext = activity;

		if (!checkAppSession()) {
			// The expiry alert is shown when checkAppSession returns false.
			showAlertBoxRelaunchApp(getResources().getString(R.string.sessionExpired));
		}
	}
}
