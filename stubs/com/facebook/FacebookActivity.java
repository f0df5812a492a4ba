// Stand-in for com.facebook.FacebookActivity (the Facebook SDK's login screen; sign-in is a service):
// started for result by LoginManager (request code 64206), it logs an account in at once and finishes
// with the access token. The token is base64url JSON {id, name, email} (email only when the "email"
// permission was asked for; id derived from the email), which the FirebaseAuth stand-in reads back the
// way Firebase asks the Graph API for /me.
//
// Test hooks (one-shot: read and cleared by the next login):
//   nextAccount  the account to log in as: an email, or a name that becomes name@example.com;
//                default "<last part of the package>-<current millis>-<n>", a new account each time.
//   cancelNext   the user backs out: RESULT_CANCELED without data, so FacebookCallback.onCancel.
//   failNext     login fails with this message: FacebookCallback.onError(FacebookException(message)).
// Under Robolectric nothing starts the activity; a test runs it and hands its result back:
//   Intent started = shadowOf(activity).getNextStartedActivityForResult().intent;
//   Activity screen = Robolectric.buildActivity(FacebookActivity.class, started).create().get();
//   shadowOf(activity).receiveResult(started, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
// Manifest: <activity android:name="com.facebook.FacebookActivity"/>
package com.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.UUID;

public class FacebookActivity extends Activity {

    public static final String EXTRA_PERMISSIONS = "permissions";
    public static final String EXTRA_TOKEN = "access_token";
    public static final String EXTRA_ERROR = "error";

    public static String nextAccount;
    public static boolean cancelNext;
    public static String failNext;

    private static int count;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (cancelNext) {
            setResult(RESULT_CANCELED);
        } else if (failNext != null) {
            setResult(RESULT_CANCELED, new Intent().putExtra(EXTRA_ERROR, failNext));
        } else {
            String account = nextAccount != null ? nextAccount
                    : getPackageName().substring(getPackageName().lastIndexOf('.') + 1) + "-" + System.currentTimeMillis() + "-" + (++count);
            String email = account.contains("@") ? account : account + "@example.com";
            String id = Long.toString(UUID.nameUUIDFromBytes(("facebook:" + email).getBytes(StandardCharsets.UTF_8)).getMostSignificantBits() & Long.MAX_VALUE);
            List<String> permissions = getIntent().getStringArrayListExtra(EXTRA_PERMISSIONS);
            try {
                JSONObject me = new JSONObject()
                        .put("id", id)
                        .put("name", email.substring(0, email.indexOf('@')))
                        .put("email", permissions != null && permissions.contains("email") ? email : null);
                String token = Base64.encodeToString(me.toString().getBytes(StandardCharsets.UTF_8), Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
                setResult(RESULT_OK, new Intent().putExtra(EXTRA_TOKEN, token));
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
