/*
 * Adapts the internal Callback of the bilateral-players request to the public callback. Success
 * forwards the result as a PlayerList, and failure forwards the error message built by
 * DGCInternal. Neither does anything when no callback was given.
 */
package com.talvetro.gamecenter.background;

import com.talvetro.gamecenter.DGC;
import com.talvetro.gamecenter.PlayerList;
import com.talvetro.lib.internal.AccountError;
import com.talvetro.lib.internal.Callback;

final class BilateralCallbackAdapter implements Callback {
    
    private final DGC.getBilateralCallback callback;
    
    private DGCInternal internal;
    
    BilateralCallbackAdapter(DGCInternal internal, DGC.getBilateralCallback callback) {
        this.internal = internal;
        this.callback = callback;
    }
    
    @Override
    public void onSuccess(Object result) {
        if (this.callback != null) {
            // The cast throws ClassCastException if the request ever completes with something
            // other than a PlayerList.
            this.callback.onBilateralGot((PlayerList) result);
        }
    }
    
    @Override
    public void onFail(AccountError error) {
        if (this.callback != null) {
            this.callback.onFailed(internal.getErrorMessage(error));
        }
    }
}
