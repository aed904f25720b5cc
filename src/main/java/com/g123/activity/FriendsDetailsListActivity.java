/*
 * Shows a list screen for either birthdays or anniversaries inside the shared base layout.
 * initialize inflates the content into llbasemiddle and wires the controls and menu helpers
 * through initializecontrols. It then uses the "Check" intent extra to pick the header texts and
 * to build a FriendsDetailsListAdapter for the list. A logo tap empties the helper's activity
 * stack and goes back to the home screen. The base class supplies inflater, llbasemiddle,
 * slidingMenu and img_logo.
 */
package com.g123.activity;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.g123.activity.helper.CategoryKeeperClass;
import com.g123.activity.helper.CommonHelper;
import com.g123.activity.helper.HandleClickEventsForMenu;
import com.g123.activity.helper.HandlingClickEvents;
import com.g123.activity.helper.ShareHelper;
import com.g123.activity.helper.SideMenuHelper;
import com.g123.adapter.FriendsDetailsListAdapter;
import com.g123.birthdaycard.R;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

public class FriendsDetailsListActivity extends BaseActivity {
    private LinearLayout llfrisndsdetailslist,ll_nolist;
    private   ImageButton ibAdd;
    private Button btnAdd;
    private TextView tvheader, tvchangedtext1, tvchangedtext2;
    private ListView liview;
    HandleClickEventsForMenu handleClickEventsForMenu;
    CategoryKeeperClass categoryKeeperClass;
    View app, menu;
    HandlingClickEvents handlingClickEvents;
    /**
     * Indicates type Birthdays or anniversaries
     */
    private String check = "Birthdays";
    private FriendsDetailsListAdapter friendsDetailsListAdapter;

    @Override
    public void initialize() {
        // initializecontrols needs llfrisndsdetailslist already set, because it finds every
        // control inside this inflated view.
        llfrisndsdetailslist = (LinearLayout) inflater.inflate(R.layout.activity_friends_details_list, null);
        llbasemiddle.addView(llfrisndsdetailslist, LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        initializecontrols();

        slidingMenu.setOnOpenListener(new SlidingMenu.OnOpenListener() {
            @Override
            public void onOpen() {
            }
        });
        slidingMenu.setSecondaryOnOpenListner(new SlidingMenu.OnOpenListener() {
            @Override
            public void onOpen() {
            }
        });

        // Without the extra, the default "Birthdays" stays, so the screen falls back to the
        // birthday texts.
        if (getIntent().hasExtra("Check"))
            check = getIntent().getExtras().getString("Check");

        // The match ignores case, and any other value selects the anniversary texts, not only an
        // anniversary one.
        if (check.equalsIgnoreCase("Birthdays")) {
            tvheader.setText(getResources().getString(R.string.birthdays));
            tvchangedtext1.setText(getResources().getString(R.string.bday_attach));
            tvchangedtext2.setText(getResources().getString(R.string.bday_import));
        } else {
            tvheader.setText(getResources().getString(R.string.anniversary));
            tvchangedtext1.setText(getResources().getString(R.string.anvrsry_attach));
            tvchangedtext2.setText(getResources().getString(R.string.anvrsry_import));
        }
        // The same check string chosen above is passed to the adapter.
        friendsDetailsListAdapter = new FriendsDetailsListAdapter(this, check);
        liview.setAdapter(friendsDetailsListAdapter);

        img_logo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // CommonHelper.imglogoClick is cleared before the work starts, so repeated taps
                // while it runs are ignored; maintainClickableStateForImagelogoclick is called at
                // the end.
                if (CommonHelper.imglogoClick) {
                    CommonHelper.imglogoClick = false;
                    CommonHelper commonHelper = CommonHelper.getInstance();
                    int stackSize = commonHelper.getActivityStack().size();
                    if (stackSize > 0) {
                        // stackSize is read once, and each pass finishes and removes the current
                        // last entry, so a stack of three is emptied from the top down in three
                        // passes.
                        for (int i = 0; i < stackSize; i++) {
                            commonHelper.getActivityStack().get(commonHelper.getActivityStack().size() - 1).finish();
                            commonHelper.getActivityStack().remove(
                                    commonHelper.getActivityStack().size() - 1);
                        }
                    }
                    // Home is started through an action string instead of a class, and this screen
                    // is finished after it.
                    startActivity(new Intent(
                            "com.app.greetings123.activity.HomeActivity"));
                    finish();
                    Runtime.getRuntime().gc();
                    CommonHelper.maintainClickableStateForImagelogoclick();
                }


            }
        });
    }


    private void initializecontrols() {
        // app is a separate inflation of the same layout, not the instance added to llbasemiddle;
        // app and menu are only handed to the menu and share helpers below.
        app = inflater.inflate(R.layout.activity_friends_details_list, null);
        menu = inflater.inflate(R.layout.layout_options_menu, null);
        ll_nolist = (LinearLayout) llfrisndsdetailslist.findViewById(R.id.ll_nolist);
        liview = (ListView) llfrisndsdetailslist.findViewById(R.id.liview);
        tvheader = (TextView) llfrisndsdetailslist.findViewById(R.id.tvheader);
        tvchangedtext1 = (TextView) llfrisndsdetailslist.findViewById(R.id.tvchangedtext1);
        tvchangedtext2 = (TextView) llfrisndsdetailslist.findViewById(R.id.tvchangedtext2);
        btnAdd = (Button) llfrisndsdetailslist.findViewById(R.id.btn_add);
        ibAdd = (ImageButton) llfrisndsdetailslist.findViewById(R.id.ibAdd);

        handlingClickEvents = new HandlingClickEvents(this, true);
        handleClickEventsForMenu = new HandleClickEventsForMenu(this, app, menu, true, slidingMenu);
        // A failure while building CategoryKeeperClass is only printed, so categoryKeeperClass
        // stays null and the rest of the setup goes on.
        try {
            categoryKeeperClass = new CategoryKeeperClass(this, handlingClickEvents);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The side menu and share helpers are not kept in fields; each one gets what it needs
        // through its constructor.
        new SideMenuHelper(
                handleClickEventsForMenu, this);
        new ShareHelper(this,CommonHelper.shareText, CommonHelper.shareUrl, CommonHelper.shareImage, app, menu, slidingMenu);

    }
}
