package com.jalvara.bhaskar.report;

/** Card summary of the shop, village-wise: DashboardReport with the user_info.php report. */
public class CardSummery extends DashboardReport {

	@Override
	protected String script() {
		return "user_info.php";
	}

	@Override
	protected String type() {
		return "card_summery";
	}
}
