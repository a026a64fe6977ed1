/*
 * Turns camera commands into local actions and reports camera state back over BLE. The instance
 * methods use the stored context to read the camera-control preference, send broadcasts or launch
 * the remote camera activity. The static reporters each build a new CameraBleEntity and pass it to
 * one CameraBleModel singleton call. Their subscribers only defer to BleDefaultSubscriber. The
 * openfail and cameraexit broadcasts sent here are also actions that CameraTask's receiver listens
 * for, and that receiver calls these static reporters in turn.
 */
package com.cyrero.movebond.bleTask.camera;

import android.content.Context;
import android.content.Intent;

import com.cyrero.movebond.ble.BleCmdManager;
import com.cyrero.movebond.ble.JRDCommand;
import com.cyrero.movebond.ble.JRDCommandManager;
import com.cyrero.movebond.ble.bleEntity.BaseBleEntity;
import com.cyrero.movebond.ble.bleEntity.CameraBleEntity;
import com.cyrero.movebond.ble.model.BleDefaultSubscriber;
import com.cyrero.movebond.ble.model.CameraBleModel;
import com.cyrero.movebond.bleTask.camera.app.RemoteCamera;
import com.cyrero.movebond.bleTask.camera.app.RemoteCameraUtil;
import com.cyrero.movebond.util.SyncSettingsDataPreference;

public class CameraManagerClient {
    /**
     * Set once by the constructor and used for the preference lookup, every broadcast and the
     * activity launch.
     */
    Context mContext;

    public CameraManagerClient(Context mContext) {
        this.mContext = mContext;
    }

    /**
     * CameraTask checks this stored preference before acting on each incoming command, so when it
     * is false, open, exit and take-picture requests do nothing.
     */
    public boolean getControlCameraSwitcher(){
        SyncSettingsDataPreference syncSettingsDataPreference = SyncSettingsDataPreference.getInstance(mContext);
        return syncSettingsDataPreference.getCameraControlEnabled();
    }

    /**
     * Only launches the camera when the screen is on and unlocked. A locked screen (extra infor 0)
     * takes priority over a screen that is off (infor 1). Both cases wake the device and broadcast
     * openfail instead, which CameraTask turns into an open-fail report.
     */
    public void onRemoteCameraOpen() {
        if (RemoteCameraUtil.isScreenLocked(mContext)) {
            RemoteCameraUtil.wakeUpAndUnlock(mContext);
            Intent intent = new Intent("com.jrdcom.remotecontrol.openfail");
            intent.putExtra("infor", 0);
            mContext.sendBroadcast(intent);
        } else if (!RemoteCameraUtil.isScreenOn(mContext)) {
            RemoteCameraUtil.wakeUpAndUnlock(mContext);
            Intent intent = new Intent("com.jrdcom.remotecontrol.openfail");
            intent.putExtra("infor", 1);
            mContext.sendBroadcast(intent);
        } else {
            Intent intent = new Intent(RemoteCamera.LAUNCH_ACTION);
            // The context need not be an Activity, and starting an activity from a non-Activity
            // context without FLAG_ACTIVITY_NEW_TASK makes Android throw.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mContext.startActivity(intent);
        }
    }

    /**
     * Fire-and-forget. CameraTask reports the outcome only when a takesuccess or takefail
     * broadcast arrives.
     */
    public void onRemoteCameraTakePicture() {
        Intent intent = new Intent("com.jrdcom.remotecontrol.cameratakepicture");
        mContext.sendBroadcast(intent);
    }

    /**
     * CameraTask's receiver also matches this action and answers it with a close-success report,
     * so each exit request here is reported as closed.
     */
    public void onRemoteCameraExit() {
        Intent intent = new Intent("com.jrdcom.remotecontrol.cameraexit");

        mContext.sendBroadcast(intent);

    }

    /**
     * Success is ignored. On failure the same key and payload are sent once more through the
     * overload that takes no listener, so a second failure is not resent by this method.
     */
    public static void onBleCmdManagerSendCommand(JRDCommand.CMDEnum Commandkey, byte[] valueInfor) {
        BleCmdManager.getBleCmdManager();
        JRDCommandManager.getInstance().sendCommand(Commandkey, valueInfor, new JRDCommandManager.BlueToothCommonListener() {
            @Override
            public void onSuccess(long infor, byte[] receiveValue) {
            }

            @Override
            public void onFailure(long infor, int ErrorValue) {
                JRDCommandManager.getInstance().sendCommand(Commandkey, valueInfor);
            }
        });
    }

    /**
     * Like the other reporters below, it builds a default-constructed entity for every call. Its
     * subscriber overrides only call super, so any result or error handling is whatever the base
     * subscriber does.
     */
    public static void bleSendOpenSuccessCamera(){
        CameraBleEntity cameraBleEntity = new CameraBleEntity();
        CameraBleModel.getInstance().bleOpenSuccessCamera(cameraBleEntity, new BleDefaultSubscriber<BaseBleEntity>() {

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

    /**
     * Sent for camerastopdone, for cameraexit, and by CameraTask on every BLE connect.
     */
    public static void bleSendCloseSuccessCamera(){
        CameraBleEntity cameraBleEntity = new CameraBleEntity();

        CameraBleModel.getInstance().bleCloseSuccessCamera(cameraBleEntity, new BleDefaultSubscriber<BaseBleEntity>() {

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

    /**
     * Reached through the openfail broadcast raised by onRemoteCameraOpen when the screen is
     * locked or off.
     */
    public static void bleSendOpenFailCamera(){
        CameraBleEntity cameraBleEntity = new CameraBleEntity();

        CameraBleModel.getInstance().bleOpenFailCamera(cameraBleEntity, new BleDefaultSubscriber<BaseBleEntity>() {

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

    /**
     * Same pattern as the other reporters, using bleExitCamera.
     */
    public static void bleSendExitCamera(){
        CameraBleEntity cameraBleEntity = new CameraBleEntity();

        CameraBleModel.getInstance().bleExitCamera(cameraBleEntity, new BleDefaultSubscriber<BaseBleEntity>() {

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

    /**
     * Called when the camera side broadcasts takesuccess.
     */
    public static void bleCaptureSuccess(){
        CameraBleEntity cameraBleEntity = new CameraBleEntity();

        CameraBleModel.getInstance().bleCaptureSuccessCamera(cameraBleEntity, new BleDefaultSubscriber<BaseBleEntity>() {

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

    /**
     * Called when the camera side broadcasts takefail.
     */
    public static void bleCaptureFail(){
        CameraBleEntity cameraBleEntity = new CameraBleEntity();

        CameraBleModel.getInstance().bleCaptureFailCamera(cameraBleEntity, new BleDefaultSubscriber<BaseBleEntity>() {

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
}
