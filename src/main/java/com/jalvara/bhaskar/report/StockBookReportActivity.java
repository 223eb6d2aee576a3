package com.jalvara.bhaskar.report;

/** Monthly stock book, by village and month: ReportRockelReceiptActivity with the stock_book.php report. */
public class StockBookReportActivity extends ReportRockelReceiptActivity {

    @Override
    protected String script() {
        return "stock_book.php";
    }

    @Override
    protected String type() {
        return "stock_book";
    }
}
