/*
 * Lets the user send an edit request for the record passed in through intent extras, either as a
 * text message alone or as a message with a photo. onCreate reads the record's fields from the
 * extras and tenant_id from the "MyPref" preferences, then wires a photo button that opens a
 * camera-or-gallery dialog and two submit buttons that each need a connection and a message of at
 * least 10 characters. A chosen photo's path lands in filepath through onActivityResult, which
 * calls previewMedia to swap the plain submit button for the image submit button. Text requests go
 * out through AQuery, and editInfoCallback finishes the activity when the reply's Success value is
 * "A". Image requests Base64-encode the file on a background thread and then post it with
 * AsyncHttpClient; both paths share the params field and the prgDialog field.
 */
package com.jalvara.bhaskar.editcard.request;

import com.jalvara.bhaskar.library.ConnectionUrl;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Base64;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.jalvara.bhaskar.R;
import com.jalvara.bhaskar.utils.ConnectionDetector;
import com.jalvara.bhaskar.utils.MyApplication;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class SendRequestEditActivity extends AppCompatActivity {

    /**
     * The only type getOutputMediaFile builds a file name for; any other value makes it return
     * null.
     */
    public static final int MEDIA_TYPE_IMAGE = 1;

    // Request code (make sure it's a 16-bit value)
    private static final int MY_REQUEST_CODE = 15;

    /**
     * The two request codes tell onActivityResult whether a result came from the camera launch or
     * the gallery pick.
     */
    private static final int CAMERA_CAPTURE_IMAGE_REQUEST_CODE = 100;
    private static final int MEDIA_REQUEST_CODE = 300;
    private TextView txt_name, text_edit_type;
    private SharedPreferences pref;
    private EditText edit_msg;
    private Button btn_submit, btn_photo, btn_imageSubmit;
    private ProgressDialog prgDialog;
    private Activity activity;
    private ConnectionDetector connectionDetector;
    private AQuery aQuery;
    private Dialog selectMedia;
    private ImageView imgPreview;
    private Uri fileUri;
    private Bitmap bitmap;
    /**
     * editInfoCallback puts a fresh map here for each element of the reply array, so afterwards it
     * holds only the last element's Success value.
     */
    HashMap<String, String> queryValues;

    /**
     * Filled in stages: "filename" is added in onActivityResult when a photo is chosen, the rest
     * in UploadFileToServer.onPostExecute. It is never cleared, so values from an earlier attempt
     * stay in it.
     */
    RequestParams params = new RequestParams();
    /**
     * sucess starts as "" so editInfoCallback can call equals on it even when no reply arrived;
     * message and category_type start null until a submit tap or the extras set them.
     */
    private String tenant_id = "", name = "", u_id = "", message, sucess = "",
            relation_type = "", filepath = "", fileName = "",
            encodedString = "", village_id = "", ration_card_no = "", category_type, editCat = "";
    /**
     * Set to true once a photo is chosen and never reset to false.
     */
    private boolean isImage;
    public static final String TAG = SendRequestEditActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_edit_request);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        activity = this;
        // Restores the camera target Uri after the activity is recreated, because the camera
        // result carries no path and onActivityResult reads it from fileUri.
        if (savedInstanceState != null) {
            fileUri = savedInstanceState.getParcelable("file_uri");
        }
        txt_name = findViewById(R.id.txt_name);
        edit_msg = findViewById(R.id.edit_userInfo);
        btn_submit = findViewById(R.id.btn_signup);
        btn_photo = findViewById(R.id.btn_photo);
        btn_imageSubmit = findViewById(R.id.btn_imageSignup);
        imgPreview = findViewById(R.id.imgPreview);
        text_edit_type = findViewById(R.id.text_edit_type);
        connectionDetector = new ConnectionDetector(this);
        aQuery = new AQuery(this);
        selectMedia = new Dialog(this);
        selectMedia.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // tenant_id becomes null when the preference is missing, and that null is then sent with
        // both kinds of request.
        pref = activity.getSharedPreferences("MyPref", Context.MODE_PRIVATE);
        tenant_id = pref.getString("tenant_id", null);
        Bundle extras = getIntent().getExtras();
        // Without extras, name, u_id, village_id and ration_card_no stay "" and category_type
        // stays null.
        if (extras != null) {
            name = extras.getString("name");
            txt_name.setText(name);
            u_id = extras.getString("u_id");
            village_id = extras.getString("village_id");
            ration_card_no = extras.getString("ration_card_no");
            // The "type" extra serves as the on-screen label, the action bar title and the
            // category value sent to the server.
            category_type = extras.getString("type");
            text_edit_type.setText(category_type);
            getSupportActionBar().setTitle(category_type);
        }

        // This cancelable dialog is what UploadFileToServer shows, unless editUserInfo has already
        // replaced it with a non-cancelable one.
        prgDialog = new ProgressDialog(activity);
        prgDialog.setMessage(getString(R.string.buy_material));
        prgDialog.setIndeterminate(false);
        prgDialog.setCancelable(true);
        btn_photo.setOnClickListener(new OnClickListener() {

            // On API 23 and up, the media dialog opens only if camera permission is already
            // granted; otherwise the permission is requested and the dialog does not open on this
            // tap. The storage permissions are checked afterwards whatever the camera outcome.
            // Below API 23 the dialog opens at once.
            @Override
            public void onClick(View v) {
                // check if the device is running on API 23

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

                    // check for permissions
                    // check for camera permission
                    if (checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {

                        // requesting permission
                        SendRequestEditActivity.this.requestPermissions(new String[]{Manifest.permission.CAMERA}, MY_REQUEST_CODE);
                    } else {

                        takeImage();
                    }

                    // check for write external storage permission
                    if (ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                            || ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {

                        // requesting the permission
                        ActivityCompat.requestPermissions(activity,
                                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                        Manifest.permission.READ_EXTERNAL_STORAGE}, 1);
                    }
                } else {

                    takeImage();
                }

            }
        });

        // Text-only submit, visible until a photo is chosen.
        btn_submit.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Connectivity is checked first; when offline the detector's toast shows and the
                // message is not read.
                if (connectionDetector.isConnectedToInternet()) {
                    MyApplication.getInstance()
                            .trackEvent("Edit UserInfo", "Edit Info", " event Submit EditInfo");
                    message = edit_msg.getText().toString();
                    // Messages shorter than 10 characters are rejected; for example "fix name" has
                    // 8 characters and only shows the incomplete-info toast.
                    if (message.length() >= 10) {
                        new editUserInfo().execute();
                    } else
                        Toast.makeText(activity,
                                getString(R.string.str_incompleteInfo), Toast.LENGTH_SHORT)
                                .show();
                } else
                    connectionDetector.showToast();
            }
        });

        // Image submit, shown by previewMedia once a photo is chosen. It uses the same connection
        // and length checks but uploads through UploadFileToServer, which depends on filepath
        // having been set.
        btn_imageSubmit.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (connectionDetector.isConnectedToInternet()) {
                    MyApplication.getInstance()
                            .trackEvent("Edit UserInfo", "Edit Info", " event Submit EditInfo");
                    message = edit_msg.getText().toString();
                    if (message.length() >= 10) {
                        new UploadFileToServer().execute();
                    } else
                        Toast.makeText(activity,
                                getString(R.string.str_incompleteInfo), Toast.LENGTH_SHORT)
                                .show();
                } else
                    connectionDetector.showToast();
            }
        });
    }

    /**
     * Each call sets the layout and listeners again on the single selectMedia dialog. The camera
     * icon and its label both call captureImage, and the gallery icon and its label both call
     * selectMediaImage.
     */
    public void takeImage() {
        selectMedia.setContentView(R.layout.select_imagemedia);
        ImageView imageCamera = selectMedia
                .findViewById(R.id.imageViewCamera);
        TextView textViewCamera = selectMedia
                .findViewById(R.id.TextViewCamera);
        ImageView imageGallery = selectMedia
                .findViewById(R.id.imageViewGallery);
        TextView textViewGallery = selectMedia
                .findViewById(R.id.textViewGallery);
        imageCamera.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                captureImage();
            }
        });
        textViewCamera.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                captureImage();
            }
        });
        imageGallery.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                selectMediaImage();

            }
        });
        textViewGallery.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                selectMediaImage();
            }
        });
        // onActivityResult dismisses the dialog after a successful pick; on cancel or failure it
        // stays open.
        selectMedia.show();
    }

    /*
         * Capturing Camera Image will launch
		 * camera app requrested image capture
		 */
    private void captureImage() {
        // The output Uri is fixed before launch and passed as EXTRA_OUTPUT, so the camera writes
        // the full image to that file and the result is found through fileUri rather than the
        // returned intent.
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        fileUri = getOutputMediaFileUri(MEDIA_TYPE_IMAGE);
        // A null Uri means the pictures directory could not be created, and the camera is not
        // launched.
        if (fileUri == null) {
            Toast.makeText(this, "Sorry! Failed to capture image", Toast.LENGTH_SHORT).show();
            return;
        }
        intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
        startActivityForResult(intent, CAMERA_CAPTURE_IMAGE_REQUEST_CODE);
    }

    // launching media intent
    private void selectMediaImage() {
        // The picker returns a content Uri, which onActivityResult turns into a file path through
        // the DATA column.
        Intent photoPickerIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(photoPickerIntent, MEDIA_REQUEST_CODE);
    }

    /*
     * Here we store the file url as it will be null
     * after returning from camera app
     */
    public Uri getOutputMediaFileUri(int type) {
        // Only names the file; nothing is created here. The Uri is a file Uri built from that
        // path.
        File mediaFile = getOutputMediaFile(type);
        return mediaFile == null ? null : Uri.fromFile(mediaFile);
    }

    /*
	 * returning image file
	 */
    private static File getOutputMediaFile(int type) {

        // External sdcard location
        File mediaStorageDir = new File(
                Environment
                        .getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                "Android File Upload");

        // Create the storage directory if it does not exist
        if (!mediaStorageDir.exists()) {
            // A failed mkdirs makes captureImage show its failure toast.
            if (!mediaStorageDir.mkdirs()) {
                Log.d(TAG, "Oops! Failed create Android File Upload directory");
                return null;
            }
        }

        // Create a media file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault())
                .format(new Date());
        // The name uses the pattern yyyyMMdd_HHmmss, so two captures within the same second get
        // the same file name.
        File mediaFile;
        if (type == MEDIA_TYPE_IMAGE) {
            mediaFile = new File(mediaStorageDir.getPath() + File.separator
                    + "IMG_" + timeStamp + ".jpg");
        } else {
            // Any type other than MEDIA_TYPE_IMAGE gives no file.
            return null;
        }

        return mediaFile;
    }

    /*
    * Receiving activity result method will be called after closing the camera or gallery
    * */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // if the result is capturing Image
        if (requestCode == CAMERA_CAPTURE_IMAGE_REQUEST_CODE) {
            // The path comes from fileUri, which was set in captureImage or restored from the
            // saved state.
            if (resultCode == RESULT_OK) {
                // successfully captured the image
                // hide submit button and display imagesubmit button
                filepath = fileUri.getPath();
                isImage = true;
                selectMedia.dismiss();
                previewMedia(isImage);
                // The last path segment becomes the file name; for example "/a/b/IMG_1.jpg" splits
                // into "", "a", "b" and "IMG_1.jpg", giving "IMG_1.jpg".
                String[] segments = filepath.split("/");
                fileName = segments[segments.length - 1];
                // Sent with the later upload as the "filename" parameter.
                params.put("filename", fileName);

            } else if (resultCode == RESULT_CANCELED) {
                // user cancelled Image capture
                Toast.makeText(this, "User cancelled image capture", Toast.LENGTH_SHORT).show();
                // A cancel after an earlier photo brings the text-only submit back, while the old
                // preview stays visible.
                btn_submit.setVisibility(View.VISIBLE);
                btn_imageSubmit.setVisibility(View.GONE);

            } else {
                // failed to capture image
                Toast.makeText(this, "Sorry! Failed to capture image", Toast.LENGTH_SHORT).show();
                btn_submit.setVisibility(View.VISIBLE);
                btn_imageSubmit.setVisibility(View.GONE);
            }
        } else if (requestCode == MEDIA_REQUEST_CODE) {
            if (resultCode == RESULT_OK) {
                // when selected from gallery
                Uri imageUri = data.getData();
                // The DATA column holds the file system path of the picked image, which the
                // decoders below need.
                String[] reqcolumn = {MediaStore.Images.Media.DATA};
                Cursor cursor = getContentResolver().query(imageUri,
                        reqcolumn, null, null, null);
                cursor.moveToFirst();
                int columnIndex = cursor.getColumnIndex(reqcolumn[0]);
                // With no path, the dialog stays open and filepath keeps its previous value.
                if (cursor.getString(columnIndex) == null) {
                    cursor.close();
                    Toast.makeText(this, "Sorry! Failed to open gallery", Toast.LENGTH_SHORT).show();
                    return;
                }
                filepath = cursor.getString(columnIndex);
                isImage = true;
                previewMedia(isImage);
                selectMedia.dismiss();
                cursor.close();
                String[] segments = filepath.split("/");
                fileName = segments[segments.length - 1];
                params.put("filename", fileName);

            } else if (resultCode == RESULT_CANCELED) {
                // user cancelled gallery selection
                Toast.makeText(this, "User cancelled selection", Toast.LENGTH_SHORT).show();
            } else {
                // failed to open gallery
                Toast.makeText(this, "Sorry! Failed to open gallery", Toast.LENGTH_SHORT).show();
            }
        }

    }

    // display image
    private void previewMedia(boolean isImage) {
        // check it's image else do nothing
        if (isImage) {
            // Swapping the buttons sends the next submit through UploadFileToServer instead of
            // editUserInfo.
            imgPreview.setVisibility(View.VISIBLE);
            // hiding submit btn and showing imagesubmit btn
            btn_submit.setVisibility(View.GONE);
            btn_imageSubmit.setVisibility(View.VISIBLE);
            // preparing the selected file
            BitmapFactory.Options options = new BitmapFactory.Options();
            // down sampling the selected file
            options.inSampleSize = 3;
            // An inSampleSize above 1 makes the decoder return a smaller bitmap for the preview
            // than the full-size decode used for the upload.
            final Bitmap imgBitmap = BitmapFactory.decodeFile(filepath, options);
            imgPreview.setImageBitmap(imgBitmap);
            System.out.println(filepath);
        }
    }

    // Async Task to make HTTP Request
    class editUserInfo extends AsyncTask<String, String, String> {

        // Show progress dialog before sending http request
        @Override
        protected void onPreExecute() {
            // Replaces the shared prgDialog with a non-cancelable one, which later image uploads
            // in this activity also reuse.
            super.onPreExecute();
            prgDialog = new ProgressDialog(activity);
            prgDialog.setMessage(getString(R.string.buy_material));
            prgDialog.setIndeterminate(false);
            prgDialog.setCancelable(false);
            prgDialog.show();
        }

        @Override
        public String doInBackground(String... args) {

            // Returns null at once after handing the request to AQuery; the reply arrives in
            // editInfoCallback, which dismisses the dialog.
            String url = ConnectionUrl.USER_DETAILS;
            Map<String, Object> parms = new HashMap<String, Object>();
            parms.put("tag", "editUserInfo");
            parms.put("tenant_id", tenant_id);
            parms.put("village_id", village_id);
            parms.put("u_id", u_id);
            parms.put("message", message);
            // Here the category goes under the key "category", while the image upload sends it as
            // "category_type".
            parms.put("category", category_type);
            parms.put("ration_card_no", ration_card_no);
            parms.put("ch_name", name);
            aQuery.ajax(url, parms, JSONObject.class, editInfoCallback);
            return null;
        }

    }

    /**
     * Reads the "tbluserInfo" array and keeps the Success value of its last element; for
     * [{"Success":"B"},{"Success":"A"}] sucess ends as "A" and the activity finishes. With a null
     * reply, sucess keeps its previous value, and parse errors are caught so the dialog is still
     * dismissed and a toast still shows.
     */
    AjaxCallback<JSONObject> editInfoCallback = new AjaxCallback<JSONObject>() {

        @Override
        public void callback(String url, JSONObject json, AjaxStatus status) {
            Log.d(TAG, "Response --->" + json);
            super.callback(url, json, status);
            try {
                if (json != null) {

                    // get json string from response status
                    JSONArray jsonArray = json.getJSONArray("tbluserInfo");

                    for (int k = 0; k < jsonArray.length(); k++) {
                        JSONObject c = (JSONObject) jsonArray.get(k);

                        queryValues = new HashMap<String, String>();

                        queryValues.put("Success", c.get("Success").toString());

                        sucess = c.get("Success").toString();

                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            prgDialog.dismiss();
            // "A" is the only success value. sucess lives as long as the activity, so a later
            // reply without the array is judged by the earlier value.
            if (sucess.equals("A") || sucess == "A") {
                activity.finish();
                Toast.makeText(activity,
                        getString(R.string.sucessfull), Toast.LENGTH_SHORT)
                        .show();
            } else {
                Toast.makeText(activity,
                        getString(R.string.unsucessfull), Toast.LENGTH_SHORT)
                        .show();
            }
        }
    };

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action bar's up arrow closes the activity; any other item goes to the default
        // handling.
        boolean handled = false;
        switch (item.getItemId()) {
            case android.R.id.home:
                activity.finish();
                handled = true;
                break;

            default:
                handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reports a screen view each time the activity comes to the foreground.
        MyApplication.getInstance().trackScreenView("Edit Info Module");
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the camera target so onActivityResult can still find the file if the activity is
        // recreated while the camera is open.
        outState.putParcelable("file_uri", fileUri);
    }

    /*
  * Uploading Image
  * */
    private class UploadFileToServer extends AsyncTask<Void, Integer, String> {

        /**
         * Shows the existing prgDialog, which is cancelable unless editUserInfo has already
         * replaced it.
         */
        @Override
        protected void onPreExecute() {
            // showing progress dialog
            prgDialog.show();
        }

        @Override
        protected String doInBackground(Void... params) {

            // preparing byte array from bitmap
            try {
                BitmapFactory.Options options = new BitmapFactory.Options();
                // A sample size of 1 decodes the photo at full resolution, so very large images
                // can run out of memory, which the catch below handles.
                options.inSampleSize = 1;

                bitmap = BitmapFactory.decodeFile(filepath,
                        options);
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                // PNG is lossless and ignores the quality argument, so the encoded bytes can be
                // much larger than the source JPEG.
                bitmap.compress(Bitmap.CompressFormat.PNG,
                        100, baos);

                byte[] byte_arr = baos.toByteArray();
                // Base64.DEFAULT inserts a line break every 76 characters. The text travels to
                // onPostExecute through the encodedString field, not through the return value.
                encodedString = Base64.encodeToString(byte_arr, Base64.DEFAULT);
            } catch (Exception | OutOfMemoryError e) {
                e.printStackTrace();
                // null marks failure, including a null bitmap from decodeFile that fails on
                // compress, and an OutOfMemoryError.
                return null;
            }
            // "" marks success for onPostExecute.
            return "";
        }

        @Override
        protected void onPostExecute(String result) {
            Log.e(TAG, "Response from server: " + result);
            // On failure nothing is posted; the dialog closes and the activity stays open so the
            // user can retry.
            if (result == null) {
                prgDialog.dismiss();
                Toast.makeText(activity, getString(R.string.unsucessfull), Toast.LENGTH_SHORT).show();
                return;
            }

            // setting request parameters for the upload
            params.put("image", encodedString);
            // These values are added to params next to "filename" set in onActivityResult, and the
            // whole set goes out as one POST.
            params.put("tenant_id", tenant_id);
            params.put("village_id", village_id);
            params.put("u_id", u_id);
            params.put("message", message);
            params.put("category_type", category_type);
            params.put("ration_card_no", ration_card_no);
            params.put("ch_name", name);

            // Runs on the UI thread; the HTTP call itself is made asynchronously by
            // AsyncHttpClient.
            triggerImageUpload();
            super.onPostExecute(result);
        }

        private void triggerImageUpload() {
            // A new client is built for each upload attempt.
            AsyncHttpClient client = new AsyncHttpClient();
            client.post(ConnectionUrl.GET_UPLOADIMAGE,
                    params, new AsyncHttpResponseHandler() {
                        @Override
                        public void onSuccess(String response) {
                            // Any successful response closes the activity, whatever the body says.
                            prgDialog.dismiss();
                            activity.finish();
                            Toast.makeText(activity,
                                    getString(R.string.sucessfull),
                                    Toast.LENGTH_SHORT).show();
                        }

                        // When error occured
                        // Most time you will get error 404 or 500
                        // error code 404 means requested resource not found
                        // and 500 means something wrong happend at server
                        // end.
                        @Override
                        public void onFailure(int statusCode, Throwable error, String content) {
                            prgDialog.dismiss();
                            // 404 and 500 get their own messages; any other status, including
                            // network failures, shows a general message with the status code.
                            if (statusCode == 404) {
                                Toast.makeText(getApplicationContext(),
                                        "Requested resource not found",
                                        Toast.LENGTH_LONG).show();
                            } else if (statusCode == 500) {
                                Toast.makeText(getApplicationContext(),
                                        "Something went wrong at server end",
                                        Toast.LENGTH_LONG).show();
                            } else {
                                Toast.makeText(
                                        getApplicationContext(),
                                        "Error Occured \n Most Common Error: \n1. Device not connected to Internet\n2. Web App is not deployed in App server\n3. App server is not running\n HTTP Status code : "
                                                + statusCode,
                                        Toast.LENGTH_LONG).show();
                            }
                        }
                    });
        }

    }
}
