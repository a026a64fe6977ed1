/*
 * Links the phone's media player to a connected BLE device. onCreate subscribes to five RxBus
 * command streams (open, play, stop, next, previous), keyed by JRDCommand.CMDEnum names, and
 * forwards each event to MediaStateManagerClient only while the client's control switch reads true
 * at that moment. A broadcast receiver calls the client's setMusicPlay whenever a media-info,
 * gesture-sync or play-state-changed intent arrives. Play-state reports go the other way through
 * mHandler, which turns START/STOP messages into a one-byte entity sent by MusicBleModel.
 * onDestroy undoes what onCreate registered, so onCreate must run before any other method.
 */
package com.cyrero.movebond.bleTask.media;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.cyrero.movebond.ble.JRDCommand;
import com.cyrero.movebond.ble.Task;
import com.cyrero.movebond.ble.bleEntity.BaseBleEntity;
import com.cyrero.movebond.ble.bleEntity.MusicBleEntity;
import com.cyrero.movebond.ble.model.BleDefaultSubscriber;
import com.cyrero.movebond.ble.model.MusicBleModel;
import com.cyrero.movebond.util.LogUtil;
import com.cyrero.movebond.util.RxBus;

import java.nio.ByteBuffer;

import rx.Observable;
import rx.schedulers.Schedulers;

public class MediaTask extends Task{
    private final static String TAG = "MediaTask";

    /**
     * Message codes for mHandler: START makes it send play-state byte 0x01 to the device, and STOP
     * makes it send 0x00.
     */
    private static final int START_MEDIAPLAYER_STATE = 1;
    private static final int STOP_MEDIAPLAYER_STATE = 2;

    /**
     * Created in onCreate and dereferenced by every handler and lifecycle method, so none of them
     * may run before onCreate.
     */
    private MediaStateManagerClient mMediaStateManagerClient;
    private TelephonyManager mTelephonyManager;

    /**
     * Each observable is kept so that onDestroy can hand the same instance back to
     * RxBus.unregister under the same command name.
     */
    Observable<MusicBleEntity>mOpenMusicBleEntityObservable;
    Observable<MusicBleEntity>mPlayMusicBleEntityObservable;
    Observable<MusicBleEntity>mStopMusicBleEntityObservable;
    Observable<MusicBleEntity>mNextMusicBleEntityObservable;
    Observable<MusicBleEntity>mPreviousMusicBleEntityObservable;

    /**
     * Snapshot taken once in onCreate. The subscribers ask the client again on every event instead
     * of reading this field, so a switch change after onCreate still takes effect.
     */
    boolean mControlMediaPlayerSwitcher = false;

    /**
     * One receiver instance is registered for three filters, so the single unregisterReceiver call
     * in onDestroy removes all three registrations.
     */
    private BroadcastReceiver MediaInforChangedReceiver =  new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            LogUtil.i(TAG, "MediaInforChangedReceiver intent:" + intent);
            mMediaStateManagerClient.setMusicPlay();
        }
    };

    @Override
    public void onCreate(Context context) {
        super.onCreate(context);
        
        mContext = context;
        mTelephonyManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
        mMediaStateManagerClient = new MediaStateManagerClient(context);
        mControlMediaPlayerSwitcher = mMediaStateManagerClient.getControlMediaPlayerSwitcher();

        // Guards against a null context. In that case no receiver is registered, and onDestroy
        // checks the same condition so it does not unregister a receiver that was never
        // registered.
        if (mContext != null) {
            IntentFilter filter = mMediaStateManagerClient.getMediPlayerInforIntentFilter();
            IntentFilter filter1 = new IntentFilter("com.cyrero.movebond.bleTask.syncGestureMusic");
            IntentFilter filter2 = new IntentFilter("com.android.music.playstatechanged");
            mContext.registerReceiver(MediaInforChangedReceiver, filter);
            mContext.registerReceiver(MediaInforChangedReceiver, filter1);
            mContext.registerReceiver(MediaInforChangedReceiver, filter2);
        }

        mOpenMusicBleEntityObservable = RxBus.get().register(JRDCommand.CMDEnum.OPEN_MEDIA_PLAYER.name(), MusicBleEntity.class);
        // Schedulers.immediate delivers each event on the thread that posts it to the RxBus, so
        // the client call finishes before the post returns.
        mOpenMusicBleEntityObservable.observeOn(Schedulers.immediate()).subscribe(new BleDefaultSubscriber<MusicBleEntity>(){
            @Override
            public void onNext(MusicBleEntity musicBleEntity) {
                super.onNext(musicBleEntity);
                LogUtil.d(TAG, "open musicBleEntity = " + musicBleEntity);
                if (mMediaStateManagerClient.getControlMediaPlayerSwitcher()) {
                    mMediaStateManagerClient.onRemoteOpenMediaPlayer();
                }
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                // If the open-command stream fails, the device is sent a music interrupt.
                MediaStateManagerClient.bleSendMusicInterrupt();
            }

            @Override
            public void onCompleted() {
                super.onCompleted();
                // When the stream completes, the interrupt is sent only if a call is off-hook,
                // meaning a call is active or being dialed.
                int callState = mTelephonyManager.getCallState();
                LogUtil.i(TAG,"getCallState():"+mTelephonyManager.getCallState());
                if (callState == TelephonyManager.CALL_STATE_OFFHOOK) {
                    MediaStateManagerClient.bleSendMusicInterrupt();
                }
            }
        });

        mPlayMusicBleEntityObservable = RxBus.get().register(JRDCommand.CMDEnum.PLAY_MEDIA_PLAYER.name(), MusicBleEntity.class);
        // PLAY acts as a toggle. If the client reports that the player is playing, it pauses;
        // otherwise it plays. Two PLAY events in a row starting from paused give play, then pause.
        mPlayMusicBleEntityObservable.observeOn(Schedulers.immediate()).subscribe(musicBleEntity -> {
            LogUtil.d(TAG,"play musicBleEntity = " + musicBleEntity);
            if (mMediaStateManagerClient.getControlMediaPlayerSwitcher()) {
                if(mMediaStateManagerClient.getMediaPlayState()) {
                    mMediaStateManagerClient.onRemotePauseMediaPlayer();
                } else {
                    mMediaStateManagerClient.onRemotePlayMediaPlayer();
                }
            }
        });

        mStopMusicBleEntityObservable = RxBus.get().register(JRDCommand.CMDEnum.STOP_MEDIA_PLAYER.name(), MusicBleEntity.class);
        // STOP pauses the player if it is playing; a STOP received while paused leaves it paused.
        mStopMusicBleEntityObservable.observeOn(Schedulers.immediate()).subscribe(musicBleEntity -> {
            LogUtil.d(TAG,"stop musicBleEntity = " + musicBleEntity);
            if (mMediaStateManagerClient.getControlMediaPlayerSwitcher()) {
                if(mMediaStateManagerClient.getMediaPlayState()) {
                    mMediaStateManagerClient.onRemotePauseMediaPlayer();
                } else {
                    LogUtil.d(TAG, "stop ignored, media player not playing");
                }
            }
        });

        // NEXT and PREVIOUS do not check play state. They depend only on the control switch.
        mNextMusicBleEntityObservable = RxBus.get().register(JRDCommand.CMDEnum.NEXT_MEDIA_PLAYER.name(), MusicBleEntity.class);
        mNextMusicBleEntityObservable.observeOn(Schedulers.immediate()).subscribe(musicBleEntity -> {
            LogUtil.d(TAG,"next musicBleEntity = " + musicBleEntity);
            if (mMediaStateManagerClient.getControlMediaPlayerSwitcher()) {
                mMediaStateManagerClient.onRemoteNextMediaPlayer();
            }
        });

        mPreviousMusicBleEntityObservable = RxBus.get().register(JRDCommand.CMDEnum.PREVIOUS_MEDIA_PLAYER.name(), MusicBleEntity.class);
        mPreviousMusicBleEntityObservable.observeOn(Schedulers.immediate()).subscribe(musicBleEntity -> {
            LogUtil.d(TAG,"Previous musicBleEntity = " + musicBleEntity);
            if (mMediaStateManagerClient.getControlMediaPlayerSwitcher()) {
                mMediaStateManagerClient.onRemotePreviousMediaPlayer();
            }
        });
    }

    @Override
    public void onDestroy() {
        if (mContext != null) {
            mContext.unregisterReceiver(MediaInforChangedReceiver);
        }

        // Each unregister uses the same command name that onCreate registered under, paired with
        // its stored observable.
        RxBus.get().unregister(JRDCommand.CMDEnum.OPEN_MEDIA_PLAYER.name(), mOpenMusicBleEntityObservable);

        RxBus.get().unregister(JRDCommand.CMDEnum.PLAY_MEDIA_PLAYER.name(), mPlayMusicBleEntityObservable);

        RxBus.get().unregister(JRDCommand.CMDEnum.STOP_MEDIA_PLAYER.name(), mStopMusicBleEntityObservable);

        RxBus.get().unregister(JRDCommand.CMDEnum.NEXT_MEDIA_PLAYER.name(), mNextMusicBleEntityObservable);

        RxBus.get().unregister(JRDCommand.CMDEnum.PREVIOUS_MEDIA_PLAYER.name(), mPreviousMusicBleEntityObservable);

        // The running-state thread is stopped here as well as in onDisconnect, so destroying the
        // task while connected also ends it.
        mMediaStateManagerClient.stopMediaPlayerRunningStateThread();

        // The parent's cleanup runs last, after this task has released everything it registered.
        super.onDestroy();
    }

    /**
     * Handles a play-state report from the device. If a call is off-hook, it first sends a music
     * interrupt. It then posts START when the first byte is 1 and STOP otherwise, and always
     * returns true. buf must hold at least one byte.
     */
    class OpenMediaPlayerKeyCallback implements JRDCommand.IReceiveCallback {
        @Override
        public boolean run(long execTime, int sid, byte[] buf) {
            int mediaPlayerError = 0;
            byte errorTypeByte = (byte) mediaPlayerError;
            ByteBuffer buffer = ByteBuffer.allocate(1);
            buffer.put(errorTypeByte);
            int callState = mTelephonyManager.getCallState();
            LogUtil.i(TAG,"getCallState():"+mTelephonyManager.getCallState());
            if (callState == TelephonyManager.CALL_STATE_OFFHOOK) {
                Log.i(TAG, "mediaPlayerError:"+mediaPlayerError);
                MediaStateManagerClient.bleSendMusicInterrupt();
            }

            // Example: buf {0x01} posts START, which sends 0x01 back. buf {0x00} or {0x02} posts
            // STOP, which sends 0x00.
            if(buf[0] == 1) {
                // Posting through mHandler moves the BLE send onto the handler's thread instead of
                // the thread that delivered the callback.
                mHandler.sendEmptyMessage(START_MEDIAPLAYER_STATE);
            } else {
                mHandler.sendEmptyMessage(STOP_MEDIAPLAYER_STATE);
            }

            return true;
        }
    }


    @Override
    public void run() {
        // Delegates to update() inherited from Task.
        update();
    }

    /**
     * The no-argument Handler constructor binds this handler to the Looper of the thread that
     * constructs MediaTask, and every message is processed there.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {

            switch (msg.what)
            {
                case START_MEDIAPLAYER_STATE:
                    Log.i(TAG,"startMediaPlayerRunningStateThread-----------");
                    // The payload byte is parsed into a MusicBleEntity by
                    // parsePlayStateIpodCommand and sent by blePlayStateIpod. The subscriber
                    // overrides only call through to BleDefaultSubscriber.
                    byte[] datas = new byte[] {0x01};
                    MusicBleEntity musicState = new MusicBleEntity();
                    musicState.parsePlayStateIpodCommand(datas);
                    MusicBleModel.getInstance().blePlayStateIpod(musicState, new BleDefaultSubscriber<BaseBleEntity>(){
                        @Override
                        public void onNext(BaseBleEntity baseBleEntity) {
                            super.onNext(baseBleEntity);
                        }

                        @Override
                        public void onError(Throwable e) {
                            super.onError(e);
                        }
                    });
              break;
                case STOP_MEDIAPLAYER_STATE:
                    Log.i(TAG,"stopMediaPlayerRunningStateThread----------");
                    // Same flow as START, but with payload byte 0x00.
                    byte[] datas1 = new byte[] {0x00};
                    MusicBleEntity musicState1 = new MusicBleEntity();
                    musicState1.parsePlayStateIpodCommand(datas1);
                    MusicBleModel.getInstance().blePlayStateIpod(musicState1, new BleDefaultSubscriber<BaseBleEntity>(){
                        @Override
                        public void onNext(BaseBleEntity baseBleEntity) {
                            super.onNext(baseBleEntity);
                        }

                        @Override
                        public void onError(Throwable e) {
                            super.onError(e);
                        }
                    });
              break;
                default:
                    break;
            }
        }
    };

    @Override
    public void onConnect() {
        super.onConnect();
        // The client's running-state thread runs only while the BLE link is up. It is started on
        // connect and stopped on disconnect or destroy, and it receives this task.
        mMediaStateManagerClient.startMediaPlayerRunningStateThread(this);
    }

    @Override
    public void onDisconnect() {
        super.onDisconnect();
        mMediaStateManagerClient.stopMediaPlayerRunningStateThread();
    }
}
