/*
 * Robolectric tests drive the ad code against a stub game-center server and a real activity,
 * covering exit-ad fetching and caching, the exit dialog's buttons, server, preloaded and local
 * popup ads, and the rules for opening, scaling, padding, placing, closing and timing ads. setUp
 * gives each test a new activity, a connected Wi-Fi network and an initialised DGC whose delegate
 * records the exit answer. Popup ads count as plain FrameLayout overlays in the shadow window
 * manager, read after the main looper is idled. Rule tests skip the server: they build ads with
 * ad(), show them through show(), or write the cached exit-ad list with writeExitAds().
 */
package com.talvetro.gamecenter.ads;

import static com.talvetro.TestSupport.await;
import static com.talvetro.TestSupport.startServer;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.talvetro.gamecenter.DGC;
import com.talvetro.gamecenter.DGCSettings;
import com.talvetro.gamecenter.background.DGCInternal;
import com.talvetro.gamecenter.resource.Ad;
import com.talvetro.gamecenter.resource.Ads;
import com.talvetro.gamecenter.service.SkynetService;
import com.talvetro.gamecenter.ui.ExitGameDialog;
import com.talvetro.gamecenter.ui.LoadingPopup;
import com.talvetro.stub.GameCenterServer;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/** The ads: exit ads and the exit dialog, popup, preloaded and positioned ads, their clicks. */
@RunWith(RobolectricTestRunner.class)
public class AdManagerTest {
    /**
     * One test stops this server and assigns a new one, so tearDown stops whichever instance is
     * current.
     */
    private GameCenterServer server;
    private Activity game;
    /**
     * Boxed so that null means the delegate was never asked; onClickExitGameAlert sets it.
     */
    private Boolean exitAnswer;

    @Before
    public void setUp() throws Exception {
        server = startServer();
        game = Robolectric.buildActivity(Activity.class).setup().get();
        // Reports the active network as connected Wi-Fi, so any connectivity check in the code
        // under test sees a network.
        ConnectivityManager cm = (ConnectivityManager) game.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // The key and secret match the ones the replacement server in the preload test is built
        // with.
        DGC.initialize(game, new DGCSettings("app-key", "app-secret"), new DGC.Delegate() {
            public void onUserLoggedIn(com.talvetro.gamecenter.resource.Player player) {
            }

            public void onUserLoggedIn() {
            }

            public void onClickExitGameAlert(boolean exit) {
                exitAnswer = exit;
            }
        });
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** The ad overlays in the window manager (the activity's window is not one). */
    private List<View> overlays() {
        // Views added by runnables posted to the main thread only reach the window manager once
        // the looper runs them.
        ShadowLooper.shadowMainLooper().idle();
        ShadowWindowManagerImpl wm = Shadow.extract(game.getWindowManager());
        List<View> list = new ArrayList<View>();
        for (View v : wm.getViews()) {
            // An exact class check, not instanceof, so FrameLayout subclasses such as the decor
            // view are not counted.
            if (v.getClass() == FrameLayout.class) {
                list.add(v);
            }
        }
        return list;
    }

    private Intent lastBroadcast() {
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        // Returns the most recent broadcast, or null when none was sent.
        return sent.isEmpty() ? null : sent.get(sent.size() - 1);
    }

    /**
     * Package and name come from the id, so "i2" gives package com.example.i2 and adName "adi2",
     * which the APK test relies on; showTime -1 keeps the ad up.
     */
    private static Ad ad(String id, int type, String position) {
        Ad ad = new Ad();
        ad.id = id;
        ad.packageName = "com.example." + id;
        ad.adName = "ad" + id;
        ad.type = type;
        ad.position = position;
        ad.showTime = -1;
        return ad;
    }

    /** Shows the ad as the popup flow does once its image is loaded; returns its overlay. */
    private ViewGroup show(Ad ad, Bitmap image) {
        new AdImageReadyListener(game, true).onAdLoaded(ad, image);
        // show() fails unless exactly one overlay exists, so loops that call it remove each
        // overlay before the next call.
        List<View> list = overlays();
        assertEquals(1, list.size());
        return (ViewGroup) list.get(0);
    }

    private static void writeExitAds(Context context, Ad... list) throws Exception {
        Ads ads = new Ads();
        ads.ads = new ArrayList<Ad>(Arrays.asList(list));
        // Writes the cached list to the private file "exit_ad_support", which pickRandomExitAd and
        // the exit dialog read and requestExitAds deletes once a day has passed.
        LoadingPopup.writeObjectToStream(context.openFileOutput("exit_ad_support", Context.MODE_PRIVATE), ads);
    }

    // ---- jobs ----

    @Test
    public void exitAdsAreFetchedAfterLoginCachedAndPickedForTheExitDialog() throws Exception {
        server.ads.exitAds.add(server.ads.ad("e1", "com.example.e1"));
        final DGCInternal internal = DGCInternal.getInstance();
        // The request is asynchronous, so the test waits for the stored "lastest_exit_ads" time
        // instead of checking at once.
        AdManager.requestExitAds();
        await(() -> internal.getLong("lastest_exit_ads") > 0);

        Ad picked = AdManager.pickRandomExitAd();
        assertEquals("e1", picked.id);
        // The image URL points at the stub server, whose test image is 120 pixels wide.
        assertTrue(picked.imageUrl.startsWith(server.baseUrl()));
        assertEquals(120, AdManager.loadCachedBitmap(picked.imageUrl).getWidth());
    }

    @Test
    public void theExitDialogDownloadsTheAdsAppCancelsOrLeavesTheGame() throws Exception {
        Ad x1 = ad("x1", 4, null);
        // A weight of 1 on the only ad makes it the one the dialog always picks.
        x1.percentage = 1;
        writeExitAds(game, x1);
        DGC.showExitDialog(game);
        ExitGameDialog dialog = (ExitGameDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The dialog labels the ad's button with its adName, "adx1".
        View adButton = findButton(dialog, "adx1");
        adButton.performClick();
        Intent download = lastBroadcast();
        assertEquals("ad_download_action", download.getAction());
        assertEquals("x1", ((Ad) download.getSerializableExtra("ad")).id);
        // The download broadcast carries the ad and a "cid" extra.
        assertEquals("ledou", download.getStringExtra("cid"));
        // The toast is posted, so it is only visible after the looper idles.
        ShadowLooper.shadowMainLooper().idle();
        assertEquals(String.format(DGCInternal.getInstance().getString("AD_CLICK_TOAST"), "adx1"),
                ShadowToast.getTextOfLatestToast());
        assertFalse(dialog.isShowing());

        DGC.showExitDialog(game);
        dialog = (ExitGameDialog) ShadowDialog.getLatestDialog();
        // "取消" (cancel) reports false to the delegate and keeps the activity open.
        findButton(dialog, "取消").performClick();
        assertEquals(Boolean.FALSE, exitAnswer);
        assertFalse(dialog.isShowing());
        assertFalse(game.isFinishing());

        DGC.showExitDialog(game);
        dialog = (ExitGameDialog) ShadowDialog.getLatestDialog();
        // "退出" (exit) finishes the activity.
        findButton(dialog, "退出").performClick();
        assertTrue(game.isFinishing());
        assertFalse(dialog.isShowing());
    }

    private static View findButton(Dialog dialog, String text) {
        ArrayList<View> found = new ArrayList<View>();
        // findViewsWithText matches case-insensitive substrings, so the loop keeps only a Button
        // whose text is exactly the one asked for.
        dialog.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        for (View v : found) {
            if (v instanceof Button && text.equals(((Button) v).getText().toString())) {
                return v;
            }
        }
        throw new AssertionError("no button " + text);
    }

    @Test
    public void aServerPopupAdShowsReportsDownloadsAndClosesAfterItsShowTime() throws Exception {
        // A showTime of 5 and autoDownload true, checked below as a closing delay in seconds and
        // as an immediate download broadcast.
        JSONObject p1 = server.ads.ad("p1", "com.example.p1").put("showTime", 5).put("autoDownload", true);
        server.ads.popupAds.put("slot", Arrays.asList(p1));
        DGC.showServerAd(game, "slot");
        // Fetching the list and the image is asynchronous, so the overlay is awaited.
        await(() -> overlays().size() == 1);
        ImageView image = (ImageView) ((ViewGroup) overlays().get(0)).getChildAt(0);
        assertEquals(120, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());
        assertEquals("p1", ((Ad) lastBroadcast().getSerializableExtra("ad")).id);
        // Waits until the stub has recorded a report under the key "p1:1".
        await(() -> server.ads.reports.containsKey("p1:1"));

        // Advancing the clock exactly 5 seconds is enough to remove the overlay.
        ShadowLooper.shadowMainLooper().idleFor(Duration.ofSeconds(5));
        assertTrue(overlays().isEmpty());
    }

    @Test
    public void aPreloadedAdIsToldAndShownLaterFromTheCache() throws Exception {
        // The slot holds q1 with a working image and q2 whose image URL does not exist on the
        // stub.
        server.ads.popupAds.put("pre", Arrays.asList(server.ads.ad("q1", "com.example.q1"),
                server.ads.ad("q2", "com.example.q2").put("imageUrl", server.baseUrl() + "promotion/images/none.png")));
        final List<Boolean> told = new ArrayList<Boolean>();
        DGC.PreloadADCallback callback = new DGC.PreloadADCallback() {
            public void onPreloadAdSuccess() {
                told.add(true);
            }

            public void onPreloadAdFailed() {
                told.add(false);
            }
        };
        DGC.preloadAd(game, "pre", callback);
        await(() -> told.size() == 1);
        assertEquals(Boolean.TRUE, told.get(0));
        // A successful preload only tells the callback; nothing is shown.
        assertTrue(overlays().isEmpty());
        DGC.preloadAd(game, "pre", callback); // the slot's current ad is now q2, whose image is missing
        await(() -> told.size() == 2);
        assertEquals(Boolean.FALSE, told.get(1));

        server.stop();
        // With the server down the preload fails rather than hanging, so the third answer is
        // false.
        DGC.preloadAd(game, "pre", callback); // nothing answers
        await(() -> told.size() == 3);
        assertEquals(Boolean.FALSE, told.get(2));
        server = new GameCenterServer("app-key", "app-secret").start(); // no ads there
        // The new server has no ads, so the overlay can only come from what the earlier preload
        // cached.
        DGC.showLocalAd(game, "pre");
        await(() -> overlays().size() == 1);
    }

    @Test
    public void aClickClearsTheOverlayAndConfirmsTheDownloadWhenTheAdAsks() throws Exception {
        Ad ad = ad("c1", 4, "0.5,0.5");
        // show_tips makes a click ask for confirmation; adType 1 reappears as downloadType 1 in
        // the broadcast.
        ad.show_tips = true;
        ad.adType = 1;
        ad.adTitle = "title c1";
        ViewGroup overlay = show(ad, Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888));
        // Clicking the image removes the overlay before the confirmation dialog appears.
        overlay.getChildAt(0).performClick();
        assertTrue(overlays().isEmpty());
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(confirm.isShowing());
        findButton(confirm, "确定").performClick();
        assertFalse(confirm.isShowing());
        Intent download = lastBroadcast();
        assertEquals("c1", ((Ad) download.getSerializableExtra("ad")).id);
        assertEquals(1, ((Ad) download.getSerializableExtra("ad")).downloadType);

        // Opens the same ad directly so the cancel path can be checked.
        AdManager.openAdPrivate(ad, game, true);
        confirm = ShadowDialog.getLatestDialog();
        findButton(confirm, "取消").performClick();
        assertFalse(confirm.isShowing());
        // Cancelling sends nothing, so the last broadcast is still the same intent object.
        assertSame(download, lastBroadcast());
    }

    // ---- rules ----

    @Test
    public void anInstalledAppIsLaunchedAndADownloadedApkInstalled() throws Exception {
        Ad ad = ad("i1", 1, null);
        PackageInfo info = new PackageInfo();
        info.packageName = ad.packageName;
        // Registers the ad's package with a launcher activity, so the package manager can resolve
        // a launch intent for it.
        shadowOf(game.getPackageManager()).installPackage(info);
        ComponentName main = new ComponentName(ad.packageName, ad.packageName + ".Main");
        shadowOf(game.getPackageManager()).addActivityIfNotPresent(main);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(game.getPackageManager()).addIntentFilterForActivity(main, launcher);
        AdManager.openAd(ad, game, true);
        assertEquals(main, shadowOf(game).getNextStartedActivity().getComponent());

        Ad other = ad("i2", 1, null);
        // The second ad is not installed, but an APK file exists under its adName, so opening it
        // starts an install instead.
        File apk = AdHelper.getApkFile(other.adName);
        apk.getParentFile().mkdirs();
        apk.createNewFile();
        AdManager.openAd(other, game, true);
        Intent install = shadowOf(game).getNextStartedActivity();
        assertEquals(apk.getPath(), install.getData().getPath());
        // The APK path is SkynetService.AD_DIR plus adName plus ".apk", here "adi2.apk".
        assertEquals(SkynetService.AD_DIR + "adi2.apk", apk.getPath());
    }

    @Test
    public void exitAdsAreAskedForAtMostOnceADay() throws Exception {
        DGCInternal internal = DGCInternal.getInstance();
        writeExitAds(game, ad("d1", 4, null));
        // A request 60 seconds after the last one leaves the cached file in place.
        internal.putLong("lastest_exit_ads", System.currentTimeMillis() - 60 * 1000);
        AdManager.requestExitAds();
        assertTrue(new File(game.getFilesDir(), "exit_ad_support").exists());
        // After 24 hours the request deletes the cache before fetching again.
        internal.putLong("lastest_exit_ads", System.currentTimeMillis() - 24 * 3600 * 1000L);
        AdManager.requestExitAds();
        assertFalse(new File(game.getFilesDir(), "exit_ad_support").exists());
    }

    @Test
    public void theExitAdIsPickedByWeight() throws Exception {
        Ad never = ad("w1", 4, null);
        Ad always = ad("w2", 4, null);
        always.percentage = 3;
        writeExitAds(game, never, always, ad("w3", 4, null));
        // Thirty draws all landing on w2 show that ads left with ad()'s untouched percentage are
        // never picked; a list holding only such an ad gives null.
        for (int i = 0; i < 30; i++) {
            assertEquals("w2", AdManager.pickRandomExitAd().id);
        }
        writeExitAds(game, never);
        assertNull(AdManager.pickRandomExitAd());
    }

    @Test
    public void imgSizeScalesTheImageWithAnyOfItsSeparatorsAndWithoutOneLeavesItsSize() {
        // For a 120x80 bitmap, "*", "x" and "X" each split the size into 60x30, while "60" alone
        // leaves 120x80; the size string is the assertion message.
        for (String size : new String[] {"60*30", "60x30", "60X30", "60"}) {
            Ad ad = ad("s1", 1, null);
            ad.img_size = size;
            ViewGroup overlay = show(ad, Bitmap.createBitmap(120, 80, Bitmap.Config.ARGB_8888));
            Bitmap shown = ((BitmapDrawable) ((ImageView) overlay.getChildAt(0)).getDrawable()).getBitmap();
            assertEquals(size, size.equals("60") ? 120 : 60, shown.getWidth());
            assertEquals(size, size.equals("60") ? 80 : 30, shown.getHeight());
            // Removed so that show() sees a single overlay on the next pass.
            game.getWindowManager().removeView(overlay);
        }
    }

    @Test
    public void adMatrixMovesThePositionedImageAndABadOneLeavesItInPlace() {
        Ad ad = ad("m1", 4, "0,0");
        ad.adMatrix = "12,8";
        // At position "0,0", adMatrix "12,8" plus interval 2 gives padding 14 left and 10 top,
        // with 2 right and bottom.
        ad.adInterval = 2;
        View image = show(ad, Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888)).getChildAt(0);
        assertEquals(Arrays.asList(14, 10, 2, 2), Arrays.asList(image.getPaddingLeft(),
                image.getPaddingTop(), image.getPaddingRight(), image.getPaddingBottom()));
        game.getWindowManager().removeView(image.getRootView());

        // A semicolon is not parsed as the separator, so only the interval of 2 remains on the
        // left and top.
        ad.adMatrix = "12;8";
        image = show(ad, Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888)).getChildAt(0);
        assertEquals(2, image.getPaddingLeft());
        assertEquals(2, image.getPaddingTop());
    }

    @Test
    public void thePositionPicksOneOfNineAnchors() {
        // The nine corner, edge and centre fractions map to their gravities; "0.3,0.3" matches
        // none and falls back to LEFT|TOP.
        String[] positions = {"0,0", "0.5,0", "1,0", "0,0.5", "0.5,0.5", "1,0.5", "0,1", "0.5,1", "1,1", "0.3,0.3"};
        int[] gravities = {Gravity.LEFT | Gravity.TOP, Gravity.TOP | Gravity.CENTER_HORIZONTAL,
                Gravity.RIGHT | Gravity.TOP, Gravity.LEFT | Gravity.CENTER_VERTICAL, Gravity.CENTER,
                Gravity.RIGHT | Gravity.CENTER_VERTICAL, Gravity.LEFT | Gravity.BOTTOM,
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, Gravity.RIGHT | Gravity.BOTTOM,
                Gravity.LEFT | Gravity.TOP};
        for (int i = 0; i < positions.length; i++) {
            ViewGroup overlay = show(ad("g" + i, 4, positions[i]), Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888));
            assertEquals(positions[i], gravities[i], ((WindowManager.LayoutParams) overlay.getLayoutParams()).gravity);
            game.getWindowManager().removeView(overlay);
        }
    }

    @Test
    public void aTouchInTheRightStripClosesTheImageAd() {
        JsBridge popup = new JsBridge(game);
        AdTouchListener touch = new AdTouchListener(null, popup);
        popup.createImageAdView(Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888), false, null, touch);
        View image = ((ViewGroup) overlays().get(0)).getChildAt(0);
        // Lays the image out at 200x100 so the touch coordinates fall at known places.
        image.layout(0, 0, 200, 100);
        assertFalse(touch.onTouch(image, MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0)));
        // x 190 lies in the right strip, but y 60 is not in the closing area while y 40 is, so the
        // area is bounded vertically too.
        assertFalse(touch.onTouch(image, MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 190, 60, 0)));
        assertEquals(1, overlays().size());
        assertTrue(touch.onTouch(image, MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 190, 40, 0)));
        assertTrue(overlays().isEmpty());
    }

    @Test
    public void anAdWithShowTimeMinusOneStaysUp() {
        show(ad("t1", 1, null), Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888));
        // An hour of clock time passes without the -1 showTime removing the overlay.
        ShadowLooper.shadowMainLooper().idleFor(Duration.ofHours(1));
        assertEquals(1, overlays().size());
    }
}
