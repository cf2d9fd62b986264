/*
 * Checks DGC's initialization, both directly and through PlatformExtension's ledou context. It
 * then checks what DGCInternal provides: settings, channel id, asset strings and images, signed
 * requests to a local GameCenterServer, saved credentials, error texts and toasts. Each case
 * builds a new Robolectric activity as the game and checks that it becomes the SDK's host.
 */
package com.talvetro.gamecenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.app.Activity;

import com.adobe.fre.FREArray;
import com.adobe.fre.FREContext;
import com.adobe.fre.FREExtension;
import com.adobe.fre.FREObject;
import com.meltavex.igames.ane.PlatformExtension;
import com.talvetro.gamecenter.background.DGCInternal;
import com.talvetro.gamecenter.bean.RegisterResult;
import com.talvetro.gamecenter.config.AppConfig;
import com.talvetro.lib.internal.AccountError;
import com.talvetro.lib.internal.RequestManager;
import com.talvetro.stub.GameCenterServer;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DGCTest {

    /**
     * Initializes DGC on a new activity, which becomes both the host activity and the top
     * activity.
     */
    private DGCInternal init(String key, String secret) {
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        DGC.initialize(game, new DGCSettings(key, secret), null);
        DGCInternal internal = DGCInternal.getInstance();
        assertSame(game, internal.getHostActivity());
        assertSame(game, internal.getTopActivity());
        return internal;
    }

    /** What AIR does: createContext("ledou"), then logic_function 1 with [key, secret]. */
    private DGCInternal initThroughTheExtension(Activity game, String key, String secret) throws Exception {
        FREContext.setHost(game, null);
        FREExtension extension = new PlatformExtension();
        extension.initialize();
        FREContext context = extension.createContext("ledou");
        // Code 1 passes the key and the secret as a two-element FREArray.
        context.getFunctions().get("logic_function").call(context, new FREObject[] {FREObject.newObject(1),
                new FREArray(FREObject.newObject(key), FREObject.newObject(secret))});
        return DGCInternal.getInstance();
    }

    /**
     * Registers an account through RequestManager with the SDK's channel id and device identifier;
     * the result is a RegisterResult on success or an AccountError when the server refuses.
     */
    private Object register(DGCInternal internal, String nickname) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("nickname", nickname);
        params.put("password", "secret-pwd");
        params.put("channel_id", internal.getChannelId());
        params.put("device_identifier", internal.getDeviceIdentifier());
        return RequestManager.execute("POST", "account/register", params, 4352, 200);
    }

    @Test
    public void ledouInitSetsTheSdkUpAndARequestSignedWithOtherSettingsIsRefused() throws Exception {
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        // This server accepts requests only when they are signed with key-1 and secret-1.
        GameCenterServer server = new GameCenterServer("key-1", "secret-1").start();
        AppConfig.baseUrl = server.baseUrl();
        try {
            DGCInternal internal = initThroughTheExtension(game, "key-1", "secret-1");
            assertSame(game, internal.getHostActivity());
            assertEquals("key-1", internal.getSettings().appKey);
            assertEquals("secret-1", internal.getSettings().appSecret);
            // The type given to createContext becomes the channel id.
            assertEquals("ledou", internal.getChannelId());
            // the manifest's package, the assets' texts and images
            assertEquals("com.meltavex.ane.sn", internal.getContext().getPackageName());
            assertEquals("登录失败", internal.getString("chat_login_fail"));
            // AD_CLICK_TOAST is a format string that takes one argument, the game's name.
            assertEquals("正在下载游戏", String.format(internal.getString("AD_CLICK_TOAST"), "游戏"));
            assertNotNull(internal.getDrawable("chat_btn_close.png"));
            assertNotNull(internal.getDrawable("dgc_bg_top_bar.9.png"));
            // A missing image answers null instead of throwing.
            assertNull(internal.getDrawable("no_such_image.png"));
            assertNotNull(((RegisterResult) register(internal, "player1")).token);

            // Initializing again with another secret makes the next request's signature fail, and
            // the server keeps no account for that request.
            initThroughTheExtension(game, "key-1", "secret-2");
            AccountError refused = (AccountError) register(internal, "player2");
            assertEquals("invalid_signature", refused.code);
            assertNull(server.findAccount("player2"));
        } finally {
            server.stop();
        }
    }

    @Test
    public void savedCredentialsAndDeviceIdOutliveANewInitialize() {
        DGCInternal internal = init("key-1", "secret-1");
        internal.setAccessToken("token-1");
        internal.saveAccessCredentials("token-1", "s-1");
        String device = internal.getDeviceIdentifier();

        // A second initialize with new settings replaces the app key, the game's id and
        // AppConfig.gameId, while the saved access token and the device identifier carry over.
        internal = init("key-2", "secret-2");
        assertEquals("key-2", internal.getSettings().appKey);
        assertEquals("key-2", internal.getGame().id);
        assertEquals("key-2", AppConfig.gameId);
        assertEquals("token-1", internal.getAccessToken());
        assertEquals(device, internal.getDeviceIdentifier());
    }

    @Test
    public void errorMessagesTellNoAnswerFromAServerError() {
        DGCInternal internal = init("key-1", "secret-1");
        // With no answer from the server, CONNECTION_FAILED gives the connection-failure text; a
        // server error's own message is shown as it is, and an empty message falls back to the
        // generic server-error text.
        assertEquals("连接失败", internal.getErrorMessage(new AccountError(AccountError.CONNECTION_FAILED, null)));
        assertEquals("密码错误", internal.getErrorMessage(new AccountError("403", "密码错误")));
        assertEquals("服务器错误", internal.getErrorMessage(new AccountError("500", "")));
    }

    @Test
    public void aToastFromAnotherThreadShowsOnTheMainThread() throws Exception {
        final DGCInternal internal = init("key-1", "secret-1");
        Thread worker = new Thread(new Runnable() {
            @Override
            public void run() {
                // makeToast is called from a worker thread, not the main thread.
                internal.makeToast(internal.getString("UPDATE_SCORE_SUC"));
            }
        });
        worker.start();
        worker.join();
        // Nothing shows until the main looper runs, so the toast was posted to the main thread.
        assertNull(ShadowToast.getTextOfLatestToast());
        ShadowLooper.shadowMainLooper().idle();
        assertEquals("成绩上传成功", ShadowToast.getTextOfLatestToast());
    }
}
