/*
 * Lists the family members on one ration card with their genders and lets the user change one
 * member's gender on the server. onCreate reads tenant_id from shared preferences and the card
 * details from the intent extras, then getGenderDetails posts a "getGenderInfo" request, and
 * familyMemCallback turns the reply into usersList and the adapter. A row tap stores that member
 * in fields and opens a dialog with a spinner. After a confirmation, changeGender posts
 * "changeGenderType" and changeGenderCallBack reports the outcome. All steps share state through
 * the activity's fields, so they depend on running in the order tap, dialog, confirm, request.
 */
package com.jalvara.bhaskar.editcard.gender;

import com.jalvara.bhaskar.library.ConnectionUrl;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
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

public class ChangeGenderActivity extends AppCompatActivity {

    private ListView myList;
    private AQuery aQuery;
    private Activity activity;
    HashMap<String, String> queryValues;
    private AdapterChangeGender adapter;
    private ProgressDialog prgDialog;
    private Dialog genderDialog;
    private SharedPreferences pref;
    private String tenant_id = "";
    private AppCompatSpinner spinner_gender;
    private Button action_change;
    /**
     * Holds the spinner position. 0 is treated as Male and any other position as Female.
     */
    private int gender;
    private TextView text_member, txt_editType;
    /**
     * These default to empty strings, but Bundle.getString returns null for a missing extra and
     * replaces the default.
     */
    private String name = "", u_id = "", edit_cat = "", village_id = "", ration_card_no = "";
    /**
     * member_name, user_id and str_gender are set by the row tap and read later by the dialog and
     * changeGender. str_genderEn is set only when the change button is pressed.
     */
    private String member_name="", user_id = "", str_gender = "", str_genderEn = "", sucess = "";

    ArrayList<HashMap<String, String>> usersList = new ArrayList<HashMap<String, String>>();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.adharcard_edit_layout);
        activity = this;

        aQuery = new AQuery(activity);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        txt_editType = findViewById(R.id.txt_editType);
        myList = findViewById(R.id.myList);
        pref = activity.getSharedPreferences("MyPref", this.MODE_PRIVATE);
        // Is null when no tenant_id was stored, and is sent as it is in both requests.
        tenant_id=pref.getString("tenant_id", null);
        Bundle extras = getIntent().getExtras();
        if(extras !=null)
        {
            name = extras.getString("name");
            edit_cat = extras.getString("type");
            txt_editType.setText(name+ " (स्वतः)");
            u_id = extras.getString("u_id");
            village_id = extras.getString("village_id");
            ration_card_no = extras.getString("ration_card_no");
        }

        prgDialog = new ProgressDialog(activity);
        // The dialog must exist before getGenderDetails runs, because that method shows it at
        // once.
        prgDialog.setMessage(getString(R.string.loading));;
        prgDialog.setIndeterminate(false);
        prgDialog.setCancelable(true);

        // The request is asynchronous, so the list fills and adapter is assigned only when
        // familyMemCallback runs.
        getGenderDetails();

        myList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A tap needs a visible row, and rows exist only after familyMemCallback has set
                // adapter.
                HashMap<String, String> map = adapter.getItem(position);
                member_name = map.get("marathi_name");
                user_id  = map.get("user_id");
                // Uses the same mapping as the adapter. This value is the member's current gender
                // and is replaced when the change button is pressed.
                if (map.get("gender").equals("Male")){
                    str_gender = "पुरुष";
                } else {
                    str_gender = "स्त्री";
                }

                changeGenderDialog();
            }
        });

    }

    /**
     * A new dialog is built on every row click. The field is replaced so changeGenderCallBack dismisses
     * the latest one.
     */
    private void changeGenderDialog(){
        genderDialog = new Dialog(activity);
        genderDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        genderDialog.setContentView(R.layout.dialog_change_gender);

        // These views are looked up in the dialog's own content view, not in the activity layout.
        spinner_gender = genderDialog.findViewById(R.id.spinner_gender);
        text_member = genderDialog.findViewById(R.id.text_member);
        action_change = genderDialog.findViewById(R.id.action_change);

        text_member.setText(member_name);


        ArrayAdapter<CharSequence> genderAdapter =
                ArrayAdapter.createFromResource(activity, R.array.gender_type,
                        android.R.layout.simple_spinner_item);
        // Specify the layout to use when the list of choices appears
        genderAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        // Apply the adapter to the spinner
        spinner_gender.setAdapter(genderAdapter);

        action_change.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // For example, position 1 gives str_genderEn "Female". Only position 0 gives
                // "Male".
                gender = spinner_gender.getSelectedItemPosition();
                if (gender == 0){
                    str_gender = "पुरुष";
                    str_genderEn = "Male";
                } else {
                    str_gender = "स्त्री";
                    str_genderEn = "Female";
                }

                // The prompt uses edit_cat as its title and shows the newly chosen label. Only Yes
                // sends the request, and No closes the prompt without calling the server.
                new AlertDialog.Builder(activity)
                        .setTitle(edit_cat)
                        .setMessage(member_name + " हयांचे आपणास स्त्री/पुरुष प्रकार  " +
                                str_gender + " बदल करायचे आहे का ?")
                        .setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                changeGender();
                            }
                        })
                        .setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        })
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .show();

            }
        });

        genderDialog.show();
    }

    /**
     * Sends the English value in "gender" and the Marathi label in "edit_Msg". "name" is the card
     * holder's name from the extras, while the member is identified by user_id.
     */
    private void changeGender() {
        prgDialog.show();
        HashMap<String, String> mParams = new HashMap<String, String>();
        mParams.put("tag", "changeGenderType");
        mParams.put("user_id", user_id);
        mParams.put("village_id", village_id);
        mParams.put("gender", str_genderEn);
        mParams.put("tenant_id", tenant_id);
        mParams.put("name", name);
        mParams.put("ration_card_no", ration_card_no);
        mParams.put("edit_cat", edit_cat);
        mParams.put("edit_Msg", str_gender);

        // Uses the same endpoint as getGenderDetails, where the "tag" parameter selects the
        // action. The reply arrives on changeGenderCallBack.
        aQuery.ajax(ConnectionUrl.EDIT_URL_GENDER,
                mParams, JSONObject.class, changeGenderCallBack);
    }

    /**
     * Only the last array entry's "Success" value is kept. A null response or a parse error leaves
     * sucess empty, a failure.
     */
    AjaxCallback<JSONObject> changeGenderCallBack = new AjaxCallback<JSONObject>() {
        @Override
        public void callback(String url, JSONObject object, AjaxStatus status) {

            Log.d("MobileNumber", "Response --->" + String.valueOf(object));
            super.callback(url, object, status);
            // Resetting before parsing keeps a previous success from carrying over to this reply.
            sucess = "";
            if (object != null) {
                try {
                    JSONArray categories = object.getJSONArray("changeGender");
                    for (int i = 0; i < categories.length(); i++) {
                        JSONObject catObj = (JSONObject) categories.get(i);
                        sucess = catObj.get("Success").toString();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            prgDialog.dismiss();
            // "A" is the only value treated as success. On success the edit dialog closes, and on
            // failure it stays open so the user can try again.
            if (sucess.equals("A") || sucess == "A") {

                genderDialog.dismiss();
                Toast.makeText(activity,
                        getString(R.string.sucessfull), Toast.LENGTH_SHORT).show();
            } else {

                Toast.makeText(activity,
                        getString(R.string.unsucessfull), Toast.LENGTH_SHORT).show();
            }
        }
    };


    /**
     * Called once from onCreate. It sends the card's identifiers from the extras so the server can
     * return that card's members.
     */
    private void getGenderDetails() {

        prgDialog.show();
        Map<String, Object> parms = new HashMap<String, Object>();
        parms.put("tag", "getGenderInfo");
        parms.put("tenant_id",tenant_id);
        parms.put("village_id",village_id);
        parms.put("u_id",u_id);
        parms.put("ration_card_no",ration_card_no);

        aQuery.ajax(ConnectionUrl.EDIT_URL_GENDER,
                parms,JSONObject.class,familyMemCallback);
    }

    AjaxCallback<JSONObject> familyMemCallback = new AjaxCallback<JSONObject>() {
        @Override
        public void callback(String url, JSONObject object, AjaxStatus status) {

            Log.d("CardHolder", "Response --->" + String.valueOf(object));
            super.callback(url, object, status);
            // Clearing first makes each reply replace the list instead of adding to it.
            usersList.clear();
            if (object != null) {
                try {
                    JSONArray categories = object.getJSONArray("genderInfo");
                    for (int i = 0; i < categories.length(); i++) {
                        // Every entry needs id, village_id, marathi_name, contact, adhar_card_no
                        // and gender. A missing key throws, the catch below handles it, and only
                        // the entries already added are kept.
                        JSONObject catObj = (JSONObject) categories.get(i);

                        queryValues = new HashMap<String, String>();
                        queryValues.put("user_id", catObj.get("id").toString());
                        queryValues.put("village_id", catObj.get("village_id").toString());
                        queryValues.put("marathi_name", catObj.get("marathi_name").toString());
                        queryValues.put("contact", catObj.get("contact").toString());
                        queryValues.put("adhar_card_no", catObj.get("adhar_card_no").toString());
                        queryValues.put("gender", catObj.get("gender").toString());
                        // The card number comes from the intent extras, not from the reply, so
                        // every row shows the same card.
                        queryValues.put("ration_card_no", ration_card_no);
                        usersList.add(queryValues);

                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            prgDialog.dismiss();
            // An empty result detaches the list. The adapter field keeps whatever it held before.
            if (usersList.size() != 0) {
                adapter = new AdapterChangeGender(activity, usersList);
                myList.setAdapter(adapter);
            } else {
                myList.setAdapter(null);
            }
        }
    };

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;

        switch (item.getItemId()) {

            case android.R.id.home:
                // The up arrow in the action bar ends this screen.
                activity.finish();
                break;

            default:
                // Any other item falls back to the default handling, and its result is returned.
                handled = super.onOptionsItemSelected(item);
        }

        return handled;
    }
}
