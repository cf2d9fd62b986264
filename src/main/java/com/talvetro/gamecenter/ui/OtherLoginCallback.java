package com.talvetro.gamecenter.ui;

import com.talvetro.gamecenter.resource.AccountResult;
import com.talvetro.lib.internal.AccountError;
import com.talvetro.lib.internal.LibraryImpl;

/**
 * The account of the companion app's login, or its failure, back to the activity.
 */
final class OtherLoginCallback implements LibraryImpl.AccountListener {

    private AgencyActivity activity;

    OtherLoginCallback(AgencyActivity agencyActivity) {
        activity = agencyActivity;
    }

    @Override
    public final void onSuccess(AccountResult accountresult) {
        activity.onAccountRetrieveSucceeded(accountresult, null);
    }

    @Override
    public final void onFailure(AccountError accounterror) {
        activity.onAccountRetrieveFailed(accounterror);
    }
}
