/*
 * Tests CategoryActivityNew and CardSubcategoriesActivity under Robolectric against the stub
 * ApiServer, which setUp starts before each test and tearDown stops after it. Each test opens a
 * screen from an intent that carries a category id or search query, a request URL and a search
 * flag. The helpers wait with TestHost.until for the view pager's adapter and then for a
 * CardListFragment to leave its loading state. Assertions read the rendered tabs, list rows, side
 * panel rows, toasts and the intents the screen starts. Tests that need other data restart the
 * server with edited JSON before opening the screen.
 */
package com.g123.activity;

import static com.g123.birthdaycard.R.drawable.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActionBar;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.g123.activity.helper.CommonHelper;
import com.g123.birthdaycard.R;
import com.g123.stubserver.ApiServer;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Category and search screens, card lists, share, ad-free purchase; stand-in API server. */
@RunWith(RobolectricTestRunner.class)
public class CategoryScreenTest {
    /**
     * These are the request URLs passed in the URL extra. The search test expects a submitted
     * query to start a new screen with exactly SEARCH as its URL.
     */
    static final String SUBCATS = "https://www.ecardhost.example/mobile_api/get_sub_categories?devicetype=android";
    static final String CARDS = "https://www.cardmaker.example/mobile_api/get_card_list?devicetype=android";
    static final String SEARCH = "https://www.cards.example/mobile_api/search_subcats?devicetype=android";

    /**
     * Runs before every test, so each screen loads from the server's default data unless a test
     * restarts it with its own JSON.
     */
    @Before
    public void setUp() throws Exception {
        TestHost.startServer();
    }

    @After
    public void tearDown() {
        TestHost.stopServer();
    }

    /**
     * Sets every extra the screen reads, with an empty icon and MENU_OPTION false. setup() runs
     * create, start and resume, so loading has begun when the activity is returned.
     */
    private static CategoryActivityNew open(String id, String url, boolean search) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CategoryActivityNew.class)
                .putExtra("CategoryId", id).putExtra("CATEGORY_NAME", "Birthday").putExtra("CATEGORY_ICON", "")
                .putExtra("URL", url).putExtra("SEARCH", search).putExtra("MENU_OPTION", false);
        return Robolectric.buildActivity(CategoryActivityNew.class, intent).setup().get();
    }

    private static ViewPager pager(CategoryActivityNew screen) {
        return screen.findViewById(R.id.pager);
    }

    /** Waits for the pages, then for page pos's card list or message. */
    private static CardListFragment page(CategoryActivityNew screen, int pos) throws InterruptedException {
        // The pager's adapter is set only after the subcategory download ends, so this wait comes
        // first. instantiateItem hands back the fragment for pos even when that page has not been
        // shown yet.
        TestHost.until(() -> pager(screen).getAdapter() != null);
        return loaded((CardListFragment) pager(screen).getAdapter().instantiateItem(pager(screen), pos));
    }

    private static CardListFragment loaded(CardListFragment list) throws InterruptedException {
        // A page counts as loaded once its list view exists and either has an adapter with cards
        // or its message has changed from "Loading..." to some other text, such as "No results".
        TestHost.until(() -> list.lv_cards != null
                && (list.lv_cards.getAdapter() != null || !"Loading...".equals(list.tv_card_list_message.getText().toString())));
        return list;
    }

    private static List<View> rows(CardListFragment list) {
        var adapter = list.lv_cards.getAdapter();
        List<View> rows = new ArrayList<>();
        // Passing a null convertView inflates a fresh row for each position. A list with no
        // adapter, as on an error page, yields an empty list.
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) rows.add(adapter.getView(i, null, list.lv_cards));
        return rows;
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static String titles(CardListFragment list) {
        return String.join(", ", rows(list).stream().map(row -> text(row, R.id.txt_cardTitle)).toList());
    }

    /** The side panel's rows (headings and subcategories) by their text. */
    private static Map<String, View> panel(CategoryActivityNew screen) {
        ViewGroup container = screen.findViewById(R.id.left_panel_container);
        Map<String, View> rows = new LinkedHashMap<>();
        // Only ViewGroup children are rows, keyed by the text of their first child. LinkedHashMap
        // keeps the on-screen order that keySet().toString() is compared against.
        for (int i = 0; i < container.getChildCount(); i++)
            if (container.getChildAt(i) instanceof ViewGroup row) rows.put(((TextView) row.getChildAt(0)).getText().toString(), row);
        return rows;
    }

    private static String shape(CategoryActivityNew screen) {
        // Builds a text such as "tabs=2 pages=2". It needs the pager adapter, so call it only
        // after page() has waited for it.
        return "tabs=" + screen.getActionBar().getTabCount() + " pages=" + pager(screen).getAdapter().getCount();
    }

    private static String tabText(ActionBar bar, int pos) {
        return text(bar.getTabAt(pos).getCustomView(), R.id.custom_tab_textview);
    }

    private static int background(View row) {
        // Returns the drawable resource the row's lower layout background was inflated from, as
        // recorded by the shadow, so it can be compared with constants such as card_list_bg1_1_2.
        return shadowOf(row.findViewById(R.id.layout_lower).getBackground()).getCreatedFromResId();
    }

    private static Intent started(CategoryActivityNew screen, Class<?> screenClass) {
        // getNextStartedActivity removes the intent it returns, so repeated calls check successive
        // starts in order.
        Intent intent = shadowOf(screen).getNextStartedActivity();
        assertEquals(screenClass.getName(), intent.getComponent().getClassName());
        return intent;
    }

    @Test
    public void categoryShowsATabAPageAndAPanelRowPerSubcategory() throws Exception {
        // Category "11" has two subcategories, so the screen gets two tabs, two pages and two
        // panel rows in the same order.
        var screen = open("11", SUBCATS, false);
        assertEquals("Cake Chaos, Another Year Older, Party Animal, Candle Count, Birthday Dance", titles(page(screen, 0)));
        ActionBar bar = screen.getActionBar();
        assertEquals("tabs=2 pages=2", shape(screen));
        assertEquals("Funny Birthday", tabText(bar, 0));
        assertEquals("Birthday for Friends", tabText(bar, 1));
        assertEquals(0, bar.getSelectedNavigationIndex());
        assertEquals("[Funny Birthday, Birthday for Friends]", panel(screen).keySet().toString());

        // The menu button opens the sliding menu. A panel row click moves both the pager and the
        // selected tab to that subcategory and closes the menu. Idling the main looper runs the
        // work the click posts.
        screen.btn_menu.performClick();
        assertTrue(screen.slidingMenu.isMenuShowing());
        panel(screen).get("Birthday for Friends").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, pager(screen).getCurrentItem());
        assertEquals(1, bar.getSelectedNavigationIndex());
        assertFalse(screen.slidingMenu.isMenuShowing());
        assertEquals("Best Friend Forever, Cheers Buddy", titles(page(screen, 1)));
    }

    @Test
    public void cardRowShowsItsCardAndPictureAndOpensIt() throws Exception {
        JSONObject data = ApiServer.loadData();
        // Gives the second subcategory of the first occasion a non-ASCII name, then restarts the
        // server with that data so the rows must show the text unchanged.
        data.getJSONArray("categories").getJSONObject(0).getJSONArray("occasions").getJSONObject(0)
                .getJSONArray("subcategories").getJSONObject(1).put("text", "Cumpleaños de Amigos");
        TestHost.startServer(data);
        var screen = open("11", SUBCATS, false);
        List<View> rows = rows(page(screen, 1));
        assertEquals(2, rows.size());
        View row = rows.get(0);
        String shown = "";
        // Joins five text fields of the row with "|" so a single assertion checks the subcategory,
        // title, description, views and sent counts.
        for (int id : new int[] {R.id.txt_subcategory, R.id.txt_cardTitle, R.id.txt_cardDesc, R.id.txt_Viewsleft, R.id.txt_view_right})
            shown += text(row, id) + "|";
        assertEquals("Cumpleaños de Amigos|Best Friend Forever|A birthday for friends card|681 Views|206 Sent|", shown);
        ImageView picture = row.findViewById(R.id.card_image);
        // The picture downloads in the background, so the test waits until it has decoded into a
        // bitmap before checking its width.
        TestHost.until(() -> picture.getDrawable() instanceof BitmapDrawable);
        assertEquals("the picture decodes", 16, ((BitmapDrawable) picture.getDrawable()).getBitmap().getWidth());
        // In a two-row list the first row uses card_list_bg1_1_2 and the second card_list_bg1_2_2.
        assertEquals(card_list_bg1_1_2, background(row));
        assertEquals(card_list_bg1_2_2, background(rows.get(1)));

        // Both the picture and the view/send button start ViewEcardActivity with that row's card
        // image URL.
        row.findViewById(R.id.card_image).performClick();
        assertEquals(TestHost.server.baseUrl() + "/icons/card-1006.png", started(screen, ViewEcardActivity.class).getStringExtra("cardUrl_ViewCardScreen"));
        rows.get(1).findViewById(R.id.btn_viewsend).performClick();
        assertEquals(TestHost.server.baseUrl() + "/icons/card-1007.png", started(screen, ViewEcardActivity.class).getStringExtra("cardUrl_ViewCardScreen"));
    }

    @Test
    public void topCardIdShowsTheFourFixedTabsAndOpensOnItsOwn() throws Exception {
        // The "highest_rated" id with the card-list URL shows four fixed tabs and opens on index
        // 2, with the pager and the selected tab in agreement.
        var screen = open("highest_rated", CARDS, false);
        List<View> rows = rows(page(screen, 2));
        ActionBar bar = screen.getActionBar();
        assertEquals("tabs=4 pages=4", shape(screen));
        assertEquals("Most Popular", tabText(bar, 0));
        assertEquals(2, bar.getSelectedNavigationIndex());
        assertEquals(2, pager(screen).getCurrentItem());
        assertEquals("Pumpkin Grin", text(rows.get(0), R.id.txt_cardTitle));
    }

    @Test
    public void subcategoryIdGivesOnePageAndUnknownIdOnlyAToast() throws Exception {
        // A subcategory id gives one tab labelled "Birthday" and one page, here listing five
        // cards.
        var screen = open("111", SUBCATS, false);
        CardListFragment list = page(screen, 0);
        assertEquals("tabs=1 pages=1", shape(screen));
        assertEquals("Birthday", tabText(screen.getActionBar(), 0));
        assertEquals(5, rows(list).size());

        // An unknown id ends with a "No results" toast, no pager adapter and no tabs. Idling the
        // looper lets the loading dialog close before its state is checked.
        var unknown = open("99", SUBCATS, false);
        TestHost.until(() -> ShadowToast.getLatestToast() != null);
        assertEquals("No results", text(ShadowToast.getLatestToast().getView(), R.id.DateValidationToastText));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse("Loading... is gone", ShadowDialog.getLatestDialog().isShowing());
        assertNull(pager(unknown).getAdapter());
        assertEquals(0, unknown.getActionBar().getTabCount());
    }

    @Test
    public void failedDownloadOrNoNetworkClosesLoadingWithAToast() throws Exception {
        // With the server killed the download fails, and the screen shows the text_download_failed
        // string and closes its progress dialog.
        TestHost.killServer();
        var failed = open("11", SUBCATS, false);
        TestHost.until(() -> ShadowToast.getLatestToast() != null);
        assertEquals(failed.getString(R.string.text_download_failed), text(ShadowToast.getLatestToast().getView(), R.id.DateValidationToastText));
        assertFalse(failed.customDialogProgress.isShowing());

        // Clears the first toast so the next wait needs the offline screen's own toast.
        ShadowToast.reset();
        TestHost.goOffline();
        var offline = open("11", SUBCATS, false);
        TestHost.until(() -> ShadowToast.getLatestToast() != null);
        assertEquals("No network available", text(ShadowToast.getLatestToast().getView(), R.id.DateValidationToastText));
        assertFalse(offline.customDialogProgress.isShowing());
    }

    @Test
    public void searchShowsTheQueryPageAndPanelRowsThatReloadIt() throws Exception {
        // In search mode the query travels as CategoryId. The screen shows no tabs, one result
        // page, the query in the field, and panel rows built from the results.
        var screen = open("ha", SEARCH, true);
        CardListFragment list = page(screen, 0);
        assertEquals("tabs=0 pages=1", shape(screen));
        assertEquals("ha", screen.edit_search.getText().toString());
        assertEquals("Cake Chaos, Thanks a Lot, Spooky Night, Pumpkin Grin", titles(list));
        assertEquals("[Everyday Cards, Thank You Notes, Events & Holiday Celebrations, Happy Halloween]", panel(screen).keySet().toString());

        // The panel click reloads the search with a new adapter, so keeping the old one lets the
        // wait detect the reload.
        var before = pager(screen).getAdapter();
        screen.btn_menu.performClick();
        panel(screen).get("Happy Halloween").performClick();
        TestHost.until(() -> pager(screen).getAdapter() != before);
        assertFalse(screen.slidingMenu.isMenuShowing());
        assertEquals("Happy Halloween", screen.edit_search.getText().toString());
        assertEquals("Spooky Night, Pumpkin Grin", titles(page(screen, 0)));
    }

    @Test
    public void searchWithoutMatchesShowsTheErrorPageAndTheFieldStartsOnlyANonBlankQuery() throws Exception {
        // A query with no matches leaves the list without an adapter and shows "No results", with
        // an empty side panel.
        var screen = open("zzz", SEARCH, true);
        CardListFragment list = page(screen, 0);
        assertEquals("tabs=0 pages=1", shape(screen));
        assertNull(list.lv_cards.getAdapter());
        assertEquals("No results", list.tv_card_list_message.getText().toString());
        assertTrue(panel(screen).isEmpty());

        // A blank query starts nothing, whether sent with the button or with the keyboard's search
        // action.
        screen.edit_search.setText("   ");
        screen.btn_search.performClick();
        screen.edit_search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertNull(shadowOf(screen).getNextStartedActivity());

        // The cancel button is visible only while the field holds text. Pressing it empties the
        // field and hides the button again.
        screen.edit_search.setText("cake");
        assertEquals(View.VISIBLE, screen.btn_cancel.getVisibility());
        screen.btn_cancel.performClick();
        assertEquals("", screen.edit_search.getText().toString());
        assertEquals(View.INVISIBLE, screen.btn_cancel.getVisibility());

        // Each way of submitting starts a new CategoryActivityNew with the query as CategoryId,
        // SEARCH true and the SEARCH URL, then clears the field.
        for (Runnable go : new Runnable[] {screen.btn_search::performClick, () -> screen.edit_search.onEditorAction(EditorInfo.IME_ACTION_SEARCH)}) {
            screen.edit_search.setText("cake");
            go.run();
            Intent search = started(screen, CategoryActivityNew.class);
            assertEquals("cake", search.getStringExtra("CategoryId"));
            assertTrue(search.getBooleanExtra("SEARCH", false));
            assertEquals(SEARCH, search.getStringExtra("URL"));
            assertEquals("", screen.edit_search.getText().toString());
        }
    }

    @Test
    public void shareMenuFacebookRowPostsTheLoadedShareUrl() throws Exception {
        // Empties the shared static share fields so the URL checked below must come from the
        // loaded data.
        CommonHelper.shareUrl = CommonHelper.shareText = "";
        var screen = open("11", SUBCATS, false);
        page(screen, 0);
        screen.btn_share.performClick();
        assertTrue(screen.slidingMenu.isMenuShowing());
        screen.findViewById(R.id.layout_facebook).performClick();
        assertFalse(screen.slidingMenu.isMenuShowing());
        Intent post = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, post.getAction());
        // The Facebook row opens the sharer URL, with the share link in u and the share text in
        // quote, each URL-encoded as UTF-8.
        assertEquals("https://www.facebook.com/sharer/sharer.php?u=" + URLEncoder.encode("https://www.cardsite.example/birthday", "UTF-8")
                + "&quote=" + URLEncoder.encode("Send a free Birthday ecard", "UTF-8"), post.getDataString());
    }

    @Test
    public void adFreeDotOpensPurchaseThatEndsUnpaid() throws Exception {
        var screen = open("11", SUBCATS, false);
        screen.findViewById(R.id.ad_free_dot_image).performClick();
        Intent buy = started(screen, InAppBillingActivity.class);
        InAppBillingActivity billing = Robolectric.buildActivity(InAppBillingActivity.class, buy).setup().get();
        TextView status = billing.findViewById(R.id.tv_purchase_status);
        billing.findViewById(R.id.btn_subscribe_12_months).performClick();
        assertTrue(status.getText().toString().contains("not completed"));
        assertFalse(CommonHelper.return3MonthsPurchaseStatus(billing));
        assertFalse(CommonHelper.return12MonthsPurchaseStatus(billing));
    }

    @Test
    public void subcategoriesScreenListsItsCategoryWithBackgroundsBySizeAndPosition() throws Exception {
        // Expected backgrounds per category id. Lists of one to four rows use bg1_i_n, where i is
        // the 1-based row and n the row count. Category "11" has seven rows: they use bg1 to bg5
        // with suffix _1_5, and bg5_1_5 repeats after the fifth row.
        Map<String, int[]> backgrounds = Map.of(
                "11", new int[] {card_list_bg1_1_5, card_list_bg2_1_5, card_list_bg3_1_5, card_list_bg4_1_5, card_list_bg5_1_5, card_list_bg5_1_5, card_list_bg5_1_5},
                "121", new int[] {card_list_bg1_1_1},
                "131", new int[] {card_list_bg1_1_3, card_list_bg1_2_3, card_list_bg1_3_3},
                "141", new int[] {card_list_bg1_1_4, card_list_bg1_2_4, card_list_bg1_3_4, card_list_bg1_4_4});
        for (Map.Entry<String, int[]> c : backgrounds.entrySet()) {
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), CardSubcategoriesActivity.class)
                    .putExtra("CategoryId", c.getKey()).putExtra("CATEGORY_NAME", "CumpleaÃ±os").putExtra("URL", CARDS);
            var screen = Robolectric.buildActivity(CardSubcategoriesActivity.class, intent).setup().get();
            assertEquals("Cumpleaños", text(screen.getWindow().getDecorView(), R.id.tv_subcategory_name));
            // The card list is the fragment in card_list_container, and the test waits until it
            // has loaded.
            CardListFragment list = loaded((CardListFragment) screen.getSupportFragmentManager().findFragmentById(R.id.card_list_container));
            List<View> rows = rows(list);
            // The category id is in the message so a failure shows which entry of the map broke.
            assertEquals(c.getKey(), c.getValue().length, rows.size());
            for (int i = 0; i < rows.size(); i++) assertEquals(c.getKey() + " row " + i, c.getValue()[i], background(rows.get(i)));
            assertEquals("Cumpleaños", text(rows.get(rows.size() - 1), R.id.txt_subcategory));
        }
    }
}
