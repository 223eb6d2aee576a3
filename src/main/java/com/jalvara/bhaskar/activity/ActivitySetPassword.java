/*
 * Screen where the user chooses a four-character password. attemptLogin validates the field and
 * the connection, then starts the setPassword task, which posts the mobile number and new password
 * through AQuery. getInsertCallBack reads the returned user status. On status "A" it stores a hash
 * of the password, a flag and an expiry date 30 days ahead in MyPref, then opens MainActivity and
 * closes this screen; any other outcome marks the field as invalid. The mobile number must already
 * be in MyPref when the screen opens.
 */
package com.jalvara.bhaskar.activity;

import com.jalvara.bhaskar.library.ConnectionUrl;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.jalvara.bhaskar.R;
import com.jalvara.bhaskar.utils.ConnectionDetector;
import com.jalvara.bhaskar.utils.MyApplication;

import java.security.MessageDigest;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ActivitySetPassword extends AppCompatActivity {

    public static final String TAG = "ActivitySetPassword";
    private AQuery aQuery;
    private ConnectionDetector connectionDetector;
    private Button btnSignUp;
    private EditText mPasswordView;
    /**
     * Loaded from MyPref in onCreate; null when the key is absent, and sent as is.
     */
    private String mobileNumber = " ";
    private String newPassword = "";
    private SharedPreferences pref;

    HashMap<String, String> queryValues;

    /**
     * Status from the last server reply. It keeps its previous value when the reply is missing or
     * has no entries, which leads to the error branch.
     */
    private String user_status = " ";
    private Calendar localCalendar;
    private String currentDate = "";
    private String expireDate = "";
    private ProgressDialog prgDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_passwor);
        connectionDetector = new ConnectionDetector(ActivitySetPassword.this);
        aQuery = new AQuery(ActivitySetPassword.this);

        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setLogo(R.drawable.logo_small);
        getSupportActionBar().setDisplayUseLogoEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setTitle("");

        pref = getSharedPreferences("MyPref", MODE_PRIVATE);
        mobileNumber = pref.getString("mobileNumber", null);

        localCalendar = Calendar.getInstance();
        // Formatted as yyyy-MM-dd using the default locale and time zone.
        currentDate = new SimpleDateFormat("yyyy-MM-dd").format(localCalendar.getTime()).toString();

        btnSignUp = findViewById(R.id.btn_signup);
        mPasswordView = findViewById(R.id.input_password);
        mPasswordView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
                // Fires for the keyboard action bound to R.id.login or for Enter (IME_NULL); any
                // other action returns false so default handling runs.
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

    }

    /**
     * Shared by attemptLogin and the callback so either can flag the password field; attemptLogin
     * resets both on each attempt.
     */
    boolean cancel = false;
    View focusView = null;

    private void attemptLogin() {
        // Reset errors.
        mPasswordView.setError(null);
        cancel = false;
        focusView = null;
        newPassword = mPasswordView.getText().toString();

        // Check for a valid password, if the user entered one.
        if (!TextUtils.isEmpty(newPassword) && !isPasswordValid(newPassword)) {
            mPasswordView.setError(getString(R.string.error_invalid_password));
            focusView = mPasswordView;
            cancel = true;
        }

        if (cancel) {
            focusView.requestFocus();
        } else {

            if (connectionDetector.isConnectedToInternet()) {
                newPassword = mPasswordView.getText().toString();
                // Empty input sets the password-required error and nothing is sent.
                if (newPassword.equals("")) {
                    mPasswordView.setError(getString(R.string.err_msg_password));
                    focusView = mPasswordView;
                    cancel = true;
                } else {
                    new setPassword().execute();
                }
            } else {
                connectionDetector.showToast();
            }

        }


    }

    /**
     * Exactly four characters: "1234" passes, while "123" and "12345" fail.
     */
    private boolean isPasswordValid(String password) {
        return password.length() == 4;
    }

    /** The password as MyPref keeps it: its SHA-256 in hex, never the password itself. */
    static String hash(String password) {
        // Each of the 32 digest bytes becomes two lowercase hex digits, for 64 characters in
        // total. %02x prints a byte as unsigned, so 0x0a gives "0a" and -1 gives "ff".
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(password.getBytes("UTF-8"))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            // Every Java platform must support SHA-256 and UTF-8, so this line is not expected to
            // run. The checked exception is rethrown unchecked so callers need no try.
            throw new RuntimeException(e);
        }
    }

    /**
     * The task only queues the AQuery request: doInBackground returns null at once. The progress
     * dialog opened in onPreExecute is dismissed by getInsertCallBack, not by onPostExecute.
     */
    class setPassword extends AsyncTask<String, String, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            prgDialog = new ProgressDialog(ActivitySetPassword.this);
            prgDialog.setMessage(getString(R.string.loading));
            prgDialog.setIndeterminate(false);
            prgDialog.setCancelable(false);

            prgDialog.show();
        }

        @Override
        public String doInBackground(String... args) {

            String url = ConnectionUrl.LOGIN_URL;
            Map<String, Object> parms = new HashMap<String, Object>();
            parms.put("tag", "setPassword");
            parms.put("mobileNumber", mobileNumber);
            // The password is sent as typed; only the copy stored in MyPref is hashed.
            parms.put("password", newPassword);

            aQuery.ajax(url, parms, JSONObject.class,
                    getInsertCallBack);

            return null;

        }

    }


    AjaxCallback<JSONObject> getInsertCallBack = new AjaxCallback<JSONObject>() {
        @Override
        public void callback(String url, JSONObject object, AjaxStatus status) {

            Log.d("ActivitySetPassword", "Response --->" + object);

            super.callback(url, object, status);

            if (object != null) {
                try {
                    // Expects an array under "tbluser"; when several entries come back, the last
                    // one's status wins. A missing key or field throws, is printed, and leaves
                    // user_status unchanged.
                    JSONArray categories = object.getJSONArray("tbluser");
                    for (int i = 0; i < categories.length(); i++) {
                        JSONObject catObj = (JSONObject) categories.get(i);
                        queryValues = new HashMap<String, String>();
                        queryValues.put("status", catObj.get("status").toString());


                        user_status = catObj.get("status").toString();

                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            prgDialog.dismiss();

            // The equals test decides the branch; "A" is the only status that completes setup.
            if (user_status.equals("A") || user_status == "A") {

                DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
                Calendar cal = Calendar.getInstance();
                // Adding 30 days rolls over month ends: the 20th of a 31-day month gives the 19th
                // of the next month.
                cal.add(Calendar.DATE, 30);
                expireDate = dateFormat.format(cal.getTime());

                pref = ActivitySetPassword.this.getSharedPreferences("MyPref", MODE_PRIVATE);
                SharedPreferences.Editor editor = pref.edit();

                editor.putString("setPassword1", "true");
                editor.putString("Password", hash(newPassword));
                editor.putString("expireDate", expireDate);

                // commit writes synchronously, so the flag, hash and expiry are saved before
                // MainActivity starts.
                editor.commit();

                startActivity(new Intent(ActivitySetPassword.this, MainActivity.class));
                overridePendingTransition(R.anim.enter, R.anim.exit);
                // Removes this screen from the back stack, so pressing back in MainActivity does
                // not return here.
                finish();

            } else {
                mPasswordView.setError(getString(R.string.error_invalid_password));
                focusView = mPasswordView;
                cancel = true;
            }

        }

    };


    @Override
    public void onResume() {

        super.onResume();
        // Reports a screen view to analytics each time the screen comes to the foreground.
        MyApplication.getInstance().trackScreenView("Set Password Module");
    }
}
