/*
 * Sends a change request about one member's stored details to a server, with an optional photo
 * attached. The member comes from the launching intent's extras (name, u_id, village_id,
 * ration_card_no) and tenant_id from the "MyPref" preferences. The user picks a category, types a
 * message of at least 10 characters, and may take or pick an image. Without an image, editUserInfo
 * posts the fields through AQuery to USER_DETAILS and editInfoCallback reads a "Success" flag.
 * With an image, UploadFileToServer re-encodes the file as Base64 PNG and posts it with the same
 * fields through AsyncHttpClient to GET_UPLOADIMAGE. The steps share state through fields:
 * onActivityResult sets filepath and the "filename" param, and the click handlers set message and
 * category_type, before either task starts.
 */
package com.jalvara.bhaskar.activity;

import com.jalvara.bhaskar.library.ConnectionUrl;

import android.Manifest;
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
import android.support.v7.widget.AppCompatSpinner;
import android.util.Base64;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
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

public class EditUserInformation extends AppCompatActivity{
	public static final String TAG = "EditUserInformation";
	private SharedPreferences pref;
	private TextView txt_name,txt_relation;
	private EditText edit_msg;
	private Button btn_submit,btn_photo,btn_imageSubmit;
	/**
	 * message and category_type are filled by a submit click handler just before a task starts;
	 * sucess is written by editInfoCallback and compared against "A".
	 */
	private String tenant_id = "",name="",u_id = "",sucess = "",relation_type = "",message,category_type;
	private AppCompatSpinner spinner_edittype,spinner_relation;
	private ConnectionDetector connectionDetector;
	private AQuery aQuery;
	private ProgressDialog prgDialog;
	private String village_id = "",ration_card_no = "";
	/**
	 * Filled in two stages: "filename" when an image is chosen, the remaining fields just before
	 * the image post. Being a field, it keeps earlier entries across attempts on this screen.
	 */
	RequestParams params = new RequestParams();
	/**
	 * Rebuilt for each element of the response array, so only the last element's "Success" remains
	 * in it.
	 */
	HashMap<String, String> queryValues;
	private Dialog selectMedia;
	/**
	 * Kept across recreation through onSaveInstanceState and restored in onCreate.
	 */
	private Uri fileUri; // file url to store image
	private ImageView imgPreview;

	private static final int CAMERA_CAPTURE_IMAGE_REQUEST_CODE = 100;
	private static final int MEDIA_REQUEST_CODE = 300;
	public static final int MEDIA_TYPE_IMAGE = 1;
	/**
	 * Used for the camera permission request; the storage permission request uses code 1.
	 */
	private static final int MY_REQUEST_CODE = 15;

	private boolean isImage;
	/**
	 * filepath is the on-device path read by both previewMedia and the upload task; it stays empty
	 * until a camera or gallery result succeeds.
	 */
	private String filepath = "",fileName = "";
	/**
	 * Written by UploadFileToServer in the background and read back in its onPostExecute.
	 */
	private String encodedString = "";
	private Bitmap bitmap;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Restores the camera target path; without it, a camera result arriving after recreation
		// would find fileUri unset.
		if (savedInstanceState != null) {
			fileUri = savedInstanceState.getParcelable("file_uri");
		}
		
		setContentView(R.layout.activity_edituserinfo);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		
		txt_name = findViewById(R.id.txt_name);
		edit_msg = findViewById(R.id.edit_userInfo);
		btn_submit = findViewById(R.id.btn_signup);
		spinner_edittype = findViewById(R.id.spinner_category);
		spinner_relation = findViewById(R.id.spinner_reation);
		txt_relation = findViewById(R.id.txt_relation);
		btn_photo = findViewById(R.id.btn_photo);
		btn_imageSubmit = findViewById(R.id.btn_imageSignup);
		imgPreview = findViewById(R.id.imgPreview);
		
		connectionDetector = new ConnectionDetector(this);
		aQuery = new AQuery(this);
		
		selectMedia = new Dialog(this);

		selectMedia.requestWindowFeature(Window.FEATURE_NO_TITLE);

		pref = getSharedPreferences("MyPref", Context.MODE_PRIVATE);
		// tenant_id is null when the preference was never stored, and is sent as it is.
		tenant_id = pref.getString("tenant_id", null);
		
		Bundle extras = getIntent().getExtras();
		
		// Without extras, name, u_id, village_id and ration_card_no keep their initial values and
		// are sent that way.
		if (extras != null) {
		
			name = extras.getString("name");
			txt_name.setText(name);
			
			u_id = extras.getString("u_id");
			village_id = extras.getString("village_id");
			ration_card_no = extras.getString("ration_card_no");
			
		}
		
		// Must run after the spinners are found, since it sets their adapters and the hint and
		// relation visibility logic.
		checkSelectedCard();
		
		// This cancelable dialog is the one UploadFileToServer shows; editUserInfo replaces the
		// field with its own non-cancelable dialog.
		prgDialog = new ProgressDialog(this);
		prgDialog.setMessage(getString(R.string.buy_material));
		prgDialog.setIndeterminate(false);
		prgDialog.setCancelable(true);
		
		 btn_photo.setOnClickListener(new View.OnClickListener() {

	            @Override
	            public void onClick(View v) {

	            // When the camera permission is missing, this click only requests it and opens no
	            // dialog. The storage check below runs in either case, so storage permissions may
	            // be requested right after the chooser appears.
	            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
					  				
					if ((checkSelfPermission(Manifest.permission.CAMERA)) != PackageManager.PERMISSION_GRANTED) {
						// If Permission is not granted then request for the permission
						requestPermissions(new String[]{Manifest.permission.CAMERA}, MY_REQUEST_CODE);
					} else {
						// Do your work here when permission is granted.
						takeImage();	
						
					}
					
					if (ContextCompat.checkSelfPermission(EditUserInformation.this,Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED ||
							ContextCompat.checkSelfPermission(EditUserInformation.this,Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED){
						ActivityCompat.requestPermissions(EditUserInformation.this,new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, 1);
					}
				}
					else{
						// runtime permissions are not needed below API 23
						takeImage();
					}
	            }
		 });
		 
		
		// Submit button click listener
		btn_submit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Check for internet connection
				if (!connectionDetector.isConnectedToInternet()) {
					// Internet connection is not present
					// Ask user to connect to Internet
					connectionDetector.showToast();

				} else {
					MyApplication.getInstance().trackEvent("Edit UserInfo", "Edit Info", " event Submit EditInfo");
					
					// Position 4 is the entry for which checkSelectedCard shows the relation
					// spinner. The relation is appended to the category, e.g. category "X" with
					// relation "Y" is sent as "X , Y".
					if (spinner_edittype.getSelectedItemPosition() == 4){
						
						message = edit_msg.getText().toString();
						category_type = spinner_edittype.getSelectedItem().toString();	
						relation_type = spinner_relation.getSelectedItem().toString();
						
						// Messages shorter than 10 characters are rejected. A 9-character message
						// only shows str_incompleteInfo and sends nothing.
						if (message.length() >=10) {
							category_type = category_type+" , "+relation_type;
							new editUserInfo().execute();	
						}else {
							Toast.makeText(EditUserInformation.this,
									getString(R.string.str_incompleteInfo), Toast.LENGTH_SHORT)
									.show();
						}	
						
						
					}else {
					
						message = edit_msg.getText().toString();
						category_type = spinner_edittype.getSelectedItem().toString();	
						if (message.length() >=10) {
							new editUserInfo().execute();	
						}else {
							Toast.makeText(EditUserInformation.this,
									getString(R.string.str_incompleteInfo), Toast.LENGTH_SHORT)
									.show();
						}	
					
				  }
			  }

			}
		});
		
		// Image submit button click listener
		btn_imageSubmit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Check for internet connection
				if (!connectionDetector.isConnectedToInternet()) {
					// Internet connection is not present
					// Ask user to connect to Internet
					connectionDetector.showToast();

				} else {
					MyApplication.getInstance().trackEvent("Edit UserInfo", "Edit Info", " event Submit EditInfo");
					
					// Same validation as the text submit, but it starts the image upload. This
					// button is visible only after previewMedia has shown a chosen image.
					if (spinner_edittype.getSelectedItemPosition() == 4){
						
						message = edit_msg.getText().toString();
						category_type = spinner_edittype.getSelectedItem().toString();	
						relation_type = spinner_relation.getSelectedItem().toString();
						
						if (message.length() >=10) {
							category_type = category_type+" , "+relation_type;
							new UploadFileToServer().execute();

							
						}else {
							Toast.makeText(EditUserInformation.this,
									getString(R.string.str_incompleteInfo), Toast.LENGTH_SHORT)
									.show();
						}	
						
						
					}else {
					
						message = edit_msg.getText().toString();
						category_type = spinner_edittype.getSelectedItem().toString();	
						if (message.length() >=10) {
							new UploadFileToServer().execute();
						}else {
							Toast.makeText(EditUserInformation.this,
									getString(R.string.str_incompleteInfo), Toast.LENGTH_SHORT)
									.show();
						}	
					
				  }
			  }

			}
		});
	
	}

	/**
	 * Rebuilds the chooser's content on every call; setContentView replaces the previous views, so
	 * listeners don't pile up. The icon and the text of each option trigger the same action.
	 */
	public void takeImage(){
		// custom dialog box
		selectMedia.setContentView(R.layout.select_imagemedia);
		ImageView cameraIcon = selectMedia.findViewById(R.id.imageViewCamera);
		TextView cameraText = selectMedia.findViewById(R.id.TextViewCamera);
		ImageView galleryIcon = selectMedia.findViewById(R.id.imageViewGallery);
		TextView galleryText = selectMedia.findViewById(R.id.textViewGallery);
		
		cameraIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// capture picture
				captureImage();
			}

		});
		
		cameraText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// capture picture
				captureImage();

			}

		});
		
		
		galleryIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// pick picture from gallery
				selectMediaImage();
			}

		});
		
		galleryText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// pick picture from gallery
				selectMediaImage();
			}

		});
		
		// The dialog stays open until a successful camera or gallery result dismisses it in
		// onActivityResult.
		selectMedia.show();
	}
	
	 /**
	  * fileUri is set before launching because the camera writes to EXTRA_OUTPUT, and
	  * onActivityResult takes the path from fileUri, not from the returned intent.
	  */
	 private void captureImage() {
	        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
	        fileUri = getOutputMediaFileUri(MEDIA_TYPE_IMAGE);
	        intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
	        // start the image capture Intent
	        startActivityForResult(intent, CAMERA_CAPTURE_IMAGE_REQUEST_CODE);
	    }
	 
	    /**
	     * The gallery returns a content Uri in the result intent; onActivityResult resolves it to
	     * a file path.
	     */
	    private void selectMediaImage() {
	        Intent pickPhoto = new Intent(Intent.ACTION_PICK,
	                MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
	        startActivityForResult(pickPhoto, MEDIA_REQUEST_CODE);
	    }
	 
	    public Uri getOutputMediaFileUri(int type) {
	        return Uri.fromFile(getOutputMediaFile(type));
	    }
	 
	    /**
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
	            // If the directory can't be created, no file is returned.
	            if (!mediaStorageDir.mkdirs()) {
	                Log.d(TAG, "Oops! Failed create "
	                        + "Android File Upload" + " directory");
	                return null;
	            }
	        }
	 
	        // Create a media file name
	        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
	        // The name has one-second resolution, so two captures within the same second map to
	        // the same file.
	        File mediaFile;
	        // Only MEDIA_TYPE_IMAGE (1) is handled; any other type yields null.
	        if (type == MEDIA_TYPE_IMAGE) {
	            mediaFile = new File(mediaStorageDir.getPath() + File.separator
	                    + "IMG_" + timeStamp + ".jpg");
	        } else {
	            return null;
	        }
	 
	        return mediaFile;
	    }
	    
	    @Override
	    protected void onSaveInstanceState(Bundle outState) {
	        super.onSaveInstanceState(outState);
	        // the camera app writes to fileUri, and this screen may be recreated while it runs
	        outState.putParcelable("file_uri", fileUri);
	    }

	    @Override
	    public void onActivityResult(int requestCode, int resultCode, Intent data) {
	        // if the result is capturing Image
	        if (requestCode == CAMERA_CAPTURE_IMAGE_REQUEST_CODE) {
	            if (resultCode == RESULT_OK) {
	                // successfully captured the image
	            	filepath = fileUri.getPath();
	            	isImage = true;
	                selectMedia.dismiss();
					previewMedia(isImage);
					//store filename in the params
					String[] fileNameSegments = filepath.split("/");
	 				// The file name is the last "/" segment of the path, e.g. "/dir/IMG_x.jpg"
	 				// gives "IMG_x.jpg". It travels in params under "filename" with the later
	 				// upload.
	 				fileName = fileNameSegments[fileNameSegments.length - 1];
	 				params.put("filename", fileName);

	            } else if (resultCode == RESULT_CANCELED) {
	                // user cancelled Image capture
	                Toast.makeText(this,
	                        "User cancelled image capture", Toast.LENGTH_SHORT)
	                        .show();
	                // Cancel and failure bring back the text submit and hide the image submit.
	                // Only the camera branch resets the buttons this way.
	                btn_submit.setVisibility(View.VISIBLE);
					btn_imageSubmit.setVisibility(View.GONE);
	            } else {
	                // failed to capture image
	                Toast.makeText(this,
	                        "Sorry! Failed to capture image", Toast.LENGTH_SHORT)
	                        .show();
	                btn_submit.setVisibility(View.VISIBLE);
					btn_imageSubmit.setVisibility(View.GONE);
	            }
	        } else if (requestCode == MEDIA_REQUEST_CODE) {
	            if (resultCode == RESULT_OK) {
            		// Asks the media provider for the DATA column to get a file path. When the
            		// provider has no path, the dialog stays open and nothing changes.
            		Uri selectedImage = data.getData();
            		String[] filePath = { MediaStore.Images.Media.DATA };
            		Cursor c = getContentResolver().query(selectedImage,filePath, null, null, null);
            		c.moveToFirst();
            		int columnIndex = c.getColumnIndex(filePath[0]);
            		filepath = c.getString(columnIndex);
            		if (filepath == null) {
            			c.close();
            			Toast.makeText(this, "Sorry! Failed to open gallery", Toast.LENGTH_SHORT).show();
            			return;
            		}
            		// The preview runs before the cursor is closed; the path was already copied
            		// into filepath.
            		isImage = true;
					previewMedia( isImage);
					selectMedia.dismiss();
					c.close();
					//store filename in the params
					String[] fileNameSegments = filepath.split("/");
	 				fileName = fileNameSegments[fileNameSegments.length - 1];
	 				params.put("filename", fileName);
	            	
	            } else if (resultCode == RESULT_CANCELED) {
	                // user cancelled selection
	                Toast.makeText(this,
	                        "User cancelled selection", Toast.LENGTH_SHORT)
	                        .show();
	            } else {
	                // failed to open gallery
	                Toast.makeText(this,
	                        "Sorry! Failed to open gallery", Toast.LENGTH_SHORT)
	                        .show();
	            }
	        }
	    }
	 
	    /**
	     * Display image from a path to ImageView
	     */
	    private void previewMedia( boolean isImage) {
	        // Checking whether captured media is image
		        if (isImage) {
	            // Swapping the buttons sends every further submit through the image upload path.
	            imgPreview.setVisibility(View.VISIBLE);
	            btn_submit.setVisibility(View.GONE);
				btn_imageSubmit.setVisibility(View.VISIBLE);
				// Decodes a smaller bitmap only for display; the upload decodes the file again at
				// full size.
				BitmapFactory.Options options = new BitmapFactory.Options();
				
	            // down sizing image as it throws OutOfMemory Exception for larger
	            // images
	            options.inSampleSize = 3;
	            Bitmap bitmap = BitmapFactory.decodeFile(filepath, options);
					
	            imgPreview.setImageBitmap(bitmap);
	            
	            System.out.println(filepath);
	 
	        }
	    }
	    
	    /**
	     * Loads the edit_type entries into the category spinner. The selection listener sets the
	     * message hint and shows the relation spinner only at position 4.
	     */
	    private void checkSelectedCard(){
			ArrayAdapter<CharSequence> cardty = ArrayAdapter.createFromResource(this,
					R.array.edit_type, android.R.layout.simple_spinner_item);
			cardty.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			spinner_edittype.setAdapter(cardty);

		    spinner_edittype.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

		        @Override
		            public void onItemSelected(AdapterView<?> arg0, View arg1,
		                    int arg2, long arg3) {
		        	
		        	int pos = spinner_edittype.getSelectedItemPosition();
		        	// Position 5 gets the new-card hint, 4 the add-member hint, and every other
		        	// position the generic hint.
		        	if (pos == 5) {
		        		edit_msg.setHint(getString(R.string.str_newCard));
					}
		        	else if (pos == 4) {
		        		edit_msg.setHint(getString(R.string.hint_editaddmember));
					}
		        	else {
		        		edit_msg.setHint(getString(R.string.hint_editinfo));
					}
		           
		            if (pos == 4) {
		        		spinner_relation.setVisibility(View.VISIBLE);	
		        		txt_relation.setVisibility(View.VISIBLE);	
		        		// The relation adapter is recreated each time position 4 is selected, so
		        		// the relation choice resets to the first entry.
		        		ArrayAdapter<CharSequence> relation = ArrayAdapter.createFromResource(EditUserInformation.this,
		        				R.array.array_relation, android.R.layout.simple_spinner_item);
		        		relation.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		        		spinner_relation.setAdapter(relation);
					}else {
						spinner_relation.setVisibility(View.GONE);	
						txt_relation.setVisibility(View.GONE);	
					}
		        
		              }

		    @Override
		    public void onNothingSelected(AdapterView<?> arg0) {

		    }

		    });
	    }

	    @Override
		public boolean onOptionsItemSelected(MenuItem item) {
			// Up navigation closes the screen and consumes the event; other items go to the
			// superclass.
			boolean ret = true;

			// handle item selection
			switch (item.getItemId()) {

			case android.R.id.home:
				this.finish();
				break;
			default:
				ret = super.onOptionsItemSelected(item);
				break;
			}
			return ret;
		}
	    
	    
	    @Override
	    public void onResume() {
	        super.onResume();
			MyApplication.getInstance().trackScreenView("Edit Info Module");
		}
	    
	    class editUserInfo extends AsyncTask<String, String, String> {
			
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				// Showing progress dialog
				prgDialog = new ProgressDialog(EditUserInformation.this);
				prgDialog.setMessage(getString(R.string.buy_material));
				prgDialog.setIndeterminate(false);
				prgDialog.setCancelable(false);
				prgDialog.show();
			}

			@Override
			public String doInBackground(String... args) {
				
				String url = ConnectionUrl.USER_DETAILS;
				
				Map<String, Object> parms = new HashMap<String, Object>();
				
				parms.put("tag", "editUserInfo");
				parms.put("tenant_id", tenant_id);
				parms.put("village_id", village_id);
				parms.put("u_id", u_id);
				parms.put("message",message);
				parms.put("category", category_type);
				parms.put("ration_card_no", ration_card_no);
				parms.put("ch_name", name);
				
				// The response is handled in editInfoCallback; this task has no onPostExecute, and
				// its null return is unused.
				aQuery.ajax(url, parms, JSONObject.class, editInfoCallback);
				
				return null;

			}

		}
		
		
		/**
		 * Reads the "tbluserInfo" array. Each element's "Success" overwrites sucess, so the last
		 * element decides. A parse error is printed and leaves sucess as it was.
		 */
		AjaxCallback<JSONObject> editInfoCallback = new AjaxCallback<JSONObject>(){
			@Override
			public void callback(String url, JSONObject json, AjaxStatus status){
				Log.d("EditUserInformation","Response --->"+json);
				super.callback(url, json, status);
				if (json != null) {
					
					try {
						JSONArray categories =  json.getJSONArray("tbluserInfo");
				        for (int i = 0; i < categories.length(); i++) {
				            JSONObject cat = (JSONObject) categories.get(i);
				            queryValues = new HashMap<String, String>();
							queryValues.put("Success",
									cat.get("Success").toString());
							sucess = cat.get("Success").toString();
				        }
						
					} catch (Exception e) {
						e.printStackTrace();
					}

					
					
				}
				
				// The dialog is dismissed on every response, including a null one.
				prgDialog.dismiss();
				// "A" counts as success: the screen closes and a success toast shows; any other
				// value shows the failure toast and keeps the screen open.
				if (sucess.equals("A") || sucess == "A") {
					
					finish();
					Toast.makeText(EditUserInformation.this,
							getString(R.string.sucessfull), Toast.LENGTH_SHORT).show();
					
				}else {
					Toast.makeText(EditUserInformation.this,
							getString(R.string.unsucessfull), Toast.LENGTH_SHORT).show();
				}
				
			}
			
		};
		/**
		 * Uploading the file to server
		 * */
		private class UploadFileToServer extends AsyncTask<Void, Integer, String> {
		    @Override
		    protected void onPreExecute() {
		        // Shows the cancelable dialog from onCreate, or the one left by an earlier
		        // editUserInfo run.
		        prgDialog.show();
		    }

		    @Override
		    protected String doInBackground(Void... params) {
				try {
					BitmapFactory.Options options = new BitmapFactory.Options();
		            // A sample size of 1 decodes the full-resolution image. It is then re-encoded
		            // as PNG, whose compression is lossless, so the quality argument has no
		            // effect.
		            options.inSampleSize = 1;
		            bitmap = BitmapFactory.decodeFile(filepath, options);
					ByteArrayOutputStream baos = new ByteArrayOutputStream();
					bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);

					byte[] byte_arr = baos.toByteArray();
					// DEFAULT flags make Base64 insert line breaks into the encoded text.
					encodedString = Base64.encodeToString(byte_arr, Base64.DEFAULT);
					
				} catch (Exception | OutOfMemoryError e) {
					e.printStackTrace();
					return null;
				}
				// An empty string marks success; null from the catch marks failure for
				// onPostExecute.
				return "";
	    	}

		    @Override
		    protected void onPostExecute(String result) {
		        Log.e(TAG, "Response from server: " + result);
		        if (result == null) {
		        	prgDialog.dismiss();
		        	Toast.makeText(EditUserInformation.this,
		        			getString(R.string.unsucessfull), Toast.LENGTH_SHORT).show();
		        	return;
		        }
		        
		        // These fields join the "filename" set in onActivityResult. The category goes
		        // under "category_type" here, while the text path uses "category".
		        params.put("image", encodedString);
		        params.put("tenant_id", tenant_id);
		        params.put("village_id", village_id);
		        params.put("u_id", u_id);
		        params.put("message",message);
		        params.put("category_type", category_type);
		        params.put("ration_card_no", ration_card_no);
		        params.put("ch_name", name);
		        
		        triggerImageUpload();
		        super.onPostExecute(result);
		    }

			private void triggerImageUpload() {
		        
				AsyncHttpClient client = new AsyncHttpClient();
		        String url = ConnectionUrl.GET_UPLOADIMAGE;
		        
		        // Both outcomes dismiss the dialog; only success closes the screen.
		        client.post(url, params, new AsyncHttpResponseHandler() {
		      
		            @Override
		            public void onSuccess(String response) {
		            	prgDialog.dismiss();
		            	finish();
						
		                Toast.makeText(EditUserInformation.this,
		                		getString(R.string.sucessfull), Toast.LENGTH_SHORT).show();
		            
		            }

		            @SuppressWarnings("deprecation")
		            @Override
		            public void onFailure(int statusCode, Throwable error,
		                String content) {

		            	 prgDialog.dismiss();
		                // 404 and 500 get specific messages; any other status shows a generic list
		                // of causes with the code appended.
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
		                                    + statusCode, Toast.LENGTH_LONG)
		                            .show();
		                }
		            }
		        }); 
		    }

		}
		
}
