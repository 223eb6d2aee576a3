/*
 * Records a stock entry for a village and sends it to the server. On start it loads the village
 * list, and choosing a village loads that village's card types. Submit reads the form into fields,
 * sends a status check for Ration or Rockel, shows a confirmation dialog and, if the user says
 * yes, sends an add request whose reply becomes a toast. The network calls are asynchronous AQuery
 * requests, so the steps pass data only through fields. Those fields include the selected ids,
 * quantity, date strings and the id maps.
 */
package com.jalvara.bhaskar.activity;

import com.jalvara.bhaskar.library.ConnectionUrl;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatSpinner;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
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

public class GhatActivity extends AppCompatActivity {

    /**
     * Id passed to showDialog and matched in onCreateDialog; any other id makes onCreateDialog
     * return null.
     */
    static final int DIALOG_ID = 0;
    private ConnectionDetector connectionDetector;
    private SharedPreferences pref;
    private AQuery aQuery;
    public static final String TAG = "AddMaterial";
    private Activity activity;
    /**
     * Read from SharedPreferences in onCreate and sent with every request; it is null when no
     * "tenant_id" was stored.
     */
    private String tenant_id=" ";
    private AppCompatSpinner spinner_vellage,spinner_MaterialType,spinner_cardType;
    /**
     * Text and ids taken from the form on submit and read later by the request builders and
     * dialogs. village_Id and card_Id keep their old values when a reverse lookup finds no match.
     */
    private String villageName= "",materialName = "",month ="",cardName="",card_Id="",quantity ="",amount ="",village_Id="";
    private String sucess ="";
    private TextView edit_date;
    private TextView txt_month,txt_awak,txt_material,txt_cardType;
    private RadioGroup rationType;
    private Calendar localCalendar;
    /**
     * DateMonth is the "date" request parameter. onCreate sets it zero-padded as yyyy-MM-dd;
     * onDateSet rebuilds it without padding.
     */
    private String strDate,DateMonth = "";
    private int month_x,year_x,day_x ;
    private EditText edit_material;
    private Button btn_submit;
    private ProgressDialog prgDialog;
    private RadioButton radioRation,radioRockel;
    /**
     * Filled from the last row of a status-check reply. Only stock_id is reset on each submit; the
     * others keep earlier values when a reply has no rows.
     */
    private String material_status = "",m_quantity ="",stock_id ="",sql_date ="";
    /**
     * material_Id is 1 for Rockel and the spinner position plus 2 for Ration, and
     * checkmaterialCall picks its dialog from this value.
     */
    private int material_Id,material_Id_1;
    /**
     * 1-based month sent as the "month" parameter of the check and add requests, next to year_x.
     */
    private int cur_month;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ghat);

        aQuery = new AQuery(this);
        activity = this;
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        connectionDetector = new ConnectionDetector(this);
        // The app's own private preferences file supplies the tenant id, so something must store
        // it there before this screen works as intended.
        pref = getSharedPreferences("MyPref",MODE_PRIVATE);
        tenant_id=pref.getString("tenant_id", null);
        spinner_vellage          =  findViewById(R.id.spinner_village);
        spinner_MaterialType       =  findViewById(R.id.spinner_material);
        spinner_cardType       =  findViewById(R.id.spinner_cardType);
        edit_date                =  findViewById(R.id.edit_date);
        edit_material            = findViewById(R.id.edit_awak);
        txt_month                = findViewById(R.id.txt_month);
        txt_awak                 = findViewById(R.id.txt_awak);
        btn_submit               = findViewById(R.id.btn_signup);
        rationType               = findViewById(R.id.radiotype);
        txt_cardType             =  findViewById(R.id.txt_cardType);
        txt_material             =  findViewById(R.id.txt_material);
        radioRation            = findViewById(R.id.radioRation);
        radioRockel               = findViewById(R.id.radioRockel);
        localCalendar = Calendar.getInstance();
        // strDate is the text shown in the date field; DateMonth is the machine form sent to the
        // server. Both come from the same calendar instant.
        strDate = new SimpleDateFormat("dd MMM yyyy").format(localCalendar.getTime());
        DateMonth = new SimpleDateFormat("yyyy-MM-dd").format(localCalendar.getTime());
        edit_date.setText(strDate);


        // The material spinner uses a fixed resource array, so its positions map straight to
        // material ids on submit (position 0 gives id 2).
        ArrayAdapter<CharSequence> marital = ArrayAdapter
                .createFromResource(activity, R.array.material_type1, android.R.layout.simple_spinner_item);

        marital.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner_MaterialType.setAdapter(marital);

        prgDialog = new ProgressDialog(this);
        prgDialog.setMessage(getString(R.string.loading_info));
        prgDialog.setIndeterminate(false);
        // This first dialog can be cancelled; submit later replaces it with one that cannot, and
        // later loads also use that one.
        prgDialog.setCancelable(true);

        // Cards are fetched only after villages arrive, so no card types appear while offline.
        if (connectionDetector.isConnectedToInternet()){
            getVillageInfo();
        } else {
            connectionDetector.showToast();
        }

        rationType.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Ration shows the material and card spinners and labels the amount in the ghat_kg
                // string; any other choice hides them and uses ghat_li.
                if(radioRation.isChecked())
                {
                    txt_material.setVisibility(View.VISIBLE);
                    txt_cardType.setVisibility(View.VISIBLE);
                    spinner_MaterialType.setVisibility(View.VISIBLE);
                    spinner_cardType.setVisibility(View.VISIBLE);
                    txt_awak.setText(getString(R.string.ghat_kg));
                    edit_material.setHint(getString(R.string.ghat_kg));
                }else{
                    txt_material.setVisibility(View.GONE);
                    txt_cardType.setVisibility(View.GONE);
                    spinner_MaterialType.setVisibility(View.GONE);
                    spinner_cardType.setVisibility(View.GONE);
                    txt_awak.setText(getString(R.string.ghat_li));
                    edit_material.setHint(getString(R.string.ghat_li));
                }
            }
        });


        btn_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // A new non-cancellable dialog replaces the field, so the check and add requests
                // cannot be dismissed by the user while they run.
                prgDialog = new ProgressDialog(activity);
                prgDialog.setMessage(getString(R.string.adding_record));
                prgDialog.setIndeterminate(false);
                prgDialog.setCancelable(false);

                // Cleared so that a stock id from an earlier submit is not kept when the new
                // status reply has no rows.
                stock_id = "";
                if (connectionDetector.isConnectedToInternet()) {
                    // Returns quietly when the village list is empty, or in Ration mode when no
                    // card types loaded.
                    if (spinner_vellage.getSelectedItem() == null || (radioRation.isChecked() && spinner_cardType.getSelectedItem() == null)) {
                        return;
                    }
                    if(radioRation.isChecked()){

                        quantity = edit_material.getText().toString();
                        amount = "0";

                        // An empty quantity shows the toast below; any non-empty text, even
                        // non-numeric, goes on to the status check.
                        if (quantity.length() >= 1){

                            villageName = spinner_vellage.getSelectedItem().toString();
                            // Reverse lookup from the shown name to its id key. With duplicate
                            // names, the key iterated last wins, and HashMap order is not defined.
                            if(!villageName.equals("") && villageName.length()>1) {
                                for (String key : villageMap.keySet()) {
                                    if (villageMap.get(key).equals(villageName)) {
                                        village_Id = key;
                                    }
                                }

                            cardName = spinner_cardType.getSelectedItem().toString();

                            for(String key: cardMap.keySet()){
                                if (cardMap.get(key).equals(cardName)){
                                    card_Id = key;

                                }
                            }

                            materialName = spinner_MaterialType.getSelectedItem().toString();
                            material_Id_1 = spinner_MaterialType.getSelectedItemPosition();
                            // Position 0 becomes id 2, position 1 becomes id 3, so ration ids
                            // never clash with Rockel's id 1.
                            material_Id = material_Id_1 + 2;

                            month = edit_date.getText().toString();

                        }
                            // Runs whenever quantity is non-empty, even if the village-name check
                            // above skipped the id lookups.
                            checkMaterialStatus();
                    } else {
                        Toast.makeText(activity,"Enter Quantity",Toast.LENGTH_SHORT).show();
                    }

                    }else {
                        // Rockel mode fixes the material name and id 1 and sends no card id, so
                        // card_Id is not resolved here.
                        materialName = "रॉकेल";
                        material_Id = 1;
                        quantity = edit_material.getText().toString();
                        amount = "0";
                        villageName = spinner_vellage.getSelectedItem().toString();
                        for(String key:villageMap.keySet()){
                            if (villageMap.get(key).equals(villageName)){
                                village_Id = key;
                            }
                        }

                        // The village id is resolved before the quantity check, so a rejected
                        // submit still updates village_Id.
                        if (quantity.length()>= 1){

                        checkRockelStatus();
                        }else{
                            Toast.makeText(activity,"Enter Quantity",Toast.LENGTH_SHORT).show();
                        }
                    }
                }else{
                    connectionDetector.showToast();
                }
            }
        });


        Calendar cal = Calendar.getInstance();
        year_x = cal.get(Calendar.YEAR);
        month_x = cal.get(Calendar.MONTH);
        day_x = cal.get(Calendar.DAY_OF_MONTH);
        // Converts Calendar's 0-based month to the 1-based month the server requests take.
        cur_month = month_x+1;

        // Registers the date field's click handler; it sits after the year, month and day fields
        // are set because onCreateDialog reads them.
        showDialogButton();

    }

    /**
     * New list and map objects are created before the request, so cards from the previous village
     * are dropped even if this reply fails.
     */
    private void getCardInfo() {
        prgDialog.show();
        String url = ConnectionUrl.GENERAL_DETAILS;
        HashMap<String,String> mParams= new HashMap<String, String>();
        cardList = new ArrayList<>();
        cardMap = new HashMap<>();
        mParams.put("tag","getCardDetails");
        mParams.put("tenant_id",tenant_id);
        mParams.put("village_id",village_Id);
        aQuery.ajax(url, mParams, JSONObject.class, getCardName);

    }

    /**
     * Asks the server about this village, material, card type and date; the reply goes to
     * checkmaterialCall, which then asks the user to confirm.
     */
    private void checkMaterialStatus() {
        prgDialog.show();
        Map<String,Object> parms = new HashMap<String, Object>();
        parms.put("tag", "checkMaterialStatus");
        parms.put("tenant_id",tenant_id);
        parms.put("village_Id",village_Id);
        parms.put("material_Id",material_Id);
        parms.put("date",DateMonth);
        parms.put("card_type",card_Id);
        parms.put("month",cur_month);
        parms.put("year",year_x);
        aQuery.ajax(ConnectionUrl.ADD_GHAT_DETAILS, parms, JSONObject.class, checkmaterialCall);
    }

    /**
     * Fills cardMap (id to name) and cardList (names in reply order). The spinner adapter is set
     * even on a null reply, leaving it empty.
     */
    AjaxCallback<JSONObject> getCardName = new AjaxCallback<JSONObject>() {
        @Override
        public void callback(String url, JSONObject object, AjaxStatus status) {
            Log.d(TAG,"Response -->"+ object);
            super.callback(url, object, status);
            if(object != null){
                try {
                    JSONArray ja = object.getJSONArray("tblCardType");
                    for(int i=0 ; i<ja.length() ; i++){
                        JSONObject jo = (JSONObject) ja.get(i);
                        // A row without "id" or "card_name" throws; the catch stops the loop, but
                        // rows already added stay in the spinner.
                        cardMap.put(jo.get("id").toString(),jo.get("card_name").toString());
                        cardList.add(jo.get("card_name").toString());
                    }
                }
                catch(Exception e) {
                    e.printStackTrace();
                }
            }

            prgDialog.dismiss();
            ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(activity, android.R.layout.simple_spinner_item, cardList);
            dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spinner_cardType.setAdapter(dataAdapter);

        }
    };

    /**
     * Shared by both status checks. Each row overwrites the status fields, so only the last row
     * counts, and an empty or null reply leaves earlier values in place.
     */
    AjaxCallback<JSONObject> checkmaterialCall = new AjaxCallback<JSONObject>() {
        @Override
        public void callback(String url, JSONObject object, AjaxStatus status) {
            Log.d(TAG,"Response --->"+ object);
            super.callback(url, object, status);
            if(object != null){
                try {
                    JSONArray categories = object.getJSONArray("tblmaterial");
                    for(int i=0 ; i<categories.length() ; i++){
                        JSONObject catObj = (JSONObject) categories.get(i);
                        material_status = catObj.get("status").toString();
                        m_quantity = catObj.get("quantity").toString();
                        stock_id = catObj.get("id").toString();
                        sql_date = catObj.get("sql_date").toString();
                    }
                }
                catch(Exception e) {
                    e.printStackTrace();
                }
            }

            prgDialog.dismiss();

            // Rockel submits set material_Id to 1 and ration submits set it to at least 2, so this
            // picks the dialog that matches the check just made.
            if (material_Id == 1){
                showAlertAddRockel();
            } else {
                showAlertAddRation();
            }
        }
    };

    /**
     * The confirmation message joins materialName, quantity and a resource string; Yes sends
     * addRationMaterial and No only closes the dialog.
     */
    private void showAlertAddRation() {
        new AlertDialog.Builder(activity)
                .setCancelable(false)
                .setTitle(getString(R.string.warning))
                .setMessage(materialName+" "+quantity +" "+ getString(R.string.dialog_ghat_material))

                .setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int which)
                    {
                        addRationMaterial();

                    }
                })
                .setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int which)
                    {

                    }
                })
                .setIcon(R.drawable.ic_icon_notify)
                .show();
    }

    /**
     * Same flow as the ration dialog but with the Rockel message, and Yes sends addRockelMaterial.
     */
    private void showAlertAddRockel() {
        new AlertDialog.Builder(activity)
                .setCancelable(false)
                .setTitle(getString(R.string.warning))
                .setMessage(materialName+" "+quantity +" "+ getString(R.string.dialog_ghat_rockel))

                .setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int which)
                    {
                        addRockelMaterial();
                    }
                })
                .setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int which)
                    {

                    }
                })
                .setIcon(R.drawable.ic_icon_notify)
                .show();
    }

    /**
     * Sends the ration entry with the card id and both date forms; the reply is handled by
     * addMaterialCallBack.
     */
    private void addRationMaterial() {

        prgDialog.show();


        Map<String,Object> parms = new HashMap<String, Object>();
        parms.put("tag", "addRationMaterial");
        parms.put("tenant_id",tenant_id);
        parms.put("village_Id",village_Id);
        parms.put("material_Id",material_Id);
        parms.put("date",DateMonth);
        parms.put("quantity",quantity);
        parms.put("amount",amount);
        parms.put("card_Id",card_Id);
        parms.put("month",cur_month);
        parms.put("year",year_x);

        aQuery.ajax(ConnectionUrl.ADD_GHAT_DETAILS, parms, JSONObject.class, addMaterialCallBack);

    }

    /**
     * Same request as the ration add but with a different tag and no card_Id parameter.
     */
    private void addRockelMaterial() {

        prgDialog.show();


        Map<String,Object> parms = new HashMap<String, Object>();
        parms.put("tag", "addRockelMaterial");
        parms.put("tenant_id",tenant_id);
        parms.put("village_Id",village_Id);
        parms.put("material_Id",material_Id);
        parms.put("date",DateMonth);
        parms.put("quantity",quantity);
        parms.put("amount",amount);
        parms.put("month",cur_month);
        parms.put("year",year_x);
        aQuery.ajax(ConnectionUrl.ADD_GHAT_DETAILS, parms, JSONObject.class, addMaterialCallBack);
    }

    /**
     * Rebuilt for each reply row, so it holds only the last row's "Success" value.
     */
    HashMap<String,String> queryValues ;

    AjaxCallback<JSONObject> addMaterialCallBack = new AjaxCallback<JSONObject>() {
        @Override
        public void callback(String url, JSONObject object, AjaxStatus status) {
            super.callback(url, object, status);
            // Reset first so that a null reply, a parse error or an empty array all end in the
            // failure toast.
            sucess = "";
            if(object != null){
                try {
                    JSONArray categories = object.getJSONArray("tblmaterial");
                    for(int i=0 ; i<categories.length() ; i++){
                        JSONObject catObj = (JSONObject) categories.get(i);
                        queryValues = new HashMap<String, String>();
                        queryValues.put("Success",catObj.get("Success").toString());
                        sucess = catObj.get("Success").toString();
                    }
                }
                catch(Exception e) {
                    e.printStackTrace();
                }
            }

            prgDialog.dismiss();
            // Only a "Success" value of "A" counts as success; then the quantity field is cleared
            // and other selections are kept for the next entry.
            if (sucess.equals("A")||(sucess=="A")){
                edit_material.setText("");

                Toast.makeText(activity,getString(R.string.sucessfull),Toast.LENGTH_SHORT).show();
            }else{
                Toast.makeText(activity,getString(R.string.unsucessfull),Toast.LENGTH_SHORT).show();
            }
        }
    };

    /**
     * First network call of the screen; its reply fills the village spinner and sets the listener
     * that loads card types.
     */
    private void getVillageInfo() {
        prgDialog.show();
        String url = ConnectionUrl.GENERAL_DETAILS;
        HashMap<String,String> mParams= new HashMap<String, String>();
        villageList = new ArrayList<>();
        villageMap = new HashMap<>();
        mParams.put("tag","getVillageDetails");
        mParams.put("tenant_id",tenant_id);
        aQuery.ajax(url, mParams, JSONObject.class, getVillageName);
    }

    /**
     * Id-to-name maps and name lists for the spinners; each map is created together with its list
     * just before its request.
     */
    HashMap<String,String> villageMap, cardMap,materialTypeMap ;
    List<String> villageList, cardList,materialTypeList;

    /**
     * Builds the village spinner from "tblvillage" rows and then sets the selection listener, so
     * each village change reloads cards.
     */
    AjaxCallback<JSONObject> getVillageName = new AjaxCallback<JSONObject>() {
        @Override
        public void callback(String url, JSONObject object, AjaxStatus status) {
            Log.d(TAG,"Response -->"+ object);
            super.callback(url, object, status);
            if(object != null){
                try {
                    JSONArray ja = object.getJSONArray("tblvillage");
                    for(int i=0 ; i<ja.length() ; i++){
                        JSONObject jo = (JSONObject) ja.get(i);
                        villageMap.put(jo.get("id").toString(), jo.get("village_name").toString());
                        villageList.add(jo.get("village_name").toString());
                    }
                }
                catch(Exception e) {
                    e.printStackTrace();
                }

            }

            prgDialog.dismiss();
            ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(activity, android.R.layout.simple_spinner_item, villageList);
            dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spinner_vellage.setAdapter(dataAdapter);
            // Setting a non-empty adapter normally selects the first village and fires this
            // listener, so cards load without a tap.
            spinner_vellage.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    villageName = spinner_vellage.getSelectedItem().toString();
                    for(String key:villageMap.keySet()){
                        if (villageMap.get(key).equals(villageName)){
                            village_Id = key;
                        }

                    }

                    // Each call makes new card containers and a new request; the card spinner is
                    // replaced only when that reply arrives.
                    getCardInfo();


                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });


        }
    };

    /**
     * Makes the date field open the date picker through the managed dialog id.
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
        if (id == DIALOG_ID)
            return new DatePickerDialog(this, dpickerListner, year_x, month_x,day_x);
        return null;
    }

    private DatePickerDialog.OnDateSetListener dpickerListner = new DatePickerDialog.OnDateSetListener() {

        // Holds the last parsed date for the display text below.
        public Date date1;

        @SuppressLint("SimpleDateFormat")
        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear,
                              int dayOfMonth) {

            int month = monthOfYear+1;
            // Unpadded: month index 2 with day 5 gives a string ending "-3-5", unlike the
            // zero-padded onCreate value.
            DateMonth = String.valueOf(year)+"-"+String.valueOf(month)+"-"+String.valueOf(dayOfMonth);

            year_x = year;
            // From here month_x holds a 1-based month, unlike the 0-based value onCreate stored.
            month_x = monthOfYear + 1;
            day_x = dayOfMonth;
            cur_month = month_x;
            // Pattern order matches the string built next, month then year then day, so the parse
            // reads each part into the right field.
            SimpleDateFormat sdf = new SimpleDateFormat ( "MM-yyyy-dd") ;
           try
           {   date1 = sdf.parse(month_x + "-" + year_x + "-" +day_x) ;

            String datetimestamp = "dd MMM yyyy";
            // Shows the picked date in the same dd MMM yyyy form onCreate used; on a parse error
            // the old text stays.
            edit_date.setText(DateFormat.format(datetimestamp,date1));
            }
          catch (ParseException e) {
            e.printStackTrace();
          }

        }
    };

        @Override
        public boolean onOptionsItemSelected(MenuItem item) {
            int id = item.getItemId();
            switch (id) {
                // The action-bar up arrow enabled in onCreate closes this screen.
                case android.R.id.home:
                    activity.finish();
                    return true;
            }
            return super.onOptionsItemSelected(item);
        }


    /**
     * Builds a message from the stored status fields (sql_date, m_quantity) and the new quantity;
     * Yes sends addRockelMaterial.
     */
    private void showRockelAlert() {
        new AlertDialog.Builder(activity)
                .setCancelable(false)
                .setTitle(getString(R.string.warning))
                .setMessage(materialName+" "+sql_date +"  "+getString(R.string.dialog_material3)+" "+m_quantity+ " "+getString(R.string.dialog_rockel1)+" \n" +materialName+" "+getString(R.string.dialog_rockel2)+" "+quantity+ getString(R.string.dialog_rockel3))

                .setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int which)
                    {
                        addRockelMaterial();
                    }
                })
                .setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int which)
                    {

                    }
                })
                .setIcon(R.drawable.ic_icon_notify)
                .show();
    }

    /**
     * Ration form of the message above, using the dialog_material strings; Yes sends
     * addRationMaterial.
     */
    private void showAlert() {
        new AlertDialog.Builder(activity)
                .setCancelable(false)
                .setTitle(getString(R.string.warning))
                .setMessage(materialName+" "+sql_date + " "+ getString(R.string.dialog_material3) +" "+m_quantity+ " "+getString(R.string.dialog_material1)+" " +materialName+" "+getString(R.string.dialog_material2)+" "+quantity+" " + getString(R.string.dialog_material14))

                .setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int which)
                    {
                        addRationMaterial();
                    }
                })
                .setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int which)
                    {
                    }
                })
                .setIcon(R.drawable.ic_icon_notify)
                .show();
    }

    /**
     * Unlike the ration check, it sends no material or card id. The reply still goes to
     * checkmaterialCall, which picks the Rockel dialog because material_Id is 1.
     */
    private void checkRockelStatus() {
        prgDialog.show();
        Map<String,Object> parms = new HashMap<String, Object>();
        parms.put("tag", "checkRockelStatus");
        parms.put("tenant_id",tenant_id);
        parms.put("village_Id",village_Id);
        parms.put("date",DateMonth);
        parms.put("month",cur_month);
        parms.put("year",year_x);

        aQuery.ajax(ConnectionUrl.ADD_GHAT_DETAILS, parms, JSONObject.class, checkmaterialCall);
    }
}
