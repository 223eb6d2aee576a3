/*
 * Feedback form that posts the typed message through AQuery and reports the outcome in a toast. A
 * click first checks connectivity, then the minimum length, and only then calls sendFeedBack.
 * sendFeedBack shows a blocking progress dialog, and feedbackCallback runs when the request
 * completes: it clears the field on success and always dismisses the dialog.
 */
package com.jalvara.bhaskar.activity;

import com.jalvara.bhaskar.library.ConnectionUrl;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.jalvara.bhaskar.R;
import com.jalvara.bhaskar.utils.ConnectionDetector;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ActivityFeedBack extends AppCompatActivity {
    private Activity activity;
    private EditText edit_Feedback;
    /**
     * Text captured at the last click; it must be set before sendFeedBack reads it.
     */
    private String str_feedback = "";
    private Button btn_submit;

    private ConnectionDetector connectionDetector;
    private ProgressDialog prgDialog;
    private SharedPreferences pref;
    /**
     * Read from MyPref with a null default, so a missing entry is sent as null.
     */
    private String tenant_id = "";

    private AQuery aQuery;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        activity = this;
        aQuery = new AQuery(this);
        connectionDetector = new ConnectionDetector(this);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        pref = activity.getSharedPreferences("MyPref", MODE_PRIVATE);
        tenant_id = pref.getString("tenant_id", null);

        edit_Feedback = findViewById(R.id.feedback_edit);
        btn_submit = findViewById(R.id.button);

        prgDialog = new ProgressDialog(activity);
        // Set Progress Dialog Text
        prgDialog.setMessage(getString(R.string.dialog_feedback));
        prgDialog.setIndeterminate(false);
        // Set Cancelable as False
        prgDialog.setCancelable(false);

        btn_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (connectionDetector.isConnectedToInternet()) {
                    str_feedback = edit_Feedback.getText().toString();
                    // Messages under 10 characters are rejected: "too short" (9 characters) shows
                    // a toast, while "too short!" (10) is sent.
                    if (str_feedback.length() >= 10) {
                        sendFeedBack();
                    } else {
                        Toast.makeText(activity, getString(R.string.msg_noFeefback), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    connectionDetector.showToast();

                }
            }
        });
    }

    private void sendFeedBack() {
        prgDialog.show();

        String URL = ConnectionUrl.SEND_FEEDBACK;

        Map<String, Object> parms = new HashMap<String, Object>();
        parms.put("tag", "feedBack");
        parms.put("tenant_id", tenant_id);
        // Sent exactly as typed, including any surrounding spaces.
        parms.put("message", str_feedback);

        aQuery.ajax(URL, parms, JSONObject.class, feedbackCallback);
    }

    AjaxCallback<JSONObject> feedbackCallback = new AjaxCallback<JSONObject>() {
        @Override
        public void callback(String url, JSONObject object, AjaxStatus status) {
            super.callback(url, object, status);
            Log.e("FeedBack", "Response " + object + "Status code :" + status.getCode());
            try {
                // Any non-null JSON body counts as success, and its contents are not inspected. A
                // null body shows the same message as a too-short entry.
                if (object != null) {
                    edit_Feedback.setText("");
                    Toast.makeText(activity, getString(R.string.feedback_sent), Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(activity, getString(R.string.msg_noFeefback), Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Sits outside the try, so the dialog closes even if showing a toast throws.
            prgDialog.dismiss();
        }
    };

    /**
     * Up finishes the screen and returns true; any other item goes to the default handler.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean val = false;

        switch (item.getItemId()) {

            case android.R.id.home:
                activity.finish();
                val = true;
                break;

            default:
                val = super.onOptionsItemSelected(item);
                break;
        }

        return val;
    }
}
