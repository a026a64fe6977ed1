/*
 * Drives a firmware update over Bluetooth as a step machine. Each broadcast intent passed to
 * processStep may carry a step, an error code or a memory-device reply. The method restarts a
 * 20-second watchdog, handles any error or memory reply, then acts on the current step: enable
 * notifications, set the memory device, write the GPIO map, set the patch length, send blocks and
 * send the end signal. Progress between calls lives in inherited fields such as step, lastBlock
 * and preparedForLastBlock. sendBlockFrom lets a device status reply restart block sending,
 * possibly at an offset.
 */
package com.cyrero.movebond.fota.ota;

import android.content.Context;
import android.content.Intent;
import android.os.CountDownTimer;
import android.os.Handler;
import android.util.Log;

import com.cyrero.movebond.R;
import com.cyrero.movebond.ble.bleEntity.BaseBleEntity;
import com.cyrero.movebond.ble.bleEntity.OtaBleEntity;
import com.cyrero.movebond.ble.model.BleDefaultSubscriber;
import com.cyrero.movebond.ble.model.OtaBleModel;
import com.cyrero.movebond.util.Constants;
import com.cyrero.movebond.util.LogUtil;
import com.cyrero.movebond.util.SyncSettingsDataPreference;

public class SuotaManager extends BluetoothManager {

    static final String TAG = "SuotaManager";
    /**
     * Written into the inherited type field by the constructor.
     */
    public static final int TYPE = 1;

    // SUOTA header size in bytes
    public final static int HEADER_LENGTH = 36;

    // Memory device types
    public final static int MEMORY_TYPE_EXTERNAL_I2C = 0x12;
    public final static int MEMORY_TYPE_EXTERNAL_SPI = 0x13;

    /**
     * Watchdog recreated on every processStep call. onFinish sets it to null, but clearTimer only
     * cancels it and leaves the reference set.
     */
    private CountDownTimer mTimer = null;
    /**
     * Set in step 1 when the device firmware version parses above 56. It makes the next block send
     * in step 5 query the OTA status first, and is reset after that one query.
     */
    private boolean isFailedAgainDownload = false;
    /**
     * Set when the device asks to resume from an offset; the last-block patch length then becomes
     * HEADER_LENGTH instead of 0.
     */
    private boolean isAgainSend = false;
    /**
     * The first checkOtaStatus call only sends the status query; every later call also sends a
     * block first.
     */
    private boolean isChecked = false;

    private SyncSettingsDataPreference settingsDataPreference;

    public SuotaManager(Context context) {
        super(context);
        this.type = TYPE;
    }


    public void clearTimer() {
        if (mTimer != null) {
            mTimer.cancel();
        }
    }

    /**
     * Cancels the countdown and runs onFinish directly, so the failure broadcast goes out at once
     * instead of after 20 seconds.
     */
    public void finishTimer() {
        if (mTimer != null) {
            mTimer.cancel();
            mTimer.onFinish();
        }
    }

    @Override
    public void processStep(Intent intent) {

        Log.d(TAG, "step " + step);
        // Missing extras default to -1, which is why each value is tested with >= 0 below.
        int newStep = intent.getIntExtra("step", -1);
        int error = intent.getIntExtra("error", -1);
        int memDevValue = intent.getIntExtra("memDevValue", -1);


        // Cancelling the old watchdog keeps a single countdown running; each incoming step pushes
        // the failure deadline 20 seconds further out.
        if (mTimer != null) {
            mTimer.cancel();
        }

        // report a failed update if no step arrives within 20 seconds
        mTimer = new CountDownTimer(5000 * 4, 1000) {
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                // Broadcasts a failed result with download_result false and marks OTA as no longer
                // running.
                Intent intent = new Intent();
                intent.setAction("BluetoothGattUpdateResult");
                Constants.OTA_IS_RUNING = false;
                intent.putExtra("error", R.string.update_failed);
                boolean download_result = false;
                intent.putExtra("download_result", download_result);
                LogUtil.d(TAG, "time is more than 20s");
                context.sendBroadcast(intent);
                mTimer = null;
            }
        }.start();


        // Error
        if (error >= 0) {
            // The watchdog created just above is cancelled, so an error ends the run without a
            // second failure report.
            clearTimer();
            onError(error);
        }
        // mem dev
        else if (memDevValue >= 0) {
            processMemDevValue(memDevValue);
        }

        // An intent without a step is treated as a characteristic read result: step keeps its
        // value and the next characteristic is read before the switch runs.
        if (newStep >= 0) {
            step = newStep;
        } else {
            intent.getIntExtra("characteristic", -1);
            intent.getStringExtra("value");


            readNextCharacteristic();
        }


        Log.d(TAG, "step " + step);
        switch (step) {
            // update complete
            case 0:
                step = -1;
                break;
            // enable characteristic notifications
            case 1:
                // Strips dots, "V" and "M" before parsing; for example "V0.5.7" becomes "057",
                // which parses to 57 and exceeds 56. An unparsable string throws
                // NumberFormatException, a subclass of IllegalArgumentException, so the catch
                // clears the flag.
                settingsDataPreference = SyncSettingsDataPreference.getInstance(context);
                String currentVersion = settingsDataPreference.getRomVersion();

                try {
                    currentVersion = currentVersion.replace(".", "");
                    currentVersion = currentVersion.replace("V", "");
                    currentVersion = currentVersion.replace("M", "");


                    int deviceVer = Integer.valueOf(currentVersion);
                    LogUtil.d(TAG, "deviceVer=" + deviceVer);

                    if (deviceVer > 56) {
                        isFailedAgainDownload = true;
                        LogUtil.d(TAG, "isFailedAgainDownload=" + isFailedAgainDownload);
                    }

                } catch (IllegalArgumentException e) {
                    isFailedAgainDownload = false;
                    e.printStackTrace();
                }

                enableNotifications();
                break;
            // set SPOTA memory device
            case 2:
                setSpotaMemDev();
                break;
            // set SPOTA GPIO map
            case 3:
                // wait one second before writing the GPIO map
                Handler handlers = new Handler();
                // Writes the GPIO map one second later on the main-looper thread, outside this
                // call.
                handlers.postDelayed(new Runnable() {
                    public void run() {
                        setSpotaGpioMap();
                    }
                }, 1000);
                break;
            // set SPOTA patch length
            case 4:
                setPatchLength(0);
                break;
            // send block
            case 5:
                // Step 5 walks through sub-states in order: normal blocks, last-block patch
                // length, last block, end signal, success. Each call performs exactly one of them.
                Log.d(TAG, "lastBlock=" + lastBlock + " lastBlockSent=" + lastBlockSent);
                if (!lastBlock) {

                    // send a part of block and server does not receive all
                    if (isFailedAgainDownload) {
                        // Returns before the break, so no block is sent on this call; sending
                        // resumes only on a later trigger.
                        checkOtaStatus();
                        isFailedAgainDownload = false;
                        return;
                    }


                    firstBlock = false;
                    // setNormalLength is an inherited flag. It forces one patch-length write of 0
                    // instead of a block, after which later calls send blocks.
                    if (setNormalLength) {
                        setPatchLength(0);
                        setNormalLength = false;
                    } else {
                        sendBlock();
                    }
                } else if (!preparedForLastBlock) {
                    // After an offset resume the last-block patch length is 36, the header size,
                    // instead of 0.
                    if (isAgainSend) {
                        setPatchLength(HEADER_LENGTH);
                    } else {
                        setPatchLength(0);
                    }

                    LogUtil.d(TAG, "setPatchLength");
                } else if (!lastBlockSent) {
                    // check status before sending the last block
                    if (isFailedAgainDownload) {
                        checkOtaStatus();
                        isFailedAgainDownload = false;
                        return;
                    }
                    // send last block data
                    sendBlock();
                } else if (!endSignalSent) {
                    sendEndSignal();
                } else {
                    // Full success: stop the watchdog so it cannot report a failure after
                    // onSuccess.
                    clearTimer();
                    onSuccess();

                    if (mTimer != null) {
                        mTimer.cancel();
                        LogUtil.d(TAG, "download finished time is cancel");
                    }
                }
                break;
        }
    }

    private void checkOtaStatus() {
        // On repeat calls the pending block is sent before the status query goes out again.
        if (isChecked) {
            sendBlock();
        }
        isChecked = true;
        OtaBleEntity otaBleEntity = new OtaBleEntity();
        otaBleEntity.setVersion(SyncSettingsDataPreference.getInstance(context).getCurrentDownloadVersion());

        LogUtil.d(TAG, "getCurrentDownloadVersion() = " + SyncSettingsDataPreference.getInstance(context).getCurrentDownloadVersion());

        LogUtil.d(TAG, "checkOtaStatus otaBleEntity=" + otaBleEntity);

        OtaBleModel.getInstance().bleSendOtaStatusResponse(otaBleEntity, new BleDefaultSubscriber<BaseBleEntity>() {
            @Override
            public void onNext(BaseBleEntity baseBleEntity) {
                super.onNext(baseBleEntity);

            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
            }
        });
    }

    @Override
    protected int getSpotaMemDev() {
        // Packs the memory type into the top byte and imageBank below it. For example, memoryType
        // 3 with imageBank 1 gives 0x13000001. An unmatched type leaves -1, and -1 << 24 sets the
        // whole top byte.
        int memType = -1;
        switch (memoryType) {
            case 3:
                memType = MEMORY_TYPE_EXTERNAL_SPI;
                break;
            case 4:
                memType = MEMORY_TYPE_EXTERNAL_I2C;
                break;
        }
        memType = (memType << 24) | imageBank;
        return memType;
    }

    private void processMemDevValue(int memDevValue) {
        // %#10x prints the value in hex with a 0x prefix, padded to ten characters.
        String stringValue = String.format("%#10x", memDevValue);
        Log.d(TAG, "processMemDevValue() step: " + step + ", value: " + stringValue);

        switch (step) {
            // set SPOTA memory device
            case 2:
                // A reply of 1 accepts the memory device and advances to step 3. Any other value
                // cancels the watchdog and reports error 0.
                if (memDevValue == 1) {
                    goToStep(3);
                } else {
                    clearTimer();
                    onError(0);
                }
                break;
        }
    }

    public void sendBlockFrom(OtaBleEntity otaBleEntity) {

        LogUtil.d(TAG, "otaBleEntity.getOffsetIndex()==" + otaBleEntity.getOffsetIndex() + "  otaBleEntity.getFlag()=" + otaBleEntity.getFlag());

        // Flags 0 and 2 continue with the next block. Flag 1 resends from the device's offset and
        // marks a resume. Any other flag does nothing.
        if (otaBleEntity.getFlag() == 0 || otaBleEntity.getFlag() == 2) {
            sendBlock();
            firstBlock = false;
        } else if (otaBleEntity.getFlag() == 1) {
            // resume sending from the offset reported by the device
            sendBlockOffset(otaBleEntity.getOffsetIndex());
            isAgainSend = true;
            firstBlock = false;
            if (setNormalLength) {
                setPatchLength(0);
                setNormalLength = false;
            }
        }
    }

}
