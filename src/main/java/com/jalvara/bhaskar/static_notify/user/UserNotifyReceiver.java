/*
 * Moves a three-step welcome sequence forward by one step per broadcast. It reads the count saved
 * under u_visitCount in the MyPref preferences, starts the matching notify service, and saves the
 * count plus one together with a flag for that step. Count 0 starts UserNitfy, 1 starts
 * UserNotify2 and 2 starts UserNotify3. From count 3 on, it cancels the alarm held in
 * LoginActivity instead.
 */
package com.jalvara.bhaskar.static_notify.user;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.jalvara.bhaskar.activity.LoginActivity;

public class UserNotifyReceiver extends BroadcastReceiver {
    int u_visitCount;
    boolean u_firstVisitFlag;
    private boolean u_firstVisit;
    private boolean u_secondVisit;
    private boolean u_thirdVisit;
    int u_visitCount1;
    boolean u_secondVisitFlag;
    boolean u_thirdVisitFlag;
    private SharedPreferences pref;

    @Override
    public void onReceive(final Context context, Intent intentInit) {
        // MyServiceUserNews also uses MyPref but reads other keys.
        pref = context.getSharedPreferences("MyPref", Context.MODE_PRIVATE);
        u_visitCount1 = pref.getInt("u_visitCount", 0);
        u_firstVisit = pref.getBoolean("u_firstVisitFlag", false);
        u_secondVisit = pref.getBoolean("u_secondVisitFlag", false);
        u_thirdVisit = pref.getBoolean("u_thirdVisitFlag", false);
        // Example: a stored count of 1 skips this branch, the next one starts UserNotify2, and 2
        // is saved.
        if (u_visitCount1 == 0 && !u_firstVisitFlag) {
            u_visitCount = u_visitCount1 + 1;
            u_firstVisitFlag = true;
            pref = context.getSharedPreferences("MyPref", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = pref.edit();
            editor.putInt("u_visitCount", u_visitCount);
            editor.putBoolean("u_firstVisitFlag", u_firstVisitFlag);
            // commit writes synchronously, so the next broadcast already reads the raised count,
            // even if the process ends after starting the service.
            editor.commit();
            Intent intnt = new Intent(context, UserNitfy.class);
            context.startService(intnt);
        } else if (u_visitCount1 == 1 && !u_secondVisitFlag) {
            u_visitCount = u_visitCount1 + 1;
            u_secondVisitFlag = true;
            pref = context.getSharedPreferences("MyPref", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = pref.edit();
            editor.putInt("u_visitCount", u_visitCount);
            editor.putBoolean("u_secondVisitFlag", u_secondVisitFlag);
            editor.commit();
            Intent intnt = new Intent(context, UserNotify2.class);
            context.startService(intnt);
        } else if (u_visitCount1 == 2 && !u_thirdVisitFlag) {
            u_visitCount = u_visitCount1 + 1;
            u_thirdVisitFlag = true;
            pref = context.getSharedPreferences("MyPref", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = pref.edit();
            editor.putInt("u_visitCount", u_visitCount);
            editor.putBoolean("u_thirdVisitFlag", u_thirdVisitFlag);
            editor.commit();
            Intent intnt = new Intent(context, UserNotify3.class);
            context.startService(intnt);
        } else {
            // alarmMgr and alarmIntent are static fields of LoginActivity. Cancelling that pending
            // intent on the manager stops the alarm from firing again.
            if (LoginActivity.alarmMgr != null) {
                LoginActivity.alarmMgr.cancel(LoginActivity.alarmIntent);
                System.out.println("Alarm Stopped");
            }

            if (LoginActivity.alarmIntent != null) {
                System.out.println("Intent canceled");
            }
        }

    }
}
