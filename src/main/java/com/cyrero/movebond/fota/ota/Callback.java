package com.cyrero.movebond.fota.ota;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.content.Context;
import android.content.Intent;

import com.cyrero.movebond.util.LogUtil;

import java.util.UUID;

/**
 * GATT events of the band's link during a firmware update. BleCmdManager owns the only
 * BluetoothGattCallback of the link and hands every event on to this object while
 * Constants.OTA_IS_RUNING is set. The events that move the SUOTA transfer on are turned into
 * "BluetoothGattUpdate" broadcasts, which OtaUpdateService passes to SuotaManager.processStep:
 * <ul>
 * <li>notifications enabled on SPOTA_SERV_STATUS: "step" 2 (set the memory device);</li>
 * <li>SPOTA_GPIO_MAP written: "step" 4 (set the patch length);</li>
 * <li>SPOTA_PATCH_LEN written: "step" 5 (send a block, or the end signal);</li>
 * <li>a status notification on SPOTA_SERV_STATUS: 0x10 (image transfer started) and 0x01 (the
 * memory device is set) give "step" 3, 0x02 (command complete) gives "step" 5, 0x03 goes as
 * "memDevValue", and every other value is an error code in "error". SuotaManager runs its current
 * step again for an event without a "step", so the band's answer to the memory device goes with
 * the step it leads to: as "memDevValue" it would have the memory device written a second time,
 * each later step done twice and the update end twice;</li>
 * <li>a characteristic read: its instance id in "characteristic" and its value as text in
 * "value", so the next characteristic gets read.</li>
 * </ul>
 * Nothing is sent before OtaUpdateService has given its context through setContext.
 */
public class Callback extends BluetoothGattCallback {
    private static final String TAG = "OtaCallback";
    public static final String ACTION_BLUETOOTH_GATT_UPDATE = "BluetoothGattUpdate";

    // SUOTA service characteristics of the band's chip
    public static final UUID SPOTA_GPIO_MAP_UUID = UUID.fromString("724249f0-5ec3-4b5f-8804-42345af08651");
    public static final UUID SPOTA_PATCH_LEN_UUID = UUID.fromString("9d84b9a3-000c-49d8-9183-855b673fda31");
    public static final UUID SPOTA_SERV_STATUS_UUID = UUID.fromString("5f78df94-798c-46f5-990a-b3eb6a065c88");

    // SPOTA_SERV_STATUS values
    public static final int SPOTAR_SRV_STARTED = 0x01;
    public static final int SPOTAR_CMP_OK = 0x02;
    public static final int SPOTAR_SRV_EXIT = 0x03;
    public static final int SPOTAR_IMG_STARTED = 0x10;

    private Context mContext;

    public void setContext(Context context) {
        mContext = context;
    }

    @Override
    public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
        LogUtil.d(TAG, "onConnectionStateChange " + status + " " + newState);
    }

    @Override
    public void onServicesDiscovered(BluetoothGatt gatt, int status) {
        LogUtil.d(TAG, "onServicesDiscovered " + status);
    }

    @Override
    public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        LogUtil.d(TAG, "onCharacteristicRead " + characteristic.getUuid() + " " + status);
        if (status == BluetoothGatt.GATT_SUCCESS) {
            Intent intent = new Intent(ACTION_BLUETOOTH_GATT_UPDATE);
            intent.putExtra("characteristic", characteristic.getInstanceId());
            byte[] value = characteristic.getValue();
            intent.putExtra("value", value != null ? new String(value) : "");
            sendUpdate(intent);
        }
    }

    @Override
    public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        LogUtil.d(TAG, "onCharacteristicWrite " + characteristic.getUuid() + " " + status);
        if (status != BluetoothGatt.GATT_SUCCESS) {
            return;
        }
        UUID uuid = characteristic.getUuid();
        if (SPOTA_GPIO_MAP_UUID.equals(uuid)) {
            sendStep(4);
        } else if (SPOTA_PATCH_LEN_UUID.equals(uuid)) {
            sendStep(5);
        }
    }

    @Override
    public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        if (!SPOTA_SERV_STATUS_UUID.equals(characteristic.getUuid())) {
            return;
        }
        Integer status = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 0);
        LogUtil.d(TAG, "SPOTA_SERV_STATUS " + status);
        if (status == null) {
            return;
        }
        int value = status;
        Intent intent = new Intent(ACTION_BLUETOOTH_GATT_UPDATE);
        switch (value) {
            case SPOTAR_IMG_STARTED:
            case SPOTAR_SRV_STARTED:
                intent.putExtra("step", 3);
                break;
            case SPOTAR_CMP_OK:
                intent.putExtra("step", 5);
                break;
            case SPOTAR_SRV_EXIT:
                intent.putExtra("memDevValue", value);
                break;
            default:
                intent.putExtra("error", value);
                break;
        }
        sendUpdate(intent);
    }

    @Override
    public void onDescriptorRead(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
        LogUtil.d(TAG, "onDescriptorRead " + descriptor.getUuid() + " " + status);
    }

    @Override
    public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
        LogUtil.d(TAG, "onDescriptorWrite " + descriptor.getCharacteristic().getUuid() + " " + status);
        if (status == BluetoothGatt.GATT_SUCCESS
                && SPOTA_SERV_STATUS_UUID.equals(descriptor.getCharacteristic().getUuid())) {
            sendStep(2);
        }
    }

    @Override
    public void onReliableWriteCompleted(BluetoothGatt gatt, int status) {
        LogUtil.d(TAG, "onReliableWriteCompleted " + status);
    }

    @Override
    public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {
        LogUtil.d(TAG, "onReadRemoteRssi " + rssi + " " + status);
    }

    private void sendStep(int step) {
        Intent intent = new Intent(ACTION_BLUETOOTH_GATT_UPDATE);
        intent.putExtra("step", step);
        sendUpdate(intent);
    }

    private void sendUpdate(Intent intent) {
        if (mContext == null) {
            LogUtil.w(TAG, "no context, dropped " + intent.getExtras());
            return;
        }
        mContext.sendBroadcast(intent);
    }
}
