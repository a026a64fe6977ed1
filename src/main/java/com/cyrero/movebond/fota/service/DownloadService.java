/*
 * Runs a background Android service that drives one firmware-package download through the shared
 * DownloadEngine singleton and reports each stage to the rest of the app as broadcasts.
 * onStartCommand first re-resolves the current task from the "download_id" preference, then
 * dispatches on the intent action to start, resume, reset or resume-check paths. The engine calls
 * back into one DownloadListener, which records the task in mCurrentTask, tracks whole-percent
 * progress and broadcasts started, progress, paused, complete, failed or reset events. The static
 * bPrepare flag is set while a start or resume is being handed to the engine and is cleared by the
 * listener callbacks other than cancel; while it is set, start, resume and check commands are
 * dropped. A reset wipes the update and log folders and all preferences on a worker thread, then
 * either cancels the task or stops the service.
 */
package com.cyrero.movebond.fota.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.text.TextUtils;

import com.cyrero.movebond.fota.downloadengine.DownloadEngine;
import com.cyrero.movebond.fota.downloadengine.DownloadListener;
import com.cyrero.movebond.fota.downloadengine.DownloadTask;
import com.cyrero.movebond.fota.misc.State;
import com.cyrero.movebond.fota.utils.FotaPref;
import com.cyrero.movebond.fota.utils.FotaUtil;
import com.cyrero.movebond.fota.utils.ReportUtil;
import com.cyrero.movebond.util.LogUtil;

public class DownloadService extends Service {
    private static final String TAG = DownloadService.class.getSimpleName();
    /**
     * Every action string below is this fully qualified class name with the action suffix appended
     * directly, with no separator, so receivers must match the whole concatenated value.
     */
    private static final String ACTION = DownloadService.class.getName();
    /**
     * Actions from here through the network-failure action are broadcasts the service sends out to
     * report download progress and outcomes.
     */
    public static final String ACTION_DOWNLOAD_STARTED = ACTION + "com.cyrero.movebond.fota.action.DOWNLOAD_STARTED";
    public static final String ACTION_STATUS_RESET = ACTION + "com.cyrero.movebond.fota.action.STATUS_RESET";
    public static final String ACTION_TASK_MISSING = ACTION + "com.cyrero.movebond.fota.action.TASK_MISSING";
    public static final String ACTION_PUBLISH_PROGRESS = ACTION + "com.cyrero.movebond.fota.action.PUBLISH_PROGRESS";
    public static final String ACTION_DOWNLOAD_PAUSED = ACTION + "com.cyrero.movebond.fota.action.DOWNLOAD_PAUSED";
    public static final String ACTION_DOWNLOAD_COMPLETE = ACTION + "com.cyrero.movebond.fota.action.DOWNLOAD_COMPLETE";
    public static final String ACTION_PACKAGE_VERIFIED = ACTION + "com.cyrero.movebond.fota.action.PACKAGE_PACKAGE_VERIFIED";
    public static final String ACTION_PACKAGE_VERIFY_FAILED = ACTION + "com.cyrero.movebond.fota.action.PACKAGE_VERIFY_FAILED";
    public static final String ACTION_STORAGE_NOT_ENOUGH = ACTION + "com.cyrero.movebond.fota.action.STORAGE_NOT_ENOUGH";
    public static final String ACTION_STORAGE_NOT_FOUND = ACTION + "com.cyrero.movebond.fota.action.STORAGE_NOT_FOUND";
    public static final String ACTION_DOWNLOAD_FAILED = ACTION + "com.cyrero.movebond.fota.action.DOWNLOAD_FAILED";

    public static final String ACTION_DOWNLOAD_FAILED_NETWORK_KO = ACTION + "com.cyrero.movebond.fota.action.DOWNLOAD_FAILED_NETWORK_KO";

    /**
     * Command actions that arrive in start intents, in contrast to the broadcast actions above,
     * which the service sends.
     */
    public static final String ACTION_START_DOWNLOAD = ACTION + "com.cyrero.movebond.fota.action.START_DOWNLOAD";
    public static final String ACTION_RESUME_DOWNLOAD = ACTION + "com.cyrero.movebond.fota.action.RESUME_DOWNLOAD";
    public static final String ACTION_VERIFY_PACKAGE = ACTION + "com.cyrero.movebond.fota.action.VERIFY_PACKAGE";
    public static final String ACTION_RESET_STATUS = ACTION + "com.cyrero.movebond.fota.action.RESET_STATUS";
    public static final String ACTION_CHECK_NEED_RESUME = ACTION + "com.cyrero.movebond.fota.action.CHECK_NEED_RESUME";

    /**
     * Extras carried by the progress and started broadcasts; the task id extra is put on the start
     * intent that is rebuilt when the system redelivers a null intent.
     */
    public static final String EXTRA_DOWNLOAD_PROGRESS = "download_progress";
    public static final String EXTRA_DOWNLOAD_SIZE = "download_size";
    public static final String EXTRA_DOWNLOAD_TOTAL_SIZE = "download_total_size";
    public static final String EXTRA_DOWNLOAD_TASK_ID = "download_task_id";
    public static final String EXTRA_CHECK_NEED_RESUME_FROM_BOOT = "from_boot";

    public static final String ACTION_NOTIFICATION_PAUSE_DOWNLOAD = ACTION + "com.cyrero.movebond.fota.action.NOTIFICATION_PAUSE_DOWNLOAD";
    public static final String ACTION_NOTIFICATION_RESUME_DOWNLOAD = ACTION + "com.cyrero.movebond.fota.action.NOTIFICATION_RESUME_DOWNLOAD";

    /**
     * Package-private and written both by engine callbacks and by onStartCommand; the reset task
     * sets it back to null through the main looper.
     */
    DownloadTask mCurrentTask;

    /**
     * Static, so it outlives a single service instance. It is set by handleRealDownload and
     * resumeDownload and cleared by listener callbacks or a reset. While it is true,
     * onStartCommand handles only ACTION_RESET_STATUS.
     */
    public static boolean bPrepare = false;

    /**
     * Always run on a new thread, started from ACTION_RESET_STATUS or from a download failure
     * whose paused reason is neither 1 nor 2.
     */
    private Runnable mResetTask = new Runnable() {

        @Override
        public void run() {
            LogUtil.i(TAG, "mResetTask");

            DownloadEngine engine = DownloadEngine.getInstance();
            // Initialises the engine with this service as context before the task lookup, as
            // onCreate and findCurrentDownloadTask also do.
            engine.init(DownloadService.this);

            // The id must be read before the preferences are cleared below, otherwise the lookup
            // would only ever see an empty id.
            String id = FotaPref.getInstance(DownloadService.this).getString("download_id", "");
            FotaUtil.clearUpdateFolder();
            FotaUtil.clearLogFolder();

            FotaPref.getInstance(getApplicationContext()).clear();
            FotaPref.getInstance(getApplicationContext()).setString("download_id", "");
            // The in-memory task is used only when no id was stored; a stored id takes precedence,
            // and the engine lookup result replaces the in-memory task.
            DownloadTask task = mCurrentTask;
            if (!TextUtils.isEmpty(id)) {
                task = engine.findDownloadTaskByTaskId(id);
            }
            if (task != null) {
                LogUtil.d(TAG, "DownloadService mResetTask ============>cancelDownloadTask");
                // Cancelling through the listener leads to onDownloadCanceled, which broadcasts
                // ACTION_STATUS_RESET, so this branch neither broadcasts nor stops the service
                // itself.
                engine.cancelDownloadTask(task, mDownloadListener);
            }else{
                sendLocalBroadCast(ACTION_STATUS_RESET);
                LogUtil.d(TAG, "DownloadService mResetTask ============> stopSelf");

                stopSelf();
            }
            // mCurrentTask is cleared on the main thread, the thread on which onStartCommand reads
            // it, instead of on this worker thread.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    mCurrentTask = null;
                }
            });
            FotaUtil.cancelNotification(getApplicationContext());
            bPrepare = false;
        }
    };

    private DownloadListener mDownloadListener = new DownloadListener() {
        // Last whole percent that was published. onDownloadUpdated only moves it upward, while the
        // start, resume and pause callbacks recompute it from the task's byte counts.
        private volatile int mProgress = 0;

        @Override
        public void onDownloadUpdated(DownloadTask task) {
            LogUtil.i(TAG, "progress onDownloadUpdated"
                    + "=============================================> ");
            bPrepare = false;
            LogUtil.i(TAG, "onDownloadUpdated mProgress:" + mProgress + ", FotaClientActivity.mState: ");
            // Once 100 has been published, later updates are ignored until a start, resume or
            // pause callback recomputes the value.
            if (mProgress == 100) {
                return;
            }
            mCurrentTask = task;
            LogUtil.v(TAG, "onDownloadUpdated current bytes:"
                    + task.getCurrentBytes());
            LogUtil.v(TAG, "TotalSize:" + task.getTotalBytes());
            // Truncating integer percent: for example, 1,536 of 4,096 bytes gives 153,600 / 4,096
            // = 37, because 37.5 is cut down.
            int progress = (int) (100 * task.getCurrentBytes() / task.getTotalBytes());
            // An unchanged percent sends nothing, so receivers get at most one progress broadcast
            // per percent step.
            if (progress == mProgress) {
                return;
            }
            // Keeps the reported percent from going backwards: if 40 was published and an update
            // computes 38, mProgress stays 40, and that value is broadcast with the current byte
            // counts.
            mProgress = progress >= mProgress ? progress : mProgress;
            Intent intent = new Intent(ACTION_PUBLISH_PROGRESS);
            intent.putExtra(EXTRA_DOWNLOAD_PROGRESS, mProgress);
            intent.putExtra(EXTRA_DOWNLOAD_SIZE, task.getCurrentBytes());
            intent.putExtra(EXTRA_DOWNLOAD_TOTAL_SIZE, task.getTotalBytes());
            sendLocalBroadCast(intent);

            if (mProgress == 100) {
            }
            // Each published update resets the paused reason to 0 while data is flowing.
            mCurrentTask.setPausedReason(0);
        }

        @Override
        public void onDownloadSuccessed(DownloadTask task) {
            LogUtil.i(TAG, "onDownloadSuccessed " + task.hashCode());
            bPrepare = false;
            mCurrentTask = task;
            sendLocalBroadCast(ACTION_DOWNLOAD_COMPLETE);
            // Sends a user-operation report through ReportUtil with two fixed codes.
            ReportUtil.sendUserOperation(getApplicationContext(), "1000", "999");

        }

        @Override
        public void onDownloadStart(DownloadTask task) {
            bPrepare = false;
            mCurrentTask = task;
            // Seeds mProgress from the bytes already downloaded, so the first update after a start
            // is compared against the real starting point and not against a stale value.
            mProgress = (int) (100 * task.getCurrentBytes() / task
                    .getTotalBytes());
            Intent intent = new Intent(ACTION_DOWNLOAD_STARTED);
            intent.putExtra(EXTRA_DOWNLOAD_SIZE, task.getCurrentBytes());
            intent.putExtra(EXTRA_DOWNLOAD_TOTAL_SIZE, task.getTotalBytes());
            sendLocalBroadCast(intent);
            mCurrentTask.setPausedReason(0);
        }

        @Override
        public void onDownloadRetry(DownloadTask task) {
            bPrepare = false;
            mCurrentTask = task;
        }

        @Override
        public void onDownloadResumed(DownloadTask task) {
            bPrepare = false;
            mProgress = (int) (100 * task.getCurrentBytes() / task
                    .getTotalBytes());
            mCurrentTask = task;
            LogUtil.v(TAG, "onDownloadResumed");
            // A resume sends the same ACTION_DOWNLOAD_STARTED broadcast with size extras as a
            // fresh start, so receivers cannot tell the two apart.
            Intent intent = new Intent(ACTION_DOWNLOAD_STARTED);
            intent.putExtra(EXTRA_DOWNLOAD_SIZE, task.getCurrentBytes());
            intent.putExtra(EXTRA_DOWNLOAD_TOTAL_SIZE, task.getTotalBytes());
            sendLocalBroadCast(intent);
            mCurrentTask.setPausedReason(0);
        }

        @Override
        public void onDownloadPaused(DownloadTask task) {
            bPrepare = false;
            mCurrentTask = task;
            mProgress = (int) (100 * task.getCurrentBytes() / task
                    .getTotalBytes());
            // Every paused reason takes the default branch: it broadcasts ACTION_DOWNLOAD_PAUSED
            // and requests a notification offering resume with the recomputed percent.
            switch (task.getPausedReason()) {
                default:
                    LogUtil.d(TAG, "onDownloadPaused");
                    sendLocalBroadCast(ACTION_DOWNLOAD_PAUSED);
                    showDownloadingNotification(ACTION_RESUME_DOWNLOAD, mProgress);
            }
        }

        @Override
        public void onDownloadFailed(DownloadTask task) {
            bPrepare = false;
            mCurrentTask = task;
            LogUtil.i(TAG, "onDownloadFailed " + task.getPausedReason());
            // Paused reasons 1 and 2 are reported as network failures and leave the task, files
            // and preferences in place. Any other reason broadcasts a general failure and runs the
            // full reset, which deletes the update folder and clears all preferences.
            if (task.getPausedReason() == 1 ||
                    task.getPausedReason() == 2) {
                sendLocalBroadCast(ACTION_DOWNLOAD_FAILED_NETWORK_KO);
            } else {
                sendLocalBroadCast(ACTION_DOWNLOAD_FAILED);
                new Thread(mResetTask).start();
            }

        }

        @Override
        public void onDownloadCanceled(DownloadTask task) {
            // Reached when the reset task cancels through the engine; it only records the task and
            // broadcasts ACTION_STATUS_RESET, and it does not touch bPrepare.
            mCurrentTask = task;

            sendLocalBroadCast(ACTION_STATUS_RESET);
        }

    };

    private void checkAutoInstall(DownloadTask task) {
    }

    private void showInstallUpdateDialog(DownloadTask task) {
    }

    private void sendLocalBroadCast(String action) {
        Intent intent = new Intent(action);
        sendLocalBroadCast(intent);
    }

    /**
     * Despite the name, this sends an ordinary system-wide broadcast through the application
     * context, not one confined to the app process, so any receiver registered for the action can
     * receive it.
     */
    private void sendLocalBroadCast(Intent intent) {
        getApplicationContext().sendBroadcast(intent);
    }

    private void showDownloadingNotification(String action, int progress) {
    }

    private void showDownloadCompleteNotification(int result) {
    }

    @Override
    public void onCreate() {
        super.onCreate();
        DownloadEngine engine = DownloadEngine.getInstance();
        // The engine is a singleton; init is repeated elsewhere before lookups, because those
        // paths can run in a fresh service instance.
        engine.init(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // If the task is still marked DOWNLOADING but the engine reports all of its threads
        // paused, the service is started again with ACTION_START_DOWNLOAD.
        if (mCurrentTask != null) {
            // State.valueOf throws IllegalArgumentException if the stored state string is not the
            // exact name of a State constant.
            State state = State.valueOf(mCurrentTask.getState());
            if (state == State.DOWNLOADING) {
                boolean empty = DownloadEngine.getInstance().checkAllThreadsPaused(mCurrentTask);
                if (empty) {
                    LogUtil.d(TAG, "restart download when service killed while low memory");
                    Intent sevice = new Intent(this, DownloadService.class);
                    sevice.setAction(ACTION_START_DOWNLOAD);
                    startService(sevice);
                }
            }
        }
    }

    /**
     * Reloads mCurrentTask from the engine by the id saved in preferences. An empty id means no
     * task; otherwise mCurrentTask takes whatever the engine lookup returns.
     */
    private void findCurrentDownloadTask() {
        String id = FotaPref.getInstance(DownloadService.this).getString("download_id", "");
        if (TextUtils.isEmpty(id)) {
            mCurrentTask = null;
        } else {
            DownloadEngine engine = DownloadEngine.getInstance();
            engine.init(this);
            mCurrentTask = engine.findDownloadTaskByTaskId(id);
        }

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        LogUtil.d(TAG, "onStartCommand=======> start");
        String id = FotaPref.getInstance(DownloadService.this).getString("download_id", "");

        // Re-resolves the task only when none is held or the stored id has changed. For example,
        // after a reset has stored an empty id, the held task's id no longer matches, so the task
        // is dropped.
        if (mCurrentTask == null || !TextUtils.equals(mCurrentTask.getId(), id)) {
            findCurrentDownloadTask();
        }

        String action = null;
        // A null intent comes from the system restarting a sticky service. A start intent is
        // rebuilt only for a task still marked DOWNLOADING whose engine threads have all paused;
        // every other case returns START_NOT_STICKY.
        if (intent == null) {
            if (mCurrentTask != null) {
                State state = State.valueOf(mCurrentTask.getState());
                if (state == State.DOWNLOADING) {
                    boolean empty = DownloadEngine.getInstance().checkAllThreadsPaused(mCurrentTask);

                    if (empty) {
                        LogUtil.d(TAG, "onStartCommand reschedule start download ");
                        intent = new Intent(this, DownloadService.class);
                        intent.setAction(ACTION_START_DOWNLOAD);
                        intent.putExtra(EXTRA_DOWNLOAD_TASK_ID, id);
                    } else {
                        return START_NOT_STICKY;
                    }
                } else {
                    return START_NOT_STICKY;
                }

            } else {
                return START_NOT_STICKY;
            }
        }
        action = intent.getAction();
        LogUtil.d(TAG, "onStartCommand action :" + action);
        if (action == null) {
            return START_NOT_STICKY;
        }

        // Reset is tested before bPrepare, so a start or resume still in flight never blocks it.
        if (action.equals(ACTION_RESET_STATUS)) {
            LogUtil.d(TAG, "ACTION_RESET_STATUS======>");
            new Thread(mResetTask).start();
            return START_NOT_STICKY;
        } else if (bPrepare) {
            return START_NOT_STICKY;
        } else if (action.equals(ACTION_START_DOWNLOAD)) {

            // With no task to download, this broadcasts ACTION_TASK_MISSING, starts
            // FotaCheckService with check type "2" and sets auto download on through FotaUtil.
            if (mCurrentTask == null) {
                LogUtil.w(TAG, "Download task is not exist , go check ");
                sendLocalBroadCast(ACTION_TASK_MISSING);
                Intent check = new Intent(this, FotaCheckService.class);
                check.setAction(FotaCheckService.ACTION_CHECK);
                check.putExtra("check_type", "2");
                startService(check);
                FotaUtil.setAutoDownload(this, true);
                return START_NOT_STICKY;
            }

            // The save location is chosen once and stored in preferences; later starts reuse the
            // stored path without checking storage again.
            String path = FotaPref.getInstance(getApplicationContext()).getString("path_saving_update_package", "");
            if (TextUtils.isEmpty(path)) {
                path = FotaUtil.chooseSaveLocation(getApplicationContext(), mCurrentTask);
                // chooseSaveLocation returns either a path or one of three marker strings. The two
                // missing-storage markers map to ACTION_STORAGE_NOT_FOUND and the space marker
                // maps to ACTION_STORAGE_NOT_ENOUGH, and each ends the command without starting a
                // download.
                if (path.equals("no_available_storage")) {
                    sendLocalBroadCast(ACTION_STORAGE_NOT_FOUND);
                    return START_NOT_STICKY;
                } else if ("storage_not_available".equals(path)) {
                    sendLocalBroadCast(ACTION_STORAGE_NOT_FOUND);
                    return START_NOT_STICKY;
                } else if ("storage_space_not_enough".equals(path)) {
                    sendLocalBroadCast(ACTION_STORAGE_NOT_ENOUGH);
                    return START_NOT_STICKY;
                }

                long mFileSize = mCurrentTask.getUpdateInfo().mFiles.get(0).mFileSize;
                // The folder is created and the path saved only after a real path comes back, so a
                // failed choice is tried again on the next start.
                FotaUtil.makeUpdateFolder(path);
                FotaPref.getInstance(getApplicationContext()).setString("path_saving_update_package", path);
            }
            // Clears any earlier paused reason before the task is handed to the engine.
            mCurrentTask.setPausedReason(0);
            handleRealDownload(mCurrentTask);
        } else if (action.equals(ACTION_RESUME_DOWNLOAD)) {
            if (mCurrentTask == null) {
                return START_NOT_STICKY;
            }
            mCurrentTask.setPausedReason(0);
            // resumeDownload can return without resuming if the network rules are not met; the
            // paused reason has already been cleared either way.
            resumeDownload();
        } else if (action.equals(ACTION_CHECK_NEED_RESUME)) {
            boolean bBoot = intent.getBooleanExtra(EXTRA_CHECK_NEED_RESUME_FROM_BOOT, false);
            // Normalises the stored state first, so checkNeedResume sees PAUSED for a DOWNLOADING
            // task whose threads have all stopped and whose mAlive is false.
            checkTaskState();
            checkNeedResume();
        }
        LogUtil.d(TAG, "onStartCommand=======> end");
        // Handled commands return the Service default, START_STICKY unless running in
        // compatibility mode, so after the process is killed the system may restart the service
        // with the null intent handled above.
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * bPrepare is set on the calling thread before the engine call runs on a new thread, so
     * commands arriving in between are dropped until the engine fires a listener callback.
     */
    private void handleRealDownload(DownloadTask task) {
        LogUtil.d(TAG, "mDownloadListener= " + (mDownloadListener == null));
        bPrepare = true;
        new Thread(new Runnable() {

            @Override
            public void run() {
                DownloadEngine engine = DownloadEngine.getInstance();
                engine.addDownloadTask(task, mDownloadListener);
            }
        }).start();
    }

    private void resumeDownload() {
        // If Wi-Fi-only is off, the device must be online, and off Wi-Fi a nonzero maximum Wi-Fi
        // download size must not be below the package size. For example, a limit of 50 against a
        // package size of 80 on mobile data blocks the resume, while a limit of 0 never blocks it.
        // If Wi-Fi-only is on, Wi-Fi must be connected.
        if (!FotaUtil.isDownloadWifiOnly(this)) {
            if (!FotaUtil.isOnline(this)
                    || (!FotaUtil.isWifiOnline(this)
                    && FotaUtil.getMaxWifiDownloadSize() != 0
                    && FotaUtil.getMaxWifiDownloadSize() < (int) FotaUtil
                    .getPackageSize())) {
                return;
            }
        } else {
            if (!FotaUtil.isWifiOnline(getApplicationContext())) {
                return;
            }
        }
        // Set only after the network gate passes, so a refused resume leaves bPrepare as it was.
        bPrepare = true;
        if (mCurrentTask != null) {
            LogUtil.d(TAG, "resume download");
            DownloadEngine.getInstance().resumeDownloadTask(mCurrentTask, mDownloadListener);
            return;
        }
        // When no task is held, this looks the task up by the stored id and passes the engine's
        // result straight to resumeDownloadTask.
        String id = FotaPref.getInstance(DownloadService.this).getString("download_id", "");
        mCurrentTask = DownloadEngine.getInstance().findDownloadTaskByTaskId(id);
        DownloadEngine.getInstance().resumeDownloadTask(mCurrentTask, mDownloadListener);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returns null, so clients can only start this service, never bind to it.
        return null;
    }

    /**
     * Rewrites the task's state from the value read on entry. The switch uses that entry value, so
     * a DOWNLOADING task that was just set to PAUSED because all its threads stopped is set back
     * to DOWNLOADING when mAlive is true.
     */
    private void checkTaskState() {
        if (mCurrentTask != null) {
            boolean empty = DownloadEngine.getInstance().checkAllThreadsPaused(mCurrentTask);
            State state = State.valueOf(mCurrentTask.getState());
            if (empty && state == State.DOWNLOADING) {
                mCurrentTask.setState(State.PAUSED.name());
            }

            long mTotalSize = mCurrentTask.getTotalBytes();
            long mDownloadSize = mCurrentTask.getCurrentBytes();
            LogUtil.v(TAG, "onResume action, mTotalSize:" + mTotalSize
                    + " , mDownloadSize :" + mDownloadSize);
            // CHECKED with downloaded bytes becomes PAUSED, DOWNLOADED becomes VERIFIED,
            // DOWNLOADING stays only while mAlive is true, and any other unlisted state becomes
            // CHECKED with no bytes or IDLE otherwise.
            switch (state) {
                case IDLE:
                    break;
                case CHECKED:
                    if (mDownloadSize > 0) {
                        mCurrentTask.setState(State.PAUSED.name());
                    } else {
                        mCurrentTask.setState(State.CHECKED.name());
                    }
                    break;
                case PAUSED:
                    mCurrentTask.setState(State.PAUSED.name());

                    break;
                case DOWNLOADING:
                    if (mCurrentTask.mAlive) {
                        mCurrentTask.setState(State.DOWNLOADING.name());
                    } else {
                        mCurrentTask.setState(State.PAUSED.name());
                    }

                    break;
                case DOWNLOADED:
                case VERIFIED:
                    mCurrentTask.setState(State.VERIFIED.name());

                    break;
                default:
                    if (mDownloadSize == 0) {
                        mCurrentTask.setState(State.CHECKED.name());
                    } else {
                        mCurrentTask.setState(State.IDLE.name());
                    }
                    break;
            }
        }
    }

    /**
     * Resumes a task left DOWNLOADING or PAUSED, depending on the active network. The resume calls
     * fire only when the state is PAUSED; a DOWNLOADING task only leads to log output.
     */
    private void checkNeedResume() {
        if (mCurrentTask != null) {
            String fotaState = mCurrentTask.getState();
            if (!State.DOWNLOADING.name().equals(fotaState) && !State.PAUSED.name().equals(fotaState)) {
                LogUtil.d(TAG, "Fota state is : " + fotaState
                        + " , return");
                return;
            }


            // A task whose paused reason is 3 is never resumed automatically here.
            if (mCurrentTask.getPausedReason() == 3) {
                LogUtil.d(TAG, "User paused the task ,do not resume.");

                return;
            }

            LogUtil.d(TAG, "Fota paused reason is : " + mCurrentTask.getPausedReason());
            ConnectivityManager connMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            // With no connectivity service or no active network, this returns without changing the
            // task.
            if (connMgr == null) {
                if (State.DOWNLOADING.name().equals(fotaState)) {
                    LogUtil.d(TAG, "no active network , pause download");
                }
                return;
            }
            NetworkInfo net = connMgr.getActiveNetworkInfo();
            if (net == null) {
                if (State.DOWNLOADING.name().equals(fotaState)) {
                }
                return;
            }
            final int netType = net.getType();
            NetworkInfo.State state = net.getState();
            if (state == NetworkInfo.State.CONNECTED) {
                LogUtil.d(TAG, "[NetworkReceiver]->state == CONNECTED");
                // With Wi-Fi-only off, a paused task resumes on mobile data only when not roaming,
                // and always resumes on Wi-Fi.
                if (!FotaUtil.isDownloadWifiOnly(this)) {
                    if (netType == ConnectivityManager.TYPE_MOBILE
                            && !FotaUtil.isRoaming(this)) {
                        if (State.PAUSED.name().equals(fotaState)) {
                            LogUtil.d(TAG, "current  in mobile network. if status is pause ,we should resume");
                            resumeDownload();
                        }
                    } else if (netType == ConnectivityManager.TYPE_WIFI) {
                        if (State.PAUSED.name().equals(fotaState)) {
                            LogUtil.d(TAG, "[WIFI only][mNetworkIntentReceiver] current in wifi. if status is pause ,we should resume");
                            resumeDownload();
                        }
                    }
                }

                // This block runs whatever the Wi-Fi-only setting is. On Wi-Fi, a paused task is
                // resumed here only when downloads are restricted to Wi-Fi.
                if (netType == ConnectivityManager.TYPE_MOBILE) {
                    if (State.DOWNLOADING.name().equals(fotaState)) {
                        LogUtil.d(TAG, "[WIFI only][mNetworkIntentReceiver] current  in mobile network. if status is downloading ,we should pause");
                    }
                } else if (netType == ConnectivityManager.TYPE_WIFI) {
                    // The two Wi-Fi resume branches need opposite Wi-Fi-only settings, so each
                    // call resumes at most once.
                    if (State.PAUSED.name().equals(fotaState) && FotaUtil.isDownloadWifiOnly(this)) {
                        LogUtil.d(TAG, "[WIFI only][mNetworkIntentReceiver] current in wifi. if status is pause ,we should resume");
                        resumeDownload();
                    }
                } else {
                    if (State.DOWNLOADING.name().equals(fotaState)) {
                    }
                    // Network types other than mobile and Wi-Fi are only logged; the task is left
                    // as it is.
                    LogUtil.w(TAG, "[ERROR] invalid network type:" + netType + "." + net.getTypeName());
                }
            }
        }
    }
}
