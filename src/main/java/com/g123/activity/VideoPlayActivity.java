/*
 * Plays the video from the "video_url_viewnsend" extra in a VideoView with standard media
 * controls. A loading dialog stays up until the player is prepared, playback then starts, and the
 * activity finishes itself when playback completes.
 */
package com.g123.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.Window;
import android.widget.MediaController;
import android.widget.VideoView;

import com.g123.birthdaycard.R;

@SuppressLint("NewApi")
@SuppressWarnings("deprecation")
public class VideoPlayActivity extends Activity {
	ProgressDialog mProgressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_play_video);
		String video_url = getIntent().getStringExtra("video_url_viewnsend");

		mProgressDialog = new ProgressDialog(this);
		mProgressDialog.setMessage(getResources().getString(
				R.string.text_loading_async));
		// Cancelable, so the user can close the spinner during a slow load while preparation
		// continues.
		mProgressDialog.setCancelable(true);
		mProgressDialog.show();

		final VideoView Videoview = (VideoView) findViewById(R.id.VideoView);
		MediaController vidControl = new MediaController(this);
		
		// for online
		Videoview.setMediaController(vidControl);
		Videoview.setVideoURI(Uri.parse(video_url));

		Videoview.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

			@Override
			public void onPrepared(MediaPlayer mp) {

				// The dialog is dismissed only here, so if preparation never completes it stays up
				// until the user cancels it.
				Videoview.start();
				mProgressDialog.dismiss();
			}
		});

	
		Videoview.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

			@Override
			public void onCompletion(MediaPlayer mp) {
		
				finish();
			}
		});
	}
	
	@Override
	public void onBackPressed() {
		
		super.onBackPressed();

	}
	
}
