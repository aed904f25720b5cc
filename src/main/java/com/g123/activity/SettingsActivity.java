/*
 * Shows two summary rows read from the default shared preferences, not from the database it is
 * given. A missing reminder flag reads as "on" and a missing time as CommonHelper.default_time.
 */
package com.g123.activity;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.g123.activity.helper.CommonHelper;
import com.g123.db.DBAdapter;

import java.util.ArrayList;

/** Settings tab: the reminder settings in force, and the contact import. */
public class SettingsActivity extends TabListActivity {

	@Override
	protected String title() {
		return "Settings";
	}

	@Override
	protected int importRequestCode() {
		// 201 keeps this tab's READ_CONTACTS request apart from the contacts tab's 200.
		return 201;
	}

	@Override
	protected ArrayList<String> listItems(DBAdapter db) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		ArrayList<String> items = new ArrayList<String>();
		items.add("Birthday reminder: " + prefs.getString("bday_reminder", "on") + " at " + prefs.getString("bday_time", CommonHelper.default_time));
		items.add("Anniversary reminder: " + prefs.getString("anniv_reminder", "on") + " at " + prefs.getString("anniv_time", CommonHelper.default_time));
		return items;
	}
}
