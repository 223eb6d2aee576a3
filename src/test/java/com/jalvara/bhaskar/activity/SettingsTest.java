/*
 * Checks that each settings row opens its own screen, that the FAQ list and terms text are filled,
 * and that the contact screen handles call, email, chat and web. The call is made only once the
 * phone permission is granted. Each test reads the intent a screen starts next.
 */
package com.jalvara.bhaskar.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.jalvara.bhaskar.AppTest;
import com.jalvara.bhaskar.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

public class SettingsTest extends AppTest {

    @Test
    public void settingsOpenTheFaqContactFeedbackAndTerms() {
        ActivitySetting settings = launch(ActivitySetting.class);
        // rows and screens are parallel arrays: the row at index i must open the activity at the
        // same index, so both need the same order and length.
        int[] rows = {R.id.faq_layout, R.id.contactUs_layout, R.id.feedback_layout, R.id.terms_layout};
        Class<?>[] screens = {FAQActivity.class, ActivityContact.class, ActivityFeedBack.class, ActivityTerms.class};
        for (int i = 0; i < rows.length; i++) {
            click(settings, rows[i]);
            assertEquals(screens[i].getName(), nextActivity(settings).getComponent().getClassName());
        }
        assertEquals(11, ((ListView) launch(FAQActivity.class).findViewById(R.id.myList)).getAdapter().getCount());
        // The terms text is read as the first child of the content view's first child, so this
        // check depends on that layout nesting.
        ViewGroup terms = launch(ActivityTerms.class).findViewById(android.R.id.content);
        assertEquals(context().getString(R.string.terms_text),
                ((TextView) ((ViewGroup) terms.getChildAt(0)).getChildAt(0)).getText().toString());
    }

    @Test
    public void contactCallsAfterThePermissionWritesAndOpensTheWebPage() {
        ActivityContact contact = launch(ActivityContact.class);
        click(contact, R.id.layout_call);
        ShadowActivity.PermissionsRequest asked = shadowOf(contact).getLastRequestedPermission();
        assertEquals(Manifest.permission.CALL_PHONE, asked.requestedPermissions[0]);
        // Empty permission and result arrays stand for a request cut off before the user answered,
        // which the screen must treat as a refusal.
        contact.onRequestPermissionsResult(asked.requestCode, new String[0], new int[0]); // an interrupted request
        assertEquals("Permission denied", ShadowToast.getTextOfLatestToast());
        // The permission is granted on the application before the granted result is delivered, so
        // a permission check inside the handler passes too.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        contact.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[] {PackageManager.PERMISSION_GRANTED});
        Intent call = nextActivity(contact);
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("5550100123", call.getData().getSchemeSpecificPart().trim());

        click(contact, R.id.layout_email);
        // The mail intent is read from EXTRA_INTENT of the intent that was started, since the
        // email action is wrapped in a chooser.
        Intent mail = nextActivity(contact).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("support@contact.example", mail.getData().getSchemeSpecificPart());

        click(contact, R.id.layout_whatsApp); // WhatsApp is not installed here
        assertTrue(waitForToast(R.string.str_whatsApp_install));

        click(contact, R.id.layout_web);
        Activity_WebView web = launch(Activity_WebView.class, nextActivity(contact));
        assertEquals(context().getString(R.string.web_link),
                shadowOf((android.webkit.WebView) web.findViewById(R.id.webView1)).getLastLoadedUrl());
    }
}
