/*
 * Every source's ad implements this interface, so NativeResponse can read its text, images,
 * trackers and impression thresholds without knowing the source. NativeResponse.prepare calls
 * attachToView to bind the ad to the app's view, and NativeResponse.clear calls clearClickListener
 * to release that view.
 */
package com.zaldenix.sdk.nativeads;

import android.view.View;

import java.util.Map;
import java.util.Set;

/**
 * One loaded ad of any source, as NativeResponse reads and shows it.
 */
public interface INativeAd {
    String getMainImageUrl();

    String getIconImageUrl();

    String getClickDestinationUrl();

    String getCallToAction();

    String getTitle();

    String getText();

    Double getStarRating();

    String getRenderName();

    Set<String> getImpressionTrackers();

    Set<String> getClickTrackers();

    Set<String> getOtherTrackers();

    int getImpressionMinPercentageViewed();

    int getImpressionMinTimeViewed();

    boolean isOverridingClickTracker();

    boolean isOverridingImpressionTracker();

    Object getExtra(String key);

    Map<String, Object> getExtras();

    void attachToView(View view);

    void onDestroy();

    void onResume();

    void onViewBound(View view);

    void clearClickListener(View view);
}
