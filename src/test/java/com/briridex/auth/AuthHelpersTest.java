/*
 * Exercises FacebookAuthHelper, GoogleAuthHelper and TwitterAuthHelper end to end inside
 * Robolectric. Each helper's login starts a sign-in screen for a result, runSignInScreen runs that
 * screen and returns its result to Caller, and Caller passes it to the SDK objects that complete
 * the login. The outcome of each screen is chosen beforehand through static fields such as
 * nextAccount, cancelNext and failNext. Tokens and account data come back as base64url-encoded
 * JSON, which decode reads so the tests can check the account behind them.
 */
package com.briridex.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.util.Base64;
import app.dorvalia.AppTest;
import com.briridex.auth.listener.FacebookAuthHelperListener;
import com.briridex.auth.listener.GoogleAuthHelperListener;
import com.briridex.auth.listener.TwitterAuthHelperListener;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookActivity;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInActivity;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.auth.api.signin.internal.Storage;
import com.google.android.gms.common.api.GoogleApiClient;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.Twitter;
import com.twitter.sdk.android.core.TwitterAuthConfig;
import com.twitter.sdk.android.core.TwitterConfig;
import com.twitter.sdk.android.core.TwitterCore;
import com.twitter.sdk.android.core.TwitterSession;
import com.twitter.sdk.android.core.identity.OAuthActivity;
import java.util.ArrayList;
import java.util.List;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

public class AuthHelpersTest extends AppTest {

    /** The caller: hands its activity results to the helpers' SDK objects, as a screen using them must. */
    public static class Caller extends Activity {
        final CallbackManager callbackManager = CallbackManager.Factory.create();
        TwitterAuthHelper twitter;
        GoogleSignInResult google;

        @Override
        protected void onActivityResult(int requestCode, int resultCode, Intent data) {
            callbackManager.onActivityResult(requestCode, resultCode, data);
            // twitter is set only by the Twitter test, so the other tests skip this step.
            if (twitter != null) twitter.getTwitterAuthClient().onActivityResult(requestCode, resultCode, data);
            // Only request code 94 is read as a Google sign-in result; google keeps the latest one
            // for the test to inspect.
            if (requestCode == 94) google = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
        }
    }

    private Caller caller;

    @Before
    public void startCaller() {
        // A fresh caller for each test, so started activities and results from one test never
        // reach another.
        caller = Robolectric.buildActivity(Caller.class).setup().get();
    }

    /** Runs the sign-in screen the helper started and hands its result back to the caller. */
    private void runSignInScreen(Class<? extends Activity> screenClass) {
        // Null if the helper has started nothing yet, which is why the asynchronous Google login
        // is waited for before this call.
        ShadowActivity.IntentForResult started = shadowOf(caller).getNextStartedActivityForResult();
        assertEquals(screenClass.getName(), started.intent.getComponent().getClassName());
        // Only create is run: the screen has set its result by then, and the caller receives it as
        // if the screen had finished.
        Activity screen = Robolectric.buildActivity(screenClass, started.intent).create().get();
        shadowOf(caller).receiveResult(started.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
    }

    private static JSONObject decode(String base64url) throws Exception {
        // URL_SAFE decoding accepts the URL-safe alphabet the token payloads use.
        return new JSONObject(new String(Base64.decode(base64url, Base64.URL_SAFE)));
    }

    @Test
    public void facebookLoginReportsTheTokenCancelAndErrorReportFailureLogoutEndsTheSession() throws Exception {
        // Cleared so a token left by an earlier test cannot pass for this login.
        AccessToken.setCurrentAccessToken(null);
        List<String> reports = new ArrayList<>();
        FacebookAuthHelper helper = new FacebookAuthHelper.Builder().activity(caller).callbackManager(caller.callbackManager)
                .facebookAuthHelperListener(new FacebookAuthHelperListener() {
                    @Override
                    public void onSuccess() {
                        // Records the token the SDK made current, so the first report can be
                        // decoded for the account name.
                        reports.add(AccessToken.getCurrentAccessToken().getToken());
                    }

                    @Override
                    public void onFailed() {
                        reports.add("failed");
                    }
                }).build();

        FacebookActivity.nextAccount = "carol";
        helper.login();
        runSignInScreen(FacebookActivity.class);
        helper.logout();
        // logout clears the current token at once.
        assertNull(AccessToken.getCurrentAccessToken());

        FacebookActivity.cancelNext = true;
        helper.login();
        runSignInScreen(FacebookActivity.class);
        FacebookActivity.failNext = "Connection failure";
        helper.login();
        runSignInScreen(FacebookActivity.class);
        assertEquals("carol", decode(reports.get(0)).getString("name"));
        // The cancel and the error both reach onFailed, leaving two failed entries after carol's
        // token.
        assertEquals(List.of("failed", "failed"), reports.subList(1, 3));
        // Neither a cancel nor an error sets a token.
        assertNull(AccessToken.getCurrentAccessToken());
    }

    @Test
    public void googleLoginGivesTheCallerTheAccountCancelFailsLogoutEndsTheSession() throws Exception {
        GoogleSignInOptions options = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken("server-client").requestEmail().build();
        GoogleApiClient client = new GoogleApiClient.Builder(caller).addApi(Auth.GOOGLE_SIGN_IN_API, options).build();
        boolean[] loggedOut = {false};
        GoogleAuthHelper helper = new GoogleAuthHelper.Builder().activity(caller).googleApiClient(client).googleSignInOptions(options)
                .googleAuthHelperListener(new GoogleAuthHelperListener() {
                    @Override
                    public void onLogoutSuccess() {
                        loggedOut[0] = true;
                    }
                }).build();

        GoogleSignInActivity.nextAccount = "dana";
        helper.login();
        // The Google helper starts its screen asynchronously, so the test waits until it is there.
        waitUntil("the sign-in screen", () -> shadowOf(caller).peekNextStartedActivityForResult() != null);
        runSignInScreen(GoogleSignInActivity.class);
        assertTrue(caller.google.isSuccess());
        assertEquals("dana@example.com", caller.google.getSignInAccount().getEmail());
        // The id token has dot-separated parts; part 1 is the payload, whose email must match the
        // account.
        assertEquals("dana@example.com", decode(caller.google.getSignInAccount().getIdToken().split("\\.")[1]).getString("email"));

        GoogleSignInActivity.cancelNext = true;
        helper.login();
        waitUntil("the sign-in screen", () -> shadowOf(caller).peekNextStartedActivityForResult() != null);
        runSignInScreen(GoogleSignInActivity.class);
        assertFalse(caller.google.isSuccess());
        // A cancelled sign-in comes back unsuccessful with status code 12501.
        assertEquals(12501, caller.google.getStatus().getStatusCode());

        helper.logout();
        // Sign-out reports through onLogoutSuccess asynchronously; after it, no default account
        // stays stored and the client is disconnected.
        waitUntil("the sign-out", () -> loggedOut[0]);
        assertNull(Storage.getInstance(caller).getSavedDefaultGoogleSignInAccount());
        assertFalse(client.isConnected());
    }

    @Test
    public void twitterLoginReportsTheSessionLogoutEndsItCancelMakesNone() throws Exception {
        // Twitter is initialized with a test key and secret before the helper is built.
        Twitter.initialize(new TwitterConfig.Builder(caller).twitterAuthConfig(new TwitterAuthConfig("key", "secret")).build());
        List<TwitterSession> sessions = new ArrayList<>();
        // Also stored on caller, so its onActivityResult forwards results to this helper's auth
        // client.
        TwitterAuthHelper helper = caller.twitter = new TwitterAuthHelper.Builder().activity(caller)
                .twitterAuthHelperListener(new TwitterAuthHelperListener() {
                    @Override
                    public void onSuccess(Result<TwitterSession> result) {
                        sessions.add(result.data);
                    }
                }).build();

        OAuthActivity.nextAccount = "erin";
        helper.login();
        runSignInScreen(OAuthActivity.class);
        assertEquals(1, sessions.size());
        // The token is a prefix, a hyphen and base64url JSON; split with limit 2 keeps the JSON
        // whole even when it contains hyphens of its own.
        assertEquals("erin", decode(sessions.get(0).getAuthToken().token.split("-", 2)[1]).getString("screen_name"));
        // The session the helper reported is the very one the SDK holds as active.
        assertSame(sessions.get(0), TwitterCore.getInstance().getSessionManager().getActiveSession());

        helper.logout();
        assertNull(TwitterCore.getInstance().getSessionManager().getActiveSession());
        OAuthActivity.cancelNext = true;
        helper.login();
        runSignInScreen(OAuthActivity.class);
        // A cancelled login reports nothing, so sessions stays at one and no session becomes
        // active.
        assertEquals(1, sessions.size());
        assertNull(TwitterCore.getInstance().getSessionManager().getActiveSession());
    }
}
