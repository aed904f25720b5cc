/*
 * Shows a full-screen splash and, one second later and only with a network, stores default
 * reminder settings once and then fetches remote JSON on two background threads that run one after
 * the other. Each thread stores its parsed results in this activity's fields and signals a Handler
 * made on the main thread, so the next step and all UI work happen there. The last handler hands
 * the lists to CommonHelper, then either offers an update dialog or opens GreetingsTabActivity and
 * finishes.
 */
package com.g123.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.g123.activity.helper.CommonHelper;
import com.g123.activity.helper.GetCategoriesDataClass;
import com.g123.activity.helper.GetExtraDataClass;
import com.g123.activity.helper.JsonParser;
import com.g123.activity.helper.NetworkCalls;
import com.g123.birthdaycard.R;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

@SuppressLint("CommitPrefEdits") 
public class SplashScreenActivity extends Activity {

	
	int COUNT = 0;
	/**
	 * One editor is kept for the activity's whole life; setReminder and the first-run block in
	 * onCreate both write through it, and values are stored only when commit is called.
	 */
	SharedPreferences wPrefs;
	SharedPreferences.Editor editor;
	/**
	 * The download threads replace these lists whole rather than adding to them, and
	 * handlerGetCategories reads them only after both threads have finished.
	 */
	ArrayList<GetExtraDataClass> arrayList = new ArrayList<GetExtraDataClass>();
	ArrayList<GetCategoriesDataClass> arrListgetCategories = new ArrayList<GetCategoriesDataClass>();
	ArrayList<HashMap<String, String>> arrayListOccasionsMantleDetails = new ArrayList<HashMap<String, String>>();
	ArrayList<HashMap<String, String>> arrayListHolidayMantleDetails = new ArrayList<HashMap<String, String>>();
	Bitmap bitmap;
	CountDownTimer countDownTimer;
	CommonHelper commonHelper;
	InAppCheckQuery inappcheckquery;
	AsyncTask<Void, Void, Void> mRegisterTask;
	private AlarmManagerBroadcastReceiver alarm;
	/**
	 * update_status must equal "true", ignoring case, for the update dialog to appear; its empty
	 * default goes straight to the main screen.
	 */
	String update_status="", app_cur_version = "", updated_ver = "";
	
	LinearLayout ll_layout_splash_container;
	
	/**
	 * Cannot be cancelled; it is dismissed either when a download fails or when the final handler
	 * runs.
	 */
	Dialog customDialogProgress;
	ProgressBar progress_bar;

	/**
	 * Only prints a message; nothing is released and the activity keeps running.
	 */
	@Override
    public void onLowMemory() {
        System.out.println(" ---- Warning - Low Memory Splash Activity - Quitting ---");
    }
	
	@SuppressLint("NewApi") 
    @Override
	public void onTrimMemory(int level) {
		System.out.println(" ---- Warning - Low Memory Splash Activity - Quitting ---");
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		CommonHelper.LAST_CATEGORY=-1;
		commonHelper = CommonHelper.getInstance();
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// requestWindowFeature has to come before setContentView, so the title bar is removed
		// before the layout is set.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_splash_screen);
		
		progress_bar = (ProgressBar)this.findViewById(R.id.progress_bar);
		wPrefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		editor = wPrefs.edit();
		alarm = new AlarmManagerBroadcastReceiver();
		
		customDialogProgress = new Dialog(SplashScreenActivity.this,
				R.style.DialogTheme);
		customDialogProgress.requestWindowFeature(Window.FEATURE_NO_TITLE);
		customDialogProgress.setContentView(R.layout.layout_custom_dialog_progress);
		customDialogProgress.setCancelable(false);
		
		ll_layout_splash_container=(LinearLayout)findViewById(R.id.ll_layout_splash_container);
		ll_layout_splash_container.setBackgroundDrawable(getResources()
				.getDrawable(R.drawable.background));
		
		// Posted from onCreate, so run() executes on the main thread one second later. Without a
		// network only a toast is shown and nothing else is started here, and a splash closed
		// within that second starts nothing.
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				if (isFinishing()) {
					return;
				}
				try{
					// If the package is not found, app_cur_version stays empty and the
					// version-check request is sent with an empty ver parameter.
					PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
					app_cur_version = pInfo.versionName + "";
					}
					catch(PackageManager.NameNotFoundException e){
						e.printStackTrace();
					}
				
				CommonHelper.calledFromSplash = true;
				CommonHelper.getInstance().getActivityStack().clear();
				NetworkCalls network = new NetworkCalls(SplashScreenActivity.this);
				if (network.isNetworkAvalable()) {
					if(alarm != null) {
						// The bday_anniv_alarm_set_default key works as a first-run flag: while it
						// is missing or empty, defaults are written and both alarms scheduled, and
						// then it is set to "set".
						if(wPrefs.getString("bday_anniv_alarm_set_default", "").equals("")){
						editor.putString("bday_before_evnt_days", "none");
						editor.putString("bday_before_evnt_time",
								CommonHelper.bday_before_evnt_time);
						editor.putString("bday_reminder_before", "off");
						
						editor.putString("aniv_before_evnt_days", "none");
						editor.putString("aniv_before_evnt_time",
								CommonHelper.aniv_before_evnt_time);
						editor.putString("aniv_reminder_before", "off");
						
						setReminder(CommonHelper.default_hr, CommonHelper.default_mn, "birth_");
						setReminder(CommonHelper.default_hr, CommonHelper.default_mn, "anniv_");
						editor.putString("bday_anniv_alarm_set_default", "set");
						editor.commit();
						}
					}
					CommonHelper.comingFromSplash = true;
					customDialogProgress.show();
					downloadExtraJsonFromUrl();														
				} else {
					Toast.makeText(getApplicationContext(),
							R.string.text_no_network_available, Toast.LENGTH_LONG).show();
				}
			}
		}, 1000);	   
	
	}
	
	/**
	 * Schedules the next future occurrence of a 24-hour time. "birth_" stores birthday settings
	 * and uses alarm type 5, "anniv_" stores anniversary settings and uses type 6, and any other
	 * value keeps type 0 and stores nothing. Any earlier alarm of that type is cancelled first.
	 */
	public void setReminder(int selectedhr, int selectedmn,
			String birthdayoranniversary) {
		int alarmType = 0;
		if (birthdayoranniversary.equals("birth_")) {
			editor.putString("bday_reminder", "on");
			editor.putString("bday_time", CommonHelper.default_time);
			editor.commit();
			CommonHelper.bday_selected_hour = selectedhr;
			CommonHelper.bday_selected_min = selectedmn;
			alarmType = 5;
		} else if (birthdayoranniversary.equals("anniv_")) {
			editor.putString("anniv_reminder", "on");
			editor.putString("anniv_time", CommonHelper.default_time);
			editor.commit();
			CommonHelper.anniv_selected_hour = selectedhr;
			CommonHelper.anniv_selected_min = selectedmn;
			alarmType = 6;
		}
		Context context = this.getApplicationContext();

		if (alarm != null) {
			// Cancel any currently set alarm
			alarm.CancelAlarm(context, alarmType);
		}
		// The calendar starts at the current time with seconds zeroed, and only minute, AM/PM and
		// hour are replaced, so the date stays today. For example, 18:30 becomes hour 6 with PM,
		// which is 6:30 pm today.
		Calendar cal = Calendar.getInstance();
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MINUTE, selectedmn);
		if (selectedhr > 12) {
			selectedhr = selectedhr - 12;
			cal.set(Calendar.AM_PM, Calendar.PM);
		} else {			
				cal.set(Calendar.AM_PM, Calendar.AM);
		}		
		cal.set(Calendar.HOUR, selectedhr);
		Calendar cur_cal = Calendar.getInstance();		
		// If that time is now or has passed, the alarm moves to the next day; at 19:00, an 18:30
		// reminder is set for 18:30 tomorrow.
		if(cal.compareTo(cur_cal) <= 0) {
			cal.add(Calendar.DATE, 1);
		}
		if (alarm != null) {
			alarm.SetAlarm(context, alarmType, cal);
		}
	}
	
	/**
	 * Copies source into target in 1024-byte chunks until read returns -1; neither stream is
	 * closed here, so the caller owns both.
	 */
	private void copyFile(InputStream source, OutputStream target)
			throws IOException {
		byte[] buffer = new byte[1024];
		int bytes_read = 0;
		while ((bytes_read = source.read(buffer)) != -1) {
			target.write(buffer, 0, bytes_read);
		}
		
	}
	
	/**
	 * Deletes depth first, removing files and emptying subfolders before deleting dir itself,
	 * because a non-empty folder cannot be removed; failed deletions are ignored.
	 */
	public void deleteFolder(File dir) {
		if (dir.exists()) {
			File[] files = dir.listFiles();
			for (int i = 0; i < files.length; i++) {
				if (files[i].isDirectory()) {
					deleteFolder(files[i]);
				} else {
					files[i].delete();
				}
			}
		}
		dir.delete();
	}
	
	/**
	 * Runs both downloads one after the other on a background thread. On success the handler
	 * continues with the categories download. Any exception, including a version list shorter than
	 * two entries, ends in the catch, which tells the user, and no later step runs.
	 */
	public void downloadExtraJsonFromUrl() {
		new Thread() {
			public void run() {
				try {
					// fetch extras Json from online
					NetworkCalls network = new NetworkCalls(
							SplashScreenActivity.this);
					// This method will return Json in string format
					String allExtraJsonString = network
							.downloadJesonFromUrl("https://www.cardsite.example/mobile_api/get_extras?devicetype=android");
					// FOR APP VERSION CHECK API
					String appUpdatedVersnFloatStr = network 
							.downloadJesonFromUrl("https://www.cardsite.example/mobile_api/latest_version?devicetype=android&ver=" + app_cur_version);
					JsonParser jsonParser = new JsonParser();
					arrayList = jsonParser.getExtraDeatils(allExtraJsonString);
					
					ArrayList<String> arrListAppUpdatedVersnCheck = jsonParser.getAppUpdatedVersnCheck(appUpdatedVersnFloatStr);
					// The version reply is read by position: index 0 is the update flag and index
					// 1 is the newer version name shown in the dialog.
					update_status = arrListAppUpdatedVersnCheck.get(0);
					updated_ver = arrListAppUpdatedVersnCheck.get(1);					
					
					// The fields above are written before this send, and handleMessage then starts
					// the categories thread on the main thread.
					handler.sendEmptyMessage(0);

				} catch (Exception e) {
					e.printStackTrace();
					customDialogProgress.dismiss();
					showDownloadFailed();
				}

			};
		}.start();
	}

	/** A failed download leaves the splash with this message instead of the main screen. */
	private void showDownloadFailed() {
		runOnUiThread(new Runnable() {
			public void run() {
				Toast.makeText(getApplicationContext(), R.string.text_download_failed, Toast.LENGTH_LONG).show();
			}
		});
	}

	/**
	 * Created while the activity is built on the main thread, so it handles any message there and
	 * starts the second download.
	 */
	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			downloadGetCategoriesJson();
		}
	};
	
	/**
	 * Runs on the main thread after the second thread and passes all four lists to CommonHelper
	 * before choosing the next screen.
	 */
	public Handler handlerGetCategories = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			CommonHelper.setArrayListgetCategoriesDataClasses(arrListgetCategories);
			CommonHelper.setArrayListOcassionsMantleDetails(arrayListOccasionsMantleDetails);
			CommonHelper.setArrayListHolidayMantleDetails(arrayListHolidayMantleDetails);
			CommonHelper.setArrlistgetExtra(arrayList);
			checkforSplashandBackGroundImage();	
		}
	};
	
	/**
	 * Downloads and parses categories, occasions and holidays in that order. The message is sent
	 * only if all three succeed; otherwise the user is told.
	 */
	private void downloadGetCategoriesJson() {
		new Thread() {
			public void run() {
				try {
					NetworkCalls network = new NetworkCalls(
							SplashScreenActivity.this);
					// This method will return Json in string format
					String categoriesjsonString = network
							.downloadJesonFromUrl("https://www.cardsite.example/mobile_api/get_categories?devicetype=android");
					// Occasions
					
						String occasionsjsonString = network
								.downloadJesonFromUrl("https://www.cardsite.example/mobile_api/get_mantle?type=occasions");
						// As in the first thread, all three downloads finish before parsing
						// begins; occasions and holidays differ only in the type query parameter.
						String holidayjsonString = network
								.downloadJesonFromUrl("https://www.cardsite.example/mobile_api/get_mantle?type=holidays");
						JsonParser jsonParser = new JsonParser();
						arrListgetCategories = jsonParser.getCategoreiesDetails(categoriesjsonString);
						arrayListOccasionsMantleDetails = jsonParser.getMentleDetails(occasionsjsonString);
						arrayListHolidayMantleDetails = jsonParser.getMentleDetails(holidayjsonString); 
						// Sent only after all three fields have been replaced, so the handler
						// reads this thread's results.
						handlerGetCategories.sendEmptyMessage(0);
					
				} catch (Exception e) {
					e.printStackTrace();
					customDialogProgress.dismiss();
					showDownloadFailed();
				}
			}
		}.start();
	}
	

	/**
	 * Deletes an existing thumnail folder along with its contents, then createfolder builds the
	 * base, thumnail and temp folders.
	 */
	private void checkAndCreateFolder() {
		File f = new File(Environment.getExternalStorageDirectory()
				+ "/.123Greetings/thumnail");
		if (f.exists()) {
			deleteFolder(f);
			createfolder();
		} else {
			createfolder();
		}
	}

	/**
	 * mkdir creates only the last path element, so the base folder has to be created first;
	 * results are not checked, and a folder that already exists stays as it is.
	 */
	private void createfolder() {
		File directory = new File(Environment.getExternalStorageDirectory()
				+ "/.123Greetings");
		directory.mkdir();

		File directory2 = new File(Environment.getExternalStorageDirectory()
				+ "/.123Greetings/thumnail");
		directory2.mkdir();

		File directory3 = new File(Environment.getExternalStorageDirectory()
				.getAbsoluteFile() + "/.123Greetings/temp");
		directory3.mkdir();
	}
	
	private void checkforSplashandBackGroundImage() {// offers an update if a newer version is available, otherwise opens the main screen
		// Dismissed before either branch so the progress dialog never stays above the update
		// dialog or the next screen. A splash closed during the downloads opens nothing.
		customDialogProgress.dismiss();
		if (isFinishing()) {
			return;
		}
		
		if (update_status.equalsIgnoreCase("true")){
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(SplashScreenActivity.this, AlertDialog.THEME_HOLO_LIGHT);
		
		alertDialog.setTitle("Update Available");		
		alertDialog.setMessage("A new version " + updated_ver +" is available! It contains " +
				"important new features and enhancements that requires an update.");		
		// Later continues into the app. Update opens the store page; the button click closes this
		// dialog but leaves the splash running.
		alertDialog.setPositiveButton("Later", new DialogInterface.OnClickListener() {
		
		public void onClick(DialogInterface dialog,int which) {
			
			startActivity(new Intent(SplashScreenActivity.this, GreetingsTabActivity.class));
			SplashScreenActivity.this.finish();
		}
		});		
		alertDialog.setNegativeButton("Update", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				try {					
					// The market: scheme needs an installed store app; without one, an
					// ActivityNotFoundException is thrown and the same listing opens as a web page
					// instead.
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id="
							+ getPackageName())));
				} catch (ActivityNotFoundException anfe) {
					startActivity(new Intent(Intent.ACTION_VIEW, Uri
							.parse("https://play.google.com/store/apps/details?id="
									+ getPackageName() + "&hl=en")));
				}
			}
		});
		alertDialog.show();
	}
	else{
		startActivity(new Intent(SplashScreenActivity.this, GreetingsTabActivity.class));
		SplashScreenActivity.this.finish();
		}
	}
	
}
