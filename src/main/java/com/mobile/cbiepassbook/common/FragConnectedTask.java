package com.mobile.cbiepassbook.common;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;

import com.mobile.cbiepassbook.ApplicationReference;

public class FragConnectedTask extends AsyncTask<String, Void, Void> {

	String methodName = "";
	Context _context;
	CommonFragment _commonActv;

	public FragConnectedTask(CommonFragment cActv) {
		this._commonActv = cActv;
	}

	@Override
	protected Void doInBackground(String... params) {
		try {
			_context = _commonActv.commActivity;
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

			NetworkInfo mWifi = NetworkUtil.cm
					.getActiveNetworkInfo();
			if (mWifi != null && mWifi.isConnected()) {
				_commonActv.proceednext(methodName);
				return true;
			} else {
				ApplicationReference._internetUnavailError = true;
				_commonActv.proceedShowError("Please Check Internet Connection.");

			}

		} catch (Exception e) {
		}
		return false;
	}

}
