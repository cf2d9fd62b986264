/*
 * Adapts the internal Callback of the followers request to the public callback. Success forwards
 * the result as a PlayerList, and failure forwards DGCInternal's error message. Both do nothing
 * when no callback was given.
 */
package com.talvetro.gamecenter.background;

import com.talvetro.gamecenter.DGC;
import com.talvetro.gamecenter.PlayerList;
import com.talvetro.lib.internal.AccountError;
import com.talvetro.lib.internal.Callback;

final class FollowersCallbackAdapter implements Callback {
    
    private final DGC.getFollowersCallback callback;
    private DGCInternal internal;
    
    FollowersCallbackAdapter(DGCInternal internal, DGC.getFollowersCallback callback) {
        this.internal = internal;
        this.callback = callback;
    }
    
    @Override
    public void onSuccess(Object result) {
        if (this.callback != null) {
            // The cast throws ClassCastException if the request completes with any other result
            // type.
            this.callback.onFollowersGot((PlayerList) result);
        }
    }
    
    @Override
    public void onFail(AccountError error) {
        if (this.callback != null) {
            this.callback.onFailed(internal.getErrorMessage(error));
        }
    }
}
