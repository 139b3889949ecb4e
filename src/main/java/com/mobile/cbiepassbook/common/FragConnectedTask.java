/*
 * Runs a network connectivity check off the main thread for a CommonFragment and reports the
 * result back to it. doInBackground takes the first parameter as a method name and the fragment's
 * commActivity as the context, then calls isConnected. isConnected resets two ApplicationReference
 * error flags and caches the ConnectivityManager in NetworkUtil.cm on first use. It calls
 * proceednext with the method name when the active network is connected; otherwise it sets the
 * unavailable flag and calls proceedShowError. Both callbacks run on the background worker thread.
 */
package com.mobile.cbiepassbook.common;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;

import com.mobile.cbiepassbook.ApplicationReference;

public class FragConnectedTask extends AsyncTask<String, Void, Void> {

	String methodName = "";
	Context _context;
	CommonFragment _commonFragment;

	public FragConnectedTask(CommonFragment commonFragment) {
		this._commonFragment = commonFragment;
	}

	@Override
	protected Void doInBackground(String... params) {
		try {
			_context = _commonFragment.commActivity;
			methodName = params[0];
			isConnected(_context);

		} catch (Exception e) {
		}
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
	}

	public boolean isConnected(Context context) {

		try {
			ApplicationReference._internetUnavailError = false;
			ApplicationReference.certificateError = false;

			// get Connectivity Manager object to check connection
			if (NetworkUtil.cm == null)
				NetworkUtil.cm = (ConnectivityManager) context
						.getSystemService(Context.CONNECTIVITY_SERVICE);

			NetworkInfo activeNetwork = NetworkUtil.cm
					.getActiveNetworkInfo();
			if (activeNetwork != null && activeNetwork.isConnected()) {
				_commonFragment.proceednext(methodName);
				return true;
			} else {
				ApplicationReference._internetUnavailError = true;
				_commonFragment.proceedShowError("Please Check Internet Connection.");

			}

		} catch (Exception e) {
		}
		return false;
	}

}
