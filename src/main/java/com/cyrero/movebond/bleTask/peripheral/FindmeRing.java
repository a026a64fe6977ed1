/*
 * Alerts the user when the band asks for the phone to be found: it plays a bundled sound three
 * times back to back on the alarm stream at full volume and starts a repeating vibration. All
 * state lives in static fields, so the start and cancel calls share the players, the audio
 * manager, the saved volume and the vibrator. When the third playback ends, the result is sent to
 * the band, sound and vibration are stopped, the volume is restored and the calling Activity is
 * finished. cancelFindmeRemind can also be called earlier to stop the alert.
 */
package com.cyrero.movebond.bleTask.peripheral;

import android.app.Activity;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Vibrator;
import android.util.Log;

import com.cyrero.movebond.R;
import com.cyrero.movebond.ble.BleCmdManager;
import com.cyrero.movebond.ble.JRDCommand;
import com.cyrero.movebond.ble.JRDCommandManager;
import com.cyrero.movebond.util.AppVersionCheck;

import java.io.IOException;

public class FindmeRing {
    private static MediaPlayer mMediaPlayer = null;
    private static MediaPlayer mNextPlayer = null;
    private static MediaPlayer mNNextPlayaer = null;
    public static Vibrator vibrator = null;
    private static final String TAG = "FindmeRingTag";
    private static final String PHONE_OS_VERSION = "5.0.0";
    private static AudioManager audioManager = null;
    /**
     * -1 means no volume has been saved; cancel only restores a value of 0 or more.
     */
    private static int mVolumeDefault = -1;//default volume

    public static void callmFindmeRemind(Context context) {
        callFindmeMusicRing(context);
        callSystemDeviceVibration(context);
    }

    public static void cancelFindmeRemind() {
        cancelFindmeMusicRing();
        canselSystemDeviceViration();
    }

    private static void callFindmeMusicRing(Context context) {
        Log.v(TAG, "callSystemAlarmRing start");
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // Three players on the same raw file, chained later with setNextMediaPlayer, give three
        // plays of the sound with no gap between them.
        mMediaPlayer = new MediaPlayer();
        mNextPlayer = new MediaPlayer();
        mNNextPlayaer = new MediaPlayer();
        AssetFileDescriptor afd = context.getResources().openRawResourceFd(R.raw.smooth_buoy);
        try {
            mMediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            mMediaPlayer.setAudioStreamType(AudioManager.STREAM_ALARM);
            mMediaPlayer.prepare();
            mNextPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            mNextPlayer.setAudioStreamType(AudioManager.STREAM_ALARM);
            mNextPlayer.prepare();
            mNNextPlayaer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            mNNextPlayaer.setAudioStreamType(AudioManager.STREAM_ALARM);
            mNNextPlayaer.prepare();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                // The descriptor can be closed once setDataSource has returned, because the
                // players no longer depend on it.
                afd.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        try {
            // The current alarm volume is saved before the stream is raised to its maximum, so
            // cancelFindmeMusicRing can put it back.
            mVolumeDefault = audioManager.getStreamVolume(AudioManager.STREAM_ALARM);
            audioManager.setStreamVolume(AudioManager.STREAM_ALARM, audioManager.getStreamMaxVolume(AudioManager.STREAM_ALARM), AudioManager.FLAG_ALLOW_RINGER_MODES);
            Log.v(TAG, "mMediaPlayer:" + mMediaPlayer);
            if (mMediaPlayer != null) {

                // This compares the versions part by part as numbers. When the release is below
                // "5.0.0", the first player is stopped and prepared again before chaining.
                if (AppVersionCheck.compareVersions(Build.VERSION.RELEASE, PHONE_OS_VERSION) < 0) {
                    mMediaPlayer.stop();
                    mMediaPlayer.prepare();
                }
                // The chain is set before start, so playback hands off from the first player to
                // the second and then the third.
                mMediaPlayer.setNextMediaPlayer(mNextPlayer);
                mNextPlayer.setNextMediaPlayer(mNNextPlayaer);

                mMediaPlayer.start();
                // Only the last player gets a completion listener, so the alert ends after the
                // third play.
                mNNextPlayaer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    public void onCompletion(MediaPlayer mp) {
                        BleCmdManager.getBleCmdManager();
                        // Both callbacks are empty, so the outcome of sending the result to the
                        // band is not acted on.
                        JRDCommandManager.getInstance().sendCommand(JRDCommand.CMDEnum.SEND_FINE_ME_RESULT, null, new JRDCommandManager.BlueToothCommonListener() {

                            @Override
                            public void onSuccess(long sid, byte[] pkg) {

                            }

                            @Override
                            public void onFailure(long sid, int errorCode) {

                            }
                        });
                        // The context must be an Activity here, because it is cast and finished
                        // after the alert is cancelled.
                        cancelFindmeRemind();
                        ((Activity) context).finish();
                    }
                });
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private static void cancelFindmeMusicRing() {
        Log.d(TAG, "cancelSystemAlarmRing start");
        if (mMediaPlayer != null && mNextPlayer != null && mNNextPlayaer != null) {
            // Players are stopped only if one is still playing, and released either way. The
            // fields are cleared either way.
            if (mMediaPlayer.isPlaying() || mNextPlayer.isPlaying() || mNNextPlayaer.isPlaying()) {
                Log.d(TAG, "cancelSystemAlarmRing stop run");
                mMediaPlayer.stop();
                mNextPlayer.stop();
                mNNextPlayaer.stop();
            }
            mMediaPlayer.release();
            mNextPlayer.release();
            mNNextPlayaer.release();
        }
        mMediaPlayer = null;
        mNextPlayer = null;
        mNNextPlayaer = null;

        // restore the alarm volume saved before ringing
        if (audioManager != null && mVolumeDefault >= 0) {
            audioManager.setStreamVolume(AudioManager.STREAM_ALARM, mVolumeDefault, AudioManager.FLAG_ALLOW_RINGER_MODES);
        }
        audioManager = null;
    }

    public static void callSystemDeviceVibration(Context context) {
        Log.d(TAG, "callSystemDeviceVibration start");
        vibrator = (Vibrator) context.getSystemService(context.VIBRATOR_SERVICE);
        // Android reads the pattern as alternating off and on times in milliseconds: wait 600,
        // vibrate 800, pause 600, vibrate 800, pause 600, a 3400 ms cycle. Repeat index 0 loops it
        // from the start until cancel is called.
        long[] pattern = {600, 800, 600, 800, 600};
        vibrator.vibrate(pattern, 0);
    }

    public static void canselSystemDeviceViration() {
        // hasVibrator skips the cancel call on devices without vibration hardware; the field is
        // cleared in every case.
        if (vibrator != null && vibrator.hasVibrator()) {
            vibrator.cancel();
        }
        vibrator = null;
    }

}
