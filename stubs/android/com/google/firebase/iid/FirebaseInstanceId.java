// Stand-in for Firebase's instance id (a Google service that can't be had here): it makes one random
// registration token per install, keeps it in the app's own preferences, and, as Firebase does, tells the
// app's com.google.firebase.INSTANCE_ID_EVENT service when it first makes it.
package com.google.firebase.iid;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;

import java.util.UUID;

public class FirebaseInstanceId {
    private static FirebaseInstanceId instance;
    private final Context context;

    private FirebaseInstanceId(Context context) {
        this.context = context;
    }

    /** Called by FirebaseInitProvider as the app starts. */
    public static void initialize(Context context) {
        instance = new FirebaseInstanceId(context.getApplicationContext());
    }

    public static FirebaseInstanceId getInstance() {
        return instance;
    }

    public synchronized String getToken() {
        SharedPreferences store = context.getSharedPreferences("firebase_instance_id", Context.MODE_PRIVATE);
        String token = store.getString("token", null);
        if (token == null) {
            token = UUID.randomUUID().toString();
            store.edit().putString("token", token).commit();
            Intent refresh = new Intent("com.google.firebase.INSTANCE_ID_EVENT").setPackage(context.getPackageName());
            ResolveInfo service = context.getPackageManager().resolveService(refresh, 0);
            if (service != null) {
                context.startService(refresh.setClassName(context, service.serviceInfo.name));
            }
        }
        return token;
    }
}
