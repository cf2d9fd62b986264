package com.talvetro.gamecenter.ui;

import com.talvetro.gamecenter.background.DGCInternal;

/**
 * Waits, off the main thread, until the SDK has finished its update check and its loading, then
 * closes the loading dialog and opens the page on the main thread.
 */
final class InitRunnable implements Runnable {

    private WebNav webNav;
    private DGCInternal internal;

    InitRunnable(WebNav webNav, DGCInternal internal) {
        this.webNav = webNav;
        this.internal = internal;
    }

    @Override
    public final void run() {
        while (internal.isUpdateChecking() || internal.isLoading()) {
            try {
                Thread.sleep(200);
            } catch (InterruptedException e) {
                return;
            }
        }
        webNav.runOnUiThread(new StartPageRunnable(webNav));
    }
}
