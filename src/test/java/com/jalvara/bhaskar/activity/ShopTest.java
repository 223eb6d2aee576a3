package com.jalvara.bhaskar.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Spinner;
import android.widget.TextView;

import com.jalvara.bhaskar.AppTest;

import org.junit.Before;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.URL;
import java.util.Scanner;

/** The premium shop screens' tests: signed in with premium, and what they read off the screens and pages. */
abstract class ShopTest extends AppTest {

    @Before
    public void premium() {
        signInPremium();
        ShadowToast.reset();
    }

    /** Opens the screen behind a menu item of MainActivity, which shows it for premium only. */
    static <T extends Activity> T fromMenu(int item, Class<T> type) {
        MainActivity main = launch(MainActivity.class);
        assertTrue(shadowOf(main).getOptionsMenu().findItem(item).isVisible());
        shadowOf(main).clickMenuItem(item);
        Intent next = nextActivity(main);
        assertEquals(type.getName(), next.getComponent().getClassName());
        return launch(type, next);
    }

    /** The message of the latest alert, or "" when there is none. */
    static String asked() {
        return ShadowAlertDialog.getLatestAlertDialog() == null ? ""
                : String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    }

    /** Answers the latest (platform) alert with Yes once it says message, forgetting the toasts before. */
    static void confirm(int message) {
        String text = context().getString(message);
        assertTrue(waitFor(() -> asked().contains(text)));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowAlertDialog.reset();
        ShadowToast.reset();
        idle();
    }

    /** Waits for a dialog (support AlertDialog) that says message. */
    static boolean waitForDialog(int message) {
        String text = context().getString(message);
        return waitFor(() -> {
            Dialog dialog = ShadowDialog.getLatestDialog();
            View view = dialog == null ? null : dialog.findViewById(android.R.id.message);
            return view != null && text.equals(((TextView) view).getText().toString());
        });
    }

    /** Waits until the progress dialog shown for a request is dismissed by its reply. */
    static boolean waitForReply() {
        return waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
    }

    static void select(Activity screen, int spinner, int position) {
        ((Spinner) screen.findViewById(spinner)).setSelection(position, false);
        idle();
    }

    static boolean waitForItems(Activity screen, int spinner) {
        return waitFor(() -> ((Spinner) screen.findViewById(spinner)).getCount() > 0);
    }

    static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    static Object value(String sql, Object... params) {
        return server.db().value(sql, params);
    }

    static String url(WebView web) {
        return shadowOf(web).getLastLoadedUrl();
    }

    /** The page at url, as the stand-in serves it to the web view. */
    static String fetch(String url) throws Exception {
        try (Scanner in = new Scanner(new URL(url).openStream(), "UTF-8")) {
            return in.useDelimiter("\\A").next();
        }
    }
}
