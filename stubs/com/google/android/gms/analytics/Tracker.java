// Stand-in for com.google.android.gms.analytics.Tracker (Google Analytics for Android; the served
// play-services-analytics 8.4.0 cannot run next to the Firebase libraries): keeps the fields set on it
// (the screen name) and sends each hit, with them, the tracking id and the client id, as a
// measurement-protocol request.
package com.google.android.gms.analytics;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

public class Tracker {

    private final GoogleAnalytics analytics;
    private final Map<String, String> fields = new LinkedHashMap<>();

    Tracker(GoogleAnalytics analytics, String trackingId) {
        this.analytics = analytics;
        fields.put("&tid", trackingId);
    }

    public void setScreenName(String screenName) {
        fields.put("&cd", screenName);
    }

    public void send(Map<String, String> params) {
        Map<String, String> hit = new LinkedHashMap<>();
        hit.put("&v", "1");
        hit.putAll(fields);
        hit.put("&cid", analytics.getClientId());
        hit.putAll(params);
        StringBuilder payload = new StringBuilder();
        for (Map.Entry<String, String> field : hit.entrySet()) {
            if (field.getKey().startsWith("&") && field.getValue() != null) {
                payload.append(payload.length() == 0 ? "" : "&")
                        .append(encode(field.getKey().substring(1))).append('=').append(encode(field.getValue()));
            }
        }
        analytics.dispatch(payload.toString());
    }

    private static String encode(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new AssertionError(e);
        }
    }
}
