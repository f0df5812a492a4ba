// Stand-in for com.crashlytics.android.Crashlytics (Crashlytics kit, not served; crash reporting is a
// service): a kit that Fabric records and that installs no crash handler.
package com.crashlytics.android;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {
}
