package com.mobile.cbiepassbook;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

/**
 * The home grid's ATM locator. The app holds no ATM list, so the search for ATMs near the user is
 * handed to the device's map application.
 */
public class AtmLocator extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			// geo:0,0 with a query asks the map app to search around the device. "ATM" is
			// URI-encoded.
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("geo:0,0?q=" + Uri.encode("ATM"))));
		} catch (ActivityNotFoundException e) {
			Toast.makeText(this, R.string.no_map_app, Toast.LENGTH_LONG).show();
		}
		// Finishes in both cases, so back returns to the screen before it, not to this empty one.
		finish();
	}
}
