/*
 * Shows the receipt detail rows stored in the local receipt database as a list, or an empty list
 * and a "no data" toast when there are none. The card number and date-month extras are read from
 * the launching intent when it carries extras. Both the exit button and the action bar's up arrow
 * close the screen.
 */
package com.jalvara.bhaskar.activity;

import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.jalvara.bhaskar.R;
import com.jalvara.bhaskar.adapter.AdapterReciptDialog;
import com.jalvara.bhaskar.dbconfig.DBControllerReceiptDetails;
import com.jalvara.bhaskar.utils.ConnectionDetector;

import java.util.ArrayList;
import java.util.HashMap;

public class BlackRationDeatils extends AppCompatActivity {

   public static final String TAG ="BlackRationDeatils" ;
	private Button btn_exit;
	private SharedPreferences pref;	

	private ConnectionDetector connectionDetector;
	private ProgressDialog prgDialog;
	private AQuery aQuery;

	private ListView myList;
	ArrayList<HashMap<String, String>> usersList = new ArrayList<HashMap<String, String>>();
	// holds the receipt details read from the db
	DBControllerReceiptDetails dbControllerReceiptDetails;
	HashMap<String, String> queryValues;
	private String cardNumber = "";	
   private String tenant_id="";
	private String sucess = "";
	private String DateMonth="";
	
	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		setContentView(R.layout.black_receipt_info);		
		btn_exit = findViewById(R.id.btn_signup);		
		dbControllerReceiptDetails = new DBControllerReceiptDetails(this);
		connectionDetector = new ConnectionDetector(this);
		aQuery = new AQuery(this);
		pref = getSharedPreferences("MyPref", MODE_PRIVATE);
		// Null when no tenant id has been saved in "MyPref".
		tenant_id = pref.getString("tenant_id", null);
		
		Bundle extras = getIntent().getExtras();
		// When the screen is started without extras, both fields keep their empty defaults.
		if (extras != null) {
			cardNumber = extras.getString("cardNumber");
			DateMonth = extras.getString("DateMonth");
		}


		myList = findViewById(R.id.myList);
		usersList.clear();
		// The field now refers to the list returned by the database controller, not to the list
		// cleared above.
		usersList = dbControllerReceiptDetails.getDetails();
		// An adapter is attached only when at least one row came back.
		if (usersList.size() != 0) {
			AdapterReciptDialog adapter = new AdapterReciptDialog(this, usersList);
			myList.setAdapter(adapter);

		} else {
			// Clearing the adapter leaves the list view showing nothing.
			myList.setAdapter(null);
			Toast.makeText(this, "no data", Toast.LENGTH_SHORT).show();
		}


		btn_exit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});


	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// True tells the framework the up arrow was handled here.
		boolean retValue = true;
		switch (item.getItemId()) {
		case android.R.id.home: {
			finish();
			break;
		}
		default: {
			// Every other menu item is left to the superclass, whose answer is returned.
			retValue = super.onOptionsItemSelected(item);
			break;
		}
		}
		return retValue;
	}



}
