package com.jalvara.bhaskar.report;

/** Monthly kerosene (rockel) stock and sales register, by village and month: ReportRockelReceiptActivity with the vikri_register_rokel.php report. */
public class StockBookRockelReport extends ReportRockelReceiptActivity {

    @Override
    protected String script() {
        return "vikri_register_rokel.php";
    }

    @Override
    protected String type() {
        return "stock_book_rockel";
    }
}
