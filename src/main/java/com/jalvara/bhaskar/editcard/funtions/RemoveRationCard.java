/*
 * Asks the user to confirm removing a ration card and, once confirmed, sends the removal to the
 * server and mirrors it locally. confirmRemoveCard must run first: it builds the dialog, reads
 * tenant_id from preferences and stores the village and card number in fields. The remove button
 * calls removeCard, which posts the request asynchronously. removeCardCallBack then reads the
 * reply; on success it deletes the local record using those stored fields and finishes the hosting
 * Activity.
 */
package com.jalvara.bhaskar.editcard.funtions;

import com.jalvara.bhaskar.library.ConnectionUrl;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.jalvara.bhaskar.R;
import com.jalvara.bhaskar.dbconfig.DBControllerUserList;
import com.jalvara.bhaskar.utils.ConnectionDetector;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class RemoveRationCard {

	private static final String TAG = "RemoveRationCard";

	// UI elements.
	private TextView text_removeCard;
	private Button action_remove;
	private Button action_notRemove;

	private Context context;
	private String tenant_id = "";
	/**
	 * Set only from the reply's "Success" entries and compared with "A" in the callback.
	 */
	private String sucess = "";
	/**
	 * v_id and rc_num are kept here because the callback receives only the server reply, yet it
	 * needs them to delete the matching local record.
	 */
	private String v_id = "";
	private String rc_num = "";

	private Dialog dialog;

	// DBcontroller
	private DBControllerUserList controllerUsers;

	private SharedPreferences pref;

	// Connection detector class
	private ConnectionDetector connectionDetector;

	private AQuery aQuery;
	// Progress Dialog
	private ProgressDialog prgDialog;

	/**
	 * Builds the helpers once per instance. The progress dialog is indeterminate and not
	 * cancelable, so it blocks the screen until a callback dismisses it.
	 */
	public RemoveRationCard(Context context) {

		this.context = context;
		connectionDetector = new ConnectionDetector(context);

		aQuery = new AQuery(context);
		// DBcontroller.
		controllerUsers = new DBControllerUserList(context);

		// Instantiate Progress Dialog object
		prgDialog = new ProgressDialog(context);
		// Set Progress Dialog text
		prgDialog.setMessage(context.getString(R.string.loading));
		prgDialog.setIndeterminate(true);
		// Set Cancelable as False
		prgDialog.setCancelable(false);
	}

	public void confirmRemoveCard(final String name, final String u_id,
			final String village_id, final String ration_card_no,
			final String edit_Cat) {
		
		v_id = village_id;
		rc_num = ration_card_no;
		
		pref = context.getSharedPreferences("MyPref", Context.MODE_PRIVATE);
		// Yields null when no tenant_id has been stored; that value is then sent as the tenant_id
		// parameter.
		tenant_id = pref.getString("tenant_id", null);

		dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_remove_card);

		text_removeCard = dialog
				.findViewById(R.id.text_removeCard);
		action_remove = dialog.findViewById(R.id.action_remove);
		action_notRemove = dialog
				.findViewById(R.id.action_notRemove);

		// The prompt wraps the member name between two string resources.
		text_removeCard.setText(context.getString(R.string.msg_remove_rationCard1)+" "+name+" "+context.getString(R.string.msg_remove_rationCard2));
		
		action_remove.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

				// The confirm dialog stays open while the request runs; only a successful reply
				// closes it.
				removeCard(name, u_id, village_id, ration_card_no, edit_Cat);
			}
		});

		action_notRemove.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

				dialog.dismiss();

			}
		});

		dialog.show();
	}

	// Sends the ration card removal request to the server

	private void removeCard(String name, String u_id, String village_id,
			String ration_card_no, String edit_Cat) {// Post params to be sent
														// to the server

		prgDialog.show();
		HashMap<String, String> mParams = new HashMap<String, String>();
		mParams.put("tag", "removeRationCard");
		mParams.put("user_id", u_id);
		mParams.put("village_id", village_id);
		mParams.put("tenant_id", tenant_id);
		mParams.put("name", name);
		mParams.put("ration_card_no", ration_card_no);
		mParams.put("edit_cat", edit_Cat);
		// The member name is sent both as "name" and as the edit message.
		mParams.put("edit_Msg", name);

		String url = ConnectionUrl.EDIT_URL_NAME;

		// Returns immediately; the result arrives later in removeCardCallBack.
		aQuery.ajax(url, mParams, JSONObject.class, removeCardCallBack);
	}

	AjaxCallback<JSONObject> removeCardCallBack = new AjaxCallback<JSONObject>() {

		@Override
		public void callback(String url, JSONObject object, AjaxStatus status) {

			Log.d(TAG, "Response --->" + object);

			super.callback(url, object, status);

			if (object != null) {

				try {
					// Expects {"removeRationCard":[{"Success":...},...]}. With several entries the
					// last one wins. A missing key or a wrong type throws, is caught, and leaves
					// sucess unchanged.
					JSONArray categories = object.getJSONArray("removeRationCard"); // Getting JSON Array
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
			// Only "A" counts as success. For example, [{"Success":"A"}] deletes the local card
			// and closes the screen; any other value leaves both in place and shows the failure
			// toast.
			if (sucess.equals("A") || sucess == "A") {
				
				dialog.dismiss();
				// The local delete happens only after the server confirms, so the stored card
				// matches the server.
				controllerUsers.deleteCard(v_id, rc_num);
				
				((Activity) context).finish();
				
				// Shown after finish() with the same context, so the message still appears as the
				// screen closes.
				Toast.makeText(context, context.getString(R.string.sucessfull),
						Toast.LENGTH_SHORT).show();
			} else {

				Toast.makeText(context,
						context.getString(R.string.unsucessfull),
						Toast.LENGTH_SHORT).show();
			}
		}
	};

}
