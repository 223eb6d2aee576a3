/*
 * Asks the server whether new news data exists for a tenant and, if it does, starts a background
 * service. checkNewsPost and UsercheckNewsPost send the same "checkNewsData" request and differ
 * only in their callback: one starts MyServiceNewsUpdate, the other MyServiceUserNews. Both
 * callbacks write the shared newsStatus field, which is never reset between calls.
 */
package com.jalvara.bhaskar.function;

import com.jalvara.bhaskar.library.ConnectionUrl;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.jalvara.bhaskar.newsupdate.MyServiceNewsUpdate;
import com.jalvara.bhaskar.usernewsupdate.MyServiceUserNews;
import com.jalvara.bhaskar.utils.ConnectionDetector;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class CheckAvailableData {
	
	private Context context;
	// Connection detector
	private ConnectionDetector connectionDetector;
	private AQuery aQuery;
	/**
	 * Holds the messageId of the last element read. It starts empty, so before any response it
	 * matches nothing.
	 */
	private String newsStatus ="";
	

	public CheckAvailableData(Context context) {
		this.context = context;
		connectionDetector = new ConnectionDetector(context);
		aQuery = new AQuery(context);

	}
	public void checkNewsPost(String tenant_id) {
    	HashMap<String,String> mParams = new HashMap<>();
		mParams.put("tag", "checkNewsData");
		mParams.put("tenant_id", tenant_id);
		
		// Asking the server whether new news data is available
				aQuery.ajax(ConnectionUrl.CHECK_DATA, mParams, JSONObject.class,
								checkNewsCallBack);
		
	}
	// Starts the news update service when the server reports new data
		AjaxCallback<JSONObject> checkNewsCallBack = new AjaxCallback<JSONObject>() {
			@Override
			public void callback(String url, JSONObject object, AjaxStatus status) {
				super.callback(url, object, status);
				Log.e("NEWS DATA", "Response " + object + "Status code :"+status.getCode());
				if (object != null) {
					try {
						// Each element overwrites newsStatus, so only the last entry decides. An
						// empty array leaves the value from an earlier response in place.
						JSONArray categories = object.getJSONArray("checkNewsData");
						for (int i = 0; i < categories.length(); i++) {
							JSONObject catObj = (JSONObject) categories.get(i);
							newsStatus=catObj.get("messageId").toString();
							
						}
						// Only the value "A" starts the service. A null or malformed response
						// starts nothing and is only logged.
						if(newsStatus.equals("A")){
							startNewsService();
						}
						
					} catch (Exception e) {
						e.printStackTrace();
					}

				}
				
			}
			
		};
		
		private void startNewsService() {
			Intent nitin = new Intent(context,MyServiceNewsUpdate.class);
			context.startService(nitin);
			
		}
		/**
		 * Sends the same request as checkNewsPost but routes the answer to u_checkNewsCallBack.
		 */
		public void UsercheckNewsPost(String tenant_id) {
	    	HashMap<String,String> mParams = new HashMap<>();
			mParams.put("tag", "checkNewsData");
			mParams.put("tenant_id", tenant_id);
			
			// Asking the server whether new news data is available
					aQuery.ajax(ConnectionUrl.CHECK_DATA, mParams, JSONObject.class,
									u_checkNewsCallBack);
			
		}
		// Starts the user news service when the server reports new data
			AjaxCallback<JSONObject> u_checkNewsCallBack = new AjaxCallback<JSONObject>() {
				@Override
				public void callback(String url, JSONObject object, AjaxStatus status) {
					super.callback(url, object, status);
					Log.e("NEWS DATA", "Response " + object + "Status code :"+status.getCode());
					if (object != null) {
						try {
							JSONArray categories = object.getJSONArray("checkNewsData");
							for (int i = 0; i < categories.length(); i++) {
								JSONObject catObj = (JSONObject) categories.get(i);
								newsStatus=catObj.get("messageId").toString();
								
							}
							// Applies the same rule as the other callback but starts the user news
							// service instead.
							if(newsStatus.equals("A")){
								startUserNewsService();
							}
							
						} catch (Exception e) {
							e.printStackTrace();
						}

					}
					
				}
			};
			
			private void startUserNewsService() {
				Intent nitin = new Intent(context,MyServiceUserNews.class);
				context.startService(nitin);
				
			}

}
