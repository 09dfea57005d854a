package com.zaldenix.sdk.nativeads;

/**
 * A source of native ads: it loads on doLoadWork and reports to its NativeNetworkListener.
 */
public interface IAdSource {
    int getLastBrandRequest();

    void setStreamAd(boolean isStreamAd);

    void setMultiAdRenderer(NativeMultiAdRenderer renderer);

    void setNativeEventListener(NativeEventListener nativeEventListener);

    void setNativeNetworkListener(NativeNetworkListener listener);

    void destroy();

    void doLoadWork(Object... objects);
}
