/*
 * Reports whether the device has a connected active network, and shows the app's standard offline
 * toast. Callers such as the web screens check first and show the toast when the check fails.
 */
package com.jalvara.bhaskar.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

import com.jalvara.bhaskar.R;

public class ConnectionDetector {

    private final Context context;

    public ConnectionDetector(Context context) {
        this.context = context;
    }

    public boolean isConnectedToInternet() {
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Having no connectivity service counts as being offline.
        if (connectivity == null) {
            return false;
        }
        NetworkInfo info = connectivity.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public void showToast() {
        Toast.makeText(context, R.string.internet_disable, Toast.LENGTH_SHORT).show();
    }
}
