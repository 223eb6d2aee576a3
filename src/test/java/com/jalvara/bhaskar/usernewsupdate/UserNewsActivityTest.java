/*
 * Tests the card holder's news screen. Ordering a row sets its order_status and order_count in
 * DbControllerUserNews, and deleting one removes it there and from the list. A news item posted on
 * the server comes back as MyServiceUserNews's notice and is stored locally. Further tests cover
 * paging after an offline or failed scroll, and a refetch after a killed run left "newsStatus"
 * set. local() looks a row up by title in the local table.
 */
package com.jalvara.bhaskar.usernewsupdate;

import static com.jalvara.bhaskar.newsupdate.NewsUpdateActivityTest.pagesAfterAnOfflineAndAFailedScroll;
import static com.jalvara.bhaskar.newsupdate.NewsUpdateActivityTest.post;
import static com.jalvara.bhaskar.newsupdate.NewsUpdateActivityTest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.jalvara.bhaskar.AppTest;
import com.jalvara.bhaskar.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.HashMap;

public class UserNewsActivityTest extends AppTest {

    @Test
    public void cardHolderNewsKeepTheirOwnOrdersDeletesAndNewPosts() {
        signIn(); // a card holder's login stores the shop's tenant_id too
        post(501, "नवीन धान्य साठा आला");
        UserNewsActivity screen = launch(UserNewsActivity.class);
        ListView list = screen.findViewById(android.R.id.list);
        // The list fills asynchronously, so the test polls until the adapter holds 10 rows.
        assertTrue(waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 10));

        row(list, "सुट्टी सूचना").findViewById(R.id.likeTextView).performClick();
        // The order must show the msg_order toast and then mark the local row as ordered once,
        // with count "1".
        assertTrue(waitForToast(R.string.msg_order));
        assertTrue(waitFor(() -> "1".equals(local("सुट्टी सूचना").get("order_status"))));
        assertEquals("1", local("सुट्टी सूचना").get("order_count"));

        // The count is taken before the click, so the list must shrink by exactly one while the
        // local row disappears.
        int shown = list.getAdapter().getCount();
        row(list, "पावती क्रमांक").findViewById(R.id.deletemsg).performClick();
        assertTrue(waitFor(() -> local("पावती क्रमांक") == null && list.getAdapter().getCount() == shown - 1));

        // News item 501 was posted before the screen opened but is still unnotified, so the
        // service's notice carries its text and opens UserNewsActivity.
        Notification notice = runStartedService(MyServiceUserNews.class, 0);
        assertEquals("नवीन धान्य साठा आला", notice.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(UserNewsActivity.class.getName(),
                shadowOf(notice.contentIntent).getSavedIntent().getComponent().getClassName());
        assertTrue(local("नवीन धान्य साठा आला") != null);
    }

    @Test
    public void aScrollOfflineOrAFailedPageStillLetsTheNextScrollLoadIt() {
        signIn();
        pagesAfterAnOfflineAndAFailedScroll(launch(UserNewsActivity.class));
    }

    @Test
    public void theNewsServiceFetchesAgainAfterAKilledRunLeftItsFlag() {
        signIn();
        post(502, "गोदाम साठा अद्ययावत");
        pref().edit().putString("newsStatus", "true").commit(); // as a process killed during a fetch leaves it
        server.failRequests(true);
        Robolectric.buildService(MyServiceUserNews.class).create().startCommand(0, 1);
        // Even though the server refuses every request, the run must clear "newsStatus".
        assertTrue(waitFor(() -> pref().getString("newsStatus", null) == null));

        // A second run with the server answering must fetch and notify, so the failed run left
        // nothing blocking it.
        server.failRequests(false);
        context().startService(new Intent(context(), MyServiceUserNews.class));
        Notification notice = runStartedService(MyServiceUserNews.class, 0);
        assertEquals("गोदाम साठा अद्ययावत", notice.extras.getString(Notification.EXTRA_TEXT));
    }

    /**
     * Returns the first local row with this title, or null when there is none; deleted rows must
     * give null.
     */
    static HashMap<String, String> local(String title) {
        for (HashMap<String, String> row : new DbControllerUserNews(context()).getgeneralnews()) {
            if (title.equals(row.get("title"))) return row;
        }
        return null;
    }
}
