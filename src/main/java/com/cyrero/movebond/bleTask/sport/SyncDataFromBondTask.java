/*
 * Pulls stored sport records from the band over BLE in batches, buffers them by timestamp and
 * writes them into the local original-data provider when the transfer ends. A connection broadcast
 * works out a start time from the database or the cloud sync times, sends a begin-sync request and
 * starts a repeating timer that asks again later. Each received batch is buffered and, while it
 * keeps bringing newer timestamps, triggers the next request from its newest one. SYNC_END_DATA, a
 * repeated or empty batch, or 60 seconds with no activity flushes the buffer. The buffer and the
 * fields last_time, biggest_time and current are shared by the RxBus io threads, the broadcast
 * receiver, the timer thread and the timeout handler.
 */
package com.cyrero.movebond.bleTask.sport;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Handler;

import com.cyrero.movebond.AndroidApplication;
import com.cyrero.movebond.ble.BluetoothState;
import com.cyrero.movebond.ble.JRDCommand;
import com.cyrero.movebond.ble.bleEntity.SportBleEntity;
import com.cyrero.movebond.ble.model.BleDefaultSubscriber;
import com.cyrero.movebond.ble.model.HistoryDataList;
import com.cyrero.movebond.ble.model.SportBleModel;
import com.cyrero.movebond.bleTask.sensor.BaseTask;
import com.cyrero.movebond.data.dataBase.provider.DBEntityContract;
import com.cyrero.movebond.models.fitness.util.BondDateUtil;
import com.cyrero.movebond.preference.CloudLoginStatePreference;
import com.cyrero.movebond.processSync.CloudURL;
import com.cyrero.movebond.util.Constants;
import com.cyrero.movebond.util.LogUtil;
import com.cyrero.movebond.util.RxBus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import rx.Observable;
import rx.schedulers.Schedulers;

public class SyncDataFromBondTask extends BaseTask {
    public static final String TAG = "sport_task_sync";
    /**
     * Kept so onDestroy can unregister exactly the stream objects that onCreate registered under
     * the same command names.
     */
    Observable<SportBleEntity> mSportDataObservable;
    Observable<SportBleEntity> mSyncEndDataObservable;
    Observable<HistoryDataList> mSyncSendDataObservable;

    public static final String START_SYNC_SPORT_DATA_FROM_MOVEBOND = "START_SYNC_SPORT_DATA_FROM_MOVEBOND";
    public static final String START_SYNC_SLEEP_FLAG_FROM_MOVEBOND = "START_SYNC_SLEEP_FLAG_FROM_MOVEBOND";
    public static final String START_CALCULATE_SLEEP_DATA = "START_CALCULATE_SLEEP_DATA";
    public static final String CALC_DATA_FROM_CLOUD = "CALC_DATA_FROM_CLOUD";
    /**
     * Initial delay and period of the repeating history request: 15 × 60 × 1000 = 900000 ms.
     */
    private static final int EVERY_SYNC_HISTORY_DATA = 15 * 60 * 1000;
    private static final int AFTER_DELAYED = 15 * 60 * 1000;
    public static final String SYNC_SLEEP_DATA_COMPLETE = "SYNC_SLEEP_DATA_COMPLETE";
    public static final String ACTION_REALTIME_SPORT_DATA = "ACTION_REALTIME_SPORT_DATA";
    public static final String KEY_REALTIME_SPORT_DATA = "KEY_REALTIME_SPORT_DATA";
    public static final String ALLOW_SYNC_DATA = "ACTION_ALLOW_SYNC_DATA";
    public static final String NOT_ALLOW_SYNC_DATA = "ACTION_NOT_ALLOW_SYNC_DATA";
    /**
     * A repeated timestamp replaces the earlier entity but keeps its first insertion position, so
     * a flush writes each timestamp once, in arrival order. Access is guarded by the lock on this.
     */
    private LinkedHashMap<Long, SportBleEntity> originalDataMap = new LinkedHashMap<Long, SportBleEntity>();
    private Receiver mReceiver;
    private Handler mSLeepHandler;
    private Timer mTimer;
    private TimerTask mTimerTask;
    private Object mTimerLock = new Object();
    /**
     * Set when a sync starts from a connection or the sleep-flag broadcast; the next flush sends
     * SYNC_SLEEP_DATA_COMPLETE once and clears it.
     */
    private boolean calc_sleep = false;
    /**
     * Newest timestamp seen in a batch or computed on connection; the start point for later
     * requests.
     */
    private long biggest_time = 0;

    /**
     * Start time of the last begin request sent; -1 means none. It is reset after each flush and
     * on connect or disconnect so the same start can be requested again.
     */
    private long last_time = -1;
    /**
     * Millisecond time of the latest request or batch; the 60-second timeout measures idleness
     * from it.
     */
    private long current;
    private Handler mTimeoutHandler;

    @Override
    public void run() {
        LogUtil.d(TAG, "run");
    }

    @Override
    protected void onConnect() {
        super.onConnect();
    }

    @Override
    protected void onCreate(Context context) {
        super.onCreate(context);
        LogUtil.i(TAG, "onCreate" + context + " ");
        if (mContext != null) {
            mReceiver = new Receiver();
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(ALLOW_SYNC_DATA);
            intentFilter.addAction(NOT_ALLOW_SYNC_DATA);
            intentFilter.addAction(CALC_DATA_FROM_CLOUD);
            intentFilter.addAction(START_CALCULATE_SLEEP_DATA);
            intentFilter.addAction(START_SYNC_SLEEP_FLAG_FROM_MOVEBOND);
            intentFilter.addAction(START_SYNC_SPORT_DATA_FROM_MOVEBOND);
            intentFilter.addAction(BluetoothState.ACTION_BLE_CONNECT_STATUS);

            mContext.registerReceiver(mReceiver, intentFilter);
        }
        mSyncSendDataObservable = RxBus.get().register(JRDCommand.CMDEnum.SYNC_SEND_DATA.name(), HistoryDataList.class);
        mSyncSendDataObservable.observeOn(Schedulers.io()).onBackpressureBuffer(1000).subscribe(historyDataList -> {
            // Refreshing current on every batch pushes back the timeout check, so a slow but
            // active transfer is not flushed early.
            current = System.currentTimeMillis();
            List<SportBleEntity> lists = historyDataList.getEntities();
            LogUtil.i(TAG, "entities.size()" + lists.size());
            synchronized (this) {
                for (int i = 0; i < lists.size(); i++) {
                    SportBleEntity tmp = lists.get(i);
                    long timestamp = tmp.getTimestamp();
                    originalDataMap.put(timestamp, tmp);
                }
            }
            // A non-empty batch asks for the next one, starting from its largest timestamp, unless
            // that timestamp was already requested. That batch or an empty one means nothing more
            // is coming, so the buffer is written out.
            if (lists.size() != 0) {
                SportBleEntity entity = Collections.max(lists);
                biggest_time = entity.getTimestamp();
                // Example: a request from 1000 returns a batch whose newest record is 1300, so the
                // next request starts at 1300; if that request again yields 1300 as the newest, it
                // equals last_time and the buffer is flushed instead.
                if (biggest_time == last_time) {
                    insertOrignalDB();
                } else {
                    syncBeginData(biggest_time);
                }
            } else {
                current = System.currentTimeMillis();
                insertOrignalDB();
            }
        });
        mSportDataObservable = RxBus.get().register(JRDCommand.CMDEnum.SYNC_SPORT_DATA.name(), SportBleEntity.class);
        // Each live record is stored as a summary and rebroadcast as a double array in the order
        // steps, calories, distance, timestamp, so receivers must read it by index.
        mSportDataObservable.observeOn(Schedulers.io()).subscribe(sportBleEntity -> {
            SportDataDisposeInterface.insertSportSummary(mContext.getContentResolver(), sportBleEntity);
            Intent realtime = new Intent(ACTION_REALTIME_SPORT_DATA);
            double[] ary = {sportBleEntity.getSteps(), sportBleEntity.getCalories(), sportBleEntity.getDistance(), sportBleEntity.getTimestamp()};
            realtime.putExtra(KEY_REALTIME_SPORT_DATA, ary);
            AndroidApplication.getContext().sendBroadcast(realtime);
        });
        mSyncEndDataObservable = RxBus.get().register(JRDCommand.CMDEnum.SYNC_END_DATA.name(), SportBleEntity.class);
        // The entity carried by SYNC_END_DATA is not used; the event only triggers the flush.
        mSyncEndDataObservable.observeOn(Schedulers.io()).subscribe(sportBleEntity -> {
            LogUtil.i(TAG, "syncdatafromband\uff1acomplete sync count= " + originalDataMap.size());
            LogUtil.i(TAG, "syncdatafromband\uff1acomplete sync = " + BondDateUtil.getDate(System.currentTimeMillis()));
            current = System.currentTimeMillis();
            insertOrignalDB();
        });

    }

    private void sendSyncSleepComplete() {
        if (calc_sleep) {
            Intent intent = new Intent(SYNC_SLEEP_DATA_COMPLETE);
            AndroidApplication.getInstance().sendBroadcast(intent);
            calc_sleep = false;
        }
    }

    /**
     * Synchronized on this, the same lock as the batch loop, so no batch is added while the map is
     * copied and cleared. With an empty map the insert is skipped, but the sleep-complete
     * broadcast and the reset of last_time still happen.
     */
    private synchronized void insertOrignalDB() {
        LogUtil.d(TAG, "start insertOrignalDB ========> orignal data size="
                + originalDataMap.size());
        List<SportBleEntity> tmpList = new ArrayList<>();
        if (originalDataMap.size() != 0) {
            Iterator<Map.Entry<Long, SportBleEntity>> iter = originalDataMap.entrySet().iterator();
            Map.Entry<Long, SportBleEntity> sportBleEntityMap;
            while (iter.hasNext()) {
                sportBleEntityMap = iter.next();
                tmpList.add(sportBleEntityMap.getValue());
            }
            SportDataDisposeInterface.insertOriginalData(mContext.getContentResolver(), tmpList);
            clearBufferList();
        }
        sendSyncSleepComplete();
        // Without this reset a later request with the same start would be dropped by
        // syncBeginData.
        last_time = -1;
        LogUtil.d(TAG, "end insertOrignalDB ========>");
    }

    private synchronized void clearBufferList() {
        if (originalDataMap != null && originalDataMap.size() != 0) originalDataMap.clear();
    }


    /**
     * Turns the broadcasts registered in onCreate into realtime-switch commands, sync requests and
     * timer start or stop.
     */
    class Receiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String msg_action = intent.getAction();
            LogUtil.i(TAG, "onReceive action:" + msg_action);
            if (ALLOW_SYNC_DATA.equals(msg_action)) {
                setSyncRealtime(true);
            } else if (NOT_ALLOW_SYNC_DATA.equals(msg_action)) {
                setSyncRealtime(false);
            } else if (START_SYNC_SLEEP_FLAG_FROM_MOVEBOND.equals(msg_action)) {
                // Continues from the newest known timestamp and marks that the flush ending this
                // sync should announce sleep data complete.
                syncBeginData(biggest_time);
                calc_sleep = true;
            } else if (START_SYNC_SPORT_DATA_FROM_MOVEBOND.equals(msg_action)) {
                syncBeginData(biggest_time);
            } else if (BluetoothState.ACTION_BLE_CONNECT_STATUS.equals(msg_action)) {
                // A missing extra reads as -1, which matches neither branch, so the broadcast is
                // ignored.
                int bleConnectState = intent.getIntExtra("extra.connect.status", -1);
                // 12: connected, 1: disconnected
                if (bleConnectState == 12) {
                    LogUtil.d(TAG, "BluetoothState.CONNECT_STATE_CONNECTED");
                    LogUtil.i(TAG, "syncdatafromband\uff1astartsync = " + BondDateUtil.getDate(System.currentTimeMillis()));
                    last_time = -1;
                    calc_sleep = true;
                    // The start is recomputed from storage on every connection rather than reusing
                    // biggest_time.
                    biggest_time = getBiggestTimestamp();
                    syncBeginData(biggest_time);
                    startTimer();
                } else if (bleConnectState == 1) {
                    LogUtil.i(TAG, "BluetoothState.CONNECT_STATE_DISCONNECTED");
                    last_time = -1;
                    // Unflushed records are dropped; since the next connection recomputes the
                    // start from the database, they are requested again then.
                    clearBufferList();
                    stopTimer();
                    if (mTimeoutHandler != null) {
                        mTimeoutHandler.removeCallbacksAndMessages(null);
                        mTimeoutHandler = null;
                    }
                }

            }
        }
    }

    private void startTimer() {
        LogUtil.i(TAG, "startTimer()");
        // Stopping first leaves only one timer after repeated connections, and a cancelled Timer
        // or TimerTask cannot be scheduled again, so fresh ones are built below.
        stopTimer();
        synchronized (mTimerLock) {
            if (mTimer == null) {
                mTimer = new Timer("sport_task_sync timer");
            }
            if (mTimerTask == null) {
                mTimerTask = new TimerTask() {

                    @Override
                    public void run() {
                        if (isConnect()) {
                            changed();
                        }
                        // Runs on the timer's own thread; syncBeginData checks the connection
                        // itself, so the request is skipped while disconnected.
                        syncBeginData(biggest_time);
                    }
                };
            }

            mTimer.schedule(mTimerTask, EVERY_SYNC_HISTORY_DATA, EVERY_SYNC_HISTORY_DATA);
        }
    }

    /**
     * Cancels, purges and nulls both objects so startTimer always creates new ones.
     */
    private void stopTimer() {
        LogUtil.i(TAG, "stopTimer()");
        synchronized (mTimerLock) {
            if (mTimer != null) {
                mTimer.cancel();
                mTimer.purge();
                mTimer = null;
                mTimerTask = null;
            }
        }
    }

    @Override
    protected void sendSyncHistoryData() {
    }

    /**
     * Sends the SET_SYNC command carrying the realtime switch flag.
     */
    private void setSyncRealtime(boolean status) {
        SportBleEntity entity = new SportBleEntity();
        entity.setRealTimeSyncSwitch(status);
        SportBleModel.getInstance().bleSensorRealtime(entity, new BleDefaultSubscriber<>(), JRDCommand.CMDEnum.SET_SYNC);
    }


    /**
     * Sends a request only while the BLE state reads 12, the value the receiver treats as
     * connected. The 60-second check is armed before sending and last_time is recorded after, so a
     * second call with the same start is a no-op until a flush or connection change resets it.
     */
    private void syncBeginData(long timestamp) {
        if (!Constants.OTA_IS_RUNING) {
            LogUtil.d(TAG, "syncBeginData isConnect = " + (BluetoothState.getInstance().getBleState() == 12));
        }
        if (BluetoothState.getInstance().getBleState() == 12) {
            LogUtil.d(TAG, "sync begin  " + timestamp + "last_time = " + last_time);
            if (last_time == timestamp) {// 相等，不发
                return;
            }
            current = System.currentTimeMillis();
            checkRequestTimeout();
            SportBleEntity entity = new SportBleEntity();
            entity.setStartSyncTime(timestamp);
            SportBleModel.getInstance().bleSensorBeginSend(entity, new BleDefaultSubscriber<>(), JRDCommand.CMDEnum.SYNC_BEGIN_DATA);
            last_time = timestamp;
        }
    }

    /**
     * Keeps a single pending check: each call removes the earlier one and posts a new one.
     * Example: a request at 0 with no batch by 60 s gives an interval of at least 60000 ms and
     * flushes; a batch at 40 s makes the interval 20 s, so nothing happens.
     */
    private void checkRequestTimeout() {
        if (mTimeoutHandler == null) {
            mTimeoutHandler = new Handler();
        }
        mTimeoutHandler.removeCallbacksAndMessages(null);
        mTimeoutHandler.postDelayed(() -> {
            LogUtil.i(TAG, "interval = " + (System.currentTimeMillis() - current));
            if (System.currentTimeMillis() - current >= 60000) {
                insertOrignalDB();
            }
        }, 60000);
    }


    /**
     * Undoes onCreate: same command names and stream objects for RxBus, then handlers, receiver
     * and timer, before the base cleanup.
     */
    @Override
    protected void onDestroy() {
        LogUtil.i(TAG, "mSLeepHandler onDestroy()" + System.currentTimeMillis() + " ");

        RxBus.get().unregister(JRDCommand.CMDEnum.SYNC_SPORT_DATA.name(), mSportDataObservable);
        RxBus.get().unregister(JRDCommand.CMDEnum.SYNC_SEND_DATA.name(), mSyncSendDataObservable);
        RxBus.get().unregister(JRDCommand.CMDEnum.SYNC_END_DATA.name(), mSyncEndDataObservable);
        if (mSLeepHandler != null) {
            mSLeepHandler.removeCallbacksAndMessages(null);
            mSLeepHandler = null;
        }
        if (mTimeoutHandler != null) {
            mTimeoutHandler.removeCallbacksAndMessages(null);
            mTimeoutHandler = null;
        }
        if (mContext != null) {
            mContext.unregisterReceiver(mReceiver);
        }
        stopTimer();

        super.onDestroy();
    }

    /**
     * Returns a start time in seconds: the newest local record for the current user and device,
     * else one derived from cloud sync times, else 0. Old rows are pruned via deleteOverTenday
     * before the value is read.
     */
    private long getBiggestTimestamp() {
        long max = 0;
        String user_id = CloudURL.USER_ID();
        String device_id = CloudURL.DEVICE_ID();
        LogUtil.i(TAG, "getBiggestTimestamp user_id" + user_id + "device_id : " + device_id);
        if (device_id == null || user_id == null) {
            return max;
        }

        Cursor cursor = mContext.getContentResolver().query(DBEntityContract.CONTENT_URI_ORIGINAL_DATA, new String[]{"MAX(timestamp) AS max_time"}, "user_id=? and device_id=?", new String[]{user_id, device_id}, null);
        SportDataDisposeInterface.deleteOverTenday(AndroidApplication.getContext());
        if (cursor.moveToFirst()) {
            max = cursor.getLong(cursor.getColumnIndex("max_time"));
        }
        // no local original data: derive the start from the last cloud sync times
        if (max == 0) {
            long cloudSleep = CloudLoginStatePreference.getInstance(AndroidApplication.getContext()).getLocalDataTCloudSleepLastTime();
            long cloudSport = CloudLoginStatePreference.getInstance(AndroidApplication.getContext()).getLocalDataTCloudSportLastTime();
            LogUtil.w(TAG,"getBiggestTimestamp cloudSleep = " + cloudSleep +" cloudsport = "+cloudSport);
            if (cloudSleep == 0 && cloudSport == 0) {
                // Closed here because this path returns before the close at the end.
                cursor.close();
                return 0;
            } else {
                if (cloudSleep >= cloudSport) {
                    // Times are in seconds, so they are scaled to ms for getDayStartTimestamp and
                    // back. With a day start of 1000000 s, a later sleep time gives 1000000 +
                    // 57600 = 1057600 and a later sport time gives 1000000 − 28800 = 971200; a tie
                    // takes the sleep branch.
                    max = BondDateUtil.getDayStartTimestamp(cloudSleep * 1000) / 1000 + 16 * 3600;
                } else {
                    max = BondDateUtil.getDayStartTimestamp(cloudSport * 1000) / 1000 - 8 * 3600;
                }

                // Clamps a start that would lie in the future to the current time in seconds.
                if (max > System.currentTimeMillis() / 1000) {
                    max = System.currentTimeMillis() / 1000;
                }

            }
        }
        LogUtil.i(TAG, "getBiggestTimestamp max = " + max);
        cursor.close();
        return max;
    }

}
