package com.cyrero.movebond.fota.ota;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.util.Log;

import com.cyrero.movebond.ble.BleCmdManager;
import com.cyrero.movebond.util.Constants;

import java.io.IOException;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.Queue;
import java.util.UUID;

/**
 * Writes a firmware image (LocalFile) to the band over its SUOTA service, on the GATT connection
 * of BleCmdManager. A subclass drives the steps from the "BluetoothGattUpdate" broadcasts
 * (processStep); this class does the writes of each step:
 * <ol>
 * <li>enableNotifications: status notifications of SPOTA_SERV_STATUS on</li>
 * <li>setSpotaMemDev: memory type and image bank to SPOTA_MEM_DEV</li>
 * <li>setSpotaGpioMap: pins of the external memory to SPOTA_GPIO_MAP</li>
 * <li>setPatchLength: length of the next block to SPOTA_PATCH_LEN</li>
 * <li>sendBlock: the block, chunk after chunk, to SPOTA_PATCH_DATA; the band confirms each block
 * with a status notification, which brings the next step 5. Block 0 is the 36-byte image header,
 * and after it the normal block length has to be written again (setNormalLength). Then
 * sendEndSignal, and onSuccess reboots the band.</li>
 * </ol>
 * Progress goes out as "BluetoothGattUpdateProcess" (int extra "progess", 0-100) and the outcome
 * as "BluetoothGattUpdateResult" (boolean extra "download_result", String extra "error").
 */
public abstract class BluetoothManager {

    static final String TAG = "BluetoothManager";

    /**
     * Written to SPOTA_MEM_DEV after the last block: the image is complete.
     */
    public static final int END_SIGNAL = 0xfe000000;
    /**
     * Written to SPOTA_MEM_DEV to restart the band on the new image.
     */
    public static final int REBOOT_SIGNAL = 0xfd000000;

    /**
     * Pins of the band's external SPI flash (port &lt;&lt; 4 | pin): MISO P0_5, MOSI P0_6, CS P0_3,
     * SCK P0_0.
     */
    private static final int SPI_MISO_GPIO = 0x05;
    private static final int SPI_MOSI_GPIO = 0x06;
    private static final int SPI_CS_GPIO = 0x03;
    private static final int SPI_SCK_GPIO = 0x00;
    /**
     * External I2C EEPROM: device address 0x50, SCL P0_2, SDA P0_3.
     */
    private static final int I2C_DEVICE_ADDRESS = 0x50;
    private static final int I2C_SCL_GPIO = 0x02;
    private static final int I2C_SDA_GPIO = 0x03;

    /**
     * onError codes of this side: the band's SUOTA service cannot be reached, or the link did not
     * take a write.
     */
    private static final int ERROR_SERVICE_NOT_FOUND = -1;
    private static final int ERROR_WRITE_FAILED = -2;

    /**
     * The link takes one write at a time (writeCharacteristic returns false while one is pending):
     * a write is tried again every WRITE_RETRY_MS, up to WRITE_TRIES times.
     */
    private static final int WRITE_TRIES = 200;
    private static final long WRITE_RETRY_MS = 5;

    protected final Context context;
    /**
     * LocalFile type the image is read with (LocalFile.setType); set by the subclass.
     */
    protected int type;
    protected int step = -1;
    /**
     * 3 external SPI flash, 4 external I2C EEPROM.
     */
    protected int memoryType;
    /**
     * Image bank the band writes to; 0 lets the band pick the older image.
     */
    protected int imageBank;

    protected boolean firstBlock = true;
    protected boolean lastBlock;
    protected boolean lastBlockSent;
    protected boolean preparedForLastBlock;
    protected boolean endSignalSent;
    /**
     * Set once the header block is sent: the normal block length must be written before the next
     * block. Cleared by setPatchLength.
     */
    protected boolean setNormalLength;

    /**
     * The block that sendBlock sends next.
     */
    protected int blockCounter;

    /**
     * Characteristics waiting to be read; readNextCharacteristic reads them one by one.
     */
    public final Queue<BluetoothGattCharacteristic> characteristicsQueue = new LinkedList<>();

    private BluetoothDevice device;
    private LocalFile localFile;
    private boolean hasError;
    private final Map<Integer, String> errors = new HashMap<>();

    public BluetoothManager(Context context) {
        this.context = context;
        initErrorMap();
    }

    public abstract void processStep(Intent intent);

    /**
     * The value for SPOTA_MEM_DEV: memory type and image bank.
     */
    protected abstract int getSpotaMemDev();

    /**
     * The band to update; the update runs only while BleCmdManager's connection is to it.
     */
    public void setDevice(BluetoothDevice device) {
        this.device = device;
    }

    /**
     * Reads the image with this manager's type.
     */
    public void setLocalFile(LocalFile localFile) throws IOException {
        this.localFile = localFile;
        this.localFile.setType(type);
    }

    public LocalFile getLocalFile() {
        return localFile;
    }

    public void setMemoryType(int memoryType) {
        this.memoryType = memoryType;
    }

    public void enableNotifications() {
        Log.d(TAG, "enableNotifications");
        BluetoothGattCharacteristic characteristic = getSpotaCharacteristic(getGatt(), Statics.SPOTA_SERV_STATUS_UUID);
        if (characteristic == null) {
            onError(ERROR_SERVICE_NOT_FOUND);
            return;
        }
        BleCmdManager.getBleCmdManager().setCharacteristicNotification(characteristic, true);
    }

    protected void setSpotaMemDev() {
        int memDev = getSpotaMemDev();
        Log.d(TAG, "setSpotaMemDev " + String.format("%#10x", memDev));
        writeValue(Statics.SPOTA_MEM_DEV_UUID, memDev, BluetoothGattCharacteristic.FORMAT_UINT32);
    }

    protected void setSpotaGpioMap() {
        int gpioMap;
        if (memoryType == 4) {
            gpioMap = (I2C_DEVICE_ADDRESS << 16) | (I2C_SCL_GPIO << 8) | I2C_SDA_GPIO;
        } else {
            gpioMap = (SPI_MISO_GPIO << 24) | (SPI_MOSI_GPIO << 16) | (SPI_CS_GPIO << 8) | SPI_SCK_GPIO;
        }
        Log.d(TAG, "setSpotaGpioMap " + String.format("%#10x", gpioMap));
        writeValue(Statics.SPOTA_GPIO_MAP_UUID, gpioMap, BluetoothGattCharacteristic.FORMAT_UINT32);
    }

    /**
     * Writes the length of the next block: the header length before the first block, the size of
     * the last block once lastBlock is set (which marks it prepared), the block size otherwise;
     * extraLength is added to it.
     */
    protected void setPatchLength(int extraLength) {
        int length;
        if (firstBlock) {
            length = LocalFile.pakageHeaderLength;
        } else if (lastBlock) {
            int blockSize = localFile.getFileBlockSize();
            length = (localFile.getNumberOfBytes() - LocalFile.pakageHeaderLength - 1) % blockSize;
            if (length == 0) {
                length = blockSize;
            }
            preparedForLastBlock = true;
        } else {
            length = localFile.getFileBlockSize();
        }
        length += extraLength;
        setNormalLength = false;
        Log.d(TAG, "setPatchLength " + length);
        writeValue(Statics.SPOTA_PATCH_LEN_UUID, length, BluetoothGattCharacteristic.FORMAT_UINT16);
    }

    /**
     * Sends the current block, chunk after chunk, then broadcasts the progress and makes the next
     * block current, or marks the last block sent.
     */
    public void sendBlock() {
        if (localFile == null || lastBlockSent) {
            return;
        }
        BluetoothGatt gatt = getGatt();
        BluetoothGattCharacteristic characteristic = getSpotaCharacteristic(gatt, Statics.SPOTA_PATCH_DATA_UUID);
        if (characteristic == null) {
            onError(ERROR_SERVICE_NOT_FOUND);
            return;
        }
        byte[][] block = localFile.getBlock(blockCounter);
        Log.d(TAG, "sendBlock " + blockCounter + " of " + localFile.getNumberOfBlocks() + ", " + block.length + " chunks");
        characteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
        for (byte[] chunk : block) {
            characteristic.setValue(chunk);
            if (!writeWhenFree(gatt, characteristic)) {
                onError(ERROR_WRITE_FAILED);
                return;
            }
        }

        sendProgress((blockCounter + 1) * 100 / localFile.getNumberOfBlocks());
        if (blockCounter == 0) {
            setNormalLength = true;
        }
        if (!lastBlock) {
            blockCounter++;
            if (blockCounter + 1 == localFile.getNumberOfBlocks()) {
                lastBlock = true;
            }
        } else {
            lastBlockSent = true;
        }
    }

    /**
     * Resumes at the offset the band reports (bytes of image data after the header it already
     * has): the image is cut into blocks again from there and the first chunk is sent.
     */
    public void sendBlockOffset(int offset) {
        Log.d(TAG, "sendBlockOffset " + offset);
        localFile.setFileBlockSize(localFile.getFileBlockSize(), offset);
        blockCounter = 1;
        lastBlock = localFile.getNumberOfBlocks() <= 2;
        lastBlockSent = false;
        preparedForLastBlock = false;
        endSignalSent = false;
        sendBlock();
    }

    public void sendEndSignal() {
        Log.d(TAG, "sendEndSignal");
        writeValue(Statics.SPOTA_MEM_DEV_UUID, END_SIGNAL, BluetoothGattCharacteristic.FORMAT_UINT32);
        endSignalSent = true;
    }

    /**
     * Reads the next queued characteristic, if any.
     */
    public void readNextCharacteristic() {
        BluetoothGattCharacteristic characteristic = characteristicsQueue.poll();
        BluetoothGatt gatt = getGatt();
        if (characteristic != null && gatt != null) {
            Log.d(TAG, "readNextCharacteristic " + characteristic.getUuid());
            gatt.readCharacteristic(characteristic);
        }
    }

    protected void goToStep(int step) {
        Intent intent = new Intent();
        intent.setAction("BluetoothGattUpdate");
        intent.putExtra("step", step);
        context.sendBroadcast(intent);
    }

    /**
     * The band confirmed the end signal: it is told to restart on the new image and the success is
     * broadcast.
     */
    protected void onSuccess() {
        Log.d(TAG, "onSuccess");
        writeValue(Statics.SPOTA_MEM_DEV_UUID, REBOOT_SIGNAL, BluetoothGattCharacteristic.FORMAT_UINT32);
        Constants.OTA_IS_RUNING = false;
        Intent intent = new Intent();
        intent.setAction("BluetoothGattUpdateResult");
        intent.putExtra("download_result", true);
        context.sendBroadcast(intent);
    }

    /**
     * Broadcasts the failure with the text of the error code; only the first error of an update is
     * reported.
     */
    protected void onError(int errorCode) {
        if (hasError) {
            return;
        }
        hasError = true;
        String error = errors.containsKey(errorCode) ? errors.get(errorCode) : "Unknown error " + errorCode;
        Log.e(TAG, "onError " + errorCode + ": " + error);
        Constants.OTA_IS_RUNING = false;
        Intent intent = new Intent();
        intent.setAction("BluetoothGattUpdateResult");
        intent.putExtra("error", error);
        intent.putExtra("download_result", false);
        context.sendBroadcast(intent);
    }

    private void sendProgress(int progress) {
        Intent intent = new Intent();
        intent.setAction("BluetoothGattUpdateProcess");
        intent.putExtra("progess", progress);
        context.sendBroadcast(intent);
    }

    /**
     * BleCmdManager's connection, or null when there is none or it is to another device than the
     * one set.
     */
    private BluetoothGatt getGatt() {
        BluetoothGatt gatt = BleCmdManager.getBleCmdManager().getmBluetoothGatt();
        if (gatt == null || (device != null && !device.getAddress().equals(gatt.getDevice().getAddress()))) {
            return null;
        }
        return gatt;
    }

    private BluetoothGattCharacteristic getSpotaCharacteristic(BluetoothGatt gatt, UUID uuid) {
        BluetoothGattService service = gatt == null ? null : gatt.getService(Statics.SPOTA_SERVICE_UUID);
        return service == null ? null : service.getCharacteristic(uuid);
    }

    private void writeValue(UUID uuid, int value, int format) {
        BluetoothGatt gatt = getGatt();
        BluetoothGattCharacteristic characteristic = getSpotaCharacteristic(gatt, uuid);
        if (characteristic == null) {
            onError(ERROR_SERVICE_NOT_FOUND);
            return;
        }
        characteristic.setValue(value, format, 0);
        Log.d(TAG, "write " + uuid + " " + String.format("%#10x", value));
        if (!writeWhenFree(gatt, characteristic)) {
            onError(ERROR_WRITE_FAILED);
        }
    }

    private static boolean writeWhenFree(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        for (int i = 0; i < WRITE_TRIES; i++) {
            if (gatt.writeCharacteristic(characteristic)) {
                return true;
            }
            SystemClock.sleep(WRITE_RETRY_MS);
        }
        return false;
    }

    /**
     * Status codes of the band's SUOTA service, and 0 for an unexpected memory device answer.
     */
    private void initErrorMap() {
        errors.put(ERROR_SERVICE_NOT_FOUND, "SUOTA service not available");
        errors.put(ERROR_WRITE_FAILED, "Bluetooth write failed");
        errors.put(0, "Unexpected memory device answer");
        errors.put(0x03, "Forced exit of SPOTA service");
        errors.put(0x04, "Patch data CRC mismatch");
        errors.put(0x05, "Received patch length not equal to PATCH_LEN characteristic value");
        errors.put(0x06, "Writing to external memory failed");
        errors.put(0x07, "Not enough internal memory for the patch");
        errors.put(0x08, "Invalid memory device");
        errors.put(0x09, "Application error");
        errors.put(0x11, "Invalid image bank");
        errors.put(0x12, "Invalid image header");
        errors.put(0x13, "Invalid image size");
        errors.put(0x14, "Invalid product header");
        errors.put(0x15, "Same image error");
        errors.put(0x16, "Reading from external memory failed");
    }
}
