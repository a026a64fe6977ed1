/*
 * Callback interface that receives a DownloadTask after its status has changed.
 */
package com.cyrero.movebond.fota.downloadengine;

public interface DownloadObserver {

	abstract public void onDownloadTaskStatusChanged(DownloadTask task);
}
