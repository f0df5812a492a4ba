// Stand-in for com.twitter.sdk.android.core.identity.TwitterAuthClient (Twitter Kit, not served; sign-in
// is a service): authorize starts the stand-in OAuthActivity for result under the auth config's request
// code (140) with the app's consumer key and secret; the hosting activity passes onActivityResult here,
// and a returned token becomes the active session of TwitterCore and goes to the callback, anything
// else goes to the callback's failure with the screen's error message.
package com.twitter.sdk.android.core.identity;

import android.app.Activity;
import android.content.Intent;

import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.Twitter;
import com.twitter.sdk.android.core.TwitterAuthConfig;
import com.twitter.sdk.android.core.TwitterAuthToken;
import com.twitter.sdk.android.core.TwitterCore;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;

public class TwitterAuthClient {

    private static final String TAG = "Twitter";

    private Callback<TwitterSession> pendingCallback;

    public TwitterAuthClient() {
        TwitterCore.getInstance();
    }

    public void authorize(Activity activity, Callback<TwitterSession> callback) {
        if (activity == null) {
            throw new IllegalArgumentException("Activity must not be null.");
        }
        if (callback == null) {
            throw new IllegalArgumentException("Callback must not be null.");
        }
        if (activity.isFinishing()) {
            Twitter.getLogger().d(TAG, "Cannot authorize, activity is finishing.");
            return;
        }
        TwitterAuthConfig authConfig = Twitter.getInstance().getTwitterAuthConfig();
        pendingCallback = callback;
        Intent intent = new Intent(activity, OAuthActivity.class)
                .putExtra(OAuthActivity.EXTRA_CONSUMER_KEY, authConfig.getConsumerKey())
                .putExtra(OAuthActivity.EXTRA_CONSUMER_SECRET, authConfig.getConsumerSecret());
        activity.startActivityForResult(intent, authConfig.getRequestCode());
    }

    public int getRequestCode() {
        return Twitter.getInstance().getTwitterAuthConfig().getRequestCode();
    }

    /**
     * Ignored unless an authorize of this client is waiting and the request code is its own.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (pendingCallback == null || requestCode != getRequestCode()) {
            return;
        }
        Callback<TwitterSession> callback = pendingCallback;
        pendingCallback = null;
        String token = data != null ? data.getStringExtra(OAuthActivity.EXTRA_TOKEN) : null;
        if (resultCode == Activity.RESULT_OK && token != null) {
            TwitterSession session = new TwitterSession(new TwitterAuthToken(token, data.getStringExtra(OAuthActivity.EXTRA_TOKEN_SECRET)));
            TwitterCore.getInstance().getSessionManager().setActiveSession(session);
            callback.success(new Result<>(session));
        } else {
            String error = data != null ? data.getStringExtra(OAuthActivity.EXTRA_ERROR) : null;
            Twitter.getLogger().d(TAG, "Authorize failed: " + error);
            callback.failure(new TwitterException(error != null ? error : "Authorize failed."));
        }
    }
}
