/*
 * Exercises the selling screens against the local database. A sale starts either from
 * MainActivity's bill tab (bill) or from MakeBlackReceipt opened with a card and a material
 * (sell). The receipt screen is then launched from the intent the sale starts. Each test first
 * deletes the receipts it is about to create, so totals and counts hold whatever earlier tests
 * sold. Several tests switch requests to failing after a call that worked, checking that the
 * failure is not shown as done and leaves the rows as they were.
 */
package com.jalvara.bhaskar.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.jalvara.bhaskar.R;
import com.jalvara.bhaskar.dbconfig.DBControllerUserList;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;

/** Sales: the bill tab and MakeBlackReceipt make receipts; the receipt screens edit and delete their lines. */
public class SaleTest extends ShopTest {
    static final String SITA = "272700100002"; // village 1, प्राधान्य कुटुंब, 1 member, no gas
    static final String VIJAY = "272700100003"; // village 1, केशरी, 3 members, gas

    /** MainActivity on its bill tab (shown for premium), once the tab has the villages. */
    static Activity bill() {
        // Page 1 of the pager is the bill tab; a sale cannot be entered before its village spinner
        // has items.
        MainActivity main = launch(MainActivity.class);
        ((ViewPager) main.findViewById(R.id.viewpager)).setCurrentItem(1);
        assertTrue(waitForItems(main, R.id.spinner_village));
        return main;
    }

    /** MakeBlackReceipt for a card of village 1, as BlackEntryFragment opens it; m_id 2 ration, 1 kerosene. */
    static Activity sell(String card, int mId) {
        Activity make = launch(MakeBlackReceipt.class, new Intent(context(), MakeBlackReceipt.class)
                .putExtra("card_no", card).putExtra("v_id", "1").putExtra("village_name", "देवगाव").putExtra("m_id", mId));
        // btn_signup submits the sale at once, so callers only need to wait for the receipt screen
        // it starts.
        click(make, R.id.btn_signup);
        return make;
    }

    static void tap(View row, int id) {
        row.findViewById(id).performClick();
        // Resetting after the click but before idle drops any toast the click showed itself. A
        // later waitForToast then passes only on a toast from the reply.
        ShadowToast.reset();
        idle();
    }

    @Test
    public void billTabSellsRationAsksTheFirstReceiptNumberAndShowsTheReceipt() {
        // With no non-kerosene receipts left for tenant 1, the sale below reaches the receipt
        // number dialog, which receiptNumber answers with 101.
        server.update("DELETE FROM receipts WHERE tenant_id = 1 AND material_id <> 1");
        HashMap<String, String> holder = new HashMap<>();
        holder.put("u_id", "2");
        holder.put("village_id", "1");
        holder.put("marathi_name", "सीता राम शिंदे");
        holder.put("ration_card_no", SITA);
        // Card 2 is put into the local register so the bill tab can find it by number.
        new DBControllerUserList(context()).insert(holder); // the register the unit tab keeps
        Activity bill = bill();
        type(bill, R.id.edit_cardNumber, SITA);
        click(bill, R.id.btn_signup);
        receiptNumber("101", false);

        Intent receipt = awaitNextActivity(bill);
        assertEquals("2", receipt.getStringExtra("card_type"));
        ReceiptDetailsActivity screen = launch(ReceiptDetailsActivity.class, receipt);
        assertEquals("सीता राम शिंदे", text(screen, R.id.txt_cardHolder));
        assertTrue(text(screen, R.id.txt_receipt_no).endsWith("101"));
        assertTrue(text(screen, R.id.txt_totalRate).endsWith(" - 12")); // 2 kg rice at 3 + 3 kg wheat at 2
        assertEquals(2, ((ListView) screen.findViewById(R.id.myList1)).getAdapter().getCount());
        assertTrue(waitFor(() -> text(screen, R.id.txt_cardName).endsWith("प्राधान्य कुटुंब")));
        // Two rows, one per material, both carry the receipt number entered in the dialog.
        assertEquals(2L, value("SELECT COUNT(*) FROM receipts WHERE card_id = 2 AND receipt_no = 101"));
    }

    @Test
    public void receiptLinesAreEditedAndDeletedWithTheTotal() {
        server.update("DELETE FROM receipts WHERE card_id = 3");
        ReceiptDetailsActivity screen = launch(ReceiptDetailsActivity.class, awaitNextActivity(sell(VIJAY, 2)));
        assertTrue(text(screen, R.id.txt_totalRate).endsWith(" - 336")); // 6 kg rice at 23 + 9 kg wheat at 22
        assertTrue(text(screen, R.id.txt_rcnumber).endsWith(VIJAY)); // a card the register hasn't cached
        ListView list = screen.findViewById(R.id.myList1);
        View rice = list.getAdapter().getView(0, null, list);
        tap(rice, R.id.img_edit);
        ((TextView) rice.findViewById(R.id.edit_material)).setText("7");
        tap(rice, R.id.img_save);
        assertTrue(waitForToast(R.string.record_update));
        // Rice at 7 kg: 7 × 23 = 161, plus the wheat line's 9 × 22 = 198, gives 359.
        assertTrue(text(screen, R.id.txt_totalRate).endsWith(" - 359"));
        // Material 3 is the edited rice line: 7 × 23 = 161.00.
        assertEquals("161.00", value("SELECT amount FROM receipts WHERE card_id = 3 AND material_id = 3").toString());

        tap(list.getAdapter().getView(1, null, list), R.id.img_delete);
        assertTrue(waitForToast(R.string.record_delete));
        assertTrue(text(screen, R.id.txt_totalRate).endsWith(" - 161"));
        tap(list.getAdapter().getView(0, null, list), R.id.img_delete);
        assertTrue(waitForToast(R.string.record_delete));
        // With no lines left the total prints as 0.0 rather than 0.
        assertTrue(text(screen, R.id.txt_totalRate).endsWith(" - 0.0"));
        assertEquals(0L, value("SELECT COUNT(*) FROM receipts WHERE card_id = 3"));
    }

    @Test
    public void keroseneReceiptIsEditedThenDeleted() {
        server.update("DELETE FROM receipts WHERE card_id = 2 AND material_id = 1");
        RockelReceiptActivity screen = launch(RockelReceiptActivity.class, awaitNextActivity(sell(SITA, 1)));
        assertTrue(text(screen, R.id.txt_rcnumber).endsWith(SITA));
        assertEquals("25", text(screen, R.id.txt_rate));
        assertEquals("2", text(screen, R.id.txt_quantity));
        assertTrue(text(screen, R.id.txt_totalRate).endsWith(" - 50"));
        click(screen, R.id.btn_edit);
        type(screen, R.id.edit_rate, "3");
        // The value typed in edit_rate multiplies the shown rate of 25: 3 gives 75.0, saved as
        // 75.00.
        assertTrue(text(screen, R.id.txt_totalRate).endsWith(" - 75.0"));
        click(screen, R.id.btn_save);
        assertTrue(waitForToast(R.string.record_update));
        assertEquals("75.00", value("SELECT amount FROM receipts WHERE card_id = 2 AND material_id = 1").toString());

        click(screen, R.id.btn_delete);
        assertTrue(waitForToast(R.string.record_delete));
        // A delete that worked finishes the screen.
        assertTrue(screen.isFinishing());
        assertEquals(0L, value("SELECT COUNT(*) FROM receipts WHERE card_id = 2 AND material_id = 1"));
    }

    @Test
    public void billTabRefusesKeroseneToAGasHolderAndASecondRationInTheMonth() {
        server.update("DELETE FROM receipts WHERE card_id = 3");
        server.update("INSERT INTO receipts (tenant_id, village_id, card_id, material_id, receipt_no, quantity, rate,"
                + " amount, sale_date) VALUES (1, 1, 3, 2, 7, 9, 22, 198, CURRENT_DATE)");
        Activity bill = bill();
        type(bill, R.id.edit_cardNumber, VIJAY);
        click(bill, R.id.btn_signup);
        // Card 3 already has this month's ration receipt inserted above, so the sale is refused
        // with a dialog.
        assertTrue(waitForDialog(R.string.alert_alreadyRation));

        // A width above zero shows the kerosene radio was laid out before it is clicked.
        assertTrue(bill.findViewById(R.id.radioRockel).getWidth() > 0);
        click(bill, R.id.radioRockel);
        type(bill, R.id.edit_cardNumber, VIJAY);
        click(bill, R.id.btn_signup);
        assertTrue(waitForDialog(R.string.gas_msg));
        // Only the inserted receipt remains, so neither refusal wrote a row.
        assertEquals(1L, value("SELECT COUNT(*) FROM receipts WHERE card_id = 3"));
    }

    /** Enters this number in the bill tab's receipt number dialog once it shows, for a failing server if so. */
    static void receiptNumber(String number, boolean failing) {
        // Waits for a showing dialog that contains edit_receipt, since another dialog may be the
        // latest one first.
        assertTrue(waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.edit_receipt) != null));
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Failure is switched on only once the dialog is up. The request that opened the dialog
        // therefore worked, and only the one sent by submit fails.
        server.failRequests(failing);
        ((TextView) dialog.findViewById(R.id.edit_receipt)).setText(number);
        dialog.findViewById(R.id.btn_submit_key).performClick();
        ShadowToast.reset();
    }

    @Test
    public void billTabShowsAFailedSaleOrReceiptNumberAfterASuccessfulOneAsFailed() {
        server.update("DELETE FROM receipts WHERE tenant_id = 1 AND material_id <> 1");
        server.update("DELETE FROM receipts WHERE card_id = 2");
        Activity bill = bill();
        type(bill, R.id.edit_cardNumber, SITA);
        click(bill, R.id.btn_signup);
        receiptNumber("101", false);
        assertTrue(awaitNextActivity(bill) != null);

        // Clearing again lets the second sale also reach the receipt number dialog.
        server.update("DELETE FROM receipts WHERE tenant_id = 1 AND material_id <> 1");
        type(bill, R.id.edit_cardNumber, VIJAY);
        click(bill, R.id.btn_signup);
        // The receipt number request fails after the first sale worked; the tab must show the
        // failure toast, not repeat the earlier success.
        receiptNumber("102", true);
        assertTrue(waitFor(() -> "Some thing went wrong".equals(ShadowToast.getTextOfLatestToast())));
        type(bill, R.id.edit_cardNumber, SITA);
        click(bill, R.id.btn_signup);
        // With requests still failing, a further sale shows unsucessfull.
        assertTrue(waitForToast(R.string.unsucessfull));

        server.failRequests(false);
        ShadowToast.reset();
        click(bill, R.id.radioRockel);
        type(bill, R.id.edit_cardNumber, SITA);
        click(bill, R.id.btn_signup);
        String done = bill.getString(R.string.sucessfull);
        // Either outcome is accepted: the kerosene sale may end with the success toast or stop at
        // the receipt number dialog.
        assertTrue(waitFor(() -> done.equals(ShadowToast.getTextOfLatestToast()) || ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.edit_receipt) != null));
        // Takes any started screen off the queue, so the null check at the end only sees one
        // started by the failing submit.
        nextActivity(bill);
        server.failRequests(true);
        ShadowToast.reset();
        click(bill, R.id.btn_signup);
        assertTrue(waitForToast(R.string.unsucessfull));
        assertEquals(null, nextActivity(bill));
    }

    @Test
    public void billTabWithoutItsVillagesTakesASubmit() {
        // Requests fail during launch, so the bill tab never gets its villages.
        server.failRequests(true);
        MainActivity main = launch(MainActivity.class);
        View tab = null;
        for (android.support.v4.app.Fragment f : main.getSupportFragmentManager().getFragments()) {
            // The bill tab is found by its fragment class rather than by pager position.
            if (f instanceof com.jalvara.bhaskar.fragments.ReshitFragment) tab = f.getView();
        }
        android.widget.Spinner villages = tab.findViewById(R.id.spinner_village);
        assertTrue(waitFor(() -> villages.getAdapter() != null));
        // Requests work again before the submit, so opening no screen is down to the missing
        // villages, not to a failing request.
        server.failRequests(false);
        ((TextView) tab.findViewById(R.id.edit_cardNumber)).setText(SITA);
        tab.findViewById(R.id.btn_signup).performClick();
        idle();
        assertEquals(null, nextActivity(main));
    }

    @Test
    public void receiptLineFailuresAfterASuccessShowNoSuccessAndAQuantityThatIsNoNumberIsNotSaved() {
        // Round 0 deletes the last line while requests fail, and round 1 edits and saves it while
        // they fail. Each round starts after a delete that worked.
        for (int i = 0; i < 2; i++) {
            server.update("DELETE FROM receipts WHERE card_id = 3");
            ReceiptDetailsActivity screen = launch(ReceiptDetailsActivity.class, awaitNextActivity(sell(VIJAY, 2)));
            ListView list = screen.findViewById(R.id.myList1);
            View rice = list.getAdapter().getView(0, null, list);
            if (i == 0) {
                tap(rice, R.id.img_edit);
                ((TextView) rice.findViewById(R.id.edit_material)).setText("7+");
                assertEquals("", ((TextView) rice.findViewById(R.id.txt_totalRate)).getText().toString());
                tap(rice, R.id.img_save);
                assertEquals("138.00", value("SELECT amount FROM receipts WHERE card_id = 3 AND material_id = 3").toString());
            }
            tap(list.getAdapter().getView(1, null, list), R.id.img_delete);
            assertTrue(waitForToast(R.string.record_delete));
            server.failRequests(true);
            rice = list.getAdapter().getView(0, null, list);
            tap(rice, i == 0 ? R.id.img_delete : R.id.img_edit);
            if (i == 1) tap(rice, R.id.img_save);
            assertTrue(waitForReply());
            server.failRequests(false);
            // tap cleared the earlier delete toast, so null proves the failed request showed none.
            assertEquals(null, ShadowToast.getTextOfLatestToast());
            // The line whose request failed stays in the list.
            assertEquals(1, list.getAdapter().getCount());
        }
    }

    @Test
    public void aFailedSaleAfterOneThatWorkedOpensNoReceipt() {
        server.update("DELETE FROM receipts WHERE card_id IN (2, 3)");
        // Each pair is a card and an m_id: a ration sale for VIJAY, then a kerosene sale for SITA.
        for (Object[] sale : new Object[][] {{VIJAY, 2}, {SITA, 1}}) {
            Activity make = sell((String) sale[0], (Integer) sale[1]);
            assertTrue(awaitNextActivity(make) != null);
            server.failRequests(true);
            // The second submit on the same screen fails, so no second receipt screen may open.
            click(make, R.id.btn_signup);
            assertTrue(waitForToast(R.string.unsucessfull));
            assertEquals(null, nextActivity(make));
            server.failRequests(false);
        }
    }

    @Test
    public void aReceiptLineWhoseDeleteFailedStaysInTheReloadedReceipt() {
        server.update("DELETE FROM receipts WHERE card_id = 3");
        ReceiptDetailsActivity screen = launch(ReceiptDetailsActivity.class, awaitNextActivity(sell(VIJAY, 2)));
        ListView list = screen.findViewById(R.id.myList1);
        server.failRequests(true);
        // The wheat delete fails, so both lines must survive the reload after the next save.
        tap(list.getAdapter().getView(1, null, list), R.id.img_delete);
        assertTrue(waitForReply());
        server.failRequests(false);
        View rice = list.getAdapter().getView(0, null, list);
        tap(rice, R.id.img_edit);
        ((TextView) rice.findViewById(R.id.edit_material)).setText("7");
        tap(rice, R.id.img_save);
        assertTrue(waitForToast(R.string.record_update));
        assertEquals(2, list.getAdapter().getCount());
        // Two lines and 359 = 7 × 23 + 9 × 22 show the reloaded receipt still holds the wheat line
        // whose delete failed.
        assertTrue(text(screen, R.id.txt_totalRate).endsWith(" - 359"));
    }

    @Test
    public void keroseneReceiptEditsFromTheSavedQuantityAndAFailedSaveOrDeleteIsNotShownAsDone() {
        server.update("DELETE FROM receipts WHERE card_id = 2 AND material_id = 1");
        RockelReceiptActivity screen = launch(RockelReceiptActivity.class, awaitNextActivity(sell(SITA, 1)));
        click(screen, R.id.btn_edit);
        type(screen, R.id.edit_rate, "3");
        click(screen, R.id.btn_save);
        assertTrue(waitForToast(R.string.record_update));
        click(screen, R.id.btn_edit);
        // Editing again starts from the saved quantity 3, not from the sale's 2.
        assertEquals("3", text(screen, R.id.edit_rate));

        server.failRequests(true);
        click(screen, R.id.btn_delete);
        // A failed delete must leave the screen open.
        assertTrue(waitForReply() && !screen.isFinishing());
        server.failRequests(false);
        type(screen, R.id.edit_rate, "4");
        ShadowToast.reset(); // the toast of the first save must not stand for this one
        click(screen, R.id.btn_save);
        assertTrue(waitForToast(R.string.record_update));
        click(screen, R.id.btn_edit);
        server.failRequests(true);
        type(screen, R.id.edit_rate, "5");
        ShadowToast.reset();
        click(screen, R.id.btn_save);
        assertTrue(waitForReply());
        assertEquals(null, ShadowToast.getTextOfLatestToast());
        // The failing save of 5 is not stored; the amount stays at 4 × 25 = 100.00 from the last
        // save that worked.
        assertEquals("100.00", value("SELECT amount FROM receipts WHERE card_id = 2 AND material_id = 1").toString());
    }
}
