package com.jalvara.bhaskar.editcard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.jalvara.bhaskar.AppTest;
import com.jalvara.bhaskar.R;
import com.jalvara.bhaskar.dbconfig.DBControllerUserList;

import org.junit.Before;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.HashMap;

import standin.Db;

/**
 * A fresh card for each test, in a shop of its own (so the seeded shop stays as it is): holder राम पाटील
 * and son ओम (a short name, with an Aadhaar number); and the edit menu that the card's edit icon opens.
 */
public abstract class EditCardTest extends AppTest {
    protected static final String HOLDER = "राम पाटील";
    protected long village, card, holder, son;
    protected String number;

    @Before
    public void newCard() {
        Db db = server.db();
        Object tenant = db.value("SELECT id FROM tenants WHERE mobile = '9000055555'");
        if (tenant == null) {
            tenant = db.insert("INSERT INTO tenants(name, mobile) VALUES ('Edit shop', '9000055555')");
            db.insert("INSERT INTO villages(tenant_id, village_name) VALUES (?, 'गाव')", tenant);
        }
        village = ((Number) db.value("SELECT id FROM villages WHERE tenant_id = ?", tenant)).longValue();
        number = String.valueOf(System.nanoTime() % 1_000_000_000_000L);
        card = db.insert("INSERT INTO cards(tenant_id, village_id, card_type, ration_card_no, bank_name, branch_name,"
                + " bank_account_no, ifsc_code) VALUES (?, ?, 2, ?, 'Bank of Baroda', 'Haveli', '123456789', 'BARB0HAVELI')",
                tenant, village, number);
        holder = db.insert("INSERT INTO members(card_id, first_name, last_name, marathi_name, relation, contact)"
                + " VALUES (?, 'Ram', 'Patil', ?, 'स्वतः', '9000000011')", card, HOLDER);
        son = db.insert("INSERT INTO members(card_id, first_name, last_name, marathi_name, relation, adhar_card_no, age)"
                + " VALUES (?, 'Om', 'Patil', 'ओम', 'मुलगा', '444455556666', 12)", card);
        pref().edit().putString("tenant_id", tenant.toString()).commit();
    }

    /** The card in the local register (tbl_users), as UnitRegisterFragment caches it. */
    protected void register() {
        HashMap<String, String> row = new HashMap<>();
        row.put("u_id", "" + card);
        row.put("village_id", "" + village);
        row.put("marathi_name", HOLDER);
        row.put("card_type", "2");
        row.put("ration_card_no", number);
        new DBControllerUserList(context()).insert(row);
    }

    /** The card's number in the local register, or null. */
    protected String registered() {
        for (HashMap<String, String> row : new DBControllerUserList(context()).getuserDetailsbyVillage("" + village)) {
            if (row.get("u_id").equals("" + card)) return row.get("ration_card_no");
        }
        return null;
    }

    /** Opens the edit menu with the extras the card's edit icon passes and taps item (1 to 17): the screen it
     *  starts, launched, or the menu itself when the item shows its dialog in place. */
    @SuppressWarnings("unchecked")
    protected <T extends Activity> T open(int item) throws ClassNotFoundException {
        Intent in = new Intent(context(), EditTypeActivityy.class).putExtra("name", HOLDER).putExtra("u_id", "" + card)
                .putExtra("village_id", "" + village).putExtra("ration_card_no", number).putExtra("card_type", "2");
        EditTypeActivityy menu = launch(EditTypeActivityy.class, in);
        ((ListView) menu.findViewById(R.id.myList)).performItemClick(null, item - 1, item - 1);
        idle();
        Intent next = nextActivity(menu);
        if (next == null) return (T) menu;
        return (T) launch((Class<Activity>) Class.forName(next.getComponent().getClassName()), next);
    }

    /** Waits for the member list and taps its row: the dialog it opens. */
    protected static Dialog pick(Activity screen, int row) {
        ListView list = screen.findViewById(R.id.myList);
        assertTrue(waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > row));
        list.performItemClick(null, row, row);
        idle();
        return ShadowDialog.getLatestDialog();
    }

    protected static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    protected static void type(Dialog dialog, int id, String text) {
        ((TextView) dialog.findViewById(id)).setText(text);
    }

    protected static void click(Dialog dialog, int id) {
        dialog.findViewById(id).performClick();
        idle();
    }

    protected static Object value(String sql, Object... params) {
        return server.db().value(sql, params);
    }

    /** The card's last edit request: its category (a label), message and status. */
    protected void assertRequest(int category, String message) {
        assertEquals(Arrays.asList(context().getString(category), message, "pending"), Arrays.asList(server.db().one(
                "SELECT category, message, status FROM edit_requests WHERE u_id = ? ORDER BY id DESC LIMIT 1", card)
                .values().toArray()));
    }
}
