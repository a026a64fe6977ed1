/*
 * Static entry point for the SOS emergency-contact response; callEmergencyContact writes one debug
 * log line.
 */
package com.cyrero.movebond.bleTask.peripheral;

import android.content.Context;
import android.util.Log;

public class SosCall {
    private static final String TAG = "SosCallTag";

    /**
     * 响应Sos拨打电话的过程
     */
    public static void callEmergencyContact(Context context) {
        Log.d(TAG, "callEmergencyContact start");
    }
}
