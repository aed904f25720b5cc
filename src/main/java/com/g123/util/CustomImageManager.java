package com.g123.util;

import android.app.Activity;
import android.widget.ImageView;

import com.g123.activity.helper.ImageLoader;

public class CustomImageManager {
	ImageLoader imageLoader;

	public CustomImageManager(Activity activity) {
		imageLoader = new ImageLoader(activity);
	}

	/** Shows the image from the cache, downloading it first when it is not there. */
	public void checkAndDownLoadImage(String url, ImageView imageView) {
		imageLoader.displayImage(url, imageView);
	}
}
