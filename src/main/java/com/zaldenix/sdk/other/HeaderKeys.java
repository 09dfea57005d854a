package com.zaldenix.sdk.other;

/**
 * Names of the response headers that HttpResponse.getHeaderValue looks up.
 */
public enum HeaderKeys {
    CONTENT_TYPE("Content-Type");

    private final String mKey;

    HeaderKeys(String key) {
        mKey = key;
    }

    public String getKey() {
        return mKey;
    }
}
