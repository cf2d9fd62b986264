/*
 * When the login dialog is canceled, calls onLoginCanceled on the caller's LoginListener. Nothing
 * happens when no listener was given.
 */
package com.talvetro.gamecenter.background;

import android.content.DialogInterface;

import com.talvetro.gamecenter.DGC;

final class LoginCancelListener implements DialogInterface.OnCancelListener {
    
    private final DGC.LoginListener listener;
    private ShowLoginRunnable owner;
    
    LoginCancelListener(ShowLoginRunnable owner, DGC.LoginListener listener) {
        this.listener = listener;
    }
    
    @Override
    public void onCancel(DialogInterface dialog) {
        if (this.listener != null) {
            this.listener.onLoginCanceled();
        }
    }
}
