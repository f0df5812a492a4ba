// Stand-in for com.google.firebase.auth.FirebaseAuth (Firebase Auth, not served; sign-in is a service):
// signInWithCredential reads the user's profile out of the provider token that the stand-in provider
// SDKs issue (Google: the ID token's JWT payload; Facebook: the access token is base64url JSON
// {id, name, email}; Twitter: "<userId>-" + base64url JSON {id_str, screen_name, name}), and keeps the
// users of this process in memory: the same provider account always gets the same uid, two accounts
// get two uids. A new account whose email already belongs to a user of another provider fails with
// Firebase's account-exists message; an unreadable token fails as a malformed credential. Tasks are the
// real play-services-tasks ones, already complete, so listeners run on the main thread.
package com.google.firebase.auth;

import android.util.Base64;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseException;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class FirebaseAuth {

    private static final String ACCOUNT_EXISTS = "An account already exists with the same email address but different sign-in credentials. Sign in using a provider associated with this email address.";

    private static FirebaseAuth instance;

    /** Users by "provider:provider user id". */
    private final Map<String, FirebaseUser> users = new HashMap<>();
    private final Map<String, FirebaseUser> usersByEmail = new HashMap<>();
    private FirebaseUser currentUser;

    public static synchronized FirebaseAuth getInstance() {
        if (instance == null) {
            instance = new FirebaseAuth();
        }
        return instance;
    }

    public synchronized Task<AuthResult> signInWithCredential(AuthCredential credential) {
        String[] profile = readProfile(credential);
        if (profile == null) {
            return Tasks.forException(new FirebaseException("The supplied auth credential is malformed or has expired."));
        }
        String key = credential.provider + ":" + profile[0];
        FirebaseUser user = users.get(key);
        if (user == null) {
            if (profile[2] != null && usersByEmail.containsKey(profile[2])) {
                return Tasks.forException(new FirebaseException(ACCOUNT_EXISTS));
            }
            String uid = UUID.nameUUIDFromBytes(key.getBytes(StandardCharsets.UTF_8)).toString().replace("-", "");
            user = new FirebaseUser(uid, credential.provider, profile[0], profile[1], profile[2]);
            users.put(key, user);
            if (profile[2] != null) {
                usersByEmail.put(profile[2], user);
            }
        }
        currentUser = user;
        final FirebaseUser signedIn = user;
        return Tasks.forResult((AuthResult) () -> signedIn);
    }

    public synchronized FirebaseUser getCurrentUser() {
        return currentUser;
    }

    /**
     * Returns {provider user id, name, email} (name and email may be null), or null when the token
     * cannot be read.
     */
    private static String[] readProfile(AuthCredential credential) {
        try {
            switch (credential.provider) {
                case "google.com": {
                    JSONObject claims = decode(credential.token.split("\\.")[1]);
                    return new String[]{claims.getString("sub"), claims.optString("name", null), claims.optString("email", null)};
                }
                case "facebook.com": {
                    JSONObject me = decode(credential.token);
                    return new String[]{me.getString("id"), me.optString("name", null), me.optString("email", null)};
                }
                case "twitter.com": {
                    JSONObject user = decode(credential.token.substring(credential.token.indexOf('-') + 1));
                    return new String[]{user.getString("id_str"), user.optString("name", null), null};
                }
                default:
                    return null;
            }
        } catch (JSONException | RuntimeException e) {
            return null;
        }
    }

    static JSONObject decode(String base64url) throws JSONException {
        return new JSONObject(new String(Base64.decode(base64url, Base64.URL_SAFE), StandardCharsets.UTF_8));
    }

    static String encode(JSONObject json) {
        return Base64.encodeToString(json.toString().getBytes(StandardCharsets.UTF_8), Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
    }
}
