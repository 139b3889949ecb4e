/*
 * Shows the offers stored in the local OFFER table as a list and opens a tapped offer in
 * OffersMain, passing its description as the title along with its URL. onCreate sets up the
 * header, calls loadOffers to fill the static offerRows list, and then hands that list to an
 * OffersAdaptor. The click listener reads the same list by position, so the adapter and the
 * listener see the rows in the same OFFER_SL order. The screen finishes on resume when no session
 * value is set.
 */
package com.cyrefen.mobilebank.account;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.mobile.cbiepassbook.OffersAdaptor;
import com.mobile.cbiepassbook.db.DBHandler;
import com.mobile.cbiepassbook.R;

import com.mobile.cbiepassbook.ApplicationReference;

import java.util.ArrayList;
import java.util.HashMap;

import org.slf4j.Logger;

public class Offers extends AppCompatActivity 
{
	public Context context;
	static ContentValues offerValues = new ContentValues();
	static ArrayList offerList;
	
	TextView titleText;
	ListView offerListView;
	Button backButton;
	public static Logger logger;
	public static Activity offersActivity;
    public ProgressDialog progressDialog;

	private static DBHandler offerDbHelper;
	public static View titleView;
	com.cyrefen.mobilebank.model.OfferState offerState = new com.cyrefen.mobilebank.model.OfferState();
	OffersAdaptor offerAdapter;
    /**
     * Static and shared with OffersItemClickListener; loadOffers clears it on every load, so rows
     * from an earlier screen instance do not remain.
     */
    private static ArrayList offerRows = new ArrayList();
	static boolean loading = false;
	 private ArrayList offerItems = new ArrayList();

	
	/**
	 * Reads every offer row with no user filter and maps each one to OFFER_TYPE, taken from
	 * OFFER_DESCN, and OFFER_URL; OFFER_SL sorts the rows but is not copied into the maps.
	 */
	public void loadOffers()
	{
		String querySegment = "SELECT OFFER_SL,OFFER_DESCN,OFFER_URL FROM OFFER ";
		querySegment += " ORDER BY OFFER_SL";

		offerDbHelper.openToRead();
		ArrayList offerRecords = offerDbHelper.executeSelect(querySegment);
		// Closed straight after the single read, since nothing later in this method touches the
		// database.
		offerDbHelper.close();
		ContentValues offer = new ContentValues();
		offerRows.clear();
		HashMap offerMap;
		for(int i = 0; i < offerRecords.size(); i++)
		{
			offer = (ContentValues) offerRecords.get(i);
			offerMap = new HashMap();
			offerMap.put("OFFER_TYPE", offer.getAsString("OFFER_DESCN"));
			offerMap.put("OFFER_URL", offer.getAsString("OFFER_URL"));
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
		   	setContentView(R.layout.old_offers);
		   	context = this.getApplicationContext();
		   	offerDbHelper = new DBHandler(context);
		   	offersActivity = this;
		   	TextView pageTitle = (TextView) findViewById(R.id.title);
		   	pageTitle.setTypeface(ApplicationReference.font1);
		   	
		   	final ImageButton goBackButton = (ImageButton) findViewById(R.id.gobackbtn); // Defining the go back button
       		goBackButton.setOnClickListener(new OffersBackListener(this)); // Listener for the go back button.
       		
       		// Fills offerRows before the adapter below wraps it.
       		loadOffers();


		    offerListView = (ListView) findViewById(R.id.list_slidermenuacc);
		    //customAdapter to populate the customized list view with result recvd
		    offerAdapter = new OffersAdaptor(context, R.layout.offers_sub, offerRows);

			// handle the dynamic population of ListView based on the returned result
		    offerListView.setTag(1);
		    // Rows are not allowed to hold focus, so taps on a row go to the item click listener.
		    offerListView.setItemsCanFocus(false);
		 	offerListView.setAdapter(offerAdapter);
			offerListView.setOnItemClickListener(new OffersItemClickListener(this));
	    }
	  	catch (Exception e)
	  	{
	  		System.out.println(e.getMessage());
	  	}
	  }
	
	@Override
	protected void onResume()
	{
		
		super.onResume();
		// Finishes only when all four session values are null or empty; if any one of them is set,
		// the screen stays open.
		if((ApplicationReference.userId == null || ApplicationReference.userId.equalsIgnoreCase("")) && (ApplicationReference.JSESSIONID == null || ApplicationReference.JSESSIONID.equalsIgnoreCase("")) && (ApplicationReference.MOBILE_NUMBER == null || ApplicationReference.MOBILE_NUMBER.equalsIgnoreCase("")) && (ApplicationReference.accessToken == null || ApplicationReference.accessToken.equalsIgnoreCase("")))
		{
			this.finish();
		}
	}

	static class OffersBackListener implements View.OnClickListener {
		private final Offers screen;

		OffersBackListener(Offers screen) {
			this.screen = screen;
		}

		/**
		 * Back only finishes this screen, which returns to whatever screen started it.
		 */
		public void onClick(View v) {
			screen.finish();
		}
	}

	/** An offer opens its page, titled with the offer. */
	static class OffersItemClickListener implements AdapterView.OnItemClickListener {
		private final Offers screen;

		OffersItemClickListener(Offers screen) {
			this.screen = screen;
		}

		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// The position indexes the static list directly, which is also the list the adapter
			// shows.
			HashMap row = (HashMap) offerRows.get(position);
			Intent intent = new Intent(screen, OffersMain.class);
			intent.putExtra("TITLE", (String) row.get("OFFER_TYPE"));
			intent.putExtra("URL", (String) row.get("OFFER_URL"));
			// This screen is not finished, so going back from the offer page returns to the list.
			screen.startActivity(intent);
		}
	}
}
