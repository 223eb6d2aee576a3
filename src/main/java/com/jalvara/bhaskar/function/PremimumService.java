/*
 * Activates a premium plan by form number. PremiumActivate shows a dialog, and a submitted number
 * of at least four characters is sent with the stored tenant id through verifyFormNumber when the
 * device is online. The dialog closes whatever the outcome of the submit. The callback copies the
 * server reply into fields and calls checkStatus. On status "A", checkStatus saves the end date
 * and roll and opens MainActivity; otherwise it shows an alert. The context must be an Activity,
 * because a successful activation casts it to finish it.
 */
package com.jalvara.bhaskar.function;

import com.jalvara.bhaskar.library.ConnectionUrl;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.jalvara.bhaskar.R;
import com.jalvara.bhaskar.activity.MainActivity;
import com.jalvara.bhaskar.utils.ConnectionDetector;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class PremimumService {
	private static final String TAG = "VendorActive";
	private SharedPreferences pref; 
	private EditText secreteKey1;
	// Connection detector
	private ConnectionDetector connectionDetector;
	private Context context;
	private Dialog dialog12, dialog13;
 	private String form_no = "", tenant_id = "", str_status = "", plan_id = "",
 			endDate="", str_roll="";
	 /**
	  * Defaults to 2 and is replaced by the server's roll only on a successful activation.
	  */
	 int roll = 2;
 	// Progress Dialog
 	private ProgressDialog prgDialog;
 	private AQuery aQuery;

	public PremimumService(Context context) {
		this.context = context;
		connectionDetector = new ConnectionDetector(context);
		aQuery = new AQuery(context);
		// Created once per instance, shown for each request and dismissed by the callback.
		prgDialog = new ProgressDialog(context);
		// Set Progress Dialog Text
		prgDialog.setMessage(context.getString(R.string.dia_verify_premium));
		prgDialog.setIndeterminate(true);
		// Set Cancelable as False
		prgDialog.setCancelable(false);

	}

	public void PremiumActivate() {
		
		pref = context.getSharedPreferences("MyPref",Context.MODE_PRIVATE);
		tenant_id = pref.getString("tenant_id", null);

		dialog12 = new Dialog(context);
		dialog12.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog12.setContentView(R.layout.dialog_premium);

		secreteKey1 = (EditText) dialog12.findViewById(R.id.secreteKey);
		// This value is read before the user types, so it is empty here. The click listener reads
		// the field again.
		form_no = secreteKey1.getText().toString();

		TextView submit_key = (TextView) dialog12
				.findViewById(R.id.btn_submit_key);
		submit_key.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				form_no = secreteKey1.getText().toString();
				// Example: "123" is rejected with a toast, while "1234" is sent if the device is
				// online.
				if (form_no.length() >= 4) {
					if (connectionDetector.isConnectedToInternet()) {
						verifyFormNumber(tenant_id, form_no);
					} else {
						Toast.makeText(
								context,
								context.getString(R.string.internet_disable),
								Toast.LENGTH_LONG).show();
					}
				} else {
					Toast.makeText(context,
							context.getString(R.string.formnum_invalid),
							Toast.LENGTH_LONG).show();
				}
				dialog12.dismiss();
			}
		});
		dialog12.show();

	}

	private void verifyFormNumber(String tenant_id, String form_no) {
		prgDialog.show();
		Map<String, Object> parms = new HashMap<String, Object>();
		parms.put("tag", "activatePremium");
		parms.put("tenant_id", tenant_id);
		parms.put("form_no", form_no);

		aQuery.ajax(ConnectionUrl.ACTIVATE_PREMIUM, parms, JSONObject.class,
				getInsertCallBack12);

	}

	// Reads the premium activation result and checks the returned status
	AjaxCallback<JSONObject> getInsertCallBack12 = new AjaxCallback<JSONObject>() {
		@Override
		public void callback(String url, JSONObject object, AjaxStatus status) {
			super.callback(url, object, status);
			if (object != null) {
				try {
					// Each entry overwrites the same fields, so only the last one counts. A null
					// or malformed reply leaves the fields at their earlier values, and
					// checkStatus then judges those.
					JSONArray categories = object.getJSONArray("tbluser");
					for (int i = 0; i < categories.length(); i++) {
						JSONObject catObj = (JSONObject) categories.get(i);
						str_status = catObj.get("status").toString();
						plan_id = catObj.get("plan_id").toString();
						str_roll = catObj.get("roll").toString();
						endDate = catObj.get("end_date").toString();
					}
					
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
			// checkStatus runs even when the response was null. If there was no earlier reply, the
			// empty status leads to the not-user alert.
			prgDialog.dismiss();
			checkStatus();

		}

	};

	private void checkStatus() {
		// Status A activates premium, B means a wrong form number, anything else an unknown user
				if ((str_status.equals("A")) || (str_status == "A")) {
					// roll must be numeric. Otherwise Integer.parseInt throws
					// NumberFormatException before anything is stored.
					roll = Integer.parseInt(str_roll);
					pref = context.getSharedPreferences("MyPref",Context.MODE_PRIVATE);
					SharedPreferences.Editor ed = pref.edit();
					ed.putString("endDate", endDate);
					ed.putInt("roll", roll);
					ed.commit();
					 // Finishing the current Activity after starting MainActivity takes it off the
					 // back stack.
					 context.startActivity(new Intent(context,MainActivity.class));
					 ((Activity) context).finish();
					
				} else if ((str_status.equals("B")) || (str_status == "B")) {
					showAlert(context.getString(R.string.alert_wrong_form));
				} else {
					  showAlert(context.getString(R.string.alert_not_user));
				}
	}
	/**
	 * Builds a new alert dialog on each call and closes it when the button is tapped.
	 */
	private void showAlert(String message) {
		dialog13 = new Dialog(context);
		dialog13.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog13.setContentView(R.layout.dialog_alert);
		
		TextView txt_description = (TextView) dialog13.findViewById(R.id.textView1);
		txt_description.setText(message);
		
		TextView submit_key = (TextView) dialog13.findViewById(R.id.btn_submit_key);
		submit_key.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog13.dismiss();
			}
		});
		dialog13.show();

	}
}
