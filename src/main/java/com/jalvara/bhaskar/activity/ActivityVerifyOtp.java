/*
 * Verifies a four-digit one-time code for the mobile number stored in the "MyPref" preferences
 * and, on success, moves on to ActivitySetPassword. The code arrives either typed into the input
 * field or from a broadcast with action "broadCastName", whose "message" extra supplies the last
 * four characters written into the field. A TextWatcher starts verification by itself once the
 * field holds exactly four characters, and the sign-up button does the same through attemptLogin.
 * Both AsyncTasks only build parameters and hand them to AQuery, whose callbacks dismiss the
 * shared progress dialog; the verify callback also reads the user status from the "tbluser" array.
 * A 60-second countdown hides the resend button until it runs out.
 */
package com.jalvara.bhaskar.activity;

import com.jalvara.bhaskar.library.ConnectionUrl;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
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
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessaging;
import com.jalvara.bhaskar.R;
import com.jalvara.bhaskar.utils.ConnectionDetector;
import com.jalvara.bhaskar.utils.MyApplication;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ActivityVerifyOtp extends AppCompatActivity {

    public static final String TAG = "ActivityVerifyOtp";
    private TextView txt_timer;
    private EditText inputOtp1;
    private Button btnSignUp;
    private Button resendOtp;
    private Button btn_OTP;
    private AQuery aQuery;
    private String otp;
    private String mobileNumber = " ";
    /**
     * Latest text of the input field, written by the TextWatcher and attemptLogin and read later
     * in OtpVerifyTask.doInBackground, so the request sends whatever is here when the task runs.
     */
    private String verifyOtp;
    private ConnectionDetector connectionDetector;
    private SharedPreferences pref;
    /**
     * Set by verifyOtpCallBack from the response's "status" values and compared with "A" to decide
     * whether verification passed.
     */
    private String user_status;
    private String tenant_id;
    /**
     * Shared by both tasks: each onPreExecute replaces it with a new dialog, and the callbacks
     * dismiss whichever dialog is current.
     */
    private ProgressDialog prgDialog;

    private String str_msg = "";
    Handler handler = new Handler();
    boolean cancel = false;
    View focusView = null;
    HashMap<String,String> queryValues;

    /*Get OTP from the received message*/
    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle b = intent.getExtras();
            str_msg = b.getString("message");
            Log.e("newmesage",""+str_msg);
            String lastTwo = null;
            // Takes the last four characters as the code, e.g. a message ending in "4821" gives
            // "4821"; a null message or one shorter than four leaves lastTwo null, so setText
            // clears the field.
            if(str_msg!=null && str_msg.length()>=4){
                lastTwo = str_msg.substring(str_msg.length() - 4);
            }
            // Setting the text fires the TextWatcher below, so a four-character code received here
            // is verified without a button press when online.
            inputOtp1.setText(lastTwo);


        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_otp);

         // Subscribes this install to the Firebase Messaging topic "test" and requests the
         // instance token; the token is not stored by this activity.
         FirebaseMessaging.getInstance().subscribeToTopic("test");
         FirebaseInstanceId.getInstance().getToken();

        connectionDetector = new ConnectionDetector(this);
        aQuery = new AQuery(this);

        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setLogo(R.drawable.logo_small);
        getSupportActionBar().setDisplayUseLogoEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setTitle("");

        pref = getSharedPreferences("MyPref", MODE_PRIVATE);
        // Values written to "MyPref" elsewhere; each is null when its key is absent, and
        // mobileNumber is sent with both requests.
        otp = pref.getString("otp", null);
        mobileNumber = pref.getString("mobileNumber", null);
        tenant_id = pref.getString("user_Id",null);

        inputOtp1 = findViewById(R.id.input_mobileNumber);
        txt_timer = findViewById(R.id.txt_timer);
        btnSignUp = findViewById(R.id.btn_signup);
        resendOtp = findViewById(R.id.btn_sendAgainotp);
        btn_OTP = findViewById(R.id.btn_sendotp);

        inputOtp1.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
                // Consumes the login and IME_NULL editor actions without running verification;
                // other actions fall through to default handling.
                if (id == R.id.login || id == EditorInfo.IME_NULL) {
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

        inputOtp1.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable mEdit) {
                if (connectionDetector.isConnectedToInternet()) {
                    verifyOtp = inputOtp1.getText().toString();
                    // Fires whenever the text becomes exactly four characters, e.g. on typing the
                    // fourth digit or deleting a fifth, so one code can start more than one
                    // request.
                    if (verifyOtp.length() == 4) {
                        new OtpVerifyTask().execute();
                    }
                } else {
                    connectionDetector.showToast();
                }
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });

        resendOtp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (connectionDetector.isConnectedToInternet()) {
                    // Restarts the countdown before sending, which hides the resend button again
                    // for the next 60 seconds.
                    setTimer();
                    new sendOTP().execute();
                } else {
                    connectionDetector.showToast();
                }

            }
        });

        setTimer();

        /*GenricReceiver get otp from sms*/
        registerReceiver(broadcastReceiver, new IntentFilter("broadCastName"));

    }

    // Countdown before the OTP can be sent again
    private void setTimer() {
        // Ticks once a second for 60 seconds; integer division by 1000 gives whole seconds, e.g.
        // 42000 ms shows 00:42.
        new CountDownTimer(60000, 1000) {

            public void onTick(long millisUntilFinished) {
                txt_timer.setText("प्रतिक्षा वेळ : 00:" + millisUntilFinished / 1000);
                // Every tick keeps the resend button hidden and btn_OTP shown; onFinish swaps them
                // so a resend becomes possible.
                resendOtp.setVisibility(View.GONE);
                btn_OTP.setVisibility(View.VISIBLE);
            }
            public void onFinish() {
                resendOtp.setVisibility(View.VISIBLE);
                btn_OTP.setVisibility(View.GONE);
                txt_timer.setText("प्रतिक्षा वेळ : 00:00");

            }
        }.start();
    }

    /**
     * Validates the field in two stages: non-empty text that is not four characters gets the
     * invalid error, e.g. "12"; empty text passes that check and gets err_msg_password1 below;
     * "1234" starts OtpVerifyTask when online.
     */
    private void attemptLogin() {

        // Reset errors.
        inputOtp1.setError(null);
        cancel = false;

        // Store values at the time of the login attempt.
        verifyOtp = inputOtp1.getText().toString();

        // Check for a valid password, if the user entered one.
        if (!TextUtils.isEmpty(verifyOtp) && !isOtpValid(verifyOtp)) {
            inputOtp1.setError(getString(R.string.error_invalid_password));
            focusView = inputOtp1;
            cancel = true;
        }
        if (cancel) {
            // There was an error; don't attempt login and focus the first
            // form field with an error.
            focusView.requestFocus();

        } else {
            //login
            if (connectionDetector.isConnectedToInternet()) {
                verifyOtp = inputOtp1.getText().toString();
                if (verifyOtp.equals("")) {
                    inputOtp1.setError(getString(R.string.err_msg_password1));
                    focusView = inputOtp1;
                    cancel = true;
                } else {
                    new OtpVerifyTask().execute();
                }
            } else {
                connectionDetector.showToast();
            }

        }
    }

    /**
     * Only length counts; the characters themselves are not checked.
     */
    private boolean isOtpValid(String code) {
        return code.length() == 4;
    }

    // Resend OTP Task
    class sendOTP extends AsyncTask<String, String, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            prgDialog = new ProgressDialog(ActivityVerifyOtp.this);
            prgDialog.setMessage(getString(R.string.loading));
            prgDialog.setIndeterminate(false);
            prgDialog.setCancelable(false);
            prgDialog.show();
        }

        @Override
        public String doInBackground(String... args) {

            // doInBackground only queues the AQuery request and returns null; the result arrives
            // later in otpCallback. The type flag is "true" here, while the forgot-password path
            // in ActivityVerifyPassword sends "false" to the same gateway.
            String url = ConnectionUrl.SMS_GATEWAY;

            Map<String, Object> parms = new HashMap<String, Object>();
            parms.put("mobileNumber", mobileNumber);
            parms.put("type", "true");
            aQuery.ajax(url, parms, JSONObject.class, otpCallback);
            return null;
        }
    }

    // verify OTP Task
    class OtpVerifyTask extends AsyncTask<String, String, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            prgDialog = new ProgressDialog(ActivityVerifyOtp.this);
            prgDialog.setMessage(getString(R.string.loading));
            prgDialog.setIndeterminate(false);
            prgDialog.setCancelable(false);
            prgDialog.show();
        }

        @Override
        public String doInBackground(String... args) {

            // Sends the tag "userOtpVerify" with the code and stored mobile number; the answer is
            // handled in verifyOtpCallBack.
            String url = ConnectionUrl.LOGIN_URL;

            Map<String, Object> parms = new HashMap<String, Object>();
            parms.put("tag", "userOtpVerify");
            parms.put("otp", verifyOtp);
            parms.put("mobileNumber", mobileNumber);
            aQuery.ajax(url, parms, JSONObject.class, verifyOtpCallBack);

            return null;
        }
    }

    //Callback  Verify OTP
    AjaxCallback<JSONObject> verifyOtpCallBack = new AjaxCallback<JSONObject>() {
        @Override
        public void callback(String url, JSONObject object, AjaxStatus status) {
            Log.d(TAG, "Response --->" + object);
            super.callback(url, object, status);

            if (object != null) {
                try {
                    // Each array entry overwrites user_status, so with several entries the last
                    // one decides; parse errors are caught and logged, leaving user_status as it
                    // was.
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

            // Dismissed before the status check so the dialog closes on both success and failure.
            prgDialog.dismiss();
            if ("A".equals(user_status) || user_status =="A") {

                pref = getSharedPreferences("MyPref", MODE_PRIVATE);
                SharedPreferences.Editor editor = pref.edit();
                // Records that OTP verification passed under "VerifyOtp1" before leaving this
                // screen.
                editor.putString("VerifyOtp1", "true");
                editor.commit();

                startActivity(new Intent(ActivityVerifyOtp.this, ActivitySetPassword.class));
                overridePendingTransition(R.anim.enter, R.anim.exit);
                // Finishing removes this screen from the back stack, so Back from
                // ActivitySetPassword does not return here.
                finish();

            } else {
                // Any status other than "A", including a null or unparsable response, marks the
                // field with the error and stays on this screen.
                inputOtp1.setError(getString(R.string.err_msg_password1));
                focusView = inputOtp1;
                cancel = true;
            }
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        MyApplication.getInstance().
                trackScreenView("Verify OTP module");
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(broadcastReceiver);
        super.onDestroy();
    }


    /**
     * Only logs the response and status code and closes the progress dialog; the result is not
     * inspected.
     */
    AjaxCallback<JSONObject> otpCallback = new AjaxCallback<JSONObject>() {

        @Override
        public void callback(String url, JSONObject object, AjaxStatus status) {
            super.callback(url, object, status);
            Log.e(TAG, "Response " + object + "Status code :" + status.getCode());
            prgDialog.dismiss();

        }
    };

}
