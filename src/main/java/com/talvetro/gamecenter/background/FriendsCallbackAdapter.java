/*
 * Adapts the internal Callback of the friends request to the public callback. Success forwards the
 * result as a PlayerList, and failure forwards DGCInternal's error message. Both do nothing when
 * no callback was given.
 */
package com.talvetro.gamecenter.background;

import com.talvetro.gamecenter.DGC;
import com.talvetro.gamecenter.PlayerList;
import com.talvetro.lib.internal.AccountError;
import com.talvetro.lib.internal.Callback;

final class FriendsCallbackAdapter implements Callback {
    
    private final DGC.getFriendsCallback callback;
    private DGCInternal internal;
    
    FriendsCallbackAdapter(DGCInternal internal, DGC.getFriendsCallback callback) {
        this.internal = internal;
        this.callback = callback;
    }
    
    @Override
    public void onSuccess(Object result) {
        if (this.callback != null) {
            // The cast throws ClassCastException if the request completes with any other result
            // type.
            this.callback.onFriendsGot((PlayerList) result);
        }
    }
    
    @Override
    public void onFail(AccountError error) {
        if (this.callback != null) {
            this.callback.onFailed(internal.getErrorMessage(error));
        }
    }
}
