package com.jalvara.bhaskar.report;

import android.os.Bundle;
import android.view.Menu;

import com.jalvara.bhaskar.R;

/**
 * The PDFs already made by one of the old report screens (SMSReport and its kin): extra "type" is
 * the type download_report.php lists them under, extra "type_num" the report's number in the old
 * report menu, which gives the title. Village spinner and list as in DashboardReport; the PDFs are
 * made on the report screen itself, so there is no download menu here.
 */
public class ViewReport extends DashboardReport {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(getResources().getStringArray(R.array.report_names)[getIntent().getIntExtra("type_num", 0) - 1]);
	}

	@Override
	protected String type() {
		return getIntent().getStringExtra("type");
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}
}
