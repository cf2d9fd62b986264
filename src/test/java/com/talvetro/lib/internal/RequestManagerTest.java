/*
 * Runs the SDK's RequestManager against a local GameCenterServer under Robolectric and checks
 * three ways a request can end: a successful answer, an error answer from a route, and no server
 * at all. Each test initialises DGC with an app key and secret, then send() issues the request and
 * pumps the main looper until a callback fires, so every result is also checked as delivered on
 * the main thread.
 */
package com.talvetro.lib.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Looper;

import com.talvetro.TestSupport;
import com.talvetro.gamecenter.DGC;
import com.talvetro.gamecenter.DGCSettings;
import com.talvetro.gamecenter.config.AppConfig;
import com.talvetro.stub.GameCenterServer;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class RequestManagerTest {
    private GameCenterServer server;
    private Object result;
    private boolean onMainThread;

    @Before
    public void startServer() throws Exception {
        server = TestSupport.startServer();
        // Registered with route(), so the server answers only a correctly signed request; an
        // echoed name rather than a 401 invalid_signature shows that the signature matched.
        server.route("GET", "echo", new GameCenterServer.Handler() {
            @Override
            public Object handle(GameCenterServer.Request request) throws Exception {
                return new JSONObject().put("name", request.require("name"));
            }
        });
        // Always fails: the server turns the thrown Fail into status 409 with an error object
        // holding the code and message, and the message carries the posted nickname to show that
        // the form body was read.
        server.route("POST", "account/taken", new GameCenterServer.Handler() {
            @Override
            public Object handle(GameCenterServer.Request request) {
                throw new GameCenterServer.Fail(409, "name_taken", "taken: " + request.params.get("nickname"));
            }
        });
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private void init(String key, String secret) {
        DGC.initialize(Robolectric.buildActivity(Activity.class).setup().get(), new DGCSettings(key, secret), null);
    }

    private void send(String method, String path, Map<String, ?> params) throws InterruptedException {
        RequestManager.request(method, path, params, 257, -1, new Callback() {
            @Override
            public void onSuccess(Object r) {
                // Recorded so that send() can assert the callback ran on the main looper and not
                // on another thread.
                onMainThread = Looper.myLooper() == Looper.getMainLooper();
                // A null success is stored as "null" so that the wait loop in send() still sees an
                // answer.
                result = r == null ? "null" : r;
            }

            @Override
            public void onFail(AccountError error) {
                onMainThread = Looper.myLooper() == Looper.getMainLooper();
                result = error;
            }
        });
        // Waits up to 200 rounds of 20 ms, about 4 seconds of sleep, idling the shadow main looper
        // each round so that callbacks posted there get to run.
        for (int i = 0; i < 200 && result == null; i++) {
            Thread.sleep(20);
            ShadowLooper.shadowMainLooper().idle();
        }
        assertNotNull("no answer", result);
        assertTrue(onMainThread);
    }

    @Test
    public void aRequestSignedWithTheAppsKeyAndSecretIsAnswered() throws Exception {
        init("app-key", "app-secret");
        Map<String, String> params = new HashMap<String, String>();
        // A space, '&', '=' and a non-ASCII character all have to be encoded into the query and
        // decoded back by the server for the echo to match.
        params.put("name", "a b&c=\u4f60");
        send("GET", "echo", params);
        assertEquals("a b&c=\u4f60", new JSONObject((String) result).getString("name"));
    }

    @Test
    public void aServerErrorReachesOnFailAsAccountError() throws Exception {
        init("app-key", "app-secret");
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("nickname", "bob");
        send("POST", "account/taken", params);
        AccountError error = (AccountError) result;
        assertEquals("name_taken", error.code);
        assertEquals("taken: bob", error.message);
    }

    @Test
    public void noServerGivesAConnectionFailure() throws Exception {
        init("app-key", "app-secret");
        // Binding port 0 picks a free port, and closing the socket leaves nothing listening there,
        // so the connection is refused.
        java.net.ServerSocket closed = new java.net.ServerSocket(0);
        closed.close();
        AppConfig.baseUrl = "http://127.0.0.1:" + closed.getLocalPort() + "/";
        send("GET", "echo", null);
        assertEquals(AccountError.CONNECTION_FAILED, ((AccountError) result).code);
    }
}
