package com.jalvara.bhaskar.function;

import android.app.Activity;
import android.content.Intent;

import com.jalvara.bhaskar.R;

/**
 * Shares the app: a text with its name and its store link, through the share chooser.
 */
public class SocialFun {
    private Activity activity;

    public SocialFun(Activity activity) {
        this.activity = activity;
    }

    public void shareApp() {
        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
        sharingIntent.setType("text/plain");
        sharingIntent.putExtra(Intent.EXTRA_TEXT, "*" + activity.getString(R.string.app_name).trim() + "*\n"
                + activity.getString(R.string.share_body) + "\n"
                + "https://play.google.com/store/apps/details?id=" + activity.getPackageName());
        activity.startActivity(Intent.createChooser(sharingIntent, "Share via"));
    }
}
