/*
 * Tests the extension's "ledou" login dialog under Robolectric against the stub game-center
 * server. Each test starts from reset singletons and a fresh server. A blank activity hosts the
 * extension context, and logic_function 1 registers the game's key and secret. Each test then
 * opens a ChatroomLoginDialog with logic_function 2 and works it only through its numbered view
 * ids, its top bar and the back key. Results are read from three places: the status events the
 * host callback records, the server's account, session and login maps, and the SDK's current
 * player and stored values.
 */
package com.talvetro.gamecenter.ui;

import static com.talvetro.TestSupport.await;
import static com.talvetro.TestSupport.resetSingletons;
import static com.talvetro.TestSupport.startServer;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.TextView;

import com.adobe.fre.FREArray;
import com.adobe.fre.FREContext;
import com.adobe.fre.FREObject;
import com.meltavex.igames.ane.PlatformExtension;
import com.talvetro.gamecenter.background.DGCInternal;
import com.talvetro.gamecenter.config.AppConfig;
import com.talvetro.gamecenter.resource.Player;
import com.talvetro.stub.GameCenterServer;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** The login dialog of the extension's "ledou" login, driven through its own views, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class LoginDialogTest {
    /**
     * Started anew in each setUp and stopped after each test; tests create accounts on it and read
     * its accounts, sessions and login maps to check what reached the server.
     */
    private GameCenterServer server;
    /**
     * Plain activity that hosts the extension; the dialogs found through ShadowDialog belong to
     * it.
     */
    private Activity game;
    /** The status events the game got from the extension: "code level". */
    private final List<String> events = new ArrayList<String>();
    /**
     * Every call into the extension goes through this context's logic_function.
     */
    private FREContext ledou;

    @Before
    public void setUp() throws Exception {
        // the last login is kept in this test's own database
        resetSingletons();
        // The server must run before its base URL can be written into AppConfig on the next two
        // lines.
        server = startServer();
        // Both QQ URLs point at the stub, so the redirects that qqSignIn follows end at this
        // server; qqSignIn checks that each redirect starts with tencentRedirectUrl.
        AppConfig.tencentRedirectUrl = server.baseUrl() + "sns/tencent/callback?";
        AppConfig.qqLoginUrl = server.baseUrl() + "sns/tencent/login";
        game = Robolectric.buildActivity(Activity.class).setup().get();
        // Each status event is kept as "code level", so a login arrives as "login {json}", which
        // assertLoggedIn parses.
        FREContext.setHost(game, (code, level) -> events.add(code + " " + level));
        ledou = new PlatformExtension().createContext("ledou");
        // Code 1 must precede any open(); its "app-key" is the value assertLoggedIn expects as
        // "gameid" in every login event.
        logic(1, FREObject.newObject("app-key"), FREObject.newObject("app-secret"));
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * The first argument carries the numeric code and the second wraps all extra parameters in one
     * FREArray.
     */
    private void logic(int code, FREObject... params) {
        ledou.getFunctions().get("logic_function").call(ledou, new FREObject[] {FREObject.newObject(code), new FREArray(params)});
    }

    /** The game's login call: logic_function 2 with its extra. */
    private ChatroomLoginDialog open() throws Exception {
        logic(2, FREObject.newObject("ext-1"));
        // The cast fails unless the newest dialog is a ChatroomLoginDialog, so open() also checks
        // the dialog's type.
        ChatroomLoginDialog dialog = (ChatroomLoginDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    /** Waits for the game's count-th status event and returns it. */
    private String event(int count) throws Exception {
        // Counts are 1-based: event(1) waits until one event exists and returns events.get(0);
        // later calls return later events without clearing the list.
        await(() -> events.size() >= count);
        return events.get(count - 1);
    }

    /**
     * On the login page 122 is the account and 132 the password; on the register page 112, 122 and
     * 132 take name, password and repeat, as the tests type them.
     */
    private static void type(ChatroomLoginDialog dialog, int id, String text) {
        ((EditText) dialog.findViewById(id)).setText(text);
    }

    private static String text(ChatroomLoginDialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    private static void click(View view) {
        // A false return means the view had no click listener, so the assertion catches clicks on
        // the wrong view; idling then runs the work the click posted before the test checks
        // anything.
        assertTrue(view.performClick());
        ShadowLooper.shadowMainLooper().idle();
    }

    private static View loginRow(ChatroomLoginDialog dialog, int index) {
        // The children of view 141 are the login buttons: index 0 logs in with the typed account
        // and index 1 is the quick login.
        return ((ViewGroup) dialog.findViewById(141)).getChildAt(index);
    }

    private static View topBar(ChatroomLoginDialog dialog, int fromEnd) {
        ViewGroup bar = dialog.topBar;
        // A negative fromEnd picks the first child and any other value the last; for a three-child
        // bar, topBar(d, 1) returns child 2.
        return bar.getChildAt(fromEnd < 0 ? 0 : bar.getChildCount() - 1);
    }

    private static boolean onLoginPage(ChatroomLoginDialog dialog) {
        // The login page is the one showing view 181, the QQ button, with no backHandler set; the
        // sub-pages that tests open fail this check.
        return dialog.findViewById(181) != null && dialog.backHandler == null;
    }

    private static void back(ChatroomLoginDialog dialog) {
        // A full press is sent, down then up, and the looper is idled so the dialog's reaction has
        // run on return.
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        ShadowLooper.shadowMainLooper().idle();
    }

    /** The login event of the account: the extra, the game, the account's open id and a live game session. */
    private void assertLoggedIn(String event, String nickname) throws Exception {
        assertTrue(event, event.startsWith("login {"));
        // "login " is six characters, so the JSON object starts at index 6.
        JSONObject login = new JSONObject(event.substring(6));
        assertEquals("ext-1", login.getString("ext"));
        assertEquals("app-key", login.getString("gameid"));
        // The open id is expected to have exactly 32 characters.
        assertEquals(32, login.getString("openid").length());
        // The session id must map, in the server's game sessions, to the id of the named account,
        // so the event refers to a live session of that account.
        assertEquals(server.findAccount(nickname).id, server.login.gameSessions.get(login.getString("sessionid")));
        assertEquals(nickname, DGCInternal.getInstance().getCurrentPlayer().nickname);
    }

    @Test
    public void accountLoginThenTheMaskedLastAccountLogsInWithItsSession() throws Exception {
        server.createAccount("alice1", "secret1");
        ChatroomLoginDialog dialog = open();
        type(dialog, 122, "alice1");
        type(dialog, 132, "secret1");
        click(loginRow(dialog, 0));
        assertLoggedIn(event(1), "alice1");
        assertFalse(dialog.isShowing());
        // Saved so that the final assertion can prove the second login reused the stored session
        // instead of signing in again.
        int sessions = server.sessions.size();

        dialog = open();
        assertEquals("alice1", text(dialog, 122));
        assertEquals("******", text(dialog, 132));
        assertEquals(View.GONE, loginRow(dialog, 1).getVisibility());
        click(loginRow(dialog, 0));
        assertLoggedIn(event(2), "alice1");
        assertEquals(new JSONObject(events.get(0).substring(6)).getString("openid"),
                new JSONObject(events.get(1).substring(6)).getString("openid"));
        assertEquals(sessions, server.sessions.size());
    }

    @Test
    public void emptyFieldsSendNothing() throws Exception {
        ChatroomLoginDialog dialog = open();
        type(dialog, 122, "alice1");
        // A password of two spaces counts as empty, so input is checked after trimming and
        // rejected before any request.
        type(dialog, 132, "  ");
        click(loginRow(dialog, 0));
        assertEquals("帐号和密码不能为空", ShadowToast.getTextOfLatestToast());
        // rootFrame stays null and the server holds no session, so the click never got past the
        // check.
        assertNull(dialog.rootFrame);
        assertTrue(server.sessions.isEmpty());
    }

    @Test
    public void aWrongPasswordKeepsTheDialogWhichThenCancels() throws Exception {
        server.createAccount("alice1", "secret1");
        ChatroomLoginDialog dialog = open();
        // Back on the login page of a fresh dialog does not close it; only the second back, after
        // the failed login, cancels.
        back(dialog);
        assertTrue(dialog.isShowing());
        type(dialog, 122, "alice1");
        type(dialog, 132, "secret2");
        click(loginRow(dialog, 0));
        // The failure toast appears only after the server's reply, hence the wait, and it carries
        // the server's message after the fixed prefix.
        await(() -> "登录失败, wrong name or password".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(dialog.isShowing());
        // After the failure, rootFrame exists but is GONE and the dialog stays up with no event
        // sent.
        assertEquals(View.GONE, dialog.rootFrame.getVisibility());
        assertTrue(events.isEmpty());

        back(dialog);
        assertFalse(dialog.isShowing());
        // Cancelling reports a login event whose level is empty.
        assertEquals("login ", event(1));
    }

    @Test
    public void quickLoginStoresTheGeneratedPairAndShowsItNextTime() throws Exception {
        ChatroomLoginDialog dialog = open();
        click(loginRow(dialog, 1));
        String nickname = text(dialog, 122);
        String password = text(dialog, 132);
        // Quick login fills the fields with the generated pair: "Ledou" plus six digits as the
        // name and six digits as the password.
        assertTrue(nickname.matches("Ledou[0-9]{6}"));
        assertTrue(password.matches("[0-9]{6}"));
        assertLoggedIn(event(1), nickname);
        // A generated account is flagged as having no password of its own, and the
        // aGeneratedAccount test relies on this.
        assertFalse(DGCInternal.getInstance().getCurrentPlayer().hasPassword);

        DGCInternal sdk = DGCInternal.getInstance();
        assertEquals(nickname, sdk.getStoredValue("automatically_generated_user_nickname"));
        String stored = sdk.getStoredValue("automatically_generated_user_pwd");
        // The name is stored as typed, but the password is stored only in cipher form, which the
        // SDK's own cipher turns back into the shown password.
        assertNotEquals(password, stored);
        assertEquals(password, sdk.getCipher().decrypt(stored));

        dialog = open();
        assertEquals(nickname, text(dialog, 122));
        assertEquals(password, text(dialog, 132));
        // The password field is plain text, without the password variation, so the generated
        // password can be read on the next open.
        assertEquals(InputType.TYPE_CLASS_TEXT, ((EditText) dialog.findViewById(132)).getInputType());
    }

    @Test
    public void registerLogsTheNewAccountIn() throws Exception {
        ChatroomLoginDialog dialog = open();
        // The top bar's first child opens the register page, whose submit button is view 141
        // itself.
        click(topBar(dialog, -1));
        type(dialog, 112, "bob123");
        type(dialog, 122, "bobpass");
        type(dialog, 132, "bobpass");
        click(dialog.findViewById(141));
        assertLoggedIn(event(1), "bob123");
        assertEquals("bobpass", server.findAccount("bob123").password);
    }

    @Test
    public void registerChecksNamePasswordAndRepeat() throws Exception {
        ChatroomLoginDialog dialog = open();
        click(topBar(dialog, -1));
        // Each row gives name, password, repeat and the expected toast. The rows cover a name
        // starting with a digit, a three-letter name, a repeat that differs, and a three-letter
        // password with a matching repeat. The assertion message names the row by its name.
        String[][] cases = {
            {"1bob23", "bobpass", "bobpass", "帐号须以字母开头，由6到32位字母或数字组成"},
            {"bob", "bobpass", "bobpass", "帐号须以字母开头，由6到32位字母或数字组成"},
            {"bob123", "bobpass", "bobpasz", "两次输入的密码不一致"},
            {"bob123", "bob", "bob", "密码长度须为6到32位"},
        };
        for (String[] c : cases) {
            type(dialog, 112, c[0]);
            type(dialog, 122, c[1]);
            type(dialog, 132, c[2]);
            click(dialog.findViewById(141));
            assertEquals(c[0], c[3], ShadowToast.getTextOfLatestToast());
        }
        // No rejected row may create an account on the server.
        assertTrue(server.accounts.isEmpty());
    }

    @Test
    public void aGeneratedAccountGetsANameThenChangesItsPassword() throws Exception {
        ChatroomLoginDialog dialog = open();
        click(loginRow(dialog, 1));
        String generated = text(dialog, 122);
        // The call waits for the quick login's event, so the generated account exists before the
        // dialog reopens.
        event(1);

        dialog = open();
        // With a player logged in, view 112 is visible and opens the account page.
        assertEquals(View.VISIBLE, dialog.findViewById(112).getVisibility());
        click(dialog.findViewById(112));
        // A generated account has no password, so field 22 is hidden. The name goes into 32 and
        // the new password twice into 42 and 52; child 0 of 61 confirms.
        assertEquals(View.GONE, dialog.findViewById(22).getVisibility());
        type(dialog, 32, "carol1");
        type(dialog, 42, "carolpw1");
        type(dialog, 52, "carolpw1");
        click(((ViewGroup) dialog.findViewById(61)).getChildAt(0));
        assertLoggedIn(event(2), "carol1");
        // Naming the generated account replaces it on the server under the new name and clears the
        // stored generated nickname.
        assertNull(server.findAccount(generated));
        assertEquals("carolpw1", server.findAccount("carol1").password);
        assertNull(DGCInternal.getInstance().getStoredValue("automatically_generated_user_nickname"));

        dialog = open();
        assertEquals(View.VISIBLE, dialog.findViewById(112).getVisibility());
        click(dialog.findViewById(112));
        // Once named, the account shows its name read-only in 12 and hides the name field 32, so
        // this pass only changes the password, entering the old one in 22.
        assertEquals("carol1", text(dialog, 12));
        assertEquals(View.GONE, dialog.findViewById(32).getVisibility());
        type(dialog, 22, "carolpw1");
        type(dialog, 42, "carolpw2");
        type(dialog, 52, "carolpw2");
        click(((ViewGroup) dialog.findViewById(61)).getChildAt(0));
        assertLoggedIn(event(3), "carol1");
        assertEquals("carolpw2", server.findAccount("carol1").password);
    }

    @Test
    public void sinaAndRenrenPagesLogInWithTheirSocialType() throws Exception {
        ChatroomLoginDialog dialog = open();
        click(dialog.findViewById(161));
        assertEquals("新浪微博登录", ((TextView) dialog.topBar.getChildAt(1)).getText());
        type(dialog, 122, "weibo1");
        type(dialog, 132, "weibopw");
        click(dialog.findViewById(141));
        assertLoggedIn(event(1), "weibo1");

        dialog = open();
        click(dialog.findViewById(171));
        assertEquals("人人网登录", ((TextView) dialog.topBar.getChildAt(1)).getText());
        type(dialog, 122, "renren1");
        type(dialog, 132, "renrenpw");
        click(dialog.findViewById(141));
        assertLoggedIn(event(2), "renren1");
        assertEquals(Set.of("1/weibo1", "2/renren1"), server.login.socialAccounts.keySet());
    }

    /** The browser's part: the page the server sends back for a URL (GET, or POST of a form). */
    private static String nextUrl(String url, String form) throws Exception {
        // Plays the browser's part without a WebView, fetching pages straight from the stub.
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        if (form != null) {
            // Enabling output makes HttpURLConnection send a POST with the form as body; a null
            // form leaves the request as a GET.
            c.setDoOutput(true);
            try (OutputStream out = c.getOutputStream()) {
                out.write(form.getBytes(StandardCharsets.UTF_8));
            }
        }
        try (InputStream in = c.getInputStream()) {
            // The target is the first url= value up to the next double quote; assertTrue fails the
            // test if the page has none.
            Matcher m = Pattern.compile("url=([^\"]+)\"").matcher(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            assertTrue(m.find());
            return m.group(1);
        }
    }

    /** Signs in on the QQ page as the user would and follows the redirects through the dialog's web client. */
    private void qqSignIn(ChatroomLoginDialog dialog, String password) throws Exception {
        // View 181 opens a page whose WebView 142 loads qqLoginUrl, while label 140 shows the load
        // percent.
        click(dialog.findViewById(181));
        WebView web = (WebView) dialog.findViewById(142);
        assertEquals(AppConfig.qqLoginUrl, shadowOf(web).getLastLoadedUrl());
        assertEquals("正在登录QQ…0%", text(dialog, 140));
        // Calling the chrome client by hand proves that the label follows the progress callback,
        // going from 0% to 42%.
        shadowOf(web).getWebChromeClient().onProgressChanged(web, 42);
        assertEquals("正在登录QQ…42%", text(dialog, 140));
        WebViewClient client = shadowOf(web).getWebViewClient();
        // Posting the QQ form to the stub's authorize address yields the callback URL that the
        // login page would have sent the WebView to.
        String callback = nextUrl(server.baseUrl() + "sns/tencent/authorize", "qq=12345&password=" + password);
        // The web client must take over the callback, returning true, and then load a URL that
        // starts with tencentRedirectUrl.
        assertTrue(client.shouldOverrideUrlLoading(web, callback));
        String redirect = shadowOf(web).getLastLoadedUrl();
        assertTrue(redirect.startsWith(AppConfig.tencentRedirectUrl));
        // Following that redirect gives the final URL, which the client must also intercept;
        // idling lets the login it starts finish.
        assertTrue(client.shouldOverrideUrlLoading(web, nextUrl(redirect, null)));
        ShadowLooper.shadowMainLooper().idle();
    }

    @Test
    public void qqPageLogsInWithTheTokenPair() throws Exception {
        // The stub knows QQ user 12345 with this password, and the account it logs in is named
        // QQ12345.
        server.login.qqUsers.put("12345", "qqpass");
        qqSignIn(open(), "qqpass");
        assertLoggedIn(event(1), "QQ12345");
    }

    @Test
    public void aFailedQqSignInShowsTheMessageAndTheLoginPage() throws Exception {
        server.login.qqUsers.put("12345", "qqpass");
        ChatroomLoginDialog dialog = open();
        // A wrong QQ password brings back the login page with the server's message and sends no
        // event.
        qqSignIn(dialog, "wrong");
        assertEquals("登录失败, access denied", ShadowToast.getTextOfLatestToast());
        assertTrue(onLoginPage(dialog));
        assertTrue(events.isEmpty());
    }

    @Test
    public void backAndCloseReturnToTheLoginPageFromEveryPage() throws Exception {
        // A player with a password is made current before opening, so view 112 is visible and
        // opens the account page for an account with a password.
        Player player = new Player();
        player.nickname = "dave01";
        player.hasPassword = true;
        DGCInternal.getInstance().setCurrentPlayer(player);
        ChatroomLoginDialog dialog = open();
        // 10010 is no view id; it stands for the top bar's first child, which opens the register
        // page, while the other numbers are looked up as views.
        int[] openers = {10010, 112, 161, 171, 181};
        for (int opener : openers) {
            // Register is left three ways (top bar first child, back key, top bar last child) and
            // each other page two, so 10010 runs ways 0 to 2 and the rest ways 0 and 1.
            for (int way = 0; way < (opener == 10010 ? 3 : 2); way++) {
                click(opener == 10010 ? topBar(dialog, -1) : dialog.findViewById(opener));
                assertFalse(onLoginPage(dialog));
                if (way == 0) {
                    click(topBar(dialog, -1));
                } else if (way == 1) {
                    back(dialog);
                } else {
                    click(topBar(dialog, 1));
                }
                assertTrue(opener + "/" + way, onLoginPage(dialog));
            }
        }
        click(dialog.findViewById(112));
        // Child 1 of view 61 on the account page also returns to the login page; the same dialog
        // stays shown and no new dialog replaced it.
        click(((ViewGroup) dialog.findViewById(61)).getChildAt(1));
        assertTrue(onLoginPage(dialog));
        assertTrue(dialog.isShowing());
        assertSame(dialog, ShadowDialog.getLatestDialog());
    }
}
