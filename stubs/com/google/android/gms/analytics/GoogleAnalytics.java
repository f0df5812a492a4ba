// Stand-in for com.google.android.gms.analytics.GoogleAnalytics (Google Analytics for Android; the
// served play-services-analytics 8.4.0 cannot run next to the Firebase libraries): hands out trackers,
// keeps the app's client id and sends hits to the measurement-protocol collector on a background thread.
package com.google.android.gms.analytics;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class GoogleAnalytics {

    private static final String TAG = "GAv4";
    private static final String COLLECT_URL =
            System.getProperty("gms.analytics.collect.url", "https://www.google-analytics.com/collect");

    private static GoogleAnalytics instance;

    private final String clientId;
    private final ExecutorService dispatcher = Executors.newSingleThreadExecutor(r -> {
        Thread thread = new Thread(r, "GAThread");
        thread.setDaemon(true);
        return thread;
    });

    private GoogleAnalytics(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("gms.analytics", Context.MODE_PRIVATE);
        String id = prefs.getString("clientId", null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            prefs.edit().putString("clientId", id).apply();
        }
        clientId = id;
    }

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleAnalytics(context.getApplicationContext());
        }
        return instance;
    }

    public Tracker newTracker(String trackingId) {
        return new Tracker(this, trackingId);
    }

    String getClientId() {
        return clientId;
    }

    /**
     * Each hit goes out at once, one at a time on a single daemon thread, and is dropped if it
     * fails, unlike the library, which stores hits and dispatches them periodically.
     */
    void dispatch(String payload) {
        String hit = COLLECT_URL + "?" + payload;
        dispatcher.execute(() -> {
            HttpURLConnection connection = null;
            try {
                connection = (HttpURLConnection) new URL(hit).openConnection();
                connection.setConnectTimeout(10000);
                connection.setReadTimeout(10000);
                Log.v(TAG, "Hit " + hit + " -> " + connection.getResponseCode());
            } catch (Exception e) {
                Log.w(TAG, "Hit " + hit + " failed", e);
            } finally {
                if (connection != null) {
                    connection.disconnect();
                }
            }
        });
    }
}
