/*
 * Previews a server-made SMS report for one village and one day in a WebView and offers it for
 * download. onCreate requests the villages, and getVillageName fills the spinner and sets its
 * listener; picking a village or a date rebuilds the report URL from tenant_id, village_Id and
 * DateMonth and loads it through showpdf. The download link sends the same URL with a trailing
 * ",1" to DownloadReport, and the menu opens ViewReport with this class's simple name and typeNum.
 * Both actions depend on village_Id, which only a spinner selection sets.
 */
package com.jalvara.bhaskar.report;

import com.jalvara.bhaskar.library.ConnectionUrl;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatSpinner;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.jalvara.bhaskar.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SMSReport extends AppCompatActivity {
    public static final String TAG = "OpeningStock";
    static final int DIALOG_ID = 0;
    private String tenant_id = "";
    /**
     * village_Id stays null until the spinner reports a selection, and the download link checks
     * for that.
     */
    private String villageName, village_Id;

    private AQuery aQuery;
    private SharedPreferences pref;
    private EditText edit_date;

    private TextView txt_download;
    private AppCompatSpinner spinner_village;
    private Calendar localCalendar;
    /**
     * DateMonth is the day sent to the server; onCreate sets it zero-padded, such as 05-03-Y,
     * while a picked date is unpadded, as 5-3-Y.
     */
    private String strDate, DateMonth;
    private int day_x;
    private int month_x;
    private int year_x;
    List<String> villageList;
    HashMap<String, String> villageMap;

    private WebView webView;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.report_buy_activity);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);


        localCalendar = Calendar.getInstance();

        aQuery = new AQuery(this);
        pref = getSharedPreferences("MyPref", Context.MODE_PRIVATE);
        tenant_id = pref.getString("tenant_id", null);
        edit_date = findViewById(R.id.edit_date);
        spinner_village = findViewById(R.id.spinner_village);
        webView = findViewById(R.id.webView1);
        txt_download = findViewById(R.id.txt_download);
        strDate = new SimpleDateFormat("dd-MM-yyyy")
                .format(localCalendar.getTime());
        DateMonth = new SimpleDateFormat("dd-MM-yyyy").format(localCalendar.getTime());
        edit_date.setText(strDate);

        // Called with no connectivity check or progress dialog; the spinner simply stays empty if
        // no response arrives.
        getVillageInfo();

        txt_download.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // A null or empty village_Id means no village has been chosen yet, so a toast is
                // shown and nothing starts.
                if (village_Id == null || (village_Id.equals("") && village_Id.length() <= 0)) {
                    Toast.makeText(SMSReport.this, getString(R.string.loading),
                            Toast.LENGTH_SHORT).show();
                } else {
                    // For tenant 5 and village 12 this is sms_report.php?id=5,12, then DateMonth,
                    // then ",1", after REPORT_PATH; the preview URL in showpdf is the same without
                    // the final ",1".
                    String URL = ConnectionUrl.REPORT_PATH + script() + "?id="
                            + tenant_id
                            + ","
                            + village_Id
                            + ","
                            + DateMonth
                            + ",1";
                    Intent intent = new Intent(SMSReport.this, DownloadReport.class);
                    intent.putExtra("url", URL);
                    startActivity(intent);
                }

            }
        });


        final Calendar cal = Calendar.getInstance();
        year_x = cal.get(Calendar.YEAR);
        // Calendar.MONTH is 0-based, which is the month form DatePickerDialog takes, so the picker
        // opens on today.
        month_x = cal.get(Calendar.MONTH);
        day_x = cal.get(Calendar.DAY_OF_MONTH);

        showDialogButton();


    }

    public void showDialogButton() {
        edit_date.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                showDialog(DIALOG_ID);
            }
        });
    }

    // Register DatePickerDialog listener
    private DatePickerDialog.OnDateSetListener dpickerListner = new DatePickerDialog.OnDateSetListener() {

        @SuppressLint("SimpleDateFormat")
        @Override
        public void onDateSet(final DatePicker view, final int year, final int monthOfYear,
                              final int dayOfMonth) {
            // The picker's month counts from 0, hence the +1 before it is shown and sent.
            DateMonth = String.valueOf(dayOfMonth) + "-" + String.valueOf(monthOfYear + 1)
                    + "-" + String.valueOf(year);

            edit_date.setText(DateMonth);

            // A new date refreshes the preview immediately, using the village chosen last.
            showpdf();
        }
    };

    @Override
    protected Dialog onCreateDialog(final int id) {
        if (id == DIALOG_ID) {
            // Only DIALOG_ID yields a picker; any other id gets null.
            return new DatePickerDialog(SMSReport.this, dpickerListner, year_x, month_x,
                    day_x);
        } else {
            return null;
        }
    }

    AjaxCallback<JSONObject> getVillageName = new AjaxCallback<JSONObject>() {

        @SuppressWarnings("deprecation")
        public void callback(String url, JSONObject jo, AjaxStatus status) {

            Log.d(TAG, "Response -->" + jo);
            super.callback(url, jo, status);

            if (jo != null) {
                try {

                    JSONArray ja = jo.getJSONArray(
                            "tblvillage");
                    // Fills villageMap id to name for the reverse lookup and villageList in server
                    // order for the spinner; an exception partway keeps the villages read so far.
                    for ( int i = 0; i< ja.length(); i++){
                        JSONObject object = (JSONObject) ja.get(i);
                        villageMap.put(object.get("id").toString(), object.get("village_name").toString());
                        villageList.add(object.get("village_name").toString());
                    }

                } catch (Exception e) {
                    e.printStackTrace();

                }
            }

            // Create adapter
            ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(SMSReport.this,
                    android.R.layout.simple_spinner_item, villageList);

            // Drop down layout style - list view with radio button
            dataAdapter
                    .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

            // attaching data adapter to spinner
            spinner_village.setAdapter(dataAdapter);

            // The spinner reports its first item as selected once the adapter is set, which sets
            // village_Id and loads a first preview without a tap.
            spinner_village.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                @Override
                public void onItemSelected(final AdapterView<?> parent, final View view, int position, final long id) {
                    villageName = spinner_village.getSelectedItem().toString();

                    // Every entry is checked; when two villages share a name, the key visited last
                    // in HashMap order wins.
                    for (final String key : villageMap.keySet()) {
                        if (villageMap.get(key).equals(
                                villageName)) {
                            village_Id = key;
                        }
                    }

                    showpdf();
                }

                @Override
                public void onNothingSelected(final AdapterView<?> parent) {
                }
            });


        }

    };

    // Keeps page loads inside the WebView
    private class Callback extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning false lets the WebView load every navigated URL itself instead of handing
            // it to another app.
            return (false);
        }

    }

    private void getVillageInfo() {

        final String url = ConnectionUrl.GENERAL_DETAILS;

        final HashMap<String, String> mParams = new HashMap<String, String>();

        // Fresh collections per call so entries are not appended to an older list.
        villageList = new ArrayList<>();
        villageMap = new HashMap<>();

        mParams.put("tag", "getVillageDetails");

        mParams.put("tenant_id", tenant_id);

        aQuery.ajax(url, mParams, JSONObject.class, getVillageName);
    }

    public void showpdf() {

        // The settings and client are applied again on every call before the report URL is loaded.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setDisplayZoomControls(false);
        webView.setWebViewClient(new Callback());
        String pdf = ConnectionUrl.REPORT_PATH + script() + "?id="
                + tenant_id
                + ","
                + village_Id
                + ","
                + DateMonth;
        webView.loadUrl(pdf); // not through docs.google.com/gview: Google can't fetch the page from this server

    }

    /** The Reports/ script this screen previews and makes; DailyReport, OpeningStock and BuyReport name their own. */
    protected String script() {
        return "sms_report.php";
    }

    /** This report's number in the old report menu (ActivityReport); ViewReport titles its list by it. */
    protected int typeNum() {
        return 6;
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.view_report, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        final int id = item.getItemId();

        switch (id) {
            case android.R.id.home:
                finish();
                break;
            case R.id.action_viewreport:

                final Intent intent = new Intent(this, ViewReport.class);
                // ViewReport receives the runtime class's simple name, so a subclass passes its
                // own name along with its own typeNum.
                intent.putExtra("type", getClass().getSimpleName());
                intent.putExtra("type_num", typeNum());
                startActivity(intent);

                break;

            default:
                return super.onOptionsItemSelected(item);
        }

        return true;
    }
}
