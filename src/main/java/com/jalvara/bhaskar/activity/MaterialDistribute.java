/*
 * Records a monthly material distribution for a village. The user picks a village and either
 * ration (with a material and card type) or rockel, enters a rate and five quantities, then
 * submits. The village list loads on start. Picking a village loads card types for ration, or the
 * previous distribution record straight away for rockel; for ration, picking a material loads the
 * previous record. That record's id and date decide whether submit updates it or adds a new one.
 * The ids, date and weights live in fields shared by listeners, callbacks and the submit path, so
 * each request sends whatever the last selection or fetch left there.
 */
package com.jalvara.bhaskar.activity;

import com.jalvara.bhaskar.library.ConnectionUrl;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatSpinner;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.jalvara.bhaskar.R;
import com.jalvara.bhaskar.utils.ConnectionDetector;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Screen for entering one distribution. Every server call goes through AQuery to ConnectionUrl
 * endpoints, with a "tag" parameter naming the operation and the stored tenant_id.
 */
public class MaterialDistribute extends AppCompatActivity {
    private EditText edit_wt1, edit_rate, edit_wt2, edit_wt3, edit_wt4, edit_wt5;
    private RadioButton radioRation, radioRockel;
    private TextView edit_date, txt_cardType, txt_material, txt_distribute, txt_rate;
    private Button btn_submit;
    private RadioGroup rationType;
    private AppCompatSpinner spinner_MaterialType, spinner_vellage, spinner_cardType;
    private LinearLayout layoutFamily;
    /**
     * Replaced in onCreate by the "tenant_id" preference, which is null when that key was never
     * saved; it is sent with every request.
     */
    private String tenant_id = " ";
    private ProgressDialog prgDialog;
    private AQuery aQuery;
    private SharedPreferences pref;
    /**
     * villageMap and cardMap map server id to display name. The spinners hold only names, so each
     * id is recovered by scanning the values for the selected name.
     */
    private HashMap<String, String> queryValues, cardMap, villageMap, materialTypeMap;
    /**
     * Backing lists for the village and card spinner adapters, rebuilt just before each fetch.
     */
    private List<String> cardList, villageList, materialTypeList;
    private static final String TAG = "MaterialDistribute";
    /**
     * Seed values for the date picker. They are set to today in onCreate and to the picked date in
     * onDateSet.
     */
    private int day_x, month_x, year_x;
    /**
     * month holds the date string of the previous distribution record, or "" when there is none.
     * d_id is that record's id, which updateMaterial sends. sucess holds the "Success" value of
     * the last add or update response.
     */
    private String villageName = "", materialName = "", d_id = "", month = "",
            cardName = "", card_Id = "", quantity = "", amount = "", village_Id = "",
            sucess = "";
    /**
     * material_Id is 1 for rockel and the material spinner position plus 2 for ration materials,
     * so position 0 sends 2. material_Id_1 keeps the raw position.
     */
    private int material_Id, material_Id_1;
    /**
     * The date sent as "month". Today is formatted yyyy-MM-dd; a picked date is built unpadded, so
     * month 3 and day 5 give "-3-5" after the year.
     */
    private String DateMonth = "";
    /**
     * Passed to showDialog and matched in onCreateDialog to build the date picker.
     */
    static final int DIALOG_ID = 0;
    /**
     * Form values as strings. Both the submit handler and the previous-record fetch overwrite
     * them, and the add and update requests send them as they stand.
     */
    String weight1, rate, weight2, weight3, weight4, weight5, rockel;
    /**
     * Date shown in edit_date in "dd MMM yyyy" form.
     */
    String strDate = "";
    private Calendar localCalendar;
    private ConnectionDetector connectionDetector;

    /**
     * Binds the views, shows today's date, wires the radio, submit and date listeners, then starts
     * the village fetch that drives the rest of the loading chain.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_distribute);

        aQuery = new AQuery(this);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        connectionDetector = new ConnectionDetector(this);


        // tenant_id comes from the private "MyPref" preferences; with no stored value it becomes
        // null.
        pref = getSharedPreferences("MyPref", MODE_PRIVATE);
        tenant_id = pref.getString("tenant_id", null);

        spinner_vellage = findViewById(R.id.spinner_village);
        spinner_MaterialType = findViewById(R.id.spinner_material);
        spinner_cardType = findViewById(R.id.spinner_cardType);

        edit_date = findViewById(R.id.edit_date);
        edit_wt1 = findViewById(R.id.edit_wt1);
        edit_rate = findViewById(R.id.edit_rate);
        edit_wt2 = findViewById(R.id.edit_wt2);
        edit_wt3 = findViewById(R.id.edit_wt3);
        edit_wt4 = findViewById(R.id.edit_wt4);
        edit_wt5 = findViewById(R.id.edit_wt5);
        radioRation = findViewById(R.id.radioRation);
        radioRockel = findViewById(R.id.radioRockel);

        btn_submit = findViewById(R.id.btn_signup);
        txt_cardType = findViewById(R.id.txt_cardType);
        txt_material = findViewById(R.id.txt_material);
        txt_distribute = findViewById(R.id.txt_distribu);
        rationType = findViewById(R.id.radiotype);
        txt_rate = findViewById(R.id.txt_rate);

        layoutFamily = findViewById(R.id.linear_layoutfamily);

        // Today's date is kept in two forms: strDate for display and DateMonth for sending.
        localCalendar = Calendar.getInstance();
        strDate = new SimpleDateFormat("dd MMM yyyy").format(localCalendar.getTime());
        DateMonth = new SimpleDateFormat("yyyy-MM-dd").format(localCalendar.getTime());
        edit_date.setText(strDate);

        // Switching between ration and rockel shows or hides the material and card pickers. For
        // rockel it fixes material_Id to 1 and card_Id to "0", then reloads that village's
        // previous record.
        rationType.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (radioRation.isChecked()) {
                    txt_material.setVisibility(View.VISIBLE);
                    spinner_MaterialType.setVisibility(View.VISIBLE);
                    txt_cardType.setVisibility(View.VISIBLE);
                    spinner_cardType.setVisibility(View.VISIBLE);
                    txt_distribute.setText(getString(R.string.distrubution_ration));


                } else {
                    txt_material.setVisibility(View.GONE);
                    spinner_MaterialType.setVisibility(View.GONE);
                    txt_cardType.setVisibility(View.GONE);
                    spinner_cardType.setVisibility(View.GONE);
                    txt_distribute.setText(getString(R.string.distrubution_rockel));
                    // Rockel has no material or card choice, so these fixed ids stand in the query
                    // and in the later submit.
                    material_Id = 1;
                    card_Id = "0";

                    // Uses the village_Id left by the last village selection; before any selection
                    // this is "".
                    getPreviosRationDetails();

                }
            }
        });
        /**
         *  ProgressDialog
         */

        prgDialog = new ProgressDialog(this);
        // One shared dialog that the fetch callbacks dismiss. updateMaterial and AddMaterialTask
        // replace it with a new instance, so later dismiss calls act on whichever was made last.
        prgDialog.setMessage(getString(R.string.loading_info));
        prgDialog.setIndeterminate(false);
        prgDialog.setCancelable(true);

        // Submit checks connectivity and the required selections, reads the form, resolves the
        // ids, rejects empty fields, then asks whether to update or add.
        btn_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (connectionDetector.isConnectedToInternet()) {
                    // Returns without any message when no village, or for ration no card type, is
                    // selected; the card list can be empty if its fetch failed.
                    if (spinner_vellage.getSelectedItem() == null || (radioRation.isChecked() && spinner_cardType.getSelectedItem() == null)) {
                        return;
                    }
                    if (radioRation.isChecked()) {

                        // Position 0 of the material spinner maps to material_Id 2, because 1 is
                        // kept for rockel.
                        materialName = spinner_MaterialType.getSelectedItem().toString();
                        material_Id_1 = spinner_MaterialType.getSelectedItemPosition();
                        material_Id = material_Id_1 + 2;

                        rate = edit_rate.getText().toString();
                        weight1 = edit_wt1.getText().toString();
                        weight2 = edit_wt2.getText().toString();
                        weight3 = edit_wt3.getText().toString();
                        weight4 = edit_wt4.getText().toString();
                        weight5 = edit_wt5.getText().toString();


                        // Ids are looked up only when the village name is longer than one
                        // character. Otherwise village_Id and card_Id keep their earlier values,
                        // and if names repeat the last matching key in map order wins.
                        villageName = spinner_vellage.getSelectedItem().toString();
                        if (!villageName.equals("") && villageName.length() > 1) {
                            for (String key : villageMap.keySet()) {
                                if ((villageMap.get(key)).equals((villageName))) {
                                    village_Id = key;
                                }
                            }

                            cardName = spinner_cardType.getSelectedItem().toString();
                            for (String key : cardMap.keySet()) {
                                if ((cardMap.get(key)).equals((cardName))) {
                                    card_Id = key;
                                }
                            }
                        }

                        // m is the month part of the previous record's date; it stays "" when
                        // there is no record, and then the update branch cannot match.
                        String m = "";
                        if (month.length() >= 1) {
                            String[] splitted_Date1 = month.split("-", 3);
                            m = splitted_Date1[1];
                        }

                        // m1 is the month part of the chosen date. A picked month of 3 arrives as
                        // "3", and padding to "03" lets it match a zero-padded month from the
                        // server record.
                        String[] splitted_Date = DateMonth.split("-", 3);
                        String m1 = splitted_Date[1];
                        int getMonth = Integer.parseInt(m1);
                        if (getMonth < 10) {
                            m1 = "0" + String.valueOf(getMonth);
                        }

                        // Empty fields are checked in order: rate first, then each weight. Only
                        // the first missing one is reported, and nothing is sent.
                        if (rate.equals("")) {
                            Toast.makeText(MaterialDistribute.this, getString(R.string.msg_rate), Toast.LENGTH_SHORT).show();
                        } else if (weight1.equals("")) {
                            Toast.makeText(MaterialDistribute.this, getString(R.string.msg_weight), Toast.LENGTH_SHORT).show();

                        } else if (weight2.equals("")) {
                            Toast.makeText(MaterialDistribute.this, getString(R.string.msg_weight), Toast.LENGTH_SHORT).show();

                        } else if (weight3.equals("")) {
                            Toast.makeText(MaterialDistribute.this, getString(R.string.msg_weight), Toast.LENGTH_SHORT).show();

                        } else if (weight4.equals("")) {
                            Toast.makeText(MaterialDistribute.this, getString(R.string.msg_weight), Toast.LENGTH_SHORT).show();

                        } else if (weight5.equals("")) {
                            Toast.makeText(MaterialDistribute.this, getString(R.string.msg_weight), Toast.LENGTH_SHORT).show();

                        } else {
                            // A previous record for the same month and year leads to the update
                            // dialog, which sends d_id. Otherwise the add dialog posts a new
                            // distribution.
                            if (m.equalsIgnoreCase(m1) && month.startsWith(splitted_Date[0])) {
                                showUpdateAlert();

                            } else
                                showAlertDistribute();
                        }
                    } else {

                        // Rockel branch. It sets the fixed ids again in case a ration selection
                        // changed them since the radio switch.
                        card_Id = "0";
                        material_Id = 1;
                        rate = edit_rate.getText().toString();
                        weight1 = edit_wt1.getText().toString();
                        weight2 = edit_wt2.getText().toString();
                        weight3 = edit_wt3.getText().toString();
                        weight4 = edit_wt4.getText().toString();
                        weight5 = edit_wt5.getText().toString();


                        villageName = spinner_vellage.getSelectedItem().toString();
                        // Unlike the ration branch, every check here and the dialog choice sit
                        // inside the village-name test, so a one-character or empty name does
                        // nothing.
                        if (!villageName.equals("") && villageName.length() > 1) {
                            for (String key : villageMap.keySet()) {
                                if ((villageMap.get(key)).equals((villageName))) {
                                    village_Id = key;
                                }
                            }
                            String m = "";
                            if (month.length() >= 1) {
                                String[] splitted_Date1 = month.split("-", 3);
                                m = splitted_Date1[1];
                            }

                            String[] splitted_Date = DateMonth.split("-", 3);
                            String m1 = splitted_Date[1];
                            int getMonth = Integer.parseInt(m1);
                            if (getMonth < 10) {
                                m1 = "0" + String.valueOf(getMonth);
                            }

                            if (rate.equals("")) {
                                Toast.makeText(MaterialDistribute.this, getString(R.string.msg_rate), Toast.LENGTH_SHORT).show();
                            } else if (weight1.equals("")) {
                                Toast.makeText(MaterialDistribute.this, getString(R.string.msg_weight), Toast.LENGTH_SHORT).show();

                            } else if (weight2.equals("")) {
                                Toast.makeText(MaterialDistribute.this, getString(R.string.msg_weight), Toast.LENGTH_SHORT).show();

                            } else if (weight3.equals("")) {
                                Toast.makeText(MaterialDistribute.this, getString(R.string.msg_weight), Toast.LENGTH_SHORT).show();

                            } else if (weight4.equals("")) {
                                Toast.makeText(MaterialDistribute.this, getString(R.string.msg_weight), Toast.LENGTH_SHORT).show();

                            } else if (weight5.equals("")) {
                                Toast.makeText(MaterialDistribute.this, getString(R.string.msg_weight), Toast.LENGTH_SHORT).show();

                            } else {
                                // Same month-and-year rule as the ration branch decides between
                                // update and add.
                                if (m.equalsIgnoreCase(m1) && month.startsWith(splitted_Date[0])) {
                                    showUpdateAlert();
                                } else
                                    showAlertDistribute();
                            }
                        }

                    }
                } else {
                    // Offline, nothing is read or sent; only the connectivity message is shown.
                    connectionDetector.showToast();
                }
            }
        });

        // Sets the picker's starting values to today. Calendar.MONTH is 0-based, which is what
        // DatePickerDialog expects.
        final Calendar cal = Calendar.getInstance();
        year_x = cal.get(Calendar.YEAR);
        month_x = cal.get(Calendar.MONTH);
        day_x = cal.get(Calendar.DAY_OF_MONTH);

        // Attaches the date picker to taps on the date field.
        showDialogButton();

        // The village fetch starts only when online. Without it the village spinner stays empty
        // and submit returns at once.
        if (connectionDetector.isConnectedToInternet()) {
            getVillageDetails();
        } else {
            connectionDetector.showToast();
        }
    }

    /**
     * Confirmation before adding a new distribution. Only "yes" starts AddMaterialTask, which
     * reads the fields as they are when it runs.
     */
    private void showAlertDistribute() {
        new AlertDialog.Builder(this)
                .setTitle(getString(R.string.warning))
                .setMessage(getString(R.string.alert_materialdis))
                .setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        new AddMaterialTask().execute();
                    }

                })
                .setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // do nothing
                    }
                })
                .setIcon(R.drawable.ic_icon_notify)
                .show();
    }

    /**
     * Requests the tenant's villages. The list and map are recreated before the call, so the
     * callback fills fresh containers.
     */
    private void getVillageDetails() {
        String url = ConnectionUrl.GENERAL_DETAILS;
        HashMap<String, String> mParams = new HashMap<String, String>();
        villageList = new ArrayList<String>();
        villageMap = new HashMap<String, String>();
        mParams.put("tag", "getVillageDetails");
        mParams.put("tenant_id", tenant_id);
        aQuery.ajax(url, mParams, JSONObject.class, getVillageName);
    }

    /**
     * Fills the village spinner from the "tblvillage" array and attaches the listener that drives
     * card loading or the previous-record fetch.
     */
    AjaxCallback<JSONObject> getVillageName = new AjaxCallback<JSONObject>() {
        @Override
        public void callback(String url, JSONObject object, AjaxStatus status) {
            Log.d(TAG, "Response -->" + object);
            super.callback(url, object, status);

            if (object != null) {
                try {
                    // A parse error stops the loop and leaves any rows already added. A null
                    // response leaves both containers empty.
                    JSONArray ja = object.getJSONArray("tblvillage");

                    for (int i = 0; i < ja.length(); i++) {
                        JSONObject jo = (JSONObject) ja.get(i);
                        villageMap.put(jo.get("id").toString(), jo.get("village_name").toString());
                        villageList.add(jo.get("village_name").toString());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // The adapter is set even after a failure, giving an empty spinner rather than none.
            prgDialog.dismiss();
            ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(MaterialDistribute.this,
                    android.R.layout.simple_spinner_item, villageList);
            dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spinner_vellage.setAdapter(dataAdapter);


            // Setting the adapter usually fires this listener for the first village. That resolves
            // village_Id and starts the next fetch without a user tap.
            spinner_vellage.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected( AdapterView<?> arg0, View arg1, int arg2, long arg3 ) {

                    // Reverse lookup of the id by name; if names repeat, the last key in map order
                    // wins.
                    villageName = spinner_vellage.getSelectedItem().toString();
                    for (String key : villageMap.keySet()) {
                        if ((villageMap.get(key)).equals((villageName))) {
                            village_Id = key;
                        }
                    }

                    // Ration needs a card type before a previous record can be found, so card
                    // types load first. Rockel goes straight to the record with its fixed ids.
                    if (radioRation.isChecked()) {
                        getCardInfo();

                    } else if (radioRockel.isChecked()) {
                        material_Id = 1;
                        card_Id = "0";

                        getPreviosRationDetails();

                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> arg0) {

                }
            });
        }
    };

    /**
     * Requests the card types for the currently resolved village_Id and shows the progress dialog
     * until the callback dismisses it.
     */
    private void getCardInfo() {
        // shows the progress bar
        prgDialog.show();
        String url = ConnectionUrl.GENERAL_DETAILS;
        HashMap<String, String> mParams = new HashMap<String, String>();
        // New containers mean cards from a previously selected village do not carry over.
        cardList = new ArrayList<String>();
        cardMap = new HashMap<String, String>();
        mParams.put("tag", "getCardDetails");
        mParams.put("tenant_id", tenant_id);
        mParams.put("village_id", village_Id);
        aQuery.ajax(url, mParams, JSONObject.class, getCardName);
    }

    /**
     * Fills the card spinner from "tblCardType" and sets the material spinner, whose selection
     * listener fetches the previous record.
     */
    AjaxCallback<JSONObject> getCardName = new AjaxCallback<JSONObject>() {
        @Override
        public void callback(String url, JSONObject object, AjaxStatus status) {
            Log.d(TAG, "Response -->" + object);
            super.callback(url, object, status);

            if (object != null) {
                try {
                    JSONArray ja = object.getJSONArray("tblCardType");

                    for (int i = 0; i < ja.length(); i++) {
                        JSONObject jo = (JSONObject) ja.get(i);
                        cardMap.put(jo.get("id").toString(), jo.get("card_name").toString());
                        cardList.add(jo.get("card_name").toString());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Dismisses the dialog shown by getCardInfo whether or not parsing worked.
            prgDialog.dismiss();
            ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(MaterialDistribute.this,
                    android.R.layout.simple_spinner_item, cardList);
            dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spinner_cardType.setAdapter(dataAdapter);


            // Material names come from a fixed resource array, not the server, so spinner
            // positions map directly to material_Id values.
            ArrayAdapter<CharSequence> marital_type = ArrayAdapter.createFromResource(MaterialDistribute.this,
                    R.array.material_type1, android.R.layout.simple_spinner_item);
            marital_type.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spinner_MaterialType.setAdapter(marital_type);
            // A new listener replaces the old one on each card load; attaching the adapter
            // typically fires it for the first material.
            spinner_MaterialType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                    villageName = spinner_vellage.getSelectedItem().toString();

                    // Proceeds only once a card type exists, so an empty card list never triggers
                    // a previous-record fetch.
                    if ((!villageName.equals("") || villageName.length() > 0) && spinner_cardType.getSelectedItem() != null) {
                        // Position plus 2, the same mapping the submit handler uses.
                        material_Id_1 = spinner_MaterialType.getSelectedItemPosition();
                        material_Id = material_Id_1 + 2;

                        cardName = spinner_cardType.getSelectedItem().toString();
                        // card_Id and village_Id are looked up again from the current spinners so
                        // the fetch matches what is on screen.
                        for (String key : cardMap.keySet()) {
                            if ((cardMap.get(key)).equals((cardName))) {
                                card_Id = key;
                            }
                        }

                        villageName = spinner_vellage.getSelectedItem().toString();
                        for (String key : villageMap.keySet()) {
                            if ((villageMap.get(key)).equals((villageName))) {
                                village_Id = key;
                            }
                        }

                        // Loads any existing entry for this village, material and card so the form
                        // can show it and submit can choose update.
                        getPreviosRationDetails();
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> arg0) {
                }
            });
        }
    };

    /**
     * Asks the distribution endpoint for the existing record of the current village, material and
     * card, using the shared id fields.
     */
    private void getPreviosRationDetails() {
        // shows the progress bar

        prgDialog.show();
        String url = ConnectionUrl.MATERIAL_DISTRIBUTE;
        // Object values are needed because material_Id is an int while the other parameters are
        // strings.
        Map<String, Object> parms = new HashMap<String, Object>();
        parms.put("tag", "getPreviusDistribute");
        parms.put("tenant_id", tenant_id);
        parms.put("village_Id", village_Id);
        parms.put("material_Id", material_Id);
        parms.put("card_Id", card_Id);

        aQuery.ajax(url, parms, JSONObject.class, getPreviousMaterial1);

    }


    /**
     * Loads the previous record into the form and sets d_id and month, or clears the form and
     * resets the date to today when there is none.
     */
    AjaxCallback<JSONObject> getPreviousMaterial1 = new AjaxCallback<JSONObject>() {
        @Override
        public void callback(String url, JSONObject object, AjaxStatus status) {
            Log.d(TAG, "Response --->" + object);
            super.callback(url, object, status);
            // Cleared first so a failed or empty response falls through to the no-record branch
            // below.
            d_id = "";
            month = "";
            if (object != null) {
                try {
                    JSONArray categories = object.getJSONArray("tblmaterial");
                    // If several rows come back, each overwrites the fields, so the last row's
                    // values are the ones shown and used.
                    for (int i = 0; i < categories.length(); i++) {
                        JSONObject catObj = (JSONObject) categories.get(i);
                        queryValues = new HashMap<String, String>();
                        d_id = catObj.get("d_id").toString();
                        weight1 = catObj.get("quantity_1").toString();
                        rate = catObj.get("rate_1").toString();
                        weight2 = catObj.get("quantity_2").toString();
                        weight3 = catObj.get("quantity_3").toString();
                        weight4 = catObj.get("quantity_4").toString();
                        weight5 = catObj.get("quantity_5").toString();
                        month = catObj.get("date").toString();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The server's date string is shown as received. DateMonth is not changed, so
                // submit still compares against the last picked or default date.
                edit_date.setText(month);
                edit_wt1.setText(weight1);
                edit_rate.setText(rate);
                edit_wt2.setText(weight2);
                edit_wt3.setText(weight3);
                edit_wt4.setText(weight4);
                edit_wt5.setText(weight5);
            }

            // month is empty when the response was null, had no rows or failed to parse. The form
            // is then blanked for a fresh entry.
            if (month.length() < 1) {
                month = "";
                edit_wt1.setText("");
                edit_rate.setText("");
                edit_wt2.setText("");
                edit_wt3.setText("");
                edit_wt4.setText("");
                edit_wt5.setText("");
                // Resets both date forms to today, discarding any date picked earlier.
                localCalendar = Calendar.getInstance();
                strDate = new SimpleDateFormat("dd MMM yyyy").format(localCalendar.getTime());
                DateMonth = new SimpleDateFormat("yyyy-MM-dd").format(localCalendar.getTime());
                edit_date.setText(strDate);
            }

            prgDialog.dismiss();
        }
    };

    /**
     * Taps on the date field open the dialog registered under DIALOG_ID.
     */
    public void showDialogButton() {

        edit_date.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDialog(DIALOG_ID);
            }
        });
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        // Builds the picker from the stored year, month and day; any other id returns null.
        if (id == DIALOG_ID)

            return new DatePickerDialog(this, dpickerListner, year_x, month_x,
                    day_x);
        return null;
    }

    /**
     * Stores the picked date in DateMonth for sending and shows it in "dd MMM yyyy" form.
     */
    private DatePickerDialog.OnDateSetListener dpickerListner = new DatePickerDialog.OnDateSetListener() {

        @SuppressLint("SimpleDateFormat")
        @Override
        public void onDateSet(DatePicker view, int year, int month,
                              int dayOfMonth) {

            // The picker month is 0-based, so picking March gives 2 and DateMonth gets 3, without
            // zero padding.
            int month1 = month + 1;
            DateMonth = String.valueOf(year) + "-" + String.valueOf(month1) + "-" + String.valueOf(dayOfMonth);
            year_x = year;
            month_x = month + 1;
            day_x = dayOfMonth;

            // The pieces are joined in month-year-day order to match this pattern, then
            // reformatted for display. A parse failure leaves the field text unchanged.
            SimpleDateFormat objSDF = new SimpleDateFormat("MM-yyyy-dd");
            try {
                Date date = objSDF.parse(month_x + "-" + year_x + "-" + day_x);

                String dateFormat = "dd MMM yyyy";

                edit_date.setText(DateFormat.format(dateFormat, date));

            } catch (ParseException e) {
                e.printStackTrace();
            }


        }
    };

    /**
     * Confirmation before overwriting the existing record for this month; "yes" sends the update
     * with the current form values.
     */
    private void showUpdateAlert() {
        new AlertDialog.Builder(this)
                .setTitle(getString(R.string.warning))
                .setMessage(getString(R.string.alert_materialdistribute))
                .setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        updateMaterial();
                    }

                })
                .setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // do nothing
                    }
                })
                .setIcon(R.drawable.ic_icon_notify)
                .show();
    }

    /**
     * Sends the form as an update of record d_id. It replaces the shared progress dialog, which
     * disMaterialCallBack dismisses.
     */
    private void updateMaterial() {
        prgDialog = new ProgressDialog(this);
        prgDialog.setMessage(getString(R.string.add_distrubute));
        prgDialog.setIndeterminate(false);
        prgDialog.setCancelable(true);
        prgDialog.show();

        String url = ConnectionUrl.MATERIAL_DISTRIBUTE;
        Map<String, Object> parms = new HashMap<String, Object>();
        parms.put("tag", "updateDisMaterial");
        // d_id is whatever the last previous-record fetch set; showUpdateAlert is reached only
        // when that fetch returned a date.
        parms.put("d_id", d_id);
        parms.put("tenant_id", tenant_id);
        parms.put("village_Id", village_Id);
        parms.put("material_Id", material_Id);
        parms.put("card_Id", card_Id);
        parms.put("month", DateMonth);
        parms.put("quantity1", weight1);
        parms.put("rate", rate);
        parms.put("quantity2", weight2);
        parms.put("quantity3", weight3);
        parms.put("quantity4", weight4);
        parms.put("quantity5", weight5);
        aQuery.ajax(url, parms, JSONObject.class, disMaterialCallBack);

    }

    /**
     * Handles both add and update responses. It reads "Success" from "tblmaterial", clears the
     * form and resets the date when the value is "A", and otherwise leaves the form untouched.
     */
    AjaxCallback<JSONObject> disMaterialCallBack = new AjaxCallback<JSONObject>() {
        @Override
        public void callback(String url, JSONObject object, AjaxStatus status) {
            Log.d(TAG, "Response --->" + object);
            super.callback(url, object, status);
            // Cleared first so a null or failed response counts as not successful.
            sucess = "";
            if (object != null) {
                try {
                    JSONArray categories = object.getJSONArray("tblmaterial");
                    // With several rows, the last row's "Success" value decides.
                    for (int i = 0; i < categories.length(); i++) {
                        JSONObject catObj = (JSONObject) categories.get(i);
                        queryValues = new HashMap<String, String>();
                        queryValues.put("Success", catObj.get("Success").toString());
                        sucess = catObj.get("Success").toString();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            prgDialog.dismiss();

            // Any value other than "A", including "", leaves the entered data in place for another
            // try, with no message.
            if (sucess.equals("A") || sucess == "A") {
                edit_rate.setText("");
                edit_wt1.setText("");
                edit_wt2.setText("");
                edit_wt3.setText("");
                edit_wt4.setText("");
                edit_wt5.setText("");
                // Resets the date to today for the next entry, the same way the no-record path
                // does.
                localCalendar = Calendar.getInstance();
                strDate = new SimpleDateFormat("dd MMM yyyy").format(localCalendar.getTime());
                DateMonth = new SimpleDateFormat("yyyy-MM-dd").format(localCalendar.getTime());
                edit_date.setText(strDate);
                Toast.makeText(MaterialDistribute.this, getString(R.string.msg_vatap_praman), Toast.LENGTH_SHORT).show();

            }
        }
    };

    /**
     * Shows its own progress dialog, then issues the add request with the fields as they stand
     * when it runs.
     */
    class AddMaterialTask extends AsyncTask<String, String, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The new instance replaces the shared field, so disMaterialCallBack dismisses this
            // dialog.
            prgDialog = new ProgressDialog(MaterialDistribute.this);
            prgDialog.setMessage(getString(R.string.add_distrubute));
            prgDialog.setIndeterminate(false);
            prgDialog.setCancelable(true);
            prgDialog.show();
        }

        @Override
        public String doInBackground(String... args) {

            // Same parameters as updateMaterial except the tag and the missing d_id, since this
            // creates a new record.
            String url = ConnectionUrl.MATERIAL_DISTRIBUTE;
            Map<String, Object> parms = new HashMap<String, Object>();
            parms.put("tag", "DistributeMaterial");
            parms.put("tenant_id", tenant_id);
            parms.put("village_Id", village_Id);
            parms.put("material_Id", material_Id);
            parms.put("card_Id", card_Id);
            parms.put("month", DateMonth);
            parms.put("quantity1", weight1);
            parms.put("rate", rate);
            parms.put("quantity2", weight2);
            parms.put("quantity3", weight3);
            parms.put("quantity4", weight4);
            parms.put("quantity5", weight5);
            // aQuery.ajax hands the request to AQuery and returns; the result arrives later in
            // disMaterialCallBack, not as this method's return value.
            aQuery.ajax(url, parms, JSONObject.class, disMaterialCallBack);
            return null;
        }
    }

    /**
     * Adds this screen's menu, which holds the entry for viewing distributions.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_distribute, menu);
        return true;
    }

    /**
     * Home closes this screen; the view-distribution item opens ViewMaterialDistribute; anything
     * else goes to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        switch (id) {
            case android.R.id.home:
                finish();
                return true;
            default:

                if (id == R.id.action_viewdistribute) {
                    Intent i = new Intent(MaterialDistribute.this, ViewMaterialDistribute.class);
                    startActivity(i);

                    return true;
                }
        }

        return super.onOptionsItemSelected(item);
    }

}
