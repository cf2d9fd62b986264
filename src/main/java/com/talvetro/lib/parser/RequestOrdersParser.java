/*
 * Reads payment/check's array into a list of RequestOrder, one per order, reading an embedded
 * product with ItemsParser's product helper.
 */
package com.talvetro.lib.parser;

import com.talvetro.gamecenter.bean.RequestOrder;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Id 211, payment/check: [{"order_id", "status", "session_id", "checkpoint", "pay_channel",
 * "product": PRODUCT or null}, ...] (PRODUCT as in ItemsParser).
 */
final class RequestOrdersParser implements ParserFactory.Reader {
    @Override
    public Object read(String text) throws Exception {
        JSONArray list = new JSONArray(text);
        List<RequestOrder> orders = new ArrayList<RequestOrder>();
        for (int i = 0; i < list.length(); i++) {
            JSONObject o = list.getJSONObject(i);
            RequestOrder order = new RequestOrder();
            // order_id and status are required, and a missing one fails the whole list; the other
            // strings are null when absent.
            order.orderId = o.getString("order_id");
            order.status = o.getInt("status");
            order.sessionId = o.optString("session_id", null);
            order.checkpoint = o.optString("checkpoint", null);
            order.payChannel = o.optString("pay_channel", null);
            // A missing or non-object product leaves order.product null instead of throwing; when
            // present, it must still carry id and identifier.
            JSONObject product = o.optJSONObject("product");
            order.product = product == null ? null : ItemsParser.product(product);
            orders.add(order);
        }
        return orders;
    }
}
