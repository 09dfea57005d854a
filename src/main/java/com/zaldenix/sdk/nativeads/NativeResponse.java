package com.zaldenix.sdk.nativeads;

import android.content.Context;
import android.view.View;

/**
 * What the app receives for a loaded ad: it reads the ad and shows it in the app's view.
 */
public class NativeResponse {
    private final INativeAd mNativeAd;

    public NativeResponse(Context context, INativeAd nativeAd, NativeEventListener nativeEventListener) {
        mNativeAd = nativeAd;
    }

    public String getClickDestinationUrl() {
        return mNativeAd.getClickDestinationUrl();
    }

    public String getTitle() {
        return mNativeAd.getTitle();
    }

    public void prepare(View view) {
        mNativeAd.attachToView(view);
    }

    public void clear(View view) {
        mNativeAd.clearClickListener(view);
    }
}
