/*
 * Records the first fixed in-app news item and announces it. Each start inserts one row built from
 * string resources into the local news table, posts a notification that opens UserNewsActivity
 * with a refresh extra, and then stops itself. UserNotifyReceiver starts it when its stored visit
 * count is 0. The m_id, msg_id, image and video_url keys are never put, so insert stores NULL in
 * those columns.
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

public class UserNitfy extends Service {

    HashMap<String, String> queryValues;
    private DbControllerUserNews controller;
    Calendar localCalendar;

    private NotificationManager mNotificationManager;
    String currentDate;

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
        // The text is zero-padded and runs from year down to second, so getgeneralnews' ORDER BY
        // cur_date DESC puts these rows newest first even though it compares them as plain
        // strings.
        currentDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(localCalendar.getTime()).toString();
        controller = new DbControllerUserNews(this);
        queryValues = new HashMap<String, String>();
        queryValues.put("cur_date", currentDate);
        // updateLike is the only shown code that changes this to "1".
        queryValues.put("order_status", "0");
        queryValues.put("title",getString(R.string.user_static_title1));
        queryValues.put("message", getString(R.string.user_static_messege1));
        // The value is empty rather than absent, so the order_count column holds an empty string,
        // not NULL.
        queryValues.put("order_count", "");

        // insert opens the database itself and closes it before returning.
        controller.insert(queryValues);

        int color = ContextCompat.getColor(this,R.color.colorPrimary);
        Intent resultIntent = new Intent(this, UserNewsActivity.class);
        resultIntent.putExtra("methodName","pageRefresh");
        // UserNotify2 and UserNotify3 build the same target class with request code 0, so
        // FLAG_UPDATE_CURRENT reuses one PendingIntent and only refreshes its extras.
        PendingIntent resultPendingIntent = PendingIntent.getActivity(this,
                0 , resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        mNotificationManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
        // UserNotify2 and UserNotify3 also use ID 9007, so a later step replaces this notification
        // if it is still shown.
        int notifyID = 9007;
        NotificationCompat.Builder mNotifyBuilder = new NotificationCompat.Builder(this)
                .setContentTitle(getString(R.string.app_name))
                .setContentText(getString(R.string.app_name))
                .setSmallIcon(R.drawable.ic_icon_notify)
                .setColor(color);
        mNotifyBuilder.setContentIntent(resultPendingIntent);
        // Lights, vibration and sound defaults are OR-ed into one bit mask.
        int defaults = 0;
        defaults = defaults | Notification.DEFAULT_LIGHTS;
        defaults = defaults | Notification.DEFAULT_VIBRATE;
        defaults = defaults | Notification.DEFAULT_SOUND;
        mNotifyBuilder.setDefaults(defaults);
        // This replaces the app-name text set above; the title stays the app name.
        mNotifyBuilder.setContentText(getString(R.string.user_static_title1));
        mNotifyBuilder.setAutoCancel(true);
        mNotificationManager.notify(notifyID, mNotifyBuilder.build());
        // The insert and the notify call have already returned, so nothing is left for the service
        // to do.
        this.stopSelf();
    }
    /**
     * Looks up the manager from the given context and removes the notification with that ID, for
     * example 9007 for the one posted here. It also overwrites the manager field.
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
