package com.jalvara.bhaskar.report;

/** Monthly panchanama, by village and month: ReportRockelReceiptActivity with the panchanama.php report. */
public class PanchanamaReport extends ReportRockelReceiptActivity {

    @Override
    protected String script() {
        return "panchanama.php";
    }

    @Override
    protected String type() {
        return "panchanama";
    }
}
