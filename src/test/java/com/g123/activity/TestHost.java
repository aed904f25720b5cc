package com.g123.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabHost;

import com.g123.activity.helper.CommonHelper;
import com.g123.stubserver.ApiServer;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowTabHost;

/** The host's side of the tests: the stand-in API server, waiting, and what Robolectric's fakes leave out. */
final class TestHost {
    static ApiServer server;

    /** Starts the stand-in API server on a free loopback port with the given data and points the app at it. */
    static void startServer(JSONObject data) throws IOException {
        stopServer();
        server = ApiServer.start(data);
        System.setProperty("g123.server", server.baseUrl());
        CommonHelper.access_token = "";
    }

    static JSONObject startServer() throws IOException {
        JSONObject data = ApiServer.loadData();
        startServer(data);
        return data;
    }

    static void stopServer() {
        if (server != null) {
            server.stop();
            server = null;
        }
        System.clearProperty("g123.server");
    }

    /** Stops the server; the app stays pointed at its port, where nothing answers now. */
    static void killServer() {
        String address = server.baseUrl();
        stopServer();
        System.setProperty("g123.server", address);
    }

    /** Both the mobile and the Wi-Fi network report disconnected. */
    static void goOffline() {
        ShadowConnectivityManager network = shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class));
        for (int type : new int[] {ConnectivityManager.TYPE_MOBILE, ConnectivityManager.TYPE_WIFI}) {
            network.setNetworkInfo(type, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED, type, 0, true, false));
        }
    }

    /** PAUSED looper mode: polls, letting the main looper run what other threads posted. */
    static void until(BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > deadline) throw new AssertionError("timed out");
            Thread.sleep(10);
        }
    }

    /** Robolectric's TabHost keeps the indicators out of the TabWidget; a real one puts them there. */
    @Implements(TabHost.class)
    public static class ShadowTabHostWithIndicators extends ShadowTabHost {
        @Implementation
        @Override
        protected void addTab(TabHost.TabSpec tabSpec) {
            super.addTab(tabSpec);
            View indicator = shadowOf(tabSpec).getIndicatorAsView();
            ((ViewGroup) indicator.getParent()).removeView(indicator);
            getTabWidget().addView(indicator);
        }
    }

    /** Robolectric starts no tab activity; a test starts it and registers it here under its tab tag. */
    @Implements(LocalActivityManager.class)
    public static class ShadowTabActivities {
        static final Map<String, Activity> started = new HashMap<>();

        @Implementation
        protected Activity getActivity(String id) {
            return started.get(id);
        }
    }
}
