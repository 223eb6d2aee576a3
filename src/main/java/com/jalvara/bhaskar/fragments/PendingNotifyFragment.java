/*
 * Shows the tenant's pending messages in a paged list that is filled from a local database copy of
 * server data. On start it clears the stored notification count and fetches the first page. That
 * response calls resetTables, stores each row, and the list is rebuilt from the database. Reaching
 * the bottom of the list requests the next page from the current row count, adds those rows to the
 * same store, and rebuilds the list while keeping the view near the old end. The scroll listener
 * and the two callbacks share the offset, the loading flag and the last parsed message.
 */
package com.jalvara.bhaskar.fragments;

import com.jalvara.bhaskar.library.ConnectionUrl;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.google.android.gms.analytics.Tracker;
import com.jalvara.bhaskar.R;
import com.jalvara.bhaskar.adapter.AdapterPendingMsg;
import com.jalvara.bhaskar.dbconfig.DBControllerPendingMsg;
import com.jalvara.bhaskar.utils.ConnectionDetector;
import com.jalvara.bhaskar.utils.MyApplication;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class PendingNotifyFragment extends Fragment {

    private static final String TAG = PendingNotifyFragment.class.getSimpleName();
    private DBControllerPendingMsg dbControllerEditMessage;
    private ProgressDialog prgDialog;
    /**
     * Reused for each parsed row: every loop iteration replaces it with a fresh map holding the
     * ten column values passed to insert.
     */
    HashMap<String, String> queryValues ;
    /**
     * Rows read back from the database for the adapter; each rebuild clears the old list and
     * replaces the reference with the list returned by getuserDetails.
     */
    ArrayList<HashMap<String, String>> usersList=new ArrayList<>();
    private ConnectionDetector connectionDetector;
    private String tenant_id = "";
    private String currentDate ;
    private AdapterPendingMsg adapter;
    private Calendar localCalendar;
    private AQuery aQuery;
    /**
     * Message text of the last row parsed from the latest response, or empty when none was parsed;
     * checkAdapter uses it to tell whether a page brought data.
     */
    private String checkMsg ="";
    private SharedPreferences pref;
    private SwipeRefreshLayout swipeView;
    private ListView myList;
    private TextView cur_date;
    private ProgressBar progressBar;
    /**
     * Set when a page request goes out and cleared by the page callback, so repeated onScroll
     * calls at the list end don't send overlapping requests.
     */
    private boolean flag_loading = false;
    /**
     * Count of rows already listed, sent to the server as the offset; it is 0 for the first page
     * and is set to totalItemCount once the list end is reached.
     */
    int offset = 0;
    View rootView;
    private Tracker mTracker;
    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.activity_notification, container, false);

        return rootView;
    }
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        aQuery = new AQuery(getActivity());
        connectionDetector = new ConnectionDetector(getActivity());
        dbControllerEditMessage = new DBControllerPendingMsg(getActivity());

        pref = getActivity().getSharedPreferences("MyPref", Context.MODE_PRIVATE);
        // Defaults to null when no tenant was stored; the value is sent as it is with every
        // request.
        tenant_id = pref.getString("tenant_id",null);

        // Opening this screen resets the stored notifyCount to 0; commit writes it synchronously.
        SharedPreferences.Editor editor = pref.edit();
        editor.putInt("notifyCount",0);
        editor.commit();
        myList = rootView.findViewById(R.id.myList);
        cur_date = rootView.findViewById(R.id.likesaved1);
        localCalendar = Calendar.getInstance();
        // The time the screen opened, shown in the header; it is formatted once here and not
        // refreshed.
        currentDate = new SimpleDateFormat("dd MMM hh:mm a").format(localCalendar.getTime());
        cur_date.setText(currentDate);
        swipeView = rootView.findViewById(R.id.swipe_container1);
        swipeView.setColorSchemeResources(R.color.orange,
                R.color.green,
                R.color.blue);
        progressBar = rootView.findViewById(R.id.progressBar);
        prgDialog = new ProgressDialog(getActivity());
        // Set Progress Dialog Text
        prgDialog.setMessage(getString(R.string.loading));
        // Set Cancelable as False
        prgDialog.setIndeterminate(false);
        prgDialog.setCancelable(false);

        // When the screen starts offline it shows only a toast and fetches nothing; with no rows,
        // the scroll check below needs totalItemCount above zero and never fires, so nothing loads
        // later either.
        if (connectionDetector.isConnectedToInternet()) {
            usersList.clear();
            getUserList();
        } else {
            connectionDetector.showToast();
        }

        // The swipe gesture is disabled, so dragging the list does not reach the refresh listener
        // below.
        swipeView.setEnabled(false);

        swipeView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The handler only shows the spinner for 3000 ms and then checks connectivity
                // again; it does not request any data.
                swipeView.setRefreshing(true);

                (new Handler()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        swipeView.setRefreshing(false);
                        try {

                            if(!connectionDetector.isConnectedToInternet()){
                                connectionDetector.showToast();
                            }

                        }catch (Exception e){
                            //This is Intentional
                        }
                    }
                }, 3000);
            }
        });

        myList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            }
        });

        myList.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {

                // Load the next page once the end of the list is reached
                if ((firstVisibleItem + visibleItemCount) == totalItemCount && totalItemCount != 0) {

                    // offset is updated on every end-of-list callback, even while a request is in
                    // flight; with 20 rows listed, offset becomes 20 and the next request asks for
                    // rows from 20 on.
                    offset = totalItemCount;
                    if (flag_loading == false) {
                        flag_loading = true;
                        progressBar.setVisibility(View.VISIBLE);
                        getOffsetUserList();
                    }
                }
            }
        });

    }
    /**
     * Fetches the first page with the current offset (0 when the screen first opens) and hands the
     * response to geteditCallBack.
     */
    private void getUserList(){
        String url = ConnectionUrl.EDIT_MESSAGE_INFO;
        HashMap<String, String> mParams = new HashMap<>();
        mParams.put("tag","tbl_edit_PendingMsg");
        mParams.put("tenant_id",tenant_id);
        mParams.put("offset", Integer.toString(offset));
        aQuery.ajax(url, mParams, JSONObject.class, geteditCallBack);
    }
    /**
     * Rebuilds the list from the database; when no rows come back, no new adapter is set and no
     * toast is shown.
     */
    private void setAdapterData(){
        usersList.clear();
        usersList = dbControllerEditMessage.getuserDetails();
        if(usersList.size() != 0) {
            adapter = new AdapterPendingMsg(getActivity(), usersList);
            myList.setAdapter(adapter);
        }
    }
    /**
     * Handles the first page by refilling the local store from the response and then redrawing the
     * list.
     */
    AjaxCallback<JSONObject> geteditCallBack = new AjaxCallback<JSONObject>() {
        @Override
        public void callback(String url, JSONObject object, AjaxStatus status) {
            Log.d(TAG, "Response --->" + object);
            super.callback(url, object, status);
            // The fragment may be detached by the time the request finishes, and the views and
            // getActivity() are then unusable.
            if (getActivity() == null) {
                return;
            }
            checkMsg ="";

            if(object!= null)
            {
                try{

                    JSONArray categories;
                    categories = object.getJSONArray("tbl_edit_message");
                    // The store is reset only after the tbl_edit_message array is found, so a
                    // response without that array keeps the previously stored rows, which
                    // setAdapterData then shows.
                    dbControllerEditMessage.resetTables();

                    for(int i=0; i< categories.length();i++)
                    {
                        // Each field is read with get, which throws on a missing key; the catch
                        // then ends the loop and keeps the rows inserted so far.
                        JSONObject catObj = (JSONObject) categories.get(i);
                        queryValues = new HashMap<>();

                        queryValues.put("mid",catObj.get("mid").toString());
                        queryValues.put("u_id",catObj.get("u_id").toString());
                        queryValues.put("ration_card_no",catObj.get("ration_card_no").toString());
                        queryValues.put("ch_name",catObj.get("ch_name").toString());
                        queryValues.put("category",catObj.get("category").toString());
                        queryValues.put("message",catObj.get("message").toString());
                        queryValues.put("note",catObj.get("note").toString());
                        queryValues.put("date",catObj.get("date").toString());
                        queryValues.put("resolved_date",catObj.get("resolved_date").toString());
                        queryValues.put("village_name",catObj.get("village_name").toString());


                        checkMsg = catObj.get("message").toString();

                        dbControllerEditMessage.insert(queryValues);

                    }

                }

                catch(Exception e){
                    e.printStackTrace();
                }
            }

            // This runs whether or not parsing succeeded, so a null or failed response still
            // redraws from whatever the database holds.
            prgDialog.dismiss();
            setAdapterData();

        }
    };
    /**
     * Handles later pages; unlike the first-page callback it does not reset the store, so new rows
     * are added to those already stored.
     */
    AjaxCallback<JSONObject> getOffseteditCallBack = new AjaxCallback<JSONObject>() {
        @Override
        public void callback(String url, JSONObject object, AjaxStatus status) {
            Log.d(TAG, "Response --->" + object);
            super.callback(url, object, status);
            if (getActivity() == null) {
                return;
            }
            checkMsg = "";
            if (object == null) {
                // a failed page: a later scroll asks for it again
                flag_loading = false;
                progressBar.setVisibility(View.INVISIBLE);
                return;
            }

            if(object!= null)
            {
                try{
                    JSONArray categories;
                    categories = object.getJSONArray("tbl_edit_message");

                    for(int i=0; i< categories.length();i++)
                    {
                        JSONObject catObj = (JSONObject) categories.get(i);
                        queryValues = new HashMap<>();

                        queryValues.put("mid",catObj.get("mid").toString());
                        queryValues.put("u_id",catObj.get("u_id").toString());
                        queryValues.put("ration_card_no",catObj.get("ration_card_no").toString());
                        queryValues.put("ch_name",catObj.get("ch_name").toString());
                        queryValues.put("category",catObj.get("category").toString());
                        queryValues.put("message", catObj.get("message").toString());
                        queryValues.put("note",catObj.get("note").toString());
                        queryValues.put("date",catObj.get("date").toString());
                        queryValues.put("resolved_date",catObj.get("resolved_date").toString());
                        queryValues.put("village_name",catObj.get("village_name").toString());

                        checkMsg = catObj.get("message").toString();
                        dbControllerEditMessage.insert(queryValues);

                    }

                }

                catch(Exception e){
                    e.printStackTrace();
                }
            }

            prgDialog.dismiss();
            // checkAdapter chooses between restoring the scroll position and a plain rebuild.
            checkAdapter();
        }
    };
    /**
     * Sends the same request as getUserList, but with the offset set by the scroll listener, and
     * the answer goes to getOffseteditCallBack.
     */
    private void getOffsetUserList(){
        String url = ConnectionUrl.EDIT_MESSAGE_INFO;
        HashMap<String, String> mParams = new HashMap<>();
        mParams.put("tag","tbl_edit_PendingMsg");
        mParams.put("tenant_id",tenant_id);
        mParams.put("offset", Integer.toString(offset));
        aQuery.ajax(url, mParams, JSONObject.class, getOffseteditCallBack);
    }
    /**
     * checkMsg signals that the page held data: a last-row message of at least two characters
     * counts, so 'ok' passes while '' or 'a' does not.
     */
    private void checkAdapter()
    {
        if (!checkMsg.equals("") && checkMsg.length() > 1)
        {
            progressBar.setVisibility(View.INVISIBLE);
            usersList.clear();
            flag_loading = false;
            // Reloads every stored row, earlier pages plus the new one, not only the added rows.
            usersList = dbControllerEditMessage.getuserDetails();
            if(usersList.size() != 0){

                adapter=new AdapterPendingMsg(getActivity(), usersList);
                myList.setAdapter(adapter);
                // Scrolls to three rows above the old end so the user stays near where they were;
                // with offset 20 the list shows row 17.
                myList.setSelection(offset - 3);
            }
            else
            {
                // The store came back empty, so the list is cleared and a no-data toast is shown.
                myList.setAdapter(null);
                Toast.makeText(getActivity(), getString(R.string.no_data), Toast.LENGTH_SHORT).show();
            }

        }
        else
        {
            progressBar.setVisibility(View.INVISIBLE);
            // Falls back to a plain rebuild without moving the selection.
            setAdapterData();

        }

    }

    @Override
    public void onResume() {
        super.onResume();

        // Reports a screen view under this name each time the fragment resumes, including when the
        // user returns from other screens.
        MyApplication.getInstance().trackScreenView("Pending Notification Module");
    }
}
