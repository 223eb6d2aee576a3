/*
 * One-shot service for the third welcome message. It adds that message as a row in the news update
 * table with the current local time. It then posts a notification that opens NewsUpdateActivity
 * asking it to refresh. The work is done in onStart, and the service then stops itself, so each
 * start yields exactly one row and one notification.
 */
package com.jalvara.bhaskar.static_notify;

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
import com.jalvara.bhaskar.newsupdate.DBControllerNewsUpdate;
import com.jalvara.bhaskar.newsupdate.NewsUpdateActivity;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;

public class ServiceNotify3 extends Service {

    DBControllerNewsUpdate controller;
    HashMap<String, String> queryValues;
    String currentDate;
    Calendar localCalendar;
    private NotificationManager mNotificationManager;
    @Override
    public IBinder onBind(Intent intent) {
        // TODO: Return the communication channel to the service.
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public void onCreate() {

    }
    /**
     * The default onStartCommand forwards here, so this runs on each startService call.
     */
    @Override
    public void onStart(Intent intent, int startId) {
        // The id is shared with the other two welcome services, so this notification replaces an
        // earlier one still on screen.
        int notifyID = 9007;
        localCalendar = Calendar.getInstance();
        // Zero-padded 24-hour stamp; string order matches time order.
        currentDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(localCalendar.getTime()).toString();
        // Store the static message in the news update table
        controller = new DBControllerNewsUpdate(this);
        queryValues = new HashMap < String, String > ();
        queryValues.put("cur_date", currentDate);
        queryValues.put("order_status", "1");
        queryValues.put("title", getString(R.string.static_title3));
        queryValues.put("message", getString(R.string.static_message3));
        queryValues.put("order_count", "");
        // The insert comes before the notification, so the opened list already shows the row.
        controller.insert(queryValues);
        // Call NewsUpdate List Activity Class
        Intent resultIntent = new Intent(this, NewsUpdateActivity.class);
        resultIntent.putExtra("methodName", "pageRefresh");
        // Request code 0 with FLAG_UPDATE_CURRENT reuses a matching pending intent and swaps in
        // the new extras.
        PendingIntent resultPendingIntent = PendingIntent.getActivity(this, 0, resultIntent,PendingIntent.FLAG_UPDATE_CURRENT);
        mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        int color = ContextCompat.getColor(this, R.color.colorPrimary);
        // The content text set here is later replaced by the third title.
        NotificationCompat.Builder mNotifyBuilder = new NotificationCompat.Builder(this).setContentTitle(getString(R.string.app_name)).setContentText(getString(R.string.app_name)).setSmallIcon(R.drawable.ic_icon_notify).setColor(color);
        mNotifyBuilder.setContentIntent(resultPendingIntent);
        int defaults = 0;
        // The bit flags combine the system's default light, vibration and sound.
        defaults = defaults | Notification.DEFAULT_LIGHTS;
        defaults = defaults | Notification.DEFAULT_VIBRATE;
        defaults = defaults | Notification.DEFAULT_SOUND;
        mNotifyBuilder.setDefaults(defaults);
        mNotifyBuilder.setContentText(getString(R.string.static_title3));
        // Tapping the notification removes it.
        mNotifyBuilder.setAutoCancel(true);
        mNotificationManager.notify(notifyID, mNotifyBuilder.build());
        // stop service
        stopSelf();
    }
    /**
     * Cancels the notification with the given id through the given context, for example 9007 for
     * this service's. It also replaces mNotificationManager with that context's manager.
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
