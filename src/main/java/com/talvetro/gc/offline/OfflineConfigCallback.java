/*
 * RequestManager delivers parser 131's result here on the main thread. The write to
 * OfflineDatabase's config path finishes before the wrapped callback hears anything.
 */
package com.talvetro.gc.offline;

import com.talvetro.gamecenter.background.DGCInternal;
import com.talvetro.gamecenter.bean.ConfigBean;
import com.talvetro.lib.internal.AccountError;
import com.talvetro.lib.internal.Callback;

import java.io.FileOutputStream;

/**
 * offline/config's answer replaces the local copy, then the callback hears onSuccess and
 * onConfigDone; a failed request or write gets only onFail.
 */
final class OfflineConfigCallback implements Callback {

    private final ConfigBean.ConfigCallback callback;

    OfflineConfigCallback(ConfigBean.ConfigCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onSuccess(Object result) {
        // The cast holds because OfflineConfig.request asks for parser 131, the OfflineConfig
        // reader.
        OfflineConfig config = (OfflineConfig) result;
        String path = OfflineDatabase.getInstance(DGCInternal.getInstance().getContext()).getConfigPath();
        try {
            // FileOutputStream truncates the file, so the server's text replaces the old copy
            // instead of being appended to it.
            FileOutputStream out = new FileOutputStream(path);
            try {
                out.write(config.text.getBytes("UTF-8"));
            } finally {
                out.close();
            }
        } catch (Exception e) {
            // A write or close failure is reported as INVALID_RESPONSE, and onConfigDone is
            // skipped.
            callback.onFail(new AccountError(AccountError.INVALID_RESPONSE, String.valueOf(e)));
            return;
        }
        callback.onSuccess(config);
        callback.onConfigDone();
    }

    @Override
    public void onFail(AccountError error) {
        callback.onFail(error);
    }
}
