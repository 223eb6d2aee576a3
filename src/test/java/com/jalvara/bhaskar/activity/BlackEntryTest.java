/*
 * Drives BlackEntry's two tabs against the local database. Before each test the receipts of cards
 * 1-3 are replaced by a single ration receipt for card 1, so the pending tab lists two cards and
 * the received tab's page shows that one receipt. Tabs are taken from the fragment manager's list:
 * index 0 is the pending list, index 1 the received page.
 */
package com.jalvara.bhaskar.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.jalvara.bhaskar.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** Ration info (menu > BlackEntry): who is still to be served, and the pages of what was received. */
public class BlackEntryTest extends ShopTest {
    /**
     * Opened from the main menu before each test; a test may replace it with a direct launch.
     */
    private BlackEntry screen;

    /** Of village 1's cards 1-3 only card 1 has had ration this month (wheat, receipt 7). */
    @Before
    public void cardOneServed() {
        // Clearing first keeps the starting state the same, whatever earlier tests sold to these
        // cards.
        server.update("DELETE FROM receipts WHERE card_id IN (1, 2, 3)");
        server.update("INSERT INTO receipts (tenant_id, village_id, card_id, material_id, receipt_no, quantity, rate,"
                + " amount, sale_date) VALUES (1, 1, 1, 2, 7, 15, 2, 30, CURRENT_DATE)");
        screen = fromMenu(R.id.action_users, BlackEntry.class);
    }

    /** The view of tab i. */
    private View tab(int i) {
        return screen.getSupportFragmentManager().getFragments().get(i).getView();
    }

    /**
     * Rows arrive only after the server replies, so this waits for an adapter with exactly count
     * rows.
     */
    private boolean waitForRows(ListView list, int count) {
        return waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == count);
    }

    @Test
    public void listsWhoIsStillToBeServedFindsThemAndOpensTheirReceipt() {
        ListView list = tab(0).findViewById(R.id.myList);
        assertTrue(waitForRows(list, 2));
        // With search entry 1 chosen, typing 0003 leaves only card 3, whose number ends in 100003.
        select(screen, R.id.spinner_search, 1);
        ((TextView) tab(0).findViewById(R.id.edit_searchcard)).setText("0003");
        assertTrue(waitForRows(list, 1));
        // Tapping the row starts MakeBlackReceipt with the full card number and m_id 2, the ration
        // material of this tab's default mode.
        list.performItemClick(null, 0, 0);
        Intent sale = nextActivity(screen);
        assertEquals(MakeBlackReceipt.class.getName(), sale.getComponent().getClassName());
        assertEquals("272700100003", sale.getStringExtra("card_no"));
        assertEquals(2, sale.getIntExtra("m_id", 0));

        // A width above zero shows the radio was laid out before it is clicked.
        assertTrue(tab(0).findViewById(R.id.radioRockel).getWidth() > 0);
        tab(0).findViewById(R.id.radioRockel).performClick(); // kerosene: card 2, the one without gas
        // Kerosene leaves only card 2, as card 3 holds gas. Each adapter item is a map keyed by
        // ration_card_no.
        assertTrue(waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1
                && "272700100002".equals(((java.util.Map<?, ?>) list.getAdapter().getItem(0)).get("ration_card_no"))));
    }

    @Test
    public void receivedTabShowsTheVillagesRationThenKerosenePage() throws Exception {
        WebView web = tab(1).findViewById(R.id.webView1);
        // The tab loads its page only after its own requests, so the test waits until any URL is
        // loaded.
        assertTrue(waitFor(() -> url(web) != null));
        assertTrue(url(web).endsWith("/rationvatappraman.php?id=1,1"));
        // The checked row is receipt 7, inserted before the test: card 1, quantity 15.
        assertTrue(fetch(url(web)).contains("<td>7</td><td>272700100001</td><td>गणेश राव जाधव</td><td>गहू</td><td>15</td>"));
        assertTrue(tab(1).findViewById(R.id.radioRockel).getWidth() > 0);
        tab(1).findViewById(R.id.radioRockel).performClick();
        idle();
        assertTrue(url(web).endsWith("/rokelvatappraman.php?id=1,1"));
        assertTrue(fetch(url(web)).contains("<td>एकूण</td><td>0</td>"));
    }

    @Test
    public void withoutItsVillagesTheTabsTakeRadioTaps() {
        // With every request failing the villages never load. The test then checks that both tabs
        // still take radio taps.
        server.failRequests(true);
        screen = launch(BlackEntry.class);
        for (int i = 0; i < 2; i++) {
            Spinner villages = tab(i).findViewById(R.id.spinner_village);
            assertTrue(waitFor(() -> villages.getAdapter() != null));
        }
        for (int i = 0; i < 2; i++) {
            tab(i).findViewById(R.id.radioRockel).performClick();
            idle();
        }
        // No URL on the received tab shows that the kerosene tap loaded no page without a village.
        assertEquals(null, url(tab(1).findViewById(R.id.webView1)));
    }

    @Test
    public void choosingAVillageWhileKeroseneIsCheckedAsksForItsListOnce() {
        ListView list = tab(0).findViewById(R.id.myList);
        assertTrue(waitForRows(list, 2));
        tab(0).findViewById(R.id.radioRockel).performClick();
        assertTrue(waitForRows(list, 1));
        // Resetting here limits the count to dialogs shown by the village change. Exactly one
        // dialog means the list was asked for once, not once per listener.
        ShadowDialog.reset();
        ((Spinner) tab(0).findViewById(R.id.spinner_village)).setSelection(1, false);
        idle();
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        assertTrue(waitForReply());
    }
}
