/*
 * Sends analytics events from one shared instance, mostly to Firebase Analytics and a few through
 * Application.logger using Facebook app-event names. setContext must run before any Firebase
 * method, because it assigns the lateinit Firebase fields; the Facebook methods use only
 * Application.logger. Most methods replace the shared bundle field with a fresh Bundle, fill it
 * with the event's parameters and log it, so parameters from one of these events do not carry into
 * the next. Screen views are recorded twice: once as the current screen and once as a view_item
 * event.
 */
package app.dorvalia.managers

import android.app.Activity
import android.content.Context
import android.os.Bundle
import app.dorvalia.Application
import com.facebook.appevents.AppEventsConstants
import com.google.firebase.analytics.FirebaseAnalytics
import nokta.lib.analytics.Firebase
import nokta.lib.analytics.Google

class AnalyticsManager private constructor() {

    companion object {
        @JvmField val instance = AnalyticsManager()
        fun getInstance(): AnalyticsManager = instance
    }

    /**
     * Assigned in setContext; any method using firebase throws
     * UninitializedPropertyAccessException if called before it.
     */
    lateinit var firebase: FirebaseAnalytics
    lateinit var firebaseAnalyticsWrapper: Firebase
    lateinit var google: Google
    var bundle = Bundle()

    /**
     * Session rules are set on the Firebase instance for this context: a session starts only after
     * 1000 ms of engagement and ends after 30 * 60 * 1000 = 1,800,000 ms, that is 30 minutes, of
     * inactivity.
     */
    fun setContext(context: Context) {
        firebaseAnalyticsWrapper = Firebase(FirebaseAnalytics.getInstance(context))
        firebase = FirebaseAnalytics.getInstance(context)


        FirebaseAnalytics.getInstance(context).setMinimumSessionDuration(1000)
        FirebaseAnalytics.getInstance(context).setSessionTimeoutDuration(30 * 60 * 1000L)

    }

    fun logScreen(activity: Activity, screenName: String) {
        bundle = Bundle()
        firebase.setCurrentScreen(activity, screenName, null)
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, screenName)
        logViewItem(bundle)
    }

    fun logSelectContent(contentType: String, itemId: String) {
        bundle = Bundle()
        bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, contentType)
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, itemId)
        firebase.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle)
    }

    fun logTutorialBegin() {
        bundle = Bundle()
        firebase.logEvent(FirebaseAnalytics.Event.TUTORIAL_BEGIN, bundle)
    }

    fun logTutorialComplete() {
        bundle = Bundle()
        firebase.logEvent(FirebaseAnalytics.Event.TUTORIAL_COMPLETE, bundle)
    }

    /**
     * The parameter shadows the field, so a caller's bundle is sent as given and the shared bundle
     * field is left unchanged.
     */
    fun logViewItem(bundle: Bundle) {
        firebase.logEvent(FirebaseAnalytics.Event.VIEW_ITEM, bundle)
    }

    fun loginEvent(signUpMethod: String) {
        bundle = Bundle()
        bundle.putString(FirebaseAnalytics.Param.SIGN_UP_METHOD, signUpMethod)
        firebase.logEvent(FirebaseAnalytics.Event.LOGIN, bundle)
    }

    fun logEvent(eventName: String, bundle: Bundle) {
        firebase.logEvent(eventName, bundle)
    }


    fun logNotificationOpen(name: String) {
        bundle = Bundle()
        logEvent(name, bundle)
    }

    /**
     * Spend and earn build the same parameters, so only the event name tells them apart.
     */
    fun logSpendCoin(name: String, value: Int) {
        bundle = Bundle()
        bundle.putString(FirebaseAnalytics.Param.VIRTUAL_CURRENCY_NAME, "coins")
        bundle.putInt(FirebaseAnalytics.Param.VALUE, value)
        logEvent(name, bundle)
    }

    fun logEarnCoin(name: String, value: Int) {
        bundle = Bundle()
        bundle.putString(FirebaseAnalytics.Param.VIRTUAL_CURRENCY_NAME, "coins")
        bundle.putInt(FirebaseAnalytics.Param.VALUE, value)
        logEvent(name, bundle)
    }


    /**
     * The user id is sent under the CHARACTER parameter.
     */
    fun logLevelUp(name: String, userId: String, level: String) {
        bundle = Bundle()
        bundle.putString(FirebaseAnalytics.Param.CHARACTER, userId)
        bundle.putString(FirebaseAnalytics.Param.LEVEL, level)
        logEvent(name, bundle)
    }

    /**
     * The coin amount is stored as an Int under the currency parameter key, and the content type
     * is set to coins.
     */
    fun logFacebookEventSpend(value: Int) {
        bundle = Bundle()
        bundle.putString(AppEventsConstants.EVENT_PARAM_CONTENT_TYPE, "coins")
        bundle.putInt(AppEventsConstants.EVENT_PARAM_CURRENCY, value)
        Application.logger.logEvent(AppEventsConstants.EVENT_NAME_SPENT_CREDITS, bundle)
    }


    fun logFacebookEventRegistration(registrationMethod: String) {
        bundle = Bundle()
        bundle.putString(AppEventsConstants.EVENT_PARAM_REGISTRATION_METHOD, registrationMethod)
        Application.logger.logEvent(AppEventsConstants.EVENT_NAME_COMPLETED_REGISTRATION, bundle)
    }

    fun logFacebookEventPurchase() {
        Application.logger.logPurchase(null, null)
    }
}
