/*
 * Checks that AdManager fetches the ad configuration from the stub game server, reports the
 * outcome through its listener and asks again once the refresh interval passes. It also checks
 * that the wrong-answer screen's watch-a-video button either continues the game or shows a failure
 * dialog, depending on the configuration served. Each manager's requests carry a unique mt value,
 * so hits(mt) separates them from the application's own start-up request and from earlier tests.
 */
package app.dorvalia.rewarded;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.util.SparseArray;
import app.dorvalia.AppTest;
import app.dorvalia.Application;
import app.dorvalia.R;
import app.dorvalia.activities.WrongAnswerActivity;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import stubs.server.GameServer;

public class RewardedAdsTest extends AppTest {

    /**
     * The listener adds to this list from whichever thread delivers the answer, while waitUntil
     * reads it on the test thread; a copy-on-write list lets those reads and additions interleave.
     */
    private final List<String> calls = new CopyOnWriteArrayList<>();

    @After
    public void normalConfiguration() {
        // SERVER is shared by all tests and watchAVideoWith changes its configuration, so each
        // test ends by restoring the normal one.
        SERVER.setAdConfig(GameServer.AdConfig.NORMAL);
    }

    /** An ad manager as Application builds it, with a listener of the test's own; mt tells its requests apart. */
    private AdManager adManager(String mt) {
        Application app = (Application) RuntimeEnvironment.getApplication();
        // the start-up request is answered, so its configuration cannot land after this one
        waitUntil("start-up ad configuration", () -> app.getClient().dispatcher().runningCallsCount() == 0);
        // mt goes last in the query, so hits(mt) can pick out exactly this manager's requests from
        // everything the server recorded.
        return new AdManager.Builder()
                .client(app.getClient())
                .context(app)
                .request(System.getProperty("dorvalia.ads.url") + "appVer=8&category=appView&r=dorvalia_android&l=&ref=direct&mt=" + mt)
                .listener(new AdManagerListener() {
                    @Override
                    public void onSuccess(ArrayList<Object> adObjects, SparseArray<Session> sessions) {
                        calls.add("success");
                    }

                    @Override
                    public void onFailed() {
                        calls.add("failed");
                    }
                }).build();
    }

    private static List<GameServer.Hit> hits(String mt) {
        // Keeps only the configuration requests whose mt query parameter equals the given one; an
        // empty list means none arrived.
        return SERVER.adConfigHits().stream().filter(h -> mt.equals(h.query.get("mt"))).collect(Collectors.toList());
    }

    @Test
    public void configurationFromTheDeviceFactsArrivesAndIsAskedForAgainAfterItsRefresh() {
        Application app = (Application) RuntimeEnvironment.getApplication();
        shadowOf(app.getSystemService(TelephonyManager.class)).setNetworkOperatorName("Turkcell");
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 21)
                .putExtra(BatteryManager.EXTRA_SCALE, 50).putExtra(BatteryManager.EXTRA_PLUGGED, BatteryManager.BATTERY_PLUGGED_USB));
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // nanoTime makes mt unique, so requests left from earlier tests never match hits(mt).
        String mt = "refresh-" + System.nanoTime();

        adManager(mt).initialize();
        waitUntil("the configuration", () -> calls.size() == 1);
        assertEquals("success", calls.get(0));
        // The et parameter joins the device facts set above with @, among them the operator name,
        // the battery level as a percentage (21 on a scale of 50 gives 42), whether it is plugged
        // in, the Wi-Fi type and the device description.
        assertEquals("Turkcell@42@true@0-0:0-0@wifi@" + Build.MANUFACTURER + " " + Build.MODEL + " Android " + Build.VERSION.RELEASE,
                hits(mt).get(0).query.get("et"));
        RewardedVideo video = RewardedVideoManager.getInstance().getRewardedVideo();
        assertEquals("/6499/dorvalia_android_rewarded", video.getCode());
        assertEquals(Collections.singletonList("dorvalia_android_dorvalia"), video.getCategories());
        // The configuration also lands in the RewardedVideoManager and Ads singletons, and the
        // video must hold the very session object stored under key 101.
        assertSame(Ads.getInstance().getSessions().get(101), video.getSession());

        // the configuration says refresh: 300 (seconds)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(299));
        // At 299 seconds the second request must not have gone out yet; one more second reaches
        // the 300-second mark, and a second listener call confirms the new request.
        assertEquals(1, hits(mt).size());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        waitUntil("the configuration again", () -> calls.size() == 2);
        assertEquals(2, hits(mt).size());
    }

    @Test
    public void anErrorAnswerReachesOnFailed() {
        AdManager manager = adManager("error-" + System.nanoTime());
        // Set only after adManager has waited for the start-up request, so the single failed
        // answer falls on this manager's request.
        SERVER.failNext("/appview", 500);
        manager.initialize();
        waitUntil("the answer", () -> !calls.isEmpty());
        assertEquals(Collections.singletonList("failed"), calls);
    }

    /** The player, without coins, is on the wrong-answer screen and taps "watch a video". */
    private WrongAnswerActivity watchAVideoWith(GameServer.AdConfig config) {
        signIn("u1").setCoins(0);
        SERVER.setAdConfig(config);
        adManager("wrong-answer-" + System.nanoTime()).initialize();
        // Waits until this configuration is applied before the screen is built.
        waitUntil("the configuration", () -> calls.contains("success"));
        // no video was preloaded by the home screen
        RewardedVideoManager.getInstance().isRewardedReadyToShow = false;
        RewardedVideoManager.getInstance().isRewardedFailedToLoad = false;
        WrongAnswerActivity activity = Robolectric.buildActivity(WrongAnswerActivity.class).setup().get();
        activity.findViewById(R.id.buttonWatchRewarded2).performClick();
        return activity;
    }

    @Test
    public void aWatchedVideoContinuesTheGame() {
        WrongAnswerActivity activity = watchAVideoWith(GameServer.AdConfig.NORMAL);
        waitUntil("the game continues", activity::isFinishing);
        // Continuing the game closes the screen with result code 10 for the screen that started
        // it.
        assertEquals(10, shadowOf(activity).getResultCode());
    }

    @Test
    public void withoutTheRewardedCategoryTheFailureDialogShows() {
        WrongAnswerActivity activity = watchAVideoWith(GameServer.AdConfig.NO_REWARDED_CATEGORY);
        waitUntil("the failure dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals(activity.getString(R.string.txt_failed_to_load_rewarded),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // After the failure the player stays on the screen and the button remains clickable for
        // another try.
        assertFalse(activity.isFinishing());
        assertTrue(activity.findViewById(R.id.buttonWatchRewarded2).isClickable());
    }
}
