/*
 * Stand-in for Google Play services' GooglePlayServicesUtil, which AdvertisingIdUtil finds by
 * reflection. The real check also verifies Google's signature on the services package, which no
 * package has on this host; this one only asks whether the package is installed.
 */
package com.google.android.gms.common;

import android.content.Context;
import android.content.pm.PackageManager;

public class GooglePlayServicesUtil {
    private static final int SUCCESS = 0;
    private static final int SERVICE_MISSING = 1;

    public static int isGooglePlayServicesAvailable(Context context) {
        try {
            context.getPackageManager().getPackageInfo("com.google.android.gms", 0);
            return SUCCESS;
        } catch (PackageManager.NameNotFoundException e) {
            return SERVICE_MISSING;
        }
    }
}
