// Stand-in for com.gemius.sdk.audience.AudienceEvent (Gemius SDK, not served): sendEvent() builds a
// view hit from the AudienceConfig host/identifier and the Config app info, and sends it with an
// HTTP GET on a background thread.
package com.gemius.sdk.audience;

import android.content.Context;
import android.util.Log;

import com.gemius.sdk.Config;

import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public class AudienceEvent {

    private static final String TAG = "GemiusSDK";

    private final Context context;

    public AudienceEvent(Context context) {
        this.context = context;
    }

    public void sendEvent() {
        AudienceConfig config = AudienceConfig.getSingleton();
        String host = config.getHitCollectorHost();
        String identifier = config.getScriptIdentifier();
        if (host == null || identifier == null) {
            throw new IllegalStateException("Hit collector host and script identifier must be set");
        }

        final String hit = (host.endsWith("/") ? host.substring(0, host.length() - 1) : host)
                + "/_" + System.currentTimeMillis() + "/redot.gif"
                + "?id=" + encode(identifier)
                + "&et=view"
                + "&pkg=" + encode(context.getPackageName())
                + "&appname=" + encode(Config.getAppName())
                + "&appversion=" + encode(Config.getAppVersion());

        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection connection = null;
                try {
                    connection = (HttpURLConnection) new URL(hit).openConnection();
                    connection.setRequestMethod("GET");
                    connection.setConnectTimeout(10000);
                    connection.setReadTimeout(10000);
                    int code = connection.getResponseCode();
                    if (Config.isLoggingEnabled()) {
                        Log.d(TAG, "Hit " + hit + " -> " + code);
                    }
                } catch (Exception e) {
                    if (Config.isLoggingEnabled()) {
                        Log.w(TAG, "Hit " + hit + " failed", e);
                    }
                } finally {
                    if (connection != null) {
                        connection.disconnect();
                    }
                }
            }
        }, "GemiusHit").start();
    }

    private static String encode(String value) {
        if (value == null) {
            return "";
        }
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new AssertionError(e);
        }
    }
}
