/*
 * Contract for storing, updating, deleting and looking up DownloadTask records by id or by
 * criteria, listing them all, and announcing a task's status change.
 */
package com.cyrero.movebond.fota.downloadengine;

import java.util.List;

public interface ITaskManager {
	public void saveDownloadTask(DownloadTask task);

	public void updateDownloadTask(DownloadTask task);

	public void deleteDownloadTask(DownloadTask task);

	public DownloadTask findDownloadTaskById(String id);

	public DownloadTask findDownloadTask(String[] critetrialKeys, String critetrialValue,
                                         String[] excludeStatus, String oldID, String filePath, String url);

	public List<DownloadTask> getAllDownloadTask();

	public void notifyDownloadStatusChanged(DownloadTask task);
}
