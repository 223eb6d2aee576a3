/*
 * Runs a background fetch that pulls news from the server into the local table and then posts a
 * status bar notification. A start request begins a chain only when the shared "newsStatus"
 * preference is unset. The chain sets that flag and calls the server with tag getNewsUpdateNotify.
 * It stores each returned item, then sends an updateStatus request, and that reply's callback
 * shows the notification, clears the flag and stops the service. The flag in SharedPreferences
 * keeps two chains from running at once, and the message field carries the last stored title from
 * the first callback to showNotification.
 */
package com.jalvara.bhaskar.newsupdate;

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

public class MyServiceNewsUpdate extends Service {

    public static final String TAG = "MyServiceNewsUpdate";
    /**
     * Shared by the callbacks; it opens rationNews1.db again for each stored item.
     */
    DBControllerNewsUpdate controller = new DBControllerNewsUpdate(this);
    HashMap<String, String> queryValues;
    SharedPreferences pref;
    String tenant_id;
    /**
     * Starts as a single space, so showNotification stays silent unless a fetched title longer
     * than five characters replaced it.
     */
    String message = " ";
    String newsStatus = "";
    private NotificationManager mNotificationManager;
    private AQuery aQuery = new AQuery(this);

    @Override
    public IBinder onBind(Intent intent) {
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public void onCreate() {
        // A new instance runs no fetch chain yet, so a flag left by a killed process is cleared.
        getSharedPreferences("MyPref", MODE_PRIVATE).edit().putString("newsStatus", null).commit();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        pref = getSharedPreferences("MyPref", MODE_PRIVATE);
        // May be null if no tenant was saved; it is sent unchanged in both requests.
        tenant_id = pref.getString("tenant_id", null);
        newsStatus = pref.getString("newsStatus", null);
        // A non-null flag means an earlier start is still waiting on the server, so this start
        // only returns and no second chain begins.
        if (newsStatus == null) {

            pref = getSharedPreferences("MyPref", MODE_PRIVATE);
            SharedPreferences.Editor editor = pref.edit();
            editor.putString("newsStatus", "true");
            // commit writes synchronously, so the flag is stored before the request goes out.
            editor.commit();

            getNewsUpdateData();
        }
        // START_STICKY asks the system to recreate the service after it is killed; onCreate then
        // clears any flag the dead instance left behind.
        return Service.START_STICKY;
    }

    @Override
    public void onDestroy() {
    }

    //calling news update api
    private void getNewsUpdateData() {
        Map<String, Object> parms = new HashMap<>();
        parms.put("tag", "getNewsUpdateNotify");
        parms.put("tenant_id", tenant_id);

        // The reply arrives asynchronously in newsupdateCallBack; the flag stays set until
        // showNotification clears it.
        aQuery.ajax(ConnectionUrl.GET_NEWSUPDATE, parms, JSONObject.class, newsupdateCallBack);
    }

    //get news Update response
    AjaxCallback<JSONObject> newsupdateCallBack = new AjaxCallback<JSONObject>() {
        @Override
        public void callback(String url, JSONObject jsonObject, AjaxStatus status) {
            super.callback(url, jsonObject, status);
            Log.d(TAG, "Response-->" + jsonObject);
            if (jsonObject != null) {
                try {
                    // Items are expected under "tblnotification"; a missing key or field throws,
                    // and items stored before the throw stay in the table.
                    JSONArray categories = jsonObject.getJSONArray("tblnotification");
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

                        // Overwritten for each item, so only the last title in the array reaches
                        // the notification.
                        message = catObj.get("title").toString();

                        controller.insert(queryValues);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
            // Reached for a null, empty or broken reply alike, so the chain goes on to the point
            // where the flag is cleared.
            updateMessageStatus();
        }
    };

    //get update messages status
    private void updateMessageStatus() {
        HashMap<String, String> mParams = new HashMap<>();
        mParams.put("tag", "updateStatus");
        mParams.put("tenant_id", tenant_id);

        // The reply goes to deleteCallBack, which only logs it and goes on to showNotification.
        aQuery.ajax(ConnectionUrl.GET_NEWSUPDATE, mParams, JSONObject.class, deleteCallBack);

    }

    //after getting status, showing news in status bar
    AjaxCallback<JSONObject> deleteCallBack = new AjaxCallback<JSONObject>() {
        @Override
        public void callback(String url, JSONObject object, AjaxStatus status) {
            super.callback(url, object, status);
            Log.e("NewsAdapter", "Response " + object + "Status code :" + status.getCode());

            showNotification();
        }
    };

    //show news update as a status bar notification
    private void showNotification() {
        // Example: the initial " " has length 1 and a title "Hello" has length 5, so neither posts
        // a notification; "Hello!", with length 6, does.
        if (!message.equals("") && message.length() > 5) {
            int color = ContextCompat.getColor(this, R.color.colorPrimary);
            Intent notificationIntent = new Intent(this, NewsUpdateActivity.class);
            notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // With FLAG_ONE_SHOT the pending intent can be sent once; CLEAR_TOP removes activities
            // above an existing NewsUpdateActivity in its task.
            PendingIntent intent = PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_ONE_SHOT);

            Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
            // Alternating off and on times in milliseconds: start at once, buzz 100, pause 600,
            // buzz 100, pause 700. The -1 below plays the pattern once without repeating.
            long[] pattern = {0, 100, 600, 100, 700};
            v.vibrate(pattern, -1);

            Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this)
                    .setSmallIcon(R.drawable.ic_icon_notify)
                    .setColor(color)
                    .setContentTitle(getString(R.string.lable_newsupdate))
                    .setContentText(message)
                    .setAutoCancel(true)
                    .setSound(defaultSoundUri)
                    .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                    .setContentIntent(intent);

            NotificationManager notificationManager = (NotificationManager) this
                    .getSystemService(Context.NOTIFICATION_SERVICE);

            // notificationId is a unique int for each notification that you must define
            notificationManager.notify(0, mBuilder.build());
        }

        // Runs whether or not a notification was shown; clearing the flag before stopSelf lets the
        // next start command begin a fresh chain.
        pref = getSharedPreferences("MyPref", MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString("newsStatus", null);
        editor.commit();

        stopSelf();
    }
}
