// Stand-in for com.facebook.appevents.AppEventsLogger (Facebook SDK; analytics is a service): sends
// nothing anywhere; each call writes one log line (tag "AppEventsLogger") with the event and its
// parameters.
package com.facebook.appevents;

import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.math.BigDecimal;
import java.util.Currency;

public class AppEventsLogger {

    private static final String TAG = "AppEventsLogger";

    private final String packageName;

    private AppEventsLogger(Context context) {
        packageName = context.getPackageName();
    }

    public static void activateApp(Application application) {
        Log.d(TAG, "activateApp " + application.getPackageName());
    }

    public static AppEventsLogger newLogger(Context context) {
        return new AppEventsLogger(context);
    }

    public void logEvent(String eventName, Bundle parameters) {
        StringBuilder line = new StringBuilder(packageName).append(' ').append(eventName);
        if (parameters != null) {
            for (String key : parameters.keySet()) {
                line.append(' ').append(key).append('=').append(parameters.get(key));
            }
        }
        Log.d(TAG, line.toString());
    }

    /**
     * Like the SDK, a purchase without an amount or currency is refused with a warning.
     */
    public void logPurchase(BigDecimal purchaseAmount, Currency currency) {
        if (purchaseAmount == null || currency == null) {
            Log.w(TAG, "logPurchase: purchaseAmount and currency cannot be null");
            return;
        }
        Log.d(TAG, packageName + " fb_mobile_purchase " + purchaseAmount + " " + currency.getCurrencyCode());
    }
}
