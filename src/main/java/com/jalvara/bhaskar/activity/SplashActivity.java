/*
 * Picks the next screen from sign-in flags in the MyPref preferences. The flags are checked in a
 * fixed order and the first one set wins; that screen is started, then this one finishes so Back
 * does not return here.
 */
package com.jalvara.bhaskar.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.jalvara.bhaskar.users.WebUserCard;

/**
 * The launcher: opens the screen where the user left off, from the flags the sign-in screens write in MyPref.
 */
public class SplashActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SharedPreferences pref = getSharedPreferences("MyPref", MODE_PRIVATE);
        Class<?> next;
        // The later steps are checked first: with both cardHolder1 and shopKeeper1 set,
        // WebUserCard opens.
        if (isSet(pref, "setPassword1")) {
            next = ActivityVerifyPassword.class;
        } else if (isSet(pref, "VerifyOtp1")) {
            next = ActivitySetPassword.class;
        } else if (isSet(pref, "LoginActivity1")) {
            next = ActivityVerifyOtp.class;
        } else if (isSet(pref, "cardHolder1")) {
            next = WebUserCard.class;
        } else if (isSet(pref, "shopKeeper1")) {
            next = LoginActivity.class;
        } else {
            next = CustomerType.class;
        }
        startActivity(new Intent(this, next));
        finish();
    }

    private static boolean isSet(SharedPreferences pref, String flag) {
        // A flag counts only when it is stored as the string "true"; a missing key yields null and
        // counts as not set.
        return "true".equals(pref.getString(flag, null));
    }
}
