package com.talvetro.gamecenter.payment;

/**
 * Set by the game through PaymentAPI.setDelegate; hears the outcome of each stored order once the
 * server has settled it. A product id of 13 characters is a custom product, one of 14 is virtual
 * money, anything else is a shop item.
 */
public interface PaymentDelegate {

    void onCustomProductBought(String productId);

    void onVirtualMoneyBought(String productId);

    void onProductPurchased(PayableProduct product);

    void onCustomProductBoughtFailed(String productId, String message);

    void onVirtualMoneyBoughtFailed(String productId, String message);

    void onProductPurchaseFailed(PayableProduct product, PaymentError error);
}
