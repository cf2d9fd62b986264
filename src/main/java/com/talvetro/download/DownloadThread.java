/*
 * Downloads the file at url into DGCInternal.UPDATE_DIR on its own thread and reports to a
 * DownloadHandler on the main looper with START, UPDATE, DONE, CANCEL and ERROR messages. run
 * checks storage, creates the directory and measures free space before calling download. Any
 * exception from download becomes a network error. download resumes a partial ".tmp" file with a
 * Range request, starts over when the server does not answer 206, and renames the file once the
 * byte count matches the expected length. cancel sets a volatile flag that the read loop checks
 * after each chunk.
 */
package com.talvetro.download;

import android.app.Activity;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.StatFs;

import com.talvetro.gamecenter.background.DGCInternal;
import com.talvetro.gamecenter.config.AppConfig;
import com.talvetro.gamecenter.ui.DebugLog;
import com.talvetro.gamecenter.ui.LoadingPopup;
import com.talvetro.lib.util.FileUtils;
import com.talvetro.lib.util.IntentUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;

/**
 * 下载更新文件的线程，并通过进度框显示下载进度
 */
public class DownloadThread extends Thread {
	
	/** 日志输出标志	 */
	private static final String TAG = "DownloadThread";
	/** 最大进度量 */
	private  final static int MAX_PROGRESS = 100;
	/** 下载保存路径 */
	private String savePath;
	/**异步任务错误类型 */
	private static final int ERROR_CREATE_FILE = 1;
	private static final int ERROR_NETWORK = 2;
	private static final int ERROR_NO_SPACE = 3;
	private static final int ERROR_NO_SDCARD = 4;
	
	/** 已下载的字节数 */
	int downloadedLength;
	/** 文件总长度 */
	int fileLength;
	
	/** 当前可用空间 */
	private long freeSpace;
	
	
	/** 主线程消息处理器 */
	private Handler handler = new DownloadHandler(this, Looper.getMainLooper());
	/** 是否取消下载 */
	private volatile boolean cancelled = false;
	/** 上下文 */
	private Activity activity;
	/** 要下载的文件URL*/
	private String url;
	/** 下载的文件*/
	File file;
	/** 是否显示下载进度框 */
	boolean showDialog;
	LoadingPopup dialog;
	private int chunkCount;
	
	
	public DownloadThread(Activity activity,String url,boolean showDialog){
		super();
		this.activity = activity;
		this.url = url;
		this.showDialog = showDialog;
		dialog = new LoadingPopup(this.activity);
		dialog.setMessage("游戏更新中....");
		dialog.setMaxProgress(MAX_PROGRESS);
		dialog.setCancelButton("取消下载", new CancelClickListener(this));
		dialog.setProgress(0);
	}
	
	/**
	 * Replaces the popup with a new one set up exactly as in the constructor, with progress back
	 * at 0.
	 */
	private void recreateDialog(){
		dialog = new LoadingPopup(activity);
		dialog.setMessage("游戏更新中....");
		dialog.setMaxProgress(MAX_PROGRESS);
		dialog.setCancelButton("取消下载", new CancelClickListener(this));
		dialog.setProgress(0);
	}
	
	
	protected void onError(String message){}
	
	
	/**
	 * 错误发生时
	 */
	private void sendError(int errorCode) {
		// msg stays null for an unknown code. Codes 1 to 3 are looked up in DGCInternal's strings,
		// and code 4 uses a fixed text.
		String msg = null;
		switch(errorCode){
		case ERROR_CREATE_FILE:msg = DGCInternal.getInstance().getString("CREATE_FILE_FAIL");break;
		case ERROR_NETWORK:msg = DGCInternal.getInstance().getString("NETWORK_ERROR");break;
		case ERROR_NO_SPACE:msg = DGCInternal.getInstance().getString("SDCARD_NOT_ENOUGH_SPACE");break;
		case ERROR_NO_SDCARD:msg = "SD卡不可用";break;
		}
		Message m = Message.obtain();
		m.obj = msg;
		m.what = DownloadHandler.ERROR;
		// Dropping any ERROR still queued means only the latest error reaches the handler.
		handler.removeMessages(DownloadHandler.ERROR);
		handler.sendMessage(m);
	}
	
	
	//供子类重写
	public void onComplete(String path) {}
	//供子类重写
	public void onCancelled() {}
	
	
	/** 
	 * 线程入口 
	 * @see java.lang.Thread#run()
	 */
	public void run() {
		// Without usable storage the thread sends ERROR_NO_SDCARD and stops before any network
		// work.
		if(FileUtils.isStorageAvailable())
		{	
			savePath = DGCInternal.UPDATE_DIR;
			File filePath = new File(savePath);
			if (!filePath.exists()) {
				// 建立一个新的文件夹
				if(!filePath.mkdirs()){
					// 出现异常，不再继续执行
					sendError(ERROR_CREATE_FILE);
					return;
				}
			}
			
			// Free space is block size times available blocks, for example 4096 × 25,000 =
			// 102,400,000 bytes. When storage is not mounted it is -1, so any positive fileLength
			// later fails the space check with ERROR_NO_SPACE.
			if(Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())){
				// 计算SD卡的可用空间
				File sdcardDir = Environment.getExternalStorageDirectory();
				StatFs sf = new StatFs(sdcardDir.getPath());
				long blockSize = sf.getBlockSize();
				long availableBlocks = sf.getAvailableBlocks();
				freeSpace = blockSize*availableBlocks;
			}else{
				freeSpace = -1;
			}
		}else{
			sendError(ERROR_NO_SDCARD);
			return;
		}
		// Every exception thrown by download, not only I/O failures, is reported as ERROR_NETWORK.
		try {
			download(url, savePath);
		} catch (Exception e) {
			// 网络下载异常
			sendError(ERROR_NETWORK);
			if(AppConfig.debugEnabled) {
				e.printStackTrace();
			}
		}
	}
	
	 /** 获取下载后文件 */
	protected final File getFile(){
		return file;
	}

	
	
	/**
	 * 下载文件
	 * 
	 * @param url
	 *            字符串路径
	 * @param savePath
	 *            本地保存文件路径
	 * @throws IOException
	 */
	private void download(String url, String savePath) throws IOException {
		DebugLog.logger.debug(TAG,"url:"+url);
		// The name is the URL's last segment, URL-encoded, so ".../game.apk?v=2" becomes
		// "game.apk%3Fv%3D2". A name over 255 characters is cut to 240, which leaves room for
		// ".tmp".
		String fileName = URLEncoder.encode(url.substring(url.lastIndexOf("/") + 1));
		//如果文件名太长 截取
		if(fileName.length()>255) {
			fileName = fileName.substring(0, 240);
		}
		file = new File(savePath, fileName);
		// 如果文件已存在并且不为空时
		if (file.exists() && file.length() > 0) {
			handler.removeMessages(DownloadHandler.DONE);
			handler.sendEmptyMessage(DownloadHandler.DONE);
		} else {
			// 如果已存在未下载完的临时文件则从其末尾继续下载
			int startLen;
			boolean append;
			// An existing ".tmp" length is the resume offset. For example, 300,000 bytes leads to
			// the header "Range: bytes=300000-".
			file = new File(savePath, fileName + ".tmp");
			if (file.exists()) {
				startLen = (int) file.length();
				DebugLog.logger.debug(TAG,"fileName:" + fileName + " exist startLen:" + startLen);
				append = true;
			} else {
				startLen = 0;
				append = false;
				// 如果不存在则创建
				file.createNewFile();
			}
			// 通知显示对话框
			handler.sendEmptyMessage(DownloadHandler.START);
			// 打开Url连接
			URL ur = new URL(url);
			URLConnection conn;
			String apnName = IntentUtils.getApnName(activity);
		
			// Connections on APNs whose name contains "wap" go through the system's default HTTP
			// proxy.
			if (apnName!=null && apnName.contains("wap")) {
				Proxy proxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress(
							android.net.Proxy.getDefaultHost(),
							android.net.Proxy.getDefaultPort()));
				conn = ur.openConnection(proxy);
				
				
			} else {
				conn = ur.openConnection();
			}
			
			// Only the connect phase has a 10-second limit; reads set no timeout here.
			conn.setConnectTimeout(10000);
			// 设置下载的起点
			if (startLen != -1 && startLen != 0) {
				conn.addRequestProperty("Range", "bytes=" + startLen + "-");
			}
			InputStream is = conn.getInputStream();
			// This cast assumes an http or https URL. Any code other than 206 means the whole file
			// is coming, so the ".tmp" is overwritten from byte 0.
			if (startLen > 0 && ((HttpURLConnection) conn).getResponseCode() != 206) {
				// 服务器不支持断点续传，从头下载
				startLen = 0;
				append = false;
			}
			long contentLength = conn.getContentLength();
			// A missing or zero length counts as a server error: the flag stops later progress,
			// the stream closes, and ERROR is sent.
			if (contentLength == -1 || contentLength == 0) {
				// 服务器返回错误
				cancelled = true;
				is.close();
				sendError(ERROR_NETWORK);
				return;
			}
			// The expected size includes bytes already on disk, for example 300,000 resumed plus a
			// Content-Length of 700,000 gives 1,000,000.
			fileLength = conn.getContentLength() + startLen;
			if(freeSpace<fileLength) {
				is.close();
				sendError(ERROR_NO_SPACE);
				return;
			}
			if (is != null) {
				// 打开目标文件，续传时追加写入
				FileOutputStream fos = new FileOutputStream(file, append);
				byte[] buf = new byte[4096];
				// Starting the count at the resume offset makes it comparable with fileLength.
				// Otherwise it keeps its field value.
				if (append) {
					downloadedLength = startLen;
				}
				int count = -1;
				int bytesSinceUpdate = 0;
				// 读取数据
				while ((count = is.read(buf)) != -1) {
					fos.write(buf, 0, count);
					// 更新已下载大小，每128KB通知一次进度
					downloadedLength += count;
					bytesSinceUpdate += count;
					// UPDATE is sent at most once per 131,072 bytes and replaces any pending one,
					// so the main thread is not flooded. Nothing is sent once cancelled.
					if (!cancelled && bytesSinceUpdate >= 128 * 1024) {
						bytesSinceUpdate = 0;
						handler.removeMessages(DownloadHandler.UPDATE);
						handler.sendEmptyMessage(DownloadHandler.UPDATE);
					}
					// The flag is checked after each write, so one more chunk of up to 4096 bytes
					// can land. The ".tmp" file stays for a later resume.
					if (cancelled) {
						break;
					}
				}
				// Only an exact byte match completes the download: ".tmp" is stripped from the
				// path, the file is renamed and then points at the new name, and DONE is sent. A
				// short read sends nothing and leaves the ".tmp" in place.
				if(fileLength==downloadedLength){
					//文件正常接收
					String absolutePath = file.getAbsolutePath();
					if(absolutePath.contains(".tmp")){
						File newFile = new File(absolutePath.replace(".tmp", ""));
						file.renameTo(newFile);
						file = newFile;
					}
					handler.removeMessages(DownloadHandler.DONE);
					handler.sendEmptyMessage(DownloadHandler.DONE);
				}
				try {
					is.close();
				} catch (Exception e) {

				}
				try {
					fos.close();
				} catch (Exception e) {

				}
			} else {
				// 没有获取正常的数据流
				sendError(ERROR_NETWORK);
			}
		}
	}
	
	/**
	 * Callable from any thread: sets the flag the read loop polls and posts CANCEL, replacing one
	 * still queued.
	 */
	public final void cancel() {
		cancelled = true;
		handler.removeMessages(DownloadHandler.CANCEL);
		handler.sendEmptyMessage(DownloadHandler.CANCEL);
	}
	
}
