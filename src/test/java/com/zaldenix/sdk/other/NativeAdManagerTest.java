/*
 * Tests the NativeAdManager singleton against a local TestServer. Entries are matched by click URL
 * and keep their first key. A click is sent once until stopAll, and a failed click is retried
 * every ten seconds while online until its budget runs out. A restarted entry is sent once without
 * retry, and the display title falls back as expected. The manager is shared by all tests, so each
 * uses its own keys and URLs. Retries wait on the main looper's clock, so time is advanced with
 * passTenSeconds.
 */
package com.zaldenix.sdk.other;

import static com.zaldenix.sdk.other.TestServer.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.zaldenix.sdk.data.youdao.YDNativeAd;
import com.zaldenix.sdk.nativeads.NativeResponse;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class NativeAdManagerTest {
    private final Application mContext = RuntimeEnvironment.getApplication();
    private final NativeAdManager mManager = NativeAdManager.getInstance();
    private TestServer mServer;

    @Before
    public void startServer() throws Exception {
        mServer = new TestServer();
        shadowOf(mContext).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE);
    }

    @After
    public void stopServer() {
        mServer.stop();
    }

    /**
     * Wraps a JSON Youdao ad in YDNativeAd and NativeResponse with no event listener. The click
     * URL is what the manager requests.
     */
    private NativeResponse ad(String title, String url) throws Exception {
        return new NativeResponse(mContext, new YDNativeAd(new com.youdao.sdk.nativeads.NativeResponse(
                new JSONObject().put("title", title).put("clickDestinationUrl", url))), null);
    }

    private void waitForRequests(int count) throws Exception {
        waitFor(() -> mServer.mRequests.size() == count);
    }

    private static void passTenSeconds() {
        // Advances the main looper's clock by ten seconds, which runs any retry scheduled for that
        // time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
    }

    @Test
    public void aClickIsSentOnceUntilTheEntriesAreStopped() throws Exception {
        NativeResponse response = ad("Title", mServer.url("/click"));
        mManager.handleClick(mContext, "click", response);
        waitFor(() -> mManager.findByKey("click").isFinished());
        NativeAdManager.NativeAdEntry entry = mManager.findByKey("click");
        assertEquals(1, entry.getClickCount());
        // One click gives one request and a click count of 1.
        assertEquals(1, mServer.mRequests.size());

        mManager.handleClick(mContext, "click", response);
        // A second click on a finished entry leaves it finished.
        assertTrue(entry.isFinished());
        mManager.stopAll();
        assertTrue(entry.isStopped());
        mManager.handleClick(mContext, "click", response);
        // After stopAll, a click sends again, giving request 2 and click count 2.
        waitForRequests(2);
        waitFor(() -> entry.getClickCount() == 2);
    }

    @Test
    public void aFailedClickIsRetriedEveryTenSecondsWhileOnlineUntilTheBudgetIsSpent() throws Exception {
        mManager.handleClick(mContext, "retry", ad("Title", mServer.url("/fail/retry")));
        waitForRequests(1);
        NativeAdManager.NativeAdEntry entry = mManager.findByKey("retry");
        waitFor(() -> !entry.isActive());

        ConnectivityManager connectivity = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        // Without an active network, the two ticks below send no retry.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        passTenSeconds();
        passTenSeconds();
        assertEquals(1, mServer.mRequests.size());

        shadowOf(connectivity).setActiveNetworkInfo(online);
        // Back online, each tick sends one retry: 11 ticks raise the count from 1 to 12, and the
        // tick after the loop sends none.
        for (int sent = 2; sent <= 12; sent++) {
            passTenSeconds();
            waitForRequests(sent);
            waitFor(() -> !entry.isActive());
        }
        passTenSeconds();
        assertEquals(12, mServer.mRequests.size());
    }

    @Test
    public void aRestartedEntryIsSentOnceWithoutRetry() throws Exception {
        mManager.getOrCreateEntry("restart", ad("Title", mServer.url("/fail/restart")));
        mManager.restartEntry(mContext, "restart");
        waitForRequests(1);
        waitFor(() -> !mManager.findByKey("restart").isActive());
        passTenSeconds();
        // The failed restart gets no retry ten seconds later.
        assertEquals(1, mServer.mRequests.size());
    }

    @Test
    public void aMalformedClickUrlIsNotRequested() throws Exception {
        mManager.handleClick(mContext, "malformed", ad("Title", "not a url"));
        // A malformed URL never makes the entry active, so no request is sent.
        assertFalse(mManager.findByKey("malformed").isActive());
    }

    @Test
    public void entriesAreMatchedByClickUrlAndKeepTheirFirstKey() throws Exception {
        String url = mServer.url("/match");
        NativeAdManager.NativeAdEntry entry = mManager.getOrCreateEntry("first", ad("Title", url));
        NativeResponse second = ad("Other", url);
        // The same click URL returns the existing entry. It keeps the key "first" and takes the
        // newer response, so "second" is never a key.
        assertSame(entry, mManager.getOrCreateEntry("second", second));
        assertEquals("first", entry.getKey());
        assertSame(second, entry.getNativeResponse());
        assertSame(entry, mManager.findByClickUrl(url));
        assertNull(mManager.findByKey("second"));
        // A null key creates nothing and returns null.
        assertNull(mManager.getOrCreateEntry(null, second));
        NativeAdManager.NativeAdEntry noUrl = mManager.getOrCreateEntry("no url", ad("Title", null));
        assertNull(mManager.findByClickUrl(mServer.url("/other")));
        // Ads without a click URL share one entry. Creating entries sends no request.
        assertSame(noUrl, mManager.getOrCreateEntry("no url again", ad("Other", null)));
        assertTrue(mServer.mRequests.isEmpty());
    }

    @Test
    public void theDisplayTitleIsTheStoredTitleOnlyWithoutAResponse() throws Exception {
        NativeAdManager.NativeAdEntry entry = mManager.getOrCreateEntry("title", ad("Title", mServer.url("/title")));
        // While a response is attached, the display title is the fixed label string, not the ad's
        // title.
        assertEquals("推广", entry.getDisplayTitle());
        entry.setNativeResponse(null);
        assertEquals("Title", entry.getDisplayTitle());
        NativeAdManager.NativeAdEntry untitled = mManager.getOrCreateEntry("untitled", ad("", mServer.url("/untitled")));
        untitled.setNativeResponse(null);
        // Without a response, an empty stored title also falls back to the fixed label.
        assertEquals("推广", untitled.getDisplayTitle());
    }
}
