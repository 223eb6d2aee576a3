/*
 * Saves the Firebase registration token each time it is refreshed. onTokenRefresh fetches the
 * current token and writes it under "Token" in the private "MyPref" preferences, where other code
 * can read it later.
 */
package com.jalvara.bhaskar.services;

import android.content.SharedPreferences;
import android.util.Log;

import com.androidquery.AQuery;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

public class FirebaseInstanceIDService extends FirebaseInstanceIdService {
    private AQuery mAquery = new AQuery(this);
    private String mobileNumber = "";
    SharedPreferences pref;
    @Override
    public void onTokenRefresh() {
        pref = getSharedPreferences("MyPref", MODE_PRIVATE);
        mobileNumber=pref.getString("mobileNumber", null);
        String token  = FirebaseInstanceId.getInstance().getToken();
        Log.d("ID",token);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString("Token", token);
        // commit writes synchronously, so the token is on disk before the callback returns.
        editor.commit();
    }

}
