/*
 * Drives the screens reached from BaseActivity's side menu with Robolectric, checking what each
 * tap starts. It covers the menu rows, the member label, the birthday/anniversary list, the card
 * viewer, the video player and the OAuth web view. CommonHelper's activity stack, category list
 * and logo flag are static. So are the billing subscriptions and the returnurl value. setUp and
 * tearDown reset them so tests do not see each other's screens. describe flattens each started
 * intent into one comparable string.
 */
package com.g123.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import com.android.vending.billing.BillingService;
import com.g123.activity.helper.CommonHelper;
import com.g123.activity.helper.GetCategoriesDataClass;
import com.g123.activity.helper.JsonParser;
import com.g123.activity.helper.NetworkCalls;
import com.g123.birthdaycard.R;
import com.g123.birthdaycard.activity.HomeActivity;

import java.util.ArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowVideoView;

/**
 * The side-menu screens: BaseActivity's top bar and left menu, SideMenuHelper's rows
 * and HandleClickEventsForMenu's actions, the birthday/anniversary list, the card viewer, the video
 * player and the OAuth web view.
 */
@RunWith(RobolectricTestRunner.class)
public class BaseScreensTest {
    /**
     * Card list intents from menu row 0 and from the friends list rows must all carry this URL.
     */
    static final String CARD_LIST_URL = "https://www.cardmaker.example/mobile_api/get_card_list?devicetype=android";

    @Before
    public void setUp() {
        // Activities built in earlier tests stay on the static stack unless it is cleared, which
        // would break the size checks.
        CommonHelper.getInstance().getActivityStack().clear();
        // The logo acts only while this flag is true, and the logo tests check that a click sets
        // it back to true.
        CommonHelper.imglogoClick = true;
    }

    @After
    public void tearDown() {
        TestHost.stopServer();
        // Subscriptions, categories, stack and returnurl are static, so each is reset after every
        // test.
        BillingService.setSubscribed(InAppCheckQuery.SUBSCRIPTION_3_MONTHS, false);
        BillingService.setSubscribed(InAppCheckQuery.SUBSCRIPTION_12_MONTHS, false);
        CommonHelper.setArrayListgetCategoriesDataClasses(new ArrayList<GetCategoriesDataClass>());
        CommonHelper.getInstance().getActivityStack().clear();
        TumblrExampleActivity.returnurl = "";
    }

    /** What a started intent opens: the screen and its key extras, or the action and its data. */
    private static String describe(Intent intent) {
        if (Intent.ACTION_CHOOSER.equals(intent.getAction())) {
            // A share chooser is described by its wrapped intent. For example, the invite row
            // gives "chooser android.intent.action.SEND text/plain".
            Intent inner = intent.getParcelableExtra(Intent.EXTRA_INTENT);
            return "chooser " + inner.getAction() + " " + inner.getType();
        }
        if (intent.getComponent() == null) {
            // An implicit intent with no component, such as a link or mail row, is described as
            // its action plus its data string.
            return intent.getAction() + " " + intent.getDataString();
        }
        String name = intent.getComponent().getClassName();
        // Keeps only the simple class name, then appends the category or tab. For example, the
        // event calendar row gives "GreetingsTabActivity tab 1".
        name = name.substring(name.lastIndexOf('.') + 1);
        if (intent.hasExtra("CategoryId")) name += " " + intent.getStringExtra("CategoryId");
        if (intent.hasExtra("tabvalue")) name += " tab " + intent.getStringExtra("tabvalue");
        return name;
    }

    @Test
    public void eachSideMenuRowGivesItsAction() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        assertTrue(CommonHelper.getInstance().getActivityStack().contains(home));
        // rows and expected are parallel arrays of 16 entries each, one per menu row, in on-screen
        // order.
        int[] rows = { R.id.layout_most_popular_card, R.id.layout_most_Viewed_card, R.id.layout_highest_rated_card,
                R.id.layour_Latest_card, R.id.layour_event_calendar, R.id.layour_Home, R.id.layour_settings,
                R.id.inapp_purchase, R.id.layout_privacy, R.id.layou_terms_n_Policy, R.id.layout_copyright,
                R.id.layout_about_us, R.id.layout_rate, R.id.layout_invite, R.id.layout_faq, R.id.layout_report };
        String[] expected = { "CategoryActivityNew most_popular", "CategoryActivityNew most_viewed",
                "CategoryActivityNew highest_rated", "CategoryActivityNew latest_additions",
                "GreetingsTabActivity tab 1", "GreetingsTabActivity tab 0", "GreetingsTabActivity tab 4",
                "InAppBillingActivity",
                "android.intent.action.VIEW https://www.cardsite.example/privacy",
                "android.intent.action.VIEW https://www.cardsite.example/terms",
                "android.intent.action.VIEW https://www.cardsite.example/copyright",
                "android.intent.action.VIEW https://www.cardsite.example/about-us",
                "android.intent.action.VIEW market://details?id=com.g123.birthdaycard",
                "chooser android.intent.action.SEND text/plain",
                "android.intent.action.VIEW https://www.cardsite.example/faq",
                "android.intent.action.SENDTO mailto:support@cardsite.example" };
        View menuButton = home.findViewById(R.id.btn_base_menu);
        for (int i = 0; i < rows.length; i++) {
            // Each row closes the menu, so the menu is opened again before every tap.
            menuButton.performClick();
            assertTrue(home.slidingMenu.isMenuShowing());
            // performClick returns true only when the row has a click listener.
            assertTrue(home.findViewById(rows[i]).performClick());
            Intent started = shadowOf(home).getNextStartedActivity();
            assertEquals(expected[i], describe(started));
            assertFalse("row " + i + " closes the menu", home.slidingMenu.isMenuShowing());
            if (i == 0) {
                assertEquals(CARD_LIST_URL, started.getStringExtra("URL"));
                assertFalse(started.getBooleanExtra("SEARCH", true));
                assertFalse(started.getBooleanExtra("MENU_OPTION", true));
            }
        }
        // Every row started exactly one screen; nothing is left over.
        assertNull(shadowOf(home).getNextStartedActivity());
        // The top bar's button also closes an open menu.
        menuButton.performClick();
        // The first click opens the menu and the second closes it.
        menuButton.performClick();
        assertFalse(home.slidingMenu.isMenuShowing());

        // The birthday list carries the same menu, in menu mode.
        FriendsDetailsListActivity list = Robolectric.buildActivity(FriendsDetailsListActivity.class).setup().get();
        assertTrue(list.findViewById(R.id.layout_most_Viewed_card).performClick());
        Intent started = shadowOf(list).getNextStartedActivity();
        assertEquals("CategoryActivityNew most_viewed", describe(started));
        // The birthday list builds the same menu in menu mode, so its rows pass MENU_OPTION true
        // where the home screen passes false.
        assertTrue(started.getBooleanExtra("MENU_OPTION", false));
    }

    @Test
    public void membersSeeActiveProRowWithoutPurchase() {
        for (String product : new String[] { InAppCheckQuery.SUBSCRIPTION_3_MONTHS, InAppCheckQuery.SUBSCRIPTION_12_MONTHS }) {
            BillingService.setSubscribed(product, true);
            HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
            assertEquals("CardMaker PRO \n(Active Member)",
                    ((TextView) home.findViewById(R.id.txt_inapp_purchase)).getText().toString());
            // For members the row has no click listener, so the tap returns false and nothing is
            // started.
            assertFalse(product, home.findViewById(R.id.inapp_purchase).performClick());
            assertNull(shadowOf(home).getNextStartedActivity());
            // The flag is cleared before the next product, so each pass sees only one
            // subscription.
            BillingService.setSubscribed(product, false);
        }
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Without a subscription the label loses the member suffix.
        assertEquals("CardMaker PRO", ((TextView) home.findViewById(R.id.txt_inapp_purchase)).getText().toString());
    }

    /** Opens the list with the given Check extra (none when null) and taps each of its rows. */
    private void checkFriendsList(String check, int header, int text1, int text2, String occasionId, String occasionName) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FriendsDetailsListActivity.class);
        // With no extra the list shows birthdays; "Anniversary" switches it to the anniversary
        // texts.
        if (check != null) intent.putExtra("Check", check);
        FriendsDetailsListActivity list = Robolectric.buildActivity(FriendsDetailsListActivity.class, intent).setup().get();
        assertEquals(list.getString(header), ((TextView) list.findViewById(R.id.tvheader)).getText().toString());
        assertEquals(list.getString(text1), ((TextView) list.findViewById(R.id.tvchangedtext1)).getText().toString());
        assertEquals(list.getString(text2), ((TextView) list.findViewById(R.id.tvchangedtext2)).getText().toString());

        ListView rows = list.findViewById(R.id.liview);
        // The ListView creates row views only after measure and layout. 1600 pixels of height lets
        // all four rows exist at once.
        rows.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        rows.layout(0, 0, 480, 1600);
        assertEquals(4, rows.getAdapter().getCount());
        assertEquals(4, rows.getChildCount());
        for (int i = 0; i < 4; i++) {
            // Every row opens the same occasion, which is the list's own kind, not a per-person
            // choice.
            assertTrue(rows.getChildAt(i).findViewById(R.id.tvselectecard).performClick());
            Intent started = shadowOf(list).getNextStartedActivity();
            assertEquals(CardSubcategoriesActivity.class.getName(), started.getComponent().getClassName());
            assertEquals(occasionId, started.getStringExtra("CategoryId"));
            assertEquals(occasionName, started.getStringExtra("CATEGORY_NAME"));
            assertEquals(CARD_LIST_URL, started.getStringExtra("URL"));
        }
    }

    @Test
    public void friendsListFollowsCheckAndRowsOpenTheirOccasion() throws Exception {
        TestHost.startServer();
        // The list reads its occasions from CommonHelper's categories, so these are downloaded and
        // parsed first. The expected ids, 11 for Birthday and 14 for Anniversary, come from this
        // data.
        String json = new NetworkCalls(RuntimeEnvironment.getApplication())
                .downloadJesonFromUrl("https://www.cardsite.example/mobile_api/get_categories?devicetype=android");
        CommonHelper.setArrayListgetCategoriesDataClasses(new JsonParser().getCategoreiesDetails(json));

        checkFriendsList(null, R.string.birthdays, R.string.bday_attach, R.string.bday_import, "11", "Birthday");
        checkFriendsList("Anniversary", R.string.anniversary, R.string.anvrsry_attach, R.string.anvrsry_import, "14", "Anniversary");
    }

    @Test
    public void friendsListLogoUnwindsStackAndOpensHome() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        FriendsDetailsListActivity list = Robolectric.buildActivity(FriendsDetailsListActivity.class).setup().get();
        // Both screens are on the static stack, which the logo then unwinds.
        assertEquals(2, CommonHelper.getInstance().getActivityStack().size());

        list.findViewById(R.id.img_logo).performClick();
        // The home screen is opened by action name, not by class.
        assertEquals("com.app.greetings123.activity.HomeActivity", shadowOf(list).getNextStartedActivity().getAction());
        assertTrue(list.isFinishing());
        // The logo finishes every screen on the stack, not only the one tapped.
        assertTrue(home.isFinishing());
        assertTrue(CommonHelper.getInstance().getActivityStack().isEmpty());
        assertTrue("the logo is clickable again", CommonHelper.imglogoClick);
    }

    @Test
    public void viewCardLoadsUrlDismissesProgressAndLogoOpensTabs() {
        String url = "http://127.0.0.1/icons/card-1001.png";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ViewEcardActivity.class)
                .putExtra("cardUrl_ViewCardScreen", url);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ViewEcardActivity view = Robolectric.buildActivity(ViewEcardActivity.class, intent).setup().get();
        WebView web = view.findViewById(R.id.WebView_ViewCardScreen);
        assertEquals(url, shadowOf(web).getLastLoadedUrl());
        Dialog progress = ShadowDialog.getLatestDialog();
        // The progress dialog stays up until the page finishes.
        assertTrue(progress.isShowing());

        shadowOf(web).getWebViewClient().onPageFinished(web, url);
        assertFalse(progress.isShowing());
        // Dismissing a dialog that is already closed must not throw.
        shadowOf(web).getWebViewClient().onPageFinished(web, url); // a second finish (redirect) is harmless

        View logo = view.findViewById(R.id.img_logo);
        assertTrue("the logo stays on screen", logo.isShown());
        logo.performClick();
        // From the card viewer the logo opens the tabs screen by action and unwinds the stack like
        // the list's logo.
        assertEquals("com.app.greetings123.activity.GreetingsTabActivity", shadowOf(view).getNextStartedActivity().getAction());
        assertTrue(view.isFinishing());
        assertTrue(home.isFinishing());
        assertTrue(CommonHelper.getInstance().getActivityStack().isEmpty());
    }

    @Test
    public void videoPlaysItsUrlAndClosesAtTheEnd() {
        String url = "http://127.0.0.1/videos/1001.mp4";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoPlayActivity.class)
                .putExtra("video_url_viewnsend", url);
        VideoPlayActivity player = Robolectric.buildActivity(VideoPlayActivity.class, intent).setup().get();
        VideoView video = player.findViewById(R.id.VideoView);
        ShadowVideoView shadow = shadowOf(video);
        assertEquals(url, shadow.getVideoURIString());
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());

        // Preparing the video starts playback and closes the progress dialog.
        shadow.getOnPreparedListener().onPrepared(null);
        assertEquals(ShadowVideoView.START, shadow.getCurrentVideoState());
        assertFalse(progress.isShowing());
        assertFalse(player.isFinishing());

        // The player closes itself when the video ends.
        shadow.getOnCompletionListener().onCompletion(null);
        assertTrue(player.isFinishing());
    }

    @Test
    public void oauthFollowsUrlsUntilTheRedirect() {
        String start = "http://127.0.0.1/oauth/authorize?token=abc";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TumblrOAuthActivity.class)
                .putExtra("oauthurl", start);
        Activity oauth = Robolectric.buildActivity(TumblrOAuthActivity.class, intent).setup().get();
        WebView web = oauth.findViewById(R.id.webView);
        assertEquals(start, shadowOf(web).getLastLoadedUrl());

        String login = "http://127.0.0.1/oauth/login";
        // A URL other than the callback is loaded in the same web view, and nothing is recorded
        // yet.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, login));
        assertEquals(login, shadowOf(web).getLastLoadedUrl());
        assertFalse(oauth.isFinishing());
        assertEquals("", TumblrExampleActivity.returnurl);

        String redirect = "http://callback.example/greetings123?oauth_verifier=xyz";
        // The callback URL is stored in returnurl instead of being loaded, so the last loaded URL
        // stays the login page, and the screen finishes.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, redirect));
        assertEquals(redirect, TumblrExampleActivity.returnurl);
        assertEquals(login, shadowOf(web).getLastLoadedUrl());
        assertTrue(oauth.isFinishing());
    }
}
