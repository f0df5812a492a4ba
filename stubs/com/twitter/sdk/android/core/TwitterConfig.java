// Stand-in for com.twitter.sdk.android.core.TwitterConfig (Twitter Kit, not served; sign-in is a
// service): what Twitter.initialize is given.
package com.twitter.sdk.android.core;

import android.content.Context;

public class TwitterConfig {

    final DefaultLogger logger;
    final TwitterAuthConfig twitterAuthConfig;

    private TwitterConfig(DefaultLogger logger, TwitterAuthConfig twitterAuthConfig) {
        this.logger = logger;
        this.twitterAuthConfig = twitterAuthConfig;
    }

    public static class Builder {

        private DefaultLogger logger;
        private TwitterAuthConfig twitterAuthConfig;

        /**
         * This stub checks the context for null and then drops it, whereas Twitter Kit's builder
         * keeps the application context and passes it into the built config.
         */
        public Builder(Context context) {
            if (context == null) {
                throw new IllegalArgumentException("Context must not be null.");
            }
        }

        public Builder logger(DefaultLogger logger) {
            this.logger = logger;
            return this;
        }

        public Builder twitterAuthConfig(TwitterAuthConfig authConfig) {
            this.twitterAuthConfig = authConfig;
            return this;
        }

        /**
         * Accepted for the caller; the stand-in has no debug-only behaviour.
         */
        public Builder debug(boolean debug) {
            return this;
        }

        public TwitterConfig build() {
            return new TwitterConfig(logger, twitterAuthConfig);
        }
    }
}
