/*
 * Tests the notification screen's two tabs of edit requests against rows the test writes into the
 * server's edit_requests table. `request` and `solve` seed the rows, and `launch` opens
 * TabNotification. Each tab's list is found by its fragment's position: 0 holds the pending
 * requests and 1 the solved ones. Scrolling a list to its last row makes it load the next page of
 * ten. The second test makes one page load fail, once through a failing server and once through a
 * missing network, and then checks that a later scroll still brings that page.
 */
package com.jalvara.bhaskar.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.jalvara.bhaskar.AppTest;
import com.jalvara.bhaskar.R;

import org.junit.Test;

import java.util.List;

public class TabNotificationTest extends AppTest {

    @Test
    public void pendingAndSolvedRequestsPageThroughTheirLists() {
        signIn();
        // Setting the count to 2 first lets the last assertion prove that opening the screen
        // resets it to 0.
        pref().edit().putInt("notifyCount", 2).commit();
        // This seeds 13 requests and solves the first two, leaving 11 pending: more than the first
        // page of ten, so at least one more page must load.
        for (int i = 1; i <= 13; i++) {
            long id = request("वय " + (40 + i));
            if (i <= 2) solve(id);
        }
        // The counts are read from the server rather than taken as 11 and 2, because tenant 1 may
        // already hold rows seeded elsewhere.
        long pending = count("pending"), solved = count("solved");
        TabNotification screen = launch(TabNotification.class);
        List<Fragment> tabs = screen.getSupportFragmentManager().getFragments();
        ListView pendingList = tabs.get(0).getView().findViewById(R.id.myList);
        ListView solvedList = tabs.get(1).getView().findViewById(R.id.myList);

        // The first page must be exactly ten rows, which the 11 pending rows just seeded make
        // possible.
        assertTrue(waitFor(() -> pendingList.getAdapter() != null && pendingList.getAdapter().getCount() == 10));
        // The five-page cap ends the loop even if paging stalls. With 11 pending rows, one scroll
        // takes the count from 10 to 11 and the loop stops.
        for (int page = 0; page < 5 && pendingList.getAdapter().getCount() < pending; page++) {
            int shown = pendingList.getAdapter().getCount();
            // Selecting the last shown row is what makes the list ask for the next page.
            pendingList.setSelection(shown - 1);
            // The wait's result is not asserted here; a page that never comes fails the equality
            // check after the loop instead.
            waitFor(() -> pendingList.getAdapter().getCount() > shown);
        }
        assertEquals(pending, pendingList.getAdapter().getCount());
        // The solved tab shows at most one page: with 2 solved rows it shows 2, and with 25 it
        // would show 10.
        assertTrue(waitFor(() -> solvedList.getAdapter() != null
                && solvedList.getAdapter().getCount() == Math.min(solved, 10)));
        ListAdapter rows = solvedList.getAdapter();
        // The row's note is the text that `solve` writes into the note column.
        assertEquals("बदल केला", ((TextView) rows.getView(0, null, solvedList).findViewById(R.id.text_note)).getText()
                .toString());
        assertEquals(0, pref().getInt("notifyCount", -1));
    }

    @Test
    public void aPageMissedOfflineOrByAFailedReplyComesOnTheNextScroll() {
        signIn();
        // This seeds 22 requests and solves each even index, giving 11 pending and 11 solved. Each
        // tab therefore has a second page from this test's rows alone.
        long[] ids = new long[22];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = request("वय " + (60 + i));
            if (i % 2 == 0) solve(ids[i]);
        }
        // The finally block deletes the rows even when an assertion fails, so they do not inflate
        // `count` in other tests.
        try {
            List<Fragment> tabs = launch(TabNotification.class).getSupportFragmentManager().getFragments();
            ConnectivityManager network = (ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo online = network.getActiveNetworkInfo();
            // The pending tab (t = 0) has its page request fail at the server, while the solved
            // tab (t = 1) loses the network.
            for (int t = 0; t < 2; t++) {
                ListView list = tabs.get(t).getView().findViewById(R.id.myList);
                assertTrue(waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 10));
                if (t == 0) {
                    server.failRequests(true);
                    list.setSelection(9);
                    View bar = tabs.get(t).getView().findViewById(R.id.progressBar);
                    // The progress bar going away shows that the app has finished handling the
                    // failed reply.
                    assertTrue(waitFor(() -> bar.getVisibility() != View.VISIBLE));
                    server.failRequests(false);
                } else {
                    // A null active network makes the app see no connection, and it answers with
                    // the internet_disable toast instead of a request.
                    shadowOf(network).setActiveNetworkInfo(null);
                    list.setSelection(9);
                    assertTrue(waitForToast(R.string.internet_disable));
                    shadowOf(network).setActiveNetworkInfo(online);
                }
                // Scrolling back to the top and then to row 9 again repeats the scroll that
                // failed. A count above 10 shows the missed page was fetched.
                list.setSelection(0);
                idle();
                list.setSelection(9);
                assertTrue(waitFor(() -> list.getAdapter().getCount() > 10));
            }
        } finally {
            for (long id : ids) server.update("DELETE FROM edit_requests WHERE id = ?", id);
        }
    }

    /** An edit request of the seeded shop for its first card, as the edit screens send one. */
    public static long request(String message) {
        // Inserts one request for tenant 1, village 1 and card number 272700100001 and returns its
        // new id. Status is left to the table's default.
        return server.db().insert("INSERT INTO edit_requests(tenant_id, village_id, u_id, member_id, ration_card_no,"
                + " ch_name, category, message) VALUES (1, 1, 1, 1, '272700100001', 'गणेश राव जाधव', 'वय', ?)", message);
    }

    /** The office makes the change and marks the request solved (outside the app). */
    public static void solve(long id) {
        // The note written here is the text the first test reads back from the solved tab's first
        // row.
        server.update("UPDATE edit_requests SET status = 'solved', note = 'बदल केला', resolved_date = CURRENT_TIMESTAMP"
                + " WHERE id = ?", id);
    }

    /**
     * Counts every row of tenant 1 in the given status, not only the ones this test inserted.
     */
    private static long count(String status) {
        // The cast assumes the query helper returns COUNT(*) as a Long.
        return (Long) server.query("SELECT COUNT(*) AS n FROM edit_requests WHERE tenant_id = 1 AND status = ?", status)
                .get(0).get("n");
    }
}
