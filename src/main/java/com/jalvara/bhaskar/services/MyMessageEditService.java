/*
 * Background service that pulls pending message rows for the stored tenant from the server and
 * saves them locally. It then asks the server to update their status, posts one notification and
 * stops itself. The calls chain through AQuery callbacks: getUserList, geteditCallBack,
 * updateMessageStatus, updateCallBack, showNotification. A "mstatus" value in "MyPref" acts as a
 * busy marker. onStartCommand sets it before the first request and starts a fetch only while it is
 * absent. It is cleared in onCreate, when the fetch gets no reply, and after the notification is
 * shown.
 */
package com.jalvara.bhaskar.services;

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
import com.jalvara.bhaskar.activity.TabNotification;
import com.jalvara.bhaskar.dbconfig.DBControllerEditMessage;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyMessageEditService extends Service {
    private DBControllerEditMessage dbControllerEditMessage = new DBControllerEditMessage(this);
    private AQuery aQuery = new AQuery(this);
    private SharedPreferences pref;
    /**
     * Read from preferences on every start and sent with both requests.
     */
    private String tenant_id="";
    /**
     * Ends up holding the message text of the last row parsed, which becomes the notification
     * text. If no row arrives, it keeps its earlier value.
     */
    private String mTitle = "";
    private String mstatus = "";
    /**
     * Taken from the "count" field of the last row parsed and saved to preferences as
     * "notifyCount" when the notification is shown.
     */
    private int notifyCount =0;

    /**
     * Rebuilt for each row, so every insert gets its own map.
     */
    HashMap<String, String> queryValues;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
    @Override
    public void onCreate() {
        super.onCreate();
        // A new instance runs no fetch yet, so a busy flag left by a killed process is cleared.
        getSharedPreferences("MyPref", MODE_PRIVATE).edit().putString("mstatus", null).commit();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        pref = getSharedPreferences("MyPref", MODE_PRIVATE);
        tenant_id = pref.getString("tenant_id", null);
        mstatus = pref.getString("mstatus", null);
        // A fetch starts only when none is marked in progress. Starts that arrive while a request
        // is pending just return.
        if (mstatus == null) {
            pref = getSharedPreferences("MyPref", MODE_PRIVATE);
            SharedPreferences.Editor editor = pref.edit();
            editor.putString("mstatus", "true");
            editor.commit();
            getUserList();
        }

        // START_STICKY asks the system to recreate the service if it is killed; onCreate then
        // clears any busy marker left behind.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }
    private void getUserList(){
        HashMap<String, String> mParams = new HashMap<String, String>();
        mParams.put("tag","getServiceNotify");
        mParams.put("tenant_id",tenant_id);

        // AQuery sends the request asynchronously and calls geteditCallBack with the parsed
        // JSONObject, or with null when there is no usable reply.
        aQuery.ajax(ConnectionUrl.EDIT_MESSAGE_INFO, mParams, JSONObject.class, geteditCallBack);
    }

    AjaxCallback<JSONObject> geteditCallBack = new AjaxCallback<JSONObject>() {
        @Override
        public void callback(String url, JSONObject object, AjaxStatus status) {
            Log.d("MyMessageSer", "Response --->"+object);
            super.callback(url, object, status);
            if(object!= null){
                try {
                    JSONArray categories = object.getJSONArray("tbl_edit_message");
                    // Rows are inserted in array order, so the last row sets mTitle and
                    // notifyCount. For example, rows with counts 1, 2 and 5 leave notifyCount at
                    // 5.
                    for (int i = 0; i < categories.length(); i++) {
                        JSONObject catObj = (JSONObject) categories.get(i);
                        queryValues = new HashMap<String, String>();
                        queryValues.put("mid", catObj.get("mid").toString());
                        queryValues.put("u_id", catObj.get("u_id").toString());
                        queryValues.put("ration_card_no", catObj.get("ration_card_no").toString());
                        queryValues.put("ch_name", catObj.get("ch_name").toString());
                        queryValues.put("category", catObj.get("category").toString());
                        queryValues.put("message", catObj.get("message").toString());
                        queryValues.put("note", catObj.get("note").toString());
                        queryValues.put("date", catObj.get("date").toString());
                        queryValues.put("resolved_date", catObj.get("resolved_date").toString());
                        queryValues.put("village_name", catObj.get("village_name").toString());
                        mTitle = catObj.get("message").toString();
                        notifyCount =Integer.parseInt(catObj.get("count").toString());
                        dbControllerEditMessage.insert(queryValues);

                    }
                } catch (Exception e) {
                    // A missing key or a non-numeric count ends the loop at that row. Rows
                    // inserted before it stay, and the flow still goes on to updateMessageStatus.
                    e.printStackTrace();
                }
                // This runs whether the array was empty, complete or cut short, so a reply of any
                // shape leads to a notification.
                updateMessageStatus();
            } else {
                // No reply: clear the busy flag so the next start fetches again.
                pref.edit().putString("mstatus", null).commit();
            }

        }
    };


    private void updateMessageStatus(){
        HashMap<String, String> mParams = new HashMap<String, String>();
        mParams.put("tag","updateMessageStatus");
        mParams.put("tenant_id",tenant_id);

        // Same endpoint as the fetch, but the tag selects the status update.
        aQuery.ajax(ConnectionUrl.EDIT_MESSAGE_INFO, mParams, JSONObject.class, updateCallBack);

    }
    AjaxCallback<JSONObject> updateCallBack = new AjaxCallback<JSONObject>(){
        @Override
        public void callback(String url, JSONObject json, AjaxStatus status) {
            super.callback(url, json, status);
            Log.e("MyMessageSer", "Response "+json+"Status code :"+status.getCode());
            // Called whatever the reply or status code, so the busy marker is cleared once the
            // fetch has had a reply.
            showNotification();
        }
    };

    public void showNotification() {

        Intent intent = new Intent(this,TabNotification.class);
        int color = ContextCompat.getColor(this, R.color.colorPrimary);

        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // FLAG_ONE_SHOT lets the pending intent be used once. FLAG_ACTIVITY_CLEAR_TOP reuses an
        // open TabNotification by closing the activities above it.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent,
                PendingIntent.FLAG_ONE_SHOT);
        Vibrator vibrator = (Vibrator) getSystemService(this.VIBRATOR_SERVICE);
        // Values alternate off and on in milliseconds: start at once, buzz 100, pause 600, buzz
        // 100, then 700 off. A repeat index of -1 plays the pattern once.
        long[] pattern = {0, 100,600,100,700};
        vibrator.vibrate(pattern, -1);
        Uri defaultSoundUri= RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
                .setSmallIcon(R.drawable.ic_icon_notify)
                .setColor(color)
                .setContentTitle(getString(R.string.app_name))
                .setContentText(mTitle)
                .setAutoCancel(true)
                .setSound(defaultSoundUri)
                .setStyle(new NotificationCompat.BigTextStyle()
                        .bigText(mTitle))
                .setContentIntent(pendingIntent);

        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // The fixed id 0 means a new notification replaces the one already shown instead of
        // stacking.
        notificationManager.notify(0 /* ID of notification */, notificationBuilder.build());
        pref = getSharedPreferences("MyPref", MODE_PRIVATE);
        SharedPreferences.Editor editor  = pref.edit();
        // Clearing the marker lets the next push start a new fetch.
        editor.putString("mstatus",null);
        editor.putInt("notifyCount",notifyCount);
        editor.commit();

        // Ends this instance; the next start creates a new one and runs onCreate again.
        stopSelf();
    }
}
