/*
 * Callback contract for one download's lifecycle: DownloadEngine calls the matching method with
 * the affected DownloadTask on start, retry, progress, success, pause, resume, failure and cancel.
 */
package com.cyrero.movebond.fota.downloadengine;

public interface DownloadListener {
    public void onDownloadStart(DownloadTask task);

    public void onDownloadRetry(DownloadTask task);

    public void onDownloadUpdated(DownloadTask task);

    public void onDownloadSuccessed(DownloadTask task);

    public void onDownloadPaused(DownloadTask task);

    public void onDownloadResumed(DownloadTask task);

    public void onDownloadFailed(DownloadTask task);

    public void onDownloadCanceled(DownloadTask task);
}
