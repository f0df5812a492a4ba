// Stand-in for com.twitter.sdk.android.core.identity.OAuthActivity (Twitter Kit's login screen, not
// served; sign-in is a service): started for result by TwitterAuthClient (request code 140), it
// authorizes an account at once and finishes with its token and secret. The token
// is "<userId>-" + base64url JSON {id_str, screen_name, name} (the user id derived from the screen name),
// which the FirebaseAuth stand-in reads back the way Firebase asks Twitter to verify credentials; the
// secret derives from the token and the app's consumer secret. Without a consumer key and secret it
// fails with "Failed to get request token", as Twitter does.
//
// Test hooks (one-shot: read and cleared by the next login):
//   nextAccount  the screen name to log in as (an email gives the part before '@');
//                default "<last part of the package>-<current millis>-<n>", a new account each time.
//   cancelNext   the user backs out: failure "Authorization failed, request was canceled."
//   failNext     login fails with this message, e.g. "Failed to get request token".
// Under Robolectric nothing starts the activity; a test runs it and hands its result back:
//   Intent started = shadowOf(activity).getNextStartedActivityForResult().intent;
//   Activity screen = Robolectric.buildActivity(OAuthActivity.class, started).create().get();
//   shadowOf(activity).receiveResult(started, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
// Manifest: <activity android:name="com.twitter.sdk.android.core.identity.OAuthActivity"/>
package com.twitter.sdk.android.core.identity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class OAuthActivity extends Activity {

    static final String EXTRA_CONSUMER_KEY = "consumer_key";
    static final String EXTRA_CONSUMER_SECRET = "consumer_secret";
    static final String EXTRA_TOKEN = "tk";
    static final String EXTRA_TOKEN_SECRET = "ts";
    static final String EXTRA_ERROR = "auth_error";

    public static String nextAccount;
    public static boolean cancelNext;
    public static String failNext;

    private static int count;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String consumerSecret = getIntent().getStringExtra(EXTRA_CONSUMER_SECRET);
        if (cancelNext) {
            setResult(RESULT_CANCELED, new Intent().putExtra(EXTRA_ERROR, "Authorization failed, request was canceled."));
        } else if (failNext != null) {
            setResult(RESULT_CANCELED, new Intent().putExtra(EXTRA_ERROR, failNext));
        } else if (TextUtils.isEmpty(getIntent().getStringExtra(EXTRA_CONSUMER_KEY)) || TextUtils.isEmpty(consumerSecret)) {
            setResult(RESULT_CANCELED, new Intent().putExtra(EXTRA_ERROR, "Failed to get request token"));
        } else {
            String account = nextAccount != null ? nextAccount
                    : getPackageName().substring(getPackageName().lastIndexOf('.') + 1) + "-" + System.currentTimeMillis() + "-" + (++count);
            String screenName = account.contains("@") ? account.substring(0, account.indexOf('@')) : account;
            long userId = UUID.nameUUIDFromBytes(("twitter:" + screenName).getBytes(StandardCharsets.UTF_8)).getMostSignificantBits() & Long.MAX_VALUE;
            try {
                JSONObject user = new JSONObject()
                        .put("id_str", Long.toString(userId))
                        .put("screen_name", screenName)
                        .put("name", screenName);
                String token = userId + "-" + Base64.encodeToString(user.toString().getBytes(StandardCharsets.UTF_8), Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
                String secret = UUID.nameUUIDFromBytes((consumerSecret + "&" + token).getBytes(StandardCharsets.UTF_8)).toString().replace("-", "");
                setResult(RESULT_OK, new Intent()
                        .putExtra(EXTRA_TOKEN, token)
                        .putExtra(EXTRA_TOKEN_SECRET, secret));
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }
        nextAccount = null;
        cancelNext = false;
        failNext = null;
        finish();
    }
}
