/*
 * Shows a zoomable image with its type, date and title, taken from intent extras, and lets the
 * user share the image with composed text. onCreate binds the views and reads the extras, and
 * fills the fields and decodes the bitmap only when the module value is 1. The share click
 * listener later reads those same fields to build an ACTION_SEND intent. The up arrow and the back
 * button both close the activity.
 */
package com.jalvara.bhaskar.widgets;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalvara.bhaskar.R;

import java.io.File;

public class ViewImageActivity extends AppCompatActivity {

	private Activity activity;
	private TouchImageView img_view;
	private RelativeLayout layout_imagezoom;
	private RelativeLayout shareText;
	private String date = "";
	private String title = "";
	private String message = "";
	private TextView txt_time, txt_title, txt_previewTitle;
	/**
	 * Chooses which extras are read; only value 1 is handled.
	 */
	private int module;
	/**
	 * File path used both to decode the preview and as the shared stream.
	 */
	private String outputFile = "";
	private String str_headLine = "";
	private String str_shareContent = "";
	private String txt_venName = "";
	private String orderCount = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_imageview);
		// Kept so onBackPressed can call finish on it.
		activity = this;

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		img_view = findViewById(R.id.full_image_prev);
		layout_imagezoom = findViewById(R.id.layout_imagezoom);
		shareText = findViewById(R.id.layout_share);
		txt_time = findViewById(R.id.txt_date);
		txt_title = findViewById(R.id.txt_title);
		txt_previewTitle = findViewById(R.id.previewTitle);

		Bundle extras = getIntent().getExtras();
		// With no extras, nothing is loaded and no share listener is attached, so tapping share
		// does nothing.
		if (extras != null) {
			module = extras.getInt("module");

			// For any other module value the fields stay empty strings and no image is set.
			if(module==1){
				String txt_type = extras.getString("type");
				date = extras.getString("date");
				title=extras.getString("title");
				message=extras.getString("message");
				outputFile =extras.getString("outputFile");
				getSupportActionBar().setTitle(txt_type);
				// For example, type "News" shows "News ,".
				txt_title.setText(txt_type + " ,");
				txt_time.setText(date);
				txt_previewTitle.setText(title);
				// decodeFile returns null when the path cannot be decoded.
				Bitmap bmp = BitmapFactory.decodeFile(outputFile);
				img_view.setImageBitmap(bmp);
			}

			shareText.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Headline and closing text come from string resources only for module 1;
					// otherwise they stay empty.
					if(module==1)
					{
					str_headLine = getString(R.string.share_news_title);
					str_shareContent = getString(R.string.sharenews);
					}
					Intent sharingIntent = new Intent(Intent.ACTION_SEND);
					sharingIntent.setType("text/plain");
					sharingIntent.setType("image/jpeg/png");
					sharingIntent.putExtra(Intent.EXTRA_STREAM,
							Uri.fromFile(new File(outputFile)));
					// Title " Rain " becomes "*Rain*" after trim, placed between the date and the
					// message.
					sharingIntent.putExtra(
							Intent.EXTRA_TEXT,
							str_headLine + "\n" + date + "\n *"
									+ title.trim() + "*" + "\n\n" + message
									+ "\n\n" + str_shareContent);
					startActivity(Intent.createChooser(sharingIntent, "Share via"));
				}
			});

		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Only the home (up) item is handled; other items go to the superclass.
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		activity.finish();
	}

}
