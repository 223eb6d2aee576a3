package com.jalvara.bhaskar.report;

/** Buy report of a village for a picked day: SMSReport with the buy_report.php report. */
public class BuyReport extends SMSReport {

    @Override
    protected String script() {
        return "buy_report.php";
    }

    @Override
    protected int typeNum() {
        return 7;
    }
}
