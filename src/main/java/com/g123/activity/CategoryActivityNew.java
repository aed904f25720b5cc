/*
 * Shows one category of cards as swipeable subcategory pages or, in search mode, the results of a
 * text search. onCreate reads the category or search text from the launch extras, builds a custom
 * action bar, a progress dialog and a two-sided sliding menu, and starts getSubCategorylist. Its
 * worker thread downloads and parses the subcategory list into the static arraySubcategories map,
 * then sends message 0 to handler. On the main thread, handler builds the pager adapter, the
 * action bar tabs (outside search mode) and the left side panel rows from that map. Side panel
 * clicks, tab clicks and page swipes are kept in step through onClick, onTabSelected and the page
 * change listener. Both search controls launch a fresh search-mode instance after finishing the
 * activities stacked above HomeActivity.
 */
package com.g123.activity;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Dialog;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.flurry.android.FlurryAgent;
import com.g123.activity.helper.CommonHelper;
import com.g123.activity.helper.ImageLoader;
import com.g123.activity.helper.JsonParser;
import com.g123.activity.helper.NetworkCalls;
import com.g123.activity.helper.ShareHelper;
import com.g123.birthdaycard.R;
import com.g123.birthdaycard.activity.HomeActivity;
import com.g123.util.Appconstants;
import com.g123.util.ImgUtils;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Acts as the TabListener for its own action bar tabs and as the click listener for the search and
 * cancel buttons and for every side panel row, all routed through onClick.
 */
public class CategoryActivityNew extends FragmentActivity implements ActionBar.TabListener, View.OnClickListener{
    Bundle bundle;
    /**
     * Result of the latest load, shared as a static by every instance of this activity. The worker
     * replaces or clears it, and handler, onClick and the pager adapter read it. Keys used here
     * are subcategories, general, events, error_results, sharetext, shareurl, shareimgurl and
     * displaytitle.
     */
    public static HashMap<String, Object> arraySubcategories = new HashMap<String, Object>();
    public LinearLayout layout_facebook;
    private ViewPager viewPager;
    private TabsPagerAdapter mAdapter;
    private ActionBar actionBar;
    // Tab titles
    private String[] tabs = {};
    /**
     * Index of the tab and subcategory shown first; it stays 0 unless categoryId is one of the
     * top-card ids.
     */
    int startingTab = 0;
    public int width,req,height;
    public ImageLoader new_imageLoader;
    Dialog customDialogProgress;
    public String categoryId = "", categoryIcon = "", category_name = "";
    ImageView ad_free_dot_image;
    String url = "";
    ImageView cat_logo;
    TextView cat_name;
    public SlidingMenu slidingMenu;
    EditText edit_search;
    Button btn_search, btn_cancel;
    /**
     * True when launched as a search, in which case categoryId holds the search text and no action
     * bar tabs are built.
     */
    boolean search = false;
    boolean menuOptions = false;
    public boolean fromCardList = false;
    public PopupWindow popupWindow;
    public boolean isMyWall = true;

    /**
     * Parallel lists filled in onCreate: index i of the ids pairs with index i of the display
     * names.
     */
    ArrayList<String> topcards_subcatid = new ArrayList<String>();
    ArrayList<String> topcards_subcatname = new ArrayList<String>();
    int card_view_counter = 0;
    FirebaseAnalytics mFirebaseAnalytics;
    public Button btn_menu;
    public Button btn_share;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_ACTION_BAR);
        setContentView(R.layout.categorypager);


        mFirebaseAnalytics = FirebaseAnalytics.getInstance(CategoryActivityNew.this);
        bundle = getIntent().getExtras();

        // The launching intent must carry extras, since bundle is used without a null check. Each
        // optional key that is missing keeps the empty default declared above.
        if(bundle.containsKey("CategoryId"))
            categoryId = bundle.getString("CategoryId");

        if(bundle.containsKey("CATEGORY_NAME"))
            category_name = bundle.getString("CATEGORY_NAME");

        if(bundle.containsKey("CATEGORY_ICON"))
            categoryIcon = bundle.getString("CATEGORY_ICON");

        if(bundle.containsKey("SEARCH"))
            search = bundle.getBoolean("SEARCH");

        // Read without a key check, so url is null when absent. In search mode the worker ignores
        // it and builds its own search address.
        url = bundle.getString("URL");

        // A categoryId equal to one of these four ids makes the worker build exactly four tabs
        // from these lists instead of from the server's subcategory list.
        topcards_subcatid.add("most_popular");
        topcards_subcatid.add("most_viewed");
        topcards_subcatid.add("highest_rated");
        topcards_subcatid.add("latest_additions");

        topcards_subcatname.add("Most Popular");
        topcards_subcatname.add("Most Viewed");
        topcards_subcatname.add("Highest Rated");
        topcards_subcatname.add("Latest Addition ecards");

        viewPager = (ViewPager) findViewById(R.id.pager);
        actionBar = getActionBar();

        // Tab navigation is the default; in search mode the worker switches the bar to standard
        // mode, so no tabs show.
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayShowTitleEnabled(false);
        /* Use custom layout and disable default title */
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM
                | ActionBar.DISPLAY_SHOW_HOME);

        /* Set custom view on action bar. */
        actionBar.setCustomView(R.layout.subcatlist_header);

        // The dialog must exist before getSubCategorylist runs, because the worker shows it as its
        // first UI step.
        customDialogProgress = new Dialog(CategoryActivityNew.this, R.style.DialogTheme);
        customDialogProgress.requestWindowFeature(Window.FEATURE_NO_TITLE);
        customDialogProgress.setContentView(R.layout.layout_custom_dialog_progress);

        // The load starts before the sliding menu and action bar views below are set up. This
        // works because the worker reaches those views only through handler messages and
        // runOnUiThread posts, which the main thread runs after onCreate returns.
        getSubCategorylist();

        ((View) findViewById(android.R.id.home).getParent()).setVisibility(View.GONE);

        viewPager
                .setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

                    // Keeps the action bar tab in step with a swipe; in search mode the bar is not
                    // in tab mode, so the call is skipped.
                    @Override
                    public void onPageSelected(int position) {

                        // on changing the page
                        // make respected tab selected
                        if(!search)
                            actionBar.setSelectedNavigationItem(position);
                    }

                    @Override
                    public void onPageScrolled(int arg0, float arg1, int arg2) {
                    }

                    @Override
                    public void onPageScrollStateChanged(int arg0) {
                    }
                });


        // These ids come from subcatlist_header, the custom view set above.
        final View actionBarView = actionBar.getCustomView();
        btn_menu = (Button)actionBarView.findViewById(R.id.btn_menu);
        btn_share = (Button)actionBarView.findViewById(R.id.btn_share);
        edit_search = (EditText)actionBarView.findViewById(R.id.edit_search);
        btn_search = (Button)actionBarView.findViewById(R.id.btn_search);
        btn_cancel = (Button)actionBarView.findViewById(R.id.btn_cancel);

        ad_free_dot_image = (ImageView)actionBarView.findViewById(R.id.ad_free_dot_image);
        ad_free_dot_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent billingIntent = new Intent(CategoryActivityNew.this, InAppBillingActivity.class);
                startActivity(billingIntent);
            }
        });

        new_imageLoader = new ImageLoader(getApplicationContext());
        cat_logo = (ImageView)actionBarView.findViewById(R.id.cat_logo);
        cat_name = (TextView)actionBarView.findViewById(R.id.cat_name);

        // category_name stays as read: the worker hands it on to the pages, which decode it.
        String category_title = category_name;
        try {
            // Reinterprets the chars as ISO-8859-1 bytes and decodes them as UTF-8. For example
            // "Ã©" becomes the bytes C3 A9, which decode to "é". Plain ASCII text is unchanged,
            // and on the exception the raw name is kept.
            category_title = new String(category_name.getBytes("ISO-8859-1"), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // In search mode the title is fixed and the box is prefilled with the search text, which
        // arrived as CategoryId.
        if(search)
        {
            cat_name.setText("Sample Cards Search");
            edit_search.setText(categoryId);
        }
        else {
            cat_name.setText(Html.fromHtml(category_title));
        }
        // An empty icon value hides the logo instead of loading one.
        if(!categoryIcon.equals(""))
        {
            ImgUtils imgUtils = new ImgUtils();
            imgUtils.getServerImage(CategoryActivityNew.this, cat_logo, categoryIcon, "full");
        }
        else
        {
            cat_logo.setVisibility(View.GONE);
        }
        btn_search.setOnClickListener(this);
        btn_cancel.setOnClickListener(this);

        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        height = displayMetrics.heightPixels;

        width = displayMetrics.widthPixels;
        Appconstants.DEVICE_HEIGHT = height;
        // The side menus' behind offset is 40% of the screen width; on a 1080-pixel-wide screen
        // req is 432.
        req = (int)(width * 0.40);

        slidingMenu = new SlidingMenu(this);
        slidingMenu.setMode(SlidingMenu.LEFT_RIGHT);
        // With TOUCHMODE_NONE, swipes never open the menus, so only btn_menu, btn_share and code
        // calling toggle or showSecondaryMenu open them.
        slidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);
        slidingMenu.setShadowWidth(5);
        slidingMenu.setBehindOffset(req);
        slidingMenu.setFadeDegree(0.35f);
        slidingMenu.attachToActivity(this, SlidingMenu.SLIDING_WINDOW);
        // The right-hand menu is fixed here; the left-hand one is built by handler from each load
        // and set with setMenu.
        slidingMenu.setSecondaryMenu(R.layout.menu_right);
        View fb = slidingMenu.getSecondaryMenu();

        layout_facebook = (LinearLayout)fb.findViewById(R.id.layout_facebook);
        layout_facebook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // isMyWall is set before the post call so it is true when postToWallNew runs.
                isMyWall = true;
                slidingMenu.toggle();

                Bundle params = new Bundle();
                params.putString(FirebaseAnalytics.Param.ITEM_ID, "id");
                params.putString(FirebaseAnalytics.Param.ITEM_NAME, "Tap  fb icon Android New Changes");
                params.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "image");
                mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, params);

                FlurryAgent.logEvent("Tap  fb icon");

                CommonHelper.getInstance().postToWallNew(CategoryActivityNew.this);
            }
        });
        slidingMenu.setOnOpenListener(new SlidingMenu.OnOpenListener() {

            @Override
            public void onOpen() {

                // Opening the left menu only warns when offline; the menu still opens.
                if (!new NetworkCalls(CategoryActivityNew.this).isNetworkAvalable()) {
                    showToast(getResources().getString(R.string.text_no_network_available));
                }


            }
        });

        slidingMenu.setSecondaryOnOpenListner(new SlidingMenu.OnOpenListener() {


            @Override
            public void onOpen() {

                if (new NetworkCalls(CategoryActivityNew.this).isNetworkAvalable()) {

                    try {
                        // Hides the soft keyboard while the right menu is open. getCurrentFocus
                        // can return null, and the resulting NullPointerException is swallowed.
                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
                    }
                    catch (NullPointerException ex)
                    {
                    }

                } else {
                    showToast(getResources().getString(R.string.text_no_network_available));
                }

            }
        });

        btn_menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Toggles the left menu, the one holding the subcategory rows.
                slidingMenu.toggle();
            }
        });
        btn_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the right menu from menu_right, which holds the Facebook row.
                slidingMenu.showSecondaryMenu();
            }
        });

        edit_search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Fires on every change, including the clears done by btn_cancel and after a
                // search, so the event is logged once per edit.
                Bundle params = new Bundle();
                params.putString(FirebaseAnalytics.Param.ITEM_ID, "id");
                params.putString(FirebaseAnalytics.Param.ITEM_NAME, "Enter search text Android New Changes");
                params.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "image");
                mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, params);
                // The cancel button is shown only while the box has text; INVISIBLE keeps its
                // space in the header.
                if (edit_search.getText().toString().length() > 0)
                {
                    btn_cancel.setVisibility(View.VISIBLE);
                }
                else
                {
                    btn_cancel.setVisibility(View.INVISIBLE);
                }

            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        edit_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {

                // The search action is consumed (true) even when the text is blank; other editor
                // actions return false and get default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    Bundle params = new Bundle();
                    params.putString(FirebaseAnalytics.Param.ITEM_ID, "id");
                    params.putString(FirebaseAnalytics.Param.ITEM_NAME, "Search Tap Go Android New Changes");
                    params.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "image");
                    mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, params);
                    FlurryAgent.logEvent("Search Tap Go");
                    // Trimming only decides whether to search; the untrimmed text is what goes
                    // into the new intent.
                    if (edit_search.getText().toString().trim().length() > 0) {
                        // The new instance runs in search mode, so its worker ignores the URL
                        // extra and builds the search address itself.
                        Intent categoryIntent = new Intent(CategoryActivityNew.this, CategoryActivityNew.class);
                        categoryIntent.putExtra("CategoryId", edit_search.getText().toString());
                        categoryIntent.putExtra("URL","https://www.cards.example/mobile_api/search_subcats?devicetype=android");
                        categoryIntent.putExtra("SEARCH", true);
                        categoryIntent.putExtra("MENU_OPTION", false);

                        CommonHelper commonHelper = CommonHelper.getInstance();

                        // close the activities stacked above the home screen
                        int stackSize = commonHelper.getActivityStack().size();
                        // Runs once per entry counted at the start, each time looking at the
                        // current top. With a stack of HomeActivity, A, B, the passes remove and
                        // finish B, then A, and the third pass finds HomeActivity on top and
                        // leaves it. The top is popped only when it is not a HomeActivity.
                        for(int i=0;i<stackSize;i++)
                        {
                            Activity activity1 = commonHelper.getActivityStack().get(commonHelper.getActivityStack().size() - 1);
                            if (!(activity1 instanceof HomeActivity))
                            {
                                commonHelper.getActivityStack().remove(commonHelper.getActivityStack().size()-1);
                                activity1.finish();
                            }
                        }
                        // Cleared before starting the new instance; this also fires the text
                        // watcher, which hides the cancel button.
                        edit_search.setText("");
                        startActivity(categoryIntent);
                    }
                    return true;
                }
                return false;
            }
        });

        // Html.fromHtml turns the small tag into a smaller-text span for the hint.
        edit_search.setHint(Html.fromHtml("<small>Search ecards</small>"));


    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * Builds a tab view from actionbartext with the selected or unselected color. The text gets
     * the same ISO-8859-1 to UTF-8 re-decoding as the title and is rendered through Html.fromHtml
     * so entities and tags display as text styling. Callers pass the raw text, since decoding
     * happens here.
     */
    public View createTabCustomView(String text, boolean isSelected)
    {
        RelativeLayout relativeLayout = (RelativeLayout)getLayoutInflater().inflate(R.layout.actionbartext, null);
        TextView tabTextView = setTextColor(relativeLayout, isSelected);

        try {
            text = new String(text.getBytes("ISO-8859-1"), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        tabTextView.setText(Html.fromHtml(text));
        return relativeLayout;
    }

    /**
     * Recolors the tab's existing custom view in place and returns it so callers can set it back
     * on the tab. The tab must have been built with createTabCustomView, or the cast and lookup
     * fail.
     */
    public View setTabTextColor(ActionBar.Tab tab, boolean isSelected)
    {
        RelativeLayout v = (RelativeLayout)tab.getCustomView();

        setTextColor(v, isSelected);

        return v;
    }

    /**
     * Expects the view to contain custom_tab_textview and returns that TextView after coloring it.
     */
    public TextView setTextColor(View view, boolean isSelected)
    {
        TextView tabTextView = (TextView) view.findViewById(R.id.custom_tab_textview);

        if(isSelected)
        {
            tabTextView.setTextColor(getResources().getColor(R.color.tabtextselected, getTheme()));
        }
        else
        {
            tabTextView.setTextColor(getResources().getColor(R.color.tabtextnotselected, getTheme()));
        }
        return tabTextView;
    }

    /**
     * Shows message for the long duration, centered, using the custom_toast_green layout.
     */
    public void showToastGreen(String message)
    {
        LayoutInflater inflater = getLayoutInflater();

        View layout = inflater.inflate(R.layout.custom_toast_green, (ViewGroup)findViewById(R.id.DateValidationToastLinear));
        TextView text = (TextView) layout.findViewById(R.id.DateValidationToastText);
        text.setText(message);

        Toast toast = new Toast(getApplicationContext());
        toast.setDuration(Toast.LENGTH_LONG);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.setView(layout);
        toast.show();
    }

    @Override
    public void onClick(View view) {

        // Buttons are matched first by identity; any other view is a side panel row, read as a tab
        // index outside search mode and by its tag in search mode.
        if(view == btn_cancel)
        {
            edit_search.setText("");
        }
        else if(view == btn_search)
        {
            Bundle params = new Bundle();
            params.putString(FirebaseAnalytics.Param.ITEM_ID, "id");
            params.putString(FirebaseAnalytics.Param.ITEM_NAME, "Search Tap Go Android New Changes");
            params.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "image");
            mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, params);
            FlurryAgent.logEvent("Search Tap Go");
            if (edit_search.getText().toString().trim().length() > 0) {
                Intent categoryIntent = new Intent(CategoryActivityNew.this, CategoryActivityNew.class);
                categoryIntent.putExtra("CategoryId", edit_search.getText().toString());
                categoryIntent.putExtra("URL","https://www.cards.example/mobile_api/search_subcats?devicetype=android");
                categoryIntent.putExtra("SEARCH", true);
                categoryIntent.putExtra("MENU_OPTION", false);

                CommonHelper commonHelper = CommonHelper.getInstance();

                // close the activities stacked above the home screen
                int stackSize = commonHelper.getActivityStack().size();
                for(int i=0;i<stackSize;i++)
                {
                    Activity activity1 = commonHelper.getActivityStack().get(commonHelper.getActivityStack().size() - 1);
                    if (!(activity1 instanceof HomeActivity))
                    {
                        commonHelper.getActivityStack().remove(commonHelper.getActivityStack().size()-1);
                        activity1.finish();
                    }
                }
                edit_search.setText("");
                startActivity(categoryIntent);
            }
        }
        else if(!search) {

            // Rows carry their list position as id, so the id is also the pager page and tab
            // index.
            viewPager.setCurrentItem(view.getId());
            // Only the newly selected tab is recolored here; onTabUnselected recolors the previous
            // one when the bar changes selection.
            View tabView = setTabTextColor(actionBar.getTabAt(view.getId()),true);
            actionBar.getSelectedTab().setCustomView(tabView);
            slidingMenu.toggle();
        }
        else
        {
            // search Categories
            String ids_array[] = view.getTag().toString().split("--");

            // Row tags are built as "subcategoryid--subcategorytext", so a tag "12--Thank You"
            // gives "12" at index 0 and "Thank You" at index 1.
            String cat_name = ""+ids_array[1];
            try {
                cat_name = new String(cat_name.getBytes("ISO-8859-1"), "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            edit_search.setText(Html.fromHtml(cat_name));

            // Replaces subcategories with one entry marked searchbycat and re-sends message 0.
            // Handler then rebuilds the pager on that subcategory and rebuilds the side panel from
            // the unchanged general and events lists.
            ArrayList<HashMap<String, String>> subcategoriesResults = new ArrayList<HashMap<String, String>>();
            HashMap<String, String> subCat = new HashMap<String, String>();
            subCat.put("subcategoryid", ids_array[0]);
            subCat.put("subcategorytext", category_name);
            subCat.put("totalcardscount", "");
            subCat.put("searchbycat", "true");
            subcategoriesResults.add(subCat);
            arraySubcategories.put("subcategories", subcategoriesResults);
            handler.sendEmptyMessage(0);
            slidingMenu.toggle();
        }

    }

    /**
     * Created on the main thread with no looper argument, so it is bound to the main looper and
     * handleMessage runs on the UI thread. The message's what and contents are ignored; any
     * message rebuilds everything from arraySubcategories.
     */
    public Handler handler = new Handler() {

        public void handleMessage(android.os.Message msg) {

            try {



                // A new adapter is built from the whole map on each message, replacing the
                // previous pages.
                mAdapter = new TabsPagerAdapter(getSupportFragmentManager(), arraySubcategories);

                viewPager.setAdapter(mAdapter);
                LayoutInflater inflater = getLayoutInflater();
                // The side panel is inflated fresh each time and replaces the old left menu at
                // setMenu below.
                View sidePanel = inflater.inflate(R.layout.category_left_panel, null);
                final LinearLayout left_panel_container = (LinearLayout) sidePanel.findViewById(R.id.left_panel_container);
                LinearLayout home = (LinearLayout)sidePanel.findViewById(R.id.layout_side_panel_home);
                LinearLayout settings = (LinearLayout)sidePanel.findViewById(R.id.layour_settings);

                ArrayList<HashMap<String, String>> subcategoriesResults = (ArrayList<HashMap<String, String>>)arraySubcategories.get("subcategories");
                // The share fields are read only when sharetext is present, and shareurl,
                // shareimgurl and displaytitle must then be present too. A missing one throws, and
                // the catch below then skips the rest, including dismissLoading.
                if(arraySubcategories.containsKey("sharetext"))
                {
                    ShareHelper shareHelper = new ShareHelper(CategoryActivityNew.this, arraySubcategories.get("sharetext").toString(), arraySubcategories.get("shareurl").toString(), arraySubcategories.get("shareimgurl").toString(), slidingMenu);
                    CommonHelper.shareImage = arraySubcategories.get("shareimgurl").toString();
                    CommonHelper.shareText = arraySubcategories.get("sharetext").toString();
                    CommonHelper.shareUrl = arraySubcategories.get("shareurl").toString();
                    CommonHelper.shareName = arraySubcategories.get("displaytitle").toString();
                }

                // error_results is set only for an empty search. The pager is still built from its
                // single entry, but no side panel rows are added.
                if(!arraySubcategories.containsKey("error_results"))
                {
                    if(search)
                    {
                        // In search mode the rows come from the general list, not from
                        // subcategories, which holds only the entry for the page being shown.
                        subcategoriesResults = (ArrayList<HashMap<String, String>>)arraySubcategories.get("general");
                        LinearLayout linearLayoutList = new LinearLayout(CategoryActivityNew.this);
                        linearLayoutList.setBackgroundColor(Color.parseColor("#000000"));
                        linearLayoutList.setGravity(Gravity.CENTER_VERTICAL);


                        final TextView tv_title = new TextView(CategoryActivityNew.this);
                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                        params.setMargins(20, 0, 40, 0);
                        tv_title.setLayoutParams(params);
                        tv_title.setTextColor(Color.parseColor("#FFFFFF"));
                        final Typeface typeFace = Typeface.createFromAsset(getAssets(),"Candara.ttf");
                        tv_title.setTypeface(typeFace);
                        tv_title.setText("Everyday Cards");
                        tv_title.setTextSize(TypedValue.COMPLEX_UNIT_PT, 8);
                        tv_title.setPadding(0, 10, 0, 10);
                        tv_title.setTypeface(null, Typeface.BOLD);

                        View side_line2 = new View(CategoryActivityNew.this);
                        side_line2.setBackgroundColor(Color.parseColor("#6C7999"));
                        LinearLayout.LayoutParams params_lin = new LinearLayout.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT, 4);
                        params_lin.setMargins(0, 0, 0, 0);
                        side_line2.setLayoutParams(params_lin);


                        linearLayoutList.addView(tv_title);
                        left_panel_container.addView(linearLayoutList);
                        left_panel_container.addView(side_line2);
                    }

                    // Each entry gives one side panel row and, outside search mode, one action bar
                    // tab. The entry at startingTab is the one created selected.
                    for(int pos=0;pos<subcategoriesResults.size();pos++)
                    {
                        String totaltext = subcategoriesResults.get(pos).get("subcategorytext").toString();
                        boolean isSelected = false;
                        if(pos == startingTab)
                        {
                            isSelected = true;
                        }
                        // createTabCustomView decodes the raw text itself, so the decoding below
                        // comes after it and applies only to the side row; moving it earlier would
                        // decode the tab text twice.
                        View tabView = createTabCustomView(totaltext,isSelected);
                        if(!search) {

                            ActionBar.Tab tab = actionBar.newTab();
                            tab.setCustomView(tabView);

                            tab.setTabListener(CategoryActivityNew.this);
                            // Adding a tab as selected triggers onTabSelected, which moves the
                            // pager to it.
                            actionBar.addTab(tab,isSelected);
                        }

                        try {
                            totaltext = new String(totaltext.getBytes("ISO-8859-1"), "UTF-8");
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                        final LinearLayout linearLayoutList = new LinearLayout(CategoryActivityNew.this);
                        linearLayoutList.setBackgroundResource(R.color.sidemenubackground);
                        linearLayoutList.setGravity(Gravity.CENTER_VERTICAL);

                        // The row id is its position in this list, which onClick uses as the tab
                        // and page index.
                        linearLayoutList.setId(pos);
                        // The tag keeps the undecoded text after the "--" separator; onClick
                        // decodes it when the row is tapped.
                        if(search)
                            linearLayoutList.setTag(subcategoriesResults.get(pos).get("subcategoryid").toString()+"--"+subcategoriesResults.get(pos).get("subcategorytext").toString());
                        final TextView tv_title = new TextView(CategoryActivityNew.this);
                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                        params.setMargins(40, 0, 40, 0);
                        tv_title.setLayoutParams(params);
                        tv_title.setTextColor(getResources().getColor(R.color.sidemenutext));
                        final Typeface typeFace = Typeface.createFromAsset(getAssets(),"Candara.ttf");
                        tv_title.setTypeface(typeFace);
                        tv_title.setText(Html.fromHtml(totaltext));
                        tv_title.setPadding(0, 15, 0, 15);
                        tv_title.setTextSize(TypedValue.COMPLEX_UNIT_PT, 8);
                        View side_line = new View(CategoryActivityNew.this);
                        side_line.setBackgroundColor(getResources().getColor(R.color.sidemenuline));
                        LinearLayout.LayoutParams params_lin = new LinearLayout.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT, 4);
                        params_lin.setMargins(40, 0, 40, 0);
                        side_line.setLayoutParams(params_lin);

                        linearLayoutList.addView(tv_title);
                        left_panel_container.addView(linearLayoutList);
                        left_panel_container.addView(side_line);
                        linearLayoutList.setOnClickListener(CategoryActivityNew.this);


                    }
                    // Search results end with a second header and the events rows below the
                    // general ones.
                    if(search)
                    {
                        LinearLayout linearLayoutList = new LinearLayout(CategoryActivityNew.this);
                        linearLayoutList.setBackgroundColor(Color.parseColor("#000000"));
                        linearLayoutList.setGravity(Gravity.CENTER_VERTICAL);


                        final TextView tv_title = new TextView(CategoryActivityNew.this);
                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                        params.setMargins(20, 0, 40, 0);
                        tv_title.setLayoutParams(params);
                        tv_title.setTextColor(Color.parseColor("#FFFFFF"));
                        final Typeface typeFace = Typeface.createFromAsset(getAssets(),"Candara.ttf");
                        tv_title.setTypeface(typeFace);
                        tv_title.setText("Events & Holiday Celebrations");
                        tv_title.setTextSize(TypedValue.COMPLEX_UNIT_PT, 8);
                        tv_title.setPadding(0, 10, 0, 10);
                        tv_title.setTypeface(null, Typeface.BOLD);

                        View side_line2 = new View(CategoryActivityNew.this);
                        side_line2.setBackgroundColor(Color.parseColor("#6C7999"));
                        LinearLayout.LayoutParams params_lin = new LinearLayout.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT, 4);
                        params_lin.setMargins(0, 0, 0, 0);
                        side_line2.setLayoutParams(params_lin);


                        linearLayoutList.addView(tv_title);
                        left_panel_container.addView(linearLayoutList);
                        left_panel_container.addView(side_line2);

                        ArrayList<HashMap<String, String>> events = (ArrayList<HashMap<String, String>>)arraySubcategories.get("events");
                        // Event row ids restart at 0 and overlap the general rows' ids; in search
                        // mode onClick reads only the tag, so this does not affect clicks.
                        for(int pos=0; pos<events.size(); pos++)
                        {
                            String totaltext = events.get(pos).get("subcategorytext").toString();
                            try {
                                totaltext = new String(totaltext.getBytes("ISO-8859-1"), "UTF-8");
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            }
                            linearLayoutList = new LinearLayout(CategoryActivityNew.this);
                            linearLayoutList.setBackgroundResource(R.drawable.layout_menu_backgroud);
                            linearLayoutList.setGravity(Gravity.CENTER_VERTICAL);
                            linearLayoutList.setId(pos);
                            linearLayoutList.setTag(events.get(pos).get("subcategoryid").toString()+"--"+events.get(pos).get("subcategorytext").toString());
                            final TextView tv_title1 = new TextView(CategoryActivityNew.this);
                            LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                            params1.setMargins(40, 0, 40, 0);
                            tv_title1.setLayoutParams(params1);
                            tv_title1.setTextColor(Color.parseColor("#FFFFFF"));
                            final Typeface typeFace1 = Typeface.createFromAsset(getAssets(),"Candara.ttf");
                            tv_title1.setTypeface(typeFace1);
                            tv_title1.setText(Html.fromHtml(totaltext));
                            tv_title1.setPadding(0, 15, 0, 15);
                            tv_title1.setTextSize(TypedValue.COMPLEX_UNIT_PT, 8);
                            View side_line1 = new View(CategoryActivityNew.this);
                            side_line1.setBackgroundColor(Color.parseColor("#6C7999"));
                            LinearLayout.LayoutParams params_lin1 = new LinearLayout.LayoutParams(
                                    ViewGroup.LayoutParams.MATCH_PARENT, 4);
                            params_lin1.setMargins(40, 0, 40, 0);
                            side_line1.setLayoutParams(params_lin1);
                            linearLayoutList.addView(tv_title1);
                            left_panel_container.addView(linearLayoutList);
                            left_panel_container.addView(side_line1);
                            linearLayoutList.setOnClickListener(CategoryActivityNew.this);
                        }

                    }
                }



                // Only here does the left sliding menu get its content, so before the first
                // message it has none.
                slidingMenu.setMenu(sidePanel);

                // Reached only when every step above succeeded; on an exception the loading dialog
                // stays open.
                dismissLoading();



            } catch (Exception e) {
                // Exceptions in building the UI are printed and otherwise dropped.
                e.printStackTrace();
            }
        }
    };

    /**
     * Moves the pager to the bar's selected tab, which is this tab, and recolors it as selected.
     */
    @Override
    public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {

        // on tab selected
        // show respected fragment view
        viewPager.setCurrentItem(actionBar.getSelectedTab().getPosition());
        tab.setCustomView(setTabTextColor(tab, true));

    }

    @Override
    public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction fragmentTransaction) {
        // Recolors the tab leaving selection, then commits the transaction the action bar passed
        // in.
        tab.setCustomView(setTabTextColor(tab, false));
        fragmentTransaction.commit();
    }

    @Override
    public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
    }


    /**
     * Loads subcategories on a background thread. Every branch that has data ends by sending
     * message 0 to the handler. The error branches without data, a failed download and no
     * network only show a toast.
     */
    private void getSubCategorylist() {

        // All network and parsing work runs here, off the main thread. Views are touched only
        // through runOnUiThread or handler.
        Thread thread = new Thread() {

            @Override
            public void run() {

                try {
                    // Gives the worker thread a Looper; any exception is printed and the load
                    // continues.
                    Looper.prepare();

                } catch (Exception e) {
                    e.printStackTrace();
                }


                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The dialog is shown through the UI thread because the worker may not
                        // touch views. It is closed by dismissLoading in the error branches, on
                        // failure, or at the end of handler.
                        customDialogProgress.show();
                    }
                });
                String result = "";


                NetworkCalls networkCalls = new NetworkCalls(CategoryActivityNew.this);
                // Without a network nothing is downloaded and only the no-network toast is shown.
                if (networkCalls.isNetworkAvalable()) {
                    try {




                        String urlnew = "";
                        if(search)
                        {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
                                }
                            });
                            // In search mode categoryId is the search text, encoded as form data,
                            // so "happy birthday" becomes "happy+birthday".
                            urlnew = "https://www.cards.example/mobile_api/search_subcats?devicetype=android&searchtext="+ URLEncoder.encode(categoryId);
                        }
                        else {
                            // For a category, the id is appended to the address passed in the URL
                            // extra.
                            urlnew = ""+url+"&categoryid="+categoryId;
                        }

                        // A top-card id skips the first download and sets a marker string so the
                        // top-card case falls into the branch below.
                        if(topcards_subcatid.contains(categoryId))
                        {
                            result = "topcards_response";
                        }
                        else
                        {
                            result = networkCalls.downloadJesonFromUrl(urlnew);
                        }



                        // Any of these marker phrases anywhere in the response text selects the
                        // special branch; a response without them is treated as valid data.
                        if (result.contains("No results") || result.contains("Parameter searchtext missing") || result.contains("Page number out of bound") || result.contains("Internal error") || result.contains("categoryid is a sub_category") || result.contains("topcards_response"))
                        {
                            if(result.contains("topcards_response"))
                            {
                                // The download deferred above happens here; its parsed map keeps
                                // its other keys, but its subcategories are replaced by the four
                                // fixed entries.
                                result = networkCalls.downloadJesonFromUrl(urlnew);
                                Map<String, Object> mappings = new JsonParser().parseGetSubcategories(result);
                                arraySubcategories = (HashMap<String, Object>)mappings;

                                ArrayList<HashMap<String, String>> subcategoriesResults = new ArrayList<HashMap<String, String>>();

                                HashMap<String, String> subCat = null;

                                for(int i=0;i<4;i++)
                                {
                                    subCat = new HashMap<String, String>();
                                    subCat.put("subcategoryid", topcards_subcatid.get(i));
                                    subCat.put("subcategorytext", topcards_subcatname.get(i));
                                    subCat.put("totalcardscount", "");
                                    subcategoriesResults.add(subCat);
                                }

                                arraySubcategories.put("subcategories", subcategoriesResults);
                                // Opens on the tab of the requested top-card list; for
                                // "highest_rated" startingTab is 2, the third tab.
                                startingTab = topcards_subcatid.indexOf(categoryId);
                                handler.sendEmptyMessage(0);


                            }
                            else
                            {
                                // Every non-top-card error branch closes the loading dialog first
                                // and empties the shared map, dropping any earlier result.
                                dismissLoading();

                                arraySubcategories.clear();


                                if (result.contains("No results")) {
                                    // An empty search still builds one page for the search text,
                                    // flagged with error_results so handler adds no side panel
                                    // rows. An empty category only shows a toast and builds no
                                    // pages.
                                    if (search) {
                                        ArrayList<HashMap<String, String>> subcategoriesResults = new ArrayList<HashMap<String, String>>();
                                        HashMap<String, String> subCat = new HashMap<String, String>();
                                        subCat.put("subcategoryid", categoryId);
                                        subCat.put("subcategorytext", category_name);
                                        subCat.put("totalcardscount", "");
                                        subcategoriesResults.add(subCat);
                                        arraySubcategories.put("subcategories", subcategoriesResults);

                                        arraySubcategories.put("error_results", "yes");

                                        handler.sendEmptyMessage(0);
                                    } else {


                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                showToast("No results");

                                            }
                                        });

                                    }
                                } else if (result.contains("Parameter searchtext missing")) {

                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            showToast("Parameter searchtext missing");
                                        }
                                    });

                                } else if (result.contains("Page number out of bound")) {

                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            showToast("Page number out of bound");
                                        }
                                    });

                                }
                                else if (result.contains("Internal error")) {

                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            showToast("Internal error");
                                        }
                                    });

                                }
                                else if (result.contains("categoryid is a sub_category")) {

                                    // When the id names a subcategory, a single page for it is
                                    // built from the launch id and name.
                                    ArrayList<HashMap<String, String>> subcategoriesResults = new ArrayList<HashMap<String, String>>();


                                    HashMap<String, String> subCat = new HashMap<String, String>();
                                    subCat.put("subcategoryid", categoryId);
                                    subCat.put("subcategorytext", category_name);
                                    subCat.put("totalcardscount", "");
                                    subcategoriesResults.add(subCat);


                                    arraySubcategories.put("subcategories", subcategoriesResults);


                                    handler.sendEmptyMessage(0);

                                }

                            }

                        } else {


                            // Normal response: a category is parsed as is; a search is parsed with
                            // the search parser and gets one subcategory entry for the search text
                            // as its page.
                            if(!search) {
                                Map<String, Object> mappings = new JsonParser().parseGetSubcategories(result);
                                arraySubcategories = (HashMap<String, Object>) mappings;
                            }
                            else
                            {
                                Map<String, Object> mappings = new JsonParser().parseGetSubcategories_search(result);
                                arraySubcategories = (HashMap<String, Object>) mappings;

                                ArrayList<HashMap<String, String>> subcategoriesResults = new ArrayList<HashMap<String, String>>();
                                HashMap<String, String> subCat = new HashMap<String, String>();
                                subCat.put("subcategoryid", categoryId);
                                subCat.put("subcategorytext", category_name);
                                subCat.put("totalcardscount", "");
                                subcategoriesResults.add(subCat);
                                arraySubcategories.put("subcategories", subcategoriesResults);
                            }

                            handler.sendEmptyMessage(0);
                        }





                    } catch (Exception e) {
                        // Any exception in the download or parsing ends the load with the
                        // download-failed toast; handler is not called.
                        e.printStackTrace();
                        showLoadFailed(getResources().getString(R.string.text_download_failed));
                    }
                } else {
                    showLoadFailed(getResources().getString(R.string.text_no_network_available));
                }

            }

        };
        thread.start();

    }

    @Override
    protected void onStop() {
        super.onStop();
        // Ends the analytics session opened in onStart, keeping the two calls paired per visible
        // period.
        FlurryAgent.onEndSession(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        FlurryAgent.onStartSession(this, CommonHelper.Flurry_API_KEY);

    }

    @Override
    protected void onResume() {
        super.onResume();

        // Logged on every resume, so returning to this screen counts again.
        FlurryAgent.logEvent("Category Page");



    }

    @Override
    protected void onPause() {
        super.onPause();

    }

    /** Closes "Loading..." on the UI thread; callable from the worker. */
    private void dismissLoading() {
        // Posted to the UI thread, and closes the dialog only if it exists and is showing, so
        // calling it more than once is harmless.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (customDialogProgress != null && customDialogProgress.isShowing()) {
                    customDialogProgress.dismiss();
                }
            }
        });
    }

    /** Closes "Loading..." and shows why nothing loaded; callable from the worker. */
    private void showLoadFailed(final String message) {
        // The dismissal is posted before the toast, so both run on the UI thread in that order.
        dismissLoading();
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showToast(message);
            }
        });
    }

    /**
     * Shows message for the long duration, centered, using the custom_toast layout inflated
     * without a parent. Must run on the UI thread, so the worker reaches it through runOnUiThread.
     */
    public void showToast(String message)
    {
        LayoutInflater inflater = getLayoutInflater();

        View layout = inflater.inflate(R.layout.custom_toast, null);

        TextView text = (TextView) layout.findViewById(R.id.DateValidationToastText);
        text.setText(message);

        Toast toast = new Toast(getApplicationContext());
        toast.setDuration(Toast.LENGTH_LONG);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.setView(layout);
        toast.show();
    }

    public void shareOnFacebook()
    {

    }

}
