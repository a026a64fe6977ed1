/*
 * Process-wide singleton that coordinates downloads. Each added DownloadTask gets a TaskController
 * that carries out the transfer, while the engine keeps task-to-controller and task-to-listener
 * maps and persists task state through the ITaskManager obtained in init. The package-private
 * on... callbacks write the task to storage and then forward the event to that task's listener.
 * Terminal events (success, failure, cancel) drop the task from both maps. Observers registered
 * here are told of status changes only through notifyDownloadTaskStatusChanged. init must run
 * before any method that touches storage.
 */
package com.cyrero.movebond.fota.downloadengine;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.cyrero.movebond.util.LogUtil;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class DownloadEngine {

    private static final String TAG = DownloadEngine.class.getSimpleName();

    private static DownloadEngine sInstance = null;

    /**
     * Lazily creates the single instance; synchronized so two threads cannot both see null and
     * build separate engines.
     */
    public static synchronized DownloadEngine getInstance() {
        return sInstance == null ? (sInstance = new DownloadEngine()) : sInstance;
    }

    /**
     * Assigned only in init, so storage calls made before init have no provider to use.
     */
    private ITaskManager mProvider;

    /**
     * Tasks currently managed by the engine, keyed by the DownloadTask object through its own
     * equals/hashCode; entries leave this map only through removeTask.
     */
    private HashMap<DownloadTask, TaskController> mTaskWithController = new HashMap<DownloadTask, TaskController>();
    private HashMap<DownloadTask, DownloadListener> mTaskListeners = new HashMap<DownloadTask, DownloadListener>();
    private LinkedList<DownloadObserver> mTaskObservers = new LinkedList<>();
    /**
     * Listener most recently passed to addDownloadTask; success and failure events for a task with
     * no listener of its own fall back to it.
     */
    private DownloadListener mLastDownloadListener = null;


    private DownloadEngine() {
    }

    public void init(Context ctx) {
        mProvider = SqlLiteTaskManager.getInstance(this, ctx);
    }

    public String addDownloadTask(DownloadTask task) {
        return addDownloadTask(task, null);
    }
    /**
     * Upserts the task in storage by id: an id with no stored record is inserted, otherwise the
     * stored record is updated. A null id throws.
     */
    public void saveDownloadTask(DownloadTask downloadTask) {
        if(downloadTask.getId() == null) {
            throw new RuntimeException("a task must have an id");
        }
        DownloadTask historyTask = mProvider.findDownloadTaskById(downloadTask.getId());
        if(historyTask == null) {
            LogUtil.d(TAG, "historyTask is null");
            mProvider.saveDownloadTask(downloadTask);
        } else {
            mProvider.updateDownloadTask(downloadTask);
        }
    }

    public String addDownloadTask(DownloadTask task, DownloadListener listener) {

        LogUtil.d(TAG, "addDownloadTask listener==null:" + (listener == null));
        // Each managed task sharing the new task's id is cancelled first if its mAlive flag is
        // false; the new task is added either way.
        for (DownloadTask downtask: mTaskWithController.keySet()) {
            if(downtask.getId().equals(task.getId())){
                if(!downtask.mAlive){
                    cancelDownloadTask(downtask, null);
                }
                LogUtil.d(TAG,"cancel same task loop ");
            }
        }
        // A null listener leaves both the per-task map and the fallback listener unchanged.
        if (listener != null) {
            mTaskListeners.put(task, listener);
            mLastDownloadListener = listener;
        }

        final TaskController controllerA = new TaskController(this, task);
        AsyncTask<TaskController, Integer, TaskController> asyncTask =
                new AsyncTask<TaskController, Integer, TaskController>() {
                    @Override
                    protected TaskController doInBackground(TaskController... params) {
                        params[0].calculateFastUrls();
                        return params[0];
                    }

                    @Override
                    protected void onPostExecute(TaskController controller) {
                        controller.downloadTask();
                    }
                };
        asyncTask.execute(controllerA);
        controllerA.calculateFastUrls();
        controllerA.downloadTask();

        // The controller is registered after the download has been started and is keyed by the
        // task object, so later lookups need an equal task.
        mTaskWithController.put(task, controllerA);

        LogUtil.d(TAG, "addDownloadTask Get download ID :" + task.getId() + " " + mTaskListeners.size());
        return task.getId();
    }

    public DownloadListener getDownloadListenerForTask(DownloadTask task) {
        return task == null ? null : mTaskListeners.get(task);
    }

    /**
     * Only replaces the listener of a task the engine is managing; for an unknown task the call
     * does nothing.
     */
    public void updateDownloadTaskListener(DownloadTask task, DownloadListener listener) {
        LogUtil.v(TAG, "try to updateDownloadTaskListener");
        if (task != null && mTaskWithController.containsKey(task)) {
            LogUtil.v(TAG, "updateDownloadTaskListener");
            mTaskListeners.put(task, listener);
        }
    }

    public void removeDownloadTaskListener(DownloadTask task) {
        LogUtil.v(TAG, "try to removeDownloadTaskListener");
        if (task != null && mTaskListeners.containsKey(task)) {
            LogUtil.v(TAG, "removeDownloadTaskListener");
            mTaskListeners.remove(task);
        }
    }

    /**
     * A managed task is resumed on its existing controller, and listener is then ignored;
     * otherwise the task is started afresh through addDownloadTask with that listener.
     */
    public void resumeDownloadTask(DownloadTask task, DownloadListener listener) {
        LogUtil.v(TAG, "resumeDownloadTask: " + task.getId());
        TaskController controller = mTaskWithController.get(task);
        if (controller != null) {
            controller.resumeDownload();
        } else {
            addDownloadTask(task, listener);
        }
    }

    /**
     * The given listener is registered only when none is set, so that it receives the cancel
     * event. Without a controller, the cancel completes at once: the stored record is deleted and
     * the listener is notified.
     */
    public void cancelDownloadTask(DownloadTask task, DownloadListener listener) {
        LogUtil.v(TAG, "cancelDownloadTask: " + task.getId());
        if (listener != null && mTaskListeners.get(task) == null) {
            mTaskListeners.put(task, listener);
        }
        TaskController controller = mTaskWithController.get(task);
        if (controller != null) {
            controller.cancelDownload();
        } else {
            onDownloadCanceled(task);
        }
    }

    /**
     * Searches the managed tasks by id first, then falls back to storage; returns null for an
     * empty id or before init.
     */
    public DownloadTask findDownloadTaskByTaskId(String id) {
        if(TextUtils.isEmpty(id) || mProvider == null)
            return  null;

        for(DownloadTask dTask : mTaskWithController.keySet()){
            if (!TextUtils.isEmpty(dTask.getId()) && dTask.getId().equals(id)) {
                LogUtil.v(TAG, "findDownloadTaskByTaskId from mTaskWithController and got one");
                TaskController dc = mTaskWithController.get(dTask);
                if(dc != null) {
                    LogUtil.v(TAG, "findDownloadTaskByTaskId ongoing status : \n" + dc.status());
                }
                return dTask;
            }
        }

        LogUtil.v(TAG, "findDownloadTaskById from Db");
        return mProvider.findDownloadTaskById(id);
    }

    /**
     * Checks only the in-memory tasks: returns true when a task with this id is managed and has a
     * controller, without consulting storage.
     */
    public boolean checkDownloadTaskByTaskIdInCache(String id) {
        if(TextUtils.isEmpty(id))
            return  false;
        for(DownloadTask dTask : mTaskWithController.keySet()){
            if (!TextUtils.isEmpty(dTask.getId()) && dTask.getId().equals(id)) {
                LogUtil.v(TAG, "checkDownloadTaskByTaskIdInCache from mTaskWithController and got one");
                TaskController dc = mTaskWithController.get(dTask);
                if(dc != null) {
                    LogUtil.v(TAG, "checkDownloadTaskByTaskIdInCache ongoing status : \n" + dc.status());
                    return true;
                }
            }
        }
        return false;
    }

    public List<DownloadTask> getAllDownloadTask() {
        return mProvider.getAllDownloadTask();
    }

    public void registerDownloadObserver(DownloadObserver observer) {
        if (null != observer) {
            mTaskObservers.add(observer);
        }
    }

    public void unregisterDownloadObserver(DownloadObserver observer) {
        if (null != observer) {
            mTaskObservers.remove(observer);
        }
    }

    /**
     * Notifies every non-null registered observer in registration order; observers are separate
     * from per-task listeners and are not called by the on... callbacks.
     */
    public void notifyDownloadTaskStatusChanged(DownloadTask task) {
        if (null == mTaskObservers || mTaskObservers.size() < 1) {
            //没有注册观察者
            return;
        }
        for (DownloadObserver observer : mTaskObservers) {
            if (null != observer) {
                observer.onDownloadTaskStatusChanged(task);
            }
        }
    }

    /**
     * Each progress callback saves the task before calling its listener, so storage is updated
     * before the listener runs.
     */
    void onDownloading(DownloadTask task) {
        LogUtil.d(TAG,"progress-------->onDownloading");
        DownloadListener listener = mTaskListeners.get(task);
        mProvider.updateDownloadTask(task);
        if (listener != null) {
            listener.onDownloadUpdated(task);
        }
    }

    void onDownloadStarted(DownloadTask task) {
        LogUtil.d(TAG,"onDownloadStarted ");
        DownloadListener listener = mTaskListeners.get(task);
        mProvider.updateDownloadTask(task);
        if (listener != null) {
            listener.onDownloadStart(task);
        }
    }

    void onDownloadPaused(DownloadTask task) {
        LogUtil.d(TAG,"onDownloadPaused");
        DownloadListener listener = mTaskListeners.get(task);
        mProvider.updateDownloadTask(task);
        if (listener != null) {
            listener.onDownloadPaused(task);
        }
    }

    void onDownloadResumed(DownloadTask task) {
        LogUtil.d(TAG,"onDownloadResumed");
        DownloadListener listener = mTaskListeners.get(task);
        mProvider.updateDownloadTask(task);
        if (listener != null) {
            listener.onDownloadResumed(task);
        }
    }

    /**
     * Unlike the other events, a cancel deletes the stored record instead of updating it, then
     * drops the task from both maps.
     */
    void onDownloadCanceled(DownloadTask task) {
        LogUtil.d(TAG,"onDownloadCanceled");
        DownloadListener listener = mTaskListeners.get(task);
        mProvider.deleteDownloadTask(task);
        if (listener != null) {
            listener.onDownloadCanceled(task);
        }
        removeTask(task);
    }

    /**
     * When the task has no listener of its own, the success goes to mLastDownloadListener instead,
     * which may have been registered for a different task.
     */
    void onDownloadSuccessed(DownloadTask task) {
        LogUtil.d(TAG,"onDownloadSuccessed");
        DownloadListener listener = mTaskListeners.get(task);
        mProvider.updateDownloadTask(task);
        if (listener != null) {
            listener.onDownloadSuccessed(task);
        } else {
            LogUtil.v(TAG, "DownloadListener is null " + mTaskListeners.size());
            if (mLastDownloadListener != null) {
                mLastDownloadListener.onDownloadSuccessed(task);
            }
        }
        removeTask(task);
    }

    /**
     * Uses the same fallback to mLastDownloadListener as success; the failed state is saved before
     * the task is dropped from memory.
     */
    void onDownloadFailed(DownloadTask task) {
        LogUtil.d(TAG,"onDownloadFailed");
        DownloadListener listener = mTaskListeners.get(task);
        mProvider.updateDownloadTask(task);
        if (listener != null) {
            listener.onDownloadFailed(task);
        }else{
            LogUtil.v(TAG, "DownloadListener is null " + mTaskListeners.size());
            if(mLastDownloadListener != null) {
                mLastDownloadListener.onDownloadFailed(task);
            }
        }
        removeTask(task);
    }

    /**
     * Retry neither saves the task nor uses the fallback listener.
     */
    void onDownloadRetry(DownloadTask task) {
        DownloadListener listener = mTaskListeners.get(task);
        if (listener != null) {
            listener.onDownloadRetry(task);
        }
    }

    /**
     * After removal the task is no longer found in memory, so findDownloadTaskByTaskId reads it
     * from storage instead, unless a cancel has already deleted it.
     */
    private void removeTask(DownloadTask task) {
        LogUtil.d(TAG,"removeTask");
        mTaskWithController.remove(task);
        mTaskListeners.remove(task);
    }

    /**
     * A task without a controller, such as one already finished or never added, counts as fully
     * paused.
     */
    public boolean checkAllThreadsPaused(DownloadTask task) {
        TaskController controller = mTaskWithController.get(task);
        if (controller != null) {
            return controller.checkAllThreadsPaused();
        }
        return true;
    }
}
