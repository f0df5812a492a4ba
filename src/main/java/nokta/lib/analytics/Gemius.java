/*
 * Sends Gemius audience hits under one of two script identifiers given at construction. The
 * constructor registers the app title and version in the SDK's global Config. Each send then
 * rewrites the host and identifier of the shared AudienceConfig singleton before firing an event,
 * so the last call decides which identifier the singleton holds.
 */
package nokta.lib.analytics;

import android.content.Context;
import android.util.Log;

import com.gemius.sdk.Config;
import com.gemius.sdk.audience.AudienceConfig;
import com.gemius.sdk.audience.AudienceEvent;

public class Gemius {

    private Context context;

    private String mainIdentifier;
    private String otherIdentifier;

    public Gemius(Context context, String mainIdentifier, String otherIdentifier, String appTitle, String version) {
        this.context = context;

        this.mainIdentifier = mainIdentifier;
        this.otherIdentifier = otherIdentifier;

        Config.setAppInfo(appTitle, version);
    }

    public void setDebug(boolean status) {
        Config.setLoggingEnabled(status);
    }

    public void sendMain() {
        try {
            // The host comes from the nokta.gemius.host system property, with a built-in default
            // when the property is unset.
            AudienceConfig.getSingleton().setHitCollectorHost(System.getProperty("nokta.gemius.host", "http://gatr.hit.gemius.pl"));
            AudienceConfig.getSingleton().setScriptIdentifier(mainIdentifier);

            new AudienceEvent(context)
                    .sendEvent();

            // Reached only if no exception was thrown; failures are printed and swallowed, so
            // callers never see them.
            Log.i("Analytics", "Gemius: Sent event to main identifier");
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    public void sendOther() {
        try {
            AudienceConfig.getSingleton().setHitCollectorHost(System.getProperty("nokta.gemius.host", "http://gatr.hit.gemius.pl"));
            AudienceConfig.getSingleton().setScriptIdentifier(otherIdentifier);

            new AudienceEvent(context)
                    .sendEvent();

            Log.i("Analytics", "Gemius: Sent event to other identifier");
        } catch(Exception e) {
            e.printStackTrace();
        }
    }
}
