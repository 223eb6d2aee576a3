/*
 * Report menu with seven rows, each starting a separate report activity with the enter and exit
 * animations. No data is loaded here: the screen only routes clicks, and the up arrow finishes it.
 */
package com.jalvara.bhaskar.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;

import com.jalvara.bhaskar.R;
import com.jalvara.bhaskar.report.BuyReport;
import com.jalvara.bhaskar.report.CardSummery;
import com.jalvara.bhaskar.report.DailyReport;
import com.jalvara.bhaskar.report.ReportMonthlyActivity;
import com.jalvara.bhaskar.report.OpeningStock;
import com.jalvara.bhaskar.report.RemainUserReport;
import com.jalvara.bhaskar.report.SMSReport;

public class ActivityReport extends AppCompatActivity {
    /**
     * One field per clickable row, each bound by id in onCreate. If the layout lacks an id,
     * findViewById returns null and the setOnClickListener call below throws.
     */
    private RelativeLayout dailyReport, monthly_layout, layout_opening, remainCard_layout, card_summery, sms_report, buy_report;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_viewreport);

        // Enables the up arrow, which onOptionsItemSelected handles by finishing the activity.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // The row with id weekly_layout is the one that opens DailyReport.
        dailyReport = findViewById(R.id.weekly_layout);
        monthly_layout = findViewById(R.id.monthly_layout);
        layout_opening = findViewById(R.id.layout_opening);
        remainCard_layout = findViewById(R.id.remainCard_layout);
        card_summery = findViewById(R.id.summry_layout);
        sms_report = findViewById(R.id.sms_layout);
        buy_report = findViewById(R.id.buyReport_layout);

        dailyReport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(ActivityReport.this, DailyReport.class));
                // Called right after startActivity so the custom animations replace the default
                // transition for this launch; every row below follows the same order.
                overridePendingTransition(R.anim.enter, R.anim.exit);
            }
        });

        monthly_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(ActivityReport.this, ReportMonthlyActivity.class));
                overridePendingTransition(R.anim.enter, R.anim.exit);
            }
        });

        layout_opening.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(ActivityReport.this, OpeningStock.class));
                overridePendingTransition(R.anim.enter, R.anim.exit);
            }
        });

        remainCard_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(ActivityReport.this, RemainUserReport.class));
                overridePendingTransition(R.anim.enter, R.anim.exit);
            }
        });
        card_summery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(ActivityReport.this, CardSummery.class));
                overridePendingTransition(R.anim.enter, R.anim.exit);
            }
        });
        sms_report.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(ActivityReport.this, SMSReport.class));
                overridePendingTransition(R.anim.enter, R.anim.exit);
            }
        });

        buy_report.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Last row: opens BuyReport with the same transition as the others.
                startActivity(new Intent(ActivityReport.this, BuyReport.class));
                overridePendingTransition(R.anim.enter, R.anim.exit);
            }
        });

    }

    /**
     * Up returns true to consume the item; other items fall back to the default handling.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean val = false;

        switch (item.getItemId()) {

            case android.R.id.home:
                finish();
                val = true;
                break;

            default:
                val = super.onOptionsItemSelected(item);
                break;
        }

        return val;
    }
}
