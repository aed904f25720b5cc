/*
 * Lists each favorite card's title, with Html.fromHtml turning its HTML into plain text.
 */
package com.g123.activity;

import android.database.Cursor;
import android.text.Html;

import com.g123.db.DBAdapter;

import java.util.ArrayList;

/** Favorites tab: the titles of the favorite cards. */
public class FavoriteActivity extends TabListActivity {

	@Override
	protected String title() {
		return "Favorites";
	}

	@Override
	protected ArrayList<String> listItems(DBAdapter db) {
		ArrayList<String> items = new ArrayList<String>();
		Cursor cur = db.getFavorite();
		while (cur.moveToNext()) {
			// The column is looked up by its name, "cardtitle", not by its position.
			items.add(Html.fromHtml(cur.getString(cur.getColumnIndex("cardtitle"))).toString());
		}
		cur.close();
		return items;
	}
}
