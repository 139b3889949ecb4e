package com.cyrefen.mobilebank.account;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.mobile.cbiepassbook.R;
import com.cyrefen.mobilebank.db.DatabaseHelper;

import core.app.data.session.AppSession;

import java.util.ArrayList;

public class OffersMain extends ActionBarActivity
{
	public Context context;
	private static com.cyrefen.mobilebank.db.DatabaseHelper dbHelper;
	public ProgressBar loadProgress;
	public static String pageUrl;
	static ContentValues pageValues = new ContentValues();
	static ArrayList pageHistory;
	public static TextView pageTitle;
	public Activity activity;
	View rootView;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		try
		{
			 super.onCreate(savedInstanceState);
			 setContentView(R.layout.offer_main);
			 context = this.getApplicationContext();   // Get the context.
			 dbHelper = new DatabaseHelper(this.context); // Inititalize the database helper.
			 activity = this;  
			 getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM); // Setting the custom display bit
			 getSupportActionBar().setCustomView(R.layout.header_layout); // Settting the custom layout to the action bar
			 pageTitle = (TextView) findViewById(R.id.title); // Fetching the title
			 // Needs "TITLE" and "URL" extras on the launching intent; without extras the call
			 // throws, the catch below swallows it and the screen stays empty.
			 pageTitle.setText(getIntent().getExtras().getString("TITLE")); // Setting the title
			 pageUrl = getIntent().getExtras().getString("URL"); // Fetching url passed to this activity
			 loadProgress = (ProgressBar) findViewById(R.id.progressBar); // Progress bar for web view
			 // Progress runs from 0 to 100, matching WebView page progress reported to the client.
			 loadProgress.setMax(100);
			 loadProgress.setProgress(0);
			 WebView webView = (WebView) findViewById(R.id.webview);
			 // JavaScript is turned on so the offer pages run as designed; pageUrl comes straight
			 // from the launching intent.
			 webView.getSettings().setJavaScriptEnabled(true);
    		   
			 // The client is set before loadUrl so the first load already goes through it.
			 webView.setWebViewClient(new OffersMainWebViewClient(this)); // Set this class's web view client
			 webView.loadUrl(pageUrl); // Load the url in the web view
    		   
			 final ImageButton secondImageButton = (ImageButton) findViewById(R.id.gobackbtn); // Defining the go back button
			 secondImageButton.setOnClickListener(new OffersMainBackListener(this)); // Listener for the go back button.
		 }
		catch (Exception localException)
		{
			
		}
	}
	
	/** When user returns to this activity, finish it if none of the session values is set.
	 */
	@Override
	protected void onResume()
	{
	   super.onResume();
	   if((AppSession.userId == null || AppSession.userId.equalsIgnoreCase("")) && (AppSession.sessionId == null || AppSession.sessionId.equalsIgnoreCase("")) && (AppSession.loginId == null || AppSession.loginId.equalsIgnoreCase("")) && (AppSession.accessToken == null || AppSession.accessToken.equalsIgnoreCase("")))
	   {
		   this.finish();
	   }
	}
	
}
