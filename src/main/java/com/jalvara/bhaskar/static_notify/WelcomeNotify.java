/*
 * Broadcast receiver that gives out three welcome notifications, one per delivery. Each delivery
 * reads "visitCount" from "MyPref". For a count of 0, 1 or 2 it starts ServiceNotify1, 2 or 3 and
 * stores the count plus one along with a matching flag. From a count of 3 on, it cancels
 * HomeFragment's static alarm when that manager is set.
 */
package com.jalvara.bhaskar.static_notify;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.jalvara.bhaskar.fragments.HomeFragment;

public class WelcomeNotify extends BroadcastReceiver {
    private SharedPreferences pref;
    /**
     * visitCount holds the incremented value written back; visitCount1 is the value read.
     */
    int visitCount,visitCount1;
    boolean firstVisitFlag,secondVisitFlag,thirdVisitFlag,firstVisit,secondVisit,thirdVisit;
    @Override
    public void onReceive(Context context, Intent intent) {
        // Get the visit count
        pref      = context.getSharedPreferences("MyPref", Context.MODE_PRIVATE);
        visitCount1  = pref.getInt("visitCount", 0);
        firstVisit=  pref.getBoolean("firstVisitFlag", false);
        secondVisit=  pref.getBoolean("secondVisitFlag", false);
        thirdVisit=  pref.getBoolean("thirdVisitFlag", false);
        // The flag fields start false in a new instance, so the stored count picks the branch.
        // Traced: 0 starts ServiceNotify1 and stores 1, then 1 stores 2, then 2 stores 3, and
        // every later delivery takes the last branch.
        if(visitCount1 == 0 && !firstVisitFlag) {
            visitCount =visitCount1+1;
            firstVisitFlag = true;
            pref = context.getSharedPreferences("MyPref", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = pref.edit();
            editor.putInt("visitCount", visitCount);
            editor.putBoolean("firstVisitFlag", firstVisitFlag);
            // The new count is written before the service starts, so a second delivery cannot show
            // the same message twice.
            editor.commit();
            Intent intnt = new Intent(context, ServiceNotify1.class);
            context.startService(intnt);
            }else if( visitCount1 == 1 && !secondVisitFlag ){
                visitCount =visitCount1+1;
                secondVisitFlag = true;
                pref = context.getSharedPreferences("MyPref", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = pref.edit();
                editor.putInt("visitCount", visitCount);
                editor.putBoolean("secondVisitFlag", secondVisitFlag);
                editor.commit();
                Intent intnt = new Intent(context, ServiceNotify2.class);
                context.startService(intnt);
            }else if( visitCount1 == 2 && !thirdVisitFlag ){
                visitCount =visitCount1+1;
                thirdVisitFlag = true;
                pref = context.getSharedPreferences("MyPref", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = pref.edit();
                editor.putInt("visitCount", visitCount);
                editor.putBoolean("thirdVisitFlag", thirdVisitFlag);
                editor.commit();
                Intent intnt = new Intent(context, ServiceNotify3.class);
                context.startService(intnt);
            }else{
                // The alarm is cancelled only when HomeFragment has set its manager; otherwise the
                // receiver does nothing.
                if (HomeFragment.alarmMgr!= null) {
                    HomeFragment.alarmMgr.cancel(HomeFragment.alarmIntent);
                    System.out.println("Alarm Stopped");
                }
                // This check only logs; the intent is not changed here.
                if (HomeFragment.alarmIntent != null){
                    System.out.println("Intent canceled");
                }
            }
    }
}
