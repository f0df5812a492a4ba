// Stand-in for com.twitter.sdk.android.core.internal.TwitterSessionVerifier (Twitter Kit, not served;
// sign-in is a service): the caller only creates one; nothing asks it to verify a session.
package com.twitter.sdk.android.core.internal;

public class TwitterSessionVerifier {
}
