package app.dorvalia.rewarded;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.BatteryManager;
import android.os.Build;
import android.telephony.TelephonyManager;

/**
 * The device facts AdManager.Builder.build() appends to the ad-config URL (carrier, battery,
 * charging state, network class, device description).
 */
public class AdvertisementInfo {
    private Context context;

    public AdvertisementInfo(Context context) {
        this.context = context;
    }

    /**
     * Name of the current registered operator, or "" when there is none (the caller URL-encodes it,
     * so it is never null).
     */
    public String getCarrierName() {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (telephonyManager == null) {
            return "";
        }
        String name = telephonyManager.getNetworkOperatorName();
        return name == null ? "" : name;
    }

    /**
     * Battery charge in percent (0-100), or -1 when the battery state is unknown.
     */
    public float getBatteryLevel() {
        Intent batteryStatus = getBatteryStatus();
        if (batteryStatus == null) {
            return -1f;
        }
        int level = batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int scale = batteryStatus.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
        if (level < 0 || scale <= 0) {
            return -1f;
        }
        return level * 100f / scale;
    }

    /**
     * True when the device is on AC, USB or wireless power.
     */
    public boolean isPluggedIn() {
        Intent batteryStatus = getBatteryStatus();
        if (batteryStatus == null) {
            return false;
        }
        return batteryStatus.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0) != 0;
    }

    /**
     * "wifi", "2G", "3G", "4G" or "5G" for the active network; "" when there is no connection and
     * "unknown" for any other network kind.
     */
    public String getNetworkClass() {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager == null) {
            return "";
        }
        NetworkInfo info = connectivityManager.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return "";
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return "wifi";
        }
        if (info.getType() != ConnectivityManager.TYPE_MOBILE) {
            return "unknown";
        }
        switch (info.getSubtype()) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
            case TelephonyManager.NETWORK_TYPE_GSM:
                return "2G";
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
            case TelephonyManager.NETWORK_TYPE_TD_SCDMA:
                return "3G";
            case TelephonyManager.NETWORK_TYPE_LTE:
            case TelephonyManager.NETWORK_TYPE_IWLAN:
                return "4G";
            case 20: // TelephonyManager.NETWORK_TYPE_NR (API 29)
                return "5G";
            default:
                return "unknown";
        }
    }

    /**
     * Manufacturer, model and Android release, e.g. "Google Pixel 7 Android 14".
     */
    public String getFullDeviceInfo() {
        return Build.MANUFACTURER + " " + Build.MODEL + " Android " + Build.VERSION.RELEASE;
    }

    // ACTION_BATTERY_CHANGED is sticky: registering a null receiver just returns the last value.
    private Intent getBatteryStatus() {
        return context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
    }
}
