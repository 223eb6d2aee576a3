/*
 * Checks a four-digit password against a hash stored in "MyPref" under "Password" and opens
 * MainActivity when ActivitySetPassword.hash of the typed text matches it. On creation, when
 * online, it asks the server for the user's password details; the callback hashes "sqlpassword"
 * from the "tbluser" entries and stores it together with "passwordDate". Typing the fourth
 * character, or the editor's login action, triggers the comparison, which rereads the preference
 * each time so the most recently stored hash is used. The options menu's forgot-password item asks
 * for confirmation, requests an OTP with type "false", and on a non-null response moves to
 * ActivityVerifyOtp.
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
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.jalvara.bhaskar.R;
import com.jalvara.bhaskar.utils.ConnectionDetector;
import com.jalvara.bhaskar.utils.MyApplication;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ActivityVerifyPassword extends AppCompatActivity {

    public static final String TAG = "ActivityVerifyPassword";

    private Activity activity;
    private ProgressDialog prgDialog;

    private EditText edit_password,edit_mobileNumber;
    private EditText mPasswordView;

    private Dialog dialog12;

    private SharedPreferences pref;

    // For data
    private String mobileNumber =" ";
    /**
     * checkPassword holds a hashed password, never the plain text; expire_date holds the server's
     * "passwordDate" string.
     */
    private String checkPassword,newPassword,expire_date;

    private String user_status =" ";

    private ConnectionDetector connectionDetector;

    private AQuery aQuery;

    boolean cancel = false;
    View focusView = null;
    HashMap<String,String> queryValues;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_verify_password);

        activity = this;
        connectionDetector = new ConnectionDetector(activity);
        aQuery = new AQuery(activity);

        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setLogo(R.drawable.logo_small);
        getSupportActionBar().setDisplayUseLogoEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setTitle("");

        pref = activity.getSharedPreferences("MyPref", MODE_PRIVATE);

        /*Get data from Share Preferences*/
        mobileNumber = pref.getString("mobileNumber", null);
        // Values stored by earlier runs; they stay in use when the server fetch below is not made
        // or fails.
        checkPassword = pref.getString("Password", null);
        expire_date = pref.getString("expireDate", null);

        // Created once and cancelable; only sendOtp shows it and otpCallback dismisses it, so the
        // details fetch runs without a visible dialog.
        prgDialog = new ProgressDialog(activity);
        prgDialog.setMessage(getString(R.string.loading));
        prgDialog.setIndeterminate(false);
        prgDialog.setCancelable(true);

        // Without a connection no fetch is made and the stored "Password" and "expireDate" are
        // used as they are.
        if (connectionDetector.isConnectedToInternet()) {
            String url = ConnectionUrl.GET_PASSWORDDETAILS;
            Map<String, Object> parms = new HashMap<String, Object>();
            parms.put("tag", "getPasswordDetail");
            parms.put("mobileNumber", mobileNumber);
            aQuery.ajax(url, parms, JSONObject.class, getInsertCallBack);
        }

        mPasswordView = findViewById(R.id.password);
        mPasswordView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
                // Unlike the OTP screen, this editor action runs the full attemptLogin check.
                if (id == R.id.login || id == EditorInfo.IME_NULL) {
                    attemptLogin();
                    return true;
                }
                return false;
            }
        });



        mPasswordView.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable mEdit) {
                if(connectionDetector.isConnectedToInternet()){
                    newPassword = mPasswordView.getText().toString();
                    // Compares as soon as four characters are present; the check runs only when
                    // connected, though passwordVerify itself uses only the stored hash.
                    if (newPassword.length() == 4) {
                        passwordVerify();
                    }

                }else{
                    connectionDetector.showToast();
                }
            }

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

            }
        });


    }



    /**
     * Same two-stage check as the OTP screen: non-empty text of the wrong length gets an error,
     * empty text gets the same error below, and four characters go to passwordVerify when online.
     */
    private void attemptLogin() {

        // Reset errors.
        mPasswordView.setError(null);
        cancel = false;

        // Store values at the time of the login attempt.
        newPassword = mPasswordView.getText().toString();

        // Check for a valid password, if the user entered one.
        if (!TextUtils.isEmpty(newPassword) && !isPasswordValid(newPassword)) {
            mPasswordView.setError(getString(R.string.error_invalid_password));
            focusView = mPasswordView;
            cancel = true;
        }



        if (cancel) {
            // There was an error; don't attempt login and focus the first
            // form field with an error.
            focusView.requestFocus();

        } else {
            //login
            if (connectionDetector.isConnectedToInternet()) {
                newPassword = mPasswordView.getText().toString();
                if (newPassword.equals("")) {
                    mPasswordView.setError(getString(R.string.error_invalid_password));
                    focusView = mPasswordView;
                    cancel = true;
                } else {
                    passwordVerify();
                }
            } else {
                connectionDetector.showToast();
            }
        }
    }

    private boolean isPasswordValid(String password) {
        return password.length() == 4;
    }

    /*Verify password against the hash stored in Shared Preferences*/
    private void passwordVerify() {
        // Reread here so a hash saved by getInsertCallBack after onCreate is used; if no hash is
        // stored, nothing happens and no error is shown.
        checkPassword = pref.getString("Password", null);
        if(checkPassword!=null){
            // Both sides pass through ActivitySetPassword.hash: typing "1234" matches only if the
            // stored value is the hash of a server "sqlpassword" of "1234".
            if(checkPassword.equals(ActivitySetPassword.hash(newPassword))){
                startActivity(new Intent(activity, MainActivity.class));
                overridePendingTransition(R.anim.enter, R.anim.exit);
                // Finishing removes the password screen, so Back from MainActivity does not return
                // here.
                activity.finish();
            }else{
                mPasswordView.setError(getString(R.string.error_invalid_password));
                focusView = mPasswordView;
                cancel = true;
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.forgatepass_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean returnValue;

        if (item.getItemId() == R.id.action_forgatePassword) {
            showPasswordAlert();
            returnValue = true;
        } else {
            // Items other than forgot-password go to the default handling.
            returnValue = super.onOptionsItemSelected(item);
        }

        return returnValue;
    }


    /*Forgot password Alert method to show */
    private void showPasswordAlert() {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(getString(R.string.str_alert));
        builder.setMessage(getString(R.string.alert_forgatePassword));
        builder.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface arg0, int arg1) {
                sendOtp();
            }
        });
        // A null listener means "no" just closes the dialog without sending anything.
        builder.setNegativeButton(getString(R.string.no), null);
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /*Sent OTP Method */
    private void sendOtp() {

        prgDialog.show();
        String url = ConnectionUrl.SMS_GATEWAY;
        Map<String, Object> parms = new HashMap<String, Object>();
        parms.put("mobileNumber", mobileNumber);
        // The "false" type flag distinguishes this forgot-password request from the resend on
        // ActivityVerifyOtp, which sends "true".
        parms.put("type","false");

        aQuery.ajax(url, parms, JSONObject.class, otpCallback);
    }

    /*Get AjaxCallback from server for getpassworddetails*/
    AjaxCallback<JSONObject> getInsertCallBack = new AjaxCallback<JSONObject>() {

        @Override
        public void callback(String url, JSONObject object, AjaxStatus status) {
            Log.d(TAG, "Response --->" + object);
            super.callback(url, object, status);

            if (object != null) {
                try {

                    // With several entries, the last one's hash and date are the ones kept.
                    JSONArray categories = object.getJSONArray("tbluser");
                    for (int i = 0; i < categories.length(); i++) {
                        JSONObject catObj = (JSONObject) categories.get(i);
                        checkPassword = ActivitySetPassword.hash(catObj.get("sqlpassword").toString());
                        expire_date = catObj.get("passwordDate").toString();

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            /*Share Preferance*/
            pref = activity.getSharedPreferences("MyPref", MODE_PRIVATE);
            SharedPreferences.Editor editor = pref.edit();
            editor.putString("Password", checkPassword);
            editor.putString("expireDate", expire_date);
            editor.commit();
        }
    };

    AjaxCallback<JSONObject> otpCallback = new AjaxCallback<JSONObject>() {

        @Override
        public void callback(String url, JSONObject object, AjaxStatus status) {
            super.callback(url, object, status);

            Log.e(TAG, "Response " + object + "Status code :" + status.getCode());
            prgDialog.dismiss();
            // A null response shows the connection toast and stays on this screen; any non-null
            // JSON counts as a sent OTP, and the status code is only logged.
            if (object == null) {
                connectionDetector.showToast();
                return;
            }
            Toast.makeText( activity ,"आपल्याला "+mobileNumber+" ह्या मोबाइल नंबर वर यशस्वीरीत्या OTP पाठवला आहे." ,Toast.LENGTH_LONG).show();
            startActivity(new Intent(activity, ActivityVerifyOtp.class));
            overridePendingTransition(R.anim.enter, R.anim.exit);
            // Finishing here means the OTP flow does not return to this screen with Back.
            activity.finish();
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        // Reports this screen to the app's analytics each time it comes to the foreground.
        MyApplication.getInstance().
                trackScreenView("Verify Passwod Module");
    }

}
