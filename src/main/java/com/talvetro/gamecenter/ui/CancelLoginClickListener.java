package com.talvetro.gamecenter.ui;

import android.view.View;

/**
 * The close button of the companion-app login: the login is cancelled and the activity closes.
 */
final class CancelLoginClickListener implements View.OnClickListener {

    private AgencyActivity activity;

    CancelLoginClickListener(AgencyActivity agencyActivity) {
        activity = agencyActivity;
    }

    @Override
    public final void onClick(View v) {
        if (activity.loginListener != null) {
            activity.loginListener.onLoginCanceled();
        }
        activity.finish();
    }
}
