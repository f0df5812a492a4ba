/*
 * Drives sign-in end to end on Robolectric. Each test opens the home screen, waits for its data
 * and its device registration, then taps the user badge to start the login screen. The test hands
 * that screen a provider activity's result itself. The home controller and the login intent are
 * kept in fields, so backHomeSignedIn can give the login result back to the home screen that asked
 * for it; openHome must run before tapUserBadge, and both before backHomeSignedIn. Assertions
 * compare the app's state with SERVER: the user record, whether it is anonymous, the device entry
 * keyed by the Android ID and the stored registration flag.
 */
package app.dorvalia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;
import app.dorvalia.activities.InitialActivity;
import app.dorvalia.activities.LoginActivity;
import app.dorvalia.managers.DataManager;
import app.dorvalia.managers.UserManager;
import app.dorvalia.utils.fcm.FCMMessagingService;
import com.facebook.FacebookActivity;
import com.google.android.gms.auth.api.signin.GoogleSignInActivity;
import com.google.firebase.auth.FirebaseUser;
import com.twitter.sdk.android.core.identity.OAuthActivity;
import java.util.Map;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import stubs.server.GameServer;

/** J2 sign in from the home screen's user badge, J22 the device registered for push. */
public class SignInTest extends AppTest {

    /**
     * The home screen of the current test. openHome sets it, and the other helpers move it through
     * pause, stop, restart and resume.
     */
    private ActivityController<InitialActivity> home;
    /**
     * The intent the home screen used to start the login screen, kept so the login result can be
     * delivered back for that same request.
     */
    private Intent loginIntent;

    /**
     * Reads a TextView's text as a String; it throws ClassCastException if the id names another
     * kind of view, and NullPointerException if the id is not in the layout.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * The stored registration flag, false when nothing is stored; the cast expects the stored
     * value to be a Boolean.
     */
    private static boolean registered() {
        return (Boolean) DataManager.Companion.getStoredData("user.registered", false);
    }

    private static Map<String, String> device() {
        // The server's record for this device, keyed by the Android ID that Robolectric's settings
        // return, or null if the device never registered.
        String id = Settings.Secure.getString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID);
        return SERVER.devices().get(id);
    }

    /** A new home screen, loaded, with its device registration answered. */
    private InitialActivity openHome() {
        // setup runs create, start, postCreate, resume and visible, so the home screen starts its
        // loads here.
        home = Robolectric.buildActivity(InitialActivity.class).setup();
        // The daily quiz title only gets its expected prefix once the home data has been shown.
        waitUntil("home data", () -> text(home.get(), R.id.textViewTitleDailyQuiz).startsWith("Günün Quizi"));
        // Registration is checked on its own after the home data, so a test can rely on the device
        // entry once openHome returns.
        waitUntil("device registered", SignInTest::registered);
        return home.get();
    }

    /** A tap on the home screen's user badge opens the login screen over it. */
    private LoginActivity tapUserBadge() {
        home.get().findViewById(R.id.linearLayoutDorvaliaUser).performClick();
        // The badge starts the login screen for a result; taking the intent from the shadow's
        // queue also removes it from that queue.
        loginIntent = shadowOf(home.get()).getNextStartedActivityForResult().intent;
        assertEquals(LoginActivity.class.getName(), loginIntent.getComponent().getClassName());
        // Pausing and stopping the home screen matches the real lifecycle while the login screen
        // covers it, so the later restart and resume replay the return.
        home.pause().stop();
        return Robolectric.buildActivity(LoginActivity.class, loginIntent).setup().get();
    }

    /** Taps a visible provider button, runs the provider's screen and hands its result back. */
    private static void signInWith(LoginActivity login, int button, Class<? extends Activity> screen) {
        login.findViewById(button).performClick();
        // The provider button must start its screen for a result; if it does not, this returns
        // null and the next line throws.
        ShadowActivity.IntentForResult started = shadowOf(login).getNextStartedActivityForResult();
        assertEquals(screen.getName(), started.intent.getComponent().getClassName());
        // Only create runs, and the result is read straight afterwards, so the settings the test
        // put on the provider class beforehand (nextAccount, cancelNext, failNext) must decide the
        // result inside onCreate.
        Activity provider = Robolectric.buildActivity(screen, started.intent).create().get();
        // Delivers the provider's result code and data to LoginActivity with the original request
        // intent, as the framework would on return.
        shadowOf(login).receiveResult(started.intent, shadowOf(provider).getResultCode(), shadowOf(provider).getResultIntent());
    }

    /** The login screen closes once the device is registered; the home screen then shows the user. */
    private GameServer.User backHomeSignedIn(LoginActivity login) {
        // The login screen finishes by itself once sign-in completes.
        waitUntil("login screen to close", login::isFinishing);
        // The signed-in user must be a named server account, and the device entry must now point
        // to that user's id.
        GameServer.User user = SERVER.user(UserManager.instance.dorvaliaUser.getId());
        assertFalse(user.anonymous);
        assertEquals(user.id, device().get("userId"));
        assertTrue(registered());

        // Gives the login result code back to the home screen with no data intent, so the home
        // screen has to act on the code alone.
        shadowOf(home.get()).receiveResult(loginIntent, shadowOf(login).getResultCode(), null);
        // Restart and resume bring the home screen back to the front, which is when it refreshes
        // and shows the user.
        home.restart().resume();
        // The badge title turns into the profile text once the signed-in user is shown; the level
        // text must then equal the server's level and be visible.
        waitUntil("the user on the home screen", () -> text(home.get(), R.id.textViewUserTitle).equals(home.get().getString(R.string.txt_profile)));
        assertEquals(String.valueOf(user.level), text(home.get(), R.id.textViewUserLevel));
        assertEquals(View.VISIBLE, home.get().findViewById(R.id.textViewUserLevel).getVisibility());
        return user;
    }

    /**
     * One full sign-in from a signed-out start, so each call gets a new home screen and login
     * screen; the caller sets the provider's nextAccount first.
     */
    private GameServer.User signInThrough(int button, Class<? extends Activity> screen) {
        signOut();
        openHome();
        LoginActivity login = tapUserBadge();
        signInWith(login, button, screen);
        return backHomeSignedIn(login);
    }

    /**
     * Google, Facebook and Twitter each create the account their nextAccount names, and a second
     * Google sign-in with the same account must return the same server id rather than a new user.
     */
    @Test
    public void eachProviderSignsInItsOwnUserAndTheHomeScreenShowsIt() {
        GoogleSignInActivity.nextAccount = "gina";
        GameServer.User gina = signInThrough(R.id.imageButtonGoogleLogin, GoogleSignInActivity.class);
        assertEquals("gina", gina.username);
        FacebookActivity.nextAccount = "fred";
        assertEquals("fred", signInThrough(R.id.imageButtonLoginWithFacebook, FacebookActivity.class).username);
        OAuthActivity.nextAccount = "tom";
        assertEquals("tom", signInThrough(R.id.buttonLoginWithTwitter, OAuthActivity.class).username);
        // the same Google account again is the same user
        GoogleSignInActivity.nextAccount = "gina";
        assertEquals(gina.id, signInThrough(R.id.imageButtonGoogleLogin, GoogleSignInActivity.class).id);
    }

    /**
     * The time trial tap creates an anonymous account before it opens the game-mode chooser. After
     * the server gives that account 700 coins, a Facebook sign-in must turn the same account (same
     * id) into the named user and keep its coins.
     */
    @Test
    public void anAnonymousPlayerSigningInKeepsTheAccountAndItsCoins() {
        signOut();
        InitialActivity screen = openHome();
        screen.findViewById(R.id.timeTrialConstraintLayout).performClick();
        // The chooser starting shows that the anonymous account exists, so its id can be read once
        // this wait ends.
        waitUntil("game-mode chooser", () -> shadowOf(screen).getNextStartedActivity() != null);
        GameServer.User anonymous = SERVER.user(UserManager.instance.dorvaliaUser.getId());
        assertTrue(anonymous.anonymous);
        SERVER.setCoins(anonymous.id, 700);

        FacebookActivity.nextAccount = "ada";
        LoginActivity login = tapUserBadge();
        signInWith(login, R.id.imageButtonLoginWithFacebook, FacebookActivity.class);
        GameServer.User user = backHomeSignedIn(login);
        assertEquals(anonymous.id, user.id);
        assertEquals("ada", user.username);
        assertEquals(700, user.coins);
    }

    /**
     * One login screen is reused across four failed attempts: a cancel, a Twitter error, a failed
     * token refresh and a failed account request. After each, the Google button must be clickable
     * again and the loading view detached; back then closes the screen with nobody logged in.
     */
    @Test
    public void aCancelledOrFailedSignInLeavesTheLoginScreenUsable() {
        signOut();
        openHome();
        LoginActivity login = tapUserBadge();
        View google = login.findViewById(R.id.imageButtonGoogleLogin);

        GoogleSignInActivity.cancelNext = true;
        signInWith(login, R.id.imageButtonGoogleLogin, GoogleSignInActivity.class);
        // Idling the main looper runs the work posted after the cancel before the checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(google.isClickable());
        // A null parent means the loading view has been taken out of the layout.
        assertNull(login.getLoadingView().getParent());

        OAuthActivity.failNext = "Failed to get request token";
        signInWith(login, R.id.buttonLoginWithTwitter, OAuthActivity.class);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(google.isClickable());
        // The Twitter failure shows the app's own fixed message in a dialog, not the error text
        // set on the provider.
        assertEquals(login.getString(R.string.txt_title_failed_to_login_with_twitter),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        // signed in with Google, but the token refresh fails, then the account request does
        FirebaseUser.failNext = "A network error has occurred.";
        signInWith(login, R.id.imageButtonGoogleLogin, GoogleSignInActivity.class);
        // The Google step itself succeeds here, so the token failure arrives later and needs a
        // wait rather than a single idle.
        waitUntil("buttons back after the token", google::isClickable);
        assertNull(login.getLoadingView().getParent());
        // The server answers the next request to the new-account path with 500, so this Google
        // sign-in gets past the token step and fails on the account.
        SERVER.failNext("/new", 500);
        signInWith(login, R.id.imageButtonGoogleLogin, GoogleSignInActivity.class);
        waitUntil("buttons back after the account", google::isClickable);
        assertNull(login.getLoadingView().getParent());

        // Backing out after the failures must close the login screen and leave the user logged
        // out.
        login.onBackPressed();
        assertTrue(login.isFinishing());
        assertFalse(UserManager.Companion.isLoggedIn());
    }

    @Test
    public void aNewPushTokenIsRegisteredForTheDeviceAndUser() {
        signIn("u1");
        openHome();
        assertEquals("u1", device().get("userId"));

        // Only create runs on the service, and onNewToken is called directly, as the messaging
        // library would call it when the token changes.
        Robolectric.buildService(FCMMessagingService.class).create().get().onNewToken("push-token-1");
        // Both must hold: the server has the new token and the registration flag is set again.
        waitUntil("the new token registered", () -> "push-token-1".equals(device().get("token")) && registered());
        assertEquals("u1", device().get("userId"));
    }
}
