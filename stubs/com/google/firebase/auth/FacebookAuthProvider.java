// Stand-in for com.google.firebase.auth.FacebookAuthProvider (Firebase Auth, not served; sign-in is a
// service): wraps a Facebook access token into a credential.
package com.google.firebase.auth;

public class FacebookAuthProvider {

    public static AuthCredential getCredential(String accessToken) {
        if (accessToken == null || accessToken.isEmpty()) {
            throw new IllegalArgumentException("Must specify a non-empty accessToken");
        }
        return new AuthCredential("facebook.com", accessToken, null);
    }
}
