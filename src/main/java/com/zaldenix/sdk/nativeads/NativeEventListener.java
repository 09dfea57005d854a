/*
 * Callbacks for an ad's impression and click, each given the bound view and its response.
 */
package com.zaldenix.sdk.nativeads;

import android.view.View;

public interface NativeEventListener {
    void onNativeImpression(View view, NativeResponse nativeResponse);

    void onNativeClick(View view, NativeResponse nativeResponse);
}
