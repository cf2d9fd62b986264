package com.talvetro.gamecenter.bean;

import com.talvetro.lib.internal.RequestManager;

import java.util.HashMap;
import java.util.List;

/** An order stored on the device until the server confirms it. */
public class PaymentOrder {
    public String orderId;
    public int type;

    /**
     * Asks the server about the orders, on the calling thread (the order check's): a
     * List&lt;RequestOrder&gt; of those it knows, or an AccountError.
     */
    public static Object requestCheck(List<PaymentOrder> orders) {
        StringBuilder ids = new StringBuilder();
        for (PaymentOrder order : orders) {
            if (ids.length() > 0) {
                ids.append(',');
            }
            ids.append(order.orderId);
        }
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("order_ids", ids.toString());
        return RequestManager.execute("POST", "payment/check", params, 4353, 211);
    }
}
