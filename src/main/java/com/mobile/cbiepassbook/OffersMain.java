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

import com.jalnolin.ViewIds;
import com.jalnolin.StringIds;
import com.jalnolin.DatabaseHelper;
import com.jalnolin.BaseAppActivity;
import com.jalnolin.AppSession;
import com.jalnolin.ParamMap;

/**
 * Shows an offer page in a WebView. The URL comes from an intent extra.
 */
public class OffersMain extends BaseAppActivity {
	
	public ProgressBar progressBar;
	
	public Activity activity;
	public Context context16;
	public static ContentValues contentValues = new ContentValues();
	public static DatabaseHelper database;

	public static String url;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		
    	try {
            super.onCreate(savedInstanceState);
            context16 = getApplicationContext();
        	database = new DatabaseHelper(context16);
            activity = this;
            
            Intent intent = getIntent();
            // If the intent carries no extras, the next line throws. The catch below then skips
            // the rest of setup.
            Bundle extras = intent.getExtras();

            
            url = extras.getString(getResources().getString(StringIds.extraOfferUrl));
            
            progressBar = (ProgressBar) findViewById(ViewIds.progressBar);
			// The bar starts at 0 of 100 and is hidden when the first page finishes. onPageStarted
			// never shows it again, so later navigations show no progress.
			progressBar.setMax(100);
			progressBar.setProgress(0);
            
            WebView wv = (WebView) findViewById(ViewIds.webView);
            
            wv.setWebViewClient(new WebPageClient());
            wv.loadUrl(url);

      } catch (Exception e) {

      }
    }
	public class WebPageClient extends WebViewClient implements DialogInterface.OnClickListener {
		
		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			
			progressBar.setVisibility(View.GONE);
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			
		
			
		}
		
		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
			// Any SSL error cancels the load, so the page stays unloaded.
			handler.cancel();
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Links open in this same WebView rather than leaving the app. Returning true tells
			// WebView that the load has been handled.
			view.loadUrl(url);
			return true;
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			
		}
	}

	@Override
	public void onResponse(String methodName, ParamMap response) {
		
	}

	@Override
	public ParamMap buildRequestMap(String resName, ParamMap requestMap) {
		
		return null;
	}

	@Override
	public void onResume() {
		// As in Offers, this finishes only when all four session values are empty. The expiry
		// check then opens the screen with this page's own message.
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
		if (checkSessionExpired()) {

		} else {
			openSessionExpired(getResources().getString(StringIds.sessionExpiredMessageOffersMain));
		}
	}
}
