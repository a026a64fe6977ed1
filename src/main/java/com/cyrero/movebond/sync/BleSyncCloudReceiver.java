/*
 * Listens for two broadcasts: the system adapter state change and an app-defined watch connection
 * change. Both update the static bluetoothStatus that other code can read. On the watch event it
 * also makes the reported device current when it differs from the stored one. When that event
 * reports a connection and an account is logged in, it starts a CurrentDeviceSyncTask that pulls
 * cloud data for that device.
 */
package com.cyrero.movebond.sync;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;

import com.cyrero.movebond.data.model.AccountModel;
import com.cyrero.movebond.data.model.DeviceModel;
import com.cyrero.movebond.data.uiEntity.Device;
import com.cyrero.movebond.processSync.CloudURL;
import com.cyrero.movebond.util.TextUtil;

public class BleSyncCloudReceiver extends BroadcastReceiver {

    private final static String TAG = "BleSyncCloudReceiver";

    public static String ACTION_BLUETOOTH_CONNECT_STATE_CHANGE = "com.cyrero.movebond.watch.action.BLUETOOTH_CONNECT_STATE_CHANGE";
    public static String EVENT_NAME = "EVENT_NAME";
    public static String LBE_CONNECT_STATE = "LBE_CONNECT_STATE";
    public static String LBE_BLUETOOEH_DEVICE_ADDRESS = "LBE_BLUETOOEH_DEVICE_ADDRESS";
    public static String LBE_BLUETOOEH_DEVICE_NAME = "LBE_BLUETOOEH_DEVICE_NAME";
    /**
     * Static, so the last state survives across receiver instances for as long as the process
     * lives.
     */
    public static int bluetoothStatus = 0;// 0 not connecting; 1 connecting; 2 connected

    @SuppressLint("NewApi")
    private void executeAsyncTask(BaseSyncTask task) {
        // Only a task that has not started yet is run; an AsyncTask can execute once, so a running
        // or finished task is ignored rather than started again.
        if (task != null && task.getStatus() == AsyncTask.Status.PENDING) {
            // From Honeycomb on, the thread pool executor lets the task run alongside other
            // AsyncTasks instead of waiting behind them on the default serial executor.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else {
                task.execute();
            }
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        final String action = intent.getAction();
        Log.i(TAG, "onReceive action :" + action);
        if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
            // -1 marks a missing extra; it and any state other than the two checked below leave
            // bluetoothStatus unchanged.
            int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1);
            if (state == BluetoothAdapter.STATE_CONNECTED) {
                bluetoothStatus = 2;
            } else if (state == BluetoothAdapter.STATE_OFF) {
                bluetoothStatus = 0;
            }
        } else if (ACTION_BLUETOOTH_CONNECT_STATE_CHANGE.equals(action)) {
            // A missing extra defaults to 0, which equals BluetoothProfile.STATE_DISCONNECTED, so
            // it resets bluetoothStatus to 0 below.
            int state = intent.getIntExtra(LBE_CONNECT_STATE, 0);
            String name = intent.getStringExtra(LBE_BLUETOOEH_DEVICE_NAME);
            String address = intent.getStringExtra(LBE_BLUETOOEH_DEVICE_ADDRESS);
            Log.i(TAG, "ACTION_BLUETOOTH_CONNECT_STATE_CHANGE state :" + state + " name :" + name
                    + " address :" + address + " deviceId:"
                    + DeviceModel.getInstance().getCurrDevice().getDevice_id());
            // The address serves as both the device id and the Bluetooth address, and the reported
            // name becomes the model.
            final Device device = new Device();
            device.setDevice_id(address);
            device.setBluetooth_address(address);
            device.setDevice_model(name);
            // Switches the current device when the address differs, or when a non-blank name
            // differs from the stored model. A blank name alone never causes a switch, and a
            // missing address never does.
            if (address != null && (!address.equals(DeviceModel.getInstance().getCurrentDeviceId())
                    || (!TextUtil.isBlank(name) && !name.equals(DeviceModel.getInstance()
                    .getCurrDevice().getDevice_model())))) {
                CloudURL.changeCurrentDeviceID(context, device, false);
            }
            if (state == BluetoothProfile.STATE_CONNECTED) {
                bluetoothStatus = 2;
                boolean isLogin = AccountModel.getInstance().isLogin();
                if (isLogin && !TextUtil.isBlank(address)) {
                    // No back handler is passed, so when this task ends no completion message goes
                    // to any caller.
                    BaseSyncTask task = new CurrentDeviceSyncTask(context, device, null);
                    executeAsyncTask(task);
                }
            } else if (state == BluetoothProfile.STATE_DISCONNECTED) {
                bluetoothStatus = 0;
            }
        }
    }


}
