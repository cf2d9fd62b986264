/*
 * Tests the SDK's WebNav screen under Robolectric through GameScreen, a subclass that supplies the
 * WebView, the entrance path, the JS interface name and one extra action. Action calls are
 * recorded in the static list "shown", which setUp clears. The tests cover: waiting on an SDK
 * account request before loading the page, the JS bridge and back key, handling of web links,
 * mail, phone, "dgc:" and download links depending on network type, and refusal of actions missing
 * from the list.
 */
package com.talvetro.gamecenter.ui;

import static com.talvetro.TestSupport.await;
import static com.talvetro.TestSupport.initGame;
import static com.talvetro.TestSupport.startServer;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.talvetro.gamecenter.DGC;
import com.talvetro.gamecenter.background.DGCInternal;
import com.talvetro.gamecenter.config.AppConfig;
import com.talvetro.gamecenter.resource.AccountResult;
import com.talvetro.lib.internal.AccountError;
import com.talvetro.lib.internal.LibraryImpl;
import com.talvetro.stub.GameCenterServer;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

/** The SDK's web screen as a game's subclass runs it: loading, page, JS bridge, links, back key. */
@RunWith(RobolectricTestRunner.class)
public class WebNavTest {
    /**
     * Static because Robolectric creates the activity itself, so the test cannot hand it a list.
     */
    static final List<Object> shown = new ArrayList<Object>();

    /** A game's web screen, as the README shows one. */
    public static class GameScreen extends WebNav {
        /**
         * Stays null until the base screen calls initCustomView, which the first test uses to
         * detect that the screen has built its view.
         */
        WebView web;

        @Override
        protected View initCustomView() {
            web = new WebView(this);
            return web;
        }

        @Override
        protected WebView initWebView() {
            return web;
        }

        @Override
        protected String initEntrance() {
            return "web/index.html";
        }

        @Override
        protected String initJavaNativeInterface() {
            return "DGCNative";
        }

        @Override
        protected void addAction(List<String> actions) {
            // Calling super keeps the base actions, which include returnGame as the first test
            // shows, and then showScore is added.
            super.addAction(actions);
            actions.add("showScore");
        }

        /**
         * Gets the action's JSON as a map; a whole-number score arrives as an Integer, which the
         * tests compare with 42 and 7.
         */
        public void showScore(Map<String, Object> data) {
            shown.add(data.get("score"));
        }

        /**
         * Public and of the action shape but never added to the list; the last test checks that
         * dispatch skips it.
         */
        public void unlisted(Map<String, Object> data) {
            shown.add("unlisted");
        }
    }

    private GameCenterServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        shown.clear();
        server = startServer();
        initGame(null);
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static void network(int type, String name) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // The shadow factory takes no type name, so the name is set through the private field
        // afterwards; the active network then reports both the given type and that name.
        NetworkInfo info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true,
                NetworkInfo.State.CONNECTED);
        ReflectionHelpers.setField(info, "mTypeName", name);
        shadowOf(cm).setActiveNetworkInfo(info);
    }

    private GameScreen open() {
        // setup() runs the activity through create, start and resume, so the screen is live on
        // return.
        return Robolectric.buildActivity(GameScreen.class).setup().get();
    }

    @Test
    public void theScreenWaitsForTheSdkThenOpensItsPageWhoseScriptCallsItsActions() throws Exception {
        // A loopback socket that accepts but never answers keeps the SDK's account request waiting
        // while the screen opens.
        ServerSocket stall = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        AppConfig.baseUrl = "http://127.0.0.1:" + stall.getLocalPort() + "/";
        DGCInternal.getInstance().requestAccount(new LibraryImpl.AccountListener() {
            public void onSuccess(AccountResult result) {
            }

            public void onFailure(AccountError error) {
            }
        }, false, false);
        // accept blocks until the request connects, so the request is surely pending before the
        // screen opens; baseUrl is then pointed back at the stub for what follows.
        Socket pending = stall.accept();
        AppConfig.baseUrl = server.baseUrl();
        GameScreen screen = open();
        ProgressDialog loading = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        assertNull(screen.web);
        // Closing both sockets ends the stalled request, after which the screen drops its progress
        // dialog and builds its view.
        pending.close();
        stall.close();
        await(() -> screen.web != null);
        assertFalse(loading.isShowing());
        // The page URL is the SDK base URL joined with initEntrance's relative path.
        assertEquals(server.baseUrl() + "web/index.html", shadowOf(screen.web).getLastLoadedUrl());
        assertFalse(screen.web.getSettings().getSavePassword());

        NativeObject bridge = (NativeObject) shadowOf(screen.web).getJavascriptInterface("DGCNative");
        // The action method must carry @JavascriptInterface, without which page scripts on current
        // Android cannot call it.
        assertNotNull(NativeObject.class.getMethod("action", String.class).getAnnotation(JavascriptInterface.class));
        bridge.action("{\"actionName\":\"showScore\",\"score\":42}");
        assertEquals(42, shown.get(0));

        screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // The back key does not close the screen; it hands back navigation to the page's script,
        // and only the returnGame action finishes the activity.
        assertEquals("javascript:DGC.Application.goBack()", shadowOf(screen.web).getLastLoadedUrl());
        bridge.action("{\"actionName\":\"returnGame\"}");
        assertTrue(screen.isFinishing());
    }

    @Test
    public void linksOpenOutsideDialOrMailAndTheDgcSchemeReachesTheActions() {
        GameScreen screen = open();
        WebViewClient client = shadowOf(screen.web).getWebViewClient();
        // A web link is taken from the WebView and started as an outside activity with the same
        // URL.
        assertTrue(client.shouldOverrideUrlLoading(screen.web, "https://www.example.org/"));
        assertEquals("https://www.example.org/", shadowOf(app).getNextStartedActivity().getDataString());
        client.shouldOverrideUrlLoading(screen.web, "tel:10086");
        Intent dial = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:10086", dial.getDataString());
        client.shouldOverrideUrlLoading(screen.web, "mailto:help@example.org");
        // A mailto link is wrapped in a chooser, so the mail intent sits in the started intent's
        // EXTRA_INTENT.
        Intent mail = shadowOf(app).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("mailto:help@example.org", mail.getDataString());

        // The dgc: scheme carries URL-encoded action JSON, which is decoded and dispatched like a
        // bridge call.
        client.shouldOverrideUrlLoading(screen.web, "dgc:%7B%22actionName%22:%22showScore%22,%22score%22:7%7D");
        assertEquals(7, shown.get(0));
    }

    @Test
    public void aDownloadOverAMobileNetworkAsksFirstAndOverWifiStartsAtOnce() {
        // External storage is mounted first so the download path is taken.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        network(ConnectivityManager.TYPE_MOBILE, "MOBILE");
        GameScreen screen = open();
        WebViewClient client = shadowOf(screen.web).getWebViewClient();
        client.shouldOverrideUrlLoading(screen.web, "http://127.0.0.1/game.apk");
        // On a mobile network nothing starts until the user answers the question dialog.
        assertNull(shadowOf(app).getNextStartedActivity());
        AlertDialog question = ShadowAlertDialog.getLatestAlertDialog();
        question.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs the work posted by the button click, which starts the download activity.
        ShadowLooper.idleMainLooper();
        assertEquals("http://127.0.0.1/game.apk", shadowOf(app).getNextStartedActivity().getDataString());

        network(ConnectivityManager.TYPE_WIFI, "WIFI");
        client.shouldOverrideUrlLoading(screen.web, "http://127.0.0.1/pack.zip");
        // Over Wi-Fi the download starts at once with no question.
        assertEquals("http://127.0.0.1/pack.zip", shadowOf(app).getNextStartedActivity().getDataString());
    }

    @Test
    public void anActionMissingFromTheListIsNotCalled() {
        GameScreen screen = open();
        // An action missing from the list is not dispatched even though GameScreen has a public
        // method of that name.
        screen.dispatch("{\"actionName\":\"unlisted\"}");
        screen.dispatch("{\"actionName\":\"changeTitle\",\"title\":\"t\"}");
        assertTrue(shown.isEmpty());
        // The changeTitle call leaves the screen running and records nothing.
        assertFalse(screen.isFinishing());
    }
}
