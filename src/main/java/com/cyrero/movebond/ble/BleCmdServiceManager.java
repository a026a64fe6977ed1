/*
 * Wraps the IBleCmdService binder and adds static helpers for the service's state codes and device
 * names. A caller builds it from an IBinder, may register one IBleCmdCallback, queries status and
 * flags, and calls finish() to drop the service reference. Idle codes sit in the low byte, while
 * active connection steps are multiples of 65536; isIdle, isBusy and isConnect tell them apart by
 * mask and by range.
 */
package com.cyrero.movebond.ble;

import android.bluetooth.BluetoothDevice;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.cyrero.movebond.util.TextUtil;

import java.lang.reflect.Method;
import java.util.Locale;

public class BleCmdServiceManager {
    public static final int CONNECTIVITY_ACTION = 2;
    public static final int DAEMON_SERVICE_BIND = 3;
    public static final int DEVICE_DEFAULT_MIN_SIGNAL = -100;
    public static final int DEVICE_DISCOVERY_MAX_COUNT = 20;
    public static final int DEVICE_MIN_SIGNAL = -51;
    /**
     * Active states are whole multiples of 65536 (0x10000), from STATE_DISCOVERY at 0x10000 to
     * STATE_LOGIN at 0x100000, so their low 16 bits are zero and isIdle is false for each.
     */
    public static final int STATE_BINDING = 851968;
    public static final int STATE_BINDSENDED = 917504;
    public static final int STATE_BLE_CONNECTED = 262144;
    /**
     * Every bit of -1 is set, so isIdle(-1) is true because -1 & 255 is 255, and stateToString
     * prints it as ffffffff.
     */
    public static final int STATE_BLE_NOT_SUPPORTED = -1;
    public static final int STATE_CONNECTING = 196608;
    public static final int STATE_CONNECT_SUCCESS = 524288;
    public static final int STATE_DISCOVERED = 131072;
    public static final int STATE_DISCOVERY = 65536;
    public static final int STATE_ENABLE_NTF = 393216;
    public static final int STATE_FOUND_SERVICES = 327680;
    /**
     * Idle codes run from 1 to 12, all below 256, so STATE_IDLE_MASK keeps them whole and clears
     * every active state.
     */
    public static final int STATE_IDLE = 1;
    public static final int STATE_IDLE_BINDING = 7;
    public static final int STATE_IDLE_CONNECT = 3;
    public static final int STATE_IDLE_DISCONNECT = 6;
    public static final int STATE_IDLE_DISCOVERY = 2;
    public static final int STATE_IDLE_ERROR = 5;
    public static final int STATE_IDLE_LOGIN_FAILED = 12;
    public static final int STATE_IDLE_MASK = 255;
    public static final int STATE_IDLE_REQ_BINDING = 8;
    public static final int STATE_IDLE_RESET = 11;
    public static final int STATE_IDLE_SCHEDULE = 4;
    public static final int STATE_IDLE_SETUP = 9;
    public static final int STATE_INVALID = 0;
    public static final int STATE_LOGIN = 1048576;
    public static final int STATE_LOGIN_IDLE = 10;
    public static final int STATE_LOGIN_SETUP = 983040;
    public static final int STATE_LOGIN_TIMEOUT = 589824;
    public static final int STATE_NEED_BIND = 720896;
    public static final int STATE_NTF_SUCCESS = 458752;
    public static final int STATE_QUICK_BIND = 786432;
    public static final int STATE_REQ_LOGIN = 655360;
    public static final String SERVICE_ACTION = "com.cyrero.movebond.smartband2.action.BleCmdService";
    public static final String START_REASON = "reason";
    public static final int START_REASON_ACTIVITY = 0;
    public static final int START_REASON_BOOT = 1;
    public static final String[] SCAN_SP_NAMES = {"miata3G", "MIATA_lte", "htc", "victara", "hwRIO-AL00", "POP4"};
    public static final String[] NEED_BOUND_SP_NAMES = {"htc", "idol3", "t6dug", "miata3G", "MIATA_lte"};
    public static final String[] NOT_BOUND_SP_NAMES = {"PIXI8"};
    private static final String[] MOVEBOND_DEVICE_NAMES = {"MOVEBAND", "MB12"};
    /**
     * Holds at most one callback. registerCmdCallback sets it and unregisterCmdCallback clears it,
     * and only after clearing can a new registration succeed.
     */
    private IBleCmdCallback mBleCmdCallback;
    private IBleCmdService mService;

    /**
     * For a non-blank name longer than 8 characters, only the first 8, trimmed, are compared,
     * after upper-casing with the default locale, while dists entries are used as written. For
     * example, "MB12 tracker" becomes "MB12 TRA", which contains "MB12" and returns true; a null
     * name or a null or empty dists array gives false.
     */
    public static boolean isMatchName(String src, String[] dists) {
        if (!(TextUtil.isBlank(src) || src.length() <= 8)) {
            src = src.substring(0, 8).trim();
        }
        if (src != null && dists != null && dists.length > 0) {
            src = src.toUpperCase(Locale.getDefault());
            for (String dist : dists) {
                if (dist.equals(src) || src.contains(dist)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * devName is ignored, so every name, null included, counts as a match.
     */
    public static boolean isMovebond(String devName) {
        return true;
    }

    /**
     * Returns false and keeps the existing callback if one is already held. Otherwise it stores
     * the new callback and returns true even when the service call fails.
     */
    public boolean registerCmdCallback(IBleCmdCallback cb) {
        if (this.mBleCmdCallback != null) {
            return false;
        }
        this.mBleCmdCallback = cb;
        registerCmdServiceCallback(this.mBleCmdCallback);
        return true;
    }

    /**
     * Passes the current callback to the service even when it is null, then clears the field so a
     * later registerCmdCallback is accepted.
     */
    public void unregisterCmdCallback() {
        unregisterCmdServiceCallback(this.mBleCmdCallback);
        this.mBleCmdCallback = null;
    }

    /**
     * True from STATE_NTF_SUCCESS (458752) through STATE_LOGIN (1048576). So STATE_REQ_LOGIN and
     * STATE_BINDING count as connected, while STATE_CONNECTING (196608) and all idle codes do not.
     */
    public static boolean isConnect(int state) {
        return state >= 458752 && state <= 1048576;
    }

    /**
     * True when the low byte is nonzero. For example, STATE_LOGIN_IDLE (10) is idle, while
     * STATE_LOGIN is not because 0x100000 & 255 is 0.
     */
    public static boolean isIdle(int state) {
        return (state & 255) != 0;
    }

    /**
     * Covers STATE_DISCOVERY (65536) through STATE_LOGIN_SETUP (983040). STATE_LOGIN (1048576)
     * lies just outside, so a logged-in state is connected but not busy.
     */
    public static boolean isBusy(int state) {
        return state >= 65536 && state <= 983040;
    }

    /**
     * Codes without a case print as lowercase hex with no prefix. For example,
     * STATE_IDLE_LOGIN_FAILED (12) gives "c" and STATE_LOGIN_TIMEOUT (589824) gives "90000".
     */
    public static String stateToString(int state) {
        switch (state) {
            case 0:
                return "STATE_INVALID";
            case 1:
                return "STATE_IDLE";
            case 2:
                return "STATE_IDLE_DISCOVERY";
            case 3:
                return "STATE_IDLE_CONNECT";
            case 4:
                return "STATE_IDLE_SCHEDULE";
            case 5:
                return "STATE_IDLE_ERROR";
            case 6:
                return "STATE_IDLE_DISCONNECT";
            case 7:
                return "STATE_IDLE_BINDING";
            case 8:
                return "STATE_IDLE_REQ_BINDING";
            case 9:
                return "STATE_IDLE_SETUP";
            case 10:
                return "STATE_LOGIN_IDLE";
            case 11:
                return "STATE_IDLE_RESET";
            case STATE_DISCOVERY /*65536*/:
                return "STATE_DISCOVERY";
            case STATE_DISCOVERED /*131072*/:
                return "STATE_DISCOVERED";
            case STATE_CONNECTING /*196608*/:
                return "STATE_CONNECTING";
            case STATE_BLE_CONNECTED /*262144*/:
                return "STATE_BLE_CONNECTED";
            case STATE_FOUND_SERVICES /*327680*/:
                return "STATE_FOUND_SERVICES";
            case STATE_ENABLE_NTF /*393216*/:
                return "STATE_ENABLE_NTF";
            case STATE_NTF_SUCCESS /*458752*/:
                return "STATE_NTF_SUCCESS";
            case STATE_REQ_LOGIN /*655360*/:
                return "STATE_REQ_LOGIN";
            case STATE_NEED_BIND /*720896*/:
                return "STATE_NEED_BIND";
            case STATE_QUICK_BIND /*786432*/:
                return "STATE_QUICK_BIND";
            case STATE_BINDING /*851968*/:
                return "STATE_BINDING";
            case STATE_LOGIN_SETUP /*983040*/:
                return "STATE_LOGIN_SETUP";
            case STATE_LOGIN /*1048576*/:
                return "STATE_LOGIN";
            default:
                return Integer.toHexString(state);
        }
    }

    /**
     * Calls the device's no-argument removeBond method through reflection. Any exception, a
     * missing method included, is logged at debug level and swallowed, so the caller gets no
     * result either way.
     */
    public static void removeBond(BluetoothDevice device) {
        try {
            Method removeBondMethod = device.getClass().getMethod("removeBond", new Class[0]);
            removeBondMethod.invoke(device, new Object[0]);
        } catch (Exception ex) {
            Log.d("removeBond", "", ex);
        }
    }

    /**
     * asInterface gives the local object when the binder is in the same process and a proxy
     * otherwise.
     */
    public BleCmdServiceManager(IBinder binder) {
        this.mService = IBleCmdService.Stub.asInterface(binder);
    }

    /**
     * Returns STATE_IDLE (1) when finish() has cleared the service and also when the remote call
     * fails, so both cases look like a real idle state.
     */
    public int getStatus() {
        try {
            if (this.mService != null) {
                return this.mService.getStatus();
            }
            return 1;
        } catch (RemoteException e) {
            e.printStackTrace();
            return 1;
        }
    }

    /**
     * mService has no null check here, unlike in getStatus. This call and the other forwarding
     * calls need a service that finish() has not cleared, and only a RemoteException is turned
     * into false.
     */
    public boolean hasBtIssues() {
        try {
            return this.mService.hasBtIssues();
        } catch (RemoteException e) {
            e.printStackTrace();
            return false;
        }
    }

    public boolean isOtaRuning() {
        try {
            return this.mService.isOtaRuning();
        } catch (RemoteException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * A RemoteException is printed and dropped, so registerCmdCallback cannot report a failed
     * registration.
     */
    private void registerCmdServiceCallback(ICmdCallback cb) {
        try {
            this.mService.registerCmdCallback(cb);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    private void unregisterCmdServiceCallback(ICmdCallback cb) {
        try {
            this.mService.unregisterCmdCallback(cb);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public void resetCalcSpeedTime() {
        try {
            this.mService.resetCalcSpeedTime();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * unregisterCmdCallback needs the service, so it has to run before this if a callback is
     * registered. After this call, getStatus reports STATE_IDLE.
     */
    public void finish() {
        this.mService = null;
    }

    /**
     * Gives these four binder callbacks empty bodies, so a subclass overrides only the ones it
     * needs. Instances are what registerCmdCallback hands to the service.
     */
    public static class IBleCmdCallback extends ICmdCallback.Stub {
        public void unBindService() throws RemoteException {

        }

        public void onCurrentState(int state) throws RemoteException {

        }

        public void onStartBinding(String msg) throws RemoteException {
        }

        public void onScanDeviceFound(String devName, String devAdd, int rssi) throws RemoteException {
        }
    }
}
