// Stand-in for com.twitter.sdk.android.core.TwitterException (Twitter Kit, not served; sign-in is a
// service): the error a Twitter call reports to Callback.failure.
package com.twitter.sdk.android.core;

public class TwitterException extends RuntimeException {

    public TwitterException(String message) {
        super(message);
    }
}
