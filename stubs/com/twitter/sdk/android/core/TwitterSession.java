// Stand-in for com.twitter.sdk.android.core.TwitterSession (Twitter Kit, not served; sign-in is a
// service): the token a Twitter user signed in with.
package com.twitter.sdk.android.core;

public class TwitterSession {

    private final TwitterAuthToken authToken;

    public TwitterSession(TwitterAuthToken authToken) {
        this.authToken = authToken;
    }

    public TwitterAuthToken getAuthToken() {
        return authToken;
    }
}
