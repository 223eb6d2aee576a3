/*
 * Contact screen with four ways to reach support: a phone call, a chat handed to UserFunction, an
 * email chooser and an in-app web page. From Android 6.0 on, a call goes through askForPermission,
 * which dials at once if CALL_PHONE is already held and otherwise asks for it. The platform then
 * delivers the answer to onRequestPermissionsResult, which either dials or shows a denial toast.
 */
package com.jalvara.bhaskar.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.jalvara.bhaskar.R;
import com.jalvara.bhaskar.function.UserFunction;
import com.jalvara.bhaskar.utils.MyApplication;

public class ActivityContact extends AppCompatActivity {
    private Activity activity;
    private RelativeLayout layout_call;
    private RelativeLayout layout_email;
    private RelativeLayout layout_whatsApp;
    private RelativeLayout layout_web;
    /**
     * Request code for the call permission; the result handler does not compare against it.
     */
    static final Integer CALL = 0x2;

    private String name_support = "Ration Bhaskar Support";
    /**
     * Number used by every call path and as the chat target, appended to "tel:" as is.
     */
    private String phone_support = "5550100123 ";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact);
        activity = ActivityContact.this;

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        layout_call = findViewById(R.id.layout_call);
        layout_email = findViewById(R.id.layout_email);
        layout_whatsApp = findViewById(R.id.layout_whatsApp);
        layout_web = findViewById(R.id.layout_web);

        layout_call.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Below API 23, CALL_PHONE is granted at install time, so the call can start
                // straight away. From API 23 on, it must be checked and possibly requested at run
                // time.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                    Intent sCall = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phone_support));
                    startActivity(sCall);
                } else {
                    askForPermission(Manifest.permission.CALL_PHONE, CALL);
                }
            }
        });
        layout_whatsApp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Logs an analytics event through the app-wide MyApplication instance before
                // opening the chat.
                MyApplication.getInstance().trackEvent("Contact Us", "WhatsApp", "Send event View WhatsApp");

                new UserFunction(activity).whatsAppChat(phone_support, name_support);

            }
        });
        layout_email.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendEmail();
            }
        });
        layout_web.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(activity, Activity_WebView.class));
            }
        });

    }

    /**
     * ACTION_SENDTO with a mailto URI limits the chooser to apps that handle email. The recipient,
     * subject and a single-space body are prefilled.
     */
    protected void sendEmail() {
        Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
                "mailto", "support@contact.example", null));
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Regarding Ration Bhaskar");
        emailIntent.putExtra(Intent.EXTRA_TEXT, " ");
        startActivity(Intent.createChooser(emailIntent, "Send email..."));
    }

    /**
     * Dials only when the permission is already held; otherwise the outcome of the request arrives
     * later in onRequestPermissionsResult, not here.
     */
    private void askForPermission(String permission, Integer requestCode) {

        if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {

            // Should we show an explanation?
            if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {

                //This is called if user has denied the permission before
                //In this case I am just asking the permission again
                ActivityCompat.requestPermissions(activity, new String[]{permission}, requestCode);

            } else {

                // Covers both a first request and a user who chose not to be asked again; in the
                // second case the platform answers with a denial and shows no dialog.
                ActivityCompat.requestPermissions(activity, new String[]{permission}, requestCode);
            }
        } else {
            Intent sCall = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phone_support));
            startActivity(sCall);
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first permission is looked at, and against the current grant state rather than
        // grantResults. An empty array, which a cancelled request gives, falls through to the
        // denial toast.
        if (permissions.length > 0 && ActivityCompat.checkSelfPermission(this, permissions[0]) == PackageManager.PERMISSION_GRANTED) {
            Intent callIntent = new Intent(Intent.ACTION_CALL);
            callIntent.setData(Uri.parse("tel:" + phone_support));
            // Re-checks CALL_PHONE itself, so the call starts only when that exact permission is
            // held.
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
                startActivity(callIntent);
            }
        } else {
            Toast.makeText(this, "Permission denied", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Up closes the screen and returns true to consume the item; any other item gets default
     * handling.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean val = false;
        switch (item.getItemId()) {
            case android.R.id.home:
                activity.finish();
                val = true;
                break;

            default:
                val = super.onOptionsItemSelected(item);
                break;
        }

        return val;
    }
}
