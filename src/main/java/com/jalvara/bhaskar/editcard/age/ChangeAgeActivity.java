/*
 * Lists the members of one ration card and sends a new age for the member the user taps. onCreate
 * reads tenant_id from preferences and the card identifiers from the intent extras, then
 * getCardDetails posts to EDIT_URL and cardHolderCallback turns the reply into usersList and the
 * list adapter. A tap stores that member's name and user_id in fields and opens the dialog built
 * by updateAge, whose button calls changeAgeTask to post to EDIT_URL_AGE. changeAgeCallBack closes
 * the dialog only when the reply's Success value is "A". Both requests share prgDialog, which is
 * shown before each request and dismissed in its callback.
 */
package com.jalvara.bhaskar.editcard.age;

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

public class ChangeAgeActivity extends AppCompatActivity {

    private AQuery aQuery;
    private Activity activity;
    private ProgressDialog prgDialog;

    private SharedPreferences pref;
    private AdapterEditAdhar adapter;


    private ListView myList;

    private EditText edit_age;
    private TextView txt_dialofTital,txt_editType,text_member,text_note1;
    private Button action_changeAge;
    private Dialog changeAgeDialog;

    /**
     * State shared between the request methods and their callbacks; it is filled from the intent,
     * the preferences, the tapped row and the dialog input rather than passed as arguments.
     */
    private String tenant_id="",name="",u_id="",edit_cat="",village_id="",ration_card_no="",member_name="",user_id="",str_age="";
    private String sucess="";
    private int pos;

    /**
     * One map per card member, rebuilt by cardHolderCallback; the adapter is created over this
     * same list.
     */
    ArrayList<HashMap<String, String>> usersList = new ArrayList<HashMap<String, String>>();
    /**
     * A new map is assigned for each JSON entry, so every row in usersList is a separate object.
     */
    HashMap<String, String> queryValues;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.adharcard_edit_layout);

        activity=this;
        aQuery = new AQuery(activity);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        txt_editType=findViewById(R.id.txt_editType);
        myList=findViewById(R.id.myList);
        // tenant_id is null if it was never stored, and it is then sent as a null request
        // parameter.
        pref = activity.getSharedPreferences("MyPref", activity.MODE_PRIVATE);
        tenant_id=pref.getString("tenant_id",null);

        Bundle extras = getIntent().getExtras();
        // Without extras the identifiers stay empty strings, and the card request is still sent
        // with them.
        if(extras !=null) {
            pos=extras.getInt("pos");
            name=extras.getString("name");
            edit_cat=extras.getString("type");
            txt_editType.setText(edit_cat);
            u_id=extras.getString("u_id");
            village_id=extras.getString("village_id");
            ration_card_no=extras.getString("ration_card_no");
        }

        prgDialog = new ProgressDialog(activity);
        prgDialog.setMessage(getString(R.string.buy_material));
        prgDialog.setIndeterminate(false);
        prgDialog.setCancelable(true);

        // prgDialog must be created before this call, because getCardDetails shows it straight
        // away.
        getCardDetails();

        myList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // getting values from selected ListItem
                HashMap<String, String> map = adapter.getItem(position);

                // Kept in fields because changeAgeTask and updateAge read them later instead of
                // taking them as parameters.
                member_name = map.get("marathi_name");
                user_id = map.get("user_id");

                updateAge();

            }

        });

    }

    /**
     * Builds a new dialog on each tap and reuses the dialog_change_adhar layout; its edit_adhar
     * field serves as the age input and its texts are replaced for the age edit.
     */
    private void updateAge() {
        changeAgeDialog = new Dialog(activity);
        changeAgeDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        changeAgeDialog.setContentView(R.layout.dialog_change_adhar);

        edit_age = changeAgeDialog.findViewById(R.id.edit_adhar);
        text_member=changeAgeDialog.findViewById(R.id.text_member);
        txt_dialofTital=changeAgeDialog.findViewById(R.id.txt_dialofTital);
        text_note1=changeAgeDialog.findViewById(R.id.text_note1);
        action_changeAge = changeAgeDialog.findViewById(R.id.action_changeAdhar);

        txt_dialofTital.setText(edit_cat);
        text_member.setText(member_name);
        text_note1.setText(getString(R.string.str_write_age));
        edit_age.setHint(getString(R.string.str_write_age));


        action_changeAge.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                str_age =  edit_age.getText().toString();

                // Only empty input is rejected; any other text, numeric or not, is sent as the
                // age.
                if(str_age.length() <= 0){
                    Toast.makeText(activity,getString(R.string.msg_invalidAge), Toast.LENGTH_SHORT).show();
                }
                else{
                    changeAgeTask();
                }

            }
        });
        changeAgeDialog.show();
    }


    /**
     * The entered age is sent twice, as str_age and as edit_Msg, together with the card
     * identifiers and the tapped member's user_id.
     */
    private void changeAgeTask() {
        prgDialog.show();
        HashMap<String, String> mParams = new HashMap<String, String>();
        mParams.put("tag", "changeAgeInfo");
        mParams.put("user_id", user_id);
        mParams.put("village_id", village_id);
        mParams.put("str_age", str_age);
        mParams.put("tenant_id", tenant_id);
        mParams.put("name",name);
        mParams.put("ration_card_no",ration_card_no);
        mParams.put("edit_cat",edit_cat);
        mParams.put("edit_Msg", str_age);
        mParams.put("age","वय");
        mParams.put("birth","जन्मतारीख");

        aQuery.ajax(ConnectionUrl.EDIT_URL_AGE, mParams, JSONObject.class,changeAgeCallBack);
    }

    AjaxCallback<JSONObject> changeAgeCallBack = new AjaxCallback<JSONObject>() {
        @Override
        public void callback(String url, JSONObject object, AjaxStatus status) {
            Log.d("changeAgeInfo", "Response --->" + object);
            super.callback(url, object, status);
            // Reset on every reply so that an earlier "A" cannot make a later failed reply count
            // as a success.
            sucess = "";

            // A null response skips parsing, so sucess stays empty and the update fails.
            if (object != null) {

                try {
                    JSONArray categories = object.getJSONArray("changeAgeInfo");
                    // If the array has several entries, the Success value of the last one decides
                    // the outcome.
                    for (int i = 0; i < categories.length(); i++) {
                        JSONObject catObj = (JSONObject) categories.get(i);
                        sucess=catObj.get("Success").toString();

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            // Dismissed before the branch so that the spinner closes whether the update succeeded
            // or not.
            prgDialog.dismiss();

            if(sucess.equals("A") || sucess == "A"){
                // On failure the dialog stays open, so the user can correct the age and press the
                // button again.
                changeAgeDialog.dismiss();
                Toast.makeText(activity,getString(R.string.sucessfull),Toast.LENGTH_SHORT).show();
            }
            else{
                Toast.makeText(activity,getString(R.string.unsucessfull),Toast.LENGTH_SHORT).show();


            }

        }
    };

    /**
     * Requests the card's members; tag getCardHolder tells the EDIT_URL endpoint which operation
     * to run.
     */
    private void getCardDetails() {
        prgDialog.show();
        Map <String, Object> parms = new HashMap<String ,Object>();
        parms.put("tag", "getCardHolder");
        parms.put("tenant_id", tenant_id);
        parms.put("village_id", village_id);
        parms.put("u_id", u_id);
        parms.put("ration_card_no", ration_card_no);
        aQuery.ajax(ConnectionUrl.EDIT_URL, parms, JSONObject.class, cardHolderCallback);
    }

    AjaxCallback<JSONObject> cardHolderCallback = new AjaxCallback<JSONObject>() {
        @Override
        public void callback(String url, JSONObject object, AjaxStatus status) {
            Log.d("CardHolder", "Response --->" + object);
            super.callback(url, object, status);

            // Cleared first so that a repeated load replaces the rows instead of appending
            // duplicates.
            usersList.clear();
            if (object != null) {

                try {
                    JSONArray categories = object.getJSONArray("tblCardDetails");
                    for (int i = 0; i < categories.length(); i++) {
                        JSONObject catObj = (JSONObject) categories.get(i);
                        queryValues = new HashMap<>();

                        // The server field id is stored under user_id, the key onItemClick reads
                        // when a row is tapped.
                        queryValues.put("user_id", catObj.get("id").toString());
                        queryValues.put("village_id", catObj.get("village_id").toString());
                        queryValues.put("marathi_name", catObj.get("marathi_name").toString());
                        queryValues.put("contact", catObj.get("contact").toString());
                        queryValues.put("adhar_card_no", catObj.get("adhar_card_no").toString());

                        // The ration card number comes from the intent extras, not from the reply,
                        // so every row carries the same value.
                        queryValues.put("ration_card_no", ration_card_no);
                        usersList.add(queryValues);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }


            }

            prgDialog.dismiss();

            // An empty list, from a null reply, a parse error or no entries, sets a null adapter
            // so no rows can be tapped.
            if (usersList.size() != 0) {
                adapter = new AdapterEditAdhar(activity, usersList);
                myList.setAdapter(adapter);
            } else {
                myList.setAdapter(null);
            }

        }

    };


    /**
     * The action bar's up button, enabled in onCreate, closes the screen; other items go to the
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
