package com.jalvara.bhaskar.activity;

import com.jalvara.bhaskar.library.ConnectionUrl;

/**
 * The login screen's demo: the shop keeper's dashboard page, for the demo shop, before logging in.
 */
public class MyActivity extends Activity_WebView {

    @Override
    protected String pageUrl() {
        return ConnectionUrl.DASHBOARL_URL + "?tid=demo";
    }
}
