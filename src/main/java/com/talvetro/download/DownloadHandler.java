/*
 * Runs on the looper it is built with and turns each message code from a DownloadThread into
 * dialog changes and callbacks on that thread object. Every case reads the thread's fields, such
 * as showDialog, fileLength, downloadedLength and file.
 */
package com.talvetro.download;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.talvetro.gamecenter.config.AppConfig;
import com.talvetro.gamecenter.ui.DebugLog;

/**
 * 异步任务消息接收处理器
 */
final class DownloadHandler extends Handler {

	/** 操作取消 */
	static final int CANCEL = -1;
	/** 操作错误 */
	static final int ERROR = -2;
	/** 操作开始 */
	static final int START = 0;
	/** 更新进度条 */
	static final int UPDATE = 1;
	/** 操作结束 */
	static final int DONE = 2;
	/** 日志使用标志 */
	private  static final String TAG = "DownloadThread";
	/** 对应的下载线程 */
	private DownloadThread thread;
	
	DownloadHandler(DownloadThread thread,Looper looper) {
		super(looper);
		this.thread = thread;
	}
	
	/*
	 * 覆写方法
	 * @see android.os.Handler#handleMessage(android.os.Message)
	 */
	@Override
	public final void handleMessage(Message msg) {
		Thread currentThread = Thread.currentThread();
		// A message that arrives while the thread running this handler is interrupted is skipped,
		// but the base handleMessage below still runs.
		if(!currentThread.isInterrupted()) {
			switch (msg.what) {

			case CANCEL:
				DebugLog.logger.debug(TAG, "download canceled");
				if (thread.showDialog) {
					try {
						thread.dialog.dismiss();
					} catch (Exception e) {
						if(AppConfig.debugEnabled) {
							e.printStackTrace();
						}
					}
				}
				thread.onCancelled();
				break;

			case ERROR:
				DebugLog.logger.debug(TAG, "download failed");
				if (thread.showDialog) {
					try {
						thread.dialog.dismiss();
					} catch (Exception e) {
						if(AppConfig.debugEnabled) {
							e.printStackTrace();
						}
					}
				}
				// msg.obj must be a String or null, or this cast throws ClassCastException.
				thread.onError((String)msg.obj);
				break;	
				
			case START:
				DebugLog.logger.debug(TAG, "download start...");
				// A fileLength of -1 means the size is unknown, so no progress dialog is shown.
				if (-1 != thread.fileLength && thread.showDialog) {
					try {
						thread.dialog.show();
					} catch (Exception e) {
						if(AppConfig.debugEnabled) {
							e.printStackTrace();
						}
					}
					
				}
				break;

			case UPDATE:
				if (-1 != thread.fileLength) {
					// Multiplying as long before dividing avoids int overflow, e.g. 2500 of 10000
					// bytes gives 250000 / 10000 = 25.
					int pos = (int)(thread.downloadedLength * 100L / thread.fileLength);
					thread.dialog.setProgress(pos);
					DebugLog.logger.debug(TAG, "download progress..." + pos);

				}
				break;

			case DONE:
				DebugLog.logger.debug(TAG, "download suc");
				// The dialog is dismissed here even when showDialog is false.
				thread.onComplete(thread.file.getAbsolutePath());
				try {
					thread.dialog.dismiss();
				} catch (Exception e) {
					if(AppConfig.debugEnabled) {
						e.printStackTrace();
					}
				}
				
				break;

			}
		}
		
		super.handleMessage(msg);
	}

	
}
