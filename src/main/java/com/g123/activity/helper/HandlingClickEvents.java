/*
 * Turns a tap on an occasion row into a start of CategoryActivityNew. The tapped view's tag
 * supplies the occasion's id, name and icon. Each extra is fixed except MENU_OPTION, which comes
 * from the constructor, so one listener class serves both normal and menu-mode screens.
 */
package com.g123.activity.helper;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.g123.activity.CategoryActivityNew;

/** Opens the category screen for a tapped category row, whose tag is its occasion. */
public class HandlingClickEvents implements View.OnClickListener {
	static final String SUB_CATEGORIES_URL = "https://www.ecardhost.example/mobile_api/get_sub_categories?devicetype=android";

	Activity activity;
	boolean menuOption;

	public HandlingClickEvents(Activity activity, boolean menuOption) {
		this.activity = activity;
		this.menuOption = menuOption;
	}

	@Override
	public void onClick(View v) {
		// The tag must be an EverydayOccasionDataclass. Another type fails with
		// ClassCastException, and a missing tag casts to null and then fails on the first getter.
		EverydayOccasionDataclass occasion = (EverydayOccasionDataclass) v.getTag();
		Intent intent = new Intent(activity, CategoryActivityNew.class);
		intent.putExtra("CategoryId", occasion.getCategoryid());
		intent.putExtra("CATEGORY_NAME", occasion.getCategoryname());
		intent.putExtra("CATEGORY_ICON", occasion.getCategoryicon());
		intent.putExtra("URL", SUB_CATEGORIES_URL);
		intent.putExtra("SEARCH", false);
		// HomeActivity builds this listener with false, so its occasion rows open the category
		// screen outside menu mode.
		intent.putExtra("MENU_OPTION", menuOption);
		activity.startActivity(intent);
	}
}
