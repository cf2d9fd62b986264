package com.talvetro.lib.internal;

import android.os.Handler;
import android.os.Looper;

import com.talvetro.gamecenter.background.RegisterResultTask;

import java.util.Map;

/**
 * Sends one request on the request executor; the parsed result, or the AccountError, goes to the
 * callback, when there is one, on the main thread.
 */
final class RequestTask implements Runnable {

    private final String method;
    private final String path;
    private final Map<String, ?> params;
    private final int hostId;
    private final int parserId;
    private final Callback callback;

    RequestTask(String method, String path, Map<String, ?> params, int hostId, int parserId, Callback callback) {
        this.method = method;
        this.path = path;
        this.params = params;
        this.hostId = hostId;
        this.parserId = parserId;
        this.callback = callback;
    }

    @Override
    public void run() {
        Object result = RequestManager.execute(method, path, params, hostId, parserId);
        if (callback != null) {
            new Handler(Looper.getMainLooper()).post(new RegisterResultTask(null, result, callback));
        }
    }
}
