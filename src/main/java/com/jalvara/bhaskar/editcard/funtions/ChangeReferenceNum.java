/*
 * Shows a dialog where the user enters a new reference number for a member and posts it to the
 * server. changeRefNumb builds the dialog. Each click copies the text into newRefNum and calls
 * changeRefNum, which sends the request. changeRefNumCallBack closes the dialog with a success
 * toast only when the reply reports success; otherwise it shows a failure toast and leaves the
 * dialog open.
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
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.jalvara.bhaskar.R;
import com.jalvara.bhaskar.utils.ConnectionDetector;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class ChangeReferenceNum
{

	private static final String TAG = "UpdateGasInfo";
	private Context context;

	//Connection Detector
	private ConnectionDetector connectionDetector;
	private SharedPreferences pref;
	private TextView text_member;
	private Button action_change;

	private EditText edit_refNum;

    private Dialog dialog;
	// Progress Dialog Object
	private ProgressDialog prgDialog;
	//aquery
	private AQuery aQuery;

	/**
	 * newRefNum is set by the click handler and read by changeRefNum; ref_num isn't read in this
	 * class.
	 */
	private String tenant_id="" ,
			sucess ="",ref_num = "",newRefNum ="";

	public ChangeReferenceNum(Context context) {
		this.context=context;

		connectionDetector = new ConnectionDetector(context);

		// AQuery
		aQuery = new AQuery(context);

		// prgDialog
		prgDialog = new ProgressDialog(context);
		prgDialog.setMessage(context.getString(R.string.loading));
		prgDialog.setIndeterminate(true);
		prgDialog.setCancelable(false);


	}

	/**
	 * tenant_id comes from "MyPref" on each call and may be null. The edit field starts empty,
	 * unlike the card number dialog.
	 */
	public void changeRefNumb(final String name, final String u_id, final String village_id, final String ration_card_no, final String edit_Cat) {

		this.pref=this.context.getSharedPreferences("MyPref", Context.MODE_PRIVATE);
		tenant_id = pref.getString("tenant_id", null);

		dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_change_ref);

		text_member = dialog.findViewById(R.id.text_member);
		action_change = dialog.findViewById(R.id.action_change);

		edit_refNum = dialog.findViewById(R.id.edit_refNum);

		text_member.setText(name);


		action_change.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// Whatever text is in the field, even an empty one, is sent.
				newRefNum = edit_refNum.getText().toString();

				changeRefNum(name ,u_id ,village_id ,ration_card_no ,edit_Cat);
			}
		});

		dialog.show();
	}


	/**
	 * The new number goes out both as ref_num and as edit_Msg; ration_card_no identifies the card.
	 */
	private void changeRefNum(String name, String u_id, String village_id, String ration_card_no, String edit_Cat)
	{
		prgDialog.show();
		HashMap<String, String> mParams = new HashMap<String, String>();
		mParams.put("tag", "changeRefNumber");
		mParams.put("user_id",u_id);
		mParams.put("village_id",village_id);
		mParams.put("ref_num",newRefNum);
		mParams.put("tenant_id",tenant_id);
		mParams.put("name",name);
		mParams.put("ration_card_no",ration_card_no);
		mParams.put("edit_cat", edit_Cat);
		mParams.put("edit_Msg", newRefNum);

		String url = ConnectionUrl.EDIT_URL_GENDER;
		aQuery.ajax(url, mParams, JSONObject.class, this.changeRefNumCallBack);

	}

	AjaxCallback<JSONObject> changeRefNumCallBack = new AjaxCallback<JSONObject>() {

		@Override
		public void callback(String url, JSONObject jsonObject, AjaxStatus status) {
			Log.d("changeRcNumber", "Response --->" + jsonObject);
			super.callback(url, jsonObject, status);
			{
				// Reset so an earlier "A" can't carry over. The last element of "changeRefNumber"
				// decides; a null reply or a parse error leaves it empty.
				sucess = "";
				if (jsonObject != null) {

					try {
						JSONArray categories = jsonObject.getJSONArray("changeRefNumber");
						for (int i = 0; i < categories.length(); i++) {
							JSONObject catObj = (JSONObject) categories.get(i);
							sucess = catObj.get("Success").toString();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				prgDialog.dismiss();
				// Only "A" counts as success, and only then is the dialog closed.
				if (sucess.equals("A") || sucess == "A") {
					dialog.dismiss();
					Toast.makeText(context, context.getString(R.string.sucessfull), Toast.LENGTH_SHORT).show();
				}
				else {
					Toast.makeText(context, context.getString(R.string.unsucessfull), Toast.LENGTH_SHORT).show();
				}
			}
		}
	};


}
