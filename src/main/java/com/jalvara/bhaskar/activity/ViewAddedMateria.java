package com.jalvara.bhaskar.activity;

import com.jalvara.bhaskar.library.ConnectionUrl;

/**
 * The shop's monthly page of the material it has taken in (the records AddMaterial makes).
 */
public class ViewAddedMateria extends Activity_WebView {

    @Override
    protected String pageUrl() {
        return ConnectionUrl.VIEW_ADDED_RATIO + "?tid="
                + getSharedPreferences("MyPref", MODE_PRIVATE).getString("tenant_id", null);
    }
}
