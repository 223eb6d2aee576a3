package com.jalvara.bhaskar.report;

/** Monthly material report, by village and month: ReportRockelReceiptActivity with the monthly_material_report.php report. */
public class ReportMonthlyActivity extends ReportRockelReceiptActivity {

    @Override
    protected String script() {
        return "monthly_material_report.php";
    }

    @Override
    protected String type() {
        return "monthly_report";
    }
}
