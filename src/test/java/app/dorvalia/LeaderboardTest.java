/*
 * Exercises the leaderboard, winners and prize screens against the stubbed server. The helpers
 * build each screen from the intent the previous one started, read row text and format points with
 * the Turkish locale, as the boards show them. assertRowsFollowTheServer is the shared check. It
 * looks up each visible row's user on the server by the shown name, then compares rank, weekly
 * points, text colour and descending order for one mode index: 0 for arcade and 1 for time trial,
 * as the tabs here use them. Holding the server's lock delays its answers where the order of
 * responses matters.
 */
package app.dorvalia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;
import app.dorvalia.activities.InitialActivity;
import app.dorvalia.activities.LeaderboardActivity;
import app.dorvalia.activities.PrizesActivity;
import app.dorvalia.activities.ProfileActivity;
import app.dorvalia.activities.WinnersActivity;
import app.dorvalia.models.Prize;
import java.text.NumberFormat;
import java.util.Locale;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import stubs.server.GameServer;

public class LeaderboardTest extends AppTest {

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /**
     * Reads through the activity's decor view, so one lookup serves both activities and row views.
     */
    private static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    /**
     * Formats the way the boards show points, so 1500 becomes 1.500.
     */
    private static String points(int points) {
        return NumberFormat.getInstance(new Locale("tr")).format(points);
    }

    /**
     * Reads the next started intent from the application-wide record, so it serves when the
     * starting activity was not kept.
     */
    private static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** The signed-in user's home screen, loaded from the server. */
    private static InitialActivity home(String userId) {
        signIn(userId);
        InitialActivity home = Robolectric.buildActivity(InitialActivity.class).setup().get();
        // The title switching to the profile label marks the user's data as loaded.
        waitUntil("user data", () -> text(home, R.id.textViewUserTitle).equals(home.getString(R.string.txt_profile)));
        return home;
    }

    /** Each shown row holds a server user with those weekly points, in the server's order (rank = position). */
    private static void assertRowsFollowTheServer(RecyclerView list, int mode) {
        // Starts above any possible score, so the first row always passes the non-increasing
        // check.
        int before = Integer.MAX_VALUE;
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // The row is matched to its server user by the shown name.
            GameServer.User user = SERVER.userByName(text(row, R.id.textViewLeaderBoardUserName));
            // The rank is the adapter position plus one, so the row at position 4 must read 5.
            assertEquals(String.valueOf(list.getChildAdapterPosition(row) + 1), text(row, R.id.textViewLeaderboardRank));
            assertEquals(points(user.weekly[mode]), text(row, R.id.textViewLeaderboardUserPoint));
            // others' rows have the row's own colour, also in a holder that showed the signed-in user's row
            assertEquals(list.getContext().getColor(R.color.leaderboard_text), ((TextView) row.findViewById(R.id.textViewLeaderBoardUserName)).getCurrentTextColor());
            // Points may tie but never rise further down the list.
            assertTrue(user.weekly[mode] <= before);
            before = user.weekly[mode];
        }
    }

    @Test
    public void weeklyBoardsFollowTheServerPageByPageAndRowsOpenProfiles() {
        // 25 players at the bottom of both boards; the last of them is signed in
        GameServer.User me = null;
        // Counting down makes oyuncu1, with 1 arcade point and 2 time-trial points, the last
        // player added and so the one signed in.
        for (int i = 25; i >= 1; i--) {
            me = SERVER.addPlayer("oyuncu" + i, i, 2 * i);
        }
        String myId = me.id;
        // Clicking the leaderboard tile on the signed-in home screen records the intent that
        // starts the board.
        home(myId).findViewById(R.id.linearLayoutLeaderboard).performClick();
        LeaderboardActivity board = Robolectric.buildActivity(LeaderboardActivity.class, nextStarted()).setup().get();
        RecyclerView list = board.findViewById(R.id.recyclerViewLeaderBoard);
        // A first page of exactly 20 rows, with at least one row laid out.
        waitUntil("first page", () -> list.getAdapter().getItemCount() == 20 && list.getChildCount() > 0);
        assertRowsFollowTheServer(list, 0);

        // scrolling to the end loads the next page, which holds the signed-in user last
        list.scrollToPosition(19);
        // Scrolling to row 19, the last row of page one, is what requests page two.
        waitUntil("second page", () -> list.getAdapter().getItemCount() > 20);
        // total counts every loaded row. The signed-in user, with the fewest points, is expected
        // at position total - 1.
        int total = list.getAdapter().getItemCount();
        list.scrollToPosition(total - 1);
        waitUntil("last row", () -> list.findViewHolderForAdapterPosition(total - 1) != null);
        View last = list.findViewHolderForAdapterPosition(total - 1).itemView;
        assertEquals("oyuncu1", text(last, R.id.textViewLeaderBoardUserName));
        // The signed-in user's own row uses the user colour instead of the row colour.
        assertEquals(board.getColor(R.color.leaderboard_user), ((TextView) last.findViewById(R.id.textViewLeaderBoardUserName)).getCurrentTextColor());
        // The pinned current-user panel shows a rank equal to the row count, which is last place,
        // and 1 arcade point.
        View mine = board.findViewById(R.id.relativeLayoutCurrentUser);
        assertEquals(String.valueOf(total), text(mine, R.id.textViewLeaderboardRank));
        assertEquals("1", text(mine, R.id.textViewLeaderboardUserPoint));

        // the tab starts its board over from the first page
        board.findViewById(R.id.textViewTimeTrialTitle).performClick();
        // The panel switches to the time-trial value, 2, at once, before the new page arrives.
        assertEquals("2", text(mine, R.id.textViewLeaderboardUserPoint));
        // After the reload the board is back to a single page of 20 rows.
        waitUntil("time trial board", () -> list.getAdapter().getItemCount() == 20);
        // The list was left scrolled to the end, so it is brought back to the top before the rows
        // are checked.
        list.scrollToPosition(0);
        waitUntil("top rows", () -> list.findViewHolderForAdapterPosition(0) != null);
        assertRowsFollowTheServer(list, 1);

        // The second visible row is clicked. The user id in the started intent must belong to the
        // name that row shows.
        View row = list.getChildAt(1);
        String name = text(row, R.id.textViewLeaderBoardUserName);
        row.performClick();
        Intent profile = shadowOf(board).getNextStartedActivity();
        GameServer.User user = SERVER.user(profile.getStringExtra("userId"));
        assertEquals(name, user.username);
        ProfileActivity activity = Robolectric.buildActivity(ProfileActivity.class, profile).setup().get();
        waitUntil("profile", () -> text(activity, R.id.textViewTitleProfile).equals(name));
        RecyclerView rows = activity.findViewById(R.id.recyclerViewUserProfile);
        waitUntil("profile rows", () -> rows.getChildCount() > 0);
        assertEquals(String.valueOf(user.level), text(rows.getChildAt(0), R.id.textViewProfileXPLevel));
        // gold is shown on one's own profile only
        assertEquals(View.GONE, rows.getChildAt(0).findViewById(R.id.textViewUserCoins).getVisibility());
    }

    @Test
    public void aBoardChosenBeforeTheOtherAnswersShowsOnlyItsOwnRows() {
        // Twenty players whose arcade points (3, 6, up to 60) and time-trial points (1, 2, up to
        // 20) both rise with i, so the order of each board is known.
        for (int i = 1; i <= 20; i++) {
            SERVER.addPlayer("tahta" + i, 3 * i, i);
        }
        signOut();
        LeaderboardActivity board;
        synchronized (SERVER) {    // the arcade board's answer is still on its way when time trial is chosen
            board = Robolectric.buildActivity(LeaderboardActivity.class).setup().get();
            board.findViewById(R.id.textViewTimeTrialTitle).performClick();
        }
        RecyclerView list = board.findViewById(R.id.recyclerViewLeaderBoard);
        // The time-trial rows can arrive only after the lock is released.
        waitUntil("time trial board", () -> list.getAdapter().getItemCount() >= 20 && list.getChildCount() > 0);
        // A one-second wall-clock wait gives the late arcade answer time to arrive.
        long late = System.currentTimeMillis() + 1000;
        waitUntil("the arcade answer too", () -> System.currentTimeMillis() > late);
        // Still exactly 20 rows, all in time-trial order, so the late arcade answer neither added
        // rows nor replaced them.
        assertEquals(20, list.getAdapter().getItemCount());
        assertRowsFollowTheServer(list, 1);
    }

    @Test
    public void winnersShowLastWeeksTopThreePerMode() {
        String[] names = {"birinci", "ikinci", "ucuncu"};
        for (int i = 0; i < 3; i++) {
            // Arcade points fall and time-trial points rise with i, so the two modes rank the same
            // three players in opposite order. For example, birinci has 3000000 and 1000000, and
            // ucuncu has 2999998 and 1000002.
            SERVER.addPlayer(names[i], 3_000_000 - i, 1_000_000 + i);
        }
        // The week is closed before the screen opens, so these three are last week's leaders.
        SERVER.closeWeek();
        signOut();
        LeaderboardActivity board = Robolectric.buildActivity(LeaderboardActivity.class).setup().get();
        board.findViewById(R.id.buttonSeeWinners).performClick();
        WinnersActivity winners = Robolectric.buildActivity(WinnersActivity.class, nextStarted()).setup().get();
        waitUntil("arcade winners", () -> text(winners, R.id.textViewFirstWinnerName).equals("birinci"));
        assertEquals("ikinci", text(winners, R.id.textViewSecondWinnerName));
        assertEquals("ucuncu", text(winners, R.id.textViewThirdWinnerName));
        // Winner points are shown as plain digits, without the grouping the boards use.
        assertEquals("3000000", text(winners, R.id.textViewFirstWinnerPoint));

        winners.findViewById(R.id.textViewTitleTimeTrial).performClick();
        waitUntil("time trial winners", () -> text(winners, R.id.textViewFirstWinnerName).equals("ucuncu"));
        assertEquals("ikinci", text(winners, R.id.textViewSecondWinnerName));
        assertEquals("birinci", text(winners, R.id.textViewThirdWinnerName));
        // 1000002 is ucuncu's time-trial score, the highest of the three.
        assertEquals("1000002", text(winners, R.id.textViewFirstWinnerPoint));
    }

    @Test
    public void pushesOpenTheWinnersTheyCarryAndThePrize() {
        signOut();
        // The winners follow the push's order: u3, u1 and u2 are shown first to third, whatever
        // their server scores.
        GameServer.User first = SERVER.user("u3"), second = SERVER.user("u1"), third = SERVER.user("u2");
        // Builds the JSON array by hand, one object per winner with id, username, avatar URL and
        // all-time arcade points. A comma goes before every object except the first.
        StringBuilder users = new StringBuilder("[");
        for (GameServer.User u : new GameServer.User[]{first, second, third}) {
            users.append(users.length() > 1 ? "," : "").append("{\"id\":\"").append(u.id).append("\",\"username\":\"")
                    .append(u.username).append("\",\"avatar\":\"").append(SERVER.baseUrl()).append("avatars/").append(u.id)
                    .append(".png\",\"points\":").append(u.allTime[0]).append('}');
        }
        // With isNotification and lastWeekWinnersNotification set, the home screen is expected to
        // forward the array to the winners screen.
        Intent push = new Intent(RuntimeEnvironment.getApplication(), InitialActivity.class)
                .putExtra("isNotification", true).putExtra("lastWeekWinnersNotification", true)
                .putExtra("jsonArray", users.append(']').toString());
        Robolectric.buildActivity(InitialActivity.class, push).setup();
        // The names are asserted right after setup with no waiting, so they come from the intent's
        // array.
        WinnersActivity winners = Robolectric.buildActivity(WinnersActivity.class, nextStarted()).setup().get();
        assertEquals(first.username, text(winners, R.id.textViewFirstWinnerName));
        assertEquals(second.username, text(winners, R.id.textViewSecondWinnerName));
        assertEquals(third.username, text(winners, R.id.textViewThirdWinnerName));
        assertEquals(String.valueOf(third.allTime[0]), text(winners, R.id.textViewThirdWinnerPoint));

        // The prize is built locally, so the prize screen must show exactly what the push carried.
        Prize prize = new Prize();
        prize.setHeading("Haftanın ödülü");
        prize.setDetails("İlk üçe 3000, 2000 ve 1000 altın");
        push = new Intent(RuntimeEnvironment.getApplication(), InitialActivity.class)
                .putExtra("isNotification", true).putExtra("prizeNotification", true).putExtra("prize", prize);
        Robolectric.buildActivity(InitialActivity.class, push).setup();
        Activity prizes = Robolectric.buildActivity(PrizesActivity.class, nextStarted()).setup().get();
        RecyclerView rows = prizes.findViewById(R.id.recyclerViewPrizes);
        // Exactly one row: the prize the push carried.
        waitUntil("prize row", () -> rows.getChildCount() == 1);
        assertEquals(prize.getHeading(), text(rows, R.id.textViewHeading));
        assertEquals(prize.getDetails(), text(rows, R.id.textViewDetails));
    }
}
