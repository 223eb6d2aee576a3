/*
 * Lets the user register as a shop keeper or a card holder, and only acts while the device is
 * online. Each click checks its own radio button, clears the other, stores a flag in "MyPref" and
 * fills str_email from the device accounts. It then starts a task that shows a progress dialog and
 * posts tag, email and type to the login URL. The matching AQuery callback dismisses that dialog,
 * opens the next screen and finishes this one. str_email and prgDialog are shared by the click
 * handlers, the tasks and the callbacks, so the dialog must exist before a callback runs.
 */
package com.jalvara.bhaskar.activity;

import com.jalvara.bhaskar.library.ConnectionUrl;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.widget.RadioButton;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.jalvara.bhaskar.R;
import com.jalvara.bhaskar.users.WebUserCard;
import com.jalvara.bhaskar.utils.ConnectionDetector;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

import org.json.JSONObject;

/*
 * class for the user to select the customer type
 * 
 * the email of the device account is sent to the server together with the chosen type;
 * a shop keeper is then taken to the login screen,
 * a card holder is taken to the card details screen.
 */
@SuppressWarnings("deprecation")
public class CustomerType extends Activity 
{
	private static final String TAG = "CustomerType";
	private Activity activity;	
	/**
	 * Not reset between clicks; it keeps its previous value when no account name matches the email
	 * pattern.
	 */
	private String str_email = "";
	private RadioButton radio_shopKeeper, radio_cardHolder;
	private AQuery aQuery;	
	private SharedPreferences pref;	
	private ConnectionDetector connectionDetector;
	/**
	 * Created in a task's onPreExecute and dismissed in the matching callback.
	 */
	private ProgressDialog prgDialog;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cutomertype);
		activity = this;
		aQuery = new AQuery(this);
		connectionDetector = new ConnectionDetector(activity);
		// The same preference file that BlackRationDeatils reads tenant_id from.
		pref = activity.getSharedPreferences("MyPref", activity.MODE_PRIVATE);
		
		project_integration();
	}

	private void project_integration()
	{
		radio_shopKeeper = findViewById(R.id.radio_shop);
		radio_cardHolder = findViewById(R.id.radio_card);
		
		radio_shopKeeper.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{					
				// When offline, nothing is checked, stored or sent; only the connection toast is
				// shown.
				if (connectionDetector.isConnectedToInternet()) 
				{								
					// Both buttons are set explicitly, so only the chosen one shows as checked.
					radio_cardHolder.setChecked(false);
					radio_shopKeeper.setChecked(true);		
					
					// use the last device account whose name is an email address
					Pattern emailPattern = Patterns.EMAIL_ADDRESS;
					Account[] accounts = AccountManager.get(activity).getAccounts();
					for (Account account : accounts) 
					{
						if (emailPattern.matcher(account.name).matches()) 
						{
							str_email = account.name;
						}
					}					
					
					SharedPreferences.Editor ed = pref.edit();
					// Stored as the string "true"; commit writes synchronously before the request
					// starts.
					ed.putString("shopKeeper1", "true");
					ed.commit();			
					
					new ShopKepperEmail().execute();
					
				} 
				else 
				{
					connectionDetector.showToast();
				}
			}
		});
		
		// Does the same as the shop keeper handler, but stores its flag before searching the
		// accounts, which does not change what is sent.
		radio_cardHolder.setOnClickListener(new View.OnClickListener() 
		{			
			@Override
			public void onClick(View v) 
			{
				if (connectionDetector.isConnectedToInternet()) 
				{	
					radio_cardHolder.setChecked(true);
					radio_shopKeeper.setChecked(false);
										
					SharedPreferences.Editor ed = pref.edit();
					ed.putString("cardHolder1", "true");
					ed.commit();	
					
					Pattern emailPattern = Patterns.EMAIL_ADDRESS;
					Account[] accounts = AccountManager.get(activity).getAccounts();
					for (Account account : accounts) 
					{
						if (emailPattern.matcher(account.name).matches()) 
						{
							str_email = account.name;
						}
					}
					
					new CardHolderEmail().execute();
				} 
				else 
				{
					connectionDetector.showToast();
				}

			}
		});
		
	}	
	
	/**
	 * The background step only queues an AQuery request, and the result comes back through
	 * cardHolderCallBack rather than through onPostExecute.
	 */
	class CardHolderEmail extends AsyncTask<String, String, String> 
	{             	             

		@Override
		protected void onPreExecute() 
		{
			super.onPreExecute();
			prgDialog = new ProgressDialog(activity);
			prgDialog.setMessage(getString(R.string.loading));
			prgDialog.setIndeterminate(false);
			// The dialog cannot be cancelled, so it stays on screen until the callback dismisses
			// it.
			prgDialog.setCancelable(false);
			prgDialog.show();
		}

		@Override
		public String doInBackground(String... args) 
		{			
			String url = ConnectionUrl.LOGIN_URL;
			
			Map<String, Object> parms = new HashMap<String, Object>();
			parms.put("tag", "addEmailId");
			parms.put("email", str_email);
			parms.put("type", "CardHolder");			
			
			// Returns at once, and the server response is delivered later to cardHolderCallBack.
			aQuery.ajax(url, parms, JSONObject.class, cardHolderCallBack);
			
            return null;
		}		
		
	}
	
	class ShopKepperEmail extends AsyncTask<String, String, String> 
	{             	             

		@Override
		protected void onPreExecute() 
		{
			super.onPreExecute();
			prgDialog = new ProgressDialog(activity);
			prgDialog.setMessage(getString(R.string.loading));
			prgDialog.setIndeterminate(false);
			prgDialog.setCancelable(false);
			prgDialog.show();
		}

		@Override
		public String doInBackground(String... args) 
		{			
			String url = ConnectionUrl.LOGIN_URL;
			
			Map<String, Object> parms = new HashMap<String, Object>();
			parms.put("tag", "addEmailId");
			parms.put("email", str_email);
			parms.put("type", "ShopKeeper");			
			
			// The response is delivered later to shopKeeperCallBack.
			aQuery.ajax(url, parms, JSONObject.class, shopKeeperCallBack);
			
            return null;
		}		
		
	}
	
	/**
	 * The response is only logged, not inspected, so the login screen opens whatever the server
	 * answers.
	 */
	AjaxCallback<JSONObject> shopKeeperCallBack = new AjaxCallback<JSONObject>() 
	{
		@Override
		public void callback(String url, final JSONObject object,AjaxStatus status) 
		{
			Log.d(TAG, "Response --->" + object);
			super.callback(url, object, status);	
			prgDialog.dismiss();
			
			startActivity(new Intent(activity, LoginActivity.class));
			overridePendingTransition(R.anim.enter, R.anim.exit);
			// Finishing removes this screen, so going back from the login screen does not return
			// here.
			activity.finish();		
		}
	};
	
	/**
	 * As with the shop keeper callback, the card details screen opens whatever the response
	 * contains.
	 */
	AjaxCallback<JSONObject> cardHolderCallBack = new AjaxCallback<JSONObject>() 
	{
		@Override
		public void callback(String url, final JSONObject object,AjaxStatus status) 
		{
			Log.d(TAG, "Response --->" + object);
			super.callback(url, object, status);	
			prgDialog.dismiss();
			
			startActivity(new Intent(activity, WebUserCard.class));
			overridePendingTransition(R.anim.enter, R.anim.exit);
			activity.finish();					
		}
	};
}
