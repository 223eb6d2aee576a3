package com.jalvara.bhaskar.report;

/** Card holders without bank details, by village and card type: NotGasReport with the na_bankAccount_report.php report. */
public class NotBankDetails extends NotGasReport {

    @Override
    protected String script() {
        return "na_bankAccount_report.php";
    }

    @Override
    protected String type() {
        return "notbank_report";
    }
}
