/*
 * Starts SplashScreenActivity against a local API server run by TestHost, and checks each way the
 * launch can end. A normal launch fills CommonHelper's lists and opens GreetingsTabActivity. An
 * offline launch shows a toast, a newer version raises a dialog, and a failed download shows a
 * message. Closing the splash early opens nothing. Downloads run off the main thread, so each test
 * advances the main looper and then polls with TestHost.until. CommonHelper state is static and
 * shared across tests.
 */
package com.g123.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TabWidget;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.g123.activity.helper.CommonHelper;
import com.g123.birthdaycard.R;

import java.time.Duration;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/**
 * The app's start, and the README's start command: SplashScreenActivity against the
 * stand-in API server, ending on GreetingsTabActivity, whose tabs it prints.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = TestHost.ShadowTabHostWithIndicators.class)
public class AppLaunchTest {

    @After
    public void tearDown() {
        // Each test starts its own server, sometimes with changed data, so stopping it here keeps
        // one test's data out of the next.
        TestHost.stopServer();
    }

    /** Runs the splash's delayed start and waits for the next screen or dialog. */
    private SplashScreenActivity startSplash() throws Exception {
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        // One second of looper time runs the splash's delayed start, which begins the downloads.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The downloads finish on another thread, so this polls until either a screen has been
        // started or a dialog is up.
        TestHost.until(() -> shadowOf(splash).peekNextStartedActivity() != null || ShadowAlertDialog.getLatestAlertDialog() != null);
        return splash;
    }

    @Test
    public void startOpensMainTabs() throws Exception {
        TestHost.startServer();
        SplashScreenActivity splash = startSplash();

        // getNextStartedActivity consumes the intent, unlike the peek used in startSplash.
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(GreetingsTabActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
        // The server's first category's first occasion is named "Birthday", which proves the
        // categories answer reached CommonHelper.
        assertEquals("Birthday", CommonHelper.getArrayListgetCategoriesDataClasses().get(0)
                .getArrayListEverydayOccasionDataclass().get(0).getCategoryname());
        assertFalse(CommonHelper.getArrayListOcassionsMantleDetails().isEmpty());
        assertFalse(CommonHelper.getArrayListHolidayMantleDetails().isEmpty());
        assertFalse(CommonHelper.getArrlistgetExtra().isEmpty());

        // The tabs screen is built from the splash's own intent, as the running app would do.
        GreetingsTabActivity tabs = Robolectric.buildActivity(GreetingsTabActivity.class, next).setup().get();
        TabWidget widget = tabs.getTabHost().getTabWidget();
        assertEquals(5, widget.getChildCount());
        StringBuilder shown = new StringBuilder("GreetingsTabActivity tabs:");
        for (int i = 0; i < widget.getChildCount(); i++) {
            TextView title = widget.getChildAt(i).findViewById(R.id.tabsText);
            TextView bubble = widget.getChildAt(i).findViewById(R.id.bubblenoofbdays);
            shown.append("\n  ").append(title.getText());
            // The bubble is the count badge, and it is appended only when visible. An output line
            // looks like "Home" or "Home (2)".
            if (bubble.getVisibility() == View.VISIBLE) shown.append(" (").append(bubble.getText()).append(")");
        }
        System.out.println(shown);
        assertTrue(shown.toString().contains("Home") && shown.toString().contains("Settings"));
    }

    @Test
    public void emptyMantleListStillOpensMainTabs() throws Exception {
        // Only the holidays list inside the mantle data is emptied; the occasions list stays full.
        JSONObject data = com.g123.stubserver.ApiServer.loadData();
        data.getJSONObject("mantle").put("holidays", new JSONArray());
        TestHost.startServer(data);
        SplashScreenActivity splash = startSplash();

        assertEquals(GreetingsTabActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertFalse(CommonHelper.getArrayListOcassionsMantleDetails().isEmpty());
        // An empty holiday list still ends on the tabs screen instead of counting as a failed
        // download.
        assertTrue(CommonHelper.getArrayListHolidayMantleDetails().isEmpty());
    }

    @Test
    public void firstLaunchStoresReminderDefaultsOnce() throws Exception {
        TestHost.startServer();
        shadowOf(startSplash()).getNextStartedActivity();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        // The "set" marker is what a later launch checks before storing defaults again.
        assertEquals("set", prefs.getString("bday_anniv_alarm_set_default", ""));
        assertEquals(CommonHelper.default_time, prefs.getString("bday_time", ""));
        assertEquals(CommonHelper.default_time, prefs.getString("anniv_time", ""));
        assertEquals("off", prefs.getString("bday_reminder_before", ""));
        ShadowAlarmManager alarms = shadowOf((AlarmManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.ALARM_SERVICE));
        // The two alarms are presumably the birthday and anniversary reminders, and the first one
        // fires at the default hour and minute.
        assertEquals(2, alarms.getScheduledAlarms().size());
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(alarms.getScheduledAlarms().get(0).getTriggerAtMs());
        assertEquals(CommonHelper.default_hr, at.get(Calendar.HOUR_OF_DAY));
        assertEquals(CommonHelper.default_mn, at.get(Calendar.MINUTE));

        // A second launch finds the marker and schedules nothing more.
        startSplash();
        // Still two after the second launch, so defaults and alarms are stored once per install.
        assertEquals(2, alarms.getScheduledAlarms().size());
    }

    @Test
    public void newerServerVersionOffersUpdate() throws Exception {
        JSONObject data = com.g123.stubserver.ApiServer.loadData();
        // The app asks with version 1.0, as the query in expiredTokenIsRenewedOnce shows, so 1.1
        // counts as newer.
        data.put("latest_version", "1.1");
        TestHost.startServer(data);
        SplashScreenActivity splash = startSplash();

        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(dialog).getMessage().toString().contains("1.1"));
        // Until the dialog is answered, nothing moves past the splash.
        assertNull(shadowOf(splash).peekNextStartedActivity());
        // The negative button opens the store listing, and the splash stays open, so the positive
        // button can still be tried after.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent store = shadowOf(splash).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.g123.birthdaycard", store.getDataString());

        // The positive button goes on to the tabs, like a launch without an update.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(GreetingsTabActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void offlineShowsOnlyTheToast() throws Exception {
        TestHost.startServer();
        // The network check fails before any download, so no access token is fetched and it stays
        // empty.
        TestHost.goOffline();
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        assertEquals("No network available", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(splash).peekNextStartedActivity());
        assertEquals("", CommonHelper.access_token);
    }

    @Test
    public void failedDownloadClosesTheDialogWithAMessage() throws Exception {
        // Extras and version: no server answers.
        TestHost.startServer();
        // The server is started and then killed, so the very first requests (extras and version)
        // fail.
        TestHost.killServer();
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFailureShown(splash);

        // Categories, occasions and holidays: the server stops once extras and version have come.
        ShadowToast.reset();
        TestHost.startServer();
        splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        while (!splash.customDialogProgress.isShowing()) main.runToNextTask(); // the delayed start, no further
        // A non-empty update_status means the version step has answered, polled for up to about
        // ten seconds. Killing the server after that makes the category, occasion and holiday
        // downloads fail instead.
        for (int i = 0; i < 1000 && splash.update_status.isEmpty(); i++) Thread.sleep(10); // the first step is done
        TestHost.killServer();
        assertFailureShown(splash);
    }

    private static void assertFailureShown(SplashScreenActivity splash) throws Exception {
        // The failure toast is posted from the download path, so the helper waits for it to
        // appear.
        TestHost.until(() -> ShadowToast.getLatestToast() != null);
        assertEquals(splash.getString(R.string.text_download_failed), ShadowToast.getTextOfLatestToast());
        // On failure the progress dialog is closed and no screen is opened.
        assertFalse(splash.customDialogProgress.isShowing());
        assertNull(shadowOf(splash).peekNextStartedActivity());
    }

    @Test
    public void closedSplashOpensNothing() throws Exception {
        TestHost.startServer();
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        // Back is pressed before the delayed start runs, so the progress dialog never appears.
        splash.onBackPressed();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(splash.isFinishing());
        assertFalse(splash.customDialogProgress.isShowing());

        // Closed while the downloads run: they end without opening the main screen.
        SplashScreenActivity downloading = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Finishing while downloads run must stop them from opening the tabs. The dialog closing
        // marks the point where they have ended.
        downloading.finish();
        TestHost.until(() -> !downloading.customDialogProgress.isShowing());
        assertNull(shadowOf(downloading).peekNextStartedActivity());
    }

    @Test
    public void expiredTokenIsRenewedOnce() throws Exception {
        TestHost.startServer();
        // A token the server does not accept makes the first request fail.
        CommonHelper.access_token = "stale-token";
        String body = new com.g123.activity.helper.NetworkCalls(RuntimeEnvironment.getApplication())
                .downloadJesonFromUrl("https://www.cardsite.example/mobile_api/latest_version?devicetype=android&ver=1.0");
        // The body is still the version answer, so the download renewed the token and repeated the
        // request.
        assertEquals("false", new JSONObject(body).getString("update"));
        assertFalse(CommonHelper.access_token.equals("stale-token"));
    }
}
