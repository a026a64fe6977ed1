/*
 * Turns remote media commands from a connected BLE device into Android media key events and
 * music-stream volume changes. It also packs track metadata, play state and volume into small byte
 * arrays to send back. On API 19 and later, play goes through AudioManager.dispatchMediaKeyEvent
 * and is retried once after 1200 ms. A shared attempt counter switches to a broadcast aimed at a
 * system music app once it passes three, or whenever the FM radio package is running. Below API
 * 19, commands go out as ordered ACTION_MEDIA_BUTTON broadcasts. Between
 * startMediaPlayerRunningStateThread and stopMediaPlayerRunningStateThread, a Timer polls
 * AudioManager every 500 ms and reports play-state changes through MusicBleModel.
 */
package com.cyrero.movebond.bleTask.media;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.KeyEvent;

import com.cyrero.movebond.ble.BleCmdManager;
import com.cyrero.movebond.ble.JRDCommand;
import com.cyrero.movebond.ble.JRDCommandManager;
import com.cyrero.movebond.ble.bleEntity.BaseBleEntity;
import com.cyrero.movebond.ble.bleEntity.MusicBleEntity;
import com.cyrero.movebond.ble.model.BleDefaultSubscriber;
import com.cyrero.movebond.ble.model.MusicBleModel;
import com.cyrero.movebond.util.LogUtil;
import com.cyrero.movebond.util.SyncSettingsDataPreference;
import com.cyrero.movebond.util.SystemUtil;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class MediaStateManagerClient {

    private static final String TAG = "MediaStateManagerClient";

    public static final String ACTION_PLAYSTATECHANGE = "com.android.music.playstatechanged";
    public static final int SEND_MEDIA_PLAYER_ERROR_CALL_STATE_OFFHOOK = 0;
    public static final int LOCAL_SONGS = 1;
    /**
     * Caches byte payloads by an int key. put replaces any payload already stored under that key,
     * and get returns null for a key never stored or already removed.
     */
    private HashMap<Integer, byte[]> mSongsInforMap = new HashMap<Integer, byte[]>();

    /**
     * Last play state the monitor reported. startMediaPlayerRunningStateThread seeds it with the
     * inverse of the current state, so the first connected tick always sees a change and reports
     * the real state.
     */
    boolean mOldPlayState = false;
    boolean mIsSendingMusicStatus = false;
    /**
     * Gates volume tracking in MusicStateMonitor. While it is false or the device is disconnected,
     * each tick resets mOldVolumeInfor to -1.
     */
    boolean mControlMediaPlayerSwitcher = false;
    private MusicStateMonitor musicStateMonitorThread;
    private Timer checkMusicStateTimer = null;
    Context mContext;
    AudioManager mAudioManager;
    /**
     * -1 means the level is unknown. Stream volumes are never negative, so the next comparison
     * against the current level always differs.
     */
    int mOldVolumeInfor = -1;

    private List<String> installedAppPkgNames;

    /**
     * Target package for makeControlKeyEvent broadcasts, set only by setSystemMusicPkg. While it
     * is still null, setPackage(null) puts no package limit on the intent.
     */
    private String mMusicPlayerPKG;
    ActivityManager mActivityManager;

    /**
     * Both system services are fetched once here and reused by every command and by the monitor
     * thread.
     */
    public MediaStateManagerClient(Context context) {
        mContext = context;
        mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        mActivityManager = (ActivityManager)mContext.getSystemService(Context.ACTIVITY_SERVICE);
    }

    public void onRemoteOpenMediaPlayer() {
    }

    /**
     * Play attempts since the last reset. It is shared by onRemotePlayMediaPlayer, its delayed
     * retry, and the pause, stop, next, previous and setMusicPlay paths. Those other paths reset
     * it only while music is active.
     */
    private  int count;
    /**
     * Example: a first press makes count 1 and dispatches PLAY. If nothing plays after 1200 ms,
     * the retry makes it 2 and dispatches again. A second press makes it 3 and still dispatches.
     * Its retry makes it 4, which is over 3, so it broadcasts to the system player and resets
     * count to 0.
     */
    public void onRemotePlayMediaPlayer() {
        if(Build.VERSION.SDK_INT >= 19) {
            count++;
            LogUtil.i("MediaTask","musicBleEntity count1:"+count);
            // The running-package list is read again on every attempt, so starting or stopping the
            // FM radio changes which path the next press takes.
            List<String> packages = SystemUtil.getRunningPackageName(mContext);
            // after repeated attempts, or while the FM radio runs, send the key to the system music player directly
            if(count>3 || packages.contains("com.tct.fmradio")) {
                Log.i(TAG, "musicBleEntity onRemotePlayMediaPlayer: make control");
                setSystemMusicPkg();
                makeControlKeyEvent(KeyEvent.KEYCODE_MEDIA_PLAY);
                count = 0;
            } else {
                if (!packages.contains("com.tct.fmradio")) {
                    mAudioManager.dispatchMediaKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN,
                            KeyEvent.KEYCODE_MEDIA_PLAY));
                    mAudioManager.dispatchMediaKeyEvent(new KeyEvent(KeyEvent.ACTION_UP,
                            KeyEvent.KEYCODE_MEDIA_PLAY));
                }
            }
            // The retry goes to this thread's Looper (the band's keys come on the BLE link's
            // handler thread). A thread without one gets its own, and Looper.loop() then blocks
            // here so the delayed retry can run. Nothing in this class quits that looper.
            boolean ownLooper = Looper.myLooper() == null;
            if (ownLooper) {
                Looper.prepare();
            }
            // The Handler binds to this thread's Looper, either the existing one or the one just
            // prepared, so the retry runs on the same thread that took the press.
            Handler handler=new Handler();
            // retry once if playback has not started yet
            handler.postDelayed(new Runnable() {
                public void run() {
                    if (Build.VERSION.SDK_INT >= 19) {
                        LogUtil.i("MediaTask", "musicBleEntity count:" + count);
                        // If music became active within the delay, the retry does nothing and
                        // count keeps its value until a later command finds music playing.
                        if (isMediaPlayerPlaying()) {
                            return;
                        }

                        count = count + 1;
                        List<String> packages = SystemUtil.getRunningPackageName(mContext);
                        if (count > 3 || packages.contains("com.tct.fmradio")) {
                            setSystemMusicPkg();
                            Log.i(TAG, "musicBleEntity onRemotePlayMediaPlayer: make control");
                            makeControlKeyEvent(KeyEvent.KEYCODE_MEDIA_PLAY);
                            count = 0;
                        } else {
                            if (!packages.contains("com.tct.fmradio")) {
                                mAudioManager.dispatchMediaKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN,
                                        KeyEvent.KEYCODE_MEDIA_PLAY));
                                mAudioManager.dispatchMediaKeyEvent(new KeyEvent(KeyEvent.ACTION_UP,
                                        KeyEvent.KEYCODE_MEDIA_PLAY));
                            }
                        }
                        LogUtil.i("doublePlay", "doublePlay has done!");
                    }
                }
            }, (1200));
            if (ownLooper) {
                Looper.loop();
            }
        } else {
            // Before API 19 there is no retry. Play is sent once as an ordered broadcast that any
            // media-button receiver can take.
            makeLineControlKeyEvent(KeyEvent.KEYCODE_MEDIA_PLAY);
        }

    }

    public void onRemotePauseMediaPlayer() {
        // A pause while music is active clears the play attempts, so the next play starts counting
        // from zero.
        if (isMediaPlayerPlaying()) {
            count = 0;
        }
        Log.i(TAG, "musicBleEntity onRemotePlayMediaPlayer: pause");
        if (Build.VERSION.SDK_INT >= 19) {
            mAudioManager.dispatchMediaKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN,
                    KeyEvent.KEYCODE_MEDIA_PAUSE));
            mAudioManager.dispatchMediaKeyEvent(new KeyEvent(KeyEvent.ACTION_UP,
                    KeyEvent.KEYCODE_MEDIA_PAUSE));
        } else {
            Log.i(TAG, "musicBleEntity onRemotePlayMediaPlayer: pause2");
            makeLineControlKeyEvent(KeyEvent.KEYCODE_MEDIA_PAUSE);
        }
    }

    /**
     * Also called by handleRemoteMediaPlayerDisconnected. It follows the same counter reset and
     * version split as pause, with the STOP key.
     */
    public void onRemoteStopMediaPlayer() {
        if (isMediaPlayerPlaying()) {
            count = 0;
        }
        if (Build.VERSION.SDK_INT >= 19) {
            mAudioManager.dispatchMediaKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN,
                    KeyEvent.KEYCODE_MEDIA_STOP));
            mAudioManager.dispatchMediaKeyEvent(new KeyEvent(KeyEvent.ACTION_UP,
                    KeyEvent.KEYCODE_MEDIA_STOP));
        } else {
            makeLineControlKeyEvent(KeyEvent.KEYCODE_MEDIA_STOP);
        }
    }

    /**
     * Like pause, it dispatches a NEXT press on API 19 and later and uses an ordered broadcast
     * below that.
     */
    public void onRemoteNextMediaPlayer() {
        if (isMediaPlayerPlaying()) {
            count = 0;
        }
        if (Build.VERSION.SDK_INT >= 19) {
            Log.i(TAG, "musicBleEntity onRemotePlayMediaPlayer: next1");
            mAudioManager.dispatchMediaKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN,
                    KeyEvent.KEYCODE_MEDIA_NEXT));
            mAudioManager.dispatchMediaKeyEvent(new KeyEvent(KeyEvent.ACTION_UP,
                    KeyEvent.KEYCODE_MEDIA_NEXT));
        } else {
            Log.i(TAG, "musicBleEntity onRemotePlayMediaPlayer: next2");
            makeLineControlKeyEvent(KeyEvent.KEYCODE_MEDIA_NEXT);
        }
    }


    /**
     * Same shape as onRemoteNextMediaPlayer, with the PREVIOUS key.
     */
    public void onRemotePreviousMediaPlayer() {
        if (isMediaPlayerPlaying()) {
            count = 0;
        }
        if (Build.VERSION.SDK_INT >= 19) {
            Log.i(TAG, "musicBleEntity onRemotePlayMediaPlayer: pre1");
            mAudioManager.dispatchMediaKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN,
                    KeyEvent.KEYCODE_MEDIA_PREVIOUS));
            mAudioManager.dispatchMediaKeyEvent(new KeyEvent(KeyEvent.ACTION_UP,
                    KeyEvent.KEYCODE_MEDIA_PREVIOUS));
        } else {
            Log.i(TAG, "musicBleEntity onRemotePlayMediaPlayer: pre2");
            makeLineControlKeyEvent(KeyEvent.KEYCODE_MEDIA_PREVIOUS);
        }
    }

    /**
     * Scans installed packages that match known music-app names and keeps the last match in list
     * order that is a system app. If none matches, mMusicPlayerPKG keeps its earlier value.
     */
    private void setSystemMusicPkg() {
        installedAppPkgNames = SystemUtil.getInstallAppPkgNames(mContext);
        List<String> matchList = getMatchMusicList(installedAppPkgNames);
        for (String item:matchList) {
            if (SystemUtil.isSystemApp(mContext,item)) {
                mMusicPlayerPKG = item;
            }
        }
    }

    /**
     * Substring match against every entry of MediaPlayerConstants.MUSIC_APPS. A package matching
     * two entries is added twice, and the result keeps the input order. setSystemMusicPkg passes
     * the installed-package list here.
     */
    private List<String> getMatchMusicList(List<String> runningPackageName) {
        List<String> musicApp = new ArrayList<String>();
        String [] allMusicApps = MediaPlayerConstants.MUSIC_APPS;
        int size = allMusicApps.length;
        for (String item :runningPackageName) {
            for (int i = 0; i < size; i++) {
                if (item.contains(allMusicApps[i])) {
                    musicApp.add(item);
                }
            }
        }

        return musicApp;
    }

    private void makeControlDownKeyEvent(int keycode) {
        // An explicit package narrows the broadcast to the chosen player. The null permission
        // means receivers need no permission to get it.
        Intent ControlMusic = new Intent(Intent.ACTION_MEDIA_BUTTON);
        ControlMusic.setPackage(mMusicPlayerPKG);
        KeyEvent prevMusicDownKeyevent = new KeyEvent(KeyEvent.ACTION_DOWN, keycode);
        Bundle prevMusicDownBundle = new Bundle();
        prevMusicDownBundle.putParcelable(Intent.EXTRA_KEY_EVENT, prevMusicDownKeyevent);
        ControlMusic.putExtras(prevMusicDownBundle);
        mContext.sendBroadcast(ControlMusic,null);
    }

    private void makeControlUpKeyEvent(int keycode) {
        Intent ControlMusic = new Intent(Intent.ACTION_MEDIA_BUTTON);
        ControlMusic.setPackage(mMusicPlayerPKG);
        KeyEvent prevMusicUpKeyevent = new KeyEvent(KeyEvent.ACTION_UP, keycode);
        Bundle prevMusicUpBundle = new Bundle();
        prevMusicUpBundle.putParcelable(Intent.EXTRA_KEY_EVENT, prevMusicUpKeyevent);
        ControlMusic.putExtras(prevMusicUpBundle);
        mContext.sendBroadcast(ControlMusic,null);
    }

    /**
     * Down is sent before up so the player sees a complete press. Receivers that act on key-up
     * would ignore a lone down.
     */
    private void makeControlKeyEvent(int keycode) {
        makeControlDownKeyEvent(keycode);
        makeControlUpKeyEvent(keycode);
    }

    private void makeLineControlDownKeyEvent(int keycode) {
        // No package is set, so every ACTION_MEDIA_BUTTON receiver is eligible. Because the
        // broadcast is ordered, receivers run one at a time by priority, and any of them can abort
        // it.
        Intent lineControlMusic = new Intent(Intent.ACTION_MEDIA_BUTTON);
        KeyEvent prevMusicDownKeyevent = new KeyEvent(KeyEvent.ACTION_DOWN, keycode);


        Bundle prevMusicDownBundle = new Bundle();
        prevMusicDownBundle.putParcelable(Intent.EXTRA_KEY_EVENT, prevMusicDownKeyevent);
        lineControlMusic.putExtras(prevMusicDownBundle);
        mContext.sendOrderedBroadcast(lineControlMusic, null);
    }
    private void makeLineControlUpKeyEvent(int keycode) {
        Intent lineControlMusic = new Intent(Intent.ACTION_MEDIA_BUTTON);
        KeyEvent prevMusicUpKeyevent = new KeyEvent(KeyEvent.ACTION_UP, keycode);


        Bundle prevMusicUpBundle = new Bundle();
        prevMusicUpBundle.putParcelable(Intent.EXTRA_KEY_EVENT, prevMusicUpKeyevent);
        lineControlMusic.putExtras(prevMusicUpBundle);
        mContext.sendOrderedBroadcast(lineControlMusic, null);
    }

    /**
     * Pairs an ordered down broadcast with an ordered up broadcast for the pre-API-19 paths.
     */
    private void makeLineControlKeyEvent(int keycode) {
        makeLineControlDownKeyEvent(keycode);
        makeLineControlUpKeyEvent(keycode);
    }

    /**
     * bytes[0] is the absolute target level of the music stream. Java bytes are signed, so a value
     * above 127 arrives negative. An empty array throws ArrayIndexOutOfBoundsException.
     * FLAG_SHOW_UI shows the system volume panel.
     */
    public void onRemoteMediaPlayerVolume(byte[] bytes) {
        mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, bytes[0],
                AudioManager.FLAG_SHOW_UI);
    }

    /**
     * Sets the absolute level bytes[0], the same as onRemoteMediaPlayerVolume. It does not step
     * from the current level.
     */
    public void onRemoteMediaPlayerVolumeUp(byte[] bytes) {
        mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, bytes[0],
                AudioManager.FLAG_SHOW_UI);
    }

    /**
     * Also sets the absolute level bytes[0] rather than stepping down from the current level.
     */
    public void onRemoteMediaPlayerVolumeDown(byte[] bytes) {
        mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, bytes[0],
                AudioManager.FLAG_SHOW_UI);
    }

    /**
     * true stops playback through onRemoteStopMediaPlayer, which also clears the play counter if
     * music is active. false does nothing.
     */
    public void handleRemoteMediaPlayerDisconnected(boolean status) {
        if (status) {
            onRemoteStopMediaPlayer();
        }
    }

    /**
     * 255 is the largest length one byte can carry unsigned. Casting it to byte stores 0xFF.
     * Shorter arrays are returned as is, without a copy.
     */
    private static byte[] fitLength(byte[] data) {
        return data.length > 255 ? Arrays.copyOf(data, 255) : data;
    }

    /**
     * Layout is [artist length][artist bytes][title length][title bytes]. A missing field gets
     * length 0 and no bytes. Example: artist "AB" and title "C" give {2,'A','B',1,'C'}, 5 bytes.
     * Both missing gives {0,0}. getBytes() uses the platform default charset. Each field is cut
     * to 255 bytes so its length fits in one byte.
     */
    public byte[] getMediaPlayerInforData(Intent intentmediaPlayerInfor) {
        // If the intent has no extras, the helpers' getString calls throw inside their try blocks
        // and return null, so that field is encoded as missing with length 0.
        String astitInfor = getMediaArtistInfor(intentmediaPlayerInfor);
        String albumInfor = getMediaTitleInfor(intentmediaPlayerInfor);
        if (astitInfor != null && albumInfor != null) {
            byte[] astitInforData = fitLength(astitInfor.getBytes());
            byte[] albumInforData = fitLength(albumInfor.getBytes());
            byte artistLen = (byte)astitInforData.length;
            byte albumLen = (byte)albumInforData.length;
            ByteBuffer buffer = ByteBuffer.allocate(astitInforData.length + albumInforData.length + 2);
            buffer.put(artistLen);
            buffer.put(astitInforData);
            buffer.put(albumLen);
            buffer.put(albumInforData);
            return buffer.array();
        } else if (astitInfor == null && albumInfor !=null) {

            byte[] albumInforData = fitLength(albumInfor.getBytes());
            byte artistLen = (byte)0;
            byte albumLen = (byte)albumInforData.length;
            ByteBuffer buffer = ByteBuffer.allocate(albumInforData.length + 2);
            buffer.put(artistLen);
            buffer.put(albumLen);
            buffer.put(albumInforData);
            return buffer.array();

        } else if (astitInfor != null && albumInfor == null) {
            byte[] astitInforData = fitLength(astitInfor.getBytes());

            byte artistLen = (byte)astitInforData.length;
            byte albumLen = (byte)0;
            ByteBuffer buffer = ByteBuffer.allocate(astitInforData.length + 2);
            buffer.put(artistLen);
            buffer.put(astitInforData);
            buffer.put(albumLen);
            return buffer.array();
        } else {
            byte artistLen = (byte)0;
            byte albumLen = (byte)0;
            ByteBuffer buffer = ByteBuffer.allocate(2);
            buffer.put(artistLen);
            buffer.put(albumLen);
            return buffer.array();
        }
    }

    /**
     * Tries the extras keys in order, and the first non-null value wins. "song_title" is also one
     * of the title keys, so a bundle carrying only that key gives the same string as both artist
     * and title.
     */
    private String getMediaArtistInfor(Intent intentmediaPlayerInfor) {
        String artistInfor = null;
        Log.i(TAG, "intentmediaPlayerInfor getAction:"+intentmediaPlayerInfor.getAction());

        Bundle mediaPlayerInfor = intentmediaPlayerInfor.getExtras();

        try {
            // getString returns null both for an absent key and for a non-String value, so each
            // fallback runs in either case.
            artistInfor = mediaPlayerInfor.getString("artist");
            if (artistInfor == null) {
                artistInfor = mediaPlayerInfor.getString("MUSIC_ARTISI");
            }
            if (artistInfor == null) {
                artistInfor = mediaPlayerInfor.getString("artist");
            }
            if (artistInfor == null) {
                artistInfor = mediaPlayerInfor.getString("notify_artistname");
            }
            if (artistInfor == null) {
                artistInfor = mediaPlayerInfor.getString("song_title");
            }
            if (artistInfor == null) {
                artistInfor = mediaPlayerInfor.getString("ARTIST_NAME");
            }
        } catch (Exception e) {
            Log.i(TAG, "getMediaArtistInfor failed.");
            artistInfor = null;
        }
        Log.i(TAG, "artistInfor:" + artistInfor);
        return artistInfor;

    }

    /**
     * Key fallback for the title, in order, starting at "track". Any exception, including null
     * extras, yields null.
     */
    private String getMediaTitleInfor(Intent intentmediaPlayerInfor) {
        String titleInfor = null;
        Bundle mediaPlayerInfor = intentmediaPlayerInfor.getExtras();
        try {
            titleInfor = mediaPlayerInfor.getString("track");
            if (titleInfor == null) {
                titleInfor = mediaPlayerInfor.getString("title");
            }
            if (titleInfor == null) {
                titleInfor = mediaPlayerInfor.getString("MUSIC_TITLE");
            }
            if (titleInfor == null) {
                titleInfor = mediaPlayerInfor.getString("song_name");
            }
            if (titleInfor == null) {
                titleInfor = mediaPlayerInfor.getString("notify_audioname");
            }
            if (titleInfor == null) {
                titleInfor = mediaPlayerInfor.getString("song_title");
            }
            if (titleInfor == null) {
                titleInfor = mediaPlayerInfor.getString("TRACK_NAME");
            }
        } catch (Exception e) {
            Log.i(TAG, "getMediaTitleInfor failed.");
            titleInfor = null;
        }
        Log.i(TAG, "titleInfor:" + titleInfor);

        return titleInfor;
    }

    /**
     * Reads the preference on every call, so a change to the music-control setting takes effect
     * without rebuilding this object.
     */
    public boolean getControlMediaPlayerSwitcher() {
        SyncSettingsDataPreference mSyncSettingsDataPreference = SyncSettingsDataPreference.getInstance(mContext);
        return mSyncSettingsDataPreference.getMusicControlEnabled();
    }

    /**
     * isMusicActive is true when any app plays on the music stream, not only the player this class
     * last targeted.
     */
    public boolean isMediaPlayerPlaying() {
        return mAudioManager.isMusicActive();
    }
    /**
     * Fire-and-forget: the listener bodies are empty, so the caller learns nothing of success or
     * failure. The result is not reported to the caller.
     */
    public static void onBleCmdManagerSendCommand (JRDCommand.CMDEnum key,
                                                              byte[] value) {
        BleCmdManager.getBleCmdManager();
        byte[] valueInfor = value;
        JRDCommand.CMDEnum Commandkey = key;
        JRDCommandManager.getInstance().sendCommand(Commandkey, valueInfor,
                new JRDCommandManager.BlueToothCommonListener() {

                    public void onSuccess(long sessionID, byte[] retData) {
                    }

                    public void onFailure(long sessionID, int failReason) {
                    }

                });
    }

    /**
     * Sends the interrupt request with a freshly built, empty MusicBleEntity. The subscriber only
     * passes both callbacks to BleDefaultSubscriber.
     */
    public static void bleSendMusicInterrupt () {
        MusicBleEntity musicBleEntity = new MusicBleEntity();
        MusicBleModel.getInstance().bleInterruptIpod(musicBleEntity, new BleDefaultSubscriber<BaseBleEntity>() {
            public void onNext(BaseBleEntity baseBleEntity) {
                super.onNext(baseBleEntity);
            }

            public void onError(Throwable e) {
                super.onError(e);
            }
        });
    }

    // playing state : 1
    private byte [] getMediaPlayStateData() {
        // One byte: 1 while the music stream is active, 0 otherwise.
        byte mediaPlayStateValue = (byte)(getMediaPlayState()?1:0);
        ByteBuffer buffer = ByteBuffer.allocate(1);
        buffer.put(mediaPlayStateValue);

        return buffer.array();
    }

    // systemMaxVolume  :  1
    // systemVolume      :  1
    private byte[] getMediaVolumeData() {
        // Max first, then current, each narrowed to one byte. Example: a max of 15 and a level of
        // 7 give {15, 7}.
        byte systemMaxVolume = (byte)getMaxVolume();
        byte systemVolume = (byte)getCurrentVolume();
        ByteBuffer buffer = ByteBuffer.allocate(2);
        buffer.put(systemMaxVolume);
        buffer.put(systemVolume);

        return buffer.array();
    }

    /**
     * Same AudioManager check as isMediaPlayerPlaying. The monitor polls this one on the Timer
     * thread.
     */
    public boolean getMediaPlayState() {
        return mAudioManager.isMusicActive();
    }

    private int getMaxVolume() {
        return mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
    }

    private int getCurrentVolume() {
        return mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
    }

    /**
     * Schedules the monitor after 500 ms and then every 500 ms. Call
     * stopMediaPlayerRunningStateThread before starting again. Scheduling a TimerTask that is
     * already scheduled makes Timer.schedule throw IllegalStateException.
     */
    public void startMediaPlayerRunningStateThread(MediaTask mediaTask) {
        // The inverse seed makes the first connected tick report the current play state.
        mOldPlayState = !getMediaPlayState();
        mOldVolumeInfor = -1;
        if (checkMusicStateTimer == null) {
            // The double-checked creation locks on the class object, so two threads starting at
            // once build only one Timer.
            synchronized (MediaStateManagerClient.class) {
                if (checkMusicStateTimer == null) {
                    checkMusicStateTimer = new Timer();
                }
            }
        }
        if (musicStateMonitorThread == null) {
            synchronized (MediaStateManagerClient.class) {
                if (musicStateMonitorThread == null) {
                    musicStateMonitorThread = new MusicStateMonitor(mediaTask);
                }
            }
        }
        if(checkMusicStateTimer == null || musicStateMonitorThread == null){
            return;
        }
        checkMusicStateTimer.schedule(musicStateMonitorThread, 500, 500);
    }

    /**
     * Cancels the task and then the Timer, and clears both fields. A cancelled Timer or TimerTask
     * cannot be scheduled again, so the next start must build new ones.
     */
    public void stopMediaPlayerRunningStateThread() {
        if (musicStateMonitorThread != null) {
            musicStateMonitorThread.cancel();
            musicStateMonitorThread = null;
        }
        if (checkMusicStateTimer != null ) {
            checkMusicStateTimer.cancel();
            checkMusicStateTimer = null;
        }

    }


    /**
     * A receiver registered with this filter gets both the track-change and the play-state
     * broadcasts of many players. getMediaPlayerInforData then reads their extras through the key
     * fallbacks above.
     */
    public IntentFilter getMediPlayerInforIntentFilter() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.android.music.metachanged");
        filter.addAction("com.jrdcom.music.metachanged");
        filter.addAction("com.cyrero.music5.TRACK_HAS_CHANGED");
        filter.addAction("com.kugou.android.music.notificationavatarchanged");
        filter.addAction("com.tencent.qqmusic.ACTION_META_CHANGED.QQMusicPhone");
        filter.addAction("ACTION_WIDGET_UPDATE");
        filter.addAction("fm.xiami.golauncher.notify");
        filter.addAction("com.ting.mp3.playinfo_changed");
        filter.addAction("com.sds.android.ttpod.framework.base.Action.play_media_changed");
        filter.addAction("com.android.mediacenter.metachanged");
        filter.addAction("com.lge.music.metachanged");
        filter.addAction("com.htc.music.metachanged");
        filter.addAction("com.miui.player.metachanged");
        filter.addAction("com.sonyericsson.music.playbackcontrol.ACTION_TRACK_STARTED");
        filter.addAction("com.lewa.player.metachanged");
        filter.addAction("com.deezer.playerservice.action.TOGGLE_PLAYBACK");
        filter.addAction("com.spotify.music.metadatachanged");

        // Play-state actions from here down. Two actions also appear in the track-change group
        // above.
        filter.addAction("com.android.music.playstatechanged");
        filter.addAction("com.jrdcom.music.playstatechanged");
        filter.addAction("com.cyrero.music5.STATE_HAS_CHANGED");
        filter.addAction("com.kugou.android.music.playstatechanged");
        filter.addAction("com.tencent.qqmusic.ACTION_META_CHANGED.QQMusicPhone");
        filter.addAction("ACTION_WIDGET_UPDATE");
        filter.addAction("fm.xiami.bc.play_state_changed");
        filter.addAction("com.ting.mp3.playing_state_changed");
        filter.addAction("com.sds.android.ttpod.framework.base.Action.play_status_changed");
        filter.addAction("com.android.mediacenter.playstatechanged");
        filter.addAction("com.lge.music.playstatechanged");
        filter.addAction("com.htc.music.playstatechanged");
        filter.addAction("com.lewa.player.playstatechanged");
        filter.addAction("com.deezer.playerservice.action.playstatechanged");
        filter.addAction("com.spotify.music.playbackstatechanged");

        return filter;
    }

    /**
     * Clears play attempts only while music is active. If nothing is playing, count keeps its
     * value.
     */
    public void setMusicPlay() {
        if(isMediaPlayerPlaying()) {
            count = 0;
        }
    }


    /**
     * Resetting to -1 makes the monitor's next tick treat the current level as changed.
     */
    public void  updateVolumeInfor() {
        mOldVolumeInfor = -1;
    }

    /**
     * Stores the array reference under song_info and replaces any earlier entry.
     */
    public void setSongInforsToLocal(int song_info, byte[] postedNotificaInforData) {
        mSongsInforMap.put(song_info, postedNotificaInforData);
    }

    public void removeSongInforsLocal(int song_info) {
        mSongsInforMap.remove(song_info);
    }

    /**
     * Returns null for a key that was never stored or was removed.
     */
    public byte[] getSongInforsFromLocal(int song_info) {
        return mSongsInforMap.get(song_info);
    }


    // Polls the play state and volume, sending play state changes to the device.
    class MusicStateMonitor extends TimerTask {
        /**
         * Supplies the connection check. The monitor reads this, reads and writes the outer fields
         * mOldPlayState and mOldVolumeInfor from the Timer thread, and takes no lock for them.
         */
        MediaTask mMediaTask;
        public MusicStateMonitor(MediaTask mediaTask) {
            mMediaTask = mediaTask;
        }

        @Override
        public void run() {
            boolean mNewPlayState = getMediaPlayState();

            // While disconnected, mOldPlayState is not updated. A change during that time is still
            // reported on the first tick after reconnecting.
            if (mMediaTask.isConnect() && mOldPlayState != mNewPlayState) {
                Log.i(TAG, "mOldPlayState:"+mOldPlayState+" mNewPlayState:"+mNewPlayState);
                MusicBleEntity musicBleEntity = new MusicBleEntity();
                if (mNewPlayState) {
                    musicBleEntity.setMusicPlaySate(1);
                } else {
                    musicBleEntity.setMusicPlaySate(0);
                }

                MusicBleModel.getInstance().blePlayStateIpod(musicBleEntity, new BleDefaultSubscriber<BaseBleEntity>() {
                    public void onNext(BaseBleEntity baseBleEntity) {
                        super.onNext(baseBleEntity);
                    }

                    public void onError(Throwable e) {
                        super.onError(e);
                    }
                });

                // Recorded as soon as the request is issued, not when it succeeds, so a failed
                // send is not retried on later ticks.
                mOldPlayState = mNewPlayState;
            }
            if (mControlMediaPlayerSwitcher && mMediaTask.isConnect()) {
                // Records the latest music-stream level in mOldVolumeInfor and logs the change.
                if (mOldVolumeInfor != getCurrentVolume()) {
                    Log.i(TAG, "mOldVolumeInfor:"+mOldVolumeInfor + "mNewmVolumeInfor:" + getCurrentVolume());
                    mOldVolumeInfor = getCurrentVolume();
                }
            } else if (!mControlMediaPlayerSwitcher || !mMediaTask.isConnect()) {
                // Back to unknown, so tracking starts fresh once the switch is on and the device
                // is connected again.
                mOldVolumeInfor = -1;
            }

        }

    }

}
