/*
 * Holds one SDK-wide switch, on by default, for opening other APKs; the field is volatile, so
 * every thread reads the latest value.
 */
package com.zaldenix.sdk.common;

public class YouDaoOptions {
    private volatile boolean mSdkOpenOtherApkEnabled = true;

    public boolean isSdkOpenOtherApkEnabled() {
        return mSdkOpenOtherApkEnabled;
    }

    public void setSdkOpenOtherApkEnabled(boolean enabled) {
        mSdkOpenOtherApkEnabled = enabled;
    }
}
