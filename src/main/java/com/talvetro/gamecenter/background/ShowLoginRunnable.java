/*
 * Creates the chat-room login dialog for an activity and account, wires success and cancel to
 * their listeners, and shows it. It must run on the UI thread.
 */
package com.talvetro.gamecenter.background;

import android.app.Activity;
import android.view.WindowManager;

import com.talvetro.gamecenter.DGC;
import com.talvetro.gamecenter.ui.ChatroomLoginDialog;

final class ShowLoginRunnable implements Runnable {
    
    private final Activity activity;
    private final String account;
    private final DGC.LoginListener listener;
    /**
     * Package-private because LoginDialogListener reaches DGCInternal through owner.internal.
     */
    DGCInternal internal;
    
    ShowLoginRunnable(DGCInternal internal, Activity activity, String account, DGC.LoginListener listener) {
        this.internal = internal;
        this.activity = activity;
        this.account = account;
        this.listener = listener;
    }
    
    @Override
    public void run() {
        
        ChatroomLoginDialog dialog = new ChatroomLoginDialog(activity, account);
        dialog.setListener(new LoginDialogListener(this, listener));
        dialog.setOnCancelListener(new LoginCancelListener(this, listener));
        
        try {
            // Android throws BadTokenException when the activity's window can no longer host a
            // dialog, for example while the activity is finishing.
            dialog.show();
        } catch (WindowManager.BadTokenException e) {
            // dialog could not be attached: the login ends as canceled
            if (listener != null) {
                listener.onLoginCanceled();
            }
        }
        
    }
}
