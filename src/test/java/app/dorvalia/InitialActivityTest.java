package app.dorvalia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import app.dorvalia.activities.InitialActivity;
import app.dorvalia.managers.APIManager;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import java.time.Duration;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import stubs.server.GameServer;

public class InitialActivityTest extends AppTest {

    private static String text(InitialActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static InitialActivity home() {
        return Robolectric.buildActivity(InitialActivity.class).setup().get();
    }

    @Test
    public void anonymousVisitorSeesTheServersQuizAndNoUserData() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof Application);
        signOut();
        InitialActivity activity = home();
        waitUntil("home data", () -> text(activity, R.id.textViewTitleDailyQuiz).startsWith("Günün Quizi"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));

        assertTrue(text(activity, R.id.textViewDailyQuizRemainingTime).matches("\\d\\d:\\d\\d .*"));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.relativeLayoutDailyQuiz).getVisibility());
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
        waitUntil("user data", () -> text(activity, R.id.textViewUserTitle).equals(activity.getString(R.string.txt_profile)));
        // loaded by Glide from the server, cut to a circle
        waitUntil("avatar", () -> avatar.getDrawable() instanceof GlideDrawable);

        assertEquals(String.valueOf(user.level), text(activity, R.id.textViewUserLevel));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.textViewUserLevel).getVisibility());
        assertTrue(text(activity, R.id.textViewAnnouncements).endsWith(activity.getString(R.string.txt_title_new_announcements)));
    }

    @Test
    public void invitationsAloneShowTheVersusBadge() {
        GameServer.User invited = SERVER.addPlayer("davetli", 0, 0);
        for (String from : new String[]{"u3", "u4"}) {
            APIManager.instance.getDorvaliaEndpoint().challengeUser(from, SERVER.user(from).accessToken, "versus", invited.id, "android").blockingFirst();
        }
        signIn(invited.id);
        InitialActivity activity = home();
        waitUntil("home data", () -> text(activity, R.id.versusPendingNotificationCount).equals("2"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.versusPendingNotificationCount).getVisibility());
    }

    @Test
    public void maintenanceAnswerShowsTheMaintenanceText() {
        signOut();
        SERVER.failNext("/home", 503);
        InitialActivity activity = home();
        waitUntil("maintenance", () -> activity.findViewById(R.id.textViewDorvaliaMaintenance).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, activity.findViewById(R.id.relativeLayoutDailyQuiz).getVisibility());
    }

    @Test
    public void otherFailuresShowTheErrorDialogOnce() {
        signIn("u3");
        SERVER.failNext("/home", 500);
        SERVER.failNext("/u3", 500);
        home();
        waitUntil("error dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(1, ShadowAlertDialog.getShownDialogs().size());
    }

    @Test
    public void tryAgainAsksForTheHomeDataAgain() {
        signOut();
        SERVER.failNext("/home", 500);
        InitialActivity activity = home();
        waitUntil("error dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitUntil("home data", () -> text(activity, R.id.textViewTitleDailyQuiz).startsWith("Günün Quizi"));
    }
}
