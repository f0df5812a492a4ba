/*
 * Wraps the Facebook SDK's LoginManager for login and logout, set up through a nested Builder that
 * fills in the activity, listener and callback manager. login() first registers a callback on the
 * supplied CallbackManager and then starts a login that asks only for public_profile. The SDK's
 * outcome is passed on to the listener as onSuccess or onFailed.
 */
package com.briridex.auth;

import android.app.Activity;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.briridex.auth.listener.FacebookAuthHelperListener;

import java.util.Collections;

public class FacebookAuthHelper {

	private final String TAG = "FacebookAuthHelper";

	private Activity activity;
	private FacebookAuthHelperListener facebookAuthHelperListener;
	private CallbackManager callbackManager;

	public void login() {
		// The callback is registered before the login starts, so it is already in place when the
		// SDK delivers the result through this CallbackManager.
		LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
			@Override
			public void onSuccess(LoginResult loginResult) {
				if (facebookAuthHelperListener != null) facebookAuthHelperListener.onSuccess();
			}

			// A cancelled login is reported just like an error, through onFailed.
			@Override
			public void onCancel() {
				if (facebookAuthHelperListener != null) facebookAuthHelperListener.onFailed();
			}

			@Override
			public void onError(FacebookException exception) {
				exception.printStackTrace();
				if (facebookAuthHelperListener != null) facebookAuthHelperListener.onFailed();
			}
		});

		LoginManager.getInstance()
				.logInWithReadPermissions(activity, Collections.singletonList("public_profile"));
	}

	public void logout() {
		// Logout runs only when an access token is present; with no token, nothing happens.
		if (AccessToken.getCurrentAccessToken() != null) {
			LoginManager.getInstance().logOut();
		}
	}

	/**
	 * Each setter writes straight into the one helper made in the constructor, so build() returns
	 * that same instance and later setter calls still change it.
	 */
	public static class Builder {
		private FacebookAuthHelper facebookAuthHelper;

		public Builder() {
			facebookAuthHelper = new FacebookAuthHelper();
		}

		public Builder activity(Activity activity) {
			facebookAuthHelper.activity = activity;
			return this;
		}

		public Builder facebookAuthHelperListener(FacebookAuthHelperListener facebookAuthHelperListener) {
			facebookAuthHelper.facebookAuthHelperListener = facebookAuthHelperListener;
			return this;
		}

		public Builder callbackManager(CallbackManager callbackManager) {
			facebookAuthHelper.callbackManager = callbackManager;

			return this;
		}

		public FacebookAuthHelper build() {
			return facebookAuthHelper;
		}
	}
}
