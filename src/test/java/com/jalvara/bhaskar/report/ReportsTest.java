/*
 * Tests the two report menus and every report screen for a premium sign-in, with an activity
 * registered to view PDFs. Each screen waits for its village list, picks village 2 and makes a
 * report through its menu, which starts DownloadReport with a "url" extra ending in the screen's
 * id list. The test finishes that download and passes its result back to the screen. listOpenShare
 * then reads the newest report row from the server and checks the screen's list, the PDF open
 * intent and the share intent. Failure cases cover a shop without report permission, a shop with
 * no village and card types that fail to load.
 */
package com.jalvara.bhaskar.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import com.jalvara.bhaskar.AppTest;
import com.jalvara.bhaskar.R;
import com.jalvara.bhaskar.activity.ActivityReport;
import com.jalvara.bhaskar.activity.MainActivity;
import com.jalvara.bhaskar.activity.ActivityReportNew;
import com.jalvara.bhaskar.library.ConnectionUrl;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;

/** The report menus and their screens: each lists, makes, downloads, opens and shares its village's PDFs. */
public class ReportsTest extends AppTest {

    @Before
    public void premiumWithAPdfViewer() {
        signInPremium();
        ResolveInfo viewer = new ResolveInfo();
        viewer.activityInfo = new ActivityInfo();
        viewer.activityInfo.packageName = "pdf.viewer";
        viewer.activityInfo.name = "pdf.viewer.View";
        shadowOf(context().getPackageManager())
                .addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW).setType("application/pdf"), viewer);
    }

    @Test
    public void menuAsksTheReportStatusOnceAndOpensEveryTile() {
        launch(ActivityReportNew.class);
        // The first launch stores reportStatus "A". A second launch must show no further dialog,
        // because it uses the stored status.
        assertTrue(waitFor(() -> "A".equals(pref().getString("reportStatus", null))));
        int asked = ShadowDialog.getShownDialogs().size();
        ActivityReportNew menu = launch(ActivityReportNew.class);
        assertEquals(asked, ShadowDialog.getShownDialogs().size());
        // tiles and screens are parallel: tile i must start screens.get(i). Both hold 20 entries.
        int[] tiles = {R.id.layout_dashboard, R.id.layout_cardSummry, R.id.layout_visitBook,
                R.id.layout_visitBook_solved, R.id.layout_gasDharak, R.id.layout_notGas, R.id.layout_bankDetails,
                R.id.layout_notBanck, R.id.layout_adharCard, R.id.layout_notAdhar, R.id.layout_mobileNumber,
                R.id.layout_notMobile, R.id.layout_recipt_rockel, R.id.layout_panchanama, R.id.layout_vikri_register,
                R.id.layout_stock_book, R.id.layout_stock_book_rockel, R.id.layout_recipt, R.id.layout_remain_ration,
                R.id.layout_monthly_report};
        List<Class<?>> screens = Arrays.asList(DashboardReport.class, CardSummery.class, ComplaintBook.class,
                SolvedComplaintBook.class, GasReport.class, NotGasReport.class, BankAccountReport.class,
                NotBankDetails.class, AdharCardReport.class, NotAdharDetails.class, MobileNumberReport.class,
                NotMobileNumber.class, ReportRockelReceiptActivity.class, PanchanamaReport.class,
                VikriRegisterReport.class, StockBookReportActivity.class, StockBookRockelReport.class,
                ActivityReceiptReport.class, RemainUserReport.class, ReportMonthlyActivity.class);
        for (int i = 0; i < tiles.length; i++) {
            click(menu, tiles[i]);
            assertEquals(screens.get(i).getName(), nextActivity(menu).getComponent().getClassName());
        }
    }

    @Test
    public void premiumTilesShowForRoll3UntilTheEndDate() {
        // The premium tiles show for the premium sign-in, hide once endDate is today and stay
        // hidden for roll 2 even with an endDate a year ahead.
        assertEquals(View.VISIBLE, premiumTiles());
        pref().edit().putString("endDate", LocalDate.now().toString()).commit();
        assertEquals(View.GONE, premiumTiles());
        pref().edit().putInt("roll", 2).putString("endDate", LocalDate.now().plusYears(1).toString()).commit();
        assertEquals(View.GONE, premiumTiles());
    }

    @Test
    public void aShopWithoutReportStatusAGetsTheAlert() {
        // A new shop's menu closes its loading dialog. A tile tap then shows the
        // alert_reportDownload message, starts nothing and leaves reportStatus unset.
        pref().edit().putString("tenant_id", newShop()).commit();
        ActivityReportNew menu = launch(ActivityReportNew.class);
        assertTrue(waitFor(() -> !ShadowDialog.getLatestDialog().isShowing()));
        click(menu, R.id.layout_dashboard);
        assertEquals(menu.getString(R.string.alert_reportDownload),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertNull(nextActivity(menu));
        assertNull(pref().getString("reportStatus", null));
    }

    @Test
    public void monthScreenClosesItsDialogWhenTheShopHasNoVillage() {
        pref().edit().putString("tenant_id", newShop()).commit();
        // Even with no village, the month screen's loading dialog must close.
        launch(ReportRockelReceiptActivity.class);
        assertTrue(waitFor(() -> !ShadowDialog.getLatestDialog().isShowing()));
    }

    @Test
    public void villageReports() {
        for (Class<? extends Activity> type : Arrays.asList(DashboardReport.class, CardSummery.class,
                ComplaintBook.class, SolvedComplaintBook.class)) {
            // Each village report's download URL must end with id "1,2,1".
            makeOpenShare(open(type, null), "1,2,1");
        }
    }

    @Test
    public void cardReports() {
        for (Class<? extends Activity> type : Arrays.asList(GasReport.class, BankAccountReport.class,
                AdharCardReport.class, MobileNumberReport.class, NotGasReport.class, NotBankDetails.class,
                NotAdharDetails.class, NotMobileNumber.class)) {
            // The card-type spinner has 4 entries. Choosing village position 1 replaces its
            // adapter with a new one, again of 4 entries, before type position 3 is chosen. The id
            // is then "1,2,1,4" and the date line starts with "शुभ्र , ".
            Activity s = launch(type);
            Spinner cards = s.findViewById(R.id.spinner_cardType);
            assertTrue(waitFor(() -> cards.getCount() == 4));
            SpinnerAdapter first = cards.getAdapter();
            select(s, R.id.spinner_village, 1);
            assertTrue(waitFor(() -> cards.getAdapter() != first && cards.getCount() == 4));
            select(s, R.id.spinner_cardType, 3);
            assertTrue(text(makeOpenShare(s, "1,2,1,4"), R.id.txt_date).startsWith("शुभ्र , "));
        }
    }

    @Test
    public void cardScreensWhoseCardTypesFailedMakeNoReport() {
        for (Class<? extends Activity> type : Arrays.asList(GasReport.class, NotGasReport.class, NotMobileNumber.class)) {
            Activity s = launch(type);
            Spinner cards = s.findViewById(R.id.spinner_cardType);
            assertTrue(waitFor(() -> cards.getCount() == 4));
            // With requests failing, the village change empties the card types, and the download
            // menu starts nothing and shows the loading toast. Requests are re-enabled before the
            // next screen launches.
            server.failRequests(true);
            select(s, R.id.spinner_village, 1);
            assertTrue(waitFor(() -> cards.getCount() == 0));
            shadowOf(s).clickMenuItem(R.id.action_downloadReport);
            assertNull(nextActivity(s));
            assertTrue(waitForToast(R.string.loading));
            server.failRequests(false);
        }
    }

    @Test
    public void monthReports() {
        for (Class<? extends Activity> type : Arrays.asList(ReportRockelReceiptActivity.class,
                PanchanamaReport.class, VikriRegisterReport.class, StockBookReportActivity.class,
                StockBookRockelReport.class, ActivityReceiptReport.class, RemainUserReport.class,
                ReportMonthlyActivity.class)) {
            Activity s = open(type, null);
            // DatePicker months are zero-based, so (2024, 2, 15) is March: the field shows " Mar
            // 2024" with a leading space, the id ends "1,2,3,2024" and the date line contains
            // "03-2024 , ".
            pickDate(s, R.id.txt_month, 2024, 2, 15);
            assertEquals(" Mar 2024", text(s, R.id.txt_month));
            assertTrue(text(makeOpenShare(s, "1,2,3,2024"), R.id.txt_date).contains("03-2024 , "));
        }
    }

    @Test
    public void oldMenuScreensPreviewMakeAndListTheirReports() {
        // The older menu is reached from MainActivity's more-reports item. Its seven tiles map in
        // order to the screens listed below.
        MainActivity main = launch(MainActivity.class);
        shadowOf(main).clickMenuItem(R.id.action_more_reports);
        ActivityReport menu = launch(ActivityReport.class, nextActivity(main));
        int[] tiles = {R.id.weekly_layout, R.id.monthly_layout, R.id.layout_opening, R.id.remainCard_layout,
                R.id.summry_layout, R.id.sms_layout, R.id.buyReport_layout};
        List<Class<?>> screens = Arrays.asList(DailyReport.class, ReportMonthlyActivity.class, OpeningStock.class,
                RemainUserReport.class, CardSummery.class, SMSReport.class, BuyReport.class);
        for (int i = 0; i < tiles.length; i++) {
            click(menu, tiles[i]);
            assertEquals(screens.get(i).getName(), nextActivity(menu).getComponent().getClassName());
        }
        // Before a date is picked, the preview URL ends with today as dd-MM-yyyy. Picking (2024,
        // 2, 5) shows "5-3-2024", without zero padding and with the month plus one, and reloads
        // the preview.
        String today = new SimpleDateFormat("dd-MM-yyyy").format(new Date());
        String[] scripts = {"sms_report", "daily_report", "opening_stock", "buy_report"};
        String[] titles = {"SMS report", "Daily report", "Opening stock", "Buy report"};
        List<Class<? extends Activity>> old = Arrays.asList(SMSReport.class, DailyReport.class, OpeningStock.class,
                BuyReport.class);
        for (int i = 0; i < scripts.length; i++) {
            Activity s = launch(old.get(i));
            assertTrue(waitFor(() -> ((Spinner) s.findViewById(R.id.spinner_village)).getCount() == 2));
            select(s, R.id.spinner_village, 1);
            WebView preview = s.findViewById(R.id.webView1);
            String url = ConnectionUrl.REPORT_PATH + scripts[i] + ".php?id=1,2,";
            assertEquals(url + today, shadowOf(preview).getLastLoadedUrl());
            pickDate(s, R.id.edit_date, 2024, 2, 5);
            assertEquals("5-3-2024", text(s, R.id.edit_date));
            assertEquals(url + "5-3-2024", shadowOf(preview).getLastLoadedUrl());
            click(s, R.id.txt_download);
            Intent make = nextActivity(s);
            // The download URL is the preview URL followed by ",1".
            assertEquals(url + "5-3-2024,1", make.getStringExtra("url"));
            assertTrue(waitFor(launch(DownloadReport.class, make)::isFinishing));
            shadowOf(s).clickMenuItem(R.id.action_viewreport);
            // The view-report menu opens ViewReport titled titles[i], whose list is then checked
            // like the other screens.
            ViewReport list = open(ViewReport.class, nextActivity(s));
            assertEquals(titles[i], list.getTitle().toString());
            listOpenShare(list);
        }
    }

    /**
     * Each call launches a new menu, so it reads the preferences as they are at that moment.
     */
    private static int premiumTiles() {
        return launch(ActivityReportNew.class).findViewById(R.id.layout_premiumReport).getVisibility();
    }

    /** A shop with no village whose reports are not allowed (report_status B), as its tenant_id. */
    private static String newShop() {
        // MERGE keyed on mobile lets repeated calls reuse one shop, whose id is then read back.
        server.update("MERGE INTO tenants(name, mobile) KEY(mobile) VALUES ('New shop', '5550007007')");
        return server.query("SELECT id FROM tenants WHERE mobile = '5550007007'").get(0).get("id").toString();
    }

    /** Launches a report screen and chooses the second village (id 2) once the first one's list has come. */
    private static <T extends Activity> T open(Class<T> type, Intent intent) {
        // The reset makes the wait below see only this screen's dialog. A null intent is replaced
        // by a plain intent for the type.
        ShadowDialog.reset();
        T s = launch(type, intent == null ? new Intent(context(), type) : intent);
        Spinner village = s.findViewById(R.id.spinner_village);
        // Waits until both villages are listed and the loading dialog has shown and closed, then
        // picks village id 2.
        assertTrue(waitFor(() -> village.getCount() == 2 && ShadowDialog.getLatestDialog() != null
                && !ShadowDialog.getLatestDialog().isShowing()));
        select(s, R.id.spinner_village, 1);
        return s;
    }

    /** Makes the screen's PDF through its menu and DownloadReport (with this id), then listOpenShare. */
    private static View makeOpenShare(Activity s, String id) {
        // The download menu starts DownloadReport for result. Once it finishes, its result code is
        // delivered to the screen's onActivityResult under the request code that was used, as on a
        // real return.
        shadowOf(s).clickMenuItem(R.id.action_downloadReport);
        Intent make = nextActivity(s);
        assertTrue(make.getStringExtra("url").endsWith(".php?id=" + id));
        DownloadReport download = launch(DownloadReport.class, make);
        assertTrue(waitFor(download::isFinishing));
        shadowOf(s).callOnActivityResult(shadowOf(s).getNextStartedActivityForResult().requestCode,
                shadowOf(download).getResultCode(), null);
        return listOpenShare(s);
    }

    /**
     * The list shows village 2's PDFs of the newest report's type, newest first; a tap on it downloads it from
     * pdf_created/ and opens it; its share button shares the file. Returns its row.
     */
    private static View listOpenShare(Activity s) {
        // The newest server report gives the expected type and file name; n counts village 2's
        // reports of that type for tenant 1.
        Map<String, Object> made = server.query("SELECT type, path FROM reports ORDER BY id DESC LIMIT 1").get(0);
        long n = (Long) server.query("SELECT COUNT(*) AS n FROM reports WHERE tenant_id = 1 AND village_id = 2"
                + " AND type = ?", made.get("type")).get(0).get("n");
        ListView list = s.findViewById(android.R.id.list);
        // The list must reach n rows and show the newest file first.
        assertTrue(waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == n
                && made.get("path").equals(text(list.getAdapter().getView(0, null, list), R.id.txt_fileName))));
        View row = list.getAdapter().getView(0, null, list);
        list.performItemClick(row, 0, 0);
        // A tap downloads the file before opening it, so the test waits until an activity start is
        // queued.
        assertTrue(waitFor(() -> shadowOf(s).peekNextStartedActivity() != null));
        Intent open = nextActivity(s);
        // The PDF must be under the app folder's "Report" directory, and both the open and share
        // intents must point to it.
        File file = new File(Environment.getExternalStorageDirectory(),
                s.getString(R.string.app_folder) + "/Report/" + made.get("path"));
        assertEquals(Uri.fromFile(file), open.getData());
        assertEquals("application/pdf", open.getType());
        row.findViewById(R.id.txt_share).performClick();
        Intent share = nextActivity(s).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Uri.fromFile(file), share.getParcelableExtra(Intent.EXTRA_STREAM));
        return row;
    }

    private static void select(Activity s, int spinner, int position) {
        ((Spinner) s.findViewById(spinner)).setSelection(position, false);
        idle();
    }

    private static void pickDate(Activity s, int field, int year, int month, int day) {
        click(s, field);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // The month is zero-based, and the positive button applies the date and closes the picker.
        picker.updateDate(year, month, day);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /**
     * Looks the view up from the window's decor view, which holds the whole screen.
     */
    private static String text(Activity s, int id) {
        return text(s.getWindow().getDecorView(), id);
    }
}
