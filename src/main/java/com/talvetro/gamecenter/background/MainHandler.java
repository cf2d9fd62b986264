/*
 * Runs on the thread of the given Looper and drains queued API calls by method name. Matching
 * calls are first moved to a local list and only then replayed in queue order, so a replayed call
 * that touches pendingCalls does not disturb the traversal.
 */
package com.talvetro.gamecenter.background;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * A message carries a method name: every queued call of that name is taken off the queue and
 * replayed on DGC or PaymentAPI.
 */
final class MainHandler extends Handler {

    private ApiCallQueue queue;

    MainHandler(ApiCallQueue queue, Looper looper) {
        super(looper);
        this.queue = queue;
    }

    @Override
    public final void handleMessage(Message message) {
        String name = (String) message.obj;
        ArrayList<ApiCallQueue.ApiCall> calls = new ArrayList<ApiCallQueue.ApiCall>();
        Iterator<ApiCallQueue.ApiCall> it = queue.pendingCalls.iterator();
        while (it.hasNext()) {
            ApiCallQueue.ApiCall call = it.next();
            if (name.equals(call.methodName)) {
                // Removing through the iterator keeps the traversal valid while the list shrinks.
                it.remove();
                calls.add(call);
            }
        }
        for (ApiCallQueue.ApiCall call : calls) {
            // A call whose target is neither name is dropped, since it is already off the queue.
            if ("DGC".equals(call.target)) {
                ApiCallQueue.invokeDGC(call);
            } else if ("PaymentAPI".equals(call.target)) {
                ApiCallQueue.invokePaymentAPI(call);
            }
        }
    }
}
