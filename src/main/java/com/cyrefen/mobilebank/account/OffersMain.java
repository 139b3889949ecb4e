package com.cyrefen.mobilebank.account;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.mobile.cbiepassbook.R;
import com.mobile.cbiepassbook.db.DBHandler;

import com.mobile.cbiepassbook.ApplicationReference;

import java.util.ArrayList;

public class OffersMain extends AppCompatActivity
{
	public Context context;
	private static DBHandler dbHelper;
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
			 setContentView(R.layout.old_offer_main);
			 context = this.getApplicationContext();   // Get the context.
			 dbHelper = new DBHandler(this.context); // Inititalize the database helper.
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
    		   
			 final ImageButton goBackButton = (ImageButton) findViewById(R.id.gobackbtn); // Defining the go back button
			 goBackButton.setOnClickListener(new OffersMainBackListener(this)); // Listener for the go back button.
		 }
		catch (Exception e)
		{
			
		}
	}
	
	/** When user returns to this activity, finish it if none of the session values is set.
	 */
	@Override
	protected void onResume()
	{
	   super.onResume();
	   if((ApplicationReference.userId == null || ApplicationReference.userId.equalsIgnoreCase("")) && (ApplicationReference.JSESSIONID == null || ApplicationReference.JSESSIONID.equalsIgnoreCase("")) && (ApplicationReference.MOBILE_NUMBER == null || ApplicationReference.MOBILE_NUMBER.equalsIgnoreCase("")) && (ApplicationReference.accessToken == null || ApplicationReference.accessToken.equalsIgnoreCase("")))
	   {
		   this.finish();
	   }
	}
	

	/** Keeps links inside the page view and shows the load progress. */
	static class OffersMainWebViewClient extends WebViewClient {
		private final OffersMain screen;

		OffersMainWebViewClient(OffersMain screen) {
			this.screen = screen;
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			view.loadUrl(url);
			return true;
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			screen.loadProgress.setVisibility(View.VISIBLE);
			screen.loadProgress.setProgress(0);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			screen.loadProgress.setProgress(100);
			screen.loadProgress.setVisibility(View.GONE);
		}
	}

	static class OffersMainBackListener implements View.OnClickListener {
		private final OffersMain screen;

		OffersMainBackListener(OffersMain screen) {
			this.screen = screen;
		}

		public void onClick(View v) {
			screen.finish();
		}
	}
}
