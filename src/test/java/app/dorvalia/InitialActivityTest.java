/*
 * Checks what the home screen shows signed-out and signed-in players against the stubbed game
 * server, and how it reacts to failing requests. Each test first prepares server state or the
 * sign-in, then builds InitialActivity through its full lifecycle. Before asserting, it waits on
 * visible text, because the data arrives asynchronously. Some tests then advance the main looper
 * by a fixed time so that delayed UI work runs, and check that it did not undo what was shown.
 * Server failures are queued per path with failNext before the screen asks for that path.
 */
package app.dorvalia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import app.dorvalia.activities.InitialActivity;
import app.dorvalia.managers.APIManager;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import io.reactivex.disposables.CompositeDisposable;
import java.time.Duration;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;
import stubs.server.GameServer;

public class InitialActivityTest extends AppTest {

    /**
     * Reads a TextView's current text. A view of another type fails the cast.
     */
    private static String text(InitialActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Builds InitialActivity with no intent extras through setup, the full create-to-visible
     * lifecycle.
     */
    private static InitialActivity home() {
        return Robolectric.buildActivity(InitialActivity.class).setup().get();
    }

    @Test
    public void anonymousVisitorSeesTheServersQuizAndNoUserData() {
        // Confirms Robolectric started the app's own Application subclass.
        assertTrue(RuntimeEnvironment.getApplication() instanceof Application);
        signOut();
        InitialActivity activity = home();
        waitUntil("home data", () -> text(activity, R.id.textViewTitleDailyQuiz).startsWith("Günün Quizi"));
        // Six seconds of main-looper time let any timer-driven updates run. Afterwards the
        // remaining-time text must still match two digits, a colon, two digits and a space, such
        // as 05:07 followed by a word.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));

        assertTrue(text(activity, R.id.textViewDailyQuizRemainingTime).matches("\\d\\d:\\d\\d .*"));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.relativeLayoutDailyQuiz).getVisibility());
        // A signed-out user sees the login label in the user title, with no level and no versus
        // badge.
        assertEquals(activity.getString(R.string.txt_login), text(activity, R.id.textViewUserTitle));
        assertEquals(View.GONE, activity.findViewById(R.id.textViewUserLevel).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.versusPendingNotificationCount).getVisibility());
    }

    @Test
    public void signedInUserSeesAvatarLevelAndCounts() {
        signIn("u2");
        GameServer.User user = SERVER.user("u2");
        InitialActivity activity = home();
        ImageView avatar = activity.findViewById(R.id.imageViewUser);
        // The title switching to the profile label marks the signed-in user's data as loaded.
        waitUntil("user data", () -> text(activity, R.id.textViewUserTitle).equals(activity.getString(R.string.txt_profile)));
        // loaded by Glide from the server, cut to a circle
        waitUntil("avatar", () -> avatar.getDrawable() instanceof GlideDrawable);

        // The level is shown as the plain decimal of the server's value.
        assertEquals(String.valueOf(user.level), text(activity, R.id.textViewUserLevel));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.textViewUserLevel).getVisibility());
        assertTrue(text(activity, R.id.textViewAnnouncements).endsWith(activity.getString(R.string.txt_title_new_announcements)));
        // the finished requests no longer hold the screen
        waitUntil("requests let go", () -> ((CompositeDisposable) ReflectionHelpers.getField(APIManager.instance, "subscription")).size() == 0);
    }

    @Test
    public void invitationsAloneShowTheVersusBadge() {
        // A fresh player with no points, so only the two challenges below can feed the badge.
        GameServer.User invited = SERVER.addPlayer("davetli", 0, 0);
        for (String from : new String[]{"u3", "u4"}) {
            // Each challenge goes straight through the API endpoint with the challenger's own
            // token. blockingFirst makes it finish before the invited player signs in.
            APIManager.instance.getDorvaliaEndpoint().challengeUser(from, SERVER.user(from).accessToken, "versus", invited.id, "android").blockingFirst();
        }
        signIn(invited.id);
        InitialActivity activity = home();
        // Two invitations from two challengers give the badge the text 2.
        waitUntil("home data", () -> text(activity, R.id.versusPendingNotificationCount).equals("2"));
        // Four more seconds let later updates run, and the badge must still be visible afterwards.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.versusPendingNotificationCount).getVisibility());
    }

    @Test
    public void aRefreshShowsTheVersusBadgeAgainAndAPauseKeepsOneNetworkWatch() {
        GameServer.User invited = SERVER.addPlayer("sonradan", 0, 0);
        signIn(invited.id);
        // The controller is kept so the lifecycle can be driven by hand further down.
        ActivityController<InitialActivity> controller = Robolectric.buildActivity(InitialActivity.class).setup();
        InitialActivity activity = controller.get();
        waitUntil("home data", () -> text(activity, R.id.textViewUserTitle).equals(activity.getString(R.string.txt_profile)));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        // With no invitations yet, the badge starts hidden.
        assertEquals(View.GONE, activity.findViewById(R.id.versusPendingNotificationCount).getVisibility());
        // covered by a translucent screen, paused but not stopped: still one connectivity watch
        int watches = shadowOf(activity.getSystemService(ConnectivityManager.class)).getNetworkCallbacks().size();
        // A pause followed by a resume, with no stop in between, must leave the number of
        // registered network callbacks unchanged.
        controller.pause().resume();
        assertEquals(watches, shadowOf(activity.getSystemService(ConnectivityManager.class)).getNetworkCallbacks().size());

        // The challenge is made after the first load, so only a refresh can show it.
        APIManager.instance.getDorvaliaEndpoint().challengeUser("u3", SERVER.user("u3").accessToken, "versus", invited.id, "android").blockingFirst();
        // Unlike the pause above, a full stop and restart is expected to reload the home data,
        // which brings in the new invitation.
        controller.pause().stop().restart().resume();
        waitUntil("refresh", () -> text(activity, R.id.versusPendingNotificationCount).equals("1"));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.versusPendingNotificationCount).getVisibility());
    }

    @Test
    public void maintenanceAnswerShowsTheMaintenanceText() {
        signOut();
        // A 503 on /home is the maintenance answer: the maintenance text shows and the daily quiz
        // section is hidden.
        SERVER.failNext("/home", 503);
        InitialActivity activity = home();
        waitUntil("maintenance", () -> activity.findViewById(R.id.textViewDorvaliaMaintenance).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, activity.findViewById(R.id.relativeLayoutDailyQuiz).getVisibility());
    }

    @Test
    public void otherFailuresShowTheErrorDialogOnce() {
        signIn("u3");
        // Both the home request and the user request fail, yet only one error dialog may appear.
        SERVER.failNext("/home", 500);
        SERVER.failNext("/u3", 500);
        home();
        waitUntil("error dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        // One more second gives a second dialog time to show if one were coming.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // getShownDialogs counts every dialog shown so far, so a count of one proves the two
        // failures were not each reported.
        assertEquals(1, ShadowAlertDialog.getShownDialogs().size());
    }

    @Test
    public void tryAgainAsksForTheHomeDataAgain() {
        signOut();
        SERVER.failNext("/home", 500);
        InitialActivity activity = home();
        waitUntil("error dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        // the retry fails too: the dialog comes back
        AlertDialog first = ShadowAlertDialog.getLatestAlertDialog();
        // Queued before the click, so the retry started by the positive button fails as well.
        SERVER.failNext("/home", 500);
        first.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Compared by identity: a new dialog instance means the retry ran and failed.
        waitUntil("error dialog again", () -> ShadowAlertDialog.getLatestAlertDialog() != first);
        // This second retry finds no queued failure, so the home data loads.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitUntil("home data", () -> text(activity, R.id.textViewTitleDailyQuiz).startsWith("Günün Quizi"));
    }
}
