package com.jalvara.bhaskar.report;

/** Card holders with bank details, by village and card type: GasReport with the bankAccount_report.php report. */
public class BankAccountReport extends GasReport {

	@Override
	protected String script() {
		return "bankAccount_report.php";
	}

	@Override
	protected String type() {
		return "bank_report";
	}
}
