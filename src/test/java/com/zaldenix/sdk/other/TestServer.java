package com.zaldenix.sdk.other;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A local HTTP server on 127.0.0.1 that records each request as "METHOD /path [body]"; paths
 * under /fail answer 500, the others 200 with the body "ok".
 */
final class TestServer {
    final List<String> mRequests = new CopyOnWriteArrayList<>();
    volatile String mUserAgent;
    private final HttpServer mServer;

    TestServer() throws IOException {
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        mServer.createContext("/", exchange -> {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            IOUtil.copy(exchange.getRequestBody(), body);
            String path = exchange.getRequestURI().getPath();
            mUserAgent = exchange.getRequestHeaders().getFirst("User-agent");
            mRequests.add(exchange.getRequestMethod() + " " + path + (body.size() > 0 ? " " + body : ""));
            exchange.sendResponseHeaders(path.startsWith("/fail") ? 500 : 200, 2);
            exchange.getResponseBody().write("ok".getBytes("UTF-8"));
            exchange.close();
        });
        mServer.start();
    }

    String url(String path) {
        return "http://127.0.0.1:" + mServer.getAddress().getPort() + path;
    }

    void stop() {
        mServer.stop(0);
    }

    /** Runs the main looper until the condition holds, for ten seconds at most. */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; !condition.call(); i++) {
            if (i == 1000) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /** Gives a request under way the time to finish and to report on the main looper. */
    static void settle() throws InterruptedException {
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }
}
