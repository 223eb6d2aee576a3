/*
 * Runs a login screen keyed on a mobile number. A 10-character entry triggers a verify request to
 * the login endpoint one second later, or at once on a tap or Enter. A registered reply saves the
 * user's details to "MyPref", requests an OTP and moves to the OTP screen. Any other reply stores
 * the tenant id, schedules a repeating alarm on the first visit and shows a not-registered dialog.
 * On Android M and later the request goes through the contacts permission check first. The
 * listeners, both AsyncTasks and both AQuery callbacks share mobileNumber, tenant_id and
 * prgDialog, and the screen also offers a form PDF and a chat menu.
 */
package com.jalvara.bhaskar.activity;

import com.jalvara.bhaskar.library.ConnectionUrl;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.jalvara.bhaskar.R;
import com.jalvara.bhaskar.function.UserFunction;
import com.jalvara.bhaskar.static_notify.user.UserNotifyReceiver;
import com.jalvara.bhaskar.usernewsupdate.UserNewsActivity;
import com.jalvara.bhaskar.utils.ConnectionDetector;
import com.jalvara.bhaskar.utils.MyApplication;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A login screen that offers login via mobile number.
 */
@SuppressWarnings("deprecation")
public class LoginActivity extends AppCompatActivity {

    public static final String TAG = "LoginActivity";
    /**
     * Request code for the permission asked before login; onRequestPermissionsResult matches it to
     * run the verify task and add the two contacts.
     */
    private static final int READ_CONTACTS_PERMISSIONS_REQUEST = 0;
    /**
     * Request code for the permission asked from the chat menu item; its grant leads to
     * addContactChat.
     */
    private static final int READ_CONTACTS_PERMISSIONS_REQUESTChat = 1;
    private static final int READ_CONTACTS_PERMISSIONS_REQUESTACCC = 2;
    private UserFunction userFunction;
    private Activity activity;
    private AQuery aQuery;
    private SharedPreferences pref;
    private ProgressDialog prgDialog;
    /**
     * Both start as a single space. mobileNumber is re-read from the input on each edit and each
     * attempt, sent by both tasks and saved on success. tenant_id is never reset between replies,
     * so it keeps the last value parsed.
     */
    private String tenant_id = " ", mobileNumber = " ";
    /**
     * Set to a single space at the start of each verify reply, then to the "status" of each parsed
     * row; only "A" counts as registered.
     */
    private String user_status = " ";
    private TextView txt_share, txt_viewDemo, txt_viewNotify;
    private Button btnSignUp, btnShowFrom, btnDownload;
    private String outputFile = "";
    private EditText inputmobile1;
    private ConnectionDetector connectionDetector;
    /**
     * str_email holds the last device account whose name matches the email pattern, or "" when
     * none does, and is sent with the verify request.
     */
    private String str_email = "", str_roll = "", endDate = "";
    private String pdfName = "myrationrequestform1.pdf";
    private String name_care = "Ration Bhaskar Care";
    private String name_support = "Ration Bhaskar Support";
    private String phone_care = "5550100001";
    private String phone_support = "5550100002 ";
    /**
     * Default role value, replaced by the parsed "roll" of a registered reply before it is saved.
     */
    private int roll = 2;
    private Dialog dialog12;

    AlertDialog alertDialog;

    /**
     * Set only by startNotifyService and kept in static fields, so they outlive this activity
     * instance.
     */
    public static AlarmManager alarmMgr;
    public static PendingIntent alarmIntent;
    /**
     * Read once in onCreate from "u_visitCount" (0 when absent); a value of 0 lets
     * startNotifyService schedule the alarm.
     */
    private int visitCount1;
    /**
     * Holds only the delayed auto-login runnable, so removeCallbacksAndMessages(null) cancels
     * exactly that pending login.
     */
    private Handler handler = new Handler();


    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        connectionDetector = new ConnectionDetector(this);
        aQuery = new AQuery(this);
        userFunction = new UserFunction(this);
        activity = this;

        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setLogo(R.drawable.logo_small);
        getSupportActionBar().setDisplayUseLogoEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setTitle("");

        // Same private preferences file that both callbacks write the login state into.
        pref = activity.getSharedPreferences("MyPref", activity.MODE_PRIVATE);
        visitCount1 = (pref.getInt("u_visitCount", 0));

        inputmobile1 = findViewById(R.id.input_mobileNumber);
        btnSignUp = findViewById(R.id.btn_signup);
        btnDownload = findViewById(R.id.btn_downloadfrom);
        btnShowFrom = findViewById(R.id.btn_showfrom);

        txt_share = findViewById(R.id.txt_share);
        txt_viewDemo = findViewById(R.id.txt_viewDemo);
        txt_viewNotify = findViewById(R.id.txt_viewNotify);
        // This instance is replaced by a new dialog in each task's onPreExecute; the callbacks
        // dismiss whichever dialog the field holds at that moment.
        prgDialog = new ProgressDialog(this);
        prgDialog.setMessage(getString(R.string.loading));
        prgDialog.setIndeterminate(false);
        prgDialog.setCancelable(false);


        // Path is the external storage root, then the app_folder string, then "/Report/", then
        // pdfName, ending in ".../Report/myrationrequestform1.pdf"; each listener below rebuilds
        // it and checks the file again.
        outputFile = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + getString(R.string.app_folder) + "/Report/" + pdfName;
        final File file = new File(outputFile);

        // Shows the view button when the PDF is already on disk and the download button otherwise;
        // the listeners only ever switch to the view button.
        if (file.exists()) {
            btnShowFrom.setVisibility(View.VISIBLE);
            btnDownload.setVisibility(View.GONE);
        } else {
            btnShowFrom.setVisibility(View.GONE);
            btnDownload.setVisibility(View.VISIBLE);
        }

        Pattern emailPattern = Patterns.EMAIL_ADDRESS;
        AccountManager acccManager = AccountManager.get(this);
        Account[] accounts = acccManager.getAccounts();
        // Later matches overwrite earlier ones, so the last email-shaped account wins.
        for (Account account : accounts) {
            if (emailPattern.matcher(account.name).matches()) {
                str_email = account.name;
            }
        }

        // If the file is present it is displayed, otherwise downloadAppPDF is called. Either way
        // the view button replaces the download button before any download completes.
        btnDownload.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                outputFile = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + getString(R.string.app_folder) + "/Report/" + pdfName;
                final File file = new File(outputFile);

                if (file.exists()) {
                    btnShowFrom.setVisibility(View.VISIBLE);
                    btnDownload.setVisibility(View.GONE);
                    userFunction.displayPdf(pdfName);
                } else {
                    btnShowFrom.setVisibility(View.VISIBLE);
                    btnDownload.setVisibility(View.GONE);
                    userFunction.downloadAppPDF(pdfName, 1);
                }
            }
        });

        // Same logic as the download button, so a PDF deleted after startup is fetched again
        // instead of opened.
        btnShowFrom.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                outputFile = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + getString(R.string.app_folder) + "/Report/" + pdfName;
                final File file = new File(outputFile);

                if (file.exists()) {
                    btnShowFrom.setVisibility(View.VISIBLE);
                    btnDownload.setVisibility(View.GONE);
                    userFunction.displayPdf(pdfName);
                } else {
                    btnShowFrom.setVisibility(View.VISIBLE);
                    btnDownload.setVisibility(View.GONE);
                    userFunction.downloadAppPDF(pdfName, 1);
                }
            }
        });
        // Shares the PDF only when it exists; otherwise it starts the download and the user must
        // tap share again.
        txt_share.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                outputFile = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + getString(R.string.app_folder) + "/Report/" + pdfName;
                final File file = new File(outputFile);

                if (file.exists()) {
                    btnShowFrom.setVisibility(View.VISIBLE);
                    btnDownload.setVisibility(View.GONE);

                    outputFile = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + getString(R.string.app_folder) + "/Report/" + pdfName;

                    Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                    sharingIntent.setType("text/plain");
                    // The second setType replaces the first, so the chooser is offered the intent
                    // as application/pdf with the text and file stream attached.
                    sharingIntent.setType("application/pdf");
                    sharingIntent.putExtra(Intent.EXTRA_TEXT, "*" + getString(R.string.app_name).trim() + "* \n " + getString(R.string.str_loginCon) + "\n" + getString(R.string.share_body));
                    sharingIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
                    // Needed for the chooser launch flag handling; the chooser shows the apps that
                    // accept this send intent.
                    sharingIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(Intent.createChooser(sharingIntent, "Share via"));
                } else {
                    btnShowFrom.setVisibility(View.VISIBLE);
                    btnDownload.setVisibility(View.GONE);
                    userFunction.downloadAppPDF(pdfName, 1);
                }
            }
        });

        inputmobile1.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
                // Enter from the keyboard (IME_NULL) or the custom login action both run the same
                // validation path as the button.
                if (id == R.id.login || id == EditorInfo.IME_NULL) {
                    attemptLogin();
                    return true;
                }
                return false;
            }
        });

        btnSignUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                attemptLogin();
            }
        });

        inputmobile1.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable mEdit) {
                // The connection is tested on every edit, so typing while offline shows the toast
                // once per keystroke.
                if (connectionDetector.isConnectedToInternet()) {
                    mobileNumber = inputmobile1.getText().toString();
                    if (mobileNumber.length() == 10) {
                        // Runs one second after the edit that brings the field to exactly 10
                        // characters. A later such edit, a tap or Enter takes its place.
                        handler.removeCallbacksAndMessages(null);
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // Same branch as attemptLogin: M and later go through the
                                // permission check, older versions verify and add contacts
                                // directly.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                    getPermissionToReadUserContacts();
                                } else {
                                    new loginVerifyTask().execute();
                                    addCareContact();
                                    addSupportContact();
                                }
                            }
                        }, 1000);
                    } else {
                        return;
                    }
                } else {
                    connectionDetector.showToast();
                }
            }

        });

        txt_viewDemo.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                startActivity(new Intent(LoginActivity.this, MyActivity.class));

            }
        });
        txt_viewNotify.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                startActivity(new Intent(LoginActivity.this, UserNewsActivity.class));

            }
        });

    }


    /**
     * Validates the input and starts the same verify flow as the delayed auto-login. An empty
     * field passes the first check and is only rejected after the connection test, in which case
     * an error is set and no request is sent.
     */
    private void attemptLogin() {

        // Drops a pending auto-login so that typing ten characters and then tapping does not send
        // two verify requests.
        handler.removeCallbacksAndMessages(null);
        // Reset errors.
        inputmobile1.setError(null);

        mobileNumber = inputmobile1.getText().toString();

        // Non-empty input of any length other than 10, such as "12345", sets the error and stops
        // here.
        boolean cancel = false;
        View focusView = null;

        // Check for a valid mobile number, if the user entered one.
        if (!TextUtils.isEmpty(mobileNumber) && !isMobileNumberValid(mobileNumber)) {
            inputmobile1.setError(getString(R.string.invalid_mobileNumber));
            focusView = inputmobile1;
            cancel = true;
        }

        if (cancel) {
            // There was an error; don't attempt login and focus the first
            // form field with an error.
            focusView.requestFocus();
        } else {
            // Kick off a background task to perform the user login attempt.
            if (connectionDetector.isConnectedToInternet()) {
                mobileNumber = inputmobile1.getText().toString();

                // Reached only when online; empty input shows the error without requesting focus
                // and sends nothing.
                if (mobileNumber.equals("")) {
                    inputmobile1.setError(getString(R.string.invalid_mobileNumber));
                    focusView = inputmobile1;
                } else {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        getPermissionToReadUserContacts();
                    } else {
                        new loginVerifyTask().execute();
                        addCareContact();
                        addSupportContact();
                    }


                }


            } else {
                connectionDetector.showToast();
            }
        }
    }


    /**
     * Length is the only test, so any 10-character text passes, digits or not.
     */
    private boolean isMobileNumberValid(String number) {
        if (number.length() == 10) {
            return true;
        } else {
            return false;
        }
    }

    // Schedules the repeating notification alarm on the first visit only.
    private void startNotifyService() {
        // visitCount1 is read in onCreate and not changed here, so each not-registered reply on a
        // first visit calls setRepeating again.
        if (visitCount1 == 0) {
            alarmMgr = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
            Intent intent = new Intent(activity, UserNotifyReceiver.class);
            // Request code 6 with flags 0 identifies the broadcast to UserNotifyReceiver; an equal
            // intent and code yields the same PendingIntent, so repeat calls reschedule that one
            // alarm.
            alarmIntent = PendingIntent.getBroadcast(activity, 6, intent, 0);
            // First broadcast fires 5000 ms after now, then every 300000 ms, which is five
            // minutes; RTC_WAKEUP wakes the device for it.
            alarmMgr.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + 5000, 300000, alarmIntent);
        }
    }

    /*
     *
     * Callback
     */
    AjaxCallback<JSONObject> getInsertCallBack12 = new AjaxCallback<JSONObject>() {
        // Handles the verify reply delivered by AQuery for loginVerifyTask. It parses the
        // "tbluser" rows, closes the progress dialog, and then branches on the parsed status.
        @Override
        public void callback(String url, JSONObject json, AjaxStatus status) {
            super.callback(url, json, status);
            user_status = " ";
            if (json != null) {
                // A row missing a key throws, and the catch leaves whatever earlier rows or fields
                // already set. For example, a row with "status" but no "tenant_id" keeps its
                // status and the previous tenant id.
                try {
                    JSONArray categories = json.getJSONArray("tbluser");
                    for (int i = 0; i < categories.length(); i++) {
                        JSONObject catObj = (JSONObject) categories.get(i);
                        user_status = catObj.get("status").toString();
                        tenant_id = catObj.get("tenant_id").toString();
                        str_roll = catObj.get("roll").toString();
                        endDate = catObj.get("end_date").toString();


                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Dismissed before the null check so the dialog also closes when the request failed.
            prgDialog.dismiss();
            if (json == null) {
                connectionDetector.showToast();
                return;
            }
            // Values come from the last row of "tbluser". The status starts each reply as a single
            // space, so a reply without rows or that fails to parse takes the not-registered branch.
            if (user_status.equals("A") || user_status == "A") {
                // The role text must parse as an integer, for example "3" becomes 3, before
                // anything is saved.
                roll = Integer.parseInt(str_roll);

                pref = LoginActivity.this.getSharedPreferences("MyPref", activity.MODE_PRIVATE);
                Editor editor = pref.edit();
                editor.putString("LoginActivity1", "true");
                editor.putString("tenant_id", tenant_id);
                editor.putString("mobileNumber", mobileNumber);
                editor.putString("endDate", endDate);
                editor.putInt("roll", roll);
                // commit writes synchronously, so the saved values are on disk before the OTP
                // request starts.
                editor.commit();

                // The OTP request sends the same mobileNumber field that was just saved.
                new sendOTP().execute();
            } else {

                // Only tenant_id is saved here; with no rows it is the previous value or the
                // initial single space.
                pref = LoginActivity.this.getSharedPreferences("MyPref", activity.MODE_PRIVATE);
                Editor editor = pref.edit();
                editor.putString("tenant_id", tenant_id);
                editor.commit();
                startNotifyService();
                // The dialog is created anew on each not-registered reply and stored in dialog12
                // so the okay button can dismiss it.
                showAlert();

            }


        }
    };

    private void showAlert() {
        dialog12 = new Dialog(this);
        dialog12.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog12.setContentView(R.layout.dialog_usernotregi);

        TextView txt_okay = dialog12.findViewById(R.id.txt_okay);
        final ImageView img_whatsApp = dialog12.findViewById(R.id.img_whatsApp);

        img_whatsApp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Calls whatsAppChat with the care number.
                userFunction.whatsAppChat(phone_care, name_support);
            }
        });

        txt_okay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog12.dismiss();
            }
        });
        dialog12.show();
    }

    /**
     * Contacts
     */


    public void getPermissionToReadUserContacts() {

        // 1) Use the support library version ContextCompat.checkSelfPermission(...) to avoid
        // checking the build version since Context.checkSelfPermission(...) is only available
        // in Marshmallow
        // 2) Always check for permission (even if permission has already been granted)
        // since the user can revoke permissions at any time through Settings
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Below M nothing happens here, and the callers already take the direct path on those
            // versions.
            if (ContextCompat.checkSelfPermission(LoginActivity.this,
                    Manifest.permission.READ_CONTACTS)
                    != PackageManager.PERMISSION_GRANTED) {

                // The permission is NOT already granted.
                // Check if the user has been asked about this permission already and denied
                // it. If so, we want to give more explanation about why the permission is needed.
                if (shouldShowRequestPermissionRationale(
                        Manifest.permission.READ_CONTACTS)) {
                }

                // Fire off an async request to actually get the permission
                // This will show the standard permission request dialog UI
                requestPermissions(new String[]{Manifest.permission.READ_CONTACTS},
                        READ_CONTACTS_PERMISSIONS_REQUEST);


            } else {
                // When permission is already held, only the verify task runs here; the contact
                // entries are added on the pre-M path and in the grant callback.
                new loginVerifyTask().execute();

            }
        }
    }

    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Each request code resumes the flow that asked for the permission; a single granted
        // result is required.
        if (requestCode == READ_CONTACTS_PERMISSIONS_REQUEST) {
            // Request for contacts permission before login.
            if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // Permission has been granted. Verify the login and add the contacts.
                new loginVerifyTask().execute();
                // Contacts are added after the task starts; the verify request and its reply do
                // not wait for them.
                addCareContact();
                addSupportContact();

                Toast.makeText(this, "Read Contacts permission granted", Toast.LENGTH_SHORT).show();
            } else {
                // Permission request was denied.
                Toast.makeText(this, "Read Contacts permission denied", Toast.LENGTH_SHORT).show();
            }
        } else if (requestCode == READ_CONTACTS_PERMISSIONS_REQUESTChat) {
            // Request for contacts permission before the chat.
            if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // Permission has been granted. Open the chat.
                addContactChat();

                Toast.makeText(this, "Read Contacts permission granted", Toast.LENGTH_SHORT).show();
            } else {
                // Permission request was denied.
                Toast.makeText(this, "Read Contacts permission denied", Toast.LENGTH_SHORT).show();
            }
        } else {
            // Codes other than 0 and 1 go to the superclass unchanged.
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Records a screen view under this label each time the screen returns to the foreground.
        MyApplication.getInstance().trackScreenView("Login Mobile Module");
    }

    /*
     * (non-Javadoc)
     *
     * @see android.support.v7.app.AppCompatActivity#onCreateOptionsMenu(android.view.Menu)
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning true makes the inflated chat menu visible.
        getMenuInflater().inflate(R.menu.chat, menu);
        return true;
    }

    /*
     * (non-Javadoc)
     *
     * @see android.support.v7.app.AppCompatActivity#onOptionsItemSelected(android.view.MenuItem)
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The two handled items are WhatsApp chat and notifications; any other item falls through
        // with nothing done.
        switch (item.getItemId()) {
            case R.id.action_whatsApp:
                // M and later need the contacts permission, asked under code 1, before the care
                // contact is ensured and the chat opens.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    readContact();
                } else {
                    addContactChat();
                }
                break;

            case R.id.action_notify:
                startActivity(new Intent(activity, UserNewsActivity.class));
                // Logs the notification view as an analytics event after the screen is started.
                MyApplication.getInstance().trackEvent("LoginActivity", "User Notification", " event View Notification");
                break;

        }
        // Returns true for every item, so selections this method does not handle are still
        // reported as consumed.
        return true;
    }

    /**
     * Mirrors getPermissionToReadUserContacts but uses the chat request code, so the grant leads
     * to addContactChat instead of login.
     */
    private void readContact() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // 1) Use the support library version ContextCompat.checkSelfPermission(...) to avoid
            // checking the build version since Context.checkSelfPermission(...) is only available
            // in Marshmallow
            // 2) Always check for permission (even if permission has already been granted)
            // since the user can revoke permissions at any time through Settings
            if (ContextCompat.checkSelfPermission(this,
                    Manifest.permission.READ_CONTACTS)
                    != PackageManager.PERMISSION_GRANTED) {

                // The permission is NOT already granted.
                // Check if the user has been asked about this permission already and denied
                // it. If so, we want to give more explanation about why the permission is needed.
                if (shouldShowRequestPermissionRationale(
                        Manifest.permission.READ_CONTACTS)) {
                }

                // Fire off an async request to actually get the permission
                // This will show the standard permission request dialog UI
                requestPermissions(new String[]{Manifest.permission.READ_CONTACTS},
                        READ_CONTACTS_PERMISSIONS_REQUESTChat);


            } else {
                // Permission already held, so the chat path runs at once.
                addContactChat();

            }
        }

    }

    /**
     * Contacts are matched by display name only, so an existing entry with that name but another
     * number counts as present.
     */
    private void addCareContact() {
        //add contact if not exists
        boolean contactExists = userFunction.contactExists(this, name_care);
        if (contactExists) {
        } else {
            userFunction.addMobileNumberContactList(phone_care, name_care);
        }
    }

    /**
     * Same name-only check as the care contact, using the support name and number.
     */
    private void addSupportContact() {
        //add contact if not exists
        boolean contactExists = userFunction.contactExists(this, name_support);
        if (contactExists) {
        } else {
            userFunction.addMobileNumberContactList(phone_support, name_support);
        }

    }

    /**
     * Ensures the care contact exists, then hands the care number and name to whatsAppChat in both
     * branches.
     */
    private void addContactChat() {


        boolean contactExists = userFunction.contactExists(this, name_care);
        if (contactExists) {

            userFunction.whatsAppChat(phone_care, name_care);

        } else {
            // Adds the contact first so it exists before whatsAppChat is called.
            userFunction.addMobileNumberContactList(phone_care, name_care);

            userFunction.whatsAppChat(phone_care, name_care);

        }

    }

    /**
     * Handles the OTP request reply: logs it, closes the dialog, and shows the offline toast when
     * no JSON arrived.
     */
    AjaxCallback<JSONObject> otpCallback = new AjaxCallback<JSONObject>() {
        @Override
        public void callback(String url, JSONObject json, AjaxStatus status) {
            super.callback(url, json, status);

            // Logged at error level with the HTTP status code so every OTP reply is visible in
            // logcat.
            Log.e(TAG, "Response " + json + "Status code :" + status.getCode());
            prgDialog.dismiss();
            if (json == null) {
                connectionDetector.showToast();
                return;
            }
            // Moves to the OTP screen on any reply; the status code is only logged. finish() takes
            // the login screen off the back stack.
            startActivity(new Intent(LoginActivity.this, ActivityVerifyOtp.class));
            overridePendingTransition(R.anim.enter, R.anim.exit);
            finish();
        }
    };

    /**
     * Sends the OTP request for the saved mobile number; it runs only after a registered verify
     * reply.
     */
    class sendOTP extends AsyncTask<String, String, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Non-cancelable dialog, closed only by otpCallback, since the task has no
            // onPostExecute.
            prgDialog = new ProgressDialog(LoginActivity.this);
            prgDialog.setMessage(getString(R.string.loading));
            prgDialog.setIndeterminate(false);
            prgDialog.setCancelable(false);
            prgDialog.show();
        }

        @Override
        public String doInBackground(String... args) {
            String sendGsm = ConnectionUrl.SMS_GATEWAY;
            Map<String, Object> parms = new HashMap<String, Object>();
            parms.put("mobileNumber", mobileNumber);
            // Both parameters are posted as the request body to the SMS gateway.
            parms.put("type", "false");

            // The reply is handled by otpCallback, not by this task's return value, which is
            // always null.
            aQuery.ajax(sendGsm, parms, JSONObject.class, otpCallback);
            return null;
        }
    }

    /**
     * Asynchronous task that verifies the user's mobile number.
     */
    class loginVerifyTask extends AsyncTask<String, String, String> {
        // Login verification endpoint
        private String loginVerifyAndroid = "";

        /**
         * Cancelable unlike the OTP dialog, so the user can close it if the verify reply is slow;
         * getInsertCallBack12 dismisses it otherwise.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            prgDialog = new ProgressDialog(LoginActivity.this);
            prgDialog.setMessage(getString(R.string.loading));
            prgDialog.setIndeterminate(false);
            prgDialog.setCancelable(true);
            prgDialog.show();
        }

        @Override
        public String doInBackground(String... args) {
            loginVerifyAndroid = ConnectionUrl.LOGIN_URL;
            Map<String, Object> parms = new HashMap<String, Object>();
            // The "tag" value selects the verify operation on the login endpoint.
            parms.put("tag", "loginUserVerify");
            parms.put("mobileNumber", mobileNumber);
            // Sends "" when no device account matched the email pattern.
            parms.put("email", str_email);


            // The reply goes to getInsertCallBack12, which decides between the OTP flow and the
            // not-registered dialog.
            aQuery.ajax(loginVerifyAndroid, parms, JSONObject.class, getInsertCallBack12);
            return null;
        }
    }
}
