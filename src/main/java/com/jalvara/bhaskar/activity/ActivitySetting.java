/*
 * Settings menu whose four rows each open one screen: FAQ, contact, feedback or terms. The up
 * arrow in the action bar finishes the activity, and any other menu item goes to the default
 * handling.
 */
package com.jalvara.bhaskar.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;

import com.jalvara.bhaskar.R;

public class ActivitySetting extends AppCompatActivity {

    private Activity activity;
    private RelativeLayout faq_layout, contactUs_layout, feedback_layout, terms_layout;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        // Kept in a field so the anonymous click listeners can pass it as the Intent context.
        activity = ActivitySetting.this;

        // Shows the up arrow that onOptionsItemSelected turns into finish.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        faq_layout = findViewById(R.id.faq_layout);
        contactUs_layout = findViewById(R.id.contactUs_layout);
        feedback_layout = findViewById(R.id.feedback_layout);
        terms_layout = findViewById(R.id.terms_layout);

        faq_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(activity, FAQActivity.class));
            }
        });
        contactUs_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens ActivityContact, where the call, chat, email and web options live.
                startActivity(new Intent(activity, ActivityContact.class));
            }
        });
        feedback_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(activity, ActivityFeedBack.class));
            }
        });

        terms_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(activity, ActivityTerms.class));
            }
        });

    }

    /**
     * Returns true after finish to mark the up item handled; super decides for every other item.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean val = false;
        switch (item.getItemId()) {

            case android.R.id.home:
                activity.finish();
                val = true;
                break;

            default:
                val = super.onOptionsItemSelected(item);
                break;
        }

        return val;
    }

}
