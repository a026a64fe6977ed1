/*
 * Drives the band's remote camera feature in both directions. The ble methods build a payload from
 * a CameraBleEntity and send it under a camera command through JRDCommandManager. The send runs on
 * the io scheduler, and the result reaches next on the main thread. The success and fail variants
 * send the done and fail commands for open, close and capture. Frames from the band arrive in
 * dispatchCommand, where kids 1, 2 and 3 become open, capture and exit events on RxBus. initModel
 * must run before getInstance.
 */
package com.cyrero.movebond.ble.model;

import android.content.Context;
import android.util.Log;

import com.cyrero.movebond.ble.JRDCommand;
import com.cyrero.movebond.ble.JRDCommandManager;
import com.cyrero.movebond.ble.bleEntity.BaseBleEntity;
import com.cyrero.movebond.ble.bleEntity.CameraBleEntity;
import com.cyrero.movebond.util.LogUtil;
import com.cyrero.movebond.util.RxBus;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class CameraBleModel extends BaseBleModel {
    /**
     * Singleton holder; getInstance throws until initModel sets it, and later initModel calls keep
     * the first instance.
     */
    private static CameraBleModel dataModel;
    private static final String TAG = "CameraBleModel";

    public static CameraBleModel getInstance() {
        if (dataModel == null)
            throw new UnsupportedOperationException("Didn't finish the CameraBleModel initialization");
        return dataModel;
    }

    public static void initModel(Context context) {
        if (dataModel == null)
            dataModel = new CameraBleModel(context);
    }

    private CameraBleModel(Context context) {
        super(context);
    }

    @Override
    public void dispatchCommand(int kid, long dlen, byte[] data) {
        // Logs every kid before routing, including kids that match no case and are dropped.
        LogUtil.d(TAG,"dispatchCommand-----kid="+kid);
        // Kid 1 posts OPEN_CAMERA, 2 posts TAKE_PICTURE_CAMERA and 3 posts EXIT_CAMERA. These are
        // the same commands the bleOpenCamera, bleCaptureCamera and bleExitCamera senders use, so
        // listeners on one tag see the band's side of that action.
        switch (kid) {
            case 1:
                broadcastOpenCameraResponse(data);
                break;
            case 2:
                broadcastCaptureCameraResponse(data);
                break;
            case 3:
                broadcastExitCameraResponse(data);
                break;
        }
    }

    /**
     * 打開相機ble
     * @param ble CameraBleEntity camera的包含的内容
     * @param next ble发送成功失败的通知
     */
    public void bleOpenCamera(CameraBleEntity ble, final BleDefaultSubscriber<BaseBleEntity> next) {
        Log.d(TAG, "bleOpenCamera entity :" + ble);
        byte[] sendData = ble.makeOpenCameraCommand();
        // next only learns whether the open request was sent; the band's open event is posted
        // separately under OPEN_CAMERA from kid 1.
        JRDCommandManager.getInstance().sendCommandToBle(JRDCommand.CMDEnum.OPEN_CAMERA, sendData, ble)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(next);
    }

    /**
     * Builds a new entity for each kid 1 frame, so listeners on OPEN_CAMERA never see fields from
     * an earlier message.
     */
    private void broadcastOpenCameraResponse(byte[] data) {
        LogUtil.d(TAG,"broadcastOpenCameraResponse entity: "+JRDCommand.CMDEnum.OPEN_CAMERA.name());
        CameraBleEntity ble = new CameraBleEntity();
        ble.parseOpenCameraByte(data);
        RxBus.get().post(JRDCommand.CMDEnum.OPEN_CAMERA.name(), ble);
    }

    public void bleExitCamera(CameraBleEntity ble, final BleDefaultSubscriber<BaseBleEntity> next) {
        LogUtil.d(TAG,"bleExitCamera entity: "+ble);
        byte[] sendData = ble.makeExitCameraCommand();
        // Exit request. The band's answer comes back as kid 3 under EXIT_CAMERA, apart from next,
        // which sees only the send outcome.
        JRDCommandManager.getInstance().sendCommandToBle(JRDCommand.CMDEnum.EXIT_CAMERA, sendData, ble)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(next);
    }


    private void broadcastExitCameraResponse(byte[] data) {
        CameraBleEntity ble = new CameraBleEntity();
        ble.parseExitCameraByte(data);
        RxBus.get().post(JRDCommand.CMDEnum.EXIT_CAMERA.name(), ble);
    }

    public void bleCaptureCamera(CameraBleEntity ble, final BleDefaultSubscriber<BaseBleEntity> next) {

        LogUtil.d(TAG,"bleCaptureCamera entity: "+ble);
        byte[] sendData = ble.makeCaptureCameraCommand();
        // Capture request under TAKE_PICTURE_CAMERA, the same tag a kid 2 frame is posted under.
        JRDCommandManager.getInstance().sendCommandToBle(JRDCommand.CMDEnum.TAKE_PICTURE_CAMERA, sendData, ble)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(next);

    }

    private void broadcastCaptureCameraResponse(byte[] data) {

        CameraBleEntity ble = new CameraBleEntity();
        ble.parseCaptureCameraCommand();
        RxBus.get().post(JRDCommand.CMDEnum.TAKE_PICTURE_CAMERA.name(), ble);

    }

    public void bleOpenSuccessCamera(CameraBleEntity ble, final BleDefaultSubscriber<BaseBleEntity> next) {

        LogUtil.d(TAG,"bleOpenSuccessCamera entity: "+ble);
        byte[] sendData = ble.openSuccessCameraCommand();
        // Sent under SEND_CAMERA_INFO_OPEN_DONE. No device kid is routed to this command here, so
        // next is the only feedback.
        JRDCommandManager.getInstance().sendCommandToBle(JRDCommand.CMDEnum.SEND_CAMERA_INFO_OPEN_DONE, sendData, ble)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(next);

    }

    public void bleCloseSuccessCamera(CameraBleEntity ble, final BleDefaultSubscriber<BaseBleEntity> next) {

        LogUtil.d(TAG,"bleCloseSuccessCamera entity: "+ble);
        byte[] sendData = ble.closeSuccessCameraCommand();
        // Confirms a close with SEND_CAMERA_INFO_STOP_DONE, using bytes from
        // closeSuccessCameraCommand; no device reply is routed for it.
        JRDCommandManager.getInstance().sendCommandToBle(JRDCommand.CMDEnum.SEND_CAMERA_INFO_STOP_DONE, sendData, ble)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(next);

    }

    public void bleOpenFailCamera(CameraBleEntity ble, final BleDefaultSubscriber<BaseBleEntity> next) {

        LogUtil.d(TAG,"bleOpenFailCamera entity: "+ble);
        byte[] sendData = ble.openFailCameraCommand();
        // Reports a failed open with SEND_CAMERA_OPEN_FAIL; the payload comes from
        // openFailCameraCommand.
        JRDCommandManager.getInstance().sendCommandToBle(JRDCommand.CMDEnum.SEND_CAMERA_OPEN_FAIL, sendData, ble)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(next);

    }

    public void bleCaptureSuccessCamera(CameraBleEntity ble, final BleDefaultSubscriber<BaseBleEntity> next) {

        LogUtil.d(TAG,"bleCaptureSuccessCamera entity: "+ble);
        byte[] sendData = ble.captureSuccessCommand();
        // Reports a successful capture with SEND_CAMERA_TAKE_SUCCESS. This is separate from the
        // TAKE_PICTURE_CAMERA request and from its kid 2 event.
        JRDCommandManager.getInstance().sendCommandToBle(JRDCommand.CMDEnum.SEND_CAMERA_TAKE_SUCCESS, sendData, ble)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(next);

    }

    public void bleCaptureFailCamera(CameraBleEntity ble, final BleDefaultSubscriber<BaseBleEntity> next) {

        LogUtil.d(TAG,"bleCaptureFailCamera entity: "+ble);
        byte[] sendData = ble.captureFailCommand();
        // Reports a failed capture with SEND_CAMERA_TAKE_FAIL; only next learns whether this
        // notice itself was sent.
        JRDCommandManager.getInstance().sendCommandToBle(JRDCommand.CMDEnum.SEND_CAMERA_TAKE_FAIL, sendData, ble)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(next);

    }
}
