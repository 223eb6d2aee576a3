/*
 * Lets the user pick a village and a ration type, fetches the matching users from the server and
 * lists them, with optional filtering by card number or name, and opens a receipt screen for a
 * tapped user. On attach it loads the villages. The village spinner and the radio group then each
 * resolve the chosen village's id and start getUserList. That request's callback empties the local
 * user table, refills it from the response and rebuilds the list adapter from what the table then
 * holds. The village id, m_id, the adapter and the progress dialog live in fields shared by these
 * listeners, tasks and callbacks, so the id and m_id must be set before a task starts.
 */
package com.jalvara.bhaskar.fragments;

import com.jalvara.bhaskar.library.ConnectionUrl;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.AppCompatSpinner;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.jalvara.bhaskar.R;
import com.jalvara.bhaskar.activity.MakeBlackReceipt;
import com.jalvara.bhaskar.adapter.CustemAdapterBlack;
import com.jalvara.bhaskar.dbconfig.DBControllerBlackUser;
import com.jalvara.bhaskar.utils.ConnectionDetector;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class BlackEntryFragment extends Fragment {
	/**
	 * Village names in response order; backs the village spinner and is recreated by
	 * getVillageInfo.
	 */
	private List<String> villageList;
	private AppCompatSpinner spinner_vellage;
	View rootView;
	/**
	 * Maps village id to village name; the listeners search it by value to turn the spinner's
	 * selected name back into village_Id.
	 */
	private HashMap<String, String> villageMap;
	HashMap<String, String> queryValues;
	private ConnectionDetector connectionDetector;
	private AQuery aQuery;
	private ProgressDialog prgDialog;
	private DBControllerBlackUser dbControllerBlackUser;
	private RadioButton rationRadio;

	ArrayList<HashMap<String, String>> usersList = new ArrayList<HashMap<String, String>>();
	private ListView myList;
	private SharedPreferences pref;
	public static final String TAG = "BlackEntryFragment";
	private String tenant_id = "";
	private String village_Id;
	/**
	 * Sent with the user request and in the receipt intent: 2 when rationRadio is checked, 1 for
	 * the other radio choice.
	 */
	private int m_id;

	private RadioGroup rationType;
	private AppCompatSpinner spinner_search;
	/**
	 * Null until the first non-empty user list arrives; the search watchers skip filtering while
	 * it is null.
	 */
	private CustemAdapterBlack adapter;
	private RelativeLayout layout_search;
	private LinearLayout linearLayout;
	private EditText edit_searchCard, edit_searchName;
	private String searchNumber;


	private String villageName;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_blackentry, container, false);
		return rootView;
	}

	/**
	 * Every view lookup and listener here needs rootView, so this runs after onCreateView has
	 * inflated it.
	 */
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		aQuery = new AQuery(getActivity());
		connectionDetector = new ConnectionDetector(getActivity());
		dbControllerBlackUser = new DBControllerBlackUser(getActivity());
		pref = getActivity().getSharedPreferences("MyPref",
				Context.MODE_PRIVATE);
		// A missing tenant_id stays null and is put into each request's parameters as is.
		tenant_id = pref.getString("tenant_id", null);
		spinner_vellage = rootView
				.findViewById(R.id.spinner_village);
		linearLayout=rootView.findViewById(R.id.layout_linear1) ;
		spinner_search = rootView
				.findViewById(R.id.spinner_search);
		myList = rootView.findViewById(R.id.myList);
		edit_searchCard = rootView.findViewById(R.id.edit_searchcard);
		edit_searchName = rootView.findViewById(R.id.edit_searchName);
		layout_search=rootView.findViewById(R.id.layout_search);
		rationType = rootView.findViewById(R.id.radiotype);
		rationRadio = rootView.findViewById(R.id.radioRation);
		ArrayAdapter<CharSequence> searchUser = ArrayAdapter
				.createFromResource(getActivity(), R.array.user_search,
						android.R.layout.simple_spinner_item);
		// Specify the layout to use when the list of choices appears
		searchUser
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		// Apply the adapter to the spinner
		spinner_search.setAdapter(searchUser);

		// Without a connection no villages load, so the village spinner stays empty and the radio
		// listener below returns early because nothing is selected.
		if (connectionDetector.isConnectedToInternet()) {
			getVillageInfo();
		}
		rationType.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {

				if (connectionDetector.isConnectedToInternet()) {
					// Guards against a check change before any village has loaded.
					if (spinner_vellage.getSelectedItem() == null) {
						return;
					}

					if (rationRadio.isChecked()) {
						villageName = spinner_vellage.getSelectedItem()
								.toString();
						// Reverse lookup from name to id; if two ids share a name, the one the
						// HashMap visits last wins. For example, with villageMap {"7" → "North"},
						// selecting North gives village_Id "7".
						for (String n : villageMap.keySet()) {
							if (villageMap.get(n).equals(villageName)) {
								village_Id = n;
							}
						}
						// m_id must be set before execute, because doInBackground reads the field
						// when it builds the request.
						m_id = 2;
						new getUserList().execute();
					} else {
						villageName = spinner_vellage.getSelectedItem()
								.toString();
						for (String n : villageMap.keySet()) {
							if (villageMap.get(n).equals(villageName)) {
								village_Id = n;
							}
						}
						m_id = 1;
						new getUserList().execute();
					}
				}
			}
		});


		spinner_search.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

					@Override
					public void onItemSelected(AdapterView<?> parent,
							View view, int position, long id) {

						// Position 1 shows the card-number box, 2 the name box, and any other
						// position hides the search area; Android normally also calls this once
						// after the adapter is set, so the area starts hidden at position 0.
						int pos = spinner_search.getSelectedItemPosition();

						// Clearing both boxes fires their TextWatchers with empty text, which
						// resets any filter left on the adapter before the other box is shown.
						edit_searchCard.setText("");
						edit_searchName.setText("");

						if (pos == 1) {
							layout_search.setVisibility(View.VISIBLE);
							edit_searchCard.setVisibility(View.VISIBLE);
							edit_searchName.setVisibility(View.GONE);
						} else if (pos == 2) {
							layout_search.setVisibility(View.VISIBLE);
							edit_searchCard.setVisibility(View.GONE);
							edit_searchName.setVisibility(View.VISIBLE);
						} else {
							edit_searchCard.setText("");
							edit_searchName.setText("");
							layout_search.setVisibility(View.GONE);
							edit_searchCard.setVisibility(View.GONE);
							edit_searchName.setVisibility(View.GONE);
						}

					}
					@Override
					public void onNothingSelected(AdapterView<?> parent) {

					}
		});

		edit_searchCard.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence cs, int start, int before,
					int count) {
				// Text typed before a list exists is not filtered, and it is not reapplied when a
				// later callback installs a new adapter.
				if (adapter != null) {
					adapter.getFilter().filter(cs);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		edit_searchName.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence cs, int start, int before,
									  int count) {
				if (adapter != null) {
					// Name search uses the adapter's separate name filter rather than getFilter.
					adapter.getFilterName().filter(cs);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
										  int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		myList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// village_Id is resolved again so the receipt gets the id of the village currently
				// shown in the spinner.
				villageName = spinner_vellage.getSelectedItem().toString();
				for (String n : villageMap.keySet()) {
					if (villageMap.get(n).equals(villageName)) {
						village_Id = n;
					}
				}

				// The row map is expected to carry keys such as uid, mrName and ration_card_no, as
				// getUsersCallBack stores them; ration_card_no is passed on under the extra name
				// card_no.
				HashMap<String, String> map = adapter.getItem(position);
				Intent intent = new Intent(getActivity(),
						MakeBlackReceipt.class);
				intent.putExtra("u_id", map.get("uid"));
				intent.putExtra("contact", map.get("contact"));
				intent.putExtra("cardName", map.get("cardName"));
				intent.putExtra("card_no", map.get("ration_card_no"));
				intent.putExtra("family_member", map.get("family_member"));
				intent.putExtra("village_name", villageName);
				intent.putExtra("mrName", map.get("mrName"));
				intent.putExtra("v_id", village_Id);
				intent.putExtra("m_id", m_id);
				intent.putExtra("card_type", map.get("card_type"));
				getActivity().startActivity(intent);
			}
		});
	}

	/**
	 * Starts an asynchronous village request. Both containers are recreated first so the callback
	 * fills fresh ones, and the callback, not this method, sets up the spinner.
	 */
	private void getVillageInfo() {
		String url = ConnectionUrl.GENERAL_DETAILS;
		HashMap<String, String> mParams = new HashMap<String, String>();
		villageList = new ArrayList<>();
		villageMap = new HashMap<String, String>();
		mParams.put("tag", "getVillageDetails");
		mParams.put("tenant_id", tenant_id);
		aQuery.ajax(url, mParams, JSONObject.class, getVillageName);
	}

	AjaxCallback<JSONObject> getVillageName = new AjaxCallback<JSONObject>() {
		@Override
		public void callback(String url, JSONObject object, AjaxStatus status) {
			Log.d(TAG,"Response -->"+object);

			super.callback(url, object, status);
			// The fragment may be detached by the time the response arrives; without an activity
			// no adapter can be built, so the response is dropped.
			if (getActivity() == null) {
				return;
			}
			if (object != null) {
				try {
					// A missing key or a malformed entry throws and ends the loop; villages parsed
					// before it stay in both the map and the list.
					JSONArray ja = object.getJSONArray("tblvillage");
					for (int i = 0; i < ja.length(); i++) {
						JSONObject jo = (JSONObject) ja.get(i);
						villageMap.put(jo.get("id").toString(), jo
								.get("village_name").toString());
						villageList.add(jo.get("village_name").toString());

					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// This runs even when object is null, so a failed request still leaves the spinner
			// with an empty adapter.
			ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(
					getActivity(), android.R.layout.simple_spinner_item,
					villageList);
			dataAdapter
					.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			spinner_vellage.setAdapter(dataAdapter);

			// Attached after villageMap is filled. Android normally reports the first village as
			// selected once the adapter is in place, which loads its users without a tap.
			spinner_vellage
					.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

						@Override
						public void onItemSelected(AdapterView<?> parent,
								View view, int position, long id) {

							villageName = spinner_vellage.getSelectedItem()
									.toString();
							for (String n : villageMap.keySet()) {
								if (villageMap.get(n).equals(villageName)) {
									village_Id = n;
								}
							}
							// Selecting a village always switches back to the ration choice, so
							// m_id is 2 whichever branch runs.
							m_id = 2;
							if (rationRadio.isChecked()) {
								new getUserList().execute();
							} else {
								// the radio's listener fetches the list
								rationRadio.setChecked(true);
							}

						}

						@Override
						public void onNothingSelected(AdapterView<?> parent) {

						}
					});

		}
	};

	/**
	 * Shows a non-cancelable progress dialog, then requests the users for village_Id and m_id; the
	 * result arrives through getUsersCallBack, not through the task's return value.
	 */
	class getUserList extends AsyncTask<String, String, String> {

		protected void onPreExecute() {
			super.onPreExecute();
			prgDialog = new ProgressDialog(getActivity());
			prgDialog.setMessage(getString(R.string.buy_material));
			prgDialog.setIndeterminate(false);
			prgDialog.setCancelable(false);
			prgDialog.show();

		}

		/**
		 * AQuery queues the request and returns at once, so this returns null right away and
		 * nothing reads that value.
		 */
		@Override
		public String doInBackground(String... args) {
			String url = ConnectionUrl.GET_REMAINING_USERS;
			Map<String, Object> parms = new HashMap<String, Object>();
			parms.put("tag", "getUserDetails");
			parms.put("tenant_id", tenant_id);
			parms.put("village_Id", village_Id);
			parms.put("m_id", m_id);
			aQuery.ajax(url, parms, JSONObject.class,
					getUsersCallBack);

			return null;
		}

	}

	AjaxCallback<JSONObject> getUsersCallBack = new AjaxCallback<JSONObject>() {
		@Override
		public void callback(String url, JSONObject object, AjaxStatus status) {
			super.callback(url, object, status);
			if (getActivity() == null) {
				return;
			}
			// The table is emptied before parsing, so a null response or a parse error leaves it
			// empty or holding only the rows parsed so far, and the list below shows exactly that.
			dbControllerBlackUser.resetTables();
			if (object != null) {
				try {
					JSONArray categories = object.getJSONArray("tbluserdetails");

					for (int i = 0; i < categories.length(); i++) {
						JSONObject catObj = (JSONObject) categories.get(i);
						// A new map per row, because insert receives the map object itself.
						queryValues = new HashMap<String, String>();
						queryValues.put("uid", catObj.get("id").toString());
						queryValues.put("enName", catObj.get("enName").toString());
						queryValues.put("mrName", catObj.get("mrName").toString());
						queryValues.put("contact", catObj.get("contact").toString());
						queryValues.put("card_type", catObj.get("card_type").toString());
						queryValues.put("ration_card_no", catObj.get("ration_card_no").toString());
						queryValues.put("family_member", catObj.get("family_member").toString());
						queryValues.put("gas_connection", catObj.get("gas_connection").toString());
						queryValues.put("cardName", catObj.get("cardName").toString());

						dbControllerBlackUser.insert(queryValues);

					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			// Dismisses the dialog the task's onPreExecute stored; if the fragment has detached,
			// the early return above skips this.
			prgDialog.dismiss();
			usersList.clear();
			// The list is rebuilt from the local table rather than from the response.
			usersList = dbControllerBlackUser.getuserDetails();
			if (usersList.size() != 0) {
				adapter = new CustemAdapterBlack(getActivity(),
						usersList);
				myList.setAdapter(adapter);

			} else {
				myList.setAdapter(null);
				Toast.makeText(getActivity(),
						getString(R.string.no_data),
						Toast.LENGTH_SHORT).show();
			}

		}
	};

	/**
	 * Rebuilds the list from whatever the local table holds, without a network request, and
	 * reports an invalid card number when the table is empty.
	 */
	private void setDataAdapter() {
		usersList.clear();
		usersList = dbControllerBlackUser.getuserDetails();
		if (usersList.size() != 0) {
			adapter = new CustemAdapterBlack(getActivity(),
					usersList);
			myList.setAdapter(adapter);
		} else {
			myList.setAdapter(null);
			Toast.makeText(getActivity(),
					getString(R.string.invalid_cardNumber),
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Same flow as getUserList, but asks for the user matching searchNumber and routes the reply
	 * to getSearchCallBack.
	 */
	class getUserByCardNumber extends AsyncTask<String, String, String> {

		protected void onPreExecute() {
			super.onPreExecute();
			prgDialog = new ProgressDialog(getActivity());
			prgDialog.setMessage(getString(R.string.buy_material));
			prgDialog.setIndeterminate(false);
			prgDialog.setCancelable(false);
			prgDialog.show();

		}

		@Override
		public String doInBackground(String... args) {
			String url = ConnectionUrl.GET_REMAINING_USERS;
			Map<String, Object> parms = new HashMap<String, Object>();
			parms.put("tag", "getUserDetailsByCard");
			parms.put("tenant_id", tenant_id);
			parms.put("searchNumber", searchNumber);
			aQuery.ajax(url, parms, JSONObject.class,
					getSearchCallBack);

			return null;
		}

	}

	AjaxCallback<JSONObject> getSearchCallBack = new AjaxCallback<JSONObject>() {
		@Override
		public void callback(String url, JSONObject object, AjaxStatus status) {
			super.callback(url, object, status);
			if (getActivity() == null) {
				return;
			}
			dbControllerBlackUser.resetTables();
			if (object != null) {
				try {
					JSONArray categories = object.getJSONArray("tbluserdetails");

					for (int i = 0; i < categories.length(); i++) {
						JSONObject catObj = (JSONObject) categories.get(i);
						queryValues = new HashMap<String, String>();
						// Search results are stored under different keys (mid, first_name, name
						// and others) from the village list's, so code reading these rows sees
						// that layout instead.
						queryValues.put("mid", catObj.get("id").toString());
						queryValues.put("first_name", catObj.get("first_name").toString());
						queryValues.put("middle_name", catObj.get("middle_name").toString());
						queryValues.put("last_name", catObj.get("last_name").toString());
						queryValues.put("contact", catObj.get("contact").toString());
						queryValues.put("card_type", catObj.get("card_type").toString());
						queryValues.put("ration_card_no", catObj.get("ration_card_no").toString());
						queryValues.put("family_member", catObj.get("family_member").toString());
						queryValues.put("village_name", catObj.get("village_name").toString());
						queryValues.put("name", catObj.get("name").toString());

						dbControllerBlackUser.insert(queryValues);

					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			prgDialog.dismiss();
			usersList.clear();
			usersList = dbControllerBlackUser.getuserDetails();
			if (usersList.size() != 0) {
				adapter = new CustemAdapterBlack(getActivity(),
						usersList);
				myList.setAdapter(adapter);

			} else {
				myList.setAdapter(null);
				// An empty result here is reported as an invalid card number, not as missing data.
				Toast.makeText(getActivity(),
						getString(R.string.invalid_cardNumber),
						Toast.LENGTH_SHORT).show();
			}

		}
	};

}
