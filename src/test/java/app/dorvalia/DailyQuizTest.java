/*
 * Plays the daily quiz against the shared game server, from the home screen's quiz card through
 * the detail, game and end screens, and back home. Like the Arcade tests, each screen is built
 * from the intent the previous one started, and results are handed back by hand. Right answers
 * come from the server's question bank file or from asking the server directly. Some tests build
 * the quiz data themselves and hand it to a screen, or move the server's clock, and put the clock
 * back afterwards so that later tests sharing the server see the time they expect.
 */
package app.dorvalia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import app.dorvalia.activities.InitialActivity;
import app.dorvalia.activities.LoginActivity;
import app.dorvalia.activities.WrongAnswerActivity;
import app.dorvalia.activities.DailyQuiz.DailyQuizDetailActivity;
import app.dorvalia.activities.DailyQuiz.DailyQuizEndGameActivity;
import app.dorvalia.activities.DailyQuiz.DailyQuizGameActivity;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;
import stubs.server.GameServer;

public class DailyQuizTest extends AppTest {

    /**
     * Option button ids by index 0-3, matching the correct field of the question bank.
     */
    private static final int[] OPTIONS = {R.id.firstOption, R.id.secondOption, R.id.thirdOption, R.id.fourthOption};

    /** The right option (0-3) of each question of the stand-in server's bank. */
    private static Map<String, Integer> rightOptions() throws Exception {
        // Reads questions.json from the server's own resources, so the answers always match the
        // bank the server serves; the reader is closed even if parsing fails.
        Map<String, Integer> right = new HashMap<>();
        try (InputStreamReader in = new InputStreamReader(GameServer.class.getResourceAsStream("questions.json"), StandardCharsets.UTF_8)) {
            for (JsonObject q : new Gson().fromJson(in, JsonObject[].class)) {
                // Question id to its correct index, for example a correct value of 2 maps to the
                // third option button.
                right.put(q.get("id").getAsString(), q.get("correct").getAsInt());
            }
        }
        return right;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void idle(int millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** The home screen with the server's quiz card; a tap on it. */
    private static Intent tapQuizCard(InitialActivity home) {
        // The card counts as loaded once its title carries the server's quiz title prefix.
        waitUntil("quiz card", () -> text(home, R.id.textViewTitleDailyQuiz).startsWith("Günün Quizi"));
        home.findViewById(R.id.relativeLayoutDailyQuiz).performClick();
        // Read without waiting, so the tap must start its screen at once; the signed-out test
        // relies on the same call.
        return shadowOf(home).getNextStartedActivity();
    }

    /** Waits for question n and lets its options slide in. */
    private static void question(DailyQuizGameActivity game, int n) {
        waitUntil("question " + n, () -> game.getQuestionNumber() == n);
        idle(2000);
    }

    /**
     * The background resource id of the i-th child of the strip; getChildAt counts laid-out
     * children, so only items on screen can be checked.
     */
    private static int oval(DailyQuizGameActivity game, int i) {
        RecyclerView strip = game.findViewById(R.id.questionStatusRecyclerView);
        return shadowOf(strip.getChildAt(i).findViewById(R.id.questionStatusItem).getBackground()).getCreatedFromResId();
    }

    @Test
    public void playingTheQuizShowsTheServersCountsThenTheQuizAsCompleted() throws Exception {
        // Read before play so each question's right option is known without asking the server
        // mid-game.
        Map<String, Integer> right = rightOptions();
        signIn("u4");
        GameServer.User user = SERVER.user("u4");
        Intent toDetail = tapQuizCard(Robolectric.buildActivity(InitialActivity.class).setup().get());
        assertEquals(DailyQuizDetailActivity.class.getName(), toDetail.getComponent().getClassName());

        DailyQuizDetailActivity detail = Robolectric.buildActivity(DailyQuizDetailActivity.class, toDetail).setup().get();
        waitUntil("detail row", () -> ((RecyclerView) detail.findViewById(R.id.dailyQuizDetailRecyclerView)).getChildCount() == 1);
        // The quiz id is rebuilt from the digits in the detail title: a title ending in 7 gives
        // qz7, the form the server records in quizzesPlayed.
        String quizId = "qz" + text(detail, R.id.textViewTitleDailyQuiz).replaceAll("\\D", "");
        assertTrue(text(detail, R.id.textViewDailyQuizContent).startsWith("5 soruyu cevapla"));
        waitUntil("quiz image", () -> ((ImageView) detail.findViewById(R.id.imageViewDailyQuizDetail)).getDrawable() instanceof GlideDrawable);
        assertTrue(text(detail, R.id.textViewRemainingTime).matches("\\d\\d:\\d\\d"));
        // The ratio shown before playing is the player's current correct total over 15.
        assertEquals(user.quizCorrect + "/15", text(detail, R.id.textViewDailyQuizCorrectRatio));
        detail.findViewById(R.id.buttonStartDailyQuiz).performClick();
        waitUntil("game", () -> shadowOf(detail).peekNextStartedActivity() != null);

        DailyQuizGameActivity game = Robolectric.buildActivity(DailyQuizGameActivity.class,
                shadowOf(detail).getNextStartedActivity()).setup().get();
        // 1 right, 2 passed, 3 right with the 50:50 joker, 4 right, 5 wrong (the last one ends the game)
        for (int n = 1; n <= 5; n++) {
            // Question 2 is passed, so no answer is tapped for it.
            question(game, n);
            int correct = right.get(game.getQuestion().getId());
            if (n == 2) {
                game.findViewById(R.id.buttonJokerPass).performClick();
                continue;
            }
            if (n == 3) {
                game.findViewById(R.id.buttonJokerHalf).performClick();
                assertEquals(View.VISIBLE, game.findViewById(OPTIONS[correct]).getVisibility());
                // Exactly two of the four options hide after 50:50, and the right one is never
                // among them.
                int hidden = 0;
                for (int id : OPTIONS) {
                    hidden += game.findViewById(id).getVisibility() == View.INVISIBLE ? 1 : 0;
                }
                assertEquals(2, hidden);
            }
            // On question 5 the wrong option is (correct + 1) % 4; every other question gets the
            // right one.
            game.findViewById(OPTIONS[n == 5 ? (correct + 1) % 4 : correct]).performClick();
        }
        waitUntil("end screen", () -> shadowOf(game).peekNextStartedActivity() != null);
        idle(100);
        // One oval per question in play order: right, passed, right, right, wrong.
        int[] ovals = {R.drawable.ic_daily_quiz_oval_true, R.drawable.ic_daily_quiz_oval_pass, R.drawable.ic_daily_quiz_oval_true,
                R.drawable.ic_daily_quiz_oval_true, R.drawable.ic_daily_quiz_oval_wrong};
        for (int i = 0; i < 5; i++) {
            assertEquals("oval " + i, ovals[i], oval(game, i));
        }

        DailyQuizEndGameActivity end = Robolectric.buildActivity(DailyQuizEndGameActivity.class,
                shadowOf(game).getNextStartedActivity()).setup().get();
        // The finished quiz is recorded on the server before the end screen's counts are checked.
        waitUntil("finishGame", () -> user.quizzesPlayed.contains(quizId));
        // Three right answers (questions 1, 3 and 4) and one wrong (question 5); the passed
        // question counts as neither.
        waitUntil("counts", () -> text(end, R.id.textViewTrueCount).equals("3") && text(end, R.id.textViewWrongCount).equals("1"));
        assertEquals(3, user.quizCorrect);
        assertEquals(user.quizCorrect + "/15", text(end, R.id.textViewXP));
        assertEquals(1, user.quizCompleted);
        // With one completed quiz, the first popcorn icon is filled and the second is not.
        assertEquals(R.drawable.ic_popcorn_filled, shadowOf(((ImageView) end.findViewById(R.id.imageViewPopcorn1)).getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.ic_popcorn_unfilled_end_game, shadowOf(((ImageView) end.findViewById(R.id.imageViewPopcorn2)).getDrawable()).getCreatedFromResId());
        end.findViewById(R.id.textViewReturnBackToInitialScreen).performClick();
        assertTrue(end.isFinishing());

        // back home the quiz is completed, and its detail screen offers no start
        InitialActivity home = Robolectric.buildActivity(InitialActivity.class).setup().get();
        // A fresh home screen must read the quiz as completed from the server.
        waitUntil("completed card", () -> text(home, R.id.textViewDailyQuizRemainingTime).equals(home.getString(R.string.txt_completed_daily_quiz)));
        DailyQuizDetailActivity done = Robolectric.buildActivity(DailyQuizDetailActivity.class, tapQuizCard(home)).setup().get();
        assertEquals(done.getString(R.string.txt_completed_daily_quiz), text(done, R.id.buttonStartDailyQuiz));
        // The start button carries the completed text, is disabled, and the remaining time is
        // hidden.
        assertFalse(done.findViewById(R.id.buttonStartDailyQuiz).isEnabled());
        assertEquals(View.GONE, done.findViewById(R.id.textViewRemainingTime).getVisibility());

        // once today's quiz has closed, card and detail screen show the time to the next one, which cannot start yet
        SERVER.advanceClock(12 * 3600);
        try {
            InitialActivity later = Robolectric.buildActivity(InitialActivity.class).setup().get();
            String nextIn = later.getString(R.string.txt_remaining_time_for_next_quiz);
            waitUntil("next quiz", () -> text(later, R.id.textViewDailyQuizRemainingTime).startsWith(nextIn));
            DailyQuizDetailActivity next = Robolectric.buildActivity(DailyQuizDetailActivity.class, tapQuizCard(later)).setup().get();
            // The card now points at a different quiz from the one just played.
            assertNotEquals(quizId, "qz" + text(next, R.id.textViewTitleDailyQuiz).replaceAll("\\D", ""));
            assertTrue(text(next, R.id.buttonStartDailyQuiz).matches(nextIn + " \\d\\d:\\d\\d"));
            next.findViewById(R.id.buttonStartDailyQuiz).performClick();
            idle(1000);
            // A tap on the start button before the next quiz opens starts no screen.
            assertNull(shadowOf(next).getNextStartedActivity());
        } finally {
            SERVER.advanceClock(-12 * 3600);
        }
    }

    @Test
    public void endingTheQuizOnItsWrongAnswerScreenOpensTheQuizEndScreen() {
        // A different player from the first test, so this quiz starts unplayed.
        signIn("u2");
        DailyQuizDetailActivity detail = Robolectric.buildActivity(DailyQuizDetailActivity.class,
                tapQuizCard(Robolectric.buildActivity(InitialActivity.class).setup().get())).setup().get();
        waitUntil("detail row", () -> ((RecyclerView) detail.findViewById(R.id.dailyQuizDetailRecyclerView)).getChildCount() == 1);
        detail.findViewById(R.id.buttonStartDailyQuiz).performClick();
        waitUntil("game", () -> shadowOf(detail).peekNextStartedActivity() != null);
        DailyQuizGameActivity game = Robolectric.buildActivity(DailyQuizGameActivity.class,
                shadowOf(detail).getNextStartedActivity()).setup().get();
        question(game, 1);
        // (correct + 1) % 4 picks a wrong option, which opens the wrong-answer screen.
        game.findViewById(OPTIONS[(SERVER.correctOption(game.getQuestion().getId()) + 1) % 4]).performClick();
        waitUntil("wrong-answer screen", () -> shadowOf(game).peekNextStartedActivity() != null);
        Intent wrongIntent = shadowOf(game).getNextStartedActivity();
        WrongAnswerActivity wrong = Robolectric.buildActivity(WrongAnswerActivity.class, wrongIntent).setup().get();
        idle(500);
        wrong.findViewById(R.id.textViewEndGame).performClick();
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.relativeLayoutEndGame).performClick();
        // The game receives the wrong screen's result and must then choose the quiz's own end
        // screen.
        shadowOf(game).receiveResult(wrongIntent, shadowOf(wrong).getResultCode(), null);
        // the quiz screen closes and the quiz's own end screen opens, not the Arcade summary
        assertTrue(game.isFinishing());
        Intent toEnd = shadowOf(game).getNextStartedActivity();
        assertEquals(DailyQuizEndGameActivity.class.getName(), toEnd.getComponent().getClassName());
        DailyQuizEndGameActivity end = Robolectric.buildActivity(DailyQuizEndGameActivity.class, toEnd).setup().get();
        // The server records one played quiz for u2, and the end screen shows one wrong answer.
        waitUntil("finishGame", () -> SERVER.user("u2").quizzesPlayed.size() == 1 && text(end, R.id.textViewWrongCount).equals("1"));
    }

    @Test
    public void signedOutTapOnTheQuizCardOpensTheLoginScreen() {
        signOut();
        // With nobody signed in, the card tap goes to the login screen instead of the detail
        // screen.
        Intent next = tapQuizCard(Robolectric.buildActivity(InitialActivity.class).setup().get());
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void aQuizWithOnlyANextRoundFillsItsBarToTheThresholdAndDropsAnEarlierBanner() {
        // Built in the test and passed as the dailyQuiz extra, so the row shows exactly these
        // values rather than the server's.
        app.dorvalia.models.DailyQuiz qualified = new app.dorvalia.models.DailyQuiz();
        qualified.setActive(new app.dorvalia.models.Quiz());
        qualified.setCompleted(3);
        qualified.setCorrectAnswers(15);
        qualified.setPrizeCorrectAnswerThreshold(20);
        // This quiz has only a next round, no active one, and a threshold of 15 with 6 correct.
        app.dorvalia.models.DailyQuiz next = new app.dorvalia.models.DailyQuiz();
        next.setNext(new app.dorvalia.models.Quiz());
        next.setCorrectAnswers(6);
        next.setPrizeCorrectAnswerThreshold(15);
        signIn("u1");
        DailyQuizDetailActivity detail = Robolectric.buildActivity(DailyQuizDetailActivity.class,
                new Intent(org.robolectric.RuntimeEnvironment.getApplication(), DailyQuizDetailActivity.class).putExtra("dailyQuiz", qualified)).setup().get();
        RecyclerView list = detail.findViewById(R.id.dailyQuizDetailRecyclerView);
        waitUntil("detail row", () -> list.getChildCount() == 1);
        // The same view holder is bound again below, which checks that a reused row clears what
        // the earlier quiz showed.
        app.dorvalia.viewholders.DailyQuizDetailViewHolder holder = (app.dorvalia.viewholders.DailyQuizDetailViewHolder) list.findViewHolderForAdapterPosition(0);
        assertEquals(View.VISIBLE, holder.itemView.findViewById(R.id.relativeLayoutQualifiedForCampaign).getVisibility());

        // the same row reused for a quiz with only a next round
        holder.bind(next, detail);
        // After binding the next-round quiz, the banner from the earlier one is gone.
        assertEquals(View.GONE, holder.itemView.findViewById(R.id.relativeLayoutQualifiedForCampaign).getVisibility());
        // The bar's maximum is the prize threshold, 15, and the ratio reads correct over
        // threshold, "6/15".
        assertEquals(15, ((android.widget.ProgressBar) holder.itemView.findViewById(R.id.progressBarUserDailyQuiz)).getMax());
        assertEquals("6/15", text(detail, R.id.textViewDailyQuizCorrectRatio));
    }

    @Test
    public void jokersWaitForTheFirstQuestionAnAnswerFailedOfflineIsGivenAgainAndHomeFromTheExitClearsTheTask() {
        // A player added just for this test, so no quiz is recorded for it yet.
        signIn(SERVER.addPlayer("deniz", 0, 0).id);
        DailyQuizDetailActivity detail = Robolectric.buildActivity(DailyQuizDetailActivity.class,
                tapQuizCard(Robolectric.buildActivity(InitialActivity.class).setup().get())).setup().get();
        waitUntil("detail row", () -> ((RecyclerView) detail.findViewById(R.id.dailyQuizDetailRecyclerView)).getChildCount() == 1);
        detail.findViewById(R.id.buttonStartDailyQuiz).performClick();
        waitUntil("game", () -> shadowOf(detail).peekNextStartedActivity() != null);
        DailyQuizGameActivity game;
        // the server, held here, has not sent the first question yet: the jokers take no tap
        synchronized (SERVER) {
            // Built while the server is held, so no question can arrive before the joker taps.
            DailyQuizGameActivity starting = Robolectric.buildActivity(DailyQuizGameActivity.class,
                    shadowOf(detail).getNextStartedActivity()).setup().get();
            // Waiting for the private connection flag ensures the jokers are refused because no
            // question is there yet, not because the game thinks it is offline.
            waitUntil("online", () -> ReflectionHelpers.<Boolean>getField(starting, "isConnectedToNetwork"));
            touch(starting.findViewById(R.id.buttonJokerPass));
            touch(starting.findViewById(R.id.buttonJokerPopularAnswers));
            game = starting;
        }
        question(game, 1);

        // offline, an answer whose request fails can be given again
        goOffline();
        // The server is told to fail the next /logAnswer request, so the first tap's answer
        // request fails.
        SERVER.failNext("/logAnswer", 500);
        View right = game.findViewById(OPTIONS[SERVER.correctOption(game.getQuestion().getId())]);
        touch(right);
        // The right option accepting clicks again shows the failed answer was undone and can be
        // given again.
        waitUntil("the question open again", right::isClickable);
        touch(right);
        question(game, 2);

        // home from an end screen opened by the exit confirmation leaves no screen of the game behind
        Intent fromExit = new Intent(game, DailyQuizEndGameActivity.class).putExtra("caller", "askExitGameActivity");
        // Built directly with the exit-confirmation caller extra, as if opened from the game's
        // exit dialog.
        DailyQuizEndGameActivity end = Robolectric.buildActivity(DailyQuizEndGameActivity.class, fromExit).setup().get();
        end.findViewById(R.id.textViewReturnBackToInitialScreen).performClick();
        Intent home = shadowOf(end).getNextStartedActivity();
        assertEquals(InitialActivity.class.getName(), home.getComponent().getClassName());
        // Both NEW_TASK and CLEAR_TASK must be set; masking leaves out any other flags the intent
        // carries.
        int newClearTask = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK;
        assertEquals(newClearTask, home.getFlags() & newClearTask);
    }
}
