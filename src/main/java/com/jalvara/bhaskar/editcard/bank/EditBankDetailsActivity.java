/*
 * Loads the bank account on record for a card holder and lets the user submit new bank details.
 * onCreate reads tenant_id and the card identifiers, wires the submit button, and calls
 * getBankDetails only when ConnectionDetector reports a connection. bankCallback then pre-fills
 * the four fields or shows hints. Submit checks each field's length, builds edit_message and calls
 * updateBankDetails, whose callback finishes the activity when the reply's Success value is "A".
 * Both requests go to EDIT_URL and differ only by their tag; prgDialog is shown before each
 * request and dismissed in its callback.
 */
package com.jalvara.bhaskar.editcard.bank;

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

public class EditBankDetailsActivity extends AppCompatActivity {

    private AQuery aQuery;
    private Activity activity;
    private ConnectionDetector connectionDetector;
    private ProgressDialog prgDialog;
    private SharedPreferences pref;

    private EditText edit_bankName,edit_branchName,edit_bankAccount,edit_Ifsc;
    private TextView txt_cardHolder;
    private Button btn_submit;

    /**
     * The str_ fields hold the text typed at submit time; the unprefixed fields hold the values
     * returned by the load request.
     */
    private String str_bankName="",str_branchName="",str_bankAccount="",str_ifscCode="";
    private String bankName="",branchName="",bankAccount="",ifscCode="";
    /**
     * user_id is set from the load reply's id, while updateBankDetails sends u_id under the
     * user_id key.
     */
    private String tenant_id = "", name="",u_id="",edit_cat="",village_id="",ration_card_no="",member_name="",user_id="";
    /**
     * sucess keeps the last Success value parsed from an update reply; edit_message is the joined
     * summary sent as edit_Msg.
     */
    private String sucess="",edit_message="";


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_bankdetails);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        activity=this;
        connectionDetector= new ConnectionDetector(this);
        aQuery = new AQuery(this);

        edit_bankName=findViewById(R.id.edit_bankName);
        edit_branchName=findViewById(R.id.edit_branchName);
        edit_bankAccount=findViewById(R.id.edit_bankAccount);
        edit_Ifsc=findViewById(R.id.edit_Ifsc);
        btn_submit=findViewById(R.id.btn_submit);
        txt_cardHolder=findViewById(R.id.txt_cardHolder);

        pref = activity.getSharedPreferences("MyPref", activity.MODE_PRIVATE);
        // Falls back to null when no tenant_id was stored, and that null is then sent with both
        // requests.
        tenant_id=pref.getString("tenant_id",null);

        Bundle extras = getIntent().getExtras();
        if(extras !=null) {
            name=extras.getString("name");
            edit_cat=extras.getString("type");
            u_id=extras.getString("u_id");
            village_id=extras.getString("village_id");
            ration_card_no=extras.getString("ration_card_no");
            txt_cardHolder.setText(name);
        }

        prgDialog = new ProgressDialog(activity);
        prgDialog.setMessage(getString(R.string.buy_material));
        prgDialog.setIndeterminate(false);
        prgDialog.setCancelable(true);

        btn_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                str_bankName = edit_bankName.getText().toString();
                str_branchName = edit_branchName.getText().toString();
                str_bankAccount = edit_bankAccount.getText().toString();
                str_ifscCode = edit_Ifsc.getText().toString();

                // Each field must be longer than five characters, and the checks run in order, so
                // only the first short field is reported; e.g. a 3-character bank name stops at
                // the first toast, while a 6-character one passes.
                if(str_bankName.length() <= 5) {
                    Toast.makeText(activity, "Bank Name", Toast.LENGTH_SHORT).show();
                }
                else if(str_branchName.length() <= 5) {
                    Toast.makeText(activity, "Branch Name", Toast.LENGTH_SHORT).show();
                }
                else if(str_bankAccount.length() <= 5) {
                    Toast.makeText(activity, "Account Number", Toast.LENGTH_SHORT).show();
                }
                else if(str_ifscCode.length() <= 5) {
                    Toast.makeText(activity, "IFSC Code", Toast.LENGTH_SHORT).show();
                }
                else{
                    // Joins the four values with " , ", e.g. "Bank A , Branch B , 1234567 ,
                    // ABCD0123456", as the human-readable change message.
                    edit_message = str_bankName +" , "+str_branchName+" , "+str_bankAccount+" , "+str_ifscCode;
                    updateBankDetails();
                }

            }
        });

        // Without a connection nothing is loaded, and the fields keep their layout state with
        // neither server values nor hints.
        if(connectionDetector.isConnectedToInternet()) {
            getBankDetails();
        }
    }

    private void getBankDetails() {
        prgDialog.show();
        Map<String, Object> parms = new HashMap<String, Object>();
        parms.put("tag", "getBankDetails");
        parms.put("tenant_id", tenant_id);
        parms.put("village_id", village_id);
        parms.put("u_id", u_id);
        aQuery.ajax(ConnectionUrl.EDIT_URL, parms, JSONObject.class, bankCallback);
    }

    AjaxCallback<JSONObject> bankCallback = new AjaxCallback<JSONObject>() {
        @Override
        public void callback(String url, JSONObject object, AjaxStatus status) {
            Log.d("BankAccount", "Response --->" + object);
            super.callback(url, object, status);

            if (object != null) {

                try {
                    // If several entries come back, the values of the last one are the ones kept.
                    JSONArray categories = object.getJSONArray("getBankDetails");
                    for (int i = 0; i < categories.length(); i++) {
                        JSONObject catObj = (JSONObject) categories.get(i);

                        user_id=catObj.get("id").toString();
                        bankName=catObj.get("bank_name").toString();
                        branchName=catObj.get("branch_name").toString();
                        bankAccount=catObj.get("bank_account_no").toString();
                        ifscCode=catObj.get("ifsc_code").toString();

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            prgDialog.dismiss();

            // A stored account number of five or more characters counts as an existing record;
            // with a null reply bankAccount stays "" and the hints are shown instead.
            if(bankAccount.length() >= 5) {

                edit_bankName.setText(bankName);
                edit_branchName.setText(branchName);
                edit_bankAccount.setText(bankAccount);
                edit_Ifsc.setText(ifscCode);
            }
            else{
                edit_bankName.setHint(R.string.hint_bankName);
                edit_branchName.setHint(R.string.hint_branchName);
                edit_bankAccount.setHint(R.string.hint_bankAccount);
                edit_Ifsc.setHint(R.string.hint_ifsc);
            }

        }
    };

    /**
     * Sends the four fields separately and also combined in edit_Msg, along with the card
     * identifiers and the change category.
     */
    private void updateBankDetails() {
        prgDialog.show();
        HashMap<String, String> mParams = new HashMap<String, String>();
        mParams.put("tag", "updateBankDetails");
        mParams.put("user_id", u_id);
        mParams.put("village_id", village_id);
        mParams.put("bankName", str_bankName);
        mParams.put("branchName", str_branchName);
        mParams.put("bankAccount", str_bankAccount);
        mParams.put("ifscCode", str_ifscCode);
        mParams.put("tenant_id", tenant_id);
        mParams.put("name",name);
        mParams.put("ration_card_no",ration_card_no);
        mParams.put("edit_cat",edit_cat);
        mParams.put("edit_Msg", edit_message);

        // Uses the same URL as the load request; the tag updateBankDetails selects the operation.
        aQuery.ajax(ConnectionUrl.EDIT_URL, mParams, JSONObject.class,updateBankCallBack);
    }

    AjaxCallback<JSONObject> updateBankCallBack = new AjaxCallback<JSONObject>() {
        @Override
        public void callback(String url, JSONObject object, AjaxStatus status) {
            Log.d("BankDetails", "Response --->" + object);
            super.callback(url, object, status);

            if (object != null) {

                try {
                    JSONArray categories = object.getJSONArray("updateBankDetails");
                    for (int i = 0; i < categories.length(); i++) {
                        JSONObject catObj = (JSONObject) categories.get(i);
                        sucess=catObj.get("Success").toString();

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            prgDialog.dismiss();

            // On success the activity closes and returns to the previous screen; on failure it
            // stays open so the user can correct the fields.
            if(sucess.equals("A") || sucess == "A"){
                Toast.makeText(activity,getString(R.string.msg_UpdateBank),Toast.LENGTH_SHORT).show();
                activity.finish();

            }
            else{
                Toast.makeText(activity,getString(R.string.msg_invalidBank),Toast.LENGTH_SHORT).show();


            }

        }
    };

    /**
     * The up button enabled in onCreate finishes the activity; any other item falls through to the
     * default handling.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean ret=true;
        switch (item.getItemId()) {
            case android.R.id.home:
                activity.finish();

                break;
            default:
                ret=super.onOptionsItemSelected(item);
                break;
        }
        return ret;
    }
}
