/*
 * Opens app-private SharedPreferences files: a fixed settings file, any named file, and a fixed
 * brand-ad file used as a string key-value store.
 */
package com.zaldenix.sdk.other;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 偏好设置帮助类
 */
public final class PrefUtil {

    public static SharedPreferences getSettings(Context ctx) {
        return ctx.getSharedPreferences("iyuAdSettings", Context.MODE_PRIVATE);
    }

    public static SharedPreferences getPref(Context ctx, String name) {
        return ctx.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public static String getBrandAdInfo(Context ctx, String key) {
        SharedPreferences prefs = getPref(ctx, "iyuAdBrandAd");
        // An absent key yields null.
        return prefs.getString(key, null);
    }

    public static void putBrandAdInfo(Context ctx, String key, String value) {
        SharedPreferences prefs = getPref(ctx, "iyuAdBrandAd");
        // commit writes synchronously and blocks the calling thread until the write finishes.
        prefs.edit().putString(key, value).commit();
    }


}
