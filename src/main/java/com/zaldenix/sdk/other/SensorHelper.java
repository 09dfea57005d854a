/*
 * Samples motion and environment sensors for a short window and keeps the latest reading of each
 * as JSON text. register obtains the SensorManager, attaches one shared listener to twelve sensor
 * types at the fastest rate, and schedules a timer that detaches it after 500 ms. Each callback
 * turns up to three values into a JSON object and stores it in the field for that sensor's type.
 * Lombok generates getters, equals, hashCode and toString over these fields. A static flag lets
 * registration happen at most once, shared by every instance.
 */
package com.zaldenix.sdk.other;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Build;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.ToString;
import timber.log.Timber;

@Getter
@EqualsAndHashCode
@ToString
public class SensorHelper {
    /**
     * Each field holds the JSON of the latest event for its sensor, or null if none arrived. For
     * example, accelerometer values 0.5, 9.75, -1.25 give {"0":0.5,"1":9.75,"2":-1.25}.
     */
    private String sensorAcc = null;// 加速度传感器
    private String sensorGra = null;// 重力传感器
    private String sensorLineacc = null;// 线性加速度
    private String sensorGyr = null;// 陀螺仪
    private String sensorRota = null;// 旋转矢量
    private String sensorLight = null;// 光线传感器
    private String sensorHumi = null;// 湿度传感器
    private String sensorPres = null;// 压力传感器
    private String sensorTemp = null;// 温度传感器
    private String sensorProx = null;// 邻近传感器
    private String sensorOrien = null;// 方向传感器
    private String sensorMagn = null;// 磁场传感器
    private SensorManager sm = null;
    /**
     * Static, so after the first register call on any instance, later calls on every instance do
     * nothing and leave their own sm null. Nothing in this class clears it.
     */
    private static boolean registered;
    /**
     * One listener serves every registered sensor and dispatches on the event's sensor type.
     */
    private SensorEventListener listener = new SensorEventListener() {
        public void onSensorChanged(SensorEvent event) {
            if (event != null && event.values != null) {
                JSONObject json = new JSONObject();
                try {
                    // Only the first three values are kept: the rotation vector's extra components
                    // are dropped, and a one-value sensor such as light produces just the "0" key.
                    if (event.values.length >= 1) {
                        json.put("0", event.values[0]);
                    }
                    if (event.values.length >= 2) {
                        json.put("1", event.values[1]);
                    }
                    if (event.values.length >= 3) {
                        json.put("2", event.values[2]);
                    }
                    String jsonText = json.toString();
                    switch (event.sensor.getType()) {
                        case Sensor.TYPE_ACCELEROMETER:// 加速度计
                            sensorAcc = jsonText;
                            break;
                        case Sensor.TYPE_GRAVITY:// 重力传感器
                            sensorGra = jsonText;
                            break;
                        case Sensor.TYPE_LINEAR_ACCELERATION:// 线性加速度传感器
                            sensorLineacc = jsonText;
                            break;
                        case Sensor.TYPE_GYROSCOPE:// 陀螺仪
                            sensorGyr = jsonText;
                            break;
                        case Sensor.TYPE_ROTATION_VECTOR:// 旋转矢量
                            sensorRota = jsonText;
                            break;
                        case Sensor.TYPE_LIGHT:// 环境光传感器
                            sensorLight = jsonText;
                            break;
                        case Sensor.TYPE_RELATIVE_HUMIDITY:// 湿度传感器
                            sensorHumi = jsonText;
                            break;
                        case Sensor.TYPE_PRESSURE:// 压力传感器
                            sensorPres = jsonText;
                            break;
                        case Sensor.TYPE_AMBIENT_TEMPERATURE:// 温度传感器
                            sensorTemp = jsonText;
                            break;
                        case Sensor.TYPE_PROXIMITY:// 接近传感器
                            sensorProx = jsonText;
                            break;
                        case Sensor.TYPE_ORIENTATION:// 方向传感器
                            sensorOrien = jsonText;
                            break;
                        case Sensor.TYPE_MAGNETIC_FIELD:// 磁场传感器
                            sensorMagn = jsonText;
                            break;
                        // Events from types not listed here are ignored.
                        default:
                            break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        public void onAccuracyChanged(Sensor sensor, int accuracy) {
            Timber.d("onAccuracyChanged: %s, accuracy: %s", sensor.toString(), accuracy);
        }
    };

    void register(Context context) {
        if (!registered) {
            registered = true;
            // sm is kept in a field so the timer task can later unregister the same listener.
            sm = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);

            // The four-argument overload with a maximum report latency exists from API 19. Older
            // devices register the same eight sensors without it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                // API level 19 以上，添加batchMode参数，设置最大上报延迟为100微秒。
                sm.registerListener(listener, sm.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_FASTEST, 100);
                sm.registerListener(listener, sm.getDefaultSensor(Sensor.TYPE_GRAVITY), SensorManager.SENSOR_DELAY_FASTEST, 100);
                sm.registerListener(listener, sm.getDefaultSensor(Sensor.TYPE_LINEAR_ACCELERATION), SensorManager.SENSOR_DELAY_FASTEST, 100);
                sm.registerListener(listener, sm.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR), SensorManager.SENSOR_DELAY_FASTEST, 100);
                sm.registerListener(listener, sm.getDefaultSensor(Sensor.TYPE_GYROSCOPE), SensorManager.SENSOR_DELAY_FASTEST, 100);
                sm.registerListener(listener, sm.getDefaultSensor(Sensor.TYPE_PRESSURE), SensorManager.SENSOR_DELAY_FASTEST, 100);
                sm.registerListener(listener, sm.getDefaultSensor(Sensor.TYPE_ORIENTATION), SensorManager.SENSOR_DELAY_FASTEST, 100);
                sm.registerListener(listener, sm.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD), SensorManager.SENSOR_DELAY_FASTEST, 100);
            } else {
                sm.registerListener(listener, sm.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_FASTEST);
                sm.registerListener(listener, sm.getDefaultSensor(Sensor.TYPE_GRAVITY), SensorManager.SENSOR_DELAY_FASTEST);
                sm.registerListener(listener, sm.getDefaultSensor(Sensor.TYPE_LINEAR_ACCELERATION), SensorManager.SENSOR_DELAY_FASTEST);
                sm.registerListener(listener, sm.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR), SensorManager.SENSOR_DELAY_FASTEST);
                sm.registerListener(listener, sm.getDefaultSensor(Sensor.TYPE_GYROSCOPE), SensorManager.SENSOR_DELAY_FASTEST);
                sm.registerListener(listener, sm.getDefaultSensor(Sensor.TYPE_PRESSURE), SensorManager.SENSOR_DELAY_FASTEST);
                sm.registerListener(listener, sm.getDefaultSensor(Sensor.TYPE_ORIENTATION), SensorManager.SENSOR_DELAY_FASTEST);
                sm.registerListener(listener, sm.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD), SensorManager.SENSOR_DELAY_FASTEST);
            }
            // Light, ambient temperature, humidity and proximity are registered without a latency
            // argument on every API level. getDefaultSensor returns null for absent hardware, and
            // registerListener then returns false without registering.
            sm.registerListener(listener, sm.getDefaultSensor(Sensor.TYPE_LIGHT), SensorManager.SENSOR_DELAY_FASTEST);
            sm.registerListener(listener, sm.getDefaultSensor(Sensor.TYPE_AMBIENT_TEMPERATURE), SensorManager.SENSOR_DELAY_FASTEST);
            sm.registerListener(listener, sm.getDefaultSensor(Sensor.TYPE_RELATIVE_HUMIDITY), SensorManager.SENSOR_DELAY_FASTEST);
            sm.registerListener(listener, sm.getDefaultSensor(Sensor.TYPE_PROXIMITY), SensorManager.SENSOR_DELAY_FASTEST);

            // 500毫秒后注销监听
            TimerTask task = new TimerTask() {
                @Override
                public void run() {
                    // Unregistering the listener detaches it from all its sensors at once. The
                    // fields keep their last readings afterwards.
                    sm.unregisterListener(listener);
                }
            };
            // Timer runs the task on its own background thread, so the readings cover roughly the
            // first 500 ms after register.
            Timer timer = new Timer();
            timer.schedule(task, 500);
        }
    }

}
