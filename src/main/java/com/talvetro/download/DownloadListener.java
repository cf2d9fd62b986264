/*
 * Callbacks for the states of a DownloadTask: started, progress as a percent, paused, completed,
 * cancelled and failed.
 */
package com.talvetro.download;

/**
 * 下载任务的状态回调，在下载线程中调用
 */
public interface DownloadListener {

	void onStarted(DownloadTask task);

	void onProgress(DownloadTask task, int percent);

	void onPaused(DownloadTask task);

	void onCompleted(DownloadTask task);

	void onCancelled(DownloadTask task);

	void onFailed(DownloadTask task);
}
