/*
 * Third and last step of the visit sequence. UserNotifyReceiver starts it at stored count 2. On
 * each start it adds the user_static_title3 and user_static_messege3 item to the news table with
 * the current time, shows it as notification 9007 linked to UserNewsActivity, and stops itself.
 * After this step the receiver only cancels the alarm.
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

public class UserNotify3 extends Service {
    HashMap<String, String> queryValues;
    DbControllerUserNews controller;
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
        // The output is sortable as text, which matters because the list query orders by this
        // column.
        currentDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(localCalendar.getTime()).toString();
        controller = new DbControllerUserNews(this);
        queryValues = new HashMap<String, String>();

        queryValues.put("cur_date", currentDate);
        // Status "0" is the initial value. updateLike sets "1".
        queryValues.put("order_status", "0");
        queryValues.put("title", getString(R.string.user_static_title3));
        queryValues.put("message", getString(R.string.user_static_messege3));
        // Storing an empty string keeps order_count non-NULL for this row.
        queryValues.put("order_count", "");


        // m_id, msg_id, image and video_url are missing from the map, so those columns become
        // NULL.
        controller.insert(queryValues);


        Intent resultIntent = new Intent(this, UserNewsActivity.class);
        resultIntent.putExtra("methodName", "pageRefresh");
        // The same request code and target as the earlier steps make FLAG_UPDATE_CURRENT update
        // one PendingIntent instead of creating another.
        PendingIntent resultPendingIntent = PendingIntent.getActivity(this,
                0, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        int color = ContextCompat.getColor(this, R.color.colorPrimary);
        // Shared ID with UserNitfy and UserNotify2, so only one sequence notification is visible
        // at a time.
        int notifyID = 9007;
        NotificationCompat.Builder mNotifyBuilder = new NotificationCompat.Builder(this)
                .setContentTitle(getString(R.string.app_name))
                .setContentText(getString(R.string.app_name))
                .setSmallIcon(R.drawable.ic_icon_notify)
                .setColor(color);
        mNotifyBuilder.setContentIntent(resultPendingIntent);
        // OR-ing builds one mask that enables the default light, vibration and sound together.
        int defaults = 0;
        defaults = defaults | Notification.DEFAULT_LIGHTS;
        defaults = defaults | Notification.DEFAULT_VIBRATE;
        defaults = defaults | Notification.DEFAULT_SOUND;
        mNotifyBuilder.setDefaults(defaults);
        // The later setContentText call wins, so the app name stays only as the title.
        mNotifyBuilder.setContentText(getString(R.string.user_static_title3));
        mNotifyBuilder.setAutoCancel(true);
        mNotificationManager.notify(notifyID, mNotifyBuilder.build());
        // All work is done by this point, so the service ends itself.
        this.stopSelf();
    }

    /**
     * The result comes from the manager of the passed context. Passing 9007 removes the sequence
     * notification.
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
