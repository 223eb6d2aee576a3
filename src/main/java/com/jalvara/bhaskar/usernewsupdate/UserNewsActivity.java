/*
 * Shows a list of news items kept in a local table, fills that table from the server, and extends
 * it page by page as the user scrolls. On start, if the device is online and the table already has
 * rows, those rows are shown as they are. Only an empty table triggers a full fetch, whose
 * callback wipes the table, inserts the reply and rebinds the list; offline, whatever the table
 * holds is shown. Reaching the end of the list sends an offset request whose rows are added to the
 * table, after which the whole table is read again and the list is put back at the old end. The
 * scroll listener and the offset callback share flag_loading, flag_failed and listCount to gate
 * that paging.
 */
package com.jalvara.bhaskar.usernewsupdate;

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
import com.jalvara.bhaskar.newsupdate.CustomAdapterNewsUpdate;
import com.jalvara.bhaskar.utils.ConnectionDetector;
import com.jalvara.bhaskar.utils.MyApplication;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class UserNewsActivity extends AppCompatActivity{
	private static final String TAG = "NewsUpdateActivity";
	private Activity activity;
	/**
	 * Reassigned with a fresh read from controller each time the list is bound again.
	 */
	ArrayList<HashMap<String, String>> usersList = new ArrayList<HashMap<String, String>>();
	/**
	 * Scratch row shared by both callbacks; a new map is built for each JSON item before it is
	 * passed to controller.insert.
	 */
	HashMap<String, String> queryValues;
	private DbControllerUserNews controller;
	private AQuery aQuery;
	private ConnectionDetector connectionDetector;
	private SharedPreferences pref;
	private ProgressBar progressBar;
	private Calendar localCalendar;
	ListView myList;
	ProgressDialog prgDialog;

	/**
	 * This flag gates paging. It is cleared when an offset request starts and set again in
	 * setdataInAdapter1, or at the user's next scroll after the request got no reply, so at most
	 * one page request is in flight at a time.
	 */
	boolean flag_loading = true;
	/** Set when a page request got no reply. */
	boolean flag_failed = false;
	/**
	 * Item count at the moment the end of the list was reached; it is both the base of the next
	 * offset and the position restored after the list is bound again.
	 */
	int listCount = 0;

	private String curDate = "";
	private String tenant_id = "";
	private String checkMsg = "";

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_newsupdate);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		activity = this;
		aQuery = new AQuery(this);
		connectionDetector = new ConnectionDetector(this);
		controller = new DbControllerUserNews(this);
		myList = findViewById(android.R.id.list);
		progressBar = findViewById(R.id.progressBar);

		final SwipeRefreshLayout swipeView = findViewById(R.id.swipe_container1);
		swipeView.setColorSchemeResources(R.color.orange, R.color.green,
				R.color.blue);

		pref = activity.getSharedPreferences("MyPref", activity.MODE_PRIVATE);
		// Null if nothing was ever stored under this key; the value is sent as it is with every
		// request.
		tenant_id = pref.getString("tenant_id", null);

		localCalendar = Calendar.getInstance();
		SimpleDateFormat date = new SimpleDateFormat("dd MMM HH:mm");
		curDate = date.format(localCalendar.getTime());

		prgDialog = new ProgressDialog(activity);
		prgDialog.setMessage(getString(R.string.loading_info));
		prgDialog.setIndeterminate(false);
		prgDialog.setCancelable(true);

		// Pull-to-refresh starts disabled and is switched on only while the first item is visible,
		// so a downward swipe in mid-list scrolls instead of refreshing.
		swipeView.setEnabled(false);
		swipeView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// The refresh only shows the indicator for two seconds before hiding it again.
				swipeView.setRefreshing(true);
				( new Handler()).postDelayed(new Runnable() {
					@Override
					public void run() {
						swipeView.setRefreshing(false);
					}
				}, 2000);
			}
		});
		myList.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				if (firstVisibleItem == 0) {
					swipeView.setEnabled(true);
				} else {
					swipeView.setEnabled(false);
				}
			}
		});
		// Online with cached rows, the cache is shown and no request is made; online with an empty
		// cache, the full list is fetched; offline, the cache or a no-data toast is shown.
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

		// Set after the first load, this listener keeps the swipe toggle and adds paging on top of
		// it.
		myList.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// After a page got no reply, the next scroll-state change turns paging back on, so
				// a retry needs the user to move the list again.
				if (flag_failed) {
					flag_failed = false;
					flag_loading = true;
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				if (firstVisibleItem == 0) {
					swipeView.setEnabled(true);
				} else {
					swipeView.setEnabled(false);
				}
				// True when the last item is on screen, e.g. first 15 + visible 5 == total 20; the
				// non-zero check stops an empty list from counting as its own end.
				if ((firstVisibleItem + visibleItemCount) == totalItemCount
						&& totalItemCount != 0) {
					listCount = totalItemCount;
					if (flag_loading) {
						if (connectionDetector.isConnectedToInternet()) {
							// Cleared before the request so that the many onScroll calls made
							// while the end stays visible do not send duplicates.
							flag_loading = false;
							getNewsOnScroll(listCount);
							progressBar.setVisibility(View.VISIBLE);
						}
					}
				}
			}
		});
		if (connectionDetector.isConnectedToInternet()) {
			new CheckAvailableData(activity).UsercheckNewsPost(tenant_id);
		}
	}

	private void getGeneralNews() {
		// newsupdateCallBack dismisses this dialog whether or not a reply came.
		prgDialog.show();
		Map<String, Object> parms = new HashMap<String, Object>();
		parms.put("tag", "getNewsUpdate");
		parms.put("tenant_id", tenant_id);
		aQuery.ajax(ConnectionUrl.GET_NEWSUPDATE, parms, JSONObject.class,
				newsupdateCallBack);
	}

	public void getNewsOnScroll(int listCount) {
		Map<String, Object> parms = new HashMap<String, Object>();
		parms.put("tag", "getNewsOnOffset");
		parms.put("tenant_id", tenant_id);
		// The offset is one past the current count, e.g. 20 rows on screen give offset 21.
		parms.put("offset", listCount + 1);
		aQuery.ajax(ConnectionUrl.GET_NEWSUPDATE, parms, JSONObject.class,
				offsetNewsCallBack);
	}

	AjaxCallback<JSONObject> newsupdateCallBack = new AjaxCallback<JSONObject>() {
		public void callback(String url, JSONObject object, AjaxStatus status) {
			super.callback(url, object, status);
			Log.d(TAG, "Response-->" + object);
			if (object != null) {
				try {
					JSONArray categories = object
							.getJSONArray("tblnotification");
					// The table is wiped only once the reply has a tblnotification array, so a
					// reply without it keeps the old rows; a failure part way through the loop
					// keeps the rows inserted so far.
					controller.resetTables();
					for (int i = 0; i < categories.length(); i++) {

						JSONObject catObj = (JSONObject) categories.get(i);
						queryValues = new HashMap<String, String>();
						// The server's id is stored under m_id, and every other key keeps the
						// server's name; a missing field throws and ends the loop.
						queryValues.put("m_id", catObj.get("id").toString());
						queryValues.put("msg_id", catObj.get("msg_id")
								.toString());
						queryValues.put("cur_date", catObj.get("cur_date")
								.toString());
						queryValues.put("order_status",
								catObj.get("order_status").toString());
						queryValues.put("title", catObj.get("title").toString());
						queryValues.put("message", catObj.get("message")
								.toString());
						queryValues.put("image", catObj.get("image").toString());
						queryValues.put("video_url", catObj.get("video_url")
								.toString());
						queryValues.put("order_count",
								catObj.get("order_count").toString());
						controller.insert(queryValues);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// Runs for null replies too, so the list falls back to whatever the table holds, or to
			// a no-data toast.
			prgDialog.dismiss();
			setDataAdapter();
		}
	};

	AjaxCallback<JSONObject> offsetNewsCallBack = new AjaxCallback<JSONObject>() {
		public void callback(String url, JSONObject object, AjaxStatus status) {
			super.callback(url, object, status);
			Log.d(TAG, "Response-->" + object);
			// Reset for each reply so that it ends up with the last title parsed, or stays empty
			// when no row was parsed; setdataInAdapter1 reads it to decide whether paging goes on.
			checkMsg = "";
			if (object != null) {
				try {
					JSONArray categories = object
							.getJSONArray("tblnotification");
					for (int i = 0; i < categories.length(); i++) {

						JSONObject catObj = (JSONObject) categories.get(i);
						queryValues = new HashMap<String, String>();
						queryValues.put("m_id", catObj.get("id").toString());
						queryValues.put("msg_id", catObj.get("msg_id")
								.toString());
						queryValues.put("cur_date", catObj.get("cur_date")
								.toString());
						queryValues.put("order_status",
								catObj.get("order_status").toString());
						queryValues.put("title", catObj.get("title").toString());
						queryValues.put("message", catObj.get("message")
								.toString());
						queryValues.put("image", catObj.get("image").toString());
						queryValues.put("video_url", catObj.get("video_url")
								.toString());
						queryValues.put("order_count",
								catObj.get("order_count").toString());
						checkMsg = catObj.get("title").toString();
						controller.insert(queryValues);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// A page that broke off still shows the rows it stored.
				setdataInAdapter1();
			} else {
				// The rows are not bound again here, and paging waits for the next scroll-state
				// change.
				flag_failed = true;
			}
			progressBar.setVisibility(View.GONE);
		}
	};

	private void setdataInAdapter1() {
		usersList.clear();
		// An empty page, or one whose last title is a single character, leaves flag_loading false,
		// so reaching the end again sends no request.
		if (!checkMsg.equals("")) {
			if (checkMsg.length() > 1)
				flag_loading = true;
		}
		usersList = controller.getgeneralnews();
		if (usersList.size() != 0) {
			CustomAdapterNewsUpdate adapter = new CustomAdapterNewsUpdate(
					activity, usersList);
			myList.setAdapter(adapter);
			// Puts the view at the first new row, e.g. with 20 old rows the list opens at position
			// 20.
			myList.setSelection(listCount);
		} else {
			Toast.makeText(activity, getString(R.string.no_data),
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Binds the list the same way as setdataInAdapter1, but leaves the paging flags and the scroll
	 * position alone.
	 */
	private void setDataAdapter() {
		usersList.clear();
		usersList = controller.getgeneralnews();
		if (usersList.size() != 0) {
			CustomAdapterNewsUpdate adapter = new CustomAdapterNewsUpdate(
					activity, usersList);
			myList.setAdapter(adapter);
		} else {
			Toast.makeText(activity, getString(R.string.no_data),
					Toast.LENGTH_SHORT).show();
		}

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			activity.finish();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		MyApplication.getInstance().trackScreenView("NewsUpdate Module");
	}
}
