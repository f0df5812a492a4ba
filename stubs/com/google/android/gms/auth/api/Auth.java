// Stand-in for com.google.android.gms.auth.api.Auth (play-services-auth; sign-in is a service):
// GOOGLE_SIGN_IN_API is built with the real Api constructor, so the real
// GoogleApiClient.Builder.addApi(Auth.GOOGLE_SIGN_IN_API, options) accepts it; its client needs no Play
// services, so it reports the connection as made at once (on the GoogleApiClient's looper), and holds a
// GoogleSignInClient for the options. GoogleSignInApi reaches that client through
// GoogleApiClient.getClient: the sign-in intent opens the stand-in GoogleSignInActivity, signOut clears
// the account that screen saved, and getSignInResultFromIntent reads the screen's result intent.
package com.google.android.gms.auth.api;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInActivity;
import com.google.android.gms.auth.api.signin.GoogleSignInApi;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.auth.api.signin.internal.Storage;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.Feature;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.PendingResults;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.internal.BaseGmsClient;
import com.google.android.gms.common.internal.ClientSettings;
import com.google.android.gms.common.internal.IAccountAccessor;

import java.io.FileDescriptor;
import java.io.PrintWriter;
import java.util.Set;

public final class Auth {

    private static final Api.ClientKey<SignInApiClient> CLIENT_KEY = new Api.ClientKey<>();

    public static final Api<GoogleSignInOptions> GOOGLE_SIGN_IN_API = new Api<>("Auth.GOOGLE_SIGN_IN_API",
            new Api.AbstractClientBuilder<SignInApiClient, GoogleSignInOptions>() {
                @Override
                public SignInApiClient buildClient(Context context, Looper looper, ClientSettings settings, GoogleSignInOptions options,
                                                   GoogleApiClient.ConnectionCallbacks connectionCallbacks,
                                                   GoogleApiClient.OnConnectionFailedListener connectionFailedListener) {
                    return new SignInApiClient(context, looper, options != null ? options : GoogleSignInOptions.DEFAULT_SIGN_IN, connectionCallbacks);
                }
            }, CLIENT_KEY);

    public static final GoogleSignInApi GoogleSignInApi = new GoogleSignInApi() {
        @Override
        public Intent getSignInIntent(GoogleApiClient client) {
            return client.getClient(CLIENT_KEY).signInClient.getSignInIntent();
        }

        @Override
        public PendingResult<Status> signOut(GoogleApiClient client) {
            Storage.getInstance(client.getClient(CLIENT_KEY).context).clear();
            return PendingResults.immediatePendingResult(Status.RESULT_SUCCESS, client);
        }

        /**
         * Null when the intent holds no sign-in result.
         */
        @Override
        public GoogleSignInResult getSignInResultFromIntent(Intent data) {
            if (data == null) {
                return null;
            }
            GoogleSignInAccount account = data.getParcelableExtra(GoogleSignInActivity.EXTRA_ACCOUNT);
            Status status = data.getParcelableExtra(GoogleSignInActivity.EXTRA_STATUS);
            if (status == null) {
                return null;
            }
            return new GoogleSignInResult(account, status);
        }
    };

    private Auth() {
    }

    private static class SignInApiClient implements Api.Client {

        final Context context;
        final GoogleSignInClient signInClient;
        private final Handler handler;
        private final GoogleApiClient.ConnectionCallbacks connectionCallbacks;
        private volatile boolean connected;

        SignInApiClient(Context context, Looper looper, GoogleSignInOptions options, GoogleApiClient.ConnectionCallbacks connectionCallbacks) {
            this.context = context;
            this.handler = new Handler(looper);
            this.signInClient = GoogleSignIn.getClient(context, options);
            this.connectionCallbacks = connectionCallbacks;
        }

        /**
         * The binding is reported on the GoogleApiClient's looper, which is where it expects it;
         * the client then asks for the remote service, and getRemoteService completes the
         * connection there too.
         */
        @Override
        public void connect(final BaseGmsClient.ConnectionProgressReportCallbacks callbacks) {
            handler.post(() -> {
                connected = true;
                callbacks.onReportServiceBinding(ConnectionResult.RESULT_SUCCESS);
            });
        }

        @Override
        public void disconnect() {
            connected = false;
        }

        @Override
        public boolean isConnected() {
            return connected;
        }

        @Override
        public boolean isConnecting() {
            // Always false, even while the posted binding report is still pending after connect,
            // unlike a real BaseGmsClient, which reports true from connect until the connection
            // completes or fails.
            return false;
        }

        @Override
        public void getRemoteService(IAccountAccessor accountAccessor, Set<Scope> scopes) {
            handler.post(() -> connectionCallbacks.onConnected(null));
        }

        @Override
        public boolean requiresSignIn() {
            return false;
        }

        @Override
        public void onUserSignOut(BaseGmsClient.SignOutCallbacks callbacks) {
            callbacks.onSignOutComplete();
        }

        @Override
        public boolean requiresAccount() {
            return false;
        }

        @Override
        public boolean requiresGooglePlayServices() {
            // Fixed false here, whereas the real sign-in client reports that it needs Google Play
            // services, so a GoogleApiClient built with this API never checks Play services
            // availability before connecting.
            return false;
        }

        @Override
        public boolean providesSignIn() {
            return false;
        }

        @Override
        public Intent getSignInIntent() {
            return signInClient.getSignInIntent();
        }

        @Override
        public void dump(String prefix, FileDescriptor fd, PrintWriter writer, String[] args) {
        }

        @Override
        public IBinder getServiceBrokerBinder() {
            return null;
        }

        @Override
        public Feature[] getRequiredFeatures() {
            return new Feature[0];
        }

        @Override
        public String getEndpointPackageName() {
            return context.getPackageName();
        }

        @Override
        public int getMinApkVersion() {
            return 0;
        }

        @Override
        public Feature[] getAvailableFeatures() {
            return new Feature[0];
        }
    }
}
