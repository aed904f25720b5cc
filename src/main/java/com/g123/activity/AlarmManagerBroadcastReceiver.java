/*
 * Schedules and answers daily reminder alarms: after a boot it re-arms each enabled reminder from
 * the times saved in default shared preferences, and when an alarm fires it reads the "reqcode"
 * extra that SetAlarm attached and builds the matching notification. Contact birthdays and
 * anniversaries come from DBAdapter rows. Calendar events come from a server JSON list that
 * LocalPushdataTask downloads and caches in preferences under the day's date. onReceive has to run
 * first on an instance, since it sets the preferences, context, sound choice and priority list
 * that the other methods read. Grouped reminders also store each match as a database row and add
 * one to the badge counters.
 */
package com.g123.activity;

import android.app.AlarmManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.core.app.NotificationCompat;
import androidx.core.app.TaskStackBuilder;

import com.g123.activity.helper.CommonHelper;
import com.g123.birthdaycard.R;
import com.g123.db.DBAdapter;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URI;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.TreeSet;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One instance holds the state for a single onReceive call and for the work it posts; the fields
 * below are set there, not in a constructor.
 */
public class AlarmManagerBroadcastReceiver extends BroadcastReceiver {
	/**
	 * Default shared preferences and their editor, set at the start of onReceive; every later read
	 * and write of stored times, cached events and badge counts goes through these two.
	 */
	SharedPreferences wPrefs;
	SharedPreferences.Editor editor;
	/**
	 * Server JSON text with an "events" array, written by LocalPushdataTask before onPostExecute
	 * calls the show methods. If it is empty or not JSON, the JSONObject constructor throws and
	 * the show methods end without posting anything.
	 */
	String localpush_response = "";
	/**
	 * Reassigned by each method that touches the database; each of those methods opens and closes
	 * it itself.
	 */
	DBAdapter db;
	/**
	 * Decode options for the large notification icon, built anew in each onReceive.
	 */
	BitmapFactory.Options btmapOptions;
	/**
	 * Event names shown ahead of the others in grouped event notifications; filled by
	 * add_Priority_Events from onReceive.
	 */
	ArrayList<String> priority_Event_List = new ArrayList<String>();
	/**
	 * Receiving context saved so onPostExecute, which has no context parameter, can pass it to the
	 * show methods; the contact methods also use it to build their back stacks.
	 */
	Context ctx;

	/**
	 * Custom sound URI and its on/off switch. Event notifications set the sound only when the URI
	 * is neither "none" nor "" and the switch is neither "off" nor "". Contact notifications
	 * ignore both.
	 */
	String custom_sound_uri, custom_sound;

	/**
	 * HTML prefixes put before each name in a notification body, one colour each for events,
	 * birthdays and anniversaries; Html.fromHtml later turns them into bold coloured spans.
	 */
	String event_color = "<b><font color='#2121C3'>";
	String bday_color = "<b><font color='#01ADEF'>";
	String anniv_color = "<b><font color='#CA0707'>";
	/**
	 * Closes both the font tag and the bold tag opened by any of the three prefixes, so every
	 * prefixed name must be followed by it.
	 */
	String finish_color_body = "</font></b>";

	@Override
	public void onReceive(Context context, Intent intent) {
		btmapOptions = new BitmapFactory.Options();
		btmapOptions.inDither = false; // Disable Dithering mode
		btmapOptions.inPurgeable = true; // Tell to gc that whether it needs free
											// memory, the Bitmap can be cleared
		btmapOptions.inInputShareable = true; // Which kind of reference will be
												// used to recover the Bitmap
												// data after being clear, when
												// it will be used in the
												// future
		btmapOptions.inSampleSize = 2;

		// ctx, wPrefs and editor are set before either branch because every helper method and the
		// AsyncTask callback read them.
		ctx = context;
		wPrefs = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
		editor = wPrefs.edit();
		// A partial wake lock keeps the CPU running while onReceive works. It is released when
		// onReceive ends, so the contact runnables posted to the main looper, which run as later
		// main-thread messages, are not covered by it.
		PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
		PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "EcardHost Ecard");
		// Acquire the lock
		wl.acquire();

		// The list must be filled before any grouped event notification sorts names; each call
		// appends the full set to this instance's list again.
		add_Priority_Events();
		// Read here once for the event notifications, including those built later in
		// onPostExecute.
		custom_sound_uri = wPrefs.getString("custom_sound_uri", "none");
		custom_sound = wPrefs.getString("custom_sound", "off");

		// Alarms set through AlarmManager do not survive a reboot, so on boot every enabled
		// reminder is computed again from its stored time and re-armed. Any other action is
		// treated as one of this class's own alarms.
		if ("android.intent.action.BOOT_COMPLETED".equals(intent.getAction())) {

			// Times are stored as "h:mm AM" or "h:mm PM". The before-event keys hold a day count,
			// or "none" when that reminder is off.
			String additional_reminder = wPrefs.getString("additional_reminder", "off");
			String additional_time = wPrefs.getString("additional_time", CommonHelper.default_additional_time);
			String before_event_time = wPrefs.getString("before_event_time", "none");
			String before_event_time_txt_val = wPrefs.getString("event_before_evnt_time", CommonHelper.event_before_evnt_time);
			String bday_time = wPrefs.getString("bday_time", CommonHelper.default_time);
			String bday_reminder = wPrefs.getString("bday_reminder", "on");
			String anniv_reminder = wPrefs.getString("anniv_reminder", "on");
			String bday_before_time = wPrefs.getString("bday_before_evnt_days", "none");
			String bday_before_time_txt_val = wPrefs.getString("bday_before_evnt_time", CommonHelper.bday_before_evnt_time);
			String anniv_before_time = wPrefs.getString("aniv_before_evnt_days", "none");
			String anniv_before_time_txt_val = wPrefs.getString("aniv_before_evnt_time", CommonHelper.aniv_before_evnt_time);

			// if device booted and user want to show additional notification,
			// then set additional alarm too
			if (additional_reminder.equals("on")) {
				// Splits "9:30 PM" into "9:30" and "PM", then into hour 9 and minute 30. The hour
				// goes through % 12 because Calendar.HOUR runs from 0 to 11, so "12:00 AM" becomes
				// midnight and "12:00 PM" becomes noon.
				String[] additional_time_arry = additional_time.split(" ");
				String[] additional_time_again_arry = additional_time_arry[0].split(":");
				Calendar add_cal = Calendar.getInstance();
				add_cal.set(Calendar.SECOND, 0);
				add_cal.set(Calendar.MINUTE, Integer.parseInt(additional_time_again_arry[1]));
				add_cal.set(Calendar.HOUR, Integer.parseInt(additional_time_again_arry[0]) % 12);
				// Any marker other than "AM" is taken as PM.
				if (additional_time_arry[1].equals("AM")) {
					add_cal.set(Calendar.AM_PM, Calendar.AM);
				} else {
					add_cal.set(Calendar.AM_PM, Calendar.PM);
				}
				// A time equal to or earlier than now moves to tomorrow: at 10:00 PM a stored
				// "9:30 PM" fires at 21:30 the next day.
				if (add_cal.compareTo(Calendar.getInstance()) <= 0) {
					add_cal.add(Calendar.DATE, 1);
				}
				// SetAlarm and CancelAlarm read no fields, so this separate instance gives the
				// same result as calling them on this one.
				AlarmManagerBroadcastReceiver alarm_receiver_obj = new AlarmManagerBroadcastReceiver();

				// Cancelling first drops any alarm and pending intent under this request code, so
				// the set below replaces it rather than adding to it.
				alarm_receiver_obj.CancelAlarm(context, CommonHelper.additional_notification_reqqcode);
				alarm_receiver_obj.SetAlarm(context, CommonHelper.additional_notification_reqqcode, add_cal);
			}

			// if device booted and user want to show event notification k/n
			// before, then set event before notification alarm too
			if (!before_event_time.equals("none")) {
				String[] time_before_event = before_event_time_txt_val.split(" ");
				String[] time_before_event_again_arry = time_before_event[0].split(":");

				Calendar default_cal = Calendar.getInstance();
				default_cal.set(Calendar.SECOND, 0);
				default_cal.set(Calendar.MINUTE, Integer.parseInt(time_before_event_again_arry[1]));
				default_cal.set(Calendar.HOUR, Integer.parseInt(time_before_event_again_arry[0]) % 12);
				if (time_before_event[1].equals("AM")) {
					default_cal.set(Calendar.AM_PM, Calendar.AM);
				} else {
					default_cal.set(Calendar.AM_PM, Calendar.PM);
				}
				if (default_cal.compareTo(Calendar.getInstance()) <= 0) {
					default_cal.add(Calendar.DATE, 1);
				}

				AlarmManagerBroadcastReceiver alarm_receiver_obj = new AlarmManagerBroadcastReceiver();
				alarm_receiver_obj.CancelAlarm(context, CommonHelper.before_notification_reqqcode);
				alarm_receiver_obj.SetAlarm(context, CommonHelper.before_notification_reqqcode, default_cal);
			}

			// Request code 5 is the birthday slot; SetAlarm tags it "bday_", so onReceive routes
			// it to OnTheDayNotification.
			if (bday_reminder.equals("on")) {
				String[] bday_time_arry = bday_time.split(" ");
				String[] bday_time_arr = bday_time_arry[0].split(":");
				Calendar cal_bday = Calendar.getInstance();
				cal_bday.set(Calendar.SECOND, 0);
				cal_bday.set(Calendar.MINUTE, Integer.parseInt(bday_time_arr[1]));
				cal_bday.set(Calendar.HOUR, Integer.parseInt(bday_time_arr[0]) % 12);
				if (bday_time_arry[1].equals("AM")) {
					cal_bday.set(Calendar.AM_PM, Calendar.AM);
				} else {
					cal_bday.set(Calendar.AM_PM, Calendar.PM);
				}
				if (cal_bday.compareTo(Calendar.getInstance()) <= 0) {
					cal_bday.add(Calendar.DATE, 1);
				}
				CancelAlarm(context, 5);
				SetAlarm(context, 5, cal_bday);
			}

			// The anniversary time is read only when this reminder is on, and SetAlarm tags
			// request code 6 with "anniv_".
			if (anniv_reminder.equals("on")) {
				String anniv_time = wPrefs.getString("anniv_time", CommonHelper.default_time);

				String[] anniv_time_arry = anniv_time.split(" ");
				String[] anniv_time_arr = anniv_time_arry[0].split(":");
				Calendar cal_anniv = Calendar.getInstance();
				cal_anniv.set(Calendar.SECOND, 0);
				cal_anniv.set(Calendar.MINUTE, Integer.parseInt(anniv_time_arr[1]));
				cal_anniv.set(Calendar.HOUR, Integer.parseInt(anniv_time_arr[0]) % 12);
				if (anniv_time_arry[1].equals("AM")) {
					cal_anniv.set(Calendar.AM_PM, Calendar.AM);
				} else {
					cal_anniv.set(Calendar.AM_PM, Calendar.PM);
				}
				if (cal_anniv.compareTo(Calendar.getInstance()) <= 0) {
					cal_anniv.add(Calendar.DATE, 1);
				}
				CancelAlarm(context, 6);
				SetAlarm(context, 6, cal_anniv);
			}
			// Birthday before-day reminder. The days key only switches it on here, and
			// BeforeTheDayNotification reads the count itself when the alarm fires.
			if (!bday_before_time.equals("none")) {
				String[] bday_before_pro = bday_before_time_txt_val.split(" ");
				String[] bday_before_pro_arry = bday_before_pro[0].split(":");

				Calendar bday_before_cal = Calendar.getInstance();
				bday_before_cal.set(Calendar.SECOND, 0);
				bday_before_cal.set(Calendar.MINUTE, Integer.parseInt(bday_before_pro_arry[1]));

				if (bday_before_pro[1].equals("AM")) {
					bday_before_cal.set(Calendar.AM_PM, Calendar.AM);
				} else {
					bday_before_cal.set(Calendar.AM_PM, Calendar.PM);
				}

				// HOUR runs from 0 to 11, so an hour of 12 is set as 0 after AM_PM: "12:15 PM" lands
				// on 12:15 and "12:15 AM" on 00:15. Setting HOUR to 12 with PM would instead roll
				// over to 00:15 the next day.
				if (Integer.parseInt(bday_before_pro_arry[0]) == 12) {
					bday_before_cal.set(Calendar.HOUR, 0);
				} else {
					bday_before_cal.set(Calendar.HOUR, Integer.parseInt(bday_before_pro_arry[0]));
				}

				// As with the other reminders, a time already reached moves to the next day.
				if (bday_before_cal.compareTo(Calendar.getInstance()) <= 0) {
					bday_before_cal.add(Calendar.DATE, 1);
				}
				CancelAlarm(context, CommonHelper.bday_before_notification_reqqcode);
				SetAlarm(context, CommonHelper.bday_before_notification_reqqcode, bday_before_cal);
			}
			// Anniversary before-day reminder, built the same way as the birthday one, with its
			// own keys and request code.
			if (!anniv_before_time.equals("none")) {
				String[] anniv_before_pro = anniv_before_time_txt_val.split(" ");
				String[] anniv_before_pro_arry = anniv_before_pro[0].split(":");

				Calendar anniv_before_cal = Calendar.getInstance();
				anniv_before_cal.set(Calendar.SECOND, 0);
				anniv_before_cal.set(Calendar.MINUTE, Integer.parseInt(anniv_before_pro_arry[1]));

				if (anniv_before_pro[1].equals("AM")) {
					anniv_before_cal.set(Calendar.AM_PM, Calendar.AM);
				} else {
					anniv_before_cal.set(Calendar.AM_PM, Calendar.PM);
				}

				if (Integer.parseInt(anniv_before_pro_arry[0]) == 12) {
					anniv_before_cal.set(Calendar.HOUR, 0);
				} else {
					anniv_before_cal.set(Calendar.HOUR, Integer.parseInt(anniv_before_pro_arry[0]));
				}

				if (anniv_before_cal.compareTo(Calendar.getInstance()) <= 0) {
					anniv_before_cal.add(Calendar.DATE, 1);
				}
				CancelAlarm(context, CommonHelper.aniv_before_notification_reqqcode);
				SetAlarm(context, CommonHelper.aniv_before_notification_reqqcode, anniv_before_cal);
			}

		} else {
			// An intent without extras does nothing. Alarms from SetAlarm carry a "reqcode" string
			// that names the reminder.
			Bundle bundle = intent.getExtras();
			if (bundle != null) {
				String req_code = bundle.getString("reqcode");

				if (req_code.equals("bday_")) {
					// The on-the-day work is posted to the main looper, so it runs after onReceive
					// has returned and the wake lock is released.
					Handler h = new Handler(Looper.getMainLooper());
					h.post(new Runnable() {
						public void run() {
							OnTheDayNotification(context, "birthday", "birthdays", "birth_", "bday_time", bday_color);
						}
					});
				}
				if (req_code.equals("anniv_")) {
					Handler h = new Handler(Looper.getMainLooper());
					h.post(new Runnable() {
						public void run() {
							OnTheDayNotification(context, "anniversary", "anniversaries", "anniv_", "anniv_time", anniv_color);
						}
					});
				}

				// Before-day contact reminders run inline, inside onReceive and under the wake
				// lock.
				if (req_code.equals("bday_before")) {
					BeforeTheDayNotification(context, "birthday", "birthdays", "birth_", "bday_time", "bday_before_evnt_days", bday_color);
				}
				if (req_code.equals("aniv_before")) {
					BeforeTheDayNotification(context, "anniversary", "anniversaries", "anniv_", "anniv_time", "aniv_before_evnt_days", anniv_color);
				}
				// These three spellings match what SetAlarm writes. They need the server event
				// list, so they go through LocalPushdataTask, whose onPostExecute picks the show
				// method for the same string.
				if (req_code.equals("deafault") || req_code.equals("additional") || req_code.equals("before")) {
					new LocalPushdataTask().execute(req_code);
				}
			}
		}
		
		wl.release();
	}

	/**
	 * Turns an integer request code into the "reqcode" string that onReceive dispatches on, then
	 * arms a one-shot wake-up alarm at cal's time. The request code also keys the pending intent,
	 * so each of the seven reminder kinds has its own alarm slot, and setting one leaves the
	 * others alone.
	 */
	public void SetAlarm(Context context, int req_code, Calendar cal) {
		Intent intent = new Intent(context, AlarmManagerBroadcastReceiver.class);

		if (req_code == 11) {
			intent.putExtra("reqcode", "deafault");
		} else if (req_code == CommonHelper.additional_notification_reqqcode) {
			intent.putExtra("reqcode", "additional");
		} else if (req_code == CommonHelper.before_notification_reqqcode) {
			intent.putExtra("reqcode", "before");
		} else if (req_code == 5) {
			intent.putExtra("reqcode", "bday_");
		} else if (req_code == 6) {
			intent.putExtra("reqcode", "anniv_");
		} else if (req_code == CommonHelper.bday_before_notification_reqqcode) {
			intent.putExtra("reqcode", "bday_before");
		} else if (req_code == CommonHelper.aniv_before_notification_reqqcode) {
			intent.putExtra("reqcode", "aniv_before");
		}

		// The string is read back and put on a fresh intent, so the pending intent carries only
		// the "reqcode" extra.
		String reqcode_val = intent.getExtras().getString("reqcode");

		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		Intent intent1 = new Intent(context, AlarmManagerBroadcastReceiver.class);
		intent1.putExtra("reqcode", reqcode_val);
		// The helper ignores the flags argument 0 and picks flags by SDK level.
		PendingIntent pendingIntent = createPendingIntentGetBroadCast(context, req_code, intent1, 0);
		// RTC_WAKEUP counts in wall-clock milliseconds and wakes the device. set fires once, and
		// on newer platforms it may be delivered somewhat late so that alarms can be batched.
		alarmManager.set(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), pendingIntent);
	}

	/**
	 * Returns a broadcast pending intent whose flags depend only on the SDK level and never on the
	 * flags argument, so SetAlarm and CancelAlarm get matching pending intents for the same
	 * request code. From Android 12 an explicit mutability flag is required, so FLAG_MUTABLE is
	 * used there; earlier versions get FLAG_ONE_SHOT.
	 */
	public static PendingIntent createPendingIntentGetBroadCast(Context context, int requestCode, Intent intent, int flags) {
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.S) {
			return PendingIntent.getBroadcast(context, requestCode, intent, PendingIntent.FLAG_MUTABLE);
		}

		return PendingIntent.getBroadcast(context, requestCode, intent, PendingIntent.FLAG_ONE_SHOT);
	}

	/**
	 * Builds an intent for the same receiver with no extras. Matching does not compare extras, but
	 * it does compare flags, so the pending intent comes from the same helper as SetAlarm's. It is
	 * cancelled too, so a later SetAlarm does not reuse it without the "reqcode" extra.
	 */
	public void CancelAlarm(Context context, int req_code) {
		Intent intent = new Intent(context, AlarmManagerBroadcastReceiver.class);
		PendingIntent sender = createPendingIntentGetBroadCast(context, req_code, intent, 0);
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		am.cancel(sender);
		sender.cancel();
	}

	/**
	 * Loads the event list off the main thread into localpush_response, then shows the
	 * notification named by its one string parameter back on the main thread.
	 */
	class LocalPushdataTask extends AsyncTask<String, Void, Void> {

		String type;

		@Override
		protected void onPreExecute() {

			super.onPreExecute();

		}

		@Override
		protected Void doInBackground(String... params) {

			// Kept in a field because onPostExecute receives only the Void result.
			type = params[0].trim();
			String stored_local_push_event = wPrefs.getString("localpushevents", "");
			String stored_local_push_call = wPrefs.getString("localpushcall", "");
			// Builds today's cache key from the unpadded day, month and year, so the 5th of March
			// gives "5-3-" followed by the year.
			Calendar calobj = Calendar.getInstance();
			int month = calobj.get(Calendar.MONTH) + 1;
			String date_month_year = calobj.get(Calendar.DATE) + "-" + month + "-" + calobj.get(Calendar.YEAR);
			// The cached list is reused only when it is non-empty and was fetched today. Otherwise
			// the server is called and both the text and today's key are saved. A failed download
			// saves "", so the next alarm tries the server again.
			if (!stored_local_push_event.equals("") && stored_local_push_call.equals(date_month_year)) {
				localpush_response = stored_local_push_event;
			} else {
				// downloadJesonFromUrl rewrites this through CommonHelper.serverUrl. It already
				// has a query string, so the token is appended with "&".
				String localpushURL = "https://www.ecardhost.example/mobile_api/get_local_push_events?devicetype=android";

				String send_local_push_response = downloadJesonFromUrl(localpushURL);

				editor.putString("localpushevents", send_local_push_response);
				editor.putString("localpushcall", date_month_year);
				// commit writes synchronously; here that happens on the background thread.
				editor.commit();
				localpush_response = send_local_push_response;
			}
			return null;

		}

		@Override
		protected void onPostExecute(Void result) {

			super.onPostExecute(result);

			// Runs on the main thread after the download, and each type string leads to exactly
			// one show method.
			if (type.equals("deafault")) {
				show_default_notification(ctx);
			} else if (type.equals("additional")) {
				show_additional_notification(ctx);
			} else if (type.equals("before")) {
				show_before_notification(ctx);
			}
		}
	}

	/**
	 * Performs a GET with the API access token appended as a query parameter and returns the whole
	 * body as text. If the body contains "Expired access token", the stored token is cleared, a
	 * new one is fetched and the request is repeated once with it. Failures print a stack trace
	 * instead of throwing, and the caller gets "" when no body was read.
	 */
	public String downloadJesonFromUrl(String url) {
		String data = "";
		url = CommonHelper.serverUrl(url);
		try {

			String access_toke = CommonHelper.getAcesssTokenforApiCalls();
			BasicHttpParams httpParameters = new BasicHttpParams();
			// Set the timeout in milliseconds until a connection is
			// established.
			int timeoutConnection = 30000;
			// 30000 ms bounds the time to establish the connection.
			HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);

			HttpClient httpClient = new DefaultHttpClient(httpParameters);
			// Making HTTP Request
			HttpGet httpGet = new HttpGet();
			httpGet.setURI(new URI(url + "&access_token=" + access_toke));
			httpGet.addHeader("user-agent", "Android-User-Agent");
			HttpResponse response = httpClient.execute(httpGet);
			HttpEntity responseEntity = response.getEntity();
			InputStream inputStream = responseEntity.getContent();
			System.out.println("---responseFinal---" + response);
			// The body is decoded as ISO-8859-1, one char per byte, and read in lines. Each line
			// gets the platform line separator appended, so the result ends with one.
			BufferedReader bReader = new BufferedReader(new InputStreamReader(inputStream, "ISO-8859-1"), 8 * 1000);
			StringBuffer sb = new StringBuffer("");
			String line = "";
			String NL = System.getProperty("line.separator");
			while ((line = bReader.readLine()) != null) {
				sb.append(line + NL);
			}
			data = sb.toString();

			// The retry repeats the same request once, with the token returned after clearing the
			// stored one, and its body replaces the first.
			if (data.contains("Expired access token")) { //if access token is expired fetch it again 
				// Clearing the access token first
				CommonHelper.access_token = "";
				// Calling the static method of common helper
				String access_toke1 = CommonHelper.getAcesssTokenforApiCalls();

				BasicHttpParams httpParameters1 = new BasicHttpParams();
				// Set the timeout in milliseconds until a connection is
				// established.
				int timeoutConnection1 = 30000;
				HttpConnectionParams.setConnectionTimeout(httpParameters1, timeoutConnection1);

				HttpClient httpClient1 = new DefaultHttpClient(httpParameters1);
				// Making HTTP Request
				HttpGet httpGet1 = new HttpGet();
				httpGet1.setURI(new URI(url + "&access_token=" + access_toke1));
				httpGet1.addHeader("user-agent", "Android-User-Agent");
				HttpResponse response1 = httpClient1.execute(httpGet1);

				HttpEntity responseEntity1 = response1.getEntity();
				InputStream inputStream1 = responseEntity1.getContent();
				System.out.println("---responseFinal---" + response1);
				BufferedReader bReader1 = new BufferedReader(new InputStreamReader(inputStream1, "ISO-8859-1"), 8 * 1000);
				StringBuffer sb1 = new StringBuffer("");
				String line1 = "";
				String NL1 = System.getProperty("line.separator");
				while ((line1 = bReader1.readLine()) != null) {
					sb1.append(line1 + NL1);
				}
				data = sb1.toString();
				bReader1.close();

			}
			// An empty body is turned into an exception so it goes through the same catch as
			// network errors, and "" is returned.
			if (data.equals("")) {
				throw new Exception();
			}
			bReader.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return data;
	}

	/**
	 * True when the mobile or the Wi-Fi network is connected or connecting. When the device
	 * reports no mobile network, only Wi-Fi is checked.
	 */
	public boolean isNetworkAvalable(Context context) {
		ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo mobNetInfo = connectivity.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		NetworkInfo wifiNetInfo = connectivity.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		if (mobNetInfo != null) {
			if (mobNetInfo.isConnectedOrConnecting() || wifiNetInfo.isConnectedOrConnecting()) {
				return true;
			}
		} else {
			if (wifiNetInfo.isConnectedOrConnecting()) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Builds one summary notification for all server events dated today, with priority names
	 * first. Each matching event is also stored through insertEventNotification and adds one to
	 * the badge counters, so two entries with the same name give two rows but one listed name.
	 */
	public void show_additional_notification(Context context) {
		try {

			TreeSet<String> event_names_ts = new TreeSet<String>();
			TreeSet<String> priority_event_names_ts = new TreeSet<String>();
			ArrayList<String> event_names = new ArrayList<String>();
			db = new DBAdapter(context);

			// Event dates are compared as text, so the server's "eventdate" must use this
			// zero-padded yyyy-MM-dd form to match.
			SimpleDateFormat sdformat = new SimpleDateFormat("yyyy-MM-dd");
			Date d1 = new Date();

			String currentDate = sdformat.format(d1);
			JSONObject jsonobject = new JSONObject(localpush_response);
			JSONArray jsonarray = jsonobject.getJSONArray("events");
			NotificationManager nm;
			for (int i = 0; i < jsonarray.length(); i++) {
				/****** Create Object for JSONObject ******/

				JSONObject jsonobj = jsonarray.getJSONObject(i);

				String eventdate = jsonobj.getString("eventdate");

				// The value is discarded, but a missing "categoryid" throws JSONException, which
				// ends the whole method in the silent catch with no notification.
				jsonobj.getString("categoryid");

				if (eventdate.equals(currentDate)) {

					String eventname = jsonobj.getString("eventname");

					// Event names are HTML-decoded before the exact, case-sensitive lookup, e.g.
					// "Valentine&#39;s Day" matches "Valentine's Day". Priority events go into
					// their own set so they are listed first. Each TreeSet sorts and drops
					// duplicate names.
					if (priority_Event_List.contains(Html.fromHtml(eventname).toString())) {
						priority_event_names_ts.add(Html.fromHtml(eventname).toString());
					} else {
						event_names_ts.add(Html.fromHtml(eventname).toString());
					}

					// The database is opened and closed around each stored event.
					db.open();
					db.insertEventNotification(jsonobj.getString("categoryid"), eventname, "Send warm wishes to your loved ones with our beautiful ecards.",
							sdformat.format(new Date()), eventdate, "");
					Cursor cursor = db.getMaxNotiId();

					while (cursor.moveToNext()) {
						cursor.getString(0);
					}
					cursor.close();
					db.close();
					// Called once per stored event, so the badge grows by the number of matching
					// entries.
					update_anniv_bubble();
					
				}
				
			}

			// Priority names come first, then the rest. Each TreeSet keeps natural String order,
			// where capitals sort before lower case.
			event_names.addAll(priority_event_names_ts);
			event_names.addAll(event_names_ts);

			String nondefault_notification_body = "";

			if (!event_names.isEmpty()) {

				String nondefault_notification_title = "Today's Events";
				// default is written first, but Java still jumps to case 1 or 2 when they match,
				// so default covers three or more names: with A, B and C the body reads "A and 2
				// other events are today."
				switch (event_names.size()) {
				default:
					nondefault_notification_body = event_color + event_names.get(0) + finish_color_body + " and " + event_color + (event_names.size() - 1)
							+ " other events" + finish_color_body + " are today.";
					break;
				case 1:
					nondefault_notification_body = event_color + event_names.get(0) + finish_color_body + " is today.";
					nondefault_notification_title = "Today's Event";
					break;

				case 2:
					nondefault_notification_body = event_color + event_names.get(0) + finish_color_body + " and " + event_color + event_names.get(1)
							+ finish_color_body + " are today.";
					break;
				}

				Bitmap icon = BitmapFactory.decodeResource(context.getResources(), R.drawable.appicon_noti, btmapOptions);
				String original_body_text = nondefault_notification_body + " Send warm wishes to your loved ones with our beautiful ecards.";
				// The channel exists only on Android 8 and later, where it is created just before
				// notify. The builder passes the same "MYCHANNEL" id on every version, and older
				// versions ignore it.
				NotificationChannel mChannel = null;

				if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
					mChannel = new NotificationChannel("MYCHANNEL", "name", NotificationManager.IMPORTANCE_LOW);

				}

				NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "MYCHANNEL").setAutoCancel(true)
						.setContentTitle(Html.fromHtml(nondefault_notification_title)).setSmallIcon(R.drawable.appicon_noti).setLargeIcon(icon)
						.setContentText(Html.fromHtml(original_body_text));

				NotificationCompat.BigTextStyle bigText = new NotificationCompat.BigTextStyle();
				bigText.bigText(Html.fromHtml(original_body_text));
				bigText.setBigContentTitle(Html.fromHtml(nondefault_notification_title));
				bigText.setSummaryText("ecardhost.example");

				if (!(custom_sound_uri.equals("none") || custom_sound.equals("off") || custom_sound_uri.equals("") || custom_sound.equals(""))) {
					builder.setSound(Uri.parse(custom_sound_uri));
				}

				builder.setTicker(Html.fromHtml(nondefault_notification_title));
				builder.setStyle(bigText);

				// An implicit broadcast with action "notify_activity" and alarm_val "yes" goes to
				// any receiver registered for that action; it is sent before the notification is
				// posted.
				Intent broadcastIntent_activity = new Intent();
				broadcastIntent_activity.putExtra("alarm_val", "yes");
				broadcastIntent_activity.setAction("notify_activity");
				context.sendBroadcast(broadcastIntent_activity);

				// A tap opens GreetingsTabActivity with tabvalue "2". FLAG_ACTIVITY_CLEAR_TOP
				// reuses an instance already in the task by clearing the activities above it.
				Intent resultIntent = new Intent(context, GreetingsTabActivity.class);
				resultIntent.putExtra("tabvalue", "2");
				resultIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				// Casting the current time to int keeps its low 32 bits and can give a negative
				// value. A new request code gives each notification its own pending intent instead
				// of updating an earlier one.
				int req_code = (int) System.currentTimeMillis();
				PendingIntent contentIntent;
				// From Android 11 the pending intent is immutable; on earlier versions an existing
				// match is updated instead.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
					contentIntent = PendingIntent.getActivity(context, req_code, resultIntent, PendingIntent.FLAG_IMMUTABLE);
				} else {
					contentIntent = PendingIntent.getActivity(context, req_code, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);
				}
				builder.setContentIntent(contentIntent);
				nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
				// A time-based id makes each call post a new notification rather than replace the
				// last one.
				int i = (int) System.currentTimeMillis();

				if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
					if (mChannel != null) {
						nm.createNotificationChannel(mChannel);
					}
				}

				nm.notify(i, builder.build());
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Posts a separate notification for each server event dated today, with the event name as
	 * title, and a tap opens CategoryActivityNew for that event's category. Unlike the additional
	 * and before kinds, nothing is stored in the database, and neither the badges nor the
	 * broadcast are touched.
	 */
	public void show_default_notification(Context context) {

		try {

			String default_notification_body = "";

			SimpleDateFormat sdformat = new SimpleDateFormat("yyyy-MM-dd");
			NotificationManager nm1;

			Date d1 = new Date();
			String currentDate = sdformat.format(d1);
			JSONObject jsonobject = new JSONObject(localpush_response);
			JSONArray jsonarray = jsonobject.getJSONArray("events");
			for (int i = 0; i < jsonarray.length(); i++) {
				/****** Create Object for JSONObject ******/

				JSONObject jsonobj = jsonarray.getJSONObject(i);

				String eventdate = jsonobj.getString("eventdate");

				jsonobj.getString("categoryid");

				if (eventdate.equals(currentDate)) {

					// The icon is decoded again for every matching event.
					Bitmap icon = BitmapFactory.decodeResource(context.getResources(), R.drawable.appicon_noti, btmapOptions);

					// For an event named Easter the text reads "Today is Easter", followed by the
					// fixed ecard sentence.
					default_notification_body = "Today is ";
					String eventname = jsonobj.getString("eventname");

					NotificationChannel mChannel = null;

					if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
						mChannel = new NotificationChannel("MYCHANNEL", "name", NotificationManager.IMPORTANCE_LOW);

					}

					NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "MYCHANNEL").setAutoCancel(true)
							.setContentTitle(Html.fromHtml(eventname)).setSmallIcon(R.drawable.appicon_noti).setLargeIcon(icon)
							.setContentText(Html.fromHtml(default_notification_body + eventname + ".Express your emotions and send an ecard."));

					NotificationCompat.BigTextStyle bigText = new NotificationCompat.BigTextStyle();
					bigText.bigText(Html.fromHtml(default_notification_body + eventname + ".Express your emotions and send an ecard."));
					bigText.setBigContentTitle(Html.fromHtml(eventname));
					bigText.setSummaryText("ecardhost.example");

					if (!(custom_sound_uri.equals("none") || custom_sound.equals("off") || custom_sound_uri.equals("") || custom_sound.equals(""))) {
						builder.setSound(Uri.parse(custom_sound_uri));
					}

					builder.setTicker(Html.fromHtml(eventname));

					builder.setStyle(bigText);

					Intent resultIntent1 = new Intent(context, CategoryActivityNew.class);
					resultIntent1.putExtra("message", "Express your emotions and send an ecard.");
					// The category id goes in twice, under CALLEDFROMNOTIFICATION and CategoryId,
					// together with the sub-category URL and the event name that the opened screen
					// receives.
					resultIntent1.putExtra("CALLEDFROMNOTIFICATION", jsonobj.getString("categoryid"));
					resultIntent1.putExtra("CategoryId", jsonobj.getString("categoryid"));
					String url = "https://www.ecardhost.example/mobile_api/get_sub_categories?devicetype=android";
					resultIntent1.putExtra("URL", url);
					resultIntent1.putExtra("SEARCH", false);
					resultIntent1.putExtra("MENU_OPTION", false);
					resultIntent1.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					resultIntent1.putExtra("CATEGORY_NAME", eventname);
					// Adding the loop index keeps request codes and notification ids apart for
					// events handled within the same millisecond.
					int req_code1 = (int) System.currentTimeMillis() + i;
					PendingIntent contentIntent;

					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
						contentIntent = PendingIntent.getActivity(context, req_code1, resultIntent1, PendingIntent.FLAG_IMMUTABLE);
					} else {
						contentIntent = PendingIntent.getActivity(context, req_code1, resultIntent1, PendingIntent.FLAG_UPDATE_CURRENT);
					}
					builder.setContentIntent(contentIntent);
					nm1 = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
					int i1 = (int) System.currentTimeMillis() + i;
					if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
						if (mChannel != null) {
							nm1.createNotificationChannel(mChannel);
						}
					}

					nm1.notify(i1, builder.build());
				}
			}

		} catch (Exception e) {
		}
	}

	/**
	 * Finds server events dated a stored number of days ahead. Each one is stored with an "is in N
	 * days" message and bumps the badge counters, and one summary notification is posted.
	 */
	public void show_before_notification(Context context) {

		try {

			TreeSet<String> event_names_ts = new TreeSet<String>();
			TreeSet<String> priority_event_names_ts = new TreeSet<String>();
			ArrayList<String> event_names = new ArrayList<String>();

			db = new DBAdapter(context);
			// "none" turns this reminder off. Any other value must parse as a whole number of
			// days, or the exception ends the method silently.
			String stored_value_days = wPrefs.getString("before_event_time", "none");
			if (!(stored_value_days.equals("none"))) {

				long days = Long.parseLong(stored_value_days);

				Date desiredDateFirst = new Date();

				// Adds whole 24-hour spans in milliseconds: with 3 days stored, an alarm at 9:00
				// PM compares events against the date three days ahead.
				desiredDateFirst.setTime(desiredDateFirst.getTime() + days * 1000 * 60 * 60 * 24);

				SimpleDateFormat sdformat = new SimpleDateFormat("yyyy-MM-dd");
				String currentDate = sdformat.format(desiredDateFirst);

				JSONObject jsonobject = new JSONObject(localpush_response);
				JSONArray jsonarray = jsonobject.getJSONArray("events");

				for (int i = 0; i < jsonarray.length(); i++) {
					/****** Create Object for JSONObject ******/

					JSONObject jsonobj = jsonarray.getJSONObject(i);

					String eventdate = jsonobj.getString("eventdate");

					jsonobj.getString("categoryid");
					// The stored message is built for every event but used only for matches. "day"
					// is singular only for a count of exactly 1, giving "Easter is in 1 day." and
					// "Easter is in 3 days."
					String db_message = "";
					if (days == 1) {
						db_message = jsonobj.getString("eventname") + " is in " + stored_value_days + " day.";
					} else {
						db_message = jsonobj.getString("eventname") + " is in " + stored_value_days + " days.";
					}
					if (eventdate.equals(currentDate)) {

						String eventname = jsonobj.getString("eventname");

						if (priority_Event_List.contains(Html.fromHtml(eventname).toString())) {
							priority_event_names_ts.add(Html.fromHtml(eventname).toString());
						} else {
							event_names_ts.add(Html.fromHtml(eventname).toString());
						}
						
						db.open();
						db.insertEventNotification(jsonobj.getString("categoryid"), eventname,
								db_message + "Send warm wishes to your loved ones with our beautiful ecards.", sdformat.format(new Date()), eventdate, "");
						Cursor cursor = db.getMaxNotiId();

						while (cursor.moveToNext()) {
							cursor.getString(0);
						}
						cursor.close();
						db.close();
						update_anniv_bubble();
					}
				}

				event_names.addAll(priority_event_names_ts);
				event_names.addAll(event_names_ts);

				if (!event_names.isEmpty()) {
					NotificationManager nm;

					String nondefault_notification_body = "";
					String beforenotification_title = "Events";
					// The same size switch as the additional notification, but the sentence is
					// left open so the time phrase below can finish it.
					switch (event_names.size()) {
					default:
						nondefault_notification_body = event_color + event_names.get(0) + finish_color_body + " and " + event_color + (event_names.size() - 1)
								+ " other events" + finish_color_body + " are ";
						break;
					case 1:
						nondefault_notification_body = event_color + event_names.get(0) + finish_color_body + " is ";
						beforenotification_title = "Event";
						break;

					case 2:
						nondefault_notification_body = event_color + event_names.get(0) + finish_color_body + " and " + event_color + event_names.get(1)
								+ finish_color_body + " are ";
						break;
					}

					// One day gives "tomorrow" and a title of "Tomorrow's Event" or "Tomorrow's
					// Events". Any other count gives "in N days" and an "Upcoming" title, so two
					// names three days ahead are titled "Upcoming Events".
					if (days == 1) {
						nondefault_notification_body = nondefault_notification_body + " tomorrow. ";
						beforenotification_title = "Tomorrow's " + beforenotification_title;
					} else {
						nondefault_notification_body = nondefault_notification_body + "in " + stored_value_days + " days. ";
						beforenotification_title = "Upcoming " + beforenotification_title;
					}

					String originalBody = "";
					Bitmap icon = BitmapFactory.decodeResource(context.getResources(), R.drawable.appicon_noti, btmapOptions);

					originalBody = nondefault_notification_body;
					originalBody += " Send warm wishes to your loved ones with our beautiful ecards.";

					NotificationChannel mChannel = null;

					if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
						mChannel = new NotificationChannel("MYCHANNEL", "name", NotificationManager.IMPORTANCE_LOW);

					}

					NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "MYCHANNEL").setAutoCancel(true)
							.setContentTitle(Html.fromHtml(beforenotification_title)).setSmallIcon(R.drawable.appicon_noti).setLargeIcon(icon)
							.setContentText(Html.fromHtml(originalBody));

					NotificationCompat.BigTextStyle bigText = new NotificationCompat.BigTextStyle();
					bigText.bigText(Html.fromHtml(originalBody));
					bigText.setBigContentTitle(Html.fromHtml(beforenotification_title));
					bigText.setSummaryText("ecardhost.example");

					if (!(custom_sound_uri.equals("none") || custom_sound.equals("off") || custom_sound_uri.equals("") || custom_sound.equals(""))) {
						builder.setSound(Uri.parse(custom_sound_uri));
					}

					builder.setTicker(Html.fromHtml(beforenotification_title));
					builder.setStyle(bigText);

					Intent broadcastIntent_activity = new Intent();
					broadcastIntent_activity.putExtra("alarm_val", "yes");
					broadcastIntent_activity.setAction("notify_activity");
					context.sendBroadcast(broadcastIntent_activity);

					Intent resultIntent = new Intent(context, GreetingsTabActivity.class);
					resultIntent.putExtra("tabvalue", "2");
					resultIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					int req_code = (int) System.currentTimeMillis();
					PendingIntent contentIntent;
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
						contentIntent = PendingIntent.getActivity(context, req_code, resultIntent, PendingIntent.FLAG_IMMUTABLE);
					} else {
						contentIntent = PendingIntent.getActivity(context, req_code, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);
					}
					builder.setContentIntent(contentIntent);
					nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
					int i = (int) System.currentTimeMillis();

					if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
						if (mChannel != null) {
							nm.createNotificationChannel(mChannel);
						}
					}

					nm.notify(i, builder.build());
				}
			}
		} catch (Exception e) {
		}

	}
	
	/**
	 * Adds one to the badge on the fourth tab of GreetingsTabActivity's static tabHost, and one to
	 * the "bubble_notification" counter in preferences.
	 */
	public void update_anniv_bubble(){
		// If the tab host or its view is not available, the exception is only logged, and the
		// stored counter below is still incremented.
		try{
			TextView bubble =  (TextView) GreetingsTabActivity.tabHost.getTabWidget().getChildAt(3).findViewById(R.id.bubblenoofbdays);
			bubble.setVisibility(View.VISIBLE);
			String txt_val = bubble.getText().toString();
			// An empty or "0" label counts from 0, so "" becomes 1 and "4" becomes 5.
			if(txt_val.equals("") || txt_val.equals("0"))
			{
				txt_val = "0";
			}
			int g_value = Integer.parseInt(txt_val);
			g_value = g_value+1;
			bubble.setText(""+g_value);
		}
		catch(Exception e){
			Log.d("BUBBLE_PREF", "AlarmManager Exception "+e.getMessage());
		}
		
		// The stored counter is a number kept as text; a non-numeric value throws
		// NumberFormatException to the caller.
		String bubble_value = wPrefs.getString("bubble_notification", "");
				
		if(bubble_value.equals("") || bubble_value.equals("0"))
		{
			bubble_value = "0";
		}
		int i_bubble = Integer.parseInt(bubble_value);
		i_bubble = i_bubble+1;
		
		editor.putString("bubble_notification", ""+i_bubble);
		editor.commit();
		Log.d("BUBBLE_PREF", "AlarmManager "+wPrefs.getString("bubble_notification", ""));
	}

	/**
	 * Reads the PHOTO blob of the contacts data row whose _ID is imageDataRow and decodes it.
	 * Returns null when there is no such row or no photo bytes, or when decoding throws an Error
	 * such as OutOfMemoryError.
	 */
	private Bitmap queryContactImage(int imageDataRow, Context context) {
		Cursor c = context.getContentResolver().query(ContactsContract.Data.CONTENT_URI, new String[] { ContactsContract.CommonDataKinds.Photo.PHOTO }, ContactsContract.Data._ID + "=?",
				new String[] { Integer.toString(imageDataRow) }, null);
		byte[] imageBytes = null;
		if (c != null) {
			if (c.moveToFirst()) {
				imageBytes = c.getBlob(0);
			}
			c.close();
		}

		if (imageBytes != null) {
			try {
				return BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length);
			} catch (Error e) {
				return null;
			}

		} else {
			return null;
		}
	}

	/**
	 * Returns the days from today's midnight to the next occurrence of the month and day in an
	 * "MM/dd/yyyy" string; "0" means today. If today is 10 March, "03/12/1990" gives 2.
	 * "03/08/1990" moves to next year and gives 363, or 364 across a 29 February. An unparsable
	 * string gives "", which matches no day count. Days are rounded, since a span across a
	 * daylight saving change is an hour short or long.
	 */
	public String calculateRemainingDays(String birthday) throws Exception {
		SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy");
		Date date = null;
		try {
			date = sdf.parse(birthday);

		} catch (ParseException e) {
			// Log exception
			e.printStackTrace();
			return "";
		}

		// getting second instance
		Calendar cal2 = Calendar.getInstance();
		cal2.setTime(date);

		// getting the current date
		Calendar cal1 = Calendar.getInstance();
		// getting the difference in months
		int monthParam = cal2.get(Calendar.MONTH);
		int monthToday = cal1.get(Calendar.MONTH);

		// If condition checks if the date comes ahead of current date i.e
		// Birthday or anniversary falls in the next year
		cal2.set(Calendar.YEAR, cal1.get(Calendar.YEAR));
		if (monthParam < monthToday) {
			cal2.set(Calendar.YEAR, cal1.get(Calendar.YEAR) + 1);
		} else if (monthParam == monthToday) {
			int dateParam = cal2.get(Calendar.DATE);
			int dateToday = cal1.get(Calendar.DATE);

			if (dateParam < dateToday) {
				cal2.set(Calendar.YEAR, cal1.get(Calendar.YEAR) + 1);
			}
		}

		// Both ends are moved to midnight, so apart from daylight saving shifts the difference is
		// a whole number of days.
		cal2.set(Calendar.HOUR_OF_DAY, 0); // set the desired hour 0-24
		cal2.set(Calendar.MINUTE, 0); // set the desired minute 0-59
		cal2.set(Calendar.SECOND, 0); // set the desired second 0-59
		cal2.set(Calendar.MILLISECOND, 0); // set the desired millisecond

		cal1.set(Calendar.HOUR_OF_DAY, 0); // set the desired hour 0-24
		cal1.set(Calendar.MINUTE, 0); // set the desired minute 0-59
		cal1.set(Calendar.SECOND, 0); // set the desired second 0-59
		cal1.set(Calendar.MILLISECOND, 0); // set the desired millisecond

		long difference = cal2.getTimeInMillis() - cal1.getTimeInMillis();

		// Dividing by 86400000.0 keeps the fraction: a span 23 hours long gives 0.958, which
		// rounds to 1.
		long days = Math.round(difference / (24.0 * 60 * 60 * 1000));

		return String.valueOf(days);

	}

	/**
	 * Posts one grouped notification for contacts whose date falls today. occasion is the singular
	 * word and column name, bday_or_anniv the plural used in titles, db_column selects contacts
	 * and tags stored rows, and icon_color prefixes names. Each match is stored and counted before
	 * the notification is built.
	 */
	public void OnTheDayNotification(Context context, String occasion, String bday_or_anniv, String db_column, String sp_column, String icon_color) {

		// The database stays open for the whole method and is closed at the end, after an
		// exception too, since the catch swallows it.
		db = new DBAdapter(context);
		db.open();
		try {

			TreeSet<String> contact_names_ts = new TreeSet<String>();

			SimpleDateFormat sdformat = new SimpleDateFormat("yyyy-MM-dd");
			Cursor contacts_cur = db.getContacts(db_column);

			while (contacts_cur.moveToNext()) {

				String days = "";
				// occasion serves both as the name of the date column read here and as the word
				// shown in the text, e.g. "birthday".
				if (contacts_cur.getString(contacts_cur.getColumnIndex(occasion)).equals("not_present")) {
					days = "";
				} else {
					days = calculateRemainingDays(contacts_cur.getString(contacts_cur.getColumnIndex(occasion)));
				}
				String originalBodyTextMessage = "";
				String fullName = contacts_cur.getString(contacts_cur.getColumnIndex("fullName"));
				// "0" means the date is today.
				if (days.equals("0")) {

					originalBodyTextMessage = fullName + "'s " + occasion;
					// The TreeSet sorts names and drops repeats, so two contacts with the same
					// full name each get a stored row and a badge count but appear once in the
					// notification.
					contact_names_ts.add(fullName);
		
					SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
					String bday_time = pref.getString(sp_column, CommonHelper.default_time);

					String[] bday_time_arry = bday_time.split(" ");
					String[] bday_time_arr = bday_time_arry[0].split(":");
					Calendar cal_bday = Calendar.getInstance();
					cal_bday.set(Calendar.SECOND, 0);
					cal_bday.set(Calendar.MINUTE, Integer.parseInt(bday_time_arr[1]));
					cal_bday.set(Calendar.HOUR, Integer.parseInt(bday_time_arr[0]));
					if (bday_time_arry[1].equals("AM")) {
						cal_bday.set(Calendar.AM_PM, Calendar.AM);
					} else {
						cal_bday.set(Calendar.AM_PM, Calendar.PM);
					}

					Calendar cal_now = Calendar.getInstance();
					cal_now.set(Calendar.SECOND, 0);

					// logic to store notifications start
					db.insertBdayAnnivNotification(contacts_cur.getString(contacts_cur.getColumnIndex("fb_id")), db_column, originalBodyTextMessage, "Wish now with a lovely ecard.",
							sdformat.format(new Date()));
					update_bubble();
					
					// logic to store notifications end
				}

			}
			contacts_cur.close();

			String ondefault_notification_title = "";

			// 1st time notification logic starts from here
			if (!contact_names_ts.isEmpty()) {
				int contact_names_ts_size = contact_names_ts.size();
				String icon_body = "";
				// One name gives "It's Name's birthday today." under the singular title. Two names
				// give the first and the last in sorted order. Three or more give the first name
				// and the count of the rest, such as "2 other friends" for three contacts, under
				// the plural title.
				switch (contact_names_ts_size) {
				default:
					ondefault_notification_title = "Today's " + bday_or_anniv;
					icon_body = icon_color + contact_names_ts.first() + finish_color_body + " and " + icon_color + (contact_names_ts_size - 1) + " other friends" + finish_color_body + " have "+occasion+" today. ";
					break;

				case 1:
					icon_body = "It's " + icon_color + contact_names_ts.first() + finish_color_body + "'s "+occasion+" today. ";
					ondefault_notification_title = "Today's "+occasion;
					break;
				case 2:
					ondefault_notification_title = "Today's " + bday_or_anniv;
					icon_body = icon_color + contact_names_ts.first() + finish_color_body + " and " + icon_color + contact_names_ts.last() + finish_color_body + " have "+occasion+" today. ";
					break;
				}

				String body_text = "";
				Bitmap icon = BitmapFactory.decodeResource(context.getResources(), R.drawable.appicon_noti, btmapOptions);

				NotificationChannel mChannel = null;

				if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
					mChannel = new NotificationChannel("MYCHANNEL", "name", NotificationManager.IMPORTANCE_LOW);

				}

				body_text = icon_body + "Wish now with a lovely ecard.";

				NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "MYCHANNEL").setAutoCancel(true).setContentTitle(ondefault_notification_title)
						.setSmallIcon(R.drawable.appicon_noti).setLargeIcon(icon).setContentText(Html.fromHtml(body_text));

				NotificationCompat.BigTextStyle bigText = new NotificationCompat.BigTextStyle();
				bigText.bigText(Html.fromHtml(body_text));
				bigText.setBigContentTitle(ondefault_notification_title);
				bigText.setSummaryText("ecardhost.example");

				builder.setTicker(ondefault_notification_title);
				builder.setStyle(bigText);
				// Contact notifications always use the default sound; the custom sound preferences
				// are not read here.
				builder.setDefaults(NotificationCompat.DEFAULT_SOUND);

				Intent alarmintetnt = new Intent();
				alarmintetnt.putExtra("alarm_val", "yes");
				alarmintetnt.setAction("notify_activity");
				context.sendBroadcast(alarmintetnt);

				Intent resultIntent = new Intent(context, GreetingsTabActivity.class);
				resultIntent.putExtra("tabvalue", "1");
				// A timestamp action makes this intent differ from earlier ones, so
				// FLAG_UPDATE_CURRENT below does not rewrite the pending intent of an older
				// notification.
				resultIntent.setAction(Long.toString(System.currentTimeMillis()));
				resultIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				int req_code = (int) System.currentTimeMillis();

				// addNextIntentWithParentStack puts any parent activities declared for
				// GreetingsTabActivity beneath it, so Back from the opened screen goes to that
				// parent.
				TaskStackBuilder stackBuilder = TaskStackBuilder.create(ctx.getApplicationContext());
				stackBuilder.addNextIntentWithParentStack(resultIntent);
				// FLAG_IMMUTABLE meets the mutability rule of newer platforms, and
				// FLAG_UPDATE_CURRENT only matters when an identical pending intent already
				// exists.
				PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(req_code, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
				builder.setContentIntent(resultPendingIntent);
				NotificationManager nm1 = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

				int i = (int) System.currentTimeMillis();

				if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
					if (mChannel != null) {
						nm1.createNotificationChannel(mChannel);
					}
				}

				nm1.notify(i, builder.build());
			}
			// first time notification logic ends here

		} catch (Exception e) {

			// A stored time that fails to parse, or any other failure, ends the loop here. Rows
			// stored before the failure stay stored, but no notification is posted.
			System.out.println("contacts_cur exception== " + e.getMessage());
		}

		db.close();
	}

	/**
	 * Posts one grouped notification for contacts whose date is a stored number of days ahead.
	 * sp_column_daybefore names the preference holding that count, and the other parameters play
	 * the same roles as in OnTheDayNotification.
	 */
	public void BeforeTheDayNotification(Context context, String occasion, String bday_or_anniv, String db_column, String sp_column, String sp_column_daybefore, String icon_color) {

		db = new DBAdapter(context);
		db.open();

		try {

			SimpleDateFormat sdformat = new SimpleDateFormat("yyyy-MM-dd");
			Cursor contacts_cur = db.getContacts(db_column);
			TreeSet<String> contact_names_ts = new TreeSet<String>();
			// The stored count is compared as text with calculateRemainingDays, so "3" matches
			// contacts three days away. "none" matches nothing, since a day count is digits or "".
			String days_before = wPrefs.getString(sp_column_daybefore, "none");
			// The unit is singular only for a count of exactly "1".
			String time_msg = "day";
			if (days_before.equals("1")) {
				time_msg = "day";
			} else {
				time_msg = "days";
			}
			while (contacts_cur.moveToNext()) {

				String days = "";
				if (contacts_cur.getString(contacts_cur.getColumnIndex(occasion)).equals("not_present")) {
					days = "";
				} else {
					days = calculateRemainingDays(contacts_cur.getString(contacts_cur.getColumnIndex(occasion)));
				}

				String originalBodyTextMessage = "";
				String fullName = contacts_cur.getString(contacts_cur.getColumnIndex("fullName"));
				if (days.equals(days_before)) {
					contact_names_ts.add(fullName);
					SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
					String bday_time = pref.getString(sp_column, CommonHelper.default_time);

					String[] bday_time_arry = bday_time.split(" ");
					String[] bday_time_arr = bday_time_arry[0].split(":");
					Calendar cal_bday = Calendar.getInstance();
					cal_bday.set(Calendar.SECOND, 0);
					cal_bday.set(Calendar.MINUTE, Integer.parseInt(bday_time_arr[1]));
					cal_bday.set(Calendar.HOUR, Integer.parseInt(bday_time_arr[0]));
					if (bday_time_arry[1].equals("AM")) {
						cal_bday.set(Calendar.AM_PM, Calendar.AM);
					} else {
						cal_bday.set(Calendar.AM_PM, Calendar.PM);
					}

					Calendar cal_now = Calendar.getInstance();
					cal_now.set(Calendar.SECOND, 0);

					// logic to store notifications start

					originalBodyTextMessage = fullName + "'s " + occasion + " is in " + days + " " + time_msg;
					db.insertBdayAnnivNotification(contacts_cur.getString(contacts_cur.getColumnIndex("fb_id")), db_column, originalBodyTextMessage, "Wish now with a lovely ecard.",
							sdformat.format(new Date()));
					// One badge increment per matching contact, counted before duplicate names are
					// merged.
					update_bubble();
					

					// logic to store notifications end
				}

			}
			contacts_cur.close();

			if (!contact_names_ts.isEmpty()) {
				int contact_names_ts_size = contact_names_ts.size();
				String icon_body = "";
				String title_txt = bday_or_anniv;
				// The same size switch as in OnTheDayNotification, but the sentence is left open
				// for the time phrase, and for one contact the title becomes the singular
				// occasion.
				switch (contact_names_ts_size) {
				default:
					icon_body = icon_color + contact_names_ts.first() + finish_color_body + " and " + icon_color + (contact_names_ts.size() - 1) + " other friends" + finish_color_body
							+ " have " + occasion + " ";
					break;
				case 1:
					icon_body = icon_color + contact_names_ts.first() + finish_color_body + "'s " + occasion + " is ";
					title_txt = occasion;
					break;

				case 2:
					icon_body = icon_color + contact_names_ts.first() + finish_color_body + " and " + icon_color + contact_names_ts.last() + finish_color_body + " have " + occasion
							+ " ";
					break;
				}
				// 1st time notification logic starts from here
				Bitmap icon = BitmapFactory.decodeResource(context.getResources(), R.drawable.appicon_noti, btmapOptions);

				String first_title;
				String updated_notification_body = "";
				// A count of "1" gives "tomorrow" and a "Tomorrow's" title; any other count gives
				// "in N days" with an "Upcoming" title.
				if (days_before.equals("1")) {

					first_title = "Tomorrow's " + title_txt;
					updated_notification_body = icon_body + "tomorrow. Wish now with a lovely ecard.";
				} else {

					first_title = "Upcoming " + title_txt;
					updated_notification_body = icon_body + " in " + days_before + " " + time_msg + ". Wish now with a lovely ecard.";
				}

				NotificationChannel mChannel = null;

				if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
					mChannel = new NotificationChannel("MYCHANNEL", "name", NotificationManager.IMPORTANCE_LOW);

				}

				NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "MYCHANNEL").setAutoCancel(true).setContentTitle(first_title)
						.setSmallIcon(R.drawable.appicon_noti).setLargeIcon(icon).setContentText(Html.fromHtml(updated_notification_body));

				NotificationCompat.BigTextStyle bigText = new NotificationCompat.BigTextStyle();
				bigText.bigText(Html.fromHtml(updated_notification_body));
				bigText.setBigContentTitle(first_title);
				bigText.setSummaryText("ecardhost.example");

				builder.setTicker(first_title);
				builder.setStyle(bigText);
				builder.setDefaults(NotificationCompat.DEFAULT_SOUND);

				Intent alarmintetnt = new Intent();
				alarmintetnt.putExtra("alarm_val", "yes");
				alarmintetnt.setAction("notify_activity");
				context.sendBroadcast(alarmintetnt);

				Intent resultIntent = new Intent(context, GreetingsTabActivity.class);
				resultIntent.setAction(Long.toString(System.currentTimeMillis()));
				resultIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				resultIntent.putExtra("tabvalue", "1");

				TaskStackBuilder stackBuilder = TaskStackBuilder.create(ctx.getApplicationContext());
				stackBuilder.addNextIntentWithParentStack(resultIntent);
				// The request code is fixed at 5, but the timestamp action on resultIntent still
				// keeps each pending intent separate.
				PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(5, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
				builder.setContentIntent(resultPendingIntent);
				NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

				int i = (int) System.currentTimeMillis();

				if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
					if (mChannel != null) {
						nm.createNotificationChannel(mChannel);
					}
				}
				nm.notify(i, builder.build());
			}
			// first time notification logic ends here

		} catch (Exception e) {
		}

		db.close();
	}
	
	/**
	 * The same two counter updates as update_anniv_bubble, called once for each stored contact
	 * notification.
	 */
	public void update_bubble(){
		try{
			TextView bubble =  (TextView) GreetingsTabActivity.tabHost.getTabWidget().getChildAt(3).findViewById(R.id.bubblenoofbdays);
			bubble.setVisibility(View.VISIBLE);
			String txt_val = bubble.getText().toString();
			if(txt_val.equals("") || txt_val.equals("0"))
			{
				txt_val = "0";
			}
			int g_value = Integer.parseInt(txt_val);
			g_value = g_value+1;
			bubble.setText(""+g_value);
		}
		catch(Exception e){
			Log.d("BUBBLE_PREF", "AlarmManager Exception "+e.getMessage());
		}
		
		String bubble_value = wPrefs.getString("bubble_notification", "");
				
		if(bubble_value.equals("") || bubble_value.equals("0"))
		{
			bubble_value = "0";
		}
		int i_bubble = Integer.parseInt(bubble_value);
		i_bubble = i_bubble+1;
		
		editor.putString("bubble_notification", ""+i_bubble);
		editor.commit();
		Log.d("BUBBLE_PREF", "AlarmManager "+wPrefs.getString("bubble_notification", ""));
	}

	/**
	 * Returns the full years from an "MM/dd/yyyy" date to today: the year difference, less one if
	 * this year's month and day have not come yet. A June date checked in March, 30 years later,
	 * gives 29; checked on its own month and day, it gives 30.
	 */
	public String CalculateAge(String birthday) throws Exception {
		SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy");
		Date date = null;
		try {
			date = sdf.parse(birthday);

		} catch (ParseException e) {
			// Log exception
			e.printStackTrace();
		}

		// getting second instance
		Calendar cal2 = Calendar.getInstance();
		cal2.setTime(date);

		// getting the current date
		Calendar cal1 = Calendar.getInstance();

		cal2.set(Calendar.HOUR_OF_DAY, 0); // set the desired hour 0-24
		cal2.set(Calendar.MINUTE, 0); // set the desired minute 0-59
		cal2.set(Calendar.SECOND, 0); // set the desired second 0-59
		cal2.set(Calendar.MILLISECOND, 0); // set the desired millisecond

		cal1.set(Calendar.HOUR_OF_DAY, 0); // set the desired hour 0-24
		cal1.set(Calendar.MINUTE, 0); // set the desired minute 0-59
		cal1.set(Calendar.SECOND, 0); // set the desired second 0-59
		cal1.set(Calendar.MILLISECOND, 0); // set the desired millisecond

		long diff = cal1.get(Calendar.YEAR) - cal2.get(Calendar.YEAR);

		// getting the difference in months
		int monthParam = cal2.get(Calendar.MONTH);
		int monthToday = cal1.get(Calendar.MONTH);

		// If the date has not yet come this year, one year is not complete
		if (monthParam > monthToday) {
			diff = diff - 1;
		} else if (monthParam == monthToday) {
			int dateParam = cal2.get(Calendar.DATE);
			int dateToday = cal1.get(Calendar.DATE);

			if (dateParam > dateToday) {
				diff = diff - 1;
			}
		}

		return String.valueOf(diff);

	}

	/**
	 * Names are compared exactly and case-sensitively with HTML-decoded event names, so only an
	 * identical spelling counts as a priority. Each call appends the whole set to the list again.
	 */
	public void add_Priority_Events() {
		priority_Event_List.add("Christmas");
		priority_Event_List.add("Christmas Around the World");
		priority_Event_List.add("April Fools' Day");
		priority_Event_List.add("Passover");
		priority_Event_List.add("Easter");
		priority_Event_List.add("Administrative Professionals Day%AE");
		priority_Event_List.add("Just Because Day");
		priority_Event_List.add("Friendship Day");
		priority_Event_List.add("Raksha Bandhan");
		priority_Event_List.add("Hug Month");
		priority_Event_List.add("A Christmas Carol Day");
		priority_Event_List.add("Season's Greetings");
		priority_Event_List.add("Winter");
		priority_Event_List.add("Christmas Tree Light Day");
		priority_Event_List.add("Hanukkah");
		priority_Event_List.add("Hug Day");
		priority_Event_List.add("Valentine's Day");
		priority_Event_List.add("Temporary Insanity Day");
		priority_Event_List.add("Presidents' Day");
		priority_Event_List.add("Cuddle Day");
		priority_Event_List.add("Leap Day");
		priority_Event_List.add("February Flowers");
		priority_Event_List.add("New Year");
		priority_Event_List.add("Friday the 13th");
		priority_Event_List.add("Send a Hug Day");
		priority_Event_List.add("Chinese New Year");
		priority_Event_List.add("January Flowers");
		priority_Event_List.add("Cheer Up Day");
		priority_Event_List.add("Hug Week");
		priority_Event_List.add("4th of July");
		priority_Event_List.add("July Flowers");
		priority_Event_List.add("Father's Day");
		priority_Event_List.add("Butterfly Day");
		priority_Event_List.add("Summer");
		priority_Event_List.add("Eid ul-Fitr");
		priority_Event_List.add("Best Friends Day");
		priority_Event_List.add("Daylight Saving Time Begins");
		priority_Event_List.add("Pi Day");
		priority_Event_List.add("St. Patrick's Day");
		priority_Event_List.add("Spring");
		priority_Event_List.add("International Women's Day");
		priority_Event_List.add("May Day");
		priority_Event_List.add("Tulip Day");
		priority_Event_List.add("Mother's Day");
		priority_Event_List.add("May Flowers");
		priority_Event_List.add("World Turtle Day%AE");
		priority_Event_List.add("Memorial Day");
		priority_Event_List.add("Cinco de Mayo");
		priority_Event_List.add("Nurses Day");
		priority_Event_List.add("Veterans Day");
		priority_Event_List.add("Thanksgiving");
		priority_Event_List.add("Daylight Saving Time Ends");
		priority_Event_List.add("November Flowers");
		priority_Event_List.add("Canadian Thanksgiving");
		priority_Event_List.add("Yom Kippur");
		priority_Event_List.add("Sweetest Day");
		priority_Event_List.add("Boss's Day");
		priority_Event_List.add("Rosh Hashanah");
		priority_Event_List.add("Diwali");
		priority_Event_List.add("Halloween");
		priority_Event_List.add("Send a Smile Day");
		priority_Event_List.add("Autumn");
		priority_Event_List.add("Chocolate Day");
		priority_Event_List.add("Kiss Day");
		priority_Event_List.add("Labor Day");
		priority_Event_List.add("Teddy Bear Day");
		priority_Event_List.add("September Flowers");

	}
}
