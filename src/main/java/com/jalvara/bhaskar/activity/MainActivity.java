/*
 * Builds the main tabbed screen and gates paid features on a stored role and subscription end
 * date. onCreate reads saved values from the "MyPref" preferences and sends any stored messaging
 * token to the server. It then works out the remaining subscription days twice, in setupViewPager
 * and again in validationAlert, and both write the shared days field. That field and roll decide
 * whether the pager gets a third tab, whether four menu items show when the options menu is built
 * later, and whether an expiry dialog appears. Menu selections open other screens, and most of
 * them also log an analytics event.
 */
package com.jalvara.bhaskar.activity;

import com.jalvara.bhaskar.library.ConnectionUrl;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessaging;
import com.jalvara.bhaskar.R;
import com.jalvara.bhaskar.fragments.HomeFragment;
import com.jalvara.bhaskar.fragments.ReshitFragment;
import com.jalvara.bhaskar.fragments.UnitRegisterFragment;
import com.jalvara.bhaskar.function.PremimumService;
import com.jalvara.bhaskar.function.UserFunction;
import com.jalvara.bhaskar.newsupdate.NewsUpdateActivity;
import com.jalvara.bhaskar.utils.MyApplication;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public class MainActivity extends AppCompatActivity {

    private ViewPager viewPager;
    private TabLayout tabLayout;
    private int hot_number = 0;
    private TextView ui_hot = null;
    private String mobileNumber = "";
    private String Token = "";
    private String endDate = "";
    private String currentDate = "";
    private Toolbar toolbar;
    private SharedPreferences pref;
    private Activity activity;
    private AQuery mAquery;
    private MenuItem action_material;
    private MenuItem action_users;
    private MenuItem action_ghat;
    private MenuItem action_distrubute;
    private Menu menu;
    private Calendar localCalendar;
    private UserFunction userFunction;
    /**
     * Role code read from preferences; only the value 3 unlocks the extra tab, the four extra menu
     * items and the expiry check.
     */
    private int roll = 2;
    private String nextDate = "";
    /**
     * Whole days from today to the stored end date. It stays 0 when no end date is stored or
     * parsing fails, and that counts as expired.
     */
    long days = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_simple_tabs);
        mAquery = new AQuery(this);

        activity = MainActivity.this;

        // Every field read here must be loaded before setupViewPager, validationAlert and the menu
        // code run, because they read these fields rather than the preferences.
        pref = activity.getSharedPreferences("MyPref", Context.MODE_PRIVATE);
        mobileNumber = pref.getString("mobileNumber", null);
        hot_number = pref.getInt("notifyCount", 0);
        endDate = pref.getString("endDate", null);
        // A missing "roll" key yields 0, replacing the field's initial 2, so a user with nothing
        // stored gets the two-tab layout.
        roll = pref.getInt("roll", 0);
        Token = pref.getString("Token", null);
        nextDate = pref.getString("nextDate1", null);


        // The token is sent only when one was saved earlier; a first run with no stored token
        // skips registration.
        if (Token != null)
            registerToken(Token);

        localCalendar = Calendar.getInstance();
        // Today is formatted with the same pattern later used to parse it, so both dates compared
        // below fall at midnight and their difference is a whole number of days.
        currentDate = new SimpleDateFormat(
                "yyyy-MM-dd").format(localCalendar.getTime()).toString();


        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayShowHomeEnabled(true); // For Icon
        getSupportActionBar().setLogo(R.drawable.logo_small);
        getSupportActionBar().setDisplayUseLogoEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setTitle("");

        viewPager = findViewById(R.id.viewpager);
        // setupViewPager must run before validationAlert in the current order, because it fills
        // days first; validationAlert then recomputes the same value from the same fields.
        setupViewPager(viewPager);

        tabLayout = findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(viewPager);


        userFunction = new UserFunction(activity);
        FirebaseMessaging.getInstance().subscribeToTopic("test");
        FirebaseInstanceId.getInstance().getToken();

        // Runs after the tabs are built, so preference changes it makes affect only later
        // launches, not this screen's layout.
        validationAlert();


    }

    /**
     * Chooses the tab set from roll and the days left, then attaches the adapter; the fragments
     * are created here, once per call.
     */
    private void setupViewPager(ViewPager viewPager) {
        ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager());
        Date currentDates = new Date();
        Date endDates = new Date();

        if (endDate != null) {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

            try {
                endDates = sdf.parse(endDate);
                currentDates = sdf.parse(currentDate);
                long diff = endDates.getTime() - currentDates.getTime();
                // The conversion truncates partial days. For example, an end date ten days after
                // today gives a diff of 864,000,000 ms, which converts to 10.
                days = TimeUnit.DAYS.convert(diff, TimeUnit.MILLISECONDS);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        // With roll 3 and 10 days left there are three tabs (home, bill, unit register). With roll
        // 3 and 0 days left, or any other roll, the bill tab is dropped.
        if (roll == 3 && days >= 1) {
            adapter.addFragment(new HomeFragment(), getString(R.string.home));
            adapter.addFragment(new ReshitFragment(), getString(R.string.bill));
            adapter.addFragment(new UnitRegisterFragment(), getString(R.string.unit_reg));
        } else {
            adapter.addFragment(new HomeFragment(), getString(R.string.home));
            adapter.addFragment(new UnitRegisterFragment(), getString(R.string.unit_reg));

        }
        viewPager.setAdapter(adapter);
    }


    /**
     * Holds the pager's pages in two parallel lists, where index i of one matches index i of the
     * other.
     */
    class ViewPagerAdapter extends FragmentPagerAdapter {
        private final List<Fragment> mFragmentList = new ArrayList<Fragment>();
        private final List<String> mFragmentTitleList = new ArrayList<String>();

        public ViewPagerAdapter(FragmentManager manager) {
            super(manager);
        }

        @Override
        public Fragment getItem(int position) {
            return mFragmentList.get(position);
        }

        @Override
        public int getCount() {
            return mFragmentList.size();
        }

        /**
         * Appends to both lists together, keeping them the same length so getItem and getPageTitle
         * stay valid for every position below getCount.
         */
        public void addFragment(Fragment fragment, String title) {
            mFragmentList.add(fragment);
            mFragmentTitleList.add(title);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mFragmentTitleList.get(position);
        }

    }



    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Keeps the menu so checkMenuItem can find items in it. Menu creation happens after
        // onCreate, so days has already been computed by then.
        this.menu = menu;
        // Inflate the menu; this adds items to the action bar if it is present.
        activity.getMenuInflater().inflate(R.menu.main, menu);
        checkMenuItem();

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Each case opens one screen or action. All but the more-reports case also log a tracking
        // event.
        switch (item.getItemId()) {
            case R.id.hotlist_hot:
                startActivity(new Intent(activity,NewsUpdateActivity.class));
                MyApplication.getInstance().trackEvent("MainActivity", "Notification", " event View Notification");
                break;
            case R.id.action_report:
                MyApplication.getInstance().trackEvent("MainActivity", "Report", "Send event View Report");
                startActivity(new Intent(MainActivity.this, ActivityReportNew.class));
                break;
            case R.id.action_more_reports:
                startActivity(new Intent(MainActivity.this, ActivityReport.class));
                break;
            case R.id.action_request:
                startActivity(new Intent(activity, TabNotification.class));

                MyApplication.getInstance().trackEvent("MainActivity", "Notification", " event View Notification");
                break;
            case R.id.action_material:
                MyApplication.getInstance().trackEvent("MainActivity", "AddMaterial", " event View AddMaterial");
                startActivity(new Intent(MainActivity.this, AddMaterial.class));
                break;
            case R.id.action_ghat:
                startActivity(new Intent(MainActivity.this, com.jalvara.bhaskar.activity.GhatActivity.class));
                MyApplication.getInstance().trackEvent("MainActivity", "Ghat Module", " event View Notification");
                break;
            case R.id.action_distrubute:
                MyApplication.getInstance().trackEvent("MainActivity", "DIstribution", " event View DIstribution");

                startActivity(new Intent(MainActivity.this, MaterialDistribute.class));
                break;
            case R.id.action_users:
                MyApplication.getInstance().trackEvent("MainActivity", "Ration Info", " event View RationInfo");

                startActivity(new Intent(MainActivity.this, BlackEntry.class));
                break;
            case R.id.action_premium:
                MyApplication.getInstance().trackEvent("MainActivity", "Premium", " event View Premium");
                new PremimumService(activity).PremiumActivate();
                break;
            case R.id.action_settings:
                MyApplication.getInstance().trackEvent("MainActivity", "Setting", " event View Setting");
                startActivity(new Intent(activity, ActivitySetting.class));
                break;
        }

        // Returns true for every item, including ids not listed above, so the selection is always
        // reported as handled.
        return true;
    }

    /**
     * Only logs the server's response and status code; the registration result is not stored or
     * acted on.
     */
    AjaxCallback<JSONObject> gcmCallback = new AjaxCallback<JSONObject>() {
        @Override
        public void callback(String url, JSONObject object, AjaxStatus status) {
            super.callback(url, object, status);
            Log.e("FCMCALLBACK", "Response " + object + "Status code :" + status.getCode());
        }
    };

    // Sends the FCM token to the server endpoint that stores it
    private void registerToken(String tokan) {
        String versionName = "1.0.9";

        String mStrRegisterUrl = ConnectionUrl.FCM_REGISTER;

        HashMap<String, String> mParams = new HashMap<>();
        mParams.put("mobileNumber", mobileNumber);
        mParams.put("Token", tokan);
        mParams.put("versionName", versionName);
        // Sends the phone number, token and version as request parameters to the registration
        // endpoint; the reply arrives in gcmCallback.
        mAquery.ajax(mStrRegisterUrl, mParams, JSONObject.class, gcmCallback);
    }

    /**
     * Shows or hides four menu items by the same rule that adds the bill tab. The inflated menu
     * must contain all four ids, since each findItem result is used without a check.
     */
    private void checkMenuItem() {
        if (menu != null) {
            if (roll == 3 && days >= 1) {
                action_material = menu.findItem(R.id.action_material).setVisible(true);
                action_distrubute = menu.findItem(R.id.action_distrubute).setVisible(true);
                action_users = menu.findItem(R.id.action_users).setVisible(true);
                action_ghat = menu.findItem(R.id.action_ghat).setVisible(true);
            } else {
                action_material = menu.findItem(R.id.action_material).setVisible(false);
                action_distrubute = menu.findItem(R.id.action_distrubute).setVisible(false);
                action_users = menu.findItem(R.id.action_users).setVisible(false);
                action_ghat = menu.findItem(R.id.action_ghat).setVisible(false);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        MyApplication.getInstance().trackScreenView("Main Activity");
    }

    /**
     * Recomputes days, clears an expired subscription in preferences, and for role 3 shows the
     * expiry notice when 15 or fewer days remain.
     */
    private void validationAlert() {
        Date currentDates = new Date();
        Date endDates = new Date();

        if (endDate != null) {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

            try {
                endDates = sdf.parse(endDate);
                currentDates = sdf.parse(currentDate);
                long diff = endDates.getTime() - currentDates.getTime();
                days = TimeUnit.DAYS.convert(diff, TimeUnit.MILLISECONDS);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        // Expiry resets the stored role to 2 and removes the end date. The roll field in memory is
        // unchanged, so the checks below still see this run's value.
        if (days <= 0) {
            SharedPreferences.Editor pEdit = pref.edit();
            pEdit.putString("endDate", null);
            pEdit.putInt("roll", 2);
            pEdit.commit();
        }
        // With roll 3 and days at 0, for example, this passes and the dialog reports 0 days.
        if (roll == 3) {
            if (days <= 15) {
                // The stored nextDate1 value is parsed into endDates and compared with today. If
                // it parses and equals today, the dialog is skipped; if parsing fails, endDates
                // keeps the value computed earlier.
                if (nextDate != null) {
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

                    try {
                        endDates = sdf.parse(nextDate);
                        currentDates = sdf.parse(currentDate);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }

                // Show the expiry notice unless it was already shown today
                if (nextDate == null)
                    servicedialog();
                else if (!currentDates.equals(endDates))
                    servicedialog();

            }
        }


    }

    /**
     * Builds a titleless dialog from the alert layout whose text includes the current days value;
     * its button only dismisses it.
     */
    private void servicedialog() {
        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_alert);

        TextView txt_description = dialog.findViewById(R.id.textView1);
        txt_description.setText("प्रिय ग्राहक, \n आपली प्रिमियम सर्विस " + days + " दिवसात संपत आहे. पुढे चालू ठेवण्यासाठी संपर्क \n 9000000000 ");
        TextView submit_key = dialog.findViewById(R.id.btn_submit_key);
        submit_key.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }

}
