package com.talvetro.gamecenter.background;

import android.app.Activity;

import com.talvetro.gamecenter.ads.AdManager;
import com.talvetro.gamecenter.resource.Ad;
import com.talvetro.gamecenter.ui.ExitGameDialog;

/**
 * The exit dialog, with an exit ad cached after login when there is one.
 */
final class ShowExitDialogRunnable implements Runnable {

    private final Activity activity;
    private DGCInternal internal;

    ShowExitDialogRunnable(DGCInternal internal, Activity activity) {
        this.internal = internal;
        this.activity = activity;
    }

    @Override
    public void run() {
        Ad ad = AdManager.pickRandomExitAd();
        ExitGameDialog dialog = new ExitGameDialog(activity, ad,
                ad != null ? AdManager.loadCachedBitmap(ad.imageUrl) : null);
        if (ad != null) {
            dialog.setAdClickListener(new AdClickListener(internal, ad, dialog));
        }
        dialog.setExitClickListener(new ExitClickListener(internal, dialog));
        dialog.setCancelClickListener(new ExitAlertCancelListener(internal, dialog));
        dialog.show();
    }
}
