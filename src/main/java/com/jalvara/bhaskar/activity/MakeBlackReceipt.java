/*
 * Lets a user submit one card holder's material purchase for a chosen month, then opens a receipt
 * screen. Card and village details come from the launching intent, and m_id picks the flow: when
 * it is 2 a multi-select material list is shown and the request uses tag BuyRationMaterial;
 * otherwise tag addRockelRecord is sent with material_Id 1. Both requests post to the same URL
 * through AQuery. Each has its own callback that wipes and refills a local table from the
 * tblmaterial rows, then reads the shared sucess field to choose a receipt activity, a warning
 * dialog or a failure toast. The date picker rewrites DateMonth, which the next request sends as
 * month.
 */
package com.jalvara.bhaskar.activity;

import com.jalvara.bhaskar.library.ConnectionUrl;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.jalvara.bhaskar.R;
import com.jalvara.bhaskar.dbconfig.DBControllerReceiptDetails;
import com.jalvara.bhaskar.dbconfig.DBControllerRockel;
import com.jalvara.bhaskar.utils.ConnectionDetector;
import com.jalvara.bhaskar.utils.MultiSelectionSpinner;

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
 * Implements the spinner listener only so it can be passed to setListener; the chosen materials
 * are read from the spinner at submit time instead.
 */
public class MakeBlackReceipt extends AppCompatActivity implements
        MultiSelectionSpinner.OnMultipleItemsSelectedListener {

    private AQuery aQuery;

    private Activity activity;

    private DBControllerReceiptDetails dbControllerReceiptDetails;
    private DBControllerRockel dbControllerRockel;

    private Button btn_submit;

    private TextView txt_village, txt_cardNumber, txt_Name, txt_cardType,txt_material,txt_type;

    private MultiSelectionSpinner spinner_MaterialType;

    private EditText edit_date;

    private ProgressDialog prgDialog;

    private String strDate, ration;

    private ConnectionDetector connectionDetector;

    private Calendar localCalendar;

    private SharedPreferences pref;

    /**
     * Replaced in onCreate by the saved preference, which is null when no tenant_id was stored.
     */
    private String tenant_id = " ";
    private String villageName = "";
    private String materialName = "";
    private String selectedMaterials = "";
    private String month = "";
    private String quantity = "";
    private String amount = "";
    /**
     * Success code from the last row parsed by whichever callback ran. Each callback resets it to
     * empty first, so a value left by an earlier reply cannot start navigation.
     */
    private String sucess = "";

    /**
     * Starting date handed to the picker dialog; set to today in onCreate and overwritten in
     * onDateSet, where month_x is stored 1-based.
     */
    private int year_x, month_x, day_x;

    /**
     * Sent as the month parameter and forwarded to the receipt screens; starts as today's date in
     * yyyy-MM-dd form.
     */
    private String DateMonth="";

    private String card_type = "";

    /**
     * Row maps from the latest reply, cleared before each refill; it is not read anywhere in this
     * class.
     */
    ArrayList<HashMap<String, String>> usersList = new ArrayList<HashMap<String, String>>();

    /**
     * Six spinner labels; their order matters because onCreate preselects indices 0 and 1.
     */
    String material_array[] = {"\u0924\u093e\u0902\u0926\u0942\u0933", "\u0917\u0939\u0942", "\u0938\u093e\u0916\u0930",
            "\u0924\u0942\u0930\u0921\u093e\u0933", "\u091a\u0928\u093e\u0921\u093e\u0933",
            "\u092a\u093e\u092e\u0924\u0947\u0932" };

    private String u_id = "", contact = "", cardName = "", card_no = "", family_member = "",
            village_name = "", cardHolder = "", v_id = "",recipt_no="";

    /**
     * m_id selects the flow. sms is never changed here, so the rockel request always sends 0.
     */
    private int m_id,sms=0;

    /**
     * A new map is made for every row, so each entry in usersList is a separate map.
     */
    HashMap<String, String> queryValues;

    public static final String TAG = "AddMaterial";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_blackreceipt);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        activity = this;

        aQuery = new AQuery(this);
        connectionDetector = new ConnectionDetector(MakeBlackReceipt.this);

        dbControllerReceiptDetails = new DBControllerReceiptDetails(MakeBlackReceipt.this);
        dbControllerRockel = new DBControllerRockel(MakeBlackReceipt.this);

        pref = getSharedPreferences("MyPref", MODE_PRIVATE);
        tenant_id = pref.getString("tenant_id", null);


        txt_village = findViewById(R.id.txt_village);
        txt_cardNumber = findViewById(R.id.txt_cardNumber);
        txt_Name = findViewById(R.id.txt_Name);
        txt_cardType = findViewById(R.id.txt_cardType);
        txt_material = findViewById(R.id.txt_material);
        txt_type = findViewById(R.id.txt_type);



        spinner_MaterialType = findViewById(R.id.spinner_material);
        edit_date = findViewById(R.id.edit_date);
        btn_submit = findViewById(R.id.btn_signup);

        // With no extras every string field keeps its empty default and m_id stays 0, which
        // selects the rockel flow.
        Bundle bundle = getIntent().getExtras();

        if (bundle != null) {
            u_id = bundle.getString("u_id");
            contact = bundle.getString("contact");
            cardName = bundle.getString("cardName");
            card_no = bundle.getString("card_no");
            family_member = bundle.getString("family_member");
            village_name = bundle.getString("village_name");
            cardHolder = bundle.getString("mrName");
            v_id = bundle.getString("v_id");
            // getInt returns 0 when the key is absent, so any launch without m_id 2 takes the
            // non-ration branch.
            m_id = bundle.getInt("m_id");

            txt_village.setText(getString(R.string.village)+" - "+village_name);
            txt_cardNumber.setText(getString(R.string.card_number)+" - "+card_no);
            txt_Name.setText(getString(R.string.hint_card_name)+" - "+cardHolder);
            txt_cardType.setText(getString(R.string.card_type)+" - "+cardName);
        }

        localCalendar = Calendar.getInstance();
        // The field first shows only month and year, while DateMonth keeps the full day; after a
        // pick the field shows day, month and year.
        strDate = new SimpleDateFormat("MMM yyyy").format(localCalendar.getTime());
        DateMonth = new SimpleDateFormat("yyyy-MM-dd").format(localCalendar.getTime());

        edit_date.setText(strDate);

        spinner_MaterialType.setItems(material_array);
        // Preselects the first two materials, so submitting without touching the spinner still
        // sends two names.
        spinner_MaterialType.setSelection(new int[]{0,1});
        spinner_MaterialType.setListener(this);
        if(m_id == 2){
            txt_material.setVisibility(View.VISIBLE);
            spinner_MaterialType.setVisibility(View.VISIBLE);
            txt_type.setText(getString(R.string.ration));
        }else {
            txt_material.setVisibility(View.GONE);
            spinner_MaterialType.setVisibility(View.GONE);
            txt_type.setText(getString(R.string.rokel));
        }


        btn_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (connectionDetector.isConnectedToInternet()) {
                    if(m_id == 2) {
                        // Read at click time rather than from the listener callbacks. All
                        // whitespace is stripped, so any spaces in the spinner's joined string are
                        // removed before sending.
                        selectedMaterials = spinner_MaterialType.getSelectedItemsAsString().toString();
                        materialName = selectedMaterials.replaceAll("\\s+", "");
                        addRationMaterial();
                    }else {
                        addRockelMaterial();
                    }

                } else {
                    connectionDetector.showToast();
                }
            }
        });

        // Built after the click listener is attached, but no click can be delivered before
        // onCreate returns, so the dialog exists when either add method calls show.
        prgDialog = new ProgressDialog(activity);
        prgDialog.setMessage(getString(R.string.buy_material));
        prgDialog.setIndeterminate(false);
        prgDialog.setCancelable(false);


        // Today's date becomes the picker's first selection.
        final Calendar c = Calendar.getInstance();
        year_x = c.get(Calendar.YEAR);
        month_x = c.get(Calendar.MONTH);
        day_x = c.get(Calendar.DAY_OF_MONTH);



        showDialogButton();
    }

    /**
     * Shows the progress dialog, which only the matching callback dismisses. Sends the stripped
     * material names, DateMonth and card number under the BuyRationMaterial tag.
     */
    private void addRationMaterial() {

        prgDialog.show();
        String url = ConnectionUrl.MATERIAL_DETAILS;
        Map<String, Object> parms = new HashMap<String, Object>();
        parms.put("tag", "BuyRationMaterial");
        parms.put("tenant_id", tenant_id);
        parms.put("village_Id", v_id);
        parms.put("materialName", materialName);
        parms.put("month", DateMonth);
        parms.put("card_no", card_no);

        aQuery.ajax(url, parms, JSONObject.class, disMaterialCallBack);

    }

    /**
     * Same endpoint as the ration request, but with a fixed material_Id of 1 and the sms flag; the
     * reply goes to disMaterialRockelCallBack.
     */
    private void addRockelMaterial() {

        prgDialog.show();
        String url = ConnectionUrl.MATERIAL_DETAILS;
        Map<String, Object> parms = new HashMap<String, Object>();
        parms.put("tag", "addRockelRecord");
        parms.put("tenant_id", tenant_id);
        parms.put("village_Id", v_id);
        parms.put("material_Id", "1");
        parms.put("month", DateMonth);
        parms.put("card_no", card_no);
        parms.put("sms",sms);

        aQuery.ajax(url, parms, JSONObject.class, disMaterialRockelCallBack);
    }

    /**
     * Handles the ration reply. Each tblmaterial row is copied into the receipt-details table and
     * into usersList. The last row's receipt_no, Success and card_type decide what happens next.
     */
    AjaxCallback<JSONObject> disMaterialCallBack = new AjaxCallback<JSONObject>() {
        @Override
        public void callback(String url, JSONObject object,
                             AjaxStatus status) {
            Log.d(TAG, "Response --->" + object);
            super.callback(url, object, status);
            sucess = "";

            if (object != null) {
                try {

                    // If the reply lacks this array, the exception is thrown before the list and
                    // table are cleared, so the previous local rows survive and sucess stays
                    // empty.
                    JSONArray categories = object.getJSONArray("tblmaterial");

                    usersList.clear();
                    // Clears the receipt-details table before inserting, so it only ever holds the
                    // latest reply's rows.
                    dbControllerReceiptDetails.resetTables();

                    for (int i = 0; i < categories.length(); i++) {

                        JSONObject catObj = categories.getJSONObject(i);

                        queryValues = new HashMap<String, String>();

                        queryValues.put("Success", catObj.get("Success").toString());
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

                        // Overwritten on every pass, so with several rows the receipt number,
                        // success code and card type all come from the last one.
                        recipt_no = catObj.get("receipt_no").toString();
                        sucess = catObj.get("Success").toString();
                        card_type = catObj.get("card_type").toString();

                        dbControllerReceiptDetails.insert(queryValues);
                        usersList.add(queryValues);



                    }
                } catch (Exception e) {
                    // A row missing any key stops the loop here; rows inserted before it remain in
                    // the table, and sucess keeps the previous row's value.
                    e.printStackTrace();
                }
            }

            // Dismissed on every path, including a null reply, before the result is acted on.
            prgDialog.dismiss();

            // Only "A" opens the receipt screen. Any other value, including the empty string it
            // holds when the reply brought no row, shows the failure toast.
            if (sucess.equals("A") || sucess == "A") {
                Toast.makeText(activity,
                        getString(R.string.sucessfull), Toast.LENGTH_SHORT).show();

                Intent intent = new Intent(MakeBlackReceipt.this, ReceiptDetailsActivity.class);
                intent.putExtra("cardNumber", card_no);
                intent.putExtra("DateMonth", DateMonth);
                intent.putExtra("village_Id", v_id);
                intent.putExtra("recipt_no", recipt_no);
                intent.putExtra("card_type", card_type);
                startActivity(intent);

            } else {
                Toast.makeText(activity,
                        getString(R.string.unsucessfull), Toast.LENGTH_SHORT).show();
            }

        }
    };

    /**
     * Handles the rockel reply. Unlike the ration callback, it clears the list and table before
     * checking the reply. A null reply or missing array therefore leaves the local table empty.
     */
    AjaxCallback<JSONObject> disMaterialRockelCallBack = new AjaxCallback<JSONObject>() {
        @Override
        public void callback(String url, JSONObject object,
                             AjaxStatus status) {
            Log.d(TAG, "Response --->" + object);
            super.callback(url, object, status);

            usersList.clear();
            // Runs even when the reply is null, so a failed request still wipes this table.
            dbControllerRockel.resetTables();
            sucess = "";

            if (object != null) {
                try {

                    JSONArray categories = object.getJSONArray("tblmaterial");

                    for (int i = 0; i < categories.length(); i++) {

                        JSONObject catObj = categories.getJSONObject(i);

                        queryValues = new HashMap<String, String>();

                        queryValues.put("Success", catObj.get("Success").toString());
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
                        // Only this flow stores receipt_no in the row map saved to the local
                        // table.
                        queryValues.put("receipt_no", catObj.get("receipt_no").toString());

                        recipt_no = catObj.get("receipt_no").toString();

                        sucess = catObj.get("Success").toString();



                        dbControllerRockel.insert(queryValues);
                        usersList.add(queryValues);



                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            prgDialog.dismiss();

            // Code A opens RockelReceiptActivity without a card_type extra; code B shows the
            // warning dialog; any other value, including empty, shows the failure toast.
            if (sucess.equals("A") || sucess == "A") {
                Toast.makeText(activity,
                        getString(R.string.sucessfull), Toast.LENGTH_SHORT).show();

                Intent intent = new Intent(MakeBlackReceipt.this, RockelReceiptActivity.class);
                intent.putExtra("cardNumber", card_no);
                intent.putExtra("DateMonth", DateMonth);
                intent.putExtra("village_Id", v_id);
                intent.putExtra("recipt_no", recipt_no);
                startActivity(intent);

            } else if (sucess.equals("B") || sucess == "B") {
                showDialog();
            } else {
                Toast.makeText(activity,
                        getString(R.string.unsucessfull), Toast.LENGTH_SHORT).show();
            }

        }
    };

    /**
     * Overloads the framework's showDialog(int), which the date field uses. This no-argument form
     * builds the warning shown for a B reply.
     */
    private void showDialog() {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(MakeBlackReceipt.this);
        dialogBuilder.setTitle(getString(R.string.warning));
        dialogBuilder.setIcon(R.drawable.ic_icon_notify);
        // Not cancelable, so the OK button is the only way to close it. An AlertDialog button
        // dismisses the dialog itself, which is why the listener body can stay empty.
        dialogBuilder.setMessage(getString(R.string.gas_msg))
                .setCancelable(false)
                .setPositiveButton(getString(R.string.ok_agree), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {


                    }
                });

        AlertDialog alert = dialogBuilder.create();
        alert.show();
    }

    /**
     * Left empty because selections are read directly from the spinner when submit is clicked.
     */
    @Override
    public void selectedIndices(List<Integer> indices) {

    }

    @Override
    public void selectedStrings(List<String> strings) {

    }

    /**
     * Called once at the end of onCreate, after year_x, month_x and day_x hold today's date.
     */
    public void showDialogButton() {
        edit_date.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // A managed dialog is built by onCreateDialog only the
                // first time and is reused after that, so year_x, month_x and day_x only set its
                // starting date once.
                showDialog(DIALOG_ID);
            }
        });
    }

    static final int DIALOG_ID = 0;

    @Override
    protected Dialog onCreateDialog(int id) {

        // Any other id returns null, so only DIALOG_ID produces a dialog.
        if (id == DIALOG_ID)
            return new DatePickerDialog(this, dpickerListner, year_x, month_x, day_x);

        return null;
    }

    private DatePickerDialog.OnDateSetListener dpickerListner = new DatePickerDialog.OnDateSetListener() {

        @SuppressLint("SimpleDateFormat")
        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {

            int month1 = monthOfYear + 1;

            // Built without zero padding. Picking month index 2 and day 5 gives a string ending in
            // -3-5, while the form set in onCreate ends in -03-05.
            DateMonth = String.valueOf(year)+"-"+ String.valueOf(month1)+"-"+String.valueOf(dayOfMonth);

            year_x = year;
            // Stored 1-based so the month-first pattern below parses it directly.
            month_x = (monthOfYear + 1);
            day_x = dayOfMonth;
            // Reparses the picked parts into a Date only to reformat them for display. The values
            // are plain numbers, so a ParseException is only logged and the field keeps its old
            // text.
            SimpleDateFormat sdf = new SimpleDateFormat("MM-yyyy-dd");
            try {
                Date date = sdf.parse(month_x + "-" + year_x + "-" + day_x);
                String myFormat = "dd MMM yyyy";

                edit_date.setText(DateFormat.format(myFormat, date));

            } catch (ParseException e) {
                e.printStackTrace();
            }

        }
    };

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The up arrow enabled in onCreate closes this screen.
            case android.R.id.home:
                this.finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

}
