/*
 * Loads the members of one ration card from the server and lets the user set a new 12-character
 * adhar number for one member. onCreate reads the identifiers and "type" label from the intent
 * and, only when pos is 1, posts a getCardHolder request whose callback fills usersList and
 * attaches AdapterEditAdhar. Tapping a row copies that member's data into fields and opens a
 * dialog, and submitting posts updateAdharCard to the same URL. A single progress dialog is shown
 * before each request and dismissed in its callback.
 */
package com.jalvara.bhaskar.editcard.adhar;

import com.jalvara.bhaskar.library.ConnectionUrl;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.jalvara.bhaskar.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class EditAdharCardActivity extends AppCompatActivity {

    private Activity activity;
    private SharedPreferences pref;

    private TextView txt_editType, txt_dialofTital, text_member;
    private ListView myList;
    private EditText edit_adhar;
    private Button action_changeAdhar;

    private AQuery aQuery;
    private ProgressDialog prgDialog;
    private Dialog changeAdharDialog;

    /**
     * These fields carry state between the row click, the dialog and the requests. member_name,
     * str_adharCard and user_id describe the member tapped last, and sucess holds the outcome of
     * the latest update.
     */
    private String tenant_id = "", name = "", u_id = "", edit_cat = "",village_id="", ration_card_no = "",
            member_name = "", user_id = "", str_adharCard = "", sucess = "";
    private int pos;

    /**
     * Filled in place by cardHolderCallback and given to the adapter, which reads it by reference.
     */
    ArrayList<HashMap<String, String>> usersList = new ArrayList<HashMap<String, String>>();
    HashMap<String, String> queryValues;
    private AdapterEditAdhar adapter;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.adharcard_edit_layout);
        activity = this;
        aQuery = new AQuery(activity);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        txt_editType = findViewById(R.id.txt_editType);
        myList = findViewById(R.id.myList);

        pref = activity.getSharedPreferences("MyPref", activity.MODE_PRIVATE);
        tenant_id = pref.getString("tenant_id", null);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            pos = extras.getInt("pos");
            name = extras.getString("name");
            edit_cat = extras.getString("type");
            txt_editType.setText(edit_cat);
            u_id = extras.getString("u_id");
            village_id = extras.getString("village_id");
            ration_card_no = extras.getString("ration_card_no");
        }
        // The dialog is cancelable, so the user can close it while a request runs, and the
        // callback still dismisses it.
        prgDialog = new ProgressDialog(activity);
        prgDialog.setMessage(getString(R.string.buy_material));
        prgDialog.setIndeterminate(false);
        prgDialog.setCancelable(true);

        // For any other pos the list stays without an adapter and shows no rows.
        if (pos == 1) {
            getCardDetails();
        }

        myList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // adapter is set only after the card details return at least one row, so there is
                // nothing to tap before then.
                HashMap<String, String> memberDetails = adapter.getItem(position);
                member_name = memberDetails.get("marathi_name");
                str_adharCard = memberDetails.get("adhar_card_no");
                user_id = memberDetails.get("user_id");
                changeAdharCard();
            }
        });
    }

    private void changeAdharCard() {
        // Each tap builds a new dialog and stores it in changeAdharDialog, so a successful update
        // closes the dialog for the latest tap.
        changeAdharDialog = new Dialog(activity);
        changeAdharDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        changeAdharDialog.setContentView(R.layout.dialog_change_adhar);

        edit_adhar = changeAdharDialog.findViewById(R.id.edit_adhar);
        text_member = changeAdharDialog.findViewById(R.id.text_member);
        txt_dialofTital = changeAdharDialog.findViewById(R.id.txt_dialofTital);
        action_changeAdhar = changeAdharDialog.findViewById(R.id.action_changeAdhar);

        txt_dialofTital.setText(edit_cat);
        text_member.setText(member_name);
        // The stored number is prefilled only when it has at least three characters; otherwise
        // the field starts empty.
        if (str_adharCard.length() >= 3) {
            edit_adhar.setText(str_adharCard);
        }
        action_changeAdhar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                str_adharCard = edit_adhar.getText().toString();
                // Only the length is checked here. For example, an 11-character entry shows
                // msg_adharcard and sends no request.
                if (str_adharCard.length() == 12) {
                    addAdharCard();
                } else {
                    Toast.makeText(activity, getString(R.string.msg_adharcard), Toast.LENGTH_SHORT).show();
                }
            }
        });
        changeAdharDialog.show();
    }

    /**
     * Sends the tapped member's user_id along with the card-level identifiers. The new number goes
     * out twice, as adhar_num and as edit_Msg, and edit_cat carries the category label.
     */
    private void addAdharCard() {
        prgDialog.show();
        HashMap<String, String> mParams = new HashMap<>();
        mParams.put("tag","updateAdharCard");
        mParams.put("user_id",user_id);
        mParams.put("village_id",village_id);
        mParams.put("adhar_num",str_adharCard);
        mParams.put("tenant_id",tenant_id);
        mParams.put("name",name);
        mParams.put("ration_card_no",ration_card_no);
        mParams.put("edit_cat", edit_cat);
        mParams.put("edit_Msg", str_adharCard);
        aQuery.ajax(ConnectionUrl.EDIT_URL, mParams, JSONObject.class, updateAdharCallBack);
    }

    AjaxCallback<JSONObject> updateAdharCallBack = new AjaxCallback<JSONObject>() {
        @Override
        public void callback(String url, JSONObject json, AjaxStatus status) {
            Log.d("AdharCard", "Response --->" + json);
            super.callback(url, json, status);
            // Reset so that a null response or a parse error counts as a failure instead of
            // reusing the previous outcome.
            sucess = "";

            if (json != null) {
                try {
                    // Expects an "updateAdhar" array of objects, each with a "Success" key. A
                    // missing key throws, is caught below and leaves sucess empty.
                    JSONArray categories = json.getJSONArray("updateAdhar");
                    for (int i = 0; i < categories.length(); i++) {
                        JSONObject catObj = (JSONObject) categories.get(i);
                        // With several entries the last "Success" wins. An empty array leaves
                        // sucess empty, a failure.
                        sucess = catObj.get("Success").toString();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // The progress dialog is dismissed before the outcome is shown, on both the success
            // and the failure path.
            prgDialog.dismiss();
            // The update counts as done only when the value is "A": the edit dialog then closes
            // and msg_Updateadharcard shows. Otherwise the dialog stays open with msg_adharcard,
            // so the user can correct the number and submit again.
            if (sucess.equals("A") || sucess == "A") {
                changeAdharDialog.dismiss();
                Toast.makeText(activity, getString(R.string.msg_Updateadharcard), Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(activity, getString(R.string.msg_adharcard), Toast.LENGTH_SHORT).show();
            }
        }
    };

    private void getCardDetails() {
        prgDialog.show();
        // The request asks the server for all members of the card, identified by tenant, village,
        // u_id and ration card number.
        Map<String, Object> parms = new HashMap<String, Object>();
        parms.put("tag", "getCardHolder");
        parms.put("tenant_id", tenant_id);
        parms.put("village_id", village_id);
        parms.put("u_id", u_id);
        parms.put("ration_card_no", ration_card_no);
        aQuery.ajax(ConnectionUrl.EDIT_URL, parms, JSONObject.class, cardHolderCallback);
    }

    AjaxCallback<JSONObject> cardHolderCallback = new AjaxCallback<JSONObject>() {
        @Override
        public void callback(String url, JSONObject json, AjaxStatus status) {
            Log.d("CardHolder", "Response --->" + json);
            super.callback(url, json, status);
            // Cleared first so that a reload does not append rows twice, and a failed response
            // leaves the list empty.
            usersList.clear();
            if (json != null) {
                try {
                    // Each entry must have id, village_id, marathi_name, contact and
                    // adhar_card_no. A missing key throws and ends the loop, but rows already
                    // added are kept.
                    JSONArray categories = json.getJSONArray("tblCardDetails");
                    for (int i = 0; i < categories.length(); i++) {
                        JSONObject catObj = (JSONObject) categories.get(i);
                        queryValues = new HashMap<String, String>();
                        // The server's "id" is stored as "user_id", which the update request later
                        // sends.
                        queryValues.put("user_id", catObj.get("id").toString());
                        queryValues.put("village_id", catObj.get("village_id").toString());
                        queryValues.put("marathi_name", catObj.get("marathi_name").toString());
                        queryValues.put("contact", catObj.get("contact").toString());
                        queryValues.put("adhar_card_no",catObj.get("adhar_card_no").toString());
                        // The card number comes from this activity's extras, not from the
                        // response, so every row shows the same number.
                        queryValues.put("ration_card_no", ration_card_no);
                        usersList.add(queryValues);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            prgDialog.dismiss();
            // With no rows the adapter is removed, so the list shows nothing.
            if (usersList.size() != 0) {
                adapter = new AdapterEditAdhar(activity, usersList);
                myList.setAdapter(adapter);
            } else {
                myList.setAdapter(null);
            }
        }
    };

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                activity.finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
