/*
 * Lists the members on one ration card and lets the user change a member's relation through a
 * spinner dialog. onCreate reads the card details from the intent extras and tenant_id from
 * preferences, then getFamilyDetails posts to EDIT_URL_TYPE_5 and familyMemCallback turns the
 * "familyMember" array into maps for the adapter. Tapping a row stores that member's name and
 * user_id in fields and opens the dialog. After the user confirms, changeRelation sends those
 * fields with the chosen relation to the same URL, and changeRelationCallBack reports the result
 * in a toast. The shared fields must be set by a row tap before changeRelation runs.
 */
package com.jalvara.bhaskar.editcard.relation;

import com.jalvara.bhaskar.library.ConnectionUrl;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatSpinner;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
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

public class EditRelationActivity extends AppCompatActivity{
    private Dialog changeRelationDialog;
    private AppCompatSpinner spinner_relation;
    private SharedPreferences pref;
    private Activity activity;
    private Button action_change;
    private ListView myList;
    private AQuery aQuery;

    private ProgressDialog prgDialog;
    private AdapterEditRelation adapter;
    HashMap<String, String> queryValues;
    private TextView text_member;

    private int pos;
    /**
     * These fields hold the state shared between callbacks: the card values come from the extras,
     * member_name, user_id and str_relation come from the latest tap and spinner choice, and
     * sucess holds the server's last reply.
     */
    private String tenant_id = "",name="", u_id="", edit_cat="",village_id="",ration_card_no="",member_name="",user_id="",str_relation="",
     sucess="";
    private TextView txt_editType;

    ArrayList<HashMap<String, String>> usersList = new ArrayList<>();


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.adharcard_edit_layout);
        activity = this;
        aQuery=new AQuery(activity);


        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        txt_editType = findViewById(R.id.txt_editType);
        myList = findViewById(R.id.myList);

        pref = activity.getSharedPreferences("MyPref", Context.MODE_PRIVATE);
        // tenant_id is null when the key was never stored in preferences, and it is sent as is in
        // both requests.
        tenant_id = pref.getString("tenant_id", null);

        Bundle extras = getIntent().getExtras();
        // Without extras, the card fields keep their empty initial values and the family request
        // is still sent with them.
        if (extras != null) {
            pos = extras.getInt("pos");
            name = extras.getString("name");
            edit_cat = extras.getString("type");

            txt_editType.setText( name+" (स्वतः)");
            u_id = extras.getString("u_id");
            village_id = extras.getString("village_id");
            ration_card_no = extras.getString("ration_card_no");
        }
        prgDialog = new ProgressDialog(activity);
        // Set Progress Dialog Text
        prgDialog.setMessage(getString(R.string.loading));
        prgDialog.setIndeterminate(false);
        // Being cancelable, the progress dialog can be dismissed by the user while a request is
        // still running.
        prgDialog.setCancelable(true);

        // Runs after prgDialog is built, because getFamilyDetails shows it right away.
        getFamilyDetails();

        //when we click on any item of list
        myList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // The adapter is not null here, because an empty reply sets no adapter, which
                // leaves no rows to tap.
                HashMap<String, String> map = adapter.getItem(position);
                member_name =map.get("marathi_name");
                user_id =map.get("user_id");
                changeRelationsDialog();

            }
        });

    }

    private void changeRelationsDialog() {
        // A new Dialog is built on every tap and kept in the field, so the callback dismisses only
        // the latest one.
        changeRelationDialog = new Dialog(activity);
        changeRelationDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        changeRelationDialog.setContentView(R.layout.dialog_change_relation);

        spinner_relation = changeRelationDialog.findViewById(R.id.spinner_relation);
        text_member = changeRelationDialog.findViewById(R.id.text_member);
        action_change = changeRelationDialog.findViewById(R.id.action_change);

        text_member.setText(member_name);

        ArrayAdapter<CharSequence> relation = ArrayAdapter.createFromResource(activity,
                R.array.array_relation,
                android.R.layout.simple_spinner_item);

        relation.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner_relation.setAdapter(relation);

        action_change.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Read when the button is pressed, not when the spinner changes, so the
                // confirmation text and the request both use the value selected at that moment.
                str_relation = spinner_relation.getSelectedItem().toString();

                new AlertDialog.Builder(activity)
                        .setTitle(edit_cat)
                        .setMessage(member_name+ " हयांचे आपणास नाते  "+str_relation+" बदल करायचे आहे का ?")
                        .setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                // changeRelation reads user_id, str_relation and member_name from
                                // fields, so it acts on the member from the latest row tap.
                                changeRelation();

                            }
                        })
                        .setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        })
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .show();
            }
        });
        changeRelationDialog.show();
    }

    private void changeRelation(){

        prgDialog.show();

        // "name" is the card holder's name taken from the extras, not the tapped member's, and the
        // chosen relation is sent twice, as "relation" and as "edit_Msg".
        HashMap<String, String> mParams = new HashMap<>();
        mParams.put("tag", "changeRelationType");
        mParams.put("user_id", user_id);
        mParams.put("village_id", village_id);
        mParams.put("relation", str_relation);
        mParams.put("tenant_id", tenant_id);
        mParams.put("name", name);
        mParams.put("ration_card_no", ration_card_no);
        mParams.put("edit_cat", edit_cat);
        mParams.put("edit_Msg", str_relation);


        aQuery.ajax(ConnectionUrl.EDIT_URL_TYPE_5, mParams,
                JSONObject.class, changeRelationCallBack);

    }
    AjaxCallback<JSONObject> changeRelationCallBack = new AjaxCallback<JSONObject>() {
        @Override
        public void callback(String url, JSONObject object, AjaxStatus status) {
            Log.d("MobileNumber", "Response --->" + object);
            super.callback(url, object, status);
            // Cleared before parsing so that a reply from an earlier request cannot count as
            // success for this one.
            sucess = "";
            if (object != null) {
                try {
                    JSONArray categories = object.getJSONArray("changeRelation");

                    // With several entries, the last Success value wins. sucess is reset above,
                    // so an empty or failed response counts as a failure.
                    for (int i = 0; i < categories.length(); i++) {
                        JSONObject catObj = (JSONObject) categories.get(i);
                        sucess=catObj.get("Success").toString();

                    }
                }catch (Exception e){
                    e.printStackTrace();
                }

            }

            prgDialog.dismiss();
            // Only a "Success" value of exactly "A" counts as success. Any other value, a null
            // reply or a parse failure shows the failure toast and leaves the change dialog open
            // for a retry.
            if (sucess.equals("A") || sucess=="A"){

                changeRelationDialog.dismiss();
                Toast.makeText(activity, getString(R.string.sucessfull), Toast.LENGTH_SHORT).show();
            }else {

                Toast.makeText(activity, getString(R.string.unsucessfull), Toast.LENGTH_SHORT).show();
            }

        }
    };

    /**
     * Asks for the members of the card identified by tenant, village, u_id and ration card number.
     * The reply comes back asynchronously in familyMemCallback.
     */
    private void getFamilyDetails(){
        prgDialog.show();

        Map<String, Object> parms = new HashMap<>();
        parms.put("tag", "getFamilyMember");
        parms.put("tenant_id", tenant_id);
        parms.put("village_id", village_id);
        parms.put("u_id", u_id);
        parms.put("ration_card_no", ration_card_no);

        aQuery.ajax(ConnectionUrl.EDIT_URL_TYPE_5, parms,
                JSONObject.class, familyMemCallback);

    }

    AjaxCallback<JSONObject> familyMemCallback = new AjaxCallback<JSONObject>() {
        @Override
        public void callback(String url, JSONObject object, AjaxStatus status) {
            Log.d("CardHolder", "Response --->" + object);
            super.callback(url, object, status);
            // Cleared before parsing, so a failed or empty reply shows an empty list instead of
            // older rows. The current adapter shares this list, so its rows disappear at this
            // point too.
            usersList.clear();
            if (object != null) {
                try {
                    JSONArray categories = object.getJSONArray("familyMember");

                    for (int i = 0; i < categories.length(); i++) {
                        JSONObject catObj = (JSONObject) categories.get(i);
                        queryValues = new HashMap<>();
                        queryValues.put("user_id", catObj.get("id").toString());
                        queryValues.put("village_id", catObj.get("village_id").toString());
                        queryValues.put("marathi_name", catObj.get("marathi_name").toString());
                        queryValues.put("contact", catObj.get("contact").toString());
                        queryValues.put("adhar_card_no", catObj.get("adhar_card_no").toString());
                        queryValues.put("relation", catObj.get("relation").toString());
                        // Every member gets the card number from the extras, not a value from the
                        // reply.
                        queryValues.put("ration_card_no", ration_card_no);
                        usersList.add(queryValues);


                    }

                }catch (Exception e){
                    e.printStackTrace();
                }

            }
            prgDialog.dismiss();
            // An empty result removes the adapter, so the list shows nothing and no row can be
            // tapped.
            if (usersList.size() != 0) {
                 adapter = new AdapterEditRelation(activity, usersList);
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
                // The home arrow, enabled in onCreate, closes this screen.
                activity.finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

}
