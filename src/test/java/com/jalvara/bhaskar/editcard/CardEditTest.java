/*
 * Tests the edit-menu items that change the card itself, each on the fresh card EditCardTest
 * builds. `open(item)` taps the item in the menu and returns the screen it starts, or the menu
 * when a dialog opens in place. The test then fills the screen or the latest dialog and taps its
 * button. It checks the toast, the server's cards row and, through `assertRequest`, the pending
 * edit request. Tests that call `register()` first also check the local register, and
 * `server.failRequests(true)` makes server calls fail so the dialog can be seen staying open.
 */
package com.jalvara.bhaskar.editcard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Spinner;

import com.jalvara.bhaskar.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Menu items that change the card itself: the bank screen and the dialogs shown on the menu. */
public class CardEditTest extends EditCardTest {

    /** Opens item, types value into field of its dialog and taps button: the dialog. */
    private Dialog change(int item, int field, int button, String value) throws Exception {
        // Items that use this helper show their dialog on the menu, so the latest dialog right
        // after `open` is the one to fill.
        open(item);
        Dialog dialog = ShadowDialog.getLatestDialog();
        type(dialog, field, value);
        click(dialog, button);
        return dialog;
    }

    @Test
    public void bankDetailsAreFilledInAndEachFieldIsChecked() throws Exception {
        // Item 5 starts a separate bank screen, so `open` returns that activity, not the menu.
        Activity screen = open(5);
        EditText account = screen.findViewById(R.id.edit_bankAccount);
        // The fields are filled in later, which is why the test waits for the account number
        // newCard stored.
        assertTrue(waitFor(() -> account.getText().toString().equals("123456789")));
        // "BOB" is refused before anything is sent: the toast names the failing field, "Bank
        // Name", and the screen stays.
        type(screen, R.id.edit_bankName, "BOB");
        click(screen, R.id.btn_submit);
        assertEquals("Bank Name", ShadowToast.getTextOfLatestToast());

        type(screen, R.id.edit_bankName, "Bank of India");
        click(screen, R.id.btn_submit);
        assertTrue(waitForToast(R.string.msg_UpdateBank));
        assertTrue(screen.isFinishing());
        assertEquals("Bank of India", value("SELECT bank_name FROM cards WHERE id = ?", card));
        // The request message joins bank name, branch, account and IFSC with " , ". Apart from the
        // new bank name, these are the values newCard inserted.
        assertRequest(R.string.label_change_bank, "Bank of India , Haveli , 123456789 , BARB0HAVELI");
    }

    @Test
    public void rationCardNumberHereAndInTheLocalRegister() throws Exception {
        // The local register needs a row for the card before the change, or there would be nothing
        // to update.
        register();
        // Appending a digit gives a number that differs from the old one.
        String newNumber = number + "9";
        // The dialog's label still ends with the old number after the tap, because it was filled
        // when the dialog opened.
        assertTrue(text(change(2, R.id.edit_rcNumber, R.id.action_change, newNumber), R.id.text_RcNum).endsWith(number));
        assertTrue(waitForToast(R.string.sucessfull));
        assertEquals(newNumber, value("SELECT ration_card_no FROM cards WHERE id = ?", card));
        // The local register must hold the new number as well as the server.
        assertEquals(newNumber, registered());
        assertRequest(R.string.label_rcNumber_change, newNumber);
    }

    @Test
    public void rationCardNumberNotSavedStaysInTheLocalRegister() throws Exception {
        register();
        // With the server failing, the save is refused; the dialog stays open and the local
        // register keeps the old number.
        server.failRequests(true);
        Dialog dialog = change(2, R.id.edit_rcNumber, R.id.action_change, number + "9");
        assertTrue(waitForToast(R.string.unsucessfull));
        assertTrue(dialog.isShowing());
        assertEquals(number, registered());
    }

    @Test
    public void cardTypeWithNoListToPickFrom() throws Exception {
        // Failures are switched on before opening, so the list of card types never loads and
        // submitting can only show msg_notUpdateCard.
        server.failRequests(true);
        open(3);
        Dialog dialog = ShadowDialog.getLatestDialog();
        click(dialog, R.id.action_submit);
        assertEquals(context().getString(R.string.msg_notUpdateCard), ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
    }

    @Test
    public void cardTypeFromTheServersList() throws Exception {
        open(3);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The label is filled in once the list loads, with the name of the type matching card_type
        // 2 from newCard.
        assertTrue(waitFor(() -> text(dialog, R.id.text_CardType).endsWith("प्राधान्य कुटुंब")));
        ((Spinner) dialog.findViewById(R.id.spinner_cardType)).setSelection(2);
        click(dialog, R.id.action_submit);
        assertTrue(waitForToast(R.string.msg_UpdateCard));
        // The spinner position 2 chosen above is saved as card_type 3.
        assertEquals(3, value("SELECT card_type FROM cards WHERE id = ?", card));
        // The message is the holder's name, a fixed phrase and the chosen type's name.
        assertRequest(R.string.label_cardtype_change, HOLDER + " कार्ड प्रकार बदल करा.  केशरी");
    }

    @Test
    public void gasConnection() throws Exception {
        open(6);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // "No" is checked once the card loads, because newCard sets no gas connection.
        assertTrue(waitFor(() -> ((RadioButton) dialog.findViewById(R.id.radioGasNo)).isChecked()));
        ((RadioButton) dialog.findViewById(R.id.radioGasYes)).setChecked(true);
        type(dialog, R.id.edit_gasDetails, "HP 4521");
        click(dialog, R.id.action_changeGas);
        assertTrue(waitForToast(R.string.msg_UpdateGasInfo));
        // The server keeps the gas flag as the string "1".
        assertEquals("1", value("SELECT gas_connection FROM cards WHERE id = ?", card));
        assertRequest(R.string.label_gas_connection, "HP 4521 गस आहे.");
    }

    @Test
    public void yearlyIncome() throws Exception {
        // Item 9 edits the yearly income through a dialog shown on the menu.
        change(9, R.id.edit_yearIncome, R.id.action_change, "60000");
        assertTrue(waitForToast(R.string.sucessfull));
        assertEquals("60000", value("SELECT income FROM cards WHERE id = ?", card));
        assertRequest(R.string.label_income_change, "60000");
    }

    @Test
    public void referenceNumber() throws Exception {
        change(11, R.id.edit_refNum, R.id.action_change, "REF-77");
        assertTrue(waitForToast(R.string.sucessfull));
        assertEquals("REF-77", value("SELECT ref_no FROM cards WHERE id = ?", card));
        assertRequest(R.string.label_refnum_change, "REF-77");
    }

    @Test
    public void removingTheCardAlsoRemovesItFromTheLocalRegister() throws Exception {
        register();
        // Item 13 shows its dialog in place, so `open` returns the menu, whose closing is checked
        // after the removal.
        Activity menu = open(13);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(text(dialog, R.id.text_removeCard).contains(HOLDER));
        click(dialog, R.id.action_remove);
        assertTrue(waitForToast(R.string.sucessfull));
        assertTrue(menu.isFinishing());
        // Removal deletes the card row and its members on the server, shown here by the son's row.
        assertNull(value("SELECT id FROM cards WHERE id = ?", card));
        assertNull(value("SELECT id FROM members WHERE id = ?", son));
        assertNull(registered());
        assertRequest(R.string.label_remove_rationCard, HOLDER);
    }
}
