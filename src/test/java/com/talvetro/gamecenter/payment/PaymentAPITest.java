/*
 * Exercises PaymentAPI's charge flow and its background order check against a local game-center
 * server. showChargeView stores an order in PaymentDB and returns its id, the charge screen opens
 * once the server knows the order, and the checker's looper later polls the server and reports
 * settled orders to the PaymentDelegate, which records them in heard. setUp logs a player in,
 * clears earlier orders and registers three products, and tearDown quits the checker. Time inside
 * the check is driven through the checker's shadow looper, so passSeconds and nextCheckIn advance
 * and read its schedule directly.
 */
package com.talvetro.gamecenter.payment;

import static com.talvetro.TestSupport.await;
import static com.talvetro.TestSupport.initGame;
import static com.talvetro.TestSupport.startServer;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;

import com.adobe.fre.FREArray;
import com.adobe.fre.FREContext;
import com.adobe.fre.FREExtension;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.meltavex.igames.ane.PlatformExtension;
import com.talvetro.gamecenter.background.ApiCallQueue;
import com.talvetro.gamecenter.background.DGCInternal;
import com.talvetro.gamecenter.bean.PaymentOrder;
import com.talvetro.gamecenter.config.AppConfig;
import com.talvetro.gamecenter.resource.Item;
import com.talvetro.gamecenter.resource.Player;
import com.talvetro.lib.internal.RequestManager;
import com.talvetro.stub.GameCenterServer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PaymentAPITest {

    private static final String CUSTOM = "1234567890123"; // 13 characters: a custom product
    private static final String MONEY = "12345678901234"; // 14: virtual money

    private Activity game;
    private GameCenterServer server;
    private PaymentAPI api;
    private PaymentDB db;
    /**
     * The list is synchronized because the delegate may be called on the checker's looper while
     * the test thread reads it.
     */
    private final List<String> heard = Collections.synchronizedList(new ArrayList<String>());

    @Before
    public void setUp() throws Exception {
        server = startServer();
        game = initGame(null);
        GameCenterServer.Account account = server.createAccount("player", "pw");
        // the player is logged in: the session is in hand and kept for the next start
        GameCenterServer.Session session = server.openSession(account);
        DGCInternal.getInstance().setAccessToken(session.token);
        DGCInternal.getInstance().saveAccessCredentials(session.token, session.secret);
        // A current player is also set. productSyncsAskedBeforeLoginRunWhenTheLoginReplaysThem
        // shows that a sync is held back while there is none.
        Player player = new Player();
        player.id = account.id;
        DGCInternal.getInstance().setCurrentPlayer(player);

        // PaymentDB is reached as a shared instance and may still hold orders from an earlier
        // test. Clearing it keeps stored() and the empty-store checks meaningful.
        db = PaymentDB.getInstance(game);
        for (PaymentOrder order : db.getAllPayments()) {
            db.deleteRequestOrder(order.orderId);
        }
        api = PaymentAPI.getInstance(game);
        api.setDelegate(new PaymentDelegate() {
            public void onCustomProductBought(String productId) {
                heard.add("custom " + productId);
            }

            public void onVirtualMoneyBought(String productId) {
                heard.add("money " + productId);
            }

            public void onProductPurchased(PayableProduct p) {
                heard.add("item " + p.identifier + " " + p.itemCount);
            }

            public void onCustomProductBoughtFailed(String productId, String message) {
                heard.add("custom failed " + productId + " " + message);
            }

            public void onVirtualMoneyBoughtFailed(String productId, String message) {
                heard.add("money failed " + productId + " " + message);
            }

            public void onProductPurchaseFailed(PayableProduct p, PaymentError error) {
                heard.add("item failed " + p.identifier + " " + error.code);
            }
        });
        // p-vip is registered with 30, matching the 30-day expireDate that the paid-orders test
        // expects. gold is registered with 0, and its expireDate stays 0.
        server.payments.addProduct(CUSTOM, "custom", 1, 0, 1f);
        server.payments.addProduct(MONEY, "gold", 1, 0, 6f);
        server.payments.addProduct("p-vip", "vip", 2, 30, 30f);
    }

    @After
    public void tearDown() {
        // The check may never have been started, so it is quit only if present, and the field is
        // cleared on the shared instance.
        if (api.checker != null) {
            api.checker.quit();
            api.checker = null;
        }
        server.stop();
    }

    private void sync() throws Exception {
        final List<Item> before = api.productsList();
        api.syncProductsInternal();
        // The comparison is by reference: success shows as a new list object, not as changes to
        // the old one.
        await(() -> api.productsList() != before);
    }

    private String charge() throws Exception {
        return shown(api.showChargeView("ext-1"));
    }

    /** The order came back at once and is stored; once the server has it, the charge screen opens for it. */
    private String shown(String orderId) throws Exception {
        assertTrue(stored(orderId));
        final Intent[] started = new Intent[1];
        // The lambda cannot assign a local, so it writes into a one-element array. Polling ends at
        // the first started activity, which must then be the ChargeActivity for this order.
        await(() -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        assertEquals(ChargeActivity.class.getName(), started[0].getComponent().getClassName());
        assertEquals(orderId, started[0].getStringExtra(ChargeActivity.EXTRA_ORDER_ID));
        assertTrue(server.payments.hasOrder(orderId));
        return orderId;
    }

    private boolean stored(String orderId) {
        for (PaymentOrder order : db.getAllPayments()) {
            if (order.orderId.equals(orderId)) {
                return true;
            }
        }
        return false;
    }

    /** Lets the check's clock run on, which runs any round that falls due. */
    private void passSeconds(int seconds) {
        // idleFor advances the looper's clock and runs each task that falls due within the span,
        // including rounds scheduled during it.
        shadowOf(api.checker.getLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    private long nextCheckIn() {
        // Seconds until the check's next task, taken as scheduled uptime minus current uptime with
        // integer division, so 60500 ms ahead reads as 60.
        return (shadowOf(api.checker.getLooper()).getNextScheduledTaskTime().toMillis() - SystemClock.uptimeMillis()) / 1000;
    }

    @Test
    public void theExtensionsChargeReturnsTheStoredOrderAndShowsTheServersChargePage() throws Exception {
        FREContext.setHost(game, null);
        FREExtension extension = new PlatformExtension();
        extension.initialize();
        FREContext ledou = extension.createContext("ledou");
        FREFunction logic = ledou.getFunctions().get("logic_function");
        // Code 1 with the app key and secret initializes the SDK through the AIR extension. Code 3
        // with "ext-1" then charges and returns the order id as a string.
        logic.call(ledou, new FREObject[] {FREObject.newObject(1),
                new FREArray(FREObject.newObject("app-key"), FREObject.newObject("app-secret"))});
        // The charge is issued only once the update check started by initialization has finished.
        await(() -> !DGCInternal.getInstance().isUpdateChecking());
        FREObject serial = logic.call(ledou, new FREObject[] {FREObject.newObject(3),
                new FREArray(FREObject.newObject("ext-1"))});

        String orderId = shown(serial.getAsString());
        Intent shown = new Intent(RuntimeEnvironment.getApplication(), ChargeActivity.class)
                .putExtra(ChargeActivity.EXTRA_ORDER_ID, orderId);
        ChargeActivity screen = Robolectric.buildActivity(ChargeActivity.class, shown).setup().get();
        // The charge screen's web view must load the server's charge page, with the order id as
        // its query parameter.
        assertEquals(server.baseUrl() + "payment/charge?order_id=" + orderId,
                shadowOf(screen.initWebView()).getLastLoadedUrl());
    }

    @Test
    public void paidOrdersLeaveTheStoreAndTheDelegateHearsByProductKind() throws Exception {
        sync();
        String custom = charge(), money = charge(), vip = charge();
        // Status 1 marks an order paid under a product name. The delegate method follows the
        // product kind: 13-character id, 14-character id, or the item "vip" with count 1.
        server.payments.markOrder(custom, 1, "custom");
        server.payments.markOrder(money, 1, "gold");
        server.payments.markOrder(vip, 1, "vip");

        // The first check round falls due at 60 s, as the delay test shows.
        passSeconds(60);

        // Sorted because the test compares which callbacks came, not the order they came in.
        assertEquals(Arrays.asList("custom " + CUSTOM, "item vip 1", "money " + MONEY), sorted(heard));
        assertFalse(stored(custom) || stored(money) || stored(vip));
        Item item = api.findItemByIdentifier("vip");
        assertEquals(1, item.itemCount);
        // expireDate is in seconds: now plus 30 × 86400 = 2592000, with 5 s of tolerance.
        assertEquals(System.currentTimeMillis() / 1000 + 30 * 86400L, item.expireDate, 5);
        assertEquals(0, api.findItemByIdentifier("gold").expireDate);
    }

    @Test
    public void failedOrdersLeaveTheStoreAndTheDelegateHearsTheFailure() throws Exception {
        sync();
        String custom = charge(), money = charge(), vip = charge();
        // Statuses 3 and 4 both count as failures. Custom and money orders fail with a message,
        // and the item fails with error code -1.
        server.payments.markOrder(custom, 3, "custom");
        server.payments.markOrder(money, 4, "gold");
        server.payments.markOrder(vip, 4, "vip");

        passSeconds(60);

        assertEquals(Arrays.asList("custom failed " + CUSTOM + " 购买失败", "item failed vip -1",
                "money failed " + MONEY + " 购买失败"), sorted(heard));
        assertFalse(stored(custom) || stored(money) || stored(vip));
    }

    /** An order of a paid session (type 9) or checkpoint (type 12), made the way showChargeView makes one. */
    private String order(int type, String session, String checkpoint) {
        PaymentOrder order = new PaymentOrder();
        // The id is derived from the type, so each type can be used at most once per test.
        order.orderId = "order-" + type;
        order.type = type;
        db.addOrder(order);
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("order_id", order.orderId);
        params.put("session_id", session);
        params.put("checkpoint", checkpoint);
        // Posts the order to payment/order directly through RequestManager, and the server must
        // echo its id back.
        assertEquals(order.orderId, RequestManager.execute("POST", "payment/order", params, 4353, -1));
        return order.orderId;
    }

    @Test
    public void sessionAndCheckpointOrdersReportTheirResultToTheHub() throws Exception {
        sync();
        server.payments.markOrder(order(9, "s-1", null), 1, null);
        server.payments.markOrder(order(12, "s-2", "c-1"), 3, null);
        // These orders bypass showChargeView, so the check is started by hand.
        api.startChecks();
        passSeconds(60);

        DGCInternal internal = DGCInternal.getInstance();
        // A paid type-9 order sets session_enabled_<session> to "true", and a type-12 order with
        // status 3 sets checkpoint_paid_<session>_<checkpoint> to "false". Neither reaches the
        // delegate, yet both leave the store.
        assertEquals("true", internal.getStoredValue("session_enabled_s-1"));
        assertEquals("false", internal.getStoredValue("checkpoint_paid_s-2_c-1"));
        assertTrue(heard.isEmpty());
        assertTrue(db.getAllPayments().isEmpty());
    }

    @Test
    public void anOrderLeftAloneStaysUnpaidAndIsAskedAgainLessOften() throws Exception {
        sync();
        String orderId = charge(); // the stand-in answers it unpaid (2) until a test settles it

        List<Long> delays = new ArrayList<Long>();
        delays.add(nextCheckIn());
        for (int round = 0; round < 6; round++) {
            // Each step waits exactly the last measured delay, so one check round runs per step.
            // The Long is unboxed before it is narrowed to int.
            passSeconds((int) (long) delays.get(delays.size() - 1));
            delays.add(nextCheckIn());
        }

        // After the first round the delay stays at 60. It then doubles after each unpaid round
        // until it is capped at 600.
        assertEquals(Arrays.asList(60L, 60L, 120L, 240L, 480L, 600L, 600L), delays);
        assertTrue(heard.isEmpty());
        assertTrue(stored(orderId));

        DGCInternal.getInstance().setAccessToken("expired"); // the check itself fails
        passSeconds(600);
        // A failed check resets the delay to 60 and keeps the order stored.
        assertEquals(60, nextCheckIn());
        assertTrue(stored(orderId));
    }

    @Test
    public void anOrderTheServerRefusesLeavesTheStore() throws Exception {
        DGCInternal.getInstance().setAccessToken("expired");
        final String orderId = api.showChargeView("ext-1");
        assertTrue(stored(orderId));
        // The order is stored at once, then removed when the server refuses it under the expired
        // token, and the server never records it.
        await(() -> !stored(orderId));
        assertFalse(server.payments.hasOrder(orderId));
    }

    @Test
    public void withoutSyncedProductsTheCheckWaitsAtTheShortestDelay() throws Exception {
        // A second server without products makes sync produce an empty list. AppConfig.baseUrl is
        // then set back to the first server, with a fresh token from it, before charging.
        GameCenterServer empty = startServer();
        DGCInternal.getInstance().setAccessToken(empty.openSession(empty.createAccount("player", "pw")).token);
        sync();
        assertTrue(api.productsList().isEmpty());
        empty.stop();
        AppConfig.baseUrl = server.baseUrl();
        DGCInternal.getInstance().setAccessToken(server.openSession(server.findAccount("player")).token);

        String orderId = charge();
        server.payments.markOrder(orderId, 1, "vip");
        passSeconds(60);
        passSeconds(60);
        // While the product list is empty, a paid order is neither reported nor removed, and the
        // check stays at 60 s.
        assertTrue(heard.isEmpty());
        assertTrue(stored(orderId));
        assertEquals(60, nextCheckIn());

        // Once products are synced, the next round reports the vip item and removes the order.
        sync();
        passSeconds(60);
        assertEquals(Arrays.asList("item vip 1"), heard);
        assertFalse(stored(orderId));
    }

    @Test
    public void productSyncsAskedBeforeLoginRunWhenTheLoginReplaysThem() throws Exception {
        Player player = DGCInternal.getInstance().getCurrentPlayer();
        DGCInternal.getInstance().setCurrentPlayer(null);
        order(9, "s-1", null); // left unsettled by an earlier run
        final List<Item> before = api.productsList();
        api.syncProducts();
        shadowOf(Looper.getMainLooper()).idle();
        // With no current player, syncProducts asks nothing, so the same list object is still in
        // place.
        assertSame(before, api.productsList()); // nothing asked yet

        DGCInternal.getInstance().setCurrentPlayer(player);
        // processPending is the step a login runs. It starts the check for the stored order, and
        // the queued sync is then run by name through ApiCallQueue.
        DGCInternal.getInstance().processPending();
        assertEquals(60, nextCheckIn()); // the login starts the check of the stored order
        ApiCallQueue.getInstance().dispatchMessage("syncProducts");
        await(() -> api.productsList() != before);
        assertEquals(3, api.productsList().size());
    }

    private static List<String> sorted(List<String> list) {
        // Sorting a copy leaves heard itself in arrival order.
        List<String> copy = new ArrayList<String>(list);
        Collections.sort(copy);
        return copy;
    }
}
