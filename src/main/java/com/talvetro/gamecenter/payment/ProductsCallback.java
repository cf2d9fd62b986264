package com.talvetro.gamecenter.payment;

import com.talvetro.gamecenter.resource.Item;
import com.talvetro.gamecenter.ui.DebugLog;
import com.talvetro.lib.internal.AccountError;
import com.talvetro.lib.internal.Callback;

import java.util.List;

/**
 * payment/products' answer becomes the shop's product list, and the order check that waits for it
 * starts.
 */
final class ProductsCallback implements Callback {

    private final PaymentAPI api;

    ProductsCallback(PaymentAPI api) {
        this.api = api;
    }

    @SuppressWarnings("unchecked")
    public void onSuccess(Object result) {
        api.products = (List<Item>) result;
        api.startChecks();
    }

    public void onFail(AccountError error) {
        DebugLog.logger.d(PaymentAPI.TAG, "product sync failed: " + error);
    }
}
