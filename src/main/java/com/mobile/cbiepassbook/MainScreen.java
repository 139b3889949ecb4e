/*
 * Runs the main menu screen. onCreate applies the chosen language, builds the layout, fills the
 * static menuItems list and binds it to a grid whose clicks open one activity per menu slot.
 * onResume then refreshes the notification badge from the MNOTIFY table and the last sync time
 * from LCODEPB_USERS, and runs SecurityChecker.check. Static appContext and notificationCount are
 * assigned in onCreate and read by the other methods, so those methods rely on onCreate having run
 * first. Both the back key and the logout button open the same confirmation dialog, and both clear
 * ApplicationReference.lastSyncDate on confirm.
 */
package com.mobile.cbiepassbook;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import androidx.appcompat.app.AppCompatActivity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TextView;

import com.mobile.cbiepassbook.common.DateTimeUtil;
import com.mobile.cbiepassbook.account.Accounts;
import com.cyrefen.mobilebank.base.SecurityChecker;
import com.cyrefen.mobilebank.account.AcStatement;
import com.cyrefen.mobilebank.account.AccountsMain;
import com.cyrefen.mobilebank.account.AlertActivity;
import com.cyrefen.mobilebank.account.BranchDetails;
import com.cyrefen.mobilebank.account.Feedback;
import com.cyrefen.mobilebank.account.Offers;
import com.mobile.cbiepassbook.db.DBHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import minh.app.mbook.MBook;

import org.slf4j.Logger;

public class MainScreen extends AppCompatActivity{
	Accounts sessionManager=new Accounts();
	/**
	 * Application context assigned in onCreate; string lookups, Intents and the DBHandler in this
	 * class all go through it.
	 */
	public static Context appContext;
	DBHandler dbHelper;
	MenuAdapter menuAdapter;
	TabHost tabHost;
	public Activity activity;
	/**
	 * Badge view for unread notifications; reassigned in onCreate and shown or hidden by
	 * refreshNotificationCount.
	 */
	public static TextView notificationCount;
	TextView dateView,timeView;
	/**
	 * Static, so it is shared by every instance of this screen; loadMenuItems clears and refills
	 * it, and the grid adapter is given this same list object.
	 */
	private static ArrayList menuItems=new ArrayList();
	public static  Logger logger;

	/**
	 * Compares ApplicationReference.language, ignoring case, against eleven language names and
	 * installs the matching Indian locale, for example "TAMIL" gives ta_IN. String.valueOf turns a
	 * null language into "null", which matches no name, so null falls through to en_US like any
	 * other unknown value. Each branch sets both the JVM default locale and the application
	 * resources configuration.
	 */
	public static void applyLocale(Context context){
		if(String.valueOf(ApplicationReference.language).equalsIgnoreCase("Hindi")){
			Locale locale = new Locale("hi","IN");
			Locale.setDefault(locale);
			Configuration config = new Configuration();
			config.locale = locale;
			// Updating the application context's resources is what makes strings fetched later
			// through appContext appear in this language; onCreate therefore calls this before
			// setContentView and loadMenuItems.
			context.getApplicationContext().getResources().updateConfiguration(config, null);
		} else if(String.valueOf(ApplicationReference.language).equalsIgnoreCase("Kannada")){
			Locale locale = new Locale("kn","IN");
			Locale.setDefault(locale);
			Configuration config = new Configuration();
			config.locale = locale;
			context.getApplicationContext().getResources().updateConfiguration(config, null);
		} else if(String.valueOf(ApplicationReference.language).equalsIgnoreCase("Tamil")){
			Locale locale = new Locale("ta","IN");
			Locale.setDefault(locale);
			Configuration config = new Configuration();
			config.locale = locale;
			context.getApplicationContext().getResources().updateConfiguration(config, null);
		} else if(String.valueOf(ApplicationReference.language).equalsIgnoreCase("Telugu")){
			Locale locale = new Locale("te","IN");
			Locale.setDefault(locale);
			Configuration config = new Configuration();
			config.locale = locale;
			context.getApplicationContext().getResources().updateConfiguration(config, null);
		}else if(String.valueOf(ApplicationReference.language).equalsIgnoreCase("Marathi")){
			Locale locale = new Locale("mr","IN");
			Locale.setDefault(locale);
			Configuration config = new Configuration();
			config.locale = locale;
			context.getApplicationContext().getResources().updateConfiguration(config, null);
		}else if(String.valueOf(ApplicationReference.language).equalsIgnoreCase("Assamese")){
			Locale locale = new Locale("as","IN");
			Locale.setDefault(locale);
			Configuration config = new Configuration();
			config.locale = locale;
			context.getApplicationContext().getResources().updateConfiguration(config, null);
		} else if(String.valueOf(ApplicationReference.language).equalsIgnoreCase("Bengali")){
			Locale locale = new Locale("bn","IN");
			Locale.setDefault(locale);
			Configuration config = new Configuration();
			config.locale = locale;
			context.getApplicationContext().getResources().updateConfiguration(config, null);
		}else if(String.valueOf(ApplicationReference.language).equalsIgnoreCase("Gujarati")){
			Locale locale = new Locale("gu","IN");
			Locale.setDefault(locale);
			Configuration config = new Configuration();
			config.locale = locale;
			context.getApplicationContext().getResources().updateConfiguration(config, null);
		} else if(String.valueOf(ApplicationReference.language).equalsIgnoreCase("Oriya")){
			Locale locale = new Locale("or","IN");
			Locale.setDefault(locale);
			Configuration config = new Configuration();
			config.locale = locale;
			context.getApplicationContext().getResources().updateConfiguration(config, null);
		} else if(String.valueOf(ApplicationReference.language).equalsIgnoreCase("Punjabi")){
			Locale locale = new Locale("pa","IN");
			Locale.setDefault(locale);
			Configuration config = new Configuration();
			config.locale = locale;
			context.getApplicationContext().getResources().updateConfiguration(config, null);
		}else if(String.valueOf(ApplicationReference.language).equalsIgnoreCase("Malayalam")){
			Locale locale = new Locale("ml","IN");
			Locale.setDefault(locale);
			Configuration config = new Configuration();
			config.locale = locale;
			context.getApplicationContext().getResources().updateConfiguration(config, null);
		}else{
			Locale locale = new Locale("en","US");
			Locale.setDefault(locale);
			Configuration config = new Configuration();
			config.locale = locale;
			context.getApplicationContext().getResources().updateConfiguration(config, null);
		}

	}


	/**
	 * Opens a full-screen translucent dialog with no title bar; a tap anywhere on its root layout
	 * dismisses it.
	 */
	private void showOverlay(){
		final Dialog dialog = new Dialog(activity,android.R.style.Theme_Translucent_NoTitleBar);
		dialog.setContentView(R.layout.overlay_view);
		LinearLayout overlayLayout=(LinearLayout) dialog.findViewById(R.id.overlayLayout);
		overlayLayout.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				dialog.dismiss();

			}
		});
		dialog.show();
	}
	/**
	 * Refreshes notification count
	 */

	public void refreshNotificationCount(){
		// Reads every non-deleted notification row but uses only the row count; for example three
		// rows with MNOT_DELETE '0' show "3" on the badge, and zero rows hide it with GONE so it
		// takes no layout space.
		dbHelper.openToRead();
		ArrayList rows=dbHelper.executeSelect("SELECT * FROM MNOTIFY WHERE MNOT_DELETE = '0'");
		dbHelper.close();
		if(rows.size()>0){
			String countString=String.valueOf(rows.size());
			notificationCount.setText(countString);
			notificationCount.setVisibility(View.VISIBLE);
		} else{
			notificationCount.setVisibility(View.GONE);
		}
	}

	/**
	 * Starting alert activity on click of alert button 
	 * @param view
	 */

	public void alerts(View view){
		startActivity(new Intent(appContext,AlertActivity.class));
	}

	/**
	 * Loading menu items in ArrayList menuItems
	 */

	public void loadMenuItems() {
		try {
			menuItems.clear();
			HashMap menuItem;
			menuItem = new HashMap();
			menuItem.put("menuImage", "ic_m1");
			menuItem.put("menucolor", "#44bdbe");
			menuItem.put("menuCode", "M1");
			menuItem.put("menuName", appContext.getString(R.string.lblmenu1));
			menuItem.put("menuDesc", "");
			menuItems.add(menuItem);
			
			menuItem = new HashMap();
			menuItem.put("menuImage", "ic_m2");
			menuItem.put("menucolor", "#E87568");
			menuItem.put("menuCode", "M2");
			menuItem.put("menuName", appContext.getString(R.string.lblmenu2));
			menuItem.put("menuDesc", "");
			menuItems.add(menuItem);
			
			menuItem = new HashMap();
			menuItem.put("menuImage", "ic_m3");
			menuItem.put("menucolor", "#E9CA61");
			menuItem.put("menuCode", "M3");
			menuItem.put("menuName", appContext.getString(R.string.lblmenu3));
			menuItem.put("menuDesc", "");
			menuItems.add(menuItem);
			
			menuItem = new HashMap();
			menuItem.put("menuImage", "ic_m4");
			menuItem.put("menucolor", "#7f4c84");
			menuItem.put("menuCode", "M4");
			menuItem.put("menuName", appContext.getString(R.string.lblmenu4));
			menuItem.put("menuDesc", "");
			menuItems.add(menuItem);
			
			menuItem = new HashMap();
			menuItem.put("menuImage", "ic_m5");
			menuItem.put("menucolor", "#923e44");
			menuItem.put("menuCode", "M5");
			menuItem.put("menuName", appContext.getString(R.string.lblmenu11));
			menuItem.put("menuDesc", "");
			menuItems.add(menuItem);
			
			menuItem = new HashMap();
			menuItem.put("menuImage", "ic_m6");
			menuItem.put("menucolor", "#359a24");
			menuItem.put("menuCode", "M6");
			menuItem.put("menuName", appContext.getString(R.string.lblmenu5));
			menuItem.put("menuDesc", "");
			menuItems.add(menuItem);
			
			
			
			System.out.println(menuItems);
		} catch (Exception e) {
			e.printStackTrace();

		}
	}
	/**
	 * Creates dbHelper if it is still null, then reads USER_SYNC_DATE from the first LCODEPB_USERS
	 * row only. The value must hold a date and a time separated by a space, with the time split by
	 * colons; a time part of 09:45:30 is shown as "09:45". A value with no space makes
	 * dateArray[1] throw. The catch then leaves both views unchanged and skips the lastSyncDate
	 * update, because that assignment comes after the date conversion.
	 */
	public void showSyncDate(){
		if (dbHelper == null) {
			dbHelper = new DBHandler(appContext);
		}
		dbHelper.openToRead();
		ArrayList rows=dbHelper.executeSelect("SELECT USER_SYNC_DATE FROM LCODEPB_USERS");
		dbHelper.close();
		ContentValues values=new ContentValues();
		String date="";
		String dateValue="";
		if(rows.size()>0){
			values=(ContentValues) rows.get(0);
			if(values.getAsString("USER_SYNC_DATE")!=null){
				try {
					String[] dateArray=values.getAsString("USER_SYNC_DATE").split(" ");
					date=dateArray[0];
					String[] timeArray=dateArray[1].split(":");
					dateValue=DateTimeUtil.getDateDisplayForm(date).toString();
					ApplicationReference.lastSyncDate = values.getAsString("USER_SYNC_DATE");
					timeView.setText(timeArray[0]+":"+timeArray[1]);
					dateView.setText(dateValue);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		values.clear();
	}

	/**
	 * onBackPressed is overridden below to show a dialog, so the dialog's confirm handler calls
	 * this to reach the default back behaviour; calling onBackPressed from there would only open
	 * the dialog again.
	 */
	public void handleBackPress()
	{
		super.onBackPressed();
	}

	/**
	 * The dialog cannot be cancelled, so only its buttons close it. Confirm clears lastSyncDate,
	 * starts LoginScreen and finishes this activity; the negative button has an empty handler and
	 * simply closes the dialog.
	 */
	public void showLogoutDialog(){
		AlertDialog alert = null;
		try {
			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
			alertDialogBuilder.setMessage(appContext.getString(R.string.message7))
			.setTitle(appContext.getString(R.string.message))
			.setCancelable(false)
			.setPositiveButton(appContext.getString(R.string.message16),
					new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					ApplicationReference.lastSyncDate="";


					startActivity(new Intent(appContext, LoginScreen.class));
					dialog.cancel();
					MainScreen.this.finish();
				}
			});
			alertDialogBuilder.setNegativeButton(appContext.getString(R.string.message15),
					new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {

				}
			});

			alert = alertDialogBuilder.create();
			// Show must come first, because the title, message and button views are looked up only
			// after the dialog is shown.
			alert.show();
			// Looks up the framework's own alertTitle id by name; if no such view is found, the
			// setTypeface call throws, the catch prints it, and the remaining views keep their
			// default font.
			int titleId = appContext.getResources().getIdentifier("alertTitle", "id", "android");
			TextView title = (TextView) alert.findViewById(titleId);
			title.setTypeface(ApplicationReference.font1);

			TextView messageText = (TextView)alert.findViewById(android.R.id.message);
			messageText.setTypeface(ApplicationReference.font1);

			Button positiveButton = alert.getButton(DialogInterface.BUTTON_POSITIVE);
			Button negativeButton = alert.getButton(DialogInterface.BUTTON_NEGATIVE);
			positiveButton.setTypeface(ApplicationReference.font1);
			negativeButton.setTypeface(ApplicationReference.font1);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	public void feedback(View view){
		startActivity(new Intent(appContext,Feedback.class));
		// Unlike offers and alerts, this finishes the main screen once the feedback screen has
		// been started.
		finish();
	}
	public void offers(View view){
		startActivity(new Intent(appContext,Offers.class));
	}

	@Override
	public void onBackPressed() {
		AlertDialog alert = null;
		try {
			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
			alertDialogBuilder.setMessage(appContext.getString(R.string.message7))
			.setTitle(appContext.getString(R.string.message))
			.setCancelable(false)
			.setPositiveButton(appContext.getString(R.string.message16),
					new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					ApplicationReference.lastSyncDate="";

					dialog.cancel();
					handleBackPress();

				}
			});
			alertDialogBuilder.setNegativeButton(appContext.getString(R.string.message15),
					new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {

				}
			});

			alert = alertDialogBuilder.create();
			alert.show();
			int titleId = appContext.getResources().getIdentifier("alertTitle", "id", "android");
			TextView title = (TextView) alert.findViewById(titleId);
			title.setTypeface(ApplicationReference.font1);

			TextView messageText = (TextView)alert.findViewById(android.R.id.message);
			messageText.setTypeface(ApplicationReference.font1);

			Button positiveButton = alert.getButton(DialogInterface.BUTTON_POSITIVE);
			Button negativeButton = alert.getButton(DialogInterface.BUTTON_NEGATIVE);
			positiveButton.setTypeface(ApplicationReference.font1);
			negativeButton.setTypeface(ApplicationReference.font1);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		try {
			// The steps run in a fixed order: action bar, then locale, then layout, then
			// appContext. The locale must be in place before setContentView inflates the localized
			// strings. appContext must be set before loadMenuItems and the adapter read it.
			super.onCreate(savedInstanceState);
			getSupportActionBar().setDisplayOptions(getSupportActionBar().DISPLAY_SHOW_CUSTOM);  
			getSupportActionBar().setCustomView(R.layout.header_layout);
			// Uses the passed activity context, so it does not depend on appContext, which is
			// assigned two lines later.
			applyLocale(MainScreen.this);
			setContentView(R.layout.main_screen);
			appContext=getApplicationContext();
			activity = MainScreen.this;
			dbHelper = new DBHandler(appContext);
			dateView=(TextView)findViewById(R.id.date);
			timeView=(TextView)findViewById(R.id.time);

			TextView  textViewOffers,textViewFeedback,  textViewRefFriend, textViewAlerts =null;

			textViewOffers=(TextView) findViewById(R.id.txt_offers);
			textViewFeedback=(TextView) findViewById(R.id.txt_feedback);
			textViewRefFriend=(TextView) findViewById(R.id.txt_refFriend);
			textViewAlerts=(TextView) findViewById(R.id.txt_alerts);

			textViewOffers.setTypeface(ApplicationReference.font1);
			textViewFeedback.setTypeface(ApplicationReference.font1);
			textViewRefFriend.setTypeface(ApplicationReference.font1);
			textViewAlerts.setTypeface(ApplicationReference.font1);
			ImageButton logoutButton=(ImageButton)findViewById(R.id.logoutButton);

			logoutButton.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					showLogoutDialog();

				}
			});

			notificationCount=(TextView)findViewById(R.id.count);
			loadMenuItems();
			GridView gridView1 = (GridView) findViewById(R.id.gridView1);
			// The adapter receives the static menuItems list that loadMenuItems has just refilled.
			gridView1.setAdapter(new MenuAdapter(activity,menuItems,appContext));
			gridView1.setOnItemClickListener(new OnItemClickListener(){
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position,
						long id) {

					// The slot comes from the clicked view's tag, not from position, and the cast
					// requires that tag to be an Integer. Values 0 to 5 each open one activity,
					// and any other value does nothing.
					int menuIndex = (Integer) view.getTag();
					if(menuIndex==0)
					{
						startActivity(new Intent(MainScreen.this, AccountsMain.class));
					}
					if(menuIndex==1)
					{
						startActivity(new Intent(MainScreen.this, AcStatement.class));
					}
					if(menuIndex==2)
					{
						// Both extras are passed as the string "0", not as ints.
						startActivity(new Intent(MainScreen.this, MBook.class).putExtra("CALLEDFLG", "0").putExtra("FILTERFLG", "0"));
					}
					if(menuIndex==3)
					{
						startActivity(new Intent(MainScreen.this, BranchDetails.class));
					}

					if(menuIndex==4){
						startActivity(new Intent(MainScreen.this, AtmLocator.class));
					}
					if(menuIndex==5)
					{
						startActivity(new Intent(MainScreen.this, Maps.class));
					}
				}
			});
			activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		} catch (Exception e) {
			// Any failure in setup is only printed, so the screen can remain partly built, for
			// example with no grid listener.
			System.out.println(e.getMessage());
		}
	}


	@Override
	protected void onResume() {
		super.onResume();
		refreshNotificationCount();	
		showSyncDate();
		SecurityChecker.check(this);		   



	}
	/**
	 * Sends a fixed plain-text message through ACTION_SEND, so the user chooses which app shares
	 * it. FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET clears the started activity from the task when the
	 * task is reset.
	 */
	public void refFriend(View v){	   
		Intent shareIntent = new Intent();
		shareIntent.setAction(Intent.ACTION_SEND);
		shareIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
		shareIntent.putExtra(Intent.EXTRA_TEXT, "Hi please check Example Savings latest mPassbook app, This app has got real cool features.");
		shareIntent.setType("text/plain");
		startActivity(shareIntent);
	}
}
