/*
 * Eagerly created singleton holding the ad state that the parser writes and the managers read: ad
 * objects, zone sessions, rules, profiles, a nielsen string and rewarded-video flags. Getters hand
 * out the live collections, so callers such as AppViewParser change shared state in place rather
 * than through setters.
 */
package app.dorvalia.rewarded;

import android.util.SparseArray;

import java.util.ArrayList;
import java.util.HashMap;

public class Ads {
    private static Ads ads = new Ads();
    private ArrayList<Object> adObjects = new ArrayList<>();
    private HashMap<String, String> profiles = new HashMap<>();
    private ArrayList<String> rules = new ArrayList<>();
    private String noktaId = "";
    /**
     * Keyed by zone number; one Session object can sit under several zones.
     */
    private SparseArray<Session> sessions = new SparseArray<>();
    private String nielsen = "";
    /**
     * Private with no setter in this class, so it stays false and RewardedVideoManager's debug
     * test-device branch is not taken.
     */
    private boolean isDebug = false;
    private boolean isRewardedShown = false;
    private boolean isRewarded = false;
    private int color;

    private Ads() {
    }

    public static Ads getInstance() {
        return ads;
    }

    public ArrayList<Object> getAdObjects() {
        return adObjects;
    }

    /**
     * Package-private, so only classes in this package can replace the list.
     */
    void setAdObjects(ArrayList<Object> adObjects) {
        this.adObjects = adObjects;
    }

    public boolean isDebug() {
        return isDebug;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public void setRewardedShown(boolean rewardedShown) {
        isRewardedShown = rewardedShown;
    }

    public HashMap<String, String> getProfiles() {
        return profiles;
    }

    public void setProfiles(HashMap<String, String> profiles) {
        this.profiles = profiles;
    }

    public void setRewarded(boolean rewarded) {
        isRewarded = rewarded;
    }

    public ArrayList<String> getRules() {
        return rules;
    }

    public void setNielsen(String nielsen) {
        this.nielsen = nielsen;
    }

    public String getNoktaId() {
        return noktaId;
    }

    public void setNoktaId(String noktaId) {
        this.noktaId = noktaId;
    }

    public SparseArray<Session> getSessions() {
        return sessions;
    }
}
