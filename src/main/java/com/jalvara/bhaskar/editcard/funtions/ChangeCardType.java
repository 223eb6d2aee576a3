/*
 * Shows a dialog for changing one member's ration card type. It loads the village's card types
 * from the server into a spinner, then sends the id of the type the user picks. changeCard builds
 * the dialog and starts the fetch. The getCardName callback fills the lists and labels the current
 * type. The submit click turns the chosen name back into an id and calls updateCardType, whose
 * callback closes the dialog only on success. Every step passes its data through instance fields,
 * and each request shows the shared progress dialog until its callback dismisses it.
 */
package com.jalvara.bhaskar.editcard.funtions;

import com.jalvara.bhaskar.library.ConnectionUrl;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.support.v7.widget.AppCompatSpinner;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.jalvara.bhaskar.R;
import com.jalvara.bhaskar.utils.ConnectionDetector;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ChangeCardType
{

    private static final String TAG = "ChangeCardType";
    private Context context;
    /**
     * Card names in server order; this list backs the spinner, so spinner positions match its
     * order.
     */
    List<String> cardList;
    /**
     * Maps card name to id and is used to find the name of the current type; if two types share a
     * name, the later entry wins.
     */
    HashMap<String ,String>cardMap;
    /**
     * Maps id to card name and is used on submit to turn the selected name back into an id.
     */
    HashMap<String ,String>cardMapId;

    //Connection Detector
    private ConnectionDetector connectionDetector;
    private SharedPreferences pref;
    private TextView text_member ,text_CardType ,txt_dialofTital;
    private Button action_submit;
    private AppCompatSpinner  spinner_cardType;
    private Dialog dialogChangeCard;

    // Progress Dialog Object
    private ProgressDialog prgDialog;
    //aquery
    private AQuery aQuery;

    /**
     * card_id is written by the submit click and read by updateCardType; cardType holds the
     * current type id given to changeCard and is compared with the ids from the server.
     */
    private String form_no="" ,tenant_id="" ,gas_status="" ,gasStatus ="" ,editMsg= "",
            sucess ="",cardType="" ,cardName = "" ,newCardName ="" ,card_id = "";
    /**
     * Builds the helpers once per instance. The progress dialog can't be cancelled by the user, so
     * it stays up until a callback dismisses it.
     */
    public ChangeCardType(Context context) {
        this.context=context;

        connectionDetector = new ConnectionDetector(context);

        // AQuery
        aQuery = new AQuery(context);

        // prgDialog
        prgDialog = new ProgressDialog(context);
        prgDialog.setMessage(context.getString(R.string.loading));
        prgDialog.setIndeterminate(true);
        prgDialog.setCancelable(false);


    }

    /**
     * card_type is the member's current type id, which the fetch callback matches against server
     * ids to show its name. tenant_id is reread from "MyPref" on each call and is null when no
     * value is stored.
     */
    public void changeCard(final String name, final String u_id, final String village_id, final String ration_card_no, String card_type, final String edit_Cat) {

        this.pref=this.context.getSharedPreferences("MyPref", Context.MODE_PRIVATE);
        tenant_id = pref.getString("tenant_id", null);

        cardType = card_type;

        dialogChangeCard = new Dialog(context);
        dialogChangeCard.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogChangeCard.setContentView(R.layout.dialog_change_cardtype);

        txt_dialofTital = dialogChangeCard.findViewById(R.id.txt_dialofTital);
        text_member = dialogChangeCard.findViewById(R.id.text_member);
        action_submit = dialogChangeCard.findViewById(R.id.action_submit);
        spinner_cardType = dialogChangeCard.findViewById(R.id.spinner_cardType);
        text_CardType = dialogChangeCard.findViewById(R.id.text_CardType);


        txt_dialofTital.setText(edit_Cat);
        text_member.setText(name);

        // Runs after tenant_id and the dialog views are set, because the request sends tenant_id
        // and its callback writes to spinner_cardType and text_CardType.
        getCardInfo(village_id);


        action_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The selection is null when the type list came back empty or failed to parse, so
                // submitting is refused with the failure toast.
                if (spinner_cardType.getSelectedItem() == null) {
                    Toast.makeText(context, context.getString(R.string.msg_notUpdateCard), Toast.LENGTH_SHORT).show();
                    return;
                }
                newCardName = spinner_cardType.getSelectedItem().toString();


                // Reverse lookup by scanning every entry. For example, with {"1":"X","2":"Y"},
                // picking "Y" sets card_id to "2". If nothing matches, card_id keeps its earlier
                // value, which starts as "".
                for (String key : cardMapId.keySet()) {

                    if (cardMapId.get(key).equals(newCardName)){
                        card_id = key;
                    }
                }



                // The edit message joins the member name, a fixed text and the new card name, and
                // is sent as edit_Msg.
                editMsg = name+" कार्ड प्रकार बदल करा. "+" "+newCardName;
                updateCardType(name ,u_id ,village_id ,ration_card_no ,edit_Cat);
            }
        });

        dialogChangeCard.show();

    }



    /**
     * Sends the id chosen in the click handler as card_type; the reply goes to
     * updateCardTypeCallBack.
     */
    private void updateCardType(final String name, final String u_id, final String village_id, final String ration_card_no, final String edit_Cat) {
        prgDialog.show();
        HashMap<String, String> mParams = new HashMap<String, String>();
        mParams.put("tag", "changeCardType");
        mParams.put("user_id",u_id);
        mParams.put("village_id",village_id);
        mParams.put("card_type",card_id);
        mParams.put("tenant_id",tenant_id);
        mParams.put("name",name);
        mParams.put("ration_card_no",ration_card_no);
        mParams.put("edit_cat", edit_Cat);
        mParams.put("edit_Msg", editMsg);

        String url = ConnectionUrl.EDIT_URL_TYPE_5;
        aQuery.ajax(url, mParams, JSONObject.class, this.updateCardTypeCallBack);

    }

    /**
     * sucess is cleared first so an "A" left from an earlier submit can't count. Each element of
     * "changeCardType" overwrites it, so the last one decides. A null reply, a missing array or a
     * parse error leaves it empty, which shows the failure toast and keeps the dialog open for
     * another try.
     */
    AjaxCallback<JSONObject> updateCardTypeCallBack = new AjaxCallback<JSONObject>() {

        @Override
        public void callback(String url, JSONObject jsonObject, AjaxStatus status) {
            Log.d("AdharCard", "Response --->" + jsonObject);
            super.callback(url, jsonObject, status);
            {
                sucess = "";
                if (jsonObject != null) {

                    try {
                        JSONArray categories = jsonObject.getJSONArray("changeCardType");
                        for (int i = 0; i < categories.length(); i++) {
                            JSONObject catObj = (JSONObject) categories.get(i);
                           sucess = catObj.get("Success").toString();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                prgDialog.dismiss();
                if (sucess.equals("A") || sucess == "A") {
                    dialogChangeCard.dismiss();
                    Toast.makeText(context, context.getString(R.string.msg_UpdateCard), Toast.LENGTH_SHORT).show();
                }
                else {
                    Toast.makeText(context, context.getString(R.string.msg_notUpdateCard), Toast.LENGTH_SHORT).show();
                }
            }
        }
    };

    /**
     * Creates new collections before each request so a repeat call doesn't add to old entries; the
     * callback fills them.
     */
    private void getCardInfo(String village_Id)
    {
        prgDialog.show();
        String url = ConnectionUrl.GENERAL_DETAILS;

        HashMap<String, String> mParams = new HashMap<String, String>();

        cardList=new ArrayList<>();
        cardMap = new HashMap<>();
        cardMapId = new HashMap<>();

        mParams.put("tag", "getCardDetails");
        mParams.put("tenant_id",tenant_id);
        mParams.put("village_id",village_Id);

        aQuery.ajax(url, mParams, JSONObject.class, this.getCardName);

    }

    // CallBack Response -> Card Types
    AjaxCallback<JSONObject> getCardName = new AjaxCallback<JSONObject>() {
        // Each "tblCardType" element adds its card_name and id to all three collections. Entries
        // parsed before an exception are kept, and the spinner is set even after a failure,
        // possibly with an empty list.
        @Override
        public void callback(String url, JSONObject jsonObject, AjaxStatus status) {
            Log.d(TAG, "Response -->" + jsonObject);
            super.callback(url, jsonObject, status);
            if (jsonObject != null) {
                try {
                    JSONArray ja = jsonObject.getJSONArray("tblCardType");
                    for (int i = 0; i < ja.length(); i++) {
                        JSONObject jo = (JSONObject) ja.get(i);

                        cardMap.put(jo.get("card_name").toString(), jo.get("id").toString());
                        cardMapId.put(jo.get("id").toString(), jo.get("card_name").toString());

                        cardList.add(jo.get("card_name").toString());
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            prgDialog.dismiss();
            ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, cardList);
            dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spinner_cardType.setAdapter(dataAdapter);

            // Finds the current type's name from its id. With cardType "2" and {"X":"1","Y":"2"},
            // cardName becomes "Y". With no match it keeps its earlier value, which starts as "".
            for (String key : cardMap.keySet()) {

                if (cardMap.get(key).equals(cardType)){
                    cardName = key;
                }
            }

            text_CardType.setText(context.getString(R.string.card_type)+" :- "+cardName);
        }
    };

}
