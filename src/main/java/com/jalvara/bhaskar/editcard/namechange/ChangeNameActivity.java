/*
 * Shows the members of one ration card and lets the user edit one member's first, middle and last
 * name. onCreate takes the tenant id from preferences and the card identifiers from the intent
 * extras, then requests the members from ConnectionUrl.EDIT_URL_NAME with tag getRationCardInfo.
 * cardHolderCallback builds usersList, including the three name parts, and binds it with an
 * AdapterEditAdhar. Tapping a row stores that member's name parts and id in fields and opens a
 * dialog pre-filled with them. Submitting checks the lengths and sends the parts with tag
 * changeNameTask, and updateNameCallBack closes the dialog only when the response reports Success
 * "A".
 */
package com.jalvara.bhaskar.editcard.namechange;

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
import com.jalvara.bhaskar.editcard.adhar.AdapterEditAdhar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The selected member is kept in fields that the click listener sets, the dialog reads, and the
 * update request sends.
 */
public class ChangeNameActivity extends AppCompatActivity {

    private Activity activity;

    private ListView myList;

    private AdapterEditAdhar adapter;
    private TextView text_member;
    /**
     * Inputs of the newest name dialog, replaced each time a row is tapped.
     */
    private EditText edit_firstName,edit_lastName,edit_middleName;

    private int pos;
    private String tenant_id = "", name = "";
    private String u_id = "";
    private String edit_cat = "";
    private String village_id = "";
    private String ration_card_no = "";
    private String member_name = "";
    private String user_id = "";
    private String edit_msg = "";
    /**
     * Outcome of the latest update; reset to "" at the start of each callback, so a parse failure
     * reads as unsuccessful.
     */
    private String sucess = "";
    /**
     * first_name, middle_name and last_name hold the tapped row's stored values; firstName,
     * middleName and lastName hold what the user typed.
     */
    private String first_name = "";
    private String middle_name = "";
    private String last_name = "";
    private String firstName = "";
    private String middleName = "";
    private String lastName = "";

    private TextView txt_editType;
    private SharedPreferences pref;
    private ProgressDialog prgDialog;
    private Button action_change;
    private Dialog changeNameDialog;
    private AQuery aQuery;
    HashMap<String, String> queryValues;
    /**
     * One map per member with user_id, village_id, marathi_name, the three name parts, contact,
     * adhar_card_no and ration_card_no.
     */
    ArrayList<HashMap<String, String>> usersList = new ArrayList<HashMap<String, String>>();  // Data List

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
        // If no tenant id was saved, null is kept and later sent as the tenant_id parameter.
        tenant_id = pref.getString("tenant_id", null);


        Bundle extras = getIntent().getExtras();
        // Without extras, the card identifiers keep their initial values.
        if (extras != null) {
            pos = extras.getInt("pos");
            name = extras.getString("name");
            edit_cat = extras.getString("type");
            txt_editType.setText(edit_cat);
            u_id = extras.getString("u_id");
            village_id = extras.getString("village_id");
            ration_card_no = extras.getString("ration_card_no");
        }
        // Shared by both requests; each callback dismisses it.
        prgDialog = new ProgressDialog(activity);
        // Set Progress Dialog message
        prgDialog.setMessage(getString(R.string.buy_material));
        prgDialog.setIndeterminate(false);
        prgDialog.setCancelable(true);

        // Asynchronous; rows appear only once cardHolderCallback binds the adapter.
        getCardDetails();

        myList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> a, View v, int position, long id) {
                // Reads keys written by cardHolderCallback, so the name parts are whatever the
                // server stored for that member.
                HashMap<String, String> map = adapter.getItem(position);
                member_name = map.get("marathi_name");
                first_name = map.get("first_name");
                middle_name = map.get("middle_name");
                last_name = map.get("last_name");
                user_id = map.get("user_id");
                changeName();
            }
        });

    }


    /* change or edit Name details */

    private void changeName() {

        // Built again on every tap; the field keeps the latest dialog so updateNameCallBack
        // dismisses the open one.
        changeNameDialog = new Dialog(activity);
        changeNameDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        changeNameDialog.setContentView(R.layout.dialog_change_name);

        edit_firstName=changeNameDialog.findViewById(R.id.edit_firstName);
        edit_lastName=changeNameDialog.findViewById(R.id.edit_lastName);
        edit_middleName=changeNameDialog.findViewById(R.id.edit_middleName);
        text_member=changeNameDialog.findViewById(R.id.text_member);
        action_change=changeNameDialog.findViewById(R.id.action_change);

        text_member.setText(member_name);

        // Each stored part that is non-empty pre-fills its box; an empty part shows a hint
        // instead.
        if (first_name.length()>0){
            edit_firstName.setText(first_name);
        }else{
            edit_firstName.setHint(getString(R.string.str_first_name));
        }
        if (middle_name.length()>0){
            edit_middleName.setText(middle_name);
        }else{
            edit_middleName.setHint(getString(R.string.str_middle_name));
        }
        if (last_name.length()>0){
            edit_lastName.setText(last_name);
        }else{
            edit_lastName.setHint(getString(R.string.str_last_name));
        }

        action_change.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                firstName = edit_firstName.getText().toString();
                middleName = edit_middleName.getText().toString();
                lastName = edit_lastName.getText().toString();

                // First and last name need at least 2 characters each; the middle name may be
                // empty. For "Ram", "" and "Patil", edit_msg becomes "Ram  Patil" with two spaces.
                if (firstName.length()>1 && lastName.length()>1){
                    edit_msg =firstName+" "+middleName+" "+lastName;
                    updateNameDetails();
                }else{
                    Toast.makeText(activity, getString(R.string.msg_nameChange), Toast.LENGTH_SHORT).show();
                }

            }
        });

        changeNameDialog.show();

    }

    /* to update name details of a person */
    private void updateNameDetails() {
        // Show Progress Dialog
        prgDialog.show();
        // The parts are sent separately and also joined as edit_Msg, together with the card
        // identifiers from the extras.
        HashMap<String, String> mParams = new HashMap<String, String>();
        mParams.put("tag", "changeNameTask");
        mParams.put("user_id", user_id);
        mParams.put("village_id", village_id);
        mParams.put("firstName", firstName);
        mParams.put("middleName", middleName);
        mParams.put("lastName", lastName);

        mParams.put("tenant_id", tenant_id);
        mParams.put("name", name);
        mParams.put("ration_card_no", ration_card_no);
        mParams.put("edit_cat", edit_cat);
        mParams.put("edit_Msg", edit_msg);

        // Uses the name endpoint; the reply is handled in updateNameCallBack.
        aQuery.ajax(ConnectionUrl.EDIT_URL_NAME,mParams, JSONObject.class,updateNameCallBack);
    }


    /* ajax callback function to get update name status */
    AjaxCallback<JSONObject> updateNameCallBack = new AjaxCallback<JSONObject>() {
        @Override
        public void callback(String url, JSONObject json, AjaxStatus status)  {

            Log.d("AdharCard","Response --->"+json);
            super.callback(url, json, status);
            sucess = "";

            JSONArray users = null;
            if (json != null) {
                try {
                    // If the "changeName" array is missing, the exception is caught and sucess
                    // stays "", which shows the unsuccessful toast.
                    users = json.getJSONArray("changeName");

                    // When there are several entries, the last one's Success value wins.
                    for(int i=0;i<users.length();i++){

                        JSONObject cat_obj = (JSONObject)users.get(i);
                        sucess = cat_obj.get("Success").toString();

                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            prgDialog.dismiss();
            // On success only the dialog closes; the list is not requested again, so rows keep
            // their old names.
            if (sucess.equals("A")||sucess=="A"){
                changeNameDialog.dismiss();

                Toast.makeText(activity, getString(R.string.sucessfull), Toast.LENGTH_SHORT).show();
            }
            else{
                Toast.makeText(activity, getString(R.string.unsucessfull), Toast.LENGTH_SHORT).show();
            }
        }
    };

    /* retrieving card details and users details from server */
    private void getCardDetails() {
        // Show Progress Dialog
        prgDialog.show();
        Map<String, Object> parms = new HashMap<>();
        // The tag differs from the mobile screen's, and this response adds first, middle and last
        // name fields.
        parms.put("tag", "getRationCardInfo");
        parms.put("tenant_id",tenant_id );
        parms.put("village_id", village_id);
        parms.put("u_id",u_id);
        parms.put("ration_card_no", ration_card_no);
        aQuery.ajax(ConnectionUrl.EDIT_URL_NAME, parms,JSONObject.class, cardHolderCallback);

    }


    AjaxCallback<JSONObject> cardHolderCallback = new AjaxCallback<JSONObject>() {
        @Override
        public void callback(String url, JSONObject json, AjaxStatus status)  {

            Log.d("CardHolder","Response --->"+json);

            super.callback(url, json, status);
            // Cleared first so a new response replaces the rows instead of adding to them.
            usersList.clear();
            JSONArray users = null;
            // check if the json response is not null
            if (json != null) {
                try {
                    // Every element must carry all eight fields read below; a missing one throws
                    // and stops parsing at that element.
                    users = json.getJSONArray("cardDetailsInfo");

                    for(int i=0;i<users.length();i++){

                        JSONObject cat_obj = (JSONObject)users.get(i);
                        queryValues = new HashMap<String, String>();
                        queryValues.put("user_id", cat_obj.get("id").toString());
                        queryValues.put("village_id", cat_obj.get("village_id").toString());
                        queryValues.put("marathi_name", cat_obj.get("marathi_name").toString());
                        queryValues.put("first_name", cat_obj.get("first_name").toString());
                        queryValues.put("middle_name", cat_obj.get("middle_name").toString());
                        queryValues.put("last_name", cat_obj.get("last_name").toString());
                        queryValues.put("contact", cat_obj.get("contact").toString());
                        queryValues.put("adhar_card_no", cat_obj.get("adhar_card_no").toString());
                        // The card number comes from the extras, not from the server's row.
                        queryValues.put("ration_card_no", ration_card_no);
                        usersList.add(queryValues);

                    }
                } catch (Exception e) {
                    // Rows parsed before the failing element stay in usersList and are still
                    // displayed.
                    e.printStackTrace();
                }
            }
            prgDialog.dismiss();
            if (usersList.size()!=0){

                adapter = new AdapterEditAdhar(activity, usersList);
                myList.setAdapter(adapter);
            }
            else{
                // An empty result unbinds the list; the adapter field keeps any adapter it held
                // before.
                myList.setAdapter(null);
            }
        }
    };


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The Up arrow simply finishes this activity.
        switch (item.getItemId()) {
            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                activity.finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

}
