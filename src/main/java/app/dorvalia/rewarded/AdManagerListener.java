/*
 * Base listener with empty methods, so subclasses override only the AdManager events they handle.
 */
package app.dorvalia.rewarded;

import android.util.SparseArray;

import java.util.ArrayList;

@SuppressWarnings("ALL")
public abstract class AdManagerListener {
    public void onSuccess(ArrayList<Object> adObjects, SparseArray<Session> sessions) {
    }

    public void onFailed() {
    }
}
