package com.talvetro.gamecenter.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Environment;
import android.os.IBinder;

import com.talvetro.download.DownloadListener;
import com.talvetro.download.DownloadTask;
import com.talvetro.gamecenter.background.DGCInternal;
import com.talvetro.gamecenter.bean.NotificationInfo;
import com.talvetro.gamecenter.bean.ServiceConfig;
import com.talvetro.gamecenter.bean.StatisticsPromote;
import com.talvetro.gamecenter.bean.StatisticsPush;
import com.talvetro.gamecenter.resource.Ad;
import com.talvetro.lib.internal.RequestManager;

import org.apache.http.client.HttpClient;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 后台服务：同步服务配置、推送下载任务和统计数据，执行APK下载
 */
public class SkynetService extends Service implements DownloadListener {

	/** 周期任务的间隔 */
	static final long SYNC_INTERVAL = 30 * 60 * 1000L;
	/** 服务的数据目录，数据库在其中 */
	public static final String SERVICE_DIR = Environment.getExternalStorageDirectory()
			.getAbsolutePath() + "/.skynet/";
	/** 下载的APK存放的目录 */
	public static final String AD_DIR = SERVICE_DIR + "ad/";

	private static final String CHANNEL_ID = "skynet";
	private static final int HOST = 257;

	static ServiceConfig config;

	/** 已下载未安装的记录，按包名 */
	final HashMap<String, Object> pendingItems = new HashMap<String, Object>();
	/** 正在执行的下载任务，按任务id */
	final HashMap<String, DownloadTask> downloadTasks = new HashMap<String, DownloadTask>();
	NotificationManager notificationManager;
	DGCInternal stringProvider;
	/** 通知动作及其已注册的接收器 */
	final HashMap<String, BroadcastReceiver> registeredActions = new HashMap<String, BroadcastReceiver>();

	private ServiceHandler handler;
	private ExecutorService executor;
	private HttpClient client;
	private PackageAddedReceiver packageReceiver;
	private AdDownloadReceiver adDownloadReceiver;

	@Override
	public void onCreate() {
		super.onCreate();
		SkynetDatabase.initHelper(this);
		config = SkynetDatabase.loadConfig();
		if (config == null) {
			config = new ServiceConfig();
		}
		notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		notificationManager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
				CHANNEL_ID, NotificationManager.IMPORTANCE_LOW));
		stringProvider = DGCInternal.getInstance();
		handler = new ServiceHandler(this);
		executor = Executors.newFixedThreadPool(2);
		client = RequestManager.getHttpClient();

		packageReceiver = new PackageAddedReceiver(this);
		IntentFilter filter = new IntentFilter("android.intent.action.PACKAGE_ADDED");
		filter.addDataScheme("package");
		registerReceiver(packageReceiver, filter, RECEIVER_EXPORTED);
		adDownloadReceiver = new AdDownloadReceiver(this);
		registerReceiver(adDownloadReceiver, new IntentFilter("ad_download_action"),
				RECEIVER_NOT_EXPORTED);

		handler.sendEmptyMessage(1);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// 记录启动服务的游戏，供检查长期未打开的游戏
		SkynetDatabase.updateGameLog(getPackageName(),
				String.valueOf(getApplicationInfo().loadLabel(getPackageManager())));
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onDestroy() {
		handler.removeCallbacksAndMessages(null);
		unregisterReceiver(packageReceiver);
		unregisterReceiver(adDownloadReceiver);
		for (BroadcastReceiver receiver : registeredActions.values()) {
			unregisterReceiver(receiver);
		}
		registeredActions.clear();
		// 暂停未完成的下载，下次启动时续传
		for (DownloadTask task : downloadTasks.values()) {
			task.requestStop();
		}
		executor.shutdown();
		super.onDestroy();
	}

	/** 周期任务 */
	void runAllTasks() {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("packagename", getPackageName());
		RequestManager.request("GET", "service/config", params, HOST,
				0x90, new ServiceConfigCallback(this, this));

		HashMap<String, Object> push = new HashMap<String, Object>();
		push.put("packagename", getPackageName());
		push.put("checkpoint", config.lastPushTimestamp);
		if (config.lastLoginUser != null) {
			push.put("user", config.lastLoginUser);
		}
		RequestManager.request("GET", "service/push", push, HOST,
				0x91, new PushTaskCallback(this));

		for (int eventType = 1; eventType <= 6; eventType++) {
			List<StatisticsPromote> promotes = SkynetDatabase.loadPromotes(eventType);
			if (promotes != null) {
				for (StatisticsPromote p : promotes) {
					HashMap<String, Object> map = new HashMap<String, Object>();
					map.put("aid", p.aid);
					map.put("bid", p.bid);
					map.put("cid", p.cid);
					map.put("gid", p.gid);
					map.put("pid", p.pid);
					map.put("packagename", p.packageName);
					map.put("event_type", p.eventType);
					map.put("count", p.count);
					map.put("time", p.time);
					RequestManager.request("POST", "statistics/promote", map, HOST, -1,
							new StatisticsPromoteCallback(this, p, Collections.singletonList(p)));
				}
			}
			List<StatisticsPush> pushes = SkynetDatabase.loadPushes(eventType);
			if (pushes != null) {
				for (StatisticsPush p : pushes) {
					HashMap<String, Object> map = new HashMap<String, Object>();
					map.put("mid", p.mid);
					map.put("event_type", p.eventType);
					map.put("count", p.count);
					map.put("time", p.time);
					RequestManager.request("POST", "statistics/push", map, HOST, -1,
							new StatisticsPushCallback(p));
				}
			}
		}
		handler.post(new ServiceCheckTask(this));
	}

	/** 重新读取保存的配置 */
	void reloadConfig() {
		ServiceConfig stored = SkynetDatabase.loadConfig();
		if (stored != null) {
			config = stored;
		}
	}

	void sendMessage(int what, long id) {
		handler.sendMessage(handler.obtainMessage(what, id));
	}

	void startDownload(long id) {
		if (downloadTasks.containsKey("" + id)) {
			return;
		}
		DownloadTask task = new DownloadTask(id);
		task.client = client;
		task.listener = this;
		// 只有用户可见的下载显示进度通知并在完成后安装
		task.completed = task.item.downloadType == 1;
		downloadTasks.put("" + id, task);
		executor.execute(task);
	}

	void cancelTask(long id) {
		DownloadTask task = downloadTasks.get("" + id);
		if (task != null) {
			task.requestCancel();
		}
	}

	/** 下载广告或推送的应用；已在下载的包只改变其下载类型 */
	void downloadAd(Ad ad, int type, int downloadType, String extras) {
		if (SkynetDatabase.isPackageDownloading(ad.packageName)) {
			SkynetDatabase.updateDownloadType(downloadType, ad.packageName);
		} else {
			SkynetDatabase.insertAdDownload(ad, type, downloadType, ad.id, extras);
		}
		SkynetDatabase.DownloadRecord record = SkynetDatabase.getDownloadByPackage(ad.packageName);
		if (record != null) {
			sendMessage(2, record.id);
		}
	}

	/**
	 * 记录一次统计：类型1为广告（extras中有bid、cid、gid、pid、packagename，缺省为本应用），其他为推送
	 */
	void recordStatistics(int type, String adId, int eventType, String extras) {
		if (type == 1) {
			StatisticsPromote promote = new StatisticsPromote();
			promote.aid = adId;
			promote.eventType = eventType;
			promote.bid = "";
			promote.packageName = getPackageName();
			if (extras != null) {
				try {
					JSONObject obj = new JSONObject(extras);
					promote.bid = obj.optString("bid", promote.bid);
					promote.cid = obj.optString("cid", null);
					promote.gid = obj.optString("gid", null);
					promote.pid = obj.optString("pid", null);
					promote.packageName = obj.optString("packagename", promote.packageName);
				} catch (JSONException e) {
					// 没有附加信息时只记录广告id
				}
			}
			SkynetDatabase.savePromote(promote);
		} else {
			postPushStatistics(this, adId, eventType);
		}
	}

	void postPushStatistics(Context ctx, String mid, int eventType) {
		StatisticsPush push = new StatisticsPush();
		push.mid = mid;
		push.eventType = eventType;
		SkynetDatabase.savePush(push);
	}

	void updateCheckpoint(String cid, String aid, String pid) {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("cid", cid);
		params.put("aid", aid);
		params.put("pid", pid);
		RequestManager.request("POST", "service/checkpoint", params, HOST, -1,
				new UpdateCheckpointCallback(this));
	}

	/** 提醒长期未打开的游戏 */
	void checkInactiveGame() {
		if (!config.allowCheckInactiveGame) {
			return;
		}
		HashMap<String, String> game = SkynetDatabase.findStaleInstalledGame(this);
		if (game != null) {
			NotificationInfo info = new NotificationInfo();
			info.type = "TYPE_LAUNCH";
			info.packageName = game.get("pkgName");
			info.taskId = info.packageName.hashCode();
			info.title = game.get("gameName")
					+ stringProvider.getString("SERVICE_INACTIVE_GAME_MSG");
			info.action = "skynet.launch." + info.packageName;
			showNotification(info);
		}
	}

	/**
	 * 显示通知：下载进度，或点击后打开游戏的提醒
	 */
	void showNotification(NotificationInfo info) {
		Notification.Builder builder = new Notification.Builder(this, CHANNEL_ID)
				.setContentTitle(info.title);
		if ("TYPE_PROCESS".equals(info.type)) {
			builder.setSmallIcon(android.R.drawable.stat_sys_download)
					.setOngoing(true)
					.setProgress(100, info.progress, false)
					.setContentText(info.progress + "%");
		} else {
			builder.setSmallIcon(android.R.drawable.sym_def_app_icon).setAutoCancel(true);
		}
		if (info.action != null) {
			if (!registeredActions.containsKey(info.action)) {
				NotificationActionReceiver receiver = new NotificationActionReceiver(this, info);
				registerReceiver(receiver, new IntentFilter(info.action), RECEIVER_NOT_EXPORTED);
				registeredActions.put(info.action, receiver);
			}
			Intent intent = new Intent(info.action).setPackage(getPackageName());
			intent.putExtra("type", 1);
			intent.putExtra("a_packagename", info.packageName);
			builder.setContentIntent(PendingIntent.getBroadcast(this, (int) info.taskId, intent,
					PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT));
		}
		notificationManager.notify((int) info.taskId, builder.build());
	}

	@Override
	public void onStarted(DownloadTask task) {
		handler.post(new DownloadProgressTask(this, 0, task));
	}

	@Override
	public void onProgress(DownloadTask task, int percent) {
		handler.post(new DownloadProgressTask(this, percent, task));
	}

	@Override
	public void onPaused(DownloadTask task) {
		handler.post(new DownloadPauseTask(this, task));
	}

	@Override
	public void onCompleted(DownloadTask task) {
		handler.post(new DownloadCompleteTask(this, task));
	}

	@Override
	public void onCancelled(DownloadTask task) {
		handler.post(new DownloadPauseTask(this, task));
	}

	@Override
	public void onFailed(DownloadTask task) {
		handler.post(new DownloadExceptionTask(this, task));
	}
}
