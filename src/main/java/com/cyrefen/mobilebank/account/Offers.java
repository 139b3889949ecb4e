package com.cyrefen.mobilebank.account;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.mobile.cbiepassbook.R;

import core.app.data.session.AppSession;

import java.util.ArrayList;
import java.util.HashMap;

import org.common.Logger;

public class Offers extends ActionBarActivity 
{
	public Context context;
	static ContentValues offerValues = new ContentValues();
	static ArrayList offerList;
	
	TextView titleText;
	ListView offerListView;
	Button backButton;
	public static Logger offerFetcher;
	public static Activity offersActivity;
    public ProgressDialog progressDialog;

	private static com.cyrefen.mobilebank.db.DatabaseHelper offerDbHelper;
	public static View titleView;
	com.cyrefen.mobilebank.model.OfferState offerState = new com.cyrefen.mobilebank.model.OfferState();
	OffersAdapter offerAdapter;
    private static ArrayList offerRows = new ArrayList();
	static boolean loading = false;
	 private ArrayList offerItems = new ArrayList();

	
	/**
	 * Rebuilds the shared offer list from the OFFER table in OFFER_SL order; only the description
	 * and URL are kept for each row.
	 */
	public void loadOffers()
	{
		String querySegment = "SELECT OFFER_SL,OFFER_DESCN,OFFER_URL FROM OFFER ";
		querySegment += " ORDER BY OFFER_SL";

		offerDbHelper.open();
		ArrayList offerList1 = offerDbHelper.query(querySegment);
		offerDbHelper.close();
		ContentValues offerSlContent = new ContentValues();
		// offerRows is static and handed to the adapter, so it is emptied first to stop rows
		// doubling on a second create.
		offerRows.clear();
		HashMap offerMap;
		for(int i = 0; i < offerList1.size(); i++)
		{
			offerSlContent = (ContentValues) offerList1.get(i);
			offerMap = new HashMap();
			offerMap.put("OFFER_TYPE", offerSlContent.getAsString("OFFER_DESCN"));
			offerMap.put("OFFER_URL", offerSlContent.getAsString("OFFER_URL"));
			offerRows.add(offerMap);
		}
	}
	
	
	  @Override
	  protected void onCreate(Bundle savedInstanceState)
	  {
	  	try 
	  	{
	  		super.onCreate(savedInstanceState);
		    getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM); //Setting the custom display bit
	       	getSupportActionBar().setCustomView(R.layout.header_layout); //Settting the custom layout to the action bar
		   	setContentView(R.layout.offers);
		   	context = this.getApplicationContext();
		   	// The helper is kept in a static field and is replaced each time this screen is
		   	// created.
		   	offerDbHelper = new com.cyrefen.mobilebank.db.DatabaseHelper(context);
		   	offersActivity = this;
		   	TextView pageTitle = (TextView) findViewById(R.id.title);
		   	pageTitle.setTypeface(AppSession.typeface);
		   	
		   	final ImageButton secondImageButton = (ImageButton) findViewById(R.id.gobackbtn); // Defining the go back button
       		secondImageButton.setOnClickListener(new OffersBackListener(this)); // Listener for the go back button.
       		
       		// Must run before the adapter is built so the list starts with the current offers.
       		loadOffers();


		    offerListView = (ListView) findViewById(R.id.list_slidermenuacc);
		    //customAdapter to populate the customized list view with result recvd
		    offerAdapter = new OffersAdapter(context, R.layout.offers_sub, offerRows);

			// handle the dynamic population of ListView based on the returned result
		    offerListView.setTag(1);
		    offerListView.setItemsCanFocus(false);
		 	offerListView.setAdapter(offerAdapter);
			offerListView.setOnItemClickListener(new OffersItemClickListener(this));
	    }
	  	catch (Exception localException)
	  	{
	  		// Any failure while building the screen is only printed, leaving a partly set up
	  		// screen instead of a crash.
	  		System.out.println(localException.getMessage());
	  	}
	  }
	
	@Override
	protected void onResume()
	{
		
		super.onResume();
		// The screen closes only when user, session, login and token are all null or empty.
		if((AppSession.userId == null || AppSession.userId.equalsIgnoreCase("")) && (AppSession.sessionId == null || AppSession.sessionId.equalsIgnoreCase("")) && (AppSession.loginId == null || AppSession.loginId.equalsIgnoreCase("")) && (AppSession.accessToken == null || AppSession.accessToken.equalsIgnoreCase("")))
		{
			this.finish();
		}
	}
}
