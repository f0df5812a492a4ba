/*
 * Data for one rewarded ad unit, filled by fastjson from a server "ads" entry: code, size,
 * categories and view address, plus the Session that AppViewParser attaches by zone.
 */
package app.dorvalia.rewarded;

import java.util.ArrayList;

import okhttp3.Request;

public class RewardedVideo {
    private String code;
    private String adSize;
    private Request view;
    private ArrayList<String> categories;
    private Session session;

    public void setAdSize(String adSize) {
        this.adSize = adSize;
    }

    public void setCode(String code) {
        this.code = code;
    }

    /**
     * The string becomes an OkHttp Request at once; Request.Builder.url throws
     * IllegalArgumentException for malformed or non-HTTP URLs.
     */
    public void setView(String view) {
        this.view = new Request.Builder().url(view).build();
    }

    public void setCategories(ArrayList<String> categories) {
        this.categories = categories;
    }

    public String getAdSize() {
        return adSize;
    }

    public String getCode() {
        return code;
    }

    public Request getView() {
        return view;
    }

    public ArrayList<String> getCategories() {
        return categories;
    }

    public Session getSession() {
        return session;
    }

    public void setSession(Session session) {
        this.session = session;
    }
}
