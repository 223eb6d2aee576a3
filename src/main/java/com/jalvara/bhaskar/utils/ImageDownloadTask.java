package com.jalvara.bhaskar.utils;

import android.content.Context;

import com.jalvara.bhaskar.function.DownloadBannerImage;

/**
 * Saves a news image into <external storage>/<app_folder>/RB Image/<imgName>, the folder the
 * news list shows saved images from; the download itself is the banner image one.
 */
public class ImageDownloadTask extends DownloadBannerImage {

    public ImageDownloadTask(Context context, int position, String imgName) {
        super(context, imgName);
    }
}
