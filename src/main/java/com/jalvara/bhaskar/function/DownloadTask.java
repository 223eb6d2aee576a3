/*
 * Runs in the background: makes the Report folder, fetches the first URL argument and streams it
 * to the named file in 4 KB chunks. The result string is null on success and an error text
 * otherwise. onPostExecute then either opens the saved PDF or shows that text as a toast.
 * Cancelling mid-copy deletes the partial file.
 */
package com.jalvara.bhaskar.function;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Environment;
import android.widget.Toast;

import com.jalvara.bhaskar.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads a PDF into <external storage>/<app_folder>/Report/<pdfName>, where the report
 * screens look for it, and opens it when it has arrived.
 */
public class DownloadTask extends AsyncTask<String, Integer, String> {
    private Context context;
    private String pdfName;
    int position;

    public DownloadTask(Context context, int position, String pdfName) {
        this.context = context;
        this.position = position;
        this.pdfName = pdfName;
    }

    @Override
    protected String doInBackground(String... sUrl) {
        File folder = new File(Environment.getExternalStorageDirectory().getAbsolutePath()
                + "/" + context.getString(R.string.app_folder) + "/Report");
        File outputFile = new File(folder, pdfName);
        HttpURLConnection connection = null;
        try {
            // An existing folder is left as it is. If the folder cannot be made, opening the
            // output file below throws, and the catch reports it.
            folder.mkdirs();
            connection = (HttpURLConnection) new URL(sUrl[0]).openConnection();
            // Any status other than 200, such as 404, ends the task with that message before any
            // file is opened for writing.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return "Server returned HTTP " + connection.getResponseCode();
            }
            InputStream input = connection.getInputStream();
            OutputStream output = new FileOutputStream(outputFile);
            try {
                byte[] data = new byte[4096];
                int count;
                while ((count = input.read(data)) != -1) {
                    // A cancelled AsyncTask skips onPostExecute, so the null returned here never
                    // leads to opening the deleted file.
                    if (isCancelled()) {
                        output.close();
                        outputFile.delete();
                        return null;
                    }
                    output.write(data, 0, count);
                }
            } finally {
                output.close();
                input.close();
            }
        } catch (Exception e) {
            // a partial file would pass for a finished download, since the callers open a file that exists
            outputFile.delete();
            return e.toString();
        } finally {
            if (connection != null)
                connection.disconnect();
        }
        return null;
    }

    @Override
    protected void onPostExecute(String result) {
        // Null marks success; any other value is the HTTP status message or the exception text
        // from doInBackground.
        if (result == null)
            new UserFunction(context).displayPdf(pdfName);
        else
            Toast.makeText(context, result, Toast.LENGTH_SHORT).show();
    }
}
