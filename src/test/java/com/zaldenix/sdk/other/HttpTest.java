/*
 * Tests the HTTP pieces against a local TestServer. That server records each request as method,
 * path and body, and the User-Agent it received. TrackingUrlSender is tested for GET tracking,
 * form POSTs, clearing brand impressions and the user agent. DownloadTask is tested through
 * ExecutorHolder, along with HttpResponse parsing of streams and JSON headers. Sends finish on
 * other threads, so tests poll with waitFor and never read results right after a call. A new
 * server comes with each test instance and is stopped after each test.
 */
package com.zaldenix.sdk.other;

import static com.zaldenix.sdk.other.TestServer.settle;
import static com.zaldenix.sdk.other.TestServer.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.zaldenix.sdk.nativeads.BrandTrackerMgr;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class HttpTest {
    private final Application mContext = RuntimeEnvironment.getApplication();
    private final TestServer mServer = new TestServer();
    /**
     * The download callback writes these fields and waitFor polls them; volatile makes each write
     * visible to the polling thread.
     */
    private volatile HttpResponse mResult;
    private volatile boolean mDone;

    /**
     * A constructor must declare the checked exception that the mServer field initializer can
     * throw.
     */
    public HttpTest() throws Exception {
    }

    @After
    public void stopServer() {
        mServer.stop();
    }

    private void download(String path, Object... body) throws Exception {
        // Reset before each download so waitFor waits for this download's callback, not an earlier
        // one.
        mDone = false;
        DownloadTask task = new DownloadTask((url, response) -> {
            mResult = response;
            mDone = true;
        });
        Object[] params = new Object[1 + body.length];
        params[0] = new URL(mServer.url(path));
        // Any body objects follow the URL in params. Passing one, as with "a=b", makes the
        // download a POST.
        System.arraycopy(body, 0, params, 1, body.length);
        ExecutorHolder.executeTask(task, params);
        waitFor(() -> mDone);
    }

    @Test
    public void sendsEachTrackingUrlAndSkipsAMalformedOne() throws Exception {
        // The malformed middle URL is skipped and the other two are still sent. containsAll is
        // used because the order of arrival is not fixed.
        TrackingUrlSender.sendTrackingUrls(Arrays.asList(mServer.url("/a"), "not a url", mServer.url("/b")), mContext);
        TrackingUrlSender.sendTrackingUrl(mServer.url("/c"), mContext);
        waitFor(() -> mServer.mRequests.size() == 3);
        assertTrue(mServer.mRequests.containsAll(Arrays.asList("GET /a", "GET /b", "GET /c")));
    }

    @Test
    public void postsTheEncodedPairsAndSkipsNullOnes() throws Exception {
        Map<String, String> params = new LinkedHashMap<>();
        params.put("q", "x y");
        params.put("skipped", null);
        params.put("n", "1");
        TrackingUrlSender.sendTrackingUrlWithParams(mServer.url("/p"), mContext, params);
        waitFor(() -> mServer.mRequests.size() == 1);
        // The LinkedHashMap keeps insertion order, the null-valued pair is dropped, and the space
        // is encoded as %20. That gives q=x%20y&n=1.
        assertEquals("POST /p q=x%20y&n=1", mServer.mRequests.get(0));
    }

    @Test
    public void clearsBrandImpressionsOnlyAfterASuccessfulSend() throws Exception {
        String key = BrandTrackerMgr.IMPRESSION_CACHE_KEY;
        Map<String, String> params = Collections.singletonMap("imp", "1");
        PrefUtil.putBrandAdInfo(mContext, key, "[1]");
        TrackingUrlSender.sendTrackingUrlAndClearImpressions(mServer.url("/fail"), mContext, params);
        waitFor(() -> mServer.mRequests.size() == 1);
        // Once the failed request has arrived, settle lets the sender finish. The cache must still
        // hold "[1]", because impressions are cleared only after a successful send.
        settle();
        assertEquals("[1]", PrefUtil.getBrandAdInfo(mContext, key));

        TrackingUrlSender.sendTrackingUrlAndClearImpressions(mServer.url("/brand"), mContext, params);
        waitFor(() -> PrefUtil.getBrandAdInfo(mContext, key) == null);
        assertEquals("POST /brand imp=1", mServer.mRequests.get(1));
    }

    @Test
    public void downloadsSendTheUserAgentThatWasSetOnce() throws Exception {
        TrackingUrlSender.setUserAgent(mContext);
        String userAgent = TrackingUrlSender.getUserAgent();
        assertFalse(userAgent.isEmpty());
        // A second setUserAgent keeps the value from the first call.
        TrackingUrlSender.setUserAgent(mContext);
        assertEquals(userAgent, TrackingUrlSender.getUserAgent());

        download("/ua");
        assertEquals(userAgent, mServer.mUserAgent);
    }

    @Test
    public void downloadsHandTheResponseOrNullToTheListener() throws Exception {
        download("/get");
        assertEquals(200, mResult.getResponseCode());
        assertEquals("ok", HttpResponseUtil.readBodyAsString(mResult));

        download("/post", "a=b");
        // Index 1 because the GET to /get was request 0.
        assertEquals("POST /post a=b", mServer.mRequests.get(1));

        download("/fail");
        // A failed download gives the listener null instead of a response.
        assertNull(mResult);
    }

    @Test
    public void tasksStartOnlyOnTheMainThread() throws Exception {
        Throwable[] thrown = new Throwable[1];
        Thread thread = new Thread(() -> {
            try {
                // ExecutorHolder.executeTask throws a RuntimeException when called off the main
                // thread; the array lets the lambda pass it out.
                ExecutorHolder.executeTask(new DownloadTask((url, response) -> { }), new URL(mServer.url("/x")));
            } catch (Throwable t) {
                thrown[0] = t;
            }
        });
        thread.start();
        thread.join();
        assertTrue(thrown[0] instanceof RuntimeException);
    }

    @Test
    public void responsesReadTheirBodyAndHeaders() throws Exception {
        Map<String, List<String>> headers = Collections.singletonMap("Content-Type", Arrays.asList("text/plain", "x"));
        HttpResponse response = new HttpResponse(new ByteArrayInputStream("body".getBytes("UTF-8")), 404, headers);
        // The body is read fully in the constructor, which is why the failing stream below throws
        // from new rather than later.
        assertArrayEquals("body".getBytes("UTF-8"), response.getBody());
        assertEquals(4, response.getBodyLength());
        // With several values for one header, getHeaderValue returns the first; for a missing
        // header it returns null.
        assertEquals("text/plain", response.getHeaderValue(HeaderKeys.CONTENT_TYPE));
        assertNull(new HttpResponse(new ByteArrayInputStream(new byte[0]), 200, Collections.emptyMap())
                .getHeaderValue(HeaderKeys.CONTENT_TYPE));
        try {
            new HttpResponse(new InputStream() {
                @Override
                public int read() throws IOException {
                    throw new IOException("connection reset");
                }
            }, 200, headers);
            fail();
        } catch (IOException expected) {
        }

        HttpResponse json = new HttpResponse(new JSONObject().put("Content-Type", "application/json"), "{}");
        // The JSON constructor takes headers from the JSONObject and the body from the string, and
        // reports code 200.
        assertEquals(200, json.getResponseCode());
        assertEquals("application/json", json.getHeaderValue(HeaderKeys.CONTENT_TYPE));
        assertNull(new HttpResponse(new JSONObject(), "{}").getHeaderValue(HeaderKeys.CONTENT_TYPE));
        assertEquals("{}", HttpResponseUtil.readBodyAsString(json));
        assertNull(HttpResponseUtil.readBodyAsString(null));
    }
}
