package com.jalvara.bhaskar.editcard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.jalvara.bhaskar.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.BaseCursor;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

/** The last four menu items: a written request to the office, with or without a photo. */
public class RequestEditTest extends EditCardTest {
    private static final int[] LABELS = {R.string.label_add_name, R.string.label_remove_name,
            R.string.label_change_cardHolder, R.string.label_remove_ass_newCard};

    @Test
    public void writtenRequestOfTenCharactersOrMore() throws Exception {
        for (int item = 14; item <= 17; item++) {
            Activity screen = open(item);
            assertEquals(context().getString(LABELS[item - 14]),
                    ((TextView) screen.findViewById(R.id.text_edit_type)).getText().toString());
            type(screen, R.id.edit_userInfo, "too short");
            click(screen, R.id.btn_signup);
            assertTrue(waitForToast(R.string.str_incompleteInfo));
            type(screen, R.id.edit_userInfo, "Request number " + item);
            click(screen, R.id.btn_signup);
            assertTrue(waitForToast(R.string.sucessfull));
            assertTrue(screen.isFinishing());
            assertRequest(LABELS[item - 14], "Request number " + item);
        }
    }

    @Test
    public void requestWithAPhotoFromTheGallery() throws Exception {
        File photo = File.createTempFile("IMG_1", ".png");
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", photo);
        Uri picked = Uri.parse("content://com.example.gallery/images/1"); // as a gallery app answers
        shadowOf(context().getContentResolver()).setCursor(picked, new BaseCursor() {
            @Override public boolean moveToFirst() { return true; }
            @Override public int getColumnIndex(String column) { return 0; }
            @Override public String getString(int column) { return photo.getPath(); }
            @Override public void close() {}
        });
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Activity screen = open(16);
        click(screen, R.id.btn_photo);
        click(ShadowDialog.getLatestDialog(), R.id.textViewGallery);
        Intent pick = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
        assertEquals(View.GONE, screen.findViewById(R.id.btn_signup).getVisibility());

        type(screen, R.id.edit_userInfo, "New holder: Sita Patil, photo of the certificate");
        click(screen, R.id.btn_imageSignup);
        assertTrue(waitForToast(R.string.sucessfull));
        assertTrue(screen.isFinishing());
        assertRequest(R.string.label_change_cardHolder, "New holder: Sita Patil, photo of the certificate");
        String image = (String) value("SELECT image FROM edit_requests WHERE u_id = ?", card);
        assertTrue(image.endsWith("_" + photo.getName()));
        assertTrue(server.db().dir().resolve("uploads").resolve(image).toFile().length() > 0);
    }
}
