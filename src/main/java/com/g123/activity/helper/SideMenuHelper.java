/*
 * Wires an activity's side menu. It looks up each menu row and its label by resource id, gives
 * every label one font loaded from the app assets, and turns taps on rows into integer position
 * codes for a HandleClickEventsForMenu callback. All setup runs from the constructor, so the
 * activity's layout holding these ids must already be set when the helper is created. Two
 * CommonHelper subscription checks style the purchase row. When either check is true, the row gets
 * an active-member look and no click listener, so its code is never sent.
 */
package com.g123.activity.helper;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.g123.birthdaycard.R;

/**
 * One instance is the click listener for every menu row, and onClick tells the rows apart by
 * object identity.
 */
public class SideMenuHelper implements View.OnClickListener {
	/**
	 * Source of every findViewById lookup and of the assets that the fonts are loaded from.
	 */
	Activity activity;
	/**
	 * Receives the position code of each tapped row, called from onClick on the UI thread.
	 */
	HandleClickEventsForMenu handleClickEventsForMenu;
	/**
	 * Clickable menu rows, held so that onClick can match the tapped view by reference.
	 * inapp_purchase gets a listener only when no subscription is active.
	 */
	LinearLayout layout_most_popular_card, layout_most_Viewed_card, layout_highest_rated_card, layour_Latest_card,
			layour_Home, layour_settings, layout_rate, layout_invite, layour_faq, layout_report, layout_terms,
			layout_about_us, layout_privacy, layout_copyRight, layour_event_calendar, inapp_purchase;

	/**
	 * Labels inside the rows. Each gets the asset font, and txt_inapp_purchase also gets its text,
	 * colour and style from the purchase state.
	 */
	TextView txt_most_popular, txt_most_viewed, txt_high_rate, txt_latest_card, txt_home, txt_settings, txt_rate,
			txt_invite, txt_faq, txt_report, txt_privacy, txt_terms, txt_copyRight, txt_about, txt_event_calendar,
			txt_inapp_purchase;

	/**
	 * Icon beside the purchase row, switched between two drawables by the purchase state.
	 */
	ImageView ProImage;

	/**
	 * Both fields are stored before the lookups run, because initilizeHomeWidgets reads activity
	 * and every later click reads handleClickEventsForMenu.
	 */
	public SideMenuHelper(HandleClickEventsForMenu handleClickEventsForMenu, Activity activity) {
		this.handleClickEventsForMenu = handleClickEventsForMenu;
		this.activity = activity;
		initilizeHomeWidgets();

	}

	/**
	 * Declares a callback with the same getPostion(int) shape. The click routing below goes
	 * through the HandleClickEventsForMenu field, not through this type.
	 */
	public interface handleClickForMenu {
		public void getPostion(int pos);
	}

	/**
	 * Resolves views, applies fonts, registers listeners and styles the purchase row, in that
	 * order. findViewById returns null for an id missing from the current content view, and the
	 * first call on that view then throws NullPointerException, so every id used here must exist
	 * in the layout.
	 */
	private void initilizeHomeWidgets() {
		layout_most_popular_card = (LinearLayout) activity.findViewById(R.id.layout_most_popular_card);
		layout_most_Viewed_card = (LinearLayout) activity.findViewById(R.id.layout_most_Viewed_card);
		layout_highest_rated_card = (LinearLayout) activity.findViewById(R.id.layout_highest_rated_card);
		layour_Latest_card = (LinearLayout) activity.findViewById(R.id.layour_Latest_card);
		layour_event_calendar = (LinearLayout) activity.findViewById(R.id.layour_event_calendar);
		layour_Home = (LinearLayout) activity.findViewById(R.id.layour_Home);
		layour_settings = (LinearLayout) activity.findViewById(R.id.layour_settings);
		layout_privacy = (LinearLayout) activity.findViewById(R.id.layout_privacy);
		layout_terms = (LinearLayout) activity.findViewById(R.id.layou_terms_n_Policy);
		layout_copyRight = (LinearLayout) activity.findViewById(R.id.layout_copyright);
		layout_about_us = (LinearLayout) activity.findViewById(R.id.layout_about_us);
		txt_privacy = (TextView) activity.findViewById(R.id.txt_privacy);
		txt_terms = (TextView) activity.findViewById(R.id.txt_terms);
		txt_copyRight = (TextView) activity.findViewById(R.id.txt_copyright);
		txt_about = (TextView) activity.findViewById(R.id.txt_about_us);

		layout_rate = (LinearLayout) activity.findViewById(R.id.layout_rate);
		layout_invite = (LinearLayout) activity.findViewById(R.id.layout_invite);
		layour_faq = (LinearLayout) activity.findViewById(R.id.layout_faq);
		layout_report = (LinearLayout) activity.findViewById(R.id.layout_report);
		inapp_purchase = (LinearLayout) activity.findViewById(R.id.inapp_purchase);

		txt_most_popular = (TextView) activity.findViewById(R.id.txt_most_popular);
		txt_most_viewed = (TextView) activity.findViewById(R.id.txt_most_viewed);
		txt_high_rate = (TextView) activity.findViewById(R.id.txt_high_rate);
		txt_latest_card = (TextView) activity.findViewById(R.id.txt_latest_card);
		txt_event_calendar = (TextView) activity.findViewById(R.id.txt_event_calendar);
		txt_home = (TextView) activity.findViewById(R.id.txt_home);
		txt_settings = (TextView) activity.findViewById(R.id.txt_settings);
		txt_rate = (TextView) activity.findViewById(R.id.txt_rate);
		txt_invite = (TextView) activity.findViewById(R.id.txt_invite);
		txt_faq = (TextView) activity.findViewById(R.id.txt_faq);

		txt_report = (TextView) activity.findViewById(R.id.txt_report);
		txt_inapp_purchase = (TextView) activity.findViewById(R.id.txt_inapp_purchase);

		// Each call loads the font asset again and gives each label its own Typeface. All sixteen
		// labels use the same file.
		txt_most_popular.setTypeface(Typeface.createFromAsset(activity.getAssets(), "Candara.ttf"));
		txt_most_viewed.setTypeface(Typeface.createFromAsset(activity.getAssets(), "Candara.ttf"));
		txt_high_rate.setTypeface(Typeface.createFromAsset(activity.getAssets(), "Candara.ttf"));
		txt_latest_card.setTypeface(Typeface.createFromAsset(activity.getAssets(), "Candara.ttf"));
		txt_event_calendar.setTypeface(Typeface.createFromAsset(activity.getAssets(), "Candara.ttf"));
		txt_home.setTypeface(Typeface.createFromAsset(activity.getAssets(), "Candara.ttf"));
		txt_settings.setTypeface(Typeface.createFromAsset(activity.getAssets(), "Candara.ttf"));
		txt_rate.setTypeface(Typeface.createFromAsset(activity.getAssets(), "Candara.ttf"));
		txt_invite.setTypeface(Typeface.createFromAsset(activity.getAssets(), "Candara.ttf"));
		txt_faq.setTypeface(Typeface.createFromAsset(activity.getAssets(), "Candara.ttf"));
		txt_report.setTypeface(Typeface.createFromAsset(activity.getAssets(), "Candara.ttf"));
		txt_inapp_purchase.setTypeface(Typeface.createFromAsset(activity.getAssets(), "Candara.ttf"));
		txt_privacy.setTypeface(Typeface.createFromAsset(activity.getAssets(), "Candara.ttf"));
		txt_terms.setTypeface(Typeface.createFromAsset(activity.getAssets(), "Candara.ttf"));
		txt_copyRight.setTypeface(Typeface.createFromAsset(activity.getAssets(), "Candara.ttf"));
		txt_about.setTypeface(Typeface.createFromAsset(activity.getAssets(), "Candara.ttf"));

		// These fifteen rows are registered in every case. The purchase row is left to the branch
		// below so that it is clickable only for non-subscribers.
		layout_most_popular_card.setOnClickListener(this);
		layout_most_Viewed_card.setOnClickListener(this);
		layout_highest_rated_card.setOnClickListener(this);
		layour_Latest_card.setOnClickListener(this);
		layour_event_calendar.setOnClickListener(this);
		layour_Home.setOnClickListener(this);
		layour_settings.setOnClickListener(this);
		layout_terms.setOnClickListener(this);
		layout_privacy.setOnClickListener(this);
		layout_copyRight.setOnClickListener(this);
		layout_about_us.setOnClickListener(this);
		layout_rate.setOnClickListener(this);
		layout_invite.setOnClickListener(this);
		layour_faq.setOnClickListener(this);
		layout_report.setOnClickListener(this);

		ProImage = (ImageView) activity.findViewById(R.id.side_panel_settings1);
		// A true result from either the 3-month or the 12-month check counts as subscribed.
		if (CommonHelper.return3MonthsPurchaseStatus(activity) || CommonHelper.return12MonthsPurchaseStatus(activity)) {
			txt_inapp_purchase.setText("CardMaker PRO \n(Active Member)");
			txt_inapp_purchase.setTextColor(Color.parseColor("#00FF01"));
			// getTypeface() returns the asset font set above, so passing it with BOLD keeps that
			// family. If the font loop ran after this line, it would replace the font with the
			// plain asset face and drop the bold.
			txt_inapp_purchase.setTypeface(txt_inapp_purchase.getTypeface(), Typeface.BOLD);
			ProImage.setImageResource(R.drawable.progreen);
		} else {
			// This is the only place the purchase row gets a listener, so code 15 reaches the
			// callback only for users with neither subscription.
			inapp_purchase.setOnClickListener(this);
			ProImage.setImageResource(R.drawable.proimage);
			txt_inapp_purchase.setTextColor(Color.parseColor("#FFFFFF"));
			txt_inapp_purchase.setTypeface(txt_inapp_purchase.getTypeface(), Typeface.NORMAL);
		}

	}

	/**
	 * Compares the tapped view by reference with each row field and forwards a fixed code. A view
	 * that matches no field sends nothing. The codes do not follow menu order and skip 6 and 11,
	 * so the receiver must map them by value: layour_settings sends 13, layout_rate sends 9 and
	 * layout_privacy sends 16.
	 */
	@Override
	public void onClick(View v) {

		if (v == layout_most_popular_card) {
			handleClickEventsForMenu.getPostion(0);
		} else if (v == layout_most_Viewed_card) {
			handleClickEventsForMenu.getPostion(1);
		} else if (v == layout_highest_rated_card) {
			handleClickEventsForMenu.getPostion(2);
		} else if (v == layour_Latest_card) {
			handleClickEventsForMenu.getPostion(3);
		} else if (v == layour_event_calendar) {
			handleClickEventsForMenu.getPostion(12);
		} else if (v == layour_Home) {
			handleClickEventsForMenu.getPostion(4);
		} else if (v == layour_settings) {
			handleClickEventsForMenu.getPostion(13);
		} else if (v == layout_rate) {
			handleClickEventsForMenu.getPostion(9);
		} else if (v == layout_invite) {
			handleClickEventsForMenu.getPostion(14);
		} else if (v == layour_faq) {
			handleClickEventsForMenu.getPostion(5);
		} else if (v == layout_report) {
			handleClickEventsForMenu.getPostion(10);
		} else if (v == layout_terms) {
			handleClickEventsForMenu.getPostion(7);
		} else if (v == layout_about_us) {
			handleClickEventsForMenu.getPostion(8);
		} else if (v == layout_privacy) {
			handleClickEventsForMenu.getPostion(16);
		} else if (v == layout_copyRight) {
			handleClickEventsForMenu.getPostion(17);
		} else if (v == inapp_purchase) {
			// Reachable only when the listener was set in the non-subscribed branch of
			// initilizeHomeWidgets.
			handleClickEventsForMenu.getPostion(15);
		}
	}

}
