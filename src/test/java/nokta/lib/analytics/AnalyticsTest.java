/*
 * Robolectric tests of the analytics senders (Nstat, the Firebase wrapper, Gemius, Google and
 * ComScore) against SERVER, which records each request it gets as a Hit with a path and a query
 * map. Each test builds a sender, makes it send, waits in real time for the hits where needed, and
 * compares paths and query parameters. The ComScore test only compares the maps it builds and
 * sends nothing. hitsOf, subMap and last pick out the parts of the recorded hits that are checked.
 */
package nokta.lib.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.provider.Settings;
import app.dorvalia.AppTest;
import app.dorvalia.managers.AnalyticsManager;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.measurement.AppMeasurement;
import com.google.common.collect.ImmutableMap;
import java.time.Duration;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.stream.Collectors;
import okhttp3.ConnectionPool;
import okhttp3.OkHttpClient;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.util.ReflectionHelpers;
import stubs.server.GameServer.Hit;

public class AnalyticsTest extends AppTest {

    /**
     * The Robolectric application serves as the Context for every sender and for reading the
     * device id.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void nstatSendsTemplateEventAndAdTrackerUrlsToTheCollector() {
        Nstat nstat = new Nstat(app);
        AtomicBoolean fetched = new AtomicBoolean();
        // The flag is set once the event template arrives, and the test waits for it before
        // building any request.
        nstat.setListener(() -> fetched.set(true));
        nstat.executeFetchEventMap(SERVER.baseUrl() + "nstat/events?player=quizmaster");
        waitUntil("the Nstat template", fetched::get);

        HashMap<String, String> params = new HashMap<>();
        params.put("percent", "50");
        // Worked: percent 50 together with the 4000 passed to the builder comes out below as p =
        // "50:4".
        nstat.executeRequest("alive", nstat.executeUrlBuilder("alive", params, 4000), params);
        // No wait is used here, so the hit must already be recorded by the time executeRequest
        // returns.
        Hit hit = last(SERVER.nstatHits());
        assertEquals("/nstat/collect", hit.path);
        assertEquals("alive", hit.query.get("m"));
        assertEquals("v", hit.query.get("g"));
        assertEquals("50:4", hit.query.get("p"));
        String deviceId = Settings.Secure.getString(app.getContentResolver(), Settings.Secure.ANDROID_ID);
        // Only the ends of r are pinned: it must start with the device's ANDROID_ID and a colon
        // and end with ":android:phone"; the middle is not checked.
        assertTrue(hit.query.get("r"), hit.query.get("r").startsWith(deviceId + ":"));
        assertTrue(hit.query.get("r"), hit.query.get("r").endsWith(":android:phone"));
        // each answer is closed, so its connection goes back to the pool
        ConnectionPool pool = ReflectionHelpers.<OkHttpClient>getField(nstat, "client").connectionPool();
        assertEquals(pool.connectionCount(), pool.idleConnectionCount());

        // Worked: the arguments 7, 12, req1, 99 and u1 end up as the path /tck/7/12 with r=req1,
        // cs=99, userId=u1, an empty l, and t set to the event name notification. The query must
        // hold exactly these six keys.
        nstat.executeRequest("notification", nstat.executeAdUrlBuilder("7", "12", "req1", "99", "u1"));
        hit = last(SERVER.nstatHits());
        assertEquals("/tck/7/12", hit.path);
        assertEquals(ImmutableMap.of("r", "req1", "cs", "99", "userId", "u1", "l", "", "t", "notification"), hit.query);
        assertEquals(pool.connectionCount(), pool.idleConnectionCount());
    }

    @Test
    public void firebaseWrapperLogsTheEventWithItsParameters() {
        // Robolectric grants no install-time permission; without these Firebase Analytics drops
        // events, and it looks at them again only after a second.
        shadowOf(app).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE);
        ShadowSystemClock.advanceBy(Duration.ofHours(1));
        // CopyOnWriteArrayList because Firebase calls the listener on its own thread while
        // waitUntil reads the list.
        List<String> logged = new CopyOnWriteArrayList<>();
        AppMeasurement.OnEventListener listener = (origin, name, params, timestamp) ->
                logged.add(name + " " + params.getString("content_type") + " " + params.getString("item_id"));
        AppMeasurement measurement = AppMeasurement.getInstance(app);
        measurement.registerOnMeasurementEventListener(listener);
        // The listener is removed in finally because the instance from AppMeasurement.getInstance
        // lives on past this test.
        try {
            AnalyticsManager.instance.getFirebaseAnalyticsWrapper()
                    .logEvent("select_content", ImmutableMap.of("content_type", "photo", "item_id", "q7"));
            waitUntil("the event in Firebase Analytics", () -> logged.contains("select_content photo q7"));
        } finally {
            measurement.unregisterOnMeasurementEventListener(listener);
        }
    }

    @Test
    public void gemiusSendsMainAndOtherHitsToItsCollector() {
        Gemius gemius = new Gemius(app, "mainScript", "otherScript", "Dorvalia", "1.0");
        gemius.sendMain();
        gemius.sendOther();
        waitUntil("both Gemius hits", () -> SERVER.gemiusHits().size() >= 2);
        // Collectors.toMap throws IllegalStateException on a repeated id, so a second hit from
        // either script fails the test; the expected map pairs each script id with the app name
        // Dorvalia.
        Map<String, String> apps = SERVER.gemiusHits().stream()
                .collect(Collectors.toMap(h -> h.query.get("id"), h -> h.query.get("appname")));
        assertEquals(ImmutableMap.of("mainScript", "Dorvalia", "otherScript", "Dorvalia"), apps);
    }

    @Test
    public void googleHandsItsScreensAndEventsToTheTrackersNotExcluded() {
        GoogleAnalytics analytics = GoogleAnalytics.getInstance(app);
        HashMap<String, Tracker> trackers = new HashMap<>();
        // Two trackers stored under the keys app and network, told apart in the collected hits by
        // their tid values UA-15-1 and UA-15-2.
        trackers.put("app", analytics.newTracker("UA-15-1"));
        trackers.put("network", analytics.newTracker("UA-15-2"));
        Google google = new Google(trackers);
        google.sendScreen("Home", null);
        // The event excludes the network tracker by its key, so UA-15-1 gets the screen and the
        // event (2 hits) and UA-15-2 gets only the screen (1 hit).
        google.sendEvent("quiz", "answer", "correct", Collections.singletonList("network"));
        waitUntil("the Google hits", () -> hitsOf("UA-15-1").size() == 2 && hitsOf("UA-15-2").size() == 1);

        // The screen hit comes first and the event second, in the order the server received them.
        Map<String, String> screen = hitsOf("UA-15-1").get(0), event = hitsOf("UA-15-1").get(1);
        assertEquals("/collect", SERVER.collectHits().get(0).path);
        assertEquals(ImmutableMap.of("v", "1", "t", "screenview", "cd", "Home"), subMap(screen, "v", "t", "cd"));
        // The event still carries cd=Home, the screen name that sendScreen set on the same
        // tracker.
        assertEquals(ImmutableMap.of("t", "event", "ec", "quiz", "ea", "answer", "el", "correct", "cd", "Home"),
                subMap(event, "t", "ec", "ea", "el", "cd"));
        assertEquals(screen.get("cid"), event.get("cid"));
        assertEquals("screenview", hitsOf("UA-15-2").get(0).get("t"));
    }

    @Test
    public void comscoreMapsHoldTheGivenValues() {
        HashMap<String, String> mainInfos = new HashMap<>(ImmutableMap.of("id", "v42", "title", "Quiz Night"));
        HashMap<String, String> infos = new HashMap<>(ImmutableMap.of("duration", "1181", "channelname", "Dorvalia TV",
                "catname", "games", "adddate", "2024-05-01", "comscorestrtag", "quiz"));
        // Worked: id v42 becomes ns_st_ci; title fills ns_st_pr, ns_st_ep and c6; duration 1181
        // goes to ns_st_cl; channelname goes to ns_st_pu and c3; catname goes to ns_st_ge; adddate
        // goes to ns_st_ddt; comscorestrtag goes to ns_st_st and c4. ns_st_sn, ns_st_en, ns_st_ti
        // and ns_st_tdt are "*null", and ns_st_ia and ns_st_ce are "0".
        Map<String, String> expected = new HashMap<>(ImmutableMap.<String, String>builder()
                .put("ns_st_sn", "*null").put("ns_st_en", "*null").put("ns_st_ti", "*null").put("ns_st_tdt", "*null")
                .put("ns_st_ia", "0").put("ns_st_ce", "0").put("ns_st_ci", "v42").put("ns_st_pr", "Quiz Night")
                .put("ns_st_ep", "Quiz Night").put("c6", "Quiz Night").put("ns_st_cl", "1181").put("ns_st_pu", "Dorvalia TV")
                .put("c3", "Dorvalia TV").put("ns_st_ge", "games").put("ns_st_ddt", "2024-05-01").put("ns_st_st", "quiz")
                .put("c4", "quiz").build());
        ComscoreResources comscore = new ComscoreResources();
        assertEquals(expected, comscore.generatePlayVideoContentHashmap(mainInfos, infos));
        // An advertisement of 30 gives only ns_st_cl = "30".
        assertEquals(ImmutableMap.of("ns_st_cl", "30"), comscore.generatePlayAdvertisementHashmap(30));
    }

    private static List<Map<String, String>> hitsOf(String trackingId) {
        // Keeps the server's arrival order among the collect hits whose tid matches.
        return SERVER.collectHits().stream().map(h -> h.query)
                .filter(q -> trackingId.equals(q.get("tid"))).collect(Collectors.toList());
    }

    private static Map<String, String> subMap(Map<String, String> map, String... keys) {
        // A key missing from the hit is stored as null, so the comparison with an ImmutableMap,
        // which holds no nulls, fails and shows which key was missing.
        Map<String, String> sub = new HashMap<>();
        for (String key : keys) {
            sub.put(key, map.get(key));
        }
        return sub;
    }

    private static Hit last(List<Hit> hits) {
        // Throws IndexOutOfBoundsException when no hit has been recorded.
        return hits.get(hits.size() - 1);
    }
}
