package com.talvetro.gamecenter.ui;

/**
 * A download the page starts goes to the web screen, which handles APK files.
 */
final class DownloadListener implements android.webkit.DownloadListener {

    private WebNav webNav;

    DownloadListener(WebNav webNav) {
        this.webNav = webNav;
    }

    @Override
    public final void onDownloadStart(String url, String userAgent, String contentDisposition,
            String mimetype, long contentLength) {
        webNav.handleDownload(url);
    }
}
