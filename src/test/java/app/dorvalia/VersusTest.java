/*
 * Plays versus mode for several users on one Robolectric device. signIn switches the current user
 * between steps, so players take turns in the same process against the game server. Helpers find
 * list rows once they are laid out, follow the next activity the application started, and play a
 * whole game answering all right or all wrong. The correct options come from the server's
 * questions.json, loaded once into CORRECT. Tests check lobby rows, invitations, end screens,
 * head-to-head results and how screens recover when the server fails a request.
 */
package app.dorvalia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import app.dorvalia.activities.InitialActivity;
import app.dorvalia.activities.SearchActivity;
import app.dorvalia.activities.Versus.VersusEndActivity;
import app.dorvalia.activities.Versus.VersusFindOpponentActivity;
import app.dorvalia.activities.Versus.VersusGameActivity;
import app.dorvalia.activities.Versus.VersusShowResultsActivity;
import app.dorvalia.activities.Versus.VersusStartGameActivity;
import app.dorvalia.managers.DorvaliaSessionManager;
import app.dorvalia.managers.UserManager;
import app.dorvalia.models.DorvaliaQuestion;
import app.dorvalia.models.Opponent;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import stubs.server.GameServer;

/** J10-J13: the versus lobby, search and challenge, a versus game and the head-to-head results. */
public class VersusTest extends AppTest {

    /**
     * Option views in index order, so an index from CORRECT picks its button directly.
     */
    private static final int[] OPTIONS = {R.id.firstOption, R.id.secondOption, R.id.thirdOption, R.id.fourthOption};
    /** The server's question bank: question id -> index of the correct option. */
    private static final Map<String, Integer> CORRECT = new HashMap<>();

    static {
        // The file is loaded through GameServer's class, so its name resolves next to that class.
        // A missing file or a parse error becomes ExceptionInInitializerError, which makes every
        // test in this class error.
        try (Reader in = new InputStreamReader(GameServer.class.getResourceAsStream("questions.json"), StandardCharsets.UTF_8)) {
            // Each entry needs an id and a correct field; an entry without them throws here.
            for (JsonElement q : new JsonParser().parse(in).getAsJsonArray()) {
                CORRECT.put(q.getAsJsonObject().get("id").getAsString(), q.getAsJsonObject().get("correct").getAsInt());
            }
        } catch (Exception e) {
            throw new ExceptionInInitializerError(e);
        }
    }

    /**
     * Searches inside one view's tree, so it works for list rows and dialogs as well as whole
     * screens.
     */
    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /**
     * Searches the activity's whole decor view.
     */
    private static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    private static String string(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    /** The row shown at position, once it is laid out. */
    private static View row(RecyclerView list, int position) {
        // findViewHolderForAdapterPosition returns null until that position is bound and laid out,
        // so the wait also covers adapter updates that arrive later.
        waitUntil("row " + position, () -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The activity of that class the app started next, created. */
    private static <T extends Activity> T follow(Class<T> cls) {
        // A one-element array lets the lambda pass out the intent it took.
        Intent[] next = new Intent[1];
        waitUntil(cls.getSimpleName(), () -> {
            // Reads from the application's shadow, because the screen that starts the activity is
            // not always one the test holds. Each check removes an intent from the queue, so
            // intents of other classes started earlier are dropped while waiting.
            next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            return next[0] != null && next[0].getComponent().getClassName().equals(cls.getName());
        });
        return Robolectric.buildActivity(cls, next[0]).setup().get();
    }

    /**
     * A new lobby for whichever user is signed in at that moment.
     */
    private static VersusFindOpponentActivity lobby() {
        return Robolectric.buildActivity(VersusFindOpponentActivity.class).setup().get();
    }

    /** Answers every question of the game (right or, with an option the server marks impossible, wrong). */
    private static VersusEndActivity play(VersusGameActivity game, boolean right) {
        // The question count is read from the session manager when play begins.
        int total = DorvaliaSessionManager.instance.getVersusTotalQuestion();
        for (int n = 1; n <= total; n++) {
            int number = n;
            // The question must carry the expected number and its first option must be enabled
            // before an option is tapped.
            waitUntil("question " + n, () -> game.getQuestionNumber() == number && game.findViewById(R.id.firstOption).isEnabled());
            DorvaliaQuestion question = game.getQuestion();
            assertEquals(n, question.getIndex());
            int option = CORRECT.get(question.getId());
            // A wrong answer takes the first option not marked possibly correct: if options 0 and
            // 1 are marked and 2 is not, the loop stops at 2. At least one option must be
            // unmarked.
            if (!right) {
                option = 0;
                while (question.getOptions().get(option).getPossiblyCorrect()) {
                    option++;
                }
            }
            game.findViewById(OPTIONS[option]).performClick();
            // Each answer must be counted before the next question; after the third answer the
            // right and wrong counts add up to 3.
            waitUntil("answer " + n, () -> Integer.parseInt(text(game, R.id.versusCorrectCount))
                    + Integer.parseInt(text(game, R.id.versusWrongCount)) == number);
        }
        // All right gives total correct answers, all wrong gives 0.
        assertEquals(String.valueOf(right ? total : 0), text(game, R.id.versusCorrectCount));
        return follow(VersusEndActivity.class);
    }

    @Test
    public void randomOpponentsPlayTheSameGameAndTheResultsListIt() {
        signIn("u1");
        VersusFindOpponentActivity lobbyA = lobby();
        lobbyA.findViewById(R.id.buttonFindOpponent).performClick();
        // With nobody waiting, the search shows a dialog, the button shows the searching text and
        // the server marks u1 as waiting.
        waitUntil("no opponent yet", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog waiting = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(string(R.string.txt_title_no_opponent_found), text(waiting.getWindow().getDecorView(), R.id.textViewSecond));
        assertEquals(string(R.string.txt_title_searching_opponent), text(lobbyA, R.id.buttonFindOpponent));
        assertTrue(SERVER.user("u1").waitingForOpponent);

        // B finds A waiting: the game starts at once, B plays it (all wrong) and waits for A
        signIn("u2");
        lobby().findViewById(R.id.buttonFindOpponent).performClick();
        // B is matched to u1 at once, so the intro screen starts and names u1 as player 2.
        VersusStartGameActivity startB = follow(VersusStartGameActivity.class);
        assertEquals(SERVER.user("u1").username, text(startB, R.id.textViewPlayer2UserName));
        VersusEndActivity endB = play(follow(VersusGameActivity.class), false);
        // B finishes first, so B's end screen waits for A and offers to see the results.
        waitUntil("B waits", () -> text(endB, R.id.textViewTitleGameStatus).equals(string(R.string.txt_title_waiting_opponent)));
        assertEquals(string(R.string.txt_title_see_results), text(endB, R.id.buttonStatus));

        // A finds the game in the lobby, plays it (all right) and wins
        signIn("u1");
        VersusFindOpponentActivity lobbyA2 = lobby();
        RecyclerView games = lobbyA2.findViewById(R.id.recyclerViewGameStatus);
        // A's lobby lists the game against u2 at row 0 with a start button.
        assertEquals(SERVER.user("u2").username, text(row(games, 0), R.id.textViewOpponentName));
        assertEquals(string(R.string.txt_title_start_game), text(row(games, 0), R.id.buttonGameStatus));
        row(games, 0).findViewById(R.id.buttonGameStatus).performClick();
        follow(VersusStartGameActivity.class);
        // Coins are read before A plays, so the +100 win reward can be checked on the server.
        int coins = SERVER.user("u1").coins;
        VersusEndActivity endA = play(follow(VersusGameActivity.class), true);
        waitUntil("A wins", () -> text(endA, R.id.textViewTitleGameStatus).equals(string(R.string.txt_title_win)));
        waitUntil("gold", () -> text(endA, R.id.textViewTitleGold).endsWith("(+100)"));
        assertEquals(coins + 100, SERVER.user("u1").coins);

        // the opponent's name opens the head-to-head results: one game, won by A
        VersusFindOpponentActivity lobbyA3 = lobby();
        RecyclerView series = lobbyA3.findViewById(R.id.recyclerViewGameStatus);
        // The lobby row writes the series as "1 : 0", with spaces, while the results screen writes
        // "1:0".
        assertEquals("1 : 0", text(row(series, 0), R.id.textViewGameScore));
        row(series, 0).findViewById(R.id.relativeLayoutUserInfo).performClick();
        VersusShowResultsActivity results = follow(VersusShowResultsActivity.class);
        RecyclerView history = results.findViewById(R.id.recyclerViewVersusEndGame);
        waitUntil("history", () -> history.getAdapter().getItemCount() == 7);   // players, game 1, five stat rows
        assertEquals("1:0", text(row(history, 0), R.id.textViewGameScore));
        assertEquals(string(R.string.txt_title_you_win), text(row(history, 1), R.id.textViewGameStatus));
        assertEquals(string(R.string.txt_title_rechallenge), text(results, R.id.buttonGameStatus));
    }

    /** Opens the search as this user, pastes the name and challenges the one player found. */
    private static SearchActivity challenge(String userId, String name) {
        signIn(userId);
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        ((EditText) search.findViewById(R.id.editTextSearch)).setText(name);
        RecyclerView list = search.findViewById(R.id.searchRecyclerView);
        assertEquals(name, text(row(list, 0), R.id.textViewUserName));
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals(string(R.string.txt_title_challenge), text(row(list, 0), R.id.buttonStatus));
        row(list, 0).findViewById(R.id.buttonStatus).performClick();
        waitUntil("invitation sent", () -> text(row(list, 0), R.id.buttonStatus).equals(string(R.string.txt_title_waiting_approval)));
        return search;
    }

    /**
     * Two users challenge u5, who denies the first and accepts the second; that row becomes a game
     * to start, and a refresh then shows the server keeps neither invitation.
     */
    @Test
    public void challengesFromSearchReachTheInvitationsWhereTheyAreDeniedOrAccepted() {
        String target = SERVER.user("u5").username;
        SearchActivity search = challenge("u3", target);
        // clearing the text searches nothing
        ((EditText) search.findViewById(R.id.editTextSearch)).setText("");
        // Waits one second of real time, not looper time, so a search started by the empty text
        // has had time to change the list.
        long second = System.currentTimeMillis() + 1000;
        waitUntil("a second", () -> System.currentTimeMillis() > second);
        assertEquals(1, ((RecyclerView) search.findViewById(R.id.searchRecyclerView)).getAdapter().getItemCount());
        challenge("u4", target);

        signIn("u5");
        VersusFindOpponentActivity lobby = lobby();
        lobby.findViewById(R.id.relativeLayoutInvitations).performClick();
        RecyclerView list = lobby.findViewById(R.id.recyclerViewGameStatus);
        waitUntil("two invitations", () -> list.getAdapter().getItemCount() == 3);     // sub-tab titles + 2
        assertEquals(SERVER.user("u3").username, text(row(list, 1), R.id.textViewOpponentName));
        // After the deny, the denied row is removed and u4's invitation moves up to position 1.
        row(list, 1).findViewById(R.id.buttonDenyInvitation).performClick();
        assertEquals(SERVER.user("u4").username, text(row(list, 1), R.id.textViewOpponentName));
        row(list, 1).findViewById(R.id.buttonApproveInvitation).performClick();
        // The accepted row is rebound with a game-status button, so the wait checks that the
        // holder and the button exist before reading the text.
        waitUntil("accepted: a game to start", () -> list.findViewHolderForAdapterPosition(1) != null
                && list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.buttonGameStatus) != null
                && text(row(list, 1), R.id.buttonGameStatus).equals(string(R.string.txt_title_start_game)));

        // the opponent's name opens the head-to-head results, whose button starts that game against them
        row(list, 1).findViewById(R.id.relativeLayoutUserInfo).performClick();
        VersusShowResultsActivity results = follow(VersusShowResultsActivity.class);
        RecyclerView history = results.findViewById(R.id.recyclerViewVersusEndGame);
        // The results button only shows the start text once its data has arrived; player 2's level
        // matching u4 shows the opponent row is filled.
        waitUntil("the game to start", () -> text(results, R.id.buttonGameStatus).equals(string(R.string.txt_title_start_game)));
        waitUntil("the opponent", () -> text(row(history, 0), R.id.textViewPlayer2Xp).equals(String.valueOf(SERVER.user("u4").level)));
        // The stats button starts the intro screen for the game against u4.
        results.findViewById(R.id.linearLayoutStatsButton).performClick();
        assertEquals(SERVER.user("u4").username, text(follow(VersusStartGameActivity.class), R.id.textViewPlayer2UserName));

        // pull to refresh: the server keeps neither invitation
        lobby.onRefresh();
        // The empty placeholder and its message show that no invitation is left after the refresh.
        waitUntil("no invitations", () -> lobby.findViewById(R.id.relativeLayoutEmptyGames).getVisibility() == View.VISIBLE);
        assertEquals(string(R.string.txt_no_incoming_invitation), text(lobby, R.id.textViewTitleInitialMessage));
    }

    /**
     * Switching from the invitations tabs back to games must bring back the games placeholder.
     * After the guest accepts, a pull shows the game, and failed find and refresh requests must
     * give back the button and stop the spinner.
     */
    @Test
    public void theLobbyShowsItsGamesAgainAfterTheInvitationsAndAFailedRequestGivesBackWhatItChanged() {
        // New players with no games, so every placeholder state is known in advance.
        GameServer.User host = SERVER.addPlayer("lobbyhost", 0, 0), guest = SERVER.addPlayer("lobbyguest", 0, 0);
        // challenge signs in the host, so the lobby built next belongs to the host.
        challenge(host.id, guest.username);
        VersusFindOpponentActivity lobby = lobby();
        RecyclerView list = lobby.findViewById(R.id.recyclerViewGameStatus);
        // from the incoming invitations back to the games: the placeholder of no games
        lobby.findViewById(R.id.relativeLayoutInvitations).performClick();
        // Incoming invitations are empty for the host, who only sent one.
        waitUntil("no incoming invitations", () -> text(lobby, R.id.textViewTitleInitialMessage).equals(string(R.string.txt_no_incoming_invitation)));
        lobby.findViewById(R.id.relativeLayoutGames).performClick();
        waitUntil("no games", () -> lobby.findViewById(R.id.relativeLayoutEmptyGames).getVisibility() == View.VISIBLE
                && text(lobby, R.id.textViewTitleInitialMessage).equals(string(R.string.txt_title_initial_versus_mode_message)));

        // from the outgoing invitations back to the games, the guest accepts: a pull shows the game
        lobby.findViewById(R.id.relativeLayoutInvitations).performClick();
        // Row 0 of the invitations tab holds the sub-tab titles; tapping the outgoing one lists
        // the single invitation sent, so the list has two items.
        row(list, 0).findViewById(R.id.textViewOutgoingInvitations).performClick();
        waitUntil("the invitation sent", () -> list.getAdapter().getItemCount() == 2);
        lobby.findViewById(R.id.relativeLayoutGames).performClick();
        waitUntil("no games", () -> lobby.findViewById(R.id.relativeLayoutEmptyGames).getVisibility() == View.VISIBLE);
        signIn(guest.id);
        VersusFindOpponentActivity guestLobby = lobby();
        guestLobby.findViewById(R.id.relativeLayoutInvitations).performClick();
        RecyclerView invitations = guestLobby.findViewById(R.id.recyclerViewGameStatus);
        // The guest's incoming invitation sits at position 1, after the title row.
        row(invitations, 1).findViewById(R.id.buttonApproveInvitation).performClick();
        waitUntil("accepted", () -> invitations.findViewHolderForAdapterPosition(1) != null
                && invitations.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.buttonGameStatus) != null);
        // Back as the host, the lobby built earlier is refreshed in place rather than built again.
        signIn(host.id);
        lobby.onRefresh();
        waitUntil("the game", () -> list.getAdapter().getItemCount() == 1);
        assertEquals(guest.username, text(row(list, 0), R.id.textViewOpponentName));

        // a failed search gives the button back, a failed pull stops the spinner
        SERVER.failNext("/newGame", 500);
        lobby.findViewById(R.id.buttonFindOpponent).performClick();
        // After the failed search the button returns to its find-opponent text and is clickable
        // again.
        waitUntil("the search failed", () -> text(lobby, R.id.buttonFindOpponent).equals(string(R.string.txt_title_find_opponent)));
        assertTrue(lobby.findViewById(R.id.buttonFindOpponent).isClickable());
        SwipeRefreshLayout swipe = lobby.findViewById(R.id.swipeRefreshGames);
        // The spinner is turned on by the test, so the check below can see the failed refresh turn
        // it off.
        swipe.setRefreshing(true);
        SERVER.failNext("/games/all", 500);
        lobby.onRefresh();
        waitUntil("the pull failed", () -> !swipe.isRefreshing());
    }

    /**
     * Both screens open straight from an intent between two players with no games, so the end
     * screen's button and the results button must start nothing.
     */
    @Test
    public void theEndAndResultsButtonsWaitForTheirData() {
        GameServer.User me = SERVER.addPlayer("waiter", 0, 0), other = SERVER.addPlayer("stranger", 0, 0);
        signIn(me.id);
        // tapped before the game's result has arrived, the status button does nothing
        VersusEndActivity end = Robolectric.buildActivity(VersusEndActivity.class, new Intent().putExtra("opponentId", other.id)).setup().get();
        end.findViewById(R.id.buttonStatus).performClick();
        assertNull(shadowOf(end).getNextStartedActivity());
        // with no games between the two the results show the opponent, and the button does nothing
        VersusShowResultsActivity results = Robolectric.buildActivity(VersusShowResultsActivity.class,
                new Intent().putExtra("opponentId", other.id)).setup().get();
        RecyclerView history = results.findViewById(R.id.recyclerViewVersusEndGame);
        // With no games the history holds only the players row.
        waitUntil("the opponent", () -> history.getAdapter().getItemCount() == 1);
        results.findViewById(R.id.linearLayoutStatsButton).performClick();
        assertNull(shadowOf(results).getNextStartedActivity());
    }

    /**
     * Recreating the intro screen before its delay passes must still open one game and lower the
     * pending count from 1 to 0 only once.
     */
    @Test
    public void aRecreatedIntroOpensItsGameOnceAndCountsItOnce() {
        UserManager.instance.setPendingVersusGameCount(1);
        ActivityController<VersusStartGameActivity> intro = Robolectric.buildActivity(VersusStartGameActivity.class,
                new Intent().putExtra("opponentInfo", new Opponent())).setup();
        intro.recreate();
        // Four seconds let the intro's delayed start run for the first instance and the recreated
        // one.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        int games = 0;
        // Empties the application's queue of started intents and counts only game screens.
        for (Intent next; (next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            games += next.getComponent().getClassName().equals(VersusGameActivity.class.getName()) ? 1 : 0;
        }
        assertEquals(1, games);
        assertEquals(0, UserManager.instance.getPendingVersusGameCount());
    }

    /**
     * An anonymous user tapping versus gets the login-needed dialog, and no screen starts.
     */
    @Test
    public void anAnonymousUserIsRefusedVersusOnTheHomeScreen() {
        signOut();
        // The anonymous flag is set after signOut, so the home screen sees an anonymous user.
        UserManager.instance.dorvaliaUser.setAnonymous(true);
        InitialActivity home = Robolectric.buildActivity(InitialActivity.class).setup().get();
        home.findViewById(R.id.versusConstraintLayout).performClick();
        assertEquals(string(R.string.txt_title_versus_need_login), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        assertNull(shadowOf(home).getNextStartedActivity());
    }
}
