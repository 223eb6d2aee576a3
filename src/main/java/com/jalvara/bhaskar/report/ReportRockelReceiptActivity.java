/*
 * Shows one village's Rockel receipt PDFs and lets the user open, download or request a new
 * monthly report. onCreate loads the village list into a spinner through getVillageName, and each
 * village selection calls getReport, whose callback fills usersList and the ListView. Tapping a
 * row opens the PDF from the local Report folder, or downloads it through UserFunction when it is
 * missing. The month picker only sets cur_month and year_x, which the download menu action puts
 * into the DownloadReport URL. When DownloadReport returns, onActivityResult reloads the list.
 */
package com.jalvara.bhaskar.report;

import com.jalvara.bhaskar.library.ConnectionUrl;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatSpinner;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.TextView;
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
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ReportRockelReceiptActivity extends AppCompatActivity {



	/**
	 * Read from MyPref in onCreate; it is null when the preference is absent, and it is then sent
	 * that way in every request and URL.
	 */
	private String tenant_id = "";
	public static final String TAG = "StockBookReportActivity";
	private Activity activity;
	private SharedPreferences pref;

	private ProgressDialog prgDialog;
	private AQuery aQuery;
	private ListView myList;
	private AppCompatSpinner spinner_village, spinner_cardType;
	private ConnectionDetector connectionDetector;
	private List<String> villageList;
	private HashMap<String, String> villageMap;
	private String village_Id;
	private String URL;
	private String villageName = "";
	private String strDate = "";
	private UserFunction userFunction;
    private Calendar localCalendar;
    private TextView txt_month;
	/**
	 * month_x, year_x and day_x seed the date picker; cur_month is the 1-based month that goes
	 * into the download URL.
	 */
	private int month_x,year_x,cur_month, day_x;
    private List<String> cardList;
    private HashMap<String, String> cardMap;
    /**
     * Holds the rows of the current list; the same object is handed to AdapterViewReport, so a
     * row's position in the ListView indexes straight into it.
     */
    ArrayList<HashMap<String, String>> usersList = new ArrayList<HashMap<String, String>>();
	private HashMap<String, String> queryValues;
	static final int DIALOG_ID = 0;
	private String pdfName, outputFile;


	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.report_stockbook_rockel);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		userFunction = new UserFunction(this);
		connectionDetector = new ConnectionDetector(this);
		pref = getSharedPreferences("MyPref", Context.MODE_PRIVATE);
		aQuery = new AQuery(this);
		activity = this;
		tenant_id = pref.getString("tenant_id", null);

		myList = findViewById(android.R.id.list);
		spinner_village = findViewById(R.id.spinner_village);
		spinner_cardType = findViewById(R.id.spinner_cardType);
		txt_month = findViewById(R.id.txt_month);
		localCalendar = Calendar.getInstance();
		strDate = new SimpleDateFormat(" MMM yyyy").format(localCalendar
				.getTime());
		txt_month.setText(strDate);

		prgDialog = new ProgressDialog(this);

		// Set Progress Dialog Text
		prgDialog.setMessage(getString(R.string.loading_info));
		// Set Cancelable as False
		prgDialog.setIndeterminate(false);
		prgDialog.setCancelable(false);

		// Without a connection no village is loaded, so the spinner stays empty and no report is
		// ever requested.
		if (connectionDetector.isConnectedToInternet()) {
			getVillageInfo();
		}

		myList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The server's path for the row is taken as a file name relative to the local
				// Report folder.
				pdfName = usersList.get(position).get("path");
				final String reportFolder = Environment.getExternalStorageDirectory()
						.getAbsolutePath()
						+ "/"
						+ activity.getString(R.string.app_folder)
						+ "/Report/";
				outputFile = reportFolder + pdfName;

				File file = new File(outputFile);
				// A path that resolves outside the Report folder is logged and the tap does
				// nothing.
				if (!isInsideFolder(file, new File(reportFolder))) {
					Log.d(TAG, "Ignoring report path outside report folder: " + pdfName);
					return;
				}
				// A PDF already on disk is shown directly; otherwise the same path and the row
				// position go to downloadPDF.
				if (file.exists()) {
					userFunction.displayPdf(pdfName);
				} else {
					pdfName = usersList.get(position).get("path");
					userFunction.downloadPDF(pdfName, position);
				}
			}
		});

        final Calendar cal = Calendar.getInstance();
        year_x = cal.get(Calendar.YEAR);
        month_x = cal.get(Calendar.MONTH);
        day_x = cal.get(Calendar.DAY_OF_MONTH);

        // Calendar.MONTH counts from 0, so March gives 2 and cur_month becomes 3, which is the
        // month a download uses until another date is picked.
        cur_month = month_x + 1;
        showDialogButton();


	}


    /**
     * Compares canonical paths, which resolve ".." and links, so "../x.pdf" lands in the app
     * folder and fails the prefix test. The added separator keeps a sibling folder such as
     * "Report2" from matching "Report". An IOException while resolving counts as outside.
     */
    private static boolean isInsideFolder(final File file, final File folder) {
        try {
            final String folderPath = folder.getCanonicalPath() + File.separator;
            return file.getCanonicalPath().startsWith(folderPath);
        } catch (final IOException e) {
            return false;
        }
    }

    public void showDialogButton() {
        txt_month.setOnClickListener(new View.OnClickListener() {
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
            // strDate takes the picked date as year-month-day with a 1-based month; no request in
            // this class reads it.
            strDate = String.valueOf(year) + "-" + String.valueOf(monthOfYear+1)
                    + "-" + String.valueOf(dayOfMonth);

            year_x = year;
            // Stored 1-based, so picking March sets month_x and cur_month to 3.
            month_x = monthOfYear+1;
            day_x = dayOfMonth;
            cur_month = month_x;

			final SimpleDateFormat formatter = new SimpleDateFormat("MM-yyyy-dd");
			try {
				// The picked parts are rebuilt as "3-Y-5" for the fifth of March in year Y and
				// parsed back only to label txt_month as " Mar Y"; on a parse failure the label
				// keeps its old text.
				final Date date = formatter.parse(month_x + "-" + year_x + "-" + day_x);
                txt_month.setText(DateFormat.format(" MMM yyyy", date));
			} catch (final ParseException e) {
				e.printStackTrace();
			}

        }
    };

    @Override
    protected Dialog onCreateDialog(final int id) {
        // Only DIALOG_ID gets a dialog, opened on year_x, month_x and day_x.
        if (id == DIALOG_ID) {
            return new DatePickerDialog(ReportRockelReceiptActivity.this, dpickerListner, year_x, month_x,
                    day_x);
        } else {
            return null;
        }
    }

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 2 is the one used when DownloadReport is started, so the list reloads after
		// it closes whatever its result.
		if (requestCode == 2) {
			getReport();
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
					// Each village is stored twice: id to name in villageMap for reverse lookup,
					// and the name in villageList in server order for the spinner. An exception
					// partway keeps the villages read so far.
					for ( int i = 0; i< ja.length(); i++){
						JSONObject object = (JSONObject) ja.get(i);
						villageMap.put(object.get("id").toString(), object.get("village_name").toString());
						villageList.add(object.get("village_name").toString());
					}


				} catch (Exception e) {
                    e.printStackTrace();

                }
            }
            // Runs after parsing so the dialog also closes on a null or malformed response.
            prgDialog.dismiss();

            // Create adapter
            ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(activity,
                    android.R.layout.simple_spinner_item, villageList);

            // Drop down layout style - list view with radio button
            dataAdapter
                    .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

            // attaching data adapter to spinner
            spinner_village.setAdapter(dataAdapter);

            // Android reports the spinner's first item as selected once the adapter is set, so the
            // first village's reports load without a tap.
            spinner_village.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                @Override
                public void onItemSelected(final AdapterView<?> parent, final View view, int position, final long id) {
                    villageName = spinner_village.getSelectedItem().toString();

                    // The id is found by matching the name against every entry; if two villages
                    // share a name, the key visited last in HashMap order wins.
                    for (final String key : villageMap.keySet()) {
                        if (villageMap.get(key).equals(villageName)) {
                            village_Id = key;
                        }
                    }

                    getReport();
                }

                @Override
                public void onNothingSelected(final AdapterView<?> parent) {
                }
            });

                    }
    };

    private void getVillageInfo() {

        prgDialog.show();

        final String url = ConnectionUrl.GENERAL_DETAILS;

        final HashMap<String, String> mParams = new HashMap<String, String>();

        // Fresh collections per call, so a second call does not append a repeat of the first list.
        villageList = new ArrayList<String>();
        villageMap = new HashMap<String, String>();

        mParams.put("tag", "getVillageDetails");

        mParams.put("tenant_id", tenant_id);

        aQuery.ajax(url, mParams, JSONObject.class, getVillageName);
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.report, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        final int id = item.getItemId();

        switch (id) {
            case android.R.id.home:
                activity.finish();
                break;
            case R.id.action_downloadReport:

                // The download needs a village name of at least two characters; before the spinner
                // has a selection a toast is shown instead.
                if (!villageName.equals("") && villageName.length() > 1) {
                    // Tenant 5, village 12 and cur_month 3 give rokel_receipt.php?id=5,12,3,
                    // followed by year_x, appended to REPORT_PATH.
                    final String url = ConnectionUrl.REPORT_PATH + script() + "?id="
							+ tenant_id + ","
							+ village_Id + "," + cur_month
							+ "," + year_x;

					final Intent intent = new Intent(
							activity, DownloadReport.class);
					intent.putExtra("url", url);
					startActivityForResult(intent, 2);
                } else {
                    Toast.makeText(activity, getString(R.string.loading),
                            Toast.LENGTH_SHORT).show();
                }
                break;
            default:
                return super.onOptionsItemSelected(item);
        }

        return true;
    }

    /** The Reports/ script that makes this screen's monthly PDF; the other month-wise report screens name their own. */
    protected String script() {
        return "rokel_receipt.php";
    }

    /** The type download_report.php lists this screen's PDFs under. */
    protected String type() {
        return "rockel_receipts";
    }

    private void getReport() {

		prgDialog.show();

		final String url = ConnectionUrl.VIEW_REPORT;

		final HashMap<String, String> mParams = new HashMap<String, String>();

		// The request carries only tenant, village and type, so the list is not narrowed to the
		// picked month.
		mParams.put("tag", "getRockelWiseReport");
		mParams.put("tenant_id", tenant_id);
		mParams.put("village_Id", village_Id);
		mParams.put("type", type());

		aQuery.ajax(url, mParams, JSONObject.class, getReportCallBack);
	}

	AjaxCallback<JSONObject> getReportCallBack = new AjaxCallback<JSONObject>() {

		@SuppressWarnings("deprecation")
		public void callback(String url, JSONObject jo, AjaxStatus status) {

			Log.d(TAG, "Response --->" + jo);
			super.callback(url, jo, status);

			// Cleared before parsing so a failed or empty response never leaves the previous
			// village's rows on screen.
			usersList.clear();

			if (jo != null) {
				try {

					JSONArray categories = jo.getJSONArray("tblReportDetails");

					for (int i = 0; i < categories.length(); i++) {
						JSONObject catObj = (JSONObject) categories.get(i);
						queryValues = new HashMap<String, String>();
						queryValues.put("pdf_Id", catObj.get("id").toString());
						queryValues.put("date", catObj.get("date").toString());
						queryValues.put("type", catObj.get("type").toString());
						queryValues.put("path", catObj.get("path").toString());
						// The server's material_name is stored under card_name, the key this row
						// map uses for it.
						queryValues.put("card_name",
								catObj.get("material_name").toString());
						usersList.add(queryValues);
					}

				} catch (Exception e) {
					e.printStackTrace();

				}
			}

			prgDialog.dismiss();

			if (usersList.size() != 0) {
				// Set the User Array list in ListView
				AdapterViewReport adapter = new AdapterViewReport(
						activity, usersList);
				myList.setAdapter(adapter);

			} else {

				// Clearing the adapter removes the old rows from the screen when nothing came
				// back.
				myList.setAdapter(null);
				Toast.makeText(activity, getString(R.string.str_noData),
						Toast.LENGTH_SHORT).show();
			}

		}

	};

}
