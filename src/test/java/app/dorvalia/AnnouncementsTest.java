package app.dorvalia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import app.dorvalia.activities.Announcements.AnnouncementDetailActivity;
import app.dorvalia.activities.Announcements.AnnouncementsActivity;
import app.dorvalia.activities.InitialActivity;
import app.dorvalia.adapters.AnnouncementsAdapter;
import app.dorvalia.models.Announcement;
import app.dorvalia.viewholders.AnnouncementItemViewHolder;
import at.blogc.android.views.ExpandableTextView;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.StringJoiner;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** J17: the home screen's count, the announcement list and the announcement pages. */
public class AnnouncementsTest extends AppTest {

    /**
     * The id must belong to a TextView, or the cast fails the test with a ClassCastException.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * setup() takes the activity through create, start and resume, so its views exist on return.
     */
    private static <T extends Activity> T open(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** The screen this activity started, checked to be the expected one. */
    private static Intent started(Activity activity, Class<?> screen) {
        // This also removes the intent from the shadow's queue; with nothing started it returns
        // null and the next line fails with a NullPointerException.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /**
     * Advances the main looper's clock by the given time and runs the tasks due in it; posted
     * delays such as expand animations finish only this way.
     */
    private static void idle(int millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** A row's visible texts joined by "|", "*" standing for a shown unread mark. */
    private static String describe(View view) {
        StringJoiner parts = new StringJoiner("|");
        // Hidden or gone views yield "", which the caller drops, so a hidden unread mark leaves no
        // "*".
        if (view.getVisibility() != View.VISIBLE) {
            return "";
        }
        // Checked before the TextView branch, so the mark gives "*" whatever kind of view it is.
        if (view.getId() == R.id.imageViewAnnouncementIndicator) {
            parts.add("*");
        } else if (view instanceof TextView) {
            parts.add(((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            // Children are visited depth-first in layout order, e.g. a visible mark, a title and a
            // text give "*|Title|Text".
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                String child = describe(((ViewGroup) view).getChildAt(i));
                if (!child.isEmpty()) {
                    parts.add(child);
                }
            }
        }
        return parts.toString();
    }

    /** The rows of a screen's list, read while scrolling it to the end as a user does (pages load on the way). */
    private static List<String> rows(Activity activity, int listId) {
        RecyclerView list = activity.findViewById(listId);
        // The first wait makes sure the first page has arrived before any row is read.
        waitUntil("the server's data", () -> list.getAdapter().getItemCount() > 0);
        idle(100);
        List<String> rows = new ArrayList<>();
        while (true) {
            for (int i = 0; i < list.getChildCount(); i++) {
                int position = list.getChildAdapterPosition(list.getChildAt(i));
                // Only the next expected position is appended, so rows laid out again after a
                // scroll are not read twice and rows follow adapter order.
                if (position == rows.size()) {
                    rows.add(describe(list.getChildAt(i)));
                }
            }
            if (list.canScrollVertically(1)) {
                // Small steps keep every position on screen at some point while it is the next
                // index; a larger jump could pass one and the count check below would fail.
                list.scrollBy(0, 100);
                idle(50);
            } else if (list.getAdapter() instanceof AnnouncementsAdapter
                    && ((AnnouncementsAdapter) list.getAdapter()).getLoadMoreListener() != null) {
                // At the bottom with the load-more listener still set, the loop waits until more
                // items arrive or the listener is cleared, which marks the last page.
                int loaded = list.getAdapter().getItemCount();
                waitUntil("the next page", () -> list.getAdapter().getItemCount() > loaded
                        || ((AnnouncementsAdapter) list.getAdapter()).getLoadMoreListener() == null);
                idle(100);
            } else {
                // Proves every adapter item was read exactly once.
                assertEquals(list.getAdapter().getItemCount(), rows.size());
                return rows;
            }
        }
    }

    private static View row(Activity activity, int position) {
        RecyclerView list = activity.findViewById(R.id.recyclerViewAnnouncements);
        // Idling after the scroll lets layout run, so a holder exists for that position; without
        // it the lookup returns null.
        list.scrollToPosition(position);
        idle(100);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static int lastRowTitled(List<String> rows, String title) {
        for (int i = rows.size() - 1; i >= 0; i--) {
            // Dropping "*|" lets read and unread rows match alike, and the trailing "|" stops a
            // title matching a longer one that starts with it; searching from the end finds the
            // oldest match in a newest-first list.
            if (rows.get(i).replace("*|", "").startsWith(title + "|")) {
                return i;
            }
        }
        throw new AssertionError("no row " + title + " in " + rows);
    }

    @Test
    public void homeCountOpensThePagedListAndReadingItClearsTheCount() {
        // Ten are added on top of what the server already holds, which is why the count must be
        // over ten.
        for (int i = 1; i <= 10; i++) {
            SERVER.addAnnouncement("Duyuru " + i, "Metin " + i);
        }
        signIn("u1");
        InitialActivity home = open(InitialActivity.class, null);
        String newAnnouncements = home.getString(R.string.txt_title_new_announcements);
        waitUntil("the count", () -> text(home, R.id.textViewAnnouncements).endsWith(" " + newAnnouncements));
        // The count text is "<n> <suffix>", so the part before the first space is parsed.
        int count = Integer.parseInt(text(home, R.id.textViewAnnouncements).split(" ")[0]);

        home.findViewById(R.id.textViewAnnouncements).performClick();
        // The intent the home screen started is reused, so the list opens exactly as it would
        // after the click.
        AnnouncementsActivity list = open(AnnouncementsActivity.class, started(home, AnnouncementsActivity.class));
        List<String> rows = rows(list, R.id.recyclerViewAnnouncements);
        // all of them, newest first, over two pages, all unread
        assertTrue(count > 10);
        assertEquals(count, rows.size());
        assertTrue(rows.get(0), rows.get(0).startsWith("*|Duyuru 10|Metin 10|"));
        assertTrue(rows.get(count - 1), rows.get(count - 1).startsWith("*|Dorvalia'ya hoş geldin!|"));
        assertTrue(rows.stream().allMatch(r -> r.startsWith("*|")));

        // tapping a plain announcement expands its text and takes its mark off
        View plain = row(list, count - 1);
        // The last row is the plain welcome announcement; the 1000 ms idle lets the expand
        // animation finish before isExpanded is read.
        plain.performClick();
        idle(1000);
        assertTrue(((ExpandableTextView) plain.findViewById(R.id.textViewAnnouncement)).isExpanded());
        assertEquals(View.GONE, plain.findViewById(R.id.imageViewAnnouncementIndicator).getVisibility());

        list.findViewById(R.id.imageViewBackButton).performClick();
        assertTrue(list.isFinishing());
        // A fresh home screen reloads the count; the empty text shows that, after the earlier
        // visit to the list, no unread announcement is left.
        InitialActivity again = open(InitialActivity.class, null);
        // Waiting for the profile title shows the home data has loaded, so the empty count is not
        // just the state before loading.
        waitUntil("the home data", () -> text(again, R.id.textViewUserTitle).equals(again.getString(R.string.txt_profile)));
        assertEquals("", text(again, R.id.textViewAnnouncements));
        AnnouncementsActivity read = open(AnnouncementsActivity.class, null);
        assertTrue(rows(read, R.id.recyclerViewAnnouncements).stream().noneMatch(r -> r.startsWith("*|")));

        // a newer one keeps its mark when the list is scrolled down, through read rows, and back
        SERVER.advanceClock(1);
        // The clock is moved forward first so the new announcement is strictly newer than the ones
        // already read.
        SERVER.addAnnouncement("Duyuru 11", "Metin 11");
        AnnouncementsActivity later = open(AnnouncementsActivity.class, null);
        // Scrolling through the whole list and then back to position 0 checks that the mark
        // survives view recycling.
        rows(later, R.id.recyclerViewAnnouncements);
        assertTrue(describe(row(later, 0)).startsWith("*|Duyuru 11|"));
    }

    @Test
    public void announcementPushOpensTheListAndThenThatAnnouncement() {
        signIn("u2");
        // The extras mimic a tapped announcement push; "announcement" carries the id the detail
        // screen must receive.
        Intent push = new Intent(RuntimeEnvironment.getApplication(), InitialActivity.class)
                .putExtra("isNotification", true).putExtra("announcementNotification", true).putExtra("announcement", "a1");
        InitialActivity home = open(InitialActivity.class, push);
        AnnouncementsActivity list = open(AnnouncementsActivity.class, started(home, AnnouncementsActivity.class));
        // The list opens the detail screen by itself once its data loads, so the test waits for a
        // started activity instead of clicking.
        waitUntil("the announcement", () -> shadowOf(list).peekNextStartedActivity() != null);
        Intent detailIntent = started(list, AnnouncementDetailActivity.class);
        assertEquals("a1", detailIntent.getStringExtra("announcementId"));
        assertTrue(rows(list, R.id.recyclerViewAnnouncements).size() >= 3);

        // a plain announcement: its title, text and date
        AnnouncementDetailActivity detail = open(AnnouncementDetailActivity.class, detailIntent);
        List<String> shown = rows(detail, R.id.announcementDetailRecyclerView);
        assertEquals(1, shown.size());
        // The date is matched only by pattern, so the test does not depend on the day it runs.
        assertTrue(shown.get(0), shown.get(0).matches("Dorvalia'ya hoş geldin!\\|Her gün yeni sorular ve günün quizi seni bekliyor\\.\\|\\d{4}-\\d\\d-\\d\\d"));
        // its text is open, and stays open when the row is shown again
        RecyclerView page = detail.findViewById(R.id.announcementDetailRecyclerView);
        idle(1000);
        assertTrue(((ExpandableTextView) page.getChildAt(0).findViewById(R.id.textViewAnnouncement)).isExpanded());
        // notifyDataSetChanged rebinds the row; the second check shows that a rebind keeps the
        // text expanded.
        page.getAdapter().notifyDataSetChanged();
        idle(1000);
        assertTrue(((ExpandableTextView) page.getChildAt(0).findViewById(R.id.textViewAnnouncement)).isExpanded());
    }

    @Test
    public void aNotificationRowIsOpenAndUndatedInAReusedRow() {
        // A bare Activity is enough as the inflation context; this test uses no server data.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AnnouncementItemViewHolder holder = new AnnouncementItemViewHolder(
                LayoutInflater.from(activity).inflate(R.layout.item_announcement, null, false));
        // Binding a plain item and then a notification item reuses the holder as a recycled row
        // would; the repeated notification bind checks the state after binding again.
        holder.bind(announcement(false));
        holder.bind(announcement(true));
        idle(1000);
        holder.bind(announcement(true));
        idle(1000);
        assertTrue(((ExpandableTextView) holder.itemView.findViewById(R.id.textViewAnnouncement)).isExpanded());
        // A notification announcement shows no date even though its JSON carries dateFormatted.
        assertEquals("", ((TextView) holder.itemView.findViewById(R.id.textViewAnnouncementDate)).getText().toString());
    }

    private static Announcement announcement(boolean notification) {
        // An insertion-ordered map standing in for the parsed announcement JSON, with the
        // timestamp given as a Double.
        LinkedHashMap<String, Object> json = new LinkedHashMap<>();
        json.put("id", "n1");
        json.put("title", "Başlık");
        json.put("content", "Metin");
        json.put("timestamp", 1.0);
        json.put("dateFormatted", "2024-01-01");
        json.put("type", "announcement");
        Announcement announcement = new Announcement(json);
        announcement.setNotification(notification);
        return announcement;
    }

    @Test
    public void winnersAnnouncementsShowTheirWinners() {
        signIn("u3");
        AnnouncementsActivity list = open(AnnouncementsActivity.class, null);
        List<String> rows = rows(list, R.id.recyclerViewAnnouncements);

        // last week's winners (the seeded week): the top three of each mode with rank, level, name and points
        row(list, lastRowTitled(rows, "Geçen Haftanın Kazananları")).performClick();
        // The detail screen is opened from the intent the row click started.
        AnnouncementDetailActivity weekly = open(AnnouncementDetailActivity.class, started(list, AnnouncementDetailActivity.class));
        List<String> shown = rows(weekly, R.id.announcementDetailRecyclerView);
        // The first row is title, date and a summary, checked by pattern; the rows after it are a
        // mode heading, a column header and one row per winner.
        assertTrue(shown.get(0), shown.get(0).matches("Geçen Haftanın Kazananları\\|\\d{4}-\\d\\d-\\d\\d\\|1\\. zeynep \\(arcade, 2210\\).*"));
        // Points use "." as the thousands separator, e.g. 2210 is shown as "2.210".
        assertEquals(Arrays.asList("Arcade", "Rank|Player|Points", winner(1, "zeynep", "2.210"), winner(2, "ayse", "1.850"),
                winner(3, "mehmet", "1.420"), "Time Trial", "Rank|Player|Points", winner(1, "zeynep", "1.500"),
                winner(2, "ayse", "1.300"), winner(3, "elif", "1.100")), shown.subList(1, shown.size()));

        // the prize winner: its HTML text and the one winner
        row(list, lastRowTitled(rows, "Ödül Kazananı")).performClick();
        AnnouncementDetailActivity prize = open(AnnouncementDetailActivity.class, started(list, AnnouncementDetailActivity.class));
        shown = rows(prize, R.id.announcementDetailRecyclerView);
        assertTrue(shown.get(0), shown.get(0).matches("Ödül Kazananı\\|\\d{4}-\\d\\d-\\d\\d\\|zeynep 3000 altın kazandı!\\s*"));
        // The prize page lists its single winner as level and name, with no points.
        assertEquals(Arrays.asList("Winners", SERVER.userByName("zeynep").level + "|zeynep"), shown.subList(1, shown.size()));
    }

    private static String winner(int rank, String name, String points) {
        // Levels are read from the server's user data, so the expected rows follow whatever levels
        // the server holds.
        return rank + "|" + SERVER.userByName(name).level + "|" + name + "|" + points;
    }
}
