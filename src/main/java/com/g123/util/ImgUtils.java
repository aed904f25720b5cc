package com.g123.util;

import android.app.Activity;
import android.widget.ImageView;

import com.g123.activity.helper.ImageLoader;

public class ImgUtils {

	/** Shows the server image at url in imageView; the size name is kept for callers. */
	public void getServerImage(Activity activity, ImageView imageView, String url, String size) {
		new ImageLoader(activity).displayImage(url, imageView);
	}
}
