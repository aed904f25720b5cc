/*
 * Hosts the app's five main screens as tabs and, before building them, gathers the counts that
 * drive the tab badges. onCreate sets up the banner ad and reads today's birthday, anniversary,
 * recent-event and favorite counts from DBAdapter. It loads the bubble flags from default shared
 * preferences, resets the event flags when the stored day changes, then adds the Home, calendar,
 * favorite, notification and settings tabs. createTabView turns those counts and flags into each
 * tab's badge, and changeTitle refreshes the favorites badge on every resume. Contact-permission
 * results for request codes 200 and 201 start a contact import in the calendar or settings tab
 * activity.
 */
package com.g123.activity;

import android.Manifest;
import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.g123.activity.helper.CommonHelper;
import com.g123.birthdaycard.R;
import com.g123.birthdaycard.activity.HomeActivity;
import com.g123.db.DBAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;

public class GreetingsTabActivity extends TabActivity {

    /**
     * These counts and flags are static, so they outlive a single instance; createTabView reads
     * them while onCreate builds the tabs, so they must be loaded before any tab is added.
     */
    static int birday_count, anniversary_count, event_count, event_click;
    static TabHost tabHost;
    static String event_bubble_checked = "";
    static String event_bubble_checked_no = "";
    static String bday_bubble_checked = "";
    static String fav_bubble_checked = "";
    /**
     * shared preferences for the application
     */
    SharedPreferences wPrefs;
    /**
     * shared preferenceseditor for the application
     */
    SharedPreferences.Editor editor;
    /**
     * Current tab position of the tab host
     */
    int cur_tab = 0;
    /**
     * Number of favorite rows, refreshed by changeTitle on each resume.
     */
    int fav_count = 0;
    /**
     * Database adapter for counts of birthdays, anniversaries, events and favorites
     */
    DBAdapter db;
    /**
     * Request codes for askPermissions; onRequestPermissionsResult uses them to choose whether the
     * calendar tab or the settings tab runs the import.
     */
    int permission_requestCode_calendar = 200;
    int permission_requestCode_settings = 201;
    AdView mAdView;

    /**
     * This method initializes the activity, creates the tabView
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        FirebaseApp.initializeApp(getApplicationContext());

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_tab);




        // tabvalue arrives as a string and is parsed as the index of the tab to open, in the order
        // the tabs are added below, 0 for Home up to 4 for settings.
        if (getIntent().getExtras() != null && getIntent().getExtras().containsKey("tabvalue")) {
            cur_tab = Integer.parseInt(getIntent().getExtras().getString("tabvalue"));
        }



        // On API 33 and later the notification permission is asked with code 101, which
        // onRequestPermissionsResult does not act on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.POST_NOTIFICATIONS}, 101);
            }
        }

        mAdView = (AdView) findViewById(R.id.adView);
        CommonHelper.setUmpConsent(GreetingsTabActivity.this,this);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);


        // The ad is still requested, but either subscription hides it; otherwise it shows until a
        // load failure hides it in onAdFailedToLoad.
        if (CommonHelper.return3MonthsPurchaseStatus(this) || CommonHelper.return12MonthsPurchaseStatus(this)){
            mAdView.setVisibility(View.GONE);
        }else {
            mAdView.setVisibility(View.VISIBLE);
        }

        mAdView.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                super.onAdClosed();
            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                super.onAdFailedToLoad(loadAdError);
                mAdView.setVisibility(View.GONE);
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
            }

            @Override
            public void onAdClicked() {
                super.onAdClicked();
            }

            @Override
            public void onAdImpression() {
                super.onAdImpression();
            }

        });





        wPrefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        editor = wPrefs.edit();

        // The stored day key, compared below with today's key to decide whether the event bubble
        // flags are reset.
        String bubble_no_change_time_prev = wPrefs.getString("click_date_change", "");

        Calendar now_cal = Calendar.getInstance();
        int mon = now_cal.get(Calendar.MONTH);
        int day = now_cal.get(Calendar.DAY_OF_MONTH);
        // Calendar.MONTH is zero-based, so it is raised by one, and both parts are zero-padded;
        // month index 2 and day 5 give "03/05", and current_year_str adds "/" and the four-digit
        // year.
        mon++;
        String mon_str = "" + mon;
        String day_str = "" + day;

        if (mon < 10)
            mon_str = "0" + mon;

        if (day < 10)
            day_str = "0" + day;


        String date_str = mon_str + "/" + day_str;
        String current_year_str = date_str + "/" + now_cal.get(Calendar.YEAR);

        // The event query takes today and the two days before it in yyyy-MM-dd form.
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
        String sdate = df.format(now_cal.getTime());
        String last_day = "";
        String seconnd_last_day = "";

        // add changes now_cal in place, so today must be formatted first; each later step moves
        // one more day back.
        now_cal.add(Calendar.DATE, -1);//prev day is last day
        last_day = df.format(now_cal.getTime());

        now_cal.add(Calendar.DATE, -1);//prev day is seconnd_last_day
        seconnd_last_day = df.format(now_cal.getTime());

        db = new DBAdapter(this);
        db.open();
        // Each count is taken from the first column of the last row read; with an empty cursor the
        // static keeps its earlier value, which starts at zero.
        Cursor bday_cur = db.getTodaysBday(date_str);
        while (bday_cur.moveToNext()) {
            birday_count = Integer.parseInt(bday_cur.getString(0));
        }
        bday_cur.close();

        Cursor anniv_cur = db.getTodaysAnnvrsry(date_str);
        while (anniv_cur.moveToNext()) {
            anniversary_count = Integer.parseInt(anniv_cur.getString(0));
        }
        anniv_cur.close();

        Cursor event_cur = db.getAllEventsNotis(sdate, last_day, seconnd_last_day);
        while (event_cur.moveToNext()) {
            event_count = Integer.parseInt(event_cur.getString(0));
        }
        event_cur.close();

        Cursor fav_cur = db.getFavorite();
        // Favorites are counted by the number of rows, not read from a column.
        fav_count = fav_cur.getCount();
        fav_cur.close();
        db.close();

        // These flags are read before the reset below, so on the first launch of a new day the
        // in-memory event values are still the earlier stored ones; the birthday and favorite
        // flags are never reset here.
        event_bubble_checked = wPrefs.getString("event_bubble_checked", "no");
        event_bubble_checked_no = wPrefs.getString("event_bubble_checked_no", "0");
        bday_bubble_checked = wPrefs.getString("bday_bubble_checked", "no");
        fav_bubble_checked = wPrefs.getString("fav_bubble_checked", "yes");

        if (!bubble_no_change_time_prev.equals(current_year_str)) {
            editor.putString("click_date_change", current_year_str);
            editor.putString("event_bubble_checked", "no");
            editor.putString("event_bubble_checked_no", "0");
            editor.commit();
        }

        JSONArray history_list;
        try {
            // event_click is the number of entries in the stored JSON array, zero for the "[]"
            // default; on a parse error it keeps its previous value.
            history_list = new JSONArray(wPrefs.getString("event_noti_click", "[]"));
            event_click = history_list.length();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The tab host goes into a static field that changeTitle reads later.
        tabHost = getTabHost();

        //Home
        Intent homeIntent = new Intent().setClass(this, HomeActivity.class);
        // Each tab runs its own activity with FLAG_ACTIVITY_CLEAR_TOP; the tags "calendar" and
        // "settings" are later used to look up those activities for the contact import, and the
        // favorites tab must stay third because changeTitle reads child 2.
        TabHost.TabSpec tab_spec = tabHost.newTabSpec("Home")
                .setIndicator(createTabView(tabHost.getContext(), getResources().getString(R.string.tab_title_home), R.drawable.hometab_selector))
                .setContent(homeIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
        tabHost.addTab(tab_spec);

        //Calendar
        Intent calendarIntent = new Intent().setClass(this, ContactListActivity.class);
        // The calendar tab opens ContactListActivity with type "birth_".
        calendarIntent.putExtra("type", "birth_");
        tab_spec = tabHost.newTabSpec("calendar")
                .setIndicator(createTabView(tabHost.getContext(), getResources().getString(R.string.tab_title_cal), R.drawable.calendar_tab_selector))
                .setContent(calendarIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
        tabHost.addTab(tab_spec);

        //Favorites
        Intent favoriteIntent = new Intent().setClass(this, FavoriteActivity.class);
        tab_spec = tabHost.newTabSpec("favorite").setIndicator(createTabView(tabHost.getContext(), getResources().getString(R.string.tab_title_fav), R.drawable.favtab_selector)).setContent(favoriteIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
        tabHost.addTab(tab_spec);

        //Notifications
        Intent notificationIntent = new Intent().setClass(this, NotificationStored.class);
        tab_spec = tabHost.newTabSpec("notification").setIndicator(createTabView(tabHost.getContext(), getResources().getString(R.string.tab_title_alert), R.drawable.invitetab_selector)).setContent(notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
        tabHost.addTab(tab_spec);

        //Settings
        Intent settingsIntent = new Intent().setClass(this, SettingsActivity.class);
        tab_spec = tabHost.newTabSpec("settings").setIndicator(createTabView(tabHost.getContext(), getResources().getString(R.string.tab_title_settings), R.drawable.settngstab_selector)).setContent(settingsIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
        tabHost.addTab(tab_spec);

        // This is applied after all five tabs exist, so any tabvalue index from 0 to 4 is valid.
        tabHost.setCurrentTab(cur_tab);

        // The token result is only logged on success; a failed task is ignored.
        FirebaseInstanceId.getInstance().getInstanceId()
                .addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
                    @Override
                    public void onComplete(Task<InstanceIdResult> task) {
                        if (!task.isSuccessful()) {

                            return;
                        }
                        Log.d("GreenVacancy", "Instance ID token received");
                    }
                });

    }

    /**
     * Attaches the view to tabs in the tabActivity
     */
    private View createTabView(final Context context, final String text, final int id) {
        // The badge is chosen by comparing the tab title with the alert and favorites strings, so
        // other tabs keep the badge as the layout defines it; for example, 2 birthdays and 1
        // anniversary with bday_bubble_checked "no" show 3 on the alert tab.
        View view = LayoutInflater.from(context).inflate(R.layout.tab_bg, null);
        ImageView imageView = (ImageView) view.findViewById(R.id.tabsImage);
        imageView.setBackgroundResource(id);
        TextView tv = (TextView) view.findViewById(R.id.tabsText);
        tv.setText(text);

        TextView tv_bub = (TextView) view.findViewById(R.id.bubblenoofbdays);


        if (text.equalsIgnoreCase(getResources().getString(R.string.tab_title_alert))) {
            if (birday_count + anniversary_count > 0 && bday_bubble_checked.equals("no")) {
                tv_bub.setVisibility(View.VISIBLE);
                tv_bub.setText("" + (birday_count + anniversary_count));
            } else {
                tv_bub.setVisibility(View.GONE);
                tv_bub.setText("0");
            }
        } else if (text.equalsIgnoreCase(getResources().getString(R.string.tab_title_fav))) {
            // The favorites badge is only shown or hidden here; changeTitle fills in its number.
            if (fav_bubble_checked.equals("no") && fav_count > 0) {
                tv_bub.setVisibility(View.VISIBLE);
            } else {
                tv_bub.setVisibility(View.GONE);
            }
        }
        return view;
    }

    /**
     * Re-reads fav_bubble_checked and the favorite row count, then updates the badge on tab child
     * 2, the favorites tab; db was created in onCreate and closed there, so it is reopened and
     * closed again here.
     */
    public void changeTitle() {
        TabWidget tw = tabHost.getTabWidget();
        View view = tw.getChildAt(2);
        TextView tv_bub = (TextView) view.findViewById(R.id.bubblenoofbdays);

        fav_bubble_checked = wPrefs.getString("fav_bubble_checked", "yes");
        db.open();
        Cursor fav_cur = db.getFavorite();
        fav_count = fav_cur.getCount();
        fav_cur.close();
        db.close();

        if (fav_bubble_checked.equals("no") && fav_count > 0) {
            tv_bub.setVisibility(View.VISIBLE);
            tv_bub.setText(Integer.toString(fav_count));
        } else {
            tv_bub.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to this screen, so the favorites badge picks up changes made in the
        // tabs.
        changeTitle();
    }

    // Back press is ignored on the tab host
    @Override
    public void onBackPressed() {
    }


    /**
     * Asks for READ_CONTACTS with the caller's code; only 200 and 201 lead to an import.
     */
    protected void askPermissions(int request_code) {
        this.requestPermissions(new String[]{Manifest.permission.READ_CONTACTS}, request_code);
    }

    //Activity onRequestPermission will be called once you allow or deny
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // permissions and grantResults are read as parallel arrays, and only a granted
        // READ_CONTACTS triggers anything.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == permission_requestCode_calendar || requestCode == permission_requestCode_settings) {
            for (int i = 0; i < permissions.length; i++) {
                String permission = permissions[i];
                int grantResult = grantResults[i];

                if (permission.equals(
                        Manifest.permission.READ_CONTACTS)) {
                    if (grantResult == PackageManager.PERMISSION_GRANTED) {

                        if (requestCode == permission_requestCode_calendar) {
                            // getActivity finds the embedded tab activity by its tag; the inner
                            // import task is created on that instance and run with no arguments.
                            ContactListActivity contactListActivity = (ContactListActivity) getLocalActivityManager().getActivity("calendar");
                            ContactListActivity.ImportPhoneContactTask importTask = contactListActivity.new ImportPhoneContactTask();
                            importTask.execute(new String[0]);
                        } else if (requestCode == permission_requestCode_settings) {
                            SettingsActivity settingsActivity = (SettingsActivity) getLocalActivityManager().getActivity("settings");
                            SettingsActivity.ImportPhoneContactTask settingsImportTask = settingsActivity.new ImportPhoneContactTask();
                            settingsImportTask.execute(new String[0]);
                        }
                    }
                }
            }
        }
    }

}
