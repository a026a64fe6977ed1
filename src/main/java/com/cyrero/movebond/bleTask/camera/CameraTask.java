/*
 * Links the phone's remote camera with the BLE connection for the lifetime of the task. onCreate
 * registers a receiver for six camera broadcasts and subscribes to three RxBus topics named after
 * command enums. onDestroy undoes both with the same receiver, keys and observables, so it relies
 * on onCreate having run first. Incoming commands go through CameraManagerClient to local
 * broadcasts or an activity launch. Camera broadcasts come back through the receiver as BLE
 * reports. Connecting reports the camera closed, and disconnecting requests a camera exit.
 */
package com.cyrero.movebond.bleTask.camera;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

import com.cyrero.movebond.ble.JRDCommand;
import com.cyrero.movebond.ble.Task;
import com.cyrero.movebond.ble.bleEntity.CameraBleEntity;
import com.cyrero.movebond.util.LogUtil;
import com.cyrero.movebond.util.RxBus;

import rx.Observable;
import rx.schedulers.Schedulers;

public class CameraTask extends Task {

    private static final String TAG = "CameraTask";

    /**
     * Created in onCreate; the RxBus handlers and onDisconnect dereference it, so they depend on
     * onCreate having run.
     */
    private CameraManagerClient mCameraManagerClient;

    /**
     * Kept so onDestroy can unregister the exact observables returned by register.
     */
    Observable<CameraBleEntity> mOpenCameraBleEntityObservable;
    Observable<CameraBleEntity> mExitCameraBleEntityObservable;
    Observable<CameraBleEntity> mTakePicCameraBleEntityObservable;

    /**
     * Maps each action to one BLE report; camerastopdone and cameraexit both produce a
     * close-success report.
     */
    private BroadcastReceiver CameraInforChangedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.i(TAG, "CameraInforChangedReceiver intent:" + intent.getAction());
            if (intent.getAction().equals("com.jrdcom.remotecontrol.cameraopendone")) {
                CameraManagerClient.bleSendOpenSuccessCamera();
            } else if (intent.getAction().equals("com.jrdcom.remotecontrol.camerastopdone")) {
                CameraManagerClient.bleSendCloseSuccessCamera();
            } else if (intent.getAction().equals("com.jrdcom.remotecontrol.takesuccess")) {
                CameraManagerClient.bleCaptureSuccess();
            } else if (intent.getAction().equals("com.jrdcom.remotecontrol.takefail")) {
                CameraManagerClient.bleCaptureFail();
            } else if (intent.getAction().equals("com.jrdcom.remotecontrol.openfail")) {
                CameraManagerClient.bleSendOpenFailCamera();
            } else if (intent.getAction().equals("com.jrdcom.remotecontrol.cameraexit")) {
                CameraManagerClient.bleSendCloseSuccessCamera();
            }
        }
    };

    @Override
    public void onCreate(Context context) {
        super.onCreate(context);
        // Stored in the inherited field that onDestroy later checks before unregistering.
        mContext = context;
        mCameraManagerClient = new CameraManagerClient(context);

        Log.i(TAG, "onCreate------------------>");

        // Registration happens only with a non-null context, and onDestroy unregisters under the
        // same check, keeping the two calls paired.
        if (mContext != null) {
            IntentFilter intentFilter = new IntentFilter();

            intentFilter.addAction("com.jrdcom.remotecontrol.cameraopendone");
            intentFilter.addAction("com.jrdcom.remotecontrol.camerastopdone");
            intentFilter.addAction("com.jrdcom.remotecontrol.takesuccess");
            intentFilter.addAction("com.jrdcom.remotecontrol.takefail");
            intentFilter.addAction("com.jrdcom.remotecontrol.openfail");
            intentFilter.addAction("com.jrdcom.remotecontrol.cameraexit");

            mContext.registerReceiver(CameraInforChangedReceiver, intentFilter);
        }

        //bind model
        mOpenCameraBleEntityObservable = RxBus.get().register(JRDCommand.CMDEnum.OPEN_CAMERA.name(), CameraBleEntity.class);
        // Schedulers.immediate runs the handler on the thread that posts to the bus. The logged
        // error code is not checked; only the preference gates the action.
        mOpenCameraBleEntityObservable.observeOn(Schedulers.immediate()).subscribe(cameraBleEntity -> {
            LogUtil.d("commandKeyEnum", "open cameraBleEntity = " + cameraBleEntity.getErrorCode());
            if (mCameraManagerClient.getControlCameraSwitcher()) {
                LogUtil.d("commandKeyEnum", "open success ");
                mCameraManagerClient.onRemoteCameraOpen();
            }
        });

        mExitCameraBleEntityObservable = RxBus.get().register(JRDCommand.CMDEnum.EXIT_CAMERA.name(), CameraBleEntity.class);
        // Exit requests broadcast cameraexit, which the receiver above converts into a
        // close-success report.
        mExitCameraBleEntityObservable.observeOn(Schedulers.immediate()).subscribe(cameraBleEntity -> {
            LogUtil.d(TAG, "exit cameraBleEntity = " + cameraBleEntity.getErrorCode());
            if (mCameraManagerClient.getControlCameraSwitcher()) {
                mCameraManagerClient.onRemoteCameraExit();
            }
        });

        mTakePicCameraBleEntityObservable = RxBus.get().register(JRDCommand.CMDEnum.TAKE_PICTURE_CAMERA.name(), CameraBleEntity.class);
        // The capture result is reported only when a takesuccess or takefail broadcast arrives.
        mTakePicCameraBleEntityObservable.observeOn(Schedulers.immediate()).subscribe(cameraBleEntity -> {
            LogUtil.d(TAG, "take picture cameraBleEntity= " + cameraBleEntity.getErrorCode());
            if (mCameraManagerClient.getControlCameraSwitcher()) {
                mCameraManagerClient.onRemoteCameraTakePicture();
            }
        });
    }

    @Override
    protected void onConnect() {
        super.onConnect();
        // Each new connection starts by telling the device the camera is closed.
        CameraManagerClient.bleSendCloseSuccessCamera();
    }

    @Override
    public void onDestroy() {
        Log.i(TAG, "CameraTask onDestroy------------->");
        if (mContext != null) {
            mContext.unregisterReceiver(CameraInforChangedReceiver);
        }
        // Keys must match the names used in onCreate for the same observable to be removed.
        RxBus.get().unregister(JRDCommand.CMDEnum.OPEN_CAMERA.name(), mOpenCameraBleEntityObservable);
        RxBus.get().unregister(JRDCommand.CMDEnum.EXIT_CAMERA.name(), mExitCameraBleEntityObservable);
        RxBus.get().unregister(JRDCommand.CMDEnum.TAKE_PICTURE_CAMERA.name(), mTakePicCameraBleEntityObservable);
        super.onDestroy();
    }

    @Override
    public void onDisconnect() {
        super.onDisconnect();
        // Unlike the RxBus handlers, this skips the preference check, so every disconnect
        // broadcasts cameraexit.
        mCameraManagerClient.onRemoteCameraExit();
    }

    @Override
    public void run() {
        // A run of this task only delegates to the inherited update.
        update();
    }
}
