package com.talvetro.gamecenter.bean;

import com.talvetro.lib.internal.Callback;

/** Holder of the callback of the offline config request. */
public class ConfigBean {

    /** Told when the config request is over, after onSuccess or onFail. */
    public interface ConfigCallback extends Callback {
        void onConfigDone();
    }
}
