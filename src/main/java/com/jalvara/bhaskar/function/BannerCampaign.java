/*
 * Shows a full-screen banner dialog at most once per day, using campaign data cached in the
 * "MyPref" preferences. showBanner(String) compares today with the stored visit date and the
 * stored campaign end date. While the campaign is still running, it shows the image file from
 * external storage if that file exists; otherwise it starts the download service and loads the
 * image from the server. If there is no stored end date, or it has passed, checkAvailableBanner
 * asks the server, and the callback passes an active campaign to storeDataPref, which caches it,
 * starts the download service and shows it online. Both display methods save today as the visit
 * date, so a second call on the same day shows nothing.
 */
package com.jalvara.bhaskar.function;

import com.jalvara.bhaskar.library.ConnectionUrl;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.jalvara.bhaskar.R;
import com.jalvara.bhaskar.services.MyServiceDownloadBanner;
import com.jalvara.bhaskar.utils.ConnectionDetector;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;

public class BannerCampaign {
	
	private SharedPreferences pref;
	
	private Context context;
	// Connection detector
	private ConnectionDetector connectionDetector;
	private AQuery aQuery;
	
	private Dialog dialog;
	
	private ImageView img_setBanner, img_closeBanner;
	private Calendar localCalendar;
	/**
	 * The callback copies response fields into these shared fields, and storeDataPref and the
	 * click listeners read them later. showBanner(String) must set currentDate before either
	 * display method runs, because both save it as the visit date.
	 */
	private String endDate = "", currentDate = "", bannerStatus ="", banner_Id ="",
			camp_title = "", banner_url = "", creation_date = "", end_date = "",
			visitDate = "", outputFile = "", website = "";
	private long days = 0;
	
	private boolean visitStatus = false;

	public BannerCampaign(Context context) {
		this.context = context;
		connectionDetector = new ConnectionDetector(context);
		aQuery = new AQuery(context);

	}
	public void showBanner(String tenant_id){
		try {
			
			localCalendar = Calendar.getInstance();
		// This uses the same pattern as the parsers below, so the string matches the stored
		// visitDate format and parses to midnight of today.
		currentDate= new SimpleDateFormat("yyyy-MM-dd").format(localCalendar.getTime()).toString();
		
		pref = context.getSharedPreferences("MyPref",Context.MODE_PRIVATE);
		endDate = pref.getString("end_date",null);
		banner_url = pref.getString("banner_url", null);
		visitDate = pref.getString("visitDate", null);
		website = pref.getString("website", null);
		
		// The banner is shown at most once per day
		Date visit_date = new Date();
		Date current_date = new Date();
		// A missing visit date, or one of a single character, counts as not yet visited today.
		if(visitDate != null && visitDate.length()>1){
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			try {
				 visit_date = sdf.parse(visitDate);
				
				current_date =sdf.parse(currentDate);
				
			} catch (ParseException e) {
				e.printStackTrace();
			}
			
			 // Both values come from date-only strings, so both are midnights and equality means
			 // the same calendar day.
			 if (current_date.equals(visit_date)){
				 visitStatus = true;
			 }
			 else{
				 visitStatus = false;
			 }
		}else{
			visitStatus = false;
		}
		
		if(!visitStatus){
		Date end_Date = new Date();
		Date current_Date = new Date();
		
		if(endDate != null && endDate.length()>1){
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			try {
				end_Date = sdf.parse(endDate);
				
				current_Date =sdf.parse(currentDate);
				
				// Example: an end date three days after today gives a difference of 259,200,000
				// ms, which TimeUnit truncates to days = 3. An end date of today gives 0, and the
				// banner is still shown.
				long diff = end_Date.getTime() - current_Date.getTime();
				 days = TimeUnit.DAYS.convert(diff, TimeUnit.MILLISECONDS);
				
			} catch (ParseException e) {
				e.printStackTrace();
			}
			
			 // A passed end date means the cached campaign is over, so the server is asked for a
			 // new one instead of showing the old image.
			 if (current_Date.after(end_Date)){
				 checkAvailableBanner(tenant_id);
			}
			else{
				if(days>=0){
				    // The path is the app folder on external storage, then "RB Image/", then the
				    // cached banner_url. DownloadBannerImage writes to a path of the same shape.
				    outputFile = Environment.getExternalStorageDirectory().getAbsolutePath()+"/"+context.getString(R.string.app_folder)+"/RB Image/"+banner_url;
					File nitin = new File(outputFile);
					if(nitin.exists()){
						showBanner();
					}
					else{
						// There is no local copy yet, so the download service is started for later
						// days and this visit shows the image straight from the server.
						Intent it = new Intent(context,MyServiceDownloadBanner.class);
						context.startService(it);
						showBannerOnline();
					}
					pref = context.getSharedPreferences("MyPref",Context.MODE_PRIVATE);
					SharedPreferences.Editor ed = pref.edit();
					ed.putString("visitDate", currentDate);
					ed.commit();
				}	
			}
			}
		else{
			// No end date is cached, which is the case before any active campaign has been stored.
			checkAvailableBanner(tenant_id);
		}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		 
		
	}

	private void checkAvailableBanner(String tenant_id) {
    	HashMap<String,String> mParams = new HashMap<>();
		mParams.put("tag", "checkBannerCampaign");
		mParams.put("tenant_id", tenant_id);
		
		// Requesting the server for the current banner campaign
				aQuery.ajax(ConnectionUrl.GET_BANNER_ADS_DATA, mParams, JSONObject.class,
								checkBannerCallBack);
		
	}

	// Stores the campaign and shows it when the server reports an active banner
		AjaxCallback<JSONObject> checkBannerCallBack = new AjaxCallback<JSONObject>() {
			@Override
			public void callback(String url, JSONObject object, AjaxStatus status) {
				super.callback(url, object, status);
				Log.e("Banner DATA", "Response " + object + "Status code :"+status.getCode());
				if (object != null) {
					try {
						// Each element overwrites the same fields, so when there are several
						// entries only the last one counts. A missing key throws JSONException,
						// and nothing is stored.
						JSONArray categories = object.getJSONArray("checkBannerCampaign");
						for (int i = 0; i < categories.length(); i++) {
							JSONObject catObj = (JSONObject) categories.get(i);
							bannerStatus=catObj.get("bannerStatus").toString();
							banner_Id=catObj.get("banner_Id").toString();
							camp_title=catObj.get("camp_title").toString();
							banner_url=catObj.get("banner_url").toString();
							// A JSON null website is kept as Java null, so the click listener
							// falls back to its fixed address.
							website=catObj.isNull("website") ? null : catObj.get("website").toString();
							creation_date=catObj.get("creation_date").toString();
							end_date=catObj.get("end_date").toString();
							
						}
							// Only an "A" status is cached and shown. Any other status leaves the
							// preferences and the screen unchanged.
							if(bannerStatus.equals("A")){
								storeDataPref();
							}
						
						
					} catch (Exception e) {
						e.printStackTrace();
					}

				}
				
			}

			
		};

		/**
		 * Writes each campaign field under its own key so the next showBanner(String) call can
		 * work from the cache. It then starts the download service and shows the banner from the
		 * server.
		 */
		private void storeDataPref() {
			pref = context.getSharedPreferences("MyPref",Context.MODE_PRIVATE);
			SharedPreferences.Editor ed = pref.edit();
			ed.putString("bannerStatus", bannerStatus);
			ed.putString("banner_Id", banner_Id);
			ed.putString("camp_title", camp_title);
			ed.putString("banner_url", banner_url);
			ed.putString("website", website);
			ed.putString("creation_date", creation_date);
			ed.putString("end_date", end_date);
			ed.commit();
			 Intent it = new Intent(context,MyServiceDownloadBanner.class);
			 context.startService(it);
			
			showBannerOnline();
			
		}
		
		private void showBanner() {
			dialog = new Dialog(context,android.R.style.Theme_Black_NoTitleBar_Fullscreen);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setContentView(R.layout.dialog_banner);
			img_setBanner = dialog.findViewById(R.id.img_setBanner);
			img_closeBanner = dialog.findViewById(R.id.img_closeBanner);
			// outputFile is the path built in showBanner(String), and this method is only reached
			// after that file was found to exist.
			Bitmap bmp = BitmapFactory.decodeFile(outputFile);
			img_setBanner.setImageBitmap(bmp);
			pref = context.getSharedPreferences("MyPref",Context.MODE_PRIVATE);
			SharedPreferences.Editor ed = pref.edit();
			ed.putString("visitDate", currentDate);
			ed.commit();
			
			img_setBanner.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Clicking the image opens the campaign website in whatever app handles
					// ACTION_VIEW, using a fixed fallback address when no website was given.
					if(website == null){
						website = "https://www.banner-sponsor.example";
					}else{
						website = website;
					}
					Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setData(Uri.parse(website));
                    context.startActivity(i);
				}
			});
			img_closeBanner.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
			dialog.show();

			
		}
		private void showBannerOnline() {
			dialog = new Dialog(context,android.R.style.Theme_Black_NoTitleBar_Fullscreen);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setContentView(R.layout.dialog_banner);
			img_setBanner = dialog.findViewById(R.id.img_setBanner);
			img_closeBanner = dialog.findViewById(R.id.img_closeBanner);
			// The image is fetched from the server upload path joined with banner_url, so it does
			// not wait for the download service.
			Picasso.with(context).load(ConnectionUrl.UPLOAD_IMAGE_PATH+banner_url).into(img_setBanner);
			pref = context.getSharedPreferences("MyPref",Context.MODE_PRIVATE);
			SharedPreferences.Editor ed = pref.edit();
			ed.putString("visitDate", currentDate);
			ed.commit();
			
			img_setBanner.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(website == null){
						website = "https://www.banner-sponsor.example";
					}else{
						website = website;
					}
					Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setData(Uri.parse(website));
                    context.startActivity(i);
				}
			});
			img_closeBanner.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
			dialog.show();

			
		}

		
	

}
