/*
 * Stream helpers. copy moves every byte from in to out in chunks of 8192 bytes until read returns
 * -1, and leaves both streams open. close does nothing on null and logs an IOException instead of
 * throwing it.
 */
package com.zaldenix.sdk.other;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import timber.log.Timber;

public final class IOUtil {

    public static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int count;
        while ((count = in.read(buffer)) != -1) {
            out.write(buffer, 0, count);
        }
    }

    public static void close(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (IOException e) {
            Timber.w(e);
        }
    }
}
