/*
 * Fetches news items for the stored tenant, saves them locally, sends an acknowledgement request,
 * and then posts one notification. A start runs a chain of two asynchronous requests. The first
 * callback inserts each element of the tblnotification array and fires the second request, and the
 * second callback shows the notification and stops the service. The newsStatus preference acts as
 * a running flag around the chain. The message field carries the last item's title from the first
 * callback to showNotification.
 */
package com.jalvara.bhaskar.usernewsupdate;

import com.jalvara.bhaskar.library.ConnectionUrl;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.IBinder;
import android.os.Vibrator;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.jalvara.bhaskar.R;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyServiceUserNews extends Service {
    public static final String TAG = "MyServiceNewsUpdate";
    private NotificationManager mNotificationManager;
    /**
     * Every insert through this helper opens and closes the database on its own.
     */
    DbControllerUserNews controller = new DbControllerUserNews(this);
    HashMap<String, String> queryValues;
    String tenant_id;
    /**
     * Starts as a single space, which is too short for the check in showNotification, so a fetch
     * that stores no item raises no notification.
     */
    String message = " ";
    SharedPreferences pref;
    String newsStatus = "";
    @Override
    public IBinder onBind(Intent intent) {
        // TODO: Return the communication channel to the service.
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public void onCreate() {
        // A new instance runs no fetch chain yet, so a flag left by a killed process is cleared.
        getSharedPreferences("MyPref", MODE_PRIVATE).edit().putString("newsStatus", null).commit();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A non-null "newsStatus" means a fetch chain is already running, so this start does
        // nothing. showNotification clears it, and onCreate clears one a killed process left.
        pref = getSharedPreferences("MyPref", MODE_PRIVATE);
        tenant_id = pref.getString("tenant_id", null);
        newsStatus = pref.getString("newsStatus", null);
        if (newsStatus == null) {
            // mark a fetch as running; cleared again in showNotification()
            pref = getSharedPreferences("MyPref", MODE_PRIVATE);
            SharedPreferences.Editor editor = pref.edit();
            editor.putString("newsStatus", "true");
            editor.commit();
            getNewsUpdateData();
        }
        // After the process is killed the system may restart the service; onCreate has cleared
        // the flag, so that restart fetches again.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
    }
    /**
     * One AQuery instance issues both requests of the chain.
     */
    private AQuery aQuery = new AQuery(this);
    private void getNewsUpdateData() {
        Map<String, Object> parms = new HashMap<String, Object>();
        // Sent with tag getNewsUpdateNotify and the tenant_id. The reply is handled later,
        // asynchronously, by newsupdateCallBack.
        parms.put("tag", "getNewsUpdateNotify");
        parms.put("tenant_id", tenant_id);
        aQuery.ajax(ConnectionUrl.GET_NEWSUPDATE, parms, JSONObject.class, newsupdateCallBack);
    }

    AjaxCallback<JSONObject> newsupdateCallBack = new AjaxCallback<JSONObject>() {
        @Override
        public void callback(String url, JSONObject object, AjaxStatus status) {
            super.callback(url, object, status);
            Log.d(TAG, "Response-->" + object);
            // A null object means no JSON reply could be read. Nothing is stored, but the chain
            // still goes on to updateMessageStatus.
            if (object != null) {
                try {
                    JSONArray categories = object.getJSONArray("tblnotification");
                    // Each element gets its own new map and row. A missing key throws
                    // JSONException, which ends the loop and leaves the rows already inserted in
                    // place.
                    for (int i = 0; i < categories.length(); i++) {
                        JSONObject catObj = (JSONObject) categories.get(i);
                        queryValues = new HashMap<String, String>();
                        queryValues.put("m_id", catObj.get("id").toString());
                        queryValues.put("msg_id", catObj.get("msg_id").toString());
                        queryValues.put("cur_date", catObj.get("cur_date").toString());
                        queryValues.put("order_status", catObj.get("order_status").toString());
                        queryValues.put("title", catObj.get("title").toString());
                        queryValues.put("message", catObj.get("message").toString());
                        queryValues.put("image", catObj.get("image").toString());
                        queryValues.put("video_url", catObj.get("video_url").toString());
                        queryValues.put("order_count", catObj.get("order_count").toString());
                        // The value is overwritten for each element, so after the loop it holds
                        // the last element's title. With three items, only the third title is
                        // shown.
                        message = catObj.get("title").toString();
                        // An element whose msg_id is already stored is dropped by the UNIQUE
                        // column rather than duplicated.
                        controller.insert(queryValues);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
            // The call sits outside the if, so the acknowledgement and the notification step run
            // even when the fetch gave nothing.
            updateMessageStatus();
        }
    };

    private void updateMessageStatus() {
        HashMap<String, String> mParams = new HashMap<String, String>();
        // Tag updateStatus with the same tenant_id goes to the same URL as the fetch.
        mParams.put("tag", "updateStatus");
        mParams.put("tenant_id", tenant_id);
        aQuery.ajax(ConnectionUrl.GET_NEWSUPDATE, mParams, JSONObject.class, deleteCallBack);
    }
    AjaxCallback<JSONObject> deleteCallBack = new AjaxCallback<JSONObject>() {
        @Override
        public void callback(String url, JSONObject object, AjaxStatus status) {
            super.callback(url, object, status);
            Log.e("NewsAdapter", "Response " + object + "Status code :" + status.getCode());
            // Runs regardless of the status code, so the flag reset and stopSelf in
            // showNotification follow every completed acknowledgement.
            showNotification();
        }
    };

    private void showNotification() {
        // More than five characters are needed: a title "Hello" (5) is not shown, and "Hello!" (6)
        // is.
        if (!message.equals("") && message.length() > 5) {
            int color = ContextCompat.getColor(this,R.color.colorPrimary);
            Intent intent = new Intent(this, UserNewsActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // FLAG_ONE_SHOT lets this PendingIntent be sent only once. CLEAR_TOP closes activities
            // above an existing UserNewsActivity in the task instead of stacking another copy.
            PendingIntent pendingIntent = PendingIntent.getActivity(this, 0/* Request code */, intent,
                    PendingIntent.FLAG_ONE_SHOT);
            // The pattern alternates off and on times in milliseconds: wait 0, buzz 100, pause
            // 600, buzz 100, pause 700. This gives two short pulses.
            Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
            // Vibrate.. 0 delay, .1 sec then pause etc.,
            long[] pattern = {0, 100, 600, 100, 700};
            // -1: don't repeat
            v.vibrate(pattern, -1);
            Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            NotificationCompat.Builder notificationBuilder =
                    new NotificationCompat.Builder(this)
                            .setSmallIcon(R.drawable.ic_icon_notify)
                            .setColor(color)
                            .setContentTitle(getString(R.string.lable_newsupdate))
                            .setContentText(message)
                            .setAutoCancel(true)
                            .setSound(defaultSoundUri)
                            .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                            .setContentIntent(pendingIntent);
            NotificationManager notificationManager =
                    (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            // The ID is fixed, so a later fetch replaces this notification instead of adding a
            // second one.
            notificationManager.notify(0 /* ID of notification */, notificationBuilder.build());
        }
        // This runs whether or not a notification was posted. A start that arrived while the chain
        // ran did nothing and is not replayed after the flag is cleared here.
        pref = getSharedPreferences("MyPref", MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString("newsStatus", null);
        editor.commit();
        this.stopSelf();

    }
}
