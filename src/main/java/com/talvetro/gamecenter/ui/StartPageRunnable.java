package com.talvetro.gamecenter.ui;

/**
 * Closes the web screen's loading dialog and opens its page, unless the screen is finishing.
 */
final class StartPageRunnable implements Runnable {

    private WebNav webNav;

    StartPageRunnable(WebNav webNav) {
        this.webNav = webNav;
    }

    @Override
    public void run() {
        if (webNav.isFinishing()) return;
        if (webNav.loadingDialog != null) {
            webNav.loadingDialog.dismiss();
        }
        webNav.startPage();
    }
}
