/*
 * Loads one page into a WebView when a network is present, and shows a progress bar that the inner
 * client resets at each page start and hides at each page end. Subclasses change only the address,
 * by overriding pageUrl(), which onCreate calls once. When offline, nothing is loaded: a toast is
 * shown and the bar is hidden so it does not sit on screen with no page coming. The up arrow
 * finishes the screen.
 */
package com.jalvara.bhaskar.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.jalvara.bhaskar.R;
import com.jalvara.bhaskar.utils.ConnectionDetector;

/**
 * A web page in a WebView, with a progress bar while it loads. This one shows the web site the
 * contact screen links to; the other web screens of this package load their own page through
 * pageUrl().
 */
public class Activity_WebView extends AppCompatActivity {

    /**
     * Shared with MyWebViewClient, which drives it from the page callbacks; it is set in onCreate
     * before the client is attached, so the callbacks always find it.
     */
    private ProgressBar progress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        WebView webView = findViewById(R.id.webView1);
        progress = findViewById(R.id.progressBar);
        progress.setMax(100);
        webView.setWebViewClient(new MyWebViewClient());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        // Pinch zoom works, but the on-screen zoom buttons stay hidden.
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setDisplayZoomControls(false);

        ConnectionDetector connectionDetector = new ConnectionDetector(this);
        if (connectionDetector.isConnectedToInternet()) {
            webView.loadUrl(pageUrl());
        } else {
            connectionDetector.showToast();
            progress.setVisibility(View.GONE);
        }
    }

    protected String pageUrl() {
        return getString(R.string.web_link);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private class MyWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            progress.setVisibility(View.GONE);
            progress.setProgress(100);
            super.onPageFinished(view, url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            progress.setVisibility(View.VISIBLE);
            progress.setProgress(0);
            super.onPageStarted(view, url, favicon);
        }
    }
}
