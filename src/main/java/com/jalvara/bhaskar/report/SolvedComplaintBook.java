package com.jalvara.bhaskar.report;

/** Solved complaints, village-wise: DashboardReport with the takrar_report_solve.php report. */
public class SolvedComplaintBook extends DashboardReport {

	@Override
	protected String script() {
		return "takrar_report_solve.php";
	}

	@Override
	protected String type() {
		return "solved_complaint_book";
	}
}
