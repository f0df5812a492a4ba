// Stand-in for com.facebook.FacebookException (Facebook SDK; sign-in is a service): the error a
// Facebook login reports to FacebookCallback.onError.
package com.facebook;

public class FacebookException extends RuntimeException {

    public FacebookException(String message) {
        super(message);
    }
}
