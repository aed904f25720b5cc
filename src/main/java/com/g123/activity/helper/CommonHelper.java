package com.g123.activity.helper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.g123.activity.InAppCheckQuery;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * State shared by the screens: the lists the splash downloads, the share content, the API access
 * token, the reminder defaults and the activity stack that the logo and search code unwind.
 */
public class CommonHelper {

	private static CommonHelper instance;
	private final ArrayList<Activity> activityStack = new ArrayList<Activity>();

	private static ArrayList<GetCategoriesDataClass> arrayListgetCategoriesDataClasses = new ArrayList<GetCategoriesDataClass>();
	private static ArrayList<HashMap<String, String>> arrayListOcassionsMantleDetails = new ArrayList<HashMap<String, String>>();
	private static ArrayList<HashMap<String, String>> arrayListHolidayMantleDetails = new ArrayList<HashMap<String, String>>();
	private static ArrayList<GetExtraDataClass> arrlistgetExtra = new ArrayList<GetExtraDataClass>();

	/** Cached API token; empty until getAcesssTokenforApiCalls fetches one. */
	public static String access_token = "";
	static final String ACCESS_TOKEN_URL = "https://www.cardsite.example/mobile_api/get_access_token?devicetype=android";

	public static boolean calledFromSplash = false;
	public static boolean comingFromSplash = false;
	public static int LAST_CATEGORY = -1;
	/** True until a logo tap clears it, so a second tap is ignored. */
	public static boolean imglogoClick = true;

	public static String shareText = "", shareUrl = "", shareImage = "", shareName = "";
	/** The analytics key is not part of this repository; the analytics stand-in ignores it. */
	public static String Flurry_API_KEY = "";

	// Reminder defaults. The times are stored as "h:mm AM|PM", the form the receiver parses.
	public static int default_hr = 9;
	public static int default_mn = 0;
	public static String default_time = "9:00 AM";
	public static String bday_before_evnt_time = "9:00 AM";
	public static String aniv_before_evnt_time = "9:00 AM";
	public static String event_before_evnt_time = "9:00 AM";
	public static String default_additional_time = "6:00 PM";
	public static int bday_selected_hour = default_hr, bday_selected_min = default_mn;
	public static int anniv_selected_hour = default_hr, anniv_selected_min = default_mn;

	// Request codes, as AlarmManagerBroadcastReceiver.SetAlarm tags them.
	public static int additional_notification_reqqcode = 22;
	public static int before_notification_reqqcode = 33;
	public static int bday_before_notification_reqqcode = 66;
	public static int aniv_before_notification_reqqcode = 77;

	public static synchronized CommonHelper getInstance() {
		if (instance == null) {
			instance = new CommonHelper();
		}
		return instance;
	}

	public ArrayList<Activity> getActivityStack() {
		return activityStack;
	}

	/**
	 * The JVM setting g123.server (e.g. http://127.0.0.1:8123) replaces the scheme and host of the
	 * site's https://www.*.example URLs; unset, the URL stays as written.
	 */
	public static String serverUrl(String url) {
		String server = System.getProperty("g123.server");
		if (server == null || server.equals("")) {
			return url;
		}
		return url.replaceFirst("^https://www\\.[^/]*\\.example", server);
	}

	/** Returns the cached token, fetching a new one from the API when none is cached. */
	public static synchronized String getAcesssTokenforApiCalls() {
		if (access_token.equals("")) {
			try {
				HttpResponse response = new DefaultHttpClient().execute(new HttpGet(serverUrl(ACCESS_TOKEN_URL)));
				access_token = new JSONObject(EntityUtils.toString(response.getEntity())).getString("access_token");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return access_token;
	}

	public static ArrayList<GetCategoriesDataClass> getArrayListgetCategoriesDataClasses() {
		return arrayListgetCategoriesDataClasses;
	}

	public static void setArrayListgetCategoriesDataClasses(ArrayList<GetCategoriesDataClass> list) {
		arrayListgetCategoriesDataClasses = list;
	}

	public static ArrayList<HashMap<String, String>> getArrayListOcassionsMantleDetails() {
		return arrayListOcassionsMantleDetails;
	}

	public static void setArrayListOcassionsMantleDetails(ArrayList<HashMap<String, String>> list) {
		arrayListOcassionsMantleDetails = list;
	}

	public static ArrayList<HashMap<String, String>> getArrayListHolidayMantleDetails() {
		return arrayListHolidayMantleDetails;
	}

	public static void setArrayListHolidayMantleDetails(ArrayList<HashMap<String, String>> list) {
		arrayListHolidayMantleDetails = list;
	}

	public static ArrayList<GetExtraDataClass> getArrlistgetExtra() {
		return arrlistgetExtra;
	}

	public static void setArrlistgetExtra(ArrayList<GetExtraDataClass> list) {
		arrlistgetExtra = list;
	}

	/** Makes the logo clickable again after a logo tap has been handled. */
	public static void maintainClickableStateForImagelogoclick() {
		imglogoClick = true;
	}

	public static boolean return3MonthsPurchaseStatus(Context context) {
		return InAppCheckQuery.isSubscribed(InAppCheckQuery.SUBSCRIPTION_3_MONTHS);
	}

	public static boolean return12MonthsPurchaseStatus(Context context) {
		return InAppCheckQuery.isSubscribed(InAppCheckQuery.SUBSCRIPTION_12_MONTHS);
	}

	/** Consent is part of the ad service, so this starts the ads SDK. */
	public static void setUmpConsent(Context context, Activity activity) {
		MobileAds.initialize(context, new OnInitializationCompleteListener() {
			@Override
			public void onInitializationComplete(InitializationStatus initializationStatus) {
				Log.d("CommonHelper", "ads initialised");
			}
		});
	}

	/** Posts the loaded share URL and text through Facebook's web sharer. */
	public void postToWallNew(Activity activity) {
		try {
			String sharer = "https://www.facebook.com/sharer/sharer.php?u=" + URLEncoder.encode(shareUrl, "UTF-8")
					+ "&quote=" + URLEncoder.encode(shareText, "UTF-8");
			activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(sharer)));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}
}
