/*
 * Reports the stored advertising ID and limit-ad-tracking flag, but only when Google Play Services
 * is reported available. Otherwise it returns null and false. Availability is checked by calling
 * the Play Services utility through reflection, so the class need not be present at compile time.
 */
package com.zaldenix.sdk.other;

import android.content.Context;

public class AdvertisingIdUtil {

    private static String PLAY_SERVICES_UTIL_CLASS_NAME = "com.google.android.gms.common.GooglePlayServicesUtil";

    /**
     * A result of 0 counts as available. A missing class, a failed reflective call or a null
     * result yields false.
     */
    static boolean isPlayServicesAvailable(Context context) {
        try {
        	ReflectUtil.MethodInvoker invoker = new ReflectUtil.MethodInvoker(null, "isGooglePlayServicesAvailable")
                    .setTargetClass(Class.forName(PLAY_SERVICES_UTIL_CLASS_NAME))
                    .addArg(Context.class, context);
            Object resultCode = invoker.invoke();
            return null != resultCode && ((Integer)resultCode) == 0;
        } catch (Exception e) {
            return false;
        }
    }
    
    static String getAdvertisingId(Context context) {
	    String advertisingId = null;
	    if (isPlayServicesAvailable(context)) {
	    	// The ID is read from saved settings, not fetched here, so it stays null until
	    	// something has stored it under this key.
	    	advertisingId = PrefUtil.getSettings(context).getString("advertisingId", null);
	    }
	    return advertisingId;
	}
    
    public static boolean isAdTrackingLimited(Context context) {
	    boolean isLimitAdTrackingEnabledValue = false;
	    if (isPlayServicesAvailable(context)) {
	    	// With Play Services unavailable or the key unset, the result is false.
	    	isLimitAdTrackingEnabledValue = PrefUtil.getSettings(context).getBoolean("isLimitAdTrackingEnabled", false);
	    }
	    return isLimitAdTrackingEnabledValue;
	}
    
}
