package com.talvetro.gamecenter.payment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.talvetro.gamecenter.background.DGCInternal;
import com.talvetro.gamecenter.bean.PaymentOrder;
import com.talvetro.lib.internal.AccountError;
import com.talvetro.lib.internal.Callback;

/**
 * payment/order's answer: once the server has the order, the charge page opens over the game and
 * the order check starts; an order the server refused is dropped from PaymentDB.
 */
final class ChargeOrderCallback implements Callback {

    private final PaymentAPI api;
    private final Context context;
    private final PaymentOrder order;

    ChargeOrderCallback(PaymentAPI api, Context context, PaymentOrder order) {
        this.api = api;
        this.context = context;
        this.order = order;
    }

    public void onSuccess(Object result) {
        Activity game = DGCInternal.getInstance().getHostActivity();
        Intent intent = new Intent(game, ChargeActivity.class);
        intent.putExtra(ChargeActivity.EXTRA_ORDER_ID, order.orderId);
        game.startActivity(intent);
        api.startChecks();
    }

    public void onFail(AccountError error) {
        PaymentDB.getInstance(context).deleteRequestOrder(order.orderId);
        DGCInternal.getInstance().makeToast(DGCInternal.getInstance().getErrorMessage(error));
    }
}
