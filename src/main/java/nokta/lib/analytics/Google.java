/*
 * Sends Google Analytics events, timings and screen views to every Tracker in a name-keyed map,
 * skipping trackers whose names appear in an optional exclusion list. Each method builds a fresh
 * hit per tracker, sends it and logs its fields. A null map makes each call do nothing, and any
 * exception is printed and swallowed.
 */
package nokta.lib.analytics;

import android.support.annotation.Nullable;
import android.util.Log;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.HashMap;
import java.util.List;

@SuppressWarnings("ALL")
public class Google {

    /**
     * Keys are tracker names, and they are what exclusion lists are matched against.
     */
    private HashMap<String, Tracker> trackerHashMap;

    public Google(HashMap<String, Tracker> trackerHashMap) {
        this.trackerHashMap = trackerHashMap;
    }

    public void sendEvent(String category, String action, String label, @Nullable List<String> exclusions) {
        try {
            if (trackerHashMap != null) {
                for (String key : trackerHashMap.keySet()) {
                    // True when exclusions is null or lacks key: with trackers a and b and
                    // exclusions [b], only a gets the hit, while null exclusions send to both.
                    if ((exclusions != null && !exclusions.contains(key)) || exclusions == null) {
                        trackerHashMap.get(key)
                                .send(new HitBuilders.EventBuilder()
                                        .setCategory(category)
                                        .setAction(action)
                                        .setLabel(label)
                                        .build());

                        // Logs the Tracker object itself, not its map key.
                        Log.i("Analytics", "Google Event (" + trackerHashMap.get(key) + "): Category: " + category);
                        Log.i("Analytics", "Google Event (" + trackerHashMap.get(key) + "): Action: " + action);
                        Log.i("Analytics", "Google Event (" + trackerHashMap.get(key) + "): Label: " + label);
                    }
                }
            }
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Selects trackers the same way as sendEvent, but sends a timing hit carrying category, value
     * and variable instead.
     */
    public void sendTiming(String category, long value, String variable, @Nullable List<String> exclusions) {
        try {
            if (trackerHashMap != null) {
                for (String key : trackerHashMap.keySet()) {
                    if ((exclusions != null && !exclusions.contains(key)) || exclusions == null) {
                        trackerHashMap.get(key)
                                .send(new HitBuilders.TimingBuilder()
                                        .setCategory(category)
                                        .setValue(value)
                                        .setVariable(variable)
                                        .build());

                        Log.i("Analytics", "Google Timing (" + trackerHashMap.get(key) + "): Category: " + category);
                        Log.i("Analytics", "Google Timing (" + trackerHashMap.get(key) + "): Value: " + value);
                        Log.i("Analytics", "Google Timing (" + trackerHashMap.get(key) + "): Variable: " + variable);
                    }
                }
            }
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    public void sendScreen(String screenName, @Nullable List<String> exclusions) {
        try {
            if (trackerHashMap != null) {
                for (String key : trackerHashMap.keySet()) {
                    if ((exclusions != null && !exclusions.contains(key)) || exclusions == null) {
                        // The screen name is set on the tracker itself, so it stays attached to
                        // later hits that tracker sends, not only to this screen view.
                        trackerHashMap.get(key)
                                .setScreenName(screenName);

                        trackerHashMap.get(key)
                                .send(new HitBuilders.ScreenViewBuilder()
                                        .build());

                        Log.i("Analytics", "Google Screen (" + trackerHashMap.get(key) + "): Screen: " + screenName);
                    }
                }
            }
        } catch(Exception e) {
            e.printStackTrace();
        }
    }
}
