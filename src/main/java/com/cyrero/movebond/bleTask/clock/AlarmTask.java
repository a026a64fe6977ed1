/*
 * Keeps the band's alarm table in step with the phone's system alarms over BLE. A sync reads the
 * system alarms into Clock objects, loads the serialized table from a file, numbers the clocks
 * 1..n into the send buffer and packs them into one byte command for AlarmBleModel. Bus events
 * from the band open or close the alarm dialog, using the send buffer to find the ringing alarm's
 * label. An alarm-changed broadcast triggers a resync, and a stop-current broadcast sends a stop
 * command to the band. onCreate sets up the receiver and three bus subscriptions, onDestroy
 * releases them, and all file access is serialized on mLock.
 */
package com.cyrero.movebond.bleTask.clock;

import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.widget.Toast;

import com.cyrero.movebond.R;
import com.cyrero.movebond.ble.BleCmdManager;
import com.cyrero.movebond.ble.BluetoothState;
import com.cyrero.movebond.ble.JRDCommand;
import com.cyrero.movebond.ble.Task;
import com.cyrero.movebond.ble.bleEntity.AlarmBleEntity;
import com.cyrero.movebond.ble.bleEntity.BaseBleEntity;
import com.cyrero.movebond.ble.model.AlarmBleModel;
import com.cyrero.movebond.ble.model.BleDefaultSubscriber;
import com.cyrero.movebond.bleTask.clock.provider.Alarm;
import com.cyrero.movebond.bleTask.clock.provider.AlarmInstance;
import com.cyrero.movebond.bleTask.clock.provider.DaysOfWeek;
import com.cyrero.movebond.data.uiEntity.Clock;
import com.cyrero.movebond.models.moveband.AlarmDialogActivity;
import com.cyrero.movebond.util.LogUtil;
import com.cyrero.movebond.util.RxBus;
import com.cyrero.movebond.util.TextUtil;

import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import rx.Observable;
import rx.schedulers.Schedulers;

public class AlarmTask extends Task {
    /**
     * Broadcast action handled by mReceiver: it runs changed() and then a full resync of all
     * alarms to the band.
     */
    public static final String ACTION_ALARM_CHANGED = "com.cyrero.movebond.clock.alarm_changed";
    public static final String ACTION_ALARM_CURRENT_STOP = "com.cyrero.movebond.clock.alarm_current_stop";

    private static final int ALARM_DATA_LENGTH = 9;
    /**
     * Number of slots in the stored table: the empty table and the file hold this many clocks, and
     * ReceiveError pads the send list up to it.
     */
    private static final int CLOCK_NUM = 5;
    private String TAG = AlarmTask.class.getSimpleName();

    /**
     * Shared monitor so that deleting, writing and reading the alarm file never overlap.
     */
    private Object mLock = new Object();
    /**
     * Path of the serialized table, a plain run of Clock objects written with ObjectOutputStream.
     */
    private final String fileName = LogUtil.getDebugFileName("Alarm.dat");

    /**
     * Holds the blank table that createEmptyTable builds and saveEmptyTable writes.
     */
    private ClockList mupdateClockListBuffer = new ClockList();
    /**
     * Holds the table read by loadFromFile (null when reading fails), and is overwritten by
     * compareList and ReceiveError.
     */
    private ClockList mloadClockListBuffer = new ClockList();
    /**
     * List actually packed and sent by setAllAlarm; the START_ALARM handler also searches it to
     * find the label of the alarm that is ringing.
     */
    private ClockList msendClockListBuffer = new ClockList();

    /**
     * Fresh snapshot of the system alarms, rebuilt on each handleUpdateClockAlarm call and
     * consumed by compareList.
     */
    private ClockList mClockListBuffer = new ClockList();

    Observable<AlarmBleEntity> mAlarmBleEntityObservable;
    public Observable<AlarmBleEntity> mStartAlarmBleObservable;
    public Observable<AlarmBleEntity> mStopAlarmBleObservable;
    public Observable<AlarmBleEntity> mStopCurrentAlarmBleObservable;


    /**
     * Registered in onCreate for only the two ACTION_ALARM_* actions.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            // Event id sent with the intent; it defaults to 0 when the extra is absent.
            int key = intent.getIntExtra("extra.sync.event.id", 0);

            if (BluetoothState.ACTION_BLE_SYNC_SETTINGS_PROFILE.equals(action) && JRDCommand.CMDEnum.SYNC_SETTINGS_ALARM_REMINDER.mKey == key) {
                // alarm reminder settings sync is ignored here
            } else if (ACTION_ALARM_CHANGED.equals(action)) {

                // changed() runs first, and then setAllAlarm re-reads the system alarms and pushes
                // the whole table to the band.
                changed();
                setAllAlarm();
            } else if (ACTION_ALARM_CURRENT_STOP.equals(action)) {
                AlarmBleEntity alarmBleEntity = new AlarmBleEntity();
                // Sends an empty AlarmBleEntity as the stop-current command; a failure shows a
                // short "sent failed" toast.
                AlarmBleModel.getInstance().bleSendStopCurrentAlarm(alarmBleEntity, new BleDefaultSubscriber<BaseBleEntity>() {

                    @Override
                    public void onNext(BaseBleEntity baseBleEntity) {
                        super.onNext(baseBleEntity);
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        Toast.makeText(mContext, mContext.getString(R.string.sent_failed), Toast.LENGTH_SHORT).show();
                    }
                });
            }
        }

    };

    @Override
    public void onCreate(Context context) {
        super.onCreate(context);

        // The receiver is registered only when mContext is set after super.onCreate, and onDestroy
        // uses the same guard before it unregisters.
        if (mContext != null) {
            final IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(ACTION_ALARM_CHANGED);
            intentFilter.addAction(ACTION_ALARM_CURRENT_STOP);
            context.registerReceiver(mReceiver, intentFilter);
        }
        // The bus delivers START_ALARM events from the band, and each is handled synchronously on
        // the emitting thread through Schedulers.immediate().
        mStartAlarmBleObservable = RxBus.get().register(JRDCommand.CMDEnum.START_ALARM.name(), AlarmBleEntity.class);
        mStartAlarmBleObservable.observeOn(Schedulers.immediate()).subscribe(alarmBleEntity -> {
            LogUtil.i(TAG, "receive : hour:" + alarmBleEntity.getHour() + " min:" + alarmBleEntity.getMinute());

            // Linear search of the last list sent to the band for the entry that is ringing.
            int count = msendClockListBuffer.getListSize();
            LogUtil.i(TAG, "local count :" + count);
            String label = null;
            for (int i = 0; i < count; i++) {
                Clock clock = msendClockListBuffer.getClock(i);
                if (clock != null) {
                    LogUtil.i(TAG, "local : hour :" + clock.getHour() + " min :" + clock.getMinute());
                    LogUtil.i(TAG, "receive id :" + alarmBleEntity.getId() + " local id :" + clock.getAlarmId());
                    // A clock matches only when its id, hour and minute are all equal to the
                    // event's; for example, id 2 at 07:30 matches only local id 2 set to 07:30.
                    if (clock.getAlarmId() == alarmBleEntity.getId() && clock.getHour() == alarmBleEntity.getHour()
                            && clock.getMinute() == alarmBleEntity.getMinute()) {
                        label = clock.getLabel();
                        LogUtil.i(TAG, "select label :" + label);
                        // A matched clock with no label falls back to the generic alarm string, so
                        // every match ends with a non-empty label.
                        if (TextUtil.isEmpty(label)) {
                            label = mContext.getResources().getString(R.string.alarm);
                        }
                        break;
                    }
                }
            }
            // The label is still null only when no clock matched, and in that case no dialog
            // opens.
            if(!TextUtil.isEmpty(label)) {
                Intent it = new Intent(mContext, AlarmDialogActivity.class);
                // NEW_TASK is needed because the activity is started from a non-activity context.
                it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                Bundle b = new Bundle();
                b.putString("alarm_label", label);
                it.putExtra("alarm_bundle", b);
                mContext.startActivity(it);
            }
        });
        // Both stop events get the same handling: a broadcast that finishes the alarm dialog, then
        // a stop-alarm broadcast that carries the received entity under "alarmId".
        mStopAlarmBleObservable = RxBus.get().register(JRDCommand.CMDEnum.STOP_ALARM.name(), AlarmBleEntity.class);
        mStopCurrentAlarmBleObservable = RxBus.get().register(JRDCommand.CMDEnum.STOP_CURRENT_ALARM.name(), AlarmBleEntity.class);

        mStopAlarmBleObservable.observeOn(Schedulers.immediate()).subscribe(alarmBleEntity -> {
            LogUtil.d(TAG, "stop alarmBleEntity = " + alarmBleEntity.getErrorCode());
            // The finish broadcast goes out before the stop-alarm broadcast, so the dialog
            // receives its finish action first.
            Intent finshIntent = new Intent();
            finshIntent.setAction("com.cyrero.movebond.models.moveband.alarmDialogActivity.finish");
            mContext.sendBroadcast(finshIntent);
            Intent intent = new Intent("com.cyrero.movebond.models.moveband.alarmactivity.stopalarm");
            intent.putExtra("alarmId", alarmBleEntity);
            context.sendBroadcast(intent);
        });

        mStopCurrentAlarmBleObservable.observeOn(Schedulers.immediate()).subscribe(alarmBleEntity -> {
            LogUtil.d(TAG, "stop current alarmBleEntity = " + alarmBleEntity.getErrorCode());
            Intent finshIntent = new Intent();
            finshIntent.setAction("com.cyrero.movebond.models.moveband.alarmDialogActivity.finish");
            mContext.sendBroadcast(finshIntent);
            Intent intent = new Intent("com.cyrero.movebond.models.moveband.alarmactivity.stopalarm");
            intent.putExtra("alarmId", alarmBleEntity);

            context.sendBroadcast(intent);
        });

    }

    @Override
    public void onDestroy() {
        // The guard mirrors the one used for registration in onCreate.
        if (mContext != null) {
            mContext.unregisterReceiver(mReceiver);

        }

        // Each observable is unregistered under the same command name it was registered with in
        // onCreate.
        RxBus.get().unregister(JRDCommand.CMDEnum.STOP_ALARM.name(), mStopAlarmBleObservable);
        RxBus.get().unregister(JRDCommand.CMDEnum.STOP_CURRENT_ALARM.name(), mStopCurrentAlarmBleObservable);
        RxBus.get().unregister(JRDCommand.CMDEnum.START_ALARM.name(), mStartAlarmBleObservable);
        super.onDestroy();
    }

    /**
     * The result of delete() is not checked, and the log line is written whether or not a file
     * existed.
     */
    private void deleteFile() {
        File f = new File(fileName);
        if (f.exists()) {
            f.delete();
        }
        LogUtil.i(TAG, "deleteFile");
    }

    /**
     * Builds CLOCK_NUM blank clocks with ids 1..5, each made with Clock(id, false), and stores
     * them in the update buffer.
     */
    private void createEmptyTable() {
        ArrayList<Clock> tablelist = new ArrayList<Clock>();

        if (tablelist != null) {
            tablelist.clear();
        }

        // i runs from 1 to CLOCK_NUM inclusive, so the ids are 1-based.
        for (int i = 1; i < (CLOCK_NUM + 1); i++) {
            Clock c = new Clock(i, false);
            tablelist.add(c);
        }

        mupdateClockListBuffer.setClocks(tablelist);
    }

    /**
     * Save empty table to file
     *
     */
    private void saveEmptyTable() {
        // The old file is deleted and the new one written while holding mLock, so loadFromFile
        // cannot read a half-written file.
        synchronized (mLock) {
            try {
                deleteFile();

                List<Clock> clockList = mupdateClockListBuffer.getClockList();
                LogUtil.i(TAG, "saveTableToFile");
                FileOutputStream fs = new FileOutputStream(fileName);
                try {
                    ObjectOutputStream os = new ObjectOutputStream(fs);
                    // Exactly CLOCK_NUM objects are written, so the list must hold at least that
                    // many; a shorter list throws IndexOutOfBoundsException, which the IOException
                    // catch does not handle.
                    for (int i = 0; i < CLOCK_NUM; i++) {
                        os.writeObject(clockList.get(i));
                    }

                    os.close();
                } finally {
                    fs.close();
                }
            } catch (IOException e) {
                LogUtil.w(TAG, "AlarmClockToFile ", e);
            }
        }
    }

    /**
     * Save the clock data to file
     *
     */
    private void saveToFile() {
        // Same delete-then-write sequence as saveEmptyTable, but it writes the loaded buffer.
        synchronized (mLock) {
            try {
                deleteFile();

                List<Clock> clockList = mloadClockListBuffer.getClockList();
                LogUtil.i(TAG, "saveToFile");
                FileOutputStream fs = new FileOutputStream(fileName);
                try {
                    ObjectOutputStream os = new ObjectOutputStream(fs);

                    // The same CLOCK_NUM-entry precondition applies to mloadClockListBuffer here.
                    for (int i = 0; i < CLOCK_NUM; i++) {
                        os.writeObject(clockList.get(i));
                    }

                    os.close();
                } finally {
                    fs.close();
                }
            } catch (IOException e) {
                LogUtil.w(TAG, "AlarmClockToFile ", e);
            }
        }
    }

    /**
     * Load the clock data from local file
     *
     */
    private void loadFromFile() {
        // Result goes into mloadClockListBuffer: null when the file is missing or unreadable,
        // otherwise the clocks that were read.
        synchronized (mLock) {
            List<Clock> mclockList = new ArrayList<Clock>();

            try {
                if (mclockList != null) {
                    mclockList.clear();
                }
                File f = new File(fileName);
                // No file means no stored table, and the buffer is set to null instead of to an
                // empty list.
                if (!f.exists()) {
                    mclockList.clear();
                    mloadClockListBuffer.setClocks(null);
                    return;
                }

                FileInputStream fs = new FileInputStream(fileName);
                try {
                    ObjectInputStream is = new ObjectInputStream(fs);
                    int i = 0;
                    // i is incremented before each read, so at most CLOCK_NUM objects are read
                    // even if the file holds more.
                    while (i < CLOCK_NUM) {
                        i++;
                        try {
                            mclockList.add((Clock) is.readObject());
                        } catch (ClassNotFoundException e) {
                            LogUtil.i(TAG, "loadFromFile [error1] " + e.toString());
                            mclockList.clear();
                            mloadClockListBuffer.setClocks(null);
                            return;
                        } catch (EOFException e) {
                            // An early end of file keeps the clocks read so far; for example, a
                            // file with 3 objects yields a 3-clock list.
                            break;
                        }
                    }
                    is.close();
                } finally {
                    fs.close();
                }
            } catch (Exception e) {
                LogUtil.i(TAG, "loadFromFile [error2] " + e.toString());
                mclockList.clear();
                mloadClockListBuffer.setClocks(null);
                return;
            }

            LogUtil.v(TAG, "loadFromFile alarm size = " + mclockList.size());

            for (int i = 0; i < mclockList.size(); i++) {
                LogUtil.i(TAG,
                        "[the Read List] " + "mId = " + mclockList.get(i).getAlarmId() + " " + mclockList.get(i).getYear() + "/"
                                + mclockList.get(i).getMonth() + "/" + mclockList.get(i).getDay() + " "
                                + mclockList.get(i).getHour() + ":" + mclockList.get(i).getMinute() + " enable = "
                                + mclockList.get(i).getEnable() + " exist = " + mclockList.get(i).getExist() + " sync = "
                                + mclockList.get(i).getSync() + " status = " + mclockList.get(i).getStatus() + " smartalarmenable "
                                + mclockList.get(i).getSmartAlarmEnable());
            }

            // Published only after a successful read, and still inside the lock.
            mloadClockListBuffer.setClocks(mclockList);
        }
    }

    /**
     * remove Duplicate settings
     *
     * @param list
     */
    private void removeDuplicate(List<Clock> list) {
        // Keeps the first occurrence of each clock as judged by Clock.equals. The inner loop walks
        // from the end so that removals do not shift entries it has not yet checked. For example,
        // [A,B,A,C,B] becomes [A,B,C,B] after i=0 and [A,B,C] after i=1.
        for (int i = 0; i < list.size() - 1; i++) {
            // O(n²) comparisons, which is fine for a handful of alarms.
            for (int j = list.size() - 1; j > i; j--) {
                if (list.get(j).equals(list.get(i))) {
                    list.remove(j);
                }
            }
        }
    }

    /**
     * compare the old list and the new list
     */
    private void compareList() {
        /* the new clock list */
        List<Clock> newClockList = mClockListBuffer.getClockList();

        mloadClockListBuffer.getClockList();
        /* the old list is not taken from the file, so the rebuild path below always runs */
        List<Clock> oldClockList = null;

        List<Clock> Exist = new ArrayList<Clock>();
        List<Clock> NotExist = new ArrayList<Clock>();
        if (NotExist != null) {
            NotExist.clear();
        }
        if (Exist != null) {
            Exist.clear();
        }

        int loadError = 0;
        if (loadError == 0) {
            LogUtil.e(TAG, "LoadFromFile Error ");

            DaysOfWeek temp = new DaysOfWeek(127);
            List<Clock> list = new ArrayList<Clock>();
            if (list != null) {
                list.clear();
            }

            // Deduplicates the list returned by mClockListBuffer in place, before ids are
            // assigned.
            removeDuplicate(newClockList);

            LogUtil.v(TAG, "newClockList.size() = " + newClockList.size());

            // Renumbers the alarms 1..n in list order, whatever ids handleUpdateClockAlarm gave
            // them; for example, system ids 1, 3, 4 become 1, 2, 3.
            for (int i = 0; i < newClockList.size(); i++) {
                LogUtil.d(TAG, "clock = " + newClockList.get(i));
                newClockList.get(i).setAlarmId(i + 1);
                list.add(newClockList.get(i));
            }

            for (int i = 0; i < list.size(); i++) {
                LogUtil.i(
                        TAG,
                        "[{LoadFromFile Error} the need saved List] " + "mId = " + list.get(i).getAlarmId() + " "
                                + list.get(i).getYear() + "/" + list.get(i).getMonth() + "/" + list.get(i).getDay() + " "
                                + list.get(i).getHour() + ":" + list.get(i).getMinute() + " enable = " + list.get(i).getEnable()
                                + " exist = " + list.get(i).getExist() + " sync = " + list.get(i).getSync() + " status = "
                                + list.get(i).getStatus() + " smartalarmenable " + list.get(i).getSmartAlarmEnable());
            }

            // The same list goes into both the send buffer and the load buffer, so setAllAlarm
            // sends these renumbered clocks.
            msendClockListBuffer.setClocks(list);
            mloadClockListBuffer.setClocks(list);

        } else {
            for (int i = 0; i < CLOCK_NUM; i++) {
                if (oldClockList.get(i).getExist() == false) {
                    NotExist.add(oldClockList.get(i));
                } else {
                    Exist.add(oldClockList.get(i));
                }
            }

            if (CLOCK_NUM == NotExist.size()) {

                removeDuplicate(newClockList);

                for (int i = 0; i < newClockList.size(); i++) {
                    newClockList.get(i).setAlarmId(i + 1);
                }
                for (int i = 0; i < newClockList.size(); i++) {
                    oldClockList.set(i, newClockList.get(i));
                }

                msendClockListBuffer.setClocks(newClockList);

                for (int i = 0; i < oldClockList.size(); i++) {
                    LogUtil.i(
                            TAG,
                            "[{IF} the need saved List] " + "mId = " + oldClockList.get(i).getAlarmId() + " "
                                    + oldClockList.get(i).getYear() + "/" + oldClockList.get(i).getMonth() + "/"
                                    + oldClockList.get(i).getDay() + " " + oldClockList.get(i).getHour() + ":"
                                    + oldClockList.get(i).getMinute() + " enable = " + oldClockList.get(i).getEnable() + " exist = "
                                    + oldClockList.get(i).getExist() + " sync = " + oldClockList.get(i).getSync() + " status = "
                                    + oldClockList.get(i).getStatus() + " smartalarmenable " + oldClockList.get(i).getSmartAlarmEnable());
                }
            } else {
                List<Clock> oldtemp = new ArrayList<Clock>();
                List<Clock> newtemp = new ArrayList<Clock>();

                if (oldtemp != null) {
                    oldtemp.clear();
                }
                if (newtemp != null) {
                    newtemp.clear();
                }
                for (Clock temp : Exist) {
                    oldtemp.add(temp);
                }

                for (Clock temp : newClockList) {
                    newtemp.add(temp);
                }

                newtemp.removeAll(Exist);
                oldtemp.removeAll(newClockList);

                if (newtemp.size() == oldtemp.size()) {
                    for (int i = 0; i < newtemp.size(); i++) {
                        newtemp.get(i).setAlarmId(oldtemp.get(i).getAlarmId());
                    }
                } else if (newtemp.size() > oldtemp.size()) {
                    int i = 0;
                    int j = 0;
                    while (i < oldtemp.size()) {
                        newtemp.get(i).setAlarmId(oldtemp.get(i).getAlarmId());
                        i++;
                    }
                    while (i < newtemp.size()) {
                        if (j <= NotExist.size()) {
                            newtemp.get(i).setAlarmId(NotExist.get(j).getAlarmId());
                            j++;
                            break;
                        }
                    }
                } else {
                    for (int i = 0; i < newtemp.size(); i++) {
                        newtemp.get(i).setAlarmId(oldtemp.get(i).getAlarmId());
                    }
                    for (int i = newtemp.size(); i < oldtemp.size(); i++) {
                        oldtemp.get(i).setStatus(true);
                        oldtemp.get(i).setExist(false);
                        oldtemp.get(i).setSync(false);
                        newtemp.add(oldtemp.get(i));
                    }
                }

                Exist.removeAll(oldtemp);
                for (Clock temp : newtemp) {
                    Exist.add(temp);
                }
                Collections.sort(Exist, new Comparator<Clock>() {
                    @Override
                    public int compare(Clock arg0, Clock arg1) {
                        return arg0.getAlarmId() - arg1.getAlarmId(); // 升
                    }
                });
                oldClockList.clear();
                int count = 0;
                for (int i = 1; i < CLOCK_NUM + 1; i++) {
                    Clock c = new Clock(i);
                    oldClockList.add(c);
                }

                for (int i = 0; i < oldClockList.size(); i++) {
                    for (count = 0; count < Exist.size(); count++) {
                        if ((oldClockList.get(i).getAlarmId() == Exist.get(count).getAlarmId())) {
                            oldClockList.set(i, Exist.get(count));
                            break;
                        }
                    }
                }

                for (int i = 0; i < oldClockList.size(); i++) {
                    LogUtil.i(TAG,
                            "[The need saved List] " + "mId = " + oldClockList.get(i).getAlarmId() + " "
                                    + oldClockList.get(i).getYear() + "/" + oldClockList.get(i).getMonth() + "/"
                                    + oldClockList.get(i).getDay() + " " + oldClockList.get(i).getHour() + ":"
                                    + oldClockList.get(i).getMinute() + " enable = " + oldClockList.get(i).getEnable() + " exist = "
                                    + oldClockList.get(i).getExist() + " sync = " + oldClockList.get(i).getSync() + " status = "
                                    + oldClockList.get(i).getStatus() + " smartalarmenable " + oldClockList.get(i).getSmartAlarmEnable());
                }

                msendClockListBuffer.setClocks(newtemp);
            }
        }
    }

    /**
     * Set the sync flag of all loaded alarms
     *
     */
    public void ReceiveTrue() {
        // Marks every loaded clock as synced; this throws if the load buffer returns no list.
        List<Clock> oldList = mloadClockListBuffer.getClockList();
        for (int i = 0; i < oldList.size(); i++) {
            oldList.get(i).setSync(true);
        }
    }

    /**
     * Make the unused alarm clock data
     *
     */
    public void ReceiveError() {
        // Renumbers the send list 1..n and pads it with new clocks up to CLOCK_NUM; for example,
        // with 2 alarms the ids become 1 and 2, and clocks 3, 4 and 5 are appended.
        List<Clock> sendList = msendClockListBuffer.getClockList();

        DaysOfWeek temp = new DaysOfWeek(127);
        int clockNumber = sendList.size();
        for (int i = 0; i < clockNumber; i++) {
            sendList.get(i).setAlarmId(i + 1);
        }

        // Does nothing when the send list already holds CLOCK_NUM or more clocks.
        for (int i = clockNumber; i < CLOCK_NUM; i++) {
            Clock c = new Clock(i + 1, temp, true, false);
            sendList.add(c);
        }

        // The padded list then becomes the load buffer as well.
        mloadClockListBuffer.setClocks(sendList);
    }

    @Override
    public void onBindSuccess() {
        super.onBindSuccess();
        Log.i("onBindSuccess Step");
        // A fresh bind replaces any stored table with CLOCK_NUM blank slots; createEmptyTable must
        // run before saveEmptyTable because the save reads the update buffer.
        deleteFile();
        createEmptyTable();
        saveEmptyTable();
    }

    @Override
    public void run() {
        // update() from the base task runs first, and then the steps below rebuild the send buffer
        // from the system alarms.
        update();
        LogUtil.v(TAG, "run Step");
        /* Step 1: make the new clock list from system alarms part */
        handleUpdateClockAlarm();

        /* Step 2: load from file */
        loadFromFile();

        /* Step 3: compare and process the new clock list from system */
        compareList();

        /* Step 4: set all the alarm to watch */
        setAllAlarm();

    }

    /**
     * setAllAlarm gets its count from getAlarmCounts, which repeats steps 1–3 of run, so the
     * system alarms are re-read right before each send.
     */
    private void setAllAlarm() {
        LogUtil.d(TAG, "setAllAlarm--->");
        BleCmdManager bleCmdManager = BleCmdManager.getBleCmdManager();

        // Also leaves msendClockListBuffer filled, and the loop below reads it.
        int count = getAlarmCounts();

        LogUtil.i(TAG, "[setAllAlarm] count: " + count);

        if (count > 0) {
            // Layout: one count byte, then one 10-byte record per alarm. For example, 3 alarms
            // give 31 bytes, with records at offsets 1, 11 and 21.
            int TotalByte = count * 10 + 1;
            byte[] setValue = new byte[TotalByte];
            setValue[0] = (byte) count;

            for (int i = 0; i < count; i++) {
                AlarmBleEntity alarmBleEntityTmp = new AlarmBleEntity(msendClockListBuffer.getClock(i));
                // Each record is the first 10 bytes of the single-alarm command built from the
                // clock at the same index in the send buffer.
                System.arraycopy(alarmBleEntityTmp.makeSyncSingleAlarmCommand(), 0, setValue, i * 10 + 1, 10);
            }
            LogUtil.dumpHexWrite(TAG, setValue, setValue.length);
            AlarmBleEntity alarmBleEntity = new AlarmBleEntity();
            alarmBleEntity.setAllAlarmListValues(setValue);
            AlarmBleModel.getInstance().bleSyncAlarm(alarmBleEntity, new BleDefaultSubscriber<BaseBleEntity>() {
                @Override
                public void onNext(BaseBleEntity baseBleEntity) {
                    super.onNext(baseBleEntity);
                    LogUtil.d(TAG, "setAllAlarm =" + baseBleEntity);

                }

                @Override
                public void onError(Throwable e) {
                    super.onError(e);
                }
            });

        } else if (count == 0) {
            // With no alarms, an AlarmBleEntity without list values set is sent, so the band is
            // still synced when every alarm has been removed.
            AlarmBleEntity alarmBleEntity = new AlarmBleEntity();
            AlarmBleModel.getInstance().bleSyncAlarm(alarmBleEntity, new BleDefaultSubscriber<BaseBleEntity>() {
                @Override
                public void onNext(BaseBleEntity baseBleEntity) {
                    super.onNext(baseBleEntity);
                    LogUtil.d(TAG, "setAllAlarm =" + baseBleEntity);
                }

                @Override
                public void onError(Throwable e) {
                    super.onError(e);
                }
            });
        }
    }

    /**
     * Rebuilds the send buffer from the system alarms through the file load and comparison, and
     * returns its size.
     */
    private int getAlarmCounts() {
        LogUtil.d(TAG, "getAlarmCounts--->");
        /* Step 1: make the new clock list from system alarms part */
        handleUpdateClockAlarm();

        /* Step 2: load from file */
        loadFromFile();

        /* Step 3: compare and process the new clock list from system */
        compareList();

        // This equals the number of distinct system alarms that could be mapped to a clock.
        return msendClockListBuffer.getListSize();
    }

    @Override
    public void onConnect() {
        Log.i("onConnect ");
        super.onConnect();
        // Every reconnect pushes the current alarm table, so the band catches up on changes made
        // while it was disconnected.
        setAllAlarm();
    }

    /**
     * Initialize the clock list from system alarms
     *
     */
    private void handleUpdateClockAlarm() {
        ArrayList<Clock> clockList = new ArrayList<Clock>();
        ContentResolver cr = mContext.getContentResolver();

        // Reads every system alarm through the content resolver, with no filter.
        List<Alarm> alarms = Alarm.getAlarms(cr, null);
        for (int i = 0; i < alarms.size(); i++) {
            Alarm alarm = alarms.get(i);
            Clock c = null;

            // A repeating alarm carries no date, so year, month and day are stored as 0.
            if (alarm.daysOfWeek.isRepeating()) {
                c = new Clock(alarm.enabled, i + 1, 0, 0, 0, alarm.hour, alarm.minutes, alarm.daysOfWeek, true,
                        alarm.smart_alarm_enable, alarm.label);
            } else {
                // A one-shot alarm takes its date from its scheduled instances.
                List<AlarmInstance> instances = AlarmInstance.getInstancesByAlarmId(cr, alarm.id);

                // An alarm with no instance is skipped, so the ids based on i can have gaps; for
                // example, an index-1 alarm with no instance gives ids 1 and 3, which compareList
                // later renumbers to 1 and 2.
                if (instances.size() == 0) {
                    LogUtil.e(TAG, "The instance of alarm id: " + alarm.id + " is 0");
                    continue;
                } else if (instances.size() > 1) {
                    LogUtil.e(TAG, "The instance of alarm id: " + alarm.id + " is " + instances.size());
                    for (int j = 0; j < instances.size(); j++) {
                        LogUtil.i(TAG, "[" + j + "] " + instances.get(j));
                    }
                }

                // When there are several instances, only the first one is used, after all of them
                // are logged.
                AlarmInstance instance = instances.get(0);

                // The instance month is stored plus one, so a stored 0 becomes 1.
                c = new Clock(alarm.enabled, i + 1, instance.mYear, instance.mMonth + 1, instance.mDay, alarm.hour, alarm.minutes,
                        alarm.daysOfWeek, true, alarm.smart_alarm_enable, alarm.label);

            }
            LogUtil.d(TAG, "handleUpdateClockAlarm Clock==>"+ c);
            clockList.add(c);
        }

        // Replaces the previous snapshot completely, so alarms deleted from the system drop out
        // here.
        mClockListBuffer.setClocks(clockList);
        LogUtil.v(TAG, "mClockListBuffer getListSize: " + mClockListBuffer.getListSize() + " " + "");
    }
}
