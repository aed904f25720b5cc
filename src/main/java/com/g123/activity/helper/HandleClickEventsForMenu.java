/*
 * Turns a side-menu position into one action. Positions 0 to 3 open CategoryActivityNew on a
 * ranked card list, and three positions open GreetingsTabActivity on a given tab. The rest open
 * site pages, the store, a mail or share intent, or the subscription screen. showContent runs
 * after every position, matched or not.
 */
package com.g123.activity.helper;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.g123.activity.CategoryActivityNew;
import com.g123.activity.GreetingsTabActivity;
import com.g123.activity.InAppBillingActivity;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

/**
 * Acts on the codes SideMenuHelper sends for the side-menu rows, then closes the menu.
 */
public class HandleClickEventsForMenu implements SideMenuHelper.handleClickForMenu {
	static final String CARD_LIST_URL = "https://www.cardmaker.example/mobile_api/get_card_list?devicetype=android";
	static final String SITE_URL = "https://www.cardsite.example/";
	/**
	 * TOP_CARD_IDS and TOP_CARD_NAMES run in parallel and positions 0 to 3 index both, e.g.
	 * position 2 sends CategoryId highest_rated with the name Highest Rated.
	 */
	static final String[] TOP_CARD_IDS = { "most_popular", "most_viewed", "highest_rated", "latest_additions" };
	static final String[] TOP_CARD_NAMES = { "Most Popular", "Most Viewed", "Highest Rated", "Latest Addition ecards" };

	Activity activity;
	boolean menuOption;
	SlidingMenu slidingMenu;

	public HandleClickEventsForMenu(Activity activity, View app, View menu, boolean menuOption, SlidingMenu slidingMenu) {
		this.activity = activity;
		this.menuOption = menuOption;
		this.slidingMenu = slidingMenu;
	}

	@Override
	public void getPostion(int pos) {
		switch (pos) {
		case 0:
		case 1:
		case 2:
		case 3:
			Intent categoryIntent = new Intent(activity, CategoryActivityNew.class);
			categoryIntent.putExtra("CategoryId", TOP_CARD_IDS[pos]);
			categoryIntent.putExtra("CATEGORY_NAME", TOP_CARD_NAMES[pos]);
			categoryIntent.putExtra("URL", CARD_LIST_URL);
			categoryIntent.putExtra("SEARCH", false);
			categoryIntent.putExtra("MENU_OPTION", menuOption);
			activity.startActivity(categoryIntent);
			break;
		case 4:
			openTab("0");
			break;
		case 12:
			openTab("1");
			break;
		case 13:
			openTab("4");
			break;
		case 5:
			openPage("faq");
			break;
		case 7:
			openPage("terms");
			break;
		case 8:
			openPage("about-us");
			break;
		case 16:
			openPage("privacy");
			break;
		case 17:
			openPage("copyright");
			break;
		case 9:
			// As the splash's "Update" button: the store app, else the store's web page.
			try {
				activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + activity.getPackageName())));
			} catch (ActivityNotFoundException anfe) {
				activity.startActivity(new Intent(Intent.ACTION_VIEW,
						Uri.parse("https://play.google.com/store/apps/details?id=" + activity.getPackageName() + "&hl=en")));
			}
			break;
		case 10:
			// ACTION_SENDTO with a mailto URI offers only apps that handle mail.
			Intent report = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:support@cardsite.example"));
			report.putExtra(Intent.EXTRA_SUBJECT, "Report a problem");
			activity.startActivity(report);
			break;
		case 14:
			Intent invite = new Intent(Intent.ACTION_SEND);
			invite.setType("text/plain");
			invite.putExtra(Intent.EXTRA_TEXT, "Send lovely ecards to your friends: " + SITE_URL);
			// createChooser asks the user each time which app that takes plain text should receive
			// the invite.
			activity.startActivity(Intent.createChooser(invite, "Invite friends"));
			break;
		case 15:
			activity.startActivity(new Intent(activity, InAppBillingActivity.class));
			break;
		}
		// Also runs for positions that no case matches, such as 6 or 11, which then do nothing
		// else.
		slidingMenu.showContent();
	}

	private void openTab(String tabvalue) {
		Intent intent = new Intent(activity, GreetingsTabActivity.class);
		intent.putExtra("tabvalue", tabvalue);
		activity.startActivity(intent);
	}

	/**
	 * The page is appended to the site root, e.g. "faq" becomes SITE_URL followed by faq.
	 */
	private void openPage(String page) {
		activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(SITE_URL + page)));
	}
}
