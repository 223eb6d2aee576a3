/*
 * Shows the members of one ration card in a list and lets the user change one member's mobile
 * number. onCreate reads the tenant id from preferences and the card identifiers from the intent
 * extras, then requests the members from ConnectionUrl.EDIT_URL with tag getCardHolder.
 * cardHolderCallback turns the response into usersList and binds it through an AdapterEditAdhar.
 * Tapping a row copies that member's name, contact and id into fields and opens an edit dialog. A
 * 10-character entry is sent with tag updateMobileNumber, and updateMobileNumCallBack closes the
 * dialog only when the response reports Success "A". These fields carry the selection from the
 * list click through the dialog, the request and the callback, so each update uses the row tapped
 * last.
 */
package com.jalvara.bhaskar.editcard.mobile;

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

/* The activity to edit the mobile number of a card member */
public class EditMobileNumberActivity extends AppCompatActivity  {

    /**
     * Bound to this activity and used for both the member-list request and the update request.
     */
    private AQuery aQuery;
    private Activity activity;

    private ListView myList;

    private int pos;
    /**
     * tenant_id comes from preferences and name from the extras; both are sent again with every
     * update request.
     */
    private String tenant_id = "", name = "";
    private String u_id = "";
    private String edit_cat = "";
    private String village_id = "";
    private String ration_card_no = "";
    private String member_name = "";
    private String user_id = "";
    /**
     * Holds the tapped row's stored contact first, then is overwritten with the dialog's text just
     * before the update is sent.
     */
    private String str_mobileNumber= "";
    /**
     * Success value of the latest update response. Each callback resets it to "" first, so a
     * missing or unparseable response counts as a failure.
     */
    private String sucess = "";

    private TextView txt_editType,text_note1;
    private SharedPreferences pref;
    private ProgressDialog prgDialog;
    private TextView txt_dialofTital,text_member;
    private Button action_changeMobile;
    private Dialog changeMobileDialog;
    private EditText edit_mobile;

    /**
     * Created only when the member list is non-empty; the item click listener reads rows back
     * through it.
     */
    private AdapterEditAdhar adapter;

    HashMap<String, String> queryValues;
    /**
     * One map per member with the keys user_id, village_id, marathi_name, contact, adhar_card_no
     * and ration_card_no, in the order the server returned them.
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

        // If no tenant id was saved, the null default is kept and later passed as the tenant_id
        // parameter.
        pref = activity.getSharedPreferences("MyPref", activity.MODE_PRIVATE);
        // get the saved shared_preference data values
        tenant_id = pref.getString("tenant_id", null);


        /* If extras are available, fill the data accordingly */
        Bundle extras = getIntent().getExtras();
        // Without extras, the card identifiers keep their initial values and are still sent with
        // the member request.
        if (extras != null) {
            pos = extras.getInt("pos");
            name = extras.getString("name");
            edit_cat = extras.getString("type");
            txt_editType.setText(edit_cat);
            u_id = extras.getString("u_id");
            village_id = extras.getString("village_id");
            ration_card_no = extras.getString("ration_card_no");
        }
        // One progress dialog serves both requests: it is shown before each ajax call and
        // dismissed in the matching callback.
        prgDialog = new ProgressDialog(activity);
        // Set Progress Dialog message
        prgDialog.setMessage(getString(R.string.buy_material));
        prgDialog.setIndeterminate(false);
        prgDialog.setCancelable(true);

        // call the method to get all info from server
        getCardDetails();

        // Rows exist only after the adapter is bound, so clicks can only reach rows that
        // cardHolderCallback built.
        myList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> a, View v, int position, long id) {
                // getting values from selected ListItem
                HashMap<String, String> map = adapter.getItem(position);
                // These keys match the ones cardHolderCallback puts into each row map.
                member_name = map.get("marathi_name");
                str_mobileNumber = map.get("contact");
                user_id = map.get("user_id");
                changeMobileNumDialog();
            }
        });

    }

    /* change Mobile Number of a user */
    private void changeMobileNumDialog() {

        // A new dialog is built on every tap; the field keeps the latest one so the update
        // callback dismisses the dialog that is open.
        changeMobileDialog = new Dialog(activity);
        changeMobileDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        changeMobileDialog.setContentView(R.layout.dialog_change_adhar);

        edit_mobile=changeMobileDialog.findViewById(R.id.edit_adhar);
        text_member=changeMobileDialog.findViewById(R.id.text_member);
        txt_dialofTital=changeMobileDialog.findViewById(R.id.txt_dialofTital);
        text_note1=changeMobileDialog.findViewById(R.id.text_note1);
        action_changeMobile=changeMobileDialog.findViewById(R.id.action_changeAdhar);

        txt_dialofTital.setText(edit_cat);
        text_note1.setText(getString(R.string.mobileNumber));
        text_member.setText(member_name);

        // A contact shorter than 3 characters, such as "", shows the hint instead of being
        // pre-filled.
        if (str_mobileNumber.length()>=3){
            edit_mobile.setText(str_mobileNumber);
        }else{
            edit_mobile.setHint(getString(R.string.mobileNumber));
        }

        // button click with performing action
        action_changeMobile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                str_mobileNumber = edit_mobile.getText().toString();
                // Only the length is checked: a 9-character entry shows the invalid-number toast
                // and leaves the dialog open for another try.
                if (str_mobileNumber.length()==10){
                    addMobileNumber();
                }else{
                    Toast.makeText(activity, getString(R.string.invalid_mobileNumber), Toast.LENGTH_SHORT).show();
                }
            }
        });
        changeMobileDialog.show();

    }


    /* method to send the updated mobile number of a user to server */
    private void addMobileNumber() {
        // Show Progress Dialog
        prgDialog.show();
        // The new number goes out twice, as mobileNumber and as edit_Msg, next to the card
        // identifiers taken from the extras.
        HashMap<String, String> mParams = new HashMap<String, String>();
        mParams.put("tag", "updateMobileNumber");
        mParams.put("user_id", user_id);
        mParams.put("village_id", village_id);
        mParams.put("mobileNumber", str_mobileNumber);

        mParams.put("tenant_id", tenant_id);
        mParams.put("name", name);
        mParams.put("ration_card_no", ration_card_no);
        mParams.put("edit_cat", edit_cat);
        mParams.put("edit_Msg", str_mobileNumber);

        // The answer arrives in updateMobileNumCallBack; the progress dialog stays up until then.
        aQuery.ajax(ConnectionUrl.EDIT_URL,mParams, JSONObject.class,updateMobileNumCallBack);
    }


    /* ajax callback function to get update mobile number status */
    AjaxCallback<JSONObject> updateMobileNumCallBack = new AjaxCallback<JSONObject>() {
        @Override
        public void callback(String url, JSONObject json, AjaxStatus status)  {

            Log.d("MobileNumber","Response --->"+json);
            super.callback(url, json, status);
            sucess = "";

            JSONArray users = null;
            // process the server response by populating in a jsonobject and then jsonArray 'users'
            if (json != null) {
                try {
                    // A missing "updateMobileNumber" array throws, the catch logs it, and sucess
                    // stays "", which is reported as a failure.
                    users = json.getJSONArray("updateMobileNumber");

                    // When the array has several entries, the last entry's Success value decides
                    // the outcome.
                    for(int i=0;i<users.length();i++){
                        JSONObject cat_obj = (JSONObject)users.get(i);
                        sucess = cat_obj.get("Success").toString();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // dismiss the progress dialog
            prgDialog.dismiss();
            // check the success value of API |if success='A' means data is uploaded in server successfully
            if (sucess.equals("A")||sucess=="A"){
                // dismiss dialog after uploading the data
                changeMobileDialog.dismiss();
                // show to user that data has uploaded successfully
                Toast.makeText(activity, getString(R.string.msg_UpdateMobile), Toast.LENGTH_SHORT).show();
            }
            // if server returns any other response,then it is failure
            else{
                // show failure message to user that, " invalid mobile number is given"
                Toast.makeText(activity, getString(R.string.msg_invalidmobile), Toast.LENGTH_SHORT).show();
            }
        }
    };


    /* method to get Card info details from ajax mehod for server/api response */
    private void getCardDetails() {

        // Dismissed in cardHolderCallback whether or not parsing succeeds.
        prgDialog.show();
        Map<String, Object> parms = new HashMap<>();
        parms.put("tag", "getCardHolder");
        parms.put("tenant_id",tenant_id );
        parms.put("village_id", village_id);
        parms.put("u_id",u_id);
        parms.put("ration_card_no", ration_card_no);
        // The row list is filled asynchronously by cardHolderCallback.
        aQuery.ajax(ConnectionUrl.EDIT_URL, parms,JSONObject.class, cardHolderCallback);

    }


    AjaxCallback<JSONObject> cardHolderCallback = new AjaxCallback<JSONObject>() {
        @Override
        public void callback(String url, JSONObject json, AjaxStatus status)  {

            Log.d("CardHolder","Response --->"+json);

            super.callback(url, json, status);
            // Cleared before parsing so a new response replaces the rows instead of adding to
            // them.
            usersList.clear();
            JSONArray users = null;
            if (json != null) {
                try {

                    // Each element must carry id, village_id, marathi_name, contact and
                    // adhar_card_no; if any key is missing, get throws and parsing stops.
                    users = json.getJSONArray("tblCardDetails");

                    for(int i=0;i<users.length();i++){

                        // feed the populated jsonobject attributes injected in hasmap and get populated in ArrayList
                        JSONObject cat_obj = (JSONObject)users.get(i);
                        // A fresh map per row, so list entries never share one map.
                        queryValues = new HashMap<String, String>();
                        queryValues.put("user_id", cat_obj.get("id").toString());
                        queryValues.put("village_id", cat_obj.get("village_id").toString());
                        queryValues.put("marathi_name", cat_obj.get("marathi_name").toString());
                        queryValues.put("contact", cat_obj.get("contact").toString());
                        queryValues.put("adhar_card_no", cat_obj.get("adhar_card_no").toString());
                        // The card number comes from the extras, not from the response.
                        queryValues.put("ration_card_no", ration_card_no);
                        usersList.add(queryValues);

                    }
                } catch (Exception e) {
                    // If an element fails midway, the rows parsed before it stay in usersList and
                    // are still shown.
                    e.printStackTrace();
                }
            }
            prgDialog.dismiss();

            // generate card holder list of the arrayList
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
        // The Up arrow finishes this activity instead of starting a new one.
        switch (item.getItemId()) {
            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                activity.finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

}
