// Stand-in for com.twitter.sdk.android.core.TwitterCore (Twitter Kit, not served; sign-in is a service):
// owns the session manager that a login fills and a logout empties; needs Twitter initialized first.
package com.twitter.sdk.android.core;

public class TwitterCore {

    private static TwitterCore instance;

    private final SessionManager<TwitterSession> sessionManager = new SessionManager<>();

    public static synchronized TwitterCore getInstance() {
        Twitter.getInstance();
        if (instance == null) {
            instance = new TwitterCore();
        }
        return instance;
    }

    public SessionManager<TwitterSession> getSessionManager() {
        return sessionManager;
    }

    public void logOut() {
        sessionManager.clearActiveSession();
    }
}
