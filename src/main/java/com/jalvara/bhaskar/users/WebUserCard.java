/*
 * Shows report pages from a configurable web address in a WebView, with two spinners that narrow
 * the page to a district and then a taluka. District names come from one server request. Picking a
 * district looks up its id by name and requests that district's talukas, and each taluka pick
 * after the very first loads the report page for that taluka and district. The WebView keeps every
 * link inside itself, and the back key walks its history before it closes the screen.
 */
package com.jalvara.bhaskar.users;

import com.jalvara.bhaskar.library.ConnectionUrl;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatSpinner;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.jalvara.bhaskar.R;
import com.jalvara.bhaskar.activity.LoginActivity;
import com.jalvara.bhaskar.function.SocialFun;
import com.jalvara.bhaskar.utils.MyApplication;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class WebUserCard extends AppCompatActivity {
	private static final String TAG = "WebUserCard";
	private Activity activity;
	private AQuery aQuery;
	private SharedPreferences pref;
	private WebView webView;
	private AppCompatSpinner spinner_district, spinner_taluka;
	private TextView txt_webStrip;
	private ProgressBar progress;

	/**
	 * The lists hold names in server order for the spinners; each map goes from id to name and is
	 * searched by value to turn a picked name back into an id.
	 */
	List<String> districtList;
	List<String> talukaList;
	HashMap<String, String> districtMap;
	HashMap<String, String> talukaMap;
	/**
	 * Empty until a spinner selection resolves them; an empty disId makes the taluka handler load
	 * the base page instead of a report.
	 */
	private String disName = "", disId = "";
	private String talName = "", talId = "";

	/**
	 * Base address of the report site, taken from the system property when it is set and from the
	 * default otherwise; the two URLs below are built from it once, when the activity is created.
	 */
	String CARD_URL = System.getProperty("bhaskar.publicreport", "http://164.100.128.64/MAH_PUBLIC_REPORt/");
	String DISTRICT_URL = CARD_URL + "LstCardTahsilWiseRC.aspx?DISTRICT_CODE=";
	String TALUKA_URL = CARD_URL + "LstCardVillageWiseRC.aspx?TAHSIL_CODE=";
	/**
	 * False until the first taluka selection has passed; from then on every taluka selection loads
	 * a page, including the automatic one after a district change.
	 */
	boolean flag = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_webuser);
		getSupportActionBar().setDisplayShowHomeEnabled(true);
		getSupportActionBar().setLogo(R.drawable.logo_small);
		getSupportActionBar().setDisplayUseLogoEnabled(true);
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		getSupportActionBar().setTitle("");
		activity = this;
		aQuery = new AQuery(this);
		pref = getSharedPreferences("MyPref", MODE_PRIVATE);

		webView = findViewById(R.id.webView1);
		spinner_district = findViewById(R.id.spinner_district);
		spinner_taluka = findViewById(R.id.spinner_taluka);

		txt_webStrip = findViewById(R.id.txt_webStrip);
		txt_webStrip.setSelected(true);

		webView.setWebViewClient(new MyWebViewClient());

		progress = findViewById(R.id.progressBar);
		progress.setMax(100);
		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		webView.getSettings().setBuiltInZoomControls(true);
		webView.getSettings().setDisplayZoomControls(false);
		// The base page loads at once, before any district is chosen.
		webView.loadUrl(CARD_URL);
		flag = false;
		getDistrictInfo();
		showAlert();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back steps through the WebView's history and closes the screen only when there is none;
		// every other key goes to the default handling.
		if ((event.getAction() == KeyEvent.ACTION_DOWN)) {
			switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				if (webView.canGoBack()) {
					webView.goBack();
				} else {
					finish();
				}
				return true;
			}

		}
		return super.onKeyDown(keyCode, event);
	}

	private class MyWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Loading the URL in the same view and returning true keeps every link inside this
			// WebView instead of handing it to another app.
			view.loadUrl(url);
			return true;
		}

		public void onPageFinished(WebView view, String url) {
			progress.setVisibility(View.GONE);
			// The bar is visible only between page start and page finish; it is set to 0 and then
			// to 100, with no updates in between.
			progress.setProgress(100);
			super.onPageFinished(view, url);
		}

		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			progress.setVisibility(View.VISIBLE);
			progress.setProgress(0);
			super.onPageStarted(view, url, favicon);
		}
	}

	private void getDistrictInfo() {
		HashMap<String, String> mParams = new HashMap<>();
		// A new list and map are made for each call; the callback fills them and builds the
		// adapter even when the request failed, which leaves the spinner empty.
		districtList = new ArrayList<>();
		districtMap = new HashMap<>();
		mParams.put("tag", "getDistrictDetails");
		aQuery.ajax(ConnectionUrl.GET_WEBUSERINFO, mParams, JSONObject.class,
				getDistrictName);
	}

	private void getTalukaInfo() {
		HashMap<String, String> mParams = new HashMap<>();
		// As with districts, the callback fills these fresh containers; if no reply comes, the
		// taluka spinner gets them empty.
		talukaList = new ArrayList<>();
		talukaMap = new HashMap<>();
		mParams.put("tag", "getTalukaDetails");
		mParams.put("disId", disId);
		aQuery.ajax(ConnectionUrl.GET_WEBUSERINFO, mParams, JSONObject.class,
				getTalukaName);
	}

	AjaxCallback<JSONObject> getDistrictName = new AjaxCallback<JSONObject>() {
		@Override
		public void callback(String url, JSONObject object, AjaxStatus status) {
			Log.d(TAG, "Response -->" + object);
			super.callback(url, object, status);
			if (object != null) {
				try {
					JSONArray ja = object.getJSONArray("tbldistrict");
					for (int i = 0; i < ja.length(); i++) {
						JSONObject jo = (JSONObject) ja.get(i);
						districtMap.put(jo.get("district_id").toString(),
								jo.get("district_name").toString());
						districtList.add(jo.get("district_name").toString());
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(
					activity, android.R.layout.simple_spinner_item,
					districtList);
			dataAdapter
					.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			spinner_district.setAdapter(dataAdapter);
			spinner_district.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				public void onItemSelected(AdapterView<?> arg0, View arg1,
						int arg2, long arg3) {
					disName = spinner_district.getSelectedItem().toString();
					// Reverse lookup by name: if two districts share a name, the last key met in
					// HashMap order wins; if none matches, disId keeps its earlier value.
					for (String key : districtMap.keySet()) {
						if (districtMap.get(key).equals(disName)) {
							disId = key;
						}
					}
					// Each district selection starts a new taluka request, including the one fired
					// when the adapter is set.
					getTalukaInfo();
				}

				public void onNothingSelected(AdapterView<?> arg0) {
				}
			});
		}
	};

	AjaxCallback<JSONObject> getTalukaName = new AjaxCallback<JSONObject>() {
		@Override
		public void callback(String url, JSONObject object, AjaxStatus status) {
			Log.d(TAG, "Response -->" + object);
			super.callback(url, object, status);
			if (object != null) {
				try {
					// Cleared only when a reply arrived; on a null reply the spinner gets the
					// empty containers made by getTalukaInfo.
					talukaMap.clear();
					talukaList.clear();
					JSONArray ja = object.getJSONArray("tbltaluka");
					for (int i = 0; i < ja.length(); i++) {
						JSONObject jo = (JSONObject) ja.get(i);
						talukaMap.put(jo.get("taluka_id").toString(),
								jo.get("taluka_name").toString());
						talukaList.add(jo.get("taluka_name").toString());
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			ArrayAdapter<String> dataAdapter1 = new ArrayAdapter<String>(
					activity, android.R.layout.simple_spinner_item, talukaList);
			dataAdapter1
					.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			spinner_taluka.setAdapter(dataAdapter1);
			spinner_taluka.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				public void onItemSelected(AdapterView<?> arg0, View arg1,
						int arg2, long arg3) {
					talName = spinner_taluka.getSelectedItem().toString();
					for (String key1 : talukaMap.keySet()) {
						if (talukaMap.get(key1).equals(talName)) {
							talId = key1;
						}
					}
					// The first selection comes from setting the adapter, not from the user
					if (flag) {
						if (disId.length() == 0) {
							// Reached only when no district id was resolved, so the base page is
							// shown.
							webView.loadUrl(CARD_URL + "");
						} else {
							// For example, talId 12 and disId 3 give TALUKA_URL +
							// "12&DISTRICT_CODE=3".
							webView.loadUrl(TALUKA_URL + talId
									+ "&DISTRICT_CODE=" + disId);
						}
					} else {
						flag = true;
					}
				}

				public void onNothingSelected(AdapterView<?> arg0) {
				}
			});
		}
	};

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.web_user, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handled items break out to the final return true; unknown ones go to the superclass.
		int id = item.getItemId();
		switch (id) {
		case android.R.id.home:
			activity.finish();
			break;

		case R.id.action_share:
			new SocialFun(activity).shareApp();
			break;

		case R.id.action_balance:
			// Opens the login screen on top of this one, which stays on the back stack.
			Intent intent = new Intent(activity, LoginActivity.class);
			startActivity(intent);
			break;

		default:
			return super.onOptionsItemSelected(item);
		}
		return true;
	}

	private void showAlert() {
		// The dialog's only button just closes it.
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle(getString(R.string.app_name))
				.setMessage(getString(R.string.dialog_contactShopekeeper))
				.setPositiveButton(getString(R.string.okay),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {

							}
						}).show();
	}

	@Override
	public void onResume() {
		super.onResume();
		MyApplication.getInstance().trackScreenView("WebView Ration");
	}
}
