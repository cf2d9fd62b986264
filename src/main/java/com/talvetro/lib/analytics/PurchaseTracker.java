package com.talvetro.lib.analytics;

import com.talvetro.gamecenter.ui.DebugLog;

/** Records each settled purchase in the SDK's log: what was bought, for how much, through which channel. */
public final class PurchaseTracker {

    private static final String TAG = "PurchaseTracker";

    private PurchaseTracker() {
    }

    public static void trackPurchase(String productId, float price, String channel) {
        DebugLog.logger.d(TAG, "purchase " + productId + " price " + price + " channel " + channel);
    }
}
