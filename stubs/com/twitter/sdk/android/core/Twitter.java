// Stand-in for com.twitter.sdk.android.core.Twitter (Twitter Kit, not served; sign-in is a service):
// keeps the configuration of the last initialize; using Twitter before it throws, as the SDK does.
package com.twitter.sdk.android.core;

import android.util.Log;

public class Twitter {

    private static Twitter instance;

    private final DefaultLogger logger;
    private final TwitterAuthConfig authConfig;

    private Twitter(TwitterConfig config) {
        logger = config.logger != null ? config.logger : new DefaultLogger(Log.DEBUG);
        // Without keys a login cannot get a request token (see OAuthActivity).
        authConfig = config.twitterAuthConfig != null ? config.twitterAuthConfig : new TwitterAuthConfig(null, null);
    }

    public static synchronized void initialize(TwitterConfig config) {
        instance = new Twitter(config);
    }

    public static synchronized Twitter getInstance() {
        if (instance == null) {
            throw new IllegalStateException("Must initialize Twitter before using getInstance()");
        }
        return instance;
    }

    public static DefaultLogger getLogger() {
        return getInstance().logger;
    }

    public TwitterAuthConfig getTwitterAuthConfig() {
        return authConfig;
    }
}
