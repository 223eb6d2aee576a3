package com.jalvara.bhaskar;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.google.firebase.provider.FirebaseInitProvider;

import org.robolectric.RuntimeEnvironment;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.net.URL;
import java.util.Scanner;
import java.util.function.BooleanSupplier;

import standin.StandInServer;

/** Shared by the app's tests: the in-process stand-in server, MyPref, and waiting for replies. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected static final String SHOP_MOBILE = "9876543210";
    protected static StandInServer server;

    @BeforeClass
    public static void startServer() {
        if (server == null) {
            server = StandInServer.start(0);
        }
        System.setProperty("bhaskar.server", server.base());
        System.setProperty("bhaskar.publicreport", server.base() + "/Ration_New/public_report/");
    }

    /** As Android does at the app's start, creates the provider the manifest declares; Robolectric waits for a query. */
    @Before
    public void startFirebase() {
        Robolectric.setupContentProvider(FirebaseInitProvider.class);
    }

    /** Tests that make the stand-in fail its requests leave it answering again. */
    @After
    public void serverAnswersAgain() {
        server.failRequests(false);
    }

    protected static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    protected static SharedPreferences pref() {
        return context().getSharedPreferences("MyPref", Context.MODE_PRIVATE);
    }

    /** The seeded shop keeper, signed in as the login screens leave it. */
    protected static void signIn() {
        pref().edit().putString("tenant_id", "1").putString("mobileNumber", SHOP_MOBILE).commit();
    }

    /** Signed in with premium (roll 3, end date a year ahead), which only test code grants. */
    protected static void signInPremium() {
        signIn();
        pref().edit().putInt("roll", 3).putString("endDate", java.time.LocalDate.now().plusYears(1).toString()).commit();
    }

    protected static <T extends Activity> T launch(Class<T> type) {
        return launch(type, new Intent(context(), type));
    }

    protected static <T extends Activity> T launch(Class<T> type, Intent intent) {
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        idle();
        return activity;
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles the main looper until the condition holds (AQuery replies arrive on it), for at most ten seconds. */
    protected static boolean waitFor(BooleanSupplier condition) {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            idle();
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        return condition.getAsBoolean();
    }

    protected static boolean waitForToast(int stringId) {
        String text = context().getString(stringId);
        return waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    protected static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
        idle();
    }

    protected static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        view.performClick();
        idle();
    }

    /**
     * Runs the service of this type that the app asked to start, as the system would, and returns the
     * notification it then posts under this id (null if none within ten seconds).
     */
    protected static Notification runStartedService(Class<? extends Service> type, int notifyId) {
        Robolectric.buildService(type, startedService(type)).create().startCommand(0, 1);
        NotificationManager manager = (NotificationManager) context().getSystemService(Context.NOTIFICATION_SERVICE);
        waitFor(() -> shadowOf(manager).getNotification(notifyId) != null);
        return shadowOf(manager).getNotification(notifyId);
    }

    /** The intent that the app started the service of this type with, passing over other services' intents. */
    protected static Intent startedService(Class<? extends Service> type) {
        Intent[] started = new Intent[1];
        boolean found = waitFor(() -> {
            for (Intent i; started[0] == null && (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
                if (type.getName().equals(i.getComponent().getClassName())) started[0] = i;
            }
            return started[0] != null;
        });
        if (!found) throw new AssertionError(type.getSimpleName() + " was not started");
        return started[0];
    }

    protected static Intent nextActivity(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    /** The page the web view last loaded, as the stand-in serves it (the view itself fetches nothing here). */
    protected static String page(WebView view) throws IOException {
        try (Scanner in = new Scanner(new URL(shadowOf(view).getLastLoadedUrl()).openStream(), "UTF-8")) {
            return in.useDelimiter("\\A").next();
        }
    }

    /** Waits for the activity to start another screen and returns the intent, or null if none comes. */
    protected static Intent awaitNextActivity(Activity activity) {
        Intent[] next = new Intent[1];
        waitFor(() -> next[0] != null || (next[0] = nextActivity(activity)) != null);
        return next[0];
    }
}
