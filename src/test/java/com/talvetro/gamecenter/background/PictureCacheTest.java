/*
 * Checks PictureCache.load and trimCache against the local server's web routes and a cache
 * directory under SkynetService.SERVICE_DIR. load reports through the callback, which records
 * either the returned cache path or "failed" in results. The tests read results right after load
 * returns, so these loads call back before they return. setUp empties the cache directory so that
 * server hit counts and file counts start from zero.
 */
package com.talvetro.gamecenter.background;

import static com.talvetro.TestSupport.initGame;
import static com.talvetro.TestSupport.startServer;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import com.talvetro.gamecenter.service.SkynetService;
import com.talvetro.stub.GameCenterServer;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

/** The picture cache: download and keep, cache hits within the expiry, its failures, its bound. */
@RunWith(RobolectricTestRunner.class)
public class PictureCacheTest {
    private static final String DIR = SkynetService.SERVICE_DIR + "picCache/";
    private GameCenterServer server;
    private final List<String> results = new ArrayList<String>();
    private final PictureCache.Callback callback = new PictureCache.Callback() {
        public void onSuccess(String pictureUrl, String cachePath) {
            results.add(cachePath);
        }

        public void onFailure(String pictureUrl) {
            results.add("failed");
        }
    };

    @Before
    public void setUp() throws Exception {
        server = startServer();
        initGame(null);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // mkdirs comes first so that listFiles returns an array rather than null on a first run.
        // Every leftover file is then removed so that none can count as a cache hit.
        new File(DIR).mkdirs();
        for (File f : new File(DIR).listFiles()) {
            f.delete();
        }
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void aPictureIsDownloadedOnceThenServedFromTheCacheUntilItExpires() {
        String url = server.web.picture("avatar");
        // Two loads inside the 60000 ms expiry lead to one server hit; the second load is answered
        // from the cached file.
        PictureCache.load(url, 60000, callback);
        PictureCache.load(url, 60000, callback);
        assertEquals(1, (int) server.web.pictureHits.get("avatar"));
        File cached = new File(results.get(0).substring("file://".length()));
        assertTrue(cached.length() > 0);
        assertEquals(results.get(0), results.get(1));

        // Backdating the file by 120000 ms makes it older than the 60000 ms expiry. The third load
        // therefore fetches again (hit count 2), but still writes to the same path.
        cached.setLastModified(System.currentTimeMillis() - 120000);
        PictureCache.load(url, 60000, callback);
        assertEquals(2, (int) server.web.pictureHits.get("avatar"));
        assertEquals(results.get(0), results.get(2));
    }

    @Test
    public void withoutStorageOrWithoutThePictureOrItsUrlTheLoadFails() {
        // An empty URL, a picture the server lacks, and removed storage each give "failed". With
        // storage removed, the avatar is never even requested, so its hit count stays null.
        PictureCache.load("", 60000, callback);
        PictureCache.load(server.baseUrl() + "web/images/none.png", 60000, callback);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        String url = server.web.picture("avatar");
        PictureCache.load(url, 60000, callback);
        assertEquals(3, results.size());
        assertEquals("failed", results.get(0));
        assertEquals("failed", results.get(1));
        assertEquals("failed", results.get(2));
        assertEquals(null, server.web.pictureHits.get("avatar"));
    }

    @Test
    public void trimmingKeepsRoomUnderFiveHundredFilesDeletingTheOldestFirst() throws Exception {
        long now = System.currentTimeMillis();
        for (int i = 0; i < 502; i++) {
            File f = new File(DIR, "p" + i);
            f.createNewFile();
            // Even files get offsets of 0 to 500 s, and odd ones get offsets from 999 s down to
            // 499 s (i = 1 gives 999, i = 501 gives 499). The three oldest are therefore p0, p2
            // and p4 at 0, 2 and 4 s, which shows that deletion follows modification time rather
            // than name or creation order.
            f.setLastModified(now - 1000000 + (i % 2 == 0 ? i : 1000 - i) * 1000L);
        }
        // 502 files with trimCache(1) leave 499, so exactly three are deleted.
        PictureCache.trimCache(1);
        assertEquals(499, new File(DIR).listFiles().length);
        for (String gone : new String[] {"p0", "p2", "p4"}) {
            assertFalse(new File(DIR, gone).exists());
        }
    }
}
