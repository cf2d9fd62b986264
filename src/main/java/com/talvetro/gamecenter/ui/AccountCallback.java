/*
 * Receives the account fetched after the companion-app login. Success hides the progress view and
 * hands the app key, game id, open id and session id to the activity's login listener, if one is
 * set. It then runs pending SDK work and closes the activity. Failure goes to the activity's own
 * error handling.
 */
package com.talvetro.gamecenter.ui;

import com.talvetro.gamecenter.background.DGCInternal;
import com.talvetro.gamecenter.bean.AccountInfo;
import com.talvetro.gamecenter.resource.SessionInfo;
import com.talvetro.lib.internal.AccountError;
import com.talvetro.lib.internal.Callback;

/**
 * Last step of the companion-app login: the game's open id and session go to the login
 * listener, then the activity closes.
 */
final class AccountCallback implements Callback {

    private AgencyActivity activity;
    private final DGCInternal internal;

    AccountCallback(AgencyActivity agencyActivity, SessionInfo session, DGCInternal internal) {
        activity = agencyActivity;
        this.internal = internal;
    }

    @Override
    public final void onSuccess(Object object) {
        // The success object must be an AccountInfo, or this cast throws.
        AccountInfo info = (AccountInfo) object;
        activity.hideProgressLayout();
        if (activity.loginListener != null) {
            activity.loginListener.onLoginSucceeded(activity.appKey, internal.getGame().id,
                    info.openId, info.sessionId);
        }
        // Pending work runs before finish(), while the activity is still open.
        internal.processPending();
        activity.finish();
    }

    @Override
    public final void onFail(AccountError error) {
        activity.onAccountRetrieveFailed(error);
    }
}
