/*
 * Collects device, OS, app, telephony, identifier and storage details into one process-wide
 * instance. Most of these are captured once, in the constructor. Network type, subtype,
 * orientation, density and tablet size are instead read live on each call. getInstance builds the
 * instance on first use. Any later call made 10 or more seconds after the last registration
 * re-registers the battery and sensor helpers on a new background thread, so their readings get
 * refreshed. equals, hashCode and toString cover every captured field through its getter.
 */
package com.zaldenix.sdk.other;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.util.Arrays;

import timber.log.Timber;

public class ClientMetadata {
    private String networkOperator;
    private String mNetworkCountryIso;
    private String networkOperatorName;
    private String udid;
    private String auid;
    /**
     * ram, rom and sdCard come from StorageUtil and stay null if the storage block in the
     * constructor throws before assigning them.
     */
    private String[] ram;
    private String[] rom;
    private String[] sdCard;
    /**
     * Both helpers are created once per instance. Each refresh registers these same objects again,
     * so their values are overwritten in place rather than replaced.
     */
    private BatteryHelper mBatteryHelper;
    private SensorHelper mSensorHelper;
    /**
     * Wall-clock milliseconds of the last refresh. The constructor sets it through refresh, so it
     * is non-null before getInstance can call isExpired.
     */
    private Long mLastRegisterTime;


    /**
     * toString returns the numeric id rather than the constant name, so WIFI prints as "2".
     */
    public enum NetworkType {
        UNKNOWN(0),
        ETHERNET(1),
        WIFI(2),
        MOBILE(3);

        private final int mId;

        NetworkType(int id) {
            mId = id;
        }

        @Override
        public String toString() {
            return Integer.toString(mId);
        }

        /**
         * All five mobile variants collapse to MOBILE. The -1 that callers pass when there is no
         * permission or no active network falls to UNKNOWN.
         */
        private static NetworkType fromAndroidNetworkType(final int type) {
            switch (type) {
                case ConnectivityManager.TYPE_MOBILE:
                case ConnectivityManager.TYPE_MOBILE_DUN:
                case ConnectivityManager.TYPE_MOBILE_HIPRI:
                case ConnectivityManager.TYPE_MOBILE_MMS:
                case ConnectivityManager.TYPE_MOBILE_SUPL:
                    return MOBILE;
                case ConnectivityManager.TYPE_WIFI:
                    return WIFI;
                case ConnectivityManager.TYPE_ETHERNET:
                    return ETHERNET;
                default:
                    return UNKNOWN;
            }
        }
    }

    /**
     * volatile is what makes the double-checked locking below sound: a thread that sees a non-null
     * reference also sees a fully constructed instance.
     */
    private static volatile ClientMetadata sInstance;

    // Product string - device information constants
    private final String mManufacturer;
    private final String mModel;
    private final String mProduct;

    // SDK and App version strings
    private final String mYouDaoVersion;
    private final String mVersionName;

    private final String mVersionSDK;
    private final String mVersionRelease;

    private final Context mAppContext;
    private final ConnectivityManager mConnectivityManager;
    private final String mPackageName;

    /**
     * The first call constructs the instance, and construction already calls refresh. Later calls
     * refresh only once the instance has expired. For example, with creation at t=0, a call at
     * 9.999 s returns the instance unchanged, while a call at 10 s re-registers the helpers and
     * restarts the 10-second window.
     */
    public static ClientMetadata getInstance(final Context context) {
        if (sInstance == null) {
            synchronized (ClientMetadata.class) {
                if (sInstance == null) {
                    sInstance = new ClientMetadata(context);
                }
            }
        } else if (sInstance.isExpired()) {
            sInstance.refresh(context);
        }
        return sInstance;
    }

    private ClientMetadata(final Context context) {
        // Keeping the application context means this long-lived singleton does not hold on to
        // whatever shorter-lived context the first caller passed.
        mAppContext = context.getApplicationContext();
        mConnectivityManager = (ConnectivityManager) mAppContext.getSystemService(
                Context.CONNECTIVITY_SERVICE);

        // Fill in the device information fields
        mManufacturer = Build.MANUFACTURER;
        mModel = Build.MODEL;
        mProduct = Build.PRODUCT;

        // Fill in the Android OS version fields
        mVersionRelease = Build.VERSION.RELEASE;
        // SDK is the API level as a string, alongside the release name above.
        mVersionSDK = Build.VERSION.SDK;


        mYouDaoVersion = "3.9.13";

        // Fill in the mVersionName field by using the package manager on the context
        mVersionName = getVersionName(mAppContext);
        mPackageName = getPackageName(mAppContext);

        final TelephonyManager telephonyManager = (TelephonyManager) mAppContext.getSystemService(
                Context.TELEPHONY_SERVICE);

        networkOperator = telephonyManager.getNetworkOperator();

        // On CDMA phones with a ready SIM, the SIM operator replaces the network operator read
        // just above.
        if (telephonyManager.getPhoneType() == TelephonyManager.PHONE_TYPE_CDMA
                && telephonyManager.getSimState() == TelephonyManager.SIM_STATE_READY) {
            networkOperator = telephonyManager.getSimOperator();
        }

        mNetworkCountryIso = telephonyManager.getNetworkCountryIso();


        // A SecurityException here leaves the operator name null instead of failing construction.
        try {
            networkOperatorName = telephonyManager.getNetworkOperatorName();
        } catch (SecurityException e) {
            networkOperatorName = null;
        }

        // udid gets either an "ifa:" or a "sha:" prefix; see getDeviceIdentifier.
        udid = getDeviceIdentifier(mAppContext);
        // auid holds the raw ANDROID_ID string, unlike the hashed form used in the "sha:" branch
        // of udid.
        auid = Settings.Secure.getString(
                context.getContentResolver(),
                Settings.Secure.ANDROID_ID
        );
        // The helpers must exist before refresh runs, because its thread dereferences both of
        // them.
        mBatteryHelper = new BatteryHelper();
        mSensorHelper = new SensorHelper();
        // A throw at any step is logged and leaves that field and every later one in this block
        // null. For example, a failure in getRomSizeInfo leaves rom and sdCard unset.
        try {
            ram = StorageUtil.getMemorySizeInfo(context);
            rom = StorageUtil.getRomSizeInfo(context);
            sdCard = StorageUtil.getSDCardSizeInfo(context);
        } catch (Exception e) {
            Timber.e(e);
        }


        // refresh comes last so the background thread starts only after every field, including the
        // helpers, has been assigned.
        refresh(context);

    }

    /**
     * Stamps the time before starting the thread, so expiry is counted from the request, not from
     * when registration finishes. Each call starts a new Thread using the caller's context. A
     * failure in either register call is logged there and never reaches getInstance, and a throw
     * from the battery helper skips the sensor registration.
     */
    private void refresh(final Context context) {
        mLastRegisterTime = System.currentTimeMillis();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    mBatteryHelper.register(context);
                    mSensorHelper.register(context);
                } catch (Exception e) {
                    Timber.e(e);
                }
            }
        }).start();

    }

    /**
     * The limit is 10 * 1000 = 10000 ms and the comparison is inclusive: with a last time of 1000
     * and now 11000, the interval is 10000, so the instance is expired.
     */
    private boolean isExpired() {
        long now = System.currentTimeMillis();
        long interval = now - mLastRegisterTime;
        return interval >= 10 * 1000;
    }


    /**
     * Returns null if the context throws while returning its package name.
     */
    private static String getPackageName(Context context) {
        String packageName = null;
        try {
            packageName = context.getPackageName();
        } catch (Exception e) {
            Timber.e("Failed to retrieve PackageInfo#versionName.");
        }
        return packageName;
    }

    /**
     * Looks up this app's own PackageInfo with no flags. Any failure, including a missing package,
     * is logged and yields null.
     */
    private static String getVersionName(Context context) {
        try {
            PackageManager packageManager = context.getPackageManager();
            String packageName = context.getPackageName();
            PackageInfo info = packageManager.getPackageInfo(packageName, 0);
            return info.versionName;
        } catch (Exception exception) {
            Timber.e("Failed to retrieve PackageInfo#versionName.");
            return null;
        }
    }

    /**
     * Prefers the advertising ID, giving "ifa:<id>". Without one, it falls back to the SHA-1 hex
     * of ANDROID_ID as "sha:<hash>". If ANDROID_ID is also null, the result is just "sha:" with
     * nothing after it.
     */
    private static String getDeviceIdentifier(Context context) {
        String id = AdvertisingIdUtil.getAdvertisingId(context);
        if (id != null) {
            return "ifa:" + id;
        } else {
            String androidId = Settings.Secure.getString(context.getContentResolver(),
                    Settings.Secure.ANDROID_ID
            );
            if (androidId == null) {
                androidId = "";
            } else {
                androidId = CommonUtil.sha1Hex(androidId);
            }
            return "sha:" + androidId;
        }
    }

    /**
     * Reads the configuration on each call, so it follows rotations that happen after
     * construction, and returns a one-letter code.
     */
    public String getOrientation() {
        // Anything else, including ORIENTATION_UNDEFINED, maps to "u".
        int screenOrientation = mAppContext.getResources().getConfiguration().orientation;
        String orientation = "u";
        switch (screenOrientation) {
            case Configuration.ORIENTATION_PORTRAIT:
                orientation = "p";
                break;
            case Configuration.ORIENTATION_LANDSCAPE:
                orientation = "l";
                break;
            case Configuration.ORIENTATION_SQUARE:
                orientation = "s";
                break;
            default:
                orientation = "u";
        }
        return orientation;
    }

    /**
     * Returns {@link NetworkType#UNKNOWN} if the ACCESS_NETWORK_STATE permission is not granted or
     * if there is some other error.
     *
     * @return The user's current network type, enforced to be one of {@link NetworkType}.
     */
    public NetworkType getNetworkType() {
        // -1 is the sentinel for "not known"; it stays -1 without the permission or without an
        // active network, and maps to UNKNOWN.
        int networkType = -1;
        if (mAppContext.checkCallingOrSelfPermission("android.permission.ACCESS_NETWORK_STATE") ==
                PackageManager.PERMISSION_GRANTED) {
            NetworkInfo activeNetwork = mConnectivityManager.getActiveNetworkInfo();
            if (activeNetwork != null) {
                networkType = activeNetwork.getType();
            }
        }
        return NetworkType.fromAndroidNetworkType(networkType);
    }

    /**
     * Returns just the unique device ID (IMEI, MEID, ESN, etc.) reflected by the TelephonyManager.
     *
     * @return A String representing the device ID; if the READ_PHONE_STATE permission is not
     * granted, this method returns an empty String.
     */
    public String getDeviceId() {
        // Returns an empty string when the telephony service is unavailable as well as when
        // permission is denied.
        try {
            final TelephonyManager telephonyManager = (TelephonyManager) mAppContext.getSystemService(
                    Context.TELEPHONY_SERVICE);

            if (telephonyManager == null) {
                return "";
            }
            return telephonyManager.getDeviceId();
        } catch (final SecurityException e) {
            // If the user didn't grant READ_PHONE_STATE, return nothing.
            return "";
        }
    }

    /**
     * The display scale factor, such as 2.0 when one dp spans two pixels.
     */
    public float getDensity() {
        return mAppContext.getResources().getDisplayMetrics().density;
    }

    /**
     * Masks out the size bits and compares them. LARGE and XLARGE give true; SMALL, NORMAL and
     * undefined give false.
     */
    public boolean isTablet() {
        return (mAppContext.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /**
     * Returns -1 without the permission, without an active network, or on any non-mobile network.
     */
    public int getNetworkSubtype() {
        int subType = -1;
        if (mAppContext.checkCallingOrSelfPermission("android.permission.ACCESS_NETWORK_STATE") ==
                PackageManager.PERMISSION_GRANTED) {
            NetworkInfo activeNetwork = mConnectivityManager.getActiveNetworkInfo();
            int networkTypeValue = activeNetwork != null ? activeNetwork.getType() : -1;
            final NetworkType networkType = NetworkType.fromAndroidNetworkType(networkTypeValue);
            // The MOBILE branch implies activeNetwork is non-null, because a null network produced
            // -1 and so UNKNOWN.
            if (networkType == NetworkType.MOBILE) {
                subType = activeNetwork.getSubtype();
            }
        }
        return subType;
    }

    public String getNetworkOperator() {
        return networkOperator;
    }

    public String getNetworkCountryIso() {
        return mNetworkCountryIso;
    }

    public String getNetworkOperatorName() {
        return networkOperatorName;
    }

    public String getUdid() {
        return udid;
    }

    public String getAuid() {
        return auid;
    }

    /**
     * Returns the stored array itself, so changes a caller makes to it show up in this shared
     * instance.
     */
    public String[] getRam() {
        return ram;
    }

    public String[] getRom() {
        return rom;
    }

    public String[] getSdCard() {
        return sdCard;
    }

    public BatteryHelper getBatteryHelper() {
        return mBatteryHelper;
    }

    public SensorHelper getSensorHelper() {
        return mSensorHelper;
    }

    public Long getLastRegisterTime() {
        return mLastRegisterTime;
    }

    public String getManufacturer() {
        return mManufacturer;
    }

    public String getModel() {
        return mModel;
    }

    public String getProduct() {
        return mProduct;
    }

    public String getYouDaoVersion() {
        return mYouDaoVersion;
    }

    public String getAppVersionName() {
        return mVersionName;
    }

    public String getOsVersionSdk() {
        return mVersionSDK;
    }

    public String getOsVersionRelease() {
        return mVersionRelease;
    }

    public Context getAppContext() {
        return mAppContext;
    }

    public ConnectivityManager getConnectivityManager() {
        return mConnectivityManager;
    }

    public String getAppPackageName() {
        return mPackageName;
    }

    /**
     * Null-safe equality: two nulls match, and one null against a value does not.
     */
    private static boolean equalOrBothNull(Object first, Object second) {
        return first == null ? second == null : first.equals(second);
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) return true;
        if (!(o instanceof ClientMetadata)) return false;
        ClientMetadata other = (ClientMetadata) o;
        if (!other.canEqual(this)) return false;
        if (!equalOrBothNull(getNetworkOperator(), other.getNetworkOperator())) return false;
        if (!equalOrBothNull(getNetworkCountryIso(), other.getNetworkCountryIso())) return false;
        if (!equalOrBothNull(getNetworkOperatorName(), other.getNetworkOperatorName())) return false;
        if (!equalOrBothNull(getUdid(), other.getUdid())) return false;
        if (!equalOrBothNull(getAuid(), other.getAuid())) return false;
        // The arrays are compared by their contents; plain equals on an array would only match the
        // same array object.
        if (!Arrays.deepEquals(getRam(), other.getRam())) return false;
        if (!Arrays.deepEquals(getRom(), other.getRom())) return false;
        if (!Arrays.deepEquals(getSdCard(), other.getSdCard())) return false;
        if (!equalOrBothNull(getBatteryHelper(), other.getBatteryHelper())) return false;
        if (!equalOrBothNull(getSensorHelper(), other.getSensorHelper())) return false;
        if (!equalOrBothNull(getLastRegisterTime(), other.getLastRegisterTime())) return false;
        if (!equalOrBothNull(getManufacturer(), other.getManufacturer())) return false;
        if (!equalOrBothNull(getModel(), other.getModel())) return false;
        if (!equalOrBothNull(getProduct(), other.getProduct())) return false;
        if (!equalOrBothNull(getYouDaoVersion(), other.getYouDaoVersion())) return false;
        if (!equalOrBothNull(getAppVersionName(), other.getAppVersionName())) return false;
        if (!equalOrBothNull(getOsVersionSdk(), other.getOsVersionSdk())) return false;
        if (!equalOrBothNull(getOsVersionRelease(), other.getOsVersionRelease())) return false;
        if (!equalOrBothNull(getAppContext(), other.getAppContext())) return false;
        if (!equalOrBothNull(getConnectivityManager(), other.getConnectivityManager())) return false;
        if (!equalOrBothNull(getAppPackageName(), other.getAppPackageName())) return false;
        return true;
    }

    protected boolean canEqual(Object other) {
        return other instanceof ClientMetadata;
    }

    /**
     * A null field hashes to 43, the same constant BatteryHelper uses.
     */
    private static int hashOf(Object value) {
        return value == null ? 43 : value.hashCode();
    }

    @Override
    public int hashCode() {
        // The hash starts at 1 and folds in each field with multiplier 59. For example, a null
        // network operator gives 1*59+43 = 102 before the next field is added.
        final int prime = 59;
        int result = 1;
        result = result * prime + hashOf(getNetworkOperator());
        result = result * prime + hashOf(getNetworkCountryIso());
        result = result * prime + hashOf(getNetworkOperatorName());
        result = result * prime + hashOf(getUdid());
        result = result * prime + hashOf(getAuid());
        // deepHashCode returns 0 for a null array, so an unset ram array adds 0 rather than 43.
        result = result * prime + Arrays.deepHashCode(getRam());
        result = result * prime + Arrays.deepHashCode(getRom());
        result = result * prime + Arrays.deepHashCode(getSdCard());
        result = result * prime + hashOf(getBatteryHelper());
        result = result * prime + hashOf(getSensorHelper());
        result = result * prime + hashOf(getLastRegisterTime());
        result = result * prime + hashOf(getManufacturer());
        result = result * prime + hashOf(getModel());
        result = result * prime + hashOf(getProduct());
        result = result * prime + hashOf(getYouDaoVersion());
        result = result * prime + hashOf(getAppVersionName());
        result = result * prime + hashOf(getOsVersionSdk());
        result = result * prime + hashOf(getOsVersionRelease());
        result = result * prime + hashOf(getAppContext());
        result = result * prime + hashOf(getConnectivityManager());
        result = result * prime + hashOf(getAppPackageName());
        return result;
    }

    @Override
    public String toString() {
        // deepToString prints the array contents. The output also includes both device
        // identifiers, udid and auid.
        return "ClientMetadata(networkOperator=" + getNetworkOperator() + ", isoCountryCode=" + getNetworkCountryIso()
                + ", networkOperatorName=" + getNetworkOperatorName() + ", udid=" + getUdid() + ", auid=" + getAuid()
                + ", ram=" + Arrays.deepToString(getRam()) + ", rom=" + Arrays.deepToString(getRom())
                + ", sdCard=" + Arrays.deepToString(getSdCard()) + ", batteryHelper=" + getBatteryHelper()
                + ", sensorHelper=" + getSensorHelper() + ", lastRegistertime=" + getLastRegisterTime()
                + ", mDeviceManufacturer=" + getManufacturer() + ", mDeviceModel=" + getModel()
                + ", mDeviceProduct=" + getProduct() + ", mSdkVersion=" + getYouDaoVersion()
                + ", mAppVersion=" + getAppVersionName() + ", mOSVersionSdk=" + getOsVersionSdk()
                + ", mOSVersionRelease=" + getOsVersionRelease() + ", mContext=" + getAppContext()
                + ", mConnectivityManager=" + getConnectivityManager() + ", packageName=" + getAppPackageName() + ")";
    }


}
