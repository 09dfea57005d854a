/*
 * Stand-in for the Youdao native ad SDK's YouDaoNative. No ad network can be reached here, so it
 * serves the ads that the app's side queued for a placement with queueAd (a stand-in-only call).
 */
package com.youdao.sdk.nativeads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayDeque;
import java.util.HashMap;
import java.util.Map;
import java.util.Queue;

public class YouDaoNative {
    private static final Map<String, Queue<NativeResponse>> sQueuedAds = new HashMap<>();

    private final String mPlacementId;
    private final YouDaoNativeNetworkListener mListener;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private volatile boolean mDestroyed;

    /**
     * The context is ignored in this stub; the real YouDaoNative needs it to make its ad requests.
     */
    public YouDaoNative(Context context, String placementId, YouDaoNativeNetworkListener listener) {
        mPlacementId = placementId;
        mListener = listener;
    }

    public static synchronized void queueAd(String placementId, NativeResponse ad) {
        Queue<NativeResponse> ads = sQueuedAds.get(placementId);
        if (ads == null) {
            ads = new ArrayDeque<>();
            sQueuedAds.put(placementId, ads);
        }
        ads.add(ad);
    }

    private static synchronized NativeResponse nextAd(String placementId) {
        Queue<NativeResponse> ads = sQueuedAds.get(placementId);
        return ads == null ? null : ads.poll();
    }

    public void makeRequest(RequestParameters parameters) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mDestroyed) {
                    return;
                }
                NativeResponse ad = nextAd(mPlacementId);
                if (ad != null) {
                    mListener.onNativeLoad(ad);
                } else {
                    mListener.onNativeFail(NativeErrorCode.NO_FILL);
                }
            }
        });
    }

    public void destroy() {
        mDestroyed = true;
    }

    public interface YouDaoNativeNetworkListener {
        void onNativeLoad(NativeResponse nativeResponse);

        void onNativeFail(NativeErrorCode nativeErrorCode);
    }
}
