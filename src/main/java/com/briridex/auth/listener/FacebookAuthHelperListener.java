/*
 * Empty base callbacks for a Facebook sign-in result; subclasses override either outcome.
 */
package com.briridex.auth.listener;

public abstract class FacebookAuthHelperListener {

    public void onSuccess() {
    }

    public void onFailed() {
    }
}
