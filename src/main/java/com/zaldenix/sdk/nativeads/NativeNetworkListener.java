/*
 * A source reports its load result here: a NativeResponse on success, or an error code on failure.
 */
package com.zaldenix.sdk.nativeads;

public interface NativeNetworkListener {
    void onNativeLoad(NativeResponse nativeResponse);

    void onNativeFail(NativeErrorCode errorCode);
}
