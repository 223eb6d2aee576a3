/*
 * Lets the user pick a village and shows a server page for it in an embedded web view, with a
 * radio choice between two pages. On start it fetches the tenant's villages, storing id-to-name
 * pairs in villageMap and the names in villageList, which feeds the spinner. Choosing a village
 * finds its id by scanning the map for a matching name, checks the first radio option and loads
 * that page. Switching the radio loads the chosen page for the current village. Links inside the
 * page open in the same web view, with a progress bar shown while each page loads.
 */
package com.jalvara.bhaskar.fragments;

import com.jalvara.bhaskar.library.ConnectionUrl;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.AppCompatSpinner;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.jalvara.bhaskar.R;
import com.jalvara.bhaskar.utils.ConnectionDetector;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class RationReceiveFragment extends Fragment {

    View rootView;
    /**
     * Maps village id to name and is filled by getVillageName; lookups go from a name back to its
     * id by scanning the values.
     */
    private HashMap<String, String> villageMap;
    /**
     * village_Id holds the id found for the selected name and stays null until the first lookup
     * finds a match.
     */
    private String tenant_id = "",village_Id;
    private WebView webView;
    private ProgressBar progress;
    private SharedPreferences pref;
    private AppCompatSpinner spinner_village;
    private String villageName;
    private ConnectionDetector connectionDetector;
    private AQuery aQuery;
    private RadioGroup rationType;
    private RadioButton rationRadio;
    private String searchNumber;
    /**
     * Spinner entries in response order; it is created in getVillageInfo, so it stays null when
     * the screen opens offline.
     */
    private List<String> villageList;

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_ration_received, container, false);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        connectionDetector = new ConnectionDetector(getActivity());
        aQuery = new AQuery(getActivity());
        pref = getActivity().getSharedPreferences("MyPref", Context.MODE_PRIVATE);
        // null when no tenant is stored; the value goes into both the request and the page URL.
        tenant_id = pref.getString("tenant_id",null);

        spinner_village = rootView.findViewById(R.id.spinner_village);
        rationType =rootView.findViewById(R.id.radiotype);
        rationRadio = rootView.findViewById(R.id.radioRation);
        webView = rootView.findViewById(R.id.webView1);
        webView.setWebViewClient(new MyWebViewClient());
        progress = rootView.findViewById(R.id.progressBar);
        progress.setMax(100);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setDisplayZoomControls(false);

        // When offline, no request is made and the spinner gets no adapter, a case the radio
        // listener checks for.
        if(connectionDetector.isConnectedToInternet()){
            getVillageInfo();

        }
        rationType.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // With no adapter or no selection there is no village to load, so the change is
                // ignored.
                if (spinner_village.getSelectedItem() == null) {
                    return;
                }
                if (rationRadio.isChecked()) {

                    villageName = spinner_village.getSelectedItem().toString();

                    // Finds the id by name; if two villages share a name, the matching key that
                    // the HashMap yields last wins.
                    for (String key : villageMap.keySet()) {
                        if (villageMap.get(key).equals(villageName)) {
                            village_Id = key;
                        }
                    }

                    if(village_Id.length() > 0) {
                        // The id query holds the tenant and the village joined by a comma, so
                        // tenant 7 and village 12 give id=7,12.
                        webView.loadUrl(ConnectionUrl.SYSTEM_PATH + "rationvatappraman.php?id=" + tenant_id + "," + village_Id);
                    }

                } else {
                    villageName = spinner_village.getSelectedItem().toString();

                    for (String key : villageMap.keySet()) {
                        if (villageMap.get(key).equals(villageName)) {
                            village_Id = key;
                        }
                    }

                    if(village_Id.length() > 0 ) {
                        webView.loadUrl(ConnectionUrl.SYSTEM_PATH + "rokelvatappraman.php?id=" + tenant_id + "," + village_Id);
                    }
                }

            }
        });
    }

    /**
     * New containers are created on each call, so villages from an earlier response are not kept.
     */
    private void getVillageInfo(){

        String url = ConnectionUrl.GENERAL_DETAILS;
        HashMap<String, String> mParams = new HashMap<>();
        villageList = new ArrayList<>();
        villageMap = new HashMap<>();
        mParams.put("tag", "getVillageDetails");
        mParams.put("tenant_id", tenant_id);

        aQuery.ajax(url, mParams, JSONObject.class, getVillageName);
    }

    /**
     * Fills the map and list, then attaches the spinner adapter even when the response was null,
     * which gives an empty spinner.
     */
    AjaxCallback<JSONObject> getVillageName = new AjaxCallback<JSONObject>() {
        @Override
        public void callback(String url, JSONObject object, AjaxStatus status) {

            Log.d("Received", "Response -->" + object);
            super.callback(url, object, status);
            if (getActivity() == null) {
                return;
            }

            if (object != null) {
                try {
                    JSONArray categories;
                    categories = object.getJSONArray("tblvillage");

                    // A failure on any row ends the loop and keeps the villages added before it.
                    for (int i = 0; i < categories.length(); i++) {
                        JSONObject catObj = (JSONObject) categories.get(i);
                        villageMap.put(catObj.get("id").toString(),catObj.get("village_name").toString());
                        villageList.add(catObj.get("village_name").toString());
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(getActivity(),
                    android.R.layout.simple_spinner_item, villageList);
            dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spinner_village.setAdapter(dataAdapter);
            // Once the adapter is set, the spinner reports its first item, so the first village's
            // page loads without any user input.
            spinner_village.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                    villageName = spinner_village.getSelectedItem().toString();

                    for(String key : villageMap.keySet())
                    {
                        if(villageMap.get(key).equals(villageName))
                        {
                            village_Id = key;
                        }
                    }

                    // If the other option was checked, this fires the radio listener, which loads
                    // the same page before the line below loads it again; if this option was
                    // already checked, only the line below loads it.
                    rationRadio.setChecked(true);
                    if(village_Id.length() > 0) {
                        webView.loadUrl(ConnectionUrl.SYSTEM_PATH + "rationvatappraman.php?id=" + tenant_id + "," + village_Id);
                    }

                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });

        }
    };


    /**
     * Keeps navigation inside the embedded view and shows the progress bar around each page load.
     */
    private class MyWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Loading the URL here and returning true keeps links in this view instead of handing
            // them to another app.
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            progress.setVisibility(View.GONE);
            progress.setProgress(100);
            super.onPageFinished(view, url);
        }
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {

            progress.setVisibility(View.VISIBLE);
            // The bar is shown and reset at each page start; this client sets only 0 and 100, so
            // the bar shows no steps in between.
            progress.setProgress(0);
            super.onPageStarted(view, url, favicon);
        }
    }
}
