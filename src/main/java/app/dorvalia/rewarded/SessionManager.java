/*
 * Millisecond timer based on Date.getTime(). startSession() stamps the start time.
 * isSessionSatisfiedInner() reports whether at least sessionTime ms have passed, and clears the
 * start stamp when they have.
 */
package app.dorvalia.rewarded;

import android.util.Log;

import java.util.Date;

public class SessionManager {

    private final String TAG = "Ads.SessionManager";
    private long sessionTime;
    private long sessionStart;

    protected long getSessionTime() {
        return sessionTime;
    }

    public void setSessionTime(long session) {
        this.sessionTime = session;
    }

    public SessionManager() {
        super();
    }

    public void startSession() {
        Log.i(TAG, "startSession");
        this.sessionStart = new Date().getTime();
    }

    private void endSession() {
        Log.i(TAG, "endSession");
        this.sessionStart = 0;
    }

    protected boolean isSessionSatisfiedInner() {
        long now = new Date().getTime();
        // With sessionTime 30000 and a start 31000 ms ago, 31000 >= 30000, so the session ends and
        // the method returns true. After that, or if startSession() was never called, the start is
        // 0, so the elapsed value is the whole epoch time and the check passes.
        if (now - this.sessionStart >= this.sessionTime) {
            Log.i(TAG, "Session satisfied, ending session (" + (now - this.sessionStart) + " " + this.sessionTime + ")");
            endSession();
            return true;
        }

        Log.i(TAG, "Session is not satisfied (" + (now - this.sessionStart) + " " + this.sessionTime + ")");
        return now - this.sessionStart >= this.sessionTime;
    }
}
