/*
 * Whichever dialog button this is attached to starts the download of the URL fixed at
 * construction; the which argument is ignored.
 */
package com.talvetro.gamecenter.ui;

import android.content.DialogInterface;

/**
 * The user agreed to download over a non-wifi connection.
 */
final class DownloadConfirmListener implements DialogInterface.OnClickListener {

    private WebNav webNav;
    private final String url;

    DownloadConfirmListener(WebNav webNav, String url) {
        this.webNav = webNav;
        this.url = url;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        webNav.startDownload(url);
    }
}
