// Stand-in for com.gemius.sdk.Config (Gemius SDK, not served): global app name/version that go into
// every hit, and the logging switch.
package com.gemius.sdk;

public class Config {

    private static String appName;
    private static String appVersion;
    private static boolean loggingEnabled;

    public static void setAppInfo(String name, String version) {
        appName = name;
        appVersion = version;
    }

    public static String getAppName() {
        return appName;
    }

    public static String getAppVersion() {
        return appVersion;
    }

    public static void setLoggingEnabled(boolean enabled) {
        loggingEnabled = enabled;
    }

    public static boolean isLoggingEnabled() {
        return loggingEnabled;
    }
}
