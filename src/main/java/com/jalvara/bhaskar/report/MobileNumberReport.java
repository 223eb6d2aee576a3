package com.jalvara.bhaskar.report;

/** Card holders with a mobile number, by village and card type: GasReport with the mobile_report.php report. */
public class MobileNumberReport extends GasReport {

	@Override
	protected String script() {
		return "mobile_report.php";
	}

	@Override
	protected String type() {
		return "mobileNumber";
	}
}
