package com.g123.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The app's SQLite store: the phone's contacts with their birthday and anniversary ("MM/dd/yyyy"
 * or "not_present"), stored birthday/anniversary and event notifications, and favorite cards.
 */
public class DBAdapter {
	private static final String DATABASE_NAME = "birthdaycard.db";
	private static final int DATABASE_VERSION = 1;
	public static final String NOT_PRESENT = "not_present";

	private final DatabaseHelper dbHelper;
	private SQLiteDatabase db;

	public DBAdapter(Context context) {
		dbHelper = new DatabaseHelper(context.getApplicationContext());
	}

	private static class DatabaseHelper extends SQLiteOpenHelper {
		DatabaseHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL("CREATE TABLE contacts (_id INTEGER PRIMARY KEY AUTOINCREMENT, fb_id TEXT UNIQUE, fullName TEXT, "
					+ "birthday TEXT, anniversary TEXT)");
			db.execSQL("CREATE TABLE notifications (_id INTEGER PRIMARY KEY AUTOINCREMENT, fb_id TEXT, type TEXT, "
					+ "message TEXT, submessage TEXT, date TEXT)");
			db.execSQL("CREATE TABLE event_notifications (_id INTEGER PRIMARY KEY AUTOINCREMENT, categoryid TEXT, "
					+ "eventname TEXT, message TEXT, date TEXT, eventdate TEXT, extra TEXT)");
			db.execSQL("CREATE TABLE favorites (_id INTEGER PRIMARY KEY AUTOINCREMENT, cardid TEXT, cardtitle TEXT, cardicon TEXT)");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// Version 1 is the only schema so far: there is nothing to migrate.
		}
	}

	public DBAdapter open() {
		db = dbHelper.getWritableDatabase();
		return this;
	}

	public void close() {
		dbHelper.close();
	}

	/** One row: column 0 is the number of contacts whose birthday falls on monthDay ("MM/dd"). */
	public Cursor getTodaysBday(String monthDay) {
		return db.rawQuery("SELECT COUNT(*) FROM contacts WHERE substr(birthday, 1, 5) = ?", new String[] { monthDay });
	}

	/** One row: column 0 is the number of contacts whose anniversary falls on monthDay ("MM/dd"). */
	public Cursor getTodaysAnnvrsry(String monthDay) {
		return db.rawQuery("SELECT COUNT(*) FROM contacts WHERE substr(anniversary, 1, 5) = ?", new String[] { monthDay });
	}

	/** One row: column 0 is the number of event notifications stored on the three days (yyyy-MM-dd). */
	public Cursor getAllEventsNotis(String today, String yesterday, String dayBefore) {
		return db.rawQuery("SELECT COUNT(*) FROM event_notifications WHERE date IN (?, ?, ?)",
				new String[] { today, yesterday, dayBefore });
	}

	public Cursor getFavorite() {
		return db.query("favorites", null, null, null, null, null, "_id DESC");
	}

	public long insertEventNotification(String categoryid, String eventname, String message, String date, String eventdate, String extra) {
		ContentValues values = new ContentValues();
		values.put("categoryid", categoryid);
		values.put("eventname", eventname);
		values.put("message", message);
		values.put("date", date);
		values.put("eventdate", eventdate);
		values.put("extra", extra);
		return db.insert("event_notifications", null, values);
	}

	public Cursor getMaxNotiId() {
		return db.rawQuery("SELECT MAX(_id) FROM event_notifications", null);
	}

	/** "birth_" gives the contacts with a birthday, "anniv_" those with an anniversary. */
	public Cursor getContacts(String type) {
		String column = type.equals("anniv_") ? "anniversary" : "birthday";
		return db.query("contacts", new String[] { "fullName", "fb_id", "birthday", "anniversary" }, column + " != ?",
				new String[] { NOT_PRESENT }, null, null, "fullName");
	}

	/** Every stored contact, by name. */
	public Cursor getAllContacts() {
		return db.query("contacts", new String[] { "fullName", "birthday", "anniversary" }, null, null, null, null, "fullName");
	}

	/** Adds the contact, or replaces the one stored under the same fb_id. */
	public long insertContact(String fb_id, String fullName, String birthday, String anniversary) {
		ContentValues values = new ContentValues();
		values.put("fb_id", fb_id);
		values.put("fullName", fullName);
		values.put("birthday", birthday);
		values.put("anniversary", anniversary);
		return db.insertWithOnConflict("contacts", null, values, SQLiteDatabase.CONFLICT_REPLACE);
	}

	public long insertBdayAnnivNotification(String fb_id, String type, String message, String submessage, String date) {
		ContentValues values = new ContentValues();
		values.put("fb_id", fb_id);
		values.put("type", type);
		values.put("message", message);
		values.put("submessage", submessage);
		values.put("date", date);
		return db.insert("notifications", null, values);
	}

	/** Column 0 of each row is a stored notification's text, newest first. */
	public Cursor getAllNotifications() {
		return db.rawQuery("SELECT message, date, _id FROM notifications UNION ALL "
				+ "SELECT eventname, date, _id FROM event_notifications ORDER BY 2 DESC, 3 DESC", null);
	}
}
