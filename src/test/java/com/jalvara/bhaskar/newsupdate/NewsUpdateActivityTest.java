/*
 * Tests NewsUpdateActivity's list of the shop's news notices. The list loads pages of ten, and
 * scrolling to the last row loads the next page until the server's total is reached; every loaded
 * notice is also kept locally through DBControllerNewsUpdate. A notice row can expand its text,
 * download and preview its image, share, place an order and be deleted, each change reaching the
 * list, the local store and the server. MyServiceNewsUpdate fetches a new post, raises a
 * notification that opens this screen and marks the notices seen. The public static helpers take
 * the activity or list they work on, so any test of this screen can call them.
 */
package com.jalvara.bhaskar.newsupdate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.AbsListView.OnScrollListener;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.jalvara.bhaskar.AppTest;
import com.jalvara.bhaskar.R;
import com.jalvara.bhaskar.widgets.ViewImageActivity;

import org.junit.Test;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class NewsUpdateActivityTest extends AppTest {

    @Test
    public void pagesThroughTheShopsNews() {
        signIn();
        // The server count for tenant 1 is the number the list must finally reach; the driver
        // returns COUNT as a Long.
        long total = (Long) server.query("SELECT COUNT(*) AS n FROM news_notices WHERE tenant_id = 1").get(0).get("n");
        NewsUpdateActivity screen = launch(NewsUpdateActivity.class);
        ListView list = screen.findViewById(android.R.id.list);
        // The first page holds exactly 10 rows, and selecting index 9, the last row, asks for the
        // next page.
        assertTrue(waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 10));
        list.setSelection(9);
        assertTrue(waitFor(() -> list.getAdapter().getCount() == total));
        assertEquals(total, new DBControllerNewsUpdate(context()).getgeneralnews().size());
    }

    @Test
    public void aScrollOfflineOrAFailedPageStillLetsTheNextScrollLoadIt() {
        signIn();
        pagesAfterAnOfflineAndAFailedScroll(launch(NewsUpdateActivity.class));
    }

    @Test
    public void expandsOpensSharesOrdersAndDeletesANotice() throws Exception {
        signIn();
        NewsUpdateActivity screen = launch(NewsUpdateActivity.class);
        ListView list = screen.findViewById(android.R.id.list);
        assertTrue(waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() >= 10));
        // row() scrolls the notice into view and returns its on-screen view.
        View row = row(list, "गहू वाटप सुरू");
        TextView message = row.findViewById(R.id.message);
        // While collapsed the message ends with the "अधिक पहा" link; one click shows the full text
        // and a second click collapses it again.
        assertTrue(message.getText().toString().endsWith("अधिक पहा"));
        message.performClick();
        assertTrue(message.getText().toString().endsWith("तहसील कार्यालयाशी संपर्क साधावा."));
        message.performClick();
        assertTrue(message.getText().toString().endsWith("अधिक पहा"));

        // The first tap saves the image as "RB Image/news_wheat.png"; once the file exists, the
        // next tap opens ViewImageActivity.
        row.findViewById(R.id.newsimageView).performClick();
        File file = new File(Environment.getExternalStorageDirectory(),
                screen.getString(R.string.app_folder) + "/RB Image/news_wheat.png");
        assertTrue(waitFor(file::exists));
        row.findViewById(R.id.newsimageView).performClick();
        Intent open = nextActivity(screen);
        assertEquals(ViewImageActivity.class.getName(), open.getComponent().getClassName());
        ViewImageActivity image = launch(ViewImageActivity.class, open);
        assertEquals("गहू वाटप सुरू", ((TextView) image.findViewById(R.id.previewTitle)).getText().toString());
        image.findViewById(R.id.layout_share).performClick();
        // Sharing starts a chooser, whose EXTRA_INTENT carries the saved file as its stream Uri.
        Intent sent = nextActivity(image).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Uri.fromFile(file), sent.getParcelableExtra(Intent.EXTRA_STREAM));

        row.findViewById(R.id.sharetextView).performClick();
        Intent share = nextActivity(screen).getParcelableExtra(Intent.EXTRA_INTENT);
        // The shared text contains the title wrapped in asterisks.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("*गहू वाटप सुरू*"));

        // The expected count is post 11's server order_count plus one, kept as a String to compare
        // with the TextView, the local map and the server value.
        String count = String.valueOf(1 + (Integer) server.query("SELECT order_count FROM news_posts WHERE id = 11")
                .get(0).get("order_count"));
        row.findViewById(R.id.likeTextView).performClick();
        assertTrue(waitForToast(R.string.msg_order));
        assertEquals(count, ((TextView) row.findViewById(R.id.orderCount)).getText().toString());
        // The local row must show order_status "1" and the new count, and the server count must
        // match it.
        assertTrue(waitFor(() -> "1".equals(local("गहू वाटप सुरू").get("order_status"))));
        assertEquals(count, local("गहू वाटप सुरू").get("order_count"));
        assertEquals(count, server.query("SELECT order_count FROM news_posts WHERE id = 11").get(0).get("order_count")
                .toString());
        ((BaseAdapter) list.getAdapter()).notifyDataSetChanged();
        row = row(list, "गहू वाटप सुरू");
        assertEquals(View.INVISIBLE, row.findViewById(R.id.likeTextView).getVisibility());
        assertEquals(count, ((TextView) row.findViewById(R.id.orderCount)).getText().toString());

        // Deleting removes one adapter row, the local row and the server notice for post 11.
        int before = list.getAdapter().getCount();
        row.findViewById(R.id.deletemsg).performClick();
        assertTrue(waitFor(() -> list.getAdapter().getCount() == before - 1));
        assertEquals(null, local("गहू वाटप सुरू"));
        assertTrue(server.query("SELECT id FROM news_notices WHERE post_id = 11").isEmpty());
    }

    @Test
    public void newNewsAreFetchedNotifiedAndMarkedSeen() {
        signIn();
        post(500, "गोदाम तपासणी सूचना");
        launch(NewsUpdateActivity.class);
        // Runs the service start that the launch requested and returns the notification it posted,
        // whose text is the new post's title.
        Notification notice = runStartedService(MyServiceNewsUpdate.class, 0);
        assertEquals("गोदाम तपासणी सूचना", notice.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(NewsUpdateActivity.class.getName(),
                shadowOf(notice.contentIntent).getSavedIntent().getComponent().getClassName());
        assertTrue(local("गोदाम तपासणी सूचना") != null);
        // After the fetch, no notice of tenant 1 is still unseen, and the newsStatus preference is
        // absent.
        assertTrue(server.query("SELECT id FROM news_notices WHERE tenant_id = 1 AND NOT seen").isEmpty());
        assertEquals(null, pref().getString("newsStatus", null));
    }

    /** A post the office sends to the seeded shop, which its news service has not fetched yet. */
    public static void post(int id, String title) {
        // The message is the title followed by " ...", and the notice row links the post to tenant
        // 1.
        server.update("INSERT INTO news_posts(id, title, message) VALUES (?, ?, ?)", id, title, title + " ...");
        server.update("INSERT INTO news_notices(post_id, tenant_id) VALUES (?, 1)", id);
    }

    /**
     * Scrolls to the end of the first page offline, then with the stand-in failing, then online: the last
     * scroll still loads every other page, and the failed one is not asked for again until the user scrolls.
     */
    public static void pagesAfterAnOfflineAndAFailedScroll(Activity screen) {
        // The caller must pass a screen that is still showing only its first page of 10.
        long total = (Long) server.query("SELECT COUNT(*) AS n FROM news_notices WHERE tenant_id = 1").get(0).get("n");
        ListView list = screen.findViewById(android.R.id.list);
        View bar = screen.findViewById(R.id.progressBar);
        assertTrue(waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 10));
        ConnectivityManager manager = (ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE);
        // The active network is kept so it can be restored after a scroll to the end with no
        // network.
        NetworkInfo online = manager.getActiveNetworkInfo();
        shadowOf(manager).setActiveNetworkInfo(null);
        list.setSelection(9);
        idle();
        shadowOf(manager).setActiveNetworkInfo(online);
        // There are two rounds, the first with the server failing and the second with it working.
        // Each round tells the list's scroll listener that a touch scroll began, then moves to the
        // top and back to the last row, and waits until the progress bar is GONE.
        for (boolean failing : new boolean[] {true, false}) {
            server.failRequests(failing);
            shadowOf(list).getOnScrollListener().onScrollStateChanged(list, OnScrollListener.SCROLL_STATE_TOUCH_SCROLL);
            list.setSelection(0);
            idle();
            list.setSelection(9);
            idle();
            assertTrue(waitFor(() -> bar.getVisibility() == View.GONE));
        }
        // Only the working round's scroll may bring the list to the full server count.
        assertTrue(waitFor(() -> list.getAdapter().getCount() == total));
    }

    /**
     * Scans the locally stored notices; returns null when none has this title.
     */
    private static HashMap<String, String> local(String title) {
        for (HashMap<String, String> row : new DBControllerNewsUpdate(context()).getgeneralnews()) {
            if (title.equals(row.get("title"))) return row;
        }
        return null;
    }

    /**
     * Scrolls the row with this title to the top of the list and returns its view, scrolling again when the
     * scroll reached the bottom and the page it loaded rebuilt the list.
     */
    public static View row(ListView list, String title) {
        // A one-element array lets the lambda hand the found view back.
        View[] row = new View[1];
        waitFor(() -> {
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                if (title.equals(((Map<?, ?>) list.getAdapter().getItem(i)).get("title"))) {
                    list.setSelection(i);
                    idle();
                    // getChildAt takes an index among visible children, so the first visible
                    // position is subtracted; the result is null when the row is off screen.
                    row[0] = list.getChildAt(i - list.getFirstVisiblePosition());
                    // The item at i is checked again because selecting it may load a page and
                    // rebuild the list; false makes waitFor try again.
                    return row[0] != null && title.equals(((Map<?, ?>) list.getItemAtPosition(i)).get("title"));
                }
            }
            return false;
        });
        // The result of waitFor is not used, so a missing row is reported here with its title.
        if (row[0] == null) throw new AssertionError(title);
        return row[0];
    }
}
