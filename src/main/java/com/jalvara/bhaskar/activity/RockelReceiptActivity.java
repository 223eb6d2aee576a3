/*
 * Shows one locally stored DBControllerRockel record for a card (per-unit rate, quantity, total)
 * and lets the user change its quantity or delete it on a server. Edit swaps the quantity label
 * for an input; each keystroke recomputes total = quantity × per_rate into new_rate. Save sends
 * the old and new values to MATERIAL_DETAILS with tag UpdateRationRecord, and a "Success" of "A"
 * makes the new values the current ones. Delete sends deleteRockelDetails and closes the screen on
 * success. Both server calls check connectivity first and share prgDialog, which their callbacks
 * dismiss.
 */
package com.jalvara.bhaskar.activity;

import com.jalvara.bhaskar.library.ConnectionUrl;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.jalvara.bhaskar.R;
import com.jalvara.bhaskar.dbconfig.DBControllerRockel;
import com.jalvara.bhaskar.dbconfig.DBControllerUserList;
import com.jalvara.bhaskar.utils.ConnectionDetector;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class RockelReceiptActivity extends AppCompatActivity {

    private String TAG="RockelReceiptActivity";
    private TextView txt_rcnumber,txt_cardHolder,txt_rate,txt_totalRate,txt_quantity,txt_receipt_no;
    private SharedPreferences pref;
    private String tenant_id="";
    private String cardNumber="";
    private String DateMonth="";
    private String village_id="";
    private String u_id="";
    private String cardHolder="";
    private String d_id="";
    private String rate="";
    private String m_id="";
    private String quantity="";
    private String per_rate="";
    private String new_quantity="";
    private String sucess="";
    private String recipt_no="";

    private EditText  edit_quantity;
    private Button btn_edit,btn_save,btn_exit,btn_delete;
    private AQuery aQuery;
    private ProgressDialog prgDialog;
    /**
     * Set by the text watcher from the typed quantity; updateMaterial sends it as the new total,
     * and a successful update copies it into rate.
     */
    float new_rate=0;
    /**
     * Kept so the anonymous listeners and callbacks can reach this activity as a Context for
     * toasts, dialogs and finish().
     */
    private Activity activity;

    private ConnectionDetector connectionDetector;
    private DBControllerUserList dbControllerUserList;
    HashMap<String,String> queryValues,ch_name=new HashMap<String, String>(),detail=new HashMap<String, String>();
    private DBControllerRockel dbControllerRockel;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_receipt_rockel);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        activity=this;
        aQuery=new AQuery(this);
        connectionDetector=new ConnectionDetector(this);
        dbControllerRockel=new DBControllerRockel(this);
        dbControllerUserList=new DBControllerUserList(this);

        txt_rcnumber = findViewById(R.id.txt_rcnumber);
        txt_cardHolder = findViewById(R.id.txt_cardHolder);
        txt_rate = findViewById(R.id.txt_rate);
        txt_totalRate = findViewById(R.id.txt_totalRate);

        edit_quantity = findViewById(R.id.edit_rate);
        btn_edit = findViewById(R.id.btn_edit);
        btn_save = findViewById(R.id.btn_save);
        btn_exit = findViewById(R.id.btn_exit);
        txt_quantity= findViewById(R.id.txt_quantity);
        txt_receipt_no= findViewById(R.id.txt_receipt_no);
        btn_delete= findViewById(R.id.btn_delete);

        pref = getSharedPreferences("MyPref", MODE_PRIVATE);
        tenant_id = pref.getString("tenant_id", null);

        // Absent keys make getString return null, replacing the "" defaults.
        Bundle mBundle = getIntent().getExtras();
        if (mBundle != null) {
            cardNumber =mBundle.getString("cardNumber");
            DateMonth=mBundle.getString("DateMonth");
            village_id=mBundle.getString("village_Id");
            u_id=mBundle.getString("u_id");
            recipt_no=mBundle.getString("recipt_no");
        }

        try {
            txt_rcnumber.setText(getString(R.string.card_number)+" - "+cardNumber);
            ch_name=dbControllerUserList.getCardHolder(cardNumber,village_id);
            cardHolder = ch_name.get("marathi_name");
            txt_cardHolder.setText(cardHolder);
        } catch (Exception e) {
            e.printStackTrace();
        }

        txt_receipt_no.setText(getString(R.string.str_receipt_no)+recipt_no);

        // u_id from the intent is overwritten by the stored record's u_id, which is the value
        // later sent as userId; any missing key or read failure is logged and leaves the labels
        // unfilled.
        try {
            detail=dbControllerRockel.getRockelDetails();
            d_id=detail.get("d_id");
            u_id=detail.get("u_id");
            m_id=detail.get("m_id");
            rate=detail.get("rate");
            quantity=detail.get("quantity");
            per_rate=detail.get("per_rate");

            txt_rate.setText(per_rate);
            txt_totalRate.setText(getString(R.string.str_totlaAmount)+" - "+rate);
            txt_quantity.setText(quantity);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Switches to edit mode: the input replaces the quantity label and starts with the current
        // quantity.
        btn_edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                btn_save.setVisibility(View.VISIBLE);
                btn_edit.setVisibility(View.INVISIBLE);
                txt_quantity.setVisibility(View.INVISIBLE);
                edit_quantity.setVisibility(View.VISIBLE);
                edit_quantity.setText(quantity);
            }
        });

        // Connectivity is checked before the empty-input check, so offline users see the
        // connection toast even with an empty field.
        btn_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new_quantity=edit_quantity.getText().toString();
                if(connectionDetector.isConnectedToInternet()){
                    if (new_quantity.length() >= 1) {
                        // The screen returns to view mode and shows the new quantity before the
                        // server answers; a failed update does not restore the old value.
                        btn_save.setVisibility(View.INVISIBLE);
                        btn_edit.setVisibility(View.VISIBLE);
                        txt_quantity.setVisibility(View.VISIBLE);
                        edit_quantity.setVisibility(View.INVISIBLE);
                        txt_quantity.setText(new_quantity);
                        updateMaterial();
                    }else{
                        Toast.makeText(activity,getString(R.string.msg_rockel_quantity),Toast.LENGTH_SHORT).show();
                    }
                }else{
                    connectionDetector.showToast();
                }



            }
        });
        // Deletion needs no confirmation; the progress dialog appears at once.
        btn_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(connectionDetector.isConnectedToInternet()){
                    deleteMaterial();
                }else{
                    connectionDetector.showToast();
                }
            }
        });

        // Only onTextChanged does any work; the total label tracks every edit without waiting for
        // save.
        edit_quantity.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                new_quantity = edit_quantity.getText().toString();

                // A lone "." is rejected with a toast because Float.valueOf(".") throws
                // NumberFormatException.
                if (new_quantity.equalsIgnoreCase(".")) {
                    Toast.makeText(activity, getString(R.string.msg_invalid_weight), Toast.LENGTH_SHORT).show();
                } else {
                    // Example: quantity "2.5" with per_rate "15" gives new_rate 37.5, shown as "…
                    // - 37.5"; an empty field leaves the last total and new_rate unchanged.
                    if (new_quantity.length() >= 1) {
                        new_rate = Float.valueOf(new_quantity) * Float.valueOf(per_rate);

                        txt_totalRate.setText(getString(R.string.str_totlaAmount)+" - " + String.valueOf(new_rate));
                        txt_quantity.setText(new_quantity);

                    }
                }

            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
    }

    /**
     * Sends the stored quantity and rate as the old values next to the typed quantity and computed
     * total, with card_type "0" and m_id "1" as fixed values rather than the m_id field.
     */
    private void updateMaterial() {
        // Show Progress Dialog
        prgDialog =new ProgressDialog(activity);
        prgDialog.setMessage(activity.getString(R.string.loading_info));
        prgDialog.setIndeterminate(false);
        prgDialog.setCancelable(false);
        // The dialog cannot be cancelled, so the screen stays blocked until the callback dismisses
        // it.
        prgDialog.show();

        String url = ConnectionUrl.MATERIAL_DETAILS;

        Map<String, Object> parms = new HashMap<String, Object>();
        parms.put("tag","UpdateRationRecord");
        parms.put("userId",u_id);
        parms.put("d_id",d_id);
        parms.put("old_quantity",quantity);
        parms.put("old_totalrate",rate);
        parms.put("quantity",new_quantity);
        parms.put("rate",String.valueOf(new_rate));
        parms.put("card_type","0");
        parms.put("m_id","1");
        parms.put("tenant_id",tenant_id);
        parms.put("village_Id",village_id);

        aQuery.ajax(url, parms, JSONObject.class, UpdateRecordCallBack);
    }
    /**
     * Sends the stored quantity as old_quantity with the same fixed card_type and m_id as the
     * update request.
     */
    private void deleteMaterial() {
        prgDialog =new ProgressDialog(activity);
        prgDialog.setMessage(activity.getString(R.string.del_record));
        prgDialog.setIndeterminate(false);
        prgDialog.setCancelable(false);
        prgDialog.show();

        String url = ConnectionUrl.MATERIAL_DETAILS;

        Map<String, Object> parms = new HashMap<String, Object>();
        parms.put("tag","deleteRockelDetails");
        parms.put("userId",u_id);
        parms.put("d_id",d_id);
        parms.put("old_quantity",quantity);
        parms.put("card_type","0");
        parms.put("m_id","1");
        parms.put("tenant_id",tenant_id);
        parms.put("village_Id",village_id);

        aQuery.ajax(url, parms, JSONObject.class, deleteRecordCallBack);
    }
    /**
     * sucess is reset first so an earlier answer cannot count; with several rows in
     * "tblUpdateReceipt", the last row's "Success" value decides.
     */
    AjaxCallback<JSONObject> UpdateRecordCallBack = new AjaxCallback<JSONObject>() {
        @Override
        public void callback(String url, JSONObject jsonObject, AjaxStatus status) {
            super.callback(url, jsonObject, status);
            sucess = "";
            if (jsonObject != null) {
                try {
                    JSONArray categories = jsonObject.getJSONArray("tblUpdateReceipt");
                    for (int x = 0; x < categories.length(); x++) {
                        JSONObject catObj = (JSONObject) categories.get(x);
                        queryValues=new HashMap<String, String>();
                        queryValues.put("Success", catObj.get("Success").toString());
                        sucess = catObj.get("Success").toString();

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // The dialog is dismissed on every path, including a null response or a parse error.
            prgDialog.dismiss();
            // Only "A" counts as success; on success quantity and rate take the new values, so the
            // next update reports them as the old ones, and on any other value no message is
            // shown.
            if(sucess.equals("A") || sucess=="A"){
                quantity = new_quantity;
                rate = String.valueOf(new_rate);
                Toast.makeText(activity,activity.getString(R.string.record_update),Toast.LENGTH_SHORT).show();
            }

        }
    };
    /**
     * Reads "Success" from "tblDeleteReceipt" the same way as the update callback, last row
     * deciding.
     */
    AjaxCallback<JSONObject> deleteRecordCallBack = new AjaxCallback<JSONObject>() {
        @Override
        public void callback(String url, JSONObject jsonObject, AjaxStatus status) {
            super.callback(url, jsonObject, status);
            sucess = "";
            if (jsonObject != null) {
                try {
                    JSONArray categories = jsonObject.getJSONArray("tblDeleteReceipt");
                    for (int x = 0; x < categories.length(); x++) {
                        JSONObject catObj = (JSONObject) categories.get(x);
                        queryValues=new HashMap<String, String>();
                        queryValues.put("Success", catObj.get("Success").toString());
                        sucess = catObj.get("Success").toString();

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            prgDialog.dismiss();
            // The screen closes only on "A"; on any other value it stays open with no message.
            if(sucess.equals("A") || sucess=="A"){
                Toast.makeText(activity,activity.getString(R.string.record_delete),Toast.LENGTH_SHORT).show();
                activity.finish();
            }

        }
    };

    /**
     * The up arrow enabled in onCreate arrives as android.R.id.home and closes this screen.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {


        switch (item.getItemId()) {
            case android.R.id.home: {
                this.finish();
                return true;
            }
            default:
                return super.onOptionsItemSelected(item);
        }
    }

}
