// Stand-in for com.google.firebase.auth.AuthCredential (Firebase Auth, not served; sign-in is a service):
// the provider id and the provider's token (and secret) that FirebaseAuth.signInWithCredential reads.
package com.google.firebase.auth;

public class AuthCredential {

    final String provider;
    final String token;
    final String secret;

    AuthCredential(String provider, String token, String secret) {
        this.provider = provider;
        this.token = token;
        this.secret = secret;
    }
}
