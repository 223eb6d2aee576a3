/*
 * Routes incoming Firebase data messages by their "type" field. "1" starts MyMessageEditService
 * and "2" starts MyServiceNewsUpdate. A message with any other type, or with no type, starts
 * nothing.
 */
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
        // The literal is on the left, so a message without a "type" key does not throw; it just
        // matches neither branch.
        if ("1".equals(type)) {
            Intent serviceIntent = new Intent(getApplicationContext(), MyMessageEditService.class);
            startService(serviceIntent);
        }else if ("2".equals(type)){
            Intent serviceIntent = new Intent(getApplicationContext(), MyServiceNewsUpdate.class);
            startService(serviceIntent);
        }
    }
}
