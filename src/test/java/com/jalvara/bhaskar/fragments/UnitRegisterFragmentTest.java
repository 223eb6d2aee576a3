/*
 * Tests the card register on MainActivity for the seeded shop with tenant 1. The list is filtered
 * by the village spinner and by a card-number or name search, and a row opens the details and edit
 * screens. The refresh button reloads cards from the server into the local store read through
 * DBControllerUserList, and a failing server leaves that store unchanged. Expected sizes come from
 * cards(), which counts server rows, so they follow the seed data.
 */
package com.jalvara.bhaskar.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.jalvara.bhaskar.AppTest;
import com.jalvara.bhaskar.R;
import com.jalvara.bhaskar.activity.MainActivity;
import com.jalvara.bhaskar.activity.ViewUserDetails;
import com.jalvara.bhaskar.dbconfig.DBControllerUserList;
import com.jalvara.bhaskar.editcard.EditTypeActivityy;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class UnitRegisterFragmentTest extends AppTest {

    /**
     * `where` is appended as is after "tenant_id = 1", so it must be empty or start with " AND".
     */
    private static int cards(String where) {
        return ((Number) server.db().value("SELECT COUNT(*) FROM cards WHERE tenant_id = 1" + where)).intValue();
    }

    /**
     * idle() lets the spinner's listener and the loads it posts run before the caller goes on.
     */
    private static void select(MainActivity main, int spinner, int position) {
        ((Spinner) main.findViewById(spinner)).setSelection(position);
        idle();
    }

    @Test
    public void registerListsTheVillagesCardHoldersSearchesOpensACardAndRefreshes() throws Exception {
        signIn();
        MainActivity main = launch(MainActivity.class);
        ListView list = main.findViewById(android.R.id.list);
        // Spinner position 0 lists village_id 1 and position 1 lists village_id 2. The local store
        // holds every card of the shop, not only the shown village.
        assertTrue(waitFor(() -> list.getAdapter() != null && list.getCount() == cards(" AND village_id = 1")));
        assertEquals(cards(""), new DBControllerUserList(main).getuserDetails().size());
        assertEquals(2, ((Spinner) main.findViewById(R.id.spinner_village)).getCount());

        select(main, R.id.spinner_village, 1);
        assertTrue(waitFor(() -> list.getCount() == cards(" AND village_id = 2")));
        // Search mode 1 with edit_searchcard matches by card number, and mode 2 with
        // edit_searchName matches by name; each narrows the list to one row.
        select(main, R.id.spinner_search, 1);
        type(main, R.id.edit_searchcard, "200002");
        assertTrue(waitFor(() -> list.getCount() == 1));
        select(main, R.id.spinner_search, 2);
        type(main, R.id.edit_searchName, "Anil");
        assertTrue(waitFor(() -> list.getCount() == 1));
        // getView with a null convertView builds a new row bound to item 0; the clicks below go to
        // the listeners the adapter set on it.
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("अनिल सुरेश देशमुख", ((TextView) row.findViewById(R.id.txt_name)).getText().toString());

        list.performItemClick(row, 0, 0);
        Intent details = nextActivity(main);
        // The details page must show the card number, a member name and a bank code from the seed
        // data.
        String page = page(launch(ViewUserDetails.class, details).findViewById(R.id.webView1));
        assertTrue(page, page.contains("272700200003") && page.contains("कविता अनिल देशमुख") && page.contains("SBIN0001234"));
        // The edit icon on the same row starts EditTypeActivityy with the card's number as the
        // "ration_card_no" extra.
        row.findViewById(R.id.img_edit).performClick();
        Intent edit = nextActivity(main);
        assertEquals(EditTypeActivityy.class.getName(), edit.getComponent().getClassName());
        assertEquals("272700200003", edit.getStringExtra("ration_card_no"));

        // A card added only on the server, with one member, must appear after refresh in both the
        // village 1 list and the local store. The finally block deletes it so the seed counts hold
        // for other tests.
        long card = server.db().insert("INSERT INTO cards(tenant_id, village_id, card_type, ration_card_no)"
                + " VALUES (1, 1, 2, '272700100099')");
        try {
            server.update("INSERT INTO members(card_id, first_name, marathi_name, relation) VALUES (?, 'Nana', 'नाना', 'स्वतः')", card);
            click(main, R.id.img_refresh);
            assertTrue(waitFor(() -> list.getCount() == cards(" AND village_id = 1")));
            assertEquals(cards(""), new DBControllerUserList(main).getuserDetails().size());
        } finally {
            server.update("DELETE FROM cards WHERE id = ?", card);
        }
    }

    @Test
    public void aFailedRefreshKeepsTheStoredRegister() {
        signIn();
        MainActivity main = launch(MainActivity.class);
        assertTrue(waitFor(() -> new DBControllerUserList(main).getuserDetails().size() == cards("")));
        // With requests failing, the progress dialog is captured right after the click, and the
        // test waits for it to close before comparing the local count.
        server.failRequests(true);
        click(main, R.id.img_refresh);
        android.app.Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(waitFor(() -> !progress.isShowing()));
        assertEquals(cards(""), new DBControllerUserList(main).getuserDetails().size());
    }
}
