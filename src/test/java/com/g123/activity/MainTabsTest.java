/*
 * Tests GreetingsTabActivity under Robolectric with shadows that give tab indicators their views
 * and let tab activities be started by hand from their recorded intents. Tests seed preferences,
 * the DBAdapter contacts, the favorites table or the stub server, start the tabs and read the
 * count bubbles, the banner and the tab lists. FakeContacts is registered under the contacts
 * authority so that permission results trigger an import from its rows. tearDown clears the static
 * state the tests touch: the server, recorded tab activities, subscription flags and the shared
 * category list. Without it, that state would carry into the next test.
 */
package com.g123.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.DataSetObserver;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Event;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.android.vending.billing.BillingService;
import com.g123.activity.helper.CommonHelper;
import com.g123.activity.helper.JsonParser;
import com.g123.activity.helper.NetworkCalls;
import com.g123.birthdaycard.R;
import com.g123.birthdaycard.activity.HomeActivity;
import com.g123.db.DBAdapter;
import com.g123.stubserver.ApiServer;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/** Main tabs, contact import and the home tab's category list. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {TestHost.ShadowTabHostWithIndicators.class, TestHost.ShadowTabActivities.class})
public class MainTabsTest {
    // Positions in the tab widget of the favorites and alert tabs, whose indicators carry the
    // count bubbles.
    private static final int FAVORITE = 2, ALERT = 3;
    // Expected imported rows in "fb_id name date" form. The birthday list has no closing bracket,
    // so a test can append further rows or just "]".
    private static final String IMPORT_BIRTHDAYS = "[phone_1 Ann Lee 03/07/1985, phone_2 Bob Ray 11/02/1900";
    private static final String IMPORT_ANNIVERSARIES = "[phone_1 Ann Lee 06/20/2010, phone_3 Cy Tan 09/05/2001]";
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());

    @After
    public void tearDown() {
        TestHost.stopServer();
        TestHost.ShadowTabActivities.started.clear();
        BillingService.setSubscribed(InAppCheckQuery.SUBSCRIPTION_3_MONTHS, false);
        BillingService.setSubscribed(InAppCheckQuery.SUBSCRIPTION_12_MONTHS, false);
        CommonHelper.setArrayListgetCategoriesDataClasses(new ArrayList<>());
    }

    /** The phone's contacts provider: contact id, name, event date, event type per row. */
    public static class FakeContacts extends ContentProvider {
        /**
         * Contact events as id, name, start date and type. Going by the expected imports, the
         * year-less "--11-02" is stored as 11/02/1900 and the unpadded "2001-9-5" as 09/05/2001.
         * The TYPE_OTHER row and Eve Fox's unparsable date are not imported.
         */
        static final Object[][] EVENTS = {
            {"1", "Ann Lee", "1985-03-07", Event.TYPE_BIRTHDAY},
            {"1", "Ann Lee", "2010-06-20", Event.TYPE_ANNIVERSARY},
            {"2", "Bob Ray", "--11-02", Event.TYPE_BIRTHDAY},
            {"3", "Cy Tan", "2001-9-5", Event.TYPE_ANNIVERSARY},
            {"3", "Cy Tan", "2000-01-01", Event.TYPE_OTHER},
            {"4", "Eve Fox", "sometime", Event.TYPE_BIRTHDAY},
        };

        /**
         * Lists the column names in the same order as the EVENTS fields, so a name's index here is
         * its position in each event.
         */
        static final List<String> COLUMNS = Arrays.asList(ContactsContract.Data.CONTACT_ID,
                ContactsContract.Data.DISPLAY_NAME, Event.START_DATE, Event.TYPE);

        @Override public boolean onCreate() { return true; }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Ignores the URI, selection, arguments and sort order, and returns every event with
            // the requested columns. The projection must be non-null and name only COLUMNS
            // entries, since any other name gives index -1 and the lookup throws.
            MatrixCursor cursor = new MatrixCursor(projection);
            for (Object[] e : EVENTS) {
                Object[] values = new Object[projection.length];
                for (int i = 0; i < projection.length; i++) values[i] = e[COLUMNS.indexOf(projection[i])];
                cursor.addRow(values);
            }
            return cursor;
        }

        /**
         * The provider serves queries only. The other operations do nothing and return null or 0.
         */
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    private ActivityController<GreetingsTabActivity> startTabs(String tabvalue) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GreetingsTabActivity.class);
        // Without the extra the tabs open on "Home". The tests pass "3" for the notification tab
        // and "4" when the settings tab is used.
        if (tabvalue != null) intent.putExtra("tabvalue", tabvalue);
        return Robolectric.buildActivity(GreetingsTabActivity.class, intent).setup();
    }

    private static TextView bubble(int tab) {
        // Reads the static tabHost, so it reflects the GreetingsTabActivity that last set that
        // field.
        return GreetingsTabActivity.tabHost.getTabWidget().getChildAt(tab).findViewById(R.id.bubblenoofbdays);
    }

    /** Starts a tab's activity from its recorded intent, as the tab host would, under its tag. */
    private static <T extends Activity> T startTab(Class<T> cls, String tag) {
        // Takes the intent the tab's spec holds and checks its class. It records the built
        // activity under the tag in ShadowTabActivities.started, which tearDown clears.
        Intent intent = shadowOf(shadowOf(GreetingsTabActivity.tabHost).getSpecByTag(tag)).getContentAsIntent();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(cls, intent).setup().get();
        TestHost.ShadowTabActivities.started.put(tag, activity);
        return activity;
    }

    private static ListAdapter list(Activity tab) {
        return ((ListView) tab.findViewById(R.id.lv_tab_items)).getAdapter();
    }

    private static String listed(Activity tab) {
        List<Object> items = new ArrayList<>();
        // Collects each item through getItem, so the string shows the items' own toString text.
        for (int i = 0; i < list(tab).getCount(); i++) items.add(list(tab).getItem(i));
        return items.toString();
    }

    /** Counts the tab list's refreshes from now on. */
    private static int[] refreshes(Activity tab) {
        // A one-element array lets the anonymous observer update a count the test reads later.
        int[] count = {0};
        list(tab).registerDataSetObserver(new DataSetObserver() {
            @Override public void onChanged() { count[0]++; }
        });
        return count;
    }

    /** Stored contacts of a type: "fb_id name date". */
    private static List<String> contacts(String type) {
        DBAdapter db = new DBAdapter(RuntimeEnvironment.getApplication()).open();
        Cursor cur = db.getContacts(type);
        List<String> rows = new ArrayList<>();
        while (cur.moveToNext()) rows.add(cur.getString(1) + " " + cur.getString(0) + " " + cur.getString(type.equals("anniv_") ? 3 : 2));
        cur.close();
        db.close();
        return rows;
    }

    private static String day(int offset, String pattern) {
        // Today's date moved by offset days, formatted with the given pattern in the US locale.
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.DATE, offset);
        return new SimpleDateFormat(pattern, Locale.US).format(cal.getTime());
    }

    private static void answerContacts(GreetingsTabActivity tabs, int code, int result) {
        // Delivers a single READ_CONTACTS result under the given request code. The tests use 200
        // for the calendar import and 201 for the settings tab's import.
        tabs.onRequestPermissionsResult(code, new String[] {Manifest.permission.READ_CONTACTS}, new int[] {result});
    }

    @Test
    public void opensOnTheTabItsExtraNames() {
        startTabs(null);
        assertEquals("Home", GreetingsTabActivity.tabHost.getCurrentTabTag());
        assertEquals(5, GreetingsTabActivity.tabHost.getTabWidget().getChildCount());
        startTabs("3");
        assertEquals("notification", GreetingsTabActivity.tabHost.getCurrentTabTag());
    }

    @Test
    public void alertBubbleCountsTodaysBirthdaysAndAnniversaries() {
        // With no stored contacts the alert bubble is hidden.
        startTabs(null);
        assertEquals(View.GONE, bubble(ALERT).getVisibility());

        String today = day(0, "MM/dd/"), tomorrow = day(1, "MM/dd/");
        DBAdapter db = new DBAdapter(RuntimeEnvironment.getApplication()).open();
        // Dates are "MM/dd/" plus a year. Counting one each for phone_1 and phone_2 and two for
        // phone_3 gives 4, and the tomorrow row adds nothing.
        db.insertContact("phone_1", "Birthday today", today + "1980", DBAdapter.NOT_PRESENT);
        db.insertContact("phone_2", "Anniversary today", DBAdapter.NOT_PRESENT, today + "2005");
        db.insertContact("phone_3", "Both today", today + "1900", today + "2012");
        db.insertContact("phone_4", "Tomorrow", tomorrow + "1990", tomorrow + "2015");
        db.close();

        startTabs(null);
        assertEquals(View.VISIBLE, bubble(ALERT).getVisibility());
        assertEquals("4", bubble(ALERT).getText().toString());

        // Once bday_bubble_checked is "yes", the bubble stays hidden even with events today.
        prefs.edit().putString("bday_bubble_checked", "yes").commit();
        startTabs(null);
        assertEquals(View.GONE, bubble(ALERT).getVisibility());
    }

    @Test
    public void favoritesBubbleFollowsPrefAndCountOnEveryResume() {
        // With "no" stored and no favorites, the bubble starts hidden.
        prefs.edit().putString("fav_bubble_checked", "no").commit();
        ActivityController<GreetingsTabActivity> tabs = startTabs(null);
        assertEquals(View.GONE, bubble(FAVORITE).getVisibility());

        SQLiteDatabase sql = RuntimeEnvironment.getApplication().openOrCreateDatabase("birthdaycard.db", 0, null);
        for (String[] card : new String[][] {{"1001", "Cake Chaos", "i1"}, {"1020", "Snow &amp; Stars", "i2"}}) {
            // Writes straight into the app's favorites table. Only a pause and resume makes the
            // tabs count the new rows.
            sql.execSQL("INSERT INTO favorites (cardid, cardtitle, cardicon) VALUES (?, ?, ?)", card);
        }
        sql.close();
        tabs.pause().resume();
        assertEquals(View.VISIBLE, bubble(FAVORITE).getVisibility());
        assertEquals("2", bubble(FAVORITE).getText().toString());
        // The favorites list shows the newest row first and turns "&amp;" into "&".
        assertEquals("[Snow & Stars, Cake Chaos]", listed(startTab(FavoriteActivity.class, "favorite")));

        prefs.edit().putString("fav_bubble_checked", "yes").commit();
        tabs.pause().resume();
        assertEquals(View.GONE, bubble(FAVORITE).getVisibility());
    }

    @Test
    public void firstStartOfTheDayResetsEventBubblePrefs() {
        // A stored click date from yesterday marks this as the first start today. The event bubble
        // prefs reset to "no" and "0", and the date moves to today.
        prefs.edit().putString("click_date_change", day(-1, "MM/dd/yyyy"))
                .putString("event_bubble_checked", "yes").putString("event_bubble_checked_no", "4").commit();
        startTabs(null);
        assertEquals("no", prefs.getString("event_bubble_checked", ""));
        assertEquals("0", prefs.getString("event_bubble_checked_no", ""));
        assertEquals(day(0, "MM/dd/yyyy"), prefs.getString("click_date_change", ""));

        // A later start on the same day keeps them.
        prefs.edit().putString("event_bubble_checked", "yes").putString("event_bubble_checked_no", "4").commit();
        startTabs(null);
        assertEquals("yes", prefs.getString("event_bubble_checked", ""));
        assertEquals("4", prefs.getString("event_bubble_checked_no", ""));
    }

    @Test
    public void bannerHiddenOnlyForSubscribers() {
        // The banner shows without a subscription and hides for either the 3-month or the 12-month
        // one.
        assertEquals(View.VISIBLE, banner());
        BillingService.setSubscribed(InAppCheckQuery.SUBSCRIPTION_3_MONTHS, true);
        assertEquals(View.GONE, banner());
        BillingService.setSubscribed(InAppCheckQuery.SUBSCRIPTION_3_MONTHS, false);
        BillingService.setSubscribed(InAppCheckQuery.SUBSCRIPTION_12_MONTHS, true);
        assertEquals(View.GONE, banner());
    }

    private int banner() {
        return startTabs(null).get().findViewById(R.id.adView).getVisibility();
    }

    @Test
    public void grantedContactsPermissionImportsIntoCalendarTab() throws Exception {
        // From here on, reads of the contacts authority go to FakeContacts. The calendar tab lists
        // nothing until the permission result arrives.
        Robolectric.setupContentProvider(FakeContacts.class, ContactsContract.AUTHORITY);
        GreetingsTabActivity tabs = startTabs(null).get();
        ContactListActivity calendar = startTab(ContactListActivity.class, "calendar");
        assertEquals("[]", listed(calendar));

        answerContacts(tabs, 200, PackageManager.PERMISSION_GRANTED);
        // The import runs in the background. Three list rows are expected because Ann Lee's
        // birthday and anniversary merge into one row and Eve Fox is skipped.
        TestHost.until(() -> list(calendar).getCount() == 3);

        assertEquals(IMPORT_BIRTHDAYS + "]", contacts("birth_").toString());
        assertEquals(IMPORT_ANNIVERSARIES, contacts("anniv_").toString());
        assertEquals("[Ann Lee\nBirthday: 03/07/1985\nAnniversary: 06/20/2010, Bob Ray\nBirthday: 11/02/1900, "
                + "Cy Tan\nAnniversary: 09/05/2001]", listed(calendar));
    }

    @Test
    public void settingsTabImportReplacesEarlierRowsAndDenialImportsNothing() throws Exception {
        Robolectric.setupContentProvider(FakeContacts.class, ContactsContract.AUTHORITY);
        // Seeds an older phone_1 row and an fb_9 row. After the import phone_1 holds the imported
        // data and fb_9 is kept.
        DBAdapter db = new DBAdapter(RuntimeEnvironment.getApplication()).open();
        db.insertContact("phone_1", "Ann Old", "01/01/1970", DBAdapter.NOT_PRESENT);
        db.insertContact("fb_9", "Zed Fb", "12/12/1977", DBAdapter.NOT_PRESENT);
        db.close();
        GreetingsTabActivity tabs = startTabs("4").get();
        ContactListActivity calendar = startTab(ContactListActivity.class, "calendar");
        SettingsActivity settings = startTab(SettingsActivity.class, "settings");
        int[] calendarRefreshes = refreshes(calendar), settingsRefreshes = refreshes(settings);

        // A denied request runs no import; the tasks run one after another, so one started here
        // would have refreshed the calendar list before the settings import below ends.
        answerContacts(tabs, 200, PackageManager.PERMISSION_DENIED);
        answerContacts(tabs, 201, PackageManager.PERMISSION_GRANTED);
        TestHost.until(() -> settingsRefreshes[0] > 0);

        assertEquals(0, calendarRefreshes[0]);
        assertEquals(IMPORT_BIRTHDAYS + ", fb_9 Zed Fb 12/12/1977]", contacts("birth_").toString());
        assertEquals(IMPORT_ANNIVERSARIES, contacts("anniv_").toString());
    }

    @Test
    public void homeTabListsOccasionsAndTapOpensCategory() throws Exception {
        JSONObject data = ApiServer.loadData();
        // Renames the first occasion of the second category so the home list must show non-ASCII
        // text. The categories are then downloaded and parsed into CommonHelper's static list,
        // which the home tab reads.
        data.getJSONArray("categories").getJSONObject(1).getJSONArray("occasions").getJSONObject(0).put("name", "Día de Reyes");
        TestHost.startServer(data);
        CommonHelper.setArrayListgetCategoriesDataClasses(new JsonParser().getCategoreiesDetails(new NetworkCalls(
                RuntimeEnvironment.getApplication()).downloadJesonFromUrl("https://www.cardsite.example/mobile_api/get_categories?devicetype=android")));
        startTabs(null);
        HomeActivity home = startTab(HomeActivity.class, "Home");

        ViewGroup container = home.findViewById(R.id.ll_category_container);
        List<TextView> rows = new ArrayList<>();
        for (int i = 0; i < container.getChildCount(); i++) {
            // Only TextView children are category rows.
            if (container.getChildAt(i) instanceof TextView) rows.add((TextView) container.getChildAt(i));
        }
        assertEquals("[Birthday, Thank You, Get Well, Anniversary, Día de Reyes, Valentine's Day, Halloween]",
                rows.stream().map(TextView::getText).map(String::valueOf).toList().toString());

        // The sixth row is Valentine's Day. Tapping it opens CategoryActivityNew with that
        // category's id, name and server icon URL, SEARCH and MENU_OPTION false, and the
        // subcategories URL.
        rows.get(5).performClick();
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(CategoryActivityNew.class.getName(), next.getComponent().getClassName());
        assertEquals("22", next.getStringExtra("CategoryId"));
        assertEquals("Valentine's Day", next.getStringExtra("CATEGORY_NAME"));
        assertEquals(TestHost.server.baseUrl() + "/icons/valentine.png", next.getStringExtra("CATEGORY_ICON"));
        assertFalse(next.getBooleanExtra("SEARCH", true));
        assertFalse(next.getBooleanExtra("MENU_OPTION", true));
        assertTrue(next.getStringExtra("URL").contains("/mobile_api/get_sub_categories?"));
    }
}
