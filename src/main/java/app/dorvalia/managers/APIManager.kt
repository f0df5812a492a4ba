package app.dorvalia.managers

import android.util.Log
import app.dorvalia.interfaces.APIEndpointInterface
import app.dorvalia.interfaces.APIInterface
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

class APIManager {

    companion object {
        @JvmField val instance = APIManager()
        fun getInstance(): APIManager = instance
    }

    val API_VERSION = "v6"
    val BASE_URL: String = System.getProperty("dorvalia.api.url", "https://api.example/dorvalia/api/$API_VERSION/")
    val NSTAT_URL: String = System.getProperty("dorvalia.nstat.url", "http://logger.stats.example/")
    val NOTIFICATION_IMP_URL = "http://notify.stats.example/tck/imp/"
    val NOTIFICATION_CT_URL = "http://notify.stats.example/ct/"
    /**
     * Each endpoint is built on first access and then reused; BASE_URL already includes
     * API_VERSION.
     */
    @get:JvmName("dorvaliaEndpointLazy") val dorvaliaEndpoint: APIEndpointInterface by lazy { APIEndpointInterface.create(BASE_URL) }
    fun getDorvaliaEndpoint() = dorvaliaEndpoint
    val nstatEndpoint: APIEndpointInterface by lazy { APIEndpointInterface.create(NSTAT_URL) }
    val notificationImpEndpoint: APIEndpointInterface by lazy { APIEndpointInterface.create(NOTIFICATION_IMP_URL) }
    val notificationClickEndpoint: APIEndpointInterface by lazy { APIEndpointInterface.create(NOTIFICATION_CT_URL) }
    private val subscription: CompositeDisposable = CompositeDisposable()


    /**
     * Work runs on a new thread per subscription, and results arrive on the Android main thread,
     * so listener callbacks may touch views. requestId is passed back unchanged so one listener
     * can tell requests apart. With a null listener the request still runs and errors are only
     * printed. A finished request leaves the composite, so it no longer holds the listener.
     */
    fun sendRequest(listener: APIInterface? = null, observable: Observable<*>, requestId: String = "") {
        var request: Disposable? = null
        request = observable.subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread()).doFinally { request?.let { subscription.delete(it) } }.subscribe({ result ->
            listener?.handleAPIRequest(result, requestId)
        }, { error ->
            error.printStackTrace()
            listener?.apiRequestFailed(error, requestId)
        })
        subscription.add(request)
    }

    /**
     * The response is discarded: success is only logged and failure only printed, with no
     * callback. A finished request leaves the composite, as in sendRequest.
     */
    fun sendGetRequest(observable: Observable<*>, requestId: String = "") {
        var request: Disposable? = null
        request = observable.subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread()).doFinally { request?.let { subscription.delete(it) } }.subscribe({
            Log.d("API-GET", "$requestId event is sent")
        }, {
            it.printStackTrace()
        })
        subscription.add(request)
    }
}
