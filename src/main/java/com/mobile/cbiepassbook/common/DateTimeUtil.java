package com.mobile.cbiepassbook.common;

import android.widget.DatePicker;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Utility class for managing date time format
 *
 */
public class DateTimeUtil {

	/** Date format**/
	public static String dateFormat="yyyyMMdd";
	
	/** Time Format**/
	public static String timeFormat="HHmm";
	
	/**  Date and Time format**/
	public static String dateTime="yyyyMMdd HHmm";
	
	/**
	 * Display pattern for getCurrDatetimePrint, for example "05 03 2024 / 14:30".
	 */
	public static String datePrint="dd MM yyyy / HH:mm";
	
	/** Default disply format of date**/ 
	public static String defaultDispFormat="dd-MM-yyyy";
	
	/** New display format of date**/
	public static String newdateFormat="MMMM dd yyyy";
	
	/**
	 * Description: This method returns the current date in the format yyyyMMdd
	 * @return String
	 */
	public static String getCurrDateOnly(){
		String strdate ="";
		Calendar now;
		try{	
			now=Calendar.getInstance();
			SimpleDateFormat sdf = new SimpleDateFormat(dateFormat);
			strdate=sdf.format(now.getTime());
	
		}catch(Exception e){
			return strdate;	
		}
		
		return strdate;	
	}
	
	/**
	 * Description: This method returns the current data & time in the format yyyyMMdd HHmm
	 * @return String
	 */
	public static String getCurrDateTimeOnly(){
		String strdate = "";
		Calendar now;
		try {

			now = Calendar.getInstance();
			SimpleDateFormat sdf = new SimpleDateFormat(dateTime);
			strdate = sdf.format(now.getTime());
		} catch (Exception e) {
			return strdate;
		}

		return strdate;
	}
	
	/**
	 * Description: This method returns the current time in the format HHmm 
	 * @return String
	 */
	public static String getCurrTimeOnly(){
		String strdate = "";
		Calendar now;
		try {
			now = Calendar.getInstance();
			SimpleDateFormat sdf = new SimpleDateFormat(timeFormat);
			strdate = sdf.format(now.getTime());

		} catch (Exception e) {
			return strdate;
		}

		return strdate;
	}
	
	/**
	 * Description: This method fetches the date from the DatePicker
	 * @param dp - A widget that is used for selecting date
	 * @return String
	 */
	public static String getDateFromDTP(DatePicker dp){
		String strDate = "";
		if (dp != null) {
			Calendar calendar = Calendar.getInstance();
			calendar.set(dp.getYear(), dp.getMonth(), dp.getDayOfMonth());

			// get a Date object from the calendar instance.
			SimpleDateFormat sdf = new SimpleDateFormat(dateFormat);

			strDate = sdf.format(calendar.getTime());
		}
		return strDate;
		
	}
	
	/**
	 * Description: This method formats the given Date in the format yyyyMMdd
	 * @param objdate - Date object
	 * @return String
	 */
	public static String getDateFromDTP(Date objdate){
		String strDate = "";
		if (objdate != null) {
			// create java.util.Calendar object and initialize with date
			// extracted from the Date object.
			Calendar calendar = Calendar.getInstance();
			// Date.getYear counts from 1900, so 1900 is added back. The calendar keeps the current
			// time of day, but the yyyyMMdd output drops it.
			calendar.set(objdate.getYear() + 1900, objdate.getMonth(),objdate.getDate());

			// get a Date object from the calendar instance.
			SimpleDateFormat sdf = new SimpleDateFormat(dateFormat);

			strDate = sdf.format(calendar.getTime());
		}
		return strDate;
		
	}
	
	/**
	 * Round-trips through yyyyMMdd so that the result is midnight of the same day in the default
	 * time zone. A null input returns null.
	 */
	public static Date getactDateFromDTP(Date objdate) throws ParseException {

		Date dispdate=null;
		
		if (objdate != null) {
		String strDate=DateTimeUtil.getDateFromDTP(objdate);
		SimpleDateFormat sdf = new SimpleDateFormat(dateFormat);
	    dispdate=sdf.parse(strDate);
		}

		return dispdate;
	}
	
	/**
	 * Description: This method returns the current date as a Date object
	 * @return Date
	 * @throws ParseException
	 */
	public static Date getCurrDate() throws ParseException{
		Calendar now=Calendar.getInstance();
		SimpleDateFormat sdf = new SimpleDateFormat(dateFormat);
		String dt = sdf.format(now.getTime());
		// The format-then-parse step removes the time of day, so the result is midnight today.
		return sdf.parse(dt);
	}
	
	/**
	 * 
	 * Description: This method formats a Date object in the format yyyyMMdd
	 * @param dateObj - Date object
	 * @return String - Date in yyyyMMdd format
	 */
	public static String getDateFormFromDateobj(Date dateObj){
		
		SimpleDateFormat sdf = new SimpleDateFormat(dateFormat);
		
		return sdf.format(dateObj);
	}
	
	/**
	 * Description: This method convert a string to the specified date format
	 * @param OrgDate String a date
	 * @param Format a specified date format
	 * @return String
	 * @throws ParseException
	 */
	public static String getDateForm(String OrgDate, String Format) throws ParseException {
		String retdate = "";
		// The != "" test compares references, so an empty string built at runtime passes and fails
		// in parse. The null test after it comes too late to help, since comparing null to "" is
		// harmless anyway.
		if(OrgDate != "" && OrgDate != null){
			Date dispdate;
			Calendar now=Calendar.getInstance();
			// The input must match "yyyyMMdd HHmm", for example "20240305 1430".
			SimpleDateFormat sdf = new SimpleDateFormat(dateTime);
			
			dispdate=sdf.parse(OrgDate);
	
			SimpleDateFormat sdout = new SimpleDateFormat(Format);
				
			retdate = sdout.format(dispdate);
		}
		return retdate;
	}
	
	/**
	 * Description: Display the given date as dd-mm-yyyy
	 * @param strDate String
	 * @return String
	 */
	public static String getDateDisplayForm(String strDate){
		String retdate = "";
		if(strDate != "" && strDate != null){
			Calendar now = Calendar.getInstance();
			SimpleDateFormat sdfin = new SimpleDateFormat(dateFormat);
			SimpleDateFormat sdout = new SimpleDateFormat(defaultDispFormat);
			try {
				// Unparseable input returns "" and the error is dropped. For example, "20240305"
				// becomes "05-03-2024".
				retdate = sdout.format(sdfin.parse(strDate));
			} catch (ParseException e) {
			}
		}
		return retdate;
	}
	
	
	/**
	 * Description: Display the given date as Month dd yyyy
	 * @param strDate String
	 * @return String
	 */
	public static String getNewDateDisplayForm(String strDate){
		String retdate = "";
		if(strDate != "" && strDate != null){
			Calendar now = Calendar.getInstance();
			SimpleDateFormat sdfin = new SimpleDateFormat(dateFormat);
			// Locale.US keeps month names in English whatever the device locale is: "20240305"
			// becomes "March 05 2024".
			SimpleDateFormat sdout = new SimpleDateFormat(newdateFormat, Locale.US);
			try {
				retdate = sdout.format(sdfin.parse(strDate));
			} catch (ParseException e) {
			}
		}
		return retdate;
	}
	
	public static String getCurrDatetimePrint(){
		String strdate ="";
		Calendar now;
		try{	
			now=Calendar.getInstance();
			SimpleDateFormat sdf = new SimpleDateFormat(datePrint);
			strdate=sdf.format(now.getTime());
	
		}catch(Exception e){
			return strdate;	
		}
		
		return strdate;	
	}
	
	/**
	 * 	Description: This method returns the current date in the given format
	 * @param format
	 * @return String-date in given format
	 */
	public static String getCurrDateOnly(String format){
		String strdate ="";
		Calendar now;
		try{	
			now=Calendar.getInstance();
			SimpleDateFormat sdf = new SimpleDateFormat(format);
			strdate=sdf.format(now.getTime());
	
		}catch(Exception e){
			return strdate;	
		}
		
		return strdate;
	}
	
	/**
	 *  Description: This method returns specific date in the given format
	 * @param format
	 * @param date
	 * @return String - Date in given format
	 */
	public static String getDateOnly(String format, Calendar date){
		String strdate ="";
		
		try{	
			
			SimpleDateFormat sdf = new SimpleDateFormat(format);
			strdate=sdf.format(date.getTime());
	
		}catch(Exception e){
			return strdate;	
		}
		
		return strdate;
	}
	
	public static String getPrintDateformat(String strDate){
		
		String retdate="";
		
		try{
			// Assumes yyyyMMdd input: "20240305" becomes "05/03/2024". Inputs that are too short,
			// or null, give "".
			retdate=strDate.substring(6)+"/"+strDate.substring(4,6)+"/"+strDate.substring(0,4);
		}catch(Exception e){}
		
		return retdate;
	}
	
	public static String getPrintDateTimeformat(String strDate){
		
		String retdate="";
		
		try{
			// Expects "yyyyMMdd HHmm": "20240305 1430" becomes "05/03/2024 14:30".
			retdate=strDate.substring(6,8)+"/"+strDate.substring(4,6)+"/"+strDate.substring(0,4)+" "+strDate.substring(9,11)+":"+strDate.substring(11);
		}catch(Exception e){}
		
		return retdate;
	}
	
}
