// Stand-in for com.google.firebase.auth.FirebaseUser (Firebase Auth, not served; sign-in is a service):
// the user FirebaseAuth signed in. getIdToken mints a Firebase-style ID token: an unsigned JWT
// (alg "none") whose claims carry this user (sub/user_id = uid, name, email, firebase.sign_in_provider,
// firebase.identities) and its issue and expiry times.
//
// Test hook (one-shot): failNext  the next getIdToken fails with this message, as on a network error.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FirebaseUser {

    public static String failNext;

    private final String uid;
    private final String providerId;
    private final String providerUid;
    private final String displayName;
    private final String email;

    FirebaseUser(String uid, String providerId, String providerUid, String displayName, String email) {
        this.uid = uid;
        this.providerId = providerId;
        this.providerUid = providerUid;
        this.displayName = displayName;
        this.email = email;
    }

    /**
     * Every call mints a fresh token (new iat/exp), so forceRefresh changes nothing here.
     */
    public Task<GetTokenResult> getIdToken(boolean forceRefresh) {
        if (failNext != null) {
            String message = failNext;
            failNext = null;
            return Tasks.forException(new FirebaseException(message));
        }
        long now = System.currentTimeMillis() / 1000;
        try {
            JSONObject header = new JSONObject().put("alg", "none").put("typ", "JWT");
            JSONObject claims = new JSONObject()
                    .put("iss", "https://securetoken.google.com")
                    .put("sub", uid)
                    .put("user_id", uid)
                    .put("name", displayName)
                    .put("email", email)
                    .put("iat", now)
                    .put("exp", now + 3600)
                    .put("firebase", new JSONObject()
                            .put("sign_in_provider", providerId)
                            .put("identities", new JSONObject().put(providerId, new JSONArray().put(providerUid))));
            return Tasks.forResult(new GetTokenResult(FirebaseAuth.encode(header) + "." + FirebaseAuth.encode(claims) + "."));
        } catch (JSONException e) {
            return Tasks.forException(e);
        }
    }
}
