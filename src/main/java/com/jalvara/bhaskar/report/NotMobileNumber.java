/*
 * Lists mobile-number reports for a chosen village and requests new ones through DownloadReport.
 * The village request fires from onCreate only when connected. Its spinner selection sets
 * village_Id and triggers both the card-type load and the report-list load. The download menu item
 * joins tenant, village and card ids into a call to na_mobile_report.php and waits on request code
 * 2, whose return reloads the list. A row tap opens the PDF from the local Report folder, or hands
 * its path to the download helper when no file is there.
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

public class NotMobileNumber extends AppCompatActivity {
    public static final String TAG = "NotMobileNumber";
    private ListView myList;
    private ProgressDialog prgDialog;
    private SharedPreferences pref;
    private Activity activity;
    private ConnectionDetector connectionDetector;
    private AppCompatSpinner spinner_village,spinner_cardType;
    /**
     * Overwritten in onCreate by the stored preference, which yields null when the key is absent.
     */
    private String tenant_id = "";
    private UserFunction userFunction;
    private AQuery aQuery;
    private List<String> villageList,cardList;
    private HashMap<String,String> queryValues ;
    /**
     * villageMap and cardMap both map server id to display name. Spinners hold only names, so ids
     * are recovered by scanning these maps for a matching value.
     */
    private  HashMap<String,String> villageMap,cardMap;
    private String villageName ="";
    private String cardName="";
    /**
     * village_Id is null until the village spinner reports a selection. card_Id is set only when
     * the download item is tapped.
     */
    private String village_Id,card_Id;
    private String pdfName,outputFile;
    /**
     * The report adapter reads straight from this list, so a row position is also an index into
     * it.
     */
    ArrayList<HashMap<String, String>> usersList = new ArrayList<>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_view_report);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        pref = getSharedPreferences("MyPref", MODE_PRIVATE);
        tenant_id = pref.getString("tenant_id",null);
        // Uses the application context for requests, while Toasts and adapters elsewhere use the
        // activity.
        aQuery = new AQuery(getApplicationContext());
        userFunction = new UserFunction(this);
        activity = this;
        connectionDetector = new ConnectionDetector(this);
        myList = findViewById(android.R.id.list);
        spinner_village = findViewById(R.id.spinner_village);
        spinner_cardType = findViewById(R.id.spinner_cardType);

        // A single non-cancelable dialog is shared by the card and report requests and closed in
        // their callbacks.
        prgDialog = new ProgressDialog(this);
        prgDialog.setMessage(getString(R.string.str_loadingreport));
        prgDialog.setIndeterminate(false);
        prgDialog.setCancelable(false);

        spinner_village = findViewById(R.id.spinner_village);


        // Offline, only the toast appears. The card and report requests depend on the village
        // spinner that this call populates.
        if (connectionDetector.isConnectedToInternet()) {
            getVillageInfo();
        } else {
            connectionDetector.showToast();
        }


        myList .setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            public void onItemClick(AdapterView<?> parent, View view, final int position,
                                    long id)
            {
                pdfName = usersList.get(position).get("path");

                // The path from the row is resolved under the app folder's Report directory on
                // external storage.
                outputFile = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + activity.getString(R.string.app_folder) + "/Report/" + pdfName;
                File file = new File(outputFile);
                File reportDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + activity.getString(R.string.app_folder) + "/Report");
                // A path escaping the Report directory, e.g. "../other.pdf", ends the tap with no
                // action.
                if (!isInsideFolder(reportDir, file))
                {
                    return;
                }
                // Shows the file when present. Otherwise the path and row position go to the
                // download helper.
                if(file.exists())
                {
                    userFunction.displayPdf(pdfName);
                }else {
                    pdfName = usersList.get(position).get("path");
                    userFunction.downloadPDF(pdfName,position);
                }

            }
        });

    }
    /**
     * Resolves both paths canonically, so ".." segments and links are followed before comparing.
     * Appending the separator means base /x/Report accepts /x/Report/a.pdf but rejects
     * /x/Reports/a.pdf and /x/Report itself. Any IOException counts as outside.
     */
    private static boolean isInsideFolder(File base, File file)
    {
        try {
            String basePath = base.getCanonicalPath();
            return file.getCanonicalPath().startsWith(basePath + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Matches the code passed to startActivityForResult below. The list refreshes regardless
        // of resultCode.
        if(requestCode == 2)
        {
            getReport();
        }
    }
    private void getVillageInfo()
    {
        String url = ConnectionUrl.GENERAL_DETAILS;
        HashMap<String, String> mParams = new HashMap<String, String>();
        // New containers on each call keep a repeated load from duplicating villages.
        villageList = new ArrayList<>();
        villageMap = new HashMap<>();
        mParams.put("tag", "getVillageDetails");
        mParams.put("tenant_id", tenant_id);

        aQuery.ajax(url, mParams, JSONObject.class, getVillageName);
    }


    /**
     * Parses tblvillage into the map and list. The spinner adapter is set even for a null
     * response, giving an empty spinner.
     */
    AjaxCallback<JSONObject> getVillageName = new AjaxCallback<JSONObject>() {

        @Override
        public void callback(String url, JSONObject object, AjaxStatus status) {
            Log.d(TAG,"Response -->"+object);
            super.callback(url, object, status);
            if (object != null) {

                // Any exception stops the loop early. Entries already added remain.
                try {
                    JSONArray ja = object.getJSONArray("tblvillage");
                    for (int i = 0; i < ja.length(); i++) {
                        JSONObject jo = (JSONObject)ja.get(i);

                        villageMap.put(jo.get("id").toString(), jo.get("village_name").toString());
                        villageList.add(jo.get("village_name").toString());
                    }

                } catch (Exception e){
                    e.printStackTrace();
                }
            }
            ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(activity,android.R.layout.simple_spinner_item,villageList);
            dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spinner_village.setAdapter(dataAdapter);

            // Once a non-empty adapter is shown, Android fires an initial selection, so the first
            // village's data loads automatically.
            spinner_village.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                    villageName = spinner_village.getSelectedItem().toString();
                    // When names repeat, village_Id ends up as whichever matching key the HashMap
                    // yields last.
                    for(String key : villageMap.keySet()){
                        if(villageMap.get(key).equals(villageName)){
                            village_Id = key;

                        }
                    }

                    // Fired together. Both read the village_Id just resolved, and their callbacks
                    // arrive independently.
                    getCardInfo();
                    getReport();
                }

                @Override
                public void onNothingSelected(AdapterView<?> arg0) {

                }
            });
        }

    };

    private void getCardInfo()
    {
        prgDialog.show();

        String url = ConnectionUrl.GENERAL_DETAILS;
        HashMap<String, String> mParams = new HashMap<String, String>();
        // Fresh containers for the chosen village. The previous village's card types are
        // discarded.
        cardList = new ArrayList<>();
        cardMap = new HashMap<>();
        mParams.put("tag", "getCardDetails");
        mParams.put("tenant_id", tenant_id);
        mParams.put("village_id", village_Id);

        aQuery.ajax(url, mParams, JSONObject.class, getCardName);
    }

    /**
     * Loads tblCardType into cardMap and cardList for the card spinner. The selection is read only
     * at download time.
     */
    AjaxCallback<JSONObject> getCardName = new AjaxCallback<JSONObject>() {

        @Override
        public void callback(String url, JSONObject object, AjaxStatus status) {
            Log.d(TAG,"Response -->"+object);
            super.callback(url, object, status);
            if (object != null) {

                try {
                    JSONArray ja = object.getJSONArray("tblCardType");
                    for (int i = 0; i < ja.length(); i++) {
                        JSONObject jo = (JSONObject)ja.get(i);

                        cardMap.put(jo.get("id").toString(), jo.get("card_name").toString());
                        cardList.add(jo.get("card_name").toString());
                    }

                } catch (Exception e){
                    e.printStackTrace();
                }
            }
            // Closed after parsing, whether or not parsing succeeded.
            prgDialog.dismiss();

            ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(activity,android.R.layout.simple_spinner_item,cardList);
            dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spinner_cardType.setAdapter(dataAdapter);
        }

    };

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.report, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Handle item selection
        boolean result;

        int id = item.getItemId();
        switch (id) {
            case android.R.id.home:
                activity.finish();
                result = true;
                break;
            default:
                if (id == R.id.action_downloadReport) {
                    // Requires a village name of at least two characters and a selected card type.
                    // If either is missing, a toast replaces the request.
                    if (!villageName.equals("") && villageName.length() > 1 && spinner_cardType.getSelectedItem() != null) {
                        cardName = spinner_cardType.getSelectedItem().toString();

                        // Keeps the last id whose name matches. With no match, card_Id retains its
                        // earlier value or stays null.
                        for (String key : cardMap.keySet()) {
                            if (cardMap.get(key).equals(cardName)) {
                                card_Id = key;
                            }
                        }

                        // Example: tenant 7, village 3, card 5 build REPORT_PATH +
                        // "na_mobile_report.php?id=7,3,1,5", with the fixed 1 as the third field.
                        String url = ConnectionUrl.REPORT_PATH + "na_mobile_report.php?" + "id=" + tenant_id + "," + village_Id + "," + "1" + "," + card_Id;
                        Intent i = new Intent(activity, DownloadReport.class);
                        i.putExtra("url", url);
                        // Code 2 routes the return through onActivityResult, which calls
                        // getReport.
                        startActivityForResult(i, 2);

                    } else {
                        Toast.makeText(activity, getString(R.string.loading), Toast.LENGTH_SHORT).show();
                    }

                    result = true;
                } else {
                    result = super.onOptionsItemSelected(item);
                }
                break;
        }

        return result;
    }

    /**
     * Requests VIEW_REPORT's getCardWiseReport for the current village, filtered by the
     * na_mobileNumber type.
     */
    private void getReport()
    {
        prgDialog.show();
        String url = ConnectionUrl.VIEW_REPORT;
        HashMap<String, String> mParams = new HashMap<String, String>();
        mParams.put("tag", "getCardWiseReport");
        mParams.put("tenant_id",tenant_id);
        mParams.put("village_Id",village_Id);
        mParams.put("type","na_mobileNumber");
        aQuery.ajax(url, mParams, JSONObject.class, getReportCallBack);

    }
    AjaxCallback<JSONObject> getReportCallBack = new AjaxCallback<JSONObject>()
    {

        @Override
        public void callback(String url, JSONObject object, AjaxStatus status)
        {
            Log.d(TAG,"Response --->"+object);
            super.callback(url, object, status);

            // Emptied first, so any failed or empty response ends in the no-data toast rather than
            // stale rows.
            usersList.clear();

            if (object != null) {

                try {
                    JSONArray categories = object.getJSONArray("tblReportDetails");

                    for (int i = 0; i < categories.length(); i++) {

                        JSONObject catObj = (JSONObject)categories.get(i);
                        queryValues = new HashMap<String, String>();
                        queryValues.put("pdf_Id", catObj.get("id").toString());
                        queryValues.put("date", catObj.get("date").toString());
                        queryValues.put("type", catObj.get("type").toString());
                        queryValues.put("path", catObj.get("path").toString());
                        queryValues.put("card_name", catObj.get("card_name").toString());
                        usersList.add(queryValues);

                    }

                } catch (Exception e){
                    e.printStackTrace();
                }
            }

            prgDialog.dismiss();

            // No rows means the adapter is removed, clearing any earlier village's list, and a
            // no-data toast is shown.
            if(usersList.size() != 0) {
                AdapterViewReport adapter = new AdapterViewReport(activity, usersList);
                myList.setAdapter(adapter);
            } else {
                myList.setAdapter(null);
                Toast.makeText(getApplicationContext(), getString(R.string.no_data), Toast.LENGTH_SHORT).show();

            }
        }

    };
}
