package com.jalvara.bhaskar.report;

/** Card holders with an Aadhaar card, by village and card type: GasReport with the adharCard_report.php report. */
public class AdharCardReport extends GasReport {

	@Override
	protected String script() {
		return "adharCard_report.php";
	}

	@Override
	protected String type() {
		return "adhar_report";
	}
}
