package com.jalvara.bhaskar.activity;

import com.jalvara.bhaskar.library.ConnectionUrl;

/**
 * The shop's monthly page of distribution scales (the records MaterialDistribute makes).
 */
public class ViewMaterialDistribute extends Activity_WebView {

    @Override
    protected String pageUrl() {
        return ConnectionUrl.VIEW_DISTRIBUTION_RATIO + "?tid="
                + getSharedPreferences("MyPref", MODE_PRIVATE).getString("tenant_id", null);
    }
}
