/*
 * Lists offers read from the local database and opens a tapped offer in OffersMain. onCreate
 * builds a DBHandler on the application context, calls loadOffers to fill the static offerList
 * with one name and description map per row, then binds that list to the ListView through
 * OffersAdaptor. A tap reads the url and description text back from the tapped row view and passes
 * them as intent extras. onResume closes the screen or shows a relaunch alert, depending on the
 * session values held in ApplicationReference.
 */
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

import com.mobile.cbiepassbook.common.CommonActivity;
import com.mobile.cbiepassbook.db.DBHandler;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.simple.JSONObject;

public class Offers extends CommonActivity {
	public static Activity currentActivity;
	public static DBHandler database;
	public static ContentValues contentValues = new ContentValues();
	public static boolean isReady=false;
	
	public Context context;
	public ArrayList pendingOffers = new ArrayList();
	/**
	 * Static and shared by every instance; loadOffers clears and refills this same list object,
	 * which is the one the adapter is built on.
	 */
	public static ArrayList offerList=new ArrayList();
	public ListView listView;
	public OffersAdaptor adapter;


    @Override
    public void onCreate(Bundle savedInstanceState) {
    	
    try{
        super.onCreate(savedInstanceState);
        Offers.currentActivity = this;

        this.context = this;
        // context is replaced by the application context, so the database helper, the adapter
        // and the click intent all use it rather than the activity.
        context = getApplicationContext();
    	database = new DBHandler(context);
    	Offers.currentActivity = this;
    	
    	loadOffers();
		listView=(ListView) findViewById(R.id.offerListView);
    	adapter=new OffersAdaptor(context, R.layout.offers_sub, offerList);
		
		listView.setTag(Integer.valueOf(1));
        
		listView.setItemsCanFocus(false);
		
		listView.setAdapter(adapter);
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	        @Override
	        public void onItemClick(AdapterView<?> listView, View v,
	                int position, long id) {
	        try{
	        	// The url passed on is whatever text the row layout put into its url view, not a
	        	// value looked up in offerList.
	        	TextView name=(TextView)v.findViewById(R.id.url);
		        TextView desc=(TextView)v.findViewById(R.id.description);
		        Intent intent = new Intent(context,OffersMain.class);
		    	// The extras are keyed by string resources that OffersMain reads back, and
		    	// OffersMain only reads the url.
		    	intent.putExtra(getResources().getString(R.string.extraOfferUrl), name.getText());
		    	intent.putExtra(getResources().getString(R.string.extraOfferDesc), desc.getText());
		    	startActivity(intent);
		        
	        }catch(Exception e){
	        	
	        }
	        }

	    });
		
		
	    }catch(Exception e){

	    }

}
    
  public void loadOffers(){
    	
    	
    	// The query is just the two string resources joined together, with nothing inserted
    	// between them.
    	String query=getResources().getString(R.string.offersQueryStart)+getResources().getString(R.string.offersQueryEnd) ;
    	
    	database.openToRead();
    	ArrayList offers=database.executeSelect(query);
		database.close();
		
		ContentValues contentValue = new ContentValues();
		// Clearing first means a repeated call replaces the rows instead of appending duplicates.
		offerList.clear();
		for(int offerCount=0;offerCount< offers.size();offerCount++){
			
			// Each row is a ContentValues keyed by column name.
			contentValue=(ContentValues) offers.get(offerCount);
			HashMap offerMap=new HashMap();
			
  			// Only the name and description columns are copied, so each map holds exactly two
  			// entries under keys taken from string resources.
  			offerMap.put(getResources().getString(R.string.offerNameKey),contentValue.getAsString(getResources().getString(R.string.offerNameColumn)));
  			offerMap.put(getResources().getString(R.string.offerDescKey),contentValue.getAsString(getResources().getString(R.string.offerDescColumn)));
  			offerList.add(offerMap);
		}

    }


	@Override
	public void onResume() {
		super.onResume();
		// Close the screen when none of the session values is set
		if(ApplicationReference.MOBILE_NUMBER==null||ApplicationReference.MOBILE_NUMBER.equalsIgnoreCase("")){
			if(ApplicationReference.userId==null||ApplicationReference.userId.equalsIgnoreCase("")){
				if(ApplicationReference.UNO==null||ApplicationReference.UNO.equalsIgnoreCase("")){
					if(ApplicationReference.JSESSIONID==null||ApplicationReference.JSESSIONID.equalsIgnoreCase("")){
						// finish() does not end onResume, so the session check below still runs on
						// this path.
						finish();
					}
				}
			}
		}
		// When checkAppSession returns false, the session-expired screen opens with the offers
		// message.
		if (checkAppSession()) {

		} else {
			showAlertBoxRelaunchApp(getResources().getString(R.string.sessionExpiredMessageOffers));
		}
	}

	@Override
	public void responsehandler(String methodName, JSONObject response) {
		
	}

	@Override
	public JSONObject process_submit(String resName, JSONObject requestMap) {
		
		return null;
	}


  

}
