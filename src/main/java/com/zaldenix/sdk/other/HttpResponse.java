/*
 * Holds one HTTP response as an in-memory body plus either a header map or a JSON object,
 * depending on which of two constructors built it. The stream constructor reads the entire body
 * and keeps the real status code and headers. The JSON constructor wraps an already parsed object
 * and its text, with status 200 and no header map. getHeaderValue looks a key up in whichever of
 * the two sources is set.
 */
package com.zaldenix.sdk.other;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

public class HttpResponse {
    private final int mResponseCode;
    private final long mBodyLength;
    /**
     * Starts as an empty array, so the body stays non-null even when UTF-8 encoding fails in the
     * JSON constructor.
     */
    private byte[] mBodyBytes = new byte[]{};
    private final Map<String, List<String>> mHeaderMap;
    private final JSONObject mJson;

    /**
     * Buffers the whole body into memory. If the read fails, its IOException reaches the caller.
     */
    public HttpResponse(InputStream is, int responseCode, Map<String, List<String>> headerMap)
            throws IOException {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        BufferedInputStream bis = null;
        try {
            // 从is中读取响应正文
            bis = new BufferedInputStream(is);
            IOUtil.copy(bis, baos);
            mBodyBytes = baos.toByteArray();
        } finally {
            // Both streams are closed in finally even when the copy throws. Closing the buffered
            // wrapper also closes is.
            IOUtil.close(bis);
            IOUtil.close(baos);
        }

        mResponseCode = responseCode;
        mBodyLength = mBodyBytes.length;
        mJson = null;
        mHeaderMap = headerMap;
        // headerMap is dereferenced here, so this constructor needs a non-null map.
        Timber.i("finish create http response, body length : %s, header map size : %s", mBodyLength, headerMap.size());
    }

    public HttpResponse(JSONObject json, String body) {
        mHeaderMap = null;
        mJson = json;
        try {
            // body must be non-null. On an encoding failure the body stays the empty array and its
            // length is 0.
            mBodyBytes = body.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        mBodyLength = mBodyBytes.length;
        // The status is fixed at 200 whatever the JSON holds.
        mResponseCode = HttpURLConnection.HTTP_OK;
    }

    public String getHeaderValue(HeaderKeys headerKey) {
        String result = null;
        if (mHeaderMap != null) {
            for (Iterator<Map.Entry<String, List<String>>> it = mHeaderMap.entrySet().iterator(); it.hasNext(); ) {
                Map.Entry<String, List<String>> entry = it.next();
                String key = entry.getKey();
                // Keys are compared with equals, so matching is case-sensitive and a null map key
                // never matches.
                if (headerKey.getKey().equals(key)) {
                    List<String> value = entry.getValue();
                    // Only the first value of a repeated header is returned. An empty value list
                    // would throw IndexOutOfBoundsException.
                    result = value.get(0);
                    break;
                }
            }
        }
        if (mJson != null) {
            try {
                // The JSON lookup runs after the header loop and overwrites its result. A missing
                // key throws JSONException, which is printed and leaves result unchanged.
                result = mJson.getString(headerKey.getKey());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    public byte[] getBody() {
        return mBodyBytes;
    }

    public int getResponseCode() {
        return mResponseCode;
    }

    public long getBodyLength() {
        return mBodyLength;
    }

    public Map<String, List<String>> getHeaderMap() {
        return mHeaderMap;
    }

    public JSONObject getJson() {
        return mJson;
    }

}
