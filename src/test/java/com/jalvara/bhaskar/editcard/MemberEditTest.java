/*
 * Tests the edit-menu items that change one member of the card. `open(item)` starts a member list,
 * and `pick` taps a row: 0 is the holder and 1 the son. The test types or selects a value in the
 * row's dialog and taps its action button. It then checks the toast, the server's members row and
 * the pending edit request. Gender and relation ask for confirmation in an AlertDialog whose
 * positive button must be tapped. The last test repeats each change with server failures switched
 * on, after a first change that saves.
 */
package com.jalvara.bhaskar.editcard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.jalvara.bhaskar.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Menu items that change one member of the card: pick the member, change the value. */
public class MemberEditTest extends EditCardTest {

    /**
     * Reads the latest toast at once, for toasts shown before any server call. Toasts that follow
     * a reply are awaited with `waitForToast`.
     */
    private static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void aadhaarNumberOfTwelveDigits() throws Exception {
        // Item 1 edits an Aadhaar number, and row 1 is the son, who has one from newCard.
        Dialog dialog = pick(open(1), 1);
        assertEquals("444455556666", text(dialog, R.id.edit_adhar)); // prefilled, though the name is short
        // Eleven digits are refused on the spot with msg_adharcard, before any request.
        type(dialog, R.id.edit_adhar, "12345678901");
        click(dialog, R.id.action_changeAdhar);
        assertEquals(context().getString(R.string.msg_adharcard), toast());

        type(dialog, R.id.edit_adhar, "123456789012");
        click(dialog, R.id.action_changeAdhar);
        assertTrue(waitForToast(R.string.msg_Updateadharcard));
        assertEquals("123456789012", value("SELECT adhar_card_no FROM members WHERE id = ?", son));
        assertRequest(R.string.label_change_adhar, "123456789012");
    }

    @Test
    public void mobileNumberOfTenDigits() throws Exception {
        // Item 4 edits the mobile number in the same edit_adhar field, on row 0, the holder, whose
        // contact newCard set.
        Dialog dialog = pick(open(4), 0);
        assertEquals("9000000011", text(dialog, R.id.edit_adhar));
        // Five digits fail the ten-digit check and show invalid_mobileNumber.
        type(dialog, R.id.edit_adhar, "98765");
        click(dialog, R.id.action_changeAdhar);
        assertEquals(context().getString(R.string.invalid_mobileNumber), toast());

        type(dialog, R.id.edit_adhar, "9123456780");
        click(dialog, R.id.action_changeAdhar);
        assertTrue(waitForToast(R.string.msg_UpdateMobile));
        assertEquals("9123456780", value("SELECT contact FROM members WHERE id = ?", holder));
        assertRequest(R.string.label_change_mobile, "9123456780");
    }

    @Test
    public void age() throws Exception {
        // The son's age goes from newCard's 12 to 13.
        Dialog dialog = pick(open(8), 1);
        type(dialog, R.id.edit_adhar, "13");
        click(dialog, R.id.action_changeAdhar);
        assertTrue(waitForToast(R.string.sucessfull));
        // The server returns the age as a number, so it is compared with the integer 13 rather
        // than a string.
        assertEquals(13, value("SELECT age FROM members WHERE id = ?", son));
        assertRequest(R.string.label_age_change, "13");
    }

    @Test
    public void nameAndAFailedChangeAfterIt() throws Exception {
        // The screen is kept so a second row can be picked after the first change.
        Activity screen = open(12);
        Dialog dialog = pick(screen, 0);
        assertEquals("Ram", text(dialog, R.id.edit_firstName));
        type(dialog, R.id.edit_firstName, "Ramesh");
        click(dialog, R.id.action_change);
        assertTrue(waitForToast(R.string.sucessfull));
        assertEquals("Ramesh", value("SELECT first_name FROM members WHERE id = ?", holder));
        // The message puts two spaces between the first and last name.
        assertRequest(R.string.label_name_change, "Ramesh  Patil");

        dialog = pick(screen, 1); // a name longer than the server keeps: refused
        // This builds a 70-character name of 'O's: 70 '\0' characters, each replaced.
        type(dialog, R.id.edit_firstName, new String(new char[70]).replace('\0', 'O'));
        click(dialog, R.id.action_change);
        assertTrue(waitForToast(R.string.unsucessfull));
        // After the refused change, the son's first name is still the "Om" from newCard.
        assertEquals("Om", value("SELECT first_name FROM members WHERE id = ?", son));
    }

    @Test
    public void genderAfterConfirming() throws Exception {
        Dialog dialog = pick(open(10), 1);
        ((Spinner) dialog.findViewById(R.id.spinner_gender)).setSelection(1);
        // This tap only opens the confirmation; the next line confirms it.
        click(dialog, R.id.action_change);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(waitForToast(R.string.sucessfull));
        // Position 1 is stored as "Female", while the request message carries a different text.
        assertEquals("Female", value("SELECT gender FROM members WHERE id = ?", son));
        assertRequest(R.string.label_gender_change, "स्त्री");
    }

    @Test
    public void relationAfterConfirming() throws Exception {
        Dialog dialog = pick(open(7), 1);
        ((Spinner) dialog.findViewById(R.id.spinner_relation)).setSelection(4);
        click(dialog, R.id.action_change);
        // No toast at all may come before the confirmation, which is how the absence of an Aadhaar
        // message is checked.
        assertEquals(0, ShadowToast.shownToastCount()); // no Aadhaar message for a relation
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(waitForToast(R.string.sucessfull));
        // Spinner position 4 is saved as the relation text shown here.
        assertEquals("मुलगी", value("SELECT relation FROM members WHERE id = ?", son));
        assertRequest(R.string.label_change_relation, "मुलगी");
    }

    @Test
    public void everyMemberListShowsTheCardNumber() throws Exception {
        // These are the six member-list items used in this class; each list's first row must show
        // the card number newCard made.
        for (int item : new int[]{1, 4, 7, 8, 10, 12}) {
            ListView list = open(item).findViewById(R.id.myList);
            assertTrue(waitFor(() -> list.getAdapter() != null));
            View row = list.getAdapter().getView(0, null, list);
            assertEquals(number, ((TextView) row.findViewById(R.id.txt_cardNumber)).getText().toString());
        }
    }

    /** Taps the son's row, sets field (a text or a spinner position) to value, taps button, confirms if asked. */
    private static Dialog change(Activity screen, int field, int button, Object value) {
        // Always picks row 1, the son.
        Dialog dialog = pick(screen, 1);
        if (value instanceof String) type(dialog, field, (String) value);
        else ((Spinner) dialog.findViewById(field)).setSelection((Integer) value);
        click(dialog, button);
        // Only the spinner items ask for confirmation, so the positive button is tapped only when
        // the latest dialog is an AlertDialog.
        if (ShadowDialog.getLatestDialog() instanceof AlertDialog) {
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        }
        return dialog;
    }

    @Test
    public void aChangeWithNoReplyFailsAfterOneThatWasSaved() throws Exception {
        // Each row holds the menu item, the field, the button, the value (a string to type or a
        // spinner position), and the expected toasts on success and on failure.
        Object[][] screens = { // item, field, button, value, toasts on success and failure
                {1, R.id.edit_adhar, R.id.action_changeAdhar, "123456789012", R.string.msg_Updateadharcard, R.string.msg_adharcard},
                {4, R.id.edit_adhar, R.id.action_changeAdhar, "9123456780", R.string.msg_UpdateMobile, R.string.msg_invalidmobile},
                {8, R.id.edit_adhar, R.id.action_changeAdhar, "13", R.string.sucessfull, R.string.unsucessfull},
                {12, R.id.edit_firstName, R.id.action_change, "Omkar", R.string.sucessfull, R.string.unsucessfull},
                {10, R.id.spinner_gender, R.id.action_change, 1, R.string.sucessfull, R.string.unsucessfull},
                {7, R.id.spinner_relation, R.id.action_change, 4, R.string.sucessfull, R.string.unsucessfull}};
        for (Object[] s : screens) {
            Activity screen = open((Integer) s[0]);
            // The first change runs with the server working and must save.
            change(screen, (Integer) s[1], (Integer) s[2], s[3]);
            assertTrue(waitForToast((Integer) s[4]));
            server.failRequests(true);
            // The same change, repeated with failures switched on, must show the failure toast and
            // leave its dialog open.
            Dialog dialog = change(screen, (Integer) s[1], (Integer) s[2], s[3]);
            // The item number in the message shows which row failed.
            assertTrue("item " + s[0], waitForToast((Integer) s[5]));
            assertTrue(dialog.isShowing());
            // Failures are switched off again so the next row's first change can save.
            server.failRequests(false);
        }
    }
}
