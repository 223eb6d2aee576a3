/*
 * Follows the shop keeper from the splash screen through the customer type, mobile login, OTP,
 * password setup and password unlock to the main screen, reading and seeding the server's
 * database. Before each test, a tenant with MOBILE valid for a year is ensured and the contacts
 * permission is granted. Helpers find the class an intent starts, relaunch from the splash screen
 * and build an incoming SMS intent so the OTP receiver can be driven directly. Other tests cover
 * refused numbers, server failures, the OTP screen's receiver, a forgotten password, the main menu
 * and the premium key.
 */
package com.jalvara.bhaskar.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.Toolbar;
import android.widget.TextView;

import com.android.internal.telephony.GsmAlphabet;
import com.google.firebase.iid.FirebaseInstanceId;
import com.jalvara.bhaskar.AppTest;
import com.jalvara.bhaskar.R;
import com.jalvara.bhaskar.newsupdate.NewsUpdateActivity;
import com.jalvara.bhaskar.services.FirebaseInstanceIDService;
import com.jalvara.bhaskar.utils.GenricReceiver;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayOutputStream;
import java.time.LocalDate;
import java.util.concurrent.TimeUnit;

/** The start and the shop keeper's sign-in, from the launcher to the main screen. */
public class SignInTest extends AppTest {
    private static final String MOBILE = "9000011111";

    @Before
    public void shop() {
        // The tenant is inserted only when missing, so repeated setup never adds a second tenant
        // with the same number.
        if (server.db().value("SELECT id FROM tenants WHERE mobile = ?", MOBILE) == null) {
            server.db().insert("INSERT INTO tenants(name, mobile, end_date) VALUES ('Sign-in shop', ?, ?)",
                    MOBILE, LocalDate.now().plusYears(1).toString());
        }
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
    }

    /**
     * Turns the intent's component name into a class, so assertions compare classes.
     */
    private static Class<?> started(Intent intent) throws ClassNotFoundException {
        return Class.forName(intent.getComponent().getClassName());
    }

    /**
     * Where the splash screen routes depends on the saved preferences, so this shows what the app
     * remembers.
     */
    private static Intent relaunch() {
        return nextActivity(launch(SplashActivity.class));
    }

    private static LoginActivity login(String mobile) {
        LoginActivity login = launch(LoginActivity.class);
        type(login, R.id.input_mobileNumber, mobile);
        // A second of main looper time after typing lets whatever the screen schedules on input
        // run.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        return login;
    }

    /** The text of the dialog_alert shown last, or "" when the last dialog is another. */
    private static String alertText() {
        // findViewById gives null when the latest dialog lacks this view, and that becomes "".
        TextView text = ShadowDialog.getLatestDialog().findViewById(R.id.textView1);
        return text == null ? "" : text.getText().toString();
    }

    /** An SMS from the gateway as the radio delivers it: a GSM 7-bit SMS-DELIVER PDU. */
    private static Intent sms(String body) throws Exception {
        // The PDU is built from a header, the packed sender, fixed header bytes and the packed
        // body, then put in the pdus extra with format 3gpp so the platform's SMS parser can read
        // it.
        ByteArrayOutputStream pdu = new ByteArrayOutputStream();
        byte[] sender = GsmAlphabet.stringToGsm7BitPacked("VM-KrKING");
        pdu.write(new byte[] {0, 4, (byte) ((sender[0] * 7 + 3) / 4), (byte) 0xD0});
        pdu.write(sender, 1, sender.length - 1);
        pdu.write(new byte[] {0, 0, 0x62, 0x21, 0x71, 0, 0, 0, 0});
        pdu.write(GsmAlphabet.stringToGsm7BitPacked(body));
        Bundle extras = new Bundle();
        extras.putSerializable("pdus", new Object[] {pdu.toByteArray()});
        extras.putString("format", "3gpp");
        return new Intent("android.provider.Telephony.SMS_RECEIVED").putExtras(extras);
    }

    @Test
    public void firstLaunchAsksWhoUsesTheAppAndTheShopKeeperLogsIn() throws Exception {
        // With nothing saved the splash goes to the customer type screen; after the shop is
        // chosen, relaunching goes straight to login.
        assertEquals(CustomerType.class, started(relaunch()));
        CustomerType type = launch(CustomerType.class);
        click(type, R.id.radio_shop);
        assertEquals(LoginActivity.class, started(awaitNextActivity(type)));
        assertEquals(LoginActivity.class, started(relaunch()));
    }

    @Test
    public void loginRefusesShortAndUnknownNumbers() {
        LoginActivity login = launch(LoginActivity.class);
        // Nine digits, one short, set an error on the field.
        type(login, R.id.input_mobileNumber, "900001111");
        click(login, R.id.btn_signup);
        assertEquals(login.getString(R.string.invalid_mobileNumber),
                ((TextView) login.findViewById(R.id.input_mobileNumber)).getError().toString());

        login = login("9000099999");
        // An unknown number shows the not-registered dialog, which has txt_okay, sends no OTP and
        // starts nothing.
        assertTrue(waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.txt_okay) != null));
        assertNull(server.lastOtp("9000099999"));
        assertNull(nextActivity(login));
    }

    @Test
    public void loginSaysWhenTheServerIsUnreachableAndATapRightAfterTypingVerifiesOnce() {
        server.failRequests(true);
        LoginActivity login = login(MOBILE);
        assertTrue(waitForToast(R.string.internet_disable));
        assertNull(ShadowDialog.getLatestDialog().findViewById(R.id.txt_okay)); // not the "not registered" dialog
        server.failRequests(false);
        // SMS rows are counted first so the later check proves that typing the number and tapping
        // right after together send exactly one OTP.
        long sent = (Long) server.db().value("SELECT COUNT(*) FROM sms WHERE mobile = ?", MOBILE);
        type(login, R.id.input_mobileNumber, MOBILE);
        click(login, R.id.btn_signup);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertTrue(awaitNextActivity(login) != null);
        // Once the next screen starts, no dialog may still be showing.
        assertTrue(ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing)); // no loading dialog left behind
        assertEquals(sent + 1, server.db().value("SELECT COUNT(*) FROM sms WHERE mobile = ?", MOBILE));
    }

    @Test
    public void otpScreenLetsGoOfItsSmsReceiverWhenClosed() {
        Robolectric.buildActivity(ActivityVerifyOtp.class).setup().destroy();
        // Destroying the OTP screen must leave no receiver registered for "broadCastName".
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().stream()
                .noneMatch(r -> r.getIntentFilter().hasAction("broadCastName")));
    }

    @Test
    public void shopKeeperSignsInWithOtpAndPasswordThenUnlocksWithThePassword() throws Exception {
        LoginActivity login = login(MOBILE);
        assertEquals(ActivityVerifyOtp.class, started(awaitNextActivity(login)));
        // LoginActivity1 saved as "true" is what makes a relaunch return to the OTP screen.
        assertEquals("true", pref().getString("LoginActivity1", null));
        assertEquals(ActivityVerifyOtp.class, started(relaunch()));

        ActivityVerifyOtp otp = launch(ActivityVerifyOtp.class);
        // Runs the instance ID service with the intent the app started for it, so a token exists
        // for the later server check.
        Robolectric.buildService(FirebaseInstanceIDService.class, startedService(FirebaseInstanceIDService.class)).create().startCommand(0, 1);
        String first = server.lastOtp(MOBILE);
        // Types whichever of 1111 and 2222 differs from the sent OTP, so the code is always wrong
        // and err_msg_password1 must show.
        type(otp, R.id.input_mobileNumber, first.equals("1111") ? "2222" : "1111");
        TextView field = otp.findViewById(R.id.input_mobileNumber);
        assertTrue(waitFor(() -> otp.getString(R.string.err_msg_password1).equals(String.valueOf(field.getError()))));

        // Moving the looper on 60 seconds lets any wait the screen puts on resending pass before
        // the tap.
        ShadowLooper.idleMainLooper(60, TimeUnit.SECONDS);
        long sent = (Long) server.db().value("SELECT COUNT(*) FROM sms WHERE mobile = ?", MOBILE);
        click(otp, R.id.btn_sendAgainotp);
        assertTrue(waitFor(() -> (Long) server.db().value("SELECT COUNT(*) FROM sms WHERE mobile = ?", MOBILE) == sent + 1));
        // The receiver gets an SMS carrying the newest OTP and must verify it and start the
        // password screen.
        new GenricReceiver().onReceive(otp, sms("Your OTP is:" + server.lastOtp(MOBILE)));
        assertEquals(ActivitySetPassword.class, started(awaitNextActivity(otp)));

        ActivitySetPassword password = launch(ActivitySetPassword.class);
        type(password, R.id.input_password, "4321");
        click(password, R.id.btn_signup);
        Intent main = awaitNextActivity(password);
        assertEquals(MainActivity.class, started(main));
        assertEquals("4321", server.db().value("SELECT password FROM tenants WHERE mobile = ?", MOBILE));
        // The server stores 4321 as typed, while the Password preference must hold something other
        // than the plain text.
        assertNotEquals("4321", pref().getString("Password", null));
        MainActivity home = launch(MainActivity.class, main);
        // A signed-in shop without premium sees 2 tabs.
        assertEquals(2, ((TabLayout) home.findViewById(R.id.tabs)).getTabCount());
        String token = FirebaseInstanceId.getInstance().getToken();
        // The main screen sends the token to the server in the background, so the test waits for
        // the tenant row.
        assertTrue(waitFor(() -> token.equals(server.db().value("SELECT token FROM tenants WHERE mobile = ?", MOBILE))));

        assertEquals(ActivityVerifyPassword.class, started(relaunch()));
        // With Password removed, the unlock screen fetches it from the server and stores a value
        // that again is not 4321.
        pref().edit().remove("Password").commit();
        ActivityVerifyPassword unlock = launch(ActivityVerifyPassword.class);
        assertTrue(waitFor(() -> pref().getString("Password", null) != null)); // kept from the server's reply
        assertNotEquals("4321", pref().getString("Password", null));
        // A wrong password sets error_invalid_password; the right one starts the main screen with
        // no button tap.
        type(unlock, R.id.password, "1234");
        assertEquals(unlock.getString(R.string.error_invalid_password),
                String.valueOf(((TextView) unlock.findViewById(R.id.password)).getError()));
        type(unlock, R.id.password, "4321");
        assertEquals(MainActivity.class, started(nextActivity(unlock)));
    }

    @Test
    public void forgottenPasswordSendsANewOtp() throws Exception {
        pref().edit().putString("mobileNumber", MOBILE).commit();
        ActivityVerifyPassword unlock = launch(ActivityVerifyPassword.class);
        server.failRequests(true);
        // The first pass fails, with a toast and no next screen; then requests are allowed, and
        // the second pass sends a new OTP and opens the OTP screen.
        for (int i = 0; i < 2; i++) {
            shadowOf(unlock).clickMenuItem(R.id.action_forgatePassword);
            ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_POSITIVE).performClick();
            if (i == 0) {
                assertTrue(waitForToast(R.string.internet_disable));
                assertNull(nextActivity(unlock));
                server.failRequests(false);
            }
        }
        assertEquals(ActivityVerifyOtp.class, started(awaitNextActivity(unlock)));
        assertTrue(server.lastOtp(MOBILE) != null);
    }

    @Test
    public void mainScreenRegistersTheTokenAndItsMenuOpensEachScreen() throws Exception {
        // Presets the mobile number, tenant_id 1 and a token, so the main screen registers token-1
        // for this tenant at once.
        pref().edit().putString("mobileNumber", MOBILE).putString("tenant_id", "1").putString("Token", "token-1").commit();
        MainActivity main = launch(MainActivity.class);
        assertTrue(waitFor(() -> "token-1".equals(server.db().value("SELECT token FROM tenants WHERE mobile = ?", MOBILE))));
        // items and screens are parallel; each menu item must start the class at the same index.
        int[] items = {R.id.hotlist_hot, R.id.action_report, R.id.action_request, R.id.action_material, R.id.action_ghat,
                R.id.action_distrubute, R.id.action_users, R.id.action_settings};
        Class<?>[] screens = {NewsUpdateActivity.class, ActivityReportNew.class, TabNotification.class, AddMaterial.class,
                GhatActivity.class, MaterialDistribute.class, BlackEntry.class, ActivitySetting.class};
        for (int i = 0; i < items.length; i++) {
            shadowOf(main).clickMenuItem(items[i]);
            assertEquals(screens[i], started(nextActivity(main)));
        }
    }

    @Test
    public void premiumIsRefusedAndOnlyTestCodeShowsItsTabItemsAndExpiryNotice() {
        signIn();
        MainActivity main = launch(MainActivity.class);
        shadowOf(main).clickMenuItem(R.id.action_premium);
        Dialog form = ShadowDialog.getLatestDialog();
        ((TextView) form.findViewById(R.id.secreteKey)).setText("12345");
        form.findViewById(R.id.btn_submit_key).performClick();
        // Key 12345 is refused with alert_not_user, leaving 2 tabs and the material item hidden.
        assertTrue(waitFor(() -> main.getString(R.string.alert_not_user).equals(alertText())));
        assertEquals(2, ((TabLayout) main.findViewById(R.id.tabs)).getTabCount());
        assertTrue(!((Toolbar) main.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_material).isVisible());

        // roll 3 and an end date 10 days ahead give 3 tabs, the material item shown, and an alert
        // whose text includes the 10 days.
        pref().edit().putInt("roll", 3).putString("endDate", LocalDate.now().plusDays(10).toString()).commit();
        MainActivity premium = launch(MainActivity.class);
        assertEquals(3, ((TabLayout) premium.findViewById(R.id.tabs)).getTabCount());
        assertTrue(((Toolbar) premium.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_material).isVisible());
        assertTrue(alertText().contains("10"));
    }
}
