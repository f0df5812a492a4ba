/*
 * Wraps a FirebaseAnalytics instance to log named events, either with string parameters taken from
 * an ImmutableMap or with an empty parameter Bundle. A null instance makes both calls do nothing.
 */
package nokta.lib.analytics;

import android.os.Bundle;
import android.util.Log;

import com.google.common.collect.ImmutableMap;
import com.google.firebase.analytics.FirebaseAnalytics;

@SuppressWarnings("ALL")
public class Firebase {

    private FirebaseAnalytics firebaseAnalytics;

    public Firebase(FirebaseAnalytics firebaseAnalytics) {
        this.firebaseAnalytics = firebaseAnalytics;
    }

    public void logEvent(String event, ImmutableMap<String, String> bundle) {
        if (firebaseAnalytics != null) {
            Bundle parameters = new Bundle();

            // Every entry becomes a string parameter and is logged; bundle must be non-null.
            for (String key: bundle.keySet()) {
                parameters.putString(key, bundle.get(key));
                Log.i("Analytics", "Firebase: " + event + ": " + key + " = " + bundle.get(key));
            }

            firebaseAnalytics.logEvent(event, parameters);
        }
    }

    public void logEvent(String event) {
        if (firebaseAnalytics != null) {
            Bundle parameters = new Bundle();

            firebaseAnalytics.logEvent(event, parameters);
        }
    }
}
