/*
 * Shows one offer page in a WebView, loading the url passed as an intent extra by Offers.
 * WebPageClient keeps link navigation inside the same WebView, hides the progress bar once a page
 * finishes and cancels loads that report an SSL error. onResume repeats the session checks used in
 * Offers, but with its own expired-session message.
 */
package com.mobile.cbiepassbook;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.mobile.cbiepassbook.common.CommonActivity;
import com.mobile.cbiepassbook.db.DBHandler;

import org.json.simple.JSONObject;

public class OffersMain extends CommonActivity {
	
	public ProgressBar progressBar;
	
	public Activity activity;
	public Context context;
	public static ContentValues contentValues = new ContentValues();
	public static DBHandler database;

	/**
	 * Static, so it keeps the url from the most recent onCreate of any instance.
	 */
	public static String url;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		
    	try {
            super.onCreate(savedInstanceState);
            context = getApplicationContext();
        	database = new DBHandler(context);
            activity = this;
            
            Intent intent = getIntent();
            Bundle extras = intent.getExtras();

            
            // Only the url extra is read here. If the intent carries no extras, getExtras returns
            // null, this line throws, and the catch below leaves the page unloaded.
            url = extras.getString(getResources().getString(R.string.extraOfferUrl));
            
            progressBar = (ProgressBar) findViewById(R.id.progressBar);
			// The bar starts at 0 of 100, and nothing in this class advances it; it is only hidden
			// in onPageFinished.
			progressBar.setMax(100);
			progressBar.setProgress(0);
            
            WebView wv = (WebView) findViewById(R.id.webView);
            
            wv.setWebViewClient(new WebPageClient());
            wv.loadUrl(url);

      } catch (Exception e) {

      }
    }
	public class WebPageClient extends WebViewClient implements DialogInterface.OnClickListener {
		
		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			
			// This runs for every finished page, including pages followed through
			// shouldOverrideUrlLoading, and the bar is not shown again when a later page starts.
			progressBar.setVisibility(View.GONE);
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			
		
			
		}
		
		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
			// Cancelling stops the load, so a page with a certificate error stays blank.
			handler.cancel();
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Loading the url in this view and returning true keeps every followed link inside
			// this WebView rather than passing it to another app.
			view.loadUrl(url);
			return true;
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			
		}
	}

	@Override
	public void responsehandler(String methodName, JSONObject response) {
		
	}

	@Override
	public JSONObject process_submit(String resName, JSONObject requestMap) {
		
		return null;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Close the screen when none of the session values is set
		if(ApplicationReference.MOBILE_NUMBER==null||ApplicationReference.MOBILE_NUMBER.equalsIgnoreCase("")){
			if(ApplicationReference.userId==null||ApplicationReference.userId.equalsIgnoreCase("")){
				if(ApplicationReference.UNO==null||ApplicationReference.UNO.equalsIgnoreCase("")){
					if(ApplicationReference.JSESSIONID==null||ApplicationReference.JSESSIONID.equalsIgnoreCase("")){
						// As in Offers, finish() does not stop the session check that follows.
						finish();
					}
				}
			}
		}
		if (checkAppSession()) {

		} else {
			showAlertBoxRelaunchApp(getResources().getString(R.string.sessionExpiredMessageOffersMain));
		}
	}
}
