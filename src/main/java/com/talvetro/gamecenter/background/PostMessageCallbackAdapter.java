/*
 * Adapts the internal Callback of the post-message request to the public callback. Success calls
 * onMessagePost, and failure forwards DGCInternal's error message. Neither does anything when no
 * callback was given.
 */
package com.talvetro.gamecenter.background;

import com.talvetro.gamecenter.DGC;
import com.talvetro.lib.internal.AccountError;
import com.talvetro.lib.internal.Callback;

final class PostMessageCallbackAdapter implements Callback {
    
    private final DGC.postMessageCallback callback;
    private DGCInternal internal;
    
    PostMessageCallbackAdapter(DGCInternal internal, DGC.postMessageCallback callback) {
        this.internal = internal;
        this.callback = callback;
    }
    
    @Override
    public void onSuccess(Object result) {
        if (this.callback != null) {
            this.callback.onMessagePost();
        }
    }
    
    @Override
    public void onFail(AccountError error) {
        if (this.callback != null) {
            this.callback.onFailed(internal.getErrorMessage(error));
        }
    }
    
}
