/*
 * The home tab screen. It fills BaseActivity's middle area with the home layout, then wires up the
 * occasion list and the side menu. Occasion rows open the category screen outside menu mode.
 */
package com.g123.birthdaycard.activity;

import android.view.View;
import android.widget.LinearLayout;

import com.g123.activity.BaseActivity;
import com.g123.activity.helper.CategoryKeeperClass;
import com.g123.activity.helper.HandleClickEventsForMenu;
import com.g123.activity.helper.HandlingClickEvents;
import com.g123.activity.helper.SideMenuHelper;
import com.g123.birthdaycard.R;

/** Home tab: the side menu and the list of the categories' occasions. */
public class HomeActivity extends BaseActivity {
	View llhome;

	@Override
	public void initialize() {
		// inflater and llbasemiddle are inherited. The layout is added at full width and height of
		// the middle area.
		llhome = inflater.inflate(R.layout.activity_home, null);
		llbasemiddle.addView(llhome, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		new CategoryKeeperClass(this, new HandlingClickEvents(this, false));
		// The false here is the menu-mode flag. BaseScreensTest expects MENU_OPTION false on
		// intents from this screen's menu rows.
		new SideMenuHelper(new HandleClickEventsForMenu(this, llhome, slidingMenu.getMenu(), false, slidingMenu), this);
	}
}
