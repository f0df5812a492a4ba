/*
 * Plays Time Trial games on Robolectric, tapping options whose correctness comes from the game
 * server, then goes on to the end screen. follow takes the next activity a screen started and
 * builds it. waitForQuestion waits for a question number and lets its options appear, and answer
 * taps the right option or a wrong one by index. The clock moves through the main looper's
 * idleFor, so idling 90 seconds ends a round at once, and the end screen's delays pass the same
 * way.
 */
package app.dorvalia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;
import app.dorvalia.activities.EndGameActivity;
import app.dorvalia.activities.InitialActivity;
import app.dorvalia.activities.TimeTrial.TimeTrialGameActivity;
import app.dorvalia.managers.DorvaliaSessionManager;
import app.dorvalia.managers.UserManager;
import java.time.Duration;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import stubs.server.GameServer;

/** J7 Time Trial and its end screen (J8). */
public class TimeTrialTest extends AppTest {

    /**
     * Option views in index order, 0 to 3, matching the index the server reports as correct.
     */
    private static final int[] OPTIONS = {R.id.firstOption, R.id.secondOption, R.id.thirdOption, R.id.fourthOption};

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Moves the main looper's clock forward by the given milliseconds and runs everything that
     * falls due.
     */
    private static void idle(int millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static <T extends Activity> T follow(Activity from, Class<T> cls) {
        // The wait uses peek so the intent stays queued; getNextStartedActivity then takes it, and
        // the class check fails if something else was started first.
        waitUntil(cls.getSimpleName(), () -> shadowOf(from).peekNextStartedActivity() != null);
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** Question number has arrived and its options are on screen, ready to tap. */
    private static void waitForQuestion(TimeTrialGameActivity game, int number) {
        waitUntil("question " + number, () -> game.getQuestionNumber() == number);
        // The wait only sees the number change; two more seconds let the question and its options
        // appear before a tap.
        idle(2000);
        assertEquals(game.getQuestion().getQuestion(), text(game, R.id.textViewQuestion));
    }

    /** Taps the right option, or a wrong one. */
    private static void answer(TimeTrialGameActivity game, boolean right) {
        int correct = SERVER.correctOption(game.getQuestion().getId());
        // A wrong answer takes the next option around the four: if option 3 (the fourth) is
        // correct, (3 + 1) % 4 picks option 0.
        game.findViewById(OPTIONS[right ? correct : (correct + 1) % 4]).performClick();
    }

    @Test
    public void anonymousPlayerAnswersUntilTheClockRunsOutAndSeesTheServersPointsThenPlaysAgain() {
        signOut();
        InitialActivity home = Robolectric.buildActivity(InitialActivity.class).setup().get();
        // the first tap makes an anonymous account, the second starts the game
        home.findViewById(R.id.timeTrialConstraintLayout).performClick();
        // The first tap only creates the anonymous account; the intent it starts is taken off the
        // queue here, so follow below finds the game screen that the second tap starts.
        waitUntil("anonymous account", () -> shadowOf(home).getNextStartedActivity() != null);
        GameServer.User player = SERVER.user(UserManager.instance.dorvaliaUser.getId());
        home.findViewById(R.id.timeTrialConstraintLayout).performClick();
        TimeTrialGameActivity game = follow(home, TimeTrialGameActivity.class);
        waitForQuestion(game, 1);

        // the first answer fails once and is sent again from the dialog
        SERVER.failNext("/logAnswer", 500);
        // The failed answer brings up an error dialog, and its positive button sends the answer
        // again; question 2 only comes after that.
        answer(game, true);
        waitUntil("error dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitForQuestion(game, 2);
        answer(game, false);
        waitForQuestion(game, 3);
        // One right and one wrong so far, so the resent answer was counted once.
        assertEquals("1", text(game, R.id.textViewTimeTrialCorrectCount));
        assertEquals("1", text(game, R.id.textViewTimeTrialWrongCount));

        // Ninety seconds of clock run the time out, and the game finishes by itself.
        idle(90_000);
        assertTrue(game.isFinishing());
        EndGameActivity end = follow(game, EndGameActivity.class);
        // The points and the best score come from the server, and the player's weekly and all-time
        // entries at index 1 must hold the same 100.
        waitUntil("summary", () -> text(end, R.id.textViewPointValue).equals("100")
                && text(end, R.id.textViewBestScoreValue).equals("100"));
        assertEquals(100, player.weekly[1]);
        assertEquals(100, player.allTime[1]);

        // Lets the end screen's delays pass before its button is tapped.
        idle(5000);
        end.findViewById(R.id.buttonStartNewGame).performClick();
        TimeTrialGameActivity again = follow(end, TimeTrialGameActivity.class);
        waitForQuestion(again, 1);
        assertEquals("0", text(again, R.id.textViewTimeTrialCorrectCount));
        // The new game starts again from zero points in the session manager.
        assertEquals(0, DorvaliaSessionManager.instance.getPoints());
    }

    /**
     * Points left in the session by an earlier game must not reach this end screen. Continue
     * closes the dialog and keeps the game going, End finishes it, and the end screen then shows 0
     * points.
     */
    @Test
    public void exitDialogContinueKeepsPlayingAndEndOpensTheEndScreen() {
        // points of an earlier game that ended without the end screen
        DorvaliaSessionManager.instance.setPoints(250);
        DorvaliaSessionManager.instance.setCurrentPoints(250);
        signIn("u1");
        InitialActivity home = Robolectric.buildActivity(InitialActivity.class).setup().get();
        home.findViewById(R.id.timeTrialConstraintLayout).performClick();
        TimeTrialGameActivity game = follow(home, TimeTrialGameActivity.class);
        waitForQuestion(game, 1);

        game.findViewById(R.id.imageViewExitGame).performClick();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        ask.findViewById(R.id.relativeLayoutContinueGame).performClick();
        assertFalse(ask.isShowing());
        answer(game, false);
        waitForQuestion(game, 2);
        assertEquals("1", text(game, R.id.textViewTimeTrialWrongCount));
        assertFalse(game.isFinishing());

        game.findViewById(R.id.imageViewExitGame).performClick();
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.relativeLayoutEndGame).performClick();
        assertTrue(game.isFinishing());
        EndGameActivity end = follow(game, EndGameActivity.class);
        // The gold title gains its "(+" amount once the summary is filled in; the extra idle lets
        // the point value settle before it is read.
        waitUntil("summary", () -> text(end, R.id.textViewTitleGold).contains("(+"));
        idle(2000);
        assertEquals("0", text(end, R.id.textViewPointValue));
    }
}
