/*
 * Edits whether a ration-card member has a gas connection. updateGas builds the dialog and
 * immediately calls getGasStatus. That call fetches the stored flag, and gasStatusCallBack
 * preselects the Yes or No radio from it. Pressing the change button sets gasStatus to "1" or "0"
 * and editMsg to the typed text plus a fixed suffix, then calls updateGasStatus. That method posts
 * those fields, and updateGasCallBack reports the outcome. Both requests go to the same URL and
 * differ only in their "tag" parameter.
 */
package com.jalvara.bhaskar.editcard.funtions;

import com.jalvara.bhaskar.library.ConnectionUrl;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.jalvara.bhaskar.R;
import com.jalvara.bhaskar.utils.ConnectionDetector;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class UpdateGasInfo {

	private static final String TAG = "UpdateGasInfo";

	// UI elements.
	private EditText edit_gasDetails;
	private Button action_changeGas;
	private RadioGroup rationType;
	private RadioButton radioGasYes;
	private RadioButton radioGasNo;
	private TextView txt_dialofTital;
	private TextView text_member;

	private Context context;
	private String form_no = "";
	private String tenant_id = "";
	/**
	 * Flag read from the server by gasStatusCallBack; it only drives which radio starts checked.
	 */
	private String gas_status = "";
	/**
	 * Flag chosen in the dialog and sent by updateGasStatus, as "1" for Yes and "0" otherwise.
	 */
	private String gasStatus = "";
	/**
	 * Rebuilt from the text field on every button press, so earlier suffixes never pile up.
	 */
	private String editMsg = "";
	private String sucess = "";

	private Dialog dialog;

	private SharedPreferences pref;

	// Connection detector class
	private ConnectionDetector connectionDetector;

	private AQuery aQuery;
	// Progress Dialog
	private ProgressDialog prgDialog;

	/**
	 * The progress dialog is shared by the fetch and the update, and is not cancelable while
	 * either runs.
	 */
	public UpdateGasInfo(Context context) {

		this.context = context;
		connectionDetector = new ConnectionDetector(context);

		aQuery = new AQuery(context);

		// Instantiate Progress Dialog object
		prgDialog = new ProgressDialog(context);
		// Set Progress Dialog text
		prgDialog.setMessage(context.getString(R.string.loading));
		prgDialog.setIndeterminate(true);
		// Set Cancelable as False
		prgDialog.setCancelable(false);
	}

	public void updateGas(final String name, final String u_id,
			final String village_id, final String ration_card_no,
			final String edit_Cat) {

		pref = context.getSharedPreferences("MyPref", Context.MODE_PRIVATE);
		// Yields null when no tenant_id has been stored; that value is then sent with the update.
		tenant_id = pref.getString("tenant_id", null);

		dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_edit_gas);

		rationType = dialog.findViewById(R.id.radiotype);
		radioGasYes = dialog.findViewById(R.id.radioGasYes);
		radioGasNo = dialog.findViewById(R.id.radioGasNo);
		txt_dialofTital = dialog
				.findViewById(R.id.txt_dialofTital);
		text_member = dialog.findViewById(R.id.text_member);
		action_changeGas = dialog.findViewById(R.id.action_changeGas);
		edit_gasDetails = dialog.findViewById(R.id.edit_gasDetails);
		
		txt_dialofTital.setText(edit_Cat);
		text_member.setText(name);
		
		// Starts before the dialog is shown. The radio preselection arrives asynchronously, after
		// the progress dialog covers the screen.
		getGasStatus(village_id, u_id);

		action_changeGas.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

				// For example, typing "x" with Yes checked sends gasStatus "1" and editMsg "x"
				// followed by the Yes suffix.
				editMsg = edit_gasDetails.getText().toString();
				// Any state other than Yes checked, including neither button checked, is sent as
				// "0".
				if (radioGasYes.isChecked()) {

					gasStatus = "1";
					editMsg += " गस आहे.";
				} else {

					gasStatus = "0";
					editMsg += " गस नाही.";
				}

				// The dialog stays open while the update runs; it closes only on a successful
				// reply.
				updateGasStatus(name, u_id, village_id, ration_card_no, edit_Cat);
			}
		});

		dialog.show();
	}

	// Sends the new gas status to the server

	private void updateGasStatus(String name, String u_id, String village_id,
			String ration_card_no, String edit_Cat) {// Post params to be sent
													// to the server

		prgDialog.show();
		HashMap<String, String> mParams = new HashMap<String, String>();
		mParams.put("tag", "updateGasStatus");
		mParams.put("user_id", u_id);
		mParams.put("village_id", village_id);
		mParams.put("gasStatus", gasStatus);
		mParams.put("tenant_id", tenant_id);
		mParams.put("name", name);
		mParams.put("ration_card_no", ration_card_no);
		mParams.put("edit_cat", edit_Cat);
		// The user's free text and the chosen status travel together, so the server receives both
		// the flag and the explanation.
		mParams.put("edit_Msg", editMsg);

		String url = ConnectionUrl.EDIT_URL_TYPE_5;

		aQuery.ajax(url, mParams, JSONObject.class, updateGasCallBack);
	}

	AjaxCallback<JSONObject> updateGasCallBack = new AjaxCallback<JSONObject>() {

		@Override
		public void callback(String url, JSONObject object, AjaxStatus status) {

			Log.d("AdharCard", "Response --->" + object);

			super.callback(url, object, status);
			// Cleared first, so a success from an earlier update cannot count for this reply.
			sucess = "";

			if (object != null) {

				try {
					// Expects {"updateGasStatus":[{"Success":...},...]}; with several entries the
					// last one wins.
					JSONArray categories = object
							.getJSONArray("updateGasStatus"); // Getting
																	// JSON
																	// Array
					for (int i = 0; i < categories.length(); i++) {
						JSONObject catObj = (JSONObject) categories.get(i);
						sucess = catObj.get("Success").toString();

					}

				}

				catch (Exception e) {
					e.printStackTrace();
				}

			}

			// Hide Progress Dialog
			prgDialog.dismiss();
			// Only "A" counts as success. Any other value, or a failed parse, keeps the dialog
			// open so the user can try again.
			if (sucess.equals("A") || sucess == "A") {

				dialog.dismiss();

				Toast.makeText(context,
						context.getString(R.string.msg_UpdateGasInfo),
						Toast.LENGTH_SHORT).show();
			} else {

				Toast.makeText(context,
						context.getString(R.string.msg_notUpdateGas),
						Toast.LENGTH_SHORT).show();
			}
		}
	};

	// Loads the current gas status of the member from the server

	private void getGasStatus(String village_id,String u_id) {

		prgDialog.show();
		// The member key here is "u_id", while the update sends "user_id".
		Map<String, Object> parms = new HashMap<String, Object>();
		parms.put("tag", "getGasStatus");
		parms.put("village_id", village_id);
		parms.put("u_id", u_id);

		String url = ConnectionUrl.EDIT_URL_TYPE_5;
		aQuery.ajax(url, parms, JSONObject.class, gasStatusCallBack);
	}

	AjaxCallback<JSONObject> gasStatusCallBack = new AjaxCallback<JSONObject>() {

		@Override
		public void callback(String url, JSONObject object, AjaxStatus status) {

			super.callback(url, object, status);

			if (object != null) {

				try {
					// Expects {"getGasStatus":[{"gas_status":...},...]}; with several entries the
					// last one wins. On a parse error, gas_status keeps its earlier value.
					JSONArray categories = object
							.getJSONArray("getGasStatus"); // Getting JSON Array
					for (int i = 0; i < categories.length(); i++) {
						JSONObject catObj = (JSONObject) categories.get(i);
						gas_status = catObj.get("gas_status").toString();

					}

				}

				catch (Exception e) {
					e.printStackTrace();
				}

			}

			// Hide Progress Dialog
			prgDialog.dismiss();

			// "1" checks Yes. Anything else, including the initial empty value, checks No.
			if (gas_status.equals("1")) {

				radioGasYes.setChecked(true);

			} else {

				radioGasNo.setChecked(true);

			}
		}
	};

}
