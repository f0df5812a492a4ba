/*
 * Empty base callback that receives a Twitter session result; subclasses override it to handle
 * sign-in.
 */
package com.briridex.auth.listener;

import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterSession;

public abstract class TwitterAuthHelperListener {

    public void onSuccess(Result<TwitterSession> result) {

    }
}
