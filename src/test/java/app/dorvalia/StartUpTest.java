package app.dorvalia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.dorvalia.rewarded.RewardedVideoManager;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import stubs.server.GameServer;

public class StartUpTest extends AppTest {

    @Test
    public void startUpFetchesTheAdConfigurationWithoutLeavingTheMachine() {
        // onCreate ran to its end: crash reporting, app events, analytics, the ad manager, AppLovin
        Application app = (Application) RuntimeEnvironment.getApplication();
        // the configuration the ad manager asked for has been answered and parsed
        waitUntil("the ad configuration", () -> app.getClient().dispatcher().runningCallsCount() == 0);
        List<GameServer.Hit> hits = SERVER.adConfigHits();
        Map<String, String> query = hits.get(hits.size() - 1).query;
        assertEquals("dorvalia_android", query.get("r"));
        assertTrue(query.get("et"), query.get("et").matches(".*@-?\\d+@(true|false)@0-0:0-0@.*@.+"));
        assertEquals("/6499/dorvalia_android_rewarded", RewardedVideoManager.getInstance().getRewardedVideo().getCode());

        // nothing so far, AppLovin's settings, user-data and postback calls included, reached another host
        assertEquals(Collections.emptyList(), AppTestRunner.EXTERNAL_CONNECTIONS);
    }
}
