/*
 * Drives the Arcade game end to end through Robolectric activities against the one shared game
 * server. A test sets a player's coins on the server, signs that player in, opens the home screen,
 * taps the Arcade tile and builds the game from the intent that tap started. Each later screen is
 * built the same way, from the next intent its shadow records. Results go back with receiveResult,
 * because activities built one by one do not return results to each other. Right answers come from
 * asking the server which option is correct, and the counter hits it logged are read back and
 * filtered by this test's device id.
 */
package app.dorvalia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import app.dorvalia.activities.EndGameActivity;
import app.dorvalia.activities.GameModeActivity;
import app.dorvalia.activities.InitialActivity;
import app.dorvalia.activities.ReportErrorActivity;
import app.dorvalia.activities.WrongAnswerActivity;
import app.dorvalia.activities.Arcade.ArcadeGameActivity;
import app.dorvalia.adapters.QuestionStatusAdapter.QuestionStatus;
import app.dorvalia.managers.AudioManager;
import app.dorvalia.managers.DataManager;
import app.dorvalia.managers.DorvaliaSessionManager;
import app.dorvalia.managers.UserManager;
import app.dorvalia.models.DorvaliaQuestion;
import app.dorvalia.rewarded.RewardedVideoManager;
import java.time.Duration;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import stubs.server.GameServer;

/** J4 Arcade game, J5 wrong answer, J6 report, J8 end of game, J20 mute, J24 counters. */
public class ArcadeTest extends AppTest {

    /**
     * Button ids by option index 0-3, in the same order as a question's options list, so
     * option(game, i) and getOptions().get(i) refer to the same answer.
     */
    private static final int[] OPTIONS = {R.id.firstOption, R.id.secondOption, R.id.thirdOption, R.id.fourthOption};
    /**
     * Popular-answer progress bars, indexed in step with OPTIONS.
     */
    private static final int[] BARS = {R.id.firstButtonProgress, R.id.secondOptionButtonProgress,
            R.id.thirdOptionButtonProgress, R.id.fourthOptionButtonProgress};

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Advances only the main looper's clock, with no real sleep, so delayed posts and animations
     * run at once; server replies on other threads are not waited for here.
     */
    private static void idle(int millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** The user taps Arcade on the home screen; the game screen shows its first question. */
    private static ArcadeGameActivity startFromHome(String userId, int coins) {
        // The coin count is set before sign-in so that the user data the home screen fetches
        // already carries it.
        SERVER.setCoins(userId, coins);
        signIn(userId);
        InitialActivity home = Robolectric.buildActivity(InitialActivity.class).setup().get();
        // Waiting until the signed-in user's coins equal the server's value shows the home screen
        // has loaded fresh user data before the tile is tapped.
        waitUntil("user data", () -> UserManager.instance.dorvaliaUser.getCoins() == coins);
        home.findViewById(R.id.arcadeConstraintLayout).performClick();
        waitUntil("new game", () -> shadowOf(home).peekNextStartedActivity() != null);
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(ArcadeGameActivity.class.getName(), intent.getComponent().getClassName());
        // The game is built from the home screen's own intent, so any extras it carries reach the
        // game exactly as the app sent them.
        ArcadeGameActivity game = Robolectric.buildActivity(ArcadeGameActivity.class, intent).setup().get();
        waitForQuestion(game, 1);
        return game;
    }

    /** The question has arrived and its options and the countdown are on screen. */
    private static void waitForQuestion(ArcadeGameActivity game, int number) {
        // getQuestionNumber counts from 1 and only moves once the server's question has arrived;
        // the 2 s idle afterwards lets the options and countdown appear before any tap.
        waitUntil("question " + number, () -> game.getQuestionNumber() == number);
        idle(2000);
        assertEquals(game.getQuestion().getQuestion(), text(game, R.id.textViewQuestion));
    }

    /**
     * The server's index of the right option, 0-3, for the question now on screen.
     */
    private static int right(ArcadeGameActivity game) {
        return SERVER.correctOption(game.getQuestion().getId());
    }

    private static Button option(ArcadeGameActivity game, int index) {
        return game.findViewById(OPTIONS[index]);
    }

    /** Taps a wrong option and follows the game to the wrong-answer screen it opens. */
    private static Intent answerWrong(ArcadeGameActivity game) {
        // (right + 1) % 4 always differs from the right option: right 3 gives 0, right 1 gives 2.
        option(game, (right(game) + 1) % 4).performClick();
        waitUntil("wrong-answer screen", () -> shadowOf(game).peekNextStartedActivity() != null);
        Intent wrong = shadowOf(game).getNextStartedActivity();
        assertEquals(WrongAnswerActivity.class.getName(), wrong.getComponent().getClassName());
        return wrong;
    }

    /**
     * The device id is set fresh in each test's setup, so matching parameter o against it keeps
     * only this test's hits; m is the event name, and each hit becomes "r@info", for example
     * "u4@arcade".
     */
    private static List<String> counters(String event) {
        String device = Settings.Secure.getString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID);
        return SERVER.counterHits().stream()
                .filter(h -> device.equals(h.query.get("o")) && event.equals(h.query.get("m")))
                .map(h -> h.query.get("r") + "@" + h.query.get("info")).collect(Collectors.toList());
    }

    @Test
    public void theStripKeepsTheCurrentQuestionsNumberWhenItIsDrawnAgain() {
        // Zero coins are enough here because no joker or purchase is used.
        ArcadeGameActivity game = startFromHome("u1", 0);
        option(game, right(game)).performClick();
        waitForQuestion(game, 2);
        android.support.v7.widget.RecyclerView strip = game.findViewById(R.id.questionStatusRecyclerView);
        // The CURRENT entry marks the question on screen; its position in the list is the adapter
        // position of the strip item checked.
        int current = game.getQuestionsArrayList().indexOf(QuestionStatus.CURRENT);
        assertEquals("2", ((TextView) strip.findViewHolderForAdapterPosition(current).itemView.findViewById(R.id.questionStatusItem)).getText().toString());
        // Forcing a full rebind checks that a redrawn item keeps the question number instead of
        // falling back to another value.
        strip.getAdapter().notifyDataSetChanged();
        idle(100);
        assertEquals("2", ((TextView) strip.findViewHolderForAdapterPosition(current).itemView.findViewById(R.id.questionStatusItem)).getText().toString());
    }

    @Test
    public void rightAnswerJokersAndWrongAnswerLeadToTheWrongAnswerScreen() {
        // on a fresh install the tile makes an anonymous account and opens the game-mode chooser
        signOut();
        // Built after signOut, this home screen has no user, so the tile goes to the mode chooser
        // rather than to a game.
        InitialActivity fresh = Robolectric.buildActivity(InitialActivity.class).setup().get();
        fresh.findViewById(R.id.arcadeConstraintLayout).performClick();
        waitUntil("game-mode chooser", () -> shadowOf(fresh).peekNextStartedActivity() != null);
        assertEquals(GameModeActivity.class.getName(), shadowOf(fresh).getNextStartedActivity().getComponent().getClassName());

        // u4 starts with 1000 coins, so one 500-coin continuation later leaves 500.
        ArcadeGameActivity game = startFromHome("u4", 1000);
        DorvaliaQuestion q1 = game.getQuestion();
        assertEquals("+100", text(game, R.id.textViewQuestionPoint));
        assertEquals("0", text(game, R.id.textViewUserCurrentCoins));

        // 50:50 hides the two options the server does not mark possibly correct
        game.findViewById(R.id.buttonJokerHalf).performClick();
        for (int i = 0; i < 4; i++) {
            assertEquals(q1.getOptions().get(i).getPossiblyCorrect() ? View.VISIBLE : View.INVISIBLE,
                    option(game, i).getVisibility());
        }
        assertEquals(View.VISIBLE, option(game, right(game)).getVisibility());
        // popular answers: bars for the options still shown
        game.findViewById(R.id.buttonJokerPopularAnswers).performClick();
        for (int i = 0; i < 4; i++) {
            ProgressBar bar = game.findViewById(BARS[i]);
            assertEquals(option(game, i).getVisibility(), bar.getVisibility());
            // The ratio is scaled to a whole percent by truncation: a ratio of 0.347 gives a
            // progress of 34.
            assertEquals((int) (q1.getOptions().get(i).getSelectRatio() * 100), bar.getProgress());
        }

        // The remaining time is read just before the tap so that it matches what the answer earns.
        int rightOption = right(game), left = game.getRemainingDuration();
        option(game, rightOption).performClick();
        waitForQuestion(game, 2);
        // A right answer earns the question's 100 plus the remaining duration: with 12 left, the
        // points become 112.
        assertEquals(100 + left, DorvaliaSessionManager.instance.getPoints());
        assertEquals(String.valueOf(100 + left), text(game, R.id.textViewUserCurrentCoins));

        DorvaliaQuestion q2 = game.getQuestion();
        game.findViewById(R.id.buttonJokerPass).performClick();
        waitForQuestion(game, 3);

        DorvaliaQuestion q3 = game.getQuestion();
        // Worked out before answering, since answerWrong taps this same option.
        int wrongOption = (right(game) + 1) % 4;
        Intent wrongIntent = answerWrong(game);
        assertEquals(q3.getId(), wrongIntent.getStringExtra("questionId"));
        // the tapped option red, the one the server says is right green; the others untouched
        for (int i = 0; i < 4; i++) {
            // Only the tapped option and the right one change text colour to white; the other two
            // keep black.
            boolean marked = i == wrongOption || i == right(game);
            assertEquals(marked ? Color.WHITE : Color.BLACK, option(game, i).getCurrentTextColor());
        }
        List<QuestionStatus> strip = game.getQuestionsArrayList();
        int current = strip.indexOf(QuestionStatus.CURRENT);
        // The three entries just before CURRENT are questions 1 to 3: answered right, passed,
        // answered wrong.
        assertEquals(List.of(QuestionStatus.TRUE, QuestionStatus.PASS, QuestionStatus.WRONG), strip.subList(current - 3, current));

        // J24: the counters reached the counter endpoint, options numbered from 1
        waitUntil("counters", () -> counters("dorvaliaAnswer").size() == 2);
        assertEquals(List.of("u4@arcade"), counters("dorvaliaGameStart"));
        // Each answer hit reads id:t or f:option (1-4):question number, so a right tap on index 1
        // of question 1 is logged as id:t:2:1@arcade.
        assertEquals(List.of(q1.getId() + ":t:" + (rightOption + 1) + ":1@arcade", q3.getId() + ":f:" + (wrongOption + 1) + ":3@arcade"),
                counters("dorvaliaAnswer"));
        // each counter goes out on a thread of its own, so they may arrive in any order
        assertEquals(Set.of("1:" + q1.getId() + ":1@arcade", "2:" + q1.getId() + ":1@arcade", "3:" + q2.getId() + ":2@arcade"),
                new HashSet<>(counters("dorvaliaJoker")));

        // J5: two taps on the coins before the server (held here) answers buy the game on once
        WrongAnswerActivity wrong = Robolectric.buildActivity(WrongAnswerActivity.class, wrongIntent).setup().get();
        // Both taps happen inside the held block, before any reply can arrive; the single 500-coin
        // charge (1000 to 500) shows the second tap bought nothing more.
        synchronized (SERVER) {
            touch(wrong.findViewById(R.id.buttonBuyCoin));
            touch(wrong.findViewById(R.id.buttonBuyCoin));
        }
        waitUntil("continued", wrong::isFinishing);
        // The game learns that play goes on only when the test hands it the wrong screen's result
        // code.
        shadowOf(game).receiveResult(wrongIntent, shadowOf(wrong).getResultCode(), null);
        waitForQuestion(game, 4);
        // Checked both on the server and in the app's user, so the local copy follows the server's
        // balance.
        assertEquals(500, SERVER.user("u4").coins);
        assertEquals(500, UserManager.instance.dorvaliaUser.getCoins());
    }

    @Test
    public void wrongAnswerScreenReportsTheQuestionContinuesForCoinsOrWithAVideo() {
        ArcadeGameActivity game = startFromHome("u5", 700);
        String questionId = game.getQuestion().getId();
        Intent wrongIntent = answerWrong(game);
        WrongAnswerActivity wrong = Robolectric.buildActivity(WrongAnswerActivity.class, wrongIntent).setup().get();
        // The 700 coins set at the start are shown unchanged, and 700 is enough for the purchase
        // row rather than the no-coins row.
        assertEquals("700", text(wrong, R.id.textViewInfoGoldValue));
        assertEquals(View.VISIBLE, wrong.findViewById(R.id.relativeLayoutEndGameButtons).getVisibility());
        assertEquals(View.GONE, wrong.findViewById(R.id.relativeLayoutNoCoins).getVisibility());

        // J6: an empty report is not sent, a typed one is, and the link says so
        wrong.findViewById(R.id.textViewReportError).performClick();
        Intent reportIntent = shadowOf(wrong).getNextStartedActivity();
        ReportErrorActivity report = Robolectric.buildActivity(ReportErrorActivity.class, reportIntent).setup().get();
        // The count before sending marks where the new report lands, so reports.get(reports) is
        // the one sent here.
        int reports = SERVER.reports().size();
        report.findViewById(R.id.textViewSendReport).performClick();
        idle(1000);
        // The empty report left the server's list at its old size and kept the report screen open.
        assertEquals(reports, SERVER.reports().size());
        assertFalse(report.isFinishing());
        ((EditText) report.findViewById(R.id.editTextUserReport)).setText("İki cevap da doğru");
        report.findViewById(R.id.textViewSendReport).performClick();
        waitUntil("report sent", report::isFinishing);
        assertEquals(Map.of("userId", "u5", "questionId", questionId, "feedback", "İki cevap da doğru"),
                SERVER.reports().get(reports));
        assertEquals(reports + 1, SERVER.reports().size());
        // Passing the report screen's result back is what makes the link show the success text.
        shadowOf(wrong).receiveResult(reportIntent, shadowOf(report).getResultCode(), null);
        assertEquals(wrong.getString(R.string.report_question_success), text(wrong, R.id.textViewReportError));

        // J5: 500 coins buy the game on; the next question comes
        wrong.findViewById(R.id.buttonBuyCoin).performClick();
        waitUntil("continued", wrong::isFinishing);
        // 700 minus one 500-coin continuation leaves 200.
        assertEquals(200, SERVER.user("u5").coins);
        assertEquals(200, UserManager.instance.dorvaliaUser.getCoins());
        shadowOf(game).receiveResult(wrongIntent, shadowOf(wrong).getResultCode(), null);
        waitForQuestion(game, 2);
        // a right answer, then the clock runs out: the strip marks that question wrong
        option(game, right(game)).performClick();
        waitForQuestion(game, 3);
        // 17 s of main-looper time with no answer lets the countdown run out, which the strip then
        // records as wrong.
        idle(17_000);
        List<QuestionStatus> strip = game.getQuestionsArrayList();
        int current = strip.indexOf(QuestionStatus.CURRENT);
        assertEquals(List.of(QuestionStatus.WRONG, QuestionStatus.TRUE, QuestionStatus.WRONG), strip.subList(current - 3, current));

        // too few coins: only the video is offered, and watching it continues the game for free
        waitUntil("ad configuration", () -> RewardedVideoManager.getInstance().getRewardedVideo() != null);
        // Built after the ad configuration has arrived, with 200 coins, this screen offers only
        // the video.
        WrongAnswerActivity poor = Robolectric.buildActivity(WrongAnswerActivity.class, wrongIntent).setup().get();
        assertEquals(View.VISIBLE, poor.findViewById(R.id.relativeLayoutNoCoins).getVisibility());
        assertEquals(View.GONE, poor.findViewById(R.id.relativeLayoutEndGameButtons).getVisibility());
        // the weekly best (0 before this game) counts the right answer's points
        assertEquals(text(poor, R.id.textViewInfoPointValue), text(poor, R.id.textViewInfoBestScoreValue));
        // the exit dialog opened and left with "continue" keeps the ready video's reward
        waitUntil("ad ready", () -> RewardedVideoManager.getInstance().isRewardedReadyToShow);
        poor.findViewById(R.id.textViewEndGame).performClick();
        // Closing the dialog with continue must leave the video button working; the next click
        // shows it still does.
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.relativeLayoutContinueGame).performClick();
        poor.findViewById(R.id.buttonWatchRewarded2).performClick();
        waitUntil("video watched", poor::isFinishing);
        assertEquals(10, shadowOf(poor).getResultCode());
        // The coins stay at 200, so continuing through the video cost nothing.
        assertEquals(200, SERVER.user("u5").coins);
    }

    @Test
    public void endingShowsTheServersPointsAndANewGameStartsFromZeroStillMuted() {
        // the game's opening sound lasts a minute
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60_000, 0));
        // points of an earlier game that ended without the end screen
        DorvaliaSessionManager.instance.setPoints(250);
        // Leftover points of 250 let the test show, at 451 and 467, that neither the summary nor
        // the next game counts them.
        DorvaliaSessionManager.instance.setCurrentPoints(250);
        ArcadeGameActivity game = startFromHome("u3", 1000);
        // J20: mute on this game screen; the sound still playing falls silent
        MediaPlayer playing = AudioManager.instance.getMediaPlayer();
        game.findViewById(R.id.imageViewVolume).performClick();
        // The mute choice is stored under user.enabled.volume, which the next game screen reads at
        // 472.
        assertEquals(false, DataManager.Companion.getStoredData("user.enabled.volume", true));
        // The player that was already playing has its volume set to zero rather than being left as
        // it was.
        assertEquals(0f, shadowOf(playing).getLeftVolume(), 0f);

        int left = game.getRemainingDuration();
        option(game, right(game)).performClick();
        waitForQuestion(game, 2);
        Intent wrongIntent = answerWrong(game);
        WrongAnswerActivity wrong = Robolectric.buildActivity(WrongAnswerActivity.class, wrongIntent).setup().get();
        idle(500);
        wrong.findViewById(R.id.textViewEndGame).performClick();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        ask.findViewById(R.id.relativeLayoutEndGame).performClick();
        // Choosing end in the dialog finishes the wrong screen at once, before any result is
        // passed back.
        assertTrue(wrong.isFinishing());
        shadowOf(game).receiveResult(wrongIntent, shadowOf(wrong).getResultCode(), null);
        assertTrue(game.isFinishing());

        // The end screen is started by the wrong-answer screen, not by the game.
        Intent endIntent = shadowOf(wrong).getNextStartedActivity();
        EndGameActivity end = Robolectric.buildActivity(EndGameActivity.class, endIntent).setup().get();
        GameServer.User user = SERVER.user("u3");
        // Both the game's points and the server's weekly best must show before the summary counts
        // as loaded.
        waitUntil("summary", () -> text(end, R.id.textViewPointValue).equals(String.valueOf(100 + left))
                && text(end, R.id.textViewBestScoreValue).equals(String.valueOf(user.weekly[0])));
        // The weekly best includes this game's points, so it is at least 100 plus the remaining
        // time.
        assertTrue(user.weekly[0] >= 100 + left);
        idle(5000);
        assertEquals(String.valueOf(user.coins), text(end, R.id.textViewGoldValue));
        waitUntil("end counter", () -> !counters("dorvaliaGameEnd").isEmpty());
        List<String> ends = counters("dorvaliaGameEnd");
        assertEquals(1, ends.size());
        // One end hit of the form 2:digits:points@arcade; with 12 left the points part is 112.
        assertTrue(ends.get(0), ends.get(0).matches("2:\\d+:" + (100 + left) + "@arcade"));

        end.findViewById(R.id.buttonStartNewGame).performClick();
        waitUntil("new game", () -> shadowOf(end).peekNextStartedActivity() != null);
        // The new game is built from the intent the end screen started, as a player's tap would
        // open it.
        ArcadeGameActivity again = Robolectric.buildActivity(ArcadeGameActivity.class, shadowOf(end).getNextStartedActivity()).setup().get();
        waitForQuestion(again, 1);
        // the new game sends its start counter as the first did
        waitUntil("start counters", () -> counters("dorvaliaGameStart").size() == 2);
        // Zero rather than 250 or the last game's points shows that a new game starts its score
        // afresh.
        assertEquals(0, DorvaliaSessionManager.instance.getPoints());
        assertEquals("0", text(again, R.id.textViewUserCurrentCoins));

        // J20: the next game screen keeps the choice, and one tap turns the sound back on
        View volume = again.findViewById(R.id.imageViewVolume);
        // The stored mute choice is reflected in the icon of a screen built after it was made.
        assertEquals(R.drawable.ic_volume_muted, shadowOf(((ImageView) volume).getDrawable()).getCreatedFromResId());
        volume.performClick();
        assertEquals(true, DataManager.Companion.getStoredData("user.enabled.volume", true));
    }

    @Test
    public void jokersWaitForTheFirstQuestionAndStayUsedAfterAnOfflineAnswer() {
        // No coins are set here, so the player keeps whatever the server already holds for u2.
        signIn("u2");
        InitialActivity home = Robolectric.buildActivity(InitialActivity.class).setup().get();
        home.findViewById(R.id.arcadeConstraintLayout).performClick();
        waitUntil("new game", () -> shadowOf(home).peekNextStartedActivity() != null);
        ArcadeGameActivity game;
        // the server, held here, has not sent the first question yet: the jokers take no tap
        synchronized (SERVER) {
            // Built while the server is held, this game has no question yet; touch, unlike
            // performClick, lets the jokers refuse the taps.
            game = Robolectric.buildActivity(ArcadeGameActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
            touch(game.findViewById(R.id.buttonJokerPopularAnswers));
            touch(game.findViewById(R.id.buttonJokerPass));
        }
        waitForQuestion(game, 1);

        // offline, the 50:50 joker used and then an answer: only the unused jokers take taps again
        goOffline();
        // With no network the 50:50 joker is still taken, and the answer tap that follows must not
        // free it again.
        touch(game.findViewById(R.id.buttonJokerHalf));
        option(game, right(game)).performClick();
        // The used joker stays locked after the answer, while the unused pass joker takes taps
        // again.
        assertFalse(game.findViewById(R.id.buttonJokerHalf).isClickable());
        assertTrue(game.findViewById(R.id.buttonJokerPass).isClickable());
    }
}
