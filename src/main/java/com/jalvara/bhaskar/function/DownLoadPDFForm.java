package com.jalvara.bhaskar.function;

import android.content.Context;

/**
 * Downloads the request form PDF into the same Report folder as the reports, where the login
 * screen looks for it, and opens it.
 */
public class DownLoadPDFForm extends DownloadTask {

    public DownLoadPDFForm(Context context, int position, String pdfName) {
        super(context, position, pdfName);
    }
}
