package com.g123.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.g123.activity.helper.CommonHelper;
import com.g123.birthdaycard.R;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

/**
 * Base of the side-menu screens: a top bar (logo, menu button) above the middle area that each
 * subclass fills in initialize(), and a sliding left menu holding the rows SideMenuHelper binds.
 */
public abstract class BaseActivity extends Activity {
	protected LayoutInflater inflater;
	protected LinearLayout llbasemiddle;
	protected SlidingMenu slidingMenu;
	protected ImageView img_logo;
	protected RelativeLayout rltopl;

	public abstract void initialize();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_base);
		inflater = getLayoutInflater();
		llbasemiddle = (LinearLayout) findViewById(R.id.llbasemiddle);
		img_logo = (ImageView) findViewById(R.id.img_logo);
		rltopl = (RelativeLayout) findViewById(R.id.rltopl);

		slidingMenu = new SlidingMenu(this);
		slidingMenu.setMode(SlidingMenu.LEFT_RIGHT);
		slidingMenu.setBehindOffset((int) (getResources().getDisplayMetrics().widthPixels * 0.40));
		slidingMenu.setMenu(R.layout.layout_options_menu);
		slidingMenu.attachToActivity(this, SlidingMenu.SLIDING_WINDOW);
		// Touch sliding is not available, so the top bar's button opens and closes the menu.
		findViewById(R.id.btn_base_menu).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				slidingMenu.toggle();
			}
		});

		CommonHelper.getInstance().getActivityStack().add(this);
		initialize();
	}
}
