/*
 * Shows the edit categories for one ration card and sends the chosen entry either to its own
 * screen or to a helper object that handles it on this screen. onCreate reads the stored tenant
 * id, then takes name, u_id, village_id, ration_card_no and card_type from the launching intent
 * and fills the list from a string array resource. A click while online passes a 1-based position
 * to eventEditClick; a click while offline only shows the connection toast. Screens get the card
 * identifiers plus "pos" and a "type" label as extras, while helpers get the identifiers and a
 * label as arguments.
 */
package com.jalvara.bhaskar.editcard;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.jalvara.bhaskar.R;
import com.jalvara.bhaskar.editcard.adhar.EditAdharCardActivity;
import com.jalvara.bhaskar.editcard.age.ChangeAgeActivity;
import com.jalvara.bhaskar.editcard.bank.EditBankDetailsActivity;
import com.jalvara.bhaskar.editcard.funtions.ChangeCardType;
import com.jalvara.bhaskar.editcard.funtions.ChangeIncome;
import com.jalvara.bhaskar.editcard.funtions.ChangeRCNum;
import com.jalvara.bhaskar.editcard.funtions.ChangeReferenceNum;
import com.jalvara.bhaskar.editcard.funtions.RemoveRationCard;
import com.jalvara.bhaskar.editcard.funtions.UpdateGasInfo;
import com.jalvara.bhaskar.editcard.gender.ChangeGenderActivity;
import com.jalvara.bhaskar.editcard.mobile.EditMobileNumberActivity;
import com.jalvara.bhaskar.editcard.namechange.ChangeNameActivity;
import com.jalvara.bhaskar.editcard.relation.EditRelationActivity;
import com.jalvara.bhaskar.editcard.request.SendRequestEditActivity;
import com.jalvara.bhaskar.utils.ConnectionDetector;

/**
 * Activity for Edit Information Type of the User
 */
public class EditTypeActivityy extends AppCompatActivity {

    /**
     * Holds this activity and serves as the context for every intent and helper built here.
     */
    private Activity activity;
    private SharedPreferences pref;

    private TextView txt_name;
    private ListView myList;

    private ConnectionDetector connectionDetector;
    String edit_category[];
    ArrayAdapter<String> adapter;

    /**
     * Empty defaults keep these non-null when the intent has no extras. tenant_id is replaced by
     * the preference read, which yields null when the key was never stored.
     */
    private String tenant_id = "", name = "", u_id = "", village_id = "", ration_card_no = "", card_type = "";
    /**
     * 1-based index of the last tapped row, using the same numbering as the branches in
     * eventEditClick.
     */
    private int item_pos;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_type);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        activity = this;
        connectionDetector = new ConnectionDetector(this);

        txt_name = findViewById(R.id.txt_name);
        myList = findViewById(R.id.myList);

        pref = activity.getSharedPreferences("MyPref", activity.MODE_PRIVATE);
        tenant_id = pref.getString("tenant_id", null);

        // Without extras the identifiers stay empty and the name label keeps its layout text.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            name = extras.getString("name");
            txt_name.setText(name);
            u_id = extras.getString("u_id");
            village_id = extras.getString("village_id");
            ration_card_no = extras.getString("ration_card_no");
            card_type = extras.getString("card_type");
        }

        // The order of this array must match the numbering in eventEditClick, so row 0 maps to
        // case 1 and so on. A row past the seventeenth matches no branch and does nothing.
        edit_category = getResources().getStringArray(R.array.main_edit_type);
        adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, edit_category);
        myList.setAdapter(adapter);
        myList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Shifts the 0-based list position to the 1-based codes. For example, tapping the
                // third row (position 2) gives 3, the card type change.
                item_pos = position+1;
                // The connection check comes before dispatch, so an offline tap neither opens a
                // screen nor calls a helper.
                if (connectionDetector.isConnectedToInternet()) {
                    eventEditClick(item_pos);
                } else {
                    connectionDetector.showToast();
                }
            }
        });
    }

    /**
     * Maps each code from 1 to 17 to one action, and any other value does nothing. Codes 2, 3, 6,
     * 9, 11 and 13 build a helper on this activity and call it at once. All other codes start an
     * activity with the same five extras, where "type" is a localized label that
     * EditAdharCardActivity shows as its heading.
     */
    private void eventEditClick(int item_pos) {
        if (item_pos == 1) {
            Intent editAdhar = new Intent(activity, EditAdharCardActivity.class);
            // "pos" tells the target which category opened it, and EditAdharCardActivity loads the
            // card's members only when it is 1.
            editAdhar.putExtra("pos", item_pos);
            editAdhar.putExtra("name", name);
            editAdhar.putExtra("u_id", u_id);
            editAdhar.putExtra("village_id", village_id);
            editAdhar.putExtra("ration_card_no", ration_card_no);
            editAdhar.putExtra("type", getString(R.string.label_change_adhar));
            activity.startActivity(editAdhar);
        } else if (item_pos == 2) {
            new ChangeRCNum(activity).changeRcNumber(name, u_id, village_id, ration_card_no, getString(R.string.label_rcNumber_change));
        } else if (item_pos == 3) {
            // Only the card type helper also receives card_type.
            new ChangeCardType(activity).changeCard(name, u_id, village_id, ration_card_no, card_type, getString(R.string.label_cardtype_change));
        } else if (item_pos == 4) {
            Intent editMoble = new Intent(activity, EditMobileNumberActivity.class);
            editMoble.putExtra("pos", item_pos);
            editMoble.putExtra("name", name);
            editMoble.putExtra("u_id", u_id);
            editMoble.putExtra("village_id", village_id);
            editMoble.putExtra("ration_card_no", ration_card_no);
            editMoble.putExtra("type", getString(R.string.label_change_mobile));
            activity.startActivity(editMoble);
        } else if (item_pos == 5) {
            Intent editBank = new Intent(activity, EditBankDetailsActivity.class);
            editBank.putExtra("pos", item_pos);
            editBank.putExtra("name", name);
            editBank.putExtra("u_id", u_id);
            editBank.putExtra("village_id", village_id);
            editBank.putExtra("ration_card_no", ration_card_no);
            editBank.putExtra("type", getString(R.string.label_change_bank));
            activity.startActivity(editBank);
        } else if (item_pos == 6) {
            new UpdateGasInfo(activity).updateGas(name, u_id, village_id, ration_card_no, getString(R.string.label_gas_connection));
        } else if (item_pos == 7) {
            Intent changeRelation = new Intent(activity, EditRelationActivity.class);
            changeRelation.putExtra("pos", item_pos);
            changeRelation.putExtra("name", name);
            changeRelation.putExtra("u_id", u_id);
            changeRelation.putExtra("village_id", village_id);
            changeRelation.putExtra("ration_card_no", ration_card_no);
            changeRelation.putExtra("type", getString(R.string.label_change_relation));
            activity.startActivity(changeRelation);
        } else if (item_pos == 8) {
            Intent changeAge = new Intent(activity, ChangeAgeActivity.class);
            changeAge.putExtra("pos", item_pos);
            changeAge.putExtra("name", name);
            changeAge.putExtra("u_id", u_id);
            changeAge.putExtra("village_id", village_id);
            changeAge.putExtra("ration_card_no", ration_card_no);
            changeAge.putExtra("type", getString(R.string.label_age_change));
            activity.startActivity(changeAge);
        } else if (item_pos == 9) {
            new ChangeIncome(activity).changeYearlyIncome(name, u_id, village_id, ration_card_no, getString(R.string.label_income_change));
        } else if (item_pos == 10) {
            Intent changeGender = new Intent(activity, ChangeGenderActivity.class);
            changeGender.putExtra("pos", item_pos);
            changeGender.putExtra("name", name);
            changeGender.putExtra("u_id", u_id);
            changeGender.putExtra("village_id", village_id);
            changeGender.putExtra("ration_card_no", ration_card_no);
            changeGender.putExtra("type", getString(R.string.label_gender_change));
            activity.startActivity(changeGender);
        } else if (item_pos == 11) {
            new ChangeReferenceNum(activity).changeRefNumb(name, u_id, village_id, ration_card_no, getString(R.string.label_refnum_change));
        } else if (item_pos == 12) {
            Intent changeName = new Intent(activity, ChangeNameActivity.class);
            changeName.putExtra("pos", item_pos);
            changeName.putExtra("name", name);
            changeName.putExtra("u_id", u_id);
            changeName.putExtra("village_id", village_id);
            changeName.putExtra("ration_card_no", ration_card_no);
            changeName.putExtra("type", getString(R.string.label_name_change));
            activity.startActivity(changeName);
        } else if (item_pos == 13) {
            new RemoveRationCard(activity).confirmRemoveCard(name, u_id, village_id, ration_card_no, getString(R.string.label_remove_rationCard));
        } else if (item_pos == 14) {
            // Codes 14 to 17 all open SendRequestEditActivity, and only the "pos" and "type"
            // extras tell those requests apart.
            Intent changeAd_name = new Intent(activity, SendRequestEditActivity.class);
            changeAd_name.putExtra("pos", item_pos);
            changeAd_name.putExtra("name", name);
            changeAd_name.putExtra("u_id", u_id);
            changeAd_name.putExtra("village_id", village_id);
            changeAd_name.putExtra("ration_card_no", ration_card_no);
            changeAd_name.putExtra("type", getString(R.string.label_add_name));
            activity.startActivity(changeAd_name);
        } else if (item_pos == 15) {
            Intent changeRetire_name = new Intent(activity, SendRequestEditActivity.class);
            changeRetire_name.putExtra("pos", item_pos);
            changeRetire_name.putExtra("name", name);
            changeRetire_name.putExtra("u_id", u_id);
            changeRetire_name.putExtra("village_id", village_id);
            changeRetire_name.putExtra("ration_card_no", ration_card_no);
            changeRetire_name.putExtra("type", getString(R.string.label_remove_name));
            activity.startActivity(changeRetire_name);
        } else if (item_pos == 16) {
            Intent changeCardHolder = new Intent(activity, SendRequestEditActivity.class);
            changeCardHolder.putExtra("pos", item_pos);
            changeCardHolder.putExtra("name", name);
            changeCardHolder.putExtra("u_id", u_id);
            changeCardHolder.putExtra("village_id", village_id);
            changeCardHolder.putExtra("ration_card_no", ration_card_no);
            changeCardHolder.putExtra("type", getString(R.string.label_change_cardHolder));
            activity.startActivity(changeCardHolder);
        } else if (item_pos == 17) {
            Intent ass_new_card = new Intent(activity, SendRequestEditActivity.class);
            ass_new_card.putExtra("pos", item_pos);
            ass_new_card.putExtra("name", name);
            ass_new_card.putExtra("u_id", u_id);
            ass_new_card.putExtra("village_id", village_id);
            ass_new_card.putExtra("ration_card_no", ration_card_no);
            ass_new_card.putExtra("type", getString(R.string.label_remove_ass_newCard));
            activity.startActivity(ass_new_card);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                activity.finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
