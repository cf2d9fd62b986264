/*
 * Adapts the internal request Callback to the public add-friend callback. On success it notifies
 * the caller and raises the current player's friend count. On failure it passes on a readable
 * error message.
 */
package com.talvetro.gamecenter.background;

import com.talvetro.gamecenter.DGC;
import com.talvetro.lib.internal.AccountError;
import com.talvetro.lib.internal.Callback;

final class AddFriendCallbackAdapter implements Callback {
    
    private final DGC.addFriendCallback callback;
    private DGCInternal internal;
    
    AddFriendCallbackAdapter(DGCInternal internal, DGC.addFriendCallback callback) {
        this.internal = internal;
        this.callback = callback;
    }
    
    @Override
    public void onSuccess(Object result) {
        if (this.callback != null) {
            this.callback.onFriendAdded();
        }
        // The count is raised whether or not a callback was given, and this line requires a
        // current player.
        internal.getCurrentPlayer().totalFriends++;
    }
    
    @Override
    public void onFail(AccountError error) {
        if (this.callback != null) {
            this.callback.onFailed(internal.getErrorMessage(error));
        }
    }
    
}
