package com.talvetro.gamecenter.payment;

import android.content.Context;

import com.talvetro.gamecenter.background.ApiCallQueue;
import com.talvetro.gamecenter.background.DGCInternal;
import com.talvetro.gamecenter.background.PaymentChecker;
import com.talvetro.gamecenter.bean.PaymentOrder;
import com.talvetro.gamecenter.resource.Item;
import com.talvetro.lib.internal.RequestManager;

import java.util.HashMap;
import java.util.List;
import java.util.UUID;

/**
 * The game's way to charge: it makes orders, shows the charge page, keeps the shop's product list
 * and hands the delegate to the order check.
 */
public class PaymentAPI {

    static final String TAG = "PaymentAPI";

    private static PaymentAPI instance;

    private final Context context;
    // both are read by the order check's thread
    private volatile PaymentDelegate delegate;
    volatile List<Item> products;
    PaymentChecker checker;

    private PaymentAPI(Context context) {
        this.context = context;
    }

    public static synchronized PaymentAPI getInstance(Context context) {
        if (instance == null) {
            instance = new PaymentAPI(context.getApplicationContext());
        }
        return instance;
    }

    /** For ApiCallQueue, which replays calls made before login on the instance that queued them. */
    public static PaymentAPI getInstance() {
        return getInstance(DGCInternal.getInstance().getContext());
    }

    public PaymentDelegate getDelegate() {
        return delegate;
    }

    public void setDelegate(PaymentDelegate delegate) {
        this.delegate = delegate;
    }

    /**
     * Makes an order, keeps it in PaymentDB and returns its number at once; the server is told of
     * it in the background, and the charge page opens when it has taken the order. The order check
     * then learns what became of it.
     */
    public String showChargeView(String extra) {
        PaymentOrder order = new PaymentOrder();
        order.orderId = UUID.randomUUID().toString().replace("-", "");
        PaymentDB.getInstance(context).addOrder(order);

        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("order_id", order.orderId);
        if (extra != null) {
            params.put("extra", extra);
        }
        RequestManager.request("POST", "payment/order", params, 4353, -1, new ChargeOrderCallback(this, context, order));
        return order.orderId;
    }

    /** Fetches the shop's products with what the player holds; the order check waits for them. */
    public void syncProductsInternal() {
        RequestManager.request("GET", "payment/products", null, 257, 210, new ProductsCallback(this));
    }

    /** The game's product sync; before login it waits in ApiCallQueue. */
    public void syncProducts() {
        syncOrQueue("syncProducts");
    }

    /** The same product sync as syncProducts, queued under this name before login. */
    public void getGameProperty() {
        syncOrQueue("getGameProperty");
    }

    private void syncOrQueue(String name) {
        if (DGCInternal.getInstance().getCurrentPlayer() == null) {
            ApiCallQueue.getInstance().enqueuePaymentAPI(name, null, null);
        } else {
            syncProductsInternal();
        }
    }

    /** The synced products, or null before the first sync. */
    public List<Item> productsList() {
        return products;
    }

    public Item findItemByIdentifier(String identifier) {
        if (products == null || identifier == null) {
            return null;
        }
        for (Item item : products) {
            if (identifier.equals(item.product.identifier)) {
                return item;
            }
        }
        return null;
    }

    public static PayableProduct toPayableProduct(Item item) {
        PayableProduct product = new PayableProduct();
        product.identifier = item.product.identifier;
        product.price = item.product.price;
        product.type = item.product.type;
        product.itemCount = item.itemCount;
        product.expireDate = item.expireDate;
        return product;
    }

    /** Starts the order check, or sends it back to its shortest delay. */
    public synchronized void startChecks() {
        if (checker == null) {
            checker = new PaymentChecker();
        }
        checker.start();
    }
}
