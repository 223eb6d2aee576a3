/*
 * Shows a tenant's solved messages in a paged list backed by a local table. When the activity is
 * created, the stored notification count is set to zero. Then, if online, the local table is
 * cleared and the first page is fetched from the server; if offline, the cached rows are shown.
 * Each response array is parsed into the local table row by row, and the list is always rebuilt
 * from that table rather than from the response. Scrolling to the last row requests the next page,
 * with the current row count as the offset. flag_loading keeps that to one request at a time until
 * the page callback resets it.
 */
package com.jalvara.bhaskar.fragments;

import com.jalvara.bhaskar.library.ConnectionUrl;

import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.jalvara.bhaskar.R;
import com.jalvara.bhaskar.adapter.AdapterEditMessage;
import com.jalvara.bhaskar.dbconfig.DBControllerEditMessage;
import com.jalvara.bhaskar.utils.ConnectionDetector;
import com.jalvara.bhaskar.utils.MyApplication;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class SolvedNotifyFragment extends Fragment {

	View rootView;
	private String currentDate;
	private ListView myList;
	/**
	 * Reassigned from getuserDetails on every refresh, so it always mirrors the local table rather
	 * than being appended to in place.
	 */
	ArrayList<HashMap<String, String>> usersList = new ArrayList<HashMap<String, String>>();
	HashMap<String, String> queryValues;
	/**
	 * Zero for the first request; later set to the list's row count, so a list of 20 rows asks the
	 * server for rows from offset 20.
	 */
	private int offset = 0;
	private ProgressDialog prgDialog;
	private SharedPreferences pref;
	private String tenant_id = "";
	private AdapterEditMessage adapter;
	/**
	 * True while another page may be requested. It is cleared before a page request and set again
	 * only by a failed request, an offline attempt, or a page that produced rows.
	 */
	private boolean flag_loading = true;
	/**
	 * Message text of the last row parsed. After a page response, a value longer than one
	 * character is taken to mean the page added rows.
	 */
	private String checkMsg = "";
	private Calendar localCalendar;
	private ProgressBar progressBar;
	private TextView cur_date;
	private DBControllerEditMessage dbControllerEditMessage;
	private ConnectionDetector connectionDetector;
	private AQuery aQuery;

	private static final String TAG = "SolvedNotifyFragment";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// Inflate the layout for this fragment
		rootView = inflater.inflate(R.layout.activity_notification, container,
				false);
		return rootView;

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		aQuery = new AQuery(getActivity());
		connectionDetector = new ConnectionDetector(getActivity());
		dbControllerEditMessage = new DBControllerEditMessage(getActivity());

		pref = getActivity().getSharedPreferences("MyPref",
				getActivity().MODE_PRIVATE);
		// Null when the key was never stored; it is sent unchanged as the tenant_id request
		// parameter.
		tenant_id = pref.getString("tenant_id", null);

		// Zeroes the stored notification count every time this fragment's activity is created;
		// commit writes it synchronously.
		SharedPreferences.Editor editor = pref.edit();
		editor.putInt("notifyCount", 0);
		editor.commit();

		myList = rootView.findViewById(R.id.myList);

		cur_date = rootView.findViewById(R.id.likesaved1);

		localCalendar = Calendar.getInstance();
		// 12-hour clock with an AM/PM marker, using the device's default locale.
		SimpleDateFormat formatter = new SimpleDateFormat("dd MMM hh:mm a");
		currentDate = formatter.format(localCalendar.getTime());

		cur_date.setText(currentDate);
		final SwipeRefreshLayout swipeView = rootView
				.findViewById(R.id.swipe_container1);

		swipeView.setColorSchemeResources(R.color.orange, R.color.green,
				R.color.blue);

		progressBar = rootView.findViewById(R.id.progressBar);

		// Non-cancelable, so the first load blocks input until geteditCallBack dismisses it.
		prgDialog = new ProgressDialog(getActivity());
		prgDialog.setMessage(getString(R.string.loading));
		prgDialog.setIndeterminate(false);
		prgDialog.setCancelable(false);

		// The online path clears the cached rows first, so the first page replaces them instead of
		// adding to them.
		if (connectionDetector.isConnectedToInternet()) {
			usersList.clear();
			dbControllerEditMessage.resetTables();
			prgDialog.show();
			getUserList();

		} else {
			connectionDetector.showToast();
			usersList.clear();
			// Offline, the list falls back to whatever the last successful load left in the local
			// table.
			usersList = dbControllerEditMessage.getuserDetails();

			if (usersList.size() != 0) {
				setAdapterData();

			} else {
				myList.setAdapter(null);

			}
		}

		// Load the next page once the list is scrolled to its last item
		myList.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

				// True when the last row is visible: with 20 rows, first visible 12 and 8 visible,
				// 12 + 8 == 20. The non-zero check skips an empty list.
				if (firstVisibleItem + visibleItemCount == totalItemCount
						&& totalItemCount != 0) {
					offset = totalItemCount;
					if (flag_loading) {
						// Cleared before the request, so further scroll events fired while it is
						// pending do not send duplicates.
						flag_loading = false;
						swipeView.setEnabled(true);
						try {
							if (connectionDetector.isConnectedToInternet()) {
								progressBar.setVisibility(View.VISIBLE);
								getOffsetUserList();
							} else {
								// Restored because no request was sent, so a later scroll can
								// retry.
								flag_loading = true;
								connectionDetector.showToast();
							}
						} catch (Exception e) {
							e.printStackTrace();
						}

					} else {
						// While a page is pending, or after a page came back empty, scrolling at
						// the bottom disables the swipe view.
						swipeView.setEnabled(false);
					}

				} else {
					Log.d(TAG, "List not last postion");
				}
			}
		});

	}

	/*
	 * Fetch the solved messages of the tenant
	 */
	private void getUserList() {
		String url = ConnectionUrl.EDIT_MESSAGE_INFO;
		HashMap<String, String> mParams = new HashMap<String, String>();
		mParams.put("tag", "tbl_edit_message");
		mParams.put("tenant_id", tenant_id);
		mParams.put("offset", Integer.toString(offset));
		aQuery.ajax(url, mParams, JSONObject.class, geteditCallBack);

	}

	/**
	 * Handles the first page. It returns early if the fragment has been detached, because the
	 * table, dialog and toast all need the activity.
	 */
	AjaxCallback<JSONObject> geteditCallBack = new AjaxCallback<JSONObject>() {

		@Override
		public void callback(String url, JSONObject json, AjaxStatus status) {

			Log.d(TAG, "Response --->" + json);
			super.callback(url, json, status);
			if (getActivity() == null) {
				return;
			}
			// Clears the table again, so after this response the table holds only the rows it
			// returned.
			dbControllerEditMessage.resetTables();
			if (json != null) {
				try {

					// Parse the message array of the response
					String tag_json_obj = "tbl_edit_message";
					JSONArray categories = json.getJSONArray(tag_json_obj);
					// Every listed key must be present. A missing key throws, and the catch keeps
					// the rows already inserted while dropping the rest.
					for (int i = 0; i < categories.length(); i++) {
						JSONObject catObj = (JSONObject) categories.get(i);
						queryValues = new HashMap<String, String>();
						queryValues.put("mid", catObj.get("mid").toString());
						queryValues.put("u_id", catObj.get("u_id").toString());
						queryValues.put("ration_card_no",
								catObj.get("ration_card_no").toString());
						queryValues.put("ch_name",
								catObj.get("ch_name").toString());
						queryValues.put("category",
								catObj.get("category").toString());
						queryValues.put("message",
								catObj.get("message").toString());
						queryValues
								.put("note", catObj.get("note").toString());
						queryValues.put("date", catObj.get("date").toString());
						queryValues.put("resolved_date",
								catObj.get("resolved_date").toString());
						queryValues.put("village_name",
								catObj.get("village_name").toString());

						checkMsg = catObj.get("message").toString();
						dbControllerEditMessage.insert(queryValues);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			// The dialog is dismissed and the list refreshed even when the response was null or
			// parsing failed.
			prgDialog.dismiss();
			usersList.clear();
			usersList = dbControllerEditMessage.getuserDetails();

			if (usersList.size() != 0) {

				setAdapterData();
			} else {
				myList.setAdapter(null);
				Toast.makeText(getActivity(), getString(R.string.no_data),
						Toast.LENGTH_SHORT).show();

			}

		}

	};

	private void setAdapterData() {
		adapter = new AdapterEditMessage(getActivity(), usersList);
		myList.setAdapter(adapter);
	}

	/**
	 * Sends the same request as getUserList but routes the reply to getOffseteditCallBack. That
	 * callback does not clear the table, so new rows are added to the cached ones.
	 */
	private void getOffsetUserList() {
		String url = ConnectionUrl.EDIT_MESSAGE_INFO;
		HashMap<String, String> mParams = new HashMap<String, String>();
		mParams.put("tag", "tbl_edit_message");
		mParams.put("tenant_id", tenant_id);
		mParams.put("offset", Integer.toString(offset));
		aQuery.ajax(url, mParams, JSONObject.class, getOffseteditCallBack);

	}

	AjaxCallback<JSONObject> getOffseteditCallBack = new AjaxCallback<JSONObject>() {

		@Override
		public void callback(String url, JSONObject json, AjaxStatus status) {

			Log.d(TAG, "Response --->" + json);
			super.callback(url, json, status);
			if (getActivity() == null) {
				return;
			}
			// Cleared so a message from an earlier page cannot make an empty page look like new
			// rows.
			checkMsg = "";
			if (json == null) {
				// a failed page: a later scroll asks for it again
				flag_loading = true;
				progressBar.setVisibility(View.INVISIBLE);
				return;
			}
			if (json != null) {
				try {

					// Parse the message array of the response
					String tag_json_obj = "tbl_edit_message";
					JSONArray categories = json.getJSONArray(tag_json_obj);
					for (int i = 0; i < categories.length(); i++) {
						JSONObject catObj = (JSONObject) categories.get(i);
						queryValues = new HashMap<String, String>();
						queryValues.put("mid", catObj.get("mid").toString());
						queryValues.put("u_id", catObj.get("u_id").toString());
						queryValues.put("ration_card_no",
								catObj.get("ration_card_no").toString());
						queryValues.put("ch_name",
								catObj.get("ch_name").toString());
						queryValues.put("category",
								catObj.get("category").toString());
						queryValues.put("message",
								catObj.get("message").toString());
						queryValues
								.put("note", catObj.get("note").toString());
						queryValues.put("date", catObj.get("date").toString());
						queryValues.put("resolved_date",
								catObj.get("resolved_date").toString());
						queryValues.put("village_name",
								catObj.get("village_name").toString());

						checkMsg = catObj.get("message").toString();

						dbControllerEditMessage.insert(queryValues);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			checkAdapter();

		}

	};

	private void checkAdapter() {
		// For a page that produced rows, loading is re-enabled and the adapter is rebuilt from the
		// table. The list then jumps to offset minus 5, so with offset 20 the user lands on row
		// 15, near where they were.
		if (!checkMsg.equals("") && checkMsg.length() > 1) {
			flag_loading = true;
			progressBar.setVisibility(View.INVISIBLE);
			usersList.clear();
			usersList = dbControllerEditMessage.getuserDetails();

			if (usersList.size() != 0) {
				adapter = new AdapterEditMessage(getActivity(), usersList);
				myList.setAdapter(adapter);
				myList.setSelection(offset - 5);
			} else {
				myList.setAdapter(null);
				Toast.makeText(getActivity(), getString(R.string.no_data),
						Toast.LENGTH_SHORT).show();

			}

		} else {
			// An empty page leaves flag_loading false, so no further pages are requested. The
			// adapter is rebuilt over the list as it stands.
			progressBar.setVisibility(View.INVISIBLE);
			setAdapterData();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reports a screen view each time the fragment resumes, not only when it is first created.
		MyApplication.getInstance().trackScreenView("Solved Notification Module");

	}
}
