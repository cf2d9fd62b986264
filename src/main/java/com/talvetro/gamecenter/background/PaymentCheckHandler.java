/*
 * Handler bound to the checker thread's looper that runs one pending-payment pass for each message
 * it receives, whatever the message holds.
 */
package com.talvetro.gamecenter.background;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

final class PaymentCheckHandler extends Handler {

	private PaymentChecker	checker;

	PaymentCheckHandler(PaymentChecker checker, Looper looper) {
		super(looper);
		this.checker = checker;
	}

	@Override
	public final void handleMessage(Message message) {
		checker.processPendingPayments();
	}
}
