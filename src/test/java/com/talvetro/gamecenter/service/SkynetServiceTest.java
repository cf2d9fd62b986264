/*
 * Tests SkynetService and its SkynetDatabase. On start the service syncs the server config, the
 * queued silent downloads and the stored statistics. Ad and notification broadcasts lead to
 * downloads that show progress, pause and resume with HTTP Range, cancel or fail, and installs and
 * idle games are tracked afterwards. setUp nulls SkynetDatabase.helper and deletes SERVICE_DIR, so
 * every test opens a new database file, and then recreates AD_DIR for downloads. Setting
 * routes.hold, a CountDownLatch, keeps a download in progress, at status 3, until the test counts
 * it down. status() reads -1 once a download's row is gone, as after a finished or failed
 * download.
 */
package com.talvetro.gamecenter.service;

import static com.talvetro.TestSupport.await;
import static com.talvetro.TestSupport.initGame;
import static com.talvetro.TestSupport.startServer;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Environment;

import com.talvetro.gamecenter.ads.AdHelper;
import com.talvetro.gamecenter.background.DGCInternal;
import com.talvetro.gamecenter.bean.NotificationInfo;
import com.talvetro.gamecenter.bean.PushDownloadItem;
import com.talvetro.gamecenter.bean.ServiceConfig;
import com.talvetro.gamecenter.bean.StatisticsPromote;
import com.talvetro.gamecenter.bean.StatisticsPush;
import com.talvetro.gamecenter.resource.Ad;
import com.talvetro.stub.GameCenterServer;
import com.talvetro.stub.ServiceRoutes;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class SkynetServiceTest {
    private GameCenterServer server;
    private ServiceRoutes routes;
    private Application app;

    @Before
    public void setUp() throws Exception {
        server = startServer();
        routes = server.service;
        initGame(null);
        app = RuntimeEnvironment.getApplication();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The static helper is nulled so that a later initHelper or service start builds a new one
        // over the emptied directory.
        SkynetDatabase.helper = null;
        delete(new File(SkynetService.SERVICE_DIR));
        new File(SkynetService.AD_DIR).mkdirs();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Deletes recursively. listFiles is null for a plain file or a missing path, and directories
     * are emptied first because File.delete fails on a non-empty directory.
     */
    private static void delete(File f) {
        File[] children = f.listFiles();
        if (children != null) {
            for (File c : children) {
                delete(c);
            }
        }
        f.delete();
    }

    private SkynetService start(ServiceController<SkynetService>[] holder) {
        // Creates the service and starts it with flags 0 and start id 1. When a holder is passed,
        // it receives the controller so that a test can destroy the service later.
        ServiceController<SkynetService> c = Robolectric.buildService(SkynetService.class).create().startCommand(0, 1);
        if (holder != null) {
            holder[0] = c;
        }
        return c.get();
    }

    private static Ad ad(String pkg, String url) {
        Ad ad = new Ad();
        // The tests expect "ad-" plus the package as the aid, or as the mid for push-table counts.
        ad.id = "ad-" + pkg;
        ad.packageName = pkg;
        ad.adName = pkg;
        ad.adUrl = url;
        ad.downloadType = 1;
        return ad;
    }

    private static byte[] read(String path) throws Exception {
        return Files.readAllBytes(new File(path).toPath());
    }

    private static int status(long id) {
        SkynetDatabase.DownloadRecord r = SkynetDatabase.getDownloadById(id);
        return r == null ? -1 : r.status;
    }

    @Test
    public void startedAfterLoginTheServiceSyncsConfigPushesAndStatistics() throws Exception {
        // startServices must start SkynetService, which is seen as the next started service.
        DGCInternal.getInstance().startServices();
        assertEquals(SkynetService.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());

        routes.config.put("allowCheckInactiveGame", true).put("pushInterval", 7);
        // A 20000-byte file with range support is queued as a silent download with message id m1.
        routes.queueDownload("com.example.pushed", routes.file("pushed.apk", 20000, true), "m1");
        SkynetDatabase.initHelper(app);
        StatisticsPromote promote = new StatisticsPromote();
        promote.aid = "a1";
        promote.bid = "b1";
        promote.packageName = "com.example.game";
        promote.eventType = 2;
        // The type-2 promote is saved before the start so the service's first sync has a statistic
        // to post.
        SkynetDatabase.savePromote(promote);
        final SkynetService service = start(null);

        // The three conditions finish independently, so the test waits for all of them together.
        await(() -> service.pendingItems.containsKey("com.example.pushed") && SkynetDatabase.loadPromotes(2).isEmpty()
                && SkynetDatabase.loadConfig().pushInterval == 7);
        ServiceConfig stored = SkynetDatabase.loadConfig();
        assertEquals(7, stored.pushInterval);
        assertTrue(stored.allowCheckInactiveGame);
        assertEquals(1, stored.lastPushTimestamp);
        // The pushed file is saved under AD_DIR by its file name, and its row is gone once it
        // completes.
        assertArrayEquals(ServiceRoutes.content("pushed.apk", 20000), read(SkynetService.AD_DIR + "pushed.apk"));
        assertNull(SkynetDatabase.getDownloadByPackage("com.example.pushed"));
        assertEquals("a1", routes.promotes.get(0).get("aid"));
        // a silent push download records its completion for the next post
        assertEquals("m1", SkynetDatabase.loadPushes(5).get(0).mid);

        // Advancing the main looper by SYNC_INTERVAL runs the next sync. The wait ends once the
        // server has two push posts and none remain stored, and the first post carries m1.
        ShadowLooper.idleMainLooper(SkynetService.SYNC_INTERVAL, java.util.concurrent.TimeUnit.MILLISECONDS);
        await(() -> routes.pushes.size() == 2 && SkynetDatabase.loadPushes(5).isEmpty());
        assertEquals("m1", routes.pushes.get(0).get("mid"));
    }

    @Test
    public void theConfigMergeKeepsTheStoredTimesAndAnythingButEnableStopsTheService() throws Exception {
        SkynetDatabase.initHelper(app);
        ServiceConfig old = new ServiceConfig();
        old.lastGatherTime = 123;
        old.pushInterval = 1;
        SkynetDatabase.saveConfig(old);
        // The server sends allowService "disable" and pushInterval 9. The merge takes those values
        // but keeps the stored lastGatherTime 123, and the service then stops itself.
        routes.config.put("allowService", "disable").put("pushInterval", 9);
        final SkynetService service = start(null);

        await(() -> shadowOf(service).isStoppedBySelf());
        ServiceConfig stored = SkynetDatabase.loadConfig();
        assertEquals(9, stored.pushInterval);
        assertEquals(123, stored.lastGatherTime);
        assertEquals("disable", stored.allowService);
    }

    @Test
    public void eachEventTypeKeepsItsOwnCountAndAPostedTypeIsDeletedAlone() throws Exception {
        SkynetDatabase.initHelper(app);
        // Events 1, 2 and 2 are saved to both tables. Rows merge per event type with a count, so
        // type 1 reads 1 and type 2 reads 2.
        for (int event : new int[] {1, 2, 2}) {
            StatisticsPromote promote = new StatisticsPromote();
            promote.aid = "a1";
            promote.bid = "b1";
            promote.packageName = "com.example.game";
            promote.eventType = event;
            SkynetDatabase.savePromote(promote);
            StatisticsPush push = new StatisticsPush();
            push.mid = "m1";
            push.eventType = event;
            SkynetDatabase.savePush(push);
        }
        assertEquals(1, SkynetDatabase.loadPromotes(1).get(0).count);
        assertEquals(2, SkynetDatabase.loadPromotes(2).get(0).count);
        assertEquals(1, SkynetDatabase.loadPushes(1).get(0).count);
        assertEquals(2, SkynetDatabase.loadPushes(2).get(0).count);
        // Deleting the loaded type-2 rows must leave the type-1 rows in place.
        SkynetDatabase.deletePromotes(SkynetDatabase.loadPromotes(2));
        SkynetDatabase.deletePushes(SkynetDatabase.loadPushes(2));
        assertTrue(SkynetDatabase.loadPromotes(2).isEmpty());
        assertEquals(1, SkynetDatabase.loadPromotes(1).size());
        assertEquals(1, SkynetDatabase.loadPushes(1).size());
    }

    @Test
    public void anAdBroadcastDownloadsWithAProgressNotificationThenInstalls() throws Exception {
        final SkynetService service = start(null);
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The hold keeps the download open so the test can see status 3 together with its progress
        // notification.
        routes.hold = new CountDownLatch(1);
        Ad ad = ad("com.example.ad", routes.file("ad.apk", 50000, true));
        AdHelper.sendAdDownloadBroadcast(ad, app, "b1", "c1", "g1", "p1", true);
        await(() -> status(SkynetDatabase.getDownloadByPackage("com.example.ad").id) == 3
                && shadowOf(nm).getAllNotifications().size() == 1);
        final long id = SkynetDatabase.getDownloadByPackage("com.example.ad").id;
        // The progress notification's id is the download row id cast to int.
        Notification progress = shadowOf(nm).getNotification((int) id);
        assertEquals("com.example.ad", progress.extras.getString(Notification.EXTRA_TITLE));

        // Releasing the hold lets the download finish. Its notification is then removed and an
        // installer intent points at the renamed apk's file URI.
        routes.hold.countDown();
        await(() -> service.pendingItems.containsKey("com.example.ad"));
        assertEquals(0, shadowOf(nm).getAllNotifications().size());
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Uri.fromFile(new File(SkynetService.AD_DIR + "com.example.ad.apk")), install.getData());
        assertArrayEquals(ServiceRoutes.content("ad.apk", 50000), read(SkynetService.AD_DIR + "com.example.ad.apk"));
        // the row read back for the install tracking names the renamed file, not the .tmp one
        assertEquals(SkynetService.AD_DIR + "com.example.ad.apk",
                ((SkynetDatabase.DownloadRecord) service.pendingItems.get("com.example.ad")).path);
        // the click (1), start (2) and completion (4) of the ad, with the broadcast's ids
        for (int event : new int[] {1, 2, 4}) {
            StatisticsPromote p = SkynetDatabase.loadPromotes(event).get(0);
            assertEquals("ad-com.example.ad", p.aid);
            assertEquals("c1", p.cid);
        }
        // A completed download's row is deleted.
        assertEquals(-1, status(id));
    }

    @Test
    public void aNotificationsDownloadActionQueuesTheDownload() throws Exception {
        final SkynetService service = start(null);
        NotificationInfo info = new NotificationInfo();
        info.title = "New";
        info.action = "skynet.download.com.example.note";
        // Showing the notification registers a receiver for its action, whose prefix
        // "skynet.download." is followed by the package.
        service.showNotification(info);
        routes.hold = new CountDownLatch(1);
        // The broadcast carries type 3, the package, the file URL and an ad id. The queued row
        // takes type 3 from it.
        app.sendBroadcast(new Intent(info.action).setPackage(app.getPackageName()).putExtra("type", 3)
                .putExtra("a_package_name", "com.example.note").putExtra("a_url", routes.file("note.apk", 9000, true))
                .putExtra("a_adid", "n1"));
        await(() -> SkynetDatabase.getDownloadByPackage("com.example.note") != null
                && status(SkynetDatabase.getDownloadByPackage("com.example.note").id) == 3);
        assertEquals(3, SkynetDatabase.getDownloadByPackage("com.example.note").type);
        // The receiver for that action is unregistered once it has fired.
        assertFalse(service.registeredActions.containsKey(info.action));
        // Released so the download does not stay blocked after the test.
        routes.hold.countDown();
    }

    @Test
    public void aPausedDownloadKeepsItsRowAndFileAndResumesWithRange() throws Exception {
        @SuppressWarnings("unchecked")
        ServiceController<SkynetService>[] c = new ServiceController[1];
        start(c);
        String url = routes.file("big.apk", 30000, true);
        byte[] all = ServiceRoutes.content("big.apk", 30000);
        File tmp = new File(SkynetService.AD_DIR + "com.example.big.apk.tmp");
        // 10000 of the 30000 bytes are pre-written to the package's ".apk.tmp" file, so the
        // download resumes from that offset.
        try (FileOutputStream out = new FileOutputStream(tmp)) {
            out.write(all, 0, 10000);
        }
        routes.hold = new CountDownLatch(1);
        c[0].get().downloadAd(ad("com.example.big", url), 1, 1, null);
        final long id = SkynetDatabase.getDownloadByPackage("com.example.big").id;
        await(() -> status(id) == 3 && routes.ranges.size() == 1);
        // The service is destroyed while the hold blocks the transfer. The row becomes status 2
        // with targetSize 30000, and the .tmp file stays at 10000 bytes.
        c[0].destroy();
        routes.hold.countDown();
        await(() -> status(id) == 2);
        assertEquals(30000, SkynetDatabase.getDownloadById(id).targetSize);
        assertEquals(10000, tmp.length());
        assertEquals("bytes=10000-", routes.ranges.get(0));

        // Without the hold, the second service runs the resumed download to the end. It asks for
        // the same range again and yields the full content.
        routes.hold = null;
        final SkynetService again = start(null);
        again.downloadAd(ad("com.example.big", url), 1, 1, null);
        await(() -> again.pendingItems.containsKey("com.example.big"));
        assertEquals("bytes=10000-", routes.ranges.get(1));
        assertArrayEquals(all, read(SkynetService.AD_DIR + "com.example.big.apk"));
    }

    @Test
    public void aCancelledDownloadDeletesItsFileAndKeepsStatusSix() throws Exception {
        final SkynetService service = start(null);
        routes.hold = new CountDownLatch(1);
        service.downloadAd(ad("com.example.gone", routes.file("gone.apk", 30000, true)), 1, 1, null);
        final long id = SkynetDatabase.getDownloadByPackage("com.example.gone").id;
        await(() -> status(id) == 3);
        // Message 3 with the row id cancels the download. Idling the main looper delivers it
        // before the hold is released.
        service.sendMessage(3, id);
        ShadowLooper.idleMainLooper();
        routes.hold.countDown();
        // A cancel ends at status 6 with the task removed and the .tmp file deleted, and it is
        // counted as a type-3 promote.
        await(() -> status(id) == 6 && !service.downloadTasks.containsKey("" + id));
        assertFalse(new File(SkynetService.AD_DIR + "com.example.gone.apk.tmp").exists());
        assertEquals(1, SkynetDatabase.loadPromotes(3).size());
    }

    @Test
    public void aServerWithoutRangeSendsTheWholeFileAgain() throws Exception {
        final SkynetService service = start(null);
        byte[] all = ServiceRoutes.content("plain.apk", 20000);
        try (FileOutputStream out = new FileOutputStream(SkynetService.AD_DIR + "com.example.plain.apk.tmp")) {
            out.write(all, 0, 5000);
        }
        service.downloadAd(ad("com.example.plain", routes.file("plain.apk", 20000, false)), 1, 1, null);
        await(() -> service.pendingItems.containsKey("com.example.plain"));
        // A Range request is still sent for the 5000 bytes on disk. The server ignores it, and the
        // result must be exactly the whole file, not the old prefix followed by the file.
        assertEquals("bytes=5000-", routes.ranges.get(0));
        assertArrayEquals(all, read(SkynetService.AD_DIR + "com.example.plain.apk"));
    }

    @Test
    public void aFailedDownloadIsDeletedAndCounted() throws Exception {
        final SkynetService service = start(null);
        // Called with 3 rather than 1. The missing file's row is deleted and the failure is
        // counted as a type-4 push under the ad id.
        service.downloadAd(ad("com.example.missing", server.baseUrl() + "files/none.apk"), 3, 1, null);
        final long id = SkynetDatabase.getDownloadByPackage("com.example.missing").id;
        await(() -> status(id) == -1 && service.downloadTasks.isEmpty());
        assertEquals("ad-com.example.missing", SkynetDatabase.loadPushes(4).get(0).mid);
    }

    @Test
    public void expiredRowsAreSweptAndExpiredItemsSkipped() throws Exception {
        SkynetDatabase.initHelper(app);
        // The expired column is in seconds, like expiredTime.
        long now = System.currentTimeMillis() / 1000;
        ContentValues old = new ContentValues();
        old.put("_url", "http://x/old.apk");
        old.put("_path", "old.apk");
        old.put("_pkg", "com.example.old");
        old.put("expired", now - 10);
        SkynetDatabase.helper.getWritableDatabase().insert("downloads", null, old);
        PushDownloadItem live = new PushDownloadItem();
        live.url = "http://x/live.apk";
        live.packageName = "com.example.live";
        live.expiredTime = now + 60;
        PushDownloadItem dead = new PushDownloadItem();
        dead.url = "http://x/dead.apk";
        dead.packageName = "com.example.dead";
        dead.expiredTime = now - 1;
        // Saving the list sweeps rows whose expiry has passed and skips items that have already
        // expired. The live item is stored with status 1, type 3, and a path of AD_DIR plus its
        // URL's file name.
        SkynetDatabase.saveDownloadList(Arrays.asList(live, dead), 0);
        assertNull(SkynetDatabase.getDownloadByPackage("com.example.old"));
        assertNull(SkynetDatabase.getDownloadByPackage("com.example.dead"));
        SkynetDatabase.DownloadRecord r = SkynetDatabase.getDownloadByPackage("com.example.live");
        assertEquals(SkynetService.AD_DIR + "live.apk", r.path);
        assertEquals(1, r.status);
        assertEquals(3, r.type);
    }

    @Test
    public void anOlderDatabaseFileIsUpgraded() throws Exception {
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(SkynetService.SERVICE_DIR + "skynet.db", null);
        old.execSQL("CREATE TABLE downloads(_id INTEGER PRIMARY KEY, _url TEXT)");
        // Version 4 marks the file as older, so initHelper opening it runs the helper's upgrade.
        old.setVersion(4);
        old.close();
        SkynetDatabase.initHelper(app);
        // only the upgrade's drop and create gives the old table its new columns
        Cursor c = SkynetDatabase.helper.getWritableDatabase().query("downloads", null, null, null, null, null, null);
        assertTrue(c.getColumnIndex("_extras") >= 0);
        c.close();
    }

    @Test
    public void anInstallIsCountedOrReportedAsACheckpoint() throws Exception {
        final SkynetService service = start(null);
        // The two records differ in their sixth argument (1 and 2) and in their JSON extras. The
        // first install ends as a type-5 promote with cid c9, and the second as a checkpoint post
        // carrying its pid, cid and aid.
        service.pendingItems.put("com.example.ad", new SkynetDatabase.DownloadRecord(1, "u", "p", 1, 4, 1,
                1, "a9", "{\"cid\":\"c9\"}"));
        service.pendingItems.put("com.example.cp", new SkynetDatabase.DownloadRecord(2, "u", "p", 1, 4, 2,
                1, "a8", "{\"pid\":\"p8\",\"cid\":\"c8\",\"aid\":\"a8\"}"));
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.ad")));
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.cp")));
        await(() -> routes.checkpoints.size() == 1);
        assertEquals("c9", SkynetDatabase.loadPromotes(5).get(0).cid);
        assertEquals("p8", routes.checkpoints.get(0).get("pid"));
        assertEquals("c8", routes.checkpoints.get(0).get("cid"));
        assertEquals("a8", routes.checkpoints.get(0).get("aid"));
    }

    @Test
    public void anInactiveInstalledGameGetsAReminderThatLaunchesIt() throws Exception {
        final SkynetService service = start(null);
        PackageInfo info = new PackageInfo();
        info.packageName = "com.example.old";
        shadowOf(app.getPackageManager()).installPackage(info);
        ComponentName main = new ComponentName("com.example.old", "com.example.old.Main");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        // A launcher filter on the game's activity lets a launch intent be resolved for it.
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, launcher);
        // The game was last opened 9 days ago in games_log.
        SkynetDatabase.helper.getWritableDatabase().execSQL(
                "insert into games_log(pkg,game_name,last_open_time) values(?,?,?)",
                new Object[] {"com.example.old", "Old", System.currentTimeMillis() - 9 * 86400000L});
        SkynetService.config.allowCheckInactiveGame = true;
        // The check task is run directly instead of waiting for its schedule, with the static
        // config flag enabled just before.
        new ServiceCheckTask(service).run();

        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The reminder's id is the package name's hashCode, and its title is the game name
        // followed by a localized message.
        Notification n = shadowOf(nm).getNotification("com.example.old".hashCode());
        assertNotNull(n);
        assertEquals("Old" + DGCInternal.getInstance().getString("SERVICE_INACTIVE_GAME_MSG"),
                n.extras.getString(Notification.EXTRA_TITLE));
        // Sending the reminder's content intent fires its registered action. That action launches
        // the game's main activity and unregisters itself.
        n.contentIntent.send();
        await(() -> service.registeredActions.isEmpty());
        assertEquals(main, shadowOf(app).getNextStartedActivity().getComponent());
    }
}
