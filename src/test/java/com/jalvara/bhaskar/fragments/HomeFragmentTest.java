/*
 * Robolectric tests of the home screen. The first test seeds a shop, a village and two stock rows
 * on the test server, signs the shop in through the tenant_id preference and launches
 * MainActivity. It then checks the dashboard page, the repeating welcome alarm, the sponsor banner
 * dialog, the banner file download and, on a later day, the banner loaded from that file. The
 * second test cancels a banner download and checks that the wake lock it takes is released. The
 * banner() helper moves the looper clock forward, so it must be called after the activity is
 * launched.
 */
package com.jalvara.bhaskar.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Environment;
import android.webkit.WebView;
import android.widget.ImageView;

import com.jalvara.bhaskar.AppTest;
import com.jalvara.bhaskar.R;
import com.jalvara.bhaskar.activity.MainActivity;
import com.jalvara.bhaskar.function.DownloadBannerImage;
import com.jalvara.bhaskar.library.ConnectionUrl;
import com.jalvara.bhaskar.services.MyServiceDownloadBanner;
import com.jalvara.bhaskar.static_notify.WelcomeNotify;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPowerManager;

import java.io.File;
import java.time.LocalDate;
import java.util.concurrent.TimeUnit;

public class HomeFragmentTest extends AppTest {

    /** Waits the ten seconds after which the home tab shows the sponsor banner. */
    private static Dialog banner() {
        // Moves the main looper's clock forward ten seconds so that a message posted with that
        // delay runs now.
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
        // The result of waitFor is not checked here, so the caller's use of the returned dialog is
        // what fails when no dialog shows.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void homeShowsTheShopsDashboardSchedulesTheWelcomeNoticesAndKeepsTheSponsorBanner() throws Exception {
        // insert returns the generated id, which is used as the tenant in the village and stock
        // rows and in the tenant_id preference.
        Object shop = server.db().insert("INSERT INTO tenants(name, shop_name, mobile) VALUES ('Home', 'गणेश भांडार', '9000066666')");
        Object village = server.db().insert("INSERT INTO villages(tenant_id, village_name) VALUES (?, 'खेड')", shop);
        // Adds two rows for material 2 in this month: kind "in" with quantity 150 and kind "ghat"
        // with 5. The asserted dashboard row shows 150, 5, 0 and 145, which is 150 less 5 less the
        // 0 column.
        for (String[] s : new String[][] {{"in", "150"}, {"ghat", "5"}}) {
            server.update("INSERT INTO stock(tenant_id, village_id, material_id, card_type, kind, quantity, month_start)"
                    + " VALUES (?, ?, 2, 1, ?, ?, ?)", shop, village, s[0], s[1], LocalDate.now().withDayOfMonth(1));
        }
        // commit() writes synchronously, so MainActivity reads this tenant when it starts.
        pref().edit().putString("tenant_id", shop.toString()).commit();

        MainActivity main = launch(MainActivity.class);
        String dashboard = page(main.findViewById(R.id.webView1));
        // The whole page is passed as the failure message, so a mismatch prints the HTML.
        assertTrue(dashboard, dashboard.contains("गणेश भांडार") && dashboard.contains("<td>खेड</td><td>0</td>")
                && dashboard.contains("<td>गहू</td><td>किलो</td><td>150</td><td>5</td><td>0</td><td>145</td>"));

        // The next scheduled alarm must repeat every 300000 ms (5 × 60 × 1000) and its
        // PendingIntent must target WelcomeNotify.
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) context().getSystemService(
                Context.ALARM_SERVICE)).getNextScheduledAlarm();
        assertEquals(5 * 60 * 1000, alarm.getIntervalMs());
        assertEquals(WelcomeNotify.class.getName(),
                shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());

        Dialog banner = banner();
        assertEquals("banner_sponsor.png", pref().getString("banner_url", null));
        // Runs the banner service with the intent that the launch started, with flags 0 and start
        // id 1, so it downloads the file named in banner_url.
        Robolectric.buildService(MyServiceDownloadBanner.class, startedService(MyServiceDownloadBanner.class)).create().startCommand(0, 1);
        File saved = new File(Environment.getExternalStorageDirectory(),
                main.getString(R.string.app_folder) + "/RB Image/banner_sponsor.png");
        assertTrue(waitFor(saved::isFile));

        // the next day the banner comes from the saved file
        pref().edit().putString("visitDate", LocalDate.now().minusDays(1).toString()).commit();
        // Yesterday's visitDate makes the next launch count as a new day. Dismissing the dialog
        // and resetting ShadowDialog lets banner() find only the new launch's dialog.
        banner.dismiss();
        ShadowDialog.reset();
        launch(MainActivity.class);
        ImageView image = banner().findViewById(R.id.img_setBanner);
        // A bitmap of width 24 shows that the dialog decoded a real image from the saved file.
        assertEquals(24, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());
    }

    @Test
    public void aCancelledBannerDownloadLetsTheCpuSleep() {
        DownloadBannerImage task = new DownloadBannerImage(context(), "banner_sponsor.png");
        // The URL is the upload path plus the file name; the second constructor argument is the
        // same name.
        task.execute(ConnectionUrl.UPLOAD_IMAGE_PATH + "banner_sponsor.png");
        // cancel(false) does not interrupt the worker, but the task still ends as cancelled. Once
        // it is FINISHED, the latest wake lock must no longer be held.
        task.cancel(false);
        assertTrue(waitFor(() -> task.getStatus() == AsyncTask.Status.FINISHED));
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
    }
}
