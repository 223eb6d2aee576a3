/*
 * Shows a tenant-specific dashboard page in a WebView with a progress bar. On a first visit it
 * also schedules a repeating welcome notification, and ten seconds after setup it shows a banner
 * campaign. The tenant id and visit count come from the same MyPref preferences file that
 * BlackEntryFragment reads.
 */
package com.jalvara.bhaskar.fragments;

import com.jalvara.bhaskar.library.ConnectionUrl;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.google.android.gms.analytics.Tracker;
import com.jalvara.bhaskar.R;
import com.jalvara.bhaskar.function.BannerCampaign;
import com.jalvara.bhaskar.static_notify.WelcomeNotify;
import com.jalvara.bhaskar.utils.ConnectionDetector;
import com.jalvara.bhaskar.utils.MyApplication;

public class HomeFragment extends Fragment {

	private Tracker mTracker;
	private ProgressBar progress;
	
	public static AlarmManager alarmMgr;
	public static PendingIntent alarmIntent;
	private WebView webView;
	private ConnectionDetector connectionDetector;
	private SharedPreferences pref;
	private String tenant_id = "";
	private int visitCount1;
	View rootView;

	public HomeFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_home01, container, false);
		return rootView;
	}

	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		connectionDetector = new ConnectionDetector(getActivity());
		pref = getActivity().getSharedPreferences("MyPref",
				Context.MODE_PRIVATE);
		tenant_id = pref.getString("tenant_id", null);
		// Only a stored count of 0, including a missing key, schedules the alarm; this class never
		// increments it.
		visitCount1 = pref.getInt("visitCount", 0);
		
		if (visitCount1 == 0) {
			// First visit: schedule the repeating welcome notification
			alarmMgr = (AlarmManager) getActivity().getSystemService(Context.ALARM_SERVICE);
			Intent intent = new Intent(getActivity(), WelcomeNotify.class);
			alarmIntent = PendingIntent.getBroadcast(getActivity(), 6,
					intent, 0);

			// RTC_WAKEUP fires on wall-clock time even while the device sleeps: first after 5000
			// ms, then every 5 * 60 * 1000 = 300000 ms (five minutes) until cancelled.
			alarmMgr.setRepeating(AlarmManager.RTC_WAKEUP,
					System.currentTimeMillis() + 5000,
					5 * 60 * 1000, alarmIntent);
		}

		//Banner campaign
		final Handler handler = new Handler();
		// The Runnable runs on the main thread 10000 ms later and uses the activity attached at
		// that moment.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				new BannerCampaign(getActivity()).showBanner(tenant_id);
			}
		}, 10000);


		webView=rootView.findViewById(R.id.webView1);
		webView.setWebViewClient(new MyWebViewClient());
		progress=rootView.findViewById(R.id.progressBar);
		progress.setMax(100);
		
		if(connectionDetector.isConnectedToInternet()){
			
			webView.getSettings().setJavaScriptEnabled(true);
			webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
			webView.getSettings().setBuiltInZoomControls(true); 
			webView.getSettings().setDisplayZoomControls(false);
			String URL = ConnectionUrl.DASHBOARL_URL;
			// The tenant is passed as the tid query parameter; a missing preference gives null,
			// which string concatenation turns into tid=null.
			webView.loadUrl(URL+"?tid="+tenant_id);
		}else{
			connectionDetector.showToast();
			progress.setVisibility(View.GONE);
		}	

	}
	
	@Override
	public void onResume() 
	{
		// Runs on every resume, so returning to this screen records another view.
		super.onResume();
		// [ANALYTICS] Screen Tracking
		MyApplication.getInstance().trackScreenView("Home DashBoard");
	}
	
	/**
	 * Keeps navigation inside the WebView and drives the progress bar: it shows at 0 when a page
	 * starts and hides at 100 when it finishes, with no steps in between.
	 */
	private class MyWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Loading the link here and returning true stops the system from handing it to an
			// external browser.
			view.loadUrl(url);
			return true;
		}
		public void onPageFinished(WebView view, String url) {
			progress.setVisibility(View.GONE);
			progress.setProgress(100);
			super.onPageFinished(view, url);
		}
		public void onPageStarted(WebView view, String url, Bitmap favicon)
		{			
			progress.setVisibility(View.VISIBLE);
		     progress.setProgress(0);
			 super.onPageStarted(view, url, favicon);
		}
	}
	
}
