/*
 * Runs one full pass of the SDK's Youdao native path under Robolectric and prints each step to
 * standard output. An ad is queued for a placement, and a YDNative source loads it. The source
 * hands a NativeResponse to the listener, which reads the ad, binds it to a plain View and clicks
 * it. The listener only runs when the main looper is idled, so the order of calls in run matters:
 * set the listener, load, idle, then destroy. The last line prints the ClientMetadata snapshot.
 */
package com.zaldenix.sdk.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.youdao.sdk.nativeads.RequestParameters;
import com.youdao.sdk.nativeads.YouDaoNative;
import com.zaldenix.sdk.data.youdao.YDNative;
import com.zaldenix.sdk.nativeads.NativeErrorCode;
import com.zaldenix.sdk.nativeads.NativeNetworkListener;
import com.zaldenix.sdk.nativeads.NativeResponse;
import com.zaldenix.sdk.other.ClientMetadata;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import timber.log.Timber;

/**
 * An app's part, with Robolectric as the Android host: load one Youdao ad, show it in a view and
 * click it. Run it with: mvn -q -Pexample test
 */
@RunWith(RobolectricTestRunner.class)
public class NativeAdExample {

    @Test
    public void run() throws Exception {
        // Sends android.util.Log output to the console, so log lines appear next to the printed
        // results.
        ShadowLog.stream = System.out;
        // Sends Timber calls through the DebugTree, which logs via android.util.Log and so also
        // reaches the console.
        Timber.plant(new Timber.DebugTree());
        final Application app = RuntimeEnvironment.getApplication();

        // The ad network's part: the Youdao stand-in serves the ad queued for the placement.
        final com.youdao.sdk.nativeads.NativeResponse youdaoAd = new com.youdao.sdk.nativeads.NativeResponse(
                new JSONObject().put("title", "Learn 100 words a day").put("clickDestinationUrl", "https://example.com/app"));
        // This must run before doLoadWork, because loading takes the ad from this placement's
        // queue. With nothing queued, the listener gets onNativeFail with UNSPECIFIED instead.
        YouDaoNative.queueAd("example-placement", youdaoAd);

        YDNative source = new YDNative(app, "example-placement", new RequestParameters());
        source.setNativeNetworkListener(new NativeNetworkListener() {
            @Override
            public void onNativeLoad(NativeResponse response) {
                System.out.println("Ad title: " + response.getTitle());
                System.out.println("Ad click URL: " + response.getClickDestinationUrl());
                View adView = new View(app);
                // Binding records the impression on the Youdao ad right away and gives the view
                // its click listener.
                response.prepare(adView);
                System.out.println("Impression recorded: " + youdaoAd.isImpressionRecorded());
                // The click starts an ACTION_VIEW activity whose data is the ad's click URL, and
                // Robolectric records that start.
                adView.performClick();
                Intent started = shadowOf(app).getNextStartedActivity();
                System.out.println("The click started: " + started.getAction() + " " + started.getData());
            }

            @Override
            public void onNativeFail(NativeErrorCode errorCode) {
                System.out.println("No ad: " + errorCode);
            }
        });
        // Delivery waits on the main looper, so neither callback has run yet when this returns.
        source.doLoadWork();
        shadowOf(Looper.getMainLooper()).idle();
        // This comes after the idle on purpose, because destroying the source before idling drops
        // the pending result.
        source.destroy();

        System.out.println(ClientMetadata.getInstance(app));
    }
}
