/*
 * Runs a full-screen camera screen that is driven by broadcast intents. It opens the camera chosen
 * in CameraSettingsPreference, shows a live preview, shoots when the self-timer expires, writes
 * the JPEG on a background task and reports the outcome with result broadcasts. Control runs
 * through onCreate (receiver, layout, managers), then onResume (open camera, setCamera, announce
 * open), then surfaceCreated and surfaceChanged (bind surface, pick sizes, start preview). onPause
 * or surfaceDestroyed releases the camera, and onPause also finishes the activity. mCamera is
 * shared by all these paths and is null whenever the device is released, so each user checks it
 * first. The activity also hosts stacked view layers that helper managers inflate views into.
 */
package com.cyrero.movebond.bleTask.camera.app;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.Camera;
import android.hardware.Camera.Parameters;
import android.hardware.Camera.PictureCallback;
import android.hardware.Camera.Size;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.SoundPool;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.format.Time;
import android.util.Log;
import android.view.OrientationEventListener;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.cyrero.movebond.R;
import com.cyrero.movebond.bleTask.camera.app.PickerManager.PickerListener;
import com.cyrero.movebond.bleTask.camera.app.SelfTimerManager.SelfTimerListener;
import com.cyrero.movebond.bleTask.camera.app.focus.FocusIndicatorRotateLayout;

import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class RemoteCamera extends Activity implements SurfaceHolder.Callback{

    private final static String TAG = "RemoteCamera";

    /**
     * Open camera device, or null when released. It is set by onResume and switchCamera and
     * cleared by onPause, surfaceDestroyed and switchCamera.
     */
    private Camera mCamera;
    private Parameters mParameters;
    private SurfaceHolder mHolder;
    private final TakePictureCallback mTakePictureCallback = new TakePictureCallback();
    private Size mPreviewSize;
    private Size mPictureSize;
    private List<Size> mSupportedPreviewSizes;
    protected SelfTimerManager mSelfTimerManager;
    private PreviewFrameLayout mPreviewFrameLayout;
    private CameraSizeComparator sizeComparator = new CameraSizeComparator();
    private FocusIndicatorRotateLayout mFocusIndicatorRotateLayout;
    private final AutoFocusMovingCallback mAutoFocusMovingCallback = new AutoFocusMovingCallback();
    private ThumbnailManager mThumbnailManager;
    private PickerManager mPickerManager;
    private CameraSettingsPreference mCameraSettingsPreference;
    private boolean isNotifiedToCloseByRemote = false;
    public static String LAUNCH_ACTION = "com.cyrero.movebond.bleTask.camera.app.intent.action.REMOTECAMERA";
    /**
     * Static JPEG rotation written by the orientation listener and read by the save task when it
     * rotates the picture, so its value outlives a single activity instance.
     */
    private static int mOrientation = OrientationEventListener.ORIENTATION_UNKNOWN;
    /**
     * Last display rotation pushed to the camera; the orientation listener calls
     * setDisplayOrientation again only when the current rotation differs from this value.
     */
    private static int mOldDisplayRotation = -1;
    /**
     * Surface size from the last surfaceChanged. switchCamera reuses it because a camera switch
     * brings no new surface callback.
     */
    private int mTargetWidth;
    private int mTargetHeight;
    /**
     * Static, so the chosen camera persists between instances. onResume reloads it from
     * preferences and switchCamera toggles it between 0 and 1.
     */
    private static int mCurrentCameraID = 0;
    OrientationEventListener mOrientationListener;

    private ViewGroup mViewLayerOverlay;
    private ViewGroup mViewLayerSetting;
    private ViewGroup mViewLayerShutter;
    private ViewGroup mViewLayerTop;
    private ViewGroup mViewLayerNormal;
    private ViewGroup mViewLayerBottom;
    private List<Size> mSupportedPictureSizes;

    /**
     * Receives the exit and take-picture commands sent by the remote controller.
     */
    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // The exit action marks the close as remote-initiated and calls onPause directly,
            // which releases the camera, finishes the activity and broadcasts the stop.
            String action = intent.getAction();
            if ("com.jrdcom.remotecontrol.cameraexit".equals(action)) {
                isNotifiedToCloseByRemote = true;
                RemoteCameraUtil.isIntheProgressOfExit = true;
                onPause();
            } else if ("com.jrdcom.remotecontrol.cameratakepicture".equals(action)) {
                // For the take-picture action, only whether self-timer mode is active is recorded
                // in mSelftimerCounting; the teardown paths read that flag to decide whether to
                // break the timer.
                if (mSelfTimerManager != null) {
                    if (mSelfTimerManager.checkSelfTimerMode()) {
                        mSelftimerCounting = true;
                    } else {
                        mSelftimerCounting = false;
                    }
                }
            }
        }
    };
    /**
     * While true, onPause, surfaceDestroyed and switchCamera call breakTimer before clearing the
     * flag.
     */
    protected boolean mSelftimerCounting = false;
    protected int mStreamID;
    private SoundPool mShutterSound;
    private int mShutterSoundId;
    /**
     * Becomes true only after SoundPool reports a successful load (status 0); until then later
     * shutters stay silent.
     */
    private boolean mShutterSoundLoaded = false;
    private static final String SHUTTER_SOUND_PATH = "/system/media/audio/ui/burst_shoot.ogg";
    /**
     * The first shutter builds the pool lazily and starts loading the file, and that first sound
     * plays from the load callback once decoding succeeds. Later shutters replay the cached sample
     * id. If the load fails, the flag is never set and, because the pool already exists, no later
     * shutter plays anything.
     */
    private Camera.ShutterCallback mShutterCallback = new Camera.ShutterCallback() {
        @Override
        public void onShutter() {
            if (mShutterSound == null) {
                mShutterSound = new SoundPool(10, AudioManager.STREAM_SYSTEM, 0);
                mShutterSound.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
                    @Override
                    public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
                        if (status == 0) {
                            mShutterSoundLoaded = true;
                            mStreamID = soundPool.play(sampleId, 1, 1, 1, 0, 1);
                        }
                    }
                });
                mShutterSoundId = mShutterSound.load(SHUTTER_SOUND_PATH, 1);
            } else if (mShutterSoundLoaded) {
                mStreamID = mShutterSound.play(mShutterSoundId, 1, 1, 1, 0, 1);
            }
        }
    };

    /**
     * Timer expiry is the path that actually fires the camera; the start and stop hooks do
     * nothing.
     */
    private SelfTimerListener mSelfTimerListener = new SelfTimerListener() {

        @Override
        public void onTimerTimeout() {
            takePicture();
        }

        @Override
        public void onTimerStop() {
        }

        @Override
        public void onTimerStart() {
        }
    };

    /**
     * Copy-on-write lists let entries be added or removed while another caller iterates them,
     * without ConcurrentModificationException.
     */
    private List<ViewManager> mViewManagers = new CopyOnWriteArrayList<ViewManager>();
    private int mOrientationCompensation = 0;
    private List<OnOrientationListener> mOrientationListeners = new CopyOnWriteArrayList<OnOrientationListener>();

    @SuppressLint("InlinedApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.i(TAG, "onCreate");
        super.onCreate(savedInstanceState);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        IntentFilter intentFilter = new IntentFilter("com.jrdcom.remotecontrol.cameratakepicture");
        intentFilter.addAction("com.jrdcom.remotecontrol.cameraexit");
        // Registered once per instance and unregistered in onDestroy, so exit and take-picture
        // commands arrive for the whole life of the activity.
        registerReceiver(mReceiver, intentFilter);
        mOrientationListener = new OrientationEventListener(RemoteCamera.this,
                SensorManager.SENSOR_DELAY_NORMAL) {
            public void onOrientationChanged(int orientation) {
                // The raw sensor angle is rounded against the previous value, then converted into
                // the JPEG rotation for the current camera and stored in the static mOrientation.
                int newOrientation = RemoteCameraUtil.roundOrientation(orientation, mOrientation);
                mOrientation = RemoteCameraUtil.getJpegRotation(newOrientation, mCurrentCameraID);
                int mDisplayRotation = RemoteCameraUtil.getDisplayRotation(RemoteCamera.this);
                // The camera's display orientation is updated only while a camera is open and only
                // when the display rotation changed, so steady callbacks make no camera calls.
                if (mCamera != null) {
                    if (mDisplayRotation != mOldDisplayRotation) {
                        Log.i(TAG, "mOldDisplayRotation:" + mOldDisplayRotation + "mDisplayRotation:" + mDisplayRotation);
                        mOldDisplayRotation = mDisplayRotation;
                        int mDisplayOrientation = RemoteCameraUtil.getDisplayOrientation(mDisplayRotation, mCurrentCameraID);
                        mCamera.setDisplayOrientation(mDisplayOrientation);
                    }
                }
            }
        };
        mOrientationListener.enable();
        // requestWindowFeature must run before setContentView; Android throws an
        // AndroidRuntimeException if it is requested after content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow()
                .addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        mCameraSettingsPreference = CameraSettingsPreference.getInstance(this);
        setContentView(R.layout.camera);
        mViewLayerBottom = (ViewGroup) findViewById(R.id.view_layer_bottom);
        mViewLayerNormal = (ViewGroup) findViewById(R.id.view_layer_normal);
        mViewLayerTop = (ViewGroup) findViewById(R.id.view_layer_top);
        mViewLayerShutter = (ViewGroup) findViewById(R.id.view_layer_shutter);
        mViewLayerSetting = (ViewGroup) findViewById(R.id.view_layer_setting);
        mViewLayerOverlay = (ViewGroup) findViewById(R.id.view_layer_overlay);
        mPreviewFrameLayout = (PreviewFrameLayout) findViewById(R.id.frame);
        SurfaceView preview = (SurfaceView) findViewById(R.id.camera_preview);
        mHolder = preview.getHolder();
        // Registering here makes surfaceCreated, surfaceChanged and surfaceDestroyed drive preview
        // setup and teardown once the surface exists.
        mHolder.addCallback(this);
        mFocusIndicatorRotateLayout = (FocusIndicatorRotateLayout) findViewById(R.id.focus_indicator_rotate_layout);
        mThumbnailManager = new ThumbnailManager(this);
        mPickerManager = new PickerManager(this);
        mPickerManager.setListener(mPickerListener);
        mSelfTimerManager = new SelfTimerManager(this);
        // The self-timer delay is handed to SelfTimerManager as a string, and the timeout listener
        // is attached so expiry calls takePicture.
        String defaultDelay = "3000";
        if (mSelfTimerManager != null) {
            mSelfTimerManager.setSelfTimerDuration(defaultDelay);
            mSelfTimerManager.setTimerListener(mSelfTimerListener);
        }
    }


    @Override
    protected void onResume() {
        Log.i(TAG, "onResume");
        super.onResume();
        // Reading the ID from preferences makes a camera chosen through switchCamera apply on the
        // next launch.
        mCurrentCameraID = mCameraSettingsPreference.getCurrentCameraID();
        // A null return and an exception from Camera.open are handled the same way: the activity
        // finishes without announcing that the camera opened.
        try {
            mCamera = Camera.open(mCurrentCameraID);
            if (mCamera == null) {
                Log.i(TAG, "Can't open the camera");
                isNotifiedToCloseByRemote = false;
                finish();
                return;
            }
        } catch (final Exception e) {
            Log.i(TAG, "onResume and isNotifiedToCloseByBTDialer = true");
            isNotifiedToCloseByRemote = false;
            finish();
            return;
        }
        setCamera(mCamera);
        Log.v(TAG, "send camera open done intent");
        // Tells the controller that the camera is ready; the two RemoteCameraUtil flags then mark
        // the screen as launched and not exiting.
        Intent closeIntent = new Intent("com.jrdcom.remotecontrol.cameraopendone");
        sendBroadcast(closeIntent);
        RemoteCameraUtil.isLaunched = true;
        RemoteCameraUtil.isIntheProgressOfExit = false;

    }

    @Override
    protected void onPause() {
        // Full teardown. Preview and autofocus callbacks are cleared before stopPreview and
        // release so that no callback reaches a released camera. The self-timer is broken if it is
        // counting, then released and nulled. finish() runs on every pause, so a later launch gets
        // a fresh instance, and the stop broadcast and flags are sent last.
        super.onPause();
        Log.i(TAG, "onPause");
        if (null != mCamera) {
            mCamera.setPreviewCallback(null);
            mCamera.setAutoFocusMoveCallback(null);
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
        }
        if (mFocusIndicatorRotateLayout != null) {
            mFocusIndicatorRotateLayout.clear();
        }
        if (mSelfTimerManager != null) {
            if (mSelftimerCounting) {
                mSelfTimerManager.breakTimer();
                mSelftimerCounting = false;
            }
            mSelfTimerManager.releaseSelfTimer();
            mSelfTimerManager = null;
        }
        if (mPickerManager != null) {
            mPickerManager.release();
        }
        if (mThumbnailManager != null) {
            mThumbnailManager.release();
        }
        finish();
        Log.v(TAG, "send camera stop done intent");
        Intent closeIntent = new Intent("com.jrdcom.remotecontrol.camerastopdone");
        sendBroadcast(closeIntent);
        RemoteCameraUtil.isLaunched = false;
        RemoteCameraUtil.isIntheProgressOfExit = false;
    }

    @Override
    protected void onDestroy() {
        // Undoes what onCreate and the shutter callback created: the receiver registration, the
        // lazily built SoundPool and the orientation listener.
        super.onDestroy();
        Log.i(TAG, "onDestroy");
        unregisterReceiver(mReceiver);
        if (mShutterSound != null) {
            mShutterSound.release();
            mShutterSound = null;
            mShutterSoundLoaded = false;
        }

        if (mOrientationListener != null) {
            mOrientationListener.disable();
        }

        if (isNotifiedToCloseByRemote) {
            isNotifiedToCloseByRemote = false;
        }

    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width,
            int height) {
        if(mCamera != null){
            Log.i(TAG, "surfaceChanged");
            mParameters = mCamera.getParameters();
            mTargetWidth = width;
            mTargetHeight = height;
            if (mSupportedPreviewSizes != null) {
                mPreviewSize = getOptimalPreviewSize(mSupportedPreviewSizes, mTargetWidth, mTargetHeight, mCurrentCameraID);
            }
            if (mSupportedPictureSizes != null) {
                mPictureSize = getOptimalPictureSize(mSupportedPictureSizes, mTargetWidth, mTargetHeight, mCurrentCameraID);
            }
            mCamera.stopPreview();
            mPreviewFrameLayout.setAspectRatio((double) mPreviewSize.width / mPreviewSize.height);
            mParameters.setPreviewSize(mPreviewSize.width, mPreviewSize.height);
            mParameters.setPictureSize(mPictureSize.width, mPictureSize.height);
            Log.i(TAG, "surfaceChanged" + " width=" + mPictureSize.width + " height=" + mPictureSize.height);
            mParameters.setFocusMode(getFocusMode(mParameters));
            mCamera.setParameters(mParameters);
            mCamera.startPreview();
            mCamera.setAutoFocusMoveCallback(mAutoFocusMovingCallback);
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        Log.i(TAG, "surfaceCreated");
        try {
            if (mCamera != null) {
                mCamera.setPreviewDisplay(mHolder);
            }
        } catch (IOException exception) {
            Log.e(TAG, "IOException caused by setPreviewDisplay()", exception);
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        Log.i(TAG, "surfaceDestroyed");
        if (null != mCamera) {
            mCamera.setPreviewCallback(null);
            mCamera.setAutoFocusMoveCallback(null);
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
        }
        if (mFocusIndicatorRotateLayout != null) {
            mFocusIndicatorRotateLayout.clear();
        }
        if (mSelfTimerManager != null) {
            if (mSelftimerCounting) {
                mSelfTimerManager.breakTimer();
                mSelftimerCounting = false;
            }
            mSelfTimerManager.releaseSelfTimer();
            mSelfTimerManager = null;
        }
        if (mPickerManager != null) {
            mPickerManager.release();
        }
    }



    /**
     * Fallback order: continuous-picture, then auto, otherwise the mode the parameters already
     * hold. For example, a supported list of auto and infinity yields auto.
     */
    public String getFocusMode(Parameters parameters) {
        List<String> mSupportedFocusModes = parameters.getSupportedFocusModes();
        Log.d(TAG,"getSupportedFocusModes(): " + mSupportedFocusModes);
        String focusMode = Parameters.FOCUS_MODE_CONTINUOUS_PICTURE;
        if (isSupported(focusMode, mSupportedFocusModes)) {
            return focusMode;
        } else {
            if (isSupported(Parameters.FOCUS_MODE_AUTO, mSupportedFocusModes)) {
                focusMode = Parameters.FOCUS_MODE_AUTO;
            } else {
                focusMode = parameters.getFocusMode();
            }
        }
        return focusMode;
    }

    /**
     * A null list counts as unsupported; otherwise the value must match an entry exactly.
     */
    private static boolean isSupported(String value, List<String> supported) {
        return supported == null ? false : supported.indexOf(value) >= 0;
    }

     /**
      * Caches the supported preview and picture sizes for later size selection and sets the
      * display orientation from the current rotation before the first surfaceChanged. It is called
      * by onResume and switchCamera.
      */
     public void setCamera(Camera cameraDevice){
         mCamera = cameraDevice;
         if (mCamera != null) {
             mSupportedPreviewSizes = mCamera.getParameters().getSupportedPreviewSizes();
             mSupportedPictureSizes = mCamera.getParameters().getSupportedPictureSizes();
             Log.i(TAG, "mSupportedPreviewSizes:" + mSupportedPreviewSizes + "mSupportedPictureSizes:" + mSupportedPictureSizes);

             int mDisplayRotation = RemoteCameraUtil.getDisplayRotation(this);
             int mDisplayOrientation = RemoteCameraUtil.getDisplayOrientation(mDisplayRotation, mCurrentCameraID);
             Log.i(TAG, "mDisplayRotation:" + mDisplayRotation +"mDisplayOrientation:" + mDisplayOrientation);
             mCamera.setDisplayOrientation(mDisplayOrientation);
         }
     }

    /**
     * JPEG callback for takePicture. Null or empty data is reported as a failed shot at once.
     */
    private final class TakePictureCallback implements PictureCallback {
        @Override
        public void onPictureTaken(final byte[] data, final Camera camera) {
            if(data == null || data.length == 0){
                Intent closeIntent = new Intent("com.jrdcom.remotecontrol.takefail");
                sendBroadcast(closeIntent);
                return;
            }
            Log.i(TAG, "onPictureTaken");

            final String storageState = Environment.getExternalStorageState();
            // Saving needs mounted external storage and getAvailableStore of at least 2000 for the
            // storage root. Otherwise the shot is reported as failed and the preview is not
            // restarted here.
            if(Environment.MEDIA_MOUNTED.equals(storageState) && RemoteCameraUtil.getAvailableStore(Environment.getExternalStorageDirectory().getPath()) >= 2000L) {
                // The file write and media insert run off the main thread; onPostExecute sends the
                // result broadcast back on the main thread.
                new AsyncTask<byte[], Void, Boolean>() {
                    @Override
                    protected Boolean doInBackground(final byte[]... data) {
                        Log.i("TAG", "doInBackground--->");
                        boolean success = false;
                        try {
                            byte[] bytes = data[0];
                            String title = null;
                            Time now = new Time();
                            now.setToNow();
                            DecimalFormat sFormat = new DecimalFormat("00");
                            // Time.month is zero-based, hence the +1. Month, day, minute and
                            // second are padded to two digits, but year and hour are not: hour 9,
                            // minute 5, second 7 gives "90507", while hour 14 gives "140507".
                            String date = String.valueOf(now.year) + sFormat.format(now.month + 1) + sFormat.format(now.monthDay);
                            String time = String.valueOf(now.hour) + sFormat.format(now.minute) + sFormat.format(now.second);
                            title = "IMG_" + date + "_" + time;
                            String dir = RemoteCameraUtil.getFileDirectory();
                            String path = dir + "/" + title + ".jpg";
                            // The rotation is read from mOrientation when the task runs, not when
                            // the shutter fired.
                            RemoteCameraUtil.RotateAndWritData(bytes, mOrientation, path);
                            // If reading the saved file's length throws, the in-memory JPEG length
                            // is kept for the media insert.
                            int jpegLength = bytes.length;
                            try {
                                File jpegFile = new File(path);
                                jpegLength = (int) jpegFile.length();
                            } catch (Exception e) {
                                Log.e(TAG, "AddImage failed to get file length", e);
                            }
                            Uri uri = RemoteCameraUtil.addImage(getContentResolver(),
                                    title, jpegLength, path);
                            // success is set before the thumbnail update, so a
                            // NullPointerException from UpdateThumbnail is caught below yet still
                            // produces a success broadcast.
                            success = true;
                            mThumbnailManager.UpdateThumbnail(uri);
                        } catch (OutOfMemoryError e) {
                            Log.v(TAG, "doInBackground OutOfMemoryError" + "-----------------");
                        } catch (NullPointerException e) {
                            Log.v(TAG, "doInBackground NullPointerException :" + e);
                        }
                        return success;
                    }

                    @Override
                    protected void onPostExecute(Boolean result) {
                        super.onPostExecute(result);
                        if (result != null && result) {
                            Log.v(TAG, "send camera ACTION_CAMERA_TAKE_SUCCESS intent");
                            Intent closeIntent = new Intent("com.jrdcom.remotecontrol.takesuccess");
                            sendBroadcast(closeIntent);
                        } else {
                            Intent closeIntent = new Intent("com.jrdcom.remotecontrol.takefail");
                            sendBroadcast(closeIntent);
                        }
                    }
                }.execute(data);
                // Android stops the preview after a picture is taken, so it is restarted here,
                // right after the task starts and not after it finishes.
                camera.startPreview();
            } else {
                Intent closeIntent = new Intent("com.jrdcom.remotecontrol.takefail");
                sendBroadcast(closeIntent);
            }
        }
    }

    /**
     * Reflects continuous autofocus on the focus indicator: the start animation while the lens
     * moves, success when it stops. It is registered after each startPreview.
     */
    private final class AutoFocusMovingCallback implements Camera.AutoFocusMoveCallback {
        @Override
        public void onAutoFocusMoving(boolean moving, Camera camera) {
            if (moving) {
                mFocusIndicatorRotateLayout.showStart();
            } else {
                mFocusIndicatorRotateLayout.showSuccess(true);
            }
        }
    }

    /**
     * The shutter callback plays the sound, no raw callback is passed, and the JPEG goes to
     * mTakePictureCallback. Any exception from the camera is reported as a failed shot; with no
     * open camera nothing is taken and nothing is broadcast.
     */
    public void takePicture(){
        if(mCamera != null){
            try {
                mCamera.takePicture(mShutterCallback, null, mTakePictureCallback);
            } catch (Exception e) {
                Log.v(TAG, "send camera ACTION_CAMERA_TAKE_FAILE intent");
                Intent closeIntent = new Intent("com.jrdcom.remotecontrol.takefail");
                sendBroadcast(closeIntent);
            }
        }
    }

    /**
     * Filters the sizes through buildSupportedPreviewSize and returns the size whose height is
     * closest to the surface height, preferring sizes that match the target aspect ratio within
     * 0.07.
     */
    private  Size getOptimalPreviewSize(List<Size> sizes, int w, int h, int CameraId) {
        final double ASPECT_TOLERANCE = 0.07;
        // The target is h/w, but it is compared with each size's width/height. A portrait
        // 1080x1920 surface gives 1920/1080 ≈ 1.778, which matches a 1920x1080 size exactly, while
        // 1440x1080 (1.333) is rejected.
        final double ASPECT_RATIO = (1.0*h)/w;
        final int TARGET_HEIGHT = h;
        double targetRatio = 0;
        // For any camera ID other than 0 the target stays 0, so every size whose width/height
        // exceeds 0.07 is skipped and the fallback loop chooses by height alone.
        if(CameraId == 0){
            targetRatio = ASPECT_RATIO;
        }
        Size optimalSize = null;
        double minDiff = Double.MAX_VALUE;
        List<Size> supportedSizes = RemoteCameraUtil.buildSupportedPreviewSize(this,sizes, targetRatio);
        // A null list from the util yields a null result.
        if (supportedSizes == null) return null;
        // The loop walks from the end of the list and uses a strict <, so on equal height distance
        // the later-listed size is kept.
        for (int i = supportedSizes.size()-1; i >= 0; i--) {
         Size size = supportedSizes.get(i);
         double ratio = (double) size.width / size.height;
         if (Math.abs(ratio - targetRatio) > ASPECT_TOLERANCE) continue;
            if (Math.abs(size.height - TARGET_HEIGHT) < minDiff){
                optimalSize = size;
                minDiff = Math.abs(size.height - TARGET_HEIGHT);
            }
        }
        // Cannot find the one match the aspect ratio, ignore the requirement
        if (optimalSize == null) {
            // Fallback when no size matched the ratio: nearest height among all filtered sizes,
            // scanned front to back, so on ties the first listed size wins.
            minDiff = Double.MAX_VALUE;
            for (Size size : supportedSizes) {
                if (Math.abs(size.height - TARGET_HEIGHT) < minDiff) {
                    optimalSize = size;
                    minDiff = Math.abs(size.height - TARGET_HEIGHT);
                }
            }
        }
        Log.i(TAG, "findPreviewSize:" + optimalSize.width + "X" + optimalSize.height);
        return optimalSize;
    }

    /**
     * The target ratio is w/h, unlike the preview's h/w, and it is set only for camera 0. The
     * filtered list is sorted by ascending width and the widest entry is taken, except that camera
     * 0 with exactly three candidates takes the middle one. Widths 1280, 2560 and 4160 give 2560
     * for camera 0 and 4160 for camera 1. An empty list returns null.
     */
    private Size getOptimalPictureSize(List<Size> sizes, int w, int h, int CameraId) {
        Size mOptimalSize = null;
        double targetRatio = 0;
        if(CameraId == 0){
            targetRatio = (1.0*w)/h;
        }
        List<Size> supportedSizes = RemoteCameraUtil.buildSupportedPictureSize(this, sizes, targetRatio);
        Collections.sort(supportedSizes, sizeComparator);
       if ((supportedSizes != null) && (supportedSizes.size() > 0)) {
            if (CameraId == 0 && supportedSizes.size() == 3) {
                mOptimalSize = supportedSizes.get(supportedSizes.size() - 2);
            } else {
                mOptimalSize = supportedSizes.get(supportedSizes.size() - 1);
            }
            Log.i(TAG, "findPictureSize:" + mOptimalSize.width + "X" + mOptimalSize.height);
        }
        return mOptimalSize;
    }

    /**
     * Orders by width only. Sizes of equal width compare as 0, and because Collections.sort is
     * stable they keep the order the util returned.
     */
    public class CameraSizeComparator implements Comparator<Size> {
        public int compare(Size lhs, Size rhs) {
            return (lhs.width == rhs.width ? 0 : (lhs.width > rhs.width ? 1 : -1));
        }
    }

    /**
     * Toggles only between IDs 0 and 1 and returns at once when at most one camera exists. The ID
     * flips in memory even when no camera is open, but the release, reopen and reconfigure steps
     * run only when mCamera is non-null.
     */
    public void switchCamera(){
        Log.i(TAG, "switchCamera()");
        int numberOfCameras = Camera.getNumberOfCameras();
        Log.i(TAG, "numberOfCameras = " + numberOfCameras
                + ", mCurrentCameraID = " + mCurrentCameraID);
        if (numberOfCameras <=1) {
            return;
        }
        if(mCurrentCameraID == 0){
            mCurrentCameraID = 1;
        } else {
            mCurrentCameraID = 0;
        }
        if (mCamera != null) {
            mCamera.stopPreview();
            mCamera.setPreviewCallback(null);
            mCamera.setAutoFocusMoveCallback(null);
            mCamera.release();
            mCamera = null;
            if (mFocusIndicatorRotateLayout != null) {
                mFocusIndicatorRotateLayout.clear();
            }
            if (mSelfTimerManager != null) {
                if (mSelftimerCounting) {
                    mSelfTimerManager.breakTimer();
                    mSelftimerCounting = false;
                }
            }

            // The new ID is saved before the open attempt, so even a failed open leaves it stored
            // for the next onResume.
            mCameraSettingsPreference.setCurrentCameraID(mCurrentCameraID);
            try {
                mCamera = Camera.open(mCurrentCameraID);
            } catch (RuntimeException e) {
                Log.e(TAG, "Camera open failed", e);
                mCamera = null;
            }
            if (mCamera == null) {
                Log.e(TAG, "Switch camera failed!");
                // A failed reopen finishes the activity; onPause then sends the stop broadcast.
                finish();
            } else {
                setCamera(mCamera);
                // Sizes are chosen from the surface size recorded by the last surfaceChanged,
                // because no surface callback follows a switch.
                if (mSupportedPreviewSizes != null) {
                    mPreviewSize = getOptimalPreviewSize(mSupportedPreviewSizes, mTargetWidth, mTargetHeight, mCurrentCameraID);
                }
                if (mSupportedPictureSizes != null) {
                    mPictureSize = getOptimalPictureSize(mSupportedPictureSizes, mTargetWidth, mTargetHeight, mCurrentCameraID);
                }
                mPreviewFrameLayout.setAspectRatio((double) mPreviewSize.width / mPreviewSize.height);
                try {
                    // The surface still exists and surfaceCreated will not fire again, so the new
                    // camera must be bound to it here before startPreview.
                    mCamera.setPreviewDisplay(getSurfaceHolder());
                } catch (IOException exception) {
                    Log.e(TAG, "IOException caused by setPreviewDisplay()", exception);
                }

                mParameters = mCamera.getParameters();
                mParameters.setPreviewSize(mPreviewSize.width, mPreviewSize.height);
                mParameters.setPictureSize(mPictureSize.width, mPictureSize.height);
                mParameters.setFocusMode(getFocusMode(mParameters));
                mCamera.setParameters(mParameters);
                mCamera.startPreview();
                mCamera.setAutoFocusMoveCallback(mAutoFocusMovingCallback);

                // Announces the reopened camera exactly as onResume does after its first open.
                Log.v(TAG, "send camera open done intent");
                Intent closeIntent = new Intent("com.jrdcom.remotecontrol.cameraopendone");
                sendBroadcast(closeIntent);
                RemoteCameraUtil.isLaunched = true;
                RemoteCameraUtil.isIntheProgressOfExit = false;
            }
        }
    }

    public SurfaceHolder getSurfaceHolder(){
        return mHolder;
    }

    /**
     * Refuses duplicates: returns true only when the manager was newly added and false if it was
     * already present.
     */
    public boolean addViewManager(ViewManager viewManager) {
        if (!mViewManagers.contains(viewManager)) {
            return mViewManagers.add(viewManager);
        }
        return false;
    }

    public boolean removeViewManager(ViewManager viewManager) {
        return mViewManagers.remove(viewManager);
    }

    /**
     * Same duplicate rule as addViewManager, applied to orientation listeners.
     */
    public boolean addOnOrientationListener(OnOrientationListener oListener) {
        if (!mOrientationListeners.contains(oListener)) {
            return mOrientationListeners.add(oListener);
        }
        return false;
    }

    public boolean removeOnOrientationListener(OnOrientationListener oListener) {
        return mOrientationListeners.remove(oListener);
    }

    public int getOrientationCompensation() {
        return mOrientationCompensation;
    }

    public void showAllViews() {
        mPickerManager.setEnabled(true);
    }

    public void hideAllViews() {
        mPickerManager.setEnabled(false);
        Log.d(TAG, "hideAllViews");
    }

    /**
     * Maps layer numbers -1 to 4 onto the bottom, normal, top, shutter, setting and overlay
     * groups, in that order. Any other value throws a RuntimeException.
     */
    private ViewGroup getViewLayer(int layer) {
        ViewGroup viewLayer;
        switch (layer) {
            case -1:
                viewLayer = mViewLayerBottom;
                break;
            case 0:
                viewLayer = mViewLayerNormal;
                break;
            case 1:
                viewLayer = mViewLayerTop;
                break;
            case 2:
                viewLayer = mViewLayerShutter;
                break;
            case 3:
                viewLayer = mViewLayerSetting;
                break;
            case 4:
                viewLayer = mViewLayerOverlay;
                break;
            default:
                throw new RuntimeException("Wrong layer:" + layer);
        }
        Log.i(TAG, "getViewLayer(" + layer + ") return " + viewLayer);
        return viewLayer;
    }

    /**
     * With attachToRoot false the layer only supplies LayoutParams, so the caller must still add
     * the view with addView using the same layer.
     */
    public View inflate(int layoutID, int layer) {
        return getLayoutInflater().inflate(layoutID, getViewLayer(layer), false);
    }

    public void addView(View view, int layer) {
        ViewGroup viewLayer = getViewLayer(layer);
        if (viewLayer != null) {
            viewLayer.addView(view);
        }
    }

    public void removeView(View view, int layer) {
        ViewGroup viewLayer = getViewLayer(layer);
        if (viewLayer != null) {
            viewLayer.removeView(view);
        }
    }

    /**
     * The layer-less overloads use layer 0, the normal layer.
     */
    public void addView(View view) {
        addView(view, 0);
    }

    public void removeView(View view) {
        removeView(view, 0);
    }

    public interface OnOrientationListener {
        public void onOrientationChanged(int orientation);
    }

 /**
  * Converts an accelerometer reading into a device angle from 0 to 359 degrees and posts it to the
  * handler as message 123 with the angle in arg1. The angle is -1 when the device lies too flat.
  */
 class SubSensorListener implements SensorEventListener {
        public static final int ORIENTATION_UNKNOWN = -1;
        private final Handler handler;
        private static final int _DATA_X = 0;
        private static final int _DATA_Y = 1;
        private static final int _DATA_Z = 2;
                public SubSensorListener(Handler handler) {
                    this.handler = handler;
                }
                @Override
                public void onAccuracyChanged(Sensor sensor, int accuracy) {

                }

                @Override
                public void onSensorChanged(SensorEvent event) {
                    float[] values = event.values;
                    int orientation = ORIENTATION_UNKNOWN;
                    float X = -values[_DATA_X];
                    float Y = -values[_DATA_Y];
                    float Z = -values[_DATA_Z];
                    float magnitude = X*X + Y*Y;
                    // An angle is computed only when X²+Y² is at least a quarter of Z², meaning
                    // the in-plane component is at least half the Z magnitude; otherwise the
                    // orientation stays unknown.
                    if (magnitude * 4 >= Z*Z) {
                    float OneEightyOverPi = 57.29577957855f;
                    // Radians are converted to degrees. Raw (0, 9.8, 0) gives X=0, Y=-9.8, an
                    // atan2 result of 90 and an orientation of 0. Raw (9.8, 0, 0) gives X=-9.8, an
                    // angle of 180 and an orientation of -90, which wraps to 270.
                    float angle = (float)Math.atan2(-Y, X) * OneEightyOverPi;
                    orientation = 90 - Math.round(angle);
                    // The two loops bring the result into the range 0 to 359 whatever the rounded
                    // angle was.
                    while (orientation >= 360) {
                        orientation -= 360;
                    }
                    while (orientation < 0) {
                        orientation += 360;
                    }
                }
                    // Without a handler the computed angle is dropped.
                    if (handler != null) {
                        handler.obtainMessage(123, orientation, 0).sendToTarget();
                    }
                }
             }

   /**
    * Picking a camera in the picker switches devices and always reports the pick as handled.
    */
   private PickerListener mPickerListener = new PickerListener() {
        @Override
            public boolean onCameraPicked() {
            switchCamera();
                return true;
            }
    };
}
