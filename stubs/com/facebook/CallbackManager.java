// Stand-in for com.facebook.CallbackManager (Facebook SDK; sign-in is a service): the activity hands its
// onActivityResult to it, and it passes the result to the callback registered for that request code.
package com.facebook;

import android.content.Intent;

import com.facebook.internal.CallbackManagerImpl;

public interface CallbackManager {

    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {

        public static CallbackManager create() {
            return new CallbackManagerImpl();
        }
    }
}
