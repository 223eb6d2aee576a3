/*
 * Records a material distribution against a ration card: the user picks a village, a date and a
 * card number, chooses one of two radio options, and for the ration option also picks materials
 * from a multi-select list. A village list is fetched from the server when the screen is created,
 * and its id-to-name map later turns the chosen village name back into an id. Submitting posts one
 * of two requests through AQuery, and each reply callback replaces a local table with the returned
 * rows and branches on the last row's Success code. If the reply asks for a receipt number, a
 * dialog collects one and a second request stores it, after which updateStatus opens the matching
 * receipt screen. Fields such as village_Id, cardNumber, DateMonth, entry_id, recipt_no and
 * rec_type are written by earlier steps and read by later callbacks, so the steps must run in that
 * order.
 */
package com.jalvara.bhaskar.fragments;

import com.jalvara.bhaskar.library.ConnectionUrl;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatSpinner;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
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
import com.jalvara.bhaskar.activity.ReceiptDetailsActivity;
import com.jalvara.bhaskar.activity.RockelReceiptActivity;
import com.jalvara.bhaskar.dbconfig.DBControllerReceiptDetails;
import com.jalvara.bhaskar.dbconfig.DBControllerRockel;
import com.jalvara.bhaskar.utils.ConnectionDetector;
import com.jalvara.bhaskar.utils.MultiSelectionSpinner;
import com.jalvara.bhaskar.utils.SelectDateFragment;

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
 * Implements the multi-select listener only to satisfy setListener; the chosen materials are read
 * directly from the spinner when the submit button is pressed.
 */
public class ReshitFragment extends Fragment implements MultiSelectionSpinner.OnMultipleItemsSelectedListener {

    /**
     * Log tag for the raw server responses printed by the village and purchase callbacks.
     */
    public static final String TAG="ReshitFragment";
    private View rooView;
    private AppCompatSpinner spinner_vellage;
    private MultiSelectionSpinner spinner_MaterialType;
    private EditText edit_date,edit_cardNumber;
    private Button btn_submit;
    static final int DIALOG_ID = 0;
    private int year_x, month_x, day_x;
    private RadioGroup rationType;
    private Calendar localCalendar;
    private RadioButton radioButton,rationRadio,rockelRadio,radioSMSYes;
    private String villageName="",ration;
    private String materialName="",materialName1="";
    private String month = "";
    private String quantity = "";
    private String amount = "";
    private String village_Id="";
    /**
     * Success code from the last row of the latest purchase reply; each callback resets it to ""
     * first, so a null or unparsable reply falls through to the failure toast.
     */
    private String sucess="";
    /**
     * Date sent to the server. It starts as zero-padded yyyy-MM-dd for today, while the picker
     * writes it unpadded, e.g. month index 2 and day 7 give year-3-7.
     */
    private String DateMonth="";
    private String cardNumber="";
    /**
     * Receipt number from the last reply row, later replaced by whatever the user types in the
     * receipt dialog.
     */
    private String recipt_no="";
    /**
     * u_id of the last reply row, sent as entry_id when a receipt number is updated.
     */
    private String entry_id="";
    private String str_status="";
    private String card_type="";
    /**
     * 1 after a ration purchase and 2 after the other purchase; it is sent as receipt_type and
     * decides which receipt activity updateStatus opens.
     */
    private int rec_type = 1;
    /**
     * Sent as the sms parameter of addRockelRecord; nothing in this class changes it from 0.
     */
    private int sms =0;
    /**
     * A value of 1 from the purchase reply means the server wants a receipt number typed in before
     * the receipt screen is shown.
     */
    private int receipt_status;
    private TextView txt_material;
    private ProgressDialog prgDialog;
    private AQuery aQuery;
    private ConnectionDetector connectionDetector;
    private SharedPreferences pref;
    private DBControllerReceiptDetails dbControllerReceiptDetails;
    private DBControllerRockel dbControllerRockel;

    List<String> materialTypeList;
    List<String> villageList;
    /**
     * Maps nothing in the shown code; material names are sent as one joined string instead of ids.
     */
    HashMap<String, String> materialTypeMap;
    /**
     * Maps server village id to village name; the submit handler searches it by value to recover
     * the id.
     */
    HashMap<String, String> villageMap;
    HashMap<String, String> queryValues;
    /**
     * Holds the rows of the latest purchase reply, cleared by each purchase callback before
     * refilling.
     */
    ArrayList<HashMap<String, String>> usersList = new ArrayList<HashMap<String, String>>();
    private String strDate;

    private int material_Id,material_Id_1;

    /**
     * Overwritten in onActivityCreated from preferences, where a missing key yields null.
     */
    private  String tenant_id=" ";

    /**
     * The six material names offered in the multi-select spinner; the first two are preselected.
     */
    String material_array[] = {"तांदूळ", "गहू", "साखर", "तूरडाळ", "चनाडाळ", "पामतेल"};

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Root view is kept in a field because every later findViewById call, including the
        // checked radio lookup on submit, goes through it.
        rooView = inflater.inflate(R.layout.fragment_rishit, container, false);
        return rooView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        aQuery = new AQuery(getActivity());
        connectionDetector = new ConnectionDetector(getActivity());
        dbControllerReceiptDetails = new DBControllerReceiptDetails(getActivity());
        dbControllerRockel = new DBControllerRockel(getActivity());
        // tenant_id is read once here and sent with the village and purchase requests.
        pref = getActivity().getSharedPreferences("MyPref", getActivity().MODE_PRIVATE);
        tenant_id = pref.getString("tenant_id",null);
        spinner_vellage = rooView.findViewById(R.id.spinner_village);
        spinner_MaterialType = rooView.findViewById(R.id.spinner_material);
        edit_date = rooView.findViewById(R.id.edit_date);
        edit_cardNumber = rooView.findViewById(R.id.edit_cardNumber);
        btn_submit = rooView.findViewById(R.id.btn_signup);
        rationType = rooView.findViewById(R.id.radiotype);
        txt_material = rooView.findViewById(R.id.txt_material);
        rationRadio = rooView.findViewById(R.id.radioRation);
        rockelRadio = rooView.findViewById(R.id.radioRockel);
        localCalendar = Calendar.getInstance();
        // Two formats of the same day: dd MMM yyyy for display and yyyy-MM-dd for the request.
        strDate = new SimpleDateFormat("dd MMM yyyy").format(localCalendar.getTime());
        DateMonth = new SimpleDateFormat("yyyy-MM-dd").format(localCalendar.getTime());
        edit_date.setText(strDate);
        spinner_MaterialType.setItems(material_array);
        // Preselects indices 0 and 1, so a ration submit without touching the list sends the first
        // two materials.
        spinner_MaterialType.setSelection(new int[]{0, 1});
        spinner_MaterialType.setListener(this);
        // Progress dialog shown by addRockelMaterial and updateReceiptNumber; AddMaterialTask
        // replaces this field with a fresh dialog, and every callback dismisses whichever one the
        // field then holds.
        prgDialog = new ProgressDialog(getActivity());
        prgDialog.setMessage(getString(R.string.buy_material));
        prgDialog.setIndeterminate(false);
        prgDialog.setCancelable(true);
        // Shows the material label and spinner only while the ration option is checked and hides
        // them for the other option.
        rationType.setOnCheckedChangeListener(
                new RadioGroup.OnCheckedChangeListener() {

                    @Override
                    public void onCheckedChanged(RadioGroup group, int checkedId) {
                        ration = rationRadio.getText().toString();
                        if (rationRadio.isChecked()) {
                            txt_material.setVisibility(View.VISIBLE);
                            spinner_MaterialType.setVisibility(View.VISIBLE);
                        } else {
                            txt_material.setVisibility(View.GONE);
                            spinner_MaterialType.setVisibility(View.GONE);
                        }
                    }
                });

        // Villages load only when online; otherwise the spinner stays without an adapter, so the
        // submit guard on the selected item returns early.
        if (connectionDetector.isConnectedToInternet()) {
            getVillageInfo();
        } else {
            connectionDetector.showToast();
        }

        btn_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (connectionDetector.isConnectedToInternet()) {
                    // No village selected, either because loading failed or the list is empty,
                    // means nothing is submitted.
                    if (spinner_vellage.getSelectedItem() == null) {
                        return;
                    }
                    int selectedId = rationType.getCheckedRadioButtonId();
                    radioButton = rooView.findViewById(selectedId);
                    ration = radioButton.getText().toString();
                    // The ration branch sends the joined material names; the other branch sends a
                    // fixed material id instead.
                    if (rationRadio.isChecked()) {
                        materialName1 = spinner_MaterialType.getSelectedItemsAsString().toString();
                        // All whitespace is stripped from the joined selection, including spaces
                        // inside a material name, before it is sent as materialName.
                        materialName = materialName1.replaceAll("\\s+", "");
                        cardNumber = edit_cardNumber.getText().toString();
                        villageName = spinner_vellage.getSelectedItem().toString();


                        // Reverse lookup by name: when several ids share a name the last one
                        // iterated wins, and when none match village_Id keeps its previous value,
                        // initially "".
                        for (String key : villageMap.keySet()) {
                            if (villageMap.get(key).equals(villageName)) {
                                village_Id = key;
                            }
                        }

                        // An empty card number shows a toast instead of starting the request.
                        if(cardNumber.length()>0)
                            new AddMaterialTask().execute();
                        else
                            Toast.makeText(getActivity(),getString(R.string.msg_card_number),Toast.LENGTH_SHORT).show();

                    } else {

                        // addRockelMaterial sends the literal "1" as material_Id rather than
                        // reading this field.
                        material_Id = 1;
                        cardNumber = edit_cardNumber.getText().toString();
                        villageName = spinner_vellage.getSelectedItem().toString();

                        // Same reverse name-to-id lookup as the ration branch.
                        for (String key : villageMap.keySet()) {
                            if (villageMap.get(key).equals(villageName)) {
                                village_Id = key;
                            }
                        }

                        if(cardNumber.length()>0)
                            addRockelMaterial();
                        else
                            Toast.makeText(getActivity(),getString(R.string.msg_card_number),Toast.LENGTH_SHORT).show();
                    }
                }else {
                        connectionDetector.showToast();
                }
            }
        });

        // The picker opens when the date field gains focus, so tapping it again while it already
        // has focus does not reopen it.
        edit_date.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus)
                    showDatePicker();
            }
        });
    }

    /**
     * Fresh list and map are created before the request, so the callback fills empty containers
     * and never repeats entries from an earlier load.
     */
    private void getVillageInfo() {
        String url = ConnectionUrl.GENERAL_DETAILS;
        HashMap<String, String> mParams = new HashMap<String, String>();
        villageList = new ArrayList<>();
        villageMap = new HashMap<String, String>();
        mParams.put("tag","getVillageDetails");
        mParams.put("tenant_id",tenant_id);
        // Parameters go as a form map; the reply is parsed as a JSONObject and handed to
        // getVillageName.
        aQuery.ajax(url, mParams, JSONObject.class,getVillageName);
    }

    /**
     * Fills the village list from the tblvillage array; the adapter is built even when the reply
     * is null or parsing fails, so the spinner then shows whatever rows were added, possibly none.
     */
    AjaxCallback<JSONObject> getVillageName = new AjaxCallback<JSONObject>() {
        @Override
        public void callback(String url, JSONObject object, AjaxStatus status) {
            Log.d(TAG, "Response -->" + object);
            super.callback(url, object, status);
            if (object != null) {
                try {
                    JSONArray ja = object.getJSONArray("tblvillage");
                    for (int i = 0; i < ja.length(); i++) {
                        JSONObject jo = (JSONObject) ja.get(i);
                        // Each row adds one id-to-name entry and one display name, keeping list
                        // order equal to the server's order.
                        villageMap.put(jo.get("id").toString(),jo.get("village_name").toString());
                        villageList.add(jo.get("village_name").toString());
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // Simple one-line text items for both the closed spinner and its dropdown.
            ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(getActivity(),
                    android.R.layout.simple_spinner_item, villageList);
            dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            // attaching data adapter to spinner
            spinner_vellage.setAdapter(dataAdapter);


        }
    };

    /**
     * Opens SelectDateFragment seeded with today's date, not the previously chosen one, and routes
     * the chosen date to ondate.
     */
    private void showDatePicker() {

        SelectDateFragment date = new SelectDateFragment();
        Calendar calender = Calendar.getInstance();
        Bundle args = new Bundle();
        args.putInt("year", calender.get(Calendar.YEAR));
        args.putInt("month", calender.get(Calendar.MONTH));
        args.putInt("day", calender.get(Calendar.DAY_OF_MONTH));
        date.setArguments(args);
        date.setCallBack(ondate);
        date.show(getActivity().getSupportFragmentManager(), "Date Picker");
    }

    /**
     * Receives the picked date, rebuilds DateMonth from it and redisplays it in the dd MMM yyyy
     * format used at startup.
     */
    DatePickerDialog.OnDateSetListener ondate = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year,
                              int monthOfYear, int dayOfMonth) {
            /*
             * Show selected date
             */
            String dateInString;
            // monthOfYear is zero-based, so 0 becomes 1; the parse round-trip leaves the number
            // unchanged.
            int month=Integer.parseInt(String.valueOf(monthOfYear))+1;
            DateMonth=String.valueOf(year)+"-"+String.valueOf(month)+"-"+String.valueOf(dayOfMonth);
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            Date  date = null;
            try {
                // The yyyy-MM-dd pattern still parses unpadded parts such as year-1-5, so the
                // field shows day 05 of the first month; on a parse failure the field is left as
                // it was while DateMonth keeps the new value.
                date = sdf.parse(DateMonth);
                dateInString = "dd MMM yyyy";
                edit_date.setText(DateFormat.format(dateInString, date));

            } catch (ParseException e) {
                e.printStackTrace();
            }


        }
    };

    /**
     * Left empty because the selection is read from the spinner at submit time.
     */
    @Override
    public void selectedIndices(List<Integer> indices) {

    }

    @Override
    public void selectedStrings(List<String> strings) {

    }

    /**
     * Posts the addRockelRecord request with the current village id, date, card number and sms
     * flag; the reply is handled by disMaterialRockelCallBack.
     */
    private void addRockelMaterial(){
        prgDialog.show();
        String url = ConnectionUrl.MATERIAL_DETAILS;
        Map<String, Object> parms = new HashMap<>();
        parms.put("tag","addRockelRecord");
        parms.put("tenant_id",tenant_id);
        parms.put("village_Id",village_Id);
        parms.put("material_Id","1");
        parms.put("month",DateMonth);
        parms.put("card_no",cardNumber);
        parms.put("sms",sms);
        aQuery.ajax(url, parms, JSONObject.class, disMaterialRockelCallBack);
    }

    /**
     * The local table and usersList are cleared before the reply is inspected, so even a null
     * reply leaves them empty.
     */
    AjaxCallback<JSONObject> disMaterialRockelCallBack = new AjaxCallback<JSONObject>() {
        @Override
        public void callback(String url, JSONObject object, AjaxStatus status) {
            Log.d(TAG, "Response --->" + object);
            super.callback(url, object, status);
            sucess = "";
            usersList.clear();
            dbControllerRockel.resetTables();
            if (object != null) {
                try {

                    JSONArray categories = object.getJSONArray("tblmaterial");
                    // Every row is stored locally and added to usersList, while the scalar fields
                    // are overwritten per row, so the last row decides the outcome.
                    for (int i = 0; i < categories.length(); i++) {
                        JSONObject catObj = (JSONObject) categories.get(i);
                        queryValues = new HashMap<String, String>();
                        queryValues.put("Success",catObj.get("Success").toString());
                        queryValues.put("d_id", catObj.get("id").toString());
                        queryValues.put("u_id", catObj.get("u_id").toString());
                        queryValues.put("m_id", catObj.get("m_id").toString());
                        queryValues.put("rate", catObj.get("rate").toString());
                        queryValues.put("quantity", catObj.get("quantity").toString());
                        queryValues.put("date", catObj.get("date").toString());
                        queryValues.put("name", catObj.get("name").toString());
                        queryValues.put("per_rate", catObj.get("per_rate").toString());
                        queryValues.put("tenant_id", catObj.get("tenant_id").toString());
                        queryValues.put("village_Id", catObj.get("village_Id").toString());
                        queryValues.put("card_type", catObj.get("card_type").toString());
                        queryValues.put("receipt_no",catObj.get("receipt_no").toString());
                        sucess=catObj.get("Success").toString();
                        recipt_no=catObj.get("receipt_no").toString();
                        // A non-numeric receipt_status throws into the catch below after this
                        // row's sucess and recipt_no are already set but before the row is
                        // inserted, and receipt_status keeps its earlier value.
                        receipt_status= Integer.parseInt(catObj.get("receipt_status").toString());
                        entry_id=catObj.get("u_id").toString();
                        dbControllerRockel.insert(queryValues);
                        usersList.add(queryValues);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Dismissed before branching so the dialogs and activities below are not covered by
            // the progress spinner.
            prgDialog.dismiss();
            // Code A either asks for a receipt number, when receipt_status is 1 and marked with
            // rec_type 2, or opens RockelReceiptActivity with the card, date, village and receipt
            // number.
            if(sucess.equals("A") || sucess =="A" ){
                if(receipt_status== 1){
                    rec_type=2;
                    showReceiptDialog();
                }else{
                    edit_cardNumber.setText("");
                    Toast.makeText(getActivity(),getString(R.string.sucessfull),Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent(getActivity(),RockelReceiptActivity.class);
                    intent.putExtra("cardNumber",cardNumber);
                    intent.putExtra("DateMonth",DateMonth);
                    intent.putExtra("village_Id",village_Id);
                    intent.putExtra("recipt_no",recipt_no);
                    startActivity(intent);
                }
            }else if(sucess.equals("C") || sucess =="C"){
                // Code C shows the already-recorded warning and keeps the card number in the
                // field.
                showDialog(getString(R.string.alert_alreadyRockel));
            }else if(sucess.equals("B") || sucess =="B"){
                edit_cardNumber.setText("");
                showDialog(getString(R.string.gas_msg));
            }else{
                Toast.makeText(getActivity(), getString(R.string.unsucessfull), Toast.LENGTH_SHORT).show();
            }
        }
    };

    /**
     * Warning dialog that cannot be cancelled by touch or back; its single button only closes it.
     */
    private void showDialog(String msg){

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(getString(R.string.warning));
        builder.setIcon(R.drawable.ic_icon_notify);
        builder.setMessage(msg)
                .setCancelable(false)
                .setPositiveButton(getString(R.string.ok_agree), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                    }
                });
        AlertDialog alert = builder.create();
        alert.show();

    }

    /**
     * Shows a newly built progress dialog, then issues the BuyRationMaterial request from
     * doInBackground; the reply arrives in disMaterialCallBack, and the task's own result is
     * always null.
     */
    class AddMaterialTask extends AsyncTask<String, String, String> {

        /**
         * Before starting background thread Show Progress Bar Dialog
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Replaces the shared prgDialog, so the dismiss in disMaterialCallBack closes this
            // instance.
            prgDialog = new ProgressDialog(getActivity());
            prgDialog.setMessage(getString(R.string.buy_material));
            prgDialog.setIndeterminate(false);
            prgDialog.setCancelable(true);
            prgDialog.show();
        }

        @Override
        public String doInBackground(String... args) {
            String url = ConnectionUrl.MATERIAL_DETAILS;
            Map<String, Object> parms = new HashMap<>();
            parms.put("tag","BuyRationMaterial");
            parms.put("tenant_id",tenant_id);
            parms.put("village_Id", village_Id);
            parms.put("materialName", materialName);
            parms.put("month", DateMonth);
            parms.put("card_no", cardNumber);
            aQuery.ajax(url, parms, JSONObject.class, disMaterialCallBack);
            return null;
        }
    }

    /**
     * Unlike the other purchase callback, usersList and the receipt table are cleared only after
     * the tblmaterial array is found, so a null reply or a missing key leaves the previous rows in
     * place.
     */
    AjaxCallback<JSONObject> disMaterialCallBack = new AjaxCallback<JSONObject>() {
        @Override
        public void callback(String url, JSONObject object, AjaxStatus status) {
            Log.d(TAG, "Response --->" + object);
            super.callback(url, object, status);
            sucess = "";
            if (object != null) {
                try {

                    JSONArray categories = object.getJSONArray("tblmaterial");
                    usersList.clear();
                    dbControllerReceiptDetails.resetTables();
                    for (int i = 0; i < categories.length(); i++) {
                        JSONObject catObj = (JSONObject) categories.get(i);
                        queryValues = new HashMap<String, String>();
                        queryValues.put("Success",catObj.get("Success").toString());
                        queryValues.put("d_id", catObj.get("id").toString());
                        queryValues.put("u_id", catObj.get("u_id").toString());
                        queryValues.put("m_id", catObj.get("m_id").toString());
                        queryValues.put("rate", catObj.get("rate").toString());
                        queryValues.put("quantity", catObj.get("quantity").toString());
                        queryValues.put("date", catObj.get("date").toString());
                        queryValues.put("name", catObj.get("name").toString());
                        queryValues.put("per_rate", catObj.get("per_rate").toString());
                        queryValues.put("tenant_id", catObj.get("tenant_id").toString());
                        queryValues.put("village_Id", catObj.get("village_Id").toString());
                        queryValues.put("card_type", catObj.get("card_type").toString());
                        queryValues.put("receipt_no",catObj.get("receipt_no").toString());
                        sucess=catObj.get("Success").toString();
                        recipt_no=catObj.get("receipt_no").toString();
                        receipt_status=Integer.parseInt(catObj.get("receipt_status").toString());
                        entry_id=catObj.get("u_id").toString();
                        // card_type is kept only on this path because ReceiptDetailsActivity
                        // receives it and the other receipt activity does not.
                        card_type=catObj.get("card_type").toString();
                        dbControllerReceiptDetails.insert(queryValues);
                        usersList.add(queryValues);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            prgDialog.dismiss();
            // Code A with receipt_status 1 asks for a receipt number under rec_type 1; otherwise
            // it clears the card field and opens ReceiptDetailsActivity.
            if(sucess.equals("A") || sucess =="A" ){
                if(receipt_status==1){
                    rec_type=1;
                    showReceiptDialog();
                }else{
                edit_cardNumber.setText("");
                Toast.makeText(getActivity(),getString(R.string.sucessfull),Toast.LENGTH_SHORT).show();
                Intent intent = new Intent(getActivity(),ReceiptDetailsActivity.class);
                intent.putExtra("cardNumber",cardNumber);
                intent.putExtra("DateMonth",DateMonth);
                intent.putExtra("village_Id",village_Id);
                intent.putExtra("recipt_no",recipt_no);
                intent.putExtra("card_type",card_type);
                startActivity(intent);
                }
            }else if(sucess.equals("B") || sucess =="B"){
                showDialog(getString(R.string.alert_alreadyRation));
            }else{
                Toast.makeText(getActivity(), getString(R.string.unsucessfull), Toast.LENGTH_SHORT).show();
            }
        }
    };

    /**
     * Title-less dialog for typing a receipt number; an empty entry is ignored and the dialog
     * stays open, while closing it with back skips the update entirely.
     */
    private void showReceiptDialog(){
        final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_receipt_layout);
        final EditText edit_receipt = dialog.findViewById(R.id.edit_receipt);
        final TextView submit_key = dialog.findViewById(R.id.btn_submit_key);
        submit_key.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // recipt_no is overwritten with the typed value, which updateStatus later forwards
                // to the receipt activity.
                recipt_no  = edit_receipt.getText().toString();
                if(recipt_no.length()>=1){
                    updateReceiptNumber(recipt_no);
                    dialog.dismiss();
                }
            }
        });

        dialog.show();

    }

    /**
     * Sends the typed receipt with entry_id and rec_type from the purchase reply that requested
     * it, together with the current DateMonth.
     */
    private void updateReceiptNumber(String recepit){
        prgDialog.show();
        Map<String, Object> parms = new HashMap<>();
        parms.put("tag","updateReceiptNumber");
        parms.put("DateMonth", DateMonth);
        parms.put("entry_id", entry_id);
        parms.put("recepit", recepit);
        parms.put("receipt_type", rec_type);
        aQuery.ajax(ConnectionUrl.MATERIAL_DETAILS, parms, JSONObject.class, getReceiptCallBack);
    }

    /**
     * Takes Success from the last tblUpdateReceipt row and always calls updateStatus, even when
     * the reply is null and str_status stays "".
     */
    AjaxCallback<JSONObject> getReceiptCallBack = new AjaxCallback<JSONObject>() {
        @Override
        public void callback(String url, JSONObject object, AjaxStatus status) {
            super.callback(url, object, status);
            str_status = "";
            if (object != null) {
                try {

                    JSONArray categories = object.getJSONArray("tblUpdateReceipt");
                    for (int i = 0; i < categories.length(); i++) {
                        JSONObject catObj = (JSONObject) categories.get(i);
                        str_status = catObj.get("Success").toString();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            prgDialog.dismiss();
            updateStatus();
        }
    };

    /**
     * On code A it clears the card field and opens the receipt activity chosen by rec_type, 1 for
     * ReceiptDetailsActivity with card_type and any other value for RockelReceiptActivity; every
     * other code shows a generic error toast.
     */
    private void updateStatus(){
        if(str_status.equals("A") || str_status =="A" ){
            edit_cardNumber.setText("");
            Toast.makeText(getActivity(),getString(R.string.sucessfull),Toast.LENGTH_SHORT).show();
            if(rec_type==1){
                Intent intent = new Intent(getActivity(),ReceiptDetailsActivity.class);
                intent.putExtra("cardNumber",cardNumber);
                intent.putExtra("DateMonth",DateMonth);
                intent.putExtra("village_Id",village_Id);
                intent.putExtra("recipt_no",recipt_no);
                intent.putExtra("card_type",card_type);
                startActivity(intent);
            }else{
                Intent intent = new Intent(getActivity(), RockelReceiptActivity.class);
                intent.putExtra("cardNumber",cardNumber);
                intent.putExtra("DateMonth",DateMonth);
                intent.putExtra("village_Id",village_Id);
                intent.putExtra("recipt_no",recipt_no);
                startActivity(intent);
            }
        }else{
            Toast.makeText(getActivity(), "Some thing went wrong", Toast.LENGTH_SHORT).show();
        }
    }
}
