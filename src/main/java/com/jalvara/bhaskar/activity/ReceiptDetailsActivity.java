/*
 * Shows one receipt: the card number, the holder's name from the local user list, the total amount
 * and the receipt number, plus the receipt's item rows from a local database, then asks a server
 * for the card type's display name. onCreate reads the card, village, user, receipt and card type
 * values from the launching intent and uses them for these lookups; the network request is sent
 * only when a card type was passed. Tapping the receipt number opens an edit dialog filled from
 * this activity's fields. setTotalAmount and setData repeat onCreate's database reads for the
 * total and the list, so calling them refreshes those views.
 */
package com.jalvara.bhaskar.activity;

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
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.jalvara.bhaskar.R;
import com.jalvara.bhaskar.adapter.AdapterReciptDialog;
import com.jalvara.bhaskar.dbconfig.DBControllerReceiptDetails;
import com.jalvara.bhaskar.dbconfig.DBControllerUserList;
import com.jalvara.bhaskar.utils.ConnectionDetector;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ReceiptDetailsActivity extends AppCompatActivity {
    public static final String TAG = "ReceiptDetailsActivity";

    ListView myList;
    private ProgressDialog prgDialog;

    private AQuery aQuery;
    private SharedPreferences pref;
    /**
     * These default to "" so that concatenation and length checks have a value before the intent
     * extras are read.
     */
    private String cardNumber="",tenant_id="",sucess="",DateMonth="",village_id="",cardHolder="",u_id="",str_rate="";
    private String detailsId="",quantity="",rate="",old_quantity="",old_totalrate="",m_id="",userId="",old_purRate="",card_type="";
    private String cardName="";

    /**
     * ch_name receives the card holder row looked up by card number and village.
     */
    HashMap<String,String> queryValues,ch_name=new HashMap<String, String>();
    HashMap<String,String> total_rate=new HashMap<String, String>();

    private Button btn_edit,btn_delete,btn_save;
    private String  receipt_no;
    private String materialName;
    private ConnectionDetector connectionDetector;

    private TextView txt_rcnumber,txt_cardHolder,txt_totalRate,txt_receipt_no;
    TextView txt_cardName;
    TextView txt_materialType,txt_rate,txt_quantity,txt_totalamount;
    EditText edit_rate;
    ArrayList<HashMap<String, String>> usersList = new ArrayList<HashMap<String, String>>();
    private AdapterReciptDialog adapter;

    DBControllerReceiptDetails dbControllerReceiptDetails;
    private DBControllerUserList dbControllerUserList;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setContentView(R.layout.view_receipt_details);
        dbControllerReceiptDetails=new DBControllerReceiptDetails(this);
        connectionDetector=new ConnectionDetector(this);
        dbControllerUserList=new DBControllerUserList(this);

        txt_rcnumber = findViewById(R.id.txt_rcnumber);
        txt_cardHolder = findViewById(R.id.txt_cardHolder);
        txt_totalRate = findViewById(R.id.txt_totalRate);
        txt_receipt_no = findViewById(R.id.txt_receipt_no);
        txt_cardName= findViewById(R.id.txt_cardName);
        myList = findViewById(R.id.myList1);
        aQuery=new AQuery(this);

        // tenant_id is null when "MyPref" has no stored value for it.
        pref = getSharedPreferences("MyPref", MODE_PRIVATE);
        tenant_id = pref.getString("tenant_id", null);

        // Bundle.getString returns null for an absent key, so a missing extra replaces the ""
        // default with null; keys such as "village_Id" and "recipt_no" must be spelled exactly as
        // the sender wrote them.
        Bundle mBundle = getIntent().getExtras();
        if (mBundle != null) {
            cardNumber =mBundle.getString("cardNumber");
            DateMonth=mBundle.getString("DateMonth");
            village_id=mBundle.getString("village_Id");
            u_id=mBundle.getString("u_id");
            receipt_no=mBundle.getString("recipt_no");
            card_type=mBundle.getString("card_type");

        }


        // A failed lookup is only logged, so the header keeps the card number and the holder name
        // stays blank.
        try {
            txt_rcnumber.setText(getString(R.string.card_number)+" - "+cardNumber);
            ch_name=dbControllerUserList.getCardHolder(cardNumber,village_id);

            cardHolder = ch_name.get("marathi_name");
            txt_cardHolder.setText(cardHolder);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The total is read for this u_id; a null or empty "rate" shows "0.0", so a stored "125.5"
        // gives "… - 125.5" and a missing one gives "… - 0.0".
        total_rate=dbControllerReceiptDetails.getTotalRate(u_id);
        str_rate=total_rate.get("rate");
        if(str_rate != null && str_rate.length()>0){
            txt_totalRate.setText(getString(R.string.str_totlaAmount)+" - "+str_rate);
        }else{
            txt_totalRate.setText(getString(R.string.str_totlaAmount)+" - "+"0.0");
        }
        // The receipt number is appended with no " - " separator, unlike the other header lines.
        txt_receipt_no.setText(getString(R.string.str_receipt_no)+receipt_no);

        // clear() empties the list the field held, and the field is then pointed at the fresh list
        // from the database.
        usersList.clear();
        usersList=dbControllerReceiptDetails.getDetails();
        // An empty result detaches any adapter and shows a "no data" toast instead of an empty
        // list.
        if(usersList.size()!=0){
            adapter = new AdapterReciptDialog(this,  usersList);
            myList.setAdapter(adapter);
        }else{
            myList.setAdapter(null);
            Toast.makeText(this, "no data", Toast.LENGTH_SHORT).show();
        }

        // card_type must be non-null here; an empty value skips the card name request, and the
        // label keeps its layout state.
        if(card_type.length()>0){
            String url = ConnectionUrl.GENERAL_DETAILS;

            Map<String, Object> parms = new HashMap<String, Object>();
            parms.put("tag","getCardName");
            parms.put("card_type",card_type);
            aQuery.ajax(url, parms, JSONObject.class, cardNameCallBack);
        }

        txt_receipt_no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                servicedialog();
            }
        });

    }

    /**
     * A new dialog is built on each tap and the dialog fields are rebound to its views, so they
     * always point at the latest dialog shown.
     */
    private void servicedialog() {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_edit_ration_material);

        txt_materialType=dialog.findViewById(R.id.txt_materialType);
        txt_rate=dialog.findViewById(R.id.txt_rate);
        txt_quantity=dialog.findViewById(R.id.txt_quantity);
        txt_totalamount=dialog.findViewById(R.id.txt_totalRate);
        edit_rate=dialog.findViewById(R.id.edit_rate);
        btn_delete=dialog.findViewById(R.id.btn_delete);
        btn_save=dialog.findViewById(R.id.btn_save);
        btn_edit=dialog.findViewById(R.id.btn_edit);

        txt_materialType.setText(materialName);
        txt_rate.setText(old_purRate);
        txt_quantity.setText(old_quantity);
        txt_totalamount.setText(old_totalrate);
        dialog.show();
    }

    /**
     * Uses the same rate lookup and "0.0" fallback as onCreate, but stores the value in the field
     * rate.
     */
    public void setTotalAmount(Activity activity){
        total_rate=dbControllerReceiptDetails.getTotalRate(u_id);
        rate=total_rate.get("rate");
        if(rate != null && rate.length()>0){
            txt_totalRate.setText(getString(R.string.str_totlaAmount)+" - "+rate);
        }else{
            txt_totalRate.setText(getString(R.string.str_totlaAmount)+" - "+"0.0");
        }
    }
    /**
     * Rebuilds the adapter from a fresh database read, with the same empty-list handling as
     * onCreate.
     */
    public void setData(Activity activity){
        usersList.clear();
        usersList=dbControllerReceiptDetails.getDetails();
        if(usersList.size()!=0){
            adapter = new AdapterReciptDialog(this,  usersList);
            myList.setAdapter(adapter);
        }else{
            myList.setAdapter(null);
            Toast.makeText(this, "no data", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Iterates the "tbl_card_type" array and keeps the last row's "cardName"; on a null response
     * or a parse error, cardName keeps its earlier value, "" at first.
     */
    AjaxCallback<JSONObject> cardNameCallBack = new AjaxCallback<JSONObject>() {
        @Override
        public void callback(String url, JSONObject jsonObject, AjaxStatus status) {
            Log.d(TAG,"Response --->"+jsonObject);
            super.callback(url, jsonObject, status);
            if (jsonObject != null) {
                try {
                    JSONArray categories = jsonObject.getJSONArray("tbl_card_type");
                    for (int x = 0; x < categories.length(); x++) {
                        JSONObject catObj = (JSONObject) categories.get(x);
                        cardName = catObj.get("cardName").toString();

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // INVISIBLE hides the label but keeps its space in the layout.
            if(cardName.length()>=1){
                txt_cardName.setVisibility(View.VISIBLE);
                txt_cardName.setText(getString(R.string.card_type)+" :- "+cardName);
            }else{
                txt_cardName.setVisibility(View.INVISIBLE);
            }
        }
    };


    /**
     * The up arrow enabled in onCreate arrives as android.R.id.home and closes this screen.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {


        switch (item.getItemId()) {
            case android.R.id.home: {
                this.finish();
                return true;
            }
            default:
                return super.onOptionsItemSelected(item);
        }
    }

}
