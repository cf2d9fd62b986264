/*
 * Downloads one database-recorded item over HTTP into a .tmp file, resuming with a Range request
 * when a partial file is already on disk. run() does the whole transfer on the calling thread. It
 * calls the listener directly and queues column updates (_status, _size, _path) to the main looper
 * through DownloadRowUpdate. Other threads steer the task through requestStop and requestCancel,
 * and the read loop checks their flags before every write. On success the .tmp suffix is removed
 * from the file name.
 */
package com.talvetro.download;

import android.content.ContentValues;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.talvetro.gamecenter.config.AppConfig;
import com.talvetro.gamecenter.service.SkynetDatabase;
import com.talvetro.gamecenter.ui.DebugLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;

/**
 * 下载任务线程，实际执行下载任务
 */
public final class DownloadTask implements Runnable {

	/**
	 * If this is null, execute throws, and the task ends in the failure branch with status 5.
	 */
	public  HttpClient client;//必须先给该变量赋值，否则无法执行下载
	
	public boolean completed = false;
	/** 本次任务对应的数据库记录的id */
	public long taskId;

	/** 日志标签*/
	private static final String TAG = "DownloadTask";
	/**
	 * Stored as percent when no partial file exists, which keeps it apart from -1, the value run()
	 * uses for an unknown total size.
	 */
	private static int NO_STATUS = -2;

	/** 当前任务的状态，初始化时为-1 */
	private int status;
	/** 已下载的进度百分比 */
	private int percent;
	/** 已下载的字节数 */
	private long downloadedBytes;
	/** 下载的总字节数，未知时为-1 */
	private long totalBytes;
	
	/** 初始状态 */
	private static int INVALID_STATUS = -1;
	

	private boolean reserved;
	/** 暂停标志 */
	private boolean paused;
	/** 删除标志 */
	private boolean cancelled;
	/** 主线程对应的Handler */
	private static Handler mainHandler = new Handler(Looper.getMainLooper());
	/** 下载监听器 */
	public DownloadListener listener;
	/** 要下载的数据库记录 */
	public SkynetDatabase.DownloadRecord item;

	/**
	 * Throws RuntimeException when no record has this id. An existing partial file sets the resume
	 * offset, e.g. 3000 of 12000 bytes gives percent (100 * 3000) / 12000 = 25. Otherwise parent
	 * directories are created and percent starts as NO_STATUS.
	 */
	public DownloadTask(long taskId) {
		
		this.taskId = taskId;
		item = SkynetDatabase.getDownloadById(taskId);
		if (item == null) {
			throw new RuntimeException("The local database has no record with id "
					+ taskId);
		}
		DebugLog.logger.debug(TAG, "databaseItem--path-->" + item.path);
		item.path = item.path+".tmp";

		//初始化下载时使用的变量
		totalBytes = item.targetSize;
		status = INVALID_STATUS;
		File file = new File(item.path);
		
		if(file.isFile() && file.exists()){
			downloadedBytes = file.length();
			if (totalBytes > 0) {
				percent = (int) (100 * downloadedBytes / totalBytes);
			}
		}else{
			file.getParentFile().mkdirs();
			percent = NO_STATUS;
		}
		
			
	}

	private void resetFileState() {
		status = INVALID_STATUS;
		File file = new File(item.path);
		if(file.isFile() && file.exists()){
			downloadedBytes = file.length();
			if (totalBytes > 0) {
				percent = (int) (100 * downloadedBytes / totalBytes);
			}
		}else{
			file.getParentFile().mkdirs();
			percent = NO_STATUS;
		}
	}
	
	public final void run() {
		ContentValues startValues = new ContentValues();
		startValues.put("_status", 3);
		// Row updates go to the main looper, while status and listener calls happen here on the
		// download thread.
		mainHandler.post(new DownloadRowUpdate(this, startValues));
		status = 3;
		if (listener != null) {
			listener.onStarted(this);
		}
		Log.i(TAG, "task " + taskId + " started in thread "
				+ Thread.currentThread().getName());
		FileOutputStream fos = null;
		HttpGet request = null;
		InputStream in = null;
		// 开始下载网络数据
		try {
			request = new HttpGet(item.url);
			long savedBytes = downloadedBytes;// 记录已下载的总字节数
			HttpEntity entity = null;
			// 向服务器请求数据
			if (savedBytes > 0) {
				// Asks only for the bytes after those saved, e.g. bytes=5000- when 5000 bytes are
				// on disk.
				request.setHeader("Range", "bytes=" + savedBytes + "-");
			}
			HttpResponse response = client.execute(request);
			int code = response.getStatusLine().getStatusCode();
			// Any status of 300 or more is thrown as an IOException and handled by the failure
			// branch below.
			if (code >= 300) {
				throw new IOException("http status " + code);
			}
			// Any other reply is taken to carry the whole file. The counters reset, and the stream
			// below opens without append, which overwrites the partial file.
			if (savedBytes > 0 && code != 206) {// 服务器不支持断点续传，从头下载
				savedBytes = 0;
				downloadedBytes = 0;
				percent = 0;
			}
			entity = response.getEntity();
			if (entity == null) {
				throw new IOException("entity is null");
			}
			in = entity.getContent();
			if (in != null) {
				// 获取http传送的content-Length
				long contentLength = entity.getContentLength();
				if (AppConfig.debugEnabled) {
					DebugLog.logger.debug(TAG, "content length is " + contentLength);
				}
				long oldTargetSize = totalBytes;// 记录下载总大小
				if (savedBytes > 0) {// 如果之前下载过
					if (totalBytes < 0 && contentLength > 0) {// 如果之前没获取到文件大小，现在获取到了
						// A 206 body covers only the rest of the file, so the total is saved bytes
						// plus content length, e.g. 5000 + 7000 = 12000.
						totalBytes = contentLength + savedBytes;
					}
				} else {// 如果之前没下载过
					if (contentLength > 0) {
						totalBytes = contentLength;
					}
				}
				if (totalBytes < 0) {// 如果没取到文件大小
					percent = -1;
				} else {
					// The _size column is written only when this run learns a total that was
					// unknown before.
					if (oldTargetSize < 0) { // 如果之前没取到文件大小，将新获取到的文件大小存入数据库
						ContentValues sizeValues = new ContentValues();
						sizeValues.put("_size", totalBytes);
						mainHandler.post(new DownloadRowUpdate(this, sizeValues));
					}
				}
				// Appends only when resuming, so a fresh or restarted download truncates the file.
				fos = new FileOutputStream(item.path, savedBytes > 0); // 获得文件输出流
				byte[] buffer = new byte[4096]; // 设置用于传送数据的缓存
				int len = in.read(buffer);
				while (-1 != len) {
					/*
					 * 读入网络数据
					 */
					boolean isPaused = false;
					boolean isCanceled = false;
					// Both flags are read together under the same lock requestCancel uses, so the
					// loop sees a cancel together with its pause.
					synchronized (this) {//加锁,以防在if语句中执行时，其他线程改变了状态标志的状态
						isPaused = paused;
						isCanceled = cancelled;
					}

					if (!isPaused) {
							fos.write(buffer, 0, len);
							downloadedBytes += len;
							if (totalBytes > 0) {
								// The listener hears only when the whole percent rises, e.g. from
								// 24 to 25. If the total is 0 or unknown, this step is skipped.
								int newPercent = (int) (100 * downloadedBytes / totalBytes);
								if (newPercent > percent && listener != null) {
									listener.onProgress(this, newPercent);
								}
								percent = newPercent;
							}
							len = in.read(buffer);
						
					} else {
						//暂停或取消该任务
						if (isCanceled) {
							cancel();
						} else {
							// While paused, one more byte is read to see whether the stream has
							// ended. At the end, the last buffer is written and the task completes
							// instead of pausing.
							int next = in.read();
							// 如果已经读到网络数据的末端,说明下载已经完成
							if (-1 == next) {
								fos.write(buffer, 0, len);
								downloadedBytes += len;
								complete();
							} else {
								/*
								 * 暂停下载
								 */
								ContentValues pauseValues = new ContentValues();
								pauseValues.put("_status", 2);
								if (totalBytes > 0) {
									pauseValues.put("_size", totalBytes);
								}
								mainHandler.post(new DownloadRowUpdate(this, pauseValues));
								status = 2;
								if (listener != null) {
									listener.onPaused(this);
								}
								Log.i(TAG, "task " + taskId
										+ " paused in thread "
										+ Thread.currentThread().getName());
							}
						}
						// Pause, cancel and late completion all leave the loop here, with their
						// outcome already recorded.
						break;
					}
				}
				/*
				 * 检查下载是否已暂停或取消
				 */
				boolean isPaused_tmp = false;
				boolean isCanceled_tmp = false;
				// After the loop, a task whose paused flag is clear is finished here. A set flag
				// means the loop already handled the outcome.
				synchronized (this) {//加锁，防止状态改变。
					isPaused_tmp = paused;
					isCanceled_tmp = cancelled;
				}

				if (!isPaused_tmp) {

					if (isCanceled_tmp) {
						/*
						 * 取消下载
						 */
						cancel();

					} else {
						/*
						 * 完成下载
						 */
						complete();
					}
				}

			} else {

				throw new IOException("inputstream is null");

			}

		} catch (Exception e) {

			if (AppConfig.debugEnabled) {
				e.printStackTrace();
			}

			// Any exception, from the network, the status check or the file, ends with status 5,
			// the known size if there is one, and onFailed.
			ContentValues values = new ContentValues();
			values.put("_status", 5);
			if (totalBytes > 0) {
				values.put("_size", totalBytes);
			}
			mainHandler.post(new DownloadRowUpdate(this, values));
			status = 5;
		
			Log.i(TAG, "task " + taskId + " ran into exception in thread "
					+ Thread.currentThread().getName());
			if (listener != null) {
				listener.onFailed(this);
			}
			
		} finally {
			// Cleanup runs on every path. Errors from close are ignored, and abort releases the
			// HTTP request.
			try {
				if (fos != null) {
					fos.close();
				}
			} catch (IOException e) {

			}

			if (request != null) {
				request.abort();
			}

			try {
				if (in != null) {
					in.close();
				}
			} catch (IOException e) {

			}
		}
		if (AppConfig.debugEnabled) {
			DebugLog.logger.debug(TAG, "task " + taskId + " end in thread "
					+ Thread.currentThread().getName());
		}
	}



	private void notifyStarted(){
		ContentValues values = new ContentValues();
		values.put("_status", 3);
		mainHandler.post(new DownloadRowUpdate(this, values));
		status = 3;
		if (listener != null) {
			listener.onStarted(this);
		}
		Log.i(TAG, "task " + taskId + " started in thread "
				+ Thread.currentThread().getName());
	}
	
	/**
	 * Posts status 4 and the path without .tmp, renames the file to match, and then notifies the
	 * listener.
	 */
	private void complete() {
		ContentValues values = new ContentValues();
		values.put("_status", 4);
		values.put("_path", item.path.replace(".tmp", ""));// 记录改名后的路径
		if (totalBytes > 0) {// 更新信息
			values.put("_size", totalBytes);
		}
		mainHandler.post(new DownloadRowUpdate(this, values));
		
		File file  = new File(item.path);
		if(file.exists()){
			try {
				
				file.renameTo(new File(file.getAbsolutePath().replace(".tmp", "")));
				item.path = item.path.replace(".tmp", "");
				
			} catch (Exception e) {

			}
		}
		
		status = 4;
		
		
		
		if (listener != null) {
			listener.onCompleted(this);
		}
		Log.i(TAG, "task " + taskId + " completed in thread "
				+ Thread.currentThread().getName());
	}

	private void pause() {
		ContentValues values = new ContentValues();
		values.put("_status", 2);
		if (totalBytes > 0) {
			values.put("_size", totalBytes);
		}
		mainHandler.post(new DownloadRowUpdate(this, values));
		status = 2;
		if (listener != null) {
			listener.onPaused(this);
		}
		Log.i(TAG, "task " + taskId + " paused in thread "
				+ Thread.currentThread().getName());
	}

	/**
	 * Deletes the partial file first, then records status 6 and calls onCancelled. The result of
	 * the delete is only logged.
	 */
	private void cancel() {
		File file = new File(item.path);
		boolean success = file.delete();
		Log.i(TAG, "task canceled, delete file " + file.getPath() + "success-->"+success);
		ContentValues values = new ContentValues();
		values.put("_status", 6);
		if (totalBytes > 0) {
			values.put("_size", totalBytes);
		}
		mainHandler.post(new DownloadRowUpdate(this, values));
		status = 6;
		if (listener != null) {
			listener.onCancelled(this);
		}
		Log.i(TAG, "task " + taskId + " canceled in thread "
				+ Thread.currentThread().getName());
	}

	private void fail() {
		ContentValues values = new ContentValues();
		values.put("_status", 5);
		if (totalBytes > 0) {
			values.put("_size", totalBytes);
		}
		mainHandler.post(new DownloadRowUpdate(this, values));
		status = 5;
		if (listener != null) {
			listener.onFailed(this);
		}
		Log.i(TAG, "task " + taskId + " ran into exception in thread "
				+ Thread.currentThread().getName());
	}

	/**
	 * 请求停止下载
	 */
	public final void requestStop() {
		// The read loop stops at its next check and records a pause, unless the stream has already
		// ended.
		this.paused = true;

	}

	/**
	 * 请求删除对应任务
	 */
	public final void requestCancel() {
		// Sets both flags in one locked step, because the read loop looks at cancelled only once
		// paused is true.
		synchronized (this) {
			paused = true;
			cancelled = true;
		}

	}

	/* getter */

	/**
	 * @return 当前任务的状态
	 */
	private int getStatus() {
		return status;
	}

	/**
	 * @return 当前任务的下载进度
	 */
	private int getPercent() {
		return percent;
	}

	/*
	 * 覆写方法
	 * @see java.lang.Object#finalize()
	 */
	@Override
	protected final void finalize() throws Throwable {
		super.finalize();
		// Logs the task id when the object is finalized.
		Log.i(TAG, "finalize " + taskId);
	}
	
	

}
