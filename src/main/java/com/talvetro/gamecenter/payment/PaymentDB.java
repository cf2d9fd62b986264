package com.talvetro.gamecenter.payment;

import android.content.Context;
import android.database.Cursor;

import com.talvetro.gamecenter.background.SkynetDatabaseHelper;
import com.talvetro.gamecenter.bean.PaymentOrder;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The orders the server has not settled yet, in the payment table of skynet.db: order_id and the
 * order as JSON text.
 */
public class PaymentDB {

    private static PaymentDB instance;

    private final Context context;

    private PaymentDB(Context context) {
        this.context = context;
    }

    public static synchronized PaymentDB getInstance(Context context) {
        if (instance == null) {
            instance = new PaymentDB(context.getApplicationContext());
        }
        return instance;
    }

    public void addOrder(PaymentOrder order) {
        JSONObject json = new JSONObject();
        try {
            json.put("order_id", order.orderId);
            json.put("type", order.type);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        SkynetDatabaseHelper.getWritableDatabase2(context).execSQL("INSERT INTO payment VALUES(?, ?)",
                new Object[] {order.orderId, json.toString()});
    }

    public List<PaymentOrder> getAllPayments() {
        List<PaymentOrder> orders = new ArrayList<PaymentOrder>();
        Cursor cursor = SkynetDatabaseHelper.getReadableDatabase2(context).rawQuery("SELECT payment FROM payment", null);
        while (cursor.moveToNext()) {
            try {
                JSONObject json = new JSONObject(cursor.getString(0));
                PaymentOrder order = new PaymentOrder();
                order.orderId = json.getString("order_id");
                order.type = json.optInt("type");
                orders.add(order);
            } catch (JSONException e) {
                // a row this class did not write (an old payment.db's) is left out
                e.printStackTrace();
            }
        }
        cursor.close();
        return orders;
    }

    public void deleteRequestOrder(String orderId) {
        SkynetDatabaseHelper.getWritableDatabase2(context).delete("payment", "order_id = ?", new String[] {orderId});
    }
}
