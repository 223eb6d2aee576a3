/*
 * Starts a download of the banner image named by "banner_url" in "MyPref". The name is passed to
 * DownloadBannerImage and appended to ConnectionUrl.UPLOAD_IMAGE_PATH to form the address it
 * fetches.
 */
package com.jalvara.bhaskar.services;

import com.jalvara.bhaskar.library.ConnectionUrl;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;

import com.jalvara.bhaskar.function.DownloadBannerImage;

public class MyServiceDownloadBanner extends Service {
     public static final String TAG = "MyServiceNewsUpdate";
    SharedPreferences pref;
    String tenant_id="";
    String banner_url="";

    @Override
    public IBinder onBind(Intent intent) {
        // TODO: Return the communication channel to the service.
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public void onCreate() {
    }

    @Override
    public void onDestroy() {

    }
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        pref = getSharedPreferences("MyPref", MODE_PRIVATE);
        tenant_id = pref.getString("tenant_id", null);
        banner_url = pref.getString("banner_url", null);
        // Without a stored banner name no task is created, and the start just returns
        // START_STICKY.
        if (banner_url != null){
            DownloadBannerImage downloadTask = new DownloadBannerImage(this,banner_url);
            downloadTask.execute(ConnectionUrl.UPLOAD_IMAGE_PATH+banner_url);

        }


        return START_STICKY;
    }

}
