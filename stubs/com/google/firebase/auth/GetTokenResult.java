// Stand-in for com.google.firebase.auth.GetTokenResult (Firebase Auth, not served; sign-in is a
// service): holds the ID token minted by FirebaseUser.getIdToken.
package com.google.firebase.auth;

public class GetTokenResult {

    private final String token;

    GetTokenResult(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }
}
