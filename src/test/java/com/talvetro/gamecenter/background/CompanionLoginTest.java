/*
 * Drives the companion-app login end to end against a local game-center server: clicking the
 * install prompt downloads a file and opens the installer, a package-added broadcast makes the SDK
 * start AgencyActivity, and that activity turns the companion's login result into a server login
 * whose outcome reaches the DGC.LoginListener. The listener appends every callback to heard, and
 * the tests read their outcome from that list. Each test gets a fresh server and game in setUp,
 * and tearDown stops the server. The first two tests call installThroughThePrompt before
 * packageAdded, so the prompt's package list is in place when the broadcast arrives.
 */
package com.talvetro.gamecenter.background;

import static com.talvetro.TestSupport.await;
import static com.talvetro.TestSupport.initGame;
import static com.talvetro.TestSupport.startServer;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Environment;

import com.talvetro.gamecenter.DGC;
import com.talvetro.gamecenter.resource.InstallItem;
import com.talvetro.gamecenter.ui.AgencyActivity;
import com.talvetro.stub.GameCenterServer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowStatFs;

/**
 * Login through the companion app: install prompt, download and install, its login activity's
 * result, the server's login, the game's listener. Robolectric's package manager and activity
 * results stand in for the companion app and the installer.
 */
@RunWith(RobolectricTestRunner.class)
public class CompanionLoginTest {
    /**
     * Activity class the companion package has to expose. packageAdded registers it only when
     * asked to, and the first test checks the started login intent's component against it.
     */
    private static final String LOGIN_ACTIVITY = "com.talvetro.sociallogin.LoginActivity";
    private GameCenterServer server;
    private Activity game;
    private Application app;
    /**
     * Each success is stored as "extra gameId openId token" and a cancel as "canceled". The first
     * test splits the success entry on spaces, so its indexes line up only while none of those
     * four values contains a space.
     */
    private final List<String> heard = new ArrayList<String>();
    private final DGC.LoginListener listener = new DGC.LoginListener() {
        public void onLoginSucceeded(String extra, String gameId, String openId, String token) {
            heard.add(extra + " " + gameId + " " + openId + " " + token);
        }

        public void onLoginCanceled() {
            heard.add("canceled");
        }
    };

    @Before
    public void setUp() throws Exception {
        server = startServer();
        game = initGame(null);
        app = RuntimeEnvironment.getApplication();
        // Storage is reported as mounted, with StatFs counts of 100000 blocks total and 50000 free
        // and available, so the prompt's download has storage to use.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 50000, 50000);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** The prompt's "install": the app downloads, then goes to the installer. */
    private void installThroughThePrompt(String... packages) throws Exception {
        InstallItem item = new InstallItem();
        // A 5000-byte file whose route answers without range support. socialType 3 is the value
        // the login intent's "type" extra is checked against later.
        item.url = server.service.file("sociallogin.apk", 5000, false);
        item.packages = Arrays.asList(packages);
        item.socialType = 3;
        DGCInternal.getInstance().showInstallPrompt(game, "extra-1", item, listener);
        // Idling the main looper lets the prompt's dialog appear before its positive button is
        // clicked.
        ShadowLooper.idleMainLooper();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The download finishes asynchronously, so the test polls until the next started activity
        // is typed as an Android package archive, which is the installer intent.
        await(() -> {
            Intent next = shadowOf(app).peekNextStartedActivity();
            return next != null && "application/vnd.android.package-archive".equals(next.getType());
        });
        // Pops the installer intent, so the next getNextStartedActivity in a test sees only what
        // the package-added broadcast starts.
        shadowOf(app).getNextStartedActivity();
    }

    /** The installer adds the package, with or without the login activity. */
    private void packageAdded(String name, boolean withLoginActivity) {
        PackageInfo info = new PackageInfo();
        info.packageName = name;
        // The login activity is added only on request, which lets a test model a listed package
        // that lacks it.
        shadowOf(app.getPackageManager()).installPackage(info);
        if (withLoginActivity) {
            shadowOf(app.getPackageManager()).addActivityIfNotPresent(new ComponentName(name, LOGIN_ACTIVITY));
        }
        // The broadcast carries a "package:" URI. Idling the main looper delivers it before the
        // caller inspects the started activities.
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + name)));
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void theInstalledCompanionAppLogsThePlayerInForTheGame() throws Exception {
        installThroughThePrompt("com.talvetro.sociallogin");
        packageAdded("com.talvetro.sociallogin", true);
        Intent agency = shadowOf(app).getNextStartedActivity();
        assertEquals(AgencyActivity.class.getName(), agency.getComponent().getClassName());

        // AgencyActivity is built from the very intent the broadcast started, so its extras carry
        // over.
        AgencyActivity activity = Robolectric.buildActivity(AgencyActivity.class, agency).setup().get();
        // AgencyActivity starts the companion's login activity for a result, and the type extra 3
        // comes from the InstallItem's socialType.
        Intent login = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(new ComponentName("com.talvetro.sociallogin", LOGIN_ACTIVITY), login.getComponent());
        assertEquals(3, login.getIntExtra("type", -1));

        // The login result carries a HashMap under "extras". Its nickname is later found on the
        // server-side account, which ties the listener's token to this login.
        HashMap<String, String> extras = new HashMap<String, String>();
        extras.put("type", "3");
        extras.put("uid", "u-77");
        extras.put("access_token", "sns-token");
        extras.put("nickname", "Weibo77");
        shadowOf(activity).receiveResult(login, Activity.RESULT_OK, new Intent().putExtra("extras", extras));
        await(() -> !heard.isEmpty());
        String[] result = heard.get(0).split(" ");
        assertEquals("extra-1", result[0]);
        assertEquals("app-key", result[1]);
        // result[3] is the token the listener received. The server's gameSessions maps it to an
        // account key, and that account's nickname must be the one sent in the result.
        assertEquals("Weibo77", server.accounts.get(server.login.gameSessions.get(result[3])).nickname);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aListedPackageWithoutTheLoginActivityStartsNothing() throws Exception {
        // Both packages are listed. The first arrives without the login activity and starts
        // nothing, while the second has it and starts AgencyActivity, so being listed alone is not
        // enough.
        installThroughThePrompt("com.talvetro.sociallogin", "com.talvetro.sociallogin.hd");
        packageAdded("com.talvetro.sociallogin", false);
        assertNull(shadowOf(app).getNextStartedActivity());
        packageAdded("com.talvetro.sociallogin.hd", true);
        assertEquals(AgencyActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aCancelledLoginTellsTheListenerAndCloses() {
        // The prompt is shown only to hand the listener to DGCInternal; its dialog is never
        // answered. AgencyActivity is then built directly, with a target package and social type
        // in its extras.
        DGCInternal.getInstance().showInstallPrompt(game, "extra-1", new InstallItem(), listener);
        Intent intent = new Intent(app, AgencyActivity.class).putExtra("target_packge", "com.talvetro.sociallogin")
                .putExtra("social_type", 3);
        ActivityController<AgencyActivity> controller = Robolectric.buildActivity(AgencyActivity.class, intent);
        AgencyActivity activity = controller.setup().get();
        Intent login = shadowOf(activity).getNextStartedActivityForResult().intent;
        // A RESULT_CANCELED with no data intent must produce exactly one "canceled" and finish the
        // activity.
        shadowOf(activity).receiveResult(login, Activity.RESULT_CANCELED, null);
        assertEquals(Arrays.asList("canceled"), heard);
        assertTrue(activity.isFinishing());
    }
}
