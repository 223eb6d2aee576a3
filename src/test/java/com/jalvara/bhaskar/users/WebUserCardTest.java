/*
 * Tests the public card report screen. A district spinner and a taluka spinner drive a WebView.
 * Choosing a taluka other than the first loads the report URL built from its taluka and district
 * codes. The first taluka instead shows a village table with card counts. Changing district
 * reloads the talukas, and the share and balance menu items open a chooser and LoginActivity. The
 * second test adds a district with a one-digit code and removes it afterwards.
 */
package com.jalvara.bhaskar.users;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.Spinner;

import com.jalvara.bhaskar.AppTest;
import com.jalvara.bhaskar.R;
import com.jalvara.bhaskar.activity.LoginActivity;

import org.junit.Test;

public class WebUserCardTest extends AppTest {

    @Test
    public void cardHolderChoosesATalukaAndSeesItsVillagesCards() throws Exception {
        WebUserCard screen = launch(WebUserCard.class);
        WebView web = screen.findViewById(R.id.webView1);
        // Before any choice, the page must already hold a cell for पुणे.
        assertTrue(page(web).contains("<td>पुणे</td>"));
        Spinner district = screen.findViewById(R.id.spinner_district);
        Spinner taluka = screen.findViewById(R.id.spinner_taluka);
        assertTrue(waitFor(() -> district.getCount() == 2 && taluka.getCount() == 2));
        assertEquals("मावळ", taluka.getItemAtPosition(1));

        taluka.setSelection(1);
        idle();
        // मावळ at position 1 gives TAHSIL_CODE 2502 and DISTRICT_CODE 25, in that order in the
        // URL.
        assertTrue(shadowOf(web).getLastLoadedUrl().endsWith("LstCardVillageWiseRC.aspx?TAHSIL_CODE=2502&DISTRICT_CODE=25"));
        taluka.setSelection(0);
        idle();
        // The expected count is read from the server's cards table for village_id 1, so the page
        // must show the real count rather than a fixed one.
        long cards = (Long) server.db().value("SELECT COUNT(*) FROM cards WHERE village_id = 1");
        String villages = page(web);
        assertTrue(villages, villages.contains("हवेली, पुणे") && villages.contains("<td>देवगाव</td>")
                && villages.contains("<td>" + cards + "</td>"));

        district.setSelection(1);
        // Choosing the second district replaces the taluka list with its single taluka, कराड.
        assertTrue(waitFor(() -> taluka.getCount() == 1 && "कराड".equals(taluka.getItemAtPosition(0))));

        shadowOf(screen).clickMenuItem(R.id.action_share);
        // Sharing goes through a chooser, so the share intent itself is read from its
        // EXTRA_INTENT.
        Intent share = nextActivity(screen).getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains(screen.getPackageName()));
        shadowOf(screen).clickMenuItem(R.id.action_balance);
        assertEquals(LoginActivity.class.getName(), nextActivity(screen).getComponent().getClassName());
    }

    @Test
    public void aDistrictWithASingleDigitCodeShowsItsTalukaReport() {
        // Talukas 701 and 702 sort ahead of the seeded ones only if the screen orders them so. The
        // test simply waits for साक्री to be selected.
        server.update("INSERT INTO districts (id, district_name) VALUES (7, 'धुळे')");
        server.update("INSERT INTO talukas (id, district_id, taluka_name) VALUES (701, 7, 'साक्री'), (702, 7, 'शिरपूर')");
        try {
            WebUserCard screen = launch(WebUserCard.class);
            Spinner taluka = screen.findViewById(R.id.spinner_taluka);
            assertTrue(waitFor(() -> "साक्री".equals(taluka.getSelectedItem())));
            taluka.setSelection(1);
            idle();
            // DISTRICT_CODE must be 7 as stored, not padded to two digits.
            assertTrue(shadowOf((WebView) screen.findViewById(R.id.webView1)).getLastLoadedUrl()
                    .endsWith("LstCardVillageWiseRC.aspx?TAHSIL_CODE=702&DISTRICT_CODE=7"));
        } finally {
            // The finally block removes the added rows even when an assertion fails. Talukas go
            // first, as they point at the district.
            server.update("DELETE FROM talukas WHERE district_id = 7");
            server.update("DELETE FROM districts WHERE id = 7");
        }
    }
}
