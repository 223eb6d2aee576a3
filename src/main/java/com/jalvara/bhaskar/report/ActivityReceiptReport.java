package com.jalvara.bhaskar.report;

/** Monthly ration receipts, by village and month: ReportRockelReceiptActivity with the receipt.php report. */
public class ActivityReceiptReport extends ReportRockelReceiptActivity {

    @Override
    protected String script() {
        return "receipt.php";
    }

    @Override
    protected String type() {
        return "receipts";
    }
}
