package com.jalvara.bhaskar.services;

import android.content.Intent;

import com.google.firebase.messaging.RemoteMessage;
import com.jalvara.bhaskar.newsupdate.MyServiceNewsUpdate;
import com.jalvara.bhaskar.utils.ConnectionDetector;

public class FirebaseMessagingService extends com.google.firebase.messaging.FirebaseMessagingService{

    String type = "";
    private ConnectionDetector connectionDetector = new ConnectionDetector(this);

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        type = remoteMessage.getData().get("type");
        if ("1".equals(type)) {
            Intent marketReportService = new Intent(getApplicationContext(), MyMessageEditService.class);
            startService(marketReportService);
        }else if ("2".equals(type)){
            Intent marketReportService = new Intent(getApplicationContext(), MyServiceNewsUpdate.class);
            startService(marketReportService);
        }
    }
}
