package com.jalvara.bhaskar.report;

/** Card holders without an Aadhaar card, by village and card type: NotGasReport with the na_adharCard_report.php report. */
public class NotAdharDetails extends NotGasReport {

    @Override
    protected String script() {
        return "na_adharCard_report.php";
    }

    @Override
    protected String type() {
        return "notadhar_report";
    }
}
