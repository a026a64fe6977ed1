/*
 * Downloads one byte range of an update file on a background thread and writes it into place in a
 * local file. The constructor takes the range start and length from a SmallDownloadTask. run()
 * then seeks the file through buildDownloadFile and opens a ranged HTTP or HTTPS request through
 * initConnection. It copies the body in reads of at most 1024 bytes and reports start, progress,
 * success, retry, pause, cancel or failure to the TaskController. Other threads steer a running
 * instance through the volatile cancel and kill flags and the static cancel-all flag, which the
 * read loop polls; the pause flag only decides how failures are reported.
 */
package com.cyrero.movebond.fota.downloadengine;

import android.os.Build;
import android.os.SystemClock;
import android.util.Log;

import com.cyrero.movebond.AndroidApplication;
import com.cyrero.movebond.fota.utils.FotaUtil;
import com.cyrero.movebond.util.LogUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLException;
import javax.net.ssl.SSLProtocolException;

public class DownloadMultiThread implements Runnable {

	private static final String TAG = "DownloadMultiThread";

	/**
	 * Any value other than 1 selects plain HTTP. initConnection forces 0 on matching devices, and
	 * because the field is static the change lasts for every later instance.
	 */
	public static int DOWNLOAD_HTTP_MODE = 1; // 1: https 0:http

	private static final int HTTP_REQUESTED_RANGE_NOT_SATISFIABLE = 416;

	/**
	 * Speed and progress go to the controller once more than this many bytes (10 KiB) have arrived
	 * since the last report, or when the piece is complete.
	 */
	private static final long REFRESH_INTEVAL_SIZE = 10 * 1024;

	/**
	 * Shared by every instance. cancelAllDownload sets it, and constructing any instance clears it
	 * again.
	 */
	private static AtomicBoolean mCancelAllNow = new AtomicBoolean(false);

	private volatile boolean mCancelNow;

	private volatile boolean mKillNow;

	private volatile boolean mPauseNow;

	private InputStream mInputStream;

	/**
	 * Absolute offset of this piece, used both for the file seek and for the Range header.
	 */
	private long mFrom;

	/**
	 * Length of this piece; the read loop stops once the byte count reaches it.
	 */
	private long mPerSize;

	private TaskController mController;

	private SmallDownloadTask mSmalltask;

	private HttpURLConnection mHttpURLConnection;

	private long updateTime = 0L;

	public boolean mIsRunning = false;

	public boolean mRunningButPaused = false;

	/**
	 * Gives each instance a distinct number for log lines.
	 */
	private static AtomicInteger mIndex = new AtomicInteger();

	private final int currentIndex;

	DownloadMultiThread(TaskController controller, SmallDownloadTask sTask) {

		// A pending cancel-all is cleared here, so it only takes effect in threads that check the
		// flag before the next instance is built.
		mCancelAllNow.set(false);
		mController = controller;
		mSmalltask = sTask;
		mFrom = mSmalltask.getFrom();

		mPerSize = mSmalltask.getTotalBytes();

		currentIndex = mIndex.incrementAndGet();

		LogUtil.i(TAG, "DownloadMultiThread init:" + currentIndex + " , mPerSize:" + mPerSize + " mFrom=" + mFrom
				+ " " + mSmalltask.getFileName());
	}

	/**
	 * Stamps the task with the elapsed-realtime clock; run() calls this at start, after
	 * connecting, on each read and at exit.
	 */
	public void setUpdateTime() {
		updateTime = SystemClock.elapsedRealtime();
		mSmalltask.setUpdateTime(updateTime);
	}

	private void pauseDownload() {
		if (!mPauseNow) {
			mPauseNow = true;
		}
	}

	void resumeDownload() {
		if (mPauseNow) {
			mPauseNow = false;
		}
	}

	/**
	 * Asks the thread to stop; once the flag is seen, run() skips the controller callbacks it
	 * would otherwise make. Returns true unless a cancel, own or global, is already pending.
	 */
	boolean killDownload() {
		mKillNow = true;
		return !mCancelNow && !mCancelAllNow.get();
	}

	void cancelDownload() {
		mCancelNow = true;
	}

	public static void cancelAllDownload() {
		mCancelAllNow.set(true);
	}

	public SmallDownloadTask getSmallDownloadTask() {
		return mSmalltask;
	}

	/**
	 * Uses the task's counters, not the loop's local count; a task with zero total bytes counts as
	 * finished immediately.
	 */
	public boolean checkFinished() {
		boolean result = false;
		if (mSmalltask.getCurrentBytes() >= mSmalltask.getTotalBytes()) {
			result = true;
		}
		if (!result) {
			float percent = 100.0F * mSmalltask.getCurrentBytes() / mSmalltask.getTotalBytes();
			LogUtil.v(TAG, "checkFinished " + result + " " + percent + "% ,DownloadMultiThread :" + currentIndex
					+ " ---mSmalltask.getCurrentBytes = " + mSmalltask.getCurrentBytes()
					+ " --- mSmalltask.getTotalBytes = " + mSmalltask.getTotalBytes() + " --- mPerSize = " + mPerSize);
		}
		return result;

	}

	@Override
	public void run() {

		setUpdateTime();

		Thread current = Thread.currentThread();
		LogUtil.i(
				TAG,
				"run() currentIndex=" + currentIndex + "  Thread id=" + current.getId() + " task.getId()="
						+ mSmalltask.getId() + " getCurrentBytes = " + mSmalltask.getCurrentBytes()
						+ " getTotalBytes = " + mSmalltask.getTotalBytes() + " mPerSize = " + mPerSize);

		int pausedReason;
		android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
		
		// A cancel before start writes status 8 and makes no controller callback. An already
		// complete piece reports success without opening a connection.
		if (mSmalltask.getStatus() == 8 || mCancelNow || mCancelAllNow.get()) {

			LogUtil.i(TAG, "The small download task should cancel now ");

			mSmalltask.setStatus(8);

		} else if (checkFinished()) {
			LogUtil.i(TAG, "The small download task already done " + currentIndex);

			mSmalltask.setStatus(16);
			mController.onDownloadSuccessed(mSmalltask);

		} else {
			// Reason 3 marks this thread paused before it connects. The pause does not stop the
			// transfer; it only turns later retries into onDownloadPaused.
			pausedReason = mController.getPausedReason();
			if (pausedReason == 3) {
				LogUtil.d(TAG, "run puaseDownload because user paused");
				this.pauseDownload();
			}

			RandomAccessFile downloadFile = null;
			mHttpURLConnection = null;
			mInputStream = null;
			try {
				// The file is opened and positioned before the request, so an open failure lands
				// in the IOException handler.
				downloadFile = buildDownloadFile();
				mHttpURLConnection = initConnection();
				final String fileUrl = mHttpURLConnection.getURL().toString();
				mHttpURLConnection.connect();
				int responseCode = mHttpURLConnection.getResponseCode();
				setUpdateTime();
				LogUtil.i(TAG, "currentIndex :" + currentIndex + " -----run() responseCode: " + responseCode + ", url:"
						+ fileUrl + " ==> " + mSmalltask.getFileName() + " " + mSmalltask.getFrom() + " "
						+ mSmalltask.getId() + " " + mSmalltask.hashCode());

				// A kill that arrives during connect is honoured here, before any status change or
				// callback.
				if (mKillNow) {
					LogUtil.i(TAG, "mKillNow currentIndex:" + currentIndex);
				} else {
					switch (responseCode) {
					// 206 means the Range header was honoured; 200 means the whole resource was
					// sent, which is handled by the skip below.
					case HttpURLConnection.HTTP_PARTIAL:
					case HttpURLConnection.HTTP_OK: {
						mIsRunning = true;
						mSmalltask.setStatus(2);
						mController.onDownloadStarted();

						mInputStream = mHttpURLConnection.getInputStream();

						if (responseCode == HttpURLConnection.HTTP_OK) {
							// the body starts at byte 0, move to this piece's current position
							long toSkip = mFrom + mSmalltask.getCurrentBytes();
							// skip may return 0 without reaching the end, so a single read
							// decides: end of data means the range start was never reached,
							// otherwise that byte counts as skipped. Example: mFrom 1000 with 200
							// bytes already held drops 1200 bytes.
							while (toSkip > 0) {
								long skipped = mInputStream.skip(toSkip);
								if (skipped <= 0) {
									if (mInputStream.read() == -1) {
										throw new IOException("stream ended before range start");
									}
									skipped = 1;
								}
								toSkip -= skipped;
							}
						}

						// read 1K,then write the bytes to local
						final int size = (int) Math.min(1024, mSmalltask.getTotalBytes());

						byte[] b = new byte[size];

						int count = 0;
						// Counting resumes from the task's saved byte count, matching the seek
						// offset and the Range start.
						long dSize = mSmalltask.getCurrentBytes();
						long prevTime = System.currentTimeMillis();

						long achieveSize = dSize;

						while (!mCancelNow && !mKillNow && dSize < mPerSize && mInputStream != null
								&& (count = mInputStream.read(b)) != -1) {
							setUpdateTime();
							// A cancel-all seen after a read becomes this thread's own cancel, so
							// the code after the loop reports onDownloadCanceled.
							if (mCancelAllNow.get()) {
								mCancelNow = true;
								break;
							}
							if (mCancelNow || mKillNow) {
								break;
							}

							mRunningButPaused = false;

							// write to file
							downloadFile.write(b, 0, count);
							dSize += count;
							// Stored on the task after every write; the seek and Range offset of
							// the next run on this task start from it.
							mSmalltask.setCurrentBytes(dSize);

							float percent = 100.0F * mSmalltask.getCurrentBytes() / mSmalltask.getTotalBytes();
							LogUtil.v(TAG, "in while mStask: getId=" + mSmalltask.getId()
									+ " , setCurrentBytes dSize = " + dSize + " " + percent + "%");

							final long tempSize = dSize - achieveSize;
							LogUtil.v(TAG, "tempSize" + tempSize);

							if (tempSize > REFRESH_INTEVAL_SIZE || dSize >= mPerSize) {
								final long tempTime = System.currentTimeMillis() - prevTime;
								// avoid dividing by zero when the chunk arrived within the same millisecond
								final long speed = tempSize * 1000 / Math.max(tempTime, 1L);
								achieveSize = dSize;
								prevTime = System.currentTimeMillis();

								mSmalltask.setDownloadSpeed(speed);
								mController.onDownloading();

								LogUtil.i(TAG, "mStask: " + mSmalltask.getId() + " , speed :" + speed);
								LogUtil.i(TAG, "mStask: " + mSmalltask.getId() + " , currentbytes :"
										+ mSmalltask.getCurrentBytes() + " , url :" + mSmalltask.getUrl());
							}
						}
						// A killed thread leaves the status unchanged and makes no callbacks.
						if (mKillNow) {
							// do nothing
						} else {
							LogUtil.v(TAG, "out while mStask: " + mSmalltask.getId() + " , setCurrentBytes dSize = "
									+ dSize);
							mSmalltask.setCurrentBytes(dSize);
							mController.onDownloading();

							// The loop ends by cancel, by reaching mPerSize, or by the stream
							// ending early. An early end is reported as a retry with status 4 and
							// paused reason 2.
							boolean isFinished = checkFinished();
							LogUtil.i(TAG, "currentIndex (" + mKillNow + " " + mCancelNow + "):" + currentIndex
									+ "   getId=" + mSmalltask.getId() + " , dSize :" + dSize + " "
									+ mSmalltask.getFileName() + " " + isFinished);

							if (mCancelNow) {
								mController.onDownloadCanceled();
								mSmalltask.setStatus(8);
								mIsRunning = false;
								LogUtil.i(TAG, "currentIndex :" + currentIndex + " mCancelNow " + responseCode);
								// These breaks leave the switch, not a loop.
								break;
							} else {
								if (isFinished) {
									mSmalltask.setStatus(16);
									mController.onDownloadSuccessed(mSmalltask);
									mIsRunning = false;
									break;
								} else {
									mSmalltask.setStatus(4);
									mSmalltask.setPausedReason(2);
									mIsRunning = false;
									mController.onDownloadRetry(mSmalltask);
								}
							}
						}
						break;
					}
					// A 416 response is final: status 32 and onDownloadFailed, with no retry.
					case HTTP_REQUESTED_RANGE_NOT_SATISFIABLE: {
						mSmalltask.setStatus(32);
						mIsRunning = false;
						mController.onDownloadFailed(mSmalltask);
						break;
					}
					// Any other code is reported through onDownloadRetryGoodUrl unless the thread
					// is paused or stopped. Redirects land here because they are not followed.
					default: {
						if (mKillNow || mCancelNow || mCancelAllNow.get()) {
							LogUtil.w(TAG, "switch default currentIndex :" + currentIndex
									+ "  cancel or kill  now !!!");
						} else {
							mSmalltask.setStatus(4);
							mSmalltask.setPausedReason(2);
							mIsRunning = false;

							if (!mPauseNow) {
								mController.onDownloadRetryGoodUrl(mSmalltask);
							} else {
								mController.onDownloadPaused();
							}
						}
						LogUtil.i(TAG, "currentIndex :" + currentIndex + " switch default " + responseCode);
					}
					}
				}
			} catch (IOException e) {
				LogUtil.w(TAG, "currentIndex :" + currentIndex + " ---run() e :" + e.getClass().getName()
						+ " ,stacktrace:" + Log.getStackTraceString(e));
				mIsRunning = false;
				if (mKillNow || mCancelNow || mCancelAllNow.get()) {
					LogUtil.w(TAG, "currentIndex :" + currentIndex + "  cancel or kill  now !!!");
				} else {
					mSmalltask.setStatus(4);
					mSmalltask.setPausedReason(1);

					// A FileNotFoundException, whether from opening the local file or from reading
					// the response, is final: status 32 and onDownloadFailed.
					if (e instanceof FileNotFoundException) {
						mSmalltask.setStatus(32);
						mSmalltask.setPausedReason(0);
						mController.onDownloadFailed(mSmalltask);
					} else {
						LogUtil.w(TAG, "network status:" + FotaUtil.isNetworkOkForDownload(AndroidApplication.getInstance()) + ", " + mPauseNow);
						// Other I/O errors retry only while the network is usable. With no network
						// they fail with status 4 and paused reason 1.
						if (FotaUtil.isNetworkOkForDownload(AndroidApplication.getInstance())) {
							if (!mPauseNow) {
								mController.onDownloadRetry(mSmalltask);
							} else {
								mController.onDownloadPaused();
							}
						} else {
							mSmalltask.setStatus(4);
							mSmalltask.setPausedReason(1);
							mController.onDownloadFailed(mSmalltask);
						}
					}
				}
			} catch (NullPointerException e) {
				LogUtil.w(TAG, "currentIndex :" + currentIndex + " ---run() e :" + e.getClass().getName()
						+ " ,stacktrace:" + Log.getStackTraceString(e));
			} finally {
				// Runs on every path out of the try: the stream and connection are closed first,
				// then the file.
				close();
				if (downloadFile != null) {
					try {
						downloadFile.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}

			setUpdateTime();

			// After a kill without a cancel, only mIsRunning is cleared.
			if (mKillNow) {
				if (!mCancelNow) {
					mIsRunning = false;
					LogUtil.i(TAG, "currentIndex :" + currentIndex + " mKillNow ");
				}
			}

			// Any cancel, including one that arrived after the response was handled, leaves status
			// 8 as the final value.
			if (mCancelNow || mCancelAllNow.get()) {
				mSmalltask.setStatus(8);
			}
			LogUtil.i(TAG, "currentIndex :" + currentIndex + " ---bye getId=" + mSmalltask.getId());
		}
	}

	/**
	 * Each field is set to null after closing, so a repeated call does nothing. Close and
	 * disconnect failures are only logged.
	 */
	private synchronized void close() {
		if (mInputStream != null) {
			try {
				mInputStream.close();
			} catch (IOException e) {
				LogUtil.w(TAG, "close inputStream", e);
			} finally {
				mInputStream = null;
			}
		}
		if (mHttpURLConnection != null) {
			try {
				mHttpURLConnection.disconnect();
			} catch (Exception e) {
				LogUtil.w(TAG, "close HttpURLConnection", e);
			} finally {
				mHttpURLConnection = null;
			}
		}
	}

	/**
	 * Mode "rw" keeps the existing content, so each piece writes at its own offset into the same
	 * file. The file is positioned at mFrom plus the bytes already held.
	 */
	private RandomAccessFile buildDownloadFile() throws IOException {
		RandomAccessFile downloadFile = null;
		File targetFile = FotaUtil.updateFile(mSmalltask.getFileName());

		if (targetFile != null) {
			downloadFile = new RandomAccessFile(targetFile, "rw");
			long start = mFrom + mSmalltask.getCurrentBytes();
			downloadFile.seek(start);
		}

		return downloadFile;
	}

	/**
	 * Builds the request without connecting it. Range example: mFrom 1000, mPerSize 500 and 200
	 * bytes held give bytes=1200-1499, where the last byte is inclusive at mFrom + mPerSize - 1.
	 */
	private HttpURLConnection initConnection() throws IOException {
		HttpURLConnection huc = null;
		if (android.os.Build.DEVICE.toUpperCase().contains("ALTO")) {
			DOWNLOAD_HTTP_MODE = 0; // use http
		}
		if (DOWNLOAD_HTTP_MODE != 1) {
			URL url = new URL(mSmalltask.getUrl());
			huc = (HttpURLConnection) url.openConnection();
			// The connect timeout grows by 5 s per retry: retry 2 gives 15 s.
			huc.setConnectTimeout((mSmalltask.mRetryTimes + 1) * 5 * 1000);
			huc.setReadTimeout(60 * 1000);
			huc.setInstanceFollowRedirects(false);

			huc.setUseCaches(true);

			long from = mFrom + mSmalltask.getCurrentBytes();
			long to = mFrom + mPerSize - 1;
			huc.setRequestProperty("Range", "bytes=" + from + "-" + to);

			float percent = 100.0F * mSmalltask.getCurrentBytes() / mSmalltask.getTotalBytes();
			LogUtil.i(TAG, mSmalltask.getId() + " HTTP Range bytes=" + from + "-" + to + " percent=" + percent);
		} else {
			try {
				String tempUrl = mSmalltask.getUrl();
				String realUrl = tempUrl.replace("http://", "https://");
				URL u = new URL(realUrl);
				SSLContext sc = null;
				try {
					sc = SSLContext.getInstance("TLS");
					// default trust managers validate the server certificate chain
					sc.init(null, null, new SecureRandom());
				} catch (GeneralSecurityException gse) {
					LogUtil.w(TAG, gse.toString(), gse);
				}

				HttpsURLConnection httpsConn = (HttpsURLConnection) u.openConnection();
				huc = httpsConn;
				httpsConn.setSSLSocketFactory(sc.getSocketFactory());
				// Both timeouts are (2 × retries + 1) × 10 s, capped at 60 s: 10 s, 30 s, 50 s,
				// then 60 s from retry 3 on.
				httpsConn.setConnectTimeout(Math.min((mSmalltask.mRetryTimes * 2 + 1) * 10 * 1000, 60 * 1000));
				httpsConn.setReadTimeout(Math.min((mSmalltask.mRetryTimes * 2 + 1) * 10 * 1000, 60 * 1000));
				httpsConn.setInstanceFollowRedirects(false);

				httpsConn.setUseCaches(true);

				long from = mFrom + mSmalltask.getCurrentBytes();
				long to = mFrom + mPerSize - 1;

				httpsConn.setRequestProperty("Range", "bytes=" + from + "-" + to);

				float percent = 100.0F * mSmalltask.getCurrentBytes() / mSmalltask.getTotalBytes();
				LogUtil.i(TAG, mSmalltask.getId() + " HTTPS Range bytes=" + from + "-" + to + " percent=" + percent + "%");
			} catch (Exception e) {
				LogUtil.w(TAG, "" + e.toString(), e);
				throw new IOException(e);
			}
		}

		return huc;
	}

}
