package com.jalvara.bhaskar.report;

/** Card holders who have not taken the month's ration, by village and month: ReportRockelReceiptActivity with the monthlyreaming.php report. */
public class RemainUserReport extends ReportRockelReceiptActivity {

    @Override
    protected String script() {
        return "monthlyreaming.php";
    }

    @Override
    protected String type() {
        return "remain_users";
    }
}
