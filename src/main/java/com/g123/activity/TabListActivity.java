package com.g123.activity;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Event;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.g123.birthdaycard.R;
import com.g123.db.DBAdapter;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A tab screen of GreetingsTabActivity: a title and a list that is read again on every resume. A
 * tab with a permission request code also offers the import of the phone's contacts.
 */
public abstract class TabListActivity extends Activity implements View.OnClickListener {

	ArrayAdapter<String> adapter;

	protected abstract String title();

	protected abstract ArrayList<String> listItems(DBAdapter db);

	/** The code the tab host's askPermissions gets for READ_CONTACTS; 0 offers no import. */
	protected int importRequestCode() {
		return 0;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tab_list);
		((TextView) findViewById(R.id.tv_tab_title)).setText(title());
		Button btn_import = (Button) findViewById(R.id.btn_import);
		btn_import.setVisibility(importRequestCode() == 0 ? View.GONE : View.VISIBLE);
		btn_import.setOnClickListener(this);
		adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
		((ListView) findViewById(R.id.lv_tab_items)).setAdapter(adapter);
	}

	@Override
	protected void onResume() {
		super.onResume();
		refreshList();
	}

	void refreshList() {
		DBAdapter db = new DBAdapter(this);
		db.open();
		ArrayList<String> items = listItems(db);
		db.close();
		adapter.clear();
		adapter.addAll(items);
	}

	/** Imports at once when READ_CONTACTS is granted, otherwise the tab host asks for it. */
	@Override
	public void onClick(View v) {
		if (checkSelfPermission(Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED) {
			new ImportPhoneContactTask().execute(new String[0]);
		} else {
			((GreetingsTabActivity) getParent()).askPermissions(importRequestCode());
		}
	}

	/**
	 * Stores each phone contact that has a birthday or an anniversary event, replacing the row
	 * stored for it by an earlier import. The list is shown again when it is done.
	 */
	public class ImportPhoneContactTask extends AsyncTask<String, Void, Integer> {

		@Override
		protected Integer doInBackground(String... params) {
			Cursor cur = getContentResolver().query(ContactsContract.Data.CONTENT_URI,
					new String[] { ContactsContract.Data.CONTACT_ID, ContactsContract.Data.DISPLAY_NAME, Event.START_DATE, Event.TYPE },
					ContactsContract.Data.MIMETYPE + " = ?", new String[] { Event.CONTENT_ITEM_TYPE }, null);
			// contact id -> name, birthday, anniversary
			LinkedHashMap<String, String[]> contacts = new LinkedHashMap<String, String[]>();
			while (cur != null && cur.moveToNext()) {
				String date = storedDate(cur.getString(2));
				int type = cur.getInt(3);
				if (date == null || (type != Event.TYPE_BIRTHDAY && type != Event.TYPE_ANNIVERSARY)) {
					continue;
				}
				String[] contact = contacts.get(cur.getString(0));
				if (contact == null) {
					contact = new String[] { cur.getString(1), DBAdapter.NOT_PRESENT, DBAdapter.NOT_PRESENT };
					contacts.put(cur.getString(0), contact);
				}
				contact[type == Event.TYPE_BIRTHDAY ? 1 : 2] = date;
			}
			if (cur != null) {
				cur.close();
			}
			DBAdapter db = new DBAdapter(TabListActivity.this);
			db.open();
			for (Map.Entry<String, String[]> contact : contacts.entrySet()) {
				String[] values = contact.getValue();
				db.insertContact("phone_" + contact.getKey(), values[0], values[1], values[2]);
			}
			db.close();
			return contacts.size();
		}

		@Override
		protected void onPostExecute(Integer imported) {
			refreshList();
		}
	}

	/**
	 * The provider's "yyyy-MM-dd" or year-less "--MM-dd" as "MM/dd/yyyy" (1900 when the year is
	 * missing); null for anything else.
	 */
	static String storedDate(String startDate) {
		Matcher m = Pattern.compile("^(\\d{4}|-)-(\\d{1,2})-(\\d{1,2})").matcher(startDate == null ? "" : startDate);
		if (!m.find()) {
			return null;
		}
		String year = m.group(1).equals("-") ? "1900" : m.group(1);
		return String.format(Locale.US, "%02d/%02d/%s", Integer.parseInt(m.group(2)), Integer.parseInt(m.group(3)), year);
	}
}
