/*
 * Records a quantity of either a ration material (with a card type) or the fixed rockel entry for
 * a selected village and month, using a server reached through AQuery. On start it reads tenant_id
 * from preferences and fills the village spinner from the server, and each village selection
 * reloads that village's card types. Submitting copies the form into fields and resolves display
 * names to ids. It then asks the server whether a record already exists; one shared callback
 * answers with a yes/no dialog that either updates that record or inserts a new one. The dialogs
 * and the add/update requests read the fields written by submit and the status check, so they
 * depend on that order of calls.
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
import android.content.Intent;
import android.content.SharedPreferences;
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

public class AddMaterial extends AppCompatActivity {

    public static final String TAG = "AddMaterial";
    /**
     * The material and card spinners apply only to ration entries; the radio group hides them when
     * rockel is chosen.
     */
    private AppCompatSpinner spinner_vellage, spinner_MaterialType ,spinner_cardType ;
    private ConnectionDetector connectionDetector;
    private Activity activity;
    /**
     * These fields carry state from the submit handler to the status callback, the confirm dialogs
     * and the add/update requests; tenant_id is overwritten in onCreate with the preference value,
     * which is null when the key is absent.
     */
    private String  tenant_id = " ", villageName = "", materialName = "" ,cardName = "" , card_Id= "",
    quantity= "", amount = "" ,village_Id = "" ,material_status = "",m_quantity="",sql_date ="";
	/**
	 * material_Id is 1 for rockel and the material spinner position plus 2 for ration; year_x,
	 * month_x and day_x seed the date picker, and cur_month is the 1-based month sent as "month".
	 */
	private int material_Id,month_x,cur_month,material_Id_1,year_x,day_x;
	private TextView txt_awak,txt_material,txt_cardType ,edit_date,txt_month;
	private RadioGroup rationType;
	private RadioButton radioRation, radioRockel ;
	private Button btn_submit;
	private EditText edit_material;
	private  SharedPreferences pref;
	/**
	 * Every request shows this dialog and every callback dismisses it; the submit handler replaces
	 * it with a non-cancelable one.
	 */
	private ProgressDialog prgDialog;
	private AQuery aQuery;
	private String sucess="";
	/**
	 * DateMonth is the value sent as "date", strDate is only the initial display text, and
	 * stock_id is cleared on each submit and filled by the status callback.
	 */
	private  String  strDate , month = "",DateMonth ="",stock_id ="";
	 /**
	  * The id passed to showDialog and matched in onCreateDialog to build the date picker.
	  */
	 static final int DIALOG_ID = 0;
	 private Calendar localCalendar ;
	 HashMap<String, String> queryValues;
	 /**
	  * Each list feeds a spinner adapter, and each map goes from a server id to the name shown in
	  * that list; submit finds ids by searching the maps for the selected name.
	  */
	 List<String> villageList,materialTypeList,cardList;
	 HashMap<String, String> villageMap , materialTypeMap , cardMap;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_addmaterial);
		aQuery = new AQuery(this);
		activity = this;
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		connectionDetector = new ConnectionDetector(activity);
        pref = getSharedPreferences("MyPref", MODE_PRIVATE);
	    tenant_id = pref.getString("tenant_id", null);
	     spinner_vellage = findViewById(R.id.spinner_village);
	     spinner_MaterialType = findViewById(R.id.spinner_material);
	     spinner_cardType = findViewById(R.id.spinner_cardType);
	     edit_date =findViewById(R.id.edit_date);
	     edit_material = findViewById(R.id.edit_awak);
	     txt_month = findViewById(R.id.txt_month);
	     txt_awak =findViewById(R.id.txt_awak);
	     btn_submit =findViewById(R.id.btn_signup);
	     rationType =findViewById(R.id.radiotype);
	     txt_cardType =findViewById(R.id.txt_cardType);
	     txt_material =findViewById(R.id.txt_material);
		radioRation = findViewById(R.id.radioRation);
		radioRockel = findViewById(R.id.radioRockel);
		  // Both strings come from one Calendar reading, so the shown date and the sent date agree
		  // until the picker changes them.
		  localCalendar = Calendar.getInstance();
			strDate =  new SimpleDateFormat("dd MMM yyyy").format(localCalendar.getTime());
		    DateMonth = new SimpleDateFormat("yyyy-MM-dd").format(localCalendar.getTime());
		    edit_date.setText(strDate);
	     // The order of entries in this array fixes material_Id, because submit derives the id
	     // from the selected position.
	     ArrayAdapter<CharSequence> marital = ArrayAdapter.createFromResource(this, R.array.material_type1, android.R.layout.simple_spinner_item);
		 marital.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		 spinner_MaterialType.setAdapter(marital);
	        prgDialog = new ProgressDialog(activity);
	        prgDialog.setMessage(getString(R.string.loading_info));
	        prgDialog.setIndeterminate(false);
	        prgDialog.setCancelable(true);
		    // Villages load only when online; offline the village spinner has no adapter, so
		    // submit returns at its null-selection guard.
		    if (connectionDetector.isConnectedToInternet())
		    	getVillageInfo();
		    else
			    connectionDetector.showToast();	
		    
	     // Switching type only changes visibility and the quantity label and hint; the submit
	     // handler later reads radioRation to choose the ration or rockel path.
	     rationType.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {          
	            @Override
	            public void onCheckedChanged(RadioGroup group, int checkedId) {
	                if (radioRation.isChecked()) {
	                	txt_material.setVisibility(View.VISIBLE);
	                	txt_cardType.setVisibility(View.VISIBLE);
	                	spinner_MaterialType.setVisibility(View.VISIBLE);
	                	spinner_cardType.setVisibility(View.VISIBLE);
                        txt_awak.setText(getString(R.string.awak));
	                	edit_material.setHint(getString(R.string.awak));
	                } 
	                else {
	                	txt_material.setVisibility(View.GONE);
	                	txt_cardType.setVisibility(View.GONE);
	                	spinner_MaterialType.setVisibility(View.GONE);
	                	spinner_cardType.setVisibility(View.GONE);
						txt_awak.setText(getString(R.string.awak_li));
	                	edit_material.setHint(getString(R.string.awak_li));
	                }
	            }
	        });	    
	     
	
	
	btn_submit.setOnClickListener(new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			 // The new non-cancelable dialog replaces prgDialog, so whichever callback answers
			 // this submit dismisses this instance.
			 prgDialog = new ProgressDialog(AddMaterial.this);
		     prgDialog.setMessage(getString(R.string.adding_record));
		     prgDialog.setIndeterminate(false);
		     prgDialog.setCancelable(false);
		     stock_id = "";
		if (connectionDetector.isConnectedToInternet()) {
			// With no village, or with ration chosen and no card type loaded, the click does
			// nothing.
			if (spinner_vellage.getSelectedItem() == null || (radioRation.isChecked() && spinner_cardType.getSelectedItem() == null))
				return;
			if (radioRation.isChecked()) {
			quantity = edit_material.getText().toString();
			// Amount is always sent as "0" on both paths.
			amount = "0";
			if(quantity.length() >= 1){
				villageName = spinner_vellage.getSelectedItem().toString();
				if (!villageName.equals("")) {
				  // A village name of one character or less skips the lookups, so the ids and
				  // material keep values from earlier submits, yet checkMaterialStatus below still
				  // runs.
				  if (villageName.length() > 1) {
				    // Reverse lookup from name to id. If no name matches, village_Id keeps its
				    // previous value. If two ids share a name, the key visited last in HashMap
				    // order wins.
				    for (String key : villageMap.keySet()) {
				    	if (villageMap.get(key).equals(villageName))
				    			village_Id = key;
				    }
				    cardName = spinner_cardType.getSelectedItem().toString();
				    for (String key : cardMap.keySet()) {
			    	    if (cardMap.get(key).equals(cardName))
			    		    card_Id = key;
			        }
				
				    materialName = spinner_MaterialType.getSelectedItem().toString();
				    // Example: spinner position 0 gives material_Id 2 and position 3 gives 5, so
				    // ration ids never collide with rockel's 1.
				    material_Id_1 = spinner_MaterialType.getSelectedItemPosition();
				    material_Id = material_Id_1 + 2;
				    month = edit_date.getText().toString();
				  }
				}
            	checkMaterialStatus();
			}
			else
    			Toast.makeText(activity, "Enter Quantity",Toast.LENGTH_SHORT).show();
			}// end of ration check
			else {
				// The rockel path uses a fixed name and material_Id 1, which makes the status
				// callback pick the rockel dialogs.
				materialName = "रॉकेल";
				material_Id = 1;
				quantity = edit_material.getText().toString();
				amount = "0";
				villageName = spinner_vellage.getSelectedItem().toString();
				for (String key : villageMap.keySet()) {
			    	if (villageMap.get(key).equals(villageName))
			    		village_Id = key;
			    }
			if(quantity.length() >= 1)
					checkRockelStatus();
			else
    			Toast.makeText(activity, "Enter Quantity",Toast.LENGTH_SHORT).show();
				}
				
			} else
				connectionDetector.showToast();
				}
	    });		
	     
            // Seeds the picker with today. Calendar.MONTH is 0-based, so cur_month adds 1; for
            // example, MONTH 0 is sent as month 1.
            Calendar cal = Calendar.getInstance();
	        year_x = cal.get(Calendar.YEAR);
	        month_x = cal.get(Calendar.MONTH);
	        day_x = cal.get(Calendar.DAY_OF_MONTH);
	        cur_month = month_x;
        	cur_month = cur_month + 1;
        	showDialogButton();
        
	}
	
	////// GET CARD NAME FROM SERVER   
	 AjaxCallback<JSONObject> getCardName = new AjaxCallback<JSONObject>() {
	        // Fills cardMap and cardList, which getCardInfo emptied just before the request.
	        @Override
	        public void callback(String url, JSONObject json, AjaxStatus status) {
	            Log.d(TAG, "Response -->" + json);
	            super.callback(url, json, status);
				// A null response skips parsing, but the adapter is still rebuilt, so the card
				// spinner ends up empty and ration submits return at the guard.
				if (json != null) {
					try {
						// The response is expected to hold an array "tblCardType" whose rows carry
						// "id" and "card_name".
						JSONArray ja = json.getJSONArray("tblCardType");							
						for (int i = 0; i < ja.length(); i++) {
							JSONObject jo = (JSONObject) ja.get(i);
							cardMap.put(jo.get("id").toString(), jo.get("card_name").toString());
							cardList.add(jo.get("card_name").toString());
						}	
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				// The dismiss and adapter update run whether parsing succeeded or threw.
				prgDialog.dismiss();
				ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(activity,
						android.R.layout.simple_spinner_item, cardList);
				dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				spinner_cardType.setAdapter(dataAdapter);
	        }
	 };
	 
	//// CHECK MATERIAL STATUS 
	 AjaxCallback<JSONObject> checkmaterialCall = new AjaxCallback<JSONObject>() {
	        @Override
	        public void callback(String url, JSONObject json, AjaxStatus status) {
	            Log.d(TAG, "Response --->" + json);
	            super.callback(url, json, status);
	            // Resetting first means a null, empty or failed response leaves status "", which
	            // leads to the add dialogs rather than an update.
	            material_status = "";
	            if (json != null) {
					try {
						JSONArray categories = json.getJSONArray("tblmaterial");
						// When several rows come back, the last row's status, quantity, id and
						// sql_date are kept.
						for (int i = 0; i < categories.length(); i++) {
							JSONObject catObj = (JSONObject) categories.get(i);
							material_status  = catObj.get("status").toString();
							m_quantity       = catObj.get("quantity").toString();	
							stock_id         = catObj.get("id").toString();
							// m_quantity and sql_date are shown later by showAlert and
							// showRockelAlert.
							sql_date         = catObj.get("sql_date").toString();
					   }
					} catch (Exception e) {
						e.printStackTrace();
					}
			    }
	            prgDialog.dismiss();
				// The branch uses the material_Id field that submit set, not anything in the
				// response, because both status checks share this callback.
				if (material_Id == 1) {
					if ((material_status.equals("A")) || ( material_status == "A"))
						showRockelAlert();
					else
						showAlertAddRockel();
				} else {
					if ((material_status.equals("A")) || ( material_status == "A"))
						showAlert();
					else
						showAlertAddRation();
			}
	        }
	 };
	  
	 ///// ADD MATERIAL RECORD 
		AjaxCallback<JSONObject> addMaterialCallBack = new AjaxCallback<JSONObject>() {
			
			 @Override
		        public void callback(String url, JSONObject json, AjaxStatus status) {

		            super.callback(url, json, status);
		            // Cleared before parsing, so any response without a "Success" of "A" is
		            // reported as unsuccessful.
		            sucess = "";
		            if (json != null) {
						try {

							JSONArray categories = json.getJSONArray("tblmaterial");

							// queryValues is rebuilt for each row, and sucess ends with the last
							// row's value.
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
		            // On success only the quantity box is cleared; the village, card and date
		            // selections stay for the next entry.
		            if ((sucess.equals("A")) ||  (sucess == "A")){
		            	edit_material.setText("");
		            	Toast.makeText(AddMaterial.this, getString(R.string.sucessfull),Toast.LENGTH_SHORT).show(); 
		            }
					else
						Toast.makeText(AddMaterial.this, getString(R.string.unsucessfull),Toast.LENGTH_SHORT).show(); 
				
		        }				
			
		};
	 
	 
	/**
	 * Called on each village selection. It replaces the card list and map before requesting, so
	 * the cards shown belong only to the current village_Id.
	 */
	private void getCardInfo() {
	       prgDialog.show();
	     String url =ConnectionUrl.GENERAL_DETAILS;
	     HashMap<String, String> mParams = new HashMap<String, String>();
	     cardList = new ArrayList<String>();
	     cardMap = new HashMap<String, String>();
	    			 
	     mParams.put("tag", "getCardDetails");
	     mParams.put("tenant_id",tenant_id);
	     mParams.put("village_id", village_Id);
	    		
	     aQuery.ajax(url, mParams, JSONObject.class, getCardName);
	}
			
	/**
	 * Asks the server whether a ration record exists for this village, material, card type and
	 * month; the reply goes to checkmaterialCall.
	 */
	private void checkMaterialStatus(){
		prgDialog.show();
		Map<String, Object> parms = new HashMap<String, Object>();
		 parms.put("tag", "checkMaterialStatus");
	    	parms.put("tenant_id",tenant_id);
	    	parms.put("village_Id",village_Id);
	    	parms.put("material_Id",material_Id);
	    	// date is the chosen day, while month and year come from the picker fields; in
	    	// onCreate, cur_month and year_x come from today.
	    	parms.put("date", DateMonth);
	    	parms.put("card_type",card_Id);
	    	parms.put("month", cur_month);
	    	parms.put("year", year_x);
	    	
		aQuery.ajax(ConnectionUrl.ADD_MATERIAL_DETAILS, parms, JSONObject.class, checkmaterialCall);
			
	}
	
	/**
	 * The rockel check sends no material_Id or card type, yet it shares checkmaterialCall, which
	 * relies on submit having set material_Id to 1.
	 */
	private void checkRockelStatus(){
		prgDialog.show();
		Map<String, Object> parms = new HashMap<String, Object>();
		 parms.put("tag", "checkRockelStatus");
	    	parms.put("tenant_id",tenant_id);
	    	parms.put("village_Id",village_Id);
	    	parms.put("date", DateMonth);
	    	parms.put("month", cur_month);
	    	parms.put("year", year_x);
	    	
		aQuery.ajax(ConnectionUrl.ADD_MATERIAL_DETAILS, parms, JSONObject.class, checkmaterialCall);
			
	}
	
	/**
	 * Shown when no existing record was found; only the Yes button sends data, and No simply
	 * closes the dialog.
	 */
	private void showAlertAddRation() {
		 new AlertDialog.Builder(activity)
		    .setCancelable(false)
			.setTitle(getString(R.string.warning))
	    	.setMessage(materialName+" "+quantity+" "+getString(R.string.dialog_material14))
	    	.setPositiveButton(getString(R.string.yes),
			    	new DialogInterface.OnClickListener() {
	        	public void onClick(DialogInterface dialog, int whichButton) {
	            	addRationMaterial();
	            }})
	        .setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
	        	public void onClick(DialogInterface dialog, int whichButton) {
	    	               /* User clicked Cancel */
	        		}})
				.setIcon(R.drawable.ic_icon_notify)
	        .show();
	}
	
	private void showAlertAddRockel() {
	new AlertDialog.Builder(activity)
	   .setCancelable(false)
	   .setTitle(getString(R.string.warning))
	   .setMessage(materialName+" "+quantity+" "+getString(R.string.dialog_rockel3))
	    	    .setPositiveButton(getString(R.string.yes),
			    		new DialogInterface.OnClickListener() {
	        	public void onClick(DialogInterface dialog, int whichButton) {
	            	addRockelMaterial();
	            }})
	        .setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
	        	public void onClick(DialogInterface dialog, int whichButton) {
	    	              /* User clicked Cancel */
	        			 }})
				.setIcon(R.drawable.ic_icon_notify)
	        .show();
	}
    
	/**
	 * Sends the same keys as updateRationRecord and differs only in the tag, so the server tells
	 * insert from update by "tag".
	 */
	private void addRationMaterial(){
		prgDialog.show();
		
		Map<String, Object> parms = new HashMap<String, Object>();
		parms.put("tag", "addRationMaterial");
	    	parms.put("tenant_id",tenant_id);
	    	parms.put("village_Id",village_Id);
	    	parms.put("material_Id",material_Id);
	    	parms.put("date", DateMonth);
	    	parms.put("quantity",quantity);
	    	parms.put("amount",amount);
	    	parms.put("card_Id",card_Id);
	    	parms.put("month", cur_month);
	    	parms.put("year", year_x);
	    	
		aQuery.ajax(ConnectionUrl.ADD_MATERIAL_DETAILS, parms, JSONObject.class, addMaterialCallBack);
	}

	/**
	 * Rockel insert: like addRationMaterial but without card_Id; the reply is handled by
	 * addMaterialCallBack.
	 */
	private void addRockelMaterial(){
		prgDialog.show();
		Map<String, Object> parms = new HashMap<String, Object>();
		
		 parms.put("tag", "addRockelMaterial");
	    	parms.put("tenant_id",tenant_id);
	    	parms.put("village_Id",village_Id);
	    	parms.put("material_Id",material_Id);
	    	parms.put("date", DateMonth);
	    	parms.put("quantity",quantity);
	    	parms.put("amount",amount);
	    	parms.put("month", cur_month);
	    	parms.put("year", year_x);
	    	
		aQuery.ajax(ConnectionUrl.ADD_MATERIAL_DETAILS, parms, JSONObject.class, addMaterialCallBack);
	}
	
	/**
	 * Reached only from showAlert's Yes button, after the status check reported an existing
	 * record.
	 */
	private void updateRationRecord(){
		prgDialog.show();
        Map<String, Object> parms = new HashMap<String, Object>();
        
         parms.put("tag", "updateRationRecord");
	    	parms.put("tenant_id",tenant_id);
	    	parms.put("village_Id",village_Id);
	    	parms.put("material_Id",material_Id);
	    	parms.put("date", DateMonth);
	    	parms.put("quantity",quantity);
	    	parms.put("amount",amount);
	    	parms.put("card_Id",card_Id);
	    	parms.put("month", cur_month);
	    	parms.put("year", year_x);
	    	
		aQuery.ajax(ConnectionUrl.ADD_MATERIAL_DETAILS, parms, JSONObject.class, addMaterialCallBack);	
		
	}
	
	/**
	 * Reached only from showRockelAlert's Yes button; same keys as addRockelMaterial apart from
	 * the tag.
	 */
	private void updateRockelRecord(){
		prgDialog.show();
        Map<String, Object> parms = new HashMap<String, Object>();

        parms.put("tag", "updateRockelRecord");
	    	parms.put("tenant_id",tenant_id);
	    	parms.put("village_Id",village_Id);
	    	parms.put("material_Id",material_Id);
	    	parms.put("date", DateMonth);
	    	parms.put("quantity",quantity);
	    	parms.put("amount",amount);
	    	parms.put("month", cur_month);
	    	parms.put("year", year_x);
	    	
		aQuery.ajax(ConnectionUrl.ADD_MATERIAL_DETAILS, parms, JSONObject.class, addMaterialCallBack);	
		
	}
		
	 /**
	  * Resets the village list and map before requesting, so getVillageName fills fresh
	  * collections.
	  */
	 private void getVillageInfo() {
		  
		 prgDialog.show();
		 String url =ConnectionUrl.GENERAL_DETAILS;
		 HashMap<String,String> mParams = new HashMap<String, String>();
		 villageList = new ArrayList<String>();
		 villageMap = new HashMap<String, String>();
		
		 mParams.put("tag", "getVillageDetails");
		    mParams.put("tenant_id",tenant_id);
	    	 
		 aQuery.ajax(url,mParams, JSONObject.class, getVillageName);
		
	 }
	 
	 AjaxCallback<JSONObject> getVillageName = new AjaxCallback<JSONObject>() {
	        @Override
	        public void callback(String url, JSONObject json, AjaxStatus status) {
	            Log.d(TAG, "Response -->" + json);
	            super.callback(url, json, status);
				// The response is expected to hold an array "tblvillage" whose rows carry "id" and
				// "village_name".
				if (json != null) {
					try {
						JSONArray ja = json.getJSONArray("tblvillage");								
						for (int i = 0; i < ja.length(); i++) {
							JSONObject jo = (JSONObject) ja.get(i);
							villageMap.put(jo.get("id").toString(), jo.get("village_name").toString());
							villageList.add(jo.get("village_name").toString());
						}	
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				prgDialog.dismiss();
				ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(AddMaterial.this,
						android.R.layout.simple_spinner_item, villageList);
				dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				spinner_vellage.setAdapter(dataAdapter);
				// The listener is attached only after the adapter is set. Each selection resolves
				// village_Id from the name and then reloads the card types for it.
				spinner_vellage.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
	        		  @Override
		                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		              		villageName = spinner_vellage.getSelectedItem().toString();
		              		for (String key : villageMap.keySet()) {
		        		    	if (villageMap.get(key).equals(villageName))
		        		    		village_Id = key;
		                    }
		              		// Card loading depends on village_Id, so it must follow the lookup
		              		// above.
		              		getCardInfo();
		              	}

		                @Override
		                public void onNothingSelected(AdapterView<?> parent) {
		                }

		            });
	        
	        }
	    };
	    
    
	/**
	 * Clicking the date text opens the managed dialog with DIALOG_ID.
	 */
	public void showDialogButton(){
		 edit_date.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				showDialog(DIALOG_ID);			  	
			}
		});
    }
	
	@Override
    protected Dialog onCreateDialog(int id) {
        // Any other id yields no dialog.
        if (id == DIALOG_ID)
            return new DatePickerDialog(this, dpickerListner, year_x, month_x,day_x);
        return null;
    }
     
     private DatePickerDialog.OnDateSetListener dpickerListner = new DatePickerDialog.OnDateSetListener() {
    	  @SuppressLint("SimpleDateFormat")
			public void onDateSet(DatePicker view, int year, int monthOfYear,int dayOfMonth){
        	// DatePicker months are 0-based, so month adds 1. For example, monthOfYear 2 and day 5
        	// make DateMonth end in "-3-5", with no zero padding.
        	int month = monthOfYear + 1;
            DateMonth = String.valueOf(year) + "-" + String.valueOf(month) + "-" + String.valueOf(dayOfMonth);  
        	year_x       =  year;
    		// month_x is stored 1-based here, and cur_month copies it for the "month" request
    		// parameter.
    		month_x      = (monthOfYear + 1);
            day_x        = dayOfMonth;
            cur_month = month_x;
    		SimpleDateFormat format = new SimpleDateFormat("MM-yyyy-dd");
    	    try {
	    		// The string is built as month-year-day to match the "MM-yyyy-dd" pattern, parsed
	    		// into a Date, and then shown as "dd MMM yyyy".
	    		Date date = format.parse(month_x + "-" + year_x + "-" + day_x);
	    		String dateFormat = "dd MMM yyyy";
	    		edit_date.setText(DateFormat.format(dateFormat, date));
    	    } 
    	    catch (ParseException e) {
    	     e.printStackTrace();
    	    }
        } 
     };
	
     /**
      * Shown when a rockel record already exists. The message combines the stored sql_date and
      * m_quantity from the status callback with the newly entered quantity, and Yes sends the
      * update.
      */
     private void showRockelAlert() {
     new AlertDialog.Builder(activity)
		.setCancelable(false)
	    .setTitle(getString(R.string.warning))
	    .setMessage(materialName+" "+sql_date+"  "+getString(R.string.dialog_material3)+" "+m_quantity+ " "+ getString(R.string.dialog_rockel1) +" \n"+materialName + " "+ getString(R.string.dialog_rockel2) +" "+quantity+ getString(R.string.dialog_rockel3))
	    .setPositiveButton(getString(R.string.yes),
	    		new DialogInterface.OnClickListener() {
	        	public void onClick(DialogInterface dialog, int whichButton) {
	            	updateRockelRecord();
	            }})
	        .setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
	        	public void onClick(DialogInterface dialog, int whichButton) {
	    	              /* User clicked Cancel */
	        			 }})
			.setIcon(R.drawable.ic_icon_notify)
	        .show();
	}
		
	/**
	 * The ration counterpart of showRockelAlert: it shows the existing record's date and quantity
	 * beside the new quantity, and Yes calls updateRationRecord.
	 */
	private void showAlert() {
		new AlertDialog.Builder(activity)
		.setCancelable(false)
	    .setTitle(getString(R.string.warning))
	    .setMessage(materialName+" "+sql_date+" "+getString(R.string.dialog_material3)+" "+m_quantity+ " "+getString(R.string.dialog_material1) +" "+materialName + " "+getString(R.string.dialog_material2) +" "+quantity+" "+getString(R.string.dialog_material14))
	    .setPositiveButton(getString(R.string.yes),
	    		new DialogInterface.OnClickListener() {
	        	public void onClick(DialogInterface dialog, int whichButton) {
	            	updateRationRecord();
	            }})
	        .setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
	        	public void onClick(DialogInterface dialog, int whichButton) {
	    	              /* User clicked Cancel */
	        			 }})
			.setIcon(R.drawable.ic_icon_notify)
	        .show();
	}
	
	@Override
	  public boolean onCreateOptionsMenu(Menu menu) {
	    // Inflate the menu; this adds items to the action bar if it is present.
	    getMenuInflater().inflate(R.menu.menu_distribute, menu);
	    return true;
	  }

	
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
    	boolean val = true;
        // Handle action bar item clicks here.
        int id = item.getItemId();

        // The view action opens ViewAddedMateria, the home arrow closes this screen, and any other
        // item is passed to the superclass.
        switch (id) {
            case R.id.action_viewdistribute:
                Intent  intent = new Intent(AddMaterial.this,ViewAddedMateria.class);
                startActivity(intent);
                break;

            case android.R.id.home:
                finish();
                break;
            default:
            	// Only this branch takes its return value from the superclass; the two handled
            	// items report true.
            	val = super.onOptionsItemSelected(item);
                break;
        }
        return val;
    }
	

}
