/*
 * Checks the signed-in user's own profile against values set on the stubbed server, along with the
 * avatar and how-to-play links. The own-profile test sets level, XP, coins and weekly points on
 * the server and signs in through the home screen. It then opens the profile from the user tile
 * and reads the level row, the rank row and a statistics row from its list. Profile rows are read
 * by adapter position: 0 is level, 1 is ranks, then come a title and four statistics.
 */
package app.dorvalia;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import app.dorvalia.activities.InitialActivity;
import app.dorvalia.activities.PhotoActivity;
import app.dorvalia.activities.ProfileActivity;
import app.dorvalia.managers.UserManager;
import java.io.ByteArrayOutputStream;
import java.io.ObjectOutputStream;
import org.junit.Test;
import org.robolectric.Robolectric;
import stubs.server.GameServer;

public class ProfileTest extends AppTest {

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    /** The signed-in user's home screen, loaded from the server. */
    private static InitialActivity home(String userId) {
        signIn(userId);
        InitialActivity home = Robolectric.buildActivity(InitialActivity.class).setup().get();
        waitUntil("user data", () -> text(home, R.id.textViewUserTitle).equals(home.getString(R.string.txt_profile)));
        return home;
    }

    @Test
    public void ownProfileShowsTheServersLevelGoldRanksAndStatsAndOpensTheAvatar() throws Exception {
        // a new week with two players: first in arcade, second in time trial
        SERVER.closeWeek();
        GameServer.User me = SERVER.addPlayer("profil", 1500, 700);
        SERVER.addPlayer("rakip", 1000, 2000);
        // Set directly on the server record. These are the values the profile must show.
        me.level = 3;
        me.xp = 45;
        SERVER.setCoins(me.id, 12345);
        InitialActivity home = home(me.id);
        home.findViewById(R.id.linearLayoutDorvaliaUser).performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();
        ProfileActivity profile;
        RecyclerView rows;
        synchronized (SERVER) {    // holding the server's lock delays its answer until the screen is laid out, as on a device
            profile = Robolectric.buildActivity(ProfileActivity.class, intent).setup().get();
            rows = profile.findViewById(R.id.recyclerViewUserProfile);
            // A nonzero height means the list is laid out. The lock, and with it the server's
            // answer, is released only after that.
            waitUntil("layout", () -> rows.getHeight() > 0);
        }
        // More than one child means rows beyond the level row have arrived.
        waitUntil("profile rows", () -> rows.getChildCount() > 1);

        assertEquals("profil", text(profile, R.id.textViewTitleProfile));
        View levelRow = rows.getChildAt(0), rankRow = rows.getChildAt(1);
        assertEquals("3", text(levelRow, R.id.textViewProfileXPLevel));
        assertEquals("%15", text(levelRow, R.id.textViewProfileXP));      // 45 of 300 XP
        assertEquals("12.345", text(levelRow, R.id.textViewUserCoins));
        // The ranks follow the two added players: 1500 beats 1000 in arcade, while 700 loses to
        // 2000 in time trial.
        assertEquals("1", text(rankRow, R.id.textViewUserRankValueArcade));
        assertEquals("2", text(rankRow, R.id.textViewUserRankValueTimeTrial));
        // Points use the Turkish grouping, so 1500 becomes 1.500, while 700 needs no separator.
        assertEquals("1.500", text(rankRow, R.id.textViewUserArcadePoint));
        assertEquals("700", text(rankRow, R.id.textViewUserTimeTrialPoint));
        // the points serialize whole, as in an intent extra
        new ObjectOutputStream(new ByteArrayOutputStream()).writeObject(UserManager.instance.dorvaliaUser.getPoints());
        assertEquals(7, rows.getAdapter().getItemCount());    // the rows above, a title and the server's four statistics
        // Position 3 is the first statistics row, after the level row, the rank row and the title.
        rows.scrollToPosition(3);
        waitUntil("statistics", () -> rows.findViewHolderForAdapterPosition(3) != null);
        assertEquals("Oynanan oyun", text(rows.findViewHolderForAdapterPosition(3).itemView, R.id.textViewUserBestTitle));

        profile.findViewById(R.id.imageViewUserAvatar).performClick();
        Intent photo = shadowOf(profile).getNextStartedActivity();
        // The photo extra is the avatar URL the server serves for this user.
        assertEquals(SERVER.baseUrl() + "avatars/" + me.id + ".png", photo.getStringExtra("photo"));
        ImageView poster = Robolectric.buildActivity(PhotoActivity.class, photo).setup().get().findViewById(R.id.imageViewPoster);
        waitUntil("full-size avatar", () -> poster.getDrawable() != null);
    }

    @Test
    public void howToPlayOpensTheServersPageInABrowser() {
        InitialActivity home = home("u1");
        // The how-to-play tile hands a view intent for the server's page to whatever handles it,
        // instead of opening one of the app's screens.
        home.findViewById(R.id.linearLayoutHowToPlay).performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(SERVER.baseUrl() + "how-to-play", intent.getDataString());
    }
}
