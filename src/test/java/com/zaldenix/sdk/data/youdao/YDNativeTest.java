/*
 * Tests YDNative and YDNativeAd against queued Youdao ads. The source is checked through its
 * listener: one load per queued ad, a failure once the queue is empty, and nothing delivered after
 * destroy. The ad is checked directly: its field values, tracker sets handed out as copies, and
 * binding to a View. Binding must record the impression and make a click open the landing URL.
 * Callbacks only arrive after the main looper is idled, so each test idles before it reads
 * mResults.
 */
package com.zaldenix.sdk.data.youdao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import com.youdao.sdk.nativeads.RequestParameters;
import com.youdao.sdk.nativeads.YouDaoNative;
import com.zaldenix.sdk.nativeads.NativeErrorCode;
import com.zaldenix.sdk.nativeads.NativeNetworkListener;
import com.zaldenix.sdk.nativeads.NativeResponse;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class YDNativeTest {
    private final Application mContext = RuntimeEnvironment.getApplication();
    /**
     * Gathers callbacks in the order they arrive: a NativeResponse for each load and a
     * NativeErrorCode for each failure. Tests read them by index.
     */
    private final List<Object> mResults = new ArrayList<>();

    /**
     * Builds a Youdao ad that sets every field the tests read: one impression tracker, one click
     * tracker and extras {"k":"v"}. It sets no main image URL, so getMainImageUrl returns null.
     */
    static com.youdao.sdk.nativeads.NativeResponse youdaoAd(String title, String url) throws Exception {
        return new com.youdao.sdk.nativeads.NativeResponse(new JSONObject()
                .put("title", title).put("clickDestinationUrl", url).put("text", "Body")
                .put("starRating", 4.5).put("impressionMinTimeViewed", 1000)
                .put("impressionTrackers", new org.json.JSONArray(Arrays.asList("http://t/imp")))
                .put("clickTrackers", new org.json.JSONArray(Arrays.asList("http://t/click")))
                .put("extras", new JSONObject().put("k", "v")));
    }

    /** A YDNative for a placement that has the given ad queued, reporting to mResults. */
    private YDNative source(String placement, com.youdao.sdk.nativeads.NativeResponse ad) {
        // Each test uses its own placement name: "load", "destroy" or "show".
        YouDaoNative.queueAd(placement, ad);
        YDNative ydNative = new YDNative(mContext, placement, new RequestParameters());
        ydNative.setNativeNetworkListener(new NativeNetworkListener() {
            @Override
            public void onNativeLoad(NativeResponse nativeResponse) {
                mResults.add(nativeResponse);
            }

            @Override
            public void onNativeFail(NativeErrorCode errorCode) {
                mResults.add(errorCode);
            }
        });
        return ydNative;
    }

    @Test
    public void loadsTheQueuedAdThenFailsWhenNoneIsLeft() throws Exception {
        YDNative ydNative = source("load", youdaoAd("Title", "http://example.test/land"));
        // Both loads run before the idle. The first takes the only queued ad and the second finds
        // the queue empty. Once the looper idles, mResults holds the response at index 0 and
        // UNSPECIFIED at index 1.
        ydNative.doLoadWork();
        ydNative.doLoadWork();
        shadowOf(Looper.getMainLooper()).idle();

        NativeResponse response = (NativeResponse) mResults.get(0);
        assertEquals("Title", response.getTitle());
        assertEquals("http://example.test/land", response.getClickDestinationUrl());
        assertEquals(NativeErrorCode.UNSPECIFIED, mResults.get(1));
    }

    @Test
    public void destroyedSourceDeliversNothing() throws Exception {
        YDNative ydNative = source("destroy", youdaoAd("Title", "http://example.test/land"));
        ydNative.doLoadWork();
        // Destroying before the idle drops the pending delivery, so neither callback runs and
        // mResults stays empty.
        ydNative.destroy();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(mResults.isEmpty());
    }

    @Test
    public void readsTheAdAndHandsOutCopiesOfItsTrackers() throws Exception {
        YDNativeAd ad = new YDNativeAd(youdaoAd("Title", "http://example.test/land"));
        assertEquals("Body", ad.getText());
        assertEquals(4.5, ad.getStarRating(), 0);
        assertEquals(1000, ad.getImpressionMinTimeViewed());
        assertNull(ad.getMainImageUrl());
        assertEquals("v", ad.getExtra("k"));
        // Clearing one returned set and adding to another leaves later calls unchanged, which
        // shows that each getter returns a new copy of its trackers.
        ad.getImpressionTrackers().clear();
        ad.getClickTrackers().add("http://t/other");
        assertEquals(Collections.singleton("http://t/imp"), ad.getImpressionTrackers());
        assertEquals(new HashSet<>(Arrays.asList("http://t/click")), ad.getClickTrackers());
        assertTrue(ad.getOtherTrackers().isEmpty());
    }

    @Test
    public void preparedViewRecordsTheImpressionAndOpensTheAdOnClick() throws Exception {
        com.youdao.sdk.nativeads.NativeResponse raw = youdaoAd("Title", "http://example.test/land");
        source("show", raw).doLoadWork();
        shadowOf(Looper.getMainLooper()).idle();
        NativeResponse response = (NativeResponse) mResults.get(0);
        View view = new View(mContext);

        // The impression is recorded at bind time, before any view time passes, even though the ad
        // sets impressionMinTimeViewed to 1000.
        response.prepare(view);
        assertTrue(raw.isImpressionRecorded());
        view.performClick();
        Intent started = shadowOf(mContext).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals(Uri.parse("http://example.test/land"), started.getData());
        // FLAG_ACTIVITY_NEW_TASK is needed because the activity is started from the Application
        // context, not from an Activity.
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

        // clear removes the click listener that prepare set.
        response.clear(view);
        assertFalse(view.hasOnClickListeners());
    }
}
