/*
 * Handles Twitter login through TwitterAuthClient and logout through TwitterCore's session
 * manager. A nested Builder takes the activity and listener, and build() creates the client and
 * session verifier. login() runs only when both exist and passes a successful session result to
 * the listener. logout() acts only when an active session exists, clearing WebView cookies before
 * ending the session.
 */
package com.briridex.auth;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.briridex.auth.listener.TwitterAuthHelperListener;
import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterCore;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;
import com.twitter.sdk.android.core.identity.TwitterAuthClient;
import com.twitter.sdk.android.core.internal.TwitterSessionVerifier;

public class TwitterAuthHelper {

	private TwitterAuthHelperListener twitterAuthHelperListener;
	private TwitterAuthClient twitterAuthClient;
	private TwitterSessionVerifier twitterSessionVerifier;
	private Activity activity;

	public void login() {
		// A helper made without the Builder has both fields null, so login does nothing.
		if (twitterAuthClient != null && twitterSessionVerifier != null) {
			twitterAuthClient.authorize(activity, new Callback<TwitterSession>() {
				@Override
				public void success(Result<TwitterSession> result) {
					if (twitterAuthHelperListener != null) {
						twitterAuthHelperListener.onSuccess(result);
					}
				}

				@Override
				public void failure(TwitterException exception) {
					// Failures are only printed; the listener hears about successful logins alone.
					exception.printStackTrace();
				}
			});
		}
	}

	public void logout() {
		if (TwitterCore.getInstance().getSessionManager().getActiveSession() != null) {
			// Cookies are cleared first, with the activity serving as the Context that the
			// older-API path needs.
			clearTwitterCookies(activity);
			TwitterCore.getInstance().getSessionManager().clearActiveSession();
			TwitterCore.getInstance().logOut();
		}
	}

	@SuppressWarnings("deprecation")
	private static void clearTwitterCookies(Context context) {
		// From API 22 up, CookieManager removes and flushes cookies directly. Below that, a
		// CookieSyncManager is created and synced so the removal is written out.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
			CookieManager.getInstance().removeAllCookies(null);
			CookieManager.getInstance().flush();
		} else {
			CookieSyncManager cookieSyncManager = CookieSyncManager.createInstance(context);
			cookieSyncManager.startSync();
			CookieManager cookieManager = CookieManager.getInstance();
			cookieManager.removeAllCookie();
			cookieManager.removeSessionCookie();
			cookieSyncManager.stopSync();
			cookieSyncManager.sync();
		}
	}

	/**
	 * Returns the client created in build(); on a helper made any other way it is null.
	 */
	public TwitterAuthClient getTwitterAuthClient() {
		return twitterAuthClient;
	}

	public static class Builder {
		private TwitterAuthHelper twitterAuthHelper;

		public Builder() {
			twitterAuthHelper = new TwitterAuthHelper();
		}

		public Builder activity(Activity activity) {
			twitterAuthHelper.activity = activity;
			return this;
		}

		public Builder twitterAuthHelperListener(TwitterAuthHelperListener twitterAuthHelperListener) {
			twitterAuthHelper.twitterAuthHelperListener = twitterAuthHelperListener;
			return this;
		}

		/**
		 * Each call to build() makes a fresh client and verifier, replacing any earlier ones on
		 * the same helper.
		 */
		public TwitterAuthHelper build() {
			twitterAuthHelper.twitterAuthClient = new TwitterAuthClient();
			twitterAuthHelper.twitterSessionVerifier = new TwitterSessionVerifier();

			return twitterAuthHelper;
		}
	}
}
