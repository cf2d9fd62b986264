package com.talvetro.lib.internal;

/**
 * The result of a request: the parsed result, or the error. Called on the main thread.
 */
public interface Callback {
    void onSuccess(Object result);

    void onFail(AccountError error);
}
