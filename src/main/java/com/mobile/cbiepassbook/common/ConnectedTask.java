/*
 * Background task that checks connectivity for a CommonActivity and then continues its request
 * flow on the worker thread. doInBackground takes the method name from its first argument and the
 * context from the activity's commActivity. isConnected clears the shared error flags, then calls
 * proceednext when a network is connected, or else flags the missing internet and calls
 * proceedShowError.
 */
package com.mobile.cbiepassbook.common;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;

import com.mobile.cbiepassbook.ApplicationReference;

/**
 * the async class to handle the internet connectivity problem
 *
 */
public class ConnectedTask extends
        AsyncTask<String, Void, Void> {
    Context _context;
    String methodName = "";

    /**
     * the construct that is use for asycn call
     * @param commonActv common base class
     */
    public ConnectedTask(CommonActivity commonActv) {
        this._commonActv = commonActv;

    }

    CommonActivity _commonActv;

    @Override
    protected Void doInBackground(String... args) {

        try {
            // commActivity must already be set on the CommonActivity; any exception here, such as
            // a missing argument, ends the task silently.
            _context = _commonActv.commActivity;
            methodName = args[0];
            isConnected(_context);
        } catch (Exception e) {
        }
        return null;
    }

    public boolean isConnected(Context context) {
        try {
        ApplicationReference._internetUnavailError=false;
        ApplicationReference.certificateError=false;
            // The ConnectivityManager is cached in the static NetworkUtil.cm on first use and
            // reused afterwards.
            if (NetworkUtil.cm == null)
                NetworkUtil.cm =
                        (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo acNet = NetworkUtil.cm.getActiveNetworkInfo();
            // Only an active network that is connected leads to proceednext; both proceednext and
            // proceedShowError run on this background thread.
            if (acNet != null && acNet.isConnected()) {
                _commonActv.proceednext(methodName);
                    return true;
            }
            ApplicationReference._internetUnavailError=true;
            _commonActv.proceedShowError("Please Check Internet Connection.");

        } catch (Exception e) {
        }
        return false;
    }

    @Override
    protected void onPostExecute(Void result) {
        super.onPostExecute(result);
    }
}
