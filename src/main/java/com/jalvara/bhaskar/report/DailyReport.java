package com.jalvara.bhaskar.report;

/** Daily report of a village for a picked day: SMSReport with the daily_report.php report. */
public class DailyReport extends SMSReport {

    @Override
    protected String script() {
        return "daily_report.php";
    }

    @Override
    protected int typeNum() {
        return 1;
    }
}
