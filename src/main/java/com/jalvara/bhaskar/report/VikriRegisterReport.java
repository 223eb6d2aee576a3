package com.jalvara.bhaskar.report;

/** Monthly sales (vikri) register, by village and month: ReportRockelReceiptActivity with the vikri_register.php report. */
public class VikriRegisterReport extends ReportRockelReceiptActivity {

    @Override
    protected String script() {
        return "vikri_register.php";
    }

    @Override
    protected String type() {
        return "vikri_register";
    }
}
