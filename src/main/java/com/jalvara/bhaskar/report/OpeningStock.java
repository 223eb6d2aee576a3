package com.jalvara.bhaskar.report;

/** Opening stock of a village on a picked day: SMSReport with the opening_stock.php report. */
public class OpeningStock extends SMSReport {

    @Override
    protected String script() {
        return "opening_stock.php";
    }

    @Override
    protected int typeNum() {
        return 3;
    }
}
