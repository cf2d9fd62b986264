/*
 * Runnable that sets the AgencyActivity's progress layout to GONE when run, doing nothing if that
 * layout is null.
 */
package com.talvetro.gamecenter.ui;

import android.view.View;

final class HideViewRunnable implements Runnable {

    private AgencyActivity activity;

    HideViewRunnable(AgencyActivity agencyActivity) {
        activity = agencyActivity;
    }

    @Override
    public final void run() {
        if (activity.progressLayout != null)
            activity.progressLayout.setVisibility(View.GONE);
    }
}
