/*
 * Lets the user pick one kind of change to a ration card from a spinner and hands that choice,
 * with the card holder's details, to the screen or helper that carries it out. onCreate fills the
 * spinner from the main_edit_type array, reads name, u_id, village_id, ration_card_no and
 * card_type from the launching intent, and wires the submit button. On submit the 0-based spinner
 * position becomes a 1-based choice and goes to eventEditClick only when ConnectionDetector
 * reports a connection. eventEditClick either starts an activity with the holder details as extras
 * plus "pos" and "type", or calls a helper class directly with the same details.
 */
package com.jalvara.bhaskar.editcard;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatSpinner;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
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

public class EditTypeActivity extends AppCompatActivity {

    private Activity activity;
    private SharedPreferences pref;
    /**
     * Start empty so fields stay blank when there are no extras; a bundle that lacks a key sets
     * that field to null instead.
     */
    private String tenant_id = "", name = "", u_id = "", ration_card_no = "", village_id = "", card_type = "";
    private AppCompatSpinner spineer_editType;
    private Button btn_submit;
    private TextView txt_name;
    /**
     * Choice number from the last submit, 1-based.
     */
    private int item_pos;
    private ConnectionDetector connectionDetector;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edittype);

        activity = this;
        connectionDetector = new ConnectionDetector(activity);

        // Shows the up arrow, whose press reaches onOptionsItemSelected as android.R.id.home.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        btn_submit = findViewById(R.id.btn_submit);
        spineer_editType = findViewById(R.id.spinner_editType);
        txt_name = findViewById(R.id.txt_name);
        // The adapter is attached before the extras are read; the selected position is only read
        // later, when submit is pressed.
        checkEditType();
        pref = activity.getSharedPreferences("MyPref", MODE_PRIVATE);
        // tenant_id comes from the "MyPref" preferences and is null if that key was never stored.
        tenant_id = pref.getString("tenant_id", null);
        Bundle bundle = getIntent().getExtras();
        // Without extras the holder fields stay empty strings and txt_name keeps the text from the
        // layout.
        if (bundle != null) {
            name = bundle.getString("name");
            txt_name.setText(name);
            u_id = bundle.getString("u_id");
            village_id = bundle.getString("village_id");
            ration_card_no = bundle.getString("ration_card_no");
            card_type = bundle.getString("card_type");
        }
        btn_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // spinner positions are 0-based, edit types are numbered from 1
                item_pos = spineer_editType.getSelectedItemPosition() + 1;
                // No edit path starts without a connection; connectionDetector.showToast is called
                // instead and the user can press submit again.
                if (connectionDetector.isConnectedToInternet()) {
                    eventEditClick(item_pos);
                } else {
                    connectionDetector.showToast();
                }
            }
        });
    }

    /**
     * Choice n is the entry at spinner position n-1 in R.array.main_edit_type, e.g. position 0
     * gives 1 and opens EditAdharCardActivity; a number outside 1 to 17 matches no branch and does
     * nothing.
     */
    private void eventEditClick(int pos) {
        if (pos == 1) {
            // Every activity-based choice sends the same extras, pos, name, u_id, village_id and
            // ration_card_no, plus a type string taken from resources for that case.
            Intent intent = new Intent(activity, EditAdharCardActivity.class);
            intent.putExtra("pos", pos);
            intent.putExtra("name", name);
            intent.putExtra("u_id", u_id);
            intent.putExtra("village_id", village_id);
            intent.putExtra("ration_card_no", ration_card_no);
            intent.putExtra("type", getString(R.string.label_change_adhar));
            activity.startActivity(intent);
        } else if (pos == 2) {
            // Choices 2, 3, 6, 9, 11 and 13 start no activity from here; each builds a new helper
            // with this activity and calls it straight away.
            new ChangeRCNum(activity).changeRcNumber(name, u_id, village_id, ration_card_no, getString(R.string.label_cardtype_change));
        } else if (pos == 3) {
            // Only this choice also passes card_type, taken from the intent extras.
            new ChangeCardType(activity).changeCard(name, u_id, village_id, ration_card_no, card_type, getString(R.string.label_cardtype_change));
        } else if (pos == 4) {
            Intent intent = new Intent(activity, EditMobileNumberActivity.class);
            intent.putExtra("pos", pos);
            intent.putExtra("name", name);
            intent.putExtra("u_id", u_id);
            intent.putExtra("village_id", village_id);
            intent.putExtra("ration_card_no", ration_card_no);
            intent.putExtra("type", getString(R.string.label_change_mobile));
            activity.startActivity(intent);
        } else if (pos == 5) {
            Intent intent = new Intent(activity, EditBankDetailsActivity.class);
            intent.putExtra("pos", pos);
            intent.putExtra("name", name);
            intent.putExtra("u_id", u_id);
            intent.putExtra("village_id", village_id);
            intent.putExtra("ration_card_no", ration_card_no);
            intent.putExtra("type", getString(R.string.label_change_bank));
            activity.startActivity(intent);
        } else if (pos == 6) {
            new UpdateGasInfo(activity).updateGas(name, u_id, village_id, ration_card_no, getString(R.string.label_gas_connection));
        } else if (pos == 7) {
            Intent intent = new Intent(activity, EditRelationActivity.class);
            intent.putExtra("pos", pos);
            intent.putExtra("name", name);
            intent.putExtra("u_id", u_id);
            intent.putExtra("village_id", village_id);
            intent.putExtra("ration_card_no", ration_card_no);
            intent.putExtra("type", getString(R.string.label_change_relation));
            activity.startActivity(intent);
        } else if (pos == 8) {
            Intent intent = new Intent(activity, ChangeAgeActivity.class);
            intent.putExtra("pos", pos);
            intent.putExtra("name", name);
            intent.putExtra("u_id", u_id);
            intent.putExtra("village_id", village_id);
            intent.putExtra("ration_card_no", ration_card_no);
            intent.putExtra("type", getString(R.string.label_age_change));
            activity.startActivity(intent);
        } else if (pos == 9) {
            new ChangeIncome(activity).changeYearlyIncome(name, u_id, village_id, ration_card_no, getString(R.string.label_cardtype_change));
        } else if (pos == 10) {
            Intent intent = new Intent(activity, ChangeGenderActivity.class);
            intent.putExtra("pos", pos);
            intent.putExtra("name", name);
            intent.putExtra("u_id", u_id);
            intent.putExtra("village_id", village_id);
            intent.putExtra("ration_card_no", ration_card_no);
            intent.putExtra("type", getString(R.string.label_gender_change));
            activity.startActivity(intent);
        } else if (pos == 11) {
            new ChangeReferenceNum(activity).changeRefNumb(name, u_id, village_id, ration_card_no, getString(R.string.label_refnum_change));
        } else if (pos == 12) {
            Intent intent = new Intent(activity, ChangeNameActivity.class);
            intent.putExtra("pos", pos);
            intent.putExtra("name", name);
            intent.putExtra("u_id", u_id);
            intent.putExtra("village_id", village_id);
            intent.putExtra("ration_card_no", ration_card_no);
            intent.putExtra("type", getString(R.string.label_name_change));
            activity.startActivity(intent);
        } else if (pos == 13) {
            new RemoveRationCard(activity).confirmRemoveCard(name, u_id, village_id, ration_card_no, getString(R.string.label_remove_rationCard));
        } else if (pos == 14) {
            // Choices 14 to 17 all open SendRequestEditActivity; only the pos and type extras tell
            // them apart.
            Intent intent = new Intent(activity, SendRequestEditActivity.class);
            intent.putExtra("pos", pos);
            intent.putExtra("name", name);
            intent.putExtra("u_id", u_id);
            intent.putExtra("village_id", village_id);
            intent.putExtra("ration_card_no", ration_card_no);
            intent.putExtra("type", getString(R.string.label_add_name));
            activity.startActivity(intent);
        } else if (pos == 15) {
            Intent intent = new Intent(activity, SendRequestEditActivity.class);
            intent.putExtra("pos", pos);
            intent.putExtra("name", name);
            intent.putExtra("u_id", u_id);
            intent.putExtra("village_id", village_id);
            intent.putExtra("ration_card_no", ration_card_no);
            intent.putExtra("type", getString(R.string.label_remove_name));
            activity.startActivity(intent);
        } else if (pos == 16) {
            Intent intent = new Intent(activity, SendRequestEditActivity.class);
            intent.putExtra("pos", pos);
            intent.putExtra("name", name);
            intent.putExtra("u_id", u_id);
            intent.putExtra("village_id", village_id);
            intent.putExtra("ration_card_no", ration_card_no);
            intent.putExtra("type", getString(R.string.label_change_cardHolder));
            activity.startActivity(intent);
        } else if (pos == 17) {
            Intent intent = new Intent(activity, SendRequestEditActivity.class);
            intent.putExtra("pos", pos);
            intent.putExtra("name", name);
            intent.putExtra("u_id", u_id);
            intent.putExtra("village_id", village_id);
            intent.putExtra("ration_card_no", ration_card_no);
            intent.putExtra("type", getString(R.string.label_remove_ass_newCard));
            activity.startActivity(intent);
        }
    }

    private void checkEditType() {
        ArrayAdapter<CharSequence> editTypeAdapter = ArrayAdapter.createFromResource(activity, R.array.main_edit_type, android.R.layout.simple_spinner_item);
        editTypeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spineer_editType.setAdapter(editTypeAdapter);
        spineer_editType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                spineer_editType.getSelectedItemPosition();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean value;
        switch (item.getItemId()) {
            // The up arrow enabled in onCreate finishes this screen and returns to whatever
            // launched it.
            case android.R.id.home:
                activity.finish();
                value = true;
                break;
            default:
                // Any other menu item gets the default handling.
                value = super.onOptionsItemSelected(item);
                break;
        }
        return value;
    }
}
