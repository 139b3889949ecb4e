package com.mobile.cbiepassbook;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.jalnolin.ViewIds;
import com.jalnolin.StringIds;
import com.jalnolin.OfferListAdapter;
import com.jalnolin.DatabaseHelper;
import com.jalnolin.BaseAppActivity;
import com.jalnolin.AppSession;
import com.jalnolin.ParamMap;
import com.jalnolin.LayoutIds;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Lists offers read from the local database. Tapping a row opens OffersMain with that row's name
 * and description as extras.
 */
public class Offers extends BaseAppActivity {
	public static Activity currentActivity2;
	public static DatabaseHelper database;
	public static ContentValues contentValues = new ContentValues();
	public static boolean isReady=false;
	
	public Context context15;
	public ArrayList pendingOffers = new ArrayList();
	public static ArrayList offerList=new ArrayList();
	public ListView listView;
	public OfferListAdapter adapter;


    @Override
    public void onCreate(Bundle savedInstanceState) {
    	
    try{
        super.onCreate(savedInstanceState);
        Offers.currentActivity2 = this;

        this.context15 = this;
        // context15 is replaced by the application context, so the database helper, the adapter
        // and the click intent all use it rather than the activity.
        context15 = getApplicationContext();
    	database = new DatabaseHelper(context15);
    	Offers.currentActivity2 = this;
    	
    	// Must run before the adapter is built, because the adapter is handed offerList directly.
    	loadOffers();
		listView=(ListView) findViewById(ViewIds.offerListView);
    	adapter=new OfferListAdapter(context15, LayoutIds.offerListItem, offerList);
		
		listView.setTag(Integer.valueOf(1));
        
		listView.setItemsCanFocus(false);
		
		listView.setAdapter(adapter);
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	        @Override
	        public void onItemClick(AdapterView<?> listView, View v,
	                int position, long id) {
	        try{
	        	// Name and description are read from the tapped row's views, not looked up in
	        	// offerList by position.
	        	TextView name=(TextView)v.findViewById(ViewIds.offerNameText);
		        TextView desc=(TextView)v.findViewById(ViewIds.offerDescText);
		        Intent intent = new Intent(context15,OffersMain.class);
		    	intent.putExtra(getResources().getString(StringIds.extraOfferName), name.getText());
		    	intent.putExtra(getResources().getString(StringIds.extraOfferDesc), desc.getText());
		    	startActivity(intent);
		        
	        }catch(Exception e){
	        	
	        }
	        }

	    });
		
		
	    }catch(Exception e){

	    }

}
    
  public void loadOffers(){
    	
    	
    	// The query is two string resources joined with no separator between them.
    	String query=getResources().getString(StringIds.offersQueryStart)+getResources().getString(StringIds.offersQueryEnd) ;
    	
    	database.openDatabase();
    	ArrayList offers=database.fetchRows(query);
		// The database is closed right after the fetch; the rows are already held in the returned
		// list.
		database.closeDatabase();
		
		ContentValues contentValue = new ContentValues();
		// offerList is static and outlives this activity. Clearing it stops a second onCreate from
		// appending the same rows again.
		offerList.clear();
		for(int offerCount=0;offerCount< offers.size();offerCount++){
			
			contentValue=(ContentValues) offers.get(offerCount);
			HashMap offerMap=new HashMap();
			
  			// Each row becomes a map keyed by resource strings. If a column is absent, getAsString
  			// yields null and the map stores null.
  			offerMap.put(getResources().getString(StringIds.offerNameKey),contentValue.getAsString(getResources().getString(StringIds.offerNameColumn)));
  			offerMap.put(getResources().getString(StringIds.offerDescKey),contentValue.getAsString(getResources().getString(StringIds.offerDescColumn)));
  			offerList.add(offerMap);
		}

    }


	@Override
	public void onResume() {
		super.onResume();
		// Close the screen when none of the session values is set
		if(AppSession.loginId==null||AppSession.loginId.equalsIgnoreCase("")){
			if(AppSession.customerId==null||AppSession.customerId.equalsIgnoreCase("")){
				if(AppSession.accountId==null||AppSession.accountId.equalsIgnoreCase("")){
					if(AppSession.sessionId==null||AppSession.sessionId.equalsIgnoreCase("")){
						finish();
					}
				}
			}
		}
		// When checkSessionExpired returns false, the session-expired screen opens with the offers
		// message.
		if (checkSessionExpired()) {

		} else {
			openSessionExpired(getResources().getString(StringIds.sessionExpiredMessageOffers));
		}
	}

	@Override
	public void onResponse(String methodName, ParamMap response) {
		
	}

	@Override
	public ParamMap buildRequestMap(String resName, ParamMap requestMap) {
		
		return null;
	}


  

}
