/*
 * Runs Google sign-in and sign-out through a GoogleApiClient, with the activity, client, request
 * code and listener supplied by a nested Builder. login() and logout() both ask the client to
 * connect. If it is already connected they act at once; otherwise they poll every second on a
 * Timer until it is. Signing in opens the Google sign-in intent with startActivityForResult under
 * the stored request code. Signing out reports the outcome to the listener and then disconnects
 * the client.
 */
package com.briridex.auth;

import android.app.Activity;
import android.content.Intent;
import android.support.annotation.NonNull;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.briridex.auth.listener.GoogleAuthHelperListener;

import java.util.Timer;
import java.util.TimerTask;

public class GoogleAuthHelper {

	private Activity activity;
	private GoogleSignInOptions googleSignInOptions;
	private GoogleApiClient googleApiClient;
	/**
	 * Request code passed to startActivityForResult; it is 94 unless the builder's resultCode sets
	 * another value.
	 */
	private int requestCode = 94;
	private GoogleAuthHelperListener googleAuthHelperListener;

	public void login() {
		if (googleApiClient != null) {
			// connect() is asynchronous, so the isConnected check just below may still see false
			// and take the polling branch.
			googleApiClient.connect();
		}

		if (googleApiClient == null || !googleApiClient.isConnected()) {
			// Poll every second until the client is connected
			Timer timer = new Timer();
			// The first check runs after 1000 ms, then every 1000 ms on the Timer's own thread.
			// The timer and its thread end after one loginInner call. With a null client it never
			// gets that far.
			timer.scheduleAtFixedRate(new TimerTask() {
				@Override
				public void run() {
					if (googleApiClient != null && googleApiClient.isConnected()) {
						loginInner();
						// Cancelling from inside run stops any later runs, so loginInner is called
						// once for each timer.
						timer.cancel();
					}
				}
			}, 1000, 1000);
		} else {
			loginInner();
		}
	}

	public void logout() {
		if (googleApiClient != null) {
			googleApiClient.connect();
		}

		// Same connect-and-poll pattern as login, ending here in logoutInner.
		if (googleApiClient == null || !googleApiClient.isConnected()) {
			// Poll every second until the client is connected
			Timer timer = new Timer();
			timer.scheduleAtFixedRate(new TimerTask() {
				@Override
				public void run() {
					if (googleApiClient != null && googleApiClient.isConnected()) {
						logoutInner();
						timer.cancel();
					}
				}
			}, 1000, 1000);
		} else {
			logoutInner();
		}
	}

	/**
	 * Needs a connected client and a non-null activity. The sign-in result comes back to that
	 * activity's onActivityResult with requestCode. When reached through polling, this runs on the
	 * Timer thread.
	 */
	private void loginInner() {
		Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(googleApiClient);
		activity.startActivityForResult(signInIntent, requestCode);
	}

	private void logoutInner() {
		// signOut returns a pending result. Its callback tells the listener whether sign-out
		// succeeded, then disconnects the client, so the next login or logout connects again.
		Auth.GoogleSignInApi.signOut(googleApiClient)
				.setResultCallback(new ResultCallback<Status>() {
					@Override
					public void onResult(@NonNull Status status) {
						if (status.isSuccess()) {
							if (googleAuthHelperListener != null) {
								googleAuthHelperListener.onLogoutSuccess();
							}
						} else {
							if (googleAuthHelperListener != null) {
								googleAuthHelperListener.onLogoutFailed();
							}
						}

						if (googleApiClient != null) {
							googleApiClient.disconnect();
						}
					}
				});
	}

	/**
	 * Fills one helper instance in place; build() returns it unchecked, so any setter that was not
	 * called leaves its field null, or 94 for the request code.
	 */
	public static class Builder {
		private GoogleAuthHelper googleAuthHelper;

		public Builder() {
			googleAuthHelper = new GoogleAuthHelper();
		}

		public Builder activity(Activity activity) {
			googleAuthHelper.activity = activity;
			return this;
		}

		public Builder googleSignInOptions(GoogleSignInOptions googleSignInOptions) {
			googleAuthHelper.googleSignInOptions = googleSignInOptions;
			return this;
		}

		public Builder googleApiClient(GoogleApiClient googleApiClient) {
			googleAuthHelper.googleApiClient = googleApiClient;
			return this;
		}

		public Builder resultCode(int requestCode) {
			googleAuthHelper.requestCode = requestCode;
			return this;
		}

		public Builder googleAuthHelperListener(GoogleAuthHelperListener googleAuthHelperListener) {
			googleAuthHelper.googleAuthHelperListener = googleAuthHelperListener;
			return this;
		}

		public GoogleAuthHelper build() {
			return googleAuthHelper;
		}
	}
}
