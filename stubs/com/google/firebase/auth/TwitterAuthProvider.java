// Stand-in for com.google.firebase.auth.TwitterAuthProvider (Firebase Auth, not served; sign-in is a
// service): wraps a Twitter session's token and secret into a credential.
package com.google.firebase.auth;

public class TwitterAuthProvider {

    public static AuthCredential getCredential(String token, String secret) {
        if (token == null || token.isEmpty() || secret == null || secret.isEmpty()) {
            throw new IllegalArgumentException("Must specify a non-empty token and secret");
        }
        return new AuthCredential("twitter.com", token, secret);
    }
}
