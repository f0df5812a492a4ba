/*
 * Drives FCMMessagingService with data messages and checks the system notification each push type
 * posts, along with the screen its tap opens, either directly or through the home screen, which
 * forwards it. It also covers the in-app banner a versus push shows while a screen of the app is
 * in use, and the re-registration of the device token with the game server. Flags in the
 * DorvaliaSessionManager singleton decide between the banner and a fresh-task launch. For that
 * reason each test resets them first and sets user activity explicitly where it matters. push
 * builds the message, posts it, checks the fields every notification shares and returns the intent
 * its tap opens.
 */
package app.dorvalia.utils.fcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;
import android.view.ViewGroup;
import android.widget.TextView;
import app.dorvalia.AppTest;
import app.dorvalia.R;
import app.dorvalia.activities.Announcements.AnnouncementsActivity;
import app.dorvalia.activities.InitialActivity;
import app.dorvalia.activities.PrizesActivity;
import app.dorvalia.activities.Versus.VersusFindOpponentActivity;
import app.dorvalia.activities.Versus.VersusShowResultsActivity;
import app.dorvalia.activities.WinnersActivity;
import app.dorvalia.managers.DorvaliaSessionManager;
import app.dorvalia.models.Prize;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.RemoteMessage;
import java.time.Duration;
import java.util.Map;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

public class PushTest extends AppTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final DorvaliaSessionManager session = DorvaliaSessionManager.instance;
    private FCMMessagingService service;

    @Before
    public void messagingServiceRuns() {
        service = Robolectric.buildService(FCMMessagingService.class).create().get();
        // The singleton session outlives each test, so leftover in-game, result-page or
        // in-app-notification flags would change how a push is shown.
        session.setUserInGamePage(false);
        session.setUserInResultPage(false);
        session.setInAppNotification(false);
    }

    /** FCM delivers a data message; returns the intent its system notification opens when tapped. */
    private Intent push(String... keysAndValues) {
        NotificationManager notifications = context.getSystemService(NotificationManager.class);
        // Cleared first so the single notification asserted below is the one this push posted.
        notifications.cancelAll();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1)); // pushes arrive at different times
        Bundle data = new Bundle();
        // Arguments alternate key then value; an odd count throws on the last key's missing value.
        for (int i = 0; i < keysAndValues.length; i += 2) {
            data.putString(keysAndValues[i], keysAndValues[i + 1]);
        }
        service.onMessageReceived(new RemoteMessage(data));
        // Every push must post exactly one notification, on channel app.dorvalia, with the message
        // as its text and a tap intent marked isNotification.
        assertEquals(1, shadowOf(notifications).size());
        Notification notification = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals("app.dorvalia", notification.getChannelId());
        assertEquals(data.getString("message"), notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertTrue(tap.getBooleanExtra("isNotification", false));
        return tap;
    }

    private static void assertOpens(Class<?> screen, Intent intent) {
        // The intents name their target through a component, so the check compares class names.
        assertEquals(screen.getName(), intent.getComponent().getClassName());
    }

    /** The home screen opened by a notification's tap passes it on; returns the screen it starts. */
    private static Intent fromHome(Intent tap) {
        assertOpens(InitialActivity.class, tap);
        // Built with the tap intent so the home screen sees the notification's extras; the result
        // is the next screen it started, or null if it started none.
        InitialActivity home = Robolectric.buildActivity(InitialActivity.class, tap).setup().get();
        return shadowOf(home).getNextStartedActivity();
    }

    @Test
    public void eachPushTypePostsANotificationThatOpensItsScreen() throws Exception {
        signOut();
        // Starts signed out with the user marked inactive; the versus checks further down depend
        // on that flag.
        session.setUserActive(false);

        // home and mainPage both open the home screen directly and differ only in the
        // notificationType extra.
        Intent tap = push("type", "home", "message", "Yeni quiz başladı");
        assertOpens(InitialActivity.class, tap);
        assertEquals("home", tap.getStringExtra("notificationType"));
        tap = push("type", "mainPage", "message", "Seni bekliyoruz");
        assertOpens(InitialActivity.class, tap);
        assertEquals("mainPage", tap.getStringExtra("notificationType"));

        String users = "[{\"id\":\"u1\",\"username\":\"ayse\",\"avatar\":\"https://x/1.png\",\"points\":900},"
                + "{\"id\":\"u2\",\"username\":\"ali\",\"avatar\":\"https://x/2.png\",\"points\":800},"
                + "{\"id\":\"u3\",\"username\":\"can\",\"avatar\":\"https://x/3.png\",\"points\":700}]";
        Intent screen = fromHome(push("type", "dorvalia-winners-lastweek", "message", "Geçen haftanın kazananları", "users", users));
        assertOpens(WinnersActivity.class, screen);
        assertTrue(screen.getBooleanExtra("isNotification", false));
        // Compares against the users text as JSONArray serializes it, the form the winners screen
        // receives.
        assertEquals(new JSONArray(users).toString(), screen.getStringExtra("jsonArray"));

        tap = push("type", "prize", "message", "Yeni ödül",
                "prize", "{\"id\":7,\"heading\":\"Haftanın ödülü\",\"details\":\"1000 altın\",\"golds\":[1000,500,250]}");
        screen = fromHome(tap);
        assertOpens(PrizesActivity.class, screen);
        // The prize JSON reaches the prize screen as a Prize object; golds index 2 holds the third
        // amount, 250.
        Prize prize = (Prize) screen.getSerializableExtra("prize");
        assertEquals(7, prize.getId());
        assertEquals("Haftanın ödülü", prize.getHeading());
        assertEquals(250, (int) prize.getGolds().get(2));
        // a home screen opened from the prize push loads its data once the user comes back from the prize
        InitialActivity home = Robolectric.buildActivity(InitialActivity.class, tap).setup().pause().stop().restart().start().resume().get();
        // The daily quiz title filling in is what shows the home data arrived after the return.
        waitUntil("home data after the prize", () -> ((TextView) home.findViewById(R.id.textViewTitleDailyQuiz)).getText().toString().startsWith("Günün Quizi"));

        screen = fromHome(push("type", "announcement", "message", "Yeni duyuru", "announcement", "{\"id\":\"a2\",\"title\":\"Bakım\"}"));
        assertOpens(AnnouncementsActivity.class, screen);
        assertTrue(screen.getBooleanExtra("isNotification", false));
        // Only the announcement's id, a2, is passed on, not its whole JSON.
        assertEquals("a2", screen.getStringExtra("announcement"));

        // versus pushes open their screen in a fresh task while the app is not in use (the home
        // screens opened above marked it in use)
        session.setUserActive(false);
        int freshTask = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK;
        tap = push("type", "allGames", "message", "Sıra sende");
        assertOpens(VersusFindOpponentActivity.class, tap);
        // Masking leaves any other flags out of the comparison while requiring both fresh-task
        // flags.
        assertEquals(freshTask, tap.getFlags() & freshTask);
        tap = push("type", "incomingChallangeRequests", "message", "ali seni düelloya çağırdı");
        assertOpens(VersusFindOpponentActivity.class, tap);
        // The extra is the string "true", not a boolean.
        assertEquals("true", tap.getStringExtra("isIncomingChallangeRequest"));
        tap = push("type", "gameStats", "message", "ali oyunu bitirdi", "opponentId", "u2");
        assertOpens(VersusShowResultsActivity.class, tap);
        assertEquals("u2", tap.getStringExtra("opponentId"));
        assertEquals(freshTask, tap.getFlags() & freshTask);
        assertTrue(ShadowDialog.getShownDialogs().isEmpty()); // no banner while not in use

        NotificationManager notifications = context.getSystemService(NotificationManager.class);
        notifications.cancelAll();
        // A message with no data posts no notification at all.
        service.onMessageReceived(new RemoteMessage(new Bundle()));
        assertEquals(0, shadowOf(notifications).size());
    }

    @Test
    public void whileTheAppIsInUseAVersusPushShowsABannerWhoseTapOpensItsScreen() {
        signOut();
        ActivityController<InitialActivity> controller = Robolectric.buildActivity(InitialActivity.class).setup();
        InitialActivity home = controller.get();
        // Setting up a home screen marks the user active, which routes versus pushes to an in-app
        // banner instead.
        assertTrue(session.isUserActive());
        // covered for a moment by a translucent screen (a permission prompt, an account picker): paused, not stopped
        controller.pause().resume();

        // Each row holds a push type, the screen class its banner opens, and an optional extra
        // name with its expected value on the opened intent (null where none).
        String[][] pushes = {
                {"allGames", VersusFindOpponentActivity.class.getName(), null, null},
                {"incomingChallangeRequests", VersusFindOpponentActivity.class.getName(), "isIncomingChallangeRequest", "true"},
                {"gameStats", VersusShowResultsActivity.class.getName(), "opponentId", "u2"}};
        for (String[] p : pushes) {
            // Reset each round because tapping a banner sets it, as asserted below.
            session.setInAppNotification(false);
            // opponentId rides along on every push, though only the gameStats screen is checked
            // for it.
            Intent tap = push("type", p[0], "message", "push " + p[0], "opponentId", "u2");
            // While the app is in use the tap intent does not clear the task.
            assertEquals(0, tap.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK);
            // Picks the banner attached to this home screen that is still showing; earlier rounds'
            // banners are hidden by then, so the match is this round's.
            Dialog banner = ShadowDialog.getShownDialogs().stream()
                    .filter(d -> ((ContextWrapper) d.getContext()).getBaseContext() == home && d.isShowing()).findFirst()
                    .orElseThrow(() -> new AssertionError("no banner for " + p[0]));
            assertEquals("push " + p[0], ((TextView) banner.findViewById(R.id.textViewNotificationMessage)).getText().toString());

            ((ViewGroup) banner.findViewById(android.R.id.content)).getChildAt(0).performClick();
            Intent opened = shadowOf(home).getNextStartedActivity();
            assertEquals(p[1], opened.getComponent().getClassName());
            if (p[2] != null) {
                assertEquals(p[3], opened.getStringExtra(p[2]));
            }
            assertTrue(session.isInAppNotification());
            // Four seconds of main-looper time let the banner hide by itself.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
            assertFalse(banner.isShowing());
        }

        // a banner that arrives just before the screen closes goes with it
        push("type", "allGames", "message", "son push");
        Dialog last = ShadowDialog.getLatestDialog();
        assertTrue(last.isShowing());
        // Destroying the screen dismisses its banner at once, before the four seconds pass.
        controller.pause().stop().destroy();
        assertFalse(last.isShowing());
        // Runs the banner's pending delayed work with the screen already gone; an exception there
        // would fail the test.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
    }

    private static String registeredToken(String androidId) {
        Map<String, String> device = SERVER.devices().get(androidId);
        // Null while the server holds no record for this device, so waitUntil keeps polling
        // instead of failing.
        return device == null ? null : device.get("token");
    }

    @Test
    public void aNewTokenReRegistersTheDevice() throws Exception {
        signIn("u1");
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);

        // A token passed to onNewToken is sent to the server together with the signed-in user's
        // id.
        service.onNewToken("token-from-messaging");
        waitUntil("device record", () -> "token-from-messaging".equals(registeredToken(androidId)));
        assertEquals("u1", SERVER.devices().get(androidId).get("userId"));

        FirebaseInstanceId instanceId = FirebaseInstanceId.getInstance();
        // the token a sync with Google Play services (absent here) leaves in firebase-iid's store
        context.getSharedPreferences("com.google.android.gms.appid", Context.MODE_PRIVATE).edit()
                .putString("|T|100000000000|*", new JSONObject().put("token", "token-from-iid")
                        .put("appVersion", "23").put("timestamp", System.currentTimeMillis()).toString())
                .commit();
        // Confirms the stored entry is the one firebase-iid reads back as the current token.
        assertEquals("token-from-iid", instanceId.getToken());

        // The instance-id refresh event makes the service read that token and register it,
        // replacing the earlier one under the same android id.
        Robolectric.buildService(FCMIDService.class, new Intent("com.google.firebase.INSTANCE_ID_EVENT"))
                .create().startCommand(0, 1);
        waitUntil("device record", () -> "token-from-iid".equals(registeredToken(androidId)));
        assertEquals("u1", SERVER.devices().get(androidId).get("userId"));
    }
}
