/*
 * Empty base callbacks for a Google logout result; subclasses override either outcome.
 */
package com.briridex.auth.listener;

public abstract class GoogleAuthHelperListener {

    public void onLogoutSuccess() {
    }

    public void onLogoutFailed() {
    }
}
