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
    public void onLogin(String uid, String social, String nick, String avatarUrl) {
        if (listener != null) {
            listener.onLoginSucceeded(uid, social, nick, avatarUrl);
        }
        
        owner.internal.processPending();
    }
}
