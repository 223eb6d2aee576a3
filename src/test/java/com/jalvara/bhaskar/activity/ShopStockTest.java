/*
 * Drives the premium shop screens against the server's database: the stock, ghat and distribution
 * scale forms are opened from the main menu, filled and confirmed in an alert. The result is
 * checked by a toast and by SQL on the stored rows. The confirmation message that appears tells
 * whether a save adds a month's record or updates one already found. Runs with failing requests
 * check that the screen does not report success and keeps the typed value. page fetches the HTML a
 * web screen loads so tests can look for table rows.
 */
package com.jalvara.bhaskar.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.WebView;
import android.widget.Spinner;

import com.jalvara.bhaskar.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;

/** The premium shop screens of the menu: stock received, ghat and the distribution scale, with their pages. */
public class ShopStockTest extends ShopTest {
    /**
     * The first day of the current month, the month_start key of stock and ghat rows; it is fixed
     * when the class loads.
     */
    static final LocalDate MONTH = LocalDate.now().withDayOfMonth(1);

    /** The text of the page the web screen loads. */
    static String page(Class<? extends Activity> type) throws Exception {
        // Launches the screen, takes the last URL its web view loaded and reads that page's text.
        return fetch(url((WebView) launch(type).findViewById(R.id.webView1)));
    }

    @Test
    public void stockIsAddedThenUpdatedInTheSameMonthAndShownOnItsPage() throws Exception {
        // Deleting the matching stock rows makes the first save find nothing, so it asks to add
        // (dialog_material14) rather than update.
        server.update("DELETE FROM stock WHERE tenant_id = 1 AND material_id = 2 AND card_type = 1");
        AddMaterial screen = fromMenu(R.id.action_material, AddMaterial.class);
        assertTrue(waitForItems(screen, R.id.spinner_cardType));
        type(screen, R.id.edit_awak, "500");
        click(screen, R.id.btn_signup);
        confirm(R.string.dialog_material14);
        assertTrue(waitForToast(R.string.sucessfull));

        // A second save in the same month finds the row just added, so the update prompt is
        // expected, the count stays 1 and the quantity becomes 450.
        type(screen, R.id.edit_awak, "450");
        click(screen, R.id.btn_signup);
        confirm(R.string.dialog_material2);
        assertTrue(waitForToast(R.string.sucessfull));
        String stock = "FROM stock WHERE tenant_id = 1 AND village_id = 1 AND material_id = 2 AND card_type = 1"
                + " AND kind = 'in' AND month_start = ?";
        assertEquals(1L, value("SELECT COUNT(*) " + stock, MONTH));
        // The quantity comes back with two decimal places, so 450 is compared as "450.00".
        assertEquals("450.00", value("SELECT quantity " + stock, MONTH).toString());

        shadowOf(screen).clickMenuItem(R.id.action_viewdistribute);
        assertEquals(ViewAddedMateria.class.getName(), nextActivity(screen).getComponent().getClassName());
        // The view page shows the quantity without decimals: 450, not 450.00.
        assertTrue(page(ViewAddedMateria.class).contains("<td>गहू</td><td>अंत्योदय</td><td>450</td>"));
    }

    @Test
    public void ghatOfKeroseneIsRecordedForTheMonth() {
        GhatActivity screen = fromMenu(R.id.action_ghat, GhatActivity.class);
        assertTrue(waitForItems(screen, R.id.spinner_village));
        // A nonzero width shows the kerosene radio is laid out before it is clicked.
        assertTrue(screen.findViewById(R.id.radioRockel).getWidth() > 0);
        click(screen, R.id.radioRockel);
        type(screen, R.id.edit_awak, "7.5");
        click(screen, R.id.btn_signup);
        confirm(R.string.dialog_ghat_rockel);
        assertTrue(waitForToast(R.string.sucessfull));
        // ORDER BY id DESC LIMIT 1 reads the newest ghat row of the month, as several may exist;
        // 7.5 is stored as 7.50.
        assertEquals("7.50", value("SELECT quantity FROM stock WHERE kind = 'ghat' AND material_id = 1 AND"
                + " village_id = 1 AND month_start = ? ORDER BY id DESC LIMIT 1", MONTH).toString());
    }

    @Test
    public void scaleIsShownAddedForTheMonthThenUpdated() throws Exception {
        MaterialDistribute screen = fromMenu(R.id.action_distrubute, MaterialDistribute.class);
        // village 1, अंत्योदय, गहू: the seeded scale of January 2024
        assertTrue(waitFor(() -> text(screen, R.id.edit_date).equals("2024-01-01")));
        assertEquals("15", text(screen, R.id.edit_wt1));
        type(screen, R.id.edit_rate, "2.5");
        click(screen, R.id.btn_signup);
        confirm(R.string.alert_materialdis);
        assertTrue(waitForToast(R.string.msg_vatap_praman));
        String scale = "SELECT rate FROM distribution WHERE village_id = 1 AND material_id = ? AND card_type = 1"
                + " ORDER BY dist_date DESC, id DESC LIMIT 1";
        // The scale query takes the latest row by dist_date, then id, so it reads the newest scale
        // of the material; the rate 2.5 is stored as 2.50.
        assertEquals("2.50", value(scale, 2).toString());

        select(screen, R.id.spinner_material, 2); // साखर: none yet, so the fields are cleared
        assertTrue(waitForReply() && text(screen, R.id.edit_wt1).isEmpty());
        // The scale saved this month loads again, so the next save is an update:
        // alert_materialdistribute instead of alert_materialdis, and material 2 keeps 2 rows, the
        // seeded one and this month's, not 3.
        select(screen, R.id.spinner_material, 0); // this month's scale again: an update
        assertTrue(waitFor(() -> text(screen, R.id.edit_rate).equals("2.5")));
        type(screen, R.id.edit_rate, "2.75");
        click(screen, R.id.btn_signup);
        confirm(R.string.alert_materialdistribute);
        assertTrue(waitForToast(R.string.msg_vatap_praman));
        assertEquals(2L, value("SELECT COUNT(*) FROM distribution WHERE village_id = 1 AND material_id = 2"
                + " AND card_type = 1"));

        select(screen, R.id.spinner_material, 2); // a new scale after a shown one is added, not updated
        assertTrue(waitForReply() && text(screen, R.id.edit_wt1).isEmpty());
        for (int id : new int[] {R.id.edit_rate, R.id.edit_wt1, R.id.edit_wt2, R.id.edit_wt3, R.id.edit_wt4,
                R.id.edit_wt5}) {
            type(screen, id, "1");
        }
        click(screen, R.id.btn_signup);
        confirm(R.string.alert_materialdis);
        assertTrue(waitForToast(R.string.msg_vatap_praman));
        // The new scale is stored under material_id 4 with rate 1.00, while material 2 keeps 2.75,
        // so the add did not overwrite the scale shown before.
        assertEquals("1.00", value(scale, 4).toString());
        assertEquals("2.75", value(scale, 2).toString());

        shadowOf(screen).clickMenuItem(R.id.action_viewdistribute);
        assertEquals(ViewMaterialDistribute.class.getName(), nextActivity(screen).getComponent().getClassName());
        assertTrue(page(ViewMaterialDistribute.class).contains("<td>गहू</td><td>अंत्योदय</td><td>2.75</td>"));
    }

    @Test
    public void oneDigitStockIsAddedAndAFailedCheckOrAddAfterItIsNotShownAsSaved() {
        // Clearing village 2's stock makes the first save there an add.
        server.update("DELETE FROM stock WHERE tenant_id = 1 AND village_id = 2");
        AddMaterial screen = fromMenu(R.id.action_material, AddMaterial.class);
        assertTrue(waitForItems(screen, R.id.spinner_cardType));
        // Position 1 of the village spinner is the village with id 2, which the final count
        // checks.
        select(screen, R.id.spinner_village, 1);
        assertTrue(waitForReply());
        type(screen, R.id.edit_awak, "5");
        click(screen, R.id.btn_signup);
        confirm(R.string.dialog_material14);
        assertTrue(waitForToast(R.string.sucessfull));
        type(screen, R.id.edit_awak, "6");
        click(screen, R.id.btn_signup);
        confirm(R.string.dialog_material2); // the month's stock is found: it is updated
        assertTrue(waitForToast(R.string.sucessfull));

        server.failRequests(true); // the check fails: it offers to add, not to update the stock found before
        type(screen, R.id.edit_awak, "7");
        click(screen, R.id.btn_signup);
        assertTrue(waitFor(() -> asked().contains(context().getString(R.string.dialog_material14))));
        // The alert text is the failure message, so a failing run shows which alert appeared.
        assertTrue(asked(), !asked().contains(context().getString(R.string.dialog_material2)));
        confirm(R.string.dialog_material14);
        assertTrue(waitForToast(R.string.unsucessfull));
        // After the failed save the typed quantity 7 stays in the field.
        assertEquals("7", text(screen, R.id.edit_awak));

        server.failRequests(false);
        click(screen, R.id.radioRockel);
        type(screen, R.id.edit_awak, "5");
        click(screen, R.id.btn_signup);
        confirm(R.string.dialog_rockel3);
        assertTrue(waitForToast(R.string.sucessfull));
        // Two rows with quantity 5 or 6 are the updated stock row and the kerosene row, so the
        // failed 7 was not stored.
        assertEquals(2L, value("SELECT COUNT(*) FROM stock WHERE village_id = 2 AND quantity IN (5, 6)"));
    }

    @Test
    public void aFailedGhatAfterOneThatWorkedIsNotShownAsSaved() {
        GhatActivity screen = fromMenu(R.id.action_ghat, GhatActivity.class);
        assertTrue(waitForItems(screen, R.id.spinner_cardType));
        select(screen, R.id.spinner_village, 1);
        assertTrue(waitForReply());
        // Saves once with the server working, then once failing; the failing save must toast
        // unsucessfull and leave the typed 2 in place.
        for (boolean failing : new boolean[] {false, true}) {
            server.failRequests(failing);
            type(screen, R.id.edit_awak, "2");
            click(screen, R.id.btn_signup);
            confirm(R.string.dialog_ghat_material);
            assertTrue(waitForToast(failing ? R.string.unsucessfull : R.string.sucessfull));
        }
        assertEquals("2", text(screen, R.id.edit_awak));
    }

    @Test
    public void aScaleOfThisMonthLastYearIsKeptAndAFailedSaveAfterOneThatWorkedIsNotShownAsSaved() {
        server.update("DELETE FROM distribution WHERE village_id = 2");
        // Seeds village 2 with a scale of the same month a year earlier, all quantities 9, which
        // is shown but is not this month's.
        server.update("INSERT INTO distribution (tenant_id, village_id, material_id, card_type, rate, quantity_1,"
                + " quantity_2, quantity_3, quantity_4, quantity_5, dist_date) VALUES (1, 2, 2, 1, 2, 9, 9, 9, 9, 9, ?)",
                MONTH.minusYears(1));
        MaterialDistribute screen = fromMenu(R.id.action_distrubute, MaterialDistribute.class);
        // Waiting for 15 makes sure the first village's scale has loaded before the village is
        // changed.
        assertTrue(waitFor(() -> text(screen, R.id.edit_wt1).equals("15")));
        select(screen, R.id.spinner_village, 1); // शिवापूर: this month's scale a year ago, so a new one is added
        assertTrue(waitFor(() -> text(screen, R.id.edit_wt1).equals("9")));
        for (boolean failing : new boolean[] {false, true}) {
            for (int id : new int[] {R.id.edit_rate, R.id.edit_wt1, R.id.edit_wt2, R.id.edit_wt3, R.id.edit_wt4,
                    R.id.edit_wt5}) {
                type(screen, id, "1");
            }
            server.failRequests(failing);
            click(screen, R.id.btn_signup);
            confirm(R.string.alert_materialdis);
            assertTrue(waitForReply());
        }
        // Neither save in this flow shows a toast, so the test waits on each reply instead.
        assertEquals(null, ShadowToast.getTextOfLatestToast());
        assertEquals("1", text(screen, R.id.edit_rate));
        // The failed save keeps the typed rate, and only the working save adds a row to the seeded
        // one, giving 2.
        assertEquals(2L, value("SELECT COUNT(*) FROM distribution WHERE village_id = 2"));
    }

    /** Submitting when the villages, or the chosen village's card types, did not load does nothing (no crash). */
    @Test
    public void submitWithoutVillagesOrCardTypesLoadedDoesNothing() {
        // First the villages fail to load; then the villages load but the chosen village's card
        // types fail.
        for (boolean villages : new boolean[] {false, true}) {
            for (Class<? extends Activity> type : new Class[] {AddMaterial.class, GhatActivity.class,
                    MaterialDistribute.class}) {
                server.failRequests(!villages);
                Activity screen = launch(type);
                Spinner cards = screen.findViewById(R.id.spinner_cardType);
                // The wait ends once the village spinner has an adapter and, when villages load,
                // once card types are listed.
                assertTrue(waitFor(() -> ((Spinner) screen.findViewById(R.id.spinner_village)).getAdapter() != null
                        && (!villages || cards.getCount() > 0)));
                if (villages) {
                    server.failRequests(true);
                    select(screen, R.id.spinner_village, 1);
                    assertTrue(waitFor(() -> cards.getCount() == 0));
                }
                // With villages loaded only the ration radio is tried; without them, ration and
                // kerosene both are.
                int[] radios = villages ? new int[] {R.id.radioRation} : new int[] {R.id.radioRation, R.id.radioRockel};
                for (int radio : radios) {
                    click(screen, radio);
                    // Not every screen has the quantity field, so it is typed only where present;
                    // the test passes if no click throws.
                    if (screen.findViewById(R.id.edit_awak) != null) type(screen, R.id.edit_awak, "5");
                    click(screen, R.id.btn_signup);
                }
            }
        }
    }
}
