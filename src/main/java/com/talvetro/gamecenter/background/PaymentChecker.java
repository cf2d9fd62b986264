/*
 * Runs a background thread that repeatedly asks the payment server about locally stored orders and
 * passes each result on to the game. start() launches the thread, creates a PaymentCheckHandler on
 * its looper and schedules a check. The handler then calls processPendingPayments on that thread.
 * Depending on the outcome, that pass resets the backoff through start(), schedules the next check
 * one step higher, or schedules nothing. scheduleCheck keeps at most one check queued and records
 * the current step in the shared retry field.
 */
package com.talvetro.gamecenter.background;

import android.os.Handler;
import android.os.HandlerThread;

import com.talvetro.gamecenter.bean.PaymentOrder;
import com.talvetro.gamecenter.bean.RequestOrder;
import com.talvetro.gamecenter.payment.PaymentAPI;
import com.talvetro.gamecenter.payment.PaymentDB;
import com.talvetro.gamecenter.payment.PaymentDelegate;
import com.talvetro.gamecenter.payment.PaymentError;
import com.talvetro.gamecenter.resource.Item;
import com.talvetro.gamecenter.ui.DebugLog;
import com.talvetro.lib.analytics.PurchaseTracker;
import com.talvetro.lib.internal.AccountError;

import java.util.List;

public final class PaymentChecker extends HandlerThread {

	private static final String	TAG	= "PaymentChecker";

	/**
	 * Created lazily by start() on this thread's looper. scheduleCheck dereferences it, so
	 * scheduleCheck must not run before start() has been called once.
	 */
	private Handler				handler;

	/**
	 * Current backoff step. scheduleCheck stores it, and a completed pass schedules the next check
	 * at this value plus one.
	 */
	int							retry;

    public PaymentChecker() {
        super("payment_check");
    }

	/**
	 * PaymentCheckHandler ignores the message code, so this value only tags the delayed message.
	 */
	private static final int CHECK_MESSAGE = 100;
	
	@Override
    protected final void onLooperPrepared() {
        super.onLooperPrepared();

        DebugLog.logger.d(TAG, "onLooperPrepared:" + System.currentTimeMillis());
    }

    void processPendingPayments() {
        final PaymentAPI api = PaymentAPI.getInstance(DGCInternal.getInstance().getContext());
        final PaymentDelegate delegate = api.getDelegate();
        // Without a loaded product catalog, orders cannot be matched to items, so the pass is
        // abandoned and the backoff restarts at step 1 instead of advancing.
        if (api.productsList() == null || api.productsList().size() == 0) {
            // 同步未成功
            DebugLog.logger.d(TAG, "\u9053\u5177\u672a\u540c\u6b65\u6210\u529f");
            start();
            return;
        }

        final List<PaymentOrder> payments = PaymentDB.getInstance(DGCInternal.getInstance().getContext()).getAllPayments();
        // With no stored payments nothing is scheduled, and the thread stays idle until start() is
        // called again.
        if (payments != null && payments.size() > 0) {
            // The result is either an AccountError or a list of server-side orders; an
            // AccountError resets the backoff to step 1.
            Object result = PaymentOrder.requestCheck(payments);

            if (result instanceof AccountError) {
                DebugLog.logger.d(TAG, "response instanceof ServerError");
                start();
            } else {
                List<RequestOrder> requestOrders = (List<RequestOrder>) result;
                if (requestOrders != null) {

                    RequestOrder requestOrder;
                    Item item;
                    String transactionIdentifier;
                    PaymentOrder paymentOrder;
                    int size = requestOrders.size();
                    boolean isVerified;
                    boolean isVerifying;
                    DGCInternal internal = DGCInternal.getInstance();
                    // Once every order has been handled, the next check is scheduled one step
                    // higher, so repeated successful passes slow down until the 600-second cap.
                    for (int i = 0; i < size; i++) {
                        requestOrder = requestOrders.get(i);
                        // an order whose product the player has not chosen yet has none
                        item = requestOrder.product == null ? null : api.findItemByIdentifier(requestOrder.product.identifier);
                        transactionIdentifier = requestOrder.orderId;
                        // The server order is matched to the stored payment by order id. If there
                        // is no match, both flags below are false, and only the product-based
                        // branches can apply.
                        paymentOrder = findPaymentByOrderId(payments, transactionIdentifier);

                        isVerified = paymentOrder != null && paymentOrder.type == 9;
                        isVerifying = paymentOrder != null && paymentOrder.type == 12;
                        // The branches are tried in a fixed order. Session and checkpoint payments
                        // come first, then product ids of length 13, then length 14, then catalog
                        // items. An order therefore triggers at most one callback.
                        if (requestOrder.status == 1) {
                            // 支付成功
                            PaymentDB.getInstance(DGCInternal.getInstance().getContext()).deleteRequestOrder(requestOrder.orderId);

                            if (isVerified) {
                                internal.setSessionEnabled(requestOrder.sessionId, true);
                            } else if (isVerifying) {
                                internal.reportCheckpoint(requestOrder.sessionId, requestOrder.checkpoint, true);
                            } else if (requestOrder.product != null && requestOrder.product.id != null && requestOrder.product.id.length() == 13) {
                                // 申请的是自定义道具
                                if (delegate != null) {
                                    delegate.onCustomProductBought(requestOrder.product.id);
                                }
                                // 收到后本地删除订单
                                PaymentDB.getInstance(DGCInternal.getInstance().getContext()).deleteRequestOrder(requestOrder.orderId);
                            } else if (requestOrder.product != null && requestOrder.product.id != null && requestOrder.product.id.length() == 14) {
                                // 申请的是虚拟货币

                                if (delegate != null) {
                                    delegate.onVirtualMoneyBought(requestOrder.product.id);
                                }

                            } else if (item != null) {

                                // 申请的是商城道具
                                Item purchasedItem = null;
                                // The matching catalog entry is updated in place. Its count goes
                                // up by one, and for product type 2 its expiry becomes now in
                                // seconds plus duration days; for example, a duration of 7 adds
                                // 604800 seconds.
                                for (Item itemSearched : api.productsList()) {
                                    if (itemSearched.product.identifier.equals(item.product.identifier)) {
                                        itemSearched.itemCount++;
                                        if (itemSearched.product.type == 2) {
                                            itemSearched.expireDate = System.currentTimeMillis() / 1000L + (itemSearched.product.duration * 86400L);
                                        }
                                        purchasedItem = itemSearched;
                                        break;
                                    }
                                }

                                // The callback fires only if the item was found in the current
                                // product list.
                                if (delegate != null && purchasedItem != null) {
                                    delegate.onProductPurchased(PaymentAPI.toPayableProduct(purchasedItem));
                                }

                                // Tracking runs even when no delegate is set; the pay channel is
                                // passed as its string form.
                                PurchaseTracker.trackPurchase(item.product.identifier, item.product.price, "" + requestOrder.payChannel);
                            }

                        } else if (requestOrder.status == 2) {
                            // 此状态不处理

                        } else if (requestOrder.status == 3 || requestOrder.status == 4) {
                            // 支付失败

                            PaymentDB.getInstance(DGCInternal.getInstance().getContext()).deleteRequestOrder(requestOrder.orderId);

                            // Failures mirror the success branches: the same session or checkpoint
                            // is reported with false instead of true.
                            if (isVerified) {
                                internal.setSessionEnabled(requestOrder.sessionId, false);
                            } else if (isVerifying) {
                                internal.reportCheckpoint(requestOrder.sessionId, requestOrder.checkpoint, false);
                            } else if (requestOrder.product != null && requestOrder.product.id != null && requestOrder.product.id.length() == 13) {
                                // 申请的是自定义道具
                                if (delegate != null) {
                                    delegate.onCustomProductBoughtFailed(requestOrder.product.id, DGCInternal.getInstance().getString("custom_buy_failed"));
                                }
                            } else if (requestOrder.product != null && requestOrder.product.id != null && requestOrder.product.id.length() == 14) {
                                // 申请的是虚拟货币

                                if (delegate != null) {
                                    delegate.onVirtualMoneyBoughtFailed(requestOrder.product.id, DGCInternal.getInstance().getString("custom_buy_failed"));
                                }

                            } else if (delegate != null && item != null) {
                                // Catalog-item failures carry the generic error code -1 rather
                                // than a message string.
                                delegate.onProductPurchaseFailed(PaymentAPI.toPayableProduct(item), new PaymentError(-1));
                            }

                        }
                    }

                    // 下一次检测
                    scheduleCheck(this.retry + 1);
                } else {
                    // A null order list also resets the backoff to step 1.
                    start();
                }
            }
        }
    }

    /**
     * Restarts the backoff at step 1. The first call starts the thread itself; the handler is
     * created only once and is bound to this thread's looper.
     */
    public final void start() {
        // Thread.start throws IllegalThreadStateException if called twice, so the thread is
        // started only while it is still NEW. This lets start() be called again to reset the
        // backoff.
        if (getState() == Thread.State.NEW) super.start();
        if (handler == null) {
            // HandlerThread.getLooper waits until the thread has prepared its looper, so the
            // handler is always bound to this thread.
            handler = new PaymentCheckHandler(this, getLooper());
        }
        scheduleCheck(1);
    }

    final void scheduleCheck(int retry) {
		this.retry = retry;

        // 延迟按2的次方增长，限定在60到600秒之间
        final long delayInSeconds = Math.min(600, Math.max((int) Math.pow(2, retry) * 15, 60));
        DebugLog.logger.d(TAG, " it's the "+ retry + " check and after "+delayInSeconds +" seconds will run payment/check");

		// All pending messages are cleared first, so a call made during a wait replaces the
		// earlier delay instead of adding a second check.
		handler.removeCallbacksAndMessages(null);
		handler.sendEmptyMessageDelayed(CHECK_MESSAGE, delayInSeconds * 1000L);
	}

	/**
	 * Linear search that returns the first payment whose orderId equals the given id. It returns
	 * null for a null or empty list, a null id, or no match.
	 */
	private static PaymentOrder findPaymentByOrderId(List<PaymentOrder> payments, String transactionIdentifier) {
		if (payments == null || payments.size() <= 0 || transactionIdentifier == null) {
			return null;
		}

		for (PaymentOrder payment : payments) {
			if (transactionIdentifier.equals(payment.orderId)) {
				return payment;
			}
		}

		return null;
	}

}
