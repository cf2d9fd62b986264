package com.talvetro.gamecenter.background;

import com.talvetro.gamecenter.resource.ResourceItem;
import com.talvetro.gamecenter.ui.DebugLog;
import com.talvetro.lib.internal.AccountError;
import com.talvetro.lib.internal.Callback;

/**
 * game/update's answer: an update that installs itself downloads at once, another one is offered
 * in the update dialog; no update, or a failed check, does nothing more.
 */
final class UpdateCheckCallback implements Callback {

    private DGCInternal internal;

    UpdateCheckCallback(DGCInternal internal) {
        this.internal = internal;
    }

    @Override
    public void onSuccess(Object result) {
        internal.updateChecking = false;
        ResourceItem item = (ResourceItem) result;
        if (item != null && item.autoInstall) {
            internal.downloadResource(item);
        } else if (item != null) {
            internal.showUpdateDialog(item);
        }
    }

    @Override
    public void onFail(AccountError error) {
        internal.updateChecking = false;
        DebugLog.logger.d("DGCInternal", "update check failed: " + error);
    }
}
