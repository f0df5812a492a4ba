/*
 * Sets up process-wide services when the app starts: crash reporting, Facebook app events, the
 * data and analytics managers, the ad manager and the AppLovin SDK. onCreate stores the
 * application in the companion so it can be reached statically, then runs each setup step in a
 * fixed order. implementAdManager builds the ad request URL and an OkHttpClient, then builds the
 * AdManager from them and initializes it.
 */
package app.dorvalia

import android.content.Context
import android.support.multidex.MultiDexApplication
import android.util.SparseArray

import app.dorvalia.managers.AnalyticsManager
import app.dorvalia.managers.DataManager
import app.dorvalia.rewarded.AdManager
import app.dorvalia.rewarded.AdManagerListener
import app.dorvalia.rewarded.Session

import com.applovin.sdk.AppLovinSdk
import com.crashlytics.android.Crashlytics
import com.facebook.appevents.AppEventsLogger

import io.fabric.sdk.android.Fabric

import java.util.ArrayList
import java.util.Date

import okhttp3.OkHttpClient

class Application : MultiDexApplication() {

    companion object {
        /**
         * Set in onCreate. Reading it before then throws UninitializedPropertyAccessException, as
         * reading any lateinit here does.
         */
        lateinit var instance: android.app.Application
        lateinit var logger: AppEventsLogger
    }

    lateinit var adManager: AdManager
    lateinit var client: OkHttpClient
    lateinit var context: Context

    override fun onCreate() {
        super.onCreate()
        // Assigned before the other setup steps, so it is already set while they run.
        instance = this
        context = applicationContext

        Fabric.with(Fabric.Builder(this).kits(Crashlytics()).build())

        AppEventsLogger.activateApp(instance)

        DataManager.getInstance().setApplication(applicationContext)
        AnalyticsManager.getInstance().setContext(applicationContext)

        //fb app events logger
        logger = AppEventsLogger.newLogger(applicationContext)


        // Initialize ad library
        implementAdManager()

        //init applovin sdk
        AppLovinSdk.initializeSdk(this)
    }

    private fun implementAdManager() {
        // A JVM system property with this key replaces the base URL; without it, the built-in
        // default is used.
        val BASE_URL = System.getProperty("dorvalia.ads.url", "https://ads.adnetwork.example/appview?")
        val params = StringBuilder()
        params.append("appVer=")
        params.append("8")
        params.append("&category=")
        params.append("appView")
        params.append("&r=")
        params.append("dorvalia_android")
        params.append("&l=")
        params.append("")
        params.append("&ref=")
        params.append("direct")
        params.append("&mt=")
        // Date().time is milliseconds since the epoch, so each launch builds a different request
        // URL.
        params.append(Date().time)
        val REQUEST_URL = BASE_URL + params

        /**
         * Client that will be used in requesting ads.
         */
        client = OkHttpClient.Builder().followSslRedirects(true).followRedirects(true).build()

        // INITIALIZE MANAGER
        adManager = AdManager.Builder()
                .client(client)
                .context(applicationContext)
                .request(REQUEST_URL)
                .listener(object : AdManagerListener(){
                    override fun onSuccess(objects: ArrayList<Any>?, sessions: SparseArray<Session>?){
                        super.onSuccess(objects, sessions)
                    }

                    override fun onFailed() {
                        super.onFailed()
                    }

                }).build()
        // Called only after build has returned a manager with the client, context, request URL and
        // listener set.
        adManager.initialize()
    }

}
