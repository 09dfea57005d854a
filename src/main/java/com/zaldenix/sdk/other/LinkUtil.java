/*
 * Classifies click URLs and click-type codes: web versus market or other schemes, APK downloads,
 * and numeric types carried as strings. canResolveIntent additionally consults a global SDK option
 * and the package manager to learn whether any activity can take an intent.
 */
package com.zaldenix.sdk.other;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.text.TextUtils;

import com.zaldenix.sdk.common.YouDaoAd;

import java.net.URI;
import java.util.List;

public class LinkUtil {

    /**
     * Check whether there is an app that can handle the intent.
     */
    public static boolean canResolveIntent(final Context context, final Intent intent) {
        try {
            // When the SDK option disallows opening other apps, the answer is false even if a
            // matching activity exists.
            if (!YouDaoAd.getYouDaoOptions().isSdkOpenOtherApkEnabled()) {
                return false;
            }

            final PackageManager packageManager = context.getPackageManager();
            final List<ResolveInfo> resolveInfos = packageManager.queryIntentActivities(intent, 0);

            return !resolveInfos.isEmpty();
        } catch (NullPointerException e) {
            return false;
        }
    }


    /**
     * Check whether the url is HTTP or HTTPS url
     */
    public static boolean isHttpOrHttps(final String url) {
        if (url == null) {
            return false;
        }

        String scheme = Uri.parse(url).getScheme();
        return "http".equals(scheme) || "https".equals(scheme);
    }

    private static boolean isMarket(final String url) {
        if (url == null) {
            return false;
        }

        final Uri uri = Uri.parse(url);
        final String scheme = uri.getScheme();
        final String host = uri.getHost();
        return "play.google.com".equals(host) || "market.android.com".equals(host) || "market".equals(scheme);
    }

    public static boolean isNonWebUrl(final String url) {
        // A Play Store https link counts as non-web because isMarket is checked first. A null url
        // is non-web as well.
        return (isMarket(url) || !isHttpOrHttps(url));
    }

    public static boolean isTypeThree(final String clickType){
        return "3".equals(clickType);
    }

    public static boolean isApkLink(final String clickUrl,final String clickType) {
        try {
            if("1".equals(clickType)){
                return  true;
            }
            URI uri = new URI(clickUrl);
            String path = uri.getPath();
            return !TextUtils.isEmpty(path) && path.endsWith(".apk");
        } catch (Exception e) {
            return false;
        }
    }

    public static boolean isTypeTwo(final String clickUrl,final String clickType) {
        // clickUrl is not consulted; only the type code decides.
        return "2".equals(clickType);
    }
}
