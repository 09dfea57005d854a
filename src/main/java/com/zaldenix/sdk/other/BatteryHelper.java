/*
 * Takes one snapshot of the device battery state. register subscribes a receiver to the
 * battery-changed broadcast, the receiver copies the broadcast's extras into fields and then
 * unregisters itself, and the getters return the last values copied. That broadcast is sticky, so
 * a reading normally arrives soon after registering. Until it does, every field keeps its Java
 * default, so the getters return 0, null or false. equals, hashCode and toString are all built
 * from the same fields, read through the getters.
 */
package com.zaldenix.sdk.other;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

public class BatteryHelper {
    private int batteryPlugged;
    private int batteryStaus;
    private int batteryHealth;
    private boolean batterypresent;
    private int batteryVoltage;
    private String batterytechnology;
    /**
     * Level and scale are kept raw; the charge fraction is level divided by scale, so 45 of 100 is
     * 45%. A scale of 0 means either no reading has arrived yet or the extra was absent, since 0
     * is both the field default and the fallback in onReceive.
     */
    private int batteryLevel;
    private int batteryScale;
    /**
     * Temperature as the broadcast sends it, in tenths of a degree Celsius, so 315 means 31.5
     * degrees.
     */
    private int batttemp;

    /**
     * Registers the same receiver object on each call. Because the receiver unregisters itself
     * after one reading, calling register again later takes a fresh snapshot that overwrites every
     * field.
     */
    public void register(Context context) {

        context.registerReceiver(mBatInfoReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
    }

    private BroadcastReceiver mBatInfoReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Only battery-changed intents update the fields; any other action that reaches this
            // receiver is ignored and does not unregister it.
            if (Intent.ACTION_BATTERY_CHANGED.equals(action)) {
                batteryLevel = intent.getIntExtra("level", 0);        //电池剩余容量
                batteryScale = intent.getIntExtra("scale", 0);
                batteryVoltage = intent.getIntExtra("voltage", 0);        //电压
                batttemp = intent.getIntExtra("temperature", 0);      //获得电池温度

                // Status and health fall back to the platform's UNKNOWN constants, not 0, when the
                // extra is missing.
                batteryStaus = intent.getIntExtra("status", BatteryManager.BATTERY_STATUS_UNKNOWN);

                batteryHealth = intent.getIntExtra("health", BatteryManager.BATTERY_HEALTH_UNKNOWN);  //电池健康

                batterytechnology = intent.getStringExtra("technology");   //电池技术

                // Falls back to true when the extra is absent, whereas the field itself reads
                // false before the first broadcast.
                batterypresent = intent.getBooleanExtra("present", true);

                // 0 means running on battery; other values are the platform's plug-type constants.
                batteryPlugged = intent.getIntExtra("plugged", 0);
                // One reading is enough, stop listening until the next register call
                try {
                    // If the receiver is no longer registered, unregisterReceiver throws. The
                    // catch only prints the trace, so the values already stored above are kept.
                    context.unregisterReceiver(this);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    };

    public int getBatteryPlugged() {
        return batteryPlugged;
    }

    public int getBatteryStaus() {
        return batteryStaus;
    }

    public int getBatteryHealth() {
        return batteryHealth;
    }

    public boolean isBatterypresent() {
        return batterypresent;
    }

    public int getBatteryVoltage() {
        return batteryVoltage;
    }

    public String getBatterytechnology() {
        return batterytechnology;
    }

    public int getBatteryLevel() {
        return batteryLevel;
    }

    public int getBatteryScale() {
        return batteryScale;
    }

    public int getBatttemp() {
        return batttemp;
    }

    public BroadcastReceiver getBatInfoReceiver() {
        return mBatInfoReceiver;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) return true;
        if (!(o instanceof BatteryHelper)) return false;
        BatteryHelper other = (BatteryHelper) o;
        // canEqual lets a subclass refuse equality with a plain BatteryHelper, which keeps equals
        // symmetric in both directions.
        if (!other.canEqual(this)) return false;
        if (getBatteryPlugged() != other.getBatteryPlugged()) return false;
        if (getBatteryStaus() != other.getBatteryStaus()) return false;
        if (getBatteryHealth() != other.getBatteryHealth()) return false;
        if (isBatterypresent() != other.isBatterypresent()) return false;
        if (getBatteryVoltage() != other.getBatteryVoltage()) return false;
        String technology = getBatterytechnology();
        String otherTechnology = other.getBatterytechnology();
        if (technology == null ? otherTechnology != null : !technology.equals(otherTechnology)) return false;
        if (getBatteryLevel() != other.getBatteryLevel()) return false;
        if (getBatteryScale() != other.getBatteryScale()) return false;
        if (getBatttemp() != other.getBatttemp()) return false;
        BroadcastReceiver receiver = getBatInfoReceiver();
        BroadcastReceiver otherReceiver = other.getBatInfoReceiver();
        if (receiver == null ? otherReceiver != null : !receiver.equals(otherReceiver)) return false;
        return true;
    }

    protected boolean canEqual(Object other) {
        return other instanceof BatteryHelper;
    }

    @Override
    public int hashCode() {
        // The hash starts at 1 and folds in each field with multiplier 59. For example, plugged 2
        // gives 1*59+2 = 61 before status is added.
        final int prime = 59;
        int result = 1;
        result = result * prime + getBatteryPlugged();
        result = result * prime + getBatteryStaus();
        result = result * prime + getBatteryHealth();
        // The boolean adds 79 for true and 97 for false; a null technology or null receiver adds
        // 43.
        result = result * prime + (isBatterypresent() ? 79 : 97);
        result = result * prime + getBatteryVoltage();
        String technology = getBatterytechnology();
        result = result * prime + (technology == null ? 43 : technology.hashCode());
        result = result * prime + getBatteryLevel();
        result = result * prime + getBatteryScale();
        result = result * prime + getBatttemp();
        BroadcastReceiver receiver = getBatInfoReceiver();
        result = result * prime + (receiver == null ? 43 : receiver.hashCode());
        return result;
    }

    @Override
    public String toString() {
        // Some labels differ from the field names, for example batteryPlu and batteryvol.
        return "BatteryHelper(batteryPlu=" + getBatteryPlugged() + ", batteryStaus=" + getBatteryStaus()
                + ", batteryHealth=" + getBatteryHealth() + ", batterypresent=" + isBatterypresent()
                + ", batteryvol=" + getBatteryVoltage() + ", batterytechnology=" + getBatterytechnology()
                + ", batteryLevel=" + getBatteryLevel() + ", batteryScale=" + getBatteryScale()
                + ", batttemp=" + getBatttemp() + ", mBatInfoReceiver=" + getBatInfoReceiver() + ")";
    }
}
