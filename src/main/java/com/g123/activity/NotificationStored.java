/*
 * Lists each stored notification as its text with HTML removed, followed by the cursor's second
 * column in parentheses.
 */
package com.g123.activity;

import android.database.Cursor;
import android.text.Html;

import com.g123.db.DBAdapter;

import java.util.ArrayList;

/** Alerts tab: the stored birthday, anniversary and event notifications, newest first. */
public class NotificationStored extends TabListActivity {

	@Override
	protected String title() {
		return "Alerts";
	}

	@Override
	protected ArrayList<String> listItems(DBAdapter db) {
		ArrayList<String> items = new ArrayList<String>();
		Cursor cur = db.getAllNotifications();
		while (cur.moveToNext()) {
			// Column 0 is read as HTML; column 1 is appended as it is.
			items.add(Html.fromHtml(cur.getString(0)).toString() + " (" + cur.getString(1) + ")");
		}
		cur.close();
		return items;
	}
}
