/*
 * Decodes an HTTP response body as UTF-8 text.
 */
package com.zaldenix.sdk.other;

public final class HttpResponseUtil {
	
	/**
	 * Returns null for a null response, and also when decoding throws, for example on a null body.
	 */
	public static String readBodyAsString(HttpResponse response) {
        if (response == null) return null;
        String s  = null;
        try {
            s = new String(response.getBody(), "UTF-8");
        } catch (Exception e) {
        }
        return s;
    }
}
