/*
 * Tests menu items 14 to 17, which open a screen for a written request to the office. It also
 * tests the photo path of the card-holder change (item 16) and of EditUserInformation.
 * `photoRequest` grants the photo permissions and taps the photo button, which shows a choice of
 * camera or gallery. A gallery pick is answered through the content resolver with a cursor that
 * returns a chosen file path, or null. A camera shot returns its result after the activity is
 * recreated, with Media answering the MediaStore authority's call.
 */
package com.jalvara.bhaskar.editcard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;

import com.jalvara.bhaskar.R;
import com.jalvara.bhaskar.activity.EditUserInformation;
import com.jalvara.bhaskar.editcard.request.SendRequestEditActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.BaseCursor;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

/** The last four menu items: a written request to the office, with or without a photo. */
public class RequestEditTest extends EditCardTest {
    /**
     * Holds the label of each item, indexed by item - 14, so items 14 to 17 map to 0 to 3.
     */
    private static final int[] LABELS = {R.string.label_add_name, R.string.label_remove_name,
            R.string.label_change_cardHolder, R.string.label_remove_ass_newCard};

    @Test
    public void writtenRequestOfTenCharactersOrMore() throws Exception {
        for (int item = 14; item <= 17; item++) {
            Activity screen = open(item);
            assertEquals(context().getString(LABELS[item - 14]),
                    ((TextView) screen.findViewById(R.id.text_edit_type)).getText().toString());
            // "too short" is nine characters, one under the ten a request needs, so it is refused
            // with str_incompleteInfo.
            type(screen, R.id.edit_userInfo, "too short");
            click(screen, R.id.btn_signup);
            assertTrue(waitForToast(R.string.str_incompleteInfo));
            // A distinct message for each item lets `assertRequest` match the request just sent.
            type(screen, R.id.edit_userInfo, "Request number " + item);
            click(screen, R.id.btn_signup);
            assertTrue(waitForToast(R.string.sucessfull));
            // A saved request closes the screen.
            assertTrue(screen.isFinishing());
            assertRequest(LABELS[item - 14], "Request number " + item);
        }
    }

    /** Grants the photo permissions, opens the card holder change with its photo choice shown: the screen. */
    private static Activity photoRequest(Activity screen) {
        // The permissions are granted first so that tapping the photo button goes straight to the
        // choice dialog.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        click(screen, R.id.btn_photo);
        return screen;
    }

    /** Picks the gallery item whose file the gallery app gives as path (null: none) on screen. */
    private static void pickFromGallery(Activity screen, String path) {
        // The uri only has to match the one the cursor is registered for below.
        Uri picked = Uri.parse("content://com.example.gallery/images/1"); // as a gallery app answers
        // The cursor claims a first row and gives column index 0 for any column. Reading it
        // returns path, so the app's lookup of the picked file's path yields path or null.
        shadowOf(context().getContentResolver()).setCursor(picked, new BaseCursor() {
            @Override public boolean moveToFirst() { return true; }
            @Override public int getColumnIndex(String column) { return 0; }
            @Override public String getString(int column) { return path; }
            @Override public void close() {}
        });
        // Tapping the gallery option must start an ACTION_PICK, whose result is then delivered
        // with the picked uri.
        click(ShadowDialog.getLatestDialog(), R.id.textViewGallery);
        Intent pick = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
    }

    @Test
    public void requestWithAPhotoFromTheGallery() throws Exception {
        // A real 8×8 PNG is written so the app can decode and upload it.
        File photo = File.createTempFile("IMG_1", ".png");
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", photo);
        Activity screen = photoRequest(open(16));
        pickFromGallery(screen, photo.getPath());
        // Once a photo is chosen, the plain submit button is hidden and btn_imageSignup sends the
        // request.
        assertEquals(View.GONE, screen.findViewById(R.id.btn_signup).getVisibility());

        type(screen, R.id.edit_userInfo, "New holder: Sita Patil, photo of the certificate");
        click(screen, R.id.btn_imageSignup);
        assertTrue(waitForToast(R.string.sucessfull));
        assertTrue(screen.isFinishing());
        assertRequest(R.string.label_change_cardHolder, "New holder: Sita Patil, photo of the certificate");
        // The stored image name ends with "_" and the temp file's name, and the upload must be a
        // non-empty file in the server's uploads folder.
        String image = (String) value("SELECT image FROM edit_requests WHERE u_id = ?", card);
        assertTrue(image.endsWith("_" + photo.getName()));
        assertTrue(server.db().dir().resolve("uploads").resolve(image).toFile().length() > 0);
    }

    @Test
    public void galleryItemWithNoFile() throws Exception {
        Activity screen = photoRequest(open(16));
        // A null path makes the lookup find no file.
        pickFromGallery(screen, null); // an item the gallery app keeps online
        assertEquals("Sorry! Failed to open gallery", ShadowToast.getTextOfLatestToast());
        // Without a photo, the plain submit button stays visible.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.btn_signup).getVisibility());
    }

    @Test
    public void cameraPhotoWhenTheScreenIsRebuiltMeanwhile() throws Exception {
        // The provider answers the media-store call the app makes for the camera's file.
        Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
        // The activity is built through a controller so it can be recreated. It gets the intent
        // that `open(16)` produced.
        ActivityController<SendRequestEditActivity> screen = Robolectric.buildActivity(SendRequestEditActivity.class,
                open(16).getIntent()).setup();
        photoRequest(screen.get());
        click(ShadowDialog.getLatestDialog(), R.id.TextViewCamera);
        // The camera option must start ACTION_IMAGE_CAPTURE.
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shadowOf(screen.get()).getNextStartedActivity().getAction());
        screen.recreate(); // e.g. the system took back its memory while the camera app was open
        // The result, with request code 100 and no data, goes to the new instance. The image
        // button showing means that instance still knows where the photo was to be written.
        screen.get().onActivityResult(100, Activity.RESULT_OK, null);
        assertEquals(View.VISIBLE, screen.get().findViewById(R.id.btn_imageSignup).getVisibility());
    }

    /** The media store's file scan, which Android runs on a camera's file:// output, naming its content uri. */
    public static class Media extends ContentProvider {
        /**
         * Answers every call with a bundle whose EXTRA_STREAM is a fixed media uri, whatever the
         * method.
         */
        @Override public Bundle call(String method, String arg, Bundle extras) {
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media/external/images/media/1"));
            return out;
        }

        /**
         * The other provider methods return nothing or 0.
         */
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] p, String s, String[] a, String o) { return null; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues v) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    @Test
    public void infoScreenKeepsTheCameraPhotoAcrossARecreationAndRefusesPhotosItCannotRead() {
        // This carries the same extras the edit menu gets, except card_type.
        Intent intent = new Intent(context(), EditUserInformation.class).putExtra("name", HOLDER)
                .putExtra("u_id", "" + card).putExtra("village_id", "" + village).putExtra("ration_card_no", number);
        ActivityController<EditUserInformation> controller =
                Robolectric.buildActivity(EditUserInformation.class, intent).setup();
        Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
        // Without this, an empty file would still decode to a bitmap.
        ShadowBitmapFactory.setAllowInvalidImageData(false); // as on a device, a file with no image gives no bitmap
        photoRequest(controller.get());
        click(ShadowDialog.getLatestDialog(), R.id.TextViewCamera);
        EditUserInformation screen = controller.recreate().get();
        // The camera wrote no photo, so the result points at an empty file.
        screen.onActivityResult(100, Activity.RESULT_OK, null); // the camera app wrote no photo
        type(screen, R.id.edit_userInfo, "Photo of the new member's certificate");
        click(screen, R.id.btn_imageSignup);
        // Sending with the unreadable photo must fail and leave the screen open.
        assertTrue(waitForToast(R.string.unsucessfull));
        assertFalse(screen.isFinishing());

        // `photoRequest` returns the screen, so the gallery path is tried next with no file path.
        pickFromGallery(photoRequest(screen), null); // a photo without a file path
        assertEquals("Sorry! Failed to open gallery", ShadowToast.getTextOfLatestToast());
    }
}
