// Stand-in for com.google.firebase.auth.GoogleAuthProvider (Firebase Auth, not served; sign-in is a
// service): wraps a Google ID token into a credential.
package com.google.firebase.auth;

public class GoogleAuthProvider {

    /**
     * FirebaseAuth reads the user from the ID token; an access token alone is kept but cannot be
     * read, so signing in with it fails as a malformed credential.
     */
    public static AuthCredential getCredential(String idToken, String accessToken) {
        if (idToken == null && accessToken == null) {
            throw new IllegalArgumentException("Must specify an idToken or an accessToken.");
        }
        return new AuthCredential("google.com", idToken != null ? idToken : accessToken, null);
    }
}
