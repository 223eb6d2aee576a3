/*
 * Lists material report entries, each row showing the file name and a label that joins
 * "card_name", "material_name" and a reformatted "date". Tapping a row's share label rebuilds that
 * row's PDF path under the external storage Report folder. If isInsideFolder does not accept the
 * path, the tap ends there. Otherwise an existing file is offered through a share chooser,
 * together with the row's "cust_name", and a missing one is handed to a DownloadTask. The pdfName
 * and outputFile fields are common to all rows and overwritten on every tap.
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

public class AdapterViewMaterialReport extends BaseAdapter {

    public static final String TAG = "CustAdptPurchaseReport";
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

    public AdapterViewMaterialReport(Context context, ArrayList<HashMap<String, String>> usersList) {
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
        // indexOf matches by map equality, so identical rows at positions 1 and 4 both get id 1.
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
        // Each call inflates a new row and wires its own listener, so the row never holds data
        // left over from an earlier row.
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
        // printed and dateStr stays empty.
        SimpleDateFormat datef1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String dateStr = "";

        Date df1 = null;
        try {
            df1 = datef1.parse(mydate);

            // hh with aa yields a 12-hour clock, so a stored hour of 14 is shown as 02 plus the PM
            // marker.
            SimpleDateFormat destDf = new SimpleDateFormat("dd MMM yyyy hh:mm aa");


            dateStr = destDf.format(df1);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // The parts are joined with " , "; if the date does not parse, the label ends with the
        // separator and nothing after it.
        holder.cur_date.setText(usersList.get(position).get("card_name") + " , " + usersList.get(position).get("material_name") + " , " + dateStr);
        holder.share.setTag(position);
        // The anonymous listener captures the final position, so the tap always reads the row this
        // view was bound for.
        holder.share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String mydate = usersList.get(position).get("date");
                SimpleDateFormat datef1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                String dateStr = " ";

                Date df1 = null;
                try {
                    df1 = datef1.parse(mydate);
                    // The share text uses 24-hour HH with a comma after the day, so hour 14 stays
                    // 14; if parsing fails, dateStr remains a single space.
                    SimpleDateFormat destDf = new SimpleDateFormat("dd MMM, yyyy HH:mm");

                    dateStr = destDf.format(df1);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                pdfName = usersList.get(position).get("path");
                outputFile = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + context.getString(R.string.app_folder) + "/Report/" + pdfName;
                File file = new File(outputFile);
                File reportDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + context.getString(R.string.app_folder) + "/Report");
                // Drops the tap with no message when the canonical file lies outside Report; a
                // "path" such as ../x.pdf resolves to the parent and fails.
                if (!isInsideFolder(reportDir, file)) {
                    return;
                }
                // Share the local copy if present, otherwise download the report first
                if (file.exists()) {
                    outputFile = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + context.getString(R.string.app_folder) + "/Report/" + pdfName;

                    Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                    sharingIntent.setType("text/plain");
                    // The later setType overrides the earlier one, so the intent's type is
                    // application/pdf.
                    sharingIntent.setType("application/pdf");
                    // The message is the app name, the report label, the 24-hour date and
                    // "cust_name", separated by newlines.
                    sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, context.getString(R.string.app_name) + "  " + context.getString(R.string.report) + "\n" + dateStr + "\n" + usersList.get(position).get("cust_name"));
                    // Uri.fromFile produces a file: scheme URI for the local PDF.
                    sharingIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
                    context.startActivity(Intent.createChooser(sharingIntent, "Share via"));
                } else {
                    pdfName = usersList.get(position).get("path");
                    mProgressDialog = new ProgressDialog(context);
                    mProgressDialog.setIndeterminate(true);
                    mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                    mProgressDialog.setCancelable(true);
                    // The task receives the context, the row position and the file name; its URL
                    // is DOWNLOAD_PDF_URL followed by the file name.
                    final DownloadTask downloadTask = new DownloadTask(context, position, pdfName);
                    downloadTask.execute(ConnectionUrl.DOWNLOAD_PDF_URL + pdfName);
                    // Cancelling the dialog calls cancel(true) on the task, which permits
                    // interrupting it while it runs.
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
     * Canonical resolution removes .. segments and follows symbolic links, so the string
     * comparison sees each file's real location.
     */
    private static boolean isInsideFolder(File folder, File file) {
        try {
            // Adding the separator means Report2/a.pdf fails, since it starts with Report but not
            // with Report/.
            String base = folder.getCanonicalPath() + File.separator;
            return file.getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            // A resolution failure is reported as outside the folder, which makes the caller skip
            // the tap.
            return false;
        }
    }
}
