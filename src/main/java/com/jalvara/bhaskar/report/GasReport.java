/*
 * Lists stored gas-holder PDFs per village, and lets the user generate a new one for a chosen
 * village and card type. Villages load only if ConnectionDetector reports internet at creation.
 * Each village selection fetches both that village's card types, for a second spinner, and the
 * report list. The download action maps the selected card name back to its id and appends it to
 * the generator URL before starting DownloadReport with request code 2. Returning from that screen
 * reloads the list, whose rows also carry card_name and are shown through AdapterViewReport.
 */
package com.jalvara.bhaskar.report;

import com.jalvara.bhaskar.library.ConnectionUrl;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatSpinner;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.jalvara.bhaskar.R;
import com.jalvara.bhaskar.adapter.AdapterViewReport;
import com.jalvara.bhaskar.function.UserFunction;
import com.jalvara.bhaskar.utils.ConnectionDetector;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class GasReport extends AppCompatActivity {

	public static final String TAG = "GasReport";
	/**
	 * URL is shared by every request and the menu action, so it holds only the last one built;
	 * tenant_id becomes null if preferences lack it.
	 */
	private String tenant_id = "", outputFile, URL;
	/**
	 * villageName and cardName start empty; village_Id and card_Id are set only when a spinner
	 * name matches a map value, otherwise they keep earlier values.
	 */
	private String villageName = "", village_Id, cardName = "", card_Id, pdfName;
	private ListView myList;
	private AppCompatSpinner spinner_village, spinner_cardType;
	private List<String> villageList, cardList;
	/**
	 * Both maps go from id to display name and are searched by value to recover the id for a
	 * selected name.
	 */
	private HashMap<String, String> villageMap, cardMap;
	private AQuery aQuery;
	private UserFunction userFunction;
	private SharedPreferences pref;
	private ProgressDialog prgDialog;
	/**
	 * Rows carry pdf_Id, date, type, path and card_name, and are indexed by list position in the
	 * click handler.
	 */
	ArrayList<HashMap<String, String>> usersList = new ArrayList<>();
	private HashMap<String, String> queryValues;
	private ConnectionDetector connectionDetector;
	/**
	 * This activity, kept as the Context for callbacks, adapters and toasts.
	 */
	private Activity activity;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_view_report);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		userFunction = new UserFunction(this);
		activity = this;
		pref = getSharedPreferences("MyPref", MODE_PRIVATE);
		aQuery = new AQuery(activity);
		connectionDetector = new ConnectionDetector(this);

		tenant_id = pref.getString("tenant_id", null);
		myList = findViewById(android.R.id.list);
		spinner_village = findViewById(R.id.spinner_village);
		spinner_cardType = findViewById(R.id.spinner_cardType);

		prgDialog = new ProgressDialog(this);
		prgDialog.setMessage(getString(R.string.loading_info));
		prgDialog.setIndeterminate(false);
		// Not cancelable; getCardInfo and getReport both show this same dialog, so whichever
		// callback finishes first dismisses it.
		prgDialog.setCancelable(false);

		// With no connection nothing is requested, the spinners stay empty and the download action
		// keeps refusing.
		if (connectionDetector.isConnectedToInternet()) {
			getVillageInfo();
		}

		myList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				pdfName = usersList.get(position).get("path");
				String reportFolder = Environment.getExternalStorageDirectory()
						.getAbsolutePath() + "/" + activity.getString(R.string.app_folder) + "/Report";
				// A server path "a.pdf" becomes "<storage>/<app_folder>/Report/a.pdf".
				outputFile = reportFolder + "/" + pdfName;

				File file = new File(outputFile);
				// A path that canonicalises outside Report, e.g. "../x.pdf", makes the tap do
				// nothing.
				if (!isInsideFolder(new File(reportFolder), file))
					return;
				if (file.exists())
					userFunction.displayPdf(pdfName);
				else {
					pdfName = usersList.get(position).get("path");
					userFunction.downloadPDF(pdfName, position);
				}
			}
		});
	}


	/**
	 * The appended separator stops a sibling folder sharing the prefix from passing; the folder
	 * itself and any IOException both yield false.
	 */
	private static boolean isInsideFolder(File base, File file) {
		try {
			String basePath = base.getCanonicalPath() + File.separator;
			return file.getCanonicalPath().startsWith(basePath);
		} catch (IOException e) {
			return false;
		}
	}

	@Override
	protected  void  onActivityResult(int requestCode, int resultCode, Intent data){
		// resultCode is not checked, so any return from request 2 reloads the list.
		super.onActivityResult(requestCode,resultCode,data);
		// Refresh the list after returning from the report download screen
		if (requestCode == 2) {
			getReport();
		}
	}

	private void getVillageInfo() {
		URL = ConnectionUrl.GENERAL_DETAILS;

		HashMap<String, String> mParams = new HashMap<>();
		// New containers per call, so the callback appends into empty ones.
		villageList = new ArrayList<>();
		villageMap = new HashMap<>();

		mParams.put("tag", "getVillageDetails");
		mParams.put("tenant_id", tenant_id);

		aQuery.ajax(URL, mParams, JSONObject.class, getVillageName);
	}

	AjaxCallback<JSONObject> getVillageName = new AjaxCallback<JSONObject>() {
		@Override
		public void callback(String url, JSONObject object, AjaxStatus status) {
			Log.d(TAG, "Response -->" + object);
			super.callback(url, object, status);

			// A null response or a parse error still installs an adapter, holding none or only the
			// villages read so far.
			if (object != null) {
				try {
					JSONArray ja = object.getJSONArray("tblvillage");

					for(int i = 0; i < ja.length(); i++) {
						JSONObject jo = (JSONObject)ja.get(i);
						villageMap.put(jo.get("id").toString(), jo.get("village_name").toString());
						villageList.add(jo.get("village_name").toString());
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(activity,
					android.R.layout.simple_spinner_item,villageList);

			dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			spinner_village.setAdapter(dataAdapter);

			spinner_village.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				@Override
				public void onItemSelected(AdapterView<?> arg0, View arg1,
										   int arg2, long arg3) {

					villageName = spinner_village.getSelectedItem().toString();

					// No break, so duplicate names resolve to the last key in HashMap iteration
					// order.
					for (String key : villageMap.keySet()) {
						if(villageMap.get(key).equals(villageName))
							village_Id = key;
					}

					// Both requests go out together and finish in either order; every selection,
					// including the first automatic one, triggers them.
					getCardInfo();
					getReport();
				}

				@Override
				public void onNothingSelected(AdapterView<?> arg0) {
				}
			});
		}
	};


	private void getCardInfo(){
		prgDialog.show();
		URL = ConnectionUrl.GENERAL_DETAILS;

		HashMap<String, String> mParams = new HashMap<>();
		// Replaced on each call, so a new village's card types replace the previous village's.
		cardList = new ArrayList<>();
		cardMap = new HashMap<>();

		mParams.put("tag", "getCardDetails");
		mParams.put("tenant_id", tenant_id);
		mParams.put("village_id", village_Id);

		aQuery.ajax(URL, mParams, JSONObject.class, getCardName);
	}

	AjaxCallback<JSONObject> getCardName = new AjaxCallback<JSONObject>() {
		@Override
		public void callback(String url, JSONObject object, AjaxStatus status) {
			Log.d(TAG, "Response -->" + object);
			super.callback(url, object, status);

			// A parse error keeps only the card types read before it; the spinner is still reset
			// to that list.
			if (object != null) {
				try {
					JSONArray ja = object.getJSONArray("tblCardType");

					for(int i = 0; i < ja.length(); i++) {
						JSONObject jo = (JSONObject)ja.get(i);
						cardMap.put(jo.get("id").toString(), jo.get("card_name").toString());
						cardList.add(jo.get("card_name").toString());
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			prgDialog.dismiss();

			ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(GasReport.this,
					android.R.layout.simple_spinner_item,cardList);

			dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			spinner_cardType.setAdapter(dataAdapter);

		}
	};

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.report, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		switch (id){

			case android.R.id.home:
				activity.finish();
				return true;

			case R.id.action_downloadReport:
				// The card spinner must hold a selection, so this stays refused until card types
				// have loaded for the village and at least one exists.
				if (!(villageName.equals("")) && villageName.length() > 1 && spinner_cardType.getSelectedItem() != null) {
					cardName = spinner_cardType.getSelectedItem().toString();

					// With no matching name card_Id keeps its earlier value, possibly null.
					for (String key : cardMap.keySet()) {
						if(cardMap.get(key).equals(cardName))
							card_Id = key;
					}

					// E.g. tenant 5, village 12, card 3 gives REPORT_PATH +
					// "GasHolder_report.php?id=5,12,1,3".
					URL = ConnectionUrl.REPORT_PATH + script() + "?id=" + tenant_id + ","
							+ village_Id  + ",1," + card_Id;

					Intent report = new Intent(activity, DownloadReport.class);
					report.putExtra("url", URL);
					// Request code 2 is what onActivityResult checks to refresh the list.
					startActivityForResult(report, 2);
				} else {
					Toast.makeText(activity, getString(R.string.loading),
							Toast.LENGTH_SHORT).show();
				}
				return true;
		}
		return super.onOptionsItemSelected(item);
	}


	/** The Reports/ script that makes this screen's PDF; BankAccountReport, AdharCardReport and MobileNumberReport name their own. */
	protected String script() {
		return "GasHolder_report.php";
	}

	/** The type download_report.php lists this screen's PDFs under. */
	protected String type() {
		return "gas_report";
	}

	private void getReport() {
		prgDialog.show();
		URL = ConnectionUrl.VIEW_REPORT;

		HashMap<String, String> mParams = new HashMap<>();
		// The report list is not filtered by card type; each row instead carries its own
		// card_name.
		mParams.put("tag", "getCardWiseReport");
		mParams.put("tenant_id", tenant_id);
		mParams.put("village_Id", village_Id);
		mParams.put("type", type());

		aQuery.ajax(URL, mParams, JSONObject.class, getReportCallBack);
	}

	AjaxCallback<JSONObject> getReportCallBack = new AjaxCallback<JSONObject>() {
		@Override
		public void callback(String url, JSONObject object, AjaxStatus status) {
			Log.d(TAG, "Response --->" + object);
			super.callback(url, object, status);
			// Cleared first so stale rows disappear whatever the response.
			usersList.clear();
			if (object != null) {
				try {
					JSONArray categories = object.getJSONArray("tblReportDetails");

					for (int i = 0; i < categories.length(); i++) {
						JSONObject catObj = (JSONObject) categories.get(i);
						queryValues = new HashMap<>();
						queryValues.put("pdf_Id", catObj.get("id").toString());
						queryValues.put("date", catObj.get("date").toString());
						queryValues.put("type", catObj.get("type").toString());
						queryValues.put("path", catObj.get("path").toString());
						// A row without card_name throws, which ends parsing and keeps only the
						// rows already added.
						queryValues.put("card_name", catObj.get("card_name").toString());

						usersList.add(queryValues);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			prgDialog.dismiss();

			// An empty result detaches the adapter and shows a no-data toast.
			if (usersList.size() != 0) {
				AdapterViewReport adapter = new AdapterViewReport(activity, usersList);
				myList.setAdapter(adapter);
			} else {
				myList.setAdapter(null);
				Toast.makeText(activity, getString(R.string.str_noData), Toast.LENGTH_SHORT).show();
			}
		}
	};
}
