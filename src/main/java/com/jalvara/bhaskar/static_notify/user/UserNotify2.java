/*
 * Second step of the receiver-driven sequence. When UserNotifyReceiver's stored count is 1, this
 * service stores the item from user_static_title2 and user_static_messege2 as a new row, stamped
 * with the current time and status "0". It then raises a notification that leads to
 * UserNewsActivity with the pageRefresh extra, and calls stopSelf. The whole job runs inside
 * onStart, and nothing is kept between starts.
 */
package com.jalvara.bhaskar.static_notify.user;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;

import com.jalvara.bhaskar.R;
import com.jalvara.bhaskar.usernewsupdate.DbControllerUserNews;
import com.jalvara.bhaskar.usernewsupdate.UserNewsActivity;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;

public class UserNotify2 extends Service {

    HashMap<String, String> queryValues;
    DbControllerUserNews controller;
    Calendar localCalendar;
    String currentDate;
    private NotificationManager mNotificationManager;
    String langcode;
    String mobileNumber;

    @Override
    public IBinder onBind(Intent intent) {
        // TODO: Return the communication channel to the service.
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public void onCreate() {
    }


    @Override
    public void onStart(Intent intent, int startId) {
        localCalendar = Calendar.getInstance();
        // The pattern uses the default time zone. Its fixed field widths keep the text in time
        // order when it is compared as a string.
        currentDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(localCalendar.getTime()).toString();
        controller = new DbControllerUserNews(this);
        queryValues = new HashMap<String, String>();
        queryValues.put("cur_date", currentDate);
        // A new row starts with order_status "0". updateLike is what later sets "1".
        queryValues.put("order_status", "0");
        queryValues.put("title",getString(R.string.user_static_title2));
        queryValues.put("message", getString(R.string.user_static_messege2));
        // An empty string is stored here, not NULL.
        queryValues.put("order_count", "");
        // Returns after the row is written. msg_id is NULL, so the UNIQUE constraint cannot reject
        // this row.
        controller.insert(queryValues);

        Intent resultIntent = new Intent(this, UserNewsActivity.class);
        resultIntent.putExtra("methodName","pageRefresh");
        int color = ContextCompat.getColor(this,R.color.colorPrimary);
        // With request code 0 and the same target as the other two steps, FLAG_UPDATE_CURRENT
        // keeps one shared PendingIntent and replaces its pageRefresh extra.
        PendingIntent resultPendingIntent = PendingIntent.getActivity(this,
                0 , resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        mNotificationManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
        // The ID is shared with the other two steps, so this notification replaces any earlier one
        // still shown.
        int notifyID = 9007;
        NotificationCompat.Builder mNotifyBuilder = new NotificationCompat.Builder(this)
                .setContentTitle(getResources().getString(R.string.app_name))
                .setContentText(getResources().getString(R.string.app_name))
                .setSmallIcon(R.drawable.ic_icon_notify)
                .setColor(color);
        mNotifyBuilder.setContentIntent(resultPendingIntent);
        int defaults = 0;
        // The three default flags are combined bitwise, so the system's light, vibration and sound
        // settings all apply.
        defaults = defaults | Notification.DEFAULT_LIGHTS;
        defaults = defaults | Notification.DEFAULT_VIBRATE;
        defaults = defaults | Notification.DEFAULT_SOUND;
        mNotifyBuilder.setDefaults(defaults);
        // This overrides the app-name content text set in the chain above.
        mNotifyBuilder.setContentText(getString(R.string.user_static_title2));
        mNotifyBuilder.setAutoCancel(true);
        mNotificationManager.notify(notifyID, mNotifyBuilder.build());
        // Stops the service straight away because the insert and the notify call finish inside
        // onStart.
        this.stopSelf();
    }
    /**
     * Uses the manager from ctx, not from this service. Any ID works, and 9007 clears this
     * sequence's notification.
     */
    public void cancelNotification(Context ctx, int notifyId) {
        String ns = Context.NOTIFICATION_SERVICE;
        mNotificationManager = (NotificationManager) ctx.getSystemService(ns);
        mNotificationManager.cancel(notifyId);
    }

    @Override
    public void onDestroy() {
    }
}
