/*
 * Shows the stored news list, fills it from the server when needed and loads more pages as the
 * user scrolls to the end. On open it reads rows through DBControllerNewsUpdate. With a connection
 * and an empty table it fetches a first batch with tag getNewsUpdate, which replaces the table,
 * and offline it shows whatever is stored. Reaching the last row sends a getNewsOnOffset request;
 * the returned rows are added to the table and the whole list is then reloaded from the database.
 * flag_loading and flag_failed are shared by the scroll listener and the paging callback so that
 * only one page request is out at a time.
 */
package com.jalvara.bhaskar.newsupdate;

import com.jalvara.bhaskar.library.ConnectionUrl;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.jalvara.bhaskar.R;
import com.jalvara.bhaskar.function.CheckAvailableData;
import com.jalvara.bhaskar.utils.ConnectionDetector;
import com.jalvara.bhaskar.utils.MyApplication;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class NewsUpdateActivity extends AppCompatActivity {

    private static final String TAG = "NewsUpdateActivity";

    ArrayList<HashMap<String, String>> usersList = new ArrayList<>();
    HashMap<String, String> queryValues;
    ListView myList;
    ProgressDialog prgDialog;
    /**
     * True when a new page may be requested. It is cleared while a page request is out and set
     * again by a reply that carries a title, or by a scroll after a null reply.
     */
    boolean flag_loading = true;
    // A page request that got no reply; the user's next scroll lets paging ask again.
    boolean flag_failed = false;
    /**
     * Row count of the list when the last page was requested; used for the offset and to place the
     * list after the reload.
     */
    int listCount = 0;
    private DBControllerNewsUpdate controller;
    private AQuery aQuery;
    private Activity activity;
    private ConnectionDetector connectionDetector;
    private ProgressBar progressBar;
    private SharedPreferences pref;
    private String curDate = "";
    private Calendar localCalendar;
    private String tenant_id = "";
    /**
     * Title of the last item in the latest page reply; empty when that page had no items.
     */
    private String checkMsg = "";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_newsupdate);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        activity = this;
        aQuery = new AQuery(this);
        connectionDetector = new ConnectionDetector(this);
        controller = new DBControllerNewsUpdate(this);

        myList = findViewById(android.R.id.list);
        progressBar = findViewById(R.id.progressBar);

        final SwipeRefreshLayout swipeView = findViewById(R.id.swipe_container1);
        swipeView.setColorSchemeResources(R.color.orange, R.color.green, R.color.blue);

        pref = activity.getSharedPreferences("MyPref", activity.MODE_PRIVATE);
        // May be null if no tenant was saved; it is passed unchanged in every request.
        tenant_id = pref.getString("tenant_id", null);

        localCalendar = Calendar.getInstance();
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd MMM HH:mm");
        curDate = simpleDateFormat.format(localCalendar.getTime());

        prgDialog = new ProgressDialog(activity);
        prgDialog.setMessage(getString(R.string.loading_info));
        prgDialog.setIndeterminate(false);
        prgDialog.setCancelable(true);

        // Pull-to-refresh starts disabled; the scroll listener enables it only while the first row
        // is at the top.
        swipeView.setEnabled(false);

        swipeView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A refresh only shows the spinner for 2000 ms and reloads nothing.
                swipeView.setRefreshing(true);
                ( new Handler()).postDelayed( new Runnable() {

                    @Override
                    public void run() {

                        swipeView.setRefreshing( false );
                    }}, 2000 );
            }
        });

        // A ListView keeps one scroll listener, so the second setOnScrollListener call below
        // replaces this one; the later listener repeats the same swipe toggling.
        myList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

                if (firstVisibleItem == 0)
                    swipeView.setEnabled(true);
                else
                    swipeView.setEnabled(false);
            }
        });

        // Online, stored rows are shown as they are and the server is asked only when the table is
        // empty; offline, setDataAdapter shows the stored rows or a no-data toast.
        if (connectionDetector.isConnectedToInternet()) {

            usersList.clear();
            usersList = controller.getgeneralnews();
            if (usersList.size() != 0) {
                CustomAdapterNewsUpdate adapter = new CustomAdapterNewsUpdate(activity, usersList);
                myList.setAdapter(adapter);
            } else {
                getGeneralNews();
            }
        } else {
            setDataAdapter();
        }

        myList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // After a null page reply, any scroll state change re-arms paging, so reaching the
                // end again sends the same offset.
                if (flag_failed) {
                    flag_failed = false;
                    flag_loading = true;
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (firstVisibleItem == 0)
                    swipeView.setEnabled(true);
                else
                    swipeView.setEnabled(false);

                // True when the last row is on screen; the zero check keeps an empty list from
                // counting as scrolled to the end.
                if (((firstVisibleItem + visibleItemCount) == totalItemCount) && totalItemCount != 0) {
                    listCount = totalItemCount;

                    if (flag_loading) {
                        if (connectionDetector.isConnectedToInternet()) {
                            // Cleared before the request is sent, so further onScroll calls at the
                            // same position send no second request.
                            flag_loading = false;
                            getNewsOnScroll(listCount);
                            progressBar.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }
        });

        // Runs after the list is set up and only with a connection, passing the tenant read from
        // preferences.
        if (connectionDetector.isConnectedToInternet()) {
            CheckAvailableData checkAvailableData = new CheckAvailableData(activity);
            checkAvailableData.checkNewsPost(tenant_id);
        }
    }

    //getting general news list from server
    private void getGeneralNews() {
        prgDialog.show();

        Map<String, Object> parms = new HashMap<>();
        parms.put("tag", "getNewsUpdate");
        parms.put("tenant_id", tenant_id);

        aQuery.ajax(ConnectionUrl.GET_NEWSUPDATE, parms, JSONObject.class, newsupdateCallBack);
    }

    //loading more news after scrolling the listview
    public void getNewsOnScroll(int listCount) {

        Map<String, Object> parms = new HashMap<>();
        parms.put("tag", "getNewsOnOffset");
        parms.put("tenant_id", tenant_id);
        // The offset is one past the shown count: with 20 rows on screen the request carries
        // offset 21.
        parms.put("offset", listCount + 1);

        aQuery.ajax(ConnectionUrl.GET_NEWSUPDATE, parms, JSONObject.class, offsetNewsCallBack);
    }

    //response of on scroll general news
    AjaxCallback<JSONObject> offsetNewsCallBack = new AjaxCallback<JSONObject>() {
        @Override
        public void callback(String url, JSONObject jsonObject, AjaxStatus status) {
            super.callback(url, jsonObject, status);
            Log.d(TAG, "Response-->" + jsonObject);
            // Reset first, so a reply with no items leaves it empty and setdataInAdapter1 does not
            // re-arm paging.
            checkMsg = "";
            if (jsonObject != null) {
                try {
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

                        checkMsg = catObj.get("title").toString();
                        controller.insert(queryValues);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // A page that broke off still shows the rows it stored.
                setdataInAdapter1();
            } else {
                // A null reply stores nothing and leaves flag_loading false until
                // onScrollStateChanged re-arms it.
                flag_failed = true;
            }

            progressBar.setVisibility(View.GONE);
        }
    };

    //loading listdata after scroll listview
    private void setdataInAdapter1() {
        usersList.clear();

        // Paging is re-armed only when the page held an item whose title is longer than one
        // character. An empty page leaves flag_loading false, so no further pages are requested
        // for as long as this activity instance lives.
        if (!checkMsg.equals("") && checkMsg.length() > 1)
            flag_loading = true;


        // The whole table is read again instead of appending, so the new rows take their places in
        // the cur_date order among the old ones.
        usersList = controller.getgeneralnews();
        if (usersList.size() != 0) {
            CustomAdapterNewsUpdate adapter = new CustomAdapterNewsUpdate(activity, usersList);
            myList.setAdapter(adapter);
            // Jumps to the row index equal to the count before the request, which is where the new
            // rows begin if they sort after all older ones.
            myList.setSelection(listCount);
        } else {
            Toast.makeText(activity, getString(R.string.no_data), Toast.LENGTH_SHORT).show();
        }
    }

    //get general news list
    AjaxCallback<JSONObject> newsupdateCallBack = new AjaxCallback<JSONObject>() {
        @Override
        public void callback(String url, JSONObject jsonObject, AjaxStatus status) {
            super.callback(url, jsonObject, status);
            Log.d(TAG, "Response-->" + jsonObject);
            if (jsonObject != null) {
                try {

                    JSONArray categories = jsonObject.getJSONArray("tblnotification");
                    // The table is emptied only after the "tblnotification" array is found, so a
                    // reply without it keeps the old rows; a field missing later leaves the table
                    // only partly refilled.
                    controller.resetTables();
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
                        controller.insert(queryValues);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Runs for null and broken replies too, so the dialog closes in every case and the
            // list shows whatever is now stored.
            prgDialog.dismiss();
            setDataAdapter();
        }
    };

    //loading listdata
    private void setDataAdapter() {
        usersList.clear();
        // Takes a fresh list from the database and builds a new adapter on every call.
        usersList = controller.getgeneralnews();
        if (usersList.size() != 0) {
            CustomAdapterNewsUpdate adapter = new CustomAdapterNewsUpdate(activity, usersList);
            myList.setAdapter(adapter);
        } else {
            // Shown when the table is empty, for example offline on first use or after a server
            // reply with no items.
            Toast.makeText(activity, getString(R.string.no_data), Toast.LENGTH_SHORT).show();
        }
    }

    //setting back button in actionbar
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // The action bar up arrow closes this activity instead of navigating to a parent
                // screen.
                activity.finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
        MyApplication.getInstance().trackScreenView("NewsUpdate Module");
    }
}
