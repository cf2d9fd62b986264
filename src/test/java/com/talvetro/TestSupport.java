package com.talvetro;

import android.app.Activity;

import com.talvetro.gamecenter.DGC;
import com.talvetro.gamecenter.DGCSettings;
import com.talvetro.gamecenter.background.DGCInternal;
import com.talvetro.gamecenter.background.SkynetDatabaseHelper;
import com.talvetro.gamecenter.config.AppConfig;
import com.talvetro.gc.offline.OfflineDatabase;
import com.talvetro.stub.GameCenterServer;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

/** Plumbing the SDK's tests share. */
public final class TestSupport {
    private TestSupport() {
    }

    /** Runs the main looper until done holds; requests to the stand-in take real time. */
    public static void await(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 1000; i++) {
            ShadowLooper.idleMainLooper();
            if (done.call()) {
                return;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("timed out");
    }

    /** The server stand-in on a free loopback port, the SDK's base URL pointed at it. */
    public static GameCenterServer startServer() throws Exception {
        GameCenterServer server = new GameCenterServer("app-key", "app-secret").start();
        AppConfig.baseUrl = server.baseUrl();
        return server;
    }

    /** A game's activity, with DGC initialized on it with the stand-in's key and secret and its update check done. */
    public static Activity initGame(DGC.Delegate delegate) throws Exception {
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        DGC.initialize(game, new DGCSettings("app-key", "app-secret"), delegate);
        await(() -> !DGCInternal.getInstance().isUpdateChecking());
        return game;
    }

    /** The singletons outlive a test, its files do not. */
    public static void resetSingletons() throws Exception {
        SkynetDatabaseHelper helper = (SkynetDatabaseHelper) staticField(SkynetDatabaseHelper.class, "instance").get(null);
        if (helper != null) {
            helper.close();
        }
        staticField(SkynetDatabaseHelper.class, "instance").set(null, null);
        staticField(OfflineDatabase.class, "instance").set(null, null);
        staticField(DGCInternal.class, "instance").set(null, null);
    }

    private static Field staticField(Class<?> type, String name) throws Exception {
        Field f = type.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }
}
