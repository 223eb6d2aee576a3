/*
 * Lets the user edit a member's ration card number in a dialog and saves it on the server. The
 * local user list database is updated only after the server confirms. changeRcNumber fills the
 * dialog with the current number. The click handler records the old and new numbers in fields and
 * calls changeRcCard, which posts the change. updateRcCallBack checks the reply, and on success
 * renames the card in DBControllerUserList and closes the dialog.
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
import com.jalvara.bhaskar.dbconfig.DBControllerUserList;
import com.jalvara.bhaskar.utils.ConnectionDetector;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class ChangeRCNum
{

	private static final String TAG = "UpdateGasInfo";
	private Context context;

	//Connection Detector
	private ConnectionDetector connectionDetector;
	private SharedPreferences pref;
	private TextView text_RcNum, text_member ;
	private Button action_change;

	private EditText edit_rcNumber;

    private Dialog dialog;
	// Progress Dialog Object
	private ProgressDialog prgDialog;
	//aquery
	private AQuery aQuery;
	/**
	 * Local store of the user list; updateRCNum changes a stored card number from the old value to
	 * the new one.
	 */
	private DBControllerUserList dbController;

	/**
	 * newRc_num and oldRc_num are set in the click handler and read later by the request and its
	 * callback.
	 */
	private String tenant_id="" ,
			sucess ="",newRc_num ="",oldRc_num ="";

	public ChangeRCNum(Context context) {
		this.context=context;

		connectionDetector = new ConnectionDetector(context);

		// AQuery
		aQuery = new AQuery(context);
		dbController = new DBControllerUserList(context);


		// prgDialog
		prgDialog = new ProgressDialog(context);
		prgDialog.setMessage(context.getString(R.string.loading));
		prgDialog.setIndeterminate(true);
		prgDialog.setCancelable(false);


	}

	public void changeRcNumber(final String name, final String u_id, final String village_id, final String ration_card_no, final String edit_Cat) {

		this.pref=this.context.getSharedPreferences("MyPref", Context.MODE_PRIVATE);
		tenant_id = pref.getString("tenant_id", null);

		dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_change_rcnum);

		text_RcNum = dialog.findViewById(R.id.text_RcNum);
		text_member = dialog.findViewById(R.id.text_member);
		action_change = dialog.findViewById(R.id.action_change);
		edit_rcNumber = dialog.findViewById(R.id.edit_rcNumber);


        // The edit field starts with the current number, so pressing change without editing sends
        // the same number.
        text_RcNum.setText(context.getString(R.string.card_number)+" :- "+ration_card_no);
		text_member.setText(name);
		edit_rcNumber.setText(ration_card_no);


		action_change.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// The old number is saved beside the new one because the callback needs both to
				// update the local record.
				newRc_num = edit_rcNumber.getText().toString();
				oldRc_num = ration_card_no;

				changeRcCard(name ,u_id ,village_id ,ration_card_no ,edit_Cat);
			}
		});

		dialog.show();
	}


	/**
	 * The new number goes out as Rc_num and edit_Msg, while ration_card_no still carries the old
	 * number.
	 */
	private void changeRcCard(String name, String u_id, String village_id, String ration_card_no, String edit_Cat)
	{
		prgDialog.show();
		HashMap<String, String> mParams = new HashMap<String, String>();
		mParams.put("tag", "changeRcNumber");
		mParams.put("user_id",u_id);
		mParams.put("village_id",village_id);
		mParams.put("Rc_num",newRc_num);
		mParams.put("tenant_id",tenant_id);
		mParams.put("name",name);
		mParams.put("ration_card_no",ration_card_no);
		mParams.put("edit_cat", edit_Cat);
		mParams.put("edit_Msg", newRc_num);

		String url = ConnectionUrl.EDIT_URL_TYPE_5;
		aQuery.ajax(url, mParams, JSONObject.class, this.updateRcCallBack);

	}

	AjaxCallback<JSONObject> updateRcCallBack = new AjaxCallback<JSONObject>() {

		@Override
		public void callback(String url, JSONObject jsonObject, AjaxStatus status) {
			Log.d("changeRcNumber", "Response --->" + jsonObject);
			super.callback(url, jsonObject, status);
			{
				// Cleared first so a stale "A" doesn't count. The last element of "changeRcNumber"
				// decides; a null reply or a parse error leaves it empty.
				sucess = "";
				if (jsonObject != null) {

					try {
						JSONArray categories = jsonObject.getJSONArray("changeRcNumber");
						for (int i = 0; i < categories.length(); i++) {
							JSONObject catObj = (JSONObject) categories.get(i);
							sucess = catObj.get("Success").toString();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				prgDialog.dismiss();
				if (sucess.equals("A") || sucess == "A") {
					// The local row is renamed only after the server reports success, so a failed
					// request leaves the local data on the old number.
					dbController.updateRCNum(oldRc_num,newRc_num);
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
