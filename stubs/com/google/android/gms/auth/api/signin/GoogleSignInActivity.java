// Stand-in for Google's sign-in screen (play-services-auth's SignInHubActivity; sign-in is a service):
// started for result by the sign-in intent, it signs in an account at once and finishes with the
// result intent that GoogleSignIn.getSignedInAccountFromIntent and
// Auth.GoogleSignInApi.getSignInResultFromIntent read. The account is a real GoogleSignInAccount: id
// derived from the email, the email only when the options request it, and, when the options request an
// ID token, an unsigned JWT (alg "none") with iss accounts.google.com, aud = the server client id,
// sub = the id, name, email, iat, exp. The signed-in account is saved in the real play-services Storage
// (signOut clears it).
//
// Test hooks (one-shot: read and cleared by the next sign-in):
//   nextAccount  the account to sign in as: an email, or a name that becomes name@example.com;
//                default "<last part of the package>-<current millis>-<n>", a new account each time.
//   cancelNext   the user backs out: RESULT_CANCELED with status 12501 (SIGN_IN_CANCELLED).
//   failNext     sign-in fails with this message: RESULT_CANCELED with status 12500 (SIGN_IN_FAILED).
// Under Robolectric nothing starts the activity; a test runs it and hands its result back:
//   Intent started = shadowOf(activity).getNextStartedActivityForResult().intent;
//   Activity screen = Robolectric.buildActivity(GoogleSignInActivity.class, started).create().get();
//   shadowOf(activity).receiveResult(started, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
// Manifest: <activity android:name="com.google.android.gms.auth.api.signin.GoogleSignInActivity"/>
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;

import com.google.android.gms.auth.api.signin.internal.Storage;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.api.Status;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class GoogleSignInActivity extends Activity {

    static final String EXTRA_OPTIONS = "options";
    public static final String EXTRA_ACCOUNT = "googleSignInAccount";
    public static final String EXTRA_STATUS = "googleSignInStatus";

    public static String nextAccount;
    public static boolean cancelNext;
    public static String failNext;

    private static int count;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        GoogleSignInOptions options = getIntent().getParcelableExtra(EXTRA_OPTIONS);
        if (options == null) {
            options = GoogleSignInOptions.DEFAULT_SIGN_IN;
        }
        Intent result = new Intent();
        if (cancelNext) {
            setResult(RESULT_CANCELED, result.putExtra(EXTRA_STATUS, new Status(12501, "Sign in cancelled")));
        } else if (failNext != null) {
            setResult(RESULT_CANCELED, result.putExtra(EXTRA_STATUS, new Status(12500, failNext)));
        } else {
            String account = nextAccount != null ? nextAccount
                    : getPackageName().substring(getPackageName().lastIndexOf('.') + 1) + "-" + System.currentTimeMillis() + "-" + (++count);
            GoogleSignInAccount signedIn = signIn(account, options);
            Storage.getInstance(this).saveDefaultGoogleSignInAccount(signedIn, options);
            setResult(RESULT_OK, result.putExtra(EXTRA_ACCOUNT, signedIn).putExtra(EXTRA_STATUS, Status.RESULT_SUCCESS));
        }
        nextAccount = null;
        cancelNext = false;
        failNext = null;
        finish();
    }

    private static GoogleSignInAccount signIn(String account, GoogleSignInOptions options) {
        String email = account.contains("@") ? account : account + "@example.com";
        String name = email.substring(0, email.indexOf('@'));
        String id = Long.toString(UUID.nameUUIDFromBytes(("google:" + email).getBytes(StandardCharsets.UTF_8)).getMostSignificantBits() & Long.MAX_VALUE);
        String grantedEmail = options.getScopes().contains(new Scope("email")) ? email : null;
        long now = System.currentTimeMillis() / 1000;
        String idToken = null;
        if (options.isIdTokenRequested()) {
            try {
                JSONObject header = new JSONObject().put("alg", "none").put("typ", "JWT");
                JSONObject claims = new JSONObject()
                        .put("iss", "https://accounts.google.com")
                        .put("aud", options.getServerClientId())
                        .put("sub", id)
                        .put("name", name)
                        .put("email", grantedEmail)
                        .put("iat", now)
                        .put("exp", now + 3600);
                idToken = encode(header) + "." + encode(claims) + ".";
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }
        return new GoogleSignInAccount(3, id, idToken, grantedEmail, name, null, null, now + 3600, id, options.getScopes(), name, null);
    }

    private static String encode(JSONObject json) {
        return Base64.encodeToString(json.toString().getBytes(StandardCharsets.UTF_8), Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
    }
}
