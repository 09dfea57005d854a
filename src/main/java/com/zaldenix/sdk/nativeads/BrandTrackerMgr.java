package com.zaldenix.sdk.nativeads;

import android.content.Context;

import com.zaldenix.sdk.other.PrefUtil;

/**
 * Keeps the brand-ad impressions in the brand-ad preferences until they are sent.
 */
public class BrandTrackerMgr {
    public static final String IMPRESSION_CACHE_KEY = "brandImpressions";

    private static final BrandTrackerMgr sInstance = new BrandTrackerMgr();

    public static BrandTrackerMgr getInstance() {
        return sInstance;
    }

    public void clearImpressionCache(Context context) {
        PrefUtil.putBrandAdInfo(context, IMPRESSION_CACHE_KEY, null);
    }
}
