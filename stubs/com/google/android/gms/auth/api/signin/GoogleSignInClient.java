// Stand-in for com.google.android.gms.auth.api.signin.GoogleSignInClient (play-services-auth; sign-in
// is a service): its sign-in intent opens the stand-in GoogleSignInActivity with the client's options.
package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.Intent;

public class GoogleSignInClient {

    private final Context context;
    private final GoogleSignInOptions options;

    GoogleSignInClient(Context context, GoogleSignInOptions options) {
        this.context = context;
        this.options = options;
    }

    public Intent getSignInIntent() {
        return new Intent(context, GoogleSignInActivity.class).putExtra(GoogleSignInActivity.EXTRA_OPTIONS, options);
    }
}
