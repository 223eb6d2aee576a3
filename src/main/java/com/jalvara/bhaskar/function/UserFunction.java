/*
 * Wraps a Context to run user-facing device actions: opening a chat in a messaging app, inserting
 * a phone contact, looking up a contact by name, opening a stored report PDF and starting PDF
 * downloads. Each public method works on its own against the stored context, which must be able to
 * start activities. whatsAppChat relies on the private installed-package check. The two download
 * methods build a URL from a ConnectionUrl folder prefix plus the file name and hand it to a
 * download task. Each download call replaces the shared progress dialog field, so only the latest
 * call's task is tied to it.
 */
package com.jalvara.bhaskar.function;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ContentProviderOperation;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.OperationApplicationException;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.RemoteException;
import android.provider.ContactsContract;
import android.widget.Toast;

import com.jalvara.bhaskar.R;
import com.jalvara.bhaskar.library.ConnectionUrl;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class UserFunction {
    /**
     * Serves every method for starting activities, reading strings and reaching the package
     * manager and content resolver.
     */
    private Context context;
    /**
     * Rewritten on every displayPdf call with the full local path of the requested report.
     */
    private String outputFile = "";
    /**
     * Replaced by each download call; cancelling this dialog cancels only the task started by that
     * same call.
     */
    private ProgressDialog mProgressDialog;

    public UserFunction(Context context) {
        this.context = context;
    }

    /**
     * Store page opened as the fallback when no PDF viewer is found or the report file is absent.
     */
    private String PDF_READER = "https://play.google.com/store/apps/details?id=com.adobe.reader";

    /**
     * The number goes into an smsto: URI and the name becomes the prefilled message text.
     * setPackage limits handling to the checked app, so the chat is only attempted after the
     * install check passes; otherwise a toast is shown.
     */
    public void whatsAppChat(String mobileNumber, String name) {
        boolean installed = appInstalledOrNot("com.whatsapp");
        if (installed) {
            Uri uri = Uri.parse("smsto:" + mobileNumber);
            Intent i = new Intent(Intent.ACTION_SENDTO, uri);
            i.putExtra("sms_body", name);
            i.setPackage("com.whatsapp");
            context.startActivity(i);
        } else {
            Toast.makeText(context,context.getString(R.string.str_whatsApp_install),Toast.LENGTH_SHORT).show();
        }
    }

    public void addMobileNumberContactList(String mobileNumber, String phone_name) {
        ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
        // Always 0 here because the list is still empty, which is the index of the raw-contact
        // insert added next. The two data rows refer back to it, so the raw-contact insert must
        // stay first in the batch.
        int rawContactID = ops.size();
        ops.add(ContentProviderOperation.newInsert(ContactsContract.RawContacts.CONTENT_URI)
                .withValue(ContactsContract.RawContacts.ACCOUNT_TYPE, null)
                .withValue(ContactsContract.RawContacts.ACCOUNT_NAME, null).build());

        // Names
        ops.add(ContentProviderOperation.newInsert(
                ContactsContract.Data.CONTENT_URI)
                .withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, rawContactID)
                .withValue(ContactsContract.Data.MIMETYPE,
                        ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE).
                        withValue(ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME, phone_name).build());

        // Numbers
        ops.add(ContentProviderOperation.
                newInsert(ContactsContract.Data.CONTENT_URI)
                .withValueBackReference(ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID, rawContactID)
                .withValue(ContactsContract.Data.MIMETYPE,
                        ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)

                .withValue(ContactsContract.CommonDataKinds.Phone.NUMBER, mobileNumber)
                .withValue(ContactsContract.CommonDataKinds.Phone.TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE).build());

        // The three inserts run as one batch. Failures are only printed, so the caller gets no
        // sign that the contact was not added.
        try {
            context.getContentResolver().applyBatch(ContactsContract.AUTHORITY, ops);
        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (OperationApplicationException e) {
            e.printStackTrace();
        }
    }

    /**
     * Takes its own Context argument rather than the field. It matches contacts against the name
     * through the filter URI and returns true when at least one row comes back.
     */
    public boolean contactExists(Context context, String phone_name) {
        Uri lookupUri = Uri.withAppendedPath(
                ContactsContract.Contacts.CONTENT_FILTER_URI,
                Uri.encode(phone_name));

        String[] mPhoneNumberProjection = {ContactsContract.PhoneLookup._ID,
                ContactsContract.PhoneLookup.DISPLAY_NAME};

        Cursor cur = context.getContentResolver().query(lookupUri, mPhoneNumberProjection, null, null, null);
        try {
            if (cur.moveToFirst()) {
                return true;
            }
        } finally {
            // The finally block closes the cursor on both the match and no-match paths.
            if (cur != null) {
                cur.close();
            }
        }
        return false;
    }

    //display pdf
    public void displayPdf(String pdfName) {
        // Example: for pdfName "a.pdf" the path is the external storage root, then the app_folder
        // string, then "/Report/a.pdf".
        outputFile = Environment.getExternalStorageDirectory().getAbsolutePath()
                + "/" + context.getString(R.string.app_folder) + "/Report/" + pdfName;
        if (!outputFile.equals("")) {
            File file = new File(outputFile);
            PackageManager packageManager = context.getPackageManager();
            // This intent has only a MIME type. It is used to ask whether any installed activity
            // can view PDFs and is never started.
            Intent testIntent = new Intent(Intent.ACTION_VIEW);
            testIntent.setType("application/pdf");
            List<ResolveInfo> list = packageManager.queryIntentActivities(testIntent,
                    PackageManager.MATCH_DEFAULT_ONLY);
            // Both a PDF handler and an existing regular file are required. If either is missing,
            // the store page is opened instead.
            if (list.size() > 0 && file.isFile()) {
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);

                Uri uri = Uri.fromFile(file);
                intent.setDataAndType(uri, "application/pdf");
                context.startActivity(intent);
            } else {
                try {
                    context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(PDF_READER)));
                } catch (ActivityNotFoundException e) {
                    context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(PDF_READER)));
                }
            }

        } else {
            Toast.makeText(context, "File not find", Toast.LENGTH_SHORT).show();
        }
    }

    //download pdf

    public void downloadPDF(String pdfName, int position) {
        // Cancelable is set so that cancelling the dialog can reach the listener below and stop
        // the download.
        mProgressDialog = new ProgressDialog(context);
        mProgressDialog.setIndeterminate(true);
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        mProgressDialog.setCancelable(true);
        // execute this when the downloader must be fired
        String filePath = ConnectionUrl.DOWNLOAD_PDF_URL + pdfName;
        // Declared final so the cancel listener can capture this same task instance.
        final DownloadTask downloadTask = new DownloadTask(context, position, pdfName);
        downloadTask.execute(filePath);
        mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                downloadTask.cancel(true);  //cancel the task
            }
        });
    }

    //download pdf from app
    public void downloadAppPDF(String pdfName, int position) {
        mProgressDialog = new ProgressDialog(context);
        mProgressDialog.setIndeterminate(true);
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        mProgressDialog.setCancelable(true);
        // execute this when the downloader must be fired
        String filePath = ConnectionUrl.DOWNLOAD_PDF_FORM + pdfName;
        final DownLoadPDFForm downloadTask = new DownLoadPDFForm(context, position, pdfName);
        downloadTask.execute(filePath);
        mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                downloadTask.cancel(true);  //cancel the task
            }
        });
    }

    //check app is installed or not

    private boolean appInstalledOrNot(String uri) {
        // getPackageInfo throws NameNotFoundException for a package that is not installed, so true
        // is returned only when the lookup succeeds.
        PackageManager packageManager = context.getPackageManager();
        boolean app_installed = false;
        try {
            packageManager.getPackageInfo(uri, PackageManager.GET_ACTIVITIES);
            app_installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            app_installed = false;
        }
        return app_installed;
    }
}
