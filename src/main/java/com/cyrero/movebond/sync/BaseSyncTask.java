/*
 * Base for sync tasks run as an AsyncTask: both lifecycle hooks log, and the string doInBackground
 * returns goes to the subclass's view update once the task finishes.
 */
package com.cyrero.movebond.sync;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

public abstract class BaseSyncTask extends AsyncTask<Object, Object, String> {
    private final static String TAG = "BaseSyncTask";
    protected final Context mContext;

    protected BaseSyncTask(Context context) {
        mContext = context;
    }

    @Override
    protected void onPreExecute() {
        Log.v(TAG, "onPreExecute()");
    }

    @Override
    protected void onPostExecute(String errMsg) {
        Log.v(TAG, "onPostExecute()");
        // onPostExecute runs on the main thread, so subclasses may update views here; errMsg may
        // be null.
        postExecuteViewUpdate(errMsg);
    }

    /**
     * 任务完成后，UI控件的显示
     */
    protected abstract void postExecuteViewUpdate(String errMsg);
}
