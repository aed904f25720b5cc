/*
 * Robolectric tests that drive AlarmManagerBroadcastReceiver the way the system would. SetAlarm
 * arms an alarm, the shadow AlarmManager hands back its PendingIntent, and that saved intent, or a
 * boot broadcast, goes straight to onReceive. Contact reminders (codes 5, 6, 66, 77) read contacts
 * written through DBAdapter. Event reminders (11, 22, 33) get their events list from ApiServer,
 * started through TestHost. Each test then checks the notifications on the shadow
 * NotificationManager, the rows read back through getAllNotifications, and the
 * "bubble_notification" preference. Where work is handed to the paused main looper or to another
 * thread, the test idles the looper or polls with TestHost.until before asserting.
 */
package com.g123.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.g123.db.DBAdapter;
import com.g123.stubserver.ApiServer;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

/** Reminders: the receiver gets the boot broadcast and the intents its own SetAlarm schedules. */
@RunWith(RobolectricTestRunner.class)
public class ReminderReceiverTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
    /**
     * The shadow of this AlarmManager records every alarm that SetAlarm or the boot handling arms;
     * deliver and armed read the alarms back from it.
     */
    private final AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
    /**
     * Its shadow keeps each posted notification until cancelAll, which tests call between
     * deliveries so that posted() holds only the latest round.
     */
    private final NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

    @Before
    public void setUp() {
        // The field is static, so it is cleared before every test rather than relying on what an
        // earlier test left there.
        GreetingsTabActivity.tabHost = null; // no live tab screen: the stored bubble count counts
    }

    @After
    public void tearDown() {
        // stopServer also clears the g123.server property and does nothing else when no server was
        // started, so tests without a server need no cleanup of their own.
        TestHost.stopServer();
    }

    /** Schedules the alarm for code as the app does and delivers the intent the system would send. */
    private void deliver(int code) {
        Calendar at = Calendar.getInstance();
        // One minute ahead keeps the alarm in the future; nothing waits for it, since the intent
        // is delivered by hand below.
        at.add(Calendar.MINUTE, 1);
        new AlarmManagerBroadcastReceiver().SetAlarm(app, code, at);
        ScheduledAlarm alarm = shadowOf(alarms).getNextScheduledAlarm();
        // A fresh receiver gets exactly the intent SetAlarm packed into its PendingIntent, extras
        // included, as the system would hand it over when the alarm fires.
        new AlarmManagerBroadcastReceiver().onReceive(app, shadowOf(alarm.operation).getSavedIntent());
    }

    /** "MM/dd/yyyy" for the day daysAhead from today, 28 years back (same leap-year pattern). */
    private static String date(int daysAhead) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, daysAhead);
        // Stepping back 28 years keeps month, day and leap years aligned, so the contact's date
        // lies in the past while its month and day are daysAhead from now; on 02/29/2024, date(0)
        // gives 02/29/1996.
        c.add(Calendar.YEAR, -28);
        return new SimpleDateFormat("MM/dd/yyyy", Locale.US).format(c.getTime());
    }

    private void contact(String id, String name, String birthday, String anniversary) {
        DBAdapter db = new DBAdapter(app).open();
        // Tests pass "not_present" for a date the contact does not have.
        db.insertContact(id, name, birthday, anniversary);
        db.close();
    }

    private List<String> storedRows() {
        DBAdapter db = new DBAdapter(app).open();
        List<String> rows = new ArrayList<>();
        Cursor c = db.getAllNotifications();
        while (c.moveToNext()) rows.add(c.getString(0));
        c.close();
        db.close();
        return rows;
    }

    private List<Notification> posted() { return shadowOf(nm).getAllNotifications(); }

    private static String text(Notification n, String key) {
        // Whitespace runs become one space, so text broken over lines compares as written in the
        // tests; "Ann and\nBob" reads "Ann and Bob".
        return n.extras.getCharSequence(key).toString().replaceAll("\\s+", " ");
    }

    private static JSONObject event(int daysAhead, String categoryId, String name) throws Exception {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, daysAhead);
        // Calendar.MONTH counts from 0, hence the +1; on 31 January, event(1, ...) gives month 2,
        // day 1. The server turns month and day into the next date they fall on, so event(-1, ...)
        // lands a year ahead.
        return new JSONObject().put("month", c.get(Calendar.MONTH) + 1).put("day", c.get(Calendar.DATE))
                .put("categoryid", categoryId).put("eventname", name);
    }

    /** Starts the stand-in server whose local-push list holds exactly the given events. */
    private JSONObject serveEvents(JSONObject... events) throws Exception {
        JSONObject data = ApiServer.loadData();
        // Only the events are replaced; the rest of api-data.json stays as loaded.
        data.put("events", new JSONArray(List.of(events)));
        TestHost.startServer(data);
        // The data is returned so a test can change it while the server runs; ApiServer reads it
        // on each request.
        return data;
    }

    /** Next time the clock shows hourOfDay:minute (today if still ahead, else tomorrow), in minutes. */
    private static long nextMinute(int hourOfDay, int minute) {
        Calendar now = Calendar.getInstance();
        Calendar c = (Calendar) now.clone();
        c.set(Calendar.HOUR_OF_DAY, hourOfDay);
        c.set(Calendar.MINUTE, minute);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        // A time equal to or before now moves to tomorrow; at 14:00, nextMinute(23, 58) is tonight
        // and nextMinute(1, 0) is tomorrow at 01:00.
        if (c.compareTo(now) <= 0) c.add(Calendar.DATE, 1);
        // Whole minutes since the epoch, so the comparison with the armed trigger time ignores
        // seconds.
        return c.getTimeInMillis() / 60000;
    }

    @Test
    public void bootRearmsEachEnabledReminderOncePerCode() {
        // Code 5 follows bday_time, 6 anniv_time, 22 additional_time, 33 event_before_evnt_time
        // and 66 bday_before_evnt_time, as the expected map below pairs them.
        prefs.edit().putString("bday_time", "11:58 PM").putString("anniv_time", "1:00 AM")
                .putString("additional_reminder", "on") // additional_time left at its default "6:00 PM"
                .putString("before_event_time", "3").putString("event_before_evnt_time", "8:45 AM")
                .putString("bday_before_evnt_days", "1").putString("bday_before_evnt_time", "12:15 PM")
                .commit(); // aniv_before_evnt_days stays "none": no code 77
        Calendar earlier = Calendar.getInstance();
        earlier.add(Calendar.HOUR, 5);
        // Codes 5 and 66 are first armed at another time, so the boot must replace them; armed()
        // fails if a code shows up twice.
        new AlarmManagerBroadcastReceiver().SetAlarm(app, 5, earlier);
        new AlarmManagerBroadcastReceiver().SetAlarm(app, 66, earlier);

        new AlarmManagerBroadcastReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));

        // Exactly these five codes are expected, so code 77, or any other armed code, makes the
        // maps differ.
        Map<Integer, Long> expected = Map.of(5, nextMinute(23, 58), 6, nextMinute(1, 0), 22, nextMinute(18, 0),
                33, nextMinute(8, 45), 66, nextMinute(12, 15));
        assertEquals(expected, armed());

        new AlarmManagerBroadcastReceiver().CancelAlarm(app, 22);
        // Five alarms minus the cancelled one leaves four.
        assertEquals(4, shadowOf(alarms).getScheduledAlarms().size());

        // Hour 12: "12:30 PM" is half past noon, "12:05 AM" five past midnight.
        prefs.edit().putString("bday_time", "12:30 PM").putString("anniv_time", "12:05 AM").putString("additional_time", "12:30 PM")
                .putString("event_before_evnt_time", "12:05 AM").commit();
        // Code 22 is expected back after this boot although it was cancelled, since
        // additional_reminder is still "on"; 66 keeps its 12:15.
        new AlarmManagerBroadcastReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertEquals(Map.of(5, nextMinute(12, 30), 6, nextMinute(0, 5), 22, nextMinute(12, 30), 33, nextMinute(0, 5),
                66, nextMinute(12, 15)), armed());
    }

    /** The armed alarms' trigger minutes by request code; each code is armed once, with its tag. */
    private Map<Integer, Long> armed() {
        Map<Integer, String> tags = Map.of(5, "bday_", 6, "anniv_", 22, "additional", 33, "before", 66, "bday_before");
        Map<Integer, Long> found = new HashMap<>();
        for (ScheduledAlarm a : shadowOf(alarms).getScheduledAlarms()) {
            int code = shadowOf(a.operation).getRequestCode();
            // HashMap.put returns the earlier value, which is null only when the code is new, so a
            // second alarm with the same code fails here.
            assertEquals("one alarm per code", null, found.put(code, a.getTriggerAtMs() / 60000));
            // Each code's intent carries its tag in the reqcode extra.
            assertEquals(tags.get(code), shadowOf(a.operation).getSavedIntent().getStringExtra("reqcode"));
        }
        return found;
    }

    @Test
    public void birthdayAlarmStoresEachContactOfTodayAndPostsOneNotification() {
        contact("1", "Bob", date(0), "not_present");
        contact("2", "Ann", date(0), date(5));
        contact("3", "Cy", date(1), "not_present");
        // Bob and Ann have birthdays today and Cy tomorrow; Dee has only an anniversary today and
        // Ann has one in five days, so only Ann and Bob are expected.
        contact("4", "Dee", "not_present", date(0));

        deliver(5);
        // Nothing is posted until the paused main looper runs what onReceive handed it.
        assertTrue("runs from the main looper", posted().isEmpty());
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(List.of("Ann's birthday", "Bob's birthday"), storedRows().stream().sorted().toList());
        // The bubble count matches the two stored rows.
        assertEquals("2", prefs.getString("bubble_notification", ""));
        assertEquals(1, posted().size());
        Notification n = posted().get(0);
        assertEquals("Today's birthdays", text(n, Notification.EXTRA_TITLE));
        // Ann comes first although she was inserted after Bob.
        assertEquals("Ann and Bob have birthday today. Wish now with a lovely ecard.", text(n, Notification.EXTRA_TEXT));
        Intent[] opens = shadowOf(n.contentIntent).getSavedIntents();
        // The content intent can hold several intents; the last one is the screen that opens, here
        // the tab screen on tab 1.
        Intent tab = opens[opens.length - 1];
        assertEquals(GreetingsTabActivity.class.getName(), tab.getComponent().getClassName());
        assertEquals("1", tab.getStringExtra("tabvalue"));
    }

    @Test
    public void onTheDayWordingForOneAndMoreNames() {
        String[][] expected = {
                {"Today's anniversary", "It's Eve's anniversary today. Wish now with a lovely ecard."},
                {"Today's anniversaries", "Eve and 3 other friends have anniversary today. Wish now with a lovely ecard."}};
        // Step 0 adds Eve alone; step 1 adds three more, so four anniversaries fall today and the
        // wording names Eve plus "3 other friends".
        String[][] added = {{"Eve"}, {"Fay", "Hal", "Gus"}};
        int id = 0;
        for (int step = 0; step < expected.length; step++) {
            for (String name : added[step]) contact("a" + id++, name, "not_present", date(0));
            // Clears the first round's notification so exactly one new one is checked.
            nm.cancelAll();
            deliver(6);
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(1, posted().size());
            assertEquals(expected[step][0], text(posted().get(0), Notification.EXTRA_TITLE));
            assertEquals(expected[step][1], text(posted().get(0), Notification.EXTRA_BIG_TEXT));
        }
        // One row from the first round and four from the second, as each delivery stores all of
        // today's anniversaries; the bubble count follows the rows.
        assertEquals(1 + 4, storedRows().size());
        assertEquals("5", prefs.getString("bubble_notification", ""));
    }

    @Test
    public void beforeTheDayAlarmsUseTheStoredNumberOfDays() {
        prefs.edit().putString("bday_before_evnt_days", "1").putString("aniv_before_evnt_days", "3").commit();
        contact("1", "Ann", date(1), date(3));
        contact("2", "Bob", date(0), date(3));
        // Ann's birthday is tomorrow, and her and Bob's anniversaries are in 3 days; Cy's dates
        // are swapped, so neither matches its stored number of days.
        contact("3", "Cy", date(3), date(1));

        // No looper idle is run here, so code 66 posts from within onReceive.
        deliver(66);
        assertEquals(1, posted().size());
        assertEquals("Tomorrow's birthday", text(posted().get(0), Notification.EXTRA_TITLE));
        assertEquals("Ann's birthday is tomorrow. Wish now with a lovely ecard.", text(posted().get(0), Notification.EXTRA_TEXT));

        nm.cancelAll();
        // Code 77 is armed directly with SetAlarm; no boot is needed.
        deliver(77);
        assertEquals(1, posted().size());
        assertEquals("Upcoming anniversaries", text(posted().get(0), Notification.EXTRA_TITLE));
        assertEquals("Ann and Bob have anniversary in 3 days. Wish now with a lovely ecard.", text(posted().get(0), Notification.EXTRA_TEXT));

        // Stored rows say "in 1 day" where the notification says "tomorrow".
        assertEquals(List.of("Ann's anniversary is in 3 days", "Ann's birthday is in 1 day", "Bob's anniversary is in 3 days"),
                storedRows().stream().sorted().toList());
        assertEquals("3", prefs.getString("bubble_notification", ""));
    }

    @Test
    public void defaultAlarmPostsOneNotificationPerEventOfTodayOpeningItsCategory() throws Exception {
        // Halloween and Valentine's Day fall today and Christmas tomorrow; the name keeps the HTML
        // entity as served.
        serveEvents(event(0, "23", "Halloween"), event(0, "22", "Valentine&#39;s Day"), event(1, "21", "Christmas"));

        deliver(11);
        // The events list arrives on another thread, so the test polls; idling once more lets any
        // third notification land before the count is checked.
        TestHost.until(() -> posted().size() >= 2);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(2, posted().size());
        Map<String, String> categoryByTitle = new HashMap<>();
        for (Notification n : posted()) {
            Intent opens = shadowOf(n.contentIntent).getSavedIntent();
            assertEquals(CategoryActivityNew.class.getName(), opens.getComponent().getClassName());
            // No space follows the period after the event name, as asserted.
            assertEquals("Today is " + text(n, Notification.EXTRA_TITLE) + ".Express your emotions and send an ecard.",
                    text(n, Notification.EXTRA_TEXT));
            categoryByTitle.put(text(n, Notification.EXTRA_TITLE), opens.getStringExtra("CategoryId"));
        }
        // Titles show an apostrophe where the served name had the entity.
        assertEquals(Map.of("Halloween", "23", "Valentine's Day", "22"), categoryByTitle);
    }

    @Test
    public void additionalAlarmGroupsTodaysEventsPriorityFirst() throws Exception {
        // Valentine's Day, served with yesterday's date, becomes next year's date on the server,
        // so only Arbor Day and Halloween fall today.
        serveEvents(event(0, "21", "Arbor Day"), event(0, "23", "Halloween"), event(-1, "22", "Valentine&#39;s Day"));

        deliver(22);
        TestHost.until(() -> !posted().isEmpty());

        assertEquals(1, posted().size());
        assertEquals("Today's Events", text(posted().get(0), Notification.EXTRA_TITLE));
        // Halloween is named first although it was served second.
        assertEquals("Halloween and Arbor Day are today. Send warm wishes to your loved ones with our beautiful ecards.",
                text(posted().get(0), Notification.EXTRA_BIG_TEXT));
        // One row is stored per event, while a single notification is posted.
        assertEquals(List.of("Arbor Day", "Halloween"), storedRows().stream().sorted().toList());
        assertEquals("2", prefs.getString("bubble_notification", ""));
    }

    @Test
    public void beforeAlarmGroupsTheEventsTheStoredDaysAhead() throws Exception {
        prefs.edit().putString("before_event_time", "3").commit();
        // Arbor Day and Valentine's Day are 3 days ahead; Halloween today and Christmas in 2 days
        // are left out.
        serveEvents(event(3, "21", "Arbor Day"), event(3, "22", "Valentine&#39;s Day"), event(0, "23", "Halloween"),
                event(2, "21", "Christmas"));

        deliver(33);
        TestHost.until(() -> !posted().isEmpty());

        assertEquals(1, posted().size());
        assertEquals("Upcoming Events", text(posted().get(0), Notification.EXTRA_TITLE));
        assertEquals("Valentine's Day and Arbor Day are in 3 days. Send warm wishes to your loved ones with our beautiful ecards.",
                text(posted().get(0), Notification.EXTRA_TEXT));
        // Rows keep the entity as served, while the notification text shows an apostrophe.
        assertEquals(List.of("Arbor Day", "Valentine&#39;s Day"), storedRows().stream().sorted().toList());
        assertEquals("2", prefs.getString("bubble_notification", ""));
    }

    @Test
    public void eventListIsFetchedAtMostOnceADay() throws Exception {
        JSONObject data = serveEvents(event(0, "23", "Halloween"));
        deliver(22);
        TestHost.until(() -> posted().size() == 1);

        // Same day: the cached list answers, the server's new list is not asked for.
        data.put("events", new JSONArray().put(event(0, "21", "Arbor Day")));
        // The server now returns Arbor Day, yet this second delivery on the same day still stores
        // Halloween, so the cached list was used.
        deliver(22);
        TestHost.until(() -> posted().size() == 2);
        assertEquals(List.of("Halloween", "Halloween"), storedRows());

        // A list cached on another day is fetched again.
        prefs.edit().putString("localpushcall", "1-1-2000").commit();
        // localpushcall holds the day of the last fetch; a date long past forces a new fetch.
        deliver(22);
        TestHost.until(() -> posted().size() == 3);
        assertTrue(storedRows().contains("Arbor Day"));

        // A failed download leaves an empty cache, so the next delivery fetches again.
        TestHost.killServer();
        // killServer keeps the app pointed at the dead port, and the old date forces a fetch that
        // fails.
        prefs.edit().putString("localpushcall", "1-1-2000").commit();
        deliver(22);
        // The default "-" keeps an absent key from passing; only an empty stored list ends the
        // wait.
        TestHost.until(() -> prefs.getString("localpushevents", "-").isEmpty());
        shadowOf(Looper.getMainLooper()).idle();
        // The failed fetch produces no notification.
        assertEquals(3, posted().size());
        // The server restarts on a new port with the Arbor Day data; localpushcall is not reset,
        // yet the empty cache makes the next delivery fetch.
        TestHost.startServer(data);
        deliver(22);
        TestHost.until(() -> posted().size() == 4);
        // One Arbor Day row comes from the third delivery and one from this one.
        assertEquals(2, storedRows().stream().filter("Arbor Day"::equals).count());
    }
}
