/*
 * Drives the Time Trial path from a signed-out home screen with Robolectric. tapTimeTrialSignedOut
 * clicks the tile, keeps the intent that starts GameModeActivity and stores the new anonymous
 * player's server record in the player field. Each test then builds the chooser from that intent,
 * so player is set before any of its coins are compared. Whether a game was paid for or refused is
 * judged by the server stub's coin count, the latest alert dialog's message and whether another
 * activity was started.
 */
package app.dorvalia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;
import app.dorvalia.activities.GameModeActivity;
import app.dorvalia.activities.InitialActivity;
import app.dorvalia.activities.TimeTrial.TimeTrialGameActivity;
import app.dorvalia.managers.DorvaliaSessionManager;
import app.dorvalia.managers.GameMode;
import app.dorvalia.managers.UserManager;
import java.text.NumberFormat;
import java.util.Locale;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import stubs.server.GameServer;

/** J3: a signed-out player taps Time Trial, gets an anonymous account and the game-mode chooser. */
public class GameModeTest extends AppTest {

    /**
     * Set by tapTimeTrialSignedOut from the id UserManager holds after the tap. The tests read its
     * coins as the server changes them.
     */
    private GameServer.User player;

    /** From a signed-out home screen, Time Trial opens the chooser for a new anonymous player. */
    private Intent tapTimeTrialSignedOut() {
        signOut();
        InitialActivity home = Robolectric.buildActivity(InitialActivity.class).setup().get();
        home.findViewById(R.id.timeTrialConstraintLayout).performClick();
        Intent[] started = new Intent[1];
        // The one-element array lets the lambda hand the intent out. getNextStartedActivity
        // removes the intent it returns, so that intent is kept here rather than fetched again.
        waitUntil("game-mode chooser", () -> (started[0] = shadowOf(home).getNextStartedActivity()) != null);
        assertEquals(GameModeActivity.class.getName(), started[0].getComponent().getClassName());
        player = SERVER.user(UserManager.instance.dorvaliaUser.getId());
        assertTrue(player.anonymous);
        return started[0];
    }

    /**
     * Reads the message of the most recent alert dialog Robolectric recorded.
     */
    private static String message() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    @Test
    public void theChooserShowsCoinsRefusesVersusAndTimeTrialCosts100Coins() {
        GameModeActivity chooser = Robolectric.buildActivity(GameModeActivity.class, tapTimeTrialSignedOut()).setup().get();
        // The count is formatted with the Turkish locale, as the chooser shows it, so 12345 must
        // read 12.345.
        assertEquals(NumberFormat.getInstance(new Locale("tr")).format(player.coins),
                ((TextView) chooser.findViewById(R.id.textViewUserCoin)).getText().toString());
        assertEquals(View.GONE, chooser.findViewById(R.id.textViewXPLevel).getVisibility());

        chooser.findViewById(R.id.versusConstraintLayout).performClick();
        assertEquals(chooser.getString(R.string.txt_title_versus_need_login), message());
        // For an anonymous player the versus tile only shows the login-needed dialog and starts
        // nothing.
        assertNull(shadowOf(chooser).getNextStartedActivity());

        // A snapshot is taken before the tap because the server's debit is only awaited after the
        // game has started.
        int coins = player.coins;
        chooser.findViewById(R.id.timeTrialConstraintLayout).performClick();
        // peek leaves the intent in place for the getNextStartedActivity class check that follows.
        waitUntil("the time trial", () -> shadowOf(chooser).peekNextStartedActivity() != null);
        assertEquals(TimeTrialGameActivity.class.getName(), shadowOf(chooser).getNextStartedActivity().getComponent().getClassName());
        assertEquals(GameMode.TIME_TRIAL, DorvaliaSessionManager.instance.getGameMode());
        assertTrue(DorvaliaSessionManager.instance.getGameId() > 0);
        // The 100-coin charge is checked on the server stub's record.
        waitUntil("the coins spent on the server", () -> player.coins == coins - 100);
    }

    @Test
    public void timeTrialWithTooFewCoinsIsRefused() {
        Intent chooserIntent = tapTimeTrialSignedOut();
        // the player has spent all but 50 coins
        SERVER.setCoins(player.id, 50);
        // Both the server and the app's cached user are set to 50, so the two agree before the
        // chooser is built.
        UserManager.instance.dorvaliaUser.setCoins(50);
        GameModeActivity chooser = Robolectric.buildActivity(GameModeActivity.class, chooserIntent).setup().get();

        chooser.findViewById(R.id.timeTrialConstraintLayout).performClick();
        // Idling the main looper runs any posted work, so the refusal dialog exists before its
        // message is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(chooser.getString(R.string.txt_title_no_coin_time_trial), message());
        assertNull(shadowOf(chooser).getNextStartedActivity());
        // Nothing was charged: the server still holds the 50 set above.
        assertEquals(50, player.coins);
    }
}
