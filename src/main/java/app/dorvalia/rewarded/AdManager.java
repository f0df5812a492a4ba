/*
 * Fetches ad configuration from a URL and keeps refreshing it. The Builder collects the URL,
 * Context, OkHttpClient and listener, and build() appends an "et" query parameter made from
 * AdvertisementInfo device data. initialize() runs one AppViewParser request. On success it stores
 * the parsed list in the Ads singleton, notifies the AdManagerListener and schedules initialize()
 * again after the delay the parser reports, so one call starts a self-renewing loop. A failed
 * fetch only notifies the listener, and the loop ends.
 */
package app.dorvalia.rewarded;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.util.SparseArray;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import okhttp3.OkHttpClient;
import okhttp3.Request;

public class AdManager {
    private final String TAG = "Ads.AdManager";
    private String requestUrl;
    private Context context;
    private OkHttpClient client;
    private AdvertisementInfo advertisementInfo;
    private AdManagerListener listener;
    private Handler handler;
    private Runnable runnable;
    /**
     * Defaults to true; this class only stores the flag for callers and never reads it itself.
     */
    private boolean isBackground = true;

    /**
     * Each call builds a fresh AppViewParser from the already-extended requestUrl, so it must come
     * after Builder.build().
     */
    public void initialize() {

        AppViewParser appViewParser = new AppViewParser.Builder()
                .request(new Request.Builder().url(requestUrl).build())
                .client(client)
                .context(context)
                .listener(new AppViewParserListener() {
                    @Override
                    public void onSuccess(ArrayList<Object> adObjects, SparseArray<Session> sessions, long milliseconds) {
                        super.onSuccess(adObjects, sessions, milliseconds);

                        Ads.getInstance().setAdObjects(adObjects);

                        if (listener != null) {
                            listener.onSuccess(adObjects, sessions);
                        }

                        Log.i(TAG, requestUrl);
                        Log.i(TAG, "Refreshing in " + milliseconds);

                        // Cancelling the earlier runnable keeps only one refresh pending, so extra
                        // direct calls to initialize() do not multiply the loop.
                        if (handler != null && runnable != null) {
                            handler.removeCallbacks(runnable);
                        }

                        // Schedule the next refresh on the main thread
                        handler = new Handler(Looper.getMainLooper());
                        runnable = new Runnable() {
                            public void run() {
                                initialize();
                            }
                        };
                        // A server "refresh" of 60 arrives here as 60000, so the next fetch runs
                        // one minute later on the main thread. initialize() only enqueues the
                        // request, so it does not block that thread.
                        handler.postDelayed(runnable, milliseconds);
                    }

                    @Override
                    public void onFailed() {
                        super.onFailed();
                        if (listener != null) {
                            listener.onFailed();
                        }
                    }
                })
                .build();
        appViewParser.execute();
    }

    public boolean isBackground() {
        return isBackground;
    }

    public void setBackground(boolean isBackground) {
        this.isBackground = isBackground;
    }

    /**
     * Private, so instances come only from Builder.build().
     */
    private AdManager() {

    }

    public static class Builder {
        private AdManager adManager;

        public Builder() {
            adManager = new AdManager();
        }

        public Builder request(String url) {
            this.adManager.requestUrl = url;
            return this;
        }

        public Builder context(Context context) {
            this.adManager.context = context;
            return this;
        }

        public Builder client(OkHttpClient client) {
            this.adManager.client = client;
            return this;
        }

        public Builder listener(AdManagerListener adManagerListener) {
            this.adManager.listener = adManagerListener;
            return this;
        }

        /**
         * request(url) must be set before build(), because requestUrl is read and extended here.
         */
        public AdManager build() {
            adManager.advertisementInfo = new AdvertisementInfo(adManager.context);
            try {
                // A URL without a query gets "?" and one with a query gets "&": ".../ads" becomes
                // ".../ads?et=...", and ".../ads?x=1" becomes ".../ads?x=1&et=...". Only the
                // carrier name and device info are URL-encoded, and the cast drops any fractional
                // battery level.
                if (!adManager.requestUrl.contains("?")) {
                    adManager.requestUrl += "?";
                } else {
                    adManager.requestUrl += "&";
                }

                // Device details are appended as the "et" query parameter, separated by '@'
                adManager.requestUrl +=
                        "et=" +
                                URLEncoder.encode(adManager.advertisementInfo.getCarrierName(), "ISO-8859-1") +
                                "@" + (int) adManager.advertisementInfo.getBatteryLevel() +
                                "@" + adManager.advertisementInfo.isPluggedIn() +
                                "@" + "0-0:0-0" +
                                "@" + adManager.advertisementInfo.getNetworkClass() +
                                "@" + URLEncoder.encode(adManager.advertisementInfo.getFullDeviceInfo(), "ISO-8859-1");

                Log.i("Ads.AdManager", adManager.requestUrl);
            } catch (UnsupportedEncodingException e) {
                // Every Java runtime supports ISO-8859-1, so this is not expected. If it did
                // happen, the "et=" expression would be abandoned before assignment, leaving
                // requestUrl ending in a bare "?" or "&".
                e.printStackTrace();
            }
            return adManager;
        }
    }
}
