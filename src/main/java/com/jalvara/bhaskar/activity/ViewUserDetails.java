package com.jalvara.bhaskar.activity;

import com.jalvara.bhaskar.library.ConnectionUrl;

/**
 * One card holder's page (card, members, gas and bank details) from the unit register, for the
 * extras tenant_id, village_Id and rc_number.
 */
public class ViewUserDetails extends Activity_WebView {

    @Override
    protected String pageUrl() {
        return ConnectionUrl.VIEW_PROFILE_URL + "?id=" + getIntent().getStringExtra("tenant_id") + ","
                + getIntent().getStringExtra("village_Id") + "," + getIntent().getStringExtra("rc_number");
    }
}
