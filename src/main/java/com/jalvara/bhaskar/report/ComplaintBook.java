package com.jalvara.bhaskar.report;

/** Complaint (takrar) book, village-wise: DashboardReport with the takrar_report.php report. */
public class ComplaintBook extends DashboardReport {

	@Override
	protected String script() {
		return "takrar_report.php";
	}

	@Override
	protected String type() {
		return "complaint_book";
	}
}
