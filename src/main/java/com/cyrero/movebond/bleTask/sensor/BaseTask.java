/*
 * Lets sensor tasks broadcast sync completion with start and end values, then hands off to the
 * subclass's sendSyncHistoryData.
 */
package com.cyrero.movebond.bleTask.sensor;

import android.content.Intent;

import com.cyrero.movebond.ble.Task;
import com.cyrero.movebond.util.Constants;

public abstract class BaseTask extends Task {
    protected void sendBroadcastSyncDataComplete() {
        sendBroadcastSyncDataComplete(0, 0);
    }

    protected void sendBroadcastSyncDataComplete(long start, long end) {
        if(mContext != null) {
            Intent intent = new Intent(Constants.ACTION_SYNC_DATA_COMPLETE);
            intent.putExtra("start", start);
            intent.putExtra("end", end);
            mContext.sendBroadcast(intent);
        }
        // Called whether or not mContext is null, so the subclass hook still runs when no
        // broadcast is sent.
        sendSyncHistoryData();
    }

    protected abstract void sendSyncHistoryData();
}
