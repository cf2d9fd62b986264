/*
 * Drives the SDK's download path against a local GameCenterServer. It covers the update found at
 * initialize, the update dialog's confirm and cancel buttons, and the LoadingPopup shown while an
 * update downloads, including its own cancel button. It also covers resuming from a .tmp file with
 * a Range request, a resource downloaded whole from a server that sends no ranges, and a full
 * disk. Requests run on a real thread, so each step waits through await. The routes' hold latch
 * keeps a download open until it is released.
 */
package com.talvetro.download;

import static com.talvetro.TestSupport.await;
import static com.talvetro.TestSupport.initGame;
import static com.talvetro.TestSupport.startServer;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talvetro.gamecenter.DGC;
import com.talvetro.gamecenter.DGCSettings;
import com.talvetro.gamecenter.background.DGCInternal;
import com.talvetro.gamecenter.resource.ResourceItem;
import com.talvetro.stub.GameCenterServer;
import com.talvetro.stub.ServiceRoutes;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadow.api.Shadow;

@RunWith(RobolectricTestRunner.class)
public class DownloadThreadTest {
    private GameCenterServer server;
    private ServiceRoutes routes;
    private Activity game;
    private Application app;
    private DGCInternal internal;

    @Before
    public void setUp() throws Exception {
        server = startServer();
        routes = server.service;
        game = initGame(null);
        internal = DGCInternal.getInstance();
        app = RuntimeEnvironment.getApplication();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // External storage is registered with 100000 blocks, of which 50000 are free and
        // available; the full-disk case registers it again with 1.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 50000, 50000);
        // UPDATE_DIR is emptied so that a .tmp file left by another case is not resumed.
        new File(DGCInternal.UPDATE_DIR).mkdirs();
        for (File f : new File(DGCInternal.UPDATE_DIR).listFiles()) {
            f.delete();
        }
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Clicks the dialog button at that child index; in the cases below, 0 confirms and 1 cancels.
     */
    private static void click(AlertDialog dialog, int button) {
        ((ViewGroup) shadowOf(dialog).getView()).getChildAt(button).performClick();
    }

    /** The LoadingPopups on the screen: the windows whose root is a RelativeLayout. */
    private List<View> popups() {
        List<View> popups = new ArrayList<View>();
        for (View v : ((ShadowWindowManagerImpl) Shadow.extract(game.getWindowManager())).getViews()) {
            if (v instanceof RelativeLayout) {
                popups.add(v);
            }
        }
        return popups;
    }

    @Test
    public void initFindsTheUpdateWhichDownloadsWithAProgressPopupResumingItsTmpFileThenInstalls() throws Exception {
        routes.addUpdate(2, routes.file("game-2.apk", 300000, true), false, false);
        byte[] all = ServiceRoutes.content("game-2.apk", 300000);
        // The first 1000 bytes of the expected content are written as a partial .tmp, so the
        // download has to resume at byte 1000.
        try (FileOutputStream out = new FileOutputStream(DGCInternal.UPDATE_DIR + "game-2.apk.tmp")) {
            out.write(all, 0, 1000);
        }
        // Holding the server's response keeps the download running, so the popup can be seen.
        routes.hold = new CountDownLatch(1);
        DGC.initialize(game, new DGCSettings("app-key", "app-secret"), null);
        // The update check runs in the background, so it is still pending right after initialize
        // returns.
        assertTrue(internal.isUpdateChecking());
        await(() -> !internal.isUpdateChecking());
        click(ShadowAlertDialog.getLatestAlertDialog(), 0);
        await(() -> popups().size() == 1);
        // The popup's root holds a panel, and the panel's first child is the message text.
        TextView message = (TextView) ((ViewGroup) ((ViewGroup) popups().get(0)).getChildAt(0)).getChildAt(0);
        assertEquals("游戏更新中....", message.getText().toString());

        routes.hold.countDown();
        await(() -> popups().size() == 0);
        Intent install = shadowOf(app).getNextStartedActivity();
        File apk = new File(DGCInternal.UPDATE_DIR + "game-2.apk");
        assertEquals(Uri.fromFile(apk), install.getData());
        // The request asked only for the missing bytes, and the finished apk equals the full
        // content, so the .tmp prefix was kept and the rest appended to it.
        assertEquals("bytes=1000-", routes.ranges.get(0));
        assertArrayEquals(all, Files.readAllBytes(apk.toPath()));
    }

    @Test
    public void thePopupsCancelButtonStopsTheDownloadAndKeepsItsTmpFile() throws Exception {
        ResourceItem update = new ResourceItem();
        update.url = routes.file("game-3.apk", 300000, true);
        routes.hold = new CountDownLatch(1);
        internal.showUpdateDialog(update);
        click(ShadowAlertDialog.getLatestAlertDialog(), 0);
        await(() -> popups().size() == 1);
        ViewGroup panel = (ViewGroup) ((ViewGroup) popups().get(0)).getChildAt(0);
        ((ViewGroup) panel.getChildAt(2)).getChildAt(0).performClick();
        routes.hold.countDown();
        // the download thread writes what it read, then stops: the .tmp length stays the same
        File tmp = new File(DGCInternal.UPDATE_DIR + "game-3.apk.tmp");
        // seen[0] is the .tmp length at the last poll, and seen[1] counts the polls in a row where
        // it stayed the same and above zero; five such polls, 20 ms apart, count as stopped.
        long[] seen = {0, 0};
        await(() -> {
            seen[1] = tmp.length() > 0 && tmp.length() == seen[0] ? seen[1] + 1 : 0;
            seen[0] = tmp.length();
            return seen[1] == 5;
        });
        assertEquals(0, popups().size());
        assertEquals(null, shadowOf(app).getNextStartedActivity());
        assertTrue(tmp.length() < 300000);
        assertTrue(!new File(DGCInternal.UPDATE_DIR + "game-3.apk").exists());
    }

    @Test
    public void cancellingAForcedUpdateClosesTheGame() {
        ResourceItem update = new ResourceItem();
        update.url = routes.file("game-4.apk", 1000, true);
        // For a forced update, the cancel button (child 1) finishes the game activity and closes
        // the dialog.
        update.finishActivities = true;
        internal.showUpdateDialog(update);
        click(ShadowAlertDialog.getLatestAlertDialog(), 1);
        assertTrue(game.isFinishing());
        assertTrue(!ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    @Test
    public void aResourceAsksToBeInstalledOnceDownloadedWholeFromAServerWithoutRange() throws Exception {
        // pack.zip is served without ranges, so the whole file arrives even though a 1000-byte
        // .tmp exists; the result must equal the content itself, not the prefix followed by all of
        // it.
        byte[] all = ServiceRoutes.content("pack.zip", 5000);
        try (FileOutputStream out = new FileOutputStream(DGCInternal.UPDATE_DIR + "pack.zip.tmp")) {
            out.write(all, 0, 1000);
        }
        ResourceItem resource = new ResourceItem();
        resource.url = routes.file("pack.zip", 5000, false);
        resource.autoInstall = true;
        // The dialog showing before the download, kept so the wait can tell when a new dialog
        // appears.
        final AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        internal.downloadResource(resource);
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != before);
        // A resource downloads without a progress popup; with autoInstall it asks by dialog, and
        // confirming opens the file.
        assertEquals(0, popups().size());
        click(ShadowAlertDialog.getLatestAlertDialog(), 0);
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals(Uri.fromFile(new File(DGCInternal.UPDATE_DIR + "pack.zip")), open.getData());
        assertArrayEquals(all, Files.readAllBytes(new File(DGCInternal.UPDATE_DIR + "pack.zip").toPath()));
        assertTrue(!ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    @Test
    public void withoutFreeSpaceTheUpdateFailsWithItsMessage() throws Exception {
        // Only one free block is left, too few for the download, so it fails with a toast and
        // leaves no apk behind.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 1, 1);
        ResourceItem update = new ResourceItem();
        update.url = routes.file("huge.apk", 10000, true);
        internal.showUpdateDialog(update);
        click(ShadowAlertDialog.getLatestAlertDialog(), 0);
        await(() -> "更新失败".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, popups().size());
        assertTrue(!new File(DGCInternal.UPDATE_DIR + "huge.apk").exists());
    }
}
