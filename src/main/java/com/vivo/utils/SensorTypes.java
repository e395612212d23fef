/*
 * Resolves sensor type constants that may exist only on some builds by reading static int fields
 * of android.hardware.Sensor reflectively. It falls back to DEFAULT_TYPE (0) when a field is
 * missing or unreadable.
 */
package com.vivo.utils;

public class SensorTypes {

    public static final String TAG = "p";

    public static final int DEFAULT_TYPE = 0;

    /**
     * Computed once at class initialization. getRaiseupDetectType has no cached field and reflects
     * on every call.
     */
    public static final int AMD_TYPE = getAmdType();

    public static final int VIVOMOTION_TYPE = getVivomotionDetectType();


    public static int getAmdType() {
        try {
            Class sensor = Class.forName("android.hardware.Sensor");
            // For a static field, the object passed to getInt is ignored.
            return sensor.getDeclaredField("TYPE_AMD").getInt(sensor);
        } catch (Exception e) {
            return DEFAULT_TYPE;
        }
    }


    public static int getRaiseupDetectType() {
        try {
            Class sensor = Class.forName("android.hardware.Sensor");
            return sensor.getDeclaredField("TYPE_RAISEUP_DETECT").getInt(sensor);
        } catch (Exception e) {
            return DEFAULT_TYPE;
        }
    }

    public static int getVivomotionDetectType() {
        try {
            Class sensor = Class.forName("android.hardware.Sensor");
            return sensor.getDeclaredField("TYPE_VIVOMOTION_DETECT").getInt(sensor);
        } catch (Exception e) {
            return DEFAULT_TYPE;
        }
    }



}
