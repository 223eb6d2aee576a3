/*
 * Presents a menu of report screens and opens each one only when a report status value is known.
 * On creation it reads the tenant id, cached report status, end date and role from the "MyPref"
 * preferences. It shows the premium block only for role 3 with at least one full day left before
 * the end date. When no status is cached and the device is online, it asks the server for one. The
 * AQuery callback saves the status only when it is "A", and from then on online taps open their
 * report activity; until a status is set, online taps show an explanatory alert.
 */
package com.jalvara.bhaskar.activity;

import com.jalvara.bhaskar.library.ConnectionUrl;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.jalvara.bhaskar.R;
import com.jalvara.bhaskar.report.ActivityReceiptReport;
import com.jalvara.bhaskar.report.AdharCardReport;
import com.jalvara.bhaskar.report.BankAccountReport;
import com.jalvara.bhaskar.report.CardSummery;
import com.jalvara.bhaskar.report.ComplaintBook;
import com.jalvara.bhaskar.report.DashboardReport;
import com.jalvara.bhaskar.report.GasReport;
import com.jalvara.bhaskar.report.MobileNumberReport;
import com.jalvara.bhaskar.report.NotAdharDetails;
import com.jalvara.bhaskar.report.NotBankDetails;
import com.jalvara.bhaskar.report.NotGasReport;
import com.jalvara.bhaskar.report.NotMobileNumber;
import com.jalvara.bhaskar.report.PanchanamaReport;
import com.jalvara.bhaskar.report.RemainUserReport;
import com.jalvara.bhaskar.report.ReportMonthlyActivity;
import com.jalvara.bhaskar.report.ReportRockelReceiptActivity;
import com.jalvara.bhaskar.report.SolvedComplaintBook;
import com.jalvara.bhaskar.report.StockBookReportActivity;
import com.jalvara.bhaskar.report.StockBookRockelReport;
import com.jalvara.bhaskar.report.VikriRegisterReport;
import com.jalvara.bhaskar.utils.ConnectionDetector;
import com.jalvara.bhaskar.utils.MyApplication;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Twenty tiles each launch a different report activity. All preference values are read once in
 * onCreate, and the report status is later changed only by reportCallBack.
 */
public class ActivityReportNew extends AppCompatActivity {

    private Dialog dialog12;
    /**
     * Created afresh by checkReportStatus and dismissed by reportCallBack; it is not cancelable,
     * so the screen stays blocked until the callback runs.
     */
    private ProgressDialog prgDialog;
    private ConnectionDetector connectionDetector;
    /**
     * Handle on the private "MyPref" file; the callback reassigns it to the same file before
     * writing the status.
     */
    private SharedPreferences pref;
    private String phone_care="5550000000";
    private String name_support="Ration Bhaskar Support";
    private Activity activity;
    /**
     * Role read from preferences, 0 when absent; only the value 3 can reveal the premium block.
     */
    private int roll;
    /**
     * Captures the moment onCreate ran; only its date, formatted as yyyy-MM-dd, is used further.
     */
    private Calendar localCalendar;
    private RelativeLayout layout_cardSummry,layout_visitBook,layout_mobileNumber,layout_bankDetails,layout_adharCard,layout_notMobile,
            layout_notBank,layout_notAdhar,layout_solved,layout_dashboard,layout_gasDharak,layout_notGas,layout_panchanama,layout_vikri_register,
            layout_stock_book, layout_monthly_report,layout_recipt,layout_remain_ration,layout_stock_book_rockel,layout_recipt_rockel;
    /**
     * Container for the premium reports; its visibility is set once in onCreate and is not
     * revisited when the report status changes.
     */
    private LinearLayout layout_premiumReport;
    /**
     * str_reportStatus stays null until preferences or the callback supply a value, and the tiles
     * test it for null only, so any non-null string, even an empty one, opens the reports.
     * sql_status starts empty, so the callback's comparison never meets null when no response was
     * parsed.
     */
    private String str_reportStatus="",tenant_id="",mobileNumber="",sql_status="",endDate="",currentDate="";
    /**
     * Whole days from today to the stored end date, truncated toward zero; it stays 0 when no end
     * date is stored or the stored one fails to parse.
     */
    long days = 0;
    /**
     * Bound to this activity in onCreate and used only by checkReportStatus to send the status
     * request.
     */
    private AQuery aQuery;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report_new);
        // The up arrow enabled here is handled in onOptionsItemSelected, which finishes the
        // activity.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        connectionDetector=new ConnectionDetector(this);
        activity=this;
        aQuery=new AQuery(this);
        layout_cardSummry=findViewById(R.id.layout_cardSummry);
        layout_visitBook=findViewById(R.id.layout_visitBook);
        layout_mobileNumber=findViewById(R.id.layout_mobileNumber);
        layout_bankDetails=findViewById(R.id.layout_bankDetails);
        layout_adharCard=findViewById(R.id.layout_adharCard);
        layout_notMobile=findViewById(R.id.layout_notMobile);
        layout_notBank=findViewById(R.id.layout_notBanck);
        layout_notAdhar=findViewById(R.id.layout_notAdhar);
        layout_solved=findViewById(R.id.layout_visitBook_solved);
        layout_dashboard=findViewById(R.id.layout_dashboard);
        layout_gasDharak=findViewById(R.id.layout_gasDharak);
        layout_notGas=findViewById(R.id.layout_notGas);
        layout_premiumReport=(LinearLayout)findViewById(R.id.layout_premiumReport);
        layout_stock_book=findViewById(R.id.layout_stock_book);
        layout_vikri_register=findViewById(R.id.layout_vikri_register);
        layout_panchanama=findViewById(R.id.layout_panchanama);
        layout_monthly_report=findViewById(R.id.layout_monthly_report);
        layout_recipt=findViewById(R.id.layout_recipt);
        layout_remain_ration=findViewById(R.id.layout_remain_ration);
        layout_stock_book_rockel=findViewById(R.id.layout_stock_book_rockel);
        layout_recipt_rockel=findViewById(R.id.layout_recipt_rockel);
        // getString returns null for a key that was never written, and the later null checks on
        // endDate and str_reportStatus rely on that.
        pref = activity.getSharedPreferences("MyPref", MODE_PRIVATE);
        tenant_id = pref.getString("tenant_id", null);
        str_reportStatus = pref.getString("reportStatus", null);
        endDate = pref.getString("endDate", null);
        roll = pref.getInt("roll", 0);
        localCalendar = Calendar.getInstance();
        // Formatting today's date and parsing it again drops the time of day, so the difference
        // below is measured between two midnights in the same pattern.
        currentDate = new SimpleDateFormat("yyyy-MM-dd").format(localCalendar.getTime()).toString();
        Date startDate = new Date();
        Date endappliledDate = new Date();



        if(endDate != null) {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            try {
                Date date2 = sdf.parse(endDate);
                Date date1 = sdf.parse(currentDate);
                // Example: an end date three days after today gives 3 × 86,400,000 ms, which
                // converts to days = 3. An end date equal to today gives 0, and a past date gives
                // a negative count.
                long difference = date2.getTime() - date1.getTime();
                days = TimeUnit.DAYS.convert(difference, TimeUnit.MILLISECONDS);

            } catch (ParseException e) {
                // An end date stored in another format ends up here and leaves days at 0, which
                // hides the premium block.
                e.printStackTrace();
            }
        }

        // Needs both role 3 and an end date at least one full day ahead; with days at 0 or below
        // (today, past or unknown), the block is hidden.
        if(roll == 3 && days >= 1) {
            layout_premiumReport.setVisibility(View.VISIBLE);
        } else {
            layout_premiumReport.setVisibility(View.GONE);
        }



        // The server is asked only when nothing is cached, so once "A" has been stored later
        // launches skip the request. Offline with nothing cached, no request is made and
        // str_reportStatus stays null, so online taps later show the alert.
        if(str_reportStatus == null || str_reportStatus.length() <= 0) {
            if (connectionDetector.isConnectedToInternet()) {
                // The request is asynchronous, so the listeners below are attached while it is
                // pending; the progress dialog, which cannot be cancelled, blocks taps meanwhile.
                checkReportStatus();

            }
        }

        // Each tile follows the same gate. When online with a non-null status, it starts its
        // report activity with the shared enter and exit animation. When online without a status,
        // it shows the alert. When offline, no activity is started.
        layout_cardSummry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // This tile sends its analytics event before the connectivity check, so the event
                // is recorded even when offline or without a status. The gas, not-gas, dashboard,
                // panchanama, register, stock book, receipt, remaining ration and monthly tiles do
                // the same.
                MyApplication.getInstance().trackEvent("Report List", "Report CardSummery", "Event Card Summery");
                if (connectionDetector.isConnectedToInternet()) {
                    // The field is read at tap time, so a status set by reportCallBack after
                    // onCreate takes effect without reopening this screen.
                    if (str_reportStatus != null) {
                        startActivity(new Intent(ActivityReportNew.this, CardSummery.class));
                        // Must follow startActivity so the custom animation applies to the
                        // transition into the report.
                        overridePendingTransition(R.anim.enter, R.anim.exit);
                    }
                    else{
                        // Reached when online but no status has been cached or fetched.
                        showAlert();
                    }
                } else
                    connectionDetector.isConnectedToInternet();
            }
        });
        //gas report
        layout_gasDharak.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MyApplication.getInstance().trackEvent("Report List", "Report Gas Dharak", "Event Card Summery");
                if (connectionDetector.isConnectedToInternet()) {
                    if (str_reportStatus != null) {
                        startActivity(new Intent(ActivityReportNew.this, GasReport.class));
                        overridePendingTransition(R.anim.enter, R.anim.exit);
                    }
                    else{
                        showAlert();
                    }
                } else
                    connectionDetector.isConnectedToInternet();
            }
        });

        layout_notGas.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MyApplication.getInstance().trackEvent("Report List", "Report Not Gas", "Event Card Summery");
                if (connectionDetector.isConnectedToInternet()) {
                    if (str_reportStatus != null) {
                        // Same gate as the card summary tile, opening NotGasReport instead.
                        startActivity(new Intent(ActivityReportNew.this, NotGasReport.class));
                        overridePendingTransition(R.anim.enter, R.anim.exit);
                    }
                    else{
                        showAlert();
                    }
                } else
                    connectionDetector.isConnectedToInternet();
            }
        });
        // dashboard
        layout_dashboard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MyApplication.getInstance().trackEvent("Report List", "Report DashBoard", "Event Card Summery");
                if (connectionDetector.isConnectedToInternet()) {
                    if (str_reportStatus != null) {
                        startActivity(new Intent(ActivityReportNew.this, DashboardReport.class));
                        overridePendingTransition(R.anim.enter, R.anim.exit);
                    }
                    else{
                        showAlert();
                    }
                } else
                    connectionDetector.isConnectedToInternet();
            }
        });

        // Unlike the tiles above, this tile and the seven after it send their analytics event only
        // after both checks pass, so offline taps and taps without a status are not counted.
        layout_visitBook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (connectionDetector.isConnectedToInternet()) {
                    if (str_reportStatus != null) {
                        MyApplication.getInstance().trackEvent("Report List", "Report Edit Request", "Event Edit Request");
                        startActivity(new Intent(ActivityReportNew.this, ComplaintBook.class));
                        overridePendingTransition(R.anim.enter, R.anim.exit);
                    }
                    else{
                        showAlert();
                    }
                } else
                    connectionDetector.isConnectedToInternet();
            }
        });
        layout_solved.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (connectionDetector.isConnectedToInternet()) {
                    if (str_reportStatus != null) {
                        // Shares the "Event Edit Request" label with the visit book tile and
                        // differs only in its action name.
                        MyApplication.getInstance().trackEvent("Report List", "Report Edit Request Solved", "Event Edit Request");
                        startActivity(new Intent(ActivityReportNew.this, SolvedComplaintBook.class));
                        overridePendingTransition(R.anim.enter, R.anim.exit);
                    }
                    else{
                        showAlert();
                    }
                }else
                    connectionDetector.isConnectedToInternet();
            }
        });
        layout_mobileNumber.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (connectionDetector.isConnectedToInternet()) {
                    if (str_reportStatus != null) {
                        MyApplication.getInstance().trackEvent("Report List", "Report Mobile Number", "Event Mobile Number");
                        startActivity(new Intent(ActivityReportNew.this, MobileNumberReport.class));
                        overridePendingTransition(R.anim.enter, R.anim.exit);
                    }
                    else{
                        showAlert();
                    }
                } else
                    connectionDetector.isConnectedToInternet();
            }
        });
        layout_bankDetails.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (connectionDetector.isConnectedToInternet()) {
                    if (str_reportStatus != null) {
                        MyApplication.getInstance().trackEvent("Report List", "Report Bank Account", "Event Bank Account");
                        startActivity(new Intent(ActivityReportNew.this, BankAccountReport.class));
                        overridePendingTransition(R.anim.enter, R.anim.exit);
                    }else{
                        showAlert();
                    }
                } else
                    connectionDetector.isConnectedToInternet();
            }
        });
        layout_adharCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (connectionDetector.isConnectedToInternet()) {
                    if (str_reportStatus != null) {
                        MyApplication.getInstance().trackEvent("Report List", "Report Adhar Number", "Event Adhar Number");
                        startActivity(new Intent(ActivityReportNew.this, AdharCardReport.class));
                        overridePendingTransition(R.anim.enter, R.anim.exit);
                    }else{
                        showAlert();
                    }
                } else
                    connectionDetector.isConnectedToInternet();
            }
        });
        layout_notMobile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (connectionDetector.isConnectedToInternet()) {
                    if (str_reportStatus != null) {
                        // The not-mobile, not-bank and not-Adhar tiles all log under the label
                        // "Event Adhar Number", so analytics separates them only by action name.
                        MyApplication.getInstance().trackEvent("Report List", "Report Not Mobile", "Event Adhar Number");
                        startActivity(new Intent(ActivityReportNew.this, NotMobileNumber.class));
                        overridePendingTransition(R.anim.enter, R.anim.exit);
                    }else{
                        showAlert();
                    }
                } else
                    connectionDetector.isConnectedToInternet();
            }
        });
        layout_notBank.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (connectionDetector.isConnectedToInternet()) {
                    if (str_reportStatus != null) {
                        MyApplication.getInstance().trackEvent("Report List", "Report Not Bank", "Event Adhar Number");
                        startActivity(new Intent(ActivityReportNew.this, NotBankDetails.class));
                        overridePendingTransition(R.anim.enter, R.anim.exit);
                    }else{
                        showAlert();
                    }
                } else
                    connectionDetector.isConnectedToInternet();
            }
        });
        layout_notAdhar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (connectionDetector.isConnectedToInternet()) {
                    if (str_reportStatus != null) {
                        MyApplication.getInstance().trackEvent("Report List", "Report Not Adhar", "Event Adhar Number");
                        startActivity(new Intent(ActivityReportNew.this, NotAdharDetails.class));
                        overridePendingTransition(R.anim.enter, R.anim.exit);
                    }else{
                        showAlert();
                    }
                } else
                    connectionDetector.isConnectedToInternet();

            }
        });


        // Same gate as the other tiles, with braces on the offline branch; tracking happens before
        // any check.
        layout_panchanama.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MyApplication.getInstance().trackEvent("Report List", "Report Panchanama", "Event Panchanama");
                if (connectionDetector.isConnectedToInternet()) {
                    if(str_reportStatus != null){
                        startActivity(new Intent(ActivityReportNew.this, PanchanamaReport.class));
                        overridePendingTransition(R.anim.enter, R.anim.exit);
                    }else{
                        showAlert();
                    }
                }
                else{
                    connectionDetector.isConnectedToInternet();
                }
            }
        });


        layout_vikri_register.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MyApplication.getInstance().trackEvent("Report List", "Report Vikri Reg", "Event Vikri Reg");
                if (connectionDetector.isConnectedToInternet()) {
                    if(str_reportStatus != null){
                        startActivity(new Intent(ActivityReportNew.this, VikriRegisterReport.class));
                        overridePendingTransition(R.anim.enter, R.anim.exit);
                    }else{
                        showAlert();
                    }
                }
                else{
                    connectionDetector.isConnectedToInternet();
                }
            }
        });

        layout_stock_book.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The stock book, rockel stock book, both receipt tiles, remaining ration and
                // monthly tiles all send the same "Report Vikri Reg" action as the register tile,
                // so analytics cannot tell their taps apart.
                MyApplication.getInstance().trackEvent("Report List", "Report Vikri Reg", "Event Vikri Reg");
                if (connectionDetector.isConnectedToInternet()) {
                    if (str_reportStatus != null) {
                        startActivity(new Intent(ActivityReportNew.this, StockBookReportActivity.class));
                        overridePendingTransition(R.anim.enter, R.anim.exit);
                    } else {
                        showAlert();
                    }
                } else {
                    connectionDetector.isConnectedToInternet();
                }
            }
        });

        layout_stock_book_rockel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyApplication.getInstance().trackEvent("Report List", "Report Vikri Reg", "Event Vikri Reg");
                if (connectionDetector.isConnectedToInternet()) {
                    if (str_reportStatus != null) {
                        startActivity(new Intent(ActivityReportNew.this, StockBookRockelReport.class));
                        overridePendingTransition(R.anim.enter, R.anim.exit);
                    } else {
                        showAlert();
                    }
                } else {
                    connectionDetector.isConnectedToInternet();
                }
            }
        });

        layout_recipt_rockel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyApplication.getInstance().trackEvent("Report List", "Report Vikri Reg", "Event Vikri Reg");
                if (connectionDetector.isConnectedToInternet()) {
                    if (str_reportStatus != null) {
                        startActivity(new Intent(ActivityReportNew.this, ReportRockelReceiptActivity.class));
                        overridePendingTransition(R.anim.enter, R.anim.exit);
                    }else{
                        showAlert();
                    }
                }
                else{
                    connectionDetector.isConnectedToInternet();
                }
            }
        });

        layout_recipt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MyApplication.getInstance().trackEvent("Report List", "Report Vikri Reg", "Event Vikri Reg");
                if (connectionDetector.isConnectedToInternet()) {
                    if(str_reportStatus != null){
                        startActivity(new Intent(ActivityReportNew.this, ActivityReceiptReport.class));
                        overridePendingTransition(R.anim.enter, R.anim.exit);
                    }else{
                        showAlert();
                    }
                }
                else{
                    connectionDetector.isConnectedToInternet();
                }
            }
        });

        layout_remain_ration.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MyApplication.getInstance().trackEvent("Report List", "Report Vikri Reg", "Event Vikri Reg");
                if (connectionDetector.isConnectedToInternet()) {
                    if(str_reportStatus != null){
                        startActivity(new Intent(ActivityReportNew.this, RemainUserReport.class));
                        overridePendingTransition(R.anim.enter, R.anim.exit);
                    }else{
                        showAlert();
                    }
                }
                else{
                    connectionDetector.isConnectedToInternet();
                }
            }
        });

        layout_monthly_report.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MyApplication.getInstance().trackEvent("Report List", "Report Vikri Reg", "Event Vikri Reg");
                if (connectionDetector.isConnectedToInternet()) {
                    if(str_reportStatus != null){
                        startActivity(new Intent(ActivityReportNew.this, ReportMonthlyActivity.class));
                        overridePendingTransition(R.anim.enter, R.anim.exit);
                    }else{
                        showAlert();
                    }
                }
                else{
                    connectionDetector.isConnectedToInternet();
                }
            }
        });

    }
    /**
     * Sends the only network request on this screen and returns at once; the dialog shown here is
     * dismissed in reportCallBack. It is called only from onCreate, when no status is cached and
     * the device is online.
     */
    private void checkReportStatus() {
        // Showing progress dialog before making http request
        prgDialog = new ProgressDialog(activity);
        prgDialog.setMessage(getString(R.string.loading));
        prgDialog.setIndeterminate(false);
        prgDialog.setCancelable(false);
        prgDialog.show();

        // The status query goes to the login endpoint and is told apart by the "tag" parameter.
        String url = ConnectionUrl.LOGIN_URL;
        Map<String,Object> parms = new HashMap<String, Object>();
        parms.put("tag", "getReportStatus");
        // tenant_id is the value read from preferences in onCreate and is null if it was never
        // stored.
        parms.put("tenant_id", tenant_id);

        // AQuery runs the request in the background and delivers the parsed JSONObject to
        // reportCallBack on the main thread, so the callback can touch the dialog and fields
        // directly.
        aQuery.ajax(url, parms, JSONObject.class, reportCallBack);


    }
    /**
     * Field initialisers run when the activity object is built, so this callback exists before
     * onCreate can call checkReportStatus.
     */
    AjaxCallback<JSONObject> reportCallBack = new AjaxCallback<JSONObject>() {
        @Override
        public void callback(String url, JSONObject object, AjaxStatus status) {
            // object is null when the request failed or the body did not parse as JSON, and the
            // log then shows null.
            Log.d("ReportActivity","Response --->"+object);
            super.callback(url, object, status);
            if(object!=null)
            {
                try {
                    // Expects a body of the form {"tbluser":[{"status":...}]}. A missing key or a
                    // non-object element throws, the exception is printed, and sql_status is left
                    // as it was.
                    JSONArray categories = object.getJSONArray("tbluser");
                    for (int i = 0; i < categories.length(); i++) {
                        // Each row overwrites sql_status, so with several rows only the last row's
                        // status counts; an empty array leaves it unchanged.
                        JSONObject catObj = (JSONObject) categories.get(i);
                        sql_status = catObj.get("status").toString();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Dismissed whether or not the response parsed, so a failed request still unblocks the
            // screen.
            prgDialog.dismiss();
            // Only "A" is saved. Any other value, or none, leaves str_reportStatus as it was read
            // from preferences, so online taps keep showing the alert and the next launch asks the
            // server again.
            if (sql_status.equals("A") || sql_status == "A") {
                pref = activity.getSharedPreferences("MyPref", MODE_PRIVATE);
                SharedPreferences.Editor editor = pref.edit();
                editor.putString("reportStatus", sql_status);
                // commit writes synchronously, so the cached status is on disk before the field
                // changes and the next onCreate will find it and skip the request.
                editor.commit();
                // Setting the field as well lets the tiles on this already-open screen open
                // reports without a relaunch.
                str_reportStatus = sql_status;
            }
        }
    };
    /**
     * Shows a one-button dialog with the app name as title and the alert_reportDownload text. The
     * OK listener can be empty because pressing an AlertDialog button dismisses the dialog.
     */
    private void showAlert() {
        AlertDialog.Builder alertDialogBuilder=new AlertDialog.Builder(activity);
        alertDialogBuilder.setTitle(getString(R.string.app_name))
                .setMessage(getString(R.string.alert_reportDownload))
                .setPositiveButton(getString(R.string.okay), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                }).show();
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handles the up arrow enabled in onCreate by closing this screen; any other item goes to
        // the superclass.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        MyApplication.getInstance().trackScreenView("Report List Module");
    }
}
