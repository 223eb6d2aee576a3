/*
 * Covers LoginActivity's extras outside sign-in: downloading, showing and sharing the request form
 * PDF, the demo dashboard and the news link, and the WhatsApp menu that saves a care contact.
 * Package manager entries give the app a PDF viewer and WhatsApp to resolve. The nested Contacts
 * provider, registered under the contacts authority, records what the app writes and answers its
 * lookups.
 */
package com.jalvara.bhaskar.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.view.View;

import com.jalvara.bhaskar.AppTest;
import com.jalvara.bhaskar.R;
import com.jalvara.bhaskar.usernewsupdate.UserNewsActivity;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.text.PDFTextStripper;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class LoginExtrasTest extends AppTest {

    /** The phone's contacts, as the app uses them: PhoneLookup finds a number, the contacts' filter a name. */
    public static class Contacts extends ContentProvider {
        /**
         * One entry per raw contact. Its list index is the id that insert returns, and each slot
         * stays null until a data row fills it.
         */
        final List<String[]> people = new ArrayList<>(); // name, number

        @Override public boolean onCreate() { return true; }

        @Override public Uri insert(Uri uri, ContentValues v) {
            // A raw contact insert adds an empty entry and returns its index as the id, which the
            // app then sends as RAW_CONTACT_ID in each data row.
            if (uri.getPath().startsWith("/raw_contacts")) {
                people.add(new String[2]);
                return ContentUris.withAppendedId(uri, people.size() - 1);
            }
            // Any other insert is a data row. A structured-name row fills slot 0 with the display
            // name, and any other MIME type fills slot 1 with the phone number.
            boolean name = StructuredName.CONTENT_ITEM_TYPE.equals(v.getAsString(ContactsContract.Data.MIMETYPE));
            people.get(v.getAsInteger(ContactsContract.Data.RAW_CONTACT_ID))[name ? 0 : 1] =
                    v.getAsString(name ? StructuredName.DISPLAY_NAME : ContactsContract.CommonDataKinds.Phone.NUMBER);
            return uri;
        }

        @Override public Cursor query(Uri uri, String[] projection, String s, String[] args, String order) {
            MatrixCursor found = new MatrixCursor(projection);
            // Phone lookup URIs end with the number and are matched against slot 1. Any other URI,
            // such as the name filter, ends with the name and is matched against slot 0.
            int field = uri.getPath().startsWith("/phone_lookup") ? 1 : 0;
            // Only the row count matters: each match adds a row of nulls sized to the projection.
            // After the care contact is saved, a lookup of its number returns one row.
            for (String[] p : people) if (uri.getLastPathSegment().equals(p[field])) found.addRow(new Object[projection.length]);
            return found;
        }

        @Override public String getType(Uri uri) { return null; }
        @Override public int delete(Uri uri, String s, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] args) { return 0; }
    }

    @Test
    public void requestFormIsDownloadedThenShownAndShared() throws Exception {
        ResolveInfo viewer = new ResolveInfo();
        viewer.activityInfo = new ActivityInfo();
        viewer.activityInfo.packageName = "pdf.viewer";
        viewer.activityInfo.name = "pdf.viewer.View";
        // Registering a viewer for ACTION_VIEW with application/pdf lets the app's show intent
        // resolve to an activity.
        shadowOf(context().getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_VIEW).setType("application/pdf"), viewer);
        LoginActivity login = launch(LoginActivity.class);
        // The show button stays gone until a form has been downloaded.
        assertEquals(View.GONE, login.findViewById(R.id.btn_showfrom).getVisibility());

        click(login, R.id.btn_downloadfrom);
        // The viewer intent comes only after the download's reply, so it is awaited rather than
        // read at once.
        Intent shown = awaitNextActivity(login);
        assertEquals("application/pdf", shown.getType());
        File form = new File(shown.getData().getPath());
        assertTrue(form.getPath().endsWith("/Report/myrationrequestform1.pdf"));
        // PDFBox reads the text of the saved file, proving that the served form was written to
        // disk.
        assertTrue(new PDFTextStripper().getText(Loader.loadPDF(form)).contains("Ration card request form"));
        assertEquals(View.VISIBLE, login.findViewById(R.id.btn_showfrom).getVisibility());

        click(login, R.id.txt_share);
        // The share click starts a chooser; its EXTRA_INTENT carries the send intent with the file
        // URI.
        Intent share = nextActivity(login).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("application/pdf", share.getType());
        assertEquals(Uri.fromFile(form), share.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void demoShowsTheDemoShopsDashboardAndTheNewsLinkOpensTheNews() throws Exception {
        LoginActivity login = launch(LoginActivity.class);
        click(login, R.id.txt_viewDemo);
        MyActivity demo = launch(MyActivity.class, nextActivity(login));
        // The expected count comes from the same database the page is built from, so the check
        // does not rest on how many cards are seeded.
        long cards = (Long) server.db().value("SELECT COUNT(*) FROM cards WHERE village_id = 1");
        String page = page(demo.findViewById(R.id.webView1));
        // Passing the page as the message prints the whole HTML when the check fails.
        assertTrue(page, page.contains("डेमो") && page.contains("<td>देवगाव</td><td>" + cards + "</td>"));

        click(login, R.id.txt_viewNotify);
        assertEquals(UserNewsActivity.class.getName(), nextActivity(login).getComponent().getClassName());
    }

    @Test
    public void whatsAppMenuAddsTheCareContactOnceAndOpensTheChat() {
        // Creating the provider under ContactsContract.AUTHORITY routes the app's contact queries
        // and inserts to this class.
        Contacts contacts = Robolectric.buildContentProvider(Contacts.class).create(ContactsContract.AUTHORITY).get();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        PackageInfo whatsApp = new PackageInfo();
        whatsApp.packageName = "com.whatsapp";
        whatsApp.applicationInfo = new ApplicationInfo();
        whatsApp.applicationInfo.packageName = "com.whatsapp";
        // Installing a package named com.whatsapp lets the app find WhatsApp and address the chat
        // intent to it.
        shadowOf(context().getPackageManager()).installPackage(whatsApp);

        LoginActivity login = launch(LoginActivity.class);
        // Two taps: both must open the chat, but only the first may add the contact.
        for (int i = 0; i < 2; i++) {
            shadowOf(login).clickMenuItem(R.id.action_whatsApp);
            Intent chat = nextActivity(login);
            assertEquals("smsto:5550100001", chat.getDataString());
            assertEquals("com.whatsapp", chat.getPackage());
        }
        // A single entry means the second tap found the number through the lookup and inserted
        // nothing.
        assertEquals(1, contacts.people.size());
        assertEquals("Ration Bhaskar Care", contacts.people.get(0)[0]);
    }
}
