package com.talvetro.gamecenter.bean;

import com.talvetro.lib.internal.Callback;

/** Holder of the callback of the offline config request. */
public class ConfigBean {

    /** Told after onSuccess, once the config is saved; a failed request hears only onFail. */
    public interface ConfigCallback extends Callback {
        void onConfigDone();
    }
}
