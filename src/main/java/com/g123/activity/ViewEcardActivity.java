/*
 * Shows an e-card inside BaseActivity's middle area: it hides the top-left bar, blocks sliding of
 * the menu, and loads the "cardUrl_ViewCardScreen" extra in a WebView while a progress dialog
 * waits for the page to finish. A banner ad is requested for every user but hidden for 3- or
 * 12-month purchasers and when loading fails. Tapping the logo finishes every activity in
 * CommonHelper's shared stack and opens the tab screen.
 */
package com.g123.activity;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import com.flurry.android.FlurryAgent;
import com.g123.activity.helper.CommonHelper;
import com.g123.birthdaycard.R;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

public class ViewEcardActivity extends BaseActivity implements
		View.OnClickListener {

	RelativeLayout rlviewcard;
	AdView mAdView;
	Dialog customDialogProgress;

	@Override
	public void initialize() {
		CommonHelper.LAST_CATEGORY=-1;
		rlviewcard = (RelativeLayout) inflater.inflate(
				R.layout.activity_viewcard, null);
		llbasemiddle.addView(rlviewcard);
		// disable sliding the menu by touch
		slidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);

		rltopl.setVisibility(View.GONE);
		img_logo.setOnClickListener(this);
		customDialogProgress = new Dialog(ViewEcardActivity.this,
				R.style.DialogTheme);
		customDialogProgress.requestWindowFeature(Window.FEATURE_NO_TITLE);
		customDialogProgress
				.setContentView(R.layout.layout_custom_dialog_progress);
		customDialogProgress.setCancelable(true);
		customDialogProgress.show();

		Intent intent = getIntent();
		String cardUrl = intent.getStringExtra("cardUrl_ViewCardScreen");

		WebView webview_viewcard = (WebView) rlviewcard
				.findViewById(R.id.WebView_ViewCardScreen);

		webview_viewcard.setWebViewClient(new WebViewClient() {
			// onPageFinished can fire more than once, for example after redirects; the isShowing
			// check stops later calls from dismissing the dialog again.
			@Override
			public void onPageFinished(WebView view, String url) {
				if (customDialogProgress.isShowing()
						&& customDialogProgress != null) {
					customDialogProgress.dismiss();
				}
			}
		});

		webview_viewcard.getSettings().setJavaScriptEnabled(true);

		webview_viewcard.loadUrl(cardUrl);

		// The completion listener does nothing, and the ad request below is built and sent at once
		// without waiting for it.
		MobileAds.initialize(this, new OnInitializationCompleteListener() {
			@Override
			public void onInitializationComplete(InitializationStatus initializationStatus) {

			}
		});
		mAdView = (AdView) findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder()
				.build();
		mAdView.loadAd(adRequest);
		// Purchase status is checked after loadAd, so the request is still made when the banner
		// ends up hidden.
		if (CommonHelper.return3MonthsPurchaseStatus(this) || CommonHelper.return12MonthsPurchaseStatus(this))
			mAdView.setVisibility(View.GONE);
		else
			mAdView.setVisibility(View.VISIBLE);
		mAdView.setAdListener(new AdListener() {

			@Override
			public void onAdClosed() {
				// Code to be executed when the ad is closed.
				super.onAdClosed();
			}

			@Override
			public void onAdFailedToLoad(LoadAdError loadAdError) {
				// Code to be executed when an ad request fails.
				super.onAdFailedToLoad(loadAdError);
				// GONE rather than INVISIBLE, so the failed banner takes no space in the layout.
				mAdView.setVisibility(View.GONE);
			}

			@Override
			public void onAdOpened() {
				// Code to be executed when an ad opens an overlay that covers
				// the
				// screen.
				super.onAdOpened();
			}

			@Override
			public void onAdLoaded() {
				// Code to be executed when an ad finishes loading.
				super.onAdLoaded();
			}

			@Override
			public void onAdClicked() {
				// Code to be executed when the user clicks an ad.
				super.onAdClicked();
			}

			@Override
			public void onAdImpression() {
				super.onAdImpression();
			}

		});
	}

	@Override
	public void onClick(View v) {
		if (v == img_logo) {

			// Acts as a guard against repeated taps: it is cleared before any work, taps are
			// ignored while it is false, and maintainClickableStateForImagelogoclick is called at
			// the end.
			if (CommonHelper.imglogoClick) {
				CommonHelper.imglogoClick = false;

				CommonHelper commonHelper = CommonHelper.getInstance();
				int size = commonHelper.getActivityStack().size();

				if (size > 0) {
					// size is read once, and each pass finishes and removes the current last
					// entry, so the stack empties from newest to oldest; with three entries,
					// indexes 2, 1 and 0 are used.
					for (int i = 0; i < size; i++) {

						commonHelper.getActivityStack().get(commonHelper.getActivityStack().size() - 1).finish();
						commonHelper.getActivityStack()
								.remove(commonHelper.getActivityStack().size() - 1);

					}
				}
				// Started by an action string rather than a class, so it resolves only through a
				// matching intent filter.
				Intent intnt = new Intent(
						"com.app.greetings123.activity.GreetingsTabActivity");
				startActivity(intnt);
				finish();
				Runtime.getRuntime().gc();

				CommonHelper.maintainClickableStateForImagelogoclick();
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		FlurryAgent.logEvent("View Ecard");

	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}
}
