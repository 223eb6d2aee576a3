/*
 * Tests the two welcome-notice receivers as their alarms fire them. Each firing starts the next of
 * three notice services, and a fourth firing starts nothing. Each notice opens its news screen,
 * and its text is kept in that flow's news table: the general news for shop keepers and the user
 * news for card holders. A further test checks that the manifest declares every service and
 * receiver involved.
 */
package com.jalvara.bhaskar.static_notify;

import static com.jalvara.bhaskar.newsupdate.NewsUpdateActivityTest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.jalvara.bhaskar.AppTest;
import com.jalvara.bhaskar.R;
import com.jalvara.bhaskar.newsupdate.DBControllerNewsUpdate;
import com.jalvara.bhaskar.newsupdate.MyServiceNewsUpdate;
import com.jalvara.bhaskar.newsupdate.NewsUpdateActivity;
import com.jalvara.bhaskar.services.FirebaseInstanceIDService;
import com.jalvara.bhaskar.services.FirebaseMessagingService;
import com.jalvara.bhaskar.services.MyMessageEditService;
import com.jalvara.bhaskar.static_notify.user.UserNitfy;
import com.jalvara.bhaskar.static_notify.user.UserNotify2;
import com.jalvara.bhaskar.static_notify.user.UserNotify3;
import com.jalvara.bhaskar.static_notify.user.UserNotifyReceiver;
import com.jalvara.bhaskar.usernewsupdate.DbControllerUserNews;
import com.jalvara.bhaskar.usernewsupdate.MyServiceUserNews;
import com.jalvara.bhaskar.usernewsupdate.UserNewsActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class TimedNoticesTest extends AppTest {

    @Test
    public void shopKeepersWelcomeNoticesComeOneAlarmAtATime() {
        List<String> titles = fire(new WelcomeNotify(), NewsUpdateActivity.class, ServiceNotify1.class,
                ServiceNotify2.class, ServiceNotify3.class);
        // Both lists are sorted, so the order in which the services store rows doesn't matter, and
        // equal lists also rule out extra rows.
        assertEquals(titles, stored(new DBControllerNewsUpdate(context()).getgeneralnews()));
        // The receiver fired four times, yet visitCount must read 3, the number of notices it
        // started.
        assertEquals(3, pref().getInt("visitCount", 0));
    }

    @Test
    public void cardHoldersWelcomeNoticesAreKeptInTheirNewsAndCanBeOrdered() {
        // Unlike the shop keepers' receiver, the card holders' receiver is fired signed in.
        signIn();
        List<String> titles = fire(new UserNotifyReceiver(), UserNewsActivity.class, UserNitfy.class,
                UserNotify2.class, UserNotify3.class);
        assertEquals(titles, stored(new DbControllerUserNews(context()).getgeneralnews()));

        UserNewsActivity screen = launch(UserNewsActivity.class);
        ListView list = screen.findViewById(android.R.id.list);
        // The screen must list exactly the three welcome notices.
        assertEquals(3, list.getAdapter().getCount());
        // Ordering a welcome notice must count like any user news: its orderCount becomes "1".
        View notice = row(list, titles.get(0));
        notice.findViewById(R.id.likeTextView).performClick();
        assertEquals("1", ((TextView) notice.findViewById(R.id.orderCount)).getText().toString());
    }

    @Test
    public void everyServiceAndReceiverIsDeclared() throws Exception {
        PackageManager manager = context().getPackageManager();
        for (Class<?> type : Arrays.asList(MyServiceNewsUpdate.class, MyServiceUserNews.class,
                MyMessageEditService.class, FirebaseMessagingService.class, FirebaseInstanceIDService.class,
                ServiceNotify1.class, ServiceNotify2.class, ServiceNotify3.class, UserNitfy.class, UserNotify2.class,
                UserNotify3.class)) {
            // getServiceInfo and getReceiverInfo throw PackageManager.NameNotFoundException for a
            // component the manifest lacks, which fails the test. Their results are not needed.
            manager.getServiceInfo(new ComponentName(context(), type), 0);
        }
        manager.getReceiverInfo(new ComponentName(context(), WelcomeNotify.class), 0);
        manager.getReceiverInfo(new ComponentName(context(), UserNotifyReceiver.class), 0);
    }

    /**
     * Fires the receiver four times as its repeating alarm does: the first three each start their notice's
     * service, which posts notice 9007 opening the news screen; the fourth starts nothing. Returns the titles,
     * sorted.
     */
    @SafeVarargs
    private static List<String> fire(BroadcastReceiver receiver, Class<?> screen, Class<? extends Service>... notices) {
        List<String> titles = new ArrayList<>();
        for (Class<? extends Service> notice : notices) {
            // Each firing must start the next service in the order given; a service started out of
            // turn fails the run below.
            receiver.onReceive(context(), new Intent(context(), receiver.getClass()));
            Notification posted = runStartedService(notice, 9007);
            titles.add(posted.extras.getString(Notification.EXTRA_TEXT));
            // Tapping the notice must open the screen passed in.
            assertEquals(screen.getName(), shadowOf(posted.contentIntent).getSavedIntent().getComponent().getClassName());
        }
        receiver.onReceive(context(), new Intent(context(), receiver.getClass()));
        // Null here also shows that no earlier firing started a second service.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
        // Sorted so that the list compares with stored() regardless of order.
        Collections.sort(titles);
        return titles;
    }

    /** The titles of the news table's rows, sorted. */
    private static List<String> stored(List<HashMap<String, String>> rows) {
        List<String> titles = new ArrayList<>();
        // A row without a "title" key adds null.
        for (HashMap<String, String> row : rows) titles.add(row.get("title"));
        Collections.sort(titles);
        return titles;
    }
}
