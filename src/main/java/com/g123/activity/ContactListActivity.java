/*
 * Builds one entry for each stored contact: the name, then a Birthday line and an Anniversary
 * line, each only when that date is not NOT_PRESENT.
 */
package com.g123.activity;

import android.database.Cursor;

import com.g123.db.DBAdapter;

import java.util.ArrayList;

/** Calendar tab: the stored contacts with their birthdays and anniversaries, and their import. */
public class ContactListActivity extends TabListActivity {

	@Override
	protected String title() {
		return "Birthdays & Anniversaries";
	}

	@Override
	protected int importRequestCode() {
		// Being non-zero, this shows the import button, and 200 tags this tab's READ_CONTACTS
		// request.
		return 200;
	}

	@Override
	protected ArrayList<String> listItems(DBAdapter db) {
		ArrayList<String> items = new ArrayList<String>();
		Cursor cur = db.getAllContacts();
		while (cur.moveToNext()) {
			String item = cur.getString(0);
			if (!cur.getString(1).equals(DBAdapter.NOT_PRESENT)) {
				item += "\nBirthday: " + cur.getString(1);
			}
			if (!cur.getString(2).equals(DBAdapter.NOT_PRESENT)) {
				item += "\nAnniversary: " + cur.getString(2);
			}
			items.add(item);
		}
		cur.close();
		return items;
	}
}
