// Stand-in for com.google.firebase.auth.AuthResult (Firebase Auth, not served; sign-in is a service):
// the outcome of FirebaseAuth.signInWithCredential, carrying the signed-in user.
package com.google.firebase.auth;

public interface AuthResult {

    FirebaseUser getUser();
}
