/*
 * Exercises the SDK's small helper classes (hashing and ids, link sorting, connectivity,
 * preferences, reflection and the advertising id) under Robolectric, against the application
 * context. Each test shapes what the helpers see through Robolectric shadows: resolve infos and
 * installed packages on the package manager, granted permissions, and the active network. The
 * single global option touched, the YouDaoAd flag for opening other apps, is switched off inside
 * one test and restored in a finally block so later tests see it enabled.
 */
package com.zaldenix.sdk.other;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.Uri;

import com.zaldenix.sdk.common.YouDaoAd;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UtilTest {
    /**
     * Robolectric gives each test a fresh application, so permissions, packages and preferences
     * set in one test do not carry into the next; static fields such as the YouDaoAd options do
     * carry over.
     */
    private final Application mContext = RuntimeEnvironment.getApplication();

    @Test
    public void commonUtilHashesCountsAndReplaces() {
        assertEquals("a9993e364706816aba3e25717850c26c9cd0d89d", CommonUtil.sha1Hex("abc"));
        assertEquals("", CommonUtil.sha1Hex(null));
        // nextId is a shared counter, so the +1 check below holds only while nothing else draws an
        // id between the two calls.
        long id = CommonUtil.nextId();
        assertTrue(id > 0);
        assertEquals(id + 1, CommonUtil.nextId());
        // 6 is binary 110: the 4 bit is set and the 1 bit is not.
        assertTrue(CommonUtil.hasFlag(6, 4));
        assertFalse(CommonUtil.hasFlag(6, 1));
        assertTrue(CommonUtil.isPackageNameExist(mContext.getPackageName(), mContext));
        assertFalse(CommonUtil.isPackageNameExist("com.example.absent", mContext));
        assertEquals("a+b", CommonUtil.replaceText("a-b", "-", "+"));
        // Empty input gives null rather than an empty string.
        assertNull(CommonUtil.replaceText("", "-", "+"));
    }

    @Test
    public void intentsResolveOnlyWhileTheSdkMayOpenOtherApps() {
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse("http://example.test/"));
        // Robolectric's package manager knows no activity for this intent until one is registered
        // below.
        assertFalse(LinkUtil.canResolveIntent(mContext, view));
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new android.content.pm.ActivityInfo();
        browser.activityInfo.packageName = "com.example.browser";
        browser.activityInfo.name = "Browser";
        shadowOf(mContext.getPackageManager()).addResolveInfoForIntent(view, browser);
        assertTrue(LinkUtil.canResolveIntent(mContext, view));
        assertFalse(LinkUtil.canResolveIntent(null, view));
        // With the option off, resolving fails even though a matching activity is registered.
        YouDaoAd.getYouDaoOptions().setSdkOpenOtherApkEnabled(false);
        try {
            assertFalse(LinkUtil.canResolveIntent(mContext, view));
        } finally {
            YouDaoAd.getYouDaoOptions().setSdkOpenOtherApkEnabled(true);
        }
    }

    @Test
    public void linksAreSortedBySchemeHostPathAndClickType() {
        assertTrue(LinkUtil.isHttpOrHttps("https://example.test/"));
        // The scheme check is case-sensitive, so an upper-case scheme is not treated as web.
        assertFalse(LinkUtil.isHttpOrHttps("HTTP://example.test/"));
        assertFalse(LinkUtil.isHttpOrHttps(null));
        assertTrue(LinkUtil.isNonWebUrl("https://play.google.com/store/apps"));
        assertTrue(LinkUtil.isNonWebUrl("market://details?id=x"));
        assertFalse(LinkUtil.isNonWebUrl("http://example.test/"));
        // Either test makes a link an APK link: a path ending in .apk, with the query ignored, or
        // the type "1" whatever the URL.
        assertTrue(LinkUtil.isApkLink("http://example.test/x/app.apk?v=2", "0"));
        assertTrue(LinkUtil.isApkLink("http://example.test/", "1"));
        // With type "0" a string that does not parse as a URL, or null, is not an APK link.
        assertFalse(LinkUtil.isApkLink("not a uri at all", "0"));
        assertFalse(LinkUtil.isApkLink(null, "0"));
        assertTrue(LinkUtil.isTypeTwo(null, "2"));
        assertTrue(LinkUtil.isTypeThree("3"));
        assertFalse(LinkUtil.isTypeThree("2"));
    }

    @Test
    public void connectivityFollowsPermissionsAndTheActiveNetwork() {
        assertFalse(NetworkUtil.isConnected(null));
        // Even with Robolectric's default active network, a missing INTERNET permission means not
        // connected.
        assertFalse(NetworkUtil.isConnected(mContext));
        assertFalse(NetworkUtil.hasPermission(mContext, Manifest.permission.INTERNET));
        shadowOf(mContext).grantPermissions(Manifest.permission.INTERNET);
        assertTrue(NetworkUtil.hasPermission(mContext, Manifest.permission.INTERNET));
        // INTERNET alone is enough here; ACCESS_NETWORK_STATE is not needed for a true result.
        assertTrue(NetworkUtil.isConnected(mContext));
        shadowOf(mContext).grantPermissions(Manifest.permission.ACCESS_NETWORK_STATE);
        assertTrue(NetworkUtil.isConnected(mContext));
        ConnectivityManager connectivity = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(null);
        assertFalse(NetworkUtil.isConnected(mContext));
    }

    @Test
    public void settingsAndBrandAdInfoLiveInSeparateFiles() {
        assertNull(PrefUtil.getBrandAdInfo(mContext, "ad"));
        PrefUtil.putBrandAdInfo(mContext, "ad", "seen");
        assertEquals("seen", PrefUtil.getBrandAdInfo(mContext, "ad"));
        // The brand ad entry goes to its own store, so the settings preferences never gain the
        // key.
        assertFalse(PrefUtil.getSettings(mContext).contains("ad"));
    }

    static class Base {
        /**
         * Private, so only a lookup that walks up to Base's declared methods can find it from
         * Child.
         */
        private String hidden(String value) {
            return value;
        }
    }

    static class Child extends Base {
        static int twice(int value) {
            return value * 2;
        }
    }

    @Test
    public void reflectionLooksUpTheSuperclassesAndInvokes() throws Exception {
        assertEquals(Base.class, ReflectUtil.lookForMethod(Child.class, "hidden", String.class).getDeclaringClass());
        try {
            // Parameter types must match exactly; Object does not match the String parameter.
            ReflectUtil.lookForMethod(Child.class, "hidden", Object.class);
            fail();
        } catch (NoSuchMethodException expected) {
        }
        assertTrue(ReflectUtil.isClassExist("com.zaldenix.sdk.other.ReflectUtil"));
        assertFalse(ReflectUtil.isClassExist("com.example.Absent"));
        // A null target with a target class makes a static call: twice(4) returns 8.
        assertEquals(8, new ReflectUtil.MethodInvoker(null, "twice").setTargetClass(Child.class)
                .addArg(int.class, 4).invoke());
        // hidden is private in Base, so the call needs setAccessible(true) even on a Child
        // instance.
        assertEquals("x", new ReflectUtil.MethodInvoker(new Child(), "hidden").addArg(String.class, "x")
                .setAccessible(true).invoke());
    }

    @Test
    public void advertisingIdIsReadOnlyWhenPlayServicesAreInstalled() {
        // Values are stored up front so the two checks before the install show that they are
        // withheld while Play services is missing.
        PrefUtil.getSettings(mContext).edit().putString("advertisingId", "ad-id")
                .putBoolean("isLimitAdTrackingEnabled", true).commit();
        assertNull(AdvertisingIdUtil.getAdvertisingId(mContext));
        assertFalse(AdvertisingIdUtil.isAdTrackingLimited(mContext));

        PackageInfo playServices = new PackageInfo();
        playServices.packageName = "com.google.android.gms";
        // Installing the package makes the GooglePlayServicesUtil stub report success, after which
        // the stored id and flag are returned.
        shadowOf(mContext.getPackageManager()).installPackage(playServices);
        assertEquals("ad-id", AdvertisingIdUtil.getAdvertisingId(mContext));
        assertTrue(AdvertisingIdUtil.isAdTrackingLimited(mContext));
    }
}
