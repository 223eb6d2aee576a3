/*
 * Tests that each push's data "type" starts the right service. Type "1" starts
 * MyMessageEditService, which must post the solved edit request as a notice opening
 * TabNotification, set "notifyCount", keep the row in DBControllerEditMessage and record it in
 * edit_requests_notified. Type "2" starts MyServiceNewsUpdate, and a missing or unknown type
 * starts nothing. The second test checks that a leftover "mstatus" flag and a failed fetch don't
 * stop the next push from fetching.
 */
package com.jalvara.bhaskar.services;

import static com.jalvara.bhaskar.activity.TabNotificationTest.request;
import static com.jalvara.bhaskar.activity.TabNotificationTest.solve;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;

import com.google.firebase.messaging.RemoteMessage;
import com.jalvara.bhaskar.AppTest;
import com.jalvara.bhaskar.activity.TabNotification;
import com.jalvara.bhaskar.dbconfig.DBControllerEditMessage;
import com.jalvara.bhaskar.newsupdate.MyServiceNewsUpdate;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

public class FirebaseMessagingServiceTest extends AppTest {

    @Test
    public void pushesFetchSolvedRequestsOrTheNews() {
        signIn();
        long id = request("मोबाईल 9000000099");
        solve(id);
        // This count is taken before the push, so it includes every solved request of tenant 1 not
        // yet notified, seeded ones too, and not only the one solved here.
        Number untold = (Number) server.query("SELECT COUNT(*) AS n FROM edit_requests WHERE tenant_id = 1 AND status ="
                + " 'solved' AND id NOT IN (SELECT request_id FROM edit_requests_notified)").get(0).get("n");
        FirebaseMessagingService push = Robolectric.setupService(FirebaseMessagingService.class);

        push.onMessageReceived(new RemoteMessage(Collections.singletonMap("type", "1")));
        // The type 1 push must have started the edit-message service, and running it gives the
        // notice it posted.
        Notification notice = runStartedService(MyMessageEditService.class, 0);
        assertEquals("मोबाईल 9000000099", notice.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(TabNotification.class.getName(),
                shadowOf(notice.contentIntent).getSavedIntent().getComponent().getClassName());
        assertEquals(untold.intValue(), pref().getInt("notifyCount", -1));
        assertTrue(new DBControllerEditMessage(context()).getuserDetails().stream()
                .anyMatch(row -> String.valueOf(id).equals(row.get("mid"))));
        // Recording the request here takes it out of the untold count above for later pushes.
        assertFalse(server.query("SELECT * FROM edit_requests_notified WHERE request_id = ?", id).isEmpty());

        push.onMessageReceived(new RemoteMessage(Collections.singletonMap("type", "2")));
        assertEquals(MyServiceNewsUpdate.class.getName(), shadowOf(RuntimeEnvironment.getApplication())
                .getNextStartedService().getComponent().getClassName());

        // getNextStartedService removes each service it returns, so the null below shows that
        // these two pushes start nothing and that the type 2 push started only one service.
        push.onMessageReceived(new RemoteMessage(Collections.emptyMap()));
        push.onMessageReceived(new RemoteMessage(Collections.singletonMap("type", "news")));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
    }

    @Test
    public void aFailedOrKilledFetchOfSolvedRequestsIsTriedAgainAtTheNextPush() {
        signIn();
        solve(request("पत्ता नवीन घर"));
        FirebaseMessagingService push = Robolectric.setupService(FirebaseMessagingService.class);
        pref().edit().putString("mstatus", "true").commit(); // as a process killed during a fetch leaves it
        server.failRequests(true);
        push.onMessageReceived(new RemoteMessage(Collections.singletonMap("type", "1")));
        // The service is built from the intent the push started and is run directly with start id
        // 1, because this fetch is expected to post no notice.
        Robolectric.buildService(MyMessageEditService.class, startedService(MyMessageEditService.class)).create()
                .startCommand(0, 1);
        // The failed run must clear "mstatus" itself; the wait allows for the fetch finishing off
        // the test thread.
        assertTrue(waitFor(() -> pref().getString("mstatus", null) == null));

        server.failRequests(false);
        // With the server answering again, this push must fetch and notify, so neither the stale
        // flag nor the failed run blocks it.
        push.onMessageReceived(new RemoteMessage(Collections.singletonMap("type", "1")));
        Notification notice = runStartedService(MyMessageEditService.class, 0);
        assertEquals("पत्ता नवीन घर", notice.extras.getString(Notification.EXTRA_TEXT));
    }
}
