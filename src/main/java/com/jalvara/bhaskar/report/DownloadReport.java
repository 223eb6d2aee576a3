package com.jalvara.bhaskar.report;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.jalvara.bhaskar.R;

/**
 * Asks the server to make a report: requests the Reports/*.php URL given as extra "url", whose
 * script builds the PDF and registers it for download_report.php. Shows progress meanwhile and
 * finishes with RESULT_OK when the PDF came back, RESULT_CANCELED otherwise; the report screens
 * then list the PDFs again.
 */
public class DownloadReport extends AppCompatActivity {

    public static final String TAG = "DownloadReport";
    private ProgressDialog prgDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String url = getIntent().getStringExtra("url");

        prgDialog = new ProgressDialog(this);
        prgDialog.setMessage(getString(R.string.str_loadingreport));
        prgDialog.setIndeterminate(true);
        prgDialog.setCancelable(false);
        prgDialog.show();

        new AQuery(this).ajax(url, byte[].class, new AjaxCallback<byte[]>() {
            @Override
            public void callback(String url, byte[] pdf, AjaxStatus status) {
                Log.d(TAG, "Report " + url + " -> " + status.getCode());
                prgDialog.dismiss();
                if (pdf != null && status.getCode() == 200) {
                    setResult(RESULT_OK);
                } else {
                    Toast.makeText(DownloadReport.this, getString(R.string.str_reportFailed), Toast.LENGTH_SHORT).show();
                    setResult(RESULT_CANCELED);
                }
                finish();
            }
        });
    }
}
