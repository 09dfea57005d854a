/*
 * Tests the device-info helpers under Robolectric. ClientMetadata builds the snapshot of carrier,
 * IDs, memory, storage, orientation, network and tablet state. BatteryHelper reads the sticky
 * battery broadcast, SensorHelper samples the light and accelerometer sensors, and StorageUtil
 * formats sizes. The tests run in name order: battery, sensors, snapshot, storage. The snapshot
 * therefore follows the sensor test, and static singletons and flags are reset by reflection so
 * that no state carries over from an earlier test.
 */
package com.zaldenix.sdk.other;

import static com.zaldenix.sdk.other.TestServer.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.format.Formatter;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowStatFs;

import java.lang.reflect.Field;

/** Sensors are sampled before the snapshot test's ClientMetadata starts sampling them itself. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
@RunWith(RobolectricTestRunner.class)
public class DeviceTest {
    private final Application mContext = RuntimeEnvironment.getApplication();

    /**
     * Writes a private static field by reflection; the null receiver in set works only because the
     * field is static.
     */
    private static void setStatic(Class<?> klass, String name, Object value) throws Exception {
        Field field = klass.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    @Test
    public void snapshotsTheDevice() throws Exception {
        setStatic(ClientMetadata.class, "sInstance", null);
        TelephonyManager telephony = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(telephony).setNetworkOperator("46000");
        shadowOf(telephony).setNetworkOperatorName("Carrier");
        shadowOf(telephony).setDeviceId("imei");
        Settings.Secure.putString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID, "android-id");

        ClientMetadata metadata = ClientMetadata.getInstance(mContext);
        assertEquals("46000", metadata.getNetworkOperator());
        assertEquals("Carrier", metadata.getNetworkOperatorName());
        // The udid is "sha:" followed by the SHA-1 hex of ANDROID_ID; the auid is the raw
        // ANDROID_ID.
        assertEquals("sha:" + CommonUtil.sha1Hex("android-id"), metadata.getUdid());
        assertEquals("android-id", metadata.getAuid());
        // Four memory entries and two ROM entries, the same lengths StorageUtil.getMemorySizeInfo
        // and getRomSizeInfo return.
        assertEquals(4, metadata.getRam().length);
        assertEquals(2, metadata.getRom().length);
        assertEquals("p", metadata.getOrientation());
        // Without ACCESS_NETWORK_STATE, the network type is UNKNOWN and the subtype is -1.
        assertEquals(ClientMetadata.NetworkType.UNKNOWN, metadata.getNetworkType());
        assertEquals(-1, metadata.getNetworkSubtype());
        assertEquals("imei", metadata.getDeviceId());
        shadowOf(telephony).setReadPhoneStatePermission(false);
        // Device ID is read on each call: after the phone-state permission is revoked, the same
        // instance returns "" rather than null.
        assertEquals("", metadata.getDeviceId());
        assertFalse(metadata.isTablet());

        shadowOf(mContext).grantPermissions(Manifest.permission.ACCESS_NETWORK_STATE);
        // The permission is granted after the snapshot was built, yet the same instance now
        // reports MOBILE with a real subtype, so network fields are read on each call.
        assertEquals(ClientMetadata.NetworkType.MOBILE, metadata.getNetworkType());
        assertNotEquals(-1, metadata.getNetworkSubtype());
        assertEquals(1.0f, metadata.getDensity(), 0);

        // Worked example: a stored time 9 s old is returned unchanged, while one 10 s old is
        // replaced by a later time.
        Long registered = System.currentTimeMillis() - 10 * 1000;
        Field lastRegisterTime = ClientMetadata.class.getDeclaredField("mLastRegisterTime");
        lastRegisterTime.setAccessible(true);
        lastRegisterTime.set(metadata, registered + 1000);
        assertEquals(registered + 1000, (long) ClientMetadata.getInstance(mContext).getLastRegisterTime());
        lastRegisterTime.set(metadata, registered);
        assertTrue(ClientMetadata.getInstance(mContext).getLastRegisterTime() > registered);

        RuntimeEnvironment.setQualifiers("xlarge");
        // isTablet reads the current configuration, so the xlarge qualifier flips it on the same
        // instance.
        assertTrue(metadata.isTablet());
    }

    @Test
    public void batteryReadsTheStickyBroadcastOnce() throws Exception {
        Intent battery = new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 45).putExtra("scale", 100)
                .putExtra("technology", "Li-ion").putExtra("plugged", 2);
        // The broadcast is sent before register, so the helper receives it as a sticky intent
        // without a new send.
        mContext.sendStickyBroadcast(battery);
        BatteryHelper helper = new BatteryHelper();
        helper.register(mContext);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(45, helper.getBatteryLevel());
        assertEquals(100, helper.getBatteryScale());
        assertEquals("Li-ion", helper.getBatterytechnology());
        assertEquals(2, helper.getBatteryPlugged());
        assertTrue(helper.isBatterypresent());
        // After delivery the receiver no longer matches the battery intent, so the helper
        // unregisters once it has read the values.
        assertFalse(shadowOf(mContext).hasReceiverForIntent(battery));
    }

    @Test
    public void sensorsAreSampledForHalfASecond() throws Exception {
        // Clears the static registered flag so this test's first helper registers, whatever ran
        // before.
        setStatic(SensorHelper.class, "registered", false);
        SensorManager manager = (SensorManager) mContext.getSystemService(Context.SENSOR_SERVICE);
        Sensor light = ShadowSensor.newInstance(Sensor.TYPE_LIGHT);
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(manager).addSensor(light);
        shadowOf(manager).addSensor(accelerometer);
        SensorHelper helper = new SensorHelper();
        helper.register(mContext);
        SensorHelper later = new SensorHelper();
        later.register(mContext);
        // Only the first register adds a listener; while the static flag is set, a second helper's
        // register adds none.
        assertFalse(shadowOf(manager).hasListener(later.getListener()));

        shadowOf(manager).sendSensorEventToListeners(SensorEventBuilder.newBuilder(light, new float[] {120f}).build(), light);
        shadowOf(manager).sendSensorEventToListeners(
                SensorEventBuilder.newBuilder(accelerometer, new float[] {1f, 2f, 3f, 4f}).build(), accelerometer);
        // The light reading keeps values[0], and 120f is written as 120. The accelerometer keeps
        // the first three of four values. No gyroscope event was sent, so that reading is null.
        assertEquals("{\"0\":120}", helper.getSensorLight());
        assertEquals("{\"0\":1,\"1\":2,\"2\":3}", helper.getSensorAcc());
        assertNull(helper.getSensorGyr());
        // The helper's listener removes itself after a while, and waitFor polls until the manager
        // no longer holds it.
        waitFor(() -> !shadowOf(manager).hasListener(helper.getListener()));
    }

    @Test
    public void storageSizesAreFormatted() throws Exception {
        // Arguments are block count 1000000, free blocks 500000 and available blocks 250000, with
        // the shadow's default block size of 4096. rom[0] is 1000000 × 4096 = 4096000000, and
        // rom[1] is 250000 × 4096 = 1024000000, so the second entry uses available blocks, not
        // free ones.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 1000000, 500000, 250000);
        String[] rom = StorageUtil.getRomSizeInfo(mContext);
        assertEquals(Formatter.formatFileSize(mContext, 4096000000L), rom[0]);
        assertEquals(Formatter.formatFileSize(mContext, 1024000000L), rom[1]);
        // SD card info still has two entries even though no SD card stats were registered.
        assertEquals(2, StorageUtil.getSDCardSizeInfo(mContext).length);
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        info.availMem = 2000;
        info.totalMem = 8000;
        info.threshold = 1000;
        info.lowMemory = true;
        shadowOf((ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(info);
        // The order is total, available, threshold and the low-memory flag; the three sizes are
        // formatted and the flag is written as "true".
        assertArrayEquals(new String[] {Formatter.formatFileSize(mContext, 8000), Formatter.formatFileSize(mContext, 2000),
                Formatter.formatFileSize(mContext, 1000), "true"}, StorageUtil.getMemorySizeInfo(mContext));
    }
}
