package com.g123.activity.helper;

import android.content.Context;

import com.g123.activity.AlarmManagerBroadcastReceiver;

/**
 * Hands on to AlarmManagerBroadcastReceiver, which holds the app's one HTTP path and network check.
 */
public class NetworkCalls {
	Context context;

	public NetworkCalls(Context context) {
		this.context = context;
	}

	public boolean isNetworkAvalable() {
		return new AlarmManagerBroadcastReceiver().isNetworkAvalable(context);
	}

	public String downloadJesonFromUrl(String url) {
		return new AlarmManagerBroadcastReceiver().downloadJesonFromUrl(url);
	}
}
