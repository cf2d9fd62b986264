package com.talvetro.gamecenter.bean;

import com.talvetro.lib.internal.AccountError;
import com.talvetro.lib.internal.Callback;

/**
 * achievements/progress's answer to the caller's callback, which may be null; a ConfigCallback
 * also hears onCompleted after onSuccess.
 */
final class SubmitProgressCallback implements Callback {

    private final Callback callback;

    SubmitProgressCallback(Callback callback) {
        this.callback = callback;
    }

    @Override
    public void onSuccess(Object result) {
        if (callback != null) {
            callback.onSuccess(result);
            if (callback instanceof AchievementEntry.ConfigCallback) {
                ((AchievementEntry.ConfigCallback) callback).onCompleted();
            }
        }
    }

    @Override
    public void onFail(AccountError error) {
        if (callback != null) {
            callback.onFail(error);
        }
    }
}
