/*
 * Lists receipt materials with quantity, per-unit rate and total, and lets the user edit a
 * quantity or delete a row while keeping the local receipt table, the server and the hosting
 * ReceiptDetailsActivity in step. Typing a quantity recomputes the row total as the user types.
 * Save writes quantity and total to the local table, posts an UpdateReceiptRecord request and
 * recalculates the activity total. Delete, only when a connection is reported, posts
 * DeleteReceiptRecord and, on an "A" reply, removes the row locally and from the list. Row values
 * reach the request builders and callbacks through shared instance fields set by the click
 * handlers, and the context must be a ReceiptDetailsActivity for the casts to hold.
 */
package com.jalvara.bhaskar.adapter;

import com.jalvara.bhaskar.library.ConnectionUrl;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.jalvara.bhaskar.R;
import com.jalvara.bhaskar.activity.ReceiptDetailsActivity;
import com.jalvara.bhaskar.dbconfig.DBControllerReceiptDetails;
import com.jalvara.bhaskar.utils.ConnectionDetector;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class AdapterReciptDialog extends BaseAdapter {

	// Declare Variables
	Context context;
	/**
	 * Rows keyed by "name", "quantity", "rate", "per_rate", "d_id", "u_id", "tenant_id",
	 * "village_Id", "card_type" and "m_id"; a successful delete removes entries from this same
	 * list.
	 */
	ArrayList<HashMap<String, String>> usersList;
	HashMap<String, String> queryValues;
	AQuery aQuery;
	private DBControllerReceiptDetails dbControllerReceiptDetails;
	private ArrayList<HashMap<String, String>> items;
	/**
	 * Created per request, shown as non-cancelable, and dismissed in the matching callback
	 * whatever the reply.
	 */
	private ProgressDialog prgDialog;
	private static LayoutInflater mInflater = null;
	public static final String TAG = "AdapterReciptDialog";
	private ConnectionDetector connectionDetector;
	private SharedPreferences pref;
	/**
	 * Values of the row being saved or deleted. The click handlers set them before calling
	 * updateMaterial or deleteRecord, which send them, and the callbacks read detailsId and
	 * sucess.
	 */
	private String tenant_id = "", userId = "",  
			detailsId = "",  quantity  = "", rate = "",sucess = "",
			 old_quantity = "", old_totalrate = "", m_id = "",
			 village_Id = "", card_type = "";
	/**
	 * Position of the row being deleted, read by the delete callback to drop that entry from
	 * usersList.
	 */
	private int pos;

	public AdapterReciptDialog(Context context,
			ArrayList<HashMap<String, String>> usersList) {
		this.context = context;
		this.usersList = usersList;
		items = usersList;
		connectionDetector = new ConnectionDetector(context);
		aQuery = new AQuery(context);
		dbControllerReceiptDetails = new DBControllerReceiptDetails(context);
		pref = context.getSharedPreferences("MyPref", Context.MODE_PRIVATE);
		// Starting tenant id from shared preferences; Save and Delete replace it with the row's
		// own "tenant_id" before any request.
		tenant_id = pref.getString("tenant_id", null);

	}

	@Override
	public int getCount() {
		return usersList.size();
	}

	@Override
	public HashMap<String, String> getItem(int position) {
		return usersList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return usersList.indexOf(getItem(position));
	}

	public class ViewHolder {
		TextView material_name, txt_totalRate, txt_number, 
				 txt_rate_kg;
		EditText edit_material;
		ImageView img_save,img_edit,img_delete;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		
		final ViewHolder holder = new ViewHolder();
		LayoutInflater mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		View view = null;
		// the first row uses its own layout
		if (position == 0) {

			view = mInflater.inflate(R.layout.custumadptdialog, parent, false);

		} else {
			view = mInflater.inflate(R.layout.dialog_receip_info01, parent, false);
		}
		// Both layouts must supply all these ids, since every view found here is used below
		// without a null check.
		holder.material_name = view.findViewById(R.id.txt_material);
		holder.edit_material = view.findViewById(R.id.edit_material);
		holder.txt_totalRate = view.findViewById(R.id.txt_totalRate);
		
		holder.img_delete = view.findViewById(R.id.img_delete);
		
		holder.txt_rate_kg = view.findViewById(R.id.edit_rate_kg);
		
		holder.img_edit = view.findViewById(R.id.img_edit);
		holder.img_save = view.findViewById(R.id.img_save);

		view.setTag(holder);
		holder.material_name.setText(usersList.get(position).get("name"));
		holder.edit_material.setText(usersList.get(position).get("quantity"));
		holder.txt_totalRate.setText(usersList.get(position).get("rate"));
		holder.txt_rate_kg.setText(usersList.get(position).get("per_rate"));

		String old = usersList.get(position).get("quantity");
		Log.d("Quan", old);
	
	
		// The position tags are set, but the listeners use the captured position and holder
		// instead.
		holder.img_edit.setTag(position);
		holder.img_edit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {

				// Swaps the edit icon for save and makes the quantity field editable with the
				// phone keypad, which also offers symbols such as "+" and "*".
				holder.img_edit.setVisibility(View.GONE);
				holder.img_save.setVisibility(View.VISIBLE);
				holder.edit_material.setEnabled(true);
				holder.edit_material.setFocusable(true);
				holder.edit_material.requestFocus();
				holder.edit_material.setInputType(InputType.TYPE_CLASS_PHONE);

			}
		});
		
		holder.img_save.setTag(position);
		holder.img_save.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {

				holder.img_edit.setVisibility(View.VISIBLE);
				holder.img_save.setVisibility(View.GONE);
				// The field is locked again before its value is read, so each edit ends with this
				// tap.
				holder.edit_material.setEnabled(false);
				
				detailsId = usersList.get(position).get("d_id");
				userId = usersList.get(position).get("u_id");
				tenant_id = usersList.get(position).get("tenant_id");
				village_Id = usersList.get(position).get("village_Id");
				card_type = usersList.get(position).get("card_type");
				old_quantity = usersList.get(position).get("quantity");
				old_totalrate = usersList.get(position).get("rate");
				m_id = usersList.get(position).get("m_id");
				// quantity comes from the field and rate from the total view, which the text
				// watcher keeps at quantity × per_rate.
				quantity = holder.edit_material.getText().toString();
				rate = holder.txt_totalRate.getText().toString();
				
				
				// Needs a total of at least two characters: "37.5" passes, while a one-digit total
				// such as "5", or the empty total left by a non-number quantity, skips the save
				// entirely.
				if(rate.length()>=2){
					holder.edit_material.setText(quantity);
					dbControllerReceiptDetails.updateMaterial( detailsId,
							rate, quantity);
					
				// The local table is updated first; the request is then sent and the activity
				// total recalculated without waiting for the reply.
				updateMaterial();
				((ReceiptDetailsActivity)context).setTotalAmount((Activity)context);
				}

			}
		});
		
		holder.edit_material.setTag(position);
		holder.edit_material.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence cs, int arg1, int arg2, int arg3) {
				
				quantity = holder.edit_material.getText().toString();
				// per_rate is read from the row map each time, so only the quantity changes the
				// total.
				String str_rate = usersList.get(position).get("per_rate");
				// Total = quantity × per_rate, e.g. "3" × "12.5" shows "37.5". An empty field leaves
				// the previous total in place; a quantity that is no number, such as "5+" from the
				// dial pad, clears it, so Save skips the row.
				if(quantity.length()>=1){
					try {
						float new_rate = Float.valueOf(quantity)
								* Float.valueOf(str_rate);

						holder.txt_totalRate.setText(String
								.valueOf(new_rate));
					} catch (NumberFormatException e) {
						holder.txt_totalRate.setText("");
					}
				}
				
			
			}
			
			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
				
			}
			
			@Override
			public void afterTextChanged(Editable arg0) {
				
			}
		});
		
		holder.img_delete.setTag(position);
		holder.img_delete.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// Offline taps do nothing: no request is sent and no message is shown.
				if (connectionDetector.isConnectedToInternet()) {
					
					detailsId = usersList.get(position).get("d_id");
					userId = usersList.get(position).get("u_id");
					tenant_id = usersList.get(position).get("tenant_id");
					village_Id = usersList.get(position).get("village_Id");
					card_type = usersList.get(position).get("card_type");
					old_quantity = usersList.get(position).get("quantity");
					old_totalrate = usersList.get(position).get("rate");
					m_id = usersList.get(position).get("m_id");
					
					// The local row and the list row are removed only when the reply reports
					// success.
					deleteRecord();
					
					// pos is set after the request starts; the callback reads it later to pick the
					// list row to remove.
					pos = position;
					
				}

			}
		});

		
		return view;

	}

	private void deleteRecord() {
		prgDialog = new ProgressDialog(context);
		prgDialog.setMessage(context.getString(R.string.del_record));
		prgDialog.setIndeterminate(false);
		prgDialog.setCancelable(false);
		prgDialog.show();

		// Posts to the same URL as updateMaterial; the "tag" parameter selects the action.
		String url = ConnectionUrl.MATERIAL_DETAILS;
		Map<String, Object> parms = new HashMap<String, Object>();
		
		parms.put("tag", "DeleteReceiptRecord");
		parms.put("userId", userId);
		parms.put("d_id", detailsId);
		parms.put("old_quantity",old_quantity);
		parms.put("old_totalrate", old_totalrate);
		parms.put("quantity", quantity);
		parms.put("card_type", card_type);
		parms.put("m_id", m_id);
		parms.put("tenant_id", tenant_id);
		parms.put("village_Id", village_Id);
		

		aQuery.ajax(url, parms, JSONObject.class, DeleteRecordCallBack);
	}
	

	/**
	 * Reads the "tblDeleteReceipt" array. sucess ends as the "Success" value of its last element,
	 * or stays "" when the reply is null, the array is empty or parsing fails before any element.
	 */
	AjaxCallback<JSONObject> DeleteRecordCallBack = new AjaxCallback<JSONObject>() {
		
		
		public void callback(String url, JSONObject object, AjaxStatus status) {

			Log.d(TAG, "Response --->" + object);
			super.callback(url, object, status);
			// Reset so that a success from an earlier request does not carry into this one.
			sucess = "";
			
			if (object != null) {

				try {
					JSONArray categories = object.getJSONArray("tblDeleteReceipt");

					for (int i = 0; i < categories.length(); i++) {

						JSONObject catObj = (JSONObject) categories.get(i);

						// queryValues is overwritten for each element, so only the last one
						// survives.
						queryValues = new HashMap<String, String>();
						queryValues.put("Success", catObj.get("Success")
								.toString());
						
						sucess = catObj.get("Success").toString();

					}

				} catch (Exception e) {
					e.printStackTrace();
				}

			}
			// Dismissed before the outcome check, so the dialog also closes on failure.
			prgDialog.dismiss();

			// "A" marks success. The row at pos is removed here and from the local table, the list
			// refreshed and the activity total recalculated.
			if (sucess.equals("A") || sucess == "A") {
				dbControllerReceiptDetails.delete(detailsId);
				usersList.remove(pos);
				notifyDataSetChanged();
				((ReceiptDetailsActivity)context).setTotalAmount((Activity)context);
				Toast.makeText(context, context.getString(R.string.record_delete),
						Toast.LENGTH_SHORT).show();
			} 

		}
	};
	
	private void updateMaterial() {
		// Builds the update request from the fields the Save handler has just set; calling it
		// before they are set would send the previous row's values or empty strings.
		prgDialog = new ProgressDialog(context);
		prgDialog.setMessage(context.getString(R.string.buy_material));
		prgDialog.setIndeterminate(false);
		prgDialog.setCancelable(false);
		prgDialog.show();

		String url = ConnectionUrl.MATERIAL_DETAILS;
		Map<String, Object> parms = new HashMap<String, Object>();
		
		parms.put("tag", "UpdateReceiptRecord");
		parms.put("userId", userId);
		parms.put("d_id", detailsId);
		parms.put("old_quantity",old_quantity);
		parms.put("old_totalrate", old_totalrate);
		parms.put("quantity", quantity);
		parms.put("rate", rate);
		parms.put("card_type", card_type);
		parms.put("m_id", m_id);
		parms.put("tenant_id", tenant_id);
		parms.put("village_Id", village_Id);
		parms.put("rate", rate);


		aQuery.ajax(url, parms, JSONObject.class, UpdateRecordCallBack);
	}
	

/**
 * Handles the reply as the delete callback does, but from "tblUpdateReceipt". On "A" it shows a
 * toast and has the activity reload through setData, with no change to usersList here.
 */
AjaxCallback<JSONObject> UpdateRecordCallBack = new AjaxCallback<JSONObject>() {
		
		
		public void callback(String url, JSONObject object, AjaxStatus status) {

			super.callback(url, object, status);
			// Reset for each reply, as in the delete callback.
			sucess = "";
			
			if (object != null) {

				try {
					JSONArray categories = object.getJSONArray("tblUpdateReceipt");

					for (int i = 0; i < categories.length(); i++) {

						JSONObject catObj = (JSONObject) categories.get(i);

						queryValues = new HashMap<String, String>();
						queryValues.put("Success", catObj.get("Success")
								.toString());
						
						sucess = catObj.get("Success").toString();

					}

				} catch (Exception e) {
					e.printStackTrace();
				}

			}
			prgDialog.dismiss();

			if (sucess.equals("A") || sucess == "A") {
				Toast.makeText(context, context.getString(R.string.record_update),
						Toast.LENGTH_SHORT).show();
				
				((ReceiptDetailsActivity)context).setData((Activity)context);
				
			} 

		}
	};

}
