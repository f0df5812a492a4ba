// Stand-in for com.google.android.gms.auth.api.signin.GoogleSignIn (play-services-auth; sign-in is a
// service): makes the client and turns the sign-in screen's result intent into a real Task.
package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public final class GoogleSignIn {

    private GoogleSignIn() {
    }

    public static GoogleSignInClient getClient(Context context, GoogleSignInOptions options) {
        return new GoogleSignInClient(context, options);
    }

    /**
     * Fails with an ApiException carrying the screen's status (12501 when cancelled), or
     * RESULT_INTERNAL_ERROR when the intent holds no sign-in result.
     */
    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
        if (result == null) {
            return Tasks.forException(new ApiException(Status.RESULT_INTERNAL_ERROR));
        }
        if (!result.isSuccess() || result.getSignInAccount() == null) {
            return Tasks.forException(new ApiException(result.getStatus()));
        }
        return Tasks.forResult(result.getSignInAccount());
    }
}
