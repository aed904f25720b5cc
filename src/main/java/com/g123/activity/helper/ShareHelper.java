/*
 * Saves a screen's share text, URL and image into CommonHelper's static fields, where the share
 * menu later reads them. The longer constructor passes its arguments through to the shorter one.
 */
package com.g123.activity.helper;

import android.app.Activity;
import android.view.View;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

/** Records the screen's share content, which the share menu's Facebook row posts. */
public class ShareHelper {

	public ShareHelper(Activity activity, String shareText, String shareUrl, String shareImage, View app, View menu,
			SlidingMenu slidingMenu) {
		this(activity, shareText, shareUrl, shareImage, slidingMenu);
	}

	public ShareHelper(Activity activity, String shareText, String shareUrl, String shareImage, SlidingMenu slidingMenu) {
		// The fields are static and shared across the app, so whichever ShareHelper was built last
		// decides what gets shared.
		CommonHelper.shareText = shareText;
		CommonHelper.shareUrl = shareUrl;
		CommonHelper.shareImage = shareImage;
	}
}
