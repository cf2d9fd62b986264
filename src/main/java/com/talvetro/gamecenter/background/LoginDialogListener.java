/*
 * Called when the login dialog succeeds. It forwards the four login values, in the same order, to
 * the caller's listener. It then asks DGCInternal to process pending work, which runs even when no
 * listener was given.
 */
package com.talvetro.gamecenter.background;

import com.talvetro.gamecenter.DGC;
import com.talvetro.gamecenter.ui.ChatroomLoginDialog;

final class LoginDialogListener implements ChatroomLoginDialog.LoginListener {
    
    private ShowLoginRunnable owner;
    private final DGC.LoginListener listener;
    
    LoginDialogListener(ShowLoginRunnable owner, DGC.LoginListener listener) {
        this.owner = owner;
        this.listener = listener;
    }
    
    @Override
    public void onLogin(String extra, String gameId, String openId, String token) {
        if (listener != null) {
            listener.onLoginSucceeded(extra, gameId, openId, token);
        }
        
        owner.internal.processPending();
    }
}
