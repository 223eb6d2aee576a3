/*
 * Lists report entries, showing each row's file name and a reformatted timestamp, and shares the
 * matching PDF when the row's share label is tapped. Each row is a HashMap read by the keys
 * "path", "date" and "cust_name". getView inflates a row and binds a click listener to it. On a
 * tap, the listener builds a path under the external storage Report folder and drops the tap
 * unless isInsideFolder accepts that path. It then opens a share chooser if the file exists, or
 * starts a DownloadTask for it if not. The outputFile and pdfName fields are shared by every row
 * and rewritten on each tap.
 */
package com.jalvara.bhaskar.adapter;

import com.jalvara.bhaskar.library.ConnectionUrl;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jalvara.bhaskar.R;
import com.jalvara.bhaskar.function.DownloadTask;
import com.jalvara.bhaskar.utils.ConnectionDetector;

import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public class AdapterReport extends BaseAdapter {

    public static final String TAG = "CustAdptPurchaseReport";
    /**
     * The rows are held by reference, so changes the caller makes to this list appear after
     * notifyDataSetChanged.
     */
    ArrayList<HashMap<String, String>> usersList;
    Context context;
    private ConnectionDetector connectionDetector;
    private static LayoutInflater mInflater = null;
    /**
     * Rewritten on each share tap with the tapped row's full path, so it holds whichever row was
     * tapped last.
     */
    String outputFile = " ";
    String pdfName = " ";
    private int pos;
    ProgressDialog mProgressDialog;

    public AdapterReport(Context context, ArrayList<HashMap<String, String>> usersList) {
        this.context = context;
        this.usersList = usersList;
        connectionDetector = new ConnectionDetector(context);

    }

    @Override
    public int getCount() {

        return usersList.size();
    }

    @Override
    public Object getItem(int position) {

        return usersList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // indexOf compares maps by equality, so rows holding equal maps share an id; equal maps at
        // positions 0 and 3 both return 0.
        return (usersList.indexOf(getItem(position)));
    }

    public class ViewHolder {

        TextView pdf_fileName;
        TextView Delete;
        TextView share;
        TextView cur_date;

    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Each call inflates its own row and binds it from scratch, so nothing carries over from
        // an earlier row.
        final ViewHolder holder = new ViewHolder();

        LayoutInflater myInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = myInflater.inflate(R.layout.single_item_viewreport, parent, false);

        holder.cur_date = view.findViewById(R.id.txt_date);
        holder.pdf_fileName = view.findViewById(R.id.txt_fileName);
        holder.share = view.findViewById(R.id.txt_share);

        view.setTag(holder);

        holder.pdf_fileName.setText(usersList.get(position).get("path"));
        String mydate = usersList.get(position).get("date");
        // The stored "date" must match yyyy-MM-dd HH:mm:ss; if parsing fails, the stack trace is
        // printed and the date label stays empty.
        SimpleDateFormat datef1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String dateStr = "";

        Date df1 = null;
        try {
            df1 = datef1.parse(mydate);

            // hh with aa gives a 12-hour clock, so a stored hour of 14 is shown as 02 with the PM
            // marker.
            SimpleDateFormat destDf = new SimpleDateFormat("dd MMM yyyy hh:mm aa");


            dateStr = destDf.format(df1);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        holder.cur_date.setText(dateStr);
        holder.share.setTag(position);
        // The listener captures the final position, so every tap reads the row this view was bound
        // for.
        holder.share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String mydate = usersList.get(position).get("date");
                SimpleDateFormat datef1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                String dateStr = " ";

                Date df1 = null;
                try {
                    df1 = datef1.parse(mydate);
                    // The share text uses 24-hour HH and a comma after the day, so hour 14 stays
                    // 14 here; if parsing fails, dateStr stays a single space.
                    SimpleDateFormat destDf = new SimpleDateFormat("dd MMM, yyyy HH:mm");

                    dateStr = destDf.format(df1);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                pdfName = usersList.get(position).get("path");
                outputFile = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + context.getString(R.string.app_folder) + "/Report/" + pdfName;
                File file = new File(outputFile);
                File reportDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + context.getString(R.string.app_folder) + "/Report");
                // Ends the tap silently when the resolved file is not under Report; a "path" of
                // ../other.pdf resolves one level up and is rejected.
                if (!isInsideFolder(reportDir, file)) {
                    return;
                }
                // Share the local copy if present, otherwise download the report first
                if (file.exists()) {
                    outputFile = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + context.getString(R.string.app_folder) + "/Report/" + pdfName;

                    Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                    sharingIntent.setType("text/plain");
                    // The second setType replaces the first, so the intent carries
                    // application/pdf.
                    sharingIntent.setType("application/pdf");
                    // The message is the app name, the report label, the 24-hour date and the
                    // row's "cust_name", separated by newlines.
                    sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, context.getString(R.string.app_name) + "  " + context.getString(R.string.report) + "\n" + dateStr + "\n" + usersList.get(position).get("cust_name"));
                    sharingIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
                    context.startActivity(Intent.createChooser(sharingIntent, "Share via"));
                } else {
                    pdfName = usersList.get(position).get("path");
                    mProgressDialog = new ProgressDialog(context);
                    mProgressDialog.setIndeterminate(true);
                    mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                    mProgressDialog.setCancelable(true);
                    // The task gets the context, the row position and the file name; the URL is
                    // DOWNLOAD_PDF_URL with the file name appended.
                    final DownloadTask downloadTask = new DownloadTask(context, position, pdfName);
                    downloadTask.execute(ConnectionUrl.DOWNLOAD_PDF_URL + pdfName);
                    // Cancelling the dialog calls cancel(true) on this task, which also allows it
                    // to be interrupted mid-run.
                    mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            downloadTask.cancel(true);
                        }
                    });
                }
            }
        });
        return view;

    }

    /**
     * Both paths are resolved canonically, which collapses .. segments and symbolic links, before
     * they are compared as strings.
     */
    private static boolean isInsideFolder(File folder, File file) {
        try {
            // The trailing separator stops a sibling such as Report2/x.pdf from passing, because
            // Report2 starts with Report but not with Report/.
            String base = folder.getCanonicalPath() + File.separator;
            return file.getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            // A path that cannot be resolved counts as outside the folder, so the tap is dropped.
            return false;
        }
    }
}
