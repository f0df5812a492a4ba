/*
 * Server-defined session read by fastjson, with an id, a duration in "session" and the zones it
 * covers. The inherited sessionTime is set to that duration when AppViewParser stores the session
 * and again on RewardedVideoManager.show().
 */
package app.dorvalia.rewarded;

import java.util.ArrayList;

public class Session extends SessionManager {
    private String id;
    private long session;
    private ArrayList<Integer> zones;

    public void setId(String id) {
        this.id = id;
    }

    public void setSession(long session) {
        this.session = session;
    }

    public String getId() {
        return id;
    }

    public long getSession() {
        return session;
    }

    public ArrayList<Integer> getZones() {
        return zones;
    }

    public void setZones(ArrayList<Integer> zones) {
        this.zones = zones;
    }
}
